/*
 * Keeps the user's own profile (country code, mobile, name, picture path, status text, memo, join
 * state and picture/text flags) and saves it as a Java Properties file named person.cfg in the
 * "system" folder under the session's base directory. Each constructor creates that folder if it
 * is missing. load copies keys from the file into fields, with defaults for missing keys. store
 * writes the fields back into the same Properties object, saves the file and then returns the
 * result of upload(). The static loadFromFile methods return null instead of an object that was
 * not loaded.
 */
package com.norvono.im.data;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;

public class PersonalInfo {
	String telCountry;
	String mobile;
	String name;
	String picPath;
	String statusText;
	String memo;
	int serviceJoinState = 0;
	
	String path;
	/**
	 * A single Properties object serves both load and store, so keys read from the file that store
	 * does not set are written back unchanged.
	 */
	Properties prop;
	boolean textModified;
	boolean pictureModified;
	boolean pictureUploaded;
	String pictureURI;
	boolean firstStartCheck;
	
	/**
	 * Leaves every text field null; used only to build an object that load then fills.
	 */
	private PersonalInfo() {
		prop = new Properties();
		path = SessionContext.getInstance().getBaseDir() + MIMSConst.FILE_SP + "system";
		File dir = new File(path);
		if ( !dir.exists() ) {
			dir.mkdirs();
		}
	}
	
	/**
	 * Text fields start as empty strings because store puts TEL_COUNTRY, MOBILE, NAME and
	 * PICTURE_URI into the Properties object without a null check, and a null value there throws
	 * outside store's try block; name must therefore be non-null before store.
	 */
	public PersonalInfo(String telCountry, String mobile, String name) {
		this();
		this.telCountry = telCountry;
		this.mobile = mobile;
		this.name = name;
		this.picPath = "";
		this.statusText = "";
		this.memo = "";
		
		this.pictureURI = "";
	}
	
	public PersonalInfo(String telCountry, String mobile) {
		this();
		this.telCountry = telCountry;
		this.mobile = mobile;
		this.name = "";
		this.picPath = "";
		this.statusText = "";
		this.memo = "";
		
		this.pictureURI = "";		
	}
	
	/**
	 * A missing person.cfg and a failed read both give null.
	 */
	public static PersonalInfo loadFromFile() {
		PersonalInfo pInfo = new PersonalInfo();
		if ( !pInfo.load() ) {
			pInfo = null;
		}
		
		return pInfo;
	}
	
	/**
	 * The file is read from the given folder, but this.path stays the system folder, so a later
	 * store or delete acts on the system copy and not on this path.
	 */
	public static PersonalInfo loadFromFile(String path) {
		PersonalInfo pInfo = new PersonalInfo();
		if ( !pInfo.load(path) ) {
			pInfo = null;
		}
		
		return pInfo;
	}
	
	public boolean load(String path) {
		boolean loaded = false;
		
		String fileName = path + MIMSConst.FILE_SP + "person.cfg";
		try {
			File f = new File(fileName);
			// With no file, false is returned and all fields keep their current values.
			if ( f.exists() ) {
				new PersonalInfo();
				FileInputStream in = new FileInputStream(fileName);
				try {
					prop.load(in);
				}
				finally {
					in.close();
				}
				this.telCountry = prop.getProperty("TEL_COUNTRY", "");
				this.mobile = prop.getProperty("MOBILE", "");
				this.picPath = prop.getProperty("PIC", "");
				this.name = prop.getProperty("NAME", "");
				this.statusText = prop.getProperty("STAT_TEXT", "");
				this.memo = prop.getProperty("MEMO", "");
				
				// A missing key keeps the current join state (0 on a new object); a value that is
				// not a number, such as "abc", throws, and load returns false with the earlier
				// fields already set. The key text must match the one used in store.
				this.serviceJoinState = Integer.parseInt(prop.getProperty("SERVEIC_JOIN_STATE", Integer.toString(this.serviceJoinState)));
				this.textModified = Boolean.parseBoolean(prop.getProperty("TEXT_MODIFIED", "false"));
				this.pictureModified = Boolean.parseBoolean(prop.getProperty("PICTURE_MODIFIED", "false"));
				this.pictureUploaded = Boolean.parseBoolean(prop.getProperty("PICTURE_UPLOADED", "false"));
				this.pictureURI = prop.getProperty("PICTURE_URI", "");
				this.firstStartCheck = Boolean.parseBoolean(prop.getProperty("FIRST_START", "false"));
				
				loaded = true;
			}
		}
		catch ( Exception e ) {
		}
		
		return loaded;		
	}
	
	public static PersonalInfo loadFromServer(String mobile) {
		//
		// 설정된 전화번호에 대해서 서버에 데이터가 있는 경우
		//
		boolean isInServer = false;
		
		PersonalInfo pInfo = null;
		if ( isInServer ) {
			pInfo = new PersonalInfo();
		}
		
		return pInfo;
		
	}
	
	/**
	 * Same reading as load(String), using the folder chosen by the constructor.
	 */
	public boolean load() {
		boolean loaded = false;
		
		String fileName = this.path + MIMSConst.FILE_SP + "person.cfg";
		try {
			File f = new File(fileName);
			if ( f.exists() ) {
				new PersonalInfo();
				FileInputStream in = new FileInputStream(fileName);
				try {
					prop.load(in);
				}
				finally {
					in.close();
				}
				this.telCountry = prop.getProperty("TEL_COUNTRY", "");
				this.mobile = prop.getProperty("MOBILE", "");
				this.picPath = prop.getProperty("PIC", "");
				this.name = prop.getProperty("NAME", "");
				this.statusText = prop.getProperty("STAT_TEXT", "");
				this.memo = prop.getProperty("MEMO", "");
				
				this.serviceJoinState = Integer.parseInt(prop.getProperty("SERVEIC_JOIN_STATE", Integer.toString(this.serviceJoinState)));
				this.textModified = Boolean.parseBoolean(prop.getProperty("TEXT_MODIFIED", "false"));
				this.pictureModified = Boolean.parseBoolean(prop.getProperty("PICTURE_MODIFIED", "false"));
				this.pictureUploaded = Boolean.parseBoolean(prop.getProperty("PICTURE_UPLOADED", "false"));
				this.pictureURI = prop.getProperty("PICTURE_URI", "");
				this.firstStartCheck = Boolean.parseBoolean(prop.getProperty("FIRST_START", "false"));
				
				loaded = true;
			}
		}
		catch ( Exception e ) {
		}
		
		return loaded;		
	}
	
	/**
	 * The result of File.delete is ignored, so a missing file is not an error.
	 */
	public void delete() {
		String fileName = this.path + MIMSConst.FILE_SP + "person.cfg";
		File f = new File(fileName);
		f.delete();
	}
	
	/*
	 * Text 정보 수정하는 경우 PersonalInfo 객체에 설정 변경후 store() 호출해 넣기 
	 */
	public Result store() {
		Result result = new Result();
		
		// The file is written next to where load() reads it, so a stored profile is found by the
		// next loadFromFile().
		String fileName = this.path + MIMSConst.FILE_SP + "person.cfg";
		
		prop.setProperty("TEL_COUNTRY", this.telCountry);
		prop.setProperty("MOBILE", this.mobile);
		// picPath, statusText and memo may be null; they are saved as empty strings and read back
		// as "".
		prop.setProperty("PIC", this.picPath == null ? "" : this.picPath);
		prop.setProperty("NAME", this.name);
		prop.setProperty("STAT_TEXT", this.statusText == null ? "" : this.statusText);
		prop.setProperty("MEMO", this.memo == null ? "" : this.memo);
		prop.setProperty("SERVEIC_JOIN_STATE", Integer.toString(this.serviceJoinState));
		prop.setProperty("TEXT_MODIFIED", Boolean.toString(this.textModified));
		prop.setProperty("PICTURE_MODIFIED", Boolean.toString(this.pictureModified));
		prop.setProperty("PICTURE_UPLOADED", Boolean.toString(this.pictureUploaded));
		prop.setProperty("PICTURE_URI", this.pictureURI);
		prop.setProperty("FIRST_START", Boolean.toString(this.firstStartCheck));
		
		try {
			FileOutputStream out = new FileOutputStream(fileName);
			try {
				prop.store(out, "");
			}
			finally {
				out.close();
			}
		}
		catch ( Exception e ) {
			// A failed write returns code 304 at once, and upload() is skipped.
			result.setCode(304);
			return result;
		}
		
		// upload() runs only after the file has been written without error.
		result = upload();
		
		return result;
	}
	
	public Result upload() {
		Result result = new Result();
		
		return result;
	}

	public String getPicPath() {
		return picPath;
	}

	public void setPicPath(String picPath) {
		this.picPath = picPath;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getStatusText() {
		return statusText;
	}

	public void setStatusText(String statusText) {
		this.statusText = statusText;
	}

	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public int getServiceJoinState() {
		return serviceJoinState;
	}

	public void setServiceJoinState(int serviceJoinState) {
		this.serviceJoinState = serviceJoinState;
	}
	
	public String getTelCountry() {
		return telCountry;
	}

	public void setTelCountry(String telCountry) {
		this.telCountry = telCountry;
	}

	public boolean isTextModified() {
		return textModified;
	}

	public void setTextModified(boolean textModified) {
		this.textModified = textModified;
	}

	public boolean isPictureModified() {
		return pictureModified;
	}

	public void setPictureModified(boolean pictureModified) {
		this.pictureModified = pictureModified;
	}

	public boolean isPictureUploaded() {
		return pictureUploaded;
	}

	public void setPictureUploaded(boolean pictureUploaded) {
		this.pictureUploaded = pictureUploaded;
	}

	public String getPictureURI() {
		return pictureURI;
	}

	public void setPictureURI(String pictureURI) {
		this.pictureURI = pictureURI;
	}

	
	public boolean isFirstStartCheck() {
		return firstStartCheck;
	}

	public void setFirstStartCheck(boolean firstStartCheck) {
		this.firstStartCheck = firstStartCheck;
	}
	
}
