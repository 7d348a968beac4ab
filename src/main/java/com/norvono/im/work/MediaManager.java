/*
 * Coordinates the app's audio work as one shared instance: recording, file playback, and a
 * streaming player that is fed packets. It also keeps a table of audio message records keyed by
 * sender plus stream ID. Each recording or playback task runs on its own new thread and is held in
 * a field. Starting another task of the same kind first stops the one in that field. Incoming
 * stream packets are accepted only while the availability level is ALL or FILE. getAudioAvailLevel
 * forces that level to NONE whenever the screen is off or the app is in the background. Call init
 * before reading audioState or audioRecv, because both stay 0 until then.
 */
package com.norvono.im.work;

import com.norvono.audio.AMRCodec;
import com.norvono.im.data.AudioMessageInfo;
import com.norvono.im.data.IMAudio;
import com.norvono.im.data.Result;
import com.norvono.im.data.SessionContext;
import com.norvono.util.IMLog;

import java.util.Enumeration;
import java.util.Hashtable;

public class MediaManager
{
	/**
	 * Created on the first getInstance call and returned by every later call.
	 */
	private static MediaManager instance;
	
	// audio state
	public static final int AUDIO_STATE_AVAIL = 1;
	public static final int AUDIO_STATE_STREAMING = 2;
	public static final int AUDIO_STATE_RECORDING = 3;
	public static final int AUDIO_STATE_PLAYING = 4;

	/**
	 * Holds one of the AUDIO_STATE_* values. Playback tasks update it from their own threads
	 * through setAudioState.
	 */
	private int audioState;
	
	// audio source
	public static final int AUDIO_RECV_SPK = 1;
	public static final int AUDIO_RECV_CALL = 2;	
	
	/**
	 * Holds one of the AUDIO_RECV_* values, loaded from the system config by init.
	 */
	private int audioRecv;

	// audio data types
	public static final int AUDIO_TYPE_STREAMING = 1;
	public static final int AUDIO_TYPE_FILE = 2;
	public static final int AUDIO_TYPE_DUMMY = 3;
	
	// Audio data division
	public static final int AUDIO_DATA_DIV_CONTROL = 1;
	public static final int AUDIO_DATA_DIV_DATA = 2;

	// stream control bytes
	public final static byte AUDIO_STREAM_START = (byte)0x53;
	public final static byte AUDIO_STREAM_STOP = (byte)0x54;		
	public final static byte AUDIO_STREAM_END = (byte)0x45;
	
	private SessionContext context;
	
	public static final byte CODEC_AMR = 0x00;

	private Thread playStreamThread;
	/**
	 * Created lazily by playStream(IMAudio) or resetAudioPlay and set back to null by stopStream.
	 * While it is null, the stream control methods below do nothing.
	 */
	private PlayingAudioStreamTask playStream;
	private PlayingAudioFileTask streamPlayer;	
	/**
	 * Only one player runs at a time, because each playFile or playAudioCon call stops the
	 * previous player before starting a new one.
	 */
	private PlayingAudioTask player;	
	private RecordingAudioTask recordingAudio;	
	
	/**
	 * Stays null until the first addAudioInfo call, so lookups made before then return null.
	 */
	private Hashtable<String, AudioMessageInfo> audioList;
	
	private AudioMessageInfo currentAudioInfo;

	/**
	 * Starts at AUDIO_AVAIL_NONE (0), so stream packets are dropped until a level of ALL or FILE
	 * is set.
	 */
	private int audioAvailLevel;
	
	// audio availability levels
	public static final int AUDIO_AVAIL_NONE = 0;
	public static final int AUDIO_AVAIL_ALL = 1;
	public static final int AUDIO_AVAIL_FILE = 2;
	public static final int AUDIO_AVAIL_RECORDING = 3;
	
	public static MediaManager getInstance() {
		if(instance == null) {
			instance = new MediaManager();
		}
		return instance;
	}
	
	private MediaManager() {
		context = SessionContext.getInstance();
	}
	
	public void init() {
		audioState = AUDIO_STATE_AVAIL;
		// Reads the receive mode from the system config each time init runs, so a changed config
		// takes effect on the next init.
		audioRecv = context.getSystemConfig().getAudioRecvMode();
	}
	
	/**
	 * The key is the sender string with the stream ID appended: sender "u1" and stream 7 give
	 * "u17", while a null or empty sender gives "7". getAudioInfo and removeAudioInfo need a key
	 * built the same way.
	 */
	public void addAudioInfo(AudioMessageInfo audioInfo) {
		if(audioList == null) {
			audioList = new Hashtable<String, AudioMessageInfo>();
		}
		if(audioInfo.getFrom() == null || audioInfo.getFrom().length() == 0) {
			audioList.put(Integer.toString(audioInfo.getStreamID()), audioInfo);
		}
		else {
			audioList.put(audioInfo.getFrom() + audioInfo.getStreamID(), audioInfo);		
		}			
	}

	/**
	 * Returns null when the table was never created, when it is empty, or when the key is absent.
	 */
	public AudioMessageInfo getAudioInfo(String key) {
		if(audioList != null && !audioList.isEmpty()) {
			return audioList.get(key);
		}
		else {
			return null;
		}
	}		

	public AudioMessageInfo removeAudioInfo(String key) {
		if(audioList != null && !audioList.isEmpty()) {
			return audioList.remove(key);	
		}
		else {
			return null;
		}
		
	}	
	
	/**
	 * The task is kept in a field so that stopAudioRecording can stop it and return its message
	 * info.
	 */
	public void startAudioRecording(AudioMessageInfo audioInfo) {
		recordingAudio = new RecordingAudioTask(audioInfo);			
		new Thread(recordingAudio).start();	
	}

	/**
	 * Returns null if no recording is held. The field is cleared either way, so a second call also
	 * returns null.
	 */
	public AudioMessageInfo stopAudioRecording() {
		AudioMessageInfo aInfo = null;
		if(recordingAudio != null) {
			aInfo = recordingAudio.stop();
		}
		recordingAudio = null;
		return aInfo;
	}		
	
	
	/**
	 * Stops any current player before starting the new one. If an exception is thrown while the
	 * task is created or started, the call stops the player and sets code 113 with an error text;
	 * otherwise it returns the Result unchanged.
	 */
	public Result playFile(String path) {		
		Result result = new Result();
		try {
			if(player != null) {
				player.stop();
				player = null;					
			}			
			player = new PlayingAudioTask(path);
			new Thread(player).start();
		}
		catch(Exception e) {
			if(player != null) {
				player.stop();
			}			
			result.setCode(113);
			result.setText("MediaPlayer play-back error");			
		}
		return result;
	}	
	
	/**
	 * Works the same way as playFile(String), but the task is built from the message info.
	 */
	public Result playFile(AudioMessageInfo data) {		
		Result result = new Result();
		try {
			if(player != null) {
				player.stop();
				player = null;					
			}			
			player = new PlayingAudioTask(data);
			new Thread(player).start();
		}
		catch(Exception e) {
			if(player != null) {
				player.stop();
			}			
			result.setCode(113);
			result.setText("MediaPlayer play-back error");			
		}
		return result;
	}	
		
	public void stopFile() {
		if(player != null) {
			player.stop();
			player = null;					
		}		
	}	
	
	/**
	 * Any failure happens inside the task's own thread, so the returned Result carries no error
	 * from playback.
	 */
	public Result playFileByStream(AudioMessageInfo audioMsg) {
		Result result = new Result();
		stopFileByStream();			
		streamPlayer = new PlayingAudioFileTask(audioMsg);
		new Thread(streamPlayer).start();
		return result;
	}
	
	public void stopFileByStream() {
		if(streamPlayer != null) {
			// The earlier task is stopped only when its message play status is 1 or 3.
			// PlayingAudioFileTask sets status 1 when it starts and 2 when it stops. The field is
			// cleared in every case.
			if(streamPlayer.getPlayStatus() == 1 || streamPlayer.getPlayStatus() == 3) {
				streamPlayer.stop();
			}
			streamPlayer = null;
		}
	}	
	
	public void playStream() {
		if(playStream != null) {
			playStream.playStream();	
		}	
	}
	
	public void playStream(IMAudio au) {		
		// The check reads the field directly, so it does not apply the screen and foreground test
		// that getAudioAvailLevel performs. The first accepted packet starts the stream task's
		// thread.
		if(audioAvailLevel == AUDIO_AVAIL_ALL || audioAvailLevel == AUDIO_AVAIL_FILE) {
			if(playStream == null) {
				playStream = new PlayingAudioStreamTask();
				new Thread(playStream).start();
			}
			playStream.playStream(au);	
		}
	}
	
	public void stopStream() {
		if(playStream != null) {
			playStream.stopStream();
			// Discarding the task means the next accepted packet creates a new task and thread.
			playStream = null;
		}
	}
	
	public void clearStreamBuffer() {
		if(playStream != null) {
			playStream.clearBuffer();
		}
	}
	
	public void playStreamControlAtFront(IMAudio au) {		
		if(playStream != null) {
			playStream.playStreamControlAtFront(au);
		}
	}	
	
	public void changeAudioSource() {
		if(playStream != null) {
			playStream.setAudioTrack();
		}
	}
	
	public void terminate() {
		// The stream and the recording are stopped before the shared AMR codec instance is
		// destroyed.
		stopStream();
		stopAudioRecording();
		AMRCodec.getInstance().destoryCodec();		
	}
	
	/**
	 * Records with transType "R" stay in the table, and their receive-check task is terminated.
	 * Every other record is removed, using the key rebuilt the same way as in addAudioInfo.
	 */
	public void workForOffline() {
		if(audioList != null) {		
			Enumeration<AudioMessageInfo> e = audioList.elements();
			while(e.hasMoreElements()) {
				AudioMessageInfo ai = e.nextElement();
				// received audio: terminate its check task, otherwise drop it
				if(ai.getTransType().equals("R")) {
					ai.getCheckRecvAudioTask().terminate();
				}
				else {
					removeAudioInfo(ai.getFrom() == null ? Integer.toString(ai.getStreamID()) : ai.getFrom() + ai.getStreamID());
				}
			}
		}
	}

	// AMR frame payload size for the frame type in the header byte
	public static int getAMRFrameSize(byte header) {
		// Bits 3 to 6 of the header select the entry. For example, 0x3C shifts to 7 and gives 31,
		// and (byte)0x84 shifts to -16, which masks to 0 and gives 12. The mask keeps the index
		// between 0 and 15, and entries 9 to 15 keep their default of 0.
		short[] packedSize = new short[16];
		packedSize[0] = 12;
		packedSize[1] = 13;
		packedSize[2] = 15;
		packedSize[3] = 17;
		packedSize[4] = 19;
		packedSize[5] = 20;
		packedSize[6] = 26;
		packedSize[7] = 31;
		packedSize[8] = 5;
		int frameType = ((header) >> 3) & 0x0F ;
		return packedSize[frameType];
	}
	
	public int getAudioState() {
		return audioState;
	}

	public void setAudioState(int audioState) {
		this.audioState = audioState;
	}

	public int getAudioRecv() {
		return audioRecv;
	}

	public void setAudioRecv(int audioRecv) {
		this.audioRecv = audioRecv;
	}

	public RecordingAudioTask getRecordingAudio() {
		return recordingAudio;
	}

	public AudioMessageInfo getCurrentAudioInfo() {
		return currentAudioInfo;
	}

	public void setCurrentAudioInfo(AudioMessageInfo currentAudioInfo) {
		this.currentAudioInfo = currentAudioInfo;
	}

	/**
	 * When the screen is off or the app is in the background, the stored level is overwritten with
	 * NONE and the session's current screen is set to NONE. That reset persists, so
	 * playStream(IMAudio) also rejects packets until setAudioAvailLevel raises the level again.
	 */
	public int getAudioAvailLevel() {
		if(!IMManager.getInstance().getPowerManager().isScreenOn()) {
			audioAvailLevel = AUDIO_AVAIL_NONE;
			context.setCurrentScreen(AUDIO_AVAIL_NONE);

		}else if(!IMManager.getInstance().isAppForeground()) {
			audioAvailLevel = AUDIO_AVAIL_NONE;
			context.setCurrentScreen(AUDIO_AVAIL_NONE);

		}		
		return audioAvailLevel;
	}

	public void setAudioAvailLevel(int audioAvailLevel) {
		this.audioAvailLevel = audioAvailLevel;
	}

	public void resetAudioPlay() {
		// Only level ALL keeps or starts the stream task. Every other level, including FILE, stops
		// the stream and marks the audio state AVAIL.
		if(this.audioAvailLevel == MediaManager.AUDIO_AVAIL_ALL) {
			if(playStream == null) {
				playStream = new PlayingAudioStreamTask();
				new Thread(playStream).start();
			}
		}else {
			stopStream();
			IMLog.d("11", "111111111");
			this.audioState = MediaManager.AUDIO_STATE_AVAIL;
		}
	}
	

	/**
	 * Behaves like playFile(String), but also logs the exception before reporting code 113.
	 */
	public Result playAudioCon(String filePath)
	{
		Result result = new Result();
		try
		{
			if(player != null) {
				player.stop();
				player = null;					
			}			
			player = new PlayingAudioTask(filePath);
			new Thread(player).start();
		}
		catch(Exception e)
		{
			IMLog.e("[TALKY]", "Android Media Player", e);	
			if(player != null) {
				player.stop();
			}				
			result.setCode(113);
			result.setText("MediaPlayer play-back error");
		}		
		return result;
	}

	/**
	 * The same flow as above, but the task is built from a resource ID.
	 */
	public Result playAudioCon(int resId)
	{
		Result result = new Result();
		try
		{
			if(player != null) {
				player.stop();
				player = null;					
			}			
			player = new PlayingAudioTask(resId);
			new Thread(player).start();
		}
		catch(Exception e)
		{
			IMLog.e("[TALKY]", "Android Media Player", e);	
			if(player != null) {
				player.stop();
			}				
			result.setCode(113);
			result.setText("MediaPlayer play-back error");
		}		
		return result;	
	}	
}
