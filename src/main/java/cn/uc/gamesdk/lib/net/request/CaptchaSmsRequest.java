/*
 * Collects a phone number and a typed captcha and turns them into the JSON data of the SMS-code
 * request. getCaptcha hands the captcha back to any code holding this object.
 */
package cn.uc.gamesdk.lib.net.request;

import cn.uc.gamesdk.lib.request.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The data of the request for an SMS code (auth.captcha.sendSmsCode).
 */
public class CaptchaSmsRequest implements RequestParams {

	private String phone;

	private String captcha;

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setCaptcha(String captcha) {
		this.captcha = captcha;
	}

	public String getCaptcha() {
		return captcha;
	}

	@Override
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			// A null phone or captcha drops that key from the object, since put with a null value
			// removes it.
			json.put("phone", phone);
			json.put("captcha", captcha);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
}
