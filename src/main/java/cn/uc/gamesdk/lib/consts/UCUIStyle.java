package cn.uc.gamesdk.lib.consts;

/**
 * The UI style reported to the web pages.
 */
public enum UCUIStyle {
	/**
	 * Reordering changes each constant's ordinal.
	 */
	STANDARD, SIMPLE
}
