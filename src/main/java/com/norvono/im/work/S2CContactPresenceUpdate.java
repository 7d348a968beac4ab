/*
 * Applies one contact's presence change from the server. The contact is found in the session's
 * personal list by id, and its status text is stored. The profile picture is then downloaded, kept
 * or cleared, and the contact is saved through contactUpdate. An unknown id yields code 101 and
 * changes nothing.
 */
package com.norvono.im.work;

import com.norvono.im.data.ContactList;
import com.norvono.im.data.MIMSConst;
import com.norvono.im.data.PersonalContact;
import com.norvono.im.data.PersonalContactList;
import com.norvono.im.data.Result;
import com.norvono.im.data.SessionContext;
import com.norvono.im.message.MsgService;

/**
 * Class Name : S2CContactPresenceUpdate
 * <p>Description : 서버의 친구 상태 변경 사항(상태 메시지, 프로필 사진)을 반영하는 클래스</p>
 */
public class S2CContactPresenceUpdate extends BaseRecvMsg{
  
  /** 연락처 객체  */
  ContactList list;
  
  /**
   * Class Constructor 
   * 
   * @param context : session context
   * @param msg : message service
   */
  public S2CContactPresenceUpdate(SessionContext context, MsgService msg){
    super(context, msg);
    list = context.getContactList();
  }
  
  /**
   * 친구의 상태 메시지를 갱신하고 새 프로필 사진이 있으면 다운로드하는 비지니스 로직
   * 
   *  @return Result 결과값
   */
  public Result process() {
    Result result = new Result();    
    PersonalContactList pcl = context.getPersonalContactList();
    
    String id = msg.getRecordField("id", null);
        
        PersonalContact c = pcl.getDetailsByID(id);
        
        if(c == null){
          result.setCode(101);
        }else{
          
          // 사용자 프로파일의 상태/아바타를 업데이트
          String statusText = msg.getRecordField("pm", null); // message/text Optional
          String picDate = msg.getRecordField("pud", null); // date Optional
          String picURL = msg.getRecordField("pu", null); // URL Optional
          
          // Status text is stored even when pm is absent, so a missing field sets it to null.
          c.setStatusText(statusText);
                    
          if (picURL != null && picURL.trim().length() != 0) {
            
            long longPicDate = 0;
            long longPcPicDate = 0;
            
            // A missing or unparsable date leaves 0, which forces the download below.
            try{
              if(picDate != null) {
                longPicDate = Long.parseLong(picDate);
              }
            }catch(NumberFormatException nfe){
              
            }
            
            try{
              if(c.getPicDate() != null) {
                longPcPicDate = Long.parseLong(c.getPicDate());
              }
            }catch(NumberFormatException nfe){
              
            }
            
            // Example: pud 200 against a stored 150 downloads; 150 against 200 keeps the current
            // picture; a zero on either side always downloads.
            if (longPicDate == 0 || longPcPicDate == 0 || longPicDate > longPcPicDate) {
              String filePath = c.getPath() + MIMSConst.FILE_SP + c.getMobile() + S2CAllPresence.picExtension(picURL);
              try{
                URLFileDownload download = new URLFileDownload(picURL, filePath);
                // Path and date change only on a successful download, so a failure keeps the old
                // picture and date.
                if (download.doIt()) {
                  c.setPicPath(filePath);
                  c.setPicDate(picDate);
                }
              }catch(Exception e){
              }
            }           
          }else {
            // An empty or blank URL removes the picture path and date.
            c.setPicPath("");
            c.setPicDate("");
          }
          
          // Runs for every known contact, whether or not a picture was fetched.
          pcl.contactUpdate(c);
        }
        
        return result;    
  }

}
