package cn.uc.gamesdk.lib.consts;

/**
 * Which login UI to use, as sent by the game and the server by ordinal. Reordering changes the
 * meaning of those ints.
 */
public enum UCLoginFaceType {
	DEFAULT, USE_STANDARD, USE_WIDGET;

	/**
	 * The type with the given ordinal; DEFAULT for unknown values.
	 */
	public static UCLoginFaceType valueOf(int v) {
		UCLoginFaceType[] types = values();
		if (v >= 0 && v < types.length) {
			return types[v];
		}
		// For example, -1 or 3 gives DEFAULT.
		return DEFAULT;
	}
}
