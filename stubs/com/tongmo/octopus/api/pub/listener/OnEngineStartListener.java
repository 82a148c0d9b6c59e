package com.tongmo.octopus.api.pub.listener;

/**
 * Stand-in for outside code: the start listener of a third-party script engine.
 */
public interface OnEngineStartListener {

	/**
	 * @param errorCode 0 = started, anything else = a start error
	 */
	void onEngineStarted(int errorCode);
}
