package com.norvono.server;

import static com.norvono.server.Chats.ALICE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.text.Spanned;
import android.text.style.ImageSpan;
import android.widget.TextView;

import com.norvono.host.AndroidHost;
import com.norvono.host.TestDevice;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Emoticons drawn in the text, stickers sent from the panel, and a sticker the app lacks fetched from the web. */
@RunWith(RobolectricTestRunner.class)
public class StickerTest {
	@Test
	public void emoticonsAreDrawnAndStickersGoOutAndComeInFetched() throws Exception {
		Peer bob = Chats.bob();
		AndroidHost host = Chats.alice();
		Chats.openFromFriends(host);
		host.click("messagelist_emoticon_imagebutton");
		host.click("emoticon_tab");
		host.click("messagelist_emoticon_icon_imagebut");
		TextView edit = (TextView) host.view("messagelist_send_text_edit");
		String tag = edit.getText().toString();
		assertTrue(tag, tag.matches("\\(\\w+\\)") && images(edit) == 1);
		host.click("messagelist_send_text_imagebutton");
		assertEquals(tag, new String(Chats.await(host, bob, 4014).tail(1), "UTF-8"));
		assertEquals(1, images((TextView) host.view("message_list_out_text_message_textview")));

		host.click("messagelist_emoticon_imagebutton");
		host.click("sticker_tab");
		host.click("messagelist_sticker_icon_imagebut");
		host.click("messagelist_send_text_imagebutton");
		ImCodec.Msg sticker = Chats.await(host, bob, 4014);
		assertEquals("2|sticker", sticker.get("mt") + "|" + sticker.get("at"));
		assertTrue(new String(sticker.tail(1), "UTF-8").matches("\\[.+\\]"));
		assertEquals(Arrays.asList(sticker.get("an")), Chats.db("SELECT C_ID FROM T_RECENT WHERE PKG_TYPE = 's'"));

		List<Object> recs = Peer.list(ImCodec.rec("to", ALICE, "mi", "88", "an", "stk1_01", "al", "http://127.0.0.1:" + TestDevice.servers().webPort()
				+ "/cms/c/e/get?id=stk1_01&p=android", "as", "100", "at", "sticker", "ti", "T1", "mt", "2"));
		recs.add("[Red]".getBytes("UTF-8"));
		bob.request(103, 4011, recs, 4012);
		TestDevice.until(host, () -> !Chats.db("SELECT C_ID FROM T_CONTENTS WHERE C_ID = 'stk1_01'").isEmpty());
		host.run(500);
		assertEquals(Arrays.asList("stk1|[Red]|300|2"), Chats.db("SELECT PKG_ID, C_DIP_NAME, C_INTERVAL, C_REPEAT FROM T_CONTENTS"));
		assertNotNull(host.view("message_list_in_sticker_message_imageview").getBackground());
		bob.close();
	}

	private static int images(TextView v) {
		return ((Spanned) v.getText()).getSpans(0, v.length(), ImageSpan.class).length;
	}
}
