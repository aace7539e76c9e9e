package com.cydetra.flus.host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.File;

/** The device's media store, as the host: scans a file where it is, and gives the picked gallery item's file. */
public class Media extends ContentProvider {

	/** The file the user picks in the gallery. */
	public static String path = new File(System.getProperty("java.io.tmpdir"), "flus-picked.png").getPath();

	@Override
	public Bundle call(String method, String arg, Bundle extras) {
		Bundle b = new Bundle();
		// The file stays where it is; its own file URI is returned under EXTRA_STREAM.
		b.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
		return b;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
		// Every query, whatever its URI or selection, gives one row whose DATA is path; a test
		// changes path to pick another file.
		MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
		c.addRow(new Object[] { path });
		return c;
	}

	@Override
	public boolean onCreate() {
		// True tells the framework the provider loaded.
		return true;
	}

	@Override
	public String getType(Uri uri) {
		// Always image/jpeg, even for the default .png file.
		return "image/jpeg";
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// Nothing is stored; inserts, deletes and updates change nothing.
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}
}
