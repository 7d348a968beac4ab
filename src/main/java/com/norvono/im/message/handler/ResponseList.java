/*
 * Keeps, for each request command, the ordered list of its expected responses, and maps each
 * response command back to its request. Both tables are created lazily on the first add.
 */
package com.norvono.im.message.handler;

import java.util.ArrayList;
import java.util.Hashtable;

public class ResponseList {
	Hashtable<Integer, ArrayList<ResponseCommand>> list;
	Hashtable<Integer, Integer> respList;

	public void add(int reqCmd, byte type, int serviceID, int respCmd) {
		if (list == null)
			list = new Hashtable<Integer, ArrayList<ResponseCommand>>();

		if (list.containsKey(reqCmd) == false)
			list.put(reqCmd, new ArrayList<ResponseCommand>());

		list.get(reqCmd).add(new ResponseCommand(type, serviceID, respCmd));

		if (respList == null) {
			respList = new Hashtable<Integer, Integer>();
		}

		// A response command added under two requests maps back only to the later one. For
		// example, add(10,…,20) then add(11,…,20) makes getReqCode(20) return 11.
		respList.put(respCmd, reqCmd);
	}

	public ResponseCommand get(int reqCmd, int idx) {
		return (list == null) ? null : list.get(reqCmd).get(idx);
	}

	public int getSize(int reqCmd) {
		return (list == null) ? 0 : list.get(reqCmd).size();
	}

	public boolean isRespCmd(int respCmd) {
		return respList.containsKey(respCmd);
	}

	public boolean haveResponse(int cmd) {
		return list.containsKey(cmd);
	}

	public int getReqCode(int respCmd) {
		Integer reqCode = respList.get(respCmd);

		// A response command that was never added yields -1.
		return (reqCode == null) ? -1 : reqCode.intValue();
	}

	/**
	 * Unlike haveResponse, this returns false instead of touching the table before any add.
	 */
	public boolean contain(int reqCmd) {
		return (list == null) ? false : list.containsKey(reqCmd);
	}
}
