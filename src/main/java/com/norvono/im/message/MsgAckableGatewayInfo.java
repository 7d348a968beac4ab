/*
 * A message of type TYPE_ACKABLE_GATEWAY_INFO with a retry count of three, the same as MsgCommon's
 * default.
 */
package com.norvono.im.message;

public class MsgAckableGatewayInfo extends MsgCommon {
	
	public MsgAckableGatewayInfo() {
		super(TYPE_ACKABLE_GATEWAY_INFO);
		setRetry(3);
	}
}
