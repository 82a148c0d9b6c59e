/*
 * Fetches files in three ways that share the static downloadingUrls set read by isDownloading. The
 * system path enqueues a DownloadManager request, records its id in systemDownloads and registers
 * one shared completion receiver. The browser path only fires an ACTION_VIEW intent and tracks
 * nothing. The blocking path streams an HTTP GET into a file on the calling thread. Both
 * collections are guarded by the downloadingUrls lock, so a URL stays marked while a system
 * download for it is pending, even after a blocking download of the same URL ends.
 */
package cn.uc.gamesdk.lib.util.download;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.webkit.URLUtil;

import cn.uc.gamesdk.core.view.update.AppDownloader;
import cn.uc.gamesdk.lib.global.GlobalVars;
import cn.uc.gamesdk.lib.log.Logger;
import cn.uc.gamesdk.lib.util.IoUtil;
import cn.uc.gamesdk.lib.util.net.ConnectTimeoutConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * 文件下载：交给系统 DownloadManager 下载到外部存储的 ucgamesdk/downloads 目录，用外部浏览器打开下载地址，
 * 或在当前线程用 HTTP GET 下载到指定路径并通过 Handler 报告进度。
 * <p>
 * 进度消息（what）：0 文件总长度（arg1，≤0 表示无法下载），2 已下载字节数（arg1），3 下载完成，6 下载中途失败。
 */
public class DownloadTask {

	private static final String TAG = "DownloadTask";

	private static final int MSG_LENGTH = 0;
	private static final int MSG_PROGRESS = 2;
	private static final int MSG_FINISHED = 3;
	private static final int MSG_FAILED = 6;

	private static final int BUFFER_SIZE = 8192;

	/** 正在下载的地址 */
	private static final Set<String> downloadingUrls = new HashSet<String>();

	/** DownloadManager 任务 id 与地址的对应 */
	private static final Map<Long, String> systemDownloads = new HashMap<Long, String>();

	/**
	 * Set while the completion receiver is registered and cleared when it unregisters; accessed
	 * only under the downloadingUrls lock.
	 */
	private static BroadcastReceiver completeReceiver;

	public DownloadTask() {
	}

	/**
	 * url 是否正在下载（系统下载未结束，或阻塞下载进行中）
	 */
	public static boolean isDownloading(String url) {
		synchronized (downloadingUrls) {
			return url != null && downloadingUrls.contains(url);
		}
	}

	// ---- 系统 DownloadManager

	/**
	 * 交给系统 DownloadManager 下载，文件名由 URLUtil.guessFileName(url, contentDisposition, mimeType) 决定
	 */
	public void download(String url, String contentDisposition, String mimeType) {
		Context context = GlobalVars.context;
		if (context == null || url == null) {
			return;
		}
		try {
			String fileName = URLUtil.guessFileName(url, contentDisposition, mimeType);
			DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
			request.setDestinationInExternalPublicDir(AppDownloader.DOWNLOAD_DIR, fileName);
			if (mimeType != null && mimeType.length() > 0) {
				request.setMimeType(mimeType);
			}
			request.setTitle(fileName);
			request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
			DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
			// Enqueueing and bookkeeping share one lock, so the completion receiver cannot handle
			// an id before its URL is recorded.
			synchronized (downloadingUrls) {
				long id = dm.enqueue(request);
				systemDownloads.put(id, url);
				downloadingUrls.add(url);
				registerCompleteReceiver(context);
			}
		} catch (Exception e) {
			// Failures here are only logged; the caller gets no signal.
			Logger.error(TAG, "download", "无法加入系统下载:" + url, e);
		}
	}

	public void enqueue(String url, String contentDisposition, String mimeType) {
		download(url, contentDisposition, mimeType);
	}

	public void downloadBySystem(String url, String contentDisposition, String mimeType) {
		download(url, contentDisposition, mimeType);
	}

	public void start(String url, String contentDisposition, String mimeType) {
		download(url, contentDisposition, mimeType);
	}

	// ---- 外部浏览器

	/**
	 * 用外部浏览器打开下载地址
	 */
	public void download(String url) {
		Context context = GlobalVars.context;
		if (context == null || url == null) {
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		// FLAG_ACTIVITY_NEW_TASK is required when the context is not an activity, such as the
		// application context.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (Exception e) {
			Logger.error(TAG, "download", "无法打开浏览器:" + url, e);
		}
	}

	public void downloadLegacy(String url) {
		download(url);
	}

	public void downloadByBrowser(String url) {
		download(url);
	}

	public void openInBrowser(String url) {
		download(url);
	}

	// ---- 阻塞下载

	/**
	 * 在当前线程用 HTTP GET 把 url 下载到 filePath（覆盖），handler 可为 null；成功时返回 true
	 */
	public boolean download(String url, String filePath, Handler handler) {
		// Missing arguments are reported as message 0 with -1, the same as a refused download.
		if (url == null || filePath == null) {
			send(handler, MSG_LENGTH, -1);
			return false;
		}
		// The URL is marked before connecting, so isDownloading is true for the whole attempt,
		// failures included.
		synchronized (downloadingUrls) {
			downloadingUrls.add(url);
		}
		HttpURLConnection conn = null;
		InputStream in = null;
		OutputStream out = null;
		File file = new File(filePath);
		boolean started = false;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(ConnectTimeoutConfig.normalTimeout);
			conn.setReadTimeout(ConnectTimeoutConfig.normalTimeout);
			int code = conn.getResponseCode();
			// A status outside 200–299 returns before the file is opened, so an existing file at
			// filePath is kept.
			if (code < 200 || code >= 300) {
				Logger.debug(TAG, "download", "HTTP " + code + " " + url);
				send(handler, MSG_LENGTH, -1);
				return false;
			}
			// getContentLength gives -1 when the length is unknown; message 0 is then skipped and
			// no size check follows the loop.
			long total = conn.getContentLength();
			if (total > 0) {
				send(handler, MSG_LENGTH, (int) total);
			}
			in = conn.getInputStream();
			File parent = file.getParentFile();
			if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
				throw new IOException("cannot create " + parent);
			}
			// From here on, failures are reported as message 6 instead of message 0.
			started = true;
			out = new FileOutputStream(file, false);
			byte[] buffer = new byte[BUFFER_SIZE];
			long done = 0;
			int count;
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
				done += count;
				// Each read sends the running total; a 20000-byte body read in full 8192-byte
				// chunks reports 8192, 16384, then 20000.
				send(handler, MSG_PROGRESS, (int) done);
			}
			out.flush();
			// The stream is closed before the length check, so the catch block can delete a short
			// file.
			IoUtil.closeQuietly(out);
			out = null;
			// A body that ends early, for example 16384 of 20000 bytes, throws here; the file is
			// then deleted and message 6 sent.
			if (total > 0 && done != total) {
				throw new IOException("incomplete: " + done + "/" + total);
			}
			send(handler, MSG_FINISHED, 0);
			return true;
		} catch (Exception e) {
			Logger.error(TAG, "download", "下载失败:" + url, e);
			IoUtil.closeQuietly(out);
			out = null;
			file.delete();
			send(handler, started ? MSG_FAILED : MSG_LENGTH, -1);
			return false;
		} finally {
			IoUtil.closeQuietly(in);
			IoUtil.closeQuietly(out);
			if (conn != null) {
				conn.disconnect();
			}
			synchronized (downloadingUrls) {
				// A pending system download of the same URL keeps it marked; only that download's
				// completion clears it.
				if (!systemDownloads.containsValue(url)) {
					downloadingUrls.remove(url);
				}
			}
		}
	}

	private static void send(Handler handler, int what, int arg1) {
		if (handler != null) {
			handler.sendMessage(handler.obtainMessage(what, arg1, 0));
		}
	}

	/**
	 * 监听系统下载结束，把对应地址移出正在下载的集合；没有系统下载时注销监听
	 */
	private static void registerCompleteReceiver(final Context context) {
		if (completeReceiver != null) {
			return;
		}
		completeReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context ctx, Intent intent) {
				long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
				synchronized (downloadingUrls) {
					String url = systemDownloads.remove(id);
					if (url != null && !systemDownloads.containsValue(url)) {
						downloadingUrls.remove(url);
					}
					// Unregisters once no system downloads remain; the next system download
					// registers a new receiver.
					if (systemDownloads.isEmpty() && completeReceiver != null) {
						try {
							context.unregisterReceiver(completeReceiver);
						} catch (IllegalArgumentException e) {
							// 已注销
						}
						completeReceiver = null;
					}
				}
			}
		};
		IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
		// From API 33 the export flag is passed explicitly, because the completion broadcast comes
		// from the system download service, outside this app.
		if (Build.VERSION.SDK_INT >= 33) {
			context.registerReceiver(completeReceiver, filter, Context.RECEIVER_EXPORTED);
		} else {
			context.registerReceiver(completeReceiver, filter);
		}
	}
}
