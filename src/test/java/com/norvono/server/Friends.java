package com.norvono.server;

import android.app.ProgressDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import com.norvono.host.AndroidHost;
import com.norvono.host.TestDevice;
import com.norvono.im.data.PersonalContact;
import com.norvono.im.ui.R;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/** Conveniences of the friend tests: the other users of Alice's phone book are Peers. */
final class Friends {
	/** A user who signed up and logged in. */
	static Peer user(String msisdn, String name) throws Exception {
		Peer p = Peer.signUp(TestDevice.servers(), msisdn, name);
		p.login();
		return p;
	}

	/** Alice signs up through the app with this phone book ("NUMBER NAME" lines), the start's dialog closed. */
	static AndroidHost alice(String... phoneBook) throws Exception {
		AndroidHost host = TestDevice.signedUp("2015550101", "Alice", phoneBook);
		// the first start's information dialog shows once the login is answered: OK
		boolean closed = false;
		for(int i = 0; i < 40 && !(closed && host.texts().contains("friendlist_name_textview: ")); i++) {
			if(host.dialog() != null && !(host.dialog() instanceof ProgressDialog)) {
				host.dialog(false);
				closed = true;
			}
			host.run(500);
		}
		return TestDevice.awaitText(host, "friendlist_name_textview: ");
	}


	static byte[] png(int w, int h) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "png", out);
		return out.toByteArray();
	}

	/**
	 * A profile change as the app's profile screen makes it: the picture (if any) goes to the web server's
	 * /profileupload in AttachFileUpload's form, then 5052 (C2SUserProfileUpdate) names it. Returns its URL.
	 */
	static String profile(Peer p, String state, String memo, byte[] picture) throws Exception {
		String url = null;
		if(picture != null) {
			HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + TestDevice.servers().webPort() + "/mediaweb/103/profileupload").openConnection();
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "multipart/form-data; boundary=fast-boundary");
			try(OutputStream out = c.getOutputStream()) {
				out.write(("--fast-boundary\r\nContent-Disposition: form-data; name=\"fastmessengerId\"\r\n\r\n" + p.fmid
						+ "\r\n--fast-boundary\r\nContent-Disposition: form-data; name=\"datafile\"; filename=\"" + p.msisdn
						+ ".png\"\r\nContent-Type: \"image/png\"\r\n\r\n").getBytes("UTF-8"));
				out.write(picture);
				out.write("\r\n--fast-boundary--\r\n".getBytes("UTF-8"));
			}
			String reply = new String(c.getInputStream().readAllBytes(), "UTF-8");
			url = reply.substring(reply.indexOf("<url>") + 5, reply.indexOf("</url>"));
		}
		p.send(103, 5052, Peer.list(ImCodec.rec("sm", state, "m", memo, "pu", url)));
		return url;
	}

	/** The shown row of a list whose name text is this name. */
	static View row(AndroidHost host, String list, int nameId, String name) {
		ViewGroup l = (ListView) host.view(list);
		for(int i = 0; i < l.getChildCount(); i++) {
			TextView t = (TextView) l.getChildAt(i).findViewById(nameId);
			if(t != null && t.isShown() && name.equals(t.getText().toString())) return l.getChildAt(i);
		}
		throw new AssertionError(name + " does not show in " + list);
	}

	/** The friend list as its adapter holds it: section labels and friends' names, in order. */
	static List<String> listed(AndroidHost host) {
		Adapter a = ((ListView) host.view("friendlist_list")).getAdapter();
		List<String> l = new ArrayList<String>();
		for(int i = 0; i < a.getCount(); i++) l.add(a.getItem(i) instanceof PersonalContact ? ((PersonalContact) a.getItem(i)).getDisplayName() : a.getItem(i).toString());
		return l;
	}

	static View friendRow(AndroidHost host, String name) {
		return row(host, "friendlist_list", R.id.friendlist_name_textview, name);
	}

	/** The state message that shows in a friend's row. */
	static String state(AndroidHost host, String name) {
		TextView t = (TextView) friendRow(host, name).findViewById(R.id.friendlist_state_textview1);
		return t.isShown() ? t.getText().toString() : null;
	}
}
