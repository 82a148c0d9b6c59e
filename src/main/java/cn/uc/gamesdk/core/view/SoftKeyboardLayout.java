/*
 * A RelativeLayout that works out whether the soft keyboard is showing from changes in its
 * measured height. When the height shrinks, it fires a "showkeyboard" document event through the
 * WebBridge and calls onKeyboardShow on each registered listener. When the height grows, it fires
 * "hidekeyboard" and calls onKeyboardHide. The screen size is read once at construction, and the
 * stored width and height are swapped when a rotation is detected.
 */
package cn.uc.gamesdk.core.view;

import android.content.Context;
import android.view.Display;
import android.view.KeyEvent;
import android.widget.RelativeLayout;

import cn.uc.gamesdk.bridge.WebBridge;
import cn.uc.gamesdk.lib.log.Logger;

import java.util.ArrayList;

/**
 * @description 监听键盘层，检测键盘事件、监听函数入口
 */
public class SoftKeyboardLayout extends RelativeLayout {

	// for logging
	private static final String LOG_TAG = "SoftKeyboardDetect";

	/**
	 * Set to the bridge's activity and made protected so subclasses can read it.
	 */
	protected Context context;
	// Keyboard Events
	/**
	 * 软键盘监听器
	 */
	public interface OnKeyboardListener {
		/**
		 * 虚拟按键监听器
		 */
		abstract boolean onKeyDown(int keyCode, KeyEvent event);

		/**
		 * 隐藏虚拟键盘
		 */
		abstract void onKeyboardHide();

		/**
		 * 显示虚拟键盘
		 */
		abstract void onKeyboardShow();
	}

	/**
	 * A value of 0 means the layout has not been measured yet, so the first measure pass never
	 * fires an event.
	 */
	private int lastHeight = 0;
	private WebBridge bridge = null;
	private int screenHeight = 0;
	private int screenWidth = 0;
	
	private ArrayList<OnKeyboardListener> keyboardListeners = new ArrayList<OnKeyboardListener>();

	public SoftKeyboardLayout(WebBridge bridge) {
		super(bridge.getContext());
		this.bridge = bridge;
		Display display = this.bridge.getWindowManager().getDefaultDisplay();
		// These sizes are captured only once; onMeasure swaps them when the orientation changes.
		this.screenHeight = display.getHeight();
		this.screenWidth = display.getWidth();
		context = bridge.getActivity();
	}

	/**
	 * 添加键盘监听器
	 * @param listener 监听器接口
	 */
	public synchronized void addKeyboardListener(OnKeyboardListener listener) {
		keyboardListeners.add(listener);
	}
	
	/**
	 * 检测屏幕高度，以检测软键盘是否关闭/打开
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		Logger.debug(LOG_TAG, "onMeasure", "We are in our onMeasure method");

		// Get the current height of the visible part of the screen.
		// This height will become smaller when the keyboard is presented.
		int height = MeasureSpec.getSize(heightMeasureSpec);
		int width = MeasureSpec.getSize(widthMeasureSpec);
		
		// Example: a height going from 1200 to 700 fires show, and from 700 to 1200 fires hide. If
		// the new width equals the stored screen height, the change is treated as a rotation: the
		// stored values are swapped and no event fires.
		if (lastHeight != 0 && lastHeight != height) {
			if (screenHeight == width) {
				// 屏幕方向发生变化，重新设定
				int buffer = screenHeight;
				screenHeight = screenWidth;
				screenWidth = buffer;
				Logger.debug(LOG_TAG, "onMeasure", "orientation change");
			} else if (height > lastHeight) {
				// The JavaScript event and the listener calls happen only when a bridge is
				// present.
				if (bridge != null) {
					bridge.sendJavascript("javascript:try{bridge.fireDocumentEvent('hidekeyboard'); }catch(e){console.log(e);};");

					for (OnKeyboardListener listener : keyboardListeners) {
						listener.onKeyboardHide();
					}
				}
			} else if (height < lastHeight) {
				if (bridge != null) {
					bridge.sendJavascript("javascript:try{bridge.fireDocumentEvent('showkeyboard'); }catch(e){console.log(e);};");

					for (OnKeyboardListener listener : keyboardListeners) {
						listener.onKeyboardShow();
					}
				}
			}
		}
		// The new height is saved on every pass, including rotations, so the next comparison
		// starts from it.
		lastHeight = height;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		Logger.debug(LOG_TAG, "onSizeChanged", "We are in our onSizeChanged method");
		super.onSizeChanged(w, h, oldw, oldh);
	}
}
