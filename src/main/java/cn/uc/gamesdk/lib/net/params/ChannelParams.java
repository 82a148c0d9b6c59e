/*
 * Collects the device identifiers through the setters and builds from them the data object of the
 * channel check; toJson may be called at any time and reflects the values set so far.
 */
package cn.uc.gamesdk.lib.net.params;

import cn.uc.gamesdk.lib.request.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The data of the channel check by device identity (system.channel.check).
 */
public class ChannelParams implements RequestParams {

	private String imei;

	private String imsi;

	private String mac;

	private String androidId;

	public void setImei(String imei) {
		this.imei = imei;
	}

	public void setImsi(String imsi) {
		this.imsi = imsi;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public void setAndroidId(String androidId) {
		this.androidId = androidId;
	}

	@Override
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			// Any identifier never set stays null and is left out of the object, since
			// JSONObject.put with null removes the key, so the server sees only the known ones.
			json.put("imei", imei);
			json.put("imsi", imsi);
			json.put("mac", mac);
			json.put("androidId", androidId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
}
