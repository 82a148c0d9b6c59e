package cn.uc.gamesdk.lib.consts;

/**
 * The log level the game passes at init, by ordinal: messages below the level are not printed.
 */
public enum UCLogLevel {
	/**
	 * The ordinal is the int the game passes: 0 is DEBUG, up to 3 for ERROR. Reordering changes
	 * that mapping.
	 */
	DEBUG, INFO, WARN, ERROR;

	/**
	 * The level with the given ordinal; ERROR for values out of range.
	 */
	public static UCLogLevel fromValue(int value) {
		UCLogLevel[] levels = values();
		if (value >= 0 && value < levels.length) {
			return levels[value];
		}
		// For example, -1 or 7 gives ERROR.
		return ERROR;
	}
}
