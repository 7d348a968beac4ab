/*
 * Answers a server NAK by resending audio chunks. "sn" lists chunk indices separated by commas,
 * and each chunk is taken from the stream's audio hash. It is sent again through a new C2SAudio
 * carrying the stream id, length, index and bytes.
 */
package com.norvono.im.work;

import com.norvono.im.data.AudioMessageInfo;
import com.norvono.im.data.IMAudio;
import com.norvono.im.data.Result;
import com.norvono.im.data.SessionContext;
import com.norvono.im.message.MsgService;
import com.norvono.im.message.handler.MsgManager;

import java.util.HashMap;
import java.util.StringTokenizer;

/**
 * Send Message Server -> Send Message Client
 * @see MediaManager
 */
public class S2CAudioNAK extends BaseRecvMsg{
	
	MediaManager mediaMgr = MediaManager.getInstance();
	
	public S2CAudioNAK(MsgService msg){
		super(msg);
	}
	
	public S2CAudioNAK(SessionContext context,MsgService msg){
		super(context,msg);
	}

	@Override
	public Result process() {

		Result result = new Result();

		// get Parameters
		String strSi = msg.getRecordField("si", "0");

		// Check Parameter
		int si = Integer.parseInt(strSi);
		AudioMessageInfo audioMsg = mediaMgr.getAudioInfo(Integer.toString(si));
		if(audioMsg == null){
			result.setCode(109);
		} else {
			MsgManager msgMgr = MsgManager.getInstance();
			HashMap<String, IMAudio> audioHash = audioMsg.getAudioHash();
			StringTokenizer st = new StringTokenizer(msg.getRecordField("sn",""),",");
			
			IMAudio ima;
			String idx;
			// resend each audio chunk listed in the NAK
			while(st.hasMoreTokens()){
				// Tokens are trimmed, so "3, 4" gives "3" and "4", and these must match the hash
				// keys exactly.
				idx = st.nextToken().trim();
				ima = audioHash.get(idx);
				// Within the loop this local msg hides the received message; "sn" was already read
				// when the tokenizer was built.
				C2SAudio msg = new C2SAudio(context, msgMgr);
				msg.setSi(audioMsg.getStreamID());
				msg.setSl(ima.getLength());
				msg.setAi(ima.getIndex());
				msg.setAudio(ima.getbAudio());
				Result sent = msg.process();
				// While the result's code is 0, each resend's result replaces it, so the first
				// nonzero code is kept.
				if(result.getCode() == 0){
					result = sent;
				}
			}
		}
		return result;
	}
}
