package cn.uc.gamesdk.core.alipay;

import cn.uc.gamesdk.lib.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helpers for the payment plugin: parsing its result string and changing file permissions.
 */
public class BaseHelper {
	private static final String TAG = "BaseHelper";

	/**
	 * Turns a payment result of the form {@code resultStatus={...};memo={...};result={...}} into
	 * a JSONObject of key and value, with the braces around each value removed. Each part is
	 * split at its first '='; a part without '=' is skipped.
	 */
	public static JSONObject string2JSON(String src, String separator) throws JSONException {
		JSONObject json = new JSONObject();
		// The separator is a regular expression, so characters such as "|" or "." must be escaped.
		String[] parts = src.split(separator);
		for (String part : parts) {
			int pos = part.indexOf('=');
			// A part starting with '=' has an empty key and is also skipped.
			if (pos <= 0) {
				continue;
			}
			String key = part.substring(0, pos).trim();
			String value = part.substring(pos + 1).trim();
			// At most one brace is removed at each end. "memo={ok}" gives "ok", while "{{x}}"
			// gives "{x}".
			if (value.startsWith("{")) {
				value = value.substring(1);
			}
			if (value.endsWith("}")) {
				value = value.substring(0, value.length() - 1);
			}
			json.put(key, value);
		}
		return json;
	}

	/**
	 * Runs {@code chmod <permission> <path>} and waits for it to end.
	 */
	public static void chmod(String permission, String path) {
		try {
			// The array form runs chmod without a shell, so a path with spaces stays one argument.
			Process process = Runtime.getRuntime().exec(new String[] { "chmod", permission, path });
			// This blocks until chmod ends, and its exit code is not checked.
			process.waitFor();
		} catch (Exception e) {
			// Failures are only logged. The caller cannot tell whether the mode changed.
			Logger.error(TAG, "chmod", "chmod " + permission + " " + path + " 失败", e);
		}
	}
}
