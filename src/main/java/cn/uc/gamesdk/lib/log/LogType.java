package cn.uc.gamesdk.lib.log;

/**
 * The kind of a log file.
 */
public enum LogType {
	/**
	 * The lowercased name is both the file prefix and the directory name, so renaming a constant
	 * moves where its files go.
	 */
	DEBUG, WARNING, ERROR, STAT
}
