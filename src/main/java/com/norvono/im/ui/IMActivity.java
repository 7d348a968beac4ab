/*
 * Gives each screen its own background HandlerThread: onCreate starts it, and every message sent
 * to handler is passed to the subclass's process method on that thread, not on the main thread.
 */
package com.norvono.im.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.norvono.im.work.IMTaskManager;

public abstract class IMActivity extends Activity{
	IMTaskManager taskMgr;
	Handler handler;
	HandlerThread hThread;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		startHandler();
		
	}
	
	/**
	 * 시작 메세지 핸들러
	 */
	public void startHandler()
	{
		// A previous thread is quit first, so calling this twice leaves only one looper running.
		if(hThread != null)
			stopInHandler();
		
		hThread = new HandlerThread("UI");
		hThread.start();
		handler = this.new TaskHandler(hThread.getLooper());
	}
	
	public void stopInHandler() {
		if(hThread != null) {
			hThread.quit();
			hThread = null;
		}
		
		if(handler != null) {
			handler = null;
		}
	}
	
	public abstract void process(Message msg);
	
	class TaskHandler extends Handler
	{
		public TaskHandler(Looper looper)
		{
			super(looper);
		}
		
		@Override
		public void handleMessage(Message msg) {
			process(msg);
		}
	}

}
