/*
 * Builds a block-contact request with a fixed cl=fr field and, when a non-blank username is set,
 * an id field. No reply is parsed, so a successful send returns the default Result.
 */
package com.norvono.im.work;

import com.norvono.im.data.PersonalContact;
import com.norvono.im.data.SessionContext;
import com.norvono.im.message.MsgCommon;
import com.norvono.im.message.MsgService;
import com.norvono.im.message.handler.MsgManager;

public class C2SBlockContact extends BaseSendMsg {
	PersonalContact personalContact;
	String username;
	String contactList;
	BaseRecvMsg response;
	public C2SBlockContact() {
		super();
	}
	public C2SBlockContact(SessionContext context, MsgManager mgr) {
		super(context, mgr);
	}
	
	@Override
	public MsgCommon makeSendMessage() {
		MsgService msg = new MsgService();
		makeCommonMessageField(msg);
		
		msg.setServiceID(context.getServiceID());
		msg.setCommand(MsgService.CMD_C2S_BLOCK_CONTACT);
		msg.addRecordField("cl", "fr");
		// A null or blank username leaves out the id field, but the message is still sent.
		if (username !=null && username.trim().length() > 0)
			msg.addRecordField("id", username);
		return msg;
	}
	
	public void setPersonalContact(PersonalContact pc) {
		this.personalContact = pc;
	}
	
	public void setUsername(String username) {
		this.username = username;
	}
	
	public void setContactList(String contactList) {
		this.contactList = contactList;
	}
}
