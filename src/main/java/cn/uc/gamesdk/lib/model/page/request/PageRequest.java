package cn.uc.gamesdk.lib.model.page.request;

/**
 * A page request a guest made before account activation. Only the service is kept: it names the
 * business to highlight and the listener to call back once the guest is activated.
 */
public class PageRequest {

	private final String service;

	/**
	 * @param service the business of the page
	 * @param router the route inside the page (not kept)
	 * @param params the page parameters (not kept)
	 */
	public PageRequest(String service, String router, String params) {
		// Only service is kept; router and params are dropped here, so nothing that reads this
		// request later can get them back.
		this.service = service;
	}

	/**
	 * @return the service (business) of the page; it is also the tag of its callback listener
	 */
	public String getBusinessName() {
		return service;
	}
}
