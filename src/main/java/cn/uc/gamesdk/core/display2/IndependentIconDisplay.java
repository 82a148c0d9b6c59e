/*
 * Shows the message view as a FloatIcon window for each activity that was registered in
 * ActivityDialogRegistry.floatViews when this object was built. show() sizes and places each icon
 * from the display mode, shows the same view in all of them and marks the message shown. It closes
 * at once when there is no view or no icon. hide() removes the view from every icon and drops the
 * array.
 */
package cn.uc.gamesdk.core.display2;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;

import cn.uc.gamesdk.core.callback.ActivityDialogRegistry;
import cn.uc.gamesdk.core.display.DisplayMode;
import cn.uc.gamesdk.core.display.DisplayModeMgr;
import cn.uc.gamesdk.core.view.floater.ActivityFloatView;
import cn.uc.gamesdk.core.view.floater.FloatIcon;
import cn.uc.gamesdk.lib.cache.AccountCache;
import cn.uc.gamesdk.lib.global.UniversalCallback;
import cn.uc.gamesdk.lib.model.MessageRequest;

import java.util.Map;
import java.util.Set;

/**
 * 独立图标
 * 
 */
public class IndependentIconDisplay extends DisplayMethod {
	private static final String TAG = "DisplayIndependentIcon";

	private FloatIcon[] floatIcons = null;

	/**
	 * Holds the same reference as message.
	 */
	private MessageRequest message2;
	public float width = 0;
	public float height = 0;
	public float x = 0;
	public float y = 0;

	/**
	 * 构造方法，保存传入参数值
	 */
	public IndependentIconDisplay(MessageRequest message, Handler handler,
			UniversalCallback<String> callback) {
		super(message, handler, callback);
		this.message2 = message;
		Map<Activity, ActivityFloatView> map = ActivityDialogRegistry.floatViews;
		Set<Activity> keys = map.keySet();

		// The icon set is fixed here; activities registered later are not covered.
		floatIcons = new FloatIcon[keys.size()];
		int i = 0;
		for (Activity key : keys) {
			floatIcons[i] = new FloatIcon();
			floatIcons[i].init(key);
			i++;
		}
	}

	@Override
	public void show() {
		boolean shown = false;

		View v = getView();
		if (v != null) {
			for (FloatIcon fi : floatIcons) {
				WindowManager.LayoutParams params = fi.getLayoutParams();

				// Same full-screen test as in DisplayMethod; a missing mode falls back to the
				// constructor's template.
				boolean isLandscape = message.getDisplayScene() == 100;
				DisplayMode mode = DisplayModeMgr.getInstance().getDisplayMode(
						isLandscape, message.getDisplayMode());
				if (mode == null) {
					mode = template;
				}

				// Each mode value is stored in the public fields and then truncated to int for the
				// window parameters.
				width = mode.width;
				height = mode.height;
				x = mode.x;
				y = mode.y;

				params.x = (int) x;
				params.y = (int) y;
				params.width = (int) width;
				params.height = (int) height;
				fi.show(v, message2);
				shown = true;
			}
		}

		if (shown) {
			AccountCache.getMessageDao().markShown(message2.getMsgId(), message2.getUcid());
		} else {
			close();
		}

	}

	@Override
	protected void hide() {
		View v = getView();
		if (v != null) {
			for (FloatIcon ici : floatIcons) {
				ici.remove(v);
			}
		}
		floatIcons = null;
	}

}
