package cn.uc.gamesdk.core.view.widget.captcha;

import cn.uc.gamesdk.core.view.widget.config.BaseConfig;
import cn.uc.gamesdk.core.view.widget.config.ButtonConfig;
import cn.uc.gamesdk.core.view.widget.config.CaptchaWidgetConfig;
import cn.uc.gamesdk.core.view.widget.config.EditTextConfig;
import cn.uc.gamesdk.core.view.widget.config.ImageViewConfig;
import cn.uc.gamesdk.core.view.widget.config.TextConfig;

/**
 * The skin of the login captcha dialog: logo, title, captcha input, captcha widget and confirm
 * button. The children exist from the start so that parseJson and the defaults can fill them.
 */
public class LoginCaptchaConfig extends BaseConfig {
	public ImageViewConfig logoImageViewConfig = new ImageViewConfig();
	public TextConfig titleConfig = new TextConfig();
	public EditTextConfig captchaInputConfig = new EditTextConfig();
	public CaptchaWidgetConfig captchaWidgetConfig = new CaptchaWidgetConfig();
	public ButtonConfig buttonConfig = new ButtonConfig();

	public LoginCaptchaConfig() {
		super();
	}

	@Override
	@Deprecated
	public void resolutionAdapt() {
		logoImageViewConfig.resolutionAdapt();
		titleConfig.resolutionAdapt();
		captchaInputConfig.resolutionAdapt();
		captchaWidgetConfig.resolutionAdapt();
		buttonConfig.resolutionAdapt();
		super.resolutionAdapt();
	}

	@Override
	public void resolutionAdapt_dp2px() {
		logoImageViewConfig.resolutionAdapt_dp2px();
		titleConfig.resolutionAdapt_dp2px();
		captchaInputConfig.resolutionAdapt_dp2px();
		captchaWidgetConfig.resolutionAdapt_dp2px();
		buttonConfig.resolutionAdapt_dp2px();
		super.resolutionAdapt_dp2px();
	}
}
