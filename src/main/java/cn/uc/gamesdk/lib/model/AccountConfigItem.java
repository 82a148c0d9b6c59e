package cn.uc.gamesdk.lib.model;

import cn.uc.gamesdk.lib.global.LoginVo;

import org.json.JSONObject;

/**
 * A third-party ticket-login account (type 701 for 4399, 702 for Aliyun) as saved after a
 * successful login, with what a later background login needs to rebuild its request.
 */
public class AccountConfigItem {

	/** The account type as text, "701" or "702". */
	public String accountType;

	/**
	 * The constructor never fills this field. Set it before toLoginVo, or the request carries a
	 * null account.
	 */
	public String account;

	public String token;

	public String thirdPartyUid;

	public String ticket;

	public String displayName;

	public String gameId;

	public String state;

	public String accountName;

	public String nickName;

	public String accountId;

	public String accountNo;

	public String userId;

	public AccountConfigItem() {
	}

	/**
	 * @param loginResponseData the data object of the login response
	 * @param accountType the account type as text, e.g. "701"
	 */
	public AccountConfigItem(JSONObject loginResponseData, String accountType) {
		this.accountType = accountType;
		// When the data is null, only accountType is set and every other field stays null.
		if (loginResponseData != null) {
			// The null fallback keeps a missing key as null rather than an empty string.
			token = loginResponseData.optString("token", null);
			thirdPartyUid = loginResponseData.optString("thirdPartyUid", null);
			ticket = loginResponseData.optString("ticket", null);
			displayName = loginResponseData.optString("displayName", null);
			gameId = loginResponseData.optString("gameId", null);
			state = loginResponseData.optString("state", null);
			accountName = loginResponseData.optString("accountName", null);
			nickName = loginResponseData.optString("nickName", null);
			accountId = loginResponseData.optString("accountId", null);
			accountNo = loginResponseData.optString("accountNo", null);
			userId = loginResponseData.optString("userId", null);
		}
	}

	/**
	 * @return a login request for this account: account, token, ticket and third-party uid
	 */
	public LoginVo toLoginVo() {
		LoginVo loginVo = new LoginVo();
		loginVo.setAccount(account);
		loginVo.setToken(token);
		loginVo.setTicket(ticket);
		// The ticket and third-party uid go out as read from the response, and may be null.
		loginVo.set3rdPartyUid(thirdPartyUid);
		return loginVo;
	}

	/**
	 * Leaves out the token and the ticket.
	 */
	@Override
	public String toString() {
		return "AccountConfigItem{accountType=" + accountType + ", account=" + account + ", accountId=" + accountId
				+ ", accountName=" + accountName + ", nickName=" + nickName + ", displayName=" + displayName
				+ ", gameId=" + gameId + "}";
	}
}
