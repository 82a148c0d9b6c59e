/*
 * Holds the position, size, background and twelve per-widget settings for a phone-login layout.
 * Every child config is built by a field initializer, so none is null under either constructor.
 * Each resolution method scales all twelve children and then calls the base class for the
 * container's own box.
 */
package cn.uc.gamesdk.core.view.widget.loginwidget.config;

import cn.uc.gamesdk.core.view.widget.config.BaseConfig;
import cn.uc.gamesdk.core.view.widget.config.ButtonConfig;
import cn.uc.gamesdk.core.view.widget.config.ImageViewConfig;
import cn.uc.gamesdk.core.view.widget.config.InputWidgetConfig;
import cn.uc.gamesdk.core.view.widget.config.TextConfig;
import cn.uc.gamesdk.core.view.widget.config.ThirdPartyConfig;

public class PhoneLoginLayoutConfig extends BaseConfig{
	/**
	 * Field initializers run in the no-arg constructor. The six-argument constructor reaches them
	 * through this(), so each child config is created exactly once.
	 */
	public ImageViewConfig logoImageViewConfig = new ImageViewConfig();
	public TextConfig titleConfig = new TextConfig();
	public TextConfig titleHintsConfig = new TextConfig();
	public TextConfig tipsConfig = new TextConfig();
	
	public InputWidgetConfig usernameInputWidgetConf = new InputWidgetConfig();
	public ButtonConfig regButtonConfig = new ButtonConfig();
	public ButtonConfig loginButtonConfig = new ButtonConfig();
	public ThirdPartyConfig thirdPartyConfig = new ThirdPartyConfig();
	public TextConfig bottomTipsConfig = new TextConfig();
	public TextConfig noticeConfig = new TextConfig();
	public InputWidgetConfig inputSmsCodeWidgetConfig = new InputWidgetConfig();
	public TextConfig titleLineConfig = new TextConfig();
	
	/**
	 * Leaves x, y, width, height and the background at the defaults inherited from BaseConfig.
	 * Only the child configs are created.
	 */
	public PhoneLoginLayoutConfig() {
	}
	
	public PhoneLoginLayoutConfig(int x, int y, int width, int height, String bgColor, String bgNormalPath) {
		// Must stay the first statement, because Java requires delegation to come first. It
		// triggers the field initializers before the box values below are assigned.
		this();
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
		// The list of children here must match resolutionAdapt_dp2px. A child added to the fields
		// but left out of both methods keeps its unscaled values.
		logoImageViewConfig.resolutionAdapt();
		titleHintsConfig.resolutionAdapt();
		titleConfig.resolutionAdapt();
		tipsConfig.resolutionAdapt();
		
		usernameInputWidgetConf.resolutionAdapt();
		regButtonConfig.resolutionAdapt();
		loginButtonConfig.resolutionAdapt();
		thirdPartyConfig.resolutionAdapt();
		bottomTipsConfig.resolutionAdapt();
		noticeConfig.resolutionAdapt();
		inputSmsCodeWidgetConfig.resolutionAdapt();
		titleLineConfig.resolutionAdapt();
		// Called after the children, so the container's inherited box is converted last.
		super.resolutionAdapt();
	}
	
	@Override
	public void resolutionAdapt_dp2px() {
		// Converts the same twelve children from dp to px, in the same order as resolutionAdapt,
		// before the base class.
		logoImageViewConfig.resolutionAdapt_dp2px();
		titleHintsConfig.resolutionAdapt_dp2px();
		titleConfig.resolutionAdapt_dp2px();
		tipsConfig.resolutionAdapt_dp2px();
		usernameInputWidgetConf.resolutionAdapt_dp2px();
		regButtonConfig.resolutionAdapt_dp2px();
		loginButtonConfig.resolutionAdapt_dp2px();
		thirdPartyConfig.resolutionAdapt_dp2px();
		bottomTipsConfig.resolutionAdapt_dp2px();
		noticeConfig.resolutionAdapt_dp2px();
		inputSmsCodeWidgetConfig.resolutionAdapt_dp2px();
		titleLineConfig.resolutionAdapt_dp2px();
		super.resolutionAdapt_dp2px();
	}
}
