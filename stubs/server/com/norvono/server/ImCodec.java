/*
 * Stand-in for the app's servers, which can't be had; written from the client code. This is the IM gateway's
 * datagram codec, the server side of MsgCommon, MsgScrambler, MsgService (payload version 3), its records and
 * MsgFragmentor/MsgDefragmentor.
 */
package com.norvono.server;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.function.IntSupplier;

final class ImCodec {
	static final byte SERVICE = 0x59, ACK = 0x0c, KEEP_ALIVE = 0x09, NON_ACKABLE_KEEP_ALIVE = 0x47, GATEWAY_INFO = 0x07;
	static final byte OPTION_FRAGMENTED = 0x01, OPTION_ENCRYPTED = 0x04, OPTION_ROUTE = (byte) 0x80;
	static final int FRAGMENT_SIZE = 1024;

	private ImCodec() {
	}

	/** One datagram: header, and for a service packet its version 3 fields and records. */
	static final class Msg {
		int seq, sid, service, command;
		byte type;
		boolean scrambled, notAcked, fragmented;
		short fragRef;
		int fragTotal, fragOffset;
		String route;
		byte[] body = new byte[0];      // what follows the type byte (service packets: the command payload)
		final List<Properties> records = new ArrayList<Properties>();
		final List<Integer> starts = new ArrayList<Integer>();

		String get(int record, String key) {
			return record < records.size() ? records.get(record).getProperty(key) : null;
		}

		String get(String key) {
			return get(0, key);
		}

		/** The bytes from record i to the end, as the client's getBinRecord(i) reads them. */
		byte[] tail(int i) {
			int from = i < starts.size() ? starts.get(i) : body.length;
			byte[] b = new byte[body.length - from];
			System.arraycopy(body, from, b, 0, b.length);
			return b;
		}
	}

	static Msg decode(byte[] data, int length) throws IOException {
		byte[] d = new byte[length];
		System.arraycopy(data, 0, d, 0, length);
		Msg m = new Msg();
		if(length < 9) throw new IOException("short datagram");
		if((d[8] & 0x80) != 0) {
			d[8] &= 0x7f;
			xor(d);
			m.scrambled = true;
		}
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(d));
		m.seq = in.readInt();
		m.sid = in.readInt();
		m.type = in.readByte();
		if(m.type != SERVICE) {
			m.body = in.readAllBytes();
			return m;
		}
		if(in.readByte() != 3) throw new IOException("payload version");
		m.service = in.readInt();
		m.command = in.readInt();
		in.readByte();
		m.notAcked = (in.readByte() & 1) != 0;
		byte options = in.readByte();
		byte[] opt = new byte[in.readShort()];
		in.readFully(opt);
		DataInputStream o = new DataInputStream(new ByteArrayInputStream(opt));
		if((options & OPTION_FRAGMENTED) != 0) {
			m.fragmented = true;
			m.fragRef = o.readShort();
			m.fragTotal = o.readInt();
			m.fragOffset = o.readInt();
			o.readShort();
		}
		if((options & OPTION_ENCRYPTED) != 0) o.skipBytes(5);
		if((options & OPTION_ROUTE) != 0) m.route = o.readUTF();
		m.body = new byte[in.readUnsignedShort()];
		in.readFully(m.body);
		if(!m.fragmented) parseRecords(m);
		return m;
	}

	/** Records split at 0x02 and fields at 0x01 as MsgService.decodeRecords does. */
	static void parseRecords(Msg m) {
		m.records.clear();
		m.starts.clear();
		int pos = 0;
		while(pos < m.body.length) {
			int end = pos;
			while(end < m.body.length && m.body[end] != 2) end++;
			Properties p = new Properties();
			for(String f : new String(m.body, pos, end - pos, StandardCharsets.UTF_8).trim().split("\u0001")) {
				int eq = f.indexOf('=');
				if(eq > 0) p.setProperty(f.substring(0, eq).trim(), f.substring(eq + 1).trim());
			}
			m.starts.add(pos);
			m.records.add(p);
			pos = end + 1;
		}
	}

	/** Joins the fragments of one message (MsgDefragmentor's rules); null until all bytes are in. */
	static final class Joiner {
		private final Map<String, byte[]> buffers = new HashMap<String, byte[]>();
		private final Map<String, Integer> received = new HashMap<String, Integer>();

		synchronized Msg add(Msg f) {
			if(!f.fragmented) return f;
			String ref = f.sid + ":" + f.fragRef;
			byte[] buf = buffers.get(ref);
			if(buf == null) {
				if(f.fragTotal < 0) return null;
				buffers.put(ref, buf = new byte[f.fragTotal]);
				received.put(ref, 0);
			}
			if(f.fragOffset < 0 || f.fragOffset > buf.length - f.body.length) return null;
			System.arraycopy(f.body, 0, buf, f.fragOffset, f.body.length);
			int got = received.get(ref) + f.body.length;
			if(got != buf.length) {
				received.put(ref, got);
				return null;
			}
			buffers.remove(ref);
			received.remove(ref);
			f.fragmented = false;
			f.body = buf;
			parseRecords(f);
			return f;
		}
	}

	/** A record of k=v fields (in the given order), or raw bytes. */
	static Map<String, String> rec(String... kv) {
		Map<String, String> r = new LinkedHashMap<String, String>();
		for(int i = 0; i + 1 < kv.length; i += 2) {
			if(kv[i + 1] != null) r.put(kv[i], kv[i + 1]);
		}
		return r;
	}

	@SuppressWarnings("unchecked")
	static byte[] records(List<Object> recs) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for(int i = 0; i < recs.size(); i++) {
			if(i > 0) out.write(2);
			Object r = recs.get(i);
			if(r instanceof byte[]) {
				out.writeBytes((byte[]) r);
				continue;
			}
			StringBuilder s = new StringBuilder();
			for(Map.Entry<String, String> e : ((Map<String, String>) r).entrySet()) {
				if(s.length() > 0) s.append('\u0001');
				s.append(e.getKey()).append('=').append(e.getValue());
			}
			out.writeBytes(s.toString().getBytes(StandardCharsets.UTF_8));
		}
		return out.toByteArray();
	}

	static byte[] header(int seq, int sid, byte type, byte[] body, boolean scramble) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		DataOutputStream d = new DataOutputStream(out);
		try {
			d.writeInt(seq);
			d.writeInt(sid);
			d.writeByte(type);
			d.write(body);
		} catch(IOException e) {
			throw new IllegalStateException(e);
		}
		byte[] b = out.toByteArray();
		if(scramble) {
			b[8] |= 0x80;
			xor(b);
		}
		return b;
	}

	/** A service packet; frag is {ref, total, offset} for one fragment, else null. */
	static byte[] service(int seq, int sid, boolean scramble, int service, int command, boolean notAcked,
			int[] frag, String route, byte[] payload) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		DataOutputStream d = new DataOutputStream(out);
		try {
			ByteArrayOutputStream optBytes = new ByteArrayOutputStream();
			DataOutputStream opt = new DataOutputStream(optBytes);
			byte options = 0;
			if(frag != null) {
				options |= OPTION_FRAGMENTED;
				opt.writeShort(frag[0]);
				opt.writeInt(frag[1]);
				opt.writeInt(frag[2]);
				opt.writeShort(payload.length);
			}
			if(route != null) {
				options |= OPTION_ROUTE;
				opt.writeUTF(route);
			}
			d.writeByte(3);
			d.writeInt(service);
			d.writeInt(command);
			d.writeByte(0);
			d.writeByte(notAcked ? 1 : 0);
			d.writeByte(options);
			d.writeShort(optBytes.size());
			optBytes.writeTo(d);
			d.writeShort(payload.length);
			d.write(payload);
		} catch(IOException e) {
			throw new IllegalStateException(e);
		}
		return header(seq, sid, SERVICE, out.toByteArray(), scramble);
	}

	/** The packets of one service message: itself, or its 1024-byte fragments as MsgFragmentor cuts them. */
	static List<byte[]> packets(IntSupplier seq, int sid, boolean scramble, int service, int command, boolean notAcked,
			short ref, String route, byte[] payload) {
		List<byte[]> out = new ArrayList<byte[]>();
		int n = Math.max(1, (payload.length + FRAGMENT_SIZE - 1) / FRAGMENT_SIZE);
		for(int i = 0; i < n; i++) {
			int from = i * FRAGMENT_SIZE;
			byte[] part = n == 1 ? payload : Arrays.copyOfRange(payload, from, Math.min(payload.length, from + FRAGMENT_SIZE));
			out.add(service(seq.getAsInt(), sid, scramble, service, command, notAcked, n == 1 ? null : new int[] { ref, payload.length, from }, route, part));
		}
		return out;
	}

	/** MsgScrambler: key = bytes 0..3 XOR bytes 4..7, applied to everything after the type byte. */
	private static void xor(byte[] b) {
		for(int i = 9; i < b.length; i++) b[i] ^= (byte) (b[(i - 9) % 4] ^ b[4 + (i - 9) % 4]);
	}
}
