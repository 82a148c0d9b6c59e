/*
 * Parses a float-button JSON file into a FloatButtonConfig that each instance builds once and
 * returns from getFloatButtonConfig. The file comes from the update resources, or from the APK
 * assets when that lookup throws IOException. parseFloatButtonJson fills the top-level fields,
 * using defaults for absent keys, then calls parseBubble and parseHiddenArea. Each of these
 * attaches a nested section to the shared floatButtonConfig and swallows its own JSON errors, so a
 * missing section leaves only that section unset. Failures are logged as warnings rather than
 * thrown.
 */
package cn.uc.gamesdk.core.config;

import android.content.Context;

import cn.uc.gamesdk.lib.common.ToastUtil;
import cn.uc.gamesdk.lib.model.ui.menu.BubbleConfig;
import cn.uc.gamesdk.lib.model.ui.menu.FloatButtonConfig;
import cn.uc.gamesdk.lib.model.ui.menu.HiddenAreaConfig;
import cn.uc.gamesdk.lib.log.Logger;
import cn.uc.gamesdk.lib.util.IoUtil;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析float_button.json
 */
public class FloatButtonParser {
    private static final String LOG_TAG = "FloatButtonParse";

    /**
     * openStream tries the update-resource path first and uses the asset path only as a fallback.
     */
    public static final String ASSET_FLOAT_BUTTON_PATH = "ucgamesdk/config/float_button.json";
    public static final String RESOURCE_FLOAT_BUTTON_PATH = "conf/float_button.json";

    private FloatButtonConfig floatButtonConfig = null;

    /**
     * Kept as a field as well as attached to floatButtonConfig; it stays null when the "bubble"
     * object is missing.
     */
    private BubbleConfig bubbleConfig = null;

    /**
     * 打开float_button.json的输入流，float_button.json可在更新资源中，也可以为本地资源
     *
     * @return InputStream inputStream
     */
    private InputStream openStream() {
        // Returns null when both locations fail; parseFloatButtonJson then parses an empty string.
        InputStream inputStream = null;
        try {
            //尝试读取更新资源中的float_button.json文件
            inputStream = RexConfCtrl.openRexProjFile(RESOURCE_FLOAT_BUTTON_PATH);
        } catch (IOException e) {
            Logger.warn(LOG_TAG, "getInputStream", "\u66f4\u65b0\u8d44\u6e90\u4e2d\u65e0float_button.json\u6587\u4ef6");
            try {
                //读取本地的float_button.json文件
                inputStream = ToastUtil.openAsset(ASSET_FLOAT_BUTTON_PATH);
            } catch (Exception e2) {
                Logger.warn(LOG_TAG, "getInputStream", "float_button.json\u5728asset\u9ed8\u8ba4\u914d\u7f6e\u4e2d\u627e\u4e0d\u5230");
            }
        }
        return inputStream;
    }

    /**
     * 解析float_button.json中Bubble属性的配置
     *
     * @param jsonMenu JSONObject jsonMenu
     */
    private void parseBubble(JSONObject jsonMenu) {
        try {
            // A missing or non-object "bubble" throws before the new BubbleConfig is made, so
            // neither field gets a bubble.
            JSONObject bubbleObject = jsonMenu.getJSONObject("bubble");
            bubbleConfig = new BubbleConfig();
            bubbleConfig.setBackgroundColor(bubbleObject.optInt("backgroundColor", BubbleConfig.DEFAULT_BACKGROUND_COLOR));
            bubbleConfig.setBorderColor(bubbleObject.optInt("borderColor", BubbleConfig.DEFAULT_BORDER_COLOR));
            // -1 is 0xFFFFFFFF as an int, the same default font color the menu items use; unlike
            // the menu's bubble, no "service" is read here.
            bubbleConfig.setFontColor(bubbleObject.optInt("fontColor", -1));
            bubbleConfig.setFontSize(bubbleObject.optInt("fontSize", 10));
            floatButtonConfig.setBubble(bubbleConfig);
        } catch (JSONException e) {
            Logger.warn(LOG_TAG, "parseBubble", "\u89e3\u6790Bubble\u51fa\u73b0JSONException\u5f02\u5e38");
        }
    }

    /**
     * 解析float_button.json
     *
     * @param context Context
     */
    private void parseFloatButtonJson(Context context) {
        InputStream inputStream = null;
        try {
            inputStream = this.openStream();
            String productJson = "";
            if (inputStream != null) {
                // An IOException from reading leaves floatButtonConfig null, so the next
                // getFloatButtonConfig call tries again.
                productJson = IoUtil.readStream(inputStream);
            }

            // Created before the JSON is parsed: if the text is empty or invalid, the constructor
            // below throws and none of the setters below run on this object. Because the object is
            // non-null, the getter never retries.
            floatButtonConfig = new FloatButtonConfig();
            //解析 float_button.json 配置
            JSONObject jsonMenu = new JSONObject(productJson);

            floatButtonConfig.setDefaultIcon(jsonMenu.optString("defaultIcon", ""));
            floatButtonConfig.setNormalIcon(jsonMenu.optString("normalIcon", ""));
            floatButtonConfig.setExpandedIcon(jsonMenu.optString("expandedIcon", ""));
            // Size and start-position defaults apply per key; for example, an object holding only
            // {"width":60} gives 60 by 48 at start point 100.0, 50.0 with move threshold 5.
            floatButtonConfig.setWidth(jsonMenu.optInt("width", 48));
            floatButtonConfig.setHeight(jsonMenu.optInt("height", 48));
            floatButtonConfig.setStartX(jsonMenu.optDouble("startX", 100));
            floatButtonConfig.setStartY(jsonMenu.optDouble("startY", 50));
            floatButtonConfig.setMoveThreshold(jsonMenu.optInt("moveThreshold", 5));
            floatButtonConfig.setSlideIconRightA(jsonMenu.optString("slideIconRightA", ""));
            floatButtonConfig.setSlideIconRightB(jsonMenu.optString("slideIconRightB", ""));
            floatButtonConfig.setSlideIconLeftA(jsonMenu.optString("slideIconLeftA", ""));
            floatButtonConfig.setSlideIconLeftB(jsonMenu.optString("slideIconLeftB", ""));
            floatButtonConfig.setFloatButtonFlashImage(jsonMenu.optString("floatButtonFlashImage", ""));
            //解析bubble配置
            parseBubble(jsonMenu);
            //解析隐藏区域配置
            parseHiddenArea(jsonMenu);
        } catch (IOException e) {
            Logger.warn(LOG_TAG, "parseFloatButtonJson", "float_button.json\u6587\u4ef6IO\u5f02\u5e38");

        } catch (JSONException e) {
            Logger.warn(LOG_TAG, "parseFloatButtonJson", "JSONException\u5f02\u5e38");

        } finally {
            // 输入流为null时关闭失败，同样只记录警告
            try {
                inputStream.close();
            } catch (Exception e) {
                Logger.warn(LOG_TAG, "parseFloatButtonJson", "inputStream \u65e0\u6cd5\u5173\u95ed");

            }
        }

    }

    /**
     * 解析float_button.json中隐藏区域
     *
     * @param jsonMenu JSONObject jsonMenu
     */
    private void parseHiddenArea(JSONObject jsonMenu) {
        try {
            // A missing "hiddenArea" object throws here and floatButtonConfig keeps no hidden
            // area; every key inside the object has a default.
            JSONObject hiddenAreaObject = jsonMenu.getJSONObject("hiddenArea");

            HiddenAreaConfig hiddenAreaConfig = new HiddenAreaConfig();
            hiddenAreaConfig.setBackground(hiddenAreaObject.optString("background", ""));
            hiddenAreaConfig.setWidth(hiddenAreaObject.optInt("width", 160));
            hiddenAreaConfig.setHeight(hiddenAreaObject.optInt("height", 90));
            hiddenAreaConfig.setHiddenBtWidth(hiddenAreaObject.optInt("hiddenBtWidth", 41));
            hiddenAreaConfig.setHiddenBtHeight(hiddenAreaObject.optInt("hiddenBtHeight", 41));
            hiddenAreaConfig.setHiddenIcon(hiddenAreaObject.optString("hiddenIcon", ""));
            hiddenAreaConfig.setHiddenIconPress(hiddenAreaObject.optString("hiddenIconPress", ""));
            hiddenAreaConfig.setMsg(hiddenAreaObject.optString("msg", "\u62d6\u5230\u6b64\u5904\u9690\u85cf"));
            hiddenAreaConfig.setMsgMarginTop(hiddenAreaObject.optInt("msgMarginTop", 41));
            hiddenAreaConfig.setMsgMarginBottom(hiddenAreaObject.optInt("msgMarginBottom", 41));
            // Colors here are strings such as "#ffffff", while the bubble colors are read as ints.
            hiddenAreaConfig.setTextColor(hiddenAreaObject.optString("textColor", "#ffffff"));
            hiddenAreaConfig.setTextColorPress(hiddenAreaObject.optString("textColorPress", "#ff8800"));
            hiddenAreaConfig.setTextSize(hiddenAreaObject.optInt("textSize", 16));

            floatButtonConfig.setHiddenArea(hiddenAreaConfig);
        } catch (JSONException e) {
            Logger.warn(LOG_TAG, "parseHiddenArea", "\u89e3\u6790HiddenArea\u51fa\u73b0JSONException\u5f02\u5e38");
        }
    }

    /**
     * 获取float_button.json配置信息
     *
     * @param context Context
     * @return FloatButtonConfig floatButtonConfig
     */
    public FloatButtonConfig getFloatButtonConfig(Context context) {
        // Parses only while the field is null, so after a successful or JSON-failed parse the same
        // object is returned.
        if (floatButtonConfig == null) {
            parseFloatButtonJson(context);
        }
        return floatButtonConfig;
    }
}
