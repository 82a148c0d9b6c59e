/*
 * Supplies the default values for the saved-account login panel. The panel has a fixed size below
 * API level 14 and wraps its content above that. The defaults give pixel positions for the logo,
 * title, account row, button, hint and add-account link, plus their texts, colours and images.
 * resolutionAdapt is called last, after every size and margin has been assigned.
 */
package cn.uc.gamesdk.core.view.widget.auth;

import android.os.Build;
import android.widget.FrameLayout;

import cn.uc.gamesdk.core.view.widget.config.TextConfig;
import cn.uc.gamesdk.core.view.widget.qqlogin.WithHistoryLayoutConfig;

public class HistoryLayoutConfig extends WithHistoryLayoutConfig {

    /**
     * 界面的默认配置
     */
    public static HistoryLayoutConfig createDefault() {
        // Below API 14 the panel is fixed at 400 wide and 330 high. From API 14 on, both
        // dimensions are WRAP_CONTENT.
        int defautlWidth =  Build.VERSION.SDK_INT < 14 ? 400 : FrameLayout.LayoutParams.WRAP_CONTENT;
        int defautlHeight =  Build.VERSION.SDK_INT < 14 ? 330 : FrameLayout.LayoutParams.WRAP_CONTENT;
        // The outer size fills the parent. The normal background path is empty, and popup_bg is
        // passed in the focus-path position.
        HistoryLayoutConfig vo = new HistoryLayoutConfig(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT, defautlWidth, defautlHeight, "", "popup_bg.9.png");

        vo.logoConfig.bgNormalPath = "logo.png";
        vo.logoConfig.height = 45;
        vo.logoConfig.width = 80;
        vo.logoConfig.leftMargin = 24;
        vo.logoConfig.topMargin = 12;
        vo.logoConfig.src = "logo.png";

        vo.titleConfig.height = 45;
        vo.titleConfig.width = 100;
        vo.titleConfig.leftMargin = 115;
        vo.titleConfig.topMargin = 21;
        vo.titleConfig.textColor = "#ffffff";
        vo.titleConfig.textSize = 24;
        vo.titleConfig.text = "4399账号绑定列表";

        // The vertical positions do not overlap: the title at 21, the account row from 75 to 150,
        // the button from 169 to 229, and the hint and link from 240 to 280.
        vo.listConfig.width = 386;
        vo.listConfig.height = 75;
        vo.listConfig.topMargin = 75;

        vo.buttonConfig.width = 386;
        vo.buttonConfig.height = 60;
        vo.buttonConfig.bgNormalPath = "btn_orange.9.png";
        vo.buttonConfig.bgFocusPath = "btn_orange_press.9.png";
        vo.buttonConfig.topMargin = 169;
        vo.buttonConfig.textColor = "#ffffffff";
        vo.buttonConfig.textSize = 24;
        vo.buttonConfig.text = "进入游戏";

        vo.hintConfig.width = 360;
        vo.hintConfig.height = 40;
        vo.hintConfig.topMargin = 240;
        vo.hintConfig.textColor = "#a0a0a0";
        vo.hintConfig.textSize = 18;
        vo.hintConfig.text = "温馨提示：不支持新的4399账号登录";

        vo.linkConfig.height = 40;
        vo.linkConfig.width = 100;
        vo.linkConfig.rightMargin = 12;
        vo.linkConfig.topMargin = 240;
        vo.linkConfig.bottomMargin = 12;
        vo.linkConfig.textColor = "#a0a0a0";
        vo.linkConfig.textPressColor = "#ffffff";
        vo.linkConfig.textSize = 16;
        // Setting both paths to roundShape makes the panel draw the link as a RoundTextView
        // instead of loading background images.
        vo.linkConfig.bgNormalPath = "roundShape";
        vo.linkConfig.bgFocusPath = "roundShape";
        vo.linkConfig.text = "添加新4399账号";
        vo.linkConfig.icon = "loginup_icon_arrow.png";
        vo.linkConfig.iconDirection = 2;

        // The title and link are shown. The hint is fully configured but hidden.
        vo.titleConfig.visibile = true;
        vo.hintConfig.visibile = false;
        vo.linkConfig.visibile = true;

        // 适应
        vo.resolutionAdapt();

        return vo;
    }

    /**
     * Passes every value straight to the superclass constructor.
     */
    public HistoryLayoutConfig(int width, int height, int layoutWidth,
                               int layoutHeight, String bgNormalPath, String bgFocusPath) {
        super(width, height, layoutWidth, layoutHeight, bgNormalPath, bgFocusPath);
    }

}
