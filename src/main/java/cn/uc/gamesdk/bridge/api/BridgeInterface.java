package cn.uc.gamesdk.bridge.api;

import android.content.Context;

import java.util.HashMap;
import java.util.Stack;

/**
 * What a service sees of the bridge hosting its page: the page's context and domain, the UI
 * thread, the channel back into the page and the page navigation.
 */
public interface BridgeInterface {

	/** Runs a JavaScript statement in the page. */
	public abstract void sendJavascript(String statement);

	/** @return the host of the current page ("localhost" for file pages), or null */
	public abstract String getCurrentDomain();

	public abstract Context getContext();

	/**
	 * An asynchronous action's execute runs on a worker thread, so view work must go through this.
	 */
	public abstract void runOnUiThread(Runnable task);

	public abstract void loadUrl(String url);

	public abstract void showWebPage(String url, boolean defaultBrowser, boolean back, HashMap<String, Object> options);

	public abstract void bindBackButton(boolean override);

	public abstract void clearBridgeHistory();

	public abstract Stack<String> getUrls();

	public abstract boolean isUrlWhiteListed(String url);

	public abstract void onUpdateWebviewHistory();
}
