/*
 * Holds null-safe string checks, formatting, splitting and joining helpers, and a loader for
 * string-resource XML files stored in assets. Most checks treat null as empty and return false or
 * the input unchanged rather than throwing. loadXmlStrings uses GlobalVars.context directly and
 * does nothing while it is null.
 */
package cn.uc.gamesdk.lib.util;

import android.os.Bundle;
import android.util.Xml;

import cn.uc.gamesdk.lib.global.GlobalVars;

import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

/**
 * 字符串工具：空值判断、比较、格式化、拆分与拼接，以及读取 assets 中的 strings.xml。
 */
public class StringUtils {

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	public static boolean isNotEmpty(String s) {
		return !isEmpty(s);
	}

	/**
	 * null、空串或只含空白字符时为 true
	 */
	public static boolean isBlank(String s) {
		// trim removes only characters up to U+0020, so a string of other Unicode spaces counts as
		// text.
		return s == null || s.trim().length() == 0;
	}

	public static boolean hasText(String s) {
		return !isBlank(s);
	}

	/**
	 * 空安全的相等比较，两者都为 null 时视为相等
	 */
	public static boolean isEqual(String a, String b) {
		// Two nulls are equal; a single null equals nothing.
		return a == null ? b == null : a.equals(b);
	}

	public static boolean equals(String a, String b) {
		return isEqual(a, b);
	}

	public static boolean isValid(String s, String invalidValue) {
		// A null s is invalid; a null invalidValue makes any non-null s valid.
		return s != null && !s.equals(invalidValue);
	}

	/**
	 * 是否为 http:// 或 https:// 开头的地址
	 */
	public static boolean isUrl(String s) {
		if (s == null) {
			return false;
		}
		// Locale.US lower-casing keeps the scheme check independent of the device language;
		// leading spaces are ignored.
		String lower = s.trim().toLowerCase(Locale.US);
		return lower.startsWith("http://") || lower.startsWith("https://");
	}

	public static boolean isValidUrl(String s) {
		return isUrl(s);
	}

	/**
	 * 非空且只含数字 0-9
	 */
	public static boolean isNumeric(String s) {
		if (isEmpty(s)) {
			return false;
		}
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			// Only ASCII digits pass; signs, decimal points and non-ASCII digits fail.
			if (c < '0' || c > '9') {
				return false;
			}
		}
		return true;
	}

	public static boolean containsSpace(String s) {
		if (s == null) {
			return false;
		}
		for (int i = 0; i < s.length(); i++) {
			if (Character.isWhitespace(s.charAt(i))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 金额（元）保留两位小数
	 */
	public static String formatAmount(float amount) {
		// Locale.US fixes the decimal separator as a dot, e.g. 12.5f gives "12.50".
		return String.format(Locale.US, "%.2f", amount);
	}

	/**
	 * 保留前 max 个字符
	 */
	public static String truncate(String s, int max) {
		// A negative max, like a short string, returns the input unchanged.
		if (s == null || max < 0 || s.length() <= max) {
			return s;
		}
		return s.substring(0, max);
	}

	/**
	 * 超过 maxChars 个字符时截断并加上 suffix
	 */
	public static String ellipsize(String s, int maxChars, String suffix) {
		if (s == null || maxChars < 0 || s.length() <= maxChars) {
			return s;
		}
		// The result can reach maxChars plus the suffix length; a null suffix truncates without
		// adding anything.
		return s.substring(0, maxChars) + (suffix == null ? "" : suffix);
	}

	/**
	 * 按 sep 拆分（非正则），s 为 null 时返回空数组
	 */
	public static String[] split(String s, String sep) {
		if (s == null) {
			return new String[0];
		}
		if (isEmpty(sep)) {
			// An empty separator would never advance the search, so the whole string comes back as
			// one element.
			return new String[] { s };
		}
		ArrayList<String> parts = new ArrayList<String>();
		int start = 0;
		int index;
		// Empty parts are kept, including a trailing one, e.g. "a,,b," with "," gives ["a", "",
		// "b", ""].
		while ((index = s.indexOf(sep, start)) >= 0) {
			parts.add(s.substring(start, index));
			start = index + sep.length();
		}
		// The text after the last separator is always added, so a string without a separator
		// yields one element.
		parts.add(s.substring(start));
		return parts.toArray(new String[parts.size()]);
	}

	public static String joinList(List<String> list, String sep) {
		if (list == null) {
			return "";
		}
		return joinArray(list.toArray(new String[list.size()]), sep);
	}

	public static String joinArray(String[] array, String sep) {
		if (array == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < array.length; i++) {
			// A null separator concatenates the elements directly; null elements appear as "null".
			if (i > 0 && sep != null) {
				sb.append(sep);
			}
			sb.append(array[i]);
		}
		return sb.toString();
	}

	/**
	 * 取 URL 的主机名；URL 不合法时抛出异常
	 */
	public static String getDomain(String url) throws MalformedURLException {
		// A null url also fails with MalformedURLException.
		return new URL(url).getHost();
	}

	/**
	 * Bundle 的文字表示，用于日志
	 */
	public static String bundleToString(Bundle bundle) {
		if (bundle == null) {
			return "null";
		}
		StringBuilder sb = new StringBuilder("{");
		boolean first = true;
		for (String key : bundle.keySet()) {
			if (!first) {
				sb.append(", ");
			}
			first = false;
			// Values are formatted with their own toString, and keys appear in the Bundle's
			// iteration order.
			sb.append(key).append('=').append(bundle.get(key));
		}
		return sb.append('}').toString();
	}

	/**
	 * 读取 assets 中 &lt;string name="k"&gt;v&lt;/string&gt; 形式的文件，存入 target；文件不存在或出错时不改动已有内容
	 */
	public static void loadXmlStrings(Map<String, String> target, String assetPath) {
		if (target == null || isEmpty(assetPath) || GlobalVars.context == null) {
			return;
		}
		InputStream in = null;
		try {
			in = GlobalVars.context.getAssets().open(assetPath);
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in, "UTF-8");
			int event = parser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				// Only elements named string are read; a string without a name attribute is
				// skipped.
				if (event == XmlPullParser.START_TAG && "string".equals(parser.getName())) {
					String name = parser.getAttributeValue(null, "name");
					// nextText leaves the parser on the end tag, so the following next() continues
					// after the element; a later duplicate name overwrites the earlier value.
					String value = parser.nextText();
					if (name != null) {
						target.put(name, value);
					}
				}
				event = parser.next();
			}
		} catch (Exception e) {
			// 文件缺失或格式错误时保留已读取的内容
		} finally {
			IoUtil.closeQuietly(in);
		}
	}
}
