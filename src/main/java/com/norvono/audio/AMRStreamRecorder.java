package com.norvono.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;

public class AMRStreamRecorder {
	public static final int CMD_QUIT_RECORDING = 1;
	public static final int CMD_READ_RECORDING_DATA = 2;
	
	private static final int SOURCE = MediaRecorder.AudioSource.MIC;
	private static final int SAMPLE_RATE = 8000;
	private static final int CONF = AudioFormat.CHANNEL_CONFIGURATION_MONO;
	private static final int FORMAT = AudioFormat.ENCODING_PCM_16BIT;
	private static final int MIN_BUF_SIZE = 6400;
	
	private int minBufSize;
	private int encBufSize;
	private Handler amrHandler;
	private AMRBlockList encList;
	private AudioRecord audioRecord;
	private boolean isStart;
	private boolean isStopEncoding;
	private boolean isStopReading;
	private Object readLock = new Object();
	private Object encLock = new Object();
	private PCMBuffer rawList;
	private AMRCodec codec;

	/**
	 * Constructor
	 * @param encList		Container of AMR block
	 */
	public AMRStreamRecorder(AMRBlockList encList) {
		minBufSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, CONF, FORMAT);
		if(minBufSize <= MIN_BUF_SIZE) minBufSize = MIN_BUF_SIZE;
		encBufSize = 1024;	//makes AMR Block
		rawList = new PCMBuffer(MIN_BUF_SIZE);	//PCM Container
		this.encList = encList;
	}

	/**
	 * Initialize AudioRecord(voice recording), AMR Codec
	 * @return 	 true - OK, false - Error
	 */
	public boolean init() {
		boolean ret = true;
		
		audioRecord = new AudioRecord(SOURCE, SAMPLE_RATE, CONF, FORMAT, minBufSize);
		if(audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
			// Error
			audioRecord.release();
			audioRecord = null;
			ret = false;
		} else {
			codec = AMRCodec.getInstance();
			codec.init(); // init codec.
			isStart = false;
			new Thread(encodeAudio).start();	//thread for encoding
			new Thread(getAudio).start();		//thread for reading data from voice recorder
		}
		return ret;
	}

	/**
	 * Voice recording is started from audio recorder.
	 */
	public void startRecord() {
		if(audioRecord == null || audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
			// Invalid Start!
		} else {
			audioRecord.startRecording();
			isStart = true;
			synchronized(readLock) {
				readLock.notify();
			}
		}
	}

	/**
	 * Voice recording is stopped.
	 */
	public void stopRecord() {
		if(!isStopReading) isStopReading = true;
		synchronized(readLock){
			readLock.notify();
		}
	}

	/**
	 * Release voice recorder.
	 */	
	public synchronized void destroy() {
		if(audioRecord != null) {
			audioRecord.stop();
			audioRecord.release();
			audioRecord = null;
		}
	}
	
	private Runnable getAudio = new Runnable() {
		@Override
		public void run() {
			byte[] b = new byte[minBufSize];
			synchronized(readLock) {
				try {
					if(isStart) {
						;
					} else {
						if(audioRecord.getState() == AudioRecord.RECORDSTATE_RECORDING) {
							;
						} else {
							readLock.wait();
						}
					}
				} catch(Exception e) {
					;
				}
			}
			int size = 0;
			
			while(!isStopReading) {
				
				size = audioRecord.read(b, 0, b.length);
				if(size > 0) {
					//Store PCM data
					rawList.add(new AudioDataBlock(b, size));

					//Notify!
					synchronized(encLock) {
						encLock.notify();
					}
				} else {
					// audioRecord.read error
				}
			}
				
			rawList.setEndPCMReading(true);
			
			// Release
			destroy();
			
			// Encoding Thread terminate.
			isStopEncoding = true;
			AudioDataBlock b2 = new AudioDataBlock();
			b2.setLength(AMRBlock.END_OF_AUDIO);
			rawList.addEmpty(b2);				// last PCM block for notifying end of PCM data.
			
			synchronized(encLock) {				// to make sure thread to encode AMR is executed.
				encLock.notify();
			}	
				
		}
	};
	
	private Runnable encodeAudio = new Runnable() {

		@Override
		public void run() {
			byte[] encBuf = new byte[encBufSize];	//amr block
			
			while(true) {
				try {
					// Encode PCM to AMR
					while(true) {
						AudioDataBlock b = rawList.remove(0);
						
						if(b.getLength() != AMRBlock.END_OF_AUDIO) {
							int ret = codec.amrEncoding(AMRCodec.MR122, b.getData(), b.getLength() >> 1, encBuf, encBuf.length);
							
							AMRBlock block = new AMRBlock(false);
							block.setBuffer(encBuf, ret);
							encList.add(block);
						} else break;
					}
					
					break;	// exit thread
				} catch(IndexOutOfBoundsException e) {
					
					// No PCM data yet: wait for more unless reading has ended
					if(!isStopEncoding) {
						synchronized(encLock) {
							try {
								// waiting for PCM data...
								encLock.wait();
							} catch(Exception e2) {
								;
							}
						}
					} else break;
				} catch(AMRCodecException e) {
					stopRecord();
					break;
				}
			}
			AMRBlock block = new AMRBlock(false);
			block.setLen(AMRBlock.END_OF_AUDIO);
			encList.add(block);	// OUTPUT AMR
		}
	};
}
