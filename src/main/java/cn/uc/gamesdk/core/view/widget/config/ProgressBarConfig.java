package cn.uc.gamesdk.core.view.widget.config;

/**
 * Config of a progress bar: its colours and the progress shown, from 0 to 100.
 */
public class ProgressBarConfig extends BaseConfig {
	/**
	 * Colour strings, left alone by resolutionAdapt, which scales only ints.
	 */
	public String backgroundColor;
	public String progressColor;
	/**
	 * A percentage, not a size, so it is not scaled.
	 */
	@ConfigAnnotation(value = BaseConfig.RESOLUTION_NOT_ADAPT)
	public int progress;

	public ProgressBarConfig() {
		super();
	}
}
