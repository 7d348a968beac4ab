/*
 * Applies a full subscriber sync. Each record's id field is matched against local contacts by user
 * name. A match gets its status text, fu as its id, fixed div and invite values, and either a
 * picture thumbnail or cleared picture fields. Matched names are gathered and then drive the list
 * clean-up, member rebuild and save that follow the loop; they are also returned as the result's
 * addition. A record lacking both id and fu stops processing with code 109.
 */
package com.norvono.im.work;

import com.norvono.im.data.MIMSConst;
import com.norvono.im.data.PersonalContact;
import com.norvono.im.data.PersonalContactList;
import com.norvono.im.data.Result;
import com.norvono.im.data.SessionContext;
import com.norvono.im.message.MsgService;
import com.norvono.im.ui.DataManager;
import com.norvono.util.IMLog;

import java.util.Vector;

/**
 * Class Name : S2CSubscriberList
 * <p>Description : 서버와 클라이언트 간의 동기화 처리 클래스</p>
 * 
 */
public class S2CSubscriberList extends BaseRecvMsg{
  
  Vector<String> userNameList;
  
  /**
   * Class Constructor 
   * 
   * @param msg : message service
   */
  public S2CSubscriberList(MsgService msg) {
    super(msg);
  }
  
  /**
   * Class Constructor 
   * 
   * @param context : session context
   * @param msg : message service
   */
  public S2CSubscriberList(SessionContext context, MsgService msg){
    super(context, msg);
  }
  
  /**
   * 서버와 클라이언트간의 데이터 동기화 처리
   * 
   *  @return Result 결과값
   */
  public Result process() {    
    PersonalContactList pcl = context.getPersonalContactList();
    userNameList = new Vector<String>();
    String userName;
    String id;
    String picURL;
    String picDate;
    
    Result result = new Result();
    
    for(int i=0; i<msg.getRecords().size(); i++){
            
      userName = msg.getRecordField(i, "id", null);
      id = msg.getRecordField(i, "fu", null);
      
      // Returns before the clean-up, save and sync-flag reset below; contacts changed by earlier
      // records keep their in-memory changes.
      if((userName == null || userName.trim().length() == 0)
         && (id == null || id.trim().length() == 0)){
        result.setCode(109);
        return result;
      }
            
      // Records with no matching contact are skipped, and their names never reach userNameList.
      PersonalContact pc = pcl.getDetailsByUserName(userName);
      if (pc != null) {
        userNameList.add(pc.getUserName());
        pc.setStatusText(msg.getRecordField(i, "sm", null));
        pc.setId(id);
        pc.setDiv(1);
        pc.setInviteStatus(2);
        
        picURL = msg.getRecordField(i, "pu", null);
        picDate = msg.getRecordField(i, "pud", null);
        if (picURL != null && picURL.trim().length() != 0) {
          pc.setPicUrl(picURL);
          
          long personalPicDate = 0;          
          // Long.parseLong throws NumberFormatException on null as well as on bad text, so a
          // missing date stays 0.
          try{
            personalPicDate = Long.parseLong(pc.getPicDate());
          }catch(NumberFormatException e){
            
          }
          
          long svcPicDate = 0;
          try{
            svcPicDate = Long.parseLong(picDate);
          }catch(NumberFormatException e){
            
          }
          
          // && binds before ||, so the picture is downloaded when no date is stored, when the
          // server date is newer, or during a forced sync. Example: stored 100 with pud 120
          // downloads; pud 90 does not unless the sync flag is set.
          if (pc.getPicDate() == null || picDate != null && svcPicDate > personalPicDate || DataManager.getIntance().isIvSync()) {
            int extIdx = picURL.lastIndexOf(".");
            // The extension counts only if the last dot follows the last slash: .../img.png gives
            // .png, and a dotless last segment gives none.
            String picExt = extIdx > picURL.lastIndexOf("/") ? picURL.substring(extIdx) : "";
            String filePath = pc.getPath() + MIMSConst.FILE_SP + pc.getMobile() + "_thumb" + picExt;
            // Thumbnail conversion is requested on the URL only; the saved file name already ends
            // in _thumb.
            picURL += "&convertFrom=image/jpg&convertTo=image/jpg&convertAction=thumb";
            
            IMLog.w("[TALKY]", "S2CSubscriberList picURL = " + picURL);
            IMLog.w("[TALKY]", "S2CSubscriberList filePath = " + filePath);
            
            try{
              URLFileDownload download = new URLFileDownload(picURL, filePath);
              if (download.doIt()) {
                pc.setPicPath(filePath);
                pc.setPicDate(picDate);
              }
              
            }catch(Exception e){
              
            }
          }
          
        }else {
          pc.setPicPath("");
          pc.setPicUrl("");
          // Without a URL, the stored date is overwritten only when the server sent one.
          if (picDate != null) {
            pc.setPicDate(picDate);
          }
        }      
      }
      
    }
    
    pcl.initDiv();
    pcl.contactlistdelete(userNameList);
    
    pcl.deleteNoMember();

    result.setAddition(userNameList);
    pcl.setMemberList();
    pcl.setNewFriendStateReset();

    pcl.saveAll();
    
    // Clears the forced-sync flag so the next pass compares dates again.
    DataManager.getIntance().setIvSync(false);
    
    return result;
  }  
}
