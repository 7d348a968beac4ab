package com.norvono.server;

import static org.junit.Assert.assertEquals;

import com.norvono.host.AndroidHost;
import com.norvono.host.TestDevice;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Friend management: a sync (2032) reloads the friends from the phone book; auto-add is saved, and off it adds no one. */
@RunWith(RobolectricTestRunner.class)
public class FriendManageTest {
	@Test
	public void aSyncAddsANewUserOnlyWhileAutoAddIsOn() throws Exception {
		Peer.signUp(TestDevice.servers(), "12015550102", "Bob");
		AndroidHost host = Friends.alice("2015550102 Bob", "2015550105 Carol");
		Peer carol = Friends.user("12015550105", "Carol");
		Friends.profile(carol, "Hello", null, null);
		assertEquals("false [New friends, Bob, B, Bob]", sync(host) + " " + Friends.listed(host));
		assertEquals("true [New friends, Carol, B, Bob, C, Carol]", sync(host) + " " + Friends.listed(host));
		assertEquals("Hello", Friends.state(host, "Carol"));
		carol.close();
	}

	/** Settings, friend management: turns auto-add over, syncs and goes back to the friends; returns auto-add as saved. */
	static boolean sync(AndroidHost host) throws Exception {
		host.click("main_tab_setting_linear");
		host.row("settings_list", 6);
		host.click("settings_default_setting_checkbox");
		host.click("settings_default_sync_imageview");
		host.run(3000);
		Properties cfg = new Properties();
		try(InputStream in = new FileInputStream(new File(host.current().getFilesDir(), "system/mims.cfg"))) {
			cfg.load(in);
		}
		host.back();
		host.click("main_tab_fr_linear");
		host.run(1000);
		return Boolean.parseBoolean(cfg.getProperty("AUTO_CONTACT_REG"));
	}
}
