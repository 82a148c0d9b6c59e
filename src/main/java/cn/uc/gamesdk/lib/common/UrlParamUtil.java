package cn.uc.gamesdk.lib.common;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The URL parameters the system config asks to add, per interface type. A URL belongs to the
 * interface whose key it contains (the longest such key).
 */
public class UrlParamUtil {

	private static final Map<String, Map<String, String>> paramsByInterface = new HashMap<String, Map<String, String>>();

	public static synchronized void clear() {
		paramsByInterface.clear();
	}

	public static synchronized void putParams(String interfaceType, Map<String, String> params) {
		// Stores a copy, so later changes to the caller's map do not reach the stored params. The
		// LinkedHashMap keeps the caller's iteration order.
		paramsByInterface.put(interfaceType, new LinkedHashMap<String, String>(params));
	}

	/**
	 * A copy of the parameters of the interface the URL belongs to, or null.
	 */
	public static synchronized Map<String, String> getAppendParams(String url) {
		if (url == null) {
			return null;
		}
		String match = null;
		for (String interfaceType : paramsByInterface.keySet()) {
			// The longest matching key wins. For example, with keys "user" and "user.login", a URL
			// containing "user.login" gets the "user.login" params. Among keys of equal length,
			// HashMap iteration order decides.
			if (url.contains(interfaceType) && (match == null || interfaceType.length() > match.length())) {
				match = interfaceType;
			}
		}
		if (match == null) {
			return null;
		}
		// Returns a copy, so callers can change it without touching the stored params.
		return new LinkedHashMap<String, String>(paramsByInterface.get(match));
	}

	public static Map<String, String> parseParams(String url) {
		return getAppendParams(url);
	}
}
