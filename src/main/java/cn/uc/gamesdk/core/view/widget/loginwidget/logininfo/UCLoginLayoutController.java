/*
 * Drives the UC account login panel: it builds a UCLoginLayout for widget type 61, 62 or any other
 * type from layered JSON or built-in configs, prefills the username and password from cached
 * accounts, and sends the login request with an optional captcha step. Account values live both in
 * this controller's fields and in the layout's text boxes; setUsername and setPassword post view
 * updates through handler, while getUsername and getPassword read the boxes back. A successful
 * login finishes through handleLoginResult and clearAllWidgets, or, for random passwords, goes
 * through decidePasswordUpdate to the password-update widget. Other buttons hand control to
 * register, phone, third-party, forget-password or captcha widgets, and widgetResultCallback
 * brings this panel back when they report. Most clicks also record a stats event chosen by widget
 * type.
 */
package cn.uc.gamesdk.core.view.widget.loginwidget.logininfo;

import android.app.Activity;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import cn.uc.gamesdk.core.event.EventReporter;
import cn.uc.gamesdk.core.event.EventType;
import cn.uc.gamesdk.core.callback.CallbackListenerSets;
import cn.uc.gamesdk.core.control.AccountUtil;
import cn.uc.gamesdk.core.control.CaptchaController;
import cn.uc.gamesdk.core.control.ThirdPartyLoginHelper;
import cn.uc.gamesdk.core.control.UploadLogController;
import cn.uc.gamesdk.core.login.CaptchaManager;
import cn.uc.gamesdk.core.login.LoginFacade;
import cn.uc.gamesdk.core.login.PasswordPolicy;
import cn.uc.gamesdk.core.view.JumpUtils;
import cn.uc.gamesdk.core.view.LoadingIndicator;
import cn.uc.gamesdk.core.view.widget.captcha.CaptchaType;
import cn.uc.gamesdk.core.view.widget.config.BaseConfig;
import cn.uc.gamesdk.core.view.widget.config.ButtonConfig;
import cn.uc.gamesdk.core.view.widget.config.TextConfig;
import cn.uc.gamesdk.core.view.widget.config.ThirdPartyInfo;
import cn.uc.gamesdk.core.view.widget.config.ThirdPartyLoginConfig;
import cn.uc.gamesdk.core.view.widget.controls.BaseRoundLayout;
import cn.uc.gamesdk.core.view.widget.controls.InputWidget;
import cn.uc.gamesdk.core.view.widget.ctrl.AbsLoginWidgetCtrl;
import cn.uc.gamesdk.core.view.widget.ctrl.Callback;
import cn.uc.gamesdk.core.view.widget.loginwidget.LoginWidgetManager;
import cn.uc.gamesdk.core.view.widget.loginwidget.WidgetFinishObservable;
import cn.uc.gamesdk.core.view.widget.loginwidget.config.UCLoginLayoutConfig;
import cn.uc.gamesdk.core.view.widget.loginwidget.layout.AccountHistoryWidget;
import cn.uc.gamesdk.core.view.widget.loginwidget.layout.UCLoginLayout;
import cn.uc.gamesdk.core.view.widget.loginwidget.b.PhoneQuickLogin;
import cn.uc.gamesdk.lib.model.LocalAccount;
import cn.uc.gamesdk.lib.model.QqAccount;
import cn.uc.gamesdk.lib.model.ThirdPartyAccount;
import cn.uc.gamesdk.lib.cache.AccountCache;
import cn.uc.gamesdk.lib.config.SwitchConfig;
import cn.uc.gamesdk.lib.common.ToastUtil;
import cn.uc.gamesdk.lib.global.GlobalVars;
import cn.uc.gamesdk.lib.global.LoginVo;
import cn.uc.gamesdk.lib.global.UniversalCallback;
import cn.uc.gamesdk.lib.log.Logger;
import cn.uc.gamesdk.lib.log.StatsReporter;
import cn.uc.gamesdk.lib.net.ApiResponse;
import cn.uc.gamesdk.lib.state.AppState;
import cn.uc.gamesdk.lib.util.NetworkUtil;
import cn.uc.gamesdk.lib.util.StringUtils;
import cn.uc.gamesdk.service.CommonService;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * UC账户信息输入布局控制类
 * 包含历史登录、一键注册、快速注册三种布局，以及手机和第三方登录入口
 */
public class UCLoginLayoutController extends  AbsLoginWidgetCtrl {
    /**
     * Log tag passed to every Logger.log call in this class.
     */
    private final static String TAG = "UCLoginlayoutCtrl";
    /**
     * Asset path of the base config read by loadBaseConfig; the three paths below are layered on
     * top of that base by the history, one-key and quick loaders.
     */
    private final static String UC_LOGIN_CONFIG_PATH = "conf/widgetconf/ucLogin.json";
    private final static String HISTORY_LOGIN_CONFIG_PATH = "conf/widgetconf/ucHistoryLogin.json";
    private final static String ONEKEY_LOGIN_CONFIG_PATH="conf/widgetconf/ucOnekeyLogin.json";
    private final static String QUICK_LOGIN_CONFIG_PATH="conf/widgetconf/ucQuickLogin.json";
    /**
     * Parsed config JSON, held in static fields so all instances share it, and read lazily on
     * first use. A null result from readConfigJson leaves the field null, so the file is tried
     * again on the next load; a non-null object is kept for the life of the class and never
     * refreshed.
     */
    private static JSONObject cachedLoginJson = null;
    private static JSONObject cachedHistoryLoginJson = null;
    private static JSONObject cachedOnekeyLoginJson = null;
    private static JSONObject cachedQuickLoginJson = null;

    /**
     * 是否使用安全输入
     */
    private boolean securityEnabled = true;

    /**
     * 登录用户名
     */
    private String username = "";


    /**
     * 安全输入密码
     */
    private String securePassword = "";

    /**
     * Last login time of the prefilled or picked account, 0 when none; doLogin hands it to
     * isLoginExpired, which only uses it while securityEnabled is true.
     */
    private long lastLoginTime = 0;
    /**
     * 明文输入密码
     */
    private String plainPassword = "";

    /**
     * What codes sent to handler with sendEmptyMessage: SHOW before a login request goes out, HIDE
     * when a result arrives or before the captcha screen opens.
     */
    protected static final int MSG_LOADING_SHOW = 1;
    protected static final int MSG_LOADING_HIDE = 2;

    /**
     * 一键注册按钮单击事件监听器
     */
    private View.OnClickListener onLoginClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Wired as the reg button of type 61 only (see createLayout). The panel is hidden and
            // a loading text is shown before the phone quick-login probe starts; handleResult
            // undoes both.
            StatsReporter.addClickEvent("st_login_account_uc_ns_upsms_c");

            hideCurrent();

            // 显示Loading 加载框
            LoadingIndicator.showWithText(activity, LoginWidgetManager.getLocalizedString("checking_tel"));
            //试探性的方式进行一键注册登录
            PhoneQuickLogin.startQuickLogin(new UniversalCallback<ApiResponse>(){
                @Override
                public void callback(Integer resultCode, ApiResponse apiResponse) {
                    handleResult(resultCode, apiResponse);
                }

                // Outcome rules: a success with code 1 finishes the login here and returns. A
                // success with any other code, a failure, and a null result all fall through to
                // open register widget 105 with an error tip, and only the failure case carries
                // the server's code and message into that tip.
                private void handleResult(Integer code, ApiResponse result) {

                    // The loading box is hidden on every outcome, through a task posted to
                    // GlobalVars.globalHandler rather than inline.
                    GlobalVars.globalHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            LoadingIndicator.hide();
                        }
                    });
                    String msg = "";
                    // Stays -1 unless the result is a failure; a success with a code other than 1
                    // also keeps an empty message.
                    int errorCode = -1;
                    if (result != null) {
                        if (result.isSuccess()) {
                            switch (result.getCode()) {
                                case 1:
                                    switch (result.getCode()) {
                                        case 1:
                                            //隐藏登录窗口
                                            handler.sendEmptyMessage(MSG_LOADING_HIDE);
                                            // Without a random password, or with updates disabled
                                            // by PasswordPolicy, the login ends here; otherwise
                                            // decidePasswordUpdate may send the user to change it
                                            // first. A fresh LoginVo is passed, since this path
                                            // has no captcha of its own.
                                            if (!GlobalVars.isRandomPassword || PasswordPolicy.isUpdateDisabled()) {
                                                handleLoginResult(result);
                                                resetAfterLogin(new LoginVo());
                                                //关闭窗口栈
                                                LoginWidgetManager.clearAllWidgets();
                                            } else {
                                                resetAfterLogin(new LoginVo());
                                                decidePasswordUpdate(result, new LoginVo());
                                            }
                                            return;
                                        default:
                                            ToastUtil.show(result.getMessage());
                                            return;
                                    }
                                default:
                                    break;
                            }
                        } else {
                            errorCode = result.getCode();
                            msg = result.getMessage();
                        }
                    } else {
                        // A null result uses the localized default phone error text with code -1.
                        msg = LoginWidgetManager.getLocalizedString("phone_default_err");
                    }
                    // Runs for every outcome that reaches this point, including a success whose
                    // code is not 1.
                    restoreLayout();

                    // Tip for the register widget, built as message, comma, localized hint, then
                    // the code in brackets. Example: a failed result with message "busy" and code
                    // 5 gives "busy,<hint>(5)"; a null result gives the default phone error text
                    // followed by (-1).
                    String phoneErrStr = String.format("%s," + LoginWidgetManager.getLocalizedString("error_tips_to_register") + "(%d)",
                            msg, errorCode);

                    //一键注册失败,显示注册窗口
                    if (currentLayout != null) {
                        // With currentLayout null nothing further happens and no register widget
                        // opens; otherwise the panel is hidden and widget 105 is opened inside a
                        // task posted to handler.
                        hideCurrent();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Widget 105 is only used when it is a RegisterLayoutCtrl.
                                // widgetResultCallback is attached before showing it, so the
                                // register widget can bring this panel back when it reports.
                                AbsLoginWidgetCtrl ctrl = LoginWidgetManager.getOrCreateWidget(105, activity);
                                if (ctrl != null && ctrl instanceof RegisterLayoutCtrl) {
                                    RegisterLayoutCtrl regCtrl = (RegisterLayoutCtrl) ctrl;
                                    //添加回调
                                    regCtrl.setResultCallback(widgetResultCallback);
                                    //变更显示窗体
                                    regCtrl.showCurrent();
                                    // The tip is set only when the register widget already has a
                                    // view after showCurrent.
                                    if (regCtrl.getCurrentView() != null) {
                                        regCtrl.getCurrentView().setTips(phoneErrStr);
                                    }
                                }
                            }
                        });
                    }
                }
            });
        }
    };

    /**
     * 登录按钮单击事件监听器
     */
    protected View.OnClickListener onPrimaryLoginClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Login button handler for all three layouts: records the stats event, then logs in
            // with account type 0 and no result callback.
            UCLoginLayoutController.this.trackLoginClick();
            UCLoginLayoutController.this.startLogin(0);
        }
    };

    /**
     * 注册按钮单击事件监听器
     */
    private View.OnClickListener onRegisterClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Used as the reg button of type 62 and as the register link of other types.
            // Clickability is turned off for the length of this handler and turned back on at its
            // end.
            UCLoginLayoutController.this.trackRegisterClick();
            StatsReporter.addEvent("LW_TO_REGISTER_LAYOUT_B");
            v.setClickable(false);
            Logger.trackPageView("lw.uc.register.page.b", "", "");
            //隐藏登录窗口
            if (currentLayout != null) {
                hideCurrent();
                //显示注册窗口
                AbsLoginWidgetCtrl ctrl = null;
                //移动注册
                boolean networkAvailable = NetworkUtil.isNetworkAvailable(GlobalVars.context);

                // Register screen choice: widget 106 when the network is up and phone login is
                // enabled, otherwise widget 4.
                if (networkAvailable && PhoneQuickLogin.phoneLoginEnabled) {
                    ctrl = LoginWidgetManager.getOrCreateWidget(106, activity);
                } else {
                    //免费注册
                    ctrl = LoginWidgetManager.getOrCreateWidget(4, activity);
                }
                //显示注册布局
                if (ctrl instanceof RegisterLayoutCtrl) {
                    // Only a RegisterLayoutCtrl is shown; it gets widgetResultCallback so its
                    // result can restore this panel.
                    final RegisterLayoutCtrl regCtrl = (RegisterLayoutCtrl) ctrl;
                    //添加回调
                    regCtrl.setResultCallback(widgetResultCallback);
                    //变更显示窗体
                    regCtrl.showCurrent();

                    // refreshView is posted rather than called inline, so it runs as a handler
                    // task after showCurrent has been called.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            regCtrl.refreshView();
                        }
                    });
                }
            }
            v.setClickable(true);
        }
    };

    /**
     * 其他窗口返回时重新显示本窗口
     */
    protected UniversalCallback<Object> widgetResultCallback = new UniversalCallback<Object>() {
        @Override
        public void callback(Integer resultCode, Object data) {
            // Any result code and any data from the child widget restore this panel; neither value
            // is inspected.
            restoreLayout();
        }
    };

    /**
     * 忘记密码按钮单击事件监听器
     */
    protected View.OnClickListener onForgetPasswordClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Forget password: the GlobalVars flag marks the jump as coming from a widget before
            // the H5 page opens; nothing in this panel changes.
            trackForgetPassword();
            //跳转到H5页面找回密码
            GlobalVars.isJumpToH5FromWidget = true;
            JumpUtils.openPage("forget_pwd", null, null, "forget_pwd");
        }
    };

    public UCLoginLayoutController(Activity context, UniversalCallback<Activity> callback) {
        // Both the host activity and the callback go to the parent class unchanged.
        super(context, callback);
    }

    // 忘记密码埋点
    private void trackForgetPassword() {
        // All three UC login types record the same forget-password event; other types record
        // nothing.
        switch (getWidgetType()) {
            case 60:
                StatsReporter.addEvent("st_login_account_uc_forgetpasswd_c");
                break;
            case 61:
                StatsReporter.addEvent("st_login_account_uc_forgetpasswd_c");
                break;
            case 62:
                StatsReporter.addEvent("st_login_account_uc_forgetpasswd_c");
                break;
            default:
                break;
        }
    }

    /**
     * 修改密码完成后的登录结果回调
     */
    private LoginCallback createLoginResultListener(final ApiResponse result) {
        // The returned listener ignores the update widget's own response and, on success, applies
        // the original login result captured in result. onFailure is empty, so no login result is
        // applied when the update fails.
        return new LoginCallback() {
            @Override
            public void onSuccess(ApiResponse response, LoginVo loginVo) {
                handleLoginResult(result);
            }

            @Override
            public void onFailure(ApiResponse response, LoginVo loginVo) {
            }
        };
    }

    /**
     * 根据登录次数决定是否提示或强制修改随机密码
     */
    private void decidePasswordUpdate(ApiResponse result, LoginVo loginVo) {
        // Compares the stored login count with two policy thresholds, testing the force threshold
        // first. Example: with remind 3 and force 5, counts 0 to 2 finish the login at once, 3 and
        // 4 open the update widget as a reminder, and 5 or more open it with the exhausted flag
        // set.
        Logger.log(TAG, "decisionsPasswordUpdate",
                String.format("LoginCount=%d,Remind=%d,Force=%d", AppState.getLoginCount(),
                        PasswordPolicy.getRemindCount(), PasswordPolicy.getForceCount()));
        if (AppState.getLoginCount() >= PasswordPolicy.getForceCount()) {
            // The exhausted flag is static on UpdatePasswordLayoutCtrl and is set here, before
            // jumpToPasswordUpdate posts the task that shows the widget.
            UpdatePasswordLayoutCtrl.setRandomPasswordExhausted(true);
            jumpToPasswordUpdate(result);
        } else if (AppState.getLoginCount() >= PasswordPolicy.getRemindCount()) {
            UpdatePasswordLayoutCtrl.setRandomPasswordExhausted(false);
            jumpToPasswordUpdate(result);
        } else {
            // Below both thresholds the login finishes the same way as the non-random-password
            // path.
            handleLoginResult(result);
            resetAfterLogin(loginVo);
            LoginWidgetManager.clearAllWidgets();
        }
    }

    /**
     *跳转到修改密码
     */
    private void jumpToPasswordUpdate(final ApiResponse result) {
        // Widget 7 is created and shown inside a task posted to handler. Its login listener is set
        // through a static setter on UpdatePasswordLayoutCtrl before showCurrent, and only when
        // the widget is an UpdatePasswordLayoutCtrl.
        Logger.log(TAG, "jumpToPasswordUpdate", "");
        StatsReporter.addEvent("LW_CHANGEPASSWORD_CALL");
        handler.post(new Runnable() {
            @Override
            public void run() {
                AbsLoginWidgetCtrl ctrl = LoginWidgetManager.getOrCreateWidget(7, activity);
                if (ctrl != null && ctrl instanceof UpdatePasswordLayoutCtrl) {
                    UpdatePasswordLayoutCtrl updateCtrl = (UpdatePasswordLayoutCtrl) ctrl;
                    UpdatePasswordLayoutCtrl.setLoginCallback(createLoginResultListener(result));
                    updateCtrl.showCurrent();
                }
            }
        });
    }

    // 手机登录埋点
    private void trackPhoneLoginClick() {
        // Types 60 and 62 share the old event name and type 61 uses the ns one; other types record
        // nothing. The QQ, Alipay, Taobao and login-button trackers below use the same type
        // mapping.
        switch (getWidgetType()) {
            case 60:
                StatsReporter.addClickEvent("st_login_account_uc_old_mobilelogin_c");
                break;
            case 61:
                StatsReporter.addClickEvent("st_login_account_uc_ns_mobilelogin_c");
                break;
            case 62:
                StatsReporter.addClickEvent("st_login_account_uc_old_mobilelogin_c");
                break;
            default:
                break;
        }
    }

    // QQ登录埋点
    private void trackQqLoginClick() {
        switch (getWidgetType()) {
            case 60:
                StatsReporter.addClickEvent("st_login_account_uc_old_qqlogin_c");
                break;
            case 61:
                StatsReporter.addClickEvent("st_login_account_uc_ns_qqlogin_c");
                break;
            case 62:
                StatsReporter.addClickEvent("st_login_account_uc_old_qqlogin_c");
                break;
            default:
                break;
        }
    }

    // 支付宝登录埋点
    private void trackAlipayLoginClick() {
        switch (getWidgetType()) {
            case 60:
                StatsReporter.addClickEvent("st_login_account_uc_old_zfblogin_c");
                break;
            case 61:
                StatsReporter.addClickEvent("st_login_account_uc_ns_zfblogin_c");
                break;
            case 62:
                StatsReporter.addClickEvent("st_login_account_uc_old_zfblogin_c");
                break;
            default:
                break;
        }
    }

    // 淘宝登录埋点
    private void trackTaobaoLoginClick() {
        switch (getWidgetType()) {
            case 60:
                StatsReporter.addClickEvent("st_login_account_uc_old_tblogin_c");
                break;
            case 61:
                StatsReporter.addClickEvent("st_login_account_uc_ns_tblogin_c");
                break;
            case 62:
                StatsReporter.addClickEvent("st_login_account_uc_old_tblogin_c");
                break;
            default:
                break;
        }
    }

    /**
     * 创建历史账号下拉列表，选择、删除账号时回填输入框
     */
    private AccountHistoryWidget createAccountHistoryWidget() {
        // The history list is built for this widget type and getAccountType() and reports back
        // with three codes: 1 when an account is picked (data is the account), 2 with the number
        // of accounts left, and 3 when the default account is cleared. Other codes are ignored.
        return new AccountHistoryWidget(activity, getWidgetType(), getAccountType(),
                new Callback<Integer>() {
            @Override
            public void onResult(Integer code, Object data) {
                long loginTime = 0L;
                switch (code) {
                    case 1: {
                        // 选中账号
                        String name = "";
                        String password = "";
                        // A local account supplies its password and a third-party account its
                        // token; any other data leaves name, password and time at their empty or
                        // zero starting values.
                        if (data instanceof LocalAccount) {
                            LocalAccount account = (LocalAccount) data;
                            name = account.getAccount();
                            password = account.getPassword();
                            loginTime = account.getLastLoginTime();
                        } else if (data instanceof ThirdPartyAccount) {
                            ThirdPartyAccount account = (ThirdPartyAccount) data;
                            name = account.getAccount();
                            password = account.getToken();
                            loginTime = account.getLastLoginTime();
                        }
                        // No stored password or token means plain input, a stored one means secure
                        // input. The mode is set before setPassword because setPassword stores
                        // into the field of whichever mode is active.
                        if (TextUtils.isEmpty(password)) {
                            UCLoginLayoutController.this.setSecurityEnabled(false);
                        } else {
                            UCLoginLayoutController.this.setSecurityEnabled(true);
                        }
                        UCLoginLayoutController.this.setUsername(name);
                        UCLoginLayoutController.this.setPassword(password);
                        UCLoginLayoutController.this.setLastLoginTime(loginTime);
                        break;
                    }
                    // Example: with one account left, data is 1 and the dropdown button is hidden;
                    // with two left it stays. data is cast to Integer, so this code must receive
                    // an Integer.
                    case 2:
                        // 剩余账号不多于一个时隐藏下拉按钮
                        if (((Integer) data).intValue() <= 1
                                && UCLoginLayoutController.this.currentLayout instanceof UCLoginLayout) {
                            ((UCLoginLayout) UCLoginLayoutController.this.currentLayout).hideUsernameAction();
                        }
                        break;
                    case 3:
                        // 清除默认账号
                        GlobalVars.defaultUcid = "";
                        // The default UC id is cleared both in GlobalVars and in AppState, then
                        // every field is emptied in plain mode with time 0, the same state as the
                        // no-account prefill rule.
                        AppState.setDefaultUcid("");
                        UCLoginLayoutController.this.setSecurityEnabled(false);
                        UCLoginLayoutController.this.setUsername("");
                        UCLoginLayoutController.this.setPassword("");
                        UCLoginLayoutController.this.setLastLoginTime(0L);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    // 登录按钮埋点
    private void trackLoginClick() {
        switch (getWidgetType()) {
            case 60:
                StatsReporter.addClickEvent("st_login_account_uc_old_login_c");
                break;
            case 61:
                StatsReporter.addClickEvent("st_login_account_uc_ns_login_c");
                break;
            case 62:
                StatsReporter.addClickEvent("st_login_account_uc_old_login_c");
                break;
            default:
                break;
        }
    }

    // 注册按钮埋点
    private void trackRegisterClick() {
        // Only types 60 and 62 record a register event; type 61 records nothing here.
        switch (getWidgetType()) {
            case 60:
                StatsReporter.addClickEvent("st_login_account_uc_old_reg_c");
                break;
            case 62:
                StatsReporter.addClickEvent("st_login_account_uc_old_reg_c");
                break;
            default:
                break;
        }
    }


    /**
     * 设置当前布局的类型
     * @param type 布局类型
     */
    @Override
    public AbsLoginWidgetCtrl setWidgetType(int type) {

        // The parent call runs first, and all wiring below runs only when currentLayout is a
        // UCLoginLayout after it returns. Each call creates a new history list and sets new
        // listeners on the layout.
        Logger.log(TAG, "initView", "type：" + type);
        super.setWidgetType(type);

        if (currentLayout instanceof UCLoginLayout) {
            final AccountHistoryWidget history = createAccountHistoryWidget();
            final UCLoginLayout ucLayout = (UCLoginLayout) currentLayout;


            //账号输入框右侧按钮(账户选择)监听器
            ucLayout.setUsernameActionClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap while the list is already open only writes a log line.
                    if (history.isShowing) {
                        Logger.log(TAG, "setInputRightButtonListener", "对话框已显示！");
                    } else {
                        if (currentLayout instanceof UCLoginLayout) {
                            //获取用户输入框中的账号前缀
                            String username = ((UCLoginLayout) currentLayout).getUsername();

                            //显示匹配的账号下拉列表
                            history.show(username);
                        }
                    }
                }
            });

            //密码框edittext 监听器
            ucLayout.getPasswordInput().getEditText().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    //如果是安全输入,则触发按键删除键的事件
                    if (securityEnabled) {
                        // In secure mode the box holds only a placeholder, so a tap dispatches a
                        // synthetic DEL key-down. The key listener below sees it with repeat count
                        // 0, switches to plain input and empties the password, leaving the user to
                        // type a fresh one.
                        KeyEvent event = new KeyEvent(SystemClock.uptimeMillis(),
                                SystemClock.uptimeMillis(),
                                KeyEvent.ACTION_DOWN,
                                KeyEvent.KEYCODE_DEL,
                                0);
                        v.dispatchKeyEvent(event);
                    }
                }
            });
            //密码框edittext 监听器
            ucLayout.getPasswordInput().getEditText().setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {

                    // Gaining focus does the same as a tap; losing focus does nothing.
                    if (hasFocus) {
                        if (securityEnabled) {
                            KeyEvent event = new KeyEvent(SystemClock.uptimeMillis(),
                                    SystemClock.uptimeMillis(),
                                    KeyEvent.ACTION_DOWN,
                                    KeyEvent.KEYCODE_DEL,
                                    0);

                            v.dispatchKeyEvent(event);
                        }
                    }
                }
            });
            //密码框edittext 监听器
            ucLayout.getPasswordInput().getEditText().setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Only the first key-down of a press counts, so a held key acts once, and Back
                    // is left alone. DEL resets the saved password only in secure mode; in plain
                    // mode it edits the text as usual.
                    if (event.getAction() == KeyEvent.ACTION_DOWN
                            && event.getRepeatCount() == 0
                            && event.getKeyCode() != KeyEvent.KEYCODE_BACK) {
                        if (event.getKeyCode() == KeyEvent.KEYCODE_DEL) {
                            //按了 del 键后不应该显示出密码
                            if (securityEnabled) {
                                setSecurityEnabled(false);
                                setPassword("");
                            }
                        } else if (event.getKeyCode() == android.view.KeyEvent.KEYCODE_ENTER) {
                            // 按了回车键等同于点击登录按钮
                            ucLayout.getLoginButton().performClick();
                        }
                    }
                    // Returning false lets the EditText handle the key too, so DEL still edits the
                    // text after the reset.
                    return false;
                }
            });

            // Prefill by widget type. Types 60, 61 and 62 use UC accounts: a non-empty default UC
            // id wins, else the first cached local account, else empty fields. Type 300 uses the
            // first cached third-party account of getAccountType(). Other types leave the fields
            // as they were.
            switch (type) {
                case 60:
                case 61:
                case 62:
                    //本地账号缓存
                    ArrayList<LocalAccount> localAccountCache = AccountCache.getUserAccountDao().getAll();
                    if (StringUtils.isNotEmpty(GlobalVars.defaultUcid)) {
                        // 规则1 - 默认UC号
                        setUsername(GlobalVars.defaultUcid);
                        // The default UC id is shown with plain input and an empty password, so
                        // the user types it; lastLoginTime is left as it was, which plain mode
                        // never checks.
                        setSecurityEnabled(false);
                        setPassword("");
                    } else if (localAccountCache != null && localAccountCache.size() > 0) {
                        // 规则2 - 取本地账号列表中的第一个
                        LocalAccount account = localAccountCache.get(0);
                        // Only the first cached account is used; a null entry leaves the fields
                        // unchanged.
                        if (account != null) {
                            if (TextUtils.isEmpty(account.getPassword())) {
                                setSecurityEnabled(false);
                            } else {
                                setSecurityEnabled(true);
                            }
                            // 设置账号名称
                            setUsername(account.getAccount());
                            setPassword(account.getPassword());

                            // 设置lastLoginTime
                            setLastLoginTime(account.getLastLoginTime());
                            AccountUtil.setCheckLoginStateInvalidAccount(account.getAccount());
                        }
                    } else {
                        // 规则3 - 显示默认空账号
                        setSecurityEnabled(false);
                        setUsername("");
                        setPassword("");
                        setLastLoginTime(0l);
                    }
                    // The dropdown arrow appears only with more than one cached account, counted
                    // over the whole cache even when the default UC id was used for the name.
                    if (localAccountCache != null && localAccountCache.size() > 1) {
                        ucLayout.getUsernameInput().showRightButton();
                    } else {
                        ucLayout.getUsernameInput().hideRightButton();
                    }

                    break;
                case 300:
                    // Third-party records are looked up by getAccountType(), which is 0 in this
                    // class; the token takes the password's place, and an empty token means plain
                    // input.
                    ArrayList<ThirdPartyAccount> accounts = AccountCache.getGameRecordDao().getAccountsByType(getAccountType());
                    if (accounts != null && accounts.size() > 0) {
                        //使用第一条
                        ThirdPartyAccount account = accounts.get(0);
                        if (account != null) {
                            if (TextUtils.isEmpty(account.getToken())) {
                                setSecurityEnabled(false);
                            } else {
                                setSecurityEnabled(true);
                            }

                            // 设置账号名称
                            setUsername(account.getAccount());
                            setPassword(account.getToken());

                            // 设置lastLoginTime
                            setLastLoginTime(account.getLastLoginTime());
                            AccountUtil.setCheckLoginStateInvalidAccount(account.getAccount());
                        }
                    } else {
                        setSecurityEnabled(false);
                        setUsername("");
                        setPassword("");
                        setLastLoginTime(0l);
                    }
                    // Same rule as for UC accounts: the dropdown arrow needs more than one cached
                    // record.
                    if (accounts != null && accounts.size() > 1) {
                        ucLayout.getUsernameInput().showRightButton();
                    } else {
                        ucLayout.getUsernameInput().hideRightButton();
                    }
                    break;
                default:
                    break;
            }

            //账户名获取焦点
            ucLayout.getUsernameInput().requestFocus();
        }

        // Returns this so calls can be chained.
        return this;
    }

    @Override
    protected BaseConfig createConfig() {
        // Builds a fresh base config, with switch arrows, platform icons and their listeners
        // attached by loadBaseConfig.
        return loadBaseConfig();
    }

    /**
     * 创建对应widget Layout
     * @param currentType
     * @return
     */
    @Override
    public BaseRoundLayout createLayout(int currentType) {
        final UCLoginLayout ucLoginLayout;
        // Type 61 uses the one-key config and sends its reg button to the phone quick-login probe;
        // type 62 uses the quick config and sends its reg button to the register flow; any other
        // type uses the history config with a register link. All three share the login and
        // forget-password handlers.
        switch (currentType) {
            //一键注册
            case 61: {
                UCLoginLayoutConfig config = loadOnekeyLoginConfig();
                ucLoginLayout = new UCLoginLayout(activity, currentType, config);
                ucLoginLayout.setRegClickListener(onLoginClickListener);
                ucLoginLayout.setLoginClickListener(onPrimaryLoginClickListener);
                ucLoginLayout.setPasswordActionClickListener(onForgetPasswordClickListener);
                break;
            }
            //快速注册
            case 62: {
                UCLoginLayoutConfig config = loadQuickLoginConfig();
                ucLoginLayout = new UCLoginLayout(activity, currentType, config);
                ucLoginLayout.setRegClickListener(onRegisterClickListener);
                ucLoginLayout.setLoginClickListener(onPrimaryLoginClickListener);
                ucLoginLayout.setPasswordActionClickListener(onForgetPasswordClickListener);
                break;
            }
            default: {
                UCLoginLayoutConfig config = loadHistoryLoginConfig();
                ucLoginLayout = new UCLoginLayout(activity, currentType, config);
                ucLoginLayout.setRegisterClickListener(onRegisterClickListener);
                ucLoginLayout.setLoginClickListener(onPrimaryLoginClickListener);
                ucLoginLayout.setPasswordActionClickListener(onForgetPasswordClickListener);
                break;
            }
        }
        // loadNotice runs on the new layout before it is returned, for every type.
        ucLoginLayout.loadNotice();
        return ucLoginLayout;
    }

    protected void doLogin(final int mixedAccountType, final UniversalCallback<ApiResponse> userCallback) {

        // Nothing happens unless currentLayout is a UCLoginLayout, which getUsername and
        // getPassword need for their casts. mixedAccountType goes unchanged into
        // LoginVo.setAccountType on both request paths.
        if (currentLayout instanceof UCLoginLayout) {

            //获取用户名和密码
            final String userName = getUsername();
            final String password = getPassword();
            // Taken from the stored field, not from the layout; it belongs to the prefilled or
            // picked account.
            long lastLoginTime = getLastLoginTime();

            //预先进行密码和用户名合法性检查
            if (checkPassword(password) && checkUsername(userName)) {
                // The password is checked first and && stops there, so at most one validation
                // toast appears. An expired secure login clears the password and focuses its box
                // instead of sending a request.
                if (isLoginExpired(lastLoginTime, userName)) {
                    //登录信息过期，清空密码并让密码框获取焦点
                    setPassword("");
                    focusInput();
                } else {
                    // Shown before either path; the captcha path hides it again before opening the
                    // captcha screen and shows it once more when a captcha is entered.
                    handler.sendEmptyMessage(MSG_LOADING_SHOW);
                    //登录接口请求回调
                    final LoginCallback loginCallback = new LoginCallback() {
                        @Override
                        public void onSuccess(final ApiResponse result, final LoginVo loginVo) {
                            // Code 1 is success; any other code in onSuccess only shows the server
                            // message. The random-password branch calls resetAfterLogin before
                            // decidePasswordUpdate, so the panel is hidden either way, while only
                            // the direct branch calls handleLoginResult and clears the widget
                            // stack here.
                            switch (result.getCode()) {
                                case 1:
                                    //隐藏加载窗口
                                    handler.sendEmptyMessage(MSG_LOADING_HIDE);
                                    if (!GlobalVars.isRandomPassword || PasswordPolicy.isUpdateDisabled()) {
                                        handleLoginResult(result);
                                        resetAfterLogin(loginVo);
                                        LoginWidgetManager.clearAllWidgets();
                                    } else {
                                        //随机密码，判断是否需要修改密码
                                        resetAfterLogin(loginVo);
                                        decidePasswordUpdate(result, loginVo);
                                    }
                                    break;

                                default:
                                    ToastUtil.show(result.getMessage());
                                    break;
                            }

                            // userCallback gets 1 whenever the server replied, including non-1
                            // codes that only show a toast; -1 is reserved for onFailure.
                            if (userCallback != null) {
                                userCallback.callback(1, result);
                            }
                        }

                        @Override
                        public void onFailure(final ApiResponse response, final LoginVo loginVo) {
                            // A fail event is reported and the loading box hidden; the captcha
                            // handling and toast run in a task posted to handler, while
                            // userCallback gets -1 in this same call, before that task has
                            // necessarily run.
                            EventReporter.getInstance().report(EventType.c_login_fail);
                            Logger.log(TAG, "ucLogin", "登录调用失败, onError，response = " + response.getRawBody());
                            //登陆出错了,隐藏加载窗口
                            handler.sendEmptyMessage(MSG_LOADING_HIDE);
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Captcha handling applies only when this attempt carried a
                                    // captcha. Codes 12, 13, -3 and -5 keep the captcha state and
                                    // this panel as they are, with 12 also refreshing the captcha
                                    // for this name; any other code drops the captcha and restores
                                    // this panel.
                                    if (StringUtils.isNotEmpty(loginVo.getCaptcha())) {
                                        if (response.getCode() == 12 || response.getCode() == 13
                                                || response.getCode() == -3 || response.getCode() == -5 ) {
                                            //服务器校验验证码不合法时刷新验证码
                                            if(response.getCode() == 12){
                                                CaptchaController.refreshCaptcha(userName, null);
                                            }
                                        } else {
                                            //重置验证码
                                            CaptchaController.clearCaptcha();
                                            restoreLayout();
                                        }

                                    }
                                    // Toast by code: 101 also switches to plain input and empties
                                    // the password so it must be retyped; 13 and 12 get fixed
                                    // texts; any other code shows the response message.
                                    if (response.getCode() == 101) {
                                        setSecurityEnabled(false);
                                        setPassword("");
                                        ToastUtil.show("密码错误，请重新输入");
                                    } else if (response.getCode() == 13) {
                                        ToastUtil.show("网络无响应，请重试！");
                                    } else if (response.getCode() == 12) {
                                        ToastUtil.show("验证码输入错误！");
                                    } else {
                                        ToastUtil.show(response != null ? response.getMessage() : "登录调用失败!");
                                    }
                                }
                            });

                            if (userCallback != null) {
                                userCallback.callback(-1, response);
                            }
                        }


                    };

                    //验证码回调
                    UniversalCallback<String> captchaCallback = new UniversalCallback<String>() {
                        @Override
                        public void callback(Integer resultCode, String captcha) {
                            handleCaptcha(resultCode, captcha);
                        }

                        // Result 1 carries the entered captcha and sends the same request as the
                        // direct path with it filled in; result 2 restores this panel without a
                        // request; other results do nothing. securityEnabled is read when the
                        // captcha arrives, not when the login button was pressed.
                        private void handleCaptcha(Integer resultCode, String captcha) {
                            switch (resultCode) {
                                case 1:
                                    handler.sendEmptyMessage(MSG_LOADING_SHOW);
                                    LoginVo loginVo = new LoginVo();
                                    loginVo.setAccount(userName);
                                    loginVo.setAccountType(mixedAccountType);
                                    loginVo.setPassword(password);
                                    loginVo.setRememberPwd(true);
                                    loginVo.setCaptcha(captcha);
                                    // Security type follows the input mode at send time: 1 in
                                    // secure mode, where password is the stored value, 0 in plain
                                    // mode, where it is the typed text.
                                    if (securityEnabled) {
                                        loginVo.setSecurityType(1);
                                    } else {
                                        loginVo.setSecurityType(0);
                                    }
                                    WidgetRequestCtrl.login(loginVo, loginCallback);
                                    break;
                                case 2:
                                    restoreLayout();
                                    break;
                                default:
                                    break;
                            }
                        }

                    };

                    //检查是否需要验证码
                    if (AccountUtil.isNeedCaptcha(userName)) {
                        // The captcha screen replaces this panel, so the loading box is hidden
                        // first and the login continues in captchaCallback.
                        handler.sendEmptyMessage(MSG_LOADING_HIDE);
                        //显示验证码,注册回调
                        hideCurrent();
                        CaptchaManager.show(getCaptchaType(), activity, userName, captchaCallback);
                    } else {
                        // Direct path: the same fields as the captcha path, with the captcha set
                        // to null instead of an entered one.
                        LoginVo loginVo = new LoginVo();
                        loginVo.setAccount(userName);
                        loginVo.setAccountType(mixedAccountType);
                        loginVo.setPassword(password);
                        loginVo.setRememberPwd(true);
                        loginVo.setCaptcha(null);
                        if (securityEnabled) {
                            loginVo.setSecurityType(1);
                        } else {
                            loginVo.setSecurityType(0);
                        }
                        WidgetRequestCtrl.login(loginVo, loginCallback);
                    }
                }
            }
        }
    }

    /**
     * Static, so it works only on global state. Alpha takes precedence: when isAlpha is set the
     * alpha test starts even if the switch info says closed, and a closed server only runs
     * onServerClosed; both skip the callback and log-upload steps below.
     */
    protected static void handleLoginResult(final ApiResponse result) {
        GlobalVars.isOpen = result.getSwitchInfo().open;
        GlobalVars.isAlpha = result.isAlpha();
        if (GlobalVars.isAlpha) {
            AccountUtil.startAlphaTest();
        } else if (!GlobalVars.isOpen) {
            AccountUtil.onServerClosed();
        } else {
            // Only in the normal open case are pending callbacks told 0 and -600 and then
            // cleared, and the SDK marked as no longer showing.
            CallbackListenerSets.postLoginResult(0, result.getMessage());
            CallbackListenerSets.postLoginResult(-600, "登录退出");
            CallbackListenerSets.flushLoginCallbacks();

            // After the callbacks, log upload starts and the cached native source page info is
            // dropped.
            UploadLogController.startLogUpload();
            CommonService.currentNativeSourcePageInfo = null;

            GlobalVars.isSdkShowing = false;
        }
    }

    protected void startLogin(int what) {
        // Entry from the login button: what becomes the account type and no result callback is
        // passed.
        doLogin(what, null);
    }

    /**
     * 校验用户名
     * @param username
     * @return fail--> show toast and return false
     */
    protected boolean checkUsername(String username) {
        // An empty name or one containing a space fails with its own toast. Example: "ab cd" fails
        // on the space; doLogin passes a trimmed value, so only inner spaces can trigger it.
        boolean ok = false;

        if (StringUtils.isEmpty(username)) {
            ToastUtil.show("请输入用户名");
        } else if (username.contains(" ")) {
            ToastUtil.show("用户名不能包含空格");
        } else {
            ok = true;
        }

        return ok;
    }

    /**
     * 校验密码
     * @param password
     * @return fail--> show toast and return false
     */
    protected boolean checkPassword(String password) {
        boolean ok = true;
        // The pattern passes any password of six or more characters. Example: "abc12" (five) shows
        // the toast and returns false, while "abc123" passes. The pattern is compiled again on
        // each call.
        Pattern pw_patten = Pattern.compile("^.{6,}$");
        Matcher matcher_pw = pw_patten.matcher(password);
        if (!matcher_pw.find()) {
            ToastUtil.show("密码要求6~20位之间");
            ok = false;
        }

        return ok;
    }

    /**
     * 密码框是否启用安全输入
     */
    public void setSecurityEnabled(boolean enabled) {
        // Only the flag changes. When the password changes too, call setPassword after this, since
        // setPassword stores into the field of the active mode and getPassword reads by the same
        // flag.
        securityEnabled = enabled;
    }

    /**
     * 登录成功后重置验证码并隐藏登录窗口
     * @param loginVo
     */
    protected void resetAfterLogin(LoginVo loginVo) {
        // The captcha is cleared only when this attempt carried one; the panel is hidden in every
        // case.
        if (StringUtils.isNotEmpty(loginVo.getCaptcha())) {  //存在验证码
            //重置验证码
            CaptchaController.clearCaptcha();
        }
        hideCurrent();
    }

    /**
     * 设置登录用户名
     */
    public void setUsername(String username) {
        // The field changes at once, but the text box only when handler runs the posted task.
        // getUsername reads the box and overwrites this field, so a read before that task runs
        // returns the old text.
        this.username = username;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (currentLayout != null) {
                    ((UCLoginLayout) currentLayout).setUsername(username);
                }
            }
        });
    }

    /**
     * 检查登录信息是否已过期
     */
    protected boolean isLoginExpired(long lastLoginTime, String userName) {
        // Only secure mode can expire: AccountUtil decides from the stored time and name, and an
        // expired result shows a toast. In plain mode the result is always false; a name equal to
        // GlobalVars.checkLoginStateInvalidAccount just turns off the pending check flag.
        boolean b = false;

        if (securityEnabled) {
            b = AccountUtil.isLoginStateInvalid(lastLoginTime, userName);
            if (b) {
                ToastUtil.show("账号登录信息已过期，请重新输入密码");
            }
        } else {
            //校验上次报错的帐号
            if (userName.equals(GlobalVars.checkLoginStateInvalidAccount)) {
                GlobalVars.isNeedToCheckLoginStateInvalid = false;
            }
        }
        return b;
    }


    public void setLastLoginTime(long lastLoginTime) {
        // Read back through getLastLoginTime inside doLogin; 0 when no account was prefilled.
        this.lastLoginTime = lastLoginTime;
    }


    protected int getAccountType() {
        // Account type for third-party history lookups and for the history list; 0 in this class.
        return 0;
    }

    protected CaptchaType getCaptchaType() {
        // Captcha screen kind passed to CaptchaManager.show in doLogin.
        return CaptchaType.Login;
    }

    protected UCLoginLayoutConfig loadOnekeyLoginConfig() {
        // Layers the one-key JSON onto a fresh base config, so fields absent from it keep their
        // base values. If the file is missing or parsing returns null, hard-coded overrides show
        // the reg button, hide the register link and set the height to 430. Text fields hold
        // localization keys until the end, where each is replaced by its localized string.
        UCLoginLayoutConfig config = loadBaseConfig();
        if (cachedOnekeyLoginJson == null) {
            Logger.log(TAG,"initOneKeyLoginConfig","使用配置文件数据:" + ONEKEY_LOGIN_CONFIG_PATH);
            cachedOnekeyLoginJson = readConfigJson(ONEKEY_LOGIN_CONFIG_PATH);
        }
        UCLoginLayoutConfig jsonConfig = null;
        if (cachedOnekeyLoginJson != null) {
            jsonConfig = (UCLoginLayoutConfig) config.parseJson(cachedOnekeyLoginJson, config);
        }

        if (cachedOnekeyLoginJson == null || jsonConfig == null) {
            config.regButtonConfig.visibile = true;
            config.registerConfig.visibile = false;
            config.registerConfig.iconPadding = 7;
            config.registerConfig.leftPadding=22;
            config.registerConfig.rightPadding=15;
            config.registerConfig.bgNormalPath="roundShape";
            config.registerConfig.bgFocusPath="roundShape";
            config.regButtonConfig.text = "onekey_reg+onekey_reg_sms";
            config.height = 430;
        }

        // The reg button text may hold two keys joined by '+'. Example:
        // "onekey_reg+onekey_reg_sms" splits into two keys, both are localized, and the result is
        // HTML with the first as the main line and the second as small grey text below. With any
        // other count the text is left as it was, unlocalized.
        String[] strs = LoginWidgetManager.getLocalizedStrings(config.regButtonConfig.text.split("\\+"));
        if (strs.length == 2) {
            // The String array is passed as the varargs of String.format, so its two entries fill
            // the two %s slots.
            config.regButtonConfig.text = String.format("%s<br/><small><small><font color='#8b8b8b'>%s</font></small></small>", strs);
        }

        String appendText = getSeparatorHtml(config.logoImageViewConfig);

        // The title becomes the separator HTML from the logo config, a non-breaking space, then
        // the localized title.
        config.titleConfig.text = String.format("%s&nbsp %s", appendText, LoginWidgetManager.getLocalizedString(config.titleConfig.text));
        config.loginButtonConfig.text = LoginWidgetManager.getLocalizedString(config.loginButtonConfig.text);
        config.registerConfig.text = LoginWidgetManager.getLocalizedString(config.registerConfig.text);
        config.thirdPartyConfig.captionConfig.text = LoginWidgetManager.getLocalizedString(config.thirdPartyConfig.captionConfig.text);
        config.passwordInputWidgetConf.rightButtonConfig.text = LoginWidgetManager.getLocalizedString(config.passwordInputWidgetConf.rightButtonConfig.text);
        config.passwordInputWidgetConf.inputEditTextConfig.hint = LoginWidgetManager.getLocalizedString(config.passwordInputWidgetConf.inputEditTextConfig.hint);
        config.usernameInputWidgetConf.inputEditTextConfig.hint = LoginWidgetManager.getLocalizedString(config.usernameInputWidgetConf.inputEditTextConfig.hint);

        // Called last, so it works on the fully layered and localized config.
        config.resolutionAdapt();
        return config;
    }


    protected UCLoginLayoutConfig loadQuickLoginConfig() {
        // Same layering as the one-key loader with the quick JSON. The defaults show the reg
        // button labelled quick_reg and hide the register link; the reg button text is a single
        // key here and is localized directly.
        UCLoginLayoutConfig config = loadBaseConfig();
        if (cachedQuickLoginJson == null) {
            Logger.log(TAG,"initQuickLoginConfig","使用配置文件数据:" + QUICK_LOGIN_CONFIG_PATH);
            cachedQuickLoginJson = readConfigJson(QUICK_LOGIN_CONFIG_PATH);
        }
        UCLoginLayoutConfig jsonConfig = null;
        if (cachedQuickLoginJson != null) {
            jsonConfig = (UCLoginLayoutConfig) config.parseJson(cachedQuickLoginJson, config);
        }
        if (cachedQuickLoginJson == null || jsonConfig == null) {
            config.noticeConfig.leftMargin = 24;
            config.noticeConfig.bottomMargin = 24;
            config.regButtonConfig.visibile = true;
            config.registerConfig.visibile = false;
            config.height = 430;
            config.regButtonConfig.text = "quick_reg";
        }

        config.regButtonConfig.text = LoginWidgetManager.getLocalizedString(config.regButtonConfig.text);
        String appendText = getSeparatorHtml(config.logoImageViewConfig);

        config.titleConfig.text = String.format("%s&nbsp %s", appendText, LoginWidgetManager.getLocalizedString(config.titleConfig.text));
        config.loginButtonConfig.text = LoginWidgetManager.getLocalizedString(config.loginButtonConfig.text);
        config.registerConfig.text = LoginWidgetManager.getLocalizedString(config.registerConfig.text);
        config.thirdPartyConfig.captionConfig.text = LoginWidgetManager.getLocalizedString(config.thirdPartyConfig.captionConfig.text);
        config.passwordInputWidgetConf.rightButtonConfig.text = LoginWidgetManager.getLocalizedString(config.passwordInputWidgetConf.rightButtonConfig.text);
        config.passwordInputWidgetConf.inputEditTextConfig.hint = LoginWidgetManager.getLocalizedString(config.passwordInputWidgetConf.inputEditTextConfig.hint);
        config.usernameInputWidgetConf.inputEditTextConfig.hint = LoginWidgetManager.getLocalizedString(config.usernameInputWidgetConf.inputEditTextConfig.hint);
        config.resolutionAdapt();
        return config;
    }

    protected UCLoginLayoutConfig loadHistoryLoginConfig() {
        // Same layering with the history JSON. Its defaults style the register link and turn on
        // the third-party switch row with a change_login_type tip, while the reg button keeps the
        // base setting, which the built-in base defaults set to hidden.
        UCLoginLayoutConfig config = loadBaseConfig();
        if (cachedHistoryLoginJson == null) {
            Logger.log(TAG, "initUCLoginLayoutConfig", "使用配置文件数据:" + HISTORY_LOGIN_CONFIG_PATH);
            cachedHistoryLoginJson = readConfigJson(HISTORY_LOGIN_CONFIG_PATH);
        }
        UCLoginLayoutConfig jsonConfig = null;
        if (cachedHistoryLoginJson != null) {
            jsonConfig = (UCLoginLayoutConfig) config.parseJson(cachedHistoryLoginJson, config);
        }

        if (cachedHistoryLoginJson == null || jsonConfig == null) {
            config.registerConfig.rightMargin = 22;
            config.registerConfig.bottomMargin = 22;
            config.registerConfig.iconPadding = 7;
            config.registerConfig.leftPadding=22;
            config.registerConfig.rightPadding=15;
            config.registerConfig.bgNormalPath="roundShape";
            config.registerConfig.bgFocusPath="roundShape";
            config.thirdPartyConfig.isSwitch = true;
            config.thirdPartyConfig.switchTipConfig.visibile = true;
            config.thirdPartyConfig.switchTipConfig.textColor = "#a0a0a0";
            config.thirdPartyConfig.switchTipConfig.textPressColor = "#ff8900";
            config.thirdPartyConfig.switchTipConfig.textSize = 18;
            config.thirdPartyConfig.switchIconWidth = 6;
            config.thirdPartyConfig.switchIconHeight = 12;
            config.thirdPartyConfig.switchIconMargin = 10;
            config.height = 435;
            config.thirdPartyConfig.switchTipConfig.text = "change_login_type";
        }

        config.thirdPartyConfig.switchTipConfig.text = LoginWidgetManager.getLocalizedString(config.thirdPartyConfig.switchTipConfig.text);
        String appendText = getSeparatorHtml(config.logoImageViewConfig);

        config.titleConfig.text = String.format("%s&nbsp %s", appendText, LoginWidgetManager.getLocalizedString(config.titleConfig.text));

        config.regButtonConfig.text = LoginWidgetManager.getLocalizedString(config.regButtonConfig.text);
        config.loginButtonConfig.text = LoginWidgetManager.getLocalizedString(config.loginButtonConfig.text);
        config.registerConfig.text = LoginWidgetManager.getLocalizedString(config.registerConfig.text);
        config.thirdPartyConfig.captionConfig.text = LoginWidgetManager.getLocalizedString(config.thirdPartyConfig.captionConfig.text);
        config.passwordInputWidgetConf.rightButtonConfig.text = LoginWidgetManager.getLocalizedString(config.passwordInputWidgetConf.rightButtonConfig.text);
        config.passwordInputWidgetConf.inputEditTextConfig.hint = LoginWidgetManager.getLocalizedString(config.passwordInputWidgetConf.inputEditTextConfig.hint);
        config.usernameInputWidgetConf.inputEditTextConfig.hint = LoginWidgetManager.getLocalizedString(config.usernameInputWidgetConf.inputEditTextConfig.hint);

        config.resolutionAdapt();
        return config;
    }

    protected UCLoginLayoutConfig loadBaseConfig() {
        // Returns a new config on every call: parsed from the cached base JSON when it exists and
        // parses, otherwise built from the defaults below. In both cases the third-party row then
        // gets the two switch arrows, the phone icon and an icon for each enabled third-party
        // platform, each with a click handler bound to this controller.
        if (cachedLoginJson == null) {
            cachedLoginJson = readConfigJson(UC_LOGIN_CONFIG_PATH);
        }

        UCLoginLayoutConfig jsonConfig = null;
        UCLoginLayoutConfig config = null;

        if (cachedLoginJson != null) {
            config = new UCLoginLayoutConfig();
            // The code goes on using config, not the returned object, so parsed values are
            // expected to land in config itself; a null return sends it to the defaults.
            jsonConfig = (UCLoginLayoutConfig) config.parseJson(cachedLoginJson, config);
        }

        // A failed parse discards the partly filled object, and a new one is built from the
        // defaults.
        if (cachedLoginJson != null && jsonConfig != null) {
            Logger.log(TAG, "initConfig", "使用配置文件数据:" + UC_LOGIN_CONFIG_PATH);


        } else {
            //配置文件缺失或解析失败时使用代码中定义的默认配置
            config = new UCLoginLayoutConfig(-1, -1, 460, 430, "", "bg.9.png");
            // Built-in layout values, used only when the base JSON is missing or does not parse.
            config.height = 430;

            config.logoImageViewConfig.bgNormalPath = "logo.png";
            config.logoImageViewConfig.height = 45;
            config.logoImageViewConfig.width = 73;
            config.logoImageViewConfig.leftMargin = 24;
            config.logoImageViewConfig.topMargin = 16;
            config.logoImageViewConfig.src = "logo.png";

            config.titleConfig.height = 45;
            config.titleConfig.width = 100;
            config.titleConfig.leftMargin = 110;
            config.titleConfig.topMargin = 16;
            config.titleConfig.textColor = "#ffffff";
            config.titleConfig.textSize = 24;
            config.titleHintsConfig.visibile = false;

            config.titleLineConfig.visibile = true;           config.titleLineConfig.width = -1;
            config.titleLineConfig.topMargin = 72;

            //
            config.usernameInputWidgetConf.height = 66;
            config.usernameInputWidgetConf.width = 430;
            config.usernameInputWidgetConf.topMargin = 87;
            config.usernameInputWidgetConf.leftPadding = 15;

            //
            config.usernameInputWidgetConf.bgColor = "#ffffff";
            config.usernameInputWidgetConf.bgNormalPath = "input_bg.9.png";
            config.usernameInputWidgetConf.bgFocusPath = "input_bg.9.png";


            config.usernameInputWidgetConf.labelTextViewConfig.visibile = false;
            config.usernameInputWidgetConf.rightLabelTextViewConfig.visibile = false;

            //
            config.usernameInputWidgetConf.inputEditTextConfig.height = 66;
            config.usernameInputWidgetConf.inputEditTextConfig.width = 430;
            config.usernameInputWidgetConf.inputEditTextConfig.leftPadding = 15;
            config.usernameInputWidgetConf.inputEditTextConfig.textColor = "#000000";
            config.usernameInputWidgetConf.inputEditTextConfig.hintTextColor = "#b5b5b5";
            config.usernameInputWidgetConf.inputEditTextConfig.textSize = 24;
            config.usernameInputWidgetConf.inputEditTextConfig.bgColor = "#66ffffff";

            //
            config.usernameInputWidgetConf.rightButtonConfig.textColor = "#000000";
            config.usernameInputWidgetConf.rightButtonConfig.bgNormalPath ="input_icon_Arrow.9.png";
            config.usernameInputWidgetConf.rightButtonConfig.bgFocusPath ="input_icon_Arrow.9.png";
            config.usernameInputWidgetConf.rightButtonConfig.width = 60;
            config.usernameInputWidgetConf.rightButtonConfig.height = 50;
            config.usernameInputWidgetConf.rightButtonConfig.text = "";
            config.usernameInputWidgetConf.rightButtonConfig.textSize = 18;
            config.usernameInputWidgetConf.rightButtonConfig.rightMargin = 7;

            config.usernameInputWidgetConf.inputEditTextConfig.inputType = 1L;
			config.usernameInputWidgetConf.rightButtonConfig.visibile = true;

            config.passwordInputWidgetConf.height = 66;
            config.passwordInputWidgetConf.width = 430;
            config.passwordInputWidgetConf.topMargin = 0;
            config.passwordInputWidgetConf.bgColor = "#ffffff";
            config.passwordInputWidgetConf.bgNormalPath = "input_bg.9.png";
            config.passwordInputWidgetConf.bgFocusPath = "input_bg.9.png";
            config.passwordInputWidgetConf.leftPadding = 15;
            //
            config.passwordInputWidgetConf.inputEditTextConfig.height = 66;
            config.passwordInputWidgetConf.inputEditTextConfig.width = 430;
            config.passwordInputWidgetConf.inputEditTextConfig.leftPadding = 15;
            config.passwordInputWidgetConf.inputEditTextConfig.textColor = "#000000";
            config.passwordInputWidgetConf.inputEditTextConfig.hintTextColor = "#b5b5b5";
            config.passwordInputWidgetConf.inputEditTextConfig.textSize = 24;
            config.passwordInputWidgetConf.inputEditTextConfig.bgColor = "#66ffffff";
            // 文本密码输入类型
            config.passwordInputWidgetConf.inputEditTextConfig.inputType = 129L;
            config.passwordInputWidgetConf.labelTextViewConfig.visibile = false;
            config.passwordInputWidgetConf.rightLabelTextViewConfig.visibile = false;
            config.passwordInputWidgetConf.rightButtonConfig.textColor = "#000000";
            config.passwordInputWidgetConf.rightButtonConfig.visibile = true;
            config.passwordInputWidgetConf.rightButtonConfig.bgNormalPath ="btn_white.9.png";
            config.passwordInputWidgetConf.rightButtonConfig.bgFocusPath ="btn_white_press.9.png";

            config.passwordInputWidgetConf.rightButtonConfig.width = 100;
            config.passwordInputWidgetConf.rightButtonConfig.height = 50;
            config.passwordInputWidgetConf.rightButtonConfig.textSize = 18;
            config.passwordInputWidgetConf.rightButtonConfig.rightMargin = 7;

            config.tipsConfig.height = 40;
            config.tipsConfig.width = 386;
            config.tipsConfig.leftMargin = 24;
            config.tipsConfig.topMargin = 158;
            config.tipsConfig.textColor = "#a0a0a0";
            config.tipsConfig.textSize = 18;

            config.tipsConfig.visibile = false;

            config.regButtonConfig.visibile = false;

            //
            config.regButtonConfig.width = 430;
            config.regButtonConfig.height = 66;
            config.regButtonConfig.bgNormalPath = "btn_black.9.png";
            config.regButtonConfig.bgFocusPath = "btn_black_press.9.png";
            config.regButtonConfig.topMargin = 241;
            config.regButtonConfig.textColor = "#ffffffff";
            config.regButtonConfig.textSize = 24;
            config.regButtonConfig.rightMargin = 5;


            config.loginButtonConfig.width = 430;
            config.loginButtonConfig.height = 66;
            config.loginButtonConfig.bgNormalPath = "btn_orange.9.png";
            config.loginButtonConfig.bgFocusPath = "btn_orange_press.9.png";
            config.loginButtonConfig.topMargin = 241;
            config.loginButtonConfig.textColor = "#ffffffff";
            config.loginButtonConfig.textSize = 24;


            config.loginButtonConfig.leftMargin = 5;


            //
            config.registerConfig.height = 40;
            config.registerConfig.width = 100;
            config.registerConfig.rightMargin = 22;
            config.registerConfig.topMargin = 328;
            config.registerConfig.textColor = "#a0a0a0";
            config.registerConfig.textPressColor = "#ffffff";
            config.registerConfig.textSize = 18;

            config.registerConfig.bgNormalPath = "roundShape";
            config.registerConfig.bgFocusPath = "roundShape";

            config.registerConfig.icon = "arrow_right.png";
            config.registerConfig.iconDirection = 2;



            //
            config.thirdPartyConfig.width = 386;
            config.thirdPartyConfig.height = 35;
            // Centres the icon row on the register link's line: 328 + (40 - 35) / 2 = 328 + 2 =
            // 330, with integer division dropping the half pixel.
            config.thirdPartyConfig.topMargin = 328 + (config.registerConfig.height - config.thirdPartyConfig.height)/2;
            config.thirdPartyConfig.leftMargin = 22;
            config.thirdPartyConfig.bottomMargin = 22;
            //
            config.thirdPartyConfig.iconWidth = 35;
            config.thirdPartyConfig.iconHeight = 35;
            config.thirdPartyConfig.iconMargin = 24;

            //
            config.thirdPartyConfig.captionConfig.textColor = "#a0a0a0";
            config.thirdPartyConfig.captionConfig.textSize = 18;

            //
            config.noticeConfig.width = 290;
            config.noticeConfig.height = 40;
            config.noticeConfig.topMargin = 368;
            config.noticeConfig.bottomMargin = 24;
            config.noticeConfig.leftMargin = 24;
            config.noticeConfig.text = "";
            config.noticeConfig.textColor = "#fc5402";
            config.noticeConfig.textSize = 20;

            // 设置页面标题
            config.titleConfig.text = "uc_login";

            // 设置一键注册按钮
            config.regButtonConfig.text = "onekey_reg";

            // 设置登录按钮
            config.loginButtonConfig.text = "login";

            // 设置注册按钮
            config.registerConfig.text = "quick_reg";

            // 设置第三方登录提示文本内容
            config.thirdPartyConfig.captionConfig.text = "other_login_types";

            // 设置忘记密码按钮内容
            config.passwordInputWidgetConf.rightButtonConfig.text = "forget_password";

            // 设置密码输入框提示文本
            config.passwordInputWidgetConf.inputEditTextConfig.hint = "input_password";

            config.usernameInputWidgetConf.inputEditTextConfig.hint = "uc_login_hints";

            Logger.log(TAG, "initConfig", "使用默认配置");
        }

        //第三方登录图标的左右翻页箭头
        config.thirdPartyConfig.setSwitchToIcon("triangle_right.png", "triangle_right_press.png", new View.OnClickListener() {
            // The forward arrow calls switchThirdPartyIcons(false) and the back arrow (true); both
            // act only when currentLayout is a UCLoginLayout at click time.
            @Override
            public void onClick(View v) {
                if (currentLayout instanceof UCLoginLayout) {
                    ((UCLoginLayout) currentLayout).switchThirdPartyIcons(false);
                }
            }
        });

        config.thirdPartyConfig.setSwitchBackIcon("triangle_left.png", "triangle_left_press.png", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentLayout instanceof UCLoginLayout) {
                    ((UCLoginLayout) currentLayout).switchThirdPartyIcons(true);
                }
            }
        });

        //添加phone
        //手机登录开关,true-开,false-关
        boolean smsCodeSwitch = SwitchConfig.isEnabled("smsCodeSwitch");
        Logger.log(TAG, "initConfig", "smsCodeSwitch：" + smsCodeSwitch);
        // The phone icon is greyed with no handler only when smsCodeSwitch is off and no local
        // account is cached. Example: with the switch off but one cached account, the active phone
        // icon and its handler are added.
        int size = AccountCache.getUserAccountDao().getAll().size();
        boolean hasAccount = size > 0 ? true : false;
        if (!smsCodeSwitch && !hasAccount) {
            config.thirdPartyConfig.addPlatformIcon("phone_none.png", null);
        } else {
            config.thirdPartyConfig.addPlatformIcon("phone.png", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //手机登录埋点
                    UCLoginLayoutController.this.trackPhoneLoginClick();

                    Logger.log(TAG, "initConfig", "Phone Icon has been clicked");
                    // Target widget: 104 when LoginFacade reports cached accounts, otherwise 100
                    // with network and phone login enabled, otherwise 101. Only when currentLayout
                    // is set is the new widget shown, this controller's widgets finished and the
                    // finish observer moved from this widget's type to the new one.
                    int type = 0;
                    v.setClickable(false);
                    AccountCache.getUserAccountDao().getAll();
                    boolean b = LoginFacade.hasCachedAccounts();
                    //选择要打开的手机登录窗口
                    if (b) {
                        type = 104;
                    } else if (NetworkUtil.isNetworkAvailable(GlobalVars.context) && PhoneQuickLogin.phoneLoginEnabled) {
                        type = 100;
                    } else {
                        type = 101;
                    }
                    if (currentLayout != null) {
                        hideCurrent();
                        LoginWidgetManager.getOrCreateWidget(type, activity).showCurrent();
                        Logger.trackPageView("lw.mobi.login.page.b", "", "");
                        finishAll();
                        WidgetFinishObservable.moveObserver(getWidgetType(), type);
                    }
                    v.setClickable(true);
                }
            });
        }

        //添加第三方登录按钮-qq, 支付宝, 淘宝
        Object[] keySet = ThirdPartyLoginConfig.thirdPartyList.keySet().toArray();
        // Keys are copied to an array first, and each key gets an icon unless its info is missing
        // or switched off. Click handlers compare the source name in lower case.
        for (Object key:keySet) {
            final ThirdPartyInfo info = ThirdPartyLoginConfig.getThirdPartyInfo((String) key);
            if (info == null || info.isSwitchDisabled()) {
                continue;
            }
            config.thirdPartyConfig.addPlatformIcon(info.getIconFileName(), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (info.getSource().toLowerCase().equals("qq")) {
                        UCLoginLayoutController.this.trackQqLoginClick();
                    }
                    else if (info.getSource().toLowerCase().equals("alipay")) {
                        UCLoginLayoutController.this.trackAlipayLoginClick();
                    }
                    else if (info.getSource().toLowerCase().equals("taobao")) {
                        UCLoginLayoutController.this.trackTaobaoLoginClick();
                    }
                    Logger.log(TAG, "initConfig", info.getSource() + " Icon has been clicked");
                    // Only QQ gets a result callback; other platforms are launched with a null
                    // callback. For QQ the icon is disabled and the panel hidden while the QQ flow
                    // runs.
                    if (currentLayout != null) {
                        Callback callBack = null;
                        if (info.getSource().toLowerCase().equals("qq")) {
                            v.setClickable(false);
                            currentLayout.setVisibility(View.INVISIBLE);
                            callBack = new Callback<Integer>() {
                                @Override
                                public void onResult(Integer logRes, Object param) {
                                    v.setClickable(true);
                                    // Result 0 shows the panel again and, when param is a
                                    // QqAccount, fills the name with its open id, or its UC id as
                                    // text when the open id is blank; a cached password for that
                                    // name restores secure mode, else plain mode with an empty
                                    // password. Result 1 hides the panel, finishes the widgets and
                                    // resets GlobalVars.isInLogining. Other results leave the
                                    // panel hidden.
                                    switch (logRes) {
                                        case 0:
                                            UCLoginLayoutController.this.currentLayout.setVisibility(View.VISIBLE);
                                            if (param instanceof QqAccount) {
                                                QqAccount qqAccount = (QqAccount) param;
                                                String id = "";
                                                if (qqAccount != null) {
                                                    id = qqAccount.getOpenId();
                                                    if (StringUtils.isBlank(id)) {
                                                        id = "" + qqAccount.getUcid();
                                                    }
                                                }
                                                UCLoginLayoutController.this.setUsername(id);
                                                //根据账号取出缓存,查看缓存密码
                                                LocalAccount oldQQaccount = AccountCache.getUserAccountDao().findByAccount(id);
                                                // 存在缓存密码则显示
                                                if (oldQQaccount != null && StringUtils.isNotEmpty(oldQQaccount.getPassword())) {
                                                    UCLoginLayoutController.this.setSecurityEnabled(true);
                                                    UCLoginLayoutController.this.setPassword(oldQQaccount.getPassword());
                                                    // This break leaves the switch, skipping the
                                                    // plain-mode reset below.
                                                    break;
                                                }
                                                UCLoginLayoutController.this.setSecurityEnabled(false);
                                                UCLoginLayoutController.this.setPassword("");
                                            }
                                            break;
                                        case 1:
                                            UCLoginLayoutController.this.hideCurrent();
                                            UCLoginLayoutController.this.finishAll();
                                            GlobalVars.isInLogining = false;
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            };
                        }
                        // The layout type of currentLayout is passed along with the platform info.
                        ThirdPartyLoginHelper.launchLogin(activity, info, currentLayout.getLayoutType(), callBack);
                    }
                }
            });
        }
        return config;
    }

    @Override
    public synchronized boolean showCurrent() {
        // The third-party row is put back to its switch tip before the page view is logged and
        // the parent class shows the widget.
        if (currentLayout instanceof UCLoginLayout ) {
            ((UCLoginLayout) currentLayout).resetState();
        }

        Logger.trackPageView("lw.uc.login.pv", "", "");
        super.showCurrent();
        // Returns true whatever the parent's showCurrent did.
        return true;
    }

    /**
     * 获得输入的账号
     * @return
     */
    public String getUsername() {
        // Reads and trims the username box on each call and stores it in the field; example: "
        // abc " gives "abc". The cast needs currentLayout to be a UCLoginLayout, which doLogin
        // checks before calling.
        username = ((UCLoginLayout) currentLayout).getUsername().trim();
        return username;
    }

    /**
     * 获得输入的密码
     * @return
     */
    public String getPassword() {
        // The box text is always copied into plainPassword, but secure mode returns securePassword
        // instead, because the box then holds only the ten-star placeholder. Example: after
        // picking a stored account the box shows stars and the stored value is returned.
        plainPassword =  ((UCLoginLayout) currentLayout).getPassword();
        return securityEnabled ? securePassword : plainPassword;
    }

    /**
     * 设置登录密码
     * @param password
     */
    public void setPassword(final String password) {
        // The value goes into the field of the current mode, so setSecurityEnabled must come first
        // when both change. The box never shows the real value: a non-empty password appears as
        // ten stars and an empty one as an empty box, once handler runs the posted task.
        if (securityEnabled) {
            this.securePassword = password;
        } else {
            this.plainPassword = password;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (currentLayout != null  && currentLayout instanceof UCLoginLayout) {
                    InputWidget inputWidget = ((UCLoginLayout) currentLayout).getPasswordInput();
                    if (inputWidget != null) {
                        EditText passEdittext = inputWidget.getEditText();
                        if (passEdittext != null) {
                            passEdittext.setText(StringUtils.isEmpty(password) ? "" : "**********");
                        }
                    }
                }
            }
        });
    }

    /**
     * 获得最后登录时间
     * @return
     */
    public long getLastLoginTime() {
        return lastLoginTime;
    }

    /**
     * 密码输入框获取焦点
     */
    public void focusInput() {
        // The focus request runs in a task posted to handler, and only when currentLayout is a
        // UCLoginLayout with a password input.
        handler.post(new Runnable() {
            @Override
            public void run() {
                ToastUtil.show("requestfocus");
                if (currentLayout != null  && currentLayout instanceof UCLoginLayout) {
                    InputWidget inputWidget = ((UCLoginLayout) currentLayout).getPasswordInput();
                    if (inputWidget != null) {
                        inputWidget.getEditText().requestFocus();
                    }
                }
            }
        });
    }

}
