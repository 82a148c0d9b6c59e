package cn.uc.gamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import cn.uc.gamesdk.bridge.BridgeChromeClient;
import cn.uc.gamesdk.bridge.BridgeWebView;
import cn.uc.gamesdk.core.view.JumpUtils;
import cn.uc.gamesdk.iface.Commands;
import cn.uc.gamesdk.testing.SdkHarness;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/** The web bridge's service actions, called as a page calls them, reach the page's callback. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BridgeServiceJobsTest.RecordingWebView.class)
public class BridgeServiceJobsTest {

	/** Keeps every statement the SDK asks a web view to evaluate. */
	@Implements(WebView.class)
	public static class RecordingWebView extends ShadowWebView {
		static final List<String> evaluated = new ArrayList<String>();

		@Implementation
		@Override
		protected void evaluateJavascript(String script, ValueCallback<String> callback) {
			synchronized (evaluated) {
				evaluated.add(script);
			}
			super.evaluateJavascript(script, callback);
		}
	}

	private final SdkHarness host = new SdkHarness();
	private BridgeChromeClient page;

	@Before
	public void openPage() {
		RecordingWebView.evaluated.clear();
		host.invoke(Commands.InitSdk, host.initArgs());
		assertEquals(0, host.awaitCall("InitSdk", 30000).code);
		JumpUtils.openPage("user_center", "", "", "userCenter");
		assertTrue("no page", host.await(() -> findWebView() != null, 10000));
		page = (BridgeChromeClient) shadowOf(findWebView()).getWebChromeClient();
	}

	@After
	public void close() {
		host.close();
	}

	private BridgeWebView findWebView() {
		if (host.sdkActivity == null) {
			return null;
		}
		return find(host.sdkActivity.get().getWindow().getDecorView());
	}

	private static BridgeWebView find(View view) {
		if (view instanceof BridgeWebView) {
			return (BridgeWebView) view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				BridgeWebView found = find(group.getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** A synchronous call: the page's answer, {data,success,msg}. */
	private JSONObject call(String service, String action, String args) throws Exception {
		String answer = page.exec(service, action, "cb", args);
		JSONObject result = new JSONObject(answer);
		assertEquals(answer, 1, result.getInt("status"));
		return result.getJSONObject("message");
	}

	@Test
	public void commonServiceGivesThePageItsContext() throws Exception {
		JSONObject info = call("CommonService", "getSdkInfo", null);
		System.out.println(info);
	}
}
