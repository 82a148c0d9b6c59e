package cn.uc.gamesdk.core.view.widget.loginwidget.logininfo;

import cn.uc.gamesdk.lib.global.LoginVo;
import cn.uc.gamesdk.lib.net.ApiResponse;

/**
 * The result listener of a login-widget request (login, register, password change, login-info
 * setup). response and loginVo may be null.
 */
public abstract class LoginCallback {

	/**
	 * Means the request itself went through. The response code may still report a failed login.
	 */
	public abstract void onSuccess(ApiResponse response, LoginVo loginVo);

	public abstract void onFailure(ApiResponse response, LoginVo loginVo);
}
