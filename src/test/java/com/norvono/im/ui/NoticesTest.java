package com.norvono.im.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.telephony.SmsManager;

import com.norvono.host.AndroidHost;
import com.norvono.host.TestDevice;
import com.norvono.server.StubServers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSmsManager;

/** A required upgrade (2007) declined, and the urgent notice (noti.jsp, code 132), on a device with a SIM. */
@RunWith(RobolectricTestRunner.class)
public class NoticesTest {
	@Test
	public void aRequiredUpgradeAndTheUrgentNoticeShowTheirDialogs() throws Exception {
		StubServers servers = TestDevice.servers();
		Application app = RuntimeEnvironment.getApplication();
		System.setProperty("sim", "2015550104");
		AndroidHost host = TestDevice.signedUp("2015550104", "Dave");
		// with a SIM the app sent the code by its own SMS (smsVerificationCodeRequest)
		ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals("2015550104", sms.getDestinationAddress());
		assertTrue(sms.getText().startsWith(app.getString(R.string.subscriver_frist_string)));
		TestDevice.awaitText(host, app.getString(R.string.join_membership_popup4));
		host.dialog(true);

		servers.upgradeAvailable("9.9.9", "http://127.0.0.1/im.apk", true, "Faster talk");
		TestDevice.awaitText(host, app.getString(R.string.upgrade_Require_inof_contants) + "\nFaster talk");
		host.dialog(false);
		assertEquals("(none)", host.screen());

		servers.setUrgentNotice("Maintenance tonight");
		host.launch();
		TestDevice.awaitText(host, "message: Maintenance tonight");
		host.dialog(true);
		assertEquals("(none)", host.screen());
	}
}
