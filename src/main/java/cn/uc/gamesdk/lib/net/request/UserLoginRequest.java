/*
 * Holds the account, password, source code, client type and captcha of a password login. toJson
 * writes them as the data object, and getPassword returns the password exactly as it was set.
 */
package cn.uc.gamesdk.lib.net.request;

import cn.uc.gamesdk.lib.request.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The data of the account/password login (ucid.user.login and the third-party password logins).
 */
public class UserLoginRequest implements RequestParams {

	private String account;

	private String password;

	/**
	 * loginFrom and clientType both default to 0 and are always written. Only the string fields
	 * can be left out, which happens while they are null.
	 */
	private int loginFrom;

	private int clientType;

	private String captcha;

	public void setAccount(String account) {
		this.account = account;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setLoginFrom(int loginFrom) {
		this.loginFrom = loginFrom;
	}

	public void setClientType(int clientType) {
		this.clientType = clientType;
	}

	public void setCaptcha(String captcha) {
		this.captcha = captcha;
	}

	public String getPassword() {
		return password;
	}

	@Override
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("account", account);
			json.put("password", password);
			json.put("loginFrom", loginFrom);
			json.put("clientType", clientType);
			json.put("captcha", captcha);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
}
