/*
 * Creates one shared BitmapUtils on first call; the context argument of every later call is
 * ignored.
 */
package com.rallemex.miwawa.utils;

import android.content.Context;

import com.lidroid.xutils.BitmapUtils;

public class BitmapUtilsHelp {
	private static BitmapUtils instance;

	private BitmapUtilsHelp() {

	}

	public static BitmapUtils getBitmapUtils(Context context) {
		if (instance == null) {
			instance = new BitmapUtils(context);
		}

		return instance;

	}
}
