/*
 * Reads UDP datagrams from one socket on its own thread and decodes each one into a message.
 * Messages whose session ID differs from the current session are dropped. Each kept message is
 * stamped with its sender's address and port. Messages that expect one get an acknowledgement on
 * the send queue, and every kept message is then handed to the receiver queue for another thread
 * to process. Both queues come from the shared session context, and each insert notifies that
 * queue's observers. If an I/O error leaves the socket closed, the loop stops, marks the network
 * unavailable and queues work message 3002 at the front unless one is already pending.
 */
package com.norvono.im.message.handler;

import com.norvono.im.data.SessionContext;
import com.norvono.im.message.MsgAck;
import com.norvono.im.message.MsgAckableGatewayInfo;
import com.norvono.im.message.MsgAckableKeepAlive;
import com.norvono.im.message.MsgCommon;
import com.norvono.im.message.MsgNonAckableKeepAlive;
import com.norvono.im.message.MsgService;
import com.norvono.im.work.IMTaskManager;
import com.norvono.util.IMLog;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;

public class MsgReceiver implements Runnable{
	
	
	private DatagramSocket socket;
	private static MsgReceiver instance;
	
	private SessionContext context;
	private Queue qSend;
	private Queue qReceiverQueue;
	
	private volatile boolean isStop;

	private Thread nonAudioHandlerThread;
	private Thread audioQThread;
	
	private RecvServiceMsgHandler nonAudioHandler;
	
	
	
	private MsgDecoder decoder;

	
	private RecvAudioMsgHandler audioHandler;

	
	
	/**
	 * Creates the instance with the given socket on the first call; later calls return that same
	 * instance and ignore their socket argument.
	 */
	public static MsgReceiver getInstance(DatagramSocket socket){
		if (instance == null) instance = new MsgReceiver(socket);
		return instance;
	}
	public  MsgReceiver(DatagramSocket socket){
		this.socket = socket;
		try {
			// A timeout of zero makes receive block until a datagram arrives or the socket fails;
			// a failure to set it is ignored.
			this.socket.setSoTimeout(0);
		} catch (Exception e) {}

		context = SessionContext.getInstance();
		qSend = context.getQSend();
		qReceiverQueue = context.getqReceiverQueue();
		
		// The decoder is given the five message classes it can build from raw datagram bytes.
		decoder = new MsgDecoder(context);
		decoder.add(MsgAck.class);
		decoder.add(MsgAckableKeepAlive.class);
		decoder.add(MsgNonAckableKeepAlive.class);
		decoder.add(MsgService.class);
		decoder.add(MsgAckableGatewayInfo.class);
	}
	
	/**
	 * Returns null when there is no socket.
	 */
	public InetAddress getAddress(){
		InetAddress address = null;
		if(socket != null){
			address = socket.getLocalAddress();
		}
		return address ;
	}

	/**
	 * Returns 0 when there is no socket.
	 */
	public int getPort(){
		int port = 0;
		if(socket != null){
			port = socket.getLocalPort();
		}
		return port ;
	}
	
	
	public DatagramSocket getSocket() {
		return socket;
	}
	
	public void run() {

		// One 1500-byte buffer is reused for every datagram, and DatagramPacket cuts off anything
		// longer than the buffer.
		byte[] buf = new byte[1500];
		DatagramPacket packet = new DatagramPacket(buf, buf.length);

		
		MsgAck ack;
		
		try{Thread.sleep(100);}catch(Exception e){}
		while(!isStop&&socket!=null) {
			try {
				// ----------------------------------------
				// read the data from the server
				// ----------------------------------------
				packet.setData(packet.getData());
				// The setData call above resets the packet length to the full buffer; without it,
				// each receive would be capped at the length of the previous datagram.
				if(socket!=null){socket.receive(packet);}else{break;}
				
				// ----------------------------------------
				// add the received message to the message queue
				// ----------------------------------------
				MsgCommon msg = decoder.decode(packet.getData(), packet.getLength());

				// ----------------------------------------
				// check the session ID
				// ----------------------------------------
				if(context.getSessionID()!=0 && msg.getSessionID() != context.getSessionID()){
					// A context session ID of 0 accepts every message; otherwise, for example with
					// session 42, a message carrying 17 is dropped here without an
					// acknowledgement.
					continue;
				}
				
				msg.setAddress(packet.getAddress());
				msg.setPort(packet.getPort());
				
				// The acknowledgement is queued before the message is processed, so a duplicate
				// that the receiver queue later drops is still acknowledged.
				if(!msg.getNotAcked()){
					ack = makeAck(msg);
					qSend.insert(ack);
				}
				
				qReceiverQueue.insert(msg);
				
			}catch(SocketTimeoutException e){
				IMLog.e("[TALKY]", "MsgReceiver Socket timeout - ", e);
			}catch(IOException e){
				IMLog.e("[TALKY]", "MsgReceiver Socket IO error - ", e);
				// Only a closed socket stops the loop; other I/O errors are logged and receiving
				// continues.
				if(!isStop&&socket!=null&&socket.isClosed()){
					isStop = true;
					context.setNetworkAvailable(false);
					if(!IMTaskManager.getIntance().hasMessagesInWork(3002)) 
					{
						IMTaskManager.getIntance().sendInWorkMessageAtFront(3002); 
					}
				}
			}catch(Exception e){
				IMLog.e("[TALKY]", "MsgReceiver Socket IO Exception - ", e);
			}
		}
		
	}

	/**
	 * The loop checks the flag only after the current blocking receive returns.
	 */
	public void stop() {
		isStop = true;
		try{
			if(nonAudioHandler != null){
				nonAudioHandler.stop();
					if(nonAudioHandlerThread != null)nonAudioHandlerThread.join(100);
					nonAudioHandler = null;
					nonAudioHandlerThread = null;
			}
			if(audioHandler != null){
				audioHandler.stop();
				if(audioQThread != null){
					audioQThread.join(100);
				}
				audioHandler = null;
				audioQThread = null;
			}

		}catch(Exception e){
		}
	}
	
	
	/**
	 * The acknowledgement copies the message's session ID and sequence number, but it is addressed
	 * to the IM server held in the context rather than to the packet's source.
	 */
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
