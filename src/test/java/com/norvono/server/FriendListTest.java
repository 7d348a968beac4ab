package com.norvono.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.norvono.host.AndroidHost;
import com.norvono.host.TestDevice;
import com.norvono.im.ui.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The friend list: the phone book's users in sections by initial, the index bar, search, state messages and pictures. */
@RunWith(RobolectricTestRunner.class)
public class FriendListTest {
	@Test
	public void phoneBookUsersShowInSectionsWithStatesAndPictures() throws Exception {
		Peer bob = Friends.user("12015550102", "Bob");
		Friends.profile(bob, "At work", null, Friends.png(300, 200));
		Peer.signUp(TestDevice.servers(), "12015550103", "김민수");
		Peer park = Friends.user("12015550104", "박지영");
		AndroidHost host = Friends.alice("2015550102 Bob", "2015550103 김민수", "2015550104 박지영", "2015550199 Dave");

		ListView list = (ListView) host.view("friendlist_list");
		SectionIndexer sections = (SectionIndexer) list.getAdapter();
		assertEquals(Arrays.asList("New friends", "ㄱ", "ㅂ", "B"), Arrays.asList(sections.getSections()));
		assertEquals(Arrays.asList("New friends", "김민수", "박지영", "Bob", "ㄱ", "김민수", "ㅂ", "박지영", "B", "Bob"), Friends.listed(host));
		assertEquals("Friends(3)", ((TextView) host.view("left_text")).getText().toString());
		// Bob's state message, and his picture downloaded from the web server
		assertEquals("At work", Friends.state(host, "Bob"));
		assertNotNull(picture(Friends.friendRow(host, "Bob")));
		assertNull(picture(Friends.friendRow(host, "김민수")));

		// the index bar's second letter (of ☆ ㄱ ㅂ B) jumps to section ㄱ
		View bar = host.view("indexbar");
		int[] at = new int[2];
		bar.getLocationInWindow(at);
		host.touch(at[0] + 5, at[1] + bar.getHeight() * 3 / 10);
		host.run(500);
		assertEquals(1, sections.getSectionForPosition(list.getFirstVisiblePosition()));

		// 박지영 changes her state message (4002); a search by initial consonants finds her, one by letters Bob
		Friends.profile(park, "Busy", null, null);
		host.run(2000);
		host.click("friend_search_edit");
		host.type("friend_search_edit", "ㅂㅈ");
		assertEquals(Arrays.asList("ㅂ", "박지영", "Busy"), shown(host));
		host.type("friend_search_edit", "BO");
		assertEquals(Arrays.asList("B", "Bob", "At work"), shown(host));
		bob.close();
		park.close();
	}

	static Bitmap picture(View row) {
		return ((BitmapDrawable) ((ImageView) row.findViewById(R.id.friendlist_user_image)).getDrawable()).getBitmap();
	}

	/** Section headers, names and state messages of the list, in order. */
	static List<String> shown(AndroidHost host) {
		List<String> rows = new ArrayList<String>();
		for(String line : host.texts().split("\n")) {
			if(line.matches("(list_header_title|friendlist_name_textview|friendlist_state_textview1): .*")) rows.add(line.substring(line.indexOf(": ") + 2));
		}
		return rows;
	}
}
