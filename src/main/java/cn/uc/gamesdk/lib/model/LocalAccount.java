package cn.uc.gamesdk.lib.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One row of the SDK-account login history (table ucid_history): the account, the stored
 * password and when and in which game it last logged in.
 * <p>
 * The password holds an RSA-encrypted password, the marker "noPwd", or the plain random password
 * the server gave. While the random flag is set, the plain random password is also kept apart, so
 * it stays known after a later save writes "noPwd".
 */
public class LocalAccount {

	/** Marker stored instead of a password when the page encrypted it itself. */
	public static final String NO_PASSWORD = "noPwd";

	private String account;

	private String password;

	private boolean randomPassword;

	private String randomPasswordValue;

	private long lastLoginTime;

	/** "A" for a new row, "U" for an updated one. */
	private String type;

	private int gameId;

	private String gameName;

	public LocalAccount() {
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
		// Setting the password copies it into the kept random password only while the flag is on.
		// An empty value or "noPwd" leaves the kept value unchanged.
		keepRandomPassword();
	}

	public boolean isRandomPassword() {
		return randomPassword;
	}

	public void setRandomPassword(boolean randomPassword) {
		// Clearing the flag drops the kept value. Setting it captures the current password, so
		// either setter may come first.
		this.randomPassword = randomPassword;
		if (randomPassword) {
			keepRandomPassword();
		} else {
			randomPasswordValue = null;
		}
	}

	/**
	 * @return the plain random password while the random flag is set, otherwise null
	 */
	public String getRandomPassword() {
		return randomPassword ? randomPasswordValue : null;
	}

	/**
	 * Sets the plain random password as read back from storage.
	 */
	public void setRandomPasswordValue(String randomPasswordValue) {
		// Call this after setRandomPassword and setPassword, because either of them may overwrite
		// or clear the value.
		this.randomPasswordValue = randomPasswordValue;
	}

	private void keepRandomPassword() {
		// For example, after setRandomPassword(true), setPassword("abc") and then
		// setPassword("noPwd"), getRandomPassword() still returns "abc".
		if (randomPassword && password != null && password.length() > 0 && !NO_PASSWORD.equals(password)) {
			randomPasswordValue = password;
		}
	}

	public long getLastLoginTime() {
		return lastLoginTime;
	}

	public void setLastLoginTime(long lastLoginTime) {
		this.lastLoginTime = lastLoginTime;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getGameId() {
		return gameId;
	}

	public void setGameId(int gameId) {
		this.gameId = gameId;
	}

	public String getGameName() {
		return gameName;
	}

	public void setGameName(String gameName) {
		this.gameName = gameName;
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
			// This sends the stored field, which may be "noPwd", not the kept random password.
			json.put("password", password);
			json.put("isRandomPassword", randomPassword);
			json.put("lastLoginTime", lastLoginTime);
			json.put("gameId", gameId);
			json.put("gameName", gameName);
		} catch (JSONException e) {
			// keys are non-null constants, put cannot fail
		}
		return json;
	}
}
