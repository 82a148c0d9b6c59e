/*
 * Encodes and digests data exchanged with the server. Decoding goes through the library's own
 * Base64 class, while encoding uses Android's Base64 with NO_WRAP, so no line breaks appear. md5
 * returns the raw 16-byte digest, not hex text. Strings become bytes through the shared utf8
 * helper, which turns the unreachable missing-charset error into IllegalStateException.
 */
package cn.uc.gamesdk.lib.util.codec;

import cn.uc.gamesdk.lib.util.base64.Base64;
import cn.uc.gamesdk.lib.util.base64.Base64DecoderException;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 与服务器交换数据用的编码：标准 Base64 编解码（不换行），以及原始 16 字节 MD5 摘要。
 */
public class Md5Util {

	/**
	 * 标准 Base64 文本解码为字节
	 */
	public static byte[] decode(String s) throws Base64DecoderException {
		return Base64.decode(s);
	}

	/**
	 * 字节编码为标准 Base64 文本，不换行
	 */
	public static String encode(byte[] data) {
		if (data == null) {
			return null;
		}
		return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
	}

	/**
	 * 文本按 UTF-8 取字节后编码为标准 Base64 文本
	 */
	public static String encode(String s) {
		if (s == null) {
			return null;
		}
		return encode(utf8(s));
	}

	/**
	 * 文本按 UTF-8 取字节后的原始 MD5 摘要（16 字节）
	 */
	public static byte[] md5(String s) {
		try {
			// A null string is hashed as the empty string, so md5(null) gives the same 16 bytes as
			// md5("").
			return MessageDigest.getInstance("MD5").digest(utf8(s == null ? "" : s));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private static byte[] utf8(String s) {
		try {
			return s.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
