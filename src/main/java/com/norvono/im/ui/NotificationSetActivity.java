package com.norvono.im.ui;

import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.norvono.im.data.SystemConfig;

import java.util.ArrayList;

public class NotificationSetActivity extends IMActivity {
	ListView settingsList;
	SettingsMultAdapter settingsAdapter;
	ArrayList<SettingsItem> settingsArray;
	boolean isfinish = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DataManager.getIntance().ispassword = false;

		setContentView(R.layout.notification_settings_activity);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		initSettingArrayList();
		setSettingList();
	}

	public void initSettingArrayList() {
		SystemConfig config = DataManager.getIntance().getSystemConfig(this);
		settingsArray = new ArrayList<SettingsItem>();
		// message notification, alarm sound choice, sound, vibration
		settingsArray.add(new SettingsItem(SettingsActivity.ItemIndex.ServiceSetting_MsgNoti, SettingsItem.SettingItemType.CHECKBOX, getString(R.string.settings_my_info_setting_msg_noti), "", "", config.isMsgNoti()));
		settingsArray.add(new SettingsItem(SettingsActivity.ItemIndex.ServiceSetting_AlarmChoice, SettingsItem.SettingItemType.BUTTON, getString(R.string.settings_service_setting_alarm_choice), "", "", false));
		settingsArray.add(new SettingsItem(SettingsActivity.ItemIndex.ServiceSetting_SoundAlarm, SettingsItem.SettingItemType.CHECKBOX, getString(R.string.settings_service_setting_sound_alarm), "", "", config.isMsgAlarm()));
		settingsArray.add(new SettingsItem(SettingsActivity.ItemIndex.ServiceSetting_VibrateAlarm, SettingsItem.SettingItemType.CHECKBOX, getString(R.string.settings_service_setting_vibrate_alarm), "", "", config.isMsgVibrateAlarm()));
		settingsAdapter = new SettingsMultAdapter(this, settingsArray);
	}

	public void setSettingList() {
		settingsList = (ListView)findViewById(R.id.settings_list);
		settingsList.setAdapter(settingsAdapter);
		settingsList.setDivider(getResources().getDrawable(R.color.listview_line));
		settingsList.setDividerHeight(1);
		settingsList.setOnItemClickListener(itemClickListener);
	}

	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if(settingsArray.get(position).getItemIndex() == SettingsActivity.ItemIndex.ServiceSetting_AlarmChoice) {
				startActivity(new Intent(NotificationSetActivity.this, AlarmSoundSetActivity.class));
			}
		}
	};

	@Override
	public void process(Message msg) {
	}

	@Override
	protected void onPause() {
		super.onPause();
		if(!isfinish) {
			DataManager.getIntance().ispassword = true;
		}
	}

	@Override
	public void onBackPressed() {
		DataManager.getIntance().ispassword = false;
		isfinish = true;
		super.onBackPressed();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// back from the alarm sound choice: show the chosen sound and keep it (AlarmSoundSetActivity only sets it)
		settingsAdapter.notifyDataSetChanged();
		DataManager.getIntance().getSystemConfig(this).store();
		if(DataManager.getIntance().ispassword) {
			DataManager.getIntance().callPasswordActivity(this);
		}
	}
}
