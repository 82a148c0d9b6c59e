package cn.uc.gamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.uc.gamesdk.bridge.BridgeChromeClient;
import cn.uc.gamesdk.core.callback.RequestCodes;
import cn.uc.gamesdk.core.config.RexConfCtrl;
import cn.uc.gamesdk.core.view.widget.controls.ButtonWidget;
import cn.uc.gamesdk.core.view.widget.loginwidget.layout.InitLoginInfoLayout;
import cn.uc.gamesdk.core.view.widget.loginwidget.layout.PhoneLoginLayout;
import cn.uc.gamesdk.core.view.widget.loginwidget.layout.RegisterLayout;
import cn.uc.gamesdk.core.view.widget.loginwidget.layout.UCLoginLayout;
import cn.uc.gamesdk.core.view.widget.loginwidget.layout.UpdatePasswordLayout;
import cn.uc.gamesdk.iface.Commands;
import cn.uc.gamesdk.lib.cache.AccountCache;
import cn.uc.gamesdk.lib.global.GlobalVars;
import cn.uc.gamesdk.lib.global.LibCallBackType;
import cn.uc.gamesdk.lib.model.LocalAccount;
import cn.uc.gamesdk.lib.state.AppState;
import cn.uc.gamesdk.testing.SandboxPerTest;
import cn.uc.gamesdk.testing.SdkHarness;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The account jobs (login, auto-login, register, captcha, passwords, history, logout, session) from the front. */
@RunWith(SandboxPerTest.class)
public class AccountJobsTest {

	private final SdkHarness host = new SdkHarness();

	/** InitSdk from the front, as the game starts; each test calls it first. */
	private void init() {
		init(host.initArgs());
	}

	private void init(Bundle args) {
		host.invoke(Commands.InitSdk, args);
		SdkHarness.Call init = host.awaitCall("InitSdk", 30000);
		assertNotNull("no init callback", init);
		assertEquals(0, init.code);
	}

	@After
	public void close() {
		host.close();
	}

	/** Login on a new device shows the phone widget; the player switches to the account widget and logs in. */
	@Test
	public void loginWidgetTypedAccountLogsIn() {
		init();
		int ucid = host.server.addAccount("player1", "secret123", false);
		UCLoginLayout widget = openAccountLogin();
		submit(widget, "player1", "secret123");
		assertTrue("no login exit", host.await(() -> codes("Login").contains(-600), 30000));
		assertEquals(java.util.Arrays.asList(0, -600), codes("Login"));
		assertEquals(ucid, ((Bundle) host.find("front").data).getInt("ucid"));
		assertTrue("widget still shown", host.await(() -> find(UCLoginLayout.class) == null, 30000));
	}

	/** GetSid answers the session's sid once the game has seen login code 0. */
	@Test
	public void getSidAnswersTheSessionAfterLogin() {
		init();
		assertEquals("", host.invoke(Commands.GetSid, new Bundle()).getString("sid"));
		int ucid = host.server.addAccount("player1", "secret123", false);
		logIn("player1", "secret123");
		String sid = host.invoke(Commands.GetSid, new Bundle()).getString("sid");
		assertEquals(ucid, host.server.sessionUcid(sid));
	}

	/** Logout after a login answers callback 3 with status 0, before a login with -11; the logout listener hears both. */
	@Test
	public void logoutAnswersCallbackThreeAndTheLogoutListener() {
		init();
		host.invoke(Commands.SetLogoutNotifyListener, new Bundle());
		host.invoke(Commands.Logout, new Bundle());
		assertTrue(host.await(() -> logoutStatuses().size() == 1, 30000));
		host.server.addAccount("player1", "secret123", false);
		logIn("player1", "secret123");
		host.invoke(Commands.Logout, new Bundle());
		assertTrue(host.await(() -> logoutStatuses().size() == 2, 30000));
		assertEquals(java.util.Arrays.asList(-11, 0), logoutStatuses());
		assertEquals(java.util.Arrays.asList(-11, 0), codes("SetLogoutNotifyListener"));
		assertEquals("退出登录", host.calls.stream().filter(c -> c.source.equals("SetLogoutNotifyListener")).reduce((a, b) -> b).get().data);
		assertEquals("", host.invoke(Commands.GetSid, new Bundle()).getString("sid"));
	}

	/** After the process was lost, the SdkActivity created again from its saved state brings the session back. */
	@Test
	public void recreatedActivityBringsBackTheSessionItSaved() {
		init();
		int ucid = host.server.addAccount("player1", "secret123", false);
		logIn("player1", "secret123");
		String sid = host.invoke(Commands.GetSid, new Bundle()).getString("sid");
		Bundle saved = new Bundle();
		host.sdkActivity.saveInstanceState(saved);
		host.nextStart();
		assertEquals("", host.invoke(Commands.GetSid, new Bundle()).getString("sid"));
		SdkActivity again = Robolectric.buildActivity(SdkActivity.class, host.sdkActivity.getIntent()).setup(saved).get();
		assertEquals(sid, host.invoke(Commands.GetSid, new Bundle()).getString("sid"));
		assertEquals(ucid, GlobalVars.ucid);
		assertTrue(again.isFinishing());
	}

	/** "quick register" on the account widget, a password, the success panel, then "enter game" logs the new account in. */
	@Test
	public void registerThenEnterGameLogsTheNewAccountIn() {
		init();
		click(findText("快速注册", openAccountLogin()));
		RegisterLayout form = await(RegisterLayout.class);
		form.getInputTwo().getEditText().setText("newpass1");
		click(find(ButtonWidget.class, form));
		assertTrue("no success panel", host.await(() -> findText("进入游戏", find(RegisterLayout.class)) != null, 30000));
		RegisterLayout done = find(RegisterLayout.class);
		String ucid = done.getInputOneText();
		assertEquals("newpass1", host.server.passwordOf(ucid));
		click(findText("进入游戏", done));
		assertTrue("no login exit", host.await(() -> codes("Login").contains(-600), 30000));
		assertEquals(java.util.Arrays.asList(0, -600), codes("Login"));
		assertEquals(Integer.parseInt(ucid), ((Bundle) host.find("front").data).getInt("ucid"));
	}

	/**
	 * At each next start of the game, Login logs the remembered account in silently with the
	 * stored password, and the auto-login leaves that password in the history row.
	 */
	@Test
	public void rememberedAccountLogsInAutomaticallyAtEachNextStart() {
		init();
		int ucid = host.server.addAccount("player1", "secret123", false);
		logIn("player1", "secret123");
		String stored = AccountCache.getUserAccountDao().findByAccount("player1").getPassword();
		for (int start = 0; start < 2; start++) {
			// A Login while the welcome tip is up is dropped; the game logs in again after it is gone.
			assertTrue("welcome tip stays", host.await(() -> !GlobalVars.isPrompting, 30000));
			host.nextStart();
			host.invoke(Commands.Login, new Bundle());
			assertTrue("no login exit", host.await(() -> codes("Login").contains(-600), 30000));
			assertEquals(java.util.Arrays.asList(0, -600), codes("Login"));
			assertNull("a login widget was shown", find(UCLoginLayout.class));
			assertEquals(ucid, host.server.sessionUcid(host.invoke(Commands.GetSid, new Bundle()).getString("sid")));
			assertEquals(stored, AccountCache.getUserAccountDao().findByAccount("player1").getPassword());
		}
	}

	/** An auto-login that the server refuses forces a manual login, which holds at the next start until a login succeeds. */
	@Test
	public void forcedManualLoginHoldsUntilALoginSucceeds() {
		init();
		host.server.addAccount("player1", "secret123", false);
		logIn("player1", "secret123");
		assertTrue(host.await(() -> !GlobalVars.isPrompting, 30000));
		host.nextStart();
		host.server.refuseNext("ucid.user.login", 102, "账号或密码错误");
		host.invoke(Commands.Login, new Bundle());
		await(UCLoginLayout.class);
		pressBack();
		assertTrue(host.await(() -> find(UCLoginLayout.class) == null, 30000));
		host.nextStart();
		logIn("player1", "secret123");
		assertTrue(host.await(() -> !GlobalVars.isPrompting, 30000));
		host.nextStart();
		host.invoke(Commands.Login, new Bundle());
		assertTrue("no login exit", host.await(() -> codes("Login").contains(-600), 30000));
		assertNull("a login widget was shown", find(UCLoginLayout.class));
	}

	/** After a Logout, Login opens the login screen instead of logging the same account back in. */
	@Test
	public void loginAfterLogoutOpensTheLoginScreen() {
		init();
		host.server.addAccount("player1", "secret123", false);
		logIn("player1", "secret123");
		assertTrue(host.await(() -> !GlobalVars.isPrompting, 30000));
		host.invoke(Commands.Logout, new Bundle());
		assertTrue(host.await(() -> logoutStatuses().contains(0), 30000));
		host.calls.clear();
		host.invoke(Commands.Login, new Bundle());
		await(UCLoginLayout.class);
		assertTrue(codes("Login").isEmpty());
		assertFalse(GlobalVars.loginSucceeded);
	}

	/**
	 * The library asks for the account history from the server, which marks a random
	 * password; logging in with it leads to the change-password widget, and the new password
	 * replaces the random one on the server (old and new in their right places).
	 */
	@Test
	public void randomPasswordFromServerHistoryIsChangedAfterLogin() throws Exception {
		int ucid = host.server.addAccount("", "rnd12345", true);
		host.server.setConfig("randomPasswdUpdate", new JSONObject("{\"remind\":1,\"force\":3,\"disable\":0}"));
		init();
		runOnWorker(() -> GlobalVars.libListener.callback(1, LibCallBackType.SYNC_UCIDHISTORY_REMOTE));
		LocalAccount row = AccountCache.getUserAccountDao().findByAccount(String.valueOf(ucid));
		assertNotNull("history row not stored", row);
		assertTrue(row.isRandomPassword());

		submit(openAccountLogin(), String.valueOf(ucid), "rnd12345");
		UpdatePasswordLayout form = await(UpdatePasswordLayout.class);
		find(EditText.class, form).setText("mynewpass1");
		click(findText("确定", form));
		assertTrue("no login exit", host.await(() -> codes("Login").contains(-600), 30000));
		assertEquals(java.util.Arrays.asList(0, -600), codes("Login"));
		assertEquals("mynewpass1", host.server.passwordOf(String.valueOf(ucid)));
		assertEquals(ucid, host.server.sessionUcid(host.invoke(Commands.GetSid, new Bundle()).getString("sid")));
	}

	/**
	 * A change-password skin that names no logo image and no close background still builds the
	 * form with its close link, and the missing image does not hold up the main thread.
	 */
	@Test
	public void changePasswordSkinWithoutLogoOrCloseBackgroundOpensAtOnceWithItsCloseLink() throws Exception {
		int ucid = host.server.addAccount("", "rnd12345", true);
		host.server.setConfig("randomPasswdUpdate", new JSONObject("{\"remind\":1,\"force\":3,\"disable\":0}"));
		init();
		File skin = new File(RexConfCtrl.getCurrentRexProjDir(), "conf/widgetconf/updatePassword.json");
		Files.write(skin.toPath(), ("{\"width\":460,\"height\":365,\"editTextConfig\":{\"width\":410,\"height\":55},"
				+ "\"tipsConfig\":{\"text\":\"%s\"},\"buttonConfig\":{\"text\":\"确定\"},"
				+ "\"closedConfig\":{\"height\":40,\"text\":\"关闭\"}}").getBytes(StandardCharsets.UTF_8));
		runOnWorker(() -> GlobalVars.libListener.callback(1, LibCallBackType.SYNC_UCIDHISTORY_REMOTE));

		UCLoginLayout widget = openAccountLogin();
		long start = System.nanoTime();
		submit(widget, String.valueOf(ucid), "rnd12345");
		assertNotNull(findText("关闭", await(UpdatePasswordLayout.class)));
		assertTrue("the form waited on the missing logo", System.nanoTime() - start < 10_000_000_000L);
	}

	/**
	 * An unknown account and wrong passwords are toasts on the widget; after three
	 * wrong passwords the server asks for a captcha, the dialog shows the server's image and the
	 * login goes through with the code typed in.
	 */
	@Test
	public void wrongPasswordsLeadToCaptchaThenLogin() {
		init();
		host.server.addAccount("player1", "secret123", false);
		UCLoginLayout widget = openAccountLogin();
		submit(widget, "nobody", "secret123");
		assertTrue(host.await(() -> "账号或密码错误，请重新输入".equals(ShadowToast.getTextOfLatestToast()), 30000));
		for (int i = 0; i < 3; i++) {
			ShadowToast.reset();
			submit(widget, "player1", "wrong999");
			assertTrue(host.await(() -> "密码错误，请重新输入".equals(ShadowToast.getTextOfLatestToast()), 30000));
		}
		assertTrue(codes("Login").isEmpty());

		submit(widget, "player1", "secret123");
		assertTrue("no captcha dialog", host.await(() -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().isShowing() && host.server.lastCaptcha() != null, 20000));
		View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		TextView submit = findText("确定", dialog);
		assertTrue("captcha image not loaded", host.await(submit::isEnabled, 30000));
		find(EditText.class, dialog).setText(host.server.lastCaptcha());
		click(submit);
		assertTrue("no login exit", host.await(() -> codes("Login").contains(-600), 30000));
		assertEquals(java.util.Arrays.asList(0, -600), codes("Login"));
	}

	/** The arrow on the account widget lists the stored accounts; picking one fills the name, deleting one removes its row. */
	@Test
	public void historyPickFillsAndDeleteRemovesRow() throws Exception {
		String first = String.valueOf(host.server.addAccount("", "rnd11111", true));
		String second = String.valueOf(host.server.addAccount("", "rnd22222", true));
		init();
		runOnWorker(() -> GlobalVars.libListener.callback(1, LibCallBackType.SYNC_UCIDHISTORY_REMOTE));
		assertEquals(2, AccountCache.getUserAccountDao().getAll().size());
		UCLoginLayout widget = openAccountLogin();

		click(widget.getUsernameInput().getRightButton());
		ListView list = find(ListView.class, ShadowDialog.getLatestDialog().getWindow().getDecorView());
		assertEquals(2, list.getAdapter().getCount());
		String other = widget.getUsername().equals(first) ? second : first;
		int row = findText(other, list.getChildAt(0)) != null ? 0 : 1;
		list.performItemClick(list.getChildAt(row), row, row);
		host.pump();
		assertEquals(other, widget.getUsername());

		click(widget.getUsernameInput().getRightButton());
		list = find(ListView.class, ShadowDialog.getLatestDialog().getWindow().getDecorView());
		click(find(ImageView.class, list.getChildAt(row)));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.pump();
		assertNull(AccountCache.getUserAccountDao().findByAccount(other));
		assertEquals(1, AccountCache.getUserAccountDao().getAll().size());
	}

	/** One-key phone login; the phone's upstream SMS reaches the server and the polling login completes. */
	@Test
	public void oneKeyPhoneLoginCompletesWhenTheSmsArrives() {
		init();
		host.invoke(Commands.Login, new Bundle());
		click(awaitText("一键登录"));
		assertTrue("no up-SMS code issued", host.await(() -> host.server.pendingUpSmsCode() != null, 30000));
		assertTrue(host.server.deliverUpSms("13800001111", host.server.pendingUpSmsCode()));
		assertTrue("no login exit", host.await(() -> codes("Login").contains(-600), 30000));
		assertEquals(java.util.Arrays.asList(0, -600), codes("Login"));
		assertTrue(host.server.sessionUcid(host.invoke(Commands.GetSid, new Bundle()).getString("sid")) > 0);
	}

	/**
	 * After a phone login the library asks for a new login: a toast, the phone
	 * ticket screen; "another number" leads to the SMS-code screen, which logs in with the code
	 * the server sent.
	 */
	@Test
	public void reloginEventLeadsToSmsCodeLogin() {
		init();
		host.invoke(Commands.Login, new Bundle());
		click(awaitText("一键登录"));
		assertTrue(host.await(() -> host.server.pendingUpSmsCode() != null, 30000));
		host.server.deliverUpSms("13800001111", host.server.pendingUpSmsCode());
		assertTrue(host.await(() -> codes("Login").contains(-600), 30000));
		host.calls.clear();

		GlobalVars.libListener.callback(1, LibCallBackType.ENTER_SDKUI_LOGIN);
		assertTrue(host.await(() -> "请重新登录".equals(ShadowToast.getTextOfLatestToast()), 30000));
		click(awaitText("使用其他手机号"));
		assertTrue(host.await(() -> findText("获取验证码") != null, 30000));
		PhoneLoginLayout screen = find(PhoneLoginLayout.class);
		List<EditText> inputs = new ArrayList<EditText>();
		collect(screen, EditText.class, inputs);
		inputs.get(0).setText("13900002222");
		click(findText("获取验证码", screen));
		assertTrue("no SMS code sent", host.await(() -> host.server.lastSmsCode("13900002222") != null, 30000));
		inputs.get(1).setText(host.server.lastSmsCode("13900002222"));
		click(findExact("登录", screen));
		assertTrue("no login exit", host.await(() -> codes("Login").contains(-600), 30000));
		assertEquals(java.util.Arrays.asList(0, -600), codes("Login"));
	}

	/** A login while the game is in alpha test opens the alpha-code page; leaving it answers -11 then -600. */
	@Test
	public void alphaGameOpensCodePageAndLoginEndsUnlogged() {
		init();
		host.server.addAccount("player1", "secret123", false);
		host.server.setGameState(true, true);
		submit(openAccountLogin(), "player1", "secret123");
		assertTrue("no alpha-code page", host.await(() -> find(WebView.class) != null, 30000));
		pressBack();
		assertTrue("no login exit", host.await(() -> codes("Login").contains(-600), 30000));
		assertEquals(java.util.Arrays.asList(-11, -600), codes("Login"));
	}

	/** LoginGuest shows the login widgets; a login that ends with no Login listener is told to the guest listener as -801. */
	@Test
	public void loginGuestReportsAnOrdinaryLoginAsMinus801() {
		init();
		host.server.addAccount("player1", "secret123", false);
		host.invoke(Commands.LoginGuest, new Bundle());
		click(awaitText("使用账号登录"));
		submit(await(UCLoginLayout.class), "player1", "secret123");
		assertTrue("no guest login answer", host.await(() -> !codes("LoginGuest").isEmpty(), 30000));
		assertEquals(java.util.Arrays.asList(-801), codes("LoginGuest"));
		assertTrue(codes("Login").isEmpty());
	}

	/**
	 * With the game's standard login UI, the library's re-login event opens the login page; the
	 * page logs in with the game's own account: callback 1 asks the game, the server verifies the
	 * game's sid, and the page's notice and exit answer 0 then -600.
	 */
	@Test
	public void gameAccountLoginThroughTheLoginPage() throws Exception {
		logInWithTheGameAccountPage();
	}

	/** At the next start, the remembered game account (type 1) logs in again through callback 1. */
	@Test
	public void rememberedGameAccountLogsInThroughCallbackOneAtTheNextStart() throws Exception {
		logInWithTheGameAccountPage();
		assertTrue(host.await(() -> !GlobalVars.isPrompting, 30000));
		host.nextStart();
		host.invoke(Commands.Login, new Bundle());
		assertTrue("no login exit", host.await(() -> codes("Login").contains(-600), 30000));
		assertEquals(java.util.Arrays.asList(0, -600), codes("Login"));
		assertEquals(1, host.find("front").code);
		assertNull("a login widget was shown", find(UCLoginLayout.class));
		assertTrue(host.server.sessionUcid(GlobalVars.currentSid) > 0);
	}

	private void logInWithTheGameAccountPage() throws Exception {
		Bundle args = host.initArgs();
		args.putInt("loginUISwitchByCp", 1);
		init(args);
		host.gameAnswers = (id, data) -> {
			if (id != 1 || !"gameuser".equals(((Bundle) data).getString("gameAccount"))) {
				return null;
			}
			Bundle answer = new Bundle();
			answer.putInt("loginResult", 0);
			answer.putString("sid", "game-sid-1");
			return answer;
		};
		Bundle login = new Bundle();
		login.putString("gameAccountTitle", "Game account");
		host.invoke(Commands.Login, login);
		GlobalVars.libListener.callback(1, LibCallBackType.ENTER_SDKUI_LOGIN);
		assertTrue("no login page", host.await(() -> find(WebView.class) != null, 30000));
		BridgeChromeClient page = (BridgeChromeClient) shadowOf(find(WebView.class)).getWebChromeClient();

		page.exec("LoginService", "login", "1", "{\"account\":\"gameuser\",\"password\":\"pw\",\"accountType\":1,"
				+ "\"rememberPassword\":true,\"isAutoLogin\":true,\"securityType\":0,\"captcha\":\"\"}");
		assertTrue("not logged in", host.await(() -> GlobalVars.loginSucceeded, 30000));
		assertEquals(1, host.find("front").code);
		int ucid = host.server.sessionUcid(GlobalVars.currentSid);
		assertTrue(ucid > 0);
		page.exec("LoginService", "loginNotifyCp", "2", "{\"code\":1,\"msg\":\"" + GlobalVars.currentSid + "\"}");
		page.exec("LoginService", "exitSdk", "3", "{}");
		assertTrue("no login exit", host.await(() -> codes("Login").contains(-600), 30000));
		assertEquals(java.util.Arrays.asList(0, -600), codes("Login"));
	}

	/**
	 * BindGuest opens the account-upgrade page; the page's login for the bind asks the game
	 * with callback 2 and the session's sid; leaving the page answers -900.
	 */
	@Test
	public void bindGuestAsksTheGameWithTheNewSid() {
		init();
		host.server.addAccount("player1", "secret123", false);
		host.gameAnswers = (id, data) -> {
			if (id != 2) {
				return null;
			}
			Bundle answer = new Bundle();
			answer.putBoolean("isSuccess", host.server.sessionUcid(((Bundle) data).getString("sid")) > 0);
			answer.putString("msg", "bound");
			return answer;
		};
		host.invoke(Commands.BindGuest, new Bundle());
		assertTrue("no upgrade page", host.await(() -> find(WebView.class) != null, 30000));
		BridgeChromeClient page = (BridgeChromeClient) shadowOf(find(WebView.class)).getWebChromeClient();
		page.exec("LoginService", "loginForGuestBind", "1",
				"{\"account\":\"player1\",\"password\":\"secret123\",\"accountType\":0,\"securityType\":0}");
		assertTrue("game not asked", host.await(() -> GlobalVars.bindResult, 30000));
		assertTrue(codes("front").contains(2));
		page.exec("LoginService", "exitSdk", "2", "{}");
		assertTrue("no bind answer", host.await(() -> !codes("BindGuest").isEmpty(), 30000));
		assertEquals(java.util.Arrays.asList(-900), codes("BindGuest"));
		assertFalse(GlobalVars.isGuest);
	}

	/** Before InitSdk, Login answers -10 and Logout is refused with status -10. */
	@Test
	public void loginAndLogoutBeforeInitAreRefused() {
		host.invoke(Commands.Login, new Bundle());
		assertEquals(java.util.Arrays.asList(-10), codes("Login"));
		assertEquals(-10, host.invoke(Commands.Logout, new Bundle()).getInt("status"));
		assertTrue(logoutStatuses().isEmpty());
	}

	/** With the network down the widget's login is not sent; a toast says so and the game hears nothing. */
	@Test
	public void loginWithTheNetworkDownShowsAToast() {
		init();
		host.server.addAccount("player1", "secret123", false);
		UCLoginLayout widget = openAccountLogin();
		ConnectivityManager connectivity = (ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setActiveNetworkInfo(null);
		submit(widget, "player1", "secret123");
		assertTrue(host.await(() -> "没有网络！".equals(ShadowToast.getTextOfLatestToast()), 30000));
		assertTrue(codes("Login").isEmpty());
		assertFalse(GlobalVars.loginSucceeded);
	}

	/** At boot, a stored device code that does not match this install clears the account history and is replaced. */
	@Test
	public void staleDeviceCodeClearsHistoryAtBoot() {
		LocalAccount row = new LocalAccount();
		row.setAccount("player1");
		row.setPassword("stored");
		row.setLastLoginTime(System.currentTimeMillis());
		AccountCache.getUserAccountDao().save(row);
		AppState.saveVerifyCode("code-of-another-install");
		init();
		assertTrue(AccountCache.getUserAccountDao().getAll().isEmpty());
		assertNotEquals("code-of-another-install", AppState.getVerifyCode());
		assertFalse(AppState.getVerifyCode().isEmpty());
	}

	/**
	 * On a device remembering a type-301 sign-in, Login logs in with its token; the
	 * first login of that account asks for a login name and password, which the server stores, and
	 * the login ends with 0 then -600.
	 */
	@Test
	public void firstType301LoginSetsNameAndPassword() {
		host.app.getSharedPreferences("ucgamesdk_state", Context.MODE_PRIVATE).edit().putInt("account_type", 301)
				.putString("qq_token", "qq-token-1").putString("qq_ticket", "qq-ticket-1").commit();
		init();
		host.invoke(Commands.Login, new Bundle());
		InitLoginInfoLayout form = await(InitLoginInfoLayout.class);
		List<EditText> inputs = new ArrayList<EditText>();
		collect(form, EditText.class, inputs);
		// The inputs: the account's ucid (shown), the login name and the password.
		inputs.get(1).setText("qqplayer1");
		inputs.get(2).setText("Strong_pass9");
		click(findText("进入游戏", form));
		assertTrue("no login exit", host.await(() -> codes("Login").contains(-600), 30000));
		assertEquals(java.util.Arrays.asList(0, -600), codes("Login"));
		assertEquals("Strong_pass9", host.server.passwordOf("qqplayer1"));
	}

	// ---- helpers ----

	private void pressBack() {
		host.sdkActivity.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		host.sdkActivity.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		host.pump();
	}

	/** Runs the work on a thread of its own, as the library does, and waits for it. */
	private static void runOnWorker(Runnable work) throws InterruptedException {
		Thread thread = new Thread(work);
		thread.start();
		thread.join(20000);
	}

	/** Login from the front; on the phone widget a device without history gets, the link to the account widget. */
	private UCLoginLayout openAccountLogin() {
		host.invoke(Commands.Login, new Bundle());
		assertTrue("no login widget", host.await(() -> find(UCLoginLayout.class) != null || findText("使用账号登录") != null, 30000));
		if (find(UCLoginLayout.class) == null) {
			click(findText("使用账号登录"));
		}
		return await(UCLoginLayout.class);
	}

	private void submit(UCLoginLayout widget, String account, String password) {
		type(widget, RequestCodes.requestCode1, account);
		type(widget, RequestCodes.requestCode2, password);
		click(widget.findViewById(RequestCodes.requestCode4));
	}

	private void logIn(String account, String password) {
		submit(openAccountLogin(), account, password);
		assertTrue("no login exit", host.await(() -> codes("Login").contains(-600), 30000));
		assertTrue(codes("Login").contains(0));
	}

	/** The codes the source has answered with, in order. */
	private List<Integer> codes(String source) {
		List<Integer> codes = new ArrayList<Integer>();
		synchronized (host) {
			for (SdkHarness.Call call : host.calls) {
				if (call.source.equals(source)) {
					codes.add(call.code);
				}
			}
		}
		return codes;
	}

	/** The statuses of the callbacks 3 the front got. */
	private List<Integer> logoutStatuses() {
		List<Integer> statuses = new ArrayList<Integer>();
		synchronized (host) {
			for (SdkHarness.Call call : host.calls) {
				if (call.source.equals("front") && call.code == 3) {
					statuses.add(((Bundle) call.data).getInt("status"));
				}
			}
		}
		return statuses;
	}

	private <T extends View> T await(final Class<T> type) {
		assertTrue("not shown: " + type.getSimpleName(), host.await(() -> find(type) != null, 30000));
		return find(type);
	}

	private TextView awaitText(final String text) {
		assertTrue("not shown: " + text, host.await(() -> findText(text) != null, 30000));
		return findText(text);
	}

	private TextView findText(String text) {
		return host.sdkActivity == null ? null : findText(text, host.sdkActivity.get().getWindow().getDecorView());
	}

	private static TextView findText(String text, View root) {
		if (root == null) {
			return null;
		}
		List<TextView> found = new ArrayList<TextView>();
		collect(root, TextView.class, found);
		for (TextView view : found) {
			if (view.getText().toString().contains(text)) {
				return view;
			}
		}
		return null;
	}

	private static TextView findExact(String text, View root) {
		List<TextView> found = new ArrayList<TextView>();
		collect(root, TextView.class, found);
		for (TextView view : found) {
			if (view.getText().toString().equals(text)) {
				return view;
			}
		}
		return null;
	}

	private void click(View view) {
		view.performClick();
		host.pump();
	}

	/** Taps the input (which clears a masked stored password) and types the text. */
	private void type(View layout, int inputId, String text) {
		EditText edit = find(EditText.class, layout.findViewById(inputId));
		click(edit);
		edit.setText(text);
	}

	private <T extends View> T find(Class<T> type) {
		return host.sdkActivity == null ? null : find(type, host.sdkActivity.get().getWindow().getDecorView());
	}

	private static <T extends View> T find(Class<T> type, View root) {
		List<T> found = new ArrayList<T>();
		collect(root, type, found);
		return found.isEmpty() ? null : found.get(0);
	}

	@SuppressWarnings("unchecked")
	private static <T extends View> void collect(View view, Class<T> type, List<T> found) {
		if (type.isInstance(view) && view.isShown()) {
			found.add((T) view);
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), type, found);
			}
		}
	}
}
