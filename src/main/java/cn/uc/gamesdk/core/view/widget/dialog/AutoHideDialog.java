/*
 * Dialog that can be hidden and later shown again. suspendAllAutoHide strips the listeners from
 * every showing AutoHideDialog, dismisses it and queues it in a shared static pending list.
 * tryAutoShow re-shows all queued dialogs and restores their listeners after a delay. Listeners
 * set through the overridden setters are remembered so they can be restored. Entries leave the
 * pending list through show and cancelPending, and dismissAllAutoHide empties it.
 */
package cn.uc.gamesdk.core.view.widget.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;

import cn.uc.gamesdk.lib.global.GlobalVars;
import cn.uc.gamesdk.lib.log.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 自动隐藏dialog，可被挂起并在之后恢复展示
 * 
 */
public class AutoHideDialog extends SdkDialog {
	private static final String TAG = "AutoHideDialog";
	private static final List<AutoHideDialog> pendingDialogs = new ArrayList<AutoHideDialog>();
	protected OnDismissListener dismissListener;
	protected OnShowListener showListener;

	public AutoHideDialog(Activity activity) {
		super(activity);
	}

	/**
	 * 挂起自启动
	 */
	@SuppressLint("NewApi")
	private void suspendAutoHide() {
		// Listeners are cleared before dismiss so the caller's dismiss listener does not run for a
		// suspension; dismiss also removes the dialog from showingDialogs.
		clearListeners();
		dismiss();
		pendingDialogs.add(this);
	}

	@SuppressLint("NewApi")
	private void resumeAutoHide() {
		show();
		// 显示出来之后500ms再恢复监听器
		GlobalVars.globalHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				restoreListeners();
			}
		}, 500);
	}

	/**
	 * 隐藏所有自动隐藏弹窗，并清空挂起队列
	 */
	public static synchronized void dismissAllAutoHide() {
		int i = 0;
		while (showingDialogs.size() - i > 0) {
			SdkDialog temp = showingDialogs.get(i);
			if (temp instanceof AutoHideDialog) {
				// dismiss会将其移出列表，下标不变
				temp.dismiss();
				continue;
			}
			i++;
		}
		pendingDialogs.clear();
	}

	/**
	 * 挂起所有引导
	 */
	public static void suspendAllAutoHide() {
		Logger.debug(TAG, "checkAutoHide",
				"showList.size：" + showingDialogs.size());
		int i = 0;
		while (showingDialogs.size() - i > 0) {
			SdkDialog temp = showingDialogs.get(i);
			if (temp instanceof AutoHideDialog) {
				// 挂起时会将其移出列表，下标不变
				((AutoHideDialog) temp).suspendAutoHide();
				continue;
			}
			i++;
		}
	}

	/**
	 * 恢复所有挂起的引导
	 * 
	 * @return true：没有挂起的引导，也没有正在展示的自动隐藏弹窗
	 */
	public static synchronized boolean tryAutoShow() {
		boolean result = true;
		if (pendingDialogs.size() == 0) {
			boolean hasOtherShowing = false;
			for (SdkDialog temp : showingDialogs) {
				// The flag is overwritten for each element, so only the break keeps a found
				// AutoHideDialog from being reset by later entries.
				hasOtherShowing = (temp instanceof AutoHideDialog);
				if (hasOtherShowing) {
					break;
				}
			}
			result = !hasOtherShowing;
			Logger.debug(TAG, "checkAutoShow", "can finish:" + result);
		} else {
			// show removes each dialog from pendingDialogs before showing it, so the list shrinks
			// on every pass and the loop ends.
			while (pendingDialogs.size() > 0) {
				pendingDialogs.get(0).resumeAutoHide();
			}
			result = false;
			Logger.debug(TAG, "checkAutoShow", "can finish:" + false);
		}
		return result;
	}

	private void clearListeners() {
		super.setOnDismissListener(null);
		super.setOnShowListener(null);
	}

	private void restoreListeners() {
		super.setOnDismissListener(dismissListener);
		super.setOnShowListener(showListener);
	}

	/**
	 * 去掉队列上的引导
	 */
	public void cancelPending() {
		pendingDialogs.remove(this);
	}

	/**
	 * 设置dismiss监听器
	 */
	@Override
	public void setOnDismissListener(OnDismissListener listener) {
		// Remembered so restoreListeners can reinstate it after a suspension.
		this.dismissListener = listener;
		super.setOnDismissListener(listener);
	}

	/**
	 * 设置show监听器
	 */
	@SuppressLint("NewApi")
	@Override
	public void setOnShowListener(OnShowListener listener) {
		this.showListener = listener;
		super.setOnShowListener(listener);
	}

	/**
	 * 展示，同时从队列中去除
	 */
	@Override
	public synchronized void show() {
		pendingDialogs.remove(this);
		super.show();
	}
}
