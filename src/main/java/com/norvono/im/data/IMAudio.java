/*
 * Holds one chunk of audio data with its codec, type, div and sequence index, its length, and
 * whether it has been sent; IMAudioComparator orders chunks by index.
 */
package com.norvono.im.data;

import java.io.Serializable;

public class IMAudio implements Serializable {
	private static final long serialVersionUID = -8279664249213432718L;
	
	byte codec;
	int index, div, type, length;
	byte[] bAudio;
	/**
	 * False until setSent marks the chunk as sent.
	 */
	boolean sent;
	
	public IMAudio() { }
	
	/**
	 * Uses codec 0.
	 */
	public IMAudio(int type, int div, int index, int length, byte[] bAudio) {
		this((byte)0, type, div, index, length, bAudio);
	}
	
	/**
	 * Keeps the given byte array reference; length is stored separately and not checked against
	 * the array.
	 */
	public IMAudio(byte codec, int type, int div, int index, int length, byte[] bAudio) {
		this.codec = codec;
		this.type = type;
		this.div = div;
		this.index = index;
		this.length = length;
		this.bAudio = bAudio;
	}
	
	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public byte[] getbAudio() {
		return bAudio;
	}

	public void setbAudio(byte[] bAudio) {
		this.bAudio = bAudio;
	}

	public int getLength() {
		return length;
	}

	public void setLength(int length) {
		this.length = length;
	}
	
	public boolean isSent() {
		return sent;
	}

	public void setSent(boolean send) {
		this.sent = send;
	}

	public byte getCodec() {
		return codec;
	}

	public void setCodec(byte codec) {
		this.codec = codec;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getDiv() {
		return div;
	}

	public void setDiv(int div) {
		this.div = div;
	}
}
