/*
 * Collects a token, a ticket, a third-party uid and a source code through setters. It writes them
 * into one data object that serves several ticket and token logins.
 */
package cn.uc.gamesdk.lib.net.request;

import cn.uc.gamesdk.lib.request.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The data of the ticket/token logins (uc4399.uc4399Login, ali.*Login, ucid.user.qqLogin).
 */
public class ThirdPartyLoginRequest implements RequestParams {

	private String token;

	private String ticket;

	private String thirdPartyUid;

	/**
	 * When unset, loginFrom stays 0 and is still sent. The string fields drop out of the JSON
	 * while they are null.
	 */
	private int loginFrom;

	public void setToken(String token) {
		this.token = token;
	}

	public void setTicket(String ticket) {
		this.ticket = ticket;
	}

	public void set3rdPartyUid(String thirdPartyUid) {
		this.thirdPartyUid = thirdPartyUid;
	}

	public void setLoginFrom(int loginFrom) {
		this.loginFrom = loginFrom;
	}

	@Override
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("token", token);
			json.put("ticket", ticket);
			json.put("thirdPartyUid", thirdPartyUid);
			json.put("loginFrom", loginFrom);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
}
