/*
 * Models one chat: its participants, its loaded messages and a summary of its latest message
 * (server time, local ID, text, content type). Messages enter through addMessage, which stamps
 * missing times and read flags in setMessage, updates the summary in setLastMsgDate, adds the
 * message to the in-memory list and saves it to the shared MessageList. Whenever the summary
 * changes, the shared ConversationList is told; it persists the row and moves this conversation to
 * the front. The in-memory list exists only after makeMessageList has loaded it.
 */
package com.norvono.im.data;

import android.graphics.Bitmap;

import com.norvono.util.Utils;

import java.util.StringTokenizer;
import java.util.concurrent.CopyOnWriteArrayList;

public class Conversation {
	
	/**
	 * Null until makeMessageList succeeds; isMsgLoading records that it has.
	 */
	CopyOnWriteArrayList<MessageInfo> msgList;
	SessionContext context = SessionContext.getInstance();
	MessageList mList = MessageList.getIntance();
	ConversationList gList = ConversationList.getInstance();
	Participants pList;
	/**
	 * Server timestamp of the latest message, compared numerically, so it must hold digits only.
	 */
	String lastDateTime;
	String convID;
	String picPath;
	String threadID;
	String lastText;
	String lastMsgID;
	String convName;
	Bitmap displayPic;
	
	/**
	 * Raised by ConversationList while this conversation is being removed.
	 */
	boolean deleting;
	boolean isMsgLoading;
	boolean isVideo;
	int lastContentsType;
	
	/**
	 * For a one-to-one conversation, the contact's picture path and bitmap, when known, are copied
	 * for display.
	 */
	public Conversation(String convID, Participants pList) {
		this(convID);
		this.pList = pList;
		if(pList.getSize() == 1) {
			PersonalContactList pcl = context.getPersonalContactList();
			if(pcl != null) {
				PersonalContact pc = pcl.getDetailsByID(pList.getRecipients());
				if(pc != null) {
					picPath = pc.getPicPath();
					if(pc.getUserPictureBitmap() != null){
						displayPic = pc.getUserPictureBitmap();
					}
				}
			}
		}
	}
	
	public Conversation(String convID) {
		this.convID = convID;
	}
	
	public CopyOnWriteArrayList<MessageInfo> makeMessageList() {
		try {
			// If loading throws, isMsgLoading stays false and the earlier list, possibly null, is
			// returned.
			msgList = mList.load(convID);
			isMsgLoading = true;
		} catch(Exception e) {
		}
		return msgList;
	}
	
	public void setMessage(MessageInfo msg) {
		// Only messages without a register time are stamped; the rest just feed the summary.
		if(msg.getRegisterTime() == null || msg.getRegisterTime().length() == 0) {
			msg.setRegisterTime(Utils.getCurrentDate("yyyyMMddHHmmss"));
			
			// Anything not received ("R") is treated as outgoing, so it is confirmed at once and,
			// when it lacks a server time, gets one derived from its register time as GMT.
			if(!msg.getTransType().equals("R")) {
				msg.setConfirmYN(true);
				if(msg.getSvrTimeStamp() == null || msg.getSvrTimeStamp().trim().length() == 0) {
					String svrTime = Utils.getGmtTime(msg.getRegisterTime());
					msg.setSvrTimeStamp(svrTime);
				}
			} else {
				if(msg instanceof AudioMessageInfo) {
					AudioMessageInfo am = (AudioMessageInfo)msg;
					// A received audio message moves this conversation onto that message's thread
					// ID.
					if(am.getThreadID() != null && !am.getThreadID().equals(threadID)) {
						threadID = am.getThreadID();
					}
					// Streamed audio is marked read only when this conversation is the active one;
					// otherwise it is explicitly marked unread.
					if(am.isOnStream()) {
						Conversation activeConv = context.getActiveConversation();
						if(activeConv != null && activeConv.getConvID().equals(convID)) {
							am.setConfirmYN(true);
						} else {
							am.setConfirmYN(false);
						}
					}
				} else if(msg instanceof TextMessageInfo) {
					// Received text is marked read when this conversation is active; otherwise its
					// flag is left as it came.
					Conversation activeConv = context.getActiveConversation();
					if(activeConv != null && activeConv.getConvID().equals(convID)) {
						msg.setConfirmYN(true);
					}
				}
			}
			
			setLastMsgDate(msg);
		} else {
			setLastMsgDate(msg);
		}
	}
	
	public void setLastMsgDate(MessageInfo msg) {
		String svrTime = msg.getSvrTimeStamp();
		
		// Same message as the current latest but with a different timestamp: only the time is
		// refreshed.
		if(lastMsgID != null && lastMsgID.equals(msg.getLocalID()) && lastDateTime != null && !lastDateTime.equals(msg.getSvrTimeStamp())) {
			lastDateTime = msg.getSvrTimeStamp();
			gList.update(this);
		} else if(!((lastDateTime == null || lastDateTime.trim().length() == 0) && (svrTime != null && svrTime.trim().length() != 0))) {
			if(lastDateTime != null && lastDateTime.trim().length() > 0 && svrTime != null && svrTime.trim().length() > 0 && Long.parseLong(lastDateTime) < Long.parseLong(svrTime)) {
				lastDateTime = msg.getSvrTimeStamp();
				lastMsgID = msg.getLocalID();
				lastText = msg.getText();
				lastContentsType = msg.getContentsType();
				gList.update(this);
			}
		} else {
			lastDateTime = msg.getSvrTimeStamp();
			lastMsgID = msg.getLocalID();
			lastText = msg.getText();
			lastContentsType = msg.getContentsType();
			gList.update(this);
		}
	}
	
	/**
	 * Splits a comma-separated recipient string; null or blank input gives null rather than an
	 * empty set.
	 */
	public Participants makeParticipants(String recipients) {
		Participants parts = null;
		
		if(recipients != null && recipients.trim().length() != 0) {
			parts = new Participants();
			StringTokenizer st = new StringTokenizer(recipients, ",");
			while(st.hasMoreTokens()) {
				parts.add(st.nextToken());
			}
		}
		
		return parts;
	}
	
	public void addMessage(MessageInfo msg) {
		addMessage(msg, true);
	}
	
	/**
	 * setMessage runs here and again inside addMessageIntoList; the second run finds the register
	 * time set and the summary already equal, so it changes nothing. A message not yet saved is
	 * inserted into MessageList and flagged, so later calls update it instead.
	 */
	public void addMessage(MessageInfo msg, boolean toList) {
		setMessage(msg);
		if(toList)
			addMessageIntoList(msg);
		if(!msg.isSave()) {
			mList.add(msg);
			msg.setSave(true);
		} else {
			mList.update(msg);
		}
	}
	
	public static void addNoConvMessage(MessageInfo msg){
		MessageList mList = MessageList.getIntance();
		if(!msg.isSave()) {
			mList.add(msg);
			msg.setSave(true);
		} else {
			mList.update(msg);
		}
	}
	
	/**
	 * Does nothing until the list is loaded, or when the message belongs to another conversation.
	 * An equal message already present, by MessageInfo.equals, is replaced at the same position
	 * instead of appended.
	 */
	public synchronized void addMessageIntoList(MessageInfo msg){
		setMessage(msg);
		if(isMsgLoading && convID.equals(msg.getConvID())) {
			int idx = msgList.indexOf(msg);
			if(idx == -1) {
				msgList.add(msg);
			} else {
				msgList.remove(idx);
				msgList.add(idx, msg);
			}
		}
	}
	
	/**
	 * Needs the list loaded. When the removed message was the latest, the summary moves to the
	 * message now at the end; if the list becomes empty the summary is kept. The message is also
	 * deleted from MessageList.
	 */
	public MessageInfo remove(MessageInfo message) {
		MessageInfo msg;
		if(msgList.indexOf(message) == -1) {
			msg = null;
		} else {
			msg = msgList.remove(msgList.indexOf(message));
			
			if(msgList.size() > 0) {
				MessageInfo newLastMsg = msgList.get(msgList.size() - 1);
				if(lastMsgID != null && lastMsgID.equals(message.getLocalID())) {
					lastDateTime = newLastMsg.getSvrTimeStamp();
					lastMsgID = newLastMsg.getLocalID();
					lastText = newLastMsg.getText();
					lastContentsType = newLastMsg.getContentsType();
					gList.update(this);
				}
			}
			mList.remove(msg);
		}
		return msg;
	}
	
	/**
	 * Deletes the stored messages of the given conversation ID, which ConversationList passes as
	 * this conversation's own.
	 */
	public void removeAll(String convID){
		mList.removeAll(convID);
	}
	
	public int newMessageCount() {
		int newCount = mList == null ? 0 : mList.getNewCount(convID);
		return newCount;
	}
	
	/**
	 * Matches by participant set through Participants.equals, unlike equals(Object), which matches
	 * by ID.
	 */
	public boolean equals(Participants another) {
		return pList == null ? false : pList.equals(another); 
	}
	
	@Override
	public boolean equals(Object other) {
		// Identity is the conversation ID alone; a null or blank ID is never equal to anything,
		// itself included, and hashCode hashes the same ID.
		return other instanceof Conversation && convID != null && convID.trim().length() != 0 ? convID.equals(((Conversation)other).convID) : false;
	}

	@Override
	public int hashCode() {
		return convID == null ? 0 : convID.hashCode();
	}

	public Participants getpList() {
		return pList;
	}

	public void setpList(Participants pList) {
		// Refreshes the picture path and bitmap the same way the constructor does before storing
		// the participants.
		if(pList != null && pList.getSize() == 1) {
			PersonalContactList pcl = context.getPersonalContactList();
			if(pcl != null) {
				PersonalContact pc = pcl.getDetailsByID(pList.getRecipients());
				if(pc != null) {
					picPath = pc.getPicPath();
					if(pc.getUserPictureBitmap() != null){
						displayPic = pc.getUserPictureBitmap();
					}
				}
			}
		}
		this.pList = pList;
	}

	public String getLastDateTime() {
		return lastDateTime;
	}

	public void setLastDateTime(String lastDateTime) {
		this.lastDateTime = lastDateTime;
	}

	public String getConvID() {
		return convID;
	}

	public String getPicPath() {
		return picPath;
	}

	public void setPicPath(String picPath) {
		this.picPath = picPath;
	}

	public String getThreadID() {
		return threadID;
	}

	public void setThreadID(String threadID) {
		this.threadID = threadID;
	}
	
	public boolean isDeleting() {
		return deleting;
	}
	
	public void setDeleting(boolean deleting) {
		this.deleting = deleting;
	}

	public int getLastContentsType() {
		return lastContentsType;
	}

	public void setLastContentsType(int lastContentsType) {
		this.lastContentsType = lastContentsType;
	}

	public String getLastText() {
		return lastText;
	}

	public void setLastText(String lastText) {
		this.lastText = lastText;
	}

	public String getLastMsgID() {
		return lastMsgID;
	}

	public void setLastMsgID(String lastMsgID) {
		this.lastMsgID = lastMsgID;
	}

	public String getConvName() {
		return convName;
	}

	public void setConvName(String convName) {
		this.convName = convName;
	}

	public MessageList getmList() {
		return mList;
	}
	
	public Bitmap getDisplayPic() {
		return displayPic;
	}

	public void setDisplayPic(Bitmap displayPic) {
		this.displayPic = displayPic;
	}

	public boolean isVideo() {
		return isVideo;
	}

	public void setVideo(boolean isVideo) {
		this.isVideo = isVideo;
	}
}
