package com.norvono.im.work;

import com.norvono.im.data.PersonalContactList;
import com.norvono.im.data.Result;
import com.norvono.im.data.SessionContext;
import com.norvono.im.message.MsgService;

/**
 * Class Name : S2CContactList
 * <p>Description : 동기화된 리스트를 받아오기 위한 클래스</p>
 */
public class S2CContactList extends BaseRecvMsg{
    
  /**
   * Class Constructor 
   * 
   * @param context : session context
   * @param msg : message service
   */
  public S2CContactList(SessionContext context, MsgService msg){
    super(context, msg);
  }
  
  /**
   * 동기화된 리스트를 받아오는 비지니스 로직
   * 
   * @return result 결과값
   */
  @Override
  public Result process() {
    
    Result result = new Result();
    PersonalContactList pcl = context.getPersonalContactList();
    String newChecksum = "";
    
    for(int i=0; i<msg.getRecords().size(); i++){

      if(i == 0){
        newChecksum = msg.getRecordField(i, "cc", null);
        pcl.setChecksum(newChecksum);
        String check = msg.getRecordField(i, "cl", null);
        pcl.setType(check);
        break;
      }
      
    }
        
    return result;
  }

}
