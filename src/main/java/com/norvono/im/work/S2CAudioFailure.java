/*
 * Marks the contacts named in a failure notice: "mi" holds a comma-separated list of user names,
 * and each name found in the personal contact list gets div 4.
 */
package com.norvono.im.work;

import com.norvono.im.data.PersonalContact;
import com.norvono.im.data.PersonalContactList;
import com.norvono.im.data.Result;
import com.norvono.im.data.SessionContext;
import com.norvono.im.message.MsgService;

import java.util.StringTokenizer;

public class S2CAudioFailure extends BaseRecvMsg {
	
	/**
	 * These hold the last values read by process and are set only when it runs.
	 */
	String si;
	String frl;

	public S2CAudioFailure(MsgService msg) {
		super(msg);
	}
	
	public S2CAudioFailure(SessionContext context,MsgService msg) {
		super(context, msg);
	}

	@Override
	public Result process() {
		Result result = new Result();		

		// Check parameters
		si = msg.getRecordField("si", "0");				
		frl = msg.getRecordField("mi","");
		
        PersonalContactList pcl = context.getPersonalContactList();
        PersonalContact pc;
        
        // Names not in the list are skipped; an empty list yields no tokens and changes nothing.
        for(StringTokenizer st = new StringTokenizer(frl, ","); st.hasMoreTokens();){
        	String userName = st.nextToken();
        	pc = pcl.getDetailsByUserName(userName);	
				
        	if(pc != null)
            {
        		pc.setDiv(4);        		                
            }
        }				
        
		return result;
	}
}
