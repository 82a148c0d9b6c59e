/*
 * Keeps the display templates, keyed by template name, loaded from a cached config file and
 * refreshed from the res.msgtempl.get API. A lookup for an immediate message blocks on a network
 * refresh when the name is missing. A lookup for a delayed message returns at once and refreshes
 * on a background thread. A successful refresh replaces the in-memory map and rewrites the cached
 * file, and its etag is sent with the next request.
 */
package cn.uc.gamesdk.core.display;

import cn.uc.gamesdk.core.config.IssuedConfigManager;
import cn.uc.gamesdk.lib.log.Logger;
import cn.uc.gamesdk.lib.net.ApiClient;
import cn.uc.gamesdk.lib.net.ApiResponse;
import cn.uc.gamesdk.lib.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 展示消息对应的展示方式管理器
 * 
 */
public class DisplayModeMgr {
	private static final String TAG = "DisplayModeMgr";

	/** 配置文件名 */
	private static final String CONFIG_FILE = "display_mode.config";

	/** 模板数据 */
	private HashMap<String, DisplayMode> templateMap = new HashMap<String, DisplayMode>();

	/** 实例 */
	private static DisplayModeMgr instance;

	/** 配置 */
	private JSONObject cachedConfig = null;

	/**
	 * 构造方法，初始化下发数据
	 */
	private DisplayModeMgr() {
		// Only the cached file is read here; if it is absent, the map stays empty until a lookup
		// triggers an update.
		loadConfig(null);
	}

	/**
	 * 获取实例
	 * 
	 * @return DisplayModeMgr 实例
	 */
	public static DisplayModeMgr getInstance() {
		if (instance == null) {
			synchronized (DisplayModeMgr.class) {
				if (instance == null) {
					instance = new DisplayModeMgr();
			
				}
			}
		}
		return instance;
	}

	/**
	 * 初始化下发数据
	 */
	private void loadConfig(JSONObject config) {
		if (config == null) {
			IssuedConfigManager icManager = IssuedConfigManager.getInstance();
			String content = icManager.readConfigFile(CONFIG_FILE);
			if (content == null) {
				Logger.error(TAG,"initDmMap","找不到指定配置");
				return;
			}
			try {
				cachedConfig = new JSONObject(content);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			cachedConfig = config;
		}

		// On a JSON parse failure, cachedConfig keeps its previous value, so the last loaded
		// templates stay in place.
		if (cachedConfig != null) {
			JSONArray dataArray = cachedConfig.optJSONArray("templ_data");
			// The map is cleared only when templ_data is present. Entries lacking templ_name are
			// skipped, and a repeated name keeps the later entry.
			if (dataArray != null) synchronized (templateMap) {
				templateMap.clear();

				for (int i = 0; i < dataArray.length(); i++) {
					JSONObject templ = dataArray.optJSONObject(i);
					if (templ != null) {
						String templ_name = templ.optString(
								DisplayMode.ConfigKeys.KEY_TEMPLATE_NAME,
								null);

						if (templ_name != null) {
							templateMap.put(templ_name, new DisplayMode(templ));
						}
					}

				}
			}

		}
	}

	/**
	 * 立即获取展示模版(同步更新)
	 * 
	 * @param displayMode
	 *            模版名称
	 * @return 模版数据
	 */
	private synchronized DisplayMode getImDisplayMode(String displayMode) {
		// Synchronized, so concurrent immediate lookups run one at a time and a later one finds
		// templates that an earlier refresh loaded.
		Logger.debug(TAG, "getIMMsgDisplayMode", "displayMode:" + displayMode);

		DisplayMode mode = lookupTemplate(displayMode);
		if (mode == null) {
			Logger.debug(TAG, "getIMMsgDisplayMode", "未找到模板,发起同步更新" + displayMode);
			syncUpdate();

			mode = lookupTemplate(displayMode);
		}

		if (mode == null) {
			Logger.error(TAG, "getIMMsgDisplayMode", "不存在此模板 displayMode:" + displayMode);
		}

		return mode;
	}

	/**
	 * 延迟获取展示模版，异步更新数据
	 * 
	 * @param displayMode
	 *            模版名称
	 * @return 延迟获取展示模版
	 */
	private DisplayMode getDelayDisplayMode(String displayMode) {
		Logger.debug(TAG, "getDelayMsgDisplayMode", "displayMode:" + displayMode);

		// A miss returns null right away; DisplayManager then parks the message and finds the
		// template on a later attempt, once the background refresh has loaded it.
		DisplayMode mode = lookupTemplate(displayMode);

		if (mode == null) {
			Logger.debug(TAG, "getDelayMsgDisplayMode", "未找到模板,发起异步更新" + displayMode);
			asyncUpdate();
		}

		return mode;
	}

	/**
	 * 同步更新展示模版数据
	 * 
	 * @return 同步更新是否成功
	 */
	private boolean syncUpdate() {
		Logger.debug(TAG, "syncUpdate", "");

		JSONObject reqData = new JSONObject();
		// Sends the etag of the last loaded config, or an empty one when nothing is loaded; an
		// empty data reply is treated as already current.
		String etag = cachedConfig == null ? "" : cachedConfig.optString("etag");
		try {
			reqData.put("etag", "" + etag);
		} catch (JSONException e) {
			Logger.error(TAG, "syncUpdate", "请求参数组织失败");
		}

		boolean result = false;

		ApiResponse response = ApiClient.request(null,
				"res.msgtempl.get", reqData.toString(), "core_4.0.6");

		if (response != null && response.isSuccess()) {
			JSONObject data = response.getData();
			if (data != null && data.length() != 0) {
				loadConfig(data);
				IssuedConfigManager icManager = IssuedConfigManager.getInstance();
				// The result reports only the file write; the in-memory map is already updated
				// even if saving fails.
				result = icManager.saveConfigFile(CONFIG_FILE, data.toString());

				Logger.debug(TAG, "syncUpdate", "模板数据写入文件" + (result ? "成功" : "失败"));
			} else {
				result = true;
				Logger.debug(TAG, "syncUpdate", "模板数据已经是最新版本");
			}
		} else {
			Logger.error(TAG, "syncUpdate", "更新模板失败");
		}

		return result;
	}

	/**
	 * 获取展示模版标签
	 * 
	 * @param isImmediate
	 *            是否实时展示
	 * @param displayMode
	 *            展示模版标签
	 * @return 展示模版数据
	 */
	public DisplayMode getDisplayMode(boolean isImmediate, String displayMode) {
		DisplayMode mode;
		if (isImmediate) {
			mode = instance.getImDisplayMode(displayMode);
		} else {
			mode = instance
					.getDelayDisplayMode(displayMode);
		}
		return mode;
	}

	/**
	 * 根据类型取得模板集合
	 * 
	 * @param displayType
	 *            模版类型
	 * @return 模版集合
	 */
	public synchronized List<String> getTemplateNames(String displayType) {
		// Collects the names of templates whose dispType equals the argument, skipping blank types
		// and names; the order follows the HashMap and is unspecified.
		List<String> names = new ArrayList<String>();
		synchronized (templateMap) {
			Iterator<String> iterator = templateMap.keySet().iterator();
			while (iterator.hasNext()) {
				DisplayMode mode = templateMap.get(iterator.next());
				String dispType = mode.dispType;
				if (StringUtils.isNotEmpty(dispType) && dispType.equals(displayType)) {
					String name = mode.templateName;
					if (StringUtils.isNotEmpty(name)) {
						names.add(name);
					}
				}
			}
		}
		return names;
	}

	/**
	 * 异步更新模版数据
	 */
	public void asyncUpdate() {
		Logger.debug(TAG, "asyncUpdate", "");
		// Each call starts a new thread, so repeated misses can run several refreshes at once.
		new Thread() {
			@Override
			public void run() {
				syncUpdate();
			}
		}.start();

	}

	/**
	 * 在模板锁内查找模板
	 */
	private DisplayMode lookupTemplate(String name) {
		synchronized (templateMap) {
			return templateMap.get(name);
		}
	}

}
