/*
 * Writes info-level messages under the single tag "miwawa".
 */
package com.rallemex.miwawa.utils;

import android.util.Log;

/**
 * 日志工具类
 */
public class LogUtils {
	private static final String TAG = "miwawa";

	public static void i(String msg) {
		Log.i(TAG, msg);
	}
}
