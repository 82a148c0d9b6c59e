package cn.uc.gamesdk.lib.net;

/**
 * The URL of the forum server that takes screenshot uploads (service forum.sdkclient).
 */
public class ServerAddress {

	public static String getUrl() {
		// Returns "" when no "forum" URL is known; a debug host overrides it.
		return ServerUrls.getUrl("forum");
	}
}
