package cn.uc.gamesdk.lib.config;

import java.util.HashMap;
import java.util.Map;

/**
 * The named on/off switches of the system config, kept in memory. Before the config arrives a
 * switch reads as its server default: on, except behaviorsLogsSwitch.
 */
public class SwitchConfig {

	private static final Map<String, Boolean> switches = new HashMap<String, Boolean>();

	/**
	 * Sets a switch from the config's int value; 1 means on.
	 */
	public static synchronized void setSwitch(String name, int value) {
		// Only 1 turns the switch on. Any other value, such as 0, 2 or -1, turns it off.
		switches.put(name, value == 1);
	}

	public static synchronized void setFlag(String name, boolean on) {
		switches.put(name, on);
	}

	public static void set(String name, boolean on) {
		setFlag(name, on);
	}

	public static synchronized boolean isOn(String name) {
		Boolean on = switches.get(name);
		if (on == null) {
			// Null means the switch was never set. Names are case-sensitive, so a name in another
			// case falls to this default.
			return !"behaviorsLogsSwitch".equals(name);
		}
		return on;
	}

	public static boolean isEnabled(String name) {
		return isOn(name);
	}
}
