/*
 * Turns raw datagram bytes into message objects. It first reads the descrambled type byte, then
 * makes a fresh instance of the class registered for that type, or a plain MsgCommon if none is
 * registered. Each message then decodes itself. Classes are registered with add before any decode.
 */
package com.norvono.im.message.handler;

import com.norvono.im.data.SessionContext;
import com.norvono.im.message.MsgCommon;

import java.util.HashMap;
import java.util.Map;

public class MsgDecoder {

	private Map<Byte, Class<? extends MsgCommon>> msgMap;
	private MsgScrambler msgScrambler;

	public MsgDecoder(SessionContext ctx) {
		msgMap = new HashMap<Byte, Class<? extends MsgCommon>>();
		msgScrambler = new MsgScrambler();
	}

	/**
	 * Builds a throwaway instance only to learn its type byte. A class without an accessible
	 * no-arg constructor is silently left unregistered. A later class with the same type replaces
	 * the earlier one.
	 */
	public void add(Class<? extends MsgCommon> clas) {
		try {
			MsgCommon msg = (MsgCommon) clas.newInstance();
			msgMap.put(msg.getType(), clas);

		} catch (Exception e) {
		} 
	}

	public MsgCommon decode(byte[] bytes, int length) {
		MsgCommon message = null;
		// Inputs of 8 bytes or fewer return null without any parsing.
		if (length > 8) {
			byte messageType = msgScrambler.getDescrambledMsgType(bytes);
			message = get(messageType);

			if(message == null) {
				message = new MsgCommon();
			}
			try {
				message.setScrambled(msgScrambler.isMsgScrambled(bytes));
				// Any exception while decoding turns the result into null, so callers see a bad
				// packet as null.
				message.decode(bytes, length);
			} catch (Exception e) {
				message = null;
			}
		}
		return message;
	}

	/**
	 * Gets a <code>MsgCommon</code> by message type code, using the message type
	 * map.
	 * @param messageType
	 *            a <code>byte</code> value representing the message type
	 * @return a <code>MsgCommon</code> value
	 */
	protected MsgCommon get(byte messageType) {
		MsgCommon message = null;
		Class<? extends MsgCommon> clas = msgMap.get(messageType);

		if (clas != null) {
			try {
				message = (MsgCommon) clas.newInstance();
			} catch (Exception e) {
			} 
		}

		return message;
	}
}
