/*
 * Handles one incoming audio chunk for a stream being received. The stream is found in
 * MediaManager under the sender plus the stream id, and the chunk is wrapped in an IMAudio.
 * Depending on auto-play settings, the active conversation, the screen and the audio state, the
 * chunk may be played live through playStream. Every chunk that reaches a found, unterminated
 * stream is stored on its AudioMessageInfo, which also tracks the last played index and the total
 * length.
 */
package com.norvono.im.work;

import com.norvono.im.data.AudioMessageInfo;
import com.norvono.im.data.Conversation;
import com.norvono.im.data.IMAudio;
import com.norvono.im.data.Result;
import com.norvono.im.data.SessionContext;
import com.norvono.im.message.MsgService;
import com.norvono.im.ui.DataManager;
import com.norvono.util.IMLog;

/**
 * Audio Data
 * @see MediaManager
 */
public class S2CAudio extends BaseRecvMsg{

	MediaManager mediaMgr = MediaManager.getInstance();
	
	public S2CAudio(MsgService msg){
		super(msg);
	}

	public S2CAudio(SessionContext context,MsgService msg){
		super(context,msg);
	}
	
	@Override
	public Result process() {
		
		Result result = new Result();		
		// Field reads below that take no index use record 0; the audio bytes come from record 1.
		msg.setRecordIndex(0);
		
		// Check parameters		
		String fr = msg.getRecordField("fr", null);
		if(fr == null || fr.length() == 0){
			result.setCode(109);
		}else{			
			String strSi = msg.getRecordField("si", "0");
			String strSl = msg.getRecordField("sl", "0");
			String strAi = msg.getRecordField("ai", "0");
			
			/**
			 * Parameters : IMAudio Parameters
			 */          
			int si = Integer.parseInt(strSi);		//StreamID
			// The reported length drops one, just as the leading byte is dropped from the raw data
			// below; for example, sl "161" gives 160.
			int length = Integer.parseInt(strSl)-1;	//Length
			int index = Integer.parseInt(strAi);	//AudioIndex
				
			byte[] bTemp = msg.getBinRecord(1);     //Audio Raw Data      	
        	// Copies everything after the first byte; a zero-length record throws
        	// NegativeArraySizeException here.
        	byte[] b = new byte[bTemp.length-1];
			System.arraycopy(bTemp, 1, b, 0, bTemp.length-1);
			
            // The key is the sender text followed by the stream id, so fr "u1" with si 7 gives
            // "u17".
            AudioMessageInfo audioMsg = mediaMgr.getAudioInfo(new StringBuilder(String.valueOf(fr)).append(si).toString());
            if(audioMsg == null){
                result.setCode(109);
            } else {
                if(audioMsg.isAudioTerminate()){
                	result.setCode(130);
				} else {
					IMAudio imAudio = new IMAudio();
		            imAudio.setCodec((byte) 0);
		            imAudio.setType(1);
		            imAudio.setDiv(2);
		            imAudio.setIndex(index);
		            imAudio.setLength(length);
		            imAudio.setbAudio(b);					
		            boolean isStartCmd = false;					
		            if(audioMsg.isOnStream() && audioMsg.getPlayStatus() == 3) {		            	
		            	isStartCmd = true;
		            } else 	{
		            	if (mediaMgr.getAudioAvailLevel() == 1) {
		            		// Live playback is tried only when the available level is 1, auto-play
		            		// is on, isIsCalls is false, the chunk's conversation is active and
		            		// screen 1 or 7 is shown; otherwise the stream is marked not live.
		            		if(!(context.getSystemConfig().isAutoAudioPlayYN()) || (DataManager.getIntance().isIsCalls())){
		            			audioMsg.setOnStream(false);
		            		} else {		         
		            			Conversation activeConv = context.getActiveConversation();		            		   
		            			if((activeConv != null) && (audioMsg.getConvID().equals(activeConv.getConvID()))
		            					&& ((context.getCurrentScreen() == 1) || (context.getCurrentScreen() == 7))) {
		            				audioMsg.setOnStream(true);	
		            				if (mediaMgr.getAudioState() == 1 || mediaMgr.getAudioState() == 4) {
		            				    mediaMgr.setAudioState(2);
		            				}		            				
		            				
		            				if (audioMsg.getMessageType() == 1 && mediaMgr.getAudioState() == 3) {		            					
		            					IMLog.e("[TALKY]", "getAudioState1 : "+mediaMgr.getAudioState());
		            				} else {
		            					// The start packet is sent before the chunk unless the
		            					// message is type 1 with audio state 3, in which case only
		            					// a log line is written.
		            					IMAudio imAudioT = new IMAudio(1, 1, 0, 1, new byte[]{'S'});
		            					mediaMgr.playStream(imAudioT);
		            				}	            				   				
		            				isStartCmd = true;		             			          			
		            			} else {
		            				audioMsg.setOnStream(false);
		            			}
		            		}
		            	} else {
		            		audioMsg.setOnStream(false);
		            	}
		            }
		            
		            // For type 1 with audio state 3, the chunk is neither played nor counted as
		            // inserted; it is only stored below.
		            if (audioMsg.getMessageType() == 1 && mediaMgr.getAudioState() == 3) {		            	
		            	IMLog.e("[TALKY]", "getAudioState2 : "+mediaMgr.getAudioState());
					} else {
						// Only indices above the last inserted one are played, so late or repeated
						// chunks are stored but not replayed; for example, with last 5, index 4
						// stays silent.
						if(index > audioMsg.getLastInsertedIndex()){					
							//Audio Streaming Play
			                if(audioMsg.isOnStream()){					               					
			                    // isStartCmd stops a second start packet when this call already
			                    // sent one or the stream was already playing with play status 3.
			                    if(audioMsg.getLastInsertedIndex() == 0 && !isStartCmd){		                    						                        
			                    	IMAudio imAudioT = new IMAudio(1, 1, 0, 1, new byte[]{'S'});
			                       	mediaMgr.playStream(imAudioT); 	                    	
			                    }
			                    mediaMgr.playStream(imAudio);
			                }
							audioMsg.setLastInsertedIndex(index);
						}	        
					}
		            audioMsg.addAudio(imAudio);
		            audioMsg.setLength(audioMsg.getLength() + length);
		            if(!audioMsg.isEndAudio()){
		                CheckRecvAudioTask task = audioMsg.getCheckRecvAudioTask();
		                if(task != null)
		                {
		                    task.notifyCheck();
		                }
		            }
				}
            }           
		}		
		return result;
	}
}
