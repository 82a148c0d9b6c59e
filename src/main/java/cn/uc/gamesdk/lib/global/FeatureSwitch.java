package cn.uc.gamesdk.lib.global;

import cn.uc.gamesdk.lib.config.SwitchConfig;

/**
 * The game's feature switches from its init parameters, plus a static lookup of the server's
 * named switches.
 */
public class FeatureSwitch {

	/**
	 * Both switches are false until init sets them.
	 */
	private boolean enablePayHistory;
	private boolean enableUserChange;

	public FeatureSwitch() {
	}

	public void setEnablePayHistory(boolean b) {
		enablePayHistory = b;
	}

	public boolean isEnablePayHistory() {
		return enablePayHistory;
	}

	public void setEnableUserChange(boolean b) {
		enableUserChange = b;
	}

	public boolean isEnableUserChange() {
		return enableUserChange;
	}

	/**
	 * Whether a named switch of the system config is on.
	 */
	public static boolean isOn(String switchName) {
		// This ignores the instance fields and reads only the server config.
		return SwitchConfig.isOn(switchName);
	}
}
