/*
 * Shows the session's conversations in a ListView and opens the message list for the one the user
 * taps or long-presses. On create it shows a progress dialog and posts EVENT_CONVERSATGION_INIT to
 * handlerMsg. That starts a worker thread to load the conversation vector, and the worker posts
 * EVENT_CONVERSATGION_END back, where the adapter gets the data and the dialog is closed. Messages
 * from IMTaskManager reach process() because the activity registers its handler as the task
 * manager's target; most of them only redraw the list or hand work to handlerMsg, and deletions
 * use the same worker-then-END path. onResume reloads the list and offers any pending upgrade
 * through a dialog whose showing is tracked by flags, so it appears once and is deferred while
 * PassWordActivity is showing.
 */
package com.norvono.im.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.norvono.im.data.AudioMessageInfo;
import com.norvono.im.data.Conversation;
import com.norvono.im.data.MIMSConst;
import com.norvono.im.data.PersonalSystemConfig;
import com.norvono.im.data.Result;
import com.norvono.im.data.SessionContext;
import com.norvono.im.data.UpgradeInfo;
import com.norvono.im.work.IMTaskManager;
import com.norvono.util.IMLog;
import com.norvono.util.Utils;

import java.util.Date;
import java.util.Vector;

public class ConversationActivity
	extends IMActivity
	implements View.OnClickListener {
	
	/**
	 * handlerMsg answers this code by calling finish(); it is posted when a required upgrade is
	 * declined.
	 */
	final int EVENT_ACTIVITY_FINISH = 314;
	
	/**
	 * Message codes for handlerMsg and timerHandler; INIT and END bracket the background load, and
	 * a delete reuses END to rebind the adapter and close the dialog.
	 */
	static final int EVENT_RECORD_BUTTON_ENABLED = 1;
	static final int EVENT_RECORD_BUTTON_PRESSED = 2;
	static final int EVENT_CONVERSATGION_INIT = 3;
	static final int EVENT_CONVERSATGION_END = 4;
	static final int EVENT_SEND_AUDIO_SAVE = 5;
	static final int EVENT_DELETE_PROGRESS = 100;
	static final int INIT_CONVERSATION_DIALOG = 6;

	/**
	 * Created with the activity on the main thread; the one message it acts on clears the active
	 * conversation, and setStartFocusTimer schedules it.
	 */
	private Handler timerHandler = new TimerHandler();
	
	ConversationMultAdapter conversationAdapter;
	/**
	 * Each load replaces this reference rather than filling it, so the adapter must be given the
	 * new vector through setConversationItemArray. Click and context-menu positions index into it.
	 */
	Vector<Conversation> conversationArraylistData;
	/**
	 * Built once by upgradePopup; later calls show this same instance again instead of building a
	 * new one.
	 */
	AlertDialog mUpgradePopupInstance = null;
	TextView selectConversationInfo;
	ListView conversationList;
	/**
	 * Time of the last back press that showed the exit toast; it starts at 0, so the first press
	 * always shows the toast.
	 */
	long lBackKeyTimeout;
	/**
	 * Worker for a load or a delete; only the most recent one is referenced.
	 */
	Thread thread;

	private boolean isRecording;
	/**
	 * True between onResume and onPause; item clicks are ignored while it is false.
	 */
	private boolean isForegroundActivity;

	Button titleMenuBtn;
	
	AlertDialog.Builder upgradePopup = null;

	boolean mUpgradePopupReShow = false;
	/**
	 * Set once the upgrade dialog is shown and cleared by either of its buttons; while it is true,
	 * upgradePopup shows nothing.
	 */
	boolean mUpgradePopupExecuted = false;
	/**
	 * Set when the dialog could not be shown because PassWordActivity was showing, so a later
	 * upgradePopup call shows the existing instance.
	 */
	boolean mUpgradePopupPasswordAdjust = false;
	
	/**
	 * Chosen on each upgradePopup call; decides whether the negative button also finishes the
	 * activity.
	 */
	boolean isRequireUpgrade = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IMLog.d("[TALKY]","ConversationActivity onCreate getFlags() == "+getIntent().getFlags());
		setContentView(R.layout.conversation_activity);
		
		// Route task-manager messages to this activity before anything can post to it.
		IMTaskManager.getIntance().sethTarget(handler);
		initlayout();
		
		// This dialog stays up until EVENT_CONVERSATGION_END handling cancels it after the
		// background load.
		DataManager.getIntance().showProgressDialog(this, getString(R.string.waitting_string));
		
		handlerMsg.sendEmptyMessage(EVENT_CONVERSATGION_INIT);
	}

	@Override
	public void onBackPressed() {

		// In delete mode, back only leaves delete mode and redraws the list; the exit timer is not
		// touched.
		if (conversationAdapter != null && conversationAdapter.isDelMode()) {
			conversationAdapter.setDelMode(false);
			refreshList();
		} else {
			// a second back press within 2 seconds closes the app
			if (Math.abs(lBackKeyTimeout - System.currentTimeMillis()) > 2000) {
				// Example: a press at t=10000 stores the time and shows the toast. A press at
				// t=11500 differs by 1500 and exits. A press at t=13000 differs by 3000, so it
				// only shows the toast again and restarts the window.
				lBackKeyTimeout = System.currentTimeMillis();
				DataManager.getIntance().toastMessage(this, getString(R.string.app_close_msg_string), 17);
			} else {
				// Send 2031 to the task manager and reset the C2DM counter before the default back
				// handling runs.
				IMTaskManager.getIntance().sendMessage(2031);
				MIMSConst.C2DM_COUNT = 0;
				
				super.onBackPressed();
				
			}
		}
	}

	@Override
	protected void onResume() {
		IMLog.d("[TALKY]","ConversationActivity onResume getFlags() == "+getIntent().getFlags());
		super.onResume();
		isForegroundActivity = true;
		// When the session reports a login from another device, the parent, which must be a
		// Main_Tab, is switched to tab 0 and nothing is reloaded.
		if(SessionContext.getInstance().isOtherDeviceLogin()) {
			((Main_Tab)getParent()).tabHost.setCurrentTab(0);
		}
		else {
			
			SessionContext.getInstance().setCurrentScreen(2);
			
			// Registered again on each resume so task-manager messages come here once this screen
			// is back in front.
			IMTaskManager.getIntance().sethTarget(handler);
			// Delete mode never survives leaving and returning; the flag is reset before the list
			// is reloaded and redrawn.
			if (conversationAdapter != null && conversationAdapter.isDelMode()) {
				conversationAdapter.setDelMode(false);
			}
			conversationDataLoad();
			refreshList();
		}
		
		if(!SessionContext.getInstance().isNetworkAvailable()) {
			IMLog.w("[TALKY]", "1128 conversation reset");
			// Without a network, 3002 is put at the front of the work queue, but only when none is
			// already pending, so repeated resumes do not stack copies.
			if(!IMTaskManager.getIntance().hasMessagesInWork(3002)) {
				
				IMTaskManager.getIntance().sendInWorkMessageAtFront(3002);
			}
			
		}
		
		// 업데이트 버전 확인
		if(DataManager.getIntance().getUpgradeInfo() != null) {
			// The pending upgrade is offered on every resume; upgradePopup itself decides whether
			// anything is shown.
			upgradePopup(DataManager.getIntance().getUpgradeInfo());
		}
		
		DataManager.getIntance().defaultLogin();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		IMTaskManager.getIntance().sethTarget(handler);
	}

	@Override
	protected void onPause() {
		if (conversationAdapter != null && conversationAdapter.isDelMode()) {
			conversationAdapter.alertClose();
		}
		super.onPause();
		isForegroundActivity = false;
		// The shared progress dialog is cancelled so it is not left open over a paused screen.
		DataManager.getIntance().cancelProgressDialog();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	public void init() {
		
		// Volume keys on this screen adjust the music stream.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		// Only reassigns the field on the worker thread; the adapter receives the vector when
		// EVENT_CONVERSATGION_END runs.
		setConversationList();
	}

	/**
	 * Sets the adapter over an empty vector first, so the list has a working adapter before the
	 * background load finishes.
	 */
	public void initlayout() {

		conversationArraylistData = new Vector<Conversation>();

		conversationAdapter = new ConversationMultAdapter(this, conversationArraylistData);

		conversationList = (ListView) findViewById(R.id.conversation_list);

		titleMenuBtn = (Button) findViewById(R.id.conversation_title_menu_btn);

		conversationList.setDivider(getResources().getDrawable(R.color.listview_line));
		conversationList.setDividerHeight(1);

		conversationList.setAdapter(conversationAdapter);
		conversationList.setOnItemClickListener(mItemClickListener);
		
		titleMenuBtn.setOnClickListener(this);
	}

	
	public void setConversationList() {

		// When the session has no conversation list, the previous vector is kept.
		if (SessionContext.getInstance().getConversationList() != null) {
			conversationArraylistData = SessionContext.getInstance().getConversationList().load();
		}
	}

	public void recipientListPopup(String[] recipient) {

	}

	public void setSelectConversationInfoDisplay(String temp) {

	}

	/**
	 * Reloads on the calling thread, unlike the worker path used at create. It does not notify the
	 * adapter, so callers follow it with refreshList.
	 */
	public void conversationDataLoad() {
		
		if (conversationAdapter != null && SessionContext.getInstance().getConversationList() != null) {
			conversationArraylistData = SessionContext.getInstance().getConversationList().load();
			conversationAdapter.setConversationItemArray(conversationArraylistData);
		}
	}

	public void selectedListItemInit() {
		setSelectConversationInfoDisplay("");
		SessionContext.getInstance().setActiveConversation(null);
	}

	/**
	 * True only when pDate has the same year, month and day of month as now. Example: 5 March against a
	 * current 5 March gives true; against 6 March it gives false.
	 */
	public boolean todayDateDifference(long pDate) {
		Date d = new Date(pDate);
		Date d2 = new Date();
		if (d.getYear() == d2.getYear() && d.getMonth() == d2.getMonth()) {
			if (d.getDate() == d2.getDate()) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	@Override
	public void process(Message msg) {
		Message hMsg = Message.obtain();
		Bundle b = new Bundle();

		
		switch (msg.what) {

		case 1010:
			refreshList();

			break;
		case 1016:
			refreshList();
			break;
		case 1011:
		case 1012:

			// Post 1039 so that handlerMsg updates the tab's notification count, then redraw.
			handlerMsg.sendEmptyMessage(1039);
			refreshList();

			break;
		case 1013:
			refreshList();
			break;

		case 1014:
		case 1015:

			// Audio is stored through EVENT_SEND_AUDIO_SAVE with clear=true, so its raw data is
			// dropped after storing; msg.obj must be an AudioMessageInfo.
			b.putBoolean("clear", true);
			hMsg.setData(b);
			hMsg.obj = msg.obj;
			hMsg.what = EVENT_SEND_AUDIO_SAVE;
			handlerMsg.sendMessage(hMsg);

			refreshList();
			break;
		
		case 1035:
			final Result result = (Result) msg.obj;
			if (result != null && result.getCode() != 0) result.getCode();
			// Any 1035 result closes the progress dialog.
			DataManager.getIntance().cancelProgressDialog();
			break;
		case 1039:
			handlerMsg.sendEmptyMessage(1039);

			break;
		
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		menu.clear();
		inflater.inflate(R.menu.conversation_button_menu, menu);
		// The first menu item is hidden while there are no conversations.
		if (conversationArraylistData.size() == 0) {
			menu.getItem(0).setVisible(false);
		}

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.conversation_delete_menu:
			// While delete mode is on, item clicks stop opening conversations until back or
			// onResume turns it off.
			conversationAdapter.setDelMode(true);
			refreshList();
			break;
		}
		return true;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		// The long-pressed row becomes the active conversation before any case reads it. Each
		// send-mode case stores a mode code in DataManager and opens the message list.
		SessionContext.getInstance().setActiveConversation(conversationArraylistData.get(info.position));
		switch (item.getItemId()) {
		case 100:
			DataManager.getIntance().messageList_Send_Mode = 30003;
			moveActivityMessageList();
			break;
		case 101:
			DataManager.getIntance().messageList_Send_Mode = 30004;
			moveActivityMessageList();
			break;
		case 102:
			DataManager.getIntance().messageList_Send_Mode = 30006;
			moveActivityMessageList();
			break;

		case 103:
			DataManager.getIntance().messageList_Send_Mode = 30005;
			moveActivityMessageList();
			break;
		// 참여자 보기
		case 104:

			// toArray with a one-slot array returns a new array sized to the vector when it holds
			// more than one name. With an empty vector it returns the given array with a null in
			// slot 0.
			String[] recipient = (conversationArraylistData.get(info.position).getpList().getRecipientsDisplayNameVector()
					.toArray(new String[1]));
			recipientListPopup(recipient);
			break;
		}
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.conversation_title_menu_btn:
			// openOptionsMenu rebuilds the menu through onPrepareOptionsMenu.
			openOptionsMenu();
			break;
		}

	}

	/**
	 * Restarts a 15-second (1000*15 ms) countdown; if it is not restarted in time, timerHandler
	 * clears the active conversation. The pending message is removed first so that only one
	 * countdown exists.
	 */
	public void setStartFocusTimer() {

		if (timerHandler.hasMessages(EVENT_RECORD_BUTTON_PRESSED)) timerHandler.removeMessages(EVENT_RECORD_BUTTON_PRESSED);

		timerHandler.sendEmptyMessageDelayed(EVENT_RECORD_BUTTON_PRESSED, 1000 * 15);
	}

	private class TimerHandler
		extends Handler {

		@Override
		public void handleMessage(Message msg) {

			super.handleMessage(msg);
			switch (msg.what) {
			case EVENT_RECORD_BUTTON_PRESSED:

				selectedListItemInit();

				break;

			default:
				break;
			}
		}
	}

	/**
	 * A tap opens the conversation only while the screen is in front and not in delete mode.
	 */
	AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (isForegroundActivity) {
				if (conversationAdapter != null) {
					if (!conversationAdapter.isDelMode()) {
						conversationDoubleSelectedItem(position);
					}
				}
			}
		}
	};

	/**
	 * Can be called from a worker or the main thread, because the notify is posted to the UI
	 * thread. It only redraws and does not reload data.
	 */
	public void refreshList() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (conversationAdapter != null) {
					conversationAdapter.notifyDataSetChanged();
				}
			}
		});
	}

	/**
	 * Opens the conversation at pos with send mode 30003, the same code that context item 100
	 * uses.
	 */
	public void conversationDoubleSelectedItem(int pos) {

		DataManager.getIntance().messageList_Send_Mode = 30003;
		SessionContext.getInstance().setActiveConversation(conversationArraylistData.get(pos));

		setSelectConversationInfoDisplay("");

		moveActivityMessageList();

	}

	public void moveActivityMessageList() {

		// All notifications and NOTI_COUNT are cleared only when the conversation being opened is
		// the one the notification was for; callers set the active conversation before calling.
		if (SessionContext.getInstance().getNotifiedConversation() != null
				&& SessionContext.getInstance().getActiveConversation().equals(SessionContext.getInstance().getNotifiedConversation())) {

			NotificationManager NotiManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			NotiManager.cancelAll();
			MIMSConst.NOTI_COUNT = 0;
		}

		// The activity is recorded in DataManager.actList and the shared progress dialog is shown
		// before MessageListActivity starts.
		DataManager.getIntance().actList.add(this);
		Intent intent = new Intent(this, MessageListActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		DataManager.getIntance().showProgressDialog(this, getString(R.string.waitting_string));
		startActivity(intent);
	}

	/**
	 * The audio is stored and added to its conversation first; the raw data is cleared last, after
	 * both steps have used the object.
	 */
	public void audioMessageStore(AudioMessageInfo mAMI, boolean clear) {

		Conversation c = mAMI.getConv();

		mAMI.storeAudio();
		
		c.addMessage(mAMI);

		if (clear) mAMI.clearRawData();
	}

	/**
	 * Shows the dialog and posts the index. handlerMsg then removes the entry on a worker, and the
	 * END message rebinds the list and closes the dialog. pos indexes the current vector.
	 */
	public void removeList(int pos) {
		DataManager.getIntance().showProgressDialog(this, getString(R.string.waitting_string));
		Message hMsg = Message.obtain();
		Bundle b = new Bundle();
		b.putInt("DELETE_INDEX", pos);
		hMsg.setData(b);
		hMsg.what = EVENT_DELETE_PROGRESS;
		handlerMsg.sendMessage(hMsg);

	}

	final Handler handlerMsg = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case EVENT_RECORD_BUTTON_ENABLED:
				break;
			case EVENT_CONVERSATGION_INIT:
				// Loads on a worker thread. END comes back through handlerMsg, which was created
				// on the main thread, so the adapter is only touched there.
				thread = new Thread(new Runnable() {

					@Override
					public void run() {
						init();
						handlerMsg.sendEmptyMessage(EVENT_CONVERSATGION_END);
					}
				});
				thread.start();
				break;
			case EVENT_CONVERSATGION_END:
				if (thread != null) thread = null;
				try {
					// Give the adapter the current vector, redraw under the list lock, then close
					// the dialog; exceptions are only logged.
					conversationAdapter.setConversationItemArray(conversationArraylistData);
					updateData();
					DataManager.getIntance().cancelProgressDialog();
				} catch (Exception e) {
					IMLog.e("[TALKY]", "EVENT_CONVERSATGION_END == " + e);
				}
				break;
			case EVENT_SEND_AUDIO_SAVE:
				// The 'clear' flag is set by process for 1014 and 1015.
				boolean clear = msg.getData().getBoolean("clear");
				audioMessageStore((AudioMessageInfo) msg.obj, clear);
				break;
			case EVENT_DELETE_PROGRESS:
				if (thread != null) thread = null;
				// The index is captured as a final value for the worker. Removal goes through the
				// session's conversation list, and END then redraws and closes the dialog.
				final int position = msg.getData().getInt("DELETE_INDEX");
				thread = new Thread(new Runnable() {

					@Override
					public void run() {
						try {
							SessionContext.getInstance().getConversationList().remove(conversationArraylistData.get(position));
							handlerMsg.sendEmptyMessage(EVENT_CONVERSATGION_END);
						} catch (Exception e) {
							IMLog.e("[TALKY]", "EVENT_CONVERSATGION_END run == " + e);
						}
					}
				});
				thread.start();

				break;
			case 1039:
				// Updates the notification count on the tab host.
				Main_Tab.setNotiCount();
				break;
			case EVENT_ACTIVITY_FINISH:

				finish();
				break;
			default:
				break;
			}
		}
	};

	public void updateData() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {

				if (conversationAdapter != null)
					try {
			         	// The notify runs while SessionContext.listUpdateLock is held, so it does
			         	// not overlap other code holding the same lock; exceptions are swallowed.
			         	synchronized (SessionContext.listUpdateLock)
			         	{
						conversationAdapter.notifyDataSetChanged();
			         	}
					} catch (Exception e) {
					}

			}
		});
	}

	//업데이트 처리
	public void upgradePopup(final UpgradeInfo upgradeInfo){
		// Shows the dialog when Utils.compareString puts the offered version above the stored one,
		// or when the upgrade is required, and only while no dialog is marked as executed.
		if(upgradeInfo != null){
			boolean isUpgradePopup = false;
			String versionInfo = ((PersonalSystemConfig)DataManager.getIntance().getSystemConfig(this)).getNewVersionInfo();
			// Example: if the stored version is lower, the result is positive and the dialog is
			// offered. That version is then stored, so a later call with the same version counts
			// only if the upgrade is required.
			if (Utils.compareString(upgradeInfo.getVersion(), versionInfo) > 0)
				isUpgradePopup = true;
			
			if((isUpgradePopup||upgradeInfo.isRequireUpgrade()) && mUpgradePopupExecuted == false) {   

				String message = "";
				if (upgradeInfo.isRequireUpgrade())
				{
					// 강제 업그레이드 인 경우 팝업 표시 메시지
					isRequireUpgrade = true;
					message = getString(R.string.upgrade_Require_inof_contants);
				}
				else
				{
					// 제안 업그레이드 인 경우 팝업 표시 메시지
					isRequireUpgrade = false;
					message = getString(R.string.upgrade_inof_contants);
				}
				// 값이 있으면 메시지에 포함 시킨다.
				if (upgradeInfo.getReleaseNote() != null)
					message += "\n" + upgradeInfo.getReleaseNote();
				
			    //버전 정보와 업데이트 url 저장                                                         
				((PersonalSystemConfig)DataManager.getIntance().getSystemConfig(this)).setNewVersionInfo(upgradeInfo.getVersion());;
		        ((PersonalSystemConfig)DataManager.getIntance().getSystemConfig(this)).setNewVersionUrl(upgradeInfo.getDownloadURL());
		        ((PersonalSystemConfig)DataManager.getIntance().getSystemConfig(this)).store();
		        
		        if(mUpgradePopupExecuted == false) {  
		        	
		        	if(mUpgradePopupReShow == true)
		        	{
		        		if(PassWordActivity.mPassWordActivityShowing == false)
		        		{
			        		try
			        		{
			        			if(mUpgradePopupInstance != null)
			        			{
			        				mUpgradePopupInstance.show();	
			        				mUpgradePopupExecuted = true;
			        				mUpgradePopupReShow = false;
			        			}
			        		}
			        		catch (Exception e)
			        		{
			        			
			        		}
		        			
		        		}
		        		else
		        		{
		        			mUpgradePopupPasswordAdjust = true;
		        			mUpgradePopupReShow = false;
		        		}
		        	}
		        	else if(mUpgradePopupPasswordAdjust == true)
		        	{
		        		// Retry after a deferral: the saved instance is shown once
		        		// PassWordActivity is no longer showing; otherwise it stays deferred.
		        		if(PassWordActivity.mPassWordActivityShowing == false)
		        		{
			        		try
			        		{
		        				mUpgradePopupInstance.show();	
		        				mUpgradePopupExecuted = true;
		        				mUpgradePopupPasswordAdjust = false;
			        		}
			        		catch (Exception e)
			        		{
			        		}
		        			
		        		}
		        		else
		        		{
		        			mUpgradePopupPasswordAdjust = true;
		        		}		        		
		        	}
		        	else if(mUpgradePopupInstance != null)
		        	{
		        		// An instance exists from an earlier call, so it is shown again unless the
		        		// password screen is up.
		        		if(PassWordActivity.mPassWordActivityShowing == false)
		        		{
			        		try
			        		{
		        				mUpgradePopupInstance.show();	
		        				mUpgradePopupExecuted = true;
			        		}
			        		catch (Exception e)
			        		{
			        		}
		        			
		        		}
		        		else
		        		{
		        			mUpgradePopupPasswordAdjust = true;
		        		}
		        	}
		        	else 
		        	{
			        	// The tab parent, when there is one, owns the dialog's window; otherwise
			        	// this activity does.
			        	Activity ac = getParent();
			        	if(ac == null) ac = this;

			        	String positiveButton = getString(R.string.popup_ok_button_string);
						String NegativeButton = getString(R.string.button_cancel);
			        	
			        	upgradePopup = new AlertDialog.Builder(ac);
			            upgradePopup.setTitle(getString(R.string.upgrade_inof));
			            upgradePopup.setMessage(message);
			           
			            // OK opens the download URL, drops the pending upgrade info and allows the
			            // dialog to be offered again.
			            upgradePopup.setPositiveButton(positiveButton, new DialogInterface.OnClickListener() {
			    			public void onClick(final DialogInterface dialog, int which) {
			    				
			    				updateDownloadUrl();
			    				DataManager.getIntance().setUpgradeInfo(null);
			    				mUpgradePopupExecuted = false;
			    			}

			    		});

			        	upgradePopup.setNegativeButton(NegativeButton, new DialogInterface.OnClickListener() {
			                          public void onClick(DialogInterface dialog, int whichButton) {
			                        	  // Declining a required upgrade finishes the activity
			                        	  // through handlerMsg. In both cases the pending info is
			                        	  // dropped, so onResume stops offering it.
			                        	  if(isRequireUpgrade) {
			                        		  
			                        		  // 버전이 강제 업그레이드로 설정된 경우
			                        		  mUpgradePopupExecuted = false;
			                        		  handlerMsg.sendEmptyMessage(EVENT_ACTIVITY_FINISH);
			                        	  }
			                        	  else {
			                        		  mUpgradePopupExecuted = false;
			                        	  }
			                        	  
			                        	  DataManager.getIntance().setUpgradeInfo(null);
			            			}
			              		});

			        	// The dialog cannot be cancelled, so only its two buttons close it and
			        	// reset mUpgradePopupExecuted.
			        	upgradePopup.setCancelable(false);
			        	mUpgradePopupInstance = upgradePopup.create();

		        		// While PassWordActivity is showing, the deferral is only marked, and a
		        		// later call shows the built instance.
		        		if(PassWordActivity.mPassWordActivityShowing == false)
		        		{
			        		try
			        		{
			    				if(mUpgradePopupInstance != null)
			    				{
			    					mUpgradePopupInstance.show();
			    					mUpgradePopupExecuted = true;
			    				}
			        		}
			        		catch (Exception e)
			        		{
			        		}
		        			
		        		}
		        		else
		        		{
		        			mUpgradePopupPasswordAdjust = true;
		        		}		        			        		
		        	}
		        }	             	        
			}			
	    }				
	}

	/*
	*  관리앱 다운로드 URL 호출
	*/
	public void updateDownloadUrl(){
		try {
			// If no activity can view the URL, a toast says so.
			String updateUrl = ((PersonalSystemConfig)DataManager.getIntance().getSystemConfig(this)).getNewVersionUrl();
			Intent marketIntent = new Intent(Intent.ACTION_VIEW);
			marketIntent.setData(
			Uri.parse(updateUrl));
			startActivity(marketIntent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, "No application found to open the update link", Toast.LENGTH_LONG).show();
		}
	}
}
