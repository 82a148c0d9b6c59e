package cn.uc.gamesdk.lib.net;

import cn.uc.gamesdk.lib.common.ParamsBuilder;
import cn.uc.gamesdk.lib.request.RequestParams;
import cn.uc.gamesdk.lib.util.net.ConnectTimeoutConfig;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Client of the SDK server. Each call POSTs `{"service": name, "data": {...}}` as JSON (UTF-8) to
 * the given URL, or to the URL ServerUrls holds for the service's scope, and parses the answer
 * `{"code", "msg", "data"}` into an ApiResponse. Calls are synchronous, never throw and never
 * return null: no connection gives -3, a cancelled call -11, no or an unreadable answer 99. The
 * last argument of every call (tag) names the calling module; it is not sent.
 */
public class ApiClient {

	/**
	 * Codes and messages of the responses the client makes itself; server codes come only from a
	 * parsed body.
	 */
	private static final int CODE_PARAM_ERROR = 10;
	private static final int CODE_NO_NETWORK = -3;
	private static final int CODE_CANCELLED = -11;
	private static final int CODE_NO_ANSWER = 99;
	private static final String MSG_PARAM_ERROR = "请求参数错误";
	private static final String MSG_NO_NETWORK = "网络连接失败，请检查您的网络设置";
	private static final String MSG_CANCELLED = "请求已取消";
	private static final String MSG_NO_ANSWER = "网络没有响应，请稍后再试";

	/** 未配置超时时使用的连接及读取超时（毫秒） */
	private static final int DEFAULT_TIMEOUT = 15000;

	/** The call each thread has in flight, so that cancel() from another thread can abort it. */
	private static final Map<Thread, Call> calls = new ConcurrentHashMap<Thread, Call>();

	/** The thread that makes this client's calls. */
	private final Thread owner;

	/**
	 * Shared between the calling thread and a cancelling thread, so both fields are volatile.
	 */
	private static class Call {
		volatile boolean cancelled = false;
		volatile HttpURLConnection connection = null;

		/**
		 * The flag is set before disconnecting. When disconnect makes the caller's I/O throw, the
		 * caller then sees cancelled and answers -11, not -3 or 99.
		 */
		void cancel() {
			cancelled = true;
			// Reads the field once, so the null check and disconnect() use the same value.
			HttpURLConnection conn = connection;
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * A client whose calls are made on the current thread; cancel() aborts the one in flight.
	 */
	public ApiClient() {
		// Because the thread is captured here, cancel() reaches only calls made on the thread that
		// built this client, not those on postAsync's new threads.
		owner = Thread.currentThread();
	}

	/**
	 * Aborts the call this client's thread has in flight; that call answers -11.
	 */
	public void cancel() {
		// With no call in flight this does nothing, and it does not affect a call that starts
		// later, since each call gets a fresh Call.
		Call call = calls.get(owner);
		if (call != null) {
			call.cancel();
		}
	}

	/**
	 * @param url
	 *            the server URL, or null for the URL of the service's scope
	 * @param jsonData
	 *            the data object as JSON text, or null for {}
	 */
	public static ApiResponse request(String url, String service, String jsonData, String tag) {
		// Null or empty text sends {}. Malformed JSON answers 10 before any connection, and the
		// global callback is not told.
		JSONObject data = null;
		if (jsonData != null && jsonData.length() > 0) {
			try {
				data = new JSONObject(jsonData);
			} catch (JSONException e) {
				return ApiResponse.of(CODE_PARAM_ERROR, MSG_PARAM_ERROR);
			}
		}
		return execute(url, service, data);
	}

	/**
	 * @param params
	 *            the data (params.toJson()), or null for {}
	 */
	public static ApiResponse request(String service, RequestParams params, String tag) {
		return execute(null, service, params == null ? null : params.toJson());
	}

	public static ApiResponse call(String service, RequestParams params, String tag) {
		return request(service, params, tag);
	}

	public static ApiResponse send(String service, RequestParams params, String tag) {
		return request(service, params, tag);
	}

	public static ApiResponse post(String url, String service, String jsonData, String tag) {
		return request(url, service, jsonData, tag);
	}

	public static ApiResponse post(String url, String service, ParamsBuilder builder, String tag) {
		return execute(url, service, builder == null ? null : builder.build());
	}

	/**
	 * @param isFile
	 *            whether the caller keeps the answer in its session cache; the call itself is the
	 *            same
	 */
	public static ApiResponse post(String url, String service, RequestParams params, boolean isFile,
			String tag) {
		return execute(url, service, params == null ? null : params.toJson());
	}

	/**
	 * Makes the call on a new thread and hands the response to cb there.
	 */
	public static void postAsync(final String service, final RequestParams params, final ApiCallback cb,
			final String tag) {
		// Each call gets a new thread, with no pool. The callbacks run on that thread, not the
		// caller's, so code that touches views must switch threads itself.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// By the time cb gets this response, the global callback has already seen it.
				ApiResponse response = request(service, params, tag);
				if (cb != null) {
					cb.onResponse(response);
				}
			}
		}).start();
	}

	public static void requestAsync(String service, RequestParams params, ApiCallback l, String tag) {
		postAsync(service, params, l, tag);
	}

	private static ApiResponse execute(String url, String service, JSONObject data) {
		// A null URL is looked up by scope, e.g. "ucid.vip.info" gives "ucid". An unknown scope
		// falls back to the "system" URL, and if that is empty too, transfer answers -3.
		if (url == null) {
			url = ServerUrls.getUrl(ServerUrls.scopeOf(service));
			if (url.length() == 0) {
				url = ServerUrls.getApiUrl();
			}
		}
		// The "data" key is always present ({} when null). A null service leaves out "service",
		// because org.json's put removes a key on null.
		JSONObject body = new JSONObject();
		try {
			body.put("service", service);
			body.put("data", data == null ? new JSONObject() : data);
		} catch (JSONException e) {
			return ApiResponse.of(CODE_PARAM_ERROR, MSG_PARAM_ERROR);
		}
		return exchange(url, body.toString());
	}

	/**
	 * POSTs a ready JSON body to url and parses the answer; the global callback sees the result.
	 */
	static ApiResponse exchange(String url, String body) {
		// The global callback sees every result made here, including -3, -11 and 99. It runs on
		// the calling thread before the caller gets the response.
		ApiResponse response = transfer(url, body);
		ApiResponse.notifyGlobal(response);
		return response;
	}

	private static ApiResponse transfer(String url, String body) {
		// With no URL, no connection is tried and no Call is registered, so cancel() has nothing
		// to abort.
		if (url == null || url.length() == 0) {
			return ApiResponse.of(CODE_NO_NETWORK, MSG_NO_NETWORK);
		}
		Thread thread = Thread.currentThread();
		Call call = new Call();
		// Registered before connecting so that cancel() from another thread can find it; finally
		// removes it on every path.
		calls.put(thread, call);
		HttpURLConnection conn = null;
		boolean sent = false;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			// The connection is stored before the flag is checked. A cancel that ran earlier found
			// no connection to close, so this check catches it; a later one disconnects conn.
			call.connection = conn;
			if (call.cancelled) {
				return ApiResponse.of(CODE_CANCELLED, MSG_CANCELLED);
			}
			// A normalTimeout of 0 or less counts as unset: 0 gives 15000 ms for the connect and
			// for each read.
			int timeout = ConnectTimeoutConfig.normalTimeout > 0 ? ConnectTimeoutConfig.normalTimeout
					: DEFAULT_TIMEOUT;
			conn.setConnectTimeout(timeout);
			conn.setReadTimeout(timeout);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			// The length must be the UTF-8 byte count, not String.length(): "你好" is 2 chars but 6
			// bytes.
			byte[] bytes = body.getBytes("UTF-8");
			conn.setFixedLengthStreamingMode(bytes.length);
			OutputStream out = conn.getOutputStream();
			try {
				out.write(bytes);
			} finally {
				out.close();
			}
			// From here a failure means the server got the request, so errors answer 99 instead of
			// -3.
			sent = true;

			int status = conn.getResponseCode();
			// Any non-2xx status, e.g. 404 or 500, answers 99 without reading the error body.
			if (status / 100 != 2) {
				return ApiResponse.of(CODE_NO_ANSWER, MSG_NO_ANSWER);
			}
			String text = readAll(conn.getInputStream());
			// Checked again after reading, so a cancel that lands after the body has arrived still
			// answers -11.
			if (call.cancelled) {
				return ApiResponse.of(CODE_CANCELLED, MSG_CANCELLED);
			}
			// A body that is not JSON or lacks an int "code" gives null here, and the call answers
			// 99.
			ApiResponse response = ApiResponse.parse(text);
			return response != null ? response : ApiResponse.of(CODE_NO_ANSWER, MSG_NO_ANSWER);
		} catch (Exception e) {
			// A cancel makes disconnect() throw in the I/O above; the flag turns that into -11.
			if (call.cancelled) {
				return ApiResponse.of(CODE_CANCELLED, MSG_CANCELLED);
			}
			// 请求未发出视为网络不可用，已发出则视为服务器没有响应
			return sent ? ApiResponse.of(CODE_NO_ANSWER, MSG_NO_ANSWER)
					: ApiResponse.of(CODE_NO_NETWORK, MSG_NO_NETWORK);
		} finally {
			// Always unregistered, so a later cancel() cannot touch a finished call. disconnect
			// also runs after an early return.
			calls.remove(thread);
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static String readAll(InputStream in) throws IOException {
		try {
			// The whole body is buffered before decoding, so a multi-byte UTF-8 character split
			// across two 4096-byte chunks still decodes correctly.
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			byte[] chunk = new byte[4096];
			int n;
			while ((n = in.read(chunk)) != -1) {
				buffer.write(chunk, 0, n);
			}
			return buffer.toString("UTF-8");
		} finally {
			// Closes the stream even when a read throws.
			in.close();
		}
	}
}
