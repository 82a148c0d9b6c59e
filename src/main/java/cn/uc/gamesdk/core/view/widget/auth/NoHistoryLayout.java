/*
 * Panel shown when there are no saved accounts: a framed box holding an optional title, a hint, an
 * optional footer and one button, all placed by values from a NoHistoryConfig. The constructor
 * stores the config and listener before calling initViews, which reads them. Every child sits in
 * one FrameLayout, positioned by its own top margin rather than stacked, so the order of addView
 * only decides which child is drawn on top. Pressing the button sends MSG_LOGIN with null data to
 * the listener.
 */
package cn.uc.gamesdk.core.view.widget.auth;

import android.content.Context;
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
import cn.uc.gamesdk.core.view.widget.ctrl.Callback;
import cn.uc.gamesdk.core.view.widget.util.WidgetDrawableUtil;
import cn.uc.gamesdk.lib.util.ColorUtils;
import cn.uc.gamesdk.lib.util.DimenUtils;
import cn.uc.gamesdk.lib.util.HtmlUtils;

public class NoHistoryLayout extends BaseRoundLayout{
    
    public final static String TAG = "AuthLoginNoHistoryLayout";
    
    private NoHistoryConfig config;
    
    /** 标题文本控件 */
    private TextView titleText;
    
    /** 中段hint文本框控件 */
    private TextView hintText;
    
    /** 底部文本控件 */
    private TextView footerText;
    
    private ButtonWidget loginButton;
    
    /** logo图片 */
    private ImageView logoView;
    private Callback<Integer> listener;
    
    public NoHistoryLayout(Context context, NoHistoryConfig config, int parentWidth, 
            Callback<Integer> listener){
        super(context, parentWidth);
        
        this.config = config;
        this.listener = listener;
        initViews();
    }
    
    @Override
    protected void initViews() {
        
        // Replaces the inherited contentLayout with a FrameLayout that carries the config
        // background and is sized by config.width and config.height.
        contentLayout = new FrameLayout(context);
        WidgetDrawableUtil.setBackground(contentLayout, config.bgNormalPath);
        FrameLayout.LayoutParams parentParams = new FrameLayout.LayoutParams(config.width, config.height,
                Gravity.TOP | Gravity.LEFT);
        
        // 标题
        if(((TextConfig) config.title).visibile){
            
            // Created only when the config marks the title visible, so titleText stays null
            // otherwise; the title text is passed through HtmlUtils.fromHtml.
            titleText = new TextView(context);
            FrameLayout.LayoutParams titleParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.LEFT);
            titleParams.topMargin = config.title.topMargin;
            titleText.setText(HtmlUtils.fromHtml(config.title.text));
            // Config sizes are pixels; they are converted to sp with the screen density because
            // setTextSize takes sp.
            titleText.setTextSize(DimenUtils.pxToSp(config.title.textSize, DimenUtils.getDensity()));
            titleText.setTextColor(ColorUtils.parseColor(config.title.textColor));

            contentLayout.addView(titleText, titleParams);
        }
        
        // hint
        hintText = new TextView(context);
        FrameLayout.LayoutParams hintParams = new FrameLayout.LayoutParams(
                config.hint.width, config.hint.height, Gravity.CENTER_HORIZONTAL);
        hintParams.topMargin = config.hint.topMargin;
        // Fills the %s in the config's hint with a fixed word; a hint without %s is shown as it
        // is. Up to three lines are shown, with line spacing of 1.2 times plus 1 pixel.
        hintText.setText(String.format(config.hint.text, "玩家"));
        hintText.setLineSpacing(1, 1.2f);
        hintText.setMaxLines(3);
        hintText.setTextSize(DimenUtils.pxToSp(config.hint.textSize, DimenUtils.getDensity()));
        hintText.setTextColor(ColorUtils.parseColor(config.hint.textColor));
        
        contentLayout.addView(hintText, hintParams);
        
        // 底栏
        if(((TextConfig) config.footer).visibile){
            
            // Created only when the footer is marked visible; NoHistoryConfig.createConfig hides
            // it.
            footerText = new TextView(context);
            FrameLayout.LayoutParams footerParams = new FrameLayout.LayoutParams(
                    config.footer.width, config.footer.height, Gravity.CENTER_HORIZONTAL);
            footerParams.topMargin = config.footer.topMargin;
            footerText.setText(config.footer.text);
            footerText.setTextSize(DimenUtils.pxToSp(config.footer.textSize, DimenUtils.getDensity()));
            footerText.setTextColor(ColorUtils.parseColor(config.footer.textColor));

            contentLayout.addView(footerText, footerParams);
        }
        
        //登录按钮
        loginButton = new ButtonWidget(context);
        loginButton.setTextColor(ColorUtils.parseColor(config.button.textColor));
        // Gives the button a state background built from the config's normal and focus image
        // paths.
        WidgetDrawableUtil.setStateBackground(loginButton, config.button.bgNormalPath, config.button.bgFocusPath);
        FrameLayout.LayoutParams loginButtonParams = new FrameLayout.LayoutParams(
                config.button.width, config.button.height, Gravity.CENTER_HORIZONTAL);
        loginButtonParams.topMargin = config.button.topMargin;
        
        loginButton.setText(config.button.text);
        loginButton.setTextSize(DimenUtils.pxToSp(config.button.textSize, DimenUtils.getDensity()));
        
        loginButton.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                // The listener is read at click time and must be non-null by then.
                listener.onResult(AuthController.MessageCodes.MSG_LOGIN, null);
            }
        });
        
        contentLayout.addView(loginButton, loginButtonParams);
        // Padding is 10 below API 14 and 20 from API 14 up, applied on all four sides.
        int padding = 10;
        if (Build.VERSION.SDK_INT < 14) {
            padding = 10;
        } else {
            padding = 20;
        }
        contentLayout.setPadding(padding, padding, padding, padding);
            
        // Adds the panel, then gives this view wrap-content, top-aligned frame parameters.
        addView(contentLayout, parentParams);
        
        //设置自身布局参数
        setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, 
                Gravity.TOP));
    }

    @Override
    public BaseConfig getConfig() {
        
        // Returns the NoHistoryConfig passed to the constructor.
        return config;
    }

    @Override
    public void loadData() {
        
    }
}
