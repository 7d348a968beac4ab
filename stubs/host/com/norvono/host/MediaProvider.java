/*
 * Stand-in for the device's media store provider (authority media), which Robolectric lacks: it holds the
 * pictures that the gallery hands out (AndroidHost answers a pick with one) and the files that Android scans
 * into it (a camera intent's EXTRA_OUTPUT file: Intent.migrateExtraStreamToClipData), answers a query for
 * their _data (the file's path) and mime_type, and opens them.
 */
package com.norvono.host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.content.Intent;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

public class MediaProvider extends ContentProvider {
	private final List<File> pictures = new ArrayList<File>();

	@Override
	public boolean onCreate() {
		return true;
	}

	/** Puts a picture into the store; returns its content URI. */
	Uri add(File picture) {
		pictures.add(picture);
		return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + pictures.size());
	}

	private File picture(Uri uri) throws FileNotFoundException {
		try {
			return pictures.get(Integer.parseInt(uri.getLastPathSegment()) - 1);
		} catch(RuntimeException e) {
			throw new FileNotFoundException(uri.toString());
		}
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
		File f;
		try {
			f = picture(uri);
		} catch(FileNotFoundException e) {
			return null;
		}
		MatrixCursor c = new MatrixCursor(projection);
		Object[] row = new Object[projection.length];
		for(int i = 0; i < row.length; i++) {
			if(projection[i].equals(MediaStore.MediaColumns.DATA)) row[i] = f.getAbsolutePath();
			else if(projection[i].equals(MediaStore.MediaColumns.MIME_TYPE)) row[i] = getType(uri);
		}
		c.addRow(row);
		return c;
	}

	@Override
	public String getType(Uri uri) {
		try {
			return URLConnection.guessContentTypeFromName(picture(uri).getName());
		} catch(FileNotFoundException e) {
			return null;
		}
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		return ParcelFileDescriptor.open(picture(uri), ParcelFileDescriptor.parseMode(mode));
	}

	/** MediaStore.scanFile: the file goes into the store; the answer holds its URI. */
	@Override
	public Bundle call(String method, String arg, Bundle extras) {
		if(!"scan_file".equals(method)) throw new UnsupportedOperationException(method);
		Bundle out = new Bundle();
		out.putParcelable(Intent.EXTRA_STREAM, add(new File(arg)));
		return out;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		throw new UnsupportedOperationException("the gallery holds only the pictures that the run names");
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		throw new UnsupportedOperationException("the gallery holds only the pictures that the run names");
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		throw new UnsupportedOperationException("the gallery holds only the pictures that the run names");
	}
}
