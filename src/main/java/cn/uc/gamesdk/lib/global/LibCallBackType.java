package cn.uc.gamesdk.lib.global;

/**
 * The events the lib side sends to core through GlobalVars.libListener.
 */
public enum LibCallBackType {
	/**
	 * An event reaches the listener as the typed result argument of UniversalCallback.callback.
	 */
	ENTER_SDKUI_LOGIN, CLEAR_WEBVIEW_RAMCACHE, SYNC_UCIDHISTORY_REMOTE
}
