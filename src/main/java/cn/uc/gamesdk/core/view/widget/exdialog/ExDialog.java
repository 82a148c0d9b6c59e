/*
 * Shows an exit-style dialog whose window is fixed at 460x365 dp with a nine-patch background, and
 * which closes on cancel or an outside touch. The nested Builder is a process-wide singleton that
 * caches one dialog per activity: create picks a layout variant (text, banner or bbs) from the
 * content view's Integer tag, and each variant starts from a shared default config, overlays a
 * variant JSON file or hard-coded values, and finally runs resolutionAdapt. The dialog, its layout
 * controller and the static StatUtils.isShowing flag work together so the first back press is
 * handled by handleFirstBack instead of closing the dialog. Dismissal clears the cached dialog, so
 * the next create builds a new one.
 */
package cn.uc.gamesdk.core.view.widget.exdialog;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import cn.uc.gamesdk.core.view.widget.config.ButtonConfig;
import cn.uc.gamesdk.core.view.widget.config.TextConfig;
import cn.uc.gamesdk.core.view.widget.ctrl.BaseWidgetCtrl;
import cn.uc.gamesdk.core.view.widget.util.WidgetDrawableUtil;
import cn.uc.gamesdk.lib.log.Logger;
import cn.uc.gamesdk.lib.util.DimenUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 带内容布局的dialog
 */
public class ExDialog extends Dialog {

    ExDialogLayout controller;
    ExDialogLayoutConfig layoutConfig;

    public ExDialog(Activity activity, DialogInterface.OnClickListener cancelListener) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(WidgetDrawableUtil.loadResourceDrawable(activity, "bg.9.png"));

        Window dialogWindow = this.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();

        lp.width = DimenUtils.dp2px(460);
        lp.height = DimenUtils.dp2px(365);
        // Clearing the flags drops the window defaults, such as dimming the area behind the
        // dialog.
        lp.flags = 0;

        dialogWindow.setAttributes(lp);

        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }

    @Override
    @TargetApi(5)
    public void onBackPressed() {
        // While the shared flag is false, a back press only runs handleFirstBack, which sets the
        // flag, so the following back press reaches the default handling and cancels the dialog.
        if(!StatUtils.isShowing){
            handleFirstBack();
        }else{
            super.onBackPressed();
        }
    }
    /**
     * Reads intervalForBack from ExContentViewFactory.selectedConfig, which must already be set,
     * and then marks the shared flag so later back presses are handled normally.
     */
    public void handleFirstBack(){
        int interval = 1;
        JSONObject config = ExContentViewFactory.selectedConfig;
        int intervalTime = config.optInt("intervalForBack");
        if(interval > intervalTime){
        }
        StatUtils.isShowing = true;
    }

    /**
     * Process-wide singleton. Dialogs are created on the activity from the latest getInstance call.
     */
    public static class Builder extends BaseWidgetCtrl {
        private static final String TAG = "ExDialog.Builder";
        private static final String DEFAULT_CONFIG_PATH = "conf/widgetconf/exDialog.json";
        private static final String BBS_CONFIG_PATH = "conf/widgetconf/exbbsDialog.json";
        private static final String TEXT_CONFIG_PATH = "conf/widgetconf/extextDialog.json";
        private static final String BANNER_CONFIG_PATH = "conf/widgetconf/exbannerDialog.json";

        private static JSONObject defaultConfigJson = null;
        private static JSONObject textConfigJson = null;
        private static JSONObject bbsConfigJson = null;
        private static JSONObject bannerConfigJson = null;

        private static Builder instance = null;

        private Activity activity = null;
        private ExDialogLayout controller = null;

        private View contentView = null;
        private ExDialog dialog = null;

        private OnClickListener positiveListener = null;
        private OnClickListener cancelListener = null;

        private Builder(Activity activity) {
            this.activity = activity;
        }

        /**
         * When a different activity is passed, the instance switches to it and drops the cached dialog.
         */
        public static Builder getInstance(Activity activity) {
            // A null activity never replaces the current one, so after the first call
            // getInstance(null) returns the instance bound to the last non-null activity.
            if (instance == null) {
                instance = new Builder(activity);
            } else if (activity != null && instance.activity != activity) {
                instance.activity = activity;
                instance.dialog = null;
            }
            return instance;
        }

        public Builder setContent(View content) {
            this.contentView = content;
            return this;
        }

        public Builder setPositiveListener(OnClickListener onClickListener) {
            this.positiveListener = onClickListener;
            return this;
        }

        public Builder setCancelListener(OnClickListener onClickListener) {
            this.cancelListener = onClickListener;
            return this;
        }

        /**
         * Requires setContent to be called first with a view whose tag is an Integer: tag 1 builds
         * the text variant, tag 2 the banner variant, and any other value the bbs variant. A
         * cached dialog is returned unchanged, so listeners or content set after the first create
         * have no effect until the dialog is dismissed.
         */
        public ExDialog create() {
            if (dialog == null) {
                dialog = new ExDialog(activity, cancelListener);
                ExDialogLayoutConfig config = null;
                /* dialog config json */
                switch ((Integer) contentView.getTag()) {
                    case 1 :
                        config = buildTextConfig();
                        break;
                    case 2 :
                        config = buildBannerConfig();
                        break;
                    default :
                        config = buildBbsConfig();
                        break;
                }
                // The controller wires the right button to the positive listener, and both the
                // left button and the close button to the cancel listener.
                controller = new ExDialogLayout(dialog, config, contentView);
                controller.setRightButtonListener(positiveListener, false);
                controller.setLeftButtonListener(cancelListener, false);
                controller.setCloseListener(cancelListener);
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        StatUtils.dismissToast();
                    }
                });
                dialog.setContentView(controller);
                // This listener is the one in effect at dismissal. It hides the toast, logs the
                // close stat, calls the cancel listener with which 0, and clears the cached dialog
                // so the next create call starts again from the configs.
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        StatUtils.dismissToast();
                        StatUtils.logStat("close","B");
                        cancelListener.onClick(dialog, 0);
                        ExDialog.Builder.this.dialog = null;
                    }
                });
            }
            return dialog;
        }

        /**
         * create must have run first so that dialog is set. The showing check stops a second show
         * from calling handleFirstBack again.
         */
        public void show() {
            if (!dialog.isShowing()) {
                dialog.show();
                dialog.handleFirstBack();
            }
        }

        /**
         * The parsed JSON is cached in a static field once it loads, so the file is read once per
         * process; a missing file is retried on each call. The result is not yet
         * resolution-adapted: each variant builder adapts it once after applying its own
         * overrides.
         */
        protected ExDialogLayoutConfig buildDefaultConfig() {
            if (defaultConfigJson == null) {
                defaultConfigJson = readConfigJson(DEFAULT_CONFIG_PATH);
            }

            ExDialogLayoutConfig config = null;
            ExDialogLayoutConfig returnedConfig = null;
            if (defaultConfigJson != null) {
                Logger.debug(TAG, "initDefaultConfig", "使用配置文件数据:" + DEFAULT_CONFIG_PATH);
                config = new ExDialogLayoutConfig();
                returnedConfig = (ExDialogLayoutConfig) config.parseJson(defaultConfigJson, config);
            }
            // The hard-coded fallback describes a 410x405 dialog: two 190-wide buttons at left
            // margins 10 and 210 span 10..200 and 210..400 inside the 410 width, and the 400x150
            // content area starts 90 down with 20 margins on both sides.
            if (defaultConfigJson == null || returnedConfig == null) {
                Logger.debug(TAG, "initDefaultConfig", "使用默认配置");
                config = new ExDialogLayoutConfig(-1, -1, 410, 405
                        , "", "bg.9.png");

                config.logoImageViewConfig.bgNormalPath = "logo.png";
                config.logoImageViewConfig.height = 45;
                config.logoImageViewConfig.width = 80;
                config.logoImageViewConfig.leftMargin = 24;
                config.logoImageViewConfig.topMargin = 24;
                config.logoImageViewConfig.src = "logo.png";

                config.titleConfig.height = 45;
                config.titleConfig.width = 100;
                config.titleConfig.leftMargin = 115;
                config.titleConfig.topMargin = 33;
                config.titleConfig.textColor = "#ffffff";
                config.titleConfig.textSize = 24;

                config.leftButtonConfig.width = 190;
                config.leftButtonConfig.height = 60;
                config.leftButtonConfig.bgNormalPath = "btn_black.9.png";
                config.leftButtonConfig.bgFocusPath = "btn_black_press.9.png";
                config.leftButtonConfig.topMargin = 200;
                config.leftButtonConfig.leftMargin = 10;
                config.leftButtonConfig.text = "继续游戏";
                config.leftButtonConfig.textColor = "#ffffffff";
                config.leftButtonConfig.textSize = 24;

                config.rightButtonConfig.width = 190;
                config.rightButtonConfig.height = 60;
                config.rightButtonConfig.bgNormalPath = "btn_orange.9.png";
                config.rightButtonConfig.bgFocusPath = "btn_orange_press.9.png";
                config.rightButtonConfig.topMargin = 200;
                config.rightButtonConfig.leftMargin = 210;
                config.rightButtonConfig.text = "退出游戏";
                config.rightButtonConfig.textColor = "#ffffffff";
                config.rightButtonConfig.textSize = 24;

                config.exContentLayoutConfig.width = 400;
                config.exContentLayoutConfig.height = 150;
                config.exContentLayoutConfig.topMargin = 90;
                config.exContentLayoutConfig.leftMargin = 20;
                config.exContentLayoutConfig.rightMargin = 20;
            }
            return config;
        }

        /**
         * Overlays the bbs JSON file onto the default config object itself, so any field the file
         * leaves unset keeps its default value.
         */
        private ExDialogLayoutConfig buildBbsConfig() {
            ExDialogLayoutConfig config = buildDefaultConfig();

            if (bbsConfigJson == null) {
                bbsConfigJson = readConfigJson(BBS_CONFIG_PATH);
            }

            ExDialogLayoutConfig returnedConfig = null;
            if (bbsConfigJson != null) {
                Logger.debug(TAG, "initExConfig", "使用配置文件数据:" + BBS_CONFIG_PATH);
                returnedConfig = (ExDialogLayoutConfig) config.parseJson(bbsConfigJson, config);
            }
            // The fallback shortens the default from 405 to 315, hides the title and tips, and
            // moves both buttons from 200 to 250 so they sit below the 90+150 content area.
            if (bbsConfigJson == null || returnedConfig == null) {
                Logger.debug(TAG, "initExConfig", "使用默认配置");

                config.height = 315;

                config.titleConfig.visibile = false;
                config.tipsConfig.visibile = false;

                config.leftButtonConfig.topMargin = 250;

                config.rightButtonConfig.topMargin = 250;
            }

            // Adapting only after every override means values from the file and from the fallback
            // are converted the same way, exactly once.
            config.resolutionAdapt();

            return config;
        }

        /**
         * Same layering as the bbs variant, but with a more compact fallback.
         */
        private ExDialogLayoutConfig buildTextConfig() {
            ExDialogLayoutConfig config = buildDefaultConfig();

            if (textConfigJson == null) {
                textConfigJson = readConfigJson(TEXT_CONFIG_PATH);
            }

            ExDialogLayoutConfig returnedConfig = null;
            if (textConfigJson != null) {
                Logger.debug(TAG, "initExConfig", "使用配置文件数据:" + TEXT_CONFIG_PATH);
                returnedConfig = (ExDialogLayoutConfig) config.parseJson(textConfigJson, config);
            }
            // The fallback height 210 and the button margins of 145 place the buttons 5 below the
            // bottom of the 90+150 content area... rather, just after it, with the dialog
            // shortened from 405 to 210.
            if (textConfigJson == null || returnedConfig == null) {
                Logger.debug(TAG, "initExConfig", "使用默认配置");

                config.height = 210;

                config.titleConfig.visibile = false;
                config.tipsConfig.visibile = false;

                config.leftButtonConfig.topMargin = 145;
                config.rightButtonConfig.topMargin = 145;
            }

            config.resolutionAdapt();

            return config;
        }

        /**
         * Layers the banner JSON file or the fallback over the default config, then always applies
         * the button list from ExContentViewFactory.selectedConfig, so the values derived from
         * that list replace any button text, icon, link or left-button width set by the file.
         */
        private ExDialogLayoutConfig buildBannerConfig() {
            ExDialogLayoutConfig config = buildDefaultConfig();

            if (bannerConfigJson == null) {
                bannerConfigJson = readConfigJson(BANNER_CONFIG_PATH);
            }

            ExDialogLayoutConfig returnedConfig = null;
            if (bannerConfigJson != null) {
                Logger.debug(TAG, "initBannerConfig", "使用配置文件数据:" + BANNER_CONFIG_PATH);
                returnedConfig = (ExDialogLayoutConfig) config.parseJson(bannerConfigJson, config);
            }
            // The fallback fits a 432-wide dialog: content 12+408+12=432, the left button starts
            // at 12 and the right button spans 225..420, leaving 12 on the right.
            if (bannerConfigJson == null || returnedConfig == null) {
                config.height = 273;
                config.width = 432;

                config.titleConfig.visibile = false;
                config.tipsConfig.visibile = false;

                config.closeButtonConfig.width = 18;
                config.closeButtonConfig.height = 18;
                config.closeButtonConfig.topMargin = 27;
                config.closeButtonConfig.rightMargin = 24;
                config.closeButtonConfig.icon = "btn_exdialog_close.png";
                config.closeButtonConfig.bgColor = "#00ff0000";

                config.exContentLayoutConfig.width = 408;
                config.exContentLayoutConfig.height = 92;
                config.exContentLayoutConfig.topMargin = 81;
                config.exContentLayoutConfig.leftMargin = 12;
                config.exContentLayoutConfig.rightMargin = 12;

                config.leftButtonConfig.leftMargin = 12;

                config.rightButtonConfig.width = 195;
                config.rightButtonConfig.bgNormalPath = "btn_black.9.png";
                config.rightButtonConfig.bgFocusPath = "btn_black_press.9.png";
                config.rightButtonConfig.leftMargin = 225;
            }

            JSONObject Bannerconfig = ExContentViewFactory.selectedConfig;
            JSONArray buttons = Bannerconfig.optJSONArray("buttons");
            try {
                if (buttons.length() > 0) {
                    JSONObject button = buttons.getJSONObject(0);
                    // With a single button the left one widens to 195+213=408, the full content
                    // width; with two buttons it stays 195 and sits beside the right button.
                    config.leftButtonConfig.width = 195 + (buttons.length() > 1 ? 0 : 213);
                    config.leftButtonConfig.icon = button.optString("icon", "");
                    config.leftButtonConfig.text = button.optString("text", "");
                    config.leftButtonConfig.url = button.optString("url", "");
                    config.leftButtonConfig.business = button.optString("business", "");
                    config.leftButtonConfig.action = button.optString("action", "");
                }
                if (buttons.length() > 1) {
                    JSONObject button = buttons.getJSONObject(1);
                    config.rightButtonConfig.icon = button.optString("icon", "");
                    config.rightButtonConfig.text = button.optString("text", "");
                    config.rightButtonConfig.url = button.optString("url", "");
                    config.rightButtonConfig.business = button.optString("business", "");
                    config.rightButtonConfig.action = button.optString("action", "");
                } else {
                    // Fewer than two entries hides the right button entirely, so an empty list
                    // leaves the left button from the config and no right button.
                    config.rightButtonConfig.visibile = false;
                }
            } catch (JSONException e) {
                // getJSONObject throws when an entry is not an object; the fields filled before
                // the failure are kept and the config is still adapted and returned.
                Logger.error(TAG,"initBannerConfig","read exdialog's banner's buttons config :" + buttons + ",msg is " + e.getMessage());
                e.printStackTrace();
            }

            config.resolutionAdapt();

            return config;
        }

    }
}
