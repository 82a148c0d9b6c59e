/*
 * Drives the game SDK through its command entry point under Robolectric, then acts as a player on
 * the windows, dialogs and views the SDK shows. Checks the results through game callbacks, the
 * fake server's records, bubble broadcasts, notifications and the account's message store. The
 * view helpers walk every window's view tree to find, click or fill views by their text or hint;
 * touch and sensor helpers feed events and then pump the main loop so that posted work runs. Each
 * test first sets up server config, templates or messages, then calls init and usually login, and
 * only then works the float button or messages. The harness, the registry's static maps and flags,
 * and the global session state are shared by the helpers and the tests.
 */
package cn.uc.gamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import cn.uc.gamesdk.core.callback.ActivityDialogRegistry;
import cn.uc.gamesdk.core.footer.MsgListView;
import cn.uc.gamesdk.core.view.JumpUtils;
import cn.uc.gamesdk.core.view.floater.ActivityFloatView;
import cn.uc.gamesdk.core.view.floater.BubbleView;
import cn.uc.gamesdk.iface.Commands;
import cn.uc.gamesdk.lib.cache.AccountCache;
import cn.uc.gamesdk.lib.global.GlobalVars;
import cn.uc.gamesdk.lib.state.AppState;
import cn.uc.gamesdk.testing.SandboxPerTest;
import cn.uc.gamesdk.testing.SdkHarness;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.SensorEventBuilder;

/**
 * Float button, notices, messages, tips, inbox, feedback and screenshot jobs, from the front. The
 * SDK keeps process-wide statics (database, resource project, files dir) while each test gets a
 * new app and files dir, so each test runs in a sandbox of its own.
 */
@RunWith(SandboxPerTest.class)
public class FloatAndMessageJobsTest {

	/**
	 * Owns the game app, its activity, the SDK's activity and the fake server, and records the
	 * callbacks the game receives; each test gets a new one.
	 */
	private final SdkHarness host = new SdkHarness();

	/**
	 * Releases the harness after every test, including failed ones, so that the next test's
	 * sandbox starts without its windows or server.
	 */
	@After
	public void close() {
		host.close();
	}

	/**
	 * Sends InitSdk with the harness's default arguments, waits up to 30 s for the matching
	 * callback and requires result code 0, so every later step starts from an initialised SDK.
	 */
	private void init() {
		host.invoke(Commands.InitSdk, host.initArgs());
		SdkHarness.Call init = host.awaitCall("InitSdk", 30000);
		assertNotNull("no init callback", init);
		assertEquals(0, init.code);
	}

	/**
	 * Builds the argument bundle for ShowFloatButton; the tests pass x and y as doubles, such as
	 * 100 and 50, together with the visible flag.
	 */
	private static Bundle position(double x, double y, boolean visible) {
		Bundle b = new Bundle();
		b.putDouble("x", x);
		b.putDouble("y", y);
		b.putBoolean("visible", visible);
		return b;
	}

	/**
	 * Creates and shows the button in one step; the view it returns is looked up in the registry
	 * under the game activity, and the test fails if none was registered for it.
	 */
	private ActivityFloatView createAndShowFloat() {
		host.invoke(Commands.CreateFloatButton, null);
		host.invoke(Commands.ShowFloatButton, position(100, 50, true));
		ActivityFloatView afv = ActivityDialogRegistry.floatViews.get(host.game);
		assertNotNull(afv);
		return afv;
	}

	/** Clicks the clickable view that holds a text view with this text. */
	private static boolean clickText(View root, String text) {
		// The text may sit in a plain label inside a clickable layout, so the walk climbs parents
		// until it reaches a view with a click listener, and it stops at the first parent that is
		// not a View.
		View v = findText(root, text);
		while (v != null && !v.hasOnClickListeners()) {
			v = v.getParent() instanceof View ? (View) v.getParent() : null;
		}
		// Fails when the text is missing, when no ancestor listens for clicks, or when
		// performClick reports that no listener ran.
		return v != null && v.performClick();
	}

	/** Clicks the text in the topmost window that shows it. */
	private static boolean clickInWindows(String text) {
		// Windows are listed in the order they were added, so the loop runs backwards to try the
		// newest window first and then clicks only in that window.
		List<View> roots = windows();
		for (int i = roots.size() - 1; i >= 0; i--) {
			// Hidden windows are skipped, so text left in a window that has been hidden but not
			// removed cannot take the click.
			if (roots.get(i).isShown() && findText(roots.get(i), text) != null) {
				return clickText(roots.get(i), text);
			}
		}
		return false;
	}

	@SuppressWarnings("unchecked")
	private static List<View> windows() {
		try {
			Class<?> global = Class.forName("android.view.WindowManagerGlobal");
			Field views = global.getDeclaredField("mViews");
			views.setAccessible(true);
			return new ArrayList<View>((List<View>) views.get(global.getMethod("getInstance").invoke(null)));
		} catch (ReflectiveOperationException e) {
			// Turns reflection failures into an unchecked exception, so a platform without this
			// field fails the test at once instead of finding no windows.
			throw new IllegalStateException(e);
		}
	}

	/** The float menu with its items for hidden, screenshot, callcenter and a page, as the server sends it. */
	private void serveFloatMenu() throws JSONException {
		// The switch block is left empty and the four business names decide which menu items
		// appear; tests that tap these items call this before init.
		host.server.setConfigBlock("floatConfig", new JSONObject("{switch:{}, showMenuItemsConfig:[{business:'user_center'},"
				+ "{business:'hidden'}, {business:'screenshot'}, {business:'callcenter'}]}"));
	}

	private void tap(View v) {
		// A down and an up at the same point, 24 px inside the view, with no move between them, so
		// the button reads them as a tap and not as a drag.
		touch(v, MotionEvent.ACTION_DOWN, 24, 24);
		touch(v, MotionEvent.ACTION_UP, 24, 24);
		// Pumps the loop so that a menu or page opened by the tap exists before the caller looks
		// for it.
		host.pump();
	}

	/**
	 * Depth-first, parent before children, and returns the first match, which may be the root
	 * itself.
	 */
	private static <T extends View> T findView(View v, Class<T> type) {
		if (type.isInstance(v)) {
			return type.cast(v);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T found = findView(((ViewGroup) v).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Logs in as a player does: Login, the account screen, name and password, the login button. */
	private void login() {
		// Login opens the SDK's login screen, and signIn then works that screen as a player would.
		host.invoke(Commands.Login, new Bundle());
		signIn();
		// The game learns the new ucid (callback 4); the login screen then closes (Login -600).
		assertNotNull("no login", host.awaitCall("front", 30000));
		assertNotNull(host.awaitCall("Login", 30000));
	}

	/** On the login screen: the account screen, name and password, the login button. */
	private void signIn() {
		// The account has to exist on the fake server before the form is sent, or the server would
		// refuse the name and password.
		host.server.addAccount("uc", "player1", "secret12");
		// Retries the click until the account-login entry is on screen, since the login window
		// appears only after the SDK's own work.
		assertTrue(host.await(() -> clickInWindows("使用账号登录"), 30000));
		host.pump();
		// Types into every window because the name and password fields may sit in a window other
		// than the topmost; only fields with a matching hint change.
		for (View root : windows()) {
			typeInto(root, "请输入账号", "player1");
			typeInto(root, "请输入密码", "secret12");
		}
		// By now the newest window holding this exact label is the account form, so its login
		// button is clicked.
		assertTrue(clickInWindows("登录"));
	}

	/**
	 * Fills every EditText whose hint matches, not only the first one; a missing hint becomes the
	 * text "null", which matches no hint used here.
	 */
	private static void typeInto(View v, String hint, String text) {
		if (v instanceof EditText && hint.equals(String.valueOf(((EditText) v).getHint()))) {
			((EditText) v).setText(text);
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				typeInto(((ViewGroup) v).getChildAt(i), hint, text);
			}
		}
	}

	/**
	 * Compares the whole text, so "隐藏" does not match "隐 藏" or a longer label; returns the first
	 * match in depth-first order.
	 */
	private static View findText(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = findText(((ViewGroup) v).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static void touch(View v, int action, float x, float y) {
		// Down time and event time are both now and meta state is 0; x and y are in the view's own
		// coordinates, because the event goes straight to the view.
		MotionEvent e = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0);
		v.dispatchTouchEvent(e);
		// Returns the event to the pool once the view has handled it; the view has to copy any
		// value it keeps.
		e.recycle();
	}

	private static void sleep(long millis) {
		try {
			// A real sleep, so that time-based checks such as a long press or a shake interval see
			// time passing.
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
	}

	private void shake(SensorManager sensors) {
		// Two readings with z of opposite sign 400 ms apart, then a pump so the SDK's reaction to
		// them shows up in the views.
		tilt(sensors, 9f);
		sleep(400);
		tilt(sensors, -9f);
		host.pump();
	}

	private static void tilt(SensorManager sensors, float z) {
		// Only works when an accelerometer has been added to the shadow manager first, as
		// shakingTogglesTheButton does before init.
		Sensor sensor = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// Sends the reading only to listeners already registered on this manager, here the ones
		// the float button registered.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, new float[] { 0, 0, z }).build());
	}

	@Test
	public void floatButtonIsCreatedShownAndDestroyed() {
		init();
		ActivityFloatView afv = createAndShowFloat();
		View root = afv.getRootLayout();
		assertTrue(root.isAttachedToWindow());
		assertEquals(View.VISIBLE, root.getVisibility());
		host.invoke(Commands.DestroyFloatButton, null);
		// Destroying takes the view out of the registry and detaches its root from the window,
		// while this test still holds the root it read earlier.
		assertNull(ActivityDialogRegistry.floatViews.get(host.game));
		assertFalse(root.isAttachedToWindow());
	}

	@Test
	public void draggingToTheHiddenAreaAndConfirmingHidesTheButton() {
		init();
		ActivityFloatView afv = createAndShowFloat();
		// The move goes 160 px left and 200 px down from the touch point, to (-136, 224), which
		// drops the button in the hidden area.
		drag(afv.getFloatView(), -160, 200);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertNotNull("no hide confirm", dialog);
		assertTrue(dialog.isShowing());
		// The label is spaced as the dialog shows it; the spaced text is the confirm button of the
		// hide dialog.
		assertTrue(clickText(dialog.getWindow().getDecorView(), "隐 藏"));
		host.pump();
		assertFalse(dialog.isShowing());
		assertTrue(afv.isHiddenByUser());
		assertEquals(View.GONE, afv.getRootLayout().getVisibility());
		// The hide is also reported to the server as an event, which may arrive after the click,
		// hence the wait.
		assertTrue(host.await(() -> host.server.reportedEvents().contains("c_hide_floatbutton"), 30000));
		// A hidden-by-user button ignores ShowFloatButton.
		host.invoke(Commands.ShowFloatButton, position(0, 10, true));
		// The button stays gone even though visible is true in the bundle.
		assertEquals(View.GONE, afv.getRootLayout().getVisibility());
	}

	@Test
	public void menuHiddenItemHidesEveryFloatButtonAfterConfirm() throws Exception {
		serveFloatMenu();
		init();
		ActivityFloatView afv = createAndShowFloat();
		// Opening the menu needs a tap on the button itself, not on its root.
		tap(afv.getFloatView());
		assertTrue("no hidden item", clickInWindows("隐藏"));
		host.pump();
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(confirm.isShowing());
		// The menu's hide item asks through an AlertDialog, so its positive button confirms it.
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.pump();
		// Unlike a drag, the menu removes every float view, sets a static flag, and leaves this
		// button with no root layout.
		assertTrue(ActivityDialogRegistry.floatViews.isEmpty());
		assertTrue(ActivityDialogRegistry.hiddenFromMenu);
		assertNull(afv.getRootLayout());
	}

	@Test
	public void menuPageItemOpensItsPageAndTellsTheGame() throws Exception {
		serveFloatMenu();
		init();
		// The page item needs a logged-in player, so login comes before the button is created.
		login();
		ActivityFloatView afv = createAndShowFloat();
		tap(afv.getFloatView());
		assertTrue("no page item", clickInWindows("账号"));
		SdkHarness.Call open = host.awaitCall("CreateFloatButton", 5000);
		assertNotNull(open);
		// The game learns of the opened page through the CreateFloatButton callback, with code
		// -700.
		assertEquals(-700, open.code);
		// The page counts as open once a WebView shows up in the SDK's activity; it may load after
		// the callback.
		assertTrue("no page", host.await(() -> findView(host.sdkActivity.get().getWindow().getDecorView(), WebView.class) != null, 30000));
	}

	@Test
	public void noticesShowBeforeAndAfterLogin() throws Exception {
		// Both switches must be on and each notice carries its showTime, so one notice shows
		// before the login form and one after login.
		host.server.setConfigBlock("noticeSwitch", new JSONObject("{beforeLogin:true, afterLogin:true}"));
		host.server.setConfigBlock("notice", new JSONObject("{data:[{showTime:'beforeLogin', title:'维护公告', noticeContent:"
				+ "[{itemType:'text', textContent:'今晚维护'}]}, {showTime:'afterLogin', title:'活动公告', noticeContent:"
				+ "[{itemType:'text', textContent:'欢迎回来'}]}]}"));
		init();
		host.invoke(Commands.Login, new Bundle());
		assertTrue("no before-login notice", host.await(() -> shownDialogWith("今晚维护") != null, 30000));
		// Back dismisses the before-login notice so that the login screen beneath it can be
		// worked.
		shownDialogWith("今晚维护").onBackPressed();
		signIn();
		assertTrue("no after-login notice", host.await(() -> shownDialogWith("欢迎回来") != null, 30000));
		// The login result waits for the notice to close.
		assertNull(host.find("Login"));
		shownDialogWith("欢迎回来").onBackPressed();
		// Closing the notice releases the held Login callback.
		assertNotNull(host.awaitCall("Login", 30000));
	}

	@Test
	public void gameNoticeBannerShowsTheFirstNoticeAndItsDialog() throws Exception {
		// Priority 5 with isAuto false is the notice that must not become the banner.
		host.server.addNotice(new JSONObject("{priority:5, content:'次要公告', contentDetail:'次要', isAuto:false}"));
		host.server.addNotice(new JSONObject("{priority:1, content:'开服公告', contentDetail:'十点开服', isAuto:true}"));
		init();
		host.invoke(Commands.Login, new Bundle());
		// The banner shows with the login screen, so the test waits for that screen first.
		assertTrue(host.await(() -> clickInWindows("使用账号登录"), 30000));
		// The notice with the lowest priority value is the banner, and as isAuto its dialog opens once.
		assertTrue("no auto dialog", host.await(() -> shownDialogWith("十点开服") != null, 30000));
		assertTrue("no banner", host.await(() -> windowWithText("开服公告") != null, 30000));
		// Dismissing is done straight on the dialog; the assert after the pump shows it is gone
		// before the banner click must bring it back.
		shownDialogWith("十点开服").dismiss();
		host.pump();
		assertNull(shownDialogWith("十点开服"));
		assertTrue(clickInWindows("开服公告"));
		assertTrue("no dialog on click", host.await(() -> shownDialogWith("十点开服") != null, 30000));
	}

	/** A message as msg.tips.list sends it: content is Base64. */
	private static JSONObject message(String id, int scene, String template, String business, String content)
			throws JSONException {
		// content is UTF-8 and then Base64, so a string of Chinese text or JSON reaches the SDK as
		// the server encodes it; displayScene and template decide when and how it shows.
		return new JSONObject().put("msgId", id).put("displayScene", scene).put("template", template)
				.put("business", business).put("content", Base64.getEncoder().encodeToString(content.getBytes(StandardCharsets.UTF_8)));
	}

	/** The game's APK has a launcher activity, which a notification opens. */
	private void gameHasALauncherActivity() throws Exception {
		// Plain Activity is enough here, since only its component name and intent filter are
		// needed.
		ComponentName launcher = new ComponentName(host.app, Activity.class);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		// Adds the component and then its MAIN and LAUNCHER filter, so a launch-intent lookup for
		// the game package finds it.
		shadowOf(host.app.getPackageManager()).addActivityIfNotPresent(launcher);
		shadowOf(host.app.getPackageManager()).addIntentFilterForActivity(launcher, filter);
	}

	private void serveTemplates() throws JSONException {
		// disp_type 5 is the red-dot mode, which the read check in
		// aRedDotLightsTheMenuItemAndAClickReadsItsMessages relies on; disp_type 3 is the template
		// that leads to a notification.
		host.server.addMessageTemplate(new JSONObject("{templ_name:'reddot', disp_type:'5'}"));
		host.server.addMessageTemplate(new JSONObject("{templ_name:'notice', disp_type:'3'}"));
	}

	/** The bubble broadcasts sent for the business so far, as their show flags. */
	private List<Boolean> bubbles(String business) {
		List<Boolean> shown = new ArrayList<Boolean>();
		// Reads every broadcast sent so far in the order sent, so the last entry is the newest
		// state; a broadcast with no show extra counts as false.
		for (Intent i : shadowOf(host.app).getBroadcastIntents()) {
			if ("uc.bubble.update.action".equals(i.getAction()) && business.equals(i.getStringExtra("business"))) {
				shown.add(i.getBooleanExtra("show", false));
			}
		}
		return shown;
	}

	@Test
	public void theHeartbeatStartsWithTheLogin() throws Exception {
		// no heartbeat before a login; the login starts it, and in the foreground it reports so.
		init();
		// Checked just after init, before any login, so that an early heartbeat would fail the
		// test.
		assertFalse(host.server.reportedEvents().contains("c_foreground_heartbeat"));
		login();
		assertTrue(host.await(() -> host.server.reportedEvents().contains("c_foreground_heartbeat"), 30000));
	}

	@Test
	public void pushedMessagesAreStoredAndShownByTheirTemplate() throws Exception {
		serveTemplates();
		gameHasALauncherActivity();
		// Scene 100 shows right after login: m1 goes out as a user_center bubble, and m2's decoded
		// JSON gives the notification's title.
		host.server.addMessage(0, message("m1", 100, "reddot", "user_center", "x"));
		host.server.addMessage(0, message("m2", 100, "notice", "", "[{title:'新活动', content:'今晚八点'}]"));
		init();
		login();
		NotificationManager notifications = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertTrue("no red dot", host.await(() -> bubbles("user_center").contains(true), 30000));
		assertTrue("no notification", host.await(() -> shadowOf(notifications).getAllNotifications().size() > 0, 30000));
		Notification n = shadowOf(notifications).getAllNotifications().get(0);
		assertEquals("新活动", shadowOf(n).getContentTitle().toString());
		// Messages are stored under the ucid of the current session, so the lookup takes that ucid
		// from the server.
		int ucid = host.server.sessionUcid(GlobalVars.currentSid);
		assertNotNull(AccountCache.getMessageDao().findMessage("m1", ucid));
		// hasShow 1 marks that the notification was shown.
		assertEquals(1, AccountCache.getMessageDao().findMessage("m2", ucid).getHasShow());
	}

	@Test
	public void aMessageForALaterSceneWaitsForThatScene() throws Exception {
		serveTemplates();
		host.server.addMessage(0, message("m3", 1, "reddot", "bbs", "x"));
		init();
		login();
		// Scene 1 comes before any login, so its message is stored for no user (ucid 0).
		assertTrue("not stored", host.await(() -> AccountCache.getMessageDao().findMessage("m3", 0) != null, 30000));
		// A condition that never holds, used only to wait a full second, so a bubble sent late for
		// the wrong scene would be caught.
		host.await(() -> false, 1000);
		assertTrue(bubbles("bbs").isEmpty());
		// Scene 1 is the start of a login (once the welcome prompt has gone).
		assertTrue(host.await(() -> !GlobalVars.isPrompting, 30000));
		host.invoke(Commands.Login, new Bundle());
		assertTrue("not shown at its scene", host.await(() -> bubbles("bbs").contains(true), 30000));
	}

	@Test
	public void inboxListsTipsAndAReadOneClearsTheBubble() throws Exception {
		// disp_type 0 with a layout name makes a tips message; its content fills the layout's
		// views by id, here tv_content with the text the list must show.
		host.server.addMessageTemplate(new JSONObject("{templ_name:'tip', disp_type:'0', layout_name:'tips_layout'}"));
		host.server.addMessage(0, message("m4", 100, "tip", "", "[{id:'tv_content', text:'双倍经验'}]"));
		init();
		login();
		// A tips message goes to the inbox, whose bubble lights up.
		assertTrue("no inbox bubble", host.await(() -> bubbles("msgInbox").contains(true), 30000));
		// Opens the inbox the way the bubble's business does, with msgInbox as both business and
		// target.
		JumpUtils.openInbox("msgInbox");
		assertTrue("no inbox", host.await(() -> findView(host.sdkActivity.get().getWindow().getDecorView(), MsgListView.class) != null, 30000));
		MsgListView list = findView(host.sdkActivity.get().getWindow().getDecorView(), MsgListView.class);
		assertTrue("no item", host.await(() -> findText(list, "双倍经验") != null, 30000));
		int position = 0;
		// Clicks the first row; the row view, position and id all come from the list so that the
		// adapter's click handler gets consistent values.
		list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
		host.pump();
		// Reading the message sends one more broadcast with show false, so it is the last inbox
		// entry, even though earlier ones were true.
		assertEquals(Boolean.FALSE, bubbles("msgInbox").get(bubbles("msgInbox").size() - 1));
		int ucid = host.server.sessionUcid(GlobalVars.currentSid);
		assertEquals(1, AccountCache.getMessageDao().findMessage("m4", ucid).getHasRead());
		// Back closes the inbox with the SDK's activity.
		host.sdkActivity.get().onBackPressed();
		// Back finishes the SDK's activity, which closes the inbox with it.
		assertTrue(host.await(() -> host.sdkActivity.get().isFinishing(), 30000));
	}

	@Test
	public void aRedDotLightsTheMenuItemAndAClickReadsItsMessages() throws Exception {
		serveFloatMenu();
		serveTemplates();
		gameHasALauncherActivity();
		host.server.addMessage(0, message("m5", 100, "reddot", "user_center", "x"));
		host.server.addMessage(0, message("m6", 100, "notice", "user_center", "[{title:'t', content:'c'}]"));
		init();
		// The button is made before login, so its menu is already there when the messages land.
		ActivityFloatView afv = createAndShowFloat();
		login();
		int ucid = host.server.sessionUcid(GlobalVars.currentSid);
		assertTrue("no red dot", host.await(() -> bubbles("user_center").contains(true), 30000));
		assertTrue(host.await(() -> AccountCache.getMessageDao().findMessage("m6", ucid) != null, 30000));
		// The float button shows a bubble while a menu item shows one.
		assertTrue("no bubble on the button", host.await(() -> findView(afv.getRootLayout(), BubbleView.class).getVisibility() == View.VISIBLE, 30000));
		tap(afv.getFloatView());
		// Both messages belong to user_center, the business behind this item.
		assertTrue(clickInWindows("账号"));
		host.pump();
		// A click reads the item's messages, except the red dots (template mode 5).
		assertTrue(host.await(() -> AccountCache.getMessageDao().findMessage("m6", ucid).getHasRead() == 1, 30000));
		// m5 is a red dot (mode 5), so the click leaves it unread while m6 is read.
		assertEquals(0, AccountCache.getMessageDao().findMessage("m5", ucid).getHasRead());
	}

	@Test
	public void aWelcomePromptShowsAfterLoginAndGoes() {
		init();
		login();
		assertTrue("no welcome", host.await(() -> welcome() != null, 30000));
		// The welcome text joins the account name with a full-width comma.
		assertEquals("player1， 欢迎回来", welcome().getText().toString());
		// It shows for the configured time (loginTipsShowTime, 3 s here) and then goes.
		assertTrue("welcome stays", host.await(() -> welcome() == null, 30000));
		// At the next start, the remembered account's login shows the logging-in tip, then the welcome.
		host.nextStart();
		host.invoke(Commands.Login, new Bundle());
		assertTrue("no logging-in tip", host.await(() -> windowWithText("player1， 登录中...") != null, 30000));
		assertTrue("no welcome back", host.await(() -> welcome() != null, 30000));
	}

	@Test
	public void callcenterSendsFeedbackWhichNeedsThePartnerToken() throws Exception {
		serveFloatMenu();
		init();
		ActivityFloatView afv = createAndShowFloat();
		// Not logged in: the item starts a login instead.
		tap(afv.getFloatView());
		// Not logged in, so this item opens the login screen instead of the form.
		assertTrue(clickInWindows("客服"));
		assertTrue("no login", host.await(() -> windowWithText("使用账号登录") != null, 30000));
		signIn();
		assertNotNull("no login", host.awaitCall("front", 30000));
		// The login window's title goes only once the login is done; only then is the button shown
		// again and its menu used.
		assertTrue(host.await(() -> windowWithText("|  账号登录") == null, 30000));
		host.invoke(Commands.ShowFloatButton, position(100, 50, true));
		tap(afv.getFloatView());
		assertTrue(clickInWindows("客服"));
		assertTrue("no feedback form", host.await(() -> windowWithText("问题反馈") != null, 30000));
		View form = windowWithText("问题反馈");
		assertTrue(clickText(form, "提交"));
		host.pump();
		// An empty description is refused in the app with a toast, before anything is sent.
		assertEquals("问题反馈不能为空！", ShadowToast.getTextOfLatestToast());
		for (View root : windows()) {
			// The contact field is found by hint in every window; the description field is taken
			// as the form's last EditText.
			typeInto(root, "请输入QQ或手机号", "12345");
		}
		((EditText) lastEditText(form)).setText("登录不了");
		assertTrue(clickText(form, "提交"));
		// An account of this channel has no partner token, so the server turns it down.
		assertTrue("no answer", host.await(() -> "token无效".equals(ShadowToast.getTextOfLatestToast()), 30000));
	}

	@Test
	public void screenshotIsSavedAndSharedToTheForum() throws Exception {
		serveFloatMenu();
		init();
		login();
		ActivityFloatView afv = createAndShowFloat();
		tap(afv.getFloatView());
		assertTrue(clickInWindows("截屏"));
		assertTrue("not saved", host.await(() -> windowWithText("截图成功") != null, 30000));
		// Screenshots go under external storage in a fixed folder; the test requires exactly one
		// non-empty JPEG file there.
		File dir = new File(Environment.getExternalStorageDirectory(), "ucgamesdk/screenshot");
		File[] shots = dir.listFiles();
		assertEquals(1, shots.length);
		assertTrue(shots[0].getName().endsWith(".jpeg") && shots[0].length() > 0);
		// The share button is in the success tip, which is still on screen.
		assertTrue(clickInWindows("分享"));
		// The picture goes to the forum (its first upload is aid 1), then the new-topic page opens.
		assertTrue("not uploaded", host.await(() -> host.server.getUpload("1") != null, 30000));
		// The server's stored size for upload 1 must match the file's size on disk.
		assertEquals(shots[0].length(), host.server.getUpload("1").getLong("filesize"));
		assertTrue("tip stays", host.await(() -> windowWithText("截图成功") == null, 30000));
		assertTrue("no forum page", host.await(() -> host.sdkActivity != null
				&& findView(host.sdkActivity.get().getWindow().getDecorView(), WebView.class) != null, 30000));
		String url = shadowOf(findView(host.sdkActivity.get().getWindow().getDecorView(), WebView.class)).getLastLoadedUrl();
		// The forum page's URL carries the uploaded ids as a JSON array, here just aid 1.
		assertTrue(url, url.contains("/forum/index.html") && url.contains("[\"1\"]"));
	}

	private static View lastEditText(View v) {
		// Depth-first, where each later match replaces the earlier one, so the result is the
		// EditText that comes last in the tree.
		View last = v instanceof EditText ? v : null;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = lastEditText(((ViewGroup) v).getChildAt(i));
				last = found != null ? found : last;
			}
		}
		return last;
	}

	@Test
	public void switchAccountOnTheLoggingInTipOpensTheLoginScreen() {
		init();
		login();
		// Waiting for the welcome to end keeps the first run's prompt from being counted as the
		// next start's tip.
		assertTrue(host.await(() -> !GlobalVars.isPrompting, 30000));
		host.nextStart();
		host.invoke(Commands.Login, new Bundle());
		// The logging-in tip offers a switch-account link; it is the same tip whose text
		// aWelcomePromptShowsAfterLoginAndGoes checks.
		assertTrue("no logging-in tip", host.await(() -> windowWithText("切换账号") != null, 30000));
		assertTrue(clickInWindows("切换账号"));
		assertTrue("no login screen", host.await(() -> windowWithText("登录") != null, 30000));
		// Switching stops the automatic login, so no welcome shows and no Login callback reaches
		// the game.
		assertNull(windowWithText("player1， 欢迎回来"));
		assertNull(host.find("Login"));
	}

	/** The shown text view of a window that welcomes the player back, or null. */
	private static TextView welcome() {
		// Goes through windows oldest first and returns the first shown text view that contains
		// the welcome words.
		for (View root : windows()) {
			TextView t = shownTextContaining(root, "欢迎回来");
			if (t != null) {
				return t;
			}
		}
		return null;
	}

	private static TextView shownTextContaining(View v, String containing) {
		// A substring match, unlike findText, and only views that are shown count, so a hidden
		// welcome reads as gone.
		if (v instanceof TextView && v.isShown() && ((TextView) v).getText().toString().contains(containing)) {
			return (TextView) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				TextView found = shownTextContaining(((ViewGroup) v).getChildAt(i), containing);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static View windowWithText(String text) {
		// Returns the oldest shown window with this exact text, not the newest one as
		// clickInWindows does.
		for (View root : windows()) {
			if (root.isShown() && findText(root, text) != null) {
				return root;
			}
		}
		return null;
	}

	/** The showing dialog whose view shows this text, or null. */
	private static Dialog shownDialogWith(String text) {
		// The shadow keeps every dialog ever shown, so isShowing filters out the ones dismissed
		// since.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing() && findText(d.getWindow().getDecorView(), text) != null) {
				return d;
			}
		}
		return null;
	}

	/** Drags the button by (dx, dy) and lets it go. */
	private void drag(View button, int dx, int dy) {
		// The 40 ms pause comes before the move so that the move is read as a drag; the up is sent
		// at the starting point while only the move carries the offset.
		touch(button, MotionEvent.ACTION_DOWN, 24, 24);
		sleep(40);
		touch(button, MotionEvent.ACTION_MOVE, 24 + dx, 24 + dy);
		touch(button, MotionEvent.ACTION_UP, 24, 24);
		host.pump();
	}

	@Test
	public void theHiddenAreaAsksOnlyInsideAndCancelKeepsTheButton() {
		init();
		ActivityFloatView afv = createAndShowFloat();
		View button = afv.getFloatView();
		// Dropped away from the hidden area: no question.
		drag(button, -160, -100);
		// A drop 100 px up from the touch point, at (-136, -76), is outside the hidden area.
		assertNull(shownDialogWith("隐 藏"));
		// Dropped on it, then cancelled: the button shows again.
		drag(button, -160, 300);
		assertNotNull(shownDialogWith("隐 藏"));
		// While the question is open the button is already gone; only cancel brings it back.
		assertEquals(View.GONE, afv.getRootLayout().getVisibility());
		assertTrue(clickText(shownDialogWith("隐 藏").getWindow().getDecorView(), "取 消"));
		host.pump();
		assertEquals(View.VISIBLE, afv.getRootLayout().getVisibility());
		assertFalse(afv.isHiddenByUser());
		// Cancel does not touch the stored don't-remind setting.
		assertFalse(AppState.isHideTipsDisabled());
		// "Don't remind" ticked and hidden: later drops hide without asking.
		drag(button, -160, 300);
		Dialog ask = shownDialogWith("隐 藏");
		// Ticks don't-remind before confirming, so the setting is saved with the hide.
		assertTrue(clickText(ask.getWindow().getDecorView(), "不再提醒"));
		assertTrue(clickText(ask.getWindow().getDecorView(), "隐 藏"));
		host.pump();
		assertTrue(AppState.isHideTipsDisabled());
		assertTrue(afv.isHiddenByUser());
	}

	@Test
	public void shakingTogglesTheButton() {
		SensorManager sensors = (SensorManager) host.game.getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		init();
		ActivityFloatView afv = createAndShowFloat();
		shake(sensors);
		// The first shake hides the button as if the player had hidden it, and a second shake
		// shows it again.
		assertEquals(View.GONE, afv.getRootLayout().getVisibility());
		assertTrue(afv.isHiddenByUser());
		shake(sensors);
		assertEquals(View.VISIBLE, afv.getRootLayout().getVisibility());
		assertFalse(afv.isHiddenByUser());
	}
}
