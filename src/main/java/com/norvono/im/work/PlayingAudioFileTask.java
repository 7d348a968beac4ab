/*
 * Plays an AMR file by reading it in chunks on its own thread and passing each chunk to
 * MediaManager's stream player as an IMAudio packet. The packets go in this order: a START control
 * packet, then data packets numbered from 1, then an END control packet once the file runs out.
 * The constructor marks the message as the current audio and takes the path of its first
 * attachment. stop may be called from another thread, and run checks the stop flag before reading
 * each chunk.
 */
package com.norvono.im.work;

import com.norvono.im.data.AudioMessageInfo;
import com.norvono.im.data.IMAudio;
import com.norvono.im.data.Result;
import com.norvono.im.data.SessionContext;
import com.norvono.im.ui.R;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/*
 * Amr-file play through common stream task
 */
public class PlayingAudioFileTask implements Runnable
{
	AudioMessageInfo msg;
	String path;
	SessionContext context;
	MediaManager mediaMgr;
	/**
	 * This is volatile because stop sets it from the caller's thread while run is looping on the
	 * task thread.
	 */
	volatile boolean isStop;
	/**
	 * Becomes true only after the START packet has been sent. The error handlers call stop only in
	 * that case.
	 */
	boolean isStartState;
	
	public PlayingAudioFileTask(AudioMessageInfo msg)
	{	
		this.msg = msg;
		mediaMgr = MediaManager.getInstance();
		context = SessionContext.getInstance();
		mediaMgr.setCurrentAudioInfo(msg);
		path = msg.getAttachments().get(0).getPath();
	}

	@Override
	public void run()
	{
		DataInputStream dis = null;
		msg.setPlayStatus(1);
		Result result = new Result();	
		try
		{
			dis = new DataInputStream(new FileInputStream(path));
			mediaMgr.setAudioState(MediaManager.AUDIO_STATE_PLAYING);	
			mediaMgr.playStream(new IMAudio(MediaManager.AUDIO_TYPE_FILE, MediaManager.AUDIO_DATA_DIV_CONTROL, 0, 1, new byte[] {MediaManager.AUDIO_STREAM_START}));
			isStartState = true;
			boolean isEnd = false;
			int seq = 0;
			int len = 0;
			
			// skip the AMR file header line
			dis.readLine();
			
			while (!isEnd && !isStop){ 
				// Each chunk of AMR frames is processed here
				byte[] fileBuffer = null;
				
				// The first chunk's length comes from the frame type in the first byte, and each
				// chunk holds ten frames. A type-7 header gives (31+1)*10 = 320 bytes, and every
				// later chunk reuses that length.
				if(seq == 0)
				{
					byte first = dis.readByte();
					len = (MediaManager.getAMRFrameSize(first) + 1) * 10;
					fileBuffer = new byte[len];
					fileBuffer[0]=first;
				
					int recv = dis.read(fileBuffer, 1, fileBuffer.length - 1);
					// A short read is sent trimmed to the bytes actually received and does not end
					// the loop; only -1 does. If the first read returns -1, the lone header byte
					// is still sent as a one-byte packet.
					if (recv == -1){
						mediaMgr.playStream(new IMAudio(MediaManager.AUDIO_TYPE_FILE, MediaManager.AUDIO_DATA_DIV_DATA, ++seq, 1, new byte[] {first}));
						isEnd = true;
					}else if(recv + 1 != len){
						byte[] buff = new byte[recv+1];
						System.arraycopy(fileBuffer, 0, buff, 0, recv+1);
						mediaMgr.playStream(new IMAudio(MediaManager.AUDIO_TYPE_FILE, MediaManager.AUDIO_DATA_DIV_DATA, ++seq, buff.length, buff));
					}else{
						mediaMgr.playStream(new IMAudio(MediaManager.AUDIO_TYPE_FILE, MediaManager.AUDIO_DATA_DIV_DATA, ++seq, len, fileBuffer));
					}
				}else { 
					fileBuffer = new byte[len];

					int recv = dis.read(fileBuffer);
					if (recv == -1){
						isEnd = true;
					}else if(recv != len){
						byte[] buff = new byte[recv];
						System.arraycopy(fileBuffer, 0, buff, 0, recv);
						mediaMgr.playStream(new IMAudio(MediaManager.AUDIO_TYPE_FILE, MediaManager.AUDIO_DATA_DIV_DATA, ++seq, buff.length, buff));
					}else{
						mediaMgr.playStream(new IMAudio(MediaManager.AUDIO_TYPE_FILE, MediaManager.AUDIO_DATA_DIV_DATA, ++seq, len, fileBuffer));
					}
				}
			} 
			
			// end of file reached: signal the end of the stream
			if (isEnd) {
				mediaMgr.playStream(new IMAudio(MediaManager.AUDIO_TYPE_FILE, MediaManager.AUDIO_DATA_DIV_CONTROL, 0, 1, new byte[] {MediaManager.AUDIO_STREAM_END}));
			}
			
		}
		catch (FileNotFoundException fe)
		{
			// Marks the task stopped without sending a message from stop, then sends the same 1007
			// message that stop(true) would.
			stop(false);
			IMTaskManager.getIntance().sendOutMessage(1007, msg);
		}
		catch (IOException ioe)
		{
			result.setCode(113);
			if(isStartState) {
				stop();
			}			
			IMTaskManager.getIntance().sendMessageAtFront(4003, context.getSvcContext().getResources().getString(R.string.error_msg_not_play_file));	
		}
		catch (Exception e)
		{
			result.setCode(113);
			if(isStartState) {
				stop();
			}			
			IMTaskManager.getIntance().sendMessageAtFront(4003, context.getSvcContext().getResources().getString(R.string.error_msg_not_play_file));			
		}
		finally
		{
			if (dis != null)
				try
				{
					dis.close();
				} catch (Exception e)
				{
				}
		}
	}
	
	
	
	public void stop()
	{
		stop(true);
	}
	
	public void stop(boolean isSendingStopPlay)
	{
		// The flag is set first so the loop exits at its next check. Then the queued stream data
		// is cleared, the message status becomes 2 and the audio state returns to AVAIL.
		isStop = true;
		this.mediaMgr.clearStreamBuffer();
		this.msg.setPlayStatus(2);
		mediaMgr.setAudioState(MediaManager.AUDIO_STATE_AVAIL);
		
		if(isSendingStopPlay)
		{
			IMTaskManager.getIntance().sendOutMessage(1007, msg);
		}

	}
	
	/**
	 * The status is read from the message, so MediaManager.stopFileByStream sees the changes made
	 * by run and stop.
	 */
	public int getPlayStatus() {
		return this.msg.getPlayStatus();
	}
}
