/*
 * Serves payment actions for pages over the bridge. execute matches the action string to a handler
 * and returns null for any other action. Quick actions build their JSON and return it at once. The
 * plugin and PayTask payments post their work to the UI thread, return an empty reply at once, and
 * later push the outcome to the page through ctx.sendJavascript using the callback id they were
 * given. Carrier payments gather settings from the request, the device and global state, then run
 * a controller synchronously.
 */
package cn.uc.gamesdk.service;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cn.uc.gamesdk.bridge.api.Service;
import cn.uc.gamesdk.bridge.api.ServiceResult;
import cn.uc.gamesdk.core.alipay.BaseHelper;
import cn.uc.gamesdk.core.control.CmccGamePayCtrl;
import cn.uc.gamesdk.core.control.CmccPayCtrl;
import cn.uc.gamesdk.core.control.PayCtrl;
import cn.uc.gamesdk.core.control2.SdkViewCtrl;
import cn.uc.gamesdk.lib.net.ApiResponse;
import cn.uc.gamesdk.lib.cache.AccountCache;
import cn.uc.gamesdk.lib.cmcc.CmccUserInfo;
import cn.uc.gamesdk.lib.global.GlobalVars;
import cn.uc.gamesdk.lib.global.PaymentInfo;
import cn.uc.gamesdk.lib.global.UniversalCallback;
import cn.uc.gamesdk.lib.log.Logger;
import cn.uc.gamesdk.lib.order.OrderInfo;
import cn.uc.gamesdk.lib.util.NetworkUtil;
import cn.uc.gamesdk.lib.util.StringUtils;
import cn.uc.gamesdk.lib.util.codec.Md5Util;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayService extends Service {

	// 服务名称
	private static final String TAG = "PayService";
	// 获取付款消费信息
	private static final String ACTION_GET_PAYMENT_INFO = "getPaymentInfo";
	// 通知游戏支付结果
	private static final String ACTION_PAY_NOTIFY_CP = "payNotifyCp";
	// 中国移动支付
	private static final String ACTION_CMCC_PAY = "cmccPay";
	// 退出SDK
	private static final String ACTION_EXIT_SDK = "exitSdk";
	// 支付宝安全插件支付通道
	private static final String ACTION_ALIX_PAY = "alixPay";
	// 中国移动游戏支付
	private static final String ACTION_CMCC_GAME_PAY = "cmccGamePay";
	// AES加密
	private static final String ACTION_AES_ENCRYPT = "aesEncrypt";
	// 支付宝智能SDK支付
	private static final String ACTION_SIMPLE_ALIPAY = "simpleAlipay";
	// 获取能够使用的接口
	private static final String ACTION_GET_SUPPORTS = "getSupports";

	/**
	 * Encrypts plaintext with AES in CBC mode, using the same key bytes as both key and IV, and
	 * returns Md5Util.encode of the cipher bytes under ciphertext. A missing key defaults to empty
	 * and fails the length check.
	 */
	private ServiceResult aesEncrypt(JSONObject paramObj) {

		ServiceResult serviceResult;

		String key = paramObj.optString("key", "");
		String plaintext = paramObj.optString("plaintext", "");

		// Only a 16-character key is accepted. For single-byte characters that gives 16 bytes,
		// which is an AES-128 key and also the one-block size an IV needs.
		if (key != null && key.length() == 16) {

			try {

				byte[] keySrc = key.getBytes();

				SecretKeySpec skeySpec = new SecretKeySpec(keySrc, "AES");
				Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");

				IvParameterSpec iv = new IvParameterSpec(keySrc);
				cipher.init(Cipher.ENCRYPT_MODE, skeySpec, iv);

				// PKCS5 padding always adds 1 to 16 bytes, so an empty plaintext yields 16 cipher
				// bytes and a 16-byte plaintext yields 32.
				byte[] encryptedSrc = cipher.doFinal(plaintext.getBytes("UTF-8"));
				String ciphertext = new String(Md5Util.encode(encryptedSrc));

				JSONObject result = new JSONObject();
				result.put("ciphertext", ciphertext);

				serviceResult = ServiceResultConverter.toWrapSuccessResult(result);


			} catch (Exception e) {
				serviceResult = ServiceResultConverter.toErrorResult("AES加密失败", e);
			}


		} else {
			serviceResult = ServiceResultConverter.toErrorResult("key格式不对");
		}

		return serviceResult;


	}

	/**
     * 支付宝安全插件支付，支付结果通过回调返回给页面
     */
    private ServiceResult alixPay(final JSONObject paramObj, final String callback) {

        // payInfo is null when absent and is passed on as is. The method returns before payment
        // starts, so the outcome reaches the page only through the handler below.
        final String payInfo = paramObj.optString("payInfo", null);

        final PayService self = this;

        //支付插件的操作需在UI线程中执行
        ctx.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A Handler built without a Looper binds to the current thread's Looper, so
                // creating it inside this Runnable ties its messages to the UI thread.
                Handler callbackHandler = new Handler() {

                    @Override
                    public void handleMessage(Message msg) {
                    	
                    	try {
                    		
                    	
                    	String strRet = (String) msg.obj;
                        Logger.debug(TAG, "alixPay", "in callbackHandler " + "支付宝插件回调结果=" + strRet);
                        switch (msg.what) {

                        // Code -9 tells the page the plugin must be installed. It goes out through
                        // toSuccessResult, so the ApiResponse fields sit at top level and not
                        // under data.
                        case -1: // 提示用户安装安全插件

                        	JSONObject paymentInfo = ApiResponse.create(-9, "支付宝插件需要安装").toJson();
                        	ctx.sendJavascript(ServiceResultConverter.toSuccessResult(paymentInfo).toSuccessCallbackString(callback));
                            break;

                        case 1: // 支付结果返回
                            if (strRet != null) {
                                try {
                                    // The reply is split on semicolons into a JSON object, and
                                    // rawResult keeps the unparsed string unless that key already
                                    // exists. A parse failure is only printed, so the page gets
                                    // nothing for that message.
                                    JSONObject json = BaseHelper.string2JSON(strRet,";");
                                    if(null!=json && !json.has("rawResult")){
                                    	json.put("rawResult", strRet);
                                    }
                                    self.ctx.sendJavascript(ServiceResultConverter.toWrapSuccessResult(json).toSuccessCallbackString(callback));
                                   
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            break;
                        default:
                            break;
                        }
                        
                        super.handleMessage(msg);
                        
                    	} catch (Exception e) {
                        	// Errors are reported instead of thrown, so nothing escapes into the
                        	// UI thread's message loop.
                        	Logger.report(TAG, "alixPay", "INNER", "", e, 2, "core_4.0.6");
						}
                    }
                };
                // The plugin reports back through callbackHandler. Only what -1 and what 1 are
                // acted on.
                PayCtrl.payWithSecurePlugin(self.ctx.getContext(), payInfo, callbackHandler);
            }
        });

		// Nothing is returned now and the callback is marked to be kept, since the outcome is sent
		// later under the same callback id.
		ServiceResult result = new ServiceResult(ServiceResult.Status.NO_RESULT);
		result.setKeepCallback(true);
		return result;
	}

	/**
	 * 退出SDK
	 */
	private ServiceResult exitSdk() {
		SdkViewCtrl.getInstance().finish();
		return ServiceResultConverter.toWrapSuccessResult(null);
	}

	/**
	 * 获取服务及其支持接口
	 *
	 * @return result
	 */
	private ServiceResult getSupports() {

		// simpleAlipay is listed first, and only when its SDK class loads. Without it the list is
		// alixPay, cmccPay, aesEncrypt.
		JSONArray array = new JSONArray();
		if (hasSimpleAlipay()) {
			array.put(ACTION_SIMPLE_ALIPAY);
		}
        array.put(ACTION_ALIX_PAY);
        array.put(ACTION_CMCC_PAY);
        array.put(ACTION_AES_ENCRYPT);

        return ServiceResultConverter.toWrapSuccessResult(array);
    }

	/**
	 * Probes for the PayTask class by name on every call. A ClassNotFoundException means it is not
	 * packaged, and the method returns false.
	 */
	private boolean hasSimpleAlipay() {
		boolean hasSimpleAlipay = true;
		try {
			Class.forName("com.alipay.sdk.app.PayTask");

		} catch (ClassNotFoundException e) {

			hasSimpleAlipay = false;
			Logger.debug(TAG, "getSupports", "不存在智能SDK");
		}
		return hasSimpleAlipay;
	}


	/**
	 * 支付宝智能SDK
	 */
	private ServiceResult simpleAlipay(final JSONObject paramObj, final String callback) {

		ServiceResult serviceResult;

		// Checking here lets a call without the SDK get an error result at once instead of failing
		// later on the UI thread.
		if (hasSimpleAlipay()) {
			final String payInfo = paramObj.optString("payInfo", null);

			final PayService self = this;

			//支付操作在UI线程中运行
			ctx.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Built on the UI thread for the same Looper reason as in alixPay. Only what 1
					// carries a result, which is parsed and given rawResult in the same way.
					final Handler callbackHandler = new Handler() {

						@Override
						public void handleMessage(Message msg) {
							try {
								String strRet = (String) msg.obj;
								Logger.debug(TAG, "simpleAlipay", "in callbackHandler " + "支付宝智能SDK回调结果=" + strRet);
								switch (msg.what) {
									case 1: // 支付结果返回
										if (strRet != null) {
											try {
												JSONObject json = BaseHelper.string2JSON(strRet, ";");
												if (null != json && !json.has("rawResult")) {
													json.put("rawResult", strRet);
												}
												self.ctx.sendJavascript(ServiceResultConverter.toWrapSuccessResult(json).toSuccessCallbackString(callback));
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
										break;
									default:
										break;
								}
							} catch (Exception e) {
								Logger.report(TAG, "simpleAlipay", "INNER", "", e, 2, "core_4.0.6");
							}
						}
					};
					//PayCtrl.payWithAlipaySdk()方法需要传入Activity

					SdkViewCtrl.getInstance().runWithActivity(new UniversalCallback<Activity>() {
						@Override
						public void callback(Integer integer, Activity object) {
							// The Activity supplied by SdkViewCtrl goes to the PayTask payment,
							// and the Integer argument is not used.
							PayCtrl.payWithAlipaySdk(object, payInfo, callbackHandler);
						}
					});
				}
			});

			serviceResult = new ServiceResult(ServiceResult.Status.NO_RESULT);
			serviceResult.setKeepCallback(true);


		} else {
			serviceResult = ServiceResultConverter.toErrorResult("不存在支付宝智能SDK");
		}

		return serviceResult;


	}


	/**
	 * 中国移动游戏支付
	 */
	public ServiceResult cmccGamePay(JSONObject paramObj) {

		// Missing strings become empty and missing numbers become 0 through optString and optInt.
		String token = paramObj.optString("token");
		paramObj.optInt("type");
		String sendUrl =  paramObj.optString("downUrl");
		String richPayUrl = paramObj.optString("referUrl");
		// Any &amp; in the login URL is turned back into &. For example, a?x=1&amp;y=2 becomes
		// a?x=1&y=2.
		String loginUrl = paramObj.optString("loginUrl").replace("&amp;", "&");
		int initialDelayMs = paramObj.optInt("delayDown");
		int queryDelayMs = paramObj.optInt("delayLogin");
		String ua = paramObj.optString("ua");
		String passValue = paramObj.optString("payKey"); 	 // 支付key
		String payServiceUrl = paramObj.optString("payUrl"); // 支付服务URL
		String Version = paramObj.optString("ver");
		// 外部交易号
		String outTradeNo = paramObj.optString("tradeId");
		int amount = paramObj.optInt("orderAmount"); 	// 获取支付金额

		CmccUserInfo uniOpenPaymentInfo = new CmccUserInfo();
		uniOpenPaymentInfo.setDelayDown(initialDelayMs);
		uniOpenPaymentInfo.setDelayLogin(queryDelayMs);
		uniOpenPaymentInfo.setLoginUrl(loginUrl);
		uniOpenPaymentInfo.setDownUrl(sendUrl);
		uniOpenPaymentInfo.setReferUrl(richPayUrl);
		uniOpenPaymentInfo.setUserAgent(ua);

		Context context = GlobalVars.context;

		String phoneNumber = NetworkUtil.getPhoneNumber(context);
		uniOpenPaymentInfo.setPhone(phoneNumber);
		String imsi = NetworkUtil.getImsi(context);

		// When the device reports a phone number other than "0" but no IMSI, a cached user stored
		// under that number supplies both the IMSI and the pay key. The cached key replaces the
		// one from the request. Without a cached record, both stay as read.
		if (StringUtils.isNotEmpty(phoneNumber) && !phoneNumber.equals("0") && StringUtils.isEmpty(imsi)) {

			// 查询缓存
			CmccUserInfo registerInfo = AccountCache.getCmccUserDao().findByPhone(phoneNumber);

			if (registerInfo != null) {
				imsi = registerInfo.getImsi();
				passValue = registerInfo.getPayKey();
			}
		}

		uniOpenPaymentInfo.setPayKey(passValue);  // 支付key
		uniOpenPaymentInfo.setImsi(imsi);
		// If the IMSI is still blank, the controller receives 1, otherwise 0.
		boolean isCmccUnicom = StringUtils.isBlank(imsi);

		// 本地页面时从支付服务URL中取域名
		String currentDomain = ctx.getCurrentDomain();
		// A locally served page reports localhost as its domain, so the domain of payUrl is used
		// instead. If that cannot be parsed, the call ends with an error result whose message is
		// empty.
		if (currentDomain.equalsIgnoreCase("localhost")) {
			try {
				currentDomain = StringUtils.getDomain(payServiceUrl);
			} catch (Exception e) {
				Logger.report(TAG, "cmccGamePay", "unknown", "", e, 2, "core_4.0.6");

				return ServiceResultConverter.toErrorResult("");
			}
		}
		// pay() runs on the calling thread, and its JSON is returned flat rather than under data.
		CmccGamePayCtrl controller = new CmccGamePayCtrl(uniOpenPaymentInfo, token, payServiceUrl,
				Version, isCmccUnicom ? 1 : 0, amount, outTradeNo,currentDomain);

		// 发起支付请求
		return ServiceResultConverter.toSuccessResult(controller.pay().toJson());
	}

	/**
	 * 中国移动支付
	 */
	public ServiceResult cmccPay(JSONObject paramObj) {

		// A missing payAmount becomes 0. The payment info and game name come from GlobalVars, and
		// the controller's JSON is returned flat.
		int amount = paramObj.optInt("payAmount");
		return ServiceResultConverter.toSuccessResult(new CmccPayCtrl(GlobalVars.context, amount, GlobalVars.paymentInfo,
				GlobalVars.gameName).pay().toJson());
	}

	@Override
	public ServiceResult execute(String action, JSONObject paramObj, String callback) {

		// Matching is exact and case-sensitive. An action not listed here falls through to null.
		if (ACTION_GET_PAYMENT_INFO.equals(action)) {
			return getPaymentInfo();
		} else if (ACTION_PAY_NOTIFY_CP.equals(action)) {
			return payNotifyCp(paramObj);
		} else if (ACTION_EXIT_SDK.equals(action)) {
			return exitSdk();
		} else if (ACTION_CMCC_GAME_PAY.equals(action)) {
			return cmccGamePay(paramObj);
		} else if (ACTION_CMCC_PAY.equals(action)) {
			return cmccPay(paramObj);
		} else if (ACTION_ALIX_PAY.equals(action)) {
			return alixPay(paramObj, callback);
		}else if(ACTION_AES_ENCRYPT.equals(action)){
			return aesEncrypt(paramObj);
		} else if (ACTION_GET_SUPPORTS.equals(action)) {
			return getSupports();
		} else if (ACTION_SIMPLE_ALIPAY.equals(action)) {
			return simpleAlipay(paramObj, callback);
		}
		return null;
	}

	public ServiceResult getPaymentInfo() {
		JSONObject result;
		// Without global payment info, a fresh PaymentInfo is used, so the page still gets every
		// key, holding that object's default values.
		PaymentInfo paymentInfo = GlobalVars.paymentInfo;
		if (paymentInfo == null) {
			paymentInfo = new PaymentInfo();
		}
		result = new JSONObject();
		try {
			result.put("roleId", paymentInfo.getRoleId());
			result.put("roleName", paymentInfo.getRoleName());
			result.put("grade", paymentInfo.getGrade());
			result.put("callbackInfo", paymentInfo.getCustomInfo());
			result.put("callbackUrl", "");
			result.put("allowContinuousPay", paymentInfo.isAllowContinuousPay());
			result.put("notifyUrl", paymentInfo.getNotifyUrl());
			result.put("transactionNumCP", paymentInfo.getTransactionNumCP());
			// Rounds the amount to two decimals by formatting it and parsing it back. The Chinese
			// locale uses a dot, which parseDouble needs. For example, 9.999 formats as 10.00 and
			// is sent as 10.0, and 0.5 formats as .50 and parses to 0.5.
			DecimalFormat decimalFormat = (DecimalFormat) NumberFormat.getInstance(Locale.CHINESE);
			decimalFormat.applyPattern("#.00");
			result.put("amount", Double.parseDouble(decimalFormat.format(paymentInfo.getAmount())));
		} catch (JSONException e) {
			Logger.report(TAG, "getPaymentInfo", "json", paymentInfo.toString(), null, 2, "core_4.0.6");
			return ServiceResultConverter.toErrorResult("getPaymentInfo", e);
		} catch (NumberFormatException e) {
			Logger.error(TAG, "getPaymentInfo", "转换double类型报错", e);
			return ServiceResultConverter.toErrorResult("getPaymentInfo", e);
		}

		return (ServiceResultConverter.toWrapSuccessResult(result));
	}

	@Override
	public boolean isSynch(String action) {
		// Returns false for cmccPay, cmccGamePay and alixPay, and true for every other string,
		// including simpleAlipay.
		if ("cmccPay".equals(action) || "cmccGamePay".equals(action) || "alixPay".equals(action)) {
			return false;
		} else {
			return true;
		}
	}

	public ServiceResult payNotifyCp(JSONObject paramObj) {
		OrderInfo paymentInfo = new OrderInfo();
		String orderId = paramObj.optString("orderId");
		// orderAmount is read as a double and narrowed to float. When it is missing, optDouble
		// yields NaN.
		float amount = (float) paramObj.optDouble("orderAmount");
		int payWay = paramObj.optInt("payWay");
		String payWayName = paramObj.optString("payWayName");
		paymentInfo.setOrderId(orderId);
		paymentInfo.setOrderAmount(amount);
		paymentInfo.setPayWay(payWay);
		paymentInfo.setPayWayName(payWayName);
		// code defaults to 1 when absent. Once PayCtrl returns, the page gets the shared empty
		// success reply.
		PayCtrl.applyPayResult(paymentInfo, paramObj.optInt("code",1));
		return ServiceResultConverter.toWrapSuccessResult(null);
	}
}
