/*
 * Extends text settings with button values filled by parseJson; gravity is annotated so the adapt
 * loops never scale the Gravity.CENTER flag.
 */
package cn.uc.gamesdk.core.view.widget.config;

import android.view.Gravity;

public class ButtonConfig extends TextConfig {
	@ConfigAnnotation(value = BaseConfig.RESOLUTION_NOT_ADAPT)
	public int gravity = Gravity.CENTER;
	public String action;
	public String url;
	public String business;
	public String disableTextColor;
	public String bgDisablePath;
}
