package cn.uc.gamesdk.core.view.floater;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import cn.uc.gamesdk.lib.log.Logger;
import cn.uc.gamesdk.lib.model.MessageRequest;

/**
 * Shows a server message as an "independent icon": a small window over one activity. The caller
 * sets the position and size on getLayoutParams() before show.
 */
public class FloatIcon {
	private static final String TAG = "FloatIcon";

	private WindowManager windowManager;
	private WindowManager.LayoutParams params;
	private View shownView;

	public FloatIcon() {
	}

	/**
	 * Takes the activity's window manager and builds the window params: an application window,
	 * not focusable, anchored at the top left.
	 */
	public void init(Activity activity) {
		windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
		params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
		params.gravity = Gravity.TOP | Gravity.LEFT;
	}

	/**
	 * Never null once init has run.
	 */
	public WindowManager.LayoutParams getLayoutParams() {
		return params;
	}

	/**
	 * Adds content as a window with the current params. A view can be in one window only, so
	 * when content is already shown elsewhere nothing is added here.
	 */
	public void show(View content, MessageRequest message) {
		if (windowManager == null || content == null) {
			return;
		}
		if (content.getParent() != null) {
			Logger.debug(TAG, "show", "图标视图已在其他窗口中显示");
			return;
		}
		try {
			windowManager.addView(content, params);
			shownView = content;
		} catch (Exception e) {
			Logger.error(TAG, "show", "图标窗口添加失败", e);
		}
	}

	/**
	 * Removes content if this icon is the one showing it.
	 */
	public void remove(View content) {
		if (content != null && content == shownView) {
			try {
				windowManager.removeViewImmediate(content);
			} catch (Exception e) {
				Logger.error(TAG, "remove", "图标窗口移除失败", e);
			}
			shownView = null;
		}
	}
}
