/*
 * Builds the QQ login panel shown when an earlier account exists. It places a logo, an optional
 * title, a LoginHistoryItem row, a login button, an optional hint and an optional corner link
 * inside a FrameLayout sized from WithHistoryLayoutConfig. Every click goes to the single Callback
 * given to the constructor, told apart by code: 0 from the row's arrow, 1 from the login button,
 * and 2 or 3 from the link, depending on QqLoginDialog.allowNewQqLogin at click time. The
 * constructor stores the config and callback before initViews, which reads both. setUserInfo and
 * setHistoryVisibility pass their work on to the row.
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
import cn.uc.gamesdk.core.view.widget.controls.RoundTextView;
import cn.uc.gamesdk.core.view.widget.ctrl.Callback;
import cn.uc.gamesdk.core.view.widget.util.WidgetDrawableUtil;
import cn.uc.gamesdk.lib.model.QqAccount;
import cn.uc.gamesdk.lib.util.ColorUtils;
import cn.uc.gamesdk.lib.util.DimenUtils;
import cn.uc.gamesdk.lib.util.HtmlUtils;
import cn.uc.gamesdk.lib.util.StringUtils;

/**
 * 有历史记录时的登录布局
 */
public class WithHistoryLoginLayout extends BaseRoundLayout
{
    
    public static final String LAYOUT_NAME = "QqLoginWithHistoryDialogLayout";

    private WithHistoryLayoutConfig config = null;
    
    private ImageView backgroundView;
    private TextView nameHintView;
    private LoginHistoryItem historyItem;
    private ButtonWidget loginButton;
    private TextView secondaryView;
    private TextView iconButton;
    /**
     * One callback serves the whole panel, including the history row; the click codes tell the
     * caller which control was used.
     */
    private Callback<Integer> callback = null;
    
    public WithHistoryLoginLayout(QqLoginDialog owner, WithHistoryLayoutConfig config, Callback<Integer> onClickCallback)
    {
    	// The owner is used only for its context and is not kept.
    	super(owner.getContext(), 0);
    	this.config = config;
    	this.callback = onClickCallback;
        // Must run after the two assignments above, because initViews passes callback to the row
        // and reads config throughout.
        this.initViews();
    }
    
    /**
     * Loads the named drawable, sizes it from dp values, and attaches it to one side of the
     * TextView. If the name is empty or the drawable fails to load, the view is left unchanged.
     */
    private void setIconDrawable(int widthDp,int heightDp, int direction, TextView tv, String name){
    	if (StringUtils.isNotEmpty(name))
        {
            Drawable drawable = WidgetDrawableUtil.loadResourceDrawable(context, name);
            if (drawable != null)
            {
                // setCompoundDrawables uses the drawable's own bounds, so they must be set first
                // or the icon would not show at the intended size.
                drawable.setBounds(0, 0, DimenUtils.dipToPx(getContext(),widthDp), DimenUtils.dipToPx(getContext(), heightDp));
                // Direction codes: 1 places the icon on top, 2 on the right, 3 at the bottom, and
                // 4 or any other value on the left.
                switch (direction)
                {
                    case 1:
                        tv.setCompoundDrawables(null, drawable, null, null);
                        break;
                    case 2:
                        tv.setCompoundDrawables(null, null, drawable, null);
                        break;
                    case 3:
                        tv.setCompoundDrawables(null, null, null, drawable);
                        break;
                    case 4:
                    default:
                        tv.setCompoundDrawables(drawable, null, null, null);
                        break;
                }
            }
        }
    }
        
    @Override
    protected void initViews()
    {
        // contentLayout and context come from BaseRoundLayout; everything below is added to this
        // frame, which is attached at the end.
        contentLayout = new FrameLayout(context);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(config.width, config.height, Gravity.LEFT | Gravity.TOP);
        
        backgroundView = new ImageView(context);
        Drawable drawable = WidgetDrawableUtil.loadResourceDrawable(context, config.logoConfig.bgNormalPath);
        backgroundView.setBackgroundDrawable(drawable);
        FrameLayout.LayoutParams backgroundParams = new FrameLayout.LayoutParams(config.logoConfig.width, config.logoConfig.height, Gravity.LEFT);
        backgroundParams.leftMargin = config.logoConfig.leftMargin;
        backgroundParams.topMargin = config.logoConfig.topMargin;
        contentLayout.addView(backgroundView, backgroundParams);
        
        // The title is optional; when it is hidden, nameHintView stays null and the other views
        // are still placed by their own margins.
        if (config.titleConfig.visibile)
        {
            nameHintView = new TextView(context);
            FrameLayout.LayoutParams nameHintParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.LEFT);
            nameHintParams.leftMargin = config.titleConfig.leftMargin;
            nameHintParams.topMargin = config.titleConfig.topMargin;
            nameHintView.setText(HtmlUtils.fromHtml(config.titleConfig.text));
            nameHintView.setTextSize(DimenUtils.toTextSize(config.titleConfig.textSize, DimenUtils.getDensity()));
            nameHintView.setTextColor(ColorUtils.parseColor(config.titleConfig.textColor));
            contentLayout.addView(nameHintView, nameHintParams);
        }
        
        // The row receives this panel's callback, so a tap on its arrow arrives here as code 0.
        historyItem = new LoginHistoryItem(context, this.callback);
        // The frame slot comes from listConfig, but the row draws its own scaled 460 by itemHeight
        // container inside it.
        FrameLayout.LayoutParams historyParams = new FrameLayout.LayoutParams(config.listConfig.width, config.listConfig.height, Gravity.CENTER_HORIZONTAL);
        historyParams.topMargin = config.listConfig.topMargin;
        contentLayout.addView(historyItem, historyParams);
        
        loginButton = new ButtonWidget(context);
        loginButton.setTextColor(ColorUtils.parseColor(config.buttonConfig.textColor));
        WidgetDrawableUtil.setStateBackground(loginButton, config.buttonConfig.bgNormalPath, config.buttonConfig.bgFocusPath);
        FrameLayout.LayoutParams lparams = new FrameLayout.LayoutParams(config.buttonConfig.width, config.buttonConfig.height, Gravity.CENTER_HORIZONTAL);
        lparams.topMargin = config.buttonConfig.topMargin;
        loginButton.setText(config.buttonConfig.text);
        loginButton.setTextSize(DimenUtils.toTextSize(config.buttonConfig.textSize, DimenUtils.getDensity()));
        loginButton.setOnClickListener(new OnClickListener()
        {
            public void onClick(View v)
            {
            	// Code 1 means log in with the account shown in the row.
            	callback.onResult(1, null);
            }
        });
        
        contentLayout.addView(loginButton, lparams);
        
        // The hint is optional; when hidden, secondaryView stays null.
        if (config.hintConfig.visibile)
        {
        	secondaryView = new TextView(context);
        	FrameLayout.LayoutParams extraParams = new FrameLayout.LayoutParams(config.hintConfig.width, config.hintConfig.height, Gravity.CENTER_HORIZONTAL);
        	extraParams.topMargin = config.hintConfig.topMargin;
        	secondaryView.setText(config.hintConfig.text);
        	secondaryView.setTextSize(DimenUtils.toTextSize(config.hintConfig.textSize, DimenUtils.getDensity()));
        	secondaryView.setTextColor(ColorUtils.parseColor(config.hintConfig.textColor));
            contentLayout.addView(secondaryView, extraParams);
        }

        if (config.linkConfig.visibile)
		{
			// Starts as a plain TextView and may be replaced below, so every later setter must act
			// on the final object.
			iconButton = new TextView(context);
			// A background is set only when both paths are non-empty. The value "roundShape" in
			// either path selects a RoundTextView drawn at the link's size; otherwise the two
			// paths become normal and pressed backgrounds.
			if (StringUtils.isNotEmpty(config.linkConfig.bgNormalPath) && StringUtils.isNotEmpty(config.linkConfig.bgFocusPath))
			{
				if ("roundShape".equals(config.linkConfig.bgNormalPath) || "roundShape".equals(config.linkConfig.bgFocusPath))
				{
					RoundTextView roundView = new RoundTextView(context);
					roundView.setRoundBackground(config.linkConfig.width, config.linkConfig.height, 1);
					iconButton = roundView;
				}
				else
				{
					WidgetDrawableUtil.setStateBackground(iconButton, config.linkConfig.bgNormalPath, config.linkConfig.bgFocusPath);
				}
			}
			// The link is anchored to the bottom-right corner by its right and bottom margins, and
			// its width wraps the text.
			FrameLayout.LayoutParams loginwayParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, config.linkConfig.height, Gravity.RIGHT | Gravity.BOTTOM);
			loginwayParams.rightMargin = config.linkConfig.rightMargin;
			loginwayParams.bottomMargin = config.linkConfig.bottomMargin;
			iconButton.setText(config.linkConfig.text);
			iconButton.setTextSize(DimenUtils.toTextSize(config.linkConfig.textSize, DimenUtils.getDensity()));
			// Normal and pressed text colours form one state list, so the text changes colour
			// while the link is pressed.
			iconButton.setTextColor(WidgetDrawableUtil.createColorStateList(config.linkConfig.textColor, config.linkConfig.textPressColor));
			iconButton.setGravity(Gravity.CENTER_VERTICAL);
			iconButton.setPadding(config.linkConfig.leftPadding, config.linkConfig.topPadding, config.linkConfig.rightPadding, config.linkConfig.bottomPadding);
			iconButton.setCompoundDrawablePadding(config.linkConfig.iconPadding);
			// The link icon is 10 by 10 dp and sits on the side chosen by iconDirection.
			setIconDrawable(10,10, config.linkConfig.iconDirection, iconButton, config.linkConfig.icon);
			iconButton.setOnClickListener(new OnClickListener()
			{
				public void onClick(View v)
				{
					// 根据是否允许新版QQ登录发送不同的动作码
		            if(QqLoginDialog.allowNewQqLogin){
		            	callback.onResult(2, null);
		            }else{
		            	callback.onResult(3, null);
		            }
				}
			});
			contentLayout.addView(iconButton, loginwayParams);
		}
        
        addView(contentLayout, params);
        
        FrameLayout.LayoutParams fmlp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.TOP);
        // The panel wraps its content and sits at the top of its parent; the configured size
        // applies only to contentLayout.
        this.setLayoutParams(fmlp);
    }
    
    /**
     * Despite the name, only the row's arrow is shown or hidden; the account text stays visible.
     */
    public void setHistoryVisibility(int visible){
        this.historyItem.setArrowVisibility(visible);
    }
    
    @Override
    public void loadData()
    {
    }
    
    public void setUserInfo(QqAccount userInfo){
    	// The row turns the account into its two labels; this layout does not keep the account
    	// itself.
    	this.historyItem.bindUserInfo(userInfo);
    	
    }

    @Override
    public BaseConfig getConfig() {
        return config;
    }
}
