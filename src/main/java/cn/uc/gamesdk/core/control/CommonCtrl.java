/*
 * Sends a generic request to the SDK server: service, url and data are read from the given JSON,
 * the current sid is added to data, and the result of a synchronous ApiClient post is returned.
 */
package cn.uc.gamesdk.core.control;

import cn.uc.gamesdk.lib.global.GlobalVars;
import cn.uc.gamesdk.lib.log.Logger;
import cn.uc.gamesdk.lib.net.ApiClient;
import cn.uc.gamesdk.lib.net.ApiResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonCtrl {
    private static final String logTag = "CommonCtrl";

    public static ApiResponse callSdkServer(JSONObject paramObj) {
        ApiResponse apiResponse;
        try {
            String service = paramObj.optString("service");
            // A missing url gives null, while a missing service gives "" from optString.
            String url = paramObj.optString("url", null);
            JSONObject data = paramObj.optJSONObject("data");
            // Missing or non-object data is replaced by an empty object, so the sid is still sent.
            if (data == null) {
                data = new JSONObject();
                Logger.warn(CommonCtrl.logTag, "callSdkServer", "paramObj 没有data传递");
            }
            // optJSONObject returns the contained object, so the caller's data JSON also gains the
            // sid.
            data.put("sid", GlobalVars.currentSid);
            apiResponse = ApiClient.post(url, service, data.toString(), "core_4.0.6");
        }
        catch (JSONException e) {
            Logger.error(CommonCtrl.logTag, "callSdkServer", "json", e.getMessage(), e, 2, "core_4.0.6");
            // A JSON failure becomes an error response with an empty message, not an exception.
            apiResponse = ApiResponse.errorMessage("");
        }

        return apiResponse;
    }
}
