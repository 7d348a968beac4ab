/*
 * Stand-in for the device's contacts provider (authority com.android.contacts), which Robolectric lacks:
 * it serves the phone numbers of a plain file, one contact a line: "NUMBER NAME". AndroidHost registers it
 * with the file that the run names (-Dphonebook, else <device>/phonebook.txt).
 */
package com.norvono.host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class PhoneBookProvider extends ContentProvider {
	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE data (" + Phone._ID + " INTEGER PRIMARY KEY, " + Phone.DISPLAY_NAME + " TEXT, "
				+ Phone.NUMBER + " TEXT, " + Phone.MIMETYPE + " TEXT)");
		return true;
	}

	/** Loads the phone book file, if there is one. */
	void load(File file) throws IOException {
		if(!file.exists()) return;
		for(String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
			String[] f = line.trim().split("\\s+", 2);
			if(f.length < 2) continue;
			ContentValues v = new ContentValues();
			v.put(Phone.NUMBER, f[0]);
			v.put(Phone.DISPLAY_NAME, f[1]);
			v.put(Phone.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
			db.insert("data", null, v);
		}
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
		return db.query("data", projection, selection, args, null, null, order);
	}

	@Override
	public String getType(Uri uri) {
		return Phone.CONTENT_ITEM_TYPE;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		throw new UnsupportedOperationException("the phone book is read from its file");
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		throw new UnsupportedOperationException("the phone book is read from its file");
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		throw new UnsupportedOperationException("the phone book is read from its file");
	}
}
