/*
 * Holds a session id and an alpha-test code set through setters and turns them into the request's
 * JSON data. A field still null is left out of the object, because org.json's put removes a key
 * given a null value.
 */
package cn.uc.gamesdk.lib.net.request;

import cn.uc.gamesdk.lib.request.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The data of the alpha-test code check (ucid.user.verifyAlpha).
 */
public class AlphaVerifyRequest implements RequestParams {

	private String sid;

	private String alphaCode;

	public void setSid(String sid) {
		this.sid = sid;
	}

	public void setAlphaCode(String alphaCode) {
		this.alphaCode = alphaCode;
	}

	@Override
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("sid", sid);
			json.put("alphaCode", alphaCode);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
}
