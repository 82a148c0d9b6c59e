/*
 * Holds the layout settings for the login panel. The panel's own position, size and background
 * come from BaseConfig, and each visual element of the panel has its own public child config,
 * created together with the panel. Both resolution methods adapt every child first and then pass
 * the panel's own values to the superclass. A caller picks one of the two methods to turn the
 * stored sizes into on-screen sizes before the settings are used.
 */
package cn.uc.gamesdk.core.view.widget.loginwidget.config;

import cn.uc.gamesdk.core.view.widget.config.BaseConfig;
import cn.uc.gamesdk.core.view.widget.config.ButtonConfig;
import cn.uc.gamesdk.core.view.widget.config.ImageViewConfig;
import cn.uc.gamesdk.core.view.widget.config.InputWidgetConfig;
import cn.uc.gamesdk.core.view.widget.config.TextConfig;
import cn.uc.gamesdk.core.view.widget.config.ThirdPartyConfig;

/**
 * 登录界面 布局配置
 */
public class UCLoginLayoutConfig extends BaseConfig {
    
    // 域名
    public ImageViewConfig logoImageViewConfig = new ImageViewConfig();
    // 标题
    public TextConfig titleConfig = new TextConfig();
    // 标题阴影
    public TextConfig titleLineConfig = new TextConfig();
    // 登录面板 '登录'
    public TextConfig titleHintsConfig = new TextConfig();
    
    // 提示文字
    public TextConfig tipsConfig = new TextConfig();
    
    // 账号
    public InputWidgetConfig usernameInputWidgetConf = new InputWidgetConfig();
    
    // 密码
    public InputWidgetConfig passwordInputWidgetConf = new InputWidgetConfig();
    
    // 注册新帐号
    public ButtonConfig regButtonConfig = new ButtonConfig();
    
    // 登录按钮
    public ButtonConfig loginButtonConfig = new ButtonConfig();
    // 第三方登录 配置
    public ThirdPartyConfig thirdPartyConfig = new ThirdPartyConfig();// 第三方登录信息

    // 游戏注册需要知道的几个问题
    public TextConfig registerConfig = new TextConfig();
    /**
     * 声明
     */
    public TextConfig noticeConfig = new TextConfig();

    public UCLoginLayoutConfig() {
	super();
    }

    /**
     * Convenience constructor. this() runs the no-argument path first, so the child configs
     * already exist with their fresh defaults. Only the panel's inherited geometry and background
     * are then overwritten with the arguments.
     */
    public UCLoginLayoutConfig(int x, int y, int width, int height, String bgColor, String bgNormalPath) {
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
	// Scales each child config once and then the panel's own values through super. A child field
	// added to this class must also be added here and in resolutionAdapt_dp2px, or it keeps its
	// unscaled sizes.
	logoImageViewConfig.resolutionAdapt();
	titleHintsConfig.resolutionAdapt();
	titleLineConfig.resolutionAdapt();
	titleConfig.resolutionAdapt();
	tipsConfig.resolutionAdapt();
	usernameInputWidgetConf.resolutionAdapt();
	passwordInputWidgetConf.resolutionAdapt();
	regButtonConfig.resolutionAdapt();
	loginButtonConfig.resolutionAdapt();
	thirdPartyConfig.resolutionAdapt();
	registerConfig.resolutionAdapt();
	noticeConfig.resolutionAdapt();
	super.resolutionAdapt();
    }

    @Override
    public void resolutionAdapt_dp2px() {
	// Walks the same children in the same order as resolutionAdapt, but through each child's
	// dp-to-pixel conversion, and finishes with the panel's own values.
	logoImageViewConfig.resolutionAdapt_dp2px();
	titleHintsConfig.resolutionAdapt_dp2px();
	titleLineConfig.resolutionAdapt_dp2px();
	titleConfig.resolutionAdapt_dp2px();
	tipsConfig.resolutionAdapt_dp2px();
	usernameInputWidgetConf.resolutionAdapt_dp2px();
	passwordInputWidgetConf.resolutionAdapt_dp2px();
	regButtonConfig.resolutionAdapt_dp2px();
	loginButtonConfig.resolutionAdapt_dp2px();
	thirdPartyConfig.resolutionAdapt_dp2px();
	registerConfig.resolutionAdapt_dp2px();
	noticeConfig.resolutionAdapt_dp2px();
	super.resolutionAdapt_dp2px();
    }
}
