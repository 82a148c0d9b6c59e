/*
 * Builds, once per process, the list of business identifiers that may only be loaded after the
 * user logs in, from the "login_requried" array of a JSON settings file. The file is looked up
 * first among the update resources and, only when that lookup throws IOException, among the APK
 * assets. The static list is created before parsing and cached at once, so a missing file or bad
 * JSON leaves it empty or partly filled, and that result is returned on every later call. The
 * method is synchronized so concurrent first calls cannot build two lists.
 */
package cn.uc.gamesdk.core.config;

import cn.uc.gamesdk.lib.common.ToastUtil;
import cn.uc.gamesdk.lib.log.Logger;
import cn.uc.gamesdk.lib.util.IoUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析business_setting.json
 *
 */
public class BusinessSettingsParser {

    //log tag
    private static final String LOG_TAG = "BusinessSettingsParser";

    //APK中配置路径
    private static final String ASSET_CONFIG_PATH = "ucgamesdk/config/business_setting.json";
    //更新资源中的配置路径
    private static final String RESOURCE_CONFIG_PATH = "conf/business_setting.json";

    //需要用户登录之后再载入的业务列表
    private static ArrayList<String> loginRequiredList = null;

    /**
     * 获取登录后才加载的 对应业务标识列表
     *
     * @return loginRequiredList
     */
    public synchronized static ArrayList<String> getLoginRequiredBusinesses() {
        if (loginRequiredList != null) {
            return loginRequiredList;
        } else {
            loginRequiredList = new ArrayList<String>();
            InputStream inputStream = null;
            try {
                inputStream = openSettingsStream();
                String productJson = "";
                // A null stream leaves the text empty, so the JSONObject constructor below throws
                // JSONException and the list stays empty.
                if (inputStream != null) {
                    productJson = IoUtil.readStream(inputStream);
                }

                JSONObject jsonObject = new JSONObject(productJson);
                //获取business_setting.json 配置
                JSONArray jsonArray=jsonObject.getJSONArray("login_requried");
                // Entries are appended in array order with no duplicate check.
                for(int i=0;i<jsonArray.length();i++){
                	String businessName=jsonArray.getString(i);
                	loginRequiredList.add(businessName);
                }
            } catch (IOException e) {
                Logger.warn(LOG_TAG, "BusinessSettingsParser", "business_settings.json\u6587\u4ef6IO\u5f02\u5e38");
                
            } catch (JSONException e) {
                e.printStackTrace();
                Logger.warn(LOG_TAG, "BusinessSettingsParser", "JSONException\u5f02\u5e38");
                
            } finally {
                // 输入流为null时关闭失败，同样只记录警告
                try {
                    inputStream.close();
                } catch (Exception e) {
                    Logger.warn(LOG_TAG, "BusinessSettingsParser", "inputStream \u65e0\u6cd5\u5173\u95ed");
                }
            }
            return loginRequiredList;
        }
    }

    /**
     * 打开Settings的输入流，Settings可在更新资源中，也可以为本地资源
     *
     * @return InputStream inputStream
     */
    private static InputStream openSettingsStream() {
        // Returns null when both the update resource and the asset fail to open; an asset failure
        // is only logged.
        InputStream inputStream = null;
        try {
            //尝试读取更新资源中的business_setting.json文件
            inputStream = RexConfCtrl.openRexProjFile(RESOURCE_CONFIG_PATH);
        } catch (IOException e) {
            Logger.warn(LOG_TAG, "BusinessSettingsParser", "\u66f4\u65b0\u8d44\u6e90\u4e2d\u65e0business_settings.json\u6587\u4ef6");
            try {
                //读取本地的business_setting.json文件
                inputStream = ToastUtil.openAsset(ASSET_CONFIG_PATH);
            } catch (Exception e2) {
                Logger.warn(LOG_TAG, "BusinessSettingsParser", "business_settings.json\u5728asset\u9ed8\u8ba4\u914d\u7f6e\u4e2d\u627e\u4e0d\u5230");
            }
        }
        return inputStream;
    }
}
