package cn.uc.gamesdk.lib.data.menu.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * A menu config: the float menu (float_menu_params.json) or the bottom navigation menu
 * (bottom_menu.json). It holds the items, the width (-1 when not set), the float menu's left and
 * right background images (shown as its "on" and "off" icons) and the navigation bar's background
 * image and visible pattern.
 */
public class MenuModel {

	/**
	 * Starts as an empty list, so getItems returns null only after setMenuItems(null).
	 */
	private List<MenuItemModel> items = new ArrayList<MenuItemModel>();

	/**
	 * -1 marks an unset width. It is also the value of LayoutParams.MATCH_PARENT, so an unset
	 * width cannot be told apart from MATCH_PARENT.
	 */
	private int width = -1;

	private String backgroundImageLeft;

	private String backgroundImageRight;

	private String backgroundImage;

	private JSONArray visiblePattern;

	public MenuModel() {
	}

	public List<MenuItemModel> getItems() {
		return items;
	}

	/**
	 * Keeps the caller's list itself, so later changes to that list show here.
	 */
	public void setMenuItems(List<MenuItemModel> items) {
		this.items = items;
	}

	/**
	 * @return the layout width, or a LayoutParams constant such as WRAP_CONTENT (-2)
	 */
	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	/**
	 * @return the left background image, used for a menu on the left side
	 */
	public String getOnIcon() {
		return backgroundImageLeft;
	}

	public void setBackgroundImageLeft(String backgroundImageLeft) {
		this.backgroundImageLeft = backgroundImageLeft;
	}

	/**
	 * @return the right background image, used for a menu on the right side
	 */
	public String getOffIcon() {
		return backgroundImageRight;
	}

	public void setBackgroundImageRight(String backgroundImageRight) {
		this.backgroundImageRight = backgroundImageRight;
	}

	public String getBackground() {
		return backgroundImage;
	}

	public void setBackgroundImage(String backgroundImage) {
		this.backgroundImage = backgroundImage;
	}

	public void setVisiblePattern(JSONArray visiblePattern) {
		this.visiblePattern = visiblePattern;
	}
}
