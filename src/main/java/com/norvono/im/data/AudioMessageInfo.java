package com.norvono.im.data;

import com.norvono.audio.AMRBlock;
import com.norvono.im.work.CheckRecvAudioTask;
import com.norvono.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeSet;
import java.util.Vector;

/**
 * Audio Message Information Class
 *
 */
public class AudioMessageInfo extends MessageInfo {

	private static final long serialVersionUID = -5447069352401528480L;
	String recipientServiceIDList;
	int messageCount;
	long length;
	int lastInsertedIndex;
	int messageType;
	long recordStartTime;
	int streamID;
	
	public static final String AUDIO_EXT = ".clp";
	String path;
	
	boolean savedAudio;
	
	boolean endAudio;
	boolean audioTerminate;
	
	public static final int  PLAY_STATE_OK = 0;
	public static final int PLAY_STATE_PLAY = 1;
	public static final int PLAY_STATE_STOP = 2;
	int playStatus;	//Audio(clip) Play Status
	
	public static final int STREAM_STATE_PLAY = 3;
	public static final int STREAM_STATE_STOP = 4;
	
	Vector<String> recipientServiceIDs;
	TreeSet<IMAudio> audioList;
	
	HashMap<String, IMAudio> audioHash;
	
	// Stream
	boolean onStream;
	boolean recvBeginAudioResp;
	
	CheckRecvAudioTask checkRecvAudioTask;
	
	public AudioMessageInfo() {
		contentsType = 1;	// audio
		path = SessionContext.getInstance().getExtDir() + MIMSConst.FILE_SP + "audio";
		File f = new File(path);
		if(!f.exists()) f.mkdirs();
	}
	
	public AudioMessageInfo(String transType) {
		super(transType);
		contentsType = 1;	// audio
		if(transType.equals("S"))
		    streamID = Utils.getRandom();
		path = SessionContext.getInstance().getExtDir() + MIMSConst.FILE_SP + "audio";
		File f = new File(path);
		if(!f.exists()) f.mkdirs();
	}
	
	/**
	 * Check missing AMR Block data
	 * @return missing AMR Block data(If AMR Data are complete, it return null
	 */
	public String checkMissingIndex() {
		// Nothing to check when no audio is expected or every block has arrived
		if( (audioList == null && messageCount == 0) || (audioList != null && messageCount == audioList.size())) return null;		

		int arraySize = 0;
		if(endAudio) arraySize = messageCount;
		else if(audioList != null && !audioList.isEmpty()) arraySize = audioList.last().getIndex();
		if(arraySize < messageCount) arraySize = messageCount;
		if(arraySize < 0) arraySize = 0;
		int[] recv = new int[arraySize];
		if(audioList != null) {
			Iterator<IMAudio> list = audioList.iterator();
			while(list.hasNext()) {
				IMAudio o = list.next();
				int index = o.getIndex();
				if(index >= 1 && index <= arraySize) recv[index - 1] = 1;
			}
		}
		
		String ret = null;
		for(int ii = 0; ii < messageCount; ii++) {
			if(recv[ii] == 0) {
				String prefix = "";
				if(ret != null && ret.trim().length() != 0) {
					prefix = ret + ",";
				}
				ret = prefix + Integer.toString(ii + 1);
			}
		}
		return ret;
	}

	/**
	 * After receiving all AMRBlock, AMRBlock must be stored in file.
	 */
	public void storeAudio() {
		String filepath = path + MIMSConst.FILE_SP + localID + AUDIO_EXT;
		File f = new File(filepath.substring(0, filepath.lastIndexOf(MIMSConst.FILE_SP)));
		if(!f.exists()) f.mkdirs();

		FileOutputStream fo = null;
		try {
			if(audioList != null) {
				fo = new FileOutputStream(filepath, false);
				
				Iterator<IMAudio> list = audioList.iterator();
				while(list.hasNext()) {
					IMAudio au = list.next();
					if(au.getIndex() == 1) fo.write(AMRBlock.AMR_MAGIC_NUMBER.getBytes());
					fo.write(au.getbAudio());
				}
			}
			
			if(attachments == null) {
				Attachment attach = new Attachment();
				attach.setPath(filepath);
				attach.setStat(MIMSConst.ATTACH_STAT_AUDIO_DONE);
				addAttachment(attach);
			} else {
				Attachment attach = attachments.get(0);
				if(attach == null) {	//If attachment info is removed!
					attach = new Attachment();
					attach.setPath(filepath);
					attach.setStat(MIMSConst.ATTACH_STAT_AUDIO_DONE);
					addAttachment(attach);
				} else {
					attach.setPath(filepath);					
					if( attach.getStat() != MIMSConst.ATTACH_STAT_AUDIO_TERMINATE ) attach.setStat(MIMSConst.ATTACH_STAT_AUDIO_DONE);
				}
			}

			savedAudio = true;
		} catch(Exception e) {
			;
		} finally {
			try {
				if(fo != null) fo.close();
			} catch(Exception e2) {
				;
			}
		}
	}
	
	/**
	 * remove Audio info and Audio data
	 */
	public void clearRawData() {
		if(audioList != null) {
			audioList.clear();
			audioList = null;
		}
		if(audioHash != null) {
			audioHash.clear();
			audioHash = null;
		}
	}
	
	public void addRecipientServiceID(String serviceID) {
		if(recipientServiceIDs == null) recipientServiceIDs = new Vector<String>();
		recipientServiceIDs.add(serviceID);
	}
	
	public void removeRecipientServiceID(String serviceID) {
		recipientServiceIDs.remove(serviceID);
	}
	
	public void addAudio(IMAudio audio) {
		if(audioList == null) {
			audioList = new TreeSet<IMAudio>(new IMAudioComparator());
			audioHash = new HashMap<String, IMAudio>();
		}
		audioList.add(audio);
		audioHash.put(Integer.toString(audio.getIndex()), audio);
	}

	public int getStreamID() {
		return streamID;
	}

	public void setStreamID(int streamID) {
		this.streamID = streamID;
	}

	public String getRecipientServiceIDList() {
		if ( recipientServiceIDList == null || recipientServiceIDList.trim().length() == 0)
			return "";
		else
			return recipientServiceIDList;
	}

	public int getMessageCount() {
		return messageCount;
	}

	public void setMessageCount(int messageCount) {
		this.messageCount = messageCount;
	}

	public long getLength() {
		return length;
	}

	public void setLength(long length) {
		this.length = length;
	}

	public int getLastInsertedIndex() {
		return lastInsertedIndex;
	}

	public void setLastInsertedIndex(int lastInsertedIndex) {
		this.lastInsertedIndex = lastInsertedIndex;
	}

	public TreeSet<IMAudio> getAudioList() {
		return audioList;
	}

	public void setAudioList(TreeSet<IMAudio> audioList) {
		this.audioList = audioList;
	}

	public int getMessageType() {
		return messageType;
	}

	public void setMessageType(int messageType) {
		this.messageType = messageType;
	}

	public HashMap<String, IMAudio> getAudioHash() {
		return audioHash;
	}

	public boolean isEndAudio() {
		return endAudio;
	}

	public void setEndAudio(boolean svrEndAudio) {
		this.endAudio = svrEndAudio;
	}

	public void setCheckRecvAudioTask(CheckRecvAudioTask checkRecvAudioTask) {
		this.checkRecvAudioTask = checkRecvAudioTask;
	}

	public CheckRecvAudioTask getCheckRecvAudioTask() {
		return checkRecvAudioTask;
	}

	public boolean isOnStream() {
		return onStream;
	}

	public void setOnStream(boolean onStream) {
		this.onStream = onStream;
		confirmYN = onStream;
	}
	
	public boolean isRecvBeginAudioResp() {
		return recvBeginAudioResp;
	}

	public void setRecvBeginAudioResp(boolean recvBeginAudioResp) {
		this.recvBeginAudioResp = recvBeginAudioResp;
	}

	public boolean isSavedAudio() {
		return savedAudio;
	}
	
	public long getRecordStartTime() {
		return recordStartTime;
	}

	public void setRecordStartTime(long recordStartTime) {
		this.recordStartTime = recordStartTime;
	}

	public boolean isAudioTerminate() {
		return audioTerminate;
	}

	public void setAudioTerminate(boolean audioTerminate) {
		this.audioTerminate = audioTerminate;
	}

	public int getPlayStatus() {
		return playStatus;
	}

	public void setPlayStatus(int playStatus) {
		this.playStatus = playStatus;
	}

}
