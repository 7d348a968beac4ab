/*
 * Shows a grid of app entries, each with a checksum, title, image path and link, loaded first from
 * a cached XML file in the app's files directory and then refreshed from the configured web
 * server. Loading runs through handlerMsg in a fixed order. EVENT_INIT parses the cache on the UI
 * thread and fills the grid. EVENT_START runs a worker thread that parses the server XML, fetches
 * the same page again into the cache file, merges it into the shown list by checksum and downloads
 * changed icons. EVENT_END pads the list and hands it to the adapter. The parse methods share
 * tagIndex and oldItem as a small state machine, while onResume offers an upgrade dialog and
 * onBackPressed needs two presses within two seconds to leave.
 */
package com.norvono.im.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.Toast;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.norvono.im.data.MIMSConst;
import com.norvono.im.data.PersonalSystemConfig;
import com.norvono.im.data.SessionContext;
import com.norvono.im.data.SympathyData;
import com.norvono.im.data.UpgradeInfo;
import com.norvono.im.work.IMTaskManager;
import com.norvono.util.IMLog;
import com.norvono.util.Utils;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class SympathyActivity extends IMActivity
{ public void process(Message msg) {

      }
	
    /**
     * Sent by the cancel button of a required-upgrade dialog; the handler answers it by calling
     * finish().
     */
    final int	EVENT_ACTIVITY_FINISH = 314;
    
	String 				sympathyMainUrl	= "/inApp/index.jsp?l=";
	/**
	 * Name of the cached copy of the server XML. path points at it, and xmlparsing opens it by
	 * this bare name through openFileInput.
	 */
	String 				oldfilename	= "oldSympathy.xml";
	String	 			newfilename	= "newSympathy.xml";
	/**
	 * Set in onCreate to getFilesDir(). Icon files are stored here as title + ".jpg", and
	 * isInSympathyDir checks paths against it.
	 */
	String 				sympathyDir	= null;
	GridView			gv;
	/**
	 * The list the grid shows. It is filled from the cache in init(), replaced by a merged copy on
	 * the worker thread, and handed to the adapter in EVENT_END.
	 */
	ArrayList<SympathyData> SympathyArraylistData;
	/**
	 * Entries parsed from the server response by urlparsing. listCompare reads them and only
	 * merges when this list is non-empty.
	 */
	ArrayList<SympathyData> SympathyArraylistTemp;
	SympathyListMultAdapter  SympathylistAdapter;
	String 				path			= null;
	boolean 			isOldFile 		= false;
	
	/**
	 * The entry being built while parsing. textTag creates and fills it, and endTag appends it
	 * when </app> closes. Padding code also reuses the field for blank entries.
	 */
	SympathyData 			oldItem;
	
	/**
	 * Parser state, holding one of the TAG_INDEX_* values or 0. endTag resets it to 0 after every
	 * end tag, so text outside a known tag, such as whitespace after </title>, is ignored.
	 */
	int 				tagIndex 		= 0;
	boolean				isChanged		= false;
	
	static final int	TAG_INDEX_APP		= 1;
	static final int 	TAG_INDEX_CHECKSUM	= 2;
	static final int 	TAG_INDEX_TITLE	= 3;
	static final int 	TAG_INDEX_IMG		= 4;
	static final int 	TAG_INDEX_URL		= 5;
	
	static final String	START_TAG_NAME		= "app";
	static final String	CHECKSUM_TAG_NAME	= "checkSum";
	static final String	TITLE_TAG_NAME		= "title";
	static final String	IMG_TAG_NAME		= "img";
	static final String	URL_TAG_NAME		= "url";
	
	
	/**
	 * Handled in order EVENT_INIT, then EVENT_START, then EVENT_END; each step posts the next.
	 */
	static final int	EVENT_START		= 10;
	static final int	EVENT_INIT		= 11;
	static final int	EVENT_END			= 12;

	/**
	 * upgradePopup and mUpgradePopupInstance keep the builder and the dialog built from it, so a
	 * later call can show the same dialog again instead of building a new one.
	 */
	AlertDialog.Builder upgradePopup						   = null;
	AlertDialog			mUpgradePopupInstance    		   = null;
	boolean				mUpgradePopupReShow			   	   = false;
    /**
     * True while the upgrade dialog is on screen. It stops a second show and is cleared by either
     * dialog button.
     */
    boolean				mUpgradePopupExecuted		   	   = false;
    /**
     * Set when the dialog could not be shown because the password screen was up, so a later
     * upgradePopup call shows it.
     */
    boolean				mUpgradePopupPasswordAdjust		   = false;
    
    /**
     * Remembers whether the shown dialog is mandatory; the cancel button reads it to decide
     * whether to close the activity.
     */
    boolean				isRequireUpgrade				   = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
    {
		// The layout and grid must exist before EVENT_INIT is handled, because init() sets the
		// grid's adapter.
		super.onCreate(savedInstanceState);
        
        setContentView(R.layout.sympathy_activity);
        setVolumeControlStream(AudioManager.STREAM_MUSIC); 
        
        gv = (GridView)findViewById(R.id.sympathy_gridview);
               
        sympathyDir = this.getFilesDir().getAbsolutePath();
		// openFileInput in xmlparsing also resolves names against getFilesDir, so this path and
		// oldfilename refer to the same cache file.
		path 	  = this.getFilesDir().getAbsolutePath() + MIMSConst.FILE_SP + oldfilename;
		
		SympathyArraylistData = new ArrayList<SympathyData>();
		SympathyArraylistTemp = new ArrayList<SympathyData>();
		
		// 폰 언어설정을 가져옴
    	Locale curLocale = getResources().getConfiguration().locale;
    	sympathyMainUrl = sympathyMainUrl+curLocale.getLanguage();
    			
    	// The progress dialog stays up until EVENT_END cancels it, after the network work on the
    	// worker thread is done.
    	DataManager.getIntance().showProgressDialog(SympathyActivity.this, getString(R.string.waitting_string));
    	// handlerMsg is built during construction on the main thread, so this message is handled
    	// on the UI thread after onCreate returns.
    	handlerMsg.sendEmptyMessage(EVENT_INIT);
    	
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        
        // On displays wider than 767 pixels the grid is shifted 50 px right and 26 px up, by
        // wrapping the current params into LinearLayout params.
        if(dm.widthPixels > 767)
        {
            ViewGroup.MarginLayoutParams ml = new ViewGroup.MarginLayoutParams(gv.getLayoutParams());
            ml.setMargins(50, -26, 0, 0);
            LinearLayout.LayoutParams flp = new LinearLayout.LayoutParams(ml);
            gv.setLayoutParams(flp);
            gv.invalidate();
        }
    };
    
    @Override
    protected void onResume() {
        super.onResume();
        
        // The dialog's buttons set the stored upgrade info back to null, so after the user
        // answers, later resumes skip this call.
        if(DataManager.getIntance().getUpgradeInfo() != null)
        {
            this.upgradePopup(DataManager.getIntance().getUpgradeInfo());
        }
    }
    
    /**
     * Time of the last back press that showed the exit toast; 0 until the first press.
     */
    long lBackKeyTimeout;
    
    public void onBackPressed() {
        
        // The first press shows a toast and records the time. A second press within 2000 ms, for
        // example at t=1500 ms after the first, sends task message 2031, resets
        // MIMSConst.C2DM_COUNT and finishes. Math.abs also treats a clock that moved backwards by
        // under 2 s as a quick second press.
        if(Math.abs(lBackKeyTimeout - System.currentTimeMillis()) > 2000L){
            lBackKeyTimeout = System.currentTimeMillis();
            DataManager.getIntance().toastMessage(SympathyActivity.this, getString(R.string.app_close_msg_string), 17);
        }
        else {
            IMTaskManager.getIntance().sendMessage(2031);
            MIMSConst.C2DM_COUNT = 0;
            super.onBackPressed();
        }
    }
    
    /**
     * Builds the first grid contents from the cache alone, without network access, because it runs
     * on the UI thread.
     */
    public void init()
    {
    	File file = new File(path);
    	
    	// With no cache, for example on first run, the grid starts with six blank entries and no
    	// bitmaps.
    	if (file.exists() == false)
		{
    		isOldFile = false;
    		
    		for (int i=0; i<6; i++)
    		{
    			oldItem = new SympathyData();
    			SympathyArraylistData.add(oldItem);
    		}
		}
		else
		{
			isOldFile = true;
			// Parsing stops quietly at the first error, so a damaged cache leaves only the entries
			// parsed before it.
			xmlparsing(oldfilename, SympathyArraylistData);
			
			// 최소 6칸이 되도록 빈 항목을 채운다.
			for (int i=SympathyArraylistData.size(); i<6; i++)
    		{
    			oldItem = new SympathyData();
    			SympathyArraylistData.add(oldItem);
    		}
			
			// On the UI thread initBitmap only loads icons that already exist; missing ones wait
			// for the worker thread.
			initBitmap();
		}
    	
    	SympathylistAdapter = new SympathyListMultAdapter(SympathyActivity.this, SympathyArraylistData);
    	gv.setAdapter(SympathylistAdapter);
    	
    }
    
    /**
     * Uses the no-argument Handler constructor, which binds to the looper of the constructing
     * thread. Because the activity is constructed on the main thread, every case below runs on the
     * UI thread.
     */
    final public Handler handlerMsg = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			
			switch(msg.what)
			{
				
				case EVENT_INIT :
				{
					init();
					handlerMsg.sendEmptyMessage(EVENT_START);
				}
				break;
				
				case EVENT_START :
				{
					// Network work runs here, off the UI thread. The thread ends by posting
					// EVENT_END, which runs back on the UI thread.
					Thread td = new Thread(new Runnable() {
					
						
						@Override
						public void run() {
							
							// urlparsing and xmldownload request the same page. The first parses
							// the stream directly into SympathyArraylistTemp, and the second
							// stores the raw bytes as the next cache.
							urlparsing(sympathyMainUrl, SympathyArraylistTemp);
							xmldownload();
							// compare on a copy: the grid keeps reading its list until EVENT_END hands it this one
							SympathyArraylistData = new ArrayList<SympathyData>(SympathyArraylistData);
							listCompare();
							
							handlerMsg.sendEmptyMessage(EVENT_END);
						}
					});
					
					td.start();
				}
				break;
				
				case EVENT_END :
				{
					// Pads to an even count and then to at least six cells. For example, 7 entries
					// become 8, 3 become 4 and then 6, and 0 become 6.
					if (SympathyArraylistData.size() % 2 == 1)
					{
						oldItem = new SympathyData();
						SympathyArraylistData.add(oldItem);
					}
					for(int i = SympathyArraylistData.size(); i < 6; i++){
						oldItem = new SympathyData();
						SympathyArraylistData.add(oldItem);
					}
					DataManager.getIntance().cancelProgressDialog();
					// Hands the merged list to the adapter before updateData asks the grid to
					// redraw.
					SympathylistAdapter.SympathyArraylistData = SympathyArraylistData;
					updateData();
					initInfoPopup();
				}
				break;
				
				case EVENT_ACTIVITY_FINISH :
				{
					finish();
				}
				break;
				
			}
		}
	};

	/**
	 * Deletes the cache before downloading. If the download then fails, the next launch finds no
	 * cache and starts from six blank entries.
	 */
	public void xmldownload()
	{
		InputStream is;
		
		try
		{
			File oldfile = new File(path);
			if (oldfile.exists() == true)
			{
				oldfile.delete();
			}
			URL url = new URL(getUrlString(DataManager.getIntance().getSystemConfig(SympathyActivity.this).getWebServer(), DataManager.getIntance().getSystemConfig(SympathyActivity.this).getWebServerPort(), sympathyMainUrl));
			is = url.openStream();
			File file = new File(path);
			OutputStream os = new FileOutputStream(file);
			saveRemoteFile(is, os);
			os.close();
		}
		catch (UnknownHostException ue)
		{
			// An UnknownHostException triggers one repeat of the same request. Any other failure,
			// or a second failure, is swallowed.
			try
			{
				File oldfile = new File(path);
				if (oldfile.exists() == true)
				{
					oldfile.delete();
				}
				URL url = new URL(getUrlString(DataManager.getIntance().getSystemConfig(SympathyActivity.this).getWebServer(), DataManager.getIntance().getSystemConfig(SympathyActivity.this).getWebServerPort(), sympathyMainUrl));
				is = url.openStream();
				File file = new File(path);
				OutputStream os = new FileOutputStream(file);
				saveRemoteFile(is, os);
				os.close();
			}
			catch (Exception e) {
								
			}			
		}
		catch (Exception e)
		{
			
		}
	}
	
	// 파일로 저장
	public void saveRemoteFile(InputStream _is, OutputStream _os) throws IOException
	{
	 	while (true) {
		    int c = _is.read();
		    if (c == -1) break;
		    _os.write(c);
		}
	 	_os.flush();
	}
	
	// xml파일 읽음.
	public void xmlparsing(String xmlFilename, ArrayList<SympathyData> SympathyArraylistData)
	{
		try
		{
			// file input stream 생성
			FileInputStream sf = openFileInput(xmlFilename);
			// 읽음
			byte[] in = new byte[(int) sf.getChannel().size()];
			new DataInputStream(sf).readFully(in);
			String temp = new String(in);
			StringReader isr = new StringReader(temp);
			
			XmlPullParserFactory parserCreator = XmlPullParserFactory.newInstance();
			XmlPullParser parser = parserCreator.newPullParser();
			
			parser.setInput(isr);
			
			int parserEvent = parser.getEventType();
			String tag;
			while (parserEvent != XmlPullParser.END_DOCUMENT) 
			{
				switch (parserEvent) 
				{
					case XmlPullParser.START_DOCUMENT:
						break;
					// Each event is routed to startTag, textTag or endTag. Those three methods
					// share tagIndex and oldItem, so only one parse may run at a time.
					case XmlPullParser.START_TAG:
						// 태그의 이름을 알아냄
						tag = parser.getName();
						
						startTag(tag);
						
						IMLog.w("[TALKY]", "xmltest XmlPullParser.START_TAG== "+tag);
						break;
					case XmlPullParser.TEXT:
						tag = parser.getText();
						
						textTag(tag);
						
						IMLog.w("[TALKY]", "xmltest XmlPullParser.TEXT == "+tag);
						break;
					case XmlPullParser.END_TAG:
						// 태그의 이름을 가져올 수 있다.
						tag = parser.getName();
						
						endTag(tag, SympathyArraylistData);
						
						IMLog.w("[TALKY]", "xmltest XmlPullParser.END_TAG == "+tag);
						break;
				}
				parserEvent = parser.next();
			}
		} catch (Exception e) {
			
		}
	}

	/**
	 * Parses the server response straight from the HTTP stream as UTF-8, adding each finished app
	 * entry to the list given. On a failed parse the list keeps the entries added so far.
	 */
	public void urlparsing(String url, ArrayList<SympathyData> SympathyArraylistData)
	{
		InputStream in = null;
		try
		{
			try
			{
				URL myxml;
				
				myxml = new URL(getUrlString(DataManager.getIntance().getSystemConfig(SympathyActivity.this).getWebServer(), DataManager.getIntance().getSystemConfig(SympathyActivity.this).getWebServerPort(), url));
	
				XmlPullParserFactory parserCreator = XmlPullParserFactory.newInstance();
		        
				XmlPullParser parser = parserCreator.newPullParser();
	
				in = myxml.openStream();
				parser.setInput(in, "utf-8");
				
				int parserEvent = parser.getEventType();
				
				String tag;
				
				while (parserEvent != XmlPullParser.END_DOCUMENT) 
				{
					switch (parserEvent) 
					{
						case XmlPullParser.START_DOCUMENT:
							break;
						case XmlPullParser.START_TAG:
							tag = parser.getName();
							
							startTag(tag);
							
							IMLog.w("[TALKY]", "urlparsing XmlPullParser.START_TAG== "+tag);
							break;
							
						case XmlPullParser.TEXT:
							// 태그사이에있는 문자를 가져올 수 있다.
							tag = parser.getText();
							
							textTag(tag);
							
							IMLog.w("[TALKY]", "urlparsing XmlPullParser.TEXT == "+tag);
							break;
			
						case XmlPullParser.END_TAG:
							// 태그의 이름을 가져올 수 있다.
							tag = parser.getName();
							
							endTag(tag, SympathyArraylistData);
							
							IMLog.w("[TALKY]", "urlparsing XmlPullParser.END_TAG == "+tag);
							
							break;
					}
					parserEvent = parser.next();
				}
			}
			catch (UnknownHostException ue)
			{
				// Repeats the whole request once after an UnknownHostException, without logging
				// events; any failure here is swallowed.
				try
				{
					URL myxml;
					
					myxml = new URL(getUrlString(DataManager.getIntance().getSystemConfig(SympathyActivity.this).getWebServer(), DataManager.getIntance().getSystemConfig(SympathyActivity.this).getWebServerPort(), url));
	
					XmlPullParserFactory parserCreator = XmlPullParserFactory.newInstance();
			        
					XmlPullParser parser = parserCreator.newPullParser();
	
					in = myxml.openStream();
					parser.setInput(in, "utf-8");
					
					int parserEvent = parser.getEventType();
					
					String tag;
					
					while (parserEvent != XmlPullParser.END_DOCUMENT) 
					{
						switch (parserEvent) 
						{
							case XmlPullParser.START_DOCUMENT:
								break;
							case XmlPullParser.START_TAG:
								tag = parser.getName();
								
								startTag(tag);
								break;
								
							case XmlPullParser.TEXT:
								// 태그사이에있는 문자를 가져올 수 있다.
								tag = parser.getText();
								
								textTag(tag);
								break;
				
							case XmlPullParser.END_TAG:
								// 태그의 이름을 가져올 수 있다.
								tag = parser.getName();
								
								endTag(tag, SympathyArraylistData);
								break;
						}
						parserEvent = parser.next();
					}
				}
				catch (Exception e)
				{
					
				}
			}
			finally
			{
				// Closes whichever stream was opened last, from the first try or the retry. A
				// failure to close reaches the outer catch and is only logged.
				if (in != null)
				{
					in.close();
				}
			}
		}catch (Exception e) {
			IMLog.d("[TALKY]", "xmldownload() Exception "+e);
		}
	}

	/**
	 * Maps a known tag name to its TAG_INDEX_* value. Unknown tags leave tagIndex unchanged.
	 */
	public void startTag(String tag)
	{
		if (tag.equals(START_TAG_NAME))
		{
			tagIndex = TAG_INDEX_APP;
		}
		else if (tag.equals(CHECKSUM_TAG_NAME))
		{
			tagIndex = TAG_INDEX_CHECKSUM;
		}
		else if (tag.equals(TITLE_TAG_NAME))
		{
			tagIndex = TAG_INDEX_TITLE;
		}
		else if (tag.equals(IMG_TAG_NAME))
		{
			tagIndex = TAG_INDEX_IMG;
		}
		else if (tag.equals(URL_TAG_NAME))
		{
			tagIndex = TAG_INDEX_URL;
		}
		
	}
	
	/**
	 * Stores text by the current tagIndex. A new SympathyData is created only when a text event
	 * arrives while tagIndex is TAG_INDEX_APP, such as the whitespace between <app> and its first
	 * child. Each field tag must therefore follow such a text event in the same entry.
	 */
	public void textTag(String tag)
	{
		switch (tagIndex)
		{
			case TAG_INDEX_APP :
			{
				oldItem = new SympathyData();
				IMLog.e("[TALKY]", "TAG_INDEX_APP");
			}
			break;
			
			case TAG_INDEX_CHECKSUM :
			{
				oldItem.setSympathyCheckSum(tag);
				IMLog.e("[TALKY]", "TAG_INDEX_APP == "+tag);
			}
			break;
			
			case TAG_INDEX_TITLE :
			{
				oldItem.setSympathyTitle(tag);
				IMLog.e("[TALKY]", "TAG_INDEX_TITLE == "+tag);
			}
			break;
			
			case TAG_INDEX_IMG :
			{
				oldItem.setSympathyImageFileName(tag);
				IMLog.e("[TALKY]", "TAG_INDEX_IMG == "+tag);
			}
			break;
			
			case TAG_INDEX_URL :
			{
				oldItem.setSympathyUrl(tag);
				IMLog.e("[TALKY]", "TAG_INDEX_URL == "+tag);
			}
			break;
		}
	}
	
	/**
	 * Appends the current entry when </app> closes it, then resets tagIndex so that text between
	 * tags is not stored.
	 */
	public void endTag(String tag, ArrayList<SympathyData> SympathyArraylistData)
	{
		if (tag.equals(START_TAG_NAME))
		{
			SympathyArraylistData.add(oldItem);
		}
		
		tagIndex = 0;
	}
	
	// 이미지 다운로드 한 후 파일로 저장
	public boolean HttpImageDown(String Url, String FileName)
	{
		boolean result = false;
		
		try
		{
			File file = new File(sympathyDir+MIMSConst.FILE_SP+FileName);
			// Rejects names that escape the files directory once resolved, for example a title
			// containing "../".
			if (!isInSympathyDir(file))
			{
				return result;
			}
			
			if (file.exists() == true)
			{
				file.delete();
			}
			
			URL imageurl = new URL(getUrlString(DataManager.getIntance().getSystemConfig(SympathyActivity.this).getWebServer(), DataManager.getIntance().getSystemConfig(SympathyActivity.this).getWebServerPort(), Url));
			
			HttpURLConnection conn = (HttpURLConnection)imageurl.openConnection();
			conn.connect();
			int len = conn.getContentLength();
			// Sizes the buffer to the reported Content-Length, or 1024 bytes when the length is
			// unknown (-1) or 0. For example, a 5,000-byte icon with a known length is usually
			// read in a single call.
			byte[] raster = new byte[len > 0 ? len : 1024];
			InputStream is = conn.getInputStream();
			// Mode 0 creates or overwrites a private file in getFilesDir, the same directory as
			// sympathyDir checked above.
			FileOutputStream fos = openFileOutput(FileName,0);	
			
			while(true)
			{
				int Read = is.read(raster);  
				
				// The copy ends when read returns -1; both streams are closed only on this path.
				if(Read <= 0){
					
					is.close();
					fos.close();
					
					break;
				}
				
				fos.write(raster,0,Read);
			}
			
			result = true;
		}
		catch (UnknownHostException ue)
		{
			try
			{
				File file = new File(sympathyDir+MIMSConst.FILE_SP+FileName);
				if (!isInSympathyDir(file))
				{
					return false;
				}
				if (file.exists() == true)
				{
					file.delete();
				}
				
				URL imageurl = new URL(getUrlString(DataManager.getIntance().getSystemConfig(SympathyActivity.this).getWebServer(), DataManager.getIntance().getSystemConfig(SympathyActivity.this).getWebServerPort(), Url));
				
				HttpURLConnection conn = (HttpURLConnection)imageurl.openConnection();
				conn.connect();
				int len = conn.getContentLength();
				byte[] raster = new byte[len > 0 ? len : 1024];
				InputStream is = conn.getInputStream();
				FileOutputStream fos = openFileOutput(FileName,0);	
				
				while(true)
				{
					int Read = is.read(raster);  
					
					if(Read <= 0){
						
						is.close();
						fos.close();
						
						break;
					}
					
					fos.write(raster,0,Read);
				}
			}
			catch (Exception e) {
										
			}			
			
			result = true;
		}
		catch (Exception e)
		{
			
		}
		
		return result;
	}
	
	// 이전 데이터와 새로 다운로드 받은 데이터와 비교해서 틀린게 있으면 다운 받음.
	public void listCompare()
	{
		if (SympathyArraylistData == null || SympathyArraylistData.size() == 0)
		{
		}
		else if (SympathyArraylistTemp == null || SympathyArraylistTemp.size() == 0)
		{
		}
		else
		{
			// Server list longer. For example, with 3 cached and 5 from the server, indexes 0 to 2
			// are compared, and the server objects at 3 and 4 are appended and their icons
			// fetched.
			if (SympathyArraylistData.size() < SympathyArraylistTemp.size())
			{
				for (int i=0; i<SympathyArraylistTemp.size(); i++)
				{
					if (i < SympathyArraylistData.size())
					{
						// 서버에서 가져온 XML을 배열로 변환 하여 저장 된 데이터와 체크섬 비교
						if(!SympathyArraylistData.get(i).getSympathyCheckSum().trim().equals(SympathyArraylistTemp.get(i).getSympathyCheckSum()))
						{
							SympathyArraylistData.get(i).setSympathyCheckSum(SympathyArraylistTemp.get(i).getSympathyCheckSum());
							SympathyArraylistData.get(i).setSympathyTitle(SympathyArraylistTemp.get(i).getSympathyTitle());
							SympathyArraylistData.get(i).setSympathyImageFileName(SympathyArraylistTemp.get(i).getSympathyImageFileName());
							SympathyArraylistData.get(i).setSympathyUrl(SympathyArraylistTemp.get(i).getSympathyUrl());
							
							HttpImageDown(SympathyArraylistData.get(i).getSympathyImageFileName(), SympathyArraylistData.get(i).getSympathyTitle()+".jpg");
						}
					}
					else
					{
						SympathyArraylistData.add(SympathyArraylistTemp.get(i));
						HttpImageDown(SympathyArraylistData.get(i).getSympathyImageFileName(), SympathyArraylistData.get(i).getSympathyTitle()+".jpg");
					}
				}
			}
			else
			{
				// Cached list as long or longer. For example, with 6 cached (padded blanks
				// included) and 4 from the server, indexes 0 to 3 are compared. At i=4 the inner
				// loop removes entries 4 and 5, with their icon files, leaving 4; EVENT_END later
				// pads back to 6.
				for (int i=0; i<SympathyArraylistData.size(); i++)
				{
					if (i < SympathyArraylistTemp.size())
					{
						// 서버에서 가져온 XML을 배열로 변환 하여 저장 된 데이터와 체크섬 비교
						if(!SympathyArraylistData.get(i).getSympathyCheckSum().trim().equals(SympathyArraylistTemp.get(i).getSympathyCheckSum().trim()))
						{
							SympathyArraylistData.get(i).setSympathyCheckSum(SympathyArraylistTemp.get(i).getSympathyCheckSum());
							SympathyArraylistData.get(i).setSympathyTitle(SympathyArraylistTemp.get(i).getSympathyTitle());
							SympathyArraylistData.get(i).setSympathyImageFileName(SympathyArraylistTemp.get(i).getSympathyImageFileName());
							SympathyArraylistData.get(i).setSympathyUrl(SympathyArraylistTemp.get(i).getSympathyUrl());
							
							HttpImageDown(SympathyArraylistData.get(i).getSympathyImageFileName(), SympathyArraylistData.get(i).getSympathyTitle()+".jpg");
						}
					}
					else
					{
						// 서버 목록보다 많은 나머지 항목은 이미지와 함께 모두 제거
						for (int j=i; j<SympathyArraylistData.size(); )
						{
							File file = new File(sympathyDir+MIMSConst.FILE_SP+SympathyArraylistData.get(i).getSympathyTitle()+".jpg");
							
							if (file.exists() == true && isInSympathyDir(file))
							{
								file.delete();
							}
							SympathyArraylistData.remove(j);
						}
					}
				}
			}
		}
		
		initBitmap();
	}
	
	// bitmap 저장
	public void initBitmap()
	{
		Bitmap bt = null;
		
		if (SympathyArraylistData == null || SympathyArraylistData.size() == 0)
		{
			return;
		}
		else
		{
			for (int i=0; i<SympathyArraylistData.size(); i++)
			{
				SympathyData temp = SympathyArraylistData.get(i);
				
				File file = new File(sympathyDir+MIMSConst.FILE_SP+SympathyArraylistData.get(i).getSympathyTitle()+".jpg");
    			
				// on the UI thread a missing icon is left to the EVENT_START thread, which fetches it
				if(!file.exists() && Looper.myLooper() != Looper.getMainLooper())
					HttpImageDown(SympathyArraylistData.get(i).getSympathyImageFileName(), SympathyArraylistData.get(i).getSympathyTitle()+".jpg");
				
				bt = Utils.getBgBitmap(sympathyDir+MIMSConst.FILE_SP+temp.getSympathyTitle()+".jpg");
				// Makes a single second attempt at decoding the same file when the first returns
				// null.
				if(bt == null)
				{
					bt = Utils.getBgBitmap(sympathyDir+MIMSConst.FILE_SP+temp.getSympathyTitle()+".jpg");
				}
				SympathyArraylistData.get(i).setSympathyBt(bt);
			}
		}
	}
	
	/**
	 * Posts the redraw to the UI thread under SessionContext.listUpdateLock. When called from
	 * EVENT_END, which is already on the UI thread, runOnUiThread runs it at once.
	 */
	public void updateData()
	{
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if(SympathylistAdapter != null){
		            try {
		                synchronized (SessionContext.listUpdateLock) {
		                	SympathylistAdapter.notifyDataSetChanged();
		                }
		            }
		            catch (Exception e) {}
		        }
			}
		});
		
	}
	
	/**
	 * Compares canonical paths, so ".." segments and symbolic links are resolved first. Appending
	 * the separator keeps a sibling such as "filesX" from matching a base of "files". An I/O error
	 * counts as outside.
	 */
	private boolean isInSympathyDir(File file)
	{
		try
		{
			String base = new File(sympathyDir).getCanonicalPath();
			String target = file.getCanonicalPath();
			return target.startsWith(base + File.separator);
		}
		catch (IOException e)
		{
			return false;
		}
	}
	
	public String getUrlString(String server, int port, String subUrl)
    {
        return "http://"+server+":"+port+subUrl;
    } 
	
	/**
	 * Called from EVENT_END each time loading finishes, after the grid is refreshed.
	 */
	public void initInfoPopup()
	{
		((PersonalSystemConfig)DataManager.getIntance().getSystemConfig(SympathyActivity.this)).isInitSympathyInfoPopup();
	}
	
	/**
	 * Shown on the parent activity when this one is embedded in another, otherwise on itself. The
	 * positive button clears the init-info flag in the personal config and stores it; the optional
	 * negative button only closes the dialog.
	 */
	public void infoAlertPopup(String title, String message, int state, boolean isCancelButton)
    {
        Activity ac = getParent();
        
        if (ac == null)
        {
            ac = this;
        }
        
        String positiveButton = getString(R.string.info_button_cancel);
        String NegativeButton = getString(R.string.popup_ok_button_string);

        AlertDialog.Builder popup = new AlertDialog.Builder(ac);
        
        popup.setTitle(title);
        popup.setMessage(message);
        
        popup.setPositiveButton(positiveButton, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
            	((PersonalSystemConfig)DataManager.getIntance().getSystemConfig(SympathyActivity.this)).setInitSympathyInfoPopup(false);
            	((PersonalSystemConfig)DataManager.getIntance().getSystemConfig(SympathyActivity.this)).store();
            	
            }
        });
        
        if(isCancelButton)
        {
            popup.setNegativeButton(NegativeButton, new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {

                }
            });
        }
        
        popup.setCancelable(false);
        popup.show();
    }
	
	/**
	 * Shows the dialog when the server version compares greater than the stored one, or when an
	 * upgrade is required. The server version and URL are stored first, so a later call with the
	 * same version shows it only if it is required. The dialog is built once and reused. While the
	 * password screen is showing, mUpgradePopupPasswordAdjust is set instead, so a later onResume
	 * shows it.
	 */
	public void upgradePopup(UpgradeInfo upgradeInfo)
    {
		if(upgradeInfo == null)
		{// 업그레이드 정보가 없으면 return 
			return;
		}
        
        boolean isUpgradePopup = false;
        
        String versionInfo =((PersonalSystemConfig)DataManager.getIntance().getSystemConfig(SympathyActivity.this)).getNewVersionInfo();
        
        if(Utils.compareString(upgradeInfo.getVersion(), versionInfo) > 0)
        { // 버전정보를 비교해서 서버의 버전 정보가 클경우 update 창을 띄운다.
            isUpgradePopup = true;
        }
        
        if(isUpgradePopup || upgradeInfo.isRequireUpgrade())
        {
        	if(mUpgradePopupExecuted)
        	{ // 현재 업데이트 창을 띄운 상태이면 return
        		return;
        	}
        	
        	String message;
            if(upgradeInfo.isRequireUpgrade())
            {
                isRequireUpgrade = true;
            	message = getString(R.string.upgrade_Require_inof_contants);
            }
            else
            {
                isRequireUpgrade = false;
                message = getString(R.string.upgrade_inof_contants);
            }
            
            if(upgradeInfo.getReleaseNote() != null)
            {
                message += "\n"+upgradeInfo.getReleaseNote();
            }

            ((PersonalSystemConfig)DataManager.getIntance().getSystemConfig(SympathyActivity.this)).setNewVersionInfo(upgradeInfo.getVersion());
            ((PersonalSystemConfig)DataManager.getIntance().getSystemConfig(SympathyActivity.this)).setNewVersionUrl(upgradeInfo.getDownloadURL());
            
            ((PersonalSystemConfig)DataManager.getIntance().getSystemConfig(SympathyActivity.this)).store();
        	
            // Three paths depend on the reshow and password flags. Each shows the existing or new
            // dialog only when the password screen is not showing, and sets mUpgradePopupExecuted
            // when it does.
            if(mUpgradePopupExecuted == false){ //업데이트 창을 가져야 하는 상황에 있는가를 의미
	        	if(mUpgradePopupReShow)
	        	{// 패스워드 -> 리줌의 경우 업데이트 창을 팝업해 주어야 해서 화면에 업데이트 창을 띄우기 위함.
	        		if(PassWordActivity.mPassWordActivityShowing == false)
	        		{
	        			try{
	        				if(mUpgradePopupInstance != null)
	        				{
			        			mUpgradePopupInstance.show();	
			        			mUpgradePopupExecuted = true;
							    mUpgradePopupReShow = false;	        				
	        				}
		        		}
		        		catch(Exception e)
		        		{}
	        			
	        		}
	        		else
	        		{
		        		mUpgradePopupPasswordAdjust = true;
		        		mUpgradePopupReShow = false;
	        		}
	        	}
	        	else if(mUpgradePopupPasswordAdjust)
	        	{// 패스워드 -> 백그라운드 -> 리줌 으로 경우 업데이트 창을 띄어줄 수 있으므로 해당 변수를 계속 가지고 있어야 함.
	        		if(PassWordActivity.mPassWordActivityShowing == false)
	        		{
	        			try{
		        			mUpgradePopupInstance.show();	
		        			mUpgradePopupExecuted = true;
	        			    mUpgradePopupPasswordAdjust = false;
		        		}
		        		catch(Exception e)
		        		{}
	        		}
	        		else
	        		{
	        			mUpgradePopupPasswordAdjust = true;
	        		}
	        	}
	        	else
	        	{
	        		if(mUpgradePopupInstance != null)
			    	{
			    		if(PassWordActivity.mPassWordActivityShowing == false)
		        		{
			    			try{
				    			mUpgradePopupInstance.show();
				    			mUpgradePopupExecuted = true;
			    			}
			    			catch(Exception e){}
		        		}
		        		else
		        		{
		        			mUpgradePopupPasswordAdjust = true;
		        		}
			    	}
			    	else
			    	{
		        		Activity ac = getParent();
		    	        
		    	        // 팝업 생성
		        		if (ac == null)
		    	        {
		    	            ac = this;
		    	        }
		    			    
		        		String positiveButton = getString(R.string.popup_ok_button_string);
		                String NegativeButton = getString(R.string.button_cancel);
		    
		    	        String UpgradeTitle = getString(R.string.upgrade_inof);
		    	        // 업그레이드 팝업 생성
		    			upgradePopup = new AlertDialog.Builder(ac);
		    	        upgradePopup.setTitle(UpgradeTitle);
		    	        upgradePopup.setMessage(message);
		    	        
		    	        upgradePopup.setPositiveButton(positiveButton, new DialogInterface.OnClickListener()
		    	        {
		                    public void onClick(DialogInterface dialog, int which)
		                    {
		                    	// OK opens the stored download URL and clears the shared upgrade
		                    	// info, so onResume will not ask again.
		                    	updateDownloadUrl(); // 업데이트 URL 가져오기.
		                    	DataManager.getIntance().setUpgradeInfo(null);// 한번 표시한 updateinfo 정보 null로 바꾸기.
		                    	mUpgradePopupExecuted = false;
		                    }
		                });
		    	        
		    	        upgradePopup.setNegativeButton(NegativeButton, new DialogInterface.OnClickListener()
		                {
		                    public void onClick(DialogInterface dialog, int which)
		                    {
		                    	/*반드시 업데이트를 해야될때, 업데이트 '취소' 버튼을 누를 경우 화면 종료*/
		                    	if(isRequireUpgrade){
		                    		mUpgradePopupExecuted = false;
		                    		handlerMsg.sendEmptyMessage(EVENT_ACTIVITY_FINISH);
		                    	}
		                    	else{
		                    		mUpgradePopupExecuted = false;
		                    	}
		                    	DataManager.getIntance().setUpgradeInfo(null);// 한번 표시한 updateinfo 정보 null로 바꾸기.
		                    	
		                    }
		                 });
		    	        
		    	        // Not cancelable, so the dialog can only be left through one of its two
		    	        // buttons.
		    	        upgradePopup.setCancelable(false);
		    	        
		    			mUpgradePopupInstance = upgradePopup.create();
		    	        
			    		if(PassWordActivity.mPassWordActivityShowing == false)
		        		{
			    			try{
				        		if(mUpgradePopupInstance != null)
				        		{
				        			mUpgradePopupInstance.show();
				        			mUpgradePopupExecuted = true;
				        		}
			    			}
			    			catch(Exception e){}
		        		}
		        		else
		        		{
		        			mUpgradePopupPasswordAdjust = true;
		        		}
			    	}
	        	}
        	}
        }
    }
    
    /**
     * Opens the URL saved by upgradePopup with ACTION_VIEW. When no installed app handles it, a
     * toast is shown instead.
     */
    public void updateDownloadUrl()
    { // 업데이트 URL에 URL을 가져와 접속한다. 
        try
        {
            String updateUrl = ((PersonalSystemConfig)DataManager.getIntance().getSystemConfig(SympathyActivity.this)).getNewVersionUrl();
            
            Intent marketIntent = new Intent(Intent.ACTION_VIEW);
            
            marketIntent.setData(Uri.parse(updateUrl));
            
            startActivity(marketIntent);
        }
        catch (ActivityNotFoundException e)
        {
            Toast.makeText(this, "No application found to open the update link", Toast.LENGTH_LONG).show();
        }
    }

}
