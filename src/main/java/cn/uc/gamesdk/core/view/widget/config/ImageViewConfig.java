package cn.uc.gamesdk.core.view.widget.config;

/**
 * Config of a logo or image view: the image file name plus the common size, margin and
 * background settings.
 */
public class ImageViewConfig extends BaseConfig {
	/**
	 * An image file name, e.g. "logo.png". It may be the same file as bgNormalPath.
	 */
	public String src;

	public ImageViewConfig() {
		super();
	}
}
