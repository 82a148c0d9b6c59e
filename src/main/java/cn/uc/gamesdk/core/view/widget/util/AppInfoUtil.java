/*
 * Reports whether a package name resolves to an installed application, treating a package-manager
 * lookup failure as not installed.
 */
package cn.uc.gamesdk.core.view.widget.util;

import android.content.Context;
import android.content.pm.PackageManager;

import cn.uc.gamesdk.lib.log.Logger;

/**
 * 应用安装信息工具类
 * 
 */
public class AppInfoUtil {
	private static String TAG = "AppInfoUtil";

	public static boolean isInstalled(Context mContext, String pkgname) {
		boolean result = false;
		if (pkgname == null || "".equals(pkgname)) {
			return result;
		}
		try {
			// The GET_UNINSTALLED_PACKAGES flag also matches apps removed with their data kept, so
			// those count as installed too.
			mContext.getPackageManager()
					.getApplicationInfo(
							pkgname,
							PackageManager.GET_UNINSTALLED_PACKAGES);
			result = true;
			Logger.debug(TAG, "checkApkExist", "己安装:" + pkgname);
		} catch (PackageManager.NameNotFoundException e) {
			result = false;
			Logger.debug(TAG, "checkApkExist", "未安装:" + pkgname);
		}

		return result;
	}

}
