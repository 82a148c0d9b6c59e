package cn.uc.gamesdk.iface;

import android.app.Activity;
import android.os.Bundle;

import cn.uc.gamesdk.UCCallbackListener;

/**
 * The entry point of a module: it takes a command with its arguments and returns the result.
 */
public interface IDispatcher {

	/**
	 * @return the result Bundle, or null when the command has no immediate result
	 */
	Bundle invoke(Commands command, Bundle args, Activity activity, UCCallbackListener<?> listener);
}
