/*
 * Configures the shared menu loader for the float menu: its resource and asset paths, plus
 * root-level background images and width.
 */
package cn.uc.gamesdk.core.config;

import org.json.JSONObject;

/**
 * 悬浮菜单参数配置解析器。<br />
 * <p/>
 */
public class FloatMenuParser extends ConfigLoader {

    @Override
    protected String getResourcePath() {
        return "conf/float_menu_params.json";
    }

    @Override
    protected String getAssetPath() {
        return "ucgamesdk/config/float_menu_params.json";
    }

    @Override
    protected void parseExtra(JSONObject rootJson) {
        menuConfig.setBackgroundImageLeft(rootJson.optString("floatMenuBackgroundImageLeft",""));
        menuConfig.setBackgroundImageRight(rootJson.optString("floatMenuBackgroundImageRight",""));
        // Width defaults to -1 when absent; the images default to empty strings.
        menuConfig.setWidth(rootJson.optInt("width", -1));
    }
}
