/*
 * Lazily parses the server config into a JSONArray on first call and returns that same cached
 * array afterwards, with the check-and-fill synchronized on the class.
 */
package cn.uc.gamesdk.core.control;

import org.json.JSONArray;

import cn.uc.gamesdk.core.config.SdkServerConfigParser;

public class ArrayCache {
    private static JSONArray cachedArray = null;

    public static synchronized JSONArray getCachedArray() {
        if (cachedArray == null) {
            cachedArray = new SdkServerConfigParser().parseServerConfig();
        }
        return cachedArray;
    }
}
