/*
 * Holds the position, size, background and per-widget settings for a login-info layout. The
 * constructor sets the container box and creates all ten child configs, so none of them is null
 * afterwards. Each resolution method forwards to every child config first and then to the base
 * class, so the container's own box is scaled last.
 */
package cn.uc.gamesdk.core.view.widget.loginwidget.config;

import cn.uc.gamesdk.core.view.widget.config.BaseConfig;
import cn.uc.gamesdk.core.view.widget.config.ButtonConfig;
import cn.uc.gamesdk.core.view.widget.config.ImageViewConfig;
import cn.uc.gamesdk.core.view.widget.config.InputWidgetConfig;
import cn.uc.gamesdk.core.view.widget.config.TextConfig;

public class InitLoginInfoLayoutConfig extends BaseConfig {
	public ImageViewConfig logoImageViewConfig;
	public TextConfig titleConfig;
	public TextConfig titleHintsConfig;
	public TextConfig tipsConfig;
	
	public InputWidgetConfig ucidInputWidgetConfig;
	public InputWidgetConfig loginNameInputWidgetConf;
	public InputWidgetConfig passwordInputWidgetConf;
	public TextConfig alarmConfig;
	public ImageViewConfig indicatorConfig;
	public ButtonConfig buttonConfig;
	
	/**
	 * Each child config starts with its class's default values; callers fill them in after
	 * construction. Because all ten are created here, both resolution methods can call into every
	 * child without null checks.
	 */
	public InitLoginInfoLayoutConfig(int x, int y, int width, int height, String bgColor, String bgNormalPath) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		this.bgColor = bgColor;
		this.bgNormalPath = bgNormalPath;
		logoImageViewConfig = new ImageViewConfig();
		titleConfig = new TextConfig();
		titleHintsConfig = new TextConfig();
		tipsConfig = new TextConfig();
		
		ucidInputWidgetConfig = new InputWidgetConfig();
		loginNameInputWidgetConf = new InputWidgetConfig();
		passwordInputWidgetConf = new InputWidgetConfig();
		alarmConfig = new TextConfig();
		indicatorConfig = new ImageViewConfig();
		buttonConfig = new ButtonConfig();
	}

	@Override
	@Deprecated
	public void resolutionAdapt() {
		// The titleHints config is scaled before the title config here. The same order is used in
		// resolutionAdapt_dp2px.
		logoImageViewConfig.resolutionAdapt();
		titleHintsConfig.resolutionAdapt();
		titleConfig.resolutionAdapt();
		tipsConfig.resolutionAdapt();
		ucidInputWidgetConfig.resolutionAdapt();
		loginNameInputWidgetConf.resolutionAdapt();
		passwordInputWidgetConf.resolutionAdapt();
		alarmConfig.resolutionAdapt();
		indicatorConfig.resolutionAdapt();
		buttonConfig.resolutionAdapt();
		// Runs after the children, so the inherited x, y, width and height are converted last.
		super.resolutionAdapt();
	}
	
	@Override
	public void resolutionAdapt_dp2px() {
		// Forwards the dp-to-px conversion to the same ten children, in the same order as
		// resolutionAdapt, then to the base class.
		logoImageViewConfig.resolutionAdapt_dp2px();
		titleHintsConfig.resolutionAdapt_dp2px();
		titleConfig.resolutionAdapt_dp2px();
		tipsConfig.resolutionAdapt_dp2px();
		ucidInputWidgetConfig.resolutionAdapt_dp2px();
		loginNameInputWidgetConf.resolutionAdapt_dp2px();
		passwordInputWidgetConf.resolutionAdapt_dp2px();
		alarmConfig.resolutionAdapt_dp2px();
		indicatorConfig.resolutionAdapt_dp2px();
		buttonConfig.resolutionAdapt_dp2px();
		super.resolutionAdapt_dp2px();
	}
}
