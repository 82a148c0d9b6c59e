package cn.uc.gamesdk.core.view.widget.drawable;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.provider.MediaStore;
import android.view.View;

import cn.uc.gamesdk.lib.log.Logger;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Bitmap helpers for screenshots: capturing an activity's screen, saving a bitmap to a file and
 * registering the file in the device gallery.
 */
public class BitmapUtils {
	private static final String TAG = "BitmapUtils";

	/**
	 * Draws the activity's decor view into a new bitmap of the same size. Returns null when the
	 * view has no size yet or the bitmap cannot be made.
	 */
	public static Bitmap captureScreen(Activity activity) {
		try {
			View decor = activity.getWindow().getDecorView();
			int width = decor.getWidth();
			int height = decor.getHeight();
			// Before the first layout the decor is 0x0, and createBitmap does not accept a zero
			// size.
			if (width <= 0 || height <= 0) {
				return null;
			}
			// ARGB_8888 takes 4 bytes a pixel, so 1080x1920 is about 7.9 MB. An OutOfMemoryError
			// here is caught below as a Throwable.
			Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			decor.draw(canvas);
			return bitmap;
		} catch (Throwable e) {
			Logger.error(TAG, "captureScreen", "截图失败", e);
			return null;
		}
	}

	/**
	 * Compresses the bitmap into filePath at full quality, creating the parent directories.
	 * Returns true when the file was written.
	 */
	public static boolean saveBitmap(Bitmap bitmap, String filePath, Bitmap.CompressFormat format) {
		File file = new File(filePath);
		File parent = file.getParentFile();
		// An existing parent is used as it is. A failed mkdirs returns before any stream is
		// opened.
		if (parent != null && !parent.exists() && !parent.mkdirs()) {
			return false;
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			// PNG is lossless and ignores the quality of 100. It matters for JPEG and WEBP.
			boolean written = bitmap.compress(format, 100, out);
			out.flush();
			// A flush that succeeds still returns false when compress reported failure.
			return written;
		} catch (Exception e) {
			Logger.error(TAG, "saveBitmap", "保存图片失败: " + filePath, e);
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Registers the saved image file in MediaStore.Images with its path, the time it was taken
	 * and the MIME type of the format.
	 */
	public static void addToGallery(Context context, String filePath, long takenTimeMillis, Bitmap.CompressFormat format) {
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DATA, filePath);
		values.put(MediaStore.Images.Media.DATE_TAKEN, takenTimeMillis);
		values.put(MediaStore.Images.Media.MIME_TYPE, mimeTypeOf(format));
		try {
			// Failures are only logged, so the caller cannot tell whether the image reached the
			// gallery.
			context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		} catch (Exception e) {
			Logger.error(TAG, "addToGallery", "加入相册失败: " + filePath, e);
		}
	}

	private static String mimeTypeOf(Bitmap.CompressFormat format) {
		if (format == Bitmap.CompressFormat.PNG) {
			return "image/png";
		} else if (format == Bitmap.CompressFormat.JPEG) {
			return "image/jpeg";
		}
		// Any other format, null included, is reported as WEBP.
		return "image/webp";
	}
}
