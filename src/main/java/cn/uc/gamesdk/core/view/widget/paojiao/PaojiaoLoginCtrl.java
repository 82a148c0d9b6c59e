/*
 * Adapts the generic login controller for account type 501. For layout type 300 it builds the
 * login form with its own register, login and forgotten-password handlers, and it keeps the token
 * returned by a successful login. The token is a static field, so every instance shares it, and
 * the registration controller writes to it through setToken. getToken returns the token only while
 * GlobalVars.loginSucceeded is true and clears it otherwise. The password check only requires a
 * non-empty value.
 */
package cn.uc.gamesdk.core.view.widget.paojiao;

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
import cn.uc.gamesdk.core.view.widget.loginwidget.logininfo.RegisterLayoutCtrl;
import cn.uc.gamesdk.core.view.widget.loginwidget.logininfo.UCLoginLayoutController;
import cn.uc.gamesdk.lib.common.ToastUtil;
import cn.uc.gamesdk.lib.log.Logger;
import cn.uc.gamesdk.lib.log.StatsReporter;
import cn.uc.gamesdk.lib.net.ApiResponse;
import cn.uc.gamesdk.lib.global.GlobalVars;
import cn.uc.gamesdk.lib.global.UniversalCallback;
import cn.uc.gamesdk.lib.util.HtmlUtils;
import cn.uc.gamesdk.lib.util.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 泡椒登录
 *
 */
public class PaojiaoLoginCtrl extends UCLoginLayoutController implements LoginResultHandler {

    private static final String TAG = "PaojiaoLoginCtrl";

    /**
     * 获取泡椒号的token
     */
    private static String token = "";

    /**
     * Overwrites the shared token. The registration controller calls this after its own login
     * succeeds.
     */
    public static void setToken(String token1) {
        token = token1;
    }

    public static String getToken() {
        // The token is cleared rather than just hidden, so once the login flag has been false, an
        // earlier token is never returned again unless a new one is stored.
        if (!GlobalVars.loginSucceeded) {
            token = "";
        }
        return token;
    }

    public PaojiaoLoginCtrl(Activity activity, UniversalCallback<Activity> callback) {
        super(activity, callback);
    }

    /**
     * Switches from the login form to registration. It hides the current layout and fetches or
     * creates the widget for layout type 301. If that widget is a RegisterLayoutCtrl, its result
     * goes to this controller's widgetResultCallback and it is shown. refreshView is posted to the
     * handler, so it runs on a later pass of the message loop, after showCurrent has returned.
     */
    protected View.OnClickListener registerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // 统计点击注册按钮
            StatsReporter.report("LW_TO_REGISTER_LAYOUT_B");
            // The view is disabled at the start of this call and re-enabled at its end, so it is
            // clickable again as soon as the switch has been started.
            view.setClickable(false);
            Logger.event("lw.uc.register.page.b", "", "");
            // When no layout is showing, nothing is switched, but the view is still re-enabled
            // below.
            if (currentLayout != null) {
                hideCurrent();
                // 创建注册界面控制层
                final AbsLoginWidgetCtrl registerWidgetCtrl = LoginWidgetManager.getOrCreateWidget(
                        301, activity);
                if (registerWidgetCtrl instanceof RegisterLayoutCtrl) {
                    // 设置结果回调
                    final RegisterLayoutCtrl registerCtrl = (RegisterLayoutCtrl) registerWidgetCtrl;
                    registerCtrl.setResultCallback(widgetResultCallback);
                    // 执行控制层显示
                    registerCtrl.showCurrent();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            registerCtrl.refreshView();
                        }
                    });
                }
            }
            view.setClickable(true);
        }
    };

    // 登录按钮点击事件
    protected View.OnClickListener loginClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // 执行登录通信
            doLogin(501, new UniversalCallback<ApiResponse>() {

                @Override
                public void callback(Integer resultCode, ApiResponse result) {
                    onLoginResult(result);
                }
            });
        }
    };

    // 忘记密码点击事件
    protected View.OnClickListener forgetPwdListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // If RexController returns an empty URL, a toast is shown and nothing is opened.
            String url = RexController.buildUiUrl("forget_pwd");
            if (StringUtils.isEmpty(url)) {
                ToastUtil.show("url为空");
            } else {
                HtmlUtils.openUrl(activity, url);
            }
        }
    };

    @Override
    public void onLoginResult(ApiResponse result) {
        // Only code 1 is handled: the token is read from the response data. If the data has no
        // usable token string, the JSONException is logged and the previously stored token stays
        // unchanged. Every other code leaves the token as it is.
        switch (result.getCode()) {
            // 登录成功
            case 1:
                // 获取json
                JSONObject userInfo = result.getData();
                try {
                    token = userInfo.getString("token");
                } catch (JSONException e) {
                    Logger.log(TAG, "_enterGameListener", "获取json数据异常", e.getMessage(), e, 62,
                            "core_4.0.6");
                }
                break;
            default:
                break;
        }
    }

    @Override
    public BaseRoundLayout createLayout(int layoutType) {
        Logger.log(TAG, "WidgetLayoutFactory", "生成泡椒登录界面");
        BaseRoundLayout layoutResult = null;
        // Type 300 builds the login form from the history login config and attaches the three
        // listeners above. Every other type is built by the superclass.
        switch (layoutType) {
            case 300:
                UCLoginLayoutConfig layoutVo = loadHistoryLoginConfig();
                UCLoginLayout  loginLayout = new UCLoginLayout(activity, layoutType, layoutVo);
                //监听事件
                layoutResult=loginLayout;
                loginLayout.setRegisterClickListener(registerClickListener);
                loginLayout.setLoginClickListener(loginClickListener);
                loginLayout.setPasswordActionClickListener(forgetPwdListener);
                break;
            default:
                layoutResult = super.createLayout(layoutType);

                break;
        }
        return layoutResult;
    }

    /**
     * 判断密码是否为空
     * @param password
     * @return boolean true可用 否则不可用
     */
    @Override
    protected boolean checkPassword(String password) {
        // Only emptiness is checked, so any non-empty password passes. An empty password shows a
        // toast and returns false.
        if (StringUtils.isEmpty(password)) {
            ToastUtil.show("请输入密码");
        } else {
            return true;
        }
        return false;
    }

    @Override
    protected int getAccountType() {
        // Account type 501 matches the value sent by loginClickListener and the value used by the
        // registration controller.
        return 501;
    }

    @Override
    protected CaptchaType getCaptchaType() {
        return CaptchaType.PaojiaoLogin;
    }

}
