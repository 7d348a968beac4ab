/*
 * Parses a secure-session response into fields that SecureSessionRequest.processDetails reads:
 * server address, encrypted session key, timers, error text and status codes. process returns an
 * empty Result. A non-numeric value in any numeric record throws NumberFormatException out of it.
 */
package com.norvono.im.work;

import com.norvono.im.data.Result;
import com.norvono.im.data.SessionContext;
import com.norvono.im.message.MsgService;

import java.util.StringTokenizer;

public class SecureSessionResponse extends BaseRecvMsg {

	public SecureSessionResponse(SessionContext context, MsgService msg) {
		super(context, msg);
	}

	@Override
	public Result process() {

		Result result = new Result();

		secureSessionID = msg.getSessionID();

		// server address in the form host[:port]
		String svr = msg.getRoute().getLast("server");


		// Example: "host:5222" gives svrIP "host" and port 5222, and a value with no colon gives
		// port 0. A null or empty route leaves svrIP null and port 0.
		if(svr != null && svr.length() != 0) {
			StringTokenizer st = new StringTokenizer(svr, ":");
			svrIP = st.nextToken();
			svrPort = st.hasMoreTokens()? Integer.parseInt(st.nextToken()) : 0;
		}		

		esk = msg.getRecordField("esk", null);
		// A missing numeric record parses its "0" default and becomes 0.
		ch = Long.parseLong(msg.getRecordField("ch", "0"));
		mn = Integer.parseInt(msg.getRecordField("mn", "0"));
		mx = Integer.parseInt(msg.getRecordField("mx", "0"));
		ps = Integer.parseInt(msg.getRecordField("ps", "0"));
		ie = Integer.parseInt(msg.getRecordField("ie", "0"));
		ptt = Integer.parseInt(msg.getRecordField("ptt", "0"));
		ts = msg.getRecordField("ts", null);
		ee = msg.getRecordField("ee", null);
		// Any text other than "true" in any letter case gives false.
		sr = Boolean.parseBoolean(msg.getRecordField("sr", "false"));
		ss = Integer.parseInt(msg.getRecordField("ss", "0"));
		cex = Integer.parseInt(msg.getRecordField("cex", "0"));
		dto = Integer.parseInt(msg.getRecordField("dto", "0"));

		return result;
	}

	/* Encrypted Session Key */
	private String esk;

	public String getEsk() {
		return esk;
	}

	/* Challenge */
	private long ch;

	public long getCh() {
		return ch;
	}

	/* keep-alive minimum timer */
	private int mn;

	public int getMn() {
		return mn;
	}

	/* keep-alive maximum timer */
	private int mx;

	public int getMx() {
		return mx;
	}

	/* push service */
	private int ps;

	public int getPs() {
		return ps;
	}

	/* single file removal interval */
	private int ie;

	public int getIe() {
		return ie;
	}

	/* Ptt recording maximum length */
	private int ptt;

	public int getPtt() {
		return ptt;
	}

	/* timezone */
	private String ts;

	public String getTs() {
		return ts;
	}

	/* error explanation */
	private String ee;

	public String getEe() {
		return ee;
	}

	/* scrambler */
	private boolean sr;

	public boolean getSr() {
		return sr;
	}

	/* fail reason */
	private int ss;

	public int getSs() {
		return ss;
	}

	/* other current login excution */
	private int cex;

	public int getCex() {
		return cex;
	}

	/* Server Response Timer */
	private int dto;

	public int getDto() {
		return dto;
	}

	/**
	 * Filled only from the route or the setter, so it stays null when the route has no server.
	 */
	private String svrIP;

	public String getSvrIP() {
		return svrIP;
	}

	public void setSvrIP(String svrIP) {
		this.svrIP = svrIP;
	}

	private int svrPort;

	public int getSvrPort() {
		return svrPort;
	}

	public void setSvrPort(int svrPort) {
		this.svrPort = svrPort;
	}
	
	private int secureSessionID;

	public int getSecureSessionID() {
		return secureSessionID;
	}

	public void setSecureSessionID(int secureSessionID) {
		this.secureSessionID = secureSessionID;
	}
}
