/*
 * A named first-in, first-out list of messages backed by a Vector that is created on the first
 * insert. insert appends and notifies observers with the message, while insertWihoutNoti appends
 * without notifying. first removes and returns the head, or null when the list is empty.
 */
package com.norvono.im.message.handler;

import com.norvono.im.message.MsgCommon;

import java.util.Observable;
import java.util.Vector;

public class Queue extends Observable {
	
	private Vector<MsgCommon> q;
	private String name;
	
	public Queue(String name) {
		this.name = name;		
	}

	
	public void insert(MsgCommon msg) {

		if (q == null) q = new Vector<MsgCommon>();
		

		q.add(msg);

		
		setChanged();
		notifyObservers(msg);
		clearChanged();
	}


		public void insertWihoutNoti(MsgCommon msg) {
		
				if (q == null) q = new Vector<MsgCommon>();
				
	
				q.add(msg);

		}


	
	public MsgCommon first() {
		if (q == null || q.isEmpty()) return null;
		MsgCommon msg = null;
		
		try { msg = q.remove(0); } 
		catch (java.lang.IndexOutOfBoundsException me) {}
		
		return msg;
	}
	
	public void clear() {
		if (q != null) q.clear();
	}
}
