/*
 * Decodes standard Base64 text into bytes. Whitespace is dropped first, "=" padding is counted and
 * allowed only at the end, and the length is checked. The remaining characters are then unpacked
 * six bits at a time into whole bytes.
 */
package cn.uc.gamesdk.lib.util.base64;

/**
 * 标准 Base64 解码（A-Z a-z 0-9 + /，"=" 补位，忽略换行与空白），用于服务器下发的 Base64 数据。
 */
public class Base64 {

	private static final String ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

	/**
	 * 解码 Base64 文本；含非法字符、补位错误或长度不对时抛出 Base64DecoderException
	 */
	public static byte[] decode(String s) throws Base64DecoderException {
		if (s == null) {
			throw new Base64DecoderException("input is null");
		}
		// 去掉空白，记下补位
		StringBuilder sb = new StringBuilder(s.length());
		int padding = 0;
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == ' ' || c == '\t' || c == '\r' || c == '\n') {
				continue;
			}
			if (c == '=') {
				padding++;
			} else if (padding > 0 || ALPHABET.indexOf(c) < 0) {
				throw new Base64DecoderException("bad character at " + i);
			} else {
				sb.append(c);
			}
		}
		int len = sb.length();
		// With padding, data plus "=" must fill whole groups of four; unpadded input may end with
		// 2 or 3 leftover characters, but 1 would hold only 6 bits, which cannot form a byte.
		if (padding > 2 || (padding > 0 && (len + padding) % 4 != 0) || len % 4 == 1) {
			throw new Base64DecoderException("bad length");
		}
		// Example: "QQ==" leaves 2 data characters, so 2*3/4 = 1 byte; empty input gives an empty
		// array.
		byte[] out = new byte[len * 3 / 4];
		int bits = 0;
		int bitCount = 0;
		int pos = 0;
		for (int i = 0; i < len; i++) {
			// Only the low bits of the accumulator are read, so older bits shifted past the top do
			// not matter; for "QQ" the value 16 is shifted and combined with 16 to give 1040.
			bits = (bits << 6) | ALPHABET.indexOf(sb.charAt(i));
			bitCount += 6;
			if (bitCount >= 8) {
				bitCount -= 8;
				// Continuing "QQ": 12 bits exceed 8, so bitCount drops to 4 and 1040 >> 4 = 65 is
				// stored; the last 4 bits are left over and dropped.
				out[pos++] = (byte) (bits >> bitCount);
			}
		}
		return out;
	}
}
