/*
 * Builds the layout and text settings for the game update dialogs: logo, title, content area, main
 * and helper buttons, close button and progress bar. Each create method starts from
 * createBaseDialog, which sets sizes, margins, colors and images. It then changes the title,
 * button texts and visible parts for one step of the update flow, and finally calls
 * resolutionAdapt. The style methods only change text and visibility on an existing config and do
 * not call resolutionAdapt. All fields are public and changed directly.
 */
package cn.uc.gamesdk.core.view.widget.config;

import android.widget.RelativeLayout;

/**
 * 游戏更新对话框配置类
 */
public class UpdateGameDialogConfig extends BaseConfig {
    private static final String CLASS_NAME = "UpdateGameDialogConfig";
    /**
     * Each child config is created here with the dialog, and it is adapted only because
     * resolutionAdapt calls it by name.
     */
    public ImageViewConfig logoConfig = new ImageViewConfig(); // LOGO
    public TextConfig titleConfig = new TextConfig(); // 标题
    public ExContentConfig exContentLayoutConfig = new ExContentConfig(); // 内容区域
    public ButtonConfig mainBtnConfig = new ButtonConfig(); // 主按钮
    public ButtonConfig assistBtnConfig = new ButtonConfig(); // 辅助按钮
    public ButtonConfig closeBtnConfig = new ButtonConfig(); // 关闭按钮
    public ProgressBarConfig progressBarConfig = new ProgressBarConfig(); // 进度条
    
    public UpdateGameDialogConfig() {}

    /**
     * Sets only the inherited background path and size; the child configs come from the field
     * initializers.
     */
    public UpdateGameDialogConfig(int width, int height, String bg) {
        this();
        bgNormalPath = bg;
        this.width = width;
        this.height = height;
    }

    /**
     * 强制更新下载中对话框样式
     * 
     * @param config 强制更新对话框配置
     */
    public static UpdateGameDialogConfig styleDownloading(UpdateGameDialogConfig config) {
        // A null config is returned unchanged. The main button is disabled and gets its disabled
        // background and grey text, and the logo is hidden. The title moves to left margin 24, the
        // logo's own margin, so it starts where the logo did.
        if (config != null) { //  下载中 
            config.mainBtnConfig.text = "安装九游游戏中心";
            config.mainBtnConfig.enable = false;
            config.mainBtnConfig.bgDisablePath = "btn_orange_enable_false.9.png";
            config.mainBtnConfig.disableTextColor = "#b5b5b5";
            // The title is a String.format template: "%d" takes the percentage and "%%" prints one
            // percent sign, so 42 gives "(42%)" after the leading text.
            config.titleConfig.text = "正在下载...(%d" + "%%)";
            config.titleConfig.leftMargin = 24;
            config.logoConfig.visibile = false;
        }
        return config;
    }
    /**
     * 创建基本对话框
     * @param asMain 是否主游戏
     * @return 基本对话框配置类
     */
    public static UpdateGameDialogConfig createBaseDialog(boolean asMain) {
        // Nothing is adapted here; each create method calls resolutionAdapt once after its own
        // changes.
        int width = 450;
        // The dialog is 450 wide, and its wrapped height lets it grow to fit its visible parts.
        UpdateGameDialogConfig config = new UpdateGameDialogConfig(width, RelativeLayout.LayoutParams.WRAP_CONTENT, "popup_bg.9.png");
        config.bottomPadding = 10;
        config.logoConfig.bgNormalPath = "logo.png";
        config.logoConfig.height = 45;
        config.logoConfig.width = 80;
        config.logoConfig.leftMargin = 24;
        config.logoConfig.topMargin = 12;
        config.logoConfig.src = "logo.png";
        
        config.titleConfig.height = 45;
        config.titleConfig.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
        config.titleConfig.leftMargin = 5;
        config.titleConfig.topMargin = 12;
        config.titleConfig.textColor = "#ffffff";
        config.titleConfig.textSize = 24;
        config.titleConfig.text = "发现新版本";
        
        // The close button is visible by default, while the progress bar and helper button start
        // hidden; the content area's visibility is left at ExContentConfig's own default.
        config.closeBtnConfig.visibile = true;
        config.closeBtnConfig.width = 18;
        config.closeBtnConfig.height = 18;
        config.closeBtnConfig.icon = "btn_exdialog_close.png";
        config.closeBtnConfig.leftMargin = config.closeBtnConfig.rightMargin = 24;
        config.closeBtnConfig.text = "";
        
        config.progressBarConfig.visibile = false;
        // 408 wide inside a 450-wide dialog; it stays hidden unless a factory sets visibile.
        config.progressBarConfig.width = 408;
        config.progressBarConfig.height = 3;
        config.progressBarConfig.topMargin = 65;
        config.progressBarConfig.bottomMargin = 12;
        config.progressBarConfig.backgroundColor = "#20ffffff";
        config.progressBarConfig.progressColor = "#fe8800";
        
        
        config.exContentLayoutConfig.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        config.exContentLayoutConfig.height = 118;
        config.exContentLayoutConfig.topMargin = 12;
        config.exContentLayoutConfig.leftMargin = config.exContentLayoutConfig.rightMargin = 28;

        config.mainBtnConfig.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        config.mainBtnConfig.height = 60;
        config.mainBtnConfig.bgNormalPath = "btn_orange.9.png";
        config.mainBtnConfig.bgFocusPath = "btn_orange_press.9.png";
        config.mainBtnConfig.leftMargin = config.mainBtnConfig.rightMargin = 5;
        config.mainBtnConfig.topMargin = 6;
        config.mainBtnConfig.textColor = "#ffffffff";
        config.mainBtnConfig.textSize = 24;
        config.mainBtnConfig.text = "立即更新";
        
        config.assistBtnConfig.visibile = false;
        config.assistBtnConfig.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        config.assistBtnConfig.height = 60;
        config.assistBtnConfig.bgNormalPath = "btn_orange.9.png";
        config.assistBtnConfig.bgFocusPath = "btn_orange_press.9.png";
        config.assistBtnConfig.topMargin = 6;
        config.assistBtnConfig.leftMargin = config.assistBtnConfig.rightMargin = 5;
        config.assistBtnConfig.textColor = "#ffffffff";
        config.assistBtnConfig.textSize = 24;
        config.assistBtnConfig.text = "立即更新2";
        
        return config;
    }
    
    /**
     * 更新内容对话框
     * 
     * @param asMain 是否主游戏
     * @param templete 更新内容的xml模板，如 "<adv><text>...</text></adv>"
     * @return 更新内容对话框配置类
     */
    public static UpdateGameDialogConfig createContentDialog(boolean asMain, String templete) {
        UpdateGameDialogConfig config = createBaseDialog(asMain);
        // The content area is visible while resolutionAdapt runs and is hidden again afterwards.
        // The returned config keeps the template in source but shows it only if visibile is set
        // later.
        config.exContentLayoutConfig.visibile = true;
        // The template is stored as given, without checks.
        config.exContentLayoutConfig.source = templete;
        config.titleConfig.text = "发现新版本";
        config.mainBtnConfig.text = "立即更新";
        
        config.resolutionAdapt();
        config.exContentLayoutConfig.visibile = false;
        return config;
    }
    /**
     * 强制更新提示对话框
     * @param config 强制更新对话框配置
     * @return 对话框配置
     */
    public static UpdateGameDialogConfig styleHint(UpdateGameDialogConfig config){
        // Makes the same changes as styleHintDialog; null returns null.
        if(config!=null){
            config.titleConfig.text = "提示";
            config.titleConfig.leftMargin = 24;
            config.mainBtnConfig.text = "下载安装/更新";
            config.logoConfig.visibile = false;
        }
        return config;
    }
    /**
     * 下载对话框
     * @param asMainGame 是否主游戏
     * @return 下载对话框配置类
     */
    public static UpdateGameDialogConfig createDownloadDialog(boolean asMainGame){
        UpdateGameDialogConfig config = createBaseDialog(asMainGame);
        config.exContentLayoutConfig.visibile = true;
        config.exContentLayoutConfig.source = "<adv>"
                                            + "<text>下载完成后请手动安装并重启游戏</text>"
                                            + "</adv>";
        config.titleConfig.text = "下载";
        // The main button reads "exit game" for the main game and "update later" otherwise; the
        // error and exit-confirm dialogs make the same choice.
        config.mainBtnConfig.text = asMainGame?"退出游戏":"稍后更新";
        config.resolutionAdapt();
        return config;
    }
    /**
     * 强制更新提示对话框
     * @param config 强制更新对话框配置
     * @return 对话框配置
     */
    public static UpdateGameDialogConfig styleHintDialog(UpdateGameDialogConfig config){
        if(config!=null){
            config.titleConfig.text = "提示";
            config.titleConfig.leftMargin = 24;
            config.mainBtnConfig.text = "下载安装/更新";
            config.logoConfig.visibile = false;
        }
        return config;
    }
    /**
     * 更新包下载中对话框
     * 
     * @param asMainGame 是否主游戏
     * @return 更新内容对话框配置类
     */
    public static UpdateGameDialogConfig createDownloadingDialog(boolean asMainGame) {
        UpdateGameDialogConfig downloadingConfig = createBaseDialog(asMainGame);
        downloadingConfig.exContentLayoutConfig.visibile = true;
        // Unlike the other factories, source here is the word "downloadmanager", not "<adv>"
        // markup.
        downloadingConfig.exContentLayoutConfig.source = "downloadmanager";
        
        downloadingConfig.progressBarConfig.visibile = true;
        // Uses the same percent template as styleDownloading, with a different lead-in text.
        downloadingConfig.titleConfig.text = "更新包下载中...(%d" + "%%)";
        downloadingConfig.mainBtnConfig.text = "安装九游游戏中心";
        downloadingConfig.assistBtnConfig.visibile = false;
        downloadingConfig.resolutionAdapt();
        return downloadingConfig;
    }
    /**
     * 创建错误提示框
     * @param asForceUpdate 是否强制更新
     * @return 错误提示框配置类
     */
    public static UpdateGameDialogConfig createErrorDialog(boolean asForceUpdate){
        // asForceUpdate feeds both the base builder and the button choice: true gives an "exit
        // game" main button and false gives "update later". The helper button becomes a visible
        // "retry".
        UpdateGameDialogConfig updateGameErrorDialogConfig = createBaseDialog(asForceUpdate);
        updateGameErrorDialogConfig.exContentLayoutConfig.visibile = false;
        updateGameErrorDialogConfig.titleConfig.text = "错误";
        updateGameErrorDialogConfig.exContentLayoutConfig.visibile = true;
        updateGameErrorDialogConfig.exContentLayoutConfig.source = "<adv>"
                + "<text>SD卡未挂载或空间不足</text>"
                + "</adv>";
        updateGameErrorDialogConfig.mainBtnConfig.text = asForceUpdate?"退出游戏":"稍后更新";
        updateGameErrorDialogConfig.assistBtnConfig.visibile = true;
        updateGameErrorDialogConfig.assistBtnConfig.text = "重试";
        
        updateGameErrorDialogConfig.resolutionAdapt();
        return updateGameErrorDialogConfig;
    }

    /**
     * 游戏更新包下载完成对话框
     * 
     * @param asMainGame 是否主游戏
     * @return 更新内容对话框配置类
     */
    public static UpdateGameDialogConfig createDownloadCompleteDialog(boolean asMainGame) {
        UpdateGameDialogConfig downloadCompleteDialogConfig = createBaseDialog(asMainGame);
        // The content visibility is not set here, so it follows ExContentConfig's default; the
        // progress bar is shown at 100.
        downloadCompleteDialogConfig.exContentLayoutConfig.source = "<adv>"
                + "<text align=\"center\" icon=\"down_succ.png\" size=\"30\">下载成功</text>"
                + "</adv>";

        // Fixed at 100 with the escaped "%%", which prints as one percent sign if the title goes
        // through String.format like the %d titles.
        downloadCompleteDialogConfig.titleConfig.text = "更新包下载中…(100" + "%%)";
        downloadCompleteDialogConfig.progressBarConfig.visibile = true;
        downloadCompleteDialogConfig.progressBarConfig.progress = 100;
        downloadCompleteDialogConfig.mainBtnConfig.text = "立即安装更新包";

        downloadCompleteDialogConfig.resolutionAdapt();
        return downloadCompleteDialogConfig;
    }
    /**
     * 创建强制更新下载成功对话框
     */
    public static UpdateGameDialogConfig createDownloadSuccessDialog(boolean asMainGame){
        UpdateGameDialogConfig downloadSuccessDialogConfig = createBaseDialog(asMainGame);
        // The progress bar stays hidden and the main button keeps the base "update now" text; only
        // the content, title and adaptation change.
        downloadSuccessDialogConfig.progressBarConfig.visibile = false;
        downloadSuccessDialogConfig.exContentLayoutConfig.visibile = true;
        downloadSuccessDialogConfig.exContentLayoutConfig.source = "<adv>"
                + "<text align=\"center\" icon=\"down_succ.png\" size=\"30\">下载成功</text>"
                + "</adv>";
        downloadSuccessDialogConfig.titleConfig.text = "游戏更新包下载成功";
        downloadSuccessDialogConfig.resolutionAdapt();
        return downloadSuccessDialogConfig;
    }
    
    /**
     * 创建普通更新确认退出对话框
     * @param asMainGame 是否主游戏
     * @return 更新内容对话框配置类
     */
    public static UpdateGameDialogConfig createExitConfirmDialog(boolean asMainGame){
        // The main button leaves or defers according to asMainGame, and the visible helper button
        // continues the update.
        UpdateGameDialogConfig updateGameExitConfirmDialogConfig = createBaseDialog(asMainGame);
        updateGameExitConfirmDialogConfig.titleConfig.text = "退出";
        updateGameExitConfirmDialogConfig.exContentLayoutConfig.visibile = true;
        updateGameExitConfirmDialogConfig.exContentLayoutConfig.source = "<adv><text>确定不进行游戏更新?</text></adv>";
        updateGameExitConfirmDialogConfig.mainBtnConfig.visibile = true;
        updateGameExitConfirmDialogConfig.mainBtnConfig.text = asMainGame?"退出游戏":"稍后更新";
        updateGameExitConfirmDialogConfig.assistBtnConfig.visibile = true;
        updateGameExitConfirmDialogConfig.assistBtnConfig.text = "继续更新";
        
        updateGameExitConfirmDialogConfig.resolutionAdapt();
        return updateGameExitConfirmDialogConfig;
    }
    
    @Override
    public void resolutionAdapt() {
        // Each child is adapted before the dialog's own inherited part through super. Every child
        // field is listed once, so a second call would adapt them all again.
        this.logoConfig.resolutionAdapt();
        this.titleConfig.resolutionAdapt();
        this.exContentLayoutConfig.resolutionAdapt();
        this.mainBtnConfig.resolutionAdapt();
        this.closeBtnConfig.resolutionAdapt();
        this.progressBarConfig.resolutionAdapt();
        this.assistBtnConfig.resolutionAdapt();
        super.resolutionAdapt();
    }

}
