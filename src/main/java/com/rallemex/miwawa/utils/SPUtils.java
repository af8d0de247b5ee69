/*
 * Reads and writes string and boolean values in one app-private SharedPreferences file named
 * "config", looking it up again from the given Context on every call; each save or clear uses
 * commit, so it is written before the method returns.
 */
package com.rallemex.miwawa.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences工具类,所有数据存在config文件中
 */
public class SPUtils {
	private static final String SP_NAME = "config";

	private static SharedPreferences getSp(Context context) {
		return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
	}

	public static String getString(Context context, String key, String defValue) {
		return getSp(context).getString(key, defValue);
	}

	public static void saveString(Context context, String key, String value) {
		getSp(context).edit().putString(key, value).commit();
	}

	public static boolean getBoolean(Context context, String key, boolean defValue) {
		return getSp(context).getBoolean(key, defValue);
	}

	public static void saveBoolean(Context context, String key, boolean value) {
		getSp(context).edit().putBoolean(key, value).commit();
	}

	/** 清空所有保存的数据 */
	public static void clearSp(Context context) {
		// Removes every key in the config file; other preference files are left as they are.
		getSp(context).edit().clear().commit();
	}
}
