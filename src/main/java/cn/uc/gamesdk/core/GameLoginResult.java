package cn.uc.gamesdk.core;

/**
 * The game's own login outcome (SDK callback 1): a result code and, on success, the sid to verify.
 */
public class GameLoginResult {
	/**
	 * Until set, loginResult is 0 and sid is null.
	 */
	private int loginResult;
	private String sid;

	public GameLoginResult() {
	}

	public void setLoginResult(int code) {
		this.loginResult = code;
	}

	public int getLoginResult() {
		return loginResult;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public String getSid() {
		return sid;
	}
}
