/*
 * Shows messages through one static Toast, created on first use and then reused so each call
 * replaces the text shown. The main thread is recognised by its name, and any other thread posts
 * the same steps to the activity's UI thread.
 */
package com.rallemex.miwawa.utils;

import android.app.Activity;
import android.widget.Toast;

/**
 * 安全的toast
 * 
 * 
 */
public class ToastUtils {
	private static Toast toast;

	public static void showSafeToast(final Activity activity, final String msg) {
		if (Thread.currentThread().getName().equals("main")) {// 如果不是子线程，则可以更新ui

			if (toast == null) {
				toast = Toast.makeText(activity, "", Toast.LENGTH_SHORT);
			}
			toast.setText(msg);
			toast.show();

		} else {// 如果是子线程，则通过主线程更新ui
			activity.runOnUiThread(new Runnable() {// 调用主线程运行相应的代码

						@Override
						public void run() {
							if (toast == null) {
								toast = Toast.makeText(activity, "",
										Toast.LENGTH_SHORT);
							}
							toast.setText(msg);
							toast.show();
						}
					});
		}
	}
}
