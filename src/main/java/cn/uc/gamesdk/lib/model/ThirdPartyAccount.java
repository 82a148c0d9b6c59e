package cn.uc.gamesdk.lib.model;

/**
 * One row of the third-party account login history: the account, its type and resource flag, the
 * game it logged in to, and the token (the encrypted request password, sent back as the password
 * in a background login).
 */
public class ThirdPartyAccount {

	private String account;

	/**
	 * Stored as an int, unlike the text type "701" or "702" in AccountConfigItem.
	 */
	private int accountType;

	private String resFlag;

	private int gameId;

	private String gameName;

	private long lastLoginTime;

	/**
	 * This is the encrypted request password, not an access token. It is sent back as the password
	 * in a background login.
	 */
	private String token;

	public ThirdPartyAccount() {
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public int getAccountType() {
		return accountType;
	}

	public void setAccountType(int accountType) {
		this.accountType = accountType;
	}

	public String getResFlag() {
		return resFlag;
	}

	public void setResFlag(String resFlag) {
		this.resFlag = resFlag;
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

	public long getLastLoginTime() {
		return lastLoginTime;
	}

	public void setLastLoginTime(long lastLoginTime) {
		this.lastLoginTime = lastLoginTime;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}
}
