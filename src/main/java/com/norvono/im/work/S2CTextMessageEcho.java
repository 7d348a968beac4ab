package com.norvono.im.work;

import com.norvono.im.data.MIMSConst;
import com.norvono.im.data.PersonalContact;
import com.norvono.im.data.PersonalContactList;
import com.norvono.im.data.Result;
import com.norvono.im.data.SessionContext;
import com.norvono.im.data.TextMessageInfo;
import com.norvono.im.message.MsgService;

import java.util.StringTokenizer;

/**
 * Class Name : S2CTextMessageEcho
 * <p>Description : S2C 텍스트/멀티미디어 전송 응답 확인 처리 클래스</p>
 */
public class S2CTextMessageEcho extends BaseRecvMsg {
  
  String to;
  String mi;
  String ts;
  String[] recipients;
  TextMessageInfo textMsg;

  /**
   * Class Constructor 
   * 
   * @param msg : message service
   */
  public S2CTextMessageEcho(MsgService msg) {
    super(msg);
  }
  
  /**
   * Class Constructor 
   * 
   * @param context : session context
   * @param msg : message service
   */
  public S2CTextMessageEcho(SessionContext context, MsgService msg) {
    super(context, msg);
  }
  
  /**
   * 텍스트/멀티미디어 전송 응답 확인 처리
   * 
   *  @return Result 결과값
   */
  public Result process() {
    
    Result result = new Result();

    to = msg.getRecordField("to", ""); // string/character (수신자사용자ID들의쉼표구분된목록) Mandatory
    mi = msg.getRecordField("mi", null);
    ts = msg.getRecordField("ts", null); // 메시지 타임스탬프

    StringTokenizer st = new StringTokenizer(to, ",");

    recipients = new String[st.countTokens()];
    
    PersonalContactList contactList = context.getPersonalContactList();
    
    int idx = 0;
    PersonalContact pc;
    while(st.hasMoreElements()) {
      recipients[idx] = st.nextToken();
      // "!"로 시작하는 수신자는 해당 연락처의 구분값 변경
      if (recipients[idx].startsWith("!")) {
        pc = contactList.getDetailsByID(recipients[idx].trim().substring(1));
        if (pc != null) {
          pc.setDiv(4);
        }
      }
      idx++;
    }

    return result;
  }
  
  /**
   * 타임아웃 이후 수신된 전송 응답 처리
   *  
   */
  public void processOverTimeout() {    
    
    process();
    
    textMsg.setSvrTimeStamp(ts);
    
    // 타임아웃시 처리
    if (textMsg.getContentsType() == 0) { 
      textMsg.getAttachments().get(0).setStat(MIMSConst.ATTACH_STAT_NONE_OK);
      
      textMsg.getConv().addMessage(textMsg, false);
      IMTaskManager.getIntance().sendOutMessage(1018, textMsg);
    } else {
      int initStatus = textMsg.getAttachments().get(0).getStat();
      textMsg.getAttachments().get(0).setStat(initStatus + 1);
      
      //대화정보 파일정보 최신화 및 업데이트리스트 전송    
      textMsg.getConv().addMessage(textMsg, false);
      
      IMTaskManager.getIntance().sendOutMessage(1021, textMsg);
    }
  }

  /**
   * to(수신자사용자ID들의쉼표구분된목록) 가져오기
   * 
   * @return to
   */
  public String getTo() {
    return to;
  }

  /**
   * to(수신자사용자ID들의쉼표구분된목록) 설정
   * 
   * @param to : to
   */
  public void setTo(String to) {
    this.to = to;
  }

  /**
   * mi 가져오기
   * 
   * @return mi
   */
  public String getMi() {
    return mi;
  }

  /**
   * mi 설정
   * 
   * @param mi : mi
   */
  public void setMi(String mi) {
    this.mi = mi;
  }

  /**
   * ts(메시지 타임스탬프) 가져오기
   * 
   * @return ts
   */
  public String getTs() {
    return ts;
  }

  /**
   * ts(메시지 타임스탬프) 설정
   * 
   * @param ts : ts
   */
  public void setTs(String ts) {
    this.ts = ts;
  }

  /**
   * 수신자 가져오기
   * 
   * @return recipients
   */
  public String[] getRecipients() {
    return recipients;
  }

  /**
   * 수신자 설정
   * 
   * @param recipients : 수신자
   */
  public void setRecipients(String[] recipients) {
    this.recipients = recipients;
  }

  /**
   * 수신 메시지 정보 설정
   * 
   * @param textMsg : 텍스트 메시지 정보 객체
   */
  public void setTextMsg(TextMessageInfo textMsg) {
    this.textMsg = textMsg;
  }
  
}
