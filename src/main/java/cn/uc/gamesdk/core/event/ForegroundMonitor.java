/*
 * Polls on a Timer whether the app is in the foreground and reports each change through
 * EventReporter. start cancels any running timer before scheduling a new one, and the first check
 * runs at once. stop cancels the timer. inForeground starts false, so if the first check finds the
 * app in front it reports c_resume and calls DisplayManager.showDelayed; an app first found in the
 * background reports nothing.
 */
package cn.uc.gamesdk.core.event;

import android.content.Context;

import cn.uc.gamesdk.core.display.DisplayManager;
import cn.uc.gamesdk.lib.common.ToastUtil;

import java.util.Timer;
import java.util.TimerTask;

public class ForegroundMonitor {

	private boolean inForeground = false;

	private Timer timer;
	
	public static volatile ForegroundMonitor instance;

	private int checkInterval;
	
	private ForegroundMonitor() {}
	
	public static ForegroundMonitor getInstance() {
		if ( instance == null ) {
			synchronized (ForegroundMonitor.class) {
				if ( instance == null ) {
					instance = new ForegroundMonitor();
				}
			}
		}
		return instance;
	}
	
	// 获得检查间隔时间
	public int getCheckInterval() {
		// Values below 1, including the unset default 0, become 1 second. The timer period is
		// therefore never zero, which Timer.schedule would reject.
		if ( checkInterval < 1 )
			checkInterval = 1;
		return checkInterval;
	}
	
	// 设置检查间隔时间 ( s )
	public void setCheckInterval( int value ) {
		checkInterval = value;
	}
	
	/**
	 * 启动前后台监听
	 */
	public void start( Context context ) {
		if ( timer != null ) {
			timer.cancel();
		}
		timer = new Timer();
		timer.schedule( new TimerTask() {

			@Override
			public void run() {
				boolean result = ToastUtil.isForeground();
				if ( result != inForeground ) {
					if ( result ) { // 切换到前台启动事件
						EventReporter.getInstance().report( EventType.c_resume );
						DisplayManager.getInstance().showDelayed( 301 );
					} else { // 发送前台切换到后台事件
						EventReporter.getInstance().report( EventType.c_background_running );
					}
					// The state is updated only after a change is reported, so each transition is
					// reported once.
					inForeground = result;
				}
			}
		}, 0, getCheckInterval() * 1000 );
	}
	
	// 结束前后台监听
	public void stop() {
		if ( timer != null ) {
			timer.cancel();
			timer = null;
		}
	}
	
}
