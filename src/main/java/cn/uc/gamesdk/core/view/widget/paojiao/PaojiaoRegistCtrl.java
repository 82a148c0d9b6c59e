/*
 * Adapts the registration controller for account type 501. It builds the registration form and the
 * registration-success view, and it applies its own length rules for usernames and passwords.
 * After registration, it lets the user log in and saves the returned token. createLayout delegates
 * to createView, which picks the view by layout type. The token is stored through
 * PaojiaoLoginCtrl.setToken, so it lands in the same static field the login controller reads and
 * clears.
 */
package cn.uc.gamesdk.core.view.widget.paojiao;

import android.app.Activity;
import android.view.View;

import cn.uc.gamesdk.core.view.widget.controls.BaseRoundLayout;
import cn.uc.gamesdk.core.view.widget.loginwidget.config.RegisterLayoutConfig;
import cn.uc.gamesdk.core.view.widget.loginwidget.layout.PaojiaoRegisterLayout;
import cn.uc.gamesdk.core.view.widget.loginwidget.layout.RegisterLayout;
import cn.uc.gamesdk.core.view.widget.loginwidget.logininfo.RegisterLayoutCtrl;
import cn.uc.gamesdk.lib.common.ToastUtil;
import cn.uc.gamesdk.lib.log.Logger;
import cn.uc.gamesdk.lib.log.StatsReporter;
import cn.uc.gamesdk.lib.net.ApiResponse;
import cn.uc.gamesdk.lib.global.UniversalCallback;
import cn.uc.gamesdk.lib.util.StringUtils;

import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 泡椒注册
 *
 */
public class PaojiaoRegistCtrl extends RegisterLayoutCtrl {

    private static final String TAG = "PaojiaoRegistCtrl";

    public PaojiaoRegistCtrl(Activity activity, UniversalCallback<Activity> callback) {
        super(activity, callback);
    }

    /**
     * 点击注册按钮事件
     */
    private View.OnClickListener registerSubmitListener = new View.OnClickListener() {

        // Starts registration with false as the first argument. The callback body is empty, so
        // this listener does not act on the response itself.
        @Override
        public void onClick(View v) {
            // 统计按钮执行
            StatsReporter.report("LW_REGISTER_B");
            // 开始注册
            Logger.log(TAG, "_completeRegisterListener", "开始注册泡椒账号");
            doRegister(false, new UniversalCallback<ApiResponse>() {
                @Override
                public void callback(Integer resultCode, ApiResponse result) {
                }
            });
        }
    };

    /**
     * 执行token请求,调取登陆方法,用于泡椒专用
     */
    protected View.OnClickListener tokenListener = new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
            // Logs in with the newly registered account. Only response code 1 is acted on.
            performLogin(new UniversalCallback<ApiResponse>() {

                @Override
                public void callback(Integer resultCode, ApiResponse result) {

                    switch (result.getCode()) {
                        // 登录成功
                        case 1:
                            Logger.log(TAG, "enterGameListener", "获取泡椒号token");
                            JSONObject userInfo = result.getData();
                            // On success the token from the response data is handed to the login
                            // controller. If the token is missing, the exception is printed and
                            // logged, and the stored token is not changed.
                            try {
                                PaojiaoLoginCtrl.setToken(userInfo.getString("token"));
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                                Logger.log(TAG, "enterGameListener", "获取json数据异常",
                                        e1.getMessage(), e1, 62, "core_4.0.6");
                            }
                            break;
                        default:
                            break;
                    }
                }
            });

        }
    };

    @Override
    public BaseRoundLayout createLayout(int layoutType) {
        // Delegates to createView, so layout types 4, 301 and 5 get this controller's views and
        // any other type gets the superclass view.
        return createView(layoutType);
    }


    /**
     * 校验username
     *
     * @param username
     * @return {@link Boolean}
     */
    @Override
    protected boolean validateUsername(String username) {
        boolean result = false;
        // The whole username must be 6 to 15 characters long. A 5-character name shows the toast
        // and returns false, while a 6-character name goes on to the superclass check.
        if (!Pattern.compile("^.{6,15}$").matcher(username).find()) {
            ToastUtil.show("请输入6~15位账号");
        } else {
            result = super.validateUsername(username);
        }
        return result;
    }

    /**
     * 校验密码
     *
     * @param password
     * @return boolean
     */
    @Override
    protected boolean validatePassword(String password) {
        boolean checkPassed = false;
        // An empty password gets its own message. Otherwise the length must be 6 to 30 characters:
        // 5 characters are rejected with the length toast, and 30 are accepted. Unlike usernames,
        // passwords are not passed on to the superclass check.
        if (StringUtils.isEmpty(password)) {
            ToastUtil.show("密码不能为空");
        } else {
            if (Pattern.compile("^.{6,30}$").matcher(password).find()) {
                checkPassed = true;
            } else {
                ToastUtil.show("请输入6~30位密码");
            }
        }
        return checkPassed;
    }

    /**
     * 创建界面
     *
     * @param layoutType
     * @return {@link PaojiaoRegisterLayout}
     */
    @Override
    public RegisterLayout createView(int layoutType) {

        Logger.log(TAG, "WidgetLayoutFactory", "生成泡椒注册界面");
        PaojiaoRegisterLayout registerLayoutView = null;
        switch (layoutType) {
            // Types 4 and 301 both build the password registration form, with no cancel listener
            // set.
            case 4:
            case 301:
                RegisterLayoutConfig layoutConfig = getRegisterPasswordConfig();
                registerLayoutView = new PaojiaoRegisterLayout(activity, layoutType, layoutConfig);
                registerLayoutView.setSubmitListener(registerSubmitListener);
                registerLayoutView.setBackListener(backClickListener);
                registerLayoutView.setCancelListener(null);
                break;
            // Type 5 builds the success view. Both fields become read-only because their key
            // listeners are removed and their cursors hidden. Submit runs tokenListener, which
            // logs in with the new account.
            case 5:
                RegisterLayoutConfig layoutConfig1 = getRegisterSuccessConfig();
                registerLayoutView = new PaojiaoRegisterLayout(activity, layoutType,
                        layoutConfig1);
                registerLayoutView.getUsernameRow().getEditText().setKeyListener(null);
                registerLayoutView.getUsernameRow().getEditText().setCursorVisible(false);
                registerLayoutView.getPasswordRow().getEditText().setKeyListener(null);
                registerLayoutView.getPasswordRow().getEditText().setCursorVisible(false);
                registerLayoutView.setSubmitListener(tokenListener);
                registerLayoutView.setBackListener(backClickListener);
                break;
            default:
                // Any other type returns the superclass view directly, skipping the shared return
                // below.
                return super.createView(layoutType);
        }
        return registerLayoutView;
    }

    @Override
    protected int getAccountType() {
        // Account type 501 is the same value PaojiaoLoginCtrl uses.
        return 501;
    }

}
