package com.norvono.im.work;

import com.norvono.im.data.Result;
import com.norvono.im.data.S2CMSGReadInfo;
import com.norvono.im.data.SessionContext;
import com.norvono.im.message.MsgService;

/**
 * Class Name : S2CMessageRead
 * <p>Description : S2C 메시지 읽음 여부 처리 클래스</p>
 */
public class S2CMessageRead extends BaseRecvMsg {

  /**
   * Class Constructor 
   * 
   * @param msg : message service
   */
  protected S2CMessageRead(MsgService msg) {
    super(msg);
  }
  
  /**
   * Class Constructor 
   * 
   * @param context : session context
   * @param msg : message service
   */
  public S2CMessageRead(SessionContext context, MsgService msg) {
    super(context, msg);
  }
  
  /**
   * 메시지 읽음 처리
   * 
   *  @return Result 결과값
   */
  public Result process() {
    
    Result result = new Result();
    S2CMSGReadInfo objInfo = new S2CMSGReadInfo();
    
    String fr = msg.getRecordField("fr", null);
    if (fr == null || fr.length() == 0) {
      result.setCode(109);
    }else {
      objInfo.setFr(fr);
      objInfo.setMt(Integer.parseInt(msg.getRecordField("mt", "0")));
      
      String mi = msg.getRecordField("mi", null);
      if (mi == null || mi.length() == 0) {
        result.setCode(109);
      }else {
        objInfo.setMi(mi);
        
        IMTaskManager.getIntance().sendOutMessage(1042, objInfo);
      }
      
    }
      
    return result;
  }
  
}
