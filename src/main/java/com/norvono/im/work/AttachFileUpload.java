/*
 * Uploads a local file to the configured web server as a multipart/form-data POST written by hand
 * over a raw socket, then reads the reply for a download URL. init picks the server path and opens
 * the socket and its streams. run must follow it: it builds the form fields, sends the headers,
 * fields and file, and parses the response. isStop and result are volatile, so another thread can
 * cancel with stop and poll getResult and getCurrentSize.
 */
package com.norvono.im.work;

import com.norvono.im.data.MIMSConst;
import com.norvono.im.data.SessionContext;
import com.norvono.im.data.SystemConfig;
import com.norvono.util.MIMETypes;

import java.io.BufferedInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Iterator;

public class AttachFileUpload implements Runnable {
	static final String HYPHENS = "--";
	static final String BOUNDARY =  "fast-boundary";
	static final String END_LINE = "\r\n";

	static final String FILE_UPLOAD_SERVER_PATH = "/upload";
	static final String PROFILE_UPLOAD_SERVER_PATH = "/profileupload";
	private SessionContext context = SessionContext.getInstance(); 
	private HashMap<String, String> params;
	private String uploadFile;
	private String fileName;
	private String uploadServerPath;
	private Socket socket;
	private DataOutputStream dout;
	private BufferedInputStream din;
	private SystemConfig config;
	private volatile boolean isStop;
	private volatile int result;
	private int respCode;
	private String respMsg;
	private String downloadURL;
	private int currentSize;
	private int uploadState; 

	public AttachFileUpload(String uploadFile){
		this.uploadFile = uploadFile;
	}
	/**
	 * state 1 selects the profile upload path in init. Any other value, including 0 from the
	 * one-argument constructor, uses the file path.
	 */
	public AttachFileUpload(String uploadFile,int state){
		this.uploadFile = uploadFile;
		uploadState = state; 
	}
	/**
	 * Resets result to 0, which run leaves unchanged if the reply holds neither tag. On an unknown
	 * host it tries once more with the same settings, and any failure returns false with result 3.
	 */
	public boolean init(){
		boolean result = true;

		config = context.getSystemConfig();
		this.result = 0;

		if(uploadState == 1)
			uploadServerPath = PROFILE_UPLOAD_SERVER_PATH;
		else
			uploadServerPath = FILE_UPLOAD_SERVER_PATH;

		// Keeps the text after the last separator, so "/sdcard/a/pic.png" gives "pic.png". If
		// there is no separator, lastIndexOf returns -1 and the whole string is kept.
		fileName = uploadFile.substring(uploadFile.lastIndexOf(MIMSConst.FILE_SP) + 1);

		try{
			socket = new Socket(config.getWebServer(),config.getWebServerPort());
			socket.setSoTimeout(10000);
			dout = new DataOutputStream(socket.getOutputStream());
			din = new BufferedInputStream(socket.getInputStream());
		}catch (UnknownHostException e) {
			try{
				socket = new Socket(config.getWebServer(),config.getWebServerPort());
				socket.setSoTimeout(10000);
				dout = new DataOutputStream(socket.getOutputStream());
				din = new BufferedInputStream(socket.getInputStream());
			}catch(Exception e2){
				result = false;
				this.result = 3;
			}
		}catch(Exception e){
			result = false;
			this.result = 3;
		}

		return result;
	}

	public void run() {
		String postbody = new String();	
		Iterator<String> i;
		String name;
		String value;
		FileInputStream fin = null;

		try{
			// Fields from params, when present, come before the fixed filename and session fields.
			// Each part opens with "--fast-boundary" and a line break.
			if( params != null && params.size() != 0 ){
				i = params.keySet().iterator();
				while(i.hasNext()){
					name = i.next();
					value = params.get(name);
					postbody += HYPHENS + BOUNDARY + END_LINE;
					postbody += getPostBodyParameter(name, value);
				}
			}

			postbody += HYPHENS + BOUNDARY + END_LINE;
			postbody += getPostBodyParameter("filename", fileName);
			postbody += HYPHENS + BOUNDARY + END_LINE;
			postbody += getPostBodyParameter("fastmessengerId", context.getUserID());
			postbody += HYPHENS + BOUNDARY + END_LINE;
			postbody += getPostBodyParameter("serviceId", Integer.toString(context.getServiceID()));
			postbody += HYPHENS + BOUNDARY + END_LINE;
			postbody += getPostBodyParameter("sessionId", Integer.toString(context.getSessionID()));


			postbody += HYPHENS + BOUNDARY + END_LINE;
			// The blank line after these part headers makes the raw file bytes written next the
			// part's content.
			postbody += "Content-Disposition: form-data; name=\"datafile\"; filename=\"" + fileName + "\"" + END_LINE;
			postbody += "Content-Type: \"" +  MIMETypes.getMIMETypeByFileName(fileName) + "\"" + END_LINE;
			postbody += END_LINE;

			File sendFile = new File(uploadFile);
			fin = new FileInputStream(sendFile);

			//바디 전송
			byte[] buf = new byte[1024];
			int len = 0;
			// Content-Length counts only the body: the UTF-8 bytes of postbody, the file size, and
			// the 21-byte trailer written after the file. That trailer is "\r\n" plus
			// "--fast-boundary--\r\n", which is 2*2 + 2*2 + 13.
			long totLength = postbody.getBytes("UTF-8").length + sendFile.length() + (END_LINE.length() * 2) + (HYPHENS.length() * 2) + (BOUNDARY.length());

			String request = "POST " + "/mediaweb/103" + uploadServerPath + " HTTP/1.1\r\n";
			request += "Host: " + config.getWebServer() + ":" + config.getWebServerPort() + "\r\n";
			request += "Content-Type: multipart/form-data; boundary=" + BOUNDARY + "\r\n";
			request += "Content-Length: " + totLength + "\r\n";
			request += END_LINE;
			request += postbody;

			dout.write(request.getBytes("UTF-8"));

			// The file is copied in 1 KB chunks. currentSize counts file bytes only.
			while((isStop == false)){
				len = fin.read(buf);
				if(len < 0)break;
				dout.write(buf,0,len);
				currentSize += len;
			}

			// stopped before the whole file was read
			if(len >= 0)
			{
				result = 2;
				return;
			}

			dout.writeBytes(END_LINE);
			dout.writeBytes(HYPHENS + BOUNDARY + HYPHENS + END_LINE);
			dout.flush();

			String errString = "";
			buf = new byte[1024];
			// Reply chunks are gathered into one string so that a tag split across reads is still
			// found. A <url>…</url> pair is checked first and stores its trimmed text in
			// downloadURL with result 1. An <error>…</error> pair stores respMsg with result 2.
			while(true){
				if(isStop){
					result = 2;
					break;
				}
				int rLen = din.read(buf);
				// If the server closes the stream before either tag arrives, the loop ends and
				// result keeps its value.
				if( rLen == -1 ){
					break;
				}else{
					errString += new String(buf,0,rLen);
					int errStart = errString.indexOf("<error>");
					int linkStart = errString.indexOf("<url>");

					//링크란! 이미지의 다운로드 받을 수 있는 주소란 의미이다.
					if(linkStart != -1 && errString.indexOf("</url>") != -1){
						downloadURL = errString.substring(errString.indexOf("<url>") + "<url>".length(), errString.indexOf("</url>")).trim();
						result = 1;
						break;
					}else if(errStart != -1 && errString.indexOf("</error>") != -1){
						respMsg = errString.substring(errString.indexOf("<error>")+"<error>".length(), errString.indexOf("</error>")).trim();
						result = 2;
						break;
					}
				}
			}
		}catch (EOFException eof) {
			// An early EOF, the 10 s socket read timeout or any other exception all end with
			// result 2.
			result = 2;
		} catch (SocketTimeoutException ste) {
			result = 2;
		} catch (Exception e) {
			result = 2;
		} finally {
			// This runs on every exit, including the early return after a stop, and close nulls
			// the socket and both streams.
			if (fin != null) {
				try {fin.close();} catch (Exception fe) {}
			}

			close();			
		}
	}

	public void close(){
		try{
			if(dout != null){dout.close();dout=null;}
			if(din != null){din.close();din=null;}
			if(socket != null){socket.close();socket=null;}
		}catch(Exception e){}
	}

	public void stop(){
		isStop = true;
	}

	/**
	 * request를 작성할 때 name 과 value로 Content-Disposition을 만들어주는 함수
	 */
	public String getPostBodyParameter(String name, String value){
		String returnString;

		returnString =  "Content-Disposition: form-data; name=\"" + name + "\"" + END_LINE + END_LINE;
		returnString += value;
		returnString += END_LINE;

		return returnString;
	}

	public String getDownloadURL(){
		return downloadURL;
	}

	public int getCurrentSize() {
		return currentSize;
	}

	public int getResult(){
		return result;
	}
}
