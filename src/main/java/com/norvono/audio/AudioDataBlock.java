package com.norvono.audio;

public class AudioDataBlock {
	private byte[] data;
	private int length;
	private int idx;

	public AudioDataBlock() {
	}

	public AudioDataBlock(byte[] b, int len) {
		setData(b, len);
	}

	public byte[] getData() {
		return data;
	}

	/** Appends len bytes of b to the data of this block. */
	public void setData(byte[] b, int len) {
		byte[] merged = new byte[length + len];
		if(data != null) System.arraycopy(data, 0, merged, 0, length);
		System.arraycopy(b, 0, merged, length, len);
		data = merged;
		length = merged.length;
	}

	public int getLength() {
		return length;
	}

	public void setLength(int length) {
		this.length = length;
	}

	public void setIdx(int idx) {
		this.idx = idx;
	}
}
