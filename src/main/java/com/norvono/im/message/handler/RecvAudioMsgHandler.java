/*
 * Runs a worker loop that drains the audio queue taken from the session context and hands each
 * message to a handler object built from a constructor registered for its command. update and stop
 * wake the loop through the shared lock and the isNotified and isDone flags. update only wakes the
 * loop for a begin-audio command, or once a begin-audio message has been processed. curStreamID
 * keeps the "si" field of the last dispatched message, and setBeginDone only changes beginDone for
 * that stream.
 */
package com.norvono.im.message.handler;

import com.norvono.im.data.AudioMessageInfo;
import com.norvono.im.data.SessionContext;
import com.norvono.im.message.MsgService;
import com.norvono.im.work.BaseRecvMsg;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

public class RecvAudioMsgHandler implements Observer, Runnable {
	private AudioQueue qAudio;
	private Map<Long, Constructor<? extends BaseRecvMsg>> taskMap;

	public static final int RECV_AUDIO_CHECK_TIME = 2000;
	public static final int RECV_AUDIO_CHECK_COUNT = 10;
	public static final int RECV_AUDIO_RETRY_COUNT = 5;

	private SessionContext context;

	private Object lock;
	private boolean isNotified;
	private boolean isDone;

	private boolean beginDone;
	private int curStreamID;

	public RecvAudioMsgHandler() {
		context = SessionContext.getInstance();

		qAudio = context.getQAudio();

		taskMap = new HashMap<Long, Constructor<? extends BaseRecvMsg>>();
		lock = new Object();
	}

	/**
	 * isNotified is set before taking the lock, so a wake that arrives while the loop is busy is
	 * still seen when the loop next finds the queue empty. Other commands do not wake a waiting
	 * loop until beginDone is true.
	 */
	public void update(Observable observable, Object data) {
		MsgService msg = (MsgService) data;

		if (msg.getCommand() == MsgService.CMD_S2C_BEGIN_AUDIO
				|| beginDone == true) {
			isNotified = true;

			synchronized (lock) {
				try {
					lock.notify();
				} catch (Exception ex) {
				}
			}
		}
	}

	/**
	 * The class must expose a public (SessionContext, MsgService) constructor; if it does not, the
	 * exception is swallowed and the command stays unregistered.
	 */
	public void add(long key, Class<? extends BaseRecvMsg> clas) {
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

		isDone = false;

		while (isDone == false) {
			msg = qAudio.removeFirst();

			if (msg == null) {
				synchronized (lock) {
					// The loop waits only if no wake was recorded and stop was not called, so a
					// notify between removeFirst and this check is not lost. The flag is cleared
					// afterwards either way.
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
				if (c != null) {
					// A missing "si" becomes 0. A non-numeric value throws here, before the
					// handler is built, and the message is dropped by the catch below.
					curStreamID = Integer.parseInt(msg.getRecordField("si",
							"0"));
					BaseRecvMsg rth = c.newInstance(context, msg);
					rth.process();
				}

				// beginDone is set after the handler runs, and also when no handler is registered
				// for the begin-audio command.
				if (msg.getCommand() == MsgService.CMD_S2C_BEGIN_AUDIO)
					beginDone = true;
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			try {
				Thread.sleep(20);
			} catch (Exception ex) {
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

	/**
	 * A call for any stream other than the one last dispatched is ignored. For example,
	 * curStreamID 7 with audio stream 3 leaves beginDone unchanged.
	 */
	public void setBeginDone(boolean bDone, AudioMessageInfo audioMsgInfo) {
		if (curStreamID == audioMsgInfo.getStreamID())
			this.beginDone = bDone;
	}
}
