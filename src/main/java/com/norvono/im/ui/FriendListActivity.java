/*
 * Shows the user's contacts as sections grouped by initial sound, with a side index bar and a
 * search box. The user checks contacts to pick recipients, then either records a voice message
 * with the talk button or opens the message list to send text or media. Work-layer results arrive
 * in process(), which forwards UI work as codes to handlerMsg on the main looper. Several one-time
 * dialogs (upgrade, urgent notice, info, push and data reset) keep static flags, so a dialog can
 * be hidden in onPause and shown again later. A dialog is also held back while PassWordActivity is
 * on screen.
 */
package com.norvono.im.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.norvono.im.data.Attachment;
import com.norvono.im.data.AudioMessageInfo;
import com.norvono.im.data.Conversation;
import com.norvono.im.data.ConversationList;
import com.norvono.im.data.MIMSConst;
import com.norvono.im.data.MessageInfo;
import com.norvono.im.data.Participants;
import com.norvono.im.data.PersonalContact;
import com.norvono.im.data.PersonalContactList;
import com.norvono.im.data.PersonalInfo;
import com.norvono.im.data.PersonalSystemConfig;
import com.norvono.im.data.Result;
import com.norvono.im.data.SessionContext;
import com.norvono.im.data.UpgradeInfo;
import com.norvono.im.work.IMError;
import com.norvono.im.work.IMManager;
import com.norvono.im.work.IMTaskManager;
import com.norvono.im.work.MediaManager;
import com.norvono.util.FuncParamString;
import com.norvono.util.GeneralUtil;
import com.norvono.util.IMLog;
import com.norvono.util.SearchUtils;
import com.norvono.util.Utils;

import java.util.LinkedHashMap;
import java.util.Vector;

/**
 * The activity is its own listener for clicks (title menu button and search box), list scrolling,
 * list item taps and touches; only the recording button has the touch listener attached.
 */
public class FriendListActivity extends IMActivity implements View.OnClickListener,
		AbsListView.OnScrollListener, AdapterView.OnItemClickListener, View.OnTouchListener {

	/**
	 * Created on first use by setFriendlistItemArray and then reused. It owns the checked-contact
	 * counter and the block (edit) mode flag that most handlers read, so callers that run before
	 * the first list build test it for null.
	 */
	private FriendSectionAdaptr friendlistSectionAdapter;
	private Handler mHandler;
	InputMethodManager imm;
	/**
	 * Time of the last back press that showed the exit toast. Starts at 0, so the first back press
	 * always shows the toast instead of exiting.
	 */
	long lBackKeyTimeout;
	/**
	 * 201 is plain list mode and 202 is search mode; onClick on the search box switches to 202,
	 * and searchModeBack and moveActivityMessageList return to 201.
	 */
	int viewType;
	/**
	 * Set when a talk-button press starts recording. In toggle mode, the next press sees it set
	 * and stops instead; onPause, the back key and disibleHoldAndTalk clear it and stop recording.
	 */
	boolean bBtnPressTalk;
	LinearLayout recordButtonLayout, listLayout;
	Button titleMenuBtn;
	ListView friendList;
	IndexBar indexBar;
	EditText searchEdit;
	TextView titleView, initialText;
	Toast toastMsg;
	PersonalContact selectIndexPc;
	ImageButton recordingButton = null;
	/**
	 * bSystemConfigBPT true means hold-to-talk: ACTION_UP stops recording. False means press once
	 * to start and again to stop. newFriendListCheck marks that section 0 is the new-friend
	 * section, which the recipient loops skip. isMoveMessageListActivity blocks the talk button
	 * until onResume clears it.
	 */
	boolean bSystemConfigBPT, newFriendListCheck, isUrgentNotice,
			isMoveMessageListActivity, searchResultCheck, isRecording;
	String searchKeyword, friendListTitle, noticeContents;

	Thread thread, thread2;
	/**
	 * Sections from PersonalContactList.getSortedMemberList; each inner vector holds contacts that
	 * share an initial sound. The field is replaced whole on every reload, never edited in place.
	 * Check flags live on the PersonalContact objects inside it.
	 */
	Vector<Vector<PersonalContact>> friendlistArraylistData;
	/**
	 * Rebuilt by searchResult on each keystroke from friendSearchListTemp, which holds the flat
	 * list of matching contacts in sorted order.
	 */
	Vector<Vector<PersonalContact>> friendSearchListData;
	Vector<PersonalContact> friendSearchListTemp;
	MediaPlayer sdrPlayer;
	/**
	 * Becomes 1 once the search text is non-empty and goes back to 0 only in searchModeBack. As a
	 * result, clearing the text still leaves searchResult active and shows the full list through
	 * it.
	 */
	private int searchLengtCheck;
	/**
	 * When lookupContact clears this, the next onPause keeps the checks made before opening the
	 * profile, then sets it back to true.
	 */
	boolean isInitChecked = true;
	private ImageButton textButton = null;
	private boolean isInit;
	int alertPopupState;

	/**
	 * These ids serve as showDialog ids and also as handlerMsg codes: ProgressThread posts the
	 * same value back when its work ends, so the handler can dismiss the matching dialog.
	 */
	static final int REFRESH_PROGRESS_DIALOG = 101;
	static final int INIT_PROGRESS_DIALOG = 102;
	static final int LOOKUP_CONTACT_PROGRESS_DIALOG = 103;

	/**
	 * Codes handled only by handlerMsg. They share one switch with the dialog ids and with 1039,
	 * so any new code must differ from all of them.
	 */
	static final int EVENT_RECORD_BUTTON_PRESSED = 301;
	static final int EVENT_FRIEND_LIST_INIT = 302;
	static final int EVENT_CHECK_SUBSCRIVER_RESULT = 303;
	static final int EVENT_SEND_AUDIO_BEGIN = 304;
	static final int EVENT_SEND_MOVE_MESSAGELIST = 305;
	static final int EVENT_SEND_AUDIO_TERMINATE = 306;
	static final int EVENT_SEND_AUDIO_SAVE = 307;
	static final int EVENT_SEND_AUDIO_BEGIN_RED_BAR = 308;
	static final int EVENT_BLOCK_RESULT = 309;
	static final int EVENT_INDEX_BAR_HIDE = 311;
	static final int EVENT_ADDRESS_FINISH = 312;
	static final int EVENT_START_UI = 313;
	static final int EVENT_ACTIVITY_FINISH = 314;
	static final int EVENT_UPGRADE_PROCESS = 315;
	static final int EVENT_URGENT_NOTICE_PROCESS = 316;
	static final int EVENT_PROFILE = 317;
	static final int EVENT_FRIENDLIST_INIT_START = 400;
	static final int EVENT_FRIENDLIST_INIT_END = 401;
	static final int EVENT_ERROR_RECODEING = 402;
	/**
	 * Soft-keyboard state while searching: 1 after typing or entering search, 2 after a touch
	 * scroll starts, and 0 once onScroll or the options menu has hidden the keyboard.
	 */
	int isShowInputMethodManager;
	boolean isStartUI, isRequireUpgrade;
	/**
	 * Static builders and dialogs are shared by every instance of this activity. For each dialog,
	 * Executed means it is showing now. ReShow means onPause hid it and the next call should show
	 * the same instance again. PasswordAdjust means showing was put off because PassWordActivity
	 * was visible.
	 */
	public static AlertDialog.Builder upgradePopup = null;
	public static AlertDialog.Builder urgentNoticePopup = null;
	public static AlertDialog.Builder infoAlertPopup = null;
	public static AlertDialog.Builder dataAllDeletePopup = null;
	public static AlertDialog.Builder showC2dmPopUp = null;
	public static boolean mUpgradePopupExecuted = false;
	public static boolean mUpgradePopupReShow = false;
	public static boolean mUpgradePopupPasswordAdjust = false;
	public static boolean mUrgentNoticePopupExecuted = false;
	public static boolean mUrgentNoticePopupReShow = false;
	public static boolean mUrgentNoticePopupPasswordAdjust = false;
	public static boolean mInfoAlertPopupExecuted = false;
	public static boolean mInfoAlertPopupReShow = false;
	public static boolean mInfoAlertPopupPasswordAdjust = false;
	public static boolean mDataAllDeletePopupExecuted = false;
	public static boolean mDataAllDeletePopupReShow = false;
	public static boolean mDataAllDeletePopupPasswordAdjust = false;
	public static boolean mShowC2dmPopupExecuted = false;
	public static boolean mShowC2dmPopupReShow = false;
	public static boolean mShowC2dmPopupPasswordAdjust = false;
	public static AlertDialog mUpgradePopupInstance;
	public static AlertDialog mUrgentNoticePopupInstance;
	public static AlertDialog mInfoAlertPopupInstance;
	public static AlertDialog mDataAllDeletePopupInstance;
	public static AlertDialog mShowC2dmPopupInstance;
	/**
	 * Number of contacts counted into the title, excluding the new-friend section; recomputed on
	 * every setFriendlistItemArray.
	 */
	int mFriendCount = 0;
	/**
	 * Per-instance flags set when the user presses OK on the info or push dialog, so those dialogs
	 * are not offered again until a new activity instance starts.
	 */
	public boolean mInfoAlertPopupOKSelected = false;
	public boolean mShowC2dmPopupOKSelected = false;
	boolean isfinish = false;
	boolean talkBtnVibrate = false;

	/**
	 * Registers the base class handler as the task manager's target, binds views, then starts the
	 * list set-up on a worker through EVENT_FRIENDLIST_INIT_START. isStartUI makes the first
	 * onResume take the start-up login branch.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		IMLog.d("[TALKY]", "FriendList onCreate  ");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.friendlist_activity);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		viewType = 201;
		IMTaskManager.getIntance().sethTarget(handler);
		initControl();
		isStartUI = true;
		handlerMsg.sendEmptyMessage(EVENT_FRIENDLIST_INIT_START);
		newUpdateAdjustFunc();
	}

	/**
	 * Runs a one-time settings change: it sets the participant limit to 10 and the maximum
	 * recording time to 30000 ms, stores the config, and saves "1" in the preference so later
	 * launches skip it. The change applies only when the stored flag is blank, which also covers a
	 * failed read (nonzero nRetVal). Any exception is swallowed.
	 */
	public void newUpdateAdjustFunc() {
		Context contextValue = getApplicationContext();
		try {

			GeneralUtil util = new GeneralUtil(contextValue,
					"preference_file_tttalk");
			FuncParamString cusRet = util.getStringFromPreference("new_update_adjust");

			String strNewUpdateAdjust = "";

			if( cusRet.getnRetVal() == 0 )
			{
				strNewUpdateAdjust = cusRet.getstrRetVal();
			}

			if( strNewUpdateAdjust == null || !strNewUpdateAdjust.equals("1") )
			{
				// A null value passes the outer test but not this one, so the adjustment runs only
				// for a blank flag.
				if( strNewUpdateAdjust != null && strNewUpdateAdjust.equals("") )
				{
					DataManager.getIntance().getSystemConfig(this).setNumParticipants(10);
					DataManager.getIntance().getSystemConfig(this).setMaxRecordTime(30000L);
					DataManager.getIntance().getSystemConfig(this).store();
					
					util.setStringToPreference("new_update_adjust", "1");
				}
			}

		} catch (Exception e) {
		}
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
	}

	/**
	 * Reloads the list when something changed while the activity was hidden, points the task
	 * manager back at this screen, then handles login: start-up or state 21 only queues 3002 when
	 * offline, while other states also call defaultLogin. Ends by asking the service for start-up
	 * data (EVENT_START_UI) and showing any pending upgrade dialog.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		IMLog.d("[TALKY]", "FriendList onResume  " + viewType);
		DataManager.getIntance().initEffectSound(this);
		SessionContext.getInstance().setCurrentScreen(3); // change screen
		if (viewType == 201) {
			if (SessionContext.getInstance().isContactListUpdate()) {
				// This reloads when an adapter already exists, or when nothing has been loaded yet
				// (initControl guarantees a non-null vector here).
				if(friendlistSectionAdapter != null || friendlistArraylistData.size() == 0)
				{
				SessionContext.getInstance().setContactListUpdate(false);
				friendlistArraylistData = PersonalContactList.getIntance()
						.getSortedMemberList(); // friend list
				setFriendlistItemArray(friendlistArraylistData);
				setFriendListCount(false);
				}
			} else { 
				// Fallback load for a first resume with no data.
				if (friendlistArraylistData == null || friendlistArraylistData.size() == 0 ) {
					friendlistArraylistData = PersonalContactList.getIntance()
							.getSortedMemberList(); // friend list
					setFriendlistItemArray(friendlistArraylistData);
					setFriendListCount(false);
				}
				Context contextValue = getApplicationContext();
				try {
					GeneralUtil util = new GeneralUtil(contextValue,
							"preference_file_tttalk");
					FuncParamString cusRet = util.getStringFromPreference("set_friend_sync_execute");

					String strSetFriendSyncExecute = "";

					if( cusRet.getnRetVal() == 0 )
					{
						strSetFriendSyncExecute = cusRet.getstrRetVal();
					}

					// A one-shot "yes" flag left in preferences by another screen; it is reset to
					// "no" before reloading, so the reload happens once per set.
					if (strSetFriendSyncExecute.equals("yes"))
					{				
						util.setStringToPreference("set_friend_sync_execute", "no");

						friendlistArraylistData = PersonalContactList.getIntance()
								.getSortedMemberList(); // friend list
						setFriendlistItemArray(friendlistArraylistData);
						setFriendListCount(false);
					}
				} catch (Exception e) {}
			}
		} else if (viewType == 202) {
			// In search mode the filtered view is rebuilt from fresh data; the update flag is
			// cleared because searchResult already reloaded the list.
			searchResult();
			if (SessionContext.getInstance().isContactListUpdate()) {
				SessionContext.getInstance().setContactListUpdate(false);
			}
		}
		isMoveMessageListActivity = false;
		IMTaskManager.getIntance().sethTarget(handler);
		// The other-device flag is consumed here so the data-reset dialog opens only once per
		// event.
		if (SessionContext.getInstance().isOtherDeviceLogin()) {
			SessionContext.getInstance().setOtherDeviceLogin(false);
			dataAllDeletePopup(
					getString(R.string.join_membership_title_popup5),
					getString(R.string.join_membership_popup5));
		}

		if (IMManager.getInstance(this) != null) {
			if ((SessionContext.getInstance().getState() == 21)
					|| (isStartUI)) {
				isStartUI = false;
				if (!SessionContext.getInstance().isNetworkAvailable()) {

					IMLog.w("[TALKY]", "1128 friendlist 2 reset");
					// The hasMessagesInWork test keeps a single 3002 queued even if onResume runs
					// many times while offline.
					if (!IMTaskManager.getIntance().hasMessagesInWork(3002)) {
						IMTaskManager.getIntance().sendInWorkMessageAtFront(3002);
					}

				}
			} else {
				if (!SessionContext.getInstance().isNetworkAvailable()) {

					IMLog.w("[TALKY]", "1128 friendlist 1 reset");
					if (!IMTaskManager.getIntance().hasMessagesInWork(3002)) {
						IMTaskManager.getIntance().sendInWorkMessageAtFront(3002);
					}

				}
				DataManager.getIntance().defaultLogin();
			}
		}
		// Posted rather than called directly, so it runs after onResume returns and the window is
		// set up; the handler may show a waiting dialog.
		handlerMsg.sendEmptyMessage(EVENT_START_UI);

		// Re-read on each resume so a change made in settings takes effect on the next talk-button
		// press.
		bSystemConfigBPT = ((PersonalSystemConfig) DataManager.getIntance()
				.getSystemConfig(this)).isTalkBPT();

		if (DataManager.getIntance().getUpgradeInfo() != null) {
			upgradePopup(DataManager.getIntance().getUpgradeInfo());
		}

	}

	/**
	 * Leaves block mode and drops checks (unless a profile screen was just opened), hides any
	 * showing dialog so it can come back later, and stops recording so it never continues in the
	 * background.
	 */
	@Override
	protected void onPause() {
		super.onPause();

		if (friendlistSectionAdapter != null
				&& friendlistSectionAdapter.isBlockMode() == true) {
			friendlistSectionAdapter.setBlockMode(false);
		}
		// lookupContact clears isInitChecked, so returning from a profile keeps the user's checks;
		// the flag is restored here for the next pause.
		if (isInitChecked) {
			initListChecked(true);
		} else {
			isInitChecked = true;
		}
		popUpsExecuteCheckHide();

		stopAudio();
		bBtnPressTalk = false;
		disibleHoldAndTalk();
	}

	/**
	 * Dismisses the shared progress dialog so it is not left attached to a stopped window.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		DataManager.getIntance().showProgressDialogDismiss(this);
	}

	/**
	 * popUpsInstanceDismiss clears the static dialogs, so a new instance builds fresh ones instead
	 * of reusing dialogs tied to this window.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		DataManager.getIntance().clearEffectSound();
		popUpsInstanceDismiss();
	}

	/**
	 * Looks up all views and wires the title menu button, search box, text watcher and talk-button
	 * touch listener. The vibrate setting is read once here, not on resume.
	 */
	public void initControl() {
		recordingButton = null;
		recordButtonLayout = (LinearLayout) findViewById(R.id.friend_record_button_linear);
		recordingButton = (ImageButton) findViewById(R.id.friend_audio_imagebutton);
		textButton = (ImageButton) findViewById(R.id.friend_text_imagebutton);

		titleView = (TextView) findViewById(R.id.left_text);
		initialText = (TextView) findViewById(R.id.friendlist_initial_sound_tv);
		titleMenuBtn = (Button) findViewById(R.id.friendlist_title_menu_btn);
		initialText.setVisibility(View.GONE);
		friendList = (ListView) findViewById(R.id.friendlist_list);
		indexBar = (IndexBar) findViewById(R.id.indexbar);
		searchEdit = (EditText) findViewById(R.id.friend_search_edit);
		titleMenuBtn.setOnClickListener(this);
		searchEdit.setOnClickListener(this);

		onTextChangedListener();
		recordingButton.setOnTouchListener(this);
		talkBtnVibrate = ((PersonalSystemConfig) DataManager.getIntance()
				.getSystemConfig(this)).isTalkBtnVibrate();
		
		// onResume calls size() on this field, so it must exist before the first resume even if no
		// list has loaded yet.
		if(friendlistArraylistData == null)
			friendlistArraylistData = new Vector<Vector<PersonalContact>>();
	}

	/**
	 * Builds the adapter from current data, then configures the ListView. The title and button
	 * state are computed last, when the adapter exists.
	 */
	public void init(boolean isTosat) {

		setFriendListAdapter(isTosat); // friendlist main activity attach
		setFriendList(); // friendlist main activity set
		setTextModeButton();
		setFriendListCount(false);
	}

	/**
	 * Reloads the sorted list only if SessionContext already holds a contact list; otherwise the
	 * existing vector, possibly empty, is shown again.
	 */
	public void setFriendListAdapter(boolean isTosat) {

		if (SessionContext.getInstance().getPersonalContactList() != null) {
			friendlistArraylistData = PersonalContactList.getIntance()
					.getSortedMemberList(); // friend list
			if (friendlistArraylistData != null) {
				if (friendlistArraylistData.size() == 0) {
					initialText.setVisibility(View.GONE);
				}
			}
		}
		setFriendlistItemArray(friendlistArraylistData);
		setFriendListCount(false);

	}

	/**
	 * One-time ListView set-up: 1-pixel divider, no auto-scroll to the bottom, and this activity
	 * as click and scroll listener. The index bar gets the list so it can jump to a section.
	 */
	public void setFriendList() {
		friendList
				.setDivider(getResources().getDrawable(R.color.listview_line));
		friendList.setDividerHeight(1);
		friendList.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
		friendList.setOnItemClickListener(this);
		friendList.setFastScrollEnabled(true);
		friendList.setOnScrollListener(this);
		indexBar.setListView(friendList);

	}

	/*
	 * pushing data friend list insert..
	 */
	public void setFriendlistItemArray(
			Vector<Vector<PersonalContact>> friendlistItemArray) {
		// Rebuilds the adapter's sections from the given data and resets mFriendCount. When new
		// friends exist and no search text is active, only the first section is labelled with the
		// new-friend string: setNewFriend(false) runs after the first pass, so isNewFriend is
		// false from then on. Example: sections of sizes 2, 5 and 3 with new friends give labels
		// new-friend, then the initial sounds of the other two, and a count of 5 + 3 = 8.
		if (friendlistSectionAdapter == null) {
			friendlistSectionAdapter = new FriendSectionAdaptr();
		}

		friendlistSectionAdapter.SeparatedListAdpater(this);

		if (friendlistSectionAdapter != null) {
			friendlistSectionAdapter.SeparatedListAdpater(this);
		}

		mFriendCount = 0;
		String sect = getString(R.string.new_friend);
		// new friend logic
		newFriendListCheck = PersonalContactList.getIntance().isNewFriend();
		DataManager.getIntance().setNewFriendCheck(newFriendListCheck);
		if (newFriendListCheck && !searchResultCheck) {
			// Each section is labelled by the initial sound of its first contact, so every inner
			// vector must hold at least one contact.
			for (int i = 0; i < friendlistItemArray.size(); i++) { // friendlist
																	// loop count
				friendlistSectionAdapter
						.addSection(
								PersonalContactList.getIntance().isNewFriend() ? sect
										: friendlistItemArray.get(i).get(0)
												.getInitialSound(),
								new FriendListMultAdapter(this,
										friendlistItemArray.get(i)));
				if (!PersonalContactList.getIntance().isNewFriend()) {
					mFriendCount += friendlistItemArray.get(i).size();
				}
				PersonalContactList.getIntance().setNewFriend(false);
			}
		} else {
			for (int i = 0; i < friendlistItemArray.size(); i++) { // friendlist
																	// loop count
				friendlistSectionAdapter
						.addSection(
								friendlistItemArray.get(i).get(0)
										.getInitialSound(),
								new FriendListMultAdapter(this,
										friendlistItemArray.get(i)));
				if (!PersonalContactList.getIntance().isNewFriend()) {
					mFriendCount += friendlistItemArray.get(i).size();
					Main_Tab.setNotiCount();
				}
			}

		}

		// The index bar gets the section headers and the alpha map after all sections are added,
		// so its letters match the sections just built.
		friendlistSectionAdapter.setAlpha();
		if (indexBar != null) {
			indexBar.setListData(friendlistSectionAdapter.headers);
			indexBar.setAlphaIndex((LinkedHashMap) friendlistSectionAdapter.alpha);

		}

		// Reset so the next rebuild labels the new-friend section again unless searchResult sets
		// the flag before calling.
		searchResultCheck = false;
		friendList.setAdapter(friendlistSectionAdapter);
		
		if (newFriendListCheck){
			Main_Tab.setNotiCount();			
		}
	}

	/*
	 * Set Number of friend list .
	 */
	public void setFriendListCount(boolean isThread) {
		// Writes the title as "title(n)" when nothing is checked, or "title(checked/total)"
		// otherwise. For example, 2 checked out of 15 gives "title(2/15)". Text and talk buttons
		// are enabled only while at least one contact is checked. With isThread true the button
		// state is left as it is, as used by friendListRefresh from ProgressThread. The title text
		// is always set through runOnUiThread.
		if (friendlistSectionAdapter != null) {
			Vector<Vector<PersonalContact>> friendListData = friendlistArraylistData;
			int checkCount = friendlistSectionAdapter.getCheckedNum();
			if (friendListData != null) {
				int friendListCount = mFriendCount;
				String title = getString(R.string.friendlist_activity_title);
				if(checkCount > 0 ){
					friendListTitle = title
							+ "(" + checkCount + "/" + friendListCount + ")";
					if (!isThread) {
						textButton.setEnabled(true);
						recordingButton.setEnabled(true);
						recordingButtonBackgroundChange(R.drawable.main_btn_mike_nor);
					}
				}else{
					friendListTitle = title
							+ "(" + friendListCount + ")";
					if (!isThread) {
						textButton.setEnabled(false);
						recordingButton.setEnabled(false);
						recordingButtonBackgroundChange(R.drawable.main_btn_mike_dim);
					}
				}

				initialText.setTag(Integer.valueOf(friendListCount));
				runOnUiThread(new Runnable() {
					@Override
					public void run() {

						titleView.setText(friendListTitle);
						try {
							Integer.parseInt(initialText.getTag()
									.toString());
						} catch (NumberFormatException e) {
						}
					}
				});
			}
		}
	}

	/**
	 * The text button starts disabled; setFriendListCount enables it once something is checked. A
	 * click with checks stores send mode 30004 in DataManager, makes the conversation for the
	 * checked contacts and opens the message list.
	 */
	public void setTextModeButton() {
		textButton.setEnabled(false);
		textButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (friendlistSectionAdapter.getCheckedNum() > 0) {
					DataManager.getIntance().messageList_Send_Mode = 30004;
					setConversation();
					moveActivityMessageList();
				}
			}
		});

	}

	/**
	 * The resource id goes into the button's tag and the posted runnable reads the tag when it
	 * runs. If two calls come before the post runs, both runnables apply the later id.
	 */
	public void recordingButtonBackgroundChange(int id) {
		if (recordingButton != null) {
			recordingButton.setTag(Integer.valueOf(id));
			recordingButton.post(new Runnable() {
				@Override
				public void run() {
					int id = Integer.parseInt(recordingButton.getTag()
							.toString());
					recordingButton.setBackgroundResource(id);
				}
			});

		}
	}

	/**
	 * Shows the info dialog only while the stored config still asks for it and the user has not
	 * pressed OK on it in this instance.
	 */
	public void initInfoPopup() {
		if (((PersonalSystemConfig) DataManager.getIntance().getSystemConfig(
				this)).isInitInfoPopup()) {
			if (!mInfoAlertPopupOKSelected) {
				infoAlertPopup(
						getString(R.string.join_membership_title_popup4),
						getString(R.string.join_membership_popup4),
						1, true);
			}
		}
	}
	
	/**
	 * Opens the stored new-version URL with ACTION_VIEW; if no installed app handles it, the
	 * ActivityNotFoundException is shown as a toast.
	 */
	public void updateDownloadUrl() {

		try {
			String updateUrl = ((PersonalSystemConfig) DataManager
					.getIntance().getSystemConfig(this)).getNewVersionUrl();
			Intent marketIntent = new Intent(Intent.ACTION_VIEW);
			marketIntent.setData(Uri.parse(updateUrl));
			startActivity(marketIntent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, "No application found to open the update link", Toast.LENGTH_LONG).show();
		}

	}
	

	/*
	 * EditText search
	 */
	public void onTextChangedListener() {
		// Every text change re-runs the search with the whole current text, and marks the keyboard
		// as shown so a later list drag can hide it.
		searchEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				isShowInputMethodManager = 1;
				searchKeyword = searchEdit.getText().toString();
				if (searchEdit.length() != 0) {
					searchLengtCheck = 1;
				}
				searchResult();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

	}

	/**
	 * Starts a voice recording to the checked contacts. It refuses, with a network toast, when
	 * there is no network (queueing 3002 once) or when defaultLogin returns true. Otherwise it
	 * needs the media audio state to be 1 or 4 and at least one check, and it sets state 3 before
	 * building the message.
	 */
	public void startAudio() { // recording
		if (!SessionContext.getInstance().isNetworkAvailable()) {
			IMLog.w("[TALKY]", "1128 friendlist 3 reset");
			if (!IMTaskManager.getIntance().hasMessagesInWork(3002)) {
				IMTaskManager.getIntance().sendInWorkMessageAtFront(3002);
			}
			IMManager.getInstance(this).showToast(
					getString(R.string.error_msg_network));
			
			return;
		} else {
			if (DataManager.getIntance().defaultLogin()) {
				IMManager.getInstance(this).showToast(
						getString(R.string.error_msg_network));
			
				return;
			}
		}

		if (MediaManager.getInstance().getAudioState() == 1
				|| MediaManager.getInstance().getAudioState() == 4) {
			if (friendlistSectionAdapter.getCheckedNum() > 0) {

				MediaManager.getInstance().setAudioState(3);
				SessionContext.getInstance().setActiveConversation(null);
				AudioMessageInfo audioMessageInfo = new AudioMessageInfo("S");
				audioMessageInfo.setContentsType(1);
				Attachment attachment = new Attachment();
				attachment.setStat(MIMSConst.ATTACH_STAT_AUDIO_NONE);
				audioMessageInfo.addAttachment(attachment);
				audioMessageInfo.setConfirmYN(true);
				audioMessageInfo.setReadYN(true);
				audioMessageInfo.setMessageType(2);

				// If no recipient list could be built, all checks are cleared and nothing is
				// recorded.
				if (!getCheckedRecipient(audioMessageInfo)) {
					initListChecked(true);
				} else {
					Participants recipient = new Participants();
					getCheckedRecipient(recipient);
					// Reuses the conversation with exactly these participants when one exists and
					// takes its thread and conversation ids. Otherwise the message gets a thread
					// id from ConversationList, and EVENT_SEND_AUDIO_BEGIN later creates the
					// conversation.
					audioMessageInfo.setConv(SessionContext.getInstance().getConversationList().searchConvID(recipient));				

					if (audioMessageInfo.getConv() != null) {
						audioMessageInfo.setThreadID(audioMessageInfo.getConv()
								.getThreadID());
						audioMessageInfo.setConvID(audioMessageInfo.getConv().getConvID());
					} else {
						audioMessageInfo.setThreadID(ConversationList
								.getInstance().getThreadID());
					}

					IMManager.getInstance(this).startAudioRecording(
							audioMessageInfo);

					// Text sending and searching are disabled while recording so the checked
					// recipients cannot change; stopAudio enables them again.
					textButton.setEnabled(false);
					searchEdit.setEnabled(false);
					isRecording = true;
				}
			}
		}

	}

	/**
	 * Does nothing unless a recording started here, so it can be called from every pause, back or
	 * key path without stopping anything else.
	 */
	public void stopAudio() { // stop audio
		if (isRecording) {
			isRecording = false;
			searchEdit.setEnabled(true);
			textButton.setEnabled(true);
			IMManager.getInstance(this).stopAudioRecording();
		}
	}

	/*
	 * friend list checked all false..
	 */
	public void initListChecked(boolean isUpdate) {

		// Clears every checked contact and decrements the adapter counter once for each one, so
		// the counter returns to zero when it matched the flags. With isUpdate false the title and
		// list are left for the caller to redraw.
		if (friendlistArraylistData != null) {
			for (int i = 0; i < friendlistArraylistData.size(); i++) {
				Vector<PersonalContact> friendlist = friendlistArraylistData
						.get(i);
				for (int j = 0; j < friendlist.size(); j++) {
					if (friendlist.get(j) != null) {
						if (friendlist.get(j).isChecking()) {
							friendlist.get(j).setChecking(false);
							friendlistSectionAdapter.DecreaseCheckedNum();
						}
					}
				}
			}
			if (isUpdate) {
				setFriendListCount(false);
				refreshList();
			}
		}
	}

	/*
	 * recipient setting by checked list.
	 */
	public String getCheckedRecipient() {
		// Builds a comma-separated list of checked contact ids, for example "a,b". It starts at
		// section 1 when section 0 is the new-friend section, so that section's checks are not
		// read. An empty string means nothing is checked.
		String recipient = "";
		Vector<String> temp = new Vector<String>();
		int newFriendIndex = newFriendListCheck ? 1 : 0;
		for (int i = newFriendIndex; i < friendlistArraylistData.size(); i++) {
			boolean isduplication = false;
			Vector<PersonalContact> pl = friendlistArraylistData.get(i);
			for (int j = 0; j < pl.size(); j++) {
				if (pl.get(j).isChecking()) {
					for (int k = 0; k < temp.size(); k++) {
						if (temp.get(k).trim().equals(pl.get(j).getId())) {
							break;
						}

					}
					if (!isduplication) {
						temp.add(pl.get(j).getId());
						recipient += ((recipient.length() > 0) ? "," : "")
								+ pl.get(j).getId();
					}
				}
			}
		}
		return recipient;
	}

	/**
	 * Adds each checked id as a recipient and sets the To field to the ids joined with commas. For
	 * recipients a and b, To becomes "a,b". Returns false only for a null message or a null
	 * recipient list; the new-friend section is skipped as in the other overloads.
	 */
	public Boolean getCheckedRecipient(AudioMessageInfo audioMessageInfo) {
		if (audioMessageInfo != null) {
			String TempTo = "";
			Vector<String> temp = new Vector<String>();
			int newFriendIndex = newFriendListCheck ? 1 : 0;
			for (int i = newFriendIndex; i < friendlistArraylistData.size(); i++) {
				boolean isduplication = false;
				Vector<PersonalContact> pl = friendlistArraylistData.get(i);
				for (int j = 0; j < pl.size(); j++) {
					if (pl.get(j).isChecking()) {
						for (int k = 0; k < temp.size(); k++) {
							if (temp.get(k).trim()
									.equals(pl.get(j).getId())) {
								break;
							}
						}
						if (!isduplication) {
							temp.add(pl.get(j).getId());
							audioMessageInfo.addRecipient(pl.get(j).getId());
						}
					}
				}
			}
			if (audioMessageInfo.getRecipients() != null) {
				for (int i = 0; i < audioMessageInfo.getRecipients().size(); i++) {
					TempTo += audioMessageInfo.getRecipients().get(i);
					if (i != audioMessageInfo.getRecipients().size() - 1) {
						TempTo += ",";
					}
				}
				audioMessageInfo.setTo(TempTo);
				return true;
			} else
				return false;
		} else
			return false;
	}

	/**
	 * Fills the Participants object used to look up or create a conversation, with the same
	 * section rule as the other overloads, so the participant set matches the audio recipients.
	 */
	public void getCheckedRecipient(Participants recipient) {
		Vector<String> temp = new Vector<String>();
		int newFriendIndex = newFriendListCheck ? 1 : 0;
		for (int i = newFriendIndex; i < friendlistArraylistData.size(); i++) {
			boolean isduplication = false;
			Vector<PersonalContact> pl = friendlistArraylistData.get(i);
			for (int j = 0; j < pl.size(); j++) {
				if (pl.get(j).isChecking()) {
					for (int k = 0; k < temp.size(); k++) {
						if (temp.get(k).trim().equals(pl.get(j).getId())) {
							break;
						}
					}
					if (!isduplication) {
						temp.add(pl.get(j).getId());
						recipient.add(pl.get(j).getId());
					}
				}
			}
		}
	}

	/**
	 * Returns false once the number of checks has reached the configured participant limit. With a
	 * limit of 10, nine checks allow one more and ten checks block the next.
	 */
	public boolean friendListMaxCheckNum() {

		boolean isCheck = true;
		int numParticipants = DataManager.getIntance().getSystemConfig(this)
				.getNumParticipants();
		int numCheck = friendlistSectionAdapter.getCheckedNum();
		if (numParticipants <= numCheck) {
			isCheck = false;
		}

		return isCheck;
	}

	/*
	 * friend list checked true or false.
	 */
	public void friendListCheck(int position) {
		// Toggles the check on the tapped row and updates the title and button state. Blocked
		// contacts cannot be checked. A new check beyond the participant limit is refused with a
		// toast, and the list is redrawn in every non-blocked case.
		PersonalContact pc = (PersonalContact) friendlistSectionAdapter
				.getItem(position);
		if (pc.isBlocking() == false) {
			if (pc.isChecking()) {
				pc.setChecking(false);
				friendlistSectionAdapter.DecreaseCheckedNum();
				setFriendListCount(false);
			} else {
				if (friendListMaxCheckNum()) {
					pc.setChecking(true);
					friendlistSectionAdapter.increaseCheckedNum();
					setFriendListCount(false);
				} else {
					toastMessage(getString(R.string.friend_checked_num_limited)); 
				}
			}
			refreshList();
		}

	}

	/*
	 * searching function
	 */
	public void searchResult() {

		// Runs only after text has been typed or while block mode is on. It reloads all contacts,
		// filters them with searchCompareResult, and regroups the matches into sections wherever
		// the initial sound changes. Example: matches with initials A, A, B give two sections, [A,
		// A] and [B]. A blank initial joins the previous section. The new-friend section is
		// searched only when the text is empty.
		if (searchLengtCheck != 0 || DataManager.getIntance().friendlistblockMode == true) {
			PersonalContact pc;
			int newFriendIndex = 0;
			
			if (searchEdit.length() == 0) {
				newFriendIndex = 0;
				searchResultCheck = false;
			} else {
				newFriendIndex = newFriendListCheck ? 1 : 0;
				// searchResultCheck set here stops setFriendlistItemArray from labelling the first
				// matched section as new friends.
				searchResultCheck = true;
			}
			if (friendSearchListData == null) {
				friendSearchListData = new Vector<Vector<PersonalContact>>();
				friendSearchListTemp = new Vector<PersonalContact>();
			} else {
				friendSearchListData.clear();
				friendSearchListTemp.clear();
			}
			// getInitData is called before reading the sorted list so the search sees current
			// contacts, including blocks made since the last load.
			PersonalContactList.getIntance().getInitData();
			friendlistArraylistData = PersonalContactList.getIntance()
					.getSortedMemberList(); // total friendlist
			if (friendlistArraylistData != null) {

				for (int i = newFriendIndex; i < friendlistArraylistData.size(); i++) {
					Vector<PersonalContact> pl = friendlistArraylistData.get(i);
					for (int j = 0; j < pl.size(); j++) {
						pc = pl.get(j);
						if (searchCompareResult(pc)) {
							friendSearchListTemp.add(pc);
						}
					}
				}

				for (int i = 0; i < friendSearchListTemp.size(); i++) {
					String preInitial = "";
					String initialSound = friendSearchListTemp.get(i)
							.getInitialSound();

					if (i > 0) {
						preInitial = friendSearchListTemp.get(i - 1)
								.getInitialSound();
					}
					if (friendSearchListData.size() == 0
							|| ((initialSound.trim().length() > 0)
							&& !initialSound.equals(preInitial))) {
						Vector<PersonalContact> p = new Vector<PersonalContact>();
						friendSearchListData.add(p);
						friendSearchListData.get(
								friendSearchListData.size() - 1).add(
								friendSearchListTemp.get(i));
					} else {
						friendSearchListData.get(
								friendSearchListData.size() - 1).add(
								friendSearchListTemp.get(i));
					}
				}
				// With new friends present and the box cleared after typing, the full list is
				// shown so that the new-friend section keeps its header.
				if (newFriendListCheck && searchEdit.length() == 0
						&& searchLengtCheck == 1) {
					setFriendlistItemArray(friendlistArraylistData);
				} else {
					setFriendlistItemArray(friendSearchListData);
				}
				setFriendListCount(false);

			}
		}
	}

	/**
	 * A blank keyword matches everyone. Otherwise the lower-cased keyword is searched for in the
	 * string that SearchUtils.getHangulInitialSound returns for the lower-cased display name. If
	 * that fails, the user name is checked for the keyword with a case-sensitive contains.
	 */
	public boolean searchCompareResult(PersonalContact pc) {
		boolean isAdd = false;
		if (searchKeyword != null && !"".equals(searchKeyword.trim())) {
			String iniName = SearchUtils.getHangulInitialSound(pc
					.getDisplayName().toLowerCase(), searchKeyword
					.toLowerCase());
			if (iniName.indexOf(searchKeyword.toLowerCase()) >= 0) {
				isAdd = true;
			}

			if (isAdd == false) {
				if (pc.getUserName().contains(searchKeyword)) {
					isAdd = true;
				}
			}
		} else {
			isAdd = true;
		}
		return isAdd;
	}
	
	/*
	 * contact refresh process.
	 */
	public void friendListRefresh() {
		// Runs on ProgressThread: it drops checks without redrawing, refreshes the contact list,
		// and rebuilds the sections. isThread true keeps button changes off this worker;
		// refreshList and the title update go through the UI thread.
		initListChecked(false);
		SessionContext.getInstance().getPersonalContactList().refresh(); // refresh
		friendlistArraylistData = PersonalContactList.getIntance()
				.getSortedMemberList(); // friend list
		setFriendlistItemArray(friendlistArraylistData);

		setFriendListCount(true);
	}

	/**
	 * Returns true when the service state is in service with the call state idle, or when it is
	 * out of service, emergency only or powered off. It returns false while in service with a call
	 * active, and for any other state.
	 */
	public boolean phoneState() {
		ServiceState serviceState = new ServiceState();
		TelephonyManager telManager = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE));
		int phoneState = telManager.getCallState();
		int serviceStateInfo = serviceState.getState();
		boolean isCall = false;
		
		switch (serviceStateInfo) {
		case ServiceState.STATE_IN_SERVICE:
			if (phoneState == TelephonyManager.CALL_STATE_IDLE) {
				isCall = true;
			} else {
				isCall = false;
			}
			break;
		case ServiceState.STATE_OUT_OF_SERVICE:
		case ServiceState.STATE_EMERGENCY_ONLY:
		case ServiceState.STATE_POWER_OFF:
			isCall = true;
			break;
		}
		return isCall;
	}

	/**
	 * Sends the text to the task manager as work message 4003 instead of building a Toast here.
	 */
	public void toastMessage(String msg) {

		IMTaskManager.getIntance().sendMessage(4003, msg);
	}

	public void toastMessage(int resId) {
		toastMessage(getString(resId));
	}

	/**
	 * Entry point for work-layer results. Login and start-up results (1001, 1002, 1035) are sorted
	 * by result code: 108 and 200–204 start a subscriber check, 121 and 122 may send the user to
	 * registration, and 132 raises the urgent notice. Other codes are passed on as handlerMsg
	 * events so that UI changes run on the main looper.
	 */
	@Override
	public void process(Message msg) {
		IMLog.d("[TALKY]", "FriendList process == " + msg.what);
		Result result;
		Message hMsg = Message.obtain();
		Bundle b = new Bundle();
		switch (msg.what) {
		case 1003:
			IMError error = (IMError) msg.obj;
			DataManager.getIntance().cancelProgressDialog();
			// After a recording error the buttons are enabled again through the handler, since the
			// text and talk buttons were disabled when recording started.
			handlerMsg.sendEmptyMessage(EVENT_ERROR_RECODEING);
			break;
		case 1001:
			result = (Result) msg.obj;
			if (result != null) {
				if (result.getCode() == 0 || result.getCode() == 3) {
				} else if (result.getCode() == 108
						|| (result.getCode() >= 200 && result.getCode() <= 204)) {
					Bundle bundle = new Bundle();
					// The "error" flag makes INIT_PROGRESS_DIALOG skip its start-up dialogs while
					// the subscriber check is pending.
					bundle.putBoolean("error", true);
					hMsg.setData(bundle);
					checkSubscriver();
				} else if (result.getCode() == 122 || result.getCode() == 121) {
					isInit = true;
					if (DataManager.getIntance().IsErrPersonalInfo(this)) {
						joinMembership();
					}
				} else if (result.getCode() == 132) {
					Message hMsg2 = Message.obtain();
					hMsg2.what = EVENT_URGENT_NOTICE_PROCESS;
					hMsg2.obj = msg.obj;
					handlerMsg.sendMessage(hMsg2);
				} else {
					DataManager.getIntance().IsErrPersonalInfo(this);
					// For codes not handled above, a missing mobile number also sends the user to
					// registration.
					String mobile = DataManager.getIntance().getPersonalInfo(this).getMobile();
					
					if(mobile == null || mobile.trim().length() == 0){
						isInit = true;
						joinMembership();
					}
				}

				// This runs for every non-null result, so the start-up dialog checks always follow
				// a login result.
				isInit = true;
				hMsg.what = INIT_PROGRESS_DIALOG;
				hMsg.obj = msg.obj;
				handlerMsg.sendMessage(hMsg);

				// The contact list change runs on its own thread, since it may take long. The flag
				// is cleared right after starting the thread and again when the thread ends.
				if (DataManager.getIntance().isbackgroundPhoneBook) {
					thread2 = new Thread(new Runnable() {
						public void run() {
							SessionContext.getInstance().getPersonalContactList()
									.changeContactList();
							DataManager.getIntance().isbackgroundPhoneBook = false;
						}
					});
					thread2.start();
				}
				DataManager.getIntance().isbackgroundPhoneBook = false;

				IMManager.getInstance().makeSAFMessageList();
			}

			break;
		case 1002:
			if (msg.obj == null) {
				result = null;
			} else {
				result = (Result) msg.obj;
			}
			if (result != null) {

				if (result.getCode() == 0 || result.getCode() == 3) {
				} else if (result.getCode() == 108
						|| (result.getCode() >= 200 && result.getCode() <= 204)) {
					checkSubscriver();
				} else if (result.getCode() == 122 || result.getCode() == 121) {
					if (DataManager.getIntance().IsErrPersonalInfo(this)) {
						joinMembership();
					}
				
				} else if (result.getCode() == 103) {
					joinMembership();
				}

				// The progress dialog is cancelled only after a 1001 result has set isInit.
				if (isInit) {
					DataManager.getIntance().cancelProgressDialog();
				}

				if (DataManager.getIntance().isbackgroundPhoneBook) {
					thread2 = new Thread(new Runnable() {
						public void run() {
							SessionContext.getInstance()
									.getPersonalContactList()
									.changeContactList();
							DataManager.getIntance().isbackgroundPhoneBook = false;
						}
					});
					thread2.start();
				}
				DataManager.getIntance().isbackgroundPhoneBook = false;
				
				IMManager.getInstance().makeSAFMessageList();
				
			}
			break;

		case 1048:

			hMsg.obj = msg.obj;
			hMsg.what = EVENT_PROFILE;
			handlerMsg.sendMessage(hMsg);
			break;

		case 1035:
			result = (Result) msg.obj;
			if (result != null) {
				if (result.getCode() == 0 || result.getCode() == 3) {

				} else if (result.getCode() == 108
						|| (result.getCode() >= 200 && result.getCode() <= 204)) {
					checkSubscriver();
				}
			}
			break;
			
		case 1005:
			hMsg.obj = msg.obj;
			hMsg.what = EVENT_BLOCK_RESULT;
			handlerMsg.sendMessage(hMsg);
			break;
		case 1013:
			if (msg.obj != null) {
				hMsg.obj = msg.obj;
				hMsg.what = EVENT_SEND_AUDIO_BEGIN;
				handlerMsg.sendMessage(hMsg);
			}
			break;
		case 1014:
		case 1015:
			hMsg.obj = msg.obj;
			hMsg.what = EVENT_SEND_MOVE_MESSAGELIST;
			handlerMsg.sendMessage(hMsg);
			break;
		case 1029:
			hMsg.obj = msg.obj;
			hMsg.what = EVENT_CHECK_SUBSCRIVER_RESULT;
			handlerMsg.sendMessage(hMsg);
			break;
		case 1032:
		case 1034:
			hMsg.obj = msg.obj;
			hMsg.what = EVENT_BLOCK_RESULT;
			handlerMsg.sendMessage(hMsg);
			break;
		case 1026:
			// Stops recording only if the media state is still 3, the recording state set in
			// startAudio.
			if (MediaManager.getInstance().getAudioState() == 3) {
				stopAudio();
			}
			break;
		case 1039:
			handlerMsg.sendEmptyMessage(1039);
			break;
		case 1022:
			// Recording hit the time limit: it plays the over-time sound and posts pressed=false
			// so the button goes back to its normal image.
			DataManager.getIntance().getEffectSound(this)
					.play(DataManager.getIntance().getEffectSound(this).CALL_RECORD_OVER_TIME);
			b.putBoolean("pressed", false);
			hMsg.setData(b);
			hMsg.what = EVENT_RECORD_BUTTON_PRESSED;
			handlerMsg.sendMessage(hMsg);
			break;
		case 4004:
			hMsg.obj = msg.obj;
			hMsg.what = EVENT_UPGRADE_PROCESS;
			handlerMsg.sendMessage(hMsg);
			break;

		case 1036:
			// Vibrates on record start when the talk-button vibrate setting was on at initControl,
			// then switches the button to its recording image.
			if(talkBtnVibrate){
				Context contextValue = getApplicationContext();
                GeneralUtil util    = new GeneralUtil(contextValue);                
                util.vibrator();
			}
			handlerMsg.sendEmptyMessage(EVENT_SEND_AUDIO_BEGIN_RED_BAR);
			break;
			
		}
	}

	/**
	 * Posts the urgent-notice event only for result code 132. The result must not be null, since
	 * getCode is called without a check.
	 */
	public void UrgentNoticeCheck(Message msg) {

		Result result = (Result) msg.obj;
		if (result.getCode() == 132) {
			Message hMsg2 = Message.obtain();
			hMsg2.what = EVENT_URGENT_NOTICE_PROCESS;
			hMsg2.obj = msg.obj;
			handlerMsg.sendMessage(hMsg2);
		}

	}

	/**
	 * Posts EVENT_UPGRADE_PROCESS only when the result carries an UpgradeInfo. The handler then
	 * reads the pending info from DataManager, not from this message.
	 */
	public void UpgradeCheck(Message msg) {
		Result result = (Result) msg.obj;
		if (result != null) {
			if (result.getAddition() != null) {
				if (result.getAddition() instanceof UpgradeInfo) {
					Message hMsg2 = Message.obtain();
					hMsg2.what = EVENT_UPGRADE_PROCESS;
					hMsg2.obj = msg.obj;
					handlerMsg.sendMessage(hMsg2);
				}
			}
		}
	}

	/**
	 * Builds an international number by putting the country code in front of the mobile number,
	 * dropping one leading '0'. For example, country "44" with mobile "07700" gives "447700"
	 * before stringPhoneReplaceAll runs. The mobile number must be non-empty because charAt(0) is
	 * read. The number is sent as work message 2018, and its reply comes back as 1029.
	 */
	public void checkSubscriver() {
		String mobile = DataManager.getIntance().getPersonalInfo(this)
				.getMobile();
		String country = DataManager.getIntance().getPersonalInfo(this)
				.getTelCountry();
		String phoneNumber = "";
		if (mobile.charAt(0) == '0') {
			phoneNumber = country + mobile.substring(1);
		} else {
			phoneNumber = country + mobile;
		}

		phoneNumber = Utils.stringPhoneReplaceAll(phoneNumber);

		IMTaskManager.getIntance().sendMessage(2018,
				phoneNumber);
	}

	/**
	 * On code 0, the data-reset dialog is shown if this user is not a subscriber, or if isDeviceId
	 * is false; any other code only shows the network toast.
	 */
	public void CheckSubscriberResult(Result result) {

		if (result.getCode() == 0) {
			if (IMManager.getInstance(this).isSubscriber()) {
				if (!IMManager.getInstance(this).isDeviceId()) {
					dataAllDeletePopup(
							getString(R.string.join_membership_title_popup5),
							getString(R.string.join_membership_popup5));
				}
			} else {
				dataAllDeletePopup(
						getString(R.string.join_membership_title_popup5),
						getString(R.string.join_membership_popup5));
			}
		} else {
			toastMessage(getString(R.string.error_msg_network));
		}
	}

	/**
	 * Opens registration on the UI thread and finishes this screen, so callers on a worker thread
	 * can use it.
	 */
	public void joinMembership() {

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent(FriendListActivity.this,
						JoinMembershipActivity.class);
				startActivity(intent);
			}
		});
		finish();
	}

	/**
	 * Opens the notice screen once per activity instance; the text goes into a field because the
	 * runnable reads it later.
	 */
	public void urgentNoticeActivity(String contents) {
		if (!isUrgentNotice) {
			isUrgentNotice = true;
			noticeContents = contents;
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Intent intent = new Intent(FriendListActivity.this,
							UrgentNoticeActivity.class);
					intent.putExtra("urgentNotice", noticeContents);
					startActivity(intent);
				}
			});
		}
	}

	/*
	 * Opens the detail screen of the selected contact.
	 */
	public void lookupContact() {
		// Runs on ProgressThread. It loads full details for the chosen contact and opens the
		// profile screen for result 10016. A phone number is passed only for div 1, and an empty
		// one for div 2. isInitChecked is cleared so the next onPause keeps the user's checks.
		Intent intent = new Intent(this, FriendDetailInfoActivity.class);
		PersonalContact p = selectIndexPc;

		SessionContext.getInstance().getPersonalContactList().lookupContact(p);
		if (p.getDiv() == 2) {
			intent.putExtra("phonenumber", "");
		} else if (p.getDiv() == 1) {
			intent.putExtra("phonenumber", p.getUserName());
		}

		intent.putExtra("userid", p.getId());
		intent.putExtra("name", p.getName());
		intent.putExtra("display_name", p.getDisplayName());
		intent.putExtra("state_msg", p.getStatusText());
		intent.putExtra("memo", p.getMemo());
		intent.putExtra("picture", p.getPicPath());
		intent.putExtra("isMessageView", false);
		intent.putExtra("mobilephone", p.getMobile());

		isInitChecked = false;
		startActivityForResult(intent, 10016);
	}

	/*
	 * 관련된 임의의 행위을 위한 메뉴를 호출하여 여러 가지 중에서 하나를 선택할 수 있는 메뉴 항목의 집합체인, Options
	 * Menu를 생성한다.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Rebuilt each time the menu opens, after hiding the soft keyboard. Items are hidden by
		// position, so this depends on the item order in friendlist_button_menu. With checks,
		// items 4 and 5 are hidden; without checks, items 0 to 3; with an empty list, 4 and 5 as
		// well.
		MenuInflater inflater = getMenuInflater();
		menu.clear();
		if (imm != null) {
			isShowInputMethodManager = 0;
			imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
		}
		if (friendlistSectionAdapter != null) {
			inflater.inflate(R.menu.friendlist_button_menu, menu);
			if (friendlistSectionAdapter.getCheckedNum() > 0) {
				menu.getItem(4).setVisible(false);
				menu.getItem(5).setVisible(false);
			} else {
				menu.getItem(0).setVisible(false);
				menu.getItem(1).setVisible(false);
				menu.getItem(2).setVisible(false);
				menu.getItem(3).setVisible(false);
			}

			if (friendlistArraylistData.size() == 0) {
				menu.getItem(4).setVisible(false);
				menu.getItem(5).setVisible(false);
			}
		}
		return true;
	}

	/*
	 * 옵션 메뉴에서 메뉴를 선택했을 때 실행한다.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Each send item stores its mode code in DataManager, makes the conversation for the
		// checked contacts and opens the message list. The edit item turns on block mode, which
		// stops row taps and profile opening until onPause or back turns it off.
		switch (item.getItemId()) {
		case R.id.friendlist_send_picture_menu:
			DataManager.getIntance().messageList_Send_Mode = 30005;
			setConversation();
			moveActivityMessageList();
			break;
		case R.id.friendlist_send_video_menu:
			DataManager.getIntance().messageList_Send_Mode = 30007;
			setConversation();
			moveActivityMessageList();
			break;
		case R.id.friendlist_send_camera_menu:
			DataManager.getIntance().messageList_Send_Mode = 30006;
			setConversation();
			moveActivityMessageList();
			break;
		case R.id.friendlist_send_video_album_menu:
			DataManager.getIntance().messageList_Send_Mode = 30008;
			setConversation();
			moveActivityMessageList();
			break;
		case R.id.friendlist_edit_menu:

			if (friendlistArraylistData.size() != 0
					&& friendlistSectionAdapter != null) {

				friendlistSectionAdapter.setBlockMode(true);
				DataManager.getIntance().friendlistblockMode = true;
				refreshList();
			}
			break;
		case R.id.friendlist_service_menu:
			Intent intent = new Intent(this, FriendAddressActivity.class);
			startActivity(intent);
			break;
		}
		return true;
	}

	@Override
	public void onClick(View v) {

		// The first tap on the search box enters search mode and runs the search at once. Later
		// taps while already in search mode do nothing here.
		switch (v.getId()) {
		case R.id.friend_search_edit:
			if (viewType == 201) {
				viewType = 202;
				isShowInputMethodManager = 1;
				searchKeyword = searchEdit.getText().toString();
				searchResult();
			}
			break;
		case R.id.friendlist_title_menu_btn:
			openOptionsMenu();
			break;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Hides the keyboard once the list actually moves after a touch scroll (state 2) in search
		// mode; the InputMethodManager is fetched lazily.
		if (viewType == 202) {
			if (imm == null) {
				imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			}
			if (isShowInputMethodManager == 2) {
				isShowInputMethodManager = 0;
				imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Idle schedules the index bar to hide after 2000 ms; a fling cancels that pending hide
		// and shows the bar. A touch scroll in search mode arms the keyboard hide done in
		// onScroll.
		switch (scrollState) {
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
			Message hMsg = Message.obtain();
			hMsg.what = EVENT_INDEX_BAR_HIDE;
			handlerMsg.sendMessageDelayed(hMsg, 2000);
			break;
		case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			if (viewType == 202) {
				if (isShowInputMethodManager == 1) {
					isShowInputMethodManager = 2;
				}
			}
			break;
		case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
			handlerMsg.removeMessages(EVENT_INDEX_BAR_HIDE);
			indexBar.setVisibility(View.VISIBLE);
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Taps only toggle checks. They are ignored while recording, so the recipients of a
		// running recording stay fixed, and in block mode.
		if (!isRecording && friendlistSectionAdapter.isBlockMode() == false) {
			friendListCheck(position);

		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// On press, if auto-rotate is on, screenChangeEvent fixes the current orientation; then it
		// either stops a toggle-mode recording or starts a new one. While moving to the message
		// list, presses do nothing.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {

			int autoRotateCheck = 0;
			autoRotateCheck = Settings.System.getInt(getContentResolver(), 
					Settings.System.ACCELEROMETER_ROTATION, 0);
			if (autoRotateCheck == 1) {
				screenChangeEvent();
			}
			
			AudioManager mAudioManager = (AudioManager)getBaseContext().getSystemService(Context.AUDIO_SERVICE);
		    int valueMode = mAudioManager.getRingerMode();
			if (sdrPlayer != null) {
				sdrPlayer.release();
				sdrPlayer = null;
			}
		      
			if (!isMoveMessageListActivity) {
				
				
				// Second press in toggle mode: play the click sound unless it is turned off, then
				// stop and restore the button image.
				if (!bSystemConfigBPT && bBtnPressTalk) {
					if (bBtnPressTalk) {
						if (!((PersonalSystemConfig) DataManager.getIntance().getSystemConfig(this))
								.isTalkBPS()) {
							
							try {
								sdrPlayer = MediaPlayer.create(getBaseContext(),
										R.raw.button_press_sound_02);
								sdrPlayer.start();
							} catch (Exception e) {
								
							}
						}
						
						bBtnPressTalk = false;
						stopAudio();
						if (recordingButton.isEnabled()) {
							recordingButtonBackgroundChange(R.drawable.main_btn_mike_nor);
						}
						
					}
					
				} else {
					// On the start path the click sound plays only when the ringer is in normal
					// mode, and only if it is not turned off in settings.
					if (valueMode == AudioManager.RINGER_MODE_NORMAL) {
						if (!((PersonalSystemConfig) DataManager.getIntance().getSystemConfig(this))
								.isTalkBPS()) {
							try {
								sdrPlayer = MediaPlayer.create(getBaseContext(),
										R.raw.button_press_sound_02);
								sdrPlayer.start();
							} catch (Exception e) {
							}
						}
					}
					bBtnPressTalk = true;
					startAudio();
				}
			}
		}else if (event.getAction() == MotionEvent.ACTION_UP) {
			// On release, orientation goes back to following the sensor, and in hold-to-talk mode
			// the recording stops.
			int autoRotateCheck = 0;
			autoRotateCheck = Settings.System.getInt(getContentResolver(), 
					Settings.System.ACCELEROMETER_ROTATION, 0);
			if (autoRotateCheck == 1) {
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			}
			if (!isMoveMessageListActivity) {
				if (bSystemConfigBPT) {
					bBtnPressTalk = false;
					stopAudio();
					if (recordingButton.isEnabled()) {
						recordingButtonBackgroundChange(R.drawable.main_btn_mike_nor);
					}
				}
			}

		}
		// Returning false leaves the event unconsumed, so the button's own press handling still
		// runs.
		return false;
	}

	/**
	 * Posts the redraw to the UI thread, so ProgressThread and other workers can call it.
	 */
	public void refreshList() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (friendlistSectionAdapter != null)
					friendlistSectionAdapter.notifyDataSetChanged();
			}
		});
	}

	/*
	 * Screen configuration change.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Only logs the change; no layout or state is rebuilt here.
		super.onConfigurationChanged(newConfig);
		IMLog.d("[TALKY]",
				"onConfigurationChanged  "
						+ searchEdit.getText().toString());
	}

	/*
	 * Back key .
	 */
	@Override
	public void onBackPressed() {
		// Order matters: recording stops first, then block mode is left, and only then is exit
		// considered. Exit needs two back presses within 2000 ms, for example at 10000 ms and
		// 11500 ms. A press at 12500 ms would show the toast again and start a new window. In
		// search mode with text, back only clears the search.
		if (bBtnPressTalk) {
			bBtnPressTalk = false;
			stopAudio();
			if (recordingButton.isEnabled()) {
				recordingButtonBackgroundChange(R.drawable.main_btn_mike_nor);
			}
		}
		disibleHoldAndTalk();

		if (friendlistSectionAdapter != null
				&& friendlistSectionAdapter.isBlockMode() == true) {
			friendlistSectionAdapter.setBlockMode(false);
			refreshList();
		} else {
			if (viewType == 201) {

				if (Math.abs(lBackKeyTimeout - System.currentTimeMillis()) > 2000) {
					lBackKeyTimeout = System.currentTimeMillis();
					DataManager
							.getIntance()
							.toastMessage(this,
									getString(R.string.app_close_msg_string),
									17);
				} else {
					isfinish = true;
					// Before closing, work message 2031 is sent and the background push counter is
					// reset.
					IMTaskManager.getIntance().sendMessage(2031);
					MIMSConst.C2DM_COUNT = 0; // background push count reset
					super.onBackPressed();
				}
			} else { // already search mode
				if (searchEdit != null) {
					if (searchEdit.getText().toString().length() == 0) {
						if (Math.abs(lBackKeyTimeout - System
								.currentTimeMillis()) > 2000) {
							lBackKeyTimeout = System.currentTimeMillis();
							DataManager.getIntance().toastMessage(
									this,
									getString(R.string.app_close_msg_string),
									17);
						} else {

							isfinish = true;
							IMTaskManager.getIntance().sendMessage(2031);
							MIMSConst.C2DM_COUNT = 0;
							super.onBackPressed();
						}
					} else {
						searchModeBack(false);
					}
				} else {
					searchModeBack(false);
				}
			}

		}
		DataManager.getIntance().ispassword = false;
	}

	/*
	 * move messagelist . conversation reload..
	 */
	public void moveActivityMessageList() {

		// If the conversation being opened is the one that raised the notification, all
		// notifications are cleared. The activity is added to DataManager.actList and the message
		// list opens as single top. In search mode it then goes back to list mode, marks the
		// contact list for reload in onResume, and clears checks without a redraw.
		if (SessionContext.getInstance().getNotifiedConversation() != null) {
			if (SessionContext.getInstance().getActiveConversation()
					.equals(SessionContext.getInstance()
							.getNotifiedConversation())) {
				NotificationManager NotiManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				NotiManager.cancelAll();
				MIMSConst.NOTI_COUNT = 0;
			}
		}

		DataManager.getIntance();
		DataManager.actList.add(this);
		Intent intent = new Intent(this, MessageListActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);

		if (viewType == 202) {
			isInitChecked = true;
			SessionContext.getInstance().setContactListUpdate(true);
			viewType = 201;
			searchModeBack(false);
			initListChecked(false);
		}
	}

	/**
	 * Sets the active conversation for the checked contacts, creating one if needed, before the
	 * message list opens.
	 */
	public void setConversation() {
		SessionContext.getInstance().setActiveConversation(makeConversation());
	}

	/**
	 * Looks up a conversation with exactly the checked participants and creates one when none
	 * exists, so it never returns null on its own.
	 */
	public Conversation makeConversation() {
		Participants recipient = new Participants();
		getCheckedRecipient(recipient);

		Conversation conv = SessionContext.getInstance()
				.getConversationList().searchConvID(recipient);
		if (conv == null) {
			conv = SessionContext.getInstance().getConversationList()
					.makeConversation(recipient);
		}

		return conv;
	}

	/**
	 * The message must already have a conversation. The audio is stored before it is added to the
	 * conversation, and the raw data is freed only when asked, after both steps.
	 */
	public void audioMessageStore(AudioMessageInfo audioInfo, boolean clear) {
		Conversation c = audioInfo.getConv();

		audioInfo.storeAudio();
		c.addMessage(audioInfo, false);

		if (clear == true) {
			audioInfo.clearRawData();
		}
	}

	/**
	 * Stops any recording started with the talk button and restores its image; exceptions are
	 * swallowed so it can be called from key and lifecycle paths.
	 */
	public void disibleHoldAndTalk() {
		try {
			if (bBtnPressTalk) {
				bBtnPressTalk = false;
				stopAudio();
				if (recordingButton.isEnabled()) {
					recordingButtonBackgroundChange(R.drawable.main_btn_mike_nor);
				}
			}
		} catch (Exception e) {
		}
	}

	/*
	 * Control keys.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Menu, home and search keys stop a running talk-button recording, then the key is handled
		// as usual.
		switch (keyCode) {
		case KeyEvent.KEYCODE_MENU:
		case KeyEvent.KEYCODE_HOME:
		case KeyEvent.KEYCODE_SEARCH:
			disibleHoldAndTalk();
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	/*
	 * start profile..
	 */
	public void showContactProFile(PersonalContact p) {
		// The contact is kept in a field because onCreateDialog starts the ProgressThread that
		// calls lookupContact.
		selectIndexPc = p;
		showDialog(LOOKUP_CONTACT_PROGRESS_DIALOG);
	}

	public void searchModeBack(boolean isUpdate) {
		viewType = 201;
		searchEdit.setText("");
		searchLengtCheck = 0;
	}

	/*
	 * Activity callback funciton. lookup callvack.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result 10016 comes from the profile screen. When it asks to move, the conversation with
		// that single user is found or created, made active, and the message list opens.
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 10016:
				boolean ismove = data.getExtras().getBoolean("ismove");
				String userid = data.getExtras().getString(
						"move_conversation_id");
				if (ismove) {

					Participants recipient = new Participants();
					recipient.add(userid);
					Conversation conv = SessionContext.getInstance()
							.getConversationList().searchConvID(recipient);
					if (conv == null) {
						conv = SessionContext.getInstance()
								.getConversationList().makeConversation(
										recipient);
					}
					SessionContext.getInstance().setActiveConversation(conv);
					DataManager.getIntance().ispassword = false;
					moveActivityMessageList();

				}
				break;
			}
		}

	}

	/**
	 * Runs friendListRefresh or lookupContact off the UI thread, then posts the same code to the
	 * handler, which dismisses the matching dialog.
	 */
	private class ProgressThread extends Thread {
		Handler handler;
		int state;

		ProgressThread(Handler target, int state) {
			handler = target;
			this.state = state;
		}

		@Override
		public void run() {
			Message msg = Message.obtain();
			if (state == REFRESH_PROGRESS_DIALOG) {
				friendListRefresh();
				msg.what = REFRESH_PROGRESS_DIALOG;
			} else if (state == LOOKUP_CONTACT_PROGRESS_DIALOG) {
				lookupContact();
				msg.what = LOOKUP_CONTACT_PROGRESS_DIALOG;
			}
			handler.sendMessage(msg);
		}
	}
	/**
	 * Created during construction on the main thread, so all its cases run there. It is the only
	 * place where work-layer results and worker threads change views.
	 */
	final Handler handlerMsg = new Handler() {

		Result result;

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH_PROGRESS_DIALOG:
				try {
					dismissDialog(REFRESH_PROGRESS_DIALOG);
					// removeDialog is needed so the next showDialog calls onCreateDialog again,
					// which starts a new ProgressThread.
					removeDialog(REFRESH_PROGRESS_DIALOG);
				} catch (Exception e) {
				}
				break;
			case INIT_PROGRESS_DIALOG:
				boolean isInitInfoPopup = true;
				if (msg.getData() != null) {
					// getData never returns null for an android.os.Message, and a missing "error"
					// key reads as false, so the start-up dialogs run unless process set the flag.
					isInitInfoPopup = msg.getData().getBoolean("error") ? false
							: true;
				}

				DataManager.getIntance().cancelProgressDialog();
				if (viewType == 201
						&& isInitInfoPopup) {
					// Start-up dialogs are shown only in list mode. Each call has its own static
					// guard, so a repeat start-up result does not stack dialogs.
					c2dmPopUpCheck();
					initInfoPopup();
					UpgradeCheck(msg);
					UrgentNoticeCheck(msg);

				}
				break;
			case LOOKUP_CONTACT_PROGRESS_DIALOG:
				try {
					dismissDialog(LOOKUP_CONTACT_PROGRESS_DIALOG);
					removeDialog(LOOKUP_CONTACT_PROGRESS_DIALOG);
				} catch (Exception e) {
				}
				break;
			case EVENT_START_UI:

				// The waiting dialog is shown only when DataManager requested it; the flag is
				// cleared before showing, so the dialog appears once.
				if (DataManager.getIntance().isfriendwait) {
					DataManager.getIntance().isfriendwait = false;
					DataManager.getIntance().showProgressDialog(
							FriendListActivity.this,
							getString(R.string.waitting_string));
				}

				// Gives the task manager this activity with work message 2001; its results return
				// through process().
				IMTaskManager.getIntance()
						.sendMessage(2001, FriendListActivity.this);

				break;
			case EVENT_ACTIVITY_FINISH:
				finish();
				break;

			case EVENT_RECORD_BUTTON_PRESSED:
				boolean isPressed = msg.getData().getBoolean("pressed");
				if (recordingButton != null) {

					if (isPressed) {
						if(talkBtnVibrate){
							Context contextValue = getApplicationContext();
			                GeneralUtil util    = new GeneralUtil(contextValue);                
			                util.vibrator();
						}
						if (recordingButton.isEnabled()) {
							recordingButtonBackgroundChange(R.drawable.main_btn_mike_record);
						}
						
					} else {
						if (recordingButton.isEnabled()) {
							recordingButtonBackgroundChange(R.drawable.main_btn_mike_nor);
						}
					}
				}
				break;
			case EVENT_FRIENDLIST_INIT_START:
				// A worker posts the button and title set-up to the UI thread, then
				// EVENT_FRIENDLIST_INIT_END configures the ListView on the UI thread.
				thread = new Thread(new Runnable() {
					public void run() {
						runOnUiThread(new Runnable() {
							public void run() {
								setTextModeButton();
								setFriendListCount(false);
								handlerMsg.sendEmptyMessage(EVENT_FRIENDLIST_INIT_END);
							}
						});
					}
				});
				thread.start();
				break;
			case EVENT_FRIENDLIST_INIT_END:
				setFriendList();
				refreshList();
				break;
			case EVENT_CHECK_SUBSCRIVER_RESULT:
				result = (Result) msg.obj;
				CheckSubscriberResult(result);
				break;
			case EVENT_SEND_MOVE_MESSAGELIST:
				audioMessageStore((AudioMessageInfo) msg.obj, true);
				if (recordingButton.isEnabled()) {
					recordingButtonBackgroundChange(R.drawable.main_btn_mike_nor);
				}
				if (friendlistSectionAdapter == null) {
					break;
				}
				if (friendlistSectionAdapter.getCheckedNum() != 0) {
					if (SessionContext.getInstance().getActiveConversation() != null) {
						// Set before leaving so that talk-button presses are ignored until
						// onResume clears the flag.
						isMoveMessageListActivity = true;
						moveActivityMessageList();
					}
				}
				break;
			case EVENT_SEND_AUDIO_BEGIN_RED_BAR:

				if (recordingButton.isEnabled()) {
					// The recording image differs by mode: hold-to-talk shows the record image,
					// and toggle mode shows a stop image for the next press.
					if (bSystemConfigBPT) {
						recordingButtonBackgroundChange(R.drawable.main_btn_mike_record);
					} else {
						recordingButtonBackgroundChange(R.drawable.main_btn_mike_stop);
					}
				}
				break;
			case EVENT_SEND_AUDIO_BEGIN:

				// A message that started without a conversation gets one from the current checks,
				// and that conversation becomes active before the message is added.
				if (((MessageInfo) msg.obj).getConv() == null) {
					SessionContext.getInstance().setActiveConversation(
							makeConversation());
					((MessageInfo) msg.obj).setConv(SessionContext
							.getInstance().getActiveConversation());
				} else {
					SessionContext.getInstance().setActiveConversation(
							((MessageInfo) msg.obj).getConv());
				}
				((MessageInfo) msg.obj).getConv().addMessage(
						(MessageInfo) msg.obj);
				break;
			case EVENT_SEND_AUDIO_TERMINATE:
				if (recordingButton.isEnabled()) {
					recordingButtonBackgroundChange(R.drawable.main_btn_mike_nor);
				}
				audioMessageStore((AudioMessageInfo) msg.obj, true);
				break;
			case EVENT_BLOCK_RESULT:
				DataManager.getIntance().cancelProgressDialog();
				// After a block or unblock, or a refresh of the contact list, search mode re-runs
				// the search and list mode rebuilds the list from the reloaded data.
				if (viewType == 202) {
					searchResult();
				} else {
					PersonalContactList.getIntance().getInitData();
					friendlistArraylistData = PersonalContactList.getIntance()
							.getSortedMemberList();
					if (friendlistSectionAdapter != null) {
						setFriendlistItemArray(friendlistArraylistData);
						setFriendListCount(false);
					}
				}
				break;
			case EVENT_INDEX_BAR_HIDE:
				indexBar.setVisibility(View.GONE);
				break;
			case EVENT_ADDRESS_FINISH:
				DataManager.getIntance().ispassword = false;
				isfinish=true;
				finish();
				break;

			case EVENT_URGENT_NOTICE_PROCESS:
				result = (Result) msg.obj;
				urgentNoticePopup(result.getText());
				break;

			case EVENT_UPGRADE_PROCESS:
				upgradePopup(DataManager.getIntance().getUpgradeInfo());
				break;

			case EVENT_PROFILE:
				if (!isRecording && friendlistSectionAdapter.isBlockMode() == false) {
					if (msg.obj != null) {
						PersonalContact p = (PersonalContact) msg.obj;
						showContactProFile(p);
					}
				}
				break;
			case EVENT_ERROR_RECODEING:
				textButton.setEnabled(true);
                recordingButton.setEnabled(true);
                recordingButtonBackgroundChange(R.drawable.main_btn_mike_nor);
				break;

			case 1039:
				
				// The tab badge is updated only while the app is in the foreground.
				if(IMManager.getInstance(FriendListActivity.this).isAppForeground()){
					Main_Tab.setNotiCount();
				}
				break;
			}
		}
	};

	@Override
	protected Dialog onCreateDialog(int id) {
		// Both dialog ids start their ProgressThread while the dialog is being created, so the
		// work starts when showDialog is called. Any other id returns null.
		boolean progress = false;

		ProgressDialog progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getString(R.string.waitting_string));
		progressDialog.setCancelable(false);

		switch (id) {
		case REFRESH_PROGRESS_DIALOG:
			progress = true;
			new ProgressThread(handlerMsg, REFRESH_PROGRESS_DIALOG).start();
			break;
		case LOOKUP_CONTACT_PROGRESS_DIALOG:
			progress = true;
			new ProgressThread(handlerMsg, LOOKUP_CONTACT_PROGRESS_DIALOG)
					.start();
			break;
		}
		if (!progress) {
			progressDialog = null;
		}
		return progressDialog;
	}

	/**
	 * Shows the upgrade dialog when the server version compares above the stored one, when the
	 * upgrade is required, or when onPause hid it. The new version is stored (unless the screen is
	 * moving to the message
	 * list) along with the download URL. Cancelling a required upgrade finishes the activity, and
	 * either button clears the pending upgrade info.
	 */
	public void upgradePopup(UpgradeInfo upgradeInfo) {
		if (upgradeInfo != null) {
			boolean isUpgradePopup = false;
			String versionInfo = ((PersonalSystemConfig) DataManager
					.getIntance().getSystemConfig(this))
					.getNewVersionInfo();

			if (Utils.compareString(upgradeInfo.getVersion(), versionInfo) > 0
					|| mUpgradePopupReShow) {
				isUpgradePopup = true;
			}

			if (isUpgradePopup || upgradeInfo.isRequireUpgrade()) {
				if (!mUpgradePopupExecuted) {
					String message = "";
					if (upgradeInfo.isRequireUpgrade()) {
						isRequireUpgrade = true;
						message = getString(R.string.upgrade_Require_inof_contants);
					} else {
						isRequireUpgrade = false;
						message = getString(R.string.upgrade_inof_contants);
					}
					if (upgradeInfo.getReleaseNote() != null) {
						message += "\n" + upgradeInfo.getReleaseNote();
					}
					if(isMoveMessageListActivity == false){
						((PersonalSystemConfig) DataManager.getIntance()
								.getSystemConfig(this)).setNewVersionInfo(
								upgradeInfo.getVersion());
					}
					((PersonalSystemConfig) DataManager.getIntance()
							.getSystemConfig(this)).setNewVersionUrl(upgradeInfo
							.getDownloadURL());
					((PersonalSystemConfig) DataManager.getIntance()
							.getSystemConfig(this)).store();
					
					if (!mUpgradePopupExecuted) {
						// The branches follow the static flags: show the instance hidden by
						// onPause, show an instance put off by the password screen, show an
						// existing instance, or build one. Each branch puts the show off again if
						// PassWordActivity is still on screen.
						if (mUpgradePopupReShow) {
							if (!PassWordActivity.mPassWordActivityShowing) {
								try {
									if (mUpgradePopupInstance != null) {
										mUpgradePopupInstance.show();
										mUpgradePopupExecuted = true;
										mUpgradePopupReShow = false;
									}
								} catch (Exception e) {
								}
							} else {
								mUpgradePopupPasswordAdjust = true;
								mUpgradePopupReShow = false;
							}
						} else if (mUpgradePopupPasswordAdjust) {
							if (!PassWordActivity.mPassWordActivityShowing) {
								try {
									mUpgradePopupInstance.show();
									mUpgradePopupExecuted = true;
									mUpgradePopupPasswordAdjust = false;
								} catch (Exception e) {
								}
							} else {
								mUpgradePopupPasswordAdjust = true;
							}
						} else {
							if (mUpgradePopupInstance != null) {
								if (!PassWordActivity.mPassWordActivityShowing) {
									try {
										mUpgradePopupInstance.show();
										mUpgradePopupExecuted = true;
									} catch (Exception e) {
									}
								} else {
									mUpgradePopupPasswordAdjust = true;
								}
							} else {
								// The dialog is built on the parent activity when there is one,
								// such as a tab host, so it opens over the whole screen.
								Activity ac = getParent();
								if (ac == null) {
									ac = this;
								}
								String positiveButton = getString(R.string.popup_ok_button_string);
								String NegativeButton = getString(R.string.button_cancel);
								upgradePopup = new AlertDialog.Builder(ac);
								upgradePopup
										.setTitle(getString(R.string.upgrade_inof));
								upgradePopup.setMessage(message);

								upgradePopup.setPositiveButton(positiveButton,
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												updateDownloadUrl();
												DataManager
														.getIntance()
														.setUpgradeInfo(null);
												mUpgradePopupExecuted = false;
											}
										});
								upgradePopup.setNegativeButton(NegativeButton,
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												if (isRequireUpgrade) {
													mUpgradePopupExecuted = false;
													handlerMsg
															.sendEmptyMessage(EVENT_ACTIVITY_FINISH);
												} else {
													mUpgradePopupExecuted = false;
												}
												DataManager
														.getIntance()
														.setUpgradeInfo(null);
											}
										});
								upgradePopup.setCancelable(false);
								mUpgradePopupInstance = upgradePopup.create();

								if (!PassWordActivity.mPassWordActivityShowing) {
									try {
										if (mUpgradePopupInstance != null) {
											mUpgradePopupInstance.show();
											mUpgradePopupExecuted = true;
										}
									} catch (Exception e) {
									}
								} else {
									mUpgradePopupPasswordAdjust = true;
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Shows the notice text as HTML in a dialog that cannot be cancelled; OK finishes the
	 * activity. It uses the same reshow and password deferral steps as the upgrade dialog.
	 */
	public void urgentNoticePopup(String contents) {
		if (!mUrgentNoticePopupExecuted) {
			if (mUrgentNoticePopupReShow) {
				if (!PassWordActivity.mPassWordActivityShowing) {
					try {
						if (mUrgentNoticePopupInstance != null) {
							mUrgentNoticePopupInstance.show();
							mUrgentNoticePopupExecuted = true;
							mUrgentNoticePopupReShow = false;
						}
					} catch (Exception e) {
					}
				} else {
					mUrgentNoticePopupPasswordAdjust = true;
					mUrgentNoticePopupReShow = false;
				}
			} else if (mUrgentNoticePopupPasswordAdjust) {
				if (!PassWordActivity.mPassWordActivityShowing) {
					try {
						mUrgentNoticePopupInstance.show();
						mUrgentNoticePopupExecuted = true;
						mUrgentNoticePopupPasswordAdjust = false;
					} catch (Exception e) {
					}
				} else {
					mUrgentNoticePopupPasswordAdjust = true;
				}
			} else {
				if (mUrgentNoticePopupInstance != null) {
					if (!PassWordActivity.mPassWordActivityShowing) {
						try {
							mUrgentNoticePopupInstance.show();
							mUrgentNoticePopupExecuted = true;
						} catch (Exception e) {
						}
					} else {
						mUrgentNoticePopupPasswordAdjust = true;
					}
				} else {
					Activity ac = getParent();
					if (ac == null) {
						ac = this;
					}
					String positiveButton = getString(R.string.popup_ok_button_string);
					urgentNoticePopup = new AlertDialog.Builder(ac);
					urgentNoticePopup
							.setTitle(getString(R.string.urgent_notice));
					urgentNoticePopup.setMessage(Html.fromHtml(contents));
					urgentNoticePopup.setPositiveButton(positiveButton,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									mUrgentNoticePopupExecuted = false;
									handlerMsg.sendEmptyMessage(EVENT_ACTIVITY_FINISH);
								}
							});
					urgentNoticePopup.setCancelable(false);
					mUrgentNoticePopupInstance = urgentNoticePopup.create();

					if (!PassWordActivity.mPassWordActivityShowing) {
						try {
							if (mUrgentNoticePopupInstance != null) {
								mUrgentNoticePopupInstance.show();
								mUrgentNoticePopupExecuted = true;
							}
						} catch (Exception e) {
						}
					} else {
						mUrgentNoticePopupPasswordAdjust = true;
					}
				}
			}
		}
	}

	/**
	 * The positive button, labelled with info_button_cancel, turns off this dialog in the stored
	 * config for good. The negative OK button, added only when isCancelButton is set, just stops
	 * this instance from offering it again.
	 */
	public void infoAlertPopup(String title, String message, int state,
			boolean isCancelButton) {
		if (!mInfoAlertPopupExecuted) {
			if (mInfoAlertPopupReShow) {
				if (!PassWordActivity.mPassWordActivityShowing) {
					try {
						if (mInfoAlertPopupInstance != null) {
							mInfoAlertPopupInstance.show();
							mInfoAlertPopupExecuted = true;
							mInfoAlertPopupReShow = false;
						}
					} catch (Exception e) {
					}
				} else {
					mInfoAlertPopupPasswordAdjust = true;
					mInfoAlertPopupReShow = false;
				}

			} else if (mInfoAlertPopupPasswordAdjust) {
				if (!PassWordActivity.mPassWordActivityShowing) {
					try {
						mInfoAlertPopupInstance.show();
						mInfoAlertPopupExecuted = true;
						mInfoAlertPopupPasswordAdjust = false;
					} catch (Exception e) {
					}
				} else {
					mInfoAlertPopupPasswordAdjust = true;
				}
			} else {
				if (mInfoAlertPopupInstance != null) {
					if (!PassWordActivity.mPassWordActivityShowing) {
						try {
							mInfoAlertPopupInstance.show();
							mInfoAlertPopupExecuted = true;
						} catch (Exception e) {
						}
					} else {
						mInfoAlertPopupPasswordAdjust = true;
					}
				} else {
					Activity ac = getParent();
					if (ac == null) {
						ac = this;
					}
					String positiveButton = getString(R.string.info_button_cancel);
					String NegativeButton = getString(R.string.popup_ok_button_string);
					infoAlertPopup = new AlertDialog.Builder(ac);
					infoAlertPopup.setTitle(title);
					infoAlertPopup.setMessage(message);

					infoAlertPopup.setPositiveButton(positiveButton,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									((PersonalSystemConfig) DataManager
											.getIntance().getSystemConfig(
													FriendListActivity.this))
											.setInitInfoPopup(false);
									((PersonalSystemConfig) DataManager
											.getIntance().getSystemConfig(
													FriendListActivity.this))
											.store();
									mInfoAlertPopupExecuted = false;
								}
							});
					if (isCancelButton) {
						infoAlertPopup.setNegativeButton(NegativeButton,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										mInfoAlertPopupExecuted = false;
										mInfoAlertPopupOKSelected = true;
									}
								});
					}
						mInfoAlertPopupInstance = infoAlertPopup.create();
					if (!PassWordActivity.mPassWordActivityShowing) {

						try {
							if (mInfoAlertPopupInstance != null) {
								mInfoAlertPopupInstance.show();
								mInfoAlertPopupExecuted = true;
							}
						} catch (Exception e) {
						}
					} else {
						mInfoAlertPopupPasswordAdjust = true;
					}
				}
			}
		}
	}

	/**
	 * Where Utils.IsC2DMVersionCheck is true, it offers the push dialog when no registration id is
	 * stored and c2dmgoogle equals 2. Otherwise it offers it while the stored c2dmversion flag is
	 * set.
	 */
	public void c2dmPopUpCheck() {
		boolean isc2dmver = ((PersonalSystemConfig) DataManager.getIntance()
				.getSystemConfig(this)).isC2dmversion();
		int isc2dmgoogle = ((PersonalSystemConfig) DataManager.getIntance()
				.getSystemConfig(this)).getC2dmgoogle();
		String regid = DataManager.getIntance()
				.getSystemConfig(this).getC2dmRegistrationId();
		if (Utils.IsC2DMVersionCheck()) {
			if ((regid == null || regid.trim().length() == 0)
					&& isc2dmgoogle == 2) {
				if (!mShowC2dmPopupOKSelected) {
					showC2dmPopUp(
							getString(R.string.join_membership_title_popup4),
							getString(R.string.c2dm_google_popup), false);
				}
			}
		} else {
			if (isc2dmver) {
				if (!mShowC2dmPopupOKSelected) {
					showC2dmPopUp(
							getString(R.string.join_membership_title_popup4),
							getString(R.string.c2dm_version_popup), true);
				}
			}
		}
	}

	/**
	 * The positive button saves the choice so the dialog is not shown again: it clears c2dmversion
	 * when isver is true, or sets c2dmgoogle to 1 otherwise. The OK button only suppresses it for
	 * this instance.
	 */
	public void showC2dmPopUp(String title, String message, final boolean isver) {
		if (!mShowC2dmPopupExecuted) {
			if (mShowC2dmPopupReShow) {
				if (!PassWordActivity.mPassWordActivityShowing) {
					try {
						if (mShowC2dmPopupInstance != null) {
							mShowC2dmPopupInstance.show();
							mShowC2dmPopupExecuted = true;
							mShowC2dmPopupReShow = false;
						}
					} catch (Exception e) {
					}
				} else {
					mShowC2dmPopupPasswordAdjust = true;
					mShowC2dmPopupReShow = false;
				}
			} else if (mShowC2dmPopupPasswordAdjust) {
				if (!PassWordActivity.mPassWordActivityShowing) {
					try {
						mShowC2dmPopupInstance.show();
						mShowC2dmPopupExecuted = true;
						mShowC2dmPopupPasswordAdjust = false;
					} catch (Exception e) {
					}
				} else {
					mShowC2dmPopupPasswordAdjust = true;
				}
			} else {
				if (mShowC2dmPopupInstance != null) {
					if (!PassWordActivity.mPassWordActivityShowing) {
						try {
							mShowC2dmPopupInstance.show();
							mShowC2dmPopupExecuted = true;
						} catch (Exception e) {
						}
					} else {
						mShowC2dmPopupPasswordAdjust = true;
					}
				} else {
					Activity ac = getParent();
					if (ac == null) {
						ac = this;
					}
					showC2dmPopUp = new AlertDialog.Builder(ac);
					showC2dmPopUp.setTitle(title);
					showC2dmPopUp.setMessage(message);

					showC2dmPopUp.setPositiveButton(
							getString(R.string.info_button_cancel),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									if (isver) {
										((PersonalSystemConfig) DataManager
												.getIntance()
												.getSystemConfig(
														FriendListActivity.this))
												.setC2dmversion(false);
									} else {
										((PersonalSystemConfig) DataManager
												.getIntance()
												.getSystemConfig(
														FriendListActivity.this))
												.setC2dmgoogle(1);
									}
									((PersonalSystemConfig) DataManager
											.getIntance().getSystemConfig(
													FriendListActivity.this))
											.store();
									mShowC2dmPopupExecuted = false;
								}
							});
					showC2dmPopUp.setNegativeButton(
							getString(R.string.popup_ok_button_string),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									mShowC2dmPopupExecuted = false;
									mShowC2dmPopupOKSelected = true;
								}
							});
					mShowC2dmPopupInstance = showC2dmPopUp.create();

					if (!PassWordActivity.mPassWordActivityShowing) {
						try {
							if (mShowC2dmPopupInstance != null) {
								mShowC2dmPopupInstance.show();
								mShowC2dmPopupExecuted = true;
							}
						} catch (Exception e) {
						}
					} else {
						mShowC2dmPopupPasswordAdjust = true;
					}
				}
			}
		}
	}

	/**
	 * Hides rather than dismisses each showing dialog and marks it ReShow, so the next call to its
	 * show method reuses the same instance.
	 */
	public void popUpsExecuteCheckHide() {

		if (mInfoAlertPopupExecuted) {
			mInfoAlertPopupReShow = true;
			try {
				if (mInfoAlertPopupInstance != null) {
					mInfoAlertPopupInstance.hide();
					mInfoAlertPopupExecuted = false;
				}
			} catch (Exception e) {
			}
		}
		if (mShowC2dmPopupExecuted) {
			mShowC2dmPopupReShow = true;
			try {
				if (mShowC2dmPopupInstance != null) {
					mShowC2dmPopupInstance.hide();
					mShowC2dmPopupExecuted = false;
				}
			} catch (Exception e) {
			}
		}

		if (mUpgradePopupExecuted) {
			mUpgradePopupReShow = true;
			try {
				if (mUpgradePopupInstance != null) {
					mUpgradePopupInstance.hide();
					mUpgradePopupExecuted = false;
				}
			} catch (Exception e) {
			}
		}

		if (mUrgentNoticePopupExecuted) {
			mUrgentNoticePopupReShow = true;
			try {
				if (mUrgentNoticePopupInstance != null) {
					mUrgentNoticePopupInstance.hide();
					mUrgentNoticePopupExecuted = false;
				}
			} catch (Exception e) {
			}
		}

		if (mDataAllDeletePopupExecuted) {
			mDataAllDeletePopupReShow = true;
			try {
				if (mDataAllDeletePopupInstance != null) {
					mDataAllDeletePopupInstance.hide();
					mDataAllDeletePopupExecuted = false;
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Dismisses every static dialog and clears its builder and all three flags, so the next call
	 * builds a new dialog for the current window.
	 */
	public static void popUpsInstanceDismiss() {

		try {
			if (mInfoAlertPopupInstance != null) {
				mInfoAlertPopupInstance.dismiss();
				mInfoAlertPopupInstance = null;
				mInfoAlertPopupExecuted = false;
				mInfoAlertPopupReShow = false;
				mInfoAlertPopupPasswordAdjust = false;
				if (infoAlertPopup != null) {
					infoAlertPopup = null;
				}
			}
		} catch (Exception e) {
		}

		try {
			if (mShowC2dmPopupInstance != null) {
				mShowC2dmPopupInstance.dismiss();
				mShowC2dmPopupInstance = null;
				mShowC2dmPopupExecuted = false;
				mShowC2dmPopupReShow = false;
				mShowC2dmPopupPasswordAdjust = false;
				if (showC2dmPopUp != null) {
					showC2dmPopUp = null;
				}
			}
		} catch (Exception e) {
		}

		try {
			if (mUpgradePopupInstance != null) {
				mUpgradePopupInstance.dismiss();
				mUpgradePopupInstance = null;
				mUpgradePopupExecuted = false;
				mUpgradePopupReShow = false;
				mUpgradePopupPasswordAdjust = false;
				if (upgradePopup != null) {
					upgradePopup = null;
				}
			}
		} catch (Exception e) {
		}

		try {
			if (mUrgentNoticePopupInstance != null) {
				mUrgentNoticePopupInstance.dismiss();
				mUrgentNoticePopupInstance = null;
				mUrgentNoticePopupExecuted = false;
				mUrgentNoticePopupReShow = false;
				mUrgentNoticePopupPasswordAdjust = false;
				if (urgentNoticePopup != null) {
					urgentNoticePopup = null;
				}
			}
		} catch (Exception e) {
		}

		try {
			if (mDataAllDeletePopupInstance != null) {
				mDataAllDeletePopupInstance.dismiss();
				mDataAllDeletePopupInstance = null;
				mDataAllDeletePopupExecuted = false;
				mDataAllDeletePopupReShow = false;
				mDataAllDeletePopupPasswordAdjust = false;
				if (dataAllDeletePopup != null) {
					dataAllDeletePopup = null;
				}
			}
		} catch (Exception e) {
		}

	}

	/**
	 * The dialog cannot be cancelled; OK shows a waiting dialog, sets the service join state to 0,
	 * sends work message 2024 and moves to registration. It uses the same reshow and password
	 * deferral steps as the other dialogs.
	 */
	public void dataAllDeletePopup(String title, String message) {
		if (!mDataAllDeletePopupExecuted) {
			if (mDataAllDeletePopupReShow) {
				if (!PassWordActivity.mPassWordActivityShowing) {
					try {
						if (mDataAllDeletePopupInstance != null) {
							mDataAllDeletePopupInstance.show();
							mDataAllDeletePopupExecuted = true;
							mDataAllDeletePopupReShow = false;
						}
					}catch(Exception e) {
					}
				}else {
					mDataAllDeletePopupPasswordAdjust = true;
					mDataAllDeletePopupReShow = false;
				}
				 
			} else if (mDataAllDeletePopupPasswordAdjust) {
				if (!PassWordActivity.mPassWordActivityShowing) {
					try {
						mDataAllDeletePopupInstance.show();
						mDataAllDeletePopupExecuted = true;
						mDataAllDeletePopupPasswordAdjust = false;
					}catch(Exception e) {
					}
				}else {
					mDataAllDeletePopupPasswordAdjust = true;
				}
				
			} else {
				if (mDataAllDeletePopupInstance != null) {
					if (!PassWordActivity.mPassWordActivityShowing) {
						try {
							mDataAllDeletePopupInstance.show();
							mDataAllDeletePopupExecuted = true;
						}catch(Exception e) {
						}
					}else {
						mDataAllDeletePopupPasswordAdjust = true;
					}
					
				} else {
					Activity ac = getParent();
					if (ac == null) {
						ac = this;
					}
					String positiveButton = getString(R.string.popup_ok_button_string);
					dataAllDeletePopup = new AlertDialog.Builder(ac);
					dataAllDeletePopup.setTitle(title);
					dataAllDeletePopup.setMessage(message);
					dataAllDeletePopup.setPositiveButton(positiveButton,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									DataManager.getIntance().showProgressDialog(
											FriendListActivity.this,
											getString(R.string.waitting_string));
									PersonalInfo perInfo = DataManager
											.getIntance().getPersonalInfo(
													FriendListActivity.this);
									if (perInfo != null) {
										perInfo.setServiceJoinState(0);
									}
									IMTaskManager.getIntance().sendMessage(2024);
									mDataAllDeletePopupExecuted = false;
									joinMembership();
								}
							});
					dataAllDeletePopup.setCancelable(false);
					mDataAllDeletePopupInstance = dataAllDeletePopup.create();
					if (!PassWordActivity.mPassWordActivityShowing) {
						try {
							if (mDataAllDeletePopupInstance != null) {
								mDataAllDeletePopupInstance.show();
								mDataAllDeletePopupExecuted = true;
							}
						}catch(Exception e) {
						}
					}else {
						mDataAllDeletePopupPasswordAdjust = true;
					}
					
				}
			}
		}
	}

	/**
	 * Shows or hides a black overlay over the list; alpha 200 of 255 lets about 22% of the list
	 * show through.
	 */
	public void setAlphaFriendListView(boolean isAlpha) {
		TextView alphaView = (TextView) findViewById(R.id.friendlist_alpha_view);
		if (isAlpha) {
			alphaView.setBackgroundColor(Color.BLACK);
			alphaView.setVisibility(View.VISIBLE);
			alphaView.getBackground().setAlpha(200);
		} else {
			alphaView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Applies only in hold-to-talk mode, so a rotation during a press does not restart the screen.
	 * It maps the current display rotation to the matching fixed orientation, with a separate
	 * table when isTablePcCheck is true. On non-tablet devices, rotation 180 has no case, so no
	 * lock is applied.
	 */
	public void screenChangeEvent() {
		if(bSystemConfigBPT){
			WindowManager windowManager = (WindowManager)this.getSystemService(Context.WINDOW_SERVICE); 
	        Display display = windowManager.getDefaultDisplay(); 
	        int orientationInt = display.getOrientation(); 
	        
			if(DataManager.getIntance().isTablePcCheck()){
					switch(orientationInt){
					case Surface.ROTATION_0:
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
						break;
						
					case Surface.ROTATION_270:
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
						break;
							
					case Surface.ROTATION_180:
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
						break;
						
					case Surface.ROTATION_90:
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
						break;
							
						}
			}else{
					switch(orientationInt){
					case Surface.ROTATION_0:
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
						break;
						
					case Surface.ROTATION_270:
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
						break;
						
					case Surface.ROTATION_90:
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
						break;
							
					}
			}
		}
	}

}
