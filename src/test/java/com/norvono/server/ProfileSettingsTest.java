package com.norvono.server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.norvono.host.AndroidHost;
import com.norvono.host.TestDevice;
import com.norvono.im.data.PersonalInfo;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The profile screen: name, status message, memo and picture go to the server, and a friend sees them. */
@RunWith(RobolectricTestRunner.class)
public class ProfileSettingsTest {
	@Test
	public void aChangedProfileAndPictureReachAFriend() throws Exception {
		File picture = File.createTempFile("album", ".png");
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", picture);
		System.setProperty("picture", picture.getPath());
		Peer bob = Peer.signUp(TestDevice.servers(), "12015550102", "Bob");
		bob.login();
		AndroidHost host = TestDevice.signedUp("2015550101", "Alice");
		bob.request(103, 4051, Peer.list(ImCodec.rec("id", "12015550101")), 4052);
		if(host.dialog() != null) host.dialog(false);
		host.click("main_tab_setting_linear");
		host.row("settings_list", 1);

		// SettingInputActivity refuses an empty name
		host.click("settings_userinfo_memo_edit");
		host.type("setting_input_editbox", "  ");
		host.click("setting_input_ok");
		host.run(500);
		assertEquals("SettingInputActivity", host.screen());
		assertEquals(host.current().getString(com.norvono.im.ui.R.string.settings_username_length_limited), ShadowToast.getTextOfLatestToast());
		String[] values = { "Alicia", "Out for lunch", "Call after six" };
		for(int i = 0; i < 3; i++) {
			if(i > 0) host.click("settings_userinfo_memo_edit", i);
			host.type("setting_input_editbox", values[i]);
			host.click("setting_input_ok");
			host.run(1000);
		}
		// the picture from the album, cropped
		host.click("settings_userinfo_bg_userphoto");
		host.menu("settings_profile_pic_menu");
		host.run(3000);
		File files = host.current().getFilesDir();
		byte[] mine = Files.readAllBytes(new File(files, "MyFile/MyProfile.png").toPath());
		PersonalInfo saved = PersonalInfo.loadFromFile(files + "/system"); // as the next start reads person.cfg
		assertEquals("Alicia|Out for lunch|Call after six", saved.getName() + "|" + saved.getStatusText() + "|" + saved.getMemo());
		String pu = null;
		while(pu == null || pu.isEmpty()) pu = bob.await(4002, 10000).get("pu");
		ImCodec.Msg seen = bob.request(103, 5050, Peer.list(ImCodec.rec("id", "12015550101")), 5051);
		assertEquals("Alicia|Out for lunch|Call after six|" + pu, seen.get("n") + "|" + seen.get("sm") + "|" + seen.get("m") + "|" + seen.get("pu"));
		try(InputStream in = new URL(pu).openStream()) {
			assertArrayEquals(mine, in.readAllBytes());
		}

		host.click("settings_userinfo_userphoto");
		host.menu("settings_profile_pic_del_menu");
		host.run(2000);
		assertEquals("", bob.request(103, 5050, Peer.list(ImCodec.rec("id", "12015550101")), 5051).get("pu"));
		bob.close();
	}
}
