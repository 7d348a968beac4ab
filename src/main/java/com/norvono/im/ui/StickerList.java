/*
 * Keeps one shared, in-memory list of sticker packages, built from two packages defined by
 * parallel arrays and from rows in the T_PACKAGE, T_CONTENTS and T_RECENT tables of the session
 * database. load() rebuilds it in a fixed layout: the recent package at index 0, then the two
 * built-in packages, then stored packages whose use period has not run out, then an empty
 * PackageItem at the end. settingsStickerload() rebuilds a variant with only the stored packages,
 * but with their package bitmaps loaded. getSticker and searchSticker scan this list, and
 * getSticker can fall back to a T_CONTENTS query. The save, recent and delete methods write rows
 * back, and every database method except deleteStickerItem first calls setDatabase() and does
 * nothing more when it returns false.
 */
package com.norvono.im.ui;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.norvono.im.data.SessionContext;
import com.norvono.util.IMLog;
import com.norvono.util.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.apache.http.util.EncodingUtils;

/**
 * getInstance(Context) creates the shared instance, but the constructor is public, so other code
 * can still build separate instances with their own lists.
 */
public class StickerList {
	private Context context;

	/**
	 * After load() the layout is: recent package at 0, built-ins, stored packages, then an empty
	 * trailing PackageItem. setFindIdRecent relies on index 0 and addPackage relies on the
	 * trailing entry.
	 */
	private ArrayList<PackageItem> stickerArrayList;

	/**
	 * Set only by getInstance(Context), so getInstance() returns null until that has run once.
	 */
	private static StickerList instance = null;

	/**
	 * All sticker1 arrays are parallel by index: entry i of the id, name, English name, input-box
	 * resource and both animation resources describe one sticker. initDefaultPackage loops to
	 * sticker1Key.length, so each array needs at least that many entries (21 here).
	 */
	private String sticker1id[] = { "67", "68", "69", "70", "71", "72", "73",
			"74", "75", "76", "77", "78", "79", "80", "81", "82", "83", "84",
			"85", "86", "87" };

	private String sticker1Key[] = { "[\uc557\uc2f8]", "[\ubfcc\uc789\ubfcc\uc789]", "[\uc73c\uc559]",
			"[\uc54c\ub7ec\ubdf0]", "[\ubbf8\uc6cc]", "[\uc6b0\uc528]", "[\ud734]", "[\uc0e4\ubc29]", "[\uc878\uc74c]",
			"[\uc5f4\uacf5]", "[\ud5e4\ub871]", "[\uc624\ub9c8\uc774\uac13!]", "[\ud558\ud558]", "[\uc544\uc789]",
			"[\uc73c\ud760]", "[\uad7f\ubaa8\ub2dd]", "[\uac10\uae30]", "[\uc57d\uc18d]", "[\ucee4\ud53c]",
			"[\uc218\uc90d]", "[\ubbf8\uc548]" };
	private String sticker1Key_en[] = { "[Hooray!]", "[I'm so cute]", "[Waaa]",
			"[I love you]", "[I hate you!]", "[No!]", "[Phew]", "[Oh la la]",
			"[zzZ]", "[Time to cram]", "[Hammered]", "[OMG!]", "[Ha Ha Ha]",
			"[Aren't I sweet?]", "[Why me?]", "[Good Morning]", "[So sick]",
			"[Promise?]", "[Java?]", "[Tee he he]", "[I'm sorry]" };
	/**
	 * initDefaultPackage stores each of these as a decimal string through setStickerInputBoxResId,
	 * not as an int.
	 */
	private int sticker1InputResId[] = { R.drawable.sticker_type1_01_a_s,// 67
			R.drawable.sticker_type1_02_a_s,// 68
			R.drawable.sticker_type1_03_a_s,// 69
			R.drawable.sticker_type1_04_a_s,// 70
			R.drawable.sticker_type1_05_a_s,// 71
			R.drawable.sticker_type1_06_a_s,// 72
			R.drawable.sticker_type1_07_a_s,// 73
			R.drawable.sticker_type1_08_a_s,// 74
			R.drawable.sticker_type1_09_a_s,// 75
			R.drawable.sticker_type1_10_a_s,// 76
			R.drawable.sticker_type1_11_a_s,// 77
			R.drawable.sticker_type1_12_a_s,// 78
			R.drawable.sticker_type1_13_a_s,// 79
			R.drawable.sticker_type1_14_a_s,// 80
			R.drawable.sticker_type1_15_a_s,// 81
			R.drawable.sticker_type1_16_a_s,// 82
			R.drawable.sticker_type1_17_a_s,// 83
			R.drawable.sticker_type1_18_a_s,// 84
			R.drawable.sticker_type1_19_a_s,// 85
			R.drawable.sticker_type1_20_a_s,// 86
			R.drawable.sticker_type1_21_a_s,// 87
	};
	

	/**
	 * Frame ids paired with sticker1animation2ResId. initDefaultPackage joins the two with a
	 * comma, so ids 100 and 200 would give the animation path "100,200".
	 */
	private int sticker1animation1ResId[] = { R.drawable.sticker_type1_01_a,// 67
			R.drawable.sticker_type1_02_a,// 68
			R.drawable.sticker_type1_03_a,// 69
			R.drawable.sticker_type1_04_a,// 70
			R.drawable.sticker_type1_05_a,// 71
			R.drawable.sticker_type1_06_a,// 72
			R.drawable.sticker_type1_07_a,// 73
			R.drawable.sticker_type1_08_a,// 74
			R.drawable.sticker_type1_09_a,// 75
			R.drawable.sticker_type1_10_a,// 76
			R.drawable.sticker_type1_11_a,// 77
			R.drawable.sticker_type1_12_a,// 78
			R.drawable.sticker_type1_13_a,// 79
			R.drawable.sticker_type1_14_a,// 80
			R.drawable.sticker_type1_15_a,// 81
			R.drawable.sticker_type1_16_a,// 82
			R.drawable.sticker_type1_17_a,// 83
			R.drawable.sticker_type1_18_a,// 84
			R.drawable.sticker_type1_19_a,// 85
			R.drawable.sticker_type1_20_a,// 86
			R.drawable.sticker_type1_21_a,// 87
	};
	private int sticker1animation2ResId[] = { R.drawable.sticker_type1_01_b,// 67
			R.drawable.sticker_type1_02_b,// 68
			R.drawable.sticker_type1_03_b,// 69
			R.drawable.sticker_type1_04_b,// 70
			R.drawable.sticker_type1_05_b,// 71
			R.drawable.sticker_type1_06_b,// 72
			R.drawable.sticker_type1_07_b,// 73
			R.drawable.sticker_type1_08_b,// 74
			R.drawable.sticker_type1_09_b,// 75
			R.drawable.sticker_type1_10_b,// 76
			R.drawable.sticker_type1_11_b,// 77
			R.drawable.sticker_type1_12_b,// 78
			R.drawable.sticker_type1_13_b,// 79
			R.drawable.sticker_type1_14_b,// 80
			R.drawable.sticker_type1_15_b,// 81
			R.drawable.sticker_type1_16_b,// 82
			R.drawable.sticker_type1_17_b,// 83
			R.drawable.sticker_type1_18_b,// 84
			R.drawable.sticker_type1_19_b,// 85
			R.drawable.sticker_type1_20_b,// 86
			R.drawable.sticker_type1_21_b,// 87
	};
	
	/**
	 * Ids continue from 88, after sticker1's last id 87. getSticker and searchSticker return the
	 * first id match across all packages, so ids must stay unique between packages.
	 */
	private String sticker2id[] = { "88", "89", "90", "91", "92", "93", "94",
			"95", "96", "97", "98", "99", "100", "101", "102", "103", "104",
			"105", "106", "107","108" };
	
	private String sticker2Key[] = { "[\ud558\ud2b8]", "[\ub81b\uce20\uace0!]", "[\uc548\ub155]", "[\ud6d7]",
			"[\uba54\ub871]", "[\uc3d8\ub9ac]", "[\uc548\ub3fc]", "[\ud558\uc544]", "[???]", "[\uba4b\uc7c1\uc774]",
			"[\ud654\uc774\ud305]", "[\ubcc0\ud0dc]", "[\ucabc\uc625]", "[\uc624\uc608]", "[\ud798\ub4e4\ub2e4]",
			"[\ube60\ud050]", "[\uc0ec\ub784\ub77c]", "[\ubd84\ub178]", "[\uc6b0\ubb3c\ucb48\ubb3c]",
			"[\uc2ac\ud504\ub2e4]", "[\uc74c\ud558\ud558]" };
	
	private String sticker2Key_en[] = { "[LOVE]", "[Let's go!]", "[Hi]",
			"[Stylin]", "[Whatever]", "[My Bad]", "[No Way]", "[Sigh]",
			"[???]", "[Swag]", "[Fighting!]", "[Pervert!]", "[Kisses]",
			"[Oh Yeah!]", "[So tired!]", "[Up Yours!]", "[YOLO]",
			"[It's on now!]", "[So\u2026I was thinking]", "[So Sad!]", "[Bwa ha ha]" };
	
	/**
	 * At positions 13 and 14 (ids 101 and 102), the type2_15 entry is listed before type2_14. Both
	 * animation arrays below use the same order, so an edit must keep all three arrays matched.
	 */
	private int sticker2InputResId[] = { R.drawable.sticker_type2_01_a_s,// 88
			R.drawable.sticker_type2_02_a_s,// 89
			R.drawable.sticker_type2_03_a_s,// 90
			R.drawable.sticker_type2_04_a_s,// 91
			R.drawable.sticker_type2_05_a_s,// 92
			R.drawable.sticker_type2_06_a_s,// 93
			R.drawable.sticker_type2_07_a_s,// 94
			R.drawable.sticker_type2_08_a_s,// 95
			R.drawable.sticker_type2_09_a_s,// 96
			R.drawable.sticker_type2_10_a_s,// 97
			R.drawable.sticker_type2_11_a_s,// 98
			R.drawable.sticker_type2_12_a_s,// 99
			R.drawable.sticker_type2_13_a_s,// 100
			R.drawable.sticker_type2_15_a_s,// 101
			R.drawable.sticker_type2_14_a_s,// 102
			R.drawable.sticker_type2_16_a_s,// 103
			R.drawable.sticker_type2_17_a_s,// 104
			R.drawable.sticker_type2_18_a_s,// 105
			R.drawable.sticker_type2_19_a_s,// 106
			R.drawable.sticker_type2_20_a_s,// 107
			R.drawable.sticker_type2_21_a_s,// 108
	};

	private int sticker2animation1ResId[] = { R.drawable.sticker_type2_01_a,// 88
			R.drawable.sticker_type2_02_a,// 89
			R.drawable.sticker_type2_03_a,// 90
			R.drawable.sticker_type2_04_a,// 91
			R.drawable.sticker_type2_05_a,// 92
			R.drawable.sticker_type2_06_a,// 93
			R.drawable.sticker_type2_07_a,// 94
			R.drawable.sticker_type2_08_a,// 95
			R.drawable.sticker_type2_09_a,// 96
			R.drawable.sticker_type2_10_a,// 97
			R.drawable.sticker_type2_11_a,// 98
			R.drawable.sticker_type2_12_a,// 99
			R.drawable.sticker_type2_13_a,// 100
			R.drawable.sticker_type2_15_a,// 101
			R.drawable.sticker_type2_14_a,// 102
			R.drawable.sticker_type2_16_a,// 103
			R.drawable.sticker_type2_17_a,// 104
			R.drawable.sticker_type2_18_a,// 105
			R.drawable.sticker_type2_19_a,// 106
			R.drawable.sticker_type2_20_a,// 107
			R.drawable.sticker_type2_21_a,// 108
	};
	private int sticker2animation2ResId[] = { R.drawable.sticker_type2_01_b,// 88
			R.drawable.sticker_type2_02_b,// 89
			R.drawable.sticker_type2_03_b,// 90
			R.drawable.sticker_type2_04_b,// 91
			R.drawable.sticker_type2_05_b,// 92
			R.drawable.sticker_type2_06_b,// 93
			R.drawable.sticker_type2_07_b,// 94
			R.drawable.sticker_type2_08_b,// 95
			R.drawable.sticker_type2_09_b,// 96
			R.drawable.sticker_type2_10_b,// 97
			R.drawable.sticker_type2_11_b,// 98
			R.drawable.sticker_type2_12_b,// 99
			R.drawable.sticker_type2_13_b,// 100
			R.drawable.sticker_type2_15_b,// 101
			R.drawable.sticker_type2_14_b,// 102
			R.drawable.sticker_type2_16_b,// 103
			R.drawable.sticker_type2_17_b,// 104
			R.drawable.sticker_type2_18_b,// 105
			R.drawable.sticker_type2_19_b,// 106
			R.drawable.sticker_type2_20_b,// 107
			R.drawable.sticker_type2_21_b,// 108
	};

	

    
    /**
     * Overwritten on each setDatabase() call. deleteStickerItem uses whatever value an earlier
     * call left here.
     */
    SQLiteDatabase database = null;
    private Cursor mCursor = null;

	/**
	 * s_tag and e_tag are used only to build the log text in packageSave, where each value is
	 * wrapped as 'value', .
	 */
	private String s_tag = "'";
    private String e_tag = "', ";
    /**
     * Spliced between a WHERE clause and a column name, so it needs its surrounding spaces.
     */
    private String order_by = " ORDER BY ";
    /**
     * Caps the recent package at 20 in two places: the LIMIT of the T_RECENT query in load() and
     * the trimming in setFindIdRecent.
     */
    private int recentMaxCount = 20;
	
	/**
	 * Starts with an empty list. Nothing is read from the database until load() or
	 * settingsStickerload() runs.
	 */
	public StickerList(Context _c) {
	    context = _c;
		stickerArrayList = new ArrayList<PackageItem>();
	}

	public static StickerList getInstance() {
		return instance;
	}

	/**
	 * Creates the instance on the first call only. Later calls ignore ctx and return the same
	 * object.
	 */
	public static StickerList getInstance(Context ctx) {
		if (instance == null)
			instance = new StickerList(ctx);
		return instance;
	}

	/**
	 * Rebuilds the shared list. It first frees the old images when allowed, then adds built-ins,
	 * stored packages, the recent package and a trailing empty item.
	 */
	public void load() {
		// A null or empty list is simply replaced, so there is nothing to recycle on the first
		// load.
		if(stickerArrayList == null || stickerArrayList.size() == 0){
			stickerArrayList = new ArrayList<PackageItem>();
		}else{
			// Bitmaps are recycled only when DataManager's isImageFree flag is already set. The
			// flag is set just below, so the first reload of a non-empty list skips recycling and
			// later reloads do not.
			if(DataManager.getIntance().isImageFree){
				for(int i = 0; i < stickerArrayList.size(); i++){
					PackageItem pt = stickerArrayList.get(i);
					
					if(pt.getListPicBt() != null){
						pt.getListPicBt().recycle();
					}
					if(pt.getSelSmallPicBt() != null){
						pt.getSelSmallPicBt().recycle();
					}
					if(pt.getSelLargePicBt() != null){
						pt.getSelLargePicBt().recycle();
					}
					
					// Sticker drawables are freed only for packages not marked as resource. Their
					// contents list is then cleared, so any other holder of the PackageItem cannot
					// reach recycled drawables through it.
					if(!pt.isResource() && pt.getContentsList() != null){
						
						for(int j = 0; j < pt.getContentsList().size(); j++){
							StickerItem st = (StickerItem) pt.getContentsList().get(j);
							
							if(st.getInputBoxitem() != null && st.getInputBoxitem() instanceof BitmapDrawable){
								((BitmapDrawable) st.getInputBoxitem()).getBitmap().recycle();
								// Clearing the callback detaches the drawable from whatever view
								// it was attached to after its bitmap is recycled.
								st.getInputBoxitem().setCallback(null);
							}
							if(st.getListitem() != null && st.getListitem() instanceof BitmapDrawable){
								((BitmapDrawable) st.getListitem()).getBitmap().recycle();
								st.getListitem().setCallback(null);
							}
							
							if(st.getMsgthumbitem() != null && st.getMsgthumbitem() instanceof BitmapDrawable){
								((BitmapDrawable) st.getMsgthumbitem()).getBitmap().recycle();
								st.getMsgthumbitem().setCallback(null);
							}
							
							// Each animation frame's bitmap is recycled, and every frame's
							// callback is cleared, including frames that are not BitmapDrawables.
							if(st.getStickerAnimationDrawable() != null){
								for (int k = 0; k < st.getStickerAnimationDrawable().getNumberOfFrames(); k++) {
									Drawable frame_rescue = st.getStickerAnimationDrawable()
											.getFrame(k);
									if (frame_rescue instanceof BitmapDrawable) {
										((BitmapDrawable) frame_rescue).getBitmap().recycle();
									}
									frame_rescue.setCallback(null);
								}
							}
						}
						pt.getContentsList().clear();
					}
				}	
			}
			DataManager.getIntance().isImageFree = true;
			stickerArrayList.clear();
		}
		
		// When no database is available, the list stays empty (new or just cleared), without even
		// the built-in packages.
		if(setDatabase() == true){
			Cursor cursor = null;
			try{
				// Built-ins are added before the stored packages so they come ahead of them in the
				// list. Their contents are already set, so the loop below skips them as resource
				// packages.
				initDefaultPackage();
	            // package load
	            cursor = database.rawQuery("SELECT * FROM T_PACKAGE WHERE PKG_RESOURCE_YN = 'N' AND PKG_DELETE_YN = 'N' AND PKG_TYPE = 's'" + order_by + "PKG_DIP_ORDER ASC ", null);
	            packageLoad(cursor,false);
	            cursor.close();
	            cursor = null;
	            
	            // Expired packages are removed and marked PKG_DELETE_YN = 'Y'. The i-- makes up
	            // for the shift: removing index 3 moves the old index 4 to 3, and i-- then i++
	            // checks index 3 again.
	            for (int i = 0; i < stickerArrayList.size(); i++) {
					if(!stickerArrayList.get(i).isResource()){
						// isExpire also sets the package's delete flag, so packages that stay have
						// it set to false.
						if(!isExpire(stickerArrayList.get(i))){
							cursor = database.rawQuery("SELECT * FROM T_CONTENTS WHERE PKG_ID = ?" + order_by + "C_DIP_ORDER ASC ", new String[] { stickerArrayList.get(i).getId() });
							stickerLoad(cursor,stickerArrayList.get(i));
							cursor.close();
							cursor = null;
						}else{
							PackageItem deletetemp = stickerArrayList.remove(i);
							database.execSQL("UPDATE T_PACKAGE SET PKG_DELETE_YN = 'Y' WHERE PKG_ID = ?", new Object[] { deletetemp.getId() });
							i--;
						}
					}
				}
	            cursor = null;
				// Recent rows come newest first and are limited to recentMaxCount. recentLoad runs
				// after all packages are filled so that getSticker can resolve ids from memory.
				cursor = database.rawQuery("SELECT * FROM T_RECENT WHERE PKG_TYPE = 's'" + order_by + "RECENT_DIP_ORDER DESC  LIMIT " + recentMaxCount, null);
				recentLoad(cursor);
				// The trailing empty PackageItem is what addPackage inserts in front of.
				stickerArrayList.add(new PackageItem());
			} catch (Exception e) {
				IMLog.d("[TALKY]", "audiocon load  -" , e);
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
	}
	/**
	 * Unlike load(), this recycles nothing and adds no built-ins, no recent package and no
	 * trailing item. It does decode the three package images for each stored package.
	 */
	public void settingsStickerload() {
		if(stickerArrayList == null || stickerArrayList.size() == 0){
			stickerArrayList = new ArrayList<PackageItem>();
		}else{
			stickerArrayList.clear();
		}
		
		if(setDatabase() == true){
			Cursor cursor = null;
			try{
	            // package load
	            cursor = database.rawQuery("SELECT * FROM T_PACKAGE WHERE PKG_RESOURCE_YN = 'N' AND PKG_DELETE_YN = 'N' AND PKG_TYPE = 's'" + order_by + "PKG_DIP_ORDER ASC ", null);
	            packageLoad(cursor,true);
	            cursor.close();
	            cursor = null;
	            
	            // Expiry pruning works as in load(): removed packages are soft-deleted in
	            // T_PACKAGE and i-- revisits the shifted index.
	            for (int i = 0; i < stickerArrayList.size(); i++) {
					if(!stickerArrayList.get(i).isResource()){
						if(!isExpire(stickerArrayList.get(i))){
							cursor = database.rawQuery("SELECT * FROM T_CONTENTS WHERE PKG_ID = ?" + order_by + "C_DIP_ORDER ASC ", new String[] { stickerArrayList.get(i).getId() });
							stickerLoad(cursor,stickerArrayList.get(i));
							cursor.close();
							cursor = null;
						}else{
							PackageItem deletetemp = stickerArrayList.remove(i);
							database.execSQL("UPDATE T_PACKAGE SET PKG_DELETE_YN = 'Y' WHERE PKG_ID = ?", new Object[] { deletetemp.getId() });
							i--;
						}
					}
				}
			} catch (Exception e) {
				IMLog.d("[TALKY]", "audiocon load  -" , e);
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
	}
	/**
	 * Builds the "sticker0" package from T_RECENT rows and puts it at index 0. Each row's column 1
	 * is taken as the content id, which matches the column order reCentAdd inserts (package id,
	 * content id, type, order). An id that getSticker cannot resolve in memory or in T_CONTENTS is
	 * dropped.
	 */
	public void recentLoad(Cursor cursor){
		if(cursor != null){
			PackageItem pkgTemp = new PackageItem();
			pkgTemp.setId("sticker0");
	      	pkgTemp.setType("s");
	      	pkgTemp.setResource(true);
	      	pkgTemp.setCost(0);
	      	// The display order is the current time as a 14-digit yyyyMMddHHmmss string, the same
	      	// format isExpire parses.
	      	pkgTemp.setDisplayOrder(Utils.getCurrentDate("yyyyMMddHHmmss"));
	      	ArrayList<CoontentsItem> StickerTempList1 = new ArrayList<CoontentsItem>();
	      	while (cursor.moveToNext()) {
	      		StickerItem stickerItem = getSticker(cursor.getString(1).trim() , true);
	      		if(stickerItem != null){
	      			StickerTempList1.add(stickerItem);
	      		}
	      	}
	      	pkgTemp.setContentsList(StickerTempList1);
	      	stickerArrayList.add(0, pkgTemp);
		}
	}
	
	/**
	 * Reads each T_PACKAGE row by column name. Every string column is trimmed, so those columns
	 * must be non-null, and the resource and delete flags are true only for "Y".
	 */
	public void packageLoad(Cursor cursor,boolean isLoadbitmap){
		if(cursor != null){
			while (cursor.moveToNext()) {
	      		PackageItem pkgTemp = new PackageItem();
	      		pkgTemp.setId(cursor.getString(cursor.getColumnIndex("PKG_ID")).trim());
	      		pkgTemp.setType(cursor.getString(cursor.getColumnIndex("PKG_TYPE")).trim());
	      		pkgTemp.setDipName(cursor.getString(cursor.getColumnIndex("PKG_DISP_NAME")).trim());
	      		pkgTemp.setResource(cursor.getString(cursor.getColumnIndex("PKG_RESOURCE_YN")).trim().equals("Y") ? true : false);
	      		pkgTemp.setCost(cursor.getInt(cursor.getColumnIndex("PKG_COST")));
	      		pkgTemp.setListPicPath(cursor.getString(cursor.getColumnIndex("PKG_LIST_PIC_PATH")).trim());
	      		pkgTemp.setSelSmallPicPath(cursor.getString(cursor.getColumnIndex("PKG_SEL_S_PIC_PATH")).trim());
	      		pkgTemp.setSelLargePicPath(cursor.getString(cursor.getColumnIndex("PKG_SEL_L_PIC_PATH")).trim());
	      		pkgTemp.setDownloadTm(cursor.getString(cursor.getColumnIndex("PKG_DOWNLOAD_TM")).trim());
	      		pkgTemp.setUseDay(cursor.getInt(cursor.getColumnIndex("PKG_USE_DAY")));
	      		pkgTemp.setExpireTm(cursor.getString(cursor.getColumnIndex("PKG_EXPIRE_TM")).trim());
	      		pkgTemp.setDisplayOrder(cursor.getString(cursor.getColumnIndex("PKG_DIP_ORDER")).trim());
	      		pkgTemp.setDelete(cursor.getString(cursor.getColumnIndex("PKG_DELETE_YN")).trim().equals("Y") ? true : false);
	      		pkgTemp.setDipName_En(cursor.getString(cursor.getColumnIndex("PKG_DISP_NAME_EN")).trim());
	      		
	      		// Only settingsStickerload passes true. Each picture path goes through
	      		// Utils.getBgBitmap and the result is stored on the package.
	      		if(isLoadbitmap){
	      			pkgTemp.setListPicBt(Utils.getBgBitmap(pkgTemp.getListPicPath()));
	      			pkgTemp.setSelSmallPicBt(Utils.getBgBitmap(pkgTemp.getSelSmallPicPath()));
	      			pkgTemp.setSelLargePicBt(Utils.getBgBitmap(pkgTemp.getSelLargePicPath()));
	      		}
	      		
	      		stickerArrayList.add(pkgTemp);
	      	}
		}
	}
	/**
	 * Replaces the package's contents with one StickerItem per T_CONTENTS row, in C_DIP_ORDER
	 * order. No drawables are created here, unlike the database fallback in getSticker.
	 */
	public void stickerLoad(Cursor cursor,PackageItem pkgTemp){
		if(cursor != null){
			ArrayList<CoontentsItem> StickerTempList1 = new ArrayList<CoontentsItem>();
            while (cursor.moveToNext()) {
            	boolean resource = cursor.getString(cursor.getColumnIndex("C_RESOURCE_YN")).trim().equals("Y") ? true : false;
              	StickerItem stickerItem = new StickerItem(cursor.getString(cursor.getColumnIndex("PKG_ID")).trim(),resource);
          	  	stickerItem.setId(cursor.getString(cursor.getColumnIndex("C_ID")).trim());
          	  	stickerItem.setName(cursor.getString(cursor.getColumnIndex("C_DIP_NAME")).trim());
          	  	stickerItem.setEn_name(cursor.getString(cursor.getColumnIndex("C_DIP_NAME_EN")).trim());
          	  	stickerItem.setInterval(cursor.getInt(cursor.getColumnIndex("C_INTERVAL")));
          	  	stickerItem.setRepeat(cursor.getInt(cursor.getColumnIndex("C_REPEAT")));
          	  	stickerItem.setStickerInputBoxResId(cursor.getString(cursor.getColumnIndex("C_I_PATH")).trim());
          	  	// C_M_PATH is read as a blob and decoded as UTF-8 into the animation path. A null
          	  	// or zero-length blob leaves the path unset.
          	  	byte[] temp = cursor.getBlob(cursor.getColumnIndex("C_M_PATH"));
                if (temp != null && temp.length != 0) {
                  stickerItem.setAniPath(new String(EncodingUtils.getString(temp, 0, temp.length, "UTF-8")));
                }
          	  	stickerItem.setOrder(cursor.getInt(cursor.getColumnIndex("C_DIP_ORDER")));
          	  	StickerTempList1.add(stickerItem);
            }
            pkgTemp.setContentsList(StickerTempList1);
		}
	}
	/**
	 * Assumes index 0 holds the recent package, as load() arranges. The recent order is stamped
	 * before the duplicate check, but a sticker that is already listed returns early and writes no
	 * T_RECENT row.
	 */
	public void setFindIdRecent(StickerItem data){
		PackageItem recentList = stickerArrayList.get(0);
		data.setRecentOrder(Utils.getCurrentDate("yyyyMMddHHmmss"));
		for(int i = 0; i < recentList.getContentsList().size(); i++){
			if(recentList.getContentsList().get(i).getId().equals(data.getId())){
				return;
			}
		}
		stickerArrayList.get(0).getContentsList().add(0, data);
		// The front insert can push the list to 21 entries. The entry at index 20, the oldest, is
		// then dropped, so the in-memory list stays at 20 while T_RECENT keeps every row.
		if(stickerArrayList.get(0).getContentsList().size() == recentMaxCount + 1){
			stickerArrayList.get(0).getContentsList().remove(recentMaxCount);
		}
		reCentAdd(data);
	}
	
	/**
	 * The values must follow T_RECENT's column order: package id, content id, type "s", recent
	 * order. recentLoad reads the content id back by position 1.
	 */
	public void reCentAdd(StickerItem contentData){
		if(setDatabase() == true){
    		try {
    			
            	database.execSQL("INSERT INTO T_RECENT VALUES ( ?, ?, ?, ? );", new Object[] {
            			String.valueOf(contentData.getPkgId()),
            			String.valueOf(contentData.getId()),
            			"s",
            			String.valueOf(contentData.getRecentOrder()) });
            } catch (Exception e) {
                IMLog.d("[TALKY]", " audiocon update -" , e);
            }
    	}
	}
	/**
	 * Updates the recent order of every T_RECENT row with this content id, whatever its package.
	 */
	public void reCentupdata(StickerItem contentData){
		if(setDatabase() == true){
			try {
				database.execSQL("UPDATE T_RECENT SET RECENT_DIP_ORDER = ? WHERE C_ID = ?", new Object[] { contentData.getRecentOrder(), String.valueOf(contentData.getId()) });
            } catch (Exception e) {
                IMLog.d("[TALKY]", " audiocon update -" , e);
            }
    	}
	}
	
	/**
	 * Resolves a sticker id from the in-memory list first, then from T_CONTENTS. Items found in
	 * the database are not added to the list, and null is returned when neither source has the id.
	 */
	public StickerItem getSticker(String id, boolean isrecent){
		StickerItem stickerItem = null;
		// With an empty list, only the built-ins are created here, so built-in ids still resolve
		// before load() runs.
		if(stickerArrayList == null || stickerArrayList.size() == 0) {
			stickerArrayList = new ArrayList<PackageItem>();
			initDefaultPackage();
		}
		
		// 검색 처리
		for( int i = 0; i < stickerArrayList.size(); i++ ){
			PackageItem pkgItem = stickerArrayList.get(i);
			if(pkgItem.getContentsList() != null){
				for(int j = 0; j < pkgItem.getContentsList().size(); j++){
					if(pkgItem.getContentsList().get(j).getId().equals(id)){
						stickerItem = (StickerItem) pkgItem.getContentsList().get(j);

						// For non-resource stickers requested outside the recent path, the message
						// thumbnail is decoded lazily from the first getAniResIdList() entry, used
						// as a file path, and kept on the shared item.
						if (!isrecent && !stickerItem.isResource() && stickerItem.getMsgthumbitem() == null) {
							stickerItem.setMsgthumbitem(Drawable.createFromPath(stickerItem.getAniResIdList().get(0)));
						}
						
						stickerItem = (StickerItem) pkgItem.getContentsList().get(j);
						return stickerItem;
					}
				}
			}
		}
		
		
		// DB검색
		if (setDatabase() == true) {
			Cursor cursor = null;
			try {
				cursor = database.rawQuery("SELECT * FROM T_CONTENTS WHERE C_ID = ?", new String[] { String.valueOf(id) });
				// If several rows share the id, the last row wins. An exception mid-row can return
				// a partly filled item, since the exception is only logged.
				while (cursor.moveToNext()) {
					boolean resource = cursor.getString(cursor.getColumnIndex("C_RESOURCE_YN")).trim().equals("Y") ? true : false;
					stickerItem = new StickerItem(cursor.getString(cursor.getColumnIndex("PKG_ID")).trim(),resource);
					stickerItem.setId(cursor.getString(cursor.getColumnIndex("C_ID")).trim());
					stickerItem.setName(cursor.getString(cursor.getColumnIndex("C_DIP_NAME")).trim());
					stickerItem.setEn_name(cursor.getString(cursor.getColumnIndex("C_DIP_NAME_EN")).trim());
					stickerItem.setInterval(cursor.getInt(cursor.getColumnIndex("C_INTERVAL")));
					stickerItem.setRepeat(cursor.getInt(cursor.getColumnIndex("C_REPEAT")));
					stickerItem.setStickerInputBoxResId(cursor.getString(cursor.getColumnIndex("C_I_PATH")).trim());
					// For stored stickers, C_I_PATH is a file path and is decoded now. Resource
					// stickers keep only the string.
					if (!resource) {
						stickerItem.setInputBoxitem(Drawable
								.createFromPath(stickerItem
										.getStickerInputBoxResId()));
					}
					byte[] temp = cursor.getBlob(cursor.getColumnIndex("C_M_PATH"));
					if (temp != null && temp.length != 0) {
						stickerItem.setAniPath(new String(
								EncodingUtils.getString(temp, 0,
										temp.length, "UTF-8")));
					}
					if (!resource) {
						stickerItem.setListitem(Drawable
								.createFromPath(stickerItem
										.getAniResIdList().get(0)));
						stickerItem.setMsgthumbitem(Drawable
								.createFromPath(stickerItem
										.getAniResIdList().get(0)));
					}
					stickerItem.setOrder(cursor.getInt(cursor.getColumnIndex("C_DIP_ORDER")));
				}
			} catch (Exception e) {
				IMLog.d("[TALKY]", "sticker getSticker  -" , e);
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		
		return stickerItem;
	}
	
	/**
	 * Looks only in memory. There is no database fallback and no drawable loading, and a null or
	 * blank id returns null at once.
	 */
	public StickerItem searchSticker(String id) {
		if (id == null || id.trim().length() <= 0) {
			return null;
		}
		
		for (int i = 0; i < stickerArrayList.size(); i++) {
			PackageItem stickerPackageItem = stickerArrayList.get(i);
			for (int j = 0; j < stickerPackageItem.getContentsList().size(); j++) {
				if (stickerPackageItem.getContentsList().get(j).getId().equals(id)) {
					return (StickerItem)stickerPackageItem.getContentsList().get(j);
				}
			}
		}
		return null;
	}
	
    /**
     * The twelve values must follow T_CONTENTS column order, with the fourth and last written as
     * empty strings. String.valueOf turns a null field into the text "null".
     */
    public void stickerSave(StickerItem contentData){
    	if(setDatabase() == true){
    		try {
            	database.execSQL("INSERT INTO T_CONTENTS VALUES ( ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ? );", new Object[] {
            			String.valueOf(contentData.getPkgId()),
            			String.valueOf(contentData.getId()),
            			String.valueOf(contentData.getName()),
            			"",
            			String.valueOf(contentData.getInterval()),
            			String.valueOf(contentData.getRepeat()),
            			String.valueOf(contentData.getStickerInputBoxResId()),
            			String.valueOf(contentData.getPath()),
            			((contentData.isResource() == true) ? "Y" : "N"),
            			String.valueOf(contentData.getOrder()),
            			String.valueOf(contentData.getEn_name()),
            			"" });
            } catch (Exception e) {
                IMLog.d("[TALKY]", "sticker save  -" , e);
            }
    	}
    }
    

    /**
     * Replaces a package. If a row with this id exists, it deletes that row and the content rows
     * of the first item's package id. It then inserts the package row and one content row per
     * item. Statements run one at a time, and an exception stops at that statement and is only
     * logged.
     */
    public void packageSave(PackageItem pkgData){
    	
    	if(setDatabase() == true){
    		
    		try {
	            // The count is aliased PKG_ID but read by position 0.
	            Cursor cursor = database.rawQuery("SELECT COUNT(*) PKG_ID FROM T_PACKAGE WHERE PKG_ID = ?", new String[] { String.valueOf(pkgData.getId()) });
	      		int count = 0;
	      		if (cursor != null) {
	      			if (cursor.moveToNext()) {
	      				count = cursor.getInt(0);
	      			}
	      			cursor.close();
	      			
	      			if (count > 0) {
	      				database.execSQL("DELETE FROM T_PACKAGE WHERE PKG_ID = ?", new Object[] { String.valueOf(pkgData.getId()) });
	      				
	      				// An empty contents list throws here. The exception is caught below, and
	      				// nothing is inserted.
	      				StickerItem contentData = (StickerItem) pkgData.getContentsList().get(0);
	      				database.execSQL("DELETE FROM T_CONTENTS WHERE PKG_ID = ?", new Object[] { String.valueOf(contentData.getPkgId()) });
	      			}
	      			
	            	database.execSQL("INSERT INTO T_PACKAGE VALUES ( ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ? );", new Object[] {
	            			String.valueOf(pkgData.getId()),
	            			String.valueOf(pkgData.getType()),
	            			String.valueOf(pkgData.getDipName()),
	            			((pkgData.isResource() == true) ? "Y" : "N"),
	            			String.valueOf(pkgData.getCost()),
	            			String.valueOf(pkgData.getListPicPath()),
	            			String.valueOf(pkgData.getSelSmallPicPath()),
	            			String.valueOf(pkgData.getSelLargePicPath()),
	            			String.valueOf(pkgData.getDownloadTm()),
	            			String.valueOf(pkgData.getUseDay()),
	            			String.valueOf(pkgData.getExpireTm()),
	            			String.valueOf(pkgData.getDisplayOrder()),
	            			((pkgData.isDelete() == true) ? "Y" : "N"),
	            			String.valueOf(pkgData.getDipName_En()) });
	            	
	            	for (int j = 0; j < pkgData.getContentsList().size(); j++) {
						StickerItem contentData = (StickerItem) pkgData.getContentsList().get(j);
						
						// Logs SQL-like text built with s_tag and e_tag. The real insert below
						// uses bound arguments, not this string.
						IMLog.d("[TALKY]",
								"sticker saveAll   INSERT INTO T_CONTENTS VALUES ( "
										+ s_tag + contentData.getPkgId()
										+ e_tag + s_tag + contentData.getId()
										+ e_tag + s_tag + contentData.getName()
										+ e_tag + s_tag
										+ e_tag + s_tag + contentData.getInterval()
										+ e_tag + s_tag + contentData.getRepeat()
										+ e_tag + s_tag + contentData.getStickerInputBoxResId()
										+ e_tag + s_tag + contentData.getPath()
										+ e_tag + s_tag + ((contentData.isResource() == true) ? "Y" : "N")
										+ e_tag + s_tag + contentData.getOrder() 
										+ e_tag + s_tag + contentData.getEn_name()
										+ e_tag + s_tag + s_tag
										+ ")");
	            		
	            		database.execSQL("INSERT INTO T_CONTENTS VALUES ( ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ? );", new Object[] {
		            			String.valueOf(contentData.getPkgId()),
		            			String.valueOf(contentData.getId()),
		            			String.valueOf(contentData.getName()),
		            			"",
		            			String.valueOf(contentData.getInterval()),
		            			String.valueOf(contentData.getRepeat()),
		            			String.valueOf(contentData.getStickerInputBoxResId()),
		            			String.valueOf(contentData.getPath()),
		            			((contentData.isResource() == true) ? "Y" : "N"),
		            			String.valueOf(contentData.getOrder()),
		            			String.valueOf(contentData.getEn_name()),
		            			"" });
					}
	      		}
            } catch (Exception e) {
            	IMLog.d("[TALKY]", "sticker saveAll  -" , e);
            }
    	}
	}
	
	/**
	 * Appends the two built-in packages to the list without clearing it, so a second call adds
	 * duplicates. Every built-in sticker gets interval 200, repeat 4 and its array index as its
	 * order.
	 */
	public void initDefaultPackage() {
		
		PackageItem pkgTemp = new PackageItem();
		pkgTemp.setId("sticker1");
      	pkgTemp.setType("s");
      	pkgTemp.setResource(true);
      	pkgTemp.setCost(0);
      	// The display order is set to the current time. isExpire never uses it for these packages,
      	// which have no use-day value set here.
      	pkgTemp.setDisplayOrder(Utils.getCurrentDate("yyyyMMddHHmmss"));
      	ArrayList<CoontentsItem> StickerTempList = new ArrayList<CoontentsItem>();
      	for (int i = 0; i < sticker1Key.length; i++) {
      		StickerItem stickerItem = new StickerItem("sticker1", true);
      		stickerItem.setId(sticker1id[i]);
      		stickerItem.setName(sticker1Key[i]);
      		stickerItem.setEn_name(sticker1Key_en[i]);
      		stickerItem.setInterval(200);
      		stickerItem.setRepeat(4);
            stickerItem.setStickerInputBoxResId(Integer.toString(sticker1InputResId[i]));
      		stickerItem.setOrder(i);
  			String sTemp = Integer.toString(sticker1animation1ResId[i]);
  			sTemp += ","+ Integer.toString(sticker1animation2ResId[i]);
  			stickerItem.setAniPath(sTemp);
  			
      		StickerTempList.add(stickerItem);
      	}
      	pkgTemp.setContentsList(StickerTempList);
      	stickerArrayList.add(pkgTemp);
      	PackageItem pkgTemp1 = new PackageItem();
      	pkgTemp1.setId("sticker2");
      	pkgTemp1.setType("s");
      	pkgTemp1.setResource(true);
      	pkgTemp1.setCost(0);
      	pkgTemp1.setDisplayOrder(Utils.getCurrentDate("yyyyMMddHHmmss"));
      	StickerTempList = new ArrayList<CoontentsItem>();
      	for (int i = 0; i < sticker2Key.length; i++) {
      		StickerItem stickerItem = new StickerItem("sticker2",true);
      		stickerItem.setId(sticker2id[i]);
      		stickerItem.setName(sticker2Key[i]);
      		stickerItem.setEn_name(sticker2Key_en[i]);
      		stickerItem.setInterval(200);
      		stickerItem.setRepeat(4);
      		stickerItem.setStickerInputBoxResId(Integer.toString(sticker2InputResId[i]));
      		stickerItem.setOrder(i);
      		String sTemp = Integer.toString(sticker2animation1ResId[i]);
  			sTemp += ","+ Integer.toString(sticker2animation2ResId[i]);
  			stickerItem.setAniPath(sTemp);
  			
      		StickerTempList.add(stickerItem);
      	}
      	
      	pkgTemp1.setContentsList(StickerTempList);
      	stickerArrayList.add(pkgTemp1);
	}
	
	/**
	 * Fetches the database from SessionContext on every call, so a database swapped in there is
	 * used on the next operation.
	 */
	public boolean setDatabase() {
    	database = SessionContext.getInstance().getDatabase();
        if (database == null) {
        	return false;
        }
		return true;
    }
	
    public int getStickerArrayListSize() {
		return stickerArrayList.size();
	}
	
	/**
	 * Indexes follow the layout described at stickerArrayList. An index out of range throws.
	 */
	public PackageItem getIndexStickerList(int index) {
		return stickerArrayList.get(index);
	}

	public ArrayList<PackageItem> getStickerArrayList() {
		return stickerArrayList;
	}

	/**
	 * Rebuilds the shared list into the settings variant before returning it. Callers of
	 * getStickerArrayList see that change as well.
	 */
	public ArrayList<PackageItem> getsettingsStickerArrayList() {
		settingsStickerload();
		return stickerArrayList;
	}
	
	/**
	 * The caller's list becomes the shared list itself, so later changes on either side affect
	 * both.
	 */
	public void setStickerArrayList(ArrayList<PackageItem> stickerArrayList) {
		this.stickerArrayList = stickerArrayList;
	}

	/**
	 * Inserts before the last element, which after load() is the trailing empty item. If the list
	 * is still empty after load(), for example with no database, add(-1, ...) throws.
	 */
	public void addPackage(PackageItem addPackage) {
		 if(stickerArrayList == null || stickerArrayList.size() == 0) {
			 load();
		 }
		 
		 int total = stickerArrayList.size();
		 // 마지막 항목 앞에 추가
		 total = total - 1;
		 stickerArrayList.add(total, addPackage);
	}

	/**
	 * With market data, the list is only loaded when empty. Otherwise the shared list is rebuilt
	 * by settingsStickerload, dropping the built-ins and the recent package. Matching is by
	 * package id alone.
	 */
	public boolean isPackage(PackageItem p,boolean isMarketData) {
		if(isMarketData){
			if(stickerArrayList == null || stickerArrayList.size() == 0){
				load();	
			}
		}else{
			settingsStickerload();
		}
		
		boolean isPackage = false;
				
		for (int i=0;i<stickerArrayList.size();i++) {
			if (stickerArrayList.get(i).getId() != null && stickerArrayList.get(i).getId().equals(p.getId())) {
				isPackage = true;
				break;
			}
		}
		
		return isPackage;
	}
	
	/**
	 * A use-day value of 0 never expires. Otherwise the whole days since the yyyyMMddHHmmss
	 * display order are compared with the use-day value, and the package's delete flag is set to
	 * the result.
	 */
	public boolean isExpire(PackageItem p) {
		boolean isexpire = false;
		
		if (p.getUseDay() == 0) {
			isexpire = false;
			p.setDelete(isexpire);
		}else{
			Date cDate = new Date();
			Calendar c = Calendar.getInstance();
			c.setTime(cDate);
			
			Calendar s = Calendar.getInstance();
			Date sDate = null;
            try {
            	sDate = (new SimpleDateFormat("yyyyMMddHHmmss")).parse(p.getDisplayOrder());
            } catch(Exception e) {
            	sDate = null;
            }
            s.setTime(sDate);
            
            long difference = c.getTimeInMillis() - s.getTimeInMillis();
            long differDay = 0;
            long oneDay = 24*60*60*1000;
            
            // Integer division drops partial days. With a use-day value of 3, 71 hours gives 2
            // days and the package is kept, while 72 hours gives 3 days and it expires.
            differDay = difference / oneDay;
            
            if(differDay < p.getUseDay()){
            	isexpire = false;
            	p.setDelete(isexpire);
            }else{
            	isexpire = true;
            	p.setDelete(isexpire);
            }
		}

        return isexpire;
	}
	
	/**
	 * The argument is a package id. All content rows of that package are deleted.
	 */
	public void deleteStickerItem(String id){
		database.execSQL("DELETE FROM T_CONTENTS WHERE PKG_ID = ?", new Object[] { String.valueOf(id) });
	}
	
	/**
	 * Removes the package from memory first, then soft-deletes it in T_PACKAGE. An index out of
	 * range is caught and logged, and after load() index 0 is the recent package.
	 */
	public void deletePackage(int index) {
		try {
			PackageItem p = stickerArrayList.remove(index); 
			if(setDatabase() == true){
				database.execSQL("UPDATE T_PACKAGE SET PKG_DELETE_YN = 'Y' WHERE PKG_ID = ?",
						new Object[] { String.valueOf(p.getId()) });
			}
		} catch (Exception e) {
			IMLog.d("[TALKY]", "sticker deletePackage  -" , e);
		}
	}
	
	public void sitckerImageLoad(){
		
	}
}
