package cn.uc.gamesdk.lib.consts;

/**
 * The screen orientation the game passes at init, by ordinal.
 */
public enum UCOrientation {
	PORTRAIT, LANDSCAPE;

	/**
	 * The orientation with the given ordinal; PORTRAIT for unknown values.
	 */
	public static UCOrientation valueOf(int v) {
		// Only 1 gives LANDSCAPE. Any other int, such as 2 or -1, gives PORTRAIT.
		return v == LANDSCAPE.ordinal() ? LANDSCAPE : PORTRAIT;
	}
}
