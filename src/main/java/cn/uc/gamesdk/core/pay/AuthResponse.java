package cn.uc.gamesdk.core.pay;

import java.net.URLDecoder;
import java.util.HashMap;

/**
 * The carrier's billing-authorisation answer: result code, the next URL, the login URL and the
 * user id and token used to charge. The answer is read as key=value pairs (URL-encoded),
 * separated by '&amp;' or line breaks, with the keys resultCode, nextUrl, loginUrl, userId and
 * token. Only the next URL is kept between sessions; a result rebuilt from it takes the other
 * values from the URL's query.
 */
public class AuthResponse {
	private String resultCode = "";
	private String nextUrl = "";
	private String loginUrl = "";
	private String userId = "";
	private String token = "";
	private final boolean fromCache;

	/**
	 * Parses the body the carrier returned; null gives an empty, failed result.
	 */
	public AuthResponse(String payload) {
		fromCache = false;
		read(parse(payload));
	}

	/**
	 * Rebuilds a successful result from the next URL saved after an earlier authorisation.
	 */
	public AuthResponse(String cachedSid, boolean fromCache) {
		this.fromCache = fromCache;
		String query = "";
		if (cachedSid != null) {
			int pos = cachedSid.indexOf('?');
			query = pos >= 0 ? cachedSid.substring(pos + 1) : "";
		}
		read(parse(query));
		resultCode = "0";
		nextUrl = cachedSid != null ? cachedSid : "";
	}

	private void read(HashMap<String, String> values) {
		resultCode = valueOf(values, "resultCode");
		nextUrl = valueOf(values, "nextUrl");
		loginUrl = valueOf(values, "loginUrl");
		userId = valueOf(values, "userId");
		token = valueOf(values, "token");
	}

	private static String valueOf(HashMap<String, String> values, String key) {
		String v = values.get(key.toLowerCase());
		return v != null ? v : "";
	}

	/**
	 * Keys are lower-cased; values are URL-decoded.
	 */
	private static HashMap<String, String> parse(String text) {
		HashMap<String, String> values = new HashMap<String, String>();
		if (text == null) {
			return values;
		}
		for (String part : text.split("[&\r\n]")) {
			int pos = part.indexOf('=');
			if (pos <= 0) {
				continue;
			}
			String key = part.substring(0, pos).trim().toLowerCase();
			String value = part.substring(pos + 1).trim();
			try {
				value = URLDecoder.decode(value, "UTF-8");
			} catch (Exception e) {
				// A value that is not valid URL encoding is kept as it is.
			}
			values.put(key, value);
		}
		return values;
	}

	/**
	 * Never null; "0" (after trim) means success.
	 */
	public String getResultCode() {
		return resultCode;
	}

	public String getNextUrl() {
		return nextUrl;
	}

	/**
	 * Never null.
	 */
	public String getLoginUrl() {
		return loginUrl;
	}

	public void setLoginUrl(String loginUrl) {
		this.loginUrl = loginUrl != null ? loginUrl : "";
	}

	/**
	 * True for a successful answer the carrier gave in this session; false for a result rebuilt
	 * from the saved next URL, which is reused while the login URL is unchanged.
	 */
	public boolean isValid() {
		return !fromCache && "0".equals(resultCode.trim());
	}

	/**
	 * The carrier user id sent with a charge.
	 */
	public String getUserId() {
		return userId;
	}

	/**
	 * The carrier login token sent with a charge (also the login key of the game payment).
	 */
	public String getToken() {
		return token;
	}
}
