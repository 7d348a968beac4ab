/*
 * Template for one client-to-server request: process() checks the network, asks the subclass for a
 * message through makeSendMessage, sends it through MsgManager, then runs parseRecvMessage and
 * processDetails. Subclasses override those steps and share the result field between them; the
 * defaults just hand back result, or an empty Result when it is null.
 */
package com.norvono.im.work;

import com.norvono.im.data.Result;
import com.norvono.im.data.SessionContext;
import com.norvono.im.message.MsgCommon;
import com.norvono.im.message.handler.MsgManager;

import java.net.InetAddress;

public class BaseSendMsg {
	Result result;
	
	SessionContext context;
	MsgManager mgr;
	
	protected BaseSendMsg() {
		context = SessionContext.getInstance();
		mgr = MsgManager.getInstance();
	}
	protected BaseSendMsg(SessionContext context, MsgManager mgr) {
		this.context = context;
		this.mgr = mgr;
	}
	
	public MsgCommon makeSendMessage(){
		MsgCommon msg = null;
		
		return msg;
	};

	public Result parseRecvMessage() {
		
		if (result != null) {
			return result;
		}
		else {
			return new Result();
		}
	}
	
	public Result processDetails(){
		if (result != null) {
			return result;
		}
		else {
			return new Result();
		}
	}
	
	/**
	 * Codes set here are 2 when the network is disconnected, 116 when no message was built or
	 * there is no manager, and 105 when the send fails; a non-zero code from parseRecvMessage
	 * skips processDetails.
	 */
	public Result process(){
		//네트웍 상태 판단.
		if (!IMManager.getInstance().isNetworkConnected()) {
			
			if (SessionContext.getInstance().getNetState() != 0) {
				IMManager.getInstance().checkNetworkState();
			}
			
			if(result == null){
				result = new Result();
			}
			result.setCode(2);
			return result;
		}
		
		// When connected but the session marks the network as down, a state check runs and task
		// 3002 is queued at the front only if it is not already in work, so repeated sends queue
		// it just once.
		if (SessionContext.getInstance().getNetState() == 0 || !SessionContext.getInstance().isNetworkAvailable()) {
			IMManager.getInstance().checkNetworkState();
			if (!IMTaskManager.getIntance().hasMessagesInWork(3002)) {
				IMTaskManager.getIntance().sendInWorkMessageAtFront(3002);
			}
		}
		
		//메세지 생성
		MsgCommon sMsg = makeSendMessage();
		if (sMsg == null || mgr == null) {
			result = new Result(116, "메세지 생성 실패");
			return result;
		}

		//메세지 전송
		if (sMsg != null && !mgr.send(sMsg)) {
			result = new Result(105, "메세지 송신 실패 ");
			return result;
		}
		
		result = parseRecvMessage();
	
		if (result != null && result.getCode() != 0)
		{
			return result;
		}

		return processDetails();
	}	
	
	/**
	 * Copies the server address, port, session ID, sequence number and scrambling flag from the
	 * session, then calls setKey after them; subclasses call this right after creating each
	 * message.
	 */
	protected void makeCommonMessageField(MsgCommon msg) {
		InetAddress svr = context.getIMServer();
		int port = context.getIMServerPort();
		
		msg.setAddress(svr);
		msg.setPort(port);
		msg.setSessionID(context.getSessionID());
		msg.setSequenceNumber(context.getSeqNum());
		msg.setScrambled(context.isScrambled());
		msg.setKey();
	}
	
}
