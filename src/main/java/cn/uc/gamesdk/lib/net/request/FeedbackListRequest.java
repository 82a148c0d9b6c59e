/*
 * Carries a session id and a token into the JSON data of the feedback list query. getToken returns
 * the stored token, and a field left null is dropped from the object.
 */
package cn.uc.gamesdk.lib.net.request;

import cn.uc.gamesdk.lib.request.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The data of the feedback history query (account.sogouFeedbackList).
 */
public class FeedbackListRequest implements RequestParams {

	private String sid;

	private String token;

	public void setSid(String sid) {
		this.sid = sid;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getToken() {
		return token;
	}

	@Override
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("sid", sid);
			json.put("token", token);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
}
