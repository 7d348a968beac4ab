/*
 * Finishes an audio stream. The MediaManager entry for the stream id gets the done status on its
 * first attachment and is stored in its conversation. Its raw chunk data is then cleared, it is
 * announced with message 1015, and it is removed.
 */
package com.norvono.im.work;

import com.norvono.im.data.AudioMessageInfo;
import com.norvono.im.data.MIMSConst;
import com.norvono.im.data.Result;
import com.norvono.im.data.SessionContext;
import com.norvono.im.message.MsgService;

/**
 * Audio Complete
 * @see MediaManager
 */
public class S2CAudioDone extends BaseRecvMsg{

	MediaManager mediaMgr = MediaManager.getInstance();
	
	public S2CAudioDone(MsgService msg){
		super(msg);
	}

	public S2CAudioDone(SessionContext context,MsgService msg){
		super(context,msg);
	}

	@Override
	public Result process() {

		Result result = new Result();		

		// Check parameters
		String strSi = msg.getRecordField("si", "0");
		
		int si = Integer.parseInt(strSi);		
						
		// The key is the stream id alone, normalised by the parse, so "07" becomes "7".
		AudioMessageInfo audioMsg = mediaMgr.getAudioInfo(Integer.toString(si));
		if(audioMsg == null){
			result.setCode(109);
		} else {
			// Notify Complete Audio 
			audioMsg.getAttachments().get(0).setStat(MIMSConst.ATTACH_STAT_AUDIO_DONE);
			audioMsg.getConv().addMessage(audioMsg, false);
			audioMsg.clearRawData();
			IMTaskManager.getIntance().sendOutMessage(1015, audioMsg);
			mediaMgr.removeAudioInfo(Integer.toString(si));
		}
		return result;
	}
}
