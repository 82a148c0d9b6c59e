/*
 * Reads typed values from a JSONObject and falls back to the caller's default instead of throwing.
 * It also turns a string list into JSON array text.
 */
package cn.uc.gamesdk.lib.util;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * JSON 取值工具：对象为 null、键不存在或类型不符时返回默认值，不抛出异常。
 */
public class JsonUtil {

	public static String getString(JSONObject o, String key, String def) {
		// isNull is true both for a missing key and for an explicit JSON null, and both give def.
		if (o == null || key == null || o.isNull(key)) {
			return def;
		}
		Object value = o.opt(key);
		// Numbers and booleans are converted to text, e.g. 12 gives "12" and true gives "true";
		// nested objects and arrays give def.
		if (value instanceof String || value instanceof Number || value instanceof Boolean) {
			return String.valueOf(value);
		}
		return def;
	}

	public static String optString(JSONObject o, String key, String def) {
		return getString(o, key, def);
	}

	public static int getInt(JSONObject o, String key, int def) {
		if (o == null || key == null) {
			return def;
		}
		Object value = o.opt(key);
		if (value instanceof Number) {
			// intValue truncates, so 3.9 gives 3.
			return ((Number) value).intValue();
		}
		if (value instanceof String) {
			try {
				// Numeric text is accepted after trimming, e.g. " 42 " gives 42, while "3.5" gives
				// def.
				return Integer.parseInt(((String) value).trim());
			} catch (NumberFormatException e) {
				return def;
			}
		}
		return def;
	}

	public static int optInt(JSONObject o, String key, int def) {
		return getInt(o, key, def);
	}

	public static JSONArray optArray(JSONObject o, String key, JSONArray def) {
		if (o == null || key == null) {
			return def;
		}
		Object value = o.opt(key);
		return value instanceof JSONArray ? (JSONArray) value : def;
	}

	/**
	 * 字符串列表转为 JSON 数组文本，如 ["a","b"]
	 */
	public static String toJson(List<String> list) {
		JSONArray array = new JSONArray();
		if (list != null) {
			for (String s : list) {
				array.put(s);
			}
		}
		// A null list gives "[]".
		return array.toString();
	}
}
