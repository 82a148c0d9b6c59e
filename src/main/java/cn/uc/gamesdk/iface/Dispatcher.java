package cn.uc.gamesdk.iface;

import android.content.Context;
import android.os.Bundle;

import cn.uc.gamesdk.iface.Listener.SdkCallbackListener;

import java.util.HashMap;

/**
 * Base of a module's dispatcher: keeps what the front registered with it, the application
 * context, the listener that answers the module's requests and the other modules by command.
 */
public abstract class Dispatcher implements IDispatcher {

	protected Context context;
	protected String dispatcherPriority;
	private SdkCallbackListener<Bundle, Bundle> sdkCallbackListener;
	private HashMap<Commands, IDispatcher> callApis;

	/**
	 * register must run before getDispatcher, or callApis is still null. A second call replaces
	 * all four values.
	 */
	public void register(Context context, String dispatcherPriority,
			SdkCallbackListener<Bundle, Bundle> cb, HashMap<Commands, IDispatcher> callApis) {
		this.context = context;
		this.dispatcherPriority = dispatcherPriority;
		this.sdkCallbackListener = cb;
		this.callApis = callApis;
	}

	public SdkCallbackListener<Bundle, Bundle> getSdkCallbackListener() {
		return sdkCallbackListener;
	}

	/**
	 * @return the module registered for the command, or null if none is
	 */
	public IDispatcher getDispatcher(Commands command) {
		// Callers must handle null: not every command has a registered module.
		return callApis.get(command);
	}
}
