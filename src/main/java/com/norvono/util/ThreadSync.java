/*
 * Holds one shared boolean flag in a lazily created singleton; creation, read and write are each
 * synchronized.
 */
package com.norvono.util;

public class ThreadSync
{
	private static ThreadSync instance;
	private boolean threadWorking;
	
	public static synchronized ThreadSync getIntance()
    {
        if( instance == null )
            instance = new ThreadSync();
        return instance;
    }
	
	private ThreadSync() {}
	
	public synchronized boolean isThreadWorking()
	{
		return threadWorking;
	}
	
	public synchronized void setThreadWorking(boolean threadWorking)
	{
		this.threadWorking = threadWorking;
	}
}
