package com.norvono.im.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.webkit.WebView;

import com.norvono.host.AndroidHost;
import com.norvono.host.TestDevice;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Settings' other pages: emoticons (owned packages), notice, guide and FAQ from the web, version and update. */
@RunWith(RobolectricTestRunner.class)
public class SettingsPagesTest {
	@Test
	public void theAboutPagesVersionAndEmoticonScreensOpen() throws Exception {
		TestDevice.servers().upgradeAvailable("1.6.0", "http://127.0.0.1/update", false, "faster");
		AndroidHost host = TestDevice.signedUp("2015550101", "Alice");
		while(host.dialog() != null) host.dialog(false);
		host.click("main_tab_setting_linear");
		while(host.dialog() != null) host.dialog(false);

		host.row("settings_list", 2);
		host.row("settings_bg_list", 0);
		assertEquals("MarketActivity 21", host.screen() + " " + host.current().getIntent().getIntExtra("mode", 0));
		host.back();
		host.back();

		for(int row = 12; row <= 14; row++) {
			host.row("settings_list", row);
			String url = ((WebView) host.view("settings_about_webview")).getUrl();
			HttpURLConnection page = (HttpURLConnection) new URL(url).openConnection();
			assertEquals(url, 200, page.getResponseCode());
			host.back();
		}
		// the notice page stores the notice time from a thread of its own
		TestDevice.until(host, () -> String.valueOf(DataManager.getIntance().getSystemConfig(host.current()).getNoticeTime()).matches("\\d{14}"));
		assertTrue(DataManager.getIntance().getSystemConfig(host.current()).getNoticeTime().matches("\\d{14}"));

		host.row("settings_list", 15);
		assertEquals("SettingsVersionInfoActivity", host.screen());
		host.click("setting_version_update_ok");
		Intent update = host.otherApps.get(host.otherApps.size() - 1);
		assertEquals(Intent.ACTION_VIEW + " http://127.0.0.1/update", update.getAction() + " " + update.getData());

		// an offered version of four parts is compared by its first three
		host.back();
		host.click("main_tab_fr_linear");
		TestDevice.closeStartUpDialogs(host);
		TestDevice.servers().upgradeAvailable("1.6.1.2", "http://127.0.0.1/update", false, "fixes");
		TestDevice.awaitText(host, host.current().getString(R.string.upgrade_inof_contants));
	}
}
