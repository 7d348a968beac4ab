/*
 * Keeps an ordered, in-memory list of emoticon packages and turns parenthesized tags in chat text
 * into image spans. load builds the list in a fixed order: two built-in packages from the parallel
 * arrays, then non-resource packages of type 'e' with their contents from T_PACKAGE and
 * T_CONTENTS, then a recently used package rebuilt from T_RECENT and inserted at index 0. The tag
 * lookups return drawable ids, which textToSpannableEmoticon and isSingleEmoticon attach as
 * ImageSpans. setFindIdRecent records a use both in memory and in T_RECENT. The list is shared
 * through a lazily created singleton, and defaultPackageSave writes it to the database and then
 * nulls it.
 */
package com.norvono.im.ui;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import com.norvono.im.data.SessionContext;
import com.norvono.util.IMLog;
import com.norvono.util.Utils;

import java.util.ArrayList;

public class EmoticonList
{

	/**
	 * Used only to resolve drawables from resources when spans are built.
	 */
	private Context context;
	/**
	 * After a successful load the order is: recent package at 0, emoticon1 at 1, emoticon2 at 2,
	 * then database packages by PKG_DIP_ORDER. It becomes null after defaultPackageSave.
	 */
	private ArrayList<PackageItem> emoticonArrayList = null;
	/**
	 * Created by getInstance(Context); getInstance() returns null until that has run once.
	 */
	private static EmoticonList instance = null;

	/**
	 * Index i in this array, emoticon1Key_en, emoticon1InputResId and emoticon1SingleResId
	 * describes one emoticon, so all four hold 29 entries in the same order.
	 */
	private String[] emoticon1Key = { "(웃음)", "(윙크)", "(꺄오)", "(반함)", "(오잉)", "(허걱)", "(한숨)", "(분노)", "(엉엉)", "(머엉)", "(부끄)", "(당황)", "(삐짐)",
			"(똑똑)", "(머뭇)", "(메롱)", "(우웩)", "(으으)", "(으쓱)", "(졸음)", "(뿌잉)", "(아픔)", "(비열)", "(거부)", "(폐인)", "(풍선)", "(배고픔)", "(천사)", "(악마)" };
	private String[] emoticon1Key_en = { "(Smile)", "(Wink)", "(Exciting)", "(Fall in love)", "(Inexplicit)", "(Scream)", "(Break)", "(Anger)", "(Sad)",
			"(Vacantly)", "(Shy)", "(Embarrassed)", "(Mump)", "(Smart)", "(Hesitate)", "(:-P)", "(Vomit)", "(Frightened)", "(Good)", "(Sleep)", "(Cute)",
			"(Sick)", "(Base)", "(No)", "(Pain)", "(Chewing gum)", "(Hungry)", "(Angel)", "(Devil)" };
	/**
	 * Drawables drawn inline inside text, reached through searchEmoticon.
	 */
	private int[] emoticon1InputResId = { R.drawable.emoticon_type1_01_s, R.drawable.emoticon_type1_02_s, R.drawable.emoticon_type1_03_s,
			R.drawable.emoticon_type1_04_s, R.drawable.emoticon_type1_05_s, R.drawable.emoticon_type1_06_s, R.drawable.emoticon_type1_07_s,
			R.drawable.emoticon_type1_08_s, R.drawable.emoticon_type1_09_s, R.drawable.emoticon_type1_10_s, R.drawable.emoticon_type1_11_s,
			R.drawable.emoticon_type1_12_s, R.drawable.emoticon_type1_13_s, R.drawable.emoticon_type1_14_s, R.drawable.emoticon_type1_15_s,
			R.drawable.emoticon_type1_16_s, R.drawable.emoticon_type1_17_s, R.drawable.emoticon_type1_18_s, R.drawable.emoticon_type1_19_s,
			R.drawable.emoticon_type1_20_s, R.drawable.emoticon_type1_21_s, R.drawable.emoticon_type1_22_s, R.drawable.emoticon_type1_23_s,
			R.drawable.emoticon_type1_24_s, R.drawable.emoticon_type1_25_s, R.drawable.emoticon_type1_26_s, R.drawable.emoticon_type1_27_s,
			R.drawable.emoticon_type1_28_s, R.drawable.emoticon_type1_29_s };
	/**
	 * Drawables shown when a whole message is one tag, reached through searchBigEmoticon.
	 */
	private int[] emoticon1SingleResId = { R.drawable.emoticon_type1_01_l, R.drawable.emoticon_type1_02_l, R.drawable.emoticon_type1_03_l,
			R.drawable.emoticon_type1_04_l, R.drawable.emoticon_type1_05_l, R.drawable.emoticon_type1_06_l, R.drawable.emoticon_type1_07_l,
			R.drawable.emoticon_type1_08_l, R.drawable.emoticon_type1_09_l, R.drawable.emoticon_type1_10_l, R.drawable.emoticon_type1_11_l,
			R.drawable.emoticon_type1_12_l, R.drawable.emoticon_type1_13_l, R.drawable.emoticon_type1_14_l, R.drawable.emoticon_type1_15_l,
			R.drawable.emoticon_type1_16_l, R.drawable.emoticon_type1_17_l, R.drawable.emoticon_type1_18_l, R.drawable.emoticon_type1_19_l,
			R.drawable.emoticon_type1_20_l, R.drawable.emoticon_type1_21_l, R.drawable.emoticon_type1_22_l, R.drawable.emoticon_type1_23_l,
			R.drawable.emoticon_type1_24_l, R.drawable.emoticon_type1_25_l, R.drawable.emoticon_type1_26_l, R.drawable.emoticon_type1_27_l,
			R.drawable.emoticon_type1_28_l, R.drawable.emoticon_type1_29_l };

	/**
	 * Second built-in set of 33 entries, following the same parallel-array rule as the first set.
	 */
	private String[] emoticon2Key = { "(하트)", "(알약)", "(선물)", "(폭죽)", "(커피)", "(입술)", "(음악)", "(해)", "(구름)", "(비)", "(눈)", "(달)", "(아이스크림)", "(밥)",
			"(와인)", "(소주)", "(맥주)", "(치킨)", "(사탕)", "(트리)", "(케익)", "(폭탄)", "(따봉)", "(돈)", "(똥)", "(19)", "(담배)", "(조문)", "(농구)", "(축구)",
			"(테니스)", "(포켓볼)", "(야구)" };
	private String[] emoticon2Key_en = { "(Heart)", "(Pill)", "(Present)", "(Sparkler)", "(Coffee)", "(Lips)", "(Music)", "(Sun)", "(Cloud)", "(Rain)",
			"(Snow)", "(Moon)", "(Icecream)", "(Rice)", "(Wine)", "(Soju)", "(Beer)", "(Chicken)", "(Candy)", "(Christmastree)", "(Cake)", "(Bomb)",
			"(Best)", "(Money)", "(Poop)", "(19)", "(Smoke)", "(Condolence)", "(Basketball)", "(Soccer)", "(Tennis)", "(Pocketball)", "(Baseball)" };
	private int[] emoticon2InputResId = { R.drawable.emoticon_type2_01_s, R.drawable.emoticon_type2_02_s, R.drawable.emoticon_type2_03_s,
			R.drawable.emoticon_type2_04_s, R.drawable.emoticon_type2_05_s, R.drawable.emoticon_type2_06_s, R.drawable.emoticon_type2_07_s,
			R.drawable.emoticon_type2_08_s, R.drawable.emoticon_type2_09_s, R.drawable.emoticon_type2_10_s, R.drawable.emoticon_type2_11_s,
			R.drawable.emoticon_type2_12_s, R.drawable.emoticon_type2_13_s, R.drawable.emoticon_type2_14_s, R.drawable.emoticon_type2_15_s,
			R.drawable.emoticon_type2_16_s, R.drawable.emoticon_type2_17_s, R.drawable.emoticon_type2_18_s, R.drawable.emoticon_type2_19_s,
			R.drawable.emoticon_type2_20_s, R.drawable.emoticon_type2_21_s, R.drawable.emoticon_type2_22_s, R.drawable.emoticon_type2_23_s,
			R.drawable.emoticon_type2_24_s, R.drawable.emoticon_type2_25_s, R.drawable.emoticon_type2_26_s, R.drawable.emoticon_type2_27_s,
			R.drawable.emoticon_type2_28_s, R.drawable.emoticon_type2_29_s, R.drawable.emoticon_type2_30_s, R.drawable.emoticon_type2_31_s,
			R.drawable.emoticon_type2_32_s, R.drawable.emoticon_type2_33_s };
	private int[] emoticon2SingleResId = { R.drawable.emoticon_type2_01_l, R.drawable.emoticon_type2_02_l, R.drawable.emoticon_type2_03_l,
			R.drawable.emoticon_type2_04_l, R.drawable.emoticon_type2_05_l, R.drawable.emoticon_type2_06_l, R.drawable.emoticon_type2_07_l,
			R.drawable.emoticon_type2_08_l, R.drawable.emoticon_type2_09_l, R.drawable.emoticon_type2_10_l, R.drawable.emoticon_type2_11_l,
			R.drawable.emoticon_type2_12_l, R.drawable.emoticon_type2_13_l, R.drawable.emoticon_type2_14_l, R.drawable.emoticon_type2_15_l,
			R.drawable.emoticon_type2_16_l, R.drawable.emoticon_type2_17_l, R.drawable.emoticon_type2_18_l, R.drawable.emoticon_type2_19_l,
			R.drawable.emoticon_type2_20_l, R.drawable.emoticon_type2_21_l, R.drawable.emoticon_type2_22_l, R.drawable.emoticon_type2_23_l,
			R.drawable.emoticon_type2_24_l, R.drawable.emoticon_type2_25_l, R.drawable.emoticon_type2_26_l, R.drawable.emoticon_type2_27_l,
			R.drawable.emoticon_type2_28_l, R.drawable.emoticon_type2_29_l, R.drawable.emoticon_type2_30_l, R.drawable.emoticon_type2_31_l,
			R.drawable.emoticon_type2_32_l, R.drawable.emoticon_type2_33_l };

	/**
	 * Reassigned from SessionContext on every setDatabase call, so it follows whatever database
	 * the session holds at that moment.
	 */
	SQLiteDatabase database = null;
	private Cursor mCursor = null;

	/**
	 * The spaces on both sides let it sit between two concatenated SQL fragments.
	 */
	private String order_by = " ORDER BY ";
	/**
	 * Caps both the T_RECENT query LIMIT and the in-memory recent list.
	 */
	private int recentMaxCount = 20;

	/**
	 * Starts with an empty list; nothing is read until load or textToSpannableEmoticon runs.
	 */
	public EmoticonList(Context context)
	{
		this.context = context;
		emoticonArrayList = new ArrayList<PackageItem>();
	}

	public static EmoticonList getInstance()
	{
		return instance;
	}

	public static EmoticonList getInstance(Context ctx)
	{
		if (instance == null)
		{
			instance = new EmoticonList(ctx);
		}
		return instance;
	}

	public void load()
	{
		// A list that already has entries is cleared rather than appended to, so repeated loads do
		// not duplicate packages.
		if (emoticonArrayList == null || emoticonArrayList.size() == 0)
		{
			emoticonArrayList = new ArrayList<PackageItem>();
		}
		else
		{
			emoticonArrayList.clear();
		}

		// Without a session database the list stays empty.
		if (setDatabase())
		{
			Cursor cursor = null;
			try
			{
				// The built-ins go in before the queries so that recentLoad's id search can also
				// find built-in emoticons.
				initDefaultPackage();
				// Only rows not flagged as resources are read, because the built-in packages come
				// from the arrays instead.
				cursor = database.rawQuery("SELECT * FROM T_PACKAGE" + " WHERE PKG_RESOURCE_YN = "
						+ "'N' AND PKG_TYPE = 'e'" + order_by + "PKG_DIP_ORDER ASC ", null);

				packageLoad(cursor);
				cursor.close();
				cursor = null;

				for (int i = 0; i < emoticonArrayList.size(); i++)
				{
					// Skips the two built-in packages, which already have their contents from
					// initDefaultPackage.
					if (!emoticonArrayList.get(i).isResource())
					{
						cursor = database.rawQuery("SELECT * FROM T_CONTENTS WHERE PKG_ID = ?" + order_by
								+ "C_DIP_ORDER ASC ", new String[] { String.valueOf(emoticonArrayList.get(i).getId()) });

						emoticonLoad(cursor, emoticonArrayList.get(i));
						cursor.close();
						cursor = null;
					}
				}

				cursor = null;
				// Recent orders are fixed-width yyyyMMddHHmmss digit strings, so sorting them
				// descending puts the newest first, and the LIMIT keeps only the 20 newest.
				cursor = database.rawQuery("SELECT * FROM T_RECENT" + " WHERE PKG_TYPE = "
						+ "'e'" + order_by + "RECENT_DIP_ORDER DESC " + " LIMIT " + recentMaxCount,
						null);
				recentLoad(cursor);
			}
			catch (Exception e)
			{
				// Any failure leaves whatever packages were added so far in the list; it is only
				// logged.
				IMLog.d("[TALKY]", "audiocon load  -" , e);
			}
			finally
			{
				if (cursor != null)
				{
					cursor.close();
				}
			}
		}
	}

	/**
	 * Must run after every other package is loaded, since each T_RECENT row (column 1 is the
	 * content id) is resolved through searchFindById. Ids with no match are dropped. Found items
	 * are the same objects held by their own packages.
	 */
	public void recentLoad(Cursor cursor)
	{
		if (cursor != null)
		{
			PackageItem pkgTemp = new PackageItem();
			pkgTemp.setId("emoticon0");
			pkgTemp.setType("e");
			pkgTemp.setResource(true);
			pkgTemp.setCost(0);
			pkgTemp.setDisplayOrder(Utils.getCurrentDate("yyyyMMddHHmmss"));

			EmoticonItem emoticonItem = null;
			ArrayList<CoontentsItem> EmoticonTempList1 = new ArrayList<CoontentsItem>();
			while (cursor.moveToNext())
			{
				emoticonItem = searchFindById(cursor.getString(1).trim());
				if(emoticonItem != null) EmoticonTempList1.add(emoticonItem);
			}

			pkgTemp.setContentsList(EmoticonTempList1);
			// setFindIdRecent relies on the recent package sitting at index 0.
			emoticonArrayList.add(0, pkgTemp);
		}
	}

	/**
	 * Maps columns 0 to 11 by position, so the T_PACKAGE column order must match. A NULL text
	 * column makes trim throw, which ends load through its catch.
	 */
	public void packageLoad(Cursor cursor)
	{
		if (cursor != null)
		{
			while (cursor.moveToNext())
			{
				PackageItem pkgTemp = new PackageItem();
				pkgTemp.setId(cursor.getString(0).trim());
				pkgTemp.setType(cursor.getString(1).trim());
				pkgTemp.setDipName(cursor.getString(2).trim());
				// Only the exact text "Y" marks a resource package.
				pkgTemp.setResource(cursor.getString(3).trim().equals("Y"));

				pkgTemp.setCost(cursor.getInt(4));
				pkgTemp.setListPicPath(cursor.getString(5).trim());
				pkgTemp.setSelSmallPicPath(cursor.getString(6).trim());
				pkgTemp.setSelLargePicPath(cursor.getString(7).trim());
				pkgTemp.setDownloadTm(cursor.getString(8).trim());

				pkgTemp.setUseDay(cursor.getInt(9));
				pkgTemp.setExpireTm(cursor.getString(10).trim());
				pkgTemp.setDisplayOrder(cursor.getString(11).trim());

				emoticonArrayList.add(pkgTemp);
			}
		}
	}

	/**
	 * Replaces the package's contents with one EmoticonItem per row, in C_DIP_ORDER order. Column
	 * 0 is passed to the constructor with the resource flag, and columns 4 and 5 are not read.
	 */
	public void emoticonLoad(Cursor cursor, PackageItem pkgTemp)
	{
		if (cursor != null)
		{
			EmoticonItem emoticonItem = null;

			ArrayList<CoontentsItem> EmoticonTempList1 = new ArrayList<CoontentsItem>();
			while (cursor.moveToNext())
			{
				boolean isRes = cursor.getString(8).trim().equals("Y");
				emoticonItem = new EmoticonItem(cursor.getString(0).trim(), isRes);
				emoticonItem.setId(cursor.getString(1).trim());
				emoticonItem.setName(cursor.getString(2).trim());
				emoticonItem.setEn_name(cursor.getString(3).trim());
				emoticonItem.setEmoticonInputBoxResId(cursor.getString(6).trim());
				emoticonItem.setPath(cursor.getString(7).trim());
				emoticonItem.setOrder(cursor.getInt(9));
				EmoticonTempList1.add(emoticonItem);
			}
			pkgTemp.setContentsList(EmoticonTempList1);
		}
	}

	/**
	 * Precondition: load has run, so index 0 is the recent package; otherwise get(0) throws or
	 * edits another package.
	 */
	public void setFindIdRecent(EmoticonItem data)
	{
		// 최근사용 리스트를 가져와서 갯수 확인 및 중복 확인.
		PackageItem recentList = emoticonArrayList.get(0);
		// 만약 중복될 경우 저장 및 리스트에 적용 하지 못함.
		data.setRecentOrder(Utils.getCurrentDate("yyyyMMddHHmmss"));
		// An entry with an equal Korean or English name counts as a duplicate, and the method
		// returns before anything is inserted or written, so that entry keeps its position.
		for (int i = 0; i < recentList.getContentsList().size(); i++)
		{
			if (recentList.getContentsList().get(i).getName().equals(data.getName()) ||
					recentList.getContentsList().get(i).getEn_name().equals(data.getEn_name()))
			{
				return;
			}
		}
		// 리스트 맨위에 입력
		emoticonArrayList.get(0).getContentsList().add(0, data);
		// 최대 갯수 +1 = 21이 됬다면 마지막꺼 삭제
		if (emoticonArrayList.get(0).getContentsList().size() == recentMaxCount + 1)
		{
			// After the insert at 0, index 20 holds the oldest entry. Example: 20 entries plus one
			// new entry makes 21, and removing index 20 brings the size back to 20.
			emoticonArrayList.get(0).getContentsList().remove(recentMaxCount);
			// 최대갯수 이상일 시 마지막 아이템을 삭제
		}
		// Writes the row that a later load turns back into the recent list.
		reCentAdd(data);
	}

	/**
	 * Does nothing without a database; a failed insert is only logged.
	 */
	public void reCentAdd(EmoticonItem contentData)
	{

		if (setDatabase())
		{
			try
			{
				database.execSQL("INSERT INTO T_RECENT VALUES ( ?, ?, 'e', ? );",
						new Object[] { String.valueOf(contentData.getPkgId()), String.valueOf(contentData.getId()),
								String.valueOf(contentData.getRecentOrder()) });
			}
			catch (Exception e)
			{
				IMLog.d("[TALKY]", " audiocon update -" , e);
			}
		}
	}

	/**
	 * Updates every T_RECENT row with this content id. The new order is written into the SQL text,
	 * while the id is bound as a parameter.
	 */
	public void reCentupdata(EmoticonItem contentData)
	{
		if (setDatabase())
		{
			try
			{
				database.execSQL("UPDATE T_RECENT SET RECENT_DIP_ORDER = " + contentData.getRecentOrder() + " WHERE C_ID = ?",
						new Object[] { String.valueOf(contentData.getId()) });
			}
			catch (Exception e)
			{
				IMLog.d("[TALKY]", " audiocon update -" , e);
			}
		}
	}

	/**
	 * Writes every package in memory, including the recent package and both built-ins, to
	 * T_PACKAGE, and each package's contents to T_CONTENTS. Booleans are stored as "Y"/"N" and
	 * numbers as their string form.
	 */
	public void defaultPackageSave()
	{
		// Returns with nothing written when the list is null or empty.
		if (emoticonArrayList == null || emoticonArrayList.size() == 0) return;

		if (setDatabase())
		{
			try
			{
				for (int i = 0; i < emoticonArrayList.size(); i++)
				{
					PackageItem pkgData = emoticonArrayList.get(i);
					// The twelve values follow the column order that packageLoad reads back.
					database.execSQL("INSERT INTO T_PACKAGE VALUES ( ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ? );",
							new Object[] { String.valueOf(pkgData.getId()), String.valueOf(pkgData.getType()), String.valueOf(pkgData.getDipName()),
									(pkgData.isResource() ? "Y" : "N"), String.valueOf(pkgData.getCost()),
									String.valueOf(pkgData.getListPicPath()), String.valueOf(pkgData.getSelSmallPicPath()),
									String.valueOf(pkgData.getSelLargePicPath()), String.valueOf(pkgData.getDownloadTm()),
									String.valueOf(pkgData.getUseDay()), String.valueOf(pkgData.getExpireTm()),
									String.valueOf(pkgData.getDisplayOrder()) });

					for (int j = 0; j < pkgData.getContentsList().size(); j++)
					{
						// The cast requires every content item to be an EmoticonItem; any other
						// type throws ClassCastException, which the catch below logs.
						EmoticonItem contentData = (EmoticonItem) pkgData.getContentsList().get(j);
						// Three columns get fixed literal values, and the remaining eight are
						// bound in the order listed.
						database.execSQL("INSERT INTO T_CONTENTS VALUES ( ?, ?, ?, ?, '', '0', '0', ?, ?, ?, ? );",
								new Object[] { String.valueOf(contentData.getPkgId()), String.valueOf(contentData.getId()),
										String.valueOf(contentData.getName()), String.valueOf(contentData.getEn_name()),
										String.valueOf(contentData.getEmoticonInputBoxResId()), String.valueOf(contentData.getPath()),
										(contentData.isResource() ? "Y" : "N"), String.valueOf(contentData.getOrder()) });
					}
				}
			}
			catch (Exception e)
			{
				// An exception stops the remaining inserts, but the list is still cleared below.
				IMLog.d("[TALKY]", "audiocon saveAll  -" , e);
			}

			// From here the list is null. getEmoticonListSize, the search methods and
			// setFindIdRecent then throw NullPointerException until load runs again;
			// textToSpannableEmoticon re-creates the list and reloads by itself.
			emoticonArrayList.clear();
			emoticonArrayList = null;
		}
	}

	/**
	 * Appends to the list without clearing it, so load's clearing step is what prevents
	 * duplicates. Ids run from "emoticon1_0" to "emoticon1_28" and from "emoticon2_0" to
	 * "emoticon2_32". Drawable ids are stored as decimal strings, which the search methods parse
	 * back with Integer.parseInt.
	 */
	public void initDefaultPackage()
	{
		PackageItem pkgTemp;
		EmoticonItem emoticonItem;
		ArrayList<CoontentsItem> EmoticonTempList1;
		int i;

		pkgTemp = new PackageItem();
		pkgTemp.setId("emoticon1");
		pkgTemp.setType("e");
		pkgTemp.setResource(true);
		pkgTemp.setCost(0);
		pkgTemp.setDisplayOrder(Utils.getCurrentDate("yyyyMMddHHmmss"));

		EmoticonTempList1 = new ArrayList<CoontentsItem>();
		// The key array's length bounds the loop, so each other array in the set must be at least
		// that long.
		for (i = 0; i < emoticon1Key.length; i++)
		{
			emoticonItem = new EmoticonItem("emoticon1", true);
			emoticonItem.setId("emoticon1_" + i);
			emoticonItem.setName(emoticon1Key[i]);
			emoticonItem.setEn_name(emoticon1Key_en[i]);
			emoticonItem.setEmoticonInputBoxResId(Integer.toString(emoticon1InputResId[i]));
			emoticonItem.setPath(Integer.toString(emoticon1SingleResId[i]));
			emoticonItem.setOrder(i);

			EmoticonTempList1.add(emoticonItem);
		}

		pkgTemp.setContentsList(EmoticonTempList1);
		emoticonArrayList.add(pkgTemp);

		pkgTemp = new PackageItem();
		pkgTemp.setId("emoticon2");
		pkgTemp.setType("e");
		pkgTemp.setResource(true);
		pkgTemp.setCost(0);
		pkgTemp.setDisplayOrder(Utils.getCurrentDate("yyyyMMddHHmmss"));

		EmoticonTempList1 = new ArrayList<CoontentsItem>();
		for (i = 0; i < emoticon2Key.length; i++)
		{
			emoticonItem = new EmoticonItem("emoticon2", true);
			emoticonItem.setId("emoticon2_" + i);
			emoticonItem.setName(emoticon2Key[i]);
			emoticonItem.setEn_name(emoticon2Key_en[i]);
			emoticonItem.setEmoticonInputBoxResId(Integer.toString(emoticon2InputResId[i]));
			emoticonItem.setPath(Integer.toString(emoticon2SingleResId[i]));
			emoticonItem.setOrder(i);

			EmoticonTempList1.add(emoticonItem);
		}

		pkgTemp.setContentsList(EmoticonTempList1);
		emoticonArrayList.add(pkgTemp);
	}

	/**
	 * Compares the stored id, trimmed, against id exactly as given. The break leaves only the
	 * inner loop, so if a later package holds the same id, that later item is returned. Returns
	 * null when nothing matches or the list is null or empty.
	 */
	public EmoticonItem searchFindById(String id){
		EmoticonItem ret = null;
		if (emoticonArrayList != null && emoticonArrayList.size() != 0)
		{
			for (int i = 0; i < emoticonArrayList.size(); i++){
				PackageItem pItem = emoticonArrayList.get(i);
				for (int j = 0; j < pItem.getContentsList().size(); j++)
				{
					EmoticonItem cItem = (EmoticonItem) pItem.getContentsList().get(j);
					if(cItem.getId().trim().equals(id)){
						ret = cItem;
						break;
					}
				}

			}

		}

		return ret;


	}

	/**
	 * Returns false when the session has no database; every database method checks this first.
	 */
	public boolean setDatabase()
	{
		database = SessionContext.getInstance().getDatabase();
		return database != null;
	}

	/**
	 * Matches the whole tag, parentheses included, against the Korean or English name, and returns
	 * the first hit in list order. Example: "(Wink)" and "(윙크)" both give emoticon1InputResId[1].
	 * Throws if the list is null, and Integer.parseInt throws if the stored value is not a decimal
	 * integer.
	 */
	public int searchEmoticon(String emoticonStr)
	{
		if (emoticonStr == null || emoticonStr.trim().length() <= 0)
			return 0;

		int i_EmoticonSize = 0;
		for (int k = 0; k < emoticonArrayList.size(); k++)
		{
			PackageItem EmoticonPackageItem = emoticonArrayList.get(k);
			for (int j = 0; j < EmoticonPackageItem.getContentsList().size(); j++)
			{
				if(EmoticonPackageItem.getContentsList().get(j).getName().equals(emoticonStr)){
					return Integer.parseInt(((EmoticonItem)EmoticonPackageItem.getContentsList().get(j)).getEmoticonInputBoxResId());
				}

				if(EmoticonPackageItem.getContentsList().get(j).getEn_name().equals(emoticonStr)){
					return Integer.parseInt(((EmoticonItem)EmoticonPackageItem.getContentsList().get(j)).getEmoticonInputBoxResId());
				}
			}
		}


		// Still 0 here, which tells callers that no tag matched.
		return i_EmoticonSize;
	}

	/**
	 * Same search as searchEmoticon, but returns the parsed path value, which for the built-ins is
	 * the SingleResId drawable.
	 */
	public int searchBigEmoticon(String emoticonStr)
	{
		if (emoticonStr == null || emoticonStr.trim().length() <= 0) return 0;
		int i_EmoticonSize = 0;

		for (int k = 0; k < emoticonArrayList.size(); k++)
		{
			PackageItem EmoticonPackageItem = emoticonArrayList.get(k);
			for (int j = 0; j < EmoticonPackageItem.getContentsList().size(); j++)
			{
				if(EmoticonPackageItem.getContentsList().get(j).getName().equals(emoticonStr)){
					return Integer.parseInt(EmoticonPackageItem.getContentsList().get(j).getPath());
				}

				if(EmoticonPackageItem.getContentsList().get(j).getEn_name().equals(emoticonStr)){
					return Integer.parseInt(EmoticonPackageItem.getContentsList().get(j).getPath());
				}
			}

		}
		return i_EmoticonSize;
	}

	public SpannableString textToSpannableEmoticon(String textMsg, boolean isSmallSize, boolean isSingle)
	{
		// Loads on demand, which also covers the null list left by defaultPackageSave.
		if (emoticonArrayList == null || emoticonArrayList.size() == 0)
		{
			emoticonArrayList = new ArrayList<PackageItem>();
			load();
		}
		String emoticonStr;
		int emoticonImg;
		int tagStartPos = 0;
		int tagEndPos = 0;

		SpannableString textEmoticon = new SpannableString(textMsg);
		SpannableString singleEmoticon;

		if (isSingle)
		{
			// A message that is exactly one tag returns the large form and skips the scan below.
			singleEmoticon = isSingleEmoticon(textMsg);
			if (singleEmoticon != null) return singleEmoticon;
		}

		// Each pass pairs the next '(' with the first ')' after it. Example: in "a (Smile) (x" the
		// first pass spans 2 to 9; the next '(' is found from 8 at position 10, no ')' follows,
		// and the loop ends.
		while (true)
		{
			tagStartPos = textMsg.indexOf("(", tagEndPos);
			// If no '(' remains, tagStartPos is -1, which String.indexOf treats as 0; the check
			// below then breaks either way.
			tagEndPos = textMsg.indexOf(")", tagStartPos);

			if (tagStartPos == -1 || tagEndPos == -1) break;
			emoticonStr = textMsg.substring(tagStartPos, tagEndPos + 1);
			if (emoticonStr != null && emoticonStr.trim().length() > 0)
			{
				emoticonImg = searchEmoticon(emoticonStr);

				// Unknown tags give 0 and stay plain text.
				if (emoticonImg > 0)
				{
					Drawable emoticon = context.getResources().getDrawable(emoticonImg);
					int w = emoticon.getIntrinsicWidth();
					int h = emoticon.getIntrinsicHeight();
					if (isSmallSize)
					{
						// The height is fixed at 25 and the width is scaled to keep the aspect
						// ratio with integer division. Example: a 50x40 drawable becomes 1250/40 =
						// 31 wide and 25 high.
						emoticon.setBounds(0, 0, w * 25 / h, 25);
					}
					else
					{
						emoticon.setBounds(0, 0, w, h);
					}
					ImageSpan span = new ImageSpan(emoticon);
					// The span covers the tag through its closing parenthesis, tagEndPos + 1 being
					// exclusive.
					textEmoticon.setSpan(span, tagStartPos, tagEndPos + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
		}

		return textEmoticon;
	}

	/**
	 * Looks only at the first "(...)" pair. Returns a SpannableString when that tag, once trimmed,
	 * is as long as the trimmed message, and null otherwise.
	 */
	public SpannableString isSingleEmoticon(String textMsg)
	{
		String emoticonStr = null;
		int emoticonImg;
		int tagStartPos = 0;
		int tagEndPos = 0;
		int textMsgLength = textMsg.trim().length();
		SpannableString textEmoticon = new SpannableString(textMsg);

		tagStartPos = textMsg.indexOf("(", tagEndPos);
		tagEndPos = textMsg.indexOf(")", tagStartPos);

		if (tagStartPos != -1 && tagEndPos != -1)
		{
			emoticonStr = textMsg.substring(tagStartPos, tagEndPos + 1);

			if (emoticonStr != null && emoticonStr.trim().length() > 0)
			{
				emoticonImg = searchBigEmoticon(emoticonStr);

				if (emoticonImg > 0)
				{
					Drawable emoticon = context.getResources().getDrawable(emoticonImg);
					int w = emoticon.getIntrinsicWidth();
					int h = emoticon.getIntrinsicHeight();
					// A top bound of 4 makes the drawn box h - 4 tall, placed on the text
					// baseline.
					emoticon.setBounds(0, 4, w, h);
					ImageSpan span = new ImageSpan(emoticon, ImageSpan.ALIGN_BASELINE);
					textEmoticon.setSpan(span, tagStartPos, tagEndPos + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
		}

		// Example: "(Smile)" gives 7 against 7, so the span is kept; "hi (Smile)" gives 7 against
		// 10, so the result is null. A lone unknown tag still returns non-null with no span
		// attached.
		if (emoticonStr == null || emoticonStr.trim().length() != textMsgLength)
		{
			textEmoticon = null;
		}

		return textEmoticon;
	}

	/**
	 * Sets the span on spanStr itself at intrinsic size and returns that same object; the caller
	 * supplies positions inside its length.
	 */
	public SpannableString editAddEmoticon(SpannableString spanStr, int startPos, int endPos, int resId)
	{
		Drawable emoticon = context.getResources().getDrawable(resId);
		emoticon.setBounds(0, 0, emoticon.getIntrinsicWidth(), emoticon.getIntrinsicHeight());
		ImageSpan span = new ImageSpan(emoticon);
		spanStr.setSpan(span, startPos, endPos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		return spanStr;
	}

	/**
	 * Index 0 is the recent package after load; an index outside the list throws
	 * IndexOutOfBoundsException.
	 */
	public PackageItem getIndexEmoticonList(int index)
	{
		return emoticonArrayList.get(index);
	}

	public int getEmoticonListSize()
	{
		return emoticonArrayList.size();
	}

	public ArrayList<PackageItem> getEmoticonArrayList()
	{
		return emoticonArrayList;
	}

	/**
	 * Replaces the shared list outright; setFindIdRecent still expects index 0 of the new list to
	 * be the recent package.
	 */
	public void setEmoticonArrayList(ArrayList<PackageItem> emoticonArrayList)
	{
		this.emoticonArrayList = emoticonArrayList;
	}
}
