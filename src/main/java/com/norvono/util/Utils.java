/*
 * Static helpers that share no state: XOR over byte ranges, hex and bit formatting, timestamp
 * conversion and display for "yyyyMMddHHmmss" strings, Hangul-aware and dotted-version comparison,
 * bitmap decoding, cropping, rounding and saving, file copy and delete, and audio-duration labels.
 * Many methods are independent, but several call each other. The save methods and savephoneBitmap
 * name files with getCurrentGmt. displayBitmap and profilePicToBitmap finish by passing their
 * bitmap through getRoundedBitmap. compareHangul and compareString both reduce their final result
 * through compartInt. Most failures are reported as a null or false return rather than an
 * exception.
 */
package com.norvono.util;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore;

import com.norvono.im.data.MIMSConst;
import com.norvono.im.data.SystemConfig;
import com.norvono.im.ui.DataManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Properties;
import java.util.Random;
import java.util.StringTokenizer;
import java.util.TimeZone;

public class Utils {

	/**
	 * xor.
	 * 
	 * @param data
	 *            데이터.
	 * @param dataStartIndex
	 *            데이터시작인덱스.
	 * @param dataLength
	 *            데이터길이.
	 * @param encryptionKey
	 *            인크립션키.
	 * @param encryptionKeyStartIndex
	 *            인크립션키시작인덱스.
	 */
	public static void xor(byte[] data, int dataStartIndex, int dataLength, byte[] encryptionKey, int encryptionKeyStartIndex, int encryptionKeyLength) {
		// Key bytes are picked with j % encryptionKeyLength offset by encryptionKeyStartIndex, so
		// the key repeats over the data; for dataLength 5 and key length 2 the key bytes used are
		// start, start+1, start, start+1, start. Applying the same key twice restores the data,
		// because XOR is its own inverse.
		for (int i = dataStartIndex, j = 0, n = dataStartIndex + dataLength; i < n; i++, j++) {
			data[i] ^= encryptionKey[j % encryptionKeyLength + encryptionKeyStartIndex];
		}
	}

	/**
	 * xor.
	 * 
	 * @param data
	 *            데이터.
	 * @param encryptionKey
	 *            인크립션키.
	 */
	public static void xor(byte[] data, byte[] encryptionKey) {
		// Convenience overload that XORs the whole array in place, starting the key at index 0.
		xor(data, 0, data.length, encryptionKey, 0, encryptionKey.length);
	}

	public static String bytesInHex(byte[] bytes) {
		return bytesInHex(bytes, bytes.length);
	}

	/**
	 * Joins the first count bytes as lowercase two-digit hex separated by single spaces; the trim
	 * removes the leading space added before the first byte.
	 */
	public static String bytesInHex(byte[] bytes, int count) {
		StringBuffer text = new StringBuffer();

		for (int i = 0; i < count; i++) {
			text.append(" ").append(toHex2(bytes[i]));
		}
		return text.toString().trim();
	}

	public static String toHex2(int val) {
		// Masking to 0..255 and adding 256 always yields three hex digits, and substring(1) drops
		// the leading '1'; for 0x0A, 10+256=266 is "10a", which gives "0a".
		return Integer.toHexString((val & 0xFF) + 256).substring(1);
	}

	public static byte setBit(byte flagByte, byte bitsToSet, boolean val) {
		// With val true the mask bits are ORed in; with false they are cleared by ANDing with the
		// mask's complement. Other bits keep their values.
		return val == true ? (byte) (flagByte | bitsToSet) : (byte) (~bitsToSet & flagByte);
	}

	public static boolean isBitSet(byte flagByte, byte bitsToCheck) {
		// True only when every bit of the mask is set, so a mask of 0 always returns true.
		return (flagByte & bitsToCheck) == bitsToCheck;
	}
	
	public static int getRandom() {
		return getRandomByLimit(Integer.MAX_VALUE);
	}
	
	public static short getRandomShort() {
		return (short)getRandomByLimit(Short.MAX_VALUE);
	}
	
	private static int getRandomByLimit(int limit){
		try {
			// The one-millisecond pause makes back-to-back calls read different
			// System.currentTimeMillis values, so each new Random gets a different seed.
			Thread.sleep(1);
		} catch (Exception e) {}
		// nextInt(limit) returns 0 to limit-1, so getRandom never returns Integer.MAX_VALUE and
		// getRandomShort stays within 0..32766.
		return new Random(System.currentTimeMillis()).nextInt(limit);
	}
	
	public static String[] getHexBytes(byte[] encoded) {
		char[] DIGITS = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };

		String[] hex = new String[encoded.length];

		for (int i = 0; i < encoded.length; i++) {
			byte b = encoded[i];

			// The high nibble is shifted down after masking, so negative bytes index correctly; -1
			// (0xFF) becomes "FF", in uppercase unlike toHex2.
			hex[i] = new StringBuffer().append(DIGITS[(b & 0xf0) >>> 4]).append(DIGITS[b & 0xf]).toString();
		}

		return hex;
	}

	public static byte[] int2byte(final int i) {
		// A fresh ByteBuffer is already big-endian, so putInt writes the most significant byte
		// first; 0x01020304 gives {1, 2, 3, 4}.
		ByteBuffer buf = ByteBuffer.allocate(4);
		buf.putInt(i);
		buf.order(ByteOrder.BIG_ENDIAN);
		return buf.array();
	}

	public static String getCurrentDate(String format) {
		Calendar c = Calendar.getInstance();
		// Formats the current instant in the default time zone and locale.
		SimpleDateFormat d = new SimpleDateFormat(format);
		return d.format(c.getTime());
	}

	public static String getDate(long msec, String format) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(msec);
		SimpleDateFormat d = new SimpleDateFormat(format);
		return d.format(c.getTime());
	}

	public static String changeDateFormat(String dateTime, String orgFormat, String destFormat) {
		String resDateTime = null;
		Date dt;
		try {
			dt = new SimpleDateFormat(orgFormat).parse(dateTime);
		} catch (Exception e) {
			return resDateTime;
		}

		SimpleDateFormat d = new SimpleDateFormat(destFormat);

		// The parsed time is moved forward nine hours before formatting with destFormat; a parse
		// failure returns null instead.
		dt.setHours(dt.getHours() + 9);
		resDateTime = d.format(dt);

		return resDateTime;
	}

	/*
	 * inputDateType "yyyyMMddHHmmss" outPutDateType "yyyyMMddHHmmss"
	 */
	public static String getGmtTime(String dateTime) {
		Calendar c = Calendar.getInstance();
		Date tempDate = null;
		try {
			tempDate = new SimpleDateFormat("yyyyMMddHHmmss").parse(dateTime);
		} catch (Exception ee) {
			return null;
		}

		c.setTime(tempDate);
		// Subtracting the zone's raw ZONE_OFFSET treats the input as local time and rewrites it as
		// GMT; with a +2 hour offset, an input ending "120000" comes out ending "100000". Any
		// daylight-saving offset is not included.
		long time = c.getTimeInMillis() + c.get(Calendar.ZONE_OFFSET) * -1;

		Date date = new Date(time);
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");

		return formatter.format(date);

	}

	/*
	 * inputDateType "yyyyMMddHHmmss" outPutDateType " hh:mm a "
	 */
	public static String getTime(String dateTime) {
		Calendar c = Calendar.getInstance();
		Date temp = null;
		try {
			temp = new SimpleDateFormat("yyyyMMddHHmmss").parse(dateTime);
		} catch (Exception ee) {
			return null;
		}
		c.setTime(temp);
		// Adding ZONE_OFFSET reads the input as GMT and shows it as local wall-clock time, the
		// reverse of getGmtTime.
		long tm = c.getTimeInMillis() + c.get(Calendar.ZONE_OFFSET);
		Date tt = new Date(tm);
		SimpleDateFormat formatter = new SimpleDateFormat(" hh:mm a ");
		return formatter.format(tt);
	}

	/*
	 * inputDateType "yyyyMMddHHmmss" outPutDateType " hh:mm a " for today,
	 * otherwise "MM / dd"
	 */
	public static String getDateTime(String dateTime) {

		String resDateTime = null;

		// Null or blank input returns null without parsing.
		if (dateTime != null && dateTime.trim().length() != 0) {

			Calendar c = Calendar.getInstance();
			Date temp = null;
			try {
				temp = new SimpleDateFormat("yyyyMMddHHmmss").parse(dateTime);
			} catch (Exception ee) {
				return null;
			}
			c.setTime(temp);
			long tm = c.getTimeInMillis() + c.get(Calendar.ZONE_OFFSET);
			Date tt = new Date(tm);
			Date today = new Date();
			SimpleDateFormat formatter;
			// Today is decided by the deprecated year, month and day getters, all read in the
			// default zone after the GMT-to-local shift.
			if (tt.getYear() == today.getYear() && tt.getMonth() == today.getMonth() && tt.getDate() == today.getDate()) {
				formatter = new SimpleDateFormat(" hh:mm a ");
			} else {
				formatter = new SimpleDateFormat("MM / dd");
			}
			resDateTime = formatter.format(tt);
		}
		return resDateTime;
	}

	public static String DateLine(String f_date, String l_date) {

		Calendar c = Calendar.getInstance();
		Date f_temp = null;
		Date l_temp = null;

		Date f_tt = null;
		SimpleDateFormat formatter = new SimpleDateFormat(" yyyy년 MM월 dd일 ");

		String resDateTime = null;
		try {
			l_temp = new SimpleDateFormat("yyyyMMddHHmmss").parse(l_date);

		} catch (Exception ee) {
			return null;
		}
		c.setTime(l_temp);
		long l_tm = c.getTimeInMillis() + c.get(Calendar.ZONE_OFFSET);
		Date l_tt = new Date(l_tm);

		// f_date is optional; when given, both timestamps are shifted from GMT to local before
		// their calendar days are compared.
		if (f_date != null) {

			try {
				f_temp = new SimpleDateFormat("yyyyMMddHHmmss").parse(f_date);
			} catch (Exception ee) {
				return null;
			}

			c.setTime(f_temp);
			long f_tm = c.getTimeInMillis() + c.get(Calendar.ZONE_OFFSET);
			f_tt = new Date(f_tm);

		}

		// Returns the formatted l_date when there is no f_date or when the two fall on different
		// days; on the same day the result stays null.
		if (f_date == null) {
			resDateTime = formatter.format(l_tt);
		} else {
			if (f_tt.getYear() != l_tt.getYear() || f_tt.getMonth() != l_tt.getMonth() || f_tt.getDate() != l_tt.getDate()) {
				resDateTime = formatter.format(l_tt);
			}
		}
		return resDateTime;
	}

	public static String DateLine(String f_date, String l_date, String locale) {

		Calendar c = Calendar.getInstance();
		Date f_temp = null;
		Date l_temp = null;

		Date f_tt = null;
		SimpleDateFormat formatter;
		// locale must be non-null; "ko" selects the Korean year-month-day pattern, and any other
		// value uses the weekday plus MM/dd/yyyy pattern.
		if (locale.equals("ko"))
			formatter = new SimpleDateFormat(" yyyy년 MM월 dd일 ");
		else
			formatter = new SimpleDateFormat(" EEEEE MM/dd/yyyy ");

		String resDateTime = null;
		try {
			l_temp = new SimpleDateFormat("yyyyMMddHHmmss").parse(l_date);

		} catch (Exception ee) {
			return null;
		}
		c.setTime(l_temp);
		long l_tm = c.getTimeInMillis() + c.get(Calendar.ZONE_OFFSET);
		Date l_tt = new Date(l_tm);

		if (f_date != null) {

			try {
				f_temp = new SimpleDateFormat("yyyyMMddHHmmss").parse(f_date);
			} catch (Exception ee) {
				return null;
			}

			c.setTime(f_temp);
			long f_tm = c.getTimeInMillis() + c.get(Calendar.ZONE_OFFSET);
			f_tt = new Date(f_tm);

		}

		if (f_date == null) {
			resDateTime = formatter.format(l_tt);
		} else {
			if (f_tt.getYear() != l_tt.getYear() || f_tt.getMonth() != l_tt.getMonth() || f_tt.getDate() != l_tt.getDate()) {
				resDateTime = formatter.format(l_tt);
			}
		}

		return resDateTime;
	}

	public static String getCurrentGmt() {
		TimeZone gmt = TimeZone.getTimeZone("GMT");
		Calendar cal = Calendar.getInstance(gmt);

		Date current = new Date(cal.getTimeInMillis());

		SimpleDateFormat d = new SimpleDateFormat("yyyyMMddHHmmss");
		// Both the Calendar and the formatter use GMT, so the result is the current UTC time as
		// "yyyyMMddHHmmss", with one-second resolution.
		d.setTimeZone(gmt);
		return d.format(current);
	}

	public static String getCurrentTime(String regTime) {

		Date tt = null;
		try {
			tt = new SimpleDateFormat("yyyyMMddHHmmss").parse(regTime);
		} catch (Exception ee) {
			return null;
		}

		Date today = new Date();
		SimpleDateFormat formatter;

		// Unlike getDateTime, no zone shift is applied, so regTime is read as local time.
		if (tt.getYear() == today.getYear() && tt.getMonth() == today.getMonth() && tt.getDate() == today.getDate()) {
			formatter = new SimpleDateFormat(" hh:mm a ");
		} else {
			formatter = new SimpleDateFormat("MM / dd");
		}

		return formatter.format(tt);

	}

	/**
	 * regTime is epoch milliseconds, formatted in the default zone.
	 */
	public static String getStringDate(long regTime, String format) {

		Date tt = new Date(regTime);
		SimpleDateFormat formatter = new SimpleDateFormat(format);

		return formatter.format(tt);

	}

	public static Properties makeProperties(final String text, final String delim) {
		Properties properties = new Properties();

		if (text == null || text.trim().length() == 0) {
			return properties;
		}

		// Every character in delim is a separator, and empty tokens are skipped by
		// StringTokenizer.
		StringTokenizer st = new StringTokenizer(text.trim(), delim);
		while (st.hasMoreTokens()) {
			String t = st.nextToken();
			String key;
			String value;
			int pos = t.indexOf("=");

			// A token with no '=' or starting with '=' becomes an untrimmed key with an empty
			// value. With ";" as delim, "a=1;b;c = 3" gives a→"1", b→"" and c→"3". A repeated key
			// keeps its last value.
			if (pos <= 0) {
				key = t;
				value = "";
			} else {
				key = t.substring(0, pos).trim();
				value = t.substring(pos + 1).trim();
			}
			properties.setProperty(key, value);
		}

		return properties;
	}

	// ============================================================//
	// 한글을 비교한다. //
	// 변수 : s1 비교 값1 s2 비교 값2 //
	// 리턴 값 : 문자열 비교값 리턴 //
	// ============================================================//

	/**
	 * 초성 + 한글 함께 처리하기 위한 sort compare.
	 */
	public static int compareChoSungHangul(String s1, String s2) {
		boolean isChoSung1 = SearchUtils.IsChoSung(s1);
		boolean isChoSung2 = SearchUtils.IsChoSung(s2);

		// Only when SearchUtils.IsChoSung is true for one side is the other side reduced with
		// SearchUtils.getChoSung, so both strings reach compareHangul in the same form.
		if (isChoSung1 || isChoSung2) {
			if (isChoSung1 && !isChoSung2) {
				s2 = SearchUtils.getChoSung(s2);
			}

			if (isChoSung2 && !isChoSung1) {
				s1 = SearchUtils.getChoSung(s1);
			}
		}

		return compareHangul(s1, s2);
	}

	/**
	 * 순수 한글 비교 함수.
	 */
	public static int compareHangul(String s1, String s2) {
		int result = -1;
		// Bytes come from the platform default charset, and Java bytes are signed, so any byte
		// with the high bit set reads as negative in com1 and com2.
		byte[] str1 = s1.getBytes();
		byte[] str2 = s2.getBytes();
		int com1, com2, i = 0;
		int length = (str1.length < str2.length) ? str1.length : str2.length;

		while (i < length) {
			com1 = str1[i];
			com2 = str2[i];
			// When both bytes have the high bit set, the pair is compared as a two-byte unit,
			// first byte then second, and the index then advances by two.
			if ((com1 & 0x80) != 0 && (com2 & 0x80) != 0) {
				// 2바이트의 경우 앞날부터 비교.
				if (com1 < com2)
					return result;
				if (com1 > com2)
					return 1;
				if (com1 == com2 && i < length - 1) {
					// 두 바이트가 같이면 뒤에도 비교.
					com1 = str1[i + 1];
					com2 = str2[i + 1];
					if (com1 < com2)
						return result;
					if (com1 > com2)
						return 1;
				}
				// skip both bytes of the 2-byte character
				i += 2;
				continue;
			}
			if ((com1 & 0x80) != 0 && (com2 & 0x80) == 0)
				return result; // 한글은 항상 이전으로
			if ((com1 & 0x80) == 0 && (com2 & 0x80) != 0)
				return 1; // 한글은 항상 이후로 처리.
			// ASCII lowercase is folded to uppercase before comparing, so "abc" against "ABD" ends
			// at 'C' (67) versus 'D' (68) and returns -1.
			if (97 <= com1 && com1 <= 122)
				com1 -= 32; // 소문자 -> 대문자
			if (97 <= com2 && com2 <= 122)
				com2 -= 32; // 소문자 -> 대문자

			if (com1 < com2)
				return result;
			if (com1 > com2)
				return 1;
			i++;
		} // end of while.
		// All compared bytes were equal, so the byte-length comparison decides; "AB" sorts before
		// "ABC".
		return compartInt(str1.length, str2.length); // 짧은 문자열을 이전으로 처리.
	}

	/**
	 * get defaultStr if str is null or empty.
	 */
	public static String getDefaultString(String str, String defaulStr) {
		// Whitespace-only counts as empty, but a non-empty str is returned untrimmed.
		if (str == null || str.trim().length() == 0)
			return defaulStr;

		return str;
	}

	/**
	 * A null bitmap or any exception during drawing gives null, and roundLevel is in dips.
	 */
	public static Bitmap getRoundedBitmap(Context context, Bitmap bitmap, int roundLevel) {
		Bitmap output;

		if (bitmap == null) {
			output = null;
		} else {
			try {
				output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(output);

				final Paint paint = new Paint();
				final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
				final RectF rectF = new RectF(rect);
				final float roundPx = convertDipsToPixels(context, roundLevel);

				paint.setAntiAlias(true);
				// The canvas is cleared to transparent, then an opaque rounded rectangle is drawn.
				// SRC_IN then keeps source pixels only where that rectangle is, so the corners
				// outside the radius stay transparent.
				canvas.drawARGB(0, 0, 0, 0);
				paint.setColor(0xff424242);
				canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

				paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
				canvas.drawBitmap(bitmap, rect, rect, paint);
			} catch (Exception e) {
				output = null;
			}
		}
		return output;
	}

	public static int convertDipsToPixels(Context context, int dips) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Rounds to the nearest pixel; 5 dips at density 1.5 gives 7.5 + 0.5 = 8.
		return (int) (dips * scale + 0.5f);
	}

	public static String saveBitmap(Context c, Bitmap bitmap) {

		// Files go in a "MyFile" folder under the app's internal files directory, created on first
		// use.
		String path = new StringBuilder(String.valueOf(c.getFilesDir().getAbsolutePath())).append(MIMSConst.FILE_SP).append("MyFile").toString();
		File dir = new File(path);
		if (!dir.exists()) {
			dir.mkdirs();
		}

		// The name comes from getCurrentGmt, so two saves in the same second share one path.
		path += "/" + getCurrentGmt() + ".jpg";

		File file = new File(path);

		try {
			FileOutputStream filestream = new FileOutputStream(file);

			file.createNewFile();
			// JPEG at quality 100. An IOException is swallowed and the path is returned whether or
			// not the write succeeded.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, filestream);
			filestream.close();
		} catch (IOException e) {

		}

		return path;
	}

	/*
	 * 배경 이미지 저장
	 * 배경 이미지는 DataManager의 getBg_pic_path(c)의 리턴값으로 불러올수 있다.
	 */
	public static void saveBitmapBg(Context c, Bitmap bitmap) {

		String path = new StringBuilder(String.valueOf(c.getFilesDir().getAbsolutePath())).append(MIMSConst.FILE_SP).append("MyFile").toString();
		File dir = new File(path);
		if (!dir.exists()) {
			dir.mkdirs();
		}

		// The target path comes from DataManager, and any existing file there is deleted before
		// writing.
		File file = new File(DataManager.getIntance().getBg_pic_path(c));
		if (file.exists()) {
			file.delete();
		}

		try {
			FileOutputStream filestream = new FileOutputStream(file);
			file.createNewFile();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, filestream);

			filestream.close();
		} catch (IOException e) {

		}
	}

	/**
	 * Parent directories are not created here, and path is returned even if writing failed.
	 */
	public static String saveBitmapPath(Bitmap bitmap, String path) {
		File file = new File(path);

		try {
			FileOutputStream filestream = new FileOutputStream(file);

			file.createNewFile();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, filestream);

			filestream.close();
		} catch (IOException e) {

		}

		return path;
	}

	/*
	 * 로컬 이미지 삭제
	 */
	public static void deleteFile(String path) {
		File file = new File(path);

		if (file.exists()) {

			file.delete();
		}
	}


	public static Bitmap getBgBitmap(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();

		// A sample size of 1 decodes at full resolution; null is returned if the file does not
		// exist.
		options.inSampleSize = 1;
		Bitmap resize = null;
		File file = new File(path);
		if(file.exists()){
			resize = BitmapFactory.decodeFile(path, options);	}
		
		return resize;
	}
	
	public static Bitmap setBgBitmap(String path,int h,int w) {
	
		if (path == null || path.trim().length() == 0)
			return null;

		File f = new File(path);
		if (f == null || !f.exists())
			return null;
		
		Bitmap resize = null;
		
		BitmapFactory.Options options1 = new BitmapFactory.Options();
		// A bounds-only decode fills outWidth and outHeight without allocating pixels, so the
		// sample size can be chosen before the real decode.
		options1.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options1);

		if (options1.outHeight > options1.outWidth) { // 세로가 더 크면
			BitmapFactory.Options options = new BitmapFactory.Options();
			// Portrait images are subsampled by height. BitmapFactory treats values below 1 as 1
			// and rounds others down to a power of two. A 3000x4000 image with h=800 gives ratio
			// 5, which the decoder uses as 4, decoding to 750x1000.
			int heightRatio = options1.outHeight / h;

			options.inSampleSize = heightRatio;

			resize = BitmapFactory.decodeFile(path, options);
			if (resize == null)
				resize = BitmapFactory.decodeFile(path, options);
			if(resize !=null)	{
			// Continuing that example with w=480, cropWidth 270 and cropHeight 200 give a centered
			// 480x800 cut from (135, 100). When the width is already no larger than w, only the
			// height is cropped.
			int cropWidth = resize.getWidth() - w; int cropHeight = resize.getHeight()- h;
			if(cropHeight>0){
				if(cropWidth>0)	
					resize = Bitmap.createBitmap(resize, cropWidth/ 2, cropHeight/2,w,h);
				else
					resize = Bitmap.createBitmap(resize, 0, cropHeight/2,resize.getWidth(),h);
				}
			}
		}else{
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The landscape branch mirrors the portrait one: it samples by width, then
			// center-crops. The height is cropped only when it exceeds h.
			int widthRatio = options1.outWidth / w;
			options.inSampleSize = widthRatio;

			resize = BitmapFactory.decodeFile(path, options);
			if (resize == null)
				resize = BitmapFactory.decodeFile(path, options);
			
			if(resize !=null)	{
			int cropWidth = resize.getWidth() - w; int cropHeight = resize.getHeight()- h;
			if(cropWidth>0){
				if(cropHeight>0)
					resize = Bitmap.createBitmap(resize, cropWidth/ 2, cropHeight/2,w,h);
				else
					resize = Bitmap.createBitmap(resize, cropWidth/ 2, 0,w,resize.getHeight());
				}
			}
		}
		
		return resize;
	}
	
	public static Bitmap getBitmapBgSize(Bitmap b,int h,int w) {
		
		 // Scales to exactly w by h without keeping the aspect ratio; note that the parameters
		 // come as h then w.
		 Bitmap resize = Bitmap.createScaledBitmap(b, w, h, true);
		 
		 return resize;
	}
	
	public static Bitmap getBitmapSquare(String path) {

		Bitmap resize = null;
		if (path == null || path.length() == 0) {

			return null;
		}

		File f = null;

		try {
			f = new File(path);
			if (f == null || !f.exists()) {

				return null;
			}

			BitmapFactory.Options options1 = new BitmapFactory.Options();
			options1.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, options1);

			BitmapFactory.Options options = new BitmapFactory.Options();

			int width = 0;
			int height = 0;

			if (options1.outHeight > options1.outWidth) {

				// The longer side is divided by 800 to choose the sample size, so a 2400x1800
				// image is decoded at one third, rounded down to a power of two by the decoder,
				// which makes 2. Decoding is tried up to three times.
				int heightRatio = options1.outHeight / 800;

				options.inSampleSize = heightRatio;
				resize = BitmapFactory.decodeFile(path, options);
				if (resize == null) {
					resize = BitmapFactory.decodeFile(path, options);
				}

				if (resize == null) {
					resize = BitmapFactory.decodeFile(path, options);
				}
			} else {

				int widthRatio = options1.outWidth / 800;

				options.inSampleSize = widthRatio;
				resize = BitmapFactory.decodeFile(path, options);
				if (resize == null) {
					resize = BitmapFactory.decodeFile(path, options);
				}

				if (resize == null) {
					resize = BitmapFactory.decodeFile(path, options);

				}
			}

			// If every decode returned null, this dereference throws, and the catch below turns
			// that into a null result.
			width = resize.getWidth();
			height = resize.getHeight();
			int x = 0;
			int y = 0;

			if (width > 0 && height > 0) {

				// Crops the centered square of the shorter side; a decoded 1200x900 image gives
				// x=150 and a 900x900 square.
				if (width > height) {
					x = (width - height) / 2;
					width = height;

				} else {
					y = (height - width) / 2;
					height = width;
				}

				Bitmap square = Bitmap.createBitmap(resize, x, y, width, height);

				if (square == null) {
					square = Bitmap.createBitmap(resize, x, y, width, height);
				}

				if (square == null) {
					square = Bitmap.createBitmap(resize, x, y, width, height);
				}

				resize = square;
			} else {
				resize = null;
			}

		} catch (Exception ex) {

			resize = null;

		}

		return resize;
	}

	public static Bitmap getBitmap(String path) {
		Bitmap bitmap = null;

		if (path == null || path.trim().length() == 0)
			return null;

		BitmapFactory.Options options1 = new BitmapFactory.Options();
		options1.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options1);

		BitmapFactory.Options options = new BitmapFactory.Options();

		if (options1.outHeight > options1.outWidth) {
			// No existence check is made; the longer side divided by 1000 picks the sample, e.g.
			// 4000x3000 gives 4, and an unreadable file decodes to null.
			options.inSampleSize = options1.outHeight / 1000;
		} else {
			options.inSampleSize = options1.outWidth / 1000;
		}

		bitmap = BitmapFactory.decodeFile(path, options);

		return bitmap;
	}

	public static int exifOrientationToDegrees(int exifOrientation) {
		if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
			return 90;
		} else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
			return 180;
		} else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
			return 270;
		}
		// Only the three pure rotation tags are mapped; normal, flipped, transposed and unknown
		// values all give 0.
		return 0;
	}

	public static Bitmap rotate(Bitmap bitmap, int degrees) {
		if (degrees != 0 && bitmap != null) {
			Matrix m = new Matrix();
			// Rotating about the center through createBitmap yields a bitmap sized to the rotated
			// bounds, so 90 or 270 swaps width and height. On an exception the input bitmap is
			// returned unchanged.
			m.setRotate(degrees, (float) bitmap.getWidth() / 2, (float) bitmap.getHeight() / 2);
			try {
				Bitmap converted = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
				if (bitmap != converted) {
					bitmap = converted;
				}
			} catch (Exception ex) {
			}
		}
		return bitmap;
	}

	public static File convertImageUriToFile(Uri imageUri, Activity activity) {
		Cursor cursor = null;
		try {
			String[] proj = { MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID, MediaStore.Images.ImageColumns.ORIENTATION };
			cursor = activity.managedQuery(imageUri, proj, null, null, null);

			if (cursor.moveToFirst())
				cursor.getString((cursor.getColumnIndex(MediaStore.Images.ImageColumns.ORIENTATION)));

			// getColumnIndexOrThrow throws IllegalArgumentException if the provider lacks the
			// column; the cursor is still closed in finally.
			int file_ColumnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			int orientation_ColumnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.ORIENTATION);
			if (cursor.moveToFirst()) {

				cursor.getString(orientation_ColumnIndex);
				// Returns the file path from the first row of the MediaStore DATA column, or null
				// when the query returns no rows.
				return new File(cursor.getString(file_ColumnIndex));
			}

			return null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	public static String sdFileCopy(String filePath, String saveFileName) {
		String path = Environment.getExternalStorageDirectory().getAbsolutePath();
		boolean isSDCard = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);

		if (!isSDCard)
			return null;

		if (path == null || path.trim().length() == 0)
			return null;

		File dir = null;

		try {
			dir = new File(path);
			if (!dir.exists()) {
				dir.mkdirs();
			}
		} catch (Exception ex) {

			return null;
		}

		path += "/" + saveFileName;

		File fileOrigin = null;

		try {
			fileOrigin = new File(filePath);
			long originFileSize = fileOrigin.length();
			// Free space is free blocks times block size, both cast to long before multiplying so
			// large volumes do not overflow int.
			StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
			long bytesAvailable = (long) stat.getFreeBlocks() * (long) stat.getBlockSize();
			if (bytesAvailable < originFileSize) {

				return null;
			}
		} catch (Exception ex) {

			return null;
		}

		// The destination is the external storage root plus saveFileName; null is returned if the
		// card is not mounted, space is short or the copy fails.
		boolean retValue = fileCopyFunc(filePath, path);
		if (!retValue)
			return null;

		return path;
	}

	public static boolean fileCopyFunc(String source, String dest) {

		FileInputStream inputStream = null;
		FileOutputStream outputStream = null;

		try {
			inputStream = new FileInputStream(source);
			// If opening the destination fails, the already opened source stream is closed before
			// returning false.
			outputStream = new FileOutputStream(dest);
		} catch (FileNotFoundException e1) {

			e1.printStackTrace();
			try {
				if (inputStream != null)
					inputStream.close();
			} catch (IOException e2) {
			}
			return false;
		}
		FileChannel fcin = inputStream.getChannel();

		FileChannel fcout = outputStream.getChannel();

		try {
			long size = fcin.size(); // long형으로 읽어야함 int형은 약 2G까지 다룸 4b / 8b
			// transferTo copies from position 0 over the whole channel size, read as a long so
			// files past the int range are covered.
			fcin.transferTo(0, size, fcout);

			fcout.close();
			fcin.close();
			outputStream.close();
			inputStream.close();
		} catch (IOException e) {

			e.printStackTrace();
			try {
				outputStream.close();
			} catch (IOException e2) {
			}
			try {
				inputStream.close();
			} catch (IOException e2) {
			}
			return false;
		}

		return true;
	}

	public static String savephoneBitmap(Bitmap bitmap) {

		FileOutputStream filestream = null;
		String s = null;

		String path = Environment.getExternalStorageDirectory().getAbsolutePath();
		boolean isSDCard = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);

		if (!isSDCard)
			return s;

		if (path == null || path.trim().length() == 0)
			return s;

		File dir = null;

		try {
			dir = new File(path);
			if (!dir.exists()) {
				dir.mkdirs();
			}
		} catch (Exception ex) {

			return s;
		}

		path += "/" + getCurrentGmt() + ".jpg";

		if (path == null || path.trim().length() == 0)
			return s;

		File file = null;

		try {
			file = new File(path);

			filestream = new FileOutputStream(file);

			file.createNewFile();
			// JPEG at quality 50 to the external storage root. The path is returned only when
			// compress reports success; otherwise the result is null.
			boolean saved = bitmap.compress(Bitmap.CompressFormat.JPEG, 50, filestream);
			filestream.close();

			if (saved)
				s = path;
		} catch (Exception ex) {

			return s;
		}

		return s;
	}

	public static String saveUserBitmap(Context c, Bitmap bitmap) {

		String path = new StringBuilder(String.valueOf(c.getFilesDir().getAbsolutePath())).append(MIMSConst.FILE_SP).append("MyFile").toString();
		File dir = new File(path);
		if (!dir.exists()) {
			dir.mkdirs();
		}

		// The fixed name MyProfile.png is deleted first, so each call replaces the previous
		// profile image.
		path += "/" + "MyProfile" + ".png";

		File file = new File(path);

		if (file.exists())
			file.delete();
		try {
			FileOutputStream filestream = new FileOutputStream(file);

			file.createNewFile();
			// PNG is lossless, so the quality argument of 100 has no effect on the output.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, filestream);

			filestream.close();

			bitmap.getWidth();
			bitmap.getHeight();
		} catch (IOException e) {

		}

		return path;
	}

	public static Bitmap displayBitmap(String path) {

		Bitmap bitmap = null;
		Bitmap resize = null;
		int imageResize = 400;
		BitmapFactory.Options options = null;

		try {
			options = new BitmapFactory.Options();
			options.inSampleSize = 1;
			resize = BitmapFactory.decodeFile(path, options);

			if (resize == null) {
				return bitmap;
			}

			// Images no larger than 400 on both sides are only given a 5-pixel corner radius, with
			// no scaling.
			if (resize.getHeight() <= imageResize && resize.getWidth() <= imageResize) {
				resize = Utils.getRoundedBitmap(resize, 5);
				if (resize != null)
					bitmap = resize;
				return bitmap;
			}

			if (resize.getHeight() > resize.getWidth()) {
				int size = resize.getHeight() / imageResize;
				if (size == 0)
					size = 1;
				// The longer side is scaled to 400 and the shorter side in proportion, using
				// integer math; 1200x800 becomes 400x266.
				resize = Bitmap.createScaledBitmap(resize, resize.getWidth() * imageResize / resize.getHeight(), imageResize, true);
			} else {
				int size = resize.getWidth() / imageResize;
				if (size == 0)
					size = 1;
				resize = Bitmap.createScaledBitmap(resize, imageResize, resize.getHeight() * imageResize / resize.getWidth(), true);
			}
		} catch (Exception e) {
			resize = null;
		}

		// If scaling threw, resize is null here, and getRoundedBitmap returns null for it through
		// its own catch.
		resize = Utils.getRoundedBitmap(resize, 5);
		if (resize != null) {
			bitmap = resize;
		}

		return bitmap;
	}
	
	

	public static String displayAudioTime(SystemConfig systemcomfig, String in_duration, String path) {
		String duration = "";
		String temp = "(!)";

		if (in_duration == null || in_duration.trim().length() == 0) {
			in_duration = "(!)";
		}

		char temp1 = in_duration.charAt(0);

		// A leading ';' or ':' marks a stored label, and that first character is stripped. A
		// leading space marks an already formatted label, which is returned as is.
		if (temp1 == ';' || temp1 == ':') {
			duration = in_duration.substring(1);
		} else if (in_duration.charAt(0) == ' ') {
			duration = in_duration;
		} else {
			int audioTime = 100;

			if (temp.equals(in_duration)) {

				if (path != null && path.trim().length() != 0) {
					File f = new File(path);

					if (f != null && !f.exists()) {
						audioTime = 100;
					} else {
						// For the "(!)" marker, the duration is estimated from the file size; a
						// 2000-byte file gives 2000/160 = 12, times 100 is 1200, which formats as
						// " 1.2\"".
						audioTime = (int) (f.length() / 160) * 100;
					}

				} else {
					audioTime = 100;
				}

			} else {
				// Any other input must parse as an integer, or NumberFormatException propagates to
				// the caller.
				audioTime = Integer.parseInt(in_duration);
			}

			// The value is clamped to at least 100 and at most the configured max record time,
			// then divided by 1000 for display.
			if (audioTime < 100) {
				audioTime = 100;
			}

			if (systemcomfig.getMaxRecordTime() < audioTime) {
				audioTime = (int) systemcomfig.getMaxRecordTime();
			}
			DecimalFormat formatter = new DecimalFormat("#0.0\"");

			String t = formatter.format((double) audioTime / 1000);
			// The pattern gives one decimal and a trailing double-quote. The comma is replaced by
			// a dot so locales that use a decimal comma still show "1.2\"".
			t = " " + t.trim().replace(",", ".");
			duration = t;
		}

		return duration;
	}

	
	public static String displayFileToDbAudioTime(String in_duration, String path) {
		String duration = "";
		String temp = "(!)";

		if (in_duration == null || in_duration.trim().length() == 0) {
			in_duration = "(!)";
		}

		char temp1 = in_duration.charAt(0);

		if (temp1 == ';' || temp1 == ':') {
			// Unlike displayAudioTime, a leading ';' or ':' is kept in the returned value.
			duration = in_duration;
		} else if (in_duration.charAt(0) == ' ') {
			duration = in_duration;
		} else {
			int audioTime = 100;

			if (temp.equals(in_duration)) {

				if (path != null && path.trim().length() != 0) {
					File f = new File(path);

					if (f != null && !f.exists()) {
						audioTime = 100;
					} else {
						audioTime = (int) (f.length() / 160) * 100;
					}

				} else {
					audioTime = 100;
				}

			} else {
				audioTime = Integer.parseInt(in_duration);
			}

			if (audioTime < 100) {
				audioTime = 100;
			}

			// The upper clamp here is fixed at 15000, so the longest label is " 15.0\"".
			if (15000 < audioTime) {
				audioTime = 15000;
			}
			DecimalFormat formatter = new DecimalFormat("#0.0\"");

			String t = formatter.format((double) audioTime / 1000);
			t = " " + t.trim().replace(",", ".");
			duration = t;
		}

		return duration;
	}
	
	public static String getAudioTime(String path, String in_Duration)
	{
		File f = new File(path);
		if(f==null||!f.exists())
		{
		}
		
		// File.length() is 0 for a missing file, so a missing path yields ": 0.0\""; 16000 bytes
		// give 100, shown as ": 0.1\"".
		int audiotime = (int)(f.length()/160);
		
		DecimalFormat formatter = new DecimalFormat("#0.0\"");
		String t = formatter.format((double)audiotime/1000);
		t =  ": "+ t.trim().replace(",", ".");
		
		return t;
	}

	/**
	 * A length of 0 disables truncation; otherwise (5, "abcdefgh") gives "abcde...".
	 */
	public static String abbreviateString(int length, String text) {
		if (length == 0)
			return text;

		String str = text;
		if (text.length() > length) {
			str = text.substring(0, length) + "...";
		}

		return str;

	}

	public static boolean copyFile(String fromFile, String toFile) {

		FileInputStream in = null;
		FileOutputStream out = null;
		try {

			in = new FileInputStream(new File(fromFile));
			int read = 0;
			byte[] buf = new byte[1024];
			// Copies through a 1 KB buffer until read returns -1. Any exception returns false, and
			// the finally block still closes both streams.
			out = new FileOutputStream(toFile);

			while (true) {
				read = in.read(buf);

				if (read == -1) {
					break;
				}
				out.write(buf, 0, read);
			}

		} catch (Exception e) {
			return false;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (Exception e1) {
			}

		}
		return true;
	}

	public static Bitmap profilePicToBitmap(String path, int sampleSize) {
		int roundLevel = 5;
		// A sample size of 1 uses a 7-pixel radius, while any other value uses 5.
		if (sampleSize == 1)
			roundLevel = 7;

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = sampleSize;

		Bitmap profileBitmap = null;
		Bitmap decodeBitmap = null;

		decodeBitmap = BitmapFactory.decodeFile(path, options);

		try {
			// A decoded image taller than 500 pixels is scaled to a fixed 245x245, whatever its
			// aspect ratio; smaller images keep their decoded size.
			if (decodeBitmap != null && decodeBitmap.getHeight() > 500) {
				profileBitmap = Bitmap.createScaledBitmap(decodeBitmap, 245, 245, true);
			}

			if (profileBitmap == null && decodeBitmap != null)
				profileBitmap = decodeBitmap;

			if (profileBitmap != null)
				profileBitmap = getRoundedBitmap(profileBitmap, roundLevel);

		} catch (Exception ee) {
		}
		return profileBitmap;
	}

	public static Bitmap getRoundedBitmap(Bitmap bitmap, int roundLevel) {
		Bitmap output;
		try {
			output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(output);

			final Paint paint = new Paint();
			final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
			final RectF rectF = new RectF(rect);
			// Unlike the Context overload, roundLevel is used directly as pixels; a null bitmap
			// throws inside the try and returns null.
			final float roundPx = roundLevel;

			paint.setAntiAlias(true);
			canvas.drawARGB(0, 0, 0, 0);
			paint.setColor(0xff424242);
			canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
			canvas.drawBitmap(bitmap, rect, rect, paint);
		} catch (Exception e) {
			output = null;
		}
		return output;
	}

	public static boolean deleteFolder(String folderName) {
		File targetFolder = new File(folderName);
		// listFiles returns null for a missing path or a plain file, and then false is returned
		// without deleting anything.
		File[] childFile = targetFolder.listFiles();
		if (childFile != null) {
			int size = childFile.length;
			for (int i = 0; i < size; i++) {
				if (childFile[i].isFile()) {
					childFile[i].delete();
				} else {
					deleteFolder(childFile[i].getPath());
				}
			}

			targetFolder.delete();
			// Child delete results are not checked one by one. Success is judged only by whether
			// the folder itself is gone afterwards.
			if (targetFolder.exists())
				return false;

			return true;
		}
		return false;
	}

	public static boolean IsC2DMVersionCheck() {
		// True on API level 8 and above.
		if (Build.VERSION.SDK_INT > 7) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean isNotivicationVersionCheck() {
		// True on API level 9 and above.
		if (Build.VERSION.SDK_INT > 8) {

			return true;
		} else {

			return false;
		}
	}

	// 두 비트맵 merge해서 반환
	/**
	 * 
	 * @param bmp1:background
	 * @param bmp2:foreground
	 * @return bitmap
	 */
	public static Bitmap overlayMark(Bitmap bmp1, Bitmap bmp2) {
		Bitmap bmOverlay = Bitmap.createBitmap(bmp1.getWidth(), bmp1.getHeight(), bmp1.getConfig());
		Canvas canvas = new Canvas(bmOverlay);
		canvas.drawBitmap(bmp1, 0, 0, null);
		// The output matches bmp1's size and config, and bmp2 is drawn at an offset of (20, 20).
		// Any part of bmp2 past the edges is clipped.
		canvas.drawBitmap(bmp2, 20, 20, null);
		return bmOverlay;
	}

	public static int compareString(String str, String str2) {
		int result = 0;
		int[] com1 = { 0, 0, 0 };
		int[] com2 = { 0, 0, 0 };
		int i = 0;

		if (str != null && str.trim().length() != 0) {
			StringTokenizer st = new StringTokenizer(str, ".");

			i = 0;
			while (st.hasMoreTokens() && i < 3) {
				// Up to three dot-separated numeric parts are read, with missing parts left at 0.
				// "1.2" equals "1.2.0", and "1.10" is greater than "1.9". A non-numeric part
				// throws NumberFormatException.
				com1[i] = Integer.parseInt(st.nextToken());
				i++;
			}
		}

		if (str2 != null && str2.trim().length() != 0) {
			StringTokenizer st = new StringTokenizer(str2, ".");

			i = 0;
			while (st.hasMoreTokens() && i < 3) {
				com2[i] = Integer.parseInt(st.nextToken());
				i++;
			}
		}

		// The first unequal part decides the result; parts beyond the third are ignored.
		for (i = 0; i < 3; i++) {
			result = compartInt(com1[i], com2[i]);

			if (result != 0)
				break;
		}

		return result;

	}

	public static int compartInt(int com1, int com2) {
		int result = 0;

		// Uses comparisons rather than subtraction, so extreme values such as Integer.MIN_VALUE
		// against 1 still give -1.
		if (com1 > com2) {
			result = 1;
		} else if (com1 < com2) {
			result = -1;
		} else {
			result = 0;
		}

		return result;
	}

	public static String stringPhoneReplaceAll(String phoneNumber) {
		if (phoneNumber == null || phoneNumber.trim().length() == 0)
			return phoneNumber;

		// Every '+', '.', '-', '/' and space is removed, so "+12 34-56/78" becomes "12345678";
		// other characters are kept.
		return phoneNumber.trim().replace("+", "").trim().replace(".", "").trim().replace("-", "").trim().replace("/", "").trim().replace(" ", "");
	}

	public static String stringStickerReplace(String text) {
		if (text == null || text.trim().length() == 0)
			return text;

		// Drops everything up to and including the first ']', so "[abc]hello" becomes "hello".
		String[] result = text.split("]", 2);

		String temp = result[0] + "]";

		text = text.trim().substring(temp.length());

		return text;
	}

	public static Date StringToDate(final String s) {
		Date tt = null;
		try {
			// Parses "yyyyMMdd" in the default zone; a parse failure leaves the result null.
			tt = new SimpleDateFormat("yyyyMMdd").parse(s);
		} catch (Exception ee) {

		}
		return tt;
	}

	public static boolean isNumber(final String str) {
		int AsciiCode = 0;
		boolean isidok = false;

		// True only for a non-empty string of ASCII digits 0-9; an empty string returns false.
		for (int i = 0; i < str.length(); i++) {
			AsciiCode = str.charAt(i);

			if ((AsciiCode >= 48 && AsciiCode <= 57)) {
				isidok = true;
			} else {
				isidok = false;
				break;
			}
		}

		return isidok;
	}

	public static boolean isIdChacked(final String ID) {
		int AsciiCode = 0;
		boolean isidok = false;

		for (int i = 0; i < ID.length(); i++) {
			AsciiCode = ID.charAt(i);

			// Accepts only ASCII digits and letters, and stops at the first other character; an
			// empty ID returns false.
			if ((AsciiCode >= 48 && AsciiCode <= 57) || (AsciiCode >= 65 && AsciiCode <= 90) || (AsciiCode >= 97 && AsciiCode <= 122)) {
				isidok = true;
			} else {
				isidok = false;
				break;
			}
		}

		return isidok;
	}
	
	public static Bitmap getVideoThumb(String path,boolean isMicro) {
		
		// MICRO_KIND is chosen when isMicro is true and MINI_KIND otherwise; ThumbnailUtils
		// returns null when it cannot read the video.
		int thumb_kind = isMicro ? MediaStore.Video.Thumbnails.MICRO_KIND : MediaStore.Video.Thumbnails.MINI_KIND;
		return ThumbnailUtils.createVideoThumbnail(path, thumb_kind);
	}
	
}
