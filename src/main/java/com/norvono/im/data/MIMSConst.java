/*
 * Holds the app-wide constants for the messaging data layer: build identifiers, phone-number
 * prefixes, storage directory and file names, result codes, connection and screen states,
 * attachment and transfer status codes, and timeouts. Almost every member is a static final
 * primitive or String. The exceptions are two non-final counters, C2DM_COUNT and NOTI_COUNT, which
 * are state shared by every class that touches them. Directory paths that contain a separator are
 * built from FILE_SP, which is read from the JVM once, when the class is first loaded.
 */
package com.norvono.im.data;

/**
 * Has only static members, so it carries no per-instance state; the values below are compared with
 * == by whatever code uses them.
 */
public class MIMSConst {
	public static final String CORE_SKU = "HM-133-ANDROID-1.0-NONSS";
	public static final String LAUNCHER_SKU = "HM-133-MGR-W-1.0-NONSS";
	public static final String MIMS_VERSION = "1.5.6";
    public static final String LAUNCHER_VERSION = "0.0.1";
    public static final int    MOBILE_NUMBER_LENGTH = 7;
    /**
     * Six three-digit prefixes separated by ';'. A caller has to split on ';' before testing a
     * number against them.
     */
    public static final String MOBILE_NUMBER_PREFIX = "010;011;016;017;018;019";
	/**
	 * The same six prefixes with the leading 0 replaced by 82; for example "010" becomes "8210".
	 * The order matches MOBILE_NUMBER_PREFIX, so the same index pairs the two forms.
	 */
	public static final String MOBILE_NUMBER_PREFIX_T = "8210;8211;8216;8217;8218;8219";
	public static final String SERVICE_CHANNEL = "133";

	/**
	 * If this is split with String.split, it must be quoted, because ^ is a regex anchor there;
	 * StringTokenizer treats it literally.
	 */
	public static final String CONTACT_DELIM = "^";
	/**
	 * Fixed at class load, so every DIR_* value built from it keeps that separator for the life of
	 * the process.
	 */
	public static final String FILE_SP = System.getProperty("file.separator");				// default "/"
	public static final String LOG_TAG = "[TALKY]";

    public static final String DIR_NAME_MIMS_SAVEBOX = "savebox";
    public static final String DIR_MIMS_DOWNLOAD  = "MyFile";
    public static final String DIR_MIMS_CONFIG    = "system";
    /**
     * Relative paths containing a separator; with "/" this one is data/message. The root they are
     * resolved against is chosen by callers.
     */
    public static final String DIR_MIMS_MESSAGE   = "data" + FILE_SP + "message";
    public static final String DIR_MIMS_CONTACTS  = "data" + FILE_SP + "contracts";
    public static final String DIR_MIMS_PART      = "data" + FILE_SP + "part";
    public static final String DIR_CONTENTS       = "contents";
    public static final String DIR_AUDIO_FILE     = "audio";
    public static final String FILE_CONV_INFO     = "conv.inf";
    public static final String FILE_CONV_IDX      = "conv.idx";
    public static final String FILE_SAVEBOX_IDX      = "save.idx";
    public static final String FILE_MIMS_SECURE   = "secure.ini";
    public static final String FILE_MIMS_FMSECURE   = "fmsecure.ini";
    public static final String FILE_MIMS_CONFIG   = "mims.cfg";
    public static final String FILE_NO_MEMBER_JOIN  = "nmj";
	public static final String FILE_NO_AUTO_RESTART  = "nas";
	public static final String NOTIFICATION_CD = "61857;0;A001R00003;2;FmxData";
    /**
     * The message, part and contact postfixes are all ".dat", so the extension alone cannot tell
     * those files apart; their directories (DIR_MIMS_MESSAGE, DIR_MIMS_PART, DIR_MIMS_CONTACTS)
     * do.
     */
    public static final String FILE_POSTFIX_MSG   = ".dat";
    public static final String FILE_POSTFIX_PART  = ".dat";
    public static final String FILE_POSTFIX_CONTACT  = ".dat";
	public static final String FILE_POSTFIX_JPG   = ".jpg";

	public static final String DIR_PERSONAL_ROOT  = "talky";							// without separator
	/**
	 * Resolves to talky/.nomedia when FILE_SP is "/", and is built from DIR_PERSONAL_ROOT, which
	 * carries no trailing separator.
	 */
	public static final String DIR_PERSONAL_EXT_BASE  = DIR_PERSONAL_ROOT + MIMSConst.FILE_SP + ".nomedia";

    public static final String     FILE_PERSONAL_CONFIG = "person.cfg";

	public static final int LOGIN_DIV_FULL = 1;
	public static final int LOGIN_DIV_SERVER = 2;
	public static final int LOGIN_DIV_NONE = 0;

    /**
     * The result codes fall into ranges: 0 to 4 general outcomes, 101 to 133 operation failures,
     * 200 to 204 session, and 301 to 304 configuration. There are two success values, ERR_OK and
     * ERR_OK_LOGIN, so a test against ERR_OK alone misses a successful login.
     */
    public static final int ERR_OK                  = 0;    // OK, recv from/send to platform
    public static final int ERR_SYSTEM                         = 1;    // cannot open preference,...
    public static final int ERR_NETWORK                        = 2;    // cannot access network
    public static final int ERR_OK_LOGIN                       = 3;    // OK, login success
    public static final int ERR_STORAGE                        = 4;      // no storage space
    public static final int ERR_MISSING_USERID                 = 101;    // Missing UserID in preference
    public static final int ERR_MISSING_PASSWORD               = 102;    // Missing Password in preference
    public static final int ERR_NO_SECURE_FILE                 = 103;    // No secure file agreed by FIRST_PLATFORM
    public static final int ERR_LOGIN_NOT_MATCH                = 104;    // UserID and Password are not matched in FIRST_PLATFORM
    public static final int ERR_NET_SEND                       = 105;    // Socket send timeout
    public static final int ERR_SERVER_ERROR                   = 106;    // Server Error
    public static final int ERR_NET_RECV_TIMEOUT               = 107;    // Receive Timeout
    public static final int ERR_SECURE_SESSION                 = 108;    // HIGH : Need Secure Session between Client and Platform
    public static final int ERR_SERVER_DATA                    = 109;
    public static final int ERR_NET_RECV_ACK_TIMEOUT           = 110;
    public static final int ERR_SEND_RECV_MISMATCH             = 111;
    public static final int ERR_ON_AUDIO                       = 112;
    public static final int ERR_PLAYER_ERROR                   = 113;
    public static final int ERR_NO_AUTH_NUM                       = 114;
    public static final int ERR_MISMATCH_AUTH_NUM                       = 115;
    public static final int ERR_MAKE_SEND_PACKET               = 116;
    public static final int ERR_NO_RESP               			   = 117;
    public static final int ERR_NO_ACK               			   = 117;
    public static final int ERR_NO_FMSECURE_FILE                 = 118;
    public static final int ERR_FMSECURE_DATA                 = 119;
    public static final int ERR_CHANGE_PASSWORD                 = 120;
    public static final int ERR_PROVISIONING                       = 121;
    public static final int ERR_PERSONAL_INFO                       = 122;
    public static final int ERR_AUDIO_NOT_AVAIL                   = 123;
    public static final int ERR_CHECK_SUBSCRIBER = 124;
    public static final int ERR_SEND_VERIFICATION_SMS = 125;
    public static final int ERR_SMS_VERIFICATION = 126;
    public static final int ERR_TERMINATE_ACCOUNT = 127;
    public static final int ERR_NO_PLAY_FILE = 128;
    public static final int ERR_DOWNLOADING = 129;
    public static final int ERR_TERMINATED_AUDIO = 130;
    public static final int ERR_TELL_A_FRIEND = 131;
    public static final int ERR_URGENT_NOTICE = 132;
    public static final int ERR_SELF_SMS = 133;
    public static final int ERR_CONFIG_TEL_COUNTRY                       = 301;
    public static final int ERR_CONFIG_MOBILE                       = 302;
    public static final int ERR_CONFIG_NAME                       = 303;
    public static final int ERR_CONFIG_SAVE                       = 304;
    /**
     * The specific session errors below are this base plus 1 to 4 (201 to 204).
     */
    public static final int ERR_SESSION_BASE = 200;
    public static final int ERR_SESSION_PREEMPTED = 201;
    public static final int ERR_SESSION_REFUSED = 202;
    public static final int ERR_SESSION_UNKNOWN_USER = 203;
    public static final int ERR_SESSION_MISSING_USER = 204;


    /**
     * The IM states (1, 11, 21, 31) and the network states (0, 1, 2) overlap: STATE_IM_OFFLINE and
     * STATE_NET_3G are both 1. The two kinds must therefore be kept in separate variables.
     */
    public static final int  STATE_IM_ONLINE                   = 11;
    public static final int  STATE_IM_OFFLINE                  = 1;
    public static final int  STATE_IM_SVC_LOGIN                = 21;
    public static final int  STATE_IM_SVC_LOGOUT               = 31;
    public static final int  STATE_NET_OFF                     = 0;
    public static final int  STATE_NET_3G                      = 1;
    public static final int  STATE_NET_WIFI                    = 2;

    public static final int  COMPANY_SKT                       = 1;

    /**
     * Message content kinds. These numbers are separate from the TYPE_* file types below (50 to
     * 52), which are a different field.
     */
    public static final int  CONTENTS_TYPE_NO_ATTACH                       = 0;
    public static final int  CONTENTS_TYPE_AUDIO                       = 1;
    public static final int  CONTENTS_TYPE_ATTACH                      = 2;
    public static final int  CONTENTS_TYPE_AUDIOCON                      = 1;
    public static final int  CONTENTS_TYPE_STICKER                      = 3;

    // file type
    public static final int  TYPE_AUDIOCON                      = 50;
    public static final int  TYPE_STICKER                      = 51;
    public static final int  TYPE_EMOTICON                  = 52;

	// durations in ms
    public static final int  DEFAULT_MAX_RECORDING_TIME       =  180000;
    public static final int  DEFAULT_MIN_RECORDING_TIME       =  500;
    /**
     * 10 * 1048576 = 10,485,760 bytes (10 MiB). The L suffix makes the multiplication long
     * arithmetic.
     */
    public static final long MIN_STORAGE                      =  10 * 1048576L;
    /**
     * A count of attempts, not a duration.
     */
    public static final int  RETRY_LOGIN                      =  5;

	/**
	 * Taken as milliseconds like the durations above: 8000 is 8 s and 30000 is 30 s.
	 */
	public static final int  DEFAULT_KEEP_ALIVE_TIME                      =  8000;
	public static final int  DEFAULT_FAST_KEEP_ALIVE_TIME                      =  8000;
	public static final int  WIFI_KEEP_ALIVE                      =  30000;

    /**
     * Screen ids run consecutively from 0 to 16; a new screen needs an unused value such as 17 to
     * stay distinguishable.
     */
    public static final int  SCREEN_NOTHING                    = 0;
    public static final int  SCREEN_DETAIL_DIALOGUE            = 1;
    public static final int  SCREEN_LATEST_DIALOGUE            = 2;
    public static final int  SCREEN_LATEST_CONTACTS            = 3;
    public static final int  SCREEN_CONFIG                     = 4;
    public static final int  SCREEN_BOOKMARK                     = 5;
    public static final int  SCREEN_MEMBER_JOIN                     = 6;
    public static final int  SCREEN_PICTURE_VIEW                     = 7;
    public static final int  SCREEN_OTHER_VIEW                     = 8;
    public static final int  SCREEN_INTRO                     = 9;
    public static final int  SCREEN_LOCK_SCREEN                     = 10;
    public static final int  SCREEN_FRIEND_BLOCK                     = 11;
    public static final int  SCREEN_BACKGROUND_SET                     = 12;
    public static final int  SCREEN_BACKGROUND_SKIN                     = 13;
    public static final int  SCREEN_PASSWORD_SET                     = 14;
    public static final int  SCREEN_PASSWORD_LOCK_VIEW                     = 15;
    public static final int  SCREEN_VERSION_INFO                     = 16;

	public static final int  UPLOAD_PROFILE                      =  1;

    // c2dm time
	public static final int C2DM_TIMER= 30000;
    public static final int C2DM_MAX_COUNT= 5;
    public static int C2DM_COUNT= 0;
//	회신문자 한개, C2DM 한개
	public static final int NOTI_ID_MIMS = 1;
    /**
     * Non-final and shared process-wide; any class can change it.
     */
    public static int NOTI_COUNT= 0;

    // ATTACH  STAT
	// DONE 전송성공
	// NK 전송실패 후 2번째는 전송실패(완료처리), 1번째 실패는 None
	// NONE 전송대기, 전송중 상태
    public static final int  ATTACH_STAT_NONE                      =  11;
    public static final int  ATTACH_STAT_NONE_OK                      =  12;
    public static final int  ATTACH_STAT_NONE_NK                      =  13;

    public static final int  ATTACH_STAT_AUDIO_SAF                  = 20;
    public static final int  ATTACH_STAT_AUDIO_DONE                  = 21;
    public static final int  ATTACH_STAT_AUDIO_NONE                  = 22;
        public static final int  ATTACH_STAT_AUDIO_TERMINATE                  = 23;

    public static final int  ATTACH_STAT_OTHER_NONE                  = 30;
    public static final int  ATTACH_STAT_OTHER_DONE                  = 31;
    public static final int  ATTACH_STAT_OTHER_NK                  = 32;

    public static final int  ATTACH_STAT_TEXT_NONE                  = 40;
    public static final int  ATTACH_STAT_TEXT_DONE                  = 41;
    public static final int  ATTACH_STAT_TEXT_NK                  = 42;

	/**
	 * Download results use 10 to 13, while the upload results below use 0 to 3 for the same
	 * outcomes (for example DOWNLOAD_OK is 11 and UPLOAD_OK is 1). A status must be checked
	 * against the set for its direction.
	 */
	public static final int			 DOWNLOAD_OK			 = 11;

	public static final int			 DOWNLOAD_ERROR			 = 12;
	public static final int			 DOWNLOAD_INIT_ERROR		 = 13;
	public static final int			 DOWNLOAD_RUNNING		 = 10;


    /**
     * 10 s overall and 5 s to connect, in milliseconds like the other timeouts.
     */
    public static final int         DOWNLOAD_TIMEOUT            = 10000;
	public static final int         DOWNLOAD_CONN_TIMEOUT       = 5000;

    public static final int UPLOAD_OK = 1;
    public static final int UPLOAD_ERROR = 2;
    public static final int UPLOAD_INIT_ERROR = 3;
    public static final int UPLOAD_RUNNING = 0;
    public static final int UPLOAD_FILE = 0;
    public static final int UPLOAD_TIMEOUT = 10000;

    /**
     * 10 s and 3 s in milliseconds.
     */
    public static final int         PROV_TIMEOUT = 10000;
    public static final int         NOTICE_TIMEOUT = 3000;

}
