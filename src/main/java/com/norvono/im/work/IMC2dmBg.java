/*
 * Arms a one-shot wake-up alarm that, 30 seconds later, starts the service named by the
 * IMC2dmBgService intent action, and lets callers cancel it. start clears the stop flag and the
 * C2DM counter before scheduling, while stop sets the flag so makeSchedule does nothing. The
 * session context and alarm service are looked up at construction, so a session instance must
 * exist by then.
 */
package com.norvono.im.work;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.norvono.im.data.MIMSConst;
import com.norvono.im.data.SessionContext;

import java.util.Timer;

public class IMC2dmBg {
	SessionContext context = SessionContext.getInstance();

    Context svcContext = context.getSvcContext();
    AlarmManager alarmMgr = (AlarmManager)svcContext.getSystemService(Context.ALARM_SERVICE);

    Timer timerC2dmBg;
	C2dmTimerTask C2DMTask;
	boolean isStop;

	PendingIntent pi;

	public synchronized void start() {
		isStop = false;
		timerC2dmBg = new Timer("Talky C2DM_Bg");
		C2DMTask = new C2dmTimerTask();
		MIMSConst.C2DM_COUNT = 0;
		makeSchedule();
	}
	
	/**
	 * Cancels the alarm and the task but leaves the Timer alive, so a later makeSchedule can arm
	 * again; stop also ends the timer thread.
	 */
	public void halt() {
		if(C2DMTask != null) {
			C2DMTask.cancel();
			C2DMTask = null;
		}
		if(timerC2dmBg != null) {
			timerC2dmBg.purge();
		}
		if(alarmMgr != null && pi != null) {
			alarmMgr.cancel(pi);
		}
	}

	
	public synchronized void stop() {
		isStop = true;
		halt();
		if(timerC2dmBg != null) {
			timerC2dmBg.cancel();
		}
	}
	
	public void makeSchedule() {
		long planingTime; 
    	if(!isStop) {
    		Intent intent = new Intent("com.norvono.im.IMC2dmBgService");
    		planingTime =  System.currentTimeMillis() + 30000L;
    		// Request code 2 keeps this PendingIntent apart from the keep-alive alarm's code 1,
    		// and pi is kept so halt can cancel it.
    		pi = PendingIntent.getService(svcContext, 2, intent, PendingIntent.FLAG_ONE_SHOT);
    		alarmMgr.set(AlarmManager.RTC_WAKEUP, planingTime, pi);
    	}		
	}
}
