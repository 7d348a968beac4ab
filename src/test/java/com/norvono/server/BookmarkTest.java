package com.norvono.server;

import static com.norvono.server.Chats.ALICE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.norvono.host.AndroidHost;
import com.norvono.host.TestDevice;
import com.norvono.im.data.PersonalSystemConfig;
import com.norvono.im.data.SessionContext;
import com.norvono.im.ui.R;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The save box: messages marked (mode 30001), listed, deleted one by one and all; its length; deleting messages (30002). */
@RunWith(RobolectricTestRunner.class)
public class BookmarkTest {
	@Test
	public void messagesAreKeptInTheSaveBoxAndDeleted() throws Exception {
		Peer bob = Chats.bob();
		AndroidHost host = Chats.alice();
		Chats.openFromFriends(host);
		host.type("messagelist_send_text_edit", "keep me");
		host.click("messagelist_send_text_imagebutton");
		bob.sendText(ALICE, "and me");
		bob.sendText(ALICE, "not me");
		TestDevice.until(host, () -> Chats.shown(host).size() == 3);
		host.back();
		host.menu("messagelist_savebox_add_menu");
		host.click("message_list_out_message_linear");
		host.click("message_list_in_message_linear");
		String saved = "SELECT TEXT || SAVE_YN FROM T_MESSAGE ORDER BY GEN_TM, MSG_ID";
		assertEquals(Arrays.asList("keep meY", "and meY", "not meN"), Chats.db(saved));
		host.back();
		host.menu("messagelist_delete_msg_one_menu");
		host.click("message_list_in_message_linear", 1);
		host.dialog(true);
		assertEquals(Arrays.asList("> keep me", "< and me"), Chats.shown(host));
		assertEquals(Arrays.asList("keep meY", "and meY"), Chats.db(saved));

		host.back();
		host.back();
		host.click("main_tab_setting_linear");
		Chats.setting(host, "settings_list", R.string.settings_my_info_setting_bookmark_save);
		host.row("settings_list", 1);
		assertTrue(host.texts().contains("setting_input_title: Messages kept per conversation"));
		host.type("setting_input_editbox", "500");
		host.click("setting_input_ok");
		assertEquals("SettingInputActivity", host.screen());
		host.type("setting_input_editbox", "5");
		host.click("setting_input_ok");
		assertTrue(host.texts().contains("settings_default_setting_check_textview: 5"));
		assertEquals(5, ((PersonalSystemConfig) SessionContext.getInstance().getSystemConfig()).getMaxStorageBox());

		host.row("settings_list", 0);
		TestDevice.until(host, () -> host.texts().contains("bookmark_list_text_message_textview: and me"));
		assertTrue(host.texts().contains("bookmark_list_text_message_textview: keep me"));
		host.menu("bookmark_delete_menu");
		host.click("bookmark_list_delete_button");
		host.dialog(true);
		assertTrue(!host.texts().contains("keep me") && host.texts().contains("and me"));
		host.back();
		host.menu("bookmark_all_delete_menu");
		host.dialog(true);
		assertEquals(Arrays.asList("keep meN", "and meN"), Chats.db(saved));
		bob.close();
	}
}
