/*
 * Records or forwards a voice message and sends it to the server as a begin request, audio chunks
 * and an end request. run first waits out the minimum recording time and gives up quietly if
 * stopped by then. Message type 1 sends the first entry already in the message's audio list as one
 * chunk. Other types start an AMRStreamRecorder and poll encList every DURATION ms, sending blocks
 * through process until a block of length -1 arrives. Both paths attach the message to a
 * conversation and send 1013 once the begin request succeeds.
 */
package com.norvono.im.work;

import com.norvono.audio.AMRBlock;
import com.norvono.audio.AMRBlockList;
import com.norvono.audio.AMRStreamRecorder;
import com.norvono.im.data.AudioMessageInfo;
import com.norvono.im.data.Conversation;
import com.norvono.im.data.ConversationList;
import com.norvono.im.data.IMAudio;
import com.norvono.im.data.MIMSConst;
import com.norvono.im.data.MessageList;
import com.norvono.im.data.Result;
import com.norvono.im.data.SessionContext;

public class RecordingAudioTask implements Runnable {
	private static final int DURATION = 200;
	private static final int ON_RECORD = 1;
	private static final int END_OF_RECORD = -1;

	public AudioMessageInfo audioInfo;
	/**
	 * Set by stop() from another thread and read by run.
	 */
	volatile boolean isStop;
	private static final int BUF_SIZE = 1024;
	AMRStreamRecorder recorder;
	AMRBlockList encList;
	/**
	 * Count of encoded blocks received; the first is held back and sent together with the second.
	 */
	int ac = 0;
	private static final int BUFFERING_CNT = 2;
	/**
	 * With BUFFERING_CNT of 2 only one block is buffered, so a single slot is enough.
	 */
	byte[][] firstAudio;
	int firstAudioSize;
	boolean isEndOfAudio;
	MediaManager mediaMgr;
	IMTaskManager taskMgr;
	SessionContext context;
	MessageList msgList;
	long minRecordingTime;
	long maxRecordingTime;
	/**
	 * Index of the last chunk sent; the first real chunk gets 1.
	 */
	int ai = 0;

	public RecordingAudioTask(AudioMessageInfo audioInfo) {
		this.audioInfo = audioInfo;
		this.encList = new AMRBlockList();
		mediaMgr = MediaManager.getInstance();
		context = SessionContext.getInstance();
		taskMgr = IMTaskManager.getIntance();
		msgList = context.getMessageList();
		minRecordingTime = context.getSystemConfig().getMinRecordTime();
		maxRecordingTime = context.getMaxRecordingTime();
		firstAudio = new byte[1][];
	}

	@Override
	public void run() {
		audioInfo.setRecordStartTime(System.currentTimeMillis());
		try {
			long currentTime = audioInfo.getRecordStartTime();
			// Sleeps for whatever remains of the minimum time. A negative remainder makes sleep
			// throw, which is caught, so there is no wait.
			Thread.sleep(minRecordingTime
					- (System.currentTimeMillis() - currentTime));
		} catch (Exception e) {
			// no process
		}
		// Stopped within the minimum time: nothing is sent to the server.
		if (isStop) {
			mediaMgr.setAudioState(1);
			return;
		} else {
			taskMgr.sendOutMessage(1036, audioInfo);
		}
		long currentTime;
		boolean isRecTime = false;

		if (audioInfo.getMessageType() == 1) {
			mediaMgr.addAudioInfo(audioInfo);
			Result result = sendC2SBeginAudio();
			if (result.getCode() != 0) {
				mediaMgr.setAudioState(1);
				taskMgr.sendOutMessage(1040, audioInfo);
				if (!isStop) {
					stop();
				}
				return;
			}
			audioInfo.setRecvBeginAudioResp(true);

			Conversation conv = audioInfo.getConv();
			if (conv == null) {
				conv = ConversationList.getInstance().makeConversation(
						audioInfo);
				audioInfo.setConv(conv);
				audioInfo.setConvID(audioInfo.getConv().getConvID());
				conv.setThreadID(audioInfo.getThreadID());
				conv.addMessage(audioInfo, false);
			} else {
				conv.setThreadID(audioInfo.getThreadID());
				conv.addMessage(audioInfo, false);
			}
			taskMgr.sendOutMessage(1013, audioInfo);

			Result sendAudioResult = sendAudio(0, null);
			stop();
			if (audioInfo.getAudioList() != null
					&& audioInfo.getAudioList().first() != null) {
				// Overrides the elapsed-time duration stop() just set with 200 ms per frame, so
				// 1600 bytes give 5 frames and "1000".
				int totalFrameSize = audioInfo.getAudioList()
						.first().getLength()
						/ PlayingAudioStreamTask.AMR_FRAME_SIZE;
				int durationInt = DURATION * totalFrameSize;
				String duration = Integer.toString(durationInt);
				audioInfo.setDuration(duration);
			}

			Result endAudioResult = sendC2SEndAudio();
			// "(!)" marks a message whose audio or end request failed.
			if (sendAudioResult.getCode() != 0 || endAudioResult.getCode() != 0) {
				audioInfo.setDuration("(!)");
			}

		} else {
			recorder = new AMRStreamRecorder(encList);
			if (!recorder.init()) {

				mediaMgr.setAudioState(1);
				return;
			}
			mediaMgr.addAudioInfo(audioInfo);
			recorder.startRecord();
			Result result = sendC2SBeginAudio();
			if (result.getCode() != 0) {
				mediaMgr.setAudioState(1);
				if (result.getAddition() != null) {
					// A begin failure whose error key is "103001" skips message 1040, but the
					// state reset and stop still happen.
					if (!((IMError) result.getAddition()).getErrorLocKey().trim().equals("103001"))
						taskMgr.sendOutMessage(1040, audioInfo);
				} else {
					taskMgr.sendOutMessage(1040, audioInfo);
				}

				if (!isStop) {
					stop();
				}
				return;
			}

			audioInfo.setRecvBeginAudioResp(true);

			Conversation conv = audioInfo.getConv();
			if (conv == null) {
				conv = ConversationList.getInstance().makeConversation(
						audioInfo);

				audioInfo.setConv(conv);
				audioInfo.setConvID(audioInfo.getConv().getConvID());
				conv.setThreadID(audioInfo.getThreadID());
				conv.addMessage(audioInfo, false);
			} else {
				conv.setThreadID(audioInfo.getThreadID());
				conv.addMessage(audioInfo, false);
			}

			taskMgr.sendOutMessage(1013, audioInfo);

			while (true) {
				// read returning null means nothing new, and process answers ON_RECORD.
				int ret = process(encList.read());

				// 停止录音
				if (ret == END_OF_RECORD) {
					break;
				}

				try {
					Thread.sleep(DURATION);
				} catch (Exception e) {
					// no process
				}
				if (maxRecordingTime != 0) {
					currentTime = System.currentTimeMillis()
							- audioInfo.getRecordStartTime();
					// stop() only halts the recorder, and the loop keeps draining until the end
					// block arrives.
					if (currentTime > maxRecordingTime) {
						isRecTime = true;
						stop();
					}
				}
			}
		}
		if (isRecTime) {
			taskMgr.sendOutMessage(1022, audioInfo);
		}
		mediaMgr.setAudioState(1);
		mediaMgr.playStream();
	}

	/**
	 * Returns END_OF_RECORD after seeing a length -1 block, else ON_RECORD. Blocks go out as:
	 * block 1 buffered, then blocks 1 and 2 merged as chunk 1, then block 3 as chunk 2.
	 */
	public int process(AMRBlock[] amrblocks) {
		if (amrblocks == null) {
			return ON_RECORD;
		}

		for (int i = 0; i < amrblocks.length; i++) {
			AMRBlock la = amrblocks[i];
			int len = la.getLen();

			if (len == -1) {
				boolean sendFailed = false;
				// If the end block arrives before a second block, the single buffered block is
				// sent alone before the end request.
				if (ac < BUFFERING_CNT) {
					if (firstAudioSize != 0) {
						byte[] sb = new byte[firstAudioSize];
						int startPos = 0;

						for (int j = 0; j < ac; j++) {
							System.arraycopy(firstAudio[j], 0, sb, startPos,
									firstAudio[j].length);
							startPos = startPos + firstAudio[j].length;
						}
						firstAudioSize = 0;
						Result sendAudioResult = sendAudio(++ai, sb);
						sendFailed = sendAudioResult.getCode() != 0;
					}
				}
				Result endAudioResult = sendC2SEndAudio();
				if (sendFailed || endAudioResult.getCode() != 0) {
					audioInfo.setDuration("(!)");
				}
				return END_OF_RECORD;
			}

			byte[] b = la.getBuffer();
			ac++;

			if (ac < BUFFERING_CNT) {
				firstAudio[ac - 1] = new byte[len];
				System.arraycopy(b, 0, firstAudio[ac - 1], 0, len);
				firstAudioSize += len;
			} else {
				byte[] sb;
				if (ac == BUFFERING_CNT) {
					ai++;
					int totalSize = firstAudioSize + len;
					sb = new byte[totalSize];
					int startPos = 0;
					for (int j = 0; j < firstAudio.length; j++) {
						System.arraycopy(firstAudio[j], 0, sb, startPos,
								firstAudio[j].length);
						startPos = startPos + firstAudio[j].length;
					}
					System.arraycopy(b, 0, sb, startPos, len);
					firstAudioSize = 0;
				} else {
					ai++;
					sb = new byte[len];
					System.arraycopy(b, 0, sb, 0, len);
				}
				Result audioResult = sendAudio(ai, sb);
				if (audioResult.getCode() != 0) {
					audioInfo.setDuration("(!)");
				}
			}
		}		
		return ON_RECORD;
	}

	/**
	 * Elapsed time capped at the maximum, so with a 60000 limit and 60150 ms elapsed the duration
	 * is "60000".
	 */
	public AudioMessageInfo stop() {
		long currentTime = System.currentTimeMillis()
				- audioInfo.getRecordStartTime();
		// a maximum of 0 means no limit
		if (maxRecordingTime != 0 && currentTime > maxRecordingTime) {
			audioInfo.setDuration(Long.toString(maxRecordingTime));
		} else {
			audioInfo.setDuration(Long.toString(currentTime));
		}

		isStop = true;
		if (recorder != null) {
			recorder.stopRecord();
		}

		return audioInfo;
	}

	/**
	 * Also marks the first attachment terminated, which makes the chunk and end sends skip the
	 * network.
	 */
	public void stopBySystem() {
		stop();
		audioInfo.setDuration("(!)");
		audioInfo.getAttachments().get(0).setStat(MIMSConst.ATTACH_STAT_AUDIO_TERMINATE);
	}

	/**
	 * On success, the message takes the server's timestamp and thread ID from the response.
	 */
	private Result sendC2SBeginAudio() {
		Result result;
		C2SBeginAudio c2sBeginAudio = new C2SBeginAudio();
		c2sBeginAudio.setTi(audioInfo.getThreadID());
		c2sBeginAudio.setSi(audioInfo.getStreamID());
		c2sBeginAudio.setRl(audioInfo.getTo());
		c2sBeginAudio.setM(audioInfo.getText());
		c2sBeginAudio.setMt(audioInfo.getMessageType());
		 c2sBeginAudio.setAudioInfo(audioInfo);
		result = c2sBeginAudio.process();
		if (result.getCode() == 0) {
			audioInfo.setSvrTimeStamp(((S2CBeginAudioResponse) c2sBeginAudio
					.getResponse()).getTs());
			audioInfo.setThreadID(((S2CBeginAudioResponse) c2sBeginAudio
					.getResponse()).getTi());
		}

		return result;
	}

	/**
	 * Type 1 resends the first stored audio entry, failing with code 105 if none exists. Other
	 * types wrap the bytes as a new indexed chunk and add it to the message.
	 */
	private Result sendAudio(int i, byte[] audio) {
		IMAudio ima = null;
		if (audioInfo.getMessageType() == 1) {
			if (audioInfo.getAudioList() != null) {
				ima = audioInfo.getAudioList().first();
			}
			if (ima == null) {
				Result result = new Result();
				result.setCode(105);
				return result;
			}
		} else {
			ima = new IMAudio();
			ima.setbAudio(audio);
			ima.setIndex(i);
			ima.setLength(audio.length);
			audioInfo.addAudio(ima);
		}
		Result audioResult = sendC2SAudio(ima);
		if (audioResult.getCode() == 0) {
			ima.setSent(true);
		}
		return audioResult;
	}

	private Result sendC2SAudio(IMAudio au) {
		Result result;
		// A terminated message skips the network and returns a new Result.
		if (audioInfo.isAudioTerminate()) {
			result = new Result();
		} else {
			C2SAudio c2sAudio = new C2SAudio();
			c2sAudio.setSi(audioInfo.getStreamID());
			c2sAudio.setSl(au.getLength());
			c2sAudio.setAi(au.getIndex());
			c2sAudio.setAudio(au.getbAudio());
			result = c2sAudio.process();
		}
		return result;
	}

	/**
	 * Sets the message count from the audio list, with duration "0" when it is empty, and stores
	 * the audio before sending the end request.
	 */
	private Result sendC2SEndAudio() {
		Result result = new Result();
		if (audioInfo.isAudioTerminate()) {
			return result;
		}
		int msgCount = 0;
		if (audioInfo.getAudioList() != null) {
			msgCount = audioInfo.getAudioList().size();
		}
		if (msgCount == 0) {
			audioInfo.setDuration("0");
		}

		audioInfo.setMessageCount(msgCount);
		audioInfo.storeAudio();

		C2SEndAudio c2sEndAudio = new C2SEndAudio();
		c2sEndAudio.setSi(audioInfo.getStreamID());
		c2sEndAudio.setMc(audioInfo.getMessageCount());
		c2sEndAudio.setMd(audioInfo.getDuration());
		result = c2sEndAudio.process();
		return result;
	}
}
