/*
 * Shows a settings list with a single row, and tapping that row opens MarketActivity in its
 * emoticon mode. onCreate builds the row list and its adapter first, then binds them to the
 * ListView. The lifecycle methods share a password-prompt flag held on the DataManager singleton
 * with the local ispassword and isfinish fields. onPause arms that flag when the screen is left
 * other than by Back, and onResume then calls callPasswordActivity when the flag is set.
 */
package com.norvono.im.ui;

import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Message;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.norvono.im.data.SessionContext;
import com.norvono.im.ui.SettingsActivity.ItemIndex;
import com.norvono.im.ui.SettingsItem.SettingItemType;

import java.util.ArrayList;

public class SettingsEmoticonListActivity extends IMActivity implements OnItemClickListener{

	ListView settingsBgList;
	SettingsMultAdapter settingsBgAdapter;
	ArrayList<SettingsItem> settingsBgArray;
	
	String path;
	private Display display;
	
	/**
	 * When true, onPause sets the shared DataManager flag, unless the screen is finishing; when
	 * false, onPause clears it.
	 */
	public boolean ispassword=true;
	/**
	 * Set only in onBackPressed, so that leaving with Back does not arm the password prompt.
	 */
	public boolean isfinish=false;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_messagelist_bg_activity);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// Clears the shared flag so that the onResume that follows creation does not open the
		// password screen on first display.
		DataManager.getIntance().ispassword = false;
        
		// Must run before setSettingList, which attaches the adapter created here; in the other
		// order the list would receive a null adapter.
		initSettingBgArrayList();
		setSettingList();
		display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
    }
    
    /***************************************************************************
     * 			 Override Method											   *
     *                                                                         *
     ***************************************************************************/
	
    protected void onRestart() {
		super.onRestart();
		if(ispassword==false)
			ispassword=true;
		// Runs on every restart without checking the shared flag, unlike onResume.
		DataManager.getIntance().callPasswordActivity(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registers this screen with the session context under the code 12.
		SessionContext.getInstance().setCurrentScreen(12);
		if(DataManager.getIntance().ispassword){
			DataManager.getIntance().callPasswordActivity(this);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Example: switching to another app leaves isfinish false, so the flag becomes true and
		// the next onResume calls callPasswordActivity.
		if(ispassword){
			if(!isfinish)
				DataManager.getIntance().ispassword=true;
		}
		else{
			DataManager.getIntance().ispassword = false;
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		DataManager.getIntance().cancelProgressDialog();
	}
	
	@Override
	public void onBackPressed() {
		// These are set before super, which finishes the activity; the onPause that follows then
		// sees isfinish true and leaves the flag cleared.
		DataManager.getIntance().ispassword = false;
		isfinish=true;
		super.onBackPressed();
	}
	/***************************************************************************
	 * 			 Etc Method	   											
	 *                                                                         *
	 ***************************************************************************/
	/*
	 * MultSettingList
	 */
	public void initSettingBgArrayList() {
		settingsBgArray = new ArrayList<SettingsItem>();
		// The BG_CHANGE_BUTTON type is what routes a tap on this row to buttonListSelect.
		addArray(new SettingsItem(ItemIndex.MyInfoSetting_MyEmoticon, SettingItemType.BG_CHANGE_BUTTON, getString(R.string.settings_my_emoticon_info), "", "", false));
		settingsBgAdapter = new SettingsMultAdapter(this, settingsBgArray);
	}
	
	public void addArray(SettingsItem settingitem) {
		if (settingsBgArray == null || settingitem == null) 
			return;
		settingsBgArray.add(settingitem);
	}
	
	public void setSettingList() {
		settingsBgList = (ListView) findViewById(R.id.settings_bg_list);
		settingsBgList.setAdapter(settingsBgAdapter);
		settingsBgList.setDivider(getResources().getDrawable(R.color.listview_line));
		settingsBgList.setDividerHeight(1);	
		settingsBgList.setOnItemClickListener(this);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long arg3) {
		// The position indexes settingsBgArray directly, which lines up because the adapter was
		// built over the same list; other item types do nothing.
		switch (settingsBgArray.get(position).getType()) {
		case BG_CHANGE_BUTTON:
			buttonListSelect(settingsBgArray.get(position).getItemIndex());
		}
	}

	public void buttonListSelect(ItemIndex itemIndex) {
		switch(itemIndex) {
		case MyInfoSetting_MyEmoticon:
			Intent intent = new Intent(this, MarketActivity.class);
			// The tab value and mode are extras read by MarketActivity.
			intent.putExtra("selTab", 501);
			intent.putExtra("mode", MarketActivity.MODE_MYEMOTICON);
			startActivity(intent);
			break;
		}
	}
	
	/***************************************************************************
	 * 			 implement Method											   *
	 *                                                                         *
	 ***************************************************************************/
	@Override
	public void process(Message msg) {
		// No messages are handled on this screen.
	}
}
