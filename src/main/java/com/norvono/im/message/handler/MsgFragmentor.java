/*
 * Splits a service message whose encoded payload exceeds 1024 bytes into fragments of up to 1024
 * bytes. All fragments of one message share a reference number, taken from a counter that starts
 * at a random short. Each fragment copies the original's addressing and session, and gets its own
 * sequence number and key.
 */
package com.norvono.im.message.handler;

import com.norvono.im.data.SessionContext;
import com.norvono.im.message.MsgService;
import com.norvono.util.Utils;

public class MsgFragmentor {

	private short ref;

	public MsgFragmentor() {
		ref = Utils.getRandomShort();
	}

	public MsgService[] fragment(MsgService msg) {
		MsgService[] fragmentedMsg = null;

		try {
			msg.encodePayload();
		} catch (Exception e) {
			// A failure in encoding returns null, and callers treat that as a fragmentation error.
			return fragmentedMsg;
		}
		byte[] commandPayload = msg.getCommandPayload();
		// A payload of exactly 1024 bytes, or no payload, is sent as the original message alone.
		if (commandPayload == null || commandPayload.length <= 1024) {
			fragmentedMsg = new MsgService[1];
			fragmentedMsg[0] = msg;
		} else {
			// Ceiling division: 2500 bytes gives (2500 + 1023) / 1024 = 3 fragments.
			int numMsg = (commandPayload.length + 1024 - 1)/1024;
			fragmentedMsg = new MsgService[numMsg];

			short ref = getNextRef();
			int offset = 0;

			for (int i = 0; i < fragmentedMsg.length; i++) {
				MsgService frag = new MsgService(msg.getServiceID(), msg.getCommand());

				frag.setFragmented(true);
				frag.setFragmentReference(ref);
				frag.setFragmentTotalSize(commandPayload.length);
				frag.setFragmentByteOffset(offset);
				// The last fragment takes what remains. For 2500 bytes the sizes are 1024, 1024
				// and 452.
				short size = (short) Math.min(1024, commandPayload.length - offset);
				frag.setFragmentSize(size);
				frag.setCommandPayload(new byte[(int) size]);

				frag.setAddress(msg.getAddress());
				frag.setPort(msg.getPort());
				frag.setSessionID(msg.getSessionID());
				frag.setScrambled(msg.isScrambled());
				frag.setSequenceNumber(SessionContext.getInstance().getSeqNum());
				frag.setKey();

				System.arraycopy(commandPayload, offset, frag.getCommandPayload(), 0, size);
				fragmentedMsg[i] = frag;
				offset += size;
			}
		}

		return fragmentedMsg;
	}

	/**
	 * Post-increment returns the current value. The short wraps around after 32767.
	 */
	private short getNextRef() {
		return ref++;
	}
}
