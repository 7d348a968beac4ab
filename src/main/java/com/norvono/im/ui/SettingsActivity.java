/*
 * Builds a sectioned list of settings rows, sends each tap to another screen, and handles the
 * results those screens return. onCreate reads the lock-password flag and the bookmark storage
 * limit from the system config, fills settingsArray through the add methods and binds it to a
 * SettingsMultAdapter. Taps index that same array by position and branch on the row type.
 * onActivityResult matches child screens by request code, updates the row or re-reads config, and
 * refreshes the adapter. Task-manager messages arrive in process, and onResume shows a pending
 * upgrade dialog, holding it back while the password screen is showing.
 */
package com.norvono.im.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.norvono.im.data.MIMSConst;
import com.norvono.im.data.PersonalSystemConfig;
import com.norvono.im.data.Result;
import com.norvono.im.data.SessionContext;
import com.norvono.im.data.UpgradeInfo;
import com.norvono.im.work.IMTaskManager;
import com.norvono.util.IMLog;
import com.norvono.util.Utils;

import java.util.ArrayList;
import java.util.Locale;

public class SettingsActivity extends IMActivity {

    /**
     * Initial text only; initSettingArrayList and the 10014 result overwrite it with the stored
     * storage-box count before the adapter displays it.
     */
    String bookMarkNum = "50";
    /**
     * Bookmark storage limit read from PersonalSystemConfig; it is converted to bookMarkNum for
     * the adapter.
     */
    int maxStorageBox;
    /**
     * Whether a lock password is set. It marks the password row and is pushed to the adapter
     * through setIsPassword.
     */
    boolean lockPassYN;
    /**
     * Time of the last back press that showed the exit toast. It starts at 0, so the first press
     * always counts as a first press.
     */
    long lBackKeyTimeout;
    
    /**
     * Builder for the upgrade dialog, created only on the branch of upgradePopup that builds a new
     * dialog.
     */
    AlertDialog.Builder upgradePopup = null;
    /**
     * When true, upgradePopup shows the existing dialog instance again instead of building a new
     * one.
     */
    boolean mUpgradePopupReShow = false;
    /**
     * True while an upgrade dialog has been shown and not yet answered. It blocks further calls
     * from showing another; both dialog buttons reset it.
     */
    boolean mUpgradePopupExecuted = false;
    /**
     * Set when the upgrade dialog was held back because the password screen was showing. The next
     * upgradePopup call treats it as a reason to show the dialog and shows the existing instance.
     */
    boolean mUpgradePopupPasswordAdjust = false;	
    /**
     * The built upgrade dialog, kept so later upgradePopup calls can show it again without
     * rebuilding.
     */
    AlertDialog mUpgradePopupInstance;
    /**
     * Records whether the dialog on screen is a required upgrade, so the cancel button knows
     * whether to finish the screen.
     */
    boolean isRequireUpgrade = false;

    
    /**
     * Message code handled only by handlerMsg, where it finishes the activity; the upgrade
     * dialog's cancel button sends it.
     */
    final int EVENT_ACTIVITY_FINISH = 314;

    /**
     * Backing list for the adapter. A list position maps straight to an index here, so rows must
     * only be added through this list.
     */
    ArrayList<SettingsItem> settingsArray;
    SettingsMultAdapter settingsAdapter;
    ListView settingsList;
    
    AlertDialog.Builder alertBuilder;
    AlertDialog alert;

    /**
     * Keys for the rows. Rows appear in the order the add methods append them, not in this
     * declaration order; for example TalkBtnSet is declared late but is the fifth row.
     */
    public enum ItemIndex {
	//나의 정보 설정
	MyInfoSetting_Title,
	MyInfoSetting_Profile,
	MyInfoSetting_Emoticon,
	MyInfoSetting_MyEmoticon,
	MyInfoSetting_BookmarkSaveLength,
	MyInfoSetting_FriendAutoReg,
	MyInfoSetting_FriendBlockList,
	//서비스 설정
	ServiceSetting_Title,
	ServiceSetting_MsgNoti,
	ServiceSetting_AlarmChoice,
	ServiceSetting_SoundAlarm,
	ServiceSetting_VibrateAlarm,
	ServiceSetting_AutoExec,
	ServiceSetting_AllMsgBg,
	ServiceSetting_PASSWORD,
	ServiceSetting_AccountDelete,
	//공지, 도움말, FAQ, 버전
	About_Title,
	About_Notice,
	About_Help,
	About_EaseGuide,
	About_FAQ,
	About_Version,
	UserInfo_Title,
	UserInfo_Image,
	UserInfo_Name,
	UserInfo_StateMsg,
	UserInfo_Memo,
	ServiceSetting_Bg_Title,
	ServiceSetting_Bg_Skin,
	ServiceSetting_Bg_Picture,
	ServiceSetting_Bg_Init,
	ServiceSetting_Enterkey_Send,
	FriendManage,
	FriendSync,
	FriendRecommand,
	TalkBtnSet,
	ServiceSetting_Notify,
	BookmarkStorage,
	BookmarkStorage_Num,
	Alarm_Sound_Default,
	Alarm_Sound_0,
	Alarm_Sound_1,
	Alarm_Sound_2,
	Alarm_Sound_3,
	Alarm_Sound_4,
	Alarm_Sound_5,
	Alarm_Sound_9,
	Alarm_Sound_10,	
	Alarm_Sound_11,		
	Alarm_Sound_12,	
	Talk_Vibrate,
	Talk_Press_Sound,
	Talk_Press_Talk,
	
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
	// Volume keys on this screen control the music stream.
	super.onCreate(savedInstanceState);
	setContentView(R.layout.settings_activity);
	setVolumeControlStream(AudioManager.STREAM_MUSIC);
	
	// Points IMTaskManager's message target at the handler inherited from IMActivity, so task
	// results reach this screen.
	IMTaskManager.getIntance().sethTarget(handler);
	// Config must be read first, because addMyInfoSetting passes lockPassYN to the password row
	// and initSettingArrayList turns maxStorageBox into bookMarkNum.
	getDefaultPersonalSystemSetting();
	initSettingArrayList();
	setSettingList();
    }

    @Override
    public void onStop() {
	super.onStop();
		
	// Dismisses any progress dialog left open by this screen's actions so it does not outlive the
	// screen.
	DataManager.getIntance().cancelProgressDialog();
    }

    @Override
    public void onBackPressed() {
	// Double-press to exit. If the first press was at 10000 ms, a second at 11500 ms gives a gap
	// of 1500, which is not over 2000, so the app exits. A second press at 12500 ms gives 2500, so
	// the toast shows again and the timer restarts from that press.
	if (Math.abs(lBackKeyTimeout - System.currentTimeMillis()) > 2000L) {
	    lBackKeyTimeout = System.currentTimeMillis();
	    DataManager.getIntance().toastMessage(this,
		getString(R.string.app_close_msg_string), Gravity.CENTER);
	} else {
	    // On confirmed exit, sends code 2031 to the task manager and resets the static C2DM
	    // counter before the default back handling.
	    IMTaskManager.getIntance().sendMessage(2031);
	    MIMSConst.C2DM_COUNT = 0;
	    super.onBackPressed();
	}
    }
		
	
    public void getDefaultPersonalSystemSetting() {
	// The cast assumes the config object returned here is a PersonalSystemConfig, which holds the
	// storage-box limit.
	maxStorageBox = ((PersonalSystemConfig)DataManager.getIntance().getSystemConfig(this)).getMaxStorageBox();	
	lockPassYN = DataManager.getIntance().getSystemConfig(this).isPassword();

    }

    public void initSettingArrayList() {
	// A fresh list is built on each call. The three sections are appended in order, each starting
	// with a TITLE row.
	settingsArray = new ArrayList<SettingsItem>();	
	addMyInfoSetting();
	addServiceSetting();
	addAboutTT();
	
	settingsAdapter = new SettingsMultAdapter(this, settingsArray);
	// The adapter gets the password flag and bookmark count as separate values, apart from the row
	// items, so later changes only need these setters plus a refresh.
	settingsAdapter.setIsPassword(lockPassYN);
	bookMarkNum = String.valueOf(maxStorageBox);
	settingsAdapter.setBookMarkNum(bookMarkNum);
	
    }
		
    public void addMyInfoSetting() {
	//나의 정보 설정 
		
	addArray(new SettingsItem(ItemIndex.MyInfoSetting_Title,
		SettingsItem.SettingItemType.TITLE,
		getString(R.string.settings_my_info_set_title), "", "", false));
	// The last argument of each item is a boolean state; only the password row below passes a live
	// value (lockPassYN).
	addArray(new SettingsItem(ItemIndex.MyInfoSetting_Profile,
		SettingsItem.SettingItemType.BUTTON,
		getString(R.string.settings_my_info_setting_profile), "", "", false));
	addArray(new SettingsItem(ItemIndex.MyInfoSetting_Emoticon,
		SettingsItem.SettingItemType.BUTTON,
		getString(R.string.settings_my_info_setting_emoticon), "", "", false));	
	addArray(new SettingsItem(ItemIndex.MyInfoSetting_BookmarkSaveLength,
		SettingsItem.SettingItemType.BUTTON,
		getString(R.string.settings_my_info_setting_bookmark_save), "", "", false));	
	addArray(new SettingsItem(ItemIndex.TalkBtnSet,
		SettingsItem.SettingItemType.BUTTON,
		getString(R.string.settings_talkbtn), "", "", false));	
	
	// The password row sits in the my-info section even though its key has the ServiceSetting
	// prefix.
	addArray(new SettingsItem(ItemIndex.ServiceSetting_PASSWORD,
		SettingsItem.SettingItemType.BUTTON,
		getString(R.string.settings_lock_title), "", "", lockPassYN));	
	addArray(new SettingsItem(ItemIndex.FriendManage,
		SettingsItem.SettingItemType.BUTTON,
		getString(R.string.settings_friend_manage), "", "", false));	
		
    }

    public void addServiceSetting() {
	//서비스 설정 
	addArray(new SettingsItem(ItemIndex.ServiceSetting_Title,
		SettingsItem.SettingItemType.TITLE,
		getString(R.string.settings_service_set_title), "", "", false));	
		
	// ALL MSG BACKGROUND이미지 변경
	addArray(new SettingsItem(ItemIndex.ServiceSetting_AllMsgBg,
		SettingsItem.SettingItemType.BUTTON,
		getString(R.string.settings_all_msg_bg), "", "", false));	
		
	addArray(new SettingsItem(ItemIndex.ServiceSetting_Notify,
		SettingsItem.SettingItemType.BUTTON,
		getString(R.string.settings_service_notify), "", "", false));	
	addArray(new SettingsItem(ItemIndex.ServiceSetting_AccountDelete,
		SettingsItem.SettingItemType.BUTTON,
		getString(R.string.settings_service_setting_account_del), "", "", false));	
		
    }

    public void addAboutTT() {
	//공지, 도움말, FAQ, 버전
	addArray(new SettingsItem(ItemIndex.About_Title,
		SettingsItem.SettingItemType.TITLE,
		getString(R.string.settings_about_sub_title), "", "", false));	
	// ABOUT_LIST rows go to aboutListSelect, which builds a web URL from the row key.
	addArray(new SettingsItem(ItemIndex.About_Notice,
		SettingsItem.SettingItemType.ABOUT_LIST,
		getString(R.string.settings_about_list_notice), "","", false));
	addArray(new SettingsItem(ItemIndex.About_EaseGuide,
		SettingsItem.SettingItemType.ABOUT_LIST,
		getString(R.string.settings_about_list_ease_guide),"", "", false));
	addArray(new SettingsItem(ItemIndex.About_FAQ,
		SettingsItem.SettingItemType.ABOUT_LIST,
		getString(R.string.settings_about_list_faq),"", "", false));
	// The version text shown in this row is fixed here. versionInfoActivity compares against the
	// same "1.5.6" string on its own.
	addArray(new SettingsItem(ItemIndex.About_Version,
		SettingsItem.SettingItemType.ABOUT_VERSION,
		getString(R.string.settings_about_list_version),"Ver 1.5.6", "", false));

    }

    public void setSettingList() {
	// Divider height is 1 pixel and uses a colour resource as its drawable.
	settingsList = (ListView) findViewById(R.id.settings_list);
	settingsList.setAdapter(settingsAdapter);
	settingsList.setDivider(getResources().getDrawable(R.color.listview_line));
	settingsList.setDividerHeight(1);
	settingsList.setOnItemClickListener(this.itemClickListener);
    }

    public void addArray(SettingsItem settingItem) {
	// Null items are ignored, as are items added before settingsArray exists.
	if (settingsArray != null && settingItem != null) {
	    settingsArray.add(settingItem);
	}
    }

    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {		
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
		long id) {
	    // Branches on the row's type, not its key. Only BUTTON rows reach buttonListSelect, where
	    // the key picks the target screen.
	    switch (settingsArray.get(position).getType()) {

	    case USERNAME:
	    case STATE_MSG:
	    case MEMO:
	    case BMTEXTBOX:
		// The position goes along so the result in onActivityResult (request 10005) can update the
		// same row.
		settingInputActivity(settingsArray.get(position).getItemIndex(),settingsArray.get(position).getType(),position);
		break;
	    case BUTTON:
		buttonListSelect(settingsArray.get(position).getItemIndex());
		break;
	    case ABOUT_LIST:
		aboutListSelect(settingsArray.get(position).getItemIndex());			
		break;
	    case ABOUT_VERSION:
		// The version row ignores its key and always opens the version info screen.
		versionInfoActivity();
		break;
	    default:
		break;
	    }			
	}
    };

    public void setSettingValue(ItemIndex itemIndex, String strData) {
	switch (itemIndex) {
	case MyInfoSetting_Title:
	    break;
	case MyInfoSetting_Profile:
	    break;
	case MyInfoSetting_Emoticon:
	    break;
	case MyInfoSetting_BookmarkSaveLength:
	    break;
	case MyInfoSetting_FriendAutoReg:
	    break;
	case MyInfoSetting_FriendBlockList:
	    break;
	case ServiceSetting_Title:
	    break;
	case ServiceSetting_MsgNoti:
	    break;
	case ServiceSetting_AlarmChoice:
	    break;
	case ServiceSetting_SoundAlarm:
	    break;
	case ServiceSetting_VibrateAlarm:
	    break;
	case ServiceSetting_AutoExec:
	    break;
	case ServiceSetting_PASSWORD:
	    break;
	case ServiceSetting_AccountDelete:
	    break;
	case About_Title:
	    break;
	case About_Notice:
	    break;
	case About_Help:
	    break;
	case About_EaseGuide:
	    break;
	case About_FAQ:
	    break;
	case About_Version:
	    break;
	default:
	    break;
	}
    }
    
    public void buttonListSelect(ItemIndex itemIndex) {    	    	
	switch (itemIndex) {
	case MyInfoSetting_Title:
	    break;
	// Each screen opened with a plain startActivity sends nothing back here; only the request
	// codes handled in onActivityResult trigger a refresh.
	case MyInfoSetting_Profile: {
	    Intent intent = new Intent(this, SettingsProfileInfoActivity.class);
	    startActivity(intent);			
	}
	    break;
	case MyInfoSetting_Emoticon: {
	    Intent intent = new Intent(this, SettingsEmoticonListActivity.class);
	    startActivity(intent);
	}
	    break;
	case MyInfoSetting_MyEmoticon:
	    break;
	case MyInfoSetting_BookmarkSaveLength:{
		    Intent intent = new Intent(this, BookmarkSetActivity.class);
		    // Request 10014 makes onActivityResult re-read the storage-box limit from config after
		    // this screen closes.
		    startActivityForResult(intent, 10014);
	}
	    break;	    
	case MyInfoSetting_FriendAutoReg:
	    break;
	case MyInfoSetting_FriendBlockList:
	    break;
	case ServiceSetting_Title:
	    break;
		case ServiceSetting_AllMsgBg:
			this.startActivity(new Intent(this,
					SettingsMessageListBgActivity.class));
			break;
		case ServiceSetting_AlarmChoice:
			break;
		case ServiceSetting_SoundAlarm:
			break;
	case ServiceSetting_VibrateAlarm:
	    break;
	case ServiceSetting_AutoExec:
	    break;
	case ServiceSetting_PASSWORD:

	    // Request 10010 makes onActivityResult re-read the password flag so the lock row shows the
	    // current state.
	    startActivityForResult(new Intent(this, SettingsPassWordActivity.class), 10010);	    

	    break;
	case ServiceSetting_AccountDelete:
	    // Only opens a confirm dialog; the deletion request goes out from the dialog's OK button
	    // through accountDelete.
	    settingsDialogPopup(
		    getString(R.string.settings_account_del_popup_title),
		    getString(R.string.settings_account_del_popup_msg));
	    break;
	case About_Title:
	    break;
	case About_Notice:
	    break;
	case About_Help:
	    break;
	case About_EaseGuide:
	    break;
	case About_FAQ:
	    break;
	case About_Version:
	    break;			
	case FriendManage:{
		    Intent intent = new Intent(this, FriendManageSetActivity.class);
		    startActivity(intent);
	}
	    break;
	case TalkBtnSet:{
		    Intent intent = new Intent(this, TalkBtnSetActivity.class);
		    startActivity(intent);
	}
	    break;
	case ServiceSetting_Notify:{
		    Intent intent = new Intent(this, NotificationSetActivity.class);
		    startActivity(intent);			
	}
	    break;
	default:
	    break;
	}
    }
    
    public void accountDelete() {
	// Shows a wait dialog and sends task code 2016. The dialog stays up until something cancels
	// it, such as onPause, onStop or the failure branch in process.
	DataManager.getIntance().showProgressDialog(this,
		getString(R.string.waitting_string));
	IMTaskManager.getIntance().sendMessage(2016);
    }

    public void settingsDialogPopup(String title, String message) {
	// When this activity is hosted inside another activity, the dialog is built on the parent;
	// otherwise it uses this activity.
	Activity ac = getParent();
	if (ac == null) {
	    ac = SettingsActivity.this;
	}
	alertBuilder = new AlertDialog.Builder(ac);
	alertBuilder.setTitle(title);
	alertBuilder.setMessage(message);
	alertBuilder.setPositiveButton(
		getString(R.string.popup_ok_button_string),
		new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int which) {
			accountDelete();
		    }
		});
	alertBuilder.setNegativeButton(getString(R.string.button_cancel),
		new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int which) {
		    }
		});
	// Not cancelable, so only the OK or Cancel button closes it; Cancel does nothing further.
	alertBuilder.setCancelable(false);
	// The built dialog is kept in alert so alertClose can cancel it when the screen pauses.
	alert = alertBuilder.create();
	alert.show();
    }


    public void alertClose() {
	// Guards the case where the account-delete dialog was never created.
	if (alert != null) {
	    alert.cancel();
	}
    }

    public void aboutListSelect(ItemIndex itemIndex) {
	boolean isWeb = false;
	String url = "";
	String server = "http://"
	    + DataManager.getIntance().getSystemConfig(this).getWebServer()
	    + ":"
	    + DataManager.getIntance().getSystemConfig(this).getWebServerPort()
	    + "/"
	    + DataManager.getIntance().getSystemConfig(this).getProvChannel();
	Locale locale = getResources().getConfiguration().locale;
	String lang = "";
	// Only Korean keeps its own code; any other language, such as French or Japanese, is sent as
	// "en".
	if (locale.getLanguage().equals("ko")) {
	    lang = "ko";
	} else {
	    lang = "en";
	}

	switch (itemIndex) {
	case About_Title:
	    break;
	case About_Notice:
		isWeb = true;
		url = server + "/help/announcement.htm?p=android&l=" + lang;
		// The lsd parameter is added only when the notice time is neither null nor blank; a value
		// of only spaces trims to length 0 and is left out.
		if(DataManager.getIntance().getSystemConfig(this).getNoticeTime() != null && DataManager.getIntance().getSystemConfig(this).getNoticeTime().trim().length() != 0){
			url += "&lsd=" + DataManager.getIntance().getSystemConfig(this).getNoticeTime();
		}
	    break;
	case About_Help:
		isWeb = true;
		url = server + "/help/help.htm?platform=android&lang=" + lang;
	    break;
	case About_EaseGuide:
		isWeb = true;
		url = server + "/help/quickGuide.htm?platform=android&lang=" + lang;
	    break;
	case About_FAQ:
		isWeb = true;
		url = server + "/help/faq.htm?platform=android&lang=" + lang;
	    break;
	case About_Version:
	    break;
	default:
	    break;
	}
	
	// Keys with no web page leave isWeb false, so nothing opens for them.
	if (isWeb) {
		// A wait dialog is shown before the web screen starts; request 10013 refreshes the list
		// when it returns.
		DataManager.getIntance().showProgressDialog(this,getString(R.string.waitting_string));	    	
		Intent intent = new Intent(this, SettingsAboutWebViewActivity.class);
		intent.putExtra("itemIndex", itemIndex);
		intent.putExtra("url", url);						
		startActivityForResult(intent, 10013);
	}		
    }
    
    public void versionInfoActivity() {
		
    	// Both values come from config written by upgradePopup when an upgrade offer arrives.
    	String updateUrl = ((PersonalSystemConfig)DataManager.getIntance().getSystemConfig(this)).getNewVersionUrl();
    	String newVersion = ((PersonalSystemConfig)DataManager.getIntance().getSystemConfig(this)).getNewVersionInfo();
    	// When Utils.compareString returns anything other than 1, the stored new-version value is
    	// replaced with "1.5.6" and saved, so the version screen is given "1.5.6" as both
    	// versions.
    	if(Utils.compareString(newVersion, "1.5.6") != 1){
    		newVersion = "1.5.6";
			((PersonalSystemConfig)DataManager.getIntance().getSystemConfig(this)).setNewVersionInfo("1.5.6");			
			((PersonalSystemConfig)DataManager.getIntance().getSystemConfig(this)).store();
    	}
		
		// The version screen gets the fixed current version, the possibly reset new version and
		// the stored download URL.
		Intent intent = new Intent(this, SettingsVersionInfoActivity.class);								
		intent.putExtra("currentVersion", "1.5.6");
		intent.putExtra("newVersion", newVersion);
		intent.putExtra("updateUrl", updateUrl);
		startActivity(intent);
	}        
	
    /**
     * Created in a field initializer, so it is bound to the looper of the thread that builds the
     * activity. Work posted here runs on that thread.
     */
    final Handler handlerMsg = new Handler() {
	@Override
	public void handleMessage(Message msg) {
	    switch (msg.what) {
		case 1039 : {
			// Updates the tab badge count through a static method on Main_Tab.
			Main_Tab.setNotiCount();			
		}
		break;
		case EVENT_ACTIVITY_FINISH:
		    // Reached from the upgrade dialog when a required upgrade is declined.
		    finish();
		    break;
	    default:
		break;
	    }
	}
    };

    @Override
    public void process(Message msg) {
	switch (msg.what) {
	case 1027:

	    // The cast assumes a 1027 message always carries a Result object.
	    Result result = (Result)msg.obj;

	    // A code of 0 counts as success: the notified conversation is cleared, all notifications
	    // are removed, the static counter is zeroed and the screen closes.
	    if (result.getCode() == 0) {
		SessionContext.getInstance()
		    .setNotifiedConversation(null);
		NotificationManager NotiManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		NotiManager.cancelAll();
		MIMSConst.NOTI_COUNT = 0;
		finish();
	    } else {
		// On any non-zero code, a failure text goes to the task manager as code 4003 and the wait
		// dialog is dismissed so the screen is usable again.
		IMTaskManager.getIntance().sendMessage(4003,
		    getString(R.string.send_fail));
		DataManager.getIntance().cancelProgressDialog();
	    }
	    break;					
	case 1039:
		// Forwarded to handlerMsg instead of updating Main_Tab here, so the badge update runs on
		// the handler's thread.
		handlerMsg.sendEmptyMessage(1039);
			break;	
	default:
	    break;
	}
    }

    public void settingInputActivity(ItemIndex itemIndex,SettingsItem.SettingItemType itemType,int position) {

	String bookMarkLength = "";
	int inputItemType = 0 ;
	// Only BMTEXTBOX rows get input type 104 and their current second data value as the starting
	// text. Every other type sends 0 and an empty string.
	if(itemType == SettingsItem.SettingItemType.BMTEXTBOX){
	    inputItemType = 104;
	    bookMarkLength = settingsArray.get(position).getStrData2();
	}
	
	Intent intent = new Intent(this,SettingInputActivity.class);
	intent.putExtra("itemIndex", itemIndex);
	intent.putExtra("itemType", inputItemType);	
	intent.putExtra("itemPosition", position);
	intent.putExtra("data", bookMarkLength);
	// Request 10005 is the only request whose handling depends on the result code.
	startActivityForResult(intent, 10005);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	super.onActivityResult(requestCode, resultCode, data);
	// Only the 10005 case is skipped on RESULT_CANCELED. The checks below run for every result
	// code and re-read what the child screen may have stored.
	if (resultCode != RESULT_CANCELED) {
	    switch (requestCode) {
	    case 10005: {
		// The key, text and position come back from the input screen, echoing the extras
		// settingInputActivity sent.
		ItemIndex itemIndex = (ItemIndex)data.getExtras().get("itemIndex");
		String strData = data.getExtras().getString("result");
		int position = data.getExtras().getInt("itemPosition");
		setSettingValue(itemIndex, strData);
		// BMTEXTBOX rows keep their value in the second data field and every other type in the
		// first, matching where settingInputActivity read it.
		if(settingsArray.get(position).getType() == SettingsItem.SettingItemType.BMTEXTBOX){
		    settingsArray.get(position).setStrData2(strData);
		}else{
		    settingsArray.get(position).setStrData1(strData);
		}
		refreshList();
	    }
		break;	    
	    default:
		break;
	    }	    
	}
	if(requestCode == 10013){
	    refreshList();
	}	
	if(requestCode == 10014){
		// Re-reads the limit from config and not from the result intent, so the row follows
		// whatever the bookmark screen saved, even on cancel.
		maxStorageBox = ((PersonalSystemConfig)DataManager.getIntance().getSystemConfig(this)).getMaxStorageBox();	
		bookMarkNum = String.valueOf(maxStorageBox);
		settingsAdapter.setBookMarkNum(bookMarkNum);
		refreshList();
	}	
	if(requestCode == 10010){
		// Re-reads the password flag from config so the lock row matches what the password screen
		// stored.
		lockPassYN = DataManager.getIntance().getSystemConfig(this).isPassword();		
		settingsAdapter.setIsPassword(lockPassYN);
		refreshList();
	}
    }

	public void refreshList() {
		// Posted to the UI thread so it can be called from any thread; the adapter must only be
		// notified on the UI thread.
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
    	// Clears the wait dialog and the account-delete dialog whenever the screen leaves the
    	// foreground.
    	DataManager.getIntance().cancelProgressDialog();
    	
    	alertClose();
    }

	@Override
	protected void onResume() {
		super.onResume();
		
		// When another device has logged in, the cast parent Main_Tab is switched to tab 0 and
		// this screen does not register as the message target.
		if (SessionContext.getInstance().isOtherDeviceLogin()) {
			((Main_Tab) this.getParent()).tabHost.setCurrentTab(0);
		} else {			
			// Registers again on every resume because other screens may have taken the message
			// target while this one was hidden.
			IMTaskManager.getIntance().sethTarget(this.handler);
			SessionContext.getInstance().setCurrentScreen(4);			
		}	
		
		if (!SessionContext.getInstance().isNetworkAvailable()) {
			IMLog.w("[TALKY]", "1128 settings reset");
			int nextEvent = 3002;
			// Queues code 3002 at the front of the work queue only if none is already waiting, so
			// repeated resumes without network do not stack duplicates.
			if (!IMTaskManager.getIntance().hasMessagesInWork(nextEvent)) {
				IMTaskManager.getIntance().sendInWorkMessageAtFront(nextEvent);
			}
		}
		
		// A pending upgrade offer stays in DataManager until a dialog button clears it, so it is
		// retried on each resume until then.
		if(DataManager.getIntance().getUpgradeInfo() != null){            
			upgradePopup(DataManager.getIntance().getUpgradeInfo());        
		}

		// Runs on every resume, after the upgrade check.
		DataManager.getIntance().defaultLogin();
	}        
	
	public void upgradePopup(UpgradeInfo upgradeInfo) {                              
        if (upgradeInfo != null) {                
                // Starts true when an earlier call held the dialog back for the password screen,
                // so the dialog is shown even if the version check below fails.
                boolean isUpgradePopup = mUpgradePopupPasswordAdjust;                
                String versionInfo = ((PersonalSystemConfig)              
                        DataManager.getIntance().getSystemConfig(this))                                                         
                        .getNewVersionInfo();                
                // A positive result from Utils.compareString between the offered version and the
                // stored new-version value also asks for the dialog.
                if (Utils.compareString(upgradeInfo.getVersion(),versionInfo) > 0)                                                                                
                        isUpgradePopup = true;                
                // A required upgrade always asks for the dialog, but nothing is shown while
                // mUpgradePopupExecuted is true.
                if ((isUpgradePopup == true || upgradeInfo.isRequireUpgrade() == true)                        
                                && mUpgradePopupExecuted == false) {                        
                        String message = "";
                        if (upgradeInfo.isRequireUpgrade()) { // 긴급 업그레이드 플래그
                            message = getString(R.string.upgrade_Require_inof_contants);
                            isRequireUpgrade = true;
                        }else{
                            message = getString(R.string.upgrade_inof_contants);
                            isRequireUpgrade = false;
                        }

                        if(upgradeInfo.getReleaseNote() != null){
                            message = message + "\n"+ upgradeInfo.getReleaseNote();
                        }
                                        
                        ((PersonalSystemConfig) DataManager.getIntance()
                                        .getSystemConfig(this)).setNewVersionInfo(
                                        upgradeInfo.getVersion());
                        ((PersonalSystemConfig) DataManager.getIntance()
                                .getSystemConfig(this)).setNewVersionUrl(
                                upgradeInfo.getDownloadURL());
                        ((PersonalSystemConfig) DataManager.getIntance()
                                        .getSystemConfig(this)).store();     

                        if (mUpgradePopupExecuted == false) {                                
                                // Re-show path: shows the existing instance unless the password
                                // screen is up; if it is, the re-show request becomes a password
                                // hold.
                                if (mUpgradePopupReShow == true) {                                        
                                        if (PassWordActivity.mPassWordActivityShowing == false) {                                                
                                                try {                                                                                        
                                                        if(mUpgradePopupInstance != null) {                                                                
                                                        		mUpgradePopupInstance.show();                               
                                                        		mUpgradePopupExecuted = true;                                                                                        
                                                        		mUpgradePopupReShow = false;                                        
                                                } 
                                                }                                                                
                                                catch (Exception e) {}                                        
                                        } else {                                        
                                        		mUpgradePopupPasswordAdjust = true;
                                                mUpgradePopupReShow = false;                                        
                                        }
                                }                                
                                else if (mUpgradePopupPasswordAdjust == true) {                                        
                                        if (PassWordActivity.mPassWordActivityShowing == false) {                                                
                                                try {                                                        
                                                	mUpgradePopupInstance.show();                                               
                                                	mUpgradePopupExecuted = true;                                                        
                                                	mUpgradePopupPasswordAdjust = false;                                                                                
                                                }                                                
                                                catch (Exception e) {}                                        
                                        } else {                                                
                                        	mUpgradePopupPasswordAdjust = true;                
                                        }
                                }                                
                                else if (mUpgradePopupInstance != null) {                                        
                                        if (PassWordActivity.mPassWordActivityShowing == false) {                                                
                                                try{                                                        
                                                		mUpgradePopupInstance.show();                                                     
                                                	mUpgradePopupExecuted = true;                                                
                                                } 
                                                catch (Exception e){}                                                                                        
                                        } else {                                                
                                        	mUpgradePopupPasswordAdjust = true;                                        
                                        }
                             }
                                else {                                        
                                        // Builds the dialog on the hosting parent when there is
                                        // one, as settingsDialogPopup does.
                                        Activity ac = this.getParent();                                
                                        if (ac == null) {                                                
                                        	ac = this;                                        
                                        }                                        
                                        
                                        String positiveButton = getString(R.string.popup_ok_button_string);                                        
                                        String NegativeButton = getString(R.string.button_cancel);                                        
                                        upgradePopup = new AlertDialog.Builder(ac);                                                                                             
                                                
                                        upgradePopup.setTitle(getString(R.string.upgrade_inof));
                                        upgradePopup.setMessage(message);                                                                               
                                        upgradePopup.setPositiveButton(positiveButton,new DialogInterface.OnClickListener() {                                                                                
                                                	@Override
                                                	public void onClick(DialogInterface dialog,int which) {                                                        
                                                	
                                                	// 업데이트를 진행 한다.-> 업데이트 창으로 이동                                                        
                                                	updateDownloadUrl();                                                        
                                                	// Clearing the offer and the executed flag stops
                                                	// this offer from showing again and lets a later
                                                	// offer show.
                                                	DataManager.getIntance().setUpgradeInfo(null);
                                                	mUpgradePopupExecuted = false;   
                                                	}
                                        });                                                                                

                                        upgradePopup.setNegativeButton(NegativeButton,new DialogInterface.OnClickListener() {                                                                                

                                                        @Override                
                                                        public void onClick(DialogInterface dialog,int which) {                                                        

                                                        // 업데이트를 안한다. - 필수 업그레이드면 종료
                                                        if (isRequireUpgrade){
                                                                mUpgradePopupExecuted = false;
                                                                handlerMsg.sendEmptyMessage(EVENT_ACTIVITY_FINISH);
                                                        } else {
                                                                mUpgradePopupExecuted = false;
                                                        } 

                                                        DataManager.getIntance().setUpgradeInfo(null);                                                        
                                                        }
                                        });                                                                               
                                        // Not cancelable, so the offer can only be answered with
                                        // one of the two buttons.
                                        upgradePopup.setCancelable(false);                
                                        mUpgradePopupInstance = upgradePopup.create();                          
                                        
                                        // The new dialog is shown right away unless the password
                                        // screen is showing. In that case it is kept in
                                        // mUpgradePopupInstance and the password-hold flag is set
                                        // for the next call.
                                        if (PassWordActivity.mPassWordActivityShowing == false) {                                                
                                                try {                                                        
                                                	if(mUpgradePopupInstance != null) {                                                                
                                                		mUpgradePopupInstance.show();                                                                                
                                                		mUpgradePopupExecuted = true;                                                        
                                                }                                                
                                                } 
                                                catch (Exception e){}                                        
                                        }                                        
                                        else {                                                
                                        	mUpgradePopupPasswordAdjust = true;
                                        }
                                }                                
                        }
                    }                
        }        
	} 
	
	public void updateDownloadUrl() {                                                
		try {                        
			String updateUrl = ((PersonalSystemConfig)                                        
										DataManager.getIntance().getSystemConfig(this))                                                                                                               
			.getNewVersionUrl();                                
			// Opens the stored update URL with any app that handles ACTION_VIEW for it; if none is
			// installed, a toast is shown instead.
			Intent marketIntent = new Intent(Intent.ACTION_VIEW);                                
			marketIntent.setData(Uri.parse(updateUrl));                                
			startActivity(marketIntent);                                
			}                
			catch (ActivityNotFoundException e) {                        
				Toast.makeText(this, "No application found to open the update link", Toast.LENGTH_LONG).show();
					}                
		}        
}
