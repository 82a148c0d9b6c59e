package cn.uc.gamesdk.bridge.api;

import android.webkit.WebView;

import org.json.JSONObject;

/**
 * A named group of actions a page can call through the bridge. The ServiceManager gives each
 * service the bridge and web view of its page; a service used outside a page has neither.
 */
public abstract class Service {

	/** The bridge hosting the page. */
	protected BridgeInterface ctx;
	/** The web view showing the page. */
	protected WebView webView;

	/**
	 * ServiceManager calls this once, before the service can be reached through exec. A service
	 * used outside a page keeps both fields null, so its actions must check them.
	 */
	public void setContext(BridgeInterface ctx, WebView webView) {
		this.ctx = ctx;
		this.webView = webView;
	}

	/**
	 * Runs an action.
	 * @param action     the action name
	 * @param args       the page's arguments ({} when it sent none)
	 * @param callbackId the page's callback id, for results sent later through ctx.sendJavascript
	 * @return the result, or null when the action is unknown
	 */
	public abstract ServiceResult execute(String action, JSONObject args, String callbackId);

	/**
	 * @return true if the action runs at once on the calling thread, false if it runs on a worker
	 *         thread and its result is sent to the page when it ends
	 */
	public abstract boolean isSynch(String action);

	/** Called when the hosting page resumes; does nothing unless a service needs it. */
	public void onResume(boolean multitasking) {
	}

	/** Called when the hosting page is destroyed; does nothing unless a service needs it. */
	public void onDestroy() {
	}
}
