/*
 * Feeds a list of settings rows, building each row from the item's type and filling it from the
 * SettingsItem list held by reference. getView inflates a fresh layout on every call and hands it
 * to one binder method per row type. Several binders also read the shared PersonalSystemConfig to
 * show current values such as the alarm sound, notice count and new-version badge. Checkbox rows
 * write changes back into their item and then persist them through defaultSettingSave, which calls
 * store() after each change. The outside code sets the password flag and bookmark count through
 * setters before rows are bound.
 */
package com.norvono.im.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvono.im.data.MIMSConst;
import com.norvono.im.data.PersonalContactList;
import com.norvono.im.data.PersonalSystemConfig;
import com.norvono.im.ui.SettingsActivity.ItemIndex;
import com.norvono.im.work.IMTaskManager;
import com.norvono.util.Utils;

import java.io.File;
import java.util.ArrayList;

class SettingsMultAdapter extends BaseAdapter {
	/**
	 * The view fields are reassigned by whichever binder ran last, so they refer only to the most
	 * recently bound row and cannot be used to reach earlier rows.
	 */
	TextView textTitle;
	TextView newImage; 
	ImageView imgView;
	TextView NoticeNew;
	TextView titleEx;
	Thread thread;

	Context context;
	LayoutInflater mInflater;
	ArrayList<SettingsItem> settingsItemArray;
	/**
	 * Read only when the password row is bound, so a change made through setIsPassword shows up
	 * only after that row is bound again.
	 */
	boolean ispassword = false;
	/**
	 * Shown on the BookmarkStorage_Num row; a null or empty value leaves that row's text as the
	 * layout provides it.
	 */
	String bookMarkNum = "50";

	public SettingsMultAdapter(Context context,
			ArrayList<SettingsItem> in_settingsItem) {
		this.context = context;
		this.mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The list is kept by reference, so edits made elsewhere appear once the list view rebinds
		// its rows.
		this.settingsItemArray = in_settingsItem;
	}

	@Override
	public int getCount() {
		return settingsItemArray.size();
	}

	@Override
	public Object getItem(int position) {
		return settingsItemArray.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are list positions, so an item's id changes when items before it are added or
		// removed.
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	/**
	 * Always inflates a new layout and never reuses the recycled convertView, so binders need not
	 * clear state left by an earlier row. A type with no case returns the convertView that was
	 * passed in.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		switch (settingsItemArray.get(position).getType()) {
		case TITLE:
			convertView = mInflater.inflate(R.layout.settings_sub_title, parent, false);
			settingTitle(position, convertView, parent);
		
			
			break;
		case USER_IMAGE: {
			convertView = mInflater.inflate(R.layout.settings_userinfo_userimage, parent, false);
			settingUserImage(position, convertView, parent);

			break;
		}
		case USERNAME:
			convertView = mInflater.inflate(R.layout.settings_userinfo_useredit, parent, false);
			settingUsername(position, convertView, parent);
			break;
		case STATE_MSG:
			convertView = mInflater.inflate(R.layout.settings_userinfo_memoedit, parent, false);
			settingStateMsg(position, convertView, parent);
			break;
			
		case MEMO:
			convertView = mInflater.inflate(R.layout.settings_userinfo_memoedit, parent, false);
			settingMemo(position, convertView, parent);
			break;
			
		case BMTEXTBOX:
			convertView = mInflater.inflate(R.layout.settings_default_setting_textbox, parent, false);
			defaultSettingBookmarkTextBox(position, convertView, parent);
			break;
			
		case CHECKBOX:
			
			convertView = mInflater.inflate(R.layout.settings_default_setting_checkbox, parent, false);
			defaultSettingCheck(position, convertView, parent);
			break;
			
		case BUTTON:
			convertView = mInflater.inflate(R.layout.settings_default_setting_button, parent, false);
			defaultSettingButton(position, convertView, parent);
			break;
		case BG_CHANGE_BUTTON:
			convertView = mInflater.inflate(R.layout.settings_default_setting_bg_button, parent, false);
			defaultSettingBgButton(position, convertView, parent);
			break;
		case ABOUT_LIST:
			convertView = mInflater.inflate(R.layout.settings_about_list_text, parent, false);
			settingAboutList(position, convertView, parent);
			break;
		case ABOUT_VERSION:
			convertView = mInflater.inflate(R.layout.settings_about_version_text, parent, false);
			settingAboutVersion(position, convertView, parent);
			break;	
        case BUTTON_OTHER:
            convertView = mInflater.inflate(R.layout.settings_button_other, parent, false);
            defaultSettingButtonOther(position, convertView, parent);
            break;

		}
		return convertView;
	}
	
	/**
	 * A title with length 0 hides the text with INVISIBLE, not GONE, so the header keeps its
	 * height as a blank spacer.
	 */
	public void settingTitle(int position, View convertView, ViewGroup parent){
		TextView title = (TextView)convertView.findViewById(R.id.settings_sub_title_text);
		if(settingsItemArray.get(position).getStrTitle().length() == 0){
			title.setVisibility(View.INVISIBLE);
		}else{
			title.setText(settingsItemArray.get(position).getStrTitle());
		}
		
		
	}
    
    public void settingUserImage(int position, View convertView, ViewGroup parent){
    	TextView userphone = (TextView)convertView.findViewById(R.id.settings_userinfo_userphonenum_text);
		userphone.setText(settingsItemArray.get(position).getStrData1());
    	ImageView img = (ImageView)convertView.findViewById(R.id.settings_userinfo_userphoto);
    	
    	// The profile picture is read from a fixed file, MyFile/MyProfile.png, under the app's
    	// private files directory.
    	String path = context.getFilesDir().getAbsolutePath() +  MIMSConst.FILE_SP + "MyFile" + "/MyProfile.png"; 
    	File f = new File(path);
    	if(f.exists()){
    		Bitmap bitmap = BitmapFactory.decodeFile(path);
    		// A null result from the first decode leads to one more decode attempt; after that the
    		// bitmap may still be null when it is rounded.
    		if(bitmap == null){
    			bitmap = BitmapFactory.decodeFile(path);
    		}
			Bitmap temp = Utils.getRoundedBitmap(context, bitmap, 5);   			
  			// The placeholder image is shown both when the file is missing and when rounding
  			// returns null.
  			if(temp != null){
    			img.setImageBitmap(temp);
    		}else{
    			img.setImageResource(R.drawable.list_pic_no_picture_nor);
    		}
    	}else{
    		img.setImageResource(R.drawable.list_pic_no_picture_nor);
    	}
		
	}
	
	public void settingUsername(int position, View convertView, ViewGroup parent){
    	textTitle = (TextView)convertView.findViewById(R.id.settings_userinfo_tilte_edit);
		textTitle.setText(settingsItemArray.get(position).getStrTitle());
		TextView editdata = (TextView) convertView
				.findViewById(R.id.settings_userinfo_edit);
		editdata.setText(settingsItemArray.get(position).getStrData1());
	}
	
	/**
	 * Uses the same layout as settingMemo but with a shorter text box of 80 pixels, against 150
	 * for the memo.
	 */
	public void settingStateMsg(int position, View convertView, ViewGroup parent){
		textTitle = (TextView)convertView.findViewById(R.id.settings_userinfo_memo_tilte);
		textTitle.setText(settingsItemArray.get(position).getStrTitle());
		TextView contentData = (TextView)convertView.findViewById(R.id.settings_userinfo_memo_edit);
		contentData.setText(settingsItemArray.get(position).getStrData1());
		contentData.setHeight(80);
	}
	
	public void settingMemo(final int position, View convertView, ViewGroup parent){
    	textTitle = (TextView)convertView.findViewById(R.id.settings_userinfo_memo_tilte);
    	textTitle.setText(settingsItemArray.get(position).getStrTitle());
		TextView contentData = (TextView)convertView.findViewById(R.id.settings_userinfo_memo_edit);
		contentData.setText(settingsItemArray.get(position).getStrData1());
		contentData.setHeight(150);
		
	}
	
	public void defaultSettingCheck(final int position, View convertView, ViewGroup parent){
		textTitle = (TextView)convertView.findViewById(R.id.settings_default_setting_title_textview);
		textTitle.setText(settingsItemArray.get(position).getStrTitle());

		CheckBox checkBox = (CheckBox) convertView
				.findViewById(R.id.settings_default_setting_checkbox);
		// The box is checked before the listener is attached, so setting the saved state does not
		// fire a save. The fresh layout from getView has no earlier listener.
		checkBox.setChecked(settingsItemArray.get(position).isData());
		checkBox.setTag(position);
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// The position is read back from the tag instead of the captured parameter; on
				// this freshly inflated view the two are the same.
				int position = Integer.parseInt(buttonView.getTag().toString());
				// The item is updated before saving, so a later rebind shows the new state even if
				// the config write does nothing for this index.
				settingsItemArray.get(position).setData(isChecked);
				SettingsActivity.ItemIndex itemIndex=settingsItemArray.get(
						position).getItemIndex();
				defaultSettingSave(itemIndex,position,isChecked);
			}
		});
	}
	
	public void defaultSettingButton(final int position, View convertView, ViewGroup parent){
		textTitle = (TextView)convertView.findViewById(R.id.settings_default_setting_title_textview);
		TextView textcheck = (TextView)convertView.findViewById(R.id.settings_default_setting_check_textview);
		imgView = (ImageView)convertView.findViewById(R.id.settings_default_setting_ex_image);
		textTitle.setText(settingsItemArray.get(position).getStrTitle());
		// The side text is made visible only for the password, alarm choice and bookmark count
		// rows; it keeps its layout visibility on other rows except
		// MyInfoSetting_BookmarkSaveLength, which hides it.
		if (settingsItemArray.get(position).getItemIndex() == ItemIndex.ServiceSetting_PASSWORD) {
			textcheck.setVisibility(View.VISIBLE);
			if (ispassword) {
				textcheck.setText(R.string.settings_lock_on);
			} else {
				textcheck.setText(R.string.settings_lock_off);
			}
		}
		if (settingsItemArray.get(position).getItemIndex() == ItemIndex.ServiceSetting_AlarmChoice) {
			int[] amrTitleList = ((PersonalSystemConfig) DataManager.getIntance().getSystemConfig(context)).getAlarmTitles();
			int amrTitleIndex = ((PersonalSystemConfig) DataManager.getIntance().getSystemConfig(context)).getAlarmSCN();
			textcheck.setVisibility(View.VISIBLE);
			// Any failure here, such as an alarm index outside the title array, is swallowed and
			// leaves the side text as the layout provides it.
			try{
				textcheck.setText(context.getString(amrTitleList[amrTitleIndex]));
			}catch(Exception e){}

		}
		if(settingsItemArray.get(position).getItemIndex() == ItemIndex.BookmarkStorage_Num){
			textcheck.setVisibility(View.VISIBLE);
			if (bookMarkNum != null && !bookMarkNum.equals("")) {
				textcheck.setText(bookMarkNum);
			}
		}
		if(settingsItemArray.get(position).getItemIndex() == ItemIndex.MyInfoSetting_BookmarkSaveLength){
			textcheck.setVisibility(View.INVISIBLE);
		}
	    // The listed item indexes show the side image and all other rows hide it; the alarm sound
	    // rows below may then override this.
	    if (settingsItemArray.get(position).getItemIndex()==ItemIndex.MyInfoSetting_Profile
	    		||settingsItemArray.get(position).getItemIndex()==ItemIndex.MyInfoSetting_FriendBlockList
				||settingsItemArray.get(position).getItemIndex()==ItemIndex.ServiceSetting_PASSWORD
				||settingsItemArray.get(position).getItemIndex()==ItemIndex.ServiceSetting_Bg_Skin
				||settingsItemArray.get(position).getItemIndex()==ItemIndex.ServiceSetting_Bg_Picture
    			||settingsItemArray.get(position).getItemIndex()==ItemIndex.ServiceSetting_Bg_Init
    			||settingsItemArray.get(position).getItemIndex()==ItemIndex.ServiceSetting_AllMsgBg
    			||settingsItemArray.get(position).getItemIndex()==ItemIndex.ServiceSetting_AlarmChoice
    			||settingsItemArray.get(position).getItemIndex()==ItemIndex.MyInfoSetting_BookmarkSaveLength
    			||settingsItemArray.get(position).getItemIndex()==ItemIndex.TalkBtnSet
    			|| settingsItemArray.get(position).getItemIndex() == ItemIndex.FriendManage
    			|| settingsItemArray.get(position).getItemIndex() == ItemIndex.ServiceSetting_Notify
    			|| settingsItemArray.get(position).getItemIndex() == ItemIndex.BookmarkStorage
    			|| settingsItemArray.get(position).getItemIndex() == ItemIndex.BookmarkStorage_Num
    			|| settingsItemArray.get(position).getItemIndex() == ItemIndex.FriendSync
    			|| settingsItemArray.get(position).getItemIndex() == ItemIndex.FriendRecommand
    			|| settingsItemArray.get(position).getItemIndex() == ItemIndex.MyInfoSetting_Emoticon
    			|| settingsItemArray.get(position).getItemIndex() == ItemIndex.MyInfoSetting_MyEmoticon
    			){
	    	imgView.setVisibility(View.VISIBLE);
	    }else{
	    	imgView.setVisibility(View.INVISIBLE);
	    } 
	    // alarm sound rows: show the check mark only on the selected sound
	    if(settingsItemArray.get(position).getItemIndex() == ItemIndex.Alarm_Sound_Default
	    		|| settingsItemArray.get(position).getItemIndex() == ItemIndex.Alarm_Sound_0
	    		|| settingsItemArray.get(position).getItemIndex() == ItemIndex.Alarm_Sound_1
	    		|| settingsItemArray.get(position).getItemIndex() == ItemIndex.Alarm_Sound_2
	    		|| settingsItemArray.get(position).getItemIndex() == ItemIndex.Alarm_Sound_3
	    		|| settingsItemArray.get(position).getItemIndex() == ItemIndex.Alarm_Sound_4
	    		|| settingsItemArray.get(position).getItemIndex() == ItemIndex.Alarm_Sound_5
	    		|| settingsItemArray.get(position).getItemIndex() == ItemIndex.Alarm_Sound_9
	    		|| settingsItemArray.get(position).getItemIndex() == ItemIndex.Alarm_Sound_10
	    		|| settingsItemArray.get(position).getItemIndex() == ItemIndex.Alarm_Sound_11
	    		|| settingsItemArray.get(position).getItemIndex() == ItemIndex.Alarm_Sound_12){
	    	// The saved alarm index is compared with the row's list position, so the sound rows
	    	// must sit at positions equal to their indexes. For example, if getAlarmSCN returns 3,
	    	// only the row at position 3 shows the check mark and all other sound rows hide it.
	    	int selPos = ((PersonalSystemConfig) DataManager.getIntance().getSystemConfig(context)).getAlarmSCN();
	    	imgView.setImageResource(R.drawable.settings_icon_check_alarm);
	    	if(selPos == position){
	    		imgView.setVisibility(View.VISIBLE);
	    	}else{
	    		imgView.setVisibility(View.INVISIBLE);
	    	}
	    	
	    }
	    
	}

    /**
     * Binds the sync row; the title is set from the item, and only the sync image is tagged and
     * given a click handler.
     */
    public void defaultSettingButtonOther(final int position, View convertView, ViewGroup parent){
        textTitle = (TextView)convertView.findViewById(R.id.settings_default_setting_title_textview);
        TextView view = (TextView)convertView.findViewById(R.id.settings_default_sync_date);
        textTitle.setText(settingsItemArray.get(position).getStrTitle());
        ImageView ivSync = (ImageView)convertView.findViewById(R.id.settings_default_sync_imageview);
        ivSync.setTag(position);
        
        ivSync.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
            	// A tap resets the new-friend state, queues message 2032 on the task manager and
            	// then raises the sync flag in DataManager, in that order.
            	PersonalContactList.getIntance().setNewFriendStateReset();
            	IMTaskManager.getIntance().sendMessage(2032);
            	DataManager.getIntance().setIvSync(true);
            }
        });
    }
	
	/**
	 * Only the title is filled in here; imgView is looked up and stored, but no image is set.
	 */
	public void defaultSettingBgButton(final int position, View convertView, ViewGroup parent){
		textTitle = (TextView)convertView.findViewById(R.id.settings_default_setting_bg_title_textview);
		imgView = (ImageView)convertView.findViewById(R.id.settings_default_setting_bg_ex_image);
		textTitle.setText(settingsItemArray.get(position).getStrTitle());
	}
	
	/**
	 * The main title, the extra title and the count box come from strTitle, strData1 and strData2
	 * of the item.
	 */
	public void defaultSettingBookmarkTextBox(final int position, View convertView, ViewGroup parent){
		textTitle = (TextView)convertView.findViewById(R.id.settings_default_setting_title_textview);
		TextView textTitleEx = (TextView)convertView.findViewById(R.id.settings_default_setting_title_ex);
		textTitle.setText(settingsItemArray.get(position).getStrTitle());
		textTitleEx.setText(settingsItemArray.get(position).getStrData1());
		TextView countData = (TextView)convertView.findViewById(R.id.settings_default_setting_textbox);
		countData.setText(settingsItemArray.get(position).getStrData2());
	}
	
	public void settingAboutList(int position, View convertView, ViewGroup parent){
		textTitle = (TextView)convertView.findViewById(R.id.settings_about_list_tilte);
		NoticeNew=(TextView)convertView.findViewById(R.id.settings_about_list_new_textview);
		// The count is read on every bind, so a changed count appears only after this row is bound
		// again.
		int count=DataManager.getIntance().getSystemConfig(context).
				getNoticecount();
		// Only the About_Notice row can show the badge, and a count of 0 hides it with GONE. For
		// example, a count of 4 shows "4"; on other rows the badge is always hidden.
		if (settingsItemArray.get(position).getItemIndex()==ItemIndex.About_Notice) {
			if(count==0){
				NoticeNew.setVisibility(View.GONE);
			}else {
				NoticeNew.setVisibility(View.VISIBLE);
				NoticeNew.setText(Integer.toString(count));
			}
		} else {
			NoticeNew.setVisibility(View.GONE);
		}
		textTitle.setText(settingsItemArray.get(position).getStrTitle());
		
	}
	
	public void settingAboutVersion(int position, View convertView, ViewGroup parent){
		String newVersion=((PersonalSystemConfig)DataManager.getIntance().getSystemConfig(context)).
				getNewVersionInfo();
		textTitle = (TextView)convertView.findViewById(R.id.settings_about_version_tilte);
		textTitle.setText(settingsItemArray.get(position).getStrTitle());
		titleEx = (TextView)convertView.findViewById(R.id.settings_about_version_ex);
		titleEx.setText(settingsItemArray.get(position).getStrData1());
		newImage = (TextView)convertView.findViewById(R.id.settings_about_version_new_textview);
		// The badge is shown only when Utils.compareString returns a positive result for the
		// stored new-version info against the fixed string "1.5.6"; zero or a negative result
		// removes it with GONE.
		if(Utils.compareString(newVersion,"1.5.6")>0 ){
			newImage.setVisibility(View.VISIBLE);
		}else {
			newImage.setVisibility(View.GONE);
		}
		
	}
	
	/**
	 * Maps a checkbox item index to one setter on the shared config. An index with no case changes
	 * nothing, but store() still runs after the switch.
	 */
	public void defaultSettingSave(ItemIndex itemIndex,int position,boolean isData){
		switch (itemIndex){
		case MyInfoSetting_FriendAutoReg:
			((PersonalSystemConfig) DataManager.getIntance().getSystemConfig(context))
					.setAutoContactReg(isData);
			break;
		case ServiceSetting_MsgNoti:
			((PersonalSystemConfig) DataManager.getIntance().getSystemConfig(context))
					.setMsgNoti(isData);
			break;
		case ServiceSetting_SoundAlarm:
			((PersonalSystemConfig) DataManager.getIntance().getSystemConfig(context))
					.setMsgAlarm(isData);
			break;
		case ServiceSetting_VibrateAlarm:
			((PersonalSystemConfig) DataManager.getIntance().getSystemConfig(context))
					.setMsgVibrateAlarm(isData);
			break;
		case ServiceSetting_AutoExec:
			((PersonalSystemConfig) DataManager.getIntance().getSystemConfig(context))
					.setAutoStartYN(isData);
			break;
		case ServiceSetting_Enterkey_Send:
			((PersonalSystemConfig) DataManager.getIntance().getSystemConfig(context))
					.setMsgEnter(isData);
			break;
		case Talk_Vibrate:
			((PersonalSystemConfig) DataManager.getIntance().getSystemConfig(context))
			.setTalkBtnVibrate(isData);
			break;
		case Talk_Press_Sound:
			((PersonalSystemConfig) DataManager.getIntance().getSystemConfig(context))
			.setTalkBPS(isData);
			break;
		case Talk_Press_Talk:
			((PersonalSystemConfig) DataManager.getIntance().getSystemConfig(context))
			.setTalkBPT(isData);
			break;
		
		default:
			break;
		}
		((PersonalSystemConfig) DataManager.getIntance().getSystemConfig(context)).store();
	}

	/**
	 * Affects only rows bound after this call; rows already on screen keep their lock text until
	 * the list rebinds them.
	 */
	public void setIsPassword(boolean ispassword) {
		this.ispassword = ispassword;
	}

	public String getBookMarkNum() {
		return bookMarkNum;
	}

	/**
	 * Like setIsPassword, the new count reaches the screen only when the BookmarkStorage_Num row
	 * is bound again.
	 */
	public void setBookMarkNum(String bookMarkNum) {
		this.bookMarkNum = bookMarkNum;
	}
}
