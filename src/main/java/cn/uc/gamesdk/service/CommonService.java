/*
 * Handles named actions that an H5 page sends through the bridge. The handlers read SDK, game,
 * user, device and network state, keep page parameters, sign and verify data, show toasts and
 * loading indicators, copy text, and open native pages. execute matches the action string against
 * the constants in one if/else chain and returns the chosen handler's ServiceResult, and an
 * unmatched action becomes an action-not-found result. isSynch marks sign and verifySign as
 * asynchronous and every other action as synchronous. pageParamsMap and
 * currentNativeSourcePageInfo are static, so every instance of this service shares them, and most
 * handlers read static state from GlobalVars and other shared singletons.
 */
package cn.uc.gamesdk.service;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import cn.uc.gamesdk.bridge.api.Service;
import cn.uc.gamesdk.bridge.api.ServiceResult;
import cn.uc.gamesdk.core.callback.LoginUiConfig;
import cn.uc.gamesdk.core.control.MessageDisplayCtrl;
import cn.uc.gamesdk.core.control.SignUtil;
import cn.uc.gamesdk.core.display.DisplayModeMgr;
import cn.uc.gamesdk.core.event.EventReporter;
import cn.uc.gamesdk.core.msgaction.GameCenterAction;
import cn.uc.gamesdk.core.view.JumpUtils;
import cn.uc.gamesdk.core.view.LoadingIndicator;
import cn.uc.gamesdk.core.view.SdkWebView;
import cn.uc.gamesdk.lib.config.AppConfig;
import cn.uc.gamesdk.lib.config.ConfigApplier;
import cn.uc.gamesdk.lib.common.ToastUtil;
import cn.uc.gamesdk.lib.cache.AccountCache;
import cn.uc.gamesdk.lib.data.dao.MessageDao;
import cn.uc.gamesdk.lib.model.AccountConfigItem;
import cn.uc.gamesdk.lib.consts.UCUIStyle;
import cn.uc.gamesdk.lib.log.Logger;
import cn.uc.gamesdk.lib.ext.ExtInfoBuilder;
import cn.uc.gamesdk.lib.state.AppState;
import cn.uc.gamesdk.lib.global.GlobalVars;
import cn.uc.gamesdk.lib.util.DimenUtils;
import cn.uc.gamesdk.lib.util.NetworkUtil;
import cn.uc.gamesdk.lib.util.StringUtils;
import cn.uc.gamesdk.lib.util.HtmlUtils;

import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handlers use the inherited ctx for the current context and page domain, and the inherited
 * webView for WebView settings.
 */
public class CommonService extends Service {
    private static final String logTag = "CommonService";

    /**
     * execute compares actions with String.equals, so each constant must match the page's action
     * name exactly, including case.
     */
    private static final String getSdkInfoAction = "getSdkInfo";
    private static final String getGameInfoAction = "getGameInfo";
    private static final String getCurrUserAction = "getCurrUser";
    private static final String getPhoneInfoAction = "getPhoneInfo";
    private static final String getNetworkInfoAction = "getNetworkInfo";
    private static final String setPageParamsAction = "setPageParams";
    private static final String getPageParamsAction = "getPageParams";
    private static final String clearPageParamsAction = "clearPageParams";
    private static final String toastAction = "toast";
    private static final String showLoadingIndicatorAction = "showloadingIndicator"; // action 名中 loading 为小写，请勿修改为大写L
    private static final String hideLoadingIndicatorAction = "hideLoadingIndicator";
    private static final String statAction = "stat";
    private static final String signAction = "sign";
    private static final String verifySignAction = "verifySign";
    private static final String setNativeUIStyleAction = "setNativeUIStyle";
    private static final String getNativeSourcePageInfoAction = "getNativeSourcePageInfo";
    private static final String jumpToNativePageAction = "jumpToNativePage";
    private static final String jumpToSdkPageAction = "jumpToSdkPage";
    private static final String setWebViewAction = "setWebView";
    private static final String getClientConfigAction = "getClientConfig";
    private static final String getFeatureSwitchAction = "getFeatureSwitch";
    private static final String jumpToSdkPageWithHashAndParamsAction = "jumpToSdkPageWithHashAndParams";
    private static final String isGuestAction = "isGuest";
    private static final String setClipTextAction = "setClipText";
    private static final String getAppInstallStateAction = "getAppInstallState";
    private static final String get4399ArgsAction = "get4399Args";
    private static final String hasPermissionAction = "hasPermission";

    // 提交事件
    private static final String submitEventAction = "submitEvent";

    // 气泡内容
    private static final String getMsgAction = "getMsg";

    // 设置气泡消息已读
    private static final String setMsgReadAction = "setMsgRead";

    private static final String jumpToSdkDownLoadNineGameAction = "jumpToSdkDownLoadNineGame";

    @Override
    public boolean isSynch(String action) {
        // Only these two actions report false. Any other string, including an unknown action or
        // null, is treated as synchronous because the equals calls are made on the constants.
        if (signAction.equals(action) || verifySignAction.equals(action)) {
            return false;
        }
        return true;
    }

    @Override
    public ServiceResult execute(String action, JSONObject params, String callbackFunction) {
        ServiceResult result;
        if (getSdkInfoAction.equals(action)) {
            result = getSdkInfo();
        } else if (getGameInfoAction.equals(action)) {
            result = getGameInfo();
        } else if (getCurrUserAction.equals(action)) {
            result = getCurrUser();
        } else if (getNetworkInfoAction.equals(action)) {
            result = getNetworkInfo();
        } else if (getFeatureSwitchAction.equals(action)) {
            result = getFeatureSwitch();
        } else if (setPageParamsAction.equals(action)) {
            result = setPageParams(params);
        } else if (getPageParamsAction.equals(action)) {
            result = getPageParams(params);
        } else if (clearPageParamsAction.equals(action)) {
            result = clearPageParams();
        } else if (statAction.equals(action)) {
            result = stat(params);
        } else if (toastAction.equals(action)) {
            result = toast(params);
        } else if (getPhoneInfoAction.equals(action)) {
            result = getPhoneInfo();
        } else if (signAction.equals(action)) {
            result = sign(params);
        } else if (verifySignAction.equals(action)) {
            result = verifySign(params);
        } else if (getNativeSourcePageInfoAction.equals(action)) {
            result = getNativeSourcePageInfo();
        } else if (setNativeUIStyleAction.equals(action)) {
            result = setNativeUIStyle(params);
        } else if (jumpToNativePageAction.equals(action)) {
            result = jumpToNativePage(params);
        } else if (jumpToSdkPageAction.equals(action)) {
            Logger.debug(logTag, "jumpToSdkPage", "jumpToSdkPage");
            result = jumpToSdkPage(params);
        } else if (setWebViewAction.equals(action)) {
            result = setWebView(params);
        } else if (getClientConfigAction.equals(action)) {
            result = getClientConfig();
        } else if (jumpToSdkPageWithHashAndParamsAction.equals(action)) {
            // The action name ends in AndParams, but it is routed to the method that builds a GET
            // query string from the getParams array.
            result = jumpToSdkPageWithHashAndGetParams(params);
        } else if (isGuestAction.equals(action)) {
            result = isGuest(params);
        } else if (showLoadingIndicatorAction.equals(action)) {
            result = showLoadingIndicator();
        } else if (hideLoadingIndicatorAction.equals(action)) {
            result = hideLoadingIndicator();
        } else if (setClipTextAction.equals(action)) {
            result = setClipText(params);
        } else if (getAppInstallStateAction.equals(action)) {
            result = getAppInstallState(params);
        } else if (get4399ArgsAction.equals(action)) {
            result = get4399Args();
        } else if (hasPermissionAction.equals(action)) {
            result = hasPermission(params);
        } else if (submitEventAction.equals(action)) {
            result = getSubmitEvent(params);
        } else if (getMsgAction.equals(action)) {
            result = getMsg(params);
        } else if (setMsgReadAction.equals(action)) {
            result = setMsgRead(params);
        } else if (jumpToSdkDownLoadNineGameAction.equals(action)) {
            result = jumpToSdkDownLoadNineGame(params);
        } else {
            // action not found

            result = ServiceResultConverter.toActionNotFoundResult(logTag, action);
        }

        return result;
    }

    private ServiceResult getClientConfig() {
        // Wraps the client config object from ConfigApplier as a success result without changing
        // it.
        return ServiceResultConverter.toWrapSuccessResult(ConfigApplier.getClientConfig());
    }

    /**
     * Key/value store shared across H5 pages. setPageParams writes it, getPageParams reads it and
     * clearPageParams empties it. Setting an existing key replaces the earlier value.
     */
    public static HashMap<String, Object> pageParamsMap = new HashMap<String, Object>();
    /**
     * This class only reads this field. While it is null, getNativeSourcePageInfo returns a
     * wrapped null.
     */
    public static JSONObject currentNativeSourcePageInfo = null;

    /**
     * H5 获取本地信息
     */
    private ServiceResult getSdkInfo() {

        JSONObject jsonResult = new JSONObject();

        try {
            // The checks run in order, so the login widget flag wins. For example, the widget flag
            // set together with the SIMPLE style still yields loginwidget. Any style other than
            // SIMPLE falls through to standard.
            if (GlobalVars.isUsingLoginWidget) {
                jsonResult.put("uiStyle", "loginwidget");
            } else if (LoginUiConfig.uiStyle.ordinal() == UCUIStyle.SIMPLE.ordinal()) {
                jsonResult.put("uiStyle", "simple");
            } else {
                jsonResult.put("uiStyle", "standard");
            }
            jsonResult.put("ve", AppConfig.version);// version of client
            jsonResult.put("os", "android");
            jsonResult.put("fr", AppConfig.fr);
            jsonResult.put("ex", ExtInfoBuilder.build(false));// 扩展信息
            jsonResult.put("si", AppState.getSi());
            // Build.VERSION.SDK is the API level in string form.
            jsonResult.put("androidSdkVer", android.os.Build.VERSION.SDK); // Android版本
            jsonResult.put("model", android.os.Build.MODEL);
            jsonResult.put("res-x", DimenUtils.getScreenWidth());// 客户端分辩率x轴大小px单位
            jsonResult.put("res-y", DimenUtils.getScreenHeight()); // 客户端分辩率Y轴大小px单位
            // The same width and height go out again under keys without the hyphen, so both
            // spellings carry identical values.
            jsonResult.put("resX", DimenUtils.getScreenWidth());// 客户端分辩率x轴大小px单位
            jsonResult.put("resY", DimenUtils.getScreenHeight()); // 客户端分辩率Y轴大小px单位
        } catch (final Exception e) {
            // The catch takes any exception, not only JSONException, so a failure in
            // ExtInfoBuilder, AppState or DimenUtils also becomes an error result.
            return ServiceResultConverter.toErrorResult("getSdkInfo", e);
        }

        return ServiceResultConverter.toWrapSuccessResult(jsonResult);
    }

    /**
     * 获取当前游戏信息
     */
    private ServiceResult getGameInfo() {
        JSONObject jsonResult = new JSONObject();

        try {
            // GlobalVars.gameParam must be non-null here. Only JSONException is caught, so any
            // other exception leaves this method uncaught.
            jsonResult.put("gameId", GlobalVars.gameParam.getGameId());// 游戏id
            jsonResult.put("cpId", GlobalVars.gameParam.getCpId());// 游戏cpid
            jsonResult.put("serverId", GlobalVars.gameParam.getServerId());// 服务器ID
            jsonResult.put("serverName", GlobalVars.gameParam.getServerName());// 服务器名称
            jsonResult.put("channelId", GlobalVars.packChannelId); // 当前渠道id
            jsonResult.put("gameAccountTitle", GlobalVars.gameAccountTitle);
            jsonResult.put("resFlag", GlobalVars.resFlag);
        } catch (JSONException e) {
            return ServiceResultConverter.toErrorResult("getGameInfo", e);
        }

        return ServiceResultConverter.toWrapSuccessResult(jsonResult);
    }

    /**
     * 获取当前用户信息
     */
    private ServiceResult getCurrUser() {
        JSONObject jsonResult = new JSONObject();

        try {
            jsonResult.put("sid", GlobalVars.currentSid);
            jsonResult.put("ucid", GlobalVars.ucid);
            jsonResult.put("account", GlobalVars.ucAccount);

            jsonResult.put("gameName", GlobalVars.gameName);
            jsonResult.put("isDebug", GlobalVars.debugMode);

            jsonResult.put("nickname", GlobalVars.nickname);
            jsonResult.put("isRandomPassword", GlobalVars.isRandomPassword);
            jsonResult.put("randomPassword", GlobalVars.randomPassword);
            // Without a current login record, accountType is an empty string rather than being
            // left out.
            jsonResult.put("accountType", GlobalVars.curLoginVo == null ? "" : GlobalVars.curLoginVo.getAccountType());

        } catch (JSONException e) {
            return ServiceResultConverter.toErrorResult("getCurrUser", e);
        }

        return ServiceResultConverter.toWrapSuccessResult(jsonResult);
    }

    /**
     * 获取网络类型
     */
    private ServiceResult getNetworkInfo() {
        JSONObject jsonResult = new JSONObject();

        try {
            // The network type string comes from ConnectivityHelper, using the context supplied by
            // ctx.
            String apnType = cn.uc.gamesdk.lib.util.net.ConnectivityHelper.getNetworkType(ctx.getContext());
            jsonResult.put("apnType", apnType);
        } catch (JSONException e) {
            e.printStackTrace();
            return ServiceResultConverter.toErrorResult("getNetworkInfo", e);
        }
        return ServiceResultConverter.toWrapSuccessResult(jsonResult);
    }

    /**
     * 获取是否为游客登录
     */
    private ServiceResult isGuest(JSONObject params) {

        JSONObject jsonResult = new JSONObject();
        try {
            // params is ignored, and the result only mirrors GlobalVars.isGuest.
            jsonResult.put("isGuest", GlobalVars.isGuest);
        } catch (final Exception e) {
            e.printStackTrace();
            return ServiceResultConverter.toErrorResult("isGuest", e);

        }
        return ServiceResultConverter.toWrapSuccessResult(jsonResult);
    }

    /**
     * 获取功能开关 是否支持游戏切换用户、是否显示历史
     */
    private ServiceResult getFeatureSwitch() {
        JSONObject jsonResult = new JSONObject();
        try {
            // Both switches need gameParam and its feature switch object to be non-null. A null in
            // either is not caught by the JSONException handler.
            jsonResult.put("enablePayHistory", GlobalVars.gameParam.getFeatureSwitch().isEnablePayHistory());
            jsonResult.put("enableUserChange", GlobalVars.gameParam.getFeatureSwitch().isEnableUserChange());
            jsonResult.put("isAutoLogin", AppState.isAutoLogin());

        } catch (JSONException e) {
            e.printStackTrace();
            return ServiceResultConverter.toErrorResult("getFeatureSwitch", e);
        }

        return ServiceResultConverter.toWrapSuccessResult(jsonResult);
    }

    /**
     * H5页面内设置永久性参数
     */
    private ServiceResult setPageParams(JSONObject params) {
        // With a null default, an absent key gives null and the call is rejected. An absent value
        // gives null, which is stored, so a later get for that key returns a wrapped null, just as
        // for a key that was never set.
        String key = params.optString("key", null);
        Object value = params.opt("value");
        if (key == null) {
            return ServiceResultConverter.toErrorResult("key值不能为空");

        } else {
            pageParamsMap.put(key, value);
        }

        return ServiceResultConverter.toWrapSuccessResult(null);
    }

    /**
     * H5页面内获取永久性参数
     */
    private ServiceResult getPageParams(JSONObject params) {
        // A key that was never stored still gives a success result, wrapping null. An error comes
        // only when the key parameter itself is absent.
        String key = params.optString("key", null);

        if (key == null) {
            return ServiceResultConverter.toErrorResult("key值不能为空");

        }
        Object value = pageParamsMap.get(key);
        return ServiceResultConverter.toWrapSuccessResult(value);
    }

    /**
     * 清空H5页面内永久性参数
     */
    private ServiceResult clearPageParams() {
        pageParamsMap.clear();
        return ServiceResultConverter.toWrapSuccessResult(null);
    }

    /**
     * 统计接口
     */
    private ServiceResult stat(JSONObject params) {
        // The page's business, content and action fields map to module, data and the click check.
        // instant defaults to false.
        String module = params.optString("business", null);
        String step = params.optString("step", null);
        String data = params.optString("content", null);
        String action = params.optString("action", null);

        boolean instant = params.optBoolean("instant", false);
        if (module != null) {
            // A click records two stats, enter and then close, with the same data and ignores
            // step. For example, {business:x, action:click} records x/enter and then x/close.
            if (StringUtils.isNotEmpty(action) && StringUtils.equals(action, "click")) {
                Logger.stat(module, "enter", data, instant);
                Logger.stat(module, "close", data, instant);
                return ServiceResultConverter.toWrapSuccessResult(null);
            }
            // Any other action needs a step. The step is recorded once, with the same data and
            // instant flag.
            if (step != null) {
                Logger.stat(module, step, data, instant);
                return ServiceResultConverter.toWrapSuccessResult(null);
            }
        }
        // Reached when business is absent, or when the action is not click and step is absent.
        return ServiceResultConverter.toErrorResult("business step 参数不能为空");

    }

    /**
     * 气泡吐司
     */
    private ServiceResult toast(JSONObject params) {
        // optString without a default gives an empty string when msg is absent, so ToastUtil.show
        // receives an empty string, not null.
        String toastMsg = params.optString("msg");
        ToastUtil.show(toastMsg);
        return ServiceResultConverter.toWrapSuccessResult(null);
    }

    /**
     * 获取手机信息 手机号、imei、imsi
     */
    private ServiceResult getPhoneInfo() {
        JSONObject jsonResult = new JSONObject();
        // These lookups use the context held by ToastUtil, not ctx.
        String phoneNumber = NetworkUtil.getPhoneNumber(ToastUtil.getContext());
        String imsi = NetworkUtil.getImsi(ToastUtil.getContext());
        String imei = NetworkUtil.getImei(ToastUtil.getContext());

        try {
            // If a lookup returns null, org.json put removes that key, so the result leaves out
            // the field instead of holding null.
            jsonResult.put("mobileNumber", phoneNumber);
            jsonResult.put("imei", imei);
            jsonResult.put("imsi", imsi);
        } catch (JSONException e) {
            return ServiceResultConverter.toErrorResult("getPhoneInfo", e);
        }

        return ServiceResultConverter.toWrapSuccessResult(jsonResult);
    }

    /**
     * 签名算法
     */
    private ServiceResult sign(JSONObject params) {
        // A non-empty business parameter overrides the domain used for signing. When it is absent
        // or empty, the current page's domain from ctx is used. This runs asynchronously, as
        // isSynch returns false for it.
        String data = params.optString("data", null);
        String mode = params.optString("mode", null);
        String ver = params.optString("ver", null);
        String domain = params.optString("business", null);
        if (StringUtils.isEmpty(domain)) {
            domain = ctx.getCurrentDomain();
        }
        // Unlike most handlers, the result data from SignUtil is passed to toSuccessResult rather
        // than wrapped.
        return ServiceResultConverter.toSuccessResult(SignUtil.sign(data, domain, ver, mode).toResultData());
    }

    /**
     * 签名校验
     */
    private ServiceResult verifySign(JSONObject params) {
        String data = params.optString("data", null);
        String mode = params.optString("mode", null);
        String ver = params.optString("ver", null);
        String sign = params.optString("sign", null);
        // verifySign always uses the current page's domain and ignores any business parameter. Its
        // SignUtil argument order (data, sign, mode, domain, ver) differs from sign's (data,
        // domain, ver, mode).
        String domain = ctx.getCurrentDomain();
        Logger.debug(logTag, "verifySign", "");
        return ServiceResultConverter.toSuccessResult(SignUtil.verifySign(data, sign, mode, domain, ver).toResultData());
    }

    /**
     * 获取H5来源原生页面的信息
     */
    private ServiceResult getNativeSourcePageInfo() {
        return ServiceResultConverter.toWrapSuccessResult(currentNativeSourcePageInfo);
    }

    /**
     * 设置原生页面样式
     *
     * @param params 样式配置
     */
    private ServiceResult setNativeUIStyle(JSONObject params) {
        // ctx must be an SdkWebView, otherwise the cast throws ClassCastException. The style JSON
        // is handed over unchanged.
        SdkWebView ctrl = (SdkWebView) ctx;
        ctrl.setUIConfig(params);
        return ServiceResultConverter.toWrapSuccessResult(null);
    }

    /**
     * 跳转原生页面
     */
    private ServiceResult jumpToNativePage(JSONObject params) {
        // Logger is flushed before leaving the page for native UI.
        Logger.flush();

        int pageId = params.optInt("pageId");
        String uiBusiness = params.optString("uiBusiness", null);
        // Which page opens depends only on uiBusiness, which is null when the parameter is absent.
        JumpUtils.openInbox(uiBusiness);
        return ServiceResultConverter.toWrapSuccessResult(null);
    }

    /**
     * 跳转原生SDK的对应页面
     */
    private ServiceResult jumpToSdkPage(JSONObject params) {
        // Logger is flushed before navigating, as in the other jump handlers.
        Logger.flush();
        String uiBusiness = params.optString("uiBusiness", null);

        if ("updatePassword".equals(uiBusiness) || "accountSecurityMode".equals(uiBusiness)) {
            // uiBusiness is passed both as the page selector and as the last argument, with no
            // hash or query.
            JumpUtils.openPage(uiBusiness, null, null, uiBusiness);
        } else {
            JumpUtils.openPage(uiBusiness, null, null, uiBusiness);
        }

        return ServiceResultConverter.toWrapSuccessResult(null);
    }

    /**
     * 跳转原生SDK的对应页面，附带hash及get参数
     */
    private ServiceResult jumpToSdkPageWithHashAndGetParams(JSONObject params) {
        Logger.flush();

        String uiBusiness = params.optString("uiBusiness", null);

        String hash = params.optString("hash", null);

        // The query string starts empty and stays empty when getParams is absent, so openPage then
        // gets an empty string rather than null.
        String getParams = "";
        JSONArray getParamsJsonArray = params.optJSONArray("getParams");
        if (getParamsJsonArray != null) {
            for (int i = 0; i < getParamsJsonArray.length(); i++) {
                try {
                    JSONObject jsonObject = getParamsJsonArray.getJSONObject(i);
                    // Entries lacking key or value are skipped. Only values are URL-encoded, not
                    // keys. For example, [{key:a,value:"x y"},{key:b,value:1}] builds
                    // "a=x+y&b=1&", because single-argument URLEncoder.encode turns a space into a
                    // plus sign.
                    if (jsonObject.has("key") && jsonObject.has("value")) {
                        getParams += (jsonObject.getString("key") + "=" + URLEncoder.encode(jsonObject.getString("value")) + "&");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // This drops the trailing ampersand left by the last appended pair. It only runs when
            // at least one pair was added.
            if (getParams.length() > 0) {
                getParams = getParams.substring(0, getParams.length() - 1);
            }
        }
        JumpUtils.openPage(uiBusiness, hash, getParams, uiBusiness);

        return ServiceResultConverter.toWrapSuccessResult(null);
    }

    /**
     * Lint is suppressed because the ClipData branch uses API 11 classes, and it is reached only
     * on API 11 or newer.
     */
    @SuppressLint("NewApi")
    private ServiceResult setClipText(JSONObject data) {
        // Both a null object and a missing content key give the same param error.
        if (data == null || !data.has("content")) {
            return ServiceResultConverter.toErrorResult("param error");
        }

        try {
            String content = data.getString("content");
            // Below API 11 only the older text ClipboardManager exists, so the plain setText path
            // is used.
            if (Build.VERSION.SDK_INT < 11) {
                android.text.ClipboardManager clip = (android.text.ClipboardManager) GlobalVars.context.getSystemService(Context.CLIPBOARD_SERVICE);
                clip.setText(content);
            } else {
                android.content.ClipboardManager clip = (android.content.ClipboardManager) GlobalVars.context.getSystemService(Context.CLIPBOARD_SERVICE);
                // ucgamesdk is only the clip's label. The copied text is content.
                ClipData clipData = ClipData.newPlainText("ucgamesdk", content);
                clip.setPrimaryClip(clipData);
            }

        } catch (JSONException e) {
            return ServiceResultConverter.toErrorResult("param error", e);
        }

        return ServiceResultConverter.toWrapSuccessResult(null);
    }

    private ServiceResult showLoadingIndicator() {
        Logger.debug(logTag, "showLoadingIndicator", "H5  call showLoadingIndicator");
        // The indicator is shown on GlobalVars.context, not on ctx's context.
        LoadingIndicator.show(GlobalVars.context);
        return ServiceResultConverter.toWrapSuccessResult(null);
    }

    private ServiceResult hideLoadingIndicator() {
        Logger.debug(logTag, "hideLoadingIndicator", "H5  call hideLoadingIndicator");
        // Hiding also stops the indicator's timer. Both calls are needed to close the indicator
        // fully from the page.
        LoadingIndicator.hide();
        LoadingIndicator.stopTimer();
        return ServiceResultConverter.toWrapSuccessResult(null);
    }

    /**
     * 检查手机是否已安装指定包名的应用
     *
     * @param data
     * @return
     */
    private ServiceResult getAppInstallState(JSONObject data) {
        JSONObject jsonResult = new JSONObject();
        // A null object and a missing packageName key both give the same error, before any lookup.
        if (data == null || !data.has("packageName")) {
            return ServiceResultConverter.toErrorResult("params error");
        }

        try {
            String packageName = data.getString("packageName");
            PackageManager packageManager = GlobalVars.context.getPackageManager();
            boolean hasInstalled = false;
            try {
                // GET_UNINSTALLED_PACKAGES also matches packages removed but with their data kept,
                // so such packages count as installed.
                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName,
                        PackageManager.GET_UNINSTALLED_PACKAGES);
                if (applicationInfo != null) {
                    hasInstalled = true;
                }

            } catch (PackageManager.NameNotFoundException e) {
                // 如果找不到该包名的应用，将抛出异常
            }

            jsonResult.put("isInstalled", hasInstalled);
            return ServiceResultConverter.toWrapSuccessResult(jsonResult);
        } catch (JSONException e) {
            return ServiceResultConverter.toErrorResult("getAppInstallState", e);
        }

    }

    /**
     * 获取当前登录账号记录中的 portalGameId 和 state
     */
    private ServiceResult get4399Args() {
        // A logged-in account is required, since the lookup below is keyed by the current account
        // name.
        if (GlobalVars.curLoginVo == null) {
            return ServiceResultConverter.toErrorResult("账号未登录");
        }

        String account = GlobalVars.curLoginVo.getAccount();
        // The row is looked up by account name in the account config cache. A missing row is
        // reported as an error rather than an empty result.
        AccountConfigItem accountConfigItem = AccountCache.getAccountConfigDao().findBy("account", account);
        if (accountConfigItem == null) {
            return ServiceResultConverter.toErrorResult("数据库异常，未查到当前登录的记录");
        }

        String gameId = accountConfigItem.gameId;
        String savedState = accountConfigItem.state;

        // Both fields must be non-empty. Each negated isNotEmpty is true for a null or empty
        // value, and either one gives the error.
        if (!StringUtils.isNotEmpty(gameId) || !StringUtils.isNotEmpty(savedState)) {
            return ServiceResultConverter.toErrorResult("当前记录缺少gameId或者state");
        }

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("portalGameId", gameId);
            jsonObject.put("state", savedState);
            return ServiceResultConverter.toWrapSuccessResult(jsonObject);
        } catch (JSONException e) {
            // Both values go into the log line so the failing pair can be traced.
            Logger.error(logTag, "get4399Args", "组织json失败 portalGameId:" + gameId + " state:" + savedState);
            return ServiceResultConverter.toErrorResult("参数组织成json失败");
        }

    }

    private ServiceResult getSubmitEvent(JSONObject params) {
        // An absent eventType becomes an empty string, which is still passed to uploadEvent.
        String eventType = params.optString("eventType");
        EventReporter.getInstance().uploadEvent(eventType);
        return ServiceResultConverter.toWrapSuccessResult(null);
    }

    /**
     * 获取气泡内容
     *
     * @param params
     * @return
     */
    private ServiceResult getMsg(JSONObject params) {

        // business may list several business names joined by a pipe.
        String business = params.optString("business");
        MessageDao server = AccountCache.getMessageDao();

        // 数据库查询
        return ServiceResultConverter.toWrapSuccessResult(StringUtils.isNotEmpty(business)
                ? server.queryMessages(business.split("\\|"),
                        DisplayModeMgr.getInstance().getTemplateNames("5").toArray(new String[0]), 4)
                : null);
    }

    /**
     * 设置气泡消息已读并广播通知
     *
     * @param params
     * @return
     */
    private ServiceResult setMsgRead(JSONObject params) {

        String business = params.optString("business");

        // An absent or empty business does nothing, and success is still returned.
        if (StringUtils.isNotEmpty(business)) {
            // The escaped pipe splits "a|b" into a and b. The array is final so the worker thread
            // can read it.
            final String[] businesss = business.split("\\|");

            // The database update and broadcasts run on a new thread, so success returns at once,
            // before either has finished.
            new Thread(new Runnable() {

                @Override
                public void run() {
                    // 数据库更新
                    MessageDisplayCtrl.countMessages("has_read", businesss);
                    // 广播通知客户端数据更新
                    Intent intent = new Intent("uc.bubble.update.action");
                    // One Intent is reused. Its business extra is overwritten before each send, so
                    // "a|b" yields two broadcasts, one for a and then one for b, each with show
                    // set to false.
                    intent.putExtra("show", false);
                    for (int i = 0; i < businesss.length; i++) {
                        intent.putExtra("business", businesss[i]);
                        GlobalVars.context.sendBroadcast(intent);

                    }

                }
            }).start();
        }

        return ServiceResultConverter.toWrapSuccessResult(null);
    }

    private ServiceResult jumpToSdkDownLoadNineGame(JSONObject params) {
        // The page's params are handed to GameCenterAction unchanged.
        GameCenterAction.openGameCenter(params);
        return ServiceResultConverter.toWrapSuccessResult(null);
    }

    private ServiceResult setWebView(JSONObject params) {

        // Only the ua key is handled. Other keys in params are ignored, and success is returned
        // either way.
        if (params.has("ua")) {
            String ua = params.optString("ua");
            // The change applies to the inherited webView's settings and affects its later
            // requests.
            webView.getSettings().setUserAgentString(ua);
            Logger.debug(logTag, "setWebView", "ua = " + ua);
        }
        return ServiceResultConverter.toWrapSuccessResult(null);
    }

    public ServiceResult hasPermission(JSONObject params) {
        String permission = params.optString("permission");
        // An empty or absent permission is reported through Logger.report and rejected before any
        // check.
        if (StringUtils.isEmpty(permission)) {
            Logger.report(logTag, "hasPermission", "json", "H5传入数据不符合规定要求", null, 3, "core_4.0.6");
            return ServiceResultConverter.toErrorResult("input data Error");
        }

        // The check uses ctx's context and passes the permission string from the page unchanged.
        boolean hasPermission = HtmlUtils.hasPermission(ctx.getContext(), permission);
        JSONObject json = new JSONObject();
        try {
            // The response key is written exactly as hasPermisson, and renaming it changes the
            // field the page receives.
            json.put("hasPermisson", hasPermission);
        } catch (JSONException e) {
            Logger.report(logTag, "hasPermission", "json", "构建H5响应信息异常", e, 2, "core_4.0.6");
            return ServiceResultConverter.toErrorResult("get isExit error");
        }
        return ServiceResultConverter.toWrapSuccessResult(json);
    }

}
