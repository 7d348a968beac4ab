/*
 * Thread that watches one incoming audio stream until it completes or is given up. It waits on
 * lock until notifyCheck signals new data, checks for gaps at every tenth chunk and after the
 * stream ends, and sends a NAK listing the gaps. When none remain after the end, it sends an
 * audio-done message and reports 1012. After the end, five NAK rounds two seconds apart are
 * allowed, and then the stream is marked terminated and reported as 1011. terminate lets another
 * thread stop it early.
 */
package com.norvono.im.work;

import com.norvono.im.data.AudioMessageInfo;
import com.norvono.im.data.IMAudio;
import com.norvono.im.data.MIMSConst;
import com.norvono.im.data.Result;
import com.norvono.im.data.SessionContext;
import com.norvono.util.IMLog;

public class CheckRecvAudioTask extends Thread {
	IMTaskManager taskMgr;
	MediaManager mediaMgr;

	boolean isDone;
	boolean isComplete;
	AudioMessageInfo audioMsg;

	int count;

	/**
	 * lock and isNotified form a signal: a notify that arrives before the thread waits sets
	 * isNotified, so the next pass skips the wait instead of missing it.
	 */
	Object lock;
	boolean isNotified;

	public CheckRecvAudioTask(AudioMessageInfo audioMsg) {
		this.audioMsg = audioMsg;
		count = 5;
		mediaMgr = MediaManager.getInstance();
		taskMgr = IMTaskManager.getIntance();
		lock = new Object();
	}
	public void run() {
		while(isDone == false) {
			if(audioMsg.isEndAudio()) {
				// count drops by one per NAK round after the end, so 0 means five rounds still
				// left gaps and the stream is given up.
				if(count == 0) {
					audioMsg.setDuration("(!)");
					audioMsg.getAttachments().get(0).setStat(MIMSConst.ATTACH_STAT_AUDIO_TERMINATE);
					if(audioMsg.getPlayStatus() != 4) {
						mediaMgr.playStream(new IMAudio(1, 1,
								0, 1, new byte[]{'E'}));
					}
					IMLog.d("11", "111111111111111");
					finish();
					taskMgr.sendOutMessage(1011, audioMsg);
					C2SAudioDone sendMsg = new C2SAudioDone();
					sendMsg.setFr(audioMsg.getFrom());
					sendMsg.setSi(audioMsg.getStreamID());
					sendMsg.process();
					return;
				}
			} else {
				synchronized (lock) {
					// Consumes a pending notification without blocking; otherwise it waits for
					// notifyCheck or stopCheck.
					if(isNotified == false) {
						try {
							lock.wait();
						} catch (Exception e) {
						}
					} else {
						isNotified = false;
					}
				}
				if(audioMsg.isEndAudio() == false) {
					// Before the end, the gap check runs only when the chunk count is a multiple
					// of 10. For example, 20 chunks triggers a check, while 23 waits for more.
					if(audioMsg.getAudioList() == null 
							|| audioMsg.getAudioList().size() % 10 != 0) 
						continue;
				}
			}
			String missingIndex = audioMsg.checkMissingIndex();
			if(missingIndex == null || missingIndex.length() == 0) {
				if (audioMsg.isEndAudio() == false) {
					continue;
				}
				finish();
				// Message type 1 while the audio state is 3 only logs. Otherwise an 'E' stream is
				// queued to the player unless the play status is 4.
				if(audioMsg.getMessageType() == 1 
						&& mediaMgr.getAudioState() == 3) {
					IMLog.e("[TALKY]","getAudioState3 : "+ mediaMgr.getAudioState());
				} else if(audioMsg.getPlayStatus() != 4) {
					mediaMgr.playStream(new IMAudio(1, 1,
							0, 1, new byte[]{'E'}));
				}
				C2SAudioDone sendMsg = new C2SAudioDone();
				sendMsg.setFr(audioMsg.getFrom());
				sendMsg.setSi(audioMsg.getStreamID());
				Result result = sendMsg.process();
				// isComplete records whether the done message got code 0.
				if(result.getCode() == 0) {
					isComplete = true;
				}
				audioMsg.getAttachments().get(0).setStat(MIMSConst.ATTACH_STAT_AUDIO_DONE);
				taskMgr.sendOutMessage(1012, audioMsg);
				break;
			} else {
				C2SAudioNAK sendMsg = new C2SAudioNAK();
				sendMsg.setFr(audioMsg.getFrom());
				sendMsg.setSi(audioMsg.getStreamID());
				sendMsg.setSn(missingIndex);

				sendMsg.process();
				if(audioMsg.isEndAudio()) {
					count--;
					try {
						Thread.sleep(2000);
					} catch (Exception e) {
					}
				}continue;
			}	
		}
	}
	public void terminate() {
		stopCheck();
		// Without a successful done message, the stream is marked terminated with duration "(!)"
		// and reported as 1011.
		if(isComplete == false) {
			audioMsg.setDuration("(!)");
			audioMsg.getAttachments().get(0).setStat(MIMSConst.ATTACH_STAT_AUDIO_TERMINATE);
			if(audioMsg.getPlayStatus() != 4) {
				mediaMgr.playStream(new IMAudio(1, 1,
						0, 1, new byte[]{'E'}));
			}
			finish();
			taskMgr.sendOutMessage(1011, audioMsg);
		} else {
			finish();
			taskMgr.sendOutMessage(1012, audioMsg);
		}
	}
	public void finish() {
		if(SessionContext.getInstance().getRecvAudioHandler() != null)
			SessionContext.getInstance().getRecvAudioHandler().setBeginDone(false, audioMsg);
		audioMsg.storeAudio();
		audioMsg.getConv().addMessage(audioMsg, false);
		audioMsg.clearRawData();
		// The audio state goes back to 1 only when no chunk list remains or it is empty.
		if(audioMsg.getAudioList() == null || audioMsg.getAudioList().size() == 0) {
			mediaMgr.setAudioState(1);
		}
		mediaMgr.removeAudioInfo(audioMsg.getFrom() + audioMsg.getStreamID());
		isDone = true;
	}
	public void stopCheck() {
		// isNotified is set before notify, so a thread not yet waiting skips the wait and sees
		// isDone on its next check.
		isDone = true;
		isNotified =true;
		synchronized (lock) {
			lock.notify();
		}
	}
	public void notifyCheck() {
		isNotified = true;
		synchronized (lock) {
			lock.notify();
		}
	}
}
