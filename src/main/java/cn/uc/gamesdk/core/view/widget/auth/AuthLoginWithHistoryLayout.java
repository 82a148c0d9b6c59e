/*
 * Builds a login panel that shows the chosen saved account and lets the user either enter the game
 * with it or add another account. Every size, text, colour and background comes from the
 * HistoryLayoutConfig passed in. The constructor stores that config and the callback before
 * initViews runs, because initViews reads both. All views sit in one FrameLayout and are placed
 * only by gravity and top margin, so their vertical order depends on the config's margins. The
 * panel does not act on clicks itself: the button and link send fixed message codes to the
 * callback, and the selector row receives the same callback. showAccount is called from outside to
 * change the account text in the row.
 */
package cn.uc.gamesdk.core.view.widget.auth;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.uc.gamesdk.core.view.widget.config.BaseConfig;
import cn.uc.gamesdk.core.view.widget.config.TextConfig;
import cn.uc.gamesdk.core.view.widget.controls.BaseRoundLayout;
import cn.uc.gamesdk.core.view.widget.controls.ButtonWidget;
import cn.uc.gamesdk.core.view.widget.controls.RoundTextView;
import cn.uc.gamesdk.core.view.widget.ctrl.Callback;
import cn.uc.gamesdk.core.view.widget.util.WidgetDrawableUtil;
import cn.uc.gamesdk.lib.model.AccountConfigItem;
import cn.uc.gamesdk.lib.util.ColorUtils;
import cn.uc.gamesdk.lib.util.DimenUtils;
import cn.uc.gamesdk.lib.util.HtmlUtils;
import cn.uc.gamesdk.lib.util.StringUtils;

/**
 * 登录和历史界面
 */
public class AuthLoginWithHistoryLayout extends BaseRoundLayout {

    public static final String LAYOUT_TAG = "AuthLoginWithHistoryLayout";

    /*----------------------主界面控件---------------------------*/
    private HistoryLayoutConfig layoutConfig;

    private TextView titleView;
    /**
     * Row that displays the chosen account. It is built with the same callback as the button and
     * link, so its events reach the same handler.
     */
    private ArrowSelectorRow historyList;
    /**
     * Link for adding an account. Its concrete class depends on linkConfig's two background paths;
     * see the branch in initViews.
     */
    private TextView addAccountView;
    private ButtonWidget loginButton;
    private ImageView logoView;

    /**
     * 组件回调
     */
    private Callback<Integer> callback = null;

    public AuthLoginWithHistoryLayout(Context context,
                                      HistoryLayoutConfig layoutConfig,
                                      int layoutType,
                                      Callback<Integer> callback) {
        super(context, layoutType);
        this.layoutConfig = layoutConfig;

        this.callback = callback;

        initViews();
    }

    @Override
    protected void initViews() {
        // Inner padding in pixels is 10 below API level 14 and 20 from 14 on. It is applied to
        // contentLayout near the end of initViews.
        int paddingSize = 10;
        if (android.os.Build.VERSION.SDK_INT >= 14) {
            paddingSize = 20;
        }

        contentLayout = new FrameLayout(context);
        WidgetDrawableUtil.setBackground(contentLayout,
                layoutConfig.bgNormalPath);

        // These params size the whole content panel from the config's width and height. They take
        // effect only when contentLayout is added to this view at the end of initViews.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(layoutConfig.width,
                layoutConfig.height, Gravity.LEFT | Gravity.TOP);

        // 创建标题
        if (layoutConfig.titleConfig.visibile) {
            titleView = new TextView(context);
            FrameLayout.LayoutParams titleViewParam = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
                    Gravity.LEFT);
            // The title is anchored left and positioned only vertically by its top margin. It is
            // created only when titleConfig is visible.
            titleViewParam.topMargin = layoutConfig.titleConfig.topMargin;
            titleView.setText(HtmlUtils.parseHtml(layoutConfig.titleConfig.text));
            // Title, button and link text sizes all pass through DimenUtils.scaleSize with the
            // device density rather than using the config values raw.
            titleView.setTextSize(DimenUtils.scaleSize(layoutConfig.titleConfig.textSize,
                    DimenUtils.getDensity()));
            titleView.setTextColor(ColorUtils.parseColor(layoutConfig.titleConfig.textColor));
            contentLayout.addView(titleView, titleViewParam);
        }


        // 设置历史界面
        historyList = new ArrowSelectorRow(context, this.callback);
        // The account row is centred horizontally. With the default config it starts 75 from the
        // top and is 75 high, so it ends at 150, above the button at 169.
        FrameLayout.LayoutParams historyViewParam = new FrameLayout.LayoutParams(layoutConfig.listConfig.width,
                layoutConfig.listConfig.height, Gravity.CENTER_HORIZONTAL);
        historyViewParam.topMargin = layoutConfig.listConfig.topMargin;
        contentLayout.addView(historyList, historyViewParam);

        // 创建登陆按钮
        loginButton = new ButtonWidget(context);
        loginButton.setTextColor(ColorUtils.parseColor(layoutConfig.buttonConfig.textColor));
        WidgetDrawableUtil.setStateBackground(loginButton,
                layoutConfig.buttonConfig.bgNormalPath, layoutConfig.buttonConfig.bgFocusPath);
        FrameLayout.LayoutParams loginButtonParam = new FrameLayout.LayoutParams(layoutConfig.buttonConfig.width,
                layoutConfig.buttonConfig.height, Gravity.CENTER_HORIZONTAL);
        loginButtonParam.topMargin = layoutConfig.buttonConfig.topMargin;
        loginButton.setText(layoutConfig.buttonConfig.text);
        loginButton.setTextSize(DimenUtils.scaleSize(layoutConfig.buttonConfig.textSize,
                DimenUtils.getDensity()));
        // The button sends MSG_RETRY with no value. The controller treats this as entering the
        // game with the currently selected account.
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onResult(AuthController.MessageCodes.MSG_RETRY, null);
            }
        });
        contentLayout.addView(loginButton, loginButtonParam);

        // 添加帐号
        FrameLayout.LayoutParams addAccountParam = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, layoutConfig.linkConfig.height,
                Gravity.RIGHT);
        addAccountParam.topMargin = layoutConfig.linkConfig.topMargin;

        // A link view is created only when both background paths are non-empty. If either path
        // equals roundShape, the link is a RoundTextView with a rounded background drawn to the
        // link's width and height. Otherwise it is a plain TextView with a two-state background
        // loaded from the two paths. The default config sets both paths to roundShape, so it takes
        // the first branch.
        if (StringUtils.isNotEmpty(layoutConfig.linkConfig.bgNormalPath)
                && StringUtils.isNotEmpty(layoutConfig.linkConfig.bgFocusPath)) {
            if ("roundShape".equals(layoutConfig.linkConfig.bgNormalPath) ||
                    "roundShape".equals(layoutConfig.linkConfig.bgFocusPath)) {
                RoundTextView roundAddAccountView = new RoundTextView(context);
                roundAddAccountView.setRoundBackground(layoutConfig.linkConfig.width,
                        layoutConfig.linkConfig.height, 1);
                addAccountView = roundAddAccountView;
            } else {
                addAccountView = new TextView(context);
                WidgetDrawableUtil.setStateBackground(addAccountView,
                        layoutConfig.linkConfig.bgNormalPath, layoutConfig.linkConfig.bgFocusPath);
            }
        }

        // Padding is 20 dp on the left and right and none vertically. The text is centred
        // vertically by the gravity set a few lines below.
        addAccountView.setPadding(DimenUtils.dp(20), 0, DimenUtils.dp(20),
                0);
        addAccountView.setText(layoutConfig.linkConfig.text);
        addAccountView.setTextSize(DimenUtils.scaleSize(
                layoutConfig.linkConfig.textSize, DimenUtils.getDensity()));
        // The text colour is built from the normal and pressed colour strings in linkConfig.
        addAccountView.setTextColor(WidgetDrawableUtil.createColorStateList(
                layoutConfig.linkConfig.textColor,
                layoutConfig.linkConfig.textPressColor));
        addAccountView.setGravity(Gravity.CENTER_VERTICAL);
        // The icon is optional. When it is set, it is drawn to the right of the text at its
        // intrinsic size.
        if (StringUtils.isNotEmpty(layoutConfig.linkConfig.icon)) {
            Drawable d = WidgetDrawableUtil.loadResourceDrawable(context, layoutConfig.linkConfig.icon);
            addAccountView.setCompoundDrawablesWithIntrinsicBounds(null, null, d, null);
        }

        // The link sends MSG_LOGIN, which the controller handles by starting a login for a new
        // account.
        addAccountView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onResult(AuthController.MessageCodes.MSG_LOGIN, null);
            }
        });
        contentLayout
                .addView(addAccountView, addAccountParam);

        // This padding shrinks the area in which the children's gravity and margins are measured.
        contentLayout.setPadding(paddingSize, paddingSize, paddingSize, paddingSize);

        // The content panel sits at the top-left of this view, and this view wraps its content and
        // is pinned to the top of its parent.
        addView(contentLayout, params);
        setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP));
    }

    @Override
    public void loadData() {
    }

    /**
     * 显示默认选择的帐号
     *
     * @param accountInfo
     */
    public void showAccount(AccountConfigItem accountInfo) {
        // The row shows displayName. When displayName is empty, it shows a fixed prefix followed
        // by accountNo: for example, an empty name with accountNo 12345 shows the prefix then
        // 12345. accountInfo must not be null.
        String showValue = accountInfo.displayName;
        if (StringUtils.isEmpty(showValue)) {
            showValue = "4399玩家：" + accountInfo.accountNo;
        }
        historyList.setValue(showValue);
    }

    @Override
    public BaseConfig getConfig() {
        // Returns the same config object that was given to the constructor.
        return layoutConfig;
    }

}
