/*
 * Stand-in for the app's IM gateway (UDP), which can't be had; written from the client code (im/message/*,
 * im/work/* C2S and S2C classes, SecureSession, ServiceConnectRequest, ConnectResponse, IMManager.login).
 * It acks every ackable packet, drops repeats, joins fragments, resends its own ackable packets every 4 s
 * (3 times, as MsgSender does) and relays or stores text, read notices, audio streams and profile changes.
 */
package com.norvono.server;

import com.norvono.server.ImCodec.Msg;

import java.io.File;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

final class ImGateway {
	/** Timers (s) handed out in 2001: the client sends 0x09 every mn seconds; ptt, the longest recording (-Dstub.ptt). */
	static final int MN = 30, MX = 90, DTO = 10, PTT = 60;
	static final long RETRY_MS = 4000, SESSION_IDLE_MS = 3 * MX * 1000L, STREAM_IDLE_MS = 15000;

	private final Store store;
	private final DatagramSocket socket;
	private final String route;
	private final ImCodec.Joiner joiner = new ImCodec.Joiner();
	private final SecureRandom random = new SecureRandom();
	private int seq = random.nextInt(1 << 30);
	private short fragRef;
	private final Map<Integer, Session> sessions = new HashMap<Integer, Session>();
	private final Map<String, Pending> pending = new LinkedHashMap<String, Pending>();
	private final Map<String, Boolean> seen = bounded(4096);
	private final Map<String, Stream> streams = bounded(64);
	private List<Object> upgrade;
	private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor();

	private static final class Session {
		int sid;
		String phone;
		SecretKey key;
		InetSocketAddress addr;
		long last;
		boolean connected;
	}

	private static final class Pending {
		byte[] data;
		int sid, tries;
		InetSocketAddress addr;
		long due;
		Runnable onFail;
	}

	/** A voice message: its begin fields and chunks (ai -> {sl, record bytes}). */
	private static final class Stream {
		Properties head = new Properties();
		Map<Integer, Object[]> chunks = new TreeMap<Integer, Object[]>();
		List<String> live = new ArrayList<String>(), offline = new ArrayList<String>();
		boolean ended, terminated, done;
		long last = System.currentTimeMillis();
	}

	ImGateway(Store store, int port) throws IOException {
		this.store = store;
		socket = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
		route = "server=" + socket.getLocalAddress().getHostAddress() + ":" + socket.getLocalPort();
		Thread t = new Thread(this::receive, "stub-im");
		t.setDaemon(true);
		t.start();
		timer.scheduleWithFixedDelay(this::tick, 500, 500, TimeUnit.MILLISECONDS);
	}

	int port() {
		return socket.getLocalPort();
	}

	void stop() {
		timer.shutdownNow();
		socket.close();
	}

	private static <V> Map<String, V> bounded(final int max) {
		return new LinkedHashMap<String, V>() {
			private static final long serialVersionUID = 1L;

			@Override
			protected boolean removeEldestEntry(Map.Entry<String, V> e) {
				return size() > max;
			}
		};
	}

	private void receive() {
		byte[] buf = new byte[65536];
		while(!socket.isClosed()) {
			DatagramPacket p = new DatagramPacket(buf, buf.length);
			try {
				socket.receive(p);
				handle(ImCodec.decode(buf, p.getLength()), (InetSocketAddress) p.getSocketAddress());
			} catch(Exception e) {
				if(!socket.isClosed()) System.out.println("[stub-im] " + e);
			}
		}
	}

	synchronized void handle(Msg m, InetSocketAddress from) {
		if(m.type == ImCodec.ACK) {
			pending.remove(m.sid + "-" + m.seq);
			return;
		}
		if(m.type == ImCodec.GATEWAY_INFO) {
			// the answer is the ack: a 0x07 naming the gateway to use
			raw(ImCodec.header(m.seq, m.sid, ImCodec.GATEWAY_INFO, ("gl=" + route.substring(7)).getBytes(), false), from);
			return;
		}
		if(m.type == ImCodec.KEEP_ALIVE || (m.type == ImCodec.SERVICE && !m.notAcked)) {
			raw(ImCodec.header(m.seq, m.sid, ImCodec.ACK, new byte[0], false), from);
		}
		Session s = sessions.get(m.sid);
		if(m.sid != 0 && s == null) {
			// a session this gateway does not know (expired, replaced, or from before a restart): log in again; each
			// packet is told once (a resent one is not told again), so a client that still uses the session hears it again
			if(seen.put("told-" + m.sid + "-" + m.seq, Boolean.TRUE) == null) sendTo(m.sid, from, 103, 1002, list(ImCodec.rec("t", "session expired", "f", "true", "r", "true",
					"rt", Integer.toString(m.command))), null, null);
			return;
		}
		if(s != null) {
			s.addr = from;
			s.last = System.currentTimeMillis();
		}
		if(m.type != ImCodec.SERVICE || seen.put(m.sid + "-" + m.seq, Boolean.TRUE) != null) return;
		Msg full = joiner.add(m);
		if(full == null) return;
		if(full.command == 2000) {
			secureSession(full, from);
		} else if(full.command == 2002 && s != null) {
			connect(s, full);
		} else if(full.command == 2004 && s != null) {
			sessions.remove(s.sid);
		} else if(s != null && s.connected) {
			command(s, full);
		}
	}

	/** 2000 -> 2001: a new session and its key, wrapped under MD5(fmPIN + fmID) as SecureSession unwraps it. */
	private void secureSession(Msg m, InetSocketAddress from) {
		String phone = store.phoneOfFmid(m.get("u"));
		Properties a = store.account(phone);
		if(a == null) {
			// the fmID is gone (the number was registered again elsewhere, or closed): code 108 on the client
			sendTo(0, from, 10, 2001, list(ImCodec.rec("ee", "This account is not registered on this device.")), route, null);
			return;
		}
		Session s = new Session();
		do {
			s.sid = random.nextInt(Integer.MAX_VALUE - 1) + 1;
		} while(sessions.containsKey(s.sid));
		s.phone = phone;
		s.addr = from;
		s.last = System.currentTimeMillis();
		String esk;
		try {
			s.key = KeyGenerator.getInstance("DESede").generateKey();
			Cipher c = Cipher.getInstance("DESede/CBC/PKCS5Padding");
			c.init(Cipher.WRAP_MODE, userKey(a.getProperty("pin"), a.getProperty("fmid")), new IvParameterSpec(new byte[8]));
			esk = Base64.getEncoder().encodeToString(c.wrap(s.key));
		} catch(GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
		sessions.put(s.sid, s);
		sendTo(s.sid, from, 10, 2001, list(ImCodec.rec("esk", esk, "ch", Long.toString(random.nextLong() >>> 1),
				"mn", "" + MN, "mx", "" + MX, "dto", "" + DTO, "ptt", System.getProperty("stub.ptt", "" + PTT), "ps", "1", "sr", "true", "ts", now())), route, null);
	}

	static SecretKey userKey(String pin, String fmid) throws GeneralSecurityException {
		byte[] md5 = MessageDigest.getInstance("MD5").digest((pin + fmid).getBytes());
		byte[] k = new byte[24];
		for(int i = 0; i < 24; i++) k[i] = md5[i % 8];
		return new SecretKeySpec(k, "DESede");
	}

	/** 2002 -> 1001 listing the stored messages, or 1002 when eb does not hold this account's PIN. */
	private void connect(Session s, Msg m) {
		Properties a = store.account(s.phone);
		Properties eb = new Properties();
		try {
			Cipher c = Cipher.getInstance("DESede/CBC/PKCS5Padding");
			c.init(Cipher.DECRYPT_MODE, s.key, new IvParameterSpec(new byte[8]));
			String body = new String(c.doFinal(Base64.getDecoder().decode(m.get("eb"))), StandardCharsets.UTF_8);
			for(String f : body.split("[\u0001\u0002]")) {
				if(f.indexOf('=') > 0) eb.setProperty(f.substring(0, f.indexOf('=')), f.substring(f.indexOf('=') + 1));
			}
		} catch(GeneralSecurityException | RuntimeException e) {
			// stays empty: refused below
		}
		if(a == null || !a.getProperty("pin").equals(eb.getProperty("p")) || !s.phone.equals(eb.getProperty("u"))) {
			send(s, 1002, list(ImCodec.rec("t", "Login failed.", "d", "true", "rt", "2002")), null);
			sessions.remove(s.sid);
			return;
		}
		Session old = online(s.phone);
		if(old != null) sessions.remove(old.sid);
		s.connected = true;
		List<Object> recs = new ArrayList<Object>();
		for(Properties item : store.items(s.phone)) {
			if(!"false".equals(item.getProperty("listed"))) recs.add(ImCodec.rec("mi", item.getProperty("id"), "mt", item.getProperty("kind")));
		}
		recs.add(ImCodec.rec("ic", Boolean.toString(!recs.isEmpty()), "ps", "1"));
		send(s, 1001, recs, null);
		List<Object> up = upgrade != null ? upgrade : fileUpgrade();
		if(up != null) send(s, 2007, up, null);
		System.out.println("[stub-im] " + s.phone + " logged in, session " + s.sid);
	}

	private void command(Session s, Msg m) {
		Properties me = store.account(s.phone);
		if(me == null) return;
		switch(m.command) {
		case 4051: {
			List<Object> out = new ArrayList<Object>();
			Set<String> contacts = new TreeSet<String>();
			for(Properties r : m.records) {
				String id = r.getProperty("id");
				Properties a = store.account(id);
				if(a == null) continue;
				contacts.add(Store.safe(id));
				out.add(ImCodec.rec("id", id, "fu", Store.safe(id), "sm", a.getProperty("sm"), "pu", a.getProperty("pu"), "pud", a.getProperty("pud")));
			}
			me.setProperty("contacts", String.join(",", contacts));
			store.save(s.phone);
			send(s, 4052, out, null);
			break;
		}
		case 4021: {
			String cl = m.get("cl") == null ? "fr" : m.get("cl");
			List<String> contacts = split(me.getProperty("contacts"));
			send(s, 4022, list(ImCodec.rec("cl", cl, "cc", Integer.toHexString(contacts.hashCode()))), null);
			sendBlocked(s, me);
			List<Object> all = list(ImCodec.rec("cl", cl));
			for(String c : contacts) {
				Properties a = store.account(c);
				if(a != null) all.add(ImCodec.rec("id", c, "pm", a.getProperty("sm"), "pu", a.getProperty("pu"), "pud", a.getProperty("pud")));
			}
			send(s, 4020, all, null);
			break;
		}
		case 4033:
		case 4035: {
			Set<String> blocked = new TreeSet<String>(split(me.getProperty("blocked")));
			if(m.get("id") != null && m.command == 4033) blocked.add(Store.safe(m.get("id")));
			if(m.get("id") != null && m.command == 4035) blocked.remove(Store.safe(m.get("id")));
			me.setProperty("blocked", String.join(",", blocked));
			store.save(s.phone);
			sendBlocked(s, me);
			break;
		}
		case 4011: {
			String ts = now();
			List<String> echo = new ArrayList<String>(), to = new ArrayList<String>();
			for(String id : split(m.get("to"))) {
				boolean known = store.account(id) != null;
				echo.add(known ? id : "!" + id);
				if(known && !id.equals(s.phone) && !blocks(id, s.phone)) to.add(id);
			}
			send(s, 4012, list(ImCodec.rec("mi", m.get("mi"), "to", String.join(",", echo), "ts", ts)), null);
			for(String id : to) {
				deliver(id, props("kind", "4014", "fr", s.phone, "ts", ts, "mi", m.get("mi"), "to", m.get("to"), "ti", m.get("ti"),
						"mt", m.get("mt"), "an", m.get("an"), "al", m.get("al"), "as", m.get("as"), "at", m.get("at"),
						"body", Base64.getEncoder().encodeToString(m.tail(1))));
			}
			break;
		}
		case 6001:
			for(String id : split(m.get("to"))) {
				if(!id.equals(s.phone) && store.account(id) != null) deliver(id, props("kind", "6002", "fr", s.phone, "mi", m.get("mi"), "mt", m.get("mt")));
			}
			break;
		case 1017: {
			final Properties item = store.item(s.phone, m.get("mi"));
			if(item == null) break;
			final String phone = s.phone;
			if("5017".equals(item.getProperty("kind"))) {
				item.setProperty("listed", "false");
				store.writeItem(phone, item);
				sendItem(s, item, null);
			} else {
				store.removeItem(phone, item.getProperty("id"));
				item.setProperty("off", "true");
				sendItem(s, item, () -> store.writeItem(phone, item));
			}
			break;
		}
		case 1011:
			if(m.get("dt") != null) me.setProperty("dt", m.get("dt"));
			store.save(s.phone);
			send(s, 1012, list(ImCodec.rec("se", m.get("es"), "ue", m.get("eu"))), null);
			break;
		case 5050: {
			Properties a = store.account(m.get("id"));
			if(a == null) {
				send(s, 1002, list(ImCodec.rec("t", "No such user.", "rt", "5050")), null);
			} else {
				send(s, 5051, list(ImCodec.rec("id", m.get("id"), "n", a.getProperty("name"), "sm", a.getProperty("sm"),
						"m", a.getProperty("m"), "pu", a.getProperty("pu"), "pud", a.getProperty("pud"))), null);
			}
			break;
		}
		case 5052:
			if(m.get("n") != null) me.setProperty("name", m.get("n"));
			if(m.get("sm") != null) me.setProperty("sm", m.get("sm"));
			if(m.get("m") != null) me.setProperty("m", m.get("m"));
			if(m.get("pu") != null) {
				me.setProperty("pu", m.get("pu"));
				me.setProperty("pud", now());
			}
			store.save(s.phone);
			for(String p : store.phones()) {
				Session o = online(p);
				if(o != null && split(store.account(p).getProperty("contacts")).contains(s.phone)) {
					send(o, 4002, list(ImCodec.rec("id", s.phone, "pm", me.getProperty("sm"), "pu", me.getProperty("pu"), "pud", me.getProperty("pud"))), null);
				}
			}
			break;
		default:
			audio(s, m);
		}
	}

	private void sendBlocked(Session s, Properties me) {
		List<String> blocked = split(me.getProperty("blocked"));
		List<Object> recs = list(ImCodec.rec("bc", Integer.toHexString(blocked.hashCode())));
		for(String b : blocked) {
			Properties a = store.account(b);
			recs.add(ImCodec.rec("id", b, "nn", a == null ? b : a.getProperty("name")));
		}
		send(s, 4024, recs, null);
	}

	/** Voice messages: 5000 begin, 5004 chunks, 5006 end, 5008 NAK, 5010 done, 5014 replay of a stored one. */
	private void audio(Session s, Msg m) {
		String key = s.phone + ":" + m.get("si");
		final Stream st = streams.get(key);
		switch(m.command) {
		case 5000: {
			final Stream n = new Stream();
			n.head = props("fr", s.phone, "si", m.get("si"), "ti", m.get("ti") == null ? Long.toString(store.nextId()) : m.get("ti"),
					"rl", m.get("rl"), "ts", now(), "m", m.get("m"), "mt", m.get("mt"));
			List<String> failed = new ArrayList<String>();
			for(String id : split(m.get("rl"))) {
				if(store.account(id) == null) failed.add(id);
				else if(!id.equals(s.phone) && !blocks(id, s.phone)) (online(id) != null ? n.live : n.offline).add(id);
			}
			streams.put(key, n);
			send(s, 5001, list(ImCodec.rec("si", m.get("si"), "ti", n.head.getProperty("ti"), "ts", n.head.getProperty("ts"))), null);
			if(!failed.isEmpty()) send(s, 5002, list(ImCodec.rec("si", m.get("si"), "mi", String.join(",", failed))), null);
			for(final String id : new ArrayList<String>(n.live)) {
				send(online(id), 5003, list(fields(n.head, "fr", "ti", "si", "rl", "ts", "m", "mt")), () -> {
					n.live.remove(id);
					n.offline.add(id);
					if(n.ended) {
						keepAudio(n, id);
						if(n.live.isEmpty()) audioDone(n);
					}
				});
			}
			break;
		}
		case 5004:
			if(st == null || st.terminated) break;
			st.last = System.currentTimeMillis();
			st.chunks.put(Integer.valueOf(m.get("ai")), new Object[] { m.get("sl"), m.tail(1) });
			for(String id : st.live) {
				if(online(id) != null) sendChunk(online(id), st, Integer.valueOf(m.get("ai")));
			}
			for(String id : st.ended ? st.offline : new ArrayList<String>()) {
				// a chunk resent after the end (5009) completes the stored copies too
				Properties item = storedAudio(id, s.phone, m.get("si"));
				if(item != null) item.setProperty("c." + m.get("ai"), m.get("sl") + ":" + Base64.getEncoder().encodeToString(m.tail(1)));
				if(item != null) store.writeItem(id, item);
			}
			break;
		case 5006:
			if(st == null || st.terminated) break;
			st.ended = true;
			st.head.setProperty("md", m.get("md"));
			st.head.setProperty("mc", m.get("mc"));
			for(String id : st.live) {
				if(online(id) != null) send(online(id), 5007, list(fields(st.head, "fr", "si", "mc", "md")), null);
			}
			for(String id : st.offline) keepAudio(st, id);
			if(st.live.isEmpty()) audioDone(st);
			break;
		case 5008: {
			Stream from = stream(s.phone, m.get("fr"), m.get("si"));
			List<String> missing = new ArrayList<String>();
			for(String ai : split(m.get("sn"))) {
				if(from != null && from.chunks.containsKey(Integer.valueOf(ai.trim()))) sendChunk(s, from, Integer.valueOf(ai.trim()));
				else missing.add(ai.trim());
			}
			Session sender = online(m.get("fr"));
			if(!missing.isEmpty() && sender != null) send(sender, 5009, list(ImCodec.rec("si", m.get("si"), "sn", String.join(",", missing))), null);
			break;
		}
		case 5010: {
			Stream done = stream(s.phone, m.get("fr"), m.get("si"));
			Properties item = storedAudio(s.phone, m.get("fr"), m.get("si"));
			if(item != null) store.removeItem(s.phone, item.getProperty("id"));
			if(done != null) audioDone(done);
			break;
		}
		case 5014: {
			Properties item = store.item(s.phone, m.get("mi"));
			if(item == null || !"5017".equals(item.getProperty("kind"))) break;
			Stream r = fromItem(item);
			send(s, 5003, list(fields(r.head, "fr", "ti", "si", "rl", "ts", "m", "mt")), null);
			for(Integer ai : r.chunks.keySet()) sendChunk(s, r, ai);
			send(s, 5007, list(fields(r.head, "fr", "si", "mc", "md")), null);
			break;
		}
		default:
		}
	}

	/** 5011 to the sender, once a stream: a receiver took it (5010), or none takes it live (each is away or refuses the sender). */
	private void audioDone(Stream st) {
		Session sender = online(st.head.getProperty("fr"));
		if(st.done || sender == null) return;
		st.done = true;
		send(sender, 5011, list(fields(st.head, "si")), null);
	}

	private void sendChunk(Session to, Stream st, Integer ai) {
		Object[] c = st.chunks.get(ai);
		List<Object> recs = list(ImCodec.rec("fr", st.head.getProperty("fr"), "si", st.head.getProperty("si"), "sl", (String) c[0], "ai", ai.toString()));
		recs.add(c[1]);
		sendTo(to.sid, to.addr, 103, 5005, true, null, ImCodec.records(recs), null);
	}

	/** The stream a receiver asks about: live, or the copy stored for it. */
	private Stream stream(String receiver, String fr, String si) {
		Stream st = streams.get(fr + ":" + si);
		if(st != null) return st;
		Properties item = storedAudio(receiver, fr, si);
		return item == null ? null : fromItem(item);
	}

	private Properties storedAudio(String receiver, String fr, String si) {
		for(Properties item : store.items(receiver)) {
			if("5017".equals(item.getProperty("kind")) && item.getProperty("fr", "").equals(fr) && item.getProperty("si", "").equals(si)) return item;
		}
		return null;
	}

	/** An offline recipient gets the whole message stored (5017 at its next login, played with 5014). */
	private void keepAudio(Stream st, String to) {
		Properties item = new Properties();
		item.putAll(st.head);
		item.setProperty("kind", "5017");
		for(Map.Entry<Integer, Object[]> c : st.chunks.entrySet()) {
			item.setProperty("c." + c.getKey(), c.getValue()[0] + ":" + Base64.getEncoder().encodeToString((byte[]) c.getValue()[1]));
		}
		store.putItem(to, item);
		push(to, st.head.getProperty("fr"), st.head.getProperty("rl"), st.head.getProperty("m", ""));
	}

	private static Stream fromItem(Properties item) {
		Stream st = new Stream();
		st.head = item;
		for(String k : item.stringPropertyNames()) {
			if(!k.startsWith("c.")) continue;
			String v = item.getProperty(k);
			st.chunks.put(Integer.valueOf(k.substring(2)), new Object[] { v.substring(0, v.indexOf(':')), Base64.getDecoder().decode(v.substring(v.indexOf(':') + 1)) });
		}
		st.ended = true;
		return st;
	}

	/** Sends a message now, or keeps it when the user is offline or does not ack it. */
	private void deliver(final String phone, final Properties item) {
		Session s = online(phone);
		if(s == null) keep(phone, item);
		else sendItem(s, item, () -> keep(phone, item));
	}

	/** Keeps a message for a user who is offline or does not ack it; a text also goes to the user's device as a push. */
	private void keep(String phone, Properties item) {
		store.putItem(phone, item);
		if("4014".equals(item.getProperty("kind"))) push(phone, item.getProperty("fr"), item.getProperty("to"), new String(Base64.getDecoder().decode(item.getProperty("body", "")), StandardCharsets.UTF_8));
	}

	/**
	 * Google's push service, for the device of a user who is not reached: the registration id that 1011 gave (dt)
	 * gets m = "sender's name:text", fr and rl, the extras that GCMIntentService reads. It waits in the store as
	 * the items of "gcm-<id>" until the device takes it from the web stand-in (/gcm/receive).
	 */
	private void push(String phone, String fr, String rl, String text) {
		Properties a = store.account(phone), from = store.account(fr);
		if(a != null && a.getProperty("dt") != null) store.putItem("gcm-" + a.getProperty("dt"), props("m", (from != null ? from.getProperty("name", "") : "") + ":" + text, "fr", fr, "rl", rl));
	}

	private void sendItem(Session s, Properties item, Runnable onFail) {
		String kind = item.getProperty("kind");
		if("4014".equals(kind)) {
			List<Object> recs = list(fields(item, "fr", "ts", "mi", "to", "ti", "mt", "an", "al", "as", "at", "off"));
			recs.add(Base64.getDecoder().decode(item.getProperty("body", "")));
			send(s, 4014, recs, onFail);
		} else if("6002".equals(kind)) {
			send(s, 6002, list(fields(item, "fr", "mi", "mt")), onFail);
		} else if("5017".equals(kind)) {
			Map<String, String> r = fields(item, "fr", "ti", "si", "rl", "md", "ts", "m", "mt");
			r.put("mi", item.getProperty("id"));
			send(s, 5017, list(r), onFail);
		}
	}

	/** 2007 to everyone online now and to each later login. */
	synchronized void upgradeAvailable(String version, String url, boolean required, String releaseNote) {
		upgrade = list(ImCodec.rec("r", Boolean.toString(required), "url", url, "v", version), ImCodec.rec("rn", releaseNote));
		for(Session s : new ArrayList<Session>(sessions.values())) {
			if(s.connected) send(s, 2007, upgrade, null);
		}
	}

	/** upgrade.properties in the data dir (v, url, r = required, rn = release note) announces an upgrade at each login. */
	private List<Object> fileUpgrade() {
		File f = new File(store.dir, "upgrade.properties");
		if(!f.isFile()) return null;
		Properties p = Store.load(f);
		return list(ImCodec.rec("r", p.getProperty("r", "false"), "url", p.getProperty("url", ""), "v", p.getProperty("v", "")),
				ImCodec.rec("rn", p.getProperty("rn", "")));
	}

	/** Ends the sessions of a number whose account was replaced or closed. */
	synchronized void drop(String phone) {
		sessions.values().removeIf(s -> phone.equals(s.phone));
	}

	private synchronized void tick() {
		long now = System.currentTimeMillis();
		List<Runnable> failed = new ArrayList<Runnable>();
		for(Iterator<Pending> it = pending.values().iterator(); it.hasNext();) {
			Pending p = it.next();
			if(p.due > now) continue;
			if(p.tries++ >= 3) {
				it.remove();
				if(p.onFail != null) failed.add(p.onFail);
			} else {
				Session s = sessions.get(p.sid);
				raw(p.data, s != null ? s.addr : p.addr);
				p.due = now + RETRY_MS;
			}
		}
		sessions.values().removeIf(s -> now - s.last > SESSION_IDLE_MS);
		for(Stream st : streams.values()) {
			if(st.ended || st.terminated || now - st.last < STREAM_IDLE_MS) continue;
			// the sender stopped sending: end the message on both sides
			st.terminated = true;
			for(String id : st.live) {
				if(online(id) != null) send(online(id), 5013, list(fields(st.head, "fr", "si")), null);
			}
			Session sender = online(st.head.getProperty("fr"));
			if(sender != null) send(sender, 5013, list(fields(st.head, "si")), null);
		}
		for(Runnable r : failed) r.run();
	}

	private Session online(String phone) {
		for(Session s : sessions.values()) {
			if(s.connected && s.phone.equals(phone)) return s;
		}
		return null;
	}

	private boolean blocks(String owner, String other) {
		return split(store.account(owner).getProperty("blocked")).contains(other);
	}

	private void send(Session s, int command, List<Object> recs, Runnable onFail) {
		sendTo(s.sid, s.addr, command < 2000 || command > 2999 ? 103 : 10, command, false, null, ImCodec.records(recs), onFail);
	}

	private void sendTo(int sid, InetSocketAddress addr, int service, int command, List<Object> recs, String route, Runnable onFail) {
		sendTo(sid, addr, service, command, false, route, ImCodec.records(recs), onFail);
	}

	/** Fragments payloads over 1024 bytes; every ackable packet waits in pending for its ack. */
	private void sendTo(int sid, InetSocketAddress addr, int service, int command, boolean notAcked, String route, byte[] payload, Runnable onFail) {
		final Runnable fail = onFail;
		Runnable once = onFail == null ? null : new Runnable() {
			boolean done;

			public void run() {
				if(!done) fail.run();
				done = true;
			}
		};
		for(byte[] data : ImCodec.packets(() -> seq++ & Integer.MAX_VALUE, sid, sid != 0, service, command, notAcked, fragRef++, route, payload)) {
			raw(data, addr);
			if(notAcked) continue;
			Pending p = new Pending();
			p.data = data;
			p.sid = sid;
			p.addr = addr;
			p.due = System.currentTimeMillis() + RETRY_MS;
			p.onFail = once;
			pending.put(sid + "-" + ByteBuffer.wrap(data).getInt(), p);
		}
	}

	private void raw(byte[] data, InetSocketAddress to) {
		try {
			socket.send(new DatagramPacket(data, data.length, to));
		} catch(IOException e) {
			System.out.println("[stub-im] send: " + e);
		}
	}

	static String now() {
		SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss");
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		return f.format(new Date());
	}

	static List<String> split(String csv) {
		List<String> l = new ArrayList<String>();
		if(csv != null) {
			for(String s : csv.split(",")) {
				if(s.trim().length() > 0) l.add(s.trim());
			}
		}
		return l;
	}

	private static List<Object> list(Object... recs) {
		return new ArrayList<Object>(Arrays.asList(recs));
	}

	private static Properties props(String... kv) {
		Properties p = new Properties();
		for(int i = 0; i + 1 < kv.length; i += 2) {
			if(kv[i + 1] != null) p.setProperty(kv[i], kv[i + 1]);
		}
		return p;
	}

	private static Map<String, String> fields(Properties p, String... keys) {
		Map<String, String> r = new LinkedHashMap<String, String>();
		for(String k : keys) {
			if(p.getProperty(k) != null) r.put(k, p.getProperty(k));
		}
		return r;
	}
}
