/*
 * Gathers the two session ids and the domain, set one by one through the setters, into the data
 * object that toJson hands to the signing key query.
 */
package cn.uc.gamesdk.lib.net.param;

import cn.uc.gamesdk.lib.request.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The data of the query of a web domain's signing key (pay.charge.config.getRSACert).
 */
public class CertQueryParam implements RequestParams {

	private String currentSid;

	private String domain;

	private String sid;

	public void setCurrentSid(String currentSid) {
		this.currentSid = currentSid;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	@Override
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			// currentSid and sid go out as separate keys; any of the three left null is dropped
			// from the object, since JSONObject.put removes a key given null.
			json.put("currentSid", currentSid);
			json.put("domain", domain);
			json.put("sid", sid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
}
