package cn.uc.gamesdk.lib.net.params;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The data of system.config and system.configByKey: the debug mode and, for configByKey, the key
 * of the config block asked for.
 */
public class RequestParams implements cn.uc.gamesdk.lib.request.RequestParams {

	private boolean debugMode;

	private String key;

	public RequestParams() {
	}

	public void setDebugMode(boolean debugMode) {
		this.debugMode = debugMode;
	}

	public void setKey(String key) {
		this.key = key;
	}

	@Override
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			// debugMode is always sent, false by default. key is left out while null, which is the
			// case for system.config.
			json.put("debugMode", debugMode);
			json.put("key", key);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
}
