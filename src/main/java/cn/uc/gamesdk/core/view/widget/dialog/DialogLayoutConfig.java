package cn.uc.gamesdk.core.view.widget.dialog;

import cn.uc.gamesdk.core.view.widget.config.BaseConfig;

/**
 * The layout config of the universal dialog: whether it can be cancelled, the stat keys reported
 * on show and dismiss, and items, the JSON array of the elements shown above the content.
 */
public class DialogLayoutConfig extends BaseConfig {
	public boolean cancelable;
	public boolean cancelOnTouchOutside;
	public String dismissStatKey;
	public String showStatKey;
	/**
	 * Stored as raw JSON text. Nothing in this class parses or checks it.
	 */
	public String items;

	public DialogLayoutConfig() {
		super();
	}
}
