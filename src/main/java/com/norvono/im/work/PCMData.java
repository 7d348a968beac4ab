/*
 * Pairs an audio byte buffer with its valid length, type and division.
 */
package com.norvono.im.work;

class PCMData {
	byte []data;
	int length;
	int type;
	int div;
	
	public PCMData(int tp, int div, byte [] data, int size) {
		this.type = tp;
		this.div = div;
		this.data = data;
		this.length = size;
	}
}
