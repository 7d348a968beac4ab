/*
 * Builds the session disconnect request. Its single field dn comes from the three-argument
 * constructor or from setDn.
 */
package com.norvono.im.work;

import com.norvono.im.data.SessionContext;
import com.norvono.im.message.MsgCommon;
import com.norvono.im.message.MsgService;
import com.norvono.im.message.handler.MsgManager;

// 1008 세션로그아웃 신청
// or
// 직접통신 시작 통보
public class DisconnectRequest extends BaseSendMsg {
	boolean dn;

	public DisconnectRequest() {}
	public DisconnectRequest(SessionContext context, MsgManager mgr) {
		super(context, mgr);
	}
	/**
	 * Chains to the two-argument constructor so the base setup runs before dn is stored.
	 */
	public DisconnectRequest(SessionContext context, MsgManager mgr, boolean dn) {
		this(context, mgr);
		this.dn = dn;
	}

	@Override
	public MsgCommon makeSendMessage() {
		MsgService msg = new MsgService();		
		makeCommonMessageField(msg);
		msg.setServiceID(context.getServiceID());
		msg.setCommand(MsgService.CMD_DISCONNECT_REQUEST);
		// dn is sent as "true" or "false", and it stays false when never set.
		msg.addRecordField("dn", Boolean.toString(dn));
		return msg;
	}
	public boolean isDn() {
		return dn;
	}
	public void setDn(boolean dn) {
		this.dn = dn;
	}
}
