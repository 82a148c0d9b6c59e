package cn.uc.gamesdk.lib.net;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The result of one call to the SDK server: code, message, data and the raw body. Code 1 is
 * success; the client makes -3 (no network), -11 (cancelled) and 99 (no or unreadable answer)
 * itself.
 */
public class ApiResponse {

	/** 成功 */
	private static final int CODE_SUCCESS = 1;
	/** 服务器返回：未登录或sid失效 */
	private static final int CODE_SID_INVALID = 11;
	/** 只有消息、没有具体错误码的失败 */
	private static final int CODE_FAILURE = 0;

	/**
	 * Volatile so that a callback set on one thread is seen by the worker threads making calls;
	 * null means none.
	 */
	private static volatile ApiCallback globalCallback = null;

	private final int code;
	private final String message;
	private final Object data;
	private final String raw;
	private final JSONObject json;

	/**
	 * The login flags read from the data: open and isOpen both tell whether the game is open.
	 */
	public static class Flags {
		/**
		 * The constructor always gives both fields the same value. Because they are public, a
		 * caller can still make them differ.
		 */
		public boolean open;
		public boolean isOpen;

		Flags(boolean open) {
			this.open = open;
			this.isOpen = open;
		}
	}

	private ApiResponse(int code, String message, Object data, String raw, JSONObject json) {
		this.code = code;
		// getMessage() never returns null, because a null msg becomes "".
		this.message = message == null ? "" : message;
		this.data = data;
		// raw and json are null for responses made locally (of, success); getRawResponse() turns
		// null into "".
		this.raw = raw;
		this.json = json;
	}

	/**
	 * Builds the response from the body `{"code": int, "msg": string, "data": object}`, or null
	 * when the body is not such an object.
	 */
	static ApiResponse parse(String body) {
		JSONObject json;
		try {
			// A body that is not JSON, has no "code", or has a code that is not an int gives null,
			// which the client turns into 99.
			json = new JSONObject(body);
		} catch (JSONException e) {
			return null;
		}
		if (!json.has("code")) {
			return null;
		}
		int code;
		try {
			code = json.getInt("code");
		} catch (JSONException e) {
			return null;
		}
		Object data = json.opt("data");
		// JSON null for data becomes Java null, so getDataObject() never returns the
		// JSONObject.NULL sentinel.
		if (data == JSONObject.NULL) {
			data = null;
		}
		// A missing "msg" gives "". raw keeps the exact body text.
		return new ApiResponse(code, json.optString("msg", ""), data, body, json);
	}

	static ApiResponse of(int code, String msg) {
		return new ApiResponse(code, msg, null, null, null);
	}

	/**
	 * Hands the response to the global callback, if one is set.
	 */
	static void notifyGlobal(ApiResponse response) {
		// Read once into a local, so a concurrent setGlobalCallback(null) between the check and
		// the call cannot cause a NullPointerException.
		ApiCallback cb = globalCallback;
		if (cb != null) {
			cb.onResponse(response);
		}
	}

	/**
	 * Pass null to stop notifications. The callback sees every later response of every client, on
	 * whatever thread makes it.
	 */
	public static void setGlobalCallback(ApiCallback cb) {
		globalCallback = cb;
	}

	/**
	 * Made locally with code 1; getJson() is null and getRawResponse() is "".
	 */
	public static ApiResponse success(JSONObject data, String msg) {
		return new ApiResponse(CODE_SUCCESS, msg, data, null, null);
	}

	public static ApiResponse error(String msg) {
		return of(CODE_FAILURE, msg);
	}

	public static ApiResponse error(int code, String msg) {
		return of(code, msg);
	}

	public static ApiResponse errorMessage(String msg) {
		return of(CODE_FAILURE, msg);
	}

	public static ApiResponse errorWithMessage(String msg) {
		return of(CODE_FAILURE, msg);
	}

	public static ApiResponse plainFailure(String msg) {
		return of(CODE_FAILURE, msg);
	}

	public static ApiResponse failure(int code, String msg) {
		return of(code, msg);
	}

	public static ApiResponse fromError(int code, String msg) {
		return of(code, msg);
	}

	public static ApiResponse create(int code, String msg) {
		return of(code, msg);
	}

	public static ApiResponse withCode(int code, String msg) {
		return of(code, msg);
	}

	/**
	 * Only code 1 counts; 11 from the server and -3, -11 and 99 from the client are all failures.
	 */
	public boolean isSuccess() {
		return code == CODE_SUCCESS;
	}

	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	/**
	 * @return the data object, or null when the answer has none (or it is not an object)
	 */
	public JSONObject getData() {
		return data instanceof JSONObject ? (JSONObject) data : null;
	}

	public JSONObject getDataJson() {
		return getData();
	}

	public JSONObject getJsonData() {
		return getData();
	}

	/**
	 * @return the data as the server sent it (object, array or value), or null
	 */
	public Object getDataObject() {
		return data;
	}

	/**
	 * @return the whole parsed body, or null for a response the client made itself
	 */
	public JSONObject getJson() {
		return json;
	}

	/**
	 * @return the JS-facing object {code, msg, data, success}
	 */
	public JSONObject toJson() {
		JSONObject result = new JSONObject();
		try {
			result.put("code", code);
			result.put("msg", message);
			// A null data leaves out the "data" key, because org.json's put removes a key on null.
			result.put("data", data);
			result.put("success", isSuccess());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	public JSONObject toResultData() {
		return toJson();
	}

	public JSONObject getResponseJson() {
		return toJson();
	}

	/**
	 * @return the body text as received, or "" for a response the client made itself
	 */
	public String getRawResponse() {
		return raw == null ? "" : raw;
	}

	public String getRawBody() {
		return getRawResponse();
	}

	public String getRawData() {
		return getRawResponse();
	}

	public String getResponseString() {
		return getRawResponse();
	}

	public String getResponseText() {
		return getRawResponse();
	}

	/**
	 * @return true when the login data marks the game as in alpha test (data "isAlpha" non-zero)
	 */
	public boolean isAlpha() {
		JSONObject d = getData();
		// A missing or non-numeric value gives 0 and so false; any non-zero number, e.g. 2, counts
		// as true.
		return d != null && d.optInt("isAlpha", 0) != 0;
	}

	/**
	 * @return false only when the login data marks the game as not open (data "isOpen" 0)
	 */
	public boolean isOpen() {
		JSONObject d = getData();
		// With no data object at all, e.g. a -3 response, the game counts as open.
		return d == null || d.optInt("isOpen", 1) != 0;
	}

	/**
	 * @return true when the server answered "not logged in / sid invalid"
	 */
	public boolean isSidInvalid() {
		return code == CODE_SID_INVALID;
	}

	public Flags getFlags() {
		// Each call returns a new Flags, so writing to its public fields does not affect later
		// calls.
		return new Flags(isOpen());
	}

	public Flags getLoginSwitch() {
		return getFlags();
	}

	public Flags getSwitchInfo() {
		return getFlags();
	}

	public Flags getLoginState() {
		return getFlags();
	}

	public Flags getGameInfo() {
		return getFlags();
	}
}
