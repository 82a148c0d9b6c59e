package cn.uc.gamesdk.core.view.widget.ctrl;

import cn.uc.gamesdk.lib.net.ApiResponse;

/**
 * Implemented by a login widget controller that takes the result of a third-party login itself.
 */
public interface LoginResultHandler {

	/**
	 * Gets the third-party login response for this controller to finish.
	 */
	void onLoginResult(ApiResponse result);
}
