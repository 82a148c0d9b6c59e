package cn.uc.gamesdk.lib.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One row of the game's old-account history (table ucid_game, account type 1): the game account,
 * the password typed at login (empty unless remember-password was on) and the ucid it maps to.
 */
public class UcidRecord {

	private String account;

	/**
	 * Empty unless remember-password was on. toJson sends it as stored.
	 */
	private String password;

	/**
	 * Kept as text here, while QqAccount and MessageRequest hold ucid as an int.
	 */
	private String ucid;

	private long lastLoginTime;

	public UcidRecord() {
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

	public String getUcid() {
		return ucid;
	}

	public void setUcid(String ucid) {
		this.ucid = ucid;
	}

	public long getLastLoginTime() {
		return lastLoginTime;
	}

	public void setLastLoginTime(long lastLoginTime) {
		this.lastLoginTime = lastLoginTime;
	}

	/**
	 * @return the record for the H5 login page
	 */
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			// A null field is left out of the object, because put with a null value removes the
			// key.
			json.put("account", account);
			json.put("password", password);
			json.put("ucid", ucid);
			json.put("lastLoginTime", lastLoginTime);
		} catch (JSONException e) {
			// keys are non-null constants, put cannot fail
		}
		return json;
	}
}
