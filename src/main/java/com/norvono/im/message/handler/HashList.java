/*
 * Stores messages under string keys in a Hashtable that is created on the first insert. Until that
 * insert, every lookup returns null. The typed query filters stored messages by type, and for one
 * type it also filters by service ID and command.
 */
package com.norvono.im.message.handler;

import com.norvono.im.message.MsgCommon;
import com.norvono.im.message.MsgService;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

public class HashList {

	private Hashtable<String, MsgCommon> list;
	private String name;

	public HashList(String name) {
		this.name = name;
	}

	public void insert(String key, MsgCommon msg) {
		if (list == null) {
			list = new Hashtable<String, MsgCommon>();
		}
		list.put(key, msg);
	}

	public MsgCommon get(String key) {
		MsgCommon msg = null;
		// A missing or empty table yields null instead of reaching into the table.
		if (list != null && !list.isEmpty()) {
			msg = list.get(key);
		}
		return msg;
	}

	public MsgCommon delete(String key) {
		MsgCommon msg = null;
		if (list != null && !list.isEmpty()) {
			msg = list.remove(key);
		}
		return msg;
	}

	/**
	 * Returns null rather than an empty list when nothing matches or when the type is not one of
	 * the four handled codes.
	 */
	public ArrayList<MsgCommon> get(byte type, int serviceID, int cmd) {
		ArrayList<MsgCommon> result = null;
		Enumeration<MsgCommon> e;
		
		if (list == null) {
			return result;
		}
		
		synchronized(list) {
			e = list.elements();
		}
		
		// For these types, matching is by type alone.
		if (type == 12 || type == 9 || type == 71) {
			while (e.hasMoreElements()) {
				MsgCommon msg = e.nextElement();
				if (msg.getType() == type) {
					if (result == null) {
						result = new ArrayList<MsgCommon>();
					}
					result.add(msg);
				}
			}
		} else if (type == 89) {
			while (e.hasMoreElements()) {
				MsgCommon msg = e.nextElement();
				if (msg.getType() == type) {
					// Type 89 entries are cast to MsgService, so each entry of that type must be
					// one. They must also match both serviceID and cmd.
					MsgService tmp = (MsgService) msg;
					if (tmp.getServiceID() == serviceID && tmp.getCommand() == cmd) {
						if (result == null) {
							result = new ArrayList<MsgCommon>();
						}
						result.add(msg);
					}
				}
			}
		}
		return result;
	}

	public void clear() {
		if (list != null) {
			list.clear();
		}
	}

	public Iterator<MsgCommon> getList() {
		return list == null ? null : list.values().iterator();
	}
}
