/*
 * Keeps the app's user settings and server endpoints in memory and persists them to a mims.cfg
 * properties file under a per-instance directory. The constructor fills compiled-in defaults and
 * creates the directory. load() then overlays any values found in the file, and store() copies
 * fields into the shared Properties object through toProperties() before writing it out. Both
 * swallow I/O and parse exceptions silently. The external-storage directory is kept in
 * SettingsTable under EXTDIR rather than in the file, and the static amrFileList and amrTitleList
 * map the stored alarm choice to a sound and its title.
 */
package com.norvono.im.data;

import com.norvono.im.data.database.SettingsTable;
import com.norvono.im.ui.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.util.Properties;

public class SystemConfig implements Serializable{

	/**
	 * Selects which case of the constructor's switch sets default host names and IPs; its value 1
	 * matches SERVER_IM_TTTALK.
	 */
	static final int SERVER_CHANGE = 1;

	static final int SERVER_IM_TTTALK = 1;
	static final int SERVER_IM_TTTALK_DEV = 2;
	static final int SERVER_KMTRIAL = 3;
	
	static final int GCM_TEST_SERVER = 4;
	
	private static final long serialVersionUID = 3996947859592190931L;
	
	/**
	 * Directory holding mims.cfg; the constructor creates it if absent.
	 */
	String path;
	/**
	 * Shared by load, toProperties and store and never cleared, so keys loaded from the file stay
	 * in it across stores.
	 */
	Properties prop;
	
	/**
	 * Not persisted; load resets it to false only when mims.cfg exists and every earlier parse
	 * succeeds.
	 */
	boolean bDblClickFlag;
	
	/**
	 * Stored under MAX_MSG; 20 is kept when the file or key is absent.
	 */
	int maxStoredMsg = 20;

	/**
	 * Index into amrFileList and amrTitleList; starts at 0, the first entry of both.
	 */
	int alarmSndChoiceNum;
	
	boolean autoAudioPlayYN = true;
	boolean recvBySAFYN = true;
	boolean talkBtnPressSound; 
	boolean msgNoti;
	boolean msgEnter;
	boolean talkBtnPressTalk = true;
	boolean msgAlarm; 
	boolean msgVibrateAlarm;	
	boolean autoStartYN = true;
	int audioRecvMode = 1;
	int msg_bg = 0;
	String password = "";
	String noticeTime = "";
	int noticecount = 0;
	String IMServer;
	int IMServerPort;
	String WebServer;
	int WebServerPort; 
	String contactListType = "fr";
	String contactListChecksum = "";
	String blockListChecksum = "";
	/**
	 * Stored under MIN_REC_TIME and MAX_REC_TIME; load falls back to the literal 500 for the
	 * minimum but to the current field for the maximum.
	 */
	long minRecordTime = 500L;
	long maxRecordTime = 30000L;
	int numParticipants = 10;
	/**
	 * Held only in memory: neither load nor toProperties touches minMemRate, so every new instance
	 * starts at 20.
	 */
	int minMemRate = 20;
	/**
	 * Cached copy of the EXTDIR setting; getExtDir and setExtDir keep it in step with
	 * SettingsTable.
	 */
	String extDir = "";
	boolean useExternalStorage;
	String c2dmRegistrationId = "";
	boolean contactDbChanged = true;
	boolean talkBtnVibrate;
	
	String IMServerIp = "";
	String webServerIp = "";
	String provServerIp = "";

	String provServer;
	int provServerPort;
	String provChannel;
	
	/**
	 * Alarm sound resources indexed by alarmSndChoiceNum; entry 0 is the literal 0 rather than an
	 * R.raw id. Index i lines up with amrTitleList[i], so for example choice 6 gives
	 * R.raw.alarm_sound_09 and R.string.alarm_string_06.
	 */
	public static int[] amrFileList = { 			0,				//기본음
			R.raw.alarm_sound_01,
			R.raw.alarm_sound_02,
			R.raw.alarm_sound_03,
			R.raw.alarm_sound_04,
			R.raw.alarm_sound_05,
			R.raw.alarm_sound_09,
			R.raw.alarm_sound_10,
			R.raw.alarm_sound_11,
			R.raw.alarm_sound_12,
			R.raw.alarm_sound_13};
	
	public static int[] amrTitleList = {R.string.alarm_string_00,
			R.string.alarm_string_01,
			R.string.alarm_string_02,
			R.string.alarm_string_03,
			R.string.alarm_string_04,
			R.string.alarm_string_05,
			R.string.alarm_string_06,
			R.string.alarm_string_07,
			R.string.alarm_string_08,
			R.string.alarm_string_09,
			R.string.alarm_string_10,
			};
	
	/**
	 * Sets compiled-in defaults and creates path if needed; no file is read until load() is
	 * called.
	 */
	public SystemConfig(String path)
	{
		// Runs before path is set; because extDir starts as the empty string, setExtDir writes the
		// derived directory to SettingsTable whenever it is non-blank.
		setExtDir(SessionContext.getInstance().getBaseDir() + MIMSConst.FILE_SP + MIMSConst.DIR_PERSONAL_EXT_BASE);
		useExternalStorage = false;
		
		this.path = path;
		File dir = new File(path);
		if(!dir.exists())
			dir.mkdirs();
		
		prop = new Properties();
		
		// set default server info
		switch (SERVER_CHANGE)
		{
		case SERVER_IM_TTTALK:
			IMServer = "im.chatservice.example";
			WebServer = "web.chatservice.example";
			provServer = "web.chatservice.example";
			IMServerIp = "203.0.113.10";
			webServerIp = "203.0.113.10";
			provServerIp = "203.0.113.10";
			break;
		case SERVER_IM_TTTALK_DEV:
			IMServer = "im.dev.chatservice.example";
			WebServer = "web.dev.chatservice.example";
			provServer = "web.dev.chatservice.example";
			IMServerIp = "203.0.113.20";
			webServerIp = "203.0.113.20";
			provServerIp = "203.0.113.20";
			break;
		case SERVER_KMTRIAL:
			IMServer = "staging.vendor.example";
			WebServer = "staging.vendor.example";
			provServer = "staging.vendor.example";
			IMServerIp = "203.0.113.30";
			webServerIp = "203.0.113.30";
			provServerIp = "203.0.113.30";
			break;
		case GCM_TEST_SERVER:
			IMServer = "pushtest.dev.vendor.example";
			WebServer = "pushtest.dev.vendor.example";
			provServer = "pushtest.dev.vendor.example";
			IMServerIp = "203.0.113.40";
			webServerIp = "203.0.113.40";
			provServerIp = "203.0.113.40";
			break;
		default:
			break;
		}
		
		// Set after the switch, so every profile shares these ports and channel.
		IMServerPort = 9999;
		this.WebServerPort = 8080;
		this.provServerPort = 8443;
		this.provChannel = "channel133";
	}
	
	
	public SystemConfig()
	{
		// Uses baseDir + FILE_SP + "system" as the directory, so the settings file sits at that
		// directory + FILE_SP + mims.cfg.
		this(SessionContext.getInstance().getBaseDir() + MIMSConst.FILE_SP + "system");
	}
	
	/**
	 * Overlays values from mims.cfg onto the current fields; if the file is missing, nothing
	 * changes and the constructor defaults stay.
	 */
	public void load()
	{
		String filePath = path + MIMSConst.FILE_SP + "mims.cfg";
		try
		{
			File file = new File(filePath);
			if(file.exists())
			{
				FileInputStream in = new FileInputStream(filePath);
				try
				{
					prop.load(in);
				}
				finally
				{
					in.close();
				}
				// Each read passes the current field as fallback so absent keys keep their values;
				// a malformed number throws NumberFormatException, which skips all remaining reads
				// and is swallowed below. For example a MAX_MSG of abc leaves maxStoredMsg and
				// every later field unchanged.
				maxStoredMsg = Integer.parseInt(prop.getProperty("MAX_MSG", Integer.toString(maxStoredMsg)));
				autoAudioPlayYN = Boolean.parseBoolean(prop.getProperty("AUTO_AUDIO_PLAY", Boolean.toString(autoAudioPlayYN)));
				recvBySAFYN = Boolean.parseBoolean(prop.getProperty("SAF_RECV", Boolean.toString(recvBySAFYN)));
				autoStartYN = Boolean.parseBoolean(prop.getProperty("AUTO_RESTART", Boolean.toString(autoStartYN)));
				// Falls back to the literal 1, not the current audioRecvMode.
				audioRecvMode = Integer.parseInt(prop.getProperty("AUDIO_RECV_MODE", Integer.toString(1)));
				msgNoti = Boolean.parseBoolean(prop.getProperty("MSG_NOTI", Boolean.toString(msgNoti)));
				msgEnter = Boolean.parseBoolean(prop.getProperty("MSG_ENTER", Boolean.toString(msgEnter)));
				talkBtnPressSound = Boolean.parseBoolean(prop.getProperty("TALK_BPS", Boolean.toString(talkBtnPressSound)));
				talkBtnPressTalk = Boolean.parseBoolean(prop.getProperty("TALK_BPT", Boolean.toString(talkBtnPressTalk)));
				alarmSndChoiceNum = Integer.parseInt(prop.getProperty("ALARM_SCN", Integer.toString(alarmSndChoiceNum)));
				talkBtnVibrate = Boolean.parseBoolean(prop.getProperty("TALK_BTN_VIBRATE", Boolean.toString(talkBtnVibrate)));
				msgAlarm = Boolean.parseBoolean(prop.getProperty("MSG_ALRAM", Boolean.toString(msgAlarm)));
				msgVibrateAlarm = Boolean.parseBoolean(prop.getProperty("MSG_VIBRATE_ALRAM", Boolean.toString(msgVibrateAlarm)));
				msg_bg = Integer.parseInt(prop.getProperty("MSG_BG", Integer.toString(msg_bg)));
				// These string reads fall back to empty (or fr for the list type) rather than to
				// the current field.
				password = prop.getProperty("PASSWORD", ""); 
				noticeTime = prop.getProperty("NOTICETIME", "");
				noticecount = Integer.parseInt(prop.getProperty("NOTICECOUNT", Integer.toString(noticecount)));
				
				numParticipants = Integer.parseInt(prop.getProperty("NUM_PARTICIPANTS", Integer.toString(numParticipants)));
				useExternalStorage = Boolean.parseBoolean(prop.getProperty("USE_EXT", Boolean.toString(useExternalStorage)));
				contactDbChanged = Boolean.parseBoolean(prop.getProperty("CONTACT_DB_CHANGED", Boolean.toString(contactDbChanged)));
				// toProperties never sets these host, port and channel keys; store writes them
				// only as they were loaded into prop.
				IMServer = prop.getProperty("IM_SERVER", IMServer);
				IMServerPort = Integer.parseInt(prop.getProperty("IM_SERVER_PORT", Integer.toString(IMServerPort)));
				WebServer = prop.getProperty("WEB_SERVER", WebServer);
				WebServerPort = Integer.parseInt(prop.getProperty("WEB_SERVER_PORT", Integer.toString(WebServerPort)));
				contactListType = prop.getProperty("CONTACT_LIST_TYPE", "fr");
				contactListChecksum = prop.getProperty("CONTACT_LIST_CHECKSUM", "");
				blockListChecksum = prop.getProperty("BLOCK_LIST_CHECKSUM", "");
				minRecordTime = Long.parseLong(prop.getProperty("MIN_REC_TIME", Long.toString(500L)));				
				maxRecordTime = Long.parseLong(prop.getProperty("MAX_REC_TIME", Long.toString(maxRecordTime)));				
				c2dmRegistrationId = prop.getProperty("C2DM_REG", "");
				IMServerIp = prop.getProperty("IM_SERVER_IP", IMServerIp);
				webServerIp = prop.getProperty("WEB_SERVER_IP", webServerIp);
				provServerIp = prop.getProperty("PROV_SERVER_IP", provServerIp);
				provServer= prop.getProperty("PROV_SERVER", provServer);
				provServerPort = Integer.parseInt(prop.getProperty("PROV_SERVER_PORT", Integer.toString(provServerPort)));
				provChannel= prop.getProperty("PROV_CH", provChannel);
				bDblClickFlag = false;
			}
		}
		catch(Exception e)
		{//NOP
		}
	}

	/**
	 * Removes mims.cfg only; fields and prop keep their values, so a later store recreates the
	 * file.
	 */
	public void delete()
	{
		String filePath = path + MIMSConst.FILE_SP + "mims.cfg";
		new File(filePath).delete();
	}
	
	/**
	 * Copies fields into prop without clearing it; IM_SERVER, IM_SERVER_PORT, WEB_SERVER,
	 * WEB_SERVER_PORT, PROV_SERVER, PROV_SERVER_PORT and PROV_CH are not set here.
	 */
	public void toProperties()
	{
		prop.setProperty("MAX_MSG", Integer.toString(maxStoredMsg));
		prop.setProperty("AUTO_AUDIO_PLAY", Boolean.toString(autoAudioPlayYN));
		prop.setProperty("SAF_RECV", Boolean.toString(recvBySAFYN));
		prop.setProperty("AUTO_RESTART", Boolean.toString(autoStartYN));
		prop.setProperty("AUDIO_RECV_MODE", Integer.toString(audioRecvMode));
		prop.setProperty("MSG_NOTI", Boolean.toString(msgNoti));
		prop.setProperty("MSG_ENTER", Boolean.toString(msgEnter));
		prop.setProperty("TALK_BPS", Boolean.toString(talkBtnPressSound));
		prop.setProperty("TALK_BPT", Boolean.toString(talkBtnPressTalk));
		prop.setProperty("ALARM_SCN", Integer.toString(alarmSndChoiceNum));
		prop.setProperty("TALK_BTN_VIBRATE", Boolean.toString(talkBtnVibrate));
		prop.setProperty("MSG_ALRAM", Boolean.toString(msgAlarm));
		prop.setProperty("MSG_VIBRATE_ALRAM", Boolean.toString(msgVibrateAlarm));
		prop.setProperty("MSG_BG", Integer.toString(msg_bg));
		// A null String field makes setProperty throw NullPointerException, which reaches store's
		// caller because toProperties runs before store's try block.
		prop.setProperty("PASSWORD", password);
		prop.setProperty("NOTICETIME", noticeTime);
		prop.setProperty("NOTICECOUNT", Integer.toString(noticecount));
		prop.setProperty("CONTACT_LIST_TYPE", contactListType);
		prop.setProperty("CONTACT_LIST_CHECKSUM", contactListChecksum);
		prop.setProperty("BLOCK_LIST_CHECKSUM", blockListChecksum);
		prop.setProperty("MIN_REC_TIME", Long.toString(minRecordTime));
		prop.setProperty("MAX_REC_TIME", Long.toString(maxRecordTime));
		prop.setProperty("NUM_PARTICIPANTS", Integer.toString(numParticipants));
		prop.setProperty("USE_EXT", Boolean.toString(useExternalStorage));
		prop.setProperty("CONTACT_DB_CHANGED", Boolean.toString(contactDbChanged));
		prop.setProperty("C2DM_REG", c2dmRegistrationId);
		prop.setProperty("IM_SERVER_IP", IMServerIp);
		prop.setProperty("WEB_SERVER_IP", webServerIp);
		prop.setProperty("PROV_SERVER_IP", provServerIp);
	}
	
	/**
	 * Writes prop to mims.cfg, replacing the file; exceptions from opening or writing are
	 * swallowed.
	 */
	public void store()
	{
		// Must run first so the file reflects the current fields.
		toProperties();
		String filePath = path + MIMSConst.FILE_SP + "mims.cfg";
		try
		{
			FileOutputStream out = new FileOutputStream(filePath);
			try
			{
				prop.store(out, "");
			}
			finally
			{
				out.close();
			}
		}
		catch(Exception e)
		{//NOP
		}
	}

	public int getMaxStoredMsg()
	{
		return maxStoredMsg;
	}

	public void setMaxStoredMsg(int maxMessageLimit)
	{
		this.maxStoredMsg = maxMessageLimit;
	}

	public boolean isAutoAudioPlayYN()
	{
		return autoAudioPlayYN;
	}

	public void setAutoAudioPlayYN(boolean autoAudioPlayYN)
	{
		this.autoAudioPlayYN = autoAudioPlayYN;
	}

	public boolean isRecvBySAFYN()
	{
		return recvBySAFYN;
	}

	public void setRecvBySAFYN(boolean recvBySAFYN)
	{
		this.recvBySAFYN = recvBySAFYN;
	}

	public String getIMServer()
	{
		return IMServer;
	}

	public void setIMServer(String iMServer)
	{
		IMServer = iMServer;
	}

	public int getIMServerPort()
	{
		return IMServerPort;
	}

	public void setIMServerPort(int iMServerPort)
	{
		IMServerPort = iMServerPort;
	}

	public String getWebServer()
	{
		return WebServer;
	}

	public void setWebServer(String webServer)
	{
		WebServer = webServer;
	}
	
	public int getWebServerPort()
	{
		return WebServerPort;
	}

	public void setWebServerPort(int webServerPort)
	{
		WebServerPort = webServerPort;
	}

	public String getContactListType()
	{
		return contactListType;
	}

	public void setContactListType(String contactListType)
	{
		this.contactListType = contactListType;
	}

	public long getMinRecordTime()
	{
		return minRecordTime;
	}

	public void setMinRecordTime(long miniRecordTime)
	{
		this.minRecordTime = miniRecordTime;
	}

	public long getMaxRecordTime()
	{
		return maxRecordTime;
	}

	public void setMaxRecordTime(long maxRecordTime)
	{
		this.maxRecordTime = maxRecordTime;
	}

	public String getProvServer()
	{
		return provServer;
	}

	public void setProvServer(String provServer)
	{
		this.provServer = provServer;
	}

	public int getProvServerPort()
	{
		return provServerPort;
	}

	public void setProvServerPort(int provServerPort)
	{
		this.provServerPort = provServerPort;
	}
	
	public String getProvChannel()
	{
		return provChannel;
	}

	public void setProvChannel(String provChannel)
	{
		this.provChannel = provChannel;
	}


	public int getAudioRecvMode()
	{
		return audioRecvMode;
	}


	public void setAudioRecvMode(int audioRecvMode)
	{
		this.audioRecvMode = audioRecvMode;
	}


	public boolean isAutoStartYN() {
		return autoStartYN;
	}


	public void setAutoStartYN(boolean autoStartYN) {
		this.autoStartYN = autoStartYN;
	}


	public boolean isMsgNoti() {
		return msgNoti;
	}


	public void setMsgNoti(boolean msgNoti) {
		this.msgNoti = msgNoti;
	}


	public boolean isMsgEnter() {
		return msgEnter;
	}


	public void setMsgEnter(boolean msgEnter) {
		this.msgEnter = msgEnter;
	}


	public boolean isTalkBPS() {
		return talkBtnPressSound;
	}


	public void setTalkBPS(boolean talkBtnPressSound) {
		this.talkBtnPressSound = talkBtnPressSound;
	}


	public boolean isTalkBPT() {
		return talkBtnPressTalk;
	}


	public void setTalkBPT(boolean talkBtnPressTalk) {
		this.talkBtnPressTalk = talkBtnPressTalk;
	}
	
	public int getAlarmSCN()
	{
		return alarmSndChoiceNum;
	}
	
	/**
	 * Indexes amrFileList directly; num 0 returns 0, and num outside 0..10 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public int getAlarmResID(int num)
	{
		return amrFileList[num];
	}
	
	/**
	 * Same lookup for the stored choice; a loaded ALARM_SCN outside 0..10 makes this throw.
	 */
	public int getAlarmResID()
	{
		return amrFileList[alarmSndChoiceNum];
	}
	

	/**
	 * Returns the static array itself, so a caller's changes affect every instance.
	 */
	public int[] getAlarmTitles()
	{
		return amrTitleList;
	}
	
	public void setAlarmSCN(int alarmSndChoiceNum)
	{
		this.alarmSndChoiceNum =  alarmSndChoiceNum;
    }
	
	public boolean isDblClick()
	{
		
		return bDblClickFlag;
    }
	
	public void setDblClick(boolean b)
	{
		bDblClickFlag =  b;
    }

	public boolean isTalkBtnVibrate()
	{
		return talkBtnVibrate;
    }

	public void setTalkBtnVibrate(boolean talkBtnVibrate)
	{
		this.talkBtnVibrate = talkBtnVibrate;
    }

	public boolean isMsgAlarm()
	{
		return msgAlarm;
    }

	public void setMsgAlarm(boolean msgAlarm)
	{
		this.msgAlarm = msgAlarm;
    }

	public boolean isMsgVibrateAlarm()
	{
		return msgVibrateAlarm;
    }

	public void setMsgVibrateAlarm(boolean msgVibrateAlarm)
	{
		this.msgVibrateAlarm = msgVibrateAlarm;
    }

	public int getMsgBg()
	{
		return msg_bg;
    }

	public void setMsgBg(int msg_bg)
	{
		this.msg_bg = msg_bg;
    }

	public int getNumParticipants()
	{
		return numParticipants;
    }

	public void setNumParticipants(int numParticipant)
	{
		this.numParticipants = numParticipant;
    }


	public int getMinMemRate() {
		return minMemRate;
	}


	public void setMinMemRate(int minMemRate) {
		this.minMemRate = minMemRate;
	}


	/**
	 * Falls back lazily to the EXTDIR setting when the cached value is null or blank, and caches
	 * whatever comes back, even blank.
	 */
	public String getExtDir() {
		if (extDir==null || extDir.trim().length()==0) {
			extDir = SettingsTable.getInstance().getString("EXTDIR", "");
		}
		return extDir;
	}


	/**
	 * Persists to SettingsTable only when the current value is non-null and the new one is
	 * non-blank and different; the field is assigned in every case. For example setting "" leaves
	 * EXTDIR untouched, so the next getExtDir reloads it.
	 */
	public void setExtDir(String extDir) {
		if (this.extDir!=null && extDir!=null && extDir.trim().length()!=0) {
			if (!this.extDir.equals(extDir)) {
				SettingsTable.getInstance().setString("EXTDIR", extDir);
			}
			
		}
		
		this.extDir = extDir;
	}


	public boolean isUseExternalStorage() {
		return useExternalStorage;
	}


	public String getC2dmRegistrationId()
	{
		return c2dmRegistrationId;
	}
	
	
	public void setC2dmRegistrationId(String c2dmRegistrationId)
	{
		this.c2dmRegistrationId = c2dmRegistrationId;
	}
	
	public String getIMServerIp() {
		return IMServerIp;
	}
	
	public void setIMServerIp(String IMServerIp) {
	 this.IMServerIp = IMServerIp;
	}
	
	/**
	 * True only when password contains a non-whitespace character; null, empty and "  " all give
	 * false.
	 */
	public boolean isPassword() {
		if(password==null || (password!=null&&password.trim().length()==0))
		{
			return false;
		}
		else {
			return true;
		}
	}
	
	public String getPassword() { 
		return password;
	}
	
	 public void setPassword(String password) {
			this.password = password;
	    }
	 
	 public String getWebServerIp() {
		return webServerIp;
	}


	public void setWebServerIp(String webServerIp) {
		this.webServerIp = webServerIp;
	}


	public String getProvServerIp() {
		return provServerIp;
	}


	public void setProvServerIp(String provServerIp) {
		this.provServerIp = provServerIp;
	}


	public String getContactListChecksum() {
		return contactListChecksum;
	}


	public void setContactListChecksum(String contactListChecksum) {
		this.contactListChecksum = contactListChecksum;
	}


	public String getBlockListChecksum() {
		return blockListChecksum;
	}


	public void setBlockListChecksum(String blockListChecksum) {
		this.blockListChecksum = blockListChecksum;
	}


	public boolean isContactDbChanged() {
		return contactDbChanged;
	}


	public void setContactDbChanged(boolean contactDbChanged) {
		this.contactDbChanged = contactDbChanged;
	}

	 public String getNoticeTime() {
			return noticeTime;
	    }
	 public void setNoticeTime(String noticeTime) {
			this.noticeTime = noticeTime;
	    }
	 public int getNoticecount() {
			return noticecount;
	    }
	 public void setNoticecount(int num) {
			this.noticecount = num;
	    }
	
}
