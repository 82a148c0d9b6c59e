/*
 * Shows one content view at the top of the screen by adding it to a WindowManager as a full-width,
 * non-focusable, translucent window. A context that is an Activity or may show system windows gets
 * a system-alert window; otherwise the current activity's window manager is used and a receiver
 * listens for activity-change broadcasts to move a shown view into the new activity. show, hide
 * and destroy are synchronized and keep the shown flag in step with whether the view is attached.
 * destroy must be called to unregister the receiver.
 */
package cn.uc.gamesdk.core.view.tips;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import cn.uc.gamesdk.core.activity.CoreManager;
import cn.uc.gamesdk.lib.global.GlobalVars;
import cn.uc.gamesdk.lib.log.Logger;
import cn.uc.gamesdk.lib.util.WindowUtils;

/**
 * 使用原生view添加提示信息 需要权限
 * <uses-permission android:name="android.permission.SYSTEM_ALERT_WINDOW"
 * />
 */
public class TipWindow {

	private static final String TAG = "UCTips";

	/**
	 * 最大添加重试次数
	 */
	private final int maxRetryCount = 3;

	protected Handler handler = null;

	private WindowManager windowManager;

	private WindowManager.LayoutParams layoutParams;

	/**
	 * 接收activity改变的广播
	 */
	private BroadcastReceiver receiver = null;

	/**
	 * 当前显示状态
	 */
	private boolean shown = false;

	/**
	 * 当前activity
	 */
	private Activity activity = null;

	/**
	 * 显示内容
	 */
	private View contentView;

	/**
	 * 默认构造函数
	 */
	public TipWindow() {
		// handler is bound to the calling thread's Looper, replacing the main-thread handler that
		// the Context constructor may set. The activity-change receiver posts to it.
		this(GlobalVars.context);
		handler = new Handler(Looper.myLooper());
	}

	public TipWindow(Context context) {
		/*
		 * 定义窗口设置
		 */
		int type = WindowManager.LayoutParams.TYPE_APPLICATION;
		// Both branches of this test pick the window manager; only the fallback registers the
		// activity-change receiver.
		if (context instanceof Activity
				|| WindowUtils.canShowSystemWindow(context)) {
            type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
            windowManager = (WindowManager) context
                    .getSystemService(Context.WINDOW_SERVICE);
        }else{
            Logger.info(TAG, "<init>", "悬浮窗权限限制,使用activity方案");
			Activity topActivity = CoreManager.getInstance().getCurrentActivity();
			if (topActivity != null) {
				windowManager = (WindowManager) topActivity
						.getSystemService(Context.WINDOW_SERVICE);
			}else{
                Logger.info(TAG, "<init>", "unknown", "获取到的activity为空", null,
                        2, "core_4.0.6");
                // Returns before layoutParams is built, leaving windowManager and layoutParams
                // null, so show returns false.
                return;
            }

			handler = new Handler(Looper.getMainLooper());
			receiver = new BroadcastReceiver() {
				@Override
				public synchronized void onReceive(final Context context,
						final Intent intent) {
					Logger.info(TAG, "receiver", "activity发生改变");

					// 记录当前状态和activity
					final WindowManager wm = windowManager;
					// wm was captured before windowManager is reassigned, so the posted hideView
					// removes the view from the old activity's window.
					Activity currentActivity = CoreManager.getInstance()
							.getCurrentActivity();
					// Activities are compared by hashCode, and the view is moved only while it is
					// shown.
					if (activity == null
							|| activity.hashCode() != currentActivity
									.hashCode()) {
						if (shown) {
							activity = currentActivity;
							windowManager = (WindowManager) activity
									.getSystemService(Context.WINDOW_SERVICE);
							if (shown) {
								handler.post(new Runnable() {
									public void run() {
										hideView(wm);
										// 在新的activity窗口中重新显示
										if (contentView != null) {
											// hideView has just set shown to false, which lets
											// show add the stored view to the new activity's
											// window manager.
											show(contentView);
										}
									}
								});
							}
						}
					}
				}
			};
					IntentFilter f = new IntentFilter(
					"cn.uc.gamesdk.nofity.activity");
			// The receiver is registered on the constructor's context with the activity-change
			// action.
			context.registerReceiver(receiver, f);

		}
		layoutParams = new WindowManager.LayoutParams();
		layoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
		layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		layoutParams.type = type;
		layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		layoutParams.format = PixelFormat.TRANSLUCENT;
	}

	/**
	 * 从指定的WindowManager中移除显示内容
	 */
	private void hideView(WindowManager wm) {
		// Does nothing unless the view is attached; shown is cleared even when removal throws, so
		// the state reads as hidden afterwards.
		if (contentView != null && shown && contentView != null && wm != null) {
			// activity被销毁时,可能抛出IllegalArgumentException
			try {
				layoutParams.token = null;
				wm.removeView(contentView);
			} catch (IllegalArgumentException e) {
				Logger.warn(TAG, "hide", "隐藏view失败，可能activity被销毁 "
						+ e.getMessage());
			}
			shown = false;
		}
	}

	/**
	 * 添加view,失败时重试
	 *
	 * @param times 已尝试次数
	 */
	private boolean addViewWithRetry(View view,
			WindowManager.LayoutParams layoutParams, int times) {
		// Tries at most three times (times 0, 1 and 2), retrying immediately after any exception,
		// then returns false.
		if (times < 3) {
			try {
				windowManager.addView(view, layoutParams);
				return true;
			} catch (Exception e) {
				Logger.warn(TAG, "show", "添加tips失败，activity有可能销毁了: "
						+ e.getMessage());
				return addViewWithRetry(view, layoutParams, times + 1);
			}
		}
		return false;
	}

	public WindowManager.LayoutParams getLayoutParams() {
		return layoutParams;
	}

	/**
	 * 显示tips布局
	 */
	public synchronized boolean show(View view) {
		// The view is stored before the checks, so hide, destroy and the activity-change receiver
		// act on the latest view even when this call returns false.
		contentView = view;
		if (shown || contentView == null || windowManager == null) {
			return false;
		}
		Logger.info(TAG, "show", "Tips will show");
		shown = addViewWithRetry(contentView, layoutParams, 0);
		return shown;
	}

	public synchronized boolean isShown() {
		return this.shown;
	}

	public synchronized void hide() {
		hideView(windowManager);
	}

	public synchronized void destroy() {
		hide();
		contentView = null;
		// 注销广播
		if (receiver != null) {
			// Nulling the field makes later destroy calls skip unregistering.
			GlobalVars.context.unregisterReceiver(receiver);
			receiver = null;
		}
	}

}
