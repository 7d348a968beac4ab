/*
 * Works out a minimum-memory threshold as a configured percentage of total storage. The external
 * or internal storage is chosen by the system config. The static helpers report total and
 * available bytes for whichever storage the config currently selects.
 */
package com.norvono.im.work;

import com.norvono.im.data.ConversationList;
import com.norvono.im.data.SessionContext;
import com.norvono.util.MemoryStatus;

public class MemoryArrangement {
	
	SessionContext context;
	ConversationList cList;
	long minMem;
	
	public MemoryArrangement()
	{
		this.context = SessionContext.getInstance();
		this.cList = this.context.getConversationList();		
		int rate = SessionContext.getInstance().getSystemConfig().getMinMemRate();
		// Dividing by a double keeps fractional percentages, which integer division would drop.
		// For example, rate 5 with 2,000,000 bytes total gives 100,000.
		minMem =  Math.round(MemoryArrangement.getTotalMemory() * (rate / (double)100));
	}
	
	public static long getTotalMemory()
	{
		long mem = 0l;
	
		if(SessionContext.getInstance().getSystemConfig().isUseExternalStorage()) {
			mem = MemoryStatus.getTotalExternalMemorySize();
		}
		else {
			mem = MemoryStatus.getTotalInternalMemorySize();
		}
	
		return mem;	
	}
	
	public static long getAvailMemory()
	{
		long mem = 0l;
		if(SessionContext.getInstance().getSystemConfig().isUseExternalStorage()) {
			mem = MemoryStatus.getAvailableExternalMemorySize();
		}
		else {
			mem = MemoryStatus.getAvailableInternalMemorySize();
		}
		return mem;	
	}	
}
