/*
 * Maps the T_CONTACT SQLite table to PersonalContact objects: loads every row into a Hashtable
 * keyed by USR, and writes contacts back through update-or-insert, plain inserts, single-column
 * updates and bulk deletes. The first instance constructed is kept as the shared instance; the
 * no-argument constructor takes its database from SessionContext. selectContactDataLoad fills
 * memberList, which getCopyMemberList then hands out as a copy. updateContactList flags newly
 * inserted contacts as new friends and then may send message 1039 through IMTaskManager.
 * Exceptions thrown inside the write bodies are caught and discarded, so callers get no failure
 * signal.
 */
package com.norvono.im.data.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norvono.im.data.PersonalContact;
import com.norvono.im.data.PersonalContactList;
import com.norvono.im.data.SessionContext;
import com.norvono.im.work.IMTaskManager;

import java.util.Enumeration;
import java.util.Hashtable;

public class ContactListTable {
	/**
	 * Assigned only while still null, so the first constructed instance wins and later instances
	 * built with another database do not replace it.
	 */
	private static ContactListTable inst = null;
	
	protected Cursor mCursor = null;
	protected SQLiteDatabase database = null;
	
	String QUERY_SELECT = "SELECT USR, MOBILE, USR_DIV, USR_SVC_ID, DISP_NAME, ADDR_NAME, CNTRY_CD, NAME, PIC_PATH, PIC_DATE, STAT_TEXT, MEMO, BLOCK_YN, IVT_STAT ,PIC_URL , NEW_FRIEND_YN FROM T_CONTACT ORDER BY DISP_NAME";
	
	String QUERY_DELETE = "DROP TABLE IF EXISTS T_CONTACT";
	
	
	/**
	 * Null until selectContactDataLoad runs; it is rebuilt from scratch on each load.
	 */
	Hashtable<String, PersonalContact> memberList = null;
	
	public ContactListTable(SQLiteDatabase database) {
		this.database = database;
		if(inst == null) {
			inst = this;
		}
	}
	
	public static ContactListTable getInstance() {
		if(inst == null) {
			inst = new ContactListTable();
		}
		return inst;
	} 

	public ContactListTable() {
		this(SessionContext.getInstance().getDatabase());
	}
	
	/**
	 * Walks every row of QUERY_SELECT without reading any column, then closes the cursor; nothing
	 * is returned or stored.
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
	 * Reconnects through SessionContext when database is null. On an empty table isAfterLast is
	 * already true, so the loop never runs and both memberList and the return value are null
	 * rather than an empty table.
	 */
	public Hashtable<String,PersonalContact> selectContactDataLoad() {
		if(database==null){
			database = SessionContext.getInstance().getDatabase();
		}
		Hashtable<String,PersonalContact> m = null;
		
		Cursor c = database.rawQuery(QUERY_SELECT, null);
		if(c != null) {
			// Cleared before reading, so a load that finds no rows also discards the previously
			// loaded list.
			memberList = null;
			m = null;
			if(!c.moveToFirst()){
				c.moveToFirst();
			}
			while(!c.isAfterLast()) {
				String mobile = c.getString(c.getColumnIndex("MOBILE"));
				String name = c.getString(c.getColumnIndex("NAME"));
				int div = c.getInt(c.getColumnIndex("USR_DIV"));
				
				if(memberList == null) {
					memberList = new Hashtable<String, PersonalContact>();
				}
				PersonalContact p = new PersonalContact();
				p.setMobile(mobile);
				p.setName(name);
				p.setDiv(div);
				
				p.setUserName(c.getString(c.getColumnIndex("USR")));
				p.setId(c.getString(c.getColumnIndex("USR_SVC_ID")));
				p.setDisplayName(c.getString(c.getColumnIndex("DISP_NAME")));
				p.setAddrName(c.getString(c.getColumnIndex("ADDR_NAME")));
				p.setTelCountry(c.getString(c.getColumnIndex("CNTRY_CD")));
				p.setPicPath(c.getString(c.getColumnIndex("PIC_PATH"))); 
				p.setPicDate(c.getString(c.getColumnIndex("PIC_DATE"))); 
				p.setStatusText(c.getString(c.getColumnIndex("STAT_TEXT"))); 
				p.setMemo(c.getString(c.getColumnIndex("MEMO"))); 
				p.setBlocking(c.getString(c.getColumnIndex("BLOCK_YN")));
				p.setInviteStatus(c.getInt(c.getColumnIndex("IVT_STAT")));
				p.setPicUrl(c.getString(c.getColumnIndex("PIC_URL")));
				p.setNewFriend(c.getString(c.getColumnIndex("NEW_FRIEND_YN")));
				// Rows arrive in DISP_NAME order, so when two rows share a USR the later one
				// overwrites the earlier.
				memberList.put(p.getUserName(), p); 
				c.moveToNext();
			}
			if(c != null)c.close();
			m = memberList;
		}

		
		return m;
		
	}
	
	/**
	 * The user name goes through String.valueOf, so a null name is bound as the text "null" and
	 * only matches a row holding that text.
	 */
	public void deleteContact(PersonalContact p){
		if(p != null){
			
			try{
				String delete = "DELETE FROM T_CONTACT WHERE USR = ?";
				database.execSQL(delete, new Object[] { String.valueOf(p.getUserName()) });
			}catch (Exception e) {
				
			}
		}
	}
	
	/*
     * 친구 아닌 사람 삭제 
     */
    public void deleteNoFriend(){
        try{
            String delete = "DELETE FROM T_CONTACT WHERE IVT_STAT = 0";
            database.execSQL(delete);
        }catch (Exception e) {
            
        }
    }
    
    /*
     * 이동 친구 삭제 
     */
    public void deleteMoveFriend(){
        try{
            // SQL treats a NULL USR_DIV in != 1 as not true, so such rows are kept; only rows with
            // a non-null value other than 1 are removed.
            String delete = "DELETE FROM T_CONTACT WHERE USR_DIV != 1";
            database.execSQL(delete);
        }catch (Exception e) {
            
        }
    }
    /*
     * contact db 초기화 */
	public void contactRemoveAll(){

		// beginTransaction sits outside the try; if the delete throws, the return still runs
		// finally, and endTransaction without the success mark rolls the delete back.
		database.beginTransaction();
		try {
			String delete = "DELETE FROM T_CONTACT";
			database.execSQL(delete);
			database.setTransactionSuccessful();
		}
		catch (Exception e) {
			return;
		}
		finally {
			database.endTransaction();
	    }
	}

	/**
	 * Writes the address-book name from getAddrName into DISP_NAME, not getDisplayName.
	 */
	public void updateContactDispName(PersonalContact p){
		if(p != null){
			try{
				String update = "UPDATE T_CONTACT SET DISP_NAME=? WHERE USR=?";
				database.execSQL(update, new Object[] { String.valueOf(p.getAddrName()), String.valueOf(p.getUserName()) }); 
			}catch (Exception e) {
			}
		}
	}

	public void updateContactDiv(PersonalContact p){
		if(p != null){
			try{
				String update = "UPDATE T_CONTACT SET USR_DIV=? WHERE USR=?";
				database.execSQL(update, new Object[] { String.valueOf(p.getDiv()), String.valueOf(p.getUserName()) }); 
			}catch (Exception e) {
			}
		}
	}
	
	public void updateContactBolckYN(PersonalContact p){
		if(p != null){
			try{
				// Same "Y"/"N" encoding that getContentValues uses; the loaders pass that text
				// back to setBlocking.
				String blockYN= p.isBlocking() ? "Y" : "N";
				String update = "UPDATE T_CONTACT SET BLOCK_YN=? WHERE USR=?";
				database.execSQL(update, new Object[] { blockYN, String.valueOf(p.getUserName()) }); 
			}catch (Exception e) {
			}
		}
	}
	
	public void updateContactInviteStatus(PersonalContact p){
		if(p != null){
			try{				
				String update = "UPDATE T_CONTACT SET IVT_STAT=? WHERE USR=?";
				database.execSQL(update, new Object[] { String.valueOf(p.getInviteStatus()), String.valueOf(p.getUserName()) }); 
			}catch (Exception e) {
			}
		}
	}
	
	/**
	 * Update-or-insert keyed by USR: for example, updating user "u1" when no row has USR "u1"
	 * gives rowCount 0, and the same values are then inserted as a new row.
	 */
	public void updateContact(PersonalContact contact){
		if(contact != null){
			try{
				
				ContentValues values = getContentValues(contact);
				int rowCount = database.update("T_CONTACT", values, "USR=?", new String[] { String.valueOf(contact.getUserName()) }); 
				if(rowCount == 0){
					database.insert("T_CONTACT", null, values);
				}
				
			}catch(Exception e){
				
			}		
		}
	}
	
	/**
	 * Requires an open database and a non-empty table. All rows go through one transaction, so an
	 * exception from any row rolls back every update and insert made by this call.
	 */
	public void updateContactList(Hashtable<String,PersonalContact> contactList){
		if(contactList != null && contactList.size() != 0 && database.isOpen()){ 
			database.beginTransaction();
			try{
				Enumeration<String> e = contactList.keys();
				while(e.hasMoreElements()){
					PersonalContact p = contactList.get(e.nextElement()); 
					ContentValues values = getContentValues(p);
					 
					int rowCount = database.update("T_CONTACT", values, "USR=?", new String[] { String.valueOf(p.getUserName()) }); 
					if(rowCount == 0){
						// Contact not stored yet: mark it as a new friend and insert it
						PersonalContactList.getIntance().setContactListNewFriend(true);
						p.setNewFriend(true);
						// Values are rebuilt after setNewFriend(true) so that the inserted row
						// stores NEW_FRIEND_YN "Y"; the values built earlier still carry the old
						// flag.
						values = getContentValues(p); 
						SessionContext.getInstance().setContactListUpdate(true);
						database.insert("T_CONTACT", null, values);
					}
					
				}
				
				database.setTransactionSuccessful();
			}catch (Exception e) {
			}finally{
				database.endTransaction();
			}
			// Read after the transaction has ended. This method only ever sets the session flag to
			// true, so it also reflects a true value left by an earlier call.
			if(SessionContext.getInstance().isContactListUpdate()){
				IMTaskManager.getIntance().sendOutMessage(1039);
			}
			
		}
		
	}

	public void insertContact(PersonalContact contact){
		if(contact != null){
			try{
				ContentValues values = getContentValues(contact);
				database.insert("T_CONTACT", null, values);
			}catch(Exception e){
				
			}		
		}
	}
	
	/**
	 * Unlike updateContactList, it never checks for an existing row and never sets the new-friend
	 * flags; it inserts every entry in a single transaction.
	 */
	public void insertContactList(Hashtable<String,PersonalContact> contactList){
		if(contactList != null && contactList.size() != 0){
			database.beginTransaction();
			try{
				Enumeration<String> e = contactList.keys();
				while(e.hasMoreElements()){
					PersonalContact p = contactList.get(e.nextElement()); 
					ContentValues values = getContentValues(p);
					database.insert("T_CONTACT", null, values);
				}
				
				database.setTransactionSuccessful();
			}catch (Exception e) {
			}finally{
				database.endTransaction();
			}
		}
	}
	
	/**
	 * Returns null for a null contact. The columns written are the same sixteen that QUERY_SELECT
	 * reads, so a stored contact loads back with the same fields, booleans becoming "Y"/"N".
	 */
	public ContentValues getContentValues(PersonalContact p){
		ContentValues values = null;
		if(p != null){
			values = new ContentValues();
			values.put("USR", p.getUserName());
			values.put("MOBILE", p.getMobile());
			values.put("USR_DIV", p.getDiv());
			values.put("USR_SVC_ID", p.getId());
			values.put("DISP_NAME", p.getDisplayName());
			values.put("ADDR_NAME", p.getAddrName());
			values.put("CNTRY_CD", p.getTelCountry());
			values.put("NAME", p.getName());
			values.put("PIC_PATH", p.getPicPath());
			values.put("PIC_DATE", p.getPicDate());
			values.put("STAT_TEXT", p.getStatusText());
			values.put("MEMO", p.getMemo());
			String blockYN = p.isBlocking() ? "Y" : "N";
			values.put("BLOCK_YN", blockYN);
			values.put("IVT_STAT", p.getInviteStatus());
			values.put("PIC_URL", p.getPicUrl()); 
			values.put("NEW_FRIEND_YN", p.getNewFriend() ? "Y" : "N");
		} 
		return values;
	}

	/**
	 * Matches on USR_SVC_ID, not USR. With several matching rows, each overwrites p and the last
	 * one read is returned; with none, the result is null. USR is not copied onto the result.
	 */
	public PersonalContact getPersonalContactByID(String id){
		PersonalContact p = null;
		Cursor c = database.rawQuery("SELECT * FROM T_CONTACT WHERE USR_SVC_ID = ?", new String[] { String.valueOf(id) });
		if(c != null) {
			p = null;
			while(c.moveToNext()) {
				String mobile = c.getString(c.getColumnIndex("MOBILE"));
		        String name = c.getString(c.getColumnIndex("NAME"));
		        int div = c.getInt(c.getColumnIndex("USR_DIV"));
		        
				p = new PersonalContact(mobile,name,div);
				p.setId(c.getString(c.getColumnIndex("USR_SVC_ID")));
				p.setDisplayName(c.getString(c.getColumnIndex("DISP_NAME")));
				p.setAddrName(c.getString(c.getColumnIndex("ADDR_NAME")));
				p.setTelCountry(c.getString(c.getColumnIndex("CNTRY_CD")));
				p.setPicPath(c.getString(c.getColumnIndex("PIC_PATH")));
				p.setPicDate(c.getString(c.getColumnIndex("PIC_DATE")));
				p.setStatusText(c.getString(c.getColumnIndex("STAT_TEXT")));
				p.setMemo(c.getString(c.getColumnIndex("MEMO")));
				p.setBlocking(c.getString(c.getColumnIndex("BLOCK_YN")));
				p.setInviteStatus(c.getInt(c.getColumnIndex("IVT_STAT"))); 
				p.setPicUrl(c.getString(c.getColumnIndex("PIC_URL")));
				p.setNewFriend(c.getString(c.getColumnIndex("NEW_FRIEND_YN"))); 
			}
			if(c != null)c.close();
		}
		
		return p;
	}
	
	public Hashtable<String,PersonalContact> getCopyMemberList(){
		// Hashtable.clone is shallow: the caller gets a new table, but it holds the same
		// PersonalContact objects as memberList.
		return memberList != null ? (Hashtable<String,PersonalContact>)memberList.clone() : new Hashtable<String,PersonalContact>();
	}
}
