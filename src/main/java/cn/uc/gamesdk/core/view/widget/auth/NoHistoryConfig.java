/*
 * Builds the settings for the screen shown when there are no saved accounts: panel size,
 * background, and the position, size, colour and text of the logo, title, hint, footer and button.
 * Values are given in unscaled pixels, and resolutionAdapt is called only after all of them are
 * set.
 */
package cn.uc.gamesdk.core.view.widget.auth;

import android.os.Build;
import android.view.ViewGroup;

import cn.uc.gamesdk.core.view.widget.config.TextConfig;
import cn.uc.gamesdk.core.view.widget.qqlogin.NonHistoryLayoutConfig;

public class NoHistoryConfig extends NonHistoryLayoutConfig{
    public NoHistoryConfig(int parentWidth, int parentHeight, int width, int height, String text, String bgNormalPath) {
        super(parentWidth, parentHeight, width, height, text, bgNormalPath);
    }

    /**
     * 创建没有历史登陆账号界面配置
     */
    public static NoHistoryConfig createConfig()
    {
        // -2 equals ViewGroup.LayoutParams.WRAP_CONTENT, so on API 14 and above the panel sizes to
        // its content; older levels get a fixed 400 by 280.
        int width = -2;
        int height = -2;
        if(Build.VERSION.SDK_INT < 14){
            width = 400;
            height = 280;
        }
        NoHistoryConfig config = new NoHistoryConfig(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, width, height, 
                "", "popup_bg.9.png");
        
        config.logo.bgNormalPath = "logo.png";
        config.logo.height = 45;
        config.logo.width = 80;
        config.logo.leftMargin = 24;
        config.logo.topMargin = 12;
        config.logo.src = "logo.png";
        
        config.title.height = 45;
        config.title.width = 100;
        config.title.leftMargin = 115;
        config.title.topMargin = 21 ;
        config.title.textColor = "#ffffff";
        config.title.textSize = 24;
        config.title.text = "4399账号绑定列表";
        
        config.hint.width = 360;
        config.hint.height = 120;
        config.hint.topMargin = 90;
        // NoHistoryLayout fills the %s with String.format; the newline splits the hint onto two
        // lines.
        config.hint.text = "亲爱的%s," + "\n" + "没有找到您的4399绑定历史~";
        config.hint.textColor = "#ffffff";
        config.hint.textSize = 22;
        
        config.footer.width = 360;
        config.footer.height = 40;
        config.footer.topMargin = 165;
        config.footer.textColor = "#a0a0a0";
        config.footer.textSize = 22;
        config.footer.text = "温馨提示：不支持新的4399账号登录";
        
        //button
        config.button.width = 386;
        config.button.height = 60;
        config.button.bgNormalPath = "btn_orange.9.png";
        config.button.bgFocusPath = "btn_orange_press.9.png";
        config.button.topMargin = 175;
        config.button.textColor = "#ffffffff";
        config.button.textSize = 24;
        config.button.text = "添加新4399号";
        
        ((TextConfig) config.title).visibile = true;
        ((TextConfig) config.footer).visibile = false;
        
        // Runs last so it sees every value set above; the title is marked visible and the footer
        // hidden, which makes NoHistoryLayout skip creating a footer view.
        config.resolutionAdapt();
        return config;
    }
}
