/*
 * Stores and queries chat messages in the T_MESSAGE table of the session's SQLite database, and
 * keeps one page-wise list of MessageInfo objects for the open conversation. A lazily created
 * shared instance takes its database from SessionContext on construction, and methods guarded by
 * database != null || setDatabase() retry that lookup. load pages backwards through a conversation
 * twenty rows at a time, prepending older rows so msgArrayList stays oldest-first, while
 * saveBoxload reuses the same list for the saved-messages box. Every row is turned into an
 * AudioMessageInfo or TextMessageInfo by column position, with column 3 choosing the kind, so the
 * insert in add must keep that column order.
 */
package com.norvono.im.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;

import com.norvono.im.ui.DataManager;
import com.norvono.im.work.IMManager;
import com.norvono.util.IMLog;
import com.norvono.util.Utils;

import java.io.File;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.http.util.EncodingUtils;

public class MessageList {
	/**
	 * Shared instance handed out by getIntance; it stays null until the first call.
	 */
	private static MessageList inst = null; // 객체를 생성하지 않고 사용하기 위해 정의

	SQLiteDatabase database = null;
	protected Cursor mCursor = null;
	protected String s_tag = "'";
	protected String e_tag = "', ";
	protected String order_by = " ORDER BY ";

	/**
	 * List for the current view: oldest message first after load, SAVE_TM order after saveBoxload;
	 * clearList empties it and sets it back to null.
	 */
	protected CopyOnWriteArrayList<MessageInfo> msgArrayList = null;
	/**
	 * Holds the bitmap most recently decoded in getTextMsgInfo and is overwritten for each row
	 * that has an attachment path.
	 */
	Bitmap displaytemp = null;

	/**
	 * Conversation whose page is held in msgArrayList; load compares convID against it to choose
	 * between a fresh first page and the next older page.
	 */
	protected String ConID = null;
	protected int count = 0;
	/**
	 * Page size: the number of rows fetched per load call, and the threshold below which the
	 * conversation is taken to have no older rows.
	 */
	protected int msgCount = 20;
	/**
	 * True when the last load started a new conversation rather than fetching an older page.
	 */
	protected boolean isFirst = true;

	/**
	 * Creates the instance on the first call, which also binds the database through the
	 * constructor.
	 */
	public static MessageList getIntance() {
		if (inst == null) // inst가 null이면 객체를 생성
			inst = new MessageList();
		return inst;
	}

	public MessageList() {
		setDatabase();
	}

	public void init() {
		ConID = "";
	}

	/**
	 * Re-reads the database from SessionContext and returns false while the session has none,
	 * leaving the field null.
	 */
	public boolean setDatabase() {
		database = SessionContext.getInstance().getDatabase();

		if (database == null)
			return false;
		else
			return true;
	}

	/** 메세지 리스트를 출력 */
	public CopyOnWriteArrayList<MessageInfo> load(String convID) {
		Cursor cursor = null;
		if (convID == null)
			return null;
		// The same conversation as the held list means the caller is scrolling back for older
		// messages.
		if (ConID != null && ConID.equals(convID))
			isFirst = false;
		else {
			// A different conversation discards the held list and starts an empty one with isFirst
			// set.
			ConID = convID;
			if (msgArrayList != null) {
				msgArrayList.clear();
				msgArrayList = null;
			}
			count = 20;
			isFirst = true;
			msgArrayList = new CopyOnWriteArrayList<MessageInfo>();
		}

		// Once a short page has set DataManager's isMaxScroll, the held list is returned without
		// querying or marking anything read.
		if (DataManager.getIntance().isMaxScroll)
			return msgArrayList;
		else {
			// Before reading, sent-message states are advanced and this conversation's non-audio
			// messages are marked confirmed; when the session state is 21, read receipts also go
			// out for unread received messages.
			TextMsgState();
			clearNewTextMessage(convID);
			if (SessionContext.getInstance().getState() == 21) {
				CToS_MSGReadTextSend(convID);
				DataManager.getIntance().setStateImSvcLogin(true);
			} else {
				DataManager.getIntance().setStateImSvcLogin(false);
			}
			try {
				String QUERY = "";
				// The first page takes the newest msgCount rows, and later pages take rows
				// strictly older than the oldest held message, which is element 0. If the list is
				// empty here, get(0) throws, and the exception is logged with the list returned
				// unchanged.
				if (isFirst) {
					QUERY = "SELECT * FROM T_MESSAGE WHERE DISP_YN = 'Y' AND CONV_ID = ?"
							+ order_by + "GEN_TM DESC  LIMIT " + msgCount;
					cursor = database.rawQuery(QUERY, new String[] { convID });
				} else {
					QUERY = "SELECT * FROM T_MESSAGE WHERE DISP_YN = 'Y' AND CONV_ID = ?"
							+ " AND GEN_TM < ?" + order_by
							+ "GEN_TM DESC  LIMIT " + msgCount;
					cursor = database.rawQuery(QUERY,
							new String[] { convID, String.valueOf(msgArrayList.get(0).getSvrTimeStamp()) });
				}

				int i = 0;
				// Rows arrive newest first and each is inserted at index 0, so the list ends
				// oldest first. Example: GEN_TM 30, 20, 10 become [10, 20, 30], and a next page of
				// 9, 8 gives [8, 9, 10, 20, 30].
				while (cursor.moveToNext()) {

					// Column 3 is MSG_DIV: a value of 1 builds an audio message, and any other
					// value builds a text message.
					if (cursor.getInt(3) == 1)
						msgArrayList.add(0, getAudioMsgInfo(cursor));
					else
						msgArrayList.add(0, getTextMsgInfo(cursor));
					i++;
				}
				// A page shorter than msgCount, say 7 of 20, means no older rows remain, so later
				// load calls stop querying.
				if (i < msgCount)
					DataManager.getIntance().isMaxScroll = true;

			} catch (Exception e) {
				IMLog.d("[TALKY]", "load  -", e);
			} finally {
				if (cursor != null)
					cursor.close();
			}
			return msgArrayList;
		}
	}

	/**
	 * Advances the STAT code of sent messages, text (MSG_DIV 0) from 11 to 13 and MSG_DIV 2 from
	 * 30 to 32, ignoring failures.
	 */
	public void TextMsgState() {
		try {
			database.execSQL("UPDATE T_MESSAGE SET STAT = 13 WHERE TRANS_DIV = 'S' AND MSG_DIV = 0 AND STAT = 11");
			database.execSQL("UPDATE T_MESSAGE SET STAT = 32 WHERE TRANS_DIV = 'S' AND MSG_DIV = 2 AND STAT = 30");
		} catch (Exception e) {
		}
	}

	/** 보낸함 메세지 리스트를 출력 */
	public CopyOnWriteArrayList<MessageInfo> saveBoxload() {

		// Shares msgArrayList with load, so the conversation page is replaced by the saved box
		// while ConID keeps its value.
		if (msgArrayList != null) {
			msgArrayList.clear();
			msgArrayList = null;
		}

		msgArrayList = new CopyOnWriteArrayList<MessageInfo>();

		Cursor cursor = null;

		try {
			cursor = database.rawQuery("SELECT * FROM T_MESSAGE WHERE SAVE_YN = 'Y'" + order_by + "SAVE_TM ASC", null);

			// Rows are appended in query order, so the list runs from the earliest SAVE_TM.
			while (cursor.moveToNext()) {
				if (cursor.getInt(3) == 1)
					msgArrayList.add(getAudioMsgInfo(cursor));
				else
					msgArrayList.add(getTextMsgInfo(cursor));
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return msgArrayList;
	}

	/** 보낸함에서 메세지 삭제 */
	public void saveBoxRemove(MessageInfo data) {
		try {
			// A message still shown in its conversation only leaves the saved box. One already
			// hidden there is deleted, together with its first attachment's file.
			if (data.isDisplayYN()) {
				database.execSQL("UPDATE T_MESSAGE SET SAVE_YN = 'N' WHERE MSG_ID = ?",
						new Object[] { String.valueOf(data.getLocalID()) });
			} else {
				database.execSQL("DELETE FROM T_MESSAGE WHERE MSG_ID = ?",
						new Object[] { String.valueOf(data.getLocalID()) });
				String filePath = null;
				if (data.getAttachments() != null)
					filePath = data.getAttachments().get(0).getPath();

				if (filePath != null && filePath.trim().length() > 0) {
					File file = new File(filePath);
					file.delete();
				}
			}
			// Removes the same object from the in-memory list; every failure is swallowed.
			msgArrayList.remove(data);
		} catch (Exception e) {
		}
	}

	/** 보낸함 메세지 모두 삭제 */
	public void saveBoxRemoveAll() {
		Cursor cursor = null;
		// Runs the row changes in one transaction. Any exception skips setTransactionSuccessful,
		// so endTransaction rolls them back, but attachment files already deleted are not
		// restored.
		database.beginTransaction();
		try {
			// Hidden text rows are deleted in bulk because they have no files.
			database.execSQL("DELETE FROM T_MESSAGE WHERE DISP_YN = 'N' AND SAVE_YN = 'Y' AND MSG_DIV = 0");

			// Hidden non-text rows are deleted one by one so that each ATTACH_PATH file can be
			// removed as well.
			cursor = database.rawQuery(
					"SELECT MSG_ID, ATTACH_PATH, ATTACH_FN FROM T_MESSAGE WHERE DISP_YN = 'N' AND SAVE_YN = 'Y' AND MSG_DIV != 0",
					null);
			while (cursor.moveToNext()) {
				database.execSQL("DELETE FROM T_MESSAGE WHERE MSG_ID = ?",
						new Object[] { String.valueOf(cursor.getString(cursor.getColumnIndex("MSG_ID"))) });

				String filePath = cursor.getString(cursor.getColumnIndex("ATTACH_PATH"));

				if (filePath != null && filePath.trim().length() > 0) {
					File file = new File(filePath);
					file.delete();
				}
			}

			// Rows still displayed in conversations only leave the saved box.
			database.execSQL("UPDATE T_MESSAGE SET SAVE_YN = 'N' WHERE SAVE_YN = 'Y'");
			clearList();
			database.setTransactionSuccessful();
		} catch (Exception e) {
		} finally {
			database.endTransaction();
		}

		if (cursor != null)
			cursor.close();
	}

	/** 일반 메세지 상태 체크 */
	public void clearNewTextMessage(String convID) {
		try {
			// Marks every message in the conversation except audio (MSG_DIV 1) as confirmed, which
			// removes them from the getNewCount totals.
			database.execSQL("UPDATE T_MESSAGE SET CONFIRM_YN = 'Y' WHERE CONV_ID = ?"
					+ " AND MSG_DIV != 1", new Object[] { String.valueOf(convID) });
		} catch (Exception e) {
		}
	}

	/** 음성 메세지 상태 체크 */
	public void clearAudioMessage() {
		// Retries the database lookup when it is null and does nothing if there is still none;
		// otherwise moves audio messages from STAT 22 to 23 across all conversations.
		if (database != null || setDatabase()) {
			try {
				database.execSQL("UPDATE T_MESSAGE SET STAT = '23' WHERE MSG_DIV = 1 AND STAT = 22");
			} catch (Exception e) {
			}
		}
	}

	public void CToS_MSGReadTextSend(String convID) {
		Cursor c = null;
		try {
			// Collects unread messages received in the conversation, newest first, and hands them
			// to IMManager in one call; nothing is sent when none qualify.
			String QUERY = "SELECT * FROM T_MESSAGE WHERE READ_YN = 'N' AND TRANS_DIV = 'R' AND CONV_ID = ?"
					+ order_by + "GEN_TM DESC ";
			c = database.rawQuery(QUERY, new String[] { String.valueOf(convID) });

			if (c == null)
				return;

			Vector<MessageInfo> v = new Vector<MessageInfo>();
			// 읽는 중 오류가 나도 이미 모은 메세지는 전송한다
			try {
				while (c.moveToNext()) {
					// Audio messages are reported only once confirmed, while text messages are
					// reported unconditionally. A read error stops the loop but keeps what was
					// already collected.
					if (c.getInt(3) == 1) {
						MessageInfo temp = getAudioMsgInfo(c);
						if (temp.isConfirmYN())
							v.add(temp);
					} else {
						MessageInfo temp = getTextMsgInfo(c);
						v.add(temp);
					}
				}
			} catch (Exception e) {
			}

			if (v.size() > 0) {
				IMManager imMgr = IMManager.getInstance();
				imMgr.sendC2SMessageReadByThread(v, true);
			}
		} catch (Exception e) {
		} finally {
			if (c != null) {
				c.close();
				c = null;
			}
		}
	}

	/** 선택한 대화방에만 새로운 메세지 체크 */
	public int getNewCount(String convID) {
		Cursor cursor = null;
		int count = 0;
		try {
			// Counts unconfirmed messages in one conversation, hidden ones included; any failure
			// yields 0.
			cursor = database.rawQuery("SELECT COUNT(*) FROM T_MESSAGE WHERE CONFIRM_YN = 'N' AND CONV_ID = ?",
					new String[] { String.valueOf(convID) });
			if (cursor.moveToNext())
				count = cursor.getInt(0);
		} catch (Exception e) {
			return 0;
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return count;
	}

	/** 전체 대화방에서 새로운 메세지 체크 */
	public int getNewCount() {
		int count = 0;
		Cursor cursor = null;
		// Returns 0 while there is no database; failures also leave the count at 0.
		if (database != null) {
			try {
				cursor = database.rawQuery("SELECT COUNT(*) FROM T_MESSAGE WHERE CONFIRM_YN = 'N'", null);
				if (cursor.moveToNext())
					count = cursor.getInt(0);
			} catch (Exception e) {
			}
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
		}
		return count;
	}

	/** 대화방에 속한 메시지 카운트 */
	public int getConvMsgCount(String convID) {
		Cursor cursor = null;
		int count = 0;
		if (database != null) {
			try {
				// Counts only displayed rows, so messages hidden but kept in the saved box are
				// excluded.
				cursor = database.rawQuery("SELECT COUNT(*) FROM T_MESSAGE WHERE DISP_YN = 'Y' AND CONV_ID = ?",
						new String[] { String.valueOf(convID) });
				if (cursor.moveToNext())
					count = cursor.getInt(0);
			} catch (Exception e) {
			}
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
		}
		return count;
	}

	/** 대화방에서 가장 마지막 메세지의 정보 */
	public ContentValues getConvLastMsg(String convID) {
		// Returns null when the conversation has no displayed messages or the query itself fails.
		// Otherwise it returns a ContentValues summarizing the newest message under
		// conversation-level keys.
		String query = "SELECT CONV_ID, TRANS_DIV, MSG_DIV, THREAD_ID, GEN_TM, REG_TM, TEXT, MSG_ID, FROM_ID, TO_ID , ATTACH_MIME "
				+ "FROM T_MESSAGE  WHERE DISP_YN  = 'Y'  AND CONV_ID  = ?"
				+ " ORDER BY GEN_TM DESC LIMIT 1";
		Cursor c = null;
		ContentValues values = null;
		try {
			c = database.rawQuery(query, new String[] { String.valueOf(convID) });
			if (c.getCount() != 0) {
				if (c.moveToFirst()) {
					String tid = c.getString(c.getColumnIndex("THREAD_ID"));
					String lastConvDT = c.getString(c.getColumnIndex("GEN_TM"));
					String lastMsgRegDT = c.getString(c.getColumnIndex("REG_TM"));
					String lastMsgID = c.getString(c.getColumnIndex("MSG_ID"));
					String div = c.getString(c.getColumnIndex("TRANS_DIV"));
					int msgDiv = c.getInt(c.getColumnIndex("MSG_DIV"));
					String fr = c.getString(c.getColumnIndex("FROM_ID"));
					String to = c.getString(c.getColumnIndex("TO_ID"));
					String text = c.getString(c.getColumnIndex("TEXT"));
					String mimetype = c.getString(c.getColumnIndex("ATTACH_MIME"));
					String picPath = null;
					values = new ContentValues();
					Participants parts = new Participants();
					StringTokenizer stTo = null;

					// Falls back to REG_TM, converted by Utils.getGmtTime, when GEN_TM is blank
					// and REG_TM is not.
					if ((lastConvDT == null || lastConvDT.trim().length() == 0)
							&& (lastMsgRegDT != null && lastMsgRegDT.trim().length() != 0))
						lastConvDT = Utils.getGmtTime(lastMsgRegDT);

					// For sent rows, participants come from the comma-separated TO_ID. Received
					// rows add FROM_ID first, then every TO_ID token. Example: a sent row to "a,b"
					// passes "a" and "b" to parts.add. Any other TRANS_DIV leaves parts empty.
					if (div.equals("S")) {
						stTo = new StringTokenizer(to, ",");
						while (stTo.hasMoreTokens()) {
							String id = stTo.nextToken();
							parts.add(id);
						}
					} else if (div.equals("R")) {
						parts.add(fr);

						stTo = new StringTokenizer(to, ",");
						while (stTo.hasMoreTokens()) {
							String id = stTo.nextToken();
							parts.add(id);
						}
					}

					// A picture path is looked up only when there is exactly one participant;
					// otherwise CONV_PIC_PATH is stored as null.
					if (parts.getSize() == 1) {
						PersonalContact personalContact = SessionContext.getInstance().getPersonalContactList()
								.getDetailsByID(parts.getRecipients());
						if (personalContact != null) {
							if (personalContact.getPicPath() != null)
								picPath = personalContact.getPicPath();
						}
					}

					values.put("CONV_ID", convID);
					values.put("CONV_NM", parts.toString());
					values.put("THREAD_ID", tid);
					values.put("PART_ID", parts.getRecipients());
					values.put("LAST_CONV_DT", lastConvDT);
					values.put("LAST_MSG_ID", lastMsgID);
					values.put("CONV_PIC_PATH", picPath);
					values.put("LAST_MSG_DIV", msgDiv);
					values.put("LAST_MSG_TEXT", text);
					values.put("LAST_MSG_MIME", mimetype);
				}
			}
		} catch (Exception e) {
		}
		
		if (c != null) {
			c.close();
			c = null;
		}
		return values;
	}

	/** 보낸함 메세지 개수 */
	public int getSaveBoxCount() {
		Cursor cursor = null;
		int count = 0;
		try {
			// Counts every saved-box row, whether or not it is still displayed in a conversation.
			cursor = database.rawQuery("SELECT COUNT(*) FROM T_MESSAGE WHERE SAVE_YN = 'Y'", null);
			if (cursor.moveToNext())
				count = cursor.getInt(0);
		} catch (Exception e) {
		}
		if (cursor != null)
			cursor.close();
		return count;
	}

	/** 메세지 아이디로 메세지 검색 */
	public MessageInfo findByMessageID(String localID) {
		Cursor cursor = null;
		MessageInfo msg = null;
		try {
			cursor = database.rawQuery("SELECT * FROM T_MESSAGE WHERE MSG_ID = ?",
					new String[] { String.valueOf(localID) });

			if (cursor.moveToNext()) {
				// Column 3 picks the audio or text builder, as in load; returns null when no row
				// matches or the query fails.
				if (cursor.getInt(3) == 1)
					msg = getAudioMsgInfo(cursor);
				else
					msg = getTextMsgInfo(cursor);
			}
		} catch (Exception e) {
		}
		if (cursor != null)
			cursor.close();
		return msg;
	}

	/**
	 * 수신된 메세지를 ID로 조회한다.
	 * 
	 * @param from
	 *            : 전송자 아이디
	 * @param msgID
	 *            : 전송받은 메세지 아이디
	 * @return : 조회된 메세지 (없으면 null)
	 */
	public TextMessageInfo findByMessageID(String from, String msgID) {
		Cursor cursor = null;
		MessageInfo msg = null;
		try {
			// Looks up by the message's MID. A blank sender searches all senders; otherwise the
			// sender must match too.
			if (from == null || from.trim().length() == 0) {
				cursor = database.rawQuery("SELECT * FROM T_MESSAGE WHERE MID = ?", new String[] { msgID });
			} else {
				cursor = database.rawQuery("SELECT * FROM T_MESSAGE WHERE FROM_ID = ? AND MID = ?",
						new String[] { from, msgID });
			}

			// Builds a text message whatever MSG_DIV holds, and returns null when nothing matches
			// or the query fails.
			if (cursor.moveToNext())
				msg = getTextMsgInfo(cursor);
		} catch (Exception e) {
		}
		if (cursor != null)
			cursor.close();
		return (TextMessageInfo) msg;
	}

	/**
	 * 수신된 음성메세지를 ID로 조회한다. (음성은 서버에서 지정되는 스트림아이디만으로도 조회 가능)
	 * 
	 * @param from
	 *            : 전송자 아이디
	 * @param streamID
	 *            : 스트림아이디
	 * @return : 조회된 음성메세지 (없으면 null)
	 */
	public AudioMessageInfo findByStreamID(String from, int streamID) {
		Cursor cursor = null;
		MessageInfo msg = null;
		try {
			// Matches on SID, the stream id, which alone can identify an audio message; the sender
			// narrows the search when given.
			if (from == null || from.trim().length() == 0) {
				cursor = database.rawQuery("SELECT * FROM T_MESSAGE WHERE SID = " + streamID, null);
			} else {
				cursor = database.rawQuery("SELECT * FROM T_MESSAGE WHERE FROM_ID = ? AND SID = " + streamID,
						new String[] { from });
			}

			if (cursor.moveToNext())
				msg = getAudioMsgInfo(cursor);
		} catch (Exception e) {
		}
		if (cursor != null)
			cursor.close();
		return (AudioMessageInfo) msg;
	}

	/** 음성메세지 타입 업데이트 */
	public void msgTp_Updata(AudioMessageInfo audioMessageInfo) {
		// Only audio messages (contents type 1) are written, and every row with the same SID gets
		// the new MSG_TP.
		if (audioMessageInfo.getContentsType() == 1) {
			int msg_tp = audioMessageInfo.getMessageType();
			int sid = audioMessageInfo.getStreamID();
			database.execSQL("UPDATE T_MESSAGE SET MSG_TP = '" + msg_tp + "' WHERE SID = '" + sid + "'");
		}
	}

	/** 메세지 저장 */
	public void add(MessageInfo data) {
		try {
			int msg_tp;
			int sid = 0;
			StringTokenizer stTo = null;
			String toList = "";

			// Audio messages supply a stream id, while text messages keep sid at 0.
			if (data.getContentsType() == 1) {
				msg_tp = ((AudioMessageInfo)data).getMessageType();
				sid = ((AudioMessageInfo)data).getStreamID();
				toList = ((AudioMessageInfo)data).getTo();
			} else {
				msg_tp = ((TextMessageInfo)data).getMessageType();
				toList = ((TextMessageInfo)data).getTo();
			}

			// The read count starts as the number of comma-separated recipients and is written
			// onto data before the insert. Example: "a,b,c" gives 3, and an empty list gives 0.
			Vector<String> pv = new Vector<String>();
			stTo = new StringTokenizer(toList, ",");
			while (stTo.hasMoreTokens()) {
				String id = stTo.nextToken();
				pv.add(id);
			}
			int ToNum = pv.size();
			data.setReadNum(ToNum);

			// Values go in table column order, which the cursor indices in getTextMsgInfo and
			// getAudioMsgInfo depend on: MSG_ID, CONV_ID, TRANS_DIV, MSG_DIV, MSG_TP, MID, SID and
			// onward to READ_TO at 26. DISP_YN is 'Y' for every new row, and only the first
			// attachment is stored.
			database.execSQL("INSERT INTO T_MESSAGE VALUES ( ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ? );",
					new Object[] {
					String.valueOf(data.getLocalID()), String.valueOf(data.getConvID()),
					String.valueOf(data.getTransType()), String.valueOf(data.getContentsType()),
					String.valueOf(msg_tp), String.valueOf(data.getMessageID()),
					String.valueOf(sid), String.valueOf(data.getThreadID()), String.valueOf(data.getFrom()),
					String.valueOf(data.getTo()),
					data.getText().trim(), String.valueOf(data.getSvrTimeStamp()),
					String.valueOf(data.getDuration()), (data.isConfirmYN() ? "Y" : "N"),
					String.valueOf(data.getAttachments().get(0).getStat()), "Y",

					(data.isInSaveBox() ? "Y" : "N"),
					String.valueOf(data.getAttachments().get(0).getName()),
					String.valueOf(data.getAttachments().get(0).getSize()),
					String.valueOf(data.getAttachments().get(0).getType()),
					String.valueOf(data.getAttachments().get(0).getLink()),
					String.valueOf(data.getAttachments().get(0).getPath()),
					String.valueOf(data.getRegisterTime()), String.valueOf(data.getSaveTime()),
					String.valueOf(data.getReadNum()), String.valueOf(data.isReadYN() ? 'Y' : 'N'),
					String.valueOf(data.getReadTo()) });
		} catch (Exception e) {
			// A failure is logged and the row is not stored; the caller receives no signal.
			IMLog.d("[TALKY]", "add  -", e);
			byte[] temp = data.getText().getBytes();
		}
	}

	/** 메세지 삭제 */
	public void remove(MessageInfo data) {
		// Saved-box messages are only hidden from the conversation so that the saved box keeps
		// them. Other messages are deleted, together with their first attachment's file.
		if (database != null || setDatabase()) {
			try {
				if (data.isInSaveBox()) {
					database.execSQL("UPDATE T_MESSAGE SET DISP_YN = 'N' WHERE MSG_ID = ?",
							new Object[] { String.valueOf(data.getLocalID()) });
				} else {
					database.execSQL("DELETE FROM T_MESSAGE WHERE MSG_ID = ?",
							new Object[] { String.valueOf(data.getLocalID()) });

					String filePath = data.getAttachments().get(0).getPath();
					if (filePath != null && filePath.trim().length() > 0) {
						File file = new File(filePath);
						file.delete();
					}
				}
			} catch (Exception e) {
			}
		}
	}

	/** 선택한 대화방의 모든 메세지 삭제 */
	public void removeAll(String convID) {
		if (database != null || setDatabase()) {
			Cursor cursor = null;
			// In one transaction, rows outside the saved box are deleted, non-text ones
			// individually with their attachment files. Then everything left in the conversation,
			// which is the saved-box rows, is hidden.
			database.beginTransaction();
			try {
				database.execSQL("DELETE FROM T_MESSAGE WHERE CONV_ID = ?"
						+ " AND SAVE_YN = 'N' AND MSG_DIV = 0", new Object[] { String.valueOf(convID) });

				cursor = database.rawQuery("SELECT MSG_ID, ATTACH_PATH, ATTACH_FN FROM T_MESSAGE WHERE CONV_ID = ?"
						+ " AND SAVE_YN = 'N' AND MSG_DIV != 0", new String[] { String.valueOf(convID) });
				while (cursor.moveToNext()) {
					database.execSQL("DELETE FROM T_MESSAGE WHERE MSG_ID = ?",
							new Object[] { String.valueOf(cursor.getString(cursor.getColumnIndex("MSG_ID"))) });

					String filePath = cursor.getString(cursor.getColumnIndex("ATTACH_PATH"));

					if (filePath != null && filePath.trim().length() > 0) {
						File file = new File(filePath);
						file.delete();
					}
				}

				database.execSQL("UPDATE T_MESSAGE SET DISP_YN = 'N' WHERE CONV_ID = ?",
						new Object[] { String.valueOf(convID) });

				database.setTransactionSuccessful();
			} catch (Exception e) {
			} finally {
				database.endTransaction();
			}

			if (cursor != null)
				cursor.close();
		}
	}

	/** 모든 메세지 삭제 */
	public void messageRemoveAll() {
		if (database != null || setDatabase()) {
			// Deletes every row in one transaction; attachment files on disk are left in place.
			database.beginTransaction();
			try {
				database.execSQL("DELETE FROM T_MESSAGE");
				database.setTransactionSuccessful();
			} catch (Exception e) {
			} finally {
				database.endTransaction();
			}
		}
	}

	/**
	 * 읽음 정보를 보낸 아이디가 msgInfo의 ReadTo에 이미 있는지 검사하고, 없으면 추가한다.
	 * 
	 * @param msgInfo
	 *            : 읽음 아이디를 추가할 메세지
	 * @param info
	 *            : 서버로 부터 받은 읽음 정보
	 * @return : 1이면 새로 추가됨, 2이면 이미 존재함
	 */
	public int S2CMSGReadDuplicateCheck(MessageInfo msgInfo, S2CMSGReadInfo info) {
		// READ_TO is a comma-separated list of ids. Example: "a,b" with sender "c" becomes "a,b,c"
		// and returns 1; sender "b" leaves it unchanged and returns 2; an empty list becomes "c".
		// Only the in-memory msgInfo changes.
		int ret = 0;
		String msgFrom = info.getFr();
		String readTo = new String(msgInfo.getReadTo().trim());

		boolean exist = false;
		boolean empty = false;
		if (readTo.length() == 0 || readTo.equals("") || readTo == null) {
			empty = true;
		} else {
			StringTokenizer stFrom = new StringTokenizer(readTo, ",");
			Vector<String> rv = new Vector<String>();
			while (stFrom.hasMoreTokens()) {
				String eachOne = stFrom.nextToken();
				if (eachOne.equals(msgFrom)) {
					exist = true;
					ret = 2;
					break;
				}
			}
		}

		if (!exist) {
			String strLast = "";
			if (empty) {
				strLast = msgFrom;
			} else {
				strLast = new StringBuilder(readTo).append(",").append(msgFrom).toString();
			}
			msgInfo.setReadTo(strLast);
			ret = 1;
		}

		return ret;
	}

	/**
	 * 본인의 DB에서 읽음수신을 받은 메세지를 조회한다.
	 * 
	 * @param info
	 *            : 서버로 부터 받은 읽음 정보
	 * @return : 본인의 DB에서 검색된 MessageInfo
	 */
	public MessageInfo getMessageInfo(S2CMSGReadInfo info) {
		String msgID = info.getMi();
		int msgMT = info.getMt();
		String QUERY;
		Cursor cursor = null;
		MessageInfo ret = null;

		// Uses the session's current database through a local variable rather than the field.
		SQLiteDatabase database = SessionContext.getInstance().getDatabase();
		if (database != null) {
			try {
				// A message type of 1 means the id is a stream id matched against SID; any other
				// type is matched against MID. Returns null when nothing matches or on any
				// failure.
				if (msgMT == 1) {
					QUERY = "SELECT * FROM T_MESSAGE WHERE SID = ?";
					cursor = database.rawQuery(QUERY, new String[] { msgID });
				} else {
					QUERY = "SELECT * FROM T_MESSAGE WHERE MID = ?";
					cursor = database.rawQuery(QUERY, new String[] { msgID });
				}
				if (cursor == null)
					return null;

				if (cursor.moveToFirst()) {
					if (cursor.getInt(3) == 1)
						ret = getAudioMsgInfo(cursor);
					else
						ret = getTextMsgInfo(cursor);
				}

			} catch (Exception e) {
				ret = null;
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		return ret;
	}

	/** 대화방 메세지 리스트 초기화 */
	public void clearList() {
		if (msgArrayList != null) {
			msgArrayList.clear();
			msgArrayList = null;
		}
	}

	/** 메세지 정보 업데이트 */
	public void update(MessageInfo data) {
		try {
			// SAVE_TM is overwritten with the current time, formatted yyyyMMddHHmmss, on every
			// update.
			String Read = Utils.getCurrentDate("yyyyMMddHHmmss");
			// PLAY_TM is recomputed by Utils.displayAudioTime from the duration and the attachment
			// path. CONV_ID, MSG_DIV, MID and the other identity columns are not changed.
			database.execSQL("UPDATE T_MESSAGE SET THREAD_ID = ?, GEN_TM = ?, PLAY_TM = ?, CONFIRM_YN = ?, "
					+ "STAT = ?, DISP_YN = ?, SAVE_YN = ?, ATTACH_FN = ?, ATTACH_SIZE = ?, ATTACH_MIME = ?, "
					+ "ATTACH_URL = ?, ATTACH_PATH = ?, READ_COUNT = ?, READ_YN = ?, READ_TO = ?, SAVE_TM = ? "
					+ "WHERE MSG_ID = ?",
					new Object[] {
					String.valueOf(data.getThreadID()), String.valueOf(data.getSvrTimeStamp()),
					String.valueOf(Utils.displayAudioTime(SessionContext.getInstance().getSystemConfig(),
							data.getDuration(), data.getAttachments().get(0).getPath())),
					(data.isConfirmYN() ? "Y" : "N"),
					String.valueOf(data.getAttachments().get(0).getStat()),
					(data.isDisplayYN() ? "Y" : "N"),
					(data.isInSaveBox() ? "Y" : "N"),
					String.valueOf(data.getAttachments().get(0).getName()),
					String.valueOf(data.getAttachments().get(0).getSize()),
					String.valueOf(data.getAttachments().get(0).getType()),
					String.valueOf(data.getAttachments().get(0).getLink()),
					String.valueOf(data.getAttachments().get(0).getPath()),
					String.valueOf(data.getReadNum()),
					String.valueOf(data.isReadYN() ? 'Y' : 'N'),
					String.valueOf(data.getReadTo()),
					String.valueOf(Read),
					String.valueOf(data.getLocalID()) });
		} catch (Exception e) {
			// Failures are only logged.
			IMLog.w("[TALKY]", "ghkghk 444. db updated err err");
		}
	}

	/** cursor를 통해 텍스트 메세지 정보 가져오는 함수 */
	private MessageInfo getTextMsgInfo(Cursor cursor) {
		// Maps columns by position, matching the insert order in add; column 6 (SID) is not read
		// for text messages.
		TextMessageInfo msg = new TextMessageInfo();
		Attachment attach = new Attachment();

		msg.setLocalID(cursor.getString(0));
		msg.setConvID(cursor.getString(1));
		msg.setTransType(cursor.getString(2));
		msg.setContentsType(cursor.getInt(3));
		msg.setMessageType(cursor.getInt(4));
		msg.setMessageID(cursor.getString(5));
		msg.setThreadID(cursor.getString(7));
		msg.setFrom(cursor.getString(8));

		// TO_ID and TEXT are read as bytes and decoded as UTF-8; an empty TO_ID leaves To unset.
		byte[] temp = cursor.getBlob(9);
		if (temp != null && temp.length != 0)
			msg.setTo(EncodingUtils.getString(temp, 0, temp.length, "UTF-8"));

		temp = cursor.getBlob(10);
		msg.setText(EncodingUtils.getString(temp, 0, temp.length, "UTF-8"));

		msg.setSvrTimeStamp(cursor.getString(11));
		msg.setDuration(cursor.getString(12));
		// Flag columns become true only for exactly "Y".
		msg.setConfirmYN(cursor.getString(13).equals("Y") ? true : false);
		attach.setStat(cursor.getInt(14));
		msg.setDisplayYN(cursor.getString(15).equals("Y") ? true : false);
		msg.setInSaveBox(cursor.getString(16).equals("Y") ? true : false);
		attach.setName(cursor.getString(17));
		attach.setSize(cursor.getLong(18));
		attach.setType(cursor.getString(19));
		attach.setLink(cursor.getString(20));
		attach.setPath(cursor.getString(21));
		msg.setRegisterTime(cursor.getString(22));
		msg.setSaveTime(cursor.getString(23));
        msg.setReadNum(cursor.getInt(24));
        msg.setReadYN(cursor.getString(25).equals("Y") ? true : false);
        msg.setReadTo(cursor.getString(26));
        // setSave(true) is applied to every object built from a row, here and in getAudioMsgInfo.
        msg.setSave(true);
        msg.addAttachment(attach);

		// When the attachment has a non-blank path, a bitmap is decoded from it through
		// Utils.displayBitmap and attached if decoding returns one.
		if (msg.getAttachments().get(0).getPath() != null) {
			if (msg.getAttachments().get(0).getPath().trim().length() != 0) {
				if (displaytemp != null)
					displaytemp = null;
				displaytemp = Utils.displayBitmap(msg.getAttachments().get(0).getPath());
				if (displaytemp != null)
					msg.getAttachments().get(0).setDisplay(displaytemp);
			}
		}
		// Links the message to its conversation through ConversationList.
		msg.setConv(ConversationList.getInstance().searchConvID(msg));

		return msg;
	}

	/** cursor를 통해 음성 메세지 정보 가져오는 함수 */
	private MessageInfo getAudioMsgInfo(Cursor cursor) {
		// Uses the same column mapping as getTextMsgInfo, plus the stream id from column 6; no
		// bitmap is decoded for audio.
		AudioMessageInfo msg = new AudioMessageInfo();
		Attachment attach = new Attachment();

		msg.setLocalID(cursor.getString(0));
		msg.setConvID(cursor.getString(1));
		msg.setTransType(cursor.getString(2));
		msg.setContentsType(cursor.getInt(3));
		msg.setMessageType(cursor.getInt(4));
		msg.setMessageID(cursor.getString(5));
		msg.setStreamID(cursor.getInt(6));
		msg.setThreadID(cursor.getString(7));
		msg.setFrom(cursor.getString(8));

		byte[] temp = cursor.getBlob(9);
		if (temp != null && temp.length != 0)
			msg.setTo(EncodingUtils.getString(temp, 0, temp.length, "UTF-8"));

		temp = cursor.getBlob(10);
		msg.setText(EncodingUtils.getString(temp, 0, temp.length, "UTF-8"));

		msg.setSvrTimeStamp(cursor.getString(11));
		msg.setDuration(cursor.getString(12));
		msg.setConfirmYN(cursor.getString(13).equals("Y") ? true : false);
		// The stream state mirrors the confirm flag read from column 13.
		msg.setOnStream(msg.isConfirmYN());

		attach.setStat(cursor.getInt(14));
		msg.setDisplayYN(cursor.getString(15).equals("Y") ? true : false);
		msg.setInSaveBox(cursor.getString(16).equals("Y") ? true : false);
		attach.setName(cursor.getString(17));
		attach.setSize(cursor.getLong(18));
		attach.setType(cursor.getString(19));
		attach.setLink(cursor.getString(20));
		attach.setPath(cursor.getString(21));

		msg.setRegisterTime(cursor.getString(22));
		msg.setSaveTime(cursor.getString(23));
		msg.setReadNum(cursor.getInt(24));
		msg.setReadYN(cursor.getString(25).equals("Y") ? true : false);
		msg.setReadTo(cursor.getString(26));
		msg.setSave(true);
		msg.addAttachment(attach);
		msg.setConv(ConversationList.getInstance().searchConvID(msg));

		return msg;
	}
}
