/*
 * Routes integer-coded commands among the UI, the messaging core and the background service
 * through the queues inherited from TaskManager. UI requests arrive in processInMessage, which
 * either calls IMManager directly or hands network work to the work queue (process). Results go
 * back through sendOutMessage to processOutMessage, which re-posts them to the UI handler and
 * raises arrival notifications. Service events such as re-login, network reset, keep-alive, push
 * checks and server errors are handled in processInWork. All of these share the singleton, its
 * imMgr and hTarget fields, and the SessionContext; most branches assume imMgr has already been
 * set.
 */
package com.norvono.im.work;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;

import com.norvono.im.data.AudioMessageInfo;
import com.norvono.im.data.Conversation;
import com.norvono.im.data.ConversationList;
import com.norvono.im.data.MIMSConst;
import com.norvono.im.data.MessageInfo;
import com.norvono.im.data.MessageList;
import com.norvono.im.data.PersonalContact;
import com.norvono.im.data.PersonalContactList;
import com.norvono.im.data.PersonalInfo;
import com.norvono.im.data.Result;
import com.norvono.im.data.S2CMSGReadInfo;
import com.norvono.im.data.SessionContext;
import com.norvono.im.data.TaskManager;
import com.norvono.im.data.TextMessageInfo;
import com.norvono.im.ui.DataManager;
import com.norvono.im.ui.PassWordActivity;
import com.norvono.im.ui.R;
import com.norvono.im.ui.StickerList;
import com.norvono.util.IMLog;

import java.util.ArrayList;
import java.util.Vector;

/**
 * One process-wide dispatcher. Each queue is matched on msg.what, so a new command constant must
 * not reuse a value already handled by the queue it is posted to.
 */
public class IMTaskManager extends TaskManager {
	/**
	 * Built lazily by getIntance and cleared by close(), so the next getIntance call builds a
	 * fresh instance with new queues.
	 */
	private static IMTaskManager instance;
	/**
	 * Null until setImmanager is called or CMD_S2C_SVC_START_RESULT is processed; most in and
	 * in-work branches dereference it without checking.
	 */
	private IMManager imMgr;
	/**
	 * UI handler that receives every C2U result; while it is null, processOutMessage drops results
	 * silently, apart from the arrival notifications.
	 */
	private Handler hTarget;
	/**
	 * UI flag kept here for sharing across screens; processInWork clears it whenever a server
	 * error is processed.
	 */
	boolean messageAudioImageButtonTouch;

	/**
	 * Requests from the UI, consumed by processInMessage.
	 */
	public final static int CMD_U2C_START_UI = 2001;
	public final static int CMD_U2C_LOGIN_DEFAULT = 2002;
	public final static int CMD_U2C_LOGIN = 2003;
	public final static int CMD_U2C_LOGOUT = 2004;
	public final static int CMD_U2C_START_AUDIO_RECORDING = 2005;
	public final static int CMD_U2C_STOP_AUDIO_RECORDING = 2006;
	public final static int CMD_U2C_START_AUDIO_PLAYING = 2007;
	public final static int CMD_U2C_STOP_AUDIO_PLAYING = 2008;
	public final static int CMD_U2C_SEND_TEXT = 2009;
	public final static int CMD_U2C_FILE_UPLOAD = 2010;
	public final static int CMD_U2C_FILE_DOWNLOAD = 2011;
	public final static int CMD_U2C_STOP_UI = 2012;
	public final static int CMD_U2C_UPLOAD_PERSONAL_INFO = 2013;
	public final static int CMD_U2C_AUDIO_SAF = 2014;
	public final static int CMD_U2C_CHANGE_STREAM = 2015;
	public final static int CMD_U2C_ACCOUNT_CLOSE = 2016;
	public final static int CMD_U2C_SEND_PROFILE = 2017;
	public final static int CMD_U2C_CHECK_SUBSCRIVER = 2018;
	public final static int CMD_U2C_SEND_SMS = 2019;
	public final static int CMD_U2C_SMS_VERIFICATION = 2020;
	public final static int CMD_U2C_BLOCK = 2021;
	public final static int CMD_U2C_UNBLOCK = 2022;
	public final static int CMD_U2C_BLOCK_LIST = 2023;
	public final static int CMD_U2C_DATA_ALL_DELETE = 2024;
	public final static int CMD_U2C_AUDIO_RELEASE_REQUEST = 2025;
	public final static int CMD_U2C_AUDIO_RELEASE_DIALOG = 2026;
	public final static int CMD_U2C_TELL_A_FRIEND = 2027;
	public final static int CMD_U2C_CHANGE_PASSWORD = 2028;
	public final static int CMD_U2C_SVC_RECONNECT = 2029;
	public final static int CMD_U2C_REFRESH_CONTACTS = 2030;
	public final static int CMD_U2C_LOGOUT_WITH_SERVICE = 2031;
	public final static int CMD_U2C_FRIEND_SYNC_START =	2032;
	public final static int CMD_U2C_FRIEND_SYNC_END = 2033;
	public final static int CMD_U2C_PROFILE =	2034; //App 프로파일 업데이트 (프로파일 해상도 처리)
	/**
	 * These two UI requests use 1000-range values next to the C2U results, and they must stay
	 * distinct from every C2U value: the in queue also receives CMD_C2U_TAB_NOTI.
	 */
	public final static int CMD_U2C_READ_NUM_UPDATE				= 1044; // 데이터베이스 안읽음 수 관련 업데이트 지시
	public final static int CMD_U2C_C2SMSG_READ_ONE_UNIT_SEND	= 1043; // 서버에 메시지 읽음 설정

	/**
	 * Results for the UI, consumed by processOutMessage and forwarded to hTarget under the same
	 * what value.
	 */
	public final static int CMD_C2U_START_UI = 1001;
	public final static int CMD_C2U_LOGIN = 1002;
	public final static int CMD_C2U_SVR_ERROR = 1003;
	public final static int CMD_C2U_UPDATE_CONTACTS = 1004;
	public final static int CMD_C2U_UPDATE_PRESENCE = 1005;
	public final static int CMD_C2U_START_AUDIO_PLAY = 1006;
	public final static int CMD_C2U_STOP_AUDIO_PLAY = 1007;
	public final static int CMD_C2U_END_AUDIO_PLAY = 1008;
	public final static int CMD_C2U_AUDIO_SAF_DONE = 1009;
	public final static int CMD_C2U_RECV_AUDIO_BEGIN = 1010;
	public final static int CMD_C2U_RECV_AUDIO_TERMINATE = 1011;
	public final static int CMD_C2U_RECV_AUDIO_DONE = 1012;
	public final static int CMD_C2U_SEND_AUDIO_BEGIN = 1013;
	public final static int CMD_C2U_SEND_AUDIO_TERMINATE = 1014;
	public final static int CMD_C2U_SEND_AUDIO_DONE = 1015;
	public final static int CMD_C2U_RECV_TEXT_DONE = 1016;
	public final static int CMD_C2U_SEND_TEXT_START = 1017;
	public final static int CMD_C2U_SEND_TEXT_DONE = 1018;
	public final static int CMD_C2U_FILE_DOWNLOAD_DONE = 1019;
	public final static int CMD_C2U_FILE_UPLOAD_START = 1020;
	public final static int CMD_C2U_FILE_UPLOAD_DONE = 1021;
	public final static int CMD_C2U_EXCEED_AUDIO_REC_TIME = 1022;
	public final static int CMD_C2U_START_AUDIO_STREAM = 1023;
	public final static int CMD_C2U_STOP_AUDIO_STREAM = 1024;
	public final static int CMD_C2U_RECV_SAF = 1025;
	public final static int CMD_C2U_LOCKSCREEN_FINISH = 1026;
	public final static int CMD_C2U_ACCOUNT_CLOSE_RESULT = 1027;
	public final static int CMD_C2U_UPDATE_MSG_LIST = 1028;
	public final static int CMD_C2U_CHECK_SUBSCRIVER_RESULT = 1029;
	public final static int CMD_C2U_SEND_SMS_RESULT = 1030;
	public final static int CMD_C2U_SMS_VERIFICATION_RESULT = 1031;
	public final static int CMD_C2U_BLOCK_RESULT = 1032;
	public final static int CMD_C2U_UNBLOCK_RESULT = 1033;
	public final static int CMD_C2U_BLOCK_LIST_RESULT = 1034;
	public final static int CMD_C2U_RELOGIN = 1035;
	public final static int CMD_C2U_START_RECORDING = 1036;
	public final static int CMD_C2U_SUBSCRIVER_LIST_RESULT = 1037;
	public final static int CMD_C2U_TELL_A_FRIEND_RESULT = 1038;
	public final static int CMD_C2U_TAB_NOTI = 1039;
	public final static int CMD_C2U_SEND_AUDIO_FAILED = 1040;
	public final static int CMD_C2U_FRIEND_SYNC_DONE = 1046;
	public final static int CMD_C2U_FRIEND_SYNC_PROGRESS_START = 1047; // For UI 조회
	public final static int CMD_C2U_PROFILE = 1048;
	public final static int CMD_C2U_READ_NUM_UPDATE				= 1045;
	public final static int CMD_C2U_RECV_MESSAGE_READ    		= 1042;
	
	/**
	 * Service-side events, consumed by processInWork.
	 */
	public final static int CMD_S2C_STOP_MSGMGR = 3001;
	public final static int CMD_S2C_RESET_NETWORK = 3002;
	public final static int CMD_S2C_RELOGIN = 3003;
	public final static int CMD_S2C_SVC_START_RESULT = 3004;
	public final static int CMD_S2C_KEEPALIVE_REQ = 3005;
	public final static int CMD_S2C_C2DM_REGISTRATION_SEND = 3006;
	public final static int CMD_S2C_C2DM_CHECK = 3007;
	public final static int CMD_S2C_C2DM_DISPLAY = 3008;
	
	/**
	 * Internal events; processInWork handles the error, arrival and toast commands,
	 * processInMessage also handles the toast, and processOutMessage relays the upgrade notice.
	 */
	public final static int CMD_C2C_SVR_ERROR = 4001;
	public final static int CMD_C2C_NOTI_MSG_ARRIVAL = 4002;
	public final static int CMD_C2C_SHOW_TOAST = 4003;
	public final static int CMD_C2C_UPGRADE_EXIST = 4004;
	
	/**
	 * Network jobs consumed by process() on the work queue.
	 */
	public final static int CMD_WORK_SEND_TXT = 5001;
	public final static int CMD_WORK_UPLOAD = 5002;
	public final static int CMD_WORK_DOWNLOAD = 5003;
	public final static int CMD_WORK_THUMB_DOWNLOAD = 5004;
	public final static int CMD_WORK_STICKER_DOWNLOAD = 5005;

    /**
     * Fetched on first use in showMsgArrivalToast and then reused.
     */
    private KeyguardManager keyguardManager = null;
    
	/**
	 * Captured once at construction, so this instance keeps using the same SessionContext object
	 * even if the singleton in SessionContext were replaced.
	 */
	private SessionContext context = SessionContext.getInstance();

	private IMTaskManager() {		
	}

	/**
	 * Synchronized so that concurrent callers cannot build two instances. All four queues are
	 * started before the instance is returned, which lets callers post messages immediately.
	 */
	public static synchronized IMTaskManager getIntance() {
		if (instance == null) {
			instance = new IMTaskManager();
			instance.startInHandler();
			instance.startOutHandler();
			instance.startWorkHandler();
			instance.startInWorkHandler();
		}
		return instance;
	}

	/**
	 * Stops all four queues and drops the singleton. The imMgr and hTarget held by this instance
	 * are discarded with it, so they must be set again on the new instance.
	 */
	public void close() {
		super.stopInHandler();
		super.stopOutHandler();
		super.stopWorkHandler();
		super.stopInWorkHandler();

		//singleton
		instance = null;
	}

	/**
	 * Synchronized, so only one in-queue request runs at a time per instance; the long if-else
	 * chain is the whole dispatch, and unmatched what values are ignored.
	 */
	@Override
	public synchronized void processInMessage(Message msg) {

		// msg.obj must be an Activity here, because the service is started through it.
		if (msg.what == CMD_U2C_START_UI) {
			Activity activity = (Activity) msg.obj;
			// With no IMManager yet, the service is started and is expected to report back through
			// CMD_S2C_SVC_START_RESULT, which performs the login.
			if (imMgr == null) {
				// start service
				Intent intent = new Intent("com.norvono.im.IMService");
				intent.putExtra("CAUSE", 5);
				activity.startService(intent);
			} else {
				// When the manager already exists, it resets the login division and queues the
				// same start-result path directly, so login still happens on the in-work queue.
				context.setLoginDiv(0);
				sendInWorkMessage(CMD_S2C_SVC_START_RESULT, new Integer(4));
			}
		
		} else if (msg.what == CMD_U2C_LOGIN_DEFAULT) {
			// Without a manager this request is dropped, and no CMD_C2U_LOGIN reply is sent.
			if (imMgr != null) {
				Result result = imMgr.login();
				sendOutMessage(CMD_C2U_LOGIN, result);
			}

		} else if (msg.what == CMD_U2C_LOGIN) {
			ArrayList<Object> params = (ArrayList<Object>) msg.obj;

			Result result;

			// The parameter list decides the overload: four strings use the four-argument login,
			// and any other size uses only the first two elements.
			if (params.size() == 4) {
				result = imMgr.login((String) params.get(0),
						(String) params.get(1), (String) params.get(2),
						(String) params.get(3));
			} else {
				result = imMgr.login((String) params.get(0),
						(String) params.get(1));
			}

			sendOutMessage(CMD_C2U_LOGIN, result);

		} else if (msg.what == CMD_U2C_LOGOUT) {
			imMgr.logout();
		} else if (msg.what == CMD_U2C_LOGOUT_WITH_SERVICE) {
			// Besides logging out, it clears the new-friend markers and stops and removes the
			// push-check task, so CMD_S2C_C2DM_CHECK can no longer reschedule it.
			imMgr.logout();
            
			PersonalContactList pcl = context.getPersonalContactList();
			if(pcl!=null){
				pcl.setNewFriendStateReset();
			}
			if(context != null){
				if(context.getC2DMTask() != null){
					context.getC2DMTask().stop();
					context.setC2DMTask(null);
				}
			}
		} else if (msg.what == CMD_U2C_SEND_TEXT) {
			// Sending, uploading and downloading are not done on the in queue; the message object
			// is passed unchanged to process() on the work queue.
			TextMessageInfo textMsg = (TextMessageInfo) msg.obj;
			sendWorkMessage(CMD_WORK_SEND_TXT, textMsg);

		} else if (msg.what == CMD_U2C_FILE_UPLOAD) {
			TextMessageInfo textMsg = (TextMessageInfo) msg.obj;
			sendWorkMessage(CMD_WORK_UPLOAD, textMsg);

		} else if (msg.what == CMD_U2C_FILE_DOWNLOAD) {
			TextMessageInfo textMsg = (TextMessageInfo) msg.obj;
			sendWorkMessage(CMD_WORK_DOWNLOAD, textMsg);

		} else if (msg.what == CMD_U2C_AUDIO_SAF) {
			AudioMessageInfo audioInfo = (AudioMessageInfo) msg.obj;

			// The SAF receive runs synchronously here, and its Result is returned to the UI as
			// CMD_C2U_AUDIO_SAF_DONE.
			Result result = imMgr.receiveAudioBySAF(audioInfo);
			sendOutMessage(CMD_C2U_AUDIO_SAF_DONE, result);

		} else if (msg.what == CMD_U2C_START_AUDIO_RECORDING) {
			AudioMessageInfo audioInfo = (AudioMessageInfo) msg.obj;
			imMgr.startAudioRecording(audioInfo);

		} else if (msg.what == CMD_U2C_STOP_AUDIO_RECORDING) {
			imMgr.stopAudioRecording();

		} else if (msg.what == CMD_U2C_START_AUDIO_PLAYING) {
			AudioMessageInfo audioInfo = (AudioMessageInfo) msg.obj;
			imMgr.playAudioFile(audioInfo);

		} else if (msg.what == CMD_U2C_STOP_AUDIO_PLAYING) {
			imMgr.stopPlayingAudioFile();

		} else if (msg.what == CMD_U2C_CHANGE_STREAM) {
			// msg.obj must hold an Integer, which is unboxed to the stream mode.
			int mode = (Integer) msg.obj;
			imMgr.changeStream(mode, true);

		} else if (msg.what == CMD_U2C_UPLOAD_PERSONAL_INFO) {
			PersonalInfo obj = (PersonalInfo) msg.obj;

		} else if (msg.what == CMD_U2C_ACCOUNT_CLOSE) {
			Result result = imMgr.closeAccount();
			sendOutMessage(CMD_C2U_ACCOUNT_CLOSE_RESULT, result);

		} else if (msg.what == CMD_U2C_SEND_PROFILE) {
			imMgr.sendPersonalInfo();

		} else if (msg.what == CMD_U2C_CHECK_SUBSCRIVER) {
			Result result = imMgr.CheckSubscriber((String) msg.obj);
			sendOutMessage(CMD_C2U_CHECK_SUBSCRIVER_RESULT, result);

		} else if (msg.what == CMD_U2C_SEND_SMS) {
			String[] str = (String[]) msg.obj;
			// The array must hold at least two strings here, and at least three for the
			// verification request below.
			Result result = imMgr.sendVerificationSms(str[0], str[1]);

			sendOutMessage(CMD_C2U_SEND_SMS_RESULT, result);

		} else if (msg.what == CMD_U2C_SMS_VERIFICATION) {
			String[] str = (String[]) msg.obj;
			Result result = imMgr.smsVerification(str[0], str[1], str[2]);

			sendOutMessage(CMD_C2U_SMS_VERIFICATION_RESULT, result);

		} else if (msg.what == CMD_U2C_BLOCK) {
			Result result = imMgr.blockContact((PersonalContact) msg.obj);
			// Only a non-zero result code is reported to the UI; a successful block produces no
			// CMD_C2U_BLOCK_RESULT from this branch.
			if (result.getCode() != 0) {
				sendOutMessage(CMD_C2U_BLOCK_RESULT, result);
			}

		} else if (msg.what == CMD_U2C_PROFILE) { // App 프로파일 업데이트 (프로파일 해상도 처리)
			// Pure relay: the profile payload is passed to the UI untouched.
			sendOutMessage(CMD_C2U_PROFILE, msg.obj);

		} else if (msg.what == CMD_U2C_UNBLOCK) {
			imMgr.unblockContact((PersonalContact) msg.obj);

		} else if (msg.what == CMD_U2C_BLOCK_LIST) {
			Result result = imMgr.makeContactList();
			sendOutMessage(CMD_C2U_BLOCK_LIST_RESULT, result);

		} else if (msg.what == CMD_U2C_DATA_ALL_DELETE) {
			imMgr.removeAll();

		} else if (msg.what == CMD_C2C_SHOW_TOAST) {
			// Toasts are shown only while the app is in the foreground; otherwise the text is
			// dropped.
			if (imMgr.isAppForeground())
				imMgr.showToast((String) msg.obj);
		} else if (msg.what == CMD_U2C_AUDIO_RELEASE_REQUEST
				|| msg.what == CMD_U2C_AUDIO_RELEASE_DIALOG) {
			// 처리하지 않음
		} else if (msg.what == CMD_U2C_TELL_A_FRIEND) {
			String[] str = (String[]) msg.obj;
			Result result = imMgr.tellAFriend(str[0], str[1]);
			sendOutMessage(CMD_C2U_TELL_A_FRIEND_RESULT, result);

		}else if(msg.what == CMD_C2U_TAB_NOTI){
			// Relays the tab notice to the out queue with no payload.
			sendOutMessage(CMD_C2U_TAB_NOTI);
		}else if(msg.what == CMD_U2C_READ_NUM_UPDATE){ // 데이터베이스 안읽음 수 관련 업데이트 지시
			Bundle b = (Bundle) msg.obj;
			// -10000 marks a missing READ_NUM key. For example, READ_NUM=2 and MSG_ID "m1" set
			// READ_COUNT of row m1 to 2, which is an absolute write and not a decrement, while a
			// Bundle without READ_NUM writes nothing.
			int diff = b.getInt("READ_NUM", -10000);
			String target = b.getString("MSG_ID");

			if(diff != -10000){
				readNumDBUpdate(diff, target);
			}
		}else if(msg.what == CMD_U2C_C2SMSG_READ_ONE_UNIT_SEND){
			C2SMsgReadOneUnitSend((MessageInfo)msg.obj);

		}else if(msg.what == CMD_U2C_FRIEND_SYNC_START){
			// The progress-start notice is posted as soon as FriendSync returns; the completion
			// arrives separately as CMD_C2U_FRIEND_SYNC_DONE.
			FriendSync();
			sendOutMessage(CMD_C2U_FRIEND_SYNC_PROGRESS_START);
		}
	}

	/*
	 * 	Out message를 처리한다.
	 */
	@Override
	public void processOutMessage(Message msg) {
		// Each branch copies what and obj into a newly obtained Message instead of re-sending msg,
		// because Android refuses to enqueue a Message that is still being dispatched.
		if (msg.what == CMD_C2U_START_UI) {
			if (hTarget != null) {
				Message smsg = Message.obtain();
				smsg.what = msg.what;
				smsg.obj = msg.obj;
				hTarget.sendMessage(smsg);
			}
		} else if (msg.what == CMD_C2U_LOGIN) {
			if (hTarget != null) {
				Message smsg = Message.obtain();
				smsg.what = msg.what;
				smsg.obj = msg.obj;
				hTarget.sendMessage(smsg);
			}
		} else if (msg.what == CMD_C2U_SVR_ERROR) {
			// The payload must be an IMError; it is forwarded unchanged.
			IMError error = (IMError) msg.obj;
			if (hTarget != null) {
				Message smsg = Message.obtain();
				smsg.what = msg.what;
				smsg.obj = error;
				hTarget.sendMessage(smsg);
			}
		} else if (msg.what == CMD_C2U_UPDATE_CONTACTS) {
			if (hTarget != null) {
				Message smsg = Message.obtain();
				smsg.what = msg.what;
				smsg.obj = msg.obj;
				hTarget.sendMessage(smsg);
			}
		} else if (msg.what == CMD_C2U_UPDATE_PRESENCE) {
			if (hTarget != null) {
				Message smsg = Message.obtain();
				smsg.what = msg.what;
				smsg.obj = msg.obj;
				hTarget.sendMessage(smsg);
			}
		} else if (msg.what == CMD_C2U_STOP_AUDIO_PLAY) {
			if (hTarget != null) {
				Message smsg = Message.obtain();
				smsg.what = msg.what;
				smsg.obj = msg.obj;
				hTarget.sendMessage(smsg);
			}
		} else if (msg.what == CMD_C2U_END_AUDIO_PLAY) {
			if (hTarget != null) {
				Message smsg = Message.obtain();
				smsg.what = msg.what;
				smsg.obj = msg.obj;
				hTarget.sendMessage(smsg);
			}
		} else if (msg.what == CMD_C2U_AUDIO_SAF_DONE) {
			if (hTarget != null) {
				Message smsg = Message.obtain();
				smsg.what = msg.what;
				smsg.obj = msg.obj;
				hTarget.sendMessage(smsg);
			}
		} else if (msg.what == CMD_C2U_RECV_AUDIO_BEGIN) {
			if (hTarget != null) {
				Message smsg = Message.obtain();
				smsg.what = msg.what;
				smsg.obj = msg.obj;
				hTarget.sendMessage(smsg);
			}
		} else if (msg.what == CMD_C2U_RECV_AUDIO_TERMINATE) {
			if (hTarget != null) {
				Message smsg = Message.obtain();
				smsg.what = msg.what;
				smsg.obj = msg.obj;
				hTarget.sendMessage(smsg);
			}
			// The arrival notification runs even when hTarget is null, and msg.obj must be a
			// MessageInfo; the same holds for the other receive branches that call
			// showMsgArrivalToast.
			showMsgArrivalToast((MessageInfo) msg.obj);
		} else if (msg.what == CMD_C2U_RECV_AUDIO_DONE) {
			if (hTarget != null) {
				Message smsg = Message.obtain();
				smsg.what = msg.what;
				smsg.obj = msg.obj;
				hTarget.sendMessage(smsg);
			}
			showMsgArrivalToast((MessageInfo) msg.obj);
		} else if (msg.what == CMD_C2U_SEND_AUDIO_BEGIN) {
			if (hTarget != null) {
				Message smsg = Message.obtain();
				smsg.what = msg.what;
				smsg.obj = msg.obj;
				hTarget.sendMessage(smsg);
			}
		} else if (msg.what == CMD_C2U_SEND_AUDIO_TERMINATE) {
			if (hTarget != null) {
				Message smsg = Message.obtain();
				smsg.what = msg.what;
				smsg.obj = msg.obj;
				hTarget.sendMessage(smsg);
			}

		} else if (msg.what == CMD_C2U_SEND_AUDIO_FAILED) {
			if (hTarget != null) {
				Message smsg = Message.obtain();
				smsg.what = msg.what;
				smsg.obj = msg.obj;
				hTarget.sendMessage(smsg);
			}

		} else if (msg.what == CMD_C2U_SEND_AUDIO_DONE) {
			if (hTarget != null) {
				Message smsg = Message.obtain();
				smsg.what = msg.what;
				smsg.obj = msg.obj;
				hTarget.sendMessage(smsg);
			}
		} else if (msg.what == CMD_C2U_RECV_TEXT_DONE) {
			if (hTarget != null) {
				Message smsg = Message.obtain();
				smsg.what = msg.what;
				smsg.obj = msg.obj;
				hTarget.sendMessage(smsg);
			}
			showMsgArrivalToast((MessageInfo) msg.obj);
		} else if (msg.what == CMD_C2U_SEND_TEXT_START) {
			if (hTarget != null) {
				Message smsg = Message.obtain();
				smsg.what = msg.what;
				smsg.obj = msg.obj;
				hTarget.sendMessage(smsg);
			}
		} else if (msg.what == CMD_C2U_SEND_TEXT_DONE) {
			if (hTarget != null) {
				Message smsg = Message.obtain();
				smsg.what = msg.what;
				smsg.obj = msg.obj;
				hTarget.sendMessage(smsg);
			}
		} else if (msg.what == CMD_C2U_FRIEND_SYNC_DONE) {
			if (hTarget != null) {
				Message smsg = Message.obtain();
				smsg.what = msg.what;
				// The payload is cleared, so the UI only learns that the sync ended.
				smsg.obj = null;
				hTarget.sendMessage(smsg);
			}
		} else if (msg.what == CMD_C2U_FRIEND_SYNC_PROGRESS_START) {
			if (hTarget != null) {
				Message smsg = Message.obtain();
				smsg.what = msg.what;
				smsg.obj = null;
				hTarget.sendMessage(smsg);
			}
		} else if (msg.what == CMD_C2U_FILE_DOWNLOAD_DONE) {
			if (hTarget != null) {
				Message smsg = Message.obtain();
				smsg.what = msg.what;
				smsg.obj = msg.obj;
				hTarget.sendMessage(smsg);
			}
		} else if (msg.what == CMD_C2U_FILE_UPLOAD_START) {
			if (hTarget != null) {
				Message smsg = Message.obtain();
				smsg.what = msg.what;
				smsg.obj = msg.obj;
				hTarget.sendMessage(smsg);
			}
		} else if (msg.what == CMD_C2U_FILE_UPLOAD_DONE) {
			if (hTarget != null) {
				Message smsg = Message.obtain();
				smsg.what = msg.what;
				smsg.obj = msg.obj;
				hTarget.sendMessage(smsg);
			}
		} else if (msg.what == CMD_C2U_EXCEED_AUDIO_REC_TIME) {
			if (hTarget != null) {
				Message smsg = Message.obtain();
				smsg.what = msg.what;
				smsg.obj = msg.obj;
				hTarget.sendMessage(smsg);
			}
		} else if (msg.what == CMD_C2U_START_AUDIO_STREAM) {
			if (hTarget != null) {
				Message smsg = Message.obtain();
				smsg.what = msg.what;
				smsg.obj = msg.obj;
				hTarget.sendMessage(smsg);
			}
		} else if (msg.what == CMD_C2U_STOP_AUDIO_STREAM) {
			if (hTarget != null) {
				Message smsg = Message.obtain();
				smsg.what = msg.what;
				smsg.obj = msg.obj;
				hTarget.sendMessage(smsg);
			}
		} else if (msg.what == CMD_C2U_RECV_SAF) {
			if (hTarget != null) {
				Message smsg = Message.obtain();
				smsg.what = msg.what;
				smsg.obj = msg.obj;
				hTarget.sendMessage(smsg);
			}
			showMsgArrivalToast((MessageInfo) msg.obj);

		} else if (msg.what == CMD_C2U_LOCKSCREEN_FINISH) {
			SessionContext sc = context;
			// The keep-alive task is told to change before the UI hears that the lock screen
			// finished.
			if (sc.getKeepAliveTask() != null) {
				sc.getKeepAliveTask().chanage();
			}
			if (hTarget != null) {
				Message smsg = Message.obtain();
				smsg.what = msg.what;
				smsg.obj = msg.obj;
				hTarget.sendMessage(smsg);
			}
		} else if (msg.what == CMD_C2U_ACCOUNT_CLOSE_RESULT) {
			if (hTarget != null) {
				Message smsg = Message.obtain();
				smsg.what = msg.what;
				smsg.obj = msg.obj;
				hTarget.sendMessage(smsg);
			}
		} else if (msg.what == CMD_C2U_UPDATE_MSG_LIST) { // Message List
															// Update
			if (hTarget != null) {
				Message smsg = Message.obtain();
				smsg.what = msg.what;
				smsg.obj = msg.obj;
				hTarget.sendMessage(smsg);
			}
		} else if (msg.what == CMD_C2U_CHECK_SUBSCRIVER_RESULT) {
			if (hTarget != null) {
				Message smsg = Message.obtain();
				smsg.what = msg.what;
				smsg.obj = msg.obj;
				hTarget.sendMessage(smsg);
			}
		} else if (msg.what == CMD_C2U_SEND_SMS_RESULT) {
			if (hTarget != null) {
				Message smsg = Message.obtain();
				smsg.what = msg.what;
				smsg.obj = msg.obj;
				hTarget.sendMessage(smsg);
			}
		} else if (msg.what == CMD_C2U_SMS_VERIFICATION_RESULT) {
			if (hTarget != null) {
				Message smsg = Message.obtain();
				smsg.what = msg.what;
				smsg.obj = msg.obj;
				hTarget.sendMessage(smsg);
			}

		} else if (msg.what == CMD_C2U_BLOCK_RESULT) {
			if (hTarget != null) {
				Message smsg = Message.obtain();
				smsg.what = msg.what;
				smsg.obj = msg.obj;
				hTarget.sendMessage(smsg);
			}
		} else if (msg.what == CMD_C2U_PROFILE) { // App 프로파일 업데이트 (프로파일 해상도 처리)
			if (hTarget != null) {
				Message smsg = Message.obtain();
				smsg.what = msg.what;
				smsg.obj = msg.obj;
				hTarget.sendMessage(smsg);
			}
		} else if (msg.what == CMD_C2U_UNBLOCK_RESULT) {
			if (hTarget != null) {
				Message smsg = Message.obtain();
				smsg.what = msg.what;
				smsg.obj = msg.obj;
				hTarget.sendMessage(smsg);
			}
		} else if (msg.what == CMD_C2U_BLOCK_LIST_RESULT) {
			if (hTarget != null) {
				Message smsg = Message.obtain();
				smsg.what = msg.what;
				smsg.obj = msg.obj;
				hTarget.sendMessage(smsg);
			}
		} else if (msg.what == CMD_C2U_RELOGIN) {
			if (hTarget != null) {
				Message smsg = Message.obtain();
				smsg.what = msg.what;
				smsg.obj = msg.obj;
				hTarget.sendMessage(smsg);
			}
		} else if (msg.what == CMD_C2U_START_RECORDING) {
			if (hTarget != null) {
				Message smsg = Message.obtain();
				smsg.what = msg.what;
				smsg.obj = msg.obj;
				hTarget.sendMessage(smsg);
			}
		} else if (msg.what == CMD_C2U_SUBSCRIVER_LIST_RESULT) {
			if (hTarget != null) {
				Message smsg = Message.obtain();
				smsg.what = msg.what;
				smsg.obj = msg.obj;
				hTarget.sendMessage(smsg);
			}
		} else if (msg.what == CMD_C2U_TELL_A_FRIEND_RESULT) {
			if (hTarget != null) {
				Message smsg = Message.obtain();
				smsg.what = msg.what;
				smsg.obj = msg.obj;
				hTarget.sendMessage(smsg);
			}
		} else if (msg.what == CMD_C2U_TAB_NOTI) {
			if (hTarget != null) {
				Message smsg = Message.obtain();
				smsg.what = msg.what;
				smsg.obj = msg.obj;
				hTarget.sendMessage(smsg);
			}
		} else if (msg.what == CMD_C2C_UPGRADE_EXIST) {
			if (hTarget != null) {
				Message smsg = Message.obtain();
				smsg.what = msg.what;
				smsg.obj = msg.obj;
				hTarget.sendMessage(smsg);
			}
		} else if (msg.what == CMD_C2U_RECV_MESSAGE_READ) {
			// A read receipt can arrive before the message it refers to has been stored. The 600
			// ms pause below blocks this queue so that such a record has time to appear.
			S2CMSGReadInfo s2c = (S2CMSGReadInfo)msg.obj; 

			// 수신을 먼저 받고 DB에 등록완료를 전달하기 전에 수신상태 패킷을 받는 case
			IMLog.w("[TALKY]","ghkghk 1. 6002 도착 : "+s2c.getMi());
			try {
				Thread.sleep(600);
			} catch (Exception e) { }
			
			if(s2c != null){
				// Looks up the stored message that the receipt refers to; null means it is not
				// stored yet.
				MessageInfo msgInfo = MessageList.getIntance().getMessageInfo(s2c);
				if(msgInfo != null){
					IMLog.w("[TALKY]","ghkghk 2. 기존 db record take : "+msgInfo.getMessageID());

					// 중복 insert 방지
					int dupFlag = MessageList.getIntance().S2CMSGReadDuplicateCheck(msgInfo, s2c);
					// Only a result of 1 applies the receipt; any other value means it was already
					// counted, and it is ignored so one reader is not subtracted twice.
					if(dupFlag == 1){
						IMLog.w("[TALKY]","ghkghk 3. db new inserted");
						// update처리한다.
						int currentNum = msgInfo.getReadNum();
						// Each applied receipt lowers the unread-reader count by one, for example
						// from 3 to 2, and the change is persisted through MessageList.update.
						msgInfo.setReadNum(currentNum-1);
						MessageList.getIntance().update(msgInfo);
						// If the same audio stream is still being recorded, its in-memory info
						// gets the new count, so both copies show the same number.
						if(MediaManager.getInstance().getRecordingAudio() != null 
								&& MediaManager.getInstance().getRecordingAudio().audioInfo != null
								&& msgInfo instanceof AudioMessageInfo
								&& MediaManager.getInstance().getRecordingAudio().audioInfo.getStreamID() == ((AudioMessageInfo)msgInfo).getStreamID()){

							MediaManager.getInstance().getRecordingAudio().audioInfo.setReadNum(((AudioMessageInfo)msgInfo).getReadNum());
						}
						if (hTarget != null) {
							IMLog.w("[TALKY]","ghkghk 5. UI update call");
							Message smsg = Message.obtain();
							smsg.what = msg.what;
							smsg.obj = msgInfo;
							hTarget.sendMessage(smsg);
						}
					}else{
						IMLog.w("[TALKY]","ghkghk 333. 기존에 있어서 무시됨");
					}
				}else{
					IMLog.w("[TALKY]","ghkghk 2222. MessageInfo == null");
					// Not stored yet: the retry runnable below keeps trying off this queue, using
					// the hTarget value current at this moment.
					new Thread(new C2UMessageReadUpdateThread(s2c, hTarget)).start();
				}
			}
			
		}
	}

	/**
	 * Retries a read receipt whose message was not yet stored. It makes up to three attempts, each
	 * after a 600 ms sleep, so it gives up silently after about 1.8 s.
	 */
	class C2UMessageReadUpdateThread implements Runnable{
		S2CMSGReadInfo obj;
		Handler hTarget;

		public C2UMessageReadUpdateThread(S2CMSGReadInfo obj, Handler hTarget){
			this.obj = obj;
			this.hTarget = hTarget;
		}

		@Override
		public void run() {
			int tryNum = 3;
			for(int i = 0; i< tryNum; i++){
				try{
					Thread.sleep(600);
				}catch(Exception e){ }

				if(obj != null){
					MessageInfo msgInfo = MessageList.getIntance().getMessageInfo(obj);
					if(msgInfo != null){
						int ret = MessageList.getIntance().S2CMSGReadDuplicateCheck(msgInfo, obj);
						// A result of 1 applies the decrement and notifies the UI; 2 ends the
						// retries without a change; any other value, or a still-missing record,
						// moves on to the next attempt.
						if(ret == 1){
							// update처리한다.
							int currentNum = msgInfo.getReadNum();
							msgInfo.setReadNum(currentNum-1);
							MessageList.getIntance().update(msgInfo);

							if (hTarget != null) {
								Message smsg = Message.obtain();
								smsg.what = CMD_C2U_RECV_MESSAGE_READ;
								smsg.obj = msgInfo;
								hTarget.sendMessage(smsg);
							}

							break;
						}else if(ret == 2){
							break;
						}
					}
				}

				continue;
			}
		}
	}

	/*	display notification */
	private void showC2dmArrivalToast() {
		// Phone number and system config are loaded first because the push payload fields (from,
		// to, name, msg) are read from DataManager.
		DataManager.getIntance().initPhoneNum(	DataManager.getIntance().context);
		DataManager.getIntance().initSystemConfig(	DataManager.getIntance().context);

		ConversationList convList = ConversationList.getInstance();
		// The conversation is found from the push sender and recipient and recorded as the
		// notified one; conv may be null if no match exists.
		Conversation conv = convList.searchConvID(convList.makeC2dmParticipants(DataManager.getIntance().from,DataManager.getIntance().to));

		@SuppressWarnings("unused")
		int currentScreen = context.getCurrentScreen();

		context.setNotifiedConversation(conv);

		// A push can arrive before the service has set imMgr, so it is fetched here using the
		// DataManager context.
		if(imMgr == null){
			imMgr = IMManager.getInstance(DataManager.getIntance().context);
		}

		// No notification is made while the session state is 21. With the screen off, the second
		// flag is false; otherwise it is true.
		if(SessionContext.getInstance().getState() != 21){

			if (!imMgr.getPowerManager().isScreenOn()) {
				imMgr.makeMsgNotification(true, false,
						DataManager.getIntance().name, DataManager.getIntance().msg, false);
			} else {
				imMgr.makeMsgNotification(true, true,
						DataManager.getIntance().name, DataManager.getIntance().msg, false);
			}
		}
	}

	/**
	 * Decides whether, and how, to notify the user of an incoming message. The contact's display
	 * name is used, with the unknown-user string when the sender is not in the contact list or the
	 * name is blank.
	 */
	private void showMsgArrivalToast(MessageInfo msg) {
		Conversation activeConv = context.getActiveConversation();
		ConversationList convList = ConversationList.getInstance();
		Conversation conv = convList.searchConvID(msg);
		int currentScreen = context.getCurrentScreen();

		PersonalContact pc = context.getPersonalContactList()
				.getDetailsByID(msg.getFrom());
		String userName = context.getSvcContext().getResources().getString(R.string.unknown_user);

		if (pc != null) {
			if (pc.getDisplayName().trim().length() == 0) {
				userName = context.getSvcContext().getResources().getString(R.string.unknown_user);
			} else {
				userName = pc.getDisplayName();
			}
		}

		String sendText = msg.getText();
		// Content type 2 is an attachment: the first attachment's MIME type decides between the
		// video and picture texts. This needs at least one attachment.
		if (msg.getContentsType() == 2) { // 첨부파일
			if (msg.getAttachments().get(0).getType().contains(
					"video")) {
				sendText = context.getSvcContext().getResources().getString(R.string.arrival_msg_video);

			} else {
				sendText = context.getSvcContext().getResources().getString(R.string.arrival_msg_picture);
			}
		} else if (msg.getContentsType() == 1) { // 음성
			// Content type 1 is audio; a first attachment in the SAF state switches to the SAF
			// audio text.
			sendText = context.getSvcContext().getResources().getString(R.string.arrival_msg_audio);

			if (msg.getAttachments().get(0).getStat() == MIMSConst.ATTACH_STAT_AUDIO_SAF) {
				sendText = context.getSvcContext().getResources().getString(R.string.arrival_msg_audio_saf);
			}
		}

		context.setNotifiedConversation(conv);

		// Checks are ordered: screen off first, then app in background, then which screen is
		// showing. Only the first matching branch notifies, except inside the screen-1 branch.
		if (!imMgr.getPowerManager().isScreenOn()) { // 유휴 화면
			imMgr.makeMsgNotification(true, false,
					userName, sendText, true);

		} else if (!imMgr.isAppForeground()) { // 앱이 백그라운드인 경우
			imMgr.makeMsgNotification(true, true,
					userName, sendText, true);

		} else if (currentScreen == 1) {
			
			// On screen 1, a message for a different conversation always notifies. A null active
			// conversation falls to the else branch, where only a keyguard or an open password
			// screen triggers a notification; each is checked separately.
			if (activeConv != null && !msg.getConvID().equals(activeConv.getConvID())){
				imMgr.makeMsgNotification(true, true,
						userName, sendText, true);
			}else{
               if(keyguardManager == null) {
                    keyguardManager = (KeyguardManager)context.getSvcContext()
                            .getSystemService(Context.KEYGUARD_SERVICE);
                }
                
                if(keyguardManager.inKeyguardRestrictedInputMode()) {
                	// 잠금 화면 상태일 때
                	imMgr.makeMsgNotification(true, true,
            				userName, sendText, true);
                }
                
                if(PassWordActivity.mPassWordActivityShowing){
                	//비밀번호 설정 시
                	imMgr.makeMsgNotification(true, true,
            				userName, sendText, true);
                }
			}

		} else if (currentScreen != 7) {

			// On any screen other than 1 and 7, streamed audio is not announced; type-1 messages
			// are assumed to be AudioMessageInfo by this cast.
			if (msg.getContentsType() == 1) {
				if (((AudioMessageInfo) msg).isOnStream() == true) { // 스트림
																		// 음성메시지
				} else { // 음성이지만 첨부파일
					imMgr.makeMsgNotification(true, true,
							userName, sendText, true);
				}
			} else { // 음성이 아님.
				imMgr.makeMsgNotification(true, true,
						userName, sendText, true);
			}
		} else { // 그 외: 스트림 음성메시지는 알리지 않음
			// Screen 7 uses the same rule, but it checks the class first, so a type-1 message that
			// is not AudioMessageInfo still notifies.
			if (!(msg instanceof AudioMessageInfo) || msg.getContentsType() != 1
					|| !((AudioMessageInfo) msg).isOnStream()) {
				imMgr.makeMsgNotification(true, true,
						userName, sendText, true);
			}
		}
	}

	@Override
	public void process(Message msg) {
		if (msg.what == CMD_WORK_SEND_TXT) { // 텍스트 전송
			TextMessageInfo textMsg = (TextMessageInfo) msg.obj;
			// The boolean tells sendTextMessageByThread whether the message carries an attachment
			// to upload.
			imMgr.sendTextMessageByThread(textMsg, false);

		} else if (msg.what == CMD_WORK_UPLOAD) { // 첨부파일 전송
			TextMessageInfo textMsg = (TextMessageInfo) msg.obj;
			imMgr.sendTextMessageByThread(textMsg, true);

		} else if (msg.what == CMD_WORK_DOWNLOAD) { // 첨부파일 다운로드
			TextMessageInfo textMsg = (TextMessageInfo) msg.obj;
			imMgr.doAttachFileDownload(textMsg);

			// Download completion is reported whatever the download outcome, with the same message
			// object.
			sendOutMessage(CMD_C2U_FILE_DOWNLOAD_DONE, textMsg);

		} else if (msg.what == CMD_WORK_THUMB_DOWNLOAD) { // 썸네일 첨부파일 다운로드
			TextMessageInfo textMsg = (TextMessageInfo) msg.obj;

			Result result = imMgr.doAttachThumbFileDownload(textMsg);

			// 실패 시 한 번 더 시도한다.
			if (result.getCode() == 12) {
				imMgr.doAttachThumbFileDownload(textMsg);
			}

			sendOutMessage(CMD_C2U_RECV_TEXT_DONE, textMsg);

		} else if (msg.what == CMD_WORK_STICKER_DOWNLOAD) { // 스티커 다운로드
			TextMessageInfo textMsg = (TextMessageInfo) msg.obj;

			// stickerItem을 가지고 다운로드 한다.
			AttachStickerDownload d = new AttachStickerDownload(textMsg,
					textMsg.getAttachments().get(0));
			// The downloader runs on its own thread while this queue polls every 50 ms for as long
			// as its result stays 10, so the work queue stays blocked until the download settles.
			// The sticker is then saved and marked to animate.
			new Thread(d).start();
			while (d.getResult() == 10) {
				try {
					Thread.sleep(50);
				} catch (Exception e) {

				}
			}

			StickerList.getInstance().stickerSave(textMsg.getStickerItem());
			textMsg.setAniStart(true);

			sendOutMessage(CMD_C2U_RECV_TEXT_DONE, textMsg);
			return;
		}
	}

	/**
	 * Handles service-side events; every command is logged first, including ones that match no
	 * branch.
	 */
	@Override
	public void processInWork(Message msg) {

		IMLog.e("[TALKY]", ">>>>>>>>>>>>>>>> InWork-Task = " + msg.what);
		if (msg.what == CMD_S2C_STOP_MSGMGR) {
			imMgr.stopMsgManager();
		} else if (msg.what == CMD_S2C_RESET_NETWORK) {
			// In any session state other than 11 or 21, the network reset stops the message
			// manager and performs a full login. In states 11 and 21 it only restarts the manager
			// and sends a keep-alive, without logging in again.
			if(!(context.getState() == 11 || context.getState() == 21)){
				if (imMgr != null) {
					imMgr.stopMsgManager();
	
					Result result = imMgr.login();
	
					sendOutMessage(CMD_C2U_LOGIN, result);
				}
			}else{ // reconnect
				if (imMgr != null) {
					imMgr.stopMsgManager();
					imMgr.startMsgManager(false);

					imMgr.sendKeepAlive();
				}
			}
		} else if (msg.what == CMD_S2C_RELOGIN) {

			Result result = imMgr.login();
			sendOutMessage(CMD_C2U_RELOGIN, result);

		} else if (msg.what == CMD_S2C_SVC_START_RESULT) {
			// service start result
			imMgr = IMManager.getInstance();

			Result resultLogin = imMgr.login();
			sendOutMessage(CMD_C2U_START_UI, resultLogin);

		} else if (msg.what == CMD_S2C_C2DM_DISPLAY) {

			showC2dmArrivalToast();

		} else if (msg.what == CMD_S2C_KEEPALIVE_REQ) {
			// msg.obj는 true / false로 결정된다. 이 값은 keepalive를 보냈을 때 실패한 경우의 retry 여부를
			// 결정한다.
			boolean retry = msg.obj == null ? false : (Boolean) msg.obj;
			Result result = imMgr.sendKeepAlive();

			// A reset is pulled to the front only when retry was requested, the keep-alive failed
			// with a non-zero code, and a reset is already queued; no new reset is created here.
			if (retry && result.getCode() != 0 && hasMessagesInWork(CMD_S2C_RESET_NETWORK)) {
				// network reset이 큐에 쌓여 있는 경우에는 맨 앞으로 보낸다.
				sendInWorkMessageAtFront(CMD_S2C_RESET_NETWORK);
			}
			
			if(context != null){
				// Each keep-alive also trims the receive history to its last 20 entries.
				context.getqRecvHist().remain(20);
			}

		} else if (msg.what == CMD_S2C_C2DM_CHECK) {

			boolean inForeground = IMManager.getInstance().isAppForeground();

			PowerManager powerManager = (PowerManager) IMManager.getInstance().svcContext
					.getSystemService(Context.POWER_SERVICE);

			// C2DM_COUNT counts consecutive checks made while the app is hidden or the screen is
			// off. Starting from 0, five such checks reschedule and raise it to 5, and the sixth
			// logs out with the service and resets it to 0. One check in the foreground with the
			// screen on resets it at once.
			if(inForeground && powerManager.isScreenOn()){ // 포어그라운드 / 화면점등상태
				MIMSConst.C2DM_COUNT = 0;
				if(context.getC2DMTask() != null){
					context.getC2DMTask().makeSchedule();
				}
			}else{
				if(MIMSConst.C2DM_COUNT < 5){ // 포어그라운드가 아니거나 화면 소등 상태
					MIMSConst.C2DM_COUNT++;
					if(context.getC2DMTask() != null){
						context.getC2DMTask().makeSchedule();
					}
				}else{
					// 횟수를 넘으면 서비스와 함께 로그아웃한다.
					IMTaskManager.getIntance().sendMessage(CMD_U2C_LOGOUT_WITH_SERVICE);
					MIMSConst.C2DM_COUNT = 0;
				}
			}

		} else if (msg.what == CMD_S2C_C2DM_REGISTRATION_SEND) {

			imMgr.enableNotification();

		} else if (msg.what == CMD_C2C_NOTI_MSG_ARRIVAL) {
			// Expected parameters are two Booleans followed by a name and a text. With the screen
			// off, the two flags are replaced by true and false.
			ArrayList<Object> params = (ArrayList<Object>) msg.obj;
			if (!imMgr.getPowerManager().isScreenOn()) {
				imMgr.makeMsgNotification(true, false,(String) params.get(2), (String) params.get(3), true);
			} else {
				imMgr.makeMsgNotification((Boolean) params.get(0), (Boolean) params.get(1), (String) params.get(2), (String) params.get(3), true);
			}
		} else if (msg.what == CMD_C2C_SHOW_TOAST) {
			if (imMgr.isAppForeground())
				imMgr.showToast((String) msg.obj);
		} else if (msg.what == CMD_C2C_SVR_ERROR) {

			// The error always reaches the UI and clears the audio button flag. A toast is added
			// only in the foreground, for non-empty text, and when the error is not a reconnect.
			IMError error = (IMError) msg.obj;
			sendOutMessage(CMD_C2U_SVR_ERROR, error);
			setMessageAudioImageButtonTouch(false);
			
			if (imMgr.isAppForeground())
			if (error.getErrorText() != null && error.getErrorText().length() != 0 && error.isReconnect() == false)
				imMgr.showToast(error.getErrorText());
		}
	}

	/*
	   desc : DB의 readNum 차감
	*/
	public void readNumDBDecrease(String msgID, int msgMT){
    	SQLiteDatabase db;
    	db = SessionContext.getInstance().getDatabase();
    	
    	if(db != null){
    		Cursor c = null;
    		try {
    			if(msgMT == 1){
    				c = db.rawQuery("SELECT READ_COUNT FROM T_MESSAGE WHERE SID = ?", new String[] { msgID });
    						
    			}else{
    				c = db.rawQuery("SELECT READ_COUNT FROM T_MESSAGE WHERE MID = ?", new String[] { msgID });
    			}
    			
    			// Any failure, including a READ_COUNT that does not parse as an integer, is
    			// swallowed; the cursor is always closed in finally.
    			if(c != null && c.moveToFirst()){
    					String currentReadNum = c.getString(c.getColumnIndex("READ_COUNT"));
    					int num = Integer.parseInt(currentReadNum);
    					num = num-1;
    					// 차감 값을 넣어준다.
    					if(msgMT == 1){
    						db.execSQL("UPDATE T_MESSAGE SET READ_COUNT = ? WHERE SID = ?", new Object[] { String.valueOf(num), msgID });
    					}else{
    						db.execSQL("UPDATE T_MESSAGE SET READ_COUNT = ? WHERE MID = ?", new Object[] { String.valueOf(num), msgID });
    					}
    			}
    		} catch (Exception e) { 
    		} finally { 
    			if (c != null) {
    				c.close();
    			}
    		}
    	}	
	}

	/*
	   desc : DB의 특정 msgID에 readCount값 쓰기
	*/
	public void readNumDBUpdate(int readNum, String msgID){
    	SQLiteDatabase db;
    	db = SessionContext.getInstance().getDatabase();
    	
    	if(db != null){
    		try {
    			db.execSQL("UPDATE T_MESSAGE SET READ_COUNT = ? WHERE MID = ?", new Object[] { String.valueOf(readNum), msgID });
    		} catch (Exception e) { 
    		} 
    	}	
	}
	
	/**
	 * Wraps one message in a Vector for the batch read-receipt call, using IMManager.getInstance()
	 * rather than the imMgr field; a null message sends nothing.
	 */
	public void C2SMsgReadOneUnitSend(MessageInfo msg){
		// 서버에 메시지 수신을 보낸다.

		Vector<MessageInfo> v = new Vector<MessageInfo>();
		if(msg != null){
			v.add(msg);
			if(v.size()>0){
				IMManager imMgr = IMManager.getInstance();
				imMgr.sendC2SMessageReadByThread(v, false);
			}
		}
	}

	/**
	 * Starts the friend sync through the IMManager singleton, not through the imMgr field.
	 */
	public void FriendSync(){
		IMManager imMgr = IMManager.getInstance();
		imMgr.FriendSyncByThread();
	}

	/**
	 * True when a login request is waiting on the in queue or a re-login is waiting on the in-work
	 * queue.
	 */
	private boolean hasLogin() {
		return hasMessages(CMD_U2C_LOGIN_DEFAULT)
				|| hasMessages(CMD_U2C_LOGIN)
				|| hasMessagesInWork(CMD_S2C_RELOGIN);
	}
	
	public void setImmanager(IMManager imMgr){
		// Only the first non-null manager is kept, and later calls are ignored;
		// CMD_S2C_SVC_START_RESULT still overwrites it.
		if(this.imMgr == null){
			this.imMgr = imMgr;
		}
	}
	
	/**
	 * May be set to null or replaced at any time; processOutMessage reads it when each result is
	 * dispatched.
	 */
	public void sethTarget(Handler hTarget){
		this.hTarget = hTarget;
	}

	public boolean isMessageAudioImageButtonTouch() {
		return messageAudioImageButtonTouch;
	}

	public void setMessageAudioImageButtonTouch(boolean messageAudioImageButtonTouch) {
		this.messageAudioImageButtonTouch = messageAudioImageButtonTouch;
	}
}
