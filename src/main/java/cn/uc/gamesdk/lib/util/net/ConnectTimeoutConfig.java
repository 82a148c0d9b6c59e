/*
 * Holds process-wide connect and read timeouts as mutable statics. post sends a form-encoded UTF-8
 * body and uses the proxy timeout when the http.proxyHost system property is set, otherwise the
 * normal one. Every failure, including statuses outside 200–299, collapses to an empty string, so
 * callers cannot tell an empty body from an error.
 */
package cn.uc.gamesdk.lib.util.net;

import android.content.Context;

import cn.uc.gamesdk.lib.global.GlobalVars;
import cn.uc.gamesdk.lib.log.Logger;
import cn.uc.gamesdk.lib.util.IoUtil;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 连接超时设置（可由 system.config 的 connectTimeout 覆盖）以及按此超时发送表单 POST 的 HTTP 帮助类。
 */
public class ConnectTimeoutConfig {

	private static final String TAG = "ConnectTimeoutConfig";

	/** 直连时的连接/读取超时，毫秒 */
	public static int normalTimeout = 15000;

	/** 经代理（WAP）连接时的连接/读取超时，毫秒 */
	public static int proxyTimeout = 30000;

	protected Context context;

	protected int state;

	public ConnectTimeoutConfig() {
		context = GlobalVars.context;
	}

	/**
	 * 以 application/x-www-form-urlencoded（UTF-8）向 url 提交 params，返回响应正文；失败时返回 ""
	 */
	public String post(String url, HashMap<String, String> params) {
		HttpURLConnection conn = null;
		InputStream in = null;
		OutputStream out = null;
		try {
			// The body is built before connecting so that setFixedLengthStreamingMode can declare
			// its exact length and send it without buffering.
			byte[] body = toForm(params).getBytes("UTF-8");
			int timeout = isProxyUsed() ? proxyTimeout : normalTimeout;
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(timeout);
			conn.setReadTimeout(timeout);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			conn.setFixedLengthStreamingMode(body.length);
			out = conn.getOutputStream();
			out.write(body);
			out.flush();
			int code = conn.getResponseCode();
			if (code < 200 || code >= 300) {
				Logger.debug(TAG, "post", "HTTP " + code);
				return "";
			}
			in = conn.getInputStream();
			String content = IoUtil.readString(in);
			// A null result from readString is also mapped to the empty string.
			return content == null ? "" : content;
		} catch (Exception e) {
			Logger.error(TAG, "post", "请求失败", e);
			return "";
		} finally {
			IoUtil.closeQuietly(out);
			IoUtil.closeQuietly(in);
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static String toForm(HashMap<String, String> params) throws Exception {
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=');
				// A null value is sent as a bare "key=", and URLEncoder turns spaces into "+".
				// Pair order follows HashMap iteration, so {a=1, b=null} may give "a=1&b=" or
				// "b=&a=1".
				if (entry.getValue() != null) {
					sb.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
				}
			}
		}
		return sb.toString();
	}

	private static boolean isProxyUsed() {
		String host = System.getProperty("http.proxyHost");
		return host != null && host.length() > 0;
	}
}
