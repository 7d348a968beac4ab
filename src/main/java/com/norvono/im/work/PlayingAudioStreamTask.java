/*
 * Plays a queue of voice data through an AudioTrack on a worker thread. Producers add decoded PCM
 * blocks or control markers to the shared list buf under lockPCMData, then call playStream() to
 * wake the worker through lock. run waits on lock while the list is empty, then drains it. It
 * writes PCM to the track and turns 'S', 'E' and 'T' markers into play-status updates and outgoing
 * messages. setAudioTrack rebuilds the track under lockAudioTrack, and stopStream sets the flag
 * and wakes the worker, which then clears the queue, reports the end unless a stop marker already
 * did, and releases the track.
 */
package com.norvono.im.work;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.norvono.audio.AMRCodec;
import com.norvono.audio.AMRCodecException;
import com.norvono.im.data.AudioMessageInfo;
import com.norvono.im.data.IMAudio;

import java.util.ArrayList;

public class PlayingAudioStreamTask implements Runnable {
	public static final int SAMPLEPERSEC = 8000;
	/**
	 * Byte size of the PCM output buffer allocated for each decoded block of ten frames.
	 */
	public static final int MIN_BUF_SIZE = 6400;
	public static final int STREAM_PLAY_SLEEP_COUNT = 4;
	/**
	 * Divisor the recording task uses to turn an encoded audio length into a frame count.
	 */
	public static final int AMR_FRAME_SIZE = 320;
	private AudioTrack audioTrack;
	private MediaManager mediaMgr;
	private IMTaskManager taskMgr;
	/**
	 * Queue shared between producer threads and run; every access is guarded by lockPCMData.
	 */
	private ArrayList<PCMData> buf;
	private boolean isPlayData;
	/**
	 * Set by stopStream(); both loops in run exit once it is true.
	 */
	private boolean stopStream;
	private int minBufSize;
	private boolean startYN;
	private int audioPlayCount;
	/**
	 * False means the next PCM block must call play() on the track before writing.
	 */
	private boolean isNotFirstPlay;
	private Object lock;
	private Object lockAudioTrack;
	private Object lockPCMData;
	/**
	 * True while setAudioTrack is replacing the track, so the PCM writer waits on lockAudioTrack.
	 */
	private boolean isLockAudioTrack;
	private AMRCodec codec;
	public PlayingAudioStreamTask() {
		mediaMgr = MediaManager.getInstance();
		taskMgr = IMTaskManager.getIntance();
		buf = new ArrayList<PCMData>();
		lock = new Object();
		lockAudioTrack = new Object();
		lockPCMData = new Object();
		codec = AMRCodec.getInstance();
		codec.init();
		
		// The track is created with four times this minimum as its buffer.
		minBufSize = AudioTrack.getMinBufferSize(SAMPLEPERSEC,
				AudioFormat.CHANNEL_CONFIGURATION_MONO,
				AudioFormat.ENCODING_PCM_16BIT);
	}

	/**
	 * Picks the output stream from getAudioRecv: 1 selects STREAM_MUSIC and anything else
	 * STREAM_VOICE_CALL. It then releases any current track and builds a new streaming one,
	 * returning false if it fails to initialise.
	 */
	public boolean setAudioTrack(){
		int audioStreamType = AudioManager.STREAM_VOICE_CALL;
		if(mediaMgr.getAudioRecv() == 1){
			audioStreamType = AudioManager.STREAM_MUSIC;
		}else if(mediaMgr.getAudioRecv() == 2){
			audioStreamType = AudioManager.STREAM_VOICE_CALL;
		}
		// Raised before entering the lock, so a writer that gets lockAudioTrack first sees the
		// flag, waits, and is woken by the notify below once the new track exists.
		isLockAudioTrack = true;
		synchronized (lockAudioTrack) {
			if (audioTrack != null && audioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
					if (audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
						audioTrack.stop();
					}	
				audioTrack.release();
				audioTrack = null;
			}
			audioTrack = new AudioTrack(audioStreamType, SAMPLEPERSEC,
					AudioFormat.CHANNEL_CONFIGURATION_MONO,
					AudioFormat.ENCODING_PCM_16BIT, minBufSize * 4,
					AudioTrack.MODE_STREAM);
			
			if(audioTrack.getState() != AudioTrack.STATE_INITIALIZED){
				
				audioTrack.release();
				lockAudioTrack.notify();
				return false;
			}	
			lockAudioTrack.notify();
			isLockAudioTrack = false;
		}
	
		// Forces the next PCM block to start playback on the new track.
		isNotFirstPlay = false;
		return true;
	}
	public void run() {
		if(!setAudioTrack())return;
		
		stopStream = false;
		isNotFirstPlay = false;
		isPlayData = false;
		startYN = false;
		int audioType = 0;
		boolean isAlreadyStopEvent = false;
		PCMData pcm = null;
		AudioMessageInfo audioInfo;
		while (!stopStream) {
			if (!isPlayData) {
				// Checking for emptiness and waiting under lock means a producer's notify, which
				// also needs lock, cannot land between the check and the wait and be lost.
				synchronized (lock) {
					try {
						boolean isEmpty;
						synchronized (lockPCMData) {
							isEmpty = buf.isEmpty();
						}
						if (isEmpty && !stopStream) {
							lock.wait();
						}
					} catch (Exception e) {
						// An interrupt ends run here without releasing the track or sending any
						// end message.
						return;
					}
				}
				isPlayData = true;
			}

			while (!stopStream) {
				try {
					synchronized (lockPCMData) {
						// On an empty list remove(0) throws IndexOutOfBoundsException, which is
						// how the inner loop learns the queue has drained.
						pcm = buf.remove(0);
					}
					
					if (pcm == null){
						 continue;
					}
					
					// div 1 carries a control marker, other values carry decoded PCM
					if (pcm.div == 1) {
						
						// Start marker: type 1 sets status 3 and sends 1023, while type 2 sets
						// status 1 and sends nothing. The type is kept for the end reports.
						if (pcm.data[0] == 'S') {
							startYN = true;
							audioPlayCount = 0;
							audioType = pcm.type;
							audioInfo = mediaMgr.getCurrentAudioInfo();
							if (audioType == 1) {
								if(audioInfo != null)audioInfo.setPlayStatus(3);	
								taskMgr.sendOutMessage(1023, audioInfo);
							} else if (audioType == 2) {
								if(audioInfo != null)audioInfo.setPlayStatus(1);	
								
							}
						} else if (pcm.data[0] == 'E') {
							// End marker: stops the track, sets audio state 1 and status 0, then
							// sends 1024 for type 1 or 1008 for type 2.
							isAlreadyStopEvent = true;
							startYN = false;
							if (audioTrack != null
									&& audioTrack.getState() == AudioTrack.STATE_INITIALIZED 
									&& audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
								audioTrack.stop();
							}

							mediaMgr.setAudioState(1);
							audioInfo = mediaMgr.getCurrentAudioInfo();
							if (audioType == 1) {
								if(audioInfo != null)audioInfo.setPlayStatus(0);	
								taskMgr.sendOutMessage(1024, audioInfo);
							} else if (audioType == 2) {
								if(audioInfo != null)audioInfo.setPlayStatus(0);
								taskMgr.sendOutMessage(1008, audioInfo);
							}
							continue;
						} else if (pcm.data[0] == 'T') {
							// Stop marker: same as the end marker, but with status 4 for type 1 or
							// status 2 and message 1007 for type 2.
							isAlreadyStopEvent = true;
							startYN = false;
							if (audioTrack != null
									&& audioTrack.getState() == AudioTrack.STATE_INITIALIZED 
									&& audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
								audioTrack.stop();
							}

							mediaMgr.setAudioState(1);
							audioInfo = mediaMgr.getCurrentAudioInfo();
							if (audioType == 1) {
								if(audioInfo != null)audioInfo.setPlayStatus(4);	
								taskMgr.sendOutMessage(1024, audioInfo);
							} else if (audioType == 2) {	
								if(audioInfo != null)audioInfo.setPlayStatus(2);
								taskMgr.sendOutMessage(1007, audioInfo);
							}
							continue;
						} else {
							continue;
						}
						
					} else {
						
						synchronized (lockAudioTrack) {
							// Blocks while setAudioTrack is swapping the track; its notify
							// releases this wait.
							if(isLockAudioTrack){
								try {
									lockAudioTrack.wait();
								} catch (Exception e) {
									//no process
								}
							}
							audioPlayCount++;
							if (!isNotFirstPlay) {
								if(audioTrack != null)audioTrack.play();								
								isNotFirstPlay = true;
							}
							if (audioTrack != null && audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
								audioTrack.write(pcm.data, 0, pcm.length);
							}
						}
						continue;
					} // if
					
				} catch (IndexOutOfBoundsException e) {
					// Queue drained: audio state returns to 1 only if no start marker is active.
					// The flags reset so the outer loop waits again and the next block restarts
					// play.
					if(!startYN) mediaMgr.setAudioState(1);
					isPlayData = false;
					isNotFirstPlay = false;
					break;
				}
				// Reached after a start marker, so a later shutdown without an end marker still
				// gets reported.
				isAlreadyStopEvent = false;
			} // while
		} //while
		if(stopStream){
			synchronized (lockPCMData) {
				buf.clear();
			}
		}
		// Sends a final report when the stream stopped without an 'E' or 'T' marker being handled
		// last.
		if(!isAlreadyStopEvent){
			audioInfo = mediaMgr.getCurrentAudioInfo();
			if (audioType == 1) {	
				if(audioInfo != null)audioInfo.setPlayStatus(0);
				taskMgr.sendOutMessage(1024, audioInfo);
			} else if (audioType == 2) {
				if(audioInfo != null)audioInfo.setPlayStatus(2);
				taskMgr.sendOutMessage(1007, audioInfo);
			}
		}
		
		 
		if (audioTrack != null && audioTrack.getState() == AudioTrack.STATE_INITIALIZED && audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING)
			audioTrack.stop();
		stop();
		mediaMgr.setAudioState(1);
	}

	/**
	 * Inserts the marker at index 0 so it runs before any PCM still queued.
	 */
	public void playStreamControlAtFront(IMAudio ima) {		
		synchronized (lockPCMData) {
			buf.add(0, new PCMData(ima.getType(), ima.getDiv(), ima.getbAudio(),
					ima.getbAudio().length));
		}
		playStream();
	}

	/**
	 * Markers (div 1) are queued as they are, and other payloads are AMR-decoded first.
	 */
	public void playStream(IMAudio ima) {	
		if(ima.getDiv() == 1){	
			synchronized (lockPCMData) {
				buf.add(new PCMData(ima.getType(), ima.getDiv(), ima.getbAudio(),
						ima.getbAudio().length));
			}
			playStream();
		}else{	
			playStream(ima.getType(), ima.getbAudio());
		}
	}

	/**
	 * Takes the frame size from the first byte's header, adds one byte for that header, and
	 * decodes in blocks of ten frames. For example, a frame size of 31 gives 32-byte frames and
	 * 320-byte blocks, so 700 bytes decode as 320, 320 and 60. Input no longer than one frame is
	 * not decoded.
	 */
	public void playStream(int type, byte[] au) {
		
		int auSize = au.length;
		int rem = auSize;
		int i = 0;
		int frameLen;
		int frameSize = MediaManager.getAMRFrameSize(au[0]);
		if(au.length > frameSize){
			frameLen = frameSize + 1;
			// decode ten frames per block
			int blockLen = frameLen * 10;
			while (rem > 0) {
				int startPos = i * blockLen;
				int sz = rem;
				if (rem > blockLen) {
					sz = blockLen;
				}
				byte[] aa = new byte[sz];
				System.arraycopy(au, startPos, aa, 0, sz);
				byte[] pcmBuf = new byte[MIN_BUF_SIZE];
				int pcmLen = 0;
				try {
					pcmLen = codec.amrDecoding(aa, aa.length, pcmBuf, pcmBuf.length);
					// Doubled so the count, read as 16-bit samples, becomes the byte length passed
					// to write.
					pcmLen <<= 1;
				} catch (AMRCodecException e) {
					// A decode error drops the remaining blocks, while blocks already queued still
					// play.
					return;
				}
				synchronized (lockPCMData) {
					buf.add(new PCMData(type, 2, pcmBuf, pcmLen));
				}
				playStream();
				rem = rem - sz;// 剩余长度
				i++;
			}
		}
	}

	/**
	 * Wakes the worker unless the audio state is 3.
	 */
	public void playStream() {
		if (mediaMgr.getAudioState() != 3) {
			synchronized (lock) {
				try {
					lock.notify();
				} catch (Exception e) {
					//no process
				}
			}
		}
	}
	public void clearBuffer(){
		synchronized(lockPCMData){
			buf.clear();
		}
	}
	public void stopStream() {
		stopStream = true;
		synchronized (lock) {
			try {
				lock.notify();
			} catch (Exception e) {
				//no process
			}
		}
	}

	/**
	 * Releases the track without stopping it.
	 */
	public void stop() {
		if (audioTrack != null) {
			audioTrack.release();
		}
	}

	public boolean isStopStream() {
		return stopStream;
	}

}
