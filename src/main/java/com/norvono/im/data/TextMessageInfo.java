/*
 * Adds a message type code and an offline flag to MessageInfo, with plain accessors; the String
 * constructor passes its value to the superclass.
 */
package com.norvono.im.data;

public class TextMessageInfo extends MessageInfo {
	
	private static final long serialVersionUID = -425094983063171630L;
	
	int messageType;
	boolean offline;

	public TextMessageInfo() {
	}

	public TextMessageInfo(String transType) {
		super(transType);
	}

	public int getMessageType() {
		return messageType;
	}

	public void setMessageType(int messageType) {
		this.messageType = messageType;
	}

	public boolean getOffline() {
		return this.offline;
	}

	public void setOffline(boolean offline) {
		this.offline = offline;
	}
}
