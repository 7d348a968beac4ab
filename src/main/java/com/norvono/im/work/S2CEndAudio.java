package com.norvono.im.work;

import com.norvono.im.data.AudioMessageInfo;
import com.norvono.im.data.MessageList;
import com.norvono.im.data.Result;
import com.norvono.im.data.SessionContext;
import com.norvono.im.message.MsgService;
import com.norvono.im.ui.DataManager;

/**
 * Class Name : S2CEndAudio
 * <p>Description : S2C audio 메시지 출력 종료 처리 클래스</p>
 */
public class S2CEndAudio extends BaseRecvMsg {
  
  MessageList list;
  MediaManager mediaMgr = MediaManager.getInstance();
  
  /**
   * Class Constructor 
   * 
   * @param msg : message service
   */
  public S2CEndAudio(MsgService msg) {
    super(msg);
    list = context.getMessageList();
  }
  
  /**
   * Class Constructor 
   * 
   * @param context : session context
   * @param msg : message service
   */
  public S2CEndAudio(SessionContext context, MsgService msg) {
    super(context, msg);
    list = context.getMessageList();
  }
  
  /**
   * 오디오 메시지 수신 종료 처리
   * 
   * @return Result 결과값
   */
  public Result process() {
    Result result = new Result();   
              
    String fr = msg.getRecordField("fr", null);  // string (발신자 ID) Mandatory
    if (fr == null || fr.length() == 0) {
      result.setCode(109);
    } else { 
      int si = Integer.parseInt(msg.getRecordField("si", "0"));  // number (세션 ID) Mandatory
      int mc = Integer.parseInt(msg.getRecordField("mc", "0")); // number (오디오 메시지 개수) Mandatory
      String md = msg.getRecordField("md", null);               // string (메시지 재생 시간) Mandatory
      if (md == null || md.length() == 0) {
        result.setCode(109);
      }else {
        AudioMessageInfo audioMsg = mediaMgr.getAudioInfo(fr + si);
        if (audioMsg == null) {
          result.setCode(109);
          result.setText("S2C End Audio : No audio message[fr=" + fr + ",si=" + si + "]");
          context.getQAudio().add(msg, false);
        } else {
          audioMsg.setMessageCount(mc);
          audioMsg.setDuration(md);
          audioMsg.setEndAudio(true);
          
          if (audioMsg.getCheckRecvAudioTask() != null) {
            audioMsg.getCheckRecvAudioTask().notifyCheck();
          } 

          DataManager.getIntance().streamingaudioMsg = null;
        }
      }
      
    }
        
    return result;
  }   
  
}
