package cn.uc.gamesdk.lib.common;

/**
 * A callback that is also the state of a single task: onResult receives the task's result, and
 * isRunning tells whether the task that owns this callback is running, so that it is not
 * started twice.
 */
public abstract class Callback<T> {
	/**
	 * Volatile, so a value set on the task's thread is seen by a caller on another thread.
	 */
	private volatile boolean running = false;

	public abstract void onResult(T value);

	public boolean isRunning() {
		return running;
	}

	/**
	 * Set by the code that runs the owning task: true when it starts, false when it ends.
	 */
	public void setRunning(boolean running) {
		this.running = running;
	}
}
