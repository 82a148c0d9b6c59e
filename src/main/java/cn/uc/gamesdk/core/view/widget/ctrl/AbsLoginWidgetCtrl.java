/*
 * Manages the login widget's layouts on top of a host activity's window. Each layout is added into
 * the window's content container, which is found by reflection and cached. A layout being replaced
 * is pushed onto a back stack and hidden with GONE, while staying attached. The back key pops the
 * previous layout, or, when the stack is empty, finishes the widget or cancels login. View changes
 * run on the main thread, either directly or through a main-looper handler, and attachedLayouts
 * keeps each add and remove paired with the SdkViewCtrl reference count.
 */
package cn.uc.gamesdk.core.view.widget.ctrl;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import cn.uc.gamesdk.core.control.UploadLogController;
import cn.uc.gamesdk.core.callback.CallbackListenerSets;
import cn.uc.gamesdk.core.control2.GameNoticeCtrl;
import cn.uc.gamesdk.core.control2.SdkViewCtrl;
import cn.uc.gamesdk.core.view.LoadingIndicator;
import cn.uc.gamesdk.core.view.widget.config.BaseConfig;
import cn.uc.gamesdk.core.view.widget.controls.BaseRoundLayout;
import cn.uc.gamesdk.core.view.widget.loginwidget.WidgetFinishObservable;
import cn.uc.gamesdk.lib.log.Logger;
import cn.uc.gamesdk.lib.log.StatsReporter;
import cn.uc.gamesdk.lib.global.GlobalVars;
import cn.uc.gamesdk.lib.global.UniversalCallback;
import cn.uc.gamesdk.service.CommonService;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * Login interface controller 登录控件的界面控制器
 */
public abstract class AbsLoginWidgetCtrl extends BaseWidgetCtrl {
	private static final String LOG_TAG = "AbsLoginWidgetCtrl";
	// 返回键回退的栈
	private final Stack<BaseRoundLayout> backStack = new Stack<BaseRoundLayout>();
	
	// 所有已加载的布局，在最后关闭时要从视图层移除关闭，并清空堆栈
	private final List<BaseRoundLayout> attachedLayouts = new ArrayList<BaseRoundLayout>();
	
	// 操作堆栈的锁对象
	private final Object lock = new Object();
	// 控件类型
	private int widgetType = -1;
	
	// 内容容器
	private FrameLayout contentParent = null;

	/**
	 * 当前的操作布局
	 */
	protected BaseRoundLayout currentLayout = null;
	
	/**
	 * 用户关闭登录界面后的回调
	 */
	protected UniversalCallback<Activity> finishCallback = null;
	protected Activity activity;
	
	/**
	 * Only onKeyDown does any work, and it forwards to onBackKey; the other key hooks return
	 * false, so those events are not consumed.
	 */
	private KeyEvent.Callback keyCallback = new KeyEvent.Callback() {

		@Override
		public boolean onKeyUp(int keyCode, KeyEvent event) {
			return false;
		}

		@Override
		public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event) {
			return false;
		}

		@Override
		public boolean onKeyLongPress(int keyCode, KeyEvent event) {
			return false;
		}

		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			return onBackKey(keyCode, event);
		}
	};
	
	public AbsLoginWidgetCtrl(Activity activity, UniversalCallback<Activity> finishCallback) {
		this.activity = activity;
		this.finishCallback = finishCallback;
		
		// Must follow the assignment of activity, because findContentParent reads it; with a null
		// activity this only logs, and contentParent stays null until getContentParent retries.
		contentParent = findContentParent();
		
		// Posted Runnables bypass this callback. MSG_ATTACH_LAYOUT shows the loading indicator,
		// MSG_RESET_LAYOUT stops its timer and hides it, and any other code is only logged;
		// returning false lets the Handler process the message further.
		handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
			
			@Override
			public boolean handleMessage(Message msg) {
				Logger.debug(LOG_TAG, "handleMessage", "msg.what:" + msg.what);
				switch (msg.what) {
					case MSG_ATTACH_LAYOUT:
						LoadingIndicator.show(GlobalVars.context);
						break;
					case MSG_RESET_LAYOUT:
						LoadingIndicator.stopTimer();
						LoadingIndicator.hide();
						break;
				}
				return false;
			}
		});
	}
	
	/**
	 * 通过反射获取窗口的内容容器
	 */
	private FrameLayout findContentParent() {
		if (null != activity) {
			try {
				// Reads the private content container of the activity's window class by reflection
				// (the class moved between platform versions). Any failure, including a missing
				// field, is caught and logged, and the cached value stays as it was.
				Class<?> phoneWindowClass = activity.getWindow().getClass();
				phoneWindowClass.getDeclaredFields();
				Field contentParentField = phoneWindowClass.getDeclaredField("mContentParent");
				contentParentField.setAccessible(true);
				Object contentParentObj = contentParentField.get(activity.getWindow());
				if (contentParentObj instanceof ViewGroup) {
					contentParent = (FrameLayout)contentParentObj;
				}
			} catch (Exception e) {
				Logger.logException(LOG_TAG, "getMainContent", "INNER", "获取windows主布局失败", e
						, 2, "core_4.0.6");
			} 
		} else {
			Logger.error(LOG_TAG, "getMainContent", "传入的activity为null");
		}
		    
		// Returns the cached field, so a failed lookup yields the earlier value, which is null on
		// the first call.
		return contentParent;
	}
	
	/**
	 * 获取根节点缓存对象
	 */
	private FrameLayout getContentParent() {
		// Every call retries the reflective lookup for as long as the cache is null.
		if (contentParent == null) {
			contentParent = findContentParent();
		}
		return contentParent;
	}
	
	
	/**
	 * 布局堆栈是否为空
	 */
	private synchronized boolean isStackEmpty() {
		synchronized (lock) {
			return backStack.isEmpty();
		}
	}

	/**
	 * 获取控件类型
	 */
	protected int getWidgetType() {
		return this.widgetType;
	}
	
	/**
	 * Setting the type also obtains its layout, reusing one from the back stack when present;
	 * returns this so calls can be chained.
	 */
	public AbsLoginWidgetCtrl setWidgetType(int widgetType) {
		this.widgetType = widgetType;
		currentLayout = obtainLayout(widgetType);
		return this;
	}
	
	/**
	 * 获取分隔符
	 */
	protected String getSeparatorHtml(BaseConfig cfg) {
		// A non-null, visible config gives a grey pipe as HTML; a null or invisible config gives
		// an empty string.
		if (null != cfg && cfg.visibile) {
			return "<font color='#a0a0a0'>|</font>";
		} else {
			return "";
		}
	}
	
	/**
	 * 删除布局
	 */
	protected synchronized void removeLayout(final BaseRoundLayout layout) {
		// The attachedLayouts check makes removal idempotent: a layout not added through
		// addLayout, or already removed, leaves the view tree and the reference count untouched.
		if (attachedLayouts.contains(layout)) {
			getContentParent().removeView(layout);
			
			SdkViewCtrl.getInstance().decreaseRef();
			attachedLayouts.remove(layout);					
		}
	}
	
	/**
	 * 添加布局
	 */
	protected synchronized void addLayout(final BaseRoundLayout layout, ViewGroup.LayoutParams lp) {
		// Adding the same layout twice is ignored, so each increaseRef is matched by at most one
		// decreaseRef in removeLayout.
		if (!attachedLayouts.contains(layout)) {
			getContentParent().addView(layout, lp);
			
			SdkViewCtrl.getInstance().increaseRef();
			attachedLayouts.add(layout);
		}
	}
	
	/**
	 * 按键消息
	 */
	public final boolean dispatchKeyDown(int keyCode, KeyEvent keyEvent) {
		// Uses the event's own key code and not the keyCode argument.
		return keyCallback.onKeyDown(keyEvent.getKeyCode(), keyEvent);
	}
	
	/**
	 * 显示当前布局
	 * @param callback 显示后的回调，可为null
	 */
	public synchronized boolean showView(final UniversalCallback<Void> callback) {
		Logger.debug(LOG_TAG, "showView", "_currentLoginLayout："+currentLayout);
		// A layout hidden with GONE is still attached, so it is only made visible again. Otherwise
		// the window is dimmed behind and the layout is added centered at wrap-content size;
		// addLayout skips a layout that is already attached.
		Runnable mainLooperRun = new Runnable() {

			@Override
			public void run() {
				if (currentLayout != null) {
					try {
						StatsReporter.recordEvent("LW_OPEN_SUCC");
						// 判断当前布局是否被隐藏
						if (View.GONE == currentLayout.getVisibility()) {
							// 显示
							currentLayout.setVisibility(View.VISIBLE);
						} else {
							WindowManager.LayoutParams cLP = activity.getWindow().getAttributes();
							cLP.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;  
							cLP.format = PixelFormat.TRANSLUCENT;
							cLP.dimAmount = 0.6f;  //值 0为完全无遮罩  1为完全黑屏
							activity.getWindow().setAttributes(cLP);
							FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
							lp.gravity = Gravity.CENTER;
							addLayout(currentLayout, lp);
						}

					} catch (Exception e) {
						StatsReporter.recordEvent("LW_OPEN_FAIL");
						Logger.error(LOG_TAG, "showView", "addView error");
					}

				} else {
					Logger.error(LOG_TAG, "showView", "current layout is null");
					StatsReporter.recordEvent("LW_OPEN_FAIL");
				}
				// Runs after success, failure and a null layout alike, always with index -2;
				// switchLayout relies on this to detach the previous layout.
				if (null != callback) {
					callback.callback(Integer.valueOf(-2), null);
				}
			}
			
		};
		// On the main thread the runnable, and therefore the callback, finishes before this method
		// returns; otherwise it is posted. The result is true in every case.
		if (Looper.getMainLooper() == Looper.myLooper()) {
			mainLooperRun.run();
		} else {
			handler.post(mainLooperRun);
		}
		return true;
	}

	/**
	 * 新建布局
	 */
	protected abstract BaseRoundLayout createLayout(int widgetType);
	
	protected abstract BaseConfig createConfig();

	protected int getStyleId() {
		return 18;
	}
	
	/**
	 * 按键消息反馈
	 * 返回true表示事件被拦截
	 */
	protected boolean onBackKey(int keyCode, KeyEvent event) {
		final int action = event.getAction();
		// Acts only on the first down event of the back key; repeats and other keys return false.
		if (action == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
			switch (keyCode) {
				case KeyEvent.KEYCODE_BACK:
					// With a previous layout, the current one calls loadData and is detached, and
					// the popped one becomes current and is shown again, made visible if GONE.
					BaseRoundLayout preLayout = popLayout();
					if (null != preLayout) {
						
						if (currentLayout != null) {
							currentLayout.loadData();
							removeLayout(currentLayout);
						}
	
						currentLayout = preLayout;
						showCurrent();
					} else {
						// hideCurrent pushes the current layout, so a later finishAll still finds
						// it on the stack and detaches it.
						hideCurrent();
						if (WidgetFinishObservable.hasObserver(getWidgetType())) {
							WidgetFinishObservable.notifyFinish(getWidgetType(), activity);
							finishAll();
						} else {
							// Without a finish observer for this widget type, the empty-stack back
							// press is treated as the user cancelling login.
							cancelLogin();
						}
					}
					return true;
			}

		}
		return false;
	}

	public synchronized boolean switchLayout(final BaseRoundLayout layout) {

		// The previous layout is captured before it is replaced, and it is detached in the
		// callback after the new layout is shown.
		final BaseRoundLayout preLayout = currentLayout;
		currentLayout = layout;

		return showView(new UniversalCallback<Void>() {
			@Override
			public void callback(Integer index, Void data) {
				removeLayout(preLayout);
			}
		});
	}

	/**
	 * Records a page stat for the listed types; any other type records nothing. It then scans the
	 * back stack from the bottom for a layout of this type. Example: with A(61), B(100), C(4) from
	 * bottom to top and a request for 100, the match is at index 1, popLayoutsAbove(1) pops and
	 * detaches C, and pop returns B, leaving A. If nothing matches, createLayout builds a new
	 * layout.
	 */
	protected synchronized BaseRoundLayout obtainLayout(int widgetType) {
		BaseRoundLayout layout = null;
		synchronized (lock) {
			switch (widgetType) {
				case 61:
					StatsReporter.recordPage("st_login_account_uc_ns_p");
					break;
				case 62:
					StatsReporter.recordPage("st_login_account_uc_old_p");
					break;
				case 60:
					StatsReporter.recordPage("LW_SHOW_TYPE_UC_LOGIN");
					break;
				case 100:
					StatsReporter.recordPage("st_login_upsms_p");
					break;
				case 101:
				case 102:
					StatsReporter.recordPage("st_login_account_mobile_nns_p");
					break;
				case 103:
					StatsReporter.recordPage("st_login_account_mobile_ns_p");
					break;
				case 104:
					StatsReporter.recordPage("st_login_account_mobile_old_p");
					break;
				case 5:
					StatsReporter.recordPage("LW_SHOW_TYPE_REGISTER_SUCCESS");
					break;
				case 105:
					StatsReporter.recordPage("st_login_reg_passwd_fail_p");
					break;
				case 4:
					StatsReporter.recordPage("st_login_reg_passwd_p");
					break;
				case 106:
					StatsReporter.recordPage("st_login_reg_passwd_sms_p");
					break;
				case 8:
					StatsReporter.recordPage("LW_SHOW_TYPE_INIT_LOGIN_INFO");
					break;
				case 7:
					StatsReporter.recordPage("LW_SHOW_TYPE_UPDATE_PASSWORD");
					break;
			}
			int index = 0;
			for (BaseRoundLayout isLayout : backStack) {
				if (isLayout != null && isLayout.getLayoutType() == widgetType) {
					popLayoutsAbove(index);
					layout = backStack.pop();
					// Returns right after popping, so the iterator is never advanced once the
					// stack has changed.
					return layout;
				}
				index++;
			}
			layout = createLayout(widgetType);
		}
		return layout;
	}

	/**
	 * Null layouts and layouts already on the stack are ignored, so the stack holds no duplicates.
	 */
	protected synchronized void pushLayout(BaseRoundLayout layout) {
		synchronized (lock) {
			if (!backStack.contains(layout) && layout != null)
				backStack.push(layout);
		}
	}

	public synchronized boolean showCurrent() {
		return showView(null);
	}

	/**
	 * Does nothing while GlobalVars.isJumpToH5FromWidget is set. Otherwise it reports -11 and then
	 * -600, flushes the callbacks and uploads logs; the teardown inside finishAll is posted and
	 * happens later on the main thread.
	 */
	protected void cancelLogin() {
		if (!GlobalVars.isJumpToH5FromWidget) {
			finishAll();
			CallbackListenerSets.postLoginResult(-11, "没有登录");
			CallbackListenerSets.postLoginResult(-600, "取消登录");
			CallbackListenerSets.flushLoginCallbacks();
			UploadLogController.startLogUpload();
			CommonService.currentNativeSourcePageInfo = null;
			
			GlobalVars.isSdkShowing = false;
		}
	}
	
	/**
	 * 设置当前的布局
	 */
	protected synchronized void setCurrentLayout(final BaseRoundLayout layout) {
		// With no current layout, the new one is shown directly. Otherwise the current one is
		// pushed and then, on the main thread, hidden and replaced; the re-check there drops the
		// switch if currentLayout was cleared in the meantime.
		if (currentLayout == null) {
			// 直接加载到窗口
			currentLayout = layout;
			showCurrent();
		} else {
			GameNoticeCtrl.setAutoShow(false);
			 // 当前要隐藏的布局入栈
			pushLayout(currentLayout);
			handler.post(new Runnable() {
				
				@Override
				public void run() {
					if (currentLayout != null) {
						currentLayout.setVisibility(View.GONE);
						currentLayout = layout;
						showCurrent();
					}
				}
			});
		}
	}

	/**
	 * Pops and detaches every entry above index. Example: with size 5 and index 1, it pops
	 * positions 4, 3 and 2 and leaves 2 entries. It returns true regardless.
	 */
	protected boolean popLayoutsAbove(int index) {
		for (int i = backStack.size() - 1; i > index; i--) {
			BaseRoundLayout layout = backStack.pop();
			removeLayout(layout);
		}
		return true;
	}

	/**
	 * The lock guards only the posting; the stack is drained on the main thread. Each stacked
	 * layout, then the current one, calls loadData and is detached, and finally finishCallback
	 * receives the widget type.
	 */
	public synchronized void finishAll() {
		synchronized (lock) {
			handler.post(new Runnable() {
				
				@Override
				public void run() {
					while (!backStack.isEmpty()) {
						BaseRoundLayout layout = backStack.pop();
						if (layout != null) {
							layout.loadData();
							removeLayout(layout);
						}
					}
					if (currentLayout != null) {
						currentLayout.loadData();
						removeLayout(currentLayout);
						currentLayout = null;
					}
					finishCallback.callback(widgetType, activity);
				}
			});
		}
	}

	/**
	 * Returns null when the stack is empty.
	 */
	protected synchronized BaseRoundLayout popLayout() {
		BaseRoundLayout layout = null;
		synchronized (lock) {
			if (!backStack.isEmpty()) {
				layout = backStack.pop();
			}
		}
		return layout;
	}

	/**
	 * The layout stays attached but GONE, so restoreLayout or the back key can show it again.
	 */
	protected synchronized void hideCurrent() {
		if (currentLayout != null) {
			GameNoticeCtrl.setAutoShow(false);
			pushLayout(currentLayout);
			handler.post(new Runnable() {
				
				@Override
				public void run() {
					if (currentLayout != null) {
						currentLayout.setVisibility(View.GONE);
						currentLayout = null;
					}
				}
			});
		}
	}

	/**
	 * currentLayout is set at once to the last pushed layout, and only the visibility change is
	 * posted; an empty stack leaves currentLayout null, and nothing is shown.
	 */
	protected synchronized void restoreLayout() {
		currentLayout = popLayout();
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				if (currentLayout != null) {
					currentLayout.setVisibility(View.VISIBLE);
				}
			}
		});
	}
	
	/**
	 * Message codes that the handler callback set up in the constructor acts on.
	 */
	public static final int MSG_ATTACH_LAYOUT = 1;
	public static final int MSG_RESET_LAYOUT = 2;
	
	/**
	 * A main-looper handler, used for every posted view change in this class.
	 */
	protected final Handler handler;
}
