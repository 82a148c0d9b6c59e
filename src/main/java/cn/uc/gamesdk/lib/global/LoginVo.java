/*
 * Carries the inputs of one login attempt as a mutable bean whose credential strings and mode
 * flags the caller sets one by one and reads back through getters. Every field starts null, zero
 * or false until set, and GlobalVars.curLoginVo is a shared slot that can hold one.
 */
package cn.uc.gamesdk.lib.global;

/**
 * The values of one login attempt.
 */
public class LoginVo {

	private String account;
	private int accountType;
	private String password;
	private String ticket;
	private String token;
	private String thirdPartyUid;
	private String captcha;
	private int securityType;
	private int loginFrom;
	private boolean rememberPwd;
	private boolean autoLogin;
	private boolean fromCaptcha;
	private String smsCode;

	public LoginVo() {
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

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getTicket() {
		return ticket;
	}

	public void setTicket(String ticket) {
		this.ticket = ticket;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	/**
	 * The getter and setter use "3rdParty" in their names while the field is thirdPartyUid, so
	 * callers must use the method names as they stand.
	 */
	public String get3rdPartyUid() {
		return thirdPartyUid;
	}

	public void set3rdPartyUid(String thirdPartyUid) {
		this.thirdPartyUid = thirdPartyUid;
	}

	public String getCaptcha() {
		return captcha;
	}

	public void setCaptcha(String captcha) {
		this.captcha = captcha;
	}

	public int getSecurityType() {
		return securityType;
	}

	public void setSecurityType(int securityType) {
		this.securityType = securityType;
	}

	/** 1 auto login, 2 background login, 0 otherwise. */
	public int getLoginFrom() {
		return loginFrom;
	}

	public void setLoginFrom(int loginFrom) {
		this.loginFrom = loginFrom;
	}

	public boolean isRememberPwd() {
		return rememberPwd;
	}

	public void setRememberPwd(boolean rememberPwd) {
		this.rememberPwd = rememberPwd;
	}

	public void setAutoLogin(boolean autoLogin) {
		this.autoLogin = autoLogin;
	}

	public void setFromCaptcha(boolean fromCaptcha) {
		this.fromCaptcha = fromCaptcha;
	}

	public String getSmsCode() {
		return smsCode;
	}

	public void setSmsCode(String smsCode) {
		this.smsCode = smsCode;
	}
}
