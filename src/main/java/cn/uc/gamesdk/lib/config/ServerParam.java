package cn.uc.gamesdk.lib.config;

/**
 * The opaque "svrParam" string the message server returns; it is sent back with the next request.
 */
public class ServerParam {

	private static String svrParam = "";

	public static synchronized String get() {
		return svrParam;
	}

	public static synchronized void set(String value) {
		// Null is stored as "", so get never returns null.
		svrParam = value == null ? "" : value;
	}
}
