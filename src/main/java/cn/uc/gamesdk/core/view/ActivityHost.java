package cn.uc.gamesdk.core.view;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.view.WindowManager;

/**
 * The host-activity contract of an SDK view: access to the hosting activity and the lifecycle
 * events that SdkViewCtrl forwards to it.
 */
public interface ActivityHost {

	Activity getActivity();

	AssetManager getAssets();

	WindowManager getWindowManager();

	boolean isFinishing();

	void runOnUiThread(Runnable task);

	void onDestroy();

	void finish();

	void onLowMemory();

	void onNewIntent(Intent intent);

	void onPause();

	void onResume();

	void onStop();
}
