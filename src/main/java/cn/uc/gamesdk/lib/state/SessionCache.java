package cn.uc.gamesdk.lib.state;

import android.content.Context;
import android.content.SharedPreferences;

import cn.uc.gamesdk.lib.global.GlobalVars;

/**
 * The persisted identity of the last session (device identification, account type, sid), sent
 * with the game-update check. A new record is needed whenever the current sid differs from the
 * cached one.
 */
public class SessionCache {

	/**
	 * All three keys live in this one private preferences file, reached through the application
	 * context.
	 */
	private static final String PREFS_NAME = "ucgamesdk_session";
	private static final String KEY_IDENTIFICATION = "identification";
	private static final String KEY_TYPE = "type";
	private static final String KEY_SID = "sid";

	private static SharedPreferences prefs(Context ctx) {
		return ctx.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * True when nothing is cached yet or the cached sid is not the current one.
	 */
	public static boolean needCache(Context ctx) {
		SharedPreferences p = prefs(ctx);
		// A missing identification key means nothing was ever saved. A null current sid never
		// equals the stored one, so it always asks for a new record.
		return !p.contains(KEY_IDENTIFICATION) || !p.getString(KEY_SID, "").equals(GlobalVars.currentSid);
	}

	/**
	 * Caches the current identity: the device id, the last account type and the current sid.
	 */
	public static void save() {
		// One edit with commit() writes all three keys together and synchronously. It uses
		// GlobalVars.context, not a caller's Context.
		prefs(GlobalVars.context).edit().putString(KEY_IDENTIFICATION, AppState.getDeviceUuid())
				.putInt(KEY_TYPE, AppState.getLastAccountType()).putString(KEY_SID, GlobalVars.currentSid).commit();
	}

	public static String getCachedIdentification(Context ctx) {
		return prefs(ctx).getString(KEY_IDENTIFICATION, "");
	}

	public static int getCachedType(Context ctx) {
		// 0 when no type was cached.
		return prefs(ctx).getInt(KEY_TYPE, 0);
	}

	public static String getCachedSid(Context ctx) {
		return prefs(ctx).getString(KEY_SID, "");
	}
}
