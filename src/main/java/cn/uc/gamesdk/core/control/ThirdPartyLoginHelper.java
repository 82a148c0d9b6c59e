/*
 * Runs third-party account login. launchLogin and startLogin open an H5 login page, but only when
 * the built URL passes the trust-domain check; the QQ source first goes through a dialog.
 * handleAuthResult turns the page's returned JSON into a LoginVo. dispatchLogin then sends it by
 * source to a method that sets the account type and calls WidgetRequestCtrl.login with the shared
 * widgetRequestListener. That listener closes views, hides the loading indicator and then finishes
 * the login, opens the init-login-info widget, retries or falls back to manual login. The static
 * currentThirdPartyInfo and currentRequestCode remember the last attempt so that retries and
 * fallbacks can reuse it.
 */
package cn.uc.gamesdk.core.control;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.uc.gamesdk.bridge.TrustDomain;
import cn.uc.gamesdk.core.callback.CallbackListenerSets;
import cn.uc.gamesdk.core.control2.SdkViewCtrl;
import cn.uc.gamesdk.core.event.EventReporter;
import cn.uc.gamesdk.core.event.EventType;
import cn.uc.gamesdk.core.view.LoadingIndicator;
import cn.uc.gamesdk.core.view.JumpUtils;
import cn.uc.gamesdk.core.view.widget.ctrl.Callback;
import cn.uc.gamesdk.core.view.widget.config.ThirdPartyInfo;
import cn.uc.gamesdk.core.view.widget.config.ThirdPartyLoginConfig;
import cn.uc.gamesdk.core.view.widget.loginwidget.LoginWidgetManager;
import cn.uc.gamesdk.core.view.widget.loginwidget.logininfo.InitLoginInfoLayoutCtrl;
import cn.uc.gamesdk.core.view.widget.loginwidget.logininfo.LoginCallback;
import cn.uc.gamesdk.core.view.widget.loginwidget.logininfo.WidgetRequestCtrl;
import cn.uc.gamesdk.core.view.widget.qqlogin.QqLoginDialog;
import cn.uc.gamesdk.lib.common.ToastUtil;
import cn.uc.gamesdk.lib.log.Logger;
import cn.uc.gamesdk.lib.net.ApiResponse;
import cn.uc.gamesdk.lib.global.GlobalVars;
import cn.uc.gamesdk.lib.global.LoginVo;
import cn.uc.gamesdk.lib.global.UniversalCallback;
import cn.uc.gamesdk.lib.util.StringUtils;
import cn.uc.gamesdk.service.CommonService;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URLDecoder;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 处理登陆的辅助类
 */
public class ThirdPartyLoginHelper {
    protected Activity activity;
    /**
     * Message codes for loadingHandler; showing and hiding are always sent as messages, never
     * called directly.
     */
    public static final int MSG_SHOW_LOADING = 1;
    public static final int MSG_HIDE_LOADING = 2;
    private static final String LOG_TAG = "ThirdPartyLoginCtrl";
    private static final String QQ_LOGIN_WHITELIST_PATH = "ucgamesdk/config/qqLoginWlist.ini";
    // 当前是哪种登陆
    private static ThirdPartyInfo currentThirdPartyInfo = null;
    /**
     * Starts at 104 and is overwritten by launchLogin and startLogin; retryCurrentLogin and
     * process4399FailResult read it back, so it holds whichever request code was started last.
     */
    public static int currentRequestCode = 104;
    //显示/隐藏 loading框的handler
    private static final Handler loadingHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        // Runs on the main looper, so LoadingIndicator is only touched on the UI thread whatever
        // thread sends the message; returning false lets the Handler's own handleMessage run as
        // well.
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SHOW_LOADING:
                    LoadingIndicator.show(GlobalVars.context);
                    break;
                case MSG_HIDE_LOADING:
                    // The timer is stopped before hiding, so a pending timeout cannot act on an
                    // indicator that is already hidden.
                    LoadingIndicator.stopTimer();
                    LoadingIndicator.hide();
                    break;
            }
            return false;
        }
    });
    
    /**
     * One listener is shared by the "4399", "qq", "alipay" and "taobao" paths; it tells them apart
     * only by vo.getAccountType().
     */
    private static final LoginCallback widgetRequestListener = new LoginCallback() {
        @Override
        public void onSuccess(final ApiResponse response, final LoginVo vo) {
            Logger.debug(LOG_TAG, "widgetRequestListener", "登录调用成功 onSuccess，response = " + (response != null ? response.getRawResponse() : response));
            // Only code 1 counts as success; any other code just shows the server message and
            // leaves the views and loading indicator as they are.
            switch (response.getCode()) {
                case 1:
                    SdkViewCtrl.getInstance().closeAll(); // 关闭所有已打开界面
                    loadingHandler.sendEmptyMessage(MSG_HIDE_LOADING);
                    // The init-login-info widget is deferred through globalHandler, so it opens
                    // after this callback returns and after closeAll has run.
                    if (InitLoginInfoLayoutCtrl.shouldPopSetup(response)) { // 需要进行初始化登陆信息
                        {
                            GlobalVars.globalHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    enterInitLoginInfoWidget(response, vo);
                                }
                            });
                        }
                    } else {
                        {
                            // Widgets are cleared before handleLoginSuccessExit, so no login
                            // widget stays on screen once the result is posted.
                            LoginWidgetManager.clearAllWidgets();
                            handleLoginSuccessExit(response, vo);
                            break;
                        }
                    }
                    break;
                default:
                    ToastUtil.showToast(response.getMessage());
                    break;
            }
        }

        @Override
        public void onFailure(ApiResponse response, LoginVo vo) {
            Logger.debug(LOG_TAG, "widgetRequestListener", "登录调用失败, onError，response = " + (response != null ? response.getRawResponse() : "response == null"));
            EventReporter.getInstance().report(EventType.c_login_fail);
            // The account type was set by the sending method: 701 by i4399Login, 301 by qqLogin,
            // 302 by alipayLogin and 303 by taobaoLogin.
            int loginType = vo.getAccountType();
            // A 701 failure with code 171 goes to process4399FailResult, which may reopen the
            // login page with a URL from the response instead of showing the failure toast.
            if (701 == loginType && response != null && response.getCode() == 171) {
                process4399FailResult(response);
            } else {
                ToastUtil.showToast( response == null ? "服务器无响应" : response.getMessage());
                // A QQ failure restarts the page through startLogin with the stored info and
                // request code, skipping the QQ dialog; every other type drops back to manual
                // login.
                if (301 == loginType) {
                    retryCurrentLogin();
                } else {
                    AccountUtil.switchToManualLogin();
                }
            }
            // Runs on every failure branch, so the indicator shown by the sending method is always
            // hidden.
            loadingHandler.sendEmptyMessage(MSG_HIDE_LOADING);
        }
    };

    /**
     * Null means the asset has not been read yet; after the first isQqWhitelisted call it holds
     * the cached result.
     */
    private static Boolean qqWhitelisted = null;

    /**
     * 根据source获取第三方登陆配置信息
     * @param source
     * @return
     */
    public static ThirdPartyInfo getThirdPartyInfoBySource(String source) {
        try {
            if (StringUtils.isNotEmpty(source)) {
                Set<String> keys = ThirdPartyLoginConfig.thirdPartyList.keySet();
                for (String key : keys) {
                    // Only the key is lowercased, so source must already be lowercase: key "QQ"
                    // matches "qq" but not "Qq". An empty source, no match or any exception all
                    // return null.
                    if (key.toLowerCase().equals(source)) {
                        return ThirdPartyLoginConfig.getThirdPartyInfo(key);
                    }
                }
            }
        } catch (Exception e) {
            Logger.error(LOG_TAG, "getThirdPartyInfoBySource", "获取 " + source + " 配置失败：" + e.getMessage());
        }
        return null;
    }

    /**
     * 重试当前登陆
     */
    public static void retryCurrentLogin() {
        // Needs an earlier launchLogin, startLogin or dispatchLogin call to have set
        // currentThirdPartyInfo; the QQ dialog is not shown again.
        startLogin(currentThirdPartyInfo, currentRequestCode);
    }

    /**
     * 启动登陆
     * @param activity
     * @param thirdPartyInfo
     * @param requestCode
     * @param callback
     */
    public static void launchLogin(Activity activity, ThirdPartyInfo thirdPartyInfo, int requestCode, Callback<Integer> callback) {
        // The info and request code are stored before branching, so a later retry or fallback from
        // the dialog path reuses them.
        currentThirdPartyInfo = thirdPartyInfo;
        currentRequestCode = requestCode;
        // The comparison is case-insensitive here, unlike in dispatchLogin.
        if (currentThirdPartyInfo.getSource().toLowerCase().equals("qq")) {
            QqLoginDialog dialog = new QqLoginDialog.Builder(activity)
                .setDismissCallback(callback)
                .setThirdPartyInfo(currentThirdPartyInfo)
                .build();
            dialog.show();
        } else {
            startLogin(currentThirdPartyInfo, currentRequestCode);
        }
    }

    private static void startLogin(ThirdPartyInfo thirdPartyInfo, int requestCode) {
        currentThirdPartyInfo = thirdPartyInfo;
        currentRequestCode = requestCode;
        if (TrustDomain.isUrlFromTrustDomain(currentThirdPartyInfo.buildLoginUrl(), false)) { // 判断url是否在可信域名中
            // Set only when the page is actually opened; an untrusted URL resets it to false and
            // shows a toast instead.
            GlobalVars.isJumpToH5FromWidget = true; // 登陆控件界面跳转至h5的标记为true
            JumpUtils.openThirdPartyLogin(currentThirdPartyInfo);
        } else {
            GlobalVars.isJumpToH5FromWidget = false; // 登陆地址不可信, 将变量值改为 false
            showLoginUnavailableToast();
        }
    }

    /**
     * Updates currentThirdPartyInfo but not currentRequestCode. Sources are matched
     * case-sensitively, and an empty or unknown source does nothing, not even show the loading
     * indicator. Only the QQ path uses closeAll.
     */
    public static void dispatchLogin(ThirdPartyInfo thirdPartyInfo, LoginVo loginVo, boolean closeAll) {
        currentThirdPartyInfo = thirdPartyInfo;
        String source = currentThirdPartyInfo == null ? null : currentThirdPartyInfo.getSource();
        if (StringUtils.isNotEmpty(source)) {
            if (source.equals("qq")) {
                qqLogin(loginVo, closeAll);
            } else if (source.equals("taobao")) {
                taobaoLogin(loginVo);
            } else if (source.equals("alipay")) {
                alipayLogin(loginVo);
            } else if (source.equals("4399")) {
                i4399Login(loginVo);
            }
        }
    }

    /**
     * 处理授权登陆
     * @param thirdPartyInfo
     * @param data
     */
    public static void handleAuthResult(final ThirdPartyInfo thirdPartyInfo, JSONObject data, boolean closeAll) {
        String token, _4399Uid, username;
        boolean authSuccess = false;
        LoginVo loginVo = new LoginVo();
        try {
            // The "4399" source needs state, uid and username; if any is missing, getString throws
            // and authSuccess stays false. Only state and uid have to be non-empty.
            if (thirdPartyInfo.getSource().equals("4399")) {
                token = data.getString("state");
                _4399Uid = data.getString("uid");
                username = data.getString("username");
                authSuccess = StringUtils.isNotEmpty(token) && StringUtils.isNotEmpty(_4399Uid);
                loginVo.setAccount(username);
                loginVo.setToken(token);
                loginVo.set3rdPartyUid(_4399Uid);
            } else {
                // Other sources read their token from the key given by getInterceptKey().
                token = data.getString(thirdPartyInfo.getInterceptKey());
                authSuccess = StringUtils.isNotEmpty(token);
                loginVo.setToken(token);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // A JSONException lands here too, because authSuccess is still false.
        if (!authSuccess) { // 授权失败
            ToastUtil.showToast("授权登录失败");
            SdkViewCtrl.getInstance().closeAll();
            AccountUtil.switchToManualLogin();
        } else { // 授权成功
            dispatchLogin(thirdPartyInfo, loginVo, closeAll);
        }
    }

    /**
     * 4399登陆
     * @param loginVo
     */
    public static void i4399Login(final LoginVo loginVo) {
        Logger.debug(LOG_TAG, "i4399Login", "");
        // Views are closed but the login widgets are not cleared, unlike the alipay and taobao
        // paths.
        SdkViewCtrl.getInstance().closeAll();
        loadingHandler.sendEmptyMessage(MSG_SHOW_LOADING);
        // 701 is what onFailure checks to decide on process4399FailResult.
        loginVo.setAccountType(701);
        loginVo.setSecurityType(0);
        WidgetRequestCtrl.login(loginVo, widgetRequestListener);
    }

    /**
     * QQ登陆
     */
    private static void qqLogin(final LoginVo loginVo, boolean closeAll) {
        Logger.debug(LOG_TAG, "qqLogin", "");
        // Without closeAll the current widgets and views stay open under the loading indicator.
        if (closeAll) {
            LoginWidgetManager.clearAllWidgets();
            SdkViewCtrl.getInstance().closeAll();
        }
        loadingHandler.sendEmptyMessage(MSG_SHOW_LOADING);
        // 301 makes a failed request retry the QQ page in onFailure.
        loginVo.setAccountType(301);
        loginVo.setSecurityType(0);
        WidgetRequestCtrl.login(loginVo, widgetRequestListener);
    }

    /**
     * 4399接口调用失败结果
     * @param response
     */
    private static void process4399FailResult(ApiResponse response) {
        // Repeats the caller's check, so any other caller with a different or missing response
        // falls back to manual login.
        if (response == null || response.getCode() != 171) {
            AccountUtil.switchToManualLogin();
            return;
        }
        String loginUrl = null;
        JSONObject data = response.getData();
        if (data != null && data.has("loginUrl")) {
            try {
                loginUrl = data.getString("loginUrl");
                // If decoding throws after getString succeeded, loginUrl keeps the raw, undecoded
                // value, which is still used below.
                loginUrl = URLDecoder.decode(loginUrl, "utf-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (StringUtils.isEmpty(loginUrl)) {
            Logger.error(LOG_TAG, "process4399FailResult", "返回的登陆地址为空");
            // With no usable URL, the login view is reopened with the last stored request code.
            JumpUtils.openLoginView(currentRequestCode);
            ToastUtil.showToast("服务器响应异常");
        } else {
            ThirdPartyInfo thirdPartyInfo = ThirdPartyLoginConfig.getThirdPartyInfo("4399");
            // The URL from the response replaces the configured one, and request code 300 also
            // becomes the new currentRequestCode.
            thirdPartyInfo.setLoginUrl(loginUrl);
            startLogin(thirdPartyInfo, 300);
        }
    }

    /**
     * 支付宝登陆
     */
    private static void alipayLogin(final LoginVo loginVo) {
        LoginWidgetManager.clearAllWidgets();
        SdkViewCtrl.getInstance().closeAll();
        loadingHandler.sendEmptyMessage(MSG_SHOW_LOADING);
        // Account type 302 reaches widgetRequestListener, where it takes the manual-login fallback
        // on failure.
        loginVo.setAccountType(302);
        loginVo.setSecurityType(0);
        WidgetRequestCtrl.login(loginVo, widgetRequestListener);
    }

    /**
     * qq的白名单让其进行登陆
     * @return
     */
    public synchronized static boolean isQqWhitelisted() {
        // The method is synchronized and the result is cached, so the asset is read at most once.
        // The flag is set to false before reading, so an IOException leaves a cached false and the
        // file is not tried again.
        if (qqWhitelisted == null) {
            BufferedReader reader = null;
            qqWhitelisted = false;
            try {
                reader = new BufferedReader(new InputStreamReader(ToastUtil.openAsset(QQ_LOGIN_WHITELIST_PATH)));
                String line = reader.readLine();
                while (line != null) {
                    try {
                        // Each line must be a bare integer game id; text such as " 12" with spaces
                        // fails to parse and is skipped, and the loop stops at the first matching
                        // id.
                        int gameId = Integer.valueOf(line);
                        if (gameId == GlobalVars.gameParam.getGameId()) {// 是qq白名单中的游戏
                            qqWhitelisted = true;
                            break;
                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    line = reader.readLine();
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return qqWhitelisted;
    }

    /**
     * 登陆成功结束流程
     */
    private static void handleLoginSuccessExit(ApiResponse response, final LoginVo vo) {
        // Alpha is checked first, then closed, so the login result is posted only when the server
        // reports open and not alpha.
        GlobalVars.isOpen = response.isOpen(); // 是否是open模式
        GlobalVars.isAlpha = response.isAlpha(); // 是否是alpha模式
        if (GlobalVars.isAlpha) {
            AccountUtil.startAlphaTest();
        } else if (!GlobalVars.isOpen) {
            AccountUtil.onServerClosed();
        } else {
            // Code 0 with the server message is posted first, then -600, and only then are the
            // callbacks flushed.
            CallbackListenerSets.postLoginResult(0, response.getMessage());
            CallbackListenerSets.postLoginResult(-600, "登录退出");
            CallbackListenerSets.flushLoginCallbacks();
            UploadLogController.startLogUpload();
            CommonService.currentNativeSourcePageInfo = null;
            GlobalVars.isSdkShowing = false;
        }
    }

    /**
     * 淘宝登陆
     */
    private static void taobaoLogin(final LoginVo loginVo) {
        LoginWidgetManager.clearAllWidgets();
        SdkViewCtrl.getInstance().closeAll();
        loadingHandler.sendEmptyMessage(MSG_SHOW_LOADING);
        // Taobao uses account type 303, which onFailure handles like the alipay type, with manual
        // login.
        loginVo.setAccountType(303);
        loginVo.setSecurityType(0);
        WidgetRequestCtrl.login(loginVo, widgetRequestListener);
    }

    /**
     * A source with no prefix below, such as "4399", gets the plain message with no product name.
     */
    private static void showLoginUnavailableToast() {
        String source = currentThirdPartyInfo.getSource();
        String toastProfix = "登录暂时不可用";
        if ("qq".equals(source)) {
            toastProfix = "QQ" + toastProfix;
        } else if ("alipay".equals(source)) {
            toastProfix = "支付宝" + toastProfix;
        } else if ("taobao".equals(source)) {
            toastProfix = "淘宝" + toastProfix;
        }
        ToastUtil.showToast(toastProfix);
    }

    /**
     * 进入账号初始化登陆流程
     */
    private static void enterInitLoginInfoWidget(final ApiResponse response, final LoginVo vo) {
        // The widget is opened only while the login widget flow is active; otherwise only an error
        // is logged.
        if (GlobalVars.isUsingLoginWidget) {
            InitLoginInfoLayoutCtrl.setLoginResponse(response);
            InitLoginInfoLayoutCtrl.setLoginVo(vo);
            // On success the original login response captured here is used, not the result passed
            // to the listener.
            InitLoginInfoLayoutCtrl.setListener(new LoginCallback() {

                @Override
                public void onSuccess(ApiResponse result, LoginVo vo) {
                    LoginWidgetManager.clearAllWidgets();
                    // 使用进入初始化流程前的登录响应
                    handleLoginSuccessExit(response, vo);
                }

                @Override
                public void onFailure(ApiResponse result, LoginVo vo) {
                    // Failure only reports the event; views and login state are left unchanged.
                    EventReporter.getInstance().report(EventType.c_login_fail); // 上报登陆失败统计
                }
            });

            Logger.debug(LOG_TAG, "enterInitLoginInfoWidget", "登录进入“简版”初始化UC用户名及密码的界面");
            SdkViewCtrl.getInstance().runWithActivity(new UniversalCallback<Activity>() {
                @Override
                public void callback(Integer resultCode, Activity activity) {
                    // These extras select the init-login-info view type, 8, when SdkViewCtrl shows
                    // the bundle.
                    Bundle bundle = new Bundle();
                    bundle.putString("from", "core");
                    bundle.putInt("activity_work_type", 5);
                    bundle.putInt("login_view_type", 8);
                    // The login widgets are made non-interactive before the view is shown, so they
                    // cannot take input while it is open.
                    LoginWidgetManager.setInteractive(false);
                    SdkViewCtrl.getInstance().show(bundle);
                }
            });
        } else {
            Logger.error(LOG_TAG, "enterInitLoginInfoWidget", "当前为非登录控件登录状态，不能进入初始化用户名及密码的页面");
        }
    }
}
