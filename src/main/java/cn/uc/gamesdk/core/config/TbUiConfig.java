/*
 * Picks a navigation bar configuration (a JSON object) for a page URL or a business id by matching
 * regular expressions from tb_ui_config.json. Every lookup first calls reloadConfigIfChanged,
 * which reopens the file from the current project or from assets and reparses it when its
 * available() count differs from the last one. Parsing fills configsByName and matchRulesByName in
 * file order. lookupUiConfig then checks the urlToConfigName cache, or else walks the rules and
 * caches the chosen name, or default, for that feature string.
 */
package cn.uc.gamesdk.core.config;

import cn.uc.gamesdk.lib.common.ToastUtil;
import cn.uc.gamesdk.lib.log.Logger;
import cn.uc.gamesdk.lib.util.IoUtil;
import cn.uc.gamesdk.lib.util.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 导航条配置
 */
public class TbUiConfig {
    private static final String TAG = "UIRexUIConfig";

    private static final String ASSET_CONFIG_PATH = "ucgamesdk/config/tb_ui_config.json";
    private static final String FILE_CONFIG_PATH = "conf/tb_ui_config.json";
    private static final String KEY_NAME = "name";
    private static final String KEY_DEFAULT = "default";
    private static final String KEY_CONFIG = "config";
    private static final String KEY_MATCH = "match";
    private static final String FILE_PREFIX = "file://";

    /**
     * Byte count of the last parsed file. It starts at 0, so the first non-empty file triggers
     * parsing, while an empty stream never does.
     */
    private static int lastFileSize = 0;

    private static LinkedHashMap<String, JSONObject> configsByName = new LinkedHashMap<String, JSONObject>();    //已经解析完毕后的config，使用Map容器。key 为每项的名称
    private static HashMap<String, String> urlToConfigName = new HashMap<String, String>();       // key为匹配特征(url或business),value为config名字，用于减少匹配次数。
    /**
     * Insertion order follows the file and decides which name wins when rules of several names
     * match.
     */
    private static LinkedHashMap<String, JSONArray> matchRulesByName = new LinkedHashMap<String, JSONArray>();    //每个name对应的match(json格式）


    /*
    *获取config文件输入流，优先加载conf目录下文件，失败后加载asset目录下的资源
    * 如果返回空代表找不到config文件
    * */
    private static InputStream openTbUiConfigStream() {
        // Project copy first, then the bundled asset; null when neither opens.
        InputStream in = null;
        try {
            in = RexConfCtrl.openRexProjFile(FILE_CONFIG_PATH);
        } catch (IOException e) {
            Logger.warn(TAG, "getTbUIConfig", "导航条配置-H5中找不到");
            try {
                in = ToastUtil.openAsset(ASSET_CONFIG_PATH);
            } catch (IOException e1) {
                Logger.warn(TAG, "getTbUIConfig", "导航条配置-asset默认配置中找不到");
            }
        }
        return in;
    }

    /**
     * 如果url是file协议的则去掉前面的路径，否则直接返回传入URL
     *
     * @return
     */
    public static String stripProjBase(String url) {
        if (url == null || !url.startsWith(FILE_PREFIX)) {
            return url;
        }

        return url.replace(RexConfCtrl.currentRexProjUrl, "");
    }


    /**
     * 获取制定url的对应的ui配置
     *
     * @param url 可以为绝对地址或者可以为相对地址(例如：#!/business/123456)
     * @return
     */
    public static JSONObject getUiConfigByUrl(String url) {
        Logger.debug(TAG, "getUIConfigByUrl", "导航条配置-uiCurRexProjUrl = " + RexConfCtrl.currentRexProjUrl);
        String strippedUrl = "";
        // Same stripping as stripProjBase; a null url becomes the empty feature, which
        // matchUiConfig answers with the default config.
        if (url != null) {
            strippedUrl = (url.startsWith(FILE_PREFIX)) ? url.replace(RexConfCtrl.currentRexProjUrl, "") : url;
        }
        return lookupUiConfig(strippedUrl);
    }

    /*
      * 检查文件长度是否发生变化，如有变化则重新加载配置
      *
      */
    private static synchronized void reloadConfigIfChanged() {
        InputStream in = null;
        in = openTbUiConfigStream();
        if (in == null) {
            return;
        }
        try {
            // Only a change in this count triggers a reload; content of the same size keeps the
            // parsed data.
            int fileSize = in.available();
            Logger.debug(TAG, "loadTbUIConfig", "文件大小 = " + fileSize);
            if (fileSize != lastFileSize) {
                Logger.debug(TAG, "getTbUIConfig", "检查到文件大小改变，重新加载配置");
                // lastFileSize is updated and the maps are cleared before parsing, so after a JSON
                // error the partly filled maps stay in use until the size changes again.
                lastFileSize = fileSize;
                urlToConfigName.clear();
                configsByName.clear();
                matchRulesByName.clear();
                String tbUiJson = IoUtil.readString(in);
                JSONArray jsonArr = new JSONArray(tbUiJson);
                Logger.debug(TAG, "getTbUIConfig", "导航条配置-解析成功 jsonArr  = " + jsonArr.toString() +
                        "， 长度 = " + jsonArr.length());
                int length = jsonArr.length();
                for (int i = 0; i < length; i++) {
                    JSONObject jsonItem = jsonArr.getJSONObject(i);
                    // A missing name, config or match key throws JSONException, which stops
                    // parsing at that item.
                    String name = jsonItem.getString(KEY_NAME);
                    JSONObject jsonConfig = jsonItem.getJSONObject(KEY_CONFIG);
                    JSONArray jsonMatchArr = jsonItem.getJSONArray(KEY_MATCH);
                    // The first item with a given name wins; later ones are only logged.
                    if (!configsByName.containsKey(name)) { //过滤名称重复的配置单元
                        configsByName.put(name, jsonConfig);
                        matchRulesByName.put(name, jsonMatchArr);
                    } else {
                        Logger.warn(TAG, "getTbUIConfig", "导航条配置-存在name属性相同的配置单元，请检查配置文件");
                    }
                }
            }
        } catch (IOException e) {
            Logger.logException(TAG, "getTbUIConfig", "导航条配置-解析失败 ", e);
        } catch (JSONException e) {
            Logger.logException(TAG, "getTbUIConfig", "导航条配置-解析失败 ", e);
        } finally {
            IoUtil.closeQuietly(in);
        }

    }

    /*
     * 获得business对应的ui配置
     *
     */
    public static JSONObject getUiConfigByBusiness(String business) {
        Logger.debug(TAG, "getUIConfigByUrl", "导航条配置-uiCurRexProjUrl = " + RexConfCtrl.currentRexProjUrl);
        return lookupUiConfig(String.format("business=%s", business));
    }

    /**
     * 通用查找UI的中config节点的方法
     *
     * @param id
     * @return
     */
    private static JSONObject lookupUiConfig(String id) {
        reloadConfigIfChanged();

        JSONObject config = null;
        // A cached name that configsByName lacks falls through to matching again.
        if (urlToConfigName != null && urlToConfigName.containsKey(id)) {      //如果在缓存中有直接取缓存中的配置
            String configName = urlToConfigName.get(id);

            if (configsByName.containsKey(configName)) {
                config = configsByName.get(configName);
                Logger.debug(TAG, "getUIConfigByUrl", "导航条配置。从缓存获取config=" + config);
                return config;
            }
        }

        //匹配
        return matchUiConfig(id);

    }

    /*
    * 用每个name下match中的正则匹配feature，匹配不到时使用默认配置
    * */

    private static JSONObject matchUiConfig(String feature) {
        Logger.debug(TAG, "getTbUIConfig", "matchFeature = " + feature);
        // A blank feature gets the default config without being cached.
        if (!StringUtils.isBlank(feature)) {
            for (Map.Entry<String, JSONArray> nameAndRules : matchRulesByName.entrySet()) {
                String uiConfig = nameAndRules.getKey();    //获取名字
                JSONArray matchArray = nameAndRules.getValue();  //每个name对应的match
                for (int i = 0, length = matchArray.length(); i < length; i++) {
                    try {
                        String matchRegex = matchArray.getString(i);
                        Pattern pattern = Pattern.compile(matchRegex);
                        // matches() needs the whole feature to match. Example: the rule
                        // business=.* matches business=123, but the rule business= does not.
                        if (pattern.matcher(feature).matches()) {    //匹配成功则缓存feature对应的配置名
                            urlToConfigName.put(feature, uiConfig);
                            Logger.debug(TAG, "match", "成功， matchRegex = " + matchRegex
                                    + ", uiConfig = " + uiConfig + ",matchFeature = " + feature + ", config = " + configsByName.get(uiConfig).toString());
                            return configsByName.get(uiConfig);
                        }
                    } catch (JSONException e) {
                        Logger.debugError(TAG, "getTbUIConfig", "导航条配置-匹配出现异常 ", e);
                        // If reading a rule throws, the lookup ends with a new empty JSONObject,
                        // not the default, and nothing is cached.
                        return new JSONObject();
                    }
                }
            }
            //如果没有找到相关的配置则使用默认的导航配置。
            urlToConfigName.put(feature, KEY_DEFAULT);
            Logger.debug(TAG, "match", "失败， 使用默认导航配置");
            return configsByName.get(KEY_DEFAULT);
        } else {
            return configsByName.get(KEY_DEFAULT);
        }
    }


}
