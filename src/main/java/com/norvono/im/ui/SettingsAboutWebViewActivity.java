/*
 * Shows a settings page in a WebView, loading the URL passed in the intent extras and tracking
 * load progress in a ProgressBar. When that URL contains "announcement", a background thread also
 * fetches a view date over HTTP from a server address built from SystemConfig. It saves that date
 * as the notice time, resets the notice count to zero and persists the config. The lifecycle
 * methods share DataManager's ispassword flag: onPause raises it unless the user left with Back,
 * and onResume then opens the password activity.
 */
package com.norvono.im.ui;

import android.media.AudioManager;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.norvono.im.data.SessionContext;
import com.norvono.im.data.SystemConfig;
import com.norvono.util.IMLog;
import com.norvono.util.Utils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Properties;

public class SettingsAboutWebViewActivity extends IMActivity {
	/**
	 * Set only in onBackPressed; onPause reads it so that leaving with Back does not raise the
	 * password flag.
	 */
	public boolean isfinish = false;
	WebView webView;
	ProgressBar progressBar;
	SettingsActivity.ItemIndex itemIndex;
	SystemConfig config;
	/**
	 * True when the intent URL contains "announcement"; onCreate then starts the thread that runs
	 * settingsNoticeDate.
	 */
	public boolean isNotice = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Cleared on creation so that this screen's first onResume does not ask for the password.
		DataManager.getIntance().ispassword = false;
		setContentView(R.layout.settings_about_webview_activity);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		progressBar = (ProgressBar) findViewById(R.id.settings_web_progressbar);

		itemIndex = (SettingsActivity.ItemIndex) getIntent().getExtras().get("itemIndex");
		 
		webView = (WebView) findViewById(R.id.settings_about_webview);

		String url = getIntent().getExtras().getString("url");
		IMLog.e("[TALKY]", "settingsTabNew   " + url);
		
		if(url.contains("announcement")){
			isNotice = true;
		}

		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.getSettings().setSupportZoom(true);
		 
		webView.getSettings().setUseWideViewPort(true);
		webView.setVerticalScrollbarOverlay(true);
		webView.setHorizontalScrollBarEnabled(false);
		webView.setVerticalScrollBarEnabled(false);
		
		// A blank or whitespace-only URL leaves the WebView empty, but the clients and settings
		// below are still applied.
		if (url != null && url.trim().length() > 0) {
			webView.loadUrl(url);
		}
		
			webView.setWebViewClient(new AboutWebViewClient());

		webView.setWebChromeClient(new ProgressBarWebChromeClient());
		// These override the earlier setSupportZoom(true), so zoom ends up disabled.
		webView.getSettings().setSupportZoom(false);
		webView.getSettings().setBuiltInZoomControls(false);
		webView.getSettings().setJavaScriptEnabled(true);
		// Assigned before the notice thread starts; settingsNoticeDate returns without fetching
		// when config is null.
		config = SessionContext.getInstance().getSystemConfig();
		
		if(isNotice){
			// the notice time is fetched over the network: off the UI thread
			new Thread() {
				public void run() {
					settingsNoticeDate();
				}
			}.start();
		}
	}
	
	@Override
	public void process(Message msg) {
		
	}
	
	private class AboutWebViewClient extends WebViewClient {

		/**
		 * Loading the URL here and returning true keeps link navigation inside this WebView.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}
	}

	public class ProgressBarWebChromeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {

			// A value equal to the bar's maximum hides the bar, and any other value shows it again
			// and updates it. For example, 40 shows the bar at 40, and reaching the maximum hides
			// it.
			if (newProgress == progressBar.getMax()) {
				progressBar.setVisibility(View.GONE);
			} else {
				if (progressBar.getVisibility() == View.GONE)
					progressBar.setVisibility(View.VISIBLE);
				progressBar.setProgress(newProgress);
			}
		}
	}
	protected void onRestart() {
		super.onRestart();
		// Runs whenever the activity comes back from being stopped, without checking the
		// ispassword flag.
		DataManager.getIntance().callPasswordActivity(this);
	}
	protected void onResume(){
		super.onResume();
		SessionContext.getInstance().setCurrentScreen(4);
		
		if(DataManager.getIntance().ispassword){
			DataManager.getIntance().callPasswordActivity(this);
		}
	}
	protected void onPause(){
		super.onPause();
		if(!isfinish){
			DataManager.getIntance().ispassword = true;
		}
		
	}
	@Override
	public void onStop(){
		super.onStop();
		DataManager.getIntance().cancelProgressDialog();
	}
		
	public void onBackPressed(){
		// Set before super.onBackPressed finishes the activity, so the onPause that follows sees
		// isfinish and leaves ispassword false.
		DataManager.getIntance().ispassword = false;
		isfinish = true;
		
		super.onBackPressed();
	}
	 
	/**
	 * 공지사항 호출 시간
	 */
	public void settingsNoticeDate(){
		String url = "http://";
		if(config != null){
			url = url + config.getProvServer() + ":" + config.getWebServerPort() +"/"+ config.getProvChannel()+"/help/an/announcement/viewDate";
			IMLog.w("[TALKY]", "settingsTabNew = "+url);
		}else{
			return;
		}
		
		 
		URL viewDateUrl = null;
		BufferedReader viewDateReader = null;
		HttpURLConnection viewDateConn = null;
		String viewDateProps = "";
		try 
		{
			int callCount = 0;
			boolean isContinue = true;
			// Up to five GET attempts, each waiting 100 ms before reading the response code. The
			// loop stops at the first 200 response or once callCount passes 4. If the fifth
			// attempt is still not 200, the method returns without storing anything.
			while(isContinue)
			{
				callCount++;
				viewDateUrl = new URL(url);
				viewDateConn = (HttpURLConnection)viewDateUrl.openConnection();
				viewDateConn.setReadTimeout(10000);
				viewDateConn.setDoInput(true);
				viewDateConn.setDoOutput(false);
				viewDateConn.setUseCaches(false);
				viewDateConn.setRequestMethod("GET");
				
				try{ Thread.sleep(100); } catch(Exception ee) {}				
				int responseCode = viewDateConn.getResponseCode();
				viewDateConn.getResponseMessage();
				
				if(responseCode == HttpURLConnection.HTTP_OK || callCount > 4)
				{
					isContinue =  false;
					
					if(responseCode == HttpURLConnection.HTTP_OK)
					{
						viewDateReader = new BufferedReader(new InputStreamReader(viewDateConn.getInputStream(), "UTF-8"), 1024);
						String line;
						while((line = viewDateReader.readLine()) != null)
						{
							// Lines are joined with no separator, so the whole body becomes one
							// string.
							viewDateProps += line;
						}
					}
					else
					{
						return;
					}
				}
			}
		} catch(UnknownHostException hostE) {
			// On an unknown host with a non-blank ProvServerIp, the same retry sequence runs again
			// on a URL rebuilt from config. Exceptions in this second pass are swallowed, and
			// execution then goes on to parse whatever was read.
			if(SessionContext.getInstance().getSystemConfig().getProvServerIp() !=null 
					&& SessionContext.getInstance().getSystemConfig().getProvServerIp().trim().length() != 0)
			{
				url = "http://";
				url = url + config.getProvServer() + ":" + config.getWebServerPort() +"/"+ config.getProvChannel()+"/help/an/announcement/viewDate";
				viewDateReader = null;
				viewDateConn = null;
				viewDateProps = "";
				viewDateUrl = null;
				try
				{
					int callCount = 0;
					boolean isContinue = true;
					while(isContinue)
					{
						callCount++;
						viewDateUrl = new URL(url);
						viewDateConn = (HttpURLConnection)viewDateUrl.openConnection();
						viewDateConn.setReadTimeout(10000);
						viewDateConn.setDoInput(true);
						viewDateConn.setDoOutput(false);
						viewDateConn.setUseCaches(false);
						viewDateConn.setRequestMethod("GET");
						
						try{ Thread.sleep(100); } catch(Exception ee) {}				
						int responseCode = viewDateConn.getResponseCode();
						viewDateConn.getResponseMessage();
						
						if(responseCode == HttpURLConnection.HTTP_OK || callCount > 4)
						{
							isContinue =  false;
							
							if(responseCode == HttpURLConnection.HTTP_OK)
							{
								viewDateReader = new BufferedReader(new InputStreamReader(viewDateConn.getInputStream(), "UTF-8"), 1024);
								String line;
								while((line = viewDateReader.readLine()) != null)
								{
									viewDateProps += line;
								}
							}
							else
							{
								return;
							}
						}
					}
				} catch (Exception e1) {
					
				} finally {
					if(viewDateReader != null) 
					try { viewDateReader.close(); } catch(Exception e1) {}
					viewDateConn.disconnect();
					
				}

			}
		} catch (Exception e) 
		{
			// Any other failure is logged and the method returns, so the config is left unchanged.
			IMLog.e("[TALKY]", "Check Subscriber fault[06]  " + e);
			return;
		} finally 
		{
			if(viewDateReader != null) try { viewDateReader.close(); } catch(Exception e) {}
			viewDateConn.disconnect();
		}
		 
		IMLog.e("[TALKY]","settingsTabNew  Subscriber  "+viewDateProps);
		 
		// The body is split by Utils.makeProperties with "," as the separator, and only the
		// viewDate key is used. If that key is missing or blank, the config is left unchanged.
		Properties viewDateProp = Utils.makeProperties(viewDateProps, ",");
		if(viewDateProp.containsKey("viewDate")) {
			String viewDate = viewDateProp.getProperty("viewDate");
			if(viewDate != null && viewDate.trim().length() != 0)
			{
				config.setNoticeTime(viewDate);
				config.setNoticecount(0);
				// Persists the new notice time and the zeroed count together.
				config.store();
			}
		} 
		
		
	}
}
