/*
 * Shows one conversation's message list and lets the user send text, stickers, emoticons, photos,
 * videos, held or toggled voice recordings, and prerecorded voice clips called audiocons. Results
 * from the messaging layer arrive in process(), which drops those not for the active conversation
 * (isConvID) and posts EVENT_* messages to handlerMsg, so list and button changes run on the UI
 * thread. Startup always runs onCreate or onNewIntent, then initLayout, then EVENT_START_UI, then
 * initialize() on a worker thread, then EVENT_START_UI_MID, then EVENT_START_UI_DONE, which sets
 * IsInit and hands the inherited handler to IMTaskManager. The message list shares
 * messagelistArraylistData with MessageListMultAdapter and refreshes it under
 * SessionContext.listUpdateLock. The emoticon panel keeps its page-indicator state in
 * mPrevPosition, viewPagerPosition, viewSavePrevPosition and mMaxPosition.
 */
package com.norvono.im.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.ExifInterface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.view.ContextMenu;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.norvono.im.data.Attachment;
import com.norvono.im.data.AudioMessageInfo;
import com.norvono.im.data.Conversation;
import com.norvono.im.data.IMAudio;
import com.norvono.im.data.MIMSConst;
import com.norvono.im.data.MessageInfo;
import com.norvono.im.data.MessageList;
import com.norvono.im.data.Participants;
import com.norvono.im.data.PersonalContact;
import com.norvono.im.data.PersonalContactList;
import com.norvono.im.data.PersonalSystemConfig;
import com.norvono.im.data.Result;
import com.norvono.im.data.SessionContext;
import com.norvono.im.data.TextMessageInfo;
import com.norvono.im.data.UpgradeInfo;
import com.norvono.im.work.IMManager;
import com.norvono.im.work.IMTaskManager;
import com.norvono.im.work.MediaManager;
import com.norvono.util.FuncParamString;
import com.norvono.util.GeneralUtil;
import com.norvono.util.IMLog;
import com.norvono.util.MIMETypes;
import com.norvono.util.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One instance is the touch, click, list-scroll and page-change listener for every view it
 * registers in initLayout, so each callback branches on the view id it receives.
 */
public class MessageListActivity extends IMActivity implements View.OnTouchListener,
		View.OnClickListener, AbsListView.OnScrollListener, ViewPager.OnPageChangeListener {
	private ListView messageList;
	private ImageButton audio_btn;
	private TextView titleText;
	private LinearLayout messagelist_send_audio_linearlayout; // 하단 음성메시지 레이아웃
	private LinearLayout messagelist_send_text_linearlayout; // 텍스트 메시지
	private ImageButton togglebutton = null;

	private ImageButton textButton = null;
	private ImageButton emoticonButton = null;

	private MessageListMultAdapter messagelistAdapter;

	private LinearLayout messagelist_emoticon_linearlayout = null; // 이모티콘 메인 전체
																	// 레이아웃
	private ImageButton emoticonCloseButton = null; // 이모티콘 닫기버튼
	private ImageButton emoticontextButton = null; // 이모티콘 텍스트버튼
	private ImageButton mikeButton = null; // 음성메시지 전환

	private TextView audio_tab; // 음성이모티콘 탭
	private TextView sticker_tab; // 스티커 탭
	private TextView emoticon_tab; // 이모티콘 탭

	private ImageView emoticonTopLeftArrow = null;
	private ImageView emoticonTopRightArrow = null;
	private LinearLayout emoticonTopMark;
	private ViewPager audioConViewPager; // 음성이모티콘 뷰페이지
	private ViewPager stickerViewPager; // 스티커 뷰페이지
	private ViewPager emoticonViewPager; // 이모티콘 뷰페이지

	// 음성 이모티콘 재생 레이아웃
	private LinearLayout audioconSelectLinear = null;
	private ImageButton audioconSelectPlayButton = null; // 음성이모티콘 재생버튼
	private TextView audioconSelectTitleName = null; // 음성이모티콘 이름
	private TextView audioconSelectSendBut = null; // 음성이모티콘 전송버튼
	private TextView audioconSelectCancleBut = null; // 음성이모티콘 취소버튼

	// 스티커 선택 레이아웃
	private LinearLayout stickerSelectLinear = null;
	private ImageButton stickerSelectButton = null;
	private ImageButton stickerCancleButton = null;
	private LinearLayout stickerAnimationLinear = null;
	private ImageView stickerAnimationImageView = null;

	ImageButton titleMenuBtn;

	/** 하단레이아웃의 텍스트메시지 전송버튼 */
	private TextView send_text_button;

	/** 텍스트창 하단의 버튼명을 변경하기 위해 boolean(true:전송 , false:종료) */
	private boolean IsSendText = false;

	/** 초기화완료체크 boolean */
	public boolean IsInit = false;
	/**
	 * Starts true; onNewIntent clears it so that the next EVENT_START_UI posts EVENT_CONTENTS_END
	 * and rebuilds the three content adapters, and contentsInit sets it back to true.
	 */
	public boolean IsInitEmoticon = true;

	/** 음성버튼 클릭상태 boolean */
	boolean bBtnPressTalk;

	/** 엔터키 두번전송 방지여부 */
	boolean bEnterKeyTimeout;

	private ImageView list_bg_imageview = null; // 배경이미지
	private Display display;
	private boolean isPicBg = false; // 그림배경일경우

	/**
	 * Cleared just before the gallery, camera or video pickers are launched, so that onPause
	 * clears the password flag instead of setting it; onResume sets it back to true.
	 */
	public boolean externalAppExecute = true;

	/** Background thread에서 List를 새로 가져올 때 true */
	private boolean listUpdatingWait = false;

	/**
	 * Indicator index of the page selected last; every tab switch resets it to 1, because page 0
	 * holds the recently used items.
	 */
	private int mPrevPosition = 1; // 페이지 position
	private int mMaxPosition = 1; // 페이지 토탈 갯수

	/**
	 * Last state from onScrollStateChanged; onScroll pages in older messages only while it is
	 * FLING or TOUCH_SCROLL and resets it to IDLE once it triggers, so one gesture asks for one
	 * page.
	 */
	private int m_nScrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE; // listview scroll 관련
	/**
	 * Item count just before older messages are paged in, used by EVENT_LIST_CONTENT_PAGING to
	 * keep the same message on screen; onResume resets it to 0.
	 */
	private int mCurrentPosition = 0; // 메시지 목록 길이 저장

	/**
	 * Set by EVENT_BACK_KEY before finish() so that the onPause that follows does not set the
	 * password-required flag.
	 */
	private boolean isfinish = false; // 앱 종료시 비밀번호 호출 방지

	/**
	 * Set by initLayout when the screen was opened from a notification; onResume consumes it once
	 * to decide whether the password screen must be shown.
	 */
	private boolean mComeFromNotification = false; // 노티에서 진입인 경우

	/**
	 * Contact of the sender whose picture was tapped; lookupContact fills it on the
	 * ProgressThread, and the LOOKUP_CONTACT_PROGRESS_DIALOG handler case and profilePicChange
	 * read it.
	 */
	private PersonalContact profileUpdate; // 선택한대상 profile 객체
	private MessageInfo profileSelectedMSGInfo; // 선택한 대상 profile pic 변경을
												// 위해 필요
	private int profileSelectedPos; // 클릭한 메시지 위치저장
	private String profileSelectedPath; // 클릭한 대상의 pic path 저장

	ArrayList<PackageItem> m_stickerList; // 스티커 리스트

	boolean talkBtnVibrate = false; // 음성버튼 눌렀을때 진동여부

	/**
	 * List the adapter shows; initialize and EVENT_ADD_MSGLIST replace it with
	 * Conversation.makeMessageList(), and a CopyOnWriteArrayList lets the UI thread iterate it
	 * while a worker thread is adding to it.
	 */
	private CopyOnWriteArrayList<MessageInfo> messagelistArraylistData; // 현재
																		// 리스트

	private int copyData; // text copy를 위한 item데이터 저장
	/**
	 * List index stored by showContactProFile and read again by lookupContact, which runs on
	 * another thread.
	 */
	int selectIndex; // 컨택트 검색 클릭한 아이템 index
	/**
	 * Set when the camera or picture picker is chosen; case 1023 in process() adds the incoming
	 * message to the list only while it is set, then clears it.
	 */
	boolean bReflesh = false; // 사진, 동영상 Reflesh 구분을 위해

	// message reflesh
	private Runnable msgListReflesh = null;
	/**
	 * Only one refresh thread runs at a time: case 1042 starts a new one only when this is null or
	 * finished, so a burst of read notices becomes a single refresh about one second later.
	 */
	private Thread msgListRefleshThread = null;

	/**
	 * Reused by each background job (camera, picture, video, startup, paging); every start
	 * overwrites the reference and never waits for an earlier thread.
	 */
	private Thread thread; // for album, camera, video, videoalbum
	/**
	 * Decodes file-based sticker images started by contentsDataLoad; EVENT_CONTENTS_END interrupts
	 * it if still alive before the adapters are rebuilt.
	 */
	private Thread contentsthread; // for 컨텐츠 image decode
	AlertDialog.Builder upgradePopup = null;
	AlertDialog mUpgradePopupInstance;
	/**
	 * True while the upgrade dialog is on screen; both dialog buttons clear it, and upgradePopup
	 * does nothing while it is set.
	 */
	boolean mUpgradePopupExecuted = false;
	boolean isRequireUpgrade = false;
	/**
	 * Never set in the code shown here, but upgradePopup checks it first and, if set, reshows the
	 * stored dialog instead of building one.
	 */
	boolean mUpgradePopupReShow = false;
	/**
	 * Set when the upgrade dialog had to wait because the password screen was up; the next
	 * upgradePopup call shows the stored dialog once that screen is gone.
	 */
	boolean mUpgradePopupPasswordAdjust = false;

	private Uri mImageCaptureUri; // for album, camera

	// audiocontents
	private boolean isAudioconRecoding;
	/**
	 * Stream id of the audiocon being sent, 0 when none; audioConSendMessage refuses a new send
	 * while it is non-zero, and sendAudioConFinish resets it only when the finished stream has the
	 * same id.
	 */
	private int audioConStreamId;

	// emoticontent
	private long keepalivetime;
	/**
	 * Last page selected in the visible pager; the top arrows move to this value minus or plus
	 * one.
	 */
	private int emoticonClickViewpager; // viewpager position
	/**
	 * One of TAB_AUDIOCON, TAB_STICKER or TAB_EMOTICON; emoticonTabMove does nothing when asked
	 * for the tab already stored here.
	 */
	private int mCurrentEmoticonView; // 최근사용한 컨텐츠뷰
	/**
	 * Left and right arrow enabled flags; on ACTION_UP the arrow image goes back to the normal or
	 * the disabled picture according to these.
	 */
	private boolean emticonArrowLeftChaek; // left 화살표 활성화 여부 체크
	private boolean emticonArrowRightChaek; // right 화살표 활성화 여부 체크

	/**
	 * Indicator dot that was highlighted before the last page change, used by
	 * emoticonViewPagerChangeMAX to clear the old dot when there are more pages than dots.
	 */
	private int viewSavePrevPosition = 0; // 페이지 변경 이전의 마지막 페이지
	/**
	 * Cleared when the market screen is opened so that onStop leaves the progress dialog alone;
	 * onStop cancels the dialog only while this is true.
	 */
	boolean isCanclePopup = true;
	/**
	 * True from onRestart or onPause until the end of onResume; while true, EVENT_MESSAGE_RECV_ADD
	 * adds incoming messages without sending a read notice.
	 */
	private boolean isScreenNotOnpe; // Reflesh가 실행되지 않는 범위를 확인하기 위해

	// Event List
	static final int EVENT_AUDIOCON_LIST_UPDATE = 303;
	static final int EVENT_EMOTICON_LIST_UPDATE = 305;
	static final int EVENT_STICKER_LIST_UPDATE = 306;

	/**
	 * Middle indicator dot, kept between 1 and 8, that marks the current page when the list has
	 * more pages than dots.
	 */
	private int viewPagerPosition = 0; // 현재 화면의 viewpager position

	/**
	 * Audiocon shown in the preview panel; the play, send and cancel buttons act on it, and the
	 * send and cancel cases use it without a null check.
	 */
	private AudioConItem selectedAudioConItem; // 선택한 AudioContents
	private EditText editText;

	/**
	 * True from the moment the user starts a recording until it stops; if an incoming stream ends
	 * meanwhile, EVENT_RECORD_BUTTON_ENABLED stops the stream instead of resetting the button.
	 */
	private boolean isAudioMessageSend;

	private StickerItem selectedStickerItem;

	private ExerAdapter audioConAdapter;
	private ExerAdapter stickerAdapter;
	private ExerAdapter emoticonAdapter;

	// device state Telephone
	TelephonyManager mTelMan;
	AudioManager audioManager;

	AnimationDrawable stickerAnimationDrawable;
	Animation stickerAnimation;

	Animation left_in;
	Animation left_out;
	Animation right_in;
	Animation right_out;

	static final int EVENT_END_ANIMATION = 310;

	MediaPlayer sdrPlayer;

	static final int EVENT_GO_MARKET_ACTIVITY = 307;

	static final int EVENT_ACTIVITY_FINISH = 314;

	/** for pages */
	static final int EVENT_INITIALIZE = 4;
	static final int EVENT_CAMERA_ID = 5;
	static final int EVENT_PICTURE_ID = 6;
	static final int EVENT_START_UI = 7;
	static final int EVENT_START_UI_MID = 8;
	static final int EVENT_START_UI_DONE = 9;

	/** for message */
	static final int EVENT_MESSAGE_SEND_ADD = 10;
	static final int EVENT_MESSAGE_RECV_ADD = 11;
	static final int EVENT_MESSAGE_SEND_UPDATE = 12;
	static final int EVENT_MESSAGE_RECV_UPDATE = 13;
	static final int EVENT_BACK_KEY = 14;
	static final int EVENT_ADD_MSGLIST = 15;
	static final int EVENT_READ_NUM_UPDATE = 16;
	static final int EVENT_LIST_CONTENT_PAGING = 17;

	/** for video message */
	static final int EVENT_VIDEO_ID = 18;
	static final int EVENT_VIDEO_ALBUM_ID = 19;
	static final int EVENT_PROFILE = 20;

	/**
	 * The ListView transcript mode travels in the bundle key "setTranscriptMode"; the handler
	 * passes 0, 1 or 2, which in Android are TRANSCRIPT_MODE_DISABLED, NORMAL and ALWAYS_SCROLL.
	 */
	static final int EVENT_SETTRANSCRIPT_MODE = 3;
	static final int EVENT_CONTENTS_END = 31;
	static final int EVENT_RECORD_BUTTON_ENABLED = 1;
	static final int EVENT_RECORD_BUTTON_PRESSED = 2;

	/**
	 * Shortest gap in milliseconds between two keepalive work messages (code 3005) while the user
	 * is typing.
	 */
	static final long PRESERVATION_TIME = 7000L;

	/**
	 * Used both as the dialog id for showDialog and as the handler code the ProgressThread posts
	 * when the contact lookup ends.
	 */
	static final int LOOKUP_CONTACT_PROGRESS_DIALOG = 103;

	static final int EVENT_UPGRADE_PROCESS = 315;
	static final int EVENT_SEL_AUDIOCON = 300;
	static final int EVENT_SEL_STICKER = 301;
	static final int EVENT_SEL_EMOTICON = 302;
	static final int EVENT_SEL_STOP_AUDIOCON = 304;

	static final int TAB_AUDIOCON = 501;
	static final int TAB_STICKER = 502;
	static final int TAB_EMOTICON = 503;

	/**
	 * Maximum number of indicator dots; lists with more pages than this are drawn by
	 * emoticonViewPagerChangeMAX, which maps many pages onto these dots.
	 */
	private final int VIEWPAGE_MAX_SIXE = 10; // viewpager 맥스 사이즈

	/**
	 * Static, so it is shared by all instances; true while an incoming voice stream is shown on
	 * the record button, and while true the audiocon play button only shows a toast.
	 */
	static boolean receiveChaek; // 오디오콘 전환처리

	/**
	 * Press-and-hold recording mode when true, read from the talk-BPT setting; when false one tap
	 * starts recording and a second tap stops it.
	 */
	boolean bSystemConfigBPT;

	/**
	 * Every UI change in this screen goes through this handler: worker threads and process() post
	 * EVENT_* codes, and the cases below touch views, the adapter and the audio focus.
	 */
	public final Handler handlerMsg = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// "enabled" false means an incoming voice stream has begun and true means it has
			// ended; the sender is process() (codes 1010, 1012, 1023, 1024).
			case EVENT_RECORD_BUTTON_ENABLED: {
				boolean isEnabled = msg.getData().getBoolean("enabled");
				if (isEnabled) {
					receiveChaek = false;
					// In toggle mode a recording can still be running when the stream ends, so the
					// stop picture stays until the recording ends.
					if (DataManager.getIntance().isOnStopButtonCheck()) {
						audio_btn.setBackgroundResource(R.drawable.main_btn_mike_stop);
					} else if (!isAudioMessageSend) {
						audio_btn.setBackgroundResource(R.drawable.main_btn_mike_nor);
						DataManager.getIntance().setAudioSeanch(false);
						bBtnPressTalk = false;
						// Focus is released, as after every audio end in this class.
						audioManager.abandonAudioFocus(mAudioFocusChangeListener);
					} else {
						// The user began recording while the stream was playing, so the incoming
						// stream is cut off rather than the button being reset.
						IMManager.getInstance().stopAudioStream();
					}
				} else {
					audio_btn.setBackgroundResource(R.drawable.main_btn_mike_receive);
					textButton.setEnabled(true);
					emoticonButton.setEnabled(true);
					isAudioMessageSend = false;
					receiveChaek = true;
					audioManager.requestAudioFocus(mAudioFocusChangeListener, AudioManager.STREAM_MUSIC,
							AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
				}
				break;
			}
			// "pressed" true comes from case 1036 when recording really starts; false comes when a
			// recording ends, fails or runs too long.
			case EVENT_RECORD_BUTTON_PRESSED: {
				boolean isPressed = msg.getData().getBoolean("pressed");
				if (isPressed) {
					audioManager.requestAudioFocus(mAudioFocusChangeListener, AudioManager.STREAM_MUSIC,
							AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
					// Hold mode only changes the picture; toggle mode also locks the text and
					// emoticon buttons, hides the panel and sets the stop-button flag that case
					// EVENT_RECORD_BUTTON_ENABLED checks.
					if (bSystemConfigBPT) {
						audio_btn.setBackgroundResource(R.drawable.main_btn_mike_record);
					} else {
						textButton.setEnabled(false);
						emoticonButton.setEnabled(false);
						if (messagelist_emoticon_linearlayout.isShown()) {
							messagelist_emoticon_linearlayout.setVisibility(View.GONE);
						}
						DataManager.getIntance().setOnStopButtonCheck(true);
						audio_btn.setBackgroundResource(R.drawable.main_btn_mike_stop);
					}
				} else {
					textButton.setEnabled(true);
					emoticonButton.setEnabled(true);
					isAudioconRecoding = false;
					bBtnPressTalk = false;
					DataManager.getIntance().setOnStopButtonCheck(false);
					audio_btn.setBackgroundResource(R.drawable.main_btn_mike_nor);
					DataManager.getIntance().setAudioSeanch(false);
					audioManager.abandonAudioFocus(mAudioFocusChangeListener);
				}
				break;
			}
			// Every eventListUpdate call ends here: the mode is set first so that
			// notifyDataSetChanged scrolls, or does not, in the way the caller asked.
			case EVENT_SETTRANSCRIPT_MODE: {
				int ismode = msg.getData().getInt("setTranscriptMode");
				messageList.setTranscriptMode(ismode);
				updateData();
				break;
			}
			// The photo is decoded, rotated and saved off the UI thread; the 20002 code posted
			// after it matches the case in process() that closes the progress dialog.
			case EVENT_CAMERA_ID:
				if (thread != null) {
					thread = null;
				}
				thread = new Thread(new Runnable() {
					public void run() {
						resultCamera();
						handler.sendEmptyMessage(20002);
					}
				});
				thread.start();
				break;
			case EVENT_PICTURE_ID:
				if (thread != null) {
					thread = null;
				}
				thread = new Thread(new Runnable() {
					public void run() {
						resultPicture();
						handler.sendEmptyMessage(20001);
					}
				});
				thread.start();
				break;
			// Sends work code 3005, resets the typing keepalive clock and marks screen 1 before
			// the message list is built on a worker thread.
			case EVENT_START_UI:
				IMTaskManager.getIntance().sendInWorkMessage(3005);
				keepalivetime = System.currentTimeMillis();
				SessionContext.getInstance().setCurrentScreen(1);
				thread = new Thread(new Runnable() {
					public void run() {
						// IsInitEmoticon is false only after onNewIntent, so only then are the
						// content adapters rebuilt on the UI thread alongside the list load.
						if (!IsInitEmoticon) {
							handlerMsg.sendEmptyMessage(EVENT_CONTENTS_END);
						}
						initialize();
					}
				});
				thread.start();
				break;
			// Back on the UI thread after initialize(); any send mode left by another screen is
			// applied first, then the list jumps to its last message.
			case EVENT_START_UI_MID:
				if (thread != null) {
					thread = null;
				}
				sendMode();
				// Transcript mode is disabled here so that the explicit setSelection below decides
				// the scroll position.
				messageList.setTranscriptMode(0);
				synchronized (SessionContext.listUpdateLock) {
					try {
						messagelistAdapter.notifyDataSetChanged();
					} catch (Exception e) {
					}
				}
				if (messagelistArraylistData != null) {
					messageList.setSelection(messagelistArraylistData.size() - 1);
				}
				handlerMsg.sendEmptyMessage(EVENT_START_UI_DONE);
				break;
			// Startup ends here: the progress dialog closes, touches on the record button are
			// accepted (IsInit), and IMTaskManager starts delivering to this screen.
			case EVENT_START_UI_DONE:
				DataManager.getIntance().cancelProgressDialog();
				IsInit = true;
				IMTaskManager.getIntance().sethTarget(handler);
				break;
			// Own outgoing message: it is added to the conversation, the list always scrolls to
			// the bottom, and a text message is handed to the work queue.
			case EVENT_MESSAGE_SEND_ADD:
				SessionContext.getInstance().getActiveConversation().addMessage((MessageInfo) msg.obj);
				messageList.setTranscriptMode(2);
				updateData();
				if (msg.obj instanceof TextMessageInfo) {
					int contentsType = ((MessageInfo) msg.obj).getContentsType();
					// Content types come from createTextMessage and createStickerMessage: 0 is
					// typed text and 3 is a sticker, both sent with work code 2009; 2 is a photo
					// or video file, sent with 2010.
					if (contentsType == 0 || contentsType == 3) {
						IMTaskManager.getIntance().sendMessage(2009, msg.obj);
					} else if (contentsType == 2) {
						IMTaskManager.getIntance().sendMessage(2010, msg.obj);
					}
				}
				break;
			// Received message: after it is added, a read notice goes out only when the screen is
			// in front (isScreenNotOnpe false).
			case EVENT_MESSAGE_RECV_ADD:
				if (SessionContext.getInstance().getActiveConversation() != null) {
					MessageInfo msgTransfer = (MessageInfo) msg.obj;
					if (msgTransfer != null) {
						SessionContext.getInstance().getActiveConversation().addMessageIntoList(msgTransfer);
						messageList.setTranscriptMode(2);
						updateData();
						if (!isScreenNotOnpe) {
							// Once logged in, a read notice (work code 1043) is sent per message;
							// otherwise one notice for the whole conversation is sent and the
							// login-state flag is set, so later messages use the per-message path.
							if (DataManager.getIntance().isStateImSvcLogin()) {
								IMTaskManager.getIntance().sendMessage(1043, msgTransfer);
							} else {
								MessageList.getIntance().CToS_MSGReadTextSend(
										SessionContext.getInstance().getActiveConversation().getConvID());
								DataManager.getIntance().setStateImSvcLogin(true);
							}
						}
					}
				}
				break;
			// Changes to messages already shown use transcript mode 1 (normal), so the list
			// follows new rows only when it is already at the bottom.
			case EVENT_MESSAGE_SEND_UPDATE:
				if (SessionContext.getInstance().getActiveConversation() != null && msg.obj != null) {
					SessionContext.getInstance().getActiveConversation().addMessageIntoList((MessageInfo) msg.obj);
				}
				messageList.setTranscriptMode(1);
				updateData();
				break;
			case EVENT_MESSAGE_RECV_UPDATE:
				if (SessionContext.getInstance().getActiveConversation() != null) {
					SessionContext.getInstance().getActiveConversation().addMessageIntoList((MessageInfo) msg.obj);
					messageList.setTranscriptMode(1);
					updateData();
				}
				break;
			// Every path out of this screen ends here: the active conversation is cleared, the
			// password flag is cleared and isfinish stops onPause from setting it again.
			case EVENT_BACK_KEY:
				if (SessionContext.getInstance().getActiveConversation() != null) {
					SessionContext.getInstance().setActiveConversation(null);
				}
				DataManager.getIntance().ispassword = false;
				isfinish = true;
				finish();
				break;
			// Older messages are fetched off the UI thread; the list is replaced only in that
			// worker, and the redraw runs in EVENT_LIST_CONTENT_PAGING.
			case EVENT_ADD_MSGLIST:
				if (SessionContext.getInstance().getActiveConversation() != null) {
					thread = new Thread(new Runnable() {
						public void run() {
							messagelistArraylistData = SessionContext.getInstance().getActiveConversation()
									.makeMessageList();
							messagelistAdapter.setMessageList(messagelistArraylistData);
							Message hMsg = Message.obtain();
							hMsg.what = EVENT_LIST_CONTENT_PAGING;
							handlerMsg.sendMessage(hMsg);
						}
					});
					thread.start();
				}
				break;
			case EVENT_READ_NUM_UPDATE:
				updateData();
				break;
			case EVENT_LIST_CONTENT_PAGING:
				if (messagelistArraylistData != null) {
					messageList.setTranscriptMode(0);
					synchronized (SessionContext.listUpdateLock) {
						try {
							messagelistAdapter.notifyDataSetChanged();
						} catch (Exception e) {
						}
					}
					// Keeps the message that was at the top before paging in view: with
					// mCurrentPosition 20 and 40 messages afterwards, row 40 - 20 + 1 = 21 is
					// selected.
					messageList.setSelection(messagelistArraylistData.size() - mCurrentPosition + 1);
				}
				// Cleared even when the list is null so that the next scroll to the top can try
				// again.
				listUpdatingWait = false;
				break;
			case EVENT_VIDEO_ID:
				if (thread != null) {
					thread = null;
				}
				thread = new Thread(new Runnable() {
					public void run() {
						resultVideo();
						handler.sendEmptyMessage(20002);
					}
				});
				thread.start();
				break;
			case EVENT_VIDEO_ALBUM_ID:
				if (thread != null) {
					thread = null;
				}
				thread = new Thread(new Runnable() {
					public void run() {
						resultVideoAlbum();
						handler.sendEmptyMessage(20002);
					}
				});
				thread.start();
				break;
			// msg.obj is the list index of the tapped sender picture, posted by process() for code
			// 1048.
			case EVENT_PROFILE:
				if (msg.obj != null) {
					int index = (Integer) msg.obj;
					showContactProFile(index);
				}
				break;
			// The sticker decode thread is interrupted before the adapters are rebuilt from the
			// freshly loaded lists.
			case EVENT_CONTENTS_END:
				if (contentsthread != null && contentsthread.isAlive()) {
					contentsthread.interrupt();
				}
				contentsInit();
				break;
			// Posted by ProgressThread once lookupContact has run; the dialog is removed and not
			// only dismissed, so that onCreateDialog runs again and starts a new lookup next time.
			case LOOKUP_CONTACT_PROGRESS_DIALOG:
				try {
					dismissDialog(LOOKUP_CONTACT_PROGRESS_DIALOG);
					removeDialog(LOOKUP_CONTACT_PROGRESS_DIALOG);
				} catch (Exception e) {
				}
				if (profileUpdate != null) {
					Intent intent = new Intent(MessageListActivity.this, FriendDetailInfoActivity.class);
					// For div 2 the phone number is passed as empty; for div 1 the user name is
					// passed as the phone number; any other div passes none.
					if (profileUpdate.getDiv() == 2) {
						intent.putExtra("phonenumber", "");
					} else if (profileUpdate.getDiv() == 1) {
						intent.putExtra("phonenumber", profileUpdate.getUserName());
					}
					intent.putExtra("userid", profileUpdate.getId());
					intent.putExtra("name", profileUpdate.getName());
					intent.putExtra("display_name", profileUpdate.getDisplayName());
					intent.putExtra("state_msg", profileUpdate.getStatusText());
					intent.putExtra("memo", profileUpdate.getMemo());
					intent.putExtra("picture", profileUpdate.getPicPath());
					intent.putExtra("isMessageView", true);
					intent.putExtra("issingle", messagelistAdapter.isSingle());
					intent.putExtra("mobilephone", profileUpdate.getMobile());
					// Request code 10015 brings the result back to onActivityResult, which either
					// opens another conversation or refreshes the sender's picture.
					startActivityForResult(intent, 10015);
				}
				break;
			case EVENT_SEL_AUDIOCON:
				selAudioConShow((AudioConItem) msg.obj);
				break;
			case EVENT_SEL_STICKER:
				selStickerShow((StickerItem) msg.obj);
				break;
			case EVENT_SEL_EMOTICON:
				editAddEmoticon((EmoticonItem) msg.obj);
				break;
			case EVENT_AUDIOCON_LIST_UPDATE:
				updateDataAudioCon();
				break;
			case EVENT_SEL_STOP_AUDIOCON:
				// Posted when an audiocon finishes playing (case 1008) while the preview panel is
				// open; the play button returns to its play picture.
				selectedAudioConItem.setAudioConPlay(false);
				audioconSelectPlayButton.setBackgroundResource(R.drawable.audiocon_btn_play_l);
				audioManager.abandonAudioFocus(mAudioFocusChangeListener);
				break;
			case EVENT_EMOTICON_LIST_UPDATE:
				updateDataEmoticon();
				break;
			case EVENT_STICKER_LIST_UPDATE:
				updateDataSticker();
				break;
			case EVENT_GO_MARKET_ACTIVITY: {
				Intent intent = new Intent(MessageListActivity.this, MarketActivity.class);
				intent.putExtra("selTab", msg.getData().getInt("selTab"));
				intent.putExtra("mode", MarketActivity.MODE_MARKET);
				startActivityForResult(intent, 10018);
				// Keeps onStop from closing the progress dialog while the market screen is in
				// front.
				isCanclePopup = false;
				break;
			}
			// Posted by selStickerAnimationStart after the total frame time, so the overlay hides
			// when the one-shot animation ends.
			case EVENT_END_ANIMATION:
				stickerAnimationDrawable.stop();
				stickerAnimationLinear.setVisibility(View.GONE);
				break;
			// Posted by the upgrade dialog's negative button when the upgrade is required.
			case EVENT_ACTIVITY_FINISH:
				finish();
				DataManager.getIntance().getReSetActList();
				break;
			// Posted by UpgradeCheck so that the dialog is built on the UI thread.
			case EVENT_UPGRADE_PROCESS: {
				Result result = (Result) msg.obj;
				UpgradeInfo uInfo = (UpgradeInfo) result.getAddition();
				upgradePopup(uInfo);
				break;
			}
			default:
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IsInit = false;

		// isMaxScroll false lets onScroll page in older messages again.
		DataManager.getIntance().isMaxScroll = false;
		DataManager.getIntance().ispassword = false;
		// 30000 is the normal list mode; the save-box and delete menu items switch to 30001 and
		// 30002, and onBackPressed returns to 30000.
		DataManager.getIntance().messageMode = 30000;

		setContentView(R.layout.messagelist_activity);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		MessageList.getIntance().init();
		initLayout();

		// The dialog stays up until EVENT_START_UI_DONE, onResume or a camera or picker result
		// closes it.
		DataManager.getIntance().showProgressDialog(this,
				getString(R.string.waitting_string));

		// Posted rather than called so that the startup chain runs after onCreate returns.
		handlerMsg.sendEmptyMessage(EVENT_START_UI);

		mTelMan = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// The call-state listener keeps DataManager's in-call flag up to date; codes 1010 and 1023
		// in process() do not show an incoming voice stream during a call.
		mTelMan.listen(mCallListener, PhoneStateListener.LISTEN_CALL_STATE);

		audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		// Focus starts released; each recording or playback later asks for it and releases it.
		audioManager.abandonAudioFocus(mAudioFocusChangeListener);
	}

	@Override
	protected void onNewIntent(Intent in_intent) {
		super.onNewIntent(in_intent);
		IsInit = false;
		// Forces EVENT_START_UI to post EVENT_CONTENTS_END, so the content adapters are rebuilt
		// together with the new list.
		IsInitEmoticon = false;
		DataManager.getIntance().isMaxScroll = false;
		DataManager.getIntance().messageMode = 30000;
		MessageList.getIntance().init();
		initLayout();

		DataManager.getIntance().showProgressDialog(this,
				getString(R.string.waitting_string));

		handlerMsg.sendEmptyMessage(EVENT_START_UI);
	}

	@Override
	protected void onRestart() {
		isScreenNotOnpe = true;
		if (isScreenNotOnpe
				&& !SessionContext.getInstance().getSystemConfig()
						.isPassword()
				&& SessionContext.getInstance().getState() == 21) {
			MessageList
					.getIntance()
					.CToS_MSGReadTextSend(
							SessionContext.getInstance()
									.getActiveConversation().getConvID());
		}
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!externalAppExecute) {
			externalAppExecute = true;
		}
		DataManager.getIntance().initEffectSound(this);
		SessionContext.getInstance().setCurrentScreen(1);
		m_nScrollState = 0;
		mCurrentPosition = 0;

		// Notifications are cleared only when the conversation that raised them is the one on
		// screen and the lock screen is not up.
		if (!DataManager.getIntance().isLockScreen
				&& SessionContext.getInstance().getNotifiedConversation() != null
				&& SessionContext
						.getInstance()
						.getNotifiedConversation()
						.getConvID()
						.equals(SessionContext.getInstance()
								.getActiveConversation().getConvID())) {
			SessionContext.getInstance().setNotifiedConversation(null);

			NotificationManager NotiManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			NotiManager.cancelAll();
			MIMSConst.NOTI_COUNT = 0;
		}

		// Posts work code 3002 at the front of the queue when the network is down, but never
		// queues a second one while one is pending.
		if (!SessionContext.getInstance().isNetworkAvailable()
				&& !IMTaskManager.getIntance().hasMessagesInWork(3002))
			IMTaskManager.getIntance().sendInWorkMessageAtFront(3002);

		DataManager.getIntance().defaultLogin();
		// The password screen opens only when a password is required, the lock screen is off and
		// the password screen is not already showing.
		if (DataManager.getIntance().ispassword && // 비밀번호 설정 되어 있어야 되고
				!DataManager.getIntance().isLockScreen && // 락스크린이 아니여야되고
				!PassWordActivity.mPassWordActivityShowing) { // 비밀번호가
																// 보여지고 있는 상태가
																// 아니여야 된다
			DataManager.getIntance().callPasswordActivity(this);
		}

		// After a correct password and with state 21, a read notice for the whole conversation
		// goes out; isPassWordOK is cleared at the end of this method.
		if (DataManager.getIntance().isPassWordOK()
				&& SessionContext.getInstance().getState() == 21) {
			MessageList
					.getIntance()
					.CToS_MSGReadTextSend(
							SessionContext.getInstance()
									.getActiveConversation().getConvID());
		}

		if (mComeFromNotification) {
			mComeFromNotification = false;
			Context contextValue = getApplicationContext();
			GeneralUtil obj = new GeneralUtil(contextValue,
					"preference_file_tttalk");
			FuncParamString cusRet = obj
					.getStringFromPreference("app_execute");
			String strAppExecute = "";
			if (cusRet.getnRetVal() == 0) {
				String strTake = cusRet.getstrRetVal();
				strAppExecute = strTake;
			}
			// The "app_execute" preference is a one-shot marker: "yes" is consumed and set to
			// "no"; any other value, including a failed read, forces the password screen.
			if (strAppExecute != null && !strAppExecute.equals("")
					&& strAppExecute.equals("yes")) {
				obj.setStringToPreference("app_execute", "no");
			} else {
				DataManager.getIntance().ispassword = true;
				DataManager.getIntance().callPasswordActivity(this);
			}
		}
		DataManager.getIntance().cancelProgressDialog();

		// 음성스트림상태 UI변경
		audioStateChange();

		DataManager.getIntance().setMarketMode(false);

		// An upgrade offer stored while the screen was away is shown now.
		if (DataManager.getIntance().getUpgradeInfo() != null) // 업그레이드 버전 체크 부분
		{
			upgradePopup(DataManager.getIntance().getUpgradeInfo());
		}

		// From here on, received messages trigger read notices in EVENT_MESSAGE_RECV_ADD.
		isScreenNotOnpe = false;
		DataManager.getIntance().setPassWordOK(false);
	}

	@Override
	protected void onPause() {
		super.onPause();

		if (editText != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
		}
		if (externalAppExecute) {
			if (!isfinish) {
				DataManager.getIntance().ispassword = true;
			}
		} else {
			DataManager.getIntance().ispassword = false;
		}

		// Playback, audiocon preview and any recording are stopped so that no audio runs while the
		// screen is away.
		IMManager.getInstance().stopPlayingAudioFile();
		IMManager.getInstance().stopAudioCon();
		stopAudio();
		bBtnPressTalk = false;

		// Received messages are now only added, without read notices, until onResume ends.
		isScreenNotOnpe = true;

		SessionContext.getInstance().setCurrentScreen(0);
	}

	@Override
	public void onStop() {
		super.onStop();
		// isCanclePopup is false only after the market screen was opened, so in that case the
		// progress dialog stays.
		if (isCanclePopup) {
			DataManager.getIntance().cancelProgressDialog();
		}
		isCanclePopup = true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mTelMan.listen(mCallListener, PhoneStateListener.LISTEN_NONE);

		IMLog.d("[TALKY]", "MsgList onDestroy getFlags() == "
				+ this.getIntent().getFlags());
	}

	@Override
	public void process(Message msg) {
		IMLog.d("[TALKY]", "MsgList process == " + msg.what);
		Message hMsg;
		hMsg = Message.obtain();
		Bundle b = new Bundle();
		switch (msg.what) {
		// For a failed result with code 108 or 200 to 204, the subscriber check runs; in every
		// case the stored-message list is then rebuilt.
		case 1002: {
			Result result = (Result) msg.obj;
			if (result == null
					|| (result.getCode() != 0 && result.getCode() != 3)) {
				if (result != null
						&& (result.getCode() == 108
								|| result.getCode() >= 200 && result
								.getCode() <= 204)) {
					checkSubscriver();
				}
			}
			IMManager.getInstance().makeSAFMessageList();
			return;
		}
		// These codes only reach the audio-focus stop and the list refresh after the switch.
		case 1006:
		case 1007:
			break;
		// With a null message object, every audiocon page stops its playing image and the list
		// redraws; an open preview panel gets its play button back. The refresh after the switch
		// is skipped because isConvID(null) is false.
		case 1008: // 음성이모티콘 재생 정지
			IMLog.d("11",
					"((MessageInfo) msg.obj) == null : " + (msg.obj == null));
			if ((MessageInfo) msg.obj == null) {
				for (int i = 0; i < audioConAdapter.getAudioConArrayListView()
						.size(); i++) {
					audioConAdapter
							.getAudioConArrayListView().get(i)
							.stopAudioConImage();
				}
				eventListUpdateAudioConList();

				if (audioconSelectLinear.isShown()) {
					eventSelectedAudioConStop();
				}
			}
			break;
		// An incoming voice stream for this conversation: it is marked as streaming, and the
		// record button switches to its receive picture unless the user is recording (state 3, set
		// in onTouch) or a call is in progress.
		case 1010:
			if (isConvID((MessageInfo) msg.obj) && !DataManager.getIntance().isIsCalls()) {
				((AudioMessageInfo) msg.obj).setOnStream(true);
				// Audio state 3 is the value onTouch sets just before starting a recording, so a
				// stream arriving mid-recording leaves the button alone.
				if ((MediaManager.getInstance().getAudioState() != 3)
						&& (!DataManager.getIntance().iscalls)) {
					b.putBoolean("enabled", false);
					hMsg.setData(b);
					hMsg.what = EVENT_RECORD_BUTTON_ENABLED;
					handlerMsg.sendMessage(hMsg);
				}
				eventMessageRecvAdd((MessageInfo) msg.obj);
			}
			return;
		// Stream data (1011) or stream end (1012); the duration is turned into display text from
		// the first attachment's path unless the audio state is 2.
		case 1011:
		case 1012:
			if (isConvID((MessageInfo) msg.obj)) {
				if ((MediaManager.getInstance().getAudioState() != 2)) {
					if (msg.what == 1012) {
						b.putBoolean("enabled", true);
						hMsg.setData(b);
						hMsg.what = EVENT_RECORD_BUTTON_ENABLED;
						handlerMsg.sendMessage(hMsg);
					}
					((MessageInfo) msg.obj).setDuration(Utils
							.displayAudioTime(DataManager.getIntance()
									.getSystemConfig(this),
									((MessageInfo) msg.obj).getDuration(),
									(((MessageInfo) msg.obj)
											.getAttachments().get(0))
											.getPath()));
				}
				eventMessageRecvUpdate((MessageInfo) msg.obj);
			}
			return;
		// The user's own voice message is added to the list, and the audio-search flag stays set
		// until the recording ends.
		case 1013:
			if (isConvID((MessageInfo) msg.obj)) {
				eventMessageSendAdd((MessageInfo) msg.obj);
			}
			DataManager.getIntance().setAudioSeanch(true);
			return;
		// The recording ended: the button is released, the duration is formatted, and the audiocon
		// send lock is freed if this stream was an audiocon.
		case 1014:
			if (isConvID((MessageInfo) msg.obj)) {
				b.putBoolean("pressed", false);
				hMsg.setData(b);
				hMsg.what = EVENT_RECORD_BUTTON_PRESSED;
				handlerMsg.sendMessage(hMsg);

				((MessageInfo) msg.obj).setDuration(Utils.displayAudioTime(
						DataManager.getIntance().getSystemConfig(this),
						((MessageInfo) msg.obj).getDuration(),
						(((MessageInfo) msg.obj)
								.getAttachments().get(0)).getPath()));
				eventMessageSendUpdate((MessageInfo) msg.obj);
				// Frees audioConStreamId when this stream is the audiocon being sent.
				sendAudioConFinish((AudioMessageInfo) msg.obj); // audiocontent
																// 전송 메시지 여부
																// 체크
			}
			DataManager.getIntance().setAudioSeanch(false);
			return;
		case 1015: // 음성버튼 메시지 전송 종료
			b.putBoolean("pressed", false);
			hMsg.setData(b);
			hMsg.what = EVENT_RECORD_BUTTON_PRESSED;
			handlerMsg.sendMessage(hMsg);

			if (isConvID((MessageInfo) msg.obj)) {
				((MessageInfo) msg.obj).setDuration(Utils.displayAudioTime(
						DataManager.getIntance().getSystemConfig(this),
						((MessageInfo) msg.obj).getDuration(),
						(((MessageInfo) msg.obj)
								.getAttachments().get(0)).getPath()));
				eventMessageSendUpdate((MessageInfo) msg.obj);
				sendAudioConFinish((AudioMessageInfo) msg.obj); // audiocontent
																// 전송 메시지 여부
																// 체크
			}
			DataManager.getIntance().setAudioSeanch(false);
			return;
		case 1016:
			if (isConvID((MessageInfo) msg.obj)) {
				eventMessageRecvAdd((MessageInfo) msg.obj);
			}
			return;
		// A sent sticker message is marked to play its animation once in the list.
		case 1018:
			if (isConvID((MessageInfo) msg.obj)) {
				if (msg.obj instanceof TextMessageInfo
						&& ((TextMessageInfo) msg.obj).getMessageType() == 2
						&& ((TextMessageInfo) msg.obj).getStickerItem() != null) {
					((TextMessageInfo) msg.obj).setAniStart(true);
				}
				eventMessageSendUpdate((MessageInfo) msg.obj);
			}
			return;
		case 1019:
			// On screen 7 the attachment state is handed, 500 ms later, to DataManager's handler
			// as what 1 instead of refreshing this list.
			if (SessionContext.getInstance().getCurrentScreen() == 7) {
				b.putInt("down", (((MessageInfo) msg.obj)
						.getAttachments().get(0)).getStat());
				hMsg.setData(b);
				hMsg.what = 1;
				DataManager.getIntance().handlerMsg.sendMessageDelayed(hMsg, 500L);
				return;
			}
			if (isConvID((MessageInfo) msg.obj)) {
				eventListUpdate(1);
			}
			return;
		case 1021:
			if (isConvID((MessageInfo) msg.obj)) {
				eventMessageSendUpdate((MessageInfo) msg.obj);
			}
			return;
		case 1022: // 녹음 시간 초과
			if (isConvID((MessageInfo) msg.obj)) {
				DataManager
						.getIntance()
						.getEffectSound(this)
						.play(DataManager.getIntance().getEffectSound(this).CALL_RECORD_OVER_TIME);
				b.putBoolean("pressed", false);
				hMsg.setData(b);
				hMsg.what = EVENT_RECORD_BUTTON_PRESSED;
				handlerMsg.sendMessage(hMsg);

				((MessageInfo) msg.obj).setDuration(Utils.displayAudioTime(
						DataManager.getIntance().getSystemConfig(this),
						((MessageInfo) msg.obj).getDuration(),
						(((MessageInfo) msg.obj)
								.getAttachments().get(0)).getPath()));
				eventMessageSendUpdate((MessageInfo) msg.obj);
			}
			return;
		// Like 1010, but first sends a read notice (work code 1043) for a read, received message
		// while state is 21, and adds the message to the list only after a camera or picture send
		// set bReflesh.
		case 1023:
			if (isConvID((MessageInfo) msg.obj) && !DataManager.getIntance().isIsCalls()) {
				if (((MessageInfo) msg.obj).isReadYN()
						&& ((MessageInfo) msg.obj).getTransType().equals("R")
						&& SessionContext.getInstance().getState() == 21) {
					IMTaskManager.getIntance().sendMessage(1043, (MessageInfo) msg.obj);
				}
				((AudioMessageInfo) msg.obj).setOnStream(true);
				if (bReflesh) {
					eventMessageRecvAdd((MessageInfo) msg.obj);
					bReflesh = false;
				}
				if ((MediaManager.getInstance().getAudioState() != 3)
						&& (!DataManager.getIntance().iscalls)) {
					b.putBoolean("enabled", false);
					hMsg.setData(b);
					hMsg.what = EVENT_RECORD_BUTTON_ENABLED;
					handlerMsg.sendMessage(hMsg);
				}
			}
			return;
		case 1024:
			if (isConvID((MessageInfo) msg.obj)) {
				b.putBoolean("enabled", true);
				hMsg.setData(b);
				hMsg.what = EVENT_RECORD_BUTTON_ENABLED;
				handlerMsg.sendMessage(hMsg);
				eventListUpdate(1);
			}
			return;
		case 1025:
			if (isConvID((MessageInfo) msg.obj)) {
				eventMessageRecvAdd((MessageInfo) msg.obj);
				eventListUpdate(2);
			}
			return;
		case 1026:
			// Audio state 3 means a recording is in progress, so it is stopped.
			if (MediaManager.getInstance().getAudioState() == 3) {
				bBtnPressTalk = false;
				stopAudio();
			}
			return;
		case 1029: {
			// 다른 디바이스 로그인 여부 확인
			Result result1 = (Result) msg.obj;
			checkSubscriberResult(result1);
			return;
		}
		// Recording has really started: the device vibrates if the setting asks for it, then the
		// handler shows the pressed state.
		case 1036:
			if (isConvID((MessageInfo) msg.obj)) {
				if (talkBtnVibrate) {
					Context contextValue = getApplicationContext();
					GeneralUtil obj = new GeneralUtil(contextValue);
					obj.vibrator();
				}

				b.putBoolean("pressed", true);
				hMsg.setData(b);
				hMsg.what = EVENT_RECORD_BUTTON_PRESSED;
				handlerMsg.sendMessage(hMsg);
			}
			return;
		// A recording failed to send: the button is released, the audiocon lock is freed and a
		// network toast is shown.
		case 1040:
			b.putBoolean("pressed", false);
			hMsg.setData(b);
			hMsg.what = EVENT_RECORD_BUTTON_PRESSED;
			handlerMsg.sendMessage(hMsg);
			sendAudioConFinish((AudioMessageInfo) msg.obj);
			IMManager.getInstance(this).showToast(
					getString(R.string.error_msg_network));
			return;
		case 1042: {
			MessageInfo obj = (MessageInfo) msg.obj;
			if (obj != null) {
				boolean currentConversation = currentConversationCheck(obj);
				// currentConversationCheck has already lowered the read count; the redraw is left
				// to msgListReflesh, which posts it one second later and never runs twice at once.
				if (currentConversation && (msgListRefleshThread == null || !msgListRefleshThread.isAlive())) {
					msgListRefleshThread = new Thread(msgListReflesh);
					msgListRefleshThread.start();
				}
			}
			return;
		}
		case 1045: {
			Message hMsg2 = Message.obtain();
			hMsg2.what = EVENT_READ_NUM_UPDATE;
			handlerMsg.sendMessage(hMsg2);
			return;
		}
		case 1048: // 주소록 보기
			hMsg.obj = msg.obj;
			hMsg.what = EVENT_PROFILE;
			handlerMsg.sendMessage(hMsg);
			return;
		// The 20000 code posted by sendTextMessageMode arrives here 500 ms later, once the text
		// layout is visible, and forces the keyboard open.
		case 20000: {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
			return;
		}
		// 20001 follows a picture send and 20002 a camera or video send; both only close the
		// progress dialog.
		case 20001:
			DataManager.getIntance().cancelProgressDialog();
			return;
		case 20002:
			DataManager.getIntance().cancelProgressDialog();
			return;
		default:
			return;
		}
		// Only codes 1006, 1007 and 1008 get here.
		messagelistAdapter.mAudioFocusStop();
		if (isConvID((MessageInfo) msg.obj)) {
			eventListUpdate(1);
		}
	}

	/**
	 * Finds the message a read notice refers to and lowers its read count by one; returns true on
	 * a match, false when the list is null or empty, the argument is null or nothing matches.
	 */
	public boolean currentConversationCheck(MessageInfo take) {
		boolean ret = false;

		if (messagelistArraylistData == null) {
			return ret;
		} else {
			int size = messagelistArraylistData.size();
			if (size > 0 && take != null) {
				int msgMT = take.getContentsType();

				// Scans from the newest message back, since read notices mostly concern recent
				// messages, and stops at the first match.
				for (int i = size; i > 0; i--) {
					MessageInfo obj = messagelistArraylistData.get(i - 1);

					if (msgMT == obj.getContentsType()) {
						String msgID;

						// Audio messages (content type 1) are matched by stream id compared as
						// text; all others by message id, and a blank id is skipped.
						if (msgMT == 1) {
							msgID = Integer
									.toString(((AudioMessageInfo) take)
											.getStreamID());
							if (msgID == null || msgID.length() == 0)
								continue;
							if (msgID.equalsIgnoreCase(Integer
									.toString(((AudioMessageInfo) obj)
											.getStreamID()))) {
								int currentNum = obj.getReadNum();
								// With a read count of 3 the matched message is left with 2.
								obj.setReadNum(--currentNum);

								ret = true;
								break;
							}
						} else {
							msgID = take.getMessageID();

							if (msgID == null || msgID.length() == 0)
								continue;
							if (msgID.equalsIgnoreCase(obj.getMessageID())) {
								int currentNum = obj.getReadNum();
								obj.setReadNum(--currentNum);

								ret = true;
								break;
							}
						}
					}
				}
			}
		}
		return ret;

	}

	/**
	 * Runs on the worker thread started by EVENT_START_UI, so it does no drawing; it only swaps in
	 * the conversation's list and hands control back to the UI thread.
	 */
	public void initialize() {

		if (SessionContext.getInstance().getActiveConversation() != null) {

			try {

				messagelistArraylistData = SessionContext.getInstance()
						.getActiveConversation().makeMessageList();

				messagelistAdapter.setMessageList(messagelistArraylistData);
			} catch (Exception e) {
			}

			// Audio state 2 enables the record button here.
			if (MediaManager.getInstance().getAudioState() == 2) {
				audio_btn.setEnabled(true);
			}
		} else {
			// Without an active conversation the screen closes through EVENT_BACK_KEY and
			// EVENT_START_UI_MID is never posted.
			handlerMsg.sendEmptyMessage(EVENT_BACK_KEY);
			return;
		}

		// The scroll listener is attached only after the first list is loaded, so paging cannot
		// start before it.
		messageList.setOnScrollListener(this);

		handlerMsg.sendEmptyMessage(EVENT_START_UI_MID);
	}

	/**
	 * Binds every view, picks the background, switches to a notified conversation, creates the
	 * adapter, wires listeners and loads the content lists; onCreate, onNewIntent and the startup
	 * chain depend on it having run first.
	 */
	public void initLayout() {
		audio_btn = (ImageButton) findViewById(R.id.message_audio_imagebutton);
		audio_btn.setOnTouchListener(this);

		titleText = (TextView) findViewById(R.id.messagelist_left_text);

		// 음성메시지 전송 레이아웃
		messagelist_send_audio_linearlayout = (LinearLayout) findViewById(R.id.messagelist_audio_linear);
		messagelist_send_audio_linearlayout.setVisibility(LinearLayout.VISIBLE);

		// 텍스트메시지 전송 레이아웃
		messagelist_send_text_linearlayout = (LinearLayout) findViewById(R.id.messagelist_text_linear);
		messagelist_send_text_linearlayout.setVisibility(LinearLayout.GONE);

		editText = (EditText) findViewById(R.id.messagelist_send_text_edit);

		textButton = (ImageButton) findViewById(R.id.message_text_imagebutton);
		emoticonButton = (ImageButton) findViewById(R.id.message_emoticon_imagebutton); // 스티커
																						// 선택화면보여주기
		emoticontextButton = (ImageButton) findViewById(R.id.messagelist_emoticon_imagebutton); // 텍스트
																								// 선택화면보여주기
		messagelist_emoticon_linearlayout = (LinearLayout) findViewById(R.id.emoticon_main_linear);
		mikeButton = (ImageButton) findViewById(R.id.messagelist_mike_imagebutton);
		messageList = (ListView) findViewById(R.id.msg_list);
		// Emoticon Tab
		audio_tab = (TextView) findViewById(R.id.audiocon_tab);
		sticker_tab = (TextView) findViewById(R.id.sticker_tab);
		emoticon_tab = (TextView) findViewById(R.id.emoticon_tab);
		// Emoticon Tab
		emoticonCloseButton = (ImageButton) findViewById(R.id.emoticon_tab_close_imagebutton);
		emoticonTopLeftArrow = (ImageView) findViewById(R.id.emoticon_top_arrow_left_imageview);
		emoticonTopRightArrow = (ImageView) findViewById(R.id.emoticon_top_arrow_right_imageview);

		emoticonTopMark = (LinearLayout) findViewById(R.id.emoticon_top_mark_linear);

		audioConViewPager = (ViewPager) findViewById(R.id.audiocon_viewPager);
		stickerViewPager = (ViewPager) findViewById(R.id.sticker_viewPager);
		emoticonViewPager = (ViewPager) findViewById(R.id.emoticon_viewPager);

		audioconSelectLinear = (LinearLayout) findViewById(R.id.emoticon_audiocon_sel_linear);
		audioconSelectPlayButton = (ImageButton) findViewById(R.id.emoticon_audiocon_play_imagebut);
		audioconSelectTitleName = (TextView) findViewById(R.id.emoticon_audiocon_sel_name_textview);
		audioconSelectSendBut = (TextView) findViewById(R.id.emoticon_audiocon_send_imagebut);
		audioconSelectCancleBut = (TextView) findViewById(R.id.emoticon_audiocon_cancle_imagebut);

		stickerSelectLinear = (LinearLayout) findViewById(R.id.messagelist_sel_sticker_linear);
		stickerSelectButton = (ImageButton) findViewById(R.id.messagelist_sel_sticker_imagebut);
		stickerCancleButton = (ImageButton) findViewById(R.id.messagelist_cancle_sticker_imagebut);
		stickerAnimationLinear = (LinearLayout) findViewById(R.id.sticker_animation_linear);
		stickerAnimationImageView = (ImageView) findViewById(R.id.sticker_animation_imageview);

		titleMenuBtn = (ImageButton) findViewById(R.id.message_title_menu_btn);

		// DataManager keeps a reference to this ListView for use outside this class.
		DataManager.getIntance().messageListview = messageList;

		// 배경이미지설정
		display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

		list_bg_imageview = (ImageView) findViewById(R.id.msg_list_bg);

		// The background image is sized to the whole display, and onConfigurationChanged does the
		// same on every rotation.
		FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(
				display.getWidth(), display.getHeight());
		list_bg_imageview.setLayoutParams(p);

		// 설정값중 음성버튼을 누르고 있을시 진동여부를 체크한다.
		talkBtnVibrate = ((PersonalSystemConfig) DataManager.getIntance()
				.getSystemConfig(this)).isTalkBtnVibrate();

		// A stored custom background picture takes priority over the built-in skins picked in
		// setskin.
		File f = new File(DataManager.getIntance().getBg_pic_path(this));
		// 그림이 담겨져 있을때
		if (f.exists()) {
			isPicBg = true;
			// The shared bitmaps from the last load are recycled before a new one is decoded,
			// since DataManager holds only one portrait and one landscape copy.
			if (DataManager.getIntance().bg_pic_bm != null) {
				DataManager.getIntance().bg_pic_bm.recycle();
			}
			if (DataManager.getIntance().bg_pic_l_bm != null) {
				DataManager.getIntance().bg_pic_l_bm.recycle();
			}

			DataManager.getIntance().bg_pic_bm = Utils
					.getBgBitmap(DataManager.getIntance().getBg_pic_path(this));

			// Rotation 0 or 180 uses the decoded bitmap as is; 90 or 270 uses a resized landscape
			// copy made from it.
			if ((display.getOrientation() == Surface.ROTATION_0)
					|| (display.getOrientation() == Surface.ROTATION_180)) {
				list_bg_imageview.setImageBitmap(DataManager.getIntance().bg_pic_bm);
			} else if ((display.getOrientation() == Surface.ROTATION_90)
					|| (display.getOrientation() == Surface.ROTATION_270)) {
				DataManager.getIntance().bg_pic_l_bm = Utils
						.getBitmapBgSize(DataManager.getIntance().bg_pic_bm,
								DataManager.getIntance().bg_pic_bm.getWidth(),
								DataManager.getIntance().bg_pic_bm.getHeight());
				list_bg_imageview.setImageBitmap(DataManager.getIntance().bg_pic_l_bm);
			}

		} else {
			isPicBg = false;
			setskin();
		}

		// 하단레이아웃의 텍스트메시지 전송버튼
		send_text_button = (TextView) findViewById(R.id.messagelist_send_text_imagebutton);

		// 노티에서 넘어온 상태일때
		if (DataManager.getIntance().isNotification) {
			// Opened from a notification: the notified conversation becomes the active one before
			// the null check below, and all notifications are cleared.
			DataManager.getIntance().isNotification = false;
			mComeFromNotification = true;
			SessionContext.getInstance().setActiveConversation(
					SessionContext.getInstance().getNotifiedConversation());
			SessionContext.getInstance().setNotifiedConversation(null);

			NotificationManager NotiManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			NotiManager.cancelAll();
			MIMSConst.NOTI_COUNT = 0;
		}

		// When there is no conversation to show, the rest of the setup, including all click
		// listeners, is skipped.
		if (SessionContext.getInstance().getActiveConversation() == null) {
			handlerMsg.sendEmptyMessage(EVENT_BACK_KEY);
			return;
		}

		if (messagelistArraylistData != null) {
			messagelistArraylistData.clear();
		}

		// A fresh list and adapter are created on every initLayout, so a conversation opened by
		// onNewIntent never shares rows with the previous one.
		messagelistArraylistData = new CopyOnWriteArrayList<MessageInfo>();
		messagelistAdapter = new MessageListMultAdapter(this,
				messagelistArraylistData);

		if (SessionContext.getInstance().getActiveConversation().getpList() != null) {

			// A conversation with one participant puts the adapter in single mode with that
			// participant's name and picture; profilePicChange later relies on this mode.
			if (SessionContext.getInstance().getActiveConversation()
					.getpList().getSize() == 1) {
				messagelistAdapter.setSingle(true); // 1:1 대화일때 프로파일pic을
													// 설정하게함
				messagelistAdapter.setSingleName(SessionContext.getInstance()
						.getActiveConversation().getpList().toString());
				messagelistAdapter.setSingleBt(SessionContext.getInstance()
						.getActiveConversation().getDisplayPic());
			}
		}

		// No dividers and no focusable rows, so taps reach the row's own views.
		messageList.setAdapter(messagelistAdapter);
		messageList.setDivider(null);
		messageList.setItemsCanFocus(false);

		if (SessionContext.getInstance().getActiveConversation().getpList() != null) {
			titleText.setText(SessionContext.getInstance()
					.getActiveConversation().getpList().toString());
		}

		textButton.setOnClickListener(this);
		emoticonButton.setOnClickListener(this);
		send_text_button.setOnClickListener(this);
		emoticontextButton.setOnClickListener(this);
		mikeButton.setOnClickListener(this);
		audio_tab.setOnClickListener(this);
		sticker_tab.setOnClickListener(this);
		emoticon_tab.setOnClickListener(this);
		emoticonCloseButton.setOnClickListener(this);
		stickerSelectButton.setOnClickListener(this);
		stickerCancleButton.setOnClickListener(this);
		audioconSelectPlayButton.setOnClickListener(this);
		audioconSelectSendBut.setOnClickListener(this);
		audioconSelectCancleBut.setOnClickListener(this);
		audioConViewPager.setOnPageChangeListener(this);
		stickerViewPager.setOnPageChangeListener(this);
		emoticonViewPager.setOnPageChangeListener(this);

		titleMenuBtn.setOnClickListener(this);

		emoticonTopLeftArrow.setOnTouchListener(this);
		emoticonTopRightArrow.setOnTouchListener(this);

		togglebutton = (ImageButton) findViewById(R.id.message_sound_togglebutton);

		// Sets the speaker toggle picture from the stored receive mode and attaches its click
		// listener.
		setSoundOutToggle();

		// 애니메이션 설정
		left_in = AnimationUtils.loadAnimation(this, R.anim.push_left_in);
		left_out = AnimationUtils.loadAnimation(this, R.anim.push_left_out);
		right_in = AnimationUtils.loadAnimation(this, R.anim.push_right_in);
		right_out = AnimationUtils.loadAnimation(this, R.anim.push_right_out);
		// true also builds the three pager adapters; the market return path passes false to
		// contents_Market_DataLoad instead.
		contentsDataLoad(true);

		// With the enter-to-send setting, the keyboard shows a send action and the field is
		// single-line text.
		boolean msgEnter = ((PersonalSystemConfig) DataManager.getIntance()
				.getSystemConfig(this)).isMsgEnter();
		if (msgEnter) {
			// 엔터키 활성화
			editText.setImeOptions(EditorInfo.IME_ACTION_SEND);
			editText.setInputType(InputType.TYPE_CLASS_TEXT);
			editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				public boolean onEditorAction(TextView v, int actionId,
						KeyEvent event) {
					// 엔터키에 대한 액션 체크 부분
					boolean ret = true;

					// The keyboard's send action presses the send button.
					if (actionId == EditorInfo.IME_ACTION_SEND) {
						send_text_button.performClick();
					} else {
						// A hardware Enter flips bEnterKeyTimeout and sends only when it flips to
						// true, so of two Enter calls in a row only the first sends: false to true
						// sends, true to false returns false.
						if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
							bEnterKeyTimeout = !bEnterKeyTimeout;
							if (bEnterKeyTimeout) {
								send_text_button.performClick();
								return ret;
							}
						}
						ret = false;
					}
					return ret;
				}
			});
		}

		// These listeners return false, so touches on the preview panel and the indicator bar are
		// not consumed.
		audioconSelectLinear.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View view, MotionEvent event) {
				return false;
			}
		});

		emoticonTopMark.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View view, MotionEvent event) {
				return false;
			}
		});

		// Debounced redraw for read counts: case 1042 in process() starts it on a thread, it waits
		// one second and then posts EVENT_READ_NUM_UPDATE.
		msgListReflesh = new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(1000);
				} catch (Exception e) {
				}

				Message hMsg2 = Message.obtain();
				hMsg2.what = EVENT_READ_NUM_UPDATE;
				handlerMsg.sendMessage(hMsg2);
			}
		};
		// Read once per layout, so a change in settings shows only after the screen is rebuilt.
		bSystemConfigBPT = ((PersonalSystemConfig) DataManager.getIntance()
				.getSystemConfig(this)).isTalkBPT();
	}

	/**
	 * Keeps DataManager's in-call flag in line with the phone: off-hook sets it, idle clears it,
	 * and ringing leaves it as it was.
	 */
	PhoneStateListener mCallListener = new PhoneStateListener() {
		public void onCallStateChanged(int state, String incomingNumber) {
			switch (state) {
			case TelephonyManager.CALL_STATE_IDLE:
				DataManager.getIntance().setIsCalls(false);
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:
				DataManager.getIntance().setIsCalls(true);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Receive mode 1 sets the toggle to true, which displayToggleButton draws as the speaker icon;
	 * any other mode draws the listening icon.
	 */
	public void setSoundOutToggle() {
		if (DataManager.getIntance().getSystemConfig(this).getAudioRecvMode() == 1) {
			DataManager.getIntance().toggleButtonState = true;
		} else {
			DataManager.getIntance().toggleButtonState = false;
		}
		displayToggleButton();
		togglebutton.setOnClickListener(this);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		if (list_bg_imageview != null) {
			FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(
					display.getWidth(), display.getHeight());
			list_bg_imageview.setLayoutParams(p);
		}

		// Portrait reuses the unscaled custom bitmap or reapplies the skin.
		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {

			if (isPicBg) {
				list_bg_imageview.setImageBitmap(DataManager.getIntance().bg_pic_bm);
			} else {
				setskin();
			}

		} else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			eventListUpdate(1);
			// ACCELEROMETER_ROTATION is 0 when auto-rotate is off; then the landscape background
			// is not rebuilt.
			if (Settings.System.getInt(getContentResolver(),
					Settings.System.ACCELEROMETER_ROTATION, 0) != 0) {

				if (isPicBg) {

					DataManager.getIntance().bg_pic_l_bm = Utils
							.getBitmapBgSize(DataManager.getIntance().bg_pic_bm,
									DataManager.getIntance().bg_pic_bm.getWidth(),
									DataManager.getIntance().bg_pic_bm.getHeight());
					list_bg_imageview.setImageBitmap(DataManager.getIntance().bg_pic_l_bm);

				} else {
					setskin();
				}
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuInflater inflater = this.getMenuInflater();
		menu.clear();
		inflater.inflate(R.menu.messagelist_button_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.messagelist_send_camera_menu:
			bReflesh = true;
			sendCameraMessageMode();
			break;
		case R.id.messagelist_send_video_menu:
			sendVideoMessageMode();
			break;
		case R.id.messagelist_savebox_add_menu:
			// Mode 30001 is the save-box selection mode; onBackPressed returns to 30000.
			DataManager.getIntance().messageMode = 30001;
			eventListUpdate(1);
			break;
		case R.id.messagelist_send_picture_menu:
			bReflesh = true;
			sendPictureMessageMode();
			break;
		case R.id.messagelist_send_video_album_menu:
			sendVideoAlbumMessageMode();
			break;
		case R.id.messagelist_delete_msg_one_menu:
			DataManager.getIntance().messageMode = 30002;
			eventListUpdate(1);
			break;
		}
		return true;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		if (v.getId() == R.id.message_list_out_message_linear
				|| v.getId() == R.id.message_list_in_message_linear) {
			// copyData stays set for onContextItemSelected, which reads the same row again.
			copyData = Integer.parseInt(v.getTag().toString());
			String copyMsg = removeRex(
					"\\[(.*)\\]",
					messagelistArraylistData.get(copyData)
							.getText()).trim();

			// The pattern is greedy, so "[a] hi" leaves "hi" but "[a] hi [b]" leaves nothing, and
			// then no menu item is added.
			if (copyMsg.length() > 0) {
				menu.setHeaderTitle(getString(R.string.messagelist_textmsg_copy_string));
				menu.add(0, 107, 0,
						getString(R.string.messagelist_textmsg_copy_string));
			}

		}

	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 107: // text 복사
			String copyMsg = removeRex(
					"\\[(.*)\\]",
					messagelistArraylistData.get(copyData)
							.getText()).trim();

			ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
			clipboard.setText(copyMsg);
			break;
		}

		return true;
	}

	/**
	 * Removes every match of rex from inp and returns the rest; with "\\[(.*)\\]" one match runs
	 * from the first '[' to the last ']'.
	 */
	private String removeRex(String rex, String inp) {

		Matcher mat = Pattern.compile(rex).matcher("");
		mat.reset(inp);

		return mat.replaceAll("");

	}

	/**
	 * Stops a recording that is in progress; the record button goes back to normal unless the
	 * audio state is 2, and any exception is ignored.
	 */
	public void disibleHoldAndTalk() {
		try {
			if (bBtnPressTalk) {
				bBtnPressTalk = false;
				stopAudio();
				if (MediaManager.getInstance().getAudioState() != 2) {
					audio_btn.setBackgroundResource(R.drawable.main_btn_mike_nor);
				}

				DataManager.getIntance().setAudioSeanch(false);
			}
		} catch (Exception e) {
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;

		if (keyCode == KeyEvent.KEYCODE_MENU) {
			disibleHoldAndTalk();
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP
				|| keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			// 볼륨키는 처리하지 않는다
		} else if (keyCode == KeyEvent.KEYCODE_HOME) {
			IMManager.getInstance().stopPlayingAudioFile();
			eventListUpdateDelay(1, 200);
			disibleHoldAndTalk();
		} else {
			// Back does not reach here, since onBackPressed handles it.
			super.onKeyDown(keyCode, event);
			ret = true;
		}
		return ret;
	}

	@Override
	public void onBackPressed() {
		if (bBtnPressTalk) {
			bBtnPressTalk = false;
			stopAudio();

			if (MediaManager.getInstance().getAudioState() != 2) {
				audio_btn.setBackgroundResource(R.drawable.main_btn_mike_nor);
			}
			DataManager.getIntance().setAudioSeanch(false);
		}
		disibleHoldAndTalk();

		if (SessionContext.getInstance().getActiveConversation() == null) {
			handlerMsg.sendEmptyMessage(EVENT_BACK_KEY);
		} else {
			// A message count of 0 means the conversation was opened but never used.
			if (MessageList.getIntance()
					.getConvMsgCount(
							SessionContext.getInstance()
									.getActiveConversation().getConvID()) != 0) {
				// While a text or emoticon panel is open, Back only closes it and shows the record
				// bar again.
				if (messagelist_send_text_linearlayout.isShown()
						|| messagelist_emoticon_linearlayout.isShown()) {
					messagelist_send_audio_linearlayout
							.setVisibility(LinearLayout.VISIBLE);
					messagelist_send_text_linearlayout
							.setVisibility(LinearLayout.GONE);
					messagelist_emoticon_linearlayout
							.setVisibility(LinearLayout.GONE);
					audioConMessageCancle();
					return;
				}
				// Inside save-box or delete mode, Back only returns the list to normal mode.
				if (DataManager.getIntance().messageMode == 30002
						|| DataManager.getIntance().messageMode == 30001) {
					DataManager.getIntance().messageMode = 30000;
					eventListUpdate(1);
					return;
				}
			} else {
				// Empty Messages.

				if (messagelist_send_text_linearlayout.isShown()
						|| messagelist_emoticon_linearlayout.isShown()) {
					messagelist_send_audio_linearlayout
							.setVisibility(LinearLayout.VISIBLE);
					messagelist_send_text_linearlayout
							.setVisibility(LinearLayout.GONE);
					messagelist_emoticon_linearlayout
							.setVisibility(LinearLayout.GONE);
					audioConMessageCancle();
					return;
				}
				// An empty conversation is removed so it is not left in the list.
				if (SessionContext.getInstance().getActiveConversation() != null) {
					SessionContext.getInstance().getConversationList()
							.remove(SessionContext.getInstance().getActiveConversation());
				}

			}
			// Reached after all panels and modes are closed; the handler finishes the activity.
			handlerMsg.sendEmptyMessage(EVENT_BACK_KEY);
		}
	}

	/**
	 * Called when the profile screen returns; it reloads the picked sender's picture and sets it
	 * on the single-mode header or on every message from that sender, then redraws the list at the
	 * tapped row.
	 */
	public void profilePicChange() {
		Bitmap bm = null;

		if ((profileSelectedMSGInfo != null) || (profileUpdate != null)) {

			// 변경된 pic 객체를 생성해서
			boolean updateExecute = false;

			// The picture path comes from the contact found by lookupContact, not from the message
			// itself.
			profileSelectedPath = profileUpdate.getPicPath();

			// In single mode one adapter picture covers the whole conversation; an empty path
			// clears it.
			if (messagelistAdapter.isSingle()) {
				// The decode is tried up to three times before giving up; an exception gives one
				// more try.
				if (profileSelectedPath.equals("")) {
					messagelistAdapter.setSingleBt(null);
					updateExecute = true;
				} else {
					try {
						bm = Utils.getBitmapSquare(profileSelectedPath);
						if (bm != null) {
							messagelistAdapter.setSingleBt(bm);
							updateExecute = true;
						} else {
							bm = Utils.getBitmapSquare(profileSelectedPath);
							if (bm != null) {
								messagelistAdapter.setSingleBt(bm);
								updateExecute = true;
							} else {
								bm = Utils.getBitmapSquare(profileSelectedPath);
								if (bm != null) {
									messagelistAdapter.setSingleBt(bm);
									updateExecute = true;
								} else {
									updateExecute = false;
								}
							}
						}
					} catch (Exception e) {
						try {
							bm = Utils.getBitmapSquare(profileSelectedPath);
							if (bm != null) {
								messagelistAdapter.setSingleBt(bm);
								updateExecute = true;
							}
						} catch (Exception e1) {
							updateExecute = false;
						}
					}
				}
			} else {
				// In group mode an empty path sets a null picture on the sender's messages; if
				// every decode fails the method returns without a redraw.
				if (profileSelectedPath.equals("")) {
					bm = null;
					updateExecute = true;
				} else {

					try {
						bm = Utils.getBitmapSquare(profileSelectedPath);
						if (bm != null) {
							updateExecute = true;
						} else {
							bm = Utils.getBitmapSquare(profileSelectedPath);
							if (bm != null) {
								updateExecute = true;
							} else {
								// 둘다 실패시
								return;
							}
						}
					} catch (Exception e) {
						try {
							bm = Utils.getBitmapSquare(profileSelectedPath);
							if (bm != null) {
								updateExecute = true;
							} else {
								// 둘다 실패시
								return;

							}
						} catch (Exception e1) {
							updateExecute = false;
						}
					}
					if (!updateExecute) {
						return;
					}
				}
				// Every message whose sender equals the tapped message's sender gets the same
				// bitmap; messages with a blank sender are skipped.
				MessageInfo obj = null;
				String origin, from;
				int size = messagelistArraylistData.size();
				origin = profileSelectedMSGInfo.getFrom();
				for (int i = 0; i < size; i++) {
					obj = messagelistArraylistData.get(i);
					from = obj.getFrom();
					if ((from == null) || (from.length() == 0))
						continue;

					if (from.equals(origin)) {
						obj.setUserProfile(bm);
						updateExecute = true;
					}
				}
			}
			// The list redraws and jumps back to the row the user tapped.
			if (updateExecute) {
				// 클릭한 item의 profile 갱신
				updateData();
				messageList.setSelection(profileSelectedPos);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// profile process
		if (requestCode == 10015) {
			if (resultCode == Activity.RESULT_OK) {
				// "ismove" asks to open a conversation with "move_conversation_id" instead of
				// returning here.
				boolean ismove = data.getExtras().getBoolean("ismove", false);
				String userid = data.getExtras().getString(
						"move_conversation_id");
				if (ismove) {
					// This screen finishes, and then the conversation with that user is found or
					// created, made active and opened as a new task with SINGLE_TOP.
					this.finish();
					Participants recipient = new Participants();
					recipient.add(userid);
					Conversation conv = SessionContext.getInstance()
							.getConversationList().searchConvID(recipient);
					if (conv == null) {
						conv = SessionContext.getInstance()
								.getConversationList()
								.makeConversation(recipient);
					}
					SessionContext.getInstance().setActiveConversation(conv);
					DataManager.getIntance().ispassword = false;
					Intent intent = new Intent(MessageListActivity.this,
							MessageListActivity.class);
					intent.addFlags(
							Intent.FLAG_ACTIVITY_NEW_TASK
									| Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(intent);
				} else {
					DataManager.getIntance().ispassword = false;
					// Any other result from the profile screen refreshes the tapped sender's
					// picture.
					profilePicChange();
				}

			} else {
				DataManager.getIntance().ispassword = false;
				profilePicChange();
			}
		}

		// Back on this screen after a picker set screen 8.
		SessionContext.getInstance().setCurrentScreen(1);

		// A result that is not OK refreshes the list and sends nothing, except for request 10008;
		// request 10015 also reaches this check and, if OK, the default case.
		if (requestCode != 10008 && resultCode != Activity.RESULT_OK) {
			eventListUpdate(2);
		} else {
			switch (requestCode) {
			case 10001: // album
				DataManager.getIntance().showProgressDialog(this,
						getString(R.string.waitting_string));
				// The picked image's content URI is read by resultPicture on a worker thread.
				mImageCaptureUri = data.getData();
				handlerMsg.sendEmptyMessage(EVENT_PICTURE_ID);
				break;
			case 10002: { // camera
				File file = new File(DataManager.getIntance().getTEMP_UPDATA_FILE());
				DataManager.getIntance().showProgressDialog(this,
						getString(R.string.waitting_string));
				// If the camera wrote no file at the temp path, the URI it returned is read as a
				// gallery image instead.
				if (!file.exists()) {
					if (data == null) {
						DataManager.getIntance().cancelProgressDialog();
						break;
					}
					mImageCaptureUri = data.getData();
					handlerMsg.sendEmptyMessage(EVENT_PICTURE_ID);
					break;
				}
				handlerMsg.sendEmptyMessage(EVENT_CAMERA_ID);
				break;
			}
			case 10011: // video
				DataManager.getIntance().showProgressDialog(this,
						getString(R.string.waitting_string));
				mImageCaptureUri = data.getData();
				handlerMsg.sendEmptyMessage(EVENT_VIDEO_ID);
				break;
			case 10012: // video album
				DataManager.getIntance().showProgressDialog(this,
						getString(R.string.waitting_string));
				mImageCaptureUri = data.getData();
				handlerMsg.sendEmptyMessage(EVENT_VIDEO_ALBUM_ID);
				break;
			case 10018: // market에서 돌아왔을때 컨텐츠 갱신

				// The market screen may have added content, so the audiocon and sticker lists are
				// reloaded and the open tab returns to page 1.
				audioConAdapter.setExerAdapterArrayList(AudioConList
						.getInstance().getAudioConArrayList());

				DataManager.getIntance().isImageFree = false;
				contents_Market_DataLoad(false);

				stickerAdapter.setExerAdapterArrayList(m_stickerList);
				// Only audiocon and sticker tabs are reset; the emoticon tab is left on its page.
				if (mCurrentEmoticonView == TAB_AUDIOCON) {
					viewSavePrevPosition = 1;
					viewPagerPosition = 1;
					initMark(AudioConList.getInstance(this)
							.getAudioConArrayList());
					audioConViewPager.setCurrentItem(1);
				} else if (mCurrentEmoticonView == TAB_STICKER) {
					viewSavePrevPosition = 1;
					viewPagerPosition = 1;
					initMark(m_stickerList);
					stickerViewPager.setCurrentItem(1);
				}

				// The whole startup chain runs again so the message list also reloads.
				IsInit = false;
				DataManager.getIntance().isMaxScroll = false;
				DataManager.getIntance().messageMode = 30000;
				MessageList.getIntance().init();

				DataManager.getIntance().showProgressDialog(this,
						getString(R.string.waitting_string));

				handlerMsg.sendEmptyMessage(EVENT_START_UI);
				break;
			default:
				break;
			}
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		IMLog.d("[TALKY]",
				"MsgList onTouch  == " + event.getAction() + "  " + v.getId());
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			switch (v.getId()) {
			case R.id.message_audio_imagebutton:// 음성메시지
				// A sent audiocon is still streaming, so the record button ignores the touch.
				if (isAudioconRecoding) {
					return false;
				}
				IMManager.getInstance().stopAudioCon(); // 음성이모티콘 정지
				// With auto-rotate on, the orientation is locked for the recording; ACTION_UP sets
				// it back to sensor.
				if (Settings.System.getInt(getContentResolver(),
						Settings.System.ACCELEROMETER_ROTATION, 0) == 1) {
					screenChangeEvent();
				}

				// Touches before EVENT_START_UI_DONE do nothing.
				if (IsInit) {
					// In toggle mode a second tap on a recording stops it and plays the press
					// sound, unless the ringer is not normal or the sound setting turns it off.
					if (!bSystemConfigBPT && bBtnPressTalk) {
						if (bBtnPressTalk) {
							bBtnPressTalk = false;
							stopAudio();
							isAudioMessageSend = false;

							if (((AudioManager) getBaseContext().getSystemService(AUDIO_SERVICE)).getRingerMode() == AudioManager.RINGER_MODE_NORMAL)
							{
								if (!((PersonalSystemConfig) DataManager.getIntance().getSystemConfig(this)).isTalkBPS())
								{
									try {
										if (sdrPlayer != null) {
											sdrPlayer.release();
										}
										sdrPlayer = MediaPlayer.create(this.getBaseContext(), R.raw.button_press_sound_02);
										sdrPlayer.start();
									} catch (Exception e) {}
								}
							}

							if (MediaManager.getInstance().getAudioState() != 2) {
								audio_btn.setBackgroundResource(R.drawable.main_btn_mike_nor);
								DataManager.getIntance().setAudioSeanch(false);
							}
						}
					} else {

						// Start of a recording: both flags are set before any check, then the
						// network, login and audio state are checked.
						bBtnPressTalk = true;
						isAudioMessageSend = true;

						// With no network, work code 3002 is queued once, a toast is shown and the
						// touch is not consumed.
						if (!SessionContext.getInstance().isNetworkAvailable()) {
							if (!IMTaskManager
									.getIntance()
									.hasMessagesInWork(3002))
								IMTaskManager
										.getIntance()
										.sendInWorkMessageAtFront(3002);
							IMManager.getInstance(MessageListActivity.this)
									.showToast(getString(R.string.error_msg_network));
							return false;
						}

						// A true return from defaultLogin is shown as a network error and no
						// recording starts.
						if (DataManager.getIntance().defaultLogin() == true) {
							IMManager
									.getInstance(MessageListActivity.this)
									.showToast(
											getString(R.string.error_msg_network));
							return true;
						}

						// Recording starts only from audio state 1 or 4; any other state consumes
						// the touch and does nothing.
						if ((MediaManager.getInstance().getAudioState() != 1)
								&& (MediaManager.getInstance().getAudioState() != 4)) {
							return true;
						}

						if (((AudioManager) getBaseContext().getSystemService(AUDIO_SERVICE)).getRingerMode() == AudioManager.RINGER_MODE_NORMAL)
						{
							if (!((PersonalSystemConfig) DataManager.getIntance().getSystemConfig(this)).isTalkBPS())
							{
								try {
									if (sdrPlayer != null) {
										sdrPlayer.release();
									}
									sdrPlayer = MediaPlayer.create(this.getBaseContext(), R.raw.button_press_sound_02);
									sdrPlayer.start();
								} catch (Exception e) {}
							}
						}

						// State 3 is set before recording so that incoming stream events (1010,
						// 1023) in process() leave the button alone.
						MediaManager
								.getInstance()
								.setAudioState(3);

						// The message is built before the recording starts: content type 1,
						// message type 2 (audiocons use 1), one attachment with state 22.
						AudioMessageInfo audioMessageInfo = new AudioMessageInfo("S");
						audioMessageInfo.setContentsType(1);
						Attachment attachment = new Attachment();

						// State 22 marks a recording in progress; the audiocon send button scans
						// for it and refuses to send while one exists.
						attachment.setStat(MIMSConst.ATTACH_STAT_AUDIO_NONE);
						audioMessageInfo.addAttachment(attachment);

						audioMessageInfo.setMessageType(2);
						audioMessageInfo
								.setThreadID(SessionContext
										.getInstance()
										.getActiveConversation()
										.getThreadID());
						audioMessageInfo.setConvID(SessionContext
								.getInstance().getActiveConversation()
								.getConvID());

						// Recipients are added one by one and also joined with commas, so
						// participants a, b and c give "a,b,c".
						String TempTo = "";
						for (int i = 0; i < SessionContext.getInstance()
								.getActiveConversation().getpList()
								.getSize(); i++) {
							audioMessageInfo.addRecipient(SessionContext
									.getInstance().getActiveConversation()
									.getpList().getAt(i));
							TempTo += SessionContext.getInstance()
									.getActiveConversation().getpList()
									.getAt(i);
							if (i != SessionContext.getInstance()
									.getActiveConversation().getpList()
									.getSize() - 1) {
								TempTo += ",";
							}
						}
						audioMessageInfo.setConfirmYN(true);
						audioMessageInfo.setReadYN(true);
						audioMessageInfo.setConv(SessionContext
								.getInstance().getActiveConversation());
						audioMessageInfo.setTo(TempTo);
						startAudio(audioMessageInfo);
						return true;
					}
				}
				break;
			}
		} else if (event.getAction() == MotionEvent.ACTION_UP
				|| event.getAction() == MotionEvent.ACTION_CANCEL) {
			IMLog.d("[TALKY]",
					"viewflipper onTouch  ACTION_U  == " + event.getX());
			switch (v.getId()) {
			case R.id.message_audio_imagebutton:
				// ACCELEROMETER_ROTATION 1 means auto-rotate is on, so the lock taken on
				// ACTION_DOWN is released.
				if (Settings.System.getInt(getContentResolver(),
						Settings.System.ACCELEROMETER_ROTATION, 0) == 1) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
				}

				IMLog.d(
						"[TALKY]",
						"MsgList onTouch  ACTION_UP  == "
								+ audio_btn.isPressed());
				// Only hold mode stops on release; toggle mode waits for the second tap.
				if (IsInit && bSystemConfigBPT) {
					bBtnPressTalk = false;
					isAudioMessageSend = false;
					stopAudio();

					if (MediaManager.getInstance().getAudioState() != 2) {
						audio_btn.setBackgroundResource(R.drawable.main_btn_mike_nor);
						DataManager.getIntance().setAudioSeanch(false);
					}
				}
				break;
			}
		}

		// The arrows step one page from emoticonClickViewpager in whichever tab is open; ViewPager
		// itself limits the target to its page range.
		switch (v.getId()) {
		case R.id.emoticon_top_arrow_left_imageview: // 이모티콘 왼쪽 화살표
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				switch (mCurrentEmoticonView) {
				case TAB_AUDIOCON:
					audioConViewPager.setCurrentItem(emoticonClickViewpager - 1);
					break;
				case TAB_STICKER:
					stickerViewPager.setCurrentItem(emoticonClickViewpager - 1);
					break;
				case TAB_EMOTICON:
					emoticonViewPager
							.setCurrentItem(emoticonClickViewpager - 1);
					break;
				}
				emoticonTopLeftArrow
						.setImageResource(R.drawable.emoticon_btn_arrow_left_press);
				return true;

			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				// On release the arrow shows the normal picture only while its enabled flag is
				// set, otherwise the disabled one.
				if (emticonArrowLeftChaek) {
					emoticonTopLeftArrow
							.setImageResource(R.drawable.emoticon_btn_arrow_left_nor);
				} else {
					emoticonTopLeftArrow
							.setImageResource(R.drawable.emoticon_btn_arrow_left_dis);
				}
				return true;
			}
			break;
		case R.id.emoticon_top_arrow_right_imageview:
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				switch (mCurrentEmoticonView) {
				case TAB_AUDIOCON:
					audioConViewPager.setCurrentItem(emoticonClickViewpager + 1);
					break;
				case TAB_STICKER:
					stickerViewPager.setCurrentItem(emoticonClickViewpager + 1);
					break;
				case TAB_EMOTICON:
					emoticonViewPager
							.setCurrentItem(emoticonClickViewpager + 1);
					break;
				}
				emoticonTopRightArrow
						.setImageResource(R.drawable.emoticon_btn_arrow_right_press);
				return true;
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				if (emticonArrowRightChaek) {
					emoticonTopRightArrow
							.setImageResource(R.drawable.emoticon_btn_arrow_right_nor);
				} else {
					emoticonTopRightArrow
							.setImageResource(R.drawable.emoticon_btn_arrow_right_dis);
				}
				return true;
			}
			break;
		}

		return false;
	}

	/**
	 * Does nothing on focus changes; it only identifies this screen in every requestAudioFocus and
	 * abandonAudioFocus call.
	 */
	public AudioManager.OnAudioFocusChangeListener mAudioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
		public void onAudioFocusChange(int focusChange) {

		}
	};

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		m_nScrollState = scrollState;

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

		// isMaxScroll stops paging altogether; it is reset to false on every start.
		if (DataManager.getIntance().isMaxScroll != false) {
			return;
		}

		// 목록 맨 위에서 스크롤하면 이전 메시지를 더 가져온다
		if (firstVisibleItem == 0
				&& ((m_nScrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) || (m_nScrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL))) {
			// A page request is already running, so this one is ignored until
			// EVENT_LIST_CONTENT_PAGING clears the flag.
			if (listUpdatingWait == true) {
				return;
			}

			listUpdatingWait = true;
			m_nScrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
			// The current item count is remembered to restore the position after the load.
			mCurrentPosition = totalItemCount;
			handlerMsg.sendEmptyMessage(EVENT_ADD_MSGLIST);

		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.message_title_menu_btn:
			openOptionsMenu();
			break;
		case R.id.message_sound_togglebutton:
			// The toggle switches the output: true calls changeStream(1, true) and false calls
			// changeStream(2, true), then redraws the icon.
			if (!DataManager.getIntance().toggleButtonState) {
				DataManager.getIntance().toggleButtonState = true;

				IMManager.getInstance(this).changeStream(1, true);
				displayToggleButton();
			} else {
				DataManager.getIntance().toggleButtonState = false;
				IMManager.getInstance(this).changeStream(2, true);
				displayToggleButton();
			}
			break;
		case R.id.audiocon_tab:
			emoticonTabMove(TAB_AUDIOCON);
			break;
		case R.id.sticker_tab:
			emoticonTabMove(TAB_STICKER);
			break;
		case R.id.emoticon_tab:
			emoticonTabMove(TAB_EMOTICON);
			break;
		case R.id.emoticon_tab_close_imagebutton: // 이모티콘 레이아웃 닫기
			// Closing the panel stops any audiocon preview and resets every audiocon page, then
			// emoticonShow hides the panel because it is showing.
			if ((selectedAudioConItem != null)
					&& (selectedAudioConItem.isAudioConPlay())) {
				selectedAudioConItem.setAudioConPlay(false);
				IMManager.getInstance().stopAudioCon();
				audioconSelectPlayButton
						.setBackgroundResource(R.drawable.audiocon_btn_play_l);
			} else {
				IMManager.getInstance().stopAudioCon();
			}
			for (int i = 0; i < audioConAdapter.getAudioConArrayListView()
					.size(); i++)
			{
				audioConAdapter
						.getAudioConArrayListView().get(i).stopAudioConImage();
				audioConAdapter
						.getAudioConArrayListView().get(i).refreshList();
			}
			emoticonShow();
			break;
		case R.id.emoticon_audiocon_play_imagebut: // 음성이모티콘 레이아웃
			// Preview is blocked while an incoming voice stream is shown.
			if (receiveChaek != true) {
				audioConPrePlay();
				audioManager.abandonAudioFocus(mAudioFocusChangeListener);
				audioManager.requestAudioFocus(mAudioFocusChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
			} else {
				IMManager.getInstance(this).showToast(
						getString(R.string.messagelist_voice_sending_string));
			}
			break;
		case R.id.emoticon_audiocon_send_imagebut: // 음성이모티콘 레이아웃
		{
			// A message still recording (attachment state 22) anywhere in the list blocks the send
			// with a toast.
			boolean actFlag = true;
			// The scan runs from the newest row back and stops at the first state-22 row.
			for (int i = messagelistAdapter.messagelistItemArray.size(); i > 0; i--) {
				if (messagelistAdapter.messagelistItemArray
						.get(i - 1).getAttachments().get(0).getStat() == MIMSConst.ATTACH_STAT_AUDIO_NONE) {
					actFlag = false;
					IMManager.getInstance(MessageListActivity.this).showToast(
							getString(R.string.messagelist_voice_sending_string));
					break;
				}
			}
			// The clip is sent, the preview closes, and if the keyboard is accepting text the
			// close button is clicked too.
			if (actFlag) {
				audioConSendMessage();
				audioConMessageCancle();
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

				// Check if the virtual keyboard is active
				if (imm.isAcceptingText()) {
					emoticonCloseButton.performClick();
				}
			}
			if (selectedAudioConItem.isAudioConPlay()) {
				selectedAudioConItem.setAudioConPlay(false);
				IMManager.getInstance().stopAudioCon(); // 음성이모티콘 정지
				audioconSelectPlayButton
						.setBackgroundResource(R.drawable.audiocon_btn_play_l);
			}
			messagelist_emoticon_linearlayout.setVisibility(View.GONE);
			// Blocks the record button until the clip's recording cycle ends;
			// EVENT_RECORD_BUTTON_PRESSED with false clears it.
			isAudioconRecoding = true;
			break;
		}
		case R.id.emoticon_audiocon_cancle_imagebut: // 음성이모티콘 레이아웃
			if (selectedAudioConItem.isAudioConPlay()) {
				selectedAudioConItem.setAudioConPlay(false);
				IMManager.getInstance().stopAudioCon(); // 음성이모티콘 정지
				audioconSelectPlayButton
						.setBackgroundResource(R.drawable.audiocon_btn_play_l);
			}
			audioConMessageCancle();
			break;
		// Opening text input also redraws the list with transcript mode 1.
		case R.id.message_text_imagebutton:
			eventListUpdate(1);
			sendTextMessageMode();
			break;
		case R.id.message_emoticon_imagebutton: // 스티커 선택화면 보여주기
		case R.id.messagelist_emoticon_imagebutton: // 텍스트 선택화면 보여주기
			emoticonShow();
			break;
		case R.id.messagelist_mike_imagebutton:
			clearTextMode();
			break;
		case R.id.messagelist_sel_sticker_imagebut:
			selStickerAnimationStart();
			break;
		case R.id.messagelist_cancle_sticker_imagebut:
			cancleSticker();
			break;
		// The send button has four outcomes: a staged sticker alone, a staged sticker plus text,
		// text alone, or, with nothing typed, closing the text layout. The emoticon panel is
		// closed in every case.
		case R.id.messagelist_send_text_imagebutton:
			if (!SessionContext.getInstance().isNetworkAvailable()
					&& !IMTaskManager
							.getIntance()
							.hasMessagesInWork(3002))
				IMTaskManager
						.getIntance()
						.sendInWorkMessageAtFront(3002);
			// The connection is retried before any message is built.
			DataManager.getIntance().defaultLogin();

			// A staged sticker with no text is sent with the sticker's name as its text.
			if (stickerSelectLinear.isShown()
					&& (editText.getText().toString().trim().length() == 0)) {
				editText.setText("");
				editText.setText(selectedStickerItem
						.getSettingName(MessageListActivity.this));

				TextMessageInfo temp = createStickerMessage(true);
				eventMessageSendAdd(temp);

				cancleSticker();
			} else if (stickerSelectLinear.isShown()
					&& (editText.getText().toString().trim().length() != 0)) {

				// With text typed, the sticker name goes first and the text follows it, as one
				// sticker message.
				String str = selectedStickerItem
						.getSettingName(MessageListActivity.this);
				str += editText.getText().toString().trim();
				editText.setText(str);

				TextMessageInfo temp = createStickerMessage(true);
				eventMessageSendAdd(temp);
				cancleSticker();
			} else if (editText.getText().toString().trim().length() != 0) {
				// Plain text: createTextMessage(null) takes the field text and clears the field.
				TextMessageInfo temp = createTextMessage(null);
				eventMessageSendAdd(temp);
			} else if (messagelist_send_text_linearlayout.isShown()) { // 텍스트메세지

				// Nothing typed and nothing staged: the button works as close, hiding the keyboard
				// and showing the record bar again.
				if (editText != null) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
				}

				messagelist_send_audio_linearlayout
						.setVisibility(LinearLayout.VISIBLE);
				messagelist_send_text_linearlayout
						.setVisibility(LinearLayout.GONE);
			}
			// The panel closes after any of the four outcomes above.
			if (messagelist_emoticon_linearlayout.isShown()) {
				messagelist_emoticon_linearlayout.setVisibility(View.GONE);
				audioConMessageCancle();
			}
			break;

		}
	}

	/**
	 * Builds an outgoing message for the active conversation: with no path it is typed text (type
	 * 0, attachment state 11) taken from editText; with a path it is a file (type 2, state 30)
	 * with name, size, MIME type and thumbnail.
	 */
	public TextMessageInfo createTextMessage(String path) {
		TextMessageInfo textMessageInfo = new TextMessageInfo("S");
		Attachment attachment = new Attachment();

		// Only the text branch touches editText; the file branch is called from worker threads by
		// the camera, picture and video paths.
		if ((path == null) || (path.trim().length() == 0)) {
			textMessageInfo.setContentsType(0);
			attachment.setStat(MIMSConst.ATTACH_STAT_NONE);
			textMessageInfo.setText(editText.getText().toString().trim()); // 내용
			editText.setText("");
		} else // image path
		{
			// A missing file is sent with size 0.
			long size = 0;

			File f = new File(path);
			if (f.exists())
				size = f.length();

			// The text of a file message is the file name.
			textMessageInfo.setContentsType(2);
			attachment.setStat(MIMSConst.ATTACH_STAT_OTHER_NONE);
			attachment.setName(getNameFromPath(path));
			attachment.setPath(path);
			attachment.setSize(size);
			attachment.setType(MIMETypes.getMIMETypeByFileName(path));
			Bitmap temp = Utils.displayBitmap(path);
			if (temp != null)
				attachment.setDisplay(temp);

			textMessageInfo.setText(attachment.getName());
		}

		textMessageInfo
				.setThreadID(SessionContext.getInstance()
						.getActiveConversation().getThreadID());
		textMessageInfo.setConvID(SessionContext.getInstance()
				.getActiveConversation().getConvID());

		textMessageInfo.addAttachment(attachment);

		// Recipients are joined with commas in participant order, the same way as in onTouch.
		String TempTo = "";
		for (int i = 0; i < SessionContext.getInstance()
				.getActiveConversation().getpList().getSize(); i++) {
			textMessageInfo.addRecipient(SessionContext.getInstance()
					.getActiveConversation().getpList().getAt(i));
			TempTo += SessionContext.getInstance().getActiveConversation()
					.getpList().getAt(i);
			if (i != SessionContext.getInstance().getActiveConversation()
					.getpList().getSize() - 1) {
				TempTo += ",";
			}

		}
		textMessageInfo.setConv(SessionContext.getInstance()
				.getActiveConversation());

		textMessageInfo.setTo(TempTo);

		textMessageInfo.setReadYN(true);

		return textMessageInfo;
	}

	/**
	 * Builds a sticker message (content type 3, message type 2) whose text is the current field
	 * text, which callers have set to the sticker name, and whose attachment name is the sticker
	 * id.
	 */
	public TextMessageInfo createStickerMessage(boolean isSingle) {

		TextMessageInfo textMessageInfo = new TextMessageInfo("S");
		Attachment attachment = new Attachment();

		// Attachment state 11 is the same value used for a plain text message.
		textMessageInfo.setContentsType(3);
		attachment.setStat(MIMSConst.ATTACH_STAT_NONE);
		textMessageInfo.setText(editText.getText().toString().trim()); // 내용
		editText.setText("");

		textMessageInfo
				.setThreadID(SessionContext.getInstance()
						.getActiveConversation().getThreadID());
		textMessageInfo.setConvID(SessionContext.getInstance()
				.getActiveConversation().getConvID());

		textMessageInfo.addAttachment(attachment);

		String TempTo = "";
		for (int i = 0; i < SessionContext.getInstance()
				.getActiveConversation().getpList().getSize(); i++) {
			textMessageInfo.addRecipient(SessionContext.getInstance()
					.getActiveConversation().getpList().getAt(i));
			TempTo += SessionContext.getInstance().getActiveConversation()
					.getpList().getAt(i);
			if (i != SessionContext.getInstance().getActiveConversation()
					.getpList().getSize() - 1) {
				TempTo += ",";
			}

		}

		// Message type 2 is what case 1018 in process() checks to start the sticker animation
		// once.
		textMessageInfo.setMessageType(2);
		textMessageInfo.setConv(SessionContext.getInstance()
				.getActiveConversation());

		textMessageInfo.setTo(TempTo);
		// The attachment name carries the sticker id.
		attachment.setName(selectedStickerItem.getId());
		textMessageInfo.addAttachment(attachment);

		textMessageInfo.setReadYN(true);

		// The sticker moves into the recently used list and the sticker pages redraw through the
		// handler.
		StickerList.getInstance(this).setFindIdRecent(selectedStickerItem);
		eventListUpdateStickerList();
		return textMessageInfo;
	}

	/**
	 * true draws the speaker icon and false the listening icon.
	 */
	public void displayToggleButton() {
		if (DataManager.getIntance().toggleButtonState) {
			togglebutton.setImageResource(R.drawable.title_btn_icon_speaker);
		} else {
			togglebutton.setImageResource(R.drawable.title_btn_icon_listening);
		}
	}

	/**
	 * Callable from any thread: the redraw is posted to the UI thread and runs under the same lock
	 * the handler uses around its own notifyDataSetChanged calls.
	 */
	public void updateData() {
		runOnUiThread(new Runnable() {
			public void run() {
				if (messagelistAdapter != null) {
					try {
						// Exceptions from the adapter are ignored, so a failed redraw leaves the
						// list as it was.
						synchronized (SessionContext.listUpdateLock) {
							messagelistAdapter.notifyDataSetChanged();
						}
					} catch (Exception e) {
					}
				}

			}
		});
	}

	/**
	 * Redraws every audiocon page adapter, skipping null pages.
	 */
	public void updateDataAudioCon() {
		runOnUiThread(new Runnable() {
			public void run() {
				for (int i = 0; i < audioConAdapter.getAudioConArrayListView()
						.size(); i++) {
					if (audioConAdapter.getAudioConArrayListView().get(i) != null) {
						try {
							audioConAdapter
									.getAudioConArrayListView().get(i)
									.notifyDataSetChanged();
						} catch (Exception e) {
						}
					}

				}
			}
		});
	}

	/**
	 * Only the recently used sticker page redraws, since that is the only sticker list a send
	 * changes.
	 */
	public void updateDataSticker() {
		runOnUiThread(new Runnable() {
			public void run() {
				if (stickerAdapter.getmRecentStickerAdapter() != null) {
					try {
						stickerAdapter.getmRecentStickerAdapter()
								.notifyDataSetChanged();
					} catch (Exception e) {
					}
				}
			}
		});
	}

	/**
	 * Only the recently used emoticon page redraws, for the same reason.
	 */
	public void updateDataEmoticon() {
		runOnUiThread(new Runnable() {
			public void run() {
				if (emoticonAdapter.getmRecentemoticonAdapter() != null) {
					try {
						emoticonAdapter.getmRecentemoticonAdapter()
								.notifyDataSetChanged();
					} catch (Exception e) {
					}
				}

			}
		});
	}

	/**
	 * Another screen can ask, through DataManager, for a send mode on arrival: 30004 text, 30005
	 * picture, 30006 camera, 30007 video, 30008 video album. Each of these methods then sets
	 * 30003, so the request runs once.
	 */
	public void sendMode() {
		switch (DataManager.getIntance().messageList_Send_Mode) {
		case 30004:
			sendTextMessageMode();
			break;
		case 30005:
			sendPictureMessageMode();
			break;
		case 30006:
			sendCameraMessageMode();
			break;
		case 30007:
			sendVideoMessageMode();
			break;
		case 30008:
			sendVideoAlbumMessageMode();
			break;
		}
	}

	/**
	 * Swaps the record bar for the text bar, clears and focuses the field and drops any staged
	 * sticker.
	 */
	public void sendTextMessageMode() {
		DataManager.getIntance().messageList_Send_Mode = 30003;
		messagelist_send_audio_linearlayout.setVisibility(LinearLayout.GONE);
		messagelist_send_text_linearlayout.setVisibility(LinearLayout.VISIBLE);

		if (editText != null) {
			editText.setText("");
		}
		editText.requestFocus();

		stickerSelectLinear.setVisibility(View.GONE);
		editText.setMaxLines(4);

		// The watcher updates the send button label and sends typing keepalives.
		onTextChangedListener();
		// The 20000 code reaches process() 500 ms later and opens the keyboard once the text bar
		// is laid out.
		handler.sendEmptyMessageDelayed(20000, 500);
	}

	/**
	 * Opens the image gallery with request 10001; the pick is handled in onActivityResult.
	 */
	public void sendPictureMessageMode() // gallery
	{
		// Keeps onPause from requiring a password on return from the gallery.
		externalAppExecute = false;
		SessionContext.getInstance().setCurrentScreen(8);
		DataManager.getIntance().messageList_Send_Mode = 30003;
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType(MediaStore.Images.Media.CONTENT_TYPE);
		intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

		try {
			startActivityForResult(intent, 10001);

		} catch (ActivityNotFoundException e) {
			// With no gallery app, code 4003 with an error text is sent to the work queue.
			IMTaskManager.getIntance().sendMessage(4003,
					getString(R.string.album_not_activity));
		}
	}

	/**
	 * Opens the camera with request 10002 and asks it to write to the temp upload file, which
	 * resultCamera reads.
	 */
	public void sendCameraMessageMode() // camera
	{
		externalAppExecute = false;
		// The same temp path is checked in onActivityResult to decide between the camera and
		// gallery paths.
		mImageCaptureUri = Uri.fromFile(new File(DataManager.getIntance()
				.getTEMP_UPDATA_FILE()));
		SessionContext.getInstance().setCurrentScreen(8);
		DataManager.getIntance().messageList_Send_Mode = 30003;
		try {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
			intent.putExtra("return-data", true);
			startActivityForResult(intent, 10002);
		} catch (ActivityNotFoundException e) {
		}
	}

	/**
	 * Opens the video recorder with request 10011.
	 */
	public void sendVideoMessageMode() {
		externalAppExecute = false;
		SessionContext.getInstance().setCurrentScreen(8);
		DataManager.getIntance().messageList_Send_Mode = 30003;
		try {
			Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
			// The recorder is asked to stop at 20871520 bytes; resultVideo separately rejects
			// files over 20971520 bytes (20 × 1024 × 1024).
			intent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, 20871520L);
			startActivityForResult(intent, 10011);
		} catch (ActivityNotFoundException e) {
		}
	}

	/**
	 * Opens a picker for any video type with request 10012.
	 */
	public void sendVideoAlbumMessageMode() {
		externalAppExecute = false;
		SessionContext.getInstance().setCurrentScreen(8);
		DataManager.getIntance().messageList_Send_Mode = 30003;
		try {

			Intent intent = new Intent(Intent.ACTION_PICK);
			intent.setType("video/*");
			startActivityForResult(intent, 10012);
		} catch (ActivityNotFoundException e) {
		}
	}

	/**
	 * Starts recording through IMManager; the message object holds the recipients and the
	 * attachment the recording fills.
	 */
	public void startAudio(AudioMessageInfo audioInfo) {
		IMManager.getInstance(this).startAudioRecording(audioInfo);
	}

	/**
	 * Stops the recording started by startAudio.
	 */
	public void stopAudio() {
		IMManager.getInstance(this).stopAudioRecording();
	}

	/**
	 * Builds the user's number in international form and sends it with work code 2018; the answer
	 * comes back as code 1029 into checkSubscriberResult.
	 */
	public void checkSubscriver() {
		String phoneNumber;
		String mobile = DataManager.getIntance().getPersonalInfo(this)
				.getMobile();
		String country = DataManager.getIntance().getPersonalInfo(this)
				.getTelCountry();

		// A leading '0' is dropped before the country code is added, so country "44" with mobile
		// "0712" gives "44712", and "712" gives the same.
		if (mobile.charAt(0) == '0')
			phoneNumber = country + mobile.substring(1);
		else
			phoneNumber = country + mobile;

		phoneNumber = Utils.stringPhoneReplaceAll(phoneNumber);

		// stringPhoneReplaceAll runs on the joined number before it is sent.
		IMTaskManager.getIntance().sendMessage(2018, phoneNumber);
	}

	/**
	 * With a successful lookup, the user is logged out of this screen if the number is not a
	 * subscriber or the device id differs; any other code only shows a network toast.
	 */
	public void checkSubscriberResult(Result result) {
		if (result.getCode() == 0) {
			// Once the other-device flag is set, later results do nothing.
			if (SessionContext.getInstance().isOtherDeviceLogin() == false) {
				if (IMManager.getInstance(this).isSubscriber() == true) {
					// A subscriber whose device id check fails is logged in elsewhere, so the
					// conversation is cleared and the screen closes.
					if (IMManager.getInstance(this).isDeviceId() == false) {
						SessionContext.getInstance().setOtherDeviceLogin(true);

						if (SessionContext.getInstance()
								.getActiveConversation() != null) {
							SessionContext.getInstance()
									.setActiveConversation(null);
						}

						handlerMsg.sendEmptyMessage(EVENT_BACK_KEY);
					}
				} else {
					SessionContext.getInstance().setOtherDeviceLogin(true);

					if (SessionContext.getInstance().getActiveConversation() != null) {
						SessionContext.getInstance().setActiveConversation(
								null);
					}

					handlerMsg.sendEmptyMessage(EVENT_BACK_KEY);
				}
			}
		} else {
			// A failed lookup does not change the session.
			IMManager.getInstance(this).showToast(
					getString(R.string.error_msg_network)); // network error
		}
	}

	/**
	 * True only when the message's conversation id equals the active conversation's; false for a
	 * null message, no active conversation, or a null or blank active id.
	 */
	public boolean isConvID(MessageInfo msg) {
		boolean isConvID = false;

		if (msg == null) {
			return isConvID;

		} else if (SessionContext.getInstance().getActiveConversation() == null) {

			return isConvID;
		} else if ((SessionContext.getInstance().getActiveConversation() != null)
				&& ((SessionContext.getInstance().getActiveConversation()
						.getConvID() == null) || (SessionContext.getInstance()
						.getActiveConversation().getConvID().trim().length() == 0))) {

			return isConvID;
		}

		else {
			if ((SessionContext.getInstance().getActiveConversation() != null)
					&& (SessionContext.getInstance().getActiveConversation()
							.getConvID() != null)) {
				// The message's own conversation id is not checked for null before the compare.
				if (msg.getConvID().equals(
						SessionContext.getInstance().getActiveConversation()
								.getConvID())) {
					isConvID = true;
				}
			}
		}

		return isConvID;
	}

	/**
	 * Returns the text after the last '/', so "/a/b/c.jpg" gives "c.jpg", and a path without '/'
	 * gives "".
	 */
	public String getNameFromPath(String path) {
		String name = "";

		int index = path.lastIndexOf("/");
		if (index != -1)
			name = path.substring(index + 1);

		return name;
	}

	/**
	 * Reads the DATA column of the first row for a content URI; a null cursor gives null.
	 * managedQuery ties the cursor to this activity's lifecycle.
	 */
	public String getRealPathFromURI(Uri contentUri) {
		String[] proj = { MediaStore.Images.Media.DATA,
				MediaStore.Images.Media.MIME_TYPE };
		Cursor cursor = managedQuery(contentUri, proj, null, null, null);
		String s = null;
		if (cursor != null) {
			int column_index = cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			// The MIME column is only checked to exist; getColumnIndexOrThrow throws if it is
			// missing.
			cursor.getColumnIndexOrThrow(MediaStore.Images.Media.MIME_TYPE);

			if (cursor.moveToFirst())
				s = cursor.getString(column_index);
		}

		return s;
	}

	/**
	 * Adds a watcher that relabels the send button and sends typing keepalives; each call adds one
	 * more watcher.
	 */
	public void onTextChangedListener() {
		editText.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				// The label reads send only while a sticker is staged and text is typed; otherwise
				// it reads exit.
				if ((editText.getText().toString().trim().length() != 0)
						&& (stickerSelectLinear.isShown())) {
					if (!IsSendText) {
						IsSendText = true;
						send_text_button
								.setText(R.string.message_send_text_button_string);
					}
				} else {
					IsSendText = false;
					send_text_button
							.setText(R.string.message_send_text_exit_button_string);
				}

				// 입력 중에는 일정 간격으로 keepalive 전송
				long currenttime;
				currenttime = System.currentTimeMillis();
				// A keepalive (work code 3005) goes out at most every 7000 ms: with the last one
				// at 0 ms, a keystroke at 5000 ms sends nothing and one at 7001 ms sends and
				// resets the clock.
				if (keepalivetime + PRESERVATION_TIME < currenttime) {
					IMTaskManager.getIntance().sendInWorkMessage(3005);
					keepalivetime = currenttime;
				}

			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			public void afterTextChanged(Editable s) {

			}
		});

	}

	/**
	 * Asks the handler to set a transcript mode and redraw; callable from any thread.
	 */
	public void eventListUpdate(int TranscriptMode) {
		Message hMsg = Message.obtain();
		Bundle b = new Bundle();
		b.putInt("setTranscriptMode", TranscriptMode);
		hMsg.setData(b);
		hMsg.what = EVENT_SETTRANSCRIPT_MODE;
		handlerMsg.sendMessage(hMsg);
	}

	/**
	 * These wrappers post an event code with an empty bundle so that the redraw runs on the UI
	 * thread.
	 */
	public void eventListUpdateAudioConList() {
		Message hMsg = Message.obtain();
		Bundle b = new Bundle();
		hMsg.setData(b);
		hMsg.what = EVENT_AUDIOCON_LIST_UPDATE;
		handlerMsg.sendMessage(hMsg);
	}

	public void eventListUpdateStickerList() {
		Message hMsg = Message.obtain();
		Bundle b = new Bundle();
		hMsg.setData(b);
		hMsg.what = EVENT_STICKER_LIST_UPDATE;
		handlerMsg.sendMessage(hMsg);
	}

	public void eventListUpdateEmoticonList() {
		Message hMsg = Message.obtain();
		Bundle b = new Bundle();
		hMsg.setData(b);
		hMsg.what = EVENT_EMOTICON_LIST_UPDATE;
		handlerMsg.sendMessage(hMsg);
	}

	public void eventSelectedAudioConStop() {
		Message hMsg = Message.obtain();
		Bundle b = new Bundle();
		hMsg.setData(b);
		hMsg.what = EVENT_SEL_STOP_AUDIOCON;
		handlerMsg.sendMessage(hMsg);
	}

	/**
	 * Same as eventListUpdate, but delayed; the Home key uses 200 ms.
	 */
	public void eventListUpdateDelay(int TranscriptMode, int delayMillis) {
		Message hMsg = Message.obtain();
		Bundle b = new Bundle();
		b.putInt("setTranscriptMode", TranscriptMode);
		hMsg.setData(b);
		hMsg.what = EVENT_SETTRANSCRIPT_MODE;
		handlerMsg.sendMessageDelayed(hMsg, delayMillis);
	}

	/**
	 * These four wrappers carry a message to the handler's add or update cases, so callers on
	 * worker threads never touch the list directly.
	 */
	public void eventMessageSendAdd(MessageInfo msginfo) {
		Message hMsg = Message.obtain();
		hMsg.what = EVENT_MESSAGE_SEND_ADD;
		hMsg.obj = msginfo;
		handlerMsg.sendMessage(hMsg);
	}

	public void eventMessageSendUpdate(MessageInfo msginfo) {
		Message hMsg = Message.obtain();
		hMsg.what = EVENT_MESSAGE_SEND_UPDATE;
		hMsg.obj = msginfo;
		handlerMsg.sendMessage(hMsg);
	}

	public void eventMessageRecvAdd(MessageInfo msginfo) {
		Message hMsg = Message.obtain();
		hMsg.what = EVENT_MESSAGE_RECV_ADD;
		hMsg.obj = msginfo;
		handlerMsg.sendMessage(hMsg);
	}

	public void eventMessageRecvUpdate(MessageInfo msginfo) {
		Message hMsg = Message.obtain();
		hMsg.what = EVENT_MESSAGE_RECV_UPDATE;
		hMsg.obj = msginfo;
		handlerMsg.sendMessage(hMsg);
	}

	/**
	 * Applies the built-in background chosen in settings when no custom picture exists.
	 */
	public void setskin() {
		PersonalSystemConfig psc = (PersonalSystemConfig) DataManager
				.getIntance().getSystemConfig(this);
		// Values 0 to 9 pick backgrounds 01 to 10; any other value leaves the current background.
		switch (psc.getMsgBg()) {

		case 0:
			list_bg_imageview
					.setBackgroundResource(R.drawable.message_list_activity_bg01);
			break;
		case 1:
			list_bg_imageview
					.setBackgroundResource(R.drawable.message_list_activity_bg02);
			break;
		case 2:
			list_bg_imageview
					.setBackgroundResource(R.drawable.message_list_activity_bg03);
			break;
		case 3:
			list_bg_imageview
					.setBackgroundResource(R.drawable.message_list_activity_bg04);
			break;
		case 4:
			list_bg_imageview
					.setBackgroundResource(R.drawable.message_list_activity_bg05);
			break;
		case 5:
			list_bg_imageview
					.setBackgroundResource(R.drawable.message_list_activity_bg06);
			break;
		case 6:
			list_bg_imageview
					.setBackgroundResource(R.drawable.message_list_activity_bg07);
			break;
		case 7:
			list_bg_imageview
					.setBackgroundResource(R.drawable.message_list_activity_bg08);
			break;
		case 8:
			list_bg_imageview
					.setBackgroundResource(R.drawable.message_list_activity_bg09);
			break;
		case 9:
			list_bg_imageview
					.setBackgroundResource(R.drawable.message_list_activity_bg10);
			break;
		}

	}

	/**
	 * Runs on a worker thread after the camera: decodes the temp file, rotates it by its EXIF
	 * orientation, saves it, sends it and deletes the temp file; any exception is ignored.
	 */
	public void resultCamera() {

		if (!SessionContext.getInstance().isNetworkAvailable()
				&& !IMTaskManager
						.getIntance()
						.hasMessagesInWork(3002))
			IMTaskManager.getIntance().sendInWorkMessageAtFront(3002);
		DataManager.getIntance().defaultLogin();

		try {
			// 카메라 사진회전 예외처리
			if (DataManager.getIntance().upload_bitmap != null) {
				DataManager.getIntance().upload_bitmap = null;

			}

			// The previous upload bitmap is dropped and the temp file is decoded into the shared
			// DataManager field.
			DataManager.getIntance().upload_bitmap = Utils.getBitmap(DataManager
					.getIntance().getTEMP_UPDATA_FILE());

			// An undecodable file only closes the progress dialog; nothing is sent.
			if (DataManager.getIntance().upload_bitmap == null) {
				DataManager.getIntance().cancelProgressDialog();
			} else {

				// The orientation tag defaults to normal when absent, which the rotation helper is
				// given as is.
				ExifInterface exif;
				exif = new ExifInterface(DataManager.getIntance()
						.getTEMP_UPDATA_FILE());
				int exifOrientation = exif.getAttributeInt(
						ExifInterface.TAG_ORIENTATION,
						ExifInterface.ORIENTATION_NORMAL);

				// Orientation is turned into degrees and the bitmap rotated so the photo is
				// upright before it is saved.
				int exifDegree = Utils.exifOrientationToDegrees(exifOrientation);
				DataManager.getIntance().upload_bitmap = Utils.rotate(
						DataManager.getIntance().upload_bitmap, exifDegree);
				// The rotated bitmap is saved to a new file, and that file's path becomes a type-2
				// file message.
				TextMessageInfo temp = createTextMessage(Utils.saveBitmap(
						this, DataManager.getIntance().upload_bitmap));
				eventMessageSendAdd(temp);
				// The temp file is deleted only after a successful send.
				Utils.deleteFile(DataManager.getIntance().getTEMP_UPDATA_FILE());
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Runs on a worker thread after a gallery pick: resolves the URI to a path, decodes and
	 * rotates the image and sends it as a file message.
	 */
	public void resultPicture() {
		if (!SessionContext.getInstance().isNetworkAvailable()
				&& !IMTaskManager
						.getIntance()
						.hasMessagesInWork(3002))
			IMTaskManager.getIntance().sendInWorkMessageAtFront(3002);

		DataManager.getIntance().defaultLogin();

		// No URI or an unresolvable path only closes the progress dialog.
		if (mImageCaptureUri == null) {
			DataManager.getIntance().cancelProgressDialog();
		} else {
			String path = getRealPathFromURI(mImageCaptureUri);

			if ((path == null) || (path.trim().length() == 0)) {
				DataManager.getIntance().cancelProgressDialog();
			} else {
				try {
					if (DataManager.getIntance().upload_bitmap != null) {
						DataManager.getIntance().upload_bitmap = null;

					}

					DataManager.getIntance().upload_bitmap = Utils
							.getBitmap(path);
					// The same EXIF rotation as the camera path, read from the picked file.
					ExifInterface exif = new ExifInterface(path);
					int exifOrientation = exif.getAttributeInt(
							ExifInterface.TAG_ORIENTATION,
							ExifInterface.ORIENTATION_NORMAL);
					int exifDegree = Utils.exifOrientationToDegrees(exifOrientation);
					DataManager.getIntance().upload_bitmap = Utils.rotate(
							DataManager.getIntance().upload_bitmap, exifDegree);
					if (DataManager.getIntance().upload_bitmap == null) {
						DataManager.getIntance().cancelProgressDialog();
					} else {

						TextMessageInfo temp = createTextMessage(Utils
								.saveBitmap(this, DataManager.getIntance().upload_bitmap));
						eventMessageSendAdd(temp);
					}
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Runs on a worker thread after recording a video: the file is sent as is, unless it is over
	 * 20971520 bytes, in which case a toast is shown and nothing is sent.
	 */
	public void resultVideo() {
		if (!SessionContext.getInstance().isNetworkAvailable()
				&& !IMTaskManager
						.getIntance()
						.hasMessagesInWork(3002))
			IMTaskManager.getIntance().sendInWorkMessageAtFront(3002);

		DataManager.getIntance().defaultLogin();

		if (mImageCaptureUri == null) {
			DataManager.getIntance().cancelProgressDialog();
		} else {
			String path = getRealPathFromURI(mImageCaptureUri);
			if ((path == null) || (path.trim().length() == 0)) {
				DataManager.getIntance().cancelProgressDialog();
			} else {
				// 파일 사이즈 체크 부분
				File f = new File(path);
				// A file that does not exist passes this check and is sent with size 0 by
				// createTextMessage.
				if (f.exists() && (f.length() > 20971520)) {
					DataManager.getIntance().cancelProgressDialog();
					IMManager.getInstance(this).showToast(
							getString(R.string.video_max_byte_error_string));
				} else {
					TextMessageInfo temp = createTextMessage(path);
					eventMessageSendAdd(temp);
				}
			}
		}
	}

	/**
	 * Same as resultVideo for a video picked from the gallery.
	 */
	public void resultVideoAlbum() {

		if (!SessionContext.getInstance().isNetworkAvailable()
				&& !IMTaskManager
						.getIntance()
						.hasMessagesInWork(3002))
			IMTaskManager.getIntance().sendInWorkMessageAtFront(3002);

		DataManager.getIntance().defaultLogin();

		if (mImageCaptureUri == null) {
			DataManager.getIntance().cancelProgressDialog();
		} else {
			String path = getRealPathFromURI(mImageCaptureUri);
			if ((path == null) || (path.trim().length()) == 0) {
				DataManager.getIntance().cancelProgressDialog();
			} else {
				// 파일 사이즈 체크 부분
				File f = new File(path);
				if (f.exists() && (f.length() > 20971520)) {
					DataManager.getIntance().cancelProgressDialog();
					IMManager.getInstance(this).showToast(
							getString(R.string.video_max_byte_error_string));
				} else {
					TextMessageInfo temp = createTextMessage(path);
					eventMessageSendAdd(temp);
				}
			}
		}
	}

	/**
	 * Stores the tapped row and looks up its sender; if the sender is a known contact, the
	 * progress dialog opens, and its creation starts the lookup thread.
	 */
	public void showContactProFile(int index) {
		PersonalContactList pcl;

		selectIndex = index;
		pcl = SessionContext.getInstance().getPersonalContactList();
		profileSelectedMSGInfo = messagelistArraylistData.get(selectIndex);

		profileSelectedPos = selectIndex;

		if ((pcl != null) && (profileSelectedMSGInfo != null)) {
			// The contact is found by the message's sender id.
			profileUpdate = pcl.getDetailsByID(profileSelectedMSGInfo.getFrom());

			if (profileUpdate != null) {
				// showDialog calls onCreateDialog, which starts ProgressThread; the thread's
				// message then opens the contact detail screen.
				showDialog(LOOKUP_CONTACT_PROGRESS_DIALOG);
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		ProgressDialog progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getString(R.string.waitting_string));
		progressDialog.setCancelable(false);
		boolean progress = false;

		switch (id) {

		// The thread starts on each creation; because the handler calls removeDialog, every lookup
		// creates the dialog again.
		case LOOKUP_CONTACT_PROGRESS_DIALOG :
			progress = true;
			new ProgressThread(handlerMsg, LOOKUP_CONTACT_PROGRESS_DIALOG)
					.start();
			break;
		default:
			break;
		}
		if (!progress) {
			progressDialog = null;
		}
		return progressDialog;
	}

	/**
	 * Runs on ProgressThread: reads the row at selectIndex again, finds the sender's contact and
	 * its picture path; on any exception both results are left null, and the handler then opens
	 * nothing.
	 */
	public void lookupContact() {

		profileSelectedPath = null;
		profileUpdate = null;
		try {
			PersonalContactList pcl = SessionContext.getInstance()
					.getPersonalContactList();

			profileSelectedMSGInfo = messagelistArraylistData
					.get(selectIndex);

			profileSelectedPos = selectIndex;

			if ((pcl == null) || (profileSelectedMSGInfo == null))
				return;
			profileUpdate = pcl.getDetailsByID(profileSelectedMSGInfo.getFrom());

			// The picture path is taken from the contact list's own lookup of the contact.
			PersonalContact ret = SessionContext.getInstance().getPersonalContactList().lookupContact(profileUpdate);

			if (ret != null) {
				profileSelectedPath = ret.getPicPath();
			}
		} catch (Exception e) {
			profileSelectedPath = null;
			profileUpdate = null;
		}
	}

	/**
	 * Closes text input, clears the field and hides the keyboard; does nothing if the text bar is
	 * not showing.
	 */
	public void clearTextMode() {
		if (messagelist_send_text_linearlayout.isShown()) {
			messagelist_send_audio_linearlayout
					.setVisibility(LinearLayout.VISIBLE);
			messagelist_send_text_linearlayout
					.setVisibility(LinearLayout.GONE);

			if (editText != null) {
				editText.setText("");
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
			}
		}
	}

	/**
	 * Toggles the emoticon panel; opening it goes to the audiocon tab, and closing it also closes
	 * any audiocon preview.
	 */
	public void emoticonShow() {
		if (!messagelist_emoticon_linearlayout.isShown()) {
			messagelist_emoticon_linearlayout.setVisibility(View.VISIBLE);
			// emoticonTabMove ignores its current tab, so reopening while the audiocon tab is
			// current keeps that tab's previous page and indicator.
			emoticonTabMove(TAB_AUDIOCON);
		} else {
			messagelist_emoticon_linearlayout.setVisibility(View.GONE);
			audioConMessageCancle();
		}
	}

	/**
	 * Switches the panel to another tab: stops any audiocon preview, resets the audiocon pages,
	 * shows one pager, highlights the tab and rebuilds the indicator on page 1.
	 */
	public void emoticonTabMove(int tabIndex) {
		// Choosing the current tab again does nothing.
		if (mCurrentEmoticonView != tabIndex) {
			mCurrentEmoticonView = tabIndex;
			if ((selectedAudioConItem != null)
					&& (selectedAudioConItem.isAudioConPlay())) {
				selectedAudioConItem.setAudioConPlay(false);
				IMManager.getInstance().stopAudioCon();
				audioconSelectPlayButton
						.setBackgroundResource(R.drawable.audiocon_btn_play_l);
			} else {
				IMManager.getInstance().stopAudioCon();
			}

			// Every audiocon page stops its playing image and redraws, even when switching to
			// another tab.
			for (int i = 0; i < audioConAdapter.getAudioConArrayListView()
					.size(); i++) // 음성이모티콘
			{
				audioConAdapter
						.getAudioConArrayListView().get(i).stopAudioConImage();
				audioConAdapter
						.getAudioConArrayListView().get(i).refreshList();
			}

			switch (tabIndex) {
			case TAB_AUDIOCON: // 음성 탭메뉴
				audioConViewPager.setVisibility(View.VISIBLE);
				audioconSelectLinear.setVisibility(View.GONE);
				stickerViewPager.setVisibility(View.GONE);
				emoticonViewPager.setVisibility(View.GONE);
				audio_tab
						.setBackgroundResource(R.drawable.emoticon_tab_sel_left);
				sticker_tab.setBackgroundDrawable(null);
				emoticon_tab.setBackgroundDrawable(null);
				audio_tab
						.setTextColor(getResources()
								.getColor(
										R.color.message_emoticon_text_sel_color));
				sticker_tab
						.setTextColor(getResources()
								.getColor(
										R.color.message_emoticon_text_nor_color));
				emoticon_tab
						.setTextColor(getResources()
								.getColor(
										R.color.message_emoticon_text_nor_color));

				// Page 1 is the first content page; page 0 holds recently used items.
				mPrevPosition = 1;
				viewSavePrevPosition = 1;
				viewPagerPosition = 1;
				initMark(AudioConList.getInstance(this).getAudioConArrayList());
				audioConViewPager.setCurrentItem(1);
				// Ten pages or fewer: both arrows are disabled. More than ten: only the right
				// arrow is enabled, and the left arrow keeps its previous image.
				if (mMaxPosition <= VIEWPAGE_MAX_SIXE) {
					emoticonTopRightArrow
							.setImageResource(R.drawable.emoticon_btn_arrow_right_dis);
					emoticonTopLeftArrow
							.setImageResource(R.drawable.emoticon_btn_arrow_left_dis);
					emticonArrowLeftChaek = false;
					emticonArrowRightChaek = false;

				} else if (mMaxPosition > VIEWPAGE_MAX_SIXE) {
					emoticonTopRightArrow
							.setImageResource(R.drawable.emoticon_btn_arrow_right_nor);
					emticonArrowRightChaek = true;
				}

				break;
			case TAB_STICKER: // 스티커 탭메뉴
				audioConViewPager.setVisibility(View.GONE);
				audioconSelectLinear.setVisibility(View.GONE);
				stickerViewPager.setVisibility(View.VISIBLE);
				emoticonViewPager.setVisibility(View.GONE);
				audio_tab.setBackgroundDrawable(null);
				sticker_tab
						.setBackgroundResource(R.drawable.emoticon_tab_sel_center);
				emoticon_tab.setBackgroundDrawable(null);
				audio_tab
						.setTextColor(getResources()
								.getColor(
										R.color.message_emoticon_text_nor_color));
				sticker_tab
						.setTextColor(getResources()
								.getColor(
										R.color.message_emoticon_text_sel_color));
				emoticon_tab
						.setTextColor(getResources()
								.getColor(
										R.color.message_emoticon_text_nor_color));

				mPrevPosition = 1;
				viewSavePrevPosition = 1;
				viewPagerPosition = 1;
				initMark(m_stickerList);
				stickerViewPager.setCurrentItem(1);
				// For stickers and emoticons with more than ten pages, the arrow images and flags
				// are left as they were.
				if (mMaxPosition <= VIEWPAGE_MAX_SIXE) {
					emoticonTopRightArrow
							.setImageResource(R.drawable.emoticon_btn_arrow_right_dis);
					emoticonTopLeftArrow
							.setImageResource(R.drawable.emoticon_btn_arrow_left_dis);
					emticonArrowLeftChaek = false;
					emticonArrowRightChaek = false;

				}
				break;
			case TAB_EMOTICON: // 이모티콘 탭메뉴
				audioConViewPager.setVisibility(View.GONE);
				audioconSelectLinear.setVisibility(View.GONE);
				stickerViewPager.setVisibility(View.GONE);
				emoticonViewPager.setVisibility(View.VISIBLE);
				audio_tab.setBackgroundDrawable(null);
				sticker_tab.setBackgroundDrawable(null);
				emoticon_tab
						.setBackgroundResource(R.drawable.emoticon_tab_sel_right);
				audio_tab
						.setTextColor(getResources()
								.getColor(
										R.color.message_emoticon_text_nor_color));
				sticker_tab
						.setTextColor(getResources()
								.getColor(
										R.color.message_emoticon_text_nor_color));
				emoticon_tab
						.setTextColor(getResources()
								.getColor(
										R.color.message_emoticon_text_sel_color));

				mPrevPosition = 1;
				viewSavePrevPosition = 1;
				viewPagerPosition = 1;
				initMark(EmoticonList.getInstance(this).getEmoticonArrayList());
				emoticonViewPager.setCurrentItem(1);

				if (mMaxPosition <= VIEWPAGE_MAX_SIXE) {
					emoticonTopRightArrow
							.setImageResource(R.drawable.emoticon_btn_arrow_right_dis);
					emoticonTopLeftArrow
							.setImageResource(R.drawable.emoticon_btn_arrow_left_dis);
					emticonArrowLeftChaek = false;
					emticonArrowRightChaek = false;
				}
				break;
			}

		}
	}

	/**
	 * Replaces the audiocon pager with the preview panel for the chosen clip, with the play button
	 * reset.
	 */
	public void selAudioConShow(AudioConItem selectAudioConItem) {
		selectedAudioConItem = selectAudioConItem;
		audioConViewPager.setVisibility(View.GONE);
		audioconSelectLinear.setVisibility(View.VISIBLE);
		audioconSelectTitleName.setText(selectedAudioConItem
				.getSettingName(MessageListActivity.this));
		audioconSelectPlayButton
				.setBackgroundResource(R.drawable.audiocon_btn_play_l);

	}

	/**
	 * While typing, the chosen sticker is staged above the field so it can be sent with text;
	 * otherwise it is sent at once with its name as the text.
	 */
	public void selStickerShow(StickerItem selectStickerItem) {
		selectedStickerItem = selectStickerItem;
		// The field is limited to two lines while the staged sticker is shown; cancleSticker sets
		// it back to four.
		if (messagelist_send_text_linearlayout.isShown()) {
			stickerSelectLinear.setVisibility(View.VISIBLE);
			send_text_button.setText(R.string.message_send_text_button_string);
			editText.setMaxLines(2);

			// Built-in stickers keep a resource id as text, which is parsed here; downloaded ones
			// use the drawable decoded by contentsDataLoad.
			if (selectStickerItem.isResource()) {
				stickerSelectButton.setBackgroundResource(Integer
						.parseInt(selectStickerItem.getStickerInputBoxResId()));
			} else {
				stickerSelectButton.setBackgroundDrawable(selectStickerItem
						.getInputBoxitem());
			}
		} else {
			// The field briefly holds the sticker name because createStickerMessage reads the
			// field as the message text and then clears it.
			editText.setText("");
			editText.setText(selectedStickerItem
					.getSettingName(MessageListActivity.this));

			if (!SessionContext.getInstance().isNetworkAvailable()
					&& !IMTaskManager
							.getIntance()
							.hasMessagesInWork(3002))
				IMTaskManager
						.getIntance()
						.sendInWorkMessageAtFront(3002);
			DataManager.getIntance().defaultLogin();

			TextMessageInfo temp = createStickerMessage(true);
			eventMessageSendAdd(temp);
		}
	}

	/**
	 * Removes the staged sticker and gives the field back its four lines.
	 */
	public void cancleSticker() {
		stickerSelectLinear.setVisibility(View.GONE);
		editText.setMaxLines(4);
	}

	/**
	 * Plays the staged sticker's animation as a one-shot overlay and posts EVENT_END_ANIMATION to
	 * hide it; does nothing while an animation is running or when no sticker is staged.
	 */
	public void selStickerAnimationStart() {
		if (((stickerAnimationDrawable == null) || !stickerAnimationDrawable.isRunning())
				&& (selectedStickerItem != null))
		{
			stickerAnimationLinear.setVisibility(View.VISIBLE);
			stickerAnimationDrawable = new AnimationDrawable();

			int time = 0;
			// Every frame shows for the same interval, and the frames repeat getRepeat() times.
			int delayedTime = selectedStickerItem.getInterval();

			// time adds up to the total length: 2 repeats × 5 frames × 100 ms gives 1000 ms before
			// the overlay hides.
			for (int j = 0; j < selectedStickerItem.getRepeat(); j++) {
				for (int i = 0; i < selectedStickerItem.getAniResIdList().size(); i++) {
					// Built-in frames are resource ids kept as text; downloaded frames are file
					// paths decoded here.
					if (selectedStickerItem.isResource()) {
						stickerAnimationDrawable
						.addFrame(
								getResources()
										.getDrawable(
												Integer.parseInt(selectedStickerItem
														.getAniResIdList()
														.get(i)
														.toString().trim())),
								delayedTime);
					} else {
						stickerAnimationDrawable.addFrame(Drawable.createFromPath(selectedStickerItem
														.getAniResIdList()
														.get(i)
														.toString().trim()),
								delayedTime);
					}

					time += delayedTime;
				}
			}
			// One-shot, so the last frame stays until EVENT_END_ANIMATION hides the overlay.
			stickerAnimationDrawable.setOneShot(true);
			stickerAnimationImageView
					.setBackgroundDrawable(stickerAnimationDrawable);
			// 다 재생된후 이벤트 넘겨줌
			stickerAnimationDrawable.start();

			// The end event is timed from the summed frame times.
			handlerMsg.sendEmptyMessageDelayed(EVENT_END_ANIMATION, time);
		}
	}

	/**
	 * While typing, the emoticon's name is appended with an image span over the whole name, so the
	 * field shows the picture but holds the name text; otherwise the emoticon is sent alone.
	 * Either way it moves into the recent list.
	 */
	public void editAddEmoticon(EmoticonItem selEmoticonItem) {
		if (messagelist_send_text_linearlayout.isShown()) {

			SpannableString spanStr = new SpannableString(selEmoticonItem
					.getSettingName(MessageListActivity.this).trim());
			Drawable emoticon = getResources().getDrawable(
					Integer.parseInt(selEmoticonItem
							.getEmoticonInputBoxResId()));
			emoticon.setBounds(0, 0, emoticon.getIntrinsicWidth(),
					emoticon.getIntrinsicHeight());
			// The span covers the trimmed name from index 0 to its length, and EXCLUSIVE_EXCLUSIVE
			// keeps text typed next to it outside the span.
			ImageSpan span = new ImageSpan(emoticon);
			spanStr.setSpan(
					span,
					0,
					selEmoticonItem.getSettingName(MessageListActivity.this)
							.trim().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			editText.append(spanStr);
		} else {
			// Sent as plain text (content type 0) carrying the emoticon name.
			singleEmoticonSend(selEmoticonItem);
		}
		// The recent emoticon page redraws through the handler.
		EmoticonList.getInstance(this).setFindIdRecent(selEmoticonItem);
		eventListUpdateEmoticonList();
	}

	/**
	 * Puts the emoticon name in the field and sends it as a text message, retrying the connection
	 * first.
	 */
	public void singleEmoticonSend(EmoticonItem selEmoticonItem) {
		editText.setText("");
		editText.setText(selEmoticonItem.getSettingName(MessageListActivity.this));

		if (!SessionContext.getInstance().isNetworkAvailable()
				&& !IMTaskManager.getIntance().hasMessagesInWork(3002))
			IMTaskManager.getIntance().sendInWorkMessageAtFront(3002);
		DataManager.getIntance().defaultLogin();

		TextMessageInfo temp = createTextMessage(null);
		eventMessageSendAdd(temp);
	}

	/**
	 * Toggles playback of the previewed audiocon; the button shows stop first and goes back to
	 * play if playback is being stopped.
	 */
	public void audioConPrePlay() {
		audioconSelectPlayButton
				.setBackgroundResource(R.drawable.audiocon_btn_stop_l);
		// Stopping also releases audio focus, as after every audio end here.
		if (selectedAudioConItem.isAudioConPlay()) {
			selectedAudioConItem.setAudioConPlay(false);
			IMManager.getInstance().stopAudioCon(); // 음성이모티콘 정지
			audioconSelectPlayButton
					.setBackgroundResource(R.drawable.audiocon_btn_play_l);
			audioManager.abandonAudioFocus(mAudioFocusChangeListener);
		} else {
			selectedAudioConItem.setAudioConPlay(true);

			// Built-in clips store a resource id in their path; others store a file path.
			if (selectedAudioConItem.isResource()) {
				int resId = Integer.parseInt(selectedAudioConItem.getPath());
				IMManager.getInstance().playAudioCon(resId);
			} else {
				IMManager.getInstance().playAudioCon(
						selectedAudioConItem.getPath());
			}
		}
	}

	/**
	 * Sends the previewed audiocon as a voice message (content type 1, message type 1) through the
	 * recording path, but only while no other audiocon send is pending.
	 */
	public void audioConSendMessage() {
		String audioCon = selectedAudioConItem.getName();
		IMLog.w("[TALKY]", "audioCon select : " + audioCon);
		// audioConStreamId non-zero means the last clip is still sending, so only a warning is
		// logged.
		if (audioConStreamId == 0) {

			AudioMessageInfo audioMessageInfo = new AudioMessageInfo("S");
			audioMessageInfo.setContentsType(1);
			Attachment attachment = new Attachment();

			attachment.setStat(MIMSConst.ATTACH_STAT_AUDIO_NONE);
			audioMessageInfo.addAttachment(attachment);

			// Message type 1 marks a clip; recordings from the record button use 2.
			audioMessageInfo.setMessageType(1);
			audioMessageInfo.setThreadID(SessionContext.getInstance()
					.getActiveConversation().getThreadID());
			audioMessageInfo.setConvID(SessionContext.getInstance()
					.getActiveConversation().getConvID());
			String TempTo = "";
			for (int i = 0; i < SessionContext.getInstance()
					.getActiveConversation().getpList().getSize(); i++) {
				audioMessageInfo.addRecipient(SessionContext.getInstance()
						.getActiveConversation().getpList().getAt(i));
				TempTo += SessionContext.getInstance().getActiveConversation()
						.getpList().getAt(i);
				if (i != SessionContext.getInstance().getActiveConversation().getpList().getSize() - 1) {
					TempTo += ",";
				}
			}
			audioMessageInfo.setConfirmYN(true);
			audioMessageInfo.setConv(SessionContext.getInstance().getActiveConversation());
			audioMessageInfo.setTo(TempTo);

			// Clip bytes are read from the raw resource or from the file, in the same way in both
			// cases.
			IMAudio ima = null;
			if (selectedAudioConItem.isResource()) {
				ima = getAudioConData(Integer.parseInt(selectedAudioConItem.getPath()));
			} else {
				ima = getAudioConData(selectedAudioConItem.getPath());
			}

			// If loading failed, nothing is sent and the lock stays at 0.
			if (ima != null) {
				selectedAudioConItem.setAudioConSend(true);
				audioMessageInfo.addAudio(ima);
				// The lock is set to this stream's id before sending; sendAudioConFinish clears it
				// when codes 1014, 1015 or 1040 report this stream.
				audioConStreamId = audioMessageInfo.getStreamID();
				startAudio(audioMessageInfo);
				AudioConList.getInstance(this).setFindIdRecent(
						selectedAudioConItem);
				updateDataAudioCon();
			}
		} else {
			IMLog.w("[TALKY]", "audioCon select audioConStreamId == 0: ");
		}
	}

	/**
	 * Clears the audiocon lock only for the matching stream, so the end of a normal recording
	 * leaves a pending clip locked.
	 */
	public void sendAudioConFinish(AudioMessageInfo msg) {
		if (audioConStreamId == msg.getStreamID()) {
			audioConStreamId = 0;
		}
	}

	/**
	 * Closes the preview panel, shows the pager again and releases audio focus.
	 */
	public void audioConMessageCancle() {
		audioConViewPager.setVisibility(View.VISIBLE);
		audioconSelectLinear.setVisibility(View.GONE);
		audioManager.abandonAudioFocus(mAudioFocusChangeListener);

	}

	/**
	 * Loads a raw AMR resource into an IMAudio with index 1; any exception is logged and the
	 * IMAudio may come back without data.
	 */
	public IMAudio getAudioConData(int audioResId) {

		InputStream audioStream = null;
		IMAudio ima = null;
		try {
			ima = new IMAudio();
			audioStream = getResources().openRawResource(audioResId);
			// The header "#!AMR\n" is 6 characters long.
			int magicNumberLen = "#!AMR\n".length();

			// AMR 헤더를 건너뛰고 음성 데이터만 읽는다
			int audioLen = audioStream.available() - magicNumberLen;
			// The buffer is the available byte count less the header: 1006 available bytes give a
			// 1000-byte buffer. The first read takes the header into the buffer, and the second
			// reads the data over it from index 0.
			byte[] audioData = new byte[audioLen];
			audioStream.read(audioData, 0, magicNumberLen);
			audioStream.read(audioData, 0, audioLen);
			ima.setbAudio(audioData);
			ima.setIndex(1);
			ima.setLength(audioData.length);

		} catch (Exception e) {
			IMLog.w("[TALKY]", "getAudioConData error : " + e);
		} finally {
			if (audioStream != null) {
				try {
					audioStream.close();
				} catch (Exception e) {
				}
			}
		}
		return ima;
	}

	// 파일 audio

	public IMAudio getAudioConData(String audioFilePath) {

		// The file version of the loader, with the same header handling and buffer size as the
		// resource version.
		InputStream audioStream = null;
		IMAudio ima = null;
		try {
			ima = new IMAudio();

			audioStream = new FileInputStream(audioFilePath);

			int magicNumberLen = "#!AMR\n".length();

			int audioLen = audioStream.available() - magicNumberLen;
			byte[] audioData = new byte[audioLen];
			audioStream.read(audioData, 0, magicNumberLen);
			audioStream.read(audioData, 0, audioLen);
			ima.setbAudio(audioData);
			ima.setIndex(1);
			ima.setLength(audioData.length);

		} catch (Exception e) {
			IMLog.w("[TALKY]", "getAudioConData error : " + e);
		} finally {
			if (audioStream != null) {
				try {
					audioStream.close();
				} catch (Exception e) {
				}
			}
		}
		return ima;
	}

	/**
	 * Rebuilds the dot bar for a tab's page list: one dot per page, up to VIEWPAGE_MAX_SIXE dots,
	 * with page 1 marked as selected.
	 */
	public void initMark(ArrayList<PackageItem> currentList) {
		emoticonTopMark.removeAllViews();
		int mMaxViewPagerSize = VIEWPAGE_MAX_SIXE;
		// mMaxPosition keeps the real page count, which onPageSelected compares with the dot
		// limit.
		mMaxPosition = currentList.size();

		// Four pages give four dots; fifteen pages still give ten.
		if (VIEWPAGE_MAX_SIXE >= currentList.size()) {
			mMaxViewPagerSize = currentList.size();
		}

		// Each dot gets weight 1 so the dots share the bar's width evenly.
		for (int i = 0; i < mMaxViewPagerSize; i++) {
			ImageView iv = new ImageView(getApplicationContext());
			iv.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			LinearLayout.LayoutParams lparam = (LinearLayout.LayoutParams) iv
					.getLayoutParams();
			lparam.weight = 1.0f;
			iv.setLayoutParams(lparam);
			// Audiocon and sticker dots are time, selected, plain dots, then more; four pages give
			// time, selected, plain, more.
			switch (mCurrentEmoticonView) {
			case TAB_AUDIOCON:
			case TAB_STICKER: // 왼쪽 시간 아이콘, 오른쪽 더보기 아이콘
				if (i == 0) {
					iv.setImageResource(R.drawable.emoticon_btn_time_nor);
				} else if (i == (mMaxViewPagerSize - 1)) {
					iv.setImageResource(R.drawable.emoticon_btn_more_nor);
				} else if (i == 1) { // 첫페이지시작부분
					// 기본 1번째 페이지가 나오기 때문에 선택 값 주기
					iv.setImageResource(R.drawable.emoticon_control_sel);
				} else {
					iv.setImageResource(R.drawable.emoticon_control_nor);
				}
				break;
			// The emoticon tab has no "more" dot, so its last page is drawn as a plain dot.
			case TAB_EMOTICON: // 이모티콘은 더보기 버튼 제외
				if (i == 0) {
					iv.setImageResource(R.drawable.emoticon_btn_time_nor);
				} else if (i == 1) {
					iv.setImageResource(R.drawable.emoticon_control_sel);
				} else {
					iv.setImageResource(R.drawable.emoticon_control_nor);
				}
				break;
			}
			emoticonTopMark.addView(iv);
		}

		IMLog.w("[TALKY]", "initMark  t = " + emoticonTopMark.getChildCount());
	}

	@Override
	public void onPageScrollStateChanged(int position) {
		IMLog.d("[TALKY]", "MsgList onPageScrollStateChanged == " + position);
	}

	@Override
	public void onPageScrolled(int position, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int position) {
		IMLog.d("[TALKY]", "MsgList onPageSelected == " + position);

		// Fewer than ten pages map one page to one dot; exactly ten or more use the mapping in
		// emoticonViewPagerChangeMAX.
		if (mMaxPosition < VIEWPAGE_MAX_SIXE) {
			emoticonViewPagerChange(position);
		} else {
			emoticonViewPagerChangeMAX(position);
		}
	}

	/**
	 * On resume, shows the receive picture if a voice stream for this conversation was stored
	 * while the screen was away, then clears it; otherwise it resets the record button.
	 */
	public void audioStateChange() {

		// The stored stream is consumed here, so the receive picture is shown once.
		if (DataManager.getIntance().streamingaudioMsg != null
				&& isConvID(DataManager.getIntance().streamingaudioMsg)) {
			audio_btn
					.setBackgroundResource(R.drawable.main_btn_mike_receive);
			DataManager.getIntance().streamingaudioMsg = null;
		} else {
			audio_btn.setBackgroundResource(R.drawable.main_btn_mike_nor);
			DataManager.getIntance().setAudioSeanch(false);
		}
	}

	// 업그레이드 버전 체크 부분

	public void UpgradeCheck(Message msg) {
		// Passes a Result whose addition is an UpgradeInfo to the handler, so the dialog is built
		// on the UI thread; anything else is ignored.
		Result result = (Result) msg.obj;

		if (result != null && result.getAddition() != null
				&& result.getAddition() instanceof UpgradeInfo) {
			Message hMsg2 = Message.obtain();
			hMsg2.what = EVENT_UPGRADE_PROCESS;
			hMsg2.obj = msg.obj;
			handlerMsg.sendMessage(hMsg2);
		}
	}

	/**
	 * Shows one upgrade dialog when the offered version is newer than the stored one or the
	 * upgrade is required, stores the new version and URL, and defers the dialog while the
	 * password screen is up.
	 */
	public void upgradePopup(UpgradeInfo upgradeInfo) {

		if (upgradeInfo != null) {
			boolean isUpgradePopup = false;

			String versionInfo = ((PersonalSystemConfig) DataManager
					.getIntance().getSystemConfig(this)).getNewVersionInfo();
			// The version is stored below, so one offer shows once: stored "1.0" and offered "1.1"
			// show the dialog and store "1.1"; offered "1.1" again compares equal and shows only
			// if required.
			if (Utils.compareString(upgradeInfo.getVersion(), versionInfo) > 0) // 현재버전과
																				// 비교해서
																				// 높으면
																				// true
			{
				isUpgradePopup = true;
			}

			// An open dialog (mUpgradePopupExecuted) blocks a second one.
			if ((isUpgradePopup || upgradeInfo.isRequireUpgrade()) && !mUpgradePopupExecuted) {
				String message;
				if (upgradeInfo.isRequireUpgrade()) {
					isRequireUpgrade = true;
					message = getString(R.string.upgrade_Require_inof_contants);
				} else {
					isRequireUpgrade = false;
					message = getString(R.string.upgrade_inof_contants);
				}

				if (upgradeInfo.getReleaseNote() != null) {
					message += "\n" + upgradeInfo.getReleaseNote();
				}

				// 버전체크후 링크 주소 받는 부분
				((PersonalSystemConfig) DataManager.getIntance()
						.getSystemConfig(this)).setNewVersionInfo(upgradeInfo
						.getVersion());
				((PersonalSystemConfig) DataManager.getIntance()
						.getSystemConfig(this)).setNewVersionUrl(upgradeInfo
						.getDownloadURL());

				((PersonalSystemConfig) DataManager.getIntance()
						.getSystemConfig(this)).store();

				// popup 표시 부분
				if (mUpgradePopupExecuted == false) {
					// Reshow reuses the stored dialog, or, with the password screen up, switches
					// to waiting for the password.
					if (mUpgradePopupReShow)
					{
						if (!PassWordActivity.mPassWordActivityShowing) {
							try {
								if (mUpgradePopupInstance != null) {
									mUpgradePopupInstance.show();
									mUpgradePopupExecuted = true;
									mUpgradePopupReShow = false;
								}
							} catch (Exception e) {
							}
						} else {
							mUpgradePopupPasswordAdjust = true;
							mUpgradePopupReShow = false;
						}
						return;
					}
					// A dialog that waited for the password screen is shown once that screen is
					// gone; otherwise it keeps waiting.
					if (mUpgradePopupPasswordAdjust) {
						if (!PassWordActivity.mPassWordActivityShowing) {
							try {
								mUpgradePopupInstance.show();
								mUpgradePopupExecuted = true;
								mUpgradePopupPasswordAdjust = false;
							} catch (Exception e) {
							}
						} else {
							mUpgradePopupPasswordAdjust = true;
						}
						return;
					}
					// The dialog is built once and kept in mUpgradePopupInstance; later calls only
					// show it again.
					if (mUpgradePopupInstance == null) {
						Activity ac = getParent();

						if (ac == null) {
							ac = this;
						}
						String positiveButton = getString(R.string.popup_ok_button_string);
						String NegativeButton = getString(R.string.button_cancel);

						upgradePopup = new AlertDialog.Builder(ac);
						upgradePopup.setTitle(getString(R.string.upgrade_inof));
						upgradePopup.setMessage(message);

						// OK opens the stored download URL and clears the pending offer.
						upgradePopup.setPositiveButton(positiveButton,
								new Dialog.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {

										updateDownloadUrl();
										DataManager.getIntance()
												.setUpgradeInfo(null);
										mUpgradePopupExecuted = false;
									}
								});

						// Cancel closes the dialog; for a required upgrade it also finishes the
						// screen through EVENT_ACTIVITY_FINISH.
						upgradePopup.setNegativeButton(NegativeButton,
								new Dialog.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										if (isRequireUpgrade) {
											mUpgradePopupExecuted = false;
											handlerMsg
													.sendEmptyMessage(EVENT_ACTIVITY_FINISH);
										} else {
											mUpgradePopupExecuted = false;
										}
										DataManager.getIntance().setUpgradeInfo(
												null);
									}
								});

						// Not cancelable, so the user must choose one of the two buttons.
						upgradePopup.setCancelable(false);
						mUpgradePopupInstance = upgradePopup.create();

						if (!PassWordActivity.mPassWordActivityShowing) {

							try {
								if (mUpgradePopupInstance != null) {
									mUpgradePopupInstance.show();
									mUpgradePopupExecuted = true;
								}
							} catch (Exception e) {
							}
						} else {
							mUpgradePopupPasswordAdjust = true;
						}
						return;
					} else {
						try {
							if (!PassWordActivity.mPassWordActivityShowing) {
								mUpgradePopupInstance.show();
								mUpgradePopupExecuted = true;
							} else {
								mUpgradePopupPasswordAdjust = true;
							}
						} catch (Exception e) {
						}
					}

				}
			}
		}
	}

	// 버전다운 링크 이동 부분
	public void updateDownloadUrl() {
		// Opens the stored download URL with ACTION_VIEW; with no app to handle it, a toast says
		// so.
		try {
			String updateUrl = ((PersonalSystemConfig) DataManager.getIntance()
					.getSystemConfig(this)).getNewVersionUrl();
			Intent marketIntent = new Intent(Intent.ACTION_VIEW);
			marketIntent.setData(Uri.parse(updateUrl));

			MessageListActivity.this.startActivity(marketIntent);
		} catch (ActivityNotFoundException anfe) {
			Toast.makeText(this, "No application found to open the update link", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Maps a page in a list of ten or more pages onto the ten dots: page 0 to the time dot, the
	 * last page to the more dot, and every other page to a middle dot (1 to 8) that moves one step
	 * per page change.
	 */
	public void emoticonViewPagerChangeMAX(int position) {
		emoticonClickViewpager = position;
		switch (mCurrentEmoticonView) {
		case TAB_AUDIOCON:
		case TAB_STICKER:
			boolean ViewpagerCahngechaek;
			// A lower page than the last one means the user moved back.
			if (position < mPrevPosition) // 이전페이지 체크
			{
				ViewpagerCahngechaek = true;
			} else {
				ViewpagerCahngechaek = false;
			}
			// Forward moves the middle dot up until 8, backward moves it down until 1, so the dot
			// stops at either end while pages keep changing.
			if ((8 > viewPagerPosition) && (!ViewpagerCahngechaek))
			{
				viewPagerPosition = (ViewpagerCahngechaek) ? (viewPagerPosition - 1)
						: (viewPagerPosition + 1);
			} else if ((1 < viewPagerPosition) && ViewpagerCahngechaek) {

				viewPagerPosition = (ViewpagerCahngechaek) ? (viewPagerPosition - 1)
						: (viewPagerPosition + 1);
			}

			// Coming back from the last page onto the page before it with dot 7 puts the dot on 8;
			// moving forward onto page 1 with dot 2 puts it on 1.
			if ((ViewpagerCahngechaek == true)
					&& (mMaxPosition - 2 == position)
					&& (viewPagerPosition == 7)) {
				viewPagerPosition = 8;
			} else if ((ViewpagerCahngechaek == false) && (position == 1)
					&& (viewPagerPosition == 2)) {
				viewPagerPosition = 1;
			}

			// The old page's dot is cleared: the time dot for page 0, the more dot for the last
			// page, otherwise the middle dot saved last time.
			if (mPrevPosition == 0) // 이전 페이지위치의 인디케이터 해제
			{
				((ImageView) emoticonTopMark.getChildAt(mPrevPosition))
						.setImageResource(R.drawable.emoticon_btn_time_nor);
			} else if (mMaxPosition - 1 == mPrevPosition) {
				((ImageView) emoticonTopMark
						.getChildAt((VIEWPAGE_MAX_SIXE - 1)))
						.setImageResource(R.drawable.emoticon_btn_more_nor);
			} else {
				if (viewSavePrevPosition != 0)
				{
					((ImageView) emoticonTopMark
							.getChildAt(viewSavePrevPosition))
							.setImageResource(R.drawable.emoticon_control_nor);
				}
			}

			// The new page's dot is highlighted, and the more dot is always child 9 whatever the
			// page count.
			if (position == 0) // position 위치 선택
			{
				((ImageView) emoticonTopMark.getChildAt(position))
						.setImageResource(R.drawable.emoticon_btn_time_sel);
			} else if (mMaxPosition - 1 == position) {
				((ImageView) emoticonTopMark
						.getChildAt((VIEWPAGE_MAX_SIXE - 1)))
						.setImageResource(R.drawable.emoticon_btn_more_sel);
			} else {
				((ImageView) emoticonTopMark.getChildAt(viewPagerPosition))
						.setImageResource(R.drawable.emoticon_control_sel);
			}

			// The left arrow turns on from page 9 and off at page 1; pages in between keep its
			// last state.
			if (VIEWPAGE_MAX_SIXE - 1 <= position) {
				emoticonTopLeftArrow
						.setImageResource(R.drawable.emoticon_btn_arrow_left_nor);
				emticonArrowLeftChaek = true;
			} else if (position == 1) {
				emoticonTopLeftArrow
						.setImageResource(R.drawable.emoticon_btn_arrow_left_dis);
				emticonArrowLeftChaek = false;
			}

			// The right arrow stays on while at least nine pages remain after this one; with 15
			// pages that is pages up to 5, and it turns off at page 13.
			if (position <= (mMaxPosition - 1) - (VIEWPAGE_MAX_SIXE - 1)) {
				emoticonTopRightArrow
						.setImageResource(R.drawable.emoticon_btn_arrow_right_nor);
				emticonArrowRightChaek = true;

			} else if ((mMaxPosition - 2) == position) {
				emoticonTopRightArrow
						.setImageResource(R.drawable.emoticon_btn_arrow_right_dis);
				emticonArrowRightChaek = false;
			}

			break;
		// The emoticon tab uses the page number directly as the dot index.
		case TAB_EMOTICON:
			if (mPrevPosition == 0) {
				((ImageView) emoticonTopMark.getChildAt(mPrevPosition))
						.setImageResource(R.drawable.emoticon_btn_time_nor);
			} else {
				((ImageView) emoticonTopMark.getChildAt(mPrevPosition))
						.setImageResource(R.drawable.emoticon_control_nor);
			}

			if (position == 0) // position 위치 선택
			{
				((ImageView) emoticonTopMark.getChildAt(position))
						.setImageResource(R.drawable.emoticon_btn_time_sel);
			} else {
				((ImageView) emoticonTopMark.getChildAt(position))
						.setImageResource(R.drawable.emoticon_control_sel);
			}
			break;
		}
		// The dot and page are saved for the next change.
		viewSavePrevPosition = viewPagerPosition;
		mPrevPosition = position;
	}

	/**
	 * Lists with fewer than ten pages: each page is its own dot, so clearing the old one and
	 * setting the new one is a direct index.
	 */
	public void emoticonViewPagerChange(int position) {
		emoticonClickViewpager = position;
		switch (mCurrentEmoticonView) {
		case TAB_AUDIOCON:
		case TAB_STICKER:
			if (mPrevPosition == 0) {
				((ImageView) emoticonTopMark.getChildAt(mPrevPosition))
						.setImageResource(R.drawable.emoticon_btn_time_nor);
			} else if (mMaxPosition - 1 == mPrevPosition) {
				((ImageView) emoticonTopMark.getChildAt(mPrevPosition))
						.setImageResource(R.drawable.emoticon_btn_more_nor);
			} else {
				((ImageView) emoticonTopMark.getChildAt(mPrevPosition))
						.setImageResource(R.drawable.emoticon_control_nor);
			}

			if (position == 0) // position 위치 선택
			{
				((ImageView) emoticonTopMark.getChildAt(position))
						.setImageResource(R.drawable.emoticon_btn_time_sel);
			} else if (mMaxPosition - 1 == position) {
				((ImageView) emoticonTopMark.getChildAt(position))
						.setImageResource(R.drawable.emoticon_btn_more_sel);
			} else {
				((ImageView) emoticonTopMark.getChildAt(position))
						.setImageResource(R.drawable.emoticon_control_sel);
			}
			break;
		case TAB_EMOTICON:
			if (mPrevPosition == 0) {
				((ImageView) emoticonTopMark.getChildAt(mPrevPosition))
						.setImageResource(R.drawable.emoticon_btn_time_nor);
			} else {
				((ImageView) emoticonTopMark.getChildAt(mPrevPosition))
						.setImageResource(R.drawable.emoticon_control_nor);
			}

			if (position == 0) // position 위치 선택
			{
				((ImageView) emoticonTopMark.getChildAt(position))
						.setImageResource(R.drawable.emoticon_btn_time_sel);
			} else {
				((ImageView) emoticonTopMark.getChildAt(position))
						.setImageResource(R.drawable.emoticon_control_sel);
			}
			break;
		}
		// Saved for the next change.
		mPrevPosition = position;
	}

	/**
	 * In hold mode, locks the screen to its current orientation while recording; toggle mode
	 * leaves it unlocked.
	 */
	public void screenChangeEvent() {

		// 녹음 중 화면이 회전하지 않도록 현재 방향으로 고정한다
		if (bSystemConfigBPT) {
			// This local Display shadows the field of the same name.
			WindowManager windowManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
			Display display = windowManager.getDefaultDisplay();
			int orientationInt = display.getOrientation();

			// When isTablePcCheck is true, rotation 0 is treated as landscape, so every rotation
			// maps to the orientation 90 degrees further on than in the other branch.
			if (DataManager.getIntance().isTablePcCheck()) {
				switch (orientationInt) {
				case Surface.ROTATION_0:
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					break;
				case Surface.ROTATION_90:
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
					break;
				case Surface.ROTATION_180:
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
					break;
				case Surface.ROTATION_270:
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					break;
				}
			} else {

				switch (orientationInt) {
				case Surface.ROTATION_0:
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					break;
				case Surface.ROTATION_90:
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					break;
				case Surface.ROTATION_180:
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
					break;
				case Surface.ROTATION_270:
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
					break;
				}
			}
		}
	}

	/**
	 * Loads the audiocon, sticker and, with isSet, emoticon lists; downloaded sticker images are
	 * decoded on a worker thread, and with isSet the three pager adapters are built.
	 */
	public void contentsDataLoad(boolean isSet)
	{
		AudioConList.getInstance(this).load();
		StickerList.getInstance(this).load();
		m_stickerList = StickerList.getInstance(this).getStickerArrayList(); // 스티커
																				// 리스트
		if (isSet) {
			EmoticonList.getInstance(this).load();
		}
		// 리소스가 아닌 스티커 이미지는 별도 thread에서 decode
		contentsthread = new Thread(new Runnable() {
			// For every downloaded sticker package, each item gets its input-box image from its
			// path and its list and message thumbnails from its first animation frame.
			public void run() {

				for (int i = 0; i < m_stickerList.size(); i++) {
					if (!m_stickerList.get(i).isResource()) {
						if (m_stickerList.get(i).getContentsList() != null) {
							for (int j = 0; j < m_stickerList.get(i)
									.getContentsList().size(); j++) {
								((StickerItem) m_stickerList.get(i).getContentsList().get(j))
										.setInputBoxitem(Drawable
												.createFromPath(((StickerItem) m_stickerList
														.get(i)
														.getContentsList()
														.get(j))
														.getStickerInputBoxResId()));
								((StickerItem) m_stickerList.get(i).getContentsList().get(j))
										.setListitem(Drawable
												.createFromPath(((StickerItem) m_stickerList
														.get(i)
														.getContentsList()
														.get(j)).getAniResIdList()
														.get(0)));
								((StickerItem) m_stickerList.get(i).getContentsList().get(j))
										.setMsgthumbitem(Drawable
												.createFromPath(((StickerItem) m_stickerList
														.get(i)
														.getContentsList()
														.get(j)).getAniResIdList()
														.get(0)));
							}
						}
					}
				}

				// The thread interrupts itself as it ends; EVENT_CONTENTS_END also interrupts it
				// if still alive.
				contentsthread.interrupt();
			}
		});
		contentsthread.start();
		// The adapters are built at once and do not wait for the decode thread; the starting pages
		// are 0, 3 and 2, as in contentsInit.
		if (isSet) {
			audioConAdapter = new ExerAdapter(this, AudioConList.getInstance(MessageListActivity.this).getAudioConArrayList());
			audioConAdapter.setType(MIMSConst.TYPE_AUDIOCON);
			audioConViewPager.setAdapter(audioConAdapter);
			audioConViewPager.setCurrentItem(0);

			stickerAdapter = new ExerAdapter(this, m_stickerList);
			stickerAdapter.setType(MIMSConst.TYPE_STICKER);
			stickerViewPager.setAdapter(stickerAdapter);
			stickerViewPager.setCurrentItem(3);

			emoticonAdapter = new ExerAdapter(this, EmoticonList.getInstance(MessageListActivity.this).getEmoticonArrayList());
			emoticonAdapter.setType(MIMSConst.TYPE_EMOTICON);
			emoticonViewPager.setAdapter(emoticonAdapter);
			emoticonViewPager.setCurrentItem(2);
		}
	}

	// Market 에서 돌아 왔을때 갱신
	public void contents_Market_DataLoad(boolean isSet) {

		// Same loading as contentsDataLoad but on the calling thread, so the stickers are decoded
		// before the market return path resets the tabs.
		AudioConList.getInstance(this).load();
		StickerList.getInstance(this).load();
		m_stickerList = StickerList.getInstance(this).getStickerArrayList(); // 스티커
																				// 리스트
		if (isSet) {
			EmoticonList.getInstance(this).load();
		}

		// Decodes the same three images per downloaded sticker as contentsDataLoad's thread.
		for (int i = 0; i < m_stickerList.size(); i++) {
			if (!m_stickerList.get(i).isResource()) {
				if (m_stickerList.get(i).getContentsList() != null) {
					for (int j = 0; j < m_stickerList.get(i)
							.getContentsList().size(); j++) {
						((StickerItem) m_stickerList.get(i).getContentsList().get(j))
								.setInputBoxitem(Drawable
										.createFromPath(((StickerItem) m_stickerList.get(i)
												.getContentsList().get(j))
												.getStickerInputBoxResId()));
						((StickerItem) m_stickerList.get(i).getContentsList().get(j))
								.setListitem(Drawable
										.createFromPath(((StickerItem) m_stickerList
												.get(i).getContentsList()
												.get(j)).getAniResIdList()
												.get(0)));
						((StickerItem) m_stickerList.get(i).getContentsList().get(j))
								.setMsgthumbitem(Drawable
										.createFromPath(((StickerItem) m_stickerList
												.get(i).getContentsList()
												.get(j)).getAniResIdList()
												.get(0)));
					}
				}
			}
		}
	}

	/**
	 * Rebuilds the three pager adapters from the loaded lists; reached through EVENT_CONTENTS_END
	 * on the UI thread and sets IsInitEmoticon back to true.
	 */
	public void contentsInit() // 컨텐츠 로딩이 끝나면 init 해줘야한다.
	{

		IsInitEmoticon = true;
		audioConAdapter = new ExerAdapter(this, AudioConList.getInstance(MessageListActivity.this).getAudioConArrayList());
		audioConAdapter.setType(MIMSConst.TYPE_AUDIOCON);
		audioConViewPager.setAdapter(audioConAdapter);
		audioConViewPager.setCurrentItem(0);

		stickerAdapter = new ExerAdapter(this, StickerList.getInstance(MessageListActivity.this).getStickerArrayList());
		stickerAdapter.setType(MIMSConst.TYPE_STICKER);
		stickerViewPager.setAdapter(stickerAdapter);
		stickerViewPager.setCurrentItem(3);

		emoticonAdapter = new ExerAdapter(this, EmoticonList.getInstance(MessageListActivity.this).getEmoticonArrayList());
		emoticonAdapter.setType(MIMSConst.TYPE_EMOTICON);
		emoticonViewPager.setAdapter(emoticonAdapter);
		emoticonViewPager.setCurrentItem(2);
	}

	/**
	 * Worker for the lookup dialog: runs lookupContact off the UI thread, then posts the lookup
	 * code to the handler, which closes the dialog and opens the contact screen.
	 */
	private class ProgressThread extends Thread {
		Handler handler;
		int state;

		ProgressThread(Handler h, int state) {
			handler = h;
			this.state = state;
		}

		@Override
		public void run() {
			Message msg = Message.obtain();

			// Only the lookup state runs work; any other state posts a message with what 0, which
			// the handler ignores.
			if (state == LOOKUP_CONTACT_PROGRESS_DIALOG) {
				lookupContact();
				msg.what = LOOKUP_CONTACT_PROGRESS_DIALOG;
			}

			// Posted even when the lookup failed; the handler then finds profileUpdate null and
			// opens nothing.
			handler.sendMessage(msg);
		}

	}

}
