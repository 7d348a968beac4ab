package com.norvono.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;

import com.norvono.host.AndroidHost;
import com.norvono.im.data.PersonalSystemConfig;
import com.norvono.im.data.SessionContext;
import com.norvono.im.ui.R;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The chat background (a skin, a picture from the gallery, reset) and sending with the Enter key. */
@RunWith(RobolectricTestRunner.class)
public class SkinTest {
	@Test
	public void theChatShowsTheChosenBackgroundAndSendsOnEnter() throws Exception {
		File picture = File.createTempFile("album", ".png");
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", picture);
		System.setProperty("picture", picture.getPath());
		Peer bob = Chats.bob();
		AndroidHost host = Chats.alice();
		host.click("main_tab_setting_linear");
		Chats.setting(host, "settings_list", R.string.settings_all_msg_bg);
		host.row("settings_bg_list", 0);
		host.click("settings_messagelist_03_image");
		host.click("settings_messagelist_ok_button");
		host.click("settings_default_setting_checkbox");
		assertTrue(((PersonalSystemConfig) SessionContext.getInstance().getSystemConfig()).isMsgEnter());
		host.back();
		host.click("main_tab_fr_linear");
		Chats.openFromFriends(host);
		assertEquals(R.drawable.message_list_activity_bg04, shadowOf(host.view("msg_list_bg").getBackground()).getCreatedFromResId());
		EditText edit = (EditText) host.view("messagelist_send_text_edit");
		edit.setText("by Enter");
		edit.onEditorAction(EditorInfo.IME_ACTION_SEND);
		assertEquals("by Enter", new String(Chats.await(host, bob, 4014).tail(1), "UTF-8"));

		host.back();
		host.back();
		host.click("main_tab_setting_linear");
		Chats.setting(host, "settings_list", R.string.settings_all_msg_bg);
		host.row("settings_bg_list", 1);
		host.back();
		host.click("main_tab_fr_linear");
		Chats.openFromFriends(host);
		assertTrue(((ImageView) host.view("msg_list_bg")).getDrawable() instanceof BitmapDrawable);

		host.back();
		host.back();
		host.click("main_tab_setting_linear");
		Chats.setting(host, "settings_list", R.string.settings_all_msg_bg);
		host.row("settings_bg_list", 2);
		host.dialog(true);
		assertEquals(0, ((PersonalSystemConfig) SessionContext.getInstance().getSystemConfig()).getMsgBg());
		assertTrue(!new File(com.norvono.im.ui.DataManager.getIntance().getBg_pic_path(host.current())).exists());
		bob.close();
	}
}
