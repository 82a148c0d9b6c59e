package cn.uc.gamesdk.core.view.widget.config;

/**
 * Config of the edit text of an input widget: hint, hint colour, input type and whether it takes
 * input.
 */
public class EditTextConfig extends TextConfig {
	public String hint;
	/**
	 * A colour string, e.g. "#b5b5b5" as the phone login skin sets it.
	 */
	public String hintTextColor;
	/**
	 * An InputType value. It is a long so that resolutionAdapt, which only scales ints, leaves
	 * it alone. The default is TYPE_CLASS_TEXT.
	 */
	public long inputType = 1L;
	/**
	 * False makes the input widget use InputType.TYPE_NULL.
	 */
	public boolean enabled = true;

	public EditTextConfig() {
		super();
	}
}
