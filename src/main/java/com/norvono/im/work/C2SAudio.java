/*
 * Sends one audio chunk without expecting an acknowledgement, carrying si, sl and ai as fields and
 * the audio bytes as a raw record. If si, sl or ai is still zero, no message is built and
 * process() returns code 116.
 */
package com.norvono.im.work;

import com.norvono.im.data.SessionContext;
import com.norvono.im.message.MsgCommon;
import com.norvono.im.message.MsgService;
import com.norvono.im.message.handler.MsgManager;

public class C2SAudio extends BaseSendMsg {
	int si;
	int sl;
	int ai;
	byte[] audio;
	
	public C2SAudio() {
		super();
	}
	
	public C2SAudio(SessionContext context, MsgManager mgr) {
		super(context, mgr);
	}

	@Override
	public MsgCommon makeSendMessage() {
		MsgService msg = new MsgService();
		msg.setNotAcked(true);
		makeCommonMessageField(msg);
		msg.setServiceID(context.getServiceID());
		msg.setCommand(MsgService.CMD_C2S_AUDIO);
		
		if (si == 0 || sl == 0 || ai == 0 )
			msg = null;
		else {
			msg.addRecordField("si", Integer.toString(si));
			// sl goes out one higher than it was set, e.g. setSl(3) sends "4".
			msg.addRecordField("sl", Integer.toString(sl + 1));
			msg.addRecordField("ai", Integer.toString(ai));
			// The raw record is the audio with a single zero byte in front, so it is one byte
			// longer; audio must not be null here.
			byte[] sendRaw = new byte[audio.length + 1];
			sendRaw[0] = 0;
			System.arraycopy(audio, 0, sendRaw, 1, audio.length);
			msg.addRecord(sendRaw);
		}
		
		return msg;
	}

	public void setSi(int si) {
		this.si = si;
	}

	public void setSl(int sl) {
		this.sl = sl;
	}

	public void setAi(int ai) {
		this.ai = ai;
	}
	
	public void setAudio(byte[] audio) {
		this.audio = audio;
	}
	
}
