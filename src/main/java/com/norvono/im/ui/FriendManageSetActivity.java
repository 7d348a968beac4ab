/*
 * Shows a list of friend-management settings and handles taps and friend-sync messages. onCreate
 * reads the auto-contact flag, builds the items and adapter, then binds them to the ListView;
 * tapping a BUTTON item opens another screen. The IMActivity handler is registered with
 * IMTaskManager so that sync messages reach process, which shows or dismisses a shared progress
 * dialog. DataManager.ispassword is shared with other screens: onPause sets it unless the user
 * left with Back, and onResume then calls callPasswordActivity.
 */
package com.norvono.im.ui;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.norvono.im.data.PersonalSystemConfig;
import com.norvono.im.work.IMTaskManager;
import com.norvono.util.GeneralUtil;

import java.util.ArrayList;

public class FriendManageSetActivity extends IMActivity {
	private static final int MSG_NOTI_CHANGE_LISTCHANGE = 1039;
	private static final int MSG_FRIEND_SYNC_FINISH = 1046;
	private static final int MSG_FRIEND_SYNC_SHOW = 1047;

	boolean autoContactReg;

	ListView settingsList;
	SettingsMultAdapter settingsAdapter;
	
	ArrayList<SettingsItem> settingsArray;
	boolean isfinish = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DataManager.getIntance().ispassword = false;
		
		setContentView(R.layout.friend_manage_settings_activity);
		
		// 볼륨 키가 미디어 볼륨을 제어
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// handler is only created in IMActivity.onCreate, so this must follow super.onCreate or a
		// null target would be registered.
		IMTaskManager.getIntance().sethTarget(handler);
		
		// Must run before initSettingArrayList, since the checkbox item copies autoContactReg when
		// it is built; initSettingArrayList in turn must precede setSettingList, which binds the
		// adapter it creates.
		getDefaultPersonalSystemSetting();
		initSettingArrayList();
		setSettingList();
	}

	public void onStop(){
		super.onStop();
		DataManager.getIntance().cancelProgressDialog();
	}
	/**
	 * 자동 연락처 등록 설정
	 */
	public void getDefaultPersonalSystemSetting()
	{
		PersonalSystemConfig psCfg = (PersonalSystemConfig)DataManager.getIntance().getSystemConfig(this);
		
		autoContactReg = psCfg.isAutoContactReg();
	}
	
	public void initSettingArrayList()
	{
		settingsArray = new ArrayList<SettingsItem>();

		addFriendManageSetting();

		settingsAdapter = new SettingsMultAdapter(this, settingsArray);
	}

	public void addFriendManageSetting()
	{
		// 친구 동기화
		addArray(new SettingsItem(SettingsActivity.ItemIndex.FriendSync, SettingsItem.SettingItemType.BUTTON_OTHER, getString(R.string.settings_friend_sync), "", "", false));

		// 친구 추천받기
		addArray(new SettingsItem(SettingsActivity.ItemIndex.FriendRecommand, SettingsItem.SettingItemType.BUTTON, getString(R.string.friendlist_service_title_menu), "", "", false));

		// 차단한 친구 관리
		addArray(new SettingsItem(SettingsActivity.ItemIndex.MyInfoSetting_FriendBlockList, SettingsItem.SettingItemType.BUTTON, getString(R.string.settings_my_info_setting_friend_block_mgr), "", "", false));

		// ### 친구 추가 설정
		// 전화번호부의 친구들을 자동으로 친구 추가
		addArray(new SettingsItem(SettingsActivity.ItemIndex.MyInfoSetting_FriendAutoReg, SettingsItem.SettingItemType.CHECKBOX, getString(R.string.settings_my_info_setting_friend_auto), "", "", autoContactReg));
	}

	public void setSettingList()
	{
		settingsList = (ListView)findViewById(R.id.settings_list);

		settingsList.setAdapter(settingsAdapter);
		settingsList.setDivider(getResources().getDrawable(R.color.listview_line));
		settingsList.setDividerHeight(1);

		settingsList.setOnItemClickListener(itemClickListener);
	}

	/**
	 * Silently drops the item if settingsArray has not been allocated yet or the item is null, so
	 * it only takes effect after initSettingArrayList.
	 */
	public void addArray(SettingsItem settingItem)
	{
		if( settingsArray == null ) return;
		if( settingItem == null ) return;

		settingsArray.add(settingItem);
	}

	public void setSettingValue(SettingsActivity.ItemIndex itemIndex, String strData)
	{
		switch(itemIndex)
		{
		}
	}

	/* (non-Javadoc)
	 * @see com.norvono.im.ui.IMActivity#process(android.os.Message)
	 */
	@Override
	public void process(Message msg) {
		// Runs on the IMActivity handler thread for messages IMTaskManager sends to this screen;
		// any other what value is ignored.
		switch( msg.what ) {
			case MSG_FRIEND_SYNC_SHOW:
				DataManager.getIntance().showProgressDialog(this, getString(R.string.waitting_string));
				break;

			case MSG_FRIEND_SYNC_FINISH:
				try {
					Context ctx = getApplicationContext();
					// Records in shared preferences that a friend sync has run; any exception is
					// swallowed so the progress dialog is still dismissed below.
					GeneralUtil generalUtil = new GeneralUtil(ctx, "preference_file_tttalk");
					generalUtil.setStringToPreference ("set_friend_sync_execute", "yes");
				}
				catch(Exception e) {}

				DataManager.getIntance().cancelProgressDialog();
				break;
		}
	}

	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		/* (non-Javadoc)
		 * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int, long)
		 */
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			// Only BUTTON items act on a tap; the friend-sync item (BUTTON_OTHER) and the
			// auto-registration checkbox get no action here.
			switch(settingsArray.get(position).getType())
			{
				case BUTTON :	buttonListSelect(settingsArray.get(position).getItemIndex());
					break;
			}
		}
	};

	public void buttonListSelect(SettingsActivity.ItemIndex itemIndex)
	{
		// Starting either screen pauses this one with isfinish still false, so ispassword becomes
		// true for the next onResume.
		switch(itemIndex)
		{
			case MyInfoSetting_FriendBlockList :
				Intent intent = new Intent(FriendManageSetActivity.this, FriendBlockListActivity.class);
				startActivity(intent);
				break;

			case FriendRecommand :
				Intent intent2 = new Intent(FriendManageSetActivity.this, FriendAddressActivity.class);
				startActivity(intent2);
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch(requestCode)
		{
			default :
				super.onActivityResult(requestCode, resultCode, data);
				break;
		}

	}

	public void refreshList()
	{
		// notifyDataSetChanged has to run on the main thread, so the call is posted there, letting
		// refreshList be called from the handler thread.
		runOnUiThread(new Runnable()
		{
			public void run()
			{
				settingsAdapter.notifyDataSetChanged();
			}
		});
	}
	
	@Override
	protected void onPause() {
		super.onPause(); 
		// isfinish is set only by onBackPressed, so any other pause marks ispassword.
		if(!isfinish)
		{
			DataManager.getIntance().ispassword = true;
		}
	};
	
	@Override
	public void onBackPressed() {
		DataManager.getIntance().ispassword = false;
		isfinish = true;
		super.onBackPressed();
	};
	
	@Override
	protected void onResume() {
		super.onResume();

		// Re-points IMTaskManager at this screen's handler each time it returns to the foreground,
		// then asks for the password screen if the shared flag was set while away.
		IMTaskManager.getIntance().sethTarget(handler);
		if(DataManager.getIntance().ispassword)
		{
			DataManager.getIntance().callPasswordActivity(this);
		}
	};
	final Handler handlerMsg = new Handler() { 
		@Override 
		public void handleMessage(Message msg) {
			switch(msg.what)
			{
				case MSG_NOTI_CHANGE_LISTCHANGE :
					Main_Tab.setNotiCount();
					break;
				
			}
		}
	};
}
