/*
 * Holds the fields of a registration, set one by one, and toJson writes all of them into one data
 * object that serves every registration service named above. Getters hand back the account name,
 * user name and typed captcha.
 */
package cn.uc.gamesdk.lib.net.request;

import cn.uc.gamesdk.lib.request.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The data of a registration (ucid.user.register, account.paojiaoRegister,
 * account.sogouRegister).
 */
public class RegisterRequest implements RequestParams {

	private String accountName;

	private String userName;

	private String password;

	private String captcha;

	private String captchaId;

	private String extraParam;

	/**
	 * This field is an int, so an unset type stays 0 and is always sent. The string fields are
	 * left out of the JSON while they are null.
	 */
	private int registerType;

	public void setAccountName(String accountName) {
		this.accountName = accountName;
	}

	/**
	 * @return the account name of the registration
	 */
	public String getAccountName() {
		return accountName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserName() {
		return userName;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setCaptcha(String captcha) {
		this.captcha = captcha;
	}

	/**
	 * @return the captcha typed, or null
	 */
	public String getCaptchaCode() {
		// Reads the same field that setCaptcha writes and that toJson sends under "captcha".
		return captcha;
	}

	public void setCaptchaId(String captchaId) {
		this.captchaId = captchaId;
	}

	public void setExtraParam(String extraParam) {
		this.extraParam = extraParam;
	}

	public void setRegisterType(int registerType) {
		this.registerType = registerType;
	}

	@Override
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		// Each key is written in turn whatever the service, so the object holds every string that
		// was set plus registerType.
		try {
			json.put("accountName", accountName);
			json.put("userName", userName);
			json.put("password", password);
			json.put("captcha", captcha);
			json.put("captchaId", captchaId);
			json.put("extraParam", extraParam);
			json.put("registerType", registerType);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
}
