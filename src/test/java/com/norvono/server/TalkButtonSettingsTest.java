package com.norvono.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.SoundPool;
import android.os.Vibrator;

import com.norvono.host.AndroidHost;
import com.norvono.host.TestDevice;
import com.norvono.im.ui.DataManager;
import com.norvono.im.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** The talk-button settings (no vibration, press once to talk) and the server's longest recording (ptt). */
@RunWith(RobolectricTestRunner.class)
public class TalkButtonSettingsTest {
	@Test
	public void aPressTalksUntilTheLongestRecordingEndsIt() throws Exception {
		System.setProperty("stub.ptt", "2");
		Peer bob = Peer.signUp(TestDevice.servers(), "12015550102", "Bob");
		AndroidHost alice = TestDevice.signedUp("2015550101", "Alice", "2015550102 Bob");
		bob.login();
		Voice.friendShows(alice, "Bob");
		alice.click("main_tab_setting_linear");
		alice.row("settings_list", 4);
		assertEquals("TalkBtnSetActivity", alice.screen());
		alice.click("settings_default_setting_checkbox", 0);
		alice.click("settings_default_setting_checkbox", 2);
		alice.back();
		alice.click("main_tab_fr_linear");
		alice.row("friendlist_list", 3);
		alice.click("friend_text_imagebutton");
		alice.run(1500);
		alice.click("messagelist_mike_imagebutton");

		alice.hold("message_audio_imagebutton", 100);
		ImCodec.Msg begin = bob.await(5003, 5000);
		String press = "android.resource://com.norvono.im.ui/" + R.raw.button_press_sound_02;
		assertTrue(alice.audio.mediaPlayed.contains(press));
		Vibrator vibrator = (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
		assertEquals(0, shadowOf(vibrator).getMilliseconds());
		alice.run(3000);
		ImCodec.Msg end = bob.await(5007, 5000);
		assertEquals(begin.get("si"), end.get("si"));
		assertEquals("2000", end.get("md"));
		alice.run(500);
		SoundPool effects = ReflectionHelpers.getField(DataManager.getIntance().getEffectSound(alice.current()), "mSoundPool");
		assertTrue(shadowOf(effects).wasResourcePlayed(R.raw.recode_over_time_01));
	}
}
