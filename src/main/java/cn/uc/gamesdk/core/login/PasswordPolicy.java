package cn.uc.gamesdk.core.login;

/**
 * The policy for changing a random password, from the server config "randomPasswdUpdate":
 * whether the change is disabled, after how many logins to remind, and after how many to force it.
 */
public class PasswordPolicy {
	private static volatile boolean updateDisabled = false;
	private static volatile int forceCount = 12;
	private static volatile int remindCount = 6;

	public static void setUpdateDisabled(boolean disabled) {
		updateDisabled = disabled;
	}

	public static boolean isUpdateDisabled() {
		return updateDisabled;
	}

	/**
	 * Sets the number of logins after which the change is forced.
	 */
	public static void setForcePeriod(int count) {
		forceCount = count;
	}

	public static int getForceCount() {
		return forceCount;
	}

	/**
	 * Sets the number of logins after which the change is reminded.
	 */
	public static void setRemindPeriod(int count) {
		remindCount = count;
	}

	public static int getRemindCount() {
		return remindCount;
	}
}
