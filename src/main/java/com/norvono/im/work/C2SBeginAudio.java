/*
 * Opens an audio transfer: builds a begin-audio request, sends it, then waits for a reply matched
 * by si and turns that reply into a Result. The constructor fixes mt at 1 when isAudioCon is true
 * and 0 otherwise, unless setMt changes it later.
 */
package com.norvono.im.work;

import com.norvono.im.data.AudioMessageInfo;
import com.norvono.im.data.Result;
import com.norvono.im.data.SessionContext;
import com.norvono.im.message.MsgCommon;
import com.norvono.im.message.MsgService;
import com.norvono.im.message.handler.MsgManager;
import com.norvono.im.ui.DataManager;

public class C2SBeginAudio extends BaseSendMsg {
	
	String ti;  //녹음의 고유 번호. 아니면 발신자측에서 생성하여 고유번호
	int si;		// 전송하는 음성 메시지의 인덱스 번호
	String rl; //상대방의 전화번호 또는 그룹 ID 지정 
	String rs;
	String m;
	int mt;  //voip 통화 메세지 여부 0: 음성전송, 1: 음성통화 
	AudioMessageInfo audioInfo;
	
	BaseRecvMsg response; 
	
	public C2SBeginAudio() {
		this(false);
	}
	
	public C2SBeginAudio(boolean isAudioCon) {
		if (isAudioCon)
			mt = 1;
		else
			mt = 0;
	}
	
	public C2SBeginAudio(SessionContext context, MsgManager mgr) {
		this(context, mgr, false);
	}
	
	public C2SBeginAudio(SessionContext context, MsgManager mgr, boolean isAudioCon) {
		super(context, mgr);
		if (isAudioCon)
			mt = 1;
		else
			mt = 0;
	}
	
	
	@Override
	public MsgCommon makeSendMessage() {
		MsgService msg = new MsgService();
		makeCommonMessageField(msg);
		msg.setServiceID(context.getServiceID());
		msg.setCommand(MsgService.CMD_C2S_BEGIN_AUDIO);
		
		// si must be non-zero and rl non-empty, or no message is built (code 116); ti and m are
		// added only when they are non-empty.
		if (si == 0 ) 
			msg = null;
		else if (rl == null || rl.length() == 0)
			msg = null;
		else {
			if (ti != null && ti.length() != 0) {
				msg.addRecordField("ti", ti);
			}
			msg.addRecordField("si", Integer.toString(si));
			msg.addRecordField("rl", rl);
			msg.addRecordField("mt", Integer.toString(mt));
			if (m != null && m.length() != 0) {
				msg.addRecordField("m", m);
			}
		}
			
		return msg;
	}


	@Override
	public Result parseRecvMessage() { 
		// The reply is looked up by si as a string, with a 5000 timeout, so si also serves as the
		// key the reply is matched on.
		MsgService rMsg = (MsgService) mgr.receive(Integer.toString(si), 5000);
		
		if (rMsg == null) {
			// A null reply returns 107 without touching the result field.
			return new Result(107, "응답 메세지 수신 실패");
		}
		
		// A begin-audio response is handed to S2CBeginAudioResponse, which is kept for
		// getResponse. Any command other than these two leaves result as it was, possibly null,
		// and process() then passes on to processDetails.
		if (rMsg.getCommand() == MsgService.CMD_S2C_BEGIN_AUDIO_RESPONSE) {
			response = new S2CBeginAudioResponse(rMsg);
			result = response.process();
		}
		else if (rMsg.getCommand() == MsgService.CMD_ERROR) {
			// On an error reply the stop-button check is cleared and the session's stored error
			// becomes the result. The error is then removed from the session so later requests
			// don't pick it up.
			DataManager.getIntance().setOnStopButtonCheck(false);
			result = context.getError().getResult();
			context.setError(null);
		}
		return result;
	}
	
	public void setTi(String ti) {
		this.ti = ti;
	}

	public void setSi(int si) {
		this.si = si;
	}

	public void setRl(String rl) {
		this.rl = rl;
	}

	public void setRs(String rs) {
		this.rs = rs;
	}

	public void setM(String m) {
		this.m = m;
	}

	public void setMt(int mt) {
		this.mt = mt;
	}
	
	public BaseRecvMsg getResponse() {
		return response;
	}

	public void setAudioInfo(AudioMessageInfo audioInfo) {
		this.audioInfo = audioInfo;
	}
}
