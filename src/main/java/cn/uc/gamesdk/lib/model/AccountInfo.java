package cn.uc.gamesdk.lib.model;

/**
 * One row of the phone-number/ticket login history (account type 3, the "other accounts"). The
 * password field holds the login ticket.
 */
public class AccountInfo {

	private String account;

	/**
	 * For type 3 rows this holds the login ticket, not a typed password.
	 */
	private String password;

	/**
	 * The rows of this history use type 3.
	 */
	private int type;

	private long lastLoginTime;

	public AccountInfo() {
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	/**
	 * @return the stored password, which for these accounts is the login ticket
	 */
	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public long getLastLoginTime() {
		return lastLoginTime;
	}

	public void setLastLoginTime(long lastLoginTime) {
		this.lastLoginTime = lastLoginTime;
	}
}
