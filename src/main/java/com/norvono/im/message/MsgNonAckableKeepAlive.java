/*
 * A message of type TYPE_NONACKABLE_KEEP_ALIVE with the notAcked flag set, like MsgAck.
 */
package com.norvono.im.message;

public class MsgNonAckableKeepAlive extends MsgCommon {
		
		public MsgNonAckableKeepAlive() {
			super(TYPE_NONACKABLE_KEEP_ALIVE);
			setNotAcked(true);
		}
	}
