package cn.uc.gamesdk.core.view.widget.notice;

import cn.uc.gamesdk.core.view.widget.config.BaseConfig;
import cn.uc.gamesdk.core.view.widget.config.ButtonConfig;
import cn.uc.gamesdk.core.view.widget.config.TextConfig;

/**
 * The skin of the notice dialog: title, content, confirm button and close button. The children
 * exist from the start so that parseJson and the defaults can fill them.
 */
public class NoticeDialogConfig extends BaseConfig {
	public TextConfig titleConfig = new TextConfig();
	public TextConfig contentConfig = new TextConfig();
	public ButtonConfig btnConfig = new ButtonConfig();
	public ButtonConfig closeBtnConfig = new ButtonConfig();

	public NoticeDialogConfig() {
		super();
	}

	/**
	 * Each child is adapted once, then this config's own fields through super. A child config
	 * added to this class must be added here too, or it is left out of the adaptation.
	 */
	@Override
	@Deprecated
	public void resolutionAdapt() {
		titleConfig.resolutionAdapt();
		contentConfig.resolutionAdapt();
		btnConfig.resolutionAdapt();
		closeBtnConfig.resolutionAdapt();
		super.resolutionAdapt();
	}
}
