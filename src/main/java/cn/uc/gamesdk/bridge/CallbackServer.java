package cn.uc.gamesdk.bridge;

import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import java.util.LinkedList;

/**
 * The channel from native code into the page: JavaScript statements sent from any thread are
 * queued and run in the page, in the order sent, on the UI thread. Statements wait in the queue
 * until the bridge gives the channel its web view.
 */
public class CallbackServer {

	private static final String JAVASCRIPT_PREFIX = "javascript:";

	private final LinkedList<String> statements = new LinkedList<String>();
	private final Handler uiHandler = new Handler(Looper.getMainLooper());
	private WebView webView = null;

	private final Runnable drainTask = new Runnable() {
		public void run() {
			drain();
		}
	};

	public CallbackServer() {
	}

	/**
	 * @param statement a JavaScript statement, with or without the "javascript:" prefix
	 */
	public void sendJavascript(String statement) {
		// evaluateJavascript takes the bare script, so a "javascript:" URL prefix is removed. A
		// null statement throws.
		if (statement.startsWith(JAVASCRIPT_PREFIX)) {
			statement = statement.substring(JAVASCRIPT_PREFIX.length());
		}
		synchronized (statements) {
			statements.add(statement);
		}
		flush();
	}

	/**
	 * Sets the web view whose page receives the statements and sends it those waiting.
	 */
	public void setWebView(WebView webView) {
		synchronized (statements) {
			// The view is set under the queue lock so that drain always reads a consistent view.
			this.webView = webView;
		}
		flush();
	}

	private void flush() {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			drain();
		} else {
			// Posting the same task several times is harmless. Later runs find the queue already
			// empty.
			uiHandler.post(drainTask);
		}
	}

	/** Runs on the UI thread. */
	private void drain() {
		while (true) {
			WebView view;
			String statement;
			synchronized (statements) {
				view = webView;
				if (view == null || statements.isEmpty()) {
					return;
				}
				// The statement is taken under the lock but run outside it, so senders on other
				// threads never wait on the web view. With the view set to null, statements stay
				// queued.
				statement = statements.removeFirst();
			}
			// evaluateJavascript must be called on the UI thread, which is why drain only runs
			// there.
			view.evaluateJavascript(statement, null);
		}
	}
}
