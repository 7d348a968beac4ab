/*
 * Asks the server which contacts are subscribers and updates their div values. makeSendMessage
 * sends the user name of each contact in the copied table whose div is not 3, and parseRecvMessage
 * waits for the subscriber list reply. processDetails then reconciles the copy against that list
 * and returns it as the result's addition. setMemberList must be called before process().
 */
package com.norvono.im.work;

import com.norvono.im.data.PersonalContact;
import com.norvono.im.data.PersonalInfo;
import com.norvono.im.data.Result;
import com.norvono.im.data.SessionContext;
import com.norvono.im.message.MsgCommon;
import com.norvono.im.message.MsgService;
import com.norvono.im.message.handler.MsgManager;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class C2SCheckForSubscribers extends BaseSendMsg {
	Hashtable<String, PersonalContact> memberList;
	BaseRecvMsg response;
	
	public C2SCheckForSubscribers() {
		super();
	}
	
	public C2SCheckForSubscribers(SessionContext context, MsgManager mgr) {
		super(context, mgr);
	}
	
	@Override
	public MsgCommon makeSendMessage() {
		MsgService msg = new MsgService();
		makeCommonMessageField(msg);
		msg.setServiceID(context.getServiceID());
		msg.setCommand(MsgService.CMD_C2S_CHECK_FOR_SUBSCRIBERS);
		Enumeration<String> e = memberList.keys();
		while(e.hasMoreElements()){
			String userName = e.nextElement();
			PersonalContact pc = memberList.get(userName);
			if (pc.getDiv() != 3)
				msg.addRecord(("id=" + pc.getUserName()).getBytes());
		}
		return msg;
	}

	@Override
	public Result parseRecvMessage() {
		// An error reply takes the session's stored error as the result and clears it; any other
		// command leaves result unchanged.
		MsgService rMsg = (MsgService) mgr.receive(4051);
		
		if (rMsg == null) {
			return new Result(107, (String) null);
		} else {
			if (rMsg.getCommand() == MsgService.CMD_S2C_SUBSCRIBER_LIST) {
				response = new S2CSubscriberList(context, rMsg);
				result = response.process();
			} else if (rMsg.getCommand() == MsgService.CMD_ERROR) {
				result = context.getError().getResult();
				context.setError(null);
			}

			return result;
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public Result processDetails() {
		// Runs only when the parsed code was 0, and expects the addition to be a Vector of user
		// names built by S2CSubscriberList.
		Vector<String> userNameList = (Vector<String>)result.getAddition();
		Enumeration<String> e = memberList.keys();
		while(e.hasMoreElements()){
			String username = e.nextElement();
			String key = username;
			PersonalContact pc = memberList.get(username);
			
			// Keys starting with '0' are compared in international form, the country code from
			// personal info plus the rest, e.g. country "44" and "0123" give "44123"; the original
			// key is still used for removal.
			if (username.charAt(0) == '0') {
				PersonalInfo pi = SessionContext.getInstance().getPersonalInfo();
				username = String.format("%s%s", pi.getTelCountry(), username.substring(1));
			}
			
			// 가입자 목록에 없는 연락처는 상태를 바꾸거나 목록에서 뺀다
			if (!userNameList.contains(username)) {
				if (pc.getDiv() == 1 || pc.getDiv() == 2) {
					pc.setDiv(4);
				} 
				else if (pc.getDiv() == 0) {
					memberList.remove(key);
				}
			} else {
				if (pc.getDiv() != 0 && pc.getDiv() != 2) {
					pc.setDiv(1);
				}
			}
		}
		
		result.setAddition(memberList);
		
		return result;		
	}
	/**
	 * Hashtable.clone copies the table but not the PersonalContact objects, so removals stay in
	 * the copy while setDiv changes are also seen through the caller's contacts.
	 */
	public void setMemberList(Hashtable<String, PersonalContact> memberList) {
		this.memberList = (Hashtable)memberList.clone();
	}
}
