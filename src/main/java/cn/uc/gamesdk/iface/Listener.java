package cn.uc.gamesdk.iface;

/**
 * Namespace of the listeners passed between the front, the core and the host activity.
 */
public interface Listener {

	/**
	 * A numbered-event channel: the front answers the core's requests (ids 0-4) and the host
	 * activity reports its events to the core. The type parameters name the result and data
	 * types the two sides agree on; both travel as Object.
	 */
	interface SdkCallbackListener<R, T> {

		/**
		 * @param id   event or request id
		 * @param data the event data, usually a Bundle or null
		 * @return the answer, or null when there is none
		 */
		Object callback(int id, Object data);
	}
}
