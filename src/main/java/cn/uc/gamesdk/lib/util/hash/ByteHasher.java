/*
 * Computes MD5 as 32 lowercase hex characters from a string (UTF-8), a byte array, a stream or a
 * file path. Every input form ends in one MessageDigest created per call and the shared toHex
 * encoder. Null input and read errors yield null. decode and encode do no Base64 or hex work.
 */
package cn.uc.gamesdk.lib.util.hash;

import cn.uc.gamesdk.lib.util.IoUtil;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 摘要（32 位小写十六进制，文本按 UTF-8 取字节），以及字节与 UTF-8 文本之间的原样转换。
 * 所有方法都不抛出受检异常。
 */
public class ByteHasher {

	private static final char[] HEX = "0123456789abcdef".toCharArray();

	private static final int BUFFER_SIZE = 8192;

	/**
	 * 文本的 MD5；s 为 null 时返回 null
	 */
	public static String hash(String s) {
		if (s == null) {
			return null;
		}
		return hash(utf8(s));
	}

	/**
	 * 字节的 MD5；data 为 null 时返回 null
	 */
	public static String hash(byte[] data) {
		if (data == null) {
			return null;
		}
		MessageDigest digest = newMd5();
		return toHex(digest.digest(data));
	}

	/**
	 * 读完整个流计算 MD5（不关闭流）；in 为 null 或读取出错时返回 null
	 */
	public static String hash(InputStream in) {
		if (in == null) {
			return null;
		}
		MessageDigest digest = newMd5();
		byte[] buffer = new byte[BUFFER_SIZE];
		int count;
		try {
			while ((count = in.read(buffer)) != -1) {
				digest.update(buffer, 0, count);
			}
		} catch (IOException e) {
			// A read error discards the partial digest and returns null, not the hash of the bytes
			// read so far.
			return null;
		}
		return toHex(digest.digest());
	}

	public static String hashOf(String s) {
		return hash(s);
	}

	public static String md5(String s) {
		return hash(s);
	}

	public static String md5(InputStream in) {
		return hash(in);
	}

	public static String md5OfStream(InputStream in) {
		return hash(in);
	}

	/**
	 * 文件内容的 MD5；文件不存在或读取出错时返回 null
	 */
	public static String md5OfFile(String path) {
		if (path == null) {
			return null;
		}
		InputStream in = null;
		try {
			in = new FileInputStream(path);
			// A missing file throws FileNotFoundException from the constructor, which the
			// IOException handler turns into null.
			return hash(in);
		} catch (IOException e) {
			return null;
		} finally {
			IoUtil.closeQuietly(in);
		}
	}

	/**
	 * 字节按 UTF-8 原样转为文本；null 返回 null
	 */
	public static String decode(byte[] data) {
		if (data == null) {
			return null;
		}
		try {
			// Malformed UTF-8 sequences are replaced with U+FFFD instead of causing an error.
			return new String(data, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * 文本原样返回
	 */
	public static String decode(String s) {
		return s;
	}

	/**
	 * 字节按 UTF-8 原样转为文本；null 返回 null
	 */
	public static String encode(byte[] data) {
		return decode(data);
	}

	private static MessageDigest newMd5() {
		try {
			return MessageDigest.getInstance("MD5");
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

	private static String toHex(byte[] bytes) {
		char[] out = new char[bytes.length * 2];
		for (int i = 0; i < bytes.length; i++) {
			// Each byte becomes two digits, high nibble first; masking after the shift drops the
			// sign bits, so byte 0xA5 (-91) gives 'a' then '5'.
			out[i * 2] = HEX[(bytes[i] >> 4) & 0x0f];
			out[i * 2 + 1] = HEX[bytes[i] & 0x0f];
		}
		return new String(out);
	}
}
