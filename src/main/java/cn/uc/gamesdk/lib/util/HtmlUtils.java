/*
 * Gathers static Android helpers: HTML-to-Spanned conversion, storage and package queries,
 * launching installers and browsers, a HEAD request that reads a remote size, a delayed exit or
 * restart, and copying asset files picked from an XML manifest. Methods that need a Context but
 * take none get it from context(), which prefers the one stored by init and otherwise uses
 * GlobalVars.context; most of them return false or null, or do nothing, while both are null. Exit
 * work goes to the main looper in order: a toast first, then after the delay an optional restart
 * alarm, finishing tasks and killing the process. Asset copying reads the manifest with
 * readAssetList, keeps entries under one directory prefix and passes each one to copyAssetFile.
 * Several public methods are plain aliases that delegate unchanged.
 */
package cn.uc.gamesdk.lib.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.text.Html;
import android.text.Spanned;
import android.util.Xml;
import android.widget.Toast;

import cn.uc.gamesdk.lib.global.GlobalVars;
import cn.uc.gamesdk.lib.log.Logger;
import cn.uc.gamesdk.lib.util.net.ConnectTimeoutConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * 应用与系统帮助类：HTML 文本、外部存储、已安装应用、权限、提示后退出/重启、远程文件大小、
 * 安装 APK、打开浏览器、assets 图片与文件复制。
 * <p>
 * assets 文件清单（如 ucgamesdk/ui/list.xml）的格式为若干 &lt;file path="..."/&gt;，path 相对于清单所在目录。
 */
public class HtmlUtils {

	private static final String TAG = "HtmlUtils";

	/**
	 * This MIME type on an ACTION_VIEW intent makes the system route the file to its package
	 * installer.
	 */
	private static final String APK_MIME = "application/vnd.android.package-archive";

	/** 重启时延迟多久拉起应用，毫秒 */
	private static final long RESTART_DELAY_MS = 500;

	/**
	 * Chunk size for the copy loop in copyAssetFile; the loop writes any file size in pieces of at
	 * most this many bytes.
	 */
	private static final int BUFFER_SIZE = 8192;

	/**
	 * Volatile so that a value written by init on one thread is seen by context() on any other; it
	 * stays null until init gets a non-null context.
	 */
	private static volatile Context appContext;

	/**
	 * A null argument is ignored, so an earlier value survives; a later non-null call replaces it.
	 * The application context is kept when available, and the given context only when
	 * getApplicationContext returns null.
	 */
	public static void init(Context context) {
		if (context != null) {
			appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		}
	}

	// ---- HTML 文本

	public static Spanned fromHtml(String html) {
		// Null input becomes an empty Spanned rather than being passed on to Html.fromHtml.
		return Html.fromHtml(html == null ? "" : html);
	}

	public static Spanned parseHtml(String html) {
		return fromHtml(html);
	}

	// ---- 外部存储

	/**
	 * 外部存储根目录；未挂载时返回 ""
	 */
	public static String getSdCardPath() {
		// Callers get "" and not null both when storage is unmounted and when the directory is
		// unavailable, so they should test with isEmpty.
		if (!isSdCardMounted()) {
			return "";
		}
		File dir = Environment.getExternalStorageDirectory();
		return dir == null ? "" : dir.getAbsolutePath();
	}

	public static String getDir() {
		return getSdCardPath();
	}

	public static boolean isSdCardMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static boolean isSdCardAvailable() {
		return isSdCardMounted();
	}

	// ---- 应用与权限

	public static boolean isAppInstalled(String pkg) {
		Context context = context();
		// Without a resolved context the package cannot be looked up, so the method reports not
		// installed.
		if (context == null || pkg == null) {
			return false;
		}
		try {
			// Flags 0 request no extra package details; only whether the lookup throws
			// NameNotFoundException matters.
			context.getPackageManager().getPackageInfo(pkg, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static boolean isInstalled(String pkg) {
		return isAppInstalled(pkg);
	}

	/**
	 * 已安装应用的版本名；未安装时返回 null
	 */
	public static String getVersionName(Context context, String pkg) {
		if (context == null || pkg == null) {
			return null;
		}
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(pkg, 0);
			return info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	/**
	 * 启动应用的入口界面；没有入口或启动失败时返回 false
	 */
	public static boolean launchApp(Activity activity, String pkg) {
		if (activity == null || pkg == null) {
			return false;
		}
		// Null when the package is not installed or declares no launchable entry activity; no
		// exception is thrown in that case.
		Intent intent = activity.getPackageManager().getLaunchIntentForPackage(pkg);
		if (intent == null) {
			return false;
		}
		try {
			activity.startActivity(intent);
			return true;
		} catch (Exception e) {
			Logger.error(TAG, "launchApp", "启动失败:" + pkg, e);
			return false;
		}
	}

	/**
	 * 比较点分数字版本号，a 大于、等于、小于 b 时分别返回 1、0、-1；null 视为 "0"。
	 * 含非数字的段时抛出 NumberFormatException。
	 */
	public static int compareVersion(String a, String b) {
		// Example: "1.2" vs "1.10" compares segments 2 and 10 and returns -1; "1.0" vs "1" returns
		// 0 because a missing segment counts as 0. An empty segment, as in "1..2", fails
		// Long.parseLong and throws.
		String[] pa = (a == null ? "0" : a.trim()).split("\\.");
		String[] pb = (b == null ? "0" : b.trim()).split("\\.");
		int n = Math.max(pa.length, pb.length);
		for (int i = 0; i < n; i++) {
			long va = i < pa.length ? Long.parseLong(pa[i].trim()) : 0;
			long vb = i < pb.length ? Long.parseLong(pb[i].trim()) : 0;
			if (va != vb) {
				return va > vb ? 1 : -1;
			}
		}
		return 0;
	}

	public static boolean hasPermission(Context context, String permission) {
		if (context == null || permission == null) {
			return false;
		}
		// checkCallingOrSelfPermission accepts a grant held either by this process or by the IPC
		// caller currently being served.
		return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
	}

	// ---- 提示后退出

	/**
	 * 提示 tip（非空时），delayMs 毫秒后结束并杀掉应用进程，需用户重新进入
	 */
	public static void showToast(String tip, int delayMs) {
		// restart is false and kill is true, so after the delay the process always ends without
		// being relaunched.
		exit(tip, delayMs, false, true);
	}

	/**
	 * 提示 tip（非空时），delayMs 毫秒后关闭应用；restart 为 true 时随后重新启动应用，kill 为 true 时结束进程
	 */
	public static void showToast(String tip, int delayMs, boolean restart, boolean kill) {
		exit(tip, delayMs, restart, kill);
	}

	public static void showMessage(String tip, int delayMs, boolean restart, boolean kill) {
		exit(tip, delayMs, restart, kill);
	}

	public static void exitWithTip(String tip, int delayMs, boolean restart, boolean kill) {
		exit(tip, delayMs, restart, kill);
	}

	public static void notifyResult(String tip, int delayMs, boolean restart, boolean kill) {
		exit(tip, delayMs, restart, kill);
	}

	// ---- 网络与外部应用

	/**
	 * 用 HTTP HEAD 取 url 的 Content-Length；失败时返回 -1
	 */
	public static long getRemoteFileSize(String url) {
		// This makes a blocking network call; Android rejects it on the main thread, and that
		// exception is caught here and reported as -1.
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod("HEAD");
			// The connect and read phases each use the same timeout value, so a slow server can
			// take up to twice that long before -1 is returned.
			conn.setConnectTimeout(ConnectTimeoutConfig.normalTimeout);
			conn.setReadTimeout(ConnectTimeoutConfig.normalTimeout);
			int code = conn.getResponseCode();
			// Only 2xx answers are trusted; a redirect or an error response yields -1 rather than
			// the size of some other body.
			if (code < 200 || code >= 300) {
				return -1;
			}
			String length = conn.getHeaderField("Content-Length");
			// A missing header gives -1; a non-numeric value throws NumberFormatException, which
			// the catch below also turns into -1.
			return length == null ? -1 : Long.parseLong(length.trim());
		} catch (Exception e) {
			Logger.error(TAG, "getRemoteFileSize", "获取文件大小失败", e);
			return -1;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * 调起系统安装界面安装 APK；参数可以是文件路径或 file://、content:// 形式的 URI
	 */
	public static void installApk(String pathOrFileUri) {
		Context context = context();
		if (context == null || StringUtils.isEmpty(pathOrFileUri)) {
			return;
		}
		Uri uri = pathOrFileUri.startsWith("file://") || pathOrFileUri.startsWith("content://")
				? Uri.parse(pathOrFileUri) : Uri.fromFile(new File(pathOrFileUri));
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(uri, APK_MIME);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		try {
			context.startActivity(intent);
		} catch (Exception e) {
			Logger.error(TAG, "installApk", "无法打开安装界面:" + pathOrFileUri, e);
		}
	}

	/**
	 * Every path is opened with the APK MIME type, so only package files get the expected handler.
	 */
	public static void openFile(String path) {
		installApk(path);
	}

	public static void openUrl(Activity activity, String url) {
		if (activity == null || url == null) {
			return;
		}
		try {
			// No NEW_TASK flag is added because the intent is started from an Activity.
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		} catch (Exception e) {
			Logger.error(TAG, "openUrl", "无法打开浏览器:" + url, e);
		}
	}

	/**
	 * 用外部浏览器打开 url；成功时返回 true
	 */
	public static boolean openInBrowser(Context context, String url) {
		if (context == null || url == null) {
			return false;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		// Starting an activity from a non-Activity context without NEW_TASK throws, so the flag is
		// added only in that case.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		try {
			context.startActivity(intent);
			return true;
		} catch (Exception e) {
			Logger.error(TAG, "openInBrowser", "无法打开浏览器:" + url, e);
			return false;
		}
	}

	public static boolean isUrl(String s) {
		return StringUtils.isUrl(s);
	}

	// ---- assets

	/**
	 * 解码 assets 中的图片；失败时返回 null
	 */
	public static Bitmap loadAssetBitmap(Context context, String assetPath) {
		if (context == null || assetPath == null) {
			return null;
		}
		InputStream in = null;
		try {
			in = context.getAssets().open(assetPath);
			// decodeStream returns null for data it cannot decode, so null covers both a missing
			// asset and an unreadable image.
			return BitmapFactory.decodeStream(in);
		} catch (IOException e) {
			return null;
		} finally {
			IoUtil.closeQuietly(in);
		}
	}

	public static Drawable toDrawable(Bitmap bitmap) {
		Context context = context();
		// With no context, null Resources are passed and the drawable still wraps the bitmap.
		return new BitmapDrawable(context == null ? null : context.getResources(), bitmap);
	}

	/**
	 * 按 assets 文件清单复制 assetDir（相对于清单所在目录）下的文件到 destDir/&lt;assetDir 最后一级目录名&gt;，
	 * 保留子目录结构；全部复制成功时返回 true。第 4 个参数未使用。
	 */
	public static boolean copyAssetDir(String assetDir, String destDir, String listFileAssetPath, Object unused) {
		Context context = context();
		if (context == null || assetDir == null || destDir == null || listFileAssetPath == null) {
			return false;
		}
		// Manifest entries are relative to the manifest's own directory. Example: manifest
		// "ucgamesdk/ui/list.xml", assetDir "res/img", destDir "/sdcard/x" gives base
		// "ucgamesdk/ui", prefix "res/img/" and target "/sdcard/x/img"; entry "res/img/a/b.png"
		// copies asset "ucgamesdk/ui/res/img/a/b.png" to "/sdcard/x/img/a/b.png".
		String baseDir = new File(listFileAssetPath).getParent();
		// The trailing slash keeps "res/img" from also matching entries such as "res/image/x.png".
		String prefix = trimSlashes(assetDir) + "/";
		String targetDir = destDir + File.separator + new File(assetDir).getName();
		List<String> entries = readAssetList(context, listFileAssetPath);
		// An unreadable manifest fails the call, while a manifest with no matching entries copies
		// nothing and returns true.
		if (entries == null) {
			return false;
		}
		for (String entry : entries) {
			String path = trimSlashes(entry);
			if (!path.startsWith(prefix)) {
				continue;
			}
			String assetPath = baseDir == null ? path : baseDir + "/" + path;
			String destPath = targetDir + File.separator + path.substring(prefix.length());
			// Copying stops at the first failure; files copied before it stay on disk.
			if (!copyAssetFile(assetPath, destPath)) {
				return false;
			}
		}
		return true;
	}

	public static boolean copyAssets(String assetDir, String destDir, String listFileAssetPath, Object unused) {
		return copyAssetDir(assetDir, destDir, listFileAssetPath, unused);
	}

	public static boolean copyAssetsDir(String assetDir, String destDir, String listFileAssetPath, Object unused) {
		return copyAssetDir(assetDir, destDir, listFileAssetPath, unused);
	}

	/**
	 * 复制一个 assets 文件到 destPath（覆盖，必要时创建上级目录）
	 */
	public static boolean copyAssetFile(String assetPath, String destPath) {
		Context context = context();
		if (context == null || assetPath == null || destPath == null) {
			return false;
		}
		File dest = new File(destPath);
		File parent = dest.getParentFile();
		// Missing parent directories are created first; if mkdirs fails the copy is abandoned
		// before any asset stream is opened.
		if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
			return false;
		}
		InputStream in = null;
		OutputStream out = null;
		try {
			in = context.getAssets().open(assetPath);
			// Append mode false truncates any existing file, so a shorter asset leaves no stale
			// tail.
			out = new FileOutputStream(dest, false);
			byte[] buffer = new byte[BUFFER_SIZE];
			int count;
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
			out.flush();
			return true;
		} catch (IOException e) {
			Logger.error(TAG, "copyAssetFile", "复制失败:" + assetPath, e);
			return false;
		} finally {
			// Both streams are closed on success and on failure; errors raised while closing are
			// swallowed by closeQuietly.
			IoUtil.closeQuietly(in);
			IoUtil.closeQuietly(out);
		}
	}

	public static boolean copyFile(String assetPath, String destPath) {
		return copyAssetFile(assetPath, destPath);
	}

	// ---- 内部

	private static Context context() {
		// The volatile field is read once into a local so that the null check and the returned
		// value see the same context.
		Context context = appContext;
		return context != null ? context : GlobalVars.context;
	}

	/**
	 * 在主线程提示后延迟关闭应用
	 */
	private static void exit(final String tip, int delayMs, final boolean restart, final boolean kill) {
		final Context context = context();
		// Both runnables go to the same main-thread queue, so the toast is posted before the
		// shutdown step and a toast can be shown from any calling thread.
		Handler mainHandler = new Handler(Looper.getMainLooper());
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (context != null && StringUtils.isNotEmpty(tip)) {
					Toast.makeText(context, tip, Toast.LENGTH_LONG).show();
				}
			}
		});
		// A negative delay is clamped to 0, which still runs after the toast runnable already
		// queued.
		mainHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (context != null) {
					if (restart) {
						// The alarm is registered with the system before tasks end and the process
						// dies, so the relaunch can fire after this process is gone.
						scheduleRestart(context);
					}
					finishTasks(context);
				}
				// restart alone is enough to kill the process; with restart and kill both false,
				// only the tasks are finished and the process keeps running.
				if (restart || kill) {
					Process.killProcess(Process.myPid());
					System.exit(0);
				}
			}
		}, Math.max(0, delayMs));
	}

	/**
	 * 稍后由系统重新拉起本应用的入口界面
	 */
	private static void scheduleRestart(Context context) {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		if (intent == null || alarm == null) {
			return;
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// CANCEL_CURRENT replaces any earlier pending intent with request code 0 and the same
		// intent, so repeated calls leave one restart; IMMUTABLE is added from API 23, where the
		// flag first exists.
		int flags = PendingIntent.FLAG_CANCEL_CURRENT;
		if (Build.VERSION.SDK_INT >= 23) {
			flags |= PendingIntent.FLAG_IMMUTABLE;
		}
		PendingIntent pending = PendingIntent.getActivity(context, 0, intent, flags);
		// RTC uses wall-clock time and does not wake a sleeping device, so the relaunch fires
		// about RESTART_DELAY_MS later or once the device wakes.
		alarm.set(AlarmManager.RTC, System.currentTimeMillis() + RESTART_DELAY_MS, pending);
	}

	/**
	 * 关闭本应用的所有任务栈
	 */
	private static void finishTasks(Context context) {
		// getAppTasks exists only from API 21; on older systems no tasks are finished and only the
		// process kill in exit applies.
		if (Build.VERSION.SDK_INT < 21) {
			return;
		}
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		if (am == null) {
			return;
		}
		for (ActivityManager.AppTask task : am.getAppTasks()) {
			task.finishAndRemoveTask();
		}
	}

	/**
	 * 读取 assets 文件清单中各 &lt;file path="..."/&gt; 的 path；读取失败时返回 null
	 */
	private static List<String> readAssetList(Context context, String listFileAssetPath) {
		InputStream in = null;
		try {
			in = context.getAssets().open(listFileAssetPath);
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in, "UTF-8");
			List<String> entries = new ArrayList<String>();
			int event = parser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				// Only start tags named file count; other elements are skipped, and a file tag
				// without a namespace-free path attribute adds nothing.
				if (event == XmlPullParser.START_TAG && "file".equals(parser.getName())) {
					String path = parser.getAttributeValue(null, "path");
					if (path != null) {
						entries.add(path);
					}
				}
				event = parser.next();
			}
			return entries;
		} catch (Exception e) {
			Logger.error(TAG, "readAssetList", "读取文件清单失败:" + listFileAssetPath, e);
			return null;
		} finally {
			IoUtil.closeQuietly(in);
		}
	}

	private static String trimSlashes(String path) {
		// Backslashes become slashes and outer slashes are removed, e.g. " \res\img\ " becomes
		// "res/img"; a null argument throws NullPointerException.
		String p = path.trim().replace('\\', '/');
		while (p.startsWith("/")) {
			p = p.substring(1);
		}
		while (p.endsWith("/")) {
			p = p.substring(0, p.length() - 1);
		}
		return p;
	}
}
