/*
 * Builds the enable-notification request from session data, waits for the server's reply, and
 * copies the returned SMS and UDP notification flags into the session. makeSendMessage fills the
 * record fields, and parseRecvMessage receives and classifies the reply. processDetails reads the
 * flags from the response object that parseRecvMessage stored, so it must run after a successful
 * parse.
 */
package com.norvono.im.work;

import com.norvono.im.data.Result;
import com.norvono.im.data.SessionContext;
import com.norvono.im.message.MsgCommon;
import com.norvono.im.message.MsgService;
import com.norvono.im.message.handler.MsgManager;

class EnableNotificationRequest extends BaseSendMsg {
    String nd;
    String cd;
    boolean es;
    boolean eu;
    boolean ep;

    BaseRecvMsg response;

    public EnableNotificationRequest() {}

    public EnableNotificationRequest(SessionContext context, MsgManager mgr) {
        super(context, mgr);

        // Defaults: es and eu are off and ep is on, although makeSendMessage writes the ep record
        // as true whatever this field holds.
        es = false;
        eu = false;
        ep = true;
    }

    @Override
    public MsgCommon makeSendMessage() {
        MsgService msg = new MsgService();
        makeCommonMessageField(msg);

        msg.setServiceID(context.getServiceID());
        msg.setCommand(MsgService.CMD_ENABLE_NOTIFICATION_REQUEST);

        // The nd record takes the session phone number, not the nd member that setNd assigns.
        msg.addRecordField("nd", context.getPhoneNum());
        msg.addRecordField("es", Boolean.toString(es));
        msg.addRecordField("eu", Boolean.toString(eu));
        msg.addRecordField("ep", Boolean.toString(true));
        // dt is added only when a session instance and its system config both exist; otherwise the
        // request goes out without it.
        if (SessionContext.getInstance() != null
            && SessionContext.getInstance().getSystemConfig() != null ) {
            msg.addRecordField("dt", SessionContext
                    .getInstance().getSystemConfig()
                    .getC2dmRegistrationId());
        }
        return msg;
    }

    @Override
    public Result parseRecvMessage() {
        MsgService rMsg;
        rMsg = (MsgService) mgr
                .receive(1011);
        // A null from receive yields code 107 with no addition, and no response object is stored.
        if (rMsg == null) {
            return new Result(107, null);
        }
        if (rMsg.getCommand() == MsgService.CMD_ENABLE_NOTIFICATION_RESPONSE) {
            response = new EnableNotificationResponse(context, rMsg);
            result = response.process();
        } else if (rMsg.getCommand() == MsgService.CMD_ERROR) {
            result = context.getError().getResult();
            context.setError(null);
        }
        return result;
    }

    @Override
    public Result processDetails() {
        // Both casts assume response is the EnableNotificationResponse built in parseRecvMessage.
        // If no parse ever reached that branch, response is null and this throws
        // NullPointerException.
        context.setSmsNotificationEnabled(((EnableNotificationResponse) response)
                .isSe());
        context.setUdpNotificationEnabled(((EnableNotificationResponse) response)
                .isUe());
        return new Result();
    }

    public void setNd(String nd) {
        this.nd = nd;
    }

    public void setCd(String cd) {
        this.cd = cd;
    }

    public void setEs(boolean es) {
        this.es = es;
    }

    public void setEu(boolean eu) {
        this.eu = eu;
    }

}
