/*
 * Creates and migrates the app's SQLite schema for contacts, conversations, messages, settings,
 * sticker packages, their contents and recently used items. A fresh database gets every table
 * through onCreate. An existing one goes through onUpgrade, which reads column names from live
 * tables and adds only what is missing, so the result does not depend on which older version is
 * being opened. The four tables built with IF NOT EXISTS are used by both paths, while the
 * contact, conversation and message tables are built only on creation.
 */
package com.norvono.im.data.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.norvono.util.Utils;

public class IMDatabaseHelper extends SQLiteOpenHelper {
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on an existing database the next
     * time it is opened; oldVersion and newVersion are never read there, so the same checks run
     * for every step.
     */
    private static final int DATABASE_VERSION = 11;
    private static final String DATABASE_NAME = "tttalk.db";

	/**
	 * Set only by opneDB and null until that is called.
	 */
	SQLiteDatabase database;

	public IMDatabaseHelper(Context context) {
		super (context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// These three create calls have no IF NOT EXISTS, so they can run only here, on an empty
		// database.
		createContactListTable(db);
		createConversationTable(db);
		createMessageListTable(db);
		createSettingsTable(db);
		createPackageTable(db);
		createContentsTable(db);
		createReCentTable(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		// SELECT * yields the column names even when the table has no rows, so this loop works as
		// a schema probe.
		Cursor cursor = db.rawQuery("SELECT * FROM T_CONTACT", null);
		boolean is_picUrl = false;
		boolean is_newFriend = false;

		for (int i = 0; i < cursor.getColumnCount(); i++) {
			if (cursor.getColumnName(i).equals("PIC_URL")) {
				is_picUrl = true;
			}
			if (cursor.getColumnName(i).equals("NEW_FRIEND_YN")) {
				is_newFriend = true;
			}
		}

		cursor.close();
		// Columns are added only when absent, so repeating the upgrade on a table that is already
		// migrated changes nothing.
		if (!is_picUrl)
			db.execSQL("ALTER TABLE T_CONTACT ADD PIC_URL VARCHAR(255) ");
		if (!is_newFriend)
			db.execSQL("ALTER TABLE T_CONTACT ADD NEW_FRIEND_YN CHAR(1) DEFAULT 'N' ");

		// Each of these creates its table only if it is missing; createContentsTable must run
		// before the T_CONTENTS query below, because selecting from a table that does not exist
		// throws.
		createSettingsTable(db);
		createPackageTable(db);
		createContentsTable(db);
		createReCentTable(db);
		cursor = db.rawQuery("SELECT * FROM T_MESSAGE", null);
		boolean is_readCount=false;
		for (int i = 0; i < cursor.getColumnCount(); i++) {
			if (cursor.getColumnName(i).equals("READ_COUNT")) {
				is_readCount = true;
			}
		}
		cursor.close();
		// READ_COUNT alone marks the whole group: if it exists, READ_YN and READ_TO are taken to
		// exist too, since all three are added together.
		if (!is_readCount){
			db.execSQL("ALTER TABLE T_MESSAGE ADD READ_COUNT INTEGER DEFAULT 0");
			db.execSQL("ALTER TABLE T_MESSAGE ADD READ_YN CHAR(1) DEFAULT 'Y'");
			db.execSQL("ALTER TABLE T_MESSAGE ADD READ_TO BLOB");
		}
		cursor = db.rawQuery("SELECT * FROM T_CONTENTS", null);
		boolean is_TContacts_name_en=false;
		for (int i = 0; i < cursor.getColumnCount(); i++) {
			if (cursor.getColumnName(i).equals("C_DIP_NAME_EN")) {
				is_TContacts_name_en = true;
			}
		}
		cursor.close();
		// The English-name column in T_CONTENTS decides for T_PACKAGE as well; a T_CONTENTS
		// created just above already has C_DIP_NAME_EN, so both ALTERs are then skipped.
		if (!is_TContacts_name_en) {
			db.execSQL("ALTER TABLE T_PACKAGE ADD PKG_DISP_NAME_EN TEXT DEFAULT '' ");
			db.execSQL("ALTER TABLE T_CONTENTS ADD C_DIP_NAME_EN TEXT DEFAULT '' ");
			db.execSQL("ALTER TABLE T_CONTENTS ADD C_TITLE_NAME_EN TEXT DEFAULT '' ");
		}
	}

	/**
	 * getWritableDatabase opens the file, first running onCreate when it is new or onUpgrade when
	 * its stored version is below DATABASE_VERSION.
	 */
	public void opneDB () {
		database = getWritableDatabase();
	}

	public void createContactListTable (SQLiteDatabase db) {
		db.execSQL("CREATE TABLE T_CONTACT ("
				+ "USR VARCHAR(50) PRIMARY KEY"
				+ ", MOBILE VARCHAR(50)"
				+ ", USR_DIV INTEGER DEFAULT 0"
				+ ", USR_SVC_ID VARCHAR(100)"
				+ ", DISP_NAME VARCHAR(50)"
				+ ", ADDR_NAME VARCHAR(50)"
				+ ", CNTRY_CD VARCHAR(5) DEFAULT '82'"
				+ ", NAME VARCHAR(20)"
				+ ", PIC_PATH VARCHAR(255)"
				+ ", PIC_DATE VARCHAR(50)"
				+ ", STAT_TEXT VARCHAR(80)"
				+ ", MEMO TEXT"
				+ ", IVT_STAT INT DEFAULT 1"
				+ ", BLOCK_YN CHAR(1) DEFAULT 'N' "
				+ ", PIC_URL VARCHAR(255) "
				+ ",NEW_FRIEND_YN CHAR(1) DEFAULT 'N' "
				+ ");");
		// Serves lookups filtering on MOBILE, or on MOBILE together with DISP_NAME.
		db.execSQL("CREATE INDEX I_DISP_NAME ON T_CONTACT ( MOBILE,DISP_NAME );");
	}

	public void createConversationTable (SQLiteDatabase db)
	{
		db.execSQL("CREATE TABLE T_CONV ("
				+ "CONV_ID VARCHAR(20) PRIMARY KEY"			//Conv ID
				+ ", CONV_NM BLOB"							//Conv Name or List of User ID List.
				+ ", THREAD_ID VARCHAR(100)"
				+ ", PART_ID BLOB"							//ParticipationId if 1:N
				+ ", LAST_CONV_DT CHAR(17)"
				+ ", LAST_MSG_ID VARCHAR(20)"
				+ ", CONV_PIC_PATH VARCHAR(255) "
				+ ");");
		db.execSQL("CREATE INDEX I_CONV_NAME ON T_CONV ( CONV_ID,LAST_CONV_DT );");
	}

	public void createMessageListTable (SQLiteDatabase db) {
		db.execSQL("CREATE TABLE T_MESSAGE ("
				+ "MSG_ID VARCHAR(20) PRIMARY KEY"			//msg ID
				+ ", CONV_ID VARCHAR(20) "					//Conv ID
				+ ", TRANS_DIV CHAR(1)"						//Request : Q, Response :S, Notification : I, Error : E
				+ ", MSG_DIV INTEGER"						//IM, SMS
				+ ", MSG_TP INTEGER"						//T,I,M,V,S
				+ ", MID VARCHAR(15)"						//MID
				+ ", SID VARCHAR(15)"						//SID
				+ ", THREAD_ID VARCHAR(100)"
				+ ", FROM_ID VARCHAR(100)"					//USR or SYS
				+ ", TO_ID BLOB "							//USR or SYS.
				+ ", TEXT BLOB "
				+ ", GEN_TM CHAR(14) "
				+ ", PLAY_TM VARCHAR(10) "
				+ ", CONFIRM_YN CHAR(1)"
				+ ", STAT INTEGER"
				+ ", DISP_YN CHAR(1) DEFAULT 'Y'"
				+ ", SAVE_YN CHAR(1) DEFAULT 'N'"
				+ ", ATTACH_FN TEXT "					// Attachment File Name
				+ ", ATTACH_SIZE INTEGER"				// Attachment File Size
				+ ", ATTACH_MIME VARCHAR(100)"			// MIME Type
				+ ", ATTACH_URL TEXT"					// Attachment URL
				+ ", ATTACH_PATH TEXT"					// Attachment Download Path
				+ ", REG_TM CHAR(14)" 					// server time.
				+ ", SAVE_TM CHAR(14)"					// save permanently
				+ ", READ_COUNT INTEGER DEFAULT 0" //read count
				+ ", READ_YN CHAR(1) DEFAULT 'Y'" //read y or n
				+ ", READ_TO BLOB "				//READ to json data
				+ ");");
		// messageListIndex builds an index with this same name, so only one of the two may run
		// against a given database.
		db.execSQL("CREATE INDEX T_MESSAGE_NAME ON T_MESSAGE ( CONV_ID,DISP_YN );");
	}

	public void createSettingsTable (SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS T_SETTINGS ("
				+ "KEY_NAME VARCHAR(100) PRIMARY KEY"
				+ ", VALUE_DATA BLOB "
				+ ");");
	}

	/**
	 * This is also called on upgrade, so the column list must already include every column later
	 * added by ALTER, such as PKG_DISP_NAME_EN, for new and upgraded tables to match.
	 */
	public void createPackageTable (SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS T_PACKAGE ("
				+ "PKG_ID VARCHAR(100) PRIMARY KEY"					//Package or Recent Id	--> init -1
				+ ", PKG_TYPE CHAR(1) "				//init 1 -->  0: Package None
				                                                    // 1: Emoticon  2: Talklin  9:Recent
				+ ",PKG_DISP_NAME TEXT "		//default:""
				+ ", PKG_RESOURCE_YN CHAR(1) DEFAULT 'Y' "	        //리소스 '내장'이면 Y , '다운로드' 예정이면 N
				+ ", PKG_COST INTEGER "				//default:0
				+ ", PKG_LIST_PIC_PATH TEXT "
				+ ", PKG_SEL_S_PIC_PATH TEXT "	//default:""
				+ ", PKG_SEL_L_PIC_PATH TEXT "		//default:""
				+ ", PKG_DOWNLOAD_TM CHAR(14) "		//default: 0
				+ ", PKG_USE_DAY INTEGER "			//default: 0
				+ ", PKG_EXPIRE_TM CHAR(14) "		//default: 0
				+ ", PKG_DIP_ORDER TEXT "			//init -1
				+ ",PKG_DELETE_YN CHAR(1) DEFAULT 'N' "	    //삭제 해도 되면 Y
				+ ",PKG_DISP_NAME_EN TEXT "		//default:""
				+ " );");
	}

	/**
	 * C_ID is the primary key, so a sticker appears at most once in the recent list whichever
	 * package it came from.
	 */
	public void createReCentTable (SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS T_RECENT ("
				+ "PKG_ID TEXT "
				+ ", C_ID TEXT PRIMARY KEY"				//Sticker ID 				--> init -1
				+ ", PKG_TYPE CHAR(1) "					//init 0 -->  0: Package None, 1: Emoticon, 2: Talklin, 9:Recent
				+ ",RECENT_DIP_ORDER TEXT "				//init -1
				+ " );");
	}


	/**
	 * Like the package table, this must list the English-name columns that onUpgrade adds to older
	 * tables.
	 */
	public void createContentsTable (SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS T_CONTENTS ("
				+ "PKG_ID TEXT "					//Package Id		--> init -1
				+ ", C_ID TEXT PRIMARY KEY"			//Sticker ID 				--> init -1
				+ ", C_DIP_NAME TEXT "				//init ""
				+ ",C_TITLE_NAME TEXT "				//init ""
				+ ",C_INTERVAL INTEGER "				//init 1000		*------- Dont Use!! ----------*
				+ ",C_REPEAT INTEGER "				//init 0		*------- Dont Use!! ----------*
				+ ",C_I_PATH TEXT "					//init ""
				+ ",C_M_PATH BLOB "
				+ ",C_RESOURCE_YN CHAR(1) DEFAULT 'N' "	    //리소스 '내장'이면 Y ,
				+ ",C_DIP_ORDER INTEGER "
				+ ",C_DIP_NAME_EN TEXT "			//init ""
				+ ",C_TITLE_NAME_EN TEXT "			//init ""
				+ ");");
	}

	/**
	 * Fills in a generation time for messages stored with an empty GEN_TM, passing the row's
	 * REG_TM to Utils.getGmtTime and writing the result back by MSG_ID. Any exception ends the
	 * pass quietly, leaving the remaining rows as they were, and the cursor is closed either way.
	 */
	public void upgradeDb1 (SQLiteDatabase db) {
		Cursor cursor = null;
		try {
			cursor = db.rawQuery("SELECT GEN_TM,REG_TM,MSG_ID FROM T_MESSAGE WHERE GEN_TM = ''" , null);
			while (cursor.moveToNext()) {
				String temp = cursor.getString(0);
				if (temp == null || temp.trim().length() == 0) {
					db.execSQL("UPDATE T_MESSAGE SET GEN_TM = ? WHERE MSG_ID = ?", new Object[] { Utils.getGmtTime(cursor.getString(1)), cursor.getString(2) });
				}
			}
		} catch (Exception e) {
		}
		if (cursor != null) {
			cursor.close();
		}
	}

	/**
	 * Builds the CONV_ID, DISP_YN index on its own; it fails if T_MESSAGE_NAME already exists, as
	 * it does after createMessageListTable.
	 */
	public void messageListIndex(SQLiteDatabase db){

		db.execSQL("CREATE INDEX T_MESSAGE_NAME ON T_MESSAGE ( CONV_ID,DISP_YN );");
	}

}
