/*
 * Shows the current and the newest app version, both passed in the launching Intent's extras. When
 * the versions compare as newer, it also shows a button that opens updateUrl with ACTION_VIEW. The
 * password flags work as on the profile screen: onCreate clears DataManager.ispassword, onPause
 * sets it unless the screen is leaving through back, onResume calls the password activity when the
 * flag is set, and onRestart calls it every time.
 */
package com.norvono.im.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.norvono.im.data.SessionContext;
import com.norvono.im.work.IMTaskManager;
import com.norvono.util.Utils;

public class SettingsVersionInfoActivity extends IMActivity{
	
	String currentVersion;
	String newVersion;
	String updateUrl;
	
	TextView currentVersionTextView;
	TextView newVersionTextView;
	TextView versionUpdateButton;
	
	public boolean isfinish = false;

	/**
	 *	@see android.app.Activity#onCreate(Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_version_info_activity);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		DataManager.getIntance().ispassword = false;
		
		IMTaskManager.getIntance().sethTarget(handler);
		
		// The launching Intent must carry extras; a missing key gives null, which the labels show
		// as the text "null".
		currentVersion = getIntent().getExtras().getString("currentVersion");
		newVersion = getIntent().getExtras().getString("newVersion");
		updateUrl = getIntent().getExtras().getString("updateUrl");
		
		viewControlSetting();
		initVersionInfo();
	}
	
	
	@Override
	protected void onRestart() {
	
		super.onRestart();
		DataManager.getIntance().callPasswordActivity(this);
		
	}
	
	
	@Override
	protected void onResume() {
	
		super.onResume();
		SessionContext.getInstance().setCurrentScreen(16);
		
		if(DataManager.getIntance().ispassword)
			DataManager.getIntance().callPasswordActivity(this);
		
	}
	
	
	@Override
	protected void onPause() {
	
		super.onPause();
		// isfinish is set only in onBackPressed, so every other pause arms the shared password
		// flag.
		if(isfinish)
			;
		else
			DataManager.getIntance().ispassword = true;
		
	}
	
	
	@Override
	public void onStop() {
	
		
		super.onStop();
		
	}
	
	
	/**
	 *	@see android.app.Activity#onBackPressed()
	 */
	@Override
	public void onBackPressed() {
	
		DataManager.getIntance().ispassword = false;
		isfinish = true;
		super.onBackPressed();
	}
	
	
	
	public void viewControlSetting()
	{
		currentVersionTextView = (TextView)findViewById(R.id.setting_current_version);
		newVersionTextView = (TextView)findViewById(R.id.setting_new_version);
		versionUpdateButton = (TextView)findViewById(R.id.setting_version_update_ok);
		
		// If no installed app can open the URL, a long toast shows the URL instead.
		versionUpdateButton.setOnClickListener(  new View.OnClickListener() {
					     public void onClick(View v) {
					    	 try{
					    		 Intent marketIntent = new Intent(Intent.ACTION_VIEW);
					    		 marketIntent.setData(Uri.parse(updateUrl));
					    		 startActivity(marketIntent);
					    	 }catch(ActivityNotFoundException e) {
					    		 Toast.makeText(SettingsVersionInfoActivity.this, "No application found to open: " + updateUrl, Toast.LENGTH_LONG).show();
					    	 }
					     }
				 	});
		
	}
	

	public void initVersionInfo()
	{
		// Only offer the update button when the new version is higher
		if(Utils.compareString(newVersion, currentVersion) !=1)
			versionUpdateButton.setVisibility(View.GONE);
		
		// Each label is the resource string followed directly by the version, with no separator
		// added here.
		String currVer = getString(R.string.current_version) + currentVersion;
		String newVer = getString(R.string.new_version) + newVersion;
		
		currentVersionTextView.setText(currVer);
		newVersionTextView.setText(newVer);
	}
	
	
	/**
	 *	@see com.norvono.im.ui.IMActivity#process(Message)
	 */
	@Override
	public void process(Message msg) {
	
		// No case is handled, so every message reaching this screen is ignored.
		switch (msg.what) {
		default:
			break;
		}
	}
	
}
