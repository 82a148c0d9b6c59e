/*
 * Turns an ad element's action string into a UI operation. doAction splits the string on "::" into
 * a type, an optional parameter and, for business actions, an optional source. dispatchAction then
 * matches the type against ActionNames and calls one handler: open a web page, close the exit
 * dialog, download or open an APK, open a business page, or dismiss the top dialog. All methods
 * are static, and no state is kept between calls.
 */
package cn.uc.gamesdk.core.view.advert;

import android.os.Build;
import android.webkit.URLUtil;

import cn.uc.gamesdk.core.view.JumpUtils;
import cn.uc.gamesdk.core.view.update.AppDownloader;
import cn.uc.gamesdk.core.view.widget.dialog.AutoHideDialog;
import cn.uc.gamesdk.core.view.widget.dialog.SdkDialog;
import cn.uc.gamesdk.core.view.widget.exdialog.ExitDialogCtrl;
import cn.uc.gamesdk.lib.common.ToastUtil;
import cn.uc.gamesdk.lib.log.Logger;
import cn.uc.gamesdk.lib.global.GlobalVars;
import cn.uc.gamesdk.lib.util.HtmlUtils;
import cn.uc.gamesdk.lib.util.StringUtils;
import cn.uc.gamesdk.lib.util.download.DownloadTask;

import java.io.File;

/**
 * 广告元素上的操作控制
 */
public class ActionCtrl {

	private static final String		TAG		= "ActionCtrl";
	/**
	 * type定义
	 */
	public static class ActionNames {
		public static final String	DISPLAY_WEB_PAGE		= "displayWebPage";
		public static final String	EXIT					= "exit";
		public static final String	DOWN_9_GAME				= "down9Game";
		public static final String	DISMISS_DIALOG			= "dismissDialog";
		public static final String	BUSINESS				= "business";
	}

	/**
	 * 当前的弹出框隐藏掉 
	 */
	public static void dismissDialog() {
		// Only the dialog currently on top is dismissed; with none showing this does nothing.
		SdkDialog dialog = SdkDialog.getTopShowing();
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	/**
	 * 指定公告内部的跳转，通过action判断如何跳转 如何跳转由{@link ActionCtrl} 对具体的操作进行分发。
	 * 
	 * @param action
	 */
	public static void doAction(String action) {
		Logger.info(TAG, "doAction", "args：" + action);
		// An empty action gives null, which dispatchAction rejects with a log entry; e.g.
		// "business::shop::home" gives ["business", "shop", "home"].
		String[] acts = splitActions(action);
		dispatchAction(acts);
	}

	/**
	 * 业务处理 
	 * 
	 * @param type
	 * @param from
	 */
	private static void handleBusiness(String type, String from) {
		// An empty type opens nothing, but auto-hide is still suspended below. A non-empty from
		// becomes the bridge parameter, e.g. from "home" gives "from=home".
		if (StringUtils.isNotEmpty(type)) {
			String bridgeParam = "";
			if (!StringUtils.isEmpty(from)) {
				bridgeParam = "from=" + from;
			}
			JumpUtils.openPage(type, "", bridgeParam, type);
		}

		AutoHideDialog.suspendAllAutoHide();
	}

	/**
	 * 分发操作
	 * 
	 * @param acts
	 */
	private static void dispatchAction(String... acts) {
		if(acts == null) {
			Logger.error(TAG, "dispatchAction", "非法参数");
			return;
		}
		// A type matching none of the ActionNames, including the empty one that input such as
		// "::x" produces, falls through every branch and is ignored.
		String type = acts.length > 0 ? acts[0] : null;
		if(type == null) {
			Logger.error(TAG, "dispatchAction", "action type为空");
			return;
		}
		String actParam = acts.length > 1 ? acts[1] : null;
		Logger.info(TAG, "dispatchAction", " type " + type + " actParam:" + actParam);
		// 根据条件跳转
		if (ActionNames.DISPLAY_WEB_PAGE.equals(type)) {
			displayWebPage(actParam);
		} else if (ActionNames.EXIT.equals(type)) {
			exit();
		} else if (ActionNames.DOWN_9_GAME.equals(type)) {
			downloadApk(actParam);
		} else if (ActionNames.BUSINESS.equals(type)) {
			String from = acts.length > 2 ? acts[2] : null;
			handleBusiness(actParam, from);
		} else if (ActionNames.DISMISS_DIALOG.equals(type)) { // 隐藏当前弹出框
			dismissDialog();
		}
	}

	private static void exit() {
		ExitDialogCtrl.close(true);
	}

	/**
	 * 分解操作
	 * 
	 * @param action
	 * @return
	 */
	private static String[] splitActions(String action) {
		if (StringUtils.isEmpty(action)) {
			return null;
		}
		// 把判断条件和跳转的action分开
		boolean hasAction = action.contains("::");
		// String.split drops trailing empty segments, so "exit::" yields just ["exit"] and the
		// parameter becomes null.
		String[] acts = hasAction ? action.split("::") : new String[] { action };
		return acts;
	}

	/**
	 * 下载应用
	 * 
	 * @param url
	 *            下载的地址
	 */
	private static void downloadApk(String url) {
		// Checked in order: an invalid URL, or a download already running for that URL, only shows
		// a toast.
		if (StringUtils.isEmpty(url) || !StringUtils.isUrl(url)) {
			ToastUtil.show("下载地址无效 url:" + url);
		} else if (DownloadTask.isDownloading(url)) {
			ToastUtil.show("正在下载中...");
		} else {
			// 判断下载文件是否已存在
			String fileName = URLUtil.guessFileName(url, null, "application/vnd.android.package-archive");
			String fullPath = HtmlUtils.getDir() + File.separator + AppDownloader.DOWNLOAD_DIR + File.separator
					+ fileName;
			File file = new File(fullPath);
			if (file.exists()) {
				HtmlUtils.openFile(fullPath);
			} else {
				downloadNineGame(url);
			}
		}
	}

	/**
	 * 支持九游的下载
	 * 
	 * @param url
	 */
	private static void downloadNineGame(String url) {
		// 先创建下载对象，在决定是否使用默认下载
		DownloadTask dt = new DownloadTask();
		// Build.VERSION.SDK holds the API level as a string; levels 9 and above download through
		// DownloadTask.start, lower ones hand the URL to an external browser.
		if (Integer.parseInt(Build.VERSION.SDK) >= 9) {
			dt.start(url, null, "application/vnd.android.package-archive");
		} else {
			Logger.info(TAG, "downloadNineGame", "系统api level is " + Build.VERSION.SDK + ", 小于9， 使用外部浏览器下载");
			dt.openInBrowser(url);
		}
	}

	/**
	 * 显示web页面，默认在外部浏览器打开
	 * 
	 * @param actParam
	 */
	private static void displayWebPage(String actParam) {
		if (StringUtils.isEmpty(actParam)) {
			return;
		}
		String[] str = actParam.split("`");
		String url = str[0];
		String showLinkWith = (str.length == 1 ? null : str[1]);
		Logger.info(TAG, "displayWebPage", "url " + url + " showLinkWith " + showLinkWith);
		if (StringUtils.isEqual("webview", showLinkWith)) {
			JumpUtils.openUrl(ActionNames.DISPLAY_WEB_PAGE, url);
			AutoHideDialog.suspendAllAutoHide();
		} else {
			HtmlUtils.openInBrowser(GlobalVars.context, url);
		}
	}

}
