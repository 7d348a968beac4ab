/*
 * Starts receiving an audio stream. It checks the sender, recipients and timestamp, setting code
 * 109 when any is missing. It links the new message to an earlier one with the same sender and
 * stream id, then finds its conversation, and queues the request if that conversation is being
 * deleted. Otherwise it starts a receive check task and decides whether to play live. It then
 * registers the message with MediaManager, where S2CAudio, S2CAudioDone and S2CAudioTerminate look
 * streams up, and sends 1010 to show it.
 */
package com.norvono.im.work;

import com.norvono.im.data.Attachment;
import com.norvono.im.data.AudioMessageInfo;
import com.norvono.im.data.Conversation;
import com.norvono.im.data.ConversationList;
import com.norvono.im.data.MIMSConst;
import com.norvono.im.data.MessageList;
import com.norvono.im.data.Result;
import com.norvono.im.data.SessionContext;
import com.norvono.im.message.MsgService;
import com.norvono.im.ui.DataManager;
import com.norvono.util.IMLog;

/**
 * Send Message Client <- Send Message Server
 * @see MediaManager
 */
public class S2CBeginAudio extends BaseRecvMsg{

	MediaManager mediaMgr = MediaManager.getInstance();

	public S2CBeginAudio(SessionContext context,MsgService msg){
		super(context,msg);
	}
	
	@Override
	public Result process() {

		Result result = new Result();
		
		AudioMessageInfo audioMsg = new AudioMessageInfo("R");
		
		// Check parameters
		String fr = msg.getRecordField("fr", null);
		if(fr == null || fr.length() == 0){
			result.setCode(109);
		}else{			
			audioMsg.setFrom(fr);
			audioMsg.setThreadID(msg.getRecordField("ti", null));
			
			String strsi = msg.getRecordField("si", "0");
			audioMsg.setStreamID(Integer.parseInt(strsi));
			
			String rl = msg.getRecordField("rl", "");
			// Unlike S2CAudioMessageWaiting, an empty recipient list is rejected here.
			if (rl == null || rl.length() == 0){
				result.setCode(109);
			}else{
				audioMsg.setTo(rl);	
				String ts = msg.getRecordField("ts", null);
				if (ts == null || ts.length() == 0){
					result.setCode(109);
				} else {
					audioMsg.setSvrTimeStamp(ts);
					audioMsg.setText(msg.getRecordField("m", null));
					Attachment attach = new Attachment();
					attach.setStat(MIMSConst.ATTACH_STAT_AUDIO_NONE);
					audioMsg.addAttachment(attach);
					String mt = msg.getRecordField("mt", "0");
					int mType = Integer.parseInt(mt);
					audioMsg.setMessageType(mType);
                    MessageList mList = MessageList.getIntance();
                    ConversationList gList = ConversationList.getInstance();
					AudioMessageInfo oldAudioMsg = mList.findByStreamID(audioMsg.getFrom(), audioMsg.getStreamID());
                    Conversation conv;
					if(oldAudioMsg != null) {
						// An earlier message of type 0 takes the new type and is saved through
						// msgTp_Updata; either way its local id and register time carry over.
						if(oldAudioMsg.getMessageType() == 0){
							oldAudioMsg.setMessageType(mType);
							MessageList.getIntance().msgTp_Updata(oldAudioMsg);
						}
						audioMsg.setLocalID(oldAudioMsg.getLocalID());
                        audioMsg.setRegisterTime(oldAudioMsg.getRegisterTime());
                        conv = gList.searchConvID(audioMsg);
                        if (conv == null) {
                            conv = gList.makeConversation(audioMsg);
                        }
					} else {
                        conv = gList.searchConvID(audioMsg);
						if (conv != null) {
							// A new stream for a conversation being deleted is queued, and process
							// returns at once with the result untouched and nothing registered.
							if(conv.isDeleting()){
								context.getQAudio().add(msg);
								return result;
							}
						} else {
							conv = gList.makeConversation(audioMsg);
						}
					}
                    audioMsg.setConv(conv);
					audioMsg.setConvID(conv.getConvID());
					conv.setThreadID(audioMsg.getThreadID());
					// This repeats the deleting check for the earlier-message branch, which does
					// not return above, so that case is queued too.
					if(conv != null && conv.isDeleting()) {
						context.getQAudio().add(msg);
					} else {
						// The check task starts before the message is registered; S2CAudio calls
						// notifyCheck on it for each chunk until end audio, and S2CAudioTerminate
						// ends it.
						CheckRecvAudioTask checkRevAudioTask = new CheckRecvAudioTask(audioMsg);
						checkRevAudioTask.start();
						audioMsg.setCheckRecvAudioTask(checkRevAudioTask);	
						// Live play needs available level 1, auto-play on, a matching active
						// conversation and screen 1 or 7; in every branch streamingaudioMsg points
						// at this message.
						if (mediaMgr.getAudioAvailLevel() == 1) {
							if(!(context.getSystemConfig().isAutoAudioPlayYN())) {
								audioMsg.setOnStream(false);							
								DataManager.getIntance().streamingaudioMsg = audioMsg;
							} else {
								Conversation activeConv = context.getActiveConversation();		            		   
		            			if((activeConv != null) && (audioMsg.getConvID().equals(activeConv.getConvID()))
		            					&& ((context.getCurrentScreen() == 1) || (context.getCurrentScreen() == 7))) {
		            				audioMsg.setOnStream(true);
		            				DataManager.getIntance().streamingaudioMsg = audioMsg;
		            				// From audio state 1 or 4, file and stream playback are
		            				// stopped and the state becomes 2 before chunks arrive.
		            				if (mediaMgr.getAudioState() == 1 || mediaMgr.getAudioState() == 4) {
		        						mediaMgr.stopFileByStream();
		        						mediaMgr.stopFile();
		        						mediaMgr.stopStream();
		        						  IMLog.d("11", "2222222222 bgin audio 222222222222222");
		        					    mediaMgr.setAudioState(2);
		        					}  
		            			} else {
		            				audioMsg.setOnStream(false);
		            				DataManager.getIntance().streamingaudioMsg = audioMsg;
		            			}
							}
						} else {
							audioMsg.setOnStream(false);
							DataManager.getIntance().streamingaudioMsg = audioMsg;
						}					
						conv.addMessage(audioMsg, false);
						mediaMgr.setCurrentAudioInfo(audioMsg);
						mediaMgr.addAudioInfo(audioMsg);
						
						IMTaskManager taskMgr = IMTaskManager.getIntance();
						if(audioMsg.isOnStream()){
							taskMgr.sendOutMessage(1010, audioMsg);
						} else {
							// A stream that is not live is still announced when the singleton
							// session's screen is 7.
							if(SessionContext.getInstance().getCurrentScreen() == 7) {								
								taskMgr.sendOutMessage(1010, audioMsg);
							}
						}
					}					
				}
			}
		}
		return result;
	}
}
