/*
 * Plays short effect sounds through a SoundPool on the music stream. create builds the pool, the
 * index-to-sample map, the index-to-stream map and the AudioManager, and it must run before any
 * other call. load registers a resource under a caller-chosen index. play and playLoop record each
 * resulting stream id by index, so stop, pause and resume can reach each sound separately.
 */
package com.norvono.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

public class EffectSound
{
    private AudioManager mAudioManager;
    private SoundPool mSoundPool;
    private HashMap<Integer, Integer> mSoundPoolMap;
    private HashMap<Integer, Integer> mStreamMap;
    /**
     * Ready-made index 101 for callers to pass to load and play.
     */
    public int CALL_RECORD_OVER_TIME= 101;
    private Context mContext;
    
    public EffectSound(Context theContext)
    {
        mContext = theContext;
    }
    
    /*
     * Populate the SoundPool.
     */
    public void create()
    {
        mSoundPool = new SoundPool(16, AudioManager.STREAM_MUSIC, 0);
        mSoundPoolMap = new HashMap<Integer, Integer>();
        mStreamMap = new HashMap<Integer, Integer>();
        mAudioManager = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);
    }
    
    /*
     * Destroy the SoundPool.
     */
    public void destroy()
    {
        if (mSoundPoolMap != null) {
            
            Collection<Integer> soundIds = mSoundPoolMap.values();
            Iterator<Integer> soundIdsIter = soundIds.iterator();
            
            while (soundIdsIter.hasNext()) {
                int soundId = soundIdsIter.next().intValue();
                
                mSoundPool.unload(soundId);
            }
            
            mSoundPoolMap = null;
        }
        
        mSoundPool.release();
    }
    
    
    /*
     * Load the sound resource and register it under the given index.
     */
    public void load(int index, int resId)
    {
        mSoundPoolMap.put(index, mSoundPool.load(mContext, resId, 1));
    }
    
    /*
     * Play the sound specified by the given soundID.
     */
    public void play(int index)
    {
        int streamVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        
        // Playing an index again overwrites its stored stream id, so later stop, pause or resume
        // calls reach only the newest stream for it. An index that was never loaded makes get
        // return null, and intValue then throws NullPointerException.
        mStreamMap.put(index, mSoundPool.play(mSoundPoolMap.get(index).intValue(), streamVolume, streamVolume, 1, 0, 1f));
    }
    
    
    /*
     * Play the sound specified by the given soundID.
     * loop
     */
    public void playLoop(int index)
    {
        int streamVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        
        // Loop count -1 repeats until stop is called for the same index.
        mStreamMap.put(index, mSoundPool.play(mSoundPoolMap.get(index).intValue(), streamVolume, streamVolume, 1, -1, 1f));
    }
    
    
    public void stop(final int index)
    {
        mSoundPool.stop(streamId(index));
    }
    
    
    public void pause(final int index)
    {
        mSoundPool.pause(streamId(index));
    }
    
    
    public void resume(final int index)
    {
        mSoundPool.resume(streamId(index));
    }
    
    
    /**
     * An index that was never played yields 0, which matches no live SoundPool stream, so the
     * stop, pause or resume call has no effect.
     */
    private int streamId(int index)
    {
        Integer streamId = mStreamMap.get(index);
        return streamId != null ? streamId.intValue() : 0;
    }
    
    
}
