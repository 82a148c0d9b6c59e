/*
 * Wraps the session id to keep alive as the request's JSON data. If no sid was set, the object
 * comes out empty.
 */
package cn.uc.gamesdk.lib.net.request;

import cn.uc.gamesdk.lib.request.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The data of the sid keep-alive (ucid.user.refreshLogin).
 */
public class RefreshLoginRequest implements RequestParams {

	private String sid;

	public void setSid(String sid) {
		this.sid = sid;
	}

	@Override
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("sid", sid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
}
