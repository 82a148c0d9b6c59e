/*
 * Builds a phone-number and SMS-code login panel from a PhoneLoginLayoutConfig, placing each
 * configured child by margins inside a FrameLayout and creating only the parts whose config is
 * marked visible. Callers then attach click listeners through the setters and read the entered
 * phone and code through the getters. startCountdown runs a Timer that posts one update per second
 * to the inherited mainHandler until the SMS button is re-enabled. The layout type read through
 * getLayoutType() is shared state: when it equals 100, several setters and getters skip the input
 * widgets. loadNotice fetches a notice asynchronously and swaps a progress spinner for an
 * underlined, clickable title.
 */
package cn.uc.gamesdk.core.view.widget.loginwidget.layout;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.SpannableString;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.uc.gamesdk.core.control2.GameNoticeCtrl;
import cn.uc.gamesdk.core.view.widget.config.BaseConfig;
import cn.uc.gamesdk.core.view.widget.config.ButtonConfig;
import cn.uc.gamesdk.core.view.widget.controls.BaseRoundLayout;
import cn.uc.gamesdk.core.view.widget.controls.ButtonWidget;
import cn.uc.gamesdk.core.view.widget.controls.InputWidget;
import cn.uc.gamesdk.core.view.widget.controls.RoundTextView;
import cn.uc.gamesdk.core.view.widget.util.WidgetDrawableUtil;
import cn.uc.gamesdk.core.view.widget.loginwidget.config.PhoneLoginLayoutConfig;
import cn.uc.gamesdk.lib.log.Logger;
import cn.uc.gamesdk.lib.global.GlobalVars;
import cn.uc.gamesdk.lib.global.UniversalCallback;
import cn.uc.gamesdk.lib.util.ColorUtils;
import cn.uc.gamesdk.lib.util.DimenUtils;
import cn.uc.gamesdk.lib.util.HtmlUtils;
import cn.uc.gamesdk.lib.util.SpanBuilder;
import cn.uc.gamesdk.lib.util.StringUtils;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 手机登录界面布局
 */
public class PhoneLoginLayout extends BaseRoundLayout {
    private static final String TAG = "PhoneLoginLayout";
    /**
     * Number of seconds the SMS-code button stays disabled; countdown starts here and
     * stopCountdown resets it back to this value.
     */
    private static final int SMS_WAIT_SECONDS = 60;

    private PhoneLoginLayoutConfig layoutConfig;
    private ImageView logoView;
    private TextView titleView;
    private TextView titleHintsView;
    private InputWidget usernameWidget;
    private InputWidget smsCodeWidget;
    private TextView tipsView;
    private ButtonWidget regButton;
    private ButtonWidget loginButton;
    private ThirdPartyWidget thirdPartyWidget;
    private TextView noticeView;
    private ProgressBar noticeProgress;
    private TextView bottomTipsView;
    /**
     * Last phone text written by setUsernameText or setTipsText, or read by getUsername; in layout
     * type 100, getUsername returns it without touching any widget.
     */
    private String inputText;

    /**
     * Non-null only while a countdown is running; stopCountdown uses that as its sign that there
     * is a button state to restore.
     */
    private Timer smsTimer = null;
    /**
     * Decremented once per timer tick inside updateCountdown, on the handler thread, so the Timer
     * thread never writes it directly.
     */
    private int countdown = SMS_WAIT_SECONDS;

    public PhoneLoginLayout(Activity context, int layoutType, PhoneLoginLayoutConfig layoutConfig) {
        super(context, layoutType);
        this.layoutConfig = layoutConfig;
        // layoutConfig has to be assigned before this call, because initViews reads it for every
        // child it builds.
        initViews();
    }

    /**
     * 创建按钮
     */
    private ButtonWidget createButton(ButtonConfig buttonConfig) {
        ButtonWidget button = new ButtonWidget(context);
        button.setGravity(buttonConfig.gravity);

        WidgetDrawableUtil.setStateBackground(button, buttonConfig.bgNormalPath, buttonConfig.bgFocusPath);

        // Weight 1 on MATCH_PARENT makes two buttons split the row equally; a lone button fills
        // the row, because initViews zeroes the inner margins in that case.
        LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1);
        btnParams.weight = 1;
        btnParams.leftMargin = buttonConfig.leftMargin;
        btnParams.rightMargin = buttonConfig.rightMargin;
        button.setTextSize(DimenUtils.scaleTextSize(buttonConfig.textSize, DimenUtils.getTextScale()));
        if (StringUtils.isNotEmpty(buttonConfig.text)) {
            // Span markup is tried first; when parseSpan returns null, the same text is parsed as
            // HTML instead.
            SpannableString spannableString = SpanBuilder.parseSpan(buttonConfig.text);
            if (spannableString != null) {
                button.setText(spannableString);
            } else {
                button.setText(Html.fromHtml(buttonConfig.text));
            }
        }
        if (StringUtils.isNotEmpty(buttonConfig.textColor)) {
            button.setTextColor(ColorUtils.parseColor(buttonConfig.textColor));
        }
        button.setPadding(buttonConfig.leftPadding, buttonConfig.topPadding, buttonConfig.rightPadding, buttonConfig.bottomPadding);
        button.setLineSpacing(0.0F, 1.1F);
        button.setCompoundDrawablePadding(buttonConfig.iconPadding);
        // The 30 by 30 size is in dp; setIconDrawable converts it to pixels for the current
        // context.
        setIconDrawable(30, 30, buttonConfig.iconDirection, button, buttonConfig.icon);
        button.setLayoutParams(btnParams);

        return button;
    }

    /**
     * 设置图标
     */
    private void setIconDrawable(int iconWidth, int iconHeight, int iconDirection, TextView textview, String iconPath) {
        if (StringUtils.isNotEmpty(iconPath)) {
            Drawable icondrawable = WidgetDrawableUtil.loadResourceDrawable(context, iconPath);
            if (icondrawable != null) {
                // setCompoundDrawables draws with the bounds already set on the drawable, so these
                // bounds fix the icon size; if they were missing, the icon would not get this
                // size. The call is skipped when the path is empty or the drawable fails to load.
                icondrawable.setBounds(0, 0, DimenUtils.dipToPxInContext(getContext(), iconWidth), DimenUtils.dipToPxInContext(getContext(), iconHeight));

                // Direction 1 puts the icon on top, 2 on the right and 3 at the bottom; any other
                // value, 0 included, puts it on the left.
                switch (iconDirection) {
                    case 1:
                        textview.setCompoundDrawables(null, icondrawable, null, null);
                        break;
                    case 2:
                        textview.setCompoundDrawables(null, null, icondrawable, null);
                        break;
                    case 3:
                        textview.setCompoundDrawables(null, null, null, icondrawable);
                        break;
                    default:
                        textview.setCompoundDrawables(icondrawable, null, null, null);
                        break;
                }
            }
        }
    }

    /**
     * 更新倒计时
     */
    private void updateCountdown() {
        // The Timer calls this on its own thread, so the button text and counter are changed
        // inside a Runnable posted to mainHandler.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // With countdown starting at 60, the first tick runs at once and shows "(60)".
                // After "(1)" is shown, countdown reaches 0, so the 61st tick, about 60 seconds
                // in, stops the timer and restores the normal button text.
                if (countdown <= 0) {
                    stopCountdown();
                    if (smsCodeWidget != null) {
                        smsCodeWidget.getRightButton().setText(layoutConfig.inputSmsCodeWidgetConfig.rightButtonConfig.text);
                    }
                } else {
                    smsCodeWidget.getRightButton().setText(String.format(layoutConfig.inputSmsCodeWidgetConfig.rightButtonClickedConfig.text + "(%d)", countdown));
                    countdown--;
                }
            }
        });
    }

    /**
     * 初始化视图
     */
    @Override
    protected void initViews() {
        contentLayout = new FrameLayout(context);
        WidgetDrawableUtil.setBackground(contentLayout, layoutConfig.bgNormalPath);
        // The panel's fixed size comes from the config; every child below is positioned inside it
        // by its own gravity and margins.
        FrameLayout.LayoutParams contentParams2 = new FrameLayout.LayoutParams(layoutConfig.width, layoutConfig.height, Gravity.LEFT | Gravity.TOP);

        // logo
        logoView = new ImageView(context);
        Drawable drawable;
        drawable = WidgetDrawableUtil.loadResourceDrawable(context, layoutConfig.logoImageViewConfig.bgNormalPath);
        logoView.setBackgroundDrawable(drawable);
        FrameLayout.LayoutParams logoparams = new FrameLayout.LayoutParams(layoutConfig.logoImageViewConfig.width, layoutConfig.logoImageViewConfig.height, Gravity.LEFT);
        logoparams.leftMargin = layoutConfig.logoImageViewConfig.leftMargin;
        logoparams.topMargin = layoutConfig.logoImageViewConfig.topMargin;
        contentLayout.addView(logoView, logoparams);

        // title
        if (layoutConfig.titleConfig.visibile) {
            titleView = new TextView(context);
            FrameLayout.LayoutParams titleparams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, layoutConfig.titleConfig.height, Gravity.LEFT);
            titleparams.leftMargin = layoutConfig.titleConfig.leftMargin;
            titleparams.topMargin = layoutConfig.titleConfig.topMargin;
            titleView.setText(HtmlUtils.fromHtml(layoutConfig.titleConfig.text));
            titleView.setTextSize(DimenUtils.scaleTextSize(layoutConfig.titleConfig.textSize, DimenUtils.getTextScale()));
            if (StringUtils.isNotEmpty(layoutConfig.titleConfig.textColor)) {
                titleView.setTextColor(ColorUtils.parseColor(layoutConfig.titleConfig.textColor));
            }
            titleView.setGravity(Gravity.CENTER);
            contentLayout.addView(titleView, titleparams);
        }

        // sub title
        if (layoutConfig.titleHintsConfig.visibile) {
            titleHintsView = new TextView(context);
            FrameLayout.LayoutParams titleparams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.LEFT);
            titleparams.leftMargin = layoutConfig.titleHintsConfig.leftMargin;
            titleparams.topMargin = layoutConfig.titleHintsConfig.topMargin;
            titleHintsView.setText(layoutConfig.titleHintsConfig.text);
            titleHintsView.setTextSize(DimenUtils.scaleTextSize(layoutConfig.titleHintsConfig.textSize, DimenUtils.getTextScale()));
            if (StringUtils.isNotEmpty(layoutConfig.titleHintsConfig.textColor)) {
                titleHintsView.setTextColor(ColorUtils.parseColor(layoutConfig.titleHintsConfig.textColor));
            }
            contentLayout.addView(titleHintsView, titleparams);
        }

        // title line
        if (layoutConfig.titleLineConfig.visibile) {
            TextView titleLine = new TextView(context);
            // The divider under the title uses a fixed color string instead of a config value;
            // only its size and top margin come from config.
            titleLine.setBackgroundColor(ColorUtils.parseColor("#20ffffff"));
            FrameLayout.LayoutParams titleLineParams = new FrameLayout.LayoutParams(layoutConfig.titleLineConfig.width, layoutConfig.titleLineConfig.height, Gravity.TOP);
            titleLineParams.setMargins(0, layoutConfig.titleLineConfig.topMargin, 0, 0);
            contentLayout.addView(titleLine, titleLineParams);
        }

        // A 1 dp divider placed between the phone and code inputs. Its side margins are replaced
        // with 2 px on each side just before it is added.
        LinearLayout.LayoutParams inputlineParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DimenUtils.dipToPx(1), 1);
        inputlineParams.leftMargin = layoutConfig.usernameInputWidgetConf.leftMargin;
        inputlineParams.rightMargin = layoutConfig.usernameInputWidgetConf.rightMargin;

        // input layout
        LinearLayout inputLayout = new LinearLayout(context);
        inputLayout.setOrientation(LinearLayout.VERTICAL);
        // Phone and code inputs are stacked vertically in one container, which takes its width,
        // top margin and state background from the username config even when the username input is
        // hidden.
        FrameLayout.LayoutParams inputLayoutParams = new FrameLayout.LayoutParams(layoutConfig.usernameInputWidgetConf.width, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL);
        inputLayoutParams.topMargin = layoutConfig.usernameInputWidgetConf.topMargin;
        WidgetDrawableUtil.setStateBackground(inputLayout, layoutConfig.usernameInputWidgetConf.bgNormalPath, layoutConfig.usernameInputWidgetConf.bgFocusPath);

        // username input
        if (layoutConfig.usernameInputWidgetConf.visibile) {
            usernameWidget = new InputWidget(context, layoutConfig.usernameInputWidgetConf);
            LinearLayout.LayoutParams inputParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, layoutConfig.usernameInputWidgetConf.height, 1);
            usernameWidget.setPadding(layoutConfig.usernameInputWidgetConf.leftPadding, layoutConfig.usernameInputWidgetConf.topPadding, layoutConfig.usernameInputWidgetConf.rightPadding, layoutConfig.usernameInputWidgetConf.bottomPadding);
            usernameWidget.setInputTextSize(DimenUtils.scaleTextSize(layoutConfig.usernameInputWidgetConf.inputEditTextConfig.textSize, DimenUtils.getTextScale()));
            inputLayout.addView(usernameWidget, inputParams);
        }

        // smsCode input
        if (layoutConfig.inputSmsCodeWidgetConfig.visibile) {
            TextView smsSplit = new TextView(context);
            smsSplit.setBackgroundColor(ColorUtils.parseColor("#e5e5e5"));
            inputlineParams.setMargins(2, 0, 2, 0);
            inputLayout.addView(smsSplit, inputlineParams);
            LinearLayout.LayoutParams inputParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, layoutConfig.inputSmsCodeWidgetConfig.height, 1);
            // Written into the shared config before the InputWidget is built, so the widget reads
            // this value and any configured input type is replaced. The change also stays in the
            // config object.
            layoutConfig.inputSmsCodeWidgetConfig.inputEditTextConfig.inputType = 18L;
            smsCodeWidget = new InputWidget(context, layoutConfig.inputSmsCodeWidgetConfig);
            smsCodeWidget.setPadding(layoutConfig.inputSmsCodeWidgetConfig.leftPadding, layoutConfig.inputSmsCodeWidgetConfig.topPadding, layoutConfig.inputSmsCodeWidgetConfig.rightPadding, layoutConfig.inputSmsCodeWidgetConfig.bottomPadding);
            smsCodeWidget.setInputTextSize(DimenUtils.scaleTextSize(layoutConfig.inputSmsCodeWidgetConfig.inputEditTextConfig.textSize, DimenUtils.getTextScale()));
            inputLayout.addView(smsCodeWidget, inputParams);
        }

        // The input container is attached only when at least one input was created, so an empty
        // box with a background never appears.
        if (inputLayout.getChildCount() > 0) {
            contentLayout.addView(inputLayout, inputLayoutParams);
        }

        //tips
        if (layoutConfig.tipsConfig.visibile) {
            tipsView = new TextView(context);
            FrameLayout.LayoutParams gametipsParams = new FrameLayout.LayoutParams(layoutConfig.tipsConfig.width, layoutConfig.tipsConfig.height, Gravity.CENTER_HORIZONTAL);
            gametipsParams.topMargin = layoutConfig.tipsConfig.topMargin;
            gametipsParams.leftMargin = layoutConfig.tipsConfig.leftMargin;
            tipsView.setText(layoutConfig.tipsConfig.text);
            tipsView.setTextSize(DimenUtils.scaleTextSize(layoutConfig.tipsConfig.textSize, DimenUtils.getTextScale()));
            if (StringUtils.isNotEmpty(layoutConfig.tipsConfig.textColor)) {
                tipsView.setTextColor(ColorUtils.parseColor(layoutConfig.tipsConfig.textColor));
            }
            tipsView.setCompoundDrawablePadding(layoutConfig.tipsConfig.iconPadding);
            tipsView.setGravity(Gravity.LEFT);
            // Tips icons are 15 by 15 dp, half the button icon size.
            setIconDrawable(15, 15, layoutConfig.tipsConfig.iconDirection, tipsView, layoutConfig.tipsConfig.icon);
            contentLayout.addView(tipsView, gametipsParams);
        }

        //regbtn
        LinearLayout lt_btn = new LinearLayout(context);
        lt_btn.setOrientation(LinearLayout.HORIZONTAL);

        // When only one of the two buttons is visible, its inner margin is cleared so it reaches
        // the row edge. This mutates the config objects.
        if (!(layoutConfig.regButtonConfig.visibile && layoutConfig.loginButtonConfig.visibile)){
            layoutConfig.regButtonConfig.rightMargin = 0;
            layoutConfig.loginButtonConfig.leftMargin = 0;
        }

        if (layoutConfig.regButtonConfig.visibile) {
            regButton = this.createButton(layoutConfig.regButtonConfig);
            lt_btn.addView(regButton);
        }

        //loginbtn
        if (layoutConfig.loginButtonConfig.visibile) {
            loginButton = this.createButton(layoutConfig.loginButtonConfig);
            lt_btn.addView(loginButton);
        }

        // button layout
        int width = 0;
        if (layoutConfig.loginButtonConfig.width > 0) {
            width = layoutConfig.loginButtonConfig.width;
        } else if (layoutConfig.regButtonConfig.width > 0) {
            width = layoutConfig.regButtonConfig.width;
        }
        int height = 0;
        if (layoutConfig.loginButtonConfig.height > 0) {
            height = layoutConfig.loginButtonConfig.height;
        } else if (layoutConfig.regButtonConfig.height > 0) {
            height = layoutConfig.regButtonConfig.height;
        }

        if (width > 0 && height > 0) {
            FrameLayout.LayoutParams buttonRowParams = new FrameLayout.LayoutParams(width, height, Gravity.CENTER_HORIZONTAL);
            // Same precedence for the top margin: login's if positive, else register's if
            // positive, else 0.
            buttonRowParams.topMargin = layoutConfig.loginButtonConfig.topMargin > 0 ? layoutConfig.loginButtonConfig.topMargin : layoutConfig.regButtonConfig.topMargin > 0 ? layoutConfig.regButtonConfig.topMargin : 0;
            contentLayout.addView(lt_btn, buttonRowParams);
        }
        //thirdparty login layout
        if (layoutConfig.thirdPartyConfig.visibile) {
            thirdPartyWidget = new ThirdPartyWidget(context, layoutConfig.thirdPartyConfig);
            FrameLayout.LayoutParams thirdPartyLayoutParams = new FrameLayout.LayoutParams(layoutConfig.thirdPartyConfig.width, layoutConfig.thirdPartyConfig.height, Gravity.LEFT);
            thirdPartyLayoutParams.topMargin = layoutConfig.thirdPartyConfig.topMargin;
            thirdPartyLayoutParams.leftMargin = layoutConfig.thirdPartyConfig.leftMargin;
            thirdPartyLayoutParams.bottomMargin = layoutConfig.thirdPartyConfig.bottomMargin;
            contentLayout.addView(thirdPartyWidget, thirdPartyLayoutParams);
        }

        //yunying notice
        if (layoutConfig.noticeConfig.visibile) {
            noticeView = new TextView(context);
            noticeView.setPadding(0, layoutConfig.noticeConfig.topPadding, 0, 0);
            // The notice text and the progress bar share the same bottom-left anchor and margins,
            // so the spinner overlaps the text area until loadNotice removes it.
            FrameLayout.LayoutParams noticeParams = new FrameLayout.LayoutParams(layoutConfig.noticeConfig.width, layoutConfig.noticeConfig.height, Gravity.LEFT | Gravity.BOTTOM);
            noticeParams.leftMargin = layoutConfig.noticeConfig.leftMargin;
            noticeParams.bottomMargin = layoutConfig.noticeConfig.bottomMargin;
            noticeView.setText(layoutConfig.noticeConfig.text);
            noticeView.setTextSize(DimenUtils.scaleTextSize(layoutConfig.noticeConfig.textSize, DimenUtils.getTextScale()));
            if (StringUtils.isNotEmpty(layoutConfig.noticeConfig.textColor)) {
                noticeView.setTextColor(ColorUtils.parseColor(layoutConfig.noticeConfig.textColor));
            }
            noticeView.setGravity(Gravity.CENTER_VERTICAL);
            contentLayout.addView(noticeView, noticeParams);

            noticeProgress = new ProgressBar(context);
            // The spinner is a square whose side equals the notice height.
            FrameLayout.LayoutParams noticeProgressParams = new FrameLayout.LayoutParams(layoutConfig.noticeConfig.height, layoutConfig.noticeConfig.height, Gravity.LEFT | Gravity.BOTTOM);
            noticeProgressParams.leftMargin = layoutConfig.noticeConfig.leftMargin;
            noticeProgressParams.bottomMargin = layoutConfig.noticeConfig.bottomMargin;
            contentLayout.addView(noticeProgress, noticeProgressParams);
        }

        //login bottom
        if (layoutConfig.bottomTipsConfig.visibile) {

            bottomTipsView = new TextView(context);
            // A custom background is used only when both the normal and focus paths are set. If
            // either one is "roundShape", the plain TextView created above is replaced by a
            // RoundTextView, and every later call configures that replacement.
            if (StringUtils.isNotEmpty(layoutConfig.bottomTipsConfig.bgNormalPath) && StringUtils.isNotEmpty(layoutConfig.bottomTipsConfig.bgFocusPath)) {
                if ("roundShape".equals(layoutConfig.bottomTipsConfig.bgNormalPath) || "roundShape".equals(layoutConfig.bottomTipsConfig.bgFocusPath)) {
                    RoundTextView roundTextView = new RoundTextView(context);
                    roundTextView.setRoundBackground(layoutConfig.bottomTipsConfig.width, layoutConfig.bottomTipsConfig.height, 1);
                    bottomTipsView = roundTextView;
                } else {
                    WidgetDrawableUtil.setStateBackground(bottomTipsView, layoutConfig.bottomTipsConfig.bgNormalPath, layoutConfig.bottomTipsConfig.bgFocusPath);
                }
            }

            FrameLayout.LayoutParams bottomTipsParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, layoutConfig.bottomTipsConfig.height, Gravity.RIGHT);
            bottomTipsParams.rightMargin = layoutConfig.bottomTipsConfig.rightMargin;
            bottomTipsParams.topMargin = layoutConfig.bottomTipsConfig.topMargin;
            bottomTipsParams.bottomMargin = layoutConfig.bottomTipsConfig.bottomMargin;
            bottomTipsView.setText(Html.fromHtml(layoutConfig.bottomTipsConfig.text));
            bottomTipsView.setPadding(layoutConfig.bottomTipsConfig.leftPadding, layoutConfig.bottomTipsConfig.topPadding, layoutConfig.bottomTipsConfig.rightPadding, layoutConfig.bottomTipsConfig.bottomPadding);
            bottomTipsView.setTextSize(DimenUtils.scaleTextSize(layoutConfig.bottomTipsConfig.textSize, DimenUtils.getTextScale()));
            // Text color comes from a state list built from the normal and pressed colors, so the
            // label changes color while pressed.
            bottomTipsView.setTextColor(WidgetDrawableUtil.createColorStateList(layoutConfig.bottomTipsConfig.textColor, layoutConfig.bottomTipsConfig.textPressColor));
            setIconDrawable(6, 10, layoutConfig.bottomTipsConfig.iconDirection, bottomTipsView, layoutConfig.bottomTipsConfig.icon);

            bottomTipsView.setGravity(Gravity.CENTER);
            contentLayout.addView(bottomTipsView, bottomTipsParams);
        }

        // contentLayout is attached only after all its children are built; this view itself wraps
        // its content, anchored to the top.
        this.addView(contentLayout, contentParams2);
        // main layout
        FrameLayout.LayoutParams mainParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP);
        this.setLayoutParams(mainParams);
    }

    /**
     * 设置注册按钮监听
     */
    public void setRegClickListener(OnClickListener listener) {
        // regButton is null when the register button config is hidden; the listener is then
        // dropped silently.
        if (regButton != null) {
            regButton.setOnClickListener(listener);
        }
    }

    /**
     * 设置用户名输入框
     */
    public void setUsernameWidget(InputWidget usernameWidget) {
        this.usernameWidget = usernameWidget;
    }

    /**
     * 设置验证码
     */
    public void setSmsCodeText(String code) {
        // No-op for layout type 100; for other types, smsCodeWidget must exist, meaning the SMS
        // input was visible or a widget was injected through setSmsCodeWidget.
        if (100 != getLayoutType()) {
            smsCodeWidget.getEditText().setText(code);
        }
    }

    /**
     * 设置第三方登录控件装态
     */
    public void setThirdPartyEnabled(boolean isEnable) {
        // thirdPartyWidget exists only when thirdPartyConfig is visible.
        thirdPartyWidget.setItemsEnabled(isEnable);
    }

    /**
     * 获取 config
     */
    @Override
    public BaseConfig getConfig() {
        return layoutConfig;
    }

    /**
     * 设置登录点击监听
     */
    public void setLoginClickListener(OnClickListener listener) {
        if (loginButton != null) {
            loginButton.setOnClickListener(listener);
        }
    }

    /**
     * 设置获取验证码控件
     */
    public void setSmsCodeWidget(InputWidget widget) {
        this.smsCodeWidget = widget;
    }

    /**
     * 设置用户名
     */
    public void setUsernameText(String text) {
        // In layout type 100 neither inputText nor the widget is changed.
        if (100 == getLayoutType()) {
            return;
        }
        inputText = text;
        usernameWidget.getEditText().setText(text);
    }

    /**
     * 设置用户名输入框右侧按钮可见性
     */
    public void setUsernameVisible(boolean visible) {
        // Only the right-hand button of the phone input is shown or hidden; the input field itself
        // keeps its visibility.
        if (usernameWidget != null) {
            if (visible) {
                if (usernameWidget.getRightButton() != null) {
                    usernameWidget.getRightButton().setVisibility(View.VISIBLE);
                }
            } else {
                if (usernameWidget.getRightButton() != null) {
                    usernameWidget.getRightButton().setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * 清除输入框和按钮的监听
     */
    @Override
    public void loadData() {
        // Key listeners on both inputs and click listeners on the register button and bottom tips
        // are cleared. The login and SMS buttons keep theirs.
        if (usernameWidget != null) {
            usernameWidget.getEditText().setOnKeyListener(null);
        }
        if (smsCodeWidget != null) {
            smsCodeWidget.getEditText().setOnKeyListener(null);
        }
        if (regButton != null) {
            regButton.setOnClickListener(null);
        }
        if (bottomTipsView != null) {
            bottomTipsView.setOnClickListener(null);
        }
    }

    /**
     * 设置底部文字点击监听
     */
    public void setBottomTipsClickListener(OnClickListener listener) {
        if (bottomTipsView != null) {
            bottomTipsView.setOnClickListener(listener);
        }
    }

    /**
     * 设置 tips
     */
    public void setTipsText(String text) {
        if (100 == getLayoutType()) {
            return;
        }
        inputText = text;
        // tipsConfig.text is used as a format pattern with the phone text as its argument.
        // Example: a pattern "Code sent to %s" with "abc" shows "Code sent to abc".
        if (layoutConfig.tipsConfig.visibile) {
            if (tipsView != null) {
                tipsView.setText(String.format(layoutConfig.tipsConfig.text, inputText));
            }
        }
    }

    /**
     * 加载通知
     */
    public void loadNotice() {
        if (layoutConfig.noticeConfig.visibile) {
            // GameNoticeCtrl delivers the result through the callback; every view change is posted
            // to GlobalVars.globalHandler rather than made on the callback's thread.
            GameNoticeCtrl.getNotice(context, new UniversalCallback<JSONObject>() {
                @Override
                public void callback(Integer state, JSONObject data) {
                    handleNotice(state, data);
                }

                private void handleNotice(Integer state, JSONObject data) {
                    // The spinner is removed whether or not data arrived, so a failed fetch still
                    // leaves the notice area without a spinner.
                    GlobalVars.globalHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            contentLayout.removeView(noticeProgress);
                        }
                    });
                    if (data != null) {
                        // Missing keys fall back to empty title and content and to no dialog.
                        final String title = data.optString("title", "");
                        final String content = data.optString("content", "");
                        final boolean isShowDialog = data.optBoolean("showDialog", false);
                        // When the server asks for it, the dialog opens right away with the
                        // fetched title and content.
                        if (isShowDialog) {
                            GameNoticeCtrl.showNoticeDialog(context, title,
                                    content, 0);
                        }
                        GlobalVars.globalHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // The title is shown underlined so it reads as a link; clicking it
                                // logs a statistic and reopens the same dialog.
                                noticeView.setText(HtmlUtils.fromHtml(String.format("<u>%s</u>", title)));
                                noticeView.setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        /**
                                         * 统计用户操作
                                         */
                                        Logger.stat("widget_notice_label_clicked", "", "");
                                        GameNoticeCtrl.showNoticeDialog(context, title, content, 0);
                                    }
                                });
                                /**
                                 * 统计用户操作
                                 */
                                Logger.stat("widget_notice_label_show", "", "");
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * 设置用户名监听
     */
    public void setUsernameClickListener(OnClickListener listener) {
        if (usernameWidget != null && usernameWidget.getRightButton() != null) {
            usernameWidget.getRightButton().setOnClickListener(listener);
        }
    }

    /**
     * 设置 html 文字
     */
    public void setTipsHtml(String html) {
        if (tipsView != null) {
            tipsView.setText(Html.fromHtml(html));
        }
    }

    public ButtonWidget getLoginButton() {
        return loginButton;
    }

    /**
     * 设置短信验证码点击监听
     */
    public void setSmsCodeClickListener(OnClickListener listener) {
        if (smsCodeWidget != null && smsCodeWidget.getRightButton() != null) {
            smsCodeWidget.getRightButton().setOnClickListener(listener);
        }
    }

    /**
     * 获取用户名
     */
    public String getUsername() {
        if (100 == getLayoutType()) {
            return inputText;
        }
        // Outside layout type 100 the live widget text is read and cached in inputText;
        // usernameWidget must be non-null here.
        inputText = usernameWidget.getEditText().getText().toString();
        return inputText;
    }

    /**
     * 获取短信验证码
     */
    public String getSmsCode() {
        if (100 == getLayoutType()) {
            // Layout type 100 has no code to return and gives null, so callers must handle null.
            return null;
        }
        return smsCodeWidget.getEditText().getText().toString();
    }

    /**
     * 开启获取验证码倒计时
     */
    public void startCountdown() {
        // The button switches to the clicked-state color and a gray background while waiting.
        if (StringUtils.isNotEmpty(layoutConfig.inputSmsCodeWidgetConfig.rightButtonClickedConfig.textColor)) {
            smsCodeWidget.getRightButton().setTextColor(
                    ColorUtils.parseColor(layoutConfig.inputSmsCodeWidgetConfig.rightButtonClickedConfig.textColor));
        }
        smsCodeWidget.applyGrayButtonBackground();
        // A running timer is stopped first so two timers never tick the same counter.
        // stopCountdown also resets countdown to 60 and makes the button clickable again, which is
        // why setClickable(false) comes after it.
        if (100 != getLayoutType() && smsTimer != null) {
            stopCountdown();
        }
        smsCodeWidget.getRightButton().setClickable(false);
        smsTimer = new Timer();
        // First tick at delay 0 and then every 1000 ms; each tick only posts work to mainHandler
        // through updateCountdown.
        smsTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                updateCountdown();
            }
        }, 0, 1000);
    }

    /**
     * 停止倒计时
     */
    public void stopCountdown() {
        // Layout type 100 returns before the timer is checked, so there the timer is not cancelled
        // here.
        if (100 == getLayoutType()) {
            return;
        }
        if (smsTimer != null) {
            smsTimer.cancel();
            smsTimer = null;
            // The counter is reset here, so the next startCountdown begins again from 60.
            countdown = SMS_WAIT_SECONDS;
            smsCodeWidget.getRightButton().setText(layoutConfig.inputSmsCodeWidgetConfig.rightButtonConfig.text);
            if (StringUtils.isNotEmpty(layoutConfig.inputSmsCodeWidgetConfig.rightButtonConfig.textColor)) {
                smsCodeWidget.getRightButton().setTextColor(ColorUtils.parseColor(layoutConfig.inputSmsCodeWidgetConfig.rightButtonConfig.textColor));
            }
            smsCodeWidget.applyHighlightButtonBackground();
            smsCodeWidget.getRightButton().setClickable(true);
        }
    }

    /**
     * 获去用户名输入控件
     */
    public InputWidget getUsernameWidget() {
        return usernameWidget;
    }

    /**
     * 获取短信验证码控件
     */
    public InputWidget getSmsCodeWidget() {
        return smsCodeWidget;
    }
}
