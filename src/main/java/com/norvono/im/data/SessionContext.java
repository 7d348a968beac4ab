/*
 * Keeps one process-wide store of session state: send, receive, retry and receiver message queues,
 * a sequence counter, user and server identifiers, keepalive values, references to lists, tasks
 * and the service Context, and a lazily opened SQLite database. getInstance() creates it on first
 * use and every later call returns that object, so all callers share these fields. Base and
 * external directories are cached here but persisted through SettingsTable, and the database
 * handle is opened once and reused until closeDatabase(). setCurrentScreen also pushes an audio
 * level into MediaManager, and getNewFriendCount pushes a flag into DataManager and
 * PersonalContactList.
 */
package com.norvono.im.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.norvono.im.data.database.IMDatabaseHelper;
import com.norvono.im.data.database.SettingsTable;
import com.norvono.im.message.handler.AudioQueue;
import com.norvono.im.message.handler.HashList;
import com.norvono.im.message.handler.HistQueue;
import com.norvono.im.message.handler.Queue;
import com.norvono.im.message.handler.RecvAudioMsgHandler;
import com.norvono.im.message.handler.ResponseList;
import com.norvono.im.ui.DataManager;
import com.norvono.im.work.IMC2dmBg;
import com.norvono.im.work.IMError;
import com.norvono.im.work.IMKeepAlive;
import com.norvono.im.work.MediaManager;
import com.norvono.util.IMLog;
import com.norvono.util.Utils;

import java.net.InetAddress;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

public class SessionContext {
	
	private int state = 1;
	private int sessionID = 0;
	private HistQueue qRecvHist;
	private Queue qRecv;
	private Queue qSend;
	private HashList qRetry;
	private HashList qRespRecv;
	private Queue qReceiverQueue;
	private AudioQueue qAudio;
	private ResponseList responseList;
	private Vector<Integer> qWaitCmd;
	
	private String phoneNum;
	private String userID;
	private boolean scrambled;
	private boolean smsNotificationEnabled;
	private boolean udpNotificationEnabled;
	private String esk;
	
	private int serviceID;
	
	private ContactList contactList;
	private IMError error;
	
	private ConversationList conversationList;
	private Conversation activeConversation;
	private Conversation notifiedConversation;
	private String lastConvID;
	private String lastNotifiedConvID;
	
	/**
	 * Static, so every thread that synchronizes on it shares one monitor for the whole process.
	 */
	public static Object listUpdateLock = new Object();
	
	/**
	 * Changed through getSeqNum, getMinusSeqNum and reset; the first two are synchronized, so
	 * their read-and-step is atomic against each other.
	 */
	private int seqNum;
	
	private int keepAlive;
	private int fastKeepAlive;
	
	private int maxRecordingTime;
	
	private String baseDir;
	private String extDir;
	
	private SystemConfig systemConfig;
	private PersonalContactList personalContactList;
	private MessageList messageList;
	private SaveBox saveBox;
	
	private InetAddress IMServer;
	private int IMServerPort;
	private long lastTransTime;
	
	private IMKeepAlive keepAliveTask;
	private RecvAudioMsgHandler recvAudioHandler;
	
	private Context svcContext;
	
	private int svrKeepAlive;
	private int netState;
	private int currentScreen;
	
	private boolean networkAvailable; //<- network availability
	private boolean screenOn;
	private boolean runIntro;
	private boolean contactDbChanged;
	
	private int loginDiv;
	
	boolean isFileToDB = false;		//파일을 디비에 넣을지 여부
	
	private Properties prop;
	private IMC2dmBg c2dmTask = null;
	private static SessionContext instance = null;
	private PersonalInfo personalInfo;
	private boolean isContactListUpdate;
	private boolean otherDeviceLogin;
	
	private int lastScreen;
	
	/**
	 * Created empty in the constructor, so getQNotRespList returns null only if setQNotRespList
	 * was given null.
	 */
	private Hashtable<String, MessageInfo> qNotRespList = null;
	
	/**
	 * baseDir and extDir start as empty strings, so the first getBaseDir or getExtDir call falls
	 * through to SettingsTable.
	 */
	private SessionContext() {
		baseDir = "";
		extDir = "";
		qRecvHist = new HistQueue(100);
		qSend = new Queue("QSend");
		qRecv = new Queue("QRecv");
		qReceiverQueue = new Queue("QRecvItem");
		qRetry = new HashList("QRetry");
		qRespRecv = new HashList("QRespRecv");
		qAudio = new AudioQueue();
		qWaitCmd = new Vector<Integer>();
		qNotRespList = new Hashtable<String, MessageInfo> ();
		
		keepAlive = 8000;
		fastKeepAlive = 8000;
		state = 1;
		sessionID = 0;
		// The first sequence number is random; reset() later restarts the count at 1.
		seqNum = Utils.getRandom();
		
		maxRecordingTime = 180000;
		
		serviceID = 103;
		keepAliveTask = null;
		c2dmTask = null;
		
		isFileToDB = false;

		
	}

	/**
	 * Creates the single instance on the first call; the constructor is private, so this is the
	 * only way to obtain one.
	 */
	public static SessionContext getInstance() {
		if(instance == null) 
			instance = new SessionContext();
		return instance;
	}

	/**
	 * Drops pending send, receive, retry and receiver queue entries, calls remain(0) on the
	 * receive history, and clears the session id and scrambled flag. qRespRecv, qAudio, qWaitCmd,
	 * qNotRespList, the user and server fields and the database are left as they are.
	 */
	public void reset() {
		qRecvHist.remain(0);
		qSend.clear();
		qRecv.clear();
		qRetry.clear();
		qReceiverQueue.clear();
		
		sessionID = 0;
		seqNum = 1;				//Session seq num
		this.scrambled = false;
	}
	
	public void setQSend(Queue val) {
		this.qSend = val;
	}
	
	public Queue getQSend() {
		return qSend;
	}
	
	
	public void setQRecv(Queue val) {
		this.qRecv = val;
	}
	
	public Queue getQRecv() {
		return qRecv;
	}
	
	public void setQRetry(HashList val) {
		this.qRetry = val;
	}

	public HashList getQRetry() {
		return qRetry;
	}
	
	public void setSessionID(int val) {
		this.sessionID = val;
	}
	
	public int getSessionID() {
		return this.sessionID;
	}

	public void setqReceiverQueue(Queue qReceiverQueue) {
		this.qReceiverQueue = qReceiverQueue;
	}
	
	public Queue getqReceiverQueue() {
		return this.qReceiverQueue;
	}

	public String getPhoneNum() {
		return this.phoneNum;
	}
	
	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
	}

	/**
	 * Post-increment: with seqNum at 5 this returns 5 and leaves 6, so the next call returns 6.
	 */
	public synchronized int getSeqNum() {
		return this.seqNum++;
	}

	/**
	 * Post-decrement: with seqNum at 6 this returns 6 and leaves 5, so a following getSeqNum
	 * returns 5 again.
	 */
	public synchronized int getMinusSeqNum() {
		return this.seqNum--;
	}

	public boolean isScrambled() {
		return scrambled;
	}

	public void setScrambled(boolean scrambled) {
		this.scrambled = scrambled;
	}

	public boolean isSmsNotificationEnabled() {
		return smsNotificationEnabled;
	}

	public void setSmsNotificationEnabled(boolean smsNotificationEnabled) {
		this.smsNotificationEnabled = smsNotificationEnabled;
	}

	public boolean isUdpNotificationEnabled() {
		return udpNotificationEnabled;
	}

	public void setUdpNotificationEnabled(boolean udpNotificationEnabled) {
		this.udpNotificationEnabled = udpNotificationEnabled;
	}

	public int getKeepAlive() {
		return keepAlive;
	}

	public void setKeepAlive(int keepAlive) {
		this.keepAlive = keepAlive;
	}

	public int getFastKeepAlive() {
		return fastKeepAlive;
	}

	public void setFastKeepAlive(int fastKeepAlive) {
		this.fastKeepAlive = fastKeepAlive;
	}

	public int getMaxRecordingTime() {
		return maxRecordingTime;
	}

	public void setMaxRecordingTime(int maxRecordingTime) {
		this.maxRecordingTime = maxRecordingTime;
	}

	public String getUserID() {
		return userID;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	public int getServiceID() {
		return serviceID;
	}

	public void setServiceID(int serviceID) {
		this.serviceID = serviceID;
	}

	public ContactList getContactList() {
		return contactList;
	}

	public void setContactList(ContactList contactList) {
		this.contactList = contactList;
	}
	
	/**
	 * Falls back to the BASEDIR setting only when the cached value is null or blank; a non-blank
	 * result is cached, while a blank one leaves the lookup to repeat on the next call.
	 */
	public String getBaseDir() {
		if(baseDir == null || baseDir.trim().length() == 0) {
			baseDir = SettingsTable.getInstance().getString("BASEDIR", "");
		}
		
		return baseDir;
	}
	
	/**
	 * The field is always assigned, even to null or blank, but SettingsTable is written only when
	 * the old value is non-null and the new one is non-blank and different.
	 */
	public void setBaseDir(String baseDir) {
		// Example: with baseDir "" and argument "/data/im", no skip condition holds, so BASEDIR is
		// stored; calling again with "/data/im" skips the write because the values are equal.
		if(this.baseDir == null || baseDir == null || baseDir.trim().length() == 0 || this.baseDir.equals(baseDir))
			;
		else
			SettingsTable.getInstance().setString("BASEDIR", baseDir);
		this.baseDir = baseDir;
	}
	
	/**
	 * Same fallback as getBaseDir, using the EXTDIR setting.
	 */
	public String getExtDir() {
		if(extDir == null || extDir.trim().length() == 0) {
			extDir = SettingsTable.getInstance().getString("EXTDIR", "");
		}
		return extDir;
	}
	
	/**
	 * Same rules as setBaseDir, using the EXTDIR setting key.
	 */
	public void setExtDir(String extDir) {
		if(this.extDir == null || extDir == null || extDir.trim().length() == 0 || this.extDir.equals(extDir))
			;
		else
			SettingsTable.getInstance().setString("EXTDIR", extDir);
		this.extDir = extDir;
	}

	public SystemConfig getSystemConfig() {
		return systemConfig;
	}

	public void setSystemConfig(SystemConfig systemConfig) {
		this.systemConfig = systemConfig;
	}

	public MessageList getMessageList() {
		return messageList;
	}

	public void setMessageList(MessageList messageList) {
		this.messageList = messageList;
	}

	public long getLastTransTime() {
		return lastTransTime;
	}

	public void setLastTransTime(long lastSendTime) {
		this.lastTransTime = lastSendTime;
	}

	public InetAddress getIMServer() {
		return IMServer;
	}

	public void setIMServer(InetAddress iMServer) {
		IMServer = iMServer;
	}

	public int getIMServerPort() {
		return IMServerPort;
	}

	public void setIMServerPort(int iMServerPort) {
		IMServerPort = iMServerPort;
	}
	
	public String getEsk() {
		return esk;
	}

	public void setEsk(String esk) {
		this.esk = esk;
	}
	
	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public HistQueue getqRecvHist() {
		return qRecvHist;
	}

	public void setqRecvHist(HistQueue qRecvHist) {
		this.qRecvHist = qRecvHist;
	}
	
	public HashList getqRespRecv() {
		return qRespRecv;
	}

	public void setqRespRecv(HashList qRespRecv) {
		this.qRespRecv = qRespRecv;
	}
	
	public IMError getError() {
		return error;
	}

	public void setError(IMError error) {
		this.error = error;
	}

	public AudioQueue getQAudio() {
		return qAudio;
	}

	public void setQAudio(AudioQueue qAudio) {
		this.qAudio = qAudio;
	}
	
	public IMKeepAlive getKeepAliveTask() {
		return keepAliveTask;
	}

	public void setKeepAliveTask(IMKeepAlive keepAliveTask) {
		this.keepAliveTask = keepAliveTask;
	}

	public IMC2dmBg getC2DMTask() {
		return c2dmTask;
	}

	public void setC2DMTask(IMC2dmBg c2dm) {
		this.c2dmTask = c2dm;
	}
	
	public RecvAudioMsgHandler getRecvAudioHandler() {
		return recvAudioHandler;
	}

	public void setRecvAudioHandler(RecvAudioMsgHandler recvAudioHandler) {
		this.recvAudioHandler = recvAudioHandler;
	}

	public Context getSvcContext() {
		return svcContext;
	}

	public void setSvcContext(Context svcContext) {
		// null is ignored
		if(svcContext != null)
			this.svcContext = svcContext;
	}

	public int getSvrKeepAlive() {
		return svrKeepAlive;
	}

	public void setSvrKeepAlive(int svrKeepAlive) {
		this.svrKeepAlive = svrKeepAlive;
	}
	
	public int getNetState() {
		return netState;
	}

	public void setNetState(int netState) {
		this.netState = netState;
	}

	public ResponseList getResponseList() {
		return responseList;
	}

	public void setResponseList(ResponseList responseList) {
		this.responseList = responseList;
	}
	
	public boolean isNetworkAvailable() { //<- network availability
		return networkAvailable;
	}

	public void setNetworkAvailable(boolean networkAvailable) {
		this.networkAvailable = networkAvailable;
	}
	
	public int getCurrentScreen() {
		return currentScreen;
	}

	/**
	 * Screen 9 only sets runIntro and leaves the audio state alone; any other value picks an audio
	 * level for MediaManager and then resets audio play.
	 */
	public void setCurrentScreen(int currentScreen) {
		this.currentScreen = currentScreen;
		if(currentScreen == 9) {
			runIntro = true;
		} else {

			// Example: screen 1 or 7 gives level 1, 5 gives 2, 6 gives 3, and any other non-9
			// value such as 4 gives 0.
			if(currentScreen == 1 || currentScreen == 7) {
				MediaManager.getInstance().setAudioAvailLevel(1);
			} else if(currentScreen == 5) {
				MediaManager.getInstance().setAudioAvailLevel(2);
			} else if(currentScreen == 6) {
				MediaManager.getInstance().setAudioAvailLevel(3);
			} else {
				MediaManager.getInstance().setAudioAvailLevel(0);
			}
			MediaManager.getInstance().resetAudioPlay();
		}
	}

	public ConversationList getConversationList() {
		return conversationList;
	}

	public Conversation getActiveConversation() {
		return activeConversation;
	}

	public void setActiveConversation(Conversation activeConversation) {
		this.activeConversation = activeConversation;
	}

	public void setConversationList(ConversationList conversationList) {
		this.conversationList = conversationList;
	}

	public PersonalContactList getPersonalContactList() {
		return personalContactList;
	}

	public void setPersonalContactList(PersonalContactList personalContactList) {
		this.personalContactList = personalContactList;
	}

	public boolean isScreenOn() {
		return screenOn;
	}

	public void setScreenOn(boolean screenOn) {
		this.screenOn = screenOn;
	}

	public PersonalInfo getPersonalInfo() {
		return personalInfo;
	}

	public void setPersonalInfo(PersonalInfo personalInfo) {
		this.personalInfo = personalInfo;
	}
	
	public SaveBox getSaveBox() {
		return saveBox;
	}

	public void setSaveBox(SaveBox saveBox) {
		this.saveBox = saveBox;
	}
	
	public Conversation getNotifiedConversation() {
		return notifiedConversation;
	}
	
	public void setNotifiedConversation(Conversation notifiedConversation) {
		this.notifiedConversation = notifiedConversation;
	}
	
	public Vector<Integer> getqWaitCmd() {
		return qWaitCmd;
	}

	public void setqWaitCmd(Vector<Integer> qWaitCmd) {
		this.qWaitCmd = qWaitCmd;
	}

	public boolean isRunIntro() {
		return runIntro;
	}

	public void setRunIntro(boolean runIntro) {
		this.runIntro = runIntro;
	}

	public String getLastConvID() {
		return lastConvID;
	}

	public void setLastConvID(String lastConvID) {
		this.lastConvID = lastConvID;
	}

	public String getLastNotifiedConvID() {
		return lastNotifiedConvID;
	}

	public void setLastNotifiedConvID(String lastNotifiedConvID) {
		this.lastNotifiedConvID = lastNotifiedConvID;
	}
	
	public int getLoginDiv() {
		return loginDiv;
	}

	public void setLoginDiv(int loginDiv) {
		this.loginDiv = loginDiv;
	}

	public boolean isContactDbChanged() {
		return contactDbChanged;
	}
	
	public void setContactDbChanged(boolean contactDbChanged) {
		this.contactDbChanged = contactDbChanged;
	}

	public boolean isOtherDeviceLogin() {
		return otherDeviceLogin;
	}

	public void setOtherDeviceLogin(boolean isOtherDeviceLogin) {
		this.otherDeviceLogin = isOtherDeviceLogin;
	}

	public void setContactListUpdate(boolean isContactListUpdate) {
		this.isContactListUpdate = isContactListUpdate;
	}

	public boolean isContactListUpdate() {
		return isContactListUpdate;
	}

	public Hashtable<String, MessageInfo> getQNotRespList() {
		return qNotRespList;
	}

	public void setQNotRespList(Hashtable<String, MessageInfo> qNotRespList) {
		this.qNotRespList = qNotRespList;
	}

	/// database related
	protected IMDatabaseHelper databaseHelper = null;
	/**
	 * Shared by every database method below; once database is non-null it is returned as is until
	 * closeDatabase() clears it.
	 */
	protected SQLiteDatabase database = null;
	
	/**
	 * Stores the context first because the helper is built from svcContext; unlike setSvcContext,
	 * a null context is stored here too.
	 */
	public void createDatabase(Context context) {
		svcContext = context;
		createDatabase();
	}
	
	/**
	 * Builds the helper if none exists and opens a writable handle, logging instead of throwing
	 * when opening fails.
	 */
	public void createDatabase() {
		if (databaseHelper == null)
			databaseHelper = new IMDatabaseHelper(svcContext);
		
		getDatabase(true);
	}
	
	/**
	 * Builds the helper if needed, then returns the cached handle when one exists, so isWriteable
	 * only matters on the first open after creation or closeDatabase(). Example:
	 * getDatabase(false) followed by getDatabase(true) returns the handle opened by the first
	 * call.
	 */
	public SQLiteDatabase getDatabase(boolean isWriteable) {
		if (databaseHelper == null)
			databaseHelper = new IMDatabaseHelper(svcContext);

		if (databaseHelper != null) {
			if (database != null)
				return database;
			try {
				if (isWriteable)
					database = databaseHelper.getWritableDatabase();
				else
					database = databaseHelper.getReadableDatabase();
			} catch (SQLiteException sqle) {
				// Both catch blocks only log and leave database null, so this method returns null
				// when opening fails and the next call tries again.
				IMLog.w("[TALKY]","getDatabase error: " + sqle);
			} catch (Exception e) {
				IMLog.w("[TALKY]","Exception error: " + e);
			}
				
		}		
		
		return database;
	}
	
	/**
	 * Opens in writable mode when nothing is cached; otherwise returns the cached handle.
	 */
	public SQLiteDatabase getDatabase() {
		if (database == null) {
			getDatabase(true);
		}
		return database;
	}
	
	/**
	 * Nulls both fields after closing so the next getDatabase builds a new helper and handle.
	 */
	public void closeDatabase() {
		if (database != null)
			database.close();

		if (databaseHelper != null)
			databaseHelper.close();
		database = null;
		databaseHelper = null;
	}

	public void setDatabase(SQLiteDatabase database) {
		this.database = database;
	}

	public IMDatabaseHelper getDatabaseHelper() {
		return databaseHelper;
	}

	public void setDatabaseHelper(IMDatabaseHelper databaseHelper) {
		this.databaseHelper = databaseHelper;
	}
	
	/**
	 * Counts contacts with NEW_FRIEND_YN 'Y' and BLOCK_YN 'N' using the already open handle; it
	 * does not open the database, so with database null it returns 0 and touches no flags.
	 */
	public int getNewFriendCount() {
		int result = 0;

		boolean hasNewFriend = false;

		Cursor cursor = null;
		
		if (database != null) {
			
			try {
				cursor = database.rawQuery("SELECT COUNT(*) FROM T_CONTACT WHERE NEW_FRIEND_YN = 'Y' AND BLOCK_YN = 'N'", null);
				
				if (cursor.moveToNext())
					result = cursor.getInt(0);
				
			} catch (Exception e) {
				// On a query failure the cursor is closed and the count read so far, normally 0,
				// is returned without updating DataManager or PersonalContactList.
				IMLog.w("[TALKY]","getNewFriendCount error: " + e);
				if (cursor != null) {
					cursor.close();
				}
				return result;
			}
			if (cursor != null) {
				cursor.close();
			}
			
	
			// Any nonzero count sets the new-friend flag to true in both places; a count of 0 sets
			// it to false.
			if(result != 0) {
				hasNewFriend = true;
			}
			DataManager.getIntance().setNewFriendCheck(hasNewFriend);
			PersonalContactList.getIntance().setNewFriend(hasNewFriend);
		}
		
		return result;
	}
}
