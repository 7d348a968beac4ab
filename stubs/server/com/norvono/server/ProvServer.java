/*
 * Stand-in for the app's provisioning server (HTTPS GET), which can't be had; written from the client code
 * (ProvisionAccount, JoinMembershipActivity.selfSubscriver). Replies are k=v fields joined by 0x01, errors
 * "d=true<0x01>t=<text>". The verification code stands in for the SMS: it is printed here and can be read with
 * verificationCode(phone).
 */
package com.norvono.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

final class ProvServer {
	private final Store store;
	private final ImGateway im;
	private final HttpsServer server;
	private final ExecutorService pool = Executors.newCachedThreadPool();
	private final SecureRandom random = new SecureRandom();
	private final Map<String, String> codes = new HashMap<String, String>();
	private final Set<String> verified = new HashSet<String>();
	private final Map<String, List<Long>> sent = new HashMap<String, List<Long>>();

	ProvServer(Store store, ImGateway im, int port, File keystore, char[] password) throws Exception {
		this.store = store;
		this.im = im;
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try(InputStream in = new FileInputStream(keystore)) {
			ks.load(in, password);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, password);
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(kmf.getKeyManagers(), null, null);
		server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(tls));
		server.createContext("/", this::handle);
		server.setExecutor(pool);
		server.start();
	}

	int port() {
		return server.getAddress().getPort();
	}

	void stop() {
		server.stop(0);
		pool.shutdownNow();
	}

	synchronized String verificationCode(String phone) {
		return codes.get(phone);
	}

	private void handle(HttpExchange x) throws java.io.IOException {
		String path = x.getRequestURI().getPath();
		String reply = answer(path.substring(path.lastIndexOf('/') + 1), WebServer.query(x.getRequestURI().getRawQuery()));
		WebServer.reply(x, reply == null ? 404 : 200, (reply == null ? "not found" : reply).getBytes(StandardCharsets.UTF_8), "text/plain; charset=utf-8");
	}

	/** /{ch}/provision/* and /{ch}/sms/*: the last path segment names the call. */
	synchronized String answer(String call, Map<String, String> q) {
		String u = q.get("u");
		switch(call) {
		case "chkSubscriber": {
			Properties a = store.account(u);
			return a == null ? "subscriber=N" : "subscriber=Y\u0001deviceid=" + a.getProperty("device", "");
		}
		case "sendVerificationSms":
			if(u == null) return error("No phone number.");
			if(overLimit(u)) return "fail";
			issue(u);
			return "ok";
		case "smsVerificationCodeRequest":
			// the app sends the code by SMS itself
			if(u == null) return error("No phone number.");
			return overLimit(u) ? "result=fail,ec=limit" : "result=ok,vc=" + issue(u);
		case "smsVerification":
			if(u == null || q.get("vc") == null || !q.get("vc").equals(codes.get(u))) return error("The verification code is wrong.");
			codes.remove(u);
			verified.add(u);
			return "ok";
		case "provAccount": {
			if(u == null || q.get("eid") == null || q.get("n") == null) return error("Missing fields.");
			if(!verified.remove(u)) return error("This number is not verified.");
			// a number registered again (a new device) gets a new account: the old fmID stops working
			im.drop(Store.safe(u));
			Properties a = new Properties();
			String fmid = "fm" + store.nextId();
			String pin = String.format("%08d", random.nextInt(100000000));
			a.setProperty("fmid", fmid);
			a.setProperty("pin", pin);
			a.setProperty("device", q.get("eid"));
			a.setProperty("name", q.get("n"));
			for(String k : new String[] { "sms", "df", "pv", "l" }) {
				if(q.get(k) != null) a.setProperty(k, q.get(k));
			}
			store.putAccount(u, a);
			System.out.println("[stub-prov] account for " + u + ": " + fmid);
			return "id=" + fmid + "\u0001pin=" + pin;
		}
		case "terminateAccount":
		case "tellAFriend": {
			String phone = store.phoneOfFmid(q.get("fmid"));
			Properties a = store.account(phone);
			if(a == null || !a.getProperty("pin").equals(q.get("fmpin"))) return error("Unknown account.");
			if(call.equals("tellAFriend")) {
				System.out.println("[stub-prov] SMS to " + q.get("sms") + " (" + q.get("cc") + "): " + a.getProperty("name") + " invites you");
			} else {
				store.removeAccount(phone);
				im.drop(phone);
			}
			return "ok";
		}
		default:
			return null;
		}
	}

	/** A number gets at most stub.sms.limit codes (default 5) in a day; the client tells its user to try later. */
	private boolean overLimit(String phone) {
		List<Long> times = sent.computeIfAbsent(phone, k -> new ArrayList<Long>());
		long now = System.currentTimeMillis();
		times.removeIf(t -> now - t > 24 * 3600 * 1000L);
		if(times.size() >= Integer.getInteger("stub.sms.limit", 5)) return true;
		times.add(now);
		return false;
	}

	private String issue(String phone) {
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(phone, code);
		System.out.println("[stub-prov] SMS to " + phone + ": verification code " + code);
		return code;
	}

	private static String error(String text) {
		return "d=true\u0001t=" + text;
	}
}
