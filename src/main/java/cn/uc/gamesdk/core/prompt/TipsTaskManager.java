/*
 * Holds the static tips view and repeating timer shared with subclasses, and hides the view when
 * the app goes to the background. Each TickTask run calls the subclass's onTick and then pollTips,
 * which counts runs and acts on every sixth one. stopTips and stopTimer cancel the timer and reset
 * the counter.
 */
package cn.uc.gamesdk.core.prompt;

import cn.uc.gamesdk.core.view.tips.TipsView;
import cn.uc.gamesdk.lib.common.ToastUtil;
import cn.uc.gamesdk.lib.log.Logger;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 提示信息的定时器的管理器
 */
public class TipsTaskManager {

	private static final String logTag = "TipsTaskManager";

	// 每隔多少次定时检测一次是否需要隐藏提示窗口
	protected static final int TICK_LIMIT = 5;
	protected static int tickCount = 0;
	protected static Timer loopTimer = null;
	protected static TimerTask loopTask = null;
	protected static TipsView tipsView = null;

	private static void pollTips() {
		if (tipsView != null) {
			if (tickCount == TICK_LIMIT) {
				if (tipsView.isShowing()) {
					// Hides only when the app is both not in the foreground and in the background;
					// if neither check holds, the view stays up.
					if (!ToastUtil.isInForeground() && ToastUtil.isInBackground()) {
						tipsView.hide();
					}
				}
				tickCount = 0;
			} else {
				tickCount++;
			}
		}
	}

	public static void setTipsView(TipsView view) {
		tipsView = view;
	}

	public static synchronized void stopTips() {

		stopTimer();

		// 终止dialog
		if (tipsView != null) {
			tipsView.destroy();
		} else {
			Logger.log(logTag, "stop", "_ucTip == null");
		}
	}

	protected static synchronized void stopTimer() {

		Logger.log(logTag, "stopTimer",
				"stop timer of detecting foreground or backgroud running");

		if (loopTask != null) {
			// 终止定时任务
			loopTask.cancel();
		}

		if (loopTimer != null) {
			// 终止定时器
			loopTimer.cancel();

			loopTask = null;
			loopTimer = null;
		}

		tickCount = 0;
	}

	public static class TickTask extends TimerTask {

		// 每次定时执行时由子类实现的操作
		public void onTick() {

		}

		@Override
		public void run() {

			onTick();

			try {
				pollTips();
			} catch (Exception e) {
				// Any exception while polling stops the timer and resets the counter, so polling
				// ends until a start method schedules it again.
				stopTimer();
			}
		}
	}

}
