/*
 * Reads the version code and version name of a package named in the code, not taken from the given
 * context.
 */
package com.rallemex.miwawa.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class PackageInfoUtils {
	//获取版本号
	public static int getVersionCode(Context context) {
		PackageManager packageManager = context.getPackageManager();
		int versionCode = 0;
		try {
			// If no package with this name is installed, the exception is printed and the method
			// returns 0; getVersionName returns "" in the same case.
			PackageInfo packageInfo = packageManager.getPackageInfo("com.rallemex.miwawa", 0);
			versionCode = packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}
	
	public  static String  getVersionName(Context context){
		PackageManager packageManager = context.getPackageManager();
		String versionName ="";
		try {
			PackageInfo packageInfo = packageManager.getPackageInfo("com.rallemex.miwawa", 0);
			versionName = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}

}
