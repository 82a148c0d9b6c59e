package cn.uc.gamesdk.lib.model.ui.menu;

import android.view.Gravity;

/**
 * Style of the unread badge (bubble) on the float button and on menu items, read from the
 * "bubble" objects of float_button.json and the menu config files: colours, text size, placement
 * and the service whose unread state it shows.
 */
public class BubbleConfig {

	/** Opaque red. */
	public static final int DEFAULT_BACKGROUND_COLOR = 0xFFFF0000;

	/** Opaque red. */
	public static final int DEFAULT_BORDER_COLOR = 0xFFFF0000;

	/**
	 * Placement values are Gravity constants, so they go straight to a layout's gravity.
	 */
	public static final int ALIGN_TOP = Gravity.TOP;

	public static final int ALIGN_RIGHT = Gravity.RIGHT;

	/**
	 * Fields start at these defaults and keep them until a setter runs. Colours are ARGB ints:
	 * 0xFF in the top byte is fully opaque.
	 */
	private int backgroundColor = DEFAULT_BACKGROUND_COLOR;

	private int borderColor = DEFAULT_BORDER_COLOR;

	/**
	 * Opaque white text (0xFFFFFFFF), which stays readable on the default red background.
	 */
	private int fontColor = 0xFFFFFFFF;

	/** In dp. */
	private int fontSize = 10;

	/**
	 * Null until set.
	 */
	private String service;

	/**
	 * With both defaults the badge sits at the top right.
	 */
	private int verticalAlign = ALIGN_TOP;

	private int horizontalAlign = ALIGN_RIGHT;

	public BubbleConfig() {
	}

	public int getBackgroundColor() {
		return backgroundColor;
	}

	public void setBackgroundColor(int backgroundColor) {
		this.backgroundColor = backgroundColor;
	}

	public int getBorderColor() {
		return borderColor;
	}

	public void setBorderColor(int borderColor) {
		this.borderColor = borderColor;
	}

	public int getFontColor() {
		return fontColor;
	}

	public void setFontColor(int fontColor) {
		this.fontColor = fontColor;
	}

	public int getFontSize() {
		return fontSize;
	}

	public void setFontSize(int fontSize) {
		this.fontSize = fontSize;
	}

	public String getService() {
		return service;
	}

	public void setService(String service) {
		this.service = service;
	}

	/**
	 * @return a {@link Gravity} vertical value, {@link #ALIGN_TOP} by default
	 */
	public int getVerticalAlign() {
		return verticalAlign;
	}

	public void setVerticalAlign(int verticalAlign) {
		this.verticalAlign = verticalAlign;
	}

	/**
	 * @return a {@link Gravity} horizontal value, {@link #ALIGN_RIGHT} by default
	 */
	public int getHorizontalAlign() {
		return horizontalAlign;
	}

	public void setHorizontalAlign(int horizontalAlign) {
		this.horizontalAlign = horizontalAlign;
	}
}
