package com.norvono.im.work;

import com.norvono.im.data.Result;
import com.norvono.im.data.SessionContext;
import com.norvono.im.message.MsgService;

/**
 * Class Name : S2CMessageCompositionNotification
 * <p>Description : S2C message composition notification 출력 관리 클래스</p>
 */
public class S2CMessageCompositionNotification extends BaseRecvMsg {

  /**
   * Class Constructor 
   * 
   * @param msg : message service
   */
  public S2CMessageCompositionNotification(MsgService msg) {
    super(msg);
  }
  
  /**
   * Class Constructor 
   * 
   * @param context : session context
   * @param msg : message service
   */
  public S2CMessageCompositionNotification(SessionContext context, MsgService msg) {
    super(context, msg);
  }
  
  /**
   * 메시지 작성 알림 필드를 읽음 (별도 처리 없음)
   * 
   *  @return Result 결과값
   */
  public Result process() {
    
    Result result = new Result();   
    
    msg.getRecordField("fr", ""); // string (송신자 id) Mandatory
    Boolean.parseBoolean(msg.getRecordField("it", "false")); // boolean (메시지 작성 중 여부) Mandatory
    Integer.parseInt(msg.getRecordField("mt", "0")); // number (메시지 형식) Mandatory
    msg.getRecordField("ti", null); // Thread identifier Optional
    Integer.parseInt(msg.getRecordField("si", "0")); // Session identifier Optional
    msg.getRecordField("md", null); // string (오디오 메시지 재생 시간) Optional
    
    return result;
  }

}
