/*
 * Base dialog that tracks each shown instance in a static list ordered by show time. For dialogs
 * owned by an activity whose class is named SdkActivity, it also keeps a reference count in
 * SdkViewCtrl. show adds to the list and increases the count; dismiss removes from the list and
 * decreases the count after 200 ms. getTopShowing returns the newest entry and dismissAll closes
 * every entry.
 */
package cn.uc.gamesdk.core.view.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;

import cn.uc.gamesdk.core.control2.SdkViewCtrl;
import cn.uc.gamesdk.lib.global.GlobalVars;
import cn.uc.gamesdk.lib.log.Logger;

import java.util.ArrayList;
import java.util.List;

public class SdkDialog extends Dialog {
	private final static String TAG = "SdkDialog";
	/**
	 * Shared by all subclasses; dismissAll and the loops in AutoHideDialog rely on dismiss
	 * removing an entry from this list.
	 */
	protected final static List<SdkDialog> showingDialogs = new ArrayList<SdkDialog>();

	public SdkDialog(Activity activity) {
		super(activity);
		setOwnerActivity(activity);
		// 该行代码必须放在setContentView前面
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 透明背景
		getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
		// 无padding
		getWindow().getDecorView().setPadding(0, 0, 0, 0);
	}

	public static synchronized void dismissAll() {
		// Each dismiss removes index 0, so the loop advances; a dialog leaves the list even when
		// it is no longer showing.
		while (showingDialogs.size() > 0) {
			SdkDialog dia = showingDialogs.get(0);
			dia.dismiss();
		}
	}

	public static SdkDialog getTopShowing() {
		Logger.debug(TAG, "getTopShowingDialog", "");
		int size = showingDialogs.size();
		SdkDialog topDialog = (size > 0) ? showingDialogs.get(size - 1) : null;
		return topDialog;
	}

	/**
	 * 关闭dialog
	 */
	@Override
	public synchronized void dismiss() {
		// 先移出展示列表，再关闭
		showingDialogs.remove(this);
		// Only a dialog that was actually showing closes and gives back its reference, which keeps
		// increaseRef and decreaseRef paired.
		if (isShowing()) {
			super.dismiss();
			if (isInSdkActivity()) {
				// 延迟减少SdkActivity上的弹窗引用
				GlobalVars.globalHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						SdkViewCtrl.getInstance().decreaseRef();
					}
				}, 200);
			}
		}
	}

	public boolean isInSdkActivity() {
		// Compares the simple class name, so any activity class named SdkActivity counts, whatever
		// its package.
		return "SdkActivity".equals(getOwnerActivity().getClass()
				.getSimpleName());
	}

	public WebView getWebView() {
		WebView result = null;
		// The WebView is found by a tag whose value is the WebView.class object, not by its type,
		// so only views tagged that way are found.
		View webview = getWindow().getDecorView().findViewWithTag(
				WebView.class);
		if (webview != null) {
			result = (WebView) webview;
		}
		return result;
	}

	@Override
	public void onBackPressed() {
		WebView webview = getWebView();
		if (webview != null && webview.canGoBack()) {
			// WebView可以往回走时，直接让WebView往回走
			webview.goBack();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * show方法，加入队列
	 */
	@Override
	public synchronized void show() {
		// A second show while already visible does nothing, so the dialog is not added twice and
		// the count is raised once.
		if (!isShowing()) {
			// activity已关闭则不弹窗
			Activity ownerActivity = getOwnerActivity();
			if (ownerActivity.isFinishing()) {
				Logger.error(TAG, "show", "activity已经关闭，就不展示此弹窗了");
			} else {
				super.show();
				showingDialogs.add(this);
				if (isInSdkActivity()) {
					SdkViewCtrl.getInstance().increaseRef();
				}
			}
		}
	}
}
