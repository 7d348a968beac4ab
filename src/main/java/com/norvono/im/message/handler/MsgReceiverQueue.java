/*
 * Drains the receiver queue on its own thread and routes each message. Duplicates are dropped
 * using the receive history and fragments are passed through the defragmentor. Acknowledgements go
 * to the response store and cancel the matching retry timer; gateway-info acknowledgements also
 * update the IM server address. Service replies to commands being waited for go to the response
 * store. Audio commands 5003, 5005 and 5007 go to the audio queue, and other complete service
 * messages go to qRecv. start registers command codes against handler classes and runs the
 * handlers on daemon threads that observe qRecv and qAudio. When the queue is empty the thread
 * waits on a lock that update releases. Any exception stops the loop, marks the network
 * unavailable and queues work message 3002.
 */
package com.norvono.im.message.handler;

import com.norvono.im.data.MessageInfo;
import com.norvono.im.data.SessionContext;
import com.norvono.im.data.TextMessageInfo;
import com.norvono.im.message.MsgAck;
import com.norvono.im.message.MsgAckableGatewayInfo;
import com.norvono.im.message.MsgAckableKeepAlive;
import com.norvono.im.message.MsgCommon;
import com.norvono.im.message.MsgNonAckableKeepAlive;
import com.norvono.im.message.MsgService;
import com.norvono.im.ui.DataManager;
import com.norvono.im.work.IMError;
import com.norvono.im.work.IMTaskManager;
import com.norvono.im.work.S2CAllPresence;
import com.norvono.im.work.S2CAudio;
import com.norvono.im.work.S2CAudioDone;
import com.norvono.im.work.S2CAudioFailure;
import com.norvono.im.work.S2CAudioMessageWaiting;
import com.norvono.im.work.S2CAudioNAK;
import com.norvono.im.work.S2CAudioTerminate;
import com.norvono.im.work.S2CBeginAudio;
import com.norvono.im.work.S2CBlockedList;
import com.norvono.im.work.S2CContactInvite;
import com.norvono.im.work.S2CContactList;
import com.norvono.im.work.S2CContactPresenceUpdate;
import com.norvono.im.work.S2CEndAudio;
import com.norvono.im.work.S2CMessageCompositionNotification;
import com.norvono.im.work.S2CMessageRead;
import com.norvono.im.work.S2CTextMessage;
import com.norvono.im.work.S2CTextMessageEcho;
import com.norvono.im.work.UpgradeAvailable;
import com.norvono.util.IMLog;

import java.net.InetAddress;
import java.util.Hashtable;
import java.util.Observable;
import java.util.Observer;
import java.util.StringTokenizer;
import java.util.Vector;

public class MsgReceiverQueue implements Observer, Runnable{
	private static MsgReceiverQueue instance;

	private SessionContext context = SessionContext.getInstance();
	/**
	 * Keys of processed messages, checked to drop repeats.
	 */
	private HistQueue qRecvHist = context.getqRecvHist();
	
	private Queue qRecv = context.getQRecv();
	
	/**
	 * Sent messages awaiting acknowledgement, keyed by message key, each holding the timer task
	 * that would resend it.
	 */
	private HashList qRetry = context.getQRetry();
	/**
	 * Acknowledgements and responses keyed by message key, for code waiting on a reply.
	 */
	private HashList qRespRecv = context.getqRespRecv();
	
	private AudioQueue qAudio = context.getQAudio();
	
	
	/**
	 * Command codes of sent requests that expect a response; the sender adds a code just before
	 * sending.
	 */
	private Vector<Integer> qWaitCmd = context.getqWaitCmd();
	/**
	 * Text messages keyed by message ID, looked up when a 4012 reply arrives.
	 */
	private Hashtable<String, MessageInfo> qNotRespList = context.getQNotRespList();
	
	private Queue qReceiverQueue = context.getqReceiverQueue();
	
	private boolean isStop;
	

	
	private MsgDecoder decoder = new MsgDecoder(context);

	
	private MsgDefragmentor defragmentor;
	private ResponseList responseList;
	
	private Thread nonAudioHandlerThread;
	private Thread audioQThread;
	
	private RecvServiceMsgHandler nonAudioHandler;
	
	
	private RecvAudioMsgHandler audioHandler;

	/**
	 * Synchronized, so concurrent first calls create only one instance.
	 */
	public static synchronized MsgReceiverQueue getInstance(){
		if (instance == null) instance = new MsgReceiverQueue();
		return instance;
	}
	
	/**
	 * pending records a wake-up that arrived while run was not waiting, so it is not lost.
	 */
	public Object lock;
	private boolean pending;
	/**
	 * Called on each notification from an observed queue; it marks pending and wakes a run thread
	 * blocked on the lock.
	 */
	public synchronized void update(Observable obs, Object obj) {
		synchronized(lock) {
			pending = true;
			try{lock.notify();} catch(Exception e) {}
		}
	}
	
	public MsgReceiverQueue(){

		
		
		decoder.add(MsgAck.class);
		decoder.add(MsgAckableKeepAlive.class);
		decoder.add(MsgNonAckableKeepAlive.class);
		decoder.add(MsgService.class);
		decoder.add(MsgAckableGatewayInfo.class);	
		
		defragmentor = new MsgDefragmentor();
		responseList = context.getResponseList();	
		
		lock = new Object();	
	}
		
	public void run() {

		String key;
		MsgCommon retryMsg;
		MsgCommon defragMsg;
		int command, reqCommand; // for searching in responseList
		MsgCommon msg;
		
		String svrIp;
		int svrPort;
		
		// The thread sleeps 100 ms before its first read.
		try{Thread.sleep(100);}catch(Exception e){}
		while(!isStop) {
			try {

				// Removes and returns the head of the queue, or null when it is empty.
				msg = qReceiverQueue.first();
				if (msg == null) {
					synchronized(lock) {
						// pending is checked under the lock, so an insert made between the empty
						// first call and this check still prevents the wait; stop sets isStop and
						// notifies, which ends the wait.
						if (!pending && !isStop) {
							try{lock.wait();}catch(Exception e){}
						}
						pending = false;
					}
					continue;
				}

				IMLog.i("[TALKY]", "Message Receiver : receive - "+msg);
				
				// ----------------------------------------
				// check the history
				// ----------------------------------------
				// check duplicate message
				key = msg.getKey();
				// A key that is already in the history is dropped before any routing.
				if (qRecvHist.isDup(key)) continue;

				// ----------------------------------------
				// get command and save to history
				// ----------------------------------------
				command = 0;
				if (msg.getType() == MsgCommon.TYPE_SERVICE)
					command = ((MsgService)msg).getCommand();
				
				// Command 5005 keys are never recorded, so repeated 5005 messages are never
				// treated as duplicates; non-service messages have command 0 and are recorded.
				if(command != 5005) qRecvHist.add(msg.getKey());
				
				// ----------------------------------------
				// reassemble fragmented message
				// ----------------------------------------
				defragMsg = defragmentor.defragment(msg);
				// When defragment returns a message, routing below prefers it and its key; with a
				// null result, acknowledgements fall back to the raw msg, but other service
				// messages are dropped.
				if (defragMsg != null) DataManager.getIntance().setLog(command);
				if (defragMsg != null) key = defragMsg.getKey();


				// ----------------------------------------
				// process IMServer Ack
				// ----------------------------------------
				if (msg.getType() == MsgCommon.TYPE_ACKABLE_GATEWAY_INFO) {
					// Gateway-info acknowledgements are retyped as plain acknowledgements, so
					// readers of qRespRecv treat them alike.
					msg.setType(MsgCommon.TYPE_ACK);
					if (null != defragMsg)
						defragMsg.setType(MsgCommon.TYPE_ACK);
					
					// Without a reassembled message, the raw one is stored, and neither the retry
					// is cancelled nor the server is updated.
					if (defragMsg == null) {
						qRespRecv.insert(key, msg);
						continue;
					}
					qRespRecv.insert(key, defragMsg);						
					// Removing the retry entry and cancelling its timer task stops the request
					// from being resent.
					retryMsg = qRetry.delete(key);
					
					// cancel retry msg
					if(retryMsg != null)
						retryMsg.getSendTimerTask().cancel();
					
					// Example: payload "gl=hostA:7000,hostB:7001" gives ip "hostA" and port 7000,
					// and "gl=hostA" gives port 0. An empty payload keeps ip empty, so the server
					// is unchanged. A payload of only "gl=" or a non-numeric port throws, which
					// reaches the outer catch and stops the thread.
					String temp2 = new String (msg.getPayload());
					String ip = "";
					int pt = 9999;
					if(temp2 == null || temp2.length() == 0){
						
					}else{
						temp2 = temp2.trim().replace("gl=", "");
						StringTokenizer st1 = new StringTokenizer(temp2, ",");
						String temp3 = st1.nextToken();
						StringTokenizer st2 = new StringTokenizer(temp3, ":");
						ip =st2.nextToken();
						if(st2.hasMoreTokens()){
							pt = Integer.parseInt(st2.nextToken());
						}else
							pt = 0;
					}
					
					svrIp = ip;
					svrPort= pt;
					
					// If the host cannot be resolved, the exception is swallowed and the previous
					// server and port are kept.
					if (svrIp.length() > 0) {
						try {
							context.setIMServer(InetAddress.getByName(svrIp));
							context.setIMServerPort(svrPort);
						} catch (Exception e) {}
					}
					
					continue;
				}
				
				// ----------------------------------------
				// process Ack
				// ----------------------------------------
				if (msg.getType() == MsgCommon.TYPE_ACK) {
					// A raw acknowledgement is stored but cancels no retry; only a reassembled one
					// removes its retry entry.
					if (defragMsg == null) {
						qRespRecv.insert(key, msg);
					} else {
						qRespRecv.insert(key, defragMsg);
						retryMsg = qRetry.delete(key);
						
						// cancel retry msg
						if(retryMsg != null)
							retryMsg.getSendTimerTask().cancel();
					}
					continue;
				}
				
				// ----------------------------------------
				// process Service message
				// ----------------------------------------
				if (msg.getType() == MsgCommon.TYPE_SERVICE) {
					// getReqCode maps a response command to the command that requests it; -1 means
					// the command is not a known response.
					reqCommand = responseList.getReqCode(command);
					if (null != responseList &&	-1 != reqCommand) {

						// process response message
						if (qWaitCmd.contains(reqCommand)) {
							// A 2007 is stored as a response only while 2002 is waiting; otherwise
							// a complete 2007 goes to qRecv, where the UpgradeAvailable handler is
							// registered for it.
							if (command == 2007) {
								if (qWaitCmd.contains(2002)) {
									if (null == defragMsg) {
										qRespRecv.insert(key, msg);
									} else
										qRespRecv.insert(key, defragMsg);
								} else {
									if (null != defragMsg)
										qRecv.insert(defragMsg);
								}
							} else if (command == 4012) {
								if (null == defragMsg) {
									if(qWaitCmd.contains(4011))qRespRecv.insert(key, msg);
								}else {

									MsgService tmp = (MsgService) defragMsg;
									tmp.setRecordIndex(0);
									TextMessageInfo txtMsg = (TextMessageInfo) qNotRespList.get(tmp.getRecordField("mi", "0"));
									
									if(txtMsg == null) {
										qRespRecv.insert(key, defragMsg);
									}else{
										S2CTextMessageEcho echo = new S2CTextMessageEcho(tmp);
										echo.setTextMsg(txtMsg);
										echo.processOverTimeout();						
										qNotRespList.remove(txtMsg.getMessageID());										
									}
								}
										
							} else {
								if (null != defragMsg)
									qRespRecv.insert(key, defragMsg);
								else
									qRespRecv.insert(key, msg);
							}
						}
					} else {
						
						// Audio commands go to the audio queue only when complete; incomplete ones
						// are only logged.
						if (command == 5005 || command == 5003 || command == 5007) {

							if (null != defragMsg) {
								IMLog.w("[TALKY]", "Message Receiver : Audio 1");
								qAudio.add((MsgService) defragMsg);
							} else
								IMLog.w("[TALKY]", "Message Receiver : Audio 2");

						} else {
							// Other service messages reach qRecv only when complete.
							if (null != defragMsg)
								qRecv.insert(defragMsg);
						}
						
					}
				}
			}catch(Exception e) {
				// Unlike the socket reader, any exception here ends the loop, not only an I/O
				// failure.
				IMLog.e("[TALKY]", "MsgReceiverQueue Exception - ",e);
				if(!isStop){
					isStop = true;
					context.setNetworkAvailable(false);
					IMLog.w("[TALKY]","1128 msgReceiverQueue reset");

					if(!IMTaskManager.getIntance().hasMessagesInWork(3002)) {
						IMTaskManager.getIntance().sendInWorkMessageAtFront(3002); 
					}
				}
			}
		}
		
		IMLog.d("[TALKY]", "Message Receiver terminated.");
	}
	
	
	/**
	 * The notify wakes a run thread waiting on the lock so it can see isStop. Each handler is
	 * stopped, detached from its queue and given up to 100 ms to finish. The audio handler stays
	 * in the context for start to reuse.
	 */
	public void stop() {
		isStop = true;
		
		synchronized(lock) {
			try{lock.notify();} catch(Exception e) {}
		}
		
		IMLog.i("[TALKY]", "MsgReceiver stop.....1");
		try{
			if(nonAudioHandler != null){
				nonAudioHandler.stop();
					qRecv.deleteObserver(nonAudioHandler);
					if(nonAudioHandlerThread != null)nonAudioHandlerThread.join(100);
					nonAudioHandler = null;
					nonAudioHandlerThread = null;
			}
			if(audioHandler != null){
				audioHandler.stop();
				qAudio.deleteObserver(audioHandler);
				if(audioQThread != null)audioQThread.join(100);
				audioHandler = null;
				audioQThread = null;
			}

		}catch(Exception e){
			IMLog.e("[TALKY]", "Message Reception stop error ", e);
		}
		IMLog.i("[TALKY]", "MsgReceiver stop");
	}
	
	
	public boolean isStop() {
		return isStop;
	}
	
	
	public void setStop(boolean isStop) {
		this.isStop = isStop;
	}
	
	/**
	 * Clears isStop and builds a new service handler keyed by command code, observing qRecv on a
	 * daemon thread so it does not keep the JVM alive. 5013 is registered with both handlers.
	 */
	public void start(){
		isStop = false;
		nonAudioHandler = new RecvServiceMsgHandler();
		nonAudioHandler.add(5017L, S2CAudioMessageWaiting.class);
		nonAudioHandler.add(4014L, S2CTextMessage.class);
		nonAudioHandler.add(5011L, S2CAudioDone.class);
		nonAudioHandler.add(1002L, IMError.class);
		nonAudioHandler.add(5009L, S2CAudioNAK.class);
		nonAudioHandler.add(4046L, S2CMessageCompositionNotification.class);
		nonAudioHandler.add(5013L, S2CAudioTerminate.class);
		nonAudioHandler.add(5002L, S2CAudioFailure.class);
		nonAudioHandler.add(4024L, S2CBlockedList.class);
		nonAudioHandler.add(4018L, S2CContactInvite.class);
		nonAudioHandler.add(4022L, S2CContactList.class);
		nonAudioHandler.add(4020L, S2CAllPresence.class);
		nonAudioHandler.add(4002L,S2CContactPresenceUpdate.class);
		nonAudioHandler.add(6002L,S2CMessageRead.class);
		
		nonAudioHandler.add(2007L, UpgradeAvailable.class);
		qRecv.addObserver(nonAudioHandler);
		nonAudioHandlerThread = new Thread(nonAudioHandler);
		nonAudioHandlerThread.setDaemon(true);
		nonAudioHandlerThread.start();	
		
		// reuse the audio handler kept in the session context
		if(context.getRecvAudioHandler()==null){
			audioHandler = new RecvAudioMsgHandler();
			audioHandler.add(5003L, S2CBeginAudio.class);
			audioHandler.add(5005L, S2CAudio.class);
			audioHandler.add(5007L, S2CEndAudio.class);
			audioHandler.add(5013L, S2CAudioTerminate.class);
			context.setRecvAudioHandler(audioHandler);
		}else{
			audioHandler = context.getRecvAudioHandler();
		}
		qAudio.addObserver(audioHandler);
		audioQThread = new Thread(audioHandler);
		audioQThread.setDaemon(true);
		audioQThread.start();
		
		
	}
	

	
	private MsgAck makeAck(MsgCommon msg) {
		MsgAck ack = new MsgAck();
		InetAddress svr = context.getIMServer();
		int port = context.getIMServerPort();
		ack.setSessionID(msg.getSessionID());
		ack.setSequenceNumber(msg.getSequenceNumber());
		ack.setKey();
		ack.setAddress(svr);
		ack.setPort(port);
		return ack;
	}
	

}
