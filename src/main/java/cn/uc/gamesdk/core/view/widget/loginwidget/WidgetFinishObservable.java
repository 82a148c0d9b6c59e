/*
 * Holds at most one finish listener per login type in a static SparseArray. registerObserver
 * stores a listener and replaces any earlier one for that type. notifyFinish calls the listener
 * with the activity and then removes it, so each registration fires at most once. moveObserver
 * re-keys a pending listener when the flow switches to another type, and hasObserver reports
 * whether one is waiting.
 */
package cn.uc.gamesdk.core.view.widget.loginwidget;

import android.app.Activity;
import android.util.SparseArray;

import cn.uc.gamesdk.lib.log.Logger;

/**
 * <pre>
 * 此类实现登录框结束消息回调的注册、通知和转移
 * 
 * 通过观察者模式实现回调
 * </pre>
 */
public class WidgetFinishObservable {
	private static final String LOG_TAG = "WidgetFinishObserverable" ;
	
	/**
	 * Keyed by login type; a second registerObserver for the same type overwrites the first
	 * listener.
	 */
	private static SparseArray<OnWidgetFinishListener> observerManager = new SparseArray<WidgetFinishObservable.OnWidgetFinishListener>() ;
	
	/**
	 * 接收登录框结束回调的接口
	 */
	public interface OnWidgetFinishListener{
		/**
		 * 登录框操作结束，需要进行的回调操作
		 */
		public void onFinish(Activity activity) ;
	}
	
	/**
	 * 当回调内容发生变化的时候，转移observer到对应位置上
	 * 
	 * @param fromType
	 * @param updateTo
	 */
	public static void moveObserver(int fromType, int updateTo){
		Logger.debug(LOG_TAG, "updateWhich", "from:" + fromType + "to:" + updateTo);
		// 获取需要转移的对象
		final OnWidgetFinishListener observer = observerManager.get(fromType);
		// 移除对应位置的对象，并添加到对应位置
		if (observer != null) {
			// For example, moveObserver(61, 7) leaves the listener at 7 and nothing at 61,
			// overwriting any listener already at 7; an empty fromType changes nothing.
			observerManager.remove(fromType);
			observerManager.put(updateTo, observer);
		}
	}
	
	/**
	 * 通知现在有效的登录框消失
	 * 将Activity传递给回调
	 * @param loginType
	 * @param activity 回调使用的Activity
	 */
	public static void notifyFinish(int loginType, Activity activity){
		Logger.debug(LOG_TAG, "onFinish", "loginType:" + loginType);
		final OnWidgetFinishListener observer = observerManager.get(loginType);
		if (observer != null) {
			// Removal comes after the call, so a listener registered for this same type inside
			// onFinish is removed as well.
			observer.onFinish(activity);
			observerManager.remove(loginType);
		}
	}
	
	/**
	 * 注册有效登录框回调
	 * @param loginType
	 * @param listener
	 */
	public static void registerObserver(int loginType, OnWidgetFinishListener listener){
		Logger.debug(LOG_TAG, "regesteOnWidgetFinishObserver", "widgetType:" + loginType);
		observerManager.put(loginType, listener);
	}
	
	/**
	 *  是否存在进行登录消息处理的对象
	 * @param loginType
	 * @return
	 */
	public static boolean hasObserver(int loginType){
		// True only between registerObserver or moveObserver and the notifyFinish that consumes
		// the listener.
		final boolean result = observerManager.get(loginType) != null;
		Logger.debug(LOG_TAG, "hasObserver", "loginWidgetTypde:" + loginType + " result：" + result);
		return result;
	}
	
}
