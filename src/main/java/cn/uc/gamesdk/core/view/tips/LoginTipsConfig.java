/*
 * A tips bar for login prompts: an icon, a message and an initially hidden switch-account button,
 * laid out horizontally. The superclass constructor calls onInit, which builds the views and picks
 * the button's click behaviour from a static feature flag read once when the class loads. The
 * button becomes visible through showPrompt when account switching is disabled and the static
 * count is positive, and through showPromptWithCancel or refreshMessage when it is enabled.
 * layoutMessage sizes the message to the screen width minus a reserve, which grows once the button
 * is visible.
 */
package cn.uc.gamesdk.core.view.tips;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.uc.gamesdk.core.control.AccountUtil;
import cn.uc.gamesdk.core.control.PromptCtrl;
import cn.uc.gamesdk.core.view.DrawableUtil;
import cn.uc.gamesdk.core.view.widget.controls.ButtonWidget;
import cn.uc.gamesdk.lib.global.GlobalVars;
import cn.uc.gamesdk.lib.log.Logger;

/**
 * 登录 Tips 配置
 */
public class LoginTipsConfig extends TipsView {
	/**
	 * Starting value for showCount; setShowCount can set any value.
	 */
	public static final int MAX_COUNT = 3; // 最大显示次数,最大为3
	private static final String TAG = "UCPrompt";
	private static final String CHANGE_ACCOUNT_LABEL = "切换账号";

	/**
	 * Static, so the count is shared by all instances; showPrompt only reads it.
	 */
	private static int showCount = MAX_COUNT;

	private static boolean userChangeEnabled = false;

	static {
		// Read once at class load, so GlobalVars.gameParam must be set before this class is first
		// used and later switch changes are not seen.
		userChangeEnabled = GlobalVars.gameParam.getFeatureSwitch().isEnableUserChange();
	}

	public static void setShowCount(int count) {
		showCount = count;
	}

	public static int getShowCount() {
        return showCount;
    }

    private ImageView iconView;
    private ButtonWidget cancelButton;

    private final String iconPath = "conf/tipsGameIcon.png";
    private final String buttonBgPath = "conf/tips_button.9.png";
    private final String backgroundPath2 = "conf/tipsBackground.9.png";

    private final int textSize = 13;

    private int reservedWidth;
    private final int cancelButtonReserve = 115;
    private final int defaultReserve = 30;

    public LoginTipsConfig(Context context, int type) {
        super(context, type);
        // onInit runs inside the superclass constructor before this line, so the first
        // layoutMessage call sees reservedWidth as 0 and sizes the message to the full screen
        // width; the final constant fields are compile-time constants and are already usable
        // there.
        reservedWidth = defaultReserve;
    }

    private void initViews(Context context) {
        // 添加logo
        iconView = new ImageView(context);
        int logoWidth = DrawableUtil.dipToPx(26);
        int logoHeight = DrawableUtil.dipToPx(26);
        LinearLayout.LayoutParams logoParam = new LinearLayout.LayoutParams(
                logoWidth, logoHeight);
        logoParam.setMargins(DrawableUtil.dipToPx(2),
                DrawableUtil.dipToPx(8), DrawableUtil.dipToPx(2),
                DrawableUtil.dipToPx(8));
        iconView.setLayoutParams(logoParam);
        BitmapDrawable drawable = DrawableUtil.getDrawableByFileName(iconPath);
        iconView.setImageDrawable(drawable);
        addView(iconView);

        // 添加文字说明
        messageView = new TextView(context);
        messageView.setTextSize(textSize);
        messageView.setTextColor(Color.WHITE);
        // cancelButton is still null here, so this sizing ignores the button.
        layoutMessage();
        addView(messageView);

        // 添加取消按钮
        cancelButton = new ButtonWidget(context);
        int width = DrawableUtil.dipToPx(65);
        int height = DrawableUtil.dipToPx(26);
        LinearLayout.LayoutParams cancelLayoutParams = new LinearLayout.LayoutParams(
                width, height);
        cancelLayoutParams.setMargins(DrawableUtil.dipToPx(2),
                DrawableUtil.dipToPx(8), DrawableUtil.dipToPx(2),
                DrawableUtil.dipToPx(8));
        cancelButton.setLayoutParams(cancelLayoutParams);
        Drawable drawableB = DrawableUtil
                .getNiceDrawable(buttonBgPath);
        Drawable drawableF = DrawableUtil
                .getNiceDrawable(backgroundPath2);
        Drawable res = DrawableUtil.createFocusSelector(drawableB, drawableF);
        cancelButton.setBackgroundDrawable(res);
        cancelButton.setGravity(Gravity.CENTER);
        cancelButton.setPadding(0, 0, 0, 0);
        cancelButton.setTextColor(Color.WHITE);
        cancelButton.setTextSize(textSize);

        cancelButton.setText(CHANGE_ACCOUNT_LABEL);
        cancelButton.setVisibility(View.GONE);
        addView(cancelButton);
    }

    private void setButtonListeners() {
        if (cancelButton != null) {
            // Enabled flag: dismiss the prompt, log, then logout(true); disabled flag:
            // logout(false) first, then dismiss and log.
            if (userChangeEnabled) {
                cancelButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Logger.info(TAG,
                                "setCancelLoginButtonClickListener",
                                "welcome prompt cancel button click........");
                        PromptCtrl.dismissLoginPrompt();
                        Logger.event("tips_welcome_logout_b", "", "");
                        AccountUtil.logout(true);
                    }
                });
            } else {
                cancelButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Logger.info(TAG,
                                "setCancelLoginButtonClickListener",
                                "loading prompt cancel button click........");
                        AccountUtil.logout(false);
                        PromptCtrl.dismissLoginPrompt();
                        Logger.event("tips_autologin_cancel_b", "", "");
                    }
                });
            }
        }
    }

    @Override
    protected void onInit() {
        initViews(getContext());
        setButtonListeners();
    }

    /**
     * 显示提示信息.
     */
    public void showPrompt(final String nick) {
        // With account switching enabled this method never shows the button; showCount gates only
        // the disabled case.
        if (cancelButton != null && !userChangeEnabled) {
            if (showCount > 0) {
                cancelButton.setVisibility(View.VISIBLE);
            }
        }
        // The button is made visible before show, whose layoutMessage call then reserves room for
        // it.
        show(nick);
    }

    /**
     * 刷新登录后,显示的信息.
     *
     * @param message
     *            需要显示的信息
     */
    public void refreshMessage(final String message) {
        // Work is posted to the superclass's main-looper handler; updateMessage changes the text
        // only if the tips view is already shown.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (cancelButton != null) {
                    if (userChangeEnabled) {
                        cancelButton.setVisibility(View.VISIBLE);
                    } else {
                        cancelButton.setVisibility(View.GONE);
                    }
                }
                LoginTipsConfig.this.updateMessage(message);
            }
        });
    }

    @Override
    protected void layoutMessage() {
        int screenWidth = GlobalVars.displayMetrics.widthPixels;
        if (cancelButton != null
                && cancelButton.getVisibility() == View.VISIBLE) {
            // Once set to 115 the reserve is not reset to 30 when the button is hidden again, e.g.
            // a 1080 px screen with dipToPx(115) = 345 gives the message 735 px.
            reservedWidth = cancelButtonReserve;
        }

        int expectedWidth = screenWidth - DrawableUtil.dipToPx(reservedWidth);
        LinearLayout.LayoutParams messageLayoutParams = new LinearLayout.LayoutParams(
                expectedWidth, LinearLayout.LayoutParams.FILL_PARENT);
        messageView.setLayoutParams(messageLayoutParams);
        messageView.setGravity(Gravity.CENTER);
    }

    public void showPromptWithCancel(String tipsMessage) {
        if (cancelButton != null && userChangeEnabled) {
            cancelButton.setVisibility(View.VISIBLE);
        }
        show(tipsMessage);
    }

    @Override
    public synchronized void destroy() {
        // Delegates to the superclass, keeping the synchronized monitor on this instance.
        super.destroy();
    }
}
