/*
 * Creates one shared BitmapUtils on first call; the context argument of every later call is
 * ignored.
 */
package com.rallemex.miwawa.utils;

import android.content.Context;

import com.lidroid.xutils.BitmapUtils;

public class BitmapHelp {
	private static BitmapUtils bitmapUtils;

	private BitmapHelp() {

	}

	public static BitmapUtils getBitmapUtils(Context appContext) {

		if (bitmapUtils == null) {
			bitmapUtils = new BitmapUtils(appContext);
		}
		return bitmapUtils;

	}

}
