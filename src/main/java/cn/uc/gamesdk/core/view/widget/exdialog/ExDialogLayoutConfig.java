/*
 * Holds the layout config of the extended dialog: its own size, position and background from
 * BaseConfig, plus one sub-config for each part — the logo, the title, the tips text, the left,
 * right and close buttons, and the content area. The builders fill the fields directly or through
 * parseJson, then call resolutionAdapt once. Each adaptation method is passed on to every
 * sub-config before the base fields.
 */
package cn.uc.gamesdk.core.view.widget.exdialog;

import cn.uc.gamesdk.core.view.widget.config.BaseConfig;
import cn.uc.gamesdk.core.view.widget.config.ButtonConfig;
import cn.uc.gamesdk.core.view.widget.config.ExContentConfig;
import cn.uc.gamesdk.core.view.widget.config.ImageViewConfig;
import cn.uc.gamesdk.core.view.widget.config.TextConfig;

public class ExDialogLayoutConfig extends BaseConfig {
	public ImageViewConfig logoImageViewConfig;
	public TextConfig  titleConfig;
	public TextConfig  tipsConfig;
	public ButtonConfig rightButtonConfig = new ButtonConfig();
	public ButtonConfig closeButtonConfig;
	public ButtonConfig leftButtonConfig = new ButtonConfig();
	public ExContentConfig exContentLayoutConfig;
	
	/**
	 * Every sub-config is created here, so callers can set nested fields right after construction
	 * without null checks.
	 */
	public ExDialogLayoutConfig() {
		super();
		leftButtonConfig      = new ButtonConfig();
		logoImageViewConfig   = new ImageViewConfig();
		titleConfig           = new TextConfig();
		tipsConfig            = new TextConfig();
		rightButtonConfig     = new ButtonConfig();
		closeButtonConfig     = new ButtonConfig();
		leftButtonConfig      = new ButtonConfig();
		exContentLayoutConfig = new ExContentConfig();
	}

	/**
	 * The values set here are the dialog's own fields only; the sub-configs keep the values they
	 * get from the no-argument constructor.
	 */
	public ExDialogLayoutConfig(int x, int y, int width, int height, String bgColor, String bgNormalPath) {
		this();
		this.x = x;
		this.y = y;
		this.width  = width;
		this.height = height;
		this.bgColor = bgColor;
		this.bgNormalPath  = bgNormalPath;
	}

	@Override
	public void resolutionAdapt() {
		logoImageViewConfig.resolutionAdapt();
		titleConfig.resolutionAdapt();
		tipsConfig.resolutionAdapt();
		rightButtonConfig.resolutionAdapt();
		closeButtonConfig.resolutionAdapt();
		leftButtonConfig.resolutionAdapt();
		exContentLayoutConfig.resolutionAdapt();
		super.resolutionAdapt();
	}
	@Override
	public void resolutionAdapt_dp2px() {
		logoImageViewConfig	  .resolutionAdapt_dp2px();
		titleConfig  		  .resolutionAdapt_dp2px();
		tipsConfig   		  .resolutionAdapt_dp2px();
		rightButtonConfig     .resolutionAdapt_dp2px();
		closeButtonConfig	  .resolutionAdapt_dp2px();
		leftButtonConfig	  .resolutionAdapt_dp2px();
		exContentLayoutConfig .resolutionAdapt_dp2px();
		super.resolutionAdapt_dp2px();
	}
}
