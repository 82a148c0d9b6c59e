/*
 * Gathers the host package name and version, the pack channel id, the device brand and the SDK
 * level, and joins them in a fixed order as backtick-separated key:value pairs, URL-encoding each
 * value when asked; build calls append once per pair.
 */
package cn.uc.gamesdk.lib.ext;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import cn.uc.gamesdk.lib.global.GlobalVars;

/**
 * Builds the extension info sent to the web pages: backtick-separated "key:value" pairs about the
 * host app and the device.
 */
public class ExtInfoBuilder {

	/**
	 * @param urlEncode whether each value is URL-encoded
	 */
	public static String build(boolean urlEncode) {
		Context context = GlobalVars.context;
		String pkg = "";
		String pkgVer = "";
		// Without the shared context, pkg and pkgVer stay empty but their pairs are still written,
		// so all five keys appear in every result.
		if (context != null) {
			pkg = context.getPackageName();
			try {
				PackageInfo info = context.getPackageManager().getPackageInfo(pkg, 0);
				// A missing versionName or an unknown package both end as an empty value rather
				// than null.
				pkgVer = info.versionName == null ? "" : info.versionName;
			} catch (PackageManager.NameNotFoundException e) {
				pkgVer = "";
			}
		}
		StringBuilder sb = new StringBuilder();
		append(sb, "pkg", pkg, urlEncode);
		append(sb, "pkgVer", pkgVer, urlEncode);
		append(sb, "channel", GlobalVars.packChannelId, urlEncode);
		append(sb, "brand", Build.BRAND, urlEncode);
		append(sb, "sdkInt", String.valueOf(Build.VERSION.SDK_INT), urlEncode);
		return sb.toString();
	}

	private static void append(StringBuilder sb, String key, String value, boolean urlEncode) {
		String v = value == null ? "" : value;
		if (urlEncode) {
			try {
				v = URLEncoder.encode(v, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				throw new IllegalStateException(e);
			}
		}
		// The separator goes only between pairs, for example "pkg:a`pkgVer:1.0", never before the
		// first one.
		if (sb.length() > 0) {
			sb.append('`');
		}
		sb.append(key).append(':').append(v);
	}
}
