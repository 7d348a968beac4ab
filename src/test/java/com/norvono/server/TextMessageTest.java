package com.norvono.server;

import static com.norvono.server.Chats.ALICE;
import static com.norvono.server.Chats.BOB;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;

import com.norvono.host.AndroidHost;
import com.norvono.host.TestDevice;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Text messages with a friend opened from the friend list: both ways in order, read notices, stored, copied. */
@RunWith(RobolectricTestRunner.class)
public class TextMessageTest {
	@Test
	public void textsGoBothWaysInOrderAreMarkedReadAndStored() throws Exception {
		Peer bob = Chats.bob();
		AndroidHost host = Chats.alice();
		Chats.openFromFriends(host);
		host.type("messagelist_send_text_edit", "Hello Bob");
		host.click("messagelist_send_text_imagebutton");
		ImCodec.Msg got = bob.await(4014, 10000);
		assertEquals(ALICE + "|" + BOB + "|Hello Bob", got.get("fr") + "|" + got.get("to") + "|" + new String(got.tail(1), "UTF-8"));

		// blank text is not sent: the button closes the text bar
		host.type("messagelist_send_text_edit", "  ");
		host.click("messagelist_send_text_imagebutton");
		assertFalse(host.texts().contains("messagelist_send_text_imagebutton"));

		String mi = bob.sendText(ALICE, "Hi Alice").get("mi");
		TestDevice.until(host, () -> Chats.shown(host).size() == 2);
		assertEquals(Arrays.asList("> Hello Bob", "< Hi Alice"), Chats.shown(host));
		// Alice has the conversation in front: Bob learns that she read his text
		ImCodec.Msg read = bob.await(6002, 10000);
		assertEquals(ALICE + "|" + mi, read.get("fr") + "|" + read.get("mi"));
		// Bob reads Alice's text: her "1 unread" mark goes
		assertTrue(host.texts().contains("tv_msg_read_num_out: 1"));
		bob.send(103, 6001, Peer.list(ImCodec.rec("to", ALICE, "mi", got.get("mi"), "mt", "0")));
		TestDevice.until(host, () -> !host.texts().contains("tv_msg_read_num_out"));
		assertFalse(host.texts().contains("tv_msg_read_num_out"));

		assertEquals(Arrays.asList("S|Hello Bob|12|0", "R|Hi Alice|12|Y"),
				Chats.db("SELECT TRANS_DIV, TEXT, STAT, CASE TRANS_DIV WHEN 'S' THEN READ_COUNT ELSE READ_YN END FROM T_MESSAGE ORDER BY GEN_TM, TRANS_DIV DESC"));
		assertEquals(Arrays.asList(BOB), Chats.db("SELECT PART_ID FROM T_CONV"));

		// a long press offers to copy the text
		host.longPress("message_list_in_message_linear");
		shadowOf(((AlertDialog) host.dialog()).getListView()).performItemClick(0);
		ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("Hi Alice", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

		// a text longer than a packet goes both ways in fragments
		String text = String.join(" ", Collections.nCopies(150, "long text"));
		host.click("message_text_imagebutton");
		host.type("messagelist_send_text_edit", text);
		host.click("messagelist_send_text_imagebutton");
		assertEquals(text, new String(Chats.await(host, bob, 4014).tail(1), "UTF-8"));
		bob.sendText(ALICE, text + "!");
		TestDevice.until(host, () -> Chats.db("SELECT TEXT FROM T_MESSAGE WHERE TRANS_DIV = 'R'").contains(text + "!"));
		assertTrue(Chats.db("SELECT TEXT FROM T_MESSAGE WHERE TRANS_DIV = 'R'").contains(text + "!"));
		bob.close();
	}
}
