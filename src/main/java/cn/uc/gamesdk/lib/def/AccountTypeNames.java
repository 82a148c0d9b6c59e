/*
 * Turns an account type code into the short name written into stat keys; codes that are neither
 * listed nor in the range below fall to "unknown".
 */
package cn.uc.gamesdk.lib.def;

/**
 * Short names of the account types, used in stat keys.
 */
public class AccountTypeNames {

	public static String getName(int accountType) {
		switch (accountType) {
			case 0:
				return "uc";
			case 1:
				return "game";
			case 3:
				return "mobile";
			case 301:
				return "qq";
			case 302:
				return "alipay";
			case 303:
				return "taobao";
			case 701:
				return "4399";
			case 702:
				return "aliyun";
			default:
				// The range is 501 to 700 inclusive, so 650 gives "tp650" and 500 gives "unknown".
				if (accountType > 500 && accountType <= 700) {
					return "tp" + accountType;
				}
				return "unknown";
		}
	}
}
