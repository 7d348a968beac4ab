package com.norvono.host;

import static org.junit.Assert.assertEquals;

import com.norvono.im.data.SessionContext;
import com.norvono.server.StubServers;

import java.io.File;
import java.nio.file.Files;
import java.util.Properties;
import java.util.function.BooleanSupplier;

/** A device for a test: the app under AndroidHost, pointed at stand-in servers that run in this JVM. */
public class TestDevice {
	private static StubServers servers;

	/** The stand-in servers of this JVM (started once, on free ports, with a fresh data folder). */
	public static synchronized StubServers servers() throws Exception {
		if(servers == null) {
			servers = StubServers.start(0, 0, 0, Files.createTempDirectory("stub-data").toFile());
			System.setProperty("stub.im.port", "" + servers.imPort());
			System.setProperty("stub.web.port", "" + servers.webPort());
			System.setProperty("stub.prov.port", "" + servers.provPort());
		}
		return servers;
	}

	/** A device with an empty app, its phone book holding the given "NUMBER NAME" lines; not started yet. */
	public static AndroidHost device(String... phoneBook) throws Exception {
		servers();
		File dir = Files.createTempDirectory("device").toFile();
		Files.write(new File(dir, "phonebook.txt").toPath(), String.join("\n", phoneBook).getBytes("UTF-8"));
		AndroidHost host = new AndroidHost(dir);
		Properties cfg = AppStart.serverConfig();
		host.writeConfig(cfg);
		return host;
	}

	/** Starts the app and signs up through its own sign-up screen (country: the device's, US: +1). */
	public static AndroidHost signedUp(String number, String name, String... phoneBook) throws Exception {
		AndroidHost host = device(phoneBook);
		host.launch();
		until(host, () -> host.screen().equals("JoinMembershipActivity"));
		assertEquals("JoinMembershipActivity", host.screen());
		host.click("join_phone_service_checkbox");
		host.click("join_phone_privacy_checkbox");
		host.type("join_phone_number_input_edittext", number);
		host.click("join_phone_input_ok_button");
		host.dialog(true);
		host.run(3000);
		host.type("join_certification_number_input_edittext", servers.verificationCode("1" + number));
		host.click("join_certification_ok_button");
		host.run(3000);
		host.dialog(true);
		host.type("join_username_input_edittext", name);
		host.click("join_username_input_ok_button");
		until(host, () -> host.screen().startsWith("Main_Tab") && SessionContext.getInstance().getState() == 21);
		return host;
	}

	/** The start-up dialogs come once the login is done: lets them come, and closes each. */
	public static void closeStartUpDialogs(AndroidHost host) {
		host.run(2000);
		while(host.dialog() != null) host.dialog(false);
	}

	/** Lets the device run until the condition holds (20 s at most). */
	public static void until(AndroidHost host, BooleanSupplier done) {
		for(int i = 0; i < 80 && !done.getAsBoolean(); i++) host.run(250);
	}

	/** Lets the device run until this text (words, or a view's id name) shows; fails if it doesn't in 20 s. */
	public static AndroidHost awaitText(AndroidHost host, String text) {
		until(host, () -> host.texts().contains(text));
		if(!host.texts().contains(text)) throw new AssertionError("no " + text + " in\n" + host.texts());
		return host;
	}
}
