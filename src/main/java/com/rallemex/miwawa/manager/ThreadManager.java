/*
 * Creates one shared pool of three worker threads on the first getInstance call. synchronized
 * stops two first callers from creating two pools. Tasks beyond three wait in the fixed pool's
 * queue.
 */
package com.rallemex.miwawa.manager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 线程池管理,所有后台任务交给同一个线程池执行
 */
public class ThreadManager {
	private static ThreadPoolProxy threadPoolProxy;

	public static synchronized ThreadPoolProxy getInstance() {
		if (threadPoolProxy == null) {
			threadPoolProxy = new ThreadPoolProxy(3);
		}
		return threadPoolProxy;
	}

	public static class ThreadPoolProxy {
		private final ExecutorService pool;

		private ThreadPoolProxy(int threads) {
			pool = Executors.newFixedThreadPool(threads);
		}

		/** 在线程池中执行任务 */
		public void excute(Runnable runnable) {
			pool.execute(runnable);
		}
	}
}
