/*
 * Requests a secure session for a username, sending a client timestamp and optional data, sku and
 * version. parseRecvMessage waits on receive(2000) and stores the parsed reply in resp.
 * processDetails then copies that reply into SessionContext: server address, session key, session
 * ID and timers. It relies on resp having been set first.
 */
package com.norvono.im.work;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.norvono.im.data.Result;
import com.norvono.im.data.SessionContext;
import com.norvono.im.message.MsgCommon;
import com.norvono.im.message.MsgService;
import com.norvono.im.message.handler.MsgManager;

import java.net.InetAddress;

public class SecureSessionRequest extends BaseSendMsg {

	public SecureSessionRequest() {
		
	}

	public SecureSessionRequest(SessionContext context, MsgManager mgr) {
		super(context, mgr);
	}

	public SecureSessionRequest(SessionContext context, MsgManager mgr, String username) {
		this(context, mgr);
		this.username = username;
	}

	@Override
	public MsgCommon makeSendMessage() {
		MsgService msg = null;

		// A null or empty username yields no message, so nothing is sent.
		if( username == null || username.length() == 0 )
			return null; 
		
		msg = new MsgService();
		makeCommonMessageField(msg);

		// If reading the server address or port throws, the whole message is abandoned as null.
		try {
			InetAddress iaIMSvr = context.getIMServer();
			int iMport = context.getIMServerPort();
			msg.setAddress(iaIMSvr);
			msg.setPort(iMport);
		} catch (Exception e) {
			return null;
		}

		msg.setServiceID(10);
		msg.setCommand(MsgService.CMD_SECURE_SESSION_REQUEST);

		msg.addRecordField("u", username);
		msg.addRecordField("cs", Long.toString(System.currentTimeMillis()));
		
		// Optional records are added only when set, so the server never receives a null value.
		if(data != null)
			msg.addRecordField("cd", data);		

		if(sku != null)
			msg.addRecordField("sku", sku);		
		
		if(version != null)
			msg.addRecordField("ver", version);		
				
		return msg;
	}

	SecureSessionResponse resp;

	@Override
	public Result processDetails() {
		// An error text gives code 108, which a nonzero ss replaces. For example, ss=3 gives code
		// 203.
		if (resp.getEe() != null) {
			result.setText(resp.getEe());
			result.setCode(108);
			if (resp.getSs() != 0)
				result.setCode(resp.getSs() + 200);
		} else {
			// An unresolvable host returns code 1 before any other session state is stored.
			try {
				context.setIMServer(InetAddress.getByName(resp.getSvrIP()));
				context.setIMServerPort(resp.getSvrPort());
			} catch (Exception e) {
				result.setCode(1);
				return result;
			}
			context.setEsk(resp.getEsk());
			context.setScrambled(resp.getSr());
			context.setSessionID(resp.getSecureSessionID());

			ConnectivityManager cm = (ConnectivityManager) context.getSvcContext().getSystemService(
					Context.CONNECTIVITY_SERVICE);
			NetworkInfo ni = cm.getActiveNetworkInfo();
			// Wi-Fi uses a fixed 30000 ms keep-alive. Other networks use mn seconds, so mn=240
			// gives 240000 ms. The server keep-alive always follows mn.
			if (ni != null && ni.getType() == ConnectivityManager.TYPE_WIFI)
				context.setKeepAlive(30000);
			else
				context.setKeepAlive(resp.getMn() * 1000);
			context.setSvrKeepAlive(resp.getMn() * 1000);
			context.setFastKeepAlive(resp.getDto() * 1000);

			// ptt=0 keeps the existing limit. Example: ptt=300 gives 300000 ms, which the cap
			// below lowers to 180000.
			if (resp.getPtt() != 0)
				context.setMaxRecordingTime(resp.getPtt() * 1000);
		
			// recording time is capped at three minutes
			if(context.getMaxRecordingTime() >=  180 * 1000)
				context.setMaxRecordingTime(180 * 1000);
			
			// The final limit is saved to the stored system config.
			SessionContext.getInstance().getSystemConfig().setMaxRecordTime(context.getMaxRecordingTime());			
			SessionContext.getInstance().getSystemConfig().store();
		}

		return result;
	}

	@Override
	public Result parseRecvMessage() {

		MsgService rMsg = null;
		Result r = null;

		// A timeout gives code 107. A command other than the two below leaves r null.
		rMsg = (MsgService) mgr.receive(2000);
		if (rMsg == null)
			r = new Result(107, null);
		else if (rMsg.getCommand() == MsgService.CMD_SECURE_SESSION_RESPONSE) {
			resp = new SecureSessionResponse(context, rMsg);
			r = resp.process();
		} else if (rMsg.getCommand() == MsgService.CMD_ERROR) {
			// The pending error is moved out of the context and cleared, so it is not reported
			// twice.
			r = context.getError().getResult();
			context.setError(null);
		}

		return r;
	}

	private String username;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	private String data;

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	/**
	 * Stored as an int, while the getter widens it to long.
	 */
	private int sessionID;
	public long getSessionID() {
		return sessionID;
	}

	public void setSessionID(int sessionID) {
		this.sessionID = sessionID;
	}
	
	private String sku;
	public String getSku() {
		return sku;
	}

	public void setSku(String sku) {
		this.sku = sku;
	}

	private String version;
	public String getVersion() {
		return version;
	}

	public void setVersion(String sVersion) {
		this.version = sVersion;
	}
	
	public SecureSessionResponse getResp() {
		return resp;
	}
}
