package cn.uc.gamesdk.lib.model.ui.menu;

/**
 * Settings of the float button, parsed from conf/float_button.json of the resource project or
 * from the same file in the assets: icons, size in dp, start position in percent of the screen,
 * the drag threshold, the slide-to-side and flash images, the badge style and the hide area.
 */
public class FloatButtonConfig {

	/**
	 * Every field is null or 0 until its setter runs; nothing here fills in defaults, so callers
	 * must check for null or 0.
	 */
	private String defaultIcon;

	private String normalIcon;

	private String expandedIcon;

	/**
	 * Width and height are in dp and need the screen density for pixels, e.g. 48 dp at density 2
	 * is 96 px.
	 */
	private int width;

	private int height;

	/** Start x in percent of the screen width; above 50 docks the button right. */
	private double startX;

	/** Start y in percent of the screen height. */
	private double startY;

	/** Drag distance in dp before a touch counts as a move. */
	private int moveThreshold;

	private String slideIconRightA;

	private String slideIconRightB;

	private String slideIconLeftA;

	private String slideIconLeftB;

	private String floatButtonFlashImage;

	private BubbleConfig bubble;

	private HiddenAreaConfig hiddenArea;

	/** The badge count the button starts with; no config key sets it, so it stays 0 (no count). */
	private int bubbleCount;

	public FloatButtonConfig() {
	}

	public String getDefaultIcon() {
		return defaultIcon;
	}

	public void setDefaultIcon(String defaultIcon) {
		this.defaultIcon = defaultIcon;
	}

	public String getNormalIcon() {
		return normalIcon;
	}

	public void setNormalIcon(String normalIcon) {
		this.normalIcon = normalIcon;
	}

	public String getExpandedIcon() {
		return expandedIcon;
	}

	public void setExpandedIcon(String expandedIcon) {
		this.expandedIcon = expandedIcon;
	}

	/**
	 * @return the width in dp
	 */
	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	/**
	 * @return the height in dp
	 */
	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	/**
	 * Returns startX unchanged, in percent rather than a fraction: 95 means 95% of the screen
	 * width.
	 */
	public double getDefaultXPercent() {
		return startX;
	}

	/**
	 * Pairs with getDefaultXPercent(); the getter and setter names differ but share startX.
	 */
	public void setStartX(double startX) {
		this.startX = startX;
	}

	/**
	 * In percent too, e.g. 30 places the button 30% down the screen height.
	 */
	public double getDefaultYPercent() {
		return startY;
	}

	public void setStartY(double startY) {
		this.startY = startY;
	}

	/**
	 * @return the drag threshold in dp
	 */
	public int getTouchSlop() {
		// Still in dp; convert before comparing with touch distances in pixels, e.g. 10 dp is 30
		// px at density 3.
		return moveThreshold;
	}

	/**
	 * Pairs with getTouchSlop(); both use moveThreshold.
	 */
	public void setMoveThreshold(int moveThreshold) {
		this.moveThreshold = moveThreshold;
	}

	public String getSlideIconRightA() {
		return slideIconRightA;
	}

	public void setSlideIconRightA(String slideIconRightA) {
		this.slideIconRightA = slideIconRightA;
	}

	public String getSlideIconRightB() {
		return slideIconRightB;
	}

	public void setSlideIconRightB(String slideIconRightB) {
		this.slideIconRightB = slideIconRightB;
	}

	public String getSlideIconLeftA() {
		return slideIconLeftA;
	}

	public void setSlideIconLeftA(String slideIconLeftA) {
		this.slideIconLeftA = slideIconLeftA;
	}

	public String getSlideIconLeftB() {
		return slideIconLeftB;
	}

	public void setSlideIconLeftB(String slideIconLeftB) {
		this.slideIconLeftB = slideIconLeftB;
	}

	/**
	 * @return the drawable file name of the flash animation
	 */
	public String getAnimationImageName() {
		return floatButtonFlashImage;
	}

	/**
	 * Pairs with getAnimationImageName().
	 */
	public void setFloatButtonFlashImage(String floatButtonFlashImage) {
		this.floatButtonFlashImage = floatButtonFlashImage;
	}

	public BubbleConfig getBubbleStyle() {
		return bubble;
	}

	/**
	 * Pairs with getBubbleStyle(), which stays null until this runs.
	 */
	public void setBubble(BubbleConfig bubble) {
		this.bubble = bubble;
	}

	public HiddenAreaConfig getHiddenAreaConfig() {
		return hiddenArea;
	}

	/**
	 * Pairs with getHiddenAreaConfig(), which stays null until this runs.
	 */
	public void setHiddenArea(HiddenAreaConfig hiddenArea) {
		this.hiddenArea = hiddenArea;
	}

	public int getBubbleCount() {
		return bubbleCount;
	}
}
