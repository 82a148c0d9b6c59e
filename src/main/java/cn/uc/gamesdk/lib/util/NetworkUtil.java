/*
 * Reports connectivity and reads device and SIM identifiers from the system services. Each getter
 * turns a null result, a missing service or a thrown exception, such as a denied permission, into
 * "" (or false for the boolean checks), so callers never see null or an exception. The
 * TelephonyManager lookup is shared through getTelephony, and nonNull maps null strings to "".
 */
package cn.uc.gamesdk.lib.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

/**
 * 网络状态与设备标识：联网判断，IMEI、IMSI、MAC、手机号、IP、Android ID、SIM 状态与运营商。
 * 取不到的标识（无权限、无 SIM、系统限制）返回 ""。
 */
public class NetworkUtil {

	/**
	 * 当前是否有已连接的网络
	 */
	public static boolean isNetworkAvailable(Context context) {
		if (context == null) {
			return false;
		}
		try {
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			// A missing service and the absence of an active network both count as offline.
			NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
			return info != null && info.isConnected();
		} catch (Exception e) {
			// 没有 ACCESS_NETWORK_STATE 权限时视为不可用
			return false;
		}
	}

	public static boolean isConnected(Context context) {
		return isNetworkAvailable(context);
	}

	/**
	 * 设备 IMEI 类标识
	 */
	@SuppressLint({ "MissingPermission", "HardwareIds" })
	public static String getImei(Context context) {
		TelephonyManager tm = getTelephony(context);
		if (tm == null) {
			return "";
		}
		try {
			// getDeviceId throws SecurityException when phone-state access is not granted; that
			// case and a null result both give "".
			return nonNull(tm.getDeviceId());
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * 设备标识，与 getImei 相同
	 */
	public static String getDeviceId(Context context) {
		return getImei(context);
	}

	@SuppressLint({ "MissingPermission", "HardwareIds" })
	public static String getImsi(Context context) {
		TelephonyManager tm = getTelephony(context);
		if (tm == null) {
			return "";
		}
		try {
			return nonNull(tm.getSubscriberId());
		} catch (Exception e) {
			return "";
		}
	}

	@SuppressLint({ "MissingPermission", "HardwareIds" })
	public static String getPhoneNumber(Context context) {
		TelephonyManager tm = getTelephony(context);
		if (tm == null) {
			return "";
		}
		try {
			return nonNull(tm.getLine1Number());
		} catch (Exception e) {
			return "";
		}
	}

	@SuppressLint({ "MissingPermission", "HardwareIds" })
	public static String getMac(Context context) {
		if (context == null) {
			return "";
		}
		try {
			// The WIFI service is obtained from the application context rather than from the given
			// context.
			WifiManager wm = (WifiManager) context.getApplicationContext()
					.getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wm == null ? null : wm.getConnectionInfo();
			// No connection info and a null address both give "".
			return info == null ? "" : nonNull(info.getMacAddress());
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * 本机第一个非回环 IPv4 地址
	 */
	public static String getIpAddress(Context context) {
		try {
			// Interfaces are scanned in enumeration order, and the first non-loopback IPv4 address
			// found is returned; IPv6 addresses are skipped.
			Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
			while (interfaces != null && interfaces.hasMoreElements()) {
				Enumeration<InetAddress> addresses = interfaces.nextElement().getInetAddresses();
				while (addresses.hasMoreElements()) {
					InetAddress address = addresses.nextElement();
					if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
						return nonNull(address.getHostAddress());
					}
				}
			}
		} catch (Exception e) {
			// 无法枚举网卡时返回空
		}
		return "";
	}

	@SuppressLint("HardwareIds")
	public static String getAndroidId(Context context) {
		if (context == null) {
			return "";
		}
		try {
			// ANDROID_ID is read from the secure settings table; a null value becomes "".
			return nonNull(Settings.Secure.getString(context.getContentResolver(),
					Settings.Secure.ANDROID_ID));
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * SIM 卡的 MCC+MNC，如 "46000"
	 */
	public static String getSimOperator(Context context) {
		TelephonyManager tm = getTelephony(context);
		if (tm == null) {
			return "";
		}
		try {
			// MCC+MNC is read from the SIM; without a SIM the result is "".
			return nonNull(tm.getSimOperator());
		} catch (Exception e) {
			return "";
		}
	}

	public static String getMccMnc(Context context) {
		return getSimOperator(context);
	}

	public static boolean isSimReady(Context context) {
		TelephonyManager tm = getTelephony(context);
		if (tm == null) {
			return false;
		}
		try {
			// Only SIM_STATE_READY counts; absent, locked or unknown states all give false.
			return tm.getSimState() == TelephonyManager.SIM_STATE_READY;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Every telephony getter goes through here, so a null context or null service gives the empty
	 * result.
	 */
	private static TelephonyManager getTelephony(Context context) {
		if (context == null) {
			return null;
		}
		return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	private static String nonNull(String s) {
		return s == null ? "" : s;
	}
}
