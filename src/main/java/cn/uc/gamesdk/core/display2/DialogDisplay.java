/*
 * Shows a message's template view in an AutoHideDialog on a host Activity supplied by
 * SdkViewCtrl.runWithActivity. The dialog window is sized and placed from the template, and the
 * message is marked shown in the message DAO. Dismissing the dialog calls close() only while
 * closeOnDismiss is true. hide() clears that flag before dismissing, so a dismissal started by
 * close() itself does not lead to a second close.
 */
package cn.uc.gamesdk.core.display2;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import cn.uc.gamesdk.core.control2.SdkViewCtrl;
import cn.uc.gamesdk.core.view.widget.dialog.AutoHideDialog;
import cn.uc.gamesdk.lib.cache.AccountCache;
import cn.uc.gamesdk.lib.global.UniversalCallback;
import cn.uc.gamesdk.lib.log.Logger;
import cn.uc.gamesdk.lib.model.MessageRequest;

/**
 * 以dialog方式展现。
 *
 */
public class DialogDisplay extends DisplayMethod {

	private static final String TAG = "DisplayInDialog";

	/**
	 * 构造方法，保存传入参数值
	 */
	public DialogDisplay(MessageRequest message, Handler handler,
			UniversalCallback<String> callback) {
		super(message, handler, callback);
	}

	AutoHideDialog dialog;
	/**
	 * Set once show() has handed the view to showInDialog; hide() resets it so that its own
	 * dismiss does not loop back into close().
	 */
	private boolean closeOnDismiss = false;

	private void showInDialog(final Activity activity, final View v) {
		if (null != activity && v != null) {
			// The reference count is raised before posting and lowered at the end of the UI-thread
			// runnable, so it brackets the dialog construction.
			SdkViewCtrl.getInstance().increaseRef();
			activity.runOnUiThread(new Runnable() {
				public void run() {
					dialog = new AutoHideDialog(activity);
					WindowManager.LayoutParams attr = dialog.getWindow().getAttributes();

					attr.width = (int) template.width;
					attr.height = (int) template.height;
					// -99表示模板未设置该坐标
					if (template.x != -99.0F) {
						attr.x = (int) template.x;
						attr.gravity |= Gravity.LEFT;
					} else {
						attr.gravity |= Gravity.CENTER_HORIZONTAL;
					}
					if (template.y != -99.0F) {
						attr.y = (int) template.y;
						attr.gravity |= Gravity.TOP;
					} else {
						attr.gravity |= Gravity.CENTER_VERTICAL;
					}
					dialog.getWindow().setAttributes(attr);
					dialog.setContentView(v);
					dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							if (closeOnDismiss) {
								close();
							}
						}
					});
					dialog.show();
					
					SdkViewCtrl.getInstance().decreaseRef();
				}
			});
			
			// Recorded as soon as the UI work is handed to runOnUiThread, without waiting for
			// dialog.show() to finish.
			AccountCache.getMessageDao().markShown(message.getMsgId(), message.getUcid());
		} else {
			Logger.error(TAG, "", " activity:" + activity + "  view:" + v);
		}
	}

	@Override
	public void show() {
		if (isNoMoreReminder()) {
			Logger.debug(TAG, "show", "此消息已设置不再提醒");
			this.close();
		} else {
			final View v = getView();

			SdkViewCtrl.getInstance().runWithActivity(
					new UniversalCallback<Activity>() {
						@Override
						public void callback(Integer code, Activity activity) {
							showInDialog(activity, v);

							closeOnDismiss = true;
						}
					});

		}
	}

	@Override
	protected void hide() {
		if (null != dialog) {
			closeOnDismiss = false;
			dialog.dismiss();
			dialog.cancelPending();
			dialog = null;
		}
	}

}
