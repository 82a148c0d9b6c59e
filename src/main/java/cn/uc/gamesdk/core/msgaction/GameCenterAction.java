/*
 * A message action that opens an external game-center app by package name, or falls back to an
 * update and download page. openGameCenter checks that the package is installed and at least
 * minVersion. If it is, launchGameCenter builds an explicit launcher intent carrying pull-up
 * extras and user data from GlobalVars; otherwise an UpdateManager page is shown on the main
 * thread. The package name, minimum version, download url, tip message and extra text are static,
 * so each setter changes them for every later call.
 */
package cn.uc.gamesdk.core.msgaction;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import cn.uc.gamesdk.core.view.update.UpdateManager;
import cn.uc.gamesdk.lib.global.GlobalVars;
import cn.uc.gamesdk.lib.log.Logger;
import cn.uc.gamesdk.lib.log.StatsReporter;
import cn.uc.gamesdk.lib.model.MessageRequest;
import cn.uc.gamesdk.lib.util.HtmlUtils;
import cn.uc.gamesdk.lib.util.StringUtils;

import org.json.JSONObject;

/**
 * 打开游戏中心
 */
public class GameCenterAction extends MsgAction {
    
    private static final String TAG = "GameCenter";
    
    private static String packageName = "cn.ninegame.gamemanager";
    
    private static String extraText = "";
    
    private static String minVersion = "4.0.0";
    
    private static String downloadUrl = "http://download.example/client/down?ch=KD_120&from=sdk";
    
    private static String tipMessage = "本活动需要安装最新版本《示例平台》";
    
    public static final String ACTION_PULLUP = "cn.ninegame.gamemanager.action.PULLUP";
    
    /**
     * Kept here because MsgAction does not store its config, and doAction needs it.
     */
    private JSONObject config = null;
    
    public GameCenterAction(JSONObject msgObj, MessageRequest msgInfo) {
        super(msgObj, msgInfo);
        this.config = msgObj;
        Logger.debug(TAG, "GameCenter", this.config.toString());
    }
    
    /**
     * Helpers that leave a key out of the bundle instead of storing 0 or an empty string.
     */
    static void putIntIfNotZero(Bundle bundle, String key, int value) {
        if (value != 0) bundle.putInt(key, value);
    }
    
    static void putStringIfNotEmpty(Bundle bundle, String key, String value) {
        if (!value.equals("")) bundle.putString(key, value);
    }
    
    public static void setPackageName(String packageName) {
        GameCenterAction.packageName = packageName;
    }
    
    public static String getPackageName() {
        return packageName;
    }
    
    /**
     * 启动游戏中心
     */
    public static void launchGameCenter(JSONObject msgObj) {
        
        StatsReporter.report("st_9game_invoke_activity_e");
        // 游戏中心启动界面的包名和类名：xxx.xxx.xxx.MainActivity
        Intent intent = new Intent();
        // The target class is always packageName plus ".MainActivity"; a package "a.b" gives
        // "a.b.MainActivity".
        intent.setClassName(packageName, packageName + ".MainActivity");
        intent.setAction(ACTION_PULLUP);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        // 添加Action参数在Log中
        Logger.debug(TAG, "onStartNineGameActivity", ACTION_PULLUP);
        // Starting an activity from a context that is not an Activity, as GlobalVars.context may
        // be, requires FLAG_ACTIVITY_NEW_TASK.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        
        Bundle bundle = new Bundle();
        if (!StringUtils.isBlank(msgObj.toString())) {
            // 游戏中心保留字符串参数（扩展）
            putStringIfNotEmpty(bundle, "pullup_name", msgObj.optString("pullup_name", ""));
            putStringIfNotEmpty(bundle, "pullup_action", msgObj.optString("pullup_action", ""));
            
            // pullup_param中传额外信息(扩展)
            JSONObject pullup_param = msgObj.optJSONObject("pullup_params");
            
            try {
                
                // 用户昵称
                if (StringUtils.isNotEmpty(GlobalVars.nickname)) {
                    pullup_param.put("nickName", GlobalVars.nickname);
                }
                
                // 游戏id
                if (GlobalVars.portalGameId != 0) {
                    pullup_param.put("gameId", GlobalVars.portalGameId);
                }
                
                // 用户id
                if (GlobalVars.ucid != 0) {
                    pullup_param.put("ucId", GlobalVars.ucid);
                }
                
                // 用户sid
                if (StringUtils.isNotEmpty(GlobalVars.currentSid)) {
                    pullup_param.put("sid", GlobalVars.currentSid);
                }
                
                if (StringUtils.isNotEmpty(GlobalVars.packChannelId)) {
                    pullup_param.put("chId", GlobalVars.packChannelId);
                }
                
                if (StringUtils.isNotEmpty(GlobalVars.apkChannelId)) {
                    pullup_param.put("apkChannelId", GlobalVars.apkChannelId);
                }
                
            } catch (Exception e) {
                e.printStackTrace();
            }
            Logger.debug(TAG, "pullup_name", msgObj.optString("pullup_name", ""));
            Logger.debug(TAG, "pullup_action", msgObj.optString("pullup_action", ""));
            if (pullup_param != null) {
                // The params travel as one JSON string in the bundle, not as a nested Bundle.
                bundle.putString("pullup_params", pullup_param.toString());
                Logger.debug(TAG, "pullup_params", pullup_param.toString());
                Logger.debug(TAG, "bundle", bundle.toString());
            }
        }
        // 将bundle放存入intent
        intent.putExtras(bundle);
        // 启动游戏中心
        GlobalVars.context.startActivity(intent);
    }
    
    public static void setExtraText(String extraText) {
        GameCenterAction.extraText = extraText;
    }
    
    public static void openGameCenter(JSONObject msgObj) {
        StatsReporter.report("st_9game_invoke_sdk_e");
        
        // An app that is not installed and an installed app that is too old both lead to the same
        // update dialog; separate stats events tell them apart.
        if (HtmlUtils.isInstalled(packageName)) {
            String versionName = HtmlUtils.getVersionName(GlobalVars.context, packageName);
            try {
                // A result of 1 is the too-old case, and any other result launches. If
                // compareVersion throws on a version string, neither the launch nor the dialog
                // happens, only a log line.
                if (HtmlUtils.compareVersion(minVersion, versionName) == 1) {
                    // 版本太低
                    StatsReporter.report("st_9game_needupdate_e");
                    showDialogOnMainThread(msgObj);
                } else {
                    // 启动游戏中心
                    launchGameCenter(msgObj);
                    Logger.debug(TAG, "onStartNineGameActivity", msgObj.toString());
                }
            } catch (Exception e) {
                Logger.debug(TAG, "versionName", "版本号格式不对");
                e.printStackTrace();
            }
        } else {
            // 没有安装游戏中心
            StatsReporter.report("st_9game_needinstall_e");
            showDialogOnMainThread(msgObj);
        }
    }
    
    public static void setMinVersion(String minVersion) {
        GameCenterAction.minVersion = minVersion;
    }
    
    public static void setDownloadUrl(String downloadUrl) {
        GameCenterAction.downloadUrl = downloadUrl;
    }
    
    private static void showDialogOnMainThread(final JSONObject msgObj) {
        // UpdateManager shows UI, so it runs directly on the main thread and is posted to the
        // global handler from any other thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            showUpdateDialog(msgObj);
        } else {
            GlobalVars.globalHandler.post(new Runnable() {
                
                @Override
                public void run() {
                    showUpdateDialog(msgObj);
                }
            });
        }
    }
    
    public static void setTipMessage(String tipMessage) {
        GameCenterAction.tipMessage = tipMessage;
    }
    
    private static void showUpdateDialog(final JSONObject msgObj) {
        UpdateManager update = new UpdateManager();
        // The receiver, url, notice and retry mode are all set before startDownloadPage, so the
        // page opens with the current static values.
        update.registerInstallReceiver();
        update.setDownloadUrl(downloadUrl);
        update.setNotice(tipMessage);
        update.setRetryMode(true);
        update.startDownloadPage(msgObj);
    }
    
    @Override
    protected void doAction() {
        Logger.debug(TAG, "action", "");
        openGameCenter(config);
    }
    
}
