package cn.uc.gamesdk.core.view.widget.config;

/**
 * Config of the captcha widget: the captcha text area and the refresh button. The children exist
 * from the start so that parseJson and the callers can fill them.
 */
public class CaptchaWidgetConfig extends BaseConfig {
	public TextConfig textConfig = new TextConfig();
	public ButtonConfig buttonConfig = new ButtonConfig();

	public CaptchaWidgetConfig() {
		super();
	}

	@Override
	@Deprecated
	public void resolutionAdapt() {
		// Children first, then the widget's own fields.
		textConfig.resolutionAdapt();
		buttonConfig.resolutionAdapt();
		super.resolutionAdapt();
	}

	@Override
	public void resolutionAdapt_dp2px() {
		// A new child field needs a line here and in resolutionAdapt.
		textConfig.resolutionAdapt_dp2px();
		buttonConfig.resolutionAdapt_dp2px();
		super.resolutionAdapt_dp2px();
	}
}
