package cn.uc.gamesdk.core;

/**
 * The game's answer to a guest-binding request (SDK callback 2): whether it succeeded and its
 * message.
 */
public class UCBindGuestResult {
	/**
	 * Until set, success is false and msg is null.
	 */
	private boolean success;
	private String msg;

	public UCBindGuestResult() {
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public boolean isSuccess() {
		return success;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getMsg() {
		return msg;
	}
}
