package com.norvono.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.norvono.host.AndroidHost;
import com.norvono.host.TestDevice;
import com.norvono.im.ui.R;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Blocking in the friend list's edit mode (4033); unblocking in Settings, friend management, blocked friends (4035). */
@RunWith(RobolectricTestRunner.class)
public class FriendBlockTest {
	@Test
	public void aBlockedFriendLeavesTheListUntilUnblocked() throws Exception {
		Peer.signUp(TestDevice.servers(), "12015550102", "Bob");
		Peer.signUp(TestDevice.servers(), "12015550103", "김민수");
		AndroidHost host = Friends.alice("2015550102 Bob", "2015550103 김민수");
		host.menu("friendlist_edit_menu");
		Friends.friendRow(host, "김민수").findViewById(R.id.frindlist_block_button).performClick();
		host.run(3000);
		host.back();
		assertEquals(Arrays.asList("New friends", "Bob", "B", "Bob"), Friends.listed(host));

		host.click("main_tab_setting_linear");
		host.row("settings_list", 6);
		host.row("settings_list", 2);
		assertEquals("FriendBlockListActivity", host.screen());
		TestDevice.awaitText(host, "friend_block_list_name_textview: 김민수");
		host.click("frind_block_list_block_button");
		host.run(3000);
		assertFalse(host.texts(), host.texts().contains("friend_block_list_name_textview"));
		host.back();
		host.back();
		host.click("main_tab_fr_linear");
		TestDevice.until(host, () -> Friends.listed(host).size() == 7);
		assertEquals(Arrays.asList("New friends", "김민수", "Bob", "ㄱ", "김민수", "B", "Bob"), Friends.listed(host));
	}
}
