package cn.uc.gamesdk.lib.net.request;

import cn.uc.gamesdk.lib.request.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A generic request. Sent through ApiClient, its data is {sid, data}; as text (toString) it is a
 * whole envelope {service, data, fileInfo} for a direct POST, as the forum upload uses it.
 */
public class ApiRequest implements RequestParams {

	private String service;

	private String sid;

	private JSONObject data;

	private JSONObject fileInfo;

	public ApiRequest() {
	}

	/**
	 * @param service
	 *            the service name of the envelope
	 * @param data
	 *            the data of the envelope
	 * @param fileInfo
	 *            the description of an uploaded file (without its bytes), or null
	 */
	public ApiRequest(String service, JSONObject data, JSONObject fileInfo) {
		this.service = service;
		this.data = data;
		this.fileInfo = fileInfo;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public void setData(JSONObject data) {
		this.data = data;
	}

	@Override
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		// Through ApiClient only sid and data are sent; service and fileInfo belong only to the
		// envelope that toString builds.
		try {
			json.put("sid", sid);
			json.put("data", data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * @return the envelope {"service", "data", "fileInfo"} as JSON text
	 */
	@Override
	public String toString() {
		JSONObject json = new JSONObject();
		try {
			json.put("service", service);
			// The envelope always carries a data object, empty when none was set, while a null
			// fileInfo is left out.
			json.put("data", data == null ? new JSONObject() : data);
			json.put("fileInfo", fileInfo);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}
}
