/*
 * Drives the SDK's third-party, OS-account and partner sign-in flows end to end through its own
 * views, then checks the game's Login callback, the server session and what the SDK stored. Each
 * test starts with Init and Login, reaches a widget with find and click, and plays the outside
 * party. A provider page is played by redirect, the device account manager by installOsAccountApp
 * with the OsAccountApp shadow, and a partner channel by the server's setResFlag. The helpers all
 * read the shared harness host: its sdkActivity, its calls list and its server. find and collect
 * see only shown views, so a hidden widget counts as absent to every wait.
 */
package cn.uc.gamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorDescription;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.uc.gamesdk.core.callback.RequestCodes;
import cn.uc.gamesdk.core.login.ThirdPartyLoginFacade;
import cn.uc.gamesdk.core.view.widget.feedback.SougouLoginCtrl;
import cn.uc.gamesdk.core.view.widget.qqlogin.LoginHistoryItem;
import cn.uc.gamesdk.core.view.widget.qqlogin.QqLoginFailDialog;
import cn.uc.gamesdk.core.view.widget.config.ThirdPartyInfo;
import cn.uc.gamesdk.core.view.widget.paojiao.PaojiaoLoginCtrl;
import cn.uc.gamesdk.core.view.widget.loginwidget.layout.ThirdPartyWidget;
import cn.uc.gamesdk.iface.Commands;
import cn.uc.gamesdk.lib.cache.AccountCache;
import cn.uc.gamesdk.lib.global.GlobalVars;
import cn.uc.gamesdk.lib.model.QqAccount;
import cn.uc.gamesdk.stub.StandInServer;
import cn.uc.gamesdk.testing.SandboxPerTest;
import cn.uc.gamesdk.testing.SdkHarness;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAccountManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Third-party and partner sign-in (web sign-in, OS-account single sign-on, partner
 * channels) from the login widget against the stand-in server. The providers' sign-in pages are
 * outside services: the run plays the provider by handing the sign-in web view the callback URL
 * the provider would redirect to. The SDK keeps process-wide statics, so each test has its own
 * sandbox (class loader).
 */
@RunWith(SandboxPerTest.class)
public class ThirdPartyLoginJobsTest {

	/**
	 * Upper bound in milliseconds for each host.await and awaitCall; a wait that runs out fails
	 * the enclosing assertTrue, or gives a null call that assertLoggedIn then rejects.
	 */
	private static final long WAIT = 60000;

	/**
	 * One harness per test instance, closed by close() after every test.
	 */
	private final SdkHarness host = new SdkHarness();

	@After
	public void close() {
		host.close();
	}

	// ---- web sign-in with a third party ----

	@Test
	public void qqSignInGoesThroughItsDialogThePageAndTheSetupWidget() {
		openAccountLogin();
		clickProvider("qq");
		// The QQ dialog comes first; only choosing to add a new QQ number opens the sign-in web
		// view that redirect waits for.
		click(find(dialogView(), View.class, "添加新QQ号"));
		// The token sits in the URL fragment after '#'; qq-token-1 is the value the saved history
		// row must carry at the end.
		redirect("/qqcallback#access_token=qq-token-1&expires_in=3600");
		// A first QQ login has no login name yet: the setup widget asks for one.
		assertTrue(host.await(() -> find(View.class, "进入游戏") != null, WAIT));
		// type counts shown EditText views in depth-first order, so field 0 on this setup widget
		// is left alone and the login name and password go into fields 1 and 2.
		type(1, "qqplayer1");
		type(2, "secret123");
		click(find(View.class, "进入游戏"));
		assertLoggedIn();
		// The QQ history row is looked up by game id; its ucid must be the one the server's
		// session for the current sid belongs to.
		QqAccount saved = AccountCache.getQqHistoryDao().findByGameId(StandInServer.GAME_ID);
		assertEquals("qq-token-1", saved.getToken());
		assertEquals(host.server.sessionUcid(GlobalVars.currentSid), saved.getUcid());
	}

	@Test
	public void savedQqAccountPickedFromTheHistoryListIsRefusedIntoTheFailDialog() {
		openAccountLogin();
		// A history row is saved before the provider click, so the QQ dialog already lists it.
		QqAccount saved = new QqAccount();
		saved.setUcid(100777);
		saved.setGameId(StandInServer.GAME_ID);
		saved.setOpenId("openid-777");
		saved.setNickName("qq_saved");
		saved.setToken("qq-token-7");
		// save is asserted here so a storage failure shows up at this point rather than later as a
		// missing history item.
		assertTrue(AccountCache.getQqHistoryDao().save(saved));
		clickProvider("qq");
		View dialog = dialogView();
		// The image inside the first history item is what opens the list of saved accounts.
		click(find(find(dialog, LoginHistoryItem.class, null), ImageView.class, null));
		// The history list: the player picks the saved account and is back on the QQ dialog.
		assertTrue(host.await(() -> find(dialogView(), ListView.class, null) != null, WAIT));
		// With a null view and position 0, the first (and only) saved row is picked.
		find(dialogView(), ListView.class, null).performItemClick(null, 0, 0);
		host.pump();
		// Arms the server to refuse the next qqLogin call with code 150 and that message, so the
		// click below is the refused one.
		host.server.refuseNext("ucid.user.qqLogin", 150, "QQ账号验证不通过");
		// The click uses the dialog captured before the list opened, since dialogView() returns
		// whichever dialog showed last.
		click(find(dialog, View.class, "进入游戏"));
		// The fail dialog offers the SDK account instead; its button goes back to the account login.
		assertTrue(host.await(() -> ShadowDialog.getLatestDialog() instanceof QqLoginFailDialog, WAIT));
		click(find(dialogView(), View.class, "UC账号登录"));
		// Back on the account login widget, its first field must hold the saved openid, and no
		// Login callback may have reached the game.
		assertTrue(host.await(() -> fields().size() > 0 && "openid-777".equals(fields().get(0).getText().toString()), WAIT));
		assertNull(host.find("Login"));
	}

	@Test
	public void savedQqAccountJoinedToAnSdkAccountLogsInWithItsStoredPassword() {
		int ucid = host.server.addAccount("player1", "secret123", false);
		initAndLogin();
		assertTrue(host.await(() -> find(View.class, "使用账号登录") != null, WAIT));
		click(find(View.class, "使用账号登录"));
		type(0, "player1");
		type(1, "secret123");
		click(host.sdkActivity.get().findViewById(RequestCodes.requestCode4));
		// The first login must have delivered code -600 and cleared isPrompting before Logout is
		// sent.
		assertTrue(host.await(() -> loginCodes().contains(-600) && !GlobalVars.isPrompting, WAIT));
		host.invoke(Commands.Logout, new Bundle());
		QqAccount saved = new QqAccount();
		saved.setUcid(ucid);
		saved.setGameId(StandInServer.GAME_ID);
		saved.setOpenId("openid-1");
		saved.setNickName("qq_player1");
		saved.setToken("qq-token-1");
		saved.setLoginName("player1");
		assertTrue(AccountCache.getQqHistoryDao().save(saved));
		// calls is cleared under the host lock, the same lock loginCodes reads under, so the
		// checks below see only this second login's codes.
		synchronized (host) {
			host.calls.clear();
		}
		host.invoke(Commands.Login, new Bundle());
		// The Login widget may open on the phone widget or straight on the account widget; the
		// phone widget's link is clicked only when the switch is not shown yet.
		assertTrue(host.await(() -> find(View.class, "切换登录方式") != null || find(View.class, "使用账号登录") != null, WAIT));
		if (find(View.class, "切换登录方式") == null) {
			click(find(View.class, "使用账号登录"));
		}
		click(find(View.class, "切换登录方式"));
		clickProvider("qq");
		View dialog = dialogView();
		click(find(find(dialog, LoginHistoryItem.class, null), ImageView.class, null));
		assertTrue(host.await(() -> find(dialogView(), ListView.class, null) != null, WAIT));
		find(dialogView(), ListView.class, null).performItemClick(null, 0, 0);
		host.pump();
		click(find(dialog, View.class, "进入游戏"));
		// The QQ account logs in with the SDK account's stored password, and the game hears the success and the exit.
		assertTrue(host.await(() -> loginCodes().contains(-600), WAIT));
		// Exactly a success followed by -600, in that order, because calls was emptied before this
		// Login.
		assertEquals(Arrays.asList(0, -600), loginCodes());
		// The session belongs to the SDK account the QQ row was saved under, which proves the
		// stored password was used.
		assertEquals(ucid, host.server.sessionUcid(GlobalVars.currentSid));
	}

	@Test
	public void qqLoginRefusedByTheServerReopensTheSignInPage() {
		openAccountLogin();
		clickProvider("qq");
		click(find(dialogView(), View.class, "添加新QQ号"));
		// Armed before the redirect so that the login the callback triggers is refused with code
		// 10.
		host.server.refuseNext("ucid.user.qqLogin", 10, "QQ授权已过期");
		redirect("/qqcallback#access_token=qq-token-1&expires_in=3600");
		assertTrue(host.await(() -> "QQ授权已过期".equals(ShadowToast.getTextOfLatestToast()), WAIT));
		// The QQ sign-in page opens again; backing out of it returns to the QQ dialog.
		assertTrue(host.await(() -> find(WebView.class, null) != null, WAIT));
		WebView page = find(WebView.class, null);
		// The reopened page's URL must start with the server's /oauth/qq? path; the actual URL is
		// the failure message.
		assertTrue(shadowOf(page).getLastLoadedUrl(), shadowOf(page).getLastLoadedUrl().startsWith(host.server.getUrl() + "/oauth/qq?"));
		// Back is sent as a key-down to the SDK activity, not to the dialog.
		host.sdkActivity.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(host.await(() -> find(WebView.class, null) == null && find(dialogView(), View.class, "添加新QQ号") != null, WAIT));
		assertNull(host.find("Login"));
	}

	@Test
	public void providerCallbackWithoutTokenGoesBackToTheLoginWidgetAndAnotherTryLogsIn() {
		openAccountLogin();
		clickProvider("alipay");
		// No access_token, only an error parameter: the SDK shows the failure toast and closes the
		// page instead of logging in.
		redirect("/alipaycallback?error=access_denied");
		assertTrue(host.await(() -> "授权登录失败".equals(ShadowToast.getTextOfLatestToast()), WAIT));
		assertTrue(host.await(() -> find(WebView.class, null) == null && find(View.class, "使用账号登录") != null, WAIT));
		// A failed provider callback must not reach the game as a Login answer.
		assertNull(host.find("Login"));
		click(find(View.class, "使用账号登录"));
		assertTrue(host.await(() -> find(View.class, "切换登录方式") != null, WAIT));
		click(find(View.class, "切换登录方式"));
		// A second provider from the same row; taobao's token arrives in the query string rather
		// than a fragment.
		clickProvider("taobao");
		redirect("/taobaocallback?access_token=tb-token-1&expires_in=3600");
		assertLoggedIn();
		assertEquals(303, GlobalVars.curLoginVo.getAccountType());
	}

	@Test
	public void i4399SignInStartsOnTheSignInPageTheServerNames() {
		host.server.setResFlag("SSJJ");
		initAndLogin();
		// With the SSJJ flag the first widget already offers the 4399 entry, so no provider row is
		// clicked.
		assertTrue(host.await(() -> find(View.class, "添加新4399号") != null, WAIT));
		click(find(View.class, "添加新4399号"));
		// This callback carries state, uid and username instead of a token.
		redirect("/4399callback?state=st-4399-1&uid=4399001&username=player4399");
		assertLoggedIn();
		assertEquals(701, GlobalVars.curLoginVo.getAccountType());
		// The auth parameters built for SSJJ lead with the state value.
		assertTrue(ThirdPartyLoginFacade.buildAuthParams("SSJJ").startsWith("state="));
	}

	// ---- OS-account single sign-on ----

	@Test
	@Config(shadows = OsAccountApp.class)
	public void osAccountSingleSignOnLogsInWithTheDeviceAccount() {
		// The shadow's getAuthToken answers at once, so with the account already on the device
		// Login completes without any widget click.
		installOsAccountApp(new Account("player@os", "com.aliyun.tyid"));
		host.server.setResFlag("ALIYUN");
		initAndLogin();
		assertLoggedIn();
		assertEquals(702, GlobalVars.curLoginVo.getAccountType());
	}

	@Test
	@Config(shadows = OsAccountApp.class)
	public void withoutDeviceAccountTheChooserStartsTheAccountAppsSignIn() {
		// No account on the device, so the chooser has to start the account app's sign-in.
		installOsAccountApp();
		host.server.setResFlag("ALIYUN");
		initAndLogin();
		Intent signIn = chooseOsAccount();
		// The account app's sign-in screen: the player cancels it first, then signs in.
		shadowOf(host.sdkActivity.get()).receiveResult(signIn, Activity.RESULT_CANCELED, null);
		assertTrue(host.await(() -> "账号未登录".equals(ShadowToast.getTextOfLatestToast()), WAIT));
		assertNull(host.find("Login"));
		signIn = chooseOsAccount();
		// The account is added before RESULT_OK is delivered, so it is on the device when the SDK
		// handles the result.
		shadowOf(AccountManager.get(host.app)).addAccount(new Account("player@os", "com.aliyun.tyid"));
		shadowOf(host.sdkActivity.get()).receiveResult(signIn, Activity.RESULT_OK, null);
		assertLoggedIn();
		assertEquals(702, GlobalVars.curLoginVo.getAccountType());
	}

	// ---- partner channels ----

	@Test
	public void partnerChannelRegisterLogsInAndKeepsItsTokenForThePages() {
		host.server.setResFlag("PJ");
		initAndLogin();
		assertTrue(host.await(() -> find(View.class, "快速注册") != null, WAIT));
		click(find(View.class, "快速注册"));
		type(0, "pjplayer1");
		type(1, "pjpass123");
		click(find(View.class, "完成注册"));
		assertTrue(host.await(() -> find(View.class, "进入游戏") != null, WAIT));
		// Registration carries the new login name into the first field of the next widget.
		assertEquals("pjplayer1", fields().get(0).getText().toString());
		click(find(View.class, "进入游戏"));
		assertLoggedIn();
		String token = PaojiaoLoginCtrl.getToken();
		assertTrue(token.length() > 0);
		// The auth parameters for PJ are exactly "token=" plus the token the partner control
		// holds.
		assertEquals("token=" + token, ThirdPartyLoginFacade.buildAuthParams("PJ"));
		// Prompts and the login in progress must settle before nextStart, or the silent login
		// below could overlap them.
		assertTrue(host.await(() -> !GlobalVars.isPrompting && !GlobalVars.isInLogining, WAIT));
		host.nextStart();
		// At the next start, the remembered partner account logs in silently and the token is renewed.
		host.invoke(Commands.Login, new Bundle());
		assertLoggedIn();
		// The renewed token must differ from the first run's token.
		assertTrue(!token.equals(PaojiaoLoginCtrl.getToken()));
		assertEquals("token=" + PaojiaoLoginCtrl.getToken(), ThirdPartyLoginFacade.buildAuthParams("PJ"));
	}

	@Test
	public void partnerLoginRefusedByTheServerStaysOnItsWidget() {
		host.server.addAccount("SG", "sgplayer1", "sgpass123");
		host.server.setResFlag("SG");
		initAndLogin();
		// On the SG widget fields 0 and 1 are the login name and password.
		type(0, "sgplayer1");
		type(1, "wrong-pass");
		click(find(View.class, "登录"));
		assertTrue(host.await(() -> "密码错误，请重新输入".equals(ShadowToast.getTextOfLatestToast()), WAIT));
		assertNull(host.find("Login"));
		// After a refused login the partner control's token stays empty.
		assertEquals("", SougouLoginCtrl.getToken());
		type(1, "sgpass123");
		click(find(View.class, "登录"));
		assertLoggedIn();
		// After the successful retry the auth parameters carry the token the control now holds.
		assertEquals("token=" + SougouLoginCtrl.getToken(), ThirdPartyLoginFacade.buildAuthParams("SG"));
	}

	// ---- the player's steps ----

	/** The content of the dialog the SDK shows last. */
	private View dialogView() {
		// Waits until a dialog is showing, so a timeout fails here rather than with a null view
		// further on.
		assertTrue(host.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), WAIT));
		// The decor view is returned so that find searches the whole dialog tree.
		return ShadowDialog.getLatestDialog().getWindow().getDecorView();
	}

	private void initAndLogin() {
		host.invoke(Commands.InitSdk, host.initArgs());
		// Init must answer code 0 before Login is sent; Login's own answer is left to the caller.
		assertEquals(0, host.awaitCall("InitSdk", WAIT).code);
		host.invoke(Commands.Login, new Bundle());
	}

	/** Types into the n-th text field on the SDK's screen. */
	private void type(int n, String text) {
		// Waits until at least n + 1 shown fields exist, so index n is in range.
		assertTrue(host.await(() -> fields().size() > n, WAIT));
		fields().get(n).setText(text);
	}

	private List<EditText> fields() {
		// A fresh list on every call: indexes follow the widget now on screen and shift when it
		// changes.
		List<EditText> edits = new ArrayList<EditText>();
		collect(host.sdkActivity.get().getWindow().getDecorView(), EditText.class, edits);
		return edits;
	}

	/** Init, Login, then the phone widget's "use an account" link to the account login widget. */
	private void openAccountLogin() {
		initAndLogin();
		assertTrue(host.await(() -> find(View.class, "使用账号登录") != null, WAIT));
		click(find(View.class, "使用账号登录"));
		assertTrue(host.await(() -> find(View.class, "切换登录方式") != null, WAIT));
		click(find(View.class, "切换登录方式"));
	}

	/** Clicks the provider's icon in the third-party row of the account login widget. */
	private void clickProvider(String source) {
		// The widget's first child is the icon row; each icon is matched by the ThirdPartyInfo its
		// click listener holds, not by picture or text.
		ViewGroup row = (ViewGroup) find(ThirdPartyWidget.class, null).getChildAt(0);
		for (int i = 0; i < row.getChildCount(); i++) {
			ThirdPartyInfo info = providerOf(row.getChildAt(i));
			if (info != null && source.equals(info.getSource())) {
				click(row.getChildAt(i));
				return;
			}
		}
		// Reached only when no icon's info has that source.
		throw new AssertionError("no icon for " + source);
	}

	/** The provider redirects the sign-in page to its callback URL (path and query under the server). */
	private void redirect(String pathAndQuery) {
		assertTrue("no sign-in page", host.await(() -> find(WebView.class, null) != null, WAIT));
		WebView page = find(WebView.class, null);
		// The redirect is handed straight to the page's WebViewClient as onPageStarted, which is
		// where the SDK reads the callback URL; the page never loads it.
		shadowOf(page).getWebViewClient().onPageStarted(page, host.server.getUrl() + pathAndQuery, null);
		host.pump();
	}

	/**
	 * Login codes in arrival order, read under the host lock that guards calls.
	 */
	private List<Integer> loginCodes() {
		List<Integer> codes = new ArrayList<Integer>();
		synchronized (host) {
			for (SdkHarness.Call call : host.calls) {
				if (call.source.equals("Login")) {
					codes.add(call.code);
				}
			}
		}
		return codes;
	}

	private void assertLoggedIn() {
		// The game must have received code 0.
		SdkHarness.Call login = host.awaitCall("Login", WAIT);
		assertNotNull("no login callback", login);
		assertEquals(0, login.code);
		// A sessionUcid of 0 means no session for the current sid, so the wait holds until the
		// server has one.
		assertTrue(host.await(() -> host.server.sessionUcid(GlobalVars.currentSid) != 0, WAIT));
	}

	// ---- the OS account app ----

	/** Picks the OS account on the chooser; returns the account app's sign-in screen it starts. */
	private Intent chooseOsAccount() {
		assertTrue(host.await(() -> find(View.class, "淘宝账号") != null, WAIT));
		// Taken here, as the system would start it: the harness only plays the SDK's own activity.
		((View) find(View.class, "淘宝账号").getParent().getParent()).performClick();
		// getNextStartedActivity takes the intent off the queue, so the harness does not start it;
		// its action must be the account app's login action.
		Intent signIn = shadowOf(host.app).getNextStartedActivity();
		assertEquals("com.yunos.account.action.LOGIN", signIn.getAction());
		host.pump();
		return signIn;
	}

	/** The OS account app: its authenticator, its package and the accounts it holds. */
	private void installOsAccountApp(Account... accounts) {
		// Installs the package, an authenticator for its account type tied to that package, and
		// the given accounts; with no arguments only the app and authenticator exist.
		android.content.pm.PackageInfo app = new android.content.pm.PackageInfo();
		app.packageName = "com.yunos.account";
		app.versionName = "2.5.0";
		shadowOf(host.app.getPackageManager()).installPackage(app);
		ShadowAccountManager manager = shadowOf(AccountManager.get(host.app));
		manager.addAuthenticator(new AuthenticatorDescription("com.aliyun.tyid", "com.yunos.account", 0, 0, 0, 0));
		for (Account account : accounts) {
			manager.addAccount(account);
		}
	}

	/** Answers a token request as the OS account app's authenticator does: code 200 and a token for the account. */
	@Implements(AccountManager.class)
	public static class OsAccountApp extends ShadowAccountManager {
		@Implementation
		protected AccountManagerFuture<Bundle> getAuthToken(final Account account, String authTokenType, final Bundle options,
				boolean notifyAuthFailure, AccountManagerCallback<Bundle> callback, Handler handler) {
			// Ignores authTokenType, callback and handler; the token joins the account name with
			// the options' code value, so options must not be null.
			final Bundle result = new Bundle();
			result.putInt("code", 200);
			result.putString("authtoken", "os-token-" + account.name + "-" + options.getString("code"));
			// The future is done from the start, cannot be cancelled, and both getResult overloads
			// return the same bundle without blocking.
			return new AccountManagerFuture<Bundle>() {
				public boolean cancel(boolean mayInterruptIfRunning) {
					return false;
				}

				public boolean isCancelled() {
					return false;
				}

				public boolean isDone() {
					return true;
				}

				public Bundle getResult() {
					return result;
				}

				public Bundle getResult(long timeout, java.util.concurrent.TimeUnit unit) {
					return result;
				}
			};
		}
	}

	// ---- view helpers ----

	private static ThirdPartyInfo providerOf(View icon) {
		// An icon without a click listener has no provider and is skipped by clickProvider.
		View.OnClickListener listener = shadowOf(icon).getOnClickListener();
		if (listener == null) {
			return null;
		}
		// The first declared field of exactly the ThirdPartyInfo type is read by reflection; a
		// listener without one gives null.
		for (Field f : listener.getClass().getDeclaredFields()) {
			if (f.getType() == ThirdPartyInfo.class) {
				try {
					f.setAccessible(true);
					return (ThirdPartyInfo) f.get(listener);
				} catch (IllegalAccessException e) {
					throw new IllegalStateException(e);
				}
			}
		}
		return null;
	}

	private static <T extends View> void collect(View v, Class<T> type, List<T> out) {
		// isShown is false under any hidden ancestor, so fields of hidden widgets are never
		// collected even though the walk still descends into them.
		if (type.isInstance(v) && v.isShown()) {
			out.add(type.cast(v));
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), type, out);
			}
		}
	}

	private void click(View v) {
		// A missing view fails here as an assertion, not as a NullPointerException inside
		// performClick.
		assertNotNull(v);
		v.performClick();
		host.pump();
	}

	private <T extends View> T find(Class<T> type, String text) {
		// Null before the harness has an SDK activity, so await conditions simply stay false until
		// it starts.
		if (host.sdkActivity == null) {
			return null;
		}
		return find(host.sdkActivity.get().getWindow().getDecorView(), type, text);
	}

	@SuppressWarnings("unchecked")
	private static <T extends View> T find(View v, Class<T> type, String text) {
		// Depth-first, first match wins; a null text accepts any shown view of the type, otherwise
		// only a TextView whose whole text equals it.
		if (type.isInstance(v) && v.isShown()
				&& (text == null || v instanceof TextView && text.equals(((TextView) v).getText().toString()))) {
			return (T) v;
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				T found = find(g.getChildAt(i), type, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
