/*
 * Detects a change of app install by hashing the package's firstInstallTime and comparing the
 * result with the code saved in AppState. The check runs only when deviceVerifySwitch is on. With
 * no saved code, the current code is simply stored. A mismatch clears cached user data: the temp
 * user name, login history, the guest account and third-party accounts. The new code is then
 * stored. Codes that come out empty are never saved.
 */
package cn.uc.gamesdk.core.control;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import cn.uc.gamesdk.lib.cache.AccountCache;
import cn.uc.gamesdk.lib.config.SwitchConfig;
import cn.uc.gamesdk.lib.global.GlobalVars;
import cn.uc.gamesdk.lib.log.Logger;
import cn.uc.gamesdk.lib.state.AppState;
import cn.uc.gamesdk.lib.util.StringUtils;
import cn.uc.gamesdk.lib.util.hash.ByteHasher;

/**
 * 设备验证控制类
 */
public class VerifyCodeController {

    private static final String TAG = "VerifyCodeCtrl";

    /**
     * 生成设备校验码
     * <br>
     *     由应用首次安装时间加密生成
     * @param context
     * @return verifyCode设备校验码
     */
    @TargetApi(9)
    private static String generateVerifyCode(Context context) {
        String verifyCode = "";
        // firstInstallTime is only read from API 9 up; on older devices the code stays "".
        int sdk = Build.VERSION.SDK_INT;
        PackageManager packageManager = context.getPackageManager();
        if (sdk >= 9) { //不低于android 2.3
            try {
                PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
                // The install time in milliseconds becomes its decimal string, e.g. 123456789
                // gives "123456789", which is then hashed.
                String codeSrc = packageInfo.firstInstallTime + "";
                verifyCode = ByteHasher.hash(codeSrc);
            } catch (PackageManager.NameNotFoundException e) {
                // The package lookup failing leaves the code "", which callers do not save.
                Logger.warn(TAG, "generateVerifyCode", "verifyCode 生成错误");
            }
        }
        return verifyCode;
    }

    /**
     * 设备校验码校验
     * <br>
     *     内部逻辑： 校验不匹配时，清除掉跟用户相关的信息并重新生成校验码
     */
    public static void checkVerifyCode() {
        // With the switch off nothing is checked, cleared or saved.
        boolean check = SwitchConfig.isOn("deviceVerifySwitch");
        Logger.debug(TAG, "checkVerifyCode", "deviceVerifySwitch:" + check);
        if (check) { //开关打开
            String dbCode = AppState.getVerifyCode();
            if (StringUtils.isNotEmpty(dbCode)) { //存储了
                // A mismatch means the install differs from the one that saved the code, so cached
                // temp, history, guest and third-party (Weibo, WeChat...) accounts are cleared.
                if (!isVerifyCodeMatch(dbCode)) {
                    //清除由deviceId等信息生成的临时用户名
                    AppState.clearTempUserName();

                    //清除登录历史账号
                    AccountCache.getUserAccountDao().clearAll();

                    //清除游客账号
                    AppState.clearGuestAccount();

                    //清除数据库中的第三方账号（含微博和微信账号）
                    AccountCache.getGameRecordDao().clearAccounts();

                    //重新生成设备校验码并存回数据库
                    String usingCode = generateVerifyCode(GlobalVars.context);
                    // The regenerated code is saved only when non-empty.
                    if (StringUtils.isNotEmpty(usingCode)) {
                        AppState.saveVerifyCode(usingCode);
                    }
                }
            } else { //当前未存储
                // On the first check with the switch on, the code is stored without clearing
                // anything.
                String usingCode = generateVerifyCode(GlobalVars.context);
                if (StringUtils.isNotEmpty(usingCode)) {
                    AppState.saveVerifyCode(usingCode);
                }
            }
        }
    }

    /**
     * 比对数据库存储的设备校验码是否和当前生成的匹配
     * @param dbCode 数据库中存储的校验码
     * @return
     */
    private static boolean isVerifyCodeMatch(String dbCode) {
        boolean result = false;
        //仅当使用方传入值和当前生成值都是有值时进行比较，否则即为不匹配
        if (!StringUtils.isEmpty(dbCode)){
            // The current code is regenerated on every check; an empty result cannot equal the
            // non-empty dbCode, so it counts as a mismatch.
            String usingCode = generateVerifyCode(GlobalVars.context);
            result = dbCode.equals(usingCode);
        }
        return result;
    }
}
