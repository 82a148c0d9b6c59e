/*
 * Handles the pay and U-point charge commands, after call has confirmed that the SDK is
 * initialized. Pay copies the caller's Bundle fields into a PaymentInfo. It registers a wrapping
 * pay listener, then either reports an error code with a null order or stores the payment in
 * GlobalVars and opens the pay page. The U-point charge registers its listener first, then reports
 * -10 or -11, or opens the charge page for the given server. Both handlers return null, and their
 * results reach the caller only through the listeners.
 */
package cn.uc.gamesdk.core.commander;

import android.app.Activity;
import android.os.Bundle;

import cn.uc.gamesdk.UCCallbackListener;
import cn.uc.gamesdk.core.callback.CallbackListenerSets;
import cn.uc.gamesdk.core.control.ApiCheckController;
import cn.uc.gamesdk.core.control.RoleInfoFiller;
import cn.uc.gamesdk.core.control.UChargeController;
import cn.uc.gamesdk.core.event.EventReporter;
import cn.uc.gamesdk.core.event.EventType;
import cn.uc.gamesdk.core.view.JumpUtils;
import cn.uc.gamesdk.iface.Commands;
import cn.uc.gamesdk.iface.ICall;
import cn.uc.gamesdk.lib.log.Logger;
import cn.uc.gamesdk.lib.order.OrderInfo;
import cn.uc.gamesdk.lib.net.ServerUrls;
import cn.uc.gamesdk.lib.global.GlobalVars;
import cn.uc.gamesdk.lib.global.PaymentInfo;

import org.json.JSONObject;

/**
 * 封装支付相关指令(支付、u点充值）
 */
public class PayCommander implements ICall {
	private static final String TAG = "PayCommander";

	/**
	 * u点充值入口
	 * 
	 * @param params
	 * @param theActivity
	 */
	private Bundle uPointCharge(Bundle params, Activity theActivity,
	        UCCallbackListener<String> listener) {
		// If the API check fails, the listener is not registered and the caller gets no callback.
		if (ApiCheckController.isApiAllowed("uPointCharge", "")) {
			// 设置u点充值回调
			CallbackListenerSets.setUChargeListener(listener);
			if (!GlobalVars.initSucceeded) {// 未初始化
				Logger.error(TAG, "uPointCharge",
				        "\u5728\u672a\u6210\u529f\u521d\u59cb\u5316\u7684\u72b6\u6001\u4e0b\u8c03\u7528 uPointCharge\u65b9\u6cd5\uff01");
				CallbackListenerSets.callbackUCharge(
				        -10,
				        "\u6ca1\u6709\u8fdb\u884c\u521d\u59cb\u5316\uff0c\u8bf7\u5728\u521d\u59cb\u5316\u6210\u529f\u518d\u8c03\u7528u\u70b9\u5145\u503c\u529f\u80fd\uff01");
			} else if (!GlobalVars.loginSucceeded) {// 未登录
				Logger.error(TAG, "uPointCharge",
				        "\u5728\u672a\u6210\u529f\u767b\u5f55\u7684\u72b6\u6001\u4e0b\u8c03\u7528 uPointCharge \u65b9\u6cd5\uff01");
				CallbackListenerSets.callbackUCharge(
				        -11,
				        "\u6ca1\u6709\u8fdb\u884c\u767b\u5f55\uff0c\u8bf7\u5728\u767b\u5f55\u6210\u529f\u518d\u8c03\u7528u\u70b9\u5145\u503c\u529f\u80fd\uff01");
			} else {
				// 进入u点充值路由界面
				int serverId = params.getInt("serverId");
				// serverId comes from params. An absent key reads as 0.
				UChargeController.enterUPointChargePage(theActivity, serverId);
			}
		}
		return null;
	}

	/**
	 * 支付
	 * 
	 * @param params
	 *            支付参数
	 */
	private Bundle pay(Bundle params, UCCallbackListener<JSONObject> listener) {
		// The pay event and the PaymentInfo below are produced before the API check, so they
		// happen even when pay is not allowed.
		EventReporter.getInstance().report(EventType.c_pay);
		PaymentInfo payment = new PaymentInfo();
		payment.setRoleId(params.getString("roleId"));
		payment.setRoleName(params.getString("roleName"));
		// 角色等级
		payment.setGrade(params.getString("roleGrade"));
		payment.setCustomInfo(params.getString("customInfo"));
		// Absent numeric or boolean keys read as 0 or false. Null strings for notifyUrl and
		// transactionNumCP are turned into empty strings below.
		payment.setAmount(params.getFloat("amount"));
		payment.setAllowContinuousPay(params.getBoolean("allowContinuousPay"));
		payment.setServerId(params.getInt("serverId"));

		String notifyUrl = params.getString("notifyUrl");
		payment.setNotifyUrl(notifyUrl == null ? "" : notifyUrl);

		String transactionNumCP = params.getString("transactionNumCP");
		payment.setTransactionNumCP(transactionNumCP == null ? ""
		        : transactionNumCP);

		if (ApiCheckController.isApiAllowed("pay", "")) {
			Logger.trace("pay", "enter", "", true);
			Logger.debug(TAG, "pay", "enter", "");

			final UCCallbackListener<JSONObject> uListener = listener;
			// The wrapper reports a pay-finish event only for code -500, and forwards every code
			// to the caller's listener if one was given.
			CallbackListenerSets.setPayListener(new UCCallbackListener<JSONObject>() {
				@Override
				public void callback(int code, JSONObject msg) {
					if (code == -500) {
						EventReporter.getInstance().report(
						        EventType.c_pay_finish);
					}
					if (uListener != null) {
						uListener.callback(code, msg);
					}
				}
			});

			// The listener is registered before this check, so the -11 result reaches the caller
			// through the wrapper.
			if (!GlobalVars.loginSucceeded) {// 未登录
				Logger.error(TAG, "pay",
				        "\u5728\u672a\u6210\u529f\u767b\u5f55\u7684\u72b6\u6001\u4e0b\u8c03\u7528 pay \u65b9\u6cd5\uff01");
				// A null OrderInfo is passed with -11; listeners must handle a null result.
				CallbackListenerSets.callbackPay(
				        -11, (OrderInfo) null);
			} else {
				String url = ServerUrls.getUrl("pay");
				// A null or empty pay URL is reported as -10 with a null order, and no page is
				// opened.
				if (url == null || url.length() <= 0) {
					Logger.error(TAG, "pay",
					        "\u5145\u503c\u8c03\u7528\u65f6 SDK Server \u652f\u4ed8\u670d\u52a1\u7684URL\u4e3a\u7a7a\uff0c\u9700\u68c0\u67e5\u521d\u59cb\u5316\u662f\u5426\u5b58\u5728\u95ee\u9898\uff01");
					CallbackListenerSets.callbackPay(
					        -10, (OrderInfo) null);
				} else {
					// 填充角色信息
					RoleInfoFiller.fillRoleInfo(payment);
					GlobalVars.paymentInfo = payment;
					// 将充值信息中的ServerId赋值到gameParam
					if(GlobalVars.paymentInfo!=null && GlobalVars.gameParam != null && GlobalVars.paymentInfo.getServerId() != 0){
						GlobalVars.gameParam.setServerId(GlobalVars.paymentInfo.getServerId());
					}
					JumpUtils.openPage("pay", null, null, "pay");
				}
			}

		}
		return null;
	}

	@Override
	public Bundle call(Commands command, Bundle params, Activity theActivity,
	        UCCallbackListener<?> listener) {
		Bundle result = new Bundle();
		if (!GlobalVars.initSucceeded) {// 未初始化
			Logger.error(TAG, "pay", "\u5c1a\u672a\u521d\u59cb\u5316\uff0c\u4e0d\u80fd\u8c03\u7528\u652f\u4ed8\u529f\u80fd");
			if (listener != null) {
				// The raw listener is called with a null message, whichever command was sent.
				listener.callback(-10, null);
			}
			// Only this uninitialized path returns a non-null Bundle. Both handlers return null.
			result.putInt("status", -10);
		} else {
			switch (command) {
			case Pay:
				result = pay(params, (UCCallbackListener<JSONObject>) listener);
				break;
			case UPointCharge:
				result = uPointCharge(params, theActivity,
				        (UCCallbackListener<String>) listener);
				break;
			default:
				result = null;
				break;
			}
		}
		return result;
	}
}
