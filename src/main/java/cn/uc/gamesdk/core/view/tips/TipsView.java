/*
 * Abstract top-of-screen tips bar that adds itself straight to a WindowManager. The constructor
 * sets the background, picks the window manager and window type, builds layout params, then calls
 * onInit so subclasses create messageView and their children, and only then stores selfView. show
 * and showSpannable set the text at once but post the addView to a main-looper handler; hide posts
 * the removal; destroy removes at once and clears selfView, after which the posted work and later
 * show, reattach or hide calls do nothing. Subclasses supply layoutMessage, which runs before each
 * text change and after configuration changes.
 */
package cn.uc.gamesdk.core.view.tips;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.uc.gamesdk.core.activity.CoreManager;
import cn.uc.gamesdk.core.prompt.TipsTaskManager;
import cn.uc.gamesdk.core.view.DrawableUtil;
import cn.uc.gamesdk.lib.global.GlobalVars;
import cn.uc.gamesdk.lib.log.Logger;
import cn.uc.gamesdk.lib.util.WindowUtils;

public abstract class TipsView extends LinearLayout {
	/**
	 * 日志标签
	 */
	private static final String TAG = "UCTip";

	protected final String backgroundPath = "conf/tipsBackground.9.png";

	protected Handler handler = new Handler(Looper.getMainLooper());

	protected TextView messageView;

	private WindowManager windowManager;

	private WindowManager.LayoutParams layoutParams;

	private TipsView selfView = null;

	/**
	 * True only while the view is added to windowManager; guards against adding it twice or
	 * removing it when absent.
	 */
	private boolean shown = false;

	public TipsView(Context context, int windowType) {
		super(context);

		setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));

		// 设置背景
		Drawable drawable = DrawableUtil.getNiceDrawable(backgroundPath);
		setBackgroundDrawable(drawable);

		setGravity(Gravity.CENTER_VERTICAL);

		// 以上条件都不满足时,改用当前activity的窗口,此时window type为 2
		if (context instanceof Activity
				|| WindowUtils.canShowSystemWindow(context)
				|| WindowManager.LayoutParams.TYPE_TOAST == windowType) {
			windowManager = (WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE);

		} else {
			Activity activity = CoreManager.getInstance().getCurrentActivity();
			if (activity != null) {
				windowManager = (WindowManager) activity
						.getSystemService(Context.WINDOW_SERVICE);
				windowType = WindowManager.LayoutParams.TYPE_APPLICATION;
			} else {
				windowManager = (WindowManager) GlobalVars.context
						.getSystemService(Context.WINDOW_SERVICE);
			}
		}

		layoutParams = new WindowManager.LayoutParams();
		layoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
		layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		layoutParams.type = windowType;
		layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		layoutParams.format = PixelFormat.TRANSLUCENT;

		// Called before any subclass field initializer or constructor body runs, so subclass
		// fields it reads still hold defaults.
		onInit();

		// Set last, so runnables that check selfView do nothing until construction has finished.
		selfView = this;
	}

	@TargetApi(11)
	private void disableHardwareLayer(Canvas canvas) {
		// On API 11 and above a hardware-accelerated canvas switches this view to a software
		// layer; exceptions are logged and drawing continues.
		if (Build.VERSION.SDK_INT >= 11) {
			try {
				if (canvas.isHardwareAccelerated()) {
					setLayerType(View.LAYER_TYPE_SOFTWARE, null);
					return;
				}
			} catch (Exception e) {
				Logger.info("UCTip", "disableGPU", "unknown", "", e, 2,
						"core_4.0.6");
			}
		}
	}

	protected abstract void onInit();

	public synchronized void showSpannable(final SpannableString msg) {
		layoutMessage();
		if (messageView != null) {
			messageView.setText(msg);
			handler.post(new Runnable() {
				@Override
				public void run() {
					// Runs later on the main thread; if show is called twice before it runs, the
					// second runnable sees shown true and skips the add.
					if (!shown && selfView != null) {
						windowManager.addView(selfView, layoutParams);
						shown = true;
						TipsTaskManager.setTipsView(selfView);
					}
				}
			});
		}
	}

	public synchronized void updateSpannableMessage(final SpannableString msg) {
		Logger.info(TAG, "setMessage", "msg = " + msg);
		// Text changes are dropped while the view is not attached.
		if (shown && messageView != null) {
			layoutMessage();
			messageView.setText(msg);
		}
	}

	protected abstract void layoutMessage();

	/**
	 * 停止tips的显示并释放
	 */
	public synchronized void destroy() {
		// Removal runs on the calling thread, and clearing selfView makes any runnable still
		// queued skip its work.
		if (selfView != null) {
			Logger.info(TAG, "destroy", "将要停止_ucTip的显示 ");
			if (shown && selfView != null) {
				try {
					windowManager.removeView(selfView);
				} catch (IllegalArgumentException e) {
					Logger.info(TAG, "destroy", "activity已经移除 "
							+ e.getMessage());
				}
				shown = false;
			}
			selfView = null;
            TipsTaskManager.setTipsView(null);
		}
	}

	public synchronized void show(final String msg) {
		layoutMessage();
		if (messageView != null) {
			messageView.setText(msg);

			handler.post(new Runnable() {
				@Override
				public void run() {
					if (!shown && selfView != null) {
						windowManager.addView(selfView, layoutParams);
						shown = true;
						Logger.info(TAG, "show", "Tips will show");
                        TipsTaskManager.setTipsView(selfView);
					}
				}
			});
		}
	}

	public synchronized void updateMessage(String msg) {
		Logger.info(TAG, "setMessage", "msg = " + msg);
		if (shown && messageView != null) {
			layoutMessage();
			messageView.setText(msg);
		}
	}

	/**
	 * Re-adds a hidden view without changing its text or registering it with TipsTaskManager.
	 */
	public synchronized void reattach() {
		if (selfView != null) {
			layoutMessage();
			handler.post(new Runnable() {

				@Override
				public void run() {
					if (!shown && selfView != null) {
						windowManager.addView(selfView, layoutParams);
						shown = true;
					}
				}
			});
		}
	}

	public synchronized boolean isShowing() {
		return shown;
	}

	public synchronized void hide() {
		if (selfView != null) {
			// selfView is kept, so show or reattach can add the view again later.
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (shown && selfView != null) {
						try {
							windowManager.removeView(selfView);
						} catch (IllegalArgumentException e) {
							Logger.info(TAG, "hide", "activity已经移除 "
									+ e.getMessage());
						}
						shown = false;
					}
				}
			});
		}
	}

	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		// Posted so the message is re-sized on the main thread once the new configuration, such as
		// a new screen width, is in effect.
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (messageView != null) {
					layoutMessage();
				}
			}
		});
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// 检测到硬件加速时改用软件绘制
		disableHardwareLayer(canvas);
		super.onDraw(canvas);
	}
}
