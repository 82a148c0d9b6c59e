package cn.uc.gamesdk.lib.common;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs tasks on a background thread pool.
 */
public class TaskExecutor {

	/**
	 * A cached pool reuses idle threads and adds a new thread whenever all are busy, with no upper
	 * bound.
	 */
	private static final ExecutorService executor = Executors.newCachedThreadPool();

	public static void execute(Runnable task) {
		executor.execute(task);
	}
}
