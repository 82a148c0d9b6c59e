package cn.uc.gamesdk.lib.request;

import org.json.JSONObject;

/**
 * The parameters of one call to the SDK server: every request, parameter and args object that
 * ApiClient and RequestManager send implements it.
 */
public interface RequestParams {

	/**
	 * @return the "data" object sent to the server for this call
	 */
	JSONObject toJson();
}
