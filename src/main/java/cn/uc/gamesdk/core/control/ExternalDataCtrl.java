/*
 * Sends a game's statistics without waiting for the result. Each call wraps a category and a
 * content object into one JSON body, attaches the current sid, and posts it asynchronously to the
 * service ucid.game.gameData. Failures are only logged as warnings and are never reported to the
 * caller.
 */
package cn.uc.gamesdk.core.control;

import cn.uc.gamesdk.lib.global.GlobalVars;
import cn.uc.gamesdk.lib.log.Logger;
import cn.uc.gamesdk.lib.net.ApiCallback;
import cn.uc.gamesdk.lib.net.ApiClient;
import cn.uc.gamesdk.lib.net.ApiResponse;
import cn.uc.gamesdk.lib.net.request.ApiRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提交游戏上的统计数据
 *
 */
public class ExternalDataCtrl {
    protected static final String logTag = "ExternalDataCtrl";

    /**
     * 提交游戏上的统计数据
     */
    public static void submitExternalData(String category, JSONObject content) {

        ApiRequest request = new ApiRequest();
        request.setSid(GlobalVars.currentSid);

        try {
            // On a JSONException the trace is printed and the request is still posted, without the
            // data set here.
            request.setData(buildExternalData(category, content));
        } catch (JSONException je) {
            je.printStackTrace();
        }

        ApiClient.postAsync("ucid.game.gameData", request, new ApiCallback() {
            @Override
            public void onResponse(ApiResponse apiResponse) {
                // Only failures are acted on, by logging the server's code and message; a success
                // is ignored.
                if (!apiResponse.isSuccess()) {
                    Logger.warn(logTag, "submitExternalData", "游戏数据收集接口出错,"
                            + "出错代码:" + apiResponse.getCode() +
                            ",出错信息:" + apiResponse.getMessage());
                }
            }
        }, "core_4.0.6");
    }

    private static JSONObject buildExternalData(String category, JSONObject content)
            throws JSONException {

        // Body shape is {"content": ..., "category": ...}. org.json drops a key whose value is
        // null, so a null content or category is simply left out.
        JSONObject outerObject = new JSONObject();
        outerObject.put("content", content);
        outerObject.put("category", category);

        return outerObject;
    }
}
