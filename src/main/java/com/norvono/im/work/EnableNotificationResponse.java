/*
 * Holds the server's reply to the enable-notification request: process reads the se and ue record
 * fields as booleans, and EnableNotificationRequest then copies them into the session.
 */
package com.norvono.im.work;

import com.norvono.im.data.Result;
import com.norvono.im.data.SessionContext;
import com.norvono.im.message.MsgService;

public class EnableNotificationResponse extends BaseRecvMsg {
    boolean se;
    boolean ue;

    public EnableNotificationResponse(MsgService msg) {
        super(msg);
    }

    public EnableNotificationResponse(SessionContext context, MsgService msg) {
        super(context, msg);
    }

    @Override
    public Result process() {
        // A missing field falls back to "false", and any text other than "true" in any letter case
        // also parses as false.
        se = Boolean.parseBoolean(msg.getRecordField("se", "false"));
        ue = Boolean.parseBoolean(msg.getRecordField("ue", "false"));
        return new Result();
    }

    public boolean isSe() {
        return se;
    }

    public boolean isUe() {
        return ue;
    }

}
