/*
 * Collects a charge's amount and its string fields through setters. toJson writes each of them
 * into the data object and leaves out any string still null.
 */
package cn.uc.gamesdk.lib.net.request;

import cn.uc.gamesdk.lib.request.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The data of a carrier-billing charge (pay.charge.cmcc.pay).
 */
public class ChargeRequest implements RequestParams {

	private float amount;

	private String sid;

	private String channelId;

	private String loginUrl;

	private String userId;

	private String token;

	private String extra;

	private String grade;

	private String roleId;

	private String roleName;

	public void setAmount(float amount) {
		this.amount = amount;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}

	public void setLoginUrl(String loginUrl) {
		this.loginUrl = loginUrl;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	public void setGrade(String grade) {
		this.grade = grade;
	}

	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}

	@Override
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			// The float goes through its decimal text so the JSON shows the short form: 0.1f
			// becomes 0.1, where plain widening gives 0.10000000149011612. A NaN or infinite
			// amount makes put throw. That exception is caught and printed, and none of the later
			// keys are added.
			json.put("amount", Double.parseDouble(Float.toString(amount)));
			json.put("sid", sid);
			json.put("channelId", channelId);
			json.put("loginUrl", loginUrl);
			json.put("userId", userId);
			json.put("token", token);
			json.put("extra", extra);
			json.put("grade", grade);
			json.put("roleId", roleId);
			json.put("roleName", roleName);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
}
