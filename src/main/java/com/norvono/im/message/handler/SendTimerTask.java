/*
 * When fired, removes the message stored under key from the retry list and, if the network is
 * available, puts it back on the send queue according to its retry count. With no network, the
 * message is removed and not requeued.
 */
package com.norvono.im.message.handler;

import com.norvono.im.data.SessionContext;
import com.norvono.im.message.MsgCommon;

import java.util.TimerTask;

public class SendTimerTask extends TimerTask {
	private Queue qSend;
	private HashList qRetry;

	private String key;

	public SendTimerTask(String key, SessionContext context) {
		qSend = context.getQSend();
		qRetry = context.getQRetry();

		this.key = key;
	}

	public void run() {
		MsgCommon msg;
		msg = qRetry.delete(key);

		if (msg == null) {
			return;
		}

		if (SessionContext.getInstance().isNetworkAvailable()) {
			int retry = msg.getRetry();

			// A positive count is decremented and the message resent; for example, 3 becomes 2.
			// Zero marks the send state as 2 with no resend. A count below -1 drops the message.
			if (retry > 0) {
				retry--;

				msg.setRetry(retry);
				msg.setSendTimerTask(this);
				qSend.insert(msg);
			} else if (retry == 0) {
				msg.setStateSend(2);
			} else if (retry == -1) {
				// -1 means retry without limit
				msg.setSendTimerTask(this);
				qSend.insert(msg);
			}
		}
	}
}
