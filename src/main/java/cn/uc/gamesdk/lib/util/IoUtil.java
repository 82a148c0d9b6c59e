/*
 * Offers stream helpers for the asset and XML readers: closing without raising, and reading a
 * whole stream into memory. These methods never close the stream they read, so the caller keeps
 * ownership and must close it.
 */
package cn.uc.gamesdk.lib.util;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

/**
 * 流工具：静默关闭，整体读取为字节或 UTF-8 文本（均不关闭传入的流）。
 */
public class IoUtil {

	private static final int BUFFER_SIZE = 8192;

	/**
	 * 关闭 c，忽略 null 和关闭时的 IOException
	 */
	public static void closeQuietly(Closeable c) {
		if (c == null) {
			return;
		}
		try {
			c.close();
		} catch (IOException e) {
			// 关闭失败无需处理
		}
	}

	public static void close(Closeable c) {
		closeQuietly(c);
	}

	/**
	 * 读取全部内容为 UTF-8 文本
	 */
	public static String readString(InputStream in) throws IOException {
		byte[] data = readBytes(in);
		// The bytes are decoded as UTF-8, and a null stream gives null instead of an empty string.
		return data == null ? null : new String(data, "UTF-8");
	}

	public static String readStream(InputStream in) throws IOException {
		return readString(in);
	}

	/**
	 * 读取全部字节；in 为 null 时返回 null
	 */
	public static byte[] readBytes(InputStream in) throws IOException {
		if (in == null) {
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[BUFFER_SIZE];
		int count;
		// The whole content is buffered in memory until read returns -1, so a stream that never
		// ends never returns.
		while ((count = in.read(buffer)) != -1) {
			out.write(buffer, 0, count);
		}
		return out.toByteArray();
	}
}
