/*
 * Maps the T_CONV SQLite table, one row per conversation summary, to Conversation objects.
 * selectConversationDataLoad reads rows newest first, repairs rows whose summary fields are blank
 * from MessageList, and deletes rows that have no participants or no last message. msgDBToConvDB
 * builds conversation rows from T_MESSAGE, taking each conversation's newest message and resolving
 * a one-to-one picture through PersonalContactList. The same first-instance singleton pattern as
 * the contact table applies, with the database from SessionContext. Exceptions thrown by the write
 * methods are caught and dropped.
 */
package com.norvono.im.data.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norvono.im.data.Conversation;
import com.norvono.im.data.MessageInfo;
import com.norvono.im.data.MessageList;
import com.norvono.im.data.Participants;
import com.norvono.im.data.PersonalContact;
import com.norvono.im.data.PersonalContactList;
import com.norvono.im.data.SessionContext;

import java.util.StringTokenizer;
import java.util.Vector;

public class ConversationListTable {
	private static ConversationListTable inst = null;
	
	protected Cursor mCursor = null;
	protected SQLiteDatabase database = null;
	
	String QUERY_SELECT = "SELECT CONV_ID, CONV_NM, THREAD_ID, PART_ID, LAST_CONV_DT, LAST_MSG_ID, CONV_PIC_PATH FROM T_CONV ORDER BY LAST_CONV_DT DESC";
	String QUERY_SELECT_PART = "SELECT CONV_ID, USR_SVC_ID  FROM T_CONV_PART";
	
	String QUERY_DELETE = "DROP TABLE IF EXISTS T_CONV";
	
	public ConversationListTable(SQLiteDatabase database) {
		this.database = database;
		if(inst == null) {
			inst = this;
		}
	}
	
	public static ConversationListTable getInstance() {
		if(inst == null) {
			inst = new ConversationListTable();
		}
		return inst;
	} 

	public ConversationListTable() {
		this(SessionContext.getInstance().getDatabase());
	}
	
	/**
	 * Steps through every row and closes the cursor; nothing is read or returned.
	 */
	public void select(){
		Cursor c = database.rawQuery(QUERY_SELECT, null);
		if(c != null) {
			if(c.moveToFirst()) {
				while(!c.isAfterLast()) {
					c.moveToNext();
				}
				if(c != null)c.close();
			}else{
				c.close();
			}
		}
	}
	
	/**
	 * Returns null when the database is closed and an empty Vector when T_CONV has no rows;
	 * otherwise conversations come back in LAST_CONV_DT descending order.
	 */
	public Vector<Conversation> selectConversationDataLoad(){
		if(database==null){ 
			database = SessionContext.getInstance().getDatabase();
		}
		Vector<Conversation> convList = null;
		
		if(!database.isOpen()){
			return convList;
		}else{
		
			convList = new Vector<Conversation>(); 
			Cursor c = database.rawQuery(QUERY_SELECT, null);
			if(c != null) { 
				if(c.moveToFirst()) { 
					while(!c.isAfterLast()) {
						
						Conversation conv = null;
						ContentValues values = null;
						
						String convID = c.getString(c.getColumnIndex("CONV_ID"));
						String convNM = c.getString(c.getColumnIndex("CONV_NM"));
						String threadID = c.getString(c.getColumnIndex("THREAD_ID"));
						String parts = c.getString(c.getColumnIndex("PART_ID")); 
						String lastConvDate = c.getString(c.getColumnIndex("LAST_CONV_DT"));
						String lastMsgID = c.getString(c.getColumnIndex("LAST_MSG_ID"));
						String convPicPath = c.getString(c.getColumnIndex("CONV_PIC_PATH"));
						
						
						conv = new Conversation(convID);
						// A row needs repair when its last message id, last date or participant
						// list is null or blank.
						if(lastMsgID == null || lastMsgID.trim().length() == 0 || lastConvDate == null 
								|| lastConvDate.trim().length() == 0 || parts == null || parts.trim().length() == 0 ){
							// A conversation with no participants cannot be rebuilt, so its row is
							// deleted and it is left out of the result.
							if(parts == null || parts.trim().length() == 0 ){
								deleteConversation(convID);
								c.moveToNext();
								continue;
							}
							// Rebuild the missing summary from the conversation's last message
							values = MessageList.getIntance().getConvLastMsg(convID);
							// A null result means no last message could be found, so the row is
							// deleted and skipped.
							if(values == null){
								deleteConversation(convID);
								c.moveToNext();
								continue;
							}
							conv.setThreadID(values.getAsString("THREAD_ID"));
							conv.setLastDateTime(values.getAsString("LAST_CONV_DT"));
							conv.setLastMsgID(values.getAsString("LAST_MSG_ID")); 
							conv.setPicPath(values.getAsString("CONV_PIC_PATH"));
							conv.setConvName(convNM);
							conv.setpList(conv.makeParticipants(parts));
							conv.setLastContentsType(values.getAsInteger("LAST_MSG_DIV"));
							conv.setLastText(values.getAsString("LAST_MSG_TEXT"));
							String temp = values.getAsString("LAST_MSG_MIME");
							// The video flag is set only when a non-blank MIME type exists;
							// otherwise the Conversation keeps whatever value it starts with.
							if(temp != null && temp.trim().length() != 0){
								if(temp.contains("video")){
									conv.setVideo(true);
								}else{
									conv.setVideo(false);
								}
							}
							 
							// These three keys are used only for the in-memory object; dropping
							// them leaves just the summary columns, which are written back so the
							// next load takes the normal branch.
							values.remove("LAST_MSG_MIME");
							values.remove("LAST_MSG_DIV");
							values.remove("LAST_MSG_TEXT");
							updateConversation(values,convID); 
						}else{
							conv.setThreadID(threadID);
							conv.setLastDateTime(lastConvDate);
							conv.setConvName(convNM);
							conv.setLastMsgID(lastMsgID);
							conv.setPicPath(convPicPath);
							conv.setpList(conv.makeParticipants(parts));
							
							// Looks up the last message in the conversation's own message list; if
							// it is absent, the content type and text stay unset.
							MessageInfo msg = conv.getmList().findByMessageID(lastMsgID);
							if(msg != null){
								conv.setLastContentsType(msg.getContentsType());
								conv.setLastText(msg.getText());
								// The first attachment's type serves as the MIME type for the
								// video check.
								String temp = msg.getAttachments().get(0).getType();
								if(temp != null && temp.trim().length() != 0){
									if(temp.contains("video")){
										conv.setVideo(true);
									}else{
										conv.setVideo(false);
									}
								}
							}
						}
						
						convList.add(conv);
						c.moveToNext();
					}
					if(c != null)c.close(); 
				}else{
					c.close();
				}
			}
			
			return convList;
		}
	}
	
	public void deleteConversation(String convID){
		try{
			String query = "DELETE FROM T_CONV WHERE CONV_ID=?";
			database.execSQL(query, new Object[] { String.valueOf(convID) });
		}catch(Exception e){
			
		}
	}
	
	
	public void conversationRemoveAll(){

		// A failed delete returns early, but finally still ends the transaction without the
		// success mark, so nothing is removed.
		database.beginTransaction();
		try {
			String delete = "DELETE FROM T_CONV";
			database.execSQL(delete);
			database.setTransactionSuccessful();
		} 
		catch (Exception e) {
			return;
		}
		finally{
			database.endTransaction();
	    } 
	}
	
	
	public void insertConversation(Conversation conv){
		if(conv != null){
			try{
				ContentValues values = getContentValues(conv);
				database.insert("T_CONV", null, values);
			}
			catch (Exception e) {
				
			}
		}
	}
	
	/**
	 * Used by msgDBToConvDB to insert a row built directly from query results.
	 */
	public void insertConversation(ContentValues values){
		if(values != null){
			try{
				database.insert("T_CONV", null, values);
			}catch (Exception e) {
			}
		}
	}
	
	public void insertConversationList(Vector<Conversation> convList){
		if(convList != null && convList.size() != 0){
			database.beginTransaction();
			try{
				int size = convList.size();
				for(int i=0; i<size; i++){
					Conversation conv = convList.get(i);
					final ContentValues values = getContentValues(conv);
					database.insert("T_CONV", null, values);
				}
				database.setTransactionSuccessful();
			}catch (Exception e) {
				
			}finally{
				database.endTransaction();
			}
		}
	}
	
	
	/**
	 * Never inserts: when no row has this CONV_ID the update changes nothing, unlike
	 * ContactListTable.updateContact.
	 */
	public void updateConversation(Conversation conv){
		if(conv != null){
			try{
				ContentValues values = getContentValues(conv);
				database.update("T_CONV", values, "CONV_ID=?", new String[] { String.valueOf(conv.getConvID()) });
			}catch (Exception e) {
		
			}
		}
	}
	
	public void updateConversation(ContentValues values, String convID){
		try{
			if(values != null){
				database.update("T_CONV", values, "CONV_ID=?", new String[] { String.valueOf(convID) });
			}
		}catch (Exception e) {
		
		}
	}
	
	/**
	 * conv must be non-null with a participant list. CONV_NM is the participant list's text form,
	 * not the conversation's stored name.
	 */
	public ContentValues getContentValues(Conversation conv){
		ContentValues values = new ContentValues();
		
		values.put("CONV_ID", conv.getConvID());
		values.put("CONV_NM", conv.getpList().toString());
		values.put("THREAD_ID", conv.getThreadID());
		values.put("PART_ID", conv.getpList().getRecipients());
		values.put("LAST_CONV_DT", conv.getLastDateTime());
		values.put("LAST_MSG_ID", conv.getLastMsgID());
		values.put("CONV_PIC_PATH", conv.getPicPath());
		
		return values;
	}
	
	/**
	 * Groups only conversations that have at least one message with DISP_YN 'Y', but each
	 * correlated subquery picks the newest message by GEN_TM among all of that conversation's
	 * messages, displayed or not.
	 */
	public void msgDBToConvDB(){
		
		String query = "SELECT A.CONV_ID AS CONV_ID, " +
				"(SELECT TRANS_DIV FROM T_MESSAGE WHERE CONV_ID = A.CONV_ID ORDER BY GEN_TM DESC LIMIT 1) AS TRANS_DIV," +
				"(SELECT THREAD_ID FROM T_MESSAGE WHERE CONV_ID = A.CONV_ID ORDER BY GEN_TM DESC LIMIT 1) AS TID, " +
				"(SELECT GEN_TM    FROM T_MESSAGE WHERE CONV_ID = A.CONV_ID ORDER BY GEN_TM DESC LIMIT 1) AS LAST_CONV_DT," +
				"(SELECT MSG_ID    FROM T_MESSAGE WHERE CONV_ID = A.CONV_ID ORDER BY GEN_TM DESC LIMIT 1) AS LAST_MSG_ID," +
				"(SELECT FROM_ID   FROM T_MESSAGE WHERE CONV_ID = A.CONV_ID ORDER BY GEN_TM DESC LIMIT 1) AS FROM_ID," +
				"(SELECT TO_ID     FROM T_MESSAGE WHERE CONV_ID = A.CONV_ID ORDER BY GEN_TM DESC LIMIT 1) AS TO_ID" +
				" FROM T_MESSAGE A "+ 
				" WHERE DISP_YN = 'Y' " + 
				" GROUP BY A.CONV_ID ";

		
		Cursor c = database.rawQuery(query, null);
		if(c !=null) {
			
			if(c.moveToFirst()) {
				
				while(!c.isAfterLast()) {
					String convID = c.getString(c.getColumnIndex("CONV_ID"));
					String tid = c.getString(c.getColumnIndex("TID"));
					String lastConvDT = c.getString(c.getColumnIndex("LAST_CONV_DT"));
					String lastMsgID = c.getString(c.getColumnIndex("LAST_MSG_ID"));
					String div = c.getString(c.getColumnIndex("TRANS_DIV"));
					
					String fr = c.getString(c.getColumnIndex("FROM_ID"));
					String to = c.getString(c.getColumnIndex("TO_ID"));
					String picPath = "";
					
					
					
					ContentValues values = new ContentValues();
					Participants parts = new Participants();
					
					// Sent ("S") rows take participants only from the comma-separated TO_ID;
					// received ("R") rows add the sender first. For example, R with FROM_ID "a"
					// and TO_ID "b,c" adds a, b, c. Any other TRANS_DIV leaves the participants
					// empty.
					if(div.equals("S")){
						StringTokenizer stTo = new StringTokenizer(to, ",");
						while(stTo.hasMoreTokens()){
							String id = stTo.nextToken();
							parts.add(id);
						}
					}else if(div.equals("R")){
						parts.add(fr);
						StringTokenizer stTo = new StringTokenizer(to, ",");
						while(stTo.hasMoreTokens()){
							String id = stTo.nextToken();
							parts.add(id);
						}
					}
					/***
					 * 1:1 대화의 대표사진 넣어주기
					 */
					if(parts.getSize()==1){
						PersonalContactList list = SessionContext.getInstance().getPersonalContactList();
						PersonalContact personalContact = list.getDetailsByID(parts.getRecipients());
						if(personalContact!=null&&personalContact.getPicPath()!=null&&personalContact.getPicPath().trim().length()!=0){
							picPath = personalContact.getPicPath();
						}
					}
					
					String convNm = parts.toString();
					String recipients = parts.getRecipients();
					// Null name or recipients are stored as empty text.
					if(convNm == null)convNm = "";
					if(recipients == null)recipients = "";
					
					
					values.put("CONV_ID", convID);
					values.put("CONV_NM", convNm);
					values.put("THREAD_ID", tid);
					values.put("PART_ID", recipients);
					values.put("LAST_CONV_DT", lastConvDT);
					values.put("LAST_MSG_ID", lastMsgID);
					values.put("CONV_PIC_PATH", picPath);

					// Always inserts, never updates, so calling this while a conversation's row
					// already exists depends on the table's constraints.
					insertConversation(values);
					c.moveToNext();
				}
				if(c != null)c.close();
			}else{
				c.close();
			}
		}
		
	}
}
