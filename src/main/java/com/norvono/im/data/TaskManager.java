/*
 * Runs four independent message queues, named In, Out, Work and InWork, each on its own
 * HandlerThread. Every message a queue receives goes to one abstract callback that a subclass
 * implements: processInMessage, processOutMessage, process and processInWork respectively. Each
 * queue must be started with its start method before the matching send methods accept messages;
 * before that, and after its stop method, they return false and drop the message. Messages on one
 * queue are handled one at a time, in order, on that queue's thread, while the four queues run in
 * parallel.
 */
package com.norvono.im.data;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

public abstract class TaskManager {

	/**
	 * Each thread and handler pair is set together by its start method and cleared together by its
	 * stop method; the send and hasMessages methods refuse work when the handler is null.
	 */
	HandlerThread workThread;
	Handler workHandler;
	HandlerThread inThread;
	Handler inHandler;
	HandlerThread outThread;
	Handler outHandler;
	HandlerThread inWorkThread;
	Handler inWorkHandler;


	//In handler
	public void startInHandler() {
		// Starting again replaces the running thread: the old looper is quit first, so messages
		// still queued on it are dropped rather than carried over.
		if (inThread != null) {
			stopInHandler();
		}

		inThread = new HandlerThread("In");
		inThread.start();
		// getLooper blocks until the new thread has prepared its looper, so the handler is bound
		// to it by the time this method returns.
		inHandler = new InTaskHandler(inThread.getLooper());
	}

	public void stopInHandler() {
		if (inThread != null) {
			// quit stops the looper without processing the messages still in its queue; a message
			// being handled at that moment is not interrupted.
			inThread.quit();
			inThread = null;
		}
		if (inHandler != null) {
			inHandler = null;
		}
	}


	//Out handler
	public void startOutHandler() {
		if (outThread != null) {
			stopOutHandler();
		}

		outThread = new HandlerThread("Out");
		outThread.start();
		outHandler = new OutTaskHandler(outThread.getLooper());
	}

	public void stopOutHandler() {
		if (outThread != null) {
			outThread.quit();
			outThread = null;
		}
		if (outHandler != null) {
			outHandler = null;
		}
	}


	//Work handler
	public void startWorkHandler() {
		if (workThread != null) {
			stopWorkHandler();
		}

		workThread = new HandlerThread("Work");
		workThread.start();
		workHandler = new WorkHandler(workThread.getLooper());
	}

	public void stopWorkHandler() {
		if (workThread != null) {
			workThread.quit();
			workThread = null;
		}
		if (workHandler != null) {
			workHandler = null;
		}
	}


	//Inwork Handler
	public void startInWorkHandler() {
		if (inWorkThread != null) {
			stopInWorkHandler();
		}

		inWorkThread = new HandlerThread("InWork");
		inWorkThread.start();
		inWorkHandler = new InWorkHandler(inWorkThread.getLooper());
	}

	public void stopInWorkHandler() {
		if (inWorkThread != null) {
			inWorkThread.quit();
			inWorkThread = null;
		}
		if (inWorkHandler != null) {
			inWorkHandler = null;
		}
	}


	//In handler message
	public boolean sendMessage(int what) {
		return sendMessage(what, null);
	}

	/**
	 * Message.obtain takes a Message from the platform pool; the handler's own result is returned,
	 * which is false if its looper is already quitting.
	 */
	public boolean sendMessage(int what, Object obj) {
		if (inHandler == null) {
			return false;
		}

		Message msg = Message.obtain();
		msg.what = what;
		msg.obj = obj;
		return inHandler.sendMessage(msg);
	}

	public boolean sendMessageAtFront(int what) {
		return sendMessageAtFront(what, null);
	}

	/**
	 * The message goes ahead of everything already waiting on the In queue, so two front sends are
	 * handled in the reverse of their sending order.
	 */
	public boolean sendMessageAtFront(int what, Object obj) {
		if (inHandler == null) {
			return false;
		}

		Message msg = Message.obtain();
		msg.what = what;
		msg.obj = obj;
		return inHandler.sendMessageAtFrontOfQueue(msg);
	}

	/**
	 * Matches on the what code only and ignores obj; also false when the queue is not started.
	 */
	public boolean hasMessages(int what) {
		if (inHandler == null) {
			return false;
		}

		return inHandler.hasMessages(what);
	}

	/**
	 * Called on the In thread for each message sent through sendMessage or sendMessageAtFront.
	 */
	public abstract void processInMessage(Message msg);


	//Work handler message
	public boolean sendWorkMessage(int what) {
		return sendWorkMessage(what, null);
	}

	public boolean sendWorkMessage(int what, Object obj) {
		if (workHandler == null) {
			return false;
		}

		Message msg = Message.obtain();
		msg.what = what;
		msg.obj = obj;
		return workHandler.sendMessage(msg);
	}

	public boolean sendWorkMessageAtFront(int what) {
		return sendWorkMessageAtFront(what, null);
	}

	public boolean sendWorkMessageAtFront(int what, Object obj) {
		if (workHandler == null) {
			return false;
		}

		Message msg = Message.obtain();
		msg.what = what;
		msg.obj = obj;
		return workHandler.sendMessageAtFrontOfQueue(msg);
	}

	public boolean hasMessagesWork(int what) {
		if (workHandler == null) {
			return false;
		}

		return workHandler.hasMessages(what);
	}

	/**
	 * Called on the Work thread for each message from the sendWork methods.
	 */
	public abstract void process(Message msg);


	//Out handler message
	public boolean sendOutMessage(int what) {
		return sendOutMessage(what, null);
	}

	public boolean sendOutMessage(int what, Object obj) {
		if (outHandler == null) {
			return false;
		}

		Message msg = Message.obtain();
		msg.what = what;
		msg.obj = obj;
		return outHandler.sendMessage(msg);
	}

	public boolean sendOutMessageAtFront(int what) {
		return sendOutMessageAtFront(what, null);
	}

	public boolean sendOutMessageAtFront(int what, Object obj) {
		if (outHandler == null) {
			return false;
		}

		Message msg = Message.obtain();
		msg.what = what;
		msg.obj = obj;
		return outHandler.sendMessageAtFrontOfQueue(msg);
	}

	public boolean hasMessagesOut(int what) {
		if (outHandler == null) {
			return false;
		}

		return outHandler.hasMessages(what);
	}

	/**
	 * Called on the Out thread for each message from the sendOut methods.
	 */
	public abstract void processOutMessage(Message msg);


	//Inwork handler message
	public boolean sendInWorkMessage(int what) {
		return sendInWorkMessage(what, null);
	}

	public boolean sendInWorkMessage(int what, Object obj) {
		if (inWorkHandler == null) {
			return false;
		}

		Message msg = Message.obtain();
		msg.what = what;
		msg.obj = obj;
		return inWorkHandler.sendMessage(msg);
	}

	public boolean sendInWorkMessageAtFront(int what) {
		return sendInWorkMessageAtFront(what, null);
	}

	public boolean sendInWorkMessageAtFront(int what, Object obj) {
		if (inWorkHandler == null) {
			return false;
		}

		Message msg = Message.obtain();
		msg.what = what;
		msg.obj = obj;
		return inWorkHandler.sendMessageAtFrontOfQueue(msg);
	}

	public boolean hasMessagesInWork(int what) {
		if (inWorkHandler == null) {
			return false;
		}

		return inWorkHandler.hasMessages(what);
	}

	/**
	 * Called on the InWork thread for each message from the sendInWork methods.
	 */
	public abstract void processInWork(Message msg);


	/**
	 * These non-static inner handlers call the enclosing instance's abstract callbacks; the base
	 * Handler.handleMessage does nothing, so each handler only forwards.
	 */
	class WorkHandler extends Handler {
		public WorkHandler(Looper l) {
			super(l);
		}

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			process(msg);
		}
	}

	class InTaskHandler extends Handler {
		public InTaskHandler(Looper l) {
			super(l);
		}

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			processInMessage(msg);
		}
	}

	class OutTaskHandler extends Handler {
		public OutTaskHandler(Looper l) {
			super(l);
		}

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			processOutMessage(msg);
		}
	}

	class InWorkHandler extends Handler {
		public InWorkHandler(Looper l) {
			super(l);
		}

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			processInWork(msg);
		}
	}

}
