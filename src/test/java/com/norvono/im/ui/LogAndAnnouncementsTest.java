package com.norvono.im.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.norvono.host.AndroidHost;
import com.norvono.host.TestDevice;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Main_Tab's settings tab counts new announcements (/help/an/announcement/new); its log tab shows DataManager's log. */
@RunWith(RobolectricTestRunner.class)
public class LogAndAnnouncementsTest {
	@Test
	public void theSettingsTabFlagsNewAnnouncementsAndTheLogTabListsTheLogin() throws Exception {
		AndroidHost host = TestDevice.signedUp("2015550101", "Alice");
		TestDevice.closeStartUpDialogs(host);
		// one announcement of the stand-in is newer than the last view (none yet); Main_Tab counts it when it resumes
		TestDevice.until(host, () -> DataManager.getIntance().getSystemConfig(RuntimeEnvironment.getApplication()).getNoticecount() == 1);
		assertEquals(1, DataManager.getIntance().getSystemConfig(RuntimeEnvironment.getApplication()).getNoticecount());
		host.setScreenOn(false);
		host.setScreenOn(true);
		assertTrue(host.texts(), host.texts().contains("main_tab_setting_new_textview: N\n"));
		host.click("main_tab_log_title_textview");
		assertEquals("Main_Tab > LogActivity", host.screen());
		assertEquals(Arrays.asList("[2000] C2SSecureSessionRequest", "[2002] C2SServiceConnectRequest", "[1001] S2CServiceConnectResponse"), log(host));
		host.click("log_clear");
		assertEquals(0, log(host).size());
	}

	private static List<String> log(AndroidHost host) {
		List<String> lines = new ArrayList<String>();
		for(String line : host.texts().split("\n")) {
			if(line.startsWith("log_string: ")) lines.add(line.substring(12));
		}
		return lines;
	}
}
