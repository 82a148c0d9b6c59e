package com.tongmo.octopus.api.pub;

import android.content.Context;

import com.tongmo.octopus.api.pub.listener.CustomInfoGettable;
import com.tongmo.octopus.api.pub.listener.OnEngineStartListener;
import com.tongmo.octopus.api.pub.listener.OnInitListener;

/**
 * Stand-in for outside code: a third-party script engine that is not part of this project. It
 * reports that initialisation failed and that the engine is not enabled, so the feature that
 * uses it stays off; the other calls do nothing.
 */
public class ScriptEngine {

	/**
	 * Answers the listener at once with state 1 (failed).
	 */
	public static void init(Context context, ClassLoader loader, String productKey, OnInitListener listener, String sdkName) {
		if (listener != null) {
			listener.onInited(1);
		}
	}

	/**
	 * Answers the listener at once with a non-zero error code (not started).
	 */
	public static void start(int timeout, OnEngineStartListener listener, CustomInfoGettable infoGetter) {
		if (listener != null) {
			listener.onEngineStarted(1);
		}
	}

	public static boolean isEngineEnable() {
		return false;
	}

	public static void initRetina() {
	}

	public static void startRetina(String appId) {
	}

	public static void stopRetina(String appId) {
	}

	public static void destroyRetina() {
	}

	public static void destroy() {
	}
}
