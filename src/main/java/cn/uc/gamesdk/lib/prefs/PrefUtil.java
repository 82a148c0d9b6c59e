package cn.uc.gamesdk.lib.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Int get/put on the SDK's preferences file (the same file AppState uses).
 */
public class PrefUtil {

	private static final String PREFS_NAME = "ucgamesdk_state";

	private static SharedPreferences prefs(Context ctx) {
		// The application context keeps no Activity alive. The file name matches AppState's, so
		// both read the same keys.
		return ctx.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public static int getInt(Context ctx, String key, int defValue) {
		return prefs(ctx).getInt(key, defValue);
	}

	public static void putInt(Context ctx, String key, int value) {
		prefs(ctx).edit().putInt(key, value).commit();
	}
}
