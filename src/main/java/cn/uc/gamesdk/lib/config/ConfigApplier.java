package cn.uc.gamesdk.lib.config;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the client config of the last applied system config.
 */
public class ConfigApplier {

	private static JSONObject clientConfig;

	/**
	 * Keeps the "clientConfig" object of a system.config response (or its local copy).
	 */
	public static synchronized void apply(JSONObject config) throws JSONException {
		// Keeps the reference, not a copy, so later changes to the object show through
		// getClientConfig. Passing null returns to the never-applied state.
		clientConfig = config;
	}

	/**
	 * The applied client config, or null before any was applied.
	 */
	public static synchronized JSONObject getClientConfig() {
		return clientConfig;
	}

	/**
	 * The applied system config (the client config); may be null.
	 */
	public static JSONObject getSystemConfig() {
		// Returns the same object as getClientConfig.
		return getClientConfig();
	}
}
