/*
 * Reports the type name of the active, connected network from ConnectivityManager; every failure,
 * including a missing permission or a disconnected network, becomes an empty string.
 */
package cn.uc.gamesdk.lib.util.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 当前网络类型的名称（如 "WIFI"、"MOBILE"）。
 */
public class ConnectivityHelper {

	/**
	 * 已连接网络的类型名；没有网络或无法获取时返回 ""，不返回 null
	 */
	public static String getNetworkType(Context context) {
		if (context == null) {
			return "";
		}
		try {
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
			// A network that exists but is not yet connected counts as no network.
			if (info == null || !info.isConnected() || info.getTypeName() == null) {
				return "";
			}
			return info.getTypeName();
		} catch (Exception e) {
			// 没有 ACCESS_NETWORK_STATE 权限
			return "";
		}
	}
}
