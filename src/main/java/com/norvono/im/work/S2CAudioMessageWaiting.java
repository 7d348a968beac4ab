/*
 * Turns a waiting-audio notice into a stored received audio message. Required fields are checked
 * one by one, and any failure sets code 109 and drops the partly filled message. On success the
 * message joins its conversation and message 1025 is sent. It reuses the local id and register
 * time of an earlier message with the same sender and stream id.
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

public class S2CAudioMessageWaiting extends BaseRecvMsg {

	MessageList list;
	
	public S2CAudioMessageWaiting(SessionContext context, MsgService msg) {
		super(context, msg);
		list = context.getMessageList();
	}

	@Override
	public Result process() {
		Result result = new Result();
		
		AudioMessageInfo audioMsg = new AudioMessageInfo("R");
		
		String mi = msg.getRecordField("mi", null);		
		if (mi == null || mi.length() == 0){
			result.setCode(109);			
		} else {	
			audioMsg.setMessageID(mi);
			
			String fr = msg.getRecordField("fr", null);
			if (fr == null || fr.length() == 0){
				result.setCode(109);
			} else {
				audioMsg.setFrom(fr);
				audioMsg.setThreadID(msg.getRecordField("ti", null));
				
				String strsi = msg.getRecordField("si", "0");
				// A non-numeric stream id throws NumberFormatException out of process.
				audioMsg.setStreamID(Integer.parseInt(strsi));
				
				String rl = msg.getRecordField("rl", "");
				// rl defaults to empty and only null is rejected, so an empty recipient list is
				// accepted here, unlike in S2CBeginAudio.
				if (rl == null){
					result.setCode(109);
				} else {					
					audioMsg.setTo(rl);	
					
					String md = msg.getRecordField("md", null);
					if (md == null || md.length() == 0){
						result.setCode(109);
					} else {
						audioMsg.setDuration(md);		
											
						String ts = msg.getRecordField("ts", null);
						if (ts == null || ts.length() == 0){
							result.setCode(109);
						} else {							
							audioMsg.setSvrTimeStamp(ts);
							audioMsg.setText(msg.getRecordField("m", null));				
							
							Attachment attachment = new Attachment();
							// S2CAudioDone and S2CAudioTerminate update the audio status through
							// attachment 0, which is this one.
							attachment.setStat(MIMSConst.ATTACH_STAT_AUDIO_SAF);
							audioMsg.addAttachment(attachment);
							
							String mt = msg.getRecordField("mt", "0");
							audioMsg.setMessageType(Integer.parseInt(mt));
							
                            MessageList mList = MessageList.getIntance();                            
                            ConversationList gList = ConversationList.getInstance();
                            Conversation conv;
                                                        
                            // When an earlier message exists for this sender and stream, this one
                            // takes over its local id and register time. The receive check task of
                            // the live MediaManager entry, keyed by sender plus stream id, is then
                            // stopped.
                            AudioMessageInfo oldAudioMsg = mList.findByStreamID(audioMsg.getFrom(), audioMsg.getStreamID());
                            if (oldAudioMsg != null) {
                                audioMsg.setLocalID(oldAudioMsg.getLocalID());
                                audioMsg.setRegisterTime(oldAudioMsg.getRegisterTime());
                                AudioMessageInfo liveAudioMsg = MediaManager.getInstance().getAudioInfo(audioMsg.getFrom() + audioMsg.getStreamID());
                                if (liveAudioMsg != null && liveAudioMsg.getCheckRecvAudioTask() != null){
                                	liveAudioMsg.getCheckRecvAudioTask().stopCheck();
                                }
                                // Both branches look up the conversation and fall back to
                                // makeConversation when none matches.
                                conv = gList.searchConvID(audioMsg);
                                if (conv == null) {
                                    conv = gList.makeConversation(audioMsg);
                                }
                            } 
							else {
								conv = gList.searchConvID(audioMsg);
								if (conv == null) {
									conv = gList.makeConversation(audioMsg);
								}
							}
							
							audioMsg.setConv(conv);
							audioMsg.setConvID(conv.getConvID());
							conv.setThreadID(audioMsg.getThreadID());
							// The thread id from "ti" overwrites the conversation's own before the
							// message is added and 1025 announces it.
							conv.addMessage(audioMsg, false);
							IMTaskManager.getIntance().sendOutMessage(1025, audioMsg);
						}
					}
				}
			}
		}		
		return result;
	}
}
