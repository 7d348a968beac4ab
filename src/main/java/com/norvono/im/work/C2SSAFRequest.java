/*
 * Builds a service message that carries mi and fr on top of the common fields, service ID and SAF
 * request command. Both values are set beforehand through setMi and setFr.
 */
package com.norvono.im.work;

import com.norvono.im.data.SessionContext;
import com.norvono.im.message.MsgCommon;
import com.norvono.im.message.MsgService;
import com.norvono.im.message.handler.MsgManager;

// 5014 도우미 서비스메시지 접수 요청 (C-S)
public class C2SSAFRequest extends BaseSendMsg {
	String mi;
	String fr;


	public C2SSAFRequest() {}
	public C2SSAFRequest(SessionContext context, MsgManager mgr) {
		super(context, mgr);
	}
	/**
	 * Only these two record fields are written, and any that was not set is passed along as null.
	 */
	@Override
	public MsgCommon makeSendMessage() {
		MsgService msg = new MsgService();		
		makeCommonMessageField(msg);
		msg.setServiceID(context.getServiceID());
		msg.setCommand(MsgService.CMD_C2S_SAF_REQUEST);
		msg.addRecordField("mi", mi);
		msg.addRecordField("fr", fr);

		return msg;
	}
	public void setMi(String mi) {
		this.mi = mi;
	}
	public void setFr(String fr) {
		this.fr = fr;
	}
}
