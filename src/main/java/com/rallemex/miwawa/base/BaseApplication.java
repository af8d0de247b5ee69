/*
 * Stores the application instance and facts about the main thread in static fields when the
 * process starts, so code without a Context can reach them. The getters return null or 0 until
 * onCreate has run.
 */
package com.rallemex.miwawa.base;

import android.app.Application;
import android.os.Handler;

/**
 * 全局的Application,保存上下文和主线程的信息
 */
public class BaseApplication extends Application {
	private static BaseApplication application;
	private static Handler mainThreadHandler;
	private static Thread mainThread;
	private static int mainThreadId;

	@Override
	public void onCreate() {
		super.onCreate();
		application = this;
		// onCreate runs on the main thread, so this no-argument Handler is bound to the main
		// looper.
		mainThreadHandler = new Handler();
		mainThread = Thread.currentThread();
		mainThreadId = android.os.Process.myTid();
	}

	public static BaseApplication getApplication() {
		return application;
	}

	/** 主线程的handler(ContextWrapper已有实例方法getMainThreadHandler,故不能同名) */
	public static Handler getMainHandler() {
		return mainThreadHandler;
	}

	public static Thread getMainThread() {
		return mainThread;
	}

	public static int getMainThreadId() {
		return mainThreadId;
	}
}
