/*
 * Runs the app's main tab screen: five TabHost tabs host the friend list, conversation, sympathy,
 * settings and log activities, each behind a custom indicator view whose highlight and "new" badge
 * this class maintains. On creation it either forwards to the message list when DataManager
 * reports a notification launch, or arms the password prompt that onResume shows; onPause re-arms
 * that prompt. Badge views and the config are static, so setNotiCount and the per-tab count
 * methods can refresh the badges from other code. A background Runnable fetches an announcement
 * count over HTTP and stores it in config for the settings badge.
 */
package com.norvono.im.ui;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.norvono.im.data.MessageList;
import com.norvono.im.data.PersonalSystemConfig;
import com.norvono.im.data.SessionContext;
import com.norvono.im.data.SystemConfig;
import com.norvono.im.work.IMManager;
import com.norvono.util.IMLog;
import com.norvono.util.Utils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Locale;
import java.util.Properties;

/**
 * The tab indicators are inflated views, not plain labels, so the selected look is painted by the
 * select* methods rather than by TabHost itself.
 */
public class Main_Tab extends TabActivity {
	Display display;
	
	static final int TAB_FRIENDLIST_ID = 0; 
	static final int TAB_CONVERSATION_ID = 1; 
	static final int TAB_SETTINGS_ID = 2;
	static final int TAB_SYMPATHY_ID = 3;
	

	TabHost tabHost;
	ImageView titleIcon;
	TextView titleText;
	LinearLayout fr_li, conver_li, setting_li, sympathy_li;
	TextView fr_tv,	conver_tv,	setting_tv,	sympathy_tv;
	ImageView fr_icon,	conver_icon, sympathy_icon, setting_icon;
	/**
	 * Static so the static badge methods can reach them without an instance; each onCreate
	 * overwrites them with the views of the newest Main_Tab, and they stay null until init has
	 * run, which the null checks in the badge methods rely on.
	 */
	static TextView fr_tv_n, conver_tv_n, sympathy_tv_n,setting_tv_n;
	/**
	 * Set in onCreate after DataManager.initSystemConfig and read by setNotiCount and the
	 * announcement fetch; while it is null, both skip their config-based work.
	 */
	static SystemConfig config	= null;
	/**
	 * Settings badge count, shared between the background fetch, which writes the server's "num",
	 * and setNotiCount, which reloads it from config and may add one.
	 */
	static int		 tv_n_count_4     = 0;
	/**
	 * The order matters: init builds the tab views, then the config is loaded, and only then is
	 * the announcement thread started, because that thread reads the static config and does
	 * nothing while it is null.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		IMLog.d("[TALKY]", "Main_Tab onCreate getFlags() == " + this.getIntent().getFlags());

		
		setContentView(R.layout.main_tab);
		
		// Hardware volume keys adjust the media stream while this activity is in front, instead of
		// the ringer.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);  
		
		IMManager.getInstance(this).checkNetworkState();
		
		WindowManager display2; // 디스플레이 해상도 알아내기
		display2 = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		display  = display2.getDefaultDisplay(); 

		
		// A notification launch clears both password flags so onResume does not put the password
		// screen over the message list, and it opens MessageListActivity on top of this activity;
		// a normal launch sets ispassword so onResume asks for the password.
		if(DataManager.getIntance().isNotification){
			DataManager.getIntance().ispassword 	= false;
			DataManager.getIntance().isAllpassword  = false;
			Intent it = new Intent(Main_Tab.this, MessageListActivity.class);
			it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			
			DataManager.getIntance().isPopupView = false;
			startActivity(it);
		}else{
			DataManager.getIntance().ispassword = true;
			DataManager.getIntance().isAllpassword = false;
		}
		
		init();
		
		DataManager.getIntance().initSystemConfig(this);
		config = SessionContext.getInstance().getSystemConfig();
		
		// Network I/O runs on a new thread, so onCreate returns without waiting for the
		// announcement server.
		SettingsTabNewByThread();
		
		
	}
	
	/**
	 * Starts a fresh SettingsTabNew each call; nothing joins the thread, and its result reaches
	 * the badge only at a later setNotiCount.
	 */
	public void SettingsTabNewByThread()
	{
		new Thread(new SettingsTabNew()).start();
	}
	
	/**
	 * Handles an intent delivered to an already running instance with the same notification check
	 * as onCreate, but without the else branch, so the password flags are left as they are when
	 * the launch did not come from a notification.
	 */
	@Override  
	protected void onNewIntent (Intent in_intent){
		super.onNewIntent(in_intent);
    	
		IMLog.d("[TALKY]", "Main_Tab onNewIntent getFlags() == " + DataManager.getIntance().isLockScreen);
		//Notification으로 들어왔을때 mainTab -> messageList화면으로 넘겨줌
		if(DataManager.getIntance().isNotification){
			DataManager.getIntance().ispassword 	= false;
			DataManager.getIntance().isAllpassword  = false;
			Intent it = new Intent(Main_Tab.this, MessageListActivity.class);
			it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
	
			DataManager.getIntance().isPopupView = false;
			startActivity(it);
		}
    }
	
	
   /**
    * The password screen is shown only when ispassword is set, the lock screen is not active and
    * PassWordActivity is not already showing, which keeps a second password activity from stacking
    * on a resume.
    */
   @Override
   protected void onResume() {
   	super.onResume();
   	
   	IMLog.d("[TALKY]","Main_Tab onResume");   
   	
   	
   	if(DataManager.getIntance().ispassword && !DataManager.getIntance().isLockScreen && !PassWordActivity.mPassWordActivityShowing){
   		DataManager.getIntance().callPasswordActivity(Main_Tab.this);
   	}   	
   	// Refreshes every badge on each resume, which is when a count stored by the background fetch
   	// first becomes visible.
   	setNotiCount();
   }
   
   @Override
	protected void onRestart() {

   	IMLog.d("[TALKY]","Main_Tab onRestart");   
   
   	
   	super.onRestart();

	}
   
   @Override
   protected void onPause() {
   	super.onPause();
   	
   	IMLog.d("[TALKY]","Main_Tab onPause");
   	
  		// Set on every pause, so any return to this screen asks for the password again unless a
  		// notification launch clears the flag first.
  		DataManager.getIntance().ispassword = true;
   }
   
   @Override
  public void onStop() {
	super.onStop();
}
   @Override
	protected void onDestroy() {
	
		super.onDestroy();
		
		
	}
   /**
    * Builds four tabs from inflated indicator layouts, then a fifth "log" tab, sizes them evenly,
    * selects the friend list and finally attaches the change listener.
    */
   public void init(){
	   	// tab init
		tabHost = getTabHost();
		// Each tab's indicator is inflated on its own; these views are passed to addHostTabItem,
		// and their sub-views are kept in fields for restyling and badges.
		LayoutInflater fr_layoutInflater		= (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LayoutInflater conver_layoutInflater 	= (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LayoutInflater setting_layoutInflater 	= (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LayoutInflater sympathy_layoutInflater 	= (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view_fr 							= fr_layoutInflater.inflate(R.layout.main_tab_row_fr_item, null);
		View view_conver 						= conver_layoutInflater.inflate(R.layout.main_tab_row_conver_item, null);
		View view_sympathy 						= sympathy_layoutInflater.inflate(R.layout.main_tab_row_sympathy_item, null);
		View view_setting 						= setting_layoutInflater.inflate(R.layout.main_tab_row_setting_item, null);
		fr_li 									= (LinearLayout)view_fr.findViewById(R.id.main_tab_fr_linear);
		conver_li  								= (LinearLayout)view_conver.findViewById(R.id.main_tab_conver_linear);
		sympathy_li 							= (LinearLayout)view_sympathy.findViewById(R.id.main_tab_sympathy_linear);
		setting_li 								= (LinearLayout)view_setting.findViewById(R.id.main_tab_setting_linear);
		fr_icon 								= (ImageView)view_fr.findViewById(R.id.main_tab_fr_icon_imageview);
		conver_icon 							= (ImageView)view_conver.findViewById(R.id.main_tab_conver_icon_imageview);
		sympathy_icon 							= (ImageView)view_sympathy.findViewById(R.id.main_tab_sympathy_icon_imageview);
		setting_icon 							= (ImageView)view_setting.findViewById(R.id.main_tab_setting_icon_imageview);
		fr_tv									= (TextView)view_fr.findViewById(R.id.main_tab_fr_title_textview);
		conver_tv 								= (TextView)view_conver.findViewById(R.id.main_tab_conver_title_textview);
		sympathy_tv 							= (TextView)view_sympathy.findViewById(R.id.main_tab_sympathy_title_textview);
		setting_tv 								= (TextView)view_setting.findViewById(R.id.main_tab_setting_title_textview);
		fr_tv_n									= (TextView)view_fr.findViewById(R.id.main_tab_fr_new_textview);
		conver_tv_n 							= (TextView)view_conver.findViewById(R.id.main_tab_conver_new_textview);
		sympathy_tv_n 							= (TextView)view_sympathy.findViewById(R.id.main_tab_sympathy_new_textview);
		setting_tv_n 							= (TextView)view_setting.findViewById(R.id.main_tab_setting_new_textview);
		
        // The touch listeners give the pressed highlight at finger-down, before TabHost reports
        // the tab change.
        touchLinearLayout(fr_li);
        touchLinearLayout(conver_li);
        touchLinearLayout(sympathy_li);
        touchLinearLayout(setting_li);
        
        addHostTabItem(R.string.friendlist_tabid, view_fr, new Intent().setClass(Main_Tab.this, FriendListActivity.class));
        addHostTabItem(R.string.conversation_tabid, view_conver, new Intent().setClass(Main_Tab.this, ConversationActivity.class));
        addHostTabItem(R.string.sympathy_tabid, view_sympathy, new Intent().setClass(Main_Tab.this, SympathyActivity.class));
        addHostTabItem(R.string.settings_tabid, view_setting, new Intent().setClass(Main_Tab.this, SettingsActivity.class));
        // Added directly with the literal id "log" rather than through addHostTabItem, so
        // onTabChanged matches none of its branches and leaves the highlight of the previous tab.
        tabHost.addTab(tabHost.newTabSpec("log").setIndicator(setting_layoutInflater.inflate(R.layout.main_tab_row_log_item, null)).setContent(new Intent().setClass(Main_Tab.this, LogActivity.class)));
		
		// Splits the display width evenly across all tabs with integer division: with five tabs on
		// a 480-pixel display, each tab is 96 pixels wide, and any remainder is dropped.
		for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
    	   tabHost.getTabWidget().getChildAt(i).getLayoutParams().width = display.getWidth()/tabHost.getTabWidget().getChildCount();
        }

		// The listener is attached only after this point, so the friend list highlight has to be
		// applied by hand here.
		tabHost.setCurrentTab(0);
		selectFriendList();

		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			
			@Override
			public void onTabChanged(String tabId) {
				// Tab ids are the resource strings passed to addHostTabItem, so they are compared
				// against the same getString values.
				if(tabId.equals(getString(R.string.conversation_tabid)))
					selectConversation();
				else if(tabId.equals(getString(R.string.friendlist_tabid)))
					selectFriendList();
				else if(tabId.equals(getString(R.string.settings_tabid)))
					selectSettings();
				else if(tabId.equals(getString(R.string.sympathy_tabid)))
					selectSympathy();
            	
			}
		});


   }
	
   /**
    * Each select method sets the pressed background, icon and title color on one tab and the
    * normal ones on the other three; all twelve setters run every time, so no earlier state
    * carries over.
    */
   public void selectFriendList(){
	   // backgound Change
		fr_li.setBackgroundResource(R.drawable.softkey_btn_press);
		conver_li.setBackgroundResource(R.drawable.softkey_btn_nor);
		sympathy_li.setBackgroundResource(R.drawable.softkey_btn_nor);
		setting_li.setBackgroundResource(R.drawable.softkey_btn_nor);
		
		fr_icon.setBackgroundResource(R.drawable.softkey_icon_friends_press);
		conver_icon.setBackgroundResource(R.drawable.softkey_icon_talking_nor);
		sympathy_icon.setBackgroundResource(R.drawable.softkey_icon_inapp_nor);
		setting_icon.setBackgroundResource(R.drawable.softkey_icon_settings_nor);
		
		fr_tv.setTextColor(getResources().getColor(R.color.main_tab_title_press_color));
		conver_tv.setTextColor(getResources().getColor(R.color.main_tab_title_nor_color));
		sympathy_tv.setTextColor(getResources().getColor(R.color.main_tab_title_nor_color));
		setting_tv.setTextColor(getResources().getColor(R.color.main_tab_title_nor_color));
   }
   
   public void selectConversation(){
	   // backgound Change
	   fr_li.setBackgroundResource(R.drawable.softkey_btn_nor);
	   conver_li.setBackgroundResource(R.drawable.softkey_btn_press);
	   sympathy_li.setBackgroundResource(R.drawable.softkey_btn_nor);
	   setting_li.setBackgroundResource(R.drawable.softkey_btn_nor);
		
	   fr_icon.setBackgroundResource(R.drawable.softkey_icon_friends_nor);
	   conver_icon.setBackgroundResource(R.drawable.softkey_icon_talking_press);
	   sympathy_icon.setBackgroundResource(R.drawable.softkey_icon_inapp_nor);
	   setting_icon.setBackgroundResource(R.drawable.softkey_icon_settings_nor);
		
	   fr_tv.setTextColor(getResources().getColor(R.color.main_tab_title_nor_color));
	   conver_tv.setTextColor(getResources().getColor(R.color.main_tab_title_press_color));
	   sympathy_tv.setTextColor(getResources().getColor(R.color.main_tab_title_nor_color));
	   setting_tv.setTextColor(getResources().getColor(R.color.main_tab_title_nor_color));

   }
   public void selectSympathy(){
	   // backgound Change
	   fr_li.setBackgroundResource(R.drawable.softkey_btn_nor);
	   conver_li.setBackgroundResource(R.drawable.softkey_btn_nor);
	   sympathy_li.setBackgroundResource(R.drawable.softkey_btn_press);
	   setting_li.setBackgroundResource(R.drawable.softkey_btn_nor);
		
	   fr_icon.setBackgroundResource(R.drawable.softkey_icon_friends_nor);
	   conver_icon.setBackgroundResource(R.drawable.softkey_icon_talking_nor);
	   sympathy_icon.setBackgroundResource(R.drawable.softkey_icon_inapp_press);
	   setting_icon.setBackgroundResource(R.drawable.softkey_icon_settings_nor);
		
	   fr_tv.setTextColor(getResources().getColor(R.color.main_tab_title_nor_color));
	   conver_tv.setTextColor(getResources().getColor(R.color.main_tab_title_nor_color));
	   sympathy_tv.setTextColor(getResources().getColor(R.color.main_tab_title_press_color));
	   setting_tv.setTextColor(getResources().getColor(R.color.main_tab_title_nor_color));

   }
   public void selectSettings(){
	   // backgound Change
	   fr_li.setBackgroundResource(R.drawable.softkey_btn_nor);
	   conver_li.setBackgroundResource(R.drawable.softkey_btn_nor);
	   sympathy_li.setBackgroundResource(R.drawable.softkey_btn_nor);
	   setting_li.setBackgroundResource(R.drawable.softkey_btn_press);
		
	   fr_icon.setBackgroundResource(R.drawable.softkey_icon_friends_nor);
	   conver_icon.setBackgroundResource(R.drawable.softkey_icon_talking_nor);
	   sympathy_icon.setBackgroundResource(R.drawable.softkey_icon_inapp_nor);
	   setting_icon.setBackgroundResource(R.drawable.softkey_icon_settings_press);
		
	   fr_tv.setTextColor(getResources().getColor(R.color.main_tab_title_nor_color));
	   conver_tv.setTextColor(getResources().getColor(R.color.main_tab_title_nor_color));
	   sympathy_tv.setTextColor(getResources().getColor(R.color.main_tab_title_nor_color));
	   setting_tv.setTextColor(getResources().getColor(R.color.main_tab_title_press_color));

   }
   
   /**
    * A zero hides the badge while keeping its layout space (INVISIBLE, not GONE); any other value
    * is shown as its decimal text, so 3 shows "3" and a negative count is displayed as given.
    */
   public static void friendNotiCount(int fr_count)
   {
	   if(fr_tv_n != null)
	   {
		   if(fr_count == 0){
			   fr_tv_n.setVisibility(View.INVISIBLE);
		   }else{
			   fr_tv_n.setText(Integer.valueOf(fr_count).toString());
			   fr_tv_n.setVisibility(View.VISIBLE);
		   }
	   }
	   
   }
   
   public static void conversationNotiCount(int conver_count){				// conversation new Noti Count

	   if(conver_tv_n != null)
	   {
		   if(conver_count == 0){				
			   conver_tv_n.setVisibility(View.INVISIBLE);
		   }else{
			   conver_tv_n.setText(Integer.valueOf(conver_count).toString());
			   conver_tv_n.setVisibility(View.VISIBLE);
		   }
	   }
   }

   
   public static void sympathyNotiCount(int sympathy_count){				// sympathy new Noti Count

	   if(sympathy_tv_n != null)
	   {
		   if(sympathy_count == 0){				
			   sympathy_tv_n.setVisibility(View.INVISIBLE);
		   }else{
			   sympathy_tv_n.setText(Integer.valueOf(sympathy_count).toString());
			   sympathy_tv_n.setVisibility(View.VISIBLE);
		   }
	   }
   }
   
   /**
    * Unlike the other badges, this one shows the letter "N" instead of the count whenever the
    * count is non-zero.
    */
   public static void settingsNotiCount(int set_Count)					// setting tab new Noti Display
   {	  
 	   if(setting_tv_n != null)
 	   {
	 	   if(set_Count == 0)
	 		   setting_tv_n.setVisibility(View.INVISIBLE);
	 	   else{
	 		   setting_tv_n.setVisibility(View.VISIBLE);
	 		   setting_tv_n.setText("N");
	 	   }
 	   }
   }
   
   /**
    * Collects four counts and pushes them to the badges: new messages from MessageList, the stored
    * notice count plus one when a newer version is reported, new friends only when DataManager
    * enables that check, and a fixed zero for sympathy.
    */
   public static void setNotiCount() // xml 변수 총 새로운 노티 갯수
   {
	   	int tv_n_count_2 = MessageList.getIntance().getNewCount();		// conversation messagelist count;
		
		// The stored count replaces whatever the background fetch last wrote into tv_n_count_4;
		// because the fetch also stores it in config, both give the same number.
		if(config != null){
			tv_n_count_4     = config.getNoticecount();
		}
		
		// 신규 버전 정보가 있을때 Setting Tab N 발생할수 있도록
		if(config != null && Utils.compareString(((PersonalSystemConfig)config).getNewVersionInfo(), "1.5.6") == 1)
			tv_n_count_4++;
		
		// Stays 0 when the new-friend check is off, which hides the friend badge regardless of the
		// session's count.
		int fr_tv_n_count_1 = 0;
		if(DataManager.getIntance().isNewFriendCheck())
			fr_tv_n_count_1 = SessionContext.getInstance().getNewFriendCount();
		
		friendNotiCount(fr_tv_n_count_1);
		conversationNotiCount(tv_n_count_2);
		settingsNotiCount(tv_n_count_4);
		sympathyNotiCount(0);
   }
   
   public void urgentNoticeActivity(){
	   
	   Intent in = new Intent(Main_Tab.this, UrgentNoticeActivity.class);
	   startActivity(in);

   }
	/**
	 * The tab id is the resolved string of tabId; onTabChanged matches against that same string.
	 */
	public void addHostTabItem(int tabId, View viewid, Intent intentid ){
		TabHost.TabSpec spec = tabHost.newTabSpec(getString(tabId)).setIndicator(viewid).setContent(intentid);
		tabHost.addTab(spec);
	}
	/**
	 * Attaches a press listener that restyles the tab by the pressed layout's id; the sympathy
	 * layout matches none of the three ids, so its highlight comes only from onTabChanged.
	 */
	public void touchLinearLayout(LinearLayout touch_linear)
	{
		touch_linear.setOnTouchListener(new View.OnTouchListener() {
 			@Override
 			public boolean onTouch(View v, MotionEvent event) {

 				switch (event.getAction()) {
	 				case MotionEvent.ACTION_DOWN:
		 				if(v.getId() == R.id.main_tab_fr_linear)
		 					selectFriendList();
		 				else if(v.getId() == R.id.main_tab_conver_linear)
		 					selectConversation();
		 				else if(v.getId() == R.id.main_tab_setting_linear)
		 					selectSettings();
		 				break;
	 				case MotionEvent.ACTION_MOVE:
	 					break;
	  
				case MotionEvent.ACTION_UP:
	 					break;   
		 		}
		 		// Returning false leaves the touch unconsumed, so the tab indicator still receives
		 		// it and TabHost switches the tab.
		 		return false;
		 	}
		
	 	});
		
	}
	
	// TalkY 서버로 부터 공지사항 팝업 정보 세팅하기.
	public void settingsTabNew()
	{	
		// Synchronous form of SettingsTabNew.run with the language fixed to "kr": it does blocking
		// network I/O on the calling thread, stores a numeric "num" from the reply as the notice
		// count, and logs the URL and response.
		String strUrl = "http://";
		if(config != null)
		{
	        // Server Check
			strUrl = strUrl + config.getProvServer()
							+ ":" + config.getWebServerPort()
							+ "/" + config.getProvChannel()
							+ "/help/an/announcement/new?p=android&l=kr";
			// The last notice time is sent as "lsd" only when it is non-blank.
			if(config.getNoticeTime() != null && config.getNoticeTime().trim().length() != 0)
			{
				strUrl = strUrl + "&lsd=" + config.getNoticeTime();
			}
	        IMLog.w("[TALKY]","settingsTabNew = "+strUrl);
			BufferedReader reader = null;
			HttpURLConnection conn = null;
	        String 	respStr  = "";
			try
			{
		        int respCode = 0;
		        int 	re_count = 0;
	    		// Makes up to five requests: re_count reaches 1 through 5, and after the fifth
	    		// non-200 reply the test re_count <= 4 fails and the loop stops.
	    		do{
					re_count++;
					conn = (HttpURLConnection)new URL(strUrl).openConnection();
					conn.setReadTimeout(10000);
					conn.setDoInput(true);
					conn.setDoOutput(false); 
					conn.setUseCaches(false);
					conn.setRequestMethod("GET");  
					// Waits 100 ms after setting up each connection and before getResponseCode
					// sends the request.
					try{Thread.sleep(100);}catch(Exception se){}
					respCode = conn.getResponseCode();
					conn.getResponseMessage();
				}while(respCode != HttpURLConnection.HTTP_OK && re_count <= 4);
				
	    		// Any status other than 200 after the retries ends the method with nothing stored;
	    		// the finally block still runs.
	    		if( respCode != HttpURLConnection.HTTP_OK)
	    			return;
	    		
				// Reads the body as UTF-8 and joins the lines with no separator, so a reply of
				// "a=1" then "num=2" becomes "a=1num=2".
				reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"),1024);
				String line = "";
				while((line = reader.readLine()) != null){
					respStr += line;
				}
			}
			catch(UnknownHostException uhe)
			{
				// A DNS failure tries again only when a provisioning server IP is configured; the
				// rebuilt URL uses the same host, port, channel and query as the first attempt.
				if(SessionContext.getInstance().getSystemConfig().getProvServerIp() != null && SessionContext.getInstance().getSystemConfig().getProvServerIp().trim().length() != 0)
				{
			        strUrl = "http://";
					strUrl = strUrl + config.getProvServer()
									+ ":" + config.getWebServerPort()
									+ "/" + config.getProvChannel()
									+ "/help/an/announcement/new?p=android&l=kr";
					if(config.getNoticeTime() != null && config.getNoticeTime().trim().length() != 0)
					{
						strUrl = strUrl + "&lsd=" + config.getNoticeTime();
					}
					reader   = null;		
					conn     = null;		
					respStr  = "";
					try
					{
				        int respCode = 0;
				        int 	re_count = 0;
			    		do{
							re_count++;
							conn = (HttpURLConnection)new URL(strUrl).openConnection();
							conn.setReadTimeout(10000);
							conn.setDoInput(true);
							conn.setDoOutput(false); 
							conn.setUseCaches(false);
							conn.setRequestMethod("GET");  
							try{Thread.sleep(100);}catch(Exception se){}
							respCode = conn.getResponseCode();
							conn.getResponseMessage();
							
			    		}while(respCode != HttpURLConnection.HTTP_OK && re_count <= 4);
			    		if( respCode != HttpURLConnection.HTTP_OK)
			    			return;
			    		
						reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"),1024);
						String line = "";
						while((line = reader.readLine()) != null){
							respStr += line;
						}
					}
					catch(Exception e)
					{
						// whatever was read so far is still parsed below
					}
				}
			}
			catch (Exception e)
			{
				// Any other exception is logged and ends the method, leaving the stored count
				// unchanged.
				IMLog.e("[TALKY]","Check Subscriber fault[06]  "+e);
				return;
			}
			finally
			{
				if(reader != null) try{reader.close();}catch(Exception e){};
				conn.disconnect();
			}
			
			// The full response text is written to the error log level.
			IMLog.e("[TALKY]","settingsTabNew  Subscriber  "+respStr);
			
			// The body is turned into a Properties object by Utils with "," passed as the
			// separator; only the "num" key is used.
			Properties out = Utils.makeProperties(respStr, ",");
			
			if(out.containsKey("num")){
				String result = out.getProperty("num");
				if(result != null && result.trim().length() != 0 && Utils.isNumber(result)){
					int noti_cnt  = Integer.parseInt(result);
					// A numeric "num" updates the shared count, and config.store() keeps it for
					// the next setNotiCount even if this screen is rebuilt.
					tv_n_count_4  = noti_cnt;
					config.setNoticecount(Integer.parseInt(result));
					config.store();
				}
			}
		}
	}
	
	// TalkY 서버로 부터 공지사항 팝업 정보 세팅하기.
	class SettingsTabNew implements Runnable
	{	
		/**
		 * Run on its own thread by SettingsTabNewByThread; it touches no views, so the badge
		 * changes only at the next setNotiCount on the UI thread.
		 */
		public SettingsTabNew() {}
		
		/**
		 * Same request, retry, parse and store sequence as settingsTabNew, but the language
		 * follows the device locale, every failure returns silently, and nothing is logged.
		 */
		public void run()
		{
			String strUrl = "http://";
			if(config != null)
			{
				// "ko" sends l=ko and every other language sends l=en; for example, a Japanese
				// locale sends l=en.
				Locale loc = getResources().getConfiguration().locale;
		        String lancode = loc.getLanguage();
		        String ls = "en";
		        
		        if(lancode.equals("ko"))
		        	ls = "ko";

		        // Server Check
				strUrl = strUrl + config.getProvServer()
								+ ":" + config.getWebServerPort()
								+ "/" + config.getProvChannel()
								+ "/help/an/announcement/new?p=android&l=" + ls;
				if(config.getNoticeTime() != null && config.getNoticeTime().trim().length() != 0)
				{
					strUrl = strUrl + "&lsd=" + config.getNoticeTime();
				}
				
				BufferedReader reader = null;
				HttpURLConnection conn = null;
		        String 	respStr  = "";
				try
				{
			        int respCode = 0;
			        int 	re_count = 0;
			        // Exceptions from opening or querying the connection are swallowed here,
			        // leaving respCode at 0 or the last status, so the check below returns without
			        // storing anything.
			        try{
			    		do{
							re_count++;
							conn = (HttpURLConnection)new URL(strUrl).openConnection();
							conn.setReadTimeout(10000);
							conn.setDoInput(true);
							conn.setDoOutput(false); 
							conn.setUseCaches(false);
							conn.setRequestMethod("GET");  
							try{Thread.sleep(100);}catch(Exception se){}
							respCode = conn.getResponseCode();
							conn.getResponseMessage();
						}while(respCode != HttpURLConnection.HTTP_OK && re_count <= 4);
			        }catch(Exception e){}
					
		    		if( respCode != HttpURLConnection.HTTP_OK)
		    			return;
		    		
					reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"),1024);
					String line = "";
					while((line = reader.readLine()) != null){
						respStr += line;
					}
				}
				catch(UnknownHostException uhe)
				{
					// The DNS fallback always asks for l=kr, whatever the device locale.
					if(SessionContext.getInstance().getSystemConfig().getProvServerIp() != null && SessionContext.getInstance().getSystemConfig().getProvServerIp().trim().length() != 0)
					{
				        strUrl = "http://";
						strUrl = strUrl + config.getProvServer()
										+ ":" + config.getWebServerPort()
										+ "/" + config.getProvChannel()
										+ "/help/an/announcement/new?p=android&l=kr";
						if(config.getNoticeTime() != null && config.getNoticeTime().trim().length() != 0)
						{
							strUrl = strUrl + "&lsd=" + config.getNoticeTime();
						}
						reader   = null;		
						conn     = null;		
						respStr  = "";
						
				        int respCode = 0;
				        int 	re_count = 0;
				        try{
				    		do{
								re_count++;
								conn = (HttpURLConnection)new URL(strUrl).openConnection();
								conn.setReadTimeout(10000);
								conn.setDoInput(true);
								conn.setDoOutput(false); 
								conn.setUseCaches(false);
								conn.setRequestMethod("GET");  
								try{Thread.sleep(100);}catch(Exception se){}
								respCode = conn.getResponseCode();
								conn.getResponseMessage();
								
				    		}while(respCode != HttpURLConnection.HTTP_OK && re_count <= 4);
				        }catch(Exception e){}
				        
			    		if( respCode != HttpURLConnection.HTTP_OK)
			    			return;
			    		
			    		// A read failure in the fallback returns before parsing, so a partial body
			    		// is never stored.
			    		try
			    		{
							reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"),1024);
							String line = "";
							while((line = reader.readLine()) != null){
								respStr += line;
							}
			    		}
			    		catch(Exception e)
			    		{
			    			return;
			    		}
					}
				}
				catch (Exception e)
				{
					return;
				}
				finally
				{
					if(reader != null) try{reader.close();}catch(Exception e){};
					conn.disconnect();
				}
				
				// Reached only after a 200 reply was fully read; an empty body yields no "num" key
				// and leaves the count as it was.
				Properties out = Utils.makeProperties(respStr, ",");
						
				if(out.containsKey("num")){
					String result = out.getProperty("num");
					if(result != null && result.trim().length() != 0 && Utils.isNumber(result)){
						int noti_cnt  = Integer.parseInt(result);
						// Written from the background thread; setNotiCount on the UI thread
						// reloads the value from config anyway whenever config is set.
						tv_n_count_4  = noti_cnt;
						config.setNoticecount(Integer.parseInt(result));
						config.store();
					}
				}
			}
		}
	}
	/**
	 * Recomputes the equal tab widths when the configuration changes, such as on rotation, using
	 * the Display captured in onCreate.
	 */
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		 for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
	    	   tabHost.getTabWidget().getChildAt(i).getLayoutParams().width = display.getWidth() / tabHost.getTabWidget().getChildCount();
	        }
	}
}
