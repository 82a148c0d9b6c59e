package cn.uc.gamesdk.lib.net.tenrai;

import java.util.ArrayList;
import java.util.List;

/**
 * The host-resolution settings of system.config: the SDK's own domains ("tenrai") and
 * tenraiConfig{cacheTimeout, ipCount}; -1 means not configured.
 */
public class TenraiConfig {

	/** The domains that TenraiHelper resolves ahead of use. */
	public static List<String> domains = new ArrayList<String>();

	/**
	 * Held statically for the process; the setters overwrite with no range check, so any int,
	 * including -1, can be set.
	 */
	private static int cacheTimeout = -1;

	private static int ipCount = -1;

	public static void setCacheTimeout(int timeout) {
		cacheTimeout = timeout;
	}

	public static void setIpCount(int count) {
		ipCount = count;
	}
}
