package cn.uc.gamesdk.lib.log;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import android.content.Context;
import android.os.Environment;

import cn.uc.gamesdk.lib.global.GlobalVars;

/**
 * Names and directories of the log files. Each process writes one file per log type, named after
 * the time the process started, so files of earlier runs can be uploaded while the current one
 * is written.
 */
public class LogFiles {

	private static final String LOG_DIR = "ucgamesdk" + File.separator + "logs";
	/**
	 * The stamp is fixed once, when the class loads, so all types in one process share it. A name
	 * looks like "stat_" plus 17 digits plus ".log".
	 */
	private static final String SESSION = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(new Date());

	/**
	 * The bare name of the file the given type is written to in this process.
	 */
	public static String getCurrentFileName(LogType type) {
		// Locale.US keeps the lowercasing from depending on the device language. Under a Turkish
		// locale, "WARNING" would lowercase with a dotless i.
		return type.name().toLowerCase(Locale.US) + "_" + SESSION + ".log";
	}

	/**
	 * The directory of a log type in the given location, or null when that location is not
	 * available.
	 */
	public static String getDirPath(LogType type, LogLocation location) {
		Context context = GlobalVars.context;
		if (context == null) {
			return null;
		}
		File base;
		if (location == LogLocation.PRIMARY) {
			base = context.getFilesDir();
		} else {
			// getExternalFilesDir can still return null while storage is mounted, which the check
			// below covers.
			if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
				return null;
			}
			base = context.getExternalFilesDir(null);
		}
		if (base == null) {
			return null;
		}
		// For example, the files directory followed by /ucgamesdk/logs/error.
		return base.getAbsolutePath() + File.separator + LOG_DIR + File.separator + type.name().toLowerCase(Locale.US);
	}
}
