package cn.uc.gamesdk.stub;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Draws a captcha's digits as a small grey-scale PNG (seven-segment figures), using only the JDK,
 * for the stand-in server's auth.captcha.getCaptcha.
 */
final class CaptchaImage {

	/** Segments a..g (top, top right, bottom right, bottom, bottom left, top left, middle) lit per digit. */
	private static final int[] SEGMENTS = { 0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F };

	private static final int CELL = 16, DIGIT_W = 10, DIGIT_H = 20, LINE = 2, MARGIN = 4;

	private CaptchaImage() {
	}

	/** Returns the PNG bytes showing the given digits. */
	static byte[] png(String digits) {
		int width = MARGIN * 2 + CELL * digits.length();
		int height = MARGIN * 2 + DIGIT_H;
		byte[][] pixels = new byte[height][width];
		for (byte[] row : pixels) {
			java.util.Arrays.fill(row, (byte) 0xFF);
		}
		for (int i = 0; i < digits.length(); i++) {
			int mask = SEGMENTS[digits.charAt(i) - '0'];
			int x = MARGIN + i * CELL, y = MARGIN, half = DIGIT_H / 2;
			if ((mask & 0x01) != 0) fill(pixels, x, y, DIGIT_W, LINE);
			if ((mask & 0x02) != 0) fill(pixels, x + DIGIT_W - LINE, y, LINE, half);
			if ((mask & 0x04) != 0) fill(pixels, x + DIGIT_W - LINE, y + half, LINE, half);
			if ((mask & 0x08) != 0) fill(pixels, x, y + DIGIT_H - LINE, DIGIT_W, LINE);
			if ((mask & 0x10) != 0) fill(pixels, x, y + half, LINE, half);
			if ((mask & 0x20) != 0) fill(pixels, x, y, LINE, half);
			if ((mask & 0x40) != 0) fill(pixels, x, y + half - LINE / 2, DIGIT_W, LINE);
		}
		try {
			ByteArrayOutputStream raw = new ByteArrayOutputStream();
			DeflaterOutputStream zip = new DeflaterOutputStream(raw);
			for (byte[] row : pixels) {
				zip.write(0);
				zip.write(row);
			}
			zip.close();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n' });
			chunk(out, "IHDR", new byte[] { 0, 0, (byte) (width >> 8), (byte) width, 0, 0, (byte) (height >> 8),
					(byte) height, 8, 0, 0, 0, 0 });
			chunk(out, "IDAT", raw.toByteArray());
			chunk(out, "IEND", new byte[0]);
			return out.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void fill(byte[][] pixels, int x, int y, int w, int h) {
		for (int j = y; j < y + h; j++) {
			for (int i = x; i < x + w; i++) {
				pixels[j][i] = 0;
			}
		}
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		byte[] name = type.getBytes("US-ASCII");
		writeInt(out, data.length);
		out.write(name);
		out.write(data);
		CRC32 crc = new CRC32();
		crc.update(name);
		crc.update(data);
		writeInt(out, (int) crc.getValue());
	}

	private static void writeInt(ByteArrayOutputStream out, int v) {
		out.write(v >>> 24);
		out.write(v >>> 16);
		out.write(v >>> 8);
		out.write(v);
	}
}
