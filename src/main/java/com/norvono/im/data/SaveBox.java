/*
 * Keeps one shared MessageList behind a lazily created single instance: removals go to the list's
 * save-box operations, and makeMsgList empties the list before returning it, so callers get the
 * same cleared instance each time.
 */
package com.norvono.im.data;

public class SaveBox {

	private static SaveBox inst;
	private SessionContext context = null;
	private MessageList msgList = null;

	public static SaveBox getIntance() {
		if (inst == null)
			inst = new SaveBox();
		return inst;
	}
	
	private SaveBox() {
		context = SessionContext.getInstance();
		msgList = new MessageList();
	}
	
	//저장된 메세지 리스트를 가져 시킨다.
	public MessageList makeMsgList() {
		clearMsgList();
		return msgList;
	}
	
	//메세지를 리스트에서 삭제한다.
	public void clearMsgList() {
		msgList.clearList();
	}
	
	//메세지를 리스트에서 삭제한다.
	public void remove(MessageInfo msg, boolean isDelete) {
		msgList.saveBoxRemove(msg);
	}

	public void removeAll() {
		msgList.saveBoxRemoveAll();
	}

	public int Size() {
		return 0;
	}
}
