/*
 * Converts text to UTF-8 bytes and encodes them as Base64 on a single line; empty text also
 * returns "".
 */
package cn.uc.gamesdk.lib.util;

import java.io.UnsupportedEncodingException;

/**
 * 日志上传内容的传输编码：UTF-8 文本的标准 Base64（不换行）。
 */
public class ContentEncoder {

	/**
	 * 编码日志文本；content 为 null 时返回 ""
	 */
	public static String encode(String content) {
		if (content == null || content.length() == 0) {
			return "";
		}
		try {
			return android.util.Base64.encodeToString(content.getBytes("UTF-8"),
					android.util.Base64.NO_WRAP);
		} catch (UnsupportedEncodingException e) {
			// The Java platform must support UTF-8, so this exception is wrapped instead of being
			// declared.
			throw new IllegalStateException(e);
		}
	}
}
