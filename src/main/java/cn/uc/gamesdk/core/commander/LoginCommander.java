/*
 * Routes login, logout, guest binding and guest login commands to private handlers, once the SDK
 * has been initialized. Each handler works through shared static state in GlobalVars and
 * registered listeners in CallbackListenerSets, not through its return value. Login wraps the
 * caller's listener so that a success code sets loginSucCallback, which SdkServerCommander.getSid
 * checks. Logout undoes that login state and stops background work.
 */
package cn.uc.gamesdk.core.commander;

import android.app.Activity;
import android.os.Bundle;

import cn.uc.gamesdk.UCCallbackListener;
import cn.uc.gamesdk.core.callback.CallbackListenerSets;
import cn.uc.gamesdk.core.callback.LoginUiConfig;
import cn.uc.gamesdk.core.control.AccountUtil;
import cn.uc.gamesdk.core.control.ApiCheckController;
import cn.uc.gamesdk.core.control.HeartBeatController;
import cn.uc.gamesdk.core.control.MenuTipsCtrl;
import cn.uc.gamesdk.core.control.PromptCtrl;
import cn.uc.gamesdk.core.event.EventReporter;
import cn.uc.gamesdk.core.event.EventType;
import cn.uc.gamesdk.core.footer.MsgInboxHelper;
import cn.uc.gamesdk.core.login.LoginFacade;
import cn.uc.gamesdk.core.view.JumpUtils;
import cn.uc.gamesdk.iface.Commands;
import cn.uc.gamesdk.iface.ICall;
import cn.uc.gamesdk.lib.consts.UCLoginFaceType;
import cn.uc.gamesdk.lib.log.Logger;
import cn.uc.gamesdk.lib.state.AppState;
import cn.uc.gamesdk.lib.global.GlobalVars;
import cn.uc.gamesdk.lib.util.CheckUtil;

/**
 * 登录相关指令的封装
 */
public class LoginCommander implements ICall {
	private static final String TAG = "LoginCommander";

	/**
	 * 登出
	 */
	private Bundle logout() {
		// Without a prior successful login, logout only reports -11 on the login callback and
		// leaves all state untouched.
		if(!GlobalVars.loginSucceeded){
			Logger.error(TAG, "logout",
			        "\u5728\u672a\u6210\u529f\u767b\u5f55\u7684\u72b6\u6001\u4e0b\u8c03\u7528 logout\u65b9\u6cd5\uff01");
			CallbackListenerSets.callbackLoginNow(
			        -11,
			        "\u6ca1\u6709\u8fdb\u884c\u767b\u5f55\uff0c\u8bf7\u5728\u767b\u5f55\u6210\u529f\u518d\u8c03\u7528logout\u529f\u80fd\uff01");
			return null;
		}

		// 清除内存中的全局运行时变量值的引用
		GlobalVars.currentSid = "";
		// Clearing the flag here means a second logout call takes the -11 branch above.
		GlobalVars.loginSucceeded = false;

		// 标识执行过logout操作
		AppState.setLoggedOut(true);
		// 清除帐号配置文件
		AccountUtil.clearAccount();
		// 停止sid定时刷新，以免注销后后台重新登录
		AccountUtil.cancelSidRefreshTimer();

		// 退出登录时，停止心跳
		HeartBeatController.stopHeartbeat();
		// An empty string is passed to clear the menu tip count after logout.
		MenuTipsCtrl.updateTipsNumber("");
		// 更新气泡状态
		MsgInboxHelper.sendBubbleUpdate(false);
		// 清除提示信息
		PromptCtrl.dismissLoginPrompt();

		// The logout outcome is delivered on the login callback channel with code 0, after all
		// local state has been cleared.
		CallbackListenerSets.callbackLoginNow(0,
		        "\u9000\u51fa\u767b\u5f55");
		// 清除认证的游戏角色
		CheckUtil.reset();
		return null;
	}

	/**
	 * 进入登录界面
	 * 
	 * @param cpLoginInfo
	 *            CP登录的信息，目前主要传递defaultUcid 值
	 */
	private Bundle login(Bundle cpLoginInfo, UCCallbackListener<String> listener) {
		// Reset before each login so getSid returns an empty string until this login's wrapper
		// sees code 0.
		GlobalVars.loginSucCallback = false;

		final UCCallbackListener<String> uListener = listener;
		// The wrapper replaces any earlier login listener, so only the most recent login call's
		// listener is forwarded to. A null caller listener still gets the success flag and event,
		// but no forwarding.
		CallbackListenerSets
		        .setLoginListener(new UCCallbackListener<String>() {
			        @Override
			        public void callback(int code, String msg) {

				        // 登录成功标识，游戏环境下getSid 及其他相关使用Sid接口依赖此标识
				        if (code == 0) {
					        EventReporter.getInstance().report(
					                EventType.c_login_success);
					        GlobalVars.loginSucCallback = true;
				        }
				        if (uListener != null) {
					        uListener.callback(code, msg);
				        }
			        }
		        });

		EventReporter.getInstance().report(EventType.c_login);

		// With no gameAccountTitle, the widget is always used. With it, a DEFAULT secondary type
		// defers to the primary type: the widget is used unless the primary is USE_STANDARD. Any
		// other secondary type uses the widget only when it is USE_WIDGET.
		if (cpLoginInfo.containsKey("gameAccountTitle")) {
			GlobalVars.gameAccountTitle = cpLoginInfo
			        .getString("gameAccountTitle");
			if (UCLoginFaceType.DEFAULT.ordinal() == LoginUiConfig.loginFaceTypeSecondary
			        .ordinal()) {
				GlobalVars.isUsingLoginWidget = UCLoginFaceType.USE_STANDARD
				        .ordinal() == LoginUiConfig.loginFaceType.ordinal() ? false
				        : true;
			} else {
				GlobalVars.isUsingLoginWidget = UCLoginFaceType.USE_WIDGET
				        .ordinal() == LoginUiConfig.loginFaceTypeSecondary
				        .ordinal() ? true : false;
			}
		} else {
			GlobalVars.isUsingLoginWidget = true;
		}

		GlobalVars.defaultUcid = "";
		if (cpLoginInfo.containsKey("defaultUcid")) {
			// The int is turned into text, so 12345 becomes "12345". A key whose value is not an
			// int reads as 0, giving "0".
			GlobalVars.defaultUcid = cpLoginInfo.getInt("defaultUcid") + "";
		}else{
			GlobalVars.defaultUcid = "";
		}

		// All globals above are set before the facade is entered, so they are in place when login
		// starts.
		Logger.record("login", "enter", "");
		// 进行登录
		LoginFacade.login();
		return null;
	}

	/**
	 * 弹出“账号升级”界面
	 */
	private Bundle bindGuest(UCCallbackListener<String> listener) {
		// When the API check fails, no listener is registered and no callback is made.
		if (ApiCheckController.isApiAllowed("bindGuest", "")) {
			CallbackListenerSets.setActivateGuestListener(listener);
			GlobalVars.bindResult = false;
			JumpUtils.openPage("user", "user/regActivate", null, "bindGuest");
		}
		return null;
	}

	@Override
	public Bundle call(Commands command, Bundle params, Activity theActivity,
	        UCCallbackListener<?> listener) {
		Bundle result = new Bundle();
		// The listener is cast unchecked to a String listener for the -10 report, whatever command
		// was sent.
		if (!GlobalVars.initSucceeded) {// 未初始化
			Logger.error(TAG, "login",
			        "\u5c1a\u672a\u521d\u59cb\u5316\uff0c\u4e0d\u80fd\u8c03\u7528\u767b\u5f55\u529f\u80fd");
			if (listener != null) {
				((UCCallbackListener<String>) listener).callback(-10,
				        "\u5c1a\u672a\u521d\u59cb\u5316\uff0c\u8bf7\u521d\u59cb\u5316\u540e\u518d\u8c03\u7528\u767b\u5f55\u63a5\u53e3");
			}
			// This is the only path that returns a non-null Bundle. Every handler below returns
			// null.
			result.putInt("status", -10);
		} else {
			switch (command) {
			case Login:
				result = login(params, (UCCallbackListener<String>) listener);
				break;
			case Logout:
				result = logout();
				break;
			case BindGuest:
				result = bindGuest((UCCallbackListener<String>) listener);
				break;
			// Unlike Login, this path installs no wrapper and sets no GlobalVars before starting
			// the facade.
			case LoginGuest:
				// A login that ends with no login listener is reported to this listener (-801).
				CallbackListenerSets.setGuestLoginListener((UCCallbackListener<String>) listener);
				LoginFacade.login();
				result = null;
				break;
			default:
				result = null;
				break;
			}
		}
		return result;
	}
}
