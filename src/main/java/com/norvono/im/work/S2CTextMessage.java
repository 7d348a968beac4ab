/*
 * Turns an incoming text, sticker or attachment message into a TextMessageInfo, files it in a
 * conversation and hands it on. Record 0 supplies the header fields, of which fr, ts and mi must
 * be non-empty or the result gets code 109. Record 1 holds the UTF-8 body. Attachments are built
 * from the comma-separated an, al, as and at fields, and the conversation is found or created. The
 * message then goes out as event 1016, or to work task 5004 or 5005.
 */
package com.norvono.im.work;

import com.norvono.im.data.Attachment;
import com.norvono.im.data.Conversation;
import com.norvono.im.data.ConversationList;
import com.norvono.im.data.MIMSConst;
import com.norvono.im.data.MessageList;
import com.norvono.im.data.Result;
import com.norvono.im.data.SessionContext;
import com.norvono.im.data.TextMessageInfo;
import com.norvono.im.message.MsgService;
import com.norvono.im.ui.StickerList;
import com.norvono.util.MIMETypes;

import java.util.StringTokenizer;

/**
 * Class Name : S2CTextMessage
 * <p>Description : S2C 텍스트 메시지 업데이트 처리 클래스</p>
 */
public class S2CTextMessage extends BaseRecvMsg {
  
  MessageList list; 
  /**
   * Hides the inherited context field; the constructor gives both fields the same object.
   */
  SessionContext context;
  
  /**
   * Class Constructor 
   * 
   * @param context : session context
   * @param msg : message service
   */
  public S2CTextMessage(SessionContext context, MsgService msg) {
    super(context, msg);
    this.context = context;
    list = context.getMessageList();    
  }
  
  /**
   * 텍스트 기반의 메시지 데이터 업데이트 처리
   * 
   *  @return Result 결과값
   */
  public Result process() {
    
    Result result = new Result();   
    
    TextMessageInfo textMsg = new TextMessageInfo("R");
    
    // Points the unindexed getRecordField calls below at record 0.
    msg.setRecordIndex(0);

    String fr = msg.getRecordField("fr", null);
    if (fr == null || fr.length() == 0) {
      result.setCode(109);
    }else {
      textMsg.setFrom(fr.trim());
      
      String ts = msg.getRecordField("ts", null);
      if (ts == null || ts.length() == 0) {
        result.setCode(109);
      }else {
        textMsg.setSvrTimeStamp(ts);;
        
        String mi = msg.getRecordField("mi", null);
        if (mi == null || mi.length() == 0) {
          result.setCode(109);
        }else {
          textMsg.setMessageID(mi);      
          textMsg.setTo(msg.getRecordField("to", ""));
          textMsg.setOffline(Boolean.parseBoolean(msg.getRecordField("off", "false")));
          textMsg.setThreadID(msg.getRecordField("ti", null));
          textMsg.setMessageType(Integer.parseInt(msg.getRecordField("mt", "0")));
          
          // 수신자 수로 읽음 수 설정
          int msgReadNum = textMsg.getRecipientsSize() ;
          textMsg.setReadNum( msgReadNum );
          
          textMsg.setAttachNames(msg.getRecordField("an", ""));           // 다중 첨부를 위한 필드
          textMsg.setAttachLinks(msg.getRecordField("al", ""));           // 첨부 파일 링크
          textMsg.setAttachSizes(msg.getRecordField("as", ""));
          textMsg.setAttachTypes(msg.getRecordField("at", ""));
          
          if(textMsg.getMessageType() == 2){                                // 스티커 메시지
            textMsg.setContentsType(3);
            Attachment a = new Attachment();
            // The whole an value becomes the one attachment's name, which the sticker lookup later
            // reads.
            a.setName(textMsg.getAttachNames());
            textMsg.addAttachment(a);
          }else if(textMsg.getAttachNames().trim().length() == 0){     // 일반 메시지
            textMsg.setContentsType(0);
            // Even a plain message gets one attachment, marked NONE_OK.
            Attachment a = new Attachment();
            a.setStat(MIMSConst.ATTACH_STAT_NONE_OK);
            textMsg.addAttachment(a);
          } else {
            textMsg.setContentsType(2); // 다중 파일 처리 가능하도록
            
            // Tokens pair by position and the names drive the loop; a missing link or type becomes
            // empty and a missing size becomes 0. Example: an a.jpg,b.txt with al L1 gives b.txt
            // an empty link.
            StringTokenizer stAttachNames = new StringTokenizer(textMsg.getAttachNames(), ",");
            StringTokenizer stAttachLinks = new StringTokenizer(textMsg.getAttachLinks(), ",");
            StringTokenizer stAttachTypes = new StringTokenizer(textMsg.getAttachTypes(), ",");
            StringTokenizer stAttachSizes = new StringTokenizer(textMsg.getAttachSizes(), ",");
            
            String ext;
            int i = 0;
            while(stAttachNames.hasMoreElements()){
              Attachment a = new Attachment();
              a.setLink(stAttachLinks.hasMoreTokens() ? stAttachLinks.nextToken().trim() : "");
              a.setName(stAttachNames.nextToken().trim());
              a.setSize(stAttachSizes.hasMoreTokens() ? Long.parseLong(stAttachSizes.nextToken().trim()) : 0L);
              a.setType(stAttachTypes.hasMoreTokens() ? stAttachTypes.nextToken().trim() : "");
              
              ext = MIMETypes.getFileExtByMIMEType(a.getType());
              // Falls back from the sent MIME type to one guessed from the file name, then to the
              // extension for image/jpeg.
              if (ext == null) {
                ext = MIMETypes.getFileExtByMIMEType(MIMETypes.getMIMETypeByFileName(a.getName()));
              }
              if (ext == null) {
                ext = MIMETypes.getFileExtByMIMEType("image/jpeg");
              }
              // .txt attachments get TEXT_NONE, and every other type gets OTHER_NONE.
              if (ext.equalsIgnoreCase(".txt")) {
                a.setStat(MIMSConst.ATTACH_STAT_TEXT_NONE);
              } else {
                a.setStat(MIMSConst.ATTACH_STAT_OTHER_NONE);
              }
              
              textMsg.addAttachment(a);
              i++;           
            }            
          }
          
          // 텍스트 메시지 파싱
          try {
                byte[] bText = msg.getBinRecord(1);
                // An empty or absent body leaves the text unset without error.
                if (bText == null || bText.length == 0) {
                } else {
                  textMsg.setText(new String(bText, "UTF-8"));
                }
              } catch (Exception e) {
                // Returns before any conversation lookup, so the message is neither stored nor
                // dispatched.
                result.setCode(1); // 텍스트 파싱 오류
            return result;
          }
          
          // ConversationID로 대화방 정보 검색
          ConversationList gList = ConversationList.getInstance();
          Conversation conv = gList.searchConvID(textMsg);
          if (conv != null) { // 대화 목록이 있다면 
            // When the conversation is being deleted, the raw message is put back in the receive
            // queue instead of being added now; the result keeps its initial code.
            if (conv.isDeleting()) {
              context.getQRecv().insert(msg);
              return result;
            }
          } else {
            // 명시적으로 대화하기 버튼을 클릭한 대화가 아닌 친구가 보내서 새롭게 만드는것임 
            conv = gList.makeConversation(textMsg);
          }
          
          textMsg.setConv(conv);
          textMsg.setConvID(conv.getConvID());
          // The conversation's thread id follows the latest message, and becomes null when ti is
          // absent.
          conv.setThreadID(textMsg.getThreadID());
          
          // 대화에 메시지를 추가 
          conv.addMessage(textMsg, false);
          
          IMTaskManager taskMgr = IMTaskManager.getIntance();
          if(textMsg.getMessageType() == 2){
            // A sticker already in the local list starts its animation and goes straight out as
            // 1016; otherwise work task 5005 takes it.
            if (StickerList.getInstance(context.getSvcContext()).getSticker(textMsg.getAttachments().get(0).getName(), true) != null) {
              textMsg.setAniStart(true);
              taskMgr.sendOutMessage(1016, textMsg);
            } else {
              taskMgr.sendWorkMessage(5005, textMsg);            
            }
          } else {
            if(textMsg.getAttachNames().trim().length() == 0){
              taskMgr.sendOutMessage(1016, textMsg);
            }else{
              // Only the first attachment's type decides: video goes straight out, and any other
              // type, including an empty one, goes to work task 5004.
              if(textMsg.getAttachments().get(0).getType().contains("video")) {
                taskMgr.sendOutMessage(1016, textMsg);
              } else {
                taskMgr.sendWorkMessage(5004, textMsg);
              }
            }
          }
          
        }
        
      }
      
    }    
      
    // Code 109 marks a missing fr, ts or mi; otherwise the result keeps its initial code.
    return result;
  }  

}
