/*
 * Runs a periodic heartbeat on a java.util.Timer. Each tick reports a foreground heartbeat event
 * and pulls message tips through MessageCtrl.fetchMessages while the app is in the foreground with
 * the screen unlocked; otherwise it reports a background heartbeat. The interval lives in static
 * state shared by startHeartbeat and setHeartbeatInterval, and a new interval only takes effect on
 * the next startHeartbeat, which cancels any running timer before it schedules a new one.
 */
package cn.uc.gamesdk.core.control;

import cn.uc.gamesdk.core.event.EventReporter;
import cn.uc.gamesdk.core.event.EventType;
import cn.uc.gamesdk.lib.common.ToastUtil;
import cn.uc.gamesdk.lib.state.AppState;
import cn.uc.gamesdk.lib.log.Logger;

import java.util.Timer;
import java.util.TimerTask;

public class HeartBeatController {

	/** 默认心跳间隔 */
	public static final int DEFAULT_INTERVAL = 60;
	private static final String TAG = "HeartBeatCtrl";

	/* 定时器相关参数：心跳 */
	private static Timer heartbeatTimer = null;
	
	/**
	 * Seconds between ticks. A value of zero or less makes startHeartbeat skip scheduling
	 * altogether.
	 */
	private static int heartbeatInterval = DEFAULT_INTERVAL;
	
	/** 启动消息拉取机制 */
	public synchronized static void startHeartbeat() {

		// 先清除定时器
		HeartBeatController.stopHeartbeat();

		// This guard is needed because Timer.schedule rejects a non-positive period with
		// IllegalArgumentException.
		if ( heartbeatInterval > 0 ) {

			Logger.log(TAG, "heartbeatTask", "触发心跳机制");
			// A delay of 0 fires the first tick at once. The period is the interval in
			// milliseconds, so the default 60 becomes 60000.
			heartbeatTimer = new Timer();
			// 创建timer task
			heartbeatTimer.schedule(
					new TimerTask() {

						@Override
						public void run() {
							
							try {
								if (ToastUtil.isForeground() && !ToastUtil.isScreenLocked()) {
									EventReporter.getInstance()
											.report(EventType.c_foreground_heartbeat);
									
									MessageCtrl.fetchMessages("msg.tips.list", "2.0");
								} else {
									Logger.log(TAG, "heartbeatTask", "后台运行时或锁屏中，不向服务器发送心跳");
									EventReporter.getInstance().report(EventType.c_background_heartbeat);
								}
							} catch (NullPointerException e) {
								// A NullPointerException in any tick cancels the whole timer, so
								// heartbeats stay off until startHeartbeat is called again.
								stopHeartbeat();
							}
						}
					}, 0, heartbeatInterval * 1000 );

		} else { 
			Logger.log(TAG, "Start", String.format("无效的心跳间隔，不向服务器发送心跳，heartbeatInterval=<%ds>", heartbeatInterval));
		}
	}

	/**
	 * Stores the value without rescheduling a timer that is already running.
	 */
	public static void setHeartbeatInterval(int interval) {
		heartbeatInterval = interval;
		AppState.setHeartbeatInterval(interval);
	}
	/**
	 * 停止机制 Stop the time counts immediately
	 */
	public static void stopHeartbeat() {
		if (heartbeatTimer != null) {
			heartbeatTimer.cancel();
			heartbeatTimer = null;
			Logger.log(TAG, "Stop", "心跳停止");
		}
	}
}
