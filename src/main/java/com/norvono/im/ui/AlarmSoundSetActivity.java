/*
 * Lists the alarm sounds as checkable rows, previews the one tapped and saves its position as the
 * alarm choice in the personal system config. onCreate reads the titles and current choice, builds
 * the rows and loads the effect sounds that taps then stop and play. The shared password flag is
 * cleared on create and on back, set on any other pause, and checked on resume.
 */
package com.norvono.im.ui;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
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
import com.norvono.im.data.SystemConfig;
import com.norvono.im.work.IMTaskManager;
import com.norvono.util.AlarmEffectSound;
import com.norvono.util.IMLog;

import java.util.ArrayList;

public class AlarmSoundSetActivity extends IMActivity{
	ListView settingsList;
	SettingsMultAdapter settingsAdapter;
	ArrayList<SettingsItem> settingsArray;
	AudioManager mAudioManager;
	MediaPlayer sdrPlayer;
	Ringtone ringtone;
	int[] amrTitleList;
	int alarmSndChoiceNum;
	int alarmSelectedIndex = 0;
	boolean isfinish = false;

	/**
	 * Keys in row order: position 0 is the device default, and every later position is the number
	 * saved by setAlarmSCN. One row is built per alarm title, so there must be no more titles than
	 * these eleven keys.
	 */
	SettingsActivity.ItemIndex[] indexList = {SettingsActivity.ItemIndex.Alarm_Sound_Default, SettingsActivity.ItemIndex.Alarm_Sound_0,SettingsActivity.ItemIndex.Alarm_Sound_1,SettingsActivity.ItemIndex.Alarm_Sound_2,SettingsActivity.ItemIndex.Alarm_Sound_3,
			SettingsActivity.ItemIndex.Alarm_Sound_4, SettingsActivity.ItemIndex.Alarm_Sound_5,SettingsActivity.ItemIndex.Alarm_Sound_9,SettingsActivity.ItemIndex.Alarm_Sound_10,
			SettingsActivity.ItemIndex.Alarm_Sound_11, SettingsActivity.ItemIndex.Alarm_Sound_12 };
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.alarm_sound_settings_activity);
		
		// Hardware volume keys change the media stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		DataManager.getIntance().ispassword=false;
		
		IMTaskManager.getIntance().sethTarget(handler);
		// Must run before initSettingArrayList, which reads amrTitleList and alarmSndChoiceNum.
		getDefaultPersonalSystemSetting();
		
		initSettingArrayList();
		setSettingList();
		
		mAudioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
		DataManager.getIntance().initAlarmEffectSound(this, SystemConfig.amrFileList);
		alarmSelectedIndex = 0;
	}

	@Override
	public void onStop() {
		super.onStop();
		// Closes any progress dialog once the screen is no longer visible.
		DataManager.getIntance().cancelProgressDialog();
	}
	
	public void getDefaultPersonalSystemSetting() {
		amrTitleList = ((PersonalSystemConfig)DataManager.getIntance().getSystemConfig(this)).getAlarmTitles();
		alarmSndChoiceNum = ((PersonalSystemConfig)DataManager.getIntance().getSystemConfig(this)).getAlarmSCN();
	}
	
	
	/** 설정 리스트 초기화
	 * 
	 */
	public void initSettingArrayList() {
		settingsArray = new ArrayList<SettingsItem>();
		addTalkBtnSetting();
		settingsAdapter = new SettingsMultAdapter(this, settingsArray);
	}
	
	public void addTalkBtnSetting() {
		int len = amrTitleList.length;
		for( int i = 0 ; i < len ; i++ ) {
			// Only the row whose position equals the saved choice starts checked; with a saved
			// choice of 3, the fourth row is checked.
			this.addArray(new SettingsItem(indexList[i], SettingsItem.SettingItemType.BUTTON, getString(amrTitleList[i]), "", "", i == alarmSndChoiceNum ));
		}
	}
	
	/** 설정 리스트 설정
	 * 리스트에 정보를 넣고 리스너를 등록한다.
	 */
	public void setSettingList() {
		
        settingsList = (ListView)this.findViewById(R.id.settings_list);
        settingsList.setAdapter(settingsAdapter);
        settingsList.setDivider(this.getResources().getDrawable(R.color.listview_line));
        settingsList.setDividerHeight(1);
		settingsList.setOnItemClickListener(itemClickListener);
	}
	
	/** 설정 아이템 추가
	 */
	public void addArray(SettingsItem settingItem) {
		if( settingsArray != null && settingItem != null ) {
			settingsArray.add(settingItem);
		}
	}
	
	public void setSettingValue(SettingsActivity.ItemIndex itemIndex, final String value) {
	}
	
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			
			switch(settingsArray.get(position).getType()) {
			case BUTTON:
				buttonListSelect(settingsArray.get(position).getItemIndex(), parent, view);
				break;
			}
			
		}
	};
	
	public void buttonListSelect(SettingsActivity.ItemIndex itemIndex, AdapterView<?> arg0, View view){
		
		// Any row except the first previews a bundled alarm sound. The first row plays the
		// device's default notification ringtone.
		if(indexList[0] != itemIndex){
			// Walks the keys from the last one down; only one position matches because the keys
			// differ. The first key is excluded above, so i is at least 2 and i-2 is never
			// negative. A tap on the third row matches at i = 3, plays alarmIndex[1] and saves
			// choice 2.
			for( int i = indexList.length ; i >  0 ; i-- ){
				if( indexList[i-1] == itemIndex ) {
					try {
						IMLog.d("[TALKY]", "121212  "+AlarmEffectSound.alarmIndex[alarmSelectedIndex] + " "+alarmSelectedIndex);
						// Stops the previous preview from every source first, so previews do not
						// overlap.
						DataManager.getIntance().getAlarmEffectSound(this, SystemConfig.amrFileList).stop();
						if( ringtone != null && ringtone.isPlaying() ) {
							ringtone.stop();
						}
						if( sdrPlayer != null ) {
							sdrPlayer.release();
							sdrPlayer = null;
						}
						sdrPlayer = MediaPlayer.create( getBaseContext(), ((PersonalSystemConfig)DataManager.getIntance().getSystemConfig(this)).getAlarmResID(i-1));
						mAudioManager=(AudioManager)getSystemService(Context.AUDIO_SERVICE);
						IMLog.d("[TALKY]", "121212  "+AlarmEffectSound.alarmIndex[i-2] + " "+(i-2));
						DataManager.getIntance().getAlarmEffectSound(this, SystemConfig.amrFileList).play(AlarmEffectSound.alarmIndex[i-2]);
						alarmSelectedIndex = i-2;
						IMLog.d("[TALKY]", "121212  aa= "+AlarmEffectSound.alarmIndex[alarmSelectedIndex] + " "+alarmSelectedIndex);
						
					} catch( Exception e ) {
						
					}
					((PersonalSystemConfig)DataManager.getIntance().getSystemConfig(this)).setAlarmSCN(i-1);
					// Runs after the choice is saved, even when the preview threw, so the list
					// redraws after every tap.
					settingsAdapter.notifyDataSetChanged();
				}
			}
			return;
		}else{
			try {
				
				if( sdrPlayer != null && sdrPlayer.isPlaying() ) {
					sdrPlayer.stop();
				}
				if( ringtone != null && ringtone.isPlaying() ) {
					ringtone.stop();
				}
				// Reads the current system default each time, so a change made in system settings
				// is picked up.
				Uri ringtoneUri = RingtoneManager.getActualDefaultRingtoneUri(getApplicationContext(), RingtoneManager.TYPE_NOTIFICATION);
				ringtone = RingtoneManager.getRingtone(getApplicationContext(), ringtoneUri);
				ringtone.play();
				
			} catch( Exception e ) {
				
			}
			((PersonalSystemConfig)DataManager.getIntance().getSystemConfig(this)).setAlarmSCN(0);
			settingsAdapter.notifyDataSetChanged();
		}
		
	}

	
	@Override
	public void process(Message msg) {
		// For 1027, a zero result code clears the notified conversation, cancels this app's
		// notifications, resets the count and closes the screen. Any other code posts the failure
		// text as 4003 and closes the progress dialog. 1039 is passed to handlerMsg.
		switch( msg.what ) {
		case 1027 :
			Result result = (Result)msg.obj;
			if( result.getCode() == 0 ) {
				SessionContext.getInstance().setNotifiedConversation(null);
				NotificationManager NotiManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
				NotiManager.cancelAll();
				MIMSConst.NOTI_COUNT = 0;
				finish();
			} else {

				IMTaskManager.getIntance().sendMessage(
						4003,
						getString(R.string.send_fail));

		
				DataManager.getIntance().cancelProgressDialog();
			}
			break;
		case 1039 :
			handlerMsg.sendEmptyMessage(1039);
			break;
		}
	}

	/**
	 * Built while the activity is constructed, so it bound to that thread's looper, and the tab
	 * count is updated there.
	 */
	final Handler handlerMsg = new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			switch( msg.what ) {
				case 1039 :
					Main_Tab.setNotiCount();
					break;
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	public void refreshList() {
		// Posts to the UI thread so any thread can ask for a redraw.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				settingsAdapter.notifyDataSetChanged();
			}
		});
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Any exit other than back marks that the password is needed on return.
		if(!isfinish)DataManager.getIntance().ispassword=true;
	}
	
	@Override
	public void onBackPressed() {
		DataManager.getIntance().ispassword=false;
		// Stops the onPause that follows from setting the password flag.
		isfinish = true;
		super.onBackPressed();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Shows the password screen after a pause that was not a back press.
		if(DataManager.getIntance().ispassword)DataManager.getIntance().callPasswordActivity(this);
	}
}
