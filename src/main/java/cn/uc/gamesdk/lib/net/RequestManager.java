package cn.uc.gamesdk.lib.net;

import cn.uc.gamesdk.lib.request.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Collects server calls, sends them in parallel with execute() and keeps each response under
 * its service name until it is read. Also POSTs a ready body to an explicit URL (send).
 */
public class RequestManager {

	/**
	 * Passed to ApiClient as the tag; it is not sent to the server.
	 */
	private static final String TAG = "core_4.0.6";

	/**
	 * The shared instance. The public constructor still allows separate managers with their own
	 * queues.
	 */
	private static final RequestManager instance = new RequestManager();

	/**
	 * Keyed by service, so adding the same service twice before execute() keeps only the last
	 * params. Threads start in insertion order.
	 */
	private final Map<String, RequestParams> pending = new LinkedHashMap<String, RequestParams>();

	/**
	 * Keeps each service's latest response until it is read with remove=true or reset() runs; a
	 * later execute() overwrites it.
	 */
	private final Map<String, ApiResponse> responses = new HashMap<String, ApiResponse>();

	public RequestManager() {
	}

	public static RequestManager getInstance() {
		return instance;
	}

	/**
	 * Drops the requests not yet sent and the responses not yet read.
	 */
	public synchronized void reset() {
		pending.clear();
		responses.clear();
	}

	public synchronized void addRequest(String service, RequestParams params) {
		pending.put(service, params);
	}

	/**
	 * Sends the added requests in parallel and waits for all of them; their responses, failed or
	 * not, are kept for getResponse.
	 *
	 * @return false when the wait was interrupted before every request was answered
	 */
	public boolean execute() {
		final Map<String, RequestParams> batch;
		// Copying and clearing under the lock sends requests added during the network calls with
		// the next execute().
		synchronized (this) {
			batch = new LinkedHashMap<String, RequestParams>(pending);
			pending.clear();
		}
		List<Thread> threads = new ArrayList<Thread>();
		for (final Map.Entry<String, RequestParams> entry : batch.entrySet()) {
			// One thread per service; responses land in the map in whatever order the threads
			// finish.
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					ApiResponse response = ApiClient.request(entry.getKey(), entry.getValue(), TAG);
					// Uses the same monitor as the synchronized methods, so readers never see the
					// map mid-update.
					synchronized (RequestManager.this) {
						responses.put(entry.getKey(), response);
					}
				}
			});
			threads.add(thread);
			thread.start();
		}
		try {
			for (Thread thread : threads) {
				thread.join();
			}
		} catch (InterruptedException e) {
			// Restores the interrupt flag. Threads already started keep running and still store
			// their responses.
			Thread.currentThread().interrupt();
			return false;
		}
		return true;
	}

	/**
	 * @param remove
	 *            true to drop the response once read
	 * @return the response kept for the service, or null
	 */
	public synchronized ApiResponse getResponse(String service, boolean remove) {
		// Null both when the service never ran and when its response was already removed.
		return remove ? responses.remove(service) : responses.get(service);
	}

	public ApiResponse getCachedResponse(String service, boolean remove) {
		return getResponse(service, remove);
	}

	/**
	 * POSTs body (a whole request envelope as JSON text) to url and parses the answer.
	 */
	public ApiResponse send(String url, String body) {
		return ApiClient.exchange(url, body);
	}
}
