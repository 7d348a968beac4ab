package com.norvono.audio;

public class AMRBlock {
	public static final int AMR_BUFFER_SIZE = 640;
	private boolean isHeader;
	private int len;
	private byte[] buffer;
	private int pos;
	
	public static final String AMR_MAGIC_NUMBER = "#!AMR\n";
	
	public static final int END_OF_AUDIO = -1;
	public static final int ERROR = -2;
	/**
	 *  Constructor. Create variable
	 * @param isHeader AMR Block has AMR File Magic Number
	 */
	public AMRBlock(boolean isHeader) {
		this.isHeader = isHeader;
		if(isHeader) {
			buffer = new byte[AMR_BUFFER_SIZE + AMR_MAGIC_NUMBER.length()];
			System.arraycopy(AMR_MAGIC_NUMBER.getBytes(), 0, buffer, 0, AMR_MAGIC_NUMBER.length());
			pos = AMR_MAGIC_NUMBER.length();
		} else {
			buffer = new byte[AMR_BUFFER_SIZE];
			pos = 0;
		}
	}
	
	/**
	 * Get buffer
	 * @return
	 */
	public byte[] getBuffer() {
		return buffer;
	}

	/**
	 * Get length of AMR data
	 * @return
	 */
	public int getLen() {
		return len;
	}

	/**
	 * Get AMR Block has AMR File Magic Number
	 * @return
	 */
	public boolean isHeader() {
		return isHeader;
	}
	
	/**
	 * Set AMR data
	 * @param buf Amr Data
	 */
	public void setBuffer(byte[] buf) {
		System.arraycopy(buf, 0, buffer, pos, buf.length);
		len = buf.length;
	}

	/**
	 * Set length of AMR Data
	 * @param len
	 */
	public void setLen(int len) {
		this.len = len;
	}	
	
	/**
	 * Set AMR data
	 * @param buf Amr Data
	 */	
	public void setBuffer(byte[] buf, int size) {
		System.arraycopy(buf, 0, buffer, pos, size);
		setLen(size);
	}
}
