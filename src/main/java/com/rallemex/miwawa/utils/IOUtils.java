/*
 * Closes any Closeable, skipping null and printing an IOException instead of throwing it, so it
 * can sit in finally blocks.
 */
package com.rallemex.miwawa.utils;

import java.io.Closeable;
import java.io.IOException;

/**
 * IO工具类
 */
public class IOUtils {

	/** 关闭流,忽略异常 */
	public static void close(Closeable io) {
		if (io == null) {
			return;
		}
		try {
			io.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
