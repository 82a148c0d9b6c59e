/*
 * Fills in query parameters that a URL asks for but does not yet carry. appendParamsForUrl gets
 * the wanted names from UrlParamUtil.getAppendParams, then addAppendParamsValue fills each empty
 * value from current SDK state through getAppendParamValue and rebuilds client_info through
 * configClientInfo. Every name not already present in the query is then appended. The single
 * instance holds no state, so each value is read from AppState, GlobalVars, AppConfig or device
 * lookups at the moment of the call.
 */
package cn.uc.gamesdk.bridge;

import cn.uc.gamesdk.lib.config.AppConfig;
import cn.uc.gamesdk.lib.common.ToastUtil;
import cn.uc.gamesdk.lib.common.UrlParamUtil;
import cn.uc.gamesdk.lib.log.Logger;
import cn.uc.gamesdk.lib.state.AppState;
import cn.uc.gamesdk.lib.global.GlobalVars;
import cn.uc.gamesdk.lib.util.HtmlUtils;
import cn.uc.gamesdk.lib.util.NetworkUtil;
import cn.uc.gamesdk.lib.util.StringUtils;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description:    本类负责为URL补全漏传的参数，通过getInstance().appendParamsForUrl(url)获取补充参数后的新url
 */

public class UrlWithParams {

	private final static String LOG_TAG = "UrlWithParams";

	/**
	 * Created lazily by getInstance; it has no fields of its own.
	 */
	private static UrlWithParams instance;

	private UrlWithParams() {
		
	}

	public static UrlWithParams getInstance() {
		if (instance == null) {
			instance = new UrlWithParams();
		}
		return instance;
	}

	/**
	 * Returns a new map with every key of appendParams: non-empty values are kept, and empty ones
	 * are looked up. Null or empty input gives null, because the map is only created when the
	 * first key is seen.
	 */
	private Map<String, String> addAppendParamsValue(Map<String, String> appendParams) {
		Map<String, String> result = null;
		if(appendParams != null) {
			for( String key : appendParams.keySet()) {
				String value = appendParams.get(key);
				if(StringUtils.isEmpty(value)) {
					value = getAppendParamValue(key);
				}
				// Whether given or looked up, the client_info value is parsed as JSON, and its
				// keys choose the device fields to send; for example {"os":1} becomes the encoded
				// form of "os:android`".
				if(key.equals("client_info")) {
					value = configClientInfo(value);
				}
				if(result == null) {
					result = new HashMap<String,String>();
				}
				result.put(key, value);
			}
		}
		return result;
	}

	
	/**
	 * Only the presence of each JSON key matters, not its value. Pairs come in a fixed order
	 * (imei, imsi, machine, app_name, os, mac), each value URL-encoded and joined by backticks,
	 * and then the whole string is URL-encoded again. Malformed JSON is logged and yields "".
	 */
	private String configClientInfo(String clientInfoJson) {
		StringBuilder clientInfo = new StringBuilder();
		try {
			JSONObject json = new JSONObject(clientInfoJson);
			if (json.has("imei")) {
				String imei = NetworkUtil.getImei(ToastUtil.getContext());
				imei = URLEncoder.encode(imei);
				clientInfo.append("imei:" + imei).append("`");
			}
			if (json.has("imsi")) {
				String imsi = NetworkUtil.getImsi(ToastUtil.getContext());
				imsi = StringUtils.isEmpty(imsi) ? "" : imsi;
				imsi = URLEncoder.encode(imsi);
				clientInfo.append("imsi:" + imsi).append("`");
			}
			if (json.has("machine")) {
				String machine = android.os.Build.MODEL;
				machine = URLEncoder.encode(machine);
				clientInfo.append("machine:" + machine).append("`");
			}
			if (json.has("app_name")) {
				String appName = AppConfig.appName;
				appName = URLEncoder.encode(appName);
				clientInfo.append("app_name:" + appName).append("`");
			}
			if (json.has("os")) {
				String os = URLEncoder.encode("android");
				clientInfo.append("os:" + os).append("`");
			}
			if (json.has("mac")) {
				String mac = NetworkUtil.getMac(ToastUtil.getContext());
				mac = URLEncoder.encode(mac);
				// mac is the last pair, so it has no trailing backtick; when mac is absent the
				// string ends with one.
				clientInfo.append("mac:" + mac);
			}
			return URLEncoder.encode(clientInfo.toString());
		} catch (JSONException e) {
			Logger.error(LOG_TAG, "configClientInfo", e.getMessage());
			return "";
		}
	}
	
	/**
	 * Both gameid and gid give the game id. An empty name returns "" silently, while an unknown
	 * name returns "" and is reported through Logger.report.
	 */
	private String getAppendParamValue(String append) {
		String valueStr = "";
		if (!StringUtils.isEmpty(append)) {
			if ("channelid".equals(append)) {
				valueStr = AppState.getChannelId();
			} else if ("cpid".equals(append)) {
				valueStr = "" + GlobalVars.gameParam.getCpId();
			} else if ("gameid".equals(append)) {
				valueStr = "" + GlobalVars.gameParam.getGameId();
			} else if ("gid".equals(append)) {
				valueStr = "" + GlobalVars.gameParam.getGameId();
			} else if ("serverid".equals(append)) {
				valueStr = "" + GlobalVars.gameParam.getServerId();
			} else if ("sid".equals(append)) {
				valueStr = GlobalVars.currentSid;
			} else if ("uid".equals(append)) {
				valueStr = "" + GlobalVars.ucid;
			} else if ("st".equals(append)) {
				valueStr = "" + GlobalVars.st;
			} else if ("si".equals(append)) {
				valueStr = AppState.getSi();
			} else if ("pGameId".equals(append)) {
				valueStr = "" + GlobalVars.portalGameId;
			} else if ("9gIns".equals(append)) {
				// Yields the string "true" or "false".
				valueStr = "" + HtmlUtils.isAppInstalled("cn.ninegame.gamemanager");
			}
			else {
				Logger.report(LOG_TAG, "getAppendParamValue", "json",
						"server sent error info append is " + append, null, 62, "core_4.0.6");
			}
		}
		return valueStr;
    }

	/**
	 * Values other than client_info are appended exactly as returned, without further encoding.
	 */
	public String appendParamsForUrl(String url) {
		StringBuilder newUrl = new StringBuilder(url);
		Map<String, String> params = UrlParamUtil.getAppendParams(url);
		if(params != null) {
			params = addAppendParamsValue(params);
		}
		if(params != null) {
			for( String key :params.keySet()) {
				String append = (url.lastIndexOf("?") == -1 ? "?" : "&");
				// A key already present as "?key=" or "&key=" is skipped, and so is an existing
				// value.
				if(url.contains("&" + key + "=") || url.contains("?" + key + "="))
					continue;
				else {
					newUrl.append(append + key + "=" + params.get(key));
					url = newUrl.toString();
				}
			}
		}
		
		Logger.debug(LOG_TAG, "appendParamsForUrl", "url"+newUrl);
		return newUrl.toString();
	}
}
