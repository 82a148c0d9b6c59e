package cn.uc.gamesdk.core.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import cn.uc.gamesdk.lib.log.Logger;

/**
 * Stand-in for an outside billing service: the client of the payment provider's separately
 * installed "secure payment plugin", which is not part of this project. The
 * plugin's service interface is outside code that is not part of this project, so no payment is
 * handed to the plugin: pay answers the handler with a NOT-paid result, in the provider's result
 * format {@code resultStatus={...};memo={...};result={...}}, and reports that no plugin call was
 * started.
 */
public class MobileSecurePayer {
	private static final String TAG = "MobileSecurePayer";
	/** The provider's status code for a failed payment. */
	private static final String NOT_PAID_RESULT = "resultStatus={4000};memo={secure payment plugin interface not available};result={}";

	public MobileSecurePayer() {
	}

	/**
	 * Posts Message(what, result string) to callbackHandler with the not-paid result.
	 * 
	 * @return true when a plugin payment was started; always false here
	 */
	public boolean pay(String signedOrder, Handler callbackHandler, int what, Activity activity) {
		Logger.debug(TAG, "pay", "安全支付插件接口不可用，支付未进行");
		Message msg = callbackHandler.obtainMessage(what, NOT_PAID_RESULT);
		callbackHandler.sendMessage(msg);
		return false;
	}
}
