/*
 * Holds the exit dialog's shared state and helpers: banner caching on external storage, bitmap
 * lookup with a bundled fallback, APK download, a timed toast and stat logging.
 * preloadBannerImages walks contentConfig and starts a thread for each image entry. That thread
 * downloads every banner into BANNER_DIR under a name built from its id and URL extension, and
 * getBannerBitmap later reads the same path, so both must go through getBannerPath. logStat builds
 * its key from dialogType and statSuffix, which ExContentViewFactory sets while building the
 * dialog, and the toast fields are shared between showToast and dismissToast.
 */
package cn.uc.gamesdk.core.view.widget.exdialog;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import cn.uc.gamesdk.lib.global.GlobalVars;
import cn.uc.gamesdk.lib.log.Logger;
import cn.uc.gamesdk.lib.log.StatsReporter;
import cn.uc.gamesdk.lib.common.ToastUtil;
import cn.uc.gamesdk.lib.util.DimenUtils;
import cn.uc.gamesdk.lib.util.HtmlUtils;
import cn.uc.gamesdk.lib.util.StringUtils;
import cn.uc.gamesdk.lib.util.download.DownloadTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StatUtils {
	// 日志输出使用标记
	private static String LOG_TAG = "ExDialogCtrl";

	// Banner缓存本地的文件路径
	private static final String BANNER_DIR = Environment
			.getExternalStorageDirectory().getAbsolutePath() + File.separator
			+ "ucgamesdk" + File.separator + "exitdialog";

	// Banner文件名格式
	private static final String BANNER_FILE_FORMAT = "exdialog_banner_%s.%s";

	// 默认的Banner的资源路径
	private static final String DEFAULT_BANNER_PATH = "ucgamesdk"
			+ File.separator + "images" + File.separator
			+ "exdialog_banner.png";
	// 配置信息
	public static JSONArray contentConfig = null;
	// ExDialog弹出状态
	public static Boolean exitDialogEnabled = true;
	// 标记当次弹出的ExDialog上的布局
	public static int dialogType = 0;
	// 标记Toast是否正在显示
	public static boolean isShowing = false;
	/**
	 * Appended after the click code in every stat key; ExContentViewFactory sets it to empty or to
	 * an underscore plus the banner id.
	 */
	public static String statSuffix = null;
	// Toast显示时间计时器
	private static Timer dismissTimer = null;
	// 当前显示的Toast
	private static Toast toast = null;

	// 预下载要显示图片到本地
	public static synchronized void preloadBannerImages() {
		// Nothing is downloaded until a config has been stored in contentConfig.
		if (contentConfig == null) {
			return;
		}
		for (int i = 0; i < contentConfig.length(); i++) {
			try {
				final JSONObject obj = contentConfig.getJSONObject(i);
				// 更新下载配置文件中的图片到本地目录
				// 如果是图片,则检查并下载到SD卡中
				if (obj != null && obj.getInt("type") == ExContentViewFactory.TYPE_IMAGE) {
					// One thread per image entry; this method and downloadBannerImage are both
					// static synchronized on the class, so the threads' downloads run one after
					// another, never in parallel.
					final JSONArray params = obj.getJSONArray("params");
					// 开启单独的线程下载图片文件
					new Thread(new Runnable() {
						public void run() {
							JSONObject param = null;
							for (int i = 0; i < params.length(); i++) {
								// A failure on one entry is logged and the loop moves on, so one
								// bad entry does not stop the rest.
								try {
									// 解析下载下来的Json配置文件
									// {"icon":"地址","id":"图片ID"}
									param = params.getJSONObject(i);
									String id = param.getString("id");
									String imageUrl = param.getString("icon");
									downloadBannerImage(imageUrl, id);
								} catch (JSONException e) {
									e.printStackTrace();
									Logger.error(LOG_TAG, "updateBannerImage",
											"read exdialog's banner's params config ,param is + " + String.valueOf(param) + " msg is " + e.getMessage());
								} catch (Exception e) {
									e.printStackTrace();
									Logger.error(LOG_TAG, "updateBannerImage",
											"download exdialog's banner fail ,param is " + String.valueOf(param) + " msg is " + e.getMessage());
								}
							}
						}
					}).start();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Logger.error(LOG_TAG, "updateBannerImage", "update exdialog's banner fail ,msg is " + e.getMessage());
			}
		}
	}

	// 下载客户端apk
	public static void downloadApk(String url) {
		// An empty or non-URL address shows an error toast instead of downloading.
		if (StringUtils.isNotEmpty(url) && StringUtils.isUrl(url)) {
			//提取文件名
			String fileName = "ninegameclient.apk";
			// The name is the last path segment, lowercased, kept only if longer than four
			// characters and ending in .apk; e.g. a URL ending /Game.APK gives game.apk, while
			// /.apk or /setup.zip keeps the default name.
			if (url.lastIndexOf(".") != -1) {
				String name = url.substring(url.lastIndexOf("/") + 1)
						.toLowerCase();
				if (name.length() > 4) {
					if (name.substring(name.length() - 4).equals(".apk")) {
						fileName = name;
					}
				}
			}

			Logger.debug(LOG_TAG, "downloadNineGame", "donwload url is " + url
					+ " filename is" + fileName);
			DownloadTask task = new DownloadTask();
			// Build.VERSION.SDK is the API level as a string; from level 9 the system download
			// path is used, below it the browser.
			if (Integer.parseInt(Build.VERSION.SDK) >= 9) {
				//9以上的版本，使用系统自带下载接口下载客户端
				task.downloadBySystem(url, "attachment;filename=\""
						+ fileName + "\"",
						"application/vnd.android.package-archive");
			} else {
				Logger.debug(LOG_TAG,
						"downloadNineGame",
						"系统api level is " + Build.VERSION.SDK
								+ ", 小于9， 使用外部浏览器下载");
				//9以下的版本启动浏览器调用系统下载
				task.downloadByBrowser(url);
			}
		} else {
			ToastUtil.show("下载地址出错");
			Logger.error(LOG_TAG, "downloadNineGame", "下载地址出错，url is "
					+ url);
		}
	}

	// 以指定的时间（秒）展示Toast
	public static void showToast(String text, int len) {
		// Any earlier toast and its timer are cleared first, so only one of each exists at a time.
		dismissToast();

		try {
			toast = Toast.makeText(GlobalVars.context, text, Toast.LENGTH_SHORT);
			if (!DimenUtils.isLandscape()) {
				toast.setGravity(Gravity.BOTTOM, 0, -50);
			}

			View toastView = toast.getView();

			// Reaches into Toast's private mTN object and invokes its show method directly instead
			// of Toast.show, leaving removal to the timer below; if a platform lacks mTN or show,
			// the exception is caught and logged before anything is shown.
			Field field = toast.getClass().getDeclaredField("mTN");

			field.setAccessible(true);
			Object mTN = field.get(toast);

			Field mNextViewField = null;
			try {
				// When mNextView is absent, the view is not assigned here and show is still
				// invoked.
				mNextViewField = mTN.getClass().getDeclaredField("mNextView");
			} catch (NoSuchFieldException e) {
				Logger.debug(LOG_TAG, "toast", "member mNextView not exist");
			}

			if (mNextViewField != null) {
				mNextViewField.setAccessible(true);
				mNextViewField.set(mTN, toastView);
			}

			Method showMethod = mTN.getClass().getDeclaredMethod("show");
			showMethod.invoke(mTN);

			// Toast稍后消失
			dismissTimer = new Timer();
			// The Timer runs on its own thread, so dismissal is posted to
			// GlobalVars.globalHandler; len is in seconds, e.g. 3 schedules 3000 ms, and a
			// negative len makes schedule throw, which the catch below logs.
			dismissTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					GlobalVars.globalHandler.post(new Runnable() {
						public void run() {
							dismissToast();
						}
					});
				}

			}, len * 1000);

			// Set only when every step above succeeded; after an exception it stays false from the
			// dismissToast call.
			isShowing = true;
		} catch (Exception e) {
			Logger.logException(LOG_TAG, "toast", "", "toast error", e, 3, "core_4.0.6");
		}
	}

	// 上报统计日志
	public static void logStat(String _fun, String _clk) {
		// E.g. dialogType 2, function goBanner, click L and suffix _0001 give
		// st_exitdialog_2_goBannerL_0001.
		StatsReporter.addStat(String.format("st_exitdialog_%d_%s%s%s", dialogType, _fun, _clk, statSuffix), true);
		Logger.debug(LOG_TAG, "exdialogStatLog", "statlog:" + String.format("st_exitdialog_%d_%s%s%s", dialogType, _fun, _clk, statSuffix));
	}

	// 获取Banner的图片Bitmap，如果本地已下载显示本地已下载的，否则显示默认的资源
	public static Bitmap getBannerBitmap(String icon, String id) {
		String path = getBannerPath(icon, id);
		Bitmap btmp = null;

		// The default asset is used when icon or id is empty, the path resolves outside
		// BANNER_DIR, or no non-empty cached file exists; BitmapFactory.decodeFile returns null
		// for a file it cannot decode.
		if (StringUtils.isEmpty(icon) || StringUtils.isEmpty(id)
				|| !isInBannerDir(path) || !fileExists(path)) {
			btmp = HtmlUtils.loadAssetBitmap(GlobalVars.context, DEFAULT_BANNER_PATH);
		} else {
			btmp = BitmapFactory.decodeFile(path);
		}
		return btmp;
	}

	// 隐藏Toast
	public static void dismissToast() {
		if (dismissTimer != null) {
			dismissTimer.cancel();
			dismissTimer = null;
		}
		if (toast != null) {
			toast.cancel();
		}
		isShowing = false;
	}

	// 查看Banner图片是否存在，空文件会被删除
	private static boolean fileExists(String path) {
		File file = new File(path);
		boolean bFile = file.exists();
		// A zero-length file is deleted, so an earlier failed download is retried by the next
		// preload, and the default image is shown meanwhile.
		if (bFile && file.length() == 0) {
			file.delete();
			bFile = false;
		}
		return bFile;
	}

	// 如果Banner图片源存在则下载Banner对应的图片资源到本地
	private static synchronized void downloadBannerImage(String imageUrl, String id) throws Exception {
		int writed = 0;
		// 检查对应图片id和imageUrl的正确性
		if (StringUtils.isNotEmpty(imageUrl) && StringUtils.isNotEmpty(id)
				&& StringUtils.isUrl(imageUrl)) {
			// 获取下载的图片本地缓存路径
			String path = getBannerPath(imageUrl, id);
			// Rejects names whose id or URL extension resolves outside the cache directory, and
			// URLs without a dot, whose empty name points at the directory itself.
			if (!isInBannerDir(path)) {
				Logger.error(LOG_TAG, "downloadBannerImage",
						"exdialog's banner image_" + id + " path is invalid");
			// 看下本地是否已经下载过同名文件
			} else if (!fileExists(path)) {
				// 创建图片所在的本地目录
				new File(path).getParentFile().mkdirs();
				Logger.debug(LOG_TAG, "downloadBannerImage",
						"exdialog's banner image_" + id
								+ "is not exist, now go to download");
				// 开始下载图片
				URL url = new URL(imageUrl);
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				// Only the connect time is bounded, at 10 seconds.
				conn.setConnectTimeout(10000);
				conn.setRequestMethod("GET");
				conn.setDoInput(true);
				// Only a 200 response is written to disk; other codes are logged and no file is
				// created.
				if (conn.getResponseCode() == 200) {
					InputStream is = conn.getInputStream();
					// available() only estimates readable bytes, so the comparison below just
					// chooses between two debug messages and does not affect the saved file.
					int length = is.available();
					File f = new File(path);
					FileOutputStream fos = new FileOutputStream(f);
					byte[] temp = new byte[1024];
					int len = -1;
					while ((len = is.read(temp)) != -1) {
						fos.write(temp, 0, len);
						writed += len;
					}
					is.close();
					fos.close();
					if (writed >= length) {
						Logger.debug(LOG_TAG, "downloadBannerImage",
								"download exdialog's banner image_" + id +",response success, writed success" );
					} else {
						Logger.debug(LOG_TAG, "downloadBannerImage",
								"download exdialog's banner image_" + id +",response success, but wirted fail" );
					}
				} else {
					Logger.error(LOG_TAG, "downloadBannerImage",
							"exdialog's banner image_" + id +",response fail, code is "  + conn.getResponseCode());
				}
				conn.disconnect();
			} else {
				Logger.debug(LOG_TAG, "downloadBannerImage",
						"exdialog's banner image_" + id +" is exist");
			}
		} else {
			Logger.debug(LOG_TAG, "downloadBannerImage",
					"download params is wrong : url is " + imageUrl + " picId is " + id);
		}
	}

	private static String getBannerPath(String imageUrl, String id) {
		return BANNER_DIR + File.separator
				+ getBannerFileName(imageUrl, id);
	}

	// 检查文件路径是否位于Banner缓存目录内
	private static boolean isInBannerDir(String path) {
		try {
			// Canonical paths resolve .. segments and symbolic links before the comparison.
			String base = new File(BANNER_DIR).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			// Requiring base plus a separator as prefix accepts only paths strictly inside the
			// directory, so the directory itself fails.
			return target.startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	// 组该图片文件在本地存储的图片文件的名称
	private static String getBannerFileName(String imageUrl, String id) {
		String imageName = "";
		if (StringUtils.isNotEmpty(imageUrl) && StringUtils.isNotEmpty(id)) {
			// The extension is everything after the last dot in the whole URL; e.g. id 0001 and a
			// URL ending banner.png give exdialog_banner_0001.png, and a URL without a dot gives
			// an empty name.
			if (imageUrl.lastIndexOf(".") != -1) {
				imageName = String.format(BANNER_FILE_FORMAT, id,
						imageUrl.substring(imageUrl.lastIndexOf(".") + 1));
			}
		}
		return imageName;
	}
}
