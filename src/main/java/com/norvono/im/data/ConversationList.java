/*
 * Holds the process-wide list of conversations, most recently active first, backed by a
 * conversation table. load() must run before conversations are created, because makeConversation
 * adds to the list directly. Conversations call update() whenever their latest-message summary
 * changes, which saves the row and moves them to the front. Participants are derived from messages
 * so that sent and received messages can be matched to an existing conversation by searchConvID.
 */
package com.norvono.im.data;

import com.norvono.im.data.database.ConversationListTable;
import com.norvono.im.work.IMTaskManager;

import java.util.StringTokenizer;
import java.util.Vector;

public class ConversationList {
	private static final String CONV_ID_PREFIX = "G";
	private static ConversationList inst;
	
	private Vector<Conversation> convList;
	private ConversationListTable convListTable;
	private SessionContext context = SessionContext.getInstance();
	
	/**
	 * Creates the single instance lazily on first call.
	 */
	public static ConversationList getInstance() {
		if(inst == null) {
			inst = new ConversationList();
		}
		return inst;
	}
	
	private ConversationList() {
		convListTable = ConversationListTable.getInstance();
	}
	
	public Vector<Conversation> load() {
		convList = convListTable.selectConversationDataLoad();
		return convList;
	}
	
	/**
	 * The stored instance is flagged as deleting while its row and messages are removed, then
	 * unflagged; afterwards message code 1039 goes out through IMTaskManager.
	 */
	public void remove(Conversation conv) {
		if(conv == null || convList == null) return;
		
		int idx = convList.indexOf(conv);
		
		if(idx != -1) {
			Conversation c = convList.get(idx);
			
			if(c != null) {
				c.setDeleting(true);
				convListTable.deleteConversation(c.getConvID());
				c.removeAll(conv.getConvID());
				convList.remove(idx);
				c.setDeleting(false);
				IMTaskManager.getIntance().sendOutMessage(1039);
			}
		}
	}
	
	/**
	 * Sender first, then each comma-separated recipient except those containing the session's
	 * phone number; e.g. to "A,B" where B contains it gives from, A.
	 */
	public Participants makeC2dmParticipants(String from, String to) {
		Participants part = new Participants();
		part.add(from);
		
		Vector<String> pv = new Vector<String>();
		StringTokenizer stTo = new StringTokenizer(to, ",");
		while(stTo.hasMoreTokens()){
			
			String id = stTo.nextToken();
			
			if(id.contains(SessionContext.getInstance().getPhoneNum())){
				continue;
			}else{
				pv.add(id);
			}
		}
		
		for(int i = 0; pv != null && i < pv.size(); i++) {
			part.add(pv.get(i));
		}
		
		return part;
	}
	
	public Participants makeParticipants(MessageInfo msg) {
		Participants part = new Participants();
		
		// Sent messages use only their recipients, received ones the sender followed by the
		// recipients, and any other type an empty set.
		if(msg.getTransType().equals("S")) {
			Vector<String> pv = msg.getRecipients();
			if(pv != null) {
				for(int i = 0; i < pv.size(); i++) {
					part.add(pv.get(i));
				}
			} else {
				return part;
			}
		} else if(msg.getTransType().equals("R")) {
			part.add(msg.getFrom());
			Vector<String> pv = msg.getRecipients();
			for(int i = 0; pv != null && i < pv.size(); i++) {
				part.add(pv.get(i));
			}
		}
		
		return part;
	}
	
	/**
	 * Linear scan matching by participant set; null when nothing matches or load() has not run.
	 */
	public Conversation searchConvID(MessageInfo msg) {
		if(convList != null) {
			Participants part = makeParticipants(msg);
			for(int i = 0; i < convList.size(); i++) {
				Conversation c = convList.get(i);
				if(c.equals(part)) {
					return c;
				}
			}
		} else {
			return null;
		}
				
		return null;
	}
	
	public Conversation searchConvID(Participants part) {
		if(convList != null) {
			for(int i = 0; i < convList.size(); i++) {
				Conversation c = convList.get(i);
				if(c.equals(part)) {
					return c;
				}
			}
		} else {
			return null;
		}
				
		return null;
	}
	
	public Conversation makeConversation(MessageInfo msg) {
		Participants part = makeParticipants(msg);
		// IDs are "G" plus the current milliseconds, and thread IDs are "T", the session ID, "_"
		// and milliseconds, the same form getThreadID returns.
		String convID = CONV_ID_PREFIX + System.currentTimeMillis();
		Conversation conv = new Conversation(convID, part);
		conv.setThreadID("T" + context.getSessionID() + "_" + Long.toString(System.currentTimeMillis()));
		// add to conversation list first...
		convList.add(0, conv);
		convListTable.insertConversation(conv);
		return conv;
	}
	
	/**
	 * Moves an existing conversation to index 0 or inserts a new one there; does nothing before
	 * load().
	 */
	public void conversationFristSort(Conversation conv) {
		if(convList != null) {
			int index = convList.indexOf(conv);
			
			if(index == -1) {
				convList.add(0, conv);
			} else {
				convList.add(0, convList.remove(index));
			}
		}
	}
	
	public Conversation makeConversation(Participants part) {
		String convID = CONV_ID_PREFIX + System.currentTimeMillis();
		Conversation conv = new Conversation(convID, part);
		conv.setThreadID("T" + context.getSessionID() + "_" + Long.toString(System.currentTimeMillis()));
		// add to conversation list first...
		convList.add(0, conv);
		convListTable.insertConversation(conv);
		return conv;
	}
	
	/**
	 * The table rebuilds conversation rows from stored messages, then the reload replaces the
	 * in-memory list.
	 */
	public void msgDBToConvDB(){
		convListTable.msgDBToConvDB();
		load();
	}
	
	//여기서 thread를 만든다.
	public String getThreadID(){
		return "T" + context.getSessionID() + "_" + Long.toString(System.currentTimeMillis());
	}
	
	/**
	 * Called by Conversation when its summary changes: persists it, then moves it to the front.
	 */
	public void update(Conversation conv) {
		if(conv != null){
			convListTable.updateConversation(conv);
			conversationFristSort(conv);
		}
	}

	public ConversationListTable getConvListTable() {
		return convListTable;
	}
}
