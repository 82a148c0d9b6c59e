/*
 * Holds the layout settings for the change-password window. The window's geometry and background
 * come from BaseConfig, and each of its parts has its own child config: the logo, title, tips,
 * password input, finish button and close control. Both resolution methods adapt every child and
 * then the window itself.
 */
package cn.uc.gamesdk.core.view.widget.loginwidget.config;

import cn.uc.gamesdk.core.view.widget.config.BaseConfig;
import cn.uc.gamesdk.core.view.widget.config.ButtonConfig;
import cn.uc.gamesdk.core.view.widget.config.ImageViewConfig;
import cn.uc.gamesdk.core.view.widget.config.InputWidgetConfig;
import cn.uc.gamesdk.core.view.widget.config.TextConfig;

/**
 * 修改密码窗口 布局配置
 */
public class UpdatePasswordLayoutConfig extends BaseConfig {
    
    // 域名图标
    public ImageViewConfig logoImageViewConfig = new ImageViewConfig();
    
    // 标题
    public TextConfig titleConfig = new TextConfig();
    
    // 提示文字
    public TextConfig tipsConfig = new TextConfig();
    
    // 修改密码 密码输入框 配置
    public InputWidgetConfig editTextConfig = new InputWidgetConfig();
    
    // 修改密码 完成 按钮
    public ButtonConfig buttonConfig = new ButtonConfig();
    
    // 关闭按钮
    public TextConfig closedConfig = new TextConfig();

    public UpdatePasswordLayoutConfig() {
	super();
    }

    /**
     * Sets the inherited geometry and background after this() has created the default children,
     * which keep their defaults.
     */
    public UpdatePasswordLayoutConfig(int x, int y, int width, int height, String bgColor, String bgNormalPath) {
	this();
	this.x = x;
	this.y = y;
	this.width = width;
	this.height = height;
	this.bgColor = bgColor;
	this.bgNormalPath = bgNormalPath;
    }

    @Deprecated
    @Override
    public void resolutionAdapt() {
	// Adapts the children first and then the window's own values through super. Keep this list in
	// step with the fields and with resolutionAdapt_dp2px.
	logoImageViewConfig.resolutionAdapt();
	titleConfig.resolutionAdapt();
	tipsConfig.resolutionAdapt();
	editTextConfig.resolutionAdapt();
	buttonConfig.resolutionAdapt();
	closedConfig.resolutionAdapt();
	super.resolutionAdapt();
    }

    @Override
    public void resolutionAdapt_dp2px() {
	// Mirrors resolutionAdapt, child for child, using the dp-to-pixel conversion.
	logoImageViewConfig.resolutionAdapt_dp2px();
	titleConfig.resolutionAdapt_dp2px();
	tipsConfig.resolutionAdapt_dp2px();
	editTextConfig.resolutionAdapt_dp2px();
	buttonConfig.resolutionAdapt_dp2px();
	closedConfig.resolutionAdapt_dp2px();
	super.resolutionAdapt_dp2px();
    }
    
}
