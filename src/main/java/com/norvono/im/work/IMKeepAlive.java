/*
 * Schedules the periodic keep-alive send. In the foreground it uses an in-process Timer running
 * KeepAliveTimerTask; otherwise it uses a one-shot wake-up alarm to the IMKeepAliveService action.
 * planingTime holds the due time of the current schedule, and chanage compares it with
 * last-transmission time plus the interval to decide whether to rebuild. After stop, the Timer is
 * cancelled and isStop blocks scheduling until start makes a new Timer.
 */
package com.norvono.im.work;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.norvono.im.data.SessionContext;

import java.util.Timer;

public class IMKeepAlive {
	SessionContext context = SessionContext.getInstance();

	Context svcContext = context.getSvcContext();
   	AlarmManager alarmMgr = (AlarmManager)svcContext.getSystemService(Context.ALARM_SERVICE);

   	Timer timerKeepAlive;
	KeepAliveTimerTask keepAliveTask;
	long planingTime;
	boolean isStop;

	PendingIntent pi;

	public synchronized void start() {
		isStop = false;
		timerKeepAlive = new Timer("Talky Keep-Alive");
		keepAliveTask = new KeepAliveTimerTask();

	    // In the foreground only the Timer is armed; planingTime is still recorded so a later
	    // chanage can compare against it.
	    boolean isForeground = IMManager.getInstance().isAppForeground();
	    if(isForeground) {
			timerKeepAlive.schedule(keepAliveTask, context.getKeepAlive());	    	
	    }
		planingTime = System.currentTimeMillis() + context.getKeepAlive();
	    if(!isForeground) {
	    	makeSchedule();
	    }
	}
	
	public void halt() {
		if(keepAliveTask != null) {
			keepAliveTask.cancel();
			keepAliveTask = null;
		}
		if(timerKeepAlive != null) {
			timerKeepAlive.purge();
		}
		if(alarmMgr != null && pi != null) {
			alarmMgr.cancel(pi);
		}
	}
	
	public synchronized void stop() {
		isStop = true;
		halt();
		if(timerKeepAlive != null) {
			timerKeepAlive.cancel();
		}
	}
	
	// Reschedules the keep-alive: timer while foreground with screen on, alarm otherwise
	public synchronized void chanage() {
		// Example: a last transmission at 1,000 ms with a 60,000 ms interval gives 61,000. If
		// planingTime already equals that, nothing is rebuilt unless the alarm path is in use.
		long newPlaningTime = context.getLastTransTime() + context.getKeepAlive();
		if(newPlaningTime != planingTime) {
			halt();
		    boolean isForeground = IMManager.getInstance().isAppForeground();
		    if(isForeground && context.isScreenOn()) {
				// A fresh task is needed because halt cancelled the old one, and a cancelled
				// TimerTask cannot be scheduled again. The isStop guard matters because scheduling
				// on a cancelled Timer throws. The delay counts a full interval from now, not from
				// newPlaningTime.
				keepAliveTask = new KeepAliveTimerTask();
				if(!isStop) {
					timerKeepAlive.schedule(keepAliveTask, context.getKeepAlive());
				}
		    }
		    planingTime = newPlaningTime;
		    if(!isForeground || !context.isScreenOn()) {
			    makeSchedule();
		    }
		} else {
		    boolean isForeground = IMManager.getInstance().isAppForeground();
		    // With the due time unchanged but the app in the background or the screen off, halt
		    // clears any pending timer task and old alarm, and the one-shot alarm is armed again
		    // for the same planingTime.
		    if(!isForeground || !context.isScreenOn()) {
				halt();
			    makeSchedule();			    	
		    }
		}
	}
	
	public void makeSchedule() {
    	if(!isStop) {
    		Intent intent = new Intent("com.norvono.im.IMKeepAliveService");
    		pi = PendingIntent.getService(svcContext, 1, intent, PendingIntent.FLAG_ONE_SHOT);
        	alarmMgr.set(AlarmManager.RTC_WAKEUP, planingTime, pi);
    	}		
	}
}
