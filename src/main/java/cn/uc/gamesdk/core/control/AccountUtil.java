/*
 * Runs the SDK core's account login flows and keeps the session alive afterwards. doLogin picks a
 * login method by the LoginVo account type. On success that method copies ucid, sid and names into
 * GlobalVars and writes a local history record, and afterLogin then starts the heartbeat.
 * startSidRefresh arms a one-minute Timer whose task calls refreshSid near sid expiry; refreshSid
 * can fall back to backgroundLogin, which replays the last LoginVo with stored credentials. Static
 * fields hold the captcha set, the refresh timer, the in-flight request and the background-login
 * flag, and logout tears this state down.
 */
package cn.uc.gamesdk.core.control;

import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import cn.uc.gamesdk.core.CoreDispatcher;
import cn.uc.gamesdk.core.GameLoginResult;
import cn.uc.gamesdk.core.callback.CallbackListenerSets;
import cn.uc.gamesdk.core.login.LoginFacade;
import cn.uc.gamesdk.core.login.ThirdPartyLoginFacade;
import cn.uc.gamesdk.core.view.JumpUtils;
import cn.uc.gamesdk.core.view.LoadingIndicator;
import cn.uc.gamesdk.core.view.notice.NoticeController;
import cn.uc.gamesdk.lib.cache.AccountCache;
import cn.uc.gamesdk.lib.db.dao.AccountConfigDao;
import cn.uc.gamesdk.lib.db.dao.DirtyDataCleaner;
import cn.uc.gamesdk.lib.db.dao.GameAccountDao;
import cn.uc.gamesdk.lib.db.dao.LoginRecordDao;
import cn.uc.gamesdk.lib.db.dao.QqHistoryDao;
import cn.uc.gamesdk.lib.db.dao.UserAccountDao;
import cn.uc.gamesdk.lib.def.AccountTypeNames;
import cn.uc.gamesdk.lib.global.GlobalVars;
import cn.uc.gamesdk.lib.global.LoginVo;
import cn.uc.gamesdk.lib.global.UniversalCallback;
import cn.uc.gamesdk.lib.log.Logger;
import cn.uc.gamesdk.lib.log.StatsReporter;
import cn.uc.gamesdk.lib.model.AccountConfigItem;
import cn.uc.gamesdk.lib.model.AccountInfo;
import cn.uc.gamesdk.lib.model.LocalAccount;
import cn.uc.gamesdk.lib.model.QqAccount;
import cn.uc.gamesdk.lib.model.ThirdPartyAccount;
import cn.uc.gamesdk.lib.model.UcidRecord;
import cn.uc.gamesdk.lib.net.ApiClient;
import cn.uc.gamesdk.lib.net.ApiResponse;
import cn.uc.gamesdk.lib.net.ServerUrls;
import cn.uc.gamesdk.lib.net.request.AlphaVerifyRequest;
import cn.uc.gamesdk.lib.net.request.BindVerifyRequest;
import cn.uc.gamesdk.lib.net.request.CaptchaSmsRequest;
import cn.uc.gamesdk.lib.net.request.ChangePasswordRequest;
import cn.uc.gamesdk.lib.net.request.RefreshLoginRequest;
import cn.uc.gamesdk.lib.net.request.SmsLoginRequest;
import cn.uc.gamesdk.lib.net.request.ThirdPartyLoginRequest;
import cn.uc.gamesdk.lib.net.request.TicketLoginRequest;
import cn.uc.gamesdk.lib.net.request.UcidHistoryRequest;
import cn.uc.gamesdk.lib.net.request.UserLoginRequest;
import cn.uc.gamesdk.lib.state.AppState;
import cn.uc.gamesdk.lib.util.JsonUtil;
import cn.uc.gamesdk.lib.util.StringUtils;
import cn.uc.gamesdk.lib.util.crypto.RsaUtils;
import cn.uc.gamesdk.lib.util.NetworkUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All state is static. The synchronized static methods lock AccountUtil.class, so those login
 * calls and startSidRefresh run one at a time across the calling thread and the refresh timer
 * thread; recursive retries re-enter the lock they already hold.
 */
public class AccountUtil {

    public static final String TAG = "LoginCtrl";

    // 需要输入验证码的账号列表
    private static Set<String> checkCaptchaAccounts = null;

    // 记录最近一次刷新sid的时间，主要用于刷新sid时比较与int timeout的差值
    private static long lastSidRefreshTime = 0;
    // 刷新sid的定时器对象
    private static Timer sidRefreshTimer = null;
    
    // 是否需要后台登录（登录成功后设置为false）
    private static boolean backgroundLoginPending = false;

    public static boolean loginInProgress = false;
    // 登录被取消时回调
    public static UniversalCallback<Object> loginCallback = null;
    public static UniversalCallback<Object> sdkLoginCallback = null;
    public static UniversalCallback<Object> logoutCallback = null;
    
    /**
     * Holds the client of the login request now in flight. It is set just before each login
     * request and cleared as soon as that request returns, so logout(false) on another thread can
     * cancel it; between requests it is null.
     */
    private static ApiClient loginRequest = null;

    // 登录状态失效的时间间隔，默认为90天
    private static long captchaIntervalMs = 7776000000L;

    // 获取history记录
    private static LocalAccount findRecordByAccount(String account, ArrayList<LocalAccount> records) {
        // Linear scan that returns the first record whose account matches ignoring case, so "Abc"
        // matches a stored "abc"; returns null when nothing matches. The account argument must not
        // be null because equalsIgnoreCase is called on it.
        for (int i = 0; i < records.size(); i++) {
            if (account.equalsIgnoreCase(records.get(i).getAccount()))
                return records.get(i);
        }

        return null;
    }
    

    /**
     * Password login for account type 0. A request-build failure returns code 101 with the
     * exception message. Otherwise it posts ucid.user.login, updates the captcha set from
     * isCheckCaptcha, and on success fills GlobalVars, starts the sid refresh and saves local
     * history; failure codes are mapped to fixed results. leftRetry bounds retries on code 133:
     * doLogin and backgroundLogin pass 1, so the request is sent at most twice.
     */
    private static synchronized ApiResponse ucLogin(int leftRetry, LoginVo loginVo, boolean showNotice) {
    	Logger.event("lw.uc.login", "", "");
        
        final UserLoginRequest data;

        try {
        	data = buildLoginRequest(loginVo);
        } catch (Exception e) {
            return ApiResponse.failure(101, e.getMessage());
        }

        // Publishing the client in the shared field before the blocking request lets logout(false)
        // cancel it mid-flight; the field is cleared right after the call returns.
        loginRequest = new ApiClient();
        
        // 发送请求，并处理响应
        ApiResponse response = loginRequest.request("ucid.user.login", data, "core_4.0.6");
        loginRequest = null;
        
        Logger.info(TAG, "ucLogin", "执行ucid登录，用户名：" + loginVo.getAccount() + ",登录结果：" + response.getCode() + ",登录响应码：" + response.getCode());

        JSONObject responseData = null;
        
        // Only a JSON object body is inspected for the captcha flag, so any other body leaves the
        // captcha set untouched.
        if (response.getData() instanceof JSONObject) {
        	responseData = response.getData();
        }
        
        if(responseData != null){
        	// A missing isCheckCaptcha defaults to 0, which removes the account from the captcha
        	// set; 1 adds it; any other value is only logged with code 63 and changes nothing.
        	int enableCaptcha = responseData.optInt("isCheckCaptcha", 0);
        	// 根据服务器返回结果，确定是否需要显示带验证码的登录表单
            if(enableCaptcha == 0){
            	updateCaptchaAccount(loginVo.getAccount(), false);
            } else if(enableCaptcha == 1){
                updateCaptchaAccount(loginVo.getAccount(), true);
            } else{
                Logger.logCoded(TAG, "ucLogin", "json", "server return isCheckCaptcha error", null, 63, "core_4.0.6");
            }
        }

        if (response.isSuccess()) {
        	Logger.event("lw.uc.login.succ", "", "");
        	if(StringUtils.isNotEmpty(loginVo.getCaptcha())){
            	Logger.event("captcha_login_success", "", "");
            }
        	
            // 取消后台登陆标识
            backgroundLoginPending = false;

            // Stores the account as the last one used in AppState and leaves manual-login mode
            // only after a success, so a failed attempt keeps the manual flag as it was.
            AppState.setLastUcAccount(loginVo.getAccount());
            if (AppState.isManualLogin()) {
                AppState.setManualLogin(false);
            }

            // getInt and getString throw JSONException when ucid, gameName, sid or timeout is
            // missing. The jump to the catch below skips the remaining bookkeeping, while the
            // response is still returned as a success.
            JSONObject json = response.getData();

            try {
                GlobalVars.ucid = json.getInt("ucid");
                GlobalVars.gameName = json.getString("gameName");
                GlobalVars.nickname = json.optString("nickName");
                GlobalVars.st = json.optString("serviceTicket");

                Bundle bundle = new Bundle();
                bundle.putInt("ucid", GlobalVars.ucid);
                // Tells the SDK listener the new ucid through callback code 4; logout sends the
                // same code after resetting ucid to 0.
                CoreDispatcher.getInstance().getSdkCallbackListener().callback(4, bundle);

                // Starts the minute-by-minute sid refresh from the returned sid and its timeout in
                // seconds; any earlier timer is replaced.
                startSidRefresh(json.getString("sid"), json.getInt("timeout"));

                GlobalVars.curLoginVo = loginVo;
                GlobalVars.ucAccount = loginVo.getAccount();

                // data.getPassword() is the password as sent: the RSA-encrypted text when
                // securityType is 0, or the caller's value unchanged when it is 1. saveUcidHistory
                // decides which form, if any, is written to the local record.
                saveUcidHistory(loginVo, data.getPassword());
                GlobalVars.loginSucceeded = true;
                GlobalVars.isGuest = false;
            
                applyLoginState(response, loginVo.getAccount(), showNotice);
            
                // isRandomPassword was set by saveUcidHistory just above, so this branch reacts
                // only to a login made with the stored random password.
                if (GlobalVars.isRandomPassword) {
                    AppState.onRandomPasswordLogin();
                }
            } catch (JSONException e) {
                Logger.logCoded(TAG, "ucLogin", "json", json.toString(), null, 62, "core_4.0.6");
            }
        } else if (response.getCode() == 101) {  // 账号或密码错误，请重新输入
        	// 停止播放gif
            PromptCtrl.dismissLoginPrompt();
            
            // 恢复本地登录记录中的随机密码标志
            final LocalAccount account = getAccountRecord(loginVo.getAccount());
            // A wrong-password reply clears the random-password flag on the saved local record, so
            // that account stops being marked as using a random password.
            if(account != null && account.isRandomPassword()){
                account.setRandomPassword(false);
                saveUcidRecord(account);
            }
            StatsReporter.report("LW_LOGIN_FAIL_ERRORPASSWORD");
            // The server message is replaced by a fixed text; codes 101 and 102 end with the same
            // wording but keep their own codes.
            response = ApiResponse.failure(101, "账号或密码错误，请重新输入");
        } else if (response.getCode() == 102) {  // 账号或密码错误，请重新输入
        	// 停止播放gif
            PromptCtrl.dismissLoginPrompt();
            
            StatsReporter.report("LW_LOGIN_FAIL_ERRORACCOUNT");
            
            response = ApiResponse.failure(102, "账号或密码错误，请重新输入");

        } else if(response.getCode() == -3){
            PromptCtrl.dismissLoginPrompt();
			StatsReporter.report("LW_LOGIN_FAIL_ERRORNETWORK");
			response = ApiResponse.failure(-3, "网络错误，请稍后再试");
		} else if (response.getCode() == 133) {
        	// Code 133 retries only for SDK-encrypted passwords (securityType 0) while the network
        	// is up: with leftRetry 1 the call recurses once with 0, and a second 133 ends as -5.
        	// A page-encrypted password (securityType 1) is passed through by buildLoginRequest
        	// unchanged, so instead the user is sent back to password entry with code 101.
        	StatsReporter.report("LW_LOGIN_FAIL_RSADECRYPTFAIL");
            // 检测网络是否可用
            if (RsaUtils.isNetworkAvailable()) {
            	if(loginVo.getSecurityType()==0){
            		if (leftRetry > 0) {
                        // 网络可用，不退出UI，进行重试
                        response = ucLogin(leftRetry - 1, loginVo, showNotice);
                    } else {
                    	// 密码验证失败，重试后仍然失败的情况
                        response = ApiResponse.failure(-5, "网络没有响应，请稍后再试");
                    }
            	}else{
            		// 解密失败，直接恢复到输入密码登录状态
                    PromptCtrl.dismissLoginPrompt();
                    response = ApiResponse.failure(101, "验证失败，请重新输入密码！");
            	}                
            } else {
            	// 密码验证失败，网络不可用
            	response = ApiResponse.failure(-5, "网络没有响应，请稍后再试");
            }
        } else if (response.getCode() == 134) {
        	// 停止播放gif
            PromptCtrl.dismissLoginPrompt();
            
            if(loginVo.getSecurityType()==1){
            }
            // Code 134 is reported separately but reaches the caller as code 101 with the
            // re-enter-password message.
            StatsReporter.report("LW_LOGIN_FAIL_IMEICHECKFAIL");
            response = ApiResponse.failure(101, "验证失败，请重新输入密码！");
        } else if (response.getCode() == 10) {
        	// 停止播放gif
            PromptCtrl.dismissLoginPrompt();
            StatsReporter.report("LW_LOGIN_FAIL_ERRORREQUESTPARAMETERS");
            response = ApiResponse.failure(10, "请求参数错误");
        } else if(response.getCode() == -11){
            // Codes -11, 12 and 13 keep the server response unchanged; only the login prompt is
            // dismissed.
            StatsReporter.report("LW_LOGIN_FAIL_ERRCANCEL");
            PromptCtrl.dismissLoginPrompt();
		} else if(response.getCode() == 12){
            PromptCtrl.dismissLoginPrompt();
		} else if(response.getCode() == 13){
            PromptCtrl.dismissLoginPrompt();
        } else {
        	// 其他未知错误
            PromptCtrl.dismissLoginPrompt();
            // Among the remaining codes only 99 is rewritten, to -5 with a network message; every
            // other code passes through as the server returned it.
            if(response.getCode() == 99){
            	StatsReporter.report("LW_LOGIN_FAIL_OTHERERROR");
            	response = ApiResponse.failure(-5, "网络没有响应，请稍后再试");
            }else {
            	StatsReporter.report("LW_LOGIN_FAIL_OTHERERROR");
            }
        }

        return response;
    }
    
    /**
     * 修改密码
     * 使用sid、加密后的新旧密码构造请求数据，并调用接口ucid.user.changePassword
     *
     * @param leftRetry 剩余重试次数
     * @param newPassword 新密码
     * @param oldPassword 旧密码
     */
    public static ApiResponse changePassword(int leftRetry, String newPassword, String oldPassword) {
        // An encryption failure aborts before any network call, returning an error that carries
        // the exception message.
        final ChangePasswordRequest data;

        try {
        	data = buildChangePasswordRequest(newPassword, oldPassword);
        } catch (Exception e) {
        	return ApiResponse.errorWithMessage(e.getMessage());
        }

        // Sent with ApiClient.call rather than through the shared loginRequest field, so
        // logout(false) cannot cancel this request.
        ApiResponse response = ApiClient.call("ucid.user.changePassword", data, "core_4.0.6");

        if (response.isSuccess()) {
            // 成功后，保存新的sid，并开始sid定时刷新
            saveSidFromResult(response);
            GlobalVars.loginSucceeded = true;
            GlobalVars.isGuest = false;

            // Only manual account type 0 rewrites the local record. It is stored under ucAccount,
            // or under the ucid text when ucAccount is empty, with the encrypted new password, the
            // random-password flag cleared and the current time; the global random-password state
            // is cleared to match.
            switch (AppState.getManualAccountType()) {
            case 0:
                //重置密码后，本地不再是随机密码状态。
                LocalAccount record = new LocalAccount();

                if (StringUtils.isNotEmpty(GlobalVars.ucAccount)) {
                    record.setAccount(GlobalVars.ucAccount);
                } else {
                    record.setAccount(String.valueOf(GlobalVars.ucid));
                }
                // getEncryptedAccount holds the RSA-encrypted new password, as filled in by
                // buildChangePasswordRequest.
                record.setPassword(data.getEncryptedAccount());
                record.setRandomPassword(false);
                record.setLastLoginTime(System.currentTimeMillis());
                // 更新登录历史
                saveUcidRecord(record);
                GlobalVars.isRandomPassword = false;
                GlobalVars.randomPassword = "";
                break;
            default:
                break;
            }
        } else if (response.getCode() == 133) {
            // 密码验证失败
            if (leftRetry > 0) {
                // 检测网络是否可用
                if (RsaUtils.isNetworkAvailable()) {
                    // 网络可用，不退出UI，进行重试
                    response = changePassword(leftRetry - 1, newPassword, oldPassword);
                } else {  // 网络不可用
                    // Both the no-network case and exhausted retries end as -5 with a network
                    // message; with leftRetry 1 a second 133 lands in the outer else.
                    response = ApiResponse.failure(-5, "网络没有响应，请稍后再试");
                }
            } else {
                response = ApiResponse.failure(-5, "网络没有响应，请稍后再试");
            }
        } else if(response.getCode() == 134){
            // Code 134 is replaced by an error response carrying a security-check message rather
            // than a numbered failure code.
            response = ApiResponse.errorWithMessage("安全验证失败，请联系客服。");
        }

        return response;
    }
    
    /**
     * Entry point that passes callbackLogin true, so applyLoginState may fire the friend-list and
     * login callbacks on success; loginWithAccount passes false instead.
     */
    public static ApiResponse login(LoginVo vo) {
    	return loginIfNetworkAvailable(vo, true);
    }

    /**
     * 登录
     *
     * @return 登录结果
     */
    public static ApiResponse loginIfNetworkAvailable(LoginVo vo, boolean callbackLogin) {
        
        // A false result from SystemConfigCtrl.waitSystemConfigResult ends the attempt before any
        // login request is sent, and afterLogin is not run.
        if(!SystemConfigCtrl.waitSystemConfigResult()){
        	return ApiResponse.errorWithMessage("网络错误，请稍后再试");
        }

        return doLogin(vo, callbackLogin);
    }
    

    /**
     * Login for account types above 500. Types above 700 are token or ticket logins delegated to
     * i4399Login (701) or aliyunLogin (702), and any other such type fails with 102. Types 501 to
     * 700 send a password request whose action name comes from ThirdPartyLoginFacade for
     * GlobalVars.resFlag, and otherwise follow ucLogin, including one retry on code 133 when
     * leftRetry is 1.
     */
    private static synchronized ApiResponse thirdPartyLogin(LoginVo loginVo, boolean showNotice, int leftRetry) {

        Logger.event("lw.tp.login", "", "");
        
        ApiResponse response;

        if (loginVo.getAccountType() > 700) { // 第三方账号ticket登录
            switch (loginVo.getAccountType()) {
            case 701:
                response = i4399Login(loginVo, showNotice);
                break;
                
            case 702:
                response = aliyunLogin(loginVo, showNotice);
                break;
            default : 
                response = ApiResponse.failure(102, "账号类型错误");
                break;
            }
        } else {  // 第三方账号登录
            final UserLoginRequest data;

            try {
            	data = buildLoginRequest(loginVo);
            } catch (Exception e) {
                return ApiResponse.failure(101, e.getMessage());
            }

            loginRequest = new ApiClient();
            // 发送请求，并处理响应
            response = loginRequest.request(ThirdPartyLoginFacade.getLoginAction(GlobalVars.resFlag), data, "core_4.0.6");
            loginRequest = null;
            
            Logger.info(TAG, "thirdpartyLogin", "执行第三方账号登录，账号：" + loginVo.getAccount() + ",登录结果：" + response.getCode() + ",登录响应码：" + response.getCode());

            JSONObject responseData = null;
            
            if (response.getData() instanceof JSONObject) {
            	responseData = response.getData();
            }
            
            if(responseData != null){
            	int enableCaptcha = responseData.optInt("isCheckCaptcha", 0);
            	// 根据服务器返回结果，确定是否需要显示带验证码的登录表单
                if(enableCaptcha == 0){
                	updateCaptchaAccount(loginVo.getAccount(), false);
                } else if(enableCaptcha == 1){
                    updateCaptchaAccount(loginVo.getAccount(), true);
                } else{
                    Logger.logCoded(TAG, "thirdpartyLogin", "json", "server return isCheckCaptcha error", null, 63, "core_4.0.6");
                }
            }

            if (response.isSuccess()) {
            	Logger.event("lw.tp.login.succ", "", "");
            	if(StringUtils.isNotEmpty(loginVo.getCaptcha())){
                	Logger.event("captcha_login_success", "", "");
                }
            	
                // 取消后台登陆标识
                backgroundLoginPending = false;

                // Records the login type and the third-party account in AppState; ucLogin records
                // the last account instead.
                AppState.setLoginType(loginVo.getAccountType());
                AppState.setThirdPartyAccount(loginVo.getAccount());
                if (AppState.isManualLogin()) {
                    AppState.setManualLogin(false);
                }

                JSONObject json = response.getData();

                try {
                    GlobalVars.ucid = json.getInt("ucid");
                    GlobalVars.gameName = json.getString("gameName");
                    GlobalVars.nickname = json.optString("nickName");
                    GlobalVars.st = json.optString("serviceTicket");

                    Bundle bundle = new Bundle();
                    bundle.putInt("ucid", GlobalVars.ucid);
                    CoreDispatcher.getInstance().getSdkCallbackListener().callback(4, bundle);

                    startSidRefresh(json.getString("sid"), json.getInt("timeout"));

                    GlobalVars.curLoginVo = loginVo;
                    GlobalVars.ucAccount = loginVo.getAccount();

                    // The sent password (RSA-encrypted when securityType is 0) becomes the stored
                    // token. backgroundLogin later reads it back through getStoredCredential and
                    // resends it with securityType 1, so it goes out unchanged.
                    saveThirdPartyRecord(loginVo, data.getPassword());
                    GlobalVars.loginSucceeded = true;
                    GlobalVars.isGuest = false;
                
                    // Runs last, after GlobalVars and the history are updated, so any login
                    // callbacks it flushes see the finished session.
                    applyLoginState(response, loginVo.getAccount(), showNotice);
                } catch (JSONException e) {
                    Logger.logCoded(TAG, "thirdpartyLogin", "json", json.toString(), null, 62, "core_4.0.6");
                }
            } else if (response.getCode() == 133) {
            	StatsReporter.report("LW_LOGIN_FAIL_RSADECRYPTFAIL");
                // 检测网络是否可用
                if (RsaUtils.isNetworkAvailable()) {
                	if(loginVo.getSecurityType()==0){
                		if (leftRetry > 0) {
	                        // 网络可用，不退出UI，进行重试
                			response = thirdPartyLogin(loginVo, showNotice, leftRetry - 1);
	                    } else {
	                    	// 密码验证失败，重试后仍然失败的情况
	                        response = ApiResponse.failure(-5, "网络没有响应，请稍后再试");
	                    }
                	}else{
                		// 解密失败，直接恢复到输入密码登录状态
                        PromptCtrl.dismissLoginPrompt();
                        response = ApiResponse.failure(101, "验证失败，请重新输入密码！");
                	}                
                } else {
                	// 密码验证失败，网络不可用
                	response = ApiResponse.failure(-5, "网络没有响应，请稍后再试");
                }
            } else {
                // Every other failure dismisses the login prompt; only code 99 is rewritten, to -5
                // with a network message.
                PromptCtrl.dismissLoginPrompt();
                if (response.getCode() == 99) {
                	response = ApiResponse.failure(-5, "网络没有响应，请稍后再试");
                }
            }
        }

        return response;
    }

    /**
     * 使用帐号和密码登录
     *
     * @param account  帐号
     * @param password 密码
     * @return 登录结果
     */
    public static ApiResponse loginWithAccount(String account, String password) {
    	// Builds a type-0 LoginVo that remembers the password and marks it as already encrypted
    	// (securityType 1), so buildLoginRequest passes it through without RSA. callbackLogin
    	// false keeps applyLoginState from firing the notice callbacks.
    	LoginVo loginVo = new LoginVo();
    	loginVo.setAccountType(0);
    	loginVo.setAccount(account);
    	loginVo.setPassword(password);
    	loginVo.setRememberPwd(true);
    	loginVo.setSecurityType(1);
    	
    	return loginIfNetworkAvailable(loginVo, false);
    }

    /**
     * 清除帐号配置：忘记上次登录的账号及其类型，下次登录走手动登录
     */
    public static void clearAccount() {
        AppState.clearLastAccount();
    }

    /**
     * 取消sid定时刷新
     */
    public static void cancelSidRefreshTimer() {
        // Cancelling and then nulling makes repeated calls harmless. A cancelled java.util.Timer
        // cannot accept new tasks, which is why startSidRefresh always creates a fresh one.
        if (sidRefreshTimer != null) {
            // 取消定时刷新sid的定时器
            sidRefreshTimer.cancel();
            sidRefreshTimer = null;
        }
    }
    
    
    /**
     * 从返回数据中截取sid信息，并调用开启刷新sid定时器的方法
     *
     * @param response
     */
    public static void saveSidFromResult(ApiResponse response) {
        // Only a successful response with a non-empty sid and a positive timeout restarts
        // refreshing; otherwise the current timer, if any, keeps running with the old sid.
        if (response != null && response.isSuccess()) {
            JSONObject data = response.getData();
            String sid = JsonUtil.optString(data, "sid", "");
            int timeout = JsonUtil.optInt(data, "timeout", 0);
            if (sid != null && sid.length() > 0 && timeout > 0) {
                startSidRefresh(sid, timeout); // 启动sid刷新定时器
            }
        }
    }

    /**
     * QQ登录成功后，将该账号写入ucid登录历史
     *
     * @param qqRes
     */
    public static void updateQqLoginHistory(ApiResponse qqRes, LoginVo loginVo) {
        // Writes the account into the user-account table twice, with types 1 and 0, and after each
        // successful insert sets the same type on the game-account row with that key. Any
        // exception is logged and swallowed, so the caller's login result is not affected.
        try{
            if(qqRes != null && loginVo != null){
                QqAccount acc = QqAccount.fromResponse(qqRes);
                LocalAccount info = new LocalAccount();
                String ucid = ""+acc.getUcid();
                String openId = acc.getOpenId();
                info.setGameId(GlobalVars.gameParam.getGameId());
                info.setLastLoginTime(System.currentTimeMillis());
                info.setType("A");
                info.setGameName(GlobalVars.gameName);
                info.setRandomPassword(false);
                info.setPassword("noPwd"); // 这里没有密码
                // The openId is the row key; when the response has none, the ucid text is used
                // instead.
                if(StringUtils.isEmpty(openId)) openId = ucid;
                if(StringUtils.isNotEmpty(openId)){
                    info.setAccount(openId);
                    // 存储到UCID记录
                    boolean insOk = AccountCache.getUserAccountDao().insertWithType(info, 1);
                    Logger.info(TAG, "updateQqLoginToUcidHistory", "sd->db,更新记录到ucid_history时"+ (insOk ? "成功" : "失败"));
                    if(insOk){
                        boolean updOk = AccountCache.getGameAccountDao().updateType(openId, 1);
                        Logger.info(TAG, "updateQqLoginToUcidHistory", "sd->db,更新记录到ucid_game时"+ (updOk ? "成功" : "失败"));
                    }
                    insOk = AccountCache.getUserAccountDao().insertWithType(info, 0);
                    Logger.info(TAG, "updateQqLoginToUcidHistory", "data->db,更新记录到ucid_history时"+ (insOk ? "成功" : "失败"));
                    if(insOk){
                        boolean updOk = AccountCache.getGameAccountDao().updateType(openId, 0);
                        Logger.info(TAG, "updateQqLoginToUcidHistory", "data->db,更新记录到ucid_game时"+ (updOk ? "成功" : "失败"));
                    }
                }
            }
        }catch(Exception e){
            Logger.error(TAG,"updateQqLoginToUcidHistory","更新ucid_history时出错:"+e.getMessage(),e);
        }
    }
    
    /**
     * 应用登录结果
     * 
     * @param response
     * @throws JSONException
     */
    private static void applyLoginState(ApiResponse response, String account, boolean showNotice) throws JSONException {
        // Acts only in login interaction mode. There it copies the alpha and open flags into
        // GlobalVars; when showNotice is set and the game is open and not in alpha, it sends the
        // friend-list callback with the raw response JSON and then flushes the queued login
        // callbacks. Outside interaction mode the GlobalVars flags keep their previous values.
        final boolean open = response.getFlags().open;
        final boolean alpha = response.isAlpha();
        
        if (GlobalVars.isLoginInteractionMode) {
        	GlobalVars.isAlpha = alpha;
            GlobalVars.isOpen = open;

            if (showNotice) {
                if (open && !alpha) {
                    CallbackListenerSets.callbackFriendList(0, response.getJson());
                
                    CallbackListenerSets.flushLoginCallbacks();
                }
            }
        }
    }
    
    
    /**
     * Records a game-account login in two tables. The user-account row is keyed by the ucid text,
     * matched ignoring case: an existing row is updated and retyped "U", a new row is inserted as
     * "A", and the random password is stored only when isRandomPassword is set. The game-account
     * row is keyed by the game account name and keeps the password only when rememberPwd is on.
     */
    private static void saveGameUserRecord(LoginVo loginVo, int ucid, String password, boolean isRandomPassword) {
        Logger.info(TAG, "saveGameUserRecord", "保存绑定游戏账号的ucid登录历史记录");

        // 保存绑定游戏用户的UCID信息
        UserAccountDao hDao = AccountCache.getUserAccountDao();
        
        LocalAccount history = findRecordByAccount(String.valueOf(ucid), hDao.getAll());

        if (history != null) {
            history.setAccount(String.valueOf(ucid));
            history.setLastLoginTime(System.currentTimeMillis());
            if (isRandomPassword) {
            	history.setPassword(password);
                history.setRandomPassword(isRandomPassword);
            } else if (history.isRandomPassword()) {
            	history.setRandomPassword(false);
            }
            history.setType("U");
            
            hDao.update(history);
        } else {
            history = new LocalAccount();
            history.setAccount(String.valueOf(ucid));
            history.setLastLoginTime(System.currentTimeMillis());
            if (isRandomPassword) {
            	history.setPassword(password);
                history.setRandomPassword(true);
            } else {
                history.setRandomPassword(false);
            }
            history.setType("A");
            hDao.insert(history);
        }

        // 删除 ucid_game 表中当前账号的记录
        AccountCache.getGameAccountDao().deleteByAccount(GlobalVars.ucAccount);

        // 保存游戏老用户的登录历史记录
        Logger.info(TAG, "saveGameUserRecord", "保存游戏老账号登录历史记录");

        // The deleteByAccount call above uses GlobalVars.ucAccount, which gameLogin sets to the
        // ucid text before calling this method.
        GameAccountDao ucidDao = AccountCache.getGameAccountDao();
        UcidRecord ucidRecord = new UcidRecord();
        
        ucidRecord.setAccount(loginVo.getAccount());
        
        if (loginVo.isRememberPwd()) {
        	ucidRecord.setPassword(loginVo.getPassword());
        } else {
        	ucidRecord.setPassword("");
        }
        ucidRecord.setUcid(String.valueOf(ucid));
        ucidRecord.setLastLoginTime(System.currentTimeMillis());

        // hasUcidRecord compares case-sensitively, so the game row is updated only on an exact
        // name match and inserted otherwise.
        if (hasUcidRecord(loginVo.getAccount(), ucidDao.getAccountList())) {
        	ucidDao.saveRecord(ucidRecord);
        } else {
        	ucidDao.insert(ucidRecord);
        }

        // Login type 1 marks a game-account login; gameLogin sets the same value again after this
        // returns.
        AppState.setLoginType(1);
    }

    /**
     * 保存登录信息
     * 
     * @param loginVo
     * @param response
     * @throws JSONException
     */
    public static void handleLoginResult(LoginVo loginVo, ApiResponse response) throws JSONException {
    	// Finishes a login whose response was obtained elsewhere. It leaves manual-login mode and
    	// forces interaction mode on, so that applyLoginState applies the flags and callbacks.
    	// afterLogin then starts the heartbeat and registers extra hosts.
    	if (AppState.isManualLogin()) {
    		AppState.setManualLogin(false);
        }

    	GlobalVars.isLoginInteractionMode = true; // 登录交互模式为true
        // 处理游戏登录成功之后的动作
        applyLoginState(response, loginVo.getAccount(), true);
        afterLogin(loginVo, response);
    }
    

    /**
     * 保存第三方帐号登录历史
     */
    private static void saveThirdPartyRecord(LoginVo loginVo, String password) {
        Logger.info(TAG, "saveUcidRecord", "更新第三方账号登录历史");

        // Each save stores account, type, resFlag, game id, game name, time and token;
        // getStoredCredential reads the token back through getGameRecordDao().find(type, account).
        ThirdPartyAccount record = new ThirdPartyAccount();
        record.setAccount(loginVo.getAccount());
        record.setAccountType(loginVo.getAccountType());
        record.setResFlag(GlobalVars.resFlag);
        record.setGameId(GlobalVars.gameParam.getGameId());
        record.setGameName(GlobalVars.gameName);
        record.setLastLoginTime(System.currentTimeMillis());
        record.setToken(password);

        AccountCache.getGameRecordDao().save(record);
    }

    /**
     * 获取登录结果
     */

    private static void applyLoginResponse(LoginVo loginVo, JSONObject json) throws JSONException {
        // Shared success bookkeeping for the mobile, ticket and token logins. Unlike ucLogin, a
        // missing ucid becomes 0 through optInt. A missing gameName, sid or timeout throws
        // JSONException before the sid refresh starts, which leaves curLoginVo and the login flags
        // unchanged.
        GlobalVars.ucid = json.optInt("ucid");
        GlobalVars.gameName = json.getString("gameName");
        GlobalVars.nickname = json.optString("nickName");
        GlobalVars.st = json.optString("serviceTicket");

        startSidRefresh(json.getString("sid"), json.getInt("timeout"));

        GlobalVars.curLoginVo = loginVo;
        GlobalVars.ucAccount = loginVo.getAccount();
        GlobalVars.loginSucceeded = true;
        GlobalVars.isGuest = false;
    }

    /**
     * 开始sid刷新
     *
     * @param sid     sid
     * @param timeout 超时时间
     */
    public static synchronized void startSidRefresh(String sid, final int timeout) {
        // A null or empty sid leaves the current sid and timer untouched. Otherwise the sid is
        // stored, the refresh clock is reset and the old timer is replaced by one whose task first
        // runs 60 s later and then every 60 s, asking needRefreshLogin each time. refreshSid also
        // calls this from the timer thread; Timer.cancel lets the running task finish, so that
        // task ends normally after its timer is replaced.
        if (sid != null && sid.length() > 0) {
            GlobalVars.currentSid = sid;
            lastSidRefreshTime = System.currentTimeMillis();

            cancelSidRefreshTimer();

            sidRefreshTimer = new Timer();

            sidRefreshTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (needRefreshLogin(timeout)) {
                        if (refreshSid()) {
                            // A successful refresh or background login restarts the clock, so the
                            // next refresh window is counted from now.
                            lastSidRefreshTime = System.currentTimeMillis();
                        }
                    }
                }
            }, new Date(System.currentTimeMillis() + 60 * 1000L), 60 * 1000L);
        }
    }

    /**
     * 更新账号需要验证码标识
     */
    private static void updateCaptchaAccount(String account, boolean isCaptcha) {
        // Creates the set on first use. Entries are the exact account text, so isNeedCaptcha only
        // matches the same spelling.
        if (checkCaptchaAccounts == null) {
        	checkCaptchaAccounts = new HashSet<String>();
        }

        if (isCaptcha) { //    需要验证码，且未添加到需要验证码的表中去
            if (!checkCaptchaAccounts.contains(account)) {
            	checkCaptchaAccounts.add(account);
            }
        } else {  // 不需要验证码，看在需要验证码的表中有没有
            if (checkCaptchaAccounts.contains(account)) {
            	checkCaptchaAccounts.remove(account);
            }
        }
    }


    /**
     * 注销
     */
    public static void logout(boolean callback) {
        // With callback true, the beforeLogin notice is marked as shown, the current notice is
        // dismissed and the login listener is told of the logout with code 0. With false, an
        // in-flight login is abandoned: the loading indicator is stopped and hidden on the main
        // handler, the shared request is cancelled, the facade is marked aborted and auto-login is
        // cancelled, and loginCallback gets -2 when the game is open and not in alpha.
        if (callback) {
            // 将 beforeLogin 标识记为已显示
            NoticeController.markShown(GlobalVars.context, "beforeLogin");

            NoticeController.dismissCurrent(false);

            CallbackListenerSets.callbackLoginNow(0, "退出登录");
        } else {
            LoadingIndicator.stopTimer();
            
            GlobalVars.globalHandler.post(new Runnable() {
                @Override
                public void run() {
                	LoadingIndicator.hide();
                }
            });

            if (loginRequest != null) {
                loginRequest.cancel();
            }

            LoginFacade.setLoginAborted(true);

            LoginFacade.cancelAutoLoginResult();

            if ((!GlobalVars.isAlpha && GlobalVars.isOpen) && loginCallback != null) {
                loginCallback.callback(-2, null);
            }
        }

        // In alpha or when the game is closed, logout stops here, so sid, ucid, the refresh timer
        // and the heartbeat all stay as they are.
        if (GlobalVars.isAlpha || !GlobalVars.isOpen) {
        	return;
        }

        // Session teardown: the sid and ucid are cleared, the refresh timer and heartbeat are
        // stopped, the menu tips are reset and manual login is switched on for the next attempt.
        GlobalVars.currentSid = "";
        GlobalVars.ucid = 0;
        GlobalVars.loginSucceeded = false;
        
        Logger.state("login", "C", "");
        
        cancelSidRefreshTimer();
        
        HeartBeatController.stopHeartbeat();
        
        MenuTipsCtrl.updateTipsNumber("");
        
        AppState.setManualLogin(true);

       	// ucid was zeroed above, so callback code 4 reports ucid 0 to the SDK listener.
       	Bundle data = new Bundle();
    	data.putInt("ucid", GlobalVars.ucid);
		CoreDispatcher.getInstance().getSdkCallbackListener().callback(4, data);
    }

    /**
     * 判断游戏登录状态是否失效，(组件内部判断)
     */
    public static boolean isLoginStateInvalid(long lastLoginTime, String loginAccount) {
        // True only when checking is enabled, the account equals the one recorded by
        // setCheckLoginStateInvalidAccount, lastLoginTime is non-zero and more than
        // captchaIntervalMs has passed. With the default 7776000000 ms (7776000000 / 86400000 = 90
        // days), a login 91 days ago gives 7862400000 ms and returns true, while 89 days returns
        // false.
        if (GlobalVars.isNeedToCheckLoginStateInvalid && StringUtils.isNotEmpty(loginAccount)) {
            // 只判断本次登录参加的账号
            if (loginAccount.equals(GlobalVars.checkLoginStateInvalidAccount)) {
                long curTime = System.currentTimeMillis();
                if (lastLoginTime != 0) {
                    if((curTime - lastLoginTime) > captchaIntervalMs){
                        Logger.info(TAG, "isLoginStateInvalid", "距离上次登录时间超过 " + (curTime - lastLoginTime)
                                + " ms，合计：" + captchaIntervalMs / 86400000L + " 天");
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * 从sdk服务器同步ucid登录历史记录
     *
     * @param context
     * @return
     */
    public static boolean syncUcidHistoryRemote(Context context) {
        // Fetches the server's login history and saves each entry with a non-empty ucid as a local
        // record; an entry carrying a password is flagged as a random-password account. Returns
        // true for any successful response, even when uids is missing or empty.
        boolean success = false;

        UcidHistoryRequest data = new UcidHistoryRequest();

        ApiResponse response = ApiClient.call("ucid.user.ucidHistory", data, "core_4.0.6");

        Logger.info(TAG, "syncUcidHistoryRemote", "从sdk服务器获取手机登录历史记录,结果：" + response.isSuccess() + ", 响应码：" + response.getCode());

        if (response.isSuccess()) {
        	JSONObject json = response.getData();
            JSONArray jsonArray = JsonUtil.optArray(json, "uids", (JSONArray)null);
            // 保存记录
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject obj = null;

                    try {
                        // 逆序遍历服务器返回的记录
                        obj = jsonArray.getJSONObject((jsonArray.length() - i) - 1);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    String account = JsonUtil.optString(obj, "ucid", "");
                    String password = JsonUtil.optString(obj, "password", "");

                    if (account != null && account.length() > 0) {
                        LocalAccount record = new LocalAccount();
                        record.setAccount(account);
                        record.setPassword(password);
                        // Every synced record gets the current time, so all of them carry nearly
                        // the same last-login time whatever the server order.
                        record.setLastLoginTime(System.currentTimeMillis());
                        if (password != null && password.length() > 0) {
                            record.setRandomPassword(true);  // 标识密码为随机密码
                        } else {
                            record.setRandomPassword(false);
                        }
                        
                        // saveUcidRecord also sets login type 0 and deletes the game row for
                        // GlobalVars.ucAccount on every pass of this loop.
                        saveUcidRecord(record);
                    }
                }
            }

            success = true;
        }

        return success;
    }


    
    /**
     * 保存登录历史记录
     */
    public static boolean saveUcidRecord(LocalAccount acc) {
        // Sets the last login type to 0 and deletes the game-account row for the current
        // GlobalVars.ucAccount before saving the user-account record. Always returns true.
        AppState.setLoginType(0);

        Logger.info(TAG, "saveUcidRecord", "更新ucid登录历史");

        UserAccountDao dao = AccountCache.getUserAccountDao();
        
        // 删除存在 ucid_game 表中的用户信息
        AccountCache.getGameAccountDao().deleteByAccount(GlobalVars.ucAccount);
        
        dao.save(acc);
        return true;
    }

    /**
     * 校验alpha测试码
     */
    public static boolean verifyAlpha(String code) {
        // Sends the current sid with the alpha code. The result is just the response's success
        // flag, with no retry or code mapping.
        AlphaVerifyRequest data = new AlphaVerifyRequest();

        data.setSid(GlobalVars.currentSid);
        data.setAlphaCode(code);

        ApiResponse response = ApiClient.call("ucid.user.verifyAlpha", data, "core_4.0.6");

        return response.isSuccess();
    }

    /**
     * 保存登陆成功后的用户信息
     */
    private static boolean saveAccountHistory(String userAccount, String type, int tpFlag) {
        // Used by mobileLogin and ticketLogin. The ticket is kept in the record's password field,
        // which getStoredCredential(account, 3) returns for the next background ticket login.
        // Login type is set to tpFlag and the account is saved as the mobile account. Returns true
        // only if both the login-record save and the game-row delete report success.
        boolean success = false;
        Logger.info(TAG, "saveAccountHistory", "更新登录历史");

        AppState.setLoginType(tpFlag);
        AppState.setMobileAccount(userAccount);

        AccountInfo record = new AccountInfo();

        record.setAccount(userAccount);
        record.setPassword(type);
        record.setType(0);
        record.setLastLoginTime(System.currentTimeMillis());

        LoginRecordDao dao1 = AccountCache.getLoginRecordDao();
        GameAccountDao dao2 = AccountCache.getGameAccountDao();
        boolean success1 = dao1.save(record);
        boolean success2 = dao2.deleteByAccount(GlobalVars.ucAccount);

        if (success1 && success2) success = true;

        return success;
    }

    /**
     * 构造登录请求参数
     *
     * @return
     * @throws Exception
     */
    private static UserLoginRequest buildLoginRequest(LoginVo loginVo) throws Exception {
        // securityType selects the password form: 0 encrypts here with RsaUtils.crypt(1, …), 1
        // passes the caller's already-encrypted text through, and any other value throws. Every
        // RSA failure, including an empty result, becomes one generic exception, which the login
        // methods turn into code 101.
        UserLoginRequest data = new UserLoginRequest();

    	data.setAccount(loginVo.getAccount());

        if (loginVo.getSecurityType()==0) {
            try {
                // The throw for an empty result is caught just below, logged, and rethrown with
                // the same message.
                String encryptedPassword = RsaUtils.crypt(1, loginVo.getPassword());
                if(StringUtils.isNotEmpty(encryptedPassword)){
                	data.setPassword(encryptedPassword);
                }else{
                    throw new Exception("账号或密码错误，请重新输入");
                }
            } catch (Exception e) {
                Logger.logCoded(TAG, "packLoginData", "json", "密码采用RSA加密失败", null, 2, "core_4.0.6");
                throw new Exception("账号或密码错误，请重新输入");
            }
        } else if(loginVo.getSecurityType()==1){
        	data.setPassword(loginVo.getPassword()); // 密码已经在页面经过加密，此处透传
        } else{
            Logger.logCoded(TAG, "packLoginData", "INNER", "H5传递过来的密码加密类型有误", null, 2, "core_4.0.6");
            throw new Exception("密码加密类型有误");
        }

        data.setLoginFrom(loginVo.getLoginFrom());
        data.setClientType(1);
        
        // 验证码信息
        String captchaInfo = loginVo.getCaptcha();
        // The captcha is sent only when the user entered one; an empty value leaves the request
        // field unset.
        if (StringUtils.isNotEmpty(captchaInfo)) {
        	data.setCaptcha(captchaInfo);
        }

        return data;
    }

    
    
    /**
     * 按账号类型执行登录
     * 
     * @param loginVo 登录参数
     */
    private static ApiResponse doLogin(LoginVo loginVo, boolean callbackLogin) {
    	// Dispatches on account type: 0 goes to ucLogin, 1 to gameLogin, 3 to mobileLogin or
    	// ticketLogin depending on whether a ticket is present, 301, 302 and 303 to their token
    	// logins, and anything above 500 to thirdPartyLogin. Any other type leaves the response
    	// null; afterLogin logs it as a failed state and the caller receives null.
    	Logger.info(TAG,"login","开始登录");
    	
    	Logger.state("login_" + getAccountTypeName(loginVo.getAccountType()), "enter", "");

        ApiResponse response = null;
        
        // leftRetry 1 allows exactly one retry when the server answers 133.
        if (loginVo.getAccountType() == 0) { // UC账号登录
        	response = ucLogin(1, loginVo, callbackLogin);
        } else if (loginVo.getAccountType() == 1) { // 游戏内老账号登录
            response = gameLogin(loginVo);
        } else if (loginVo.getAccountType() == 3) { // 手机号登录
            if (StringUtils.isEmpty(loginVo.getTicket())) {
            	response = mobileLogin(loginVo, callbackLogin);
            } else {
            	response = ticketLogin(loginVo, callbackLogin);
            }
        } else if (loginVo.getAccountType() == 301) { // QQ登录
            response = qqLogin(loginVo, callbackLogin);
        } else if (loginVo.getAccountType() == 302) { // 支付宝登录
            response = alipayLogin(loginVo, callbackLogin);
        } else if (loginVo.getAccountType() == 303) { // 淘宝登录
            response = taobaoLogin(loginVo, callbackLogin);
        } else if (loginVo.getAccountType() > 500) { // 第三方登录
            response = thirdPartyLogin(loginVo, callbackLogin, 1);
        } 
	
        // afterLogin runs for every type, including a null response, so each attempt ends with a
        // success or failure state log.
        afterLogin(loginVo, response);
        
        Logger.info(TAG,"login","结束登录");

        return response;
    }

    /**
     * 请求发送短信验证码
     *
     * @param phone
     * @return
     */
    public static ApiResponse sendSmsCode(String phone, String captcha) {
        // The captcha is sent only when non-empty, and the captcha statistics event fires only
        // when a captcha was sent and the request succeeded. Code 99 becomes -5 with a network
        // message.
        CaptchaSmsRequest data = new CaptchaSmsRequest();
        
        data.setPhone(phone);
        if(StringUtils.isNotEmpty(captcha)){
        	data.setCaptcha(captcha);
        }

        ApiResponse response = ApiClient.call("auth.captcha.sendSmsCode", data, "core_4.0.6");

        Logger.info(TAG, "sendSmsCode", "请求发送短信验证码，手机号：" + phone + ",响应码：" + response.getCode());
        
        if(response.isSuccess() && StringUtils.isNotEmpty(data.getCaptcha())){
        	Logger.event("captcha_send_smscode_success", "", "");
        }
        
        if(response.getCode() == 99){
        	response = ApiResponse.failure(-5, "网络没有响应，请稍后再试");
        }

        return response;
    }

    private static String getAccountTypeName(int accountType) {
        return AccountTypeNames.getName(accountType);
    }
    
    
    /**
     * 返回对应账号存储的凭证信息(密码、token)，后台登录时使用
     */
    public static String getStoredCredential(String account, int accountType) {
        // Returns the stored secret for background login, or "" when nothing matches. Type 301
        // reads the qq_history row for the current game id and uses its token only when the openId
        // equals the account. Types 302 and 303 share the single ticket in AppState. Types 0 and 1
        // read the password column of the user and game tables, type 3 reads the ticket saved by
        // saveAccountHistory, and other types above 500 read the token saved by
        // saveThirdPartyRecord. Any other type yields "".
        String credential = "";

        switch (accountType) {
        case 301 :
            QqAccount qqAccount = AccountCache.getQqHistoryDao().findByGameId(GlobalVars.gameParam.getGameId());
            if (qqAccount != null && StringUtils.isEqual(qqAccount.getOpenId(), account)) {
                credential = qqAccount.getToken();
            }
            break;
            
        case 302:
        case 303:
            credential = AppState.getAliTicket();
            // A missing ticket is normalized to "", so callers can test the result with isEmpty
            // alone.
            if (credential == null) {
                credential = "";
            }
            break;
            
        case 0:
        	LocalAccount r = AccountCache.getUserAccountDao().findByAccount(account);
            if (r != null) {
                credential = r.getPassword();
            }
            break;
        case 1:
            UcidRecord rec = AccountCache.getGameAccountDao().findByAccount(account);
            if (rec != null) {
                credential = rec.getPassword();
            }
            break;
            
        case 3:
            AccountInfo lr = AccountCache.getLoginRecordDao().findByAccount(account);
            
            if (lr != null) {
                credential = lr.getPassword();
            }
            break;
            
        default :
            if (accountType > 500) {
                ThirdPartyAccount tu = AccountCache.getGameRecordDao().find(accountType, account);
                
                // The account is checked again on the returned row, so a row for a different
                // account yields "".
                if (tu != null && StringUtils.isEqual(tu.getAccount(), account)) {
                    credential = tu.getToken();
                }
            }
            break;
        }

        return credential;
    }
    
   
    /**
     * 切换到手动登录
     */
    public static void switchToManualLogin() {
    	// Turns manual mode on and clears the in-progress flag before asking LoginFacade to start
    	// a login, so the facade sees the manual state.
    	Logger.info(TAG, "switchToManualLogin", "切换到手动登录");
        AppState.setManualLogin(true);
        GlobalVars.isInLogining = false;
        LoginFacade.login();
    }

    // 解析登录响应中ex节点下的yyhost配置
    private static void handleExtraHosts(ApiResponse response) {
    	// Reads data.ex.yyhost, an array of {scope, url} objects, and registers each pair in
    	// ServerUrls; for example [{"scope":"a","url":"u"}] calls ServerUrls.put("a", "u"). A
    	// malformed entry stops the loop with a log line, and pairs already registered stay in
    	// place.
    	JSONObject json = response.getData();
    	
        if(json != null && json.has("ex")){
            try {
                JSONObject ex = json.getJSONObject("ex");
                if(ex != null && ex.has("yyhost")){
                    JSONArray yyHosts = ex.getJSONArray("yyhost");
                    if(yyHosts != null && yyHosts.length()>0){
                        int len = yyHosts.length();
                        for(int i=0;i<len;i++){
                            JSONObject obj = yyHosts.getJSONObject(i);
                            ServerUrls.put(obj.getString("scope"), obj.getString("url"));
                        }
                    }
                }

            } catch (JSONException e) {
                Logger.info(TAG, "loginInternal", "解析登录响应扩展参数错误");
            }
        }
    }
    
    /**
     * QQ登录成功后，将结果中的信息和token更新到qq_history表中
     *
     * @param loginRes
     */
    public static void updateQqHistory(ApiResponse loginRes, LoginVo loginVo) {
        // Builds the qq_history row from the response, adds the token from the LoginVo with token
        // type "A", and saves it. A save failure or exception is only logged.
        if(loginRes != null && loginVo != null){
            try{
                QqAccount acc = QqAccount.fromResponse(loginRes);
                acc.setToken(loginVo.getToken());
                QqHistoryDao  dao = AccountCache.getQqHistoryDao();
                acc.setTokenType("A");
                boolean success = dao.save(acc);
                if(success){
                    Logger.info(TAG, "updateQqLoginToQqHistory", "更新记录到qq_history时成功");
                }else{
                    Logger.info(TAG, "updateQqLoginToQqHistory", "更新记录到qq_history时失败");
                }
            }catch(Exception e){
                Logger.error(TAG, "updateHistoryRecordForQqLogin", "更新qq_history或出错:"+e.getMessage(),e);
            }
        }
    }
    
    /**
     * 处理登录后的任务
     */
    private static void afterLogin(LoginVo loginVo, ApiResponse response) {
    	// On success the state log gets "S", extra hosts from the response are registered, the
    	// heartbeat starts and queued messages are dispatched. A null or failed response only logs
    	// "A". loginVo must be non-null because its type names the state entry.
    	if (response != null && response.isSuccess()) {
    		Logger.state("login_" + getAccountTypeName(loginVo.getAccountType()), "S", "");
            handleExtraHosts(response);
            
    		HeartBeatController.startHeartbeat();

    	    MessageDisplayCtrl.dispatchQueuedMessages();
    	} else {
    		Logger.state("login_" + getAccountTypeName(loginVo.getAccountType()), "A", "");
    	}
    }
    
    /**
     * 保存UCID的登录历史信息
     * 
     * @param loginVo
     * @param encryptedPassword
     */
	private static void saveUcidHistory(LoginVo loginVo, String encryptedPassword) {
		// Decides which password, if any, the user-account record keeps. It first resets the
		// global random-password state and restores it only when the login used the stored random
		// password. For page-encrypted input (securityType 1) a remembered password is stored as
		// the marker "noPwd". For SDK-encrypted input (0) the RSA text is stored, unless the typed
		// password equals the stored random password, in which case "noPwd" with the random flag
		// is kept. Any other securityType returns without saving.
		LocalAccount record = new LocalAccount();
    	
		String account = loginVo.getAccount();
		String password = loginVo.getPassword();
		boolean isRemPwd = loginVo.isRememberPwd();

    	GlobalVars.isRandomPassword = false;
        GlobalVars.randomPassword = "";

        LocalAccount localAccount = getAccountRecord(account);
        
        // In this branch the plain password is never written; a random-password account keeps its
        // flag, and its stored random password becomes the global one.
        if (loginVo.getSecurityType() == 1) { // 密码已在页面加密
           record.setAccount(account);
           record.setLastLoginTime(System.currentTimeMillis());

           if (localAccount != null && localAccount.isRandomPassword()) {
               record.setRandomPassword(true);
               GlobalVars.isRandomPassword = true;
               GlobalVars.randomPassword = localAccount.getRandomPassword();

               if (isRemPwd) {
                   // 记住密码采用特殊标识noPwd
            	   record.setPassword("noPwd");
               }
           } else {
               if (isRemPwd) {
                   // 记住密码采用特殊标识noPwd
            	   record.setPassword("noPwd");
               }
           }
       } else if (loginVo.getSecurityType() == 0) { // 密码由SDK进行RSA加密
           if (localAccount == null) { // 本地没有该账号的登录记录
        	   record.setAccount(account);
        	   record.setLastLoginTime(System.currentTimeMillis());
               if (isRemPwd && StringUtils.isNotEmpty(encryptedPassword)) {
            	   record.setPassword(encryptedPassword);
               }
           } else {
               if (localAccount.isRandomPassword()) {
                   // 输入的密码 和 存储在登录历史中的随机密码相同
                   String randomPassword = localAccount.getRandomPassword();
                   // Both sides must be non-empty and equal to take the random-password path; a
                   // null or empty value on either side falls to the encrypted-password branch
                   // below.
                   if (StringUtils.isNotEmpty(randomPassword) && StringUtils.isNotEmpty(password) && randomPassword.equals(password)) {
                	   record.setAccount(account);
                	   record.setLastLoginTime(System.currentTimeMillis());
                       GlobalVars.isRandomPassword = true;
                       GlobalVars.randomPassword = randomPassword;

                       // With rememberPwd off, only account and time are set, so the record gets
                       // no password and no random flag from this path.
                       if (isRemPwd) {
                    	   record.setPassword("noPwd");
                    	   record.setRandomPassword(true);
                       }
                   } else {
                	   record.setAccount(account);
                	   record.setLastLoginTime(System.currentTimeMillis());

                	   if (isRemPwd && StringUtils.isNotEmpty(encryptedPassword)) {
                    	   record.setPassword(encryptedPassword);
                       }
                   }
               } else {
            	   record.setAccount(account);
            	   record.setLastLoginTime(System.currentTimeMillis());

                   if (isRemPwd && StringUtils.isNotEmpty(encryptedPassword)) {
                	   record.setPassword(encryptedPassword);
                   }
               }
           }
       } else {
           Logger.logCoded(TAG, "saveUcidHistory", "INNER", "登录时传递过来的密码加密类型有误，客户端可能被破解", null, 3, "core_4.0.6");
           return;
       }
       
       // 保存UCID的登录历史信息
       saveUcidRecord(record);
	}
	
	
	/**
     * 判断账号是否需要验证码
     */
    public static boolean isNeedCaptcha(String loginAccount) {
    	// Returns false when no captcha reply has been seen yet (the set is still null) or the
    	// account is empty; otherwise it returns exact membership in the set built by
    	// updateCaptchaAccount.
    	boolean isCaptcha = false;
    	
    	if (checkCaptchaAccounts == null) {
            Logger.info(TAG, "isNeedCaptcha", "checkCaptchaAccounts is null");
        } else {
        	if (StringUtils.isEmpty(loginAccount)) {
        		Logger.info(TAG, "isNeedCaptcha", "account is null");
        	} else {
				isCaptcha = checkCaptchaAccounts.contains(loginAccount);
			}
        }
    	
    	return isCaptcha;
    }
    
    /**
     * 判断在登录历史记录表中是否已经存在该账号
     */
    private static boolean hasUcidRecord(String currentLoginAccount, ArrayList<UcidRecord> ucidRecords) {
        // Case-sensitive exact match that stops at the first hit; an empty list gives false.
        boolean ret = false;

        for (int i = 0; i < ucidRecords.size(); i++) {
            if (currentLoginAccount.equals(ucidRecords.get(i).getAccount())) {
                ret = true;
                break;
            }
        }

        return ret;
    }
    
    /**
     * 查找上次登录类型下该账号的本地记录：游戏账号(类型1)取ucid_game表中的密码和登录时间，其余为UCID登录记录
     */
    public static LocalAccount getLocalAccount(String account) {
        // When the last login type is 1, the game-table row is copied into a LocalAccount holding
        // only account, password and last-login time. Other types read the user-account table
        // through findUcidRecord.
        if (AppState.getLastAccountType() != 1) {
            return findUcidRecord(account);
        }
        UcidRecord rec = AccountCache.getGameAccountDao().findByAccount(account);
        if (rec == null) {
            return null;
        }
        LocalAccount local = new LocalAccount();
        local.setAccount(rec.getAccount());
        local.setPassword(rec.getPassword());
        local.setLastLoginTime(rec.getLastLoginTime());
        return local;
    }

    /**
     * 查找UCID登录记录
     */
    public static LocalAccount findUcidRecord(String account) {
        // Returns the DAO result as is, so null means the account has no local record.
        LocalAccount record = AccountCache.getUserAccountDao().findByAccount(account);
        if (record == null) {
            return null;
        } else {
            return record;
        }
    }

    /**
     * 构造修改密码请求参数
     *
     * @param newPassword 新密码
     * @param oldPassword 旧密码
     * @return
     * @throws Exception
     */
    private static ChangePasswordRequest buildChangePasswordRequest(String newPassword, String oldPassword) throws Exception {
        // The old password is encrypted with RsaUtils.crypt(1, …) and the new one with crypt(2,
        // …); any failure is logged and rethrown as one generic exception, which changePassword
        // returns as an error. The new ciphertext goes through setEncryptedAccount and the old one
        // through setEncryptedPassword, and the request carries the current sid and type 1.
        final String encryptedOldPassword;
        final String encryptedNewPassword;

        try {
        	encryptedOldPassword = RsaUtils.crypt(1, oldPassword);
            encryptedNewPassword = RsaUtils.crypt(2, newPassword);
        } catch (Exception e) {
            Logger.logCoded(TAG, "constructionChangePasswdData", "INNER", "构造修改密码请求参数出现异常", e, 2, "core_4.0.6");
            throw new Exception("构造修改密码请求参数出现异常");
        }
        
        ChangePasswordRequest data = new ChangePasswordRequest();
        data.setSid(GlobalVars.currentSid);
        data.setEncryptedAccount(encryptedNewPassword);
        data.setEncryptedPassword(encryptedOldPassword);
        data.setType(1);
        
        return data;
    }
    
    
    /**
     * 游戏老账号
     * 
     * @param loginVo
     * @return
     */
    private static synchronized ApiResponse gameLogin(LoginVo loginVo) {
        // Login for account type 1, where the game itself checks the credentials. The SDK listener
        // is called with code 1 and a Bundle holding gameAccount and password, and its reply
        // Bundle supplies loginResult and sid. Results -201 to -203, 102 and 99 map to fixed
        // failures. Result 0 with a non-empty sid is confirmed with ucid.bind.verify, whose data
        // then fills the session. Each other path, including a null reply, ends in
        // plainFailure("").
        GameLoginResult result;

        // 由游戏完成登录，并返回登录结果
        Bundle data = new Bundle();
        data.putString("gameAccount", loginVo.getAccount());
        data.putString("password", loginVo.getPassword());
        
        Bundle res = (Bundle) CoreDispatcher.getInstance().getSdkCallbackListener().callback(1, data);

        if (res != null) {
            result = new GameLoginResult();

            result.setLoginResult(res.getInt("loginResult"));
            result.setSid(res.getString("sid"));

            Logger.info(TAG, "gameLogin", "使用游戏老账号进行登录，游戏传入登录结果是：code = " + result.getLoginResult() + ", sid = ***");
            
            final String sid = result.getSid();
            ApiResponse checkRes;
            
            // 进行登录结果的验证
            switch (result.getLoginResult()) {
            case -203:
                PromptCtrl.dismissLoginPrompt();
                return ApiResponse.failure(-5, "其他原因导致登录失败");
            case -202:
                PromptCtrl.dismissLoginPrompt();
                return ApiResponse.failure(-5, "网络错误，请稍后再试");
            case -201:
                PromptCtrl.dismissLoginPrompt();
                return ApiResponse.failure(102, "账号或密码错误，请重新输入");
            case 0:  // 进行sid状态的校验

                // An empty sid skips verification and leaves the switch, ending in the generic
                // failure below.
                if (sid != null && sid.length() > 0) {
                    final BindVerifyRequest verifyRequest = new BindVerifyRequest();
                    verifyRequest.setSid(sid);

                    loginRequest = new ApiClient();
                    
                    checkRes = loginRequest.request("ucid.bind.verify", verifyRequest, "core_4.0.6");
                    loginRequest = null;
                    
                    if (checkRes.isSuccess()) {  // 校验成功后，获取登录信息，并存储在相应的变量中
                        final JSONObject json = checkRes.getData();

                        try {
                            String sid1 = json.getString("sid");
                            int timeout = json.getInt("timeout");
                            String gameName = json.getString("gameName");
                            int ucid = json.getInt("ucid");
                            String password = json.getString("password");

                            // 管理sid
                            startSidRefresh(sid1, timeout);

                            //为登录成功的GlobalVars变量赋值
                            GlobalVars.nickname = loginVo.getAccount();
                            GlobalVars.ucid = ucid;
                            GlobalVars.gameName = gameName;

           					data = new Bundle();
        					data.putInt("ucid", GlobalVars.ucid);
        					CoreDispatcher.getInstance().getSdkCallbackListener().callback(4, data);

                            // A non-blank password from the server marks a random-password
                            // account; it is kept in GlobalVars and stored by saveGameUserRecord.
                            boolean isRandomPassword = false;

                            if (!StringUtils.isBlank(password)) {
                                isRandomPassword = true;
                            }

                            if (isRandomPassword) {
                                GlobalVars.isRandomPassword = true;
                                GlobalVars.randomPassword = password;
                            } else {
                                GlobalVars.isRandomPassword = false;
                                GlobalVars.randomPassword = "";
                            }

                            GlobalVars.curLoginVo = loginVo;
                            // ucAccount becomes the ucid text, which saveGameUserRecord uses when
                            // it deletes the game-table row.
                            GlobalVars.ucAccount = String.valueOf(GlobalVars.ucid);

                            // 保存登录信息
                            saveGameUserRecord(loginVo, ucid, password, isRandomPassword);
                            
                            AppState.setLoginType(1);
                            AppState.setGameAccount(loginVo.getAccount());
                            AppState.setLastUcAccount(String.valueOf(ucid));

                            if (AppState.isManualLogin()) {
                            	AppState.setManualLogin(false);
                            }

                            GlobalVars.loginSucceeded = true;
                            GlobalVars.isGuest = false;
                                 
                            // 应用登陆结果
                            applyLoginState(checkRes, null, true);
                            Logger.info(TAG, "gameLogin", "校验sid状态成功！");

                            return checkRes;
                        } catch (JSONException e) {
                            Logger.logCoded(TAG, "gameLogin", "json", json.toString(), null, 62, "core_4.0.6");
                        }
                    }

                    // Reached when verification fails or its JSON is incomplete; the code then
                    // breaks out to the generic failure.
                    Logger.info(TAG, "gameLogin", "校验sid状态请求失败，响应吗：" + checkRes.getCode());
                }

                break;
            case 102:  // 账号或密码错误，请重新输入
                PromptCtrl.dismissLoginPrompt();
                return ApiResponse.failure(102, "账号或密码错误，请重新输入");
            default:
                PromptCtrl.dismissLoginPrompt();
                // Any unknown result dismisses the prompt; only 99 gets the network message, and
                // others fall to the generic failure.
                if (result.getLoginResult() == 99) return ApiResponse.failure(-5, "网络没有响应，请稍后再试");
                break;
            }
        }

        Logger.info(TAG, "gameLogin", "游戏账号登录失败，loginResult为空或者校验sid失败");
        return ApiResponse.plainFailure("");
    }
    
    /**
     * 手机号登录
     */
    private static synchronized ApiResponse mobileLogin(LoginVo loginVo, boolean showNotice) {
        // SMS-code login for type 3 when no ticket is present. Success clears the background flag,
        // fills the session through applyLoginResponse and stores the server's ticket as this
        // account's credential with login type 3, so that backgroundLogin can later run
        // ticketLogin. Failures other than 99 are returned unchanged, and this path does not
        // dismiss the login prompt.
        Logger.event("lw.mobi.login", "", "");
    	
        SmsLoginRequest data = new SmsLoginRequest();
        
        data.setAccount(loginVo.getAccount());
        data.setSmsCode(loginVo.getSmsCode());
        data.setCaptcha(loginVo.getCaptcha());

        loginRequest = new ApiClient();
        
        ApiResponse response = loginRequest.request("ucid.user.smsCodeLogin", data, "core_4.0.6");
        loginRequest = null;
        
        Logger.info(TAG, "mobileLogin", "执行mobile登录，手机号：" + loginVo.getAccount()+ ",登录结果："+response.getCode()+",登录响应码：" + response.getCode());

        if (response.isSuccess()) {
        	Logger.event("lw.mobi.login.succ", "", "");
        	if(StringUtils.isNotEmpty(loginVo.getCaptcha())){
            	Logger.event("captcha_smscode_login_success", "", "");
            }
            backgroundLoginPending = false;
            
            if (AppState.isManualLogin()) {
            	AppState.setManualLogin(false);
            }

            JSONObject json = response.getData();

            try {
                applyLoginResponse(loginVo, json);
               
                // optString gives "" when the response has no ticket; an empty stored ticket makes
                // a later background login stop with code 140.
                String ticket = json.optString("ticket");
                
                // 保存登录历史记录
                saveAccountHistory(loginVo.getAccount(), ticket, 3);
                applyLoginState(response, loginVo.getAccount(), showNotice);
            } catch (JSONException e) {
                Logger.logCoded(TAG, "mobileLogin", "json", json.toString(), null, 62, "core_4.0.6");
            }
            
        } else if(response.getCode() == 99){
        	response = ApiResponse.failure(-5, "网络没有响应，请稍后再试");
        }

        return response;
    }
    
   
    /**
     * 开始alpha测试
     */
    public static void startAlphaTest() {
        // Reports the start event, then sets the alpha and interaction flags on the main thread
        // through globalHandler before opening the alpha_code page. The flags change only when the
        // posted runnable runs, not when this method returns.
        StatsReporter.reportStart("st_login_alphatest");
        
        GlobalVars.globalHandler.post(new Runnable() {
            @Override
            public void run() {
                // 进入alpha code页面
                GlobalVars.isAlpha = true;
                GlobalVars.isLoginInteractionMode = true;
                JumpUtils.openPage("alpha_code", null, null, "alpha_code");
            }
        });
    }
    
    /**
     * 删除阿里云账号的登录记录
     * 
     * @param response
     */
    private static void deleteDirtyAliyunHistory(ApiResponse response) {
        // Deletes every account-config row with account_type "702" when the response code is 103
        // or 158; other codes and a null response do nothing.
        Logger.info(TAG, "deletDirtyAliyunLoginHistory", "");
        if (response != null) {
            int code = response.getCode();
            if (code == 103 || code == 158) {
            	AccountConfigDao dao = AccountCache.getAccountConfigDao();
                ContentValues map = new ContentValues();
                map.put("account_type", "702");
                dao.delete(map);
            }
        }
    }
    
    /**
     * 判断是否需要刷新sid
     *
     * @param timeouts 超时时间
     * @return 是否进行刷新操作
     */
    private static boolean needRefreshLogin(int timeouts) {
        // A refresh is due when the clock went backwards, or when less than 15 minutes of the
        // sid's lifetime remain and the network is connected. With a timeout of 7200 s the
        // threshold is 7200000 − 900000 = 6300000 ms, so with one-minute ticks the first refresh
        // comes about 105 minutes after the last one. A timeout of 900 s or less gives a threshold
        // of zero or below, so any tick with a positive delta refreshes.
        boolean ret = true;
        long deltaTime = System.currentTimeMillis() - lastSidRefreshTime;

        // A negative delta triggers a refresh without checking the network.
        if (deltaTime < 0) { // 系统时间改为小于登录时间
            Logger.info(TAG, "needRefreshLogin", "时间差小于0，可能由于更改了系统时间，需要执行刷新sid操作");
        } else if (deltaTime > (timeouts * 1000 - 15 * 60 * 1000)) {  // 到达预定时间，刷新
            if (NetworkUtil.isConnected(GlobalVars.context)) {
                Logger.info(TAG, "needRefreshLogin", "达到预定时间，执行刷新sid操作");
            } else {  // 到达刷新时间但无网络
                Logger.info(TAG, "needRefreshLogin", "网络不存在，达到刷新时间没有进行sid刷新操作");
                Logger.warn(TAG, "needRefreshLogin", "网络不存在，达到刷新时间没有进行sid刷新操作");
                ret = false;
            }
        } else {
            ret = false;
        }

        return ret;
    }
    
    /**
     * 手机号ticket登录
     */
    private static synchronized ApiResponse ticketLogin(LoginVo loginVo, boolean showNotice) {
        // Type 3 login with a ticket, used both on demand and by backgroundLogin. On success the
        // same ticket is saved again through saveAccountHistory under the LoginVo's account type.
        // A failure dismisses the prompt, and code 99 is mapped to -5.
        Logger.event("lw.mobi.login", "", "");
        
        TicketLoginRequest data = new TicketLoginRequest();
        
        data.setAccount(loginVo.getAccount());
        data.setTicket(loginVo.getTicket());
        data.setCaptcha(loginVo.getCaptcha());
        
        loginRequest = new ApiClient();
        
        ApiResponse response = loginRequest.request("ucid.user.ticketLogin", data, "core_4.0.6");
        loginRequest = null;
        
        Logger.info(TAG, "ticketLogin", "执行ticket登录，账号：" + loginVo.getAccount() + ",登录结果：" + response.getCode() + ",登录响应码：" + response.getCode());
        
        if (response.isSuccess()) {
            Logger.event("lw.mobi.login.succ", "", "");
            if (StringUtils.isNotEmpty(loginVo.getCaptcha())) {
                Logger.event("captcha_ticket_login_success", "", "");
            }
            backgroundLoginPending = false;
            
            if (AppState.isManualLogin()) {
                AppState.setManualLogin(false);
            }
            
            JSONObject json = response.getData();
            
            try {
                applyLoginResponse(loginVo, json);
                
                // 保存登录历史记录
                saveAccountHistory(loginVo.getAccount(), loginVo.getTicket(), loginVo.getAccountType());
                applyLoginState(response, loginVo.getAccount(), showNotice);
            } catch (JSONException e) {
                Logger.logCoded(TAG, "ticketLogin", "json", json.toString(), null, 62, "core_4.0.6");
            }
        } else {
            PromptCtrl.dismissLoginPrompt();
            
            if (response.getCode() == 99) {
                response = ApiResponse.failure(-5, "网络没有响应，请稍后再试");
            }
        }
        
        return response;
    }
    
    /**
     * 服务器未开放，进入提示页面
     */
    public static void onServerClosed() {
        // On the main thread, marks the game closed, enters interaction mode and drops the
        // login-succeeded flag, then opens the game_not_open page. With isOpen false,
        // applyLoginState skips its callbacks and logout returns before clearing the session.
        StatsReporter.reportStart("st_login_serverclose");
        
        GlobalVars.globalHandler.post(new Runnable() {
            @Override
            public void run() {
                GlobalVars.isOpen = false;
                GlobalVars.isLoginInteractionMode = true;
                GlobalVars.loginSucceeded = false;
                JumpUtils.openPage("game_not_open", null, null, "game_not_open");
            }
        });
    }
    
    /**
     * Limits the non-protocol refresh failure log to one line while the class is loaded; nothing
     * in this class sets it back to false.
     */
    private static boolean sidErrorReported = false;

    /**
     * 刷新sid
     *
     * @return 返回结果boolean型
     */
    private static boolean refreshSid() {
        // Runs on the timer thread. When a background login is pending, the refresh request is
        // skipped entirely. Otherwise it calls ucid.user.refreshLogin, restarts the timer with the
        // new sid on success, and falls back to backgroundLogin on an invalid-sid reply. Returns
        // the success of whichever response was used, or false when backgroundLogin returns null.
        RefreshLoginRequest data = new RefreshLoginRequest();
        data.setSid(GlobalVars.currentSid);
        
        ApiResponse response = null;

        if (backgroundLoginPending) { // 需要进行后台登录
            response = backgroundLogin();
        } else {
            // 进行sid刷新请求
            response = ApiClient.call("ucid.user.refreshLogin", data, "core_4.0.6");

            if (response.isSuccess()) {
                JSONObject json = response.getData();
                try {
                    // Restarting replaces the timer that is running this very task; the task still
                    // runs to completion and then stops with the old timer.
                    startSidRefresh(json.getString("sid"), json.getInt("timeout"));
                } catch (JSONException e) {
                    Logger.logCoded(TAG, "refreshLogin", "json", json.toString(), null, 62, "core_4.0.6");
                }
            } else if (response.isSidInvalid()) {
                // sid失效，尝试进行后台静默登录
                Logger.info(TAG, "refreshLogin", "sid刷新失败，服务器返回sid失效。 无效的SID为***");
                response = backgroundLogin();
            } else {  // 不是SDK Server协议响应
                if (!sidErrorReported) {
                    Logger.info(TAG, "refreshLogin", "sid刷新失败，不是SDK Server协议响应");
                    sidErrorReported = true;
                }
            }
        }

        return response != null ? response.isSuccess() : false;
    }
    
    /**
     * i4399账号登录
     */
    private static ApiResponse i4399Login(LoginVo loginVo, boolean showNotice) {
        // 构造请求对象

        ThirdPartyLoginRequest data = new ThirdPartyLoginRequest();
        
        // Type 701 token login. On success it records the type, third-party uid and account in
        // AppState and saves an AccountConfigItem built from the response under type "701";
        // backgroundLogin reads that item back by type for token, account, uid and ticket. Manual
        // mode is cleared whether or not it was on.
        data.setToken(loginVo.getToken());
        data.setTicket(loginVo.getTicket());
        data.set3rdPartyUid(loginVo.get3rdPartyUid());
        data.setLoginFrom(loginVo.getLoginFrom());
        
        loginRequest = new ApiClient();
        
        ApiResponse response = loginRequest.request("uc4399.uc4399Login", data, "core_4.0.6");
        loginRequest = null;
        
        Logger.info(TAG, "i4399Login", "执行4399登陆，token:***,登录"+(response.isSuccess() ? "成功" : "失败")+",登录响应码:"+response.getCode());

        if (response.isSuccess()) {
            // 取消后台登陆标识
            backgroundLoginPending = false;
            
            AppState.setManualLogin(false);

            JSONObject json = response.getData();

            try {
                AppState.setLoginType(701);
                AppState.setThirdPartyUid(loginVo.get3rdPartyUid());
                AppState.setThirdPartyAccount(loginVo.getAccount());
                
                // 保存第三方账号（4399账号）的登录历史信息
                AccountConfigItem acc = new AccountConfigItem(json, "701");
                acc.account = loginVo.getAccount();
                AccountConfigDao dao = AccountCache.getAccountConfigDao();
                dao.save(acc);
                
                applyLoginResponse(loginVo, json);
            } catch (JSONException e) {
                Logger.logCoded(TAG, "taobaoLogin", "json", json.toString(), null, 62, "core_4.0.6");
            }
        } else {
            PromptCtrl.dismissLoginPrompt();
            
            if (response.getCode() == 99) {
            	response = ApiResponse.failure(-5,"网络没有响应，请稍后再试");
            }
        }

        return response;
    }
    
    /**
     * Keeps only the first non-empty account given while checking is enabled; later calls leave it
     * unchanged, so isLoginStateInvalid applies only to that account.
     */
    public static void setCheckLoginStateInvalidAccount(String account) {
        if (GlobalVars.isNeedToCheckLoginStateInvalid) {
            // 只记录本次登录账号
            if (StringUtils.isEmpty(GlobalVars.checkLoginStateInvalidAccount)) {
                if(StringUtils.isNotEmpty(account)){
                    GlobalVars.checkLoginStateInvalidAccount = account;
                }
            }
        }
    }
    
    /**
     * The same user-account lookup as findUcidRecord, used by ucLogin on a wrong password and by
     * saveUcidHistory.
     */
    private static LocalAccount getAccountRecord(String account) {
        return AccountCache.getUserAccountDao().findByAccount(account);
    }
    
    /**
     * 支付宝账号登录
     *
     * @param loginVo 支付宝登录参数封装信息
     */
    private static synchronized ApiResponse alipayLogin(LoginVo loginVo, boolean showNotice) {
        // Type 302 token login. On success the token and the returned ticket, uid and nickname go
        // to AppState.saveAliLogin, whose ticket getStoredCredential returns for both 302 and 303.
        // A missing account becomes the ucid text, which is "0" when the response has no ucid
        // because optInt defaults to 0. A missing uid becomes the returned one, and both are
        // written back into the LoginVo before applyLoginResponse.
        Logger.info(TAG, "alipayLogin", "支付宝账号登录");
        
        ThirdPartyLoginRequest data = new ThirdPartyLoginRequest();
        data.setToken(loginVo.getToken());
        data.setTicket(loginVo.getTicket());
        data.set3rdPartyUid(loginVo.get3rdPartyUid());
        data.setLoginFrom(loginVo.getLoginFrom());
        
        loginRequest = new ApiClient();
        
        ApiResponse response = loginRequest.request("ali.alipayLogin", data, "core_4.0.6");
        loginRequest = null;
        
        Logger.info(TAG, "alipayLogin", "执行支付宝账号登录，token：***,登录结果："+response.getCode()+",登录响应码：" + response.getCode());

        if (response.isSuccess()) {
            JSONObject responseData = response.getData();

            backgroundLoginPending = false;
            
            if (AppState.isManualLogin()) {
            	AppState.setManualLogin(false);
            }
            
            try {
            	String thirdPartyUid = responseData.optString("thirdPartyUid");
                String ticket = responseData.optString("ticket", "");
                String nickName = responseData.optString("nickName", "");
                
                AppState.setLoginType(302);
                AppState.saveAliLogin(loginVo.getToken(), ticket, thirdPartyUid, nickName);

                if (StringUtils.isEmpty(loginVo.getAccount())) {   // 没有账号时，将 ucid 记录为账号值
                	loginVo.setAccount(String.valueOf(responseData.optInt("ucid")));
                }

                if (StringUtils.isEmpty(loginVo.get3rdPartyUid())) {
                	loginVo.set3rdPartyUid(thirdPartyUid);
                }
                
                applyLoginResponse(loginVo, responseData);
            } catch (JSONException e) {
                Logger.logCoded(TAG, "alipayLogin", "json", responseData.toString(), null, 62, "core_4.0.6");
            }
        } else {
            PromptCtrl.dismissLoginPrompt();
            
            switch (response.getCode()) {
            case 99 :
            	response = ApiResponse.failure(-5,"网络没有响应，请稍后再试");
            	break;
            default :
                break;
            }
        }

        return response;
    }
    
    /**
     * 淘宝登陆
     */
    private static ApiResponse taobaoLogin(LoginVo loginVo, boolean showNotice) {
    	// Type 303 counterpart of alipayLogin, using action ali.taobaoLogin. It writes the same
    	// AppState ticket slot, so the latest login of either type decides what a background login
    	// of both types replays.
    	ThirdPartyLoginRequest data = new ThirdPartyLoginRequest();
    	data.setToken(loginVo.getToken());
        data.setTicket(loginVo.getTicket());
        data.set3rdPartyUid(loginVo.get3rdPartyUid());
        data.setLoginFrom(loginVo.getLoginFrom());
        
        
        loginRequest = new ApiClient();
        
        ApiResponse response = loginRequest.request("ali.taobaoLogin", data, "core_4.0.6");
        loginRequest = null;
        
        Logger.info(TAG, "taobaoLogin", "执行淘宝登陆，token:***,登录"+(response.isSuccess() ? "成功" : "失败")+",登录响应码:"+response.getCode());

        if (response.isSuccess()) {
            // 取消后台登陆标识
            backgroundLoginPending = false;
            
            if (AppState.isManualLogin()) {
            	AppState.setManualLogin(false);
            }

            JSONObject json = response.getData();

            try {
            	String thirdPartyUid = json.optString("thirdPartyUid", "");
                String ticket = json.optString("ticket", "");
                String nickName = json.optString("nickName", "");
                
                AppState.setLoginType(303);
                AppState.saveAliLogin(loginVo.getToken(), ticket, thirdPartyUid, nickName);

                if (StringUtils.isEmpty(loginVo.getAccount())) {   // 没有账号时，将 ucid 记录为账号值
                	loginVo.setAccount(String.valueOf(json.optInt("ucid")));
                }

                if (StringUtils.isEmpty(loginVo.get3rdPartyUid())) {
                	loginVo.set3rdPartyUid(thirdPartyUid);
                }

                applyLoginResponse(loginVo, json);

            } catch (JSONException e) {
                Logger.logCoded(TAG, "taobaoLogin", "json", json.toString(), null, 62, "core_4.0.6");
            }
        } else {
            PromptCtrl.dismissLoginPrompt();
            
            switch (response.getCode()) {
            case 99 :
            	response = ApiResponse.failure(-5,"网络没有响应，请稍后再试");
            	break;
            default :
                break;
            }
        }

        return response;
    }
    
    
    /**
     * 后台登陆
     * 
     * @return
     */
    private static ApiResponse backgroundLogin() {
    	// Replays the last login, GlobalVars.curLoginVo, with the credential stored for its
    	// account, loginFrom 2 and showNotice off. Accepted types are 0, 3, 301, 302, 303 and
    	// anything above 500; any other type only logs. An empty stored credential stops the
    	// refresh timer and heartbeat and returns 101 or 140 at once, without changing
    	// backgroundLoginPending.
    	Logger.info(TAG, "backgroundLogin", "执行后台登录");
    	
    	ApiResponse response = null;
        
        int accountType = GlobalVars.curLoginVo.getAccountType();
        
        if (GlobalVars.curLoginVo != null && (accountType == 0 || accountType == 3 || accountType == 301 || accountType == 302 || accountType == 303) || accountType > 500) {
            if (accountType == 0) { // UC账号后台登陆
                Logger.info(TAG, "backgroundLogin", "UC账号后台登录");

                String password = getStoredCredential(GlobalVars.curLoginVo.getAccount(), 0);

                if (TextUtils.isEmpty(password)) {   // 密码为空时，停止sid刷新和心跳
                    cancelBackgroundLogin();
                    MenuTipsCtrl.updateTipsNumber("");
                    return ApiResponse.failure(101, "密码为空！");
                }

                // The stored text is either the RSA ciphertext or the noPwd marker written by
                // saveUcidHistory; securityType 1 makes buildLoginRequest send it as is.
                GlobalVars.curLoginVo.setPassword(password);
                GlobalVars.curLoginVo.setLoginFrom(2); // 后台登录
                GlobalVars.curLoginVo.setSecurityType(1);
                response = ucLogin(1, GlobalVars.curLoginVo, false); // 后台登录
            } else if (accountType == 3) { // 手机号后台登陆
                Logger.info(TAG, "backgroundLogin", "手机号后台登录");

                String ticket = getStoredCredential(GlobalVars.curLoginVo.getAccount(), 3);

                if (TextUtils.isEmpty(ticket)) {  // ticket为空时，停止sid刷新和心跳
                    cancelBackgroundLogin();

                    return ApiResponse.failure(140, "ticket 为空！");
                }

                GlobalVars.curLoginVo.setTicket(ticket);
                GlobalVars.curLoginVo.setLoginFrom(2); // 后台登录
                // ticketLogin does not call buildLoginRequest, so the securityType set here does
                // not affect that request.
                GlobalVars.curLoginVo.setSecurityType(0);
                response = ticketLogin(GlobalVars.curLoginVo, false);
            } else if (accountType == 301) { // QQ后台登陆
                Logger.info(TAG, "backgroundLogin", "QQ账号后台登录");
                
                String ticket = getStoredCredential(GlobalVars.curLoginVo.getAccount(), 301);

                if (TextUtils.isEmpty(ticket)) {  // ticket为空时，停止sid刷新和心跳
                    cancelBackgroundLogin();
                    return ApiResponse.failure(140, "ticket 为空！");
                }
                
                GlobalVars.curLoginVo.setTicket(ticket);
                GlobalVars.curLoginVo.setLoginFrom(2); // 后台登录
                GlobalVars.curLoginVo.setSecurityType(0);
                
                response = qqLogin(GlobalVars.curLoginVo, false);
            } else if (accountType == 302) { // 支付宝后台登陆
                Logger.info(TAG, "backgroundLogin", "支付宝账号后台登录");

                String ticket = getStoredCredential(GlobalVars.curLoginVo.getAccount(), 302);

                // ticket为空时，停止sid刷新和心跳
                if (TextUtils.isEmpty(ticket)) {
                    // Types 302 and 303 stop the timer and heartbeat directly, the same two steps
                    // cancelBackgroundLogin performs.
                    cancelSidRefreshTimer();
                    HeartBeatController.stopHeartbeat();
                    return ApiResponse.failure(140, "ticket 为空！");
                }

                GlobalVars.curLoginVo.setTicket(ticket);
                GlobalVars.curLoginVo.setLoginFrom(2); // 后台登录
                response = alipayLogin(GlobalVars.curLoginVo, false);
            } else if (accountType == 303) {  // 淘宝后台登陆
                Logger.info(TAG, "backgroundLogin", "淘宝后台登陆");

                String ticket = getStoredCredential(GlobalVars.curLoginVo.getAccount(), 303);

                if (StringUtils.isEmpty(ticket)) {
                    // ticket为空时，停止sid刷新和心跳
                    cancelSidRefreshTimer();
                    HeartBeatController.stopHeartbeat();
                    return ApiResponse.failure(140, "ticket为空！");
                }

                GlobalVars.curLoginVo.setTicket(ticket);
                GlobalVars.curLoginVo.setLoginFrom(2); // 后台登录
                response = taobaoLogin(GlobalVars.curLoginVo, false);
            } else if ((accountType > 500) && accountType < 700) {    // 第三方账号后台登陆
                Logger.info(TAG, "backgroundLogin", "第三方账号后台登录");

                String pwd = getStoredCredential(GlobalVars.curLoginVo.getAccount(), accountType);

                // 密码为空时，停止sid刷新和心跳
                if (TextUtils.isEmpty(pwd)) {
                    cancelBackgroundLogin();
                    return ApiResponse.failure(101, "密码为空！");
                }

                GlobalVars.curLoginVo.setPassword(pwd);
                GlobalVars.curLoginVo.setLoginFrom(2); // 后台登录
                GlobalVars.curLoginVo.setSecurityType(1);
                response = thirdPartyLogin(GlobalVars.curLoginVo, false, 1);
            } else if (accountType > 700) {   // 第三方后台登陆ticket
                Logger.info(TAG, "backgroundLogin", "第三方账号ticket后台登录");
                // Types above 700 take token, account, uid and ticket from the account-config row
                // saved by i4399Login or aliyunLogin; with no row or no token the response stays
                // null.
                AccountConfigItem account = AccountCache.getAccountConfigDao().find(accountType);
                
                if (account != null && account.token != null) {
                	GlobalVars.curLoginVo.setToken(account.token);
                	GlobalVars.curLoginVo.setAccount(account.account);
                	GlobalVars.curLoginVo.set3rdPartyUid(account.thirdPartyUid);
                	GlobalVars.curLoginVo.setLoginFrom(2); // 后台登录
                	GlobalVars.curLoginVo.setTicket(account.ticket);
                	
                	response = thirdPartyLogin(GlobalVars.curLoginVo, false, 1);
                }
            }

            // 根据结果对后台登陆情况进行判断，决定是否停止重试后台登陆
            if (response == null) {
                // A null response, from an unmatched type or a missing config row, is returned as
                // is; refreshSid counts it as a failure and the pending flag keeps its value.
                return null;
            }

            // Code 1 clears the pending flag. Codes 101, 139 and 140 stop the refresh timer and
            // heartbeat until a later login starts them again. Any other failure sets the flag, so
            // the next due tick in refreshSid goes straight to backgroundLogin instead of
            // refreshing the sid.
            switch (response.getCode()) {
            case 1 :   // 登录成功，并取消后台登陆标识
                backgroundLoginPending = false;
                break;
                
            case 101 :
            case 139 :
            case 140 :  // ticket为空等情况
                cancelBackgroundLogin();
                break;
                
            default :  // 其他登录失败情况
            	backgroundLoginPending = true;  // 标识仍然需要进行后台登陆
                break;
            }
        } else {
        	Logger.info(TAG, "backgroundLogin", "不满足后台登录条件，忽略后台登录。");
        }

        return response;
    }
    
    /**
     * 取消后台登陆
     */
    private static void cancelBackgroundLogin() {
    	// Stops only the sid refresh timer and the heartbeat; the background-login flag and the
    	// session globals keep their values.
    	cancelSidRefreshTimer();
        HeartBeatController.stopHeartbeat();
    }
    
    /**
     * 阿里云登录
     *
     * @param loginVo 阿里云登录参数封装信息
     */
    private static ApiResponse aliyunLogin(LoginVo loginVo, boolean showNotice) {
        // Type 702 token login. On success the "702" config row, holding the account and the
        // LoginVo token, is saved before applyLoginResponse, so it is stored even if the session
        // JSON is incomplete. Codes 103 and 158 delete all stored 702 rows, so backgroundLogin
        // finds none afterwards.
        ThirdPartyLoginRequest data = new ThirdPartyLoginRequest();
        
        data.setToken(loginVo.getToken());
        data.setTicket(loginVo.getTicket());
        data.set3rdPartyUid(loginVo.get3rdPartyUid());
        data.setLoginFrom(loginVo.getLoginFrom());
        
        loginRequest = new ApiClient();
        
        ApiResponse response = loginRequest.request("ali.yunosLogin", data, "core_4.0.6");
        loginRequest = null;
        
        Logger.info(TAG, "aliyunLogin", "执行阿里云登陆，token:***,登录"+(response.isSuccess() ? "成功" : "失败")+",登录响应码:"+response.getCode());

        if (response.isSuccess()) {
            // 取消后台登陆标识
            backgroundLoginPending = false;
            
            AppState.setManualLogin(false);

            AppState.setLoginType(702);
            AppState.setThirdPartyAccount(loginVo.getAccount());

            JSONObject json = response.getData();
                
            // 保存第三方账号（阿里云账号）的登录历史信息
            AccountConfigItem record = new AccountConfigItem(json, "702");
            record.account = loginVo.getAccount();
            record.token = loginVo.getToken();
            AccountConfigDao dao = AccountCache.getAccountConfigDao();
            dao.save(record);
                
            try {
            	applyLoginResponse(loginVo, json);
            } catch (JSONException e) {
                Logger.logCoded(TAG, "taobaoLogin", "json", json.toString(), null, 62, "core_4.0.6");
            }
        } else {
            PromptCtrl.dismissLoginPrompt();
            
            switch (response.getCode()) {
            case 99 : 
            	response = ApiResponse.failure(-5, "网络没有响应，请稍后再试");
                break;
                
            case 103 :  
            case 158 :
            	deleteDirtyAliyunHistory(response);
            	break;
            default :
                break;
            }
        }

        return response;
    }
    
    
    /**
     * QQ登录
     *
     * @param loginVo QQ登录参数封装信息
     */
    private static synchronized ApiResponse qqLogin(LoginVo loginVo, boolean showNotice) {
        // Type 301 token login. On success it stores the token in AppState and takes the account
        // from loginName, or the ucid text when that is empty too. It then fills the session,
        // writes the qq_history and user tables and runs DirtyDataCleaner. The stored login
        // preference is cleared after a success or after code 10, 139 or 140 when this login came
        // from it.
        ThirdPartyLoginRequest data = new ThirdPartyLoginRequest();
        
        data.setToken(loginVo.getToken());
        data.setTicket(loginVo.getTicket());
        
        loginRequest = new ApiClient();
        ApiResponse response = loginRequest.request("ucid.user.qqLogin", data, "core_4.0.6");
        loginRequest = null;
        
        Logger.info(TAG, "qqLogin", "执行qq号登录，token：***,登录结果："+response.getCode()+",登录响应码：" + response.getCode());

        if (response.isSuccess()) {
            // 取消后台登陆标识
            backgroundLoginPending = false;
            
            if (AppState.isManualLogin()) {
            	AppState.setManualLogin(false);
            }

            JSONObject json = response.getData();

            try {
                AppState.setLoginType(301);
                AppState.setQqToken(loginVo.getToken());

                // 没有账号时，使用服务器返回的登录名作为账号
                if (StringUtils.isEmpty(loginVo.getAccount())
                		&& json.has("loginName")
                		&& StringUtils.isNotEmpty(json.optString("loginName"))) {
                	loginVo.setAccount(json.optString("loginName"));
                }

                if (StringUtils.isEmpty(loginVo.getAccount())) {   // 仍没有账号时，将 ucid 记录为账号值
                	loginVo.setAccount(String.valueOf(json.optInt("ucid")));
                }
                
                applyLoginResponse(loginVo, json);
                
                // 将QQ登录记录更新到qq_history中去
                updateQqHistory(response, loginVo);

                // 将QQ登录记录更新到ucid_history、ucid_game中去
                updateQqLoginHistory(response, loginVo);

                new DirtyDataCleaner().clean();
            } catch (JSONException e) {
                Logger.logCoded(TAG, "qqLogin", "json", json.toString(), null, 62, "core_4.0.6");
            }
            
            if (GlobalVars.isQqLoginFromPreference) {
            	AppState.clearQqLoginPreference();
            }
        } else {
            PromptCtrl.dismissLoginPrompt();
            
            if ((response.getCode() == 10 // 请求参数错误
            		|| response.getCode() == 139
            		|| response.getCode() == 140) // ticket为空
            		&& GlobalVars.isQqLoginFromPreference) {
            	AppState.clearQqLoginPreference();
            }
            
            // The 99 path returns early, so it resets isQqLoginFromPreference itself before
            // mapping to -5; every other exit resets it at the end of the method.
            if (response.getCode() == 99) {
            	GlobalVars.isQqLoginFromPreference  = false;
                return ApiResponse.failure(-5,"网络没有响应，请稍后再试");
            }
        }

        GlobalVars.isQqLoginFromPreference = false;
        
        return response;
    }

}
