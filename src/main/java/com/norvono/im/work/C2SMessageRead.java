/*
 * Builds the read notification for one message. The caller sets to, mi and mt through the setters,
 * and makeSendMessage then writes them as record fields after the common fields, service ID and
 * command.
 */
package com.norvono.im.work;

import com.norvono.im.data.SessionContext;
import com.norvono.im.message.MsgCommon;
import com.norvono.im.message.MsgService;
import com.norvono.im.message.handler.MsgManager;

// 6001 메시지 독출 통보
public class C2SMessageRead extends BaseSendMsg {
	String to;
	String mi;
	int mt = 0;
	String sd ="";
	
	
	public C2SMessageRead () {}
	public C2SMessageRead(SessionContext context, MsgManager mgr) {
		super(context, mgr);
		// to starts as an empty string when this constructor is used, but mi has no such default.
		to = "";
	}
	
	@Override
	public MsgCommon makeSendMessage() {
		MsgService msg = new MsgService();		
		makeCommonMessageField(msg);
		msg.setServiceID(context.getServiceID());
		msg.setCommand(MsgService.CMD_C2S_MESSAGE_READ);
		msg.addRecordField("to", to);
		msg.addRecordField("mi", mi);
		// mt goes out as its decimal text, so the default 0 is sent as "0".
		msg.addRecordField("mt", Integer.toString(mt));
		
		return msg;
	}
	public void setTo(String to) {
		this.to = to;
	}
	public void setMi(String mi) {
		this.mi = mi;
	}
	public void setMt(int mt) {
		this.mt = mt;
	}
	public String getSd() {
		return sd;
	}
	public void setSd(String sd) {
		this.sd = sd;
	}
}
