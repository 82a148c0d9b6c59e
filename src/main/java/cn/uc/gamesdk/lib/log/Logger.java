package cn.uc.gamesdk.lib.log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import android.util.Log;

import cn.uc.gamesdk.lib.config.AppConfig;
import cn.uc.gamesdk.lib.consts.UCLogLevel;
import cn.uc.gamesdk.lib.global.GlobalVars;
import cn.uc.gamesdk.lib.net.ApiClient;
import cn.uc.gamesdk.lib.net.ApiResponse;
import cn.uc.gamesdk.lib.util.ContentEncoder;

/**
 * The SDK's logger. Debug, info, warning and error messages go to android.util.Log when the log
 * level allows. Coded error reports and stats are also written as backtick-separated lines to
 * per-type files (see LogFiles), which UploadLogController uploads later; a stat sent "now" goes
 * to the log server at once and is kept in the file only when that send fails.
 * <p>
 * Many names are aliases; each group delegates to one implementation.
 */
public class Logger {

	/**
	 * The result of an immediate stat send.
	 */
	public interface Callback {
		void onSuccess();

		void onFailure();
	}

	/**
	 * A Callback after which the caller ends the process.
	 */
	public interface ExitCallback extends Callback {
	}

	/** The service that receives uploaded log content. */
	private static final String UPLOAD_SERVICE = "client.log.upload";

	private static final String STAT_PREFIX = "stat_";

	/**
	 * Volatile, so a level set on one thread is seen by all logging threads. WARN by default hides
	 * debug and info output.
	 */
	private static volatile UCLogLevel logLevel = UCLogLevel.WARN;
	private static volatile String logSource = "core";

	/**
	 * The streams are kept next to their writers so that save can sync the file descriptors. Both
	 * maps are guarded by the class lock of the synchronized methods.
	 */
	private static final Map<LogType, FileOutputStream> streams = new EnumMap<LogType, FileOutputStream>(LogType.class);
	private static final Map<LogType, Writer> writers = new EnumMap<LogType, Writer>(LogType.class);
	/**
	 * Guarded by synchronizing on the map itself, not on the class.
	 */
	private static final Map<String, Long> stageStarts = new HashMap<String, Long>();

	// ---- setup

	public static void setLogSource(String src) {
		logSource = src;
	}

	public static void setLogLevel(UCLogLevel level) {
		// A null level is ignored and the current one kept.
		if (level != null) {
			logLevel = level;
		}
	}

	// ---- logcat output

	private static void print(UCLogLevel level, String tag, String method, String msg, Throwable t) {
		// Levels are compared by declaration order. A message prints when its level is declared no
		// earlier than the threshold.
		if (level.ordinal() < logLevel.ordinal()) {
			return;
		}
		String text = method + ": " + msg;
		switch (level) {
			case DEBUG:
				Log.d(tag, text, t);
				break;
			case INFO:
				Log.i(tag, text, t);
				break;
			case WARN:
				Log.w(tag, text, t);
				break;
			// Every remaining level, ERROR included, goes to Log.e.
			default:
				Log.e(tag, text, t);
				break;
		}
	}

	// debug = d = logDebug = log(3)
	public static void debug(String tag, String method, String msg) {
		print(UCLogLevel.DEBUG, tag, method, msg, null);
	}

	public static void d(String tag, String method, String msg) {
		debug(tag, method, msg);
	}

	public static void logDebug(String tag, String method, String msg) {
		debug(tag, method, msg);
	}

	public static void log(String tag, String method, String msg) {
		debug(tag, method, msg);
	}

	public static void info(String tag, String method, String msg) {
		print(UCLogLevel.INFO, tag, method, msg, null);
	}

	// warn = w = logWarn
	public static void warn(String tag, String method, String msg) {
		print(UCLogLevel.WARN, tag, method, msg, null);
	}

	public static void w(String tag, String method, String msg) {
		warn(tag, method, msg);
	}

	public static void logWarn(String tag, String method, String msg) {
		warn(tag, method, msg);
	}

	// error(3) = logError(3)
	public static void error(String tag, String method, String msg) {
		error(tag, method, msg, null);
	}

	public static void logError(String tag, String method, String msg) {
		error(tag, method, msg);
	}

	// error(4) = e = debugError = logException(4)
	public static void error(String tag, String method, String msg, Throwable t) {
		print(UCLogLevel.ERROR, tag, method, msg, t);
	}

	public static void e(String tag, String method, String msg, Throwable t) {
		error(tag, method, msg, t);
	}

	public static void debugError(String tag, String method, String msg, Throwable t) {
		error(tag, method, msg, t);
	}

	public static void logException(String tag, String method, String msg, Throwable t) {
		error(tag, method, msg, t);
	}

	// ---- stages: trace = logStage = log(4) = debug(4) = d(4)

	/**
	 * Logs a stage of a method; "enter" starts timing the tag and method, and "cost" logs the
	 * time since that enter.
	 */
	public static void trace(String tag, String method, String stage, String msg) {
		// There is one start time per tag and method. A second enter before the cost restarts the
		// timing.
		String key = tag + "#" + method;
		String text;
		synchronized (stageStarts) {
			if ("enter".equals(stage)) {
				stageStarts.put(key, System.currentTimeMillis());
				text = "enter " + msg;
			} else if ("cost".equals(stage)) {
				// Removing the start pairs each enter with one cost. A cost without an enter logs
				// no duration. For example, an enter at 1000 ms and a cost at 1250 ms give
				// "cost-250ms".
				Long start = stageStarts.remove(key);
				text = start == null ? "cost " + msg : "cost-" + (System.currentTimeMillis() - start) + "ms " + msg;
			} else {
				text = stage + " " + msg;
			}
		}
		// Printing happens outside the lock so logcat output does not hold up other threads.
		print(UCLogLevel.DEBUG, tag, method, text, null);
	}

	public static void logStage(String tag, String method, String stage, String msg) {
		trace(tag, method, stage, msg);
	}

	public static void log(String tag, String method, String stage, String msg) {
		trace(tag, method, stage, msg);
	}

	public static void debug(String tag, String method, String stage, String msg) {
		trace(tag, method, stage, msg);
	}

	public static void d(String tag, String method, String stage, String msg) {
		trace(tag, method, stage, msg);
	}

	// ---- coded reports: report = reportError = logCoded = logError = logException = logApi = log = error = info

	/**
	 * Logs an error with its category, code and module, and writes it to the ERROR log file.
	 */
	public static void report(String tag, String method, String category, String msg, Throwable t, int code, String module) {
		print(UCLogLevel.ERROR, tag, method, "[" + category + ":" + code + "] " + msg, t);
		String detail = msg;
		if (t != null) {
			// Only the throwable's class and message reach the file, not its stack trace.
			detail = msg + " " + t.getClass().getName() + ": " + t.getMessage();
		}
		// The file line is written whatever the log level. Its fields are source, tag, method,
		// category, code, detail, module and time.
		writeLine(LogType.ERROR, join(logSource, tag, method, category, String.valueOf(code), detail, module,
				String.valueOf(System.currentTimeMillis())));
	}

	public static void reportError(String tag, String method, String category, String msg, Throwable t, int code, String module) {
		report(tag, method, category, msg, t, code, module);
	}

	public static void logCoded(String tag, String method, String category, String msg, Throwable t, int code, String module) {
		report(tag, method, category, msg, t, code, module);
	}

	public static void logError(String tag, String method, String category, String msg, Throwable t, int code, String module) {
		report(tag, method, category, msg, t, code, module);
	}

	public static void logException(String tag, String method, String category, String msg, Throwable t, int code, String module) {
		report(tag, method, category, msg, t, code, module);
	}

	public static void logApi(String tag, String method, String category, String msg, Throwable t, int code, String module) {
		report(tag, method, category, msg, t, code, module);
	}

	public static void log(String tag, String method, String category, String msg, Throwable t, int code, String module) {
		report(tag, method, category, msg, t, code, module);
	}

	public static void error(String tag, String method, String category, String msg, Throwable t, int code, String module) {
		report(tag, method, category, msg, t, code, module);
	}

	public static void info(String tag, String method, String category, String msg, Throwable t, int code, String module) {
		report(tag, method, category, msg, t, code, module);
	}

	// ---- stats: stat = event = statEvent = statCount = state = record = logEvent = trackPageView

	public static void stat(String key, String action, String extra, boolean now) {
		// The stat is sent without a callback.
		writeStat(key, action, extra, now, null);
	}

	public static void trace(String key, String action, String extra, boolean now) {
		stat(key, action, extra, now);
	}

	public static void stat(String key, String action, String extra) {
		stat(key, action, extra, false);
	}

	public static void event(String key, String action, String extra) {
		stat(key, action, extra);
	}

	public static void statEvent(String key, String action, String extra) {
		stat(key, action, extra);
	}

	public static void statCount(String key, String action, String extra) {
		stat(key, action, extra);
	}

	public static void state(String key, String action, String extra) {
		stat(key, action, extra);
	}

	public static void record(String key, String action, String extra) {
		stat(key, action, extra);
	}

	public static void logEvent(String key, String action, String extra) {
		stat(key, action, extra);
	}

	public static void trackPageView(String key, String action, String extra) {
		stat(key, action, extra);
	}

	/**
	 * Builds the STAT line of a key. With now, the line is sent to the log server on a new thread
	 * and written to the STAT file only if that fails; the callback, if any, gets the result.
	 * Without now, the line is written and the callback told of success.
	 */
	static void writeStat(String key, String action, String extra, boolean now, final Callback cb) {
		print(UCLogLevel.DEBUG, "stat", key, action + " " + extra, null);
		// The key gets the "stat_" prefix, so "login" becomes "stat_login". ucid is read now, at
		// build time, not when the line is sent.
		final String line = join(logSource, STAT_PREFIX + key, action, extra, String.valueOf(GlobalVars.ucid),
				String.valueOf(System.currentTimeMillis()));
		// Here success only means the line was handed to the file writer.
		if (!now) {
			writeLine(LogType.STAT, line);
			if (cb != null) {
				cb.onSuccess();
			}
			return;
		}
		// The send runs on its own thread, one per stat, so a caller on the main thread never
		// waits for the network.
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean sent = false;
				try {
					// The line is encoded alone, with its CRLF ending, as level 2.
					sent = upload(ContentEncoder.encode(line + "\r\n"), 2).isSuccess();
				} catch (RuntimeException e) {
					error("Logger", "writeStat", "stat send failed", e);
				}
				// A line reaches the file only after a failed send, so it is not uploaded twice.
				if (!sent) {
					writeLine(LogType.STAT, line);
				}
				// The callback runs on this worker thread, not on the main thread.
				if (cb != null) {
					if (sent) {
						cb.onSuccess();
					} else {
						cb.onFailure();
					}
				}
			}
		}).start();
	}

	// ---- files

	private static String clean(String field) {
		if (field == null) {
			return "";
		}
		// Backticks become apostrophes and line breaks become spaces, so every record stays one
		// line with a fixed number of fields. For example, "a`b\nc" becomes "a'b c".
		return field.replace('`', '\'').replace('\r', ' ').replace('\n', ' ');
	}

	private static String join(String... fields) {
		StringBuilder sb = new StringBuilder();
		// A null field becomes empty rather than being dropped, so field positions stay fixed.
		for (int i = 0; i < fields.length; i++) {
			if (i > 0) {
				sb.append('`');
			}
			sb.append(clean(fields[i]));
		}
		return sb.toString();
	}

	/**
	 * Synchronized on the class, so writes never interleave with flush, save or close.
	 */
	private static synchronized void writeLine(LogType type, String line) {
		try {
			Writer writer = writers.get(type);
			// A type's file is opened lazily on its first line.
			if (writer == null) {
				File file = openFile(type);
				// With no usable storage, the line is dropped without an error.
				if (file == null) {
					return;
				}
				// Append mode lets a file reopened after close keep its earlier lines, since the
				// session name is unchanged.
				FileOutputStream out = new FileOutputStream(file, true);
				writer = new OutputStreamWriter(out, "UTF-8");
				streams.put(type, out);
				writers.put(type, writer);
			}
			// The writer buffers, so lines reach the file only on flush, save or close.
			writer.write(line);
			writer.write("\n");
		} catch (IOException e) {
			// The error goes straight to logcat, bypassing the level filter.
			Log.e("Logger", "writeLine: " + e.getMessage());
		}
	}

	/**
	 * The current file of a type, in the primary location or else the secondary one; null when
	 * neither can be created.
	 */
	private static File openFile(LogType type) {
		LogLocation[] locations = { LogLocation.PRIMARY, LogLocation.SECONDARY };
		for (LogLocation location : locations) {
			String dir = LogFiles.getDirPath(type, location);
			if (dir != null) {
				File dirFile = new File(dir);
				// Creating the directory may fail, for example on a full device. The next location
				// is then tried.
				if (dirFile.isDirectory() || dirFile.mkdirs()) {
					return new File(dirFile, LogFiles.getCurrentFileName(type));
				}
			}
		}
		return null;
	}

	/**
	 * Pushes the buffered lines to the files.
	 */
	public static synchronized void flush() {
		for (Writer writer : writers.values()) {
			try {
				writer.flush();
			} catch (IOException e) {
				Log.e("Logger", "flush: " + e.getMessage());
			}
		}
	}

	/**
	 * Flushes and forces the log files to the storage device.
	 */
	public static synchronized void save() {
		flush();
		for (FileOutputStream out : streams.values()) {
			try {
				// flush only hands bytes to the OS. sync pushes them to the device.
				out.getFD().sync();
			} catch (IOException e) {
				Log.e("Logger", "save: " + e.getMessage());
			}
		}
	}

	/**
	 * Flushes and closes the log files; later lines reopen them.
	 */
	public static synchronized void close() {
		// Closing an OutputStreamWriter also closes its stream, so the streams need no separate
		// close.
		for (Writer writer : writers.values()) {
			try {
				writer.close();
			} catch (IOException e) {
				Log.e("Logger", "close: " + e.getMessage());
			}
		}
		// Emptied maps make the next writeLine reopen the same-named file.
		writers.clear();
		streams.clear();
	}

	// ---- upload

	/**
	 * Sends encoded log content to the log server (level 1 errors, 2 stats) and returns its
	 * answer; never null.
	 */
	public static ApiResponse upload(String encodedContent, int level) {
		JSONObject data = new JSONObject();
		try {
			data.put("level", level);
			data.put("source", logSource);
			data.put("content", encodedContent);
		} catch (JSONException e) {
			// The keys are non-null and the values are an int and strings, so put cannot fail
			// here.
			throw new IllegalStateException(e);
		}
		return ApiClient.request(null, UPLOAD_SERVICE, data.toString(), AppConfig.coreVersion);
	}
}
