/*
 * Handles push messages and registration callbacks from Google Cloud Messaging. onMessage acts
 * only when a fmsecure.ini file exists under the app's files/system folder: it splits the m extra
 * into a sender name and message text, stores them with the fr and rl extras in DataManager, then
 * either queues work on IMTaskManager or starts the IM service. onRegistered persists the
 * registration id and queues a work item to send it.
 */
package com.norvono.im.ui;

import android.content.Context;
import android.content.Intent;

import com.google.android.gcm.GCMBaseIntentService;
import com.norvono.im.data.MIMSConst;
import com.norvono.im.data.SessionContext;
import com.norvono.im.work.IMManager;
import com.norvono.im.work.IMTaskManager;
import com.norvono.util.IMLog;

import java.io.File;

public class GCMIntentService extends GCMBaseIntentService {
	
	public static final String PROJECT_ID = "YOUR_GCM_SENDER_ID";	//구글 API 프로젝트 ID

	private static final int STATE_LOGGEDIN = 21;
	private static final int WORK_GET_FRIENDLIST = 3003;
	private static final int SEND_REGIDINFO = 3006;
	private static final int WORK_ARRIVAL_MSG_NOTICE = 3008;
	private static final int CAUSE_PUSH = 1;
	
	public GCMIntentService() {
       this(PROJECT_ID); 
    }
	
	public GCMIntentService(String senderId) {
		super(senderId);
	}
	
	@Override
	protected void onMessage(Context context, Intent intent) {
		
		
		File fmFile = new File(context.getFilesDir().getAbsolutePath() + MIMSConst.FILE_SP + "system" + MIMSConst.FILE_SP + "fmsecure.ini");
		
		
		
		
		
		if(fmFile.exists())
		{
			IMLog.d("11", "onMessage GCM GCM onMessage");
			DataManager.getIntance().context = context;
	    	String temp = intent.getExtras().getString("m");
	    	if(temp != null)
	    	{
	    		// Splits at the last colon: "ab:cd:ef" gives name "ab:cd" and message "ef". With
	    		// no colon len is -1 and the whole string becomes the message; a leading colon
	    		// (len 0) also takes the else branch, so ":hi" gives a null name and message "hi".
	    		int len = temp.lastIndexOf(":");
	    		if(len > 0)
	    		{
	    			DataManager.getIntance().name = temp.substring(0, len);
			    	DataManager.getIntance().msg = temp.substring(len + 1, temp.length());
	    		}
	    		else
	    		{
	    			DataManager.getIntance().name = null;
	    			DataManager.getIntance().msg = temp.substring(len + 1);
	    		}
	    		
	    		DataManager.getIntance().from = intent.getExtras().getString("fr");
	    		DataManager.getIntance().to = intent.getExtras().getString("rl");
	    		
	    		SessionContext.getInstance().createDatabase(context);
	    		
	    		// A null or blank name or message is replaced with the app name or the default
	    		// notice string from resources.
	    		if(DataManager.getIntance().name == null || DataManager.getIntance().name.trim().length() == 0)
	    		{
	    			DataManager.getIntance().name = context.getResources().getString(R.string.app_name);
	    		}
	    		
	    		if(DataManager.getIntance().msg == null || DataManager.getIntance().msg.trim().length() == 0)
	    		{
	    			DataManager.getIntance().msg = context.getResources().getString(R.string.arrival_msg_noti_text);
	    		}
	    		
	    		if (SessionContext.getInstance().getState() != STATE_LOGGEDIN) {
	    			IMTaskManager.getIntance().sendInWorkMessage(WORK_ARRIVAL_MSG_NOTICE);
	            }
	    		
	    		// When IMManager already has an instance and the session is not logged in, a
	    		// friend-list fetch is queued as well; with no instance, the service is started
	    		// with CAUSE set to CAUSE_PUSH.
	    		if (IMManager.getInstance() != null) {
	            	if (SessionContext.getInstance().getState() != STATE_LOGGEDIN) {
	        			IMTaskManager.getIntance().sendInWorkMessage(WORK_GET_FRIENDLIST);
	                }
	            } else {
	            	// 최초 실행
	            	Intent imIntent = new Intent("com.norvono.im.IMService");
	            	imIntent.putExtra("CAUSE", CAUSE_PUSH);
	            	context.startService(imIntent);
	            }
	    		
	    	}
		}
		
		
	}

	@Override
	protected void onError(Context context, String error_id) {
		IMLog.d("[TALKY]", "onUnregistered. error : "+ error_id);
	}

	@Override
	protected void onRegistered(Context context, String registrationId) {
		//gcm을 발급받았으면 등록을 유지한다.
		if (registrationId != null && registrationId.length() != 0) {
			DataManager.getIntance().getSystemConfig(context).setC2dmRegistrationId(registrationId);
			DataManager.getIntance().getSystemConfig(context).store();
			
			IMTaskManager.getIntance().sendInWorkMessage(SEND_REGIDINFO);
		}
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
		
	}

}
