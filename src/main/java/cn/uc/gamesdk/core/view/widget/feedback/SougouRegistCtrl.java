/*
 * Extends the registration widget with two layout families and a prefill of a suggested account.
 * Types 4 and 301 build an editable form whose buttons register, go back or open the agreement
 * page. Type 5 builds a read-only success screen whose button logs in and passes the token to
 * SougouLoginCtrl. When showCurrent lands on a form type, loadSuggestedAccount fetches a name and
 * password on a worker thread while a 2000 ms timer runs; the shared timedOut flag decides whether
 * the answer is still applied.
 */
package cn.uc.gamesdk.core.view.widget.feedback;

import android.app.Activity;
import android.view.View;

import cn.uc.gamesdk.core.control.RegisterController;
import cn.uc.gamesdk.core.config.RexController;
import cn.uc.gamesdk.core.view.LoadingIndicator;
import cn.uc.gamesdk.core.view.widget.controls.BaseRoundLayout;
import cn.uc.gamesdk.core.view.widget.loginwidget.config.RegisterLayoutConfig;
import cn.uc.gamesdk.core.view.widget.loginwidget.layout.RegisterLayout;
import cn.uc.gamesdk.core.view.widget.loginwidget.logininfo.RegisterLayoutCtrl;
import cn.uc.gamesdk.lib.global.GlobalVars;
import cn.uc.gamesdk.lib.global.UniversalCallback;
import cn.uc.gamesdk.lib.log.Logger;
import cn.uc.gamesdk.lib.log.StatsReporter;
import cn.uc.gamesdk.lib.net.ApiResponse;
import cn.uc.gamesdk.lib.common.ToastUtil;
import cn.uc.gamesdk.lib.util.HtmlUtils;
import cn.uc.gamesdk.lib.util.StringUtils;
import cn.uc.gamesdk.lib.util.NetworkUtil;

import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class SougouRegistCtrl extends RegisterLayoutCtrl {

    private final static String TAG = "SougouRegistCtrl";
    /**
     * Holds the pending countdown, or null when none is scheduled.
     */
    private Timer timer = null;

    /**
     * Set by the timer task; while it is true, a suggestion that arrives is not applied.
     */
    private boolean timedOut = false;

    // =============================================
    // 构造函数

    public SougouRegistCtrl(Activity activity, UniversalCallback<Activity> destroyCallback) {
        super(activity, destroyCallback);
    }

    @Override
    public RegisterLayout createView(int registerType) {
        RegisterLayout view = null;

        Logger.debug(TAG, "WidgetLayoutFactory", "生成搜狗注册界面");
        switch (registerType) {
            case 301:
            // The braces give this case its own scope, so case 5 can declare another local named
            // config.
            case 4: {
                RegisterLayoutConfig config = getRegisterPasswordConfig();

                RegisterLayout registeredlayout = new RegisterLayout(
                        activity,
                        registerType,
                        config);

                // The layout's button slots are reused: the login button completes registration
                // and the register button goes back.
                registeredlayout.setLoginClickListener(completeRegisterListener);
                registeredlayout.setRegisterClickListener(backClickListener);
                registeredlayout.setLicenseClickListener(agreementListener);

                view = registeredlayout;
            }
                break;

            case 5: // 注册成功的界面
                RegisterLayoutConfig config = getRegisterSuccessConfig();

                RegisterLayout registerSuccessLayout = new RegisterLayout(
                        activity,
                        registerType,
                        config);

                // Removing the key listeners and hiding the cursors leaves both fields
                // display-only, so they cannot be edited.
                registerSuccessLayout.getInputOne().getEditText().setKeyListener(null);
                registerSuccessLayout.getInputOne().getEditText().setCursorVisible(false);

                registerSuccessLayout.getInputTwo().getEditText().setKeyListener(null);
                registerSuccessLayout.getInputTwo().getEditText().setCursorVisible(false);

                // Here the login button enters the game through enterGameListener.
                registerSuccessLayout.setLoginClickListener(enterGameListener);
                registerSuccessLayout.setRegisterClickListener(backClickListener);
                view = registerSuccessLayout;
                break;
            default:
                view = super.createView(registerType);
        }
        return view;
    }

    @Override
    protected boolean validatePassword(String password) {
        boolean result = false;
        // Examples: null or empty shows the empty-password toast, 5 characters fail the length
        // rule, 6 to 16 characters of any kind except line breaks pass, and 17 fail.
        if (StringUtils.isEmpty(password)) {
            ToastUtil.show("密码不能为空");
            result = false;
        } else {
            // 检验密码
            String pwPattern = "^.{6,16}$"; // 6~16位密码
            Pattern pw = Pattern.compile(pwPattern);
            result = pw.matcher(password).find();
            if (!result) {
                ToastUtil.show("请输入6~16位密码");
            }
        }
        return result;
    }

    @Override
    protected boolean validateUsername(String name) {
        boolean result = false;
        // 校验账号
        String namePattern = "^.{4,16}$"; // 4~16位账号
        Pattern pn = Pattern.compile(namePattern);
        // Length is checked first: a 3-character name fails here with its own toast and the
        // parent's checks never run. Only names of 4 to 16 characters reach
        // super.validateUsername.
        result = pn.matcher(name).find();
        if (!result) {
            ToastUtil.show("请输入4~16位账号");
        } else {
            result = super.validateUsername(name);
        }
        return result;
    }

    @Override
    public BaseRoundLayout createLayout(int lwType) {
        // Routes the parent's layout factory to createView, so both paths build the same layouts.
        return createView(lwType);
    }

    @Override
    public synchronized boolean showCurrent() {
        // The result of super is ignored and true is returned in every case. The prefill starts
        // only when the current layout is a form type, 4 or 301, and not the success screen, type
        // 5.
        super.showCurrent();
        if (currentLayout != null) {
            int type = currentLayout.getLayoutType();
            if (type == 4
                    || type == 301) {
                loadSuggestedAccount();
            }
        }
        return true;
    }

    @Override
    protected int getAccountType() {
        // The same account type as SougouLoginCtrl.
        return 502;
    }

    // =========================================
    // 设置和响应监听器

    private View.OnClickListener agreementListener = new View.OnClickListener() {

        @Override
        public void onClick(final View v) {
            // An empty URL from RexController produces a toast instead of opening the agreement
            // page.
            String url = RexController.buildUiUrl("agreement");
            if (StringUtils.isEmpty(url))
                ToastUtil.show("url为空");
            else
                HtmlUtils.openUrl(activity, url);
        }
    };

    private View.OnClickListener completeRegisterListener = new View.OnClickListener() {

        @Override
        public void onClick(final View v) {
            StatsReporter.report("LW_REGISTER_B");
            Logger.debug(TAG, "_completeRegisterListener", "开始注册搜狗账号");
            // Starts registration with false as the first argument and a callback that does
            // nothing with the response.
            doRegister(false, new UniversalCallback<ApiResponse>() {
                @Override
                public void callback(Integer code, ApiResponse value) {
                }
            });
        }
    };

    protected View.OnClickListener enterGameListener = new View.OnClickListener() {

        @Override
        public void onClick(final View v) {
            performLogin(new UniversalCallback<ApiResponse>() {

                @Override
                public void callback(Integer arg0, ApiResponse arg1) {
                    // Only code 1 is handled: its token goes into SougouLoginCtrl's static field
                    // for later feedback requests. Other codes, or a missing token, leave the
                    // stored token as it was.
                    switch (arg1.getCode()) {
                        case 1:
                            Logger.debug(TAG, "enterGameListener", "获取搜狗渠道token");
                            JSONObject data = arg1.getData();
                            try {
                                SougouLoginCtrl.setToken(data.getString("token"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Logger.error(TAG, "enterGameListener", "获取json数据异常", e.getMessage(), e,
                                        62, "core_4.0.6");
                            }
                            break;

                        default:
                            break;
                    }
                }
            });
        }
    };

    /** 获取推荐注册账号并填入界面 */
    public void loadSuggestedAccount() {
        // The indicator and the countdown start before the thread, so the 2000 ms limit covers
        // both the network check and the request.
        LoadingIndicator.show(GlobalVars.context);
        startInputTimer();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // With no network, or with a failed or late response, nothing here hides the
                // indicator; the timer task does that when it fires.
                if (NetworkUtil.isNetworkAvailable(GlobalVars.context)) {
                    ApiResponse rsp = RegisterController.getSogouRegisterSuggest();
                    if (rsp != null && rsp.isSuccess() && !timedOut) {
                        Logger.debug(TAG, "showView", "推荐注册账号获取在倒计时内返回结果");
                        // Cancelling first keeps the timer task from firing as well and marking
                        // the request as timed out.
                        cancelInputTimer();
                        // 解析数据
                        JSONObject obj = rsp.getDataJson();

                        if (obj != null) {
                            // Missing fields become empty strings instead of failing.
                            final String name = obj.optString("name", "");
                            final String password = obj.optString("password", "");

                            LoadingIndicator.stopTimer();
                            GlobalVars.globalHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    LoadingIndicator.hide();
                                    // This check runs on the handler, so if another layout became
                                    // current in the meantime, the prefill is skipped.
                                    if (currentLayout instanceof RegisterLayout) {
                                        RegisterLayout registerLayout = (RegisterLayout) currentLayout;
                                        registerLayout.setInputTextsDirect(name, password);
                                    }
                                }
                            });
                        }
                    }
                }
            }
        }).start();
    }

    public void startInputTimer() {
        // Cancelling any earlier countdown first keeps at most one timer per instance.
        cancelInputTimer();
        // 启动推荐注册账号获取的倒计时
        timer = new Timer();
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                // 推荐注册账号获取在倒计时内未返回结果,停止显示LoadingIndicator
                timedOut = true;
                Logger.debug(TAG, "startToInputTimer", "推荐注册账号获取倒计时结束");
                // This runs on the timer's own thread, so only hiding the view is posted to the
                // global handler.
                LoadingIndicator.stopTimer();
                GlobalVars.globalHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        LoadingIndicator.hide();
                    }
                });
            }
        }, 2000L);
    }

    public synchronized void cancelInputTimer() {
        // Once the timer is null, further calls do nothing; cancel also ends the timer's thread.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

}
