package com.norvono.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start screens, reached from MIMS the way the app reaches them. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
	@Test
	public void aFreshInstallSignsUpAndReachesTheFourTabs() throws Exception {
		AndroidHost host = TestDevice.signedUp("2015550101", "Alice");
		assertEquals("Main_Tab > FriendListActivity", host.screen().replace(" + dialog", ""));
		if(host.dialog() != null) host.dialog(false);
		String[] tabs = { "main_tab_conver_linear", "main_tab_sympathy_linear", "main_tab_setting_linear", "main_tab_fr_linear" };
		String[] screens = { "ConversationActivity", "SympathyActivity", "SettingsActivity", "FriendListActivity" };
		for(int i = 0; i < tabs.length; i++) {
			host.click(tabs[i]);
			host.run(500);
			assertTrue(host.screen(), host.screen().startsWith("Main_Tab > " + screens[i]));
		}
	}
}
