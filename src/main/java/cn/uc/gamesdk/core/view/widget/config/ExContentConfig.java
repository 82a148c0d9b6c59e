package cn.uc.gamesdk.core.view.widget.config;

/**
 * Config of the content area of the update and exit dialogs. source is an "&lt;adv&gt;" template,
 * a JSON array of elements, or the keyword "downloadmanager".
 */
public class ExContentConfig extends BaseConfig {
	/**
	 * Kept as raw text. Which of the three forms it is decides how it is read.
	 */
	public String source;

	public ExContentConfig() {
		super();
	}
}
