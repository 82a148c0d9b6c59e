/*
 * Builds the two feedback API requests, one listing earlier feedback and one submitting new
 * feedback, and passes each to ApiClient.request, which returns the ApiResponse directly; the
 * shown callers run both on worker threads. Each request carries the current session id and the
 * token from SougouLoginCtrl.getToken, which is empty unless a login has succeeded.
 */
package cn.uc.gamesdk.core.view.widget.feedback;

import cn.uc.gamesdk.lib.global.GlobalVars;
import cn.uc.gamesdk.lib.log.Logger;
import cn.uc.gamesdk.lib.net.ApiClient;
import cn.uc.gamesdk.lib.net.ApiResponse;
import cn.uc.gamesdk.lib.net.request.FeedbackListRequest;
import cn.uc.gamesdk.lib.net.request.FeedbackSubmitRequest;

public class FeedbackCtrl {
    private static final String TAG = "FeedbackCtrl";

    /**
     * Returns the response unchanged; checking success and reading the feedbackList array are left
     * to the caller.
     */
    public static ApiResponse fetchFeedbackList() {
        FeedbackListRequest requestData = new FeedbackListRequest();
        requestData.setSid(GlobalVars.currentSid);
        requestData.setToken(SougouLoginCtrl.getToken());
        Logger.debug(TAG, "getFeedbackDataFromServer", "token :" + mask(requestData.getToken()));
        return ApiClient.request("account.sogouFeedbackList", requestData, "core_4.0.6");
    }

    public static ApiResponse submitFeedback(String feedback, String contact) {
        FeedbackSubmitRequest requestData = new FeedbackSubmitRequest();
        requestData.setSid(GlobalVars.currentSid);
        requestData.setToken(SougouLoginCtrl.getToken());
        requestData.setContact(contact);
        requestData.setContent(feedback);
        Logger.debug(TAG, "postFeedbackData2Server", "sid :" + mask(requestData.getSid())
                + " token :" + mask(requestData.getToken()) + " contact :" + requestData.getContact()
                + " content :" + requestData.getContent());
        return ApiClient.request("account.sogouFeedbackSubmit", requestData, "core_4.0.6");
    }

    // 日志中不输出凭证原文
    private static String mask(String value) {
        // Null and empty values pass through unchanged, so the log still shows that a credential
        // is missing. Any other value, for example a 32-character token, is logged as three
        // asterisks.
        return value == null || value.length() == 0 ? value : "***";
    }
}
