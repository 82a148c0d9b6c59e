/*
 * Drives the SDK's web bridge from the page side. Each test initializes the SDK through
 * SdkHarness, opens the user-center page, and calls service actions through the page's
 * BridgeChromeClient.exec. A result comes back either as exec's synchronous answer or later, as a
 * bridge.callbackFromNative statement the SDK evaluates in the web view. The RecordingWebView
 * shadow captures those statements in a shared static list, and exec polls that list whenever the
 * synchronous answer is empty. Assertions then check the decoded status and message JSON,
 * GlobalVars, the calls the game received through the harness, and the views, toasts, dialogs and
 * broadcasts Robolectric records.
 */
package cn.uc.gamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import cn.uc.gamesdk.bridge.BridgeChromeClient;
import cn.uc.gamesdk.bridge.BridgeWebView;
import cn.uc.gamesdk.core.view.JumpUtils;
import cn.uc.gamesdk.core.view.LoadingIndicator;
import cn.uc.gamesdk.core.footer.MsgListView;
import cn.uc.gamesdk.core.view.update.UpdateGameDialog;
import cn.uc.gamesdk.iface.Commands;
import cn.uc.gamesdk.lib.global.GlobalVars;
import cn.uc.gamesdk.stub.StandInServer;
import cn.uc.gamesdk.testing.SandboxPerTest;
import cn.uc.gamesdk.testing.SdkHarness;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/**
 * The web bridge's service actions, called as a page's bridge script calls them (the chrome
 * client's exec), reach the page's callback. The SDK keeps process-wide statics while each test
 * gets a new app and files dir, so each test runs in a sandbox of its own.
 */
@RunWith(SandboxPerTest.class)
@Config(shadows = BridgeServiceJobsTest.RecordingWebView.class)
public class BridgeServiceJobsTest {

	/** Keeps every statement the SDK asks a web view to evaluate. */
	@Implements(WebView.class)
	public static class RecordingWebView extends ShadowWebView {
		/**
		 * Shared by every web view in the sandbox. Reads and writes lock the list itself, because
		 * the test thread polls it while the SDK may add statements from its own threads.
		 */
		static final List<String> evaluated = new ArrayList<String>();

		@Implementation
		@Override
		protected void evaluateJavascript(String script, ValueCallback<String> callback) {
			synchronized (evaluated) {
				evaluated.add(script);
			}
			// Still runs the base shadow's behaviour, so recording adds to what ShadowWebView does
			// rather than replacing it.
			super.evaluateJavascript(script, callback);
		}
	}

	/**
	 * Owns the app, the test server and the record of callbacks the game received; closed after
	 * each test.
	 */
	private final SdkHarness host = new SdkHarness();
	/**
	 * Null until openPage runs, so every test must call openPage first; the pay test reassigns it
	 * when the pay page opens.
	 */
	private BridgeChromeClient page;

	/** Inits the SDK from the front and opens the user-center page as the SDK does; keeps its chrome client. */
	private void openPage() {
		// Cleared so that a statement left from an earlier page cannot match a callback id reused
		// by this test.
		RecordingWebView.evaluated.clear();
		host.invoke(Commands.InitSdk, host.initArgs());
		// The page can only be opened once InitSdk has reported code 0 to the game.
		assertEquals(0, host.awaitCall("InitSdk", 30000).code);
		JumpUtils.openPage("user_center", "", "", "userCenter");
		// Opening the page is asynchronous, so the test polls the shown windows for up to 30
		// seconds.
		assertTrue("no page", host.await(() -> findWebView() != null, 30000));
		// The chrome client is the entry point that exec calls into, the same one the page's
		// script uses.
		page = (BridgeChromeClient) shadowOf(findWebView()).getWebChromeClient();
	}

	@After
	public void close() {
		host.close();
	}

	private BridgeWebView findWebView() {
		return findView(BridgeWebView.class);
	}

	/** The first view of the class in any window shown (activities, dialogs, floating windows), or null. */
	@SuppressWarnings("unchecked")
	private <T extends View> T findView(Class<T> type) {
		try {
			// WindowManagerGlobal is not public API, so it is reached by reflection; its mViews
			// field lists the root view of every window added.
			Class<?> global = Class.forName("android.view.WindowManagerGlobal");
			Object instance = global.getMethod("getInstance").invoke(null);
			Field views = global.getDeclaredField("mViews");
			views.setAccessible(true);
			// Iterates over a copy, since windows can be added or removed while the tree is being
			// searched.
			for (View root : new ArrayList<View>((List<View>) views.get(instance))) {
				T found = find(root, type);
				if (found != null) {
					return found;
				}
			}
			return null;
		} catch (ReflectiveOperationException e) {
			// Reflection failures are rethrown unchecked so callers, including the lambdas passed
			// to await, need no throws clause.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Depth-first and pre-order: the view itself is tested before its children, and children are
	 * searched in index order, so the first match in that order wins.
	 */
	private static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				T found = find(group.getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * JUnit creates a new test instance per test, so callback ids start again at cb1 in every
	 * test.
	 */
	private int nextId = 0;

	/**
	 * Calls an action as the page's bridge script does and returns what the page's callback gets:
	 * the synchronous answer, or else the result the bridge later sends as
	 * bridge.callbackFromNative(id, result).
	 */
	private JSONObject exec(String service, String action, String args) throws Exception {
		// Each call gets its own id so that results of different calls cannot be confused; the
		// third call in a test uses "cb3".
		final String id = "cb" + (++nextId);
		String answer = page.exec(service, action, id, args);
		// An empty synchronous answer means the result will arrive later as a callback statement.
		if (answer.length() == 0) {
			answer = awaitCallback(id);
		}
		return new JSONObject(answer);
	}

	/** The result sent to the page for the callback id, waiting for it. */
	private String awaitCallback(String id) {
		// The quoted id is followed by a comma, so "cb1" cannot match a statement for "cb12": its
		// prefix ends with a quote where cb12's has a 2.
		final String prefix = "bridge.callbackFromNative(" + JSONObject.quote(id) + ",";
		assertTrue("no result for " + id, host.await(() -> sent(prefix) != null, 30000));
		String statement = sent(prefix);
		// Drops the prefix and the last two characters, the closing parenthesis and semicolon the
		// statement is expected to end with; bridge.callbackFromNative("cb2",{"status":1}); yields
		// {"status":1}.
		return statement.substring(prefix.length(), statement.length() - 2);
	}

	/**
	 * Returns the earliest matching statement; since ids are not reused within a test, at most one
	 * should match.
	 */
	private static String sent(String prefix) {
		synchronized (RecordingWebView.evaluated) {
			for (String statement : RecordingWebView.evaluated) {
				if (statement.startsWith(prefix)) {
					return statement;
				}
			}
		}
		return null;
	}

	/** The page's {data,success,msg} of a call that must succeed. */
	private JSONObject ok(String service, String action, String args) throws Exception {
		JSONObject result = exec(service, action, args);
		// A successful call must have status 1 on the outer object and success true on its
		// message.
		assertEquals(1, result.getInt("status"));
		JSONObject message = result.getJSONObject("message");
		assertTrue(service + "." + action + ": " + message, message.getBoolean("success"));
		return message;
	}

	/** The message of a call that must fail. */
	private String error(String service, String action, String args) throws Exception {
		JSONObject message = exec(service, action, args).getJSONObject("message");
		assertFalse(service + "." + action + ": " + message, message.getBoolean("success"));
		// optString gives an empty string when the failure carries no msg.
		return message.optString("msg");
	}

	private JSONObject data(String service, String action, String args) throws Exception {
		return ok(service, action, args).getJSONObject("data");
	}

	/** The data of the last callback from the source with the code. */
	private Bundle last(String source, int code) {
		// Scans newest first under the harness's lock, so the most recent matching callback is
		// returned even if the same source and code occurred before.
		synchronized (host) {
			for (int i = host.calls.size() - 1; i >= 0; i--) {
				SdkHarness.Call call = host.calls.get(i);
				if (call.source.equals(source) && call.code == code) {
					// The cast assumes Bundle data, which holds for the "front" callbacks this is
					// used with; the Pay callback carries a JSONObject instead.
					return (Bundle) call.data;
				}
			}
		}
		return null;
	}

	private int count(String source, int code) {
		synchronized (host) {
			// Counts every match over the whole test, so two exitSdk calls that each report code 3
			// give 2.
			return (int) host.calls.stream().filter(c -> c.source.equals(source) && c.code == code).count();
		}
	}

	/** Registers an SDK account through the page; returns its ucid. */
	private int register(String password) throws Exception {
		// Registration also logs the new account in, which later steps rely on for the current
		// sid.
		return data("LoginService", "register", "{\"nickName\":\"n\",\"password\":\"" + password + "\"}").getInt("ucid");
	}

	@Test
	public void commonServiceGivesThePageItsContextAndKeepsItsParams() throws Exception {
		openPage();
		assertEquals("android", data("CommonService", "getSdkInfo", null).getString("os"));
		JSONObject game = data("CommonService", "getGameInfo", null);
		assertEquals(1, game.getInt("gameId"));
		assertEquals(StandInServer.RES_FLAG, game.getString("resFlag"));
		// Right after init no account is logged in, so the current user's sid is empty.
		assertEquals("", data("CommonService", "getCurrUser", null).getString("sid"));
		assertTrue(data("CommonService", "getPhoneInfo", null).has("imei"));
		// Switches the harness's network so the bridge reports a WIFI connection.
		host.useWifi();
		assertEquals("WIFI", data("CommonService", "getNetworkInfo", null).getString("apnType"));
		assertTrue(data("CommonService", "getFeatureSwitch", null).getBoolean("isAutoLogin"));
		assertTrue(data("CommonService", "getClientConfig", null).has("securityKey"));
		assertFalse(data("CommonService", "isGuest", null).getBoolean("isGuest"));
		ok("CommonService", "getNativeSourcePageInfo", null);
		// Without a logged-in account this action fails with the not-logged-in message.
		assertEquals("账号未登录", error("CommonService", "get4399Args", null));
		assertTrue(data("CommonService", "getAppInstallState", "{\"packageName\":\"" + host.app.getPackageName() + "\"}")
				.getBoolean("isInstalled"));
		assertFalse(data("CommonService", "getAppInstallState", "{\"packageName\":\"no.such.app\"}").getBoolean("isInstalled"));
		// Only INTERNET is granted, so the CAMERA check that follows must report false.
		shadowOf(host.app).grantPermissions("android.permission.INTERNET");
		assertTrue(data("CommonService", "hasPermission", "{\"permission\":\"android.permission.INTERNET\"}")
				.getBoolean("hasPermisson"));
		assertFalse(data("CommonService", "hasPermission", "{\"permission\":\"android.permission.CAMERA\"}")
				.getBoolean("hasPermisson"));
		// A call without a permission field is an error rather than a false result.
		error("CommonService", "hasPermission", "{}");
		ok("CommonService", "setPageParams", "{\"key\":\"k\",\"value\":\"v\"}");
		assertEquals("v", ok("CommonService", "getPageParams", "{\"key\":\"k\"}").getString("data"));
		ok("CommonService", "clearPageParams", null);
		// After clearing, the key has no value, and the message omits data entirely rather than
		// carrying null.
		assertFalse(ok("CommonService", "getPageParams", "{\"key\":\"k\"}").has("data"));
		// setPageParams needs a key; a value alone is refused.
		error("CommonService", "setPageParams", "{\"value\":\"v\"}");
	}

	@Test
	public void commonServiceActsOnTheDeviceAndOpensViews() throws Exception {
		openPage();
		ok("CommonService", "toast", "{\"msg\":\"hello\"}");
		// The toast is posted to the main looper, so it only appears after the harness pumps it.
		host.pump();
		assertEquals("hello", ShadowToast.getTextOfLatestToast());
		ok("CommonService", "showloadingIndicator", null);
		assertTrue(LoadingIndicator.isShowing());
		ok("CommonService", "hideLoadingIndicator", null);
		assertFalse(LoadingIndicator.isShowing());
		ok("CommonService", "setWebView", "{\"ua\":\"page-agent\"}");
		assertEquals("page-agent", findWebView().getSettings().getUserAgentString());
		// setNativeUIStyle reaches the same user-agent setting through its webview sub-object.
		ok("CommonService", "setNativeUIStyle", "{\"webview\":{\"ua\":\"styled-agent\"}}");
		assertEquals("styled-agent", findWebView().getSettings().getUserAgentString());
		ok("CommonService", "setClipText", "{\"content\":\"copied\"}");
		ClipboardManager clip = (ClipboardManager) host.app.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("copied", clip.getPrimaryClip().getItemAt(0).getText().toString());
		error("CommonService", "setClipText", "{}");
		ok("CommonService", "jumpToSdkPageWithHashAndParams",
				"{\"uiBusiness\":\"user_center\",\"hash\":\"orders\",\"getParams\":[{\"key\":\"a\",\"value\":\"b c\"}]}");
		// The load is posted too; once pumped, the last URL must carry the encoded parameter, with
		// the space as "+", and the hash.
		host.pump();
		String url = shadowOf(findWebView()).getLastLoadedUrl();
		assertTrue(url, url.contains("a=b+c") && url.contains("orders"));
		ok("CommonService", "jumpToSdkPage", "{\"uiBusiness\":\"user_center\"}");
		// pageId 1 with the msg business opens the native inbox list rather than a web page.
		ok("CommonService", "jumpToNativePage", "{\"pageId\":1,\"uiBusiness\":\"msg\"}");
		assertTrue("no inbox", host.await(() -> findView(MsgListView.class) != null, 30000));
		ok("CommonService", "jumpToSdkDownLoadNineGame", "{}");
		// The game center app is not installed: the player is offered its download.
		assertTrue(host.await(() -> ShadowDialog.getLatestDialog() instanceof UpdateGameDialog, 30000));
		// Another app's install leaves the offer up; the game center's own install closes it.
		Dialog offer = ShadowDialog.getLatestDialog();
		host.app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.other")));
		host.pump();
		assertTrue(offer.isShowing());
		host.app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:cn.ninegame.gamemanager")));
		host.pump();
		assertFalse(offer.isShowing());
		// Only the loginWidget business is accepted by jumpToLoginWidget.
		error("LoginService", "jumpToLoginWidget", "{\"uiBusiness\":\"other\"}");
		ok("LoginService", "jumpToLoginWidget", "{\"uiBusiness\":\"loginWidget\",\"data\":{\"ucid\":\"100001\"}}");
		// A successful jump to the login widget closes the web pages.
		assertTrue("pages not closed", host.await(() -> findWebView() == null, 30000));
	}

	@Test
	public void commonServiceReportsSignsAndReadsMessages() throws Exception {
		// Messages of a display type 5 template are not the page's to show.
		host.server.addMessageTemplate(new JSONObject().put("templ_name", "inbox").put("disp_type", "5")
				.put("layout_name", "inbox"));
		openPage();
		// Messages are stored per account, so a registered ucid is needed to address them.
		int ucid = register("pass1234");
		ok("CommonService", "stat", "{\"business\":\"b\",\"step\":\"s\",\"content\":\"c\"}");
		ok("CommonService", "stat", "{\"business\":\"b\",\"action\":\"click\"}");
		// A stat record needs a step or an action besides the business; the business alone is
		// refused.
		error("CommonService", "stat", "{\"business\":\"b\"}");

		// An event report brings back the user's messages; the page reads the unread ones by business.
		host.server.addMessage(ucid, new JSONObject().put("business", "a").put("content", "hello").put("template", "bubble"));
		host.server.addMessage(ucid, new JSONObject().put("business", "b").put("content", "inbox only").put("template", "inbox"));
		// The event report is what fetches the user's messages from the server, so both the report
		// and the message read are awaited.
		ok("CommonService", "submitEvent", "{\"eventType\":\"c_resume\"}");
		assertTrue(host.await(() -> host.server.reportedEvents().contains("c_resume"), 30000));
		// Businesses are joined with "|"; only the bubble message counts, because the inbox
		// template is excluded, giving 1.
		assertTrue(host.await(() -> unread("a|b") == 1, 30000));
		assertEquals("hello", ok("CommonService", "getMsg", "{\"business\":\"a|b\"}").getJSONArray("data")
				.getJSONObject(0).getString("content"));
		// Without a business the page gets no data at all.
		assertFalse(ok("CommonService", "getMsg", "{}").has("data"));
		ok("CommonService", "setMsgRead", "{\"business\":\"a|b\"}");
		// Marking the messages read empties the unread list and also broadcasts a bubble update
		// that names business b.
		assertTrue(host.await(() -> unread("a|b") == 0, 30000));
		assertTrue(host.await(() -> shadowOf(host.app).getBroadcastIntents().stream()
				.anyMatch(i -> "uc.bubble.update.action".equals(i.getAction()) && "b".equals(i.getStringExtra("business"))), 10000));

		// The signature from sign must verify against the same data and mode, fail for changed
		// data, and sha is not an accepted mode.
		JSONObject signed = data("CommonService", "sign", "{\"data\":\"abc\",\"mode\":\"md5\"}");
		String sign = signed.getString("result");
		assertTrue(data("CommonService", "verifySign", "{\"data\":\"abc\",\"mode\":\"md5\",\"sign\":\"" + sign + "\"}")
				.getBoolean("result"));
		assertFalse(data("CommonService", "verifySign", "{\"data\":\"abd\",\"mode\":\"md5\",\"sign\":\"" + sign + "\"}")
				.getBoolean("result"));
		error("CommonService", "sign", "{\"data\":\"abc\",\"mode\":\"sha\"}");
	}

	/** The number of unread messages getMsg gives the page for the businesses. */
	private int unread(String businesses) {
		try {
			// Failures are rethrown unchecked so this can be polled from inside an await lambda.
			return ok("CommonService", "getMsg", "{\"business\":\"" + businesses + "\"}").getJSONArray("data").length();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	@Test
	public void loginServiceKeepsAccountsWithTheServer() throws Exception {
		openPage();
		int ucid = register("pass1234");
		// The server's session for the SDK's current sid belongs to the account just registered.
		assertEquals(ucid, host.server.sessionUcid(GlobalVars.currentSid));
		assertEquals(1, data("LoginService", "getUCIDLoginHistoryCount", null).getInt("count"));
		assertEquals(String.valueOf(ucid), ok("LoginService", "getLoginHistory", "{\"accountType\":0}")
				.getJSONArray("data").getJSONObject(0).getString("account"));
		ok("LoginService", "doLoginForRegister", null);
		ok("LoginService", "changePassword", "{\"oldPassword\":\"pass1234\",\"password\":\"pass5678\"}");
		ok("LoginService", "logout", null);
		// Logging out clears the current sid.
		assertEquals("", GlobalVars.currentSid);
		String login = "{\"account\":\"" + ucid + "\",\"password\":\"pass5678\",\"accountType\":0,\"rememberPassword\":true}";
		assertEquals(ucid, data("LoginService", "login", login).getInt("ucid"));
		// A failure code leaves loginSucceeded false; code 1 with the current sid as msg sets it.
		ok("LoginService", "loginNotifyCp", "{\"code\":0,\"msg\":\"failed\"}");
		assertFalse(GlobalVars.loginSucceeded);
		ok("LoginService", "loginNotifyCp", "{\"code\":1,\"msg\":\"" + GlobalVars.currentSid + "\"}");
		assertTrue(GlobalVars.loginSucceeded);

		ok("LoginService", "setAutoLoginState", "{\"isAutoLogin\":false}");
		assertFalse(data("LoginService", "getLoginConfig", null).getBoolean("isAutoLogin"));
		// Other account types have no history yet, so both lists come back empty.
		assertEquals(0, ok("LoginService", "getQqLoginHistory", "{\"gameId\":1}").getJSONArray("data").length());
		assertEquals(0, ok("LoginService", "getLoginHistoryWithGameSync", "{\"accountType\":1}").getJSONArray("data").length());

		// A device without local history takes the account history from the server, once.
		ok("LoginService", "deleteLoginHistory", "{\"accountType\":0,\"account\":\"" + ucid + "\"}");
		// Deleting empties the local history, which is what makes the next call fetch it from the
		// server.
		assertEquals(0, ok("LoginService", "getLoginHistory", "{\"accountType\":0}").getJSONArray("data").length());
		assertEquals(String.valueOf(ucid), ok("LoginService", "getLoginHistoryWithGame", "{\"accountType\":0}")
				.getJSONArray("data").getJSONObject(0).getString("account"));
		// An unknown account type is refused.
		error("LoginService", "deleteLoginHistory", "{\"accountType\":5,\"account\":\"x\"}");

		// Logged in while the game's server is closed: leaving logs the account out at once.
		GlobalVars.isOpen = false;
		ok("LoginService", "exitSdk", null);
		// The game receives a code 3 callback from the front with status 0.
		assertTrue(host.await(() -> last("front", 3) != null, 30000));
		assertEquals(0, last("front", 3).getInt("status"));
		assertNotNull("the page closed", findWebView());
		// Restored so the remaining steps run with the server open.
		GlobalVars.isOpen = true;

		ok("LoginService", "logoutNotifyCp", "{\"code\":1}");
		// The game is told of the logout with code 4 and ucid 0, and the sid is cleared.
		assertEquals(0, last("front", 4).getInt("ucid"));
		assertEquals("", GlobalVars.currentSid);
		// Not logged in: leaving closes the pages, and the logout status then reaches the game.
		ok("LoginService", "exitSdk", null);
		// This second exit brings the count of code 3 callbacks to 2, the first coming from the
		// earlier exit.
		assertTrue(host.await(() -> findWebView() == null && count("front", 3) == 2, 30000));
	}

	@Test
	public void loginServiceGuestBindFollowsTheGamesAnswer() throws Exception {
		openPage();
		// Held in an array so the lambda can give a different answer on the next call.
		final boolean[] accept = { false };
		// The harness answers the SDK's question to the game with this Bundle; isSuccess decides
		// whether the bind goes ahead.
		host.gameAnswers = (id, data) -> {
			Bundle answer = new Bundle();
			answer.putBoolean("isSuccess", accept[0]);
			answer.putString("msg", accept[0] ? "bound" : "refused");
			return answer;
		};
		// The game's refusal message reaches the page unchanged.
		assertEquals("refused", error("LoginService", "registerForGuestBind", "{\"nickName\":\"g\",\"password\":\"pass1234\"}"));
		accept[0] = true;
		GlobalVars.isGuest = true;
		int ucid = data("LoginService", "registerForGuestBind", "{\"nickName\":\"g\",\"password\":\"pass1234\"}").getInt("ucid");
		// A bind accepted by the game moves the session to the new account, clears the guest flag
		// and records the bind result.
		assertEquals(ucid, GlobalVars.ucid);
		assertFalse(GlobalVars.isGuest);
		assertTrue(GlobalVars.bindResult);
		String login = "{\"account\":\"" + ucid + "\",\"password\":\"pass1234\",\"accountType\":0}";
		assertEquals(ucid, data("LoginService", "loginForGuestBind", login).getInt("ucid"));
		// A wrong password fails the guest-bind login.
		error("LoginService", "loginForGuestBind", "{\"account\":\"" + ucid + "\",\"password\":\"wrong\",\"accountType\":0}");
	}

	@Test
	public void payServiceServesThePayPage() throws Exception {
		openPage();
		register("pass1234");
		// The game is told of the login before the pages close, so the pay command that follows
		// runs for a logged-in user.
		ok("LoginService", "loginNotifyCp", "{\"code\":1,\"msg\":\"" + GlobalVars.currentSid + "\"}");
		ok("PayService", "exitSdk", null);
		assertTrue("pages not closed", host.await(() -> findWebView() == null, 30000));

		Bundle order = new Bundle();
		order.putFloat("amount", 1.5f);
		order.putString("roleId", "r1");
		order.putString("customInfo", "c1");
		// The Pay command opens a new page, whose chrome client replaces the one kept before.
		host.invoke(Commands.Pay, order);
		assertTrue("no pay page", host.await(() -> findWebView() != null, 30000));
		page = (BridgeChromeClient) shadowOf(findWebView()).getWebChromeClient();
		JSONObject payment = data("PayService", "getPaymentInfo", null);
		assertEquals("r1", payment.getString("roleId"));
		assertEquals(1.5, payment.getDouble("amount"), 0.001);
		// The order's customInfo is handed to the page as callbackInfo.
		assertEquals("c1", payment.getString("callbackInfo"));
		JSONArray supports = ok("PayService", "getSupports", null).getJSONArray("data");
		// The supported methods are compared as exact JSON text, so their order matters too.
		assertEquals("[\"simpleAlipay\",\"alixPay\",\"cmccPay\",\"aesEncrypt\"]", supports.toString());

		String key = "0123456789abcdef";
		Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
		// The key doubles as the IV; the bridge's Base64 ciphertext must match what the JDK's
		// cipher gives for the same key, IV and text.
		aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(), "AES"), new IvParameterSpec(key.getBytes()));
		String expected = Base64.getEncoder().encodeToString(aes.doFinal("x".getBytes("UTF-8")));
		assertEquals(expected, data("PayService", "aesEncrypt", "{\"key\":\"" + key + "\",\"plaintext\":\"x\"}")
				.getString("ciphertext"));
		// A five-byte key is not a valid AES key length, so the call fails.
		error("PayService", "aesEncrypt", "{\"key\":\"short\",\"plaintext\":\"x\"}");
		// Operator billing needs a SIM (and the operator's web service); without them the page is
		// told the charge failed or is pending.
		assertFalse(exec("PayService", "cmccPay", "{\"payAmount\":1}").getJSONObject("message").getBoolean("success"));
		assertTrue(exec("PayService", "cmccGamePay", "{\"payUrl\":\"" + host.server.getUrl() + "/\",\"tradeId\":\"t1\"}")
				.getJSONObject("message").has("code"));

		// Code 1 from the page reaches the game as a Pay callback with code 0 and the order's
		// JSON.
		ok("PayService", "payNotifyCp", "{\"orderId\":\"o1\",\"orderAmount\":1.5,\"code\":1}");
		SdkHarness.Call paid = host.awaitCall("Pay", 10000);
		assertEquals(0, paid.code);
		assertEquals("o1", ((JSONObject) paid.data).getString("orderId"));
		ok("PayService", "exitSdk", null);
		assertTrue("pay page not closed", host.await(() -> findWebView() == null, 30000));
	}

	@Test
	public void sdkServerServiceCallsAnyServiceWithTheSession() throws Exception {
		openPage();
		int ucid = register("pass1234");
		String oldSid = GlobalVars.currentSid;
		// Calls go out with the current session, and a refreshed login's sid replaces the SDK's
		// current sid.
		JSONObject answer = ok("SdkServerService", "callSdkServer", "{\"service\":\"ucid.user.refreshLogin\",\"data\":{}}");
		String newSid = answer.getJSONObject("data").getString("sid");
		assertNotEquals(oldSid, newSid);
		assertEquals(newSid, GlobalVars.currentSid);

		// The page sends the password in clear; the fields the service config lists go RSA-encrypted.
		String login = "{\"service\":\"ucid.user.login\",\"data\":{\"account\":\"" + ucid + "\",\"password\":\"pass1234\"}}";
		String loginSid = ok("SdkServerService", "callSdkServer", login).getJSONObject("data").getString("sid");
		assertEquals(loginSid, GlobalVars.currentSid);
		// The session behind the new sid belongs to the account that logged in.
		assertEquals(ucid, host.server.sessionUcid(loginSid));
	}

	@Test
	public void unknownServiceOrActionGivesThePageAnError() throws Exception {
		openPage();
		// NoService does not exist, yet it gets the same not-found error as an unknown action on a
		// real service.
		for (String service : new String[] { "CommonService", "LoginService", "PayService", "SdkServerService", "NoService" }) {
			String msg = error(service, "noAction", null);
			assertTrue(msg, msg.contains("not found"));
		}
		// Unparseable arguments produce an error that names the action.
		assertTrue(error("CommonService", "getSdkInfo", "{not json").contains("getSdkInfo"));
	}

	@Test
	public void serverRefusalReachesThePage() throws Exception {
		openPage();
		int ucid = register("pass1234");
		JSONObject refused = exec("LoginService", "login",
				"{\"account\":\"" + ucid + "\",\"password\":\"wrong\",\"accountType\":0,\"rememberPassword\":true}")
				.getJSONObject("message");
		assertFalse(refused.getBoolean("success"));
		// The server's error code is passed through to the page.
		assertEquals(StandInServer.WRONG_PASSWORD, refused.getInt("code"));
		String wrong = "{\"service\":\"ucid.user.login\",\"data\":{\"account\":\"" + ucid + "\",\"password\":\"bad\"}}";
		String sid = GlobalVars.currentSid;
		assertTrue(error("SdkServerService", "callSdkServer", wrong).length() > 0);
		// A failed login leaves the current session untouched.
		assertEquals(sid, GlobalVars.currentSid);
		// An unknown sid makes the server refuse the refresh.
		GlobalVars.currentSid = "expired";
		assertFalse(exec("SdkServerService", "callSdkServer", "{\"service\":\"ucid.user.refreshLogin\",\"data\":{}}")
				.getJSONObject("message").getBoolean("success"));
		// A wrong old password makes the change fail with a message.
		assertTrue(error("LoginService", "changePassword", "{\"oldPassword\":\"x\",\"password\":\"y\"}").length() > 0);
	}

	@Test
	public void keptCallbackGetsTheResultLater() throws Exception {
		openPage();
		// Uses its own fixed id rather than the counter, so awaitCallback can look it up by name.
		JSONObject first = new JSONObject(page.exec("PayService", "simpleAlipay", "later", "{\"payInfo\":\"order\"}"));
		// The synchronous answer only acknowledges the call with status 0 and keepCallback true;
		// the real result arrives later through the callback.
		assertEquals(0, first.getInt("status"));
		assertTrue(first.getBoolean("keepCallback"));
		JSONObject result = new JSONObject(awaitCallback("later")).getJSONObject("message");
		assertTrue(result.getJSONObject("data").getString("rawResult").contains("4000"));
		// The wallet plugin is another app; without it the page is asked to install it.
		assertEquals(-9, exec("PayService", "alixPay", "{\"payInfo\":\"order\"}").getJSONObject("message").getInt("code"));
	}
}
