/*
 * Opens the U-point recharge page for a server. It shows a blocking progress dialog, then a worker
 * thread asks the SDK server (service paycenter.upoint.autoLogin) for a page URL for the current
 * game and server. A non-empty URL is opened through JumpUtils. Every other outcome shows the same
 * "network busy" toast. The dialog is dismissed on the UI thread in every branch.
 */
package cn.uc.gamesdk.core.control;

import android.app.Activity;
import android.app.ProgressDialog;
import android.widget.Toast;

import cn.uc.gamesdk.core.view.JumpUtils;
import cn.uc.gamesdk.lib.global.GlobalVars;
import cn.uc.gamesdk.lib.log.Logger;
import cn.uc.gamesdk.lib.net.ApiResponse;
import cn.uc.gamesdk.lib.util.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class UChargeController {

    private static final String TAG = "UChargeCtrl";

    private static final String H5_RECHARGE_PAGE = "h5Recharge";
    private static final String U_POINT_AUTO_LOGIN_SERVICE = "paycenter.upoint.autoLogin";

    public static void enterUPointChargePage(final Activity activity, final int serverId) {
        // ProgressDialog.show creates a dialog, so this method is called from a thread with a
        // Looper, normally the activity's UI thread.
        final ProgressDialog waitDialog = ProgressDialog.show(activity, "", "努力连接中...", true);
        // Not cancelable, so each result branch below has to dismiss it or it stays on screen.
        waitDialog.setCancelable(false);
        new Thread(new Runnable() {
            @Override
            public void run() {

                JSONObject jSON = new JSONObject();
                try {
                    JSONObject data = new JSONObject();
                    data.put("gameId", GlobalVars.gameParam.getGameId());
                    data.put("serverId", serverId);
                    // The page name sent to the server as upayPage.
                    data.put("upayPage", H5_RECHARGE_PAGE);
                    jSON.put("data", data);
                    jSON.put("service", U_POINT_AUTO_LOGIN_SERVICE);
                }catch (JSONException e) {
                    // A failed put is reported and the request is still sent with the fields set
                    // so far.
                    Logger.reportError(TAG, "enterUPointChargePage", "io", "构建U点免充值请求参数错误", e, 2, "core_4.0.6");
                }
                // Blocking call, which is why this runs on a separate thread.
                ApiResponse response = CommonCtrl.callSdkServer(jSON);
                if(response.isSuccess()){
                    // When the call succeeds but the data is not a JSON object, the matching
                    // else branch below dismisses the wait dialog.
                    if(response.getData() instanceof JSONObject){
                        JSONObject result = response.getData();
                        final String url = result.optString("url", "");
                        // A missing url reads as "" through optString, so it is treated like an
                        // empty one and ends in the toast.
                        if(StringUtils.isNotEmpty(url)){
                            // The page is opened from the worker thread; the dialog is dismissed
                            // afterwards on the UI thread.
                            JumpUtils.openUrl("uCharge", url);
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    waitDialog.dismiss();
                                }
                            });
                        }
                        else{
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    waitDialog.dismiss();
                                    Toast.makeText(GlobalVars.context, "网络繁忙，请稍后重试", Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                    }
                    else{
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                waitDialog.dismiss();
                                Toast.makeText(GlobalVars.context, "网络繁忙，请稍后重试", Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                }
                else{
                    // A failed request ends the same way as an unusable response: dismiss plus the
                    // toast.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            waitDialog.dismiss();
                            Toast.makeText(GlobalVars.context, "网络繁忙，请稍后重试", Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        }).start();
    }
}
