package com.norvono.im.work;

import com.norvono.im.data.PersonalContact;
import com.norvono.im.data.Result;
import com.norvono.im.data.SessionContext;
import com.norvono.im.message.MsgService;

/**
 * Class Name : S2CContactInvite
 * <p>Description : S2C 초대 클래스</p>
 */
public class S2CContactInvite extends BaseRecvMsg {
  
  /** PersonalContact(사용자 연락처 객체) */
  PersonalContact personalContact;
  
  /**
   * Class Constructor 
   * 
   * @param msg : message service
   */
  public S2CContactInvite(MsgService msg) {
    super(msg);
  }
  
  /**
   * Class Constructor 
   * 
   * @param context : session context
   * @param msg : message service
   */
  public S2CContactInvite(SessionContext context, MsgService msg) {
    super(context, msg);
  }
  
  /**
   *  S2C 초대 비지니스 로직 처리
   *  
   *  @return result 결과값
   */
  public Result process() {
    
    Result result = new Result();
    
    return result;
  }

}
