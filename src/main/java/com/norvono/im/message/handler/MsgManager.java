/*
 * Runs the client side of the UDP messaging. The queues it uses are held in SessionContext: send,
 * received responses, received messages, retry, history and audio. init resolves the server,
 * replaces the socket, and starts daemon threads for the sender, the receiver and the
 * receive-queue dispatcher. send applies session and network checks, fragments service messages,
 * and passes each piece to sendMessage. sendMessage queues a piece and, for ackable messages,
 * polls every 20 ms for an ACK stored under the same key. receive polls the stored responses for
 * ones the ResponseList expects for a request command, with a time limit, and ends early on an
 * error tied to that command.
 */
package com.norvono.im.message.handler;

import com.norvono.im.data.SessionContext;
import com.norvono.im.message.MsgCommon;
import com.norvono.im.message.MsgService;
import com.norvono.im.ui.DataManager;
import com.norvono.im.ui.R;
import com.norvono.im.work.IMError;
import com.norvono.im.work.IMManager;
import com.norvono.im.work.IMTaskManager;
import com.norvono.util.IMLog;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

public class MsgManager {

	private static final int PORT = 38380;
	private static MsgManager instance;
	private DatagramSocket socket;
	private MsgReceiver receiver;
	private MsgSender sender;
	private Queue qSend;
	/**
	 * Holds received ACKs and responses by message key. sendMessage and receive both remove from
	 * it.
	 */
	private HashList qRespRecv;
	private Queue qRecv;
	/**
	 * Volatile, because stop() sets it from one thread while the loop in sendMessage reads it on
	 * another.
	 */
	private volatile boolean stop;
	private Thread senderThread;
	private Thread receiverThread;
	private Thread receiverQueueThread;
	private SessionContext context;
	private ResponseList respList;
	private MsgReceiverQueue receiverQueue;
	private MsgFragmentor fragmentor;
	
	/**
	 * In milliseconds. receive raises its own copy to 70000 once it sees a fragmented response.
	 */
	private static final int RECV_RESP_TIMEOUT = 7000;

	/**
	 * Creates the single instance lazily on the first call.
	 */
	public static MsgManager getInstance() {
		if (instance == null) {
			instance = new MsgManager();
		}
		return instance;
	}

	private MsgManager() {
		context = SessionContext.getInstance();
		fragmentor = new MsgFragmentor();
	}

	public boolean init(boolean isQReset) {

		boolean result = true;
		try {
			InetAddress iaIMSvr = null;
			int imSvrPort = -1;

			// Falls back to the configured server when the context holds no server or its state is
			// 1. Otherwise it reuses the address already in the context.
			if (context.getIMServer() == null || context.getState() == 1) {
				iaIMSvr = InetAddress.getByName(context.getSystemConfig().getIMServer());
				imSvrPort = context.getSystemConfig().getIMServerPort();
			} else {
				iaIMSvr = context.getIMServer();
				imSvrPort = context.getIMServerPort();
			}
			context.setIMServer(iaIMSvr);
			context.setIMServerPort(imSvrPort);
		} catch (Exception e) {
			// An address that cannot be resolved, or a missing config, makes init fail before it
			// touches the queues or threads.
			return false;
		}

		// Reset has to come before the queue references are read below, so that the fields point
		// at the emptied queues.
		if (isQReset) {
			resetQueue(true);
		}
		
		qSend = context.getQSend();
		qRespRecv = context.getqRespRecv();
		qRecv = context.getqReceiverQueue();
		
		// 메시지 재전송부분
		// 재전송 큐에 있는 메시지를 송신큐로 다시 삽입한다.
		if (!isQReset) {
			// Only messages whose retry is -1 are queued again. The retry list is then cleared, so
			// any others are dropped.
			Iterator<MsgCommon> retryList = context.getQRetry().getList();
			while (retryList != null && retryList.hasNext()) {
				MsgCommon msg = retryList.next();

				if (msg.getRetry() == -1) {
					qSend.insert(msg);
				}
			}
			context.getQRetry().clear();
		}

		// The response table is built once and stored in the context, so later calls to init reuse
		// it.
		if (context.getResponseList() == null) {
			initRespList();
		} else {
			respList = context.getResponseList();
		}

		// the sender and receiver of the former socket stop before new ones take its place
		if (sender != null) {
			sender.stop();
			// Detaching the old sender keeps new inserts from waking it.
			qSend.deleteObserver(sender);
		}
		if (receiver != null) {
			receiver.stop();
		}

		try {
			if (socket != null) {
				socket.close();
			}
			// A new unbound socket gets an ephemeral local port. Closing the old socket first
			// releases the one the old threads used.
			socket = new DatagramSocket();
		} catch (Exception e) {
			IMLog.e("[TALKY]", "Socket error", e);
			return false;
		}

		receiver = new MsgReceiver(socket);
		receiverThread = new Thread(receiver);
		// Daemon threads do not keep the JVM alive after other threads finish.
		receiverThread.setDaemon(true);
		receiverThread.start();

		sender = new MsgSender(socket);
		qSend.addObserver(sender);
		senderThread = new Thread(sender);
		senderThread.setDaemon(true);
		senderThread.start();

		// The dispatcher is a shared singleton, so it is restarted and registered as an observer
		// of the receive queue on each init.
		receiverQueue = MsgReceiverQueue.getInstance();
		receiverQueue.start();
		qRecv.addObserver(receiverQueue);
		receiverQueueThread = new Thread(receiverQueue);
		receiverQueueThread.setDaemon(true);
		receiverQueueThread.start();

		return result;
	}

	/**
	 * Each entry pairs a request command with a response that receive should accept: a
	 * service-type message with a given service ID and command. The existing comments show the
	 * request and the response command of each entry.
	 */
	public void initRespList() {
		respList = new ResponseList();
		// 2000 -> 2001
		respList.add(2000, MsgCommon.TYPE_SERVICE, 10, 2001);
		// 2002 -> 1001
		respList.add(2002, MsgCommon.TYPE_SERVICE, 103, 1001);
		// 5000 -> 5001
		respList.add(5000, MsgCommon.TYPE_SERVICE, 103, 5001);
		// 4011 -> 4012
		respList.add(4011, MsgCommon.TYPE_SERVICE, 103, 4012);
		// 1011 -> 1012
		respList.add(1011, MsgCommon.TYPE_SERVICE, 103, 1012);
		// 4051 -> 4052
		respList.add(4051, MsgCommon.TYPE_SERVICE, 103, 4052);
		// 5050 -> 5051
		respList.add(5050, MsgCommon.TYPE_SERVICE, 103, 5051);

		context.setResponseList(respList);
	}

	public boolean send(MsgCommon sMsg) {
		// While the session ID is 0, only gateway-info messages and secure-session-request service
		// messages may be sent.
		if (sMsg.getType() != MsgCommon.TYPE_ACKABLE_GATEWAY_INFO && context.getSessionID() == 0) {
			if (sMsg instanceof MsgService) {
				// allow service msg with command code 2000
				MsgService tmpSvc = (MsgService) sMsg;
				if (tmpSvc.getCommand() != MsgService.CMD_SECURE_SESSION_REQUEST) {
					return false;
				}
			} else {
				return false;
			}
		}
		IMManager imMgr = IMManager.getInstance();

		// A state of 1 marks the message as being sent. sendMessage treats state 2 as a failure.
		sMsg.setStateSend(1);
		int command = 0;
		if (!context.isNetworkAvailable()) {
			boolean isService = (sMsg instanceof MsgService);
			if(isService) {
				command = ((MsgService)sMsg).getCommand();
			}
			// Connection-related messages fail quietly when there is no network. Other messages
			// post the network-error text, but only while the app is in the foreground.
			if(sMsg.getType()==MsgCommon.TYPE_ACKABLE_KEEP_ALIVE || sMsg.getType()==MsgCommon.TYPE_NONACKABLE_KEEP_ALIVE || sMsg.getType()==MsgCommon.TYPE_ACKABLE_GATEWAY_INFO
					|| (sMsg.getType()==MsgCommon.TYPE_SERVICE && (command == 2000 || command == 2002 || command == 4011 || command == 2004))) {
				// 연결 관련 메시지는 에러를 표시하지 않는다
			} else {
				if(imMgr.isAppForeground()) {
					IMTaskManager.getIntance().sendMessageAtFront(4003,
							context.getSvcContext().getResources().getString(R.string.error_msg_network));
				}
			}
			return false;
		}
		// The key is set before fragmenting. Fragments set keys of their own, and each ACK is
		// matched by key.
		sMsg.setKey();
		if (sMsg instanceof MsgService) {
			DataManager.getIntance().setLog(((MsgService) sMsg).getCommand());
			MsgService[] sm = fragmentor.fragment((MsgService) sMsg);
			if (sm != null) {
				// Fragments are sent in order, each waiting for its own ACK. The first failure
				// stops the rest and makes send return false.
				for (int i = 0; i < sm.length; i++) {
					if (!sendMessage(sm[i])) {
						return false;
					}
				}
			} else {
				IMLog.e("[TALKY]", "fragmentation error");
				return false;
			}
			return true;
		} else {
			return sendMessage(sMsg);
		}
	}

	public boolean sendMessage(MsgCommon sMsg) {
		IMManager imMgr = IMManager.getInstance();

		qSend.insert(sMsg);

		boolean result = false;
		// Messages marked as not acked count as sent as soon as they are queued.
		if (!sMsg.getNotAcked()) {
			// Clears any earlier stop request, so a call to stop() made before this point does not
			// end this wait.
			this.stop = false;
			// The loop has no time limit of its own. It ends only on an ACK, loss of network, a
			// send state of 2, or stop().
			while (!this.stop) {

				int command = 0;
				if (!context.isNetworkAvailable()) {
					boolean isService = (sMsg instanceof MsgService);
					if(isService) {
						command = ((MsgService)sMsg).getCommand();
					}
					if(sMsg.getType()==MsgCommon.TYPE_ACKABLE_KEEP_ALIVE || sMsg.getType()==MsgCommon.TYPE_NONACKABLE_KEEP_ALIVE || sMsg.getType()==MsgCommon.TYPE_ACKABLE_GATEWAY_INFO
							|| (sMsg.getType()==MsgCommon.TYPE_SERVICE && (command == 2000 || command == 2002 || command == 4011 || command == 2004))) {
						// 연결 관련 메시지는 에러를 표시하지 않는다
					} else {
						if(imMgr.isAppForeground()) {
							IMTaskManager.getIntance().sendMessageAtFront(4003,
									context.getSvcContext().getResources().getString(R.string.error_msg_network));
						}
					}
					break;
				}

				if (sMsg.getStateSend() == 2) {
					boolean isService = (sMsg instanceof MsgService);
					if(isService) {
						command = ((MsgService)sMsg).getCommand();
					}
					if(sMsg.getType()==MsgCommon.TYPE_ACKABLE_KEEP_ALIVE || sMsg.getType()==MsgCommon.TYPE_NONACKABLE_KEEP_ALIVE || sMsg.getType()==MsgCommon.TYPE_ACKABLE_GATEWAY_INFO
							|| (sMsg.getType()==MsgCommon.TYPE_SERVICE && (command == 2000 || command == 2002 || command == 4011 || command == 2004))) {
						// 연결 관련 메시지는 에러를 표시하지 않는다
					} else {
						if(imMgr.isAppForeground()) {
							IMTaskManager.getIntance().sendMessageAtFront(4003,
									context.getSvcContext().getResources().getString(R.string.error_msg_network));
						}
					}
					break;
				}

				// The delete removes whatever is stored under this key, so a non-ACK message
				// stored under the key is discarded too.
				MsgCommon msg = qRespRecv.delete(sMsg.getKey());

				if (msg == null || msg.getType() != MsgCommon.TYPE_ACK) {
					try {
						Thread.sleep(20);
					} catch (Exception e) {
					}
					continue;
				}

				// 성공 리턴				
				result = true;
				break;
			}
		} else {
			result = true;
		}
		return result;
	}

	/**
	 * Puts a response back under its key, so a later receive or ACK check can find it again.
	 */
	public void reinsertRespMsg(MsgCommon msg) {
		qRespRecv.insert(msg.getKey(), msg);
	}

	public MsgCommon receive(int reqCmd) {
		return receive(null, reqCmd);
	}

	public MsgCommon receive(String id, int reqCmd) {
		
		int numRespCmd;
		ArrayList<MsgCommon> recvMsgList;
		ResponseCommand rc;
		MsgCommon recvMsg = null;
		Vector<Integer> qWaitCmd = context.getqWaitCmd();
		long startTime = System.currentTimeMillis();
		long timeout = RECV_RESP_TIMEOUT;
		
		// Each pass checks every expected response type, then the context error, then sleeps 20
		// ms. The deadline is checked at the start of each pass.
		while (true) {
			if (System.currentTimeMillis() - startTime > timeout) break;
			numRespCmd = respList.getSize(reqCmd);
			for (int i = 0; i < numRespCmd; i++) {
				rc = respList.get(reqCmd, i);

				recvMsgList = qRespRecv.get(rc.getType(), rc.getServiceID(), rc.getCommand());
				for (int idx = 0; recvMsgList != null && idx < recvMsgList.size(); idx++) {
					recvMsg = recvMsgList.get(idx);
					
					// 다른 세션의 응답은 버린다 (2000은 예외)
					if (reqCmd != 2000 && recvMsg.getSessionID() != context.getSessionID()) {
						qRespRecv.delete(recvMsg.getKey());
						continue;
					}

					// fragmentation 선별작업
					if (recvMsg instanceof MsgService && ((MsgService) recvMsg).isFragmented()) {
						// Fragment pieces are discarded and the wait is stretched to 70 seconds.
						timeout = 70000;
						qRespRecv.delete(recvMsg.getKey());
						continue;
					}

					// id 로 선별작업
					if (rc.getCommand() == MsgService.CMD_S2C_TEXT_MESSAGE_ECHO) {
						MsgService recvTextMsg = (MsgService) recvMsg;
						recvTextMsg.setRecordIndex(0);
						// A text echo whose "mi" field does not match is skipped but left stored
						// for another caller. Mismatches in the two branches below are deleted.
						if (id != null && !id.equals(recvTextMsg.getRecordField("mi", "0"))) {
							continue;
						}
					} else if (rc.getCommand() == MsgService.CMD_S2C_BEGIN_AUDIO_RESPONSE) {
						MsgService recvAudioMsg = (MsgService)recvMsg;
						recvAudioMsg.setRecordIndex(0);
						if (id != null && !id.equals(recvAudioMsg.getRecordField("si", "0"))) {
							qRespRecv.delete(recvMsg.getKey());		
							continue;
						}
					} else if (rc.getCommand() == MsgService.CMD_S2C_USER_PROFILE) {
						MsgService recvAudioMsg = (MsgService)recvMsg;
						recvAudioMsg.setRecordIndex(0);
						if (id != null && !id.equals(recvAudioMsg.getRecordField("id", "0"))) {
							qRespRecv.delete(recvMsg.getKey());		
							continue;
						}
					}
					// Boxing the value makes Vector remove the matching element rather than the
					// element at index reqCmd. Every return path removes the command this way.
					qWaitCmd.remove(new Integer(reqCmd));
					qRespRecv.delete(recvMsg.getKey());
					return recvMsg;
				}
			}

			//에러체크
			IMError error = context.getError();
			// An error tied to this command ends the wait and returns its message. The error is
			// not cleared here.
			if (error != null && error.getRelatesToCommand() == reqCmd) {
				qWaitCmd.remove(new Integer(reqCmd));
				recvMsg = error.getMsg();
				return recvMsg;
			}

			try {
				Thread.sleep(20);
			} catch (Exception e) {
			}
		}
		qWaitCmd.remove(new Integer(reqCmd));
		return null;
	}

	/**
	 * Each component is stopped and joined for up to 100 ms in its own try block, so a failure in
	 * one does not skip the rest. The socket is closed last.
	 */
	public void stop() {
		stop = true;
		try {
			if (sender != null) {
				sender.stop();
				qSend.deleteObserver(sender);

				if (senderThread != null) {
					senderThread.join(100);
				}
			}
			sender = null;
			senderThread = null;
		} catch (Exception e) {
		}
		try {
			if (receiver != null) {
				receiver.stop();

				if (receiverThread != null) {
					receiverThread.join(100);
				}
			}
			receiver = null;
			receiverThread = null;
		} catch (Exception e) {
		}
		try {
			if (receiverQueue != null) {
				receiverQueue.stop();

				if (receiverQueueThread != null) {
					receiverQueueThread.join(100);
				}
			}
			receiverQueue = null;
			receiverQueueThread = null;
		} catch (Exception e) {
		}

		if (socket != null) {
			socket.close();
			socket = null;
		}
	}

	public void resetQueue(boolean isAudioHandlerReset) {
		if (context.getQSend() != null) {
			context.getQSend().clear();
		}
		if (context.getQRecv() != null) {
			context.getQRecv().clear();
		}
		if (context.getqRespRecv() != null) {
			context.getqRespRecv().clear();
		}
		if (context.getQRetry() != null) {
			context.getQRetry().clear();
		}
		if (context.getqRecvHist() != null) {
			// remain(0) empties the history completely.
			context.getqRecvHist().remain(0);
		}
		if (context.getQAudio() != null) {
			context.getQAudio().clear();
		}
		// The received-audio handler is cleared only when the caller asks for it. init always asks
		// when it resets the queues.
		if (isAudioHandlerReset) {
			context.setRecvAudioHandler(null);
		}
	}

	public boolean isStop() {
		return stop;
	}

	public Thread getReceiverQueueThread() {
		return receiverQueueThread;
	}

	public void setReceiverQueueThread(Thread receiverQueueThread) {
		this.receiverQueueThread = receiverQueueThread;
	}

	public MsgReceiverQueue getReceiverQueue() {
		return receiverQueue;
	}

	public void setReceiverQueue(MsgReceiverQueue receiverQueue) {
		this.receiverQueue = receiverQueue;
	}
}
