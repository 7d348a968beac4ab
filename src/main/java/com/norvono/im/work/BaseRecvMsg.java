/*
 * Base for handlers of one received service message: subclasses turn the stored MsgService into a
 * Result in process(), using the session context, which defaults to the shared singleton.
 */
package com.norvono.im.work;

import com.norvono.im.data.Result;
import com.norvono.im.data.SessionContext;
import com.norvono.im.message.MsgService;

public abstract class BaseRecvMsg {
	MsgService msg;
	SessionContext context;
	
	protected BaseRecvMsg(MsgService msg){
		this.msg = msg;
		context = SessionContext.getInstance();
	}
	
	protected BaseRecvMsg(SessionContext context, MsgService msg){
		this.msg = msg;
		this.context = context;
	}
	
	abstract public Result process();
	
	public MsgService getMsg() {return msg;}
}
