package com.norvono.im.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.norvono.host.AndroidHost;
import com.norvono.host.TestDevice;
import com.norvono.server.StubServers;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Sign-up refuses, by its own checks and with its own messages, an empty number, an empty or wrong code and an empty name. */
@RunWith(RobolectricTestRunner.class)
public class SignUpRefusalsTest {
	@Test
	public void signUpRefusesWhatItsChecksRefuse() throws Exception {
		StubServers servers = TestDevice.servers();
		Application app = RuntimeEnvironment.getApplication();
		AndroidHost host = TestDevice.device();
		host.launch();
		host.run(1500);
		host.row("join_phone_country_code_Spinner", 202);
		assertTrue(host.texts(), host.texts().contains("join_phone_country_code_textview: +44\n"));
		host.click("join_phone_service_checkbox");
		host.click("join_phone_privacy_checkbox");
		host.type("join_phone_number_input_edittext", "  ");
		assertFalse(host.view("join_phone_input_ok_button").isEnabled());
		host.click("join_phone_input_ok_button");
		assertNull(host.dialog());

		host.type("join_phone_number_input_edittext", "07700900123");
		host.click("join_phone_input_ok_button");
		host.dialog(true);
		TestDevice.awaitText(host, "join_certification_ok_button");
		String code = servers.verificationCode("447700900123");
		host.click("join_certification_ok_button");
		awaitToast(host, R.string.join_sms_verification_number_input_fault);
		host.type("join_certification_number_input_edittext", String.format("%06d", (Integer.parseInt(code) + 1) % 1000000));
		host.click("join_certification_ok_button");
		awaitToast(host, R.string.join_sms_verification_fault);
		assertNull(host.dialog());

		host.type("join_certification_number_input_edittext", code);
		host.click("join_certification_ok_button");
		TestDevice.awaitText(host, app.getString(R.string.join_membership_popup3));
		host.dialog(true);
		host.click("join_username_input_ok_button");
		awaitToast(host, R.string.join_membership_name_input_err);
		assertEquals("JoinMembershipActivity", host.screen());
		assertFalse(new File(app.getFilesDir(), "system/fmsecure.ini").exists());
	}

	private static void awaitToast(AndroidHost host, int resId) {
		String text = RuntimeEnvironment.getApplication().getString(resId);
		TestDevice.until(host, () -> host.toasts.contains(text));
		assertTrue(host.toasts.toString(), host.toasts.contains(text));
		host.toasts.clear();
	}
}
