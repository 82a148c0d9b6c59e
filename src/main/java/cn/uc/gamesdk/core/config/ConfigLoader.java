/*
 * Parses a floating-menu JSON file into a MenuModel that each instance builds once and caches.
 * getMenu calls loadMenu on first use. loadMenu opens the file through the inherited
 * update-resource-then-asset lookup, creates the model, lets the subclass fill extra root fields
 * through parseExtra, and then builds the item list. Subclasses supply both file paths and
 * parseExtra, which writes into the shared menuConfig field. Each item gets an action and a
 * bubble, and items whose action key is "hidden" are dropped unless the hiddenButtonSwitch switch
 * is on.
 */
package cn.uc.gamesdk.core.config;

import android.content.Context;

import cn.uc.gamesdk.lib.config.SwitchConfig;
import cn.uc.gamesdk.lib.model.ui.menu.BubbleConfig;
import cn.uc.gamesdk.lib.data.menu.model.MenuModel;
import cn.uc.gamesdk.lib.data.menu.model.MenuAction;
import cn.uc.gamesdk.lib.data.menu.model.MenuItemModel;
import cn.uc.gamesdk.lib.log.Logger;
import cn.uc.gamesdk.lib.util.IoUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 悬浮菜单参数配置解析器。<br />
 * <p />
 * 获取配置信息时，调用{@link #getMenu(Context)}方法。<br />
 */
public abstract class ConfigLoader extends ResourceConfigLoader {

    private static final String LOG_TAG = "BasicMenuParser";

    /**
     * Stays null until loadMenu gets past the JSON constructor; while it is null, getMenu tries
     * loading again.
     */
    protected MenuModel menuConfig = null;

    public InputStream openStream() {
        return openConfigStream(getResourcePath(), getAssetPath());
    }


    // 解析动作配置
    private void parseAction(MenuItemModel menuItem, JSONObject jsonMenu) throws JSONException {
        // Every action field is optional and defaults to an empty string, so this method does not
        // throw despite its signature.
        String business = jsonMenu.optString("business", "");
        String hash = jsonMenu.optString("hash", "");
        String params = jsonMenu.optString("params", "");
        String menuStat = jsonMenu.optString("menuStat", "");
        String url = jsonMenu.optString("url", "");

        MenuAction entry = new MenuAction(business, hash, params, menuStat, url);
        menuItem.setAction(entry);
    }

    private void loadMenu(Context context) {
        InputStream inputStream = null;
        try {
            // If neither location opens, the empty string makes the JSONObject constructor throw,
            // menuConfig stays null, and only a log entry records the failure.
            inputStream = openStream();
            String menuJson = "";

            if (inputStream != null) {
                menuJson = IoUtil.readStream(inputStream);
            }

            JSONObject jsonObject = new JSONObject(menuJson);
            // The model must exist before parseExtra runs, since subclasses set fields on
            // menuConfig directly.
            menuConfig = new MenuModel();

            parseExtra(jsonObject);
            parseMenuItems(jsonObject);
        } catch (IOException e) {
            Logger.log(LOG_TAG, "parseMenuParamsJson", "io", "menu config file not found!", e, 3, "core_4.0.6");
        } catch (JSONException e) {
            Logger.log(LOG_TAG, "parseMenuParamsJson", "json", "menu config file JSON parse error!", e, 3, "core_4.0.6");
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    Logger.log(LOG_TAG, "parseMenuParamsJson", "io", "close stream error!", e, 3, "core_4.0.6");
                }
            }
        }
    }

    private void parseBubble(MenuItemModel menuItme, JSONObject menuItemObject) throws JSONException {
        BubbleConfig bubble = new BubbleConfig();
        bubble.setBackgroundColor(menuItemObject.optInt("backgroundColor", BubbleConfig.DEFAULT_BACKGROUND_COLOR));
        bubble.setBorderColor(menuItemObject.optInt("borderColor", BubbleConfig.DEFAULT_BORDER_COLOR));
        bubble.setFontColor(menuItemObject.optInt("fontColor", 0xFFFFFFFF));
        bubble.setFontSize(menuItemObject.optInt("fontSize", 10));
        // "service" is the only required bubble key; when it is missing, the JSONException ends
        // the whole item loop in parseMenuItems.
        bubble.setService(menuItemObject.getString("service"));
        menuItme.setBubble(bubble);
    }

    private void parseMenuItems(JSONObject jsonMenu) {
        // One malformed item (no "action" or "bubble" object, or a bubble without "service")
        // aborts the loop, so setMenuItems is never called and the model keeps no item list.
        try {
            JSONArray jsonMenuItems = jsonMenu.getJSONArray("menuItems");
            List<MenuItemModel> menuItems = new ArrayList<MenuItemModel>();
            for (int i = 0; i < jsonMenuItems.length(); ++i) {
                JSONObject menuItemObject = jsonMenuItems.getJSONObject(i);
                MenuItemModel menuItem = new MenuItemModel();
                menuItem.setDefaultIcon(menuItemObject.optString("defaultIcon", ""));
                menuItem.setMarginLeft(menuItemObject.optInt("marginLeft", 1));
                menuItem.setMarginRight(menuItemObject.optInt("marginRight", 1));
                menuItem.setTitle(menuItemObject.optString("title", ""));
                menuItem.setTitleFontSize(menuItemObject.optInt("titleFontSize", 5));
                menuItem.setDefaultFontColor(menuItemObject.optInt("defaultFontColor", 0xFF2D2D2D));
                menuItem.setSelectedFontColor(menuItemObject.optInt("selectedFontColor", 0xFF2D2D2D));
                menuItem.setSelectedBackgroundIcon(menuItemObject.optString("selectedBackgroundIcon", ""));
                menuItem.setSelectedIcon(menuItemObject.optString("selectedIcon", ""));
                parseAction(menuItem, menuItemObject.getJSONObject("action"));
                parseBubble(menuItem, menuItemObject.getJSONObject("bubble"));

                //开关隐藏按钮
                String business = menuItem.getAction().getKey();
                // Keeps the item when the switch is on or its key is anything but "hidden"; for
                // example, switch off and key "hidden" drops it.
                if (SwitchConfig.isOn("hiddenButtonSwitch") || !"hidden".equals(business)) {
                    menuItems.add(menuItem);
                }
            }
            menuConfig.setMenuItems(menuItems);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each call made while menuConfig is still null re-reads and re-parses the file.
     */
    public MenuModel getMenu(Context context) {
        if (menuConfig == null) {
            loadMenu(context);
        }
        return menuConfig;
    }

    /**
     * 获取悬浮菜单配置在Assets中的路径。
     *
     * @return Assets中的配置文件路径。
     */
    abstract protected String getAssetPath();

    /**
     * 解析悬浮菜单JSON文件的额外项目
     *
     * @param rootJson 被解析的JSON根对象
     */
    abstract protected void parseExtra(JSONObject rootJson);

    /**
     * 获取悬浮菜单配置在更新资源中的路径。
     *
     * @return 更新资源中的配置文件路径。
     */
    abstract protected String getResourcePath();


}
