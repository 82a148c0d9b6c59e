package cn.uc.gamesdk.lib.net.request;

import cn.uc.gamesdk.lib.request.RequestParams;

import org.json.JSONObject;

/**
 * The data of the query of the accounts used on this device (ucid.user.ucidHistory); it carries no fields.
 */
public class UcidHistoryRequest implements RequestParams {

	@Override
	public JSONObject toJson() {
		// The call needs no parameters; an empty object is sent as its data.
		JSONObject json = new JSONObject();
		return json;
	}
}
