package cn.uc.gamesdk.iface;

import android.os.Bundle;

import cn.uc.gamesdk.iface.Listener.SdkCallbackListener;

/**
 * Implemented by the activity that hosts the SDK's views: it keeps the listener the core gives it
 * and reports its own events (resume, pause, keys, activity results, ...) through it.
 */
public interface IActivityControl {

	/**
	 * The core calls this to hand over the listener the activity reports its events through.
	 */
	void setListener(SdkCallbackListener<Boolean, Bundle> listener);
}
