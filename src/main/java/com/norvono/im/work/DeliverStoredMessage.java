/*
 * Builds a stored-message delivery message that carries only the message ID mi, set with setMi,
 * after the common fields, service ID and command.
 */
package com.norvono.im.work;

import com.norvono.im.data.SessionContext;
import com.norvono.im.message.MsgCommon;
import com.norvono.im.message.MsgService;
import com.norvono.im.message.handler.MsgManager;

// 1017 메시지 독출 통보 (I-IMC)
public class DeliverStoredMessage extends BaseSendMsg {
	String mi;

	public DeliverStoredMessage() {}
	public DeliverStoredMessage(SessionContext context, MsgManager mgr) {
		super(context, mgr);
	}

	public MsgCommon makeSendMessage() {
		MsgService msg = new MsgService();		
		makeCommonMessageField(msg);
		msg.setServiceID(context.getServiceID());
		msg.setCommand(MsgService.CMD_DELIVER_STORED_MESSAGE);
		// mi is added as it stands, so if it was never set it is passed as null.
		msg.addRecordField("mi", mi);
		return msg;
	}
	public String getMi() {
		return mi;
	}
	public void setMi(String mi) {
		this.mi = mi;
	}
}
