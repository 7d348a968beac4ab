/*
 * Parses the server's reply to a session login into fields exposed by getters. process reads each
 * record field with a default (0, false or null), so absent fields keep those values. When ic is
 * true, it goes through every record and collects the mi values whose mt is one of six listed
 * types into a TreeSet ordered by MIComparator. The returned Result is always a fresh default
 * instance, and a non-numeric pmode, cm, ps or mt ends the call with an exception.
 */
package com.norvono.im.work;

import com.norvono.im.data.Result;
import com.norvono.im.data.SessionContext;
import com.norvono.im.message.MsgService;

import java.util.TreeSet;

// 세션로그인 응답 
// or 
// 로그인 실패에 대한 응답
public class ConnectResponse extends BaseRecvMsg {
	int pmode;
	int cm;
	int ps;
	String pm;
	boolean dnd;
	boolean gi;
	boolean rb;
	boolean ns;
	String tk;
	String o;
	boolean ic;
	TreeSet<String> storedList;

	public ConnectResponse(SessionContext context, MsgService msg) {
		super(context, msg);
	}

	@Override
	public Result process() {
		Result result = new Result();
		pmode = Integer.parseInt(msg.getRecordField("pmode", "0"));
		cm = Integer.parseInt(msg.getRecordField("cm", "0"));
		ps = Integer.parseInt(msg.getRecordField("ps", "0"));
		pm = msg.getRecordField("pm", null);
		dnd = Boolean.parseBoolean(msg.getRecordField("dnd", "false"));
		gi = Boolean.parseBoolean(msg.getRecordField("gi", "false"));
		rb = Boolean.parseBoolean(msg.getRecordField("rb", "false"));
		ns = Boolean.parseBoolean(msg.getRecordField("ns", "false"));
		tk = msg.getRecordField("tk", null);
		o = msg.getRecordField("o", null);
		ic = Boolean.parseBoolean(msg.getRecordField("ic", "false"));
		if(ic) {
			storedList = new TreeSet<String>(new MIComparator());
			for(int i =0; i<msg.getRecords().size();i++) {
				String mi = msg.getRecordField(i, "mi", null);
				String mt = msg.getRecordField(i, "mt", null);
				// Records lacking mi or mt are skipped before parsing, so an empty mt never
				// reaches parseInt.
				if(mi == null || mi.length() == 0 || (mt == null || mt.length() == 0))
					continue;
				int iMt = Integer.parseInt(mt);
				if(iMt == 5017|| iMt == 4004 || iMt == 5019 || iMt == 4039 || iMt == 4014 ||iMt == 6002) {
					// The TreeSet keeps one entry per mi as judged by MIComparator, so an ID
					// listed twice is stored once.
					storedList.add(mi);
				}
			}
		}
		return result;
	}
	public int getPmode() {
		return pmode;
	}
	public int getCm() {
		return cm;
	}
	public int getPs() {
		return ps;
	}
	public String getPm() {
		return pm;
	}
	public boolean isDnd() {
		return dnd;
	}
	public boolean isGi() {
		return gi;
	}
	public boolean isRb() {
		return rb;
	}
	public boolean isNs() {
		return ns;
	}
	public String getTk() {
		return tk;
	}
	public String getO() {
		return o;
	}
	public boolean isIc() {
		return ic;
	}
	public TreeSet<String> getStoredList() {
		return storedList;
	}
}
