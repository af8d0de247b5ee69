/*
 * Parses a server JSON reply and reports whether it succeeded, showing the reply's error text
 * through ToastUtils when it did not.
 */
package com.rallemex.miwawa.utils;

import android.app.Activity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析json的通用工具类
 * 
 *
 */
public class ParseJsonUtils {

	/**
	 * 解析json是否成功的通用方法
	 * 
	 * @param json
	 * @return true：成功；false：失败
	 * @throws JSONException
	 */
	public static boolean checkJson(Activity activity, String json)
			throws JSONException {

		boolean isSuccess = true;
		// Malformed input throws JSONException to the caller, and a reply without a success key
		// counts as success.
		JSONObject j = new JSONObject(json);
		// 获取服务器返回的结果
		if (j.has("success")) {
			isSuccess = j.getBoolean("success");
			if (!isSuccess) {
				// 判断是否有异常信息
				if (j.has("data")) {
					String error = j.getString("data");
					ToastUtils.showSafeToast(activity, error);
				} else {
					ToastUtils.showSafeToast(activity, "访问数据失败");
				}
				isSuccess = false;
			}
		}

		return isSuccess;
	}
}
