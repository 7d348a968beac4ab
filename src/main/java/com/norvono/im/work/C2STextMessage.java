/*
 * Sends a text message and waits for its echo. makeSendMessage packs the recipient, IDs,
 * attachment fields, type and raw text body, and drops the message from the session's
 * not-responded queue if it is queued under the same ID. parseRecvMessage then waits for the reply
 * keyed by mi and 4011. When no reply comes, it puts textMsg back into that queue. mi and textMsg
 * must be set before these calls.
 */
package com.norvono.im.work;

import com.norvono.im.data.Result;
import com.norvono.im.data.SessionContext;
import com.norvono.im.data.TextMessageInfo;
import com.norvono.im.message.MsgCommon;
import com.norvono.im.message.MsgService;
import com.norvono.im.message.handler.MsgManager;

// 4011 텍스트메시지 독출 요구 (C-S)
public class C2STextMessage extends BaseSendMsg {
	String to;
	String mi;
	String an;
	String al;
	String as;
	String at;
	String ti;
	int mt;
	byte[] txt;	
	TextMessageInfo textMsg;


	public C2STextMessage () {}
	public C2STextMessage(SessionContext context, MsgManager mgr) {
		super(context, mgr);
		to = "";
		an = "";
		al = "";
		as = "";
		at = "";
		mt = 0;
	}
	@Override
	public MsgCommon makeSendMessage() {
		MsgService msg = new MsgService();		
		makeCommonMessageField(msg);
		msg.setServiceID(context.getServiceID());
		msg.setCommand(MsgService.CMD_C2S_TEXT_MESSAGE);
		msg.addRecordField("to", to);
		msg.addRecordField("mi", mi);
		msg.addRecordField("an", an);
		msg.addRecordField("al", al);
		msg.addRecordField("as", as);
		msg.addRecordField("at", at);
		msg.addRecordField("ti", ti);
		msg.addRecordField("mt", Integer.toString(mt));
		// The text body is added as a separate record after the field record, not as a named
		// field.
		msg.addRecord(txt);
		// Queue not resp에서 제거
		TextMessageInfo txtMsg = (TextMessageInfo)context.getQNotRespList().get(mi);
		if(txtMsg != null) {
			// Removal also requires the queued entry's own ID to equal mi, so an entry under this
			// key that carries another ID stays in place.
			if(txtMsg.getMessageID().equals(mi)) {
				context.getQNotRespList().remove(mi);
			}
		}
		
		return msg;
	}
	
	@Override
	public Result parseRecvMessage() {
		MsgService rMsg = (MsgService) mgr.receive(mi, 4011);
		if(rMsg == null) {
			// Add to queue not resp
			context.getQNotRespList().put(mi, textMsg);
			// Code 107 means no reply arrived, and textMsg stays queued under mi.
			return new Result(107, null);
		}
		if(rMsg.getCommand() == MsgService.CMD_S2C_TEXT_MESSAGE_ECHO) {
			S2CTextMessageEcho response = new S2CTextMessageEcho(rMsg);
			result = response.process();
			if(result.getCode() == 0) {
				// An echo for another message ID is handed back to the manager for its owner, and
				// the code-0 result is still returned.
				if(mi.equals(response.getMi()) == false) {
					mgr.reinsertRespMsg(rMsg);
				} else {
					// Only a matching echo stamps the server timestamp on textMsg and attaches the
					// recipient list to the result.
					textMsg.setSvrTimeStamp(response.getTs());
					result.setAddition(response.getRecipients());
				}
			}
		} else if (rMsg.getCommand() == MsgService.CMD_ERROR) {		// ERROR 
			// On an error command, the session's stored error supplies the result and is cleared
			// once read.
			result = context.getError().getResult();
			context.setError(null);
		}
		return result;
	}
	public void setTo(String to) {
		this.to = to;
	}
	public void setMi(String mi) {
		this.mi = mi;
	}
	public void setAn(String an) {
		this.an = an;
	}
	public void setAl(String al) {
		this.al = al;
	}
	public void setAs(String as) {
		this.as = as;
	}
	public void setAt(String at) {
		this.at = at;
	}
	public void setTi(String ti) {
		this.ti = ti;
	}
	public void setMt(int mt) {
		this.mt = mt;
	}
	public void setTxt(byte[] txt) {
		this.txt = txt;
	}
	public void setTextMsg(TextMessageInfo textMsg) {
		this.textMsg = textMsg;
	}
}
