/*
 * Answers call with one fixed content Uri and records the path passed as its argument in a static
 * field, which tests can read. Every other provider operation does nothing and returns null or 0.
 */
package com.rallemex.miwawa;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;

/**
 * The device's media store, which Android asks for a content address when an app hands the
 * camera a file address (targetSdkVersion below 30).
 */
public class MediaStoreStandIn extends ContentProvider {
	static final Uri ADDRESS = Uri.parse("content://media/external/images/media/1");
	/**
	 * The last path given to call, shared across tests; it stays null until the first call.
	 */
	static File scanned;

	@Override
	public Bundle call(String method, String arg, Bundle extras) {
		// The method name is ignored, and the argument is taken as a file path.
		scanned = new File(arg);
		Bundle out = new Bundle();
		out.putParcelable(Intent.EXTRA_STREAM, ADDRESS);
		return out;
	}

	@Override
	public boolean onCreate() {
		// Returning true tells Android the provider loaded.
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
		return null;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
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
