/*
 * Builds a fixed-size login-info panel from an InitLoginInfoLayoutConfig and exposes setters and
 * getters that callers use to fill it, read it and attach listeners to it. The constructor stores
 * the config and calls initViews, which places the logo, an optional title and hint line, a white
 * input card, an alarm strip, optional tips and an optional confirm button inside one FrameLayout.
 * Most child views are created only when their config entry is marked visibile, so most setters
 * check for null before acting. The greeting hint can switch between a shortened and a full user
 * name; userName and showingFullName hold that state between clicks. loadData detaches the
 * password watcher and the button listener that earlier setter calls installed.
 */
package cn.uc.gamesdk.core.view.widget.loginwidget.layout;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import cn.uc.gamesdk.core.view.widget.config.BaseConfig;
import cn.uc.gamesdk.core.view.widget.config.ImageViewConfig;
import cn.uc.gamesdk.core.view.widget.config.InputWidgetConfig;
import cn.uc.gamesdk.core.view.widget.controls.BaseRoundLayout;
import cn.uc.gamesdk.core.view.widget.controls.ButtonWidget;
import cn.uc.gamesdk.core.view.widget.controls.CornerMaskLayout;
import cn.uc.gamesdk.core.view.widget.controls.InputWidget;
import cn.uc.gamesdk.core.view.widget.util.WidgetDrawableUtil;
import cn.uc.gamesdk.core.view.widget.loginwidget.config.InitLoginInfoLayoutConfig;
import cn.uc.gamesdk.lib.util.ColorUtils;
import cn.uc.gamesdk.lib.util.DimenUtils;
import cn.uc.gamesdk.lib.util.HtmlUtils;
import cn.uc.gamesdk.lib.util.StringUtils;

import java.util.HashMap;

/**
 * 初始填写登录信息
 */
public class InitLoginInfoLayout extends BaseRoundLayout {
    private static final String TAG = "InitLoginInfoLayout";
    /**
     * Holds every size, margin, text and image path used to build the panel; hideLoginName later
     * changes its height and alarm top margin in place, so the changes are visible to anyone else
     * holding this config object.
     */
    private InitLoginInfoLayoutConfig layoutConfig;

    private ImageView  logoImageView;     //logo
    private TextView   titleView;          //标题
    private TextView   titleHintsView;     //提示信息
    private TextView   alarmTextView;     //报警消息文本
    private CornerMaskLayout    alarmLayout;     //报警消息容器
    private TextView  tipsView;          //提示信息
    
    private InputWidget    ucidInput;        //UCID
    private InputWidget    loginNameInput;   //登录帐号
    private InputWidget    passwordInput;    //密码  
    private ImageView     indicatorView;     //分隔符/指针
    private ButtonWidget    loginButton;     //确定按钮
    
    /**
     * Kept so loadData can remove exactly the watcher that setPasswordWatcher added; only the most
     * recent one is remembered.
     */
    private TextWatcher passwordWatcher;    //密码输入框输入内容监听
    private OnClickListener loginClickListener;    //登录按钮点击监听
    private OnFocusChangeListener focusChangeListener;//输入框获得焦点事件
    
    /**
     * Maps an image path to the Drawable loaded for it; initViews and setIndicatorImage share it,
     * so switching back to a path already shown reuses the loaded image.
     */
    private HashMap drawableCache;//缓存图片
    private String userName;
    /**
     * True while the hint line shows the full name; toggleHint reads it to choose the other form
     * and then inverts it, and it starts true.
     */
    private Boolean showingFullName = true;
    /**
     * 提示信息点击监听
     * @type OnClickListener
     */
    private OnClickListener hintClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Each tap flips the hint between the short and the full name.
			toggleHint();
		} 
	};
    /**
     * 切换用户名格式
     * @return void
     */
    private void toggleHint() {
        // Requires userName to have at least 4 characters; setGreetingName attaches the click
        // listener and calls this method only when the name is longer than 5.
        if (showingFullName) {
            // Keeps the first four characters, so a name such as "nickname" is shown as "nick...".
            String shortName = userName.substring(0, 4) + "...";
            titleHintsView.setText(HtmlUtils.fromHtml("\u4eb2\u7231\u7684<font color='#ffffff'><u>" + shortName + "</u></font>\uff0c\u8bf7\u5b8c\u5584\u4ee5\u4e0b\u8d26\u53f7\u4fe1\u606f\u3002"));
            // The short form shows no arrow; the drawable added by the other branch is cleared
            // here.
            titleHintsView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        } else {
            // The full form shows only the prefix and the name, without the trailing HTML text
            // that setGreetingName adds.
            titleHintsView.setText(HtmlUtils.fromHtml("\u4eb2\u7231\u7684<font color='#ffffff'>" + userName + "</font>"));
            // 旋转下拉箭头
            Bitmap bitmap = ((BitmapDrawable)WidgetDrawableUtil.loadResourceDrawable(context, "loginup_icon_arrow.png")).getBitmap();
            // The arrow is scaled to the hint line's height; for a 20x20 bitmap and a
            // titleHintsConfig.height of 40, scaleWidth is 40 / 20 = 2.0, giving a 40x40 arrow.
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            // 设置想要的大小
            int newWidth = layoutConfig.titleHintsConfig.height;
            // 计算缩放比例
            float scaleWidth = ((float) newWidth) / height;

            // 取得想要缩放的matrix参数
            Matrix matrix = new Matrix();
            // Scaling is uniform, so the arrow's aspect ratio stays the same whatever its size.
            matrix.postScale(scaleWidth, scaleWidth);
            // Turning the arrow 180 degrees makes it point the opposite way from the loaded icon.
            matrix.postRotate(180);
            
            // 得到新的图片
            Bitmap newbm = Bitmap.createBitmap(bitmap, 0, 0, width, height,matrix, true);
            // The BitmapDrawable constructor without Resources does not adjust for screen density,
            // so the drawable keeps the pixel size computed above.
            Drawable newDrawable = new BitmapDrawable(newbm);
            titleHintsView.setCompoundDrawablesWithIntrinsicBounds(null, null, newDrawable, null);
        }
        // Runs after either branch, so the next call always shows the other form.
        showingFullName = !showingFullName;
    }
    
	public InitLoginInfoLayout(Activity activity, int style, InitLoginInfoLayoutConfig layoutConfig) {
		 super(activity, style); 
		
		 // The config and the cache must both be set before initViews runs, because it reads the
		 // first and, for the indicator, writes to the second.
		 this.layoutConfig = layoutConfig;drawableCache = new HashMap();	
		 initViews();
		 
	}

	@Override
	protected void initViews() {

		// Every child is placed by gravity and margins inside this FrameLayout, whose width and
		// height come straight from the config.
		contentLayout = new FrameLayout(context);
		WidgetDrawableUtil.setBackground(contentLayout, this.layoutConfig.bgNormalPath);
		FrameLayout.LayoutParams contentLayoutParams = new FrameLayout.LayoutParams(layoutConfig.width , layoutConfig.height, Gravity.LEFT | Gravity.TOP);
		
		// 添加logo图标
		logoImageView = new ImageView(context);
		// The logo image is set as a background, so it is stretched to the width and height given
		// in logoImageViewConfig.
		Drawable drawable = WidgetDrawableUtil.loadResourceDrawable(context, this.layoutConfig.logoImageViewConfig.bgNormalPath);
		logoImageView.setBackgroundDrawable(drawable);
		FrameLayout.LayoutParams logoImageViewLayoutParams = new FrameLayout.LayoutParams(layoutConfig.logoImageViewConfig.width , layoutConfig.logoImageViewConfig.height, Gravity.LEFT);
		logoImageViewLayoutParams.leftMargin = this.layoutConfig.logoImageViewConfig.leftMargin;
		logoImageViewLayoutParams.topMargin = this.layoutConfig.logoImageViewConfig.topMargin;
		contentLayout.addView(logoImageView, logoImageViewLayoutParams);
		
		// 创建logo标题
		if(this.layoutConfig.titleConfig.visibile){
			titleView = new TextView(context);
			FrameLayout.LayoutParams titleViewLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, 
					FrameLayout.LayoutParams.WRAP_CONTENT, 
					Gravity.LEFT);
			titleViewLayoutParams.leftMargin = this.layoutConfig.titleConfig.leftMargin;
			titleViewLayoutParams.topMargin = this.layoutConfig.titleConfig.topMargin;
			titleView.setText(HtmlUtils.fromHtml(this.layoutConfig.titleConfig.text));
			// Text sizes from the config go through DimenUtils.scaleTextSize with the screen
			// density before use; the same pattern is repeated for every text view below.
			titleView.setTextSize(DimenUtils.scaleTextSize(this.layoutConfig.titleConfig.textSize, DimenUtils.getDensity()));
			titleView.setTextColor(ColorUtils.parseColor(this.layoutConfig.titleConfig.textColor));
			contentLayout.addView(titleView, titleViewLayoutParams);
		}
		
		
		// 显示标题提示信息
		if(this.layoutConfig.titleHintsConfig.visibile){
			titleHintsView = new TextView(context);
			// The hint line has a fixed width and height from the config; toggleHint uses that
			// height to size its arrow.
			FrameLayout.LayoutParams titleHintViewLayoutParams = new FrameLayout.LayoutParams(
					this.layoutConfig.titleHintsConfig.width, 
					this.layoutConfig.titleHintsConfig.height, 
					Gravity.CENTER_HORIZONTAL);
			titleHintViewLayoutParams.leftMargin = this.layoutConfig.titleHintsConfig.leftMargin;
			titleHintViewLayoutParams.topMargin = this.layoutConfig.titleHintsConfig.topMargin;
			// A background image is loaded only when a path is configured; otherwise the view
			// keeps its default background.
			if(StringUtils.hasText(this.layoutConfig.titleHintsConfig.bgNormalPath)){
				Drawable bgDrawable = WidgetDrawableUtil.loadResourceDrawable(context, this.layoutConfig.titleHintsConfig.bgNormalPath);
				titleHintsView.setBackgroundDrawable(bgDrawable);
			}
			// Limited to one line so a long name cannot change the line's height.
			titleHintsView.setMaxLines(1);
			titleHintsView.setText(HtmlUtils.fromHtml(this.layoutConfig.titleHintsConfig.text));
			titleHintsView.setPadding(this.layoutConfig.titleHintsConfig.leftPadding, 0, 0, 0);
			titleHintsView.setTextSize(DimenUtils.scaleTextSize(this.layoutConfig.titleHintsConfig.textSize, DimenUtils.getDensity()));
			titleHintsView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			titleHintsView.setTextColor(ColorUtils.parseColor(this.layoutConfig.titleHintsConfig.textColor));
			contentLayout.addView(titleHintsView, titleHintViewLayoutParams);
		}
		

		// 创建输入信息panel布局
		LinearLayout.LayoutParams borderLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 
				1, 
				1.0f);
		// Vertical white card that stacks the inputs, separators and indicator; its width is taken
		// from the login-name input config and its top margin from the UCID input config.
		CornerMaskLayout inputLayout = new CornerMaskLayout(this.context, 1);
		inputLayout.setOrientation(LinearLayout.VERTICAL);
		FrameLayout.LayoutParams inputLayoutlayoutParams = new FrameLayout.LayoutParams(layoutConfig.loginNameInputWidgetConf.width, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL);
		inputLayoutlayoutParams.topMargin = this.layoutConfig.ucidInputWidgetConfig.topMargin;
		inputLayout.setBackgroundColor(Color.WHITE);
		// The same 1-pixel-high params object, with 2-pixel side margins, is reused for both
		// separator lines.
		borderLayoutParams.setMargins(2, 0, 2, 0);
		// UCID
		if(this.layoutConfig.ucidInputWidgetConfig.visibile){
			ucidInput = new InputWidget(this.context, this.layoutConfig.ucidInputWidgetConfig);
			LinearLayout.LayoutParams userNameInputLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 
					this.layoutConfig.ucidInputWidgetConfig.height, 
					1.0f);
			ucidInput.setInputTextSize(DimenUtils.scaleTextSize(this.layoutConfig.ucidInputWidgetConfig.inputEditTextConfig.textSize, DimenUtils.getDensity()));
			// Display only: the user cannot edit this field; setUserName fills it.
			ucidInput.getEditText().setEnabled(false);
			inputLayout.addView(ucidInput, userNameInputLayoutParams);
		}
		
		// 登录账号
		if(this.layoutConfig.loginNameInputWidgetConf.visibile){
			loginNameInput = new InputWidget(this.context, this.layoutConfig.loginNameInputWidgetConf);
			LinearLayout.LayoutParams loginNameInputLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 
					this.layoutConfig.loginNameInputWidgetConf.height, 
					1.0f);
			loginNameInput.setInputTextSize(DimenUtils.scaleTextSize(this.layoutConfig.loginNameInputWidgetConf.inputEditTextConfig.textSize, DimenUtils.getDensity()));
			
			// 分隔线
			TextView borderTextView = new TextView(this.context);
			borderTextView.setBackgroundColor(ColorUtils.parseColor("#a0a0a0"));
			// The separator is added before the login-name input, so it appears only when that
			// input is visible.
			inputLayout.addView(borderTextView, borderLayoutParams);
			inputLayout.addView(loginNameInput, loginNameInputLayoutParams);
		}
		// 密码
		if(this.layoutConfig.passwordInputWidgetConf.visibile){
			LinearLayout.LayoutParams passwordInputLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 
					this.layoutConfig.passwordInputWidgetConf.height, 
					1.0f);
			passwordInput = new InputWidget(this.context, this.layoutConfig.passwordInputWidgetConf);
			passwordInput.setInputTextSize(DimenUtils.scaleTextSize(this.layoutConfig.passwordInputWidgetConf.inputEditTextConfig.textSize, DimenUtils.getDensity()));
			
			// 分隔线
			TextView secondBorderView = new TextView(this.context);
			secondBorderView.setBackgroundColor(ColorUtils.parseColor("#a0a0a0"));
			// The password input likewise gets its own separator above it.
			inputLayout.addView(secondBorderView, borderLayoutParams);
			inputLayout.addView(passwordInput, passwordInputLayoutParams);
		}
		
		
		// 提示分隔符
		if(this.layoutConfig.indicatorConfig.visibile){
			// The indicator strip is 6dp high whatever its image size, and FIT_XY stretches the
			// image to fill it.
			LinearLayout.LayoutParams indicatorLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 
					DimenUtils.dpToPx(this.context, 6), 
					1.0f);
			indicatorView = new ImageView(this.context);
			Drawable indicatorViewDrawable = null;
			if(StringUtils.hasText(this.layoutConfig.indicatorConfig.src)){
				// Loads the image at most once per path and stores it in drawableCache for
				// setIndicatorImage to reuse; if no path is configured, the indicator has no
				// image.
				if(drawableCache.containsKey(this.layoutConfig.indicatorConfig.src)){
					indicatorViewDrawable = (Drawable)drawableCache.get(this.layoutConfig.indicatorConfig.src);
				}else {
					indicatorViewDrawable = WidgetDrawableUtil.loadResourceDrawable(context, this.layoutConfig.indicatorConfig.src);
					drawableCache.put(this.layoutConfig.indicatorConfig.src, indicatorViewDrawable);
				}
				
			}
			indicatorView.setImageDrawable(indicatorViewDrawable);
			indicatorView.setScaleType(ImageView.ScaleType.FIT_XY);
			indicatorLayoutParams.gravity = Gravity.CENTER;
			// A negative bottom margin pulls the strip 2 pixels past the card's bottom edge.
			indicatorLayoutParams.bottomMargin = -2;
			inputLayout.addView(indicatorView, indicatorLayoutParams);
		}
		contentLayout.addView(inputLayout, inputLayoutlayoutParams);

		// 告警消息显示区域
		LinearLayout.LayoutParams alarmTextViewLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 
				LinearLayout.LayoutParams.WRAP_CONTENT, 
				17f);
		// Orange-red strip for error messages, placed by its own config width, height and margins.
		alarmLayout = new CornerMaskLayout(this.context, 1);
		alarmLayout.setBackgroundColor(ColorUtils.parseColor("#ff5927"));
		alarmTextView = new TextView(this.context);
		alarmTextView.setText(HtmlUtils.fromHtml(this.layoutConfig.alarmConfig.text));
		alarmTextView.setTextSize(DimenUtils.scaleTextSize(this.layoutConfig.alarmConfig.textSize, DimenUtils.getDensity()));
		alarmTextView.setGravity(Gravity.CENTER);
		alarmTextView.setTextColor(ColorUtils.parseColor(this.layoutConfig.alarmConfig.textColor));
		alarmLayout.addView(alarmTextView, alarmTextViewLayoutParams);
		
		FrameLayout.LayoutParams alarmLayoutlayoutParams = new FrameLayout.LayoutParams(this.layoutConfig.alarmConfig.width,
				this.layoutConfig.alarmConfig.height,
				Gravity.CENTER_HORIZONTAL);
		alarmLayoutlayoutParams.leftMargin = this.layoutConfig.alarmConfig.leftMargin;
		alarmLayoutlayoutParams.topMargin = this.layoutConfig.alarmConfig.topMargin;
		contentLayout.addView(alarmLayout, alarmLayoutlayoutParams);
		// INVISIBLE rather than GONE keeps the strip's space in the layout, so showAlarm and
		// hideAlarm never move the other views.
		alarmLayout.setVisibility(View.INVISIBLE);
		
		// 提示信息
		if(this.layoutConfig.tipsConfig.visibile){
			tipsView = new TextView(this.context);
			Drawable bgDrawable = WidgetDrawableUtil.loadResourceDrawable(context, this.layoutConfig.tipsConfig.bgNormalPath);
			tipsView.setBackgroundDrawable(bgDrawable);
			FrameLayout.LayoutParams tipsViewlayoutParams = new FrameLayout.LayoutParams(this.layoutConfig.tipsConfig.width,
					this.layoutConfig.tipsConfig.height,
					Gravity.CENTER_HORIZONTAL);
			tipsViewlayoutParams.topMargin = this.layoutConfig.tipsConfig.topMargin;
			tipsView.setText(HtmlUtils.fromHtml(this.layoutConfig.tipsConfig.text));
			tipsView.setTextSize(DimenUtils.scaleTextSize(this.layoutConfig.tipsConfig.textSize, DimenUtils.getDensity()));
			tipsView.setTextColor(ColorUtils.parseColor(this.layoutConfig.tipsConfig.textColor));
			contentLayout.addView(tipsView, tipsViewlayoutParams);
		}
		
		// 确定按钮
		if((this.layoutConfig.buttonConfig).visibile){
			loginButton = new ButtonWidget(this.context);
			loginButton.setTextColor(ColorUtils.parseColor(this.layoutConfig.buttonConfig.textColor));
			// Separate images are used for the button's normal and focused states.
			WidgetDrawableUtil.setStateBackground(loginButton, this.layoutConfig.buttonConfig.bgNormalPath, this.layoutConfig.buttonConfig.bgFocusPath);
			FrameLayout.LayoutParams loginButtonlayoutParams = new FrameLayout.LayoutParams(this.layoutConfig.buttonConfig.width,
					this.layoutConfig.buttonConfig.height,
					Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
			loginButtonlayoutParams.bottomMargin = this.layoutConfig.buttonConfig.bottomMargin;
			loginButton.setText(this.layoutConfig.buttonConfig.text);
			
			loginButton.setTextSize(DimenUtils.scaleTextSize(this.layoutConfig.buttonConfig.textSize, DimenUtils.getDensity()));
			contentLayout.addView(loginButton, loginButtonlayoutParams);
		}
		
		// Only the content FrameLayout is added to this view; the view itself wraps around it.
		addView(contentLayout, contentLayoutParams);
		setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP));
	}
	
	/**
	 * 密码输入框内容变化监听
	 * @param textWatcher
	 */
	public void setPasswordWatcher(TextWatcher textWatcher){
		// The watcher is stored even when there is no password input, so loadData can still refer
		// to it.
		this.passwordWatcher = textWatcher;
		if(null != this.passwordInput && null != this.passwordInput.getEditText()){
			// Watchers are added, not replaced; calling this twice leaves both attached, while
			// loadData removes only the last one.
			this.passwordInput.getEditText().addTextChangedListener(textWatcher);
		}
	}
	/**
	 * 设置登录按钮点击事件监听
	 * @param clickListener
	 */
	public void setLoginClickListener(OnClickListener clickListener){
		if(null != this.loginButton){
			// If no button was built (button config not visibile), the listener is dropped
			// silently.
			this.loginButton.setOnClickListener(clickListener);
		}
	}
	/**
	 * 输入框获得焦点事件 设置
	 * @param focusChangeListener
	 */
	public void setFocusChangeListener(OnFocusChangeListener focusChangeListener){
		// The same listener is shared by the login-name and password fields; either field may be
		// missing.
		if(null != this.loginNameInput && 
				null != this.loginNameInput.getEditText()){
			this.loginNameInput.getEditText().setOnFocusChangeListener(focusChangeListener);
		}
		// 密码
		if(null  != this.passwordInput && 
				null != this.passwordInput.getEditText()){
			this.passwordInput.getEditText().setOnFocusChangeListener(focusChangeListener);
		}
	}
	
	public void setUserName(String userName) {
		if (ucidInput != null) {
			// Has no effect when the UCID input was not built.
			ucidInput.getEditText().setText(userName);
		}
	}
	
	/**
	 * 设置密码框右侧标签的文字和颜色
	 */
	public void setPasswordWithColor(String hint, String pwdColor){
		// Nothing changes unless a color is given, even if hint has text.
		if(null != this.passwordInput && StringUtils.hasText(pwdColor)){
			this.passwordInput.getRightLabel().setText(hint);
			this.passwordInput.getRightLabel().setTextColor(ColorUtils.parseColor(pwdColor));
		}
	}
	
	/**
	 * 设置登录名
	 * @param name
	 * @param enable 是否可编辑
	 */
	public void setLoginName(String name, boolean enable) {
		if(null != this.loginNameInput){
			// enable = false keeps the name visible but stops the user from editing it.
			this.loginNameInput.getEditText().setText(name);
			this.loginNameInput.getEditText().setEnabled(enable);
		}
		
	}
	/**
	 * 设置密码显示方式
	 * visible 为true时以密码形式显示（黑色文字），为false时明文显示（灰色文字）
	 */
	public void setPasswordVisible(boolean visible) {
		if(null != this.passwordInput){
			if(visible){
				// The password variation shows the characters as dots in black; plain text below
				// shows them as readable characters in grey.
				passwordInput.getEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				passwordInput.getEditText().setTextColor(ColorUtils.parseColor("#000000"));
			}else {
				passwordInput.getEditText().setInputType(InputType.TYPE_CLASS_TEXT);
				passwordInput.getEditText().setTextColor(ColorUtils.parseColor("#a7a7a7"));
			}
		}
	}
	
	 /**
     * 获取配置文件
     * @return BaseConfig
     */
    @Override
    public BaseConfig getConfig(){
    	// Returns the same config object that hideLoginName may have changed.
    	return this.layoutConfig;
    }
    
    /**
	 * 设置密码输入框和登录名输入框的点击监听
	 * @param onClickListener
	 */
	public void setPasswordClickListener(OnClickListener onClickListener){
		if(null != this.passwordInput && null != this.passwordInput.getEditText()){
			// Both fields share one click listener, and each is set only when that field exists.
			this.passwordInput.getEditText().setOnClickListener(onClickListener);
		}
		if(null != this.loginNameInput && null != this.loginNameInput.getEditText()){
			this.loginNameInput.getEditText().setOnClickListener(onClickListener);
		}
	}
	
	public void setPasswordText(String password) {
		if(null != this.passwordInput){
			// Has no effect when the password input was not built.
			this.passwordInput.getEditText().setText(password);
		}
	}
	
	public void setPasswordEnabled(boolean enable){
		if(null != this.passwordInput){
			// Has no effect when the password input was not built.
			this.passwordInput.getEditText().setEnabled(enable);
		}
	}
	
	/**
	 * 移除密码输入监听和登录按钮点击监听
	 */
	@Override
	public void loadData() {
		// Depends on initViews having built both the password input and the login button; it
		// undoes setPasswordWatcher and setLoginClickListener.
		passwordInput.getEditText().removeTextChangedListener(passwordWatcher);
		loginButton.setOnClickListener(null);
	}
	
	/**
	 * 设置输入法动作：密码框的动作触发登录，登录名框的"下一项"跳到密码框
	 */
	public void bindImeActions(final OnClickListener loginClickListener) {
		// Needs both the password and login-name inputs to exist.
		passwordInput.getEditText().setImeOptions(EditorInfo.IME_ACTION_UNSPECIFIED);
		passwordInput.getEditText().setOnEditorActionListener(new OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Every editor action on the password field, whatever its actionId, runs the login
				// listener as if the button had been tapped, with loginButton passed as the view.
				loginClickListener.onClick(loginButton);
				// Returning true consumes the action, so the keyboard does not go on to its
				// default handling.
				return true;
			}
		});
		
		loginNameInput.getEditText().setImeOptions(EditorInfo.IME_ACTION_NEXT);
		loginNameInput.getEditText().setOnEditorActionListener(new OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				switch (actionId) {
				case EditorInfo.IME_ACTION_NEXT:
					// Only the NEXT action moves focus; every other action is left alone.
					passwordInput.getEditText().requestFocus();
					break;
				}
				// Returning false lets the system also run its default handling for the action.
				return false;
			}
		});
	}

	/**
	 * Needs the hint line to exist; the full name is first shown with the trailing HTML text.
	 */
	public void setGreetingName(String nickName) {
		this.userName = nickName;
		titleHintsView.setText(HtmlUtils.fromHtml("\u4eb2\u7231\u7684<font color='#ffffff'>" + nickName + "</font>\uff0c\u8bf7\u5b8c\u5584\u4ee5\u4e0b\u8d26\u53f7\u4fe1\u606f\u3002"));
		// For names longer than 5 characters, the line becomes tappable and switches at once to
		// the short form; for a 9-character name it shows the first four characters followed by
		// "...". Because showingFullName is kept between calls, a second call with a long name
		// while the short form is showing switches to the full form instead.
		if (userName.length() > 5) {
			titleHintsView.setOnClickListener(hintClickListener);
			toggleHint();
		}
	}
	public void hideLoginName(boolean isHide){
		if(isHide){
			this.loginNameInput.setVisibility(View.GONE);
			// Shrinks the panel by the login-name input's height; for a height of 300 and an input
			// height of 50, the panel becomes 250, and each further call with true takes away
			// another 50.
			this.layoutConfig.height = this.layoutConfig.height - this.layoutConfig.loginNameInputWidgetConf.height;
			FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) contentLayout.getLayoutParams();
			layoutParams.height = this.layoutConfig.height;
			// The new height is applied through updateViewLayout so the content FrameLayout is
			// measured again.
			updateViewLayout(contentLayout, layoutParams);
			
			// The alarm strip moves up by the same amount so it stays the same distance below the
			// shortened input card.
			this.layoutConfig.alarmConfig.topMargin = this.layoutConfig.alarmConfig.topMargin - this.layoutConfig.loginNameInputWidgetConf.height;
			FrameLayout.LayoutParams layoutParams1 = (FrameLayout.LayoutParams) alarmLayout.getLayoutParams();
			layoutParams1.topMargin = this.layoutConfig.alarmConfig.topMargin;
			contentLayout.updateViewLayout(alarmLayout, layoutParams1);
		}
	}
	
	public String getLoginName() {
		// Returns an empty string when the login-name input does not exist.
		return loginNameInput != null ? loginNameInput.getEditText().getText().toString() : "";
	}
	
	public void setLoginNameHint(String hint) {
		// Null or blank hints are ignored, so the existing hint stays.
		if (StringUtils.hasText(hint)) {
			loginNameInput.getEditText().setHint(hint);
		}
	}

	public String getPassword() {
		// Returns an empty string when the password input does not exist.
		return passwordInput != null ? passwordInput.getEditText().getText().toString() : "";
	}

	public void setPasswordHint(String hint) {
		if (StringUtils.hasText(hint)) {
			passwordInput.getEditText().setHint(hint);
		}
	}

	public void hideAlarm() {
		// Only hides the strip; the last message stays in the text view.
		alarmLayout.setVisibility(View.INVISIBLE);
	}

	public void showAlarm(String alarm) {
		// A null or blank message leaves the strip as it was, shown or hidden.
		if (StringUtils.hasText(alarm)) {
			// The message is read as HTML, so markup such as font tags takes effect.
			alarmTextView.setText(HtmlUtils.fromHtml(alarm));
			alarmLayout.setVisibility(View.VISIBLE);
			alarmLayout.invalidate();
		}
	}
	/**
	 * 设置指示器图片
	 */
	public void setIndicatorImage(String drawablePath){
		// An empty or null path leaves this null, which clears the indicator's image.
		Drawable indicatorViewDrawable = null;
		if(StringUtils.hasText(drawablePath)){
			// A path seen before reuses the cached Drawable; a new path is loaded and cached.
			if(drawableCache.containsKey(drawablePath)){
				indicatorViewDrawable = (Drawable)drawableCache.get(drawablePath);
			}else {
				indicatorViewDrawable = WidgetDrawableUtil.loadResourceDrawable(context, drawablePath);
				drawableCache.put(drawablePath, indicatorViewDrawable);
			}
			
		}
		// Needs the indicator view to exist, meaning indicatorConfig was visibile when initViews
		// ran.
		indicatorView.setImageDrawable(indicatorViewDrawable);
	}
	

}
