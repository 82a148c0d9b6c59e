/*
 * Caches notice data in static maps keyed by show time, shared across the process. loadNotice
 * answers from the content cache when it can; otherwise it shows a loading indicator, fetches the
 * notice config asynchronously, rebuilds the content and title caches from the returned JSON,
 * hides the indicator and calls back with the array for that show time. Whether a notice exists is
 * tracked in a separate map supplied from outside by setExistMap and read by isNoticeExist. Titles
 * become available only after a successful load.
 */
package cn.uc.gamesdk.core.view.notice;

import cn.uc.gamesdk.core.control.SystemConfigCtrl;
import cn.uc.gamesdk.core.view.LoadingIndicator;
import cn.uc.gamesdk.lib.global.GlobalVars;
import cn.uc.gamesdk.lib.global.UniversalCallback;
import cn.uc.gamesdk.lib.log.Logger;
import cn.uc.gamesdk.lib.util.StringUtils;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoticeSwitchStore {
    private static final String TAG = "NoticeHelper";
    /**
     * Replaced wholesale by setExistMap, possibly with null, which isNoticeExist tolerates.
     */
    private static HashMap<String, Boolean> noticeExistMap = new HashMap<String, Boolean>();
    private static HashMap<String, JSONArray> noticeContentMap = new HashMap<String, JSONArray>();
    private static HashMap<String, String> noticeTitleMap = new HashMap<String, String>();

    /**
     * 获取公告的标题,有可能为null
     *
     * @param showTime 公告出现时机
     */
    public static String getNoticeTitle(String showTime) {
        return noticeTitleMap.get(showTime);
    }

    /**
     * 加载公告内容
     */
    public static void loadNotice(final String showTime, final UniversalCallback<JSONArray> resultCallback) {
        // On a cache hit the callback runs immediately on the calling thread with state -2; both
        // paths report -2.
        JSONArray array = noticeContentMap.get(showTime);
        if (array != null) {
            resultCallback.callback(-2, array);
        } else {
            final UniversalCallback<String> listener = new UniversalCallback<String>() {
                @Override
                public void callback(final Integer state, final String data) {
                    // The state code is ignored; the outcome depends only on the returned data.
                    onResult(state, data);
                }

                public void onResult(Integer what, String param) {
                    // The hide is posted to the same global handler as the show, so it runs later
                    // on that handler's thread, possibly after resultCallback.
                    GlobalVars.globalHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            LoadingIndicator.stopTimer();
                            LoadingIndicator.hide();
                        }
                    });
                    // Parsing happens before the lookup so the callback sees the fresh maps; if
                    // the data is empty, malformed or lacks this show time, the callback receives
                    // null.
                    cacheNoticeConfig(param);
                    resultCallback.callback(-2, noticeContentMap.get(showTime));
                }
            };
            GlobalVars.globalHandler.post(new Runnable() {
                @Override
                public void run() {
                    LoadingIndicator.show(GlobalVars.context);
                }
            });
            // No in-flight tracking: each cache miss starts its own fetch and shows the indicator
            // again.
            SystemConfigCtrl.asyncGetNoticeConfig(listener);
        }
    }

    /**
     * 设置公告存在Map
     */
    public static void setExistMap(HashMap<String, Boolean> existMap) {
        noticeExistMap = existMap;
    }

    /**
     * 查询公告是否存在
     */
    public static boolean isNoticeExist(String showTime) {
        // A null map or a missing key both yield false.
        boolean result = false;
        if (noticeExistMap != null) {
            Boolean exist = noticeExistMap.get(showTime);
            if (exist == null) {
                result = false;
            } else {
                result = exist.booleanValue();
            }
        }
        Logger.info(TAG, "isNoticeExist", "showTime:" + showTime + " result:"
                + result);
        return result;
    }

    /**
     * 根据公告显示时机来缓存公告信息
     */
    private static void cacheNoticeConfig(String jsonStr) {
        // Empty input leaves both caches untouched; non-empty input clears them first, so a parse
        // error partway leaves only the entries read before the failing element.
        if (StringUtils.isNotEmpty(jsonStr)) {
            noticeContentMap.clear();
            noticeTitleMap.clear();

            try {
                JSONArray array = new JSONArray(jsonStr);
                int length = array.length();
                for (int i = 0; i < length; i++) {
                    JSONObject obj = array.getJSONObject(i);
                    if (obj != null) {
                        // Entries without both keys, or with an empty show time, are skipped; a
                        // repeated show time keeps the later entry.
                        if (obj.has("showTime") && obj.has("noticeContent")) {
                            String showTime = obj.getString("showTime");
                            if (StringUtils.isNotEmpty(showTime)) {
                                noticeContentMap.put(showTime,
                                        obj.getJSONArray("noticeContent"));
                                // A known show time without a title maps to an empty string, so
                                // getNoticeTitle returns "" for it but null for an unknown show
                                // time.
                                String title = "";
                                if (obj.has("title")) {
                                    title = obj.getString("title");
                                }
                                noticeTitleMap.put(showTime, title);
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                Logger.warn(TAG, "cacheNoticeConfig", "拆分notice array失败");
            }
        }
    }

}
