package com.norvono.im.work;

import com.norvono.util.IMLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class URLFileDownload {
	private String url;
	private String filePath;

	public URLFileDownload(String url, String filePath) {
		this.url = url;
		this.filePath = filePath;
	}

	/** Saves the URL's content to filePath: true only when the whole file came with 200. */
	public boolean doIt() {
		File file = new File(filePath);
		HttpURLConnection conn = null;
		boolean started = false;
		boolean done = false;
		try {
			conn = (HttpURLConnection)new URL(url).openConnection();
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(10000);
			if(conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				long total = conn.getContentLength();
				long size = 0;
				InputStream in = conn.getInputStream();
				OutputStream out = new FileOutputStream(file);
				started = true;
				try {
					byte[] buf = new byte[4096];
					int len;
					while((len = in.read(buf)) != -1) {
						out.write(buf, 0, len);
						size += len;
					}
				} finally {
					out.close();
					in.close();
				}
				done = total < 0 || size == total;
			}
		} catch(Exception e) {
			IMLog.e("[TALKY]", "URLFileDownload " + url, e);
		} finally {
			if(conn != null) conn.disconnect();
		}
		if(started && !done) file.delete();
		return done;
	}
}
