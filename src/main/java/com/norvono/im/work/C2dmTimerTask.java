/*
 * Timer task that counts runs while the app is not both in the foreground and screen-on. After
 * five such counts, it asks the task manager to send message 2031 and restarts the count. The
 * counter is the shared static MIMSConst.C2DM_COUNT, so other code touching it changes this
 * timing.
 */
package com.norvono.im.work;

import android.content.Context;
import android.os.PowerManager;

import com.norvono.im.data.MIMSConst;
import com.norvono.im.data.SessionContext;
import com.norvono.im.message.MsgAckableKeepAlive;
import com.norvono.im.message.handler.MsgManager;

import java.net.InetAddress;
import java.util.TimerTask;

public class C2dmTimerTask extends TimerTask {

	SessionContext context = SessionContext.getInstance();
	MsgManager mgr = MsgManager.getInstance();

	@Override
	public void run() {
		boolean isAppForeground = IMManager.getInstance().isAppForeground();
		PowerManager powerManager = (PowerManager)IMManager.getInstance().svcContext.getSystemService(Context.POWER_SERVICE);
		// Foreground with the screen on resets the count to 0. Otherwise counts 0 through 4 each
		// step up and return, so the send happens on the sixth consecutive run outside that state.
		if (isAppForeground && powerManager.isScreenOn()) {    		
			MIMSConst.C2DM_COUNT = 0;
			return;
		} else if (MIMSConst.C2DM_COUNT < 5) {
			MIMSConst.C2DM_COUNT++;
			return;
		}

		IMTaskManager.getIntance().sendMessage(2031);
		
		MIMSConst.C2DM_COUNT = 0;
	}


	public boolean send() {
		return true;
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
