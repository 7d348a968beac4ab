/*
 * Builds an audio-done message carrying fr and si, with retry set to -1; a null or empty fr yields
 * no message, which process() reports as code 116.
 */
package com.norvono.im.work;

import com.norvono.im.data.SessionContext;
import com.norvono.im.message.MsgCommon;
import com.norvono.im.message.MsgService;
import com.norvono.im.message.handler.MsgManager;

public class C2SAudioDone extends BaseSendMsg {
	String fr;
	int si;
	
	public C2SAudioDone() {
		super();
	}

	public C2SAudioDone(SessionContext context, MsgManager mgr) {
		super(context, mgr);
	}

	@Override
	public MsgCommon makeSendMessage() {
		MsgService msg = null;
		if (fr == null || fr.length() == 0) 
			msg = null;
		else {
			msg = new MsgService();
			makeCommonMessageField(msg);
			msg.setRetry(-1);
			msg.setServiceID(context.getServiceID());
			msg.setCommand(MsgService.CMD_C2S_AUDIO_DONE);
			msg.addRecordField("fr", fr);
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

}
