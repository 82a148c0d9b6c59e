package cn.uc.gamesdk.core.view.widget.ctrl;

/**
 * A result callback between widgets and their controllers. The code is a small int defined by
 * each caller (an action, a result or a position); data is the payload and may be null.
 */
public interface Callback<T> {

	/**
	 * data may be null, so implementations check it before use.
	 */
	void onResult(T code, Object data);
}
