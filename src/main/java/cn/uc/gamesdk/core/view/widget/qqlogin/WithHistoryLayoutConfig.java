package cn.uc.gamesdk.core.view.widget.qqlogin;

import cn.uc.gamesdk.core.view.widget.config.BaseConfig;
import cn.uc.gamesdk.core.view.widget.config.ButtonConfig;
import cn.uc.gamesdk.core.view.widget.config.ImageViewConfig;
import cn.uc.gamesdk.core.view.widget.config.LayoutConfig;
import cn.uc.gamesdk.core.view.widget.config.TextConfig;

/**
 * The skin of a login popup that lists history accounts (the QQ popup and the 4399 one): logo,
 * title, the list container, the enter button, the hint and the bottom link ("add another
 * account"). width and height size the popup.
 */
public class WithHistoryLayoutConfig extends BaseConfig {
	public ImageViewConfig logoConfig;
	public TextConfig titleConfig;
	public LayoutConfig listConfig;
	public ButtonConfig buttonConfig;
	public TextConfig hintConfig;
	public TextConfig linkConfig;

	/**
	 * All six children exist from construction on, so parsing and adaptation can fill them without
	 * null checks.
	 */
	public WithHistoryLayoutConfig(int x, int y, int width, int height, String bgColor, String bgNormalPath) {
		super();
		logoConfig = new ImageViewConfig();
		titleConfig = new TextConfig();
		// The list container is a LayoutConfig, not a text or button config, so it only carries
		// layout fields.
		listConfig = new LayoutConfig();
		buttonConfig = new ButtonConfig();
		hintConfig = new TextConfig();
		linkConfig = new TextConfig();
		// Assigned after super(), so the arguments override the base constructor's defaults.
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
		// Children first, then super; a new child config must be added here too.
		logoConfig.resolutionAdapt();
		titleConfig.resolutionAdapt();
		listConfig.resolutionAdapt();
		buttonConfig.resolutionAdapt();
		hintConfig.resolutionAdapt();
		linkConfig.resolutionAdapt();
		super.resolutionAdapt();
	}
}
