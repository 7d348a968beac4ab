package com.norvono.audio;

import java.util.concurrent.CopyOnWriteArrayList;

public class AMRBlockList {
	private CopyOnWriteArrayList<AMRBlock> encList = new CopyOnWriteArrayList<AMRBlock>();
	private boolean isStopEncoding;
	public static final int NO_DATA = 0;

	/**
	 * Register AMR data
	 * @param block AMR data
	 */
	public void add(AMRBlock block) {
		encList.add(block);
	}

	/**
	 * Read AMR data
	 * @param b buffer for storing AMR data
	 * @return number of readable AMR datas. If returning -1, it's end of AMR data AMR(No more to be changed.)
	 */	
	public int read(byte[] b) {
		int size = NO_DATA;
		try {
			AMRBlock block = encList.remove(0);
			System.arraycopy(block.getBuffer(), 0, b, 0, block.getLen());
			size = block.getLen();
		} catch(IndexOutOfBoundsException e) {
		    if(isStopEncoding) {
		        size = AMRBlock.END_OF_AUDIO;
		    }
		}
		return size;
	}

	/**
	 * Remove and return all queued AMR blocks
	 * @return null if there is no block
	 */
	public AMRBlock[] read() {
		AMRBlock[] ret = null;
		if(encList == null || encList.size() == 0) 
			;
		else {
			int size = encList.size();
			ret = new AMRBlock[size];
			for(int ii = 0; ii < size; ii++) {
				AMRBlock a = encList.remove(0);
				ret[ii] = a;
			}
		}
		return ret;
	}

	public void setStopEncoding(boolean isStopEncoding) {
		this.isStopEncoding = isStopEncoding;
	}
}
