/*
 * Runs InitSdk against a server prepared per test (game update, resource package, client config
 * values) and checks the jobs Init sets off: download dialogs, resource install, templates, event
 * reports, the API rate gate, log upload and the script engine. The test itself plays the parts
 * outside the SDK: the Downloads provider and playDownload act as the download manager, and
 * setForeground as the activity manager. Its own pump moves intents for other apps into opened
 * before the rest reach host.pump. Every wait goes through await, which pumps between checks, so
 * intents and broadcasts are drained on each poll; dialogs are matched by substring text.
 */
package cn.uc.gamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.uc.gamesdk.core.config.RexConfCtrl;
import cn.uc.gamesdk.core.control2.RetinaCtrl;
import cn.uc.gamesdk.core.display.DisplayModeMgr;
import cn.uc.gamesdk.core.res.ApkLoader;
import cn.uc.gamesdk.core.update.ResourceRecord;
import cn.uc.gamesdk.core.update.ResourceUpdater;
import cn.uc.gamesdk.core.update.ZipResChecker;
import cn.uc.gamesdk.core.view.update.AppDownloader;
import cn.uc.gamesdk.core.view.update.UpdateGameDialog;
import cn.uc.gamesdk.iface.Commands;
import cn.uc.gamesdk.lib.global.GlobalVars;
import cn.uc.gamesdk.testing.SandboxPerTest;
import cn.uc.gamesdk.testing.SdkHarness;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/** The update and background jobs run from InitSdk against the stand-in server. */
@RunWith(SandboxPerTest.class)
public class UpdateAndBackgroundJobsTest {

	private static final long WAIT = 60000;

	private final SdkHarness host = new SdkHarness();
	/** Intents the SDK started for other apps (installer, browser), in order. */
	private final List<Intent> opened = new ArrayList<Intent>();

	@After
	public void close() {
		host.close();
	}

	// ---- game update dialog

	@Test
	public void gameUpdateDownloadsThroughTheDownloadManagerAndInitContinuesAfterTheDialog() throws Exception {
		// bytes seeds its generator with the length, so the served APK has the same content on
		// every run.
		byte[] apk = bytes(30000);
		host.server.setGameUpdate(apk, false, "新版本说明");
		// Registers Downloads under the downloads authority so the SDK finds a download manager;
		// mounted storage gives the download a destination.
		Robolectric.setupContentProvider(Downloads.class, "downloads");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		host.invoke(Commands.InitSdk, host.initArgs());

		click(awaitDialog("新版本说明"), "立即更新");
		File saved = playDownload(awaitDownload(), DownloadManager.STATUS_SUCCESSFUL);

		Dialog done = awaitDialog("游戏更新包下载成功");
		// The whole served APK must have landed at the destination.
		assertEquals(apk.length, saved.length());
		// The first intent for another app, sent after the download ends, is typed as an APK.
		assertEquals("application/vnd.android.package-archive", opened.get(0).getType());
		click(done, "立即更新");
		// Clicking the button starts a second intent pointing at the downloaded file.
		assertEquals(Uri.fromFile(saved), opened.get(1).getData());
		// InitSdk must not have answered while the update dialogs are up.
		assertNull(host.find("InitSdk"));

		// Backing out of the success dialog leads to the later-update prompt; choosing it lets
		// Init finish with code 0.
		closeDialog(done);
		click(awaitDialog("稍后更新"), "稍后更新");
		assertTrue(await(() -> host.find("InitSdk") != null));
		assertEquals(0, host.find("InitSdk").code);
	}

	@Test
	public void forcedUpdateOffersRetryOnErrorsAndOnlyExitingTheGame() throws Exception {
		host.server.setGameUpdate(bytes(30000), true, "必须更新");
		Robolectric.setupContentProvider(Downloads.class, "downloads");
		host.invoke(Commands.InitSdk, host.initArgs());

		click(awaitDialog("必须更新"), "立即更新");
		// Without mounted storage the first try fails into an error dialog that still offers
		// exiting the game.
		Dialog error = awaitDialog("SD卡未挂载或空间不足");
		assertNotNull(find(error.getWindow().getDecorView(), "退出游戏"));
		// Storage is mounted before the retry, so the second try gets as far as an enqueued
		// download, which is then reported failed.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		click(error, "重试");
		playDownload(awaitDownload(), DownloadManager.STATUS_FAILED);
		click(awaitDialog("下载过程中出现未知错误"), "退出游戏");
		// Twenty pump rounds of 100 ms each give the exit choice time to act; Init must still not
		// have answered.
		for (int i = 0; i < 20; i++) {
			pump();
		}
		assertNull(host.find("InitSdk"));
	}

	// ---- resource project update

	@Test
	public void fullResourcePackageIsDownloadedRecordedAndInstalledAtTheNextInit() throws Exception {
		// The marker lies in a folder that the package holds no entry for, as zip tools may write it.
		host.server.setResourceUpdate(3, "2", resourcePackage("conf/added/update_marker.txt", "2"));
		host.invoke(Commands.InitSdk, host.initArgs());
		// The first Init answers first; the package is fetched afterwards, and the tag file
		// gaining content is the sign it was recorded.
		assertEquals(0, host.awaitCall("InitSdk", WAIT).code);
		File tag = new File(ResourceUpdater.TAG_FILE_PATH);
		assertTrue("no resource record", await(() -> tag.length() > 0));
		ResourceRecord record = ResourceUpdater.readTagFile();
		assertEquals("2", record.getResourceVersion());
		// The record points at the downloaded package file, which must exist.
		assertTrue(new File(record.getPath()).exists());

		// A second Init installs the recorded package; the two answers are counted because the
		// first answer is still in calls.
		host.invoke(Commands.InitSdk, host.initArgs());
		assertTrue("package not installed", await(() -> initAnswers() == 2));
		File marker = new File(RexConfCtrl.getCurrentRexProjDir(), "conf/added/update_marker.txt");
		// The marker's content shows the extra entry was unpacked into the current resource
		// project.
		assertEquals("2", new String(Files.readAllBytes(marker.toPath()), StandardCharsets.UTF_8));
		assertEquals(0, host.calls.get(host.calls.size() - 1).code);
		// Once installed, the tag record is gone.
		assertNull(ResourceUpdater.readTagFile());
	}

	@Test
	public void patchPackageIsDownloadedButStopsAtTheMissingNativeLibrary() {
		host.server.setResourceUpdate(2, "2", bytes(1000));
		initOk();
		// The patch is cached as res-2.zip; the wait ends when all 1000 served bytes are there.
		File patch = new File(ZipResChecker.cacheDir, "res-2.zip");
		assertTrue("no patch downloaded", await(() -> patch.length() == 1000));
		// Extra pump rounds give any follow-up step a chance to run; the file stays and no record
		// is written.
		for (int i = 0; i < 20; i++) {
			pump();
		}
		assertTrue(patch.exists());
		assertNull(ResourceUpdater.readTagFile());
	}

	// ---- message templates (no resource APKs or native libraries are bundled)

	@Test
	public void messageTemplatesAreFetchedAtInitEnd() throws Exception {
		host.server.addMessageTemplate(new JSONObject().put("templ_name", "bubble")
				.put("disp_type", "5").put("layout_name", "bubble_layout"));
		initOk();
		// The template is registered under its disp_type "5".
		assertTrue(await(() -> DisplayModeMgr.getInstance().getTemplateNames("5").contains("bubble")));
		// The APK loader stays disabled.
		assertFalse(ApkLoader.getInstance().isEnabled());
	}

	// ---- game-centre app tie-ins (the app is absent)

	@Test
	public void initEndPullsUpTheAbsentGameCentreDownloadsItOnWifiAndCountsTheListedApps() throws Exception {
		host.server.setClientConfig("checkAppList", new JSONArray().put("cn.uc.gamesdk").put("com.example.absent"));
		host.server.setClientConfig("clientDown", 1);
		// The served file's address is what the advertisement config names as ninegame and what
		// findCachedApk is queried with.
		String centre = host.server.serveFile("/download/gamecenter.apk", new byte[] { 'P', 'K', 3, 4 });
		host.server.setClientConfig("advertisementConfig",
				new JSONArray().put(new JSONObject().put("data", new JSONArray()).put("ninegame", centre)));
		// On Wi-Fi the absent game-centre app is downloaded.
		host.useWifi();
		Bundle debugLog = host.initArgs();
		// Init gets logLevel 0 here; the stat checks below read ShadowLog.
		debugLog.putInt("logLevel", 0);
		initOk(debugLog);
		// The first service started must be the pull-up action aimed at the game-centre package.
		Intent pullUp = shadowOf(host.app).getNextStartedService();
		assertEquals("cn.ninegame.gamemanager", pullUp.getComponent().getPackageName());
		assertEquals("cn.ninegame.gamemanager.pullup", pullUp.getAction());
		// The listed absent package is reported as uninstalled and this package as installed.
		assertTrue(await(() -> logged("stat", "st_data_com.example.absent_uninstall")));
		assertTrue(logged("stat", "st_data_cn.uc.gamesdk_installed"));
		assertTrue("not downloaded", await(() -> !AppDownloader.findCachedApk(centre).isEmpty()));
	}

	// ---- event reports and the foreground monitor

	@Test
	public void initAndForegroundChangesAreReportedAsAllowedByTheConfig() {
		host.server.setClientConfig("submitEvents", new JSONArray().put("c_resume").put("c_background_running"));
		host.server.setClientConfig("eventInterval", 1);
		// Foreground is set before Init so the first check sees the app in front.
		setForeground(true);
		initOk();
		assertTrue(await(() -> host.server.reportedEvents().contains("c_resume")));
		setForeground(false);
		assertTrue(await(() -> host.server.reportedEvents().contains("c_background_running")));
		// Exactly the two allowed events are reported, in that order.
		assertEquals(Arrays.asList("c_resume", "c_background_running"), host.server.reportedEvents());
	}

	// ---- configuration and the API gate

	@Test
	public void configuredRateLimitRefusesCallsPastTheCountWithinThePeriod() {
		host.server.setClientConfig("apiLimitPeriod", 60);
		host.server.setClientConfig("apiLimitCount", 2);
		initOk();
		assertEquals(60, GlobalVars.apiLimitPeriod);
		assertEquals(2, GlobalVars.apiLimitCount);
		// With at most 2 calls per period of 60, the third submit is refused, so the stored role
		// stays the second.
		submitRoles("first", "second", "third");
		assertEquals("second", GlobalVars.gameRoleParams.getRoleName());
	}

	@Test
	public void whitelistedApiIsNotRateLimited() throws Exception {
		host.server.setClientConfig("apiLimitCount", 1);
		initOk();
		File whitelist = new File(RexConfCtrl.getCurrentRexProjDir(), "conf/api_white_list.conf");
		// Written after Init; the line starting with '#' sits beside the submitExtendData entry
		// that exempts the API.
		Files.write(whitelist.toPath(), "# api\nsubmitExtendData\n".getBytes(StandardCharsets.UTF_8));
		submitRoles("first", "second", "third");
		// All three submits go through, so the last name wins.
		assertEquals("third", GlobalVars.gameRoleParams.getRoleName());
	}

	/** The game reports its role once per name, as SubmitExtendData "loginGameRole". */
	private void submitRoles(String... names) {
		for (String role : names) {
			Bundle args = new Bundle();
			args.putString("type", "loginGameRole");
			// The role name is spliced into the JSON text without escaping, so names must not hold
			// quotes or backslashes.
			args.putString("data", "{\"roleId\":\"1\",\"roleName\":\"" + role + "\",\"zoneId\":\"1\"}");
			host.invoke(Commands.SubmitExtendData, args);
		}
	}

	// ---- log upload

	@Test
	public void earlierErrorLogsAreUploadedAndDeletedWhenTheConfigTurnsUploadOn() throws Exception {
		File dir = new File(host.app.getFilesDir(), "ucgamesdk/logs/error");
		dir.mkdirs();
		File old = new File(dir, "error_earlier.log");
		// One log line in the backtick-separated layout, followed by a line that is not a log
		// line.
		String line = "Tag`method`0`1`an earlier error`token";
		Files.write(old.toPath(), (line + "\nnot a log line\n").getBytes(StandardCharsets.UTF_8));
		File big = new File(dir, "error_big.log");
		// 512 × 1000 + 1 = 512001 bytes.
		Files.write(big.toPath(), new byte[512 * 1000 + 1]);
		host.server.setClientConfig("log", new JSONObject().put("size", 10).put("upload", 1).put("level", 1));
		initOk();
		// Both uploads must arrive and the earlier log be deleted.
		assertTrue("nothing uploaded", await(() -> host.server.uploadedLogs().size() == 2 && !old.exists()));
		List<String> contents = new ArrayList<String>();
		for (JSONObject upload : host.server.uploadedLogs()) {
			assertEquals(1, upload.getInt("level"));
			contents.add(upload.getString("content"));
		}
		// The valid line comes back with a CRLF ending; the junk line is not part of that upload.
		assertTrue(contents.contains(line + "\r\n"));
		// The oversized file's upload reports its length of 512001.
		assertTrue(contents.toString(), contents.stream().anyMatch(c -> c.contains("文件长度为：512001")));
		assertFalse(big.exists());
	}

	// ---- script engine

	@Test
	public void retinaSwitchStartsTheScriptEngineWhichReportsNotEnabled() {
		host.server.setClientConfig("retinaSwitch", 1);
		initOk();
		// The switch from the config reaches RetinaCtrl.enabled by the time Init answers.
		assertTrue(RetinaCtrl.enabled);
		assertTrue(await(() -> logged("RetinaCtrl", "视网膜初始化失败")));
	}

	// ---- helpers: the player's and the system's part

	private void initOk() {
		initOk(host.initArgs());
	}

	private void initOk(Bundle args) {
		host.invoke(Commands.InitSdk, args);
		// Polls with the local await, so intents for other apps are drained while waiting, then
		// requires code 0.
		assertTrue("no init answer", await(() -> host.find("InitSdk") != null));
		assertEquals(0, host.find("InitSdk").code);
	}

	private static boolean logged(String tag, String text) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			// Substring match on any message under the tag; null messages are skipped.
			if (item.msg != null && item.msg.contains(text)) {
				return true;
			}
		}
		return false;
	}

	/** Plays the system's view of this process: in the foreground or not. */
	private void setForeground(boolean foreground) {
		// Replaces the process list with one entry for this package and pid, so the SDK sees only
		// this process and its importance.
		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
				host.app.getPackageName(), android.os.Process.myPid(), null);
		process.importance = foreground ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
				: ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
		shadowOf((ActivityManager) host.app.getSystemService(Context.ACTIVITY_SERVICE))
				.setProcesses(Collections.singletonList(process));
	}

	private int initAnswers() {
		synchronized (host) {
			// Counts InitSdk answers under the host lock that guards calls.
			return (int) host.calls.stream().filter(c -> c.source.equals("InitSdk")).count();
		}
	}

	/** The bundled resource project with one more file. */
	private byte[] resourcePackage(String extraPath, String extraContent) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// The zip is finished only when the try block closes out, so toByteArray must come after
		// it.
		try (ZipInputStream in = new ZipInputStream(host.app.getAssets().open("ucgamesdk/ui/UC.zip"));
				ZipOutputStream out = new ZipOutputStream(bytes)) {
			for (ZipEntry entry; (entry = in.getNextEntry()) != null;) {
				// Each asset entry is copied by name only, with no size or time, then the extra
				// entry is appended.
				out.putNextEntry(new ZipEntry(entry.getName()));
				in.transferTo(out);
			}
			out.putNextEntry(new ZipEntry(extraPath));
			out.write(extraContent.getBytes(StandardCharsets.UTF_8));
		}
		return bytes.toByteArray();
	}

	/** Plays the system's download provider, so that the SDK finds a download manager. */
	public static class Downloads extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// An empty cursor with only an _id column; every write method does nothing.
			return new MatrixCursor(new String[] { "_id" });
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/**
	 * Like host.pump, but first takes the intents for other apps (no component) off the queue,
	 * which the harness does not expect, keeping the SdkActivity ones for it.
	 */
	private void pump() {
		// The main looper is idled 100 ms of virtual time before the queue of started activities
		// is drained.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		List<Intent> keep = new ArrayList<Intent>();
		Intent next;
		// Intents without a component go to opened; the rest are kept in order.
		while ((next = shadowOf(host.app).getNextStartedActivity()) != null) {
			(next.getComponent() == null ? opened : keep).add(next);
		}
		for (Intent intent : keep) {
			// Kept intents are started again so host.pump finds them as before.
			host.app.startActivity(intent);
		}
		host.pump();
	}

	private boolean await(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + WAIT;
		// Polls until WAIT ms of real time pass; each round pumps first, so the condition sees the
		// latest idle's effects.
		while (System.currentTimeMillis() < end) {
			pump();
			if (condition.getAsBoolean()) {
				return true;
			}
			// Sleeps 10 ms between polls.
			SystemClock.sleep(10);
		}
		return false;
	}

	private ShadowDownloadManager downloads() {
		return shadowOf((DownloadManager) host.app.getSystemService(Context.DOWNLOAD_SERVICE));
	}

	private static ShadowDownloadManager.ShadowRequest shadowDownload(DownloadManager.Request request) {
		return Shadow.extract(request);
	}

	/** The id of the download the SDK enqueued last. */
	private long awaitDownload() {
		// Waits for any request, then takes the largest id the query returns.
		assertTrue("no download enqueued", await(() -> downloads().getRequestCount() > 0));
		// Stays -1 if the cursor holds no rows.
		long id = -1;
		try (Cursor c = ((DownloadManager) host.app.getSystemService(Context.DOWNLOAD_SERVICE))
				.query(new DownloadManager.Query())) {
			while (c.moveToNext()) {
				id = Math.max(id, c.getLong(c.getColumnIndex(DownloadManager.COLUMN_ID)));
			}
		}
		return id;
	}

	/** Plays the download manager: fetches the file over HTTP into the destination and reports the end. */
	private File playDownload(long id, int status) throws Exception {
		ShadowDownloadManager.ShadowRequest download = shadowDownload(downloads().getRequest(id));
		// Only a successful status fetches the file and sets both sizes to its length; a failed
		// one just sets the status.
		if (status == DownloadManager.STATUS_SUCCESSFUL) {
			File target = new File(download.getDestination().getPath());
			target.getParentFile().mkdirs();
			try (InputStream in = new URL(download.getUri().toString()).openStream();
					OutputStream out = new FileOutputStream(target)) {
				in.transferTo(out);
			}
			download.setTotalSize(target.length());
			download.setBytesSoFar(target.length());
		}
		download.setStatus(status);
		// The completion broadcast carries the id so the SDK can match it to its request.
		Intent complete = new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
		complete.putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id);
		host.app.sendBroadcast(complete);
		pump();
		// The destination is returned even when nothing was written there.
		return new File(download.getDestination().getPath());
	}

	/** The latest shown dialog once it shows the text. */
	private Dialog awaitDialog(String text) {
		// Accepts only a showing UpdateGameDialog containing the text as a substring.
		boolean shown = await(() -> {
			Dialog d = ShadowDialog.getLatestDialog();
			return d instanceof UpdateGameDialog && d.isShowing() && find(d.getWindow().getDecorView(), text) != null;
		});
		Dialog latest = ShadowDialog.getLatestDialog();
		// On timeout the message lists the latest dialog's texts, or null when none.
		assertTrue("no dialog showing " + text + ": " + (latest == null ? null : texts(latest.getWindow().getDecorView())), shown);
		return latest;
	}

	private void click(Dialog dialog, String text) {
		View view = find(dialog.getWindow().getDecorView(), text);
		assertNotNull("no " + text, view);
		view.performClick();
		pump();
	}

	private void closeDialog(Dialog dialog) {
		// A back key-up sent straight to the dialog.
		dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		pump();
	}

	private static View find(View view, String text) {
		// Substring match, depth-first, first hit.
		if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
			return view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = find(group.getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static String texts(View view) {
		if (view instanceof TextView) {
			// Each TextView's text ends in '|'; a TextView's own children are not visited.
			return ((TextView) view).getText() + "|";
		}
		StringBuilder sb = new StringBuilder();
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				sb.append(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return sb.toString();
	}

	private static byte[] bytes(int n) {
		byte[] b = new byte[n];
		// Seeded with n, so the same size always gives the same bytes.
		new Random(n).nextBytes(b);
		return b;
	}
}
