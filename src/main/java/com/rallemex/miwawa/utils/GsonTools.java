/*
 * Turns a JSON string into an instance of the given class, using a new Gson each call; malformed
 * JSON surfaces as Gson's exception.
 */
package com.rallemex.miwawa.utils;

import com.google.gson.Gson;

/**
 * Gson解析工具类
 */
public class GsonTools {

	/** 把json转换为对应的bean */
	public static <T> T changeGsonToBean(String json, Class<T> cls) {
		return new Gson().fromJson(json, cls);
	}
}
