/*
 * Requests one user's profile and parses the reply. makeSendMessage takes the id from
 * personalContact when it is set, otherwise from userName, and remembers it in id.
 * parseRecvMessage then waits for the reply keyed by that id and 5050, so the two calls must run
 * in that order. A profile reply is processed by S2CUserProfile with the same personalContact, and
 * an error reply takes the session's stored error.
 */
package com.norvono.im.work;

import com.norvono.im.data.PersonalContact;
import com.norvono.im.data.Result;
import com.norvono.im.data.SessionContext;
import com.norvono.im.message.MsgCommon;
import com.norvono.im.message.MsgService;
import com.norvono.im.message.handler.MsgManager;

// 5050 개인 프로파일 요구 (C-S)
public class C2SUserProfile extends BaseSendMsg {
	
	String userName;
	String id;
	PersonalContact personalContact;
	BaseRecvMsg response;

	public C2SUserProfile() {
	}

	public C2SUserProfile(SessionContext context, MsgManager mgr) {
		super(context, mgr);
	}

	@Override
	public MsgCommon makeSendMessage() {
		MsgService msg = new MsgService();
		makeCommonMessageField(msg);
		msg.setServiceID(context.getServiceID());
		msg.setCommand(MsgService.CMD_C2S_USER_PROFILE);
		// personalContact wins over userName. With neither set, no id field is sent and id stays
		// null.
		if (personalContact != null) {
			msg.addRecordField("id", personalContact.getUserName());
			id = personalContact.getUserName();
		} else if (userName != null) {
			msg.addRecordField("id", userName);
			id = userName;
		}
		return msg;
	}

	@Override
	public Result parseRecvMessage() {
		MsgService rMsg = (MsgService) mgr.receive(id, 5050);
		if (rMsg == null) {
			// Code 107 means no reply arrived for this id.
			return new Result(107, null);
		}
		if (rMsg.getCommand() == MsgService.CMD_S2C_USER_PROFILE) { // USER PROFILE INFO
			response = new S2CUserProfile(context, rMsg);
			((S2CUserProfile)response).setPersonalContact(personalContact);
			result = response.process();
		} else if (rMsg.getCommand() == MsgService.CMD_ERROR) { // ERROR
			result = context.getError().getResult();
			context.setError(null);
		}
		return result;
	}

	public void setPersonalContact(PersonalContact pc) {
		this.personalContact = pc;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
}
