/*
 * Coordinates the client side of an instant-messaging service through one shared object. It loads
 * the local profile, configuration, contact, conversation and message data, runs the network login
 * sequence, and offers sending, read receipts, attachment transfer, audio, notifications and
 * account operations to the rest of the app. Login runs in this order: loadSystemConfig, a User
 * credential check, preLogin validation, startMsgManager, an urgent-notice HTTP check, makeSession
 * (gateway info plus a secure session, reaching state 11) and connectToService (reaching state
 * 21), then stored-message delivery and an optional contact refresh. Most shared state lives in
 * the SessionContext singleton: state code, session ID, network state, phone number, user ID and
 * the loaded lists, which handleServerError and logout reset. Transfers start a worker thread and
 * poll its result every 50 ms, so callers block; the inner Runnable classes move that work off the
 * calling thread.
 */
package com.norvono.im.work;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.text.SpannableString;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gcm.GCMRegistrar;
import com.norvono.im.data.Attachment;
import com.norvono.im.data.AudioMessageInfo;
import com.norvono.im.data.Conversation;
import com.norvono.im.data.ConversationList;
import com.norvono.im.data.MIMSConst;
import com.norvono.im.data.MessageInfo;
import com.norvono.im.data.MessageList;
import com.norvono.im.data.PersonalContact;
import com.norvono.im.data.PersonalContactList;
import com.norvono.im.data.PersonalInfo;
import com.norvono.im.data.PersonalSystemConfig;
import com.norvono.im.data.Result;
import com.norvono.im.data.SaveBox;
import com.norvono.im.data.SessionContext;
import com.norvono.im.data.TextMessageInfo;
import com.norvono.im.data.UpgradeInfo;
import com.norvono.im.data.User;
import com.norvono.im.data.database.ContactListTable;
import com.norvono.im.data.database.ConversationListTable;
import com.norvono.im.data.database.IMDatabase;
import com.norvono.im.message.MsgAckableGatewayInfo;
import com.norvono.im.message.handler.MsgManager;
import com.norvono.im.ui.DataManager;
import com.norvono.im.ui.EmoticonList;
import com.norvono.im.ui.LockScreenActivity;
import com.norvono.im.ui.NotificationActivity;
import com.norvono.im.ui.R;
import com.norvono.util.IMLog;
import com.norvono.util.ThreadSync;
import com.norvono.util.Utils;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.TreeSet;
import java.util.Vector;

public class IMManager {
	/**
	 * The single shared instance. getInstance(Context) creates it and terminate() clears it.
	 */
	private static IMManager instance;

	/**
	 * Android context passed at construction; used for system services, resources, toasts,
	 * notifications and activity launches.
	 */
	Context svcContext;
	/**
	 * Shared session state (state code, session ID, network state, phone number, loaded lists)
	 * that this class writes and other classes read through SessionContext.getInstance().
	 */
	SessionContext context;
	
	/**
	 * Absolute path of the app's private files directory, set by init and handed to each User
	 * object.
	 */
	String baseDir;
	/**
	 * Copied from the system config on every loadSystemConfig call and pushed into the session
	 * context.
	 */
	String extDir;
	PersonalInfo personalInfo;
	PersonalSystemConfig systemConfig;
	MediaManager mediaMgr;
	
	IMDatabase	imDatabase;
	MsgManager msgMgr;
	IMKeepAlive keepAlive;
	IMC2dmBg	c2dmBg;
	
	PowerManager powerManager;
	TelephonyManager telMgr;
	
	MessageList messageList;
	PersonalContactList contactList;
	
	ConversationList conversationList;
	SaveBox saveBox;

	AttachFileUpload upload;
	AttachFileDownload download;

	/**
	 * Holds a connect result whose UpgradeInfo did not require an upgrade. preLogin turns it into
	 * code 3, and connectToService hands its addition out and clears it when the state is already
	 * 21.
	 */
	Result upgradeResult;

	Toast toast;
	Toast toastMsg;
	
	/**
	 * Ringer mode read during the last makeNotification that considered playing a sound.
	 */
	int	valueMode;
	/**
	 * Body of the last urgent-notice response; login(User) returns it as the text of a code 132
	 * result.
	 */
	String urgentNoticeContent;
	
	/**
	 * Message IDs returned by the service connect; makeSAFMessageList drains and then nulls it.
	 */
	TreeSet<String> storedList;
	
	//WakeLock
	PowerManager.WakeLock wl;
	
	/**
	 * Set only by CheckSubscriber or setSubscriber; CheckSubscriber can set it to true but never
	 * back to false.
	 */
	boolean isSubscriber;
	boolean isDeviceId;
	
	/**
	 * Player for a custom alarm sound; kept so the next makeNotification can release it before
	 * creating another.
	 */
	MediaPlayer sdrPlayer;
	
	/**
	 * Returns null until getInstance(Context) has run, and again after terminate().
	 */
	public static IMManager getInstance()
	{
		return instance;
	}
	
	/**
	 * Creates the instance lazily and runs init before registering it with IMTaskManager. Later
	 * calls ignore ctx and return the existing instance.
	 */
	public static IMManager getInstance(Context ctx)
	{
		if (instance == null)
		{
			instance = new IMManager(ctx);
			instance.init();
			
			IMTaskManager.getIntance().setImmanager(instance);
		}
		return instance;
	}

	/**
	 * The context field is still null when the constructor runs, so the SessionContext singleton
	 * is always taken here. The service context is stored in it before createDatabase runs.
	 */
	private IMManager(Context ctx)
	{
		if (context == null)
			context = SessionContext.getInstance();
		svcContext = ctx;
		context.setSvcContext(svcContext);
		
		context.createDatabase();
	}
	
	/**
	 * Steps run in a fixed order: base directory, system services, network state, personal info
	 * and phone number, config, media, then the lists and toasts. The null checks keep an already
	 * loaded profile, config and media manager on a repeated call, but the message, contact and
	 * conversation lists are reloaded each time. Always returns true.
	 */
	public boolean init()
	{ 
		baseDir = svcContext.getFilesDir().getAbsolutePath();
		context.setBaseDir( baseDir);
		
		telMgr = (TelephonyManager)svcContext.getSystemService(Context.TELEPHONY_SERVICE);
				
		powerManager = (PowerManager) svcContext.getSystemService(Context.POWER_SERVICE);
		// Records whether the screen was on at startup; makeMsgNotification checks the live value
		// instead.
		context.setScreenOn(powerManager.isScreenOn());
		 
		
		checkNetworkState();
		
		if (personalInfo == null)
			personalInfo = PersonalInfo.loadFromFile();
		context.setPersonalInfo(personalInfo);
		// Must follow the personal-info load, because the phone number is built from it.
		setPhoneNum();
		
		if(context.getSystemConfig() == null)
			loadSystemConfig();
		
		if (mediaMgr == null)
		{
			mediaMgr = MediaManager.getInstance();
			mediaMgr.init();
		}

		// The shared MessageList singleton gets its database before a separate MessageList
		// instance is created, cleared of audio messages and published in the session context.
		MessageList.getIntance().setDatabase();
		
		messageList = new MessageList();
		messageList.clearAudioMessage();
		context.setMessageList(messageList);
		
		// Sets the contactList field, which the next line then uses.
		loadPersonalContactList();
		contactList.getInitData();
		
		loadConversationList();
		
		// Created once with centre gravity and a 60-pixel vertical offset; showMsgToast sets its
		// view on each use.
		if(toast == null)
		{
			toast = new Toast(svcContext);
			toast.setGravity(Gravity.CENTER, 0, 60);
			toast.setDuration(Toast.LENGTH_SHORT);
		}
		
		if(toastMsg == null)
		{
			// Plain text toast reused by showToast, so repeated messages replace its text instead
			// of stacking new toasts.
			toastMsg = Toast.makeText(svcContext, "", Toast.LENGTH_SHORT);
		}
		
		return true;
	}
	
	/**
	 * Builds the full number by joining country code and mobile after dropping one leading zero
	 * from the mobile, then normalises it with Utils.stringPhoneReplaceAll. Example: country "82"
	 * and mobile "0101234" give "82101234" before normalisation. With no personal info the session
	 * phone number becomes null.
	 */
	public void setPhoneNum()
	{
		String phoneNum = null;
		
		if (personalInfo != null)
		{
			String mobile = personalInfo.getMobile();
			String countrycode = personalInfo.getTelCountry();
			
			if (mobile != null && mobile.trim().length() > 0)
			{
				if (mobile.charAt(0) == '0')
					mobile = mobile.substring(1);
			}
			
			phoneNum = Utils.stringPhoneReplaceAll(countrycode + mobile);
		}
		
		context.setPhoneNum(phoneNum);
	}
	
	/**
	 * Maps the active network to a code stored in the session context and returned: 0 when there
	 * is no active network, 1 for mobile, 2 for any other type such as Wi-Fi. startMsgManager and
	 * CheckSubscriber treat 0 as offline.
	 */
	public int checkNetworkState()
	{
		ConnectivityManager conMgr = (ConnectivityManager) svcContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		
	    NetworkInfo ni = conMgr.getActiveNetworkInfo();
	    if (ni == null)
	    {
	    	context.setNetState(0);
	    }
	    else if (ni.getType() == ConnectivityManager.TYPE_MOBILE)
	    {
	    	context.setNetState(1);
	    }
	    else
	    {
	    	context.setNetState(2);
	    }
	    
	    return context.getNetState();
	}
	
	/**
	 * True when the Wi-Fi, mobile or active network reports connected; a missing NetworkInfo
	 * counts as not connected. Unlike checkNetworkState, it does not write to the session context.
	 */
	public boolean isNetworkConnected()
	{
		
		boolean isNetworkConn = false;
		
		ConnectivityManager conMgr = (ConnectivityManager) svcContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		
		boolean isWifiConn = false;
		NetworkInfo ni = conMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (ni != null)
			isWifiConn = ni.isConnected();
		
		boolean isMobileConn = false;
		ni = conMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		if (ni != null)
			isMobileConn = ni.isConnected();
		
		boolean isActiveConn = false;
		ni = conMgr.getActiveNetworkInfo();
		if (ni != null)
			isActiveConn = ni.isConnected();

		if (isWifiConn || isMobileConn || isActiveConn)
			isNetworkConn = true;
		
		return isNetworkConn;
	}

	/**
	 * Returns the first non-loopback address found, in the order the interfaces and addresses are
	 * enumerated, so it may be IPv4 or IPv6. Returns null when none exists or enumeration throws
	 * SocketException.
	 */
	public String getLocalIpAddress() 
	{
		try 
		{
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) 
			{
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) 
				{
				    InetAddress inetAddress = enumIpAddr.nextElement();
				    if (!inetAddress.isLoopbackAddress()) 
				    	return inetAddress.getHostAddress().toString();
				}
			}
		} 
		catch (SocketException ex)
		{
		}
		
		return null;
	}	

	/**
	 * Three cases. Network state 0 marks the network unavailable and returns false without
	 * touching msgMgr. An existing manager while the network is flagged available is
	 * re-initialised only if stopped, and true is returned. Otherwise the MsgManager singleton is
	 * initialised with retries, and on success a keep-alive task that already exists is restarted
	 * when the state is 11 or 21.
	 */
	synchronized public boolean startMsgManager(boolean isQueueReset)
	{
		boolean isNetAvail = context.isNetworkAvailable();
		
		// Network state comes from the last checkNetworkState call, so callers refresh it first,
		// as login(User) does.
		if (context.getNetState() == 0)
		{
			context.setNetworkAvailable(false);
			isNetAvail = false;
		}
		else if (isNetAvail && msgMgr != null)
		{
			// init is skipped when the manager is still running, so its queue is not reset in that
			// case even when isQueueReset is true.
			if (msgMgr.isStop())
				msgMgr.init(isQueueReset);
			isNetAvail = true;
		}
		else
		{
			// This branch is also taken when a manager exists but the network flag is false, so it
			// re-initialises the singleton.
			msgMgr = MsgManager.getInstance();
			isNetAvail = msgMgr.init(isQueueReset);
			if(!isNetAvail){
				// Four retries one second apart follow the first attempt: five init calls over
				// about four seconds before giving up.
				for(int i=1; i<5; i++)
				{
					try{Thread.sleep(1000);}
					catch (Exception e) {}
					
					isNetAvail = msgMgr.init(isQueueReset);
					
					if(isNetAvail)
					{
						context.setNetworkAvailable(true);
						break;
					}
				}
			}else{
				context.setNetworkAvailable(true);
			}
			
			// Only this branch restarts keep-alive; makeSession creates and starts the task the
			// first time a secure session is made.
			if (isNetAvail && keepAlive != null)
			{
				int workingState = context.getState();
				if (workingState == 11 || workingState == 21)
					keepAlive.start();
			}
		}
		
		return isNetAvail;
	}
	
	/**
	 * Marks the network unavailable, stops the keep-alive task while keeping the object for reuse,
	 * then stops the message manager.
	 */
	synchronized public void stopMsgManager()
	{
    	context.setNetworkAvailable(false);		
    	
    	stopKeepAlive();
    	
		if (msgMgr != null)
			msgMgr.stop();
	}
	
	/**
	 * Unlike the no-argument version this is not synchronized. With the flag set it also drops the
	 * keep-alive reference from this object and the session context, so makeSession builds a new
	 * task next time.
	 */
	public void stopMsgManager(boolean isStopKeepAlive)
	{
    	context.setNetworkAvailable(false);		
    	
    	if (isStopKeepAlive)
    	{
	    	stopKeepAlive();
	    	
	    	if (keepAlive != null)
			{
				keepAlive = null;
				context.setKeepAliveTask(null);
			}
    	}
    	
		if (msgMgr != null)
			msgMgr.stop();
	}

	public void stopKeepAlive()
	{
    	if (keepAlive != null)
			keepAlive.stop();
	}    

	/**
	 * Returns code 2 when the network flag is false or a KeepAliveTimerTask send fails. A failed
	 * send also calls chanage on the registered keep-alive task. Otherwise the freshly built
	 * Result is returned unchanged.
	 */
	public Result sendKeepAlive()
	{
		Result result = new Result();
		
		if (!context.isNetworkAvailable())
    	{
    		result.setCode(2);
    	}
    	else if (!new KeepAliveTimerTask().send())
    	{
    		if (context.getKeepAliveTask() != null)
    			context.getKeepAliveTask().chanage();

    		result.setCode(2);
    	}
    	
    	return result;
	}

	/**
	 * Logs in with whatever credentials User.login() finds on its own; only a code 0 result
	 * continues into the full session sequence of login(User).
	 */
	public Result login()
	{
		loadSystemConfig();
		
		Result result = new Result();
		User user = new User(baseDir);
		
		{
			result = user.login();
			
			if (result.getCode() == 0)
			{
				result = login(user);
			}
		}
		
		return result;
	}

	/**
	 * Removes the FM secure file before trying the given credentials. A rejected login then
	 * deletes the secure file, and an accepted one continues into login(User).
	 */
	public Result login(String userID, String password)
	{
		loadSystemConfig();
		Result result;
		User user = new User(baseDir);
		
		user.deleteFMSecureFile();
		
		result = user.login(userID, password);
		
		if (result.getCode() != 0)
		{
			user.deleteSecureFile();
		}
		else
		{
			result = login(user);
		}
		return result;
	}

	/**
	 * Performs only the User-level login with device details. Unlike the other public overloads it
	 * never calls login(User), so no message manager, session or service connect is started here.
	 */
	synchronized public Result login(String userID, String userName, String devicePlatform, String platformVersion)
	{
		loadSystemConfig();
		Result result;
		User user = new User(baseDir);
		
		user.deleteFMSecureFile();
		
		result = user.login(userID, userName, devicePlatform, platformVersion);
		
		if (result.getCode() != 0)
			user.deleteSecureFile();
		
		return result;
	}		

	/**
	 * Validates the personal info first: code 122 with suffix [1] when absent, [2] when the mobile
	 * is blank, [3] when the name is blank. Otherwise it checks storage, binds the message
	 * database and reloads the lists when the login division is 1. A pending optional-upgrade
	 * result turns the return into code 3 carrying its UpgradeInfo.
	 */
	synchronized public Result preLogin()
	{
		Result resultDefault = new Result();
		
		if (personalInfo == null)
		{
			resultDefault = new Result(122, "personal information error[1]");
		}
		else if (personalInfo.getMobile() == null || 
				personalInfo.getMobile().trim().length() == 0)
		{
			resultDefault = new Result(122, "personal information error[2]");
		}
		else if ((personalInfo.getName() == null || personalInfo.getName().trim().length() == 0))
		{
			resultDefault = new Result(122, "personal information error[3]");
		}
		else
		{
			checkStorage();
			
			MessageList.getIntance().setDatabase();
			
			if(context.getLoginDiv() == 1)
			{
				messageList = new MessageList();
				context.setMessageList(messageList);
							
				loadPersonalContactList();
				loadConversationList();
			}
			
			if (upgradeResult != null)
			{
				resultDefault = new Result();
				resultDefault.setCode(3);
				resultDefault.setAddition(upgradeResult.getAddition());
			}
		}
		
		return resultDefault;
	}
	
	/**
	 * Each step can end the sequence early. preLogin codes other than 0 and 3 are returned as is.
	 * A message-manager failure stops it and returns 2, and an urgent notice returns 132 with its
	 * text. Then makeSession and connectToService run; 0 or 3 from the connect continues. A
	 * required upgrade returns before stored messages are fetched.
	 */
	private synchronized Result login(User user) 
	{
		checkNetworkState();
		
		Result result = preLogin();
		if (result.getCode() != 0 && result.getCode() != 3)
		{
			return result;
		}
		
		// The queue is reset (true) because a new session is about to be made.
		if (!startMsgManager(true))
		{
			stopMsgManager();
			result = new Result(2, null);
			return result;
		}
		
		// Overwrites the phone number from setPhoneNum with the user ID; connectToService and the
		// read-receipt filtering read this value.
		context.setPhoneNum(user.getUserID());
		
		// True only when the notice server answered with a non-empty body other than "ok", so
		// login stops and shows that text.
		if (urgentNoticeRequest())
		{
			result = new Result(132, urgentNoticeContent);
			return result;
		}
		
		result = makeSession(user);
		if (result.getCode() == 0)
		{
			context.setUserID(user.getUserID());
			
			result = connectToService(user);
			// Code 3 comes from connectToService when the state was already 21 (service
			// connected), so a repeated login also re-registers for push messages here.
			if (result.getCode() == 0 || result.getCode() == 3)
			{
				//gcm
				 GCMRegistrar.register(SessionContext.getInstance().getSvcContext(), "YOUR_GCM_SENDER_ID");
				      
				if (result.getAddition() != null)
				{
					UpgradeInfo uinfo = (UpgradeInfo)result.getAddition();
					
					if (uinfo.isRequireUpgrade())
						return result;
				}
				
				makeSAFMessageList();
			
				// A pending database update wipes contacts in memory and in the table and sets the
				// contact-changed flag, so the block below runs a refresh in the same login.
				if(DataManager.getIntance().isDBupdate)
				{
					PersonalContactList.getIntance().deleteAll();
					ContactListTable.getInstance().contactRemoveAll();
					SessionContext.getInstance().getSystemConfig().setContactDbChanged(true);
					DataManager.getIntance().isDBupdate = false;
				}
				
				if(SessionContext.getInstance().getSystemConfig().isContactDbChanged())
				{
					// The flag is cleared and persisted before the refresh, so a later login does
					// not repeat it even if the refresh fails.
					SessionContext.getInstance().getSystemConfig().setContactDbChanged(false);
					SessionContext.getInstance().getSystemConfig().store();
					
					userLookupContact();
					
					contactList.refresh(false);
				}	
			}
		}
		
		return result;
	}
	/**
	 * Requests the user's own profile from the server, using the same country-code-plus-mobile
	 * form as setPhoneNum. Requires personal info with a non-empty mobile, since the first
	 * character is read without a length check. Nothing is returned to the caller.
	 */
	public void userLookupContact()
	{
		String countylanCodeStr = personalInfo.getTelCountry();
		
		// 국가번호 뒤에 붙는 번호의 맨 앞 0은 뺀다.
		String phoneNumber =  personalInfo.getMobile();
		if(phoneNumber.charAt(0) == '0')
		 	phoneNumber = phoneNumber.substring(1);
		
		String stringPhoneNumber = countylanCodeStr+phoneNumber;
		
		stringPhoneNumber = Utils.stringPhoneReplaceAll(stringPhoneNumber);
		// 서버에 나(자신)의 정보를 요청
		C2SUserProfile up = new C2SUserProfile();
		up.setUserName(stringPhoneNumber);
		
		Result result = up.process();
		if (result.getCode() == 0)
		{
			
			if(result.getAddition() != null)
			{
				PersonalContact pc = (PersonalContact)result.getAddition();
			}
		}
	}
	
	/**
	 * An existing session in state 11 or 21 is only probed with sendKeepAlive. Otherwise the queue
	 * is reset, gateway info is sent with session ID 0 (errors ignored), and a
	 * SecureSessionRequest is made with the FM ID. Success sets state 11, creates the keep-alive
	 * task once, reuses any C2DM task already in the session context, and starts both.
	 */
	private Result makeSession(User user)
	{
		Result result = new Result();
		
		if (context.getSessionID() != 0 && (context.getState() == 11 || context.getState() == 21))
		{
			result = sendKeepAlive();
		}
		else
		{
			if (msgMgr != null)
				msgMgr.resetQueue(true);
			  		
     		// sendGateList copies the current session ID into the gateway message, so clearing it
     		// first makes that message carry 0.
     		context.setSessionID(0);// reset SessionID
     		
    		try
    		{
    			sendGateList();
    		}
    		catch (Exception e)
    		{
    		}
     		
     		
    		// Cleared again so the secure session request also starts from 0, whatever happened
    		// during the gateway send.
    		context.setSessionID(0);// reset SessionID
			
			SecureSessionRequest req = new SecureSessionRequest();
		
			req.setUsername(user.getFmID());
			
			result = req.process();
			
			// The result's addition is replaced by the request object itself, so any addition set
			// by process is not kept.
			result.setAddition(req);
			
			if (result.getCode() == 0)
			{
				context.setState(11);
				
				if (keepAlive == null)
				{
					keepAlive = new IMKeepAlive();
					context.setKeepAliveTask(keepAlive);
				}
				
				if(context.getC2DMTask() == null)
				{
					c2dmBg = new IMC2dmBg();
					context.setC2DMTask(c2dmBg);
				}
				else
					c2dmBg = context.getC2DMTask();

				keepAlive.start();
				c2dmBg.start();
			}
		}

		return result;
	}
	
	/**
	 * State 21 means the service is already connected: code 3 is returned with any pending upgrade
	 * info, which is then cleared. Otherwise a ServiceConnectRequest carries identity, build,
	 * device and locale fields. Success moves to state 21; a required upgrade logs out and
	 * returns, an optional one is kept in upgradeResult, and the server's stored-message IDs are
	 * captured.
	 */
	private Result connectToService(User user)
	{
		Result result;
		
		if (context.getState() == 21)
		{
			result = new Result(3, null);
			
			if (upgradeResult != null)
			{
				result.setAddition(upgradeResult.getAddition());
				upgradeResult = null;
			}
		}
		else
		{
			ServiceConnectRequest serviceConnectRequest = new ServiceConnectRequest();

			serviceConnectRequest.setFmID(user.getFmID());
			serviceConnectRequest.setUser(user.getUserID());
			serviceConnectRequest.setP(user.getFmPIN());
			serviceConnectRequest.setPhoneNum(context.getPhoneNum());
			serviceConnectRequest.setEsk(context.getEsk());
			serviceConnectRequest.setSku("HM-133-ANDROID-1.0-NONSS");
			serviceConnectRequest.setVer("1.5.6");
			serviceConnectRequest.setDev(android.os.Build.MODEL);
			// "SS" is sent for one specific manufacturer string and "undefined" for every other
			// device.
			String devOem = "undefined";
			if(android.os.Build.MANUFACTURER.contentEquals("samsung")){
				devOem = "SS";
			}
			serviceConnectRequest.setDevoem(devOem);
			serviceConnectRequest.setDevfm(android.os.Build.VERSION.RELEASE);
			serviceConnectRequest.setPv(android.os.Build.VERSION.SDK);
			Locale locale = svcContext.getResources().getConfiguration().locale;
			String lancode = locale.getLanguage();
			serviceConnectRequest.setIl(locale.getLanguage());
			// Korean language maps to country "KR"; any other language is sent uppercased, e.g.
			// "en" becomes "EN".
			if(lancode.equals("ko")){
				serviceConnectRequest.setIc("KR");
			}
			else{
				serviceConnectRequest.setIc(lancode.toUpperCase());
			}
	
			result = serviceConnectRequest.process();
			
			if (result.getCode() == 0)
			{
				context.setState(21);
				
				if (result.getAddition() != null && result.getAddition() instanceof UpgradeInfo)
				{
					UpgradeInfo uinfo = (UpgradeInfo)result.getAddition();
					
					if (uinfo.isRequireUpgrade())
					{
						// logout resets the state to 1 and the session ID to 0, so a login after
						// upgrading starts from scratch.
						logout();
						return result;
					}
					else
						upgradeResult = result;
				}
		
				this.storedList = serviceConnectRequest.getStoredList();
			}
		}
		return result;
	}
	
	/**
	 * Sends one DeliverStoredMessage per stored ID, in the TreeSet's sorted order, and returns the
	 * result of the last one (a default Result when there are none). The set is cleared and
	 * nulled, so each batch from a connect is requested once.
	 */
	public Result makeSAFMessageList()
	{
		DeliverStoredMessage dsm;
		String id;
		Result result = new Result();
		
		if (storedList != null)
		{
			IMLog.d("[TALKY]", "storedList not null ");
			
			Iterator<String> i = storedList.iterator();
			while (i.hasNext())
			{
				id = i.next();
				
				dsm = new DeliverStoredMessage();
				dsm.setMi(id);
				result = dsm.process();
			}
			storedList.clear();
			storedList = null;
		}
		
		return result;
	}
	
	/**
	 * Starts from the first line of a fixed system file, or stays empty when reading fails. When
	 * the line-1 number is known, it appends that number minus its first three characters, then
	 * the MNC and MCC zero-padded. Example: MNC 5 and MCC 234 append ";;;;05;0234".
	 */
	private String makeUAProfile(int company)
	{
		String uaProfile = "";
		Configuration telConfig = svcContext.getResources().getConfiguration();
		
		try
		{
			BufferedReader file = new BufferedReader(new InputStreamReader(new FileInputStream("/system/skt/ua/uafield.dat"), "UTF-8"), 1024);
			uaProfile = file.readLine();
			file.close();
		} catch (Exception e) {}
		
		if (telMgr.getLine1Number() != null)
		{
			uaProfile = uaProfile + telMgr.getLine1Number().substring(3)
					+ String.format(";;;;%02d", Integer.valueOf(telConfig.mnc))
					+ String.format(";%04d", Integer.valueOf(telConfig.mcc));
		}
		
		return uaProfile;
	}
	 
	/**
	 * Sends the session phone number as the notification target; the server result is returned as
	 * is.
	 */
	public Result enableNotification()
	{
		EnableNotificationRequest req = new EnableNotificationRequest();
		req.setNd(context.getPhoneNum());
		
	    Result result = req.process();
			
		return result;
	}
	
	/**
	 * Same as logout(false, 0), but also clears the session user ID, so handleServerError-style
	 * resets and explicit logouts differ in whether the user ID survives.
	 */
	synchronized public Result logout()
	{
		Result result = logout(false, 0);
		
		context.setUserID(null);
		
		return result;
	}

	/**
	 * Terminates the session, puts media into offline mode and drops the keep-alive reference from
	 * this object and the session context. State 1 and session ID 0 are set whatever the
	 * termination result was.
	 */
	public Result logout(boolean disableNotification, int reason)
	{
		Result result = terminateSession(disableNotification, reason);
		
		if (mediaMgr != null)
			mediaMgr.workForOffline();
		 
		keepAlive = null;
		context.setKeepAliveTask(keepAlive);
		
		context.setState(1);
		context.setSessionID(0);
		
		return result;
	}

	/**
	 * No request is sent with no service ID or in state 1 or 11. A successful disconnect drops
	 * back to state 11, which keeps the secure session and leaves only the service connection
	 * closed.
	 */
	public Result disconnectService(boolean disableNotification)
	{
		Result result;
		
		if (context.getServiceID() == 0 || context.getState() == 1 || context.getState() == 11)
		{
			result = new Result();
		}
		else
		{
			DisconnectRequest dr = new DisconnectRequest();
			
			dr.setDn(disableNotification);
			
			result = dr.process();
			
			if (result.getCode() == 0)
				context.setState(11);
		}
		
		return result;
	}

	/**
	 * Skipped with no service ID or in state 1. Success sets state 1, although logout sets it
	 * again regardless.
	 */
	public Result terminateSession(boolean disableNotification, int reason)
	{
		Result result;
		
		if (context.getServiceID() == 0 || context.getState() == 1)
		{
			result = new Result();
		}
		else
		{
			SecureSessionDisconnect ssd = new SecureSessionDisconnect();
			
			ssd.setDn(disableNotification);
			ssd.setR(reason);
			
			result = ssd.process();
			
			if (result.getCode() == 0)
				context.setState(1);
		}
		
		return result;
	}
	
	/**
	 * Requires systemConfig to be loaded; sends the stored list type and checksums so the server
	 * can compare them with its own.
	 */
	public Result makeContactList()
	{
		C2SRefreshLists refreshList = new C2SRefreshLists();
		refreshList.setCl(systemConfig.getContactListType());
		refreshList.setCc(systemConfig.getContactListChecksum());
		refreshList.setBc(systemConfig.getBlockListChecksum());
		
		Result result = refreshList.process();
		
		return result;
	}
	
	/**
	 * Loads the shared contact list singleton and publishes it in the session context; init and
	 * preLogin call this.
	 */
	public void loadPersonalContactList()
	{
		contactList = PersonalContactList.getIntance();
		contactList.load();
	
		context.setPersonalContactList(contactList);
	}
	
	/**
	 * The config is read from storage only the first time; later calls re-publish the same object
	 * and refresh extDir from it.
	 */
	public void loadSystemConfig()
	{
		if(systemConfig == null)
		{
			systemConfig = new PersonalSystemConfig();
			systemConfig.load();
		}
		extDir = systemConfig.getExtDir();
		
		context.setExtDir(extDir);
		context.setSystemConfig(systemConfig);
		
	}
	
	public void loadConversationList()
	{
		conversationList = ConversationList.getInstance();
		conversationList.load();
	
		context.setConversationList(conversationList);
	}
	
	/**
	 * Only publishes the SaveBox singleton; nothing is loaded from storage here.
	 */
	public void loadSaveBox()
	{
		saveBox = SaveBox.getIntance();
		context.setSaveBox(saveBox);
	}
	
	/**
	 * Each call starts a new thread running TextMessageSender, so sends do not block the caller.
	 */
	public void sendTextMessageByThread(TextMessageInfo textMsg, boolean isAttach)
	{
		//작업 내용을 Thread를 통해서 동작하도록 한다.
		(new Thread(new TextMessageSender(textMsg, isAttach))).start();
	}
	
	/**
	 * threadSyncAdjust selects between waiting for ThreadSync to be idle and sending at once with
	 * paced requests.
	 */
	public void sendC2SMessageReadByThread(Vector<MessageInfo> v, boolean threadSyncAdjust)
	{
		//Thread를 이용해서 메시지 읽기 커맨드 전송
		(new Thread(new C2SMessageReadThread(v, threadSyncAdjust))).start();
	}
	
	/**
	 * Runs FriendSync on a new thread; completion is signalled by task message 1046.
	 */
	public void FriendSyncByThread()
	{
		(new Thread(new FriendSync())).start();
	}
	
	/**
	 * Sets the ThreadSync working flag for the whole batch (the finally clears it), which makes
	 * C2SMessageReadThread instances with sync wait. Each message gets a read notice addressed to
	 * its sender plus every comma-separated recipient not containing the own phone number.
	 * Example: from "A" and to "B,ME,C" with phone "ME" give "A,B,C". The read flag is stored true
	 * on success, false otherwise. Returns the last result, or null for an empty or null vector.
	 */
	public Result sendC2SMessageRead(Vector<MessageInfo> v)
	{
		Result result  = null;
		ThreadSync.getIntance().setThreadWorking(true);

		try
		{
			Iterator<MessageInfo> iterator;
			MessageInfo obj;
			
			try
			{
				// A null vector throws here, and the null result is returned with the flag still
				// cleared by the finally.
				iterator = v.iterator();
				
			} catch (Exception e)
			{
				return result;
			} 
			
			try
			{
				while (iterator.hasNext())
				{
					obj = iterator.next();
					try
					{
						C2SMessageRead msg = new C2SMessageRead();
						
						String C2SMessageReadTo = obj.getFrom();
						
						Vector<String> pv = new Vector<String>();
						
						StringTokenizer stTo = new StringTokenizer(obj.getTo(), ",");
						while(stTo.hasMoreTokens()){
							String id = stTo.nextToken();
							if(!id.contains(SessionContext.getInstance().getPhoneNum()))
								pv.add(id);
						}
						
						// The separator after the sender is added only when another recipient
						// remains, so a one-to-one chat is addressed to the sender alone.
						if(pv.size() != 0) 
							C2SMessageReadTo = C2SMessageReadTo + ",";
						 for(int i = 0; pv != null && i < pv.size(); i++){
							 
							 C2SMessageReadTo = C2SMessageReadTo + pv.get(i);
							 if(i != pv.size() -1 ){
								 C2SMessageReadTo = C2SMessageReadTo + ",";
							 }
						 }
						 
						 
						msg.setTo(C2SMessageReadTo);
						
						int msgType = obj.getContentsType();
						
						msg.setMt(msgType);
						// Content type 1 is identified by the audio stream ID; other types use the
						// message ID.
						if(msgType == 1)
						{
							msg.setMi(Integer.toString(((AudioMessageInfo)obj).getStreamID()));
						}else
						{
							msg.setMi(obj.getMessageID());
						}
								
						result = msg.process();
						
						if (result.getCode() != 0)
						{	
							obj.setReadYN(false);
							MessageList.getIntance().update(obj);
							continue;
						}
						else
						{
							obj.setReadYN(true);
							MessageList.getIntance().update(obj);
						}
						
					} catch (Exception e)
					{
						// If even the failure update throws, the rest of the batch is abandoned.
						try{
							obj.setReadYN(false);
							MessageList.getIntance().update(obj);}
						catch (Exception e2){return result;}
					} 
				}
			} catch (Exception e) {return result;} 
		} finally{
			ThreadSync.getIntance().setThreadWorking(false);
		}
		return result;
	}
	
	/**
	 * Same addressing and read-flag updates as sendC2SMessageRead, but without touching
	 * ThreadSync. Each request waits 600 ms first, so a batch of five takes at least three
	 * seconds. Exceptions are swallowed and the last result, or null, is returned.
	 */
	public  Result sendC2SMessageReadNoSync(Vector<MessageInfo> v)
	{
		Result result  = null;
		
		try
		{
			Iterator<MessageInfo> iterator;
			MessageInfo obj;
			
			iterator = v.iterator();
			
			while (iterator.hasNext())
			{
				obj = iterator.next();
				try
				{
					C2SMessageRead msg = new C2SMessageRead();
					
					String C2SMessageReadTo = obj.getFrom();
					
					Vector<String> pv = new Vector<String>();
					
					StringTokenizer stTo = new StringTokenizer(obj.getTo(), ",");
					while(stTo.hasMoreTokens()){
						String id = stTo.nextToken();
						if(!id.contains(SessionContext.getInstance().getPhoneNum()))
							pv.add(id);
					}
					
					if(pv.size() != 0) 
						C2SMessageReadTo = C2SMessageReadTo + ",";
					 for(int i = 0; pv != null && i < pv.size(); i++){
						 
						 C2SMessageReadTo = C2SMessageReadTo + pv.get(i);
						 if(i != pv.size() -1 ){
							 C2SMessageReadTo = C2SMessageReadTo + ",";
						 }
					 }
					 
					 
					msg.setTo(C2SMessageReadTo);
					
					int msgType = obj.getContentsType();
					
					msg.setMt(msgType);
					if(msgType == 1)
					{
						msg.setMi(Integer.toString(((AudioMessageInfo)obj).getStreamID()));
					}else
					{
						msg.setMi(obj.getMessageID());
					}
					
					try {
						Thread.sleep(600);
					} catch (Exception e) {}
					
					result = msg.process();
					
					if (result.getCode() != 0)
					{	
						obj.setReadYN(false);
						MessageList.getIntance().update(obj);
						continue;
					}
					else
					{
						obj.setReadYN(true);
						MessageList.getIntance().update(obj);
					}
					
				} catch (Exception e)
				{
					obj.setReadYN(false);
					MessageList.getIntance().update(obj);
				} 
			}
		} catch (Exception e) {} 
		return result;
	}
	
	/**
	 * Sends a text message, adding sticker attachment fields for message type 2. The attachment
	 * status is then set from the result for the first attachment whatever the type, so the
	 * message needs at least one attachment entry. The text is sent as UTF-8 bytes, and the
	 * conversation, if any, is updated afterwards.
	 */
	public Result sendTextMessage(TextMessageInfo textMsg)
	{
		C2STextMessage msg;
		
		msg = new C2STextMessage();
		msg.setTo(textMsg.getTo());
		msg.setMi(textMsg.getMessageID());
		msg.setTi(textMsg.getThreadID());
		msg.setMt(textMsg.getMessageType());
		
		if(textMsg.getMessageType() == 2)
		{
			msg.setAn(textMsg.getAttachments().get(0).getName());

			String tempUrl = "http://"+SessionContext.getInstance().getSystemConfig().getWebServer()+":"+SessionContext.getInstance().getSystemConfig().getWebServerPort()+"/cms/c/e/get?id="+textMsg.getAttachments().get(0).getName()+"&p=android";
			
			msg.setAl(tempUrl);
			msg.setAs("100");
			msg.setAt("sticker");
		}
		
		try
		{
			msg.setTxt(textMsg.getText().getBytes("UTF-8"));
		} catch (Exception e){}
		
		msg.setTextMsg(textMsg);
		
		Result result = msg.process();
		
		if (result.getCode() == 0)
		{	
			textMsg.getAttachments().get(0).setStat(MIMSConst.ATTACH_STAT_NONE_OK);
		}
		else
		{
			textMsg.getAttachments().get(0).setStat(MIMSConst.ATTACH_STAT_NONE_NK);
		}
		

		if (textMsg.getConv() != null) 
		{
			textMsg.getConv().addMessage(textMsg, false);
		}
		
		return result;
	}
	
	/**
	 * Blocks until the upload thread reports a result; TextMessageSender calls this off the UI
	 * thread. Status 32 becomes 30 and 42 becomes 40 before starting; later outcomes add 1 for
	 * success and 2 for failure. Example: 32 becomes 30, then 31 once the message is accepted, or
	 * 32 on failure. Upload failure returns code 2 and init failure code 3, both without sending
	 * the message.
	 */
	public Result doAttachFileUpload(TextMessageInfo textMsg)
	{
		Result result = new Result();
		String uploadFile = textMsg.getAttachments().get(0).getPath();
		AttachFileUpload uploadAttach;
		C2STextMessage msg;
		int initStatus;
		
		// 전송 시작 상태 설정
		initStatus = textMsg.getAttachments().get(0).getStat();
		if (initStatus == 32)
		{
			initStatus = 30;
			textMsg.getAttachments().get(0).setStat(initStatus);
		}
		else if (initStatus == 42)
		{
			initStatus = 40;
			textMsg.getAttachments().get(0).setStat(initStatus);
		}
		
		// 업로드
		uploadAttach = new AttachFileUpload(uploadFile);
		if (uploadAttach.init())
		{
			(new Thread(uploadAttach)).start();

			// Result 0 means still running and 1 means uploaded; any other value counts as
			// failure.
			while (uploadAttach.getResult() == 0)
			{
				try { Thread.sleep(50); } catch (Exception e) {} 
			}
			if ( uploadAttach.getResult() != 1)
			{
				result.setCode(2);
				textMsg.getAttachments().get(0).setStat(initStatus + 2);
				return result;
			}
			
			// The server link must be set before makeAttachString so the attachment fields sent
			// below include it.
			textMsg.getAttachments().get(0).setLink(uploadAttach.getDownloadURL());
			
			textMsg.makeAttachString();
			
			msg = new C2STextMessage();
			msg.setTo(textMsg.getTo());
			msg.setMi(textMsg.getMessageID());
			msg.setAn(textMsg.getAttachNames());
			msg.setAl(textMsg.getAttachLinks());
			msg.setAs(textMsg.getAttachSizes());
			msg.setAt(textMsg.getAttachTypes());
			msg.setTi(textMsg.getThreadID());
			msg.setMt(textMsg.getMessageType());
			
			try
			{
				msg.setTxt(textMsg.getText().getBytes("UTF-8"));
			} catch (Exception e){}
			
			
			msg.setTextMsg(textMsg);
			
			result = msg.process();
			
			if (result.getCode() == 0)
			{
				textMsg.getAttachments().get(0).setStat(initStatus + 1);
			}
			else
			{
				textMsg.getAttachments().get(0).setStat(initStatus + 2);
			}
	
			// Requires the message to belong to a conversation on this path.
			textMsg.getConv().addMessage(textMsg, false);
		}
		else
		{
			textMsg.getAttachments().get(0).setStat(initStatus + 2);
			result.setCode(3);
		}
		return result;
	}
	
	/**
	 * Stops any running download first, since only one download object is kept. The new object is
	 * returned even when init fails and no thread started, so the caller must check its result.
	 */
	public AttachFileDownload getAttachFileDownload(String localID, Attachment attach)
	{
		stopAttachFileDownload();
		download = new AttachFileDownload(localID, attach);
		if (download.init()) 
		{
			(new Thread(download)).start();
		}

		return download;
	}
	
	/**
	 * Returns 129 without doing anything while another download object exists, and 13 when init
	 * fails. Status 32 resets to OTHER_NONE and 42 to TEXT_NONE. The thread is polled while the
	 * result is 10; 11 means done, and anything else gives code 12 and OTHER_NK. Video keeps no
	 * bitmap; other types show the decoded file, or fall back to the previous path when decoding
	 * fails. The field is cleared at the end so the next download is allowed.
	 */
	public Result doAttachFileDownload(TextMessageInfo textMsg)
	{
		Bitmap temp;
		Result result = new Result();
		String localID = null;
		String deletefile = null;
		int initStatus;
		Attachment attach;
		
		if (download != null)
		{
			result.setCode(129);
			return result;
		}
		
		localID = textMsg.getLocalID();
		deletefile = textMsg.getAttachments().get(0).getPath();
		attach = textMsg.getAttachments().get(0);
		
		// 전송 시작 상태 설정
		initStatus = attach.getStat();
		if (initStatus == 32)
		{
			textMsg.getAttachments().get(0).setStat(MIMSConst.ATTACH_STAT_OTHER_NONE);
		}
		else if (initStatus == 42)
		{
			textMsg.getAttachments().get(0).setStat(MIMSConst.ATTACH_STAT_TEXT_NONE);
		}
		
		// Stored in the shared field, which makes concurrent calls of this method get 129 until
		// this one ends.
		download = new AttachFileDownload(localID, attach);
		
		if (download.init()) 
		{
			(new Thread(download)).start();
		}
		else
		{
			result.setCode(13);
			download = null;
			if (textMsg.getConv() != null)
				textMsg.getConv().addMessage(textMsg, false);
			else
				Conversation.addNoConvMessage(textMsg);
				
			return result;
		}
		
		try
		{
			// An interrupted sleep marks the download as failed (12) and stops waiting instead of
			// spinning on.
			while (download.getResult() == 10)
			{
				try { Thread.sleep(50); } 
				catch (Exception e) 
				{
					download.setResult(12);
					break;
				}
			}
		}catch(Exception e)
		{
			download.setResult(12);
		}
		
		if ( download.getResult() != 11)
		{
			result.setCode(12);

			textMsg.getAttachments().get(0).setStat(MIMSConst.ATTACH_STAT_OTHER_NK);
		}
		else
		{
			if(textMsg.getAttachments().get(0).getType().contains("video"))
			{
				textMsg.getAttachments().get(0).setDisplay(null);
				textMsg.getAttachments().get(0).setStat(MIMSConst.ATTACH_STAT_OTHER_DONE);
			}
			else
			{
				temp = Utils.displayBitmap(textMsg.getAttachments().get(0).getPath());
				if(temp != null)
				{
					textMsg.getAttachments().get(0).setDisplay(temp);
					
					// Only a previous path containing _thumb is deleted, so an earlier full-size
					// file is never removed here.
					if(deletefile != null && deletefile.contains("_thumb") )
					{
						Utils.deleteFile(deletefile);
					}
					
					textMsg.getAttachments().get(0).setStat(MIMSConst.ATTACH_STAT_OTHER_DONE);
				}else
				{
					textMsg.getAttachments().get(0).setStat(MIMSConst.ATTACH_STAT_OTHER_NONE);
					textMsg.getAttachments().get(0).setPath(deletefile);
					temp = Utils.displayBitmap(deletefile);
					textMsg.getAttachments().get(0).setDisplay(temp);
				}
			}
		}
		
		if (textMsg.getConv() != null)
			textMsg.getConv().addMessage(textMsg, false);
		else
			Conversation.addNoConvMessage(textMsg);
		
		stopAttachFileDownload();

		return result;
	}
	
	/**
	 * Fetches a thumbnail under the local ID plus "_thumb". Status 32 becomes 30 and 42 becomes
	 * 40, unlike the full download, which uses the named constants. Code 12 means the transfer
	 * failed and 13 that initThumb failed; the conversation is updated on success and on init
	 * failure but not on a failed transfer. The download field is cleared on every path, and the
	 * message must belong to a conversation.
	 */
	public Result doAttachThumbFileDownload(TextMessageInfo textMsg)
	{
		Result result = new Result();
		String localID = null;
		int initStatus;
		Attachment attach;
		
		Bitmap temp;
		
		
		localID = new String(textMsg.getLocalID()+"_thumb");
		attach = textMsg.getAttachments().get(0);
		
		// 전송 시작 상태 설정
		initStatus = attach.getStat();
		if (initStatus == 32)
		{
			initStatus = 30;
			textMsg.getAttachments().get(0).setStat(initStatus);
		}
		else if (initStatus == 42)
		{
			initStatus = 40;
			textMsg.getAttachments().get(0).setStat(initStatus);
		}
		
		stopAttachFileDownload();
		
		download = new AttachFileDownload(localID, attach);
		
		if (download.initThumb()) 
		{
			(new Thread(download)).start();
			
			while (download.getResult() == 10)
			{
				try { Thread.sleep(50); } catch (Exception e) {} 
				
			}
			if ( download.getResult() != 11)
			{
				result.setCode(12);
			}
			else
			{
				temp = Utils.displayBitmap(textMsg.getAttachments().get(0).getPath());
				if(temp != null)
				{
					textMsg.getAttachments().get(0).setDisplay(temp);
				}
					
				
				textMsg.getConv().addMessage(textMsg, false);
			}
			
			download = null;

			return result;
		}
		else
		{
			result.setCode(13);
			download = null;
			textMsg.getConv().addMessage(textMsg, false);
			return result;
			
		}	
	}

	
	/**
	 * Stop errors are ignored; the field is cleared so doAttachFileDownload stops returning 129.
	 */
	public void stopAttachFileDownload()
	{
		if (download != null)
		{
			try { download.stop(); } catch (Exception e) {}
			download = null;
		}
	}
	
	
	/**
	 * A stored-message request is sent only when the first attachment's status is 20; any other
	 * status returns a default Result without contacting the server.
	 */
	public Result receiveAudioBySAF(AudioMessageInfo audioInfo)
	{
		Result result;
		int state;
		C2SSAFRequest msg;
		
		state = audioInfo.getAttachments().get(0).getStat();
		
		if (state != 20)
		{
			result= new Result();
		}
		else
		{
			msg = new C2SSAFRequest();
			msg.setMi(audioInfo.getMessageID());
			msg.setFr(audioInfo.getFrom());
			
			result = msg.process();
		}
		return result;
	}
 
	
	/**
	 * Ignored for a null error or in state 1. A credential-clearing error drops the user ID and
	 * the secure file. A fatal error without reconnect resets session and state before stopping
	 * the message manager. A reconnect error stops it first, then resets them and sets login
	 * division 0, so the next preLogin does not reload the lists.
	 */
	public void handleServerError(IMError error)
	{
		int currentState;
		
		if (error == null)
		{
			return;
		}

		currentState = context.getState();
		if (currentState == 1)
			return;
		
		// User Credential을 삭제한다.
		if (error.isClearCredential())
		{
			context.setUserID(null);
			User user = new User(context.getBaseDir());
			user.deleteSecureFile();
		}

		// If fatal, we need to logout
		if (error.isFatal() && !error.isReconnect())
		{
			context.setSessionID(0);
			context.setState(1);
			stopMsgManager();
		}
		else if (error.isReconnect())
		{
			stopMsgManager();
			context.setSessionID(0);
			context.setState(1);
			context.setLoginDiv(0);
		}
	}

	/**
	 * Any playback is stopped first so recording and playback do not overlap.
	 */
	public void startAudioRecording(AudioMessageInfo audioInfo)
	{
		mediaMgr.stopFileByStream();
		mediaMgr.startAudioRecording(audioInfo);
	}
	
	public void stopAudioRecording()
	{
		mediaMgr.stopAudioRecording();
	}
	
	/**
	 * Returns 112 while the audio state is 2 or 3, 123 when the available level is 0, and 128 for
	 * an empty file path. Otherwise the message is flagged as streaming and re-added to its
	 * conversation (or the no-conversation list) before MediaManager.playFile runs, whose result
	 * is returned.
	 */
	public Result playAudioFile(AudioMessageInfo audioInfo)
	{
		Result result = new Result();
		String path;
		
		if (mediaMgr.getAudioState() == 2 ||
			mediaMgr.getAudioState() == 3)
		{
			result.setCode(112);
			return result;
		}
		
		if (mediaMgr.getAudioAvailLevel() == 0)
		{
			result.setCode(123);
			return result;	
		}
		
		path = audioInfo.getAttachments().get(0).getPath();
		if (path == null || path.length() == 0)
		{
			result.setCode(128);
			result.setText("File name error");
			return result;
		}
		
		audioInfo.setOnStream(true);
		
		if (audioInfo.getConv() != null)
			audioInfo.getConv().addMessage(audioInfo, false);
		else
			Conversation.addNoConvMessage(audioInfo);
		
		
		
		result = mediaMgr.playFile(audioInfo);
		
		return result;
	}
	
	
	public Result stopPlayingAudioFile()
	{
		Result result = new Result();
		
		mediaMgr.stopFileByStream();
		
		return result;
	}
	
	public void changeStream(int mode)
	{
		changeStream(mode, false);
	}

	/**
	 * The mode is persisted only when isSave is set, a config exists and the mode differs,
	 * avoiding a needless store. The media manager is switched whenever it exists.
	 */
	public void changeStream(int mode, boolean isSave)
	{
		if (isSave && systemConfig != null)
		{
			if (systemConfig.getAudioRecvMode() != mode)
			{
				systemConfig.setAudioRecvMode(mode);
				systemConfig.store();
			}
		}

		if (mediaMgr != null)
		{
			mediaMgr.setAudioRecv(mode);
			mediaMgr.changeAudioSource();
		}
	}


	/**
	 * Uses the logged-in user ID from the session context.
	 */
	public Result changePassword(String passwd, String newPasswd)
	{
		return changePassword(context.getUserID(), passwd, newPasswd);
	}
	
	public Result changePassword(String id, String passwd, String newPasswd)
	{
		Result result;
		
		User user = new User(baseDir);
		
		result = user.changePassword(id, passwd, newPasswd);
		
		return result;
	}
	
	/**
	 * Releases media resources and clears the singleton, so the next getInstance(Context) builds
	 * and initialises a fresh manager.
	 */
	public void terminate()
	{
		if (mediaMgr != null)
			mediaMgr.terminate();
		
		instance = null;
	}
	
	
	
	/**
	 * Task message 1039 is always posted first; the rest runs only when message notifications are
	 * enabled. With the screen off, a status notification and the lock-screen activity are shown
	 * regardless of isNoti and isToast. With the screen on, a registered lock-screen handler
	 * receives the name and text as message 0 and the toast is suppressed; isNoti and isToast then
	 * decide the notification and toast.
	 */
	public void makeMsgNotification(boolean isNoti, boolean isToast, String username, String txt, boolean isCount)
	{
		IMTaskManager.getIntance().sendOutMessage(1039);
		
		if(systemConfig.isMsgNoti())
		{
			if(powerManager == null)
				powerManager = (PowerManager) svcContext.getSystemService(Context.POWER_SERVICE);
			
			if(!powerManager.isScreenOn())
			{
				makeNotification(svcContext.getResources().getString(R.string.arrival_msg_noti_title), 
						svcContext.getResources().getString(R.string.arrival_msg_noti_text), isCount);
				
				showLockScreen(username,txt);
			}else
			{
				if(DataManager.getIntance().LockScreen_handlerMsg != null)
				{
					Bundle b = new Bundle();
					b.putString("username",username);
					b.putString("txt", txt);
					
					final Message hMsg = Message.obtain();
					hMsg.setData(b);
					hMsg.what = 0;
					
					DataManager.getIntance().LockScreen_handlerMsg.sendMessage(hMsg);
					isToast = false;
				}
				
				
				if(isNoti)
					makeNotification(svcContext.getResources().getString(R.string.arrival_msg_noti_title), 
							svcContext.getResources().getString(R.string.arrival_msg_noti_text), isCount);

				if(isToast)
					showMsgToast(username,txt);
			}

		}
		
	}
	
	public void showLockScreen(String username, String txt)
	{
		lockScreenView(username, txt);
	}
	
	/**
	 * Clears earlier notifications and releases any previous alarm player. Alarm plus vibrate
	 * gives vibrate, lights and sound; vibrate alone gives vibrate and lights; alarm alone gives
	 * lights and sound; neither gives lights only. Sound plays only in normal ringer mode: alarm
	 * resource 0 uses the default notification ringtone, otherwise a MediaPlayer kept in
	 * sdrPlayer. Always returns true.
	 */
	public boolean makeNotification(String title, String text, boolean isCount)
	{
		boolean result = false;
		
		NotificationManager NotiManager = (NotificationManager)svcContext.getSystemService(Context.NOTIFICATION_SERVICE);
		// 이전에 났던 Notification을 다 지운다.
		NotiManager.cancelAll();
		
		if (sdrPlayer != null)
		{
			sdrPlayer.release();
			sdrPlayer = null;
		}
		
		Notification noti = new Notification(
				R.drawable.icon,
				title, 
				System.currentTimeMillis());
		
		if(systemConfig.isMsgAlarm() && systemConfig.isMsgVibrateAlarm())
		{
			noti.defaults |= Notification.DEFAULT_VIBRATE; 
			noti.defaults |= Notification.DEFAULT_LIGHTS;
			
			AudioManager am = (AudioManager) svcContext.getSystemService(Context.AUDIO_SERVICE);
			valueMode = am.getRingerMode();
			
			if(valueMode == AudioManager.RINGER_MODE_NORMAL)
			{
				try
				{
					if(systemConfig.getAlarmResID() == 0)
					{
						Uri ringtoneUri = RingtoneManager.getActualDefaultRingtoneUri(SessionContext.getInstance().getSvcContext(), RingtoneManager.TYPE_NOTIFICATION);
						Ringtone ringtone = RingtoneManager.getRingtone(SessionContext.getInstance().getSvcContext(), ringtoneUri);
						ringtone.play();
					}
					else
					{
						sdrPlayer = MediaPlayer.create(svcContext, systemConfig.getAlarmResID());
						sdrPlayer.start();
					}
				}
				catch (Exception e)
				{
					
				}
			}
		}
		else if(systemConfig.isMsgVibrateAlarm())
		{
			noti.defaults |= Notification.DEFAULT_VIBRATE; 
			noti.defaults |= Notification.DEFAULT_LIGHTS;
		}
		else if(systemConfig.isMsgAlarm())
		{
			noti.defaults |= Notification.DEFAULT_LIGHTS;
			
			AudioManager am = (AudioManager) svcContext.getSystemService(Context.AUDIO_SERVICE);
			valueMode = am.getRingerMode();
			
			if(valueMode == AudioManager.RINGER_MODE_NORMAL)
			{
				try
				{
					if(systemConfig.getAlarmResID() == 0)
					{
						Uri ringtoneUri = RingtoneManager.getActualDefaultRingtoneUri(SessionContext.getInstance().getSvcContext(), RingtoneManager.TYPE_NOTIFICATION);
						Ringtone ringtone = RingtoneManager.getRingtone(SessionContext.getInstance().getSvcContext(), ringtoneUri);
						ringtone.play();
					}
					else
					{
						sdrPlayer = MediaPlayer.create(svcContext, systemConfig.getAlarmResID());
						sdrPlayer.start();
					}
				}
				catch (Exception e)
				{

				}
			}
		}
		else
		{
			noti.defaults |= Notification.DEFAULT_LIGHTS;
		}
		
		// The shared counter is pre-incremented for counted messages, e.g. 2 becomes 3 and is
		// shown; otherwise the current value is shown.
		if(isCount)
			noti.number = ++MIMSConst.NOTI_COUNT;
		else
			noti.number = MIMSConst.NOTI_COUNT;
		
		// Posted under ID 1 with auto-cancel, so one notification replaces the last and disappears
		// when NotificationActivity is opened from it.
		noti.flags |= Notification.FLAG_AUTO_CANCEL;
		
		Intent intent = new Intent(svcContext, NotificationActivity.class);
		PendingIntent content = PendingIntent.getActivity(svcContext, 0, intent, Intent.FLAG_ACTIVITY_NEW_TASK);
		
		noti.setLatestEventInfo(svcContext, title, text, content);
		NotiManager.notify(1, noti);
		result = true;
		
		return result;
	}
	
	/**
	 * Reuses the one text toast so a new message replaces the previous one; gravity is reset on
	 * each call and any failure is ignored.
	 */
	public void showToast(String txt)
	{
		try
		{
			if(toastMsg != null) {
				toastMsg.setText(txt);
			}
			else
				toastMsg = Toast.makeText(svcContext, txt, Toast.LENGTH_SHORT);
			
	        toastMsg.setGravity(Gravity.CENTER, 0, 60);
			toastMsg.show();
        } catch (Exception e) { }
	}
	
	/**
	 * Fills the custom layout with the sender name and the text with emoticons rendered, and shows
	 * it through the shared toast. txt must be non-null because it is trimmed. A toast created
	 * here has offset 0, unlike the 60 used by init.
	 */
	public void showMsgToast(String username, String txt)
	{
		
		LayoutInflater inflater = (LayoutInflater)svcContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.toast_newmsg, null);
		TextView name = (TextView)layout.findViewById(R.id.toast_name_text);
		name.setText(username);
		
		TextView text = (TextView)layout.findViewById(R.id.toast_newmsg_text);
		
		SpannableString textEmoticon = EmoticonList.getInstance(svcContext).textToSpannableEmoticon(txt.trim(), false, false);
		text.setText(textEmoticon);
		
		if(toast == null)
		{
			toast = new Toast(svcContext);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.setDuration(Toast.LENGTH_SHORT);
		}
		
		toast.setView(layout);
		
		toast.show();
		
	}
	
	/**
	 * Creates the profile only when none exists, using the three-argument constructor when a name
	 * is given; otherwise the arguments are ignored and the existing profile is republished.
	 */
	public void setPersonalInfo(String telCountry, String mobile, String name)
	{
		if (personalInfo == null)
		{
			if (name == null)
				personalInfo = new PersonalInfo(telCountry, mobile);
			else
				personalInfo = new PersonalInfo(telCountry, mobile, name);
			
			personalInfo.load();
		}
		context.setPersonalInfo(personalInfo);
	}
	
	/**
	 * Refreshes the network state and returns 2 when offline. Provisioning init or check failures
	 * return 124 with the provider's message. A subscriber answer of "Y" sets isSubscriber, and
	 * isDeviceId too when the server's device ID equals this phone's. A successful check that is
	 * not "Y" leaves both flags unchanged.
	 */
	public Result CheckSubscriber(String id)
	{
		Result result = new Result();
		
		checkNetworkState();
		if (SessionContext.getInstance().getNetState() == 0)
		{
			result.setCode(2);
			return result;
		}
		
		if(systemConfig == null)
			loadSystemConfig();
			
		ProvisionAccount pa = new ProvisionAccount();
		if (!pa.init())
		{
			result.setCode(124);
			result.setText(pa.getErrMsg());
		}
		else if (!pa.doCheckSubscriber(id))
		{
			result.setCode(124);
			result.setText(pa.getErrMsg());
		}
		else
		{
			if (pa.getSubscriber().equals("Y"))
			{
				isSubscriber = true;
				if (pa.getDeviceId() != null && pa.getDeviceId().length() > 0 && pa.getDeviceId().equals(telMgr.getDeviceId()))
				{
					isDeviceId = true;
				}
			}
		}

		return result;
	}

	/**
	 * Uses the network state from the last check without refreshing it; provisioning failures
	 * return 125 with the provider's message.
	 */
	public Result sendVerificationSms(String id, String sms)
	{
		Result result = new Result();
		
		if (SessionContext.getInstance().getNetState() == 0)
		{
			result.setCode(2);
			return result;
		}
		
		ProvisionAccount pa = new ProvisionAccount();
		if (!pa.init())
		{
			result.setCode(125);
			result.setText(pa.getErrMsg());
		}
		else if (!pa.sendVerificationSms(id, sms))
		{
			result.setCode(125);
			result.setText(pa.getErrMsg());
		}
		
		return result;
	}
	
	/**
	 * Same shape as sendVerificationSms with code 126 for provisioning failures.
	 */
	public Result smsVerification(String id, String verificationCode, String sms)
	{
		Result result = new Result();
		
		if (SessionContext.getInstance().getNetState() == 0)
		{
			result.setCode(2);
			return result;
		}
		
		ProvisionAccount pa = new ProvisionAccount();
		if (!pa.init())
		{
			result.setCode(126);
			result.setText(pa.getErrMsg());
		}
		else if (!pa.smsVerification(id, verificationCode, sms))
		{
			result.setCode(126);
			result.setText(pa.getErrMsg());
		}
		
		return result;
	}

	public Result terminateAccount()
	{
		Result result;
		
		User user = new User(baseDir);
		
		result = user.doTerminateAccount();
				
		return result;
	}

	public Result tellAFriend(String sms, String countryCode)
	{
		Result result;
		
		User user = new User(baseDir);
		
		result = user.doTellAFriend(sms, countryCode);
		
		return result;
	}

	
	public boolean urgentNoticeRequest()
	{
		Locale locale = svcContext.getResources().getConfiguration().locale;
		String strUrl;
		BufferedReader in = null;
		HttpURLConnection conn = null;
		
		strUrl = "http://" + systemConfig.getWebServer() + ":" + systemConfig.getWebServerPort() + "/" + systemConfig.getProvChannel() + "/help/noti.jsp";
		strUrl += "?l=" + locale.getLanguage();
		
		try
		{
			String str = "";
			String respStr = "";
			
			int respCode;
			int retryCount;
			
			try
			{
				retryCount = 0;

				do
				{
					// The count runs 1, 2, 3; the loop continues while it is at most 2, so the
					// third attempt is the last.
					retryCount++;
				
					conn = (HttpURLConnection)(new URL(strUrl)).openConnection();
					conn.setConnectTimeout(3000);
					conn.setReadTimeout(3000);
					conn.setDoInput(true);
					conn.setDoOutput(false);
					conn.setUseCaches(false);
					conn.setRequestMethod("GET");
		
					try {   Thread.sleep(500); } catch (Exception e) { }
					
					respCode = conn.getResponseCode();
					conn.getResponseMessage();
					
					if (respCode == HttpURLConnection.HTTP_OK) break;
					conn.disconnect();
				} while (retryCount <= 2);
				
				// Only the status of the final attempt decides; earlier failed connections were
				// disconnected inside the loop.
				if (respCode == HttpURLConnection.HTTP_OK)
				{
					in = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"), 1024);
					while ((str = in.readLine()) != null)
					{
						respStr += str;
					}
				}
				else
				{
					return false;
				}
			}
			catch (UnknownHostException e)
			{
				// 언어 파라미터 없이 정적 페이지로 다시 요청
				strUrl = "http://" + systemConfig.getWebServer() + ":" + systemConfig.getWebServerPort() + "/" + systemConfig.getProvChannel() + "/help/noti.htm";
		
				str = "";
				respStr = "";
				
				retryCount = 0;

				do
				{
					retryCount++;
				
					conn = (HttpURLConnection)(new URL(strUrl)).openConnection();
					conn.setConnectTimeout(3000);
					conn.setReadTimeout(3000);
					conn.setDoInput(true);
					conn.setDoOutput(false);
					conn.setUseCaches(false);
					conn.setRequestMethod("GET");
		
					try {   Thread.sleep(500); } catch (Exception e1) { }
					
					respCode = conn.getResponseCode();
					conn.getResponseMessage();
					
					if (respCode == HttpURLConnection.HTTP_OK) break;
					conn.disconnect();
				} while (retryCount <= 2);
				
				if (respCode == HttpURLConnection.HTTP_OK)
				{
					in = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"), 1024);
					while ((str = in.readLine()) != null)
					{
						respStr += str;
					}
				}
				else
				{
					return false;
				}
			}
			
			// Stored before the checks, so an "ok" body is also kept here even though false is
			// returned.
			urgentNoticeContent = respStr;
			
			if (respStr.trim().length() == 0)
				return false;
			
			boolean isOK = false;
			if (!respStr.toLowerCase().equals("ok"))
			{
				isOK = true;
			}
			
			return isOK;
		}
		catch (Exception e)
		{
			
		}
		finally
		{
			try
			{
				if (in != null)
				in.close();
			} catch (Exception e) {}
			
			if (conn != null) conn.disconnect();
		}
		
		return false;
	}

	/**
	 * Sets the lock-screen flag, then launches LockScreenActivity through a PendingIntent carrying
	 * the name and text. FLAG_UPDATE_CURRENT makes these extras replace those of an earlier
	 * pending intent for the same activity. A cancelled intent is ignored.
	 */
	public void lockScreenView(String username, String txt)
	{
		DataManager.getIntance().isLockScreen = true;
		
		Intent intent = new Intent(((ContextWrapper)svcContext).getBaseContext(), LockScreenActivity.class);
		
		intent.putExtra("username", username);
		intent.putExtra("txt", txt);
	
		final PendingIntent pi = PendingIntent.getActivity(svcContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		try 
		{
			pi.send();
		} 
		catch (PendingIntent.CanceledException e) {}
	}
	
	public boolean isSubscriber()
	{
		return isSubscriber;
	}
	
	public void setSubscriber(boolean isSubscriber)
	{
		this.isSubscriber = isSubscriber;
	}
	
	public boolean isDeviceId()
	{
		return isDeviceId;
	}

	public void setDeviceId(boolean isDeviceId)
	{
		this.isDeviceId = isDeviceId;
	}
	
	/**
	 * Logs out first so the session is closed before the account is terminated; local data is
	 * wiped only when termination returns 0.
	 */
	public Result closeAccount()
	{
		Result result1 = new Result();
		
		logout();
		
		result1 = terminateAccount();
		if (result1.getCode() == 0)
		{
			removeAll();
		}
		
		return result1;
	}

	/**
	 * Deletes both secure files, the stored profile and config (nulling them here and in the
	 * session context), all contacts, messages and conversations, the remaining tables, and
	 * finally the files under the base directory. With systemConfig null, the next
	 * loadSystemConfig creates a new one.
	 */
	public void removeAll()
	{
		User user = new User(baseDir);
		
		user.deleteFMSecureFile();
		user.deleteSecureFile();
		
		if (personalInfo != null)
		{
			personalInfo.delete();
			personalInfo = null;
			context.setPersonalInfo(personalInfo);
		}
	
		if(systemConfig != null)
		{
			systemConfig.delete();
			systemConfig = null;
			context.setSystemConfig(systemConfig);
		}
		
		PersonalContactList.getIntance().deleteAll();
		
		MessageList.getIntance().messageRemoveAll();
		
		ConversationListTable.getInstance().conversationRemoveAll();
		
		ContactListTable.getInstance().contactRemoveAll();
		
		dataBaseRemoveAll();
		
		//Remove All File
		Utils.deleteFolder(context.getBaseDir());
	}
	
	/**
	 * When the picture changed, an empty path clears the URI and counts as uploaded; otherwise the
	 * picture is uploaded (type 1) with blocking polling, and the URI is taken on result 1. Then,
	 * if anything changed, a profile update is sent that includes the picture URI only when it was
	 * uploaded. Success clears the modified flags, and the profile is stored either way. Returns a
	 * default Result when nothing changed.
	 */
	public Result sendPersonalInfo()
	{
		Result result = new Result();

		if (personalInfo.isPictureModified())
		{
			if (personalInfo.getPicPath() == null ||
					personalInfo.getPicPath().trim().length() == 0)
			{
				personalInfo.setPictureURI("");
				personalInfo.setPictureUploaded(true);
			}
			else
			{
				upload = new AttachFileUpload(personalInfo.getPicPath(), 1);
				if (upload.init())
				{
					(new Thread(upload)).start();
		
					// Result 0 means the upload thread is still running.
					while (upload.getResult() == 0)
					{
						try
						{
							Thread.sleep(50);
						} catch (Exception e)
						{
						}
					}
					
					if (upload.getResult() == 1)
					{
						personalInfo.setPictureUploaded(true);
						personalInfo.setPictureURI(upload.getDownloadURL());
					}
					else
					{
						personalInfo.setPictureUploaded(false);
					}
				}
			}
		}

		if (personalInfo.isPictureModified() || personalInfo.isTextModified())
		{
			C2SUserProfileUpdate msg = new C2SUserProfileUpdate();
			
			msg.setName(personalInfo.getName());
			msg.setStatusText(personalInfo.getStatusText());
			
			if (personalInfo.isPictureModified() && personalInfo.isPictureUploaded())
			{
				msg.setPictureModified(true);
				msg.setPicURI(personalInfo.getPictureURI());
			}
			
			msg.setMemo(personalInfo.getMemo());
			
			Result result2 = msg.process();
			
			if (result2.getCode() == 0)
			{
				personalInfo.setTextModified(false);
				
				// Keeps the picture flag set when the upload failed, so the next call retries it.
				if (msg.getPicURI() != null || personalInfo.isPictureUploaded())
				{
					personalInfo.setPictureModified(false);
				}
			}
			
			personalInfo.store();
			
			result = result2;
		}
		
		return result;
	}
	
	/**
	 * True when a process with this package's name is at foreground importance; the loop stops at
	 * the first match.
	 */
	public boolean isAppForeground()
	{
		
		boolean result = false;
		
		ActivityManager activityManager = (ActivityManager)svcContext.getSystemService(Context.ACTIVITY_SERVICE);
		
		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
		
	    for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) 
	    {
	    	if (appProcess == null) continue;
	    	
	        if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && appProcess.processName.equals(svcContext.getPackageName())) 
	        {
	            result = true;

	            break;
	        }
	    }
	    
	    return result;
	}
	
	/**
	 * 10485760 is 10 × 1024 × 1024 bytes. Below that, task message 4003 with the storage error
	 * text is queued at the front and code 4 returned; otherwise a default Result.
	 */
	public Result checkStorage()
	{
		Result result = new Result();

		// 10MB 미만이면 저장공간 부족
		if (MemoryArrangement.getAvailMemory() < 10485760L)
		{
			IMTaskManager.getIntance().sendMessageAtFront(4003, context.getSvcContext().getResources().getString(R.string.error_msg_storage));
			result.setCode(4);
		}
		
		return result;
	}
	
	public PowerManager getPowerManager() 
	{
		if(powerManager == null)
			powerManager = (PowerManager) svcContext.getSystemService(Context.POWER_SERVICE);

		return powerManager;
	}
	
	public TreeSet<String> getStoredList()
	{
		return storedList;
	}
	  
	/**
	 * Last contact passed to blockContact or unblockContact, readable through getPersonalContact.
	 */
	PersonalContact personalContact;
	/**
	 * Unlike unblockContact, success does not set the contact-list update flag here.
	 */
	public Result blockContact(PersonalContact personalContact) 
	{
		this.personalContact = personalContact;
		
		C2SBlockContact blockContact = new C2SBlockContact();
		blockContact.setUsername(personalContact.getId());
		blockContact.setPersonalContact(personalContact);
		Result result = blockContact.process();
		return result;
	}
	
	/**
	 * A successful unblock sets the contact-list update flag in the session context.
	 */
	public Result unblockContact(PersonalContact personalContact) 
	{
		this.personalContact = personalContact;
		
		C2SUnblockContact unblockContact = new C2SUnblockContact();
		unblockContact.setUsername(personalContact.getId());
		unblockContact.setPersonalContact(personalContact);
		Result result = unblockContact.process();
		
		if (result.getCode() == 0)
		{
			context.setContactListUpdate(true);
		}
		
		return result;
	}
	
	public PersonalContact getPersonalContact()
	{
		return personalContact;
	}
	
	public void setPersonalContact(PersonalContact personalContact)
	{
		this.personalContact = personalContact;
	}
	
	public String getUrgentNoticeContent()
	{
		return urgentNoticeContent;
	}
	
	public PersonalInfo getPersonalInfo()
	{
		return personalInfo;
	}

	public void setPersonalInfo(PersonalInfo personalInfo)
	{
		this.personalInfo = personalInfo;
	}

	

	public PersonalSystemConfig getSystemConfig()
	{
		return systemConfig;
	}

	public void setSystemConfig(PersonalSystemConfig systemConfig)
	{
		this.systemConfig = systemConfig;
	}

	public String getBaseDir()
	{
		return baseDir;
	}

	public void setBaseDir(String baseDir)
	{
		this.baseDir = baseDir;
	}
	
	/**
	 * Resolves the IM server host, stores and persists its IP in the config, and sends gateway
	 * info with the current session ID, sequence number 0, a key, and the address and port. An
	 * unresolvable host throws before anything is sent; makeSession swallows that. msgMgr must
	 * already be set, which startMsgManager ensures during login.
	 */
	public void sendGateList() throws UnknownHostException
	{
		InetAddress iaIMSvr = InetAddress.getByName( context.getSystemConfig().getIMServer());
		
		SessionContext.getInstance().getSystemConfig().setIMServerIp(iaIMSvr.getHostAddress());
		SessionContext.getInstance().getSystemConfig().store();
		
		
		MsgAckableGatewayInfo gatewayInfo = new MsgAckableGatewayInfo();
		
		gatewayInfo.setSessionID(context.getSessionID());
		gatewayInfo.setSequenceNumber(0);
		gatewayInfo.setKey();
		
		gatewayInfo.setAddress(iaIMSvr);
		gatewayInfo.setPort(context.getSystemConfig().getIMServerPort());
		
		msgMgr.send(gatewayInfo);
	}
	
	
	/**
	 * Same busy (112) and availability (123) checks as playAudioFile, then plays the file at the
	 * given path.
	 */
	public Result playAudioCon(String filePath)
	{
		Result result = new Result();
		
		if (mediaMgr.getAudioState() == 2 ||
			mediaMgr.getAudioState() == 3)
		{
			result.setCode(112);
			return result;
		}
		
		if (mediaMgr.getAudioAvailLevel() == 0)
		{
			result.setCode(123);
			return result;	
		}
		
		result = mediaMgr.playAudioCon(filePath);
		return result; 
	}
	
	/**
	 * Resource-ID variant with the same 112 and 123 checks.
	 */
	public Result playAudioCon(int resId)
	{
		Result result = new Result();
		
		if (mediaMgr.getAudioState() == 2 ||
			mediaMgr.getAudioState() == 3)
		{
			result.setCode(112);
			return result;
		}
		
		if (mediaMgr.getAudioAvailLevel() == 0)
		{
			result.setCode(123);
			return result;	
		}
		
		result = mediaMgr.playAudioCon(resId);
		return result;
	}
	
	public void stopAudioCon()
	{
		mediaMgr.stopFile();
	}

	public void stopAudioStream()
	{
		mediaMgr.stopStream();
	}

	
	/**
	 * Clears three tables, each in its own transaction, so a failure in one does not roll back the
	 * others. Exceptions are ignored, and the early return on the last delete still ends its
	 * transaction through the finally.
	 */
	public void dataBaseRemoveAll()
	{
		SessionContext.getInstance().getDatabase().beginTransaction();
		try 
		{
			SessionContext.getInstance().getDatabase().execSQL("DELETE FROM T_PACKAGE");
			SessionContext.getInstance().getDatabase().setTransactionSuccessful();
		}catch (Exception e) 
		{
		}finally 
		{
			SessionContext.getInstance().getDatabase().endTransaction();
		}
		
		
		SessionContext.getInstance().getDatabase().beginTransaction();
		try 
		{
			SessionContext.getInstance().getDatabase().execSQL("DELETE FROM T_RECENT");
			SessionContext.getInstance().getDatabase().setTransactionSuccessful();
		}catch (Exception e) 
		{
		}finally 
		{
			SessionContext.getInstance().getDatabase().endTransaction();
		}
		
		SessionContext.getInstance().getDatabase().beginTransaction();
		try 
		{
			SessionContext.getInstance().getDatabase().execSQL("DELETE FROM T_CONTENTS");
			SessionContext.getInstance().getDatabase().setTransactionSuccessful();
		}catch (Exception e) 
		{
			return;
		}finally 
		{
			SessionContext.getInstance().getDatabase().endTransaction();
		}
		
	}

	
	/**
	 * Sends a message on its own thread: plain text through sendTextMessage, an attachment through
	 * doAttachFileUpload. When no conversation is active, the message is added to its conversation
	 * again, which therefore must exist. Afterwards task message 1018 (text) or 1021 (attachment)
	 * is posted with the message.
	 */
	class TextMessageSender implements Runnable  {
        TextMessageInfo textMsg;
        boolean isAttach ;
        
        public TextMessageSender(TextMessageInfo textMsg, boolean isAttach) 
        {
                
                this.textMsg = textMsg;
                this.isAttach = isAttach;
                
        }
        
        @Override
        public void run() {
                if (isAttach == false) {
                        sendTextMessage(textMsg);
                        
                        if (context.getActiveConversation() == null) 
                        { 
                            textMsg.getConv().addMessage(textMsg, false); 
                        }
                        
	        		IMTaskManager.getIntance().sendOutMessage(1018, textMsg);
                        
                } 
                else 
                {
                        doAttachFileUpload(textMsg);
                        
                        if (context.getActiveConversation() == null) 
                        { 
                            textMsg.getConv().addMessage(textMsg, false); 
                        }
                        
                        IMTaskManager.getIntance().sendOutMessage(1021, textMsg);
                }
        }
	}
	
	/**
	 * With sync, checks ThreadSync once a second up to five times and sends through
	 * sendC2SMessageRead as soon as no batch is running. If all five checks find it busy, this
	 * batch is not sent. Without sync, the paced NoSync variant runs at once.
	 */
	class C2SMessageReadThread implements Runnable  {
        Vector<MessageInfo> v;
        boolean threadSyncAdjust ;
        
        public C2SMessageReadThread(Vector<MessageInfo> v, boolean threadSyncAdjust) 
        {
                
                this.v = v;
                this.threadSyncAdjust = threadSyncAdjust;
                
        }
        
        @Override
        public void run() {
                int tryNum = 5; //sync를 맞추기 위해 다시 시도하는 횟수, 1초에 한번씩 시도
                
                if (threadSyncAdjust == true)
    			{
                	for (int i = 0; i < tryNum; i++)
        			{
                		if(!ThreadSync.getIntance().isThreadWorking()){
                			//schedule 동작안하면 바로 메시지 읽음 전송
            				sendC2SMessageRead(v);
            				return;
                		}
                		try { Thread.sleep(1000); } catch (Exception e) {}
                	}
        		}else
        		{
        			sendC2SMessageReadNoSync(v);	
        		}
        }
	}
	
	/**
	 * Refreshes the contact list from the server, ignoring failures, then always posts task
	 * message 1046 so listeners know the attempt finished.
	 */
	class FriendSync implements Runnable{
		public FriendSync(){}
		
		public void run()
		{
			try{ SessionContext.getInstance().getPersonalContactList().refresh(); }// 서버로 부터 PersonalContactList refresh
			catch (Exception e) {}
			
			IMTaskManager.getIntance().sendOutMessage(1046, null);
		}
	}
	
	/**
	 * Polls isNetworkConnected every 500 ms without end, discarding the result.
	 */
	private class ProgressTestThread extends Thread
	{
		@Override
		public void run() 
		{
			while (true)
			{
				isNetworkConnected();
				try { Thread.sleep(500); } catch (Exception e){}
			}
		}
	}
	
}
