/*
 * Measures and empties the app's internal cache directory and also its external cache directory,
 * the latter only when external storage is mounted. Both operations walk the tree recursively with
 * listFiles, and a null or unlistable directory counts as empty.
 */
package com.rallemex.miwawa.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * 应用缓存的统计与清理
 */
public class AppUtils {

	/** 获取缓存大小(内部缓存及已挂载的外部缓存) */
	public static long getTotalCacheSize(Context context) throws Exception {
		long size = getFolderSize(context.getCacheDir());
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			size += getFolderSize(context.getExternalCacheDir());
		}
		return size;
	}

	/** 清除缓存 */
	public static void clearAllCache(Context context) {
		deleteContents(context.getCacheDir());
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			deleteContents(context.getExternalCacheDir());
		}
	}

	private static long getFolderSize(File file) {
		long size = 0;
		File[] files = file == null ? null : file.listFiles();
		if (files == null) {
			return 0;
		}
		for (File f : files) {
			// A directory's size is the sum of its files: a folder with 10- and 20-byte files plus
			// a subfolder holding 5 bytes gives 35.
			size += f.isDirectory() ? getFolderSize(f) : f.length();
		}
		return size;
	}

	// 删除目录下的所有内容,保留目录本身
	private static void deleteContents(File dir) {
		File[] files = dir == null ? null : dir.listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			if (f.isDirectory()) {
				// Children are removed first because File.delete fails on a non-empty directory;
				// the directory passed in is kept.
				deleteContents(f);
			}
			f.delete();
		}
	}
}
