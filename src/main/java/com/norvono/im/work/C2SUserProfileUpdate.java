/*
 * Builds a profile update that carries only what passes its own check. Name, status text, picture
 * URI and memo are each added separately, so unset values are left out of the message.
 */
package com.norvono.im.work;

import com.norvono.im.data.SessionContext;
import com.norvono.im.message.MsgCommon;
import com.norvono.im.message.MsgService;
import com.norvono.im.message.handler.MsgManager;

// 5052 개인 프로파일 갱신 통보 (C-S)
public class C2SUserProfileUpdate extends BaseSendMsg {
	String name;
	String statusText;
	String picURI;
	String memo;
	boolean pictureModified;

	public C2SUserProfileUpdate() {
	}

	public C2SUserProfileUpdate(SessionContext context, MsgManager mgr) {
		super(context, mgr);
	}

	public MsgCommon makeSendMessage() {
		MsgService msg = new MsgService();
		makeCommonMessageField(msg);
		msg.setServiceID(context.getServiceID());
		msg.setCommand(MsgService.CMD_C2S_USER_PROFILE_UPDATE);
		// Name needs non-blank text, while status text and memo are sent whenever they are
		// non-null, empty strings included.
		if (name != null && name.trim().length() != 0)
			msg.addRecordField("n", name);
		if (statusText != null)
			msg.addRecordField("sm", statusText);
		// pictureModified forces pu to be sent. For example, picURI "" with pictureModified true
		// still adds pu with the empty value.
		if ((picURI != null && picURI.trim().length() != 0) || pictureModified) {
			msg.addRecordField("pu", picURI);
		}
		if(memo != null) {
			msg.addRecordField("m", memo);
		}
		return msg;
	}

	public void setName(String name) {
		this.name = name;
	}
	public void setStatusText(String statusText) {
		this.statusText = statusText;
	}
	public void setPicURI(String picURI) {
		this.picURI = picURI;
	}
	public String getPicURI() {
		return picURI;
	}
	public void setMemo(String memo) {
		this.memo = memo;
	}
	public void setPictureModified(boolean pictureModified) {
		this.pictureModified = pictureModified;
	}
}
