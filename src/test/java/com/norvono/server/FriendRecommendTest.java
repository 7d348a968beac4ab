package com.norvono.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.norvono.host.AndroidHost;
import com.norvono.host.TestDevice;
import com.norvono.im.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Recommended friends: the phone book's contacts, those who are no users with an invitation by SMS. */
@RunWith(RobolectricTestRunner.class)
public class FriendRecommendTest {
	@Test
	public void aContactWhoIsNoUserIsInvitedBySms() throws Exception {
		Peer.signUp(TestDevice.servers(), "12015550102", "Bob");
		AndroidHost host = Friends.alice("2015550102 Bob", "2015550199 Dave");
		host.menu("friendlist_service_menu");
		TestDevice.awaitText(host, "Dave");
		assertEquals("FriendAddressActivity", host.screen());
		assertFalse(Friends.row(host, "friendlist_list", R.id.friendlist_name_textview, "Bob").findViewById(R.id.frindlist_member_button).isShown());
		assertTrue(Friends.row(host, "friendlist_list", R.id.friendlist_name_textview, "Dave").findViewById(R.id.frindlist_member_button).isShown());
		host.row("friendlist_list", 1);
		assertEquals("FriendAddressInviteActivity", host.screen());
		assertTrue(host.texts(), host.texts().contains("friend_address_name: Dave\n"));
		host.click("friend_address_invite_send_button");
		Intent sms = host.otherApps.get(host.otherApps.size() - 1);
		assertEquals(Intent.ACTION_SENDTO + " smsto:2015550199", sms.getAction() + " " + sms.getDataString());
		assertEquals(host.current().getString(R.string.invite_sms_frist_string) + "\n" + host.current().getString(R.string.invite_sms_end_string),
				sms.getStringExtra("sms_body"));
		assertEquals("FriendAddressActivity", host.screen());
	}
}
