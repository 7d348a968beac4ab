/*
 * Reads the thread id, stream id and timestamp from a begin-audio response into fields that the
 * getters expose. Call process first, because until then the fields are null and 0. A non-numeric
 * "si" throws.
 */
package com.norvono.im.work;

import com.norvono.im.data.Result;
import com.norvono.im.data.SessionContext;
import com.norvono.im.message.MsgService;

public class S2CBeginAudioResponse extends BaseRecvMsg {

	String ti;
	int si;
	String ts;
	
	public S2CBeginAudioResponse(MsgService msg){
		super(msg);
	}

	public S2CBeginAudioResponse(SessionContext context,MsgService msg){
		super(context,msg);
	}
	
	@Override
	public Result process() {
		Result result = new Result();
		
		ti = msg.getRecordField("ti", null);
		
		String strsi = msg.getRecordField("si", "0");
		si = Integer.parseInt(strsi);
		ts = msg.getRecordField("ts", null);
		return result;
	}

	public String getTs() {
		return ts;
	}

	public String getTi() {
		return ti;
	}

	public int getSi() {
		return si;
	}
}
