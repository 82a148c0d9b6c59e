/*
 * Holds the account, ticket and optional captcha of a phone ticket login and writes them into the
 * request's data object. Fields left null are dropped, since put removes keys given null values.
 */
package cn.uc.gamesdk.lib.net.request;

import cn.uc.gamesdk.lib.request.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The data of the phone ticket login (ucid.user.ticketLogin).
 */
public class TicketLoginRequest implements RequestParams {

	private String account;

	private String ticket;

	private String captcha;

	public void setAccount(String account) {
		this.account = account;
	}

	public void setTicket(String ticket) {
		this.ticket = ticket;
	}

	public void setCaptcha(String captcha) {
		this.captcha = captcha;
	}

	@Override
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("account", account);
			json.put("ticket", ticket);
			json.put("captcha", captcha);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
}
