/*
 * Stops an audio stream when the server says so. The MediaManager entry under sender plus stream
 * id is marked terminated with duration "(!)". For received streams ("R") the check task is ended,
 * and the stream is stored and announced with 1011; otherwise any recording is stopped. The entry
 * is then removed, and sent streams ("S") are stored and announced with 1014.
 */
package com.norvono.im.work;

import com.norvono.im.data.AudioMessageInfo;
import com.norvono.im.data.MIMSConst;
import com.norvono.im.data.Result;
import com.norvono.im.data.SessionContext;
import com.norvono.im.message.MsgService;
import com.norvono.im.ui.DataManager;
import com.norvono.util.IMLog;

public class S2CAudioTerminate extends BaseRecvMsg{

	MediaManager mediaMgr = MediaManager.getInstance();
	
	public S2CAudioTerminate(MsgService msg){
		super(msg);
	}

	public S2CAudioTerminate(SessionContext context,MsgService msg){
		super(context,msg);
	}
	
	@Override
	public Result process() {

		Result result = new Result();		

		// Check parameters
		String fr = msg.getRecordField("fr", null);
		if(fr == null || fr.length() == 0){
			// A missing sender becomes "", so the key is the stream id alone, for example "7".
			fr = "";
		}
		
		String strSi = msg.getRecordField("si", "0");
		
		int si = Integer.parseInt(strSi);
		
		AudioMessageInfo audioMsg = mediaMgr.getAudioInfo(new StringBuilder(String.valueOf(fr)).append(si).toString());
		if(audioMsg == null){
			result.setCode(109);
			result.setText("S2C Audio Terminate : No audio message[fr="+fr+",si="+si+"]");
			// With no matching stream, the received message itself goes to the audio queue and
			// code 109 carries the reason text.
			context.getQAudio().add(msg, false);
		} else {
			// Notify Terminate Audio
			audioMsg.setAudioTerminate(true);
			audioMsg.setDuration("(!)");
			audioMsg.getAttachments().get(0).setStat(MIMSConst.ATTACH_STAT_AUDIO_TERMINATE);
			IMTaskManager taskMgr = IMTaskManager.getIntance();
			if(audioMsg.getTransType().equals("R")){
                if(audioMsg.getCheckRecvAudioTask() != null)
                {
                    audioMsg.getCheckRecvAudioTask().terminate();
                    // Queued audio for this stream id is cleared only when a check task existed.
                    context.getQAudio().clear(Integer.toString(audioMsg.getStreamID()));
                }
				audioMsg.getConv().addMessage(audioMsg, false);
				taskMgr.sendOutMessage(1011, audioMsg);
				// Clearing streamingaudioMsg drops the reference that S2CBeginAudio set.
				DataManager.getIntance().streamingaudioMsg = null;
                IMLog.d("[TALKY]", "S2C  Audio Terminate : audio message[fr="+fr+",si="+si+"]");
			} else if(mediaMgr.getRecordingAudio() != null){
                mediaMgr.getRecordingAudio().stopBySystem();
			}
			mediaMgr.removeAudioInfo(new StringBuilder(String.valueOf(fr)).append(si).toString());
			if(audioMsg.getTransType().equals("S")){
				audioMsg.getConv().addMessage(audioMsg, false);
				audioMsg.clearRawData();
				taskMgr.sendOutMessage(1014, audioMsg);
			}
		}
		return result;
	}
}
