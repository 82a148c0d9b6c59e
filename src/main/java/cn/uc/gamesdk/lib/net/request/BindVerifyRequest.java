package cn.uc.gamesdk.lib.net.request;

import cn.uc.gamesdk.lib.request.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The data of the check of the sid the game returned from its own login (ucid.bind.verify).
 */
public class BindVerifyRequest implements RequestParams {

	private String sid;

	public void setSid(String sid) {
		this.sid = sid;
	}

	@Override
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		// With no sid set the object stays empty, since put with null removes the key.
		try {
			json.put("sid", sid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
}
