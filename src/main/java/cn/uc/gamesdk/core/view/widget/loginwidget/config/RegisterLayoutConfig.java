/*
 * Holds the position, size, background and twelve per-widget settings for a registration layout.
 * These cover logo, title, tips, two inputs, button, register, license and SMS texts, a check box
 * and a title line. Child configs come from field initializers, so none is null. Both resolution
 * methods scale each child and then the container box through the base class.
 */
package cn.uc.gamesdk.core.view.widget.loginwidget.config;

import cn.uc.gamesdk.core.view.widget.config.BaseConfig;
import cn.uc.gamesdk.core.view.widget.config.ButtonConfig;
import cn.uc.gamesdk.core.view.widget.config.CheckBoxConfig;
import cn.uc.gamesdk.core.view.widget.config.ImageViewConfig;
import cn.uc.gamesdk.core.view.widget.config.InputWidgetConfig;
import cn.uc.gamesdk.core.view.widget.config.TextConfig;

public class RegisterLayoutConfig extends BaseConfig {
	/**
	 * These initializers run for both constructors, since the six-argument one delegates to
	 * this().
	 */
	public ImageViewConfig logoImageViewConfig = new ImageViewConfig();
	public TextConfig titleConfig = new TextConfig();
	public TextConfig tipsConfig = new TextConfig();
	public InputWidgetConfig inputWidgetOneConfig = new InputWidgetConfig();
	public InputWidgetConfig inputWidgetTwoConfig = new InputWidgetConfig();
	
	public ButtonConfig buttonConfig = new ButtonConfig();
	public TextConfig registerConfig = new TextConfig();
	public TextConfig licenseConfig = new TextConfig();
	public TextConfig sendSmsConfig = new TextConfig();
	public CheckBoxConfig checkBoxConfig = new CheckBoxConfig();
	public TextConfig titleLineConfig = new TextConfig();
	public TextConfig smsRegisterConfig = new TextConfig();

	/**
	 * Only the child configs are set up. The container box keeps BaseConfig's defaults until the
	 * caller assigns them.
	 */
	public RegisterLayoutConfig() {
	}

	public RegisterLayoutConfig(int x, int y, int width, int height, String bgColor, String bgNormalPath) {
		// Runs the field initializers before the box fields are copied in.
		this();
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		this.bgColor = bgColor;
		this.bgNormalPath = bgNormalPath;
		// Replaces the sendSmsConfig made by its field initializer with a new default instance.
		// Both instances hold default values at this point.
		sendSmsConfig = new TextConfig();
	}

	@Override
	@Deprecated
	public void resolutionAdapt() {
		// Every child listed here must also appear in resolutionAdapt_dp2px, or it will be scaled
		// under one scheme only.
		logoImageViewConfig.resolutionAdapt();
		titleConfig.resolutionAdapt();
		tipsConfig.resolutionAdapt();
		inputWidgetOneConfig.resolutionAdapt();
		inputWidgetTwoConfig.resolutionAdapt();
		buttonConfig.resolutionAdapt();
		registerConfig.resolutionAdapt();
		licenseConfig.resolutionAdapt();
		sendSmsConfig.resolutionAdapt();
		checkBoxConfig.resolutionAdapt();
		titleLineConfig.resolutionAdapt();
		smsRegisterConfig.resolutionAdapt();
		// The base class is called last, after all twelve children.
		super.resolutionAdapt();
	}
	
	@Override
	public void resolutionAdapt_dp2px() {
		// Same twelve children as resolutionAdapt, in the same order, each converted from dp to px
		// before the container box.
		logoImageViewConfig.resolutionAdapt_dp2px();
		titleConfig.resolutionAdapt_dp2px();
		tipsConfig.resolutionAdapt_dp2px();
		inputWidgetOneConfig.resolutionAdapt_dp2px();
		inputWidgetTwoConfig.resolutionAdapt_dp2px();
		buttonConfig.resolutionAdapt_dp2px();
		registerConfig.resolutionAdapt_dp2px();
		licenseConfig.resolutionAdapt_dp2px();
		sendSmsConfig.resolutionAdapt_dp2px();
		checkBoxConfig.resolutionAdapt_dp2px();
		titleLineConfig.resolutionAdapt_dp2px();
		smsRegisterConfig.resolutionAdapt_dp2px();
		super.resolutionAdapt_dp2px();
	}
}
