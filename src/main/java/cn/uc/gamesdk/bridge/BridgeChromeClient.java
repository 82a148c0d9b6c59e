package cn.uc.gamesdk.bridge;

import android.content.ActivityNotFoundException;
import android.net.Uri;
import android.os.Message;
import android.webkit.JsPromptResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import cn.uc.gamesdk.core.control2.SdkViewCtrl;
import cn.uc.gamesdk.service.ServiceResultConverter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The chrome client of a bridge page. It is the page's way into native code: the page's bridge
 * script calls prompt(message, "bridge_exec:") with the message
 * {"service":..,"action":..,"callbackId":..,"args":{..}}, and the prompt answers with the
 * synchronous result JSON, or "" when the result will come later through the CallbackServer.
 * It also reports load progress to the bridge and opens the file chooser for file inputs.
 */
public class BridgeChromeClient extends WebChromeClient {

	/** The prompt default value that marks a bridge call. */
	public static final String EXEC_PROMPT = "bridge_exec:";
	/** The request code of the file chooser; the host activity's result comes back through SdkViewCtrl. */
	private static final int FILE_CHOOSER_REQUEST = 101;

	protected final WebBridge bridge;

	public BridgeChromeClient(WebBridge bridge) {
		this.bridge = bridge;
	}

	/**
	 * Runs a service action the page called.
	 * @return the result JSON of a synchronous action (or of an error), "" for an action whose
	 *         result is sent to the page later
	 */
	public String exec(String service, String action, String callbackId, String argsJson) {
		// From the first call on, results sent later reach this page.
		if (bridge.callbackServer != null) {
			bridge.callbackServer.setWebView(bridge.webView);
		}
		return bridge.serviceManager.exec(service, action, callbackId, argsJson);
	}

	@Override
	public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
		// Prompts without the bridge marker are ordinary page prompts and get the default dialog.
		if (!EXEC_PROMPT.equals(defaultValue)) {
			return super.onJsPrompt(view, url, message, defaultValue, result);
		}
		String answer;
		try {
			JSONObject call = new JSONObject(message);
			JSONObject args = call.optJSONObject("args");
			// A missing callbackId becomes "", and missing or non-object args become null.
			// ServiceManager treats null args as {}.
			answer = exec(call.getString("service"), call.getString("action"), call.optString("callbackId"),
					args == null ? null : args.toString());
		} catch (JSONException e) {
			// A missing service or action throws here. The page then receives an error result
			// instead of an unanswered prompt.
			answer = ServiceResultConverter.toErrorResult("onJsPrompt", e).getJSONString();
		}
		// confirm is what returns the answer to the page's prompt() call. Returning true stops the
		// default dialog.
		result.confirm(answer);
		return true;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		// Progress goes through the bridge's handler rather than touching the progress bar
		// directly.
		Message msg = bridge.mHandler.obtainMessage(WebBridge.PROGRESS_UPDATE, Integer.valueOf(newProgress));
		bridge.mHandler.sendMessage(msg);
	}

	@Override
	public boolean onShowFileChooser(WebView webView, final ValueCallback<Uri[]> filePathCallback,
			FileChooserParams fileChooserParams) {
		// The callback must be in place before the chooser starts, because the result comes back
		// through SdkViewCtrl. A single Uri is wrapped in an array, and a cancel yields null.
		SdkViewCtrl.getInstance().setFileChooserCallback(new ValueCallback<Uri>() {
			@Override
			public void onReceiveValue(Uri value) {
				filePathCallback.onReceiveValue(value == null ? null : new Uri[] { value });
			}
		});
		try {
			bridge.getActivity().startActivityForResult(fileChooserParams.createIntent(), FILE_CHOOSER_REQUEST);
		} catch (ActivityNotFoundException e) {
			// The callback is cleared so that no stale one is left. Returning false tells the web
			// view that no chooser was shown.
			SdkViewCtrl.getInstance().setFileChooserCallback(null);
			return false;
		}
		return true;
	}
}
