/*
 * Runs the startup screen and decides whether the user goes to the main tabs or to membership
 * signup. onCreate either forwards straight to Main_Tab when opened from a notification, or
 * registers with IMTaskManager and creates the database. Each onResume posts message 0x01 after
 * 500 ms, which runs introResult: when a contact resync is pending it wipes the contact data on a
 * worker thread, then message 5 leads to moveActivity. Results from the task manager arrive in
 * process as 1001 for startup login and 1002 for the phone-book update. The isStartActivity flag
 * makes sure only one target activity is launched.
 */
package com.norvono.im.ui;

import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.LinearLayout;

import com.google.android.gcm.GCMRegistrar;
import com.norvono.im.data.PersonalContactList;
import com.norvono.im.data.Result;
import com.norvono.im.data.SessionContext;
import com.norvono.im.data.database.ContactListTable;
import com.norvono.im.work.IMTaskManager;
import com.norvono.util.IMLog;

public class MIMS extends IMActivity{
	
	LinearLayout intro_bi =  null;
	IMTaskManager taskMgr;
	/**
	 * Set by the first call to joinMembership or mainTabActivity, so later results cannot start a
	 * second screen.
	 */
	boolean isStartActivity;
	
	
	AudioManager	audiomanager;
	/**
	 * The contact-wipe worker; it is cleared when its completion message arrives.
	 */
	Thread thread;
	
	Object result;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.main);
		
		GCMRegistrar.checkDevice(this);
		GCMRegistrar.checkManifest(this);
		
		IMLog.d("[TALKY]", "MIMS onCreate  ");
		
		
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);	
		DataManager.getIntance().isbackgroundPhoneBook = true;
		
        // Opened from a notification, so startup is skipped and the main tabs are shown at once.
        if(DataManager.getIntance().isNotification)
        {
        	Intent intent = new Intent(MIMS.this, Main_Tab.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|
				Intent.FLAG_ACTIVITY_NEW_TASK|
				Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
			
			
			MIMS.this.finish();
        	
        }
        else{
        	taskMgr = IMTaskManager.getIntance();
        	// Routes the task manager's results to this activity's handler, which delivers them to
        	// process.
        	taskMgr.sethTarget(this.handler);
        	
        	SessionContext.getInstance().createDatabase(this);
        }
        
		return;
	}
	
	 final Handler handlerMsg = new Handler(){
		public void handleMessage(final Message inMsg){
			switch(inMsg.what){
				
			
			// Sent by the contact-wipe worker when it finishes; the dialog is closed and the next
			// screen chosen.
			case 0x5:
				if(thread != null)
				{
					thread = null;
				}
				
				DataManager.getIntance().cancelProgressDialog();
				moveActivity();
				
				break;

			case 0x3:
				
				// moveActivity then runs on this worker thread, after the 2004 request unless the
				// session state is 21.
				ProgressThread progressThread = new ProgressThread();
				progressThread.start();
				break;
			case 0x01:
				introResult();
				break;
			}	
		}
	};

	@Override
	public void process(Message inMsg) {
		switch(inMsg.what)
		{
		case 1001:	//시작화면
			Result resultcode = (Result)inMsg.obj;
			// With a pending resync, request 2002 is sent and its result arrives later as 1002
			// instead of acting on this login result.
			if(DataManager.getIntance().isDBupdate){
				DataManager.getIntance().showProgressDialog(MIMS.this, getString(R.string.synchronization_waitting_string));
				IMTaskManager.getIntance().sendMessage(2002);
			}
			else{
				startUiResult(resultcode);
			}
			
			break;
			
		case 1002:		//전화번호부 갱신
	
			Result resultcode2 = (Result)inMsg.obj;
			DataManager.getIntance().cancelProgressDialog();
			
			// Code 3 and code 0 go to the main tabs; 121 or 122 go to signup only when
			// IsErrPersonalInfo returns true and do nothing otherwise; 103 always goes to signup.
			if (resultcode2.getCode() == 3)
			{
		                // 최초 화면으로 이동.
				mainTabActivity();
			}
			else if (resultcode2.getCode() != 0) 
			{
				if( resultcode2.getCode() == 122 || resultcode2.getCode() == 121 ){
					if( DataManager.getIntance().IsErrPersonalInfo(this) ){
						joinMembership();
					}
				}
				else if(resultcode2.getCode() == 103)
				{
					joinMembership();
				}
				else{
	
					// The check's return value is ignored here; the stored mobile number alone
					// decides.
					DataManager.getIntance().IsErrPersonalInfo(this);
					String mobile = DataManager.getIntance().getPersonalInfo(this).getMobile();
					// True only for a non-null, non-empty mobile number, which leads to the main
					// tabs; otherwise to signup.
					if(mobile != null && (mobile == null || mobile.length() != 0)){
						mainTabActivity();
						
					}else{
						joinMembership();
					}
				}
			}
			else
			{
				mainTabActivity();
			}
			
			break;
		}
	}
  public void startLogin()
  {
	  IMTaskManager.getIntance().sendMessage(2001, MIMS.this);
  }

 public void joinMembership()
 {
	if(!isStartActivity){
		isStartActivity = true;
		Intent intent = new Intent(this, JoinMembershipActivity.class);
		startActivity(intent);
		this.finish();
	}
	
 }
 
 public void mainTabActivity()
 {
	if(!isStartActivity){
		isStartActivity = true;
		Intent intent = new Intent(this, Main_Tab.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|
				Intent.FLAG_ACTIVITY_NEW_TASK|
				Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
		this.finish();
	}
	
 }
 
 /**
  * Runs half a second after each resume; the contact wipe happens only while isDBupdate is set,
  * and the flag is cleared once it ends.
  */
 public void introResult()
 {
	 if(DataManager.getIntance().isDBupdate){
		 DataManager.getIntance().showProgressDialog(this, getString(R.string.synchronization_waitting_string));
		
		 thread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				PersonalContactList.getIntance().deleteAll();
				
				ContactListTable.getInstance().contactRemoveAll();
				
         		// Marks the contact database as changed so it is rebuilt from scratch later.
         		SessionContext.getInstance().getSystemConfig().setContactDbChanged(true);
         		
				
				DataManager.getIntance().isDBupdate = false;
				handlerMsg.sendEmptyMessage(5);
			}
		 });
		 
		 thread.start();
		 
	 }
	 else{
		 moveActivity();
	 }
	 
 }
 public void moveActivity()
 {
	 // Signup is chosen when IsErrPersonalInfo returns true or the mobile number is null or empty;
	 // otherwise the main tabs.
	 if(!DataManager.getIntance().IsErrPersonalInfo(this))
	 {
		 String mobile = DataManager.getIntance().getPersonalInfo(this).getMobile();
		 
		 if(mobile == null || (mobile != null && mobile.length() == 0))
		 {
			 joinMembership();
		 }
		 else
			 mainTabActivity();
	 }
	 else
		 joinMembership();
	 
 }
 
 public void startUiResult(Result inResultcode) // 로그인 결과
 {
	// A null result does nothing; code 0 and code 3 go to the main tabs; code 122 goes to signup
	// only when IsErrPersonalInfo returns true; other codes need a stored mobile number, and with
	// one code 103 still forces signup while the rest go to the main tabs.
	if(inResultcode != null)
	{
		if (inResultcode.getCode() != 0) 
		{
			if (inResultcode.getCode() == 3)
			{
				mainTabActivity();
			}
			else if (inResultcode.getCode() == 122)
			{
				if(DataManager.getIntance().IsErrPersonalInfo(this))
				{
					joinMembership();
				}
			}
			else
			{
				String mobile = null;
				DataManager.getIntance().IsErrPersonalInfo(this);
				if(DataManager.getIntance().getPersonalInfo(this) != null)
				{
					mobile = DataManager.getIntance().getPersonalInfo(this).getMobile();
				}
				
				if(mobile != null && mobile.length() > 0){
					if (inResultcode.getCode() == 103)	// 가입을 다시하라는...
					{
						joinMembership();
					}
					else
					{
						mainTabActivity();
					}
				}
				else
				{
					joinMembership();
			}
		}
		
	}
		else
		{
            // 최초 화면으로 이동.
			mainTabActivity();
		}
	}
 }
 
 private class ProgressThread extends Thread
 {
 	@Override
 	public void run()
 	{
 		if(SessionContext.getInstance().getState() != 21)
 			IMTaskManager.getIntance().sendMessage(2004);
 		moveActivity();
 	}

 }
 
 
 @Override
 public void onStop() {
	 
	 
	 super.onStop();
 }
 
 
 
 @Override
protected void onResume() {
	super.onResume();
	DataManager.getIntance().TabletPcModelNumberCheck();
	SessionContext.getInstance().setCurrentScreen(9);
	IMTaskManager.getIntance().sethTarget(handler);
	// Starts the intro flow through the handler above after a 500 ms delay.
	handlerMsg.sendEmptyMessageDelayed(0x01, 500L);
	
}

 @Override
 protected void onDestroy() {
	 
		 super.onDestroy();

		 
	 
	 }
 
}
