package com.norvono.im.ui;

import static org.junit.Assert.assertNull;

import com.norvono.host.AndroidHost;
import com.norvono.host.TestDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The code limit of sign-up (a JVM of its own: the app keeps the sign-up stage in its singletons). */
@RunWith(RobolectricTestRunner.class)
public class SignUpLimitTest {
	@Test
	public void aNumberPastTheServersCodeLimitGetsTheLimitDialog() throws Exception {
		System.setProperty("stub.sms.limit", "0");
		AndroidHost host = TestDevice.device();
		host.launch();
		TestDevice.awaitText(host, "join_phone_service_checkbox");
		host.click("join_phone_service_checkbox");
		host.click("join_phone_privacy_checkbox");
		host.type("join_phone_number_input_edittext", "2015550177");
		host.click("join_phone_input_ok_button");
		host.dialog(true);
		TestDevice.awaitText(host, RuntimeEnvironment.getApplication().getString(R.string.confirmation_failure_message));
		assertNull(TestDevice.servers().verificationCode("12015550177"));
	}

}
