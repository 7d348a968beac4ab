package com.norvono.server;

import static com.norvono.server.Chats.ALICE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.norvono.host.AndroidHost;
import com.norvono.host.TestDevice;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A new message outside its conversation: notification and toast with the screen on, the lock screen with it off. */
@RunWith(RobolectricTestRunner.class)
public class NotificationTest {
	@Test
	public void aNewMessageIsNotifiedAndOpensItsConversation() throws Exception {
		Peer bob = Chats.bob();
		AndroidHost host = Chats.alice();
		host.click("main_tab_conver_linear");
		host.toasts.clear();
		bob.sendText(ALICE, "Hi Alice");
		TestDevice.until(host, () -> !host.notifications().isEmpty());
		assertEquals(Arrays.asList("New message: You have a new message."), host.notifications());
		assertTrue(host.toasts.toString(), host.toasts.contains("Bob / Hi Alice"));
		host.openNotification();
		TestDevice.until(host, () -> Chats.shown(host).size() == 1);
		assertEquals("MessageListActivity", host.screen());
		assertEquals(Arrays.asList("< Hi Alice"), Chats.shown(host));
		assertEquals(Collections.emptyList(), host.notifications());

		host.back();
		host.setScreenOn(false);
		// the server stamps messages to the second, and the conversation sorts by that stamp
		host.run(1000);
		bob.sendText(ALICE, "Are you asleep");
		TestDevice.until(host, () -> host.screen().equals("LockScreenActivity"));
		assertTrue(host.texts(), host.texts().contains("lock_screen_name_text: Bob\nlock_screen_newmsg_text: Are you asleep\n"));
		assertEquals(1, host.notifications().size());
		host.click("lock_screen_ok_button");
		TestDevice.until(host, () -> Chats.shown(host).size() == 2);
		assertEquals("MessageListActivity", host.screen());
		assertEquals(Arrays.asList("< Hi Alice", "< Are you asleep"), Chats.shown(host));
		bob.close();
	}
}
