/*
 * Builds the QQ login panel shown when no earlier account is stored, laying out every piece in a
 * FrameLayout from the sizes, margins, texts and colours in a NonHistoryLayoutConfig. The
 * constructor stores the config and owner before calling initViews, which reads both. A logo, an
 * optional title, a name line, an optional footer and a login button are positioned by their
 * configured margins. The button sends code 4 or 5 to the owner's callback, depending on the
 * static QqLoginDialog.allowNewQqLogin flag at click time. setUserInfo keeps the account and
 * refills the name line from the config's format string.
 */
package cn.uc.gamesdk.core.view.widget.qqlogin;

import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.uc.gamesdk.core.view.widget.config.BaseConfig;
import cn.uc.gamesdk.core.view.widget.config.TextConfig;
import cn.uc.gamesdk.core.view.widget.controls.BaseRoundLayout;
import cn.uc.gamesdk.core.view.widget.controls.ButtonWidget;
import cn.uc.gamesdk.core.view.widget.util.WidgetDrawableUtil;
import cn.uc.gamesdk.lib.model.QqAccount;
import cn.uc.gamesdk.lib.util.ColorUtils;
import cn.uc.gamesdk.lib.util.DimenUtils;
import cn.uc.gamesdk.lib.util.HtmlUtils;

/**
 * 无历史记录时的登录布局
 */
public class NonHistoryLoginLayout extends BaseRoundLayout
{
    
    /**
     * Kept for its callback, which the login button reads each time it is clicked.
     */
    private QqLoginDialog owner = null;
    public static final String LAYOUT_NAME = "QqLoginNonHistoryDialogLayout";
    private NonHistoryLayoutConfig config = null;
    
    private ImageView backgroundView;
    private TextView hintView;
    private TextView nameView;
    private TextView extraView;
    private ButtonWidget loginButton;
    
    private QqAccount userInfo;
    
    public NonHistoryLoginLayout(QqLoginDialog owner, NonHistoryLayoutConfig config)
    {
    	super(owner.getContext(), 0);
    	this.config = config;
        this.owner = owner;
        // Must come after both assignments above: initViews reads config directly, and the button
        // listener reaches owner.
        this.initViews();
    }
    
    @Override
    protected void initViews()
    {
        // contentLayout and context are fields inherited from BaseRoundLayout; the whole panel is
        // built inside this frame.
        contentLayout = new FrameLayout(context);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(config.width, config.height, Gravity.LEFT | Gravity.TOP);
        
        backgroundView = new ImageView(context);
        // The logo is drawn as the view's background, so it stretches to the configured logo width
        // and height.
        Drawable drawable = WidgetDrawableUtil.loadResourceDrawable(context, config.logo.bgNormalPath);
        backgroundView.setBackgroundDrawable(drawable);
        FrameLayout.LayoutParams backgroundParams = new FrameLayout.LayoutParams(config.logo.width, config.logo.height, Gravity.LEFT);
        backgroundParams.leftMargin = config.logo.leftMargin;
        backgroundParams.topMargin = config.logo.topMargin;
        contentLayout.addView(backgroundView, backgroundParams );
        
        // The title is cast to TextConfig to read its visibility flag; when it is hidden, hintView
        // stays null.
        if (((TextConfig)config.title).visibile)
        {
            hintView = new TextView(context);
            FrameLayout.LayoutParams hintParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.LEFT);
            hintParams.leftMargin = config.title.leftMargin;
            hintParams.topMargin = config.title.topMargin;
            // Title text is parsed as HTML, so markup in the config shows as styled text.
            hintView.setText(HtmlUtils.fromHtml(config.title.text));
            hintView.setTextSize(DimenUtils.toTextSize(config.title.textSize, DimenUtils.getDensity()));
            hintView.setTextColor(ColorUtils.parseColor(config.title.textColor));
            contentLayout.addView(hintView, hintParams);
        }
        
        nameView = new TextView(context);
        FrameLayout.LayoutParams nameViewParams = new FrameLayout.LayoutParams(config.hint.width, config.hint.height, Gravity.CENTER_HORIZONTAL);
        nameViewParams.topMargin = config.hint.topMargin;
        // hint.text is a format string; until an account is bound, the placeholder "玩家" fills its
        // argument.
        nameView.setText(String.format(config.hint.text, "玩家"));
        // Adds 1 unit of extra spacing and multiplies line height by 1.2; at most three lines are
        // shown in the configured box.
        nameView.setLineSpacing(1, 1.2f);
        nameView.setMaxLines(3);
        nameView.setTextSize(DimenUtils.toTextSize(config.hint.textSize, DimenUtils.getDensity()));
        nameView.setTextColor(ColorUtils.parseColor(config.hint.textColor));
        contentLayout.addView(nameView, nameViewParams);
        
        // The footer is optional; when hidden, extraView stays null.
        if (((TextConfig)config.footer).visibile)
        {
            extraView = new TextView(context);
            FrameLayout.LayoutParams extraParams = new FrameLayout.LayoutParams(config.footer.width,config.footer.height, Gravity.CENTER_HORIZONTAL);
            extraParams.topMargin = config.footer.topMargin;
            extraView.setText(config.footer.text);
            extraView.setTextSize(DimenUtils.toTextSize(config.footer.textSize,DimenUtils.getDensity()));
            extraView.setTextColor(ColorUtils.parseColor(config.footer.textColor));
            contentLayout.addView(extraView, extraParams);
        }
        
        loginButton = new ButtonWidget(context);
        loginButton.setTextColor(ColorUtils.parseColor(config.button.textColor));
        // The button gets separate normal and focused backgrounds from the two configured paths.
        WidgetDrawableUtil.setStateBackground(loginButton, config.button.bgNormalPath, config.button.bgFocusPath );
        FrameLayout.LayoutParams lparams = new FrameLayout.LayoutParams(config.button.width, config.button.height, Gravity.CENTER_HORIZONTAL);
        lparams.topMargin = config.button.topMargin;
        loginButton.setText(config.button.text);
        loginButton.setTextSize(DimenUtils.toTextSize(config.button.textSize, DimenUtils.getDensity()));
        loginButton.setOnClickListener(new OnClickListener()
        {
            public void onClick(View v)
            {
                // 根据是否允许新版QQ登录发送不同的动作码
	            if(QqLoginDialog.allowNewQqLogin){
	            	owner.callback.onResult(4, null);
	            }else{
	            	owner.callback.onResult(5, null);
	            }
            }
        });
        
        contentLayout.addView(loginButton, lparams);
        // The content keeps the configured width and height, while the panel itself wraps that
        // content and sits at the top of its parent.
        addView(contentLayout, params);
        
        FrameLayout.LayoutParams fmlp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.TOP);
        
        this.setLayoutParams(fmlp);
    }
    
    @Override
    public void loadData()
    {
    }
    
    /**
     * Stores the account for getUserInfo and puts its nickname into the same format string used at
     * construction; the nickname is inserted as it is, with no placeholder fallback here.
     */
    public void setUserInfo(QqAccount userInfo){
    	this.userInfo = userInfo;
        String name = userInfo.getNickName();
        String nameAlias = String.format(config.hint.text, name);
        nameView.setText(nameAlias);
    }

	/**
	 * Returns the account last passed to setUserInfo, or null if none has been set.
	 */
	public QqAccount getUserInfo() {
		return userInfo;
	}

    @Override
    public BaseConfig getConfig() {
        return config;
    }
}
