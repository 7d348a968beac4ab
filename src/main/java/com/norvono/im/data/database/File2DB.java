/*
 * Imports messages left on external storage into the T_MESSAGE table, then deletes that storage
 * folder. fileToDBMessage drives the run. For each message-directory entry whose name starts with
 * "G", it parses the .dat property files into TempMessageInfo rows through fileToDBMsgChange and
 * insertMsg, copies .clp clips into the shared audio directory, and clears CONFIRM_YN for the IDs
 * listed in audio.uid and other.uid. The savebox entry follows, with DISP_YN set to "N". The uid
 * updates run after the inserts because updateNew only changes rows that already exist, and
 * isFileToDB uses the same "G" listing to tell whether an import is pending.
 */
package com.norvono.im.data.database;

import android.database.Cursor;

import com.norvono.im.data.Attachment;
import com.norvono.im.data.IMFileNameFilter;
import com.norvono.im.data.MIMSConst;
import com.norvono.im.data.SessionContext;
import com.norvono.util.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.util.Properties;

public class File2DB {
	protected Cursor mCursor = null;
	protected String s_tag = "'";
	protected String e_tag = "', ";
	/**
	 * Shared session singleton; only its external-storage root is read here, to build the message
	 * and audio directory paths.
	 */
	protected SessionContext context = SessionContext.getInstance();

	/**
	 * 메시지 정보를 디비에 넣는다.
	 */
	public boolean insertMsg(TempMessageInfo msg, boolean isDispYn) {
		// Every path reads getAttachments().get(0), so a message with no attachment throws and no
		// row is written. Any exception leaves the row unwritten and makes the method return false
		// instead of throwing.
		boolean isOK = true;

		String SvrTimeStamp = "";
		String path = "";
		int sid;
		int msg_tp;
		
		// A null or empty server timestamp is replaced by the registration time, parsed with the
		// yyyyMMddHHmmss pattern and converted to GMT through Utils.
		try{
			// 서버 타임스탬프가 없으면 등록 시간으로 만든다
			if (msg.getSvrTimeStamp() == null || msg.getSvrTimeStamp().length() == 0)
				SvrTimeStamp = Utils.getGmtTime(Utils.getDate(msg.getRegTime(),"yyyyMMddHHmmss"));
			else
				SvrTimeStamp = msg.getSvrTimeStamp();
			
			// 음성
			if (msg.getContentsType() == 1){			
				// Contents type 1 is voice: its SID is the stream ID, its path is built under the
				// audio directory that fileToAudioFileCopy fills, using the registration time plus
				// ".clp", and its message type is forced to 2. Other types keep their own message
				// type, SID 0 and the first attachment's path.
				sid = msg.streamID;
				path = SessionContext.getInstance().getExtDir() + MIMSConst.FILE_SP + "audio" + MIMSConst.FILE_SP + msg.getRegTime() + ".clp";
				if(msg.onStream){
				}			
				msg_tp = 2;
			  }
			  else{ //파일
				  msg_tp = msg.messageType;
				  path = msg.getAttachments().get(0).getPath();
				  sid = 0;
				  if(msg.onNew){
				  }
			  }    
			  // Values bind by position, so their order must match the column order of T_MESSAGE.
			  // MSG_ID is the registration time, which is the key updateNew later matches, and
			  // READ_YN is written as "Y" for every row.
			  SessionContext.getInstance().getDatabase().execSQL(
	        			"INSERT INTO " + IMDatabase.TMessage.TABLE_NAME + " VALUES ( ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ? );",
	        			new Object[] {
	    	            String.valueOf(msg.getRegTime()),				// MSG_ID
	    	            String.valueOf(msg.getConvID()),				// CONV_ID
	    	            String.valueOf(msg.getTransType()),				// TRANS_DIV
	    	            String.valueOf(msg.getContentsType()),			// CONTENTS_TYPE
	    	            String.valueOf(msg_tp),							// MESSAGE_TYPE
	    	            String.valueOf(msg.getMessageID()),				// MID
	    	            String.valueOf(sid),							// SID
	    	            String.valueOf(msg.getThreadID()),				// THREAD_ID
	    	            String.valueOf(msg.getFrom()),					// FROM_ID
	    	            String.valueOf(msg.getTo()),					// TO_ID
	    	            String.valueOf(msg.getText()),					// TEXT
	    	            String.valueOf(SvrTimeStamp),					// GEN_TM
	    	            String.valueOf(Utils.displayFileToDbAudioTime(msg.getDuration(), msg.getAttachments().get(0).getPath())),	// PLAY_TM
	    	            "Y",											// READ_YN : 읽은 것으로 처리한다.
	    	            String.valueOf(msg.getAttachments().get(0).getStat()),	// STAT
	    	            isDispYn ? "Y" : "N",							// DISP_YN
	    	            msg.isInSaveBox() ? "Y" : "N",					// SAVE_YN
	    	            String.valueOf(msg.getAttachments().get(0).getName()),	// ATTACH_FN
	    	            String.valueOf(msg.getAttachments().get(0).getSize()),	// ATTACH_SIZE
	    	            String.valueOf(msg.getAttachments().get(0).getType()),	// ATTACH_MIME
	    	            String.valueOf(msg.getAttachments().get(0).getLink()),	// ATTACH_URL
	    	            String.valueOf(path),							// ATTACH_PATH
	    	            String.valueOf(Utils.getDate(msg.getRegTime(), "yyyyMMddHHmmss")),	// REG_TM
	    	            String.valueOf(Utils.getCurrentDate("yyyyMMddHHmmss"))	//SAVE_TM
	        			}
	        );
		}catch(Exception e){
			isOK = false;
		}                           

		return isOK;
	}
	
	
	
	/**
	 * Sets CONFIRM_YN to 'N' on the row whose MSG_ID equals regTime. An ID with no matching row
	 * changes nothing and still returns true; only a database exception returns false.
	 */
	public boolean updateNew(String regTime) {
		boolean isOK = true;
		try{
			SessionContext.getInstance().getDatabase().execSQL("UPDATE " + IMDatabase.TMessage.TABLE_NAME + " SET CONFIRM_YN = 'N' WHERE MSG_ID = ?", new Object[] { String.valueOf(regTime) });
		}catch(Exception e){
			isOK = false;
		}
		return isOK;
	}
	
	
	/**
	 * Queries every T_MESSAGE row and steps the cursor to its end without reading any column.
	 */
	public void allSelectPrintf(){
		Cursor cursor = null;
		try{
			cursor = SessionContext.getInstance().getDatabase().rawQuery("SELECT * FROM " + IMDatabase.TMessage.TABLE_NAME, null);
			if (cursor == null) {
				return;
			}
			while (cursor.moveToNext()) {
			}
		}catch(Exception e){}
	    cursor.close();
	    
	}
	
	/**
	 * Returns true when the message directory holds at least one entry whose name starts with "G".
	 * A missing directory makes list return null, which gives false.
	 */
	public boolean isFileToDB(){
		boolean re = false;
		
		String dirpath = context.getExtDir() + MIMSConst.FILE_SP + MIMSConst.DIR_MIMS_MESSAGE;
		
		File f = new File(dirpath);
		final String[] fileList = new File(dirpath).list(
				new FilenameFilter() {
					public boolean accept(File dir, String filename) {
						return filename.startsWith("G");
					}
				}
			);
		
		if(fileList != null && fileList.length != 0)
		{
			re = true;
		}
		return re;
	}

	public boolean fileToDBMessage(){
		boolean re = false;
		boolean allOK = true;
		
		String dirpath = context.getExtDir() + MIMSConst.FILE_SP + MIMSConst.DIR_MIMS_MESSAGE;
		
		File f = new File(dirpath);
		final String[] fileList = new File(dirpath).list(
				new FilenameFilter() {
					public boolean accept(File dir, String filename) {
						return filename.startsWith("G");
					}
				}
			);
		
		// With no "G" entries nothing is imported and false is returned, but allOK stays true, so
		// the folder is still deleted below.
		if(fileList != null && fileList.length != 0)
		{
			// Each "G" entry is handled as a directory: its .dat messages are inserted as
			// displayed rows, its clips are copied, and then its uid lists mark rows. The uid
			// updates do not affect allOK.
			for (int i = 0; i < fileList.length; i++) 
			{
				allOK &= fileToDBMsgChange(dirpath + MIMSConst.FILE_SP + fileList[i], true);
				allOK &= fileToAudioFileCopy(dirpath + MIMSConst.FILE_SP + fileList[i]);
				fileToDBNewAudioUpdate(dirpath + MIMSConst.FILE_SP + fileList[i]);
				fileToDBNewOtherUpdate(dirpath + MIMSConst.FILE_SP + fileList[i]);
			}
			
			//저장함
			allOK &= fileToDBMsgChange(dirpath + MIMSConst.FILE_SP + "savebox", false);
			allOK &= fileToAudioFileCopy(dirpath + MIMSConst.FILE_SP + "savebox");
			
			// True only when "G" entries were found and every insert and copy succeeded.
			re = allOK;
		}
		//디렉토리 삭제 (a failed message or clip keeps the folder)
		if (allOK)
			Utils.deleteFolder(dirpath);
		return re;
	}

	public boolean fileToDBMsgChange(String path, boolean isDispYn)
	{
		boolean isOK = true;
		BufferedReader file = null;
		Properties prop = new Properties();
		TempMessageInfo msg = null;
		File dir = new File(path);
		// Each file that the ".dat" IMFileNameFilter accepts is parsed on its own. A failure sets
		// isOK false, but the loop goes on to the next file.
		String[] filePath = dir.list(new IMFileNameFilter(".dat"));
		
		if(filePath != null && filePath.length != 0)
		{
			for (int i = 0; i < filePath.length; i++) 
			{	
				try {
					String line = null;
					String pkey = null;
					String pvalue = null;
					// prop is reused across files, so it is cleared first to keep the previous
					// file's keys out of this message.
					prop.clear();
					
					File ff = new File(path + MIMSConst.FILE_SP + filePath[i]);
					// Zero-length files are skipped and not counted as failures.
					if(ff.length() == 0)
					{
						continue;
					}
					
					file = new BufferedReader(new InputStreamReader(new FileInputStream(path + MIMSConst.FILE_SP + filePath[i]), "UTF-8"), 1024);
					while ((line = file.readLine()) != null) // UTF-8로 한 줄씩 읽는다.
					{
						if(line.trim().length() == 0) // 길이가 0 이면 빠져 나온다
							break; 
						
						// Key and value are split at the first '=' and trimmed, so "txt=a=b"
						// stores key "txt" with value "a=b". Reading stops at the first blank
						// line.
						int delIdx = line.indexOf("="); // '=' 앞부분(키값) 추출
						if (delIdx != -1)
						{
							String key = line.substring(0, delIdx).trim(); 
			            	String value = line.substring(delIdx + 1).trim();
			            	prop.put(key, value); // 프로퍼티에 키와 벨류값을 넣는다.
			            	pkey = key;
			            	pvalue = value;
						}
						else
						{
							// '='가 없는 줄은 앞 키 값의 다음 줄로 붙인다.
							prop.put(pkey,pvalue+"\n"+ line);
							// Continuation lines are appended untrimmed, so after "txt=hello" a
							// line "world" makes txt "hello\nworld". If the first line has no '=',
							// pkey is still null, the Hashtable put throws, and the file counts as
							// failed.
							pvalue = pvalue+"\n"+ line;
						}
					}
					
					// A missing or non-numeric "cty" throws NumberFormatException, which is caught
					// below as this file's failure. Types 0 and 2 also read "off" and "mt"; type 1
					// reads "rs", "si" (default 0) and "ost".
					int contentsType = Integer.parseInt(prop.getProperty("cty")); // 메시지 타입 확인
					if(contentsType == 0 || contentsType == 2) // 메시지 프로퍼티 로드
					{
						msg = new TempMessageInfo(prop);
						msg.offline = Boolean.parseBoolean(prop.getProperty("off"));
						msg.messageType = Integer.parseInt(prop.getProperty("mt"));
					}
					else if(contentsType == 1) // VOICE 프로퍼티 로드
					{
						msg = new TempMessageInfo(prop);
						msg.recipientServiceIDList = prop.getProperty("rs");
						msg.streamID = Integer.parseInt(prop.getProperty("si", "0"));
						msg.onStream = Boolean.parseBoolean(prop.getProperty("ost"));
					}
					
					if (!insertMsg(msg, isDispYn))
						isOK = false;
				} 
				catch (Exception e) { isOK = false; } 
				finally 
				{ 
					// Closes this file's reader even when parsing failed, before the next file is
					// opened.
					try{ if(file != null) file.close(); } catch (Exception e){} 
				}
			}
		}
		
		return isOK;
	}
	
	
	/**
	 * Creates the audio directory when it is missing, then copies each entry the ".clp" filter
	 * accepts to a file of the same name there. The result is true only if every copy reports
	 * success, and also true when there is nothing to copy.
	 */
	public boolean fileToAudioFileCopy(String path){
		boolean isOK = true;
		// 오디오 디렉토리 경로
		String audioDirPath = context.getExtDir() + MIMSConst.FILE_SP + "audio";
		// 오디오 디렉토리가 없을 경우 생성
		File aduioDir = new File(audioDirPath);
		if (aduioDir.exists() == false) {
			aduioDir.mkdir();
		}
		
		// 기존 디렉토리의 오디오 파일을 복사
		File fileDir = new File(path);
		String filePath[] = fileDir.list(new IMFileNameFilter(".clp"));
		if(filePath != null && filePath.length != 0){
			for (int i = 0; i < filePath.length; i++) 
			{
				isOK &= Utils.copyFile(path + MIMSConst.FILE_SP + filePath[i], audioDirPath + MIMSConst.FILE_SP + filePath[i]);
			}
			
		}
		return isOK;
	}
	
	/**
	 * Reads audio.uid line by line until the end or the first blank line. It takes each line's
	 * text before the first '.' as a MSG_ID, so "abc.clp" gives "abc", and passes it to updateNew.
	 * A missing file or a read error ends the method silently.
	 */
	public void fileToDBNewAudioUpdate (String path){
		
		RandomAccessFile file = null;
		String fileName = path + MIMSConst.FILE_SP + "audio.uid";
		
		try {
			file = new RandomAccessFile(fileName,"r");
			// fileName first holds the uid file path; the first readLine overwrites it with a
			// line.
			while((fileName = file.readLine()) != null) 
			{
				if(fileName.trim().length() == 0) // 길이가 0 이면 빠져 나온다
					break; 
				int index = fileName.indexOf(".");
				String filename = fileName.substring(0, index);
	        	updateNew(filename);
			}
		} catch (FileNotFoundException e) {
		} catch (IOException e) {	
		} finally {
			try{ if(file != null) file.close(); } catch (Exception e){} 
		}
	}
	
	
	/**
	 * Applies the same steps as fileToDBNewAudioUpdate to the other.uid file in the same folder.
	 */
	public void fileToDBNewOtherUpdate (String path){
		
		RandomAccessFile file = null;
		String fileName = path + MIMSConst.FILE_SP + "other.uid";
		
	try {
			file = new RandomAccessFile(fileName,"r");
			while((fileName = file.readLine()) != null) 
			{
				if(fileName.trim().length() == 0) // 길이가 0 이면 빠져 나온다
					break; 
				int index = fileName.indexOf(".");
				String filename = fileName.substring(0, index);
				updateNew(filename);
			}
		} catch (FileNotFoundException e) {
		} catch (IOException e) {	
		} finally {
			try{ if(file != null) file.close(); } catch (Exception e){} 
		}
	}
}
