package com.norvono.server;

import static com.norvono.server.Chats.ALICE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.norvono.host.AndroidHost;
import com.norvono.host.TestDevice;
import com.norvono.im.data.SessionContext;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A conversation started from a friend's details; a text sent while Alice is out of the app arrives at her next
 * login (1001 lists it, 1017 fetches it); the conversation list shows it and deletes the conversation.
 */
@RunWith(RobolectricTestRunner.class)
public class ConversationListTest {
	@Test
	public void aTextSentWhileAwayArrivesAtTheNextLoginAndTheListShowsAndDeletesIt() throws Exception {
		Peer bob = Chats.bob();
		AndroidHost host = Chats.alice();
		TestDevice.until(host, () -> host.texts().contains("friendlist_name_textview: Bob"));
		host.click("friendlist_user_bg_image");
		TestDevice.until(host, () -> host.screen().equals("FriendDetailInfoActivity"));
		host.click("friend_detail_info_conversation_linear");
		host.run(1000);
		assertEquals("MessageListActivity", host.screen());
		host.click("message_text_imagebutton");
		host.type("messagelist_send_text_edit", "See you");
		host.click("messagelist_send_text_imagebutton");
		bob.await(4014, 10000);

		// out of the app (its logout), Bob writes; Alice starts the app again
		for(int i = 0; i < 4 && !host.screen().equals("(none)"); i++) host.back();
		TestDevice.until(host, () -> SessionContext.getInstance().getState() != 21);
		assertTrue(SessionContext.getInstance().getState() != 21);
		// the server stamps messages to the second: Bob's comes a second after "See you"
		Thread.sleep(1000);
		bob.sendText(ALICE, "While you were away");
		host.launch();
		TestDevice.until(host, () -> host.screen().startsWith("Main_Tab"));
		if(host.dialog() != null) host.dialog(false);
		host.click("main_tab_conver_linear");
		TestDevice.until(host, () -> host.texts().contains("While you were away"));
		String list = host.texts();
		assertTrue(list, list.contains("conversation_name_textview: Bob\nconversation_message_textview: While you were away\n"
				+ "conversation_time_textview: ") && list.contains("conversation_new_textview: 1\n"));
		host.row("conversation_list", 0);
		TestDevice.until(host, () -> Chats.shown(host).size() == 2);
		assertEquals(Arrays.asList("> See you", "< While you were away"), Chats.shown(host));

		host.back();
		host.menu("conversation_delete_menu");
		host.click("conversation_list_delete_button");
		host.dialog(true);
		host.run(500);
		assertTrue(host.texts(), !host.texts().contains("conversation_name_textview"));
		assertEquals(Collections.emptyList(), Chats.db("SELECT CONV_ID FROM T_CONV UNION ALL SELECT MSG_ID FROM T_MESSAGE"));
		bob.close();
	}
}
