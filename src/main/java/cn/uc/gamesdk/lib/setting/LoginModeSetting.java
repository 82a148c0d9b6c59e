package cn.uc.gamesdk.lib.setting;

import cn.uc.gamesdk.lib.global.GlobalVars;
import cn.uc.gamesdk.lib.prefs.PrefUtil;

/**
 * Persists the current login mode; 0 is the own-account (password) login.
 */
public class LoginModeSetting {

	private static final String KEY_LOGIN_MODE = "login_mode";

	public static void setLoginMode(int mode) {
		// Goes to the same preferences file as AppState, under its own key.
		PrefUtil.putInt(GlobalVars.context, KEY_LOGIN_MODE, mode);
	}
}
