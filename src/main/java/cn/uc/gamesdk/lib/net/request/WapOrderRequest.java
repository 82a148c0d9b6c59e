/*
 * Collects the amount, pay type, session and role fields of a wap pay order and writes them into
 * the request's data object, leaving out any string still null.
 */
package cn.uc.gamesdk.lib.net.request;

import cn.uc.gamesdk.lib.request.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The data of the creation of a wap pay order (pay.page.wap.create).
 */
public class WapOrderRequest implements RequestParams {

	private float amount;

	private int payType;

	private String sid;

	private String grade;

	private String roleId;

	private String roleName;

	private String customInfo;

	public void setAmount(float amount) {
		this.amount = amount;
	}

	public void setPayType(int payType) {
		this.payType = payType;
	}

	public void setSid(String sid) {
		this.sid = sid;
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

	public void setCustomInfo(String customInfo) {
		this.customInfo = customInfo;
	}

	@Override
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			// Goes through Float.toString so the JSON keeps the short decimal form: 9.9f is sent
			// as 9.9, not 9.899999618530273. A NaN or infinite amount makes put throw. That
			// exception is caught and printed, and the later keys, from payType on, are never
			// added.
			json.put("amount", Double.parseDouble(Float.toString(amount)));
			json.put("payType", payType);
			json.put("sid", sid);
			json.put("grade", grade);
			json.put("roleId", roleId);
			json.put("roleName", roleName);
			json.put("customInfo", customInfo);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
}
