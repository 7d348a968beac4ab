package com.norvono.server;

import android.database.Cursor;
import android.widget.ListView;

import com.norvono.host.AndroidHost;
import com.norvono.host.TestDevice;
import com.norvono.im.data.PersonalContact;
import com.norvono.im.data.SessionContext;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.util.ReflectionHelpers;

/** Conveniences of the conversation tests: Alice is the app's user, Bob a Peer in her phone book. */
final class Chats {
	static final String ALICE = "12015550101", BOB = "12015550102";

	/** Bob signs up and logs in; then alice() signs Alice up through the app with Bob in her phone book. */
	static Peer bob() throws Exception {
		Peer bob = Peer.signUp(TestDevice.servers(), BOB, "Bob");
		bob.login();
		return bob;
	}

	static AndroidHost alice() throws Exception {
		AndroidHost host = TestDevice.signedUp("2015550101", "Alice", "2015550102 Bob");
		// the friend list's tip shows once
		TestDevice.until(host, () -> host.dialog() != null);
		if(host.dialog() != null) host.dialog(false);
		return host;
	}

	/** Ticks Bob in the friend list (the first row that is a friend, not a section header) and taps Text. */
	static void openFromFriends(AndroidHost host) {
		ListView list = (ListView) host.view("friendlist_list");
		int[] row = { -1 };
		TestDevice.until(host, () -> {
			for(int i = list.getCount() - 1; i >= 0; i--) if(list.getItemAtPosition(i) instanceof PersonalContact) row[0] = i;
			return row[0] >= 0;
		});
		host.row("friendlist_list", row[0]);
		host.click("friend_text_imagebutton");
		host.run(1000);
	}

	/** Taps the row of a settings list that has this title. */
	static void setting(AndroidHost host, String list, int title) {
		ListView l = (ListView) host.view(list);
		for(int i = 0; i < l.getCount(); i++) {
			if(l.getContext().getString(title).equals(ReflectionHelpers.callInstanceMethod(l.getItemAtPosition(i), "getStrTitle"))) {
				host.row(list, i);
				return;
			}
		}
		throw new AssertionError("no row " + l.getContext().getString(title));
	}


	/** Bob's next message with this command, while the device runs (at most 15 s). */
	static ImCodec.Msg await(AndroidHost host, Peer bob, int command) {
		for(int i = 0; ; i++) {
			host.run(200);
			try {
				return bob.await(command, 1);
			} catch(AssertionError e) {
				if(i == 75) throw e;
			}
		}
	}

	/** The messages that show, in order: "> text" sent, "< text" received. */
	static List<String> shown(AndroidHost host) {
		List<String> rows = new ArrayList<String>();
		for(String line : host.texts().split("\n")) {
			if(line.startsWith("message_list_out_text_message_textview: ")) rows.add("> " + line.substring(40));
			if(line.startsWith("message_list_in_text_message_textview: ")) rows.add("< " + line.substring(39));
		}
		return rows;
	}

	/** The rows of a query on the app's database, columns joined with '|'. */
	static List<String> db(String sql, String... args) {
		List<String> rows = new ArrayList<String>();
		try(Cursor c = SessionContext.getInstance().getDatabase().rawQuery(sql, args)) {
			while(c.moveToNext()) {
				StringBuilder sb = new StringBuilder();
				for(int i = 0; i < c.getColumnCount(); i++) sb.append(i > 0 ? "|" : "").append(c.getType(i) == Cursor.FIELD_TYPE_BLOB ? new String(c.getBlob(i)) : c.getString(i));
				rows.add(sb.toString());
			}
		}
		return rows;
	}
}
