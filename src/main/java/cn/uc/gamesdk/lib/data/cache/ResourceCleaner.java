package cn.uc.gamesdk.lib.data.cache;

import cn.uc.gamesdk.lib.cache.AccountCache;

/**
 * Frees the SDK's data resources when the SDK exits: it closes the open database connections.
 * A database opens again on its next use.
 */
public class ResourceCleaner {

	/**
	 * Not instantiable; only the static clean is used.
	 */
	private ResourceCleaner() {
	}

	public static void clean() {
		// If one close throws, the closes after it do not run.
		AccountCache.getDbHelper().close();
		AccountCache.getWebResDbHelper().close();
		AccountCache.getErrorLogDbHelper().close();
	}
}
