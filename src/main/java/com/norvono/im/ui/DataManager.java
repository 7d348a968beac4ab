/*
 * Holds app-wide UI state in one lazily created shared instance: sound players, a single progress
 * dialog and toast, session flags, a log list and the static list of tracked activities. Personal
 * info and system config are loaded on demand: getPersonalInfo, getSystemConfig, IsErrPersonalInfo
 * and initPhoneNum first call an init method that fills SessionContext and IMManager from files
 * under the app's files directory only when a value is missing, then read the value back from
 * SessionContext. The sound players, dialog and toast are created on first use and kept until
 * their clear or dismiss call, so a later call with other arguments does not rebuild them.
 */
package com.norvono.im.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.widget.ListView;
import android.widget.Toast;

import com.norvono.im.data.AudioMessageInfo;
import com.norvono.im.data.MIMSConst;
import com.norvono.im.data.MessageInfo;
import com.norvono.im.data.PersonalContact;
import com.norvono.im.data.PersonalInfo;
import com.norvono.im.data.SessionContext;
import com.norvono.im.data.SystemConfig;
import com.norvono.im.data.UpgradeInfo;
import com.norvono.im.work.IMManager;
import com.norvono.im.work.IMTaskManager;
import com.norvono.util.AlarmEffectSound;
import com.norvono.util.EffectSound;
import com.norvono.util.Utils;

import java.util.ArrayList;

public class DataManager {
	/**
	 * Static list of activities; getReSetActList finishes each one in it before ending the
	 * process.
	 */
	public  static ArrayList<Activity>	actList = new ArrayList<Activity>();
	private static DataManager			instance = null;
	public Handler						handlerMsg = null;
	public Handler						LockScreen_handlerMsg = null;

	int						 messageMode = 30000;
	int 					 messageList_Send_Mode = 30003;
	public Bitmap				 bg_pic_bm;
	public Bitmap				 bg_pic_l_bm;
	Bitmap					 upload_bitmap = null;
	Uri 					 conversationUploadUri = null;
	ListView				 messageListview;
	boolean					 friendlistblockMode = false;
	boolean					 toggleButtonState = true;
	boolean					 tablePcCheck;
	boolean					 newFriendCheck;
	boolean					 isOnStopButtonCheck;
	boolean					 isAudioSeanCh;
	boolean					 isIvSync;
	boolean					 iscalls;
	boolean					 isMarketMode;
	boolean					 isPassWordOK;
	boolean					 confirmationNumberExceed;	
	ProgressDialog			 pbDialog = null;
	Toast					 toastMsg = null;
	public PersonalContact	 BigUserPicture;
	MessageInfo				 pictureViewPath = null;
	MessageInfo				 downloadmsg = null;
	UpgradeInfo				 info;		
	boolean					 IsAddButton = false;
	
	/**
	 * Both temp image paths are built once, when the instance is created, at the root of external
	 * storage, and are returned by getTEMP_UPDATA_FILE and getTEMP_UPDATA_FILE2.
	 */
	private final String	 TEMP_UPDATA_FILE  = Environment.getExternalStorageDirectory()+"/TEMP_P.jpg";
	private final String	 TEMP_UPDATA_FILE2 = Environment.getExternalStorageDirectory()+"/TEMP_P2.jpg";
	boolean					 isNotification = false;
	private EffectSound		 effectSnd = null;
	private AlarmEffectSound m_AlarmEffectSnd = null;
	
	public String getTEMP_UPDATA_FILE() {
		return TEMP_UPDATA_FILE;
	}
	
	
	public String getTEMP_UPDATA_FILE2() {
		return TEMP_UPDATA_FILE2;
	}

	/**
	 * Creates the instance on the first call and returns that same instance on every later call.
	 */
	public static DataManager getIntance() {
		if(instance == null) {
			instance = new DataManager();
		}
		
		return instance;
	}
	
	/**
	 * Makes sure the player exists before returning it, so callers need not call initEffectSound
	 * first.
	 */
	public EffectSound getEffectSound(Context c) {
		initEffectSound(c);
		return effectSnd;
	}
	
	/**
	 * Builds the player only once: it creates it, then loads the recording-over-time sound under
	 * CALL_RECORD_OVER_TIME; later calls, even with another Context, reuse it until
	 * clearEffectSound runs.
	 */
	public void initEffectSound(Context c) {
		if(effectSnd == null) {
			effectSnd = new EffectSound(c);
			effectSnd.create();
			effectSnd.load(effectSnd.CALL_RECORD_OVER_TIME, R.raw.recode_over_time_01);
		}		
	}
	
	/**
	 * Destroys the player and drops the reference so the next getEffectSound or initEffectSound
	 * builds a new one.
	 */
	public void clearEffectSound() {
		if(effectSnd != null) {
			effectSnd.destroy();
			effectSnd = null;
		}
	}
	
	public AlarmEffectSound getAlarmEffectSound(Context c, int[] amrFileList) {
		initAlarmEffectSound(c, amrFileList);
		return m_AlarmEffectSnd;
	}
	
	/**
	 * Only the first call loads sounds; the array passed on later calls is ignored while a player
	 * exists.
	 */
	public void initAlarmEffectSound(Context c, int[] amrFileList) {
		if(m_AlarmEffectSnd == null) {
			m_AlarmEffectSnd = new AlarmEffectSound(c);
			m_AlarmEffectSnd.create();
			
			// Keys start at ALARM_01 and rise by one per loaded entry, and the loop starts at
			// index 1, so the first array entry is not loaded. Example: an array of four ids loads
			// indexes 1, 2 and 3 under ALARM_01, ALARM_01+1 and ALARM_01+2.
			int key = m_AlarmEffectSnd.ALARM_01;
			for(int i=1; i<amrFileList.length; i++){
				m_AlarmEffectSnd.load(key, amrFileList[i]);
				key++;
			}
		}
	}
	
	/**
	 * Destroys the alarm player so the next init call rebuilds it and reloads sounds from the
	 * array it is given.
	 */
	public void clearAlarmEffectSound() {
		if(m_AlarmEffectSnd != null) {
			m_AlarmEffectSnd.destroy();
			m_AlarmEffectSnd = null;
		}
	}
	
	/**
	 * Shows at most one indeterminate, non-cancelable dialog; while one is held, further calls do
	 * nothing and their message is not shown. If creating or showing throws, the reference is
	 * cleared so a later call can try again.
	 */
	public void showProgressDialog(Context c, String msg) {
		try {
			if(pbDialog == null) {
				pbDialog = new ProgressDialog(c);
				pbDialog.setMessage(msg);
				pbDialog.setIndeterminate(true);
				pbDialog.setCancelable(false);
				pbDialog.show();
			}
		} catch(Exception e) {
			pbDialog = null;
		}
	}
	
	/**
	 * Dismisses and forgets the held dialog; the Context is not used. An exception from dismiss is
	 * swallowed before the reference is cleared, so the reference then stays set.
	 */
	public void showProgressDialogDismiss(Context c) {
		try {
			if(pbDialog != null) {
				pbDialog.dismiss();
				pbDialog = null;
			}
		} catch(Exception e) {
		}
	}
	
	/**
	 * Same steps as showProgressDialogDismiss, without a Context argument.
	 */
	public void cancelProgressDialog() {
		try {
			if(pbDialog != null) {
				pbDialog.dismiss();
				pbDialog = null;
			}
		} catch(Exception e) {
		}
	}
	
	/**
	 * Reuses one Toast: after the first call only its text changes, so it stays bound to the
	 * Context it was first made with. Gravity 0 means bottom placement raised 60 pixels; any other
	 * value is used as given with no offset. Example: gravity 0 shows at BOTTOM with offset (0,
	 * 60), Gravity.CENTER shows at CENTER with offset (0, 0).
	 */
	public void toastMessage(Context context, String msg, int gravity) {
		int offset_x = 0;
		int offset_y = 0;
		if(toastMsg != null) {
			toastMsg.setText(msg);
		}else {
			toastMsg = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
		}
		if(gravity == 0) {
			gravity = Gravity.BOTTOM;
			offset_y = 60;
		}
		toastMsg.setGravity(gravity, offset_x, offset_y);
		toastMsg.show();
	}
	
	/**
	 * isAllpassword takes precedence and just finishes the activity. Otherwise, when ispassword is
	 * set, the system config is loaded and, if its password option is on, PassWordActivity is
	 * started with MODE 1, reusing an instance already at the top and clearing activities above an
	 * existing one.
	 */
	public void callPasswordActivity(Activity a) {
		if(isAllpassword){
			a.finish();
		}
		else if (ispassword) {
			initSystemConfig(a);
			if(SessionContext.getInstance().getSystemConfig().isPassword()){
				DataManager.getIntance().isPopupView = false;
				Intent intent = new Intent(a, PassWordActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);  
				intent.putExtra("MODE", 1);
				a.startActivity(intent);
				
				
				// Clearing ispassword makes the prompt one-shot: later calls do nothing until it
				// is set true again. If the password option is off, the flag stays set.
				DataManager.getIntance().ispassword = false;
			}
		}
	}
	
	public boolean ispassword = false;
	public boolean isAllpassword = false;
	/**
	 * Resets the five message fields declared below to null; pInfo is left as it is.
	 */
	public void c2dmDataClear(){
		context = null;
		name = null;
		msg = null;
		from = null;
		to = null;
	}
	public Context context = null;
	public String name = null;
	public String msg = null;
	public String from = null;
	public String to = null;
	public PersonalInfo pInfo = null;
	
	/**
	 * Personal Info 정보 Session에 setting
	 */
	public void initPersonalInfo(Context c){
		// Personal info is read from the file named system in the app's private files directory.
		String path = c.getFilesDir().getAbsolutePath()+MIMSConst.FILE_SP+"system";
		
		// Loads only when the session has no personal info; both IMManager and SessionContext get
		// the base directory first, then the same loaded object is stored in pInfo, the session
		// and IMManager so all three agree.
		if (SessionContext.getInstance().getPersonalInfo()==null) {
			IMManager.getInstance(c).setBaseDir(c.getFilesDir().getAbsolutePath());
			SessionContext.getInstance().setBaseDir(c.getFilesDir().getAbsolutePath());
			pInfo = PersonalInfo.loadFromFile(path);
			SessionContext.getInstance().setPersonalInfo(pInfo);
			IMManager.getInstance(c).setPersonalInfo(pInfo);
		}
	}
	
	public boolean isLockScreen = false;
	/**
	 * Reloads when either IMManager or the session lacks a config, after pointing both at the
	 * app's files directory.
	 */
	public void initSystemConfig(Context c){
		if(IMManager.getInstance(c).getSystemConfig()==null||
				SessionContext.getInstance().getSystemConfig()==null){
			IMManager.getInstance(c).setBaseDir(c.getFilesDir().getAbsolutePath());
			SessionContext.getInstance().setBaseDir(c.getFilesDir().getAbsolutePath());
			IMManager.getInstance(c).loadSystemConfig();
		}
	}
	/**
	 * Returns the session's config after a load has been attempted by initSystemConfig.
	 */
	public SystemConfig getSystemConfig(Context c){
		initSystemConfig(c);
		return SessionContext.getInstance().getSystemConfig();
	}
	public PersonalInfo getPersonalInfo(Context c){
		initPersonalInfo(c);
		return SessionContext.getInstance().getPersonalInfo();
	}
	
	
	/**
	 * method Name : IsErrPersonalInfo
	 * Dec 			: 개인 정보(전화번호, 이름)가 비어 있는지 확인
	 * 
	 * 				  True : 개인 정보가 없거나 비어 있으면
	 */

	
	public boolean IsErrPersonalInfo(Context c){
		// Returns true when info is missing, or when either mobile or name is null or only
		// whitespace. Example: mobile " " with name "A" gives true.
		boolean ispersonal = false;
		initPersonalInfo(c);
		if (SessionContext.getInstance().getPersonalInfo() == null) {
			ispersonal = true;
		}else{
			if (SessionContext.getInstance().getPersonalInfo().getMobile() == null|| 
				SessionContext.getInstance().getPersonalInfo().getMobile().trim().length() == 0) {
				ispersonal = true;
			}
			if (SessionContext.getInstance().getPersonalInfo().getName() == null ||
				SessionContext.getInstance().getPersonalInfo().getName().trim().length() == 0) {
				ispersonal = true;
			}
		}

		return ispersonal;
	}

	/**
	 * 1. name :  initPhoneNum
	 * 2. param :  Context
	 * 3. return : 없음.
	 * 4. description : 로컬에서 읽어온 전화번호를 Session에 추가시킨다.
	 */	
	public void initPhoneNum(Context c) {
		initPersonalInfo(c);
		
		if (SessionContext.getInstance().getPersonalInfo()==null) {
			return;
		} else {
			String mobile = SessionContext.getInstance().getPersonalInfo().getMobile();
			String countrycode=SessionContext.getInstance().getPersonalInfo().getTelCountry();
			// One leading '0' is dropped from a non-blank mobile before the country code is
			// prepended. Example: country "44" and mobile "0123" give "44123", which passes
			// through Utils.stringPhoneReplaceAll and is stored as the session phone number.
			if ((mobile!=null&&mobile.trim().length()>0)&&mobile.charAt(0)=='0') {
				mobile = mobile.substring(1);
			}
			String phoneNum = Utils.stringPhoneReplaceAll(countrycode+mobile);
			SessionContext.getInstance().setPhoneNum(phoneNum);
			
		}
	}
	
	/**
	 * Path of the message background image in the MyFile folder under the app's files directory;
	 * the file's existence is not checked.
	 */
	public String getBg_pic_path(Context c){
		return c.getFilesDir().getAbsolutePath()+MIMSConst.FILE_SP+"MyFile"+"/"+"MyMsgBg.jpg";
	}
	
	
	
	/**
	 * 1. name   : isSim
	 * 2. param  : Context
	 * 3. return : 유심이 있으면 true
	 * 4. description : 현재 유심이 있는지 확인한다
	 */
	public TelephonyManager telManager = null;
	/**
	 * The TelephonyManager is fetched once and cached in telManager, which getLine1Number shares.
	 * A SIM counts as present only when the subscriber ID is non-null and not blank.
	 */
	public boolean isSim(Context c) {
		boolean isSim = false;
		if(telManager == null) {
			telManager = (TelephonyManager)c.getSystemService(Context.TELEPHONY_SERVICE);
		}
		String imsi = telManager.getSubscriberId();
		if (imsi!=null&&imsi.trim().length()!=0) {
			isSim = true;
		}else{
			isSim = false;
		}
		return isSim;
		
	}
	
	public String getLine1Number(Context c){
		if(telManager == null) {
			telManager = (TelephonyManager)c.getSystemService(Context.TELEPHONY_SERVICE);
		}
		 
		// A blank or empty number is turned into null, so callers need to test only for null.
		String phoneNumber =telManager.getLine1Number();
		
		if(phoneNumber==null||phoneNumber.trim().length()==0)
		{
			phoneNumber=null;
		}
		
		return phoneNumber;
	}
	
	public boolean isPopupView = true;
	public Context servicecontext = null;
	public boolean isDBupdate = false;
	public boolean isMaxScroll = false;
	public boolean isfriendwait = false;
	public boolean isbackgroundPhoneBook = false;
	public AudioMessageInfo streamingaudioMsg = null;
	
	/**
	 * method 이름 : defaultLogin
	 * Dec 				: 로그인 상태가 아니면 서비스 접속 요청을 보낸다
	 * 							True : 접속 요청을 보낸 경우
	 * 							False : 이미 로그인 되었을 경우 
	 */
	public boolean defaultLogin(){
		// Any session state other than 21 sends task message 2002, which setLog labels
		// C2SServiceConnectRequest, and returns true; state 21 returns false without sending.
		boolean isLogin = false;
		
		if (SessionContext.getInstance().getState()!=21) {
			isLogin = true;
			IMTaskManager.getIntance().sendMessage(2002);
		}
		
		return isLogin;
	}

	public ArrayList<String> logList;
	/**
	 * Adds an entry only for the seven command codes in the switch; any other code leaves log
	 * empty and adds nothing. Example: 4011 adds "[4011] C2STextMessage".
	 */
	public void setLog(int command){
		if (logList == null) {
			logList = new ArrayList<String>();	
		}
		String log="";
		switch (command) {
		case 1001:
			log += "[" + command + "] " + "S2CServiceConnectResponse";
			break;
		case 2000:
			log+="["+command+"] "+"C2SSecureSessionRequest";
			break;
		case 2002:
			log += "[" + command + "] " + "C2SServiceConnectRequest";
			break;
		case 2004:
			log += "[" + command + "] " + "C2SsessionDisconnect";
			break;
		case 4011:
			log += "[" + command + "] " + "C2STextMessage";
			break;
		case 4012:
			log += "[" + command + "] " + "S2CTextMessageEcho";
			break;
		case 4014:
			log += "[" + command + "] " + "S2CTextMessage";
			break;
			
		}
		if (log.length()!=0) {
			logList.add(log);
		}
	}
	
	/**
	 * Adds the text as given, with no check for null or empty strings.
	 */
	public void setLog(String pLog){
		if (logList == null) {
			logList = new ArrayList<String>();	
		}
		logList.add(pLog);
	}
	
	/**
	 * Creates the list on demand, so this never returns null; it returns the live list, not a
	 * copy.
	 */
	public ArrayList getLogList(){
		if (logList ==null) {
			logList = new ArrayList<String>();
		}
		return logList;
	}
	
	/**
	 * Replaces the list outright; after a null is passed, the next getLogList or setLog starts a
	 * new empty list.
	 */
	public void setLogList(ArrayList plist){
		logList = plist;
	}
	
	/**
	 * Sets tablePcCheck from whether Build.MODEL exactly matches one of the listed model strings.
	 * Each non-matching entry writes false and a match writes true and stops the loop, so the
	 * result is true only on a case-sensitive exact match.
	 */
	public void TabletPcModelNumberCheck(){	
		
		//Tab PC ModelNUmberList
		String [] TabletPcModelList = {"SHV-E230S", 		//옴니아 3D(8.9)
									   "SHV-E230K",			//옴니아 3D(8.9)LTE 
									   "SHV-E230L",			//옴니아 3D (8.9LTE)
									   "SHW-M480K",			// 갤럭시 링크(8.9)
									   "SHV-E140K",			//Galaxy Tab
									   "SHW-M305W",			//갤럭시 탭(7.0) N Wi-Fi
									   "SHW-M480W",			//갤럭시  링크 8.9"인치(3G)
									   };

		for(int i=0;i< TabletPcModelList.length; i++){
			String MobelNumber = Build.MODEL;
			
			if(MobelNumber.equals(TabletPcModelList[i])){
				setTablePcCheck(true);
				break;
			}else 
			{
				 setTablePcCheck(false);  
			}
		}
		
	}
	
	public boolean isTablePcCheck() {
		return tablePcCheck;
	}
	public void setTablePcCheck(boolean tablePcCheck) {
		this.tablePcCheck = tablePcCheck;
	}

	public boolean isNewFriendCheck() {
		return newFriendCheck;
	}
	public void setNewFriendCheck(boolean newFriendCheck) {
		this.newFriendCheck = newFriendCheck;
	}

	public boolean isOnStopButtonCheck() {
		return isOnStopButtonCheck;
	}
	public void setOnStopButtonCheck(boolean isOnStopButtonCheck) {
		this.isOnStopButtonCheck = isOnStopButtonCheck;
	}

	public boolean isIsCalls() {
		return iscalls;
	}
	public void setIsCalls(boolean iscalls) {
		this.iscalls = iscalls;
	}
	public boolean isMarketMode() {
		return isMarketMode;
	}

	public void setMarketMode(boolean isMarketMode) {
		this.isMarketMode = isMarketMode;
	}

	public UpgradeInfo getUpgradeInfo() {
		return info;
	}
	public void setUpgradeInfo(UpgradeInfo info) {
		this.info = info;
	}

	/**
	 * Finishes each tracked activity, then System.exit(0) ends the process, so nothing after a
	 * call to this runs.
	 */
	public void getReSetActList() {		
		for (int i = 0; i < actList.size(); i++) {
			actList.get(i).finish();
		}
		System.exit(0);
	}
	public boolean isAudioSeanCh() {
		return isAudioSeanCh;
	}
	public void setAudioSeanch(boolean isAudioSeanCh) {
		this.isAudioSeanCh = isAudioSeanCh;
	}

	public boolean isIvSync() {
		return isIvSync;
	}
	public void setIvSync(boolean isIvSync) {
		this.isIvSync = isIvSync;
	}
	public boolean isPassWordOK(){
		return isPassWordOK;
	}
	public void setPassWordOK(boolean password){
		isPassWordOK = password;		
	}
	/**
	 * Starts true, so before any setStateImSvcLogin call the login is reported as successful.
	 */
	boolean isStateImSvcLogin = true; 
	

	
	/**
	 * 1. name : isStateImSvcLogin
	 * 2. param : 없음.
	 * 3. return : 없음.
	 * 4. description : IMSvc에서 login 성공,실패를 확인 한다. true = 성공, false = 실패
	 */	
	
	public boolean isStateImSvcLogin() {
		return isStateImSvcLogin;
	}

	public void setStateImSvcLogin(boolean state) {
		this.isStateImSvcLogin = state;
	}

	public boolean isConfirmationNumberExceed() {
		return confirmationNumberExceed;
	}

	public void setConfirmationNumberExceed(boolean confirmationnumberexceed) {
		this.confirmationNumberExceed = confirmationnumberexceed;
	}
	
	boolean isImageFree = true; 
}
