/*
 * Drives login through the device's SSO account, with the UC login widget as fallback. The
 * constructor checks SSO support and, when supported, loads the device account and arms an
 * automatic login check. showCurrent then auto-logs in, shows the AccountChooseLayout, or hands
 * over to UC login. A login runs as a chain: fetchCodeAndTokenThenLogin gets a dynamic code from
 * the server on a worker thread, AliyunAccountHelper exchanges it for an auth token, and
 * loginWithToken sends the token to WidgetRequestCtrl.login, whose loginListener routes the
 * outcome. When there is no device account, a Taobao tap first opens the SSO login activity, and
 * ssoResultListener resumes the chain from onActivityResult.
 */
package cn.uc.gamesdk.core.view.widget.aliyun;

import android.accounts.Account;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import org.json.JSONObject;

import cn.uc.gamesdk.core.callback.CallbackListenerSets;
import cn.uc.gamesdk.core.control.AccountUtil;
import cn.uc.gamesdk.core.control.PromptCtrl;
import cn.uc.gamesdk.core.control.UploadLogController;
import cn.uc.gamesdk.core.control2.SdkViewCtrl;
import cn.uc.gamesdk.core.event.EventReporter;
import cn.uc.gamesdk.core.event.EventType;
import cn.uc.gamesdk.core.view.widget.config.BaseConfig;
import cn.uc.gamesdk.core.view.widget.controls.BaseRoundLayout;
import cn.uc.gamesdk.core.view.widget.ctrl.AbsLoginWidgetCtrl;
import cn.uc.gamesdk.core.view.widget.ctrl.LoginResultHandler;
import cn.uc.gamesdk.core.view.widget.loginwidget.LoginWidgetManager;
import cn.uc.gamesdk.core.view.widget.loginwidget.WidgetFinishObservable;
import cn.uc.gamesdk.core.view.widget.loginwidget.logininfo.LoginCallback;
import cn.uc.gamesdk.core.view.widget.loginwidget.logininfo.WidgetRequestCtrl;
import cn.uc.gamesdk.iface.Listener.SdkCallbackListener;
import cn.uc.gamesdk.lib.common.ToastUtil;
import cn.uc.gamesdk.lib.cache.AccountCache;
import cn.uc.gamesdk.lib.model.AccountConfigItem;
import cn.uc.gamesdk.lib.log.Logger;
import cn.uc.gamesdk.lib.net.ApiClient;
import cn.uc.gamesdk.lib.net.ApiResponse;
import cn.uc.gamesdk.lib.state.AppState;
import cn.uc.gamesdk.lib.global.GlobalVars;
import cn.uc.gamesdk.lib.global.LoginVo;
import cn.uc.gamesdk.lib.global.UniversalCallback;
import cn.uc.gamesdk.lib.util.StringUtils;
import cn.uc.gamesdk.service.CommonService;

public class AliyunLoginCtrl extends AbsLoginWidgetCtrl implements LoginResultHandler {

    private static final String TAG = "AliyunLoginCtrl";
    /**
     * 阿里云登录自定义code
     */
    public static final int REQUEST_CODE_SSO = 0x201;
    /**
     * Set only by a Taobao-row tap and cleared once the SSO activity is launched. Without a device
     * account, only a tapped login opens the SSO screen; any other attempt fails.
     */
    private boolean awaitingSsoResult = false;

    /**
     * 用户客户端账号
     */
    private Account account;

    /**
     * 控制是自动登录还是试图登录
     */
    boolean autoLogin = false;
    /**
     * 登录界面完成后是否需要检查自动登录
     */
    boolean needCheckAutoLogin = false;

    /**
     * 是否正在登录，若正在登录中则防止重复调用登录
     */
    boolean loggingIn = false;

    /**
     * 是否支持SSO登录
     */
    boolean ssoSupported = false;

    /**
     * closeAll之后的finish需要携带
     */
    static WidgetFinishObservable.OnWidgetFinishListener FINISH_LISTENER = new WidgetFinishObservable.OnWidgetFinishListener() {
        // Re-obtains this controller as widget 300 for the finishing activity and shows it with
        // the auto-login check turned off. Coming back therefore never starts an automatic login.
        @Override
        public void onFinish(Activity currentWidgetActivity) {
            Logger.debug(TAG, "onFinish", "");
            AliyunLoginCtrl ctrl = (AliyunLoginCtrl) LoginWidgetManager.getOrCreateWidget(300, currentWidgetActivity);
            ctrl.needCheckAutoLogin = false;
            ctrl.showCurrent();
        }
    };

    /**
     * Without an activity, ssoSupported stays false and showCurrent always routes to UC login.
     */
    public AliyunLoginCtrl(Activity activity, UniversalCallback<Activity> finishCallback) {
        super(activity, finishCallback);
        Logger.debug(TAG, "AliyunLoginCtrl", "");
        if (this.activity != null) {
            ssoSupported = AliyunAccountHelper.isSsoSupported(this.activity);
            if (ssoSupported) {
                loadAccount();
                needCheckAutoLogin = true;
            }
        }
    }

    @Override
    protected BaseConfig createConfig() {
        return null;
    }

    @Override
    public BaseRoundLayout createLayout(int widgetType) {
        // No choice layout is built when SSO is unsupported. Row taps reach chooseCallback.
        return ssoSupported ? new AccountChooseLayout(activity, widgetType, chooseCallback) : null;
    }

    @Override
    public synchronized boolean showCurrent() {
        // A passing auto-login check or the UC hand-off clears needCheckAutoLogin. When the check
        // fails, the method returns through super.showCurrent with the flag still set, so the next
        // call checks again.
        Logger.debug(TAG, "showView", "isOSSupport：" + ssoSupported + " isNeedCheckAutoLogin：" + needCheckAutoLogin);
        if (!ssoSupported) {
            showUcLogin();
        } else {
            if (needCheckAutoLogin && canAutoLogin()) {
                startLogin();
            } else {
                return super.showCurrent();
            }
        }
        needCheckAutoLogin = false;
        return false;
    }

    private UniversalCallback<View> chooseCallback = new UniversalCallback<View>() {
        @Override
        public void callback(Integer hashCode, View v) {
            // Dispatches on the codes AccountChooseLayout sends; any other code is ignored.
            switch (hashCode) {
                case ChooseClickCodes.TAOBAO_CLICK:
                    // 点击淘宝账号时
                    Logger.debug(TAG, "", "click  aliyun login");
                    // A tap while loggingIn is true is dropped, so two login chains never run at
                    // once from taps.
                    if (loggingIn) {
                        Logger.error(TAG, "", "login aborded");
                    } else {
                        // awaitingSsoResult lets the chain open the SSO login screen when there is
                        // no device account. autoLogin false keeps the auto-login prompt out of
                        // this user-started login.
                        awaitingSsoResult = true;
                        autoLogin = false;
                        startLogin();
                    }
                    break;
                case ChooseClickCodes.UC_CLICK:
                    // 点击UC账号时
                    Logger.debug(TAG, "", "click  uc login");
                    // closeAll之后的finish需要携带
                    WidgetFinishObservable.registerObserver(60, FINISH_LISTENER);
                    AppState.setNeedRelogin(true);
                    showUcLogin();
                    break;
            }
        }
    };

    /**
     * 启动UC登录
     */
    private void showUcLogin() {
        // Widget 60 is obtained and shown before finishAll runs. This path is used both when SSO
        // is unsupported and on a UC-row tap.
        LoginWidgetManager.getOrCreateWidget(60, activity).showCurrent();
        finishAll();
    }

    /**
     * SSO登录
     */
    private void startLogin() {
        // loggingIn blocks further Taobao taps. Resetting ignoreLoginResult lets this attempt's
        // result through even if an earlier auto-login was cancelled.
        Logger.debug(TAG, "login", "");
        handler.sendEmptyMessage(1);
        loggingIn = true;
        ignoreLoginResult = false;
        fetchCodeAndTokenThenLogin();
    }

    /**
     * 查看是否有可临时登录的账号
     */
    private boolean canAutoLogin() {
        Logger.debug(TAG, "isCanAutoLogin", "");
        // autoLogin is recomputed on every call and also decides whether showAutoPrompt and
        // dismissAutoPrompt act. Example: isUcLogin false and isMobileGame true give false
        // whatever the account; isMobileGame false with a loaded account gives true.
        autoLogin = false;
        if (ssoSupported) {
            boolean uc_login = AppState.isUcLogin();
            boolean mobile_game = AppState.isMobileGame();
            autoLogin = (uc_login || !mobile_game) && (account != null);
        }

        return autoLogin;
    }

    private SdkCallbackListener<Boolean, Bundle> ssoResultListener = new SdkCallbackListener<Boolean, Bundle>() {

        @Override
        public Object callback(int action, Object data) {
            Bundle params = (Bundle) data;
            // 13: onActivityResult 回调
            if (action == 13) {
                Logger.debug(TAG, "actionListener.callback", "onActivityResult");
                int requestCode = params.getInt("requestCode");
                // Only the result for REQUEST_CODE_SSO is handled. Other request codes leave this
                // listener registered.
                if (requestCode == REQUEST_CODE_SSO) {
                    int resultCode = params.getInt("resultCode");
                    // The account is reloaded so an account added during SSO login is picked up.
                    // If it is still null, awaitingSsoResult is already cleared, so the chain
                    // fails instead of reopening the SSO screen.
                    if (resultCode == Activity.RESULT_OK) {
                        // 登录成功后重新获取用户信息
                        loadAccount();
                        // 获取code并登录
                        fetchCodeAndTokenThenLogin();
                    } else {
                        onLoginFail("账号未登录");
                    }
                    // Cleared after a matching result either way, so the listener handles exactly
                    // one SSO result.
                    SdkViewCtrl.getInstance().setGameEventListener((SdkCallbackListener) null);
                }
            }
            return false;
        }
    };

    /**
     * 获取Token的回调
     */
    private UniversalCallback<String> tokenCallback = new UniversalCallback<String>() {

        @SuppressLint("NewApi")
        @Override
        public void callback(Integer hashcode, String token) {
            // Runs on the UI thread from the token task. A null token ends the attempt through
            // onLoginFail.
            if (token != null) {
                loginWithToken(token);
            } else {
                onLoginFail("获取token失败");
            }
        }
    };

    /**
     * 基于Token的登录
     */
    @SuppressLint("NewApi")
    private void loginWithToken(String token) {
        // A missing account also fails here, since its name is the login account.
        if (token != null && account != null) {
            LoginVo vo = new LoginVo();
            vo.setAccount(account.name);
            vo.setToken(token);
            startAccountLogin(vo);
        } else {
            onLoginFail("缺少登录参数");
        }
    }

    /**
     * 正式调用登录接口
     */
    private void startAccountLogin(LoginVo vo) {
        // Account type 702 is the same key dismissAutoPrompt uses to look up the welcome display
        // name.
        vo.setAccountType(702);
        vo.setSecurityType(0);
        vo.setLoginFrom(1);
        WidgetRequestCtrl.login(vo, loginListener);
    }

    private LoginCallback loginListener = new LoginCallback() {

        @Override
        public void onSuccess(ApiResponse response, LoginVo vo) {
            Logger.debug(TAG, "", "onSuccess：" + response.getResponseString());
            // Results that arrive after the user cancelled the auto-login prompt are dropped.
            if (!ignoreLoginResult) {
                onLoginSuccess(response);
            }
        }

        @Override
        public void onFailure(ApiResponse response, LoginVo vo) {
            Logger.debug(TAG, "", "onError：" + response.getResponseString());
            // Every failure reports the event and resets the global login flags. For response code
            // -11, the toast and the return to the choice screen are skipped.
            EventReporter.getInstance().report(EventType.c_login_fail);
            AppState.setNeedRelogin(true);
            GlobalVars.isInLogining = false;
            if (response.getCode() != -11) {

                String errMsg = "阿里云账号登录失败";
                if (response != null) {
                    errMsg = response.getMessage();
                }
                // 提示
                onLoginFail(errMsg);
            }
        }
    };

    /**
     * Set true when the user cancels the auto-login prompt and cleared by startLogin. onSuccess
     * and onLoginResult both check it.
     */
    boolean ignoreLoginResult = false;

    /**
     * 登录成功
     */
    private void onLoginSuccess(ApiResponse response) {
        Logger.debug(TAG, "onLoginSuccess", "");
        // 已登录成功判断
        if (!response.isSuccess()) {
            String errMsg = "服务器无响应";
            if (response != null) {
                errMsg = response.getMessage();
            }
            onLoginFail(errMsg);
        } else {

            // On success, all SDK views close, handler message 2 is sent, and the result is posted
            // before cached widgets are cleared and the SDK view finishes.
            SdkViewCtrl.getInstance().closeAll();
            handler.sendEmptyMessage(2);
            onLoginResult(response);
            LoginWidgetManager.clearAllWidgets();
            SdkViewCtrl.getInstance().finish();
        }
    }

    /**
     * 获取动态验证码
     */
    @SuppressLint("NewApi")
    private void fetchDynamicCode(final UniversalCallback<String> callback) {
        Logger.debug(TAG, "getDynamicCode", "");
        // The prompt text is the display name stored for this account's name, or empty if there is
        // none. account must be non-null here, which fetchCodeAndTokenThenLogin ensures.
        AccountConfigItem cfg = AccountCache.getAccountConfigDao().findBy("account", account.name);
        String loadingMsg = "";
        if (cfg != null) {
            loadingMsg = cfg.displayName;
        }
        showAutoPrompt(loadingMsg);
        // The request runs on a new thread, and onLoginFail and the callback both run on it. A
        // null or empty code stops the chain at the caller.
        new Thread() {
            @Override
            public void run() {
                String dynamicCode = null;
                ApiClient client = new ApiClient();
                ApiResponse response = client.request("ali.getYunOSDynamicCode", null, "core_4.0.6");
                if (response != null && response.isSuccess()) {
                    JSONObject json = response.getData();
                    dynamicCode = json.optString("code");
                } else {
                    String errMsg = "获取动态验证码失败";
                    if (response != null) {
                        errMsg = response.getMessage();
                    }
                    onLoginFail(errMsg);
                }
                Logger.debug(TAG, "getDynamicCode", "dynamicCode：" + (dynamicCode != null ? "***" : null));
                callback.callback(-2, dynamicCode);
            }
        }.start();
    }

    /**
     * 登录失败
     */
    private void onLoginFail(String errMsg) {
        // A null or empty message shows no toast, as when the user cancels the prompt. The method
        // clears loggingIn, closes any prompt without a welcome, and shows the choice UI again.
        Logger.debug(TAG, "onLoginFail", "errMsg:" + errMsg);
        if (StringUtils.isNotEmpty(errMsg)) {
            ToastUtil.show(errMsg);
        }
        handler.sendEmptyMessage(2);
        loggingIn = false;
        dismissAutoPrompt(false);
        showChooseAccountUI();
    }

    /**
     * 根据是否自动登录 决定是否显示自动登录提示语
     */
    private void showAutoPrompt(String promptMsg) {
        Logger.debug(TAG, "checkShowAutoPrompt", "");
        // Acts only for automatic logins. The cancel callback marks later results as ignorable and
        // returns the user to the choice screen.
        if (autoLogin) {
            PromptCtrl.startAuthAutoLoginPrompt(promptMsg);
            AccountUtil.loginCallback = new UniversalCallback<Object>() {
                @Override
                public void callback(Integer hashcode, Object v) {
                    // 取消自动登录，回到账号选择
                    ignoreLoginResult = true;
                    onLoginFail((String) null);
                }
            };
        }
    }

    /**
     * 关闭自动登录提示，成功时切换为欢迎语
     */
    private void dismissAutoPrompt(boolean withWelcome) {
        Logger.debug(TAG, "checkDissmissAutoPrompt", "");
        // Does nothing for user-started logins. With withWelcome the prompt switches to a welcome
        // using config 702's display name; otherwise it closes.
        if (autoLogin) {
            GlobalVars.isLoginInteractionMode = false;
            if (withWelcome) {
                AccountConfigItem cfg = AccountCache.getAccountConfigDao().find(702);
                PromptCtrl.changeToWelcomeMsgForUcOrTicket(cfg.displayName);
            } else {
                PromptCtrl.dismissLoginPrompt();
            }
        }
    }

    /**
     * 获取本机默认阿里云账号
     */
    @SuppressLint("NewApi")
    private void loadAccount() {
        // Null when the device has no account of the SSO type.
        account = AliyunAccountHelper.getYunOSAccount(activity);
    }

    /**
     * 显示账号选择UI
     */
    private void showChooseAccountUI() {
        Logger.debug(TAG, "showChooseAccountUI", "");
        // Builds the layout as widget type 300 only if none exists yet, then routes through
        // showCurrent.
        if (currentLayout == null) {
            currentLayout = obtainLayout(300);
        }
        showCurrent();
    }

    /**
     * 有账号时获取动态码和Token后登录，无账号时先启动SSO登录界面
     */
    protected void fetchCodeAndTokenThenLogin() {
        Logger.debug(TAG, "fetchCodeAndTokenThenLogin", "");
        // Message 1 is sent here as well because the SSO-result path reaches this method without
        // going through startLogin.
        handler.sendEmptyMessage(1);
        if (account != null) {
            fetchDynamicCode(new UniversalCallback<String>() {
                @Override
                public void callback(Integer hashcode, String dynamicCode) {
                    if (!StringUtils.isEmpty(dynamicCode)) {
                        AliyunAccountHelper.fetchAuthToken(account, dynamicCode, activity, tokenCallback);
                    }
                }
            });
        } else if (awaitingSsoResult) {
            handler.sendEmptyMessage(2);
            // The listener is registered before the activity starts so its result is caught.
            // awaitingSsoResult is then cleared, so a later entry with no account fails.
            SdkViewCtrl.getInstance().setGameEventListener(ssoResultListener);
            AliyunAccountHelper.startLoginActivity(activity, REQUEST_CODE_SSO);
            awaitingSsoResult = false;
        } else {
            String errorMsg = "阿里云账号不存在";
            onLoginFail(errorMsg);
        }
    }

    @Override
    public void onLoginResult(ApiResponse result) {
        // Only a successful response acts. Alpha takes precedence over a closed server. Only an
        // open, non-alpha game posts results 0 and -600, flushes the callbacks and starts log
        // upload.
        if (activity == null || ignoreLoginResult) {
            return;
        }
        if (result != null && result.isSuccess()) {
            GlobalVars.isOpen = result.getGameInfo().isOpen;
            GlobalVars.isAlpha = result.isAlpha();
            if (GlobalVars.isAlpha) {
                AccountUtil.startAlphaTest();
            } else if (!GlobalVars.isOpen) {
                AccountUtil.onServerClosed();
            } else {
                dismissAutoPrompt(true);
                CallbackListenerSets.postLoginResult(0, result.getMessage());
                CallbackListenerSets.postLoginResult(-600, "登录退出");
                CallbackListenerSets.flushLoginCallbacks();
                UploadLogController.startLogUpload();
                CommonService.currentNativeSourcePageInfo = null;
                GlobalVars.isSdkShowing = false;
            }
        }
    }

    /**
     * The first callback argument that AccountChooseLayout passes to chooseCallback.
     */
    public static class ChooseClickCodes {
        public static final int TAOBAO_CLICK = 256;
        public static final int UC_CLICK = 257;
    }
}
