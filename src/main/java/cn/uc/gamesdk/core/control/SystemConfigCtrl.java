/*
 * Fetches, caches and applies the SDK system configuration, a JSON object that tunes hosts, trust
 * domains, logging, switches, UI timings and many feature modules. A network pass runs through
 * requestSystemConfig and parseSystemConfig, and a local pass runs through
 * readSystemConfigFromLocal; both end in setSystemConfig, which hands the object to one parse
 * method per section. Static state is shared across threads: configState tracks the request,
 * configLock and configCallback let waitSystemConfigResult block until it finishes, and
 * configFromLocal tells later parsers where the data came from. writeToLocalFile stores a hash
 * alongside the cached file so readLocalFile can detect changes and fall back to bundled defaults.
 */
package cn.uc.gamesdk.core.control;

import android.text.TextUtils;

import cn.uc.gamesdk.bridge.TrustDomain;
import cn.uc.gamesdk.bridge.WebBridge;
import cn.uc.gamesdk.core.login.PasswordPolicy;
import cn.uc.gamesdk.core.config.BottomMenuConfigParser;
import cn.uc.gamesdk.core.config.IssuedConfigManager;
import cn.uc.gamesdk.core.config.RexConfCtrl;
import cn.uc.gamesdk.core.control2.RetinaCtrl;
import cn.uc.gamesdk.core.msgtips.MsgTipsConfig;
import cn.uc.gamesdk.core.event.EventReporter;
import cn.uc.gamesdk.core.event.ForegroundMonitor;
import cn.uc.gamesdk.core.msgaction.GameCenterAction;
import cn.uc.gamesdk.core.callback.ActivityDialogRegistry;
import cn.uc.gamesdk.core.callback.LoginUiConfig;
import cn.uc.gamesdk.core.view.advert.AdvertiseManager;
import cn.uc.gamesdk.core.view.floater.ActivityFloatView;
import cn.uc.gamesdk.core.view.notice.NoticeSwitchStore;
import cn.uc.gamesdk.core.view.tips.LoginTipsConfig;
import cn.uc.gamesdk.core.view.widget.config.ThirdPartyLoginConfig;
import cn.uc.gamesdk.core.view.widget.exdialog.ExitDialogCtrl;
import cn.uc.gamesdk.core.view.widget.loginwidget.b.PhoneQuickLogin;
import cn.uc.gamesdk.lib.config.AppConfig;
import cn.uc.gamesdk.lib.config.ConfigApplier;
import cn.uc.gamesdk.lib.config.SwitchConfig;
import cn.uc.gamesdk.lib.common.ToastUtil;
import cn.uc.gamesdk.lib.common.UrlParamUtil;
import cn.uc.gamesdk.lib.consts.UCLoginFaceType;
import cn.uc.gamesdk.lib.global.GlobalVars;
import cn.uc.gamesdk.lib.global.UniversalCallback;
import cn.uc.gamesdk.lib.log.Logger;
import cn.uc.gamesdk.lib.log.StatsReporter;
import cn.uc.gamesdk.lib.net.ApiClient;
import cn.uc.gamesdk.lib.net.ApiResponse;
import cn.uc.gamesdk.lib.net.RequestManager;
import cn.uc.gamesdk.lib.net.ServerUrls;
import cn.uc.gamesdk.lib.net.params.RequestParams;
import cn.uc.gamesdk.lib.net.tenrai.TenraiConfig;
import cn.uc.gamesdk.lib.net.tenrai.TenraiLogSwitch;
import cn.uc.gamesdk.lib.res.model.ResProject;
import cn.uc.gamesdk.lib.state.AppState;
import cn.uc.gamesdk.lib.state.SessionCache;
import cn.uc.gamesdk.lib.util.FileUtils;
import cn.uc.gamesdk.lib.util.IoUtil;
import cn.uc.gamesdk.lib.util.StringUtils;
import cn.uc.gamesdk.lib.util.hash.ByteHasher;
import cn.uc.gamesdk.lib.util.crypto.RsaUtils;
import cn.uc.gamesdk.lib.util.net.ConnectTimeoutConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * SystemConfigCtrl 系统配置控制器，负责获取、解析并应用下发的系统配置
 */
public class SystemConfigCtrl {

	private static final String TAG = "SystemConfigCtrl";

	/**
	 * Request lifecycle values for configState: requestSystemConfig moves it from STATE_NONE to
	 * STATE_REQUESTING and, in its finally block, to STATE_DONE.
	 */
	private static final int STATE_NONE = 0;
	private static final int STATE_REQUESTING = 1;
	private static final int STATE_DONE = 2;

	private static final String SYSTEM_CONFIG_FILE_NAME = "uc_systemConfig.json";
	private static final String EXIT_DIALOG_LAYOUT_FILE_NAME = "exitDialogLayoutConfig.json";
	/**
	 * Built during class initialisation from GlobalVars.context, so that context must be set
	 * before this class is first touched; otherwise loading the class fails.
	 */
	private static final String LOCAL_CONFIG_PATH = GlobalVars.context
			.getFilesDir().getAbsolutePath()
			+ File.separator
			+ SYSTEM_CONFIG_FILE_NAME;
	/**
	 * The %s is replaced by a sub-path, for example "config" gives
	 * "ucgamesdk/config/uc_systemConfig.json" and readLocalFile also fills it with a
	 * "ui/<name>/conf" path.
	 */
	private static final String RES_CONFIG_PATH_FORMAT = "ucgamesdk"
			+ File.separator
			+ "%s"
			+ File.separator
			+ SystemConfigCtrl.SYSTEM_CONFIG_FILE_NAME;

	/**
	 * SystemConfig 请求状态
	 */
	private static int configState = STATE_NONE;

	/**
	 * 用于在 SystemConfigCtrl.waitSystemConfigResult() 方法中等待 SystemConfig 请求结束的锁对象
	 */
	private static Object configLock = new Object();

	/**
	 * 用于结束 SystemConfigCtrl.waitSystemConfigResult()
	 * 中 configLock.wait();中的等待
	 */
	private static UniversalCallback<Boolean> configCallback = null;

	/**
	 * 记录当前应用的系统配置是否来自本地
	 */
	private static boolean configFromLocal = true;

	/**
	 * Keeps the first non-empty "si" value only: once AppState has a session id, later configs
	 * cannot replace it, and a missing or empty value is ignored.
	 */
	private static void parseSessionIdConfig(JSONObject data) {
		if (!AppState.hasSessionId()) {
			String si = data.optString("si", "");
			if (StringUtils.isNotEmpty(si)) {
				AppState.setSessionId(si);
			}
		}
	}

	/**
	 * getJSONObject throws JSONException when "msgTips" exists but is not an object; the exception
	 * propagates up to setSystemConfig's catch.
	 */
	private static void parseMsgTips(JSONObject jsonObject)
			throws JSONException {
		if (jsonObject.has("msgTips")) {
			jsonObject = jsonObject.getJSONObject("msgTips");
			if (jsonObject != null) {
				MsgTipsConfig.setMsgTipsConfig(jsonObject);
			}
		}
	}

	/**
	 * Runs after configFromLocal has been set by the caller of setSystemConfig, so a local config
	 * missing the node does nothing, while a network config missing it triggers a background byKey
	 * fetch.
	 */
	private static void parseNavigationConfig(JSONObject jsonObject) {
		Logger.debug(TAG, "parseNavigationConfig", "");
		if (jsonObject.has("navigationConfig")) {
			JSONObject navigation = jsonObject
					.optJSONObject("navigationConfig");
			if (null == navigation) {
				Logger.debug(TAG, "parseNavigationConfig", "下发的导航数据为空");
			} else {
				BottomMenuConfigParser.saveNavigationConfig(navigation
						.toString());
			}
		} else {
			if (!configFromLocal) {
				Logger.debug(TAG, "parseNavigationConfig",
						"systemConfig未下发导航数据，通过byKey获取");
				// The byKey fetch does a blocking network call, so it runs on its own thread and
				// the parse chain continues without waiting for it.
				new Thread() {
					@Override
					public void run() {
						JSONObject navigation = synGetNavigationConfigByKey();
						if (null == navigation) {
							Logger.debug(TAG, "parseNavigationConfig",
									"通过bykey单独去获取的导航数据失败");
						} else {
							BottomMenuConfigParser
									.saveNavigationConfig(navigation.toString());
						}
					}
				}.start();
			}
		}
	}

	/**
	 * Only a JSON array under "strings" is saved, stored as the text of "strings.json"; any other
	 * value type is skipped silently.
	 */
	private static void parseStrings(JSONObject jsonObject) {
		Logger.debug(TAG, "parseStrings", "");
		if (jsonObject.has("strings")) {
			JSONArray strings = jsonObject.optJSONArray("strings");
			if (null != strings) {
             IssuedConfigManager.getInstance().saveConfigFile("strings.json", strings.toString());
			}
		}
	}

	/**
	 * Only the "loopTime" sub-object is forwarded, and it may be null when that key is missing.
	 */
	private static void parsePhoneLoginConfig(JSONObject jsonObject) {
		Logger.debug(TAG, "parsePhoneLoginConfig", "");
		if (jsonObject.has("phoneLoginConfig")) {
			JSONObject phoneLoginConfig = jsonObject
					.optJSONObject("phoneLoginConfig");
			if (phoneLoginConfig != null) {
				PhoneQuickLogin.applyConfig(phoneLoginConfig
						.optJSONObject("loopTime"));
			}
		}
	}

	/**
	 * The whole object is passed on, so PhoneQuickLogin reads the "phoneLoginSwitch" value itself.
	 */
	private static void parseDisablePhoneLogin(JSONObject jsonObject) {
		Logger.debug(TAG, "parseDisablePhoneLogin", "");
		if (jsonObject.has("phoneLoginSwitch")) {
			PhoneQuickLogin.applyPhoneLoginSwitch(jsonObject);
		}

	}

	private static void parseOrientConfig(JSONObject jsonObject) {
		Logger.debug(TAG, "parseOrientConfig", "");
		OrientationCtrl.applyOrientConfig(jsonObject);
	}
	
	/**
	 * A non-empty server array becomes the cache and is written to disk; an absent, non-array or
	 * empty value falls back to whatever was stored locally before.
	 */
	private static void parseOperatorConfig(JSONObject jsonObject) {
		if (jsonObject.has("operatorConfig")) {
			OperatorSmsCtrl.operatorCache = jsonObject.optJSONArray("operatorConfig");
			if (OperatorSmsCtrl.operatorCache == null || OperatorSmsCtrl.operatorCache.length() <= 0) {
				OperatorSmsCtrl.operatorCache = OperatorSmsCtrl.readLocalOperatorConfig();
			} else {
				OperatorSmsCtrl.writeOperatorConfig(jsonObject.optJSONArray("operatorConfig"));
			}
		} else {
			OperatorSmsCtrl.operatorCache = OperatorSmsCtrl.readLocalOperatorConfig();
		}
	}

	/**
	 * Fetches only the "floatConfig" section via syncSystemConfigByKey on a background thread,
	 * allowing up to tryCount failed requests before giving up.
	 */
	public static void asyncGetFloatMenuConfig(final int tryCount) {
		Logger.debug(TAG, "asyncGetFloatMenuConfig", "启动用于获取悬浮菜单配置的异步任务，尝试次数限制："+tryCount);
		new Thread("asyncGetFloatMenuConfigThread"){
			@Override
			public void run() {
				JSONObject systemConfigFloatConfig = syncSystemConfigByKey("floatConfig", tryCount);
				if (systemConfigFloatConfig!=null) {
					Logger.debug(TAG, "asyncGetFloatMenuConfig", "syncSystemConfigByKey获取成功，内容："+systemConfigFloatConfig.toString());
					try {
						JSONObject jsonObject=null;
						// The byKey response nests the section under "clientConfig", and
						// parseFloatConfig expects the object that contains "floatConfig", so
						// clientConfig itself is passed.
						if(systemConfigFloatConfig.has("clientConfig")){
							jsonObject = systemConfigFloatConfig.optJSONObject("clientConfig");
                            parseFloatConfig(jsonObject);
						}
						} catch (Exception e) {
						Logger.report(TAG, "asyncGetFloatMenuConfig", "json",
								"数据解析错误", e, 3,
								"core_4.0.6");
					}
				}
			}
		}.start();
		
	}

	/**
	 * Only reached for a successful response; configFromLocal is cleared before setSystemConfig so
	 * parseNavigationConfig knows the data is from the network.
	 */
	private static void parseSystemConfig(final ApiResponse response) {
		try {
			JSONObject data = response.getData();
			parseSessionIdConfig(data);
			configFromLocal = false;
			setSystemConfig(data);
		} catch (Exception e) {
			Logger.report(TAG, "parseSystemConfig", "json",
					"数据解析错误", e, 3,
					"core_4.0.6");
		}
	}

	/**
	 * Always invokes the callback exactly once on a background thread, passing the fixed code -2
	 * and either the "clientConfig.notice.data" array as text or null when any level is missing or
	 * parsing fails.
	 */
	public static void asyncGetNoticeConfig(final UniversalCallback<String> callback) {
		
		new Thread() {
			@Override
			public void run() {
				    String noticeConfig = null;
				    JSONObject systemConfigNoticeConfig = syncSystemConfigByKey("notice", 1);
				    try {
				    	if (systemConfigNoticeConfig != null) {
				    		if (systemConfigNoticeConfig.has("clientConfig")) {
					    		JSONObject jsonObject = systemConfigNoticeConfig.getJSONObject("clientConfig");
					    		if (jsonObject != null) {
					    			if (jsonObject.has("notice")) {
					    				JSONObject noticeJsonObject = jsonObject.getJSONObject("notice");
					    				if (noticeJsonObject != null) {
					    					if (noticeJsonObject.has("data")) {
					    						noticeConfig = noticeJsonObject.getJSONArray("data").toString();
					    					}
					    				}
					    			}
					    		}
					    	}
				    	}
					} catch (JSONException e) {
						Logger.error(TAG, "asyncGetAdvertiseConfig", "解析Notice配置失败");
					}
					Logger.debug(TAG, "asyncGetAdvertiseConfig", "noticeConfig："+noticeConfig);
                    callback.callback(-2, noticeConfig);
			}

		}.start();
	}
	
	/**
	 * Writes on a background thread: the old file is deleted and recreated, so a reader at the
	 * same time may see a missing or partly written file.
	 */
	private static void saveExitDialogLayoutConfig(final String json) {
		new Thread("saveConfigToFile") {
			@Override
			public void run() {
				String path = GlobalVars.context.getFilesDir() + File.separator
						+ EXIT_DIALOG_LAYOUT_FILE_NAME;
				FileOutputStream fos = null;
				File file = null;
				try {
					file = new File(path);
					if (file.exists()) {
						file.delete();
					}

					file.createNewFile();
					byte[] buffer = json.getBytes();
					fos = new FileOutputStream(file);
					fos.write(buffer);
					fos.flush();
				} catch (Exception e) {
					Logger.report(TAG, "saveFile", "io", 
							"无法将 " + json + " 写入到" + path + "的文件中", 
									e, 2, AppConfig.version);
				} finally {
					if (fos != null) {
						try {
							fos.close();
						} catch (IOException e) {
							Logger.debug(TAG, "saveConfigToFile", "关闭流错误");
						}
					}
				}
			}
		}.start();
	}
	
	/**
	 * 
	* <p>Description: 将系统配置写到本地文件中，并记录文件摘要</p>
	* 
	* @param data
	 */
	public static void writeToLocalFile(final JSONObject data) {
		// The hash is computed from the file as written rather than from the in-memory JSON, so
		// isLocalFileModified compares like with like on the next start.
		new Thread("writeToLocalFile") {
			@Override
			public void run() {
				FileUtils.writeFile(LOCAL_CONFIG_PATH, data.toString());

				FileInputStream fis = null;
				try {
					// If the written file cannot be opened it is deleted, which makes the next
					// isLocalFileModified call report it as modified and fall back to default
					// config.
					fis = new FileInputStream(new File(LOCAL_CONFIG_PATH));
					AppState.setConfigHash(ByteHasher.hash(fis));
				} catch (FileNotFoundException e) {
					// 无法打开文件时删除该文件
					if (!new File(LOCAL_CONFIG_PATH).delete()) {
						Logger.report(TAG,"writeToLocalFile","resource", LOCAL_CONFIG_PATH +"文件删除失败",e,3,"core_4.0.6");
					}
				} finally {
					if (fis != null) {
						try {
							fis.close();
						} catch (IOException e) {
							Logger.error(TAG, "writeToLocalFile", "关闭文件流时出现异常");
						}
					}
				}
			}
		}.start();
	}
	
	/**
	 * 
	* <p>Description: 解析Host配置</p>
	* 
	* @param jsonObject
	* @param clientConfigJsonObject
	* @throws JSONException
	 */
	private static void parseHostConfig(JSONObject jsonObject,
			JSONObject clientConfigJsonObject) throws JSONException {
		// A "host" array inside clientConfig wins over the top-level one; when neither exists
		// getJSONArray throws and the remaining parse steps in setSystemConfig are skipped.
		JSONArray hostConfig = null;
		if(clientConfigJsonObject.has("host")) {
			hostConfig = clientConfigJsonObject.getJSONArray("host");
		} else {
			hostConfig = jsonObject.getJSONArray("host");
		}
		
		// In debug mode "host_debug" replaces whichever host list was chosen above, for example
		// when both "host" and "host_debug" are present, only the debug entries are registered.
		if(GlobalVars.debugMode && clientConfigJsonObject.has("host_debug")) {
			Logger.debug(TAG, "parseHostConfig", "使用hostDebug参数");
			hostConfig = clientConfigJsonObject.getJSONArray("host_debug");
		}
		int length = hostConfig.length();
		JSONObject hObj = null;
		String scope = null;
		String url = null;
		// Each entry must carry both "scope" and "url"; a missing field throws JSONException and
		// leaves the earlier entries already registered.
		for (int i = 0; i < length; i++) {
			hObj = hostConfig.getJSONObject(i);
			scope = hObj.getString("scope");
			url = hObj.getString("url");
			ServerUrls.setHost(scope, url);
		}
	}
	
	/**
	 * 
	 * Description: 判断SI是否存在，或者调system.config同步请求判断服务器是否成功返回SI，返回true时，SI必然存在
	 */
	public static synchronized boolean waitSystemConfigResult() {
		// A session id already present means a config with "si" was applied before, so no request
		// or wait is needed.
		if (AppState.hasSessionId() ) {
			return true;
		}
		
		Logger.debug(TAG, "waitSystemConfigResult", "尚未获得si");
		if (SystemConfigCtrl.isSystemConfigRequesting()) {
			// SI不存在，且SystemConfig当前正在请求中
			try {
				Logger.debug(TAG, "waitSystemConfigResult",
						"SystemConfig 请求正在进行中");
				// A fresh lock and callback are installed so that requestSystemConfig's finally
				// block, which calls configCallback, wakes this thread through notify on the same
				// lock.
				configLock = new Object();
				configCallback = new UniversalCallback<Boolean>() {
					@Override
					public void callback(Integer code, Boolean data) {
						onResult(code, data);
					}
					public void onResult(Integer code, Boolean data) {
						synchronized (configLock) {
							configLock.notify();
						}
					}
				};
				// The state is re-checked while holding the lock: the callback notifies under the
				// same lock, so either the request is seen as done here or the notify arrives
				// after wait has started and is not lost.
				synchronized (configLock) {
					if (SystemConfigCtrl.isSystemConfigRequesting()) {
						// 请求可能已在此前完成，此时无需等待
						configLock.wait();
					}
				}
				//如果结束后没有si,手动进行请求
				if(!AppState.hasSessionId()) {
					requestSystemConfig();
				}
			} catch (Exception e) {
				Logger.report(TAG, "waitSystemConfigResult",
						"INNER", e.getMessage(), e,
						3, "core_4.0.6");
			}
		} else {
			Logger.debug(TAG, "waitSystemConfigResult",
					"没有正在进行的 SystemConfig 请求");
			/**
			 * 由于SI不存在，且尚未发起请求，所以我们在此时主动发起请求
			 */
			requestSystemConfig();
		}
		// The return value reflects only whether a session id now exists, not whether the last
		// request succeeded.
		boolean isExistSi = AppState.hasSessionId();
		Logger.debug(TAG, "waitSystemConfigResult", "已完成 SystemConfig 请求, isExistSi="
				+ isExistSi);
		return isExistSi;
	}
	
	/**
	 * 通过key获取单独配置
	 * 
	 * @param key
	 * @param tryCount
	 * @return
	 */
	private static synchronized JSONObject syncSystemConfigByKey(final String key, final int tryCount) {
		// Recursion bound: each failed attempt calls again with tryCount - 1, so for tryCount 3
		// there are at most three posts before null is returned; tryCount 0 or less returns null
		// at once.
		if (tryCount <= 0) {
			Logger.debug(TAG, "syncSystemConfigByKey", "syncSystemConfigByKey失败尝试次数已经超出限制，结束任务");
			return null;
		}
		Logger.debug(TAG, "syncSystemConfigByKey", "尝试syncSystemConfigByKey：" + tryCount);

		ApiResponse response = null;
		RequestParams params = new RequestParams();
		params.setDebugMode(GlobalVars.debugMode);
		params.setKey(key);
		// A cached successful "system.config" response is reused only if it already contains the
		// requested key; otherwise a dedicated "system.configByKey" request is posted.
		ApiResponse systemConfigResponse = RequestManager.getInstance().getCachedResponse("system.config", false);
		
		if (systemConfigResponse != null && systemConfigResponse.isSuccess()) {
			JSONObject jsonObject = systemConfigResponse.getData();
			if (jsonObject != null && jsonObject.has(key)) {
				response = systemConfigResponse;
			}
		}
		if (response == null) {
			response = ApiClient.post(ServerUrls.getApiUrl(), "system.configByKey", params, false, "core_4.0.6");
		}

		// The full response data is returned, so callers look up "clientConfig" and then the key
		// inside it themselves.
		if (response.isSuccess()) {
			return response.getData();
		} else {
			return syncSystemConfigByKey(key, tryCount - 1);
		}
	}

	/**
	 * 
	* <p>Description: 解析可信域名配置</p>
	* 
	* @param jsonObject
	* @param clientConfigJsonObject
	* @throws JSONException
	 */
	private static void parseTrustDomain(JSONObject jsonObject, JSONObject clientConfigJsonObject) 
			throws JSONException {
		JSONArray trustDomain = null;
		// The clientConfig array wins over the top-level one; the shared list is cleared and
		// refilled only when an array is found, so a config without this node keeps the previous
		// domains.
		if(clientConfigJsonObject.has("trustDomain")) {
			trustDomain = clientConfigJsonObject.optJSONArray("trustDomain");
		} else {
			trustDomain = jsonObject.optJSONArray("trustDomain");
		}
		if (trustDomain != null) {
			TrustDomain.trustDomainList.clear();
			int len = trustDomain.length();
			// getString throws on a non-string entry, leaving the list partly filled and stopping
			// the rest of setSystemConfig.
			for (int i = 0; i < len; i++) {
				TrustDomain.trustDomainList.add(trustDomain.getString(i));
			}
		}
	}
	
	/**
	 * Synchronized on the class, so concurrent callers run one request at a time; the state and
	 * callback updates happen in finally, so they also run when the request throws.
	 */
	public static synchronized boolean requestSystemConfig() {
		// 修改当前状态为正在请求
		configState = STATE_REQUESTING;

		try {
			RequestParams params = new RequestParams();
			params.setDebugMode(GlobalVars.debugMode);
			// Decides whether this request should be cached through SessionCache; the same flag is
			// passed to the post and controls whether SessionCache.save runs after success.
			boolean isFile = SessionCache.needCache(ToastUtil.getContext());

			// A cached successful response avoids a network call; a missing or failed cache entry
			// falls through to a fresh post.
			ApiResponse response = RequestManager.getInstance().getCachedResponse("system.config", false);

			// 尝试缓存的system.config失败，从网络重新读取
			if (response == null || !response.isSuccess()) {
				response = ApiClient.post(ServerUrls.getApiUrl(), "system.config", params, isFile, "core_4.0.6");
			}
			if (response.isSuccess()) {
				if (isFile) {
					SessionCache.save();
				}
				parseSystemConfig(response);
			}

			// A failed response leaves all previously applied config untouched and simply returns
			// false.
			return response.isSuccess();
		} finally {
			// 修改当前状态为已经请求完成
			configState = STATE_DONE;
			if (configCallback != null) {
				// Reports whether a session id exists so that waitSystemConfigResult, when it is
				// waiting, is released.
				configCallback.callback(0, AppState.hasSessionId());
			}
		}
	}

	/**
	 * configFromLocal is set before applying so parseNavigationConfig will not start a network
	 * fetch for data that came from disk or bundled defaults.
	 */
	public static void readSystemConfigFromLocal() {
		Logger.debug(TAG, "readSystemConfigFromLocal", "read systemConfig from local");
		JSONObject jsonObject = readLocalFile();
		if (null != jsonObject) {
			configFromLocal = true;
			setSystemConfig(jsonObject);
		} else {
			// 无法读取本地配置时，标记初始化未成功
			GlobalVars.initSucceeded = false;
			StatsReporter.record("LW_INIT_FAIL_SYSTEMCONFIG_LOCAL");
		}
	}
	/**
	 * 应用系统配置数据
	 * @param data
	 */
	private static void setSystemConfig(JSONObject data) {
		// Any exception thrown by one parse step is caught here, so the steps after it in the
		// sequence are skipped while the ones before it keep their effect.
		try {
			if (data == null) {
				Logger.report(TAG, "setSystemConfig", "resource",
						"systemConfig 返回的data为null",
						null, 63, "core_4.0.6");
			} else {
				JSONObject jsonObject = null;
				// When a "clientConfig" object exists, most parsers read it; parsers given both
				// objects prefer the clientConfig value and fall back to the top level. Without
				// clientConfig both arguments are the same object.
				if (data.has("clientConfig")) {
					jsonObject = data.optJSONObject("clientConfig");
				} else {
					jsonObject = data;
				}
				Logger.debug(TAG, "setSystemConfig", jsonObject.toString());
				// Game id is read from the top-level data only, never from clientConfig.
				parseGameId(data);
				parseConnectTimeout(jsonObject);
				// Runs before the host and trust-domain steps, so a malformed "tenrai" node stops
				// those later steps as well.
				parseTenrai(jsonObject);
				
				parseClientConfig(jsonObject);
				parseHostConfig(data, jsonObject);
				parseTrustDomain(data, jsonObject);
				parseTrustDownloadDomain(data, jsonObject);
				parseLogConfig(data, jsonObject);
				parseAppCacheConfig(data, jsonObject);
				// On the network path this repeats the call in parseSystemConfig; the second call
				// does nothing once a session id was set, but it also covers the local path.
				parseSessionIdConfig(data);
				parseAdvertise(jsonObject);
				parseNoticeSwitch(jsonObject);
				parseSubmitEvents(jsonObject); 
				parseEventInterval(jsonObject);  
				parseUpdateNineGame(jsonObject);
				parseRetinaSwitch(jsonObject);
				parseAntiHijackSwitch(jsonObject);
			}
		} catch (Exception e) {
			 Logger.report(TAG, "setSystemConfig", "json",
						data.toString(), null, 62,
						"core_4.0.6");
		}
	}
	/**
	 * Unlike parseTrustDomain, the list is always cleared first, and when no array is configured
	 * two built-in default domains are added, so the list is never left empty.
	 */
	private static void parseTrustDownloadDomain(JSONObject jsonObject,
			JSONObject clientConfigJsonObject) throws JSONException {
		JSONArray trustDownloadDomain = null;
		if(clientConfigJsonObject.has("trustDownloadDomain")) {
			trustDownloadDomain = clientConfigJsonObject.optJSONArray("trustDownloadDomain");
		} else {
			trustDownloadDomain = jsonObject.optJSONArray("trustDownloadDomain");
		}
		TrustDomain.trustDownloadDomainList.clear();
		if (trustDownloadDomain != null) {
			int len = trustDownloadDomain.length();
			for (int i = 0; i < len; i++) {
				TrustDomain.trustDownloadDomainList.add(trustDownloadDomain.getString(i));
			}
		} else {
			TrustDomain.trustDownloadDomainList.add("uc.cn");
			TrustDomain.trustDownloadDomainList.add("9game.cn");
		}
	}
	private static void parseRetinaSwitch(JSONObject jsonObject) {
		// Any value other than 1, including a missing key, disables the feature.
		RetinaCtrl.enabled = jsonObject.optInt("retinaSwitch", 0) == 1;
	}

	/**
	 * The clientConfig "log" object wins over the top-level one; nothing changes, and upload is
	 * not started, when neither is an object.
	 */
	private static void parseLogConfig(JSONObject jsonObject,
			JSONObject clientConfigJsonObject) throws JSONException {
		JSONObject logCfg = null;
		if(clientConfigJsonObject.has("log")) {
			logCfg = clientConfigJsonObject.optJSONObject("log");
		} else {
			logCfg = jsonObject.optJSONObject("log");
		}
		Logger.debug(TAG, "parseLogConfig", "logCfg = " + (logCfg != null? logCfg.toString(): ""));
		if (logCfg != null) {
			int size = logCfg.optInt("size", 10);
			int uploadFlag = logCfg.optInt("upload", 1);
			int level = logCfg.optInt("level", 0);
			
			// An upload flag of 0 sets the flags to 0; otherwise the level is used as the flags,
			// for example upload 1 and level 3 gives setLogUploadFlags(3). Defaults are size 10,
			// upload 1, level 0.
			if( uploadFlag == 0) {
				UploadLogController.setLogUploadFlags(uploadFlag);
			} else {
				UploadLogController.setLogUploadFlags(level);
			}
			UploadLogController.setLogSizeLimitMb(size);
			UploadLogController.startLogUpload();
		}
	}
	
	/**
	 * 
	* <p>Description: 判断SystemConfig是否正在请求中</p>
	* 
	* @return
	 */
	public static boolean isSystemConfigRequesting() {
		// Only the requesting state returns true; both never-started and finished return false.
		return configState == STATE_REQUESTING;
	}
	
	private static void parseAntiHijackSwitch(JSONObject jsonObject) {
		// Defaults to 1 when the key is missing.
		SwitchConfig.setSwitch("antiHijackSwitch", 
				jsonObject.optInt("antiHijackSwitch", 1));
	}

	private static void parseAppCacheConfig(JSONObject jsonObject,
			JSONObject clientConfigJsonObject) throws JSONException {
		// The top-level "appCache" must exist for anything to happen; a clientConfig value then
		// replaces it, so a key present only in clientConfig is ignored.
		if (jsonObject.has("appCache")) {
			int appCache = jsonObject.optInt("appCache", 0);
			if(clientConfigJsonObject.has("appCache")) {
				appCache = clientConfigJsonObject.optInt("appCache", 0);
			}
			Logger.debug(TAG, "parseAppCacheConfig", "appCache = " + appCache);
			AppState.setAppCache(appCache);
			// A value of 1 also clears the WebView cache; failures there are reported and do not
			// stop the parse chain.
			if (appCache == 1) {// 配置要求清除缓存时，清除WebView缓存
				try {
					WebBridge.clearWebviewCache(ToastUtil.getContext());
				} catch (Exception e1) {
					Logger.report(TAG, "parseAppCacheConfig",
							"INNER", e1.getMessage(), e1,
							3, "core_4.0.6");
				}
			}
		}
	}

	private static void parseNoticeSwitch(JSONObject jsonObject) {
		Logger.debug(TAG, "parseNoticeSwitch", "");
		// optBoolean yields false for values it cannot read as a boolean, so each key maps to true
		// only for true or "true"; the whole map replaces the stored one.
		if (jsonObject.has("noticeSwitch")) {
			JSONObject noticeSwitch = jsonObject.optJSONObject("noticeSwitch");
			Iterator<?> iterator = noticeSwitch.keys();
			HashMap<String, Boolean> enableMap = new HashMap<String, Boolean>();
			while (iterator.hasNext()) {
				String key = (String) iterator.next();
				enableMap.put(key, noticeSwitch.optBoolean(key));
			}
			NoticeSwitchStore.setExistMap(enableMap);
		}
	}

	private static void parseAdvertise(JSONObject jsonObject) {
		if (jsonObject.has("advertisementConfig")) {
			JSONArray advConfig = jsonObject.optJSONArray("advertisementConfig");
			Logger.debug(TAG, "parseAdvertise", "advConfig:" + advConfig);
			// The array may be null when the node is not an array, and that null is passed on as
			// is.
			AdvertiseManager.saveAdvConfig(advConfig);
		} else {
			Logger.debug(TAG, "parseAdvertise", "advertisementConfig 节点未下发");
		}
	}

	/**
	 * 读取本地缓存的系统配置
	 * 
	 */
	private static JSONObject readLocalFile() {
		// Returns null when no source can be opened or the content is not valid JSON; the stream
		// is always closed in finally.
		String jsonStr = "";
		InputStream inputStr = null;
		JSONObject jsonObject = null;
		try {
			// 本地文件不存在或被修改过时，改从资源中读取默认配置
			if (isLocalFileModified()) {
				try {
					ResProject curRexProject = RexConfCtrl.getProjectByName(GlobalVars.resFlag);
					if (null == curRexProject) {
						throw new IOException("no curRexProject");
					}
					String uiVersion = curRexProject.getName();
					// For a project named "v1" this opens
					// "<filesDir>/ucgamesdk/ui/v1/conf/uc_systemConfig.json"; any IOException,
					// including the missing-project case thrown above, falls back to the bundled
					// asset "ucgamesdk/config/uc_systemConfig.json".
					String filePath = GlobalVars.context.getFilesDir() + 
							File.separator + String.format(RES_CONFIG_PATH_FORMAT, "ui" + File.separator + uiVersion
									+ File.separator + "conf");
					inputStr = new FileInputStream(filePath);
				} catch (IOException e) {
					Logger.debug(TAG, "readLocalFile", "从渠道资源读取默认systemConfig信息失败，改从默认位置读取");
					inputStr = ToastUtil.openAsset(String.format(RES_CONFIG_PATH_FORMAT, "config"));
				}
			} else {
				inputStr = new FileInputStream(new File(LOCAL_CONFIG_PATH));
			}
			
			if (inputStr != null) {
				byte[] buff = IoUtil.readBytes(inputStr);
				// The raw bytes go through ByteHasher.decode before JSON parsing, so the stored
				// file is read in the form writeToLocalFile produced.
				jsonStr = ByteHasher.decode(buff);
				jsonObject = new JSONObject(jsonStr);
			}
		} catch (FileNotFoundException e) {
			Logger.report(TAG, "readLocalFile", "io", SYSTEM_CONFIG_FILE_NAME + " 文件不存在", e, 2,
					"core_4.0.6");
		} catch (IOException e) {
			Logger.report(TAG, "readLocalFile", "io", SYSTEM_CONFIG_FILE_NAME
					+ " 文件不存在", e, 2, "core_4.0.6");
		} catch (JSONException e) {
			Logger.report(TAG, "readLocalFile", "json", "读取"
					+ SYSTEM_CONFIG_FILE_NAME + "文件后，转换成JSON对象错误，转化前的内容为 = "
					+ jsonStr, null, 2,
					"core_4.0.6");
		} finally {
			IoUtil.close(inputStr);
		}
		return jsonObject;
	}
	/**
	 * 
	* <p>Description: 解析静态配置信息</p>
	* 
	* @param jsonObject
	* @throws JSONException
	 */
	private static void parseClientConfig(JSONObject jsonObject)
			throws JSONException {
		// ConfigApplier.apply runs first; the fields below then apply their own range checks and
		// defaults.
		ConfigApplier.apply(jsonObject);
		// Non-positive values are rejected and reported.
		if (jsonObject.has("apiLimitPeriod")) {
			int apiLimitCount = jsonObject.optInt("apiLimitPeriod",
					GlobalVars.apiLimitPeriod);
			if (apiLimitCount > 0) {
				GlobalVars.apiLimitPeriod = apiLimitCount;
			} else {
				Logger.report(TAG, "parseClientConfig", "json",
						"apiLimitPeriod = " + apiLimitCount, null,
						62, "core_4.0.6");
			}
		}
		if (jsonObject.has("apiLimitCount")) {
			int apiLimitCount = jsonObject.optInt("apiLimitCount",
					GlobalVars.apiLimitCount);
			if (apiLimitCount > 0) {
				GlobalVars.apiLimitCount = apiLimitCount;
			} else {
				Logger.report(TAG, "parseClientConfig", "json",
						"apiLimitCount = " + apiLimitCount, null,
						62, "core_4.0.6");

			}
		}
		
		if (jsonObject.has("firstTipsDispalyTime")) {
			int firstTipsDispalyDelay = jsonObject.optInt("firstTipsDispalyTime",
					GlobalVars.firstTipsDispalyDelay);
			if (firstTipsDispalyDelay > 0) {
				GlobalVars.firstTipsDispalyDelay = firstTipsDispalyDelay;
			} else {
				Logger.report(TAG, "parseClientConfig", "json",
						"firstTipsDispalyTime = " + firstTipsDispalyDelay, null,
						62, "core_4.0.6");
			}
		}
		if (jsonObject.has("getTipsInfoTime")) {
			int getTipsInfoDelay = jsonObject.optInt("getTipsInfoTime",
					GlobalVars.getTipsInfoDelay);
			if (getTipsInfoDelay > 0) {
				GlobalVars.getTipsInfoDelay = getTipsInfoDelay;
			} else {
				Logger.report(TAG, "parseClientConfig", "json",
						"getTipsInfoTime = " + getTipsInfoDelay, null,
						62, "core_4.0.6");
			}
		}
		if (jsonObject.has("getMsgInterval")) {
			int getMsgInterval = jsonObject.optInt("getMsgInterval",
					GlobalVars.getMsgInterval);
			// Unlike the other intervals, zero is accepted here; only negative values are
			// rejected.
			if (getMsgInterval >= 0) {
				GlobalVars.getMsgInterval = getMsgInterval;
			} else {
				Logger.report(TAG, "parseClientConfig", "json",
						"getMsgInterval = " + getMsgInterval, null,
						62, "core_4.0.6");
			}
		}
		if (jsonObject.has("tipsShowBlankPeriod")) {
			int tipsShowInterval = jsonObject.optInt("tipsShowBlankPeriod",
					GlobalVars.tipsShowInterval);
			if (tipsShowInterval > 0) {
				GlobalVars.tipsShowInterval = tipsShowInterval;
			} else {
				Logger.report(TAG, "parseClientConfig", "json",
						"tipsShowBlankPeriod = " + tipsShowInterval, null,
						62, "core_4.0.6");
			}
		}
		if (jsonObject.has("loginUISwitchByUC")) {//登录界面类型配置
			int loginUiSwitch = jsonObject.optInt("loginUISwitchByUC",0);
			// The number is matched against enum ordinals, for example a value equal to
			// USE_WIDGET's ordinal selects USE_WIDGET; any unmatched number selects DEFAULT.
			if(UCLoginFaceType.USE_STANDARD.ordinal() == loginUiSwitch){
				LoginUiConfig.loginFaceTypeSecondary = UCLoginFaceType.USE_STANDARD;
			}else if(UCLoginFaceType.USE_WIDGET.ordinal() == loginUiSwitch){
				LoginUiConfig.loginFaceTypeSecondary  = UCLoginFaceType.USE_WIDGET;
			}else{//默认
				LoginUiConfig.loginFaceTypeSecondary  = UCLoginFaceType.DEFAULT;
			}

		}
		// A config without "resetUI" resets the stored value to 0 instead of keeping the previous
		// one; getInt throws on non-numeric values.
		if (jsonObject.has("resetUI")) {
			AppState.setResetUi(jsonObject.getInt("resetUI"));
		} else {
			AppState.setResetUi(0);
		}
		if (jsonObject.has("sendUserAliveInterval")) {
			HeartBeatController.setHeartbeatInterval(jsonObject.optInt("sendUserAliveInterval", HeartBeatController.DEFAULT_INTERVAL));
		} else {
			// Without a configured interval the heartbeat uses the value kept in AppState.
			HeartBeatController.setHeartbeatInterval(AppState.getUserAliveInterval());
		}
		// A non-empty key is set and persisted; an empty key is only reported and the current key
		// stays; a missing key is reported and the default key is used.
		if (jsonObject.has("securityKey")) {
			String secKey = jsonObject.optString("securityKey", "");
			if (!TextUtils.isEmpty(secKey)) {
				RsaUtils.setSecurityKey(secKey);
				RsaUtils.saveSecurityKey();
			} else {
				Logger.report(TAG, "parseClientConfig",  "unknown", "密钥未下发",  null,
						62, "core_4.0.6"); 
			}
		} else {
			Logger.report(TAG, "parseClientConfig",  "unknown", "密钥未下发",  null,
					62, "core_4.0.6"); 
			RsaUtils.useDefaultKey();
		}
		if(jsonObject.has("floatHidden")) {
			// Negative or missing values become 0; only exactly 1 hides the button, so 2 leaves it
			// visible.
			int floatHidden = jsonObject.optInt("floatHidden", -1);
			if(floatHidden < 0) {
				Logger.report(TAG, "parseClientConfig",  "", "是否隐藏悬浮按钮配置错误",  null,
						62, "core_4.0.6"); 
				floatHidden = 0;
			}
			ActivityDialogRegistry.hiddenByConfig = floatHidden == 1;
		}
		if(jsonObject.has("loginTipsShowTime")) {
			// Negative values are replaced by 3 before being passed to setShowCount.
			int loginTipsShowTime = jsonObject.optInt("loginTipsShowTime", -1);
			if(loginTipsShowTime < 0) {
				Logger.report(TAG, "parseClientConfig",  "", "自动登录tips显示时间配置错误",  null,
						62, "core_4.0.6"); 
				loginTipsShowTime = 3;
			}
			LoginTipsConfig.setShowCount(loginTipsShowTime);
		}
		// The sub-parsers run in this order and share the parent try in setSystemConfig, so an
		// exception in one skips every later one, for example a bad "urlAppendParams" skips the
		// message tips and float config.
		parsePasswordUpdateConfig(jsonObject);
		parseSwitchConfig(jsonObject);
		parseUrlAppendParams(jsonObject);  
		parseThirdPartyConfig(jsonObject);
		parseExitDialogLayoutConfig(jsonObject);
		parseExitDialogContentsConfig(jsonObject);
		parseMsgTips(jsonObject);
		parseFloatConfig(jsonObject);
		parseTenraiLogConfig(jsonObject);
		parseUrlPostParams(jsonObject);
		parseNavigationConfig(jsonObject);
		parseStrings(jsonObject);
		parsePhoneLoginConfig(jsonObject);
		parseDisablePhoneLogin(jsonObject);
		parseOrientConfig(jsonObject);
		parseCheckAppList(jsonObject);
		parseOperatorConfig(jsonObject);
	}
	
	private static void parseExitDialogContentsConfig(JSONObject jsonObject) {
		Logger.debug(TAG, "parseExitDialogContentsConfig", "");
		// Defaults to 1, so server contents are used unless the switch is explicitly set to
		// something else.
		final int useServerExitDialogContentSwitch = jsonObject.optInt("useServerExitdialogContentSwitch", 1);
		Logger.debug(TAG, "parseExitDialogContentsConfig", "useServerExitDialogContentSwitch:" + useServerExitDialogContentSwitch);
		if ( useServerExitDialogContentSwitch != 1) {
			/**
			 * 开关关闭，不使用接口所返回的数据;
			 */
			Logger.debug(TAG, "parseExitDialogContentsConfig", "不使用下发退出框内容");
		} else {
			/**
			 * 使用下发的退出框内容;
			 */
			JSONArray array  = jsonObject.optJSONArray("exitDialogContents");
			// optJSONArray gives null when "exitDialogContents" is missing or not an array, and
			// that null is passed on.
			ExitDialogCtrl.saveSimpleContentConfig(array);
		}
	}
	
	/**
	 * Returns false only when the file exists and its hash equals the one stored by
	 * writeToLocalFile; a missing file, an unopenable file or a different hash all count as
	 * modified.
	 */
	private static boolean isLocalFileModified() {
		boolean modified = true;
		File file = new File(LOCAL_CONFIG_PATH);
		if (file.exists()) {
			FileInputStream in = null;
			try {
				in = new FileInputStream(file);
				String md5 = ByteHasher.hash(in);
				if (StringUtils.isEqual(md5, AppState.getConfigHash())) {
					modified = false;
				}
			} catch (FileNotFoundException e) {
				Logger.debug(TAG, "isFileModified", LOCAL_CONFIG_PATH + "文件不存在");
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						Logger.error(TAG, "isFileModified", "关闭文件流时出现异常");
					}
				}
			}
		}
		return modified;
	}

	/**
	 * Makes a single attempt and returns the "clientConfig.navigationConfig" object, or null when
	 * the request fails or either level is missing.
	 */
	private static JSONObject synGetNavigationConfigByKey() {
		Logger.debug(TAG, "synGetNavigationConfigByKey", "");
		JSONObject result = null;

		JSONObject systemConfigNavigationConfig = syncSystemConfigByKey(
				"navigationConfig", 1);
		if (systemConfigNavigationConfig != null) {
			JSONObject jsonObject = systemConfigNavigationConfig
					.optJSONObject("clientConfig");
			if (null != jsonObject) {
				result = jsonObject
						.optJSONObject("navigationConfig");
			}
		}
		return result;
	}

	private static void parseExitDialogLayoutConfig(JSONObject jsonObject) {
		if (jsonObject.has("exitDialogLayout")) {
			JSONObject jObj = jsonObject.optJSONObject("exitDialogLayout");
			// An empty object is reported rather than saved, so the previously saved layout file
			// stays in place.
			if(jObj != null && jObj.length() > 0) {
				saveExitDialogLayoutConfig(jObj.toString());
				Logger.debug(TAG, "parseExitDialogLayoutConfig", jObj.toString());
			} else {
				Logger.report(TAG, "parseExitDialogLayoutConfig", 
						"json", "parseExitDialogLayoutConfig key is null", null, 
						62, "core_4.0.6");
			}
		} else {
			Logger.debug(TAG, "parseExitDialogConfig", "exitDialog 节点未下发");
		}
	}
	
	/**
	 * Defaults are disable 0, remind 6 and force 12; only exactly 1 disables updates.
	 */
	private static void parsePasswordUpdateConfig(JSONObject jsonObject) {
		if (jsonObject.has("randomPasswdUpdate")) {
			JSONObject obj = jsonObject.optJSONObject("randomPasswdUpdate");
			if(obj != null) {
				int disable = obj.optInt("disable", 0);
				int remind = obj.optInt("remind", 6);
				int force = obj.optInt("force", 12);
				Logger.debug(TAG, "parsePasswordUpdateConfig", obj.toString());
				if(disable == 1) {
					PasswordPolicy.setUpdateDisabled(true);
				} else {
					PasswordPolicy.setUpdateDisabled(false);
				}
				PasswordPolicy.setForcePeriod(force);
				PasswordPolicy.setRemindPeriod(remind);
			} else {
				Logger.report(TAG, "parsePasswordUpdateConfig", 
						"json", "parsePasswordUpdateConfig key is null", null, 
						62, "core_4.0.6");
			}
		} else {
			Logger.debug(TAG, "parsePasswordUpdateConfig", "randomPasswdUpdate 节点未下发");
		}
	}
	
	private static void parseSwitchConfig(JSONObject jsonObject
			) throws JSONException {
		// Each switch falls back to its default when missing: 1 for all of them except
		// behaviorsLogsSwitch, which defaults to 0.
		int deviceVerify = jsonObject.optInt("deviceVerifySwitch", 1);
		SwitchConfig.setSwitch("deviceVerifySwitch", deviceVerify);
		
		int smsCode = jsonObject.optInt("smsCodeSwitch", 1);
		SwitchConfig.setSwitch("smsCodeSwitch", smsCode);
		
		int behaviorLogs = jsonObject.optInt("behaviorsLogsSwitch", 0);
		SwitchConfig.setSwitch("behaviorsLogsSwitch", behaviorLogs);

		int hiddenButton = jsonObject.optInt("hiddenButtonSwitch", 1);
		SwitchConfig.setSwitch("hiddenButtonSwitch", hiddenButton);

		int exitDialog = jsonObject.optInt("exitDialogSwitch", 1);
		SwitchConfig.setSwitch("exitDialogSwitch", exitDialog);

		int appUpdate = jsonObject.optInt("appUpdateSwitch", 1);
		SwitchConfig.setSwitch("appUpdateSwitch", appUpdate);

		Logger.debug(TAG, "parseSwitchConfig", "deviceVerifySwitch" + ":" + deviceVerify);  
		Logger.debug(TAG, "parseSwitchConfig", "smsCodeSwitch" + ":" + smsCode);
		Logger.debug(TAG, "parseSwitchConfig", "behaviorsLogsSwitch" + ":" + behaviorLogs);
		Logger.debug(TAG, "parseSwitchConfig", "hiddenButtonSwitch" + ":" + hiddenButton);		
		Logger.debug(TAG, "parseSwitchConfig", "exitDialogSwitch" + ":" + exitDialog);
		Logger.debug(TAG, "parseSwitchConfig", "appUpdateSwitch" + ":" + appUpdate);
		
		// Any non-zero value sets the flag true; getInt throws when the value is not numeric,
		// stopping the rest of the chain.
		if (jsonObject.has("initstat")) {
			int initStat = jsonObject.getInt("initstat");
			AppState.setInitStat(initStat);
			SwitchConfig.setFlag("initstat", initStat == 0 ? false: true);
		}

		if (jsonObject.has("clientDown")) {
			int clientDown = jsonObject.getInt("clientDown");
			AppState.setClientDown(clientDown);
			SwitchConfig.setFlag("clientDown", clientDown == 0 ? false : true);
		}
		
		if(jsonObject.has("OrientLandscape")) {
			SwitchConfig.setFlag("OrientLandscape", jsonObject.getInt("OrientLandscape") == 0 ? false : true);
		}
	}

	private static void parseUrlAppendParams(
			JSONObject jsonObject) throws JSONException {
		// Clears all stored parameters before filling, so a config without "urlAppendParams"
		// leaves none; parseUrlPostParams, which runs later, does not clear and adds into the same
		// store.
		UrlParamUtil.clear();
		if (jsonObject.has("urlAppendParams")) {
			JSONObject urlAppendParamsJsonObject = jsonObject.getJSONObject("urlAppendParams");
			Iterator<?> iterator = urlAppendParamsJsonObject.keys();
			while (iterator.hasNext()) {
				String interfaceType = (String) iterator.next();
				// An empty interface key stops the whole loop, so keys not yet visited are not
				// stored.
				if (StringUtils.isEmpty(interfaceType)) {
					Logger.report(TAG, "parseUrlAppendParams",
							"json",
							"putURLAppendParams key is null", null,
							62, "core_4.0.6");
					return;
				}
				Map<String, String> param = parseStringMap(urlAppendParamsJsonObject
						.getJSONObject(interfaceType));
				if (null != param) {
					UrlParamUtil.putParams(interfaceType, param);
				}
			}
		}
	}
	
	private static void parseUrlPostParams(
			JSONObject jsonObject) throws JSONException {
		if (jsonObject.has("urlPostParams")) {
			JSONObject urlAppendParamsJsonObject = jsonObject.getJSONObject("urlPostParams");
			Iterator<?> iterator = urlAppendParamsJsonObject.keys();
			while (iterator.hasNext()) {
				String interfaceType = (String) iterator.next();
				if (StringUtils.isEmpty(interfaceType)) {
					Logger.report(TAG, "parseUrlPostParams",
							"json",
							"putURLPostParams key is null", null,
							62, "core_4.0.6");
					return;
				}
				Map<String, String> param = parseStringMap(urlAppendParamsJsonObject
						.getJSONObject(interfaceType));
				if (null != param) {
					UrlParamUtil.putParams(interfaceType, param);
				}
			}
		}
	}
	

	/**
	 * Returns null for an empty object or when the first key is empty; an empty key later stops
	 * the loop and returns the entries collected so far. Each stored value is the string form of
	 * the JSON value.
	 */
	private static Map<String, String> parseStringMap(
			JSONObject jsonObject) {
		Map<String, String> result = null;
		Iterator<?> iterator = jsonObject.keys();
		while (iterator.hasNext()) {
			String key = (String) iterator.next();
			if (StringUtils.isEmpty(key)) {
				return result;
			}
			if (null == result) {
				result = new HashMap<String, String>();
			}
			result.put(
					key,
					jsonObject.opt(key) instanceof Object ? jsonObject.opt(key)
							.toString() : jsonObject.optString(key));
		}
		return result;
	}

	/**
	 * 解析游戏ID
	 * 
	 * @param jsonObject
	 */
	private static void parseGameId(JSONObject jsonObject) throws JSONException {
		if (jsonObject.has("gameId")) {
			// optInt yields 0 when "gameId" exists but is not numeric.
			GlobalVars.portalGameId = jsonObject.optInt("gameId");
		}
	}

	/**
	 * 解析第三方登录配置
	 * 
	 * @param jsonObject
	 */
	private static void parseThirdPartyConfig(JSONObject jsonObject) throws JSONException {
		if (jsonObject.has("thirdPartyConfig")) {
			ThirdPartyLoginConfig.parseConfig(jsonObject.optJSONArray("thirdPartyConfig"));
		}
	}

	/**
	 * 解析需要提交的event类型
	 * 
	 * @param jsonObject
	 */
	private static void parseSubmitEvents(JSONObject jsonObject) throws JSONException {
		// The allowed-event set returned by EventReporter is cleared and refilled, so the new list
		// replaces the old one; a non-array value leaves it untouched.
		if (jsonObject.has("submitEvents")) {
			JSONArray coreEventsJsonArray = jsonObject.optJSONArray("submitEvents");
			if (coreEventsJsonArray != null) {
				Set<String> evnetList = EventReporter.getInstance().getAllowedEvents();
				evnetList.clear();
				for (int i = 0; i < coreEventsJsonArray.length(); i++) {
					evnetList.add(coreEventsJsonArray.getString(i));
				}
			}
		}
	}

	private static void parseUpdateNineGame(JSONObject jsonObject) {
		if (jsonObject.has("updateNineGame")) {
			// Each field is copied only when present, so missing fields keep their earlier values.
			JSONObject obj = jsonObject.optJSONObject("updateNineGame");
			if (obj.has("packageName")) {
				GameCenterAction.setPackageName(obj.optString("packageName", ""));
			}
			if (obj.has("versionName")) {
				GameCenterAction.setMinVersion(obj.optString("versionName", ""));
			}
			if (obj.has("versionCode")) {
				GameCenterAction.setExtraText(obj.optString("versionCode", ""));
			}
			if (obj.has("updateUrl")) {
				GameCenterAction.setDownloadUrl(obj.optString("updateUrl", ""));
			}
			if (obj.has("updateContent")) {
				GameCenterAction.setTipMessage(obj.optString("updateContent", ""));
			}
		}
	}
	private static void parseCheckAppList(JSONObject jsonObject) {
		if (jsonObject.has("checkAppList")) {
			JSONArray arr = jsonObject.optJSONArray("checkAppList");
			// Entries that are not strings are skipped; the list replaces the previous one only
			// when the array has at least one element.
			ArrayList<String> list = new ArrayList<String>();
			if (arr != null && arr.length() > 0) {
				for (int i = 0; i < arr.length(); i++) {
					try {
						list.add(arr.getString(i));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				Bootstrap.installAppList = list;
			} else {
				Logger.debug(TAG, "parseCheckAppList", "下发渠道checkAppList数据为空");
			}
		}
	}

	private static void parseEventInterval(JSONObject jsonObject) throws JSONException {
		if (jsonObject.has("eventInterval")) {
			ForegroundMonitor.getInstance().setCheckInterval(jsonObject.optInt("eventInterval"));
		}
	}

	/**
	 * 解析tenrai地址列表及其配置
	 * 
	 * @param jsonObject
	 */
	private static void parseTenrai(JSONObject jsonObject) throws JSONException {
		if (jsonObject.has("tenrai")) {
			// The cast throws when "tenrai" is not an array, which stops the parse chain before
			// tenraiConfig is read.
			JSONArray domains = (JSONArray) jsonObject.get("tenrai");
			ArrayList<String> list = new ArrayList<String>();
			for (int i = 0; i < domains.length(); i++) {
				list.add(domains.getString(i));
			}
			TenraiConfig.domains = list;
		}
		// Called even without a "tenrai" node, so the cache and IP count settings are read
		// independently of the domain list.
		parseTenraiConfig(jsonObject);
	}

	/**
	 * 
	* <p>Description: 解析网络超时时间</p>
	* 
	* @param jsonObject
	 */
	private static void parseConnectTimeout(JSONObject jsonObject) {
		Logger.debug(TAG, "parseConnectTimeout", "");
		if (jsonObject.has("connectTimeout")) {
			try {
				JSONObject timeoutConfig = jsonObject.getJSONObject("connectTimeout");
				int normalTimeout = timeoutConfig.optInt("normal_timeout", -1);
				int proxyTimeout = timeoutConfig.optInt("proxy_timeout", -1);
				// Only positive values replace the current timeouts; missing or non-positive
				// values keep them, and a non-object node is only printed.
				if (normalTimeout > 0) {
					ConnectTimeoutConfig.normalTimeout = normalTimeout;
				}
				if (proxyTimeout > 0) {
					ConnectTimeoutConfig.proxyTimeout = proxyTimeout;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			Logger.debug(TAG, "parseConnectTimeout", "connectTimeout 节点未下发,获取本地默认");
		}

	}

	private static void parseTenraiConfig(JSONObject jsonObject) {
		Logger.debug(TAG, "parseTenraiConfig", "");
		if (jsonObject.has("tenraiConfig")) {
			JSONObject conf = jsonObject.optJSONObject("tenraiConfig"); 
            // Missing values are passed as -1; how -1 is handled is up to TenraiConfig.
            int cacheTimeout = conf.optInt("cacheTimeout", -1);
            int ipCount = conf.optInt("ipCount", -1);
            TenraiConfig.setCacheTimeout(cacheTimeout);
            TenraiConfig.setIpCount(ipCount);
		} else {
			Logger.debug(TAG, "parseTenraiConfig", "tenraiConfig 节点未下发,获取本地默认");
		}
	}

	/**
	 * 
	* <p>Description: 配置悬浮按钮</p>
	* 
	* @param jsonObject
	 */
	private static void parseFloatConfig(JSONObject jsonObject) throws JSONException {
		// Used both by the full config chain and by asyncGetFloatMenuConfig; nothing changes when
		// "floatConfig" is missing or not an object.
		JSONObject floatConfig = null;
		if(jsonObject.has("floatConfig")) {
			floatConfig = jsonObject.optJSONObject("floatConfig");
		} else {
			floatConfig = null;
		}
		
		if (floatConfig != null) {
			Logger.debug(TAG, "floatConfig", floatConfig.toString());
			if(floatConfig.has("switch")) {
				JSONObject switchConfig = floatConfig.optJSONObject("switch");
				if (switchConfig != null) {
					Iterator<?> iterator = switchConfig.keys();
					while (iterator.hasNext()) {
						String key = (String) iterator.next();
						if (StringUtils.isEmpty(key)) {
							continue;
						}
						int enable = switchConfig.optInt(key, 0);
						// Only 0 and 1 are accepted; any other number, for example 2, turns the
						// flag off and is reported.
						if (enable == 0 || enable == 1) {
							ActivityFloatView.setFlag(key, enable != 0);
						} else {
							ActivityFloatView.setFlag(key, false);
							Logger.report(TAG, "parseFloatConfig", "json", key + " = " + enable, null,
									62, "core_4.0.6");
						}
					}
				}
			}

			// Defaults are 300 for the hold value and 7.0 and -7.0 for the two Z thresholds; a
			// non-numeric string makes Float.parseFloat throw.
			ActivityFloatView.setShakeThresholds(floatConfig.optInt("rotateUpwardHold", 300),
					Float.parseFloat(floatConfig.optString("rotateUpwardZ", "7.0")),
					Float.parseFloat(floatConfig.optString("rotateDownwardZ", "-7.0")));
			ActivityFloatView.setEdgeMargin(floatConfig.optInt("minToSide", 10));
			ActivityFloatView.setMenuHideSeconds(floatConfig.optInt("timeToSide", 8));
			ActivityFloatView.setFloatHideSeconds(floatConfig.optInt("timeToTransparent", 8));
			if (floatConfig.has("showMenuItemsConfig")) {
				JSONArray menuConfigArray = floatConfig.optJSONArray("showMenuItemsConfig");
				// An empty or non-array menu list is ignored and the current menu items stay.
				if(null != menuConfigArray && menuConfigArray.length() > 0) {
					ActivityFloatView.setMenuItemsConfig(menuConfigArray);
				}
			}
		}
	}

	/**
	 * 解析tenrai日志开关配置
	 * 
	 * @param jsonObject
	 * @throws JSONException
	 */
	private static void parseTenraiLogConfig(JSONObject jsonObject) throws JSONException {
		JSONObject tenraiLogFlags = null;
		if(jsonObject.has("openTenraiLog")) {
			tenraiLogFlags = jsonObject.optJSONObject("openTenraiLog");
		} else {
			tenraiLogFlags = null;
		}
		
		// Each key follows the same rule as the float switches: 0 or 1 sets the log switch, any
		// other value turns it off and is reported, and empty keys are skipped.
		if (tenraiLogFlags != null) {
			Iterator<?> iterator = tenraiLogFlags.keys();
			while (iterator.hasNext()) {
				String key = (String) iterator.next();
				if (StringUtils.isEmpty(key)) {
					continue;
				}
				int enable = tenraiLogFlags.optInt(key, 0);
				if (enable == 0 || enable == 1) {
					TenraiLogSwitch.setEnabled(key, enable != 0);
				} else {
					TenraiLogSwitch.setEnabled(key, false);
					Logger.report(TAG, "parseTenraiLogConfig", "json", key + " = " + enable, null,
							62, "core_4.0.6");
				}
			}
		}
	}
}
