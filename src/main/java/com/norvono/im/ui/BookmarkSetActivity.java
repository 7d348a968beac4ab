/*
 * Shows a two-row settings list for bookmarks and keeps the stored count limit in step with it. On
 * create it reads the limit from the personal system config, builds the rows, and binds them to
 * the adapter and click listener. Tapping the first row opens the bookmark list. Tapping the
 * second opens an input screen whose result is parsed, written back to the config, stored and then
 * redrawn. A shared ispassword flag, set on pause and checked on resume, brings up the password
 * screen when the activity comes back.
 */
package com.norvono.im.ui;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.norvono.im.data.MIMSConst;
import com.norvono.im.data.PersonalSystemConfig;
import com.norvono.im.data.Result;
import com.norvono.im.data.SessionContext;
import com.norvono.im.ui.SettingsActivity.ItemIndex;
import com.norvono.im.ui.SettingsItem.SettingItemType;
import com.norvono.im.work.IMTaskManager;

import java.util.ArrayList;

public class BookmarkSetActivity extends IMActivity {
	
	/**
	 * Set only by onBackPressed, so the onPause that follows a back press does not arm the
	 * password check.
	 */
	boolean isfinish = false;
	ListView settingsList;
	ArrayList<SettingsItem> settingsArray;
	SettingsMultAdapter settingsAdapter;
	/**
	 * Shown count when the config holds no positive limit; once a limit is known it mirrors
	 * maxStorageBox as text.
	 */
	String bookMarkNum = "50";
	int maxStorageBox;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Cleared here so the onResume that follows creation does not open the password screen.
		DataManager.getIntance().ispassword = false;
		setContentView(R.layout.bookmark_settings_activity);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// Hands the shared task manager this activity's handler as its target.
		IMTaskManager.getIntance().sethTarget(handler);
		// The limit must be read before the rows are built, because initSettingArrayList turns it
		// into the adapter's shown count, and the adapter must exist before setSettingList binds
		// it.
		getDefaultPersonalSystemSetting();
		initSettingArrayList();
		setSettingList();
	}
	
	public void onStop() {
		super.onStop();
	}
	
	public void getDefaultPersonalSystemSetting(){
		PersonalSystemConfig c =(PersonalSystemConfig) DataManager.getIntance().getSystemConfig(BookmarkSetActivity.this);
		maxStorageBox = c.getMaxStorageBox();
	}
	
	public void initSettingArrayList() {
		settingsArray = new ArrayList<SettingsItem>();
		addBookmarkSetting();
		
		settingsAdapter = new SettingsMultAdapter(this, settingsArray);
		// A limit of zero or below keeps the default "50"; a limit of 100 makes the count row show
		// "100".
		if(maxStorageBox > 0){
			bookMarkNum = String.valueOf(maxStorageBox);
		}
		settingsAdapter.setBookMarkNum(bookMarkNum);
		
	}
	
	public void addBookmarkSetting() {
		// Row order matters: onItemClick indexes this array by list position, so position 0 is the
		// storage row and 1 is the count row.
		addArray(new SettingsItem(ItemIndex.BookmarkStorage, SettingItemType.BUTTON, getString(R.string.bookmark_store_place),
				"",	"", false));
		addArray(new SettingsItem(ItemIndex.BookmarkStorage_Num, SettingItemType.BUTTON, getString(R.string.bookmark_store_num),
				"",	"", false));
	}
	
	public void setSettingList() {
		settingsList = (ListView) findViewById(R.id.settings_list);
		settingsList.setAdapter(settingsAdapter);
		settingsList.setDivider(getResources().getDrawable(R.color.listview_line));
		settingsList.setDividerHeight(1);
		settingsList.setOnItemClickListener(itemClickListener);
	}
	
	/**
	 * Null items, or calls made before the array exists, are skipped.
	 */
	public void addArray(SettingsItem settingItem) {
		if(settingsArray != null && settingItem != null) {
			settingsArray.add(settingItem);
		}
	}
	
	
	public void setSettingValue(ItemIndex itemIndex, String strData) {
		switch (itemIndex) {
		case BookmarkStorage_Num:
			bookMarkNum = strData;
			// A non-numeric string makes Integer.parseInt throw NumberFormatException before the
			// config changes, though bookMarkNum has already been replaced.
			maxStorageBox = Integer.parseInt(strData);
			((PersonalSystemConfig)DataManager.getIntance().getSystemConfig(BookmarkSetActivity.this)).setMaxStorageBox(maxStorageBox);
			((PersonalSystemConfig)DataManager.getIntance().getSystemConfig(BookmarkSetActivity.this)).store();
			break;

		default:
			break;
		}
	}
	
	public void buttonListSelect(ItemIndex itemIndex, SettingItemType itemType, int position) {
		// Item indexes other than the two bookmark rows do nothing.
		switch(itemIndex) {
		case BookmarkStorage:
			Intent intent = new Intent(BookmarkSetActivity.this, BookmarkListActivity.class);
			startActivity(intent);
			break;
		case BookmarkStorage_Num:
			settingInputActivity(itemIndex, itemType, position);
			break;
		}
	}
	
	public void process(Message msg){
		switch(msg.what){
		// On a zero result code it clears the notified conversation, cancels every notification
		// this app posted, resets the shared count and closes; any other code posts message 4003
		// with the failure text and dismisses the progress dialog.
		case 1027:
		
			Result result = (Result)msg.obj;
			if(result.getCode() == 0) {
				SessionContext.getInstance().setNotifiedConversation(null);
				
				NotificationManager NotiManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE); 
				NotiManager.cancelAll();
				MIMSConst.NOTI_COUNT = 0;
				finish();
			}else {
				IMTaskManager.getIntance().sendMessage(4003, getString(R.string.send_fail));
				DataManager.getIntance().cancelProgressDialog();
			}
			break;
		case 1039:
			// Forwarded to handlerMsg so Main_Tab.setNotiCount runs on the looper that handler was
			// created on rather than on the caller's thread.
			handlerMsg.sendEmptyMessage(1039);
			break;
		}
	}
	
	final Handler handlerMsg = new Handler(){
		public void handleMessage(Message msg) {
			switch(msg.what) {
				case 1039:
					Main_Tab.setNotiCount();
					break;
			}
		}
	};
	
	public void settingInputActivity(ItemIndex itemIndex, SettingItemType itemType, int position) {
		String data = "";
		int activityType = 0;
		// Any other item type sends activityType 0 and empty data.
		if(itemType == SettingItemType.BUTTON){
			// input type for the bookmark count entry
			activityType = 104;
			data = bookMarkNum;
		}
		
		Intent intent = new Intent(BookmarkSetActivity.this, SettingInputActivity.class);
		intent.putExtra("itemIndex", itemIndex);
		intent.putExtra("itemType", activityType);
		intent.putExtra("itemPosition", position);
		intent.putExtra("data", data);
		// This request code is what onActivityResult matches to route the answer into
		// setSettingValue.
		startActivityForResult(intent, Command.INTENT_SETTING_INPUT_RESUTL_ID);
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only non-cancelled results are handled, and the returned intent is expected to carry the
		// itemIndex and result extras.
		if(resultCode != RESULT_CANCELED) {
			switch (requestCode) {
			case Command.INTENT_SETTING_INPUT_RESUTL_ID:
				ItemIndex itemIndex = (ItemIndex)data.getExtras().get("itemIndex");
				String strData = data.getExtras().getString("result");
				// The config is updated before the adapter text and the redraw, so the stored and
				// shown values match.
				setSettingValue(itemIndex, strData);
				settingsAdapter.setBookMarkNum(strData);
				refreshList();
				break;
			}
		}
	}
	
	ListView.OnItemClickListener itemClickListener = new ListView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Only BUTTON rows react; both rows built here are BUTTON, so either tap reaches
			// buttonListSelect.
			switch(settingsArray.get(position).getType()) {
			case BUTTON:
				buttonListSelect(
						settingsArray.get(position).getItemIndex(), 
						settingsArray.get(position).getType(),
						position);
				break;
			default: break;
			}
		}
	};
	
	
	public void refreshList(){
		Runnable mUpdateResults = new Runnable() {
			public void run() {
				settingsAdapter.notifyDataSetChanged();
			}
		};
		// runOnUiThread runs the redraw at once when already on the UI thread and posts it
		// otherwise.
		runOnUiThread(mUpdateResults);
	};
	
	protected void onPause() {
		super.onPause();
		// Any pause not preceded by a back press arms the flag that onResume tests on return.
		if(!isfinish){
			DataManager.getIntance().ispassword = true;
		}
	}
	
	public void onBackPressed() {
		DataManager.getIntance().ispassword = false;
		isfinish = true;
		super.onBackPressed();
	}
	
	protected void onResume() {
		super.onResume();
		// Opens the password screen only when an earlier pause armed the flag.
		if(DataManager.getIntance().ispassword)
			DataManager.getIntance().callPasswordActivity(BookmarkSetActivity.this);
	}
}
