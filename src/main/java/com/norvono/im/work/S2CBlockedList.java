/*
 * Applies the server's blocked-user list to local contacts: record 0 is a header and each later
 * record carries a user id. With no pending contact from IMManager, every listed contact found
 * locally is marked blocked. With one, only that contact's flag is set, from whether its id is
 * listed. The list is then updated, the pending contact cleared and message 1034 posted.
 */
package com.norvono.im.work;

import com.norvono.im.data.PersonalContact;
import com.norvono.im.data.PersonalContactList;
import com.norvono.im.data.Result;
import com.norvono.im.data.SessionContext;
import com.norvono.im.message.MsgService;

/**
 * Class Name : S2CBlockedList
 * <p>Description : S2C 사용자차단(blocking)처리 클래스</p>
 */
public class S2CBlockedList extends BaseRecvMsg{
  
  PersonalContact personalContact;
  
  /**
   * Class Constructor 
   * 
   * @param msg : message service
   */
  protected S2CBlockedList(MsgService msg) {
    super(msg);
  }
  
  /**
   * Class Constructor 
   * 
   * @param context : session context
   * @param msg : message service
   */
  public S2CBlockedList(SessionContext context, MsgService msg) {
    super(context, msg);    
  }
  
  /**
   * S2C 사용자차단(blocking)처리
   * 
   *  @return Result 결과값
   */
  public Result process() {
    
    // Replaces any contact given through setPersonalContact with the one pending in IMManager.
    personalContact = IMManager.getInstance().getPersonalContact();
    
    PersonalContactList pcl = context.getPersonalContactList();
    boolean isBlocked = false;
    Result result = new Result();
    String userName;
    
    for(int i=0; i< msg.getRecords().size(); i++){
      if(i==0){
        msg.getRecordField(i, "bc", null);
      }else {
        userName = msg.getRecordField(i, "id", null);
        msg.getRecordField(i, "nn", null);
        msg.getRecordField(i, "e0", null);
        
        if(pcl != null && userName != null){          
          if (personalContact == null) {
            PersonalContact pc = pcl.getDetailsByID(userName);
            if(pc != null){
              pc.setBlocking(true);
            }
          }else {
            // Example: pending id k1 with records for k2 and k1 gives true; if k1 is absent the
            // flag stays false.
            if(personalContact.getId().equals(userName)){
              isBlocked = true;
            }
          }
        }
      }
    }
    
    if (personalContact != null) {
      // Sets blocking to false when the pending contact's id was not in the list.
      personalContact.setBlocking(isBlocked);
    }
    
    if(result.getCode() == 0){
      SessionContext.getInstance().getPersonalContactList().contactBlockedUpdate(personalContact);
      // Clears the pending contact so the next list falls back to marking every listed contact.
      IMManager.getInstance().setPersonalContact(null);
    }
    
    IMTaskManager.getIntance().sendOutMessage(1034, result);
    
    return result;
  }
  
  /**
   * PersonalContact 인스턴스 변수 설정
   * 
   * @param pc : 사용자 연락처 객체
   */
  public void setPersonalContact(PersonalContact pc) {
    this.personalContact = pc;
  }
}
