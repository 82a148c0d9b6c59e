package cn.uc.gamesdk.lib.net;

/**
 * Receives the response of an asynchronous server call (ApiClient.postAsync / requestAsync) and,
 * when set through ApiResponse.setGlobalCallback, every response. It is called on the worker
 * thread that made the call.
 */
public interface ApiCallback {

	/**
	 * Also called for failed calls. The response is never null, because ApiClient calls never
	 * return null.
	 */
	void onResponse(ApiResponse response);
}
