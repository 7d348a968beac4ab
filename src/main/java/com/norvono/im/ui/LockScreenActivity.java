/*
 * Shows a new-message notice over the lock screen, or sends the user to the app home if the screen
 * is already on. While open it registers its handler in DataManager, so other code can swap the
 * shown sender and text (CMD_CHANGE) or close it (0x402). The OK button opens NotificationActivity
 * and the No button just closes. Every exit path clears that shared handler reference, so no
 * messages are routed to a finished activity.
 */
package com.norvono.im.ui;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.SpannableString;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.norvono.im.data.SessionContext;

public class LockScreenActivity  extends IMActivity {

	@Override
	public void process(Message inMsg) {
		
	}

	String username = null;
	String msgtxt = null;
	
	
	
	TextView name, txt;
	TextView noBtn;
	TextView okBtn;

	public static final int CMD_CHANGE = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Lets the window appear over the keyguard, wake the screen and hide the status bar.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED|
				WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON|
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		// The sender name and message text come from the intent extras "username" and "txt";
		// changeText needs both to be non-null.
		username = this.getIntent().getStringExtra("username");
		 msgtxt = this.getIntent().getStringExtra("txt");
		
		PowerManager powerManager = (PowerManager)this.getSystemService(Context.POWER_SERVICE);
		// With the screen already on there is nothing to wake for, so the app's main activity is
		// started as a home launch and this activity finishes.
		if( powerManager.isScreenOn() ){
			DataManager.getIntance().isLockScreen = false;
			
			destroyActivity();
			Intent moveintent = new Intent(this, MIMS.class);
			moveintent.setAction(Intent.ACTION_MAIN);
			moveintent.addCategory(Intent.CATEGORY_HOME);
			moveintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|
					Intent.FLAG_ACTIVITY_NEW_TASK|
					Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(moveintent);
		}else{
			
			setContentView(R.layout.lock_screen_activity);
			this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
			name = (TextView)findViewById(R.id.lock_screen_name_text);
			txt = (TextView)findViewById(R.id.lock_screen_newmsg_text);
			noBtn = (TextView)findViewById(R.id.lock_screen_no_button);
			okBtn = (TextView)findViewById(R.id.lock_screen_ok_button);
			
			// Publishes this activity's handler so other code can update or close the notice while
			// it is showing.
			DataManager.getIntance().LockScreen_handlerMsg = handlerMsg;
			changeText();
			
			okBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(LockScreenActivity.this, NotificationActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|
							Intent.FLAG_ACTIVITY_NO_HISTORY);
					
					startActivity(intent);
					destroyActivity();
				}
			});
			
			noBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					destroyActivity();
				}
			});
		
		}
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		DataManager.getIntance().isLockScreen = false;
		// Records this activity as the current screen, id 10, in the shared session.
		SessionContext.getInstance().setCurrentScreen(10);
	}
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Finishes on stop, so the notice never stays in the back stack once hidden.
		destroyActivity();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		DataManager.getIntance().LockScreen_handlerMsg = null;
	}
	
	/**
	 * Runs on the main thread; the CMD_CHANGE bundle must carry the same "username" and "txt" keys
	 * as the starting intent.
	 */
	public final Handler handlerMsg = new Handler() {
		public void handleMessage(final Message inMsg){
			switch(inMsg.what){
			case CMD_CHANGE:
				username = inMsg.getData().getString("username");
				 msgtxt = inMsg.getData().getString("txt");
				changeText();
				
				break;
			case 0x402:
				destroyActivity();
				break;
			}
		}
	}; 
	
	
	public void changeText(){

		// When the sender equals the app name, the notice is from the app itself, so the name line
		// is hidden.
		if(username.equals(getResources().getString(R.string.app_name))){
			name.setVisibility(View.GONE);
		}else{
			name.setVisibility(View.VISIBLE);
			name.setText(username);
		}
		
		// The trimmed text is turned into a spannable with emoticon images in place of their
		// codes.
		SpannableString ss = EmoticonList.getInstance(this).textToSpannableEmoticon(msgtxt.trim(), false, false);
		txt.setText(ss);
	}
	
	public void destroyActivity(){
		// Clears the shared handler before finishing; onDestroy clears it again for exits that
		// skip this method.
		DataManager.getIntance().LockScreen_handlerMsg = null;
		finish();
	}

}
