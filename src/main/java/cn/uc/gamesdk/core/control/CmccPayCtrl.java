/*
 * Charges a given amount to the phone bill through CmccLogin, taking one of three paths depending
 * on how the auth info is found. When saved auth info exists, it logs in and charges at once. When
 * the auth query asks for an order query, it claims the pay start time shared with CmccGamePayCtrl
 * and runs the query, save, wait and charge on a background thread, returning a pending -7
 * response. When the query returns the KUL directly, it records IP and query settings, saves, logs
 * in and charges on the caller's thread.
 */
package cn.uc.gamesdk.core.control;

import android.content.Context;

import cn.uc.gamesdk.core.callback.CallbackListenerSets;
import cn.uc.gamesdk.core.pay.CmccLogin;
import cn.uc.gamesdk.core.control.cmcc.OrderQuerier;
import cn.uc.gamesdk.lib.cmcc.CmccUserInfo;
import cn.uc.gamesdk.lib.global.PaymentInfo;
import cn.uc.gamesdk.lib.log.Logger;
import cn.uc.gamesdk.lib.net.ApiResponse;
import cn.uc.gamesdk.lib.order.OrderInfo;
import cn.uc.gamesdk.lib.state.AppState;
import cn.uc.gamesdk.lib.common.ToastUtil;
import cn.uc.gamesdk.lib.util.JsonUtil;
import cn.uc.gamesdk.lib.util.NetworkUtil;
import cn.uc.gamesdk.lib.util.StringUtils;

import org.json.JSONObject;

public class CmccPayCtrl {
    private Context context;

    /**
     * Used both for the charge and in the user messages. String.valueOf gives 10.0 for 10, while
     * the later messages go through formatAmount.
     */
    private float amount = 0.0f;

    /**
     * pay() writes it on every path, and the background thread writes it again later. On the
     * asynchronous path pay() returns the pending value, not the thread's final charge result.
     */
    private ApiResponse result = null;

    private String gameName = null;

    private PaymentInfo paymentInfo = null;

    public CmccPayCtrl(Context context, float amount,
            PaymentInfo paymentInfo, String gameName) {

        this.context = context;
        this.amount = amount;
        this.paymentInfo = paymentInfo;
        this.gameName = gameName;
        // An absent PaymentInfo is replaced with an empty one, so requestCharge always receives an
        // object.
        if (this.paymentInfo == null) {
            this.paymentInfo = new PaymentInfo();
        }
    }

    private static final String logTag = "CmccPayCtrl";

    public ApiResponse pay() {

        // Final so the background thread can reuse the same login, along with the auth info it
        // loaded or queried.
        final CmccLogin login = new CmccLogin();
        // loadCachedAuth returns -1 when a saved KUL is present; the payment then goes straight to
        // login and pay.
        if (login.loadCachedAuth() == -1) {

            // -1 from updateAuthResult is the branch treated as a successful login; only then is
            // the charge requested.
            if (login.updateAuthResult() == -1) {
                this.result = login.requestCharge(this.amount, this.paymentInfo);

                if (this.result.isSuccess()) {
                    // The sid from the charge response is kept only when the charge succeeded.
                    AccountUtil.saveSidFromResult(this.result);
                }
            }
            else {
                this.result = ApiResponse.error(-8, "充值失败,请稍候再次尝试");
                Logger.error(CmccPayCtrl.logTag, "pay", "unknown",
                        "提示信息：充值失败,请稍候再次尝试。\r\n" +
                        "失败步骤：成功获取已保存KUL信息后,登录步骤。\r\n" + "",
                        null, 3, "core_4.0.6");
            }
        }
        else {

            // queryAuthInfo: 1 is a failure, 0 requires an asynchronous order query, -1 means the KUL
            // was obtained and payment can proceed synchronously.
            int flag = login.queryAuthInfo();
            if (flag == 1) {
                this.result = ApiResponse.error(-8, "充值失败,请稍候再次尝试");
                Logger.error(CmccPayCtrl.logTag, "pay", "unknown",

                        "提示信息：充值失败,请稍候再次尝试。\r\n" +
                        "失败步骤：调用查询接口时验证失败或者查询接口网络出现问题。\r\n",
                        null, 3, "core_4.0.6");
            }
            else if (flag == 0) {

                // The thread is built before the busy check and started only when the claim
                // succeeds.
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {

                        // Resets the start time to when the thread actually begins, so the
                        // 15-minute window counts from the real start.
                        AppState.setPayStartTime(System.currentTimeMillis());

                        CmccUserInfo order = login.getAuthInfo();
                        OrderQuerier querier = new OrderQuerier(
                                order.getAppId(),
                                order.getChannelId(),
                                order.getContentId());

                        querier.setUserInfo(login.getAuthInfo());

                        // Default failure text. If the query fails, the thread ends without any
                        // toast, so this default is never shown.
                        String resultMsg = "非常抱歉,您的本次充值失败,请您稍后再次尝试（游戏名称："
                                + CmccPayCtrl.this.gameName + ",充值"
                                + String.valueOf(CmccPayCtrl.this.amount) + "元）";

                        int ret = querier.query();
                        // A query result other than -1 only clears the start time: no charge, no
                        // toast.
                        if (ret == -1) {

                            // The querier's user info replaces the login's auth info and is saved
                            // before the wait, so a later pay() can take the saved-auth path.
                            login.setAuthInfo(querier.getUserInfo());
                            login.saveAuthInfo();

                            try {
                                // The interrupt is swallowed, and login goes ahead without the
                                // full wait.
                                Thread.sleep(login.getAuthInfo().getWaitSeconds() * 1000);
                            }
                            catch (InterruptedException e) {
                            }

                            if (login.updateAuthResult() == -1) {
                                CmccPayCtrl.this.result = login.requestCharge(
                                        CmccPayCtrl.this.amount, CmccPayCtrl.this.paymentInfo);
                                if (CmccPayCtrl.this.result.isSuccess()) {
                                    resultMsg = "您的充值请求已提交,正在处理中。请2-3分钟后查看游戏帐户（游戏名称："
                                            + CmccPayCtrl.this.gameName + ",充值"
                                            + StringUtils.formatAmount(CmccPayCtrl.this.amount) + "元）";
                                    // On success the sid is saved and the game is called back with
                                    // code 0 and an order: pay way 1021 and the orderId from the
                                    // response data, or "" if it is missing.
                                    AccountUtil.saveSidFromResult(CmccPayCtrl.this.result);

                                    OrderInfo pay = new OrderInfo();
                                    pay.setAmount(CmccPayCtrl.this.amount);
                                    pay.setPayWay(1021);
                                    pay.setPayWayName("中国移动手机话费充值");
                                    pay.setOrderId(JsonUtil.getString(
                                            CmccPayCtrl.this.result.getData(), "orderId", ""));
                                    CallbackListenerSets.callbackPay(0, pay);
                                }
                                else {
                                    Logger.error(CmccPayCtrl.logTag, "pay thread", "unknown",
                                            "提示信息：充值失败,请稍候再次尝试。\r\n" +
                                            "失败步骤：成功获取已保存KUL信息后,登录步骤。\r\n",
                                            null, 3, "core_4.0.6");
                                    resultMsg = "非常抱歉,您的本次充值失败,请您稍后再次尝试（游戏名称："
                                            + CmccPayCtrl.this.gameName + ",充值"
                                            + StringUtils.formatAmount(CmccPayCtrl.this.amount) + "元）";
                                }
                            }
                            else {
                                Logger.error(CmccPayCtrl.logTag, "pay thread", "unknown",
                                        "提示信息：充值失败,请稍候再次尝试。\r\n" +
                                        "出错步骤：下载鉴权出错,出错的具体步骤为：" + ret + "\r\n", null, 3, "core_4.0.6");
                                resultMsg = "非常抱歉,您的本次充值失败,请您稍后再次尝试（游戏名称："
                                        + CmccPayCtrl.this.gameName + ",充值"
                                        + StringUtils.formatAmount(CmccPayCtrl.this.amount) + "元）";
                            }
                            // The start time is cleared before the toast on both charge outcomes,
                            // so a retry is allowed at once.
                            AppState.setPayStartTime(-1);
                            ToastUtil.show(resultMsg);
                        }
                        else {
                            AppState.setPayStartTime(-1);
                        }
                    }
                });

                // The same 15-minute busy check as in CmccGamePayCtrl, which shares this start time.
                boolean busy = !CmccGamePayCtrl.claimPayStart();
                if (!busy) {
                    thread.start();
                }

                if (busy) {
                    this.result = ApiResponse.error(-8,
                        "充值提交失败。上次充值正在处理中,请不要重复提交。建议您%s分钟后再次尝试。".replace("%s", "15"));
                }
                else {
                    // Returned at once while the thread runs. The real outcome reaches the player
                    // only through the toast and, on success, the pay callback.
                    this.result = ApiResponse.withCode(-7,
                        "充值过程可能需要1-2分钟,请您稍候。您可以返回游戏,但暂时不要退出游戏,避免充值失败。\n"
                            + "如充值成功,您将收到短信扣费通知。请以短信扣费结果为准。");
                }
            }
            else if (flag == -1) {

                // Synchronous path: the query already returned the KUL, so no background thread or
                // busy check is used.
                CmccUserInfo order = login.getAuthInfo();
                String ip = NetworkUtil.getIpAddress(this.context);
                if (ip != null && ip.length() > 0) {
                    order.setIp(ip);
                }

                // Same interval and count of 30 as the game pay path. They are saved with the auth
                // info before login.
                order.setQueryInterval(30);
                order.setQueryTimes(30);

                login.saveAuthInfo();

                if (login.updateAuthResult() == -1) {
                    this.result = login.requestCharge(this.amount, this.paymentInfo);
                }
                else {
                    this.result = ApiResponse.error(-8, "充值失败,请稍候再次尝试");
                    Logger.error(CmccPayCtrl.logTag, "pay thread", "unknown",
                            "提示信息：充值失败,请稍候再次尝试。\r\n" +
                            "失败步骤：通过查询接口成功获取KUL信息后,登录步骤。\r\n",
                            null, 3, "core_4.0.6");
                }

            }
        }

        return this.result;
    }
}
