/*
 * Holds the names of the app's SQLite tables, columns and indexes as string constants, with one
 * nested class per table. SQL such as File2DB's insert and update statements is built from these
 * names rather than literals. The tables cover settings, contacts, messages, conversations,
 * packages, contents and recent items. Each nested class implements BaseColumns and so also
 * inherits its _ID and _COUNT column names.
 */
package com.norvono.im.data.database;

import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

public class IMDatabase {
	
	/**
	 * Starts null and is never opened or assigned in this class, so it must be set elsewhere
	 * before use.
	 */
	protected SQLiteDatabase  database = null;

    /**
     * Key/value store in which each setting is a row named by KEY_NAME. The constant VALUE maps to
     * a column spelled VALUE_DATA, so SQL must use the string, not the constant's name.
     */
    public static final class TSettings implements BaseColumns {
    	public static final String TABLE_NAME = "T_SETTINGS";
    	
    	public static final String KEY_NAME = "KEY_NAME";
    	public static final String VALUE = "VALUE_DATA";
    	
    	public static final String INDEX_NAME = "I_SETTINGS_NAME";
    }

    /**
     * Contact table; its _YN columns such as NEW_FRIEND_YN and BLOCK_YN follow the same yes/no
     * flag naming as T_MESSAGE, where File2DB writes "Y" or "N".
     */
    public static final class TContact implements BaseColumns {
    	public static final String TABLE_NAME = "T_CONTACT";
    	
    	public static final String NEW_FRIEND_YN = "NEW_FRIEND_YN";
    	public static final String USR_SVC_ID = "USR_SVC_ID";
    	public static final String CNTRY_CD = "CNTRY_CD";
    	public static final String MOBILE = "MOBILE";
    	public static final String NAME = "NAME";
    	public static final String ADDR_NAME = "ADDR_NAME";
    	public static final String USR = "USR";
    	public static final String IVT_STAT = "IVT_STAT";
    	public static final String STAT_TEXT = "STAT_TEXT";
    	public static final String BLOCK_YN = "BLOCK_YN";
    	public static final String PIC_URL = "PIC_URL";
    	public static final String PIC_DATE = "PIC_DATE";
    	public static final String PIC_PATH = "PIC_PATH";
    	public static final String USR_DIV = "USR_DIV";
    	public static final String MEMO = "MEMO";
    	public static final String DISP_NAME = "DISP_NAME";
    	
    	public static final String INDEX_NAME = "I_DISP_NAME";
    }

    /**
     * Message table. File2DB writes MSG_ID as the registration time, GEN_TM as the server
     * timestamp or the GMT registration time, and DISP_YN and SAVE_YN as "Y" or "N". updateNew
     * sets CONFIRM_YN to 'N'.
     */
    public static final class TMessage implements BaseColumns {
    	public static final String TABLE_NAME = "T_MESSAGE";
    	
    	public static final String MSG_ID = "MSG_ID";
    	public static final String CONV_ID = "CONV_ID";
    	public static final String TRANS_DIV = "TRANS_DIV";
    	public static final String MSG_DIV = "MSG_DIV";
    	public static final String MSG_TP = "MSG_TP";
    	public static final String MID = "MID";
    	public static final String SID = "SID";
    	public static final String THREAD_ID = "THREAD_ID";
    	/**
    	 * FROM and TO map to FROM_ID and TO_ID, avoiding the SQL keywords FROM and TO as bare
    	 * column names.
    	 */
    	public static final String FROM = "FROM_ID";
    	public static final String TO = "TO_ID";
    	public static final String TEXT = "TEXT";
    	public static final String GEN_TM = "GEN_TM";
    	public static final String PLAY_TM = "PLAY_TM";
    	public static final String READ_YN = "READ_YN";
    	public static final String STAT = "STAT";
    	public static final String DISP_YN = "DISP_YN";
    	public static final String SAVE_YN = "SAVE_YN";
    	public static final String ATTACH_FN = "ATTACH_FN";
    	public static final String ATTACH_SIZE = "ATTACH_SIZE";
    	public static final String ATTACH_MIME = "ATTACH_MIME";
    	public static final String ATTACH_URL = "ATTACH_URL";
    	public static final String ATTACH_PATH = "ATTACH_PATH";
    	public static final String REG_TM = "REG_TM";
    	public static final String SAVE_TM = "SAVE_TM";
    	public static final String READ_COUNT = "READ_COUNT";
    	public static final String READ_TO = "READ_TO";
    	public static final String CONFIRM_YN = "CONFIRM_YN";
    	
    	public static final String INDEX_NAME = "T_MESSAGE_NAME";
    }

    /**
     * Conversation table keyed by CONV_ID, the same column name T_MESSAGE uses to link each
     * message to its conversation.
     */
    public static final class TConversation implements BaseColumns {
    	public static final String TABLE_NAME = "T_CONV";
    	
    	public static final String CONV_ID = "CONV_ID";
    	public static final String CONV_NM = "CONV_NM";
    	public static final String LAST_MSG_ID = "LAST_MSG_ID";
    	public static final String LAST_CONV_DT = "LAST_CONV_DT";
    	public static final String PART_ID = "PART_ID";
    	public static final String THREAD_ID = "THREAD_ID";
    	public static final String CONV_PIC_PATH = "CONV_PIC_PATH";
    	
    	public static final String INDEX_NAME = "I_CONV_NAME";
    }
    
    /**
     * Package table. PKG_ID is also a column of T_CONTENTS and T_RECENT, so a query joining them
     * must qualify PKG_ID with its table name.
     */
    public static final class TPackage implements BaseColumns {
    	public static final String TABLE_NAME = "T_PACKAGE";
    	
    	// 패키지 아이디
    	public static final String PKG_ID = "PKG_ID";													
    	// 패키지 이름
    	public static final String PKG_DISP_NAME = "PKG_DISP_NAME";										
    	// 패키지 이름 영문
    	public static final String PKG_DISP_NAME_EN = "PKG_DISP_NAME_EN";								
    	// 리소스 여부
    	public static final String PKG_RESOURCE_YN = "PKG_RESOURCE_YN";								
    	// 패키지 타입
    	public static final String PKG_TYPE = "PKG_TYPE";												
    	// 패키지 비용
    	public static final String PKG_COST = "PKG_COST";												
    	// 패키지 다운로드 시간
    	public static final String PKG_DOWNLOAD_TM = "PKG_DOWNLOAD_TM";									
    	// 패키지 만료시간
    	public static final String PKG_EXPIRE_TM = "PKG_EXPIRE_TM";										


    	// 패키지사용기간
    	public static final String PKG_USE_DAY = "PKG_USE_DAY";											
    	// 패키지 리스트 화면에서 보일 패키지 이미지
    	public static final String PKG_LIST_PIC_PATH= "PKG_LIST_PIC_PATH"; 	
    	// 패키지 우선 순위
    	public static final String PKG_DIP_ORDER= "PKG_DIP_ORDER"; 				 
    	// 패키지 미리보기 작은이미지
    	public static final String PKG_SEL_S_PIC_PATH= "PKG_SEL_S_PIC_PATH"; 
    	// 패키지 미리보기 큰이미지
    	public static final String PKG_SEL_L_PIC_PATH= "PKG_SEL_L_PIC_PATH"; 
    	// 패키지 삭제 여부
    	public static final String PKG_DELETE_YN= "PKG_DELETE_YN"; 				
    }

    /**
     * Content table; each row belongs to a package through PKG_ID, and C_ID repeats in T_RECENT,
     * so joins need table-qualified names here too.
     */
    public static final class TContents implements BaseColumns {
    	public static final String TABLE_NAME = "T_CONTENTS";
    	// 컨텐츠 아이디
    	public static final String C_ID = "C_ID";                   						
    	// 컨텐츠 이름
    	public static final String C_DIP_NAME = "C_DIP_NAME";								
    	// 컨텐츠 이름 영문
    	public static final String C_DIP_NAME_EN = "C_DIP_NAME_EN";							
    	// 컨텐츠 타이틀이름
    	public static final String C_TITLE_NAME = "C_TITLE_NAME";							
    	// 컨텐츠 타이틀이름 영문
    	public static final String C_TITLE_NAME_EN = "C_TITLE_NAME_EN";						
    	// 컨텐츠 리스트 이미지 패스
    	public static final String C_I_PATH = "C_I_PATH";									
    	// 컨텐츠 미리보기 이미지 패스
    	public static final String C_M_PATH = "C_M_PATH";									
    	// 컨텐츠 프레임 간격
    	public static final String C_INTERVAL = "C_INTERVAL";								
    	// 컨텐츠 반복횟수
    	public static final String C_REPEAT = "C_REPEAT";									
    	// 리소스 여부
    	public static final String C_RESOURCE_YN = "C_RESOURCE_YN";							
    	// 패키지 아이디
    	public static final String PKG_ID = "PKG_ID";										
    	// 컨텐츠 우선순위
    	public static final String C_DIP_ORDER = "C_DIP_ORDER"; 		
    }
    
    /**
     * Recent-items table storing a content ID and package ID pair, its own order column, and a
     * PKG_TYPE column that shares its name with T_PACKAGE's, so a join must qualify it as well.
     */
    public static final class TReCent implements BaseColumns {
    	public static final String TABLE_NAME = "T_RECENT";
    	// 컨텐츠 아이디
    	public static final String C_ID = "C_ID";   
    	// 패키지 아이디
    	public static final String PKG_ID= "PKG_ID";
    	// 컨텐츠 우선 순위
    	public static final String RECENT_DIP_ORDER= "RECENT_DIP_ORDER";
    	// 패키지 타입
    	public static final String PKG_TYPE= "PKG_TYPE";
    }
}
