/*
 * Turns the session id into the data object {"sid": ...} sent with the VIP information query.
 */
package cn.uc.gamesdk.lib.net.args;

import cn.uc.gamesdk.lib.request.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The data of the VIP information query (ucid.vip.info).
 */
public class VipInfoArgs implements RequestParams {

	private String sid;

	public void setSid(String sid) {
		this.sid = sid;
	}

	@Override
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			// A null sid leaves the key out, because JSONObject.put with a null value removes the
			// mapping.
			json.put("sid", sid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
}
