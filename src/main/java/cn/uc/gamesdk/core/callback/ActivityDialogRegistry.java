/*
 * Holds process-wide static state: two hide flags and a thread-safe map from each Activity to its
 * float view.
 */
package cn.uc.gamesdk.core.callback;

import android.app.Activity;

import cn.uc.gamesdk.core.view.floater.ActivityFloatView;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ActivityDialogRegistry {

	public static boolean hiddenFromMenu = false;
	public static boolean hiddenByConfig = false;

	public static Map<Activity, ActivityFloatView> floatViews = new ConcurrentHashMap<Activity, ActivityFloatView>();

}
