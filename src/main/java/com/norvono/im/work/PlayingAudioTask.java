/*
 * Plays one prerecorded clip with MediaPlayer, taken from a file path, from the first attachment
 * of a message, or from an app resource id. Each constructor prepares the player. run sets audio
 * state 4, sends 1006, starts playback, takes transient audio focus and listens for completion.
 * Natural completion reports 1008 and stop() reports 1007. Both go through one private stop that
 * releases the player and focus, sets audio state 1, and attaches the message info when there is
 * one.
 */
package com.norvono.im.work;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;

import com.norvono.im.data.AudioMessageInfo;
import com.norvono.im.data.SessionContext;

import java.io.FileInputStream;

public class PlayingAudioTask  implements MediaPlayer.OnCompletionListener, Runnable{
	MediaPlayer player;
	AudioManager audioManager;
	IMTaskManager taskMgr;
	MediaManager mediaMgr;
	AudioMessageInfo mAduioData;
	public PlayingAudioTask(String path)throws Exception{
		taskMgr=IMTaskManager.getIntance();
		mediaMgr = MediaManager.getInstance();
		setMediaPlayer(path);
	}
	public PlayingAudioTask(int type) throws Exception {
		taskMgr= IMTaskManager.getIntance();
		mediaMgr = MediaManager.getInstance();
		setMediaPlayer(type);
	 }
	public PlayingAudioTask(AudioMessageInfo audioinfo) throws Exception {
		taskMgr = IMTaskManager.getIntance();
		mediaMgr = MediaManager.getInstance();
		mAduioData = audioinfo;
		setMediaPlayer(audioinfo.getAttachments().get(0).getPath());
	}
	/**
	 * getAudioRecv 1 selects STREAM_MUSIC, and any other value STREAM_VOICE_CALL. The clip is
	 * addressed as an android.resource URI built from the package name and the id.
	 */
	public void setMediaPlayer(int type) throws Exception {
		 int audioStreamType = AudioManager.STREAM_VOICE_CALL;
		 if(mediaMgr.getAudioRecv() == 1){
			audioStreamType = AudioManager.STREAM_MUSIC;
		 }else if(mediaMgr.getAudioRecv() == 2){
			audioStreamType = AudioManager.STREAM_VOICE_CALL;
		 }
		Context context = SessionContext.getInstance().getSvcContext();
		player = new MediaPlayer();
		player.setDataSource(context, Uri.parse("android.resource://" + context.getPackageName() + "/" + type));
		player.setAudioStreamType(audioStreamType);
		player.prepare();
	}
	public void setMediaPlayer(String path) throws Exception {	
		int audioStreamType = AudioManager.STREAM_VOICE_CALL;
		 if(mediaMgr.getAudioRecv() == 1){
			audioStreamType = AudioManager.STREAM_MUSIC;
		 }else if(mediaMgr.getAudioRecv() == 2){
			audioStreamType = AudioManager.STREAM_VOICE_CALL;
		 }

		player = new MediaPlayer();
		FileInputStream fis = new FileInputStream(path);
		try {
			// The descriptor is handed to the player, and the stream is closed right after, even
			// if setDataSource throws.
			player.setDataSource(fis.getFD());
		} finally {
			fis.close();
		}
		player.setAudioStreamType(audioStreamType);
		player.prepare();		
	}
	public void run(){
		mediaMgr.setAudioState(4);
		taskMgr.sendOutMessage(1006);
		if(player != null){
			player.start();	
			// Must run before requestAudioFocus because it is what assigns audioManager.
			AudioFocusinit();
			audioManager.requestAudioFocus(mAudioFocusChangeListener,AudioManager.STREAM_MUSIC,AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
			player.setOnCompletionListener(this);
		}
	}

	public AudioManager.OnAudioFocusChangeListener mAudioFocusChangeListener =
		    new AudioManager.OnAudioFocusChangeListener() {

		        public void onAudioFocusChange(int focusChange) {
		        	// focus changes are ignored
		        }
		 };

	@Override
	public void onCompletion(MediaPlayer mp) {
		stop(1008);
	}
	public void stop() {
		stop(1007);
	}
	private void stop(int type){
		
		// A second stop skips the release because player is null, but it still sets the state and
		// sends the message again.
		if(player != null ){
			player.stop();
			AudioFocusinit();
			audioManager.abandonAudioFocus(mAudioFocusChangeListener);
			player.release();
			player = null;
		}
		mediaMgr.setAudioState(1);
		if(mAduioData != null){
			mAduioData.setPlayStatus(0);
			taskMgr.sendOutMessage(type, mAduioData);
		}else{
			taskMgr.sendOutMessage(type);
		}	
		
	}
	/**
	 * Looks up the AudioManager and drops any focus this listener holds before a new request.
	 */
	public void AudioFocusinit(){
		audioManager = (AudioManager)SessionContext.getInstance().getSvcContext().getSystemService(Context.AUDIO_SERVICE);
		audioManager.abandonAudioFocus(mAudioFocusChangeListener);
	}
}
