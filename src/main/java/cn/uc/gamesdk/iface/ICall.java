package cn.uc.gamesdk.iface;

import android.app.Activity;
import android.os.Bundle;

import cn.uc.gamesdk.UCCallbackListener;

/**
 * One command handler (a commander): a new instance is created for each command it serves.
 */
public interface ICall {

	/**
	 * @return the result Bundle, or null when the command has no immediate result
	 */
	Bundle call(Commands command, Bundle args, Activity activity, UCCallbackListener<?> listener);
}
