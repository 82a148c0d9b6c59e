/*
 * Wraps Android AccountManager access for the SSO account type "com.aliyun.tyid". isSsoSupported
 * passes only when the authenticator for that type is installed at version 2.4.1 or later and the
 * host app holds both account permissions. getYunOSAccount returns the first device account of
 * that type, and startLoginActivity opens the SSO login screen. fetchAuthToken exchanges a dynamic
 * code for an auth token on a background AsyncTask, then hands the token, or null, to the callback
 * on the main thread. The app key sent with that request is read once, when the class is first
 * loaded, from the "aliyun" third-party config.
 */
package cn.uc.gamesdk.core.view.widget.aliyun;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorDescription;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import cn.uc.gamesdk.core.control.ThirdPartyLoginHelper;
import cn.uc.gamesdk.core.view.widget.config.ThirdPartyInfo;
import cn.uc.gamesdk.lib.log.Logger;
import cn.uc.gamesdk.lib.global.GlobalVars;
import cn.uc.gamesdk.lib.global.UniversalCallback;

public class AliyunAccountHelper {
    private static final String TAG = "AliyunAccountHelper";
    /**
     * One type string serves two lookups: the device accounts, and the authenticator whose package
     * version is checked.
     */
    private static final String ACCOUNT_TYPE = "com.aliyun.tyid";
    private static final String AUTH_TYPE = "partner";
    private static final String CODE_KEY = "code";
    /**
     * Compared with the int stored under CODE_KEY in the token result. ERROR_CODE_INVALID is
     * written there when no dynamic code is given, so that result can never match success.
     */
    private static final int SUCCESS_CODE = 200;
    private static final int ERROR_CODE_INVALID = -1000;
    private static final String SSO_MIN_VERSION = "2.4.1";
    /**
     * Stays empty when no "aliyun" config exists, and is then sent as an empty app key.
     */
    private static String appKey = "";

    static {
        ThirdPartyInfo cfg = ThirdPartyLoginHelper.getThirdPartyInfoBySource("aliyun");
        if (cfg != null) {
            appKey = cfg.getAppId();
        }
    }

    /**
     * 获取阿里云授权Token
     */
    public static void fetchAuthToken(final Account account, final String dynamicCode, final Context context, final UniversalCallback<String> callback) {
        // The dynamic code is masked in the log, as the token is later.
        Logger.debug(TAG, "getAccountAuthToken", "account:" + account + " dynamicCode:" + (dynamicCode != null ? "***" : null));
        // The token request blocks in getResult, so it runs in doInBackground. onPostExecute then
        // delivers the result on the UI thread.
        new AsyncTask<Void, Void, Bundle>() {
            @Override
            protected Bundle doInBackground(Void... params) {
                return getTokenInternal(account, dynamicCode, context);
            }

            @Override
            protected void onPostExecute(Bundle result) {
                handleResult(result);
            }

            // A token is read only when the bundle carries code 200. A null bundle, a missing code
            // (getInt defaults to 0), or -1000 all yield a null token.
            protected void handleResult(Bundle result) {
                String token = null;
                if (result != null && result.getInt(CODE_KEY) == SUCCESS_CODE) {
                    token = result.getString("authtoken");
                }
                Logger.debug(TAG, "getAccountAuthToken", "token:" + (token != null ? "***" : null));
                // The callback always receives -2 as its first argument, and the token may be
                // null.
                callback.callback(-2, token);
            }
        }.execute();
    }

    /**
     * 检查是否有必要权限
     */
    private static boolean checkManifestPermissions() {
        // Permissions are checked against the package in GlobalVars.context, not the context given
        // to isSsoSupported.
        PackageManager pm = GlobalVars.context.getPackageManager();
        String packageName = GlobalVars.context.getPackageName();
        int getAccountsPermission = pm.checkPermission("android.permission.GET_ACCOUNTS", packageName);
        int authAccountPermission = pm.checkPermission("android.permission.AUTHENTICATE_ACCOUNTS", packageName);
        // Both permissions must be granted; with only one, the result is false.
        boolean manifestPermission = getAccountsPermission == PackageManager.PERMISSION_GRANTED
                && authAccountPermission == PackageManager.PERMISSION_GRANTED;
        Logger.debug(TAG, "checkManifestPermision", "result:" + manifestPermission);
        return manifestPermission;
    }

    /**
     * 启动阿里云账号登录界面
     */
    public static boolean startLoginActivity(Activity activity, int requestCode) {
        // 若阿里云账号SSO应用未安装
        boolean started = false;
        // Returns true only when some activity accepted the intent. ActivityNotFoundException,
        // meaning no SSO app is installed, yields false. The outcome later arrives through
        // onActivityResult with requestCode.
        try {
            Intent intent = new Intent("com.yunos.account.action.LOGIN");
            activity.startActivityForResult(intent, requestCode);
            started = true;
        } catch (ActivityNotFoundException e) {
        }
        return started;
    }

    /**
     * 判断SDK及设备是否支持登录
     */
    public static boolean isSsoSupported(Context context) {
        // The checks short-circuit, so permissions are only checked once the version passes.
        String appVersion = getSsoAppVersion(context);
        // The version check compares the dot-separated components numerically, so "2.10.0"
        // ranks above "2.4.1". A null or empty version means unsupported.
        boolean support = !TextUtils.isEmpty(appVersion) && compareVersions(appVersion, SSO_MIN_VERSION) >= 0
                && checkManifestPermissions();
        Logger.debug(TAG, "isSSOSupport", "result：" + support);
        return support;
    }

    /**
     * Returns -1, 0 or 1. A missing part counts as 0, so "2.4" equals "2.4.0"; against "2.4.1" the
     * third parts compare 0 to 1 and the result is -1.
     */
    private static int compareVersions(String a, String b) {
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            long x = versionPart(pa, i);
            long y = versionPart(pb, i);
            if (x != y) {
                return x < y ? -1 : 1;
            }
        }
        return 0;
    }

    /**
     * Reads only the leading digits of a part: "1-beta" gives 1 and "beta" gives 0. An index past
     * the end also gives 0.
     */
    private static long versionPart(String[] parts, int i) {
        long n = 0;
        if (i < parts.length) {
            for (char c : parts[i].toCharArray()) {
                if (c < '0' || c > '9') {
                    break;
                }
                n = n * 10 + (c - '0');
            }
        }
        return n;
    }

    /**
     * 获取设备客户端账号
     */
    @SuppressLint("NewApi")
    public static Account getYunOSAccount(Context context) {
        Account account = null;
        // Only the first account of the type is used; with none, null is returned.
        Account[] accounts = AccountManager.get(context).getAccountsByType(ACCOUNT_TYPE);
        if (accounts.length > 0) {
            account = accounts[0];
        }
        Logger.debug(TAG, "getYunOSAccount", "account:" + (account == null ? "null" : "account.name:" + account.name + " account.type:" + account.type));
        return account;
    }

    /**
     * 获取阿里云登录Token
     */
    @SuppressLint("NewApi")
    private static Bundle getTokenInternal(Account account, String dynamicCode, Context context) {
        Bundle result;
        // An empty code skips AccountManager entirely and returns a bundle with -1000, which
        // handleResult turns into a null token.
        if (TextUtils.isEmpty(dynamicCode)) {
            result = new Bundle();
            result.putInt(CODE_KEY, ERROR_CODE_INVALID);
        } else {
            Bundle params = new Bundle();
            params.putString("appkey", appKey);
            params.putString(CODE_KEY, dynamicCode);

            // No callback or handler is passed, so the result is collected synchronously by the
            // blocking getResult below. This method must therefore stay off the main thread.
            AccountManagerFuture<Bundle> future = AccountManager.get(context).getAuthToken(
                    account, AUTH_TYPE, params, false, null, null);
            try {
                result = future.getResult();
            } catch (Exception e) {
                Logger.error(TAG, "getTokenInternal", "获取token失败");
                result = null;
            }
        }
        return result;
    }

    /**
     * 获取阿里云SSO版本
     */
    @SuppressLint("NewApi")
    private static String getSsoAppVersion(Context context) {
        AccountManager am = AccountManager.get(context);
        AuthenticatorDescription[] authDescs = am.getAuthenticatorTypes();

        AuthenticatorDescription ssoDesc = null;
        // The first authenticator of the SSO type wins. If there is none, the version stays null
        // and SSO counts as unsupported.
        for (AuthenticatorDescription e : authDescs) {
            if (e.type.equals(ACCOUNT_TYPE)) {
                ssoDesc = e;
                break;
            }
        }
        String ssoAppVersion = null;
        if (null != ssoDesc) {
            ssoAppVersion = null;
            PackageManager pm = context.getPackageManager();
            try {
                // If the authenticator's package cannot be found, the version stays null.
                ssoAppVersion = pm.getPackageInfo(ssoDesc.packageName, 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
            }
        }
        Logger.debug(TAG, "getSsoAppVersion", "version：" + ssoAppVersion);
        return ssoAppVersion;
    }

}
