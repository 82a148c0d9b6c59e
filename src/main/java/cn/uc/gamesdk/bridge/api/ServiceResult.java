package cn.uc.gamesdk.bridge.api;

import org.json.JSONObject;

/**
 * The result of a service action as the page receives it:
 * {"status":&lt;Status ordinal&gt;,"message":&lt;JSON or null&gt;,"keepCallback":&lt;boolean&gt;}.
 * OK carries a message; NO_RESULT carries none and, with keepCallback, tells the page that the
 * result will come later under the same callback id.
 */
public class ServiceResult {

	/** The status numbers the page sees are the ordinals: NO_RESULT = 0, OK = 1. */
	public enum Status {
		/**
		 * The order is the page's protocol: ordinals are the status numbers. Reordering or
		 * inserting entries changes them.
		 */
		NO_RESULT,
		OK
	}

	private final Status status;
	private final String message;
	private boolean keepCallback = false;

	public ServiceResult(Status status) {
		this(status, null);
	}

	public ServiceResult(Status status, JSONObject message) {
		this.status = status;
		// The message is stored as JSON text and spliced into getJSONString unquoted, so a missing
		// message becomes the literal null.
		this.message = message == null ? "null" : message.toString();
	}

	/** @return the ordinal of the status */
	public int getStatus() {
		return status.ordinal();
	}

	/** @return the message as JSON text ("null" when there is none) */
	public String getMessage() {
		return message;
	}

	public void setKeepCallback(boolean keepCallback) {
		this.keepCallback = keepCallback;
	}

	public boolean getKeepCallback() {
		return keepCallback;
	}

	public String getJSONString() {
		return "{\"status\":" + status.ordinal() + ",\"message\":" + message + ",\"keepCallback\":" + keepCallback + "}";
	}

	/**
	 * @return the statement that hands this result to the page's callback registered under the id
	 */
	public String toSuccessCallbackString(String callbackId) {
		// The id is quoted as a JavaScript string, so it may hold any character. For example,
		// "cb1" gives
		// bridge.callbackFromNative("cb1",{"status":1,"message":{...},"keepCallback":false});
		return "bridge.callbackFromNative(" + JSONObject.quote(callbackId) + "," + getJSONString() + ");";
	}

	@Override
	public String toString() {
		return getJSONString();
	}
}
