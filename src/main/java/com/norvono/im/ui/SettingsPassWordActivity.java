/*
 * Screen for turning the app lock password on or off and for changing it. Both rows share one
 * click listener that launches PassWordActivity for a result, with a MODE extra chosen by the row
 * and the current lock state. onResume and onActivityResult both re-read isPassword from the
 * system config and redraw the checkbox, enabling the change row only while the lock is on.
 * Pausing without a deliberate exit sets DataManager.ispassword so that resuming calls
 * callPasswordActivity.
 */
package com.norvono.im.ui;

import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.norvono.im.data.SessionContext;

public class SettingsPassWordActivity extends IMActivity{

	static final int INTENT_PASSWORD_ID = 0;
	RelativeLayout passwordCheckRelative,passwordChangeRelative;
	ImageView passwordCheckImage;
	/**
	 * Cached copy of the config's isPassword; the click listener reads it to pick the MODE, so it
	 * must be refreshed after PassWordActivity returns.
	 */
	boolean lockPassYN;

    public boolean isfinish = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_password_activity);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// Cleared on create so a freshly opened screen does not ask for the password in its first
		// onResume.
		DataManager.getIntance().ispassword = false;
		passwordCheckRelative = (RelativeLayout) findViewById(R.id.settings_password_check_relative);
		passwordChangeRelative = (RelativeLayout) findViewById(R.id.settings_password_change_relative);
		passwordCheckImage = (ImageView) findViewById(R.id.settings_password_check_imageview);

		touchLinearLayout(passwordCheckRelative);
		touchLinearLayout(passwordChangeRelative);
	}	

	@Override
	protected void onRestart() {
		super.onRestart();
		DataManager.getIntance().callPasswordActivity(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		SessionContext.getInstance().setCurrentScreen(14);

		// Read on every resume so the checkbox and the change row follow the stored setting each
		// time the screen returns.
		lockPassYN = DataManager.getIntance().getSystemConfig(this).isPassword();
		
		if(lockPassYN){
			passwordCheckImage.setImageResource(R.drawable.settings_password_checkbox_on);	
			passwordChangeRelative.setEnabled(true);
		}else{		
			passwordCheckImage.setImageResource(R.drawable.settings_password_checkbox_off);
			passwordChangeRelative.setEnabled(false);
		}
		
		if(DataManager.getIntance().ispassword){
			DataManager.getIntance().callPasswordActivity(this);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		if(!isfinish) {
            /* 애플리케이션이 Pause 된 경우 다시 돌아올 때 PassWordActivity를 띄워준다. */
			DataManager.getIntance().ispassword = true;
		}

	}

	@Override
	public void onStop() {
		super.onStop();
		// Closes any progress dialog DataManager is showing once the screen leaves view.
		DataManager.getIntance().cancelProgressDialog();
	}
	
	@Override
	public void onBackPressed() {
        DataManager.getIntance().ispassword = false;
        isfinish = true;

        super.onBackPressed();
    }

    public void touchLinearLayout(RelativeLayout touch_linear){
		touch_linear.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(v.getId() == R.id.settings_password_check_relative){
					Intent intent = new Intent(SettingsPassWordActivity.this, PassWordActivity.class);
					// Lock currently on sends MODE 2 and lock off sends MODE 3; the change row
					// always sends MODE 5.
					if(lockPassYN)
						intent.putExtra("MODE",2);
					else
						intent.putExtra("MODE",3);
					startActivityForResult(intent,INTENT_PASSWORD_ID);
				}else if(v.getId() == R.id.settings_password_change_relative){
					Intent intent = new Intent(SettingsPassWordActivity.this, PassWordActivity.class);
					intent.putExtra("MODE",5);
					startActivityForResult(intent,INTENT_PASSWORD_ID);
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Refreshes regardless of requestCode or resultCode, so even a cancelled password screen
		// leaves the UI redrawn from the stored config.
		lockPassYN = DataManager.getIntance().getSystemConfig(this).isPassword();
		
		if(lockPassYN){
			passwordCheckImage.setImageResource(R.drawable.settings_password_checkbox_on);	
			passwordChangeRelative.setEnabled(true);
		}else{
			passwordCheckImage.setImageResource(R.drawable.settings_password_checkbox_off);
			passwordChangeRelative.setEnabled(false);
		}
	}

	@Override
	public void process(Message msg) {
		int what = msg.what;
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

}
