/*
 * Groups the configs for an input row: two labels, an input field, a right button with a clicked
 * state, and a check box. Each child is created up front, so parseJson finds a non-null object and
 * fills it from the matching nested JSON object. Both adapt methods convert this object's own ints
 * and forward to all six children, since the base walk skips object fields.
 */
package cn.uc.gamesdk.core.view.widget.config;

public class InputWidgetConfig extends BaseConfig {
	
	public TextConfig labelTextViewConfig = new TextConfig();
	public TextConfig rightLabelTextViewConfig = new TextConfig();
	public EditTextConfig inputEditTextConfig = new EditTextConfig();
	public ButtonConfig rightButtonConfig = new ButtonConfig();
	public ButtonConfig rightButtonClickedConfig = new ButtonConfig();
	public CheckBoxConfig checkBoxConfig = new CheckBoxConfig();
	
	public String fontPath;
	
	@Override
	@Deprecated
	public void resolutionAdapt() {
		super.resolutionAdapt();
		labelTextViewConfig.resolutionAdapt();
		rightLabelTextViewConfig.resolutionAdapt();
		inputEditTextConfig.resolutionAdapt();
		rightButtonConfig.resolutionAdapt();
		checkBoxConfig.resolutionAdapt();
		// InputWidget 中 RightButton 的点击效果
		rightButtonClickedConfig.resolutionAdapt();
	}
	
	@Override
	public void resolutionAdapt_dp2px() {
		labelTextViewConfig.resolutionAdapt_dp2px();
		rightLabelTextViewConfig.resolutionAdapt_dp2px();
		inputEditTextConfig.resolutionAdapt_dp2px();
		rightButtonConfig.resolutionAdapt_dp2px();
		checkBoxConfig.resolutionAdapt_dp2px();
		// InputWidget 中 RightButton 的点击效果
		rightButtonClickedConfig.resolutionAdapt_dp2px();
		super.resolutionAdapt_dp2px();
	}
	
}
