/*
 * Manages at most one floating button per Activity, keyed in ActivityDialogRegistry.floatViews.
 * Create attaches a new ActivityFloatView and records it, show updates its position and
 * visibility, and destroy removes and detaches it. Show and destroy do nothing for an Activity
 * with no entry, so create must come first. Every command is ignored, with -10 and a null message
 * to any listener, until init has succeeded.
 */
package cn.uc.gamesdk.core.commander;

import android.app.Activity;
import android.os.Bundle;

import cn.uc.gamesdk.UCCallbackListener;
import cn.uc.gamesdk.core.callback.ActivityDialogRegistry;
import cn.uc.gamesdk.core.callback.CallbackListenerSets;
import cn.uc.gamesdk.core.view.floater.ActivityFloatView;
import cn.uc.gamesdk.iface.Commands;
import cn.uc.gamesdk.iface.ICall;
import cn.uc.gamesdk.lib.global.GlobalVars;
import cn.uc.gamesdk.lib.log.Logger;

public class FloatButtonCommander implements ICall {

	private static final String TAG = "FloatButtonCommander";

	@Override
	public Bundle call(Commands apiName, Bundle data, Activity activity,
			UCCallbackListener<?> listener) {
		Logger.debug(TAG, "call",
				"apiName:" + apiName + "接口" + "data:" + (data != null ? data.toString() : null));
		if (!GlobalVars.initSucceeded) {
			Logger.error(TAG, "createFloatButton", "尚未初始化，不能调用" + apiName
					+ "接口");
			if (listener != null) {
				listener.callback(-10, null);
			}
		} else {
			switch (apiName) {
			case CreateFloatButton://生成浮动按钮
				// A second create for the same Activity does nothing, so the game listener set by
				// the first create stays in place.
				if (!ActivityDialogRegistry.floatViews.containsKey(activity)) {
					CallbackListenerSets.setGameListener((UCCallbackListener<String>) listener);
					ActivityFloatView dialog = new ActivityFloatView();
					dialog.attach(activity);
					ActivityDialogRegistry.floatViews.put(activity, dialog);
				}
				break;
			case ShowFloatButton://显示浮动按钮
				ActivityFloatView dialog = ActivityDialogRegistry.floatViews.get(activity);
				// A button the user has hidden stays hidden, and show requests for it are dropped.
				if (dialog == null || dialog.isHiddenByUser()) {
					return null;
				} else if (data != null) {
					// Missing keys read as 0.0 and false, so a Bundle without "visible" hides the
					// button.
					double x = data.getDouble("x");
					double y = data.getDouble("y");
					boolean visible = data.getBoolean("visible");
					// With hiddenByConfig set, only hide requests are applied; a request to show
					// is logged and ignored.
					if(ActivityDialogRegistry.hiddenByConfig){
						Logger.debug(TAG, "call", "强制不显示浮动按钮");
						if(!visible)
							dialog.setVisible(x, y, visible);
					}else{
						dialog.setVisible(x, y, visible);
					}
				}
				break;
			case DestroyFloatButton://销毁浮动按钮
				ActivityFloatView _dialog = ActivityDialogRegistry.floatViews.get(activity);
				if (_dialog != null) {
					// The view is removed from the registry before it is detached, so a later
					// create for this Activity builds a fresh view.
					ActivityDialogRegistry.floatViews.remove(activity);
					_dialog.detach();
				}
				break;
			default:
				break;
			}
			return null;
		}
		return null;
	}

}
