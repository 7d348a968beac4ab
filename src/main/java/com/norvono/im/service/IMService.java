/*
 * Background service that starts or reuses the IM manager and tells the task manager why it was
 * started. Each start with a non-null intent maps the "CAUSE" extra to a login division, posts
 * work message 3004 with the cause, and registers once a screen/connectivity/phone-state receiver
 * and a contacts observer. The service stays sticky unless the loaded config turns auto-start off.
 * onDestroy closes the database if a manager was obtained, then unregisters the receiver and the
 * observer.
 */
package com.norvono.im.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.IBinder;
import android.provider.ContactsContract;

import com.norvono.im.data.PersonalInfo;
import com.norvono.im.data.SessionContext;
import com.norvono.im.ui.DataManager;
import com.norvono.im.work.IMManager;
import com.norvono.im.work.IMTaskManager;

public class IMService extends Service {
	/**
	 * IMBroadcastReceiver uses this as the keep-alive value on any non-mobile network.
	 */
	public static final int WIFI_KEEP_ALIVE = 30000;
	
	/**
	 * Set to true when onStartCommand finds an IMManager that already exists.
	 */
	boolean isAlreadyStart = false;
	boolean isReceiverRegistered = false;
	
	SessionContext scontext;
	IMManager imMgr;
	IMTaskManager imTaskMgr;
	
	Context context;
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		imTaskMgr = IMTaskManager.getIntance();
		context=this;
		
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if(imMgr != null) {
			SessionContext.getInstance().closeDatabase();
		}
		
		try {
			// The receiver is registered only after a start with a non-null intent. Unregistering
			// one that was never registered throws, and that exception is swallowed here.
			unregisterReceiver(br);
		} catch (Exception e) {
		}
		if(contentObserver != null) {
			 getContentResolver().unregisterContentObserver(contentObserver);
			 contentObserver = null;
		}
		imMgr = null;
	}
	
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		int cause= ServiceConst.START_TYPE_OTHER;
		
		// A null intent, as Android delivers when restarting a sticky service, skips all setup and
		// keeps the service sticky.
		if(intent != null) {			
			cause= intent.getIntExtra("CAUSE", ServiceConst.START_TYPE_OTHER);
	
			imMgr = IMManager.getInstance();
			DataManager.getIntance().servicecontext = this;
			if(imMgr == null) {
				imMgr = IMManager.getInstance(this);
			}else {
				isAlreadyStart = true;
			}
			scontext = SessionContext.getInstance();
			// Restart, other and user-present causes set division 0, boot and UI set 2, and full
			// UI sets 1. Any other cause leaves the division unchanged.
			if(cause ==ServiceConst.START_TYPE_USER_RESTART) {
				scontext.setLoginDiv(0);
			} else if(cause ==ServiceConst.START_TYPE_BOOT) { //부팅으로 기동
				scontext.setLoginDiv(2);
			} else if(cause ==ServiceConst.START_TYPE_OTHER) {
				scontext.setLoginDiv(0);
			} else if(cause ==ServiceConst.START_TYPE_USER_PRESENT) {
				scontext.setLoginDiv(0);
			} else if(cause ==ServiceConst.START_TYPE_UI){
				scontext.setLoginDiv(2);
			} else if(cause ==ServiceConst.START_TYPE_UI_FULL) {
				scontext.setLoginDiv(1);
			} 
			
			imTaskMgr.sendInWorkMessage(3004, new Integer(cause));
			// The guard keeps a repeated start from registering the receiver and the observer a
			// second time.
			if(!isReceiverRegistered) {
				isReceiverRegistered = true;
				IntentFilter intentfilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
				intentfilter.addAction("android.intent.action.SCREEN_ON");
				intentfilter.addAction("android.intent.action.SCREEN_OFF");
				intentfilter.addAction("android.intent.action.PHONE_STATE");
				
				registerReceiver(br, intentfilter);
			
				getContentResolver().registerContentObserver(ContactsContract.Contacts.CONTENT_URI,
                        true, contentObserver);
			}
			
			
			// If the config has not been loaded yet, the service stays sticky.
			if(scontext.getSystemConfig() != null && scontext.getSystemConfig().isAutoStartYN() == false) {
				return START_NOT_STICKY;
			} else {
				return Service.START_STICKY;
			}
		} else {
			return START_STICKY;
		}
	}
	

	BroadcastReceiver br = new BroadcastReceiver () {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// Broadcasts are ignored until the personal info has a non-blank mobile number and
			// name.
			if (scontext.getPersonalInfo() == null ) {
				return;
			}
			PersonalInfo personalInfo = scontext.getPersonalInfo();
			if(personalInfo.getMobile() == null  || personalInfo.getMobile().trim().length() == 0
					|| personalInfo.getName() == null || personalInfo.getName().trim().length() == 0)
			{
				return;
			}
			String action = intent.getAction();	
			if(action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				// connectivity changes are handled by IMBroadcastReceiver
			}
			else if(action.equals(Intent.ACTION_SCREEN_OFF)) {
				// On screen-off, the session is marked screen-off, the password flag is raised,
				// and 1026 goes to the lock-screen handler if one is set, otherwise out through
				// the task manager. The audio connection is then stopped.
				scontext.setScreenOn(false);
				
				DataManager.getIntance().ispassword = true;
				
				if (DataManager.getIntance().LockScreen_handlerMsg == null) {
					imTaskMgr.sendOutMessage(1026);
				} else {
					DataManager.getIntance().LockScreen_handlerMsg.sendEmptyMessage(1026);
				}
				
				IMManager.getInstance().stopAudioCon();
			}
			else if(action.equals(Intent.ACTION_SCREEN_ON)) {
				scontext.setScreenOn(true);
			}
		}
		
	};
	
	/**
	 * The Handler is bound to the thread that creates the service, so onChange runs there. Self
	 * notifications are delivered too.
	 */
	private ContentObserver contentObserver = new ContentObserver(new Handler()) {
        @Override
        public boolean deliverSelfNotifications() {
            return true;
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            // flag the contact DB as changed so it is reprocessed later
            if(context != null) {
            	DataManager.getIntance().getSystemConfig(context).setContactDbChanged(true);
            	DataManager.getIntance().getSystemConfig(context).store();
            }
        }
    };
	
	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported: a null binder means clients can only start the service.
		return null;
	}
}
