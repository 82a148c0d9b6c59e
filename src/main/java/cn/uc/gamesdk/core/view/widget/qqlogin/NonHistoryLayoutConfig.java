package cn.uc.gamesdk.core.view.widget.qqlogin;

import cn.uc.gamesdk.core.view.widget.config.BaseConfig;
import cn.uc.gamesdk.core.view.widget.config.ButtonConfig;
import cn.uc.gamesdk.core.view.widget.config.ImageViewConfig;
import cn.uc.gamesdk.core.view.widget.config.TextConfig;

/**
 * The skin of a login popup that has no history accounts (the QQ popup and the 4399 one): logo,
 * title, greeting (a "Dear %s" format text), footer tip and the add-account button. width and
 * height size the popup.
 */
public class NonHistoryLayoutConfig extends BaseConfig {
	public ImageViewConfig logo;
	public TextConfig title;
	public TextConfig hint;
	public TextConfig footer;
	public ButtonConfig button;

	/**
	 * Children are created first, so resolutionAdapt and parseJson never meet a null child.
	 */
	public NonHistoryLayoutConfig(int x, int y, int width, int height, String bgColor, String bgNormalPath) {
		super();
		logo = new ImageViewConfig();
		title = new TextConfig();
		hint = new TextConfig();
		footer = new TextConfig();
		button = new ButtonConfig();
		// These base fields are set after super(), so the arguments override any default the base
		// constructor gave them.
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		this.bgColor = bgColor;
		this.bgNormalPath = bgNormalPath;
	}

	/**
	 * Adapts every child config once, then this config's own fields through super.
	 */
	@Override
	@Deprecated
	public void resolutionAdapt() {
		// The order is children first, then super, the same as in the other popup configs.
		logo.resolutionAdapt();
		title.resolutionAdapt();
		hint.resolutionAdapt();
		footer.resolutionAdapt();
		button.resolutionAdapt();
		super.resolutionAdapt();
	}
}
