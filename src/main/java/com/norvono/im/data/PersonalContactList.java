/*
 * Keeps the app's contact list in two in-memory tables keyed by user name: memberList feeds the
 * friend and block lists, and refreshMemberList is the working copy that is rebuilt from the
 * Android phone book; load() fills both from ContactListTable. refresh() and changeContactList()
 * read every phone number from ContactsContract, normalize it with the owner's country code, match
 * or create contacts in refreshMemberList, and then ask the server which numbers belong to
 * subscribers. After a successful check, checkForContacts() requests refreshed lists and starts a
 * background save, which writes memberList to the table and rebuilds the sectioned friend list
 * through getInitData(). A single shared instance is reached through getIntance(), and the
 * volatile isSaveAllState flag makes refreshes skip and queued saves wait while a save runs.
 */
package com.norvono.im.data;

import android.database.Cursor;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;

import com.norvono.im.data.database.ContactListTable;
import com.norvono.im.ui.DataManager;
import com.norvono.im.work.C2SAddContactRequest;
import com.norvono.im.work.C2SCheckForSubscribers;
import com.norvono.im.work.C2SRefreshLists;
import com.norvono.im.work.C2SUserProfile;
import com.norvono.im.work.IMTaskManager;
import com.norvono.util.IMLog;
import com.norvono.util.Utils;

import java.io.File;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class PersonalContactList {
	/**
	 * Shared instance, created on the first call to getIntance() and returned by every later call.
	 */
	static PersonalContactList inst;
	SessionContext context;
	ContactListTable contactListTable;
	/**
	 * Directory for per-contact files under the external dir; created by the constructor if absent
	 * and used by the file-based add, delete and isSubscriber methods.
	 */
	String path;
	/**
	 * Contacts keyed by user name as stored in ContactListTable; getInitData and
	 * getSortedBlockMemberList build the visible lists from it, and contactSaveAll writes it back.
	 */
	Hashtable<String, PersonalContact> memberList;
	/**
	 * Working copy keyed by user name that the phone book scans add to and update; it can hold two
	 * entries per unmatched number, one under the country-prefixed number and one under the local
	 * number.
	 */
	Hashtable<String, PersonalContact> refreshMemberList;
	/**
	 * Sections of the friend list built by getInitData: an optional new-friend section first, then
	 * one section per run of equal initial sounds.
	 */
	Vector<Vector<PersonalContact>> mFriendsList;
	Vector<PersonalContact> newF = null;
	/**
	 * Checksums and type are read from SystemConfig at construction and sent by refreshList so
	 * that the server can compare them with its own lists.
	 */
	private String checksum;
	private String blockChecksum;
	private String type;	//baseaddress cl type
	SystemConfig config;
	/**
	 * Refresh type codes; no method shown here reads them.
	 */
	public static final int REFRESH_TP_CHECK = 0;
	public static final int REFRESH_TP_ADD = 1;
	public static final int REFRESH_TP_REFRESH = 2;
	boolean ContactListNewFriend;
	boolean isNewFriend;
	/**
	 * Set only while contactSaveAll writes to the table; volatile so the polling save thread and
	 * the refresh guards see the change without locking.
	 */
	volatile boolean isSaveAllState;
	private PersonalContactList() {
		context = SessionContext.getInstance();
		// Contact files live in a folder under the external directory, so the folder is created up
		// front for the file-based methods.
		path = context.getExtDir() + MIMSConst.FILE_SP + MIMSConst.DIR_MIMS_CONTACTS;
		File dir = new File(path);
		if(!dir.exists())
			dir.mkdirs();
		
		memberList = new Hashtable<String, PersonalContact>();
		refreshMemberList = new Hashtable<String, PersonalContact>();
		contactListTable = ContactListTable.getInstance();
		
		config = SessionContext.getInstance().getSystemConfig();
		checksum = config.getContactListChecksum();
		blockChecksum = config.getBlockListChecksum();
		
		type = config.getContactListType();
		
	}
	
	public static PersonalContactList getIntance()
	{
		if(inst == null){
			inst = new PersonalContactList();
		}

		return inst;
	}

	/**
	 * Loads from the table only when memberList is empty, so calling it again after data is
	 * present keeps the in-memory state; a null result from the table is replaced by an empty
	 * table so later calls can use memberList directly.
	 */
	public synchronized void load() {
		if(memberList == null || memberList.size() == 0){
			memberList = contactListTable.selectContactDataLoad();
			refreshMemberList = contactListTable.getCopyMemberList();
			if(memberList == null) {
				memberList = new Hashtable<String, PersonalContact>();
			}
		}
	}
	
	public void refresh(){
		refresh(false);
	}
	
	/**
	 * Scans the phone book and merges it into refreshMemberList, then runs the subscriber check.
	 * It does nothing with no session, with automatic contact registration off, or while a save is
	 * running. An empty phone book returns before the server check.
	 */
	public void refresh(boolean isAutoRefresh){
		if(context.getSessionID() == 0){
			return;
		}
		if(((PersonalSystemConfig) context.getSystemConfig()).isAutoContactReg() == false) {
			return;
		}
		if(isSaveAllState){
			return;
		}
		
		if(refreshMemberList == null || refreshMemberList.size() == 0){
			load();
		}
		// Lookups go against a snapshot taken before the scan, so entries added during this scan
		// are never matched as existing contacts.
		Hashtable<String, PersonalContact> fileMbrList =(Hashtable<String, PersonalContact>) refreshMemberList.clone();
		// cursor
		String[] columns = new String[]{ 
			ContactsContract.CommonDataKinds.Phone._ID, 
			ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, 
			ContactsContract.CommonDataKinds.Phone.NUMBER, 
		}; 
	    // Only phone-number data rows are read; column 1 is the display name and column 2 is the
	    // number, matching the projection order.
	    String where = ContactsContract.CommonDataKinds.Phone.MIMETYPE + "=" 
	        + "'" + ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE + "'"; 
	    String order = ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME +" DESC ";
	    
	    
		Cursor c = context.getSvcContext().getContentResolver().query(
			ContactsContract.CommonDataKinds.Phone.CONTENT_URI, 
			columns, 
			where, 
			null, 
			order);

		// Numbers already handled in this scan; a number that appears under several phone-book
		// entries is processed once.
		Vector<String> tmpList = new Vector<String>();
		try {
			PersonalInfo pi = SessionContext.getInstance().getPersonalInfo(); 
			// Without personal info the country code is empty, so the prefixed and local forms of
			// a number differ only by a leading zero.
			String telCountry = null;
			if(pi != null){
				telCountry = pi.getTelCountry();
			} else {
				telCountry = "";
			}
					
			if (!c.moveToFirst()) {
				c.close();
				return;
			}
			while(!c.isAfterLast()){
				String name = c.getString(1);
				String mobile = PhoneNumberUtils.stripSeparators(c.getString(2));
				
				// Skips blank numbers and the owner's own number. The same test is repeated after
				// stringPhoneReplaceAll, because that cleanup can leave a blank string or turn the
				// number into the owner's number.
				if(mobile == null || mobile.trim().length() == 0
						|| (pi != null && pi.getMobile().trim().equals(mobile.trim()))){
					c.moveToNext();
					continue;
				}
				mobile = Utils.stringPhoneReplaceAll(mobile.trim());
				
				if(mobile == null || mobile.trim().length() == 0
						|| (pi != null && pi.getMobile().trim().equals(mobile.trim()))){
					c.moveToNext();
					continue;
				}
				
				String mMobile = mobile;
				// The local trunk zero is dropped before the country code is prefixed: with
				// telCountry "82", "01012345678" becomes "1012345678" and then "821012345678".
				if(mMobile.charAt(0) == '0') {
					mMobile = mMobile.substring(1);
				}
				
				String phoneNumber = telCountry+mMobile;
				phoneNumber = Utils.stringPhoneReplaceAll(phoneNumber);
				// A contact is looked up first by its international form and then by the number as
				// stored in the phone book.
				PersonalContact p = fileMbrList.get(phoneNumber);
				
				
				if(p == null){
					p = fileMbrList.get(mobile);
				}

				// When DataManager reports an IV sync, known contacts take the else branch, which
				// only adds entries whose keys are absent and leaves existing ones unchanged.
				if(p != null && DataManager.getIntance().isIvSync() == false){
					if(tmpList.contains(mobile)){
						c.moveToNext();
						continue;
					}
						
					// Div 3 is what initDiv sets on every entry, so finding the number in the
					// phone book resets that contact to 0.
					if(p.getDiv() == 3){
						p.setDiv(0);
					}
					
					// The phone-book name replaces both the address and display names, and is
					// written through to the table only when it is non-blank and has changed.
					if(name != null && name.trim().length() !=0 && !name.equals(p.getAddrName())){
						p.setAddrName(name);
						p.setDisplayName(name);
						contactListTable.updateContactDispName(p);
					}
					refreshMemberList.put(p.getUserName(),p);
					
				} else {
					if(tmpList.contains(mobile)){
						c.moveToNext();
						continue;
					}
					
					// An unknown number is stored under both keys: the international form with its
					// local mobile set, and the local form, unless either key is already present.
					if(refreshMemberList.containsKey(phoneNumber) == false) {
						PersonalContact p1 = new PersonalContact(phoneNumber, name, 0);
						p1.setMobile(mobile);
						refreshMemberList.put(p1.getUserName(), p1);
					}
					if(refreshMemberList.containsKey( mobile) == false) {
						p = new PersonalContact( mobile, name, 0);
						refreshMemberList.put(p.getUserName(),p);
					}
				}
				tmpList.add(mobile);
				c.moveToNext();
			}
		} catch (Exception e) {
			IMLog.e("[TALKY]","PersonalContactList cursor error:"+e);
		}finally{
			c.close(); 
			tmpList.removeAllElements();
		} 	
		// Clears only the snapshot; the shared PersonalContact objects stay in refreshMemberList.
		fileMbrList.clear();
		checkForContacts();
	}

	/**
	 * Like refresh(), but it also deletes entries whose mobile no longer appears in the phone
	 * book, and it runs the subscriber check without refreshList or saveAll afterwards. The same
	 * guards apply.
	 */
	public void changeContactList(){
		if(context.getSessionID() == 0){
			return;
		}
		if(((PersonalSystemConfig) context.getSystemConfig()).isAutoContactReg() == false) {
			return;
		}
		if(isSaveAllState){
			return;
		}
		
		if(memberList == null || memberList.size() == 0){
			load();
		}
		
		// Unlike refresh(), this loads only when memberList is empty and does not check
		// refreshMemberList itself.
		Hashtable<String, PersonalContact> fileMbrList =(Hashtable<String, PersonalContact>) refreshMemberList.clone();
		// Entries present before the scan become candidates for removal; the check after the scan
		// uses their mobile against phoneBookList.
		Enumeration<String> enume = refreshMemberList.keys();
		Vector<PersonalContact> phoneBookRemoveList = new Vector<PersonalContact>();	
		while (enume.hasMoreElements()){
			PersonalContact p = refreshMemberList.get(enume.nextElement());
			if(p != null){
				phoneBookRemoveList.add(p);
			}
		}

		// cursor
		String[] columns = new String[]{ 
			ContactsContract.CommonDataKinds.Phone._ID, 
			ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, 
			ContactsContract.CommonDataKinds.Phone.NUMBER, 
		}; 
	    String where = ContactsContract.CommonDataKinds.Phone.MIMETYPE + "=" 
	        + "'" + ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE + "'"; 
	    String order = ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME +" DESC ";
		Cursor c = context.getSvcContext().getContentResolver().query(
			ContactsContract.CommonDataKinds.Phone.CONTENT_URI, 
			columns, 
			where, 
			null, 
			order);
		Vector<String> tmpList = new Vector<String>();
		// Stays null when the cursor is null or empty, which turns off the removal step below, so
		// an empty phone book never deletes contacts.
		Hashtable<String, String> phoneBookList = null;
		try {
			PersonalInfo pi = SessionContext.getInstance().getPersonalInfo(); 
			String telCountry = null;
			if(pi != null){
				telCountry = pi.getTelCountry();
			} else {
				telCountry = "";
			}
					
			if(c != null && c.getCount() != 0) {			
				if(c.moveToFirst() == false){
					c.moveToFirst();
				}
				phoneBookList = new Hashtable<String, String>();
				while(!c.isAfterLast()){
					String name = c.getString(1);
					String mobile = PhoneNumberUtils.stripSeparators(c.getString(2));
					
					if(mobile == null || mobile.trim().length() == 0
							|| (pi != null && pi.getMobile().trim().equals(mobile.trim()))){
						c.moveToNext();
						continue;
					}
					mobile = Utils.stringPhoneReplaceAll(mobile.trim());
					
					if(mobile == null || mobile.trim().length() == 0
							|| (pi != null && pi.getMobile().trim().equals(mobile.trim()))){
						c.moveToNext();
						continue;
					}
					
					// Records every usable local number, whether it matched a contact or not, so
					// the removal step can tell which stored mobiles are still in the phone book.
					phoneBookList.put(mobile, name);
					String mMobile = mobile;
					if(mMobile.charAt(0) == '0') {
						mMobile = mMobile.substring(1);
					}
					
					String phoneNumber = telCountry+mMobile;
					phoneNumber = Utils.stringPhoneReplaceAll(phoneNumber);
					PersonalContact p = fileMbrList.get(phoneNumber);
					if(p == null){
						p = fileMbrList.get(mobile);
					}
					if(p == null){
						if(tmpList.contains(mobile)){
							c.moveToNext();
							continue;
						}
						// Here the local-number entry is added only when the international key
						// already exists, so a new number gets a single entry per scan.
						if(refreshMemberList.containsKey(phoneNumber) == false) {
							PersonalContact p1 = new PersonalContact(phoneNumber, name, 0);
							p1.setMobile(mobile);
							refreshMemberList.put(p1.getUserName(), p1);
						} else if(refreshMemberList.containsKey( mobile) == false) {
							p = new PersonalContact( mobile, name, 0);
							refreshMemberList.put(p.getUserName(),p);
						}
					} else {
						if(tmpList.contains(mobile)){
							c.moveToNext();
							continue;
						}
						
						if(name != null && name.trim().length() !=0 && !name.equals(p.getAddrName())){
							p.setAddrName(name);
							p.setDisplayName(name);
							contactListTable.updateContactDispName(p);
						}
						refreshMemberList.put(p.getUserName(),p);
					}		
					tmpList.add(mobile);
					c.moveToNext();
				}
			}
		} catch (Exception e) {
			IMLog.e("[TALKY]","PersonalContactList cursor error:"+e);
		}finally{
			if(c != null){
				c.close(); 
			}
			tmpList.removeAllElements();
		} 	
		// drop contacts that are no longer in the phone book
		if(phoneBookRemoveList != null && phoneBookRemoveList.size() != 0 
				&& phoneBookList != null && phoneBookList.size() != 0){
			for(int i=0;i< phoneBookRemoveList.size();i++){
				// Matching uses the stored mobile exactly as kept on the contact, against the
				// cleaned local numbers read in this scan.
				if(phoneBookList.get(phoneBookRemoveList.get(i).getMobile()) == null){
					// The entry is removed from memory and its row deleted from the table in the
					// same step.
					PersonalContact pc = refreshMemberList.remove(phoneBookRemoveList.get(i).getUserName());
					contactListTable.deleteContact(pc);
				}
				
			}
		}
		// phone book contact
		C2SCheckForSubscribers cfs = new C2SCheckForSubscribers();
		// The server check runs on the updated working copy; the result's addition is read but not
		// kept.
		cfs.setMemberList(refreshMemberList);
		Result result = cfs.process();
		if(result.getCode() == 0){
			result.getAddition();
		} 
		
	}
	/**
	 * Queries the phone book once per entry in refreshMemberList, matching the raw data1 column
	 * against the stored mobile; it returns early when the working copy is empty.
	 */
	public void changeRemovePhoneBook(){	
		if(refreshMemberList == null || refreshMemberList.size() == 0){
			return;
		}
				
		Enumeration<String> e = refreshMemberList.keys();
		Vector<PersonalContact> phoneBookRemoveList = new Vector<PersonalContact>();
		while (e.hasMoreElements()){
			PersonalContact p = refreshMemberList.get(e.nextElement());
			if(p != null){
				phoneBookRemoveList.add(p);
			}
		}
		
		// cursor
		if(phoneBookRemoveList == null || phoneBookRemoveList.size() == 0){
			return;
		}
		
		 String[] columns = new String[]{ 
					ContactsContract.CommonDataKinds.Phone._ID, 
					ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, 
					ContactsContract.CommonDataKinds.Phone.NUMBER, 
				}; 
		 
		 Cursor c = null;
		 try {
			 for(int i=0; i < phoneBookRemoveList.size(); i++){
				 String mobile = phoneBookRemoveList.get(i).getMobile();	
				 PhoneNumberUtils.formatNumber(mobile);	
				   
				 String where = "data1" + "=?";
				 // Only one cursor is open at a time: the previous query's cursor is closed before
				 // the next query, and the last one is closed in finally.
				 if(c != null)
					 c.close();
				 c = context.getSvcContext().getContentResolver().query(
				        ContactsContract.CommonDataKinds.Phone.CONTENT_URI, 
				        columns,
				        where,	
				        new String[]{ String.valueOf(mobile) },
				        null	
				    );  	 
				 c.moveToFirst();		
				 while(!c.isAfterLast()){
					 break;
				 }
			} 
		 } catch (Exception ex) {
			 
		 } finally {
			 if(c != null)
				 c.close();
		 }
		
	}
	
	// account exception condition -> auto contact registration off
	public void refreshList(){
		// The request carries the list type and both checksums loaded at construction or updated
		// by the setters.
		C2SRefreshLists req=new C2SRefreshLists();
		req.setCl(type);
		req.setCc(checksum);
		req.setBc(blockChecksum);
		req.process();
	}	
	
	
	public void addContactRequest(Vector<String> addUsers) {
		C2SAddContactRequest req=new C2SAddContactRequest();
		// The sender is the user ID read from the base directory, and the nick name comes from
		// personal info, which must be present here.
		req.setUserName((new User(context.getBaseDir())).getUserID());
		req.setNickName(context.getPersonalInfo().getName());
		req.setAddUserList(addUsers);
		req.process();
	}
	
	/**
	 * When the server answers with code 0, the lists are refreshed from the server and a
	 * background save is started; on any other code nothing further happens.
	 */
	public void checkForContacts(){
		C2SCheckForSubscribers cfs = new C2SCheckForSubscribers();		
		cfs.setMemberList(refreshMemberList);
		Result result = cfs.process();
		if(result.getCode() == 0){
			result.getAddition();
			refreshList();
			saveAll();
		}
	}
	 
	// waits until a running save has finished, then saves again
	private Runnable contactSave = new Runnable() {
		@Override
		public void run() {
			 // Polls every 100 ms until no save is running, so saves started back to back run one
			 // after another instead of at once.
			 while(true) {
				 if(isSaveAllState == false){
					 break;
				 }
				 try {
					Thread.sleep(100);
				} catch (Exception e) {
					
				}
			 }
			 contactSaveAll();
		}
	};
	
	/**
	 * Returns at once; the save runs on a new thread each time this is called.
	 */
	public void saveAll() {
		new Thread(contactSave).start();
				
	}
	
	/**
	 * Returns without saving when the working copy is empty. The write itself uses memberList, so
	 * changes in refreshMemberList reach the table only after they are copied into memberList.
	 */
	public synchronized void contactSaveAll(){
		if(refreshMemberList == null || refreshMemberList.size() == 0){
			return;
		}
		// Raising the flag around the write makes refresh() and changeContactList() return early
		// and queued saves wait until the table update ends.
		isSaveAllState = true;
		contactListTable.updateContactList(memberList);
		isSaveAllState = false;
		// Rebuilds the friend sections from memberList before task message 1005 is sent, so
		// anything that acts on the message sees the new sections.
		getInitData();
		IMTaskManager.getIntance().sendOutMessage(1005);
	}
	
	public void contactBlockedUpdate(PersonalContact personalContact){
		contactListTable.updateContactBolckYN(personalContact);
	}
	
	public void contactUpdate(PersonalContact personalContact){
		contactListTable.updateContact(personalContact);
	}
	
	/**
	 * Fetches a user profile from the server; returns null unless the request succeeds with code 0
	 * and carries an addition.
	 */
	public PersonalContact lookupContact(PersonalContact pc) {
		PersonalContact p = null;
		C2SUserProfile up = new C2SUserProfile();
		up.setPersonalContact(pc);
		Result result = up.process();
		if(result.getCode() == 0){
			if(result.getAddition() != null){
				p = (PersonalContact)result.getAddition();
			} 
		}
		return p;
	}
	
	/**
	 * Builds a sorted list of every usable phone-book number, reusing a known contact when
	 * getDetailsByMobile finds one. Returns null when the phone book has no rows and an empty
	 * vector when no number is usable.
	 */
	public Vector<PersonalContact> getAddressList(){

		String[] columns = new String[]{ 
				ContactsContract.CommonDataKinds.Phone._ID, 
				ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, 
				ContactsContract.CommonDataKinds.Phone.NUMBER, 
		}; 
		
	    String where = ContactsContract.CommonDataKinds.Phone.MIMETYPE + "=" 
	        + "'" + ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE + "'"; 
	    String order = ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME +" DESC ";
		Cursor c = context.getSvcContext().getContentResolver().query(
				ContactsContract.CommonDataKinds.Phone.CONTENT_URI, 
				columns, 
				where, 
				null, 
				order);
			
			Hashtable<String, PersonalContact> list = null; 
		
			if ( c.moveToFirst()) {
				PersonalInfo pi = SessionContext.getInstance().getPersonalInfo(); 
				if(pi != null){
					pi.getTelCountry();
				}
				while(!c.isAfterLast()){
					if(list == null) {
						list = new Hashtable<String, PersonalContact>();
					}
					String name = c.getString(1);
					// Numbers are keyed after cleanup, so two phone-book rows with the same
					// cleaned number collapse into one entry, the later row winning.
					String mobile = Utils.stringPhoneReplaceAll(PhoneNumberUtils.stripSeparators(c.getString(2)));
					if( mobile != null && (pi == null || !pi.getMobile().equals(mobile))){
						PersonalContact p = getDetailsByMobile(mobile);
						if(p == null) {
							p = new PersonalContact(mobile,name,0);
						}
						list.put(mobile, p);
					}
					c.moveToNext();
					
				}
			} else {
				c.close();
				return null;
			}
			c.close();
			if(list == null || list.size() == 0){
				return new Vector<PersonalContact>();
			}		
			// The array is sorted by PersonalContact's natural ordering; if the sort throws, the
			// list is returned unsorted.
			PersonalContact[] sortList = list.values().toArray(new PersonalContact[1]);
			try {
				Arrays.sort(sortList);
			}catch(Exception e) {
				
			}
			
			return new Vector<PersonalContact>(Arrays.asList(sortList));
	}
	
	/**
	 * Returns the shared section list that getInitData fills; it is created empty if getInitData
	 * has not run.
	 */
	public Vector<Vector<PersonalContact>> getSortedMemberList(){	//following list     
		if(mFriendsList == null){
			mFriendsList = new Vector<Vector<PersonalContact>>();
		}		
		return mFriendsList;
	}
	
	/**
	 * Rebuilds mFriendsList in place from memberList. Only contacts with div 1 that are not
	 * blocked are kept, sorted, and split into sections; with none left the list ends up empty.
	 */
	public synchronized void getInitData(){
		if(memberList == null || memberList.size() == 0){
			load();  
		}
		
		// Filtering works on a shallow copy, so removing entries never changes memberList.
		Hashtable<String, PersonalContact> list = (Hashtable<String, PersonalContact>) memberList.clone();
		Enumeration<String> e = list.keys();
		while(e.hasMoreElements()){
			String userName = e.nextElement();
			PersonalContact p = list.get(userName);
			if(p != null){
				if(p.getDiv() != 1 || p.isBlocking()){
					list.remove(userName);
				}
			}
		}
		if(mFriendsList == null){
			mFriendsList = new Vector<Vector<PersonalContact>>();	//member list allocation
		}  
		else{
			mFriendsList.clear();   // data delete 
		}
		if(list.size() == 0){
			return;
		}
		
		// The array passed to toArray has length 1, but the copy holds at least one contact here,
		// so no null slot reaches the sort.
		PersonalContact[] sortList = list.values().toArray(new PersonalContact[1]);
		Arrays.sort(sortList);
		Vector<PersonalContact> pl = new Vector<PersonalContact>(Arrays.asList(sortList));
		
		
		newF = new Vector<PersonalContact>();
		 
		 for(int i=0; i<pl.size(); i++){
				// New friends are collected into a section placed at index 0. They also stay in
				// pl, so each one appears again in its initial-sound section.
				if(pl.get(i).getNewFriend()){
					newF.add(pl.get(i));
				 }
			 }
			
			 if(newF != null && newF.size() != 0){	// newfriend check
					mFriendsList.add(0, newF);//newfriend set
					setNewFriend(true);
			 } else{
					setNewFriend(false);
				}   
			
		//following setting
			setContactListNewFriend(false);
			for(int i=0; i<pl.size(); i++){
				String preInitial = "";          //initial 
				String initialSound = pl.get(i).getInitialSound();
				if(i > 0){
					preInitial = pl.get(i-1).getInitialSound();
				}
				// A new section starts when the list has no sections yet or the initial sound is
				// non-blank and differs from the previous contact's. Initials A, A, B, blank give
				// sections [A, A] and [B, blank]. A blank first contact joins the new-friend
				// section when one exists.
				if(mFriendsList.size() == 0 || (initialSound.trim().length() > 0 && !initialSound.equals(preInitial))){			
					Vector<PersonalContact> p = new Vector<PersonalContact>();
					mFriendsList.add(p);
					mFriendsList.get(mFriendsList.size()-1).add(pl.get(i));
				}
				else{
					mFriendsList.get(mFriendsList.size()-1).add(pl.get(i));
				}	
			}
	}
	
	
	/**
	 * Returns contacts that are blocked and not marked div 3, sorted; it loads from the table when
	 * memberList is empty and returns an empty vector when none match.
	 */
	public Vector<PersonalContact> getSortedBlockMemberList(){
		if( memberList == null || memberList.size() == 0 ){
			if(memberList == null) {
				memberList = new Hashtable<String, PersonalContact>();
			}
			load();
		}
		Hashtable<String, PersonalContact> list = (Hashtable<String, PersonalContact>) memberList.clone();
		Enumeration<String> e = list.keys();
		String userName;
		PersonalContact pc;
		while( e.hasMoreElements()){
			userName = e.nextElement();
			pc = list.get(userName);
			if( pc.isBlocking() && pc.getDiv() != 3 ){
				continue;
			}
			list.remove(userName);
			
		}
		if( list.size() == 0 ){
			return new Vector<PersonalContact>();
		}
		PersonalContact[] sortList = list.values().toArray(new PersonalContact[1]);
        Arrays.sort(sortList);
		return new Vector<PersonalContact>(Arrays.asList(sortList));
	}
	
	/**
	 * Puts the contact in memberList under its user name, replacing any entry with the same name,
	 * and inserts it into the table; always returns true.
	 */
	public synchronized boolean add(PersonalContact pc) {
		if( memberList == null ){
			memberList = new Hashtable<String, PersonalContact>();
		}
		memberList.put( pc.getUserName(), pc );
		contactListTable.insertContact(pc);
		return true;
	}
	
	/**
	 * Changes only memberList; the table is not written.
	 */
	public synchronized void addList(PersonalContact pc){
		if( memberList == null ){
			memberList = new Hashtable<String, PersonalContact>();
		}
		memberList.put( pc.getUserName(), pc );		
	}
	
	/**
	 * Returns true without adding anything when a contact file already exists for the number;
	 * otherwise adds a new contact to memory and the table. Returns true in both cases.
	 */
	public boolean addByAddress(String mobile, String name) {
		boolean isOK = true;
		if(isSubscriber(mobile)) {
			return isOK;
		}
		
		if(isOK) {
			PersonalContact p = new PersonalContact(path, mobile, name, 1);
			if( memberList == null ){
				memberList = new Hashtable<String, PersonalContact>();
			}
			memberList.put( p.getUserName(), p );
			contactListTable.insertContact(p);
		}
		return isOK;
	}
	
	/**
	 * Same as addByAddress, but the number is also used as the name and the last constructor
	 * argument is 2.
	 */
	public boolean addByMobile(String mobile) {
		boolean isOK = true;
		if(isSubscriber(mobile)) {
			return isOK;
		}
		
		if(isOK) {
			PersonalContact p = new PersonalContact(path, mobile, mobile, 2);
			if( memberList == null ){
				memberList = new Hashtable<String, PersonalContact>();
			}
			memberList.put( p.getUserName(), p );
			contactListTable.insertContact(p);
		}
		return isOK;
	}
	
	/**
	 * Creates a contact from empty mobile and name strings, adds it to memory and the table, and
	 * returns true.
	 */
	public boolean addByID(String id) {
		boolean isOK = true;
		String mobile="";
		String name="";
		if(isOK) {
			PersonalContact p = new PersonalContact(path, mobile, name, 2);
			if( memberList == null ){
				memberList = new Hashtable<String, PersonalContact>();
			}
			memberList.put( p.getUserName(), p );
			contactListTable.insertContact(p);
		}
		return isOK;
	}
	
	/**
	 * Reads the contact from its "<mobile>.dat" file. If the file cannot be loaded, the entry is
	 * removed from memory only and null is returned; otherwise the file, the memory entry and the
	 * table row are all removed and the contact is returned.
	 */
	public PersonalContact delete(String mobile) {
		PersonalContact p = new PersonalContact(path, mobile+".dat");
		if(!p.load()) {
			if(memberList != null) {
				memberList.remove(p.getUserName());
			}
			p = null;
		} else {
			p.delete();
			if(memberList != null) {
				memberList.remove(p.getUserName());	
			}
			contactListTable.deleteContact(p);
		}
		return p;
	}
	
	/**
	 * Deletes each contact's file, empties memberList and removes the contact folder; memberList
	 * must not be null here.
	 */
	public void deleteAll() {
		Enumeration<String> e = memberList.keys();
		PersonalContact p;
		while(e.hasMoreElements()){
			p = memberList.get(e.nextElement());
			p.delete();
		}
		memberList.clear();
		Utils.deleteFolder(path); 
	}
	
	/**
	 * Deletes every file in the contact folder whose name contains ".dat"; the folder itself is
	 * kept, and a missing folder does nothing.
	 */
	public void deleteAllDataFile(){
		File dir = new File(path);
		String[] contactList = dir.list();
		if(contactList != null){
			for(int i=0; i< contactList.length; i++){
				if(contactList[i].contains(".dat")){
					File file = new File(path + MIMSConst.FILE_SP + contactList[i]);
					file.delete();
				}
			}
		}
	}
	        
	/**
	 * Looks only in the working copy; returns null when it is empty or has no such user name.
	 */
	public PersonalContact getDetailsByUserName(String userName) {
		if(refreshMemberList != null && refreshMemberList.size() != 0 ){
			return refreshMemberList.get(userName);		
		}
		return null;
	}
	
	

	/**
	 * Marks every entry in the working copy with div 3; a later refresh() resets to 0 each marked
	 * contact whose number is still in the phone book.
	 */
	public void initDiv(){
		if(refreshMemberList == null || refreshMemberList.size() == 0){
			load();  
		}
		Enumeration<String> e = refreshMemberList.keys();
		PersonalContact p;
		while(e.hasMoreElements()) {
			p = refreshMemberList.get(e.nextElement());
			if(p != null) {
				p.setDiv(3);
				refreshMemberList.put(p.getUserName(),p);
			}
		}
	}
	 
	/**
	 * Logs the user name, mobile and div of each contact in memberList.
	 */
	public void testcode(){
		if(memberList == null || memberList.size() == 0){
			load();  
		}
		Enumeration<String> e1 = memberList.keys();
		PersonalContact p;
		while(e1.hasMoreElements()) {
			p = memberList.get(e1.nextElement());
			if(p != null) {
				IMLog.e("[TALKY]", "moon initDiv1 " + p.getUserName() + " m= " + p.getMobile()+ " d= " + p.getDiv());
			}
		}
	}
	
	/**
	 * Returns the first contact whose mobile contains the given string, in hash order, so a
	 * partial number can match: "1234" matches "01012345678". Returns null when memberList is
	 * empty or nothing matches.
	 */
	public PersonalContact getDetailsByMobile( String mobile ){
		if(memberList != null && memberList.size() != 0 ){
			
			Enumeration<String> e = memberList.keys();
			PersonalContact p;
			while(e.hasMoreElements()){
				p = memberList.get(e.nextElement());
				if(p != null && (p.getMobile() != null) && p.getMobile().contains(mobile)) {
					return p;
				}
			}
		}
		return null;
	}
	
	/**
	 * Removes from both the working copy and the table every entry whose div is not 1.
	 */
	public void deleteNoMember(){
		if(refreshMemberList == null || refreshMemberList.size() == 0){
			return;
		}
		Enumeration<String> e = refreshMemberList.keys();
		while(e.hasMoreElements()){
			PersonalContact p = refreshMemberList.get(e.nextElement());
			if(p != null && p.getDiv() != 1){
				refreshMemberList.remove(p.getUserName());
				contactListTable.deleteContact(p);
			}
		}
	}
	
	/**
	 * Removes from memberList and the table only the contacts whose mobile equals the argument
	 * exactly and whose div is 0.
	 */
	public void deleteNoMemberByMobile(String mobile){
		if(memberList == null || memberList.size() == 0){
			return;
		}
		
		Enumeration<String> e = memberList.keys();
		while(e.hasMoreElements()){
			PersonalContact p = memberList.get(e.nextElement());
			if(p != null && p.getMobile() != null && p.getMobile().equals(mobile) ){
				if(p.getDiv() == 0){
					memberList.remove(p.getUserName());
					contactListTable.deleteContact(p);
				}
			}
		}
	}
	
	/**
	 * Searches memberList by ID; only when memberList is empty does it fall back to a table
	 * lookup.
	 */
	public PersonalContact getDetailsByID( String id ){
		if(memberList != null && memberList.size() != 0 ){
			Enumeration<String> e = memberList.keys();
			PersonalContact p;
			while(e.hasMoreElements()){
				p = memberList.get(e.nextElement());
				if(p != null) {
					if( p.getId() != null && p.getId().equals(id)) {
						return p;
					}
				}
			}
		} else{
			PersonalContact p = contactListTable.getPersonalContactByID(id);
			return p;
		}
		return null;
	}
	
	
	/**
	 * Clears the blocking flag on every contact in memory only; nothing is written to the table.
	 */
	public void setBlockedStateReset(){
		if(memberList != null && memberList.size() != 0 ){
			Enumeration<String> e = memberList.keys();
			PersonalContact p;
			while(e.hasMoreElements()){
				p = memberList.get(e.nextElement());
				if(p != null && p.isBlocking()){
					p.setBlocking(false);
				}
			}
		}
	}
	
	/**
	 * Clears the new-friend flag in memory only; the next getInitData builds no new-friend section
	 * unless flags are set again.
	 */
	public void setNewFriendStateReset(){
		if(memberList != null && memberList.size() != 0 ){
			Enumeration<String> e = memberList.keys();
			PersonalContact p;
			while(e.hasMoreElements()){
				p = memberList.get(e.nextElement());
				if(p != null && p.getNewFriend()){
					p.setNewFriend(false);
				}
			}
		}
	}
	
	/**
	 * Collects contacts with invite status 1, checks that each one's number is in the phone book
	 * in local or international form, and sends one add-contact request for the user names found.
	 */
	public void invateAndaddcontact(){
		if(memberList != null && memberList.size() != 0 ){			
			Enumeration<String> e = memberList.keys();
			PersonalContact p;
			Vector<PersonalContact> invateList = new Vector<PersonalContact>();
			while(e.hasMoreElements()){
				p = memberList.get(e.nextElement());
				if(p != null && p.getInviteStatus() == 1) {
					invateList.add(p);
				}
			}
			
			if(invateList == null || invateList.size() == 0){
				return;
			}
			String[] columns = new String[]{ 
					ContactsContract.CommonDataKinds.Phone._ID, 
					ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, 
					ContactsContract.CommonDataKinds.Phone.NUMBER, 
				}; 
			Vector<String> addUsers = new Vector<String>();
			
			Cursor c = null;
			try {
				for(int i=0; i < invateList.size(); i++){
					String mobile = invateList.get(i).getMobile();
					String mMobile = mobile;
					// Builds the international form as in refresh(), but from the contact's own
					// country code: "01012345678" with "82" gives "821012345678".
					if(mMobile.charAt(0) == '0') {
						mMobile = mMobile.substring(1);
					}
					
					String phoneNumber = invateList.get(i).getTelCountry()+ mMobile;
					String where =  ContactsContract.CommonDataKinds.Phone.MIMETYPE + "="+"'"+ ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE 
						+ "'" + " AND "
						+ " ( " + "data1" + "=?" + 
						" OR " + "data1" + "=?" + " ) ";
					 if(c != null)
						 c.close();
					 c = context.getSvcContext().getContentResolver().query(
						        ContactsContract.CommonDataKinds.Phone.CONTENT_URI, 
						        columns, 
						        where,	
						        new String[]{ mobile, phoneNumber },
						        null	
						    );  	 
					// Returns from the whole method when one number is missing from the phone
					// book, so no request is sent for any invited contact in that case.
					if(!c.moveToFirst()){
						c.close();
						return;
					}       
					    while(!c.isAfterLast()){
					    	addUsers.add(invateList.get(i).getUserName());
					    	break;
					    }	
				}
			}catch (Exception ex) {
				if(c != null){
					c.close();
				}
			}	finally {
					if(c != null){
						c.close();
					}
			}
			
			// No request is sent when no invited number was found.
			if(addUsers == null || addUsers.size() == 0){
				return;
			}
			addContactRequest(addUsers);
			
		}	
	} 
	
	/**
	 * Membership here means that a contact file for the number exists in the contact folder; the
	 * table is not consulted.
	 */
	public boolean isSubscriber(String mobile) {
		return new PersonalContact(path, mobile).exists();
	}

	/**
	 * Returns the live table, so changes made by callers affect this list directly.
	 */
	public Hashtable<String, PersonalContact> getMemberList(){
		return memberList;
	}
	
	/**
	 * Replaces memberList with a shallow copy of the working copy, so both tables share the same
	 * contact objects; it does nothing when the working copy is empty.
	 */
	public void setMemberList(){
				
		if(refreshMemberList == null || refreshMemberList.size() == 0){
			return;
		}
		memberList =(Hashtable<String, PersonalContact>)refreshMemberList.clone();
	}

	
	public String getChecksum() {
		return checksum;
	}

	/**
	 * Keeps the field and SystemConfig in step and persists the config, so the value survives a
	 * restart; setBlockChecksum does the same for the block list.
	 */
	public void setChecksum(String checksum) {
		this.checksum = checksum;
		if(config != null){
			config.setContactListChecksum(checksum);
			config.store();
		}
		
	}

	public String getType() {
		return type;
	}

	/**
	 * Changes only the field; the stored config keeps its old type.
	 */
	public void setType(String type) {
		this.type = type;
	}

	public String getBlockChecksum() {
		return blockChecksum;
	}

	public void setBlockChecksum(String blockChecksum) {
		this.blockChecksum = blockChecksum;
		if(config != null){
			config.setBlockListChecksum(blockChecksum);
			config.store();
		}
	}
	
	/**
	 * Appends each contact's string form after the header; memberList must not be null.
	 */
	public String toString() {
		String str = "====> MemberList";
		Enumeration<String> e = memberList.keys();
		PersonalContact p;
		while(e.hasMoreElements()){
			p = memberList.get(e.nextElement());
			str += p + "\n";
		}
		return str;
	}
	
	/**
	 * True when the number has at least 7 characters and begins with one of the 3-digit prefixes
	 * or one of the 4-digit international prefixes. contains() on the joined strings acts as a set
	 * lookup because only the digit groups are 3 or 4 digits long: "01012345" matches "010", and
	 * "8210..." fails the first test but matches "8210".
	 */
	public boolean koreaPhone(String mobile){
		boolean isPhone = true;
		String prefixMobile = "010;011;016;017;018;019";
		String prefixMobileT = "8210;8211;8216;8217;8218;8219";
		if(mobile.length() < 7 || (!prefixMobile.contains(mobile.substring(0, 3)) && !prefixMobileT.contains(mobile.substring(0, 4)))) {
			isPhone = false;
		}
		return isPhone;
	}
	
	/**
	 * Despite the name, nothing is removed: each named entry in the working copy gets div 1 and
	 * invite status 2, and unknown names are skipped.
	 */
	public void contactlistdelete(Vector<String> userNameList) {
		if(refreshMemberList == null || refreshMemberList.size() == 0){
			return;
		}
		PersonalContact pc;
		for(int i=0;i<userNameList.size();i++) {
			pc = refreshMemberList.get(userNameList.get(i));
			if(pc != null) {
				pc.setDiv(1);
				pc.setInviteStatus(2);	
				refreshMemberList.put(pc.getUserName(),pc);	
			}
		}
		
	}

	public boolean isNewFriend() {
		return isNewFriend;
	}

	/**
	 * Set by getInitData according to whether it built a new-friend section.
	 */
	public void setNewFriend(boolean isNewFriend) {
		this.isNewFriend = isNewFriend;
	}

	public boolean isContactListNewFriend() {
		return ContactListNewFriend;
	}

	/**
	 * getInitData resets this flag to false on every rebuild.
	 */
	public void setContactListNewFriend(boolean contactListNewFriend) {
		ContactListNewFriend = contactListNewFriend;
	}
}
