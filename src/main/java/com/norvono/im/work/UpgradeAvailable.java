/*
 * Turns a received upgrade notice into an UpgradeInfo. The flag, download URL and version come
 * from record 0, and the release note comes from record 1, as a text field or else as UTF-8 bytes.
 * The info is attached to the returned Result and stored in DataManager, and then message 4004 is
 * sent out.
 */
package com.norvono.im.work;

import com.norvono.im.data.Result;
import com.norvono.im.data.SessionContext;
import com.norvono.im.data.UpgradeInfo;
import com.norvono.im.message.MsgService;
import com.norvono.im.ui.DataManager;
import com.norvono.util.IMLog;

public class UpgradeAvailable extends BaseRecvMsg {
    public UpgradeAvailable(MsgService ms) {
		super(ms);
	}

	public UpgradeAvailable(SessionContext sc, MsgService ms) {
		super(sc, ms);
	}

	@Override
	public Result process() {
		IMLog.d("[TALKY]", "2002 - 2007");

		Result r = new Result();
		UpgradeInfo ui = new UpgradeInfo();

		msg.setRecordIndex(0);

		// An absent flag defaults to "false", and only a case-insensitive "true" sets it.
		ui.setRequireUpgrade(Boolean.parseBoolean(msg.getRecordField("r", "false")));
		String url = msg.getRecordField("url", null);
		
		ui.setDownloadURL(url);
		
		ui.setVersion(msg.getRecordField("v", null));
		
		String releaseNote = null;
		try{
            releaseNote = msg.getRecordField(1, "rn", null);
            if(releaseNote != null && releaseNote.trim().length()>0)
                ui.setReleaseNote(releaseNote);
		}catch(Exception e){
			IMLog.e("[TALKY]", e.getMessage(), e);
		}
		
		try{
			// Runs when the text note was absent, blank or threw; empty bytes leave the note
			// unset.
			if(releaseNote==null || releaseNote.trim().length()==0){
				byte[] releaseNoteBytes = msg.getBinRecord(1);
				if(releaseNoteBytes!=null && releaseNoteBytes.length!=0) ui.setReleaseNote(new String(releaseNoteBytes, "UTF-8"));
			}
		}catch(Exception e){
			IMLog.e("[TALKY]", e.getMessage(), e);
		}

		r.setAddition(ui);
		
		//업데이트 알림창 보이기
		DataManager.getIntance().setUpgradeInfo(ui);
		IMTaskManager.getIntance().sendOutMessage( 4004 );
		
		return r;
	}
}
