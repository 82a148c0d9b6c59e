/*
 * Shows a message as a red dot by broadcasting the action uc.bubble.update.action with a show
 * flag, the message id and the business name. show() sends true and hide() sends false. Nothing is
 * sent when business is empty or GlobalVars.context is null, and no view is built.
 */
package cn.uc.gamesdk.core.display2;

import android.content.Intent;
import android.os.Handler;

import cn.uc.gamesdk.lib.global.GlobalVars;
import cn.uc.gamesdk.lib.global.UniversalCallback;
import cn.uc.gamesdk.lib.log.Logger;
import cn.uc.gamesdk.lib.model.MessageRequest;
import cn.uc.gamesdk.lib.util.StringUtils;

/**
 * 以红点方式展现。
 * 
 *
 */
public class RedDotDisplay extends DisplayMethod {

	private static final String TAG = "DisplayInRedDot";

	private String business = "";

	/**
	 * 构造方法，保存传入参数值
	 */
	public RedDotDisplay(MessageRequest message, Handler handler,
			UniversalCallback<String> callback) {
		super(message, handler, callback);
		// Read once here; every later broadcast uses this value.
		business = message.getBusiness();
	}

	/**
	 * 通过广播的方式，发送至红点处展示。
	 * 
	 * @param show 为true时，显示红点；为false时，取消红点。
	 */
	private void sendBubbleBroadcast(boolean show) {
		if (StringUtils.isEmpty(business)) {
			Logger.error(TAG, "sendBroadcast", "business为空，此红点不展示");
		} else {
			Intent intent = new Intent("uc.bubble.update.action");
			intent.putExtra("show", show);
			if (GlobalVars.context != null) {
				intent.putExtra("msgId", message.getMsgId());
				intent.putExtra("business", business);
				GlobalVars.context.sendBroadcast(intent);
			}
		}
	}

	@Override
	public void show() {
		sendBubbleBroadcast(true);
	}

	@Override
	protected void hide() {
		sendBubbleBroadcast(false);
	}

	@Override
	public boolean needsView() {
		return false;
	}

}
