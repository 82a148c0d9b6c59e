/*
 * Drives payment commands from the game side through the harness, and plays the pay page's script
 * by calling the bridge chrome client's exec entry directly. Each test then checks what the page
 * receives and what the game's listener is called with. Most tests first run InitSdk and log in,
 * then wait for the bridge page in the window list; the refusal tests call Pay and UPointCharge
 * before init or login on purpose. exec turns a bridge call into the message object of its JSON
 * result, waiting on evaluated JavaScript when the answer comes later. The find helpers search
 * every window root, newest first, for shown views.
 */
package cn.uc.gamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.uc.gamesdk.bridge.BridgeChromeClient;
import cn.uc.gamesdk.bridge.BridgeWebView;
import cn.uc.gamesdk.core.control.RegisterController;
import cn.uc.gamesdk.core.view.dialog.EdgeCancelDialog;
import cn.uc.gamesdk.iface.Commands;
import cn.uc.gamesdk.lib.common.param.RegisterParams;
import cn.uc.gamesdk.lib.net.ServerUrls;
import cn.uc.gamesdk.lib.state.AppState;
import cn.uc.gamesdk.testing.SandboxPerTest;
import cn.uc.gamesdk.testing.SdkHarness;

import com.alipay.sdk.app.PayTask;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;

import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.Signature;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Payment jobs from the front: Pay and its pay page, UPointCharge, the pay channels the pay
 * page calls and the signing helpers for pages. Pages run no
 * script here, so each test calls the bridge's Java entry as the page script would.
 */
@RunWith(SandboxPerTest.class)
public class PayJobsTest {

	/**
	 * Gives access to the recorded game callbacks (calls), the test server, the application and
	 * the SDK activity controller used by every test here.
	 */
	private final SdkHarness host = new SdkHarness();
	/**
	 * Counter that makes each exec callback id unique within a test, so a result that comes later
	 * is matched to its own call. JUnit builds a new instance for each test method, so numbering
	 * restarts at 1.
	 */
	private int nextCallback = 1;

	@After
	public void close() {
		host.close();
	}

	@Test
	public void payRunsThroughThePayPageToTheGamesListener() throws Exception {
		initAndLogin();
		host.invoke(Commands.Pay, payArgs(12.5f, "r1", "Hero"));
		// The Pay command shows a bridge page, and everything below drives that page as its script
		// would.
		BridgeWebView page = awaitPage();

		// getPaymentInfo hands back the Pay arguments, so amount 12.5 and role name Hero come back
		// as they were given.
		JSONObject info = exec(page, "PayService", "getPaymentInfo", "{}").getJSONObject("data");
		assertEquals(12.5, info.getDouble("amount"), 0.001);
		assertEquals("Hero", info.getString("roleName"));

		// The order is created through the SDK server service on the test server, which records it
		// unpaid; the order id it returns is used by the notify call below.
		JSONObject order = exec(page, "SdkServerService", "callSdkServer",
				"{\"service\":\"pay.page.wap.create\",\"data\":{\"amount\":12.5,\"roleId\":\"r1\"}}");
		String orderId = order.getJSONObject("data").getString("orderId");
		assertEquals(Boolean.FALSE, host.server.getOrder(orderId).get("paid"));

		// Page code 0 reaches the game's Pay listener as code -2, with the order id and amount in
		// a JSONObject.
		exec(page, "PayService", "payNotifyCp", "{\"orderId\":\"" + orderId + "\",\"orderAmount\":12.5,\"payWay\":0,\"code\":0}");
		SdkHarness.Call pay = host.awaitCall("Pay", 5000);
		assertEquals(-2, pay.code);
		assertEquals(orderId, ((JSONObject) pay.data).getString("orderId"));
		assertEquals(12.5, ((JSONObject) pay.data).getDouble("orderAmount"), 0.001);

		// The other codes a page may report, and what the game gets for each.
		int[][] codes = { { 1, 0 }, { 11, -11 }, { -4, -10 }, { 7, -2 } };
		// Each pair is {page code, game code}: for example page code 11 must arrive as -11, -4 as
		// -10 and 7 as -2.
		for (int[] code : codes) {
			// Cleared each round so that awaitCall returns this round's Pay callback and not the
			// one from the round before.
			host.calls.clear();
			exec(page, "PayService", "payNotifyCp", "{\"orderId\":\"SO1\",\"orderAmount\":3,\"code\":" + code[0] + "}");
			pay = host.awaitCall("Pay", 5000);
			assertEquals("page code " + code[0], code[1], pay.code);
			assertEquals("SO1", ((JSONObject) pay.data).getString("orderId"));
		}
	}

	@Test
	public void closingThePayWindowOrBackAsksFirstThenAnswersMinus500() throws Exception {
		initAndLogin();
		host.invoke(Commands.Pay, payArgs(6f, "r1", "Hero"));
		awaitPage();
		// The first shown ImageView, searched from the newest window down, is clicked as the pay
		// window's close control, which asks before closing.
		find(ImageView.class, null).performClick();
		// Pumped so the confirmation raised by the click is shown before click looks for its
		// button.
		host.pump();
		// Choosing to go on must leave the bridge page up and send the game no Pay callback yet.
		click("继续支付");
		assertNotNull("the page closed on continue", find(BridgeWebView.class));
		assertNull(host.find("Pay"));

		// The pay window is the shown EdgeCancelDialog; the back key sent to it raises the same
		// question, and confirming exit answers the game with -500 and no data.
		Dialog window = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof EdgeCancelDialog).findFirst().get();
		window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		host.pump();
		click("确认退出");
		SdkHarness.Call pay = host.awaitCall("Pay", 5000);
		assertEquals(-500, pay.code);
		assertNull(pay.data);
		// Closing also reports a c_pay_finish event to the server, which can arrive later, hence
		// the 30 s wait.
		assertTrue(host.await(() -> host.server.reportedEvents().contains("c_pay_finish"), 30000));
	}

	@Test
	public void payAnswersMinus10BeforeInitMinus11BeforeLoginAndMinus10WithoutAPayUrl() {
		// Before init both the invoke result's status and the Pay callback are -10.
		assertEquals(-10, host.invoke(Commands.Pay, payArgs(1f, "r1", "Hero")).getInt("status"));
		assertEquals(-10, host.awaitCall("Pay", 1000).code);
		host.calls.clear();

		host.invoke(Commands.InitSdk, host.initArgs());
		assertEquals(0, host.awaitCall("InitSdk", 30000).code);
		// After init but before login, Pay answers -11 with no data.
		host.invoke(Commands.Pay, payArgs(1f, "r1", "Hero"));
		SdkHarness.Call notLoggedIn = host.awaitCall("Pay", 5000);
		assertEquals(-11, notLoggedIn.code);
		assertNull(notLoggedIn.data);
		host.calls.clear();

		login();
		// As if the server's configuration named no pay host and the game gave no debug host.
		ServerUrls.resetHost();
		ServerUrls.put("pay", "");
		// With no usable pay URL, Pay answers -10 and no bridge page is shown.
		host.invoke(Commands.Pay, payArgs(1f, "r1", "Hero"));
		assertEquals(-10, host.awaitCall("Pay", 5000).code);
		assertNull(find(BridgeWebView.class));
	}

	@Test
	public void payPageGetsTheReportedRoleWhenThePayHasNoneAndTheServerRefusesABadAmount() throws Exception {
		initAndLogin();
		Bundle zone = new Bundle();
		zone.putString("zoneName", "S1");
		zone.putString("roleId", "77");
		zone.putString("roleName", "Mage");
		// The first zone stores role 77 with name Mage.
		host.invoke(Commands.NotifyZone, zone);
		// The same Bundle is reused with zoneName still S1; only roleId becomes empty and roleName
		// becomes Ghost.
		zone.putString("roleId", "");
		zone.putString("roleName", "Ghost");
		host.invoke(Commands.NotifyZone, zone);

		// Pay with a null role id and an empty name lets the page fall back to the reported role.
		// The result is id 77 with name Ghost, so the empty role id did not replace the stored
		// one, while the name was replaced.
		host.invoke(Commands.Pay, payArgs(0f, null, ""));
		BridgeWebView page = awaitPage();
		JSONObject info = exec(page, "PayService", "getPaymentInfo", "{}").getJSONObject("data");
		assertEquals("77", info.getString("roleId"));
		assertEquals("Ghost", info.getString("roleName"));

		// An amount of 0 is refused by the server with success false and the message the test
		// compares word for word.
		JSONObject refused = exec(page, "SdkServerService", "callSdkServer",
				"{\"service\":\"pay.page.wap.create\",\"data\":{\"amount\":0}}");
		assertEquals(false, refused.getBoolean("success"));
		assertEquals("金额错误", refused.getString("msg"));
	}

	@Test
	public void uPointChargeOpensTheServersTopUpPageAndClosingItAnswersMinus701() throws Exception {
		host.invoke(Commands.InitSdk, host.initArgs());
		assertEquals(0, host.awaitCall("InitSdk", 30000).code);
		Bundle args = new Bundle();
		args.putInt("serverId", 1);
		host.invoke(Commands.UPointCharge, args);
		// UPointCharge after init but before login answers -11.
		assertEquals(-11, host.awaitCall("UPointCharge", 5000).code);
		host.calls.clear();

		login();
		host.invoke(Commands.UPointCharge, args);
		BridgeWebView page = awaitPage();
		// Waits for the page to load a URL, which must start with the server's /upoint/h5Recharge
		// path and an sid query.
		host.await(() -> shadowOf(page).getLastLoadedUrl() != null, 5000);
		assertTrue(shadowOf(page).getLastLoadedUrl(), shadowOf(page).getLastLoadedUrl().startsWith(host.server.getUrl() + "/upoint/h5Recharge?sid="));
		// The back key on the SDK activity closes the top-up page, and the game gets -701.
		host.sdkActivity.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		SdkHarness.Call closed = host.awaitCall("UPointCharge", 5000);
		assertEquals(-701, closed.code);
	}

	@Test
	public void walletPluginIsDownloadedWhenMissingAndAnswersNotPaidWhenInstalled() throws Exception {
		BridgeWebView page = openPayPage();
		// With the plugin package not installed, alixPay answers code -9 and offers to fetch it;
		// the server is set to serve the file at /misc/alipay before that offer is confirmed.
		JSONObject missing = exec(page, "PayService", "alixPay", "{\"payInfo\":\"order\"}");
		assertEquals(-9, missing.getInt("code"));
		host.server.serveFile("/misc/alipay", new byte[] { 'P', 'K', 3, 4 });
		click("确定");
		// The download runs in the background, so the test waits up to 30 s for the install prompt
		// before confirming it.
		assertTrue(host.await(() -> find(TextView.class, "是否安装支付宝安全插件") != null, 30000));
		find(Button.class, "确定").performClick();
		// Idling the main looper runs the posted work, so the next started activity is the VIEW
		// intent for the downloaded aliuc.apk as a package archive.
		shadowOf(Looper.getMainLooper()).idle();
		Intent install = shadowOf(host.app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertTrue(install.getData().getPath().endsWith("aliuc.apk"));

		// Once a package with the plugin's name is installed, alixPay goes through and answers
		// resultStatus 4000 with a raw result string that starts the same way.
		PackageInfo plugin = new PackageInfo();
		plugin.packageName = "com.alipay.android.app";
		shadowOf(host.app.getPackageManager()).installPackage(plugin);
		JSONObject answer = exec(page, "PayService", "alixPay", "{\"payInfo\":\"order\"}").getJSONObject("data");
		assertEquals("4000", answer.getString("resultStatus"));
		assertTrue(answer.getString("rawResult").startsWith("resultStatus={4000}"));
	}

	@Test
	public void walletSdkAnswersNotPaidUnlessATestMakesItPay() throws Exception {
		BridgeWebView page = openPayPage();
		JSONObject supports = exec(page, "PayService", "getSupports", "{}");
		// getSupports lists simpleAlipay first.
		assertEquals("simpleAlipay", supports.getJSONArray("data").getString(0));
		JSONObject answer = exec(page, "PayService", "simpleAlipay", "{\"payInfo\":\"order\"}").getJSONObject("data");
		assertEquals("4000", answer.getString("resultStatus"));

		// setTestResult sets the result string the PayTask returns: without it the page gets 4000,
		// and with this one it gets 9000 and result paid. The finally block clears it again even
		// if exec throws.
		PayTask.setTestResult("resultStatus={9000};memo={};result={paid}");
		try {
			answer = exec(page, "PayService", "simpleAlipay", "{\"payInfo\":\"order\"}").getJSONObject("data");
		} finally {
			PayTask.setTestResult(null);
		}
		assertEquals("9000", answer.getString("resultStatus"));
		assertEquals("paid", answer.getString("result"));
	}

	@Test
	public void phoneBillPayAsksTheServerForTheSimsAuthorisationAndGoesOnInTheBackground() throws Exception {
		// Gives the SDK a readable SIM with this phone number.
		giveSim("13800000000");
		BridgeWebView page = openPayPage();
		// cmccPay answers -7 and carries on in the background; the wait checks that the background
		// work ends by setting the pay start time back to -1.
		JSONObject pending = exec(page, "PayService", "cmccPay", "{\"payAmount\":8}");
		assertEquals(-7, pending.getInt("code"));
		assertTrue(host.await(() -> AppState.getPayStartTime() == -1, 30000));

		// A current pay start time makes the next cmccPay answer -8 straight away.
		AppState.setPayStartTime(System.currentTimeMillis());
		JSONObject busy = exec(page, "PayService", "cmccPay", "{\"payAmount\":8}");
		assertEquals(-8, busy.getInt("code"));
	}

	@Test
	public void operatorGamePayWithASimLogsInAtTheOperatorAndSignsAndWithoutOneGoesOnInTheBackground() throws Exception {
		giveSim("13800000000");
		BridgeWebView page = openPayPage();
		String args = "{\"token\":\"t\",\"payUrl\":\"" + host.server.getUrl() + "/cmcc/pay\",\"ver\":\"1\",\"tradeId\":\"T1\",\"orderAmount\":8}";
		// Without a referUrl, the first call answers code 1199 with status 2.
		JSONObject login = exec(page, "PayService", "cmccGamePay", args).getJSONObject("data");
		assertEquals(1199, login.getInt("code"));
		assertEquals(2, login.getInt("status"));

		// The stand-in plays the operator's authorisation page: the pay request is then signed
		// with the key of the pay URL's domain (the page itself is local) and posted there.
		String auth = host.server.serveFile("/cmcc/auth", "resultCode=0&userId=u1&token=k1".getBytes("UTF-8"));
		// The replace puts referUrl in as the first key of the same arguments.
		JSONObject posted = exec(page, "PayService", "cmccGamePay", args.replace("{", "{\"referUrl\":\"" + auth + "\",")).getJSONObject("data");
		assertNotNull(host.server.domainKey("127.0.0.1"));
		// The stand-in is no operator: it refuses the operator's form request, and the page gets
		// that answer as it came.
		assertEquals(10, posted.getInt("code"));

		// With the subscriber id cleared, the call answers -7, and the background work ends in a
		// failure toast naming the game.
		shadowOf(host.app.getSystemService(TelephonyManager.class)).setSubscriberId(null);
		JSONObject waiting = exec(page, "PayService", "cmccGamePay", args).getJSONObject("data");
		assertEquals(-7, waiting.getInt("code"));
		assertTrue(host.await(() -> "移动话费支付失败。支付游戏:Stand-in Game".equals(ShadowToast.getTextOfLatestToast()), 30000));
	}

	@Test
	public void pagesSignAndVerifyWithTheirDomainsKeyAndEncryptWithAes() throws Exception {
		BridgeWebView page = openPayPage();
		// In md5 mode the result is the upper-case hex MD5 of the data followed by the key of the
		// page's domain localhost; for example, "a=1" plus that key is hashed and compared below.
		String md5 = exec(page, "CommonService", "sign", "{\"data\":\"a=1\",\"mode\":\"md5\",\"ver\":\"1\"}")
				.getJSONObject("data").getString("result");
		String key = host.server.domainKey("localhost");
		assertEquals(hex(MessageDigest.getInstance("MD5").digest(("a=1" + key).getBytes("UTF-8"))).toUpperCase(), md5);
		// verifySign accepts the same data with that sign and rejects a=2.
		assertTrue(exec(page, "CommonService", "verifySign", "{\"data\":\"a=1\",\"mode\":\"md5\",\"ver\":\"1\",\"sign\":\"" + md5 + "\"}")
				.getJSONObject("data").getBoolean("result"));
		assertEquals(false, exec(page, "CommonService", "verifySign", "{\"data\":\"a=2\",\"mode\":\"md5\",\"ver\":\"1\",\"sign\":\"" + md5 + "\"}")
				.getJSONObject("data").getBoolean("result"));

		// In rsa mode the data is signed with SHA1withRSA using the domain key read as a Base64
		// PKCS#8 private key. The test rebuilds the public key from the modulus and public
		// exponent to verify it.
		String rsa = exec(page, "CommonService", "sign", "{\"data\":\"a=1\",\"mode\":\"rsa\",\"ver\":\"1\"}")
				.getJSONObject("data").getString("result");
		RSAPrivateCrtKey privateKey = (RSAPrivateCrtKey) KeyFactory.getInstance("RSA")
				.generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(key)));
		Signature verifier = Signature.getInstance("SHA1withRSA");
		verifier.initVerify(KeyFactory.getInstance("RSA").generatePublic(
				new RSAPublicKeySpec(privateKey.getModulus(), privateKey.getPublicExponent())));
		verifier.update("a=1".getBytes("UTF-8"));
		assertTrue(verifier.verify(Base64.getDecoder().decode(rsa)));
		// An unknown mode such as sha answers code -1.
		assertEquals(-1, exec(page, "CommonService", "sign", "{\"data\":\"a=1\",\"mode\":\"sha\"}").getInt("code"));

		// aesEncrypt uses AES/CBC/PKCS5Padding with the 16-byte key also as the IV and returns
		// Base64, so the test decrypts with the same key and IV.
		String cipher = exec(page, "PayService", "aesEncrypt", "{\"key\":\"0123456789abcdef\",\"plaintext\":\"pay 8\"}")
				.getJSONObject("data").getString("ciphertext");
		Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
		byte[] aesKey = "0123456789abcdef".getBytes("UTF-8");
		aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(aesKey, "AES"), new IvParameterSpec(aesKey));
		assertEquals("pay 8", new String(aes.doFinal(Base64.getDecoder().decode(cipher)), "UTF-8"));
		// A 5-character key is refused with a message in the result.
		assertEquals("key格式不对", exec(page, "PayService", "aesEncrypt", "{\"key\":\"short\",\"plaintext\":\"x\"}").getString("msg"));
	}

	// ---- helpers ----

	private void initAndLogin() {
		// Pay before init answers -10, so init must answer 0 before the account logs in.
		host.invoke(Commands.InitSdk, host.initArgs());
		assertEquals(0, host.awaitCall("InitSdk", 30000).code);
		login();
	}

	/** Registers an SDK account and enters the game with it, as the register widget's "enter game" does. */
	private void login() {
		RegisterParams account = new RegisterParams();
		account.setAccount("payer");
		account.setPassword("secret123");
		// Code 1 from registerWithRetry is taken as a registered account; completeLogin then
		// enters the game, and pump lets the work it posted run.
		assertEquals(1, RegisterController.registerWithRetry(1, account).getCode());
		RegisterController.completeLogin();
		host.pump();
	}

	/** A SIM as Robolectric's telephony shadow reports it, readable by the SDK. */
	private void giveSim(String phone) {
		// Without this permission the shadow's SIM values would not be readable by the SDK.
		shadowOf(host.app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		ShadowTelephonyManager sim = shadowOf(host.app.getSystemService(TelephonyManager.class));
		sim.setDeviceId("860000000000001");
		sim.setSubscriberId("460000000000001");
		sim.setLine1Number(phone);
	}

	/**
	 * Lower-case two-digit hex for each byte; the md5 check upper-cases the result before
	 * comparing.
	 */
	private static String hex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			sb.append(String.format("%02x", b));
		}
		return sb.toString();
	}

	/** Init, login and Pay: the pay page the pay channels are called from. */
	private BridgeWebView openPayPage() {
		initAndLogin();
		host.invoke(Commands.Pay, payArgs(8f, "r1", "Hero"));
		return awaitPage();
	}

	/**
	 * roleId may be null and roleName empty; the Bundle keeps them as they are, and the pay page
	 * falls back to the reported role.
	 */
	private static Bundle payArgs(float amount, String roleId, String roleName) {
		Bundle args = new Bundle();
		args.putFloat("amount", amount);
		args.putString("roleId", roleId);
		args.putString("roleName", roleName);
		return args;
	}

	/** The bridge page the SDK shows, waiting for it. */
	private BridgeWebView awaitPage() {
		// The wait's result is ignored; assertNotNull below gives the failure message if no page
		// showed within 5 s.
		host.await(() -> find(BridgeWebView.class) != null, 5000);
		BridgeWebView page = find(BridgeWebView.class);
		assertNotNull("no page shown", page);
		return page;
	}

	/**
	 * Calls a service action through the bridge's entry as the page script does and returns the
	 * result's message ({data, success, msg}); a result sent later is awaited.
	 */
	private JSONObject exec(BridgeWebView page, String service, String action, String args) throws Exception {
		// The id is service, action and counter, for example PayServicegetPaymentInfo1 for the
		// first call of a test.
		String id = service + action + nextCallback++;
		BridgeChromeClient bridge = (BridgeChromeClient) shadowOf(page).getWebChromeClient();
		// When the action answers at once, the returned string is the full result.
		String answer = bridge.exec(service, action, id, args);
		// An empty answer, or one with keepCallback true, means the result comes later as
		// JavaScript starting bridge.callbackFromNative(id, where the id is the JSON-quoted
		// callback id.
		if (answer.isEmpty() || new JSONObject(answer).optBoolean("keepCallback")) {
			String prefix = "bridge.callbackFromNative(" + JSONObject.quote(id) + ",";
			host.await(() -> String.valueOf(shadowOf(page).getLastEvaluatedJavascript()).startsWith(prefix), 20000);
			answer = shadowOf(page).getLastEvaluatedJavascript();
			assertTrue("no result for " + action, answer.startsWith(prefix));
			// Drops the prefix and the last two characters, leaving only the JSON result that was
			// passed to the callback.
			answer = answer.substring(prefix.length(), answer.length() - 2);
		}
		// Only the message part is returned; it is null when the result has none.
		return new JSONObject(answer).optJSONObject("message");
	}

	private static List<View> roots() {
		try {
			// Reads WindowManagerGlobal's private mViews by reflection to get the root view of
			// every window, dialogs included. The list is copied so later window changes do not
			// alter it during a search.
			Class<?> global = Class.forName("android.view.WindowManagerGlobal");
			Object instance = global.getMethod("getInstance").invoke(null);
			java.lang.reflect.Field views = global.getDeclaredField("mViews");
			views.setAccessible(true);
			return new ArrayList<View>((List<View>) views.get(instance));
		} catch (ReflectiveOperationException e) {
			// Any reflection failure becomes an unchecked error, so callers need no throws clause.
			throw new IllegalStateException(e);
		}
	}

	/** Clicks the shown button with the text in any window. */
	private void click(String text) {
		Button button = find(Button.class, text);
		assertNotNull("no button " + text, button);
		button.performClick();
		// Pumped so whatever the click posted has run before the test goes on.
		host.pump();
	}

	/** The first shown view of the class in any window. */
	private static <T extends View> T find(Class<T> type) {
		return find(type, null);
	}

	/** The first shown view of the class (with the text, if given) in any window, latest window first. */
	private static <T extends View> T find(Class<T> type, String text) {
		List<View> windows = roots();
		// Walks the windows from the end of the list back, so a match in the most recently added
		// window wins.
		for (int i = windows.size() - 1; i >= 0; i--) {
			T view = find(windows.get(i), type, text);
			if (view != null) {
				return view;
			}
		}
		return null;
	}

	/** The first shown view of the class (with the text, if given) under the view. */
	private static <T extends View> T find(View view, Class<T> type, String text) {
		// An invisible or gone view hides its whole subtree from the search.
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		// With a text given, the view is read as a TextView, so type must then be TextView or a
		// subclass such as Button.
		if (type.isInstance(view) && (text == null || text.equals(String.valueOf(((TextView) view).getText())))) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			// Depth first in child order; the first match found is returned.
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
