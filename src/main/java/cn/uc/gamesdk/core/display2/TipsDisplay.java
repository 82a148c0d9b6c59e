/*
 * Shows the message view in a TipWindow placed from the template. Once the window reports that it
 * is shown, the message is marked shown and two timer tasks start. One fires after the message
 * duration. The other polls every second and dismisses the tip when the app is no longer in the
 * foreground after having started. Both end in dismissTip(), which closes the message and cancels
 * the shared timer; hide() destroys the window and cancels the timer as well.
 */
package cn.uc.gamesdk.core.display2;

import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import cn.uc.gamesdk.core.res.ApkLoader;
import cn.uc.gamesdk.core.view.tips.TipWindow;
import cn.uc.gamesdk.lib.cache.AccountCache;
import cn.uc.gamesdk.lib.global.UniversalCallback;
import cn.uc.gamesdk.lib.log.Logger;
import cn.uc.gamesdk.lib.model.MessageRequest;
import cn.uc.gamesdk.lib.common.ToastUtil;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 以tips的方式展现。
 * 
 *
 */
public class TipsDisplay extends DisplayMethod {

	private static final String TAG = "DisplayInTips";

	private TipWindow tipWindow = null;

	private Timer timer = null;

	/**
	 * 构造方法，保存传入参数值
	 */
	public TipsDisplay(MessageRequest message, Handler handler,
			UniversalCallback<String> callback) {
		super(message, handler, callback);
		timer = new Timer();
	}

	/**
	 * 隐藏tipWindow并关闭Message
	 * 
	 */
	private void dismissTip() {
		// close() is called only while the window still reports itself shown. The timer is
		// cancelled either way, which also stops the other task.
		if (tipWindow != null && tipWindow.isShown()) {
			tipWindow.hide();
			close();
		}
		cancelTimer();
	}

	/**
	 * Synchronized with the scheduling block in showTip, so the timer is not cancelled while tasks
	 * are being added.
	 */
	private synchronized void cancelTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	@Override
	public void show() {

		if (isNoMoreReminder()) {
			Logger.debug(TAG, "show", "此消息已设置不再提醒");
			cancelTimer();
			this.close();
		} else {
			final View v = getView();

			Object id = ApkLoader.getInstance().loadResource("msg.id.tv_content");
			// When the content text view is found by its loaded resource id, clicks on its parent
			// are forwarded to it, so the whole container acts like the text.
			if (null != id && id instanceof Integer) {
				final TextView tv = (TextView) v.findViewById((Integer) id);
				if (null != tv) {
					ViewGroup vg = (ViewGroup) tv.getParent();
					vg.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v1) {
							tv.performClick();
						}
					});
				}
			}
			showTip(v);
		}
	}

	/**
	 * 显示tips，并启动定时器判断是否应当在Message结束时间取消tipsWindow显示
	 * 
	 * @param v
	 *            显示内容
	 */
	public void showTip(View v) {

		if (v != null) {
			tipWindow = new TipWindow();
			WindowManager.LayoutParams attr = tipWindow.getLayoutParams();
			attr.width = (int) template.width;
			attr.height = (int) template.height;
			// -99表示模板未设置该坐标
			if (template.x == -99.0F) {
				attr.gravity |= Gravity.CENTER_HORIZONTAL;
			} else {
				attr.x = (int) template.x;
			}
			// An unset y becomes 0; unlike DialogDisplay, no TOP or LEFT gravity is added.
			if (template.y == -99.0F) {
				attr.y = 0;
			} else {
				attr.y = (int) template.y;
			}
			if (tipWindow.show(v)) {
				AccountCache.getMessageDao().markShown(message.getMsgId(), message.getUcid());
				synchronized (this) {
					if (timer == null) {
						timer = new Timer();
					}
					// 定时退出
					timer.schedule(new TimerTask() {
						@Override
						public void run() {
							dismissTip();
							this.cancel();
						}
					}, message.getDuration() * 1000);
					// 任务栈切换时退出
					timer.schedule(new TimerTask() {
						@Override
						public void run() {
							if (!ToastUtil.isForeground() && ToastUtil.isStarted()) {
								dismissTip();
								this.cancel();
							}
						}
					}, 0, 1000);
				}
			}
		}
	}

	@Override
	public void hide() {
		if (tipWindow != null) {
			tipWindow.destroy();
		}
		cancelTimer();
	}

}
