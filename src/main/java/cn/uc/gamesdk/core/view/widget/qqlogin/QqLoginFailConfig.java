/*
 * Holds the position, size and background of a popup plus five child configs. The constructor
 * builds each child empty and copies the geometry and background into the inherited fields.
 * resolutionAdapt then handles each child before the popup's own fields.
 */
package cn.uc.gamesdk.core.view.widget.qqlogin;

import cn.uc.gamesdk.core.view.widget.config.BaseConfig;
import cn.uc.gamesdk.core.view.widget.config.ButtonConfig;
import cn.uc.gamesdk.core.view.widget.config.ImageViewConfig;
import cn.uc.gamesdk.core.view.widget.config.TextConfig;

/**
 * The skin of the QQ login failure popup: logo, title, subtitle, message (a text with two %s
 * slots) and the button.
 */
public class QqLoginFailConfig extends BaseConfig {
	public ImageViewConfig logoConfig;
	public TextConfig titleConfig;
	public TextConfig subtitleConfig;
	public TextConfig messageConfig;
	public ButtonConfig buttonConfig;

	public QqLoginFailConfig(int x, int y, int width, int height, String bgColor, String bgNormalPath) {
		super();
		logoConfig = new ImageViewConfig();
		titleConfig = new TextConfig();
		subtitleConfig = new TextConfig();
		messageConfig = new TextConfig();
		buttonConfig = new ButtonConfig();
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		this.bgColor = bgColor;
		this.bgNormalPath = bgNormalPath;
	}

	@Override
	@Deprecated
	public void resolutionAdapt() {
		// Children are adapted before super, so the popup's own fields come last. A child config
		// added to this class must also be added to this list, or it is skipped.
		logoConfig.resolutionAdapt();
		titleConfig.resolutionAdapt();
		subtitleConfig.resolutionAdapt();
		messageConfig.resolutionAdapt();
		buttonConfig.resolutionAdapt();
		super.resolutionAdapt();
	}
}
