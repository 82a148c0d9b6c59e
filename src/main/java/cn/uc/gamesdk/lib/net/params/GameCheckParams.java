/*
 * Builds the data object of the game update check from an identification text, a numeric type and
 * the session id set through the setters.
 */
package cn.uc.gamesdk.lib.net.params;

import cn.uc.gamesdk.lib.request.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The data of the game update check (system.game.check).
 */
public class GameCheckParams implements RequestParams {

	private String identification;

	private int type;

	private String sid;

	public void setIdentification(String identification) {
		this.identification = identification;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	@Override
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("identification", identification);
			// type is a primitive, so it is always sent, as 0 when never set, while a null
			// identification or sid is dropped from the object.
			json.put("type", type);
			json.put("sid", sid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
}
