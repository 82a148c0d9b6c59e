/*
 * Serves login-related bridge actions, with execute matching an action name to a private handler
 * and returning that handler's ServiceResult, which ServiceResultConverter builds. Handlers read
 * and delete saved account history through the DAOs that AccountCache exposes, and run login,
 * registration and password changes through AccountUtil and RegisterController. Several handlers
 * also change shared static state in GlobalVars and AppState, such as loginSucceeded, currentSid,
 * ucid, the current account and the auto-login flag. The host is told about results through the
 * CoreDispatcher SDK callback listener and CallbackListenerSets. The static historyFetched flag is
 * kept across calls so that the remote history sync runs at most until it first succeeds.
 */
package cn.uc.gamesdk.service;

import android.os.Bundle;

import cn.uc.gamesdk.bridge.api.Service;
import cn.uc.gamesdk.bridge.api.ServiceResult;
import cn.uc.gamesdk.core.CoreDispatcher;
import cn.uc.gamesdk.core.UCBindGuestResult;
import cn.uc.gamesdk.core.callback.CallbackListenerSets;
import cn.uc.gamesdk.core.control.AccountUtil;
import cn.uc.gamesdk.core.control.HeartBeatController;
import cn.uc.gamesdk.core.control.MenuTipsCtrl;
import cn.uc.gamesdk.core.control.RegisterController;
import cn.uc.gamesdk.core.control2.SdkViewCtrl;
import cn.uc.gamesdk.core.view.widget.loginwidget.LoginWidgetManager;
import cn.uc.gamesdk.core.view.widget.loginwidget.logininfo.UCLoginLayoutController;
import cn.uc.gamesdk.lib.common.ToastUtil;
import cn.uc.gamesdk.lib.common.param.RegisterParams;
import cn.uc.gamesdk.lib.cache.AccountCache;
import cn.uc.gamesdk.lib.db.dao.GameAccountDao;
import cn.uc.gamesdk.lib.db.dao.UserAccountDao;
import cn.uc.gamesdk.lib.model.UcidRecord;
import cn.uc.gamesdk.lib.model.LocalAccount;
import cn.uc.gamesdk.lib.model.QqAccount;
import cn.uc.gamesdk.lib.log.Logger;
import cn.uc.gamesdk.lib.net.ApiResponse;
import cn.uc.gamesdk.lib.state.AppState;
import cn.uc.gamesdk.lib.global.GlobalVars;
import cn.uc.gamesdk.lib.global.LoginVo;
import cn.uc.gamesdk.lib.util.StringUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginService extends Service {
	private static final String TAG = "LoginService";

	/**
	 * Action names that execute matches by exact string equality; a name that matches none of them
	 * yields a null result from execute.
	 */
	private static final String GET_LOGIN_HISTORY = "getLoginHistory";
	private static final String GET_LOGIN_CONFIG = "getLoginConfig";
	private static final String GET_LOGIN_HISTORY_WITH_GAME = "getLoginHistoryWithGame";
	private static final String GET_LOGIN_HISTORY_WITH_GAME_SYNC = "getLoginHistoryWithGameSync";
	private static final String DELETE_LOGIN_HISTORY = "deleteLoginHistory";
	private static final String LOGIN = "login";
	private static final String REGISTER = "register";
	private static final String DO_LOGIN_FOR_REGISTER = "doLoginForRegister";
	private static final String EXIT_SDK = "exitSdk";
	private static final String LOGIN_NOTIFY_CP = "loginNotifyCp";
	private static final String LOGOUT = "logout";
	private static final String CHANGE_PASSWORD = "changePassword";
	private static final String LOGOUT_NOTIFY_CP = "logoutNotifyCp";
	private static final String GET_UCID_LOGIN_HISTORY_COUNT = "getUCIDLoginHistoryCount";
	private static final String LOGIN_FOR_GUEST_BIND = "loginForGuestBind";
	private static final String REGISTER_FOR_GUEST_BIND = "registerForGuestBind";
	private static final String SET_AUTO_LOGIN_STATE = "setAutoLoginState";
	private static final String JUMP_TO_LOGIN_WIDGET = "jumpToLoginWidget";
	private static final String GET_QQ_LOGIN_HISTORY = "getQqLoginHistory";

	/**
	 * Static, so it is shared by every instance for the life of the process; getLoginHistory sets
	 * it from the remote sync's return value, so a failed sync leaves it false and a later call
	 * tries again.
	 */
	private static boolean historyFetched = false;

	/**
	 * Public alias of the getLoginHistory action name, for code outside this class that needs to
	 * name that action.
	 */
	public static final String METHOD_GET_LOGIN_HISTORY = GET_LOGIN_HISTORY;

	/**
	 * Missing oldPassword or password keys reach AccountUtil as empty strings, because optString
	 * returns "" for absent keys. The API response JSON goes to toSuccessResult without an
	 * isSuccess check.
	 */
	private ServiceResult changePassword(JSONObject paramObj) {
		// {"oldPassword":"原密码","password":"新密码"}
		String methodName = "changePassword";
		Logger.log(TAG, methodName, "enter", "");
		String oldPassword = paramObj.optString("oldPassword");
		String password = paramObj.optString("password");
		// AccountUtil takes the new password before the old one, which is the reverse of the order
		// the parameters are read in above.
		ApiResponse apiResp = AccountUtil.changePassword(1, password, oldPassword);

		JSONObject script = apiResp.getResponseJson();
		Logger.log(TAG, methodName, "cost", "");
		return ServiceResultConverter.toSuccessResult(script);
	}

	/**
	 * Removes one saved account from local history, with the store chosen by accountType: 0 for
	 * the user-account store and 1 for the game-account store.
	 */
	private ServiceResult deleteLoginHistory(JSONObject paramObj) {
		int accountType = paramObj.optInt("accountType");
		String account = paramObj.optString("account");

		ServiceResult serviceResult;
		// optInt returns 0 when accountType is missing, so a request without it is treated as type
		// 0; any value other than 0 or 1, such as 2, returns an error result.
		switch (accountType) {
		case 0: {
			UserAccountDao ucAccountManager = AccountCache.getUserAccountDao();
			LocalAccount localAccount = new LocalAccount();
			localAccount.setAccount(account);
			ucAccountManager.deleteAccount(localAccount);
			// Type 0 also removes game-account records for the same account string, so a type-0
			// deletion clears it from both stores, while type 1 touches only the game store.
			AccountCache.getGameAccountDao().deleteByAccount(account);
			serviceResult = ServiceResultConverter.toWrapSuccessResult(null);
			break;
		}

		case 1: {
			GameAccountDao gameAccountManager = AccountCache.getGameAccountDao();
			gameAccountManager.deleteByAccount(account);
			serviceResult = ServiceResultConverter.toWrapSuccessResult(null);
			break;
		}
		default: {
			serviceResult = ServiceResultConverter.toErrorResult("accountType参数有误");
			break;
		}
		}

		return serviceResult;
	}

	/**
	 * Ignores paramObj and hands off to RegisterController.completeLogin, which finishes the login
	 * after a manual registration.
	 */
	private ServiceResult doLoginForRegister(JSONObject paramObj) {
		RegisterController.completeLogin();

		return ServiceResultConverter.toWrapSuccessResult(null);
	}

	private ServiceResult exitSdk() {
		// Logs the account out only when a login has succeeded and GlobalVars.isOpen is false; in
		// every other case it only closes the SDK views and keeps the login state.
		if (GlobalVars.loginSucceeded && !GlobalVars.isOpen) {
			AccountUtil.logout(true);
		} else {
			// Close the SDK views
			SdkViewCtrl.getInstance().closeAll();
		}
		return ServiceResultConverter.toWrapSuccessResult(null);
	}

	/**
	 * Builds a four-key config object; a JSONException from put is logged and turned into an error
	 * result rather than thrown.
	 */
	private ServiceResult getLoginConfig() {
		JSONObject resultObj = new JSONObject();
		try {
			resultObj.put("lastAccountType", AppState.getLastAccountType());
			// allowGameLogin is derived, not stored: true exactly when gameAccountTitle is not the
			// empty string.
			resultObj.put("allowGameLogin", !GlobalVars.gameAccountTitle.equals(""));
			resultObj.put("gameAccountTitle", GlobalVars.gameAccountTitle);
			resultObj.put("isAutoLogin", AppState.isAutoLogin());
		} catch (JSONException e) {
			String methodName = "getLoginConfig";
			Logger.log(TAG, methodName, "json", "", e, 2, "core_4.0.6");
			return ServiceResultConverter.toErrorResult("getLoginConfig", e);
		}

		return ServiceResultConverter.toWrapSuccessResult(resultObj);
	}

	/**
	 * Returns saved history as a JSON array of account objects. Type 0 may first pull history from
	 * the server, and type 1 reads only the local game-account store. execute reaches this through
	 * getLoginHistoryWithGame.
	 */
	private ServiceResult getLoginHistory(JSONObject paramObj) {
		String methodName = "getLoginHistory";
		Logger.log(TAG, methodName, "enter", "");
		// 参数列表
		int accountType = paramObj.optInt("accountType", 0);

		JSONArray resultObj = new JSONArray();
		ServiceResult serviceResult;
		switch (accountType) {
		case 0: {

			UserAccountDao ucAccountManager = AccountCache.getUserAccountDao();
			ArrayList<LocalAccount> localAccounts = ucAccountManager.getAll();

			// 本地没有历史时，只尝试获取一次
			if (localAccounts.size() == 0 && !historyFetched) {
				// The DAO is read again after the sync so that any accounts it saved land in the
				// result; if the sync added nothing, an empty array is still a success.
				historyFetched = AccountUtil.syncUcidHistoryRemote(ToastUtil.getContext());
				localAccounts = ucAccountManager.getAll();
			}

			int size = localAccounts.size();
			for (int i = 0; i < size; i++) {
				LocalAccount localAccount = localAccounts.get(i);
				resultObj.put(localAccount.toJson());
			}

			Logger.log(TAG, methodName, "cost", "获取UC账号历史");
			serviceResult = ServiceResultConverter.toWrapSuccessResult(resultObj);
			break;
		}
		case 1: {
			GameAccountDao gameAccountManager = AccountCache.getGameAccountDao();
			ArrayList<UcidRecord> gameAccounts = gameAccountManager.getAccountList();
			int size = gameAccounts.size();
			for (int i = 0; i < size; i++) {
				UcidRecord gameAccount = gameAccounts.get(i);
				resultObj.put(gameAccount.toJson());
			}

			Logger.log(TAG, methodName, "cost", "获取游戏账号历史");
			serviceResult = ServiceResultConverter.toWrapSuccessResult(resultObj);
			break;
		}
		default: {
			Logger.log(TAG, methodName, "cost", "accountType参数错误");
			serviceResult = ServiceResultConverter.toErrorResult("accountType参数有误");
			break;
		}
		}

		return serviceResult;
	}

	/**
	 * Wraps the saved user-account count as {"count": n}; a negative count from the DAO counts as
	 * a failure.
	 */
	private ServiceResult getLoginHistoryCount(JSONObject paramObj) {
		int count = AccountCache.getUserAccountDao().getAccountCount();

		JSONObject jsonObj = new JSONObject();

		// For count 0, {"count":0} is still a success; only a negative value skips the put.
		if (count >= 0) {
			try {
				jsonObj.put("count", count);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// Success is decided by whether the key was written, so a negative count, or a put that
		// threw, both give the error result.
		return jsonObj.has("count") ? ServiceResultConverter.toWrapSuccessResult(jsonObj) : ServiceResultConverter.toErrorResult("获取UC账号登录历史出错");
	}

	/**
	 * Same as getLoginHistory except that type 0 never triggers the remote sync; it returns only
	 * what is stored locally. execute routes both getLoginHistory and getLoginHistoryWithGameSync
	 * here.
	 */
	private ServiceResult getLoginHistorySync(JSONObject paramObj) {
		String methodName = "getLoginHistorySync";
		Logger.log(TAG, methodName, "enter", "");
		int accountType = paramObj.optInt("accountType", 0);

		JSONArray resultObj = new JSONArray();
		ServiceResult serviceResult;
		switch (accountType) {
		case 0: {

			UserAccountDao ucAccountManager = AccountCache.getUserAccountDao();
			ArrayList<LocalAccount> localAccounts = ucAccountManager.getAll();

			int size = localAccounts.size();
			for (int i = 0; i < size; i++) {
				LocalAccount localAccount = localAccounts.get(i);
				resultObj.put(localAccount.toJson());
			}

			Logger.log(TAG, methodName, "cost", "获取UC账号历史");
			serviceResult = ServiceResultConverter.toWrapSuccessResult(resultObj);
			break;
		}
		case 1: {
			GameAccountDao gameAccountManager = AccountCache.getGameAccountDao();
			ArrayList<UcidRecord> gameAccounts = gameAccountManager.getAccountList();
			int size = gameAccounts.size();
			for (int i = 0; i < size; i++) {
				UcidRecord gameAccount = gameAccounts.get(i);
				resultObj.put(gameAccount.toJson());
			}

			Logger.log(TAG, methodName, "cost", "获取游戏账号历史");
			serviceResult = ServiceResultConverter.toWrapSuccessResult(resultObj);
			break;
		}
		default: {
			Logger.log(TAG, methodName, "cost", "accountType参数错误");
			serviceResult = ServiceResultConverter.toErrorResult("accountType参数有误");
			break;
		}
		}

		return serviceResult;
	}

	/**
	 * Thin alias so the getLoginHistoryWithGame action shares the remote-syncing history logic.
	 */
	private ServiceResult getLoginHistoryWithGame(JSONObject paramObj) {

		return getLoginHistory(paramObj);
	}

	/**
	 * Thin alias so the getLoginHistoryWithGameSync action shares the local-only history logic.
	 */
	private ServiceResult getLoginHistoryWithGameSync(JSONObject paramObj) {
		return getLoginHistorySync(paramObj);
	}

	/**
	 * gameId is required; it selects which game's QQ accounts are returned, and an empty list
	 * still gives a success with an empty array.
	 */
	private ServiceResult getQqLoginHistory(JSONObject paramObj) {
		String methodName = "getQqLoginHistory";
		Logger.log(TAG, methodName, "获取QQ登录历史 参数 = " + paramObj.toString());
		JSONArray resultObj = new JSONArray();
		ServiceResult serviceResult;
		if (paramObj.has("gameId")) {
			try {
				// getInt throws JSONException when the value cannot be read as an int, and that
				// exception becomes the parameter-parse error below.
				int gameId = paramObj.getInt("gameId");
				ArrayList<QqAccount> qqAccounts = AccountCache.getQqHistoryDao().getAccountsByGame(gameId);
				if (qqAccounts.size() > 0) {
					for (QqAccount qqAccount : qqAccounts) {
						resultObj.put(qqAccount.toJsonObject());
					}
				}
				serviceResult = ServiceResultConverter.toWrapSuccessResult(resultObj);
			} catch (JSONException e) {
				e.printStackTrace();
				Logger.log(TAG, methodName, "cost", "参数出错:" + e.getMessage());
				serviceResult = ServiceResultConverter.toErrorResult("参数解析出错");
			}
		} else {
			Logger.logWarn(TAG, methodName, "H5没有传入gameId");
			serviceResult = ServiceResultConverter.toErrorResult("缺少参数 gameId");
		}

		return serviceResult;
	}

	/**
	 * Only the uiBusiness value "loginWidget" is accepted; anything else, including a missing key,
	 * gives an error result.
	 */
	private ServiceResult jumpToLoginWidget(JSONObject paramObj) {
		Logger.flush();
		String methodName = "jumpToLoginWidget";
		Logger.log(TAG, methodName, "H5页面跳转登录控件，接口传入的 paramObj 参数 = " + paramObj.toString());

		ServiceResult serviceResult;
		String uiBusiness = paramObj.optString("uiBusiness");
		JSONObject dataObj = paramObj.optJSONObject("data");

		if ("loginWidget".equals(uiBusiness)) {
			// The optional data.ucid pre-fills the username on the login widget; without it the
			// widget is left as it was and a warning is logged.
			if (dataObj != null && dataObj.has("ucid")) {// 跳转后，在登录页面自动带入帐号
				String ucid = dataObj.optString("ucid");
				// 取得登录控件并设置显示信息
				UCLoginLayoutController loginWidget = (UCLoginLayoutController) LoginWidgetManager
						.getOrCreateWidget(60, SdkViewCtrl.getInstance().getActivity());
				// Security mode is turned off and the password is set to an empty string, so the
				// widget shows only the carried-over ucid.
				loginWidget.setSecurityEnabled(false);
				loginWidget.setUsername(ucid);
				loginWidget.setPassword("");
			} else {
				Logger.logWarn(TAG, methodName, "H5没有传入ucid！");
			}

			// closeAll is posted to the global handler, so it runs after this method has returned
			// its result rather than inside it.
			GlobalVars.globalHandler.post(new Runnable() {

				@Override
				public void run() {
					SdkViewCtrl.getInstance().closeAll();
				}
			});

			serviceResult = ServiceResultConverter.toWrapSuccessResult(null);
		} else {
			serviceResult = ServiceResultConverter.toErrorResult("错误的 uiBusiness.");
		}

		return serviceResult;
	}

	/**
	 * Runs a manual login from the parameters and returns the login API's response JSON through
	 * toSuccessResult; only a JSONException gives an error result.
	 */
	private ServiceResult login(JSONObject paramObj) {
		String methodName = "login";
		Logger.log(TAG, methodName, "enter", "");
		try {
			String account = paramObj.optString("account");
			String password = paramObj.optString("password");
			int accountType = paramObj.optInt("accountType");
			// Unlike the other fields, rememberPassword is read with getBoolean, so a missing or
			// non-boolean value throws JSONException and the call returns an error result before
			// any login is tried.
			boolean isRememberPassword = paramObj.getBoolean("rememberPassword");
			// isAutoLogin defaults to true when absent, and the value is stored whatever the login
			// outcome.
			boolean isAutoLogin = paramObj.optBoolean("isAutoLogin", true);// 按参数值更新自动登录缓存值
			int securityType = paramObj.optInt("securityType");
			String captcha = paramObj.optString("captcha");

			LoginVo loginVo = new LoginVo();

			// 设置登录相关参数到LoginVo
			loginVo.setAccount(account);
			loginVo.setAccountType(accountType);
			loginVo.setPassword(password);
			loginVo.setRememberPwd(isRememberPassword);
			loginVo.setAutoLogin(isAutoLogin);
			loginVo.setSecurityType(securityType);
			loginVo.setCaptcha(captcha);

			// 设置登录模式，手动登录
			GlobalVars.isLoginInteractionMode = true;
			// 保存自动登录标志
			AppState.setAutoLogin(isAutoLogin);

			// The interaction-mode flag and auto-login flag are already set when this call runs,
			// so they stay set even if the login fails.
			ApiResponse response = AccountUtil.login(loginVo);
			JSONObject script = response.getResponseJson();
			Logger.log(TAG, methodName, "cost", "");
			return ServiceResultConverter.toSuccessResult(script);
		} catch (JSONException e) {
			Logger.log(TAG, methodName, "json", "", e, 2, "core_4.0.6");
			Logger.log(TAG, methodName, "cost", "出现异常");
			return ServiceResultConverter.toErrorResult("login", e);
		}
	}

	/**
	 * Logs in with an existing account and then asks the host, through callback 2 with the new
	 * sid, to bind the guest. Only a host reply with isSuccess true marks the bind as done.
	 */
	private ServiceResult loginForGuestBind(JSONObject paramObj) {
		// The current account is kept here so it can be put back if the host rejects the bind.
		String orgAccount = AppState.getCurrentAccount();
		// Reset first so that every path except full success leaves bindResult false.
		GlobalVars.bindResult = false;
		String methodName = "loginForGuestBind";
		Logger.log(TAG, methodName, "enter", "");

		String account = paramObj.optString("account");
		String password = paramObj.optString("password");
		int accountType = paramObj.optInt("accountType");
		// Here rememberPassword defaults to true when absent, whereas login requires the key.
		boolean isRememberPassword = paramObj.optBoolean("rememberPassword", true);
		boolean isAutoLogin = paramObj.optBoolean("isAutoLogin", true);
		int securityType = paramObj.optInt("securityType");

		LoginVo loginVo = new LoginVo();

		loginVo.setAccount(account);
		loginVo.setAccountType(accountType);
		loginVo.setPassword(password);
		loginVo.setRememberPwd(isRememberPassword);
		loginVo.setAutoLogin(isAutoLogin);
		loginVo.setSecurityType(securityType);

		ApiResponse response = AccountUtil.login(loginVo);
		UCBindGuestResult bindGuestResult;
		ServiceResult serviceResult;
		if (response.isSuccess()) {
			bindGuestResult = new UCBindGuestResult();
			// The current account is blanked while the host callback runs and is set again below
			// on success or on rejection.
			AppState.setCurrentAccount("");
			String sid = response.getData().optString("sid", "");
			if (StringUtils.isNotEmpty(sid)) {
				try {
					Bundle bundle = new Bundle();
					bundle.putString("sid", sid);
					// The callback must return a Bundle with isSuccess and msg; a wrong type, a
					// null return or any other exception is caught and gives a generic
					// activation-failed error.
					bundle = (Bundle) CoreDispatcher.getInstance().getSdkCallbackListener().callback(2, bundle);
					bindGuestResult.setSuccess(bundle.getBoolean("isSuccess"));
					bindGuestResult.setMsg(bundle.getString("msg"));
					if (bindGuestResult.isSuccess()) {
						Logger.log(TAG, methodName, "cost", "");
						AppState.setCurrentAccount(account);
						GlobalVars.bindResult = true;
						GlobalVars.isGuest = false;
						serviceResult = ServiceResultConverter.toWrapSuccessResult(response.getDataObject());
					} else {
						// On rejection the original account comes back, and the host's msg becomes
						// the error text.
						AppState.setCurrentAccount(orgAccount);
						Logger.log(TAG, methodName, "cost", "");
						serviceResult = ServiceResultConverter.toErrorResult(bindGuestResult.getMsg());
					}
				} catch (Exception e) {
					Logger.log(TAG, methodName, "INNER", "调用游戏的游客绑定操作时出错", e, 2, "core_4.0.6");
					Logger.log(TAG, methodName, "cost", "");
					serviceResult = ServiceResultConverter.toErrorResult("游客激活失败");
				}
			} else {
				Logger.log(TAG, methodName, "cost", "");
				serviceResult = ServiceResultConverter.toErrorResult(response.getMessage());
			}
		} else {
			Logger.log(TAG, methodName, "cost", "");
			serviceResult = ServiceResultConverter.toErrorResult(response.getMessage());
		}
		return serviceResult;
	}

	/**
	 * Takes a login outcome from the page and passes it on: code 1 means success, and any other
	 * value, including a missing code, which optInt reads as 0, means failure.
	 */
	private ServiceResult loginNotifyCp(JSONObject paramObj) {

		int code = paramObj.optInt("code");
		// The sid is taken from the "msg" key, not from a key named "sid".
		String sid = paramObj.optString("msg");
		if (code == 1) {// 成功
			GlobalVars.loginSucceeded = true;
			// On success the host is told only while the SDK is open; on failure the -200 result
			// is posted whatever the open state.
			if (GlobalVars.isOpen) {// SDK打开状态
				CallbackListenerSets.postLoginResult(0, sid);
			}
		} else {// 失败
			GlobalVars.loginSucceeded = false;
			CallbackListenerSets.postLoginResult(-200, sid);
		}

		return ServiceResultConverter.toWrapSuccessResult(null);
	}

	/**
	 * Clears only the in-memory sid and login flag; no server call, timer stop or host callback
	 * happens here, unlike logoutNotifyCp.
	 */
	private ServiceResult logout(JSONObject paramObj) {
		GlobalVars.currentSid = "";
		GlobalVars.loginSucceeded = false;

		return ServiceResultConverter.toWrapSuccessResult(null);
	}

	/**
	 * code defaults to 1 when missing. Whatever the code, the account state is updated, sid
	 * refresh and heartbeat stop and the tips badge is cleared before the host is told.
	 */
	private ServiceResult logoutNotifyCp(JSONObject paramObj) {
		// {"code":1,"account":Account}
		int code = paramObj.optInt("code", 1);
		String account = paramObj.optString("account", "");
		// With an account string the state switches to that account with type 0; with none, the
		// state is marked logged out.
		if (StringUtils.isNotEmpty(account)) {
			AppState.setCurrentAccount(account);
			AppState.setAccountType(0);
		} else {
			AppState.setLoggedOut(true);
		}
		AccountUtil.cancelSidRefreshTimer();// 停止sid定时刷新
		HeartBeatController.stopHeartbeat();
		MenuTipsCtrl.updateTipsNumber("");

		// Only code 1 clears the session values and raises callback 4 before reporting 0; any
		// other code skips both and reports -2.
		if (code == 1) {
			GlobalVars.currentSid = "";
			GlobalVars.ucid = 0;
			GlobalVars.loginSucceeded = false;
			Bundle bundle = new Bundle();
			// ucid is zeroed one step earlier, so the bundle always carries 0.
			bundle.putInt("ucid", GlobalVars.ucid);
			CoreDispatcher.getInstance().getSdkCallbackListener().callback(4, bundle);
			CallbackListenerSets.callbackLogin(0, "退出登录");
		} else {
			CallbackListenerSets.callbackLogin(-2, "退出登录");
		}
		return ServiceResultConverter.toWrapSuccessResult(null);
	}

	/**
	 * Registers through RegisterController with retry and returns the response JSON through
	 * toSuccessResult without checking isSuccess.
	 */
	private ServiceResult register(JSONObject paramObj) {
		String methodName = "register";
		Logger.log(TAG, methodName, "enter", "");
		String nickName = paramObj.optString("nickName");
		String password = paramObj.optString("password");
		String email = paramObj.optString("email");
		String name = paramObj.optString("name");
		String mobile = paramObj.optString("mobile");
		boolean isRandomPassword = paramObj.optBoolean("isRandomPassword");

		RegisterParams registerParams = new RegisterParams();
		registerParams.setNickName(nickName);
		registerParams.setEmail(email);
		registerParams.setMobile(mobile);
		registerParams.setName(name);
		registerParams.setPassword(password);
		registerParams.setRandomPassword(isRandomPassword);

		ApiResponse response = RegisterController.registerWithRetry(1, registerParams);
		JSONObject script = response.getResponseJson();
		Logger.log(TAG, methodName, "cost", "");
		return ServiceResultConverter.toSuccessResult(script);
	}

	/**
	 * Registers a new account, then has the host bind the guest to the new sid through callback 2;
	 * only on host success are the session globals, sid refresh and callback 4 set up.
	 */
	private ServiceResult registerForGuestBind(JSONObject paramObj) {
		GlobalVars.bindResult = false;
		String methodName = "registerForGuestBind";
		Logger.log(TAG, methodName, "enter", "");

		String nickName = paramObj.optString("nickName");
		String password = paramObj.optString("password");
		String email = paramObj.optString("email");
		String name = paramObj.optString("name");
		String mobile = paramObj.optString("mobile");
		boolean isRandomPassword = paramObj.optBoolean("isRandomPassword");

		RegisterParams registerParams = new RegisterParams();
		registerParams.setNickName(nickName);
		registerParams.setEmail(email);
		registerParams.setMobile(mobile);
		registerParams.setName(name);
		registerParams.setPassword(password);
		registerParams.setRandomPassword(isRandomPassword);

		ApiResponse response = RegisterController.registerWithRetry(1, registerParams);

		UCBindGuestResult bindGuestResult;
		ServiceResult serviceResult;
		if (response.isSuccess()) {
			bindGuestResult = new UCBindGuestResult();
			String sid = response.getData().optString("sid", "");// 取SID
			// -1 marks a missing ucid in the response; it decides below whether the current
			// account is changed.
			int ucid = response.getData().optInt("ucid", -1);
			if (StringUtils.isNotEmpty(sid)) {// 如果SID不为空。则进行下一步
				try {
					Bundle bundle = new Bundle();
					bundle.putString("sid", sid);
					bundle = (Bundle) CoreDispatcher.getInstance().getSdkCallbackListener().callback(2, bundle);
					bindGuestResult.setSuccess(bundle.getBoolean("isSuccess"));
					bindGuestResult.setMsg(bundle.getString("msg"));
					if (bindGuestResult.isSuccess()) {// 如果SID正确则写缓存。否则不写

						String usedAccount = "";
						// The saved account name prefers the email. For example, email "" and ucid
						// 12345 give "12345"; if ucid is -1, usedAccount stays "" and the current
						// account is not changed.
						if (ucid != -1) {
							if (StringUtils.isNotEmpty(email)) {
								usedAccount = email;
							} else {
								usedAccount = "" + ucid;
							}

							AppState.setCurrentAccount(usedAccount);
						}
						GlobalVars.loginSucceeded = true;
						// Stored even when it is -1, so callback 4 then carries -1.
						GlobalVars.ucid = ucid;
						GlobalVars.gameName = response.getData().optString("gameName", "");
						GlobalVars.nickname = response.getData().optString("nickName");
						GlobalVars.isRandomPassword = false;
						GlobalVars.ucAccount = usedAccount;
						Bundle bundle2 = new Bundle();
						bundle2.putInt("ucid", GlobalVars.ucid);
						CoreDispatcher.getInstance().getSdkCallbackListener().callback(4, bundle2);
						// A LoginVo holding the new account and password, with rememberPwd true,
						// becomes the current login info.
						LoginVo lastLoginInfo = new LoginVo();
						lastLoginInfo.setAccount(usedAccount);
						lastLoginInfo.setPassword(password);
						lastLoginInfo.setRememberPwd(true);
						GlobalVars.curLoginVo = lastLoginInfo;
						// timeout is read with optInt, so a missing value passes 0 to
						// startSidRefresh.
						AccountUtil.startSidRefresh(response.getData().optString("sid"), response.getData().optInt("timeout"));
						GlobalVars.bindResult = true;
						Logger.log(TAG, methodName, "cost", "");
						GlobalVars.isGuest = false;
						serviceResult = ServiceResultConverter.toWrapSuccessResult(response.getDataObject());
					} else {
						Logger.log(TAG, methodName, "cost", "");
						serviceResult = ServiceResultConverter.toErrorResult(bindGuestResult.getMsg());
					}
				} catch (Exception e) {
					Logger.log(TAG, methodName, "INNER", "调用注册并绑定接口时出错", e, 2, "core_4.0.6");
					Logger.log(TAG, methodName, "cost", "");
					serviceResult = ServiceResultConverter.toErrorResult("游客激活失败");
				}
			} else {// sid为空的情况
				Logger.log(TAG, methodName, "cost", "");
				serviceResult = ServiceResultConverter.toErrorResult(response.getMessage());
			}
		} else {// 注册失败错误
			Logger.log(TAG, methodName, "cost", "");
			serviceResult = ServiceResultConverter.toErrorResult(response.getMessage());
		}

		return serviceResult;
	}

	/**
	 * Stores only the auto-login flag, defaulting to true when absent, and performs no login or
	 * logout.
	 */
	private ServiceResult setAutoLoginState(JSONObject paramObj) {

		boolean isAutoLogin = paramObj.optBoolean("isAutoLogin", true);
		// 只保存自动登录标志
		AppState.setAutoLogin(isAutoLogin);

		return ServiceResultConverter.toWrapSuccessResult(null);
	}

	/**
	 * Matches actionName against the constants in order and calls the one matching handler; an
	 * unknown name leaves result null, which is logged and returned. Each result's JSON is logged
	 * with password values masked.
	 */
	@Override
	public ServiceResult execute(String actionName, JSONObject paramObj, String callbackId) {
		ServiceResult result = null;
		if (GET_LOGIN_CONFIG.equals(actionName)) {// 获取登录配置
			result = getLoginConfig();
		} else if (GET_LOGIN_HISTORY_WITH_GAME.equals(actionName)) {// 获取登录历史
			result = getLoginHistoryWithGame(paramObj);
		} else if (GET_LOGIN_HISTORY_WITH_GAME_SYNC.equals(actionName)) {// 获取登录历史
			result = getLoginHistoryWithGameSync(paramObj);
		} else if (DELETE_LOGIN_HISTORY.equals(actionName)) {// 删除历史登录信息。
			result = deleteLoginHistory(paramObj);
		} else if (LOGIN.equals(actionName)) {// 手工登录
			result = login(paramObj);
		} else if (REGISTER.equals(actionName)) {// 手工注册。
			result = register(paramObj);
		} else if (DO_LOGIN_FOR_REGISTER.equals(actionName)) {// 手工注册完成后，走登录操作。
			result = doLoginForRegister(paramObj);
		} else if (EXIT_SDK.equals(actionName)) {// 退出sdk：已登录则退出账号，否则只关闭sdk。
			result = exitSdk();
		} else if (LOGIN_NOTIFY_CP.equals(actionName)) {// 登录通知CP。
			result = loginNotifyCp(paramObj);
		} else if (LOGOUT.equals(actionName)) {// 登出操作
			result = logout(paramObj);
		} else if (JUMP_TO_LOGIN_WIDGET.equals(actionName)) {// H5页面跳转登录控件
			result = jumpToLoginWidget(paramObj);
			// Returns here, so this action's result skips the masking and logging below.
			return result;
		} else if (LOGOUT_NOTIFY_CP.equals(actionName)) {// 登出通知CP
			result = logoutNotifyCp(paramObj);
		} else if (CHANGE_PASSWORD.equals(actionName)) {// 修改用户密码
			result = changePassword(paramObj);
		} else if (GET_LOGIN_HISTORY.equals(actionName)) {// 获取登录历史
			result = getLoginHistorySync(paramObj);
		} else if (GET_UCID_LOGIN_HISTORY_COUNT.equals(actionName)) {// 获取UCID登录历史数量

			result = getLoginHistoryCount(paramObj);
		} else if (LOGIN_FOR_GUEST_BIND.equals(actionName)) {// 游客登录绑定
			result = loginForGuestBind(paramObj);
		} else if (REGISTER_FOR_GUEST_BIND.equals(actionName)) {// 游客激活注册并绑定
			result = registerForGuestBind(paramObj);
		} else if (SET_AUTO_LOGIN_STATE.equals(actionName)) {// 设置自动登录状态
			result = setAutoLoginState(paramObj);
		} else if (GET_QQ_LOGIN_HISTORY.equals(actionName)) {// 获取QQ登录历史
			result = getQqLoginHistory(paramObj);
		}

		// Log the result with passwords masked
		String resultTxt;
		if (result == null) {
			resultTxt = "action not result or action not found";
		} else {
			resultTxt = result.getJSONString();
			// The non-greedy pattern replaces each password value up to its next quote. For
			// example, {"password":"abc"} is logged as {"password":"*"}.
			if (resultTxt.contains("\"password\":\"")) {
				resultTxt = resultTxt.replaceAll("\"password\":\".*?\"", "\"password\":\"*\"");
			}
		}
		Logger.log(TAG, actionName, resultTxt);
		return result;
	}

	/**
	 * Reports true for exactly nine action names and false for every other name, including login,
	 * register, both guest-bind actions, changePassword and getLoginHistory.
	 */
	@Override
	public boolean isSynch(String actionName) {
		if (DELETE_LOGIN_HISTORY.equals(actionName) || GET_LOGIN_CONFIG.equals(actionName) || EXIT_SDK.equals(actionName) || DO_LOGIN_FOR_REGISTER.equals(actionName) || LOGIN_NOTIFY_CP.equals(actionName) || LOGOUT.equals(actionName)
				|| GET_LOGIN_HISTORY_WITH_GAME_SYNC.equals(actionName) || LOGOUT_NOTIFY_CP.equals(actionName) || GET_UCID_LOGIN_HISTORY_COUNT.equals(actionName)) {
			return true;
		} else {
			return false;
		}
	}

}
