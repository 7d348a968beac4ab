/*
 * Drains the send queue on its own thread and sends each message as a UDP datagram to the address
 * and port stamped on it. A message that expects an acknowledgement is first stored in the retry
 * map with a SendTimerTask scheduled on a shared timer 4000 ms later; the receive side removes and
 * cancels it when the acknowledgement arrives. Service commands that have a known response are
 * added to qWaitCmd before sending, so the receive side accepts the reply. If a send fails and the
 * socket is closed, the loop stops, marks the network unavailable and queues work message 3002.
 */
package com.norvono.im.message.handler;

import com.norvono.im.data.SessionContext;
import com.norvono.im.message.MsgCommon;
import com.norvono.im.message.MsgService;
import com.norvono.im.work.IMTaskManager;
import com.norvono.util.IMLog;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.Vector;

public class MsgSender implements Observer, Runnable{
	private boolean isStop;
	private DatagramSocket socket;
	private Object lock;
	private SessionContext context;
	private Queue qSend;
	private HashList qRetry;
	private Timer timer;
	private ResponseList responseList;
	private Vector<Integer> qWaitCmd;
	private boolean notified;

	public MsgSender(DatagramSocket socket) {
		this.socket = socket;
		this.lock = new Object();
		context = SessionContext.getInstance();
		this.qSend = context.getQSend();
		this.qRetry = context.getQRetry();
		this.timer = new Timer("SendingTimer");
		this.responseList = context.getResponseList();
		this.qWaitCmd = context.getqWaitCmd();
	}

	/**
	 * Called on each notification from an observed queue; it sets notified and wakes a run thread
	 * waiting on the lock.
	 */
	public synchronized void update(Observable obs, Object obj) {
		synchronized(lock) {
			notified = true;
			try{lock.notify();} catch(Exception e) {}
		}
	}

	
	public void run() {
		MsgCommon msg;
		String key;
		SendTimerTask task;
		boolean ret;
		
		while(!isStop) {
			msg = qSend.first();
			if (msg == null) {
				synchronized(lock) {
					// notified is set under the lock, so a message inserted between the empty
					// first call and this check skips the wait instead of being missed.
					if (!notified) {
						try{lock.wait();}catch(Exception e){}
					}
					notified = false;
				}
				continue;
			}
			
			key = msg.getKey();
			
			if(!msg.getNotAcked()){
				// ----------------------------------------
				// put the retry queue, and start the send timer 
				// ----------------------------------------
				task = new SendTimerTask(key, context);
				// The task is attached to the message so the receive side can cancel it when the
				// acknowledgement arrives.
				msg.setSendTimerTask(task);
				qRetry.insert(key, msg);
				
				// ----------------------------------------
				// start send timer
				// ----------------------------------------
				try{ timer.schedule(task, 4000); }
				catch (java.lang.IllegalStateException e) { }
			}
			
			// A message still in the retry map is sent even if scheduling its timer failed.
			ret = send(msg);
			
			// A failed send stops the loop only if the socket is closed; other failures are logged
			// in sendMsg and the loop goes on.
			if(!ret && !isStop && socket!=null&&socket.isClosed()){
				isStop = true;
				context.setNetworkAvailable(false);
				IMLog.w("[TALKY]","1128 msgSender reset");
				
				if(!IMTaskManager.getIntance().hasMessagesInWork(3002)){
					IMTaskManager.getIntance().sendInWorkMessageAtFront(3002); 
				}
			}
		}
	}

	/**
	 * Cancelling the timer discards all pending retry tasks; the notify wakes a waiting run so it
	 * can exit.
	 */
	public void stop() {
		isStop = true;
		
		synchronized(lock) {
			try{lock.notify();} catch(Exception e) {}
		}
		
		if (timer != null) { timer.cancel(); timer.purge(); }
	}

	
	 /**
     * sends the specified message by UDP.
     * 
     * @param msg the message to be sent
     */
	public boolean send(MsgCommon msg) {
		// Returns true only if the datagram was handed to the socket.
		return sendMsg(msg);
	}
	
	/**
	 * sends the specified message info by creating UDP packet.
	 * @param msg    the message info to be sent
	 */
	public boolean sendMsg(MsgCommon msg) {
		
		// A missing address or a port of 0 or less returns false without logging.
		if(msg.getAddress() == null || msg.getPort() <= 0){
			return false;
		}
		
	    byte[] data;
	    DatagramPacket packet;
	    
	    boolean isOK = false;
	    
	    try {
	    	data = msg.encode();
	    	if (data == null) return false;
	    	packet = new DatagramPacket(data, data.length, msg.getAddress(), msg.getPort());
	    	
	    	if(socket == null) {
	    		IMLog.e("[TALKY]", "Message Sender : error - "+msg.getSessionID()+":"+msg.getSequenceNumber());
	    		return false;
	    	}

	    	IMLog.i("[TALKY]", "Message Sender : send("+socket.getLocalPort() +") - ["+(msg instanceof MsgService ? ((MsgService)msg).getCommand() : "")+"]"+msg);
	    	// noted before the send: the reply can arrive before the line after the send runs
	    	if (msg.getType() == MsgCommon.TYPE_SERVICE && responseList != null && responseList.contain(((MsgService)msg).getCommand())) qWaitCmd.add(((MsgService)msg).getCommand());
	    	socket.send(packet);
	
			// Only ackable keep-alives update the last transmit time and call chanage on the
			// keep-alive task.
			if(msg.getType() == MsgCommon.TYPE_ACKABLE_KEEP_ALIVE){
				context.setLastTransTime(System.currentTimeMillis());
				if(context.getKeepAliveTask() !=null) context.getKeepAliveTask().chanage();
			}
			isOK = true;
		} catch (Exception e) {
			IMLog.e("[TALKY]", "Message Sender : socket exception - "+msg.getSessionID()+":"+msg.getSequenceNumber(), e);
		}
	    return isOK;
	}

	
	private void resetSocket(){
		try {
			socket = new DatagramSocket();
		} catch (Exception e) {

		}
	}
}
