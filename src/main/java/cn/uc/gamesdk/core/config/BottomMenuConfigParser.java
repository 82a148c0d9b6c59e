/*
 * Builds the bottom menu configuration by supplying the asset and resource paths to ConfigLoader
 * and, in parseExtra, reading a few top-level fields before merging in a server-issued copy cached
 * in the app's files directory. saveNavigationConfig writes that cached copy, and readServerConfig
 * reads it back from the same path. mergeServerConfig lets server top-level keys override the
 * bundled ones. It then rebuilds "menuItems" from the server's item list alone, merging each
 * server item onto the bundled item with the same action business, or onto a built-in default
 * item. hasNavigationConfig reports whether a cached copy exists.
 */
package cn.uc.gamesdk.core.config;

import cn.uc.gamesdk.lib.config.AppConfig;
import cn.uc.gamesdk.lib.log.Logger;
import cn.uc.gamesdk.lib.global.GlobalVars;
import cn.uc.gamesdk.lib.util.IoUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析底部菜单配置文件, 以及服务端下发的配置.
 */
public class BottomMenuConfigParser extends ConfigLoader {
	/* (non-Javadoc)
	 * @see cn.uc.gamesdk.core.config.ConfigLoader#getAssetPath()
	 */
	@Override
	protected String getAssetPath() {
		return "ucgamesdk/config/bottom_menu.json";
	}

	/* (non-Javadoc)
	 * @see cn.uc.gamesdk.core.config.ConfigLoader#parseExtra(org.json.JSONObject)
	 */
	@Override
	protected void parseExtra(JSONObject config) {
        try {
        	// Missing fields get fallbacks: an empty background image and a width of -1.
        	// visiblePattern may be passed as null, because optJSONArray returns null when the key
        	// is absent or is not an array.
        	menuConfig.setBackgroundImage(config.optString("backgroundImage",""));
			menuConfig.setWidth(config.optInt("width", -1));
            menuConfig.setVisiblePattern(config.optJSONArray("visiblePattern"));
		} catch (Exception e) {
			e.printStackTrace();
		}
        // 合并服务端下发的配置
        mergeServerConfig(config);
	}

	/* (non-Javadoc)
	 * @see cn.uc.gamesdk.core.config.ConfigLoader#getResourcePath()
	 */
	@Override
	protected String getResourcePath() {
		return "conf/bottom_menu.json";
	}
	
	private static final String logTag = "BottomMenuParser";
	/**
     * 服务端下发的导航栏配置, 直接保存客户端服务端返回的字符串json.
     */
    public static final String navigationConfigFileName = "navigationConfig.json";
	
	/**
     * 将底部菜单配置保存到本地
     * @param navigationConfig
     */
    public static void saveNavigationConfig(String navigationConfig) {
        Logger.d(logTag, "saveNavigationConfigToFile", "");
        String filePath = GlobalVars.context.getFilesDir() + File.separator + navigationConfigFileName;
        FileOutputStream fos = null;
        try {

            File file = new File(filePath);
            // An existing file is deleted and recreated, so the new content fully replaces the old
            // one and is never appended to it.
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
            fos = new FileOutputStream(file);
            fos.write(navigationConfig.getBytes());
            fos.flush();
        } catch (Exception e) {
            Logger.report(logTag, "saveNavigationConfigToFile",
                    "io", "无法将 " + navigationConfig
                            + " 写入到" + filePath + "的文件中", e,
                    2, AppConfig.version);
        } finally {
            try {
                // fos is still null if opening the file failed.
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e2) {
                Logger.d(logTag, "saveConfigToFile", "关闭流错误");
            }
        }
    }
    
	/**
     * 从/data/data/${package_name}/files/navigationConfig.json中读取配置. 若服务端已返回 底部菜单配置, 则直接读取配置
     *
     * @param jsonObj
     */
    private void mergeServerConfig(JSONObject jsonObj){
        // readServerConfig returns null both when no cached file exists and when the file cannot
        // be parsed. In both cases the bundled config is left untouched.
        JSONObject simpleConfig = readServerConfig();
        JSONArray items = null;
        if (simpleConfig == null) {
            Logger.d(logTag, "combineServerConfig", "无下发的导航配置");
            //直接使用 assets下的配置
        } else {
            //先将顶级的配置合并
            for (Iterator it = simpleConfig.keys(); it.hasNext(); ) {
            	String key = (String) it.next();
                // Server "menuItems" are skipped here because they are merged item by item below,
                // not copied wholesale.
                if ("menuItems".equals(key)) {
                    continue;
                }
                try {
                    // putOpt does nothing for a null value, so a server key only overrides a
                    // bundled one when it carries a value.
                    jsonObj.putOpt(key, simpleConfig.opt(key));
                } catch (JSONException e) {
                    Logger.w(logTag, "combineServerConfig", "覆盖默认值出错 key:" + key);
                }
            }
            //逐个合并item
            items = new JSONArray();
            //服务端的item组
            JSONArray serverItems = simpleConfig.optJSONArray("menuItems");
            if (serverItems != null) {
                //客户端的 item组
                HashMap<String , JSONObject> itemMap = buildItemMap(jsonObj);

                for (int j = 0; j < serverItems.length(); j++) {
                    // optJSONObject returns null for an entry that is not an object; such entries
                    // are skipped.
                    JSONObject simpleItem = serverItems.optJSONObject(j);
                    if (simpleItem == null) {
                        continue;
                    }
                    JSONObject action = simpleItem.optJSONObject("action");
                    if (action == null) {
                        //没有action,忽略此条配置
                        continue;
                    } else {
                        //action存在,开始对比
                        String business = action.optString("business", null);
                        // Example: the bundled items use businesses "pay" and "account", and the
                        // server sends [{action:{business:"pay"}}, {action:{business:"gift"},
                        // defaultIcon:"g.png", selectedBackgroundIcon:"gp.png"}]. The result has
                        // two items: "pay" merged onto the bundled pay item, and "gift" merged
                        // onto the default item. A "gift" entry without both icons would be
                        // skipped.
                        if (business == null || itemMap.get(business) == null) {
                            //business字段,不在客户端的item中或者为空
                            //取默认的item,若下发的item的图标没有下发或为null,忽略此条配置
                            business = key;
                            String defaultIcon = simpleItem.optString("defaultIcon", null);
                            String pressIcon = simpleItem.optString("selectedBackgroundIcon", null);
                            if (defaultIcon == null || pressIcon == null) {
                                //新增的item没有图标
                                continue;
                            }
                        }
                        //添加组合好的item到items
                        items.put(combineItem(simpleItem, itemMap.get(business)));
                    }
                }
            }
            try {
                jsonObj.put("menuItems", items);
            } catch (JSONException e) {
                Logger.w(logTag, "combineServerConfig", "覆盖items出错");
            }
        }
    }

    /**
     * Indexes the bundled items by their action's "business" value and skips entries that lack an
     * action or a business. When two items share a business, the later one wins.
     */
    private HashMap<String , JSONObject>  buildItemMap(JSONObject jsonObj){
        HashMap<String, JSONObject> itemMap = new HashMap<String, JSONObject>();
        JSONArray jsonItems = jsonObj.optJSONArray("menuItems");
        if (jsonItems != null) {
            for (int k = 0; k < jsonItems.length(); k++) {
                JSONObject tmpItem = jsonItems.optJSONObject(k);
                if (tmpItem == null) {
                    continue;
                }
                JSONObject tmpAction = tmpItem.optJSONObject("action");
                if (tmpAction == null) {
                    continue;
                }

                String tmpBusiness = tmpAction.optString("business", null);
                if (tmpBusiness == null) {
                    continue;
                }
                itemMap.put(tmpBusiness, tmpItem);
            }
        }
        String key = "defaultConfigItem";
        // Stored under the same name as the key field, so mergeServerConfig can look up the
        // default item like any other business. A bundled item whose business is
        // "defaultConfigItem" would be replaced by it.
        itemMap.put(key, createDefaultItem());
        return itemMap;
    }

    private final String key = "defaultConfigItem";

    /**
     * 若服务端没有下发此item的配置,则使用默认的item配置。
     * @return
     */
    private JSONObject createDefaultItem() {
        // Serves as the base for server items whose business matches no bundled item. Every field
        // can be overridden by the server item in combineItem.
        String defaultItem = "{\"marginLeft\": 5," +
                "\"marginRight\": 5," +
                "\"defaultIcon\": \"menu_icon_account.png\"," +
                "\"selectedBackgroundIcon\": \"menu_icon_account_press.png\"," +
                "\"titleFontSize\": 10," +
                "\"defaultFontColor\": -7960954," +
                "\"selectedFontColor\": -1," +
                "\"action\": {}," +
                "\"bubble\": {" +
                "\"borderColor\": 4294901760," +
                "\"backgroundColor\": 4294901760," +
                "\"fontColor\": -1," +
                "\"fontSize\": 10," +
                "\"service\": \"\"}}";
        JSONObject jObject = null;
        try {
            jObject = new JSONObject(defaultItem);
        } catch (JSONException e) {
            // On a parse failure null is returned and stored in the item map.
            Logger.w(logTag, "getDefaultItemConfig", "生成默认配置失败");
        }
        return jObject;
    }

    /**
     * 合并单条item配置, 以simpleItem的配置为主， jsonItem的配置为辅， 返回合并好的配置，
     * 例如, simpleItem = {"marginLeft":20, "action":{"service":"uc serice", "business":"", "startActivity": "com.uc.example"}}
     *          jsonItem = {"titleFontSize":10, "action":{"action":"uc action"}}
     * 得到 {"marginLeft":20, "titleFontSize":10, "action":{"action":"uc action", "service":"uc serice", "business":"", "startActivity": "com.uc.example"}}
     *
     * @param simpleItem
     * @param jsonItem
     * @return
     */
    private JSONObject combineItem(JSONObject simpleItem, JSONObject jsonItem) {
        JSONObject resultJson = jsonItem;
        try {
            // 深拷贝
            resultJson = new JSONObject(jsonItem.toString());
            for (Iterator it = simpleItem.keys(); it.hasNext(); ) {
                //遍历服务端配置, 覆盖原配置的节点
                // 若此节点的值不为空, 则放入合并后的值

                String key = (String) it.next();
                Object subObject = simpleItem.opt(key);
                // Nested objects such as "action" or "bubble" are merged key by key through
                // recursion. Arrays and plain values from the server replace the bundled value
                // whole.
                if (subObject instanceof JSONObject) {
                    //节点
                    JSONObject jsonSubObject = jsonItem.optJSONObject(key);
                    subObject = combineItem((JSONObject)subObject, jsonSubObject);
                }

                resultJson.put(key, subObject);
            }
        } catch (Exception e) {
            Logger.w(logTag, "combineItem", "组合单条配置失败 simpleConfig:" + simpleItem);
            return resultJson;
        }
        return resultJson;
    }

    /**
     * Read during field initialization, so GlobalVars.context must already be set when the parser
     * is constructed.
     */
    private final String configFilePath = GlobalVars.context.getFilesDir() + File.separator
            + navigationConfigFileName;


    /**
     * 从本地配置文件中获取 导航栏的配置， 若无本地配置，则返回null
     *
     * @return
     */
    private JSONObject readServerConfig() {
        JSONObject jsonObject = null;

        InputStream fis = null;
        try {
            File localConfig = new File(configFilePath);
            // A missing file throws FileNotFoundException, which the catch below turns into a null
            // result.
            fis = new FileInputStream(localConfig);
            String content = "";
            if (fis != null) {
                content = IoUtil.readString(fis);
            }
            // Empty or malformed content makes the JSONObject constructor throw, which also yields
            // null.
            jsonObject = new JSONObject(content);
        } catch (Exception e) {
            Logger.w(logTag, "readServerConfig", "读取下发配置失败");
            return null;
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception ex) {
                }
            }
        }
        return jsonObject;
    }

    /**
     * 若本地已缓存服务端下发的底部菜单配置, 则返回true
     *
     * @return
     */
	public boolean hasNavigationConfig(){
		// Only existence is checked. A file whose content fails to parse still returns true here,
		// although readServerConfig would return null for it.
		return new File(configFilePath).exists();
	}
	
	/**
     * 获得配置的输入流
     *
     * @return InputStream 输入流
     */
    public InputStream getConfigStream() {
        return super.openStream();
    }
}
