/*
 * Exercises screens, pages and front-end calls through the harness, each test in its own sandbox.
 * Commands are invoked from the game side, Bundles are delivered to the SDK activity as intent
 * data, and web view and chrome client callbacks are played directly through their shadows.
 * Assertions read the callbacks the harness records per source, the data the test server received,
 * and the views found in the SDK activity or the latest dialog. Helpers initialise and log in
 * first, since several commands answer with refusal codes otherwise. calls filters the recorded
 * callbacks while holding the harness's monitor, and find collects every view of a type under a
 * root, hidden ones included.
 */
package cn.uc.gamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import cn.uc.gamesdk.bridge.BridgeWebView;
import cn.uc.gamesdk.core.control.AccountUtil;
import cn.uc.gamesdk.core.control.RegisterController;
import cn.uc.gamesdk.core.footer.MsgListView;
import cn.uc.gamesdk.core.view.NavButton;
import cn.uc.gamesdk.iface.Commands;
import cn.uc.gamesdk.lib.common.param.RegisterParams;
import cn.uc.gamesdk.lib.global.GlobalVars;
import cn.uc.gamesdk.lib.global.LoginVo;
import cn.uc.gamesdk.testing.SandboxPerTest;
import cn.uc.gamesdk.testing.SdkHarness;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Screens, platform pages and calls from the front: EnterUI, EnterUserCenter, SubmitExtendData and
 * NotifyZone, the VIP calls and the friend list, ExitSdk with its dialog, the screens ActivityCallback
 * shows and the activity events forwarded to them. The SDK keeps its state in statics, as a process
 * does, so each test runs in a fresh sandbox.
 */
@RunWith(SandboxPerTest.class)
public class ScreenJobsTest {

	/**
	 * Gives access to the recorded callbacks, the test server, the application and the SDK
	 * activity controller.
	 */
	private final SdkHarness host = new SdkHarness();

	@After
	public void close() {
		host.close();
	}

	// ---- pages opened by the game's commands ----

	@Test
	public void enterUiOpensTheBusinessPageWithItsTopBarAndAnswersZeroWhenThePlayerCloses() throws JSONException {
		// The config block asks for uid and gameid to be added to centre URLs with empty values;
		// the URL below carries the logged-in ucid and gameid 1 instead.
		host.server.setConfigBlock("urlAppendParams", new JSONObject().put("center",
				new JSONObject().put("uid", "").put("gameid", "")));
		initSdk();
		logIn();

		host.invoke(Commands.EnterUI, business("user_center"));
		BridgeWebView web = awaitPage();
		String url = shadowOf(web).getLastLoadedUrl();
		assertTrue(url, url.contains("/ucgamesdk/ui/UC/center/index.html?"));
		assertTrue(url, url.contains("uid=" + GlobalVars.ucid) && url.contains("gameid=1"));

		// The page finish is played by hand before the top bar is checked.
		pageFinished(web, url);
		// The top bar is the parent of the first NavButton in the activity; its first TextView
		// holds the title, and its second NavButton closes the page.
		View topBar = (View) find(sdk(), NavButton.class).get(0).getParent();
		assertEquals(View.VISIBLE, topBar.getVisibility());
		assertEquals("用户中心", find(topBar, TextView.class).get(0).getText().toString());

		// Closing through the top bar answers EnterUI with 0 and a message string as data.
		find(topBar, NavButton.class).get(1).performClick();
		SdkHarness.Call closed = host.awaitCall("EnterUI", 5000);
		assertNotNull("no EnterUI callback", closed);
		assertEquals(0, closed.code);
		assertEquals("界面退出", closed.data);
	}

	@Test
	public void enterUiAnswersMinusTenBeforeInitAndMinusTwoForAnUnknownBusiness() {
		// Before init, EnterUI answers -10.
		host.invoke(Commands.EnterUI, business("user_center"));
		assertEquals(-10, host.awaitCall("EnterUI", 5000).code);

		initSdk();
		host.invoke(Commands.EnterUI, business("no_such_business"));
		// The second EnterUI callback is for the unknown business: -2 with a message.
		assertTrue(host.await(() -> calls("EnterUI").size() == 2, 30000));
		assertEquals(-2, calls("EnterUI").get(1).code);
		assertEquals("业务功能不存在", calls("EnterUI").get(1).data);
	}

	@Test
	public void userCenterNeedsALoginOpensTheCentreAndAnswersZeroOnTheBackKey() {
		initSdk();
		host.invoke(Commands.EnterUserCenter, null);
		// EnterUserCenter with no login answers -11.
		assertEquals(-11, host.awaitCall("EnterUserCenter", 5000).code);

		logIn();
		host.invoke(Commands.EnterUserCenter, null);
		BridgeWebView web = awaitPage();
		assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/ucgamesdk/ui/UC/center/index.html"));

		// The back key closes the centre page, answers 0 and removes the bridge view from the
		// activity.
		sdk().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(host.await(() -> calls("EnterUserCenter").size() == 2, 30000));
		assertEquals(0, calls("EnterUserCenter").get(1).code);
		assertEquals(0, find(sdk(), BridgeWebView.class).size());
	}

	@Test
	public void aGuestIsSentToTheActivationPageThatReturnsToTheCentre() {
		initSdk();
		// Nothing in this tree starts a guest session; the flag stands for one.
		GlobalVars.isGuest = true;
		host.invoke(Commands.EnterUserCenter, null);
		String url = shadowOf(awaitPage()).getLastLoadedUrl();
		// The guest URL carries a title, an encoded redirect back to center/index.html, and ends
		// in the #!user/regActivatePlf fragment.
		assertTrue(url, url.contains("/ucgamesdk/ui/UC/guest/index.html?title="));
		assertTrue(url, url.contains("&redirectUrl=") && url.contains("center%2Findex.html"));
		assertTrue(url, url.endsWith("#!user/regActivatePlf"));
	}

	// ---- data and calls to the server ----

	@Test
	public void roleDataAndTheZoneReachTheServerOnlyWhenLoggedIn() throws JSONException {
		initSdk();
		// A zone sent before login leaves the role name empty; the later count of exactly one
		// server entry shows it was never sent.
		host.invoke(Commands.NotifyZone, zone("S0", "R0", "Early"));
		assertEquals("", GlobalVars.roleName);

		logIn();
		Bundle role = new Bundle();
		role.putString("type", "loginGameRole");
		// The role data is a JSON string, which reaches the server as the content of a
		// loginGameRole entry.
		role.putString("data", new JSONObject().put("roleId", "R1").put("roleLevel", "3").put("roleName", "Hero")
				.put("zoneId", "1").put("zoneName", "S1").toString());
		host.invoke(Commands.SubmitExtendData, role);
		assertTrue(host.await(() -> host.server.gameData().size() == 1, 30000));
		JSONObject first = host.server.gameData().get(0);
		assertEquals("loginGameRole", first.getString("category"));
		assertEquals("Hero", new JSONObject(first.getString("content")).getString("roleName"));
		// The submitted role is also kept in GlobalVars.
		assertEquals("R1", GlobalVars.gameRoleParams.getRoleId());

		// After login a zone is sent as a notifyZone entry and also sets the global role name.
		host.invoke(Commands.NotifyZone, zone("S2", "R2", "Mage"));
		assertTrue(host.await(() -> host.server.gameData().size() == 2, 30000));
		JSONObject second = host.server.gameData().get(1);
		assertEquals("notifyZone", second.getString("category"));
		assertEquals("S2", new JSONObject(second.getString("content")).getString("zoneName"));
		assertEquals("Mage", GlobalVars.roleName);
	}

	@Test
	public void vipCallsAndTheFriendListAnswerThroughTheirListeners() {
		initSdk();
		// IsUCVip before login answers -11 with no data.
		host.invoke(Commands.IsUCVip, null);
		SdkHarness.Call notLoggedIn = host.awaitCall("IsUCVip", 5000);
		assertEquals(-11, notLoggedIn.code);
		assertNull(notLoggedIn.data);

		// The friend list is asked for before login; its first callback, awaited after logIn, has
		// code 0 and data.
		host.invoke(Commands.GetUCZoneFriendList, null);
		logIn();
		SdkHarness.Call friends = host.awaitCall("GetUCZoneFriendList", 5000);
		assertEquals(0, friends.code);
		assertNotNull(friends.data);

		host.invoke(Commands.IsUCVip, null);
		assertTrue(host.await(() -> calls("IsUCVip").size() == 2, 30000));
		assertEquals(0, calls("IsUCVip").get(1).code);
		// For the new account IsUCVip answers 0 with false.
		assertEquals(Boolean.FALSE, calls("IsUCVip").get(1).data);

		host.invoke(Commands.GetUCVipInfo, null);
		SdkHarness.Call info = host.awaitCall("GetUCVipInfo", 5000);
		assertEquals(0, info.code);
		// The VIP info is a JSONObject whose ucid matches the logged-in account.
		assertEquals(GlobalVars.ucid, ((JSONObject) info.data).optInt("ucid"));
	}

	// ---- exit ----

	@Test
	public void exitAnswersMinusSevenOTwoBeforeInitThenTheDialogChoice() {
		host.invoke(Commands.ExitSdk, null);
		// Before init, ExitSdk answers -702 and shows no dialog.
		assertEquals(-702, host.awaitCall("ExitSdk", 5000).code);

		initSdk();
		host.invoke(Commands.ExitSdk, null);
		// One dialog button answers -703 and leaves the game running; the other, clicked next,
		// answers -702.
		click(ShadowDialog.getLatestDialog(), "继续游戏");
		assertTrue(host.await(() -> calls("ExitSdk").size() == 2, 30000));
		assertEquals(-703, calls("ExitSdk").get(1).code);

		host.invoke(Commands.ExitSdk, null);
		click(ShadowDialog.getLatestDialog(), "退出游戏");
		assertTrue(host.await(() -> calls("ExitSdk").size() == 3, 30000));
		assertEquals(-702, calls("ExitSdk").get(2).code);
	}

	@Test
	public void theServersExitContentsReplaceTheBuiltInDialog() throws JSONException {
		// The server's exit content is one type-1 entry with a text item and a button item whose
		// action is exit, and the dialog is built from it.
		host.server.setExitDialogContents(new JSONArray().put(new JSONObject().put("type", 1).put("priority", 1)
				.put("items", new JSONArray()
						.put(new JSONObject().put("itemType", "text").put("textContent", "See you soon"))
						.put(new JSONObject().put("itemType", "button").put("text", "Leave").put("action", "exit")))));
		initSdk();
		host.invoke(Commands.ExitSdk, null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(1, find(dialog.getWindow().getDecorView(), TextView.class).stream()
				.filter(t -> "See you soon".equals(t.getText().toString())).count());
		// Its button with the exit action answers -702, like the built-in exit choice.
		click(dialog, "Leave");
		SdkHarness.Call exit = host.awaitCall("ExitSdk", 5000);
		assertNotNull("no ExitSdk callback", exit);
		assertEquals(-702, exit.code);
	}

	// ---- screens the SDK activity shows and the events it forwards ----

	@Test
	public void theActivityShowsTheNoticeTheInboxAndAWebPage() {
		initSdk();
		// Work type 7 shows the title and content as a dialog.
		Bundle notice = work(7);
		notice.putString("title", "Notice");
		notice.putString("content", "Servers restart at noon");
		deliver(notice);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(1, find(dialog.getWindow().getDecorView(), TextView.class).stream()
				.filter(t -> "Servers restart at noon".equals(t.getText().toString())).count());

		// Work type 9 shows one MsgListView in the activity.
		deliver(work(9));
		assertEquals(1, find(sdk(), MsgListView.class).size());

		// Work type 1 with the displayWebPage business loads the given URL unchanged.
		Bundle page = work(1);
		String url = host.server.getUrl() + "/news.html";
		page.putString("uiBusiness", "displayWebPage");
		page.putString("url", url);
		deliver(page);
		assertEquals(url, shadowOf(awaitPage()).getLastLoadedUrl());
	}

	@Test
	public void thePageGetsThePickedFileRefusesUntrustedDownloadsReportsLoadErrorsAndStaysUpOnStop() {
		initSdk();
		logIn();
		host.invoke(Commands.EnterUserCenter, null);
		BridgeWebView web = awaitPage();

		final List<Uri[]> picked = new ArrayList<Uri[]>();
		// The chrome client takes the file pick and starts a GET_CONTENT activity for a result;
		// the value reaches the page only when that result comes back.
		assertTrue(shadowOf(web).getWebChromeClient().onShowFileChooser(web, new ValueCallback<Uri[]>() {
			@Override
			public void onReceiveValue(Uri[] value) {
				picked.add(value);
			}
		}, new Chooser()));
		ShadowActivity activity = shadowOf(sdk());
		Intent request = activity.getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, shadowOf(host.app).getNextStartedActivity().getAction());
		// A file Uri returned as the result is handed to the page as the only entry of the array.
		activity.receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.parse("file:///sdcard/pic.png")));
		assertEquals(1, picked.size());
		assertEquals("file:///sdcard/pic.png", picked.get(0)[0].toString());
		// A pick from a provider that gives no file path hands the page the content address itself.
		shadowOf(web).getWebChromeClient().onShowFileChooser(web, value -> picked.add(value), new Chooser());
		activity.receiveResult(activity.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/1")));
		assertEquals("content://media/external/images/media/1", picked.get(1)[0].toString());

		// A download from this host is refused with a toast and nothing is started.
		shadowOf(web).getDownloadListener().onDownloadStart("http://untrusted.example/a.apk", "", "", "", 1);
		host.pump();
		assertEquals("该下载链接未授权", ShadowToast.getTextOfLatestToast());

		// A host lookup error for the loaded URL shows an alert with a network message.
		shadowOf(web).getWebViewClient().onReceivedError(web, -2, "host lookup", shadowOf(web).getLastLoadedUrl());
		host.pump();
		assertEquals("网络没有响应，请稍后再试。", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		// Low memory and a stop leave the page up: this build does not finish the SDK's views in the background.
		sdk().onLowMemory();
		host.sdkActivity.pause().stop();
		host.pump();
		assertEquals(1, find(sdk(), BridgeWebView.class).size());
		// With the page still up, no EnterUserCenter callback has been sent.
		assertTrue(calls("EnterUserCenter").isEmpty());
	}

	@Test
	public void thePayPageFloatsInADialogThatAsksBeforeClosingThenTheSignInPageOpens() {
		initSdk();
		// Work type 8 with the pay entry shows the pay page inside a floating dialog.
		Bundle pay = work(8);
		pay.putString("h5EntryKey", "pay");
		pay.putString("uiBusiness", "pay");
		deliver(pay);
		Dialog floating = ShadowDialog.getLatestDialog();
		assertTrue(floating.isShowing());
		String url = shadowOf(find(floating.getWindow().getDecorView(), BridgeWebView.class).get(0)).getLastLoadedUrl();
		assertTrue(url, url.endsWith("/ucgamesdk/ui/UC/pay/index.html"));

		// Cancelling the dialog does not close it at once but asks first; confirming then
		// dismisses it.
		floating.cancel();
		host.pump();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals(1, find(confirm.getWindow().getDecorView(), TextView.class).stream()
				.filter(t -> "交易未完成,是否结束支付?".equals(t.getText().toString())).count());
		click(confirm, "确认退出");
		assertFalse(floating.isShowing());

		// Work type 6 with a third_party Bundle loads its loginURL as given.
		Bundle signIn = work(6);
		Bundle provider = new Bundle();
		provider.putString("src", "4399");
		provider.putString("loginURL", host.server.getUrl() + "/signin");
		provider.putString("callbackURL", host.server.getUrl() + "/callback");
		provider.putString("interceptRegex", "/proxy\\?");
		signIn.putBundle("third_party", provider);
		deliver(signIn);
		assertEquals(host.server.getUrl() + "/signin", shadowOf(awaitPage()).getLastLoadedUrl());
	}

	// ---- helpers ----

	private void initSdk() {
		host.invoke(Commands.InitSdk, host.initArgs());
		SdkHarness.Call init = host.awaitCall("InitSdk", 30000);
		assertNotNull("no init callback", init);
		assertEquals(0, init.code);
	}

	/** Logs a new account in as the login page does: the account is registered, then the page's login service runs. */
	private void logIn() {
		RegisterParams account = new RegisterParams();
		account.setAccount("player1");
		account.setPassword("secret123");
		// The account is registered first, so the login below has an account to log into.
		assertTrue(RegisterController.registerWithRetry(1, account).isSuccess());
		LoginVo vo = new LoginVo();
		vo.setAccount("player1");
		vo.setPassword("secret123");
		GlobalVars.isLoginInteractionMode = true;
		assertTrue(AccountUtil.login(vo).isSuccess());
		// Pumped so the work posted by the login has run before the test goes on.
		host.pump();
	}

	private static Bundle business(String business) {
		Bundle args = new Bundle();
		args.putString("business", business);
		return args;
	}

	private static Bundle zone(String zoneName, String roleId, String roleName) {
		Bundle args = new Bundle();
		args.putString("zoneName", zoneName);
		args.putString("roleId", roleId);
		args.putString("roleName", roleName);
		return args;
	}

	private static Bundle work(int type) {
		Bundle data = new Bundle();
		data.putInt("activity_work_type", type);
		return data;
	}

	/** The SDK activity gets the Bundle as its intent's data, as when the SDK starts it (again). */
	private void deliver(Bundle data) {
		// The Bundle goes under the extra key data, the same way deliver hands every work type to
		// the activity.
		Intent intent = new Intent(host.app, SdkActivity.class).putExtra("data", data);
		// A finishing activity is replaced by a new one built and set up with the intent, and the
		// harness's controller is swapped for it; a running one gets the intent through newIntent.
		if (sdk().isFinishing()) {
			host.sdkActivity = Robolectric.buildActivity(SdkActivity.class, intent).setup();
		} else {
			host.sdkActivity.newIntent(intent);
		}
		host.pump();
	}

	private Activity sdk() {
		return host.sdkActivity.get();
	}

	private List<SdkHarness.Call> calls(String source) {
		List<SdkHarness.Call> found = new ArrayList<SdkHarness.Call>();
		// The harness's monitor is held for the whole walk of its call list; the list returned is
		// the caller's own copy.
		synchronized (host) {
			for (SdkHarness.Call call : host.calls) {
				if (call.source.equals(source)) {
					found.add(call);
				}
			}
		}
		return found;
	}

	private BridgeWebView awaitPage() {
		// A page counts as shown only when the activity exists, has exactly one BridgeWebView, and
		// that view has loaded a URL, so a second page fails the wait.
		assertTrue("no page shown", host.await(() -> host.sdkActivity != null && find(sdk(), BridgeWebView.class).size() == 1
				&& shadowOf(find(sdk(), BridgeWebView.class).get(0)).getLastLoadedUrl() != null, 10000));
		return find(sdk(), BridgeWebView.class).get(0);
	}

	/** Plays the web view's part: the page has loaded. */
	private void pageFinished(WebView web, String url) {
		// The client's onPageFinished is called directly, then pump runs whatever it posted.
		shadowOf(web).getWebViewClient().onPageFinished(web, url);
		host.pump();
	}

	private static void click(Dialog dialog, String text) {
		for (TextView view : find(dialog.getWindow().getDecorView(), TextView.class)) {
			// Only a TextView with click listeners counts, so a title with the same text is passed
			// over.
			if (text.equals(view.getText().toString()) && view.hasOnClickListeners()) {
				view.performClick();
				return;
			}
		}
		throw new AssertionError("no button " + text);
	}

	private static <T extends View> List<T> find(Activity activity, Class<T> type) {
		return find(activity.getWindow().getDecorView(), type);
	}

	private static <T extends View> List<T> find(View root, Class<T> type) {
		List<T> found = new ArrayList<T>();
		// The root itself counts, and visibility is not checked, so hidden views are returned too.
		if (type.isInstance(root)) {
			found.add(type.cast(root));
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				found.addAll(find(((ViewGroup) root).getChildAt(i), type));
			}
		}
		return found;
	}

	/** What a page's file input asks for. */
	private static class Chooser extends WebChromeClient.FileChooserParams {
		@Override
		public int getMode() {
			return MODE_OPEN;
		}

		@Override
		public String[] getAcceptTypes() {
			return new String[] { "image/*" };
		}

		@Override
		public boolean isCaptureEnabled() {
			return false;
		}

		@Override
		public CharSequence getTitle() {
			return null;
		}

		@Override
		public String getFilenameHint() {
			return null;
		}

		@Override
		public Intent createIntent() {
			// A single-file open for images; createIntent gives a GET_CONTENT intent for image
			// types.
			return new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
		}
	}
}
