/*
 * Keeps a conversation's participant IDs as a sorted, duplicate-free set and renders them as
 * display names or raw lists. The set is created lazily on the first add, so until then getSize
 * returns 0 and the list getters return null. Display names come from the PersonalContactList held
 * by SessionContext; IDs not found there get the unknown_user string resource.
 */
package com.norvono.im.data;

import com.norvono.im.ui.R;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.TreeSet;
import java.util.Vector;

public class Participants {
	
	private TreeSet<String> pList;
	
	public Participants () {
		
	}
	
	public void add(String id){
		if (pList == null){
			// Orders IDs by String.compareTo, so "011..." sorts before "016...". This fixed order
			// is what makes the array comparison in equals independent of insertion order.
			pList = new TreeSet<String>(new Comparator<String>() {
				public int compare(String object1, String object2) {
					return (object1).compareTo(object2);
				}
			});
		}
		// Trimming makes " a" and "a" one entry; a null id throws NullPointerException.
		pList.add(id.trim());
	}
	
	public void remove(String id){
		if (pList != null){
			pList.remove(id.trim());
		}
	}
	
	public void removeAll(){
		if (pList != null){
			pList.clear();
		}
	}
	
	/**
	 * Takes a Participants rather than Object, so it overloads rather than overrides
	 * Object.equals; collections calling equals(Object) do not reach it. A null argument throws
	 * NullPointerException.
	 */
	public boolean equals(Participants another){
		//1. compare pList
		boolean res = false;
		if(pList == null && another.pList == null)
			res = true;
		else if (pList == null && another.pList != null)
			res = false;
		else if (pList != null && another.pList == null)
			res = false;
		else {
			res = Arrays.equals(pList.toArray(), another.pList.toArray());
		}
		return res;
	}

	@Override
	public String toString() {
		String res = null;
		PersonalContactList pcl = SessionContext.getInstance().getPersonalContactList();
		if (pList != null && pList.size() != 0) {
			if(pcl != null){
				String displayName = "";
				PersonalContact p;
				Iterator<String> i = pList.iterator();				
				while(i.hasNext()) {
					String id = i.next();
					p = pcl.getDetailsByID(id);
					String userName = null;
					if(p != null) userName = p.getDisplayName();
					else userName = SessionContext.getInstance().getSvcContext().getResources().getString(R.string.unknown_user);					
					displayName+=  userName + ",";							
				}
				// Drops the trailing comma, so for example "A,B," becomes "A,B".
				displayName = displayName.substring(0, displayName.length()-1);
				res = displayName;
			}else {
				// Without a contact list, returns the bracketed raw form such as "[010, 011]"; an
				// empty or never-filled set gives null.
				res = Arrays.toString(pList.toArray());				
			}
		}
		return res;		
	}
	
	public String getRecipients() {

		String recipients = null;
		if (pList != null && pList.size() != 0) {
			recipients = Arrays.toString(pList.toArray());
			// Strips the brackets from Arrays.toString, so "[010, 011]" becomes "010, 011", with a
			// space after each comma.
			recipients = recipients.substring(1, recipients.length() - 1);
		}
		return recipients;
	}
	
	public Vector<String> getRecipientsVector() {
		Vector<String> recipintsVector = null;
		if (pList != null && pList.size() != 0) {			
			recipintsVector = new Vector<String>();
			for( String str : pList) {			
				recipintsVector.add(str);
			}
		}
		return recipintsVector;
	}
	
	public Vector<String> getRecipientsDisplayNameVector() {
		Vector<String> recipintsVector = null;
		PersonalContactList pcl = SessionContext.getInstance().getPersonalContactList();
		if (pList != null && pList.size() != 0 && pcl != null) {			
			recipintsVector = new Vector<String>();
			PersonalContact p;
			Iterator<String> i = pList.iterator();
			while(i.hasNext()) {
				String id = i.next();
				p = pcl.getDetailsByID(id);
				String userName = null;
				if(p != null) userName = p.getDisplayName();
				else userName = SessionContext.getInstance().getSvcContext().getResources().getString(R.string.unknown_user);				

				recipintsVector.add(userName);
			}
		}
		return recipintsVector;
	}
	
	public TreeSet<String> getpList() {
		return pList;
	}
	
	public int getSize(){
		int n = 0;
		if(pList != null){
			n = pList.size();
		}
		return n;
	}
	
	public String getAt(int index){
		// Throws NullPointerException if add was never called. Once a set exists but has been
		// emptied, toArray fills the one-slot array with null, so getAt(0) returns null; any index
		// outside the set throws ArrayIndexOutOfBoundsException.
		String[] gettList = pList.toArray(new String[1]);
		return gettList[index];
	}
}
