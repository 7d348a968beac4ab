package com.norvono.server;

import static com.norvono.server.Chats.ALICE;
import static com.norvono.server.Chats.BOB;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.norvono.host.AndroidHost;
import com.norvono.host.TestDevice;
import com.norvono.im.ui.DataManager;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Push: the app gives its registration id with 1011; a text to its user while offline comes as a push. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
	@Test
	public void aTextToTheClosedAppComesAsAPushThatNotifiesAndLogsIn() throws Exception {
		Peer bob = Chats.bob();
		AndroidHost host = Chats.alice();
		TestDevice.closeStartUpDialogs(host);
		// a second back within 2 s on a tab closes the app and logs out (2031)
		host.click("main_tab_sympathy_linear");
		host.back();
		host.back();
		host.run(2000);
		assertNull(host.current());
		bob.sendText(ALICE, "Are you there?");
		TestDevice.until(host, () -> !host.notifications().isEmpty() && !Chats.db("SELECT TEXT FROM T_MESSAGE").isEmpty());
		// GCMIntentService read the push's extras m ("name:text"), fr and rl
		DataManager dm = DataManager.getIntance();
		assertEquals(Arrays.asList("Bob", "Are you there?", BOB, ALICE), Arrays.asList(dm.name, dm.msg, dm.from, dm.to));
		assertEquals(Arrays.asList("New message: You have a new message."), host.notifications());
		// and logged in again (3003), which fetched the stored text
		assertEquals(Arrays.asList("Are you there?"), Chats.db("SELECT TEXT FROM T_MESSAGE WHERE FROM_ID = ?", BOB));
		bob.close();
	}
}
