/*
 * Fetches the game's notice list from the SDK server, keeps it for five minutes sorted by
 * priority, and hands the first notice to callers. getNotice runs refreshNotices on a new thread.
 * refreshNotices either keeps the static list or calls the msg.notice.list service and rebuilds
 * the list through insertSorted. The first entry then becomes a title/content/showDialog result.
 * The static autoShow flag lets only one result ask for a dialog until reset or setAutoShow(true),
 * and showNoticeDialog posts the dialog itself to the main thread.
 */
package cn.uc.gamesdk.core.control2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.uc.gamesdk.bridge.api.ServiceResult;
import cn.uc.gamesdk.core.view.widget.config.ButtonConfig;
import cn.uc.gamesdk.core.view.widget.notice.NoticeDialogConfig;
import cn.uc.gamesdk.core.view.widget.notice.NoticeDialogController;
import cn.uc.gamesdk.lib.log.Logger;
import cn.uc.gamesdk.lib.global.UniversalCallback;
import cn.uc.gamesdk.service.SdkServerService;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 公告信息获取器及控制器
 * 
 */
public class GameNoticeCtrl {
    private static final String TAG = "GameNoticeCtrl";
    
    /** 上次获取公告信息的时间 **/
    private static long lastFetchTime = -1;
    
    /** 公告信息 **/
    private static ArrayList<JSONObject> notices = new ArrayList<JSONObject>();
    
    /**
     * Cleared the first time getNotice reports an auto-show notice, so later results carry
     * showDialog false; reset and setAutoShow(true) turn it back on.
     */
    private static boolean autoShow = true;
    
    private static final String SERVICE_NAME = "msg.notice.list";
    private static final int MSG_TYPE_NOTICE = 1;
    /**
     * Five minutes: refreshNotices calls the server only when more than this many milliseconds
     * have passed since the last attempt, and the initial lastFetchTime of -1 makes the first call
     * always fetch.
     */
    private static final int CACHE_TIMEOUT_MS = 300 * 1000;
    
    /**
     * Bound to the main looper so showNoticeDialog can be called from any thread, including the
     * one getNotice starts.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());
    
    /**
     * 使用二分法插入指定值
     * 
     * @param list 指定数组
     * @param value 指定值
     * @return 插入的位置
     */
    private static int insertSorted(ArrayList<Integer> list, int start, int end, int value) {
        // Binary search over the half-open range [start, end) of an ascending list. The value is
        // inserted and its index returned, so the caller can insert its matching item at the same
        // place. Example: list [1, 5], value 3: mid 1 holds 5 > 3, so search [0, 1); mid 0 holds 1
        // < 3, so search [1, 1), which is empty, inserts at 1 giving [1, 3, 5], and returns 1.
        int mid = (int) ((start + end) / 2);
        if (start >= end) {
            list.add(mid, value);
        }
        else if (list.get(mid) == value) {
            // An equal value goes in at the matching entry's position, so equal priorities stay
            // next to each other.
            list.add(mid, value);
        }
        else if (list.get(mid) > value) {
            mid = insertSorted(list, start, mid, value);
        }
        else {
            mid = insertSorted(list, mid + 1, end, value);
        }
        return mid;
    }
    
    /**
     * 重置公告
     */
    public static void reset() {
        notices.clear();
        // Clearing the time as well as the list forces the next getNotice to fetch again.
        lastFetchTime = -1;
        autoShow = true;
    }
    
    public static void getNotice(final Context context, final UniversalCallback<JSONObject> callback) {
        Logger.debug(TAG, "getNotice", "getNotice");
        new Thread(new Runnable() {
            public void run() {
                // refreshNotices returns true after a fresh non-empty fetch and also whenever the
                // cache window is still open, so the size check guards a cached list that is
                // empty.
                if (refreshNotices() && notices.size() > 0) {
                    // Index 0 holds the smallest priority number, the entry refreshNotices sorted
                    // first.
                    JSONObject item = notices.get(0);
                    try {
                        String title = item.getString("content");
                        String content = item.getString("contentDetail");
                        boolean showDialog = false;
                        // Both the notice's isAuto flag and the shared autoShow flag must be set;
                        // clearing autoShow here means only the first such result asks for a
                        // dialog.
                        if (item.optBoolean("isAuto", false) && autoShow) {
                            showDialog = true;
                            setAutoShow(false);
                        }
                        
                        JSONObject data = new JSONObject();
                        data.put("title", title);
                        data.put("content", content);
                        data.put("showDialog", showDialog);
                        
                        // The code is -2 both here and on failure with null data, so callers tell
                        // the outcomes apart by the data.
                        callback.callback(-2, data);
                        return;
                    } catch (JSONException e) {
                        Logger.logException(TAG, "getNotice", "json", "", e, 62, "core_4.0.6");
                    }
                }
                // Reached when no notice is available, the refresh failed, or a required content
                // field is missing.
                callback.callback(-2, null);
            }
        }).start();
    }
    
    public static void showNoticeDialog(final Context context, final String title,
            final String content, final int delay) {
        
        Runnable runnable = new Runnable() {
            public void run() {
                NoticeDialogConfig config = NoticeDialogController.getInstance().loadConfig();
                config.titleConfig.text = title;
                config.contentConfig.text = content;
                config.btnConfig.visibile = false;
                NoticeDialogController.showDialog(context, config);
                Logger.stat("widget_notice_dialog_show", "", "");
            }
        };
        // delay is in milliseconds; the dialog is built on the main thread with its button hidden.
        handler.postDelayed(runnable, delay);
    }
    
    public static void setAutoShow(boolean value) {
        autoShow = value;
    }
    
    /**
     * Synchronized so two getNotice threads cannot fetch at the same time.
     */
    private static synchronized boolean refreshNotices() {
        boolean result = true;
        // Outside this branch the method returns true and leaves the cached list untouched,
        // whatever the last attempt produced.
        if (notices == null || System.currentTimeMillis() - lastFetchTime > CACHE_TIMEOUT_MS) {
            Logger.debug(TAG, "getGameNotice", "获取公告");
            SdkServerService service = new SdkServerService();
            try {
                JSONObject params = new JSONObject();
                JSONObject data = new JSONObject();
                data.put("msgType", MSG_TYPE_NOTICE);
                params.put("data", data);
                params.put("service", SERVICE_NAME);
                
                ServiceResult sr = service.execute("callSdkServer", params,
                        "");
                if (sr.getStatus() == ServiceResult.Status.OK.ordinal()) {
                    try {
                        params = new JSONObject(sr.getMessage());
                        data = params.getJSONObject("data");
                        JSONArray msgs = data.getJSONArray("msgs");;
                        if (msgs.length() > 0) {
                            ArrayList<Integer> sortedPriority = new ArrayList<Integer>();
                            // A non-empty reply replaces the list. Each notice is inserted at the
                            // index insertSorted gave its priority, which keeps sortedPriority and
                            // notices aligned. A notice without a priority gets Integer.MAX_VALUE
                            // and sorts last.
                            notices = new ArrayList<JSONObject>();
                            for (int i = 0; i < msgs.length(); i++) {
                                JSONObject notice = msgs.getJSONObject(i);
                                int priority = notice.optInt("priority", Integer.MAX_VALUE);
                                int index = insertSorted(sortedPriority, 0, sortedPriority.size(),
                                        priority);
                                notices.add(index, notice);
                            }
                            lastFetchTime = System.currentTimeMillis();
                            return result;
                        }
                    } catch (JSONException e) {
                    }
                    // An empty msgs array and an unparsable reply both end up here and keep the
                    // previous list.
                    Logger.debug(TAG, "getGameNotice", "没有可显示的公告");
                }
                else {
                    Logger.error(TAG, "getGameNotice", "获取公告失败,status=" + sr.getStatus());
                }
            } catch (JSONException e) {
                Logger.error(TAG, "getGameNotice", "创建JSON数据失败:" + e.getMessage());
            }
            // The time is recorded on failure too, so a failed fetch is not retried for five
            // minutes.
            lastFetchTime = System.currentTimeMillis();
            result = false;
        }
        return result;
    }
}
