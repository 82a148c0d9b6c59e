package cn.uc.gamesdk.lib.net.request;

import cn.uc.gamesdk.lib.request.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The data of setting the login name and password of an account (ucid.account.initLoginNameAndPassword); unset fields are left out.
 */
public class InitLoginInfoRequest implements RequestParams {

	private String loginName;

	private String password;

	private String sid;

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	@Override
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			// Only null leaves a field out; a field set to an empty string is still sent.
			json.put("loginName", loginName);
			json.put("password", password);
			json.put("sid", sid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
}
