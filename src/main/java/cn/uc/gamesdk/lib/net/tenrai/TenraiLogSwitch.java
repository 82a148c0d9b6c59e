package cn.uc.gamesdk.lib.net.tenrai;

import cn.uc.gamesdk.lib.global.UniversalCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * The log switches of the host-resolution helper, by key, as system.config's openTenraiLog
 * gives them. Held in memory only.
 */
public class TenraiLogSwitch {

	private static final Map<String, Boolean> switches = new HashMap<String, Boolean>();

	/**
	 * @return true when at least one switch is on
	 */
	public static synchronized boolean isEnabled() {
		// A key set to false stays in the map but does not count; with no keys at all this is
		// false.
		return switches.containsValue(Boolean.TRUE);
	}

	public static synchronized void setEnabled(String key, boolean enabled) {
		switches.put(key, enabled);
	}

	/**
	 * Hands the current state of the switches (isEnabled) to callback with the given type as
	 * code. The switches themselves arrive with system.config.
	 */
	public static void requestSwitch(int type, UniversalCallback<Boolean> callback) {
		// The callback runs at once on the calling thread.
		if (callback != null) {
			callback.callback(type, isEnabled());
		}
	}
}
