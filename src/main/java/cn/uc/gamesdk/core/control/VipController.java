/*
 * Queries, asynchronously, whether the session user is a VIP (ucid.vip.isVip) and their VIP
 * details (ucid.vip.info). Both requests send GlobalVars.currentSid and report through
 * CallbackListenerSets, with 0 on success. Failures are mapped the same way by both: server code
 * -4 becomes -10, -3 becomes -12 and 11 becomes -11. Any other failure gives -400 for the VIP
 * check and -401 for the details.
 */
package cn.uc.gamesdk.core.control;

import android.content.Context;

import cn.uc.gamesdk.core.callback.CallbackListenerSets;
import cn.uc.gamesdk.lib.global.GlobalVars;
import cn.uc.gamesdk.lib.log.Logger;
import cn.uc.gamesdk.lib.net.ApiClient;
import cn.uc.gamesdk.lib.net.ApiCallback;
import cn.uc.gamesdk.lib.net.ApiResponse;
import cn.uc.gamesdk.lib.net.args.IsVipArgs;
import cn.uc.gamesdk.lib.net.args.VipInfoArgs;
import cn.uc.gamesdk.lib.util.JsonUtil;

import org.json.JSONObject;

public class VipController {

	public static final String TAG = "VipCtrl";

	public static void isVip(Context context) {
		IsVipArgs args = new IsVipArgs();
		// The session id is read when the request is built, so the request uses whatever session
		// is current at that moment.
		args.setSid(GlobalVars.currentSid);

		ApiClient.requestAsync("ucid.vip.isVip", args, new ApiCallback() {
					public void onResponse(ApiResponse response) {
						if (response.isSuccess()) {
							JSONObject result = response.getData();
							// A missing status defaults to 0, so only an explicit 1 counts as VIP.
							int status = JsonUtil
									.getInt(result, "status", 0);
							boolean isVip = false;
							if (1 == status) {// status 0 代表在非vip,1代表在vip
								isVip = true;
							}
							Logger.debug(TAG, "isVip", "isVip value = :" + isVip);
							
							// 0 signals success to the registered VIP listeners, together with the
							// flag.
							CallbackListenerSets.callbackVip(0, isVip);
						} else {
							// Example: response code -3 reaches the listeners as -12 with a null
							// flag.
							switch (response.getCode()) {
							case -4:
								CallbackListenerSets
										.callbackVip(-10, null);
								break;
							case -3:
								CallbackListenerSets
										.callbackVip(-12, null);
								break;
							case 11:
								CallbackListenerSets
										.callbackVip(-11, null);
								break;
							default:
								// The fallback case passes false rather than null as the flag.
								CallbackListenerSets.callbackVip(
										-400, false);
								break;
							}
							Logger.debug(TAG, "isVip", "请求接口出错");
						}
					}
				}, "core_4.0.6");

	}

	public static void getVipInfo(Context context) {
		VipInfoArgs args = new VipInfoArgs();
		args.setSid(GlobalVars.currentSid);

		ApiClient.requestAsync("ucid.vip.info", args, new ApiCallback() {

					public void onResponse(ApiResponse response) {
						if (response.isSuccess()) {
							int result = 0;
							JSONObject data = response.getData();
							// The response data object is handed to the listeners unchanged.
							CallbackListenerSets
									.callbackVipInfo(result, data);
						} else {
							JSONObject data = null;
							switch (response.getCode()) {
							case -4:
								CallbackListenerSets.callbackVipInfo(-10,
										data);
								break;
							case -3:
								CallbackListenerSets.callbackVipInfo(-12,
										data);
								break;

							case 11:
								CallbackListenerSets.callbackVipInfo(-11,
										data);
								break;
							default:
								// -401 tells details failures apart from the VIP check's -400.
								CallbackListenerSets.callbackVipInfo(-401,
										data);
								break;
							}
							Logger.debug(TAG, "getVipInfo", "请求接口出错");
						}

					}
				}, "core_4.0.6");
	}

}
