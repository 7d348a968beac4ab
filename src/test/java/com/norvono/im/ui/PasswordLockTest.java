package com.norvono.im.ui;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.norvono.host.AndroidHost;
import com.norvono.host.TestDevice;
import com.norvono.im.data.PersonalSystemConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The password lock: set, asked for after the screen was off, a wrong one refused, changed and removed. */
@RunWith(RobolectricTestRunner.class)
public class PasswordLockTest {
	private AndroidHost host;

	@Test
	public void aSetPasswordGuardsTheAppUntilItIsRemoved() throws Exception {
		host = TestDevice.signedUp("2015550101", "Alice");
		if(host.dialog() != null) host.dialog(false);
		host.click("main_tab_setting_linear");
		host.row("settings_list", 5);
		host.click("settings_password_check_relative");
		enter("1234");
		enter("1234");
		assertEquals("SettingsPassWordActivity", host.screen());
		host.back();
		assertEquals("On", lockText());

		host.setScreenOn(false);
		host.setScreenOn(true);
		assertEquals("PassWordActivity", host.screen());
		enter("0000");
		assertEquals(host.current().getString(R.string.settings_password_sub_fail_textview_string), text("settings_password_sub_textview"));
		enter("1234");
		assertEquals("Main_Tab > SettingsActivity", host.screen());

		host.row("settings_list", 5);
		host.click("settings_password_change_relative");
		enter("0000");
		enter("1234");
		enter("5678");
		// a wrong entry before a right one leaves no failure text in the later steps
		assertEquals(host.current().getString(R.string.settings_password_sub_reconfirm_textview_string), text("settings_password_sub_textview"));
		enter("5678");
		PersonalSystemConfig saved = new PersonalSystemConfig(host.current().getFilesDir() + "/system");
		saved.load(); // as the next start reads mims.cfg
		assertEquals("5678", saved.getPassword());
		host.click("settings_password_check_relative");
		enter("5678");
		host.back();
		assertEquals("Off", lockText());
		host.setScreenOn(false);
		host.setScreenOn(true);
		assertEquals("Main_Tab > SettingsActivity", host.screen());
	}

	private void enter(String digits) {
		host.type("settings_password_main_edit", digits);
		host.run(700);
	}

	private String text(String id) {
		return ((TextView) host.view(id)).getText().toString();
	}

	/** What the password row of the settings list shows (it may lie below the small test screen). */
	private String lockText() {
		host.run(500);
		ListView list = (ListView) host.view("settings_list");
		View row = list.getAdapter().getView(5, null, list);
		return ((TextView) row.findViewById(R.id.settings_default_setting_check_textview)).getText().toString();
	}
}
