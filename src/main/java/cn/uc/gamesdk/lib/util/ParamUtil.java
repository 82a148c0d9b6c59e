/*
 * Builds a parameter string from a map: keys are copied into a TreeMap so they come out in natural
 * order, e.g. {b=2, a=1} gives "a=1&b=2"; a null map gives "", and a null key throws.
 */
package cn.uc.gamesdk.lib.util;

import java.util.Map;
import java.util.TreeMap;

/**
 * 待签名参数串：按键名升序拼成 k1=v1&amp;k2=v2（值不做 URL 编码，null 视为 ""）。
 */
public class ParamUtil {

	public static String toParamString(Map<String, String> params) {
		StringBuilder sb = new StringBuilder();
		if (params == null) {
			return "";
		}
		for (Map.Entry<String, String> entry : new TreeMap<String, String>(params).entrySet()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(entry.getKey()).append('=');
			if (entry.getValue() != null) {
				sb.append(entry.getValue());
			}
		}
		return sb.toString();
	}
}
