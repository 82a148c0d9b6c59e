/*
 * Routes requests to open SDK pages. When the service is in the configured service list and the
 * player is a guest, the target is wrapped in a redirect URL and the player is sent to the account
 * activation page first. Otherwise the page opens directly; for openPage only, a player who has
 * not logged in is sent to login instead. initPlatform registers a per-service callback listener
 * and reports whether the service has a UI URL.
 */
package cn.uc.gamesdk.core.control;

import cn.uc.gamesdk.UCCallbackListener;
import cn.uc.gamesdk.core.callback.CallbackListenerSets;
import cn.uc.gamesdk.core.config.RexController;
import cn.uc.gamesdk.lib.service.config.model.ServiceConfig;
import cn.uc.gamesdk.core.login.LoginFacade;
import cn.uc.gamesdk.core.view.JumpUtils;
import cn.uc.gamesdk.lib.global.GlobalVars;
import cn.uc.gamesdk.lib.log.Logger;
import cn.uc.gamesdk.lib.model.page.request.PageRequest;
import cn.uc.gamesdk.lib.common.ToastUtil;
import cn.uc.gamesdk.lib.util.StringUtils;

import java.net.URLEncoder;

public class PlatformCtrl {
	private static final String TAG = "PlatformCtrl";
	/**
	 * Set only in the guest branch of openPage and never cleared here; holds the service, router
	 * and params that were diverted to activation.
	 */
	public static PageRequest pendingRequest = null; // 游戏内缓存下来的请求
	

	/**
	 * 打开个人中心
	 */
	public static void openUserCenter(String title) {
		if (containsService("user_center")) {
			if (GlobalVars.isGuest) { // 游客帐号需要转正流程
				String params = "";
				if(StringUtils.isNotEmpty(title)){
					params += "title=" + URLEncoder.encode(title);
				}
				// The activation page receives the user centre's UI URL as redirectUrl; if no URL
				// is built, only the title is passed.
				String redirectUrl = RexController.buildUiUrl("user_center");
				if(StringUtils.isNotEmpty(redirectUrl)){
					params += "&redirectUrl=" + URLEncoder.encode(redirectUrl);
				}
				JumpUtils.openPage("user", "user/regActivatePlf", params,
						"userCenter");
			} else {
				JumpUtils.openPage("user_center", "", "", "userCenter");
			}
		} else {
			// Services outside the configured list skip the guest check entirely.
			JumpUtils.openPage("user_center", "", "", "userCenter");
		}
	}

	/**
	 * 打开页面 传入号、路由（有可能有#!)、参数（有可能包含？，也有可能不包含）
	 */
	public static void openPage(String service, String router, String params,
			String title) {
		if (containsService(service)) {
			if (GlobalVars.isGuest) { // 游客帐号需要转正流程
				String paramsRegister = ""; 
				if(StringUtils.isNotEmpty(title)){
					paramsRegister += "title=" + URLEncoder.encode(title);
				}
				// Example: UI URL u, params "a=1" and router "home" give "u?a=1#!home" before
				// encoding, with the query placed ahead of the fragment marker.
				String redirectUrl = RexController.buildUiUrl(service);	
				if(StringUtils.isNotEmpty(redirectUrl)){
					if(StringUtils.isNotEmpty(params)){
						redirectUrl += "?" + params;
					}
					if(StringUtils.isNotEmpty(router)){
						redirectUrl += "#!" + router;
					}
					paramsRegister += "&redirectUrl=" + URLEncoder.encode(redirectUrl);
				}
				
				pendingRequest = new PageRequest(service, router, params);

				// 跳转到快速帐号注册页面
				JumpUtils.openPage("user", "user/regActivatePlf", paramsRegister, "");
			} else {
				// Only non-guest players reach here; without a completed login the page is not
				// opened and a fresh login starts instead.
				if (GlobalVars.loginSucceeded) {
					JumpUtils.openPage(service, router, params, service);
				} else {
					ToastUtil.show("请重新登录");
					LoginFacade.login();
				}
			}
		} else {
			JumpUtils.openPage(service, router, params, service);
		}
	}

	/**
	 * 初始化平台
	 */
	public static boolean initPlatform(String service,
			UCCallbackListener<String> listener) {
		boolean flag = false;
		Logger.stat(service, "enter", "");
		String message = "业务(" + service + ")";
		if (listener == null) {
			Logger.error(TAG, "initPlatform", message + "回调侦听器（listener）为空！");
		} else {
			// The listener is stored before the UI URL check so the -2 callback dispatched below
			// can reach it.
			CallbackListenerSets.putListener(service, listener);
			if (!RexController.hasUiUrl(service)) {
				Logger.error(TAG, "initPlatform", "业务功能不存在!" + message);
				CallbackListenerSets.dispatchCallback(service, -2, "业务功能不存在!");
			} else {
				flag = true;
			}
		}
		// True only when a listener was supplied and the service has a UI URL.
		return flag;
	}

	/**
	 * 是否包含指定的号
	 */
	private static boolean containsService(String service) {
		return ServiceConfig.getServices().contains(service);
	}

}
