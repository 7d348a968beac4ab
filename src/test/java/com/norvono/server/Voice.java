package com.norvono.server;

import com.norvono.host.AndroidHost;

import java.util.List;

/** Voice messages between the app and a Peer, as C2SBeginAudio, C2SAudio and C2SEndAudio send them. */
final class Voice {
	private Voice() {
	}

	/** Waits until the friend list shows that friend for a while, closing the dialogs that come up after a start. */
	static void friendShows(AndroidHost h, String name) {
		for(int i = 0, seen = 0; i < 80 && seen < 4; i++) {
			if(h.dialog() != null) h.dialog(false);
			seen = h.dialog() == null && h.texts().contains("friendlist_name_textview: " + name) ? seen + 1 : 0;
			h.run(250);
		}
	}

	/** A voice message that a peer gets: 5003 (returned), then 5007 and its chunks, each record as sent (0, AMR). */
	static ImCodec.Msg listen(Peer p, List<byte[]> chunks) {
		ImCodec.Msg begin = p.await(5003, 10000);
		ImCodec.Msg end = p.await(5007, 10000);
		for(int i = 0; i < Integer.parseInt(end.get("mc")); i++) chunks.add(p.await(5005, 1000).tail(1));
		return begin;
	}

	/** A peer talks: 5000, then 5004 for each chunk but the lost one (index from 1, 0: none), and 5006. */
	static void talk(Peer p, String to, String si, List<byte[]> chunks, int lost) throws Exception {
		p.request(103, 5000, Peer.list(ImCodec.rec("si", si, "rl", to, "mt", "2")), 5001);
		for(int ai = 1; ai <= chunks.size(); ai++) {
			if(ai != lost) send(p, si, ai, chunks.get(ai - 1));
		}
		p.send(103, 5006, Peer.list(ImCodec.rec("si", si, "mc", "" + chunks.size(), "md", "1000")));
	}

	static void send(Peer p, String si, int ai, byte[] chunk) throws Exception {
		List<Object> r = Peer.list(ImCodec.rec("si", si, "sl", "" + chunk.length, "ai", "" + ai));
		r.add(chunk);
		p.send(103, 5004, r);
	}

	/** The share of 16-bit PCM's energy that lies at 440 Hz (the tone that AndroidHost's microphone gives). */
	static double toneShare(byte[] pcm) {
		double re = 0, im = 0, energy = 0;
		int n = pcm.length / 2;
		for(int i = 0; i < n; i++) {
			double x = (short) ((pcm[2 * i] & 0xff) | (pcm[2 * i + 1] << 8));
			re += x * Math.cos(2 * Math.PI * 440 * i / 8000);
			im += x * Math.sin(2 * Math.PI * 440 * i / 8000);
			energy += x * x;
		}
		return energy == 0 ? 0 : 2 * (re * re + im * im) / n / energy;
	}
}
