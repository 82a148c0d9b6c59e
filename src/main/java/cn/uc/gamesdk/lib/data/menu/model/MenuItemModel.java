package cn.uc.gamesdk.lib.data.menu.model;

import cn.uc.gamesdk.lib.model.ui.menu.BubbleConfig;

/**
 * One entry of a menu config ("menuItems[i]"): its icons and title, text size (dp) and colours,
 * side margins (dp), the action it runs and the style of its unread badge.
 */
public class MenuItemModel {

	private String defaultIcon;

	private String selectedIcon;

	private String selectedBackgroundIcon;

	private String title;

	private int titleFontSize;

	private int defaultFontColor;

	private int selectedFontColor;

	private int marginLeft;

	private int marginRight;

	private MenuAction action;

	private BubbleConfig bubble;

	public MenuItemModel() {
	}

	/**
	 * Returns defaultIcon.
	 */
	public String getIconName() {
		return defaultIcon;
	}

	public void setDefaultIcon(String defaultIcon) {
		this.defaultIcon = defaultIcon;
	}

	public String getSelectedIconName() {
		return selectedIcon;
	}

	public void setSelectedIcon(String selectedIcon) {
		this.selectedIcon = selectedIcon;
	}

	/**
	 * Returns selectedBackgroundIcon.
	 */
	public String getFocusedBackgroundName() {
		return selectedBackgroundIcon;
	}

	public void setSelectedBackgroundIcon(String selectedBackgroundIcon) {
		this.selectedBackgroundIcon = selectedBackgroundIcon;
	}

	/**
	 * @return the title
	 */
	public String getText() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * @return the title size in dp
	 */
	public int getTextSize() {
		return titleFontSize;
	}

	public void setTitleFontSize(int titleFontSize) {
		this.titleFontSize = titleFontSize;
	}

	/**
	 * Returns defaultFontColor.
	 */
	public int getNormalTextColor() {
		return defaultFontColor;
	}

	public void setDefaultFontColor(int defaultFontColor) {
		this.defaultFontColor = defaultFontColor;
	}

	/**
	 * Returns selectedFontColor.
	 */
	public int getFocusedTextColor() {
		return selectedFontColor;
	}

	public void setSelectedFontColor(int selectedFontColor) {
		this.selectedFontColor = selectedFontColor;
	}

	/**
	 * @return the left margin in dp
	 */
	public int getLeftPadding() {
		// Returns marginLeft, a margin despite the method's name.
		return marginLeft;
	}

	public void setMarginLeft(int marginLeft) {
		this.marginLeft = marginLeft;
	}

	/**
	 * @return the right margin in dp
	 */
	public int getRightPadding() {
		// Returns marginRight, a margin despite the method's name.
		return marginRight;
	}

	public void setMarginRight(int marginRight) {
		this.marginRight = marginRight;
	}

	/**
	 * Null until setAction runs.
	 */
	public MenuAction getAction() {
		return action;
	}

	public void setAction(MenuAction action) {
		this.action = action;
	}

	/**
	 * Null until setBubble runs.
	 */
	public BubbleConfig getBubbleConfig() {
		return bubble;
	}

	public void setBubble(BubbleConfig bubble) {
		this.bubble = bubble;
	}
}
