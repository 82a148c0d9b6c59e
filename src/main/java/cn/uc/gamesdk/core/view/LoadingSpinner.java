package cn.uc.gamesdk.core.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import cn.uc.gamesdk.lib.log.Logger;

/**
 * A modal "loading" spinner dialog over an SDK web view. There is at most one at a time. The
 * user can cancel it, which runs the stop listener; it also closes itself after the timeout.
 * All methods run on the UI thread.
 */
public class LoadingSpinner {
	private static final String TAG = "LoadingSpinner";

	private static final Handler handler = new Handler(Looper.getMainLooper());
	private static ProgressDialog dialog;
	private static Activity owner;

	private static final Runnable timeoutTask = new Runnable() {
		@Override
		public void run() {
			dismiss();
		}
	};

	/**
	 * Shows the spinner over activity, replacing any spinner shown before.
	 * 
	 * @param stopListener run when the user cancels the spinner; may be null
	 * @param timeout milliseconds after which the spinner closes itself; 0 or less for none
	 */
	public static void show(Activity activity, String message, final View.OnClickListener stopListener, int timeout) {
		dismiss();
		try {
			ProgressDialog d = new ProgressDialog(activity);
			d.setIndeterminate(true);
			d.setMessage(message);
			d.setCancelable(true);
			d.setCanceledOnTouchOutside(false);
			d.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface di) {
					handler.removeCallbacks(timeoutTask);
					if (stopListener != null) {
						stopListener.onClick(null);
					}
				}
			});
			d.show();
			dialog = d;
			owner = activity;
			if (timeout > 0) {
				handler.postDelayed(timeoutTask, timeout);
			}
		} catch (Exception e) {
			Logger.error(TAG, "show", "加载框显示失败", e);
		}
	}

	/**
	 * Closes the spinner if it belongs to activity.
	 */
	public static void hide(Activity activity) {
		if (owner == activity) {
			dismiss();
		}
	}

	/**
	 * Closes the spinner, whichever activity it belongs to, and drops the references to it and
	 * its activity.
	 */
	public static void dismiss() {
		handler.removeCallbacks(timeoutTask);
		ProgressDialog d = dialog;
		dialog = null;
		owner = null;
		if (d != null && d.isShowing()) {
			try {
				d.dismiss();
			} catch (Exception e) {
				Logger.error(TAG, "dismiss", "加载框关闭失败", e);
			}
		}
	}
}
