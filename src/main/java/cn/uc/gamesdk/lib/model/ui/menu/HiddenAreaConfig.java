/*
 * Plain holder for the hide area's settings: the setters fill it and the view code reads it back
 * through the getters, and no method checks, clamps or converts a value, so what is set is exactly
 * what is read.
 */
package cn.uc.gamesdk.lib.model.ui.menu;

/**
 * Look of the "drag here to hide" area shown while the float button is dragged, read from the
 * "hiddenArea" object of float_button.json. Sizes and margins are in dp.
 */
public class HiddenAreaConfig {

	/**
	 * Image name for the area's backdrop; like every String field here it has no initializer and
	 * stays null until set.
	 */
	private String background;

	/**
	 * Size of the whole area; like every int field here it starts at 0, so a config that omits the
	 * key reads back as 0.
	 */
	private int width;

	private int height;

	/**
	 * Size of the hide button inside the area, kept apart from the area's own width and height.
	 */
	private int hiddenBtWidth;

	private int hiddenBtHeight;

	private String hiddenIcon;

	private String hiddenIconPress;

	private String msg;

	private int msgMarginTop;

	private int msgMarginBottom;

	/** A colour text such as "#ffffff". */
	private String textColor;

	/**
	 * Kept as text like textColor; unlike the int colours of BubbleConfig, nothing here parses it.
	 */
	private String textColorPress;

	private int textSize;

	public HiddenAreaConfig() {
	}

	public String getBackground() {
		return background;
	}

	public void setBackground(String background) {
		this.background = background;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public int getHiddenBtWidth() {
		return hiddenBtWidth;
	}

	public void setHiddenBtWidth(int hiddenBtWidth) {
		this.hiddenBtWidth = hiddenBtWidth;
	}

	public int getHiddenBtHeight() {
		return hiddenBtHeight;
	}

	public void setHiddenBtHeight(int hiddenBtHeight) {
		this.hiddenBtHeight = hiddenBtHeight;
	}

	public String getHiddenIcon() {
		return hiddenIcon;
	}

	public void setHiddenIcon(String hiddenIcon) {
		this.hiddenIcon = hiddenIcon;
	}

	public String getHiddenIconPress() {
		return hiddenIconPress;
	}

	public void setHiddenIconPress(String hiddenIconPress) {
		this.hiddenIconPress = hiddenIconPress;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public int getMsgMarginTop() {
		return msgMarginTop;
	}

	public void setMsgMarginTop(int msgMarginTop) {
		this.msgMarginTop = msgMarginTop;
	}

	public int getMsgMarginBottom() {
		return msgMarginBottom;
	}

	public void setMsgMarginBottom(int msgMarginBottom) {
		this.msgMarginBottom = msgMarginBottom;
	}

	public String getTextColor() {
		return textColor;
	}

	public void setTextColor(String textColor) {
		this.textColor = textColor;
	}

	public String getTextColorPress() {
		return textColorPress;
	}

	public void setTextColorPress(String textColorPress) {
		this.textColorPress = textColorPress;
	}

	public int getTextSize() {
		return textSize;
	}

	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}
}
