/*
 * Builds a change-password panel in code from an UpdatePasswordLayoutConfig. The constructor
 * stores the config and calls initViews once. initViews creates each optional child only when its
 * config's visibile flag is set: logo, title, input, tips, button and close view. It positions
 * them by margins inside a fixed-size FrameLayout, which it then adds to this layout. The setters
 * attach key and click handlers afterwards and skip any view that was never created; loadData
 * detaches those handlers.
 */
package cn.uc.gamesdk.core.view.widget.loginwidget.layout;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.uc.gamesdk.core.view.widget.config.BaseConfig;
import cn.uc.gamesdk.core.view.widget.controls.BaseRoundLayout;
import cn.uc.gamesdk.core.view.widget.controls.ButtonWidget;
import cn.uc.gamesdk.core.view.widget.controls.InputWidget;
import cn.uc.gamesdk.core.view.widget.controls.RoundTextView;
import cn.uc.gamesdk.core.view.widget.util.WidgetDrawableUtil;
import cn.uc.gamesdk.core.view.widget.loginwidget.config.UpdatePasswordLayoutConfig;
import cn.uc.gamesdk.lib.util.ColorUtils;
import cn.uc.gamesdk.lib.util.DimenUtils;
import cn.uc.gamesdk.lib.util.HtmlUtils;
import cn.uc.gamesdk.lib.util.StringUtils;

/**
 * 修改密码
 */
public class UpdatePasswordLayout extends BaseRoundLayout {
    private static final String TAG = "UpdatePasswordLayout";
    private ImageView logoImageView;
    private TextView tipsView;
    private TextView titleView;
    private InputWidget inputWidget;
    private InputWidget secondInputWidget;
    private ButtonWidget loginButton;
    private TextView extraView;
    private TextView closeView;
    /**
     * Assigned before initViews runs, since initViews reads every part of it. getConfig returns
     * this same reference.
     */
    private UpdatePasswordLayoutConfig config;
    public UpdatePasswordLayout(Activity activity, int layoutType, UpdatePasswordLayoutConfig config){
        super(activity, layoutType);
        // Must precede initViews, which dereferences config for every child.
        this.config = config;
        initViews();
    }

    @Override
    protected void initViews() {
        // All children go into contentLayout. It gets the config's width and height and is added
        // to this layout at the end of initViews.
        contentLayout = new FrameLayout(context);
        WidgetDrawableUtil.setBackground(contentLayout, config.bgNormalPath);

        FrameLayout.LayoutParams newPwdsetLbp = new FrameLayout.LayoutParams(config.width, config.height,
                Gravity.LEFT | Gravity.TOP);

        // When hidden, logoImageView stays null. Nothing else in this layout reads it.
        if (config.logoImageViewConfig.visibile) {
            logoImageView = new ImageView(context);
            Drawable logoImage = WidgetDrawableUtil.loadResourceDrawable(context,
                    config.logoImageViewConfig.bgNormalPath);
            logoImageView.setBackgroundDrawable(logoImage);
            FrameLayout.LayoutParams imgLbp = new FrameLayout.LayoutParams(config.logoImageViewConfig.width,
                    config.logoImageViewConfig.height, Gravity.LEFT);
            imgLbp.leftMargin = config.logoImageViewConfig.leftMargin;
            imgLbp.topMargin = config.logoImageViewConfig.topMargin;
            contentLayout.addView(logoImageView, imgLbp);
        }

        if (config.titleConfig.visibile) {
            titleView = new TextView(context);
            // The title wraps its content, so only leftMargin and topMargin from titleConfig
            // position it; its width and height are not used.
            FrameLayout.LayoutParams tLbp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.LEFT);
            tLbp.leftMargin = config.titleConfig.leftMargin;
            tLbp.topMargin = config.titleConfig.topMargin;

            titleView.setText(HtmlUtils.parseHtml(config.titleConfig.text));
            // The configured size goes through DimenUtils.adaptTextSize with the current scale
            // before being applied. The same is done for the tips, button and close text.
            titleView.setTextSize(DimenUtils.adaptTextSize(config.titleConfig.textSize, DimenUtils.getScale()));
            titleView.setTextColor(ColorUtils.parseColor(config.titleConfig.textColor));

            contentLayout.addView(titleView, tLbp);
        }

        // These params are built even when the input is hidden, but they are only used inside the
        // visible branch.
        FrameLayout.LayoutParams inputConfig = new FrameLayout.LayoutParams(config.editTextConfig.width,
                config.editTextConfig.height, Gravity.CENTER_HORIZONTAL);
        inputConfig.topMargin = config.editTextConfig.topMargin;
        if (config.editTextConfig.visibile) {
            // When editTextConfig is hidden, inputWidget stays null. clearInput, and getInputText
            // for layout type 7, both dereference it without a check.
            inputWidget = new InputWidget(context, config.editTextConfig);
            inputWidget.setInputTextSize(DimenUtils.adaptTextSize(config.editTextConfig.inputEditTextConfig.textSize,
                    DimenUtils.getScale()));
            // A disabled input gets TYPE_NULL so it accepts no normal text entry. Otherwise the
            // stored inputType is cast to int and applied.
            if (config.editTextConfig.inputEditTextConfig.enabled){
                inputWidget.getEditText().setInputType((int)config.editTextConfig.inputEditTextConfig.inputType);
            }else {
                inputWidget.getEditText().setInputType(EditorInfo.TYPE_NULL);
            }
            WidgetDrawableUtil.setStateBackground(inputWidget, config.editTextConfig.bgNormalPath,
                    config.editTextConfig.bgFocusPath);
            contentLayout.addView(inputWidget, inputConfig);
        }

        // tipsView exists only when tipsConfig is visible, and setTips relies on it.
        if (config.tipsConfig.visibile) {
            tipsView = new TextView(context);
            FrameLayout.LayoutParams inputbp = new FrameLayout.LayoutParams(config.tipsConfig.width,
                    config.tipsConfig.height, Gravity.CENTER_HORIZONTAL);
            inputbp.topMargin = config.tipsConfig.topMargin;
            tipsView.setText(HtmlUtils.parseHtml(config.tipsConfig.text));
            tipsView.setTextSize(DimenUtils.adaptTextSize(config.tipsConfig.textSize, DimenUtils.getScale()));
            tipsView.setTextColor(ColorUtils.parseColor(config.tipsConfig.textColor));
            contentLayout.addView(tipsView, inputbp);
        }

        // When hidden, loginButton stays null. The Enter handling in setKeyCallback calls
        // performClick on it without a check.
        if (config.buttonConfig.visibile) {
            loginButton = new ButtonWidget(context);
            loginButton.setTextColor(ColorUtils.parseColor(config.buttonConfig.textColor));
            WidgetDrawableUtil.setStateBackground(loginButton, config.buttonConfig.bgNormalPath,
                    config.buttonConfig.bgFocusPath);
            FrameLayout.LayoutParams loginLbp = new FrameLayout.LayoutParams(config.buttonConfig.width,
                    config.buttonConfig.height, Gravity.CENTER_HORIZONTAL);
            loginLbp.topMargin = config.buttonConfig.topMargin;
            loginButton.setText(config.buttonConfig.text);
            loginButton.setTextSize(DimenUtils.adaptTextSize(config.buttonConfig.textSize, DimenUtils.getScale()));
            contentLayout.addView(loginButton, loginLbp);
        }

        // The close view gets a background only when both background paths have text.
        if (config.closedConfig.visibile) {
            if (StringUtils.hasText(config.closedConfig.bgNormalPath)
                    && StringUtils.hasText(config.closedConfig.bgFocusPath)) {
                // A value of "roundShape" in either path selects a RoundTextView sized to the
                // close config instead of state drawables.
                if ("roundShape".equals(config.closedConfig.bgNormalPath)
                        || "roundShape".equals(config.closedConfig.bgFocusPath)) {
                    RoundTextView roundTextView = new RoundTextView(context);
                    roundTextView.setRoundBackground(config.closedConfig.width, config.closedConfig.height, 1);
                    closeView = roundTextView;
                } else {
                    closeView = new TextView(context);
                    closeView = new TextView(context);
                    WidgetDrawableUtil.setStateBackground(closeView, config.closedConfig.bgNormalPath,
                            config.closedConfig.bgFocusPath);
                }
            } else {
                // Without both paths, the close view is a plain TextView and no background is set.
                closeView = new TextView(context);
            }
            // 20dp of horizontal padding on each side, because the view's width wraps its text.
            closeView.setPadding(DimenUtils.dpToPx(20), 0, DimenUtils.dpToPx(20), 0);
            // Width wraps the text while height comes from the config. The view is anchored
            // bottom-right and offset by rightMargin and bottomMargin.
            FrameLayout.LayoutParams closeLbp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    config.closedConfig.height, Gravity.RIGHT | Gravity.BOTTOM);
            closeLbp.rightMargin = config.closedConfig.rightMargin;
            closeLbp.bottomMargin = config.closedConfig.bottomMargin;
            closeView.setText(config.closedConfig.text);
            closeView.setTextSize(DimenUtils.adaptTextSize(config.closedConfig.textSize, DimenUtils.getScale()));
            // The text colour switches between textColor and textPressColor by view state.
            closeView.setTextColor(WidgetDrawableUtil.createColorStateList(config.closedConfig.textColor,
                    config.closedConfig.textPressColor));
            closeView.setGravity(Gravity.CENTER_VERTICAL);
            // The icon is loaded only when its path has text; otherwise no compound drawable is
            // set. For example, iconDirection 0 falls to the default case and places the icon on
            // the left.
            if (StringUtils.hasText(config.closedConfig.icon)) {
                final Drawable drawable = WidgetDrawableUtil.loadResourceDrawable(context, config.closedConfig.icon);

                // 1: top, 2: right, 3: bottom, 4: no icon, otherwise left
                switch (config.closedConfig.iconDirection) {
                    case 1:
                        closeView.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
                        break;
                    case 2:
                        closeView.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
                        break;
                    case 3:
                        closeView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, drawable);
                        break;
                    case 4:
                        closeView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                        break;
                    default:
                        closeView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                        break;
                }
            }
            contentLayout.addView(closeView, closeLbp);
        }
        // contentLayout keeps the fixed config size, while this layout wraps its content and sits
        // at the top.
        addView(contentLayout, newPwdsetLbp);
        FrameLayout.LayoutParams newBp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP);
        setLayoutParams(newBp);
    }

    /**
     * On the first key-down only, Back is forwarded to callback.onKeyDown and Enter triggers the
     * login button. Both inputs get the same handling. The callback must not be null when Back is
     * pressed.
     */
    public void setKeyCallback(final KeyEvent.Callback callback) {
        if (inputWidget != null) {
            inputWidget.getEditText().setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // A repeat count of 0 ignores auto-repeat, so holding Enter clicks the button
                    // only once.
                    if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            callback.onKeyDown(keyCode, event);
                        } else if (keyCode == KeyEvent.KEYCODE_ENTER) {
                            loginButton.performClick();
                        }
                    }
                    // Returning false leaves the event unconsumed, so the edit text and its
                    // parents still receive it.
                    return false;
                }
            });
        }
        if (secondInputWidget != null) {
            secondInputWidget.getEditText().setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            callback.onKeyDown(keyCode, event);
                        } else if (keyCode == KeyEvent.KEYCODE_ENTER) {
                            loginButton.performClick();
                        }
                    }
                    return false;
                }
            });
        }
    }

    /**
     * Does nothing while extraView is null.
     */
    public void setExtraClickListener(final OnClickListener listener) {
        if (extraView != null) {
            extraView.setOnClickListener(listener);
        }
    }

    public void setLoginClickListener(final OnClickListener listener) {
        if (loginButton != null) {
            // Wraps the listener in a new OnClickListener that passes the clicked view through.
            // The listener must not be null by the time the button is clicked.
            loginButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onClick(v);

                }
            });
        }
    }

    public void setCloseClickListener(OnClickListener listener) {
        if (closeView != null) {
            closeView.setOnClickListener(listener);
        }
    }

    /**
     * Only layout type 7 reads the input; any other type returns an empty string.
     */
    public String getInputText() {
        return getLayoutType() == 7 ? inputWidget.getEditText().getText()
                .toString() : "";
    }

    /**
     * Detaches the key and click listeners set by the setters above. Views that were not
     * created are skipped.
     */
    @Override
    public void loadData() {
        if (inputWidget != null) {
            inputWidget.getEditText().setOnKeyListener(null);
        }
        if (secondInputWidget != null) {
            secondInputWidget.getEditText().setOnKeyListener(null);
        }
        if (loginButton != null) {
            loginButton.setOnClickListener(null);
        }
        if (closeView != null) {
            closeView.setOnClickListener(null);
        }
    }

    /**
     * Replaces the HTML-parsed config text with plain text. This needs tipsConfig to have been
     * visible so that tipsView exists.
     */
    public void setTips(String tips) {
        tipsView.setText(tips);
    }

    /**
     * Delegates to InputWidget.focusEditText and needs the input to have been created.
     */
    public void clearInput() {
        inputWidget.focusEditText();
    }

    @Override
    public BaseConfig getConfig() {
        return config;
    }
}
