/*
 * Text settings read by ConfigHelper.applyTextConfig; textSize 0 keeps the view's own size, and
 * textColor defaults to white.
 */
package cn.uc.gamesdk.core.view.widget.config;

public class TextConfig extends BaseConfig {
	public String text;
	public String textColor = "#ffffff";
	public int textSize;
	public String fontPath;
	public String textPressColor = "#ffffff";// 按下去的字体色
	public String icon;// 图标
	
	// 分辨率适配时按字段名跳过
	public int iconDirection = 0;

	public int iconPadding;// 图标之间的间距
	
}
