/*
 * Before API 23 the manifest grant of the overlay permission is enough; from API 23 the user must
 * enable it separately, which Settings.canDrawOverlays reports. Any exception gives false.
 */
package cn.uc.gamesdk.lib.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

/**
 * 判断非 Activity 的 context 能否显示系统级悬浮窗（需要悬浮窗权限 SYSTEM_ALERT_WINDOW）。
 */
public class WindowUtils {

	public static boolean canShowSystemWindow(Context context) {
		if (context == null) {
			return false;
		}
		try {
			if (Build.VERSION.SDK_INT >= 23) {
				return Settings.canDrawOverlays(context);
			}
			return context.checkCallingOrSelfPermission(Manifest.permission.SYSTEM_ALERT_WINDOW)
					== PackageManager.PERMISSION_GRANTED;
		} catch (Exception e) {
			return false;
		}
	}
}
