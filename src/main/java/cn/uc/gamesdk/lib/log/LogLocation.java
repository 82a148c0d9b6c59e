package cn.uc.gamesdk.lib.log;

/**
 * Where a log file is kept: PRIMARY is the app's internal storage, SECONDARY its external storage.
 */
public enum LogLocation {
	/**
	 * Logger tries PRIMARY first and falls back to SECONDARY only when the primary directory
	 * cannot be used or created.
	 */
	PRIMARY, SECONDARY
}
