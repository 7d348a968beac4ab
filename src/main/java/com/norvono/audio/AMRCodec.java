package com.norvono.audio;

public class AMRCodec {
	private static AMRCodec codec;
	private boolean isLoad;
	static {
		// Load Jni Library
		System.loadLibrary("amrsmt");
	}
	/**
	 * Get instance
	 * @return
	 */
	public static AMRCodec getInstance() {
		if(codec == null) {
			codec = new AMRCodec();
		}
		return codec;
	}
	
	
	/**
	 * Initialize Codec
	 */
	public void init() {
		if(!isLoad) {
			initialize();
			isLoad = true;
		}
	}

	/**
	 * Destory codec
	 */
	public void destoryCodec() {
		if(isLoad) {
			destory();
			isLoad = false;
		}
		codec = null;
	}
	
	/**
	 * Perform AMR encoding 
	 * @param amr_mode				Encoding Mode
	 * @param pcmBuf 				PCM Data
	 * @param pcmBufLen				Length of PCM Data
	 * @param amrBuf				AMR Data
	 * @param amrBufLen				Length of AMR Data
	 * @return						Number of AMR Data
	 * @throws AMRCodecException
	 */
	public int amrEncoding(int amr_mode, byte[] pcmBuf, int pcmBufLen, byte[] amrBuf, int amrBufLen) throws AMRCodecException {
		if(!isLoad) throw new AMRCodecException("Not initialize CODEC");
		return amrEncode(amr_mode, pcmBuf, pcmBufLen, amrBuf, amrBufLen);
	}
	
	/**
	 * Perform AMR decoding
	 * @param amrBuf				AMR Data
	 * @param amrBufLen				Length of AMR Data
	 * @param pcmBuf				PCM Data
	 * @param pcmBufLen				Length of PCM Data
	 * @return	decoding result
	 * @throws AMRCodecException
	 */
	public int amrDecoding(byte[] amrBuf, int amrBufLen, byte[] pcmBuf, int pcmBufLen) throws AMRCodecException {
		if(!isLoad) throw new AMRCodecException("Not initialize CODEC");		
		return amrDecode(amrBuf, amrBufLen, pcmBuf, pcmBufLen);
	}
	
	/**
	 * Available AMR encoding mode
	 */
	public static final int MR475  =  0;/* 4.75 kbps */
	public static final int MR515  =  1;/* 5.15 kbps */
	public static final int MR59   =  2;/* 5.90 kbps */
	public static final int MR67   =  3;/* 6.70 kbps */
    public static final int MR74   =  4;/* 7.40 kbps */
    public static final int MR795  =  5;/* 7.95 kbps */
    public static final int MR102  =  6;/* 10.2 kbps */
    public static final int MR122  =  7;/* 12.2 kbps */
    public static final int MRDTX  =  8;/* DTX       */
    public static final int N_MODES = 9;/* number of modes  */

	private native void initialize();
	private native void destory();
	private native int amrEncode(int amr_mode, 
			byte[] pcmBuf, int pcmBufLen, byte[] amrBuf, int amrBufLen);
	private native int amrDecode(byte[] amrBuf, int amrBufLen, byte[] pcmBuf, int pcmBufLen);
}
