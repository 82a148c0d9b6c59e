/*
 * Builds the update dialog's view tree from an UpdateGameDialogConfig. At the top is a header
 * RelativeLayout holding an optional logo, an HTML title, an optional close icon, and either a
 * progress bar or a 1-pixel divider. Below it comes an optional scrollable block produced by
 * AdvertiseManager, and then a row of up to two buttons; all of these are stacked in the vertical
 * rootLayout. buildContent must run before setProgress and the set*Listener methods, because they
 * read the stored config and the views it creates. Heights go to the owner through the
 * UniversalCallback. buildContent reports config.height, and onSizeChanged reports 60% of the
 * screen height once the laid-out height reaches that limit.
 */
package cn.uc.gamesdk.core.view.update;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.uc.gamesdk.core.view.advert.AdvertiseManager;
import cn.uc.gamesdk.core.view.widget.config.BaseConfig;
import cn.uc.gamesdk.core.view.widget.config.UpdateGameDialogConfig;
import cn.uc.gamesdk.core.view.widget.controls.BaseRoundLayout;
import cn.uc.gamesdk.core.view.widget.controls.ButtonWidget;
import cn.uc.gamesdk.core.view.widget.controls.CustomProgressBar;
import cn.uc.gamesdk.core.view.widget.util.WidgetDrawableUtil;
import cn.uc.gamesdk.lib.global.GlobalVars;
import cn.uc.gamesdk.lib.global.UniversalCallback;
import cn.uc.gamesdk.lib.log.Logger;
import cn.uc.gamesdk.lib.util.ColorUtils;
import cn.uc.gamesdk.lib.util.HtmlUtils;
import cn.uc.gamesdk.lib.util.DimenUtils;
import cn.uc.gamesdk.lib.util.StringUtils;

public class UpdateGameDialogLayout extends BaseRoundLayout {
	
	private static final String TAG = "UpdateGameDialogLayout";
	
	/**
	 * Id given to rootLayout so that buildContent can use findViewById to detect whether
	 * rootLayout is already attached. The child views built in buildContent take ids starting at
	 * 1, so they never collide with it.
	 */
	private final int layoutId = 0x00;
	
	private LinearLayout rootLayout;
	private RelativeLayout contentLayout;
	private ImageView logoView;
	private TextView titleView;
	private LinearLayout closeLayout;
	private CustomProgressBar progressBar;
	private ScrollView contentScrollView;
	private ButtonWidget mainButton;
	private ButtonWidget assistButton;
	private UpdateGameDialogConfig config;
	/**
	 * Screen metrics captured once in the constructor. onSizeChanged uses heightPixels from them
	 * to compute the height cap.
	 */
	private DisplayMetrics metrics = null;
	
	/**
	 * Called as (position, height). This class always passes position 0.
	 */
	private UniversalCallback<Integer> callback;
	
	public UpdateGameDialogLayout(Activity context, UniversalCallback<Integer> callback){ 
		super(context, 0);
		this.callback = callback;
		WindowManager wm = context.getWindow().getWindowManager();
		metrics = new DisplayMetrics(); 
		wm.getDefaultDisplay().getMetrics(metrics);
		initViews();
	}
	
	@Override
	protected void initViews() {
		rootLayout = new LinearLayout(context);
		rootLayout.setOrientation(LinearLayout.VERTICAL);
		rootLayout.setId(layoutId);
		
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT,Gravity.TOP);
		setLayoutParams(params);
	}
	
	/**
	 * The configured title text doubles as a format string. For example, a title of "Updating
	 * %d%%" with progress 42 renders as "Updating 42%", and a title with no format specifier is
	 * shown unchanged. The bar's maximum is 100, so progress is a percentage.
	 */
	public void setProgress(int progress){
		if(progressBar != null){
			progressBar.setProgress(progress);
		}
		
		if(titleView != null){
			String title = config.titleConfig.text;
			titleView.setText(HtmlUtils.fromHtml(String.format(title, progress)));
		}
	}
	 
	/**
	 * closeLayout exists only if the close button is visible and has a non-empty icon, so
	 * otherwise the listener is not attached.
	 */
	public void setCloseListener(OnClickListener listener){
		if(config.closeBtnConfig.visibile && closeLayout != null)
			closeLayout.setOnClickListener(listener);
	}
	
	/**
	 * When the main button is hidden but the assist button is visible, this listener is attached
	 * to the assist button instead.
	 */
	public void setMainListener(OnClickListener listener){
		if(config.mainBtnConfig.visibile){
			mainButton.setOnClickListener(listener);
		}else if(config.assistBtnConfig.visibile){
			assistButton.setOnClickListener(listener);
		}
	}
	
	public void setAssistListener(OnClickListener listener){
		if(config.assistBtnConfig.visibile)
			assistButton.setOnClickListener(listener);
	}
	
	/**
	 * 高度不超过屏幕高度的60%，超过时通知对话框按该高度布局
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Example: with a screen 1920 px tall, mh is 1152. A measured height of 1300 (or exactly
		// 1152) reports 1152 to the owner and passes 1152 to the superclass. A height of 900 is
		// passed through unchanged and nothing is reported.
		Logger.debug(TAG, "onSizeChanged","We are in our onSizeChanged method,width="+w+",height="+h);
		int mh = (int)(metrics.heightPixels*0.6);
		if(h>=mh){/**大于新设置的dialog高度则以新设置为准**/
			callback.callback(0, mh);
			super.onSizeChanged(w, mh, oldw, oldh);
		}
		else{
			super.onSizeChanged(w, h, oldw, oldh);
		}		
	}

	public void buildContent(UpdateGameDialogConfig config){
		// The configured height is reported before anything is built. In UpdateGameDialog this
		// sizes the window to config.width by config.height.
		this.callback.callback(0, config.height);
		this.config = config;
		// Clears the previous build, so calling this again replaces the whole content instead of
		// appending to it.
		rootLayout.removeAllViews();
		// Each view's id is assigned right after it is added, and the counter then moves on. This
		// is how the title can refer to the logo as viewId - 1.
		int viewId = 1;
		
		/**内容1**/
		contentLayout = new RelativeLayout(context);
	
		/**图标**/
		
		if(this.config.logoConfig.visibile){
			logoView = new ImageView(context);
			Drawable drawable = WidgetDrawableUtil.loadResourceDrawable(context,this.config.logoConfig.bgNormalPath);
			logoView.setBackgroundDrawable(drawable);
			
			android.widget.RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(this.config.logoConfig.width, this.config.logoConfig.height);
			params.leftMargin = this.config.logoConfig.leftMargin;
			params.topMargin = this.config.logoConfig.topMargin;
			contentLayout.addView(logoView,params);
			logoView.setId(viewId++);
		}
		
		/**标题**/
		if(this.config.titleConfig.visibile){
			titleView = new TextView(context);
			titleView.setGravity(Gravity.CENTER_VERTICAL);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(this.config.titleConfig.width,this.config.titleConfig.height);
			params.topMargin = this.config.titleConfig.topMargin;
			params.leftMargin = this.config.titleConfig.leftMargin;
			if(this.config.logoConfig.visibile){
				// The logo is the only view added since the counter started, so viewId - 1 is the
				// logo's id (1). This places the title to the logo's right.
				params.addRule(RelativeLayout.RIGHT_OF, viewId - 1);
				// The prefix is written back into the config, and a second build sees the "<font"
				// start and does not add it again. setProgress then formats the prefixed text. A
				// title that already begins with "<font" never gets the prefix.
				if(!this.config.titleConfig.text.startsWith("<font"))
					this.config.titleConfig.text = "<font color='#a0a0a0'>| </font>" + this.config.titleConfig.text;
			}
			titleView.setText(HtmlUtils.fromHtml(this.config.titleConfig.text));
			titleView.setTextSize(DimenUtils.scaleSize(this.config.titleConfig.textSize, DimenUtils.getScaleFactor()));
			titleView.setTextColor(ColorUtils.parseColor(this.config.titleConfig.textColor));
	        contentLayout.addView(titleView, params);
	        titleView.setId(viewId++);
		}
		
		/**关闭按钮**/
		if(this.config.closeBtnConfig.visibile){
			String icon = this.config.closeBtnConfig.icon;
			
			// With an empty icon, no close control is built and no id is consumed.
			if(StringUtils.isNotEmpty(icon)){
				Drawable drawable = WidgetDrawableUtil.loadResourceDrawable(context, icon);
				
				ImageView closeImgView = new ImageView(context);
				closeImgView.setBackgroundDrawable(null);
				closeImgView.setImageDrawable(drawable);
				closeImgView.setScaleType(ImageView.ScaleType.FIT_END);
				closeLayout = new LinearLayout(context);
				closeLayout.setGravity(Gravity.RIGHT);
				
				LinearLayout.LayoutParams lLayout = new LinearLayout.LayoutParams(this.config.closeBtnConfig.width,this.config.closeBtnConfig.height);
				lLayout.gravity = (Gravity.CENTER_VERTICAL | Gravity.RIGHT);
				
				closeImgView.setLayoutParams(lLayout);
				lLayout.setMargins(this.config.closeBtnConfig.leftMargin, this.config.closeBtnConfig.topMargin, 
								   this.config.closeBtnConfig.rightMargin, this.config.closeBtnConfig.bottomMargin);
				closeLayout.addView(closeImgView);
				
				// The container is wide enough for the icon plus its horizontal margins. For
				// example, margins of 10 and 10 with a 40-pixel icon give a width of 60. Its
				// height equals the title's height, so the icon lines up with the title row.
				android.widget.RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(config.closeBtnConfig.leftMargin
						+ config.closeBtnConfig.rightMargin 
						+ this.config.closeBtnConfig.width, this.config.titleConfig.height);
				params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				params.addRule(RelativeLayout.CENTER_VERTICAL);
				contentLayout.addView(closeLayout,params);
				
				closeLayout.setId(viewId++);
			}
		}
		
		/**进度或者空白线**/
		if(this.config.progressBarConfig.visibile){
			progressBar = new CustomProgressBar(context, this.config.progressBarConfig);
			android.widget.RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(this.config.progressBarConfig.width, this.config.progressBarConfig.height);
			params.addRule(RelativeLayout.CENTER_HORIZONTAL);
			params.setMargins(this.config.progressBarConfig.leftMargin, this.config.progressBarConfig.topMargin, this.config.progressBarConfig.rightMargin, this.config.progressBarConfig.bottomMargin);
			contentLayout.addView(progressBar,params);
			progressBar.setId(viewId++);
			// A maximum of 100 makes the values from setProgress and from the update broadcast
			// read as percentages.
			progressBar.setMax(100);
			// The initial progress is set later, on the global handler, rather than immediately.
			// It reads config when the runnable runs, not when it is posted.
			GlobalVars.globalHandler.post(new Runnable(){
				@Override
				public void run() {
					progressBar.setProgress(UpdateGameDialogLayout.this.config.progressBarConfig.progress);
				}});
		}else{
			// Without a progress bar, a 1-pixel line takes its place. It reuses the progress bar's
			// width and margins, so the header's spacing stays the same either way.
			TextView emptyLine = new TextView(context);
			emptyLine.setBackgroundColor(ColorUtils.parseColor("#20ffffff"));
			
			android.widget.RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(this.config.progressBarConfig.width, 1);// 高度为1px
			params.addRule(RelativeLayout.CENTER_HORIZONTAL);
			params.setMargins(this.config.progressBarConfig.leftMargin, this.config.progressBarConfig.topMargin, this.config.progressBarConfig.rightMargin, this.config.progressBarConfig.bottomMargin);
			contentLayout.addView(emptyLine,params);
			emptyLine.setId(viewId++);
		}
		
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
        rootLayout.addView(contentLayout, params); 
        
        /**动态展示**/
        if(this.config.exContentLayoutConfig.visibile){
        	// The scrollable block comes from AdvertiseManager.parseAdvertise on the configured
        	// source. Its weight of 1 lets it take the remaining vertical space in rootLayout, and
        	// the minimum height keeps it from collapsing below the configured height.
        	contentScrollView = AdvertiseManager.parseAdvertise(config.exContentLayoutConfig.source);
        	contentScrollView.setMinimumHeight(config.exContentLayoutConfig.height);
			
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
			lp.weight = 1.0f;
			lp.setMargins(this.config.exContentLayoutConfig.leftMargin, this.config.exContentLayoutConfig.topMargin, 
						  this.config.exContentLayoutConfig.rightMargin, this.config.exContentLayoutConfig.bottomMargin);
			rootLayout.addView(contentScrollView,lp);
			contentScrollView.setId(viewId++);
        }
        
		/**按钮**/
		LinearLayout buttonLayout = null;
		
		// The row is created only if at least one button is visible, and the row is skipped
		// entirely when both are hidden.
		if(this.config.mainBtnConfig.visibile || this.config.assistBtnConfig.visibile){
			buttonLayout = new LinearLayout(context);
		}
		
        if(this.config.mainBtnConfig.visibile){
        	mainButton = new ButtonWidget(context);
        	mainButton.setTextColor(ColorUtils.parseColor(this.config.mainBtnConfig.textColor));
			mainButton.setText(this.config.mainBtnConfig.text);
			mainButton.setTextSize(DimenUtils.scaleSize(this.config.mainBtnConfig.textSize, DimenUtils.getScaleFactor()));
			mainButton.setEnabled(this.config.mainBtnConfig.enable);
        	// An enabled main button gets normal and focus backgrounds. A disabled one gets the
        	// disable background, and its text colour is replaced only when a disable colour is
        	// configured.
        	if(this.config.mainBtnConfig.enable){
        		WidgetDrawableUtil.setStateBackground(mainButton, this.config.mainBtnConfig.bgNormalPath, this.config.mainBtnConfig.bgFocusPath);
        	}else{
        		if(StringUtils.isNotEmpty(this.config.mainBtnConfig.disableTextColor))
        			mainButton.setTextColor(ColorUtils.parseColor(this.config.mainBtnConfig.disableTextColor));
        		WidgetDrawableUtil.setBackground(mainButton, this.config.mainBtnConfig.bgDisablePath);
        	}
			LinearLayout.LayoutParams mainButtonParams = new LinearLayout.LayoutParams(this.config.mainBtnConfig.width,this.config.mainBtnConfig.height);
			
			// Both buttons have weight 1, so when both are shown they split the row's spare width
			// evenly.
			mainButtonParams.weight = 1.0f;
			mainButtonParams.setMargins(this.config.mainBtnConfig.leftMargin, this.config.mainBtnConfig.topMargin, 
										this.config.mainBtnConfig.rightMargin, this.config.mainBtnConfig.bottomMargin);
			buttonLayout.addView(mainButton, mainButtonParams);
        }
        
        if(this.config.assistBtnConfig.visibile){
            assistButton = new ButtonWidget(context);
        	assistButton.setTextColor(ColorUtils.parseColor(this.config.assistBtnConfig.textColor));
        	assistButton.setText(this.config.assistBtnConfig.text);
        	assistButton.setTextSize(DimenUtils.scaleSize(this.config.assistBtnConfig.textSize, DimenUtils.getScaleFactor()));
        	// Unlike the main button, the assist button has no enabled flag and always uses the
        	// normal and focus backgrounds.
        	WidgetDrawableUtil.setStateBackground(assistButton, this.config.assistBtnConfig.bgNormalPath, this.config.assistBtnConfig.bgFocusPath);
			
			LinearLayout.LayoutParams assistButtonParams = new LinearLayout.LayoutParams(this.config.assistBtnConfig.width,this.config.assistBtnConfig.height);
			assistButtonParams.setMargins(this.config.assistBtnConfig.leftMargin, this.config.assistBtnConfig.topMargin, 
					this.config.assistBtnConfig.rightMargin, this.config.assistBtnConfig.bottomMargin);
			assistButtonParams.weight = 1.0f;
			buttonLayout.addView(assistButton,assistButtonParams);
        }
        
        if(buttonLayout != null){
	        LinearLayout.LayoutParams buttonRowParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	        // The row's margins come from mainBtnConfig even when only the assist button is
	        // visible.
	        buttonRowParams.setMargins(this.config.mainBtnConfig.leftMargin, this.config.mainBtnConfig.topMargin, 
										this.config.mainBtnConfig.rightMargin, this.config.mainBtnConfig.bottomMargin);
	        rootLayout.addView(buttonLayout,buttonRowParams);
	        buttonLayout.setId(viewId ++);
        }
        
        /** 移除原来的rootLayout **/
        if(findViewById(layoutId) != null)
        	removeView(rootLayout);

        LinearLayout.LayoutParams rootLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The bottom padding applies to the whole stacked content, below the button row.
        rootLayout.setPadding(0, 0, 0, this.config.bottomPadding);
        addView(rootLayout, rootLayoutParams);
	}

	@Override
	public void loadData() {
		
	}

	@Override
	public BaseConfig getConfig() {
		return config;
	}
	
}
