package cn.uc.gamesdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.uc.gamesdk.core.CoreDispatcher;
import cn.uc.gamesdk.iface.Commands;
import cn.uc.gamesdk.iface.IDispatcher;
import cn.uc.gamesdk.iface.Listener.SdkCallbackListener;
import cn.uc.gamesdk.lib.update.ResourceUpdateModule;

import java.util.HashMap;

/**
 * The SDK's front: the class a game calls. It creates and registers the core dispatcher, passes
 * each command through to it, opens the SDK's activity when the core asks for one (callback 0)
 * and hands the game-facing callbacks 1 to 4 to the listener the game gave; callback 3 (logout
 * news) also goes to the logout listener that the game sets with SetLogoutNotifyListener.
 */
public class GameSdk {

	private final Context appContext;
	private final SdkCallbackListener<Bundle, Bundle> gameListener;
	private final CoreDispatcher core;
	/** The game's logout listener (SetLogoutNotifyListener): hears each callback 3 as (status, msg). */
	private UCCallbackListener<String> logoutListener;

	/**
	 * @param gameListener answers callback 1 (game-account login {gameAccount, password} →
	 *            {loginResult, sid}) and 2 (guest bind {sid} → {isSuccess, msg}), and hears 3
	 *            (login status {status, msg}) and 4 (ucid changed {ucid}).
	 */
	public GameSdk(Context context, String appName, SdkCallbackListener<Bundle, Bundle> gameListener) {
		// The application context is kept so that the SDK never holds on to the game's activity.
		// SdkActivity is started from this context.
		this.appContext = context.getApplicationContext();
		this.gameListener = gameListener;
		// Created before anything else: several core classes read GlobalVars.context statically.
		core = new CoreDispatcher();
		HashMap<Commands, IDispatcher> callApis = new HashMap<Commands, IDispatcher>();
		callApis.put(Commands.CheckAndDownload, new ResourceUpdateModule());
		// coreListener is a field initializer, so it has been set before the constructor body
		// runs. It is never null here.
		core.register(appContext, appName, coreListener, callApis);
	}

	@SuppressWarnings("unchecked")
	public Bundle invoke(Commands command, Bundle args, Activity activity, UCCallbackListener<?> listener) {
		if (command == Commands.SetLogoutNotifyListener) {
			// The game's listener is kept for callback 3 and still passed on to the core
			// unchanged.
			logoutListener = (UCCallbackListener<String>) listener;
		}
		return core.invoke(command, args, activity, listener);
	}

	private final SdkCallbackListener<Bundle, Bundle> coreListener = new SdkCallbackListener<Bundle, Bundle>() {
		@Override
		public Object callback(int id, Object data) {
			// Callback 0 only opens SdkActivity and is never passed on to the game's listener.
			if (id == 0) {
				Intent intent = ((Bundle) data).getParcelable("intent");
				// This replaces any component already in the intent, so it always opens
				// SdkActivity.
				intent.setClass(appContext, SdkActivity.class);
				appContext.startActivity(intent);
				return null;
			}
			// The logout listener hears callback 3 first. The game listener below still receives
			// it as well.
			if (id == 3 && logoutListener != null) {
				logoutListener.callback(((Bundle) data).getInt("status"), ((Bundle) data).getString("msg"));
			}
			return gameListener.callback(id, data);
		}
	};
}
