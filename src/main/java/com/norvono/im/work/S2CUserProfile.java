/*
 * Applies a received user profile record. The record's id is compared with the local number, which
 * is the country code plus the mobile number with one leading zero dropped. A match updates the
 * user's own personal info and saves the picture as MyFile/MyProfile.png. Any other id updates the
 * contact given earlier through setPersonalContact. A thumbnail is downloaded only when the
 * picture timestamp calls for it. The contact is then pushed into the session's contact list and
 * attached to the returned Result.
 */
package com.norvono.im.work;

import com.norvono.im.data.MIMSConst;
import com.norvono.im.data.PersonalContact;
import com.norvono.im.data.Result;
import com.norvono.im.data.SessionContext;
import com.norvono.im.message.MsgService;
import com.norvono.util.IMLog;

import java.io.File;

public class S2CUserProfile extends BaseRecvMsg {

	public S2CUserProfile(MsgService msg) {
		super(msg);
	}

	public S2CUserProfile(SessionContext context, MsgService msg) {
		super(context, msg);
	}

	@Override
	public Result process() {

		// A missing id gives an empty Result and changes nothing.
		String id = msg.getRecordField("id", null);
		Result result;

		if (id == null)
			result = new Result();
		else {
			result = new Result();

			String userName = msg.getRecordField("n", null);
			String statusMsg = msg.getRecordField("sm", null);
			String memo = msg.getRecordField("m", null);
			String picDate = msg.getRecordField("pud", null); // profile picture
																// timestamp
			String picURL = msg.getRecordField("pu", null); // profile picture
															// location url

			String phoneNumber = null;
			// Example: country "82" and mobile "01012345678" give "821012345678". If the personal
			// info is unavailable, phoneNumber stays null and every profile takes the contact
			// branch.
			if ((IMManager.getInstance() != null && IMManager.getInstance().getPersonalInfo() != null)) {				
				String country = IMManager.getInstance().getPersonalInfo().getTelCountry();
				String cellNumber = IMManager.getInstance().getPersonalInfo().getMobile();
				if (cellNumber.charAt(0) == '0') {
					cellNumber = cellNumber.substring(1);
				}
				phoneNumber = country + cellNumber;
			}
			
			if ( phoneNumber != null && id.equals(phoneNumber) ) {
				// the profile is our own
				IMManager.getInstance().personalInfo.setStatusText(statusMsg);
				IMManager.getInstance().personalInfo.setMemo(memo);
				// A blank or whitespace-only URL clears the user's own picture path instead of
				// downloading.
				if (picURL != null && picURL.trim().length() != 0) {
					String filePath = SessionContext.getInstance().getBaseDir() + MIMSConst.FILE_SP + "MyFile";
					File myFileDirectory = new File(filePath);
					if (!myFileDirectory.exists())
						myFileDirectory.mkdirs();
					// The name is fixed, so each download overwrites the previous picture.
					filePath += "/MyProfile.png";
					try {
						URLFileDownload fd = new URLFileDownload(picURL, filePath);
						// The path is recorded only when the download reports success. A failure
						// or exception keeps the old path.
						if (fd.doIt())
							IMManager.getInstance().personalInfo.setPicPath(filePath);
					} catch (Exception e) {
					}
				}else{
					IMManager.getInstance().personalInfo.setPicPath("");
				}
			}else {
				// personalContact must have been set before process runs, because this branch uses
				// it directly.
				personalContact.setName(userName);
				personalContact.setStatusText(statusMsg);
				personalContact.setMemo(memo);
				personalContact.setPicUrl(picURL);

				if (picURL != null && picURL.trim().length() != 0) {
					// todate comes from the message and date from the stored contact. Each stays 0
					// when it is absent or does not parse.
					long todate = 0;
					long date = 0;
					if( picDate != null )
					{
						try {
							todate = Long.parseLong(picDate);
						} catch (NumberFormatException e) {}
					}
					
					try {
						if(personalContact != null && personalContact.getPicDate() != null)
							date = Long.parseLong(personalContact.getPicDate());
					} catch (NumberFormatException e) {}

					// download the thumbnail only when the picture is newer or a date is unknown
					if(todate == 0 ||  date == 0 ||  todate > date )
					{
						// The extension is the text after the last dot, cut at its first
						// non-alphanumeric character. For example "a.jpg?x=1" gives "jpg", so the
						// file is named <mobile>_thumb.jpg.
						String filePath = personalContact.getPath() + MIMSConst.FILE_SP + personalContact.getMobile() + "_thumb." + picURL.substring(picURL.lastIndexOf(".") + 1).replaceAll("(?s)[^A-Za-z0-9].*", "");
						URLFileDownload fd;
						try {
							// The thumbnail query is appended only after filePath is built, so it
							// does not affect the extension.
							picURL += "&convertFrom=image/jpg&convertTo=image/jpg&convertAction=thumb";

							IMLog.w("[TALKY]", "S2CUserProfile picURL = " + picURL);
							IMLog.w("[TALKY]", "S2CUserProfile filePath = " + filePath);
							
							fd = new URLFileDownload(picURL, filePath);
							// The date is stored only on success. After a failed download the
							// stored date stays older, so the next profile with todate > date
							// retries it.
							if (fd.doIt()) {
								personalContact.setPicPath(filePath);
								personalContact.setPicDate(picDate);
							}
						} catch (Exception e) {
						}
					}
				}else{
					// With no picture URL, both the thumbnail path and its date are cleared.
					personalContact.setPicPath("");
					personalContact.setPicDate("");
				}
				// The contact is pushed even when the download was skipped or failed, so its text
				// fields still update.
				SessionContext.getInstance().getPersonalContactList().contactUpdate(personalContact);
				result.setAddition(personalContact);
			}
		}

		return result;
	}

	PersonalContact personalContact;

	public void setPersonalContact(PersonalContact pc) {
		this.personalContact = pc;
	}
}
