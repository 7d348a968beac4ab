/*
 * Applies a server presence list to the personal contact list. Record 0 carries the list type in
 * "cl", and that type must match the local list's type. Each later record updates one contact,
 * found by "id", with its status text and, when a picture URL is set and newer, a downloaded
 * picture. Afterwards message 1005 is sent and deleteNoMember runs on the list.
 */
package com.norvono.im.work;

import com.norvono.im.data.MIMSConst;
import com.norvono.im.data.PersonalContact;
import com.norvono.im.data.PersonalContactList;
import com.norvono.im.data.Result;
import com.norvono.im.data.SessionContext;
import com.norvono.im.message.MsgService;

public class S2CAllPresence extends BaseRecvMsg{

	public S2CAllPresence(SessionContext context,MsgService msg){
		super(context,msg);
	}
	
	@Override
	public Result process() {
		Result result = new Result();
		
		int i;
		String id;
		String statusText;
		String picDate;
		String picURL;
		
		PersonalContact c;
		PersonalContactList pcl = context.getPersonalContactList();
		
		long longPicDate;
		long longPcPicDate;
		for(i=0; i<msg.getRecords().size(); i++){
			if(i==0){
				// A mismatch, or a null local type, returns at once and skips both the 1005 notice
				// and deleteNoMember.
				if( pcl.getType()==null || (pcl.getType().equals(msg.getRecordField(i, "cl", null)) == false) ){
					return result;
				}
			}else{
				id = msg.getRecordField(i, "id", null);
				
				c = pcl.getDetailsByID(id);
				if(c==null){
					// An unknown id sets code 101, but the loop still applies the later records.
					result.setCode(101);
				}else{
					statusText = msg.getRecordField(i, "pm", null);
					picDate = msg.getRecordField(i, "pud", null);
					picURL = msg.getRecordField(i, "pu", null);
				
					c.setStatusText(statusText);
					
					if(picURL==null || picURL.trim().length() == 0){
						c.setPicPath("");
						c.setPicDate("");
					}else{
						longPicDate = 0L;
				        // Missing or unparsable dates count as 0, and 0 on either side forces a
				        // download; for example, incoming 200 over stored 150 downloads, while 150
				        // over 200 skips.
				        if(picDate != null)
				        {
				            try
				            {
				                longPicDate = Long.parseLong(picDate);
				            }
				            catch(NumberFormatException numberformatexception) { }
				        }
				        longPcPicDate = 0L;
				        try
				        {
				            if(c.getPicDate() != null)
				            {				            								            									            	
				                longPcPicDate = Long.parseLong(c.getPicDate());
				            }
				        }
				        catch(NumberFormatException numberformatexception1) { }
				        if(longPicDate == 0L || longPcPicDate == 0L || longPicDate > longPcPicDate)
				        {
				        	String filePath = c.getPath() + MIMSConst.FILE_SP + c.getMobile() + picExtension(picURL);
				        	
				            URLFileDownload download;
							try {
								download = new URLFileDownload(picURL, filePath);
								// Path and date change only when the download succeeds; a failure
								// or exception keeps the old picture.
								if(download.doIt()){						    
								    c.setPicPath(filePath);
								    c.setPicDate(picDate);			    
								}
							} catch (Exception e) {
							}
				        }
					}	
					pcl.contactUpdate(c);					
				}
			}
		}
		IMTaskManager.getIntance().sendOutMessage(1005);
		pcl.deleteNoMember();
		return result;
	}

	public static String picExtension(String picURL) {
		int dot = picURL.lastIndexOf(".");
		if (dot < 0) {
			return "";
		}
		String ext = picURL.substring(dot);
		if (ext.indexOf('/') >= 0 || ext.indexOf('\\') >= 0) {
			return "";
		}
		return ext;
	}

}
