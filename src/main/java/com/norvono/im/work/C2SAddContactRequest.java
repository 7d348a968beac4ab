/*
 * Builds an add-contact request: a "cl=" record with the personal contact list's type, then one
 * "id=" record per name in addUserList, which must be set before process() runs. No reply is
 * parsed, so a successful send returns the default Result.
 */
package com.norvono.im.work;

import com.norvono.im.data.SessionContext;
import com.norvono.im.message.MsgCommon;
import com.norvono.im.message.MsgService;
import com.norvono.im.message.handler.MsgManager;

import java.util.Vector;

public class C2SAddContactRequest extends BaseSendMsg {
	Vector<String> addUserList;
	String userName;
	String nickName;
	
	public C2SAddContactRequest() {
		super();
	}
	
	public C2SAddContactRequest(SessionContext context, MsgManager mgr) {
		super(context, mgr);
	}
	
	@Override
	public MsgCommon makeSendMessage() {
		String type = context.getPersonalContactList().getType();
		MsgService msg = new MsgService();
		makeCommonMessageField(msg);
		msg.setServiceID(context.getServiceID());
		msg.setCommand(MsgService.CMD_C2S_ADD_CONTACT_REQUEST);
		msg.addRecord(("cl="+type).getBytes());

		// Records keep the list's order, and duplicates are sent as they are; getBytes uses the
		// platform default charset.
		for (int i = 0; i < addUserList.size(); i++) {
			msg.addRecord(("id="+addUserList.get(i)).getBytes());
		}
		
		return msg;
	}

	public void setAddUserList(Vector<String> addUserList) {
		this.addUserList = addUserList;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}
	
}
