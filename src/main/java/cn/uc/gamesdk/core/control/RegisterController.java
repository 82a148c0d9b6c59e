/*
 * Registers an account by building a request with an RSA-encrypted password and sending it to
 * either a third-party register action or the default register API. registerWithRetry drives the
 * flow: it waits for the system config, builds the request, sends it, and re-enters itself after
 * refreshing the RSA key when the server answers code 133. Both request paths copy the response's
 * isCheckCaptcha flag into a static field that isCaptchaRequired reports. A successful default
 * registration stores the session values in static fields, copies them into GlobalVars, notifies
 * the game with callback event 4 and saves a local account record. completeLogin later reads those
 * same static fields, so it relies on an earlier successful default-path registration.
 */
package cn.uc.gamesdk.core.control;

import android.os.Bundle;

import cn.uc.gamesdk.core.CoreDispatcher;
import cn.uc.gamesdk.core.callback.CallbackListenerSets;
import cn.uc.gamesdk.core.login.ThirdPartyLoginFacade;
import cn.uc.gamesdk.lib.common.ToastUtil;
import cn.uc.gamesdk.lib.common.param.RegisterParams;
import cn.uc.gamesdk.lib.global.GlobalVars;
import cn.uc.gamesdk.lib.log.Logger;
import cn.uc.gamesdk.lib.model.LocalAccount;
import cn.uc.gamesdk.lib.model.ThirdPartyAccount;
import cn.uc.gamesdk.lib.net.ApiClient;
import cn.uc.gamesdk.lib.net.ApiResponse;
import cn.uc.gamesdk.lib.net.request.RegisterRequest;
import cn.uc.gamesdk.lib.setting.LoginModeSetting;
import cn.uc.gamesdk.lib.cache.AccountCache;
import cn.uc.gamesdk.lib.db.dao.UserAccountDao;
import cn.uc.gamesdk.lib.util.StringUtils;
import cn.uc.gamesdk.lib.util.crypto.RsaUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterController {
    /**
     * Filled only by requestRegister on a successful, fully parsed response and read by
     * completeLogin; until then they hold their default zero or null values.
     */
    private static int ucid, timeout;
    private static String gamename, sid, username;
    private static int isAlpha;

    public static final String TAG = "RegisteCtrl";

    /**
     * Stays false until a register response carries 0 or 1; any other value leaves the previous
     * setting in place.
     */
    private static boolean isCheckCaptcha = false;

    /**
     * Copies the caller's fields into a request with register type fixed at 1, and throws with a
     * user-facing message that registerWithRetry returns as the error text.
     */
    private static RegisterRequest buildRegisterRequest(RegisterParams registerAccount) throws Exception {
        RegisterRequest registerRequest = new RegisterRequest();
        registerRequest.setAccountName(registerAccount.getAccount());
        registerRequest.setCaptcha(registerAccount.getCaptcha());
        registerRequest.setCaptchaId(registerAccount.getCaptchaId());
        registerRequest.setUserName(registerAccount.getUserName());
        registerRequest.setExtraParam(registerAccount.getExtraParam());
        registerRequest.setRegisterType(1);
        // Set before the password check, so the global flag changes even when the build then
        // fails.
        GlobalVars.isRandomPassword = registerAccount.isRandomPassword();

        String realPwd = registerAccount.getPassword();
        // An empty password is rejected before any encryption is attempted.
        if (StringUtils.isEmpty(realPwd)) {
            throw new Exception("密码为空，请重新输入");
        }
        try {
            // Any encryption failure is replaced with one generic message and the original
            // exception is dropped.
            registerRequest.setPassword(RsaUtils.encrypt(1, realPwd));
        } catch (Exception e_encrypt) {
            throw new Exception("密码进行RSA加密时失败");
        }
        return registerRequest;
    }

    /**
     * Each retry rebuilds the request, so the password is encrypted again with the refreshed key.
     * Example: with retryTimes 2 and the server answering 133 every time, the calls run with 2, 1
     * and 0, and the third 133 returns -5, which makes three requests in total.
     */
    public static ApiResponse registerWithRetry(int retryTimes, RegisterParams registerAccount) {
        Logger.debug(RegisterController.TAG, "registerInternal", "开始注册");
        // Blocks until the system config is available; a false result returns a network error
        // without sending anything.
        if (!SystemConfigCtrl.waitSystemConfigResult()) {
            return ApiResponse.error("网络错误，请稍后再试");
        }

        RegisterRequest registerRequest;
        try {
            registerRequest = buildRegisterRequest(registerAccount);
        } catch (Exception e) {
            return ApiResponse.error(e.getMessage());
        }

        ApiResponse registerResult;

        // 账号类型大于500时走第三方注册
        if (registerAccount.getAccountType() > 500) {
            registerResult = registerWithResFlag(registerAccount, registerRequest);
        } else {
            registerResult = requestRegister(registerAccount, registerRequest);
        }

        // Code 133 is handled by refreshing the RSA key and registering again, while retries
        // remain.
        if (registerResult.getCode() == 133) {
            if (retryTimes > 0) {
                boolean connected = RsaUtils.refreshKey();
                if (connected) {
                    return registerWithRetry(--retryTimes, registerAccount);
                } else {
                    return ApiResponse.error(-5, "网络没有响应，请稍后再试");
                }
            } else {
                return ApiResponse.error(-5, "网络没有响应，请稍后再试");
            }
        } else {
            // Code 134 only shows a toast and the server result is still returned; code 99 is
            // turned into the same -5 network message as a failed retry.
            if (registerResult.getCode() == 134) {
                ToastUtil.show("安全验证失败，请联系客服。");
            } else if (registerResult.getCode() == 99) {
                return ApiResponse.error(-5, "网络没有响应，请稍后再试");
            }
            Logger.debug(RegisterController.TAG, "registerInternal", "结束注册");
            return registerResult;
        }
    }

    /**
     * The action name comes from GlobalVars.resFlag. On success only a third-party history record
     * is saved; the static session fields and GlobalVars session values are not touched here.
     */
    private static ApiResponse registerWithResFlag(RegisterParams registerAccount, RegisterRequest registerRequest) {
        ApiResponse registerResult = ApiClient.request(ThirdPartyLoginFacade.getRegisterAction(GlobalVars.resFlag),
                registerRequest, "core_4.0.6");
        // Applied before the success check, so a failed response can still switch the captcha
        // requirement.
        applyCaptchaSetting(registerResult.getData());

        if (registerResult.isSuccess()) {
            ThirdPartyAccount ucidRecord = new ThirdPartyAccount();
            ucidRecord.setAccount(registerRequest.getAccountName());
            ucidRecord.setGameId(GlobalVars.gameParam.getGameId());
            ucidRecord.setGameName(GlobalVars.gameName);
            ucidRecord.setLastLoginTime(System.currentTimeMillis());
            ucidRecord.setResFlag(GlobalVars.resFlag);
            ucidRecord.setAccountType(registerAccount.getAccountType());
            saveThirdPartyRecord(ucidRecord);

        }
        return registerResult;
    }

    private static void saveThirdPartyRecord(ThirdPartyAccount thirdPartyRecord) {

        // 记录第三方登录历史
        Logger.debug(RegisterController.TAG, "saveUcidRecord", "更新第三方账号登录历史");
        AccountCache.getGameRecordDao().save(thirdPartyRecord);
    }

    /**
     * Ignores null or non-JSONObject data; a missing key defaults to 0, which means no captcha.
     * Example: a value of 2 is reported with error code 63 and the flag keeps its earlier value.
     */
    private static void applyCaptchaSetting(Object registerJson) {
        if (registerJson == null || !(registerJson instanceof JSONObject)) {
            return;
        }

        JSONObject json = (JSONObject) registerJson;
        int intIsCheckCaptcha = json.optInt("isCheckCaptcha", 0);

        if (intIsCheckCaptcha == 0) {
            isCheckCaptcha = false;
        } else if (intIsCheckCaptcha == 1) {
            isCheckCaptcha = true;
        } else {
            Logger.reportError("RegisteCtrl", "register", "json",
                    "server return isCheckCaptcha error", null, 63, "core_4.0.6");
        }
        return;
    }

    /**
     * Uses the static fields left by requestRegister. It sets the globals, starts sid refresh with
     * the stored timeout, starts the heartbeat, flushes queued messages, posts login result 0,
     * sends the ucid to the game and then saves the record, returning saveUcidRecord's result.
     */
    public static boolean completeLogin() {
        GlobalVars.ucid = ucid;
        GlobalVars.gameName = gamename;
        AccountUtil.startSidRefresh(sid, timeout);
        HeartBeatController.startHeartbeat();
        MessageDisplayCtrl.dispatchQueuedMessages();
        GlobalVars.loginSucceeded = true;
        GlobalVars.isGuest = false;

        // The account name is the ucid as text, and the password field holds the stored username.
        LocalAccount localAccount = new LocalAccount();
        localAccount.setAccount(String.valueOf(ucid));
        localAccount.setPassword(username);
        localAccount.setRandomPassword(false);
        localAccount.setLastLoginTime(System.currentTimeMillis());

        CallbackListenerSets.postLoginResult(0, "登录成功");

        // 向游戏客户端传递ucid
        Bundle userInfo = new Bundle();
        userInfo.putInt("ucid", GlobalVars.ucid);
        CoreDispatcher.getInstance().getSdkCallbackListener()
                .callback(4, userInfo);

        return saveUcidRecord(localAccount);
    }

    /**
     * Sets login mode 0, then deletes the game-account entry matching GlobalVars.ucAccount before
     * saving the new record; the result is true on every path that returns.
     */
    public static boolean saveUcidRecord(LocalAccount ucidRecord) {
        LoginModeSetting.setLoginMode(0);

        // 记录登录历史：用户名、密码、ucid、最后登录时间
        Logger.debug(RegisterController.TAG, "saveUcidRecord", "更新ucid登录历史");

        UserAccountDao accountRecord = AccountCache.getUserAccountDao();

        AccountCache.getGameAccountDao().deleteByAccount(GlobalVars.ucAccount);
        accountRecord.save(ucidRecord);

        return true;
    }

    /**
     * Calls the default register API. On success it parses the session values, updates globals,
     * notifies the game and saves the account.
     */
    private static ApiResponse requestRegister(RegisterParams registerAccount, RegisterRequest registerRequest) {

        ApiResponse registerResult = ApiClient.request("ucid.user.register", registerRequest,
                "core_4.0.6");
        applyCaptchaSetting(registerResult.getData());
        if (registerResult.isSuccess()) {
            // The captcha success stat is logged only when the request carried a captcha code.
            if (StringUtils.isNotEmpty(registerRequest.getCaptchaCode())) {
                Logger.statEvent("captcha_reg_success", "", "");
            }
            // 用来保存全局变量
            JSONObject json = registerResult.getData();
            try {
                // Each getX throws JSONException if its key is missing, and the values are read
                // into temporaries first, so the static fields change only when all five are
                // present.
                String tmp_sid = json.getString("sid");
                int tmp_timeout = json.getInt("timeout");
                int tmp_ucid = json.getInt("ucid");
                String tmp_gameName = json.getString("gameName");
                int tmp_isAlpha = json.getInt("isAlpha");

                gamename = tmp_gameName;
                sid = tmp_sid;
                ucid = tmp_ucid;
                timeout = tmp_timeout;
                isAlpha = tmp_isAlpha;
                username = registerRequest.getUserName();
                LocalAccount accountRecord = new LocalAccount();
                // Falls back to the ucid as the account name when the caller gave no account.
                accountRecord.setAccount(StringUtils.isNotEmpty(registerAccount.getAccount())
                        ? registerAccount.getAccount()
                        : String.valueOf(ucid));
                // With a random password the plain password is stored; otherwise the username goes
                // into the password field.
                if (registerAccount.isRandomPassword()) {
                    accountRecord.setPassword(registerAccount.getPassword());
                } else {
                    accountRecord.setPassword(username);
                }
                // Reads the flag that buildRegisterRequest set from the same params.
                accountRecord.setRandomPassword(GlobalVars.isRandomPassword);
                accountRecord.setLastLoginTime(System.currentTimeMillis());

                // 先更新全局的sid，ucid
                GlobalVars.currentSid = tmp_sid;
                GlobalVars.ucid = ucid;
                // optString is used here, so a missing serviceTicket does not fail the parse the
                // way the five fields above do.
                GlobalVars.st = json.optString("serviceTicket");
                // 向游戏客户端传递ucid
                Bundle userInfo = new Bundle();
                userInfo.putInt("ucid", GlobalVars.ucid);
                CoreDispatcher.getInstance().getSdkCallbackListener()
                        .callback(4, userInfo);

                // Cleared just before saveUcidRecord, which deletes by this value.
                GlobalVars.ucAccount = "";
                saveUcidRecord(accountRecord);
            } catch (JSONException e) {
                // 响应中含有sid等会话凭据，不写入日志
                Logger.reportError(TAG, "register", "json", "register response parse error: " + e.getMessage(),
                        null, 62, "core_4.0.6");
            }
        }
        // Returned unchanged even when parsing failed, so the caller still sees the server's
        // success code.
        return registerResult;
    }

    public static boolean isCaptchaRequired() {
        return isCheckCaptcha;
    }

    /**
     * Sends no request body; the API response is returned as is.
     */
    public static ApiResponse getSogouRegisterSuggest() {
        return ApiClient.request("account.sogouRegisterSuggest", null,
                "core_4.0.6");
    }
}
