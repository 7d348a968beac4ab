package com.norvono.im.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Opened from a new-message notification or the lock screen: marks the start as coming from a notification
 * and hands on to MIMS, which goes to Main_Tab and the notified conversation.
 */
public class NotificationActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DataManager.getIntance().isNotification = true;
		Intent intent = new Intent(this, MIMS.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}
}
