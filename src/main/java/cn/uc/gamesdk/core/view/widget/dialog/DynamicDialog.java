/*
 * Base for dialogs whose content view can be swapped. showBusiness builds a URL and passes it to
 * showUrl, which wraps it in a RemoteNoticeElement. showView mounts a view through the subclass's
 * attachView and pushes the previous view onto a history stack. Back presses first move the
 * dialog's WebView back, then pop the history, and only then fall back to the default handling.
 */
package cn.uc.gamesdk.core.view.widget.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.View;
import android.webkit.WebView;

import cn.uc.gamesdk.core.config.RexController;
import cn.uc.gamesdk.core.view.advert.RemoteNoticeElement;
import cn.uc.gamesdk.lib.log.Logger;
import cn.uc.gamesdk.lib.util.StringUtils;

import java.util.Stack;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 可以展示动态内容的dialog的基类
 * 
 */
public abstract class DynamicDialog extends AutoHideDialog {
	private static final String TAG = "DanamicDialog";
	protected View contentView;
	/**
	 * Previously shown views, most recent on top; the first view is not pushed because contentView
	 * is still null at that point.
	 */
	private Stack<View> viewHistory = new Stack<View>();

	public DynamicDialog(Activity activity) {
		super(activity);
	}

	/**
	 * WebView可回退时让其回退
	 */
	private boolean doWebGoBack() {
		Logger.debug(TAG, "doWebGoBack", "");
		boolean result = false;
		WebView webview = getWebView();
		if (webview != null && webview.canGoBack()) {
			// WebView可以往回走时，直接让WebView往回走
			webview.goBack();
			result = true;
		}
		return result;
	}

	private void replaceView(View view) {
		Logger.debug(TAG, "replace", "");
		// attachView runs before contentView changes, so the subclass can still read the old view
		// through contentView while mounting the new one.
		attachView(view);
		contentView = view;
	}

	/**
	 * 将view挂载到本dialog上
	 */
	protected abstract void attachView(View view);

	/**
	 * 展示业务
	 */
	public void showBusiness(String business) {
		// The URL is whatever RexController.buildUiUrl returns for the business, followed by
		// "?from=sdk_action".
		String url = RexController.buildUiUrl(business) + "?from=sdk_action";
		Logger.debug(TAG, "showBusiness", "business:" + business + "url:" + url);
		showUrl(url);
	}

	/**
	 * 展示指定view
	 */
	public void showView(View view) {
		Logger.debug(TAG, "setContentView", "");
		if (view != null) {
			if (contentView != null) {
				// 如果是第一个view，不把它加进去
				viewHistory.push(contentView);
			}
			replaceView(view);
		}
	}

	/**
	 * 展示指定url
	 */
	public void showUrl(String url) {
		if (StringUtils.isEmpty(url)) {
			Logger.error(TAG, "showUrl", "url为空");
		} else {
			JSONObject detail = null;
			// If a put fails, the partly filled object is still passed on to the element.
			try {
				detail = new JSONObject();
				detail.put("itemType", "remoteNotice");
				detail.put("remoteNoticeUrl", url);
			} catch (JSONException e) {
			}
			RemoteNoticeElement element = new RemoteNoticeElement(
					getOwnerActivity(), detail);
			showView(element);
		}
	}

	/**
	 * 当前展示的view
	 */
	public View getContentView() {
		return this.contentView;
	}

	/**
	 * 返回键
	 */
	@SuppressLint("NewApi")
	@Override
	public void onBackPressed() {
		Logger.debug(TAG, "onBackPressed", "");
		// The order is web history, then view history, then the superclass, which checks the
		// WebView again and otherwise uses Dialog's default back handling.
		if (!doWebGoBack()) {// 若不成功,回退展示历史
			if (!viewHistory.isEmpty()) {
				replaceView(viewHistory.pop());
			} else {
				super.onBackPressed();
			}
		}
	}

}
