/*
 * Lets the user pick one of ten message-list background images, marks the pick with a check image,
 * and saves it on confirm. onCreate loads the saved number into both old and index; click() then
 * hides the check for old and shows the check for index. onClick counts the tapped image's number
 * into index, calls click(), then moves that number into old. The OK button stores old through
 * PersonalSystemConfig and deletes the file at getBg_pic_path. Pausing without a deliberate exit
 * sets DataManager.ispassword, so the next onResume calls callPasswordActivity.
 */
package com.norvono.im.ui;

import android.media.AudioManager;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvono.im.data.PersonalSystemConfig;
import com.norvono.im.data.SessionContext;
import com.norvono.util.Utils;

import java.io.File;

public class SettingsMessageListSkinActivity extends IMActivity implements View.OnClickListener {
	
	ImageView bg00;
	ImageView bg01;
	ImageView bg02;
	ImageView bg03;
	ImageView bg04;
	ImageView bg05;
	ImageView bg06;
	ImageView bg07;
	ImageView bg08;
	ImageView bg09;
	ImageView bg10;
	
	ImageView ch00;
	ImageView ch01;
	ImageView ch02;
	ImageView ch03;
	ImageView ch04;
	ImageView ch05;
	ImageView ch06;
	ImageView ch07;
	ImageView ch08;
	ImageView ch09;
	ImageView ch10;
	/**
	 * Number of the image whose check is currently shown; it is also the value saved when OK is
	 * tapped.
	 */
	int old;
	/**
	 * Scratch counter for onClick; it must be 0 between clicks because the fall-through in onClick
	 * counts up from its current value.
	 */
	int index=0;
    /**
     * Set just before the screen closes on purpose, so the onPause that follows does not arm the
     * password prompt.
     */
    public boolean isfinish = false;
	TextView ok_btn;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_messagelist_skin_activity);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        DataManager.getIntance().ispassword = false;

		init();

		// Both start at the saved number, so click() below hides and then shows the same check,
		// leaving only the saved choice marked.
		old = index = ((PersonalSystemConfig)DataManager.getIntance().getSystemConfig(this)).getMsgBg();
		initclick();
		File bgFile = new File(DataManager.getIntance().getBg_pic_path(this));
		// The check is drawn only when no file exists at the background-picture path; otherwise
		// click() is skipped and no check is made visible here.
		if(!bgFile.exists())
			click();
		// Reset so the first tap counts from zero; without it, a saved 3 plus a tap on image 02
		// would give 5.
		index=0;
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Runs on every restart, whatever the ispassword flag checked in onResume holds.
		DataManager.getIntance().callPasswordActivity(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		SessionContext.getInstance().setCurrentScreen(13);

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
	}
	
	@Override
	public void onBackPressed() {
        DataManager.getIntance().ispassword = false;
        // Marks an intended exit so the onPause that follows leaves ispassword false.
        isfinish = true;

        super.onBackPressed();
    }

    /**
     * Looks up ten background views and ten check views (00 to 09) plus the OK button; it must run
     * before initclick and click, which dereference these fields.
     */
    public void init(){
		bg00 = (ImageView)findViewById(R.id.settings_messagelist_00_image);
		bg01 = (ImageView)findViewById(R.id.settings_messagelist_01_image);
		bg02 = (ImageView)findViewById(R.id.settings_messagelist_02_image);
		bg03 = (ImageView)findViewById(R.id.settings_messagelist_03_image);
		bg04 = (ImageView)findViewById(R.id.settings_messagelist_04_image);
		bg05 = (ImageView)findViewById(R.id.settings_messagelist_05_image);
		bg06 = (ImageView)findViewById(R.id.settings_messagelist_06_image);
		bg07 = (ImageView)findViewById(R.id.settings_messagelist_07_image);
		bg08 = (ImageView)findViewById(R.id.settings_messagelist_08_image);
		bg09 = (ImageView)findViewById(R.id.settings_messagelist_09_image);
		
		ch00 = (ImageView)findViewById(R.id.settings_messagelist_00_check_image);
		ch01 = (ImageView)findViewById(R.id.settings_messagelist_01_check_image);
		ch02 = (ImageView)findViewById(R.id.settings_messagelist_02_check_image);
		ch03 = (ImageView)findViewById(R.id.settings_messagelist_03_check_image);
		ch04 = (ImageView)findViewById(R.id.settings_messagelist_04_check_image);
		ch05 = (ImageView)findViewById(R.id.settings_messagelist_05_check_image);
		ch06 = (ImageView)findViewById(R.id.settings_messagelist_06_check_image);
		ch07 = (ImageView)findViewById(R.id.settings_messagelist_07_check_image);
		ch08 = (ImageView)findViewById(R.id.settings_messagelist_08_check_image);
		ch09 = (ImageView)findViewById(R.id.settings_messagelist_09_check_image);
		
		ok_btn = (TextView)findViewById(R.id.settings_messagelist_ok_button);
		
	}
	
	public void initclick(){
		bg00.setOnClickListener(this);
		bg01.setOnClickListener(this);
		bg02.setOnClickListener(this);
		bg03.setOnClickListener(this);
		bg04.setOnClickListener(this);
		bg05.setOnClickListener(this);
		bg06.setOnClickListener(this);
		bg07.setOnClickListener(this);
		bg08.setOnClickListener(this);
		bg09.setOnClickListener(this);
		ok_btn.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		// the image cases fall through so that index ends up as the clicked image's number
		case R.id.settings_messagelist_09_image:
			index++;
		case R.id.settings_messagelist_08_image:
			index++;
		case R.id.settings_messagelist_07_image:
			index++;
		case R.id.settings_messagelist_06_image:
			index++;
		case R.id.settings_messagelist_05_image:
			index++;
		case R.id.settings_messagelist_04_image:
			index++;
		case R.id.settings_messagelist_03_image:
			index++;
		case R.id.settings_messagelist_02_image:
			index++;
		case R.id.settings_messagelist_01_image:
			index++;
		case R.id.settings_messagelist_00_image:
			click();
			// Tapping image 05 from index 0 passes five increments, so click() moves the check
			// from old to 5; old then becomes 5 and index returns to 0.
			old = index;
			index=0;
			break;
		case R.id.settings_messagelist_ok_button:
			((PersonalSystemConfig)DataManager.getIntance().getSystemConfig(this)).setMsgBg(old);
			((PersonalSystemConfig)DataManager.getIntance().getSystemConfig(this)).store();
			// Removes the file at the background-picture path after the choice is stored; onCreate
			// treats the file's absence as the case in which the saved check is shown.
			Utils.deleteFile(DataManager.getIntance().getBg_pic_path(this));
			DataManager.getIntance().ispassword = false;
            isfinish = true;
			finish();
			break;
		}
	}
	/**
	 * Moves the check mark by hiding the check for old, then showing the check for index; a value
	 * outside 0 to 9 matches no case, so that step changes nothing. Callers must update old only
	 * after this call.
	 */
	public void click(){
		switch (old) {
		case 0:
			
			ch00.setVisibility(View.INVISIBLE);
			break;
		case 1:
			ch01.setVisibility(View.INVISIBLE);
			break;
		case 2:
			ch02.setVisibility(View.INVISIBLE);
			break;
		case 3:
			ch03.setVisibility(View.INVISIBLE);
			break;
		case 4:
			ch04.setVisibility(View.INVISIBLE);
			break;
		case 5:
			ch05.setVisibility(View.INVISIBLE);
			break;
		case 6:
			ch06.setVisibility(View.INVISIBLE);
			break;
		case 7:
			ch07.setVisibility(View.INVISIBLE);
			break;
		case 8:
			ch08.setVisibility(View.INVISIBLE);
			break;
		case 9:
			ch09.setVisibility(View.INVISIBLE);
			break;
		}
		switch (index) {
		case 0:
			
			ch00.setVisibility(View.VISIBLE);
			break;
		case 1:
			ch01.setVisibility(View.VISIBLE);
			break;
		case 2:
			ch02.setVisibility(View.VISIBLE);
			break;
		case 3:
			ch03.setVisibility(View.VISIBLE);
			break;
		case 4:
			ch04.setVisibility(View.VISIBLE);
			break;
		case 5:
			ch05.setVisibility(View.VISIBLE);
			break;
		case 6:
			ch06.setVisibility(View.VISIBLE);
			break;
		case 7:
			ch07.setVisibility(View.VISIBLE);
			break;
		case 8:
			ch08.setVisibility(View.VISIBLE);
			break;
		case 9:
			ch09.setVisibility(View.VISIBLE);
			break;
		}
	}

	@Override
	public void process(Message msg) {
		
	}
}
