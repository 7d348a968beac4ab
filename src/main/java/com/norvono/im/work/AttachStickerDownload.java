/*
 * Fetches an XML description of a sticker from the configured web server, keyed by the attachment
 * name, and builds a StickerItem from it on whatever thread runs run(). Attributes of emoticon,
 * img and audio start tags are fed to contentsSearchAttribute, which downloads each referenced
 * image into the contents directory through stickerDownload and stores the local path on the item.
 * The item being built lives in pContentsTemp and the outcome in result, and both helpers touch
 * both of them. When parsing ends the item is attached to the message, and if the host cannot be
 * resolved the fetch and parse are tried once more.
 */
package com.norvono.im.work;

import android.graphics.drawable.Drawable;

import com.norvono.im.data.Attachment;
import com.norvono.im.data.MIMSConst;
import com.norvono.im.data.SessionContext;
import com.norvono.im.data.TextMessageInfo;
import com.norvono.im.ui.CoontentsItem;
import com.norvono.im.ui.StickerItem;
import com.norvono.util.IMLog;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class AttachStickerDownload implements Runnable {

	/**
	 * Item being filled in; a new one is created at each emoticon start tag, later img and audio
	 * attributes apply to it, and stickerDownload reads its pkgId to name files.
	 */
	private CoontentsItem pContentsTemp;

	private Attachment attach;
	private TextMessageInfo msg;
	private SessionContext context;
    /**
     * Local directory that downloads are written to; the constructor creates it if it is absent.
     */
    String path;

	/**
	 * Volatile because run() writes it on the worker thread while getResult may read it from
	 * another thread; 10 is set at construction, 11 after an item was attached with no failure,
	 * and 12 after any failure.
	 */
	private volatile int result;
	private int currentSize; 
	private String mPath;
	
	public AttachStickerDownload(TextMessageInfo msg, Attachment attach) {
		this.attach = attach;
		this.msg = msg;
		context = SessionContext.getInstance();
		
		// Resolves to baseDir/tttalk/.nomedia/contents, joined with the app's separator constant;
		// mkdirs also creates any missing parent folders.
		path = context.getBaseDir() + MIMSConst.FILE_SP +"tttalk"+ MIMSConst.FILE_SP + ".nomedia" + MIMSConst.FILE_SP + "contents";
		File fpath = new File(path);
		if( !fpath.exists() ) fpath.mkdirs();
		
		// The trimmed attachment name goes in the id query parameter, sent over plain http to the
		// configured web server host and port.
		mPath = "http://" + SessionContext.getInstance().getSystemConfig().getWebServer() + ":" +
			SessionContext.getInstance().getSystemConfig().getWebServerPort() + "/cms/c/e/get?id="+attach.getName().trim()+"&p=android"; 
		
		result =   10;
	}
	
	public void run() {
		String tag = null;
		InputStream xmlIn = null;
		try {			
			URL input =  new URL(mPath);	
			
			// 2. XmlPullParserFactory 객체 생성
			
			XmlPullParserFactory parserCreator = XmlPullParserFactory.newInstance(); //Xml 파서 생성을 위한 Factory
			
			// 3. XmlPullParser 객체 생성
		
			XmlPullParser parser = parserCreator.newPullParser();  //XML문서를 읽어들일 Parser
		
			// 4. parser 입력 스트림 설정
			xmlIn = input.openStream();
			parser.setInput(xmlIn, "utf-8");
	
			// 5. 이벤트 타입 가져오기
			
			int parserEvent = parser.getEventType();  //parserEvent변수에 이벤트 타입을 저장
			
			// Each pass handles the current event and then advances with next(); only start tags
			// change state, while end tags and text are only logged.
			while (parserEvent != XmlPullParser.END_DOCUMENT) {
				 
				switch (parserEvent) {
				
					case XmlPullParser.START_TAG: //parser가 시작 태그를 만나면 실행 
		
						tag = parser.getName(); //parser 이름을 tag변수에 저장
		
						// An emoticon tag starts a fresh item, so when there are several emoticon
						// tags only the last one is kept.
						if(tag.equals("emoticon"))  //parser 이름이 emoticon 일때
						{
							pContentsTemp = new StickerItem();
							pContentsTemp.setResource(false);
							
							int maxcount = parser.getAttributeCount();  //가져온 컨텐츠의 속성 개수를 maxcount변수에 저장
							for(int count =0; count <maxcount;count++){
								IMLog.w("[TALKY]", "contents == "+parser.getAttributeName(count) + " "+parser.getAttributeValue(count));
								contentsSearchAttribute(pContentsTemp, parser.getAttributeName(count), parser.getAttributeValue(count));
							}
						}
						else if(tag.equals("img") || tag.equals("audio")){
							int maxcount = parser.getAttributeCount();
							for(int count =0; count <maxcount;count++){
								IMLog.w("[TALKY]", "contents f == "+parser.getAttributeName(count) + " "+parser.getAttributeValue(count));
								contentsSearchAttribute(pContentsTemp, parser.getAttributeName(count), parser.getAttributeValue(count));
							}
						}
		
					break;
		
					case XmlPullParser.END_TAG: //parser가 종료태그를 만났을때
						
						tag = parser.getName();
						IMLog.w("[TALKY]", "urlparsing XmlPullParser.END_TAG == "+tag);
						
						if(tag.equals("emoticon"))
						{
						}
				
						break;
				
					case XmlPullParser.TEXT: //parser가 텍스트를 만났을때
						tag = parser.getText();
						IMLog.w("[TALKY]", "urlparsing XmlPullParser.TEXT == "+tag);
				
						break;
				}
				
				parserEvent = parser.next(); //다음 parser대기
			} //while문 종료
			
		} 
        catch(UnknownHostException e){
            // Repeats the request and the same tag handling once, without logging; if this attempt
            // also fails, result becomes 12.
            try{
            	URL input =  new URL(mPath);	
    			XmlPullParserFactory parserCreator = XmlPullParserFactory.newInstance(); //Xml 파서 생성을 위한 Factory
    			XmlPullParser parser = parserCreator.newPullParser();  //XML문서를 읽어들일 Parser
    			xmlIn = input.openStream();
    			parser.setInput(xmlIn, "utf-8");
    			int parserEvent = parser.getEventType();  //parserEvent변수에 이벤트 타입을 저장
    			while (parserEvent != XmlPullParser.END_DOCUMENT) {
	                if (parserEvent == XmlPullParser.START_TAG) {
	                	if (parser.getName().equals("emoticon")) {
	                		pContentsTemp = new StickerItem();
	                		pContentsTemp.setResource(false);
	                	}
	                	if (parser.getName().equals("emoticon") || parser.getName().equals("img") || parser.getName().equals("audio")) {
	                		for (int count = 0; count < parser.getAttributeCount(); count++)
	                			contentsSearchAttribute(pContentsTemp, parser.getAttributeName(count), parser.getAttributeValue(count));
	                	}
	                }
	                switch (parserEvent) {
					
						case XmlPullParser.START_TAG: //parser가 시작 태그를 만나면 실행 
			
							tag = parser.getName();
							break;
			
						case XmlPullParser.END_TAG: //parser가 종료태그를 만났을때							
							tag = parser.getName();
							break;
					
						case XmlPullParser.TEXT: //parser가 텍스트를 만났을때
							tag = parser.getText();
							break;
						}
					parserEvent = parser.next();
					}

            }
            catch(Exception e1){
        		result =  12;
        		IMLog.d("[TALKY]", "xmldownload() Exception "+e1);
            }
        } 
		catch(Exception e){
			result =  12;
			IMLog.d("[TALKY]", "xmldownload() Exception "+e);
        }
		finally {
			// xmlIn holds whichever stream was opened last, so this closes the retry's stream when
			// the retry ran.
			if (xmlIn != null) try { xmlIn.close(); } catch (IOException e) {}
		}
		// Runs after both success and failure; a partly filled item is still attached, but a 12
		// set earlier by a failed download or parse is kept rather than raised to 11.
		if (pContentsTemp != null) {
			((StickerItem)pContentsTemp).setAniPath(pContentsTemp.getPath());
			msg.setStickerItem((StickerItem)pContentsTemp);
			if (result != 12) result =  11;
		} else {
			result =  12;
		}
	}

	public int getCurrentSize(){
		return currentSize;
	}
	public int getResult() {
		return result;
	}
	public void setResult(int result) {
		this.result = result;
	}
		
	
	/**
	 * Maps one XML attribute onto the item; unknown names, as well as contentCnt, selectImage and
	 * updateDate, are ignored. A non-numeric displayOrder, intervalMs or loopCnt throws
	 * NumberFormatException, which reaches run()'s catch and sets result to 12. Each image
	 * attribute costs one network download.
	 */
	public void contentsSearchAttribute(CoontentsItem pTemp, String key, String vaule)
	{
		if(key.equals("contentCnt")) 
		{			
												
		}
		else if(key.equals("displayOrder"))
		{
			pTemp.setOrder(Integer.parseInt(vaule));
		}
		
		else if(key.equals("id"))
		{			
			pTemp.setId(vaule);
		}
		
		else if(key.equals("inputImage"))
		{			
			((StickerItem)pTemp).setStickerInputBoxResId(stickerDownload(vaule));
			((StickerItem)pTemp).setStickerInputBoxResIdURL(stickerDownload(vaule));
		}
		
		else if(key.equals("intervalMs"))
		{			
			((StickerItem)pTemp).setInterval(Integer.parseInt(vaule));
		}
		
		else if(key.equals("loopCnt"))
		{			
			((StickerItem)pTemp).setRepeat(Integer.parseInt(vaule));
		}
		
		else if(key.equals("name"))
		{			
			pTemp.setName(vaule);
		}
		
		else if(key.equals("pkgId"))
		{			
			pTemp.setPkgId(vaule);
		}
		
		else if(key.equals("selectImage"))
		{			
										
		}
		
		else if(key.equals("updateDate"))
		{			
										
		}
		
		else if(key.equals("src"))
		{	
			// The first src downloaded becomes the path, and both the list and thumbnail drawables
			// are decoded from that file; each further src is downloaded and appended after a
			// comma, e.g. "/c/p1_100.png" then "/c/p1_205.png" gives
			// "/c/p1_100.png,/c/p1_205.png".
			if(pTemp.getPath() == null || (pTemp.getPath().trim().length() == 0) )
			{		
			 	pTemp.setPath(stickerDownload(vaule));
			 	((StickerItem)pTemp).setListitem(Drawable.createFromPath(pTemp.getPath()));
			 	
			 	((StickerItem)pTemp).setMsgthumbitem(Drawable.createFromPath(pTemp.getPath()));
			}		
			else
			{
				String temp = pTemp.getPath() + "," + stickerDownload(vaule);
				pTemp.setPath(temp);			
										
			}
		}
	}
	

	/**
	 * Downloads one URL into the contents directory and returns the local file path, or null after
	 * any exception, in which case result is set to 12. The name is the current item's pkgId, an
	 * underscore, System.currentTimeMillis() and everything from the URL's last dot, e.g. pkgId
	 * p1, time 1700 and ".../a.png" give path/p1_1700.png. A URL with no dot makes substring(-1)
	 * throw, which also ends in null.
	 */
	public String stickerDownload(String u){
        String filepath = null;
        InputStream input = null;
        OutputStream output = null;

        	try{
            URL url = new URL(u);
            URLConnection conexion = url.openConnection();
            conexion.connect();
            @SuppressWarnings("unused")
			int lenghtOfFile = conexion.getContentLength();

            // download the file

            int dotAt = u.lastIndexOf(".");
            // The suffix is taken from the whole URL, so it can hold separators or ".." segments;
            // that is why the resolved target is checked before anything is written.
            String target = path + MIMSConst.FILE_SP + pContentsTemp.getPkgId() + "_" + System.currentTimeMillis() + u.substring(dotAt);
            if (!isInsideContentsDir(target)) {
                throw new IOException("invalid sticker file path");
            }
            filepath = target;
            input = new BufferedInputStream(conexion.getInputStream());
            output = new FileOutputStream(filepath);

            // Copies in 1024-byte chunks until read returns -1 at the end of the stream.
            byte data[] = new byte[1024];

            int count = 0;

            while ((count = input.read(data)) != -1) {
                    output.write(data, 0, count);
            }

            output.flush();
            output.close();
            input.close();
            
        }catch(Exception e){
			result =  12;
            try{ if (output != null) output.close(); }catch(IOException e1){}
            try{ if (input != null) input.close(); }catch(IOException e1){}
			
        }
        return filepath; 
	}	

	/**
	 * Compares canonical paths, so ".." segments are resolved first; requiring the separator after
	 * the base rejects the directory itself and any sibling that only shares its prefix, such as a
	 * "contents2" folder.
	 */
	private boolean isInsideContentsDir(String target) throws IOException {
		String base = new File(path).getCanonicalPath();
		String file = new File(target).getCanonicalPath();
		return file.startsWith(base + File.separator);
	}
}
