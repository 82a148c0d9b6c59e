package cn.uc.gamesdk.lib.model;

import cn.uc.gamesdk.lib.global.GlobalVars;
import cn.uc.gamesdk.lib.net.ApiResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One row of the QQ login history (table qq_history): the QQ open id and access token, the ticket
 * of the last QQ login, the nickname, and the SDK account (login name and ucid) the QQ account is
 * bound to in a game.
 */
public class QqAccount {

	/** What kind of entry this is. */
	public enum Type {
		QQ, GUEST
	}

	/** Where the entry came from. */
	public enum Source {
		/** a row of qq_history */
		HISTORY,
		/** the QQ account last used, kept in the preferences */
		RECENT
	}

	private String openId;

	private String token;

	private String ticket;

	private String nickName;

	/** The login name of the bound SDK account. */
	private String loginName;

	private int ucid;

	private int gameId;

	private String communityId;

	/** "A" marks a token stored from a QQ login. */
	private String tokenType;

	/**
	 * Nothing in this class changes the type, so it stays QQ.
	 */
	private Type type = Type.QQ;

	/**
	 * Set RECENT for the entry read from the preferences.
	 */
	private Source source = Source.HISTORY;

	public QqAccount() {
	}

	/**
	 * Builds the record of the current game from the data of a login response.
	 *
	 * @param loginResponse a successful login response
	 */
	public static QqAccount fromResponse(ApiResponse loginResponse) {
		// fromResponse leaves token, communityId and tokenType unset; the caller fills them.
		QqAccount account = new QqAccount();
		// Without data, only gameId is set. The ucid stays 0, meaning no bound SDK account.
		JSONObject data = loginResponse.getData();
		if (data != null) {
			// optInt gives 0 for a missing ucid, which matches the "none" value.
			account.ucid = data.optInt("ucid");
			// A missing key stays null rather than "", so a null loginName means nothing is bound.
			account.openId = data.optString("openId", null);
			account.ticket = data.optString("ticket", null);
			account.nickName = data.optString("nickName", null);
			account.loginName = data.optString("loginName", null);
		}
		// The gameId stays 0 when the game parameters are not set yet.
		if (GlobalVars.gameParam != null) {
			account.gameId = GlobalVars.gameParam.getGameId();
		}
		return account;
	}

	public String getOpenId() {
		return openId;
	}

	public void setOpenId(String openId) {
		this.openId = openId;
	}

	/**
	 * @return the QQ access token
	 */
	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getTicket() {
		return ticket;
	}

	public void setTicket(String ticket) {
		this.ticket = ticket;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	/**
	 * @return the login name of the bound SDK account, or null when there is none
	 */
	public String getLoginName() {
		return loginName;
	}

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

	/**
	 * @return the ucid of the bound SDK account, 0 when there is none
	 */
	public int getUcid() {
		return ucid;
	}

	public void setUcid(int ucid) {
		this.ucid = ucid;
	}

	public int getGameId() {
		return gameId;
	}

	public void setGameId(int gameId) {
		this.gameId = gameId;
	}

	public String getCommunityId() {
		return communityId;
	}

	public void setCommunityId(String communityId) {
		this.communityId = communityId;
	}

	public String getTokenType() {
		return tokenType;
	}

	public void setTokenType(String tokenType) {
		this.tokenType = tokenType;
	}

	public Type getType() {
		return type;
	}

	public Source getSource() {
		return source;
	}

	public void setSource(Source source) {
		this.source = source;
	}

	/**
	 * @return the record for the H5 login page
	 */
	public JSONObject toJsonObject() {
		JSONObject json = new JSONObject();
		try {
			// Null fields are left out of the object, because put with a null value removes the
			// key. This object carries the access token and the ticket. Type, source, communityId
			// and tokenType are not included.
			json.put("openId", openId);
			json.put("token", token);
			json.put("ticket", ticket);
			json.put("nickName", nickName);
			json.put("loginName", loginName);
			json.put("ucid", ucid);
			json.put("gameId", gameId);
		} catch (JSONException e) {
			// keys are non-null constants, put cannot fail
		}
		return json;
	}
}
