/*
 * Relays a page request to a server API. callSdkServer finds the service in the cached config,
 * encrypts the fields listed there inside the data object while saving their plain values, adds
 * the current sid, and sends the request through ApiClient. A sid in a successful reply restarts
 * the sid refresh. Code 133 refreshes the key and retries with the plain values restored. Code 134
 * and other failures become error results with a message.
 */
package cn.uc.gamesdk.service;

import cn.uc.gamesdk.bridge.api.Service;
import cn.uc.gamesdk.bridge.api.ServiceResult;
import cn.uc.gamesdk.core.control.AccountUtil;
import cn.uc.gamesdk.core.control.ArrayCache;
import cn.uc.gamesdk.lib.net.ApiClient;
import cn.uc.gamesdk.lib.net.ApiResponse;
import cn.uc.gamesdk.lib.global.GlobalVars;
import cn.uc.gamesdk.lib.log.Logger;
import cn.uc.gamesdk.lib.util.StringUtils;
import cn.uc.gamesdk.lib.util.crypto.RsaUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 调用SDK后台服务的接口
 *
 */
public class SdkServerService extends Service {


	public static final String CLASS_NAME = "SdkServerService";

	private static final String TAG = CLASS_NAME;

	/**
	 * This is the only action execute handles.
	 */
	public static final String METHOD_CALL_SDK_SERVER = "callSdkServer";


	/**
	 * 按本地服务配置对参数中的字段加密，并保存加密前的原值
	 */
	private boolean processPassword(String service, JSONObject paramDataObj, Map<String, String> originalPassword) {
		// Empty or null arguments are reported and give false, which makes callSdkServer answer
		// with an empty error message.
		if (StringUtils.isEmpty(service)) {
			Logger.report(TAG, "processPassword", "INNER", "传递过来的service为空！", null, 2, "core_4.0.6");
			return false;
		} else if (paramDataObj == null) {
			Logger.report(TAG, "processPassword", "INNER", "传递过来的paramDataObj为空!", null, 2, "core_4.0.6");
			return false;
		} else if (originalPassword == null) {
			Logger.report(TAG, "processPassword", "INNER", "传递过来的originalPassword为空!", null, 2, "core_4.0.6");
			return false;
		} else {
			// Only the first config entry whose service matches is used. When no entry matches,
			// nothing is encrypted and the method still returns true.
			JSONArray serviceConfigJsonArray = ArrayCache.getCachedArray();
			try {

				for (int i = 0; i < serviceConfigJsonArray.length(); i++) {
					JSONObject serviceConfigJson = serviceConfigJsonArray.getJSONObject(i);
					String serviceVal = serviceConfigJson.optString("service");
					// 找到对应的service
					if (StringUtils.isNotEmpty(serviceVal) && service.equals(serviceVal)) {
						JSONArray fields = serviceConfigJson.getJSONArray("fields");
						for (int j = 0; j < fields.length(); j++) {
							JSONObject field = fields.getJSONObject(j);
							String name = field.optString("name");
							// securityFmt selects RSA mode 1 or 2. A missing value reads as 0 and,
							// like any other number, fails the whole call.
							int securityFmt = field.optInt("securityFmt");
							if (StringUtils.isEmpty(name)) {
								Logger.report(TAG, "processPassword", "resource", "本地保存的sdkServer_service_config.json异常，本地存储的文件内容为" + serviceConfigJsonArray.toString(), null, 2, "core_4.0.6");
								return false;
							}

							// getString throws when the data lacks a configured field, and the
							// handler below turns that into false. The plain value is saved before
							// being overwritten so that a retry can start from it.
							String value = paramDataObj.getString(name);
							originalPassword.put(name, value);

							switch (securityFmt) {
								case 1: {
									paramDataObj.put(name, RsaUtils.encrypt(1, value));
									break;
								}
								case 2: {
									paramDataObj.put(name, RsaUtils.encrypt(2, value));
									break;
								}
								default: {
									Logger.report(TAG, "processPassword", "resource", "本地保存的sdkServer_service_config.json配置信息异常，本地存储的文件内容为" + serviceConfigJsonArray.toString(), null, 2, "core_4.0.6");
									return false;

								}

							}
						}

						return true;
					}
				}
			} catch (JSONException e) {

				Logger.report(TAG, "processPassword", "resource", "sdkServer_service_config.json解析异常，本地存储的文件内容为" + serviceConfigJsonArray.toString(), null, 2, "core_4.0.6");
				return false;
			} catch (Exception e) {
				// Any other exception, such as one from RsaUtils.encrypt, is reported as an
				// encryption failure.
				Logger.report(TAG, "processPassword", "resource", "对密码进行RSA加密异常", null, 2, "core_4.0.6");
				return false;
			}

			return true;


		}
	}

	/**
	 * SDK后台服务
	 * maxTry：加密失效时的剩余重试次数
	 * paramObj：包含要访问的url、service及附属信息data，没有data时会创建空的JSONObject
	 * callback：回调KEY，暂时未使用
	 */
	public ServiceResult callSdkServer(int maxTry, JSONObject paramObj, String callback) {

		ServiceResult serviceResult;
		try {
			// service defaults to an empty string, which processPassword rejects.
			String url = paramObj.optString("url", null);
			String service = paramObj.optString("service");
			JSONObject paramDataObj = paramObj.optJSONObject("data");

			// The data object is normally the one held inside paramObj, so changes made to it here
			// are seen when the retry reads paramObj again.
			if (paramDataObj == null) {
				paramDataObj = new JSONObject();
				Logger.warn(TAG, "callSdkServer", "paramObj 没有data传递");
			}

			Map<String, String> originalPassword = new HashMap<String, String>();
			if (!processPassword(service, paramDataObj, originalPassword)) {
				serviceResult = ServiceResultConverter.toErrorResult("");
				return serviceResult;
			}

			// 在传入的param.data中加入sid
			paramDataObj.put("sid", GlobalVars.currentSid);

			ApiResponse apiResponse = ApiClient.request(url, service, paramDataObj.toString(), "core_4.0.6");
			if (apiResponse.isSuccess()) {

				// Only a JSONObject payload can carry a sid. A non-empty sid restarts the refresh
				// with its timeout, which is 0 when absent.
				if (apiResponse.getData() instanceof JSONObject) {
					JSONObject submitLoginParamJsonObj = apiResponse.getData();
					String sid = submitLoginParamJsonObj.optString("sid");
					int timeout = submitLoginParamJsonObj.optInt("timeout");
					if (sid != null && !"".equals(sid)) {
						AccountUtil.startSidRefresh(sid, timeout);
					}
				}
				serviceResult = ServiceResultConverter.toSuccessResult(apiResponse.toJson());

			} else if (apiResponse.getCode() == 133) {

				if (RsaUtils.refreshKey()) {

					if (maxTry > 0) {
						// 将原来的密码赋值给传递过来的参数，重新发送请求
						Set<String> keys = originalPassword.keySet();
						for (String key : keys) {
							if (originalPassword.containsKey(key)) {
								paramDataObj.remove(key);
								paramDataObj.put(key, originalPassword.get(key));
							} else {
								Logger.report(TAG, "callSdkServer", "INNER", "对" + service + "重新发送请求时出现异常，重新发送请求中，无" + key + "属性", null, 2, "core_4.0.6");
								return ServiceResultConverter.toErrorResult("网络错误。");
							}
						}

						// With execute passing 1, a trace runs: first reply 133, refresh succeeds,
						// retry with 0; a second 133 then gives the network error. At most two
						// requests go out.
						serviceResult = callSdkServer(maxTry-1,paramObj, callback);

					} else {
						serviceResult = ServiceResultConverter.toErrorResult("网络错误。");
					}

				} else {
					serviceResult = ServiceResultConverter.toErrorResult("网络没有响应，请稍后再试");
				}

			} else if (apiResponse.getCode() == 134) {

				serviceResult = ServiceResultConverter.toErrorResult("验证失败，请重新输入密码！");

			} else {
				serviceResult = ServiceResultConverter.toErrorResult(apiResponse.getMessage());
			}
		} catch (JSONException e) {
			// A JSON error, such as from adding sid, is reported with the service name and
			// returned as an error result.
			Logger.report(TAG, "callSdkServer", "json", "为请求添加sid异常，将影响请求的进行。请求的service为" + paramObj.optString("service"), null, 2, "core_4.0.6");
			serviceResult = ServiceResultConverter.toErrorResult("callSdkServer", e);
		}

		return serviceResult;
	}

	@Override
	public boolean isSynch(String action) {
		return false;
	}

	@Override
	public ServiceResult execute(String action, JSONObject params, String callback) {
		// Starts with one retry allowed. Any other action returns null.
		if (action.equals(METHOD_CALL_SDK_SERVER)) {
			return callSdkServer(1, params, callback);
		}
		return null;
	}

}
