package cn.uc.gamesdk.core.view.menu;

/**
 * A menu that a menu item click closes once the item has been handled.
 */
public interface MenuContainer {

	/**
	 * Called after the clicked item has been handled.
	 */
	void dismiss();
}
