package cn.uc.gamesdk.lib.util.device;

import android.content.Context;

import cn.uc.gamesdk.lib.state.AppState;

/**
 * 设备令牌：本次安装固定不变的设备标识（AppState 中保存的设备 UUID）。
 */
public class DeviceUtil {

	/**
	 * 设备令牌；context 为 null 时返回 null
	 */
	public static String getToken(Context context) {
		if (context == null) {
			return null;
		}
		// The context is only checked for null. The value itself comes from AppState.
		return AppState.getDeviceUuid();
	}
}
