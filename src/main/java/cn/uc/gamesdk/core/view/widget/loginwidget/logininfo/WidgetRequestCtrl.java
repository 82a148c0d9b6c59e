/*
 * Runs the login widgets' network calls for registering, logging in and changing a password, each
 * on a newly started thread. Each thread checks network availability first. It then calls
 * RegisterController or AccountUtil, counts a null or unsuccessful ApiResponse as failure and
 * records a stats event. The result goes to the given LoginCallback on that worker thread. Without
 * a network the callback gets onFailure with a response built by ApiResponse.create(-3, ...), and
 * the backend is not called.
 */
package cn.uc.gamesdk.core.view.widget.loginwidget.logininfo;

import cn.uc.gamesdk.core.control.AccountUtil;
import cn.uc.gamesdk.core.control.RegisterController;
import cn.uc.gamesdk.lib.common.param.RegisterParams;
import cn.uc.gamesdk.lib.global.GlobalVars;
import cn.uc.gamesdk.lib.global.LoginVo;
import cn.uc.gamesdk.lib.log.StatsReporter;
import cn.uc.gamesdk.lib.net.ApiResponse;
import cn.uc.gamesdk.lib.util.NetworkUtil;

public class WidgetRequestCtrl {

	public static final String TAG = "WidgetRequestCtrl";

	/**
	 * 注册账号
	 */
	public static void registerAccount(final RegisterParams registerParams, final LoginCallback callback) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				if (NetworkUtil.isNetworkAvailable(GlobalVars.context)) {
					ApiResponse apiResponse = RegisterController.registerWithRetry(1, registerParams);
					// On success the LoginVo carries the registered account and password; on
					// failure it carries only the captcha from the parameters.
					LoginVo loginVo = new LoginVo();
					if (apiResponse != null && apiResponse.isSuccess()) {
						loginVo.setAccount(registerParams.getAccount());
						loginVo.setPassword(registerParams.getPassword());
						StatsReporter.recordEvent("LW_REGISTER_SUCC");
						callback.onSuccess(apiResponse, loginVo);
					} else {
						StatsReporter.recordEvent("LW_REGISTER_FAIL");
						loginVo.setCaptcha(registerParams.getCaptcha());
						callback.onFailure(apiResponse, loginVo);
					}
				} else {
					// With no network the callback gets a null LoginVo, unlike login, which passes
					// its input through.
					callback.onFailure(ApiResponse.create(-3, "没有网络！"), null);
					StatsReporter.recordEvent("LW_REGISTER_FAIL");
				}
			}
		}).start();
	}

	public static void login(final LoginVo loginVo, final LoginCallback callback) {
		// Set before the thread starts and left set whatever the outcome.
		GlobalVars.isLoginInteractionMode = true;
		StatsReporter.recordStat("st_login_click");
		new Thread(new Runnable() {

			@Override
			public void run() {
				if (NetworkUtil.isNetworkAvailable(GlobalVars.context)) {
					ApiResponse apiResponse = AccountUtil.login(loginVo);
					if (apiResponse != null && apiResponse.isSuccess()) {
						StatsReporter.recordEvent("LW_LOGIN_SUCC");
						StatsReporter.recordStat("st_login_succ");
						// Success passes back the same LoginVo the caller gave.
						callback.onSuccess(apiResponse, loginVo);
					} else {
						callback.onFailure(apiResponse, loginVo);
						StatsReporter.recordEvent("LW_LOGIN_FAIL");
						StatsReporter.recordStat("st_login_fail");
					}
				} else {
					StatsReporter.recordEvent("LW_LOGIN_FAIL_NONETWORK");
					// The caller's LoginVo is returned with the synthetic no-network response.
					callback.onFailure(ApiResponse.create(-3, "没有网络！"), loginVo);
				}
			}
		}).start();
	}

	public static void changePassword(final String randomPassword, final String newPassword,
			final LoginCallback loginCallback) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (NetworkUtil.isNetworkAvailable(GlobalVars.context)) {
					// 服务器端重置密码接口
					ApiResponse apiResponse = AccountUtil.changePassword(1, newPassword,
							randomPassword);
					// Success and failure both pass a null LoginVo, and the callback runs before
					// the stats event is recorded.
					if (apiResponse != null && apiResponse.isSuccess()) {
						loginCallback.onSuccess(apiResponse, null);
						StatsReporter.recordEvent("LW_CHANGEPASSWORD_SUCC");
					} else {
						loginCallback.onFailure(apiResponse, null);
						StatsReporter.recordEvent("LW_CHANGEPASSWORD_FAIL");
					}
				} else {
					// The no-network case reports the same failure event as a server-side failure.
					loginCallback.onFailure(ApiResponse.create(-3, "没有网络！"), null);
					StatsReporter.recordEvent("LW_CHANGEPASSWORD_FAIL");
				}
			}
		}).start();
	}
}
