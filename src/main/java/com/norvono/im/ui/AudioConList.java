/*
 * Builds the in-memory list of audio-icon packages that the UI shows and keeps it in step with the
 * T_PACKAGE, T_CONTENTS and T_RECENT tables. One shared instance holds a single ArrayList, and
 * load() or settingsAudioConload() clears and rebuilds that list on each call. Most accessors call
 * one of these first, so callers always see a freshly rebuilt list. After load(), the list holds a
 * recent package at index 0, then the two resource-built default packages, then the stored
 * packages in display order, and finally an empty PackageItem. While loading, any stored package
 * whose use period has passed is dropped from the list and flagged deleted in T_PACKAGE.
 */
package com.norvono.im.ui;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norvono.im.data.SessionContext;
import com.norvono.util.IMLog;
import com.norvono.util.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Shared holder of the package list; the getInstance(Context) factory creates one instance on
 * first use.
 */
public class AudioConList {
	/**
	 * Rebuilt in place by load() and settingsAudioConload(), so a reference handed out earlier
	 * changes on the next reload.
	 */
	private ArrayList<PackageItem> audioConArrayList;
	private static AudioConList instance;
	private Context context;
	/**
	 * defaultTitle1, defaultDipName1 and defaultResId1 are parallel arrays read by the same index
	 * in initDefaultPackage. The loop runs to defaultTitle1.length, so the other two must have at
	 * least as many entries (22 each).
	 */
	int[] defaultTitle1 = { 
			R.string.audiocon_Sound_effects_string, 
			R.string.audiocon_Sound_effects_string, 
			R.string.audiocon_Sound_effects_string, 
			R.string.audiocon_Sound_effects_string, 
			R.string.audiocon_Sound_effects_string, 
			R.string.audiocon_Sound_effects_string,
			R.string.audiocon_Emotion_string, 
			R.string.audiocon_Emotion_string,
			R.string.audiocon_Emotion_string,
			R.string.audiocon_Emotion_string,
			R.string.audiocon_Emotion_string,
			R.string.audiocon_Emotion_string, 
			R.string.audiocon_Emotion_string, 
			R.string.audiocon_Buzzwords_string, 
			R.string.audiocon_Buzzwords_string, 
			R.string.audiocon_Buzzwords_string, 
			R.string.audiocon_Buzzwords_string, 
			R.string.audiocon_Buzzwords_string, 
			R.string.audiocon_Buzzwords_string, 
			R.string.audiocon_Buzzwords_string, 
			R.string.audiocon_Buzzwords_string, 
			R.string.audiocon_Buzzwords_string};
	
	int defaultDipName1[] = { 
			R.string.audiocon1_01_string,
			R.string.audiocon1_02_string,
			R.string.audiocon1_03_string,
			R.string.audiocon1_04_string,
			R.string.audiocon1_05_string,
			R.string.audiocon1_06_string,
			R.string.audiocon1_07_string,
			R.string.audiocon1_08_string,
			R.string.audiocon1_09_string,
			R.string.audiocon1_10_string,
			R.string.audiocon1_11_string,
			R.string.audiocon1_12_string,
			R.string.audiocon1_13_string,	
			R.string.audiocon1_14_string,	
			R.string.audiocon1_15_string,
			R.string.audiocon1_16_string,
			R.string.audiocon1_17_string,
			R.string.audiocon1_18_string,
			R.string.audiocon1_19_string,
			R.string.audiocon1_20_string,
			R.string.audiocon1_21_string,
			R.string.audiocon1_22_string};

	int defaultResId1[] = { R.raw.default_audiocon1_01,
			R.raw.default_audiocon1_02, 
			R.raw.default_audiocon1_03,
			R.raw.default_audiocon1_04, 
			R.raw.default_audiocon1_05,
			R.raw.default_audiocon1_06, 
			R.raw.default_audiocon1_07,
			R.raw.default_audiocon1_08, 
			R.raw.default_audiocon1_09,
			R.raw.default_audiocon1_10, 
			R.raw.default_audiocon1_11,
			R.raw.default_audiocon1_12, 
			R.raw.default_audiocon1_13,
			R.raw.default_audiocon1_14, 
			R.raw.default_audiocon1_15,
			R.raw.default_audiocon1_16, 
			R.raw.default_audiocon1_17,
			R.raw.default_audiocon1_18, 
			R.raw.default_audiocon1_19,
			R.raw.default_audiocon1_20, 
			R.raw.default_audiocon1_21,
			R.raw.default_audiocon1_22 };
	
	/**
	 * Parallel to defaultDipName2 and defaultResId2 (14 entries each) in the same way as the first
	 * set, and used for the second default package.
	 */
	int[] defaultTitle2 = { 
			R.string.audiocon_Other_sound_effects_string, 
			R.string.audiocon_Other_sound_effects_string, 
			R.string.audiocon_Other_sound_effects_string, 
			R.string.audiocon_Other_sound_effects_string, 
			R.string.audiocon_Other_sound_effects_string,
			R.string.audiocon_Other_sound_effects_string, 
			R.string.audiocon_Other_sound_effects_string, 
			R.string.audiocon_Other_sound_effects_string, 
			R.string.audiocon_Other_sound_effects_string,
			R.string.audiocon_Other_sound_effects_string, 
			R.string.audiocon_Other_sound_effects_string,
			R.string.audiocon_Other_sound_effects_string, 
			R.string.audiocon_Other_sound_effects_string,
			R.string.audiocon_Other_sound_effects_string };
	
	int defaultDipName2[] = { 
			R.string.audiocon2_01_string,
			R.string.audiocon2_02_string,
			R.string.audiocon2_03_string,
			R.string.audiocon2_04_string,
			R.string.audiocon2_05_string,
			R.string.audiocon2_06_string,
			R.string.audiocon2_07_string,
			R.string.audiocon2_08_string,
			R.string.audiocon2_09_string,
			R.string.audiocon2_10_string,
			R.string.audiocon2_11_string,
			R.string.audiocon2_12_string,
			R.string.audiocon2_13_string,
			R.string.audiocon2_14_string,
			};
	
	int defaultResId2[] = { R.raw.default_audiocon2_01,
			R.raw.default_audiocon2_02, R.raw.default_audiocon2_03,
			R.raw.default_audiocon2_04, R.raw.default_audiocon2_05,
			R.raw.default_audiocon2_06, R.raw.default_audiocon2_07,
			R.raw.default_audiocon2_08, R.raw.default_audiocon2_09,
			R.raw.default_audiocon2_10, R.raw.default_audiocon2_11,
			R.raw.default_audiocon2_12, R.raw.default_audiocon2_13,
			R.raw.default_audiocon2_14,
			};
	
	/**
	 * Reassigned from SessionContext by every setDatabase() call rather than cached once.
	 */
	SQLiteDatabase database = null;
	private Cursor mCursor = null;
	private String s_tag = "'";
	private String e_tag = "', ";
	/**
	 * Appended directly before the column name in every ordered query, so it needs its surrounding
	 * spaces.
	 */
	private String order_by = " ORDER BY ";
	/**
	 * Caps the recent list twice: once in the LIMIT of the T_RECENT query and once in the
	 * in-memory trim in setFindIdRecent.
	 */
	private int recentMaxCount = 20;
	
	public AudioConList(Context context) {
		super();
		this.context = context;
		audioConArrayList = new ArrayList<PackageItem>();
	}

	/**
	 * Returns null until getInstance(Context) has run at least once.
	 */
	public static AudioConList getInstance() {
		return instance;
	}

	/**
	 * Only the first call's Context is kept; later calls return the existing instance and ignore
	 * their argument.
	 */
	public static AudioConList getInstance(Context ctx) {

		if (instance == null) {
			instance = new AudioConList(ctx);
		}
		return instance;
	}
	
	
	/**
	 * 데이터를 보여주기 위한 ArrayList 생성
	 * 
	 */
	public void load() {
		// Reuses the existing list when it has items, otherwise allocates a new one; either way
		// the list starts empty.
		if(audioConArrayList != null && audioConArrayList.size() != 0)
			audioConArrayList.clear();
		else
			audioConArrayList = new ArrayList<PackageItem>();
			
		// Without a database the list stays empty, with no defaults, no recent package and no
		// trailing item.
		if (setDatabase()) {
			Cursor cursor = null;
			try {
				// Defaults go in first so they come before stored packages; searchFindById also
				// relies on their items being present when recent rows are resolved.
				initDefaultPackage();
				cursor = database.rawQuery("SELECT * FROM T_PACKAGE WHERE PKG_RESOURCE_YN = 'N' AND PKG_DELETE_YN = 'N' AND PKG_TYPE = 'a'" + order_by + "PKG_DIP_ORDER ASC ", null);
				packageLoad(cursor, false);
				cursor.close();
				cursor = null;
				// Default packages have isResource() true and are skipped. When an expired package
				// is removed, i-- keeps the next element from being skipped. Example: with [d1,
				// d2, p3, p4] and p3 expired at i=2, p3 is removed, i becomes 1, then 2 again,
				// which now points at p4.
				for(int i = 0; i < audioConArrayList.size(); i++){
					if (!audioConArrayList.get(i).isResource())
					{
						if(!isExpire(audioConArrayList.get(i)))
						{
							cursor = database.rawQuery("SELECT * FROM T_CONTENTS WHERE PKG_ID = ?" + order_by + "C_DIP_ORDER ASC ", new String[] { audioConArrayList.get(i).getId() });
							audioconLoad(cursor, audioConArrayList.get(i));
							cursor.close();
							cursor = null;
						}
						else
						{
							PackageItem deletetemp = audioConArrayList.remove(i);			
							database.execSQL("UPDATE T_PACKAGE SET PKG_DELETE_YN = 'Y' WHERE PKG_ID = ?", new Object[] { deletetemp.getId() });	
							i--;
						}
					}
				}
				cursor = null;
				// Runs only after all contents are loaded, because recentLoad resolves each recent
				// id against the items already in the list. Recent entries from expired packages
				// are not found and drop out.
				cursor = database.rawQuery("SELECT * FROM T_RECENT WHERE PKG_TYPE = 'a'" + order_by + "RECENT_DIP_ORDER DESC  LIMIT " + recentMaxCount, null);
				recentLoad(cursor);
				// Trailing empty item; addPackage inserts new packages just before it.
				audioConArrayList.add(new PackageItem());
			} catch (Exception e) {
				// An exception stops the rebuild partway, and the list keeps whatever was added so
				// far.
				IMLog.d("[TALKY]", "audiocon load  -", e);
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
	}
	
	/**
	 * 데이터를 오디오콘 설정에서 아이템 삭제 시 사용될 함수
	 * 
	 */
	public void settingsAudioConload() {
		// Same as load() but with no default packages, no recent package and no trailing item, and
		// it also decodes each package's list bitmaps.
		if(audioConArrayList != null && audioConArrayList.size() != 0)
			audioConArrayList.clear();
		else
			audioConArrayList = new ArrayList<PackageItem>();
			
		if (setDatabase()) {
			Cursor cursor = null;
			try {
				cursor = database.rawQuery("SELECT * FROM T_PACKAGE WHERE PKG_RESOURCE_YN = 'N' AND PKG_DELETE_YN = 'N' AND PKG_TYPE = 'a'" + order_by + "PKG_DIP_ORDER ASC ", null);
				packageLoad(cursor, true);
				cursor.close();
				cursor = null;
				for(int i = 0; i < audioConArrayList.size(); i++){
					if (!audioConArrayList.get(i).isResource())
					{
						if(!isExpire(audioConArrayList.get(i)))
						{
							cursor = database.rawQuery("SELECT * FROM T_CONTENTS WHERE PKG_ID = ?" + order_by + "C_DIP_ORDER ASC ", new String[] { audioConArrayList.get(i).getId() });
							audioconLoad(cursor, audioConArrayList.get(i));
							cursor.close();
							cursor = null;
						}
						else
						{
							PackageItem deletetemp = audioConArrayList.remove(i);			
							database.execSQL("UPDATE T_PACKAGE SET PKG_DELETE_YN = 'Y' WHERE PKG_ID = ?", new Object[] { deletetemp.getId() });	
							i--;
						}
					}
				}
			} catch (Exception e) {
				IMLog.d("[TALKY]", "audiocon load  -", e);
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
	}
	
	

	/**
	 * 같은 ID의 기존 패키지 삭제 후 데이터베이스에 오디오콘 패키지 저장
	 */
	public void packageSave(PackageItem pkgData) {
		if (setDatabase()) {
			Cursor cursor = null;
			try {
				// 같은 ID의 패키지가 이미 저장되어 있는지 확인
				cursor = database.rawQuery("SELECT * FROM T_PACKAGE", null); boolean isUpdataYN = false;
				if (cursor != null) {
					cursor.isFirst();
					while (cursor.moveToNext()) {
						if (cursor.getString(cursor.getColumnIndex("PKG_ID")).equals(pkgData.getId())) {
							isUpdataYN = true;
							break;
						}
					}
					
					if (isUpdataYN) {
						// Old rows are removed first by package id, then by each new content's
						// C_ID, so the inserts below cannot duplicate a content id.
						database.execSQL("DELETE FROM T_PACKAGE WHERE PKG_ID = ?", new Object[] { pkgData.getId() });
						database.execSQL("DELETE FROM T_CONTENTS WHERE PKG_ID = ?", new Object[] { pkgData.getId() });
						for (int j = 0; j < pkgData.getContentsList().size(); j++) {
							AudioConItem contentData = (AudioConItem) pkgData.getContentsList().get(j);
							database.execSQL("DELETE FROM T_CONTENTS WHERE C_ID = ?", new Object[] { contentData.getId() });
						}
					}

					// The INSERT has no column list, so these 14 values must follow the table's
					// column order. That order is the same one packageLoad reads back by index 0
					// to 13.
					database.execSQL("INSERT INTO T_PACKAGE VALUES ( ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ? );",
							new Object[] { String.valueOf(pkgData.getId()),
							String.valueOf(pkgData.getType()),
							String.valueOf(pkgData.getDipName()),
							(pkgData.isResource() ? "Y" : "N" ),
							String.valueOf(pkgData.getCost()),
							String.valueOf(pkgData.getListPicPath()),
							String.valueOf(pkgData.getSelSmallPicPath()),
							String.valueOf(pkgData.getSelLargePicPath()),
							String.valueOf(pkgData.getDownloadTm()),
							String.valueOf(pkgData.getUseDay()),
							String.valueOf(pkgData.getExpireTm()),
							String.valueOf(pkgData.getDisplayOrder()),
							(pkgData.isDelete() ? "Y" : "N" ),
							String.valueOf(pkgData.getDipName_En()) });

					for (int j = 0; j < pkgData.getContentsList().size(); j++) {
						AudioConItem contentData = (AudioConItem) pkgData.getContentsList().get(j);
						// Nine bound values plus three literals fill 12 columns: package id, id,
						// name and title go in 0 to 3, the literals fill 4 to 6, and path,
						// resource flag, order, English name and English title fill 7 to 11. These
						// positions match what audioconLoad reads.
						database.execSQL("INSERT INTO T_CONTENTS VALUES ( ?, ?, ?, ?, '0', '0', '', ?, ?, ?, ?, ? );",
								new Object[] { String.valueOf(contentData.getPkgId()),
								String.valueOf(contentData.getId()),
								String.valueOf(contentData.getName()),
								String.valueOf(contentData.getTitleName()),
								String.valueOf(contentData.getPath()),
								(contentData.isResource() ? "Y" : "N" ),
								String.valueOf(contentData.getOrder()),
								String.valueOf(contentData.getEn_name()),
								String.valueOf(contentData.getTitleName_en()) });
					}
				}
			} catch (Exception e) {
				IMLog.d("[TALKY]", "audiocon saveAll  -", e);
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
	}

	/**
	 * 리센트 추가
	 */
	public void setFindIdRecent(AudioConItem data){
		// Assumes index 0 holds the recent package, which is true only after load().
		PackageItem recentList = audioConArrayList.get(0);
		// The timestamp is set before the duplicate check, so an item already in the recent list
		// gets a new order value here but no database write.
		data.setRecentOrder(Utils.getCurrentDate("yyyyMMddHHmmss"));
		for(int i = 0; i < recentList.getContentsList().size(); i++){
			if(((AudioConItem)recentList.getContentsList().get(i)).getId().equals(data.getId()))
				return;
		}
		audioConArrayList.get(0).getContentsList().add(0, data);
		// Example: with a cap of 20, an insert that brings the size to 21 removes index 20, the
		// oldest entry.
		if(audioConArrayList.get(0).getContentsList().size() == recentMaxCount+1){
			audioConArrayList.get(0).getContentsList().remove(recentMaxCount);
		}
			
		reCentAdd(data);
	}
	
	/**
	 * 리센트 추가 시 리센트 정보를 데이터베이스에 저장
	 */
	public void reCentAdd(AudioConItem contentData) {
		if (setDatabase()) {
			try {
				// Stores package id, content id, type 'a' and the yyyyMMddHHmmss order string.
				// Because that string sorts as time, the DESC order in load() lists the newest
				// entries first.
				database.execSQL("INSERT INTO T_RECENT VALUES ( ?, ?, 'a', ? );",
						new Object[] { String.valueOf(contentData.getPkgId()),
						String.valueOf(contentData.getId()),
						String.valueOf(contentData.getRecentOrder()) });
			} catch (Exception e) {
				IMLog.d("[TALKY]", " audiocon update -", e);
			}
		}
	}
	
	// 리센트 표시 순서를 데이터베이스에서 갱신
	public void reCentupdata(AudioConItem contentData) {
		if (setDatabase()) {
			try {
				// Updates every T_RECENT row whose C_ID matches.
				database.execSQL("UPDATE T_RECENT SET RECENT_DIP_ORDER = "+ contentData.getRecentOrder() 
														+ " WHERE C_ID = ?", new Object[] { contentData.getId() });
			} catch (Exception e) {
				IMLog.d("[TALKY]", " audiocon update -", e);
			}
		}
	}
	
	
	/**
	 * Wraps the recent rows in a package with id "audiocon0" and inserts it at index 0. Column 1
	 * of each row is a content id; ids that no loaded item matches are skipped without error.
	 */
	public void recentLoad(Cursor cursor) {
		if (cursor != null) {
			
			PackageItem pkgTemp = new PackageItem();
			pkgTemp.setId("audiocon0");
			pkgTemp.setType("a");
			pkgTemp.setResource(true);
			pkgTemp.setCost(0);
			pkgTemp.setDisplayOrder(Utils.getCurrentDate("yyyyMMddHHmmss"));
			AudioConItem AudioContempItem1 = null;
			ArrayList<CoontentsItem> AudioConTempList1 = new ArrayList<CoontentsItem>();
			while (cursor.moveToNext()) {	
				 AudioContempItem1 = searchFindById(cursor.getString(1).trim());
				if(AudioContempItem1 != null)
					AudioConTempList1.add(AudioContempItem1);				
			}
			pkgTemp.setContentsList(AudioConTempList1);		
			audioConArrayList.add(0, pkgTemp);
		}
	}
	
	/**
	 * Scans every package. The break leaves only the inner loop, so when several packages hold the
	 * same id the last one found wins. Stored ids are trimmed but the argument is not, and the
	 * result is null when nothing matches.
	 */
	public AudioConItem searchFindById(String id){
		AudioConItem item = null;
		if(audioConArrayList == null || audioConArrayList.size() == 0)
			return item;
		PackageItem pItem = null;
		AudioConItem cItem = null;
		for(int i = 0; i < audioConArrayList.size(); i++){
			pItem = audioConArrayList.get(i);
			for(int j = 0; j < pItem.getContentsList().size(); j++){
				cItem = (AudioConItem)pItem.getContentsList().get(j);
				if(cItem.getId().trim().equals(id)){
					item = cItem;
					break;
				}
			}
		}		
		return item;
	}
	
	/**
	 * 커서의 패키지 정보를 읽어 ArrayList에 담기 위한 함수
	 * @param isLoadbitmap true면 목록용 이미지도 함께 읽음
	 */
	public void packageLoad(Cursor cursor, boolean isLoadbitmap) {
		if (cursor != null) {
			PackageItem pkgTemp;
			while (cursor.moveToNext()) {
				pkgTemp = new PackageItem();
				pkgTemp.setId(cursor.getString(0).trim());				
				pkgTemp.setType(cursor.getString(1).trim());					
				pkgTemp.setDipName(cursor.getString(2).trim());					
				pkgTemp.setResource((cursor.getString(3).trim().equals("Y")));					
				pkgTemp.setCost(cursor.getInt(4));					
				pkgTemp.setListPicPath(cursor.getString(5).trim());		
				pkgTemp.setSelSmallPicPath(cursor.getString(6).trim());						
				pkgTemp.setSelLargePicPath(cursor.getString(7).trim());					
				pkgTemp.setDownloadTm(cursor.getString(8).trim());					
				pkgTemp.setUseDay(cursor.getInt(9));					
				pkgTemp.setExpireTm(cursor.getString(10).trim());					
				pkgTemp.setDisplayOrder(cursor.getString(11).trim());					
				pkgTemp.setDelete((cursor.getString(12).trim().equals("Y")));					
				pkgTemp.setDipName_En(cursor.getString(13).trim());			
				
				if(isLoadbitmap){
					pkgTemp.setListPicBt(Utils.getBgBitmap(pkgTemp.getListPicPath()));
					pkgTemp.setSelSmallPicBt(Utils.getBgBitmap(pkgTemp.getSelSmallPicPath()));
				}
				audioConArrayList.add(pkgTemp);				
			}
		}
	}

	/**
	 * 커서의 컨텐츠 정보를 읽어 패키지 아이템의 컨텐츠 목록으로 적재
	 */
	public void audioconLoad(Cursor cursor, PackageItem pkgTemp) {
		if (cursor != null) {
			
			AudioConItem AudioContempItem1 = null;
			ArrayList<CoontentsItem> AudioConTempList1 = new ArrayList<CoontentsItem>();
			while (cursor.moveToNext()) {
				
				boolean resource = cursor.getString(8).trim().equals("Y");
				AudioContempItem1 = new AudioConItem(pkgTemp.getId(), resource);
				
				// The content id is stored untrimmed, while searchFindById trims stored ids before
				// comparing.
				AudioContempItem1.setId(cursor.getString(1));
				AudioContempItem1.setName(cursor.getString(2).trim());
				AudioContempItem1.setTitleName(cursor.getString(3).trim());
				AudioContempItem1.setPath(cursor.getString(7).trim());
				AudioContempItem1.setOrder(cursor.getInt(9));
				AudioContempItem1.setEn_name(cursor.getString(10).trim());
				AudioContempItem1.setTitleName_en(cursor.getString(11).trim());		

				AudioConTempList1.add(AudioContempItem1);
			}
			
			pkgTemp.setContentsList(AudioConTempList1); 
		}
	}
	
	/**
	 * 앱 리소스로 기본 패키지 생성
	 */
	public void initDefaultPackage() {
		PackageItem pkgTemp = new PackageItem();
		pkgTemp.setId("audiocon1");
		pkgTemp.setType("a");
		pkgTemp.setResource(true);
		pkgTemp.setCost(0);
		pkgTemp.setDisplayOrder(Utils.getCurrentDate("yyyyMMddHHmmss"));

		AudioConItem AudioContempItem1 = null;
		ArrayList<CoontentsItem> AudioConTempList1 = new ArrayList<CoontentsItem>();
		for (int i = 0; i < defaultTitle1.length; i++) {
			AudioContempItem1 = new AudioConItem("audiocon1", true);
			AudioContempItem1.setId("audiocon1_" + i);
			AudioContempItem1.setName(context.getString(defaultDipName1[i]));
			AudioContempItem1.setTitleName(context.getString(defaultTitle1[i]));			
			AudioContempItem1.setOrder(i);
			AudioContempItem1.setPath(Integer.toString(defaultResId1[i]));
			
			AudioConTempList1.add(AudioContempItem1);
		}

		pkgTemp.setContentsList(AudioConTempList1);
		audioConArrayList.add(pkgTemp); 
		
		pkgTemp = new PackageItem();
		pkgTemp.setId("audiocon2");
		pkgTemp.setType("a");
		pkgTemp.setResource(true);
		pkgTemp.setCost(0);
		pkgTemp.setDisplayOrder(Utils.getCurrentDate("yyyyMMddHHmmss"));

		AudioConItem AudioContempItem2 = null;
		AudioConTempList1 = new ArrayList<CoontentsItem>();
		for (int i = 0; i < defaultTitle2.length; i++) {
			AudioContempItem2 = new AudioConItem("audiocon2", true);
			AudioContempItem2.setId("audiocon2_" + i);
			AudioContempItem2.setName(context.getString(defaultDipName2[i]));
			AudioContempItem2.setTitleName(context.getString(defaultTitle2[i]));			
			AudioContempItem2.setOrder(i);
			AudioContempItem2.setPath(Integer.toString(defaultResId2[i]));
			
			AudioConTempList1.add(AudioContempItem2);
		}

		pkgTemp.setContentsList(AudioConTempList1);
		audioConArrayList.add(pkgTemp); 
	}

	
	/**
	 * Returns false when the session has no open database; every database method here does nothing
	 * in that case.
	 */
	public boolean setDatabase() {
		database = SessionContext.getInstance().getDatabase();

		if (database != null) {
			return true;
		}
		return false;
	}
	
	/**
	 * Does not reload, and an out-of-range index throws.
	 */
	public PackageItem getIndexAudioConList(int index) {
		return audioConArrayList.get(index);
	}

	public int getAudioConListSize() {
		return audioConArrayList.size();
	}

	/**
	 * Always rebuilds through load() and returns the live list rather than a copy.
	 */
	public ArrayList<PackageItem> getAudioConArrayList() {
		load();
		if(audioConArrayList == null)
			load();
		return audioConArrayList;
	}
	
	public ArrayList<PackageItem> getsettingsAudioConArrayList() {
		settingsAudioConload();
		return audioConArrayList;
	}
	
	/**
	 * A list passed here is cleared in place by the next load() or settingsAudioConload().
	 */
	public void setAudioConArrayList(ArrayList<PackageItem> audioConArrayList) {
		this.audioConArrayList = audioConArrayList;
	}
	
	/**
	 * 오디콘 설정 주크박스 아이템 add 함수
	 */
	public void addPackage(PackageItem addPackage){
		// Reloads first, then inserts before the trailing empty item. Example: with size 25 the
		// package goes to index 24. The change is made in memory only.
		load();
		int total = audioConArrayList.size();
		audioConArrayList.add(total-1, addPackage);
	}
	
	/**
	 * 패키지 중복 확인하는함수
	 * @param isMarketData true면 load(), false면 settingsAudioConload()로 목록을 다시 읽음
	 */
	public boolean isPackage(PackageItem p, boolean isMarketData){
		// With isMarketData true the check also covers the built-in packages "audiocon0",
		// "audiocon1" and "audiocon2"; otherwise only stored packages are compared.
		boolean isPackage = false;
		if(isMarketData)
			load();
		else
			settingsAudioConload();
		if(audioConArrayList == null)
			load();
		
		if(audioConArrayList != null){
			for(int i = 0; i < audioConArrayList.size(); i++){	
				if(audioConArrayList.get(i).getId() != null)
				{
					if(audioConArrayList.get(i).getId().equals(p.getId()))
						return true;
				}	
			}
		}
		return isPackage;
	}
	
	/**
	 * 패키지 적용 기간이 만료 되었는지 확인하는 함수
	 */
	public boolean isExpire(PackageItem p){
		boolean isexpire = false;
		// A use period of 0 means the package never expires.
		if(p.getUseDay() == 0)
		{
			p.setDelete(false);
			return isexpire;
		}
		
		Date cDate = new Date();
		Calendar c = Calendar.getInstance();
		c.setTime(cDate);
		
		Calendar s = Calendar.getInstance();
		Date sDate = null;
		try{
			SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
			// The display order string, in yyyyMMddHHmmss format, serves as the start of the use
			// period.
			sDate = formatter.parse(p.getDisplayOrder());
		}catch(Exception e){}
		s.setTime(sDate);
		
		long ONEDAY = 1000*60*60*24;
		long differDay = 0;
		long difference = (c.getTimeInMillis() - s.getTimeInMillis());
		// Whole days are truncated. Example: a start 3 days and 5 hours ago gives 3, so with
		// useDay 3 the check 3 < 3 fails and the package expires, while useDay 4 keeps it.
		differDay = difference/ONEDAY;
		
		if(differDay < p.getUseDay()){
			p.setDelete(false);
			isexpire = false;
		}
		else{
			// Also sets the item's delete flag to match the result, as a side effect on the
			// caller's object.
			p.setDelete(true);
			isexpire = true;
		}
		
		return isexpire;
	}

	/**
	 * position을 가진 주크박스 삭제 함수
	 */
	public void deletePackage(int index){
		try{
			// The index refers to the current list, which after settingsAudioConload() holds
			// stored packages only. A bad index throws inside the try and nothing changes.
			PackageItem p = audioConArrayList.remove(index);
			if (setDatabase()) 
				database.execSQL("UPDATE T_PACKAGE SET PKG_DELETE_YN = 'Y' WHERE PKG_ID = ?", new Object[] { p.getId() });	
		}catch(Exception e){}		
	}
	
	/**
	 * 삭제된 오디콘이 다시 설정될때 
	 */
	public void updateRetryPackage(PackageItem p) {
		try {
			if (setDatabase()) {
				// Clears the delete flag and writes the item's display order into PKG_DIP_ORDER,
				// the column load() sorts by.
				database.execSQL("UPDATE T_PACKAGE SET PKG_DELETE_YN = 'N', PKG_DIP_ORDER = ?" + 
									" WHERE PKG_ID = ?", new Object[] { String.valueOf(p.getDisplayOrder()), p.getId() });
			}
		} catch (Exception e) {
			IMLog.e("[TALKY]", "updateRetryPackage" + e);
		}
	}
	
	/**
	 * 패키지 ID와 같은 패키지 정보를 가져오는 함수
	 */
	public PackageItem searchPackage(PackageItem p) {
		Cursor cursor = null;
		PackageItem pkgTemp = null;
		try {
			if (setDatabase()) {
					// When several rows share the id, each one overwrites pkgTemp and the last row
					// wins. The result is null when no row matches or there is no database.
					cursor = database.rawQuery("SELECT * FROM T_PACKAGE WHERE PKG_ID = ?", new String[] { p.getId() });
					
					while (cursor.moveToNext()) {
						pkgTemp = new PackageItem();
						pkgTemp.setId(cursor.getString(0).trim());				
						pkgTemp.setType(cursor.getString(1).trim());					
						pkgTemp.setDipName(cursor.getString(2).trim());					
						pkgTemp.setResource((cursor.getString(3).trim().equals("Y")));					
						pkgTemp.setCost(cursor.getInt(4));					
						pkgTemp.setListPicPath(cursor.getString(5).trim());		
						pkgTemp.setSelSmallPicPath(cursor.getString(6).trim());						
						pkgTemp.setSelLargePicPath(cursor.getString(7).trim());					
						pkgTemp.setDownloadTm(cursor.getString(8).trim());					
						pkgTemp.setUseDay(cursor.getInt(9));					
						pkgTemp.setExpireTm(cursor.getString(10).trim());					
						pkgTemp.setDipName_En(cursor.getString(13).trim());			
						
						// Columns 11 and 12 are not read; instead the display order is set to the
						// current time and the delete flag is cleared.
						pkgTemp.setDisplayOrder(Utils.getCurrentDate("yyyyMMddHHmmss"));	
						pkgTemp.setDelete(false);
					}						
					
			}
		} catch (Exception e) {
			IMLog.e("[TALKY]", "searchPackage" + e);
		} finally {
			if (cursor != null)
				cursor.close();				
		}
		return pkgTemp;
	}
	
	
}
