/*
 * Carries the subscriber id and the session id into the JSON data of the authorisation query. A
 * field left null drops out of the object, since put removes keys given null values.
 */
package cn.uc.gamesdk.lib.net.request;

import cn.uc.gamesdk.lib.request.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The data of the carrier-billing authorisation query (pay.charge.cmcc.queryKUL).
 */
public class QueryKulRequest implements RequestParams {

	private String imsi;

	private String sid;

	public void setImsi(String imsi) {
		this.imsi = imsi;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	@Override
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("imsi", imsi);
			json.put("sid", sid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
}
