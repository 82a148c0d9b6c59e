package cn.uc.gamesdk.lib.common.param;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The data of a registration form: the account, the plain password (encrypted by the register
 * controller), the account type (above 500 for a third-party registration), the captcha and the
 * extra fields of the H5 register page (nickname, e-mail, mobile, name).
 */
public class RegisterParams {

	private String account;

	private String password;

	/**
	 * False until set.
	 */
	private boolean randomPassword;

	/**
	 * Zero until set.
	 */
	private int accountType;

	private String captcha;

	private String captchaId;

	private String name;

	private String nickName;

	private String email;

	private String mobile;

	public RegisterParams() {
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public boolean isRandomPassword() {
		return randomPassword;
	}

	public void setRandomPassword(boolean randomPassword) {
		this.randomPassword = randomPassword;
	}

	public int getAccountType() {
		return accountType;
	}

	public void setAccountType(int accountType) {
		this.accountType = accountType;
	}

	public String getCaptcha() {
		return captcha;
	}

	public void setCaptcha(String captcha) {
		this.captcha = captcha;
	}

	/**
	 * @return the id of the captcha; no form sets one, so it is null
	 */
	public String getCaptchaId() {
		return captchaId;
	}

	/**
	 * @return the user name (the "name" field of the H5 register page)
	 */
	public String getUserName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	/**
	 * @return the nickname, e-mail and mobile that were set, as a JSON text (keys nickName, email,
	 *         mobile), or null when none was set
	 */
	public String getExtraParam() {
		// Only non-empty fields become keys. For example, nickname "a" with an empty email and a
		// null mobile gives {"nickName":"a"}.
		JSONObject extra = new JSONObject();
		try {
			putIfSet(extra, "nickName", nickName);
			putIfSet(extra, "email", email);
			putIfSet(extra, "mobile", mobile);
		} catch (JSONException e) {
			// keys are non-null constants, put cannot fail
		}
		// An object with no keys yields null rather than "{}".
		return extra.length() > 0 ? extra.toString() : null;
	}

	private static void putIfSet(JSONObject json, String key, String value) throws JSONException {
		// A null value and an empty string are both treated as unset and leave the key out.
		if (value != null && value.length() > 0) {
			json.put(key, value);
		}
	}
}
