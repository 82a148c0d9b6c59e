package cn.uc.gamesdk.core.view.widget.config;

/**
 * A concrete config for layout-only settings (size, margins, paddings, weight).
 */
public class LayoutConfig extends BaseConfig {

	/**
	 * Adds no fields. All settings and scaling come from BaseConfig.
	 */
	public LayoutConfig() {
		super();
	}
}
