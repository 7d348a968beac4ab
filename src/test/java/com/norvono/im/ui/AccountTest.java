package com.norvono.im.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.widget.ListView;

import com.norvono.host.AndroidHost;
import com.norvono.host.TestDevice;
import com.norvono.im.data.SessionContext;
import com.norvono.im.work.IMManager;
import com.norvono.server.StubServers;

import java.io.File;
import java.io.InputStream;
import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Back twice on the first tab logs out (2031); Settings' account delete (2016) ends the account and wipes the device. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	@Test
	public void exitLogsOutAndAccountDeleteEndsTheAccount() throws Exception {
		StubServers servers = TestDevice.servers();
		Application app = RuntimeEnvironment.getApplication();
		AndroidHost host = TestDevice.signedUp("2015550105", "Erin");
		TestDevice.awaitText(host, app.getString(R.string.join_membership_popup4));
		host.dialog(true);
		host.back();
		assertEquals(app.getString(R.string.app_close_msg_string), host.toasts.get(host.toasts.size() - 1));
		host.back();
		TestDevice.until(host, () -> host.screen().equals("(none)") && SessionContext.getInstance().getState() != 21);
		assertEquals("(none)", host.screen());
		assertFalse(SessionContext.getInstance().getState() == 21);

		host.launch();
		TestDevice.until(host, () -> SessionContext.getInstance().getState() == 21);
		// the user restored from the device has no password in memory: a change is refused, not a crash
		assertEquals(104, IMManager.getInstance().changePassword("old", "new").getCode());
		host.click("main_tab_setting_linear");
		ListView list = (ListView) host.view("settings_list");
		int row = 0;
		while(((SettingsItem) list.getAdapter().getItem(row)).getItemIndex() != SettingsActivity.ItemIndex.ServiceSetting_AccountDelete) row++;
		host.row("settings_list", row);
		host.dialog(true);
		TestDevice.until(host, () -> host.screen().equals("(none)"));
		assertEquals("(none)", host.screen());
		try(InputStream in = new URL("https://127.0.0.1:" + servers.provPort() + "/ch/provision/chkSubscriber?u=12015550105").openStream()) {
			assertEquals("subscriber=N", new String(in.readAllBytes(), "UTF-8").trim());
		}
		assertFalse(new File(app.getFilesDir(), "system/fmsecure.ini").exists());
		assertFalse(new File(app.getFilesDir(), "system/person.cfg").exists());
	}
}
