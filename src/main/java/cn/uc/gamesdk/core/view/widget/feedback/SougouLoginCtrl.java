/*
 * Extends UCLoginLayoutController with its own login layout. Layout type 300 becomes a
 * UCLoginLayout wired to this class's register, login and forgot-password listeners; every other
 * type comes from the parent. A login response with code 1 stores its token in a static field, and
 * FeedbackCtrl reads that field through getToken for every feedback request. The account type 502
 * is both returned by getAccountType and passed to doLogin.
 */
package cn.uc.gamesdk.core.view.widget.feedback;

import android.app.Activity;
import android.view.View;

import cn.uc.gamesdk.core.config.RexController;
import cn.uc.gamesdk.core.view.widget.captcha.CaptchaType;
import cn.uc.gamesdk.core.view.widget.controls.BaseRoundLayout;
import cn.uc.gamesdk.core.view.widget.ctrl.AbsLoginWidgetCtrl;
import cn.uc.gamesdk.core.view.widget.ctrl.LoginResultHandler;
import cn.uc.gamesdk.core.view.widget.loginwidget.LoginWidgetManager;
import cn.uc.gamesdk.core.view.widget.loginwidget.config.UCLoginLayoutConfig;
import cn.uc.gamesdk.core.view.widget.loginwidget.layout.UCLoginLayout;
import cn.uc.gamesdk.core.view.widget.loginwidget.logininfo.UCLoginLayoutController;
import cn.uc.gamesdk.core.view.widget.loginwidget.logininfo.RegisterLayoutCtrl;
import cn.uc.gamesdk.lib.global.GlobalVars;
import cn.uc.gamesdk.lib.global.UniversalCallback;
import cn.uc.gamesdk.lib.log.Logger;
import cn.uc.gamesdk.lib.log.StatsReporter;
import cn.uc.gamesdk.lib.net.ApiResponse;
import cn.uc.gamesdk.lib.common.ToastUtil;
import cn.uc.gamesdk.lib.util.HtmlUtils;
import cn.uc.gamesdk.lib.util.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class SougouLoginCtrl extends UCLoginLayoutController implements LoginResultHandler {

    private static final String TAG = "SougouLoginCtrl";

    /**
     * Process-wide token, shared by every instance. It is set by onLoginResult here and by
     * SougouRegistCtrl.
     */
    private static String token = "";

    // =============================================
    // 构造函数

    public SougouLoginCtrl(Activity activity, UniversalCallback<Activity> destroyCallback) {
        super(activity, destroyCallback);
    }

    // ================================
    // 服务器对接相关

    public static void setToken(String token) {
        // Called by SougouRegistCtrl after the login that follows registration. The value is
        // stored as given, null included.
        SougouLoginCtrl.token = token;
    }

    /**
     * 未登录成功时清空token后返回。
     */
    public static String getToken() {
        // The clearing lasts: a token stored while loginSucceeded was true is lost once the flag
        // is false, and it does not come back when the flag turns true again.
        if (!GlobalVars.loginSucceeded) {
            token = "";
        }

        return token;
    }

    /**
     * Switches from this login layout to the registration widget that LoginWidgetManager returns
     * for type 301. The clicked view is unclickable while this runs and is made clickable again at
     * the end, also when no layout is current.
     */
    protected View.OnClickListener registerClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            StatsReporter.report("LW_TO_REGISTER_LAYOUT_B");
            v.setClickable(false);
            Logger.stat("lw.uc.register.page.b", "", "");
            if (currentLayout != null) {
                hideCurrent();

                AbsLoginWidgetCtrl registerLayout = LoginWidgetManager.getOrCreateWidget(
                        301,
                        activity);

                // The switch completes only for a RegisterLayoutCtrl, which receives this
                // controller's result callback.
                if (registerLayout instanceof RegisterLayoutCtrl) {
                    final RegisterLayoutCtrl registerCtrl = (RegisterLayoutCtrl) registerLayout;
                    registerCtrl.setResultCallback(widgetResultCallback);
                    registerCtrl.showCurrent();
                    // refreshView is posted rather than called directly, so it runs after
                    // showCurrent and this click handler have returned.
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            registerCtrl.refreshView();
                        }
                    });
                }
            }

            v.setClickable(true);
        }
    };

    protected View.OnClickListener loginClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // The callback forwards every response to onLoginResult, whatever its code.
            doLogin(502, new UniversalCallback<ApiResponse>() {

                @Override
                public void callback(Integer code, ApiResponse value) {
                    onLoginResult(value);
                }
            });
        }
    };

    protected View.OnClickListener forgetPwdListener = new View.OnClickListener() {

        @Override
        public void onClick(final View v) {
            // An empty URL from RexController produces a toast instead of opening a page.
            String url = RexController.buildUiUrl("forget_pwd");
            if (StringUtils.isEmpty(url))
                ToastUtil.show("url为空");
            else
                HtmlUtils.openUrl(activity, url);
        }
    };

    @Override
    public void onLoginResult(ApiResponse response) {
        // Only code 1 stores a token; any other code leaves the previous token in place. If the
        // data has no token string, the error is logged and the old value also stays.
        switch (response.getCode()) {
            case 1:
                JSONObject data = response.getData();
                try {
                    token = data.getString("token");
                } catch (JSONException e) {
                    Logger.error(TAG, "_enterGameListener", "获取json数据异常", e.getMessage(), e,
                            62, "core_4.0.6");
                }
                break;

            default:
                break;
        }
    }

    // ==================================
    // 创建界面

    @Override
    public BaseRoundLayout createLayout(int lwType) {
        Logger.debug(TAG, "WidgetLayoutFactory", "生成搜狗登录界面");
        BaseRoundLayout view = null;
        switch (lwType) {
            case 300:
                // Layout 300 is built from the history login config and receives this class's
                // three listeners.
                UCLoginLayoutConfig config = loadHistoryLoginConfig();
                view = new UCLoginLayout(
                        activity,
                        lwType,
                        config);
                UCLoginLayout loginLayout = (UCLoginLayout) view;
                loginLayout.setRegisterClickListener(registerClickListener);
                loginLayout.setLoginClickListener(loginClickListener);
                loginLayout.setPasswordActionClickListener(forgetPwdListener);
                break;
            default:
                view = super.createLayout(lwType);
        }
        return view;
    }

    @Override
    protected CaptchaType getCaptchaType() {
        return CaptchaType.Sogoulogin;
    }

    @Override
    protected boolean checkPassword(String password) {
        // Login checks only that the password is not empty; the length rule is applied in
        // SougouRegistCtrl.validatePassword.
        if (StringUtils.isEmpty(password)) {
            ToastUtil.show("请输入密码");
            return false;
        } else {
            return true;
        }
    }

    @Override
    protected int getAccountType() {
        // Matches the type passed to doLogin in loginClickListener.
        return 502;
    }

}
