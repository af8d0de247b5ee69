/*
 * Gives static access to the app-wide context, resources, main thread and its handler, all read
 * from BaseApplication, plus unit conversion, screen size, image loading and a progress dialog.
 * The dialog, its builder and its text view sit in static fields shared by showDialog and
 * hideProgressDialog, so at most one dialog is held at a time, and it is rebuilt when the activity
 * changes. Image loading goes through a single BitmapUtils that is created only when it is first
 * needed.
 */
package com.rallemex.miwawa.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.rallemex.miwawa.R;
import com.rallemex.miwawa.base.BaseApplication;
import com.lidroid.xutils.BitmapUtils;

/** 常用工具类. */
public class UIUtils {
	private static AlertDialog.Builder builder;
	private static AlertDialog alertDialog;
	private static TextView tv_dialog_content;

	/** 获取全局上下文. */
	public static Context getContext() {
		return BaseApplication.getApplication();
	}

	/** 获取该应用的包资源. */
	public static Resources getResources() {
		return getContext().getResources();
	}

	/** 获取主线程的handler. */
	public static Handler getmMainThreadHandler() {
		return BaseApplication.getMainHandler();
	}

	/** 获取主线程. */
	public static Thread getMainThread() {
		return BaseApplication.getMainThread();
	}

	/** 获取主线程的id. */
	public static int getMainThreadId() {
		return BaseApplication.getMainThreadId();
	}

	/** 显示图片. */
	public static void display(View view, String uri) {
		BitmapUtils bitUtils = UIUtils.getBitmapUtils();
		bitUtils.display(view, uri);
	}

	/** 获取单例模式的BitmapUtils. */
	public static BitmapUtils getBitmapUtils() {
		return BitmapUtilsHolder.bitUtils;
	}

	/** 单例模式的BitmapUtils的内部类的静态常量. */
	private static class BitmapUtilsHolder {
		private static BitmapUtils bitUtils = new BitmapUtils(
				UIUtils.getContext());
	}

	/** 获取一个布局文件. */
	public static View inflate(int layoutId) {
		return View.inflate(getContext(), layoutId, null);
	}

	/** 获取一个Drawable的对象. */
	public static Drawable getDrawable(int resId) {
		return getResources().getDrawable(resId);
	}

	/** 通过id获取一个string的值. */
	public static String getString(int resId) {
		return getResources().getString(resId);
	}

	/** 获取一个string的数组. */
	public static String[] getStringArray(int resId) {
		return getResources().getStringArray(resId);
	}

	/** 获取颜色的ColorStateList对象. */
	public static ColorStateList getColorStateList(int resId) {
		return getResources().getColorStateList(resId);
	}

	/** 把一个dip转换为px. */
	public static int dp2px(int dip) {
		// dpi打印密度，根据dpi来计算屏幕的密度
		// dpi 160->1 1.5->240 2.0->320(手机经常用的) 3.0->480 4.0
		float densityDpi = getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to the nearest pixel: 3 dip at density 1.5 is 4.5,
		// plus 0.5 gives 5.0, which casts to 5.
		return (int) (dip * densityDpi + .5f);
	}

	/** 把px转换为dip. */
	public static int px2dip(int px) {
		// dpi打印密度，根据dpi来计算屏幕的密度
		// dpi 160->1 1.5->240 2.0->320(手机经常用的) 3.0->480 4.0
		float densityDpi = getResources().getDisplayMetrics().density;
		// Same rounding in reverse: 5 px at density 1.5 is 3.33, plus 0.5 is 3.83, which truncates
		// to 3.
		return (int) (px / densityDpi + .5f);
	}

	/** sp转换为px. */
	public static float sp2px(float spValue) {
		final float densityDpi = getResources().getDisplayMetrics().scaledDensity;
		// Uses scaledDensity, which includes the user's font scale, and returns the product
		// unrounded.
		return densityDpi * spValue;
	}

	/** 判断是否运行在主线程，如果是，则直接运行代码，否，通过handler传递给主线程. */
	public static void runOnMainThread(Runnable runnable) {
		// android.os.Process.myTid() 返回调用者线程的id 如果不在主线程就启动一个hander
		if (android.os.Process.myTid() == UIUtils.getMainThreadId()) {
			runnable.run();
		} else {
			UIUtils.getmMainThreadHandler().post(runnable);
		}
	}

	/** 获取屏幕的宽度. */
	@SuppressWarnings("deprecation")
	public static int getScreenWidth() {
		WindowManager manager = (WindowManager) UIUtils.getContext()
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = manager.getDefaultDisplay();
		return display.getWidth();
	}

	/** 获取屏幕的高度. */
	@SuppressWarnings("deprecation")
	public static int getScreenHeight() {
		WindowManager manager = (WindowManager) UIUtils.getContext()
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = manager.getDefaultDisplay();
		return display.getHeight();
	}

	/**
	 * @param message
	 *            ： 提示信息
	 * @param activity
	 *            ： 显示弹出框的活动
	 */
	public static void showDialog(Activity activity, String message) {
		// Rebuilds the dialog when none exists or when the cached text view was inflated for a
		// different activity, so the dialog is always created with the activity that shows it.
		if (alertDialog == null || tv_dialog_content.getContext() != activity) {// 弹出框属于当前的活动
			builder = new AlertDialog.Builder(activity);
			View view = View.inflate(activity, R.layout.view_progress, null);
			tv_dialog_content = (TextView) view
					.findViewById(R.id.tv_dialog_content);
			builder.setView(view);
			alertDialog = builder.create();
			alertDialog.setCanceledOnTouchOutside(false);
		}
		// An existing dialog is reused, and only its message changes.
		tv_dialog_content.setText(message);
		alertDialog.show();
	}

	/** 关闭并释放弹出框. */
	public static void hideProgressDialog() {
		if (alertDialog != null) {
			alertDialog.dismiss();
			// Clearing the field makes the next showDialog build a fresh dialog instead of reusing
			// the dismissed one.
			alertDialog = null;
		}
	}
}
