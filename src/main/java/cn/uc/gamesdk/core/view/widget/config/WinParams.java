package cn.uc.gamesdk.core.view.widget.config;

import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.WindowManager;

/**
 * Factory of the default layout params of an SDK view root: an application window, translucent,
 * anchored at the top left.
 */
public class WinParams {

	/**
	 * Returns a new params object on each call, so callers may change it freely.
	 */
	public static WindowManager.LayoutParams create() {
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		params.type = WindowManager.LayoutParams.TYPE_APPLICATION;
		// Translucent lets rounded or semi-transparent skins show what is behind them.
		params.format = PixelFormat.TRANSLUCENT;
		// With top-left gravity, params.x and params.y count from the window's top-left corner.
		params.gravity = Gravity.TOP | Gravity.LEFT;
		return params;
	}
}
