/*
 * Builds the ServiceResult objects the services here send back, each with status OK. Error results
 * and wrapped success results use a flat JSON holding data, success and msg, while toSuccessResult
 * passes a given JSON through unchanged. A page therefore tells success from failure by the
 * success field, not by the status.
 */
package cn.uc.gamesdk.service;

import cn.uc.gamesdk.bridge.api.ServiceResult;
import cn.uc.gamesdk.lib.log.Logger;
import cn.uc.gamesdk.lib.util.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Service结果转换
 *
 */
public class ServiceResultConverter {

	public static final String CLASS_NAME = "ServiceResultConverter";

	private static final String DATA_KEY = "data";
	private static final String SUCCESS_KEY = "success";
	private static final String MSG_KEY = "msg";
	private static final String CODE_KEY = "code";
	/*** 通用没有任何结果的JSONObject */
	private static final JSONObject EMPTY_SUCCESS_RESULT_JSON;

	static{

		// org.json's put with a null value stores nothing, so this object holds only success true
		// and code 1. It is shared by many results and must not be modified.
		EMPTY_SUCCESS_RESULT_JSON = new JSONObject();
		try {
			EMPTY_SUCCESS_RESULT_JSON.put(DATA_KEY, null);
			EMPTY_SUCCESS_RESULT_JSON.put(SUCCESS_KEY, true);
			EMPTY_SUCCESS_RESULT_JSON.put(MSG_KEY, null);
			EMPTY_SUCCESS_RESULT_JSON.put(CODE_KEY, 1);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static ServiceResult toActionNotFoundResult(String service, String action) {
		return toErrorResult("Service=" + service + ",Action=" + action + " not found");
	}

	public static ServiceResult toErrorResult(String msg) {
		return toServiceResult(false, null, msg);
	}

	public static ServiceResult toErrorResult(String method, Exception e) {
		// A null exception message shows as Error=null, for example
		// Method=getPaymentInfo,Error=null.
		return toErrorResult("Method=" + method + ",Error=" + e.getMessage());
	}

	public static String toErrorResultStr(String method, Exception e) {
		ServiceResult result = toErrorResult("Method=" + method + ",Error=" + e.getMessage());
		return result.toString();
	}

	/**
	 * 生成标准的扁平结构JSONObject结果
	 *
	 * @param success
	 * @param data
	 * @param msg
	 * @return
	 */
	private static ServiceResult toServiceResult(boolean success, Object data, String msg) {
		JSONObject resultObj;
		// A success with no data and a blank message reuses the shared object.
		// toWrapSuccessResult(null) lands here because its empty msg counts as blank.
		if (success && data == null && StringUtils.isBlank(msg)) {
			resultObj = EMPTY_SUCCESS_RESULT_JSON;
		} else {
			resultObj = new JSONObject();
			try {
				// A null data or msg leaves its key out, and this path never sets code. For
				// example, toErrorResult("x") gives {"success":false,"msg":"x"}.
				resultObj.put(DATA_KEY, data);
				resultObj.put(SUCCESS_KEY, success);
				resultObj.put(MSG_KEY, msg);
			} catch (JSONException e1) {
				Logger.report(CLASS_NAME, "toServiceResult", "json", "", e1, 2, "core_4.0.6");
			}
		}
		return new ServiceResult(ServiceResult.Status.OK, resultObj);
	}

	public static ServiceResult toSuccessResult(JSONObject s) {
		return new ServiceResult(ServiceResult.Status.OK, s);
	}

	public static ServiceResult toWrapSuccessResult(Object data) {
		// Wraps data under data with an empty msg. For example, an array becomes
		// {"data":[...],"success":true,"msg":""}.
		return toServiceResult(true, data, "");
	}
}
