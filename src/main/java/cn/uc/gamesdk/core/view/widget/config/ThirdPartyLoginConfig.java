/*
 * Keeps a process-wide table of login sources keyed by source string. The table is filled from a
 * built-in JSON list when the class loads and extended by any later parseConfig call. parseConfig
 * turns each JSON object into a ThirdPartyInfo with per-field defaults and stores it under its
 * source, and getThirdPartyInfo is the lookup. Entries are only added or replaced, never removed.
 */
package cn.uc.gamesdk.core.view.widget.config;

import cn.uc.gamesdk.core.control.ThirdPartyLoginHelper;
import cn.uc.gamesdk.lib.log.Logger;

import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 第三方登录数据配置类
 * 
 */
public class ThirdPartyLoginConfig {
    
    public static String CLASS_NAME = "ThirdPartyLoginConfig";
    
    /**
     * Keeps insertion order; replacing an existing source keeps its first position. It is declared
     * before the static block because static initializers run in textual order, and parseConfig
     * writes into this map.
     */
    public static final LinkedHashMap<String, ThirdPartyInfo> thirdPartyList = new LinkedHashMap<String, ThirdPartyInfo>();

    /**
     * 默认第三方登录配置
     */
    public static final String DEFAULT_CONFIG = "[{"
           + "'src': 'qq',"
           + "'appId': 'YOUR_QQ_APP_ID',"
           + "'loginURL': 'https://graph.qq.com/oauth2.0/authorize?',"
           + "'callbackURL': 'http://sdk.sdkvendor.example/qqcallback',"
           + "'interceptRegex': "
           + "'^http://.*(?=.*appid=YOUR_QQ_APP_ID).*(?=.*access_token=).*$',"
           + "'scope': 'get_user_info',"
           + "'interceptKey': 'access_token',"
           + "'disableURLRegexSwitch': 0,"
           + ("'switch': " + (ThirdPartyLoginHelper.isQqWhitelisted() ? 0 : 1))
           + ","
           + "'isAllowedLogin': 0},"

           + "{" 
           + "'src': 'alipay'," 
           + "'appId': 'YOUR_ALIPAY_APP_ID',"
           + "'loginURL': 'https://openauth.alipay.com/oauth2/authorize.htm?" +
               "&view=wap&'," 
           + "'callbackURL': 'http://api.sdkvendor.example/cas/bindAlipay/authorize'," 
           + "'interceptRegex': '',"
           + "'scope': '',"
           + "'interceptKey': 'code',"
           + "'disableURLRegexSwitch': 1},"

           + "{'src': 'taobao'," 
           + "'appId': 'YOUR_TAOBAO_APP_ID'," 
            + "'loginURL': 'https://oauth.taobao.com/authorize?response_type=token&view=wap&'," 
           + "'callbackURL': 'http://api.sdkvendor.example/cas/thirdparty/authorize'," 
           + "'interceptRegex': '',"
           + "'interceptKey': 'access_token',"
           + "'disableURLRegexSwitch': 1},"

           + "{'src': '4399'," 
           + "'appId': '',"
           + "'loginURL': '',"
            + "'callbackURL': 'http://sdk.sdkvendor.example/4399callback'," 
           + "'interceptRegex': '',"
           + "'scope': '',"
           + "'interceptKey': 'state:uid:username',"
           + "'switch': 0,"
           + "'disableURLRegexSwitch': 1},"

           + "{ 'src': 'aliyun'," 
           + "'appId': 'YOUR_ALIYUN_APP_ID'}"
           + "]";

    /**
     * 初始化第三方登录列表配置
     */
    static {
        try {
            // The default list is single-quoted JSON, which the org.json parser accepts. Its qq
            // switch is computed once at class load: whitelisted gives 0, otherwise 1, which
            // isSwitchDisabled reads as disabled.
            JSONArray dataArray = new JSONArray(DEFAULT_CONFIG);
            parseConfig(dataArray);
        } catch (JSONException e) {
            // On a parse failure the error is only printed, and the map stays empty until another
            // parseConfig call.
            e.printStackTrace();
        }
    }

    /**
     * 获取第三方账号配置信息
     * 
     * @param thirdPartySource 第三方登录来源
     * @return 第三方登录配置信息
     */
    public static ThirdPartyInfo getThirdPartyInfo(String thirdPartySource) {
        // A source that was never parsed yields null.
        return thirdPartyList.get(thirdPartySource);
    }

    /**
     * 解析第三方登录列表配置
     * 
     * @param dataArray 联合登陆配置参数列表
     */
    public static void parseConfig(JSONArray dataArray) {
        // A null array is ignored. Each element has its own try, so a malformed element is logged
        // and skipped while the rest are still stored.
        if (dataArray != null) {
            int len = dataArray.length();
            for (int i = 0; i < len; i++) {
                try {
                    JSONObject obj = dataArray.getJSONObject(i);
                    ThirdPartyInfo thirdPartyInfo = new ThirdPartyInfo();

                    // A missing src gives the key "", so such entries share one slot and each
                    // replaces the one before.
                    thirdPartyInfo.setSource(obj.optString("src", ""));
                    thirdPartyInfo.setAppId(obj.optString("appId", ""));
                    thirdPartyInfo.setLoginUrl(obj.optString("loginURL", ""));
                    thirdPartyInfo.setCallbackUrl(obj.optString(
                            "callbackURL", ""));
                    thirdPartyInfo.setInterceptRegex(obj.optString(
                            "interceptRegex", ""));
                    thirdPartyInfo.setScope(obj.optString("scope", ""));
                    thirdPartyInfo.setInterceptKey(obj.optString(
                            "interceptKey", ""));
                    thirdPartyInfo.setDisableURLRegexSwitch(obj.optInt(
                            "disableURLRegexSwitch", 0));
                    thirdPartyInfo.setDisableSwitch(obj.optInt("switch", 0));
                    // Defaults to 1 when absent, unlike the other int flags, which default to 0.
                    // In the built-in list only the qq entry sets it, to 0.
                    thirdPartyInfo.setAllowedLogin(obj.optInt("isAllowedLogin",
                            1));
                    thirdPartyInfo.setAppealRoleUrl(obj.optString("appealRoleUrl",
                            "http://api.sdkvendor.example/cas/thirdparty/thirdPartyForgotAccount?client_id=YOUR_CLIENT_ID&display=mobile"));//点击申诉地址
                    // The empty defaults pass through setters that ignore empty strings, so the
                    // tips keep ThirdPartyInfo's own defaults.
                    thirdPartyInfo.setLoginNameVerifyTips(obj.optString("loginNameVerifyTips",""));
                    thirdPartyInfo.setPasswordVerifyTips(obj.optString("passwordVerifyTips",""));
                    thirdPartyInfo.setHideInitLoginName(obj.optInt("isHideInitLoginName",
                            0));
                    // A source already present is overwritten by the newer object.
                    thirdPartyList.put(thirdPartyInfo.getSource(), thirdPartyInfo);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Logger.error(CLASS_NAME, "parserThirdPartyConfig", "解析第三方账号信息失败:" + e.getMessage());
                }
            }
        }
    }
}
