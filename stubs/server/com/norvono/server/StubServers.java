/*
 * Stand-in for the app's servers (IM gateway over UDP, web server over HTTP, provisioning over HTTPS), which
 * can't be had; written from the client code. All three listen on 127.0.0.1 and share one data directory.
 *
 * On its own: mvn -q test-compile exec:java -Dexec.mainClass=com.norvono.server.StubServers -Dexec.classpathScope=test
 * (system properties stub.im.port, stub.web.port, stub.prov.port, stub.data, stub.static, stub.keystore, stub.ptt).
 * In a test: StubServers.start(0, 0, 0, dir) takes free ports; imPort()/webPort()/provPort() tell which.
 */
package com.norvono.server;

import java.io.File;

public final class StubServers {
	public static final int IM_PORT = 39999, WEB_PORT = 38080, PROV_PORT = 38443;
	/** Password of the key store and trust store that the build makes with keytool (pom.xml, stub-tls). */
	public static final String TLS_PASSWORD = "changeit";

	private final ImGateway im;
	private final WebServer web;
	private final ProvServer prov;

	private StubServers(ImGateway im, WebServer web, ProvServer prov) {
		this.im = im;
		this.web = web;
		this.prov = prov;
	}

	/** Starts all three; a port 0 takes any free port. */
	public static StubServers start(int imPort, int webPort, int provPort, File dataDir) throws Exception {
		Store store = new Store(dataDir);
		ImGateway im = new ImGateway(store, imPort);
		WebServer web = null;
		try {
			web = new WebServer(store, new File(System.getProperty("stub.static", "stubs/server/data")), webPort);
			return new StubServers(im, web, new ProvServer(store, im, provPort, keyStore(), TLS_PASSWORD.toCharArray()));
		} catch(Exception e) {
			im.stop();
			if(web != null) web.stop();
			throw e;
		}
	}

	/** stub.keystore, else server.p12 beside the trust store that the run names, else in the build's stub-tls. */
	static File keyStore() {
		String trust = System.getProperty("javax.net.ssl.trustStore");
		String dflt = System.getProperty("build.dir", "target") + "/stub-tls/server.p12";
		if(trust != null) dflt = new File(new File(trust).getParentFile(), "server.p12").getPath();
		return new File(System.getProperty("stub.keystore", dflt));
	}

	public int imPort() {
		return im.port();
	}

	public int webPort() {
		return web.port();
	}

	public int provPort() {
		return prov.port();
	}

	/** The code that the last verification SMS for this number would have carried (null: none issued). */
	public String verificationCode(String phone) {
		return prov.verificationCode(phone);
	}

	/** Text that noti.jsp answers instead of "ok" (null: none); a file urgent.txt in the data dir does the same. */
	public void setUrgentNotice(String text) {
		web.setUrgentNotice(text);
	}

	/** Sends 2007 to every logged-in user now and after each later login. */
	public void upgradeAvailable(String version, String url, boolean required, String releaseNote) {
		im.upgradeAvailable(version, url, required, releaseNote);
	}

	public void stop() {
		prov.stop();
		web.stop();
		im.stop();
	}

	public static void main(String[] args) throws Exception {
		File data = new File(System.getProperty("stub.data", "target/stub-data"));
		StubServers s = start(Integer.getInteger("stub.im.port", IM_PORT), Integer.getInteger("stub.web.port", WEB_PORT),
				Integer.getInteger("stub.prov.port", PROV_PORT), data);
		System.out.println("[stub] IM udp 127.0.0.1:" + s.imPort() + ", web http://127.0.0.1:" + s.webPort()
				+ ", provisioning https://127.0.0.1:" + s.provPort() + ", data " + data.getAbsolutePath());
		Thread.currentThread().join();
	}
}
