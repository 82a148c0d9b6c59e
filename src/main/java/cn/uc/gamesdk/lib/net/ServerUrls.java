package cn.uc.gamesdk.lib.net;

import java.util.HashMap;
import java.util.Map;

/**
 * The URLs of the SDK server, by scope (the text of a service name before the first '.', e.g.
 * "ucid", "pay"). Entries come from system.config (host[]) and from login data (ex.yyhost[]). A
 * debug host given by the game answers every scope. Nothing is built in and nothing is persisted.
 */
public class ServerUrls {

	private static final String SCOPE_SYSTEM = "system";

	/**
	 * Only synchronized methods touch this map and debugHost.
	 */
	private static final Map<String, String> urls = new HashMap<String, String>();

	private static String debugHost = null;

	/**
	 * @return the URL of the scope, or "" when none is known
	 */
	public static synchronized String getUrl(String scope) {
		// A debug host overrides every scope, including scopes with their own entry.
		if (debugHost != null) {
			return debugHost;
		}
		String url = urls.get(scope);
		// An unknown scope gives "" rather than null, so callers test length() == 0.
		return url == null ? "" : url;
	}

	public static synchronized void put(String scope, String url) {
		// A later put for the same scope replaces the URL. A null url makes getUrl answer "".
		urls.put(scope, url);
	}

	public static void setHost(String scope, String url) {
		put(scope, url);
	}

	/**
	 * @return the URL of the "system" scope, which serves system.config
	 */
	public static String getApiUrl() {
		return getUrl(SCOPE_SYSTEM);
	}

	/**
	 * @return the base URL of the server for downloads, or "" when none is known
	 */
	public static String getBaseUrl() {
		return getApiUrl();
	}

	/**
	 * @return the URL of the service's scope with the interface version as query parameter "ver",
	 *         or "" when the scope has no URL
	 */
	public static String buildUrl(String service, String version) {
		String url = getUrl(scopeOf(service));
		if (url.length() == 0) {
			return "";
		}
		// Appends '?' or '&' depending on whether the URL already has a query: "/api" becomes
		// "/api?ver=3", "/api?a=1" becomes "/api?a=1&ver=3".
		return url + (url.indexOf('?') < 0 ? "?" : "&") + "ver=" + version;
	}

	/**
	 * Points every scope at host (e.g. "http://127.0.0.1:18080").
	 */
	public static synchronized void setDebugHost(String host) {
		debugHost = host;
	}

	/**
	 * Drops the debug host; scopes answer their own entries again.
	 */
	public static synchronized void resetHost() {
		debugHost = null;
	}

	/**
	 * @return the scope of a service name: the text before the first '.'
	 */
	static String scopeOf(String service) {
		// Null maps to "". "pay.charge.config.getRSACert" gives "pay", and "forum" (no dot) gives
		// "forum".
		if (service == null) {
			return "";
		}
		int dot = service.indexOf('.');
		return dot < 0 ? service : service.substring(0, dot);
	}
}
