package cn.uc.gamesdk.core.control.cmcc;

import cn.uc.gamesdk.core.pay.AuthHttpClient;
import cn.uc.gamesdk.lib.cmcc.CmccUserInfo;
import cn.uc.gamesdk.lib.log.Logger;

import java.net.HttpURLConnection;
import java.net.URLDecoder;
import java.util.HashMap;

/**
 * The carrier's "download authentication" before a phone-bill payment. query() blocks: it waits
 * the record's download delay, then asks the record's download URL (with the app, channel and
 * content ids) every queryInterval seconds, at most queryTimes times, until the carrier answers
 * with the user's KUL key. The answer is read as key=value pairs (URL-encoded) separated by
 * '&amp;' or line breaks, with the keys kul and ip. Run it on a background thread.
 */
public class OrderQuerier {
	private static final String TAG = "OrderQuerier";

	/** No download URL in the record. */
	private static final int STEP_NO_URL = 1;
	/** The carrier never answered. */
	private static final int STEP_NO_ANSWER = 2;
	/** The carrier answered, but gave no KUL key within the allowed polls. */
	private static final int STEP_NO_KUL = 3;

	private final String appId;
	private final String channelId;
	private final String contentId;
	private CmccUserInfo userInfo;
	private QueryResult result;

	public OrderQuerier(String appId, String channelId, String contentId) {
		this.appId = appId;
		this.channelId = channelId;
		this.contentId = contentId;
	}

	public void setUserInfo(CmccUserInfo info) {
		this.userInfo = info;
	}

	public CmccUserInfo getUserInfo() {
		return userInfo;
	}

	/**
	 * @return -1 on success (the KUL and IP are then in the user info and the result), otherwise
	 *         the number of the step that failed: 1 no download URL, 2 no answer from the
	 *         carrier, 3 no KUL key within the allowed polls
	 */
	public int query() {
		// The result is cleared so that a failed query never leaves an earlier success in
		// getResult.
		result = null;
		if (userInfo == null || userInfo.getDownUrl() == null || userInfo.getDownUrl().length() == 0) {
			return STEP_NO_URL;
		}
		// The download delay is waited only once a URL exists, and only before the first request.
		sleepSeconds(userInfo.getDelayDown());

		HashMap<String, String> params = new HashMap<String, String>();
		// Null ids are sent as empty values.
		params.put("appId", appId != null ? appId : "");
		params.put("channelId", channelId != null ? channelId : "");
		params.put("contentId", contentId != null ? contentId : "");
		AuthHttpClient client = new AuthHttpClient(userInfo.getUserAgent());

		// At least one request is made, even when queryTimes is 0 or negative. For example, with 3
		// tries and an interval of 5, requests go out at 0, 5 and 10 seconds after the delay.
		int times = Math.max(1, userInfo.getQueryTimes());
		boolean answered = false;
		for (int i = 0; i < times; i++) {
			if (i > 0) {
				sleepSeconds(userInfo.getQueryInterval());
			}
			String body = client.request(userInfo.getDownUrl(), params);
			// Only HTTP 200 with a body counts as an answer. Everything else is treated as
			// silence, which decides between step 2 and step 3.
			if (client.getStatusCode() != HttpURLConnection.HTTP_OK || body == null) {
				continue;
			}
			answered = true;
			HashMap<String, String> values = parse(body);
			String kul = values.get("kul");
			if (kul != null && kul.length() > 0) {
				String ip = values.get("ip");
				if (ip == null || ip.length() == 0) {
					// Without an "ip" in the answer, the record's own IP is kept.
					ip = userInfo.getIp();
				}
				userInfo.setKul(kul);
				userInfo.setIp(ip);
				// After success, the record waits its login delay before logging in.
				userInfo.setWaitSeconds(userInfo.getDelayLogin());
				result = new QueryResult(ip, kul);
				return -1;
			}
		}
		Logger.debug(TAG, "query", answered ? "未获得KUL" : "运营商无应答");
		return answered ? STEP_NO_KUL : STEP_NO_ANSWER;
	}

	/**
	 * The result of the last successful query, or null.
	 */
	public QueryResult getResult() {
		return result;
	}

	private static void sleepSeconds(int seconds) {
		if (seconds <= 0) {
			return;
		}
		try {
			// The multiplication is done in long, so large second counts cannot overflow int.
			Thread.sleep(seconds * 1000L);
		} catch (InterruptedException e) {
			// The interrupt flag is restored. Later sleeps in the same query then end at once.
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * Keys are lower-cased; values are URL-decoded.
	 */
	private static HashMap<String, String> parse(String text) {
		HashMap<String, String> values = new HashMap<String, String>();
		// Each '&', CR and LF splits the text. Empty parts fail the '=' check and are skipped.
		for (String part : text.split("[&\r\n]")) {
			int pos = part.indexOf('=');
			if (pos <= 0) {
				continue;
			}
			String value = part.substring(pos + 1).trim();
			try {
				// For example, "a%3Db+c" becomes "a=b c".
				value = URLDecoder.decode(value, "UTF-8");
			} catch (Exception e) {
				// A value that is not valid URL encoding is kept as it is.
			}
			// Keys are lower-cased, so "KUL" and "kul" are the same key. The last duplicate wins.
			values.put(part.substring(0, pos).trim().toLowerCase(), value);
		}
		return values;
	}
}
