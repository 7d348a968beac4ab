package com.norvono.server;

import static com.norvono.server.Chats.ALICE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.norvono.host.AndroidHost;
import com.norvono.host.TestDevice;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A picture from the gallery goes up (2010) to the peer; the peer's picture comes down, shows and is saved. */
@RunWith(RobolectricTestRunner.class)
public class PictureMessageTest {
	@Test
	public void picturesGoUpAndComeDownToBeViewedAndSaved() throws Exception {
		File picture = File.createTempFile("album", ".png");
		ImageIO.write(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB), "png", picture);
		System.setProperty("picture", picture.getPath());
		Peer bob = Chats.bob();
		AndroidHost host = Chats.alice();
		Chats.openFromFriends(host);
		host.back();
		host.menu("messagelist_send_picture_menu");
		ImCodec.Msg got = Chats.await(host, bob, 4014);
		TestDevice.until(host, () -> Chats.db("SELECT STAT FROM T_MESSAGE").contains("31"));
		List<String> sent = Chats.db("SELECT STAT, ATTACH_PATH FROM T_MESSAGE");
		assertEquals("image/jpeg|31", got.get("at") + "|" + sent.get(0).split("\\|")[0]);
		byte[] up;
		try(InputStream in = new URL(got.get("al")).openStream()) {
			up = in.readAllBytes();
		}
		assertArrayEquals(Files.readAllBytes(new File(sent.get(0).split("\\|")[1]).toPath()), up);
		assertEquals(up.length, Integer.parseInt(got.get("as")));

		// Bob's picture: the thumbnail comes with the message, the picture when Alice opens it
		List<Object> recs = Peer.list(ImCodec.rec("to", ALICE, "mi", "77", "an", "photo.jpg", "al", got.get("al"), "as", got.get("as"),
				"at", "image/jpeg", "ti", "T1", "mt", "0"));
		recs.add("photo.jpg".getBytes("UTF-8"));
		bob.request(103, 4011, recs, 4012);
		TestDevice.until(host, () -> Chats.db("SELECT ATTACH_PATH FROM T_MESSAGE WHERE TRANS_DIV = 'R'").toString().contains("_thumb"));
		host.click("message_list_in_message_linear");
		TestDevice.until(host, () -> host.texts().contains("picture_view_save_button"));
		assertEquals("PictureViewActivity", host.screen());
		String full = Chats.db("SELECT STAT || '|' || ATTACH_PATH FROM T_MESSAGE WHERE TRANS_DIV = 'R'").get(0);
		assertTrue(full, full.startsWith("31|"));
		assertArrayEquals(up, Files.readAllBytes(new File(full.substring(3)).toPath()));
		host.click("picture_view_save_button");
		TestDevice.until(host, () -> host.toasts.contains("Saved to the phone."));
		assertTrue(host.toasts.toString(), host.toasts.contains("Saved to the phone."));
		assertEquals(1, Environment.getExternalStorageDirectory().list((d, n) -> n.endsWith(".jpg")).length);
		bob.close();
	}
}
