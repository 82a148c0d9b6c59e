/*
 * Reads the hex digits after '#' one by one into a long and returns the result as a packed ARGB
 * int.
 */
package cn.uc.gamesdk.lib.util;

/**
 * 颜色解析：把 "#rrggbb" 或 "#aarrggbb" 转为 ARGB 整数。
 */
public class ColorUtils {

	/**
	 * 解析颜色文本；为空或格式错误时抛出 IllegalArgumentException
	 */
	public static int parseColor(String color) {
		if (color == null || color.length() == 0 || color.charAt(0) != '#') {
			throw new IllegalArgumentException("Unknown color: " + color);
		}
		String hex = color.substring(1);
		long value = 0;
		for (int i = 0; i < hex.length(); i++) {
			int digit = Character.digit(hex.charAt(i), 16);
			if (digit < 0) {
				throw new IllegalArgumentException("Unknown color: " + color);
			}
			// Each digit shifts in four bits. "#ff8800" builds 0xff8800, and the six-digit branch
			// then ORs in alpha 0xff, giving 0xffff8800.
			value = (value << 4) | digit;
		}
		if (hex.length() == 6) {
			// 没有透明度时视为不透明
			return (int) (value | 0xff000000L);
		} else if (hex.length() == 8) {
			return (int) value;
		}
		throw new IllegalArgumentException("Unknown color: " + color);
	}
}
