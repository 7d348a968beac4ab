/*
 * Test stand-in for a second user of the app: the app's classes are singletons, so a test runs one app user, and
 * the other side of a conversation is this small client. It is built on the stand-in server's codec (ImCodec) and
 * the JDK, and signs up (HTTPS) and logs in (UDP) the way the app does (ProvisionAccount, SecureSessionRequest,
 * ServiceConnectRequest, C2STextMessage).
 */
package com.norvono.server;

import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;

final class Peer {
	static final long RETRY_MS = 4000, WAIT_MS = 10000;

	final String msisdn, fmid, pin;
	int sid;
	private boolean scramble;
	private int seq = new SecureRandom().nextInt(Integer.MAX_VALUE);
	private short fragRef;
	private InetSocketAddress gateway;
	private final DatagramSocket socket;
	private final ImCodec.Joiner joiner = new ImCodec.Joiner();
	private final Set<Integer> acked = new HashSet<Integer>();
	private final Set<String> seen = new HashSet<String>();
	private final List<ImCodec.Msg> inbox = new ArrayList<ImCodec.Msg>();

	private Peer(int imPort, String msisdn, String fmid, String pin) throws IOException {
		this.msisdn = msisdn;
		this.fmid = fmid;
		this.pin = pin;
		gateway = new InetSocketAddress(InetAddress.getLoopbackAddress(), imPort);
		socket = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
		Thread t = new Thread(this::receive, "peer-" + msisdn);
		t.setDaemon(true);
		t.start();
	}

	/** SMS code, its check and provAccount, as JoinMembershipActivity and User.doNewProvision ask for them. */
	static Peer signUp(StubServers servers, String msisdn, String name) throws Exception {
		String base = "https://127.0.0.1:" + servers.provPort() + "/ch/", u = "?u=" + URLEncoder.encode(msisdn, "UTF-8");
		String sms = "&sms=" + URLEncoder.encode(msisdn, "UTF-8");
		expectOk(get(base + "sms/sendVerificationSms" + u + sms));
		expectOk(get(base + "sms/smsVerification" + u + sms + "&vc=" + servers.verificationCode(msisdn)));
		Properties a = fields(get(base + "provision/provAccount" + u + "&eid=peer-" + msisdn + sms + "&n="
				+ URLEncoder.encode(name, "UTF-8") + "&df=android&pv=15&l=en&as=" + msisdn), "\u0001");
		if(a.getProperty("id") == null || a.getProperty("pin") == null) throw new AssertionError("provAccount " + msisdn + ": " + a);
		return new Peer(servers.imPort(), msisdn, a.getProperty("id"), a.getProperty("pin"));
	}

	private static String get(String url) throws IOException {
		try(InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
		}
	}

	private static void expectOk(String reply) {
		if(!"ok".equals(reply)) throw new AssertionError("provisioning: " + reply);
	}

	private static Properties fields(String s, String sep) {
		Properties p = new Properties();
		for(String f : s.split(sep)) {
			if(f.indexOf('=') > 0) p.setProperty(f.substring(0, f.indexOf('=')), f.substring(f.indexOf('=') + 1));
		}
		return p;
	}

	/** 0x07 gateway info, 2000 -> 2001 (session key under MD5(PIN+fmID)), 2002 (eb under the session key) -> 1001. */
	ImCodec.Msg login() throws Exception {
		sid = 0;
		scramble = false;
		transmit(ImCodec.header(0, 0, ImCodec.GATEWAY_INFO, new byte[0], false));
		ImCodec.Msg ss = request(10, 2000, list(ImCodec.rec("u", fmid, "cs", Long.toString(System.currentTimeMillis()))), 2001);
		if(ss.get("ee") != null) throw new AssertionError("2001 " + msisdn + ": " + ss.get("ee"));
		if(ss.route != null && ss.route.startsWith("server=")) {
			String[] hp = ss.route.substring(7).split(":");
			gateway = new InetSocketAddress(hp[0], Integer.parseInt(hp[1]));
		}
		Cipher c = Cipher.getInstance("DESede/CBC/PKCS5Padding");
		c.init(Cipher.UNWRAP_MODE, ImGateway.userKey(pin, fmid), new IvParameterSpec(new byte[8]));
		Key key = c.unwrap(Base64.getDecoder().decode(ss.get("esk")), "DESede", Cipher.SECRET_KEY);
		sid = ss.sid;
		scramble = Boolean.parseBoolean(ss.get("sr"));
		String body = "il=en\u0001ic=KR\u0001devcat=smartphone\u0002sid=103\u0001u=" + msisdn + "\u0001p=" + pin
				+ "\u0001etn=true\u0001dnd=true\u0001ps=1";
		c.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(new byte[8]));
		String eb = Base64.getEncoder().encodeToString(c.doFinal(body.getBytes(StandardCharsets.UTF_8)));
		return request(10, 2002, list(ImCodec.rec("eb", eb, "u", msisdn)), 1001);
	}

	/** Sends one service message (fragmented over 1024 bytes); each packet is resent every 4 s until acked. */
	void send(int service, int command, List<Object> records) throws IOException {
		List<byte[]> packets;
		synchronized(this) {
			packets = ImCodec.packets(() -> seq++ & Integer.MAX_VALUE, sid, scramble, service, command, false, fragRef++, null, ImCodec.records(records));
		}
		for(byte[] p : packets) transmit(p);
	}

	ImCodec.Msg request(int service, int command, List<Object> records, int replyCommand) throws IOException {
		send(service, command, records);
		return await(replyCommand, WAIT_MS);
	}

	private void transmit(byte[] p) throws IOException {
		int s = ByteBuffer.wrap(p).getInt();
		synchronized(acked) {
			for(int tries = 0; tries < 4; tries++) {
				socket.send(new DatagramPacket(p, p.length, gateway));
				long end = System.currentTimeMillis() + RETRY_MS;
				try {
					while(!acked.contains(s) && System.currentTimeMillis() < end) acked.wait(Math.max(1, end - System.currentTimeMillis()));
				} catch(InterruptedException e) {
					throw new IOException(e);
				}
				if(acked.remove(s)) return;
			}
		}
		throw new AssertionError(msisdn + ": the gateway did not ack packet " + s + " (type " + p[8] + ")");
	}

	/** The next received message with this command, taken out of the queue. */
	ImCodec.Msg await(int command, long timeoutMs) {
		long end = System.currentTimeMillis() + timeoutMs;
		synchronized(inbox) {
			while(true) {
				for(ImCodec.Msg m : inbox) {
					if(m.command == command) {
						inbox.remove(m);
						return m;
					}
				}
				long left = end - System.currentTimeMillis();
				List<Integer> got = new ArrayList<Integer>();
				for(ImCodec.Msg m : inbox) got.add(m.command);
				if(left <= 0) throw new AssertionError(msisdn + ": no " + command + " within " + timeoutMs + " ms; queued: " + got);
				try {
					inbox.wait(left);
				} catch(InterruptedException e) {
					throw new AssertionError(e);
				}
			}
		}
	}

	/** 4011 as C2STextMessage writes it -> 4012 echo (mi, to, ts). */
	ImCodec.Msg sendText(String toMsisdn, String text) throws IOException {
		List<Object> recs = list(ImCodec.rec("to", toMsisdn, "mi", Integer.toString(new SecureRandom().nextInt(Integer.MAX_VALUE)), "an", "", "al", "",
				"as", "", "at", "", "ti", "T" + sid + "_" + System.currentTimeMillis(), "mt", "0"));
		recs.add(text.getBytes(StandardCharsets.UTF_8));
		return request(103, 4011, recs, 4012);
	}

	String awaitText() {
		return new String(await(4014, WAIT_MS).tail(1), StandardCharsets.UTF_8);
	}

	/** 2004 disconnect, then the receiver stops. */
	void close() throws IOException {
		try {
			if(sid != 0) send(10, 2004, list(ImCodec.rec("r", "0", "dn", "false")));
		} finally {
			socket.close();
		}
	}

	private void receive() {
		byte[] buf = new byte[65536];
		while(!socket.isClosed()) {
			try {
				DatagramPacket p = new DatagramPacket(buf, buf.length);
				socket.receive(p);
				ImCodec.Msg m = ImCodec.decode(buf, p.getLength());
				if(m.type == ImCodec.ACK || m.type == ImCodec.GATEWAY_INFO) {
					synchronized(acked) {
						acked.add(m.seq);
						acked.notifyAll();
					}
					continue;
				}
				if(m.type == ImCodec.KEEP_ALIVE || (m.type == ImCodec.SERVICE && !m.notAcked)) {
					byte[] ack = ImCodec.header(m.seq, m.sid, ImCodec.ACK, new byte[0], false);
					socket.send(new DatagramPacket(ack, ack.length, p.getSocketAddress()));
				}
				if(m.type != ImCodec.SERVICE || !seen.add(m.sid + "-" + m.seq) || (m = joiner.add(m)) == null) continue;
				synchronized(inbox) {
					inbox.add(m);
					inbox.notifyAll();
				}
			} catch(IOException e) {
				if(!socket.isClosed()) System.out.println("[peer " + msisdn + "] " + e);
			}
		}
	}

	static List<Object> list(Object... recs) {
		return new ArrayList<Object>(Arrays.asList(recs));
	}
}
