/*
 * Parameters of each status poll in the upstream SMS login, serialized as a JSON object with the
 * code and the unique identifier.
 */
package cn.uc.gamesdk.core.view.widget.loginwidget.b;

import cn.uc.gamesdk.lib.request.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class UpSmsLoginRequest implements RequestParams {

   public String upSmsCode = "";
   
   public String uniqueIdentifier = "";

	@Override
	public JSONObject toJson() {
		// Both fields default to empty strings, so both keys normally appear; a JSONException is
		// only printed and the partly filled object is still returned.
		JSONObject json = new JSONObject();
		try {
		   json.put("upSmsCode", upSmsCode);
		   json.put("uniqueIdentifier", uniqueIdentifier);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

}
