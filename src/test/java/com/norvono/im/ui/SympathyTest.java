package com.norvono.im.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.text.ClipboardManager;
import android.widget.GridView;

import com.norvono.host.AndroidHost;
import com.norvono.host.TestDevice;
import com.norvono.im.data.SympathyData;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The sympathy tab: the web stand-in's app list (/inApp/index.jsp) with icons, each opening in the web screen. */
@RunWith(RobolectricTestRunner.class)
public class SympathyTest {
	@Test
	public void theTabShowsTheListedAppsWithIconsAndOpensThemInTheWebScreen() throws Exception {
		AndroidHost host = TestDevice.signedUp("2015550101", "Alice");
		TestDevice.closeStartUpDialogs(host);
		host.click("main_tab_sympathy_linear");
		// the list is cached as oldSympathy.xml and each icon as <title>.jpg; the grid fills up to six cells
		Application app = RuntimeEnvironment.getApplication();
		TestDevice.until(host, () -> new File(app.getFilesDir(), "News.jpg").isFile());
		host.run(500);
		assertTrue(new File(app.getFilesDir(), "oldSympathy.xml").isFile() && new File(app.getFilesDir(), "News.jpg").isFile());
		assertEquals(6, ((GridView) host.view("sympathy_gridview")).getAdapter().getCount());
		assertTrue(host.view("sympathy_list_item_button").isEnabled());
		host.click("sympathy_list_item_button");
		assertEquals("SympathyWebActivity", host.screen());
		String url = "http://127.0.0.1:" + TestDevice.servers().webPort() + "/inApp/news.htm";
		assertTrue(host.texts(), host.texts().contains("sympathy_web_title_textview: News\n") && host.texts().contains("sympathy_webview: " + url));
		host.menu("sympathy_url_copy_menu");
		assertEquals(url, ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
		host.menu("sympathyweb_main_menu");
		assertEquals("Main_Tab > SympathyActivity", host.screen());

		// a cached list longer than 2048 bytes is read whole
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<apps>\n");
		for(int i = 0; i < 30; i++) xml.append("<app><checkSum>" + i + "</checkSum><title>App" + i + "</title><img>/inApp/news.png</img><url>/inApp/news.htm</url></app>\n");
		Files.write(new File(app.getFilesDir(), "longSympathy.xml").toPath(), xml.append("</apps>\n").toString().getBytes("UTF-8"));
		ArrayList<SympathyData> read = new ArrayList<>();
		((SympathyActivity) host.screenActivity()).xmlparsing("longSympathy.xml", read);
		assertEquals(30, read.size());
	}
}
