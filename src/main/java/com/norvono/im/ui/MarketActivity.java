/*
 * Shows emoticon packages in two tabs, audio packages (kind "a") when tabIndex is 501 and sticker
 * packages otherwise, and lets the user open a package, preview it and download its files. In
 * market mode the package list and each package's content list are read as XML over HTTP on
 * background threads, and the parsed PackageItem and content items are collected in this
 * activity's fields. Outside market mode the lists come from the AudioConList and StickerList
 * singletons. The UI thread is driven by messages posted to handlerMsg, and a separate progress
 * thread runs the file download, which reports to progressBarHandler and saves the finished
 * package into the matching singleton. mSelectedPackage must be set by displayPackageInfo before a
 * content list is parsed or a download starts, because both read it.
 */
package com.norvono.im.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.norvono.im.data.MIMSConst;
import com.norvono.im.data.PersonalSystemConfig;
import com.norvono.im.data.SessionContext;
import com.norvono.im.work.IMManager;
import com.norvono.im.work.IMTaskManager;
import com.norvono.util.IMLog;
import com.norvono.util.Utils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.concurrent.atomic.AtomicBoolean;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class MarketActivity extends IMActivity implements View.OnClickListener
{
    /**
     * Name of the package element in the package-list XML; each start tag with this name becomes
     * one PackageItem in packageParser.
     */
    final static String PACKAGE_TAG_NAME = "emoticonPkg";

    /**
     * Attribute names matched by packageSearchAttribute; displayOrder and updateDate are
     * recognised but their values are dropped.
     */
    final static String P_ATTRIBUTE_ID_KEY    = "id";
    final static String P_ATTRIBUTE_TITLE_KEY    = "title";
    final static String P_ATTRIBUTE_TITLE_EN_KEY    = "title_eng";
    final static String P_ATTRIBUTE_KIND_KEY    = "kind";
    final static String P_ATTRIBUTE_COST_KEY    = "cost";
    final static String P_ATTRIBUTE_USEDAY_KEY    = "useDay";
    final static String P_ATTRIBUTE_DEPLOYDATE_KEY    = "deployDate";
    final static String P_ATTRIBUTE_DISPLAYORDER_KEY    = "displayOrder";
    final static String P_ATTRIBUTE_UPDATEDATE_KEY    = "updateDate";
    final static String P_ATTRIBUTE_IMAGELIST_KEY    = "imageList";
    final static String P_ATTRIBUTE_IMAGEINFOLARGE_KEY    = "imageInfoLarge";
    final static String P_ATTRIBUTE_IMAGEINFOSMALL_KEY    = "imageInfoSmall";


    /**
     * Ids handed to showDialog and removeDialog and built by onCreateDialog.
     */
    static final int DIALOG_DOWNLOAD_PROGRESS 	= 500;
    static final int DIALOG_RETRY_DOWNLOAD_POPUP    = 501;

    /**
     * What codes for handlerMsg; EVENT_DOWNLOAD_PROGRESS goes only to progressBarHandler, which
     * checks for it alone.
     */
    static final int EVENT_SETTRANSCRIPT_MODE 	 = 3;
    static final int EVENT_SELECTED_ITEM = 100;
    static final int EVENT_DOWNLOAD_DONE = 101;
    static final int EVENT_MARKET_INIT_START = 102;
    static final int EVENT_MARKET_INIT_END = 103;
    static final int EVENT_DELETE_ITEM = 104;
    static final int EVENT_DELETE_MODE_END = 105;
    static final int EVENT_REDOWMLOAD_START = 106;
    static final int EVENT_DOWNLOAD_PROGRESS = 107;

    /**
     * Values of the "mode" intent extra; onCreate and the handlers treat any value other than
     * MODE_MARKET as the user's own saved-emoticon view.
     */
    static final int MODE_MARKET = 20;
    static final int MODE_MYEMOTICON = 21;
    // 마켓 패키지 스티커 New 표시 기간 정의 일수기준
    static final int MARKET_NEW_DISPLAY_DAY = 7;

    LayoutInflater inflater;
    TextView mActivityTitleTv;

    TextView audioconTab;
    TextView stickerTab;

    /**
     * Package list, whose adapter is pointed at mAudioConArray or mStickerArray whenever the tab's
     * list is loaded.
     */
    ListView mMarketList;
    MarketMultAdapter mMarketMulAdapter;

    ImageView mPackageSmallIv;
    ImageView mPackageSmallNewIv;

    TextView mPackageInfoTitleTv;
    TextView mPackageInfoSubTv;
    LinearLayout mMarketDownloadLinear;
    ImageView mDownLoadIconIv;
    TextView mDownLoadStringTv;

    //acp - audio cotent page
    ProgressBar progressBar;
    LinearLayout mainLayout;
    TextView download_percentage;
    TextView download_count;
    /**
     * Content list of the opened audio package; the adapter starts on the empty mContentsItemArray
     * and is switched to the package's own list by setContentsList.
     */
    ListView mMarketAudioConList;
    AudioConListMultAdapter mAudioConMulAdapter;
    ArrayList<CoontentsItem> mContentsItemArray;
    /**
     * Package whose detail page is open; the parser, the download, isDownloadDone and the download
     * button handler all read it, so it must be set before any of them run.
     */
    PackageItem mSelectedPackage;
    /**
     * Large preview image, shown only on the sticker detail page.
     */
    ImageView mPackageLargeIv;

    /**
     * List page; mMarketTopLinear is the audio detail page and mScrollView the sticker detail
     * page, and onBackPressed and onPrepareOptionsMenu use their visibility to tell which page is
     * showing.
     */
    LinearLayout mMarketListLinear;
    LinearLayout mMarketTopLinear;

    /**
     * Percentage and count labels inside the download dialog; initlaout creates new ones each time
     * the dialog is built.
     */
    TextView downLoad_Percentage ;
    TextView downLoad_Count;

    ScrollView mScrollView;

    /**
     * Audio detail page views, set up the same way as the sticker detail views above; both sets
     * are updated together when a download finishes.
     */
    ImageView mPackageSmallIv_acp;
    ImageView mPackageSmallNewIv_acp;
    TextView mPackageInfoTitleTv_acp;
    TextView mPackageInfoSubTv_acp;
    ImageView mDownLoadIconIv_acp;
    TextView mDownLoadStringTv_acp;
    LinearLayout mMarketDownloadLinear_acp;

    /**
     * Builder of the download dialog; once it is non-null the dialog has been built at least once,
     * so startDownload and the handlers remove the managed dialog before showing it again.
     */
    private AlertDialog.Builder mAlertDialog;
    Context context;

    View layout;

    /**
     * Package-list loader; it is set to null again when EVENT_MARKET_INIT_END arrives.
     */
    Thread thread;
    /**
     * Content-list loader of the opened package; the download button joins it so the content list
     * is complete before a download reads it.
     */
    Thread mContentsThread;
    /**
     * Download thread; backgroundTread1 only works when it runs as this thread, and
     * stopProgressBarTh clears it so a later start can create a new one.
     */
    private volatile Thread theProgressBarTh1;

    /**
     * Parsed or loaded packages per tab; a non-empty array is reused on the next tab switch
     * instead of being fetched again.
     */
    ArrayList<PackageItem> mAudioConArray;
    ArrayList<PackageItem> mStickerArray;

    /**
     * mode and tabIndex come from the intent extras, and onClick changes tabIndex between 501 and
     * 502.
     */
    int mode;
    int tabIndex;
    /**
     * Store address that appUpdatePopup opens for priced packages; read once in onCreate from the
     * system config.
     */
    String updateUrl;

    ProgressBar pro;
    /**
     * Set by the dialog's cancel button; checked after each file in downLoad_Emoticon_Sticker and
     * after each chunk in download, so a cancel takes effect at the next check.
     */
    boolean isStop = false;

    /**
     * Number of files in the current download, counted before any file is fetched;
     * stopProgressBarTh compares it with tempDownLoadCount to decide whether to report completion.
     */
    int total = 0;
    /**
     * Content item being filled between an "emoticon" start tag and its end tag; the img and audio
     * tags inside it add their attributes to this same object.
     */
    CoontentsItem pContentsTemp;
    /**
     * Files that delivered at least one byte; currentIndex is the running number sent with each
     * progress message.
     */
    int tempDownLoadCount = 0;
    int currentIndex = 0;
    /**
     * Set when the download dialog is created and cleared by its cancel button; backgroundTread1
     * downloads only while it is set.
     */
    AtomicBoolean isRunning =new AtomicBoolean( false);

    AudioManager audioManager;
    /**
     * Together with isfinish this decides in onPause whether the password screen is requested on
     * the next resume.
     */
    public boolean externalAppExecute = true;
    boolean isfinish = false;
    /**
     * Builder of the managed retry dialog; when non-null the managed dialog is removed before a
     * new download dialog is shown.
     */
    private AlertDialog.Builder reTryDownloadPopup;
    public static AlertDialog mreTryDownloadPopup;



    /**
     * Sets up the views and adapters, reads mode and tab from the intent, records the current
     * screen and market flag, then starts the first list load through tabView.
     */
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        setContentView(R.layout.market_activity);
        // Hands this activity's handler to IMTaskManager as the target of its messages.
        IMTaskManager.getIntance().sethTarget(handler);

        // Must run before anything below touches a view field.
        initLayout();

        updateUrl =((PersonalSystemConfig)DataManager.getIntance().getSystemConfig(this)).getNewVersionUrl();

        // Bundle.getInt returns 0 for a missing key, so a missing "mode" means the saved-emoticon
        // view and a missing "selTab" means the sticker tab.
        mode = getIntent().getExtras().getInt("mode");
        tabIndex = getIntent().getExtras().getInt("selTab");

        mAudioConArray = new ArrayList<PackageItem>();
        mStickerArray = new ArrayList<PackageItem>();


        // The adapter starts on the audio array; EVENT_MARKET_INIT_START points it at the right
        // array for the chosen tab.
        mMarketMulAdapter = new MarketMultAdapter(this, mAudioConArray);
        mMarketList.setAdapter(mMarketMulAdapter);

        mMarketList.setDivider(getResources().getDrawable(R.color.listview_line));
        mMarketList.setDividerHeight(1);

        mContentsItemArray = new ArrayList<CoontentsItem>();
        mAudioConMulAdapter = new AudioConListMultAdapter(this, mContentsItemArray);

        // Clears any pending password request left from another screen.
        DataManager.getIntance().ispassword=false;
        if(mode==MODE_MARKET)
        {
            mActivityTitleTv.setText(getString(R.string.market_activity_title_string));
            // Screen ids 7 and 5 are also set again in onResume for the same two modes.
            SessionContext.getInstance().setCurrentScreen(7);
        }
        else
        {
            mActivityTitleTv.setText(getString(R.string.settings_my_emoticon_info));
            SessionContext.getInstance().setCurrentScreen(5);
        }

        if (mode != MODE_MARKET)
        {
            DataManager.getIntance().setMarketMode(false);

        }
        else
        {
            DataManager.getIntance().setMarketMode(true);
        }


        // Content rows of the audio page are shown without a title row.
        mAudioConMulAdapter.setTitleview(false);

        mMarketAudioConList.setAdapter(mAudioConMulAdapter);
        mMarketAudioConList.setDivider(getResources().getDrawable(R.color.listview_line));
        mMarketAudioConList.setDividerHeight(1);


        // This waiting dialog is cancelled by EVENT_MARKET_INIT_END once the first list load
        // finishes.
        DataManager.getIntance().showProgressDialog(this, getString(R.string.waitting_string));



        // Colours the tabs and posts EVENT_MARKET_INIT_START, which loads the list of the tab from
        // the intent.
        tabView();

        // The item click listener is attached only outside market mode.
        if (!DataManager.getIntance().isMarketMode())
        {
            mMarketList.setOnItemClickListener(mItemClickListener);
        }

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Releases audio focus held with this listener, which ignores every focus change.
        audioManager.abandonAudioFocus(mAudioFocusChangeListener);

    }


    /**
     * From a detail page Back returns to the package list and stops any preview; from the list it
     * first leaves delete mode, and only a further Back finishes the activity.
     */
    @Override
    public void onBackPressed()
    {
        if(mMarketTopLinear.isShown() || mScrollView.isShown())
        {
            mMarketListLinear.setVisibility(View.VISIBLE);
            mMarketTopLinear.setVisibility(View.GONE);

            mScrollView.setVisibility(View.GONE);

            if(mode==MODE_MARKET)
            {
                mActivityTitleTv.setText(getString(R.string.market_activity_title_string));
                // In market mode a playing preview is stopped and the play index reset to -1 so no
                // row stays marked as playing.
                if(mAudioConMulAdapter.sdrPlayer!=null)
                {
                    if(mAudioConMulAdapter.sdrPlayer.isPlaying())
                    {
                        mAudioConMulAdapter.stopAudioConPlay();
                        mAudioConMulAdapter.stop();
                        mAudioConMulAdapter.audioConPlayIndex=-1;
                    }
                }

            }
            else
            {
                mActivityTitleTv.setText(getString(R.string.settings_my_emoticon_info));
                // Outside market mode playback is stopped through IMManager instead of the
                // adapter's player.
                IMManager.getInstance(this).stopAudioCon();

            }
        }
        else
        {
            if(mMarketMulAdapter.isDelMode())
            {
                // Leaving delete mode goes through the handler, which also re-enables the list
                // outside market mode.
                handlerMsg.sendEmptyMessage(EVENT_DELETE_MODE_END);
            }
            else
            {
                // Result OK with an empty intent tells the caller the screen was closed normally.
                Intent intent = new Intent();
                this.setResult(RESULT_OK, intent);

                DataManager.getIntance().ispassword=false;
                // Marks the activity as finishing so onPause does not request the password screen.
                isfinish=true;

                // onPause, which follows the finish, cancels this waiting dialog.
                DataManager.getIntance().showProgressDialog(this, getString(R.string.waitting_string));

                super.onBackPressed();

            }
        }
    }

    /**
     * Restores the current-screen id, runs the default login and shows the password screen when
     * onPause flagged it.
     */
    @Override
    protected void onResume()
    {
        super.onResume();


        // The screen id is set only when the audio adapter has a player.
        if(mAudioConMulAdapter.sdrPlayer!=null)
        {
            if(mode==MODE_MARKET)
            {
                SessionContext.getInstance().setCurrentScreen(7);

            }
            else
            {
                SessionContext.getInstance().setCurrentScreen(5);

            }
        }

        DataManager.getIntance().defaultLogin();

        if(!externalAppExecute){
            externalAppExecute=true;
        }

        if(DataManager.getIntance().ispassword){
            // The flag was raised by onPause when the activity was left without finishing.
            DataManager.getIntance().callPasswordActivity(this);
        }

    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    /**
     * Flags a password request when the activity is hidden while not finishing, clears it when
     * externalAppExecute is false, and in every case cancels the waiting dialog.
     */
    @Override
    protected void onPause()
    {
        super.onPause();
        if (externalAppExecute)
        {
            if(!isfinish){
                DataManager.getIntance().ispassword=true;
            }
        }
        else
        {
            DataManager.getIntance().ispassword=false;
        }

        DataManager.getIntance().cancelProgressDialog();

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
     * Looks up every view from market_activity and sends tab and download clicks to onClick; both
     * download buttons share one handler.
     */
    public void initLayout()
    {
        mActivityTitleTv = (TextView) findViewById(R.id.market_activity_title_string_textview);
        audioconTab = (TextView) findViewById(R.id.market_audiocon_tab);
        stickerTab = (TextView) findViewById(R.id.market_sticker_tab);
        mMarketList = (ListView)findViewById(R.id.market_listview);
        mPackageSmallIv = (ImageView)findViewById(R.id.market_packageinfo_small_imageview);
        mPackageSmallNewIv  = (ImageView)findViewById(R.id.market_packageinfo_small_new_imageview);
        mPackageInfoTitleTv = (TextView)findViewById(R.id.market_package_title_textview);
        mPackageInfoSubTv = (TextView)findViewById(R.id.market_package_sub_textview);
        mDownLoadIconIv = (ImageView)findViewById(R.id.market_down_icon_imageview);
        mDownLoadStringTv = (TextView)findViewById(R.id.market_down_string_textview);

        mMarketAudioConList =  (ListView) findViewById(R.id.market_audiocon_listview);
        mPackageLargeIv =  (ImageView)findViewById(R.id.market_sticker_imageview);

        mMarketListLinear=(LinearLayout)findViewById(R.id.market_top_linearlayout);
        mMarketTopLinear=(LinearLayout)findViewById(R.id.market_packageinfo_acp);
        mMarketDownloadLinear=(LinearLayout)findViewById(R.id.market_download_linear);
        mScrollView=(ScrollView)findViewById(R.id.market_packageinfo_sv);

        mPackageSmallIv_acp = (ImageView)findViewById(R.id.market_packageinfo_small_imageview_acp);
        mPackageSmallNewIv_acp  = (ImageView)findViewById(R.id.market_packageinfo_small_new_imageview_acp);
        mPackageInfoTitleTv_acp = (TextView)findViewById(R.id.market_package_title_textview_acp);
        mPackageInfoSubTv_acp = (TextView)findViewById(R.id.market_package_sub_textview_acp);
        mDownLoadIconIv_acp = (ImageView)findViewById(R.id.market_down_icon_imageview_acp);
        mDownLoadStringTv_acp = (TextView)findViewById(R.id.market_down_string_textview_acp);
        mMarketDownloadLinear_acp=(LinearLayout)findViewById(R.id.market_download_linear_acp);

        mMarketDownloadLinear.setOnClickListener(this);
        mMarketDownloadLinear_acp.setOnClickListener(this);
        audioconTab.setOnClickListener(this);
        stickerTab.setOnClickListener(this);
    }

    /**
     * Fetches XML from the web server at the given path and feeds it to the parser callbacks; it
     * runs on background threads and blocks until the whole document is read, including the images
     * downloaded for each package.
     */
    public void packageUrlparsing(String url)
    {
        String urlString = url;

        URL aURL;
        InputStream aIn = null;
        try
        {
            try
            {
                urlString = url;
                aURL = new URL(getUrlString(DataManager.getIntance().getSystemConfig(this).getWebServer(), DataManager.getIntance().getSystemConfig(this).getWebServerPort(), urlString));

                XmlPullParserFactory parserCreator = XmlPullParserFactory.newInstance();

                XmlPullParser parser = null;

                parser = parserCreator.newPullParser();

                aIn = aURL.openStream();
                // The stream is decoded as UTF-8 whatever the server declares.
                parser.setInput(aIn, "utf-8");

                int parserEvent = parser.getEventType();
                String tag;

                while (parserEvent != XmlPullParser.END_DOCUMENT)
                {
                    switch(parserEvent)
                    {
                        case XmlPullParser.START_TAG:
                            tag = parser.getName();

                            // Tag names are trimmed before matching; packageParser ignores names
                            // it does not know.
                            packageParser(tag.trim(), parser);
                            break;

                        case XmlPullParser.END_TAG:
                            tag = parser.getName();

                            IMLog.w("[TALKY]", "urlparsing"+ " XmlPullParser.END_TAG == "+tag);

                            // At the end of an "emoticon" element the finished pContentsTemp is
                            // appended to the opened package, creating its list on first use, so
                            // items keep document order.
                            if(tag.equals(CONTENTS_TAG_NAME))
                            {
                                if(mSelectedPackage.getContentsList() == null)
                                {
                                    mSelectedPackage.setContentsList(new ArrayList<CoontentsItem>());
                                }

                                mSelectedPackage.getContentsList().add(pContentsTemp);
                            }

                            // At the end of the "emoticonList" element an audio package's contents
                            // are handed to the audio adapter; sticker contents stay only in
                            // mSelectedPackage.
                            if(tag.equals(C_END_TAG_KEY))
                            {
                                if(mSelectedPackage.getType().equals("a"))
                                {
                                    // setContentsList runs on this background thread, and
                                    // updateData then posts the refresh to the UI thread.
                                    mAudioConMulAdapter.setContentsList(mSelectedPackage.getContentsList());
                                    updateData();
                                }
                            }
                            break;

                        case XmlPullParser.TEXT:
                            tag = parser.getText();
                            IMLog.w("[TALKY]", "urlparsing"+ " XmlPullParser.TEXT == "+tag);
                            break;
                    }
                    parserEvent = parser.next();
                }

            }
            catch (UnknownHostException e)
            {
                // retry once
                URL url1 = new URL(getUrlString(DataManager.getIntance().getSystemConfig(this).getWebServer(), DataManager.getIntance().getSystemConfig(this).getWebServerPort(), urlString));
                // The retry repeats the same request and parse with a new parser; a second failure
                // goes to the outer catch.
                XmlPullParserFactory parserCreator1 = XmlPullParserFactory.newInstance();

                XmlPullParser parser1 = null;

                parser1 = parserCreator1.newPullParser();

                aIn = url1.openStream();
                parser1.setInput(aIn, "utf-8");

                int parserEvent = parser1.getEventType();
                String tag;
                while (parserEvent != XmlPullParser.END_DOCUMENT)
                {
                    switch(parserEvent)
                    {
                        case XmlPullParser.START_TAG:
                            tag = parser1.getName();

                            packageParser(tag.trim(), parser1);
                            break;

                        case XmlPullParser.END_TAG:
                            tag = parser1.getName();

                            if(tag.equals(CONTENTS_TAG_NAME))
                            {
                                if(mSelectedPackage.getContentsList() == null)
                                {
                                    mSelectedPackage.setContentsList(new ArrayList<CoontentsItem>());
                                }

                                mSelectedPackage.getContentsList().add(pContentsTemp);
                            }

                            if(tag.equals(C_END_TAG_KEY))
                            {
                                if(mSelectedPackage.getType().equals("a"))
                                {
                                    mAudioConMulAdapter.setContentsList(mSelectedPackage.getContentsList());
                                    updateData();
                                }
                            }
                            break;

                        case XmlPullParser.TEXT:
                            tag = parser1.getText();

                            break;
                    }
                    parserEvent = parser1.next();
                }
            }
            finally
            {
                // Closes whichever stream was opened last, whether parsing ended normally or by an
                // exception.
                if(aIn != null)
                {
                    aIn.close();
                }
            }
        }
        catch(Exception e)
        {
            // Every failure, including network errors, malformed XML and bad numbers, is only
            // logged; whatever was parsed before it stays in the arrays.
            IMLog.d("[TALKY]", "xmldownload() Exception " + e);
        }
    }

    /**
     * An "emoticon" element is one content item of a package; the closing "emoticonList" tag ends
     * the content list.
     */
    public static final String CONTENTS_TAG_NAME = "emoticon";
    public static final String C_END_TAG_KEY = "emoticonList";

    /**
     * Handles one start tag: a package element creates and files a PackageItem, an "emoticon"
     * element starts a new content item, and img or audio elements add their attributes to the
     * current content item.
     */
    public void packageParser(String tag, XmlPullParser parser)
    {
        if(tag.equals(PACKAGE_TAG_NAME))
        {
            int maxcount;
            // Parsed packages are not resource items; only packages from the lists are compared
            // through setResource.
            PackageItem pTemp = new PackageItem();
            pTemp.setResource(false);

            maxcount = parser.getAttributeCount();

            // Attributes are applied in document order; image attributes make
            // packageSearchAttribute download bitmaps, so this loop waits on the network.
            for(int i = 0; i < maxcount; i++)
            {
                packageSearchAttribute(pTemp, parser.getAttributeName(i), parser.getAttributeValue(i));
            }

            Date cDate =new Date();
            Calendar nowCal = Calendar.getInstance();
            nowCal.setTime(cDate);
            Calendar deployCal = Calendar.getInstance();
            Date sDate = null;

            // Utils.StringToDate turns the deployDate attribute into the Date that the New flag is
            // measured from.
            sDate = Utils.StringToDate(pTemp.getDeployDate());

            deployCal.setTime(sDate);

            // Whole days since deployment, truncated: deployed 3 days 5 hours ago gives 3 and the
            // package is New; exactly 7 days gives 7 and it is not; a deploy time in the future
            // gives a negative count and also counts as New.
            long oneDay = 24*60*60*1000;
            long difference = nowCal.getTimeInMillis()-deployCal.getTimeInMillis();
            long differDay = difference/oneDay;

            IMLog.w("[TALKY]", "d = " + differDay);

            if(differDay < MARKET_NEW_DISPLAY_DAY)
            {
               pTemp.setNew(true);
            }
            else
            {
               pTemp.setNew(false);
            }


            // Only kind "a" goes to the audio array and every other kind to the sticker array;
            // kind was lowercased and trimmed, so " A" counts as audio.
            if(pTemp.getType().equals("a"))
            {
                mAudioConArray.add(pTemp);
            }
            else
            {
                mStickerArray.add(pTemp);
            }
        }
        else if(tag.equals(CONTENTS_TAG_NAME))
        {
            int maxcount;
            maxcount = parser.getAttributeCount();

            // The item class follows the opened package's kind, so mSelectedPackage must already
            // be set when a content list is parsed.
            if(mSelectedPackage.getType().equals("a"))
            {
                // Audio items start in preview state, which the download clears once a local file
                // exists.
                pContentsTemp = new AudioConItem();
                ((AudioConItem)pContentsTemp).setPrePlay(true);
            }
            else
            {
                pContentsTemp = new StickerItem();
            }

            pContentsTemp.setResource(false);

            for(int i = 0; i < maxcount; i++)
            {
                IMLog.w("[TALKY]", "contents" + " == "+ parser.getAttributeName(i) +" "+ parser.getAttributeValue(i));

                contentsSearchAttribute(pContentsTemp, parser.getAttributeName(i), parser.getAttributeValue(i));
            }
        }
        else if(tag.equals(S_FILE_TAG_NAME)||tag.equals(A_FILE_TAG_NAME))
        {
            int maxcount;
            maxcount = parser.getAttributeCount();

            for(int i = 0; i < maxcount; i++)
            {
                IMLog.w("[TALKY]", "contents" + " f == "+ parser.getAttributeName(i) +" "+ parser.getAttributeValue(i));

                contentsSearchAttribute(pContentsTemp, parser.getAttributeName(i), parser.getAttributeValue(i));
            }
        }
    }

    /**
     * Copies one package attribute into the item; unknown keys are ignored, and cost or useDay
     * values that are not integers throw NumberFormatException, which ends the parse in
     * packageUrlparsing's catch.
     */
    public void packageSearchAttribute(PackageItem pTemp, String key, String vaule)
    {
        if(key.equals(P_ATTRIBUTE_COST_KEY))
        {
            pTemp.setCost(Integer.parseInt(vaule));
        }
        else if(key.equals(P_ATTRIBUTE_DEPLOYDATE_KEY))
        {
            pTemp.setDeployDate(vaule);
        }
        else if(key.equals(P_ATTRIBUTE_DISPLAYORDER_KEY))
        {

        }
        else if(key.equals(P_ATTRIBUTE_ID_KEY))
        {
            pTemp.setId(vaule);
        }
        else if(key.equals(P_ATTRIBUTE_IMAGEINFOLARGE_KEY))
        {
            // Path and URL both start as the remote address; after a download the path is replaced
            // by the local file while the URL keeps the source.
            pTemp.setSelLargePicPath(vaule);
            pTemp.setSelLargePicPathURL(vaule);

            // A non-empty address is fetched and decoded at once on the parsing thread; a decode
            // failure leaves the bitmap unset, and a network error is printed while parsing goes
            // on.
            if(vaule != null && vaule.length() != 0)
            {
                try
                {
                    URL url = new URL(vaule);

                    URLConnection conn    = url.openConnection();
                    conn.connect();

                    conn.getContentLength();

                    BufferedInputStream bis = new BufferedInputStream(conn.getInputStream());
                    Bitmap bt = BitmapFactory.decodeStream(bis);
                    BitmapFactory.Options resample = new BitmapFactory.Options();
                    resample.inSampleSize=1;

                    bis.close();

                    if(bt != null)
                    {
                        pTemp.setSelLargePicBt(bt);
                    }
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
        else if(key.equals(P_ATTRIBUTE_IMAGEINFOSMALL_KEY))
        {
            // Same fetch for the small image shown on the detail pages.
            pTemp.setSelSmallPicPath(vaule);
            pTemp.setSelSmallPicPathURL(vaule);

            if(vaule != null && vaule.length() != 0)
            {
                try
                {
                    URL url = new URL(vaule);

                    URLConnection conn    = url.openConnection();
                    conn.connect();

                    conn.getContentLength();

                    BufferedInputStream bis = new BufferedInputStream(conn.getInputStream());
                    Bitmap bt = BitmapFactory.decodeStream(bis);
                    BitmapFactory.Options resample = new BitmapFactory.Options();
                    resample.inSampleSize=1;

                    bis.close();

                    if(bt != null)
                    {
                        pTemp.setSelSmallPicBt(bt);
                    }
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
        else if(key.equals(P_ATTRIBUTE_IMAGELIST_KEY))
        {
            // Same fetch for the list image.
            pTemp.setListPicPath(vaule);
            pTemp.setListPicPathURL(vaule);

            if(vaule != null && vaule.length() != 0)
            {
                try
                {
                    URL url = new URL(vaule);

                    URLConnection conn    = url.openConnection();
                    conn.connect();

                    conn.getContentLength();

                    BufferedInputStream bis = new BufferedInputStream(conn.getInputStream());
                    Bitmap bt = BitmapFactory.decodeStream(bis);
                    BitmapFactory.Options resample = new BitmapFactory.Options();
                    resample.inSampleSize=1;

                    bis.close();

                    if(bt != null)
                    {
                        pTemp.setListPicBt(bt);
                    }
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
        else if(key.equals(P_ATTRIBUTE_KIND_KEY))
        {
            // Kind is stored lowercased and trimmed, so all later checks compare against "a" or
            // "s".
            pTemp.setType(vaule.toLowerCase().trim());
        }
        else if(key.equals(P_ATTRIBUTE_TITLE_KEY))
        {
            pTemp.setDipName(vaule);
        }
        else if(key.equals(P_ATTRIBUTE_TITLE_EN_KEY))
        {
            pTemp.setDipName_En(vaule);
        }
        else if(key.equals(P_ATTRIBUTE_UPDATEDATE_KEY))
        {

        }
        else if(key.equals(P_ATTRIBUTE_USEDAY_KEY))
        {
            // useDay 0 is shown as unlimited by displayPackageInfo.
            pTemp.setUseDay(Integer.parseInt(vaule));
        }
    }

    /**
     * Copies one content attribute into the item being built; like packageSearchAttribute it
     * ignores unknown keys and lets NumberFormatException reach the parser's catch.
     */
    public void contentsSearchAttribute(CoontentsItem pTemp, String key, String vaule)
    {
        if(key.equals(C_ATTRIBUTE_CONTENTCNT_KEY))
        {

        }
        else if(key.equals(C_ATTRIBUTE_DISPLAYORDER_KEY))
        {
            pTemp.setOrder(Integer.parseInt(vaule));
        }
        else if(key.equals(C_ATTRIBUTE_ID_KEY))
        {
            pTemp.setId(vaule);
        }
        else if(key.equals(C_ATTRIBUTE_INPUTIMAGE_KEY))
        {
            // Sticker-only attributes are applied only when the opened package's kind is exactly
            // "s", which matches the StickerItem created in packageParser.
            if(mSelectedPackage.getType().equals("s"))
            {

                ((StickerItem)pTemp).setStickerInputBoxResId(vaule);
                ((StickerItem)pTemp).setStickerInputBoxResIdURL(vaule);
            }
        }
        else if(key.equals(C_ATTRIBUTE_INTERVALMS_KEY))
        {
            if(mSelectedPackage.getType().equals("s"))
            {
                ((StickerItem)pTemp).setInterval(Integer.parseInt(vaule));
            }
        }
        else if(key.equals(C_ATTRIBUTE_LOOPCNT_KEY))
        {
            if(mSelectedPackage.getType().equals("s"))
            {
                ((StickerItem)pTemp).setRepeat(Integer.parseInt(vaule));
            }
        }
        else if(key.equals(C_ATTRIBUTE_NAME_KEY))
        {
            // Audio items also take the package's display name as their title.
            pTemp.setName(vaule);

            if(mSelectedPackage.getType().equals("a"))
            {
                ((AudioConItem)pTemp).setTitleName(mSelectedPackage.getDipName());
            }
        }
        else if(key.equals(C_ATTRIBUTE_NAME_ENG_KEY))
        {
            // Same for the English name and title.
            pTemp.setEn_name(vaule);

            if(mSelectedPackage.getType().equals("a"))
            {
                ((AudioConItem)pTemp).setTitleName_en(mSelectedPackage.getDipName_En());
            }
        }
        else if(key.equals(C_ATTRIBUTE_PKGID_KEY))
        {
            pTemp.setPkgId(vaule);
        }
        else if(key.equals(C_ATTRIBUTE_SELECTIMAGE_KEY))
        {

        }
        else if(key.equals(C_ATTRIBUTE_UPDATEDATE_KEY))
        {

        }
        else if(key.equals(F_ATTRIBUTE_SRC_KEY))
        {
            // several sources are kept as a comma separated list
            if(pTemp.getPath() == null || pTemp.getPath().trim().length() == 0)
            {
                // The first src becomes both path and URL.
                pTemp.setPath(vaule);
                pTemp.setUrl(vaule);
            }
            else if(pTemp.getPath() != null || pTemp.getPath().trim().length() != 0)
            {
                String temp = pTemp.getPath()+","+vaule;
                pTemp.setPath(temp);
                pTemp.setUrl(temp);
            }

      }
    }

    /**
     * Child tags of a content element whose attributes, chiefly src, belong to that content item.
     */
    public static final String A_FILE_TAG_NAME = "audio";
    public static final String S_FILE_TAG_NAME = "img";

    public static final String C_ATTRIBUTE_CONTENTCNT_KEY    = "contentCnt";
    public static final String C_ATTRIBUTE_DISPLAYORDER_KEY    = "displayOrder";
    public static final String C_ATTRIBUTE_ID_KEY    = "id";
    public static final String C_ATTRIBUTE_INPUTIMAGE_KEY    = "inputImage";
    public static final String C_ATTRIBUTE_INTERVALMS_KEY    = "intervalMs";
    public static final String C_ATTRIBUTE_LOOPCNT_KEY    = "loopCnt";
    public static final String C_ATTRIBUTE_NAME_KEY    = "name";
    public static final String C_ATTRIBUTE_NAME_ENG_KEY    = "name_eng";
    public static final String C_ATTRIBUTE_PKGID_KEY    = "pkgId";
    public static final String C_ATTRIBUTE_SELECTIMAGE_KEY    = "selectImage";
    public static final String C_ATTRIBUTE_UPDATEDATE_KEY    = "updateDate";

    public static final String F_ATTRIBUTE_SRC_KEY    = "src";

    /**
     * Plain concatenation; the path must start with "/" because no separator is added after the
     * port.
     */
    public String getUrlString(String server, int port, String url)
    {
        url = "http://"+server+":"+port+url;

        return url;
    }

    /**
     * Highlights the chosen tab (501 is audio, anything else sticker), leaves delete mode,
     * re-enables the list outside market mode and posts EVENT_MARKET_INIT_START to show or load
     * that tab's packages.
     */
    public void tabView()
    {
        if(tabIndex == 501)
        {
            audioconTab.setTextColor(this.getResources().getColor(R.color.market_sel_tab_color));
            audioconTab.setBackgroundResource(R.drawable.emoticon_market_tab_sel_left);

            stickerTab.setTextColor(this.getResources().getColor(R.color.market_nor_tab_color));
            stickerTab.setBackgroundDrawable(null);
        }
        else
        {
            audioconTab.setTextColor(this.getResources().getColor(R.color.market_nor_tab_color));
            audioconTab.setBackgroundDrawable(null);

            stickerTab.setTextColor(this.getResources().getColor(R.color.market_sel_tab_color));
            stickerTab.setBackgroundResource(R.drawable.emoticon_market_tab_sel_right);
        }

        mMarketMulAdapter.setDelMode(false);

        if (!DataManager.getIntance().isMarketMode())
        {
            mMarketList.setEnabled(true);
        }

        handlerMsg.sendEmptyMessage(EVENT_MARKET_INIT_START);
    }

    /**
     * Takes the package at the clicked position from the adapter's array and posts it as
     * EVENT_SELECTED_ITEM, so the detail page is built on a separate handler pass.
     */
    AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener()
    {
        public void onItemClick(final AdapterView<?> parent, View v, final int position, long id)
        {
            IMLog.w("[TALKY]", "item selected " + position);

            Integer obj = new Integer(position);
            Message hMsg = Message.obtain();
            hMsg.what = EVENT_SELECTED_ITEM;
            hMsg.obj = mMarketMulAdapter.mPackageItemArray.get(obj);

            handlerMsg.sendMessage(hMsg);
        }
    };

    /**
     * Created on the UI thread, so every case runs there; background threads post here rather than
     * touching views.
     */
    final Handler handlerMsg = new Handler()
    {
        public void handleMessage(Message msg)
        {
            switch(msg.what)
            {
                case EVENT_SETTRANSCRIPT_MODE:
                {
                    // Sets the package list's transcript mode from the bundle and refreshes the
                    // content list.
                    int ismode = msg.getData().getInt("setTranscriptMode");

                    mMarketList.setTranscriptMode(ismode);

                    updateData();

                    break;
                }
                case EVENT_SELECTED_ITEM:
                {
                    // Clears DataManager's isImageFree before the detail page is shown.
                    DataManager.getIntance().isImageFree = false;

                    if(msg != null)
                    {
                        IMLog.w("[TALKY]", "item selected " + ((PackageItem)msg.obj).getDipName());

                        // Dialog show and cancel happen in the same pass; a content list fetch
                        // started by displayPackageInfo goes on after the dialog is gone.
                        DataManager.getIntance().showProgressDialog(MarketActivity.this, getString(R.string.waitting_string));

                        displayPackageInfo((PackageItem)msg.obj);

                        IMLog.w("[TALKY]", "cancelProgressDialog ");
                        DataManager.getIntance().cancelProgressDialog();
                    }

                    break;
                }
                // Marks the download buttons of both detail pages as complete but disables only
                // the button of the page for the current tab.
                case EVENT_DOWNLOAD_DONE:
                {
                    mDownLoadIconIv.setBackgroundResource(R.drawable.emoticon_market_btn_icon_complete);
                    mDownLoadIconIv_acp.setBackgroundResource(R.drawable.emoticon_market_btn_icon_complete);

                    mDownLoadStringTv.setText(getString(R.string.market_download_done_string));
                    mDownLoadStringTv_acp.setText(getString(R.string.market_download_done_string));
                    if(tabIndex==501){
                        mMarketDownloadLinear_acp.setEnabled(false);

                    }else{
                        mMarketDownloadLinear.setEnabled(false);

                    }

                    // For tabs 501 and 502 a tab-specific code is posted to this same handler.
                    if(tabIndex==501 || tabIndex==502)
                    {
                        Message hMsg = Message.obtain();
                        Bundle bundle = new Bundle();
                        hMsg.setData(bundle);

                        if(tabIndex==501)
                        {
                            hMsg.what = HANDLER_MARKET_DOWNLOAD_AUDIOCON;
                        }
                        else
                        {
                            hMsg.what = HANDLER_MARKET_DOWNLOAD_STICKER;
                        }

                        handlerMsg.sendMessage(hMsg);
                    }

                    break;
                }
                // Reuses the tab's array when it already holds packages; otherwise a worker thread
                // fetches or loads it. Either way EVENT_MARKET_INIT_END follows and refreshes the
                // list.
                case EVENT_MARKET_INIT_START:
                {
                    boolean isUpdate = true;

                    DataManager.getIntance().showProgressDialog(MarketActivity.this, getString(R.string.waitting_string));

                    if(tabIndex == 501)
                    {
                        if(mAudioConArray.size() != 0)
                        {
                            mMarketMulAdapter.setPackageItemArray(mAudioConArray);
                            isUpdate = false;
                        }
                        else
                        {
                            isUpdate = true;
                        }
                    }
                    else
                    {
                        if(mStickerArray.size() != 0)
                        {
                            mMarketMulAdapter.setPackageItemArray(mStickerArray);
                            isUpdate = false;
                        }
                        else
                        {
                            isUpdate = true;
                        }
                    }

                    if(isUpdate)
                    {
                        thread = new Thread(new Runnable()
                        {
                            public void run()
                            {
                                String url;

                                // The two-letter language of the current locale selects the
                                // language of the list, for example "l=en".
                                Locale locale = getResources().getConfiguration().locale;
                                String lancode = locale.getLanguage();

                                if(tabIndex == 501)
                                {
                                    if(mode==MODE_MARKET)
                                    {
                                        // k=A asks for audio packages and k=S for stickers; the
                                        // result is added to the array by packageParser.
                                        url = "/cms/c/e/pkgList?k=A&p=android&l="+lancode;

                                        if(mAudioConArray.size() == 0)
                                        {
                                            packageUrlparsing(url);
                                            // The adapter is switched to the filled array here,
                                            // but the list is only redrawn when
                                            // EVENT_MARKET_INIT_END calls updatePackageData on the
                                            // UI thread.
                                            mMarketMulAdapter.setPackageItemArray(mAudioConArray);
                                        }
                                    }
                                    else
                                    {
                                        if(mAudioConArray.size() == 0)
                                        {
                                            // Outside market mode the saved packages are loaded
                                            // through the singleton and the field is replaced by
                                            // its list.
                                            AudioConList.getInstance(MarketActivity.this).settingsAudioConload();
                                            mAudioConArray = AudioConList.getInstance().getsettingsAudioConArrayList();
                                            mMarketMulAdapter.setPackageItemArray(mAudioConArray);

                                        }
                                    }
                                }
                                else
                                {
                                    if(mode==MODE_MARKET)
                                    {
                                         url = "/cms/c/e/pkgList?k=S&p=android&l="+lancode;
                                        if(mStickerArray.size() == 0)
                                        {
                                            packageUrlparsing(url);
                                            mMarketMulAdapter.setPackageItemArray(mStickerArray);
                                        }
                                    }
                                    else
                                    {
                                        if(mStickerArray.size() == 0)
                                        {
                                            StickerList.getInstance(MarketActivity.this).settingsStickerload();
                                            mStickerArray = StickerList.getInstance().getsettingsStickerArrayList();
                                            mMarketMulAdapter.setPackageItemArray(mStickerArray);

                                        }
                                    }
                                }

                                // Posted even when the fetch failed, since packageUrlparsing
                                // swallows its errors; an empty array is fetched again on the next
                                // tab change.
                                handlerMsg.sendEmptyMessage(EVENT_MARKET_INIT_END);
                            }
                        });

                        thread.start();
                    }
                    else
                    {
                        handlerMsg.sendEmptyMessage(EVENT_MARKET_INIT_END);
                    }

                    break;
                }
                // Drops the loader thread reference, closes the waiting dialog and redraws the
                // package list.
                case EVENT_MARKET_INIT_END:
                {
                    if(thread != null)
                        thread = null;

                    IMLog.w("[TALKY]", "cancelProgressDialog ");
                    DataManager.getIntance().cancelProgressDialog();

                    updatePackageData();

                    break;
                }
                // msg.obj is the index of the package to delete in the current tab's singleton
                // list, after which the list is redrawn.
                case EVENT_DELETE_ITEM:
                {
                    if(msg != null)
                    {
                        Integer obj = (Integer)msg.obj;

                        if(tabIndex == 501)
                        {
                            AudioConList.getInstance().deletePackage(obj);
                        }
                        else
                        {
                            StickerList.getInstance().deletePackage(obj);
                        }

                        updatePackageData();
                    }

                    break;
                }
                // Leaves delete mode, re-enables the list outside market mode and redraws it.
                case EVENT_DELETE_MODE_END:
                {
                    mMarketMulAdapter.setDelMode(false);
                    if (!DataManager.getIntance().isMarketMode())
                    {
                        mMarketList.setEnabled(true);
                    }
                    updatePackageData();

                    break;
                }


                // Posted when a download failed without cancel: closes both managed dialogs, stops
                // the progress thread and offers a retry.
                case EVENT_REDOWMLOAD_START:

                    if(mAlertDialog != null)
                    {
                        removeDialog(DIALOG_DOWNLOAD_PROGRESS);
                    }

                    if(reTryDownloadPopup != null)
                    {
                          removeDialog(DIALOG_RETRY_DOWNLOAD_POPUP);
                    }

                    stopProgressBarTh();
                    errorDwonloadPapup();

                    break;

            }
        }
    };


    /**
     * Codes posted by EVENT_DOWNLOAD_DONE for the audio and sticker tabs.
     */
    private final int HANDLER_MARKET_DOWNLOAD_AUDIOCON = 303;
    private final int HANDLER_MARKET_DOWNLOAD_STICKER = 306;

    /**
     * Empty listener, used as the identity passed to abandonAudioFocus.
     */
    public AudioManager.OnAudioFocusChangeListener mAudioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener()
    {
        @Override
        public void onAudioFocusChange(int focusChange)
        {
        }
    };

    /**
     * Handles codes delivered through the base activity: 1008 also stops the audio image and
     * releases audio focus, and all three codes refresh the content list.
     */
    @Override
    public void process(Message msg)
    {
        Message hMsg = Message.obtain();
        Bundle bundle = new Bundle();

        switch(msg.what)
        {
            case 1008:
            {
                mAudioConMulAdapter.stopAudioConImage();
                audioManager.abandonAudioFocus(mAudioFocusChangeListener);
            }
            // falls through
            case 1006:
            case 1007:
            {
                // Mode 1 is ListView.TRANSCRIPT_MODE_NORMAL, applied through
                // EVENT_SETTRANSCRIPT_MODE.
                eventListUpdate(1);

                break;
            }
        }
    }

    /**
     * In market mode the menu is left as it is; otherwise it is rebuilt and holds the edit item
     * only while the package list page is showing.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        if(mode == MODE_MARKET)
        {
        }
        else
        {
            MenuInflater inflater;

            inflater = getMenuInflater();

            menu.clear();
            if(mMarketTopLinear.isShown() || mScrollView.isShown())
            {

            }
            else
            {
                inflater.inflate(R.menu.market_button_menu, menu);
            }
        }

        return true;
    }

    /**
     * The edit item turns on delete mode; after any item the list is disabled until
     * EVENT_DELETE_MODE_END or tabView enables it again outside market mode.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch(item.getItemId())
        {
            case R.id.market_edit_menu:
            {
                mMarketMulAdapter.setDelMode(true);

                updatePackageData();

                break;
            }
        }
        mMarketList.setEnabled(false);

        return true;
    }

    /**
     * Tab clicks reload only when the tab changes; download clicks wait for the content list and
     * then download free packages or show the purchase popup for priced ones.
     */
    @Override
    public void onClick(View v)
    {
        switch(v.getId())
        {
            case R.id.market_audiocon_tab:
            {
                if(tabIndex != 501)
                {
                    tabIndex = 501;
                    tabView();
                }

                break;
            }
            case R.id.market_sticker_tab:
            {
                if(tabIndex != 502)
                {
                    tabIndex = 502;
                    tabView();
                }

                break;
            }
            case R.id.market_download_linear:
            case R.id.market_download_linear_acp:
            {
                if(mContentsThread != null)
                {
                    try
                    {
                        // Blocks the UI thread until the content list parse has finished, so
                        // startDownload sees the complete list; an interrupt just stops the wait.
                        mContentsThread.join();
                    }
                    catch(InterruptedException e)
                    {
                    }
                    mContentsThread = null;
                }

                if(mSelectedPackage.getCost() == 0)
                {
                    startDownload();
                }
                else
                {
                    appUpdatePopup();
                }

                break;
            }
        }
    }

    /**
     * Swaps the list for the audio or sticker detail page, fills title, small image, New badge,
     * cost text and download button from the package, then makes sure the content list is present,
     * fetching it in market mode when it is empty.
     */
    public void displayPackageInfo(PackageItem packageItem)
    {
        String cost = "";
        String useday = "";
        // Set first because isDownloadDone and the content fetch below read mSelectedPackage.
        mSelectedPackage = packageItem;

        mMarketListLinear.setVisibility(View.GONE);

        if(packageItem.getType().equals("a"))
        {
            mMarketTopLinear.setVisibility(View.VISIBLE);
            mPackageInfoTitleTv_acp.setText(packageItem.getSettingDipName(this));
            mPackageInfoTitleTv_acp.setSelected(true);
            mPackageSmallIv_acp.setImageBitmap(packageItem.getSelSmallPicBt());
        }
        else
        {
            mScrollView.setVisibility(View.VISIBLE);
            mPackageInfoTitleTv.setText(packageItem.getSettingDipName(this));
            mPackageInfoTitleTv.setSelected(true);
            mPackageSmallIv.setImageBitmap(packageItem.getSelSmallPicBt());
        }

            // The New badge is set on both pages so it is right whichever page is shown.
            if(packageItem.isNew())
            {
                mPackageSmallNewIv.setVisibility(View.VISIBLE);
                mPackageSmallNewIv_acp.setVisibility(View.VISIBLE);

            }else{
                mPackageSmallNewIv.setVisibility(View.GONE);
                mPackageSmallNewIv_acp.setVisibility(View.GONE);
            }


        // A package already saved locally gets a disabled button marked complete on its own page.
        if(isDownloadDone())
        {
            if(packageItem.getCost() == 0)
            {
                cost = getString(R.string.market_cost_free_string);
            }
            else
            {
                cost = ""+packageItem.getCost();
            }

            if(packageItem.getType().equals("a"))
            {
                mMarketDownloadLinear_acp.setEnabled(false);

                mDownLoadIconIv_acp.setBackgroundResource(R.drawable.emoticon_market_btn_icon_complete);
                mDownLoadStringTv_acp.setText(getString(R.string.market_download_done_string));
            }
            else
            {
                mMarketDownloadLinear.setEnabled(false);
                mDownLoadIconIv.setBackgroundResource(R.drawable.emoticon_market_btn_icon_complete);
                mDownLoadStringTv.setText(getString(R.string.market_download_done_string));
            }
        }
        else
        {
            // Both buttons are disabled, then only the button of the page being shown is enabled.
            mMarketDownloadLinear.setEnabled(false);
            mMarketDownloadLinear_acp.setEnabled(false);

            if(packageItem.getType().equals("a"))
            {
                mMarketDownloadLinear_acp.setEnabled(true);
            }
            else
            {
                mMarketDownloadLinear.setEnabled(true);
            }

            // Cost 0 shows the free label and download icon; any other cost shows the number and
            // purchase icon.
            if(packageItem.getCost() == 0)
            {
                cost = getString(R.string.market_cost_free_string);

                mDownLoadIconIv_acp.setBackgroundResource(R.drawable.emoticon_market_btn_icon_download);
                mDownLoadStringTv_acp.setText(getString(R.string.market_download_free_string));

                mDownLoadIconIv.setBackgroundResource(R.drawable.emoticon_market_btn_icon_download);
                mDownLoadStringTv.setText(getString(R.string.market_download_free_string));
            }
            else
            {
                cost = ""+packageItem.getCost();

                mDownLoadIconIv_acp.setBackgroundResource(R.drawable.emoticon_market_btn_icon_purchase);
                mDownLoadStringTv_acp.setText(getString(R.string.market_download_pay_string));

                mDownLoadIconIv.setBackgroundResource(R.drawable.emoticon_market_btn_icon_purchase);
                mDownLoadStringTv.setText(getString(R.string.market_download_pay_string));
            }
        }

        // useDay 30 gives "(30" plus the day string plus ")", and 0 gives the unlimited string in
        // brackets; the cost text goes in front, for example the free label followed by
        // "(unlimited)".
        if(packageItem.getUseDay() == 0)
            useday = "("+getString(R.string.market_cost_unlimited_string)+")";
        else
            useday = "("+packageItem.getUseDay()+getString(R.string.market_cost_day_string)+")";

        String temp = cost+useday;

        if(packageItem.getType().equals("a"))
        {
            mPackageInfoSubTv_acp.setText(temp);
        }
        else
        {
            mPackageInfoSubTv.setText(temp);
        }

        if(mode==MODE_MARKET)
        {

            // The content list of package id 12 is read from "/cms/c/e/elist?pid=12&p=android".
            final String url= "/cms/c/e/elist?pid="+mSelectedPackage.getId()+"&p=android";


            // An already parsed content list is shown at once; only an empty or missing one is
            // fetched, and the fetched list reaches the audio adapter when the parser sees the
            // closing list tag.
            if(mSelectedPackage.getContentsList()==null ||mSelectedPackage.getContentsList().size()==0)
            {
                mContentsThread = new Thread(new Runnable()
                {
                    public void run()
                    {
                        packageUrlparsing(url);
                    }
                });
                mContentsThread.start();
            }
            else
            {
                mAudioConMulAdapter.setContentsList(mSelectedPackage.getContentsList());
                updateData();
            }

        }
        else
        {
            // Outside market mode only audio contents go to the list; stickers show just the large
            // image.
            if(mSelectedPackage.getType().equals("a"))
            {
                mAudioConMulAdapter.setContentsList(mSelectedPackage.getContentsList());
                updateData();

            }
        }

    if(packageItem.getType().equals("a"))
    {
        mActivityTitleTv.setText(getString(R.string.market_audiocon_activity_title_string));
        mMarketAudioConList.setVisibility(View.VISIBLE);
        mPackageLargeIv.setVisibility(View.GONE);
    }
    else
    {
        mActivityTitleTv.setText(getString(R.string.market_sticker_activity_title_string));
        mMarketAudioConList.setVisibility(View.GONE);
        mPackageLargeIv.setVisibility(View.VISIBLE);
            mPackageLargeIv.setImageBitmap(packageItem.getSelLargePicBt());

        // Starts the sticker page at the top even when an earlier package was scrolled.
        mScrollView.scrollTo(0, 0);
    }

}

    /**
     * Posts the content adapter refresh to the UI thread, so parser threads can call it; any
     * exception from the refresh is ignored.
     */
    public void updateData()
    {
        runOnUiThread(new Runnable()
        {
            public void run()
            {
                if(mAudioConMulAdapter != null)
                {
                    try
                    {
                        mAudioConMulAdapter.notifyDataSetChanged();
                    }
                    catch(Exception e)
                    {

                    }
                }
            }
        });
    }

    /**
     * Same for the package list adapter.
     */
    public void updatePackageData()
    {
        runOnUiThread(new Runnable()
        {
            public void run()
            {
                if(mMarketMulAdapter != null)
                {
                    try
                    {
                        mMarketMulAdapter.notifyDataSetChanged();
                    }
                    catch(Exception e)
                    {

                    }
                }
            }
        });
    }



    /**
     * Starts a download only when the package's first content item has a path; removing the old
     * managed dialogs makes onCreateDialog build a new dialog, which also starts the progress
     * thread.
     */
    private void startDownload()
    {
        String url = null;

        if(mSelectedPackage.getContentsList()!=null && mSelectedPackage.getContentsList().size()!=0 && mSelectedPackage.getContentsList().get(0).getPath()!=null){
            url=mSelectedPackage.getContentsList().get(0).getPath();
        }

        // 다운로드 중 취소 했는지 유무.
        isStop = false;

        if(mAlertDialog != null)
        {
            // Updates the old builder's title; the shown dialog is built from a new builder in
            // onCreateDialog.
            mAlertDialog.setTitle(mSelectedPackage.getSettingDipName(this));
        }

        if(url != null)
        {
            if(mAlertDialog != null)
            {
                removeDialog(DIALOG_DOWNLOAD_PROGRESS);
            }

            if(reTryDownloadPopup != null)
            {
                removeDialog(DIALOG_RETRY_DOWNLOAD_POPUP);
            }

            showDialog(DIALOG_DOWNLOAD_PROGRESS);
        }
    }

    /**
     * Builds the managed dialogs; building the download dialog also starts the download thread.
     */
    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog = null;

        switch (id)
        {
            case DIALOG_DOWNLOAD_PROGRESS:
            {
                // Builds new progress views for this dialog so progressBarHandler writes to the
                // views that are shown.
                initlaout(this);

                mAlertDialog = new AlertDialog.Builder(this);
                mAlertDialog.setTitle(mSelectedPackage.getSettingDipName(this))
                        .setMessage(getString(R.string.market_download_body_string))
                        .setView(mainLayout)
                        .setCancelable(false)
                        .setNegativeButton(getString(R.string.button_cancel), new DialogInterface.OnClickListener()
                        {
                            // Cancel clears isRunning, sets isStop so the worker returns after its
                            // current file or chunk, and stops the thread.
                            public void onClick(DialogInterface dialog, int whichButton)
                            {
                                isRunning.set(false);
                                isStop = true;
                                stopProgressBarTh();
                                dialog.cancel();
                            }
                        });

                dialog = mAlertDialog.create();


                // Set before the thread starts because backgroundTread1 checks it first.
                isRunning.set(true);
                startProgressBarTh();
                break;
            }

            case DIALOG_RETRY_DOWNLOAD_POPUP:
            {
                reTryDownloadPopup = new AlertDialog.Builder(this);
                reTryDownloadPopup.setTitle(getString(R.string.market_package_retry_popup_title_string));
                reTryDownloadPopup.setMessage(getString(R.string.market_package_retry_popup_body_string));
                reTryDownloadPopup.setCancelable(false);
                // The positive button only closes the dialog, and the negative button starts the
                // download again.
                reTryDownloadPopup.setPositiveButton(getString(R.string.button_cancel), new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        dialog.cancel();
                    }
                });
                reTryDownloadPopup.setNegativeButton(getString(R.string.market_package_retry_popup_ok_button_string), new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        startDownload();
                    }
                });
                dialog = reTryDownloadPopup.create();

                break;
            }
        }

        return dialog;
    }

    /**
     * Asks the audio or sticker singleton whether the opened package is already stored, passing
     * whether the activity is in market mode.
     */
    public boolean isDownloadDone()
    {
        boolean isMarketData;
        boolean isDownloadDone;

        if(mode != MODE_MARKET)
            isMarketData = false;
        else
            isMarketData = true;

        if(mSelectedPackage.getType().equals("a"))
        {
            isDownloadDone = AudioConList.getInstance(this).isPackage(mSelectedPackage, isMarketData);
        }
        else
        {
            isDownloadDone = StickerList.getInstance(this).isPackage(mSelectedPackage, isMarketData);
        }

        return isDownloadDone;
    }

    /**
     * Shown for priced packages; the confirm button opens updateUrl with ACTION_VIEW when it is
     * not blank, and a missing handler app is ignored.
     */
    public void appUpdatePopup()
    {
        AlertDialog.Builder popup = new AlertDialog.Builder(this);

            popup.setTitle(getString(R.string.market_package_temp_popup_title_string));
            popup.setMessage(getString(R.string.market_package_temp_popup_body_string));

            popup.setPositiveButton(getString(R.string.button_cancel), new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int id)
                {
                }
            });

            popup.setNegativeButton(getString(R.string.market_package_temp_popup_ok_button_string), new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int id)
                {
                    try
                    {
                        if(updateUrl != null && updateUrl.trim().length() != 0)
                        {
                            Intent marketIntent = new Intent(Intent.ACTION_VIEW);
                            marketIntent.setData(Uri.parse(updateUrl));
                            startActivity(marketIntent);
                        }
                    }
                    catch(ActivityNotFoundException anfe)
                    {

                    }
                }
            });

        popup.show();
    }

    /**
     * Posts EVENT_SETTRANSCRIPT_MODE carrying the mode in the "setTranscriptMode" key, which
     * handlerMsg applies on the UI thread.
     */
    public void eventListUpdate(int TranscriptMode)
    {
        Message hMsg = Message.obtain();
        Bundle bundle = new Bundle();

        bundle.putInt("setTranscriptMode", TranscriptMode);
        hMsg.setData(bundle);
        hMsg.what = EVENT_SETTRANSCRIPT_MODE;
        handlerMsg.sendMessage(hMsg);
    }

    /**
     * Synchronized with stopProgressBarTh so only one download thread exists; a call while one is
     * set does nothing.
     */
    public synchronized void startProgressBarTh()
    {
        if(theProgressBarTh1 == null)
        {
            theProgressBarTh1 = new Thread(null, backgroundTread1, "startProgressBarTh");
            CurrentPosition = 0.0f;

            theProgressBarTh1.start();
        }
    }

    /**
     * Acts only while the thread is alive; it clears the field before interrupting so a new start
     * can follow. With 5 files counted and 5 that delivered bytes it posts EVENT_DOWNLOAD_DONE
     * before closing the dialog.
     */
    public synchronized void stopProgressBarTh()
    {
        if(theProgressBarTh1 != null && theProgressBarTh1.isAlive())
        {
            Thread tmpTh = theProgressBarTh1;
            theProgressBarTh1 = null;
            tmpTh.interrupt();

            if(mAlertDialog != null)
            {
                if(total==tempDownLoadCount){

                    handlerMsg.sendEmptyMessage(EVENT_DOWNLOAD_DONE);
                }
                removeDialog(DIALOG_DOWNLOAD_PROGRESS);
            }
        }
    }

    /**
     * Percentage shown in the dialog, raised by progressBarHandler and reset at each start.
     */
    public float CurrentPosition = 0;
    public int downloadCount=0;


    /**
     * Does nothing unless it runs as the current theProgressBarTh1 and isRunning is set.
     */
    private Runnable backgroundTread1 = new Runnable()
    {
        public void run()
        {
            if(Thread.currentThread() == theProgressBarTh1)
            {
                CurrentPosition = 0;

                if(isRunning.get()){
                    downLoad_Emoticon_Sticker();
                }
            }
        }
    };

    /**
     * Handles progress messages whose obj is {total, done}; each adds 100/total percent, so with 8
     * files each adds 12.5 and the third shows "37.5%" and "3/8", and the last file sets exactly
     * 100.
     */
    public Handler progressBarHandler = new Handler()
    {

        public void handleMessage(Message msg)
        {
            if(msg.what == EVENT_DOWNLOAD_PROGRESS)
            {
                int[]	download = (int[])msg.obj;
                float maxCount = download[0];
                float agvtemp = 100/maxCount;
                CurrentPosition += agvtemp;
                if(download[1]==download[0]){
                    CurrentPosition=100;
                }
                progressBar.setProgress(download[1]);
                downLoad_Percentage.setText(String.format("%.1f",CurrentPosition)+"%");

                downLoad_Count.setText(download[1]+"/"+download[0]);

                if(downloadCount<=msg.what){
                    downloadCount++;
                }

            }
        }
    };

    /**
     * Builds the dialog body: a horizontal progress bar above a row with the percentage on the
     * left and the count on the right, each given equal weight.
     */
    public void initlaout(Context context){
        mainLayout = new LinearLayout(context);
        mainLayout.setOrientation(LinearLayout.VERTICAL);


        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT);

        mainLayout.setLayoutParams(params);

        LinearLayout layout01 = new LinearLayout(context);
        layout01.setOrientation(LinearLayout.VERTICAL);

        LinearLayout.LayoutParams params_01 =
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        layout01.addView(progressBar);
        progressBar.setLayoutParams(params_01);
        progressBar.setIndeterminate(false);
        progressBar.setPadding(40, 0, 40, 0);

        LinearLayout layout02 = new LinearLayout(context);
        layout02.setOrientation(LinearLayout.HORIZONTAL);

        LinearLayout.LayoutParams params_02  =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT,1.0f);

        downLoad_Percentage = new TextView(context);
        downLoad_Count = new TextView(context);

        downLoad_Percentage.setGravity(Gravity.LEFT);
        downLoad_Percentage.setPadding(40, 0, 40, 0);

        downLoad_Count.setGravity(Gravity.RIGHT);
        downLoad_Count.setPadding(40, 0, 40, 0);

        downLoad_Percentage.setLayoutParams(params_02);
        downLoad_Count.setLayoutParams(params_02);

        layout02.addView(downLoad_Percentage);
        layout02.addView(downLoad_Count);

        mainLayout.addView(layout01);
        mainLayout.addView(layout02);

    }

    /**
     * Runs on the download thread: counts all files, downloads each into a folder named after the
     * package id under the app's .nomedia directory, rewrites each item's path to the local files,
     * then saves thumbnails and the package into its singleton.
     */
    public void downLoad_Emoticon_Sticker(){
        String path = "";
        downloadCount=0;

        try
        {
            ArrayList<String>	tempBoxResIdList = new ArrayList<String>();

            path = getFilesDir().getAbsolutePath()+MIMSConst.FILE_SP+"tttalk"+MIMSConst.FILE_SP+".nomedia"+MIMSConst.FILE_SP+"contents"+"_"+mSelectedPackage.getId();
            // checkedFile rejects a folder that resolves outside the .nomedia base; that
            // IOException reaches the catch below and leads to the retry popup.
            File dir = checkedFile(new File(getFilesDir().getAbsolutePath()+MIMSConst.FILE_SP+"tttalk"+MIMSConst.FILE_SP+".nomedia"), path);
            if (!dir.exists()) {

                dir.mkdirs();
            }

            ArrayList<String>	urlList = new ArrayList<String>();
            currentIndex=0;
            total=0;
            tempDownLoadCount=0;
            // First pass only counts: each item's comma-separated URLs, plus the input-box image
            // for stickers; 3 sticker items with 2 sources each give total 9.
            for(int i = 0; i < mSelectedPackage.getContentsList().size(); i++)
            {
                urlList.clear();
                tempBoxResIdList.clear();
                String  contentsUrl = mSelectedPackage.getContentsList().get(i).getUrl();

                StringTokenizer stTo = new StringTokenizer(contentsUrl,",");

                while (stTo.hasMoreTokens())
                {
                    String singleUrl = stTo.nextToken();

                    urlList.add(singleUrl);
                }
                if(mSelectedPackage.getType().equals("s")){
                    urlList.add(((StickerItem)mSelectedPackage.getContentsList().get(i)).getStickerInputBoxResIdURL());
                }

                total+=urlList.size();
            }
            progressBar.setMax(total);


            // Second pass downloads in the same order, so the progress numbers match the count
            // above.
            for(int i = 0; i < mSelectedPackage.getContentsList().size(); i++)
            {
                urlList.clear();
                String  contentsUrl = mSelectedPackage.getContentsList().get(i).getUrl();

                StringTokenizer stTo = new StringTokenizer(contentsUrl,",");

                while (stTo.hasMoreTokens())
                {
                    String singleUrl = stTo.nextToken();

                    urlList.add(singleUrl);
                }
                if(mSelectedPackage.getType().equals("s")){
                    urlList.add(((StickerItem)mSelectedPackage.getContentsList().get(i)).getStickerInputBoxResIdURL());
                }

                for(int j= 0 ; j < urlList.size() ; j++	){

                    path = getFilesDir().getAbsolutePath()+MIMSConst.FILE_SP+"tttalk"+MIMSConst.FILE_SP+".nomedia"+MIMSConst.FILE_SP+"contents"+"_"+mSelectedPackage.getId();
                    int dotAt = urlList.get(j).lastIndexOf(".");
                    path += MIMSConst.FILE_SP;
                    // The file name is the item id, the index in its URL list and the URL's
                    // extension from its last dot: item "e1", index 0 and ".../a.png" give
                    // "e1_0.png".
                    path += mSelectedPackage.getContentsList().get(i).getId()+"_"+j+urlList.get(j).substring(dotAt);

                    File file = checkedFile(dir, path);

                    if (file != null)
                    {
                        // An older copy of the same file is deleted before it is written again.
                        if(file.exists()){
                            file.delete();

                        }

                    }
                    {

                        URL url = new URL(urlList.get(j));
                        URLConnection conexion = url.openConnection();
                        // Connect and read each wait at most 10 seconds; a timeout throws into the
                        // catch below.
                        conexion.setConnectTimeout(10000);
                        conexion.setReadTimeout(10000);
                        conexion.connect();

                        InputStream input = new BufferedInputStream(conexion.getInputStream());
                        OutputStream output = new FileOutputStream(path);
                        try
                        {

                        byte data[] = new byte[1024];
                        boolean tempdown=false;
                        while (true) {
                            int count = input.read(data);

                            if (count == -1) {
                                break;
                            }
                            tempdown=true;
                            output.write(data, 0, count);

                        }
                        // Only files that delivered bytes raise the progress count and
                        // tempDownLoadCount, so an empty file prevents the completion message.
                        if(tempdown){

                            Message hMsg = Message.obtain();
                            hMsg.what = EVENT_DOWNLOAD_PROGRESS;
                            hMsg.obj = new int[]{total, ++currentIndex};

                            progressBarHandler.sendMessage(hMsg);
                            tempDownLoadCount++;
                        }

                        // For stickers the last URL of each item is the input-box image, whose
                        // local path is kept for the final pass.
                        if(mSelectedPackage.getType().equals("s") && (j ==urlList.size()-1) ){
                            tempBoxResIdList.add(path);
                        }

                        // The first file of an item clears its remote path list, which is then
                        // rebuilt from local files.
                        if(j ==0){
                            mSelectedPackage.getContentsList().get(i).setPath(null);
                        }

                        if(mSelectedPackage.getContentsList().get(i).getPath() != null && mSelectedPackage.getContentsList().get(i).getPath().trim().length() != 0)
                        {
                            // Later files are appended while the index is at most the list size
                            // minus 2: for a sticker with two sources plus its box, file 0 sets
                            // the path, file 1 is appended and the box is left out.
                            if(j <=urlList.size()-2){
                                String temp = mSelectedPackage.getContentsList().get(i).getPath()+","+path;
                                mSelectedPackage.getContentsList().get(i).setPath(temp);
                            }
                        }
                        else
                        {
                            if(mSelectedPackage.getContentsList().get(i) instanceof AudioConItem)
                            {
                                // The first local file of an audio item ends its preview state.
                                mSelectedPackage.getContentsList().get(i).setPath(path);
                                ((AudioConItem)mSelectedPackage.getContentsList().get(i)).setPrePlay(false);
                            }
                            else
                            {
                                mSelectedPackage.getContentsList().get(i).setPath(path);
                            }

                            output.flush();
                            output.close();
                            input.close();
                        }

                        output.flush();
                        output.close();
                        input.close();
                        }
                        finally
                        {
                            output.close();
                            input.close();
                        }
                        // Checked after each file; the cancel button already stopped the thread,
                        // so this return skips saving.
                        if(isStop){
                            // cancelled by the user
                            return;
                        }
                    }
                }
            }
            if(!isStop){

                // Box paths were collected one per item in content order, so index i matches
                // content item i.
                if(tempBoxResIdList!=null && tempBoxResIdList.size()!=0){
                    for(int i=0;i<tempBoxResIdList.size();i++){
                        ((StickerItem)mSelectedPackage.getContentsList().get(i)).setStickerInputBoxResId(tempBoxResIdList.get(i));
                    }
                }

                path = getFilesDir().getAbsolutePath()+MIMSConst.FILE_SP+"tttalk"+MIMSConst.FILE_SP+".nomedia"+MIMSConst.FILE_SP+"contents"+"_"+mSelectedPackage.getId();
                // The current time as yyyyMMddHHmmss becomes the saved package's display order.
                mSelectedPackage.setDisplayOrder(Utils.getCurrentDate("yyyyMMddHHmmss"));

                if(mSelectedPackage.getType().equals("a")){
                    // Thumbnails go to fixed names in the package folder; download returns null if
                    // a cancel arrives mid-copy.
                    mSelectedPackage.setSelSmallPicPath(download(mSelectedPackage.getSelSmallPicPathURL(),path+MIMSConst.FILE_SP+"samallImage.jpg"));
                    mSelectedPackage.setListPicPath(download(mSelectedPackage.getListPicPathURL(),path+MIMSConst.FILE_SP+"listImage.jpg"));
                    AudioConList.getInstance().addPackage(mSelectedPackage);
                    AudioConList.getInstance().packageSave(mSelectedPackage);


                }else{
                    mSelectedPackage.setSelSmallPicPath(download(mSelectedPackage.getSelSmallPicPathURL(),path+MIMSConst.FILE_SP+"samallImage.jpg"));
                    mSelectedPackage.setListPicPath(download(mSelectedPackage.getListPicPathURL(),path+MIMSConst.FILE_SP+"listImage.jpg"));
                    mSelectedPackage.setSelLargePicPath(download(mSelectedPackage.getSelLargePicPathURL(),path+MIMSConst.FILE_SP+"bigImage.jpg"));


                    StickerList.getInstance().addPackage(mSelectedPackage);
                    StickerList.getInstance().packageSave(mSelectedPackage);
                }
            }

            // Ends the thread and posts EVENT_DOWNLOAD_DONE when every counted file delivered
            // bytes.
            stopProgressBarTh();
        }
        catch(Exception e)
        {
            IMLog.d("[TALKY]", "111 "+e);

            // Failures other than a cancel offer a retry; files written before the failure stay on
            // disk.
            if(!isStop){
                handlerMsg.sendEmptyMessage(EVENT_REDOWMLOAD_START);
            }

            stopProgressBarTh();


        }
    }

    /**
     * Resolves both paths canonically and demands that the file lie inside base:
     * "<base>/contents_7" passes, while a path whose ".." parts lead out of base, or base itself
     * because of the added separator, throws IOException.
     */
    private static File checkedFile(File base, String path) throws IOException
    {
        File file = new File(path);
        String basePath = base.getCanonicalPath() + File.separator;
        if (!file.getCanonicalPath().startsWith(basePath))
        {
            throw new IOException("Path outside of " + base.getPath() + ": " + path);
        }
        return file;
    }

    /**
     * Copies the URL's body to filePath in 1 KB chunks with 10-second timeouts and returns
     * filePath, or null when isStop was seen during the copy; connection and I/O errors are thrown
     * to the caller.
     */
    protected String download(String u,String filePath)throws Exception{

        URL url = new URL(u);

        URLConnection conexion = url.openConnection();
        conexion.setConnectTimeout(10000);

        conexion.setReadTimeout(10000);
        conexion.connect();

        conexion.getContentLength();

        InputStream input = new BufferedInputStream(conexion.getInputStream());
        OutputStream output = new FileOutputStream(filePath);

        byte data[] = new byte[1024];
        long total = 0;
        int count=0;
        while (true) {
            count = input.read(data);

            if (count != -1) {
                if(isStop){
                    filePath = null;
                    output.close();
                    input.close();
                    break;

                }
                total += count;
                output.write(data, 0, count);

            }else{
                output.flush();
                output.close();
                input.close();

                break;
            }
        }

        return filePath;
    }

    /**
     * Unmanaged retry popup shown after a failed download; the confirm button starts the download
     * again and cancel only closes it.
     */
    public void errorDwonloadPapup(){
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(getString(R.string.market_package_retry_popup_title_string));
        dialog.setMessage(getString(R.string.market_package_retry_popup_body_string));
        dialog.setCancelable(false);
        dialog.setPositiveButton(getString(R.string.button_cancel), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
            }
        });
        dialog.setNegativeButton(getString(R.string.market_package_retry_popup_ok_button_string), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                startDownload();
            }
        });
        dialog.show();
    }


}
