package com.norvono.im.data;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.norvono.util.SearchUtils;
import com.norvono.util.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

public class PersonalContact implements Comparable<PersonalContact> {
	private static final String FIELD_DELIM = "\u0001";
	
	public static final int PIC_SAMPLE_SIZE = 1;
	public static final int INVITE_NOT_INVITED = 0;
	public static final int INVITE_INVITED = 1;
	public static final int INVITE_PAIRED = 2;
	String userName;
	String mobile;
	String addrName;
	String displayName;
	String telCountry;
	String name;
	String picPath;
	String picDate;
	String statusText;
	String memo;
	String id;
	Bitmap userPictureBitmap;
	String path;
	String fileName;
	public static final int DIV_NO_MEMBER = 0;
	public static final int DIV_ADDR_MEMBER = 1;
	public static final int DIV_SVR_MEMBER = 2;
	public static final int DIV_ADDR_REMOVE_MEMBER = 3;
	public static final int DIV_CLOSE = 4;
	public static final int DIV_INVITE = 5;
	
	int div;
	boolean blocking;
	boolean checking;
	boolean isDevicePhoneAddr;
	String initialSound;

	int inviteStatus;
	String picUrl;
	boolean newFriend;

	public PersonalContact() {
		this.path = SessionContext.getInstance().getExtDir() + MIMSConst.FILE_SP + MIMSConst.DIR_MIMS_CONTACTS;
		File dir = new File(path);
		if ( !dir.exists() ) {
			dir.mkdirs();
		}
	}
	
	public PersonalContact(String mobile, String name, int div) {
		this(SessionContext.getInstance().getExtDir() + MIMSConst.FILE_SP + MIMSConst.DIR_MIMS_CONTACTS, 
				mobile, name, div);
	}
	
	public PersonalContact(String path, String mobile, String name, int div) {
		this.path = path;
		File dir = new File(path);
		if ( !dir.exists() ) {
			dir.mkdirs();
		}

		this.mobile = mobile;
		this.name = name;
		
		PersonalInfo pi = SessionContext.getInstance().getPersonalInfo();
		this.userName = mobile;
		this.addrName = name;
		this.displayName = name;
		this.div = div;
		
		this.fileName = path + MIMSConst.FILE_SP + mobile + ".dat";
		if ( pi != null ) {
			this.telCountry = pi.getTelCountry();
		}
		
		if(displayName!=null && displayName.trim().length()>0){
			this.initialSound = SearchUtils.getHangulInitialSound(displayName.substring(0,1));
		}
	}
	
	public PersonalContact(String path, String fileName) {
		this.path = path;
		this.fileName = path + MIMSConst.FILE_SP + fileName;
	}
		
	public boolean load() {
		boolean isOK = true;
		BufferedReader file = null;
		
		try {
			String tmpStr = null;
			StringBuffer sb = new StringBuffer("");
			file = new BufferedReader(
					new InputStreamReader(new FileInputStream(fileName), "UTF-8"),  1024);
			// record ends at the first blank line or end of file
			while ( (tmpStr = file.readLine() ) != null ) {
				if ( tmpStr.trim().length() == 0 ) {
					break;
				}
				sb.append(tmpStr);
			}
			String [] data = sb.toString().split(FIELD_DELIM);
			int idx = 0;
			this.userName = data[idx++].trim();
			this.mobile = data[idx++].trim();
			this.id = data[idx++].trim();
			this.displayName = data[idx++].trim();
			this.addrName = data[idx++].trim();
			this.telCountry = data[idx++].trim();
			this.name = data[idx++].trim();
			this.picPath = data[idx++].trim();
			this.statusText = data[idx++].trim();
			this.memo = data[idx++].trim();
			this.div = Integer.parseInt(data[idx++].trim());
			this.blocking = Boolean.parseBoolean(data[idx++].trim());
			if(data.length <= idx){
				this.picDate = null;
			}else{
				this.picDate = data[idx++].trim();
			}
			if ( this.picPath != null && this.picPath.trim().length() != 0 ) {
				File f = new File(this.picPath);
				if ( f.exists() ) {
					if ( userPictureBitmap != null ) {
						userPictureBitmap = null;
					}
					userPictureBitmap = Utils.profilePicToBitmap(this.picPath, PIC_SAMPLE_SIZE);
				}
			}
			
			if(displayName != null  && displayName.trim().length() > 0){
				this.initialSound = SearchUtils.getHangulInitialSound(displayName.substring(0,1));
			}
			
			this.newFriend = data.length > idx && Boolean.parseBoolean(data[idx++].trim());
		}
		catch ( Exception ex ) {
			isOK = false;
		}
		finally {
			if ( file != null ) {
				try { file.close(); } catch ( Exception ignored ) { }
			}
		}
		
		return isOK;
	}
	
	
	public boolean delete() {
		if ( this.fileName == null || this.fileName.length() == 0 ) {
			return true;
		}
		File f = new File(this.fileName);
		return f.delete();
	}
	
	public boolean exists() {
		if ( this.fileName == null || this.fileName.length() == 0 ) {
			return false;
		}
		File f = new File(this.fileName);
		return f.exists();
	}
	
	public boolean equals(PersonalContact another) {
		return TextUtils.equals(this.telCountry, another.telCountry) &&
		TextUtils.equals(this.name, another.name) && 
		TextUtils.equals(this.picPath, another.picPath) && 
		TextUtils.equals(this.statusText, another.statusText) && 
		TextUtils.equals(this.memo, another.memo) && 
		TextUtils.equals(this.id, another.id);
		
	}

	@Override
	public int compareTo(PersonalContact another) {
		return Utils.compareChoSungHangul(this.displayName, another.displayName);
	}
	
	public String getPicPath() {
		return picPath;
	}
	public void setPicPath(String picPath) {
		this.picPath = picPath;
		if ( this.picPath != null && this.picPath.trim().length() != 0 && new File(this.picPath).exists() ) {
			if ( userPictureBitmap != null ) {
				userPictureBitmap = null;
			}
			
			Bitmap b = Utils.getBitmapSquare(getPicPath());
			if(b == null){
				userPictureBitmap = null;
			}else{
				userPictureBitmap = Utils.getRoundedBitmap(b,7);
			}
		}
		else {
			userPictureBitmap = null;
		}
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name= name;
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
	
	public String getAddrName() {
		return addrName;
	}

	public void setAddrName(String addrName) {
		this.addrName = addrName;
	}

	public String getTelCountry() {
		return telCountry;
	}
	public void setTelCountry(String telCountry) {
		this.telCountry = telCountry;
	}

	public int getDiv() {
		return div;
	}

	public void setDiv(int div) {
		this.div = div;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		if(displayName!=null && displayName.trim().length()>0){
			this.initialSound = SearchUtils.getHangulInitialSound(displayName.substring(0,1));
		}
		this.displayName = displayName;
	}
	
	public boolean isBlocking() {
		return blocking;
	}

	public void setBlocking(boolean blocking) {
		this.blocking = blocking;
	}

	public void setBlocking(String blocking) {
		if(blocking.equals("Y"))
			this.blocking = true;
		else
			this.blocking = false;
	}
	
	public boolean isChecking() {
		return checking;
	}

	public void setChecking(boolean checking) {
		this.checking = checking;
	}
	
	public String getPicDate() {
		return picDate;
	}

	public void setPicDate(String picDate) {
		this.picDate = picDate;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}
	
	public Bitmap getUserPictureBitmap() {
		return userPictureBitmap;
	}

	public void setUserPictureBitmap(Bitmap userPictureBitmap) {
		this.userPictureBitmap = userPictureBitmap;
	}
	
	public String getUserName() {
		return userName;
	}
	
	public boolean isDevicePhoneAddr() {
		return isDevicePhoneAddr;
	}

	public void setDevicePhoneAddr(boolean isDevicePhoneAddr) {
		this.isDevicePhoneAddr = isDevicePhoneAddr;
	}

	public String getInitialSound() {
		return initialSound;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	
	public int getInviteStatus() {
		return inviteStatus;
	}

	public void setInviteStatus(int inviteStatus) {
		this.inviteStatus = inviteStatus;
	}
	
	public static String getMobileNumFromFMXID(String fmxid)
	{
		String tmp = fmxid.replace("fmx:", "");
		return tmp.substring(0, tmp.indexOf(';'));
	}
	
	@Override
	public String toString() {
		String str = "---";
		
		str += "userName     = " + userName + "\n";
		str += "mobile       = " + mobile + "\n";
		str += "displayName  = " + displayName + "\n";
		str += "addrName     = " + addrName + "\n";
		str += "telCountry   = " + telCountry + "\n";
		str += "name         = " + name + "\n";
		str += "picPath      = " + picPath + "\n";
		str += "picDate\t\t   = " + picDate + "\n";
		str += "statusText   = " + statusText + "\n";
		str += "memo         = " + memo + "\n";
		str += "id           = " + id + "\n";
		str += "div          = " + div + "\n";
		str += "blocking     = " + blocking + "\n";
		str += "inviteStatus = " + inviteStatus + "\n";
		str += "picUrl\t= "+picUrl + "\n";

		str += "newFriend = "+newFriend;
		
		return str;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}

	public boolean getNewFriend() {
		return newFriend;
	}

	public void setNewFriend(String newFriend) {
		if(newFriend.equals("Y"))
			this.newFriend = true;
		else
			this.newFriend = false;
	}
	
	public void setNewFriend(Boolean newFriend) {
		this.newFriend = newFriend;
	}
}
