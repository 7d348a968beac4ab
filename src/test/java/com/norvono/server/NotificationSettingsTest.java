package com.norvono.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.media.SoundPool;
import android.widget.TextView;

import com.norvono.host.AndroidHost;
import com.norvono.host.TestDevice;
import com.norvono.im.data.PersonalSystemConfig;
import com.norvono.im.ui.DataManager;
import com.norvono.im.ui.R;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** Notification settings: vibration off, a chosen (previewed) alarm sound and notifications off are kept and used. */
@RunWith(RobolectricTestRunner.class)
public class NotificationSettingsTest {
	@Test
	public void aMessageNotifiesWithTheChosenSoundAndNoVibration() throws Exception {
		Peer bob = Peer.signUp(TestDevice.servers(), "12015550102", "Bob");
		bob.login();
		AndroidHost host = TestDevice.signedUp("2015550101", "Alice", "2015550102 Bob");
		if(host.dialog() != null) host.dialog(false);
		host.click("main_tab_setting_linear");
		host.row("settings_list", 9);
		host.click("settings_default_setting_checkbox", 2); // vibration off
		host.row("settings_list", 1);
		host.row("settings_list", 3); // the third sound: previewed
		SoundPool preview = ReflectionHelpers.getField(DataManager.getIntance().getAlarmEffectSound(host.current(), null), "mSoundPool");
		assertTrue(shadowOf(preview).wasResourcePlayed(R.raw.alarm_sound_03));
		host.back();
		host.back();
		Context app = host.current().getApplicationContext();
		PersonalSystemConfig saved = new PersonalSystemConfig(app.getFilesDir() + "/system");
		saved.load();
		assertEquals("3 false", saved.getAlarmSCN() + " " + saved.isMsgVibrateAlarm());

		bob.sendText("12015550101", "hello");
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		TestDevice.until(host, () -> !shadowOf(nm).getAllNotifications().isEmpty() && !host.audio.mediaPlayed.isEmpty());
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals(0, n.defaults & Notification.DEFAULT_VIBRATE);
		assertEquals("android.resource://" + app.getPackageName() + "/" + R.raw.alarm_sound_03, host.audio.mediaPlayed.get(0));

		host.row("settings_list", 9);
		host.click("settings_default_setting_checkbox", 0); // message notification off
		host.back();
		nm.cancelAll();
		bob.sendText("12015550101", "again");
		TestDevice.until(host, () -> "2".equals(((TextView) host.view("main_tab_conver_new_textview")).getText().toString()));
		assertEquals("2", ((TextView) host.view("main_tab_conver_new_textview")).getText().toString());
		assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
		bob.close();
	}
}
