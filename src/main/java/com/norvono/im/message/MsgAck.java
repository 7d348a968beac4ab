/*
 * An acknowledgement message of type TYPE_ACK with the notAcked flag set.
 */
package com.norvono.im.message;

public class MsgAck extends MsgCommon {
	
	public MsgAck() {
		super(TYPE_ACK);
		setNotAcked(true);
	}
}
