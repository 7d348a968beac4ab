/*
 * Handles system broadcasts for the IM service. Boot starts the service with the boot cause. A
 * connectivity change records the network state in the session (0 none, 1 mobile, 2 other)
 * together with a matching keep-alive, then posts work message 3005 when the state is unchanged or
 * 3002 when it changed. User-present schedules a service start when no IMManager instance exists.
 * The remaining methods load the personal system config used for the auto-start check and record a
 * push registration ID.
 */
package com.norvono.im.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.norvono.im.data.MIMSConst;
import com.norvono.im.data.PersonalSystemConfig;
import com.norvono.im.data.SessionContext;
import com.norvono.im.ui.DataManager;
import com.norvono.im.work.IMManager;
import com.norvono.im.work.IMTaskManager;
import com.norvono.util.IMLog;

public class IMBroadcastReceiver extends BroadcastReceiver {
	private static final long RESTART_INTERVAL = 60;
	private PersonalSystemConfig psc;

	/**
	 * These are static so the values outlive each receiver instance.
	 */
	static String registration_id = null;
	static String c2dm_msg = "";

	public IMBroadcastReceiver() {
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		if (action.equals("android.intent.action.BOOT_COMPLETED")) {
			Intent i = new Intent(ServiceConst.SVC_IMSERVICE);
			i.putExtra("CAUSE", ServiceConst.START_TYPE_BOOT);
			context.startService(i);
		}
		else if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {

			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			IMManager imMgr;

			imMgr = IMManager.getInstance(context);
			SessionContext sc = SessionContext.getInstance();
			IMTaskManager imTaskMgr = IMTaskManager.getIntance();

			// With no active network, the state becomes 0 and the message manager is stopped.
			if (cm.getActiveNetworkInfo() == null) {
				sc.setNetState(0);
				imMgr.stopMsgManager();
			} else {
				NetworkInfo ni = cm.getActiveNetworkInfo();
				int prevNetState = sc.getNetState();

				if (ni != null) {
					// Mobile uses the server-supplied keep-alive. Any other network type, such as
					// Wi-Fi, uses the fixed IMService.WIFI_KEEP_ALIVE.
					if (ni.getType() == ConnectivityManager.TYPE_MOBILE) {
						sc.setNetState(1);
						sc.setKeepAlive(sc.getSvrKeepAlive());
					} else {
						sc.setNetState(2);
						sc.setKeepAlive(IMService.WIFI_KEEP_ALIVE);
					}

					// prevNetState was read before the update, so a switch from mobile (1) to
					// another network (2) posts 3002. 3002 is skipped if one is already waiting,
					// so repeated changes do not stack up.
					if (prevNetState == sc.getNetState()) {
						imTaskMgr.sendInWorkMessageAtFront(3005, new Boolean(true));
					} else {
						IMLog.w("[TALKY]", "1128 ImbroadcastReceiver reset");
						if (IMTaskManager.getIntance().hasMessagesInWork(3002) == false)
							imTaskMgr.sendInWorkMessageAtFront(3002);
					}
				}
			}
		} else if (action.equals(Intent.ACTION_USER_PRESENT)) {
			IMManager tmpmgr = IMManager.getInstance();
			// The start goes through an alarm set for the current time with RTC_WAKEUP.
			// FLAG_CANCEL_CURRENT replaces any earlier pending intent for this service with
			// request code 0.
			if (tmpmgr == null) {
				Intent i = new Intent(ServiceConst.SVC_IMSERVICE);
				i.putExtra("CAUSE", ServiceConst.START_TYPE_USER_PRESENT);
				PendingIntent pi = PendingIntent.getService(context, 0, i, PendingIntent.FLAG_CANCEL_CURRENT);
				AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
				alarmMgr.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), pi);
			}

		}
	}

	/**
	 * Returns true when there is no context or files directory. Otherwise it loads the config once
	 * per receiver instance and uses its auto-start flag.
	 */
	public boolean isAutoStart(Context context) {
		boolean b = true;

		if (context != null && context.getFilesDir() != null) {
			if (psc == null) {
				loadSystemConfig(context);
			}

			b = psc.isAutoStartYN();
		}

		return b;
	}

	/**
	 * The config is read from a file named "system" in the app files directory and then shared
	 * through SessionContext. The service context is set only if none is set yet.
	 */
	public void loadSystemConfig(Context context) {
		if (SessionContext.getInstance().getSvcContext() == null) {
			SessionContext.getInstance().setSvcContext(context);
		}

		psc = new PersonalSystemConfig(context.getFilesDir().getAbsolutePath() + MIMSConst.FILE_SP + "system");
		psc.load();

		SessionContext.getInstance().setSystemConfig(psc);
	}

	/**
	 * If no ID arrives and the stored C2DM setting is 0, the setting is changed to 2 and saved. An
	 * ID is stored, and work message 3006 posted, only when there are no error or unregistered
	 * extras.
	 */
	private void handleRegistration(final Context context, Intent intent) {
		registration_id = intent.getStringExtra("registration_id");

		if (registration_id == null) {
			if (0 == ((PersonalSystemConfig) DataManager.getIntance().getSystemConfig(context)).getC2dmgoogle()) {
				((PersonalSystemConfig) DataManager.getIntance().getSystemConfig(context)).setC2dmgoogle(2);
				((PersonalSystemConfig) DataManager.getIntance().getSystemConfig(context)).store();
			}
		}

		// Apply the current C2DM registration ID
		if (intent.getStringExtra("error") == null && intent.getStringExtra("unregistered") == null) {
			if (registration_id != null) {
				DataManager.getIntance().getSystemConfig(context).setC2dmRegistrationId(registration_id);
				DataManager.getIntance().getSystemConfig(context).store();
				IMTaskManager.getIntance().sendInWorkMessage(3006);
			}
		}
	}
}
