package cn.uc.gamesdk;

/**
 * The game-facing result listener: the SDK reports the outcome of a command with a result code and
 * data of the type the command names (a message String, a JSONObject, ...).
 */
public interface UCCallbackListener<T> {

	/**
	 * @param code result code of the command
	 * @param data result data
	 */
	void callback(int code, T data);
}
