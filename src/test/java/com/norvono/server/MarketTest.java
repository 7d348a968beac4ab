package com.norvono.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.norvono.host.AndroidHost;
import com.norvono.host.TestDevice;
import com.norvono.im.data.SessionContext;
import com.norvono.im.ui.AudioConList;
import com.norvono.im.ui.CoontentsItem;
import com.norvono.im.ui.PackageItem;
import com.norvono.im.ui.R;
import com.norvono.im.ui.StickerList;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The market, from the message screen's emoticon panel and from settings, on the web stand-in's lists. */
@RunWith(RobolectricTestRunner.class)
public class MarketTest {
	@Test
	public void freePackagesComeIntoThePanelsPaidOnesDoNotAndOwnedOnesGoAwayOrExpire() throws Exception {
		Peer bob = Chats.bob();
		AndroidHost host = Chats.alice();
		TestDevice.closeStartUpDialogs(host);
		Chats.openFromFriends(host);
		host.click("messagelist_emoticon_imagebutton");
		host.click("sticker_tab");
		// the panel's last page leads to the market
		for(int i = 0; i < 3; i++) host.hold("emoticon_top_arrow_right_imageview", 50);
		host.click("messagelist_sticker_download_imagebut");
		host.run(2000);
		assertEquals("MarketActivity", host.screen());
		assertTrue(host.texts(), host.texts().contains("market_title_textview: Blue\nmarket_sub_textview: 1000"));
		// a package with a cost shows the popup and is not downloaded
		host.click("market_down_image", 1);
		host.click("market_download_linear");
		assertTrue(host.texts().contains(RuntimeEnvironment.getApplication().getString(R.string.market_package_temp_popup_title_string)));
		host.dialog(true);
		assertEquals(0, Chats.db("SELECT * FROM T_PACKAGE").size());
		host.back();
		host.click("market_down_image", 0);
		host.click("market_download_linear");
		host.run(3000);
		assertEquals(host.texts(), "MarketActivity", host.screen());
		host.back();
		host.click("market_audiocon_tab");
		host.run(2000);
		host.click("market_down_image", 0);
		host.click("market_download_linear_acp");
		host.run(3000);
		host.back();
		host.back();
		host.run(2000);
		// back on the message screen, both panels hold the new packages, their files on the device
		assertEquals("MessageListActivity", host.screen());
		assertEquals(Arrays.asList("stk1_01", "stk1_02"), contents(StickerList.getInstance().getStickerArrayList(), "stk1"));
		assertEquals(Arrays.asList("snd1_01"), contents(AudioConList.getInstance().getAudioConArrayList(), "snd1"));
		for(String path : Chats.db("SELECT C_I_PATH FROM T_CONTENTS WHERE PKG_ID = 'stk1'")) assertTrue(path, new File(path).isFile());
		// settings, my emoticons (mode 21): the owned audiocon package is deleted
		host.back();
		host.back();
		host.click("main_tab_setting_linear");
		host.row("settings_list", 2);
		host.row("settings_bg_list", 0);
		TestDevice.awaitText(host, "market_title_textview: Beeps");
		host.menu("market_edit_menu");
		host.click("market_delete_textview");
		assertEquals(Arrays.asList("snd1|Y", "stk1|N"), Chats.db("SELECT PKG_ID, PKG_DELETE_YN FROM T_PACKAGE ORDER BY PKG_ID"));
		// a 30-day package taken 31 days ago is dropped at the next load
		String taken = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(System.currentTimeMillis() - 31 * 86400000L));
		SessionContext.getInstance().getDatabase().execSQL("UPDATE T_PACKAGE SET PKG_USE_DAY = 30, PKG_DIP_ORDER = ? WHERE PKG_ID = 'stk1'", new Object[] { taken });
		StickerList.getInstance().load();
		assertEquals(null, contents(StickerList.getInstance().getStickerArrayList(), "stk1"));
		assertEquals(Arrays.asList("stk1|Y"), Chats.db("SELECT PKG_ID, PKG_DELETE_YN FROM T_PACKAGE WHERE PKG_ID = 'stk1'"));
		bob.close();
	}

	private static List<String> contents(List<PackageItem> packages, String id) {
		for(PackageItem p : packages) {
			if(!id.equals(p.getId())) continue;
			List<String> ids = new ArrayList<String>();
			for(CoontentsItem c : p.getContentsList()) ids.add(c.getId());
			return ids;
		}
		return null;
	}
}
