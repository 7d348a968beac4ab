/*
 * Downloads one message attachment over HTTP into a local file and records the saved path on the
 * attachment. The constructor picks and creates the target folder. Then exactly one of init or
 * initThumb builds the request URL, appends the generated file name to saveDir and opens the
 * connection, after which run streams the body to disk. isStop and result are volatile, so another
 * thread can cancel with stop and poll getResult while run works.
 */
package com.norvono.im.work;

import android.os.Environment;

import com.norvono.im.data.Attachment;
import com.norvono.im.data.MIMSConst;
import com.norvono.im.data.SessionContext;
import com.norvono.util.IMLog;
import com.norvono.util.MIMETypes;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class AttachFileDownload implements Runnable {
	private Attachment attach;
	private SessionContext context;
	private String msgLocalID;
	private URL url;
	private HttpURLConnection conn;
	private String saveDir;
	private volatile boolean isStop;
	private int currentSize;
	private volatile int result;
	private boolean isthumb;

	public AttachFileDownload(String msgLocalID, Attachment attach) {
		this.attach = attach;
		this.msgLocalID = msgLocalID;
		context = SessionContext.getInstance();
		
		// Types containing "video" are saved in a ".nomedia" folder under external storage, and
		// all others in a "MyFile" folder in the session's external directory. mkdirs also creates
		// any missing parents.
		if(this.attach.getType().contains("video") ){
			saveDir = Environment.getExternalStorageDirectory().getAbsolutePath() + MIMSConst.FILE_SP + "tttalk" + MIMSConst.FILE_SP + ".nomedia";

			File saveFolder = new File(saveDir);
			if (!saveFolder.exists()) {
				saveFolder.mkdirs();
			}
		}else{		
			saveDir = context.getExtDir() + MIMSConst.FILE_SP + "MyFile";

			File saveFolder = new File(saveDir);
			if (!saveFolder.exists()) {
				saveFolder.mkdirs();
			}
		}
	}

	/**
	 * Sets result to 10 and isthumb to true, so a complete download later goes through
	 * changeStatus. The file name is appended to saveDir, so call this or initThumb only once per
	 * instance. Returns false with result 13 if the URL or connection cannot be created.
	 */
	public boolean init(){
		isthumb = true;
		boolean result = true;
		this.result = 10;
		context = SessionContext.getInstance();
		String fastmessengerId = "fastmessengerId=" + context.getUserID();
		String serviceId = "serviceId=" + context.getServiceID();
		String sessionId = "sessionId=" + context.getSessionID();

		String finalDownloadURL = attach.getLink() + "&" + fastmessengerId  + "&" + serviceId + "&" + sessionId;
		IMLog.d("[TALKY]","down init == "+attach.getLink());
		String saveFileName = "";
		String attachName = getBaseName(attach.getName());

		// The message id goes before the last dot, so "photo.jpg" with id "42" becomes
		// "photo_42.jpg". Without a dot the extension comes from the MIME type, so "report" with
		// "pdf" gives "report_42.pdf".
		int index1 = attachName.lastIndexOf(".");
		if( index1 == -1 ){
			saveFileName = attachName + "_" + msgLocalID;

			String fileExt = MIMETypes.getFileExtByMIMEType(attach.getType());

			if( fileExt != null && fileExt.trim().length() != 0 ){
				saveFileName += "." + fileExt;
			}
		}else{
			saveFileName = attachName.substring(0, index1) + "_" + msgLocalID + attachName.substring(index1);
		}

		saveDir += MIMSConst.FILE_SP + saveFileName;

		try{
			url = new URL(finalDownloadURL);
			conn = (HttpURLConnection)url.openConnection();
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(10000); 
		}catch(Exception e){
			result = false;
			this.result = 13;
		}

		return result;
	}

	/**
	 * Requests the server's thumb conversion of the link and sets isthumb to false, so a complete
	 * download only sets the path and leaves stat unchanged.
	 */
	public boolean initThumb(){
		isthumb = false;
		boolean result = true;
		this.result = 10;
		context = SessionContext.getInstance();
		String fastmessengerId = "fastmessengerId=" + context.getUserID();
		String serviceId = "serviceId=" + context.getServiceID();
		String sessionId = "sessionId=" + context.getSessionID();

		String finalDownloadURL = attach.getLink() + "&convertFrom=image/jpg&convertTo=image/jpg&convertAction=thumb";
		IMLog.d("[TALKY]","down initThumb"+finalDownloadURL );
		String saveFileName = "";
		String attachName = getBaseName(attach.getName());

		int index1 = attachName.lastIndexOf(".");
		if( index1 == -1 ){
			saveFileName = attachName + "_" + msgLocalID;

			String fileExt = MIMETypes.getFileExtByMIMEType(attach.getType());

			if( fileExt != null && fileExt.trim().length() != 0 ){
				saveFileName += "." + fileExt;
			}
		}else{
			saveFileName = attachName.substring(0, index1) + "_" + msgLocalID + attachName.substring(index1);
		}

		saveDir += MIMSConst.FILE_SP + saveFileName;

		try{
			url = new URL(finalDownloadURL);
			conn = (HttpURLConnection)url.openConnection();
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(10000); 
		}catch(Exception e){
			result = false;
			this.result = 13;
		}

		return result;	
	}

	/**
	 * Keeps only the last path segment, so "a/b/c.txt" gives "c.txt" and the file stays in
	 * saveDir; "." and ".." become empty.
	 */
	private static String getBaseName(String name){
		String baseName = new File(name).getName();
		if( baseName.equals("..") || baseName.equals(".") ){
			baseName = "";
		}
		return baseName;
	}

	/**
	 * stat is incremented, not set, so each call advances it by one.
	 */
	public void changeStatus(){
		attach.setPath(saveDir);
		attach.setStat(attach.getStat()+1);
	}

	@Override
	public void run() {
		BufferedInputStream bis = null;
		BufferedOutputStream bos = null;

		int len = 0;
		byte[] buf = new byte[1024];
		currentSize = 0;

		try{
			bis = new BufferedInputStream(conn.getInputStream());

			int totalSize = conn.getContentLength();


			bos = new BufferedOutputStream(new FileOutputStream(saveDir));


			// isStop is checked before every 1 KB read, so a stop takes effect only after the
			// current read returns or its 10 s timeout fires.
			while(true){
				if(isStop){
					result = 12;
					break;
				}

				len = bis.read(buf);
				if( len > 0 ){
					bos.write(buf, 0, len);
					currentSize += len;								
				}else{
					// Result 11 needs a known Content-Length equal to the bytes written. An
					// unknown length (-1) or a short body ends with 12.
					if( totalSize == -1 ){
						result = 12;
					}else{
						if( currentSize != totalSize ){
							result = 12;
						}else{
							if(isthumb)
								changeStatus();
							else
								attach.setPath(saveDir);
							result = 11;
						}
					}

					break;
				}
			}			
		}catch(Exception e){
			result = 12;
		}finally{
			// Both streams and the connection are closed on every exit, including stop and
			// exceptions.
			if (bis != null) {
				try{bis.close();}catch(Exception e){}
			}

			if (bos != null) {
				try{bos.close();}catch(Exception e){}
			}

			close();
		}

	}

	public void close(){
		try{
			if( conn != null ) {conn.disconnect();}
			conn = null;
		}catch(Exception e){}
	}
	public void stop(){
		isStop = true;
	}

	public int getCurrentSize() {
		return currentSize;
	}

	public int getResult(){
		return result;
	}

	public void setResult(int result){
		this.result = result;
	}

}
