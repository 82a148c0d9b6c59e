/*
 * Holds a session id, the two encrypted strings and an int type, and toJson writes them into the
 * request's data object. getEncryptedAccount returns the encrypted new password as it was set.
 */
package cn.uc.gamesdk.lib.net.request;

import cn.uc.gamesdk.lib.request.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The data of the password change (ucid.user.changePassword); encryptedAccount carries the new password, encryptedPassword the old one.
 */
public class ChangePasswordRequest implements RequestParams {

	private String sid;

	private String encryptedAccount;

	private String encryptedPassword;

	/**
	 * An unset type stays 0 and, being an int, is always written. The string fields are left out
	 * of the JSON while they are null.
	 */
	private int type;

	public void setSid(String sid) {
		this.sid = sid;
	}

	public void setEncryptedAccount(String encryptedAccount) {
		this.encryptedAccount = encryptedAccount;
	}

	public void setEncryptedPassword(String encryptedPassword) {
		this.encryptedPassword = encryptedPassword;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getEncryptedAccount() {
		return encryptedAccount;
	}

	@Override
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("sid", sid);
			json.put("encryptedAccount", encryptedAccount);
			json.put("encryptedPassword", encryptedPassword);
			json.put("type", type);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
}
