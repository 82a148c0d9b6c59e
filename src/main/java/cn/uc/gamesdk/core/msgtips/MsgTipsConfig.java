/*
 * Keeps one process-wide message-tips configuration as a JSONObject and hands out its arrays by
 * key. The cache starts empty, and the first getMsgTipsConfig call fills it from the built-in
 * default. setMsgTipsConfig replaces it with a supplied object. The typed getters go through
 * getMsgTipsArray, which turns a missing key or a failed lookup into an empty array.
 * getMsgInboxMsgTypeArray searches the display-menu entries and returns null when nothing matches.
 */
package cn.uc.gamesdk.core.msgtips;

import cn.uc.gamesdk.lib.log.Logger;
import cn.uc.gamesdk.lib.util.StringUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MsgTipsConfig {
    private static String TAG = "msgTipsConfig";
    public static String REQUEST_TYPE_KEY = "requestType";
    public static String DISPLAY_TIPS_TYPE_KEY = "displayTipsType";
    public static String DISPLAY_MENU_TYPE_KEY = "displayMenuType";
    public static String MSG_TYPE_KEY = "msgType";
    public static String BUSINESS_KEY = "business";
    public static String DISPLAY_NOTICE_ICON_KEY = "displayNoticeIcon";
    public static String REPLACE_TYPE_KEY = "replaceType";
    public static String REMOVE_MSG_ID_KEY = "removeMsgId";
    /**
     * 本地默认配置
     */
    private static String DEFAULT_CONFIG_JSON = "{'displayMenuType':[{'business':'codecenter'}]}";

    /**
     * 本地的消息盒子配置
     */
    private static JSONObject cachedConfig = null;


    /**
     * 获取msgTips配置中 key 对应的 JSONArray 对象，取不到时返回空数组
     * @param key 配置项名称
     * @return 对应的 JSONArray
     */
    public static JSONArray getMsgTipsArray(String key) {
        // Starts empty so the caller gets a non-null array when the key is missing, when its value
        // is not an array, or when the config itself is null.
        JSONArray msgTipsArray = new JSONArray();
        try {
            msgTipsArray = getMsgTipsConfig().getJSONArray(key);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.warn(TAG, "getMsgTipsConfigSub1", "key 为 " + key + " 的对象不在 msgTips配置项目中");
        }
        return msgTipsArray;
    }

    public static JSONObject getMsgTipsConfig() {
        // Lazy init with no locking. If parsing the default fails, the cache stays null and the
        // next call tries again.
        if (cachedConfig == null) {
            try {
                cachedConfig = new JSONObject(DEFAULT_CONFIG_JSON);
            } catch (Exception e) {
                Logger.report(TAG,"getMsgTipsConfig","json","set MsgTipsConfig fail,msg is "+e.getMessage(),null,3,"core_4.0.6");
                e.printStackTrace();
            }
        }
        return cachedConfig;
    }

    public static void setMsgTipsConfig(JSONObject msgTipsConfig) {
        if (msgTipsConfig != null) { // 容错，防止把null值赋给cachedConfig
            cachedConfig = msgTipsConfig;
        } else {
            // A null argument leaves the current cache in place, or loads the default if nothing
            // is cached yet.
            cachedConfig = getMsgTipsConfig();
        }
    }

    public static JSONArray getRequestTypeArray() {
        return getMsgTipsArray(REQUEST_TYPE_KEY);
    }

    public static JSONArray getDisplayTipsArray() {
        return getMsgTipsArray(DISPLAY_TIPS_TYPE_KEY);
    }

    public static JSONArray getDisplayMenuArray() {
        return getMsgTipsArray(DISPLAY_MENU_TYPE_KEY);
    }

    public static JSONArray getMsgInboxMsgTypeArray() {
        JSONArray displayMenuTypeArray = getMsgTipsArray(DISPLAY_MENU_TYPE_KEY);
        // Entries are scanned in order and the first whose business is msgInbox wins. msgType is
        // read before business, so an entry without msgType throws and is skipped. With the
        // default config the single codecenter entry has no msgType, so the result is null.
        for (int i = 0; i < displayMenuTypeArray.length(); i++) {
            try {
                JSONObject obj = displayMenuTypeArray.getJSONObject(i);
                JSONArray array = obj.getJSONArray("msgType");
                String bus = obj.getString("business");
                if (StringUtils.isEqual(bus, "msgInbox")) {
                    return array;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public static JSONArray getReplaceTypeArray() {
        return getMsgTipsArray(REPLACE_TYPE_KEY);
    }

    public static JSONArray getRemoveMsgIdArray() {
        return getMsgTipsArray(REMOVE_MSG_ID_KEY);
    }
}
