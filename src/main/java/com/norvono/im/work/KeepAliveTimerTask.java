/*
 * Runs one keep-alive. When a session is open, it builds an ackable keep-alive addressed to the IM
 * server with the current session ID and sequence number and sends it through the message manager.
 * A failed send asks the session's keep-alive scheduler to reschedule through chanage. Every run
 * then calls remain(20) on the received-message history.
 */
package com.norvono.im.work;

import com.norvono.im.data.SessionContext;
import com.norvono.im.message.MsgAckableKeepAlive;
import com.norvono.im.message.handler.MsgManager;

import java.net.InetAddress;
import java.util.TimerTask;

public class KeepAliveTimerTask extends TimerTask {
	SessionContext context = SessionContext.getInstance();
	MsgManager mgr = MsgManager.getInstance();

	@Override
	public void run() {
	    if(!send()) {
			if(context.getKeepAliveTask() != null) {
				context.getKeepAliveTask().chanage();
			}
	    }
	    context.getqRecvHist().remain(20);
	}
	
	//IMServer keepAlive전송
	public boolean send() {
		boolean result = false;
		// Session ID 0 means no session, so nothing is sent and true is returned to skip the
		// reschedule.
		if (context.getSessionID()  == 0 ) {
			return true;
		} else {
			MsgAckableKeepAlive keepAlive;
			keepAlive = makeAckableKeepAlive();
			result = mgr.send(keepAlive); 			
		}
		return result;
	}
	
	private MsgAckableKeepAlive makeAckableKeepAlive() {
		MsgAckableKeepAlive keepAlive = new MsgAckableKeepAlive();
		InetAddress svr = context.getIMServer();
		int port = context.getIMServerPort();
		keepAlive.setSessionID(context.getSessionID());
		keepAlive.setSequenceNumber(context.getSeqNum());
		keepAlive.setKey();
		keepAlive.setAddress(svr);
		keepAlive.setPort(port);
		return keepAlive;
	}

}
