package com.norvono.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.norvono.host.AndroidHost;
import com.norvono.host.TestDevice;
import com.norvono.im.data.SessionContext;
import com.norvono.im.ui.R;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Sign-up, the login that fills the friend list, a restart that logs in again, and the same number on another device. */
@RunWith(RobolectricTestRunner.class)
public class SignUpLoginTest {
	@Test
	public void signUpLogsInRestartLogsInAgainAnotherDeviceWipes() throws Exception {
		StubServers servers = TestDevice.servers();
		Application app = RuntimeEnvironment.getApplication();
		Peer bob = Peer.signUp(servers, "12015550102", "Bob");
		bob.login();
		AndroidHost host = TestDevice.signedUp("2015550101", "Alice", "2015550102 Bob");
		File system = new File(app.getFilesDir(), "system");
		assertTrue(new File(system, "fmsecure.ini").isFile() && new File(system, "secure.ini").isFile());
		TestDevice.awaitText(host, app.getString(R.string.join_membership_popup4));
		host.dialog(true);
		TestDevice.awaitText(host, "Bob");

		restart(host);
		TestDevice.until(host, () -> SessionContext.getInstance().getState() == 21);
		assertEquals(21, SessionContext.getInstance().getState());
		assertTrue(host.screen(), host.screen().startsWith("Main_Tab > FriendListActivity"));
		// Bob, new at the last start, ticked on the list after this login's refresh gets the text
		host.run(3000);
		Chats.openFromFriends(host);
		host.type("messagelist_send_text_edit", "Hello again");
		host.click("messagelist_send_text_imagebutton");
		assertEquals("Hello again", new String(Chats.await(host, bob, 4014).tail(1), "UTF-8"));
		// back closes the text bar, then the chat
		host.back();
		host.back();

		Peer.signUp(servers, "12015550101", "Alice");
		restart(host);
		TestDevice.awaitText(host, app.getString(R.string.join_membership_popup5));
		host.dialog(true);
		TestDevice.until(host, () -> host.screen().equals("JoinMembershipActivity"));
		assertEquals("JoinMembershipActivity", host.screen());
		assertFalse(new File(system, "fmsecure.ini").exists());
		bob.close();
	}

	/** Back twice leaves the app (logout 2031), then its icon starts it again. */
	private static void restart(AndroidHost host) {
		host.back();
		host.back();
		TestDevice.until(host, () -> host.screen().equals("(none)") && SessionContext.getInstance().getState() != 21);
		assertEquals("(none)", host.screen());
		assertFalse(SessionContext.getInstance().getState() == 21);
		// as in a new process, the friend list has no pending reload
		SessionContext.getInstance().setContactListUpdate(false);
		host.launch();
	}
}
