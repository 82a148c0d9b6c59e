package cn.uc.gamesdk.lib.config;

/**
 * Version and naming constants of the SDK.
 */
public class AppConfig {

	/** The host's app name, set at register; sent URL-encoded in client_info. */
	public static String appName = "";

	/** The SDK version sent to the web pages as "ve". */
	public static String version = "4.0.6";

	/** The "fr" value sent to the web pages. */
	public static String fr = "android";

	/** Module tag of the core, used in coded reports. */
	public static String coreVersion = "core_4.0.6";

	/** Module tag used in coded reports. */
	public static String module = "core_4.0.6";

	/** Module tag used in coded reports. */
	public static final String LOG_CHANNEL = "core_4.0.6";

	/** The version of the resources currently in use. */
	public static String resVersion = "1.0.0";

	/** The resource version this code expects; the built-in entry.xml must carry the same "ve". */
	public static String resourceVersion = "1.0.0";

	/** Version text shown on the launcher view. */
	public static String versionName = "4.0.6";
}
