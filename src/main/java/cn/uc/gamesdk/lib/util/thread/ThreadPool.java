/*
 * Wraps a ThreadPoolExecutor whose core and maximum sizes always match. Its unbounded queue makes
 * extra tasks wait rather than start threads. Core threads time out, so an idle pool holds no
 * threads. execute is package-private and is reached through TaskRunner.
 */
package cn.uc.gamesdk.lib.util.thread;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 固定大小的工作线程池（任务排队执行，空闲线程 60 秒后退出），大小可在运行时调整。
 */
public class ThreadPool {

	private static final long KEEP_ALIVE_SECONDS = 60;

	private final ThreadPoolExecutor executor;

	public ThreadPool(int poolSize) {
		int size = Math.max(1, poolSize);
		executor = new ThreadPoolExecutor(size, size, KEEP_ALIVE_SECONDS, TimeUnit.SECONDS,
				new LinkedBlockingQueue<Runnable>(), new NamedThreadFactory());
		executor.allowCoreThreadTimeOut(true);
	}

	/**
	 * 调整线程数（小于 1 时按 1）
	 */
	public synchronized void setPoolSize(int poolSize) {
		int size = Math.max(1, poolSize);
		// 先放大上限再调核心数，或先缩小核心数再调上限，保证核心数不超过上限
		if (size > executor.getMaximumPoolSize()) {
			// Setting the maximum below the core size, or the core size above the maximum, throws
			// IllegalArgumentException; growing from 2 to 4 therefore raises the maximum first.
			executor.setMaximumPoolSize(size);
			executor.setCorePoolSize(size);
		} else {
			executor.setCorePoolSize(size);
			executor.setMaximumPoolSize(size);
		}
	}

	/**
	 * 提交任务；线程池拒绝时抛出 RejectedExecutionException
	 */
	void execute(Runnable task) {
		executor.execute(task);
	}

	private static class NamedThreadFactory implements ThreadFactory {

		private final AtomicInteger count = new AtomicInteger();

		@Override
		public Thread newThread(Runnable r) {
			// The counter belongs to each pool, so threads of different pools can share names such
			// as "ThreadPool-1".
			return new Thread(r, "ThreadPool-" + count.incrementAndGet());
		}
	}
}
