/*
 * Parses a server error message into flags, then acts on them. It reports the error to the task
 * manager, may wipe stored credentials, restarts the message manager on fatal or reconnect errors,
 * and parks itself in the session so the request waiting on the related command can take its
 * Result. One error pair is left unhandled and gets a freshly constructed Result back. Callers
 * read the flags through the getters after process has run.
 */
package com.norvono.im.work;

import com.norvono.im.data.Result;
import com.norvono.im.data.SessionContext;
import com.norvono.im.data.User;
import com.norvono.im.message.MsgService;

public class IMError extends BaseRecvMsg {
	String errorText;
	boolean fatal;
	boolean reconnect;
	boolean display;
	String errorLocKey;
	boolean clearCredential;
	boolean clearOpaqueData;
	long relatesToCommand;

	Result result;

	public IMError(SessionContext context, MsgService msg) {
		super(context, msg);
	}

	@Override
	public Result process() {
		result = new Result();

		errorText = msg.getRecordField("t", null);
		fatal = Boolean.parseBoolean(msg.getRecordField("f", "false"));
		reconnect = Boolean.parseBoolean(msg.getRecordField("r", "false"));
		display = Boolean.parseBoolean(msg.getRecordField("d", "false"));
		errorLocKey = msg.getRecordField("k", null);
		clearCredential = Boolean.parseBoolean(msg.getRecordField("cc", "false"));
		clearOpaqueData = Boolean.parseBoolean(msg.getRecordField("co", "false"));
		// A missing rt defaults to 0; a non-numeric value throws NumberFormatException before any
		// handling.
		relatesToCommand = Long.parseLong(msg.getRecordField("rt", "0"));

		// Errors with key 100016 for commands 4015 and 4021 are not reported
		if (!((relatesToCommand == 4015L || relatesToCommand == 4021L) && "100016"
				.equals(errorLocKey))) {
			// Code 106 marks a server error; the text is exposed only when the server asked for
			// display, and the error itself rides along as the addition.
			result.setCode(106);
			result.setText(display ? errorText : null);
			result.setAddition(this);
			IMTaskManager.getIntance().sendInWorkMessage(4001, this);

			if (clearCredential) {
				context.setUserID(null);
				User user = new User(context.getBaseDir());
				user.deleteSecureFile();
			}

            // Both this branch and the next restart the message manager and drop back to session
            // ID 0 and state 1. Only a reconnect also resets loginDiv, so a fatal error without
            // reconnect keeps it.
            if (fatal && !reconnect) {
                if (IMManager.getInstance() != null) {
                  IMManager.getInstance().stopMsgManager();
                  IMManager.getInstance().startMsgManager(true);
                }
                context.setSessionID(0);
                context.setState(1);
            }

            if (reconnect) {
                if (IMManager.getInstance() != null) {
                  IMManager.getInstance().stopMsgManager();
                  IMManager.getInstance().startMsgManager(true);
                }
                context.setSessionID(0);
                context.setState(1);
                context.setLoginDiv(0);
            }

            // The error is stored as the session error only when the related command expects a
            // response and is still in the wait queue; EnableNotificationRequest reads it from
            // there and clears it. The long is narrowed to int for both lookups.
            if (context.getResponseList() != null) {
                if (context.getResponseList().haveResponse((int)relatesToCommand)) {
                    if (context.getqWaitCmd().indexOf(new Integer((int)relatesToCommand)) != -1) {
                        context.setError(this);
                    }
                }
            }
		}

		return result;
	}

	public String getErrorText() {
		return errorText;
	}

	public boolean isFatal() {
		return fatal;
	}

	public boolean isReconnect() {
		return reconnect;
	}

	public boolean isDisplay() {
		return display;
	}

	public String getErrorLocKey() {
		return errorLocKey;
	}

	public long getRelatesToCommand() {
		return relatesToCommand;
	}

	public boolean isClearCredential() {
		return clearCredential;
	}

	public boolean isClearOpaqueData() {
		return clearOpaqueData;
	}

	public Result getResult() {
		return result;
	}
	
	
}
