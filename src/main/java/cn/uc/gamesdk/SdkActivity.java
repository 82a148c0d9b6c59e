package cn.uc.gamesdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import cn.uc.gamesdk.core.CoreDispatcher;
import cn.uc.gamesdk.iface.Commands;
import cn.uc.gamesdk.iface.IActivityControl;
import cn.uc.gamesdk.iface.Listener.SdkCallbackListener;
import cn.uc.gamesdk.lib.global.GlobalVars;

/**
 * The SDK's own activity, started by the front when the core asks for one. It hands the intent's
 * "data" Bundle to the core and reports its events to the listener the core sets. It saves the
 * session globals with its instance state and hands them back to the core as "state" when it is
 * created again.
 */
public class SdkActivity extends Activity implements IActivityControl {

	private SdkCallbackListener<Boolean, Bundle> listener;

	@Override
	public void setListener(SdkCallbackListener<Boolean, Bundle> listener) {
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A null state means a fresh start or a new request. A non-null state means the activity
		// is being rebuilt from saved state.
		if (savedInstanceState == null) {
			attach(getIntent());
		} else {
			// Created again after the process was lost: the core puts back the session and closes.
			Bundle data = new Bundle();
			data.putBundle("state", savedInstanceState);
			CoreDispatcher.getInstance().invoke(Commands.ActivityCallback, data, this, null);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The saved session globals are what onCreate hands back to the core under "state".
		GlobalVars.save(outState);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// This updates the intent so that later getIntent calls see the new request and not the
		// first one.
		setIntent(intent);
		attach(intent);
	}

	private void attach(Intent intent) {
		// Without a "data" extra, the core gets a null Bundle.
		CoreDispatcher.getInstance().invoke(Commands.ActivityCallback, intent.getBundleExtra("data"), this, null);
	}

	private Object fire(int event, Bundle data) {
		// Events fired before the core has set a listener are dropped.
		return listener == null ? null : listener.callback(event, data);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Event numbers: 9 resume, 10 pause, 8 stop, 7 low memory, 11 key down, 13 activity
		// result.
		fire(9, null);
	}

	@Override
	protected void onPause() {
		super.onPause();
		fire(10, null);
	}

	@Override
	protected void onStop() {
		super.onStop();
		fire(8, null);
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		fire(7, null);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Bundle data = new Bundle();
		data.putInt("keyCode", keyCode);
		data.putParcelable("keyEvent", event);
		// Only a Boolean.TRUE answer consumes the key. Null or any other answer falls through to
		// the default handling, such as back closing the activity.
		return Boolean.TRUE.equals(fire(11, data)) || super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Bundle result = new Bundle();
		result.putInt("requestCode", requestCode);
		result.putInt("resultCode", resultCode);
		// The data intent may be null, for example when the result is a cancel.
		result.putParcelable("data", data);
		fire(13, result);
	}
}
