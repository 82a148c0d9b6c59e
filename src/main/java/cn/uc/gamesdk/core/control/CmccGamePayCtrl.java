/*
 * Runs a mobile-phone-bill game payment in one of two modes picked by the type given to the
 * constructor. Type 0 logs in to the pay centre and posts a signed charge request at once. Type 1
 * claims the shared pay start time, then runs the order query, save, wait and charge on a
 * background thread, returning a pending notice straight away. Both paths read the order, token,
 * pay URL and keys held in fields. The pay start time in AppState acts as the busy mark: it is set
 * on claim and reset to -1 when the thread ends.
 */
package cn.uc.gamesdk.core.control;

import cn.uc.gamesdk.core.pay.CmccLogin;
import cn.uc.gamesdk.core.control.cmcc.OrderQuerier;
import cn.uc.gamesdk.core.control.cmcc.QueryResult;
import cn.uc.gamesdk.lib.cmcc.CmccUserInfo;
import cn.uc.gamesdk.lib.cache.AccountCache;
import cn.uc.gamesdk.lib.db.dao.CmccUserDao;
import cn.uc.gamesdk.lib.global.GlobalVars;
import cn.uc.gamesdk.lib.log.Logger;
import cn.uc.gamesdk.lib.net.ApiResponse;
import cn.uc.gamesdk.lib.state.AppState;
import cn.uc.gamesdk.lib.common.ToastUtil;
import cn.uc.gamesdk.lib.util.NetworkUtil;
import cn.uc.gamesdk.lib.util.ParamUtil;
import cn.uc.gamesdk.lib.util.StringUtils;
import cn.uc.gamesdk.lib.util.net.ConnectTimeoutConfig;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CmccGamePayCtrl {
    private static final String logTag = "CmccGamePayCtrl";
    
    /**
     * 充值类型标志:
     * {@link #awaitPayment}
     * {@link #loginAndPay}
     */
    private int payType;

    /**
     * The background thread changes this order in place (IP, KUL, phone, query settings) before
     * calling loginAndPay, so the charge request sees those values.
     */
    private CmccUserInfo order = null;
    private String payUrl = null;
    private String rsaKey = null;
    private String signKey = null;
    private String token = null;

    /**
     * Only the order, token, URL, keys and type are kept. pay() rejects any type other than 0 or 1
     * with error -1.
     */
    public CmccGamePayCtrl(CmccUserInfo order, String token,
            String payUrl, String rsaKey, int type, float amount, String gameName, String signKey) {
        this.order = order;
        this.token = token;
        this.payUrl = payUrl;
        this.rsaKey = rsaKey;
        this.payType = type;
        this.signKey = signKey;
    }

    /**
     * 在后台线程中登录支付中心并充值
     */
    private ApiResponse awaitPayment() {

        // Payload for the pending response, with status 1 and code -7. It is built before the
        // claim but returned only when the claim succeeds.
        JSONObject tmpObject = new JSONObject();
        try {
            tmpObject.put("status", 1);
            tmpObject.put("msg", "\u7528\u6237\u672a\u4e0b\u8f7d\u9274\u6743");
            tmpObject.put("code", -7);
        }
        catch (JSONException e) {
            e.printStackTrace();
        }

        // Claim before starting the thread, so a second call while a payment is under 15 minutes
        // old gets the -8 busy error instead of a second thread.
        boolean canStart = claimPayStart();

        ApiResponse result;
        if (canStart) {
            this.startPayThread();
            result = ApiResponse.success(tmpObject,
                "充值过程可能需要1-2分钟,请您稍候。您可以返回游戏,但暂时不要退出游戏,避免充值失败。\n"
                        + "如充值成功,您将收到短信扣费通知。请以短信扣费结果为准。");
        }
        else {
            // %s becomes 15, matching the 900000 ms window in claimPayStart.
            result = ApiResponse.error(-8,
                "充值提交失败。上次充值正在处理中,请不要重复提交。建议您%s分钟后再次尝试。".replace("%s", "15"));
        }

        return result;
    }

    private void startPayThread() {
        // Same object as CmccGamePayCtrl.this; it is used only to call loginAndPay once the query
        // has succeeded.
        final CmccGamePayCtrl controller = this;
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {

                // Set again inside the thread, so the 15-minute window counts from when the
                // payment actually runs.
                AppState.setPayStartTime(System.currentTimeMillis());

                // The querier is built from the order's app, channel and content ids and is given
                // the order itself as its user info.
                OrderQuerier querier = new OrderQuerier(
                        CmccGamePayCtrl.this.order.getAppId(),
                        CmccGamePayCtrl.this.order.getChannelId(),
                        CmccGamePayCtrl.this.order.getContentId());

                querier.setUserInfo(CmccGamePayCtrl.this.order);

                // A device IP replaces the order's IP only when one is found; otherwise the stored
                // IP stays for the later fallback in loginAndPay.
                String ip = NetworkUtil.getIpAddress(ToastUtil.getContext());
                if (StringUtils.isNotEmpty(ip)) {
                    CmccGamePayCtrl.this.order.setIp(ip);
                }

                // The interval and count are set on the order before query() runs, since the
                // querier holds that same order.
                CmccGamePayCtrl.this.order.setQueryInterval(30);
                CmccGamePayCtrl.this.order.setQueryTimes(30);

                // Only a query result of -1 leads to saving and charging. Any other value falls
                // through to clear the start time and show the failure toast.
                if (querier.query() == -1) {

                    // A non-null query result overwrites the order's IP and KUL with the values it
                    // returned.
                    QueryResult result = querier.getResult();
                    if (result != null) {
                        CmccGamePayCtrl.this.order.setIp(result.getIp());
                        CmccGamePayCtrl.this.order.setKul(result.getKul());
                    }

                    CmccUserDao userDao = AccountCache.getCmccUserDao();
                    String phone = NetworkUtil.getPhoneNumber(GlobalVars.context);
                    // The order is stored only when a phone number is known and is not "0". It is
                    // inserted when no row has that phone, otherwise updated.
                    if (StringUtils.isNotEmpty(phone) && !phone.equals("0")) {
                        CmccGamePayCtrl.this.order.setPhone(phone);
                        if (userDao.findByPhone(phone) == null) {
                            userDao.insert(CmccGamePayCtrl.this.order);
                        }
                        else {
                            userDao.update(CmccGamePayCtrl.this.order);
                        }
                    }
                    try {
                        // waitSeconds is turned into milliseconds; for example, 5 gives a 5000 ms
                        // pause before login. An interrupt only prints the trace, and login goes
                        // ahead.
                        Thread.sleep(CmccGamePayCtrl.this.order.getWaitSeconds() * 1000);
                    }
                    catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    ApiResponse loginResult = controller.loginAndPay();
                    // Success needs both a successful response and data status 0. optInt defaults
                    // to 2, so a missing status counts as failure. loginAndPay reports status 2
                    // for a failed login and for a server status of "1", so both end in the
                    // failure toast.
                    if (loginResult.isSuccess()
                            && loginResult.getData().optInt("status", 2) == 0) {
                        // On success the start time is cleared and the thread returns without a
                        // toast.
                        AppState.setPayStartTime(-1);
                        return;
                    }
                }
                // Reached when the query fails or the charge does not report status 0; either way
                // the busy mark is cleared, so a new payment can start at once.
                AppState.setPayStartTime(-1);
                ToastUtil.show("\u79fb\u52a8\u8bdd\u8d39\u652f\u4ed8\u5931\u8d25\u3002\u652f\u4ed8\u6e38\u620f:" + GlobalVars.gameName);
            }
        });
        thread.start();
    }

    /**
     * 登录到支付中心，进行充值
     */
    private ApiResponse loginAndPay() {

        // The current order becomes the login's auth info. updateAuthResult() returning -1 is the
        // branch treated as a successful login.
        CmccLogin login = new CmccLogin();
        login.setAuthInfo(this.order);

        ApiResponse result;

        if (login.updateAuthResult() == -1) {

            Logger.info(CmccGamePayCtrl.logTag, "loginAndPay", "\u652f\u4ed8\u4e2d\u5fc3\uff0d\u79fb\u52a8\u8bdd\u8d39\uff0d\u767b\u5f55\u79fb\u52a8\u6e38\u620f\u5e73\u53f0\u6210\u529F");
            try {
                // Fixed 3-second pause between login and the charge request. An interrupt only
                // prints the trace.
                Thread.sleep(3 * 1000);
            }
            catch (InterruptedException e) {
                e.printStackTrace();
            }

            // 向支付中心请求充值
            String cmcckln = login.getAuthResult().getUserId();
            String cmccpkln = login.getAuthResult().getToken();
            String cmccPayUserId = this.order.getPayKey();
            String ip = NetworkUtil.getIpAddress(ToastUtil.getContext());

            CmccUserDao userDao = AccountCache.getCmccUserDao();
            // IP fallback order: the device IP first, then the stored row for this phone number,
            // then the IP already on the order.
            if (StringUtils.isEmpty(ip)) {
                CmccUserInfo temp = userDao.findByPhone(NetworkUtil.getPhoneNumber(GlobalVars.context));
                ip = (temp != null) ? temp.getIp() : ip;
                if (StringUtils.isEmpty(ip)) ip = this.order.getIp();
            }

            // All fields go into one map. The map is turned into a parameter string by ParamUtil,
            // that string is RSA-signed with signKey and rsaKey, and the same map is then posted.
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("token", token);
            params.put("ucid", String.valueOf(GlobalVars.ucid));
            params.put("cmccUserId", cmcckln);
            params.put("cmccPayKey", cmccPayUserId);
            params.put("cmccLoginKey", cmccpkln);
            params.put("phone", ip);
            params.put("payUrl", payUrl);

            String paramStr = ParamUtil.toParamString(params);

            ApiResponse signResult = SignUtil.sign(paramStr, CmccGamePayCtrl.this.signKey,
                    CmccGamePayCtrl.this.rsaKey, "rsa");

            if (!signResult.isSuccess()) {
                result = ApiResponse.errorMessage("\u5145\u503c\u5931\u8d25,\u8bf7\u7a0d\u5019\u518d\u6b21\u5c1d\u8bd5");
            }
            else {

                // sign is added after paramStr was built, so the signature covers every other
                // field but not itself.
                params.put("sign", signResult.getJsonData().optString("result"));

                String content = new ConnectTimeoutConfig().post(payUrl, params);

                try {
                    JSONObject ret = new JSONObject(content);

                    // org.json optString returns "1" for both a string and a number 1. Either one
                    // is rewritten to the int 2 that callers read as failure.
                    if ("1".equals(ret.optString("status")))
                        ret.put("status", 2);

                    // 游戏登录失效时清除登录信息
                    if (ret.has("code")) {
                        String tmpStr = ret.optString("code");
                        if ("USER_NOT_LOGIN".equals(tmpStr)
                                || "INVALID_LOGIN_KEY".equals(tmpStr)) {
                            // A server code of USER_NOT_LOGIN or INVALID_LOGIN_KEY clears the
                            // stored login key, so the game login has to be done again.
                            AppState.setLoginKey(null);
                        }
                    }
                    // The server JSON is wrapped as a success even when it reports failure.
                    // Callers must check its status field, as the background thread does.
                    result = ApiResponse.success(ret, "");
                }
                catch (JSONException e) {
                    Logger.error(CmccGamePayCtrl.logTag, "loginAndPay", "json", "向支付中心提交订单失败", e, 62, "core_4.0.6");
                    // A body that is not valid JSON ends as an error response instead of throwing.
                    result = ApiResponse.errorMessage("充值失败,请稍候再次尝试");
                }
            }
        }
        else {
            // A failed login is returned as a success response carrying status 2 and code 1199.
            // Callers that read status therefore treat it as a failure.
            JSONObject jo = new JSONObject();
            Logger.info(CmccGamePayCtrl.logTag , "loginAndPay" , "支付中心－移动话费－登录移动游戏平台失败" );
            try {
                jo.put("code", 1199);
                jo.put("status", 2);
                jo.put("msg", "移动话费登录失败");
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
            result = ApiResponse.success(jo, "充值失败,请稍候再次尝试");
        }

        return result;
    }

    /**
     * Dispatches on payType: 0 returns the charge result synchronously, 1 returns the pending or
     * busy response from awaitPayment.
     */
    public ApiResponse pay() {
        ApiResponse result = null;

        if (this.payType == 0) {
            result = this.loginAndPay();
        }
        else if (this.payType == 1) {
            result = this.awaitPayment();
        }
        else {
            result = ApiResponse.error(-1, "cmccGamePay的type参数错误");
        }

        return result;
    }

    /**
     * Claims the pay start time that this class and CmccPayCtrl share, under one lock so that two
     * payments cannot both start. A start time of zero or less means idle; one older than 900000
     * ms (15 minutes, the "15" in the busy message) is stale, so a new payment may start.
     */
    static synchronized boolean claimPayStart() {
        long now = AppState.getPayStartTime();
        // Example: a start time t and a call at t+600000 gives 600000, which is not over 900000,
        // so the claim fails. A call at t+900001 succeeds and records the new time.
        if (now <= 0 || System.currentTimeMillis() - now > 900000) {
            AppState.setPayStartTime(System.currentTimeMillis());
            return true;
        }
        return false;
    }
}
