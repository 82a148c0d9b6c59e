/*
 * Shows an exit dialog whose content is built from JSON config entries. Entries come either from a
 * server-delivered file stored in the app files directory, merged with the built-in widget config,
 * or from the built-in config alone. The entries are sorted by descending priority, and the first
 * whose type passes checkCondition is chosen. Server entries are then filled in from the built-in
 * entry of the same type, items are tagged with a from value, and the result is built into a view
 * and shown. Static fields hold cached config text, the sorted list, the live dialog, the callback
 * and the chosen type; saving new config clears the caches so the next show rereads them.
 */
package cn.uc.gamesdk.core.view.widget.exdialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.view.ViewGroup;

import cn.uc.gamesdk.core.config.RexConfCtrl;
import cn.uc.gamesdk.core.config.RexController;
import cn.uc.gamesdk.core.view.advert.ElementFactory;
import cn.uc.gamesdk.core.view.widget.ctrl.BaseWidgetCtrl;
import cn.uc.gamesdk.core.view.widget.dialog.UniDialogCtrl;
import cn.uc.gamesdk.lib.config.AppConfig;
import cn.uc.gamesdk.lib.model.MessageRequest;
import cn.uc.gamesdk.lib.log.Logger;
import cn.uc.gamesdk.lib.log.StatsReporter;
import cn.uc.gamesdk.lib.global.GlobalVars;
import cn.uc.gamesdk.lib.global.UniversalCallback;
import cn.uc.gamesdk.lib.util.HtmlUtils;
import cn.uc.gamesdk.lib.util.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 退出框显示的管理器
 * <ul>
 * <strong>配置字段约定</strong>
 * <li>type是整型</li>
 * <li>priority是整型</li>
 * </ul>
 */
public class ExitDialogCtrl extends BaseWidgetCtrl {

	
	/**
	 * Built-in config text, read lazily by getDefaultExitContent and kept for the life of the
	 * process.
	 */
	private static String defaultContentConfig;
	/**
	 * Server config text after it is supplemented with built-in types; saveSimpleContentConfig
	 * resets it so getServerExitContent rebuilds it.
	 */
	private static String serverContentConfig;
	/**
	 * Priority-sorted entries filled by getConfigList on first use and reused until
	 * saveSimpleContentConfig sets it back to null.
	 */
	private static ArrayList<JSONObject> cachedConfigList;
	private static final String TAG = "ExitDialogCtrl";
	
	/** 退出框关闭时通知调用者的回调 **/
	private static UniversalCallback<Boolean> dialogCallback = null;
	public static final String LAYOUT_CONFIG_FILE = "exitDialogLayoutConfig.json"; // 退出框布局
	public static final String CONTENTS_CONFIG_FILE = "exitDialogContentsConfig.json"; // 退出框内容

	/**
	 * Evaluated when the class is loaded, so GlobalVars.context must already be set before this
	 * class is first used.
	 */
	private static final String contentsConfigPath = GlobalVars.context
			.getFilesDir().toString()
			+ File.separator
			+ CONTENTS_CONFIG_FILE;

	/**
	 * Non-null from the moment a dialog is built until close runs; show checks it to avoid opening
	 * a second dialog.
	 */
	private static UniDialogCtrl exitDialog;

	/**
	 * Set by getValidConfig to the chosen entry's type; the three stat getters read it to pick the
	 * string to report.
	 */
	public static int currentDialogType = 0;

	public static class DialogType {
		public static final int ZERO = 0;
		/** 普通推广 **/
		public static final int ONE = 1;
		/** 9游推广 **/
		public static final int TWO = 2;
	}

	/**
	 * 
	 * 给ArrayList<JSONObject排序</br> priority越大的相应的JSONObject排到前面
	 * 
	 * @param orderList
	 */
	private static ArrayList<JSONObject> sortByPriority(
			ArrayList<JSONObject> orderList) {
		Logger.debug(TAG, "orderConfig", "");
		if (orderList != null) {
			// Sorts by descending priority, and a missing priority counts as 0 through optInt.
			// Example: priorities 3, 10 and none come out as 10, 3, none. Collections.sort is
			// stable, so entries with equal priority keep their file order.
			Collections.sort(orderList, new Comparator() {
				public int comparePriority(JSONObject first, JSONObject second) {
					int value1 = first.optInt("priority");
					int value2 = second.optInt("priority");
					return value2 - value1;
				}

				@Override
				public int compare(Object o1, Object o2) {

					return comparePriority((JSONObject) o1, (JSONObject) o2);
				}
			});
		}
		return orderList;
	}

	/**
	 * 
	 * 用内置的配置补全下发的配置
	 * 
	 * @param serverConfig
	 */
	private static JSONObject combineDefaultLayout(JSONObject serverConfig) {
		Logger.debug(TAG, "combineDefaultLayout", "");

		// The -1 fallback tells a missing type apart from a real type of 0, which would otherwise
		// match the built-in type-0 entry.
		int type = serverConfig.optInt("type", -1);

		JSONObject result = serverConfig;
		if (type == -1) {
			Logger.warn(TAG, "combineDefaultLayout", "缺少Type");
		} else {
			JSONObject defaultLayout = getDefaultConfig(type);
			if (defaultLayout != null) {
				result = mergeLayout(serverConfig, defaultLayout);
			}
		}
		return result;
	}

	/**
	 * 合并默认布局与下发布局
	 * 
	 * @param serverLayout
	 * @param defaultLayout
	 * @return
	 */
	private static JSONObject mergeLayout(JSONObject serverLayout,
			JSONObject defaultLayout) {
		// Top-level numeric and st values are filled first; child items are then merged pair by
		// pair.
		serverLayout = setDefaultValues(serverLayout, defaultLayout);
		// 递归合并下级布局
		JSONArray serverItems = serverLayout.optJSONArray("items");
		if (serverItems != null) {
			JSONArray defaultItems = defaultLayout.optJSONArray("items");
			if (defaultItems != null) {
				if (serverItems.length() == defaultItems.length()) { // 如果长度相等才做递归合并否则无法匹配
					// Children are paired by position, not by any key. Example: server items [A,
					// B] with default items [a, b] merge A with a and B with b, each recursively.
					for (int i = 0; i < serverItems.length(); i++) {
						JSONObject newObj = mergeLayout(
								serverItems.optJSONObject(i),
								defaultItems.optJSONObject(i));
						try {
							serverItems.put(i, newObj);
						} catch (JSONException e) {
							Logger.warn(TAG, "combineDefaultLayout", "替换出错");
						}
					}
					try {
						serverLayout.put("items", serverItems);
					} catch (JSONException e) {
					}
				}
			}
		}
		return serverLayout;
	}

	/**
	 * 弹出退出框
	 * 
	 * @param activity
	 *            当前activity
	 */
	public static synchronized void show(Activity activity,
			UniversalCallback<Boolean> callback) {
		Logger.debug(TAG, "show", "");

		// A second call while the dialog is on screen is ignored, so the first caller's callback
		// is kept.
		if (exitDialog != null && exitDialog.isDialogShowing()) {
			Logger.warn(TAG, "show ", "show exit dialog abord");
		} else {
			// Stored before the dialog is built so that close, reached through the dismiss
			// listener, can deliver the result.
			dialogCallback = callback;
			showExitDialog(activity, callback, false);
		}
	}

	@SuppressLint("NewApi")
	private static void showExitDialog(Activity activity,
			UniversalCallback<Boolean> callback, boolean isDefaultConfig) {
		Logger.debug(TAG, "showExitDialog",
				isDefaultConfig ? "默认配置" : "下发配置");
		// The fallback goes at most one level deep, because the call made with true never recurses
		// again.
		JSONObject config = getValidConfig(isDefaultConfig);
		if (config == null) {
			Logger.warn(TAG, "showExitDialog", "配置读取出错");
			if (!isDefaultConfig) {
				// 下发配置出错,读取内置配置
				showExitDialog(activity, callback, true);
			}
		} else {
			Logger.debug(TAG, "showExitDialog", "config:" + config);

			JSONArray items = config.optJSONArray("items");
			if (items == null) {
				Logger.warn(TAG, "showExitDialog", "items格式错误，需要jsonArray");
				if (!isDefaultConfig) {
					// 下发配置出错,读取内置配置
					showExitDialog(activity, callback, true);
				}
			} else {
				// 设置广告所属的信息
				addBusiFrom(items);

				ViewGroup dialogContent = ElementFactory.buildGroup(activity,
						null, items);

				exitDialog = new UniDialogCtrl(activity, null);
				exitDialog.setDismissListener(new DialogInterface.OnDismissListener() {

					@Override
					public void onDismiss(DialogInterface dialog) {

						// Any dismissal, such as the back key or touching outside, goes through
						// close(false) and is reported as a cancel.
						close(false);

					}
				});
				exitDialog.setShowListener(new DialogInterface.OnShowListener() {

					@Override
					public void onShow(DialogInterface dialog) {

						// Reads currentDialogType, which getValidConfig set before the view was
						// built.
						String showStat = getShowStat();
						if (showStat != null) {
							StatsReporter.report(showStat, true);
						}

					}
				});

				exitDialog.showView(dialogContent);
			}
		}
	}

	public static void applyServerConfig(List<MessageRequest> MRItems) {
		JSONArray exitDialogConfig = new JSONArray();

		if (exitDialogConfig.length() > 0) {
			saveSimpleContentConfig(exitDialogConfig);
		}

	}

	/**
	 * 判定并保存config
	 * 
	 * @param sjArray
	 */

	public synchronized static void saveSimpleContentConfig(JSONArray sjArray) {
		Logger.debug(TAG, "saveSimpleContentConfig", "");

		// Null or empty input leaves both the file and the caches untouched.
		if (sjArray == null || sjArray.length() == 0) {
			Logger.warn(TAG, "saveSimpleContentConfig", "要保存的配置为空");
			return;
		}

		// 先读取服务器配置，然后用新的覆盖之
		String oldCfg = RexController.readUserFile(CONTENTS_CONFIG_FILE);
		if (StringUtils.isNotEmpty(oldCfg)) {
			JSONArray olArray = null;
			try {
				olArray = new JSONArray(oldCfg);
				for (int i = 0; i < sjArray.length(); i++) {
					JSONObject subJson = sjArray.optJSONObject(i);
					boolean replaced = false;

					for (int j = 0; j < olArray.length(); j++) {
						JSONObject oldSubJson = olArray.optJSONObject(j);
						if (subJson.optInt("type") == oldSubJson
								.optInt("type")) {
							oldSubJson = subJson;
							olArray.put(j, oldSubJson);
							replaced = true;
							break;
						}
					}

					if (!replaced) {
						olArray.put(subJson);
						Logger.debug(TAG, "saveSimpleContentConfig", "下发了新的配置");

					}
				}
				sjArray = olArray;
			} catch (JSONException e) {
				Logger.debug(TAG, "saveSimpleContentConfig", "下发配置与本地配置替换出错");
				sjArray = olArray;
			}
		}

		if (sjArray != null) {
			FileOutputStream out = null;

			try {
				// 存文件
				File file = new File(contentsConfigPath);
				// The whole file is deleted and rewritten with the merged array rather than edited
				// in place.
				if (file.exists()) {
					file.delete();
				}
				file.createNewFile();
				out = new FileOutputStream(file);

				// getBytes uses the platform default charset.
				out.write(sjArray.toString().getBytes());
				out.flush();

			} catch (Exception e) {
				Logger.report(
						TAG,
						"saveSimpleContentConfig",
						"io",
						"无法将 " + sjArray.toString() + " 写入到"
								+ contentsConfigPath + "的文件中", e,
						2, AppConfig.module);
			} finally {

				try {
					if (out != null) {
						out.close();
					}
				} catch (IOException e) {
					Logger.debug(TAG, "saveSimpleContentConfig", "关闭流错误");

				}
			}

		}

		serverContentConfig = null; // 清空服务器配置,用于下次获取
		cachedConfigList = null; // 清空配置缓存,用于下次获取

	}

	/**
	 * A true result means the user chose to exit and false means a cancel. The matching stat is
	 * reported, the callback gets code -2 with the result exactly once and is then cleared, and
	 * exitDialog is reset so a later show can open a new dialog. When no dialog exists the call
	 * does nothing.
	 */
	public synchronized static void close(boolean result) {
		if (exitDialog != null) {

			String statStr;
			if (result) {
				statStr = getExitStat();
			} else {
				statStr = getCancelStat();
			}
			Logger.debug(TAG, "close", "statStr:" + statStr);

			if (statStr != null) {
				StatsReporter.report(statStr, true);
			}

			exitDialog.dismissDialog();

			if (dialogCallback != null) {
				dialogCallback.callback(-2, result);
				dialogCallback = null;
			}
			exitDialog = null;
		}
	}

	/**
	 * 执行推广条件
	 * 
	 * @param type
	 * @return
	 */
	private static boolean checkCondition(int type) {
		Logger.debug(TAG, "checkCondition", "dialogType：" + type);
		boolean b = false;
		// Type ONE always passes. Type TWO passes only when the package checked by is9GameExist is
		// not installed. Every other type, including ZERO, fails, so such entries are never shown.
		switch (type) {

		case DialogType.ONE: // 显示常规推广
			b = true;
			break;

		case DialogType.TWO: // 显示9游客户端推广
			b = is9GameExist() ? false : true;
			break;

		default:
			break;
		}
		return b;

	}

	/**
	 * 从本地默认配置中读取指定type类型的内容
	 * 
	 * @param type
	 * @return
	 */
	private static JSONObject getDefaultConfig(int type) {
		// Reads the built-in config afresh on each call instead of using the cached
		// defaultContentConfig.
		String defaultConfig = RexConfCtrl
				.readWidgetConfig(CONTENTS_CONFIG_FILE);
		if (StringUtils.isEmpty(defaultConfig)) {
			return null;
		}

		JSONArray contents;
		JSONObject result = null;
		try {
			contents = new JSONArray(defaultConfig);
			// Linear scan that stops at the first entry whose type matches.
			for (int i = 0; i < contents.length(); i++) {
				result = contents.optJSONObject(i);
				if (result.optInt("type") == type) {
					break;
				}
			}
			// The type is checked again because, when no entry matches, result still holds the
			// last entry scanned.
			if (result != null && result.optInt("type") == type) {
				return result;
			} else {
				Logger.warn(TAG, "combineDefaultValue", "未找到指定type的默认值:" + type);
			}
		} catch (JSONException e) {
			Logger.warn(TAG, "combineDefaultValue", "默认配置转换JSON失败");
		}

		return null;
	}

	/**
	 * 设置默认值,以服务器返回为准,默认值补充
	 * 
	 * @param serverLevelConf
	 * @param defaultLevelConf
	 * @return
	 */
	private static JSONObject setDefaultValues(JSONObject serverLevelConf,
			JSONObject defaultLevelConf) {
		if (defaultLevelConf == null || serverLevelConf == null) {
			return serverLevelConf;
		}

		// 刷新各类值
		Iterator<String> keys = defaultLevelConf.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			// Only values that optInt can read are copied, and -1 means absent on both sides.
			// Example: default {width:300, st:"x"} and server {} give {width:300, st:"x"}, while a
			// server width of -1 is also replaced by 300.
			int defaultValue = defaultLevelConf.optInt(key, -1);
			if (defaultValue != -1 && serverLevelConf.optInt(key, -1) == -1) {
				try {
					serverLevelConf.put(key, defaultValue);
				} catch (JSONException e) {
					Logger.warn(TAG, "setDefaultValue", "设置默认值失败 key:" + key);
				}
			}
		}

		// st is a string, which the integer loop above skips, so it is filled in separately and
		// only when the server has none.
		String ST = serverLevelConf.optString("st", null);
		String defaultST = defaultLevelConf.optString("st", null);
		if (ST == null && defaultST != null) {
			try {
				serverLevelConf.put("st", defaultST);
			} catch (JSONException e) {
				Logger.warn(TAG, "setDefaultValue", "设置默认ST失败 defaultSt:"
						+ defaultST);
			}
		}
		return serverLevelConf;
	}

	/**
	 * 获取最后确定的配置
	 * 
	 * @param isDefaultContent
	 * @return
	 */
	private static JSONObject getValidConfig(boolean isDefaultContent) {
		ArrayList<JSONObject> contIter = getConfigList(isDefaultContent);

		JSONObject result = null;
		if (contIter != null) {

			// The list is already in priority order, so the highest-priority entry whose condition
			// holds wins.
			for (JSONObject cont : contIter) {
				int type = cont.optInt("type");
				if (checkCondition(type)) {

					Logger.debug(TAG, "getValidConfig", "valid dialog type："
							+ type);
					currentDialogType = type;
					// Built-in entries are not merged, since they would only be merged with
					// themselves.
					if (!isDefaultContent) {
						cont = combineDefaultLayout(cont);
					}
					result = cont;
					break;

				}
			}

		}

		if (result == null) {
			Logger.warn(TAG, "getValidConfig", "所有条件均不满足");
		}

		return result;
	}

	/**
	 * 给所有的item项添加统计所需要的from字段</br> 如果已经自带from则不修改
	 */
	private static void addBusiFrom(JSONArray itemList) {
		if (itemList != null) {
			try {
				for (int i = 0; i < itemList.length(); i++) {
					JSONObject item = itemList.optJSONObject(i);
					// optString gives an empty string for a missing key, so both a missing and an
					// empty from get the fixed value.
					String from = item.optString("from");
					if (StringUtils.isEmpty(from)) {
						item.put("from", "sdk_quit");
					}
					// 递归添加from
					JSONArray items = item.optJSONArray("items");
					if (items != null) {
						addBusiFrom(items);
					}
				}
			} catch (JSONException e) {
				Logger.warn(TAG, "addBusiFrom", "设置business入口from参数失败");
			}
		}
	}

	/**
	 * 判断9游是否存在
	 * 
	 * @return
	 */
	private static boolean is9GameExist() {
		// The answer depends on the device, so the same config can lead to a different dialog on
		// different phones.
		boolean result = HtmlUtils.isAppInstalled("cn.ninegame.gamemanager");
		Logger.debug(TAG, "is9GameExist", "result：" + result);
		return result;
	}

	/**
	 * 获取下发的退出框的配置,没有则使用默认配置
	 * 
	 * @return
	 */
	private static String getServerExitContent() {
		Logger.debug(TAG, "getServerExitContent", "");
		if (serverContentConfig == null) {
			Logger.debug(TAG, "getServerExitContent", "初始化下发配置");
			String serverConf = RexController
					.readUserFile(CONTENTS_CONFIG_FILE);
			if (StringUtils.isNotEmpty(serverConf)) {
				try {
					JSONArray defaultArray = new JSONArray(
							getDefaultExitContent());
					JSONArray serverArray = new JSONArray(serverConf);
					// 默认配置中有而下发配置中没有的Type,加入下发配置
					for (int i = 0; i < defaultArray.length(); i++) {
						JSONObject temp = defaultArray.optJSONObject(i);
						int type = temp.optInt("type");
						if (type != 0) {
							boolean contains = false;
							for (int j = 0; j < serverArray.length(); j++) {
								JSONObject serverTemp = serverArray
										.optJSONObject(j);
								if (serverTemp.optInt("type") == type) {
									contains = true;
									break;
								}
							}
							if (!contains) {
								serverArray.put(temp);
							}
						}
					}
					serverContentConfig = serverArray.toString();
				} catch (JSONException e) {
					Logger.warn(TAG, "getServerExitContent", "解析下发退出框配置出错");
				}
			}
			// A missing file or a parse error leaves the built-in text as the server config.
			if (serverContentConfig == null) {
				serverContentConfig = getDefaultExitContent();
			}
		}
		return serverContentConfig;
	}

	/**
	 * 获取按priority排序后的配置列表,结果会被缓存
	 * 
	 * @return
	 */
	private static ArrayList<JSONObject> getConfigList(boolean isDefaultContent) {
		// Once filled, the cache is returned whatever the flag is, so the source read on the first
		// call decides the list until the caches are cleared.
		if (cachedConfigList == null) {
			cachedConfigList = sortByPriority(readContentConfig(isDefaultContent));
		}
		return cachedConfigList;
	}

	/**
	 * 获取本地默认配置,没有则返回null
	 * 
	 * @return
	 */
	private static String getDefaultExitContent() {
		if (defaultContentConfig == null) {
			Logger.debug(TAG, "getServerExitContent", "初始化默认配置");
			defaultContentConfig = RexConfCtrl
					.readWidgetConfig(CONTENTS_CONFIG_FILE);
		}
		return defaultContentConfig;
	}

	/**
	 * 读取本地config
	 * 
	 * @return ArrayList<JSONObject>
	 */
	private static ArrayList<JSONObject> readContentConfig(boolean isDefaultConf) {
		Logger.debug(TAG, "readContentConfig", "读取" + (isDefaultConf ? "默认" : "下发")
				+ "配置");
		String configStr;
		if (isDefaultConf) {
			configStr = getDefaultExitContent();
		} else {
			configStr = getServerExitContent();
		}

		ArrayList<JSONObject> result = null;
		// An empty or missing config gives null, and getValidConfig then treats that as having no
		// valid entry.
		if (StringUtils.isEmpty(configStr)) {
			result = null;
		} else {
			JSONArray contents = null;
			try {
				contents = new JSONArray(configStr);
			} catch (JSONException e) {
				Logger.warn(TAG, "readContentConfig", "配置文件内容格式有误");
				return null;
			}
			result = new ArrayList<JSONObject>();
			for (int i = 0; i < contents.length(); i++) {
				JSONObject temp = contents.optJSONObject(i);
				// Entries that are not JSON objects are dropped, so the list holds objects only.
				if (temp != null) {
					result.add(temp);
				}
			}
		}
		return result;
	}

	/**
	 * 根据type类型获取取消时的st
	 * 
	 * @return
	 */
	private static String getCancelStat() {
		String st = null;
		// For any type other than ONE or TWO the result is null and close reports nothing.
		if (currentDialogType == DialogType.TWO) {
			st = "st_exitdialog_ng_cancel_c";
		} else if (currentDialogType == DialogType.ONE) {
			st = "st_exitdialog_normal_cancel_c";
		}
		return st;
	}

	/**
	 * 根据type类型获取退出时的st
	 * 
	 * @return
	 */
	private static String getExitStat() {
		String st = null;
		if (currentDialogType == DialogType.TWO) {
			st = "st_exitdialog_ng_exit_c";
		} else if (currentDialogType == DialogType.ONE) {
			st = "st_exitdialog_normal_exit_c";
		}
		return st;
	}

	/**
	 * 根据type类型获取展示的st
	 * 
	 * @return
	 */
	private static String getShowStat() {
		String st = null;
		if (currentDialogType == DialogType.TWO) {
			st = "st_exitdialog_ng_p";
		} else if (currentDialogType == DialogType.ONE) {
			st = "st_exitdialog_normal_p";
		}
		return st;
	}
}
