/*
 * Builds an unacknowledged audio NAK with fr, sn and si fields. Both fr and sn must be non-empty,
 * or no message is built and process() returns code 116; si is sent as set, including zero.
 */
package com.norvono.im.work;

import com.norvono.im.data.SessionContext;
import com.norvono.im.message.MsgCommon;
import com.norvono.im.message.MsgService;
import com.norvono.im.message.handler.MsgManager;

public class C2SAudioNAK extends BaseSendMsg {
	String fr;
	int si;
	String sn;
	
	public C2SAudioNAK() {
		super();
	}
	
	public C2SAudioNAK(SessionContext context, MsgManager mgr) {
		super(context, mgr);
	}
	
	@Override
	public MsgCommon makeSendMessage() {
		MsgService msg = null;
		if (fr == null || fr.length() == 0 || sn == null || sn.length() == 0)
			msg = null;
		else {
			msg = new MsgService();
			msg.setNotAcked(true);
			makeCommonMessageField(msg);
			msg.setServiceID(context.getServiceID());
			msg.setCommand(MsgService.CMD_C2S_AUDIO_NAK);
			msg.addRecordField("fr", fr);
			msg.addRecordField("sn", sn);
			msg.addRecordField("si", Integer.toString(si));
		}
		return msg;
	}

	public void setFr(String fr) {
		this.fr = fr;
	}

	public void setSi(int si) {
		this.si = si;
	}

	public void setSn(String sn) {
		this.sn = sn;
	}

}
