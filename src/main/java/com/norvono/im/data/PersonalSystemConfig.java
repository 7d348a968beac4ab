/*
 * Extends SystemConfig with per-user settings: contact auto-registration, storage and conversation
 * limits, popup flags and new-version info. The constructors set the defaults, load() then
 * overlays values read from the inherited prop, and toProperties() copies the fields back into
 * prop under the same keys, so each key string must match in both methods. The getters and setters
 * read and write the fields with no checks.
 */
package com.norvono.im.data;

public class PersonalSystemConfig extends SystemConfig{

	boolean autoContactReg = true;
	int maxStorageBox = 50;
	int maxConversation = 100;
	boolean initInfoPopup = true;
	String initPopupDisplayTime = "0";
	
	boolean c2dmversion = true;
	int c2dmgoogle = 0;
	
	boolean upgradeInfoPopup = true;
	String newVersionInfo = "1.5.6";
	String newVersionUrl = "";
	
	boolean initSympathyInfoPopup = true;
	
	/**
	 * Builds the path from the session base directory, which getBaseDir fetches from SettingsTable
	 * when its cached value is blank, joined by MIMSConst.FILE_SP to "system".
	 */
	public PersonalSystemConfig(){
		this(SessionContext.getInstance().getBaseDir() + MIMSConst.FILE_SP + "system");
	}
	
	/**
	 * Also sets inherited fields to this subclass's defaults; each value set here is what load()
	 * keeps for a key absent from prop, since every read there passes the current field as its
	 * default.
	 */
	public PersonalSystemConfig(String path){
		super(path);
		maxStoredMsg = 0;
		msgNoti = true;
		msgAlarm = true;
		msgVibrateAlarm = true;
		
		autoContactReg = true;
		initInfoPopup = true;
		maxStorageBox = 50;
		
		talkBtnVibrate = true;
		maxConversation = 100;
		initPopupDisplayTime = "0";
		c2dmversion = true;
		c2dmgoogle = 0;
		
		upgradeInfoPopup = true;
		newVersionInfo = "1.5.6";
		newVersionUrl = "";
		
		initSympathyInfoPopup = true;
	}
	
	/**
	 * Calls super.load() before reading the subclass keys from prop. Boolean.parseBoolean yields
	 * true only for "true" in any letter case, so "yes" becomes false; Integer.parseInt throws
	 * NumberFormatException on text such as "5O", which ends the method and leaves every later
	 * field with its earlier value.
	 */
	@Override
	public void load() {
		super.load();
		autoContactReg = Boolean.parseBoolean(prop.getProperty("AUTO_CONTACT_REG", Boolean.toString(autoContactReg)));
		maxStorageBox = Integer.parseInt(prop.getProperty("MAX_STORAGE_BOX", Integer.toString(maxStorageBox)));
		maxConversation = Integer.parseInt(prop.getProperty("MAX_CONVERSATION", Integer.toString(maxConversation)));
		initInfoPopup = Boolean.parseBoolean(prop.getProperty("INIT_INFO_POPUP", Boolean.toString(initInfoPopup)));
		// Kept as text and never parsed, so any string passes through unchanged.
		initPopupDisplayTime = prop.getProperty("INIT_INFO_POPUP_TIME",initPopupDisplayTime);
		c2dmversion = Boolean.parseBoolean(prop.getProperty("C2DM_VER_POPUP", Boolean.toString(c2dmversion)));
		c2dmgoogle  = Integer.parseInt((prop.getProperty("C2DM_GOOGLE_POPUP", Integer.toString(c2dmgoogle))));
		newVersionInfo = prop.getProperty("NEW_VERSION_INFO",newVersionInfo);
		newVersionUrl = prop.getProperty("NEW_VERSION_URL",newVersionUrl);
		upgradeInfoPopup = Boolean.parseBoolean(prop.getProperty("UPGRADE_INFO_POPUP", Boolean.toString(upgradeInfoPopup)));
		initSympathyInfoPopup = Boolean.parseBoolean(prop.getProperty("SYMPATHY_INIT_INFO_POPUP", Boolean.toString(initSympathyInfoPopup)));
	}
	
	/**
	 * Runs after super.toProperties(); Properties.setProperty throws NullPointerException on a
	 * null value, so the three String fields must not be null when this is called.
	 */
	@Override
	public void toProperties() {
		super.toProperties();
		prop.setProperty("AUTO_CONTACT_REG", Boolean.toString(autoContactReg));
		prop.setProperty("MAX_STORAGE_BOX", Integer.toString(maxStorageBox));
		prop.setProperty("MAX_CONVERSATION", Integer.toString(maxConversation));
		prop.setProperty("INIT_INFO_POPUP", Boolean.toString(initInfoPopup));
		prop.setProperty("INIT_INFO_POPUP_TIME", initPopupDisplayTime);
		prop.setProperty("C2DM_VER_POPUP",Boolean.toString(c2dmversion));
		prop.setProperty("C2DM_GOOGLE_POPUP", Integer.toString(c2dmgoogle));
		prop.setProperty("NEW_VERSION_INFO", newVersionInfo);
		prop.setProperty("NEW_VERSION_URL", newVersionUrl);
		prop.setProperty("UPGRADE_INFO_POPUP", Boolean.toString(upgradeInfoPopup));
		prop.setProperty("SYMPATHY_INIT_INFO_POPUP", Boolean.toString(initSympathyInfoPopup));
	}

	public boolean isAutoContactReg() {
		return autoContactReg;
	}

	public void setAutoContactReg(boolean autoContactReg) {
		this.autoContactReg = autoContactReg;
	}

	public int getMaxStorageBox() {
		return maxStorageBox;
	}

	public void setMaxStorageBox(int maxStorageBox) {
		this.maxStorageBox = maxStorageBox;
	}

	public int getMaxConversation() {
		return maxConversation;
	}

	public void setMaxConversation(int maxConversation) {
		this.maxConversation = maxConversation;
	}

	public boolean isInitInfoPopup() {
		return initInfoPopup;
	}

	public void setInitInfoPopup(boolean initInfoPopup) {
		this.initInfoPopup = initInfoPopup;
	}

	public String getInitPopupDisplayTime() {
		return initPopupDisplayTime;
	}

	public void setInitPopupDisplayTime(String initPopupDisplayTime) {
		this.initPopupDisplayTime = initPopupDisplayTime;
	}

	public boolean isC2dmversion() {
		return c2dmversion;
	}

	public void setC2dmversion(boolean c2dmversion) {
		this.c2dmversion = c2dmversion;
	}

	public int getC2dmgoogle() {
		return c2dmgoogle;
	}

	public void setC2dmgoogle(int c2dmgoogle) {
		this.c2dmgoogle = c2dmgoogle;
	}

	public boolean isUpgradeInfoPopup() {
		return upgradeInfoPopup;
	}

	public void setUpgradeInfoPopup(boolean upgradeInfoPopup) {
		this.upgradeInfoPopup = upgradeInfoPopup;
	}

	public String getNewVersionInfo() {
		return newVersionInfo;
	}

	public void setNewVersionInfo(String newVersionInfo) {
		this.newVersionInfo = newVersionInfo;
	}

	public String getNewVersionUrl() {
		return newVersionUrl;
	}

	public void setNewVersionUrl(String newVersionUrl) {
		this.newVersionUrl = newVersionUrl;
	}

	public boolean isInitSympathyInfoPopup() {
		return initSympathyInfoPopup;
	}

	public void setInitSympathyInfoPopup(boolean initSympathyInfoPopup) {
		this.initSympathyInfoPopup = initSympathyInfoPopup;
	}
	
}
