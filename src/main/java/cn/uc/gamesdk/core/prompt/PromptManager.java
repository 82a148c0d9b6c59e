/*
 * Shows the loading and welcome prompts and keeps them in step with whether the app is in the
 * foreground. A start method builds a LoginTipsConfig, shows the text, sets GlobalVars.isPrompting
 * and starts a Timer. stopTipsShow tears this down through the inherited stopTips and clears the
 * flag. Every start and stop method decides what to do from the inherited tipsView field, not from
 * promptView. The timer runs ForegroundCheckTask, which reattaches a hidden tips view once the app
 * is back in front, while the base class's pollTips hides it in the background.
 */
package cn.uc.gamesdk.core.prompt;

import cn.uc.gamesdk.core.view.tips.LoginTipsConfig;
import cn.uc.gamesdk.lib.common.ToastUtil;
import cn.uc.gamesdk.lib.log.Logger;
import cn.uc.gamesdk.lib.global.GlobalVars;

import java.util.Timer;

/**
 * 提示信息的管理器。<br>
 * 启动定时器，定时查看当前进程所在的运行状态，<br>
 * 当处于前台或后台时控制“正在加载”和“欢迎回来”的提示信息。
 */
public class PromptManager extends TipsTaskManager {

	private static final String logTag = "PromptManager";
	/**
	 * Holds the last LoginTipsConfig built by a start method; each start replaces it, and nothing
	 * in this class clears it.
	 */
	private static LoginTipsConfig promptView = null;

	/**
	 * 停止提示信息和定时器
	 */
	public static synchronized void stopTipsShow() {
		// Stopping needs a tips view to be set; when none is set, only a log line is written and
		// isPrompting keeps its value.
		if (tipsView != null) {
			stopTips();
			GlobalVars.isPrompting = false;
		} else {
			Logger.log(logTag, "stopTipsShow",
					"_ucTip 为 null，需检查是否方法调用错误");
		}
	}

	/**
	 * 显示“正在加载”的加载窗口
	 * @param prompt 提示语句
	 */
	public static synchronized void startLoadingPrompt(String prompt) {
		// Starting is refused while a tips view is still set, so a second start without a stop
		// only logs.
		if (tipsView == null) {
			// 创建提示信息的对象
			promptView = new LoginTipsConfig(GlobalVars.context,
					2003);
			// 设置提示语句
			promptView.showPrompt(prompt);
			// 设置提示状态为运行中
			GlobalVars.isPrompting = true;
			// 开始定时器
			startTimer();
		} else {
			Logger.log(logTag, "startLoadingPrompt",
					"_ucTip 不为 null，需检查是否方法调用错误");
		}
	}

	/**
	 * 显示欢迎信息的提示窗口，如欢迎回来nickName
	 */
	public static synchronized void startWelcomePrompt(String prompt) {
		if (tipsView == null) {
			promptView = new LoginTipsConfig(GlobalVars.context,
					2005);
			// Unlike the loading prompt, the welcome prompt is shown through showPromptWithCancel.
			promptView.showPromptWithCancel(prompt);
			GlobalVars.isPrompting = true;
			startTimer();
		} else {
			Logger.log(logTag, "startWelcomePrompt",
					"_ucTip 不为 null，需检查是否方法调用错误");
		}
	}

	/**
	 * 由正在加载信息转向欢迎信息提示
	 * @param prompt 欢迎信息
	 */
	public static synchronized void changeToWelcomePrompt(String prompt) {
		if (tipsView != null) {
			// The stop must come first because it nulls the timer fields; otherwise startTimer
			// would still see the old timer and skip scheduling.
			stopTipsShow();
			startWelcomePrompt(prompt);
			// The event is logged whether or not startWelcomePrompt got past its own tipsView
			// check.
			Logger.logEvent("tips_welcome_t", "", "");
		} else {
			Logger.log(logTag, "changeToWelcomePrompt",
					"_ucTip 为 null，需检查是否方法调用错误");
		}
	}

	/**
	 * 启动定时器，检测前后台进程信息。<br>
	 * 当定时器的两个任务属性为null时，初始化各属性，再开始定时器。
	 */
	private static void startTimer() {
		// Both fields are null at first use and after stopTimer, so a start while the timer is
		// running only logs and never adds a second timer.
		if (loopTimer == null && loopTask == null) {
			Logger.log(logTag, "startTimer",
					"start timer of detecting foreground or backgroud running...");

			loopTimer = new Timer();
			loopTask = new ForegroundCheckTask();

			// Runs the first tick at once, then every 200 ms on the Timer's own thread.
			loopTimer.schedule(loopTask, 0, 200L);
		} else {
			Logger.log(logTag, "startTimer",
					"aborted: _loopTimer or _loopTask is not null.");
		}
	}

	/**
	 * 执行定时器时检测从后台转入前台的提示窗口
	 */
	public static class ForegroundCheckTask extends TickTask {

		@Override
		public void onTick() {
			// onTick runs before pollTips in the same run, so it sees tickCount at 5 only on the
			// run where pollTips then resets it. With 200 ms ticks that is every sixth run, about
			// every 1.2 s.
			if (tickCount == TICK_LIMIT) {
				// Reattaches only a view that is hidden, and only while the app is in front, which
				// is the reverse of the hide test in pollTips.
				if (tipsView != null && !tipsView.isShowing()
						&& ToastUtil.isInForeground()) {
					tipsView.reattach();
				}
			}
		}
	}
}
