package cn.uc.gamesdk.lib.data.menu.model;

/**
 * The "action" of a menu item: the business it opens (also the item's key), the page (hash) and
 * parameters to open it with, and the stat key logged on a click. The action's url is not kept:
 * nothing reads it.
 */
public class MenuAction {

	private final String business;

	private final String page;

	private final String params;

	/**
	 * The only mutable field. setMenuStat can replace it after construction.
	 */
	private String statKey;

	/**
	 * @param business the business id
	 * @param hash the page inside the business
	 * @param params the page parameters
	 * @param menuStat the stat key of a click
	 * @param url the url of the action (not kept)
	 */
	public MenuAction(String business, String hash, String params, String menuStat, String url) {
		// The url argument is not stored.
		this.business = business;
		this.page = hash;
		this.params = params;
		this.statKey = menuStat;
	}

	/**
	 * @return the business id, which is also the key of the menu item
	 */
	public String getKey() {
		// The business doubles as the item key, so two items with the same business share a key.
		return business;
	}

	public String getPage() {
		return page;
	}

	public String getParams() {
		return params;
	}

	public String getStatKey() {
		return statKey;
	}

	public void setMenuStat(String menuStat) {
		this.statKey = menuStat;
	}
}
