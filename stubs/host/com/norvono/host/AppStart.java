/*
 * The app's start, as one command: mvn -q test-compile exec:exec [-Ddevice=target/devices/NAME]
 * It uses the stand-in servers that run on this machine (stubs/server), or starts them in this process when
 * none answers, then runs AppLauncher, the app under Robolectric.
 */
package com.norvono.host;

import com.norvono.server.StubServers;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Properties;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

public class AppStart {
	public static void main(String[] args) throws Exception {
		int web = Integer.getInteger("stub.web.port", StubServers.WEB_PORT);
		if(!listening(web)) {
			StubServers s = StubServers.start(Integer.getInteger("stub.im.port", StubServers.IM_PORT), web,
					Integer.getInteger("stub.prov.port", StubServers.PROV_PORT), new File(System.getProperty("stub.data", "target/stub-data")));
			System.out.println("stand-in servers started here: IM " + s.imPort() + ", web " + s.webPort() + ", provisioning " + s.provPort());
		}
		Result result = JUnitCore.runClasses(AppLauncher.class);
		for(Failure f : result.getFailures()) System.err.println(f.getTrace());
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	private static boolean listening(int port) {
		try(Socket s = new Socket()) {
			s.connect(new InetSocketAddress("127.0.0.1", port), 500);
			return true;
		} catch(Exception e) {
			return false;
		}
	}

	/** mims.cfg entries that point every server of the app at the stand-ins on this machine. */
	public static Properties serverConfig() {
		Properties p = new Properties();
		for(String server : new String[] { "IM_SERVER", "WEB_SERVER", "PROV_SERVER" }) {
			p.setProperty(server, "127.0.0.1");
			p.setProperty(server + "_IP", "127.0.0.1");
		}
		p.setProperty("IM_SERVER_PORT", System.getProperty("stub.im.port", "" + StubServers.IM_PORT));
		p.setProperty("WEB_SERVER_PORT", System.getProperty("stub.web.port", "" + StubServers.WEB_PORT));
		p.setProperty("PROV_SERVER_PORT", System.getProperty("stub.prov.port", "" + StubServers.PROV_PORT));
		return p;
	}
}
