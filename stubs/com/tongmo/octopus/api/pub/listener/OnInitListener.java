package com.tongmo.octopus.api.pub.listener;

/**
 * Stand-in for outside code: the initialisation listener of a third-party script engine.
 */
public interface OnInitListener {

	/**
	 * @param state 0 = initialised, 1 = failed
	 */
	void onInited(int state);

	void onTimeOut();
}
