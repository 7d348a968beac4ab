/*
 * A message of type TYPE_ACKABLE_KEEP_ALIVE whose retry count is raised from the default three to
 * five.
 */
package com.norvono.im.message;

public class MsgAckableKeepAlive extends MsgCommon {
		
		public MsgAckableKeepAlive() {
			super(TYPE_ACKABLE_KEEP_ALIVE);
			setRetry(5);
		}
	}
