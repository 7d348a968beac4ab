/*
 * Builds an end-audio message that always carries si, md and mc, with no checks on their values;
 * no reply is parsed, so a successful send returns the default Result.
 */
package com.norvono.im.work;

import com.norvono.im.data.SessionContext;
import com.norvono.im.message.MsgCommon;
import com.norvono.im.message.MsgService;
import com.norvono.im.message.handler.MsgManager;

public class C2SEndAudio extends BaseSendMsg {
	int si;		
	int mc;
	String md;
	
	public C2SEndAudio() {
		super();
	}
	
	public C2SEndAudio(SessionContext context, MsgManager mgr) {
		super(context, mgr);
	}
	
	
	@Override
	public MsgCommon  makeSendMessage() {
		MsgService msg = new MsgService();
		makeCommonMessageField(msg);
		msg.setServiceID(context.getServiceID());
		msg.setCommand(MsgService.CMD_C2S_END_AUDIO);
		msg.addRecordField("si", Integer.toString(si));
		msg.addRecordField("md", md);
		msg.addRecordField("mc", Integer.toString(mc));
		return msg;
	}

	public void setSi(int si) {
		this.si = si;
	}

	public void setMc(int mc) {
		this.mc = mc;
	}

	public void setMd(String md) {
		this.md = md;
	}

}
