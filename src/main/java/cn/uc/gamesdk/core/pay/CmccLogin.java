/*
 * Manages the authorization state needed to charge mobile-phone billing through the server. The
 * methods share the authInfo and authResult fields. loadCachedAuth, queryAuthInfo or setAuthInfo
 * fill authInfo, and updateAuthResult fills authResult. requestCharge needs both fields set, and
 * updateAuthResult and saveAuthInfo read authInfo without a null check, so one of the loaders must
 * run first. Outcomes are reported as int codes, where -1 means success or nothing to do.
 */
package cn.uc.gamesdk.core.pay;

import android.content.Context;

import cn.uc.gamesdk.core.control.AccountUtil;
import cn.uc.gamesdk.lib.common.ToastUtil;
import cn.uc.gamesdk.lib.cache.AccountCache;
import cn.uc.gamesdk.lib.db.dao.CmccUserDao;
import cn.uc.gamesdk.lib.cmcc.CmccUserInfo;
import cn.uc.gamesdk.lib.log.Logger;
import cn.uc.gamesdk.lib.net.ApiClient;
import cn.uc.gamesdk.lib.net.ApiResponse;
import cn.uc.gamesdk.lib.net.request.ChargeRequest;
import cn.uc.gamesdk.lib.net.request.QueryKulRequest;
import cn.uc.gamesdk.lib.state.AppState;
import cn.uc.gamesdk.lib.global.GlobalVars;
import cn.uc.gamesdk.lib.global.PaymentInfo;
import cn.uc.gamesdk.lib.util.JsonUtil;
import cn.uc.gamesdk.lib.util.NetworkUtil;
import cn.uc.gamesdk.lib.util.StringUtils;

import java.net.HttpURLConnection;
import java.util.HashMap;

import org.json.JSONObject;

public class CmccLogin {

    private static final String LOG_TAG = "CmccPayUtil";

    private String authKey;
    private CmccUserInfo authInfo;
    /**
     * Replaced by isAuthRefreshNeeded from the saved sid, or by updateAuthResult from a fresh HTTP
     * response; requestCharge takes the login URL, user id and token from it.
     */
    private AuthResponse authResult;
    /**
     * Set only by loadCachedAuth when the stored record is stale; makes saveAuthInfo update rather
     * than insert.
     */
    private boolean refreshNeeded = false;

    private Context context;
    private CmccUserDao authCache;

    public CmccLogin() {
        context = ToastUtil.getContext();
        authCache = AccountCache.getCmccUserDao();
    }

    private boolean isAuthRefreshNeeded() {
        boolean result = true;

        // Returns false only when a saved value exists, its login URL equals authInfo's, and it is
        // not valid; every other case asks for a refresh.
        String cachedSid = AppState.getSavedSid();
        // 上一次保存的sid信息不为空
        if (cachedSid != null) {
            // Besides deciding, this replaces authResult with a response rebuilt from the saved
            // value, which updateAuthResult stores from the next URL.
            authResult = new AuthResponse(cachedSid, true);
            // 登录url相同且结果无效时，不需要更新
            if (authResult.getLoginUrl().equals(authInfo.getLoginUrl()) && !authResult.isValid()) {
                result = false;
            }
        }

        return result;
    }

    /**
     *  缓存的移动话费计费授权信息
     */
    public CmccUserInfo getAuthInfo() {
        return authInfo;
    }

    /**
     * 请求服务器，进行指定金额的移动话费计费。<br />
     */
    public ApiResponse requestCharge(float coins, PaymentInfo info) {
        // Needs authInfo and authResult set first; amount, sid, channel, auth and role fields all
        // go into one request to the cmcc pay API.
        ChargeRequest request = new ChargeRequest();
        request.setAmount(coins);
        request.setSid(GlobalVars.currentSid);
        request.setChannelId(authInfo.getChannelId());
        request.setLoginUrl(authResult.getLoginUrl());
        request.setUserId(authResult.getUserId());
        request.setToken(authResult.getToken());
        request.setExtra(info.getCustomInfo());
        request.setGrade(info.getGrade());
        request.setRoleId(info.getRoleId());
        request.setRoleName(info.getRoleName());

        return ApiClient.request("pay.charge.cmcc.pay", request, "core_4.0.6");
    }

    public void setAuthInfo(CmccUserInfo info) {
        authInfo = info;
    }

    public AuthResponse getAuthResult() {
        return authResult;
    }

    public String getAuthKey() {
        return this.authKey;
    }

    /**
     * 本地加载移动话费计费的授权信息存根。<br />
     * 如果本地缓存中没有找到，那么返回值就是0；过期需要刷新时返回2；否则返回-1。
     */
    public int loadCachedAuth() {
        int result;

        final String imsi = NetworkUtil.getDeviceId(context);
        // The device id is the lookup key here and the stored imsi in queryAuthInfo, so both must
        // agree.
        authInfo = authCache.findByImsi(imsi);
        // 如果找到了本地存根，则判断有没有过期。
        if (authInfo != null) {
            // 根据距离上次保存的时间，决定是否要刷新。
            long now = System.currentTimeMillis();
            // The threshold is 7 × 24 × 3600 × 1000 = 604,800,000 ms. A record saved 8 days ago
            // (691,200,000 ms) returns 2; one saved 6 days ago returns -1.
            long elapse = now - authInfo.getSavedTime();
            // 一周刷新一次
            if (elapse > 7L * 24 * 3600 * 1000) {
                refreshNeeded = true;
                result = 2;
            } else {
                // 无需刷新
                result = -1;
            }
        } else {
            // 本地没有缓存可用的计费信息存根
            result = 0;
        }
        return result;
    }

    /**
     * 查询移动话费计费授权信息。<br />
     * 成功时返回-1，需要授权时返回0，失败时返回1。<br />
     */
    public int queryAuthInfo() {
        int result = 1;
        QueryKulRequest request = new QueryKulRequest();
        request.setImsi(NetworkUtil.getImsi(context));
        request.setSid(GlobalVars.currentSid);
        final String payApi = "pay.charge.cmcc.queryKUL";
        ApiResponse response = ApiClient.request(payApi, request, "core_4.0.6");
        // Any non-success response returns 1 without touching authInfo.
        if (response.isSuccess()) {
            String imsi = NetworkUtil.getDeviceId(context);
            authInfo = new CmccUserInfo();
            authInfo.setImsi(imsi);
            JSONObject data = response.getData();
            try {
                // Without a sid the method returns 1 early, but authInfo has already been replaced
                // by the new, mostly empty object.
                String newSid = JsonUtil.getString(data, "sid", "");
                int timeout = JsonUtil.getInt(data, "timeout", 0);

                // 更新SID
                if (newSid != null && newSid.length() > 0) {
                    AccountUtil.startSidRefresh(newSid, timeout);
                } else {
                    String msg = "\u67e5\u8be2\u79fb\u52a8\u8bdd\u8d39\u8ba1\u8d39\u6388\u6743\u8bf7\u6c42\u51fa\u9519\u3002" + data.toString();
                    Logger.log(LOG_TAG, "queryCmccAuthInfo", "unknown", msg, null, 2, "core_4.0.6");
                    return 1;
                }

                String loginUrl = JsonUtil.getString(data, "loginUrl", "");
                String ua = JsonUtil.getString(data, "ua", "");
                authInfo.setLoginUrl(loginUrl);
                authInfo.setUserAgent(ua);

                // A missing "result" defaults to 1, so it takes the authorization branch and
                // returns 0 rather than failing.
                int payResult = JsonUtil.getInt(data, "result", 1);
                // 结果为成功时领取payKey
                if (payResult == 0) {
                    String payKey = JsonUtil.getString(data, "payKey", "");
                    if (payKey != null && payKey.length() > 0) {
                        authInfo.setPayKey(payKey);
                        result = -1;
                    } else {
                        String msg = "\u67e5\u8be2\u6210\u529f\uff0c\u4f46\u672a\u83b7\u5f97\u6b63\u786e\u6388\u6743\u3002" + data.toString();
                        Logger.log(LOG_TAG, "queryCmccAuthInfo", "unknown", msg, null, 2, "core_4.0.6");
                        result = 1;
                    }
                } else {
                    // 其他情况，记录授权所需的URL及延时
                    String authUrl = JsonUtil.getString(data, "referUrl", "");
                    String checkUrl = JsonUtil.getString(data, "downUrl", "");
                    // The delays default to 30 and 40 when the server omits them.
                    int startDelay = JsonUtil.getInt(data, "delayDown", 30);
                    int endDelay = JsonUtil.getInt(data, "delayLogin", 40);

                    authInfo.setDownUrl(checkUrl);
                    authInfo.setReferUrl(authUrl);
                    authInfo.setDelayDown(startDelay);
                    authInfo.setDelayLogin(endDelay);
                    result = 0;
                }
            } catch (Exception e) {
                Logger.error(LOG_TAG, "queryCmccAuthInfo", "\u67e5\u8be2\u79fb\u52a8\u8bdd\u8d39\u8ba1\u8d39\u6388\u6743\u65f6\u51fa\u9519\u3002", e);
                result = 1;
            }
        } else {
            result = 1;
        }

        return result;
    }

    /**
     * 刷新授权查询的结果。<br >
     * 返回-1表示无需刷新或刷新成功，0表示刷新失败。
     */
    public int updateAuthResult() {
        int result = -1;
        if (isAuthRefreshNeeded()) {
            final String url = authInfo.getAuthUrl();
            if (url != null && url.startsWith("http://")) {
                AuthHttpClient client = new AuthHttpClient(authInfo.getUserAgent());

                String payload = client.request(url, new HashMap<String, String>());
                // 如果请求失败，最多再重试两次。
                int tryCount = 2;
                // At most three requests in all: the first plus up to two retries while the status
                // is not 200. The last payload is parsed whatever its status.
                while (tryCount > 0) {
                    if (client.getStatusCode() == HttpURLConnection.HTTP_OK) {
                        break;
                    }
                    payload = client.request(url, new HashMap<String, String>());
                    tryCount--;
                }

                authResult = new AuthResponse(payload);
                String resultCode = authResult.getResultCode();
                // Success needs a result code of "0" after trimming. On success, the login URL
                // from authInfo is copied in, and a non-empty next URL is saved as the sid that
                // isAuthRefreshNeeded reads.
                if (resultCode.trim().equalsIgnoreCase("0")) {
                    authResult.setLoginUrl(authInfo.getLoginUrl());
                    String nextUrl = authResult.getNextUrl();
                    if (nextUrl != null && nextUrl.length() > 0) {
                        AppState.saveSid(nextUrl);
                    }
                } else {
                    result = 0;
                }
            } else {
                result = 0;
            }
        }

        return result;
    }

    /**
     * 保存更新过的移动话费计费授权信息。
     */
    public void saveAuthInfo() {
        // Saves only a pay key that is neither empty nor "0"; a stale cached record is updated and
        // any other record is inserted.
        if (!StringUtils.isEmpty(authInfo.getPayKey()) && !authInfo.getPayKey().equals("0")) {
            if (refreshNeeded) {
                authCache.update(authInfo);
            } else {
                authCache.insert(authInfo);
            }
        }
    }

}
