package cn.uc.gamesdk.core.view.widget.util;

import android.content.Context;
import android.graphics.Typeface;

import cn.uc.gamesdk.lib.consts.LoginWidgetConst;
import cn.uc.gamesdk.lib.log.Logger;

import java.io.File;
import java.util.HashMap;

/**
 * Loads the typeface named in a widget config ("fontPath") and caches it per path.
 */
public class FontUtil {
	private static final String TAG = "FontUtil";
	private static final HashMap<String, Typeface> cache = new HashMap<String, Typeface>();

	/**
	 * Looks for the font file, in this order: fontPath as a file path, the extracted widget
	 * resources (&lt;files&gt;/ucgamesdk/&lt;widget resource dir&gt;/fontPath), then the assets.
	 * Returns Typeface.DEFAULT when the font cannot be loaded.
	 */
	public static Typeface getTypeface(Context context, String fontPath) {
		if (fontPath == null || fontPath.length() == 0) {
			return Typeface.DEFAULT;
		}
		// Lookup and load share one lock, so even with several threads a path is loaded at most
		// once.
		synchronized (cache) {
			Typeface cached = cache.get(fontPath);
			if (cached != null) {
				return cached;
			}
			Typeface typeface = null;
			try {
				File file = new File(fontPath);
				// A path naming an existing file is used as given; only otherwise is it taken as
				// relative.
				if (!file.isFile()) {
					file = new File(context.getFilesDir().getAbsolutePath() + File.separator + "ucgamesdk"
							+ File.separator + LoginWidgetConst.RESOURCE_PATH + File.separator + fontPath);
				}
				if (file.isFile()) {
					typeface = Typeface.createFromFile(file);
				} else {
					// When the file is in neither place, createFromAsset throws; the exception is
					// caught below.
					typeface = Typeface.createFromAsset(context.getAssets(), fontPath);
				}
			} catch (Exception e) {
				Logger.error(TAG, "getTypeface", "字体加载失败: " + fontPath, e);
			}
			// A failure is not cached, so every later call with that path tries again and logs
			// again.
			if (typeface == null) {
				return Typeface.DEFAULT;
			}
			cache.put(fontPath, typeface);
			return typeface;
		}
	}
}
