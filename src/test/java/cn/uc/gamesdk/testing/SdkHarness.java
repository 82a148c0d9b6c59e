package cn.uc.gamesdk.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.net.NetworkInfo.State;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;

import cn.uc.gamesdk.GameSdk;
import cn.uc.gamesdk.SdkActivity;
import cn.uc.gamesdk.UCCallbackListener;
import cn.uc.gamesdk.iface.Commands;
import cn.uc.gamesdk.iface.Listener.SdkCallbackListener;
import cn.uc.gamesdk.lib.global.GlobalVars;
import cn.uc.gamesdk.stub.StandInServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Plays the game's and the Android system's part around the SDK: starts the stand-in server,
 * builds a game activity, creates the front, creates the SdkActivity from the intent that
 * callback 0 starts, and records every callback that comes back.
 */
public class SdkHarness {

	/** One callback: who sent it, its code and its data. */
	public static class Call {
		public final String source;
		public final int code;
		public final Object data;

		Call(String source, int code, Object data) {
			this.source = source;
			this.code = code;
			this.data = data;
		}

		@Override
		public String toString() {
			return source + " " + code + " " + data;
		}
	}

	public final StandInServer server = startServer();
	public final Application app = RuntimeEnvironment.getApplication();
	/**
	 * setup() takes the game activity through create, start and resume, so the SDK gets a resumed
	 * activity.
	 */
	public final Activity game = Robolectric.buildActivity(Activity.class).setup().get();
	public final List<Call> calls = new ArrayList<Call>();
	public ActivityController<SdkActivity> sdkActivity;
	/** Answers callback 1 (game-account login) and 2 (guest bind); null by default. */
	public SdkCallbackListener<Bundle, Bundle> gameAnswers;
	/** The device: free memory as a phone reports it (Robolectric's default is none). */
	private final boolean device = giveMemory();
	public final GameSdk sdk = new GameSdk(app, "example", new SdkCallbackListener<Bundle, Bundle>() {
		@Override
		public Object callback(int id, Object data) {
			record("front", id, data);
			// gameAnswers is read at each callback, so it can be set after the harness is built.
			return gameAnswers == null ? null : gameAnswers.callback(id, data);
		}
	});

	private boolean giveMemory() {
		// -Dsdklog also sends Robolectric's log to standard output; initArgs uses the same
		// property as the log level.
		if (System.getProperty("sdklog") != null) {
			org.robolectric.shadows.ShadowLog.stream = System.out;
		}
		ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
		// 512 << 20 = 536,870,912 bytes, 512 MiB.
		memory.availMem = 512L << 20;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
		// 100000 blocks in all, 50000 free and 50000 available, for internal and external storage
		// alike.
		ShadowStatFs.registerStats(app.getFilesDir(), 100000, 50000, 50000);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
		return true;
	}

	private static StandInServer startServer() {
		try {
			return StandInServer.start(0);
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Synchronized with find and nextStart, because callbacks can be recorded from threads other
	 * than the test thread.
	 */
	public synchronized void record(String source, int code, Object data) {
		Call call = new Call(source, code, data);
		calls.add(call);
		System.out.println("callback: " + call);
	}

	/** A game listener that records what the SDK answers a command with. */
	public <T> UCCallbackListener<T> listener(final String command) {
		return new UCCallbackListener<T>() {
			@Override
			public void callback(int code, T data) {
				record(command, code, data);
			}
		};
	}

	public Bundle invoke(Commands command, Bundle args) {
		// Pumps before returning, so that main-looper work and any activity the call started are
		// handled before the test reads results.
		Bundle result = sdk.invoke(command, args, game, listener(command.name()));
		pump();
		return result;
	}

	/** InitSdk as a game sends it, pointing the SDK at the stand-in server. */
	public Bundle initArgs() {
		Bundle debug = new Bundle();
		debug.putString("debugHost", server.getUrl());
		Bundle gameParam = new Bundle();
		gameParam.putInt("cpId", 1);
		gameParam.putInt("gameId", 1);
		gameParam.putInt("serverId", 1);
		gameParam.putBundle("debugConfig", debug);
		Bundle args = new Bundle();
		// A -Dsdklog that is not a number gives the default 2.
		args.putInt("logLevel", Integer.getInteger("sdklog", 2));
		args.putInt("orientation", 0);
		args.putBoolean("debugMode", false);
		args.putBundle("gameParam", gameParam);
		return args;
	}

	/** Runs the main looper for 100 ms of its clock and plays the system's part for each activity the SDK started. */
	public void pump() {
		// Advances the paused main looper's clock by 100 ms and runs the tasks that fall due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		Intent next;
		while ((next = shadowOf(app).getNextStartedActivity()) != null) {
			// Intents for other activities are taken off the queue and dropped.
			if (next.getComponent() == null || !SdkActivity.class.getName().equals(next.getComponent().getClassName())) {
				continue;
			}
			// A new SdkActivity is built only when none exists or the last one is finishing;
			// otherwise the intent goes to the running one as onNewIntent.
			if (sdkActivity == null || sdkActivity.get().isFinishing()) {
				sdkActivity = Robolectric.buildActivity(SdkActivity.class, next).setup();
			} else {
				sdkActivity.newIntent(next);
			}
			// Runs what the new or renewed activity posted before the next started intent is read.
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Puts the device on WiFi. */
	public void useWifi() {
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
				State.CONNECTED);
		// ShadowNetworkInfo.newInstance leaves the type name unset; setting it by reflection makes
		// getTypeName answer WIFI.
		ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
	}

	/** Pumps until the condition holds; false after the timeout. */
	public boolean await(BooleanSupplier condition, long millis) {
		// The timeout is wall time, while each pump also moves the looper's clock 100 ms, so the
		// two clocks drift apart.
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			pump();
			if (condition.getAsBoolean()) {
				return true;
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				// An interrupt ends the wait at once with false, as if it had timed out.
				return false;
			}
		}
		return false;
	}

	/** The first callback from the source with that name, waiting for it. */
	public Call awaitCall(final String source, long millis) {
		// Gives null when no callback from that source came in time.
		await(() -> find(source) != null, millis);
		return find(source);
	}

	public synchronized Call find(String source) {
		for (Call call : calls) {
			if (call.source.equals(source)) {
				return call;
			}
		}
		return null;
	}

	/**
	 * The game's next start as the SDK sees it: the process's session globals are gone, the
	 * device's files stay. The game has not answered anything of the new start yet.
	 */
	public void nextStart() {
		// Only these session globals are reset; the device's files, the SDK's other state and the
		// server's accounts and sessions stay.
		GlobalVars.loginSucceeded = false;
		GlobalVars.loginSucCallback = false;
		GlobalVars.isInLogining = false;
		GlobalVars.currentSid = "";
		GlobalVars.ucid = 0;
		synchronized (this) {
			calls.clear();
		}
	}

	public void close() {
		// Stops only the server; the SDK and its activities are left as they are.
		server.stop();
	}
}
