/*
 * Holds the session id, token, contact and text of a feedback entry, each readable again through
 * its getter. toJson writes them into the request's data object.
 */
package cn.uc.gamesdk.lib.net.request;

import cn.uc.gamesdk.lib.request.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The data of a feedback submission (account.sogouFeedbackSubmit).
 */
public class FeedbackSubmitRequest implements RequestParams {

	private String sid;

	private String token;

	private String contact;

	private String content;

	public void setSid(String sid) {
		this.sid = sid;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setContact(String contact) {
		this.contact = contact;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getSid() {
		return sid;
	}

	public String getToken() {
		return token;
	}

	public String getContact() {
		return contact;
	}

	public String getContent() {
		return content;
	}

	@Override
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		// A field still null is left out of the object, because put with a null value removes the
		// key. An empty string is still sent.
		try {
			json.put("sid", sid);
			json.put("token", token);
			json.put("contact", contact);
			json.put("content", content);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
}
