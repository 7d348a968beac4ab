/*
 * Builds the secure-session disconnect message. It holds the common fields, service ID 10, the
 * disconnect command, and two records: "r" as decimal text and "dn" as "true" or "false". Both
 * values come from the four-argument constructor or the setters and must be set before
 * makeSendMessage; otherwise they default to 0 and false. No address or port is set here.
 */
package com.norvono.im.work;

import com.norvono.im.data.SessionContext;
import com.norvono.im.message.MsgCommon;
import com.norvono.im.message.MsgService;
import com.norvono.im.message.handler.MsgManager;

public class SecureSessionDisconnect extends BaseSendMsg {

	public SecureSessionDisconnect() {

	}

	public SecureSessionDisconnect(SessionContext context, MsgManager mgr) {
		super(context, mgr);
	}

	public SecureSessionDisconnect(SessionContext context, MsgManager mgr, int r, boolean dn) {
		this(context, mgr);
		this.r = r;
		this.dn = dn;
	}

	@Override
	public MsgCommon makeSendMessage() {
		MsgService msg;

		msg = new MsgService();
		makeCommonMessageField(msg);

		msg.setServiceID(10);
		msg.setCommand(MsgService.CMD_SECURE_SESSION_DISCONNECT);
		msg.addRecordField("r", Integer.toString(r));
		msg.addRecordField("dn", Boolean.toString(dn));		

		return msg;
	}

	public int getR() {
		return r;
	}

	int r;

	public void setR(int r) {
		this.r = r;
	}

	boolean dn;

	public boolean isDn() {
		return dn;
	}

	public void setDn(boolean dn) {
		this.dn = dn;
	}
}
