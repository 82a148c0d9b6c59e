/*
 * Submits tasks to a ThreadPool; null arguments and rejections are ignored, so a dropped task is
 * never reported.
 */
package cn.uc.gamesdk.lib.util.thread;

import java.util.concurrent.RejectedExecutionException;

/**
 * 把任务交给线程池在后台执行；线程池拒绝时丢弃任务而不抛出异常。
 */
public class TaskRunner {

	public void execute(ThreadPool pool, Runnable task) {
		if (pool == null || task == null) {
			return;
		}
		try {
			pool.execute(task);
		} catch (RejectedExecutionException e) {
			// 线程池已关闭或无法接受任务
		}
	}
}
