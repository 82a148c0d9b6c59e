package cn.uc.gamesdk.lib.common;

import org.json.JSONObject;

/**
 * A request body built when the request is sent.
 */
public interface ParamsBuilder {

	/**
	 * Called when the request is sent, so the body reflects state at that moment, not at creation.
	 */
	JSONObject build();
}
