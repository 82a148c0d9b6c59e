package cn.uc.gamesdk.bridge;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Passes the web view's page events to its bridge: page start and finish, load errors and
 * changes of the web view's history.
 */
public class BridgeWebViewClient extends WebViewClient {

	protected final WebBridge bridge;

	public BridgeWebViewClient(WebBridge bridge) {
		this.bridge = bridge;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		// The current page decides the domain services check (getCurrentDomain), also for pages
		// reached by links, redirects or POST.
		bridge.currentUrl = url;
		// currentUrl is set before the bridge's handler runs, so that handler already sees the new
		// page.
		bridge.onPageStarted(url);
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		// The page's bridge script is loaded now, so statements sent to the page can run.
		if (bridge.callbackServer != null) {
			bridge.callbackServer.setWebView(view);
		}
		// Statements queued in the CallbackServer are flushed before the bridge handles the
		// finish.
		bridge.onPageFinished(url);
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		bridge.onReceivedError(errorCode, description, failingUrl);
	}

	@Override
	public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
		super.doUpdateVisitedHistory(view, url, isReload);
		// This runs on every history change, including reloads.
		bridge.onUpdateWebviewHistory();
	}
}
