package com.norvono.im.ui;

public class DataConst {
    public static final String TT_VERSION = "Ver 1.5.6";		/* 앱 버전 */

	public static final String PICTURE_IS_SINGLE = "issingle";
	public static final String PICTURE_BIG_ISUSER = "isuser";
	public static final String PICTURE_USER_NAME = "pic_user_name";
	public static final String PICTURE_ISMESSAGEVIEW = "isMessageView";
	
	public static final String MOVE_ISMOVE = "ismove";
	public static final String MOVE_CONVERSATION_ID = "move_conversation_id";
	
	public static final String FRIEND_VEIW_TYPE = "viewType";
	// 사용자 정보 다이얼로그 상태별 메뉴 상수
	public static final int FRIEND_LIST_TYPE = 201;
	public static final int FRIEND_SEARCH_TYPE = 202;
	public static final int FRIEND_ADDRESS_TYPE = 203;
	
	// 사용자 정보 다이얼로그 관련 데이터 전달
	public static final String FRIEND_USER_ID = "userid";
	public static final String FRIEND_DATA_PICTURE = "picture";
	public static final String FRIEND_DATA_MOBILEPHONE = "mobilephone";
	public static final String FRIEND_DATA_NAME = "name";
	public static final String FRIEND_DATA_STATE_MSG = "state_msg";
	public static final String FRIEND_DATA_DISPLAY_NAME = "display_name";
	public static final String FRIEND_DATA_MEMO = "memo";
	public static final String FRIEND_DATA_COUNTRY_CODE = "country_code";
	public static final String FRIEND_DATA_PHONE = "phonenumber";
	public static final String FRIEND_DATA_CHECK_NUM = "checkNum";

	// 설정값 중 업데이트 사항을 위한 상수
	public static final String SETTINGS_NEW_VERSION_INFO = "newVersion";
	public static final String SETTINGS_CURRENT_VERSION_INFO = "currentVersion";
	public static final String SETTINGS_UPDATE_URL = "updateUrl";

	// boardActivity 호출시 데이터 전달 항목
	public static final String URGENT_NOTICE_CONTANTS = "urgentNotice";
	public static final String SETTINGS_WEB_EXTRA_TITLE = "title";
	public static final String SETTINGS_WEB_EXTRA_URL = "url";

	// SettingActivity 호출시 데이터 전달 항목
	public static final int SETTINGS_INPUT_USERNAME_MODE = 101;								///< 이름 입력창 인텐트 요청번호
	public static final int SETTINGS_INPUT_STATE_MSG_MODE = 102;							///< 상태메시지 입력창 인텐트 요청번호
	public static final int SETTINGS_INPUT_MEMO_MODE = 103;								///< 메모 입력창 인텐트 요청번호
		public static final int SETTINGS_INPUT_BOOKMARK_MODE = 104;					///< 북마크 추가창 입력 인텐트 요청번호
		public static final int SETTINGS_BOOKMARK_SAVE_COUNT_MAX = 200;				///< 북마크 최대 갯수
			public static final String SETTINGS_INPUT_EXTRA_RESULT = "result";							///< 입력창 결과값 반환 키값
			public static final String SETTINGS_INPUT_EXTRA_ITEM_INDEX = "itemIndex";						///< 항목값 반환을 위해 구분용 키값
			public static final String SETTINGS_INPUT_EXTRA_ITEM_POSITION = "itemPosition";						///< 항목값 반환을 위해 구분용 위치값
			public static final String SETTINGS_INPUT_EXTRA_ITEM_TYPE = "itemType";							///< 항목값 반환을 위해 구분용 종류값
			public static final String SETTINGS_INPUT_EXTRA_DATA = "data";		

	public static final int ERROR_RELATES_TO_COMMAND = 1000;
	public static final int INIT_INFO_POPUP = 1; // 초기 정보입력을 요청
	public static final int UPGRADE_INFO_POPUP = 2; // 업그레이드 알림 요청
	public static final int URGENT_NOTICE_POPUP = 3; // 긴급 공지 알림 요청
	
}
