/*
 * Holds shared integer codes that screens compare against: context menu item ids, request codes
 * passed to startActivityForResult and matched in onActivityResult, handler message codes, input
 * and crop ids, message-list modes, and one boolean switch. Each group sits in its own numeric
 * block (small integers, 100s, 10000s, 20000s, 30000s), so every integer value here is distinct
 * across the whole class. BookmarkSetActivity, for one, starts its input screen with
 * INTENT_SETTING_INPUT_RESUTL_ID and checks for the same value when the result returns.
 */
package com.norvono.im.ui;

public class Command {
	/**
	 * Menu item ids must stay unique within one menu, because the selected item is told apart by
	 * this number alone.
	 */
	public final static int CONTEXTMENU_CONVERSATION_MOVEMSG 			= 100;	
	public final static int CONTEXTMENU_CONVERSATION_SENDTEXT 			= 101;	
	public final static int CONTEXTMENU_CONVERSATION_SENDCAMERA 			= 102;	
	public final static int CONTEXTMENU_CONVERSATION_SENDPICTURE 			= 103;
	public final static int CONTEXTMENU_CONVERSATION_CONTACTINFO 			= 104;
	
	public final static int CONTEXTMENU_FRIENDLIST_USERINFO 		= 105;
	public final static int CONTEXTMENU_FRIENDLIST_CALL 			= 106;
	
	public final static int CONTEXTMENU_MESSAGELIST_TEXTMSG_COPY 	= 107;
	
	
	/**
	 * Request codes come back unchanged in onActivityResult, so two screens sharing a code would
	 * have their results handled by the same branch.
	 */
	public final static int INTENT_PICTURE_RESULT_ID 	= 10001;
	public final static int INTENT_CAMERA_RESULT_ID 	= 10002;
	public final static int INTENT_CROP_CAMERA_RESULT_ID 	= 10003;
	public final static int INTENT_CROP_PICTURE_RESULT_ID 	= 10004;
	public final static int INTENT_SETTING_INPUT_RESUTL_ID = 10005;
	public final static int INTENT_SETTING_WEBVIEW_RESUTL_ID = 10006;
	public final static int INTENT_MESSAGELIST_ACTIVITY = 10007;
	public final static int INTENT_PICTURE_VIEW_RESULT_ID = 10008;
	public final static int RESULT_MESSAGELIST_ACTIVITY_ID = 10009;
	public final static int RESULT_PASSWORD_ACTIVITY_ID = 10010;
	public final static int INTENT_VIDEO_RESULT_ID = 10011;
	public final static int INTENT_VIDEO_ALBUM_RESULT_ID = 10012;
	public final static int RESULT_NOTICE_ACTIVITY_ID = 10013;
	public final static int INTENT_SETTING_BOOKMARK_SET_RESUTL_ID = 10014;
	public final static int INTENT_PROFILE_CHECK = 10015;
	public final static int INTENT_DETAIL_INFO_RESULT_ID = 10016;
	public final static int INTENT_IMG_LARGE_RESULT_ID 	= 10017;
	public final static int INTENT_MARKET_RESULT_ID 	= 10018;
	
	/**
	 * Small what values for Handler messages; they only need to differ from other codes handled by
	 * the same handler.
	 */
	public final static int HANDLER_MSG_INTRO = 1;
	public final static int HANDLER_MSG_SELECT_TIMER = 2;
	public final static int HANDLER_MSG_FILE_DB_INSERT = 3;
	public final static int HANDLER_MSG_FILE_DB_INSERT_THREAD = 4;
	public final static int HANDLER_MSG_INTRO_DB_CHANGE_END = 5;
	
	/**
	 * Kept in a 20000 block, apart from every other group here.
	 */
	public final static int INPUT_KEY_SHOW = 20000;
	public final static int FILE_SAVE_PICTURE_TIME = 20001;
	public final static int FILE_SAVE_CAMERA_TIME = 20002;
	public final static int USER_PIC_PICTURE_CROP = 20003;
	public final static int USER_PIC_CAMERA_CROP = 20004;
	
	/**
	 * Each mode is a single number, so a screen can hold its current mode in one int and switch on
	 * it.
	 */
	public final static int MESSAGE_NORMAL_MODE = 30000;
	public final static int MESSAGE_SAVEBOX_MODE = 30001;
	public final static int MESSAGE_DELETE_MODE = 30002;
	public final static int MESSAGE_NORMAL_SEND_MODE = 30003;
	public final static int MESSAGE_TEXT_SEND_MODE = 30004;
	public final static int MESSAGE_PICTURE_SEND_MODE = 30005;
	public final static int MESSAGE_CAMERA_SEND_MODE = 30006;
	public final static int MESSAGE_VIDEO_SEND_MODE = 30007;
	public final static int MESSAGE_VIDEO_ALBUM_SEND_MODE = 30008;
	
	/**
	 * Bookmark menu ids continue at 120, clear of the 100–107 block above.
	 */
	public final static int CONTEXTMENU_BOOKMARK_ITEM_DEL = 120;
	public final static int CONTEXTMENU_BOOKMARK_ITEM_ALL_DEL = 121;
	
	/**
	 * As a static final boolean it is inlined into each class that reads it, so changing it needs
	 * those classes rebuilt.
	 */
	public final static boolean IS_T_STORE = false;
}
