/*
 * Orders incoming audio messages per stream so that they can be played back in sequence. Messages
 * are grouped by their "si" record field into a map that keeps the order in which streams first
 * appeared. Within each stream's list, the begin-audio message stays at the head and audio
 * messages are sorted by their "ai" field. removeFirst and first read only the oldest stream. When
 * isNotify is set, add tells observers about each message it accepts, and passes that message as
 * the argument.
 */
package com.norvono.im.message.handler;

import com.norvono.im.message.MsgService;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Observable;
import java.util.Vector;

public class AudioQueue extends Observable {
	
	/**
	 * Maps a stream id to that stream's messages, in the order streams were first seen. The map is
	 * created lazily on the first add.
	 */
	private LinkedHashMap<String, Vector<MsgService>> list;
	
	public synchronized void add(MsgService msg) {
		add(msg, true);
	}
	
	public synchronized void add(MsgService msg, boolean isNotify) {
		if (list == null) {
			list = new LinkedHashMap<String, Vector<MsgService>>();
		}
		
		// Only the first begin-audio message for a stream is kept, and it is placed at index 0. A
		// second one returns early, so observers are not notified.
		if (msg.getCommand() == MsgService.CMD_S2C_BEGIN_AUDIO) {
			msg.setRecordIndex(0);

			// 1. 같은 si에 si req가 이미 있으면 무시 
			Vector<MsgService> alist = getAudioList(msg.getRecordField("si", "0"));
			if (alist.size() != 0 && alist.get(0).getCommand() == MsgService.CMD_S2C_BEGIN_AUDIO) {
				return;
			}
			
			// 2. si req 메세지는 항상 가장 제일 앞단에 있어야 한다.
			alist.add(0, msg);
			
		} else if (msg.getCommand() == MsgService.CMD_S2C_AUDIO) {
			
			msg.setRecordIndex(0);
			String sIndex = msg.getRecordField("ai", "0");
			// Integer.parseInt throws NumberFormatException for a non-numeric "ai".
			int newIndex = Integer.parseInt(sIndex);
			
			Vector<MsgService> alist = getAudioList(msg.getRecordField("si", "0"));
			// Walks the list in order to find the first larger "ai". For example, adding ai 5 to
			// [2, 4, 7] puts it before 7, giving [2, 4, 5, 7]. An equal ai is dropped without
			// notifying observers.
			for (int i = 0; i < alist.size(); i++) {
				MsgService oldMsg = alist.get(i);
				oldMsg.setRecordIndex(0);
				sIndex = oldMsg.getRecordField("ai", "0");
				int oldIndex = Integer.parseInt(sIndex);
				
				// 1. 같은 ai가 있으면 무시 
				if (newIndex == oldIndex) {
					return;
				}
				
				// 2. ai순서에 의해 리스트에 insert
				if (newIndex < oldIndex) {
					alist.add(i, msg);
					// This early return skips the notify at the end of add, so the notify has to
					// happen here.
					if (isNotify) {
						setChanged();
						notifyObservers(msg);
						clearChanged();
					}
					return;
				}
			}
			
			// 3. 여기까지 넘어 왔으면 제일 뒷단에 ai를 insert.
			alist.add(msg);
			
		} else {
			// Any other command is appended to its stream without ordering or duplicate checks.
			msg.setRecordIndex(0);
			Vector<MsgService> alist = getAudioList(msg.getRecordField("si", "0"));
			alist.add(msg);
		}
		
		if (isNotify) {
			setChanged();
			notifyObservers(msg);
			clearChanged();
		}
	}
	
	/**
	 * Takes the head of the oldest stream. When that stream's list becomes empty, the whole stream
	 * entry is removed. An empty first list makes this return null and stay in the map.
	 */
	public synchronized MsgService removeFirst() {
		MsgService msg = null;
		if (this.list == null || this.list.size() == 0) {
			return msg;
		}
		
		// Copying the values gives index access to the first-inserted stream.
		ArrayList<Vector<MsgService>> slist = new ArrayList<Vector<MsgService>>(this.list.values());
		Vector<MsgService> alist = slist.get(0);
		if (alist.size() > 0) {
			
			msg = alist.remove(0);
			// 리스트가 비면 si를 삭제해준다.
			if (alist.size() == 0) {
				this.list.remove(msg.getRecordField("si", "0"));
			}
		}
		return msg;
	}
	
	public synchronized MsgService first() {
		MsgService msg = null;
		if (this.list == null || this.list.size() == 0) {
			return msg;
		}
		
		ArrayList<Vector<MsgService>> slist = new ArrayList<Vector<MsgService>>(this.list.values());
		Vector<MsgService> alist = slist.get(0);
		if (alist != null && alist.size() != 0) {
			msg = alist.get(0);
		}
		
		return msg;
	}
	
	/**
	 * Creates and stores an empty list for an unknown stream, so even a lookup adds a map entry.
	 * The map must already exist, which add ensures before it calls this.
	 */
	public Vector<MsgService> getAudioList(String streamID) {
		Vector<MsgService> alist = list.get(streamID);
		if (alist == null) {
			alist = new Vector<MsgService>();
			list.put(streamID, alist);
		}
		return alist;
	}
	
	public synchronized void clear(String streamID) {
		if (list != null) {
			list.remove(streamID);
		}
	}
	
	public synchronized void clear() {
		if (list != null) {
			list.clear();
		}
	}

}
