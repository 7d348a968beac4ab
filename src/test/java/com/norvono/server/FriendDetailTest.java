package com.norvono.server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.norvono.host.AndroidHost;
import com.norvono.host.TestDevice;
import com.norvono.im.ui.DataManager;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A friend's details, opened from the friend's photo in the list: texts and picture, Call and Talk. */
@RunWith(RobolectricTestRunner.class)
public class FriendDetailTest {
	@Test
	public void aFriendsPhotoOpensTheDetailsWhichCallAndTalk() throws Exception {
		Peer bob = Friends.user("12015550102", "Bob");
		byte[] picture = Friends.png(300, 200);
		Friends.profile(bob, "At work", "Call after six", picture);
		AndroidHost host = Friends.alice("2015550102 Bob");
		host.click("friendlist_user_image", 0);
		host.run(3000);
		assertEquals("FriendDetailInfoActivity", host.screen());
		assertEquals("friend_detail_info_title_textview: Bob\nfriend_detail_info_neme_textview: Bob\nfriend_detail_info_state_textview: At work\n"
				+ "tv_memo: Call after six\n", host.texts().replaceAll("(?m)^(?!friend_detail|tv_memo).*\n", ""));
		// the picture opens the picture screen, which fetches the whole picture
		host.click("friend_detail_info_pic_imageview");
		host.run(3000);
		assertEquals("PictureViewActivity", host.screen());
		assertArrayEquals(picture, Files.readAllBytes(new File(DataManager.getIntance().BigUserPicture.getPicPath()).toPath()));
		host.back();
		// Call asks first, then calls Bob's number
		host.click("friend_detail_info_call_linear");
		host.dialog(true);
		Intent call = host.otherApps.get(host.otherApps.size() - 1);
		assertEquals(Intent.ACTION_CALL + " tel:2015550102", call.getAction() + " " + call.getDataString());
		// Talk opens the conversation with Bob
		host.click("friend_detail_info_conversation_linear");
		TestDevice.until(host, () -> host.screen().equals("MessageListActivity"));
		assertEquals("MessageListActivity", host.screen());
		assertTrue(host.texts(), host.texts().contains("messagelist_left_text: Bob"));
		bob.close();
	}
}
