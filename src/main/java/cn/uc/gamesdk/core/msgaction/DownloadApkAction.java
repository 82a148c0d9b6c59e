/*
 * A message action that downloads an APK from the url in its config. The url is read once at
 * construction. doAction queues it through DownloadTask with the Android package MIME type on API
 * 9 and later, or calls download on older versions; an empty url does nothing.
 */
package cn.uc.gamesdk.core.msgaction;

import android.os.Build;

import cn.uc.gamesdk.lib.log.Logger;
import cn.uc.gamesdk.lib.model.MessageRequest;
import cn.uc.gamesdk.lib.util.StringUtils;
import cn.uc.gamesdk.lib.util.download.DownloadTask;

import org.json.JSONObject;

/**
 * 到某链接下载安装包
 */
public class DownloadApkAction extends MsgAction {
    
    private static final String TAG = "DownloadApk";
    
    /**
     * Stays empty when config is null or has no url key, so doAction then skips the download.
     */
    private String downloadUrl = "";
    
    public DownloadApkAction(JSONObject config, MessageRequest msgInfo) {
        super(config, msgInfo);
        if (config != null) {
            downloadUrl = config.optString("url", "");
        }
    }
    
    /**
     * 根据路径下载安装包
     */
    @Override
    protected void doAction() {
        Logger.debug(TAG, "action", "downloadUrl:" + downloadUrl);
        // 路径不为空的情况下下载安装包
        if (StringUtils.isNotEmpty(downloadUrl)) {
            DownloadTask task = new DownloadTask();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                task.enqueue(downloadUrl, "", "application/vnd.android.package-archive");
            } else {
                task.download(downloadUrl);
            }
        }
    }
}
