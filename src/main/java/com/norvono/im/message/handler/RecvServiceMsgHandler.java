/*
 * Runs a worker loop that reads messages from the session's receive queue and passes each one to a
 * handler object built from the constructor registered for its command. Unlike the audio handler,
 * update wakes the loop on every notification, whatever its data, and there is no pause between
 * messages. isDone is not reset when run starts, so calling stop before run keeps the loop from
 * running at all. Failures while building or running a handler are logged, and the loop carries
 * on.
 */
package com.norvono.im.message.handler;

import com.norvono.im.data.SessionContext;
import com.norvono.im.message.MsgService;
import com.norvono.im.work.BaseRecvMsg;
import com.norvono.util.IMLog;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

public class RecvServiceMsgHandler implements Observer, Runnable {
	private Queue qRecv;
	private Map<Long, Constructor<? extends BaseRecvMsg>> taskMap;

	private SessionContext context;

	private Object lock;
	private boolean isNotified;
	private boolean isDone;

	public RecvServiceMsgHandler() {
		context = SessionContext.getInstance();

		qRecv = context.getQRecv();

		taskMap = new HashMap<Long, Constructor<? extends BaseRecvMsg>>();
		lock = new Object();
	}

	public void update(Observable observable, Object data) {
		isNotified = true;

		synchronized (lock) {
			try {
				lock.notify();
			} catch (Exception ex) {
			}
		}
	}

	public void add(long key, Class<? extends BaseRecvMsg> clas) {
		// getConstructor only finds a public (SessionContext, MsgService) constructor. If there is
		// none, the exception is swallowed and nothing is registered.
		try {
			Constructor<? extends BaseRecvMsg> c = clas.getConstructor(
					new Class[] { SessionContext.class, MsgService.class });

			taskMap.put(key, c);
		} catch (Exception ex) {
		}
	}

	public boolean isRecvCommand(long cmd) {
		return taskMap.containsKey(cmd);
	}

	public void run() {
		MsgService msg;

		while (isDone == false) {
			msg = (MsgService) qRecv.first();

			if (msg == null) {
				synchronized (lock) {
					// The wait is skipped if a wake was already recorded or stop was called, so a
					// notify that lands between the queue read and this check is not lost.
					if (isNotified == false && isDone == false) {
						try {
							lock.wait();
						} catch (Exception ex) {
						}
					}

					isNotified = false;
				}

				continue;
			}

			try {
				Constructor<? extends BaseRecvMsg> c = taskMap.get(new Long(msg
						.getCommand()));
				// Messages whose command has no registered constructor are passed over without any
				// log entry.
				if (c != null) {
					BaseRecvMsg rth = c.newInstance(context, msg);

					rth.process();
				}
			} catch (Exception ex) {

				IMLog.e("[TALKY]", "Recv other info error ", ex);
			}
		}
	}

	public void stop() {
		isDone = true;

		synchronized (lock) {
			try {
				lock.notify();
			} catch (Exception ex) {
			}
		}
	}
}
