/*
 * Holds the account, SMS code and optional captcha of an SMS-code login and turns them into the
 * request's data object. A field still null is left out, so the captcha can simply stay unset.
 */
package cn.uc.gamesdk.lib.net.request;

import cn.uc.gamesdk.lib.request.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The data of the SMS code login (ucid.user.smsCodeLogin).
 */
public class SmsLoginRequest implements RequestParams {

	private String account;

	private String smsCode;

	private String captcha;

	public void setAccount(String account) {
		this.account = account;
	}

	public void setSmsCode(String smsCode) {
		this.smsCode = smsCode;
	}

	public void setCaptcha(String captcha) {
		this.captcha = captcha;
	}

	@Override
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("account", account);
			json.put("smsCode", smsCode);
			json.put("captcha", captcha);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
}
