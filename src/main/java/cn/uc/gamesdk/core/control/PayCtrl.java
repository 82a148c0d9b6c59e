/*
 * Payment helpers. They create a fixed-amount WAP order on the server and report its outcome to
 * the pay callback, and they offer two ways of starting an Alipay payment whose results go to a
 * caller-supplied Handler. createWapOrder fills the request from the current sid and payment info,
 * sends it, and passes every response code through applyPayResult. applyPayResult maps interface
 * codes to callback codes before it calls CallbackListenerSets.callbackPay.
 */
package cn.uc.gamesdk.core.control;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cn.uc.gamesdk.core.alipay.MobileSecurePayHelper;
import cn.uc.gamesdk.core.alipay.MobileSecurePayer;
import cn.uc.gamesdk.core.callback.CallbackListenerSets;
import cn.uc.gamesdk.lib.common.ToastUtil;
import cn.uc.gamesdk.lib.global.GlobalVars;
import cn.uc.gamesdk.lib.global.PaymentInfo;
import cn.uc.gamesdk.lib.log.Logger;
import cn.uc.gamesdk.lib.net.ApiClient;
import cn.uc.gamesdk.lib.net.ApiResponse;
import cn.uc.gamesdk.lib.net.request.WapOrderRequest;
import cn.uc.gamesdk.lib.order.OrderInfo;

import com.alipay.sdk.app.PayTask;

import org.json.JSONObject;

public class PayCtrl {

	/**
	 * Pay type sent with WAP orders and stored on the resulting OrderInfo.
	 */
	public static final int WAP_PAY_TYPE = 0;
	public static final String FIXED_AMOUNT_PAY_TAG = "固定金额支付";
	
	/**
	 * 创建wap的支付订单
	 * 
	 * @param amount
	 *            : 充值多少
	 */
	public static ApiResponse createWapOrder(float amount) {
		ApiResponse response;
		WapOrderRequest request;
		String interfaceName;
		OrderInfo orderInfo = null;
		int result;

		request = new WapOrderRequest();
		request.setAmount(amount);
		request.setPayType(WAP_PAY_TYPE);
		request.setSid(GlobalVars.currentSid);
		// 设置为当前支付信息
		PaymentInfo paymentInfo = GlobalVars.paymentInfo;
		// When no payment info is stored, a new PaymentInfo supplies the grade and role fields, so
		// the request is still sent.
		if (paymentInfo == null) {
			paymentInfo = new PaymentInfo();
		}
		request.setGrade(paymentInfo.getGrade());
		request.setRoleId(paymentInfo.getRoleId());
		request.setRoleName(paymentInfo.getRoleName());
		request.setCustomInfo(paymentInfo.getCustomInfo());

		interfaceName = "pay.page.wap.create";
		response = ApiClient.send(interfaceName, request, "core_4.0.6");
		// The code is read before success is checked. On failure, orderInfo stays null and is
		// passed to applyPayResult as null.
		result = response.getCode();

		if (response.isSuccess()) {
			orderInfo = new OrderInfo();
			orderInfo.setAmount(amount);
			orderInfo.setOrderId(response.getData().optString("orderId"));
			orderInfo.setPayType(WAP_PAY_TYPE);
			orderInfo.setPayWayName(FIXED_AMOUNT_PAY_TAG);
		}
		applyPayResult(orderInfo, result);
		return response;
	}

	/**
	 * 通过支付宝SDK支付，结果以消息发给handler
	 * 
	 * @param activity
	 *            上下文
	 * @param payInfo
	 * @param payment
	 */
	public static void payWithAlipaySdk(final Activity activity,
			final String payInfo, final Handler payment) {
		// PayTask.pay blocks until the payment finishes, so it runs on a new thread. The result
		// string reaches the handler as a message with what set to 1.
		Runnable payRunnable = new Runnable() {
			@Override
			public void run() {
				PayTask aliPay = new PayTask(activity);
				String result = aliPay.pay(payInfo);

				Message msg = new Message();
				msg.what = 1;
				msg.obj = result;
				payment.sendMessage(msg);
			}
		};
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	/**
	 * 安全插件方式支付
	 * 
	 * @param context
	 *            上下文
	 * @param strSign
	 * @param payment
	 */
	public static void payWithSecurePlugin(Context context, String strSign,
			final Handler payment) {
		MobileSecurePayHelper mspHelper = new MobileSecurePayHelper(context);
		boolean isMobile_spExist = mspHelper.detectMobile_sp();
		// If the plugin is missing, the handler receives an empty message with what set to -1, and
		// no payment starts.
		if (!isMobile_spExist) {
			// 通知调用方
			payment.sendEmptyMessage(-1);
		} else {
			try {
				boolean isPayPlugin = new MobileSecurePayer().pay(strSign,
						payment, 1, (Activity) context);
				if (isPayPlugin) {
					ToastUtil.showToast("正在打开支付宝安全插件");
					Logger.stat("aliCallPlugin", "S", "");
				}
			} catch (Exception e) {
				ToastUtil.showToast("支付宝安全插件异常");
			}
		}
	}

	/**
	 * 处理创建订单接口的返回
	 * 
	 * @param applyPayRequest
	 *            当前即将支付信息
	 * @param interfaceResult
	 *            接口返回码
	 */
	public static void applyPayResult(OrderInfo applyPayRequest,
			int interfaceResult) {
		// Interface codes map as follows: -4 becomes -10, 1 becomes 0, 11 becomes -11, and any
		// other code becomes -2. For example, a server code of 1 reports 0 with the order, while a
		// code of 5 reports -2.
		int callbackResult = -2;
		switch (interfaceResult) {
		case -4:
			callbackResult = -10;
			break;
		case 1:
			callbackResult = 0;
			applyPayRequest.setAmount(applyPayRequest.getAmount());
			applyPayRequest.setAmount(applyPayRequest.getPayAmount());
			break;
		case 11:
			callbackResult = -11;
			break;
		default:
			// 其他返回码按默认结果回调
			break;
		}
		CallbackListenerSets.callbackPay(callbackResult,
				applyPayRequest);
	}
}
