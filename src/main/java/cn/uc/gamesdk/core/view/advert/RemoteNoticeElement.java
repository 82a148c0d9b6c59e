/*
 * Ad panel element that shows a remote notice page inside a WebBridge, which is built from an
 * Activity. The element's context is used when it is an Activity; otherwise SdkViewCtrl supplies
 * one through a callback. The bridge's root layout is then added as this element's child, and
 * release destroys the bridge if one was created.
 */
package cn.uc.gamesdk.core.view.advert;

import android.app.Activity;
import android.content.Context;

import cn.uc.gamesdk.bridge.WebBridge;
import cn.uc.gamesdk.core.control2.SdkViewCtrl;
import cn.uc.gamesdk.lib.log.Logger;
import cn.uc.gamesdk.lib.global.UniversalCallback;
import cn.uc.gamesdk.lib.util.StringUtils;

import org.json.JSONObject;

/**
 * 广告面板的远程公告
 */
public class RemoteNoticeElement extends AdvElement {

	protected static final String TAG = "AdvRemoteNotice";
	
	private WebBridge webBridge = null;

	public RemoteNoticeElement(Context context, JSONObject element) {
		super(context, element);
		loadRemoteNotice(context, element);
	}

	private void loadRemoteNotice(Context context, JSONObject element) {
		final String url = element.optString("remoteNoticeUrl");
		// An empty URL, or a null Activity from SdkViewCtrl, leaves the element empty and
		// webBridge null.
		if (StringUtils.isNotEmpty(url)) {
			if (context instanceof Activity) {
				loadWebPage((Activity) context, url);
			} else {
				// 获取当前的Activity
				SdkViewCtrl.getInstance().runWithActivity(new UniversalCallback<Activity>() {

					public void onActivityReady(Integer code, Activity activity) {
						if (activity != null) {
							loadWebPage(activity, url);
						} else {
							Logger.error(TAG, "addWebView", "获取Activity失败");
						}
					}

					@Override
					public void callback(Integer code, Activity value) {
						onActivityReady(code, value);
					}
				});
			}
		}
	}

	private void loadWebPage(Activity activity, String url) {
		webBridge = new WebBridge(activity);
		webBridge.loadUrl(url);
		this.addView(webBridge.getRootLayout());
	}

	@Override
	public void release() {
		if (webBridge != null) {
			webBridge.onDestroy();
		}
	}

}
