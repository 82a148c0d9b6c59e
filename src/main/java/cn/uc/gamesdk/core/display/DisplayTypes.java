package cn.uc.gamesdk.core.display;

/**
 * The message display types (the "disp_type" of a display mode) and which of them may show
 * several messages at once.
 */
public class DisplayTypes {

	/** A system notification: posted and done, it never closes itself. */
	private static final String NOTIFICATION = "3";

	/** A red-dot broadcast: sent and done, it never closes itself. */
	private static final String RED_DOT = "5";

	/**
	 * Returns true for the types whose messages are shown without waiting for the previous one
	 * to close (notification and red dot); tips, dialogs, float-button bubbles and float icons
	 * show one message at a time.
	 */
	public static boolean isConcurrent(String dispType) {
		// A null or unknown type returns false, so such messages are shown one at a time.
		return NOTIFICATION.equals(dispType) || RED_DOT.equals(dispType);
	}
}
