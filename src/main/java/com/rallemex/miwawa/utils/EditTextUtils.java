/*
 * Accepts only eleven-digit strings that start with 1 followed by a digit from 3 to 9.
 */
package com.rallemex.miwawa.utils;

import android.text.TextUtils;

public class EditTextUtils {
	public static boolean checkData(String phoneNumber) {
		if (!TextUtils.isEmpty(phoneNumber)) {
			return phoneNumber.matches("1[3-9][0-9]{9}");
		}
		return false;
	}

}
