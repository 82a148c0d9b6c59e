package cn.uc.gamesdk.bridge;

import android.annotation.SuppressLint;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONObject;

/**
 * The web view of a bridge page: built on the bridge's activity with JavaScript on (the page's
 * bridge script calls native code through the chrome client) and the bridge's two clients.
 */
public class BridgeWebView extends WebView {

	@SuppressLint("SetJavaScriptEnabled")
	public BridgeWebView(WebBridge bridge, BridgeChromeClient chromeClient, WebViewClient webViewClient) {
		// The bridge's activity must already be set, because the view is built on it.
		super(bridge.getActivity());
		WebSettings settings = getSettings();
		settings.setJavaScriptEnabled(true);
		// Installed UI projects are loaded from file:// pages under the app's files directory.
		settings.setAllowFileAccess(true);
		// Both clients are set before anything can be loaded, so the first page already reaches
		// the bridge.
		setWebChromeClient(chromeClient);
		setWebViewClient(webViewClient);
	}

	/**
	 * Applies the "webview" part of a page's UI config. Key: "ua", the user agent string (as the
	 * page's own CommonService.setWebView sets it).
	 */
	public void setConfig(JSONObject webviewConfig) {
		// A null config, or one without "ua", leaves the current user agent unchanged.
		if (webviewConfig != null && webviewConfig.has("ua")) {
			getSettings().setUserAgentString(webviewConfig.optString("ua"));
		}
	}
}
