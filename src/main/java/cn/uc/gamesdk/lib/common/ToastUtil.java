package cn.uc.gamesdk.lib.common;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.os.SystemClock;
import android.widget.Toast;

import cn.uc.gamesdk.lib.global.GlobalVars;

/**
 * The SDK's app-environment helper: toasts on the main thread, the application context and its
 * assets, foreground and activity state, memory and storage checks.
 * <p>
 * Activity state is tracked with ActivityLifecycleCallbacks, registered on the Application the
 * first time this class obtains the context.
 */
public class ToastUtil {

	/**
	 * A long, so mb * MB is computed in long and a large int argument does not overflow.
	 */
	private static final long MB = 1024L * 1024L;
	/** How long a short toast stays on screen. */
	private static final long TOAST_SHORT_MILLIS = 2000L;
	/** Whether the SDK views are finished when the game goes to the background. */
	private static final boolean FINISH_ON_BACKGROUND = false;

	private static boolean trackingRegistered = false;
	/** True once any lifecycle event was received. */
	private static volatile boolean lifecycleSeen = false;
	private static volatile Activity resumedActivity = null;
	/**
	 * The callbacks only ever set this to true; a later return to the background does not clear
	 * it.
	 */
	private static volatile boolean started = false;
	private static volatile long toastShownUntil = 0L;

	private static final Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
		@Override
		public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		}

		@Override
		public void onActivityStarted(Activity activity) {
			lifecycleSeen = true;
			started = true;
		}

		@Override
		public void onActivityResumed(Activity activity) {
			lifecycleSeen = true;
			started = true;
			resumedActivity = activity;
		}

		@Override
		public void onActivityPaused(Activity activity) {
			lifecycleSeen = true;
			// Clears only when the paused activity is the recorded one, so a late pause of an
			// older activity does not clear the newer one.
			if (resumedActivity == activity) {
				resumedActivity = null;
			}
		}

		@Override
		public void onActivityStopped(Activity activity) {
		}

		@Override
		public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
		}

		@Override
		public void onActivityDestroyed(Activity activity) {
			if (resumedActivity == activity) {
				resumedActivity = null;
			}
		}
	};

	private static synchronized void ensureTracking(Context context) {
		// A null context sets no flag, so a later call tries to register again.
		if (trackingRegistered || context == null) {
			return;
		}
		Context app = context.getApplicationContext();
		if (app instanceof Application) {
			// Set before isForeground, which calls getContext and so this method again. The
			// reentrant lock lets that call in, and this flag makes it return at once. When the
			// context is not an Application, nothing is registered and every call tries again.
			trackingRegistered = true;
			// An activity shown before registration counts as started.
			started = isForeground();
			((Application) app).registerActivityLifecycleCallbacks(lifecycleCallbacks);
		}
	}

	// ---- toasts

	public static void show(final String msg) {
		final Context context = getContext();
		if (context == null || msg == null || msg.length() == 0) {
			return;
		}
		// The end time is set when the toast is requested, not when the posted toast appears, so
		// isShowing is an estimate. Toasts shown elsewhere are not counted.
		toastShownUntil = SystemClock.uptimeMillis() + TOAST_SHORT_MILLIS;
		// Posted through the global handler so show can be called from any thread.
		GlobalVars.globalHandler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	public static void showToast(String msg) {
		show(msg);
	}

	/**
	 * A toast can be shown when there is a context and the game is in the foreground.
	 */
	public static boolean canShow() {
		return getContext() != null && isForeground();
	}

	/**
	 * Whether a toast shown by this class is still on screen.
	 */
	public static boolean isShowing() {
		// uptimeMillis does not advance during deep sleep.
		return SystemClock.uptimeMillis() < toastShownUntil;
	}

	// ---- context and assets

	public static Context getContext() {
		Context context = GlobalVars.context;
		if (context == null) {
			return null;
		}
		ensureTracking(context);
		// The application context is preferred, so no activity is held by the callers.
		return context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public static Context getAppContext() {
		return getContext();
	}

	public static AssetManager getAssets() {
		// Like the other getters below, this needs GlobalVars.context to be set, since getContext
		// returns null otherwise.
		return getContext().getAssets();
	}

	public static AssetManager getAssetManager() {
		return getAssets();
	}

	public static InputStream openAsset(String assetPath) throws IOException {
		return getAssets().open(assetPath);
	}

	/**
	 * A per-app key: the hex MD5 of the package name.
	 */
	public static String getEncryptKey() {
		String packageName = getContext().getPackageName();
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			// The UnsupportedEncodingException this can throw is an IOException, which is caught
			// below.
			byte[] bytes = digest.digest(packageName.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : bytes) {
				// Two hex digits per byte, so the key is always 32 characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	// ---- memory and storage

	private static ActivityManager.MemoryInfo readMemoryInfo() {
		ActivityManager am = (ActivityManager) getContext().getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(info);
		return info;
	}

	public static String getMemoryInfo() {
		ActivityManager.MemoryInfo info = readMemoryInfo();
		Runtime rt = Runtime.getRuntime();
		return "availMem=" + info.availMem / MB + "MB, lowMemory=" + info.lowMemory + ", heapFree="
				+ (rt.maxMemory() - rt.totalMemory() + rt.freeMemory()) / MB + "MB";
	}

	/**
	 * Whether the available RAM is at least the given MB.
	 */
	public static boolean hasEnoughMemory(int mb) {
		// For example, 100 asks for at least 104857600 bytes.
		return readMemoryInfo().availMem >= mb * MB;
	}

	private static long availableBytes(File dir) {
		StatFs stat = new StatFs(dir.getPath());
		// Product of available blocks and block size; the long variants avoid overflow on large
		// volumes.
		return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
	}

	/**
	 * Whether the external storage has at least the given MB free; false when it is not mounted.
	 */
	public static boolean hasEnoughSdCard(int mb) {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return false;
		}
		return availableBytes(Environment.getExternalStorageDirectory()) >= mb * MB;
	}

	/**
	 * Whether the app's internal storage has at least the given MB free.
	 */
	public static boolean hasEnoughSpace(int mb) {
		return availableBytes(getContext().getFilesDir()) >= mb * MB;
	}

	// ---- foreground state

	/**
	 * Whether the game's process is the foreground process.
	 */
	public static boolean isForeground() {
		Context context = getContext();
		if (context == null) {
			return false;
		}
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		// getRunningAppProcesses can return null, which counts as not foreground.
		if (processes == null) {
			return false;
		}
		int pid = android.os.Process.myPid();
		for (ActivityManager.RunningAppProcessInfo process : processes) {
			if (process.pid == pid) {
				// Only IMPORTANCE_FOREGROUND counts; a visible but not foreground process gives
				// false.
				return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
			}
		}
		return false;
	}

	public static boolean isAppForeground() {
		return isForeground();
	}

	public static boolean isInForeground() {
		return isForeground();
	}

	public static boolean isInBackground() {
		return !isInForeground();
	}

	public static boolean isScreenLocked() {
		KeyguardManager km = (KeyguardManager) getContext().getSystemService(Context.KEYGUARD_SERVICE);
		return km != null && km.isKeyguardLocked();
	}

	/**
	 * True once an activity of the game has been started.
	 */
	public static boolean isStarted() {
		// Called for its side effect: it registers the lifecycle tracking if that has not happened
		// yet.
		getContext();
		return started;
	}

	/**
	 * Whether an activity of the game is resumed now. Until the first lifecycle event arrives,
	 * the foreground state of the process stands in for it.
	 */
	public static boolean isActivityResumed() {
		getContext();
		// Before any event arrives, the process foreground state decides, since resumedActivity
		// may simply not be recorded yet.
		if (!lifecycleSeen) {
			return isForeground();
		}
		return resumedActivity != null;
	}

	public static boolean needFinishOnBackground() {
		return FINISH_ON_BACKGROUND;
	}

	public static boolean isLandscape() {
		return getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}
}
