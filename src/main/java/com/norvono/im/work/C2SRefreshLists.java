/*
 * Builds the contact-list refresh notification. Setters store cl, cc and bc, and makeSendMessage
 * adds them as record fields in that order, after the common header fields, service ID and
 * command.
 */
package com.norvono.im.work;

import com.norvono.im.data.SessionContext;
import com.norvono.im.message.MsgCommon;
import com.norvono.im.message.MsgService;
import com.norvono.im.message.handler.MsgManager;

// 4021 Contact list expired notification (C-S)
public class C2SRefreshLists extends BaseSendMsg {
	String cl;
	String cc;
	String bc;
	boolean sc;
	boolean sb;
	BaseRecvMsg response;

	public C2SRefreshLists() {
	}

	public C2SRefreshLists(SessionContext context, MsgManager mgr) {
		super(context, mgr);
	}

	/**
	 * No field is checked here, so any of cl, cc or bc left unset is passed to addRecordField as
	 * null.
	 */
	@Override
	public MsgCommon makeSendMessage() {
		MsgService msg = new MsgService();
		makeCommonMessageField(msg);
		msg.setServiceID(context.getServiceID());
		msg.setCommand(MsgService.CMD_C2S_REFRESH_LISTS);
		msg.addRecordField("cl", cl);
		msg.addRecordField("cc", cc);
		msg.addRecordField("bc", bc);
		return msg;
	}

	public void setCc(String cc) {
		this.cc = cc;
	}

	public void setBc(String bc) {
		this.bc = bc;
	}

	public void setSc(boolean sc) {
		this.sc = sc;
	}

	public void setSb(boolean sb) {
		this.sb = sb;
	}

	public void setCl(String cl) {
		this.cl = cl;
	}

	public BaseRecvMsg getResponse() {
		return response;
	}
}
