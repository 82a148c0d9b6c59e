/*
 * Runs the SDK login flow. login() refuses to start while a login or prompt is in progress, clears
 * any earlier successful session, and then calls loginSwitch. loginSwitch picks a login view type
 * and either starts a silent automatic login for the remembered account or opens a manual login
 * view. Each automatic path builds a LoginVo from stored credentials, installs shared callbacks on
 * AccountUtil, shows a loading prompt, and runs the network login on a new thread. That thread
 * hands the response to processAutoLoginResult, which may wait on autoLoginMonitor until the
 * prompt countdown ends. All state is static and shared with GlobalVars, AppState and AccountUtil,
 * so it is process-wide.
 */
package cn.uc.gamesdk.core.login;

import android.app.Activity;
import android.os.Bundle;

import cn.uc.gamesdk.core.callback.CallbackListenerSets;
import cn.uc.gamesdk.core.control.AccountUtil;
import cn.uc.gamesdk.core.control.HeartBeatController;
import cn.uc.gamesdk.core.control.MenuTipsCtrl;
import cn.uc.gamesdk.core.control.PromptCtrl;
import cn.uc.gamesdk.core.control2.SdkViewCtrl;
import cn.uc.gamesdk.core.control2.GameNoticeCtrl;
import cn.uc.gamesdk.core.display.DisplayManager;
import cn.uc.gamesdk.core.event.EventReporter;
import cn.uc.gamesdk.core.event.EventType;
import cn.uc.gamesdk.core.view.JumpUtils;
import cn.uc.gamesdk.core.view.LoadingIndicator;
import cn.uc.gamesdk.core.view.tips.LoginTipsConfig;
import cn.uc.gamesdk.core.view.notice.NoticeController;
import cn.uc.gamesdk.core.view.widget.aliyun.AliyunAccountHelper;
import cn.uc.gamesdk.core.view.widget.loginwidget.LoginWidgetManager;
import cn.uc.gamesdk.core.view.widget.loginwidget.b.PhoneQuickLogin;
import cn.uc.gamesdk.core.view.widget.loginwidget.logininfo.InitLoginInfoLayoutCtrl;
import cn.uc.gamesdk.core.view.widget.loginwidget.logininfo.LoginCallback;
import cn.uc.gamesdk.core.view.widget.loginwidget.logininfo.PhoneLoginCtrl;
import cn.uc.gamesdk.core.view.widget.loginwidget.logininfo.UpdatePasswordLayoutCtrl;
import cn.uc.gamesdk.lib.config.SwitchConfig;
import cn.uc.gamesdk.lib.common.ToastUtil;
import cn.uc.gamesdk.lib.cache.AccountCache;
import cn.uc.gamesdk.lib.model.AccountConfigItem;
import cn.uc.gamesdk.lib.model.AccountInfo;
import cn.uc.gamesdk.lib.model.LocalAccount;
import cn.uc.gamesdk.lib.model.QqAccount;
import cn.uc.gamesdk.lib.model.ThirdPartyAccount;
import cn.uc.gamesdk.lib.log.Logger;
import cn.uc.gamesdk.lib.log.StatsReporter;
import cn.uc.gamesdk.lib.net.ApiResponse;
import cn.uc.gamesdk.lib.net.ServerUrls;
import cn.uc.gamesdk.lib.state.AppState;
import cn.uc.gamesdk.lib.global.GlobalVars;
import cn.uc.gamesdk.lib.global.LoginVo;
import cn.uc.gamesdk.lib.global.UniversalCallback;
import cn.uc.gamesdk.lib.util.NetworkUtil;
import cn.uc.gamesdk.lib.util.StringUtils;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 登录界面逻辑处理
 */
public class LoginFacade {

    private static final String TAG = "LoginFacade";    //TAG
    
    /**
     * False while a prompt countdown is running. processAutoLoginResult waits on autoLoginMonitor
     * only when this is false. The countdown task or cancelAutoLoginElapse sets it back to true.
     */
    private static boolean autoLoginReady = true;                  //是否可以开始自动登录
    /**
     * scheduleAutoLoginElapse creates this and elapseTask. Only cancelAutoLoginElapse nulls them;
     * the task does not clear them when it runs.
     */
    private static Timer elapseTimer = null;                       //自动登录超时倒计时
    private static TimerTask elapseTask = null;                    //倒计时任务
    /**
     * Creation happens on the globalHandler post while cancellation can come from any caller, so
     * both sides take this lock.
     */
    private static final Object elapseLock = new Object();         //定时任务启停同步锁
    
    /**
     * Installed as AccountUtil.loginCallback by ticketAutoLogin. When it fires it falls back to
     * manual view 104, the same type ticket auto login passes to processAutoLoginResult.
     */
    private static UniversalCallback<Object> ticketLoginCallback = new UniversalCallback<Object>(){
        public void callback(Integer code, Object data) {
            showManualLogin(104);
        }
    };
    
    /**
     * Installed by ucAutoLogin. It falls back to manual view 60, matching the type ucAutoLogin
     * passes for failures.
     */
    private static UniversalCallback<Object> ucLoginCallback = new UniversalCallback<Object>(){
        public void callback(Integer code, Object data) {
            showManualLogin(60);
        }
    };
    
    /**
     * Installed by both third-party paths, thirdPartyAutoLogin and thirdPartyTicketLogin. It falls
     * back to manual view 300.
     */
    private static UniversalCallback<Object> thirdPartyLoginCallback = new UniversalCallback<Object>(){
        public void callback(Integer code, Object data) {
            showManualLogin(300);
        }
    };
    
    /**
     * Used by the QQ, Alipay and Taobao paths. Instead of a fixed type, it recomputes the view
     * with getLastLoginWidgetType(true) at the moment it fires.
     */
    private static UniversalCallback<Object> autoLoginCallback = new UniversalCallback<Object>(){
        public void callback(Integer code, Object data) {
            showManualLogin(getLastLoginWidgetType(true));
        }
    };
 
    /**
     * 发起登录中断标志，可由外部中断登录流程
     */
    private static boolean loginAborted = false;
    /**
     * The login worker thread waits on this monitor after a successful response. Only the callback
     * built in processAutoLoginResult notifies it.
     */
    private static Object autoLoginMonitor = new Object();
    
    /**
     * Each processAutoLoginResult call replaces this, and cancelAutoLoginResult fires it once and
     * clears it. A notify therefore happens at most once per installed callback.
     */
    private static UniversalCallback<Boolean> autoLoginResultCallback = null;
    
    /**
     * Installed as AccountUtil.sdkLoginCallback on every automatic path. It runs the same
     * server-closed handling that processPageJump uses for a response whose server is not open.
     */
    private static UniversalCallback<Object> dismissCallback = new UniversalCallback<Object>() {
        public void callback(Integer code, Object data) {
            AccountUtil.onServerClosed();
        }
    };
    
    /**
     * Installed as AccountUtil.logoutCallback on every automatic path. Its body starts the
     * alpha-test flow, the same call processPageJump makes for an alpha response.
     */
    private static UniversalCallback<Object> clearCallback = new UniversalCallback<Object>() {
        public void callback(Integer code, Object data) {
            AccountUtil.startAlphaTest();
        }
    };
    
    /**
     * 发起登录；正在登录或正在提示时不重复执行
     */
    public static synchronized void login() {
        Logger.debug(TAG, "login", "");

        // The method is synchronized on the class, so two concurrent login calls cannot both pass
        // this check before isInLogining is set below.
        if (GlobalVars.isInLogining || GlobalVars.isPrompting) {
            Logger.debug(TAG,"login",
                    "aborted:already in " + (GlobalVars.isInLogining?"logining":"prompting")); 
            
            // Records which of the two flags blocked the call; isInLogining wins when both are
            // set.
            StatsReporter.recordModule(
                    GlobalVars.isInLogining?
                            "LW_IS_IN_LOGINING":"LW_IS_PROMPTING");
            
            return;
        }
        
        // 首先，显示登录NOTICE
        NoticeController noticeController = NoticeController.getInstance(GlobalVars.context);
        // A pending "beforeLogin" notice is shown instead of logging in, and this call returns
        // without setting isInLogining, so the caller must call login again once the notice is
        // closed.
        if (noticeController.isNewNotice("beforeLogin")) {
            noticeController.show("beforeLogin", null);
            return;
        }
        
        // Set before every branch below, so the automatic and manual flows all run under this
        // lock. Nothing in this class sets it back to false.
        GlobalVars.isInLogining = true; // "登录中" 锁定，已在登录流程中
        StatsReporter.recordModule("LW_CALL_LOGIN");
        StatsReporter.recordStep("st_login_call");
        // A repeat login after a successful one first tears down the old session: sid, account,
        // sid refresh timer, heartbeat and menu tips. This keeps stale session state out of the
        // new attempt.
        if (GlobalVars.loginSucceeded) { //如已经成功登录，则重新初始化参数
            // 清空登录结果
            GlobalVars.currentSid = "";
            GlobalVars.loginSucceeded = false;
            AccountUtil.clearAccount();
            AccountUtil.cancelSidRefreshTimer();
            HeartBeatController.stopHeartbeat();
            MenuTipsCtrl.updateTipsNumber("");
        }

        DisplayManager.getInstance().showDelayed(1);

        GameNoticeCtrl.setAutoShow(true);

        // loginSwitch now chooses between automatic and manual login.
        loginSwitch();
    }

    /* **************************************************************************************
     * 各渠道自动登录代码
     * **************************************************************************************/
    /**
     * <b>ticket登录：内部使用静默登录</b><br/>
     * 根据type和account从本地获取ticket，使用其登录。<br/>
     */
    private static void thirdPartyTicketLogin(final int type, String account) {

        Logger.debug(TAG, "thirdPartyAutoTicketLogin", "第三方账号，ticket登录, type=" + type + ", account=" + account); 
        // Looks up the stored config by account type and account. A miss forces manual login on
        // view 300 without any network call.
        AccountConfigItem item = AccountCache.getAccountConfigDao()
                .find(type, account);
        if (item != null) {
            // The three AccountUtil callbacks are static and shared, so each automatic path
            // overwrites whatever an earlier path installed.
            AccountUtil.loginCallback = thirdPartyLoginCallback;
            AccountUtil.sdkLoginCallback = dismissCallback;
            AccountUtil.logoutCallback = clearCallback;
            // 显示提示信息窗口
            LoadingIndicator.show(GlobalVars.context);
            PromptCtrl.startAuthAutoLoginPrompt(item.displayName);
            // Called before the worker thread starts. startLoginingPromptTimer lowers
            // autoLoginReady synchronously, so when a countdown applies it is already false by the
            // time the worker reaches processAutoLoginResult.
            startLoginingPromptTimer();

            // Marks the login as non-interactive. jumpToPasswordUpdate sets it back to true when
            // it opens a view.
            GlobalVars.isLoginInteractionMode = false;
            final LoginVo loginVo = item.toLoginVo();
            loginVo.setAccountType(type);
            // loginFrom 1 is set on the ticket, UC and both third-party paths, but not on the QQ,
            // Alipay or Taobao paths.
            loginVo.setLoginFrom(1);

            // The network login runs off the calling thread because processAutoLoginResult may
            // block on autoLoginMonitor for the length of the countdown.
            new Thread(new Runnable() {
                public void run() {
                    // Clears any abort left from an earlier attempt just before the request. An
                    // abort set before this line runs is lost. One set later, during the request
                    // or the wait, is honoured by processAutoLoginResult.
                    loginAborted = false;
                    ApiResponse r = ThirdPartyLoginFacade.login(GlobalVars.resFlag, loginVo);
                    
                    // 300 is the manual view used if this login fails.
                    processAutoLoginResult(300, r);
                }
            }).start();
        } else {
            Logger.debug(TAG, "thirdPartyAutoTicketLogin", "ticket为空时，强制进入手动登录界面");
            AppState.setForceManualLogin(true);
            showManualLogin(300);
        }
    }   
    
    /* **************************************************************************************
     * 帮助方法
     * **************************************************************************************/

    public static synchronized void setLoginAborted(boolean flag) {
        // Only processAutoLoginResult reads this flag. When set, it discards a success by clearing
        // the session, or it suppresses the failure UI. Either way it resets the flag to false at
        // its end.
        loginAborted = flag;
    }
    
    /**
     * 根据不同的自动登录界面进行静默登录操作
     * @param ucDbOrUcPreference    上一次是否为第三方账号登录
     * @param autoType  不同登录界面，数字为 LoginWiget 的界面常量值
     */
    private static void dispatchAutoLogin(boolean ucDbOrUcPreference, int autoType) {
        // With a stored third-party account, the last account type decides the path: 301 goes to
        // QQ, 302 to Alipay and 303 to Taobao. autoType is then only passed through as the
        // fallback view. Without one, autoType alone picks the path.
        Logger.debug(TAG, "switchToManualLogin", "切换到自动登录"); 
        StatsReporter.recordStep("st_login_autologin");
        
        if (ucDbOrUcPreference) {   // 存在第三方帐号，进行第三方登录
            // The caller passes true only when this same lookup is not -1, so the test normally
            // holds. If it failed, no login would start and no view would open.
            int type = getValidLastAccountType();
            if (type != -1) {
                switch (type) {

                case 301:
                    qqAutoLogin(autoType);
                    break;
                case 302:
                    alipayAutoLogin(autoType);
                    break;
                case 303:
                    taobaoAutoLogin(autoType);
                    break;
                default:
                    break;
                }
            }
        } else {    // 不存在第三方帐号
            // Example: no cached accounts, network up and phone quick login on make
            // judgeLoginStatus return 100. Here 100 leads to ticketAutoLogin, which forces manual
            // login if no account is stored. Any unlisted value falls to ucAutoLogin, as 60 does.
            switch(autoType) {
            case 60:
                ucAutoLogin();
                break;

            case 62:
            case 100:
            case 101:
            case 103:
            case 104:
            case 106:
                ticketAutoLogin();
                break;

            case 300:
                thirdPartyAutoLogin();
                break;
            
            default:
                ucAutoLogin();
                break;
            }
        }
    }
    
    /**
     * Public way to end the countdown early. It cancels the task and timer, marks auto login
     * ready, and fires the pending result callback, which wakes a worker waiting in
     * processAutoLoginResult.
     */
    public static void cancelAutoLoginElapse() {
        synchronized (elapseLock) {
            Logger.debug(TAG, "cancelAutoLoginElapse", " 取消自动登录倒计时 ");
            if (elapseTask != null) {
                elapseTask.cancel();
            }
            
            if (elapseTimer != null) {
                elapseTimer.cancel();
                elapseTask = null;
                elapseTimer = null;
            }
            
            // Ready is set before the callback fires. A worker that has not yet reached the
            // monitor then skips the wait, while one already waiting is woken by the callback's
            // notify.
            autoLoginReady = true;
            cancelAutoLoginResult();
        }
    }

    /**
     * Runs on the login worker thread. It installs a notifying callback and, for a success, may
     * wait until the countdown ends so the loading prompt stays up for the configured time. It
     * then routes to password update, QQ setup or plain success. Failures hide the prompt and fall
     * back to manual view loginType.
     */
    private static void processAutoLoginResult(final int loginType, ApiResponse response) {
        Logger.debug(TAG, "processAutoLoginResult", "process autoLogin result");
        
        // Replaced before any wait, so the countdown task or cancelAutoLoginElapse can wake this
        // thread through cancelAutoLoginResult. The -2 and true arguments it receives are ignored;
        // it only notifies.
        autoLoginResultCallback = new UniversalCallback<Boolean>(){
            public void onResult(Integer code, Boolean byElapse) {
                synchronized (autoLoginMonitor) {
                    autoLoginMonitor.notify();
                }
            }

            public void callback(Integer code, Boolean data) {
                onResult(code, data);
            }
        };

        // A null response only logs an error. No prompt is hidden, no manual view is shown and no
        // result is reported.
        if (response != null) {
            /**
             * 自动登录成功
             */
            if (GlobalVars.loginSucceeded) {
                // The ready check and the wait both hold this monitor, and the notify also needs
                // it. A countdown that ends any time after the callback above was installed
                // therefore either makes this thread skip the wait or wakes it. Example: with a 3
                // s countdown and a response after 1 s, the thread waits about 2 s more.
                synchronized (autoLoginMonitor) {
                    if (!autoLoginReady) {
                        try {
                            autoLoginMonitor.wait();
                        } catch (InterruptedException e) {
                            Logger.error(TAG, "autoLoginFurtherTreatment", "INNER", "线程等待操作失败", e, 3, "core_4.0.6");
                        }
                    }

                    // loginAborted may be set through setLoginAborted while the thread waited; an
                    // aborted login throws away the server's success and clears the session
                    // exactly like a repeated login in login, also zeroing ucid.
                    if (!loginAborted) {
                        // The timer is stopped on this worker thread. Hiding the indicator is
                        // posted through globalHandler instead.
                        LoadingIndicator.stopTimer();
                        GlobalVars.globalHandler.post(new Runnable() {
                            public void run() {
                                LoadingIndicator.hide();        // 隐藏提示窗口
                            }
                        });

                        // Order matters. A random password eligible for update is checked first,
                        // then a last QQ login (type 301) that needs UC name and password setup.
                        // Only if neither applies does success run now; both detours call
                        // onLoginSuccess later from their own callbacks.
                        if (GlobalVars.isRandomPassword && !PasswordPolicy.isUpdateDisabled() && GlobalVars.isUsingLoginWidget) {
                            decisionsPasswordUpdate(response);
                        } else if (getValidLastAccountType() == 301 
                                && InitLoginInfoLayoutCtrl.shouldPopSetup(response)) {
                            decisionsQqInitLoginInfo(response);
                        } else {
                            onLoginSuccess(response);
                        }
                    } else {
                        // 登录已被外部中断，清空登录结果
                        GlobalVars.currentSid = "";
                        GlobalVars.ucid = 0;
                        GlobalVars.loginSucceeded = false;
                        AccountUtil.clearAccount();
                        AccountUtil.cancelSidRefreshTimer();
                        HeartBeatController.stopHeartbeat();
                        MenuTipsCtrl.updateTipsNumber("");
                    }
                    // Counted for both a completed and an aborted success.
                    reportAutoLoginResult(response);
                }
            } else {
                if (!loginAborted) {
                    /**
                     * 自动登录失败，根据不同的错误编码呈现不同的解决提示
                     */
                    StatsReporter.recordModule("LW_LOGIN_FAIL");
                    StatsReporter.recordStep("st_login_fail");

                    // As on success, the timer stops here and the hide is posted to globalHandler.
                    LoadingIndicator.stopTimer();
                    GlobalVars.globalHandler.post(new Runnable() {
                        public void run() {
                            LoadingIndicator.hide();        // 隐藏提示窗口
                        }
                    });

                    // Codes 13, 12, 139, 140 and 102 force manual login so the next login does
                    // not retry the same stored credentials. The final else shows manual login
                    // without forcing it, and -11 shows nothing at all.
                    if (response.getCode() == 13) {   // 登录次数过于频繁错误
                        // Example: code 13 with loginType 60 shows the toast, forces manual login
                        // and calls switchToManualLogin(false, 60). That reaches ucManualLogin
                        // unless the Aliyun SSO override applies.
                        ToastUtil.show("您登录过于频繁，请重新登录！");
                        // 显示手动登录提示
                        AppState.setForceManualLogin(true);
                        showManualLogin(loginType);
                    } else if (response.getCode() == 12) { //验证码错误
                        ToastUtil.show("验证码错误，请重新登录！");
                        // 显示手动登录提示
                        AppState.setForceManualLogin(true);
                        showManualLogin(loginType);
                    } else if (response.getCode() == 139
                            || response.getCode() == 140) {
                        ToastUtil.show(response.getMessage());
                        // 显示手动登录提示
                        AppState.setForceManualLogin(true);
                        showManualLogin(loginType);
                    } else if (response.getCode() == -11) {
                        // 不做处理
                    } else if (response.getCode() == 102) {
                        ToastUtil.show(response.getMessage());
                        // 显示手动登录提示
                        AppState.setForceManualLogin(true);
                        showManualLogin(loginType);
                    } else {
                        ToastUtil.show(response.getMessage());
                        // 显示手动登录提示
                        showManualLogin(loginType);
                    }
                } else {
                    // An aborted failure shows no toast and no view; it only records the cancel.
                    StatsReporter.recordModule("LW_LOGIN_FAIL_ERRCANCEL");
                }
                // Reached for every non-null failure, aborted or not, so each non-null response is
                // counted once.
                reportAutoLoginResult(response);
            }
        } else { // 未知异常
            Logger.error(TAG, "autoLoginFurtherTreatment", "unknown", "未知异常", null, 3, "core_4.0.6");
        }
        
        // 清掉打断标记
        loginAborted = false;
        
    }

    /**
     * 根据获取登录响应结果，决定是否需要强制更新密码或者弹出提示更新
     * @param response
     */
    private static void decisionsPasswordUpdate(ApiResponse response) {

        // Compares the stored login count with two thresholds, checking the force count first.
        // Example: remind 3, force 5 and count 4 give a closable update; count 5 gives the forced
        // one; count 2 finishes login now. If remind were above force, the closable update could
        // never appear.
        Logger.debug(TAG, "decisionsPasswordUpdate", 
                String.format("LoginCount=%d,Remind=%d,Force=%d", 
                        AppState.getLoginCount(), PasswordPolicy.getRemindCount(), PasswordPolicy.getForceCount()));
        
        /**
         * 次数超过了强制更新，直接强制更新，无法关闭
         */
        if (AppState.getLoginCount() >= PasswordPolicy.getForceCount()) {
            // The exhausted flag is set before the jump so the password view already sees whether
            // it may be closed.
            UpdatePasswordLayoutCtrl.setRandomPasswordExhausted(true);
            jumpToPasswordUpdate(response);
        } 
        /**
         * 次数介于提示和强制之间，出现提示，但允许关闭
         */
        else if (AppState.getLoginCount() >= PasswordPolicy.getRemindCount()) {
            UpdatePasswordLayoutCtrl.setRandomPasswordExhausted(false);
            jumpToPasswordUpdate(response);
        } 
        /**
         * 不提示，直接登录
         */
        else {
            onLoginSuccess(response);
        }
    }

    
    /**
     * 切换到手动登录界面
     * @param ucDbOrUcPreference 上一次是否为第三方账号登录
     */
    private static void switchToManualLogin(boolean ucDbOrUcPreference, int type) {
        // If the Aliyun flag is set and SSO is supported, manual login is forced and the type
        // becomes 300, overriding the caller's type. Then a true first argument always opens the
        // third-party view with that type. A false one picks ticket, third-party or UC manual
        // login from the type.
        StatsReporter.recordModule("LW_SWITCH_MANUAL_LOGIN");
        StatsReporter.recordStep("st_login_show");
        Logger.debug(TAG, "switchToManualLogin", "转换为手动登录，显示登录界面");

        // 如果判断出阿里SSO支持，则跳转到第三方登录
        if(GlobalVars.resFlag.equals("ALIYUN")
        		&& AliyunAccountHelper.isSsoSupported(GlobalVars.context)){
        	AppState.setForceManualLogin(true);
            type = 300;
        }
        
        if (ucDbOrUcPreference) {   // 存在第三方帐号，进行第三方手动登录
            thirdPartyManualLogin(type);
        } else {    // 不存在第三方帐号，判断登录界面的类型
            switch(type) {
            // Example: type 100 runs ticketManualLogin(100), which opens view 100 if the ucid URL
            // is set. Types 103 and 106, which dispatchAutoLogin sends to ticket auto login, fall
            // to ucManualLogin here.
            case 62:
            case 100:
            case 101:
            case 104:
                ticketManualLogin(type);
                break;

            case 300:
                thirdPartyManualLogin(300);
                break;
                
            default:
                ucManualLogin();
                break;
            }
        }
    }

    /**
     * 手动触发和取消自动登录结果回调函数
     */
    public static void cancelAutoLoginResult() {
        // Fires the pending callback at most once and drops it. A second call before
        // processAutoLoginResult installs a new callback does nothing.
        if(autoLoginResultCallback != null){
            autoLoginResultCallback.callback(-2, true);
            
            autoLoginResultCallback = null;
        }
    }

	/**
	 * 淘宝自动登录.
	 */
	private static void taobaoAutoLogin(final int autoType) {
		// Reads credentials from AppState's shared third-party fields rather than from a per-game
		// record.
		Logger.debug(TAG, "taobaoAutoLogin", "淘宝自动登录");
		final LoginVo loginVo = new LoginVo();
		loginVo.setAccountType(303);
		
		final String token = AppState.getThirdPartyToken();
		final String ticket = AppState.getThirdPartyTicket();
		final String uid = AppState.getThirdPartyUid();
		final String nickname = AppState.getThirdPartyNickname();

		// The account-type test always holds because the type was set just above. Since && binds
		// tighter than ||, the rule is a token, or else both a ticket and a uid. Example: empty
		// token, ticket set, empty uid forces manual login on autoType.
		if (loginVo.getAccountType() == 303
				&& (StringUtils.isNotEmpty(token) || 
				        StringUtils.isNotEmpty(ticket) 
				        && StringUtils.isNotEmpty(uid))) {
			AccountUtil.loginCallback = autoLoginCallback;
			AccountUtil.sdkLoginCallback = dismissCallback;
			AccountUtil.logoutCallback = clearCallback;

			// 显示提示信息窗口
			LoadingIndicator.show(GlobalVars.context);
			PromptCtrl.startTaobaoLoginPrompt(nickname);
			startLoginingPromptTimer();

			GlobalVars.isLoginInteractionMode = false;
			// The three values are copied as read, so an empty ticket or uid is sent when a token
			// alone passed the check.
			loginVo.setTicket(ticket);
			loginVo.setToken(token);
			loginVo.set3rdPartyUid(uid);
			new Thread(new Runnable() {
				@Override
				public void run() {
					loginAborted = false;
					ApiResponse r = AccountUtil.login(loginVo);
					// Here the caller's autoType, not a fixed type, becomes the failure fallback.
					processAutoLoginResult(autoType, r);
				}
			}).start();
		} else {
			Logger.debug(TAG, "taobaoAutoLogin", "淘宝自动登录失败，缓存参数缺失，类型："
					+ autoType);
			AppState.setForceManualLogin(true);
			showManualLogin(autoType);
		}
	}
	
    /**
     * 跳转到密码更新界面，包括超过了强制更新次数或者允许关闭的提示更新
     * 更新成功后继续登录成功流程
     * @param response  登录响应实体
     */
    private static void jumpToPasswordUpdate(final ApiResponse response) {
        // Opens password view 7 and continues the login only from that view's success callback. It
        // finishes with the original login response, not the update's result. The failure callback
        // does nothing, so the flow stays in the view.
        Logger.debug(TAG, "jumpToPasswordUpdate", "");
        StatsReporter.recordModule("LW_CHANGEPASSWORD_CALL");
        StatsReporter.recordStep("st_login_randomPass_change");
        // The login prompt is dismissed before the password view opens.
        PromptCtrl.dismissLoginPrompt();
        UpdatePasswordLayoutCtrl.setLoginCallback(new LoginCallback() {
            @Override
            public void onSuccess(ApiResponse result, LoginVo loginVo) {
                onLoginSuccess(response);
            }
            @Override
            public void onFailure(ApiResponse result, LoginVo loginVo) {
                
            }
        });
        
        // Back to interactive mode, since the user now works in a view.
        GlobalVars.isLoginInteractionMode = true;
        JumpUtils.openLoginView(7);
    }
    
    /**
     * ticket手动登录
     */
    private static void ticketManualLogin(int type) {
        // Refuses to open a view when the ucid server URL is empty. It reports -10 through the
        // login result listeners instead.
        Logger.debug(TAG, "ticketManualLogin", "ticketManualLogin手动登录");
        StatsReporter.recordModule("LW_TICKET_MANUAL_LOGIN_CALL");
        Logger.statEvent("lw.mobi.init.pv", "S", "");
        if (StringUtils.isEmpty(ServerUrls.getUrl("ucid"))) {
            Logger.warn(TAG, "ticketManualLogin", "登录调用时 SDK Server 登录服务的URL为空，需检查初始化是否存在问题！");
            CallbackListenerSets.postLoginResult(-10, "初始化时获取的登录地址为空，需要检查SDK Server接口返回！");
        } else {
            // 显示登录界面让用户手动填写信息
            JumpUtils.openLoginView(type);
        }
    }

    /**
     * 用户登录成功时的处理
     * @param response 接口响应
     */
    private static void onLoginSuccess(ApiResponse response) {
        // Unless processPageJump redirected to the alpha or server-closed flow, it switches to a
        // welcome prompt and posts two results in order: 0 with the server message, then -600. The
        // login callbacks are flushed on both branches.
        StatsReporter.recordModule("LW_LOGIN_SUCC");
        StatsReporter.recordStep("st_login_succ");

        // processPageJump also updates GlobalVars.isAlpha and isOpen as a side effect.
        if (!processPageJump(response)) {
            changeToWelcomePrompt();

            CallbackListenerSets.postLoginResult(0,
                            response.getMessage());

            CallbackListenerSets.postLoginResult(-600,
                    "登录退出");
        }
        // 调用登录监听器
        CallbackListenerSets.flushLoginCallbacks();
    }

    /**
     * 检查本地是否缓存有UC账号、其他账号或第三方账号.
     * @return true 存在缓存的账号
     */
    public static boolean hasCachedAccounts() {
    	ArrayList<LocalAccount> ucAccounts = getUcAccountList();
    	ArrayList<AccountInfo> otherAccounts = getOtherAccountList();
    	ArrayList<ThirdPartyAccount> thirdAccounts = getThirdPartyAccountList();
    	
    	
    	// A null list and an empty list both count as no accounts. Any one non-empty store makes
    	// the result true.
    	return !(ucAccounts == null || ucAccounts.size() <= 0) 
			|| !(otherAccounts == null || otherAccounts.size() <= 0)
			|| !(thirdAccounts == null || thirdAccounts.size() <= 0);
    }
    
    /**
     * 获取本次登录所使用的登录界面类型。
     * 支持第三方时使用第三方界面（300），否则根据上一次登录记录选择UC或ticket登录界面。
     * @param isAutoLogin 是否为自动登录使用，false 为手动登录使用
     * @return 登录界面类型
     */
    private static int getLastLoginWidgetType(boolean isAutoLogin) {
    	// Returns 300 when any of three tests marks third-party support; otherwise it chooses
    	// between UC (60) and phone or ticket views. Example: Aliyun flag, last type 702 and
    	// isAutoLogin false fail the first test, pass the second, and give 300.
    	boolean isThirdPartySupport = false;
        if (!GlobalVars.resFlag.equals("ALIYUN") && ThirdPartyLoginFacade.isSupported(GlobalVars.resFlag)) {
            isThirdPartySupport = true;
        }

        int accountType = AppState.getLastAccountType();
        
        // 阿里SSO特殊处理
        if (GlobalVars.resFlag.equals("ALIYUN") && (accountType == 702 || AppState.isSingleSignOn())) {
            isThirdPartySupport = true;
        }
        
        // The Aliyun exclusion in the first test does not apply here, so for auto login a
        // supported Aliyun flag also yields 300.
        if (isAutoLogin && ThirdPartyLoginFacade.isSupported(GlobalVars.resFlag)) {
            isThirdPartySupport = true;
        }
        
        int loginType;
        if (!isThirdPartySupport) {
            if (isAutoLogin) {
                // For auto login, 60 is used when the UC record in the database is the newer one
                // or phone login is not allowed. Otherwise judgeLoginStatus decides.
                if (!isLastUCLoginInDb() && PhoneLoginCtrl.isPhoneLoginAllowed()) {
                    loginType = judgeLoginStatus();
                } else {
                    loginType = 60;
                }
                
            } else {
                // For manual login, 104 is used only when the stored last type is 3 and phone
                // login is allowed.
                if (isLastTicketLoginInPref() && PhoneLoginCtrl.isPhoneLoginAllowed()) {
                    loginType = 104;
                } else {
                    loginType = 60;
                }
            }
            
        } else {
            loginType = 300;
        }
        
        Logger.debug(TAG, "getLastLoginWidgetType", 
        		"判断本次登录所使用的类型 = " + loginType);
        return loginType;
    }

    /**
     * 跳转到第三方登录界面
     */
    private static void thirdPartyManualLogin(int type) {
        Logger.debug(TAG, "thirdPartyManualLogin", "手动登录 loginViewType:" + type);
        
        // Checks the account server URL, not the ucid URL the other manual paths check, before
        // opening the view.
        if (StringUtils.isEmpty(ServerUrls.getUrl("account"))) {
            Logger.warn(TAG, "thirdPartyManualLogin", "登录调用时 SDK Server 登录服务的URL为空，需检查初始化是否存在问题！");
            CallbackListenerSets.postLoginResult(-10, "初始化时获取的登录地址为空，需要检查SDK Server接口返回！");
        } else {
            // 显示登录界面让用户手动填写信息
            JumpUtils.openLoginView(type);
        }
    }

    /**
     * QQ登录后需要初始化UC用户名及密码时，弹出设置界面
     * @param response
     */
    private static void decisionsQqInitLoginInfo(final ApiResponse response) {
        // Re-checks shouldPopSetup; when it is false the method does nothing.
        if (InitLoginInfoLayoutCtrl.shouldPopSetup(response)) {
            // The response and listener are stored before the view opens so the setup view can
            // finish the login with them.
            InitLoginInfoLayoutCtrl.setLoginResponse(response);
            InitLoginInfoLayoutCtrl.setListener(new LoginCallback() {

                @Override
                public void onSuccess(ApiResponse result, LoginVo loginVo) {
                    // 更新欢迎文案，为QQ昵称
                    QqAccount account = AccountCache.getQqHistoryDao().findByGameId(GlobalVars.gameParam.getGameId());
                    if (account != null && StringUtils.isNotEmpty(account.getNickName())) {
                        PromptCtrl.startWelcomeMsgForQQ(account.getNickName());
                    }
                    
                    onLoginSuccess(response);       // 结束登录流程
                }

                @Override
                public void onFailure(ApiResponse result, LoginVo loginVo) {
                    // A failure only reports an event and leaves the flow in the view.
                    EventReporter.getInstance().report(EventType.c_login_fail);   
                }
            });
            
            PromptCtrl.dismissLoginPrompt();
            Logger.debug(TAG, "decisionsQqInitLoginInfo", "登录进入“简版”初始化UC用户名及密码的界面");
            // The view opens only once SdkViewCtrl supplies an Activity. The bundle asks for work
            // type 5 and login view 8, and the login widget is made non-interactive first.
            SdkViewCtrl.getInstance().runWithActivity(new UniversalCallback<Activity>() {
                public void onActivity(Integer code, Activity object) {
                    Bundle bundle = new Bundle();
                    bundle.putString("from", "core");
                    bundle.putInt("activity_work_type", 5);
                    bundle.putInt("login_view_type", 8);
                    LoginWidgetManager.setInteractive(false);
                    SdkViewCtrl.getInstance().show(bundle);
                }

                @Override
                public void callback(Integer code, Activity data) {
                    onActivity(code, data);
                }
            });
        }
    }

    /**
     * Same rule as the Taobao path: a token, or else a ticket together with a uid. All values,
     * plus security type 0, are set on loginVo before the test.
     */
    private static void alipayAutoLogin(final int autoType) {
    	Logger.debug(TAG, "alipayAutoLogin", "支付宝账号自动登录");
        final LoginVo loginVo = new LoginVo();
        String ticket = AppState.getThirdPartyTicket();
        String token = AppState.getThirdPartyToken();
        String uid = AppState.getThirdPartyUid();
        loginVo.set3rdPartyUid(uid);
        loginVo.setTicket(ticket);
        loginVo.setToken(token);
        loginVo.setSecurityType(0);
        loginVo.setAccountType(302);
        String nickname = AppState.getThirdPartyNickname();

        if (loginVo.getAccountType() == 302
                && (StringUtils.isNotEmpty(token) || 
                        StringUtils.isNotEmpty(ticket) 
                        && StringUtils.isNotEmpty(uid)))
        {
            // The failure fallback is autoLoginCallback, which recomputes the view type when it
            // fires.
            AccountUtil.loginCallback = autoLoginCallback;
            AccountUtil.sdkLoginCallback = dismissCallback;
            AccountUtil.logoutCallback = clearCallback;

            // 显示提示信息窗口
            LoadingIndicator.show(GlobalVars.context);
            PromptCtrl.startAlipayLoginPrompt(nickname);
            startLoginingPromptTimer();

            GlobalVars.isLoginInteractionMode = false;
            new Thread(new Runnable() {

                @Override
                public void run() {
                    loginAborted = false;
                    ApiResponse r = AccountUtil.login(loginVo);
                    processAutoLoginResult(autoType, r);
                }
            }).start();
        } else {
            Logger.debug(TAG, "taobaoAutoLogin", "淘宝自动登录失败，缓存参数缺失，类型："+autoType);
            AppState.setForceManualLogin(true);
            showManualLogin(autoType);
        }
        
    }

    /**
     * 根据登录类型调用登录
     */
    private static void loginSwitch() {
        // Entry point after login's guards. It either opens manual view 60, dispatches auto login,
        // or switches to manual login.
        Logger.debug(TAG, "loginSwitch", "根据登录类型调用登录");
        
        // A non-empty default ucid skips auto login entirely and opens manual view 60.
        if (StringUtils.isNotEmpty(GlobalVars.defaultUcid)) {
            showManualLogin(60);
        } else {
            // The type is computed for auto or manual use according to AppState's auto-login
            // setting. The same value is then passed to whichever branch below runs.
            int autoType = getLastLoginWidgetType(AppState.isAutoLogin());
            // True only when the last account type is 301, 302 or 303.
            boolean localAccount = getValidLastAccountType() != -1;
            
            // 非单点登录且记住账号时走自动登录，否则手动登录
            if (!AppState.isSingleSignOn() && AppState.isRememberAccount()) {
                dispatchAutoLogin(localAccount, autoType);
            } else {
                switchToManualLogin(localAccount, autoType);
            }
        }
    }
    
    /**
     * 处理未开服、内测页面跳转
     * @return true 已跳转，不再继续登录成功流程
     */
    private static boolean processPageJump(ApiResponse response) {
        // Copies the alpha and open flags into GlobalVars whenever the response carries data, then
        // checks alpha before closed. An alpha response goes to the alpha flow even if the server
        // is also closed. A null response or null data returns false and leaves both flags
        // unchanged.
        Logger.debug(TAG, "processPageJump", "在自动登录中，处理未开服，内测页面跳转");
        ApiResponse autoLoginResponse = response;
        
        if (autoLoginResponse == null) {
            Logger.error(TAG, "processPageJump", "INNER", "autoLoginResponse == null", null, 3, "core_4.0.6");
        } else {
            JSONObject jo = autoLoginResponse.getData();
            if (jo != null) {
                /**
                 * 是否为alpha测试，是则跳到alpha测试页面。
                 */
                GlobalVars.isAlpha = autoLoginResponse.isAlpha();
                /**
                 * 是否开服，未开服返回false
                 */
                GlobalVars.isOpen = autoLoginResponse.isOpen();

                if (GlobalVars.isAlpha) {
                    PromptCtrl.dismissLoginPrompt();
                    AccountUtil.startAlphaTest();
                    return true;
                }

                if (!GlobalVars.isOpen) {
                    PromptCtrl.dismissLoginPrompt();
                    AccountUtil.onServerClosed();
                    return true;
                }
            }
        }
        
        return false;
    }

    /**
     * QQ自动登录
     */
    private static void qqAutoLogin(final int autoType) {
        // Prefers this game's QQ history record. If it has a token and a linked UC name whose
        // local account has a password, the login switches to a UC password login of type 0.
        // Without a record token it falls back to AppState's QQ values.
        Logger.debug(TAG, "qqAutoLogin", "qqAutoLogin自动登录");
        
        final LoginVo loginVo = new LoginVo();
        loginVo.setAccountType(301);
        
        String token = "";
        String nickname = "";
        String ticket = "";
        
        QqAccount qqAccount = AccountCache.getQqHistoryDao().findByGameId(GlobalVars.gameParam.getGameId());
        
        if (qqAccount != null && StringUtils.isNotEmpty(qqAccount.getToken())) {
            token = qqAccount.getToken();
            ticket = qqAccount.getTicket();
            nickname = qqAccount.getNickName();
            String relatedUcAccount = qqAccount.getLoginName();
            
            if (StringUtils.isNotEmpty(relatedUcAccount)) {
                LocalAccount account = AccountCache.getUserAccountDao().findByAccount(relatedUcAccount);
                
                // 已关联UC账号时，改用UC账号登录
                if (account != null && StringUtils.isNotEmpty(account.getPassword())) {
                    // Switching to type 0 clears ticket and token, so only the UC name and stored
                    // password are sent.
                    loginVo.setAccountType(0);
                    loginVo.setAccount(relatedUcAccount);
                    loginVo.setPassword(account.getPassword());
                    loginVo.setSecurityType(1);
                    loginVo.setAutoLogin(false);
                    loginVo.setRememberPwd(true);
                    loginVo.setTicket("");
                    loginVo.setToken("");
                }
            }
        } else {
            token = AppState.getQqToken();
            ticket = AppState.getQqTicket();
            nickname = AppState.getQqNickname();
            
            if(StringUtils.isNotEmpty(token) && StringUtils.isNotEmpty(ticket)){
                // Set only when both preference values are present.
                GlobalVars.isQqLoginFromPreference = true;
            }
        }
        
        // Precedence: (type 301 with both token and ticket) or type 0. A type-0 switch passes
        // without any QQ ticket. Example: a record with a token, an empty ticket and no linked
        // account fails and forces manual login.
        if (loginVo.getAccountType() == 301 
                    && (StringUtils.isNotEmpty(token) && StringUtils.isNotEmpty(ticket))
            || loginVo.getAccountType() == 0)
        {
            AccountUtil.loginCallback = autoLoginCallback;
            AccountUtil.sdkLoginCallback = dismissCallback;
            AccountUtil.logoutCallback = clearCallback;

            // 显示提示信息窗口
            LoadingIndicator.show(GlobalVars.context);
            // The prompt shows the QQ nickname even when the UC account is used.
            PromptCtrl.startQqLoginPrompt(nickname);
            startLoginingPromptTimer();

            GlobalVars.isLoginInteractionMode = false;
            // Token and ticket are copied only for a real QQ login, so the cleared values stay for
            // the UC switch.
            if (loginVo.getAccountType() == 301) {
                loginVo.setToken(token);
                loginVo.setTicket(ticket);
            }
            new Thread(new Runnable() {

                @Override
                public void run() {
                    loginAborted = false;
                    ApiResponse r = AccountUtil.login(loginVo);
                    processAutoLoginResult(autoType, r);
                }
            }).start();
        } else {
            Logger.debug(TAG, "qqAutoLogin", "access_token 或 ticket 为空时，再次弹出登录页面，类型："+autoType);
            AppState.setForceManualLogin(true);
            showManualLogin(autoType);
        }
    }

    /**
     * 报告自动登录结果
     */
    private static void reportAutoLoginResult(ApiResponse response) {
        // Only code 1 counts as success; every other code, including failures shown to the user,
        // counts as a failure. The caller invokes this only with a non-null response.
        switch(response.getCode()){
        case 1:  // 自动登录成功
            Logger.statCount("autoLogin_succ", "", "");
            break;
        default:
            Logger.statCount("autoLOGIN_fail", "", "");
            break;
        }
        Logger.statEvent("autoLogin_duration", "cost", "");
    }

    /**
     * <b>判断数据库中保存的上一次登录是否为uc登录</b><br/>
     * 比较上一次其他账号登录时间和上一次uc登录时间<br>
     */
    private static boolean isLastUCLoginInDb() {
    	// Strict less-than, so equal timestamps count as not a UC login.
    	boolean flag = AccountCache.getLoginRecordDao().getLastLoginTime() < AccountCache.getUserAccountDao().getLastLoginTime();
    	
        Logger.debug(TAG, "isLastUCLoginInDb", "判断数据库中保存的上一次是否为uc登录:"+flag); 
        return flag;
    }    

    /**
     * 创建延时自动登录切换检测
     */
    private static void scheduleAutoLoginElapse(final int autoLoginElapse) {
        // Runs on globalHandler, posted by startLoginingPromptTimer. When the delay ends, the task
        // marks auto login ready and fires the pending result callback, waking a waiting worker.
        // Example: 3 gives a 3000 ms delay.
        synchronized(elapseLock) {
            elapseTask = new TimerTask() {
                public void run() {
                    autoLoginReady = true;
                    cancelAutoLoginResult();
                }
            };

            elapseTimer = new Timer();
            elapseTimer.schedule(elapseTask, autoLoginElapse * 1000);
        }
    }

    /**
     * <b>判断首选项中保存的上一次登录是否为ticket登录</b> 这里使用了account_type=3来代表其ticket登录方式<br/>
     */
    private static boolean isLastTicketLoginInPref() {
    	// Reads only the stored last account type, so the result follows whatever type the last
    	// login saved.
    	boolean flag = AppState.getLastAccountType() == 3;
    	
        Logger.debug(TAG, "isLastTicketLoginInPref", "判断首选项中保存的上一次登录是否为ticket登录 "+flag); 
        return flag;
    }

    /**
     * 获取最近有效的登录第三方账号类型，对于不能使用的账号类型返回-1
     * @return 301, 302, 303, -1
     */
    private static int getValidLastAccountType() {
        // The only test of whether a usable third-party account is stored. Every other type,
        // including 0, 1, 3 and 7xx, maps to -1.
        int type = AppState.getLastAccountType();
        switch(type){
            case 301:
            case 302:
            case 303:
                return type;
            default:
                return -1;
        }
    }

    /**
     * 显示手动登录界面
     */
    private static void showManualLogin(int type) {
        // Always passes false, so the view is chosen from the type alone, never through the stored
        // third-party branch. The Aliyun SSO override in switchToManualLogin still applies.
        switchToManualLogin(false, type);
    }

    private static void ticketAutoLogin() {
        // Needs a stored account for the last type and a ticket for it in the login record store.
        // A missing ticket forces manual view 104; a missing account forces the view from
        // judgeLoginStatus.
        Logger.debug(TAG, "ticketAutoLogin", "ticketAutoLogin自动登录");       
        StatsReporter.recordModule("LW_TICKET_AUTO_LOGIN_CALL");
        int type = AppState.getLastAccountType();
        String account = AppState.getAccount(type);
        if (StringUtils.isNotEmpty(account)) {
            String ticket = AccountCache.getLoginRecordDao()
                    .getTicket(account);
            if (StringUtils.isNotEmpty(ticket)) {
                AccountUtil.loginCallback = ticketLoginCallback;
                AccountUtil.sdkLoginCallback = dismissCallback;
                AccountUtil.logoutCallback = clearCallback;

                // 显示提示信息窗口
                LoadingIndicator.show(GlobalVars.context);
                PromptCtrl.startUcOrTicketLoginPrompt(account);
                startLoginingPromptTimer();

                GlobalVars.isLoginInteractionMode = false;
                final LoginVo loginVo = new LoginVo();
                loginVo.setAccount(account);
                loginVo.setAccountType(type);
                loginVo.setTicket(ticket);
                loginVo.setLoginFrom(1);

                new Thread(new Runnable() {
                    public void run() {
                        loginAborted = false;
                        ApiResponse r = AccountUtil.login(loginVo);
                        // The fallback is always 104, whatever autoType brought control here.
                        processAutoLoginResult(104, r);
                    }
                }).start();
            } else {
                Logger.debug(TAG, "ticketAutoLogin", "ticket为空时，强制进入手动登录界面");
                AppState.setForceManualLogin(true);
                showManualLogin(104);
            }
        } else {
            Logger.debug(TAG, "ticketAutoLogin", "防止第一次登录，未注册账号的情况下登录，再次弹出登录页面");
            AppState.setForceManualLogin(true);
            showManualLogin(judgeLoginStatus());
        }
    }

    /**
     * <b>第三方自动登录</b><br/>
     * <p>
     * 根据上一次登录类型和账号，使用第三方的类型走静默登录；<br/>
     */
    private static void thirdPartyAutoLogin() {
        // Types above 700 go to the ticket path. Other types need a game record, whose token is
        // sent as the password with security type 1. Every miss forces manual view 300. Example:
        // last type 702 with a stored account calls thirdPartyTicketLogin(702, account).
        Logger.debug(TAG, "thirdPartyAutoLogin", "thirdPartyautoLogin自动登录");
        StatsReporter.recordModule("LW_THIRD_PARTY_AUTO_LOGIN_CALL");
        int type = AppState.getLastAccountType();
        String account = AppState.getThirdPartyAccount();
        if (StringUtils.isNotEmpty(account)) {
        	
        	// 类型大于700时使用ticket登录
        	if(type > 700){
        		thirdPartyTicketLogin(type, account);
        	}else {
        		
        		ThirdPartyAccount tpa = AccountCache.getGameRecordDao().find(type, account);
        		if (tpa != null) {	
        			AccountUtil.loginCallback = thirdPartyLoginCallback;
        			AccountUtil.sdkLoginCallback = dismissCallback;
        			AccountUtil.logoutCallback = clearCallback;

        			// 显示提示信息窗口
        			LoadingIndicator.show(GlobalVars.context);
        			PromptCtrl.startUcOrTicketLoginPrompt(account);
        			startLoginingPromptTimer();

        			GlobalVars.isLoginInteractionMode = false;
        			final LoginVo loginVo = new LoginVo();
        			loginVo.setAccount(account);
        			loginVo.setAccountType(type);
        			loginVo.setPassword(tpa.getToken());
        			loginVo.setSecurityType(1);

        			loginVo.setLoginFrom(1);

        			new Thread(new Runnable() {
        				public void run() {
        					loginAborted = false;
        					// Both third-party paths call ThirdPartyLoginFacade with the resource
        					// flag rather than AccountUtil.login.
        					ApiResponse r = ThirdPartyLoginFacade.login(GlobalVars.resFlag, loginVo);
        					processAutoLoginResult(300, r);
        				}
        			}).start();
        		} else {
        			Logger.debug(TAG, "thirdPartyAutoLogin", "ticket为空时，强制进入手动登录界面");
        			AppState.setForceManualLogin(true);
        			showManualLogin(300);
        		}
        	}
        } else {
            Logger.debug(TAG, "thirdPartyAutoLogin", "防止第一次登录，未注册账号的情况下登录，再次弹出登录页面");
            AppState.setForceManualLogin(true);
            showManualLogin(300);
        }
    }

	/**
	 * <b>UC手动登录</b><br/>
	 */
    private static void ucManualLogin() {
        // With the ucid URL present, it fills defaultUcid from the last ucid only when none is
        // set. It then opens the view chosen by judgeLoginStatus. While defaultUcid is non-empty,
        // loginSwitch skips auto login and opens view 60.
        Logger.debug(TAG, "ucManualLogin", "ucManualLogin手动登录");
        StatsReporter.recordModule("LW_UC_MANUAL_LOGIN_CALL");

        Logger.statEvent("lw.uc.init.pv", "S", "");
        if (StringUtils.isEmpty(ServerUrls.getUrl("ucid"))) {
            Logger.warn(TAG, "login(gameuser)", "登录调用时 SDK Server 登录服务的URL为空，需检查初始化是否存在问题！");
            CallbackListenerSets.postLoginResult(-10, "初始化时获取的登录地址为空，需要检查SDK Server接口返回！");
        }else {
        	
        	String lastUcId = AppState.getLastUcid();
        	if(StringUtils.isNotEmpty(lastUcId) 
        			&& StringUtils.isEmpty(GlobalVars.defaultUcid)){
				
        		// 设置首选uc
        		GlobalVars.defaultUcid = lastUcId;
        	}
        	
			JumpUtils.openLoginView(judgeLoginStatus());
        }
    }
    
    /**
     * UC自动登录
     */
    private static void ucAutoLogin() {
        // A chain of guards, each ending in forced manual view 60: no stored account, a captcha
        // needed, no local password, or an invalid login state. Only when all of them pass does it
        // log in with the stored password, remember-password and security type 1.
        Logger.debug(TAG, "ucAutoLogin", "自动登录");
        StatsReporter.recordModule("LW_UC_AUTO_LOGIN_CALL");
        int type = AppState.getLastAccountType();
        String account = AppState.getAccount(type);
        if (StringUtils.isNotEmpty(account)) {
            if (AccountUtil.isNeedCaptcha(account)) {
                AppState.setForceManualLogin(true);
                showManualLogin(60);
            } else {
                LocalAccount localAccount = AccountUtil.getLocalAccount(account);
                // A null local account yields an empty password, so localAccount is non-null
                // wherever it is used below.
                String password = localAccount == null?"":localAccount.getPassword();
                if (StringUtils.isNotEmpty(password)) {
                    AccountUtil.setCheckLoginStateInvalidAccount(account);
                    if (AccountUtil.isLoginStateInvalid(localAccount.getLastLoginTime(), account)) {
                        AppState.setForceManualLogin(true);
                        showManualLogin(60);
                    } else {
                        // Cleared only on this path, once the login-state check has passed.
                        GlobalVars.isNeedToCheckLoginStateInvalid = false;
                        AccountUtil.loginCallback = ucLoginCallback;
                        AccountUtil.sdkLoginCallback = dismissCallback;
                        AccountUtil.logoutCallback = clearCallback;

                        Logger.statEvent("autoLogin_duration", "enter", "");
                        // 显示提示信息窗口
                        LoadingIndicator.show(GlobalVars.context);
                        // Type 1 gets the game prompt. Any other type shows the part of the
                        // account before the first '#'; for example, "name#x" shows "name".
                        if (type == 1) {
                            PromptCtrl.startGameLoginPrompt();
                            startLoginingPromptTimer();
                        } else {
                            PromptCtrl.startUcOrTicketLoginPrompt(account.split("#")[0]);
                            startLoginingPromptTimer();
                        }
                        GlobalVars.isLoginInteractionMode = false;
                        
                        final LoginVo loginVo = new LoginVo();
                        loginVo.setAccount(account);
                        loginVo.setAccountType(type);
                        loginVo.setPassword(password);
                        loginVo.setRememberPwd(true);
                        loginVo.setSecurityType(1);
                        loginVo.setLoginFrom(1);

                        new Thread(new Runnable() {
                            public void run() {
                                loginAborted = false;
                                ApiResponse r = AccountUtil.login(loginVo);
                                processAutoLoginResult(60, r);
                            }
                        }).start();
                    }
                } else {
                    AppState.setForceManualLogin(true);
                    showManualLogin(60);
                }
            }
        } else {
            AppState.setForceManualLogin(true);
            showManualLogin(60);
        }
    }

    /**
     * <b>登录过程提示信息倒计时</b><br/>
     * 不允许切换用户且倒计时时长有效时，启动自动登录倒计时。
     */
    private static synchronized void startLoginingPromptTimer(){
        // The countdown runs only when user change is disabled and the show count is positive. The
        // ready flag drops on the calling thread while the schedule is posted, so a worker that
        // finishes quickly still sees false and waits. Example: a show count of 0 logs a message,
        // and the next success proceeds without waiting.
        Logger.debug(TAG, "startLoginingPromptTimer", " 启动 LoginingPrompt 倒计时");

        boolean enableUserChange = GlobalVars.gameParam.getFeatureSwitch().isEnableUserChange();
        final int autoLoginElapse = LoginTipsConfig.getShowCount();

        if (!enableUserChange && autoLoginElapse > 0) {
            autoLoginReady = false;
            GlobalVars.globalHandler.post(new Runnable(){
                public void run(){
                    scheduleAutoLoginElapse(autoLoginElapse);
                }});

        } else {
            Logger.debug(TAG, "startLoginingPromptTimer", 
                    String.format("无效的倒计时时长，autoLoginElapse = <%d>s",autoLoginElapse));
            autoLoginReady = true;
        }
    }

    /**
     * <b>结束"正在登录中"界面，转为欢迎页</b><br/>
     * 根据成功登录的账号类型和账号，显示欢迎提示<br/>
     */
    private static void changeToWelcomePrompt(){
        // Chooses the welcome text from the last account type. 1 shows the game text; 0 and 3 show
        // the UC account, with 0 cut at the first '#'. 301 uses the QQ history nickname, and 302
        // and 303 the global nickname. Types above 500 are handled per type.
        Logger.debug(TAG, "changeToWelcomePrompt", "将loginingPrompt变为welcomePrompt");

        final int accountType = AppState.getLastAccountType();
        String account = GlobalVars.ucAccount;
        if(1==accountType){
            PromptCtrl.changeToWelcomeMsgForGame();
        }else if(accountType==0 && StringUtils.isNotEmpty(account)){
            PromptCtrl.changeToWelcomeMsgForUcOrTicket(account.split("#")[0]);
        }else if(3==accountType && StringUtils.isNotEmpty(account)){
            PromptCtrl.changeToWelcomeMsgForUcOrTicket(account);
        }else if(301==accountType){//显示qq用户名称
            
            QqAccount qqAccount = AccountCache.getQqHistoryDao().findByGameId(GlobalVars.gameParam.getGameId());
            // With no record or nickname, a 301 login shows no welcome text and the prompt is not
            // hidden.
            if (qqAccount != null && StringUtils.isNotEmpty(qqAccount.getNickName())) {
                PromptCtrl.changeToWelcomeMsgForQQ(qqAccount.getNickName());
            }
        }else if(302==accountType){
            PromptCtrl.changeToWelcomeMsgForAlipay(GlobalVars.nickname);
        }else if(303==accountType){
            PromptCtrl.changeToWelcomeMsgForTaobao(GlobalVars.nickname);
            
        } else if (accountType > 500) {
            switch(accountType){
            case 701:
                PromptCtrl.changeToWelcomeMsgFor4399(GlobalVars.nickname);
                break;
            case 702:
                PromptCtrl.changeToWelcomeMsgForUcOrTicket(GlobalVars.nickname);
                break;
            default:
                PromptCtrl.changeToWelcomeMsgForUcOrTicket(account);
                break;
            }
            
        } else {
            // Reached for types 0 or 3 with an empty account and for every other type up to 500.
            Logger.error(TAG, "changeToWelcomePrompt", "unknown", "账户类型和账户信息对应不上，accountType == "+accountType+"， account == "+account, null, 3, "core_4.0.6");
            PromptCtrl.hideWelcomePrompt();
        }
    }
    
    /**
     * 判断登录界面类型
     * @return int 类型
     */
    private static int judgeLoginStatus() {
    	// Starts at 101 and overrides it. With cached accounts, 60 if the UC record is newer, else
    	// 104. With no cache but a network, 100 when phone quick login is on, else 62 when the SMS
    	// switch is off. Offline, 62 when the switch is off. Example: no cache, network up, phone
    	// login off and switch on leave 101.
    	int type = 101;
    	boolean ucPhone = SwitchConfig.isEnabled("smsCodeSwitch");
    
    	Logger.debug(TAG, "judgeLoginStatus", "smsCodeSwitch：" + ucPhone);
    	
    	if(hasCachedAccounts()){// 记录默认显示最后一次登录
    		
    		type = isLastUCLoginInDb()?
    				60 : 104;
    				
    	}else if(NetworkUtil.isNetworkAvailable(GlobalVars.context)){// 无登录记录，有网络
    		
    		if (PhoneQuickLogin.phoneLoginEnabled) {
    			type = 100;
    		}else if (!ucPhone) {
    			// 检测控制开关
    			type = 62;
    		}
    	} else if (!ucPhone) {
    		type = 62;
    	}
    	
    	return type;
    }
    
    
    /**
     * 获取UC缓存账号列表
     */
    private static ArrayList<LocalAccount> getUcAccountList() {
        // hasCachedAccounts treats a null result from any of these three lookups as no accounts.
        return AccountCache
                .getUserAccountDao()
                .getAll();
    }

    
    /**
     * 获取其他账号缓存列表
     */
    private static ArrayList<AccountInfo> getOtherAccountList() {
        // Login record store, the same one isLastUCLoginInDb and ticketAutoLogin read.
        return AccountCache.getLoginRecordDao()
                .getAll();
    }

    /**
     * 获取第三方帐号列表
     */
    private static ArrayList<ThirdPartyAccount> getThirdPartyAccountList() {
        // Game record store, which thirdPartyAutoLogin also reads to find the stored token.
        return AccountCache.getGameRecordDao()
                .getAll();
    }
}
