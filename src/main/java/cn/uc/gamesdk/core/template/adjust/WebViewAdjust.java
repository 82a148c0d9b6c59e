/*
 * Points a WebView at the configured "url", with parameters from UrlWithParams appended both to
 * that URL and to each link the page follows.
 */
package cn.uc.gamesdk.core.template.adjust;

import android.annotation.SuppressLint;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.uc.gamesdk.bridge.UrlWithParams;
import cn.uc.gamesdk.lib.global.GlobalVars;
import cn.uc.gamesdk.lib.log.Logger;
import cn.uc.gamesdk.lib.util.CheckUtil;
import cn.uc.gamesdk.lib.util.StringUtils;

import org.json.JSONObject;

/**
 * webview属性配置类
 * 
 */
public class WebViewAdjust extends Adjust {

	WebView webView;
	private static final String TAG = "WebViewAdjust";

	UrlWithParams urlWithParams;

	@SuppressLint("SetJavaScriptEnabled")
	private void configWebView() {
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				url = UrlWithParams.getInstance().appendParamsForUrl(url);
				webView.loadUrl(url);
				// Returning true after loading the rewritten URL keeps the WebView from also
				// loading the original one.
				return true;
			}
		});
	}

	@Override
	protected boolean adjustSpecifyAttr(JSONObject config) {
		String url = config.optString("url", null);
		Logger.debug(TAG, "adjustSpecifyAttr", "url:" + url);
		// A missing or invalid url returns false.
		if (url != null && StringUtils.isValidUrl(url)) {
			this.webView = (WebView) view;
			webView.setTag(WebView.class);
			final String urlWithParam = UrlWithParams.getInstance().appendParamsForUrl(url);
			// Set-up and loading run in a task posted to GlobalVars.globalHandler, so this method
			// returns true before the page starts loading.
			GlobalVars.globalHandler.post(new Runnable() {

				@Override
				public void run() {
					configWebView();
					CheckUtil.check();
					webView.loadUrl(urlWithParam);

				}
			});
			return true;
		} else {
			Logger.error(TAG, "adjustSpecifyAttr", "url无效");
			return false;
		}
	}
}
