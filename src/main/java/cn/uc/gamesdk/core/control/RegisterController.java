package cn.uc.gamesdk.core.control;

import android.os.Bundle;

import cn.uc.gamesdk.core.CoreDispatcher;
import cn.uc.gamesdk.core.callback.CallbackListenerSets;
import cn.uc.gamesdk.core.login.ThirdPartyLoginFacade;
import cn.uc.gamesdk.lib.common.ToastUtil;
import cn.uc.gamesdk.lib.common.param.RegisterParam;
import cn.uc.gamesdk.lib.global.GlobalVars;
import cn.uc.gamesdk.lib.log.LogUtil;
import cn.uc.gamesdk.lib.model.LocalAccount;
import cn.uc.gamesdk.lib.model.ThirdPartyRecord;
import cn.uc.gamesdk.lib.net.ServerClient;
import cn.uc.gamesdk.lib.net.ServerResponse;
import cn.uc.gamesdk.lib.net.request.RegisterRequest;
import cn.uc.gamesdk.lib.setting.LoginModeSetting;
import cn.uc.gamesdk.lib.storage.StorageCenter;
import cn.uc.gamesdk.lib.storage.dao.UcidRecordDao;
import cn.uc.gamesdk.lib.util.StringUtil;
import cn.uc.gamesdk.lib.util.crypto.RsaUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterController {
    private static int ucid, timeout;
    private static String gamename, sid, username;
    private static int isAlpha;

    public static final String TAG = "RegisteCtrl";

    private static boolean isCheckCaptcha = false;

    private static RegisterRequest buildRegisterRequest(RegisterParam registerAccount) throws Exception {
        RegisterRequest registerRequest = new RegisterRequest();
        registerRequest.setAccountName(registerAccount.getAccountName());
        registerRequest.setCaptcha(registerAccount.getCaptcha());
        registerRequest.setCaptchaId(registerAccount.getCaptchaId());
        registerRequest.setUserName(registerAccount.getUserName());
        registerRequest.setExtraParam(registerAccount.getExtraParam());
        registerRequest.setRegisterType(1);
        GlobalVars.isRandomPassword = registerAccount.isRandomPassword();

        String realPwd = registerAccount.getPassword();
        if (StringUtil.isEmpty(realPwd)) {
            throw new Exception("密码为空，请重新输入");
        }
        try {
            registerRequest.setPassword(RsaUtil.encrypt(1, realPwd));
        } catch (Exception e_encrypt) {
            throw new Exception("密码进行RSA加密时失败");
        }
        return registerRequest;
    }

    public static ServerResponse registerWithRetry(int retryTimes, RegisterParam registerAccount) {
        LogUtil.debug(RegisterController.TAG, "registerInternal", "开始注册");
        if (!SystemConfigCtrl.waitSystemConfigResult()) {
            return ServerResponse.fail("网络错误，请稍后再试");
        }

        RegisterRequest registerRequest;
        try {
            registerRequest = buildRegisterRequest(registerAccount);
        } catch (Exception e) {
            return ServerResponse.fail(e.getMessage());
        }

        ServerResponse registerResult;

        // 账号类型大于500时走第三方注册
        if (registerAccount.getAccountType() > 500) {
            registerResult = registerWithResFlag(registerAccount, registerRequest);
        } else {
            registerResult = requestRegister(registerAccount, registerRequest);
        }

        if (registerResult.getCode() == 133) {
            if (retryTimes > 0) {
                boolean connected = RsaUtil.refreshKey();
                if (connected) {
                    return registerWithRetry(--retryTimes, registerAccount);
                } else {
                    return ServerResponse.fail(-5, "网络没有响应，请稍后再试");
                }
            } else {
                return ServerResponse.fail(-5, "网络没有响应，请稍后再试");
            }
        } else {
            if (registerResult.getCode() == 134) {
                ToastUtil.show("安全验证失败，请联系客服。");
            } else if (registerResult.getCode() == 99) {
                return ServerResponse.fail(-5, "网络没有响应，请稍后再试");
            }
            LogUtil.debug(RegisterController.TAG, "registerInternal", "结束注册");
            return registerResult;
        }
    }

    private static ServerResponse registerWithResFlag(RegisterParam registerAccount, RegisterRequest registerRequest) {
        ServerResponse registerResult = ServerClient.request(ThirdPartyLoginFacade.getRegisterAction(GlobalVars.resFlag),
                registerRequest, "core_4.0.6");
        applyCaptchaSetting(registerResult.getData());

        if (registerResult.isSuccess()) {
            ThirdPartyRecord ucidRecord = new ThirdPartyRecord();
            ucidRecord.setAccountId(registerRequest.getAccountId());
            ucidRecord.setUserName(registerRequest.getUserName());
            ucidRecord.setGameId(GlobalVars.gameParam.getGameId());
            ucidRecord.setGameName(GlobalVars.gameName);
            ucidRecord.setLastLoginTime(System.currentTimeMillis());
            ucidRecord.setResFlag(GlobalVars.resFlag);
            ucidRecord.setAccountType(registerAccount.getAccountType());
            saveThirdPartyRecord(ucidRecord);

        }
        return registerResult;
    }

    private static void saveThirdPartyRecord(ThirdPartyRecord thirdPartyRecord) {

        // 记录第三方登录历史
        LogUtil.debug(RegisterController.TAG, "saveUcidRecord", "更新第三方账号登录历史");
        StorageCenter.getThirdPartyRecordDao().save(thirdPartyRecord);
    }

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
            LogUtil.reportError("RegisteCtrl", "register", "json",
                    "server return isCheckCaptcha error", null, 63, "core_4.0.6");
        }
        return;
    }

    public static boolean completeLogin() {
        GlobalVars.ucid = ucid;
        GlobalVars.gameName = gamename;
        AccountUtil.saveSession(sid, timeout);
        HeartBeatController.startHeartbeat();
        MessageDisplayCtrl.dispatchQueuedMessages();
        GlobalVars.loginSucceeded = true;
        GlobalVars.isGuest = false;

        LocalAccount localAccount = new LocalAccount();
        localAccount.setAccountName(String.valueOf(ucid));
        localAccount.setCredential(username);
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

    public static boolean saveUcidRecord(LocalAccount ucidRecord) {
        LoginModeSetting.setLoginMode(0);

        // 记录登录历史：用户名、密码、ucid、最后登录时间
        LogUtil.debug(RegisterController.TAG, "saveUcidRecord", "更新ucid登录历史");

        UcidRecordDao accountRecord = StorageCenter.getUcidRecordDao();

        StorageCenter.getAccountStore().setCurrentAccount(GlobalVars.ucAccount);
        accountRecord.saveRecord(ucidRecord);

        return true;
    }

    private static ServerResponse requestRegister(RegisterParam registerAccount, RegisterRequest registerRequest) {

        ServerResponse registerResult = ServerClient.request("ucid.user.register", registerRequest,
                "core_4.0.6");
        applyCaptchaSetting(registerResult.getData());
        if (registerResult.isSuccess()) {
            if (StringUtil.isNotEmpty(registerRequest.getCaptchaCode())) {
                LogUtil.statEvent("captcha_reg_success", "", "");
            }
            // 用来保存全局变量
            JSONObject json = (JSONObject) registerResult.getData();
            try {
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
                accountRecord.setAccountName(StringUtil.isNotEmpty(registerAccount.getAccountName())
                        ? registerAccount.getAccountName()
                        : String.valueOf(ucid));
                if (registerAccount.isRandomPassword()) {
                    accountRecord.setCredential(registerAccount.getPassword());
                } else {
                    accountRecord.setCredential(username);
                }
                accountRecord.setRandomPassword(GlobalVars.isRandomPassword);
                accountRecord.setLastLoginTime(System.currentTimeMillis());

                // 先更新全局的sid，ucid
                GlobalVars.currentSid = tmp_sid;
                GlobalVars.ucid = ucid;
                GlobalVars.st = json.optString("serviceTicket");
                // 向游戏客户端传递ucid
                Bundle userInfo = new Bundle();
                userInfo.putInt("ucid", GlobalVars.ucid);
                CoreDispatcher.getInstance().getSdkCallbackListener()
                        .callback(4, userInfo);

                GlobalVars.ucAccount = "";
                saveUcidRecord(accountRecord);
            } catch (JSONException e) {
                // 响应中含有sid等会话凭据，不写入日志
                LogUtil.reportError(TAG, "register", "json", "register response parse error: " + e.getMessage(),
                        null, 62, "core_4.0.6");
            }
        }
        return registerResult;
    }

    public static boolean isCaptchaRequired() {
        return isCheckCaptcha;
    }

    public static ServerResponse getSogouRegisterSuggest() {
        return ServerClient.request("account.sogouRegisterSuggest", null,
                "core_4.0.6");
    }
}
