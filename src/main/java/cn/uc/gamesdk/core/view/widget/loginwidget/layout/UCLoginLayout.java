/*
 * Builds a login panel inside a `FrameLayout` content area from a `UCLoginLayoutConfig`, adding
 * each part only when its config entry has `visibile` set: logo, title, hints, a divider, the
 * username/password stack, tips, a register/login button row, a third-party row, a notice line
 * with a spinner, and a register link. The constructor stores the config and then calls
 * `initViews`, so every sub-config read there must be non-null. Callers then attach behaviour
 * through the listener setters and `bindKeyCallback`, and `loadData` detaches most of those
 * listeners again. `loadNotice` requests the notice through `GameNoticeCtrl` and applies every
 * view change by posting to `GlobalVars.globalHandler`. Most accessors and setters expect the
 * matching view to have been built.
 */
package cn.uc.gamesdk.core.view.widget.loginwidget.layout;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.uc.gamesdk.core.callback.RequestCodes;
import cn.uc.gamesdk.core.control2.GameNoticeCtrl;
import cn.uc.gamesdk.core.view.widget.config.BaseConfig;
import cn.uc.gamesdk.core.view.widget.config.ButtonConfig;
import cn.uc.gamesdk.core.view.widget.config.ImageViewConfig;
import cn.uc.gamesdk.core.view.widget.config.InputWidgetConfig;
import cn.uc.gamesdk.core.view.widget.config.TextConfig;
import cn.uc.gamesdk.core.view.widget.config.ThirdPartyConfig;
import cn.uc.gamesdk.core.view.widget.controls.BaseRoundLayout;
import cn.uc.gamesdk.core.view.widget.controls.ButtonWidget;
import cn.uc.gamesdk.core.view.widget.controls.InputWidget;
import cn.uc.gamesdk.core.view.widget.controls.RoundTextView;
import cn.uc.gamesdk.core.view.widget.util.WidgetDrawableUtil;
import cn.uc.gamesdk.core.view.widget.loginwidget.config.UCLoginLayoutConfig;
import cn.uc.gamesdk.lib.log.Logger;
import cn.uc.gamesdk.lib.global.GlobalVars;
import cn.uc.gamesdk.lib.global.UniversalCallback;
import cn.uc.gamesdk.lib.util.ColorUtils;
import cn.uc.gamesdk.lib.util.HtmlUtils;
import cn.uc.gamesdk.lib.util.DimenUtils;
import cn.uc.gamesdk.lib.util.StringUtils;

import org.json.JSONObject;

public class UCLoginLayout extends BaseRoundLayout {

	private static final String TAG = "UCLoginLayout";

	/**
	 * Each view field below stays null when its config entry is hidden, so methods using it either
	 * check for null or require that part to be shown.
	 */
	private ImageView logoImage;

	private TextView register;

	private TextView title;

	private TextView tips;

	private TextView titleHints;

	private InputWidget usernameInput;

	private InputWidget passwordInput;

	private ButtonWidget regButton;

	private ButtonWidget loginButton;

	private ThirdPartyWidget thirdParty;

	private TextView notice;

	private ProgressBar noticeProgress;

	/**
	 * The same config object that `initViews` reads; `initViews` also writes back into its button
	 * sub-configs when only one button is visible.
	 */
	private UCLoginLayoutConfig config;

	public UCLoginLayout(Activity context, int requestCode, UCLoginLayoutConfig config) {
		// The config is assigned after `super` but before `initViews`, because `initViews` reads
		// every sub-config through this field.
		super(context, requestCode);
		this.config = config;
		// 初始化组件
		initViews();
	}

	/**
	 * Builds one button for the horizontal button row, with width `MATCH_PARENT` and weight 1, so
	 * two visible buttons split the row equally after their margins. The text is parsed as HTML.
	 * Colour is applied only when the config gives one, and background state drawables come from
	 * the normal and focus paths.
	 */
	private ButtonWidget createButton(ButtonConfig btnConfig) {
		ButtonWidget btn = new ButtonWidget(context);
		if (StringUtils.isNotEmpty(btnConfig.textColor)) {
			btn.setTextColor(ColorUtils.parseColor(btnConfig.textColor));
		}
		btn.setGravity(btnConfig.gravity);
		WidgetDrawableUtil.setStateBackground(btn, btnConfig.bgNormalPath, btnConfig.bgFocusPath);
		LinearLayout.LayoutParams btnlp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT, 1);
		btnlp.weight = 1;
		btnlp.leftMargin = btnConfig.leftMargin;
		btnlp.rightMargin = btnConfig.rightMargin;
		// Text size from the config is multiplied through the global text scale, as every text
		// view in this layout does.
		btn.setTextSize(DimenUtils.scaleTextSize(btnConfig.textSize, DimenUtils.getTextScale()));
		btn.setText(Html.fromHtml(btnConfig.text));
		btn.setPadding(btnConfig.leftPadding, btnConfig.topPadding,
				btnConfig.rightPadding, btnConfig.bottomPadding);
		btn.setLineSpacing(0, 1.1f); // 行间距为字体高度的1.1倍
		btn.setCompoundDrawablePadding(btnConfig.iconPadding);
		// Button icons are a fixed 30 by 30 before pixel conversion; the side comes from
		// `iconDirection`.
		this.setIconDrawable(30, 30, btnConfig.iconDirection, btn, btnConfig.icon);
		btn.setLayoutParams(btnlp);
		return btn;
	}

	/**
	 * Places a loaded drawable on one side of the text: direction 1 is top, 2 is right, 3 is
	 * bottom, and any other value, including 0, is left. Bounds must be set by hand because
	 * `setCompoundDrawables` draws with the drawable's own bounds. An empty path or a failed load
	 * leaves the view's compound drawables as they were.
	 */
	private void setIconDrawable(int width, int height, int iconDirection,
			TextView view, String iconFilePath) {
		if (StringUtils.isNotEmpty(iconFilePath)) {
			Drawable drawable = WidgetDrawableUtil.loadResourceDrawable(context, iconFilePath);
			if (drawable != null) {
				drawable.setBounds(0, 0, DimenUtils.toPixels(getContext(), width),
						DimenUtils.toPixels(getContext(), height));
				switch (iconDirection) {
					case 1:
						view.setCompoundDrawables(null, drawable, null, null);
						break;
					case 2:
						view.setCompoundDrawables(null, null, drawable, null);
						break;
					case 3:
						view.setCompoundDrawables(null, null, null, drawable);
						break;
					default:
						view.setCompoundDrawables(drawable, null, null, null);
						break;
				}
			}
		}
	}

	@Override
	protected void initViews() {
		contentLayout = new FrameLayout(context);
		// 设置背景图片
		WidgetDrawableUtil.setBackground(contentLayout, config.bgNormalPath);
		// Layout params for the content frame; they are applied only at the end, when the frame is
		// added to this layout.
		FrameLayout.LayoutParams relativeLayoutParams = new FrameLayout.LayoutParams(config.width, config.height, Gravity.TOP | Gravity.LEFT);

		if (config.logoImageViewConfig.visibile) {
			// 标题上的标识
			logoImage = new ImageView(context);
			Drawable drawable = WidgetDrawableUtil.loadResourceDrawable(context, config.logoImageViewConfig.bgNormalPath);
			logoImage.setBackgroundDrawable(drawable);
			FrameLayout.LayoutParams logoLayoutParams = new FrameLayout.LayoutParams(
					config.logoImageViewConfig.width, config.logoImageViewConfig.height, Gravity.LEFT);
			logoLayoutParams.leftMargin = config.logoImageViewConfig.leftMargin;
			logoLayoutParams.topMargin = config.logoImageViewConfig.topMargin;
			contentLayout.addView(logoImage, logoLayoutParams);
		}

		if (config.titleConfig.visibile) {
			// 标题
			title = new TextView(context);
			FrameLayout.LayoutParams titleParams = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.WRAP_CONTENT, config.titleConfig.height, Gravity.LEFT);
			titleParams.leftMargin = config.titleConfig.leftMargin;
			titleParams.topMargin = config.titleConfig.topMargin;

			title.setGravity(Gravity.CENTER_VERTICAL);
			if (StringUtils.isNotEmpty(config.titleConfig.text)) {
				title.setText(HtmlUtils.fromHtml(config.titleConfig.text));
			}
			title.setTextSize(DimenUtils.scaleTextSize(config.titleConfig.textSize, DimenUtils.getTextScale()));
			if (StringUtils.isNotEmpty(config.titleConfig.textColor)) {
				title.setTextColor(ColorUtils.parseColor(config.titleConfig.textColor));
			}
			contentLayout.addView(title, titleParams);
		}

		if (config.titleHintsConfig.visibile) {
			// 标题提示
			titleHints = new TextView(context);
			FrameLayout.LayoutParams titleHintsParams = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.LEFT);
			titleHintsParams.leftMargin = config.titleHintsConfig.leftMargin;
			titleHintsParams.topMargin = config.titleHintsConfig.topMargin;
			titleHints.setText(config.titleHintsConfig.text);
			titleHints.setTextSize(DimenUtils.scaleTextSize(config.titleHintsConfig.textSize, DimenUtils.getTextScale()));
			if (StringUtils.isNotEmpty(config.titleHintsConfig.textColor)) {
				titleHints.setTextColor(ColorUtils.parseColor(config.titleHintsConfig.textColor));
			}
			contentLayout.addView(titleHints, titleHintsParams);
		}

		if (config.titleLineConfig.visibile) {
			// -----------line
			TextView line = new TextView(context);
			// The divider colour is fixed here; only its width and top margin come from
			// `titleLineConfig`.
			line.setBackgroundColor(ColorUtils.parseColor("#20ffffff"));
			FrameLayout.LayoutParams lineParams = new FrameLayout.LayoutParams(
					config.titleLineConfig.width,
					DimenUtils.dpToPx(1));
			lineParams.setMargins(0, config.titleLineConfig.topMargin, 0, 0);
			contentLayout.addView(line, lineParams);
		}

		// 用户名、密码layout
		LinearLayout loginLayout = new LinearLayout(context);
		loginLayout.setOrientation(LinearLayout.VERTICAL);
		// The input stack takes its width, top margin and state background from the username
		// config even when the username row is hidden.
		FrameLayout.LayoutParams loginLayoutParams = new FrameLayout.LayoutParams(
				config.usernameInputWidgetConf.width, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL);
		loginLayoutParams.topMargin = config.usernameInputWidgetConf.topMargin;
		WidgetDrawableUtil.setStateBackground(loginLayout, config.usernameInputWidgetConf.bgNormalPath, config.usernameInputWidgetConf.bgFocusPath);

		if (config.usernameInputWidgetConf.visibile) {
			// 用户名行
			usernameInput = new InputWidget(context, config.usernameInputWidgetConf);
			// The input and button widgets get ids from `RequestCodes` so they can be found by id.
			usernameInput.setId(RequestCodes.requestCode1);
			LinearLayout.LayoutParams ulp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, config.usernameInputWidgetConf.height, 1.0f);
			usernameInput.setInputTextSize(DimenUtils.scaleTextSize(config.usernameInputWidgetConf.inputEditTextConfig.textSize, DimenUtils.getTextScale()));
			loginLayout.addView(usernameInput, ulp);
		}

		// A visible password row brings its own 1-pixel separator above it, placed between the
		// username and password inputs.
		if (config.passwordInputWidgetConf.visibile) {
			// ------------分隔line
			TextView lineUsername = new TextView(context);
			LinearLayout.LayoutParams usnlineLp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					DimenUtils.dpToPx(1), 1);
			usnlineLp.leftMargin = config.usernameInputWidgetConf.leftMargin;
			usnlineLp.rightMargin = config.usernameInputWidgetConf.rightMargin;
			lineUsername.setBackgroundColor(ColorUtils.parseColor("#e5e5e5"));
			// `setMargins` replaces the left and right margins just copied from the username
			// config, so the separator always ends up inset 2 pixels on each side.
			usnlineLp.setMargins(2, 0, 2, 0);
			loginLayout.addView(lineUsername, usnlineLp);

			// 密码行
			LinearLayout.LayoutParams plp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					config.passwordInputWidgetConf.height, 1.0f);
			passwordInput = new InputWidget(context, config.passwordInputWidgetConf);
			passwordInput.setId(RequestCodes.requestCode2);
			passwordInput.setInputTextSize(DimenUtils.scaleTextSize(config.passwordInputWidgetConf.inputEditTextConfig.textSize, DimenUtils.getTextScale()));
			loginLayout.addView(passwordInput, plp);
		}

		contentLayout.addView(loginLayout, loginLayoutParams);

		if (config.tipsConfig.visibile) {
			tips = new TextView(context);
			FrameLayout.LayoutParams tipsParams = new FrameLayout.LayoutParams(
					config.tipsConfig.width, config.tipsConfig.height, Gravity.CENTER_HORIZONTAL);
			tipsParams.topMargin = config.tipsConfig.topMargin;
			tips.setText(config.tipsConfig.text);
			tips.setTextSize(DimenUtils.scaleTextSize(config.tipsConfig.textSize, DimenUtils.getTextScale()));
			if (StringUtils.isNotEmpty(config.tipsConfig.textColor)) {
				tips.setTextColor(ColorUtils.parseColor(config.tipsConfig.textColor));
			}
			contentLayout.addView(tips, tipsParams);
		}

		LinearLayout buttonLayout = new LinearLayout(context);
		buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
		// When only one button is shown, the inner margins are zeroed in the shared config so the
		// lone button has no gap where its partner would sit. For example, with only the login
		// button visible, its `leftMargin` becomes 0.
		if (!config.regButtonConfig.visibile || !config.loginButtonConfig.visibile) {
			config.regButtonConfig.rightMargin = 0;
			config.loginButtonConfig.leftMargin = 0;
		}
		if (config.regButtonConfig.visibile) {
			this.regButton = this.createButton(config.regButtonConfig);
			this.regButton.setId(RequestCodes.requestCode3);
			buttonLayout.addView(this.regButton);
		}
		if (config.loginButtonConfig.visibile) {
			this.loginButton = this.createButton(config.loginButtonConfig);
			this.loginButton.setId(RequestCodes.requestCode4);
			buttonLayout.addView(this.loginButton);
		}

		// The row's size prefers the login button's config and falls back to the register
		// button's, treating 0 or less as unset. For example, a login width of 0 and a register
		// width of 300, with a login height of 40, gives a 300 by 40 row.
		int buttonLayoutWidth = 0;
		int buttonLayoutHeight = 0;
		if(config.loginButtonConfig.width > 0){
			buttonLayoutWidth = config.loginButtonConfig.width;
		}else if(config.regButtonConfig.width > 0){
			buttonLayoutWidth = config.regButtonConfig.width;
		}
		
		if(config.loginButtonConfig.height > 0){
			buttonLayoutHeight = config.loginButtonConfig.height;
		}else if(config.regButtonConfig.height > 0){
			buttonLayoutHeight = config.regButtonConfig.height;
		}
		
		// With no positive width or no positive height the row is never attached, even though the
		// buttons were created and kept in fields.
		if(buttonLayoutWidth > 0 && buttonLayoutHeight > 0){
			FrameLayout.LayoutParams buttonLayoutParams = new FrameLayout.LayoutParams(buttonLayoutWidth, buttonLayoutHeight, Gravity.CENTER_HORIZONTAL);
			int buttonLayoutTopMargin = 0;
			// The top margin uses the same login-first fallback, so a login `topMargin` of 0
			// defers to the register button's value.
			if(config.loginButtonConfig.topMargin > 0){
				buttonLayoutTopMargin = config.loginButtonConfig.topMargin;
			}else if(config.regButtonConfig.topMargin > 0){
				buttonLayoutTopMargin = config.regButtonConfig.topMargin;
			}
			buttonLayoutParams.topMargin = buttonLayoutTopMargin;
			contentLayout.addView(buttonLayout, buttonLayoutParams);
		}

		if(config.thirdPartyConfig.visibile){
			thirdParty = new ThirdPartyWidget(context, config.thirdPartyConfig);
			FrameLayout.LayoutParams thirdPartyParams = new FrameLayout.LayoutParams(
					config.thirdPartyConfig.width,
					config.thirdPartyConfig.height, Gravity.LEFT);
			thirdPartyParams.topMargin = config.thirdPartyConfig.topMargin;
			thirdPartyParams.leftMargin = config.thirdPartyConfig.leftMargin;
			thirdPartyParams.bottomMargin = config.thirdPartyConfig.bottomMargin;
			contentLayout.addView(thirdParty, thirdPartyParams);
		}

		if (((TextConfig) config.noticeConfig).visibile) {
			notice = new TextView(context);
			// Only the top padding comes from the config, which pushes the notice text down inside
			// its box.
			notice.setPadding(0, config.noticeConfig.topPadding, 0, 0);
			FrameLayout.LayoutParams noticeParams = new FrameLayout.LayoutParams(
					config.noticeConfig.width, config.noticeConfig.height, Gravity.LEFT
			);
			noticeParams.leftMargin = config.noticeConfig.leftMargin;
			noticeParams.bottomMargin = config.noticeConfig.bottomMargin;
			noticeParams.topMargin = config.noticeConfig.topMargin;
			notice.setText(config.noticeConfig.text);
			notice.setTextSize(DimenUtils.scaleTextSize(config.noticeConfig.textSize, DimenUtils.getTextScale()));
			if (StringUtils.isNotEmpty(config.noticeConfig.textColor)) {
				notice.setTextColor(ColorUtils.parseColor(config.noticeConfig.textColor));
			}
			notice.setGravity(Gravity.CENTER_VERTICAL);
			contentLayout.addView(notice, noticeParams);

			// A spinner, square with the notice height on each side, sits at the bottom-left of
			// the content frame with the notice's left and bottom margins. It stays until
			// `loadNotice` gets a response and removes it.
			noticeProgress = new ProgressBar(context);
			FrameLayout.LayoutParams progressParams = new FrameLayout.LayoutParams(
					config.noticeConfig.height, config.noticeConfig.height, Gravity.LEFT | Gravity.BOTTOM);
			progressParams.leftMargin = config.noticeConfig.leftMargin;
			progressParams.bottomMargin = config.noticeConfig.bottomMargin;
			contentLayout.addView(noticeProgress, progressParams);
		}

		if (config.registerConfig.visibile) {
			register = new TextView(context);
			// A background is set only when both paths are non-empty. If either path is the
			// literal `roundShape`, the plain `TextView` created above is replaced by a
			// `RoundTextView` sized from the config. Otherwise the two paths become state
			// drawables.
			if (StringUtils.isNotEmpty(config.registerConfig.bgNormalPath) && StringUtils.isNotEmpty(config.registerConfig.bgFocusPath)) {
				if ("roundShape".equals(config.registerConfig.bgNormalPath) || "roundShape".equals(config.registerConfig.bgFocusPath)) {
					RoundTextView normalBg = new RoundTextView(context);
					normalBg.setRoundBackground(config.registerConfig.width, config.registerConfig.height, 1);
					register = normalBg;
				} else {
					WidgetDrawableUtil.setStateBackground(register, config.registerConfig.bgNormalPath, config.registerConfig.bgFocusPath);
				}
			}
			FrameLayout.LayoutParams registerParams = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.WRAP_CONTENT, config.registerConfig.height, Gravity.RIGHT);
			registerParams.rightMargin = config.registerConfig.rightMargin;
			registerParams.topMargin = config.registerConfig.topMargin;
			registerParams.bottomMargin = config.registerConfig.bottomMargin;
			register.setText(config.registerConfig.text);
			register.setTextSize(DimenUtils.scaleTextSize(config.registerConfig.textSize, DimenUtils.getTextScale()));
			// The text colour switches between the normal colour and `textPressColor` through a
			// colour state list.
			register.setTextColor(WidgetDrawableUtil.createColorStateList(config.registerConfig.textColor, config.registerConfig.textPressColor));
			register.setPadding(config.registerConfig.leftPadding, config.registerConfig.topPadding,
					config.registerConfig.rightPadding, config.registerConfig.bottomPadding);
			register.setGravity(Gravity.CENTER);
			register.setCompoundDrawablePadding(config.registerConfig.iconPadding);
			// The register link uses a smaller 5 by 9 icon.
			this.setIconDrawable(5, 9, config.registerConfig.iconDirection, register, config.registerConfig.icon);
			contentLayout.addView(register, registerParams);
		}
		this.addView(contentLayout, relativeLayoutParams);
		// This outer layout wraps its content and sits at the top of its parent.
		this.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP));
	}

	/**
	 * Installs key listeners on the input fields. Only the first `ACTION_DOWN` of a key is
	 * handled; repeats are ignored. Back in either field is forwarded to `callback.onKeyDown`.
	 * Enter in the password field clicks the login button, so that button must exist when the
	 * password row is shown. Returning false lets the edit text still process every key itself.
	 */
	public void bindKeyCallback(final KeyEvent.Callback callback) {
		if (this.usernameInput != null) {
			this.usernameInput.getEditText().setOnKeyListener(new OnKeyListener() {
				@Override
				public boolean onKey(View view, int keyCode, KeyEvent event) {
					if (event.getAction() == KeyEvent.ACTION_DOWN
							&& event.getRepeatCount() == 0) {
						if (keyCode == KeyEvent.KEYCODE_BACK) {
							callback.onKeyDown(keyCode, event);
						}
					}
					return false;
				}
			});
		}

		if (this.passwordInput != null) {
			this.passwordInput.getEditText().setOnKeyListener(
					new OnKeyListener() {
						@Override
						public boolean onKey(View view, int keyCode, KeyEvent event) {
							if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
								if (keyCode == KeyEvent.KEYCODE_BACK) {
									callback.onKeyDown(keyCode, event);
								} else if (keyCode == KeyEvent.KEYCODE_ENTER) {
									UCLoginLayout.this.loginButton.performClick();
								}
							}
							return false;
						}
					});
		}
	}

	/**
	 * Does nothing when the register button is hidden; `loadData` clears the listener again.
	 */
	public void setRegClickListener(OnClickListener listener) {
		if (this.regButton != null) {
			this.regButton.setOnClickListener(listener);
		}
	}

	/**
	 * No null check: calling this requires the username row to be visible.
	 */
	public void setUsername(String text) {
		this.usernameInput.getEditText().setText(text);
	}

	@Override
	public BaseConfig getConfig() {
		return this.config;
	}

	/**
	 * No null check: this requires the third-party row to have been built.
	 */
	public void setThirdPartyEnabled(boolean thirdPartyEnabled) {
		this.thirdParty.setItemsEnabled(thirdPartyEnabled);
	}

	/**
	 * Shows the switch tip (true) or the platform icons (false) in a switchable third-party row.
	 */
	public void switchThirdPartyIcons(boolean showTip) {
		// Ignored unless the third-party row exists and its config marks it switchable.
		if (this.thirdParty != null && config.thirdPartyConfig.isSwitch) {
			this.thirdParty.setSwitchTipVisible(showTip);
		}
	}

	/**
	 * Puts a switchable third-party row back to its switch tip.
	 */
	public void resetState() {
		switchThirdPartyIcons(true);
	}

	public void setLoginClickListener(OnClickListener listener) {
		if (this.loginButton != null) {
			this.loginButton.setOnClickListener(listener);
		}
	}

	public void setPassword(String text) {
		this.passwordInput.getEditText().setText(text);
	}

	@Override
	public void loadData() {
		if (this.usernameInput != null) {
			this.usernameInput.getEditText().setOnKeyListener(null);
		}
		if (this.passwordInput != null) {
			this.passwordInput.getEditText().setOnKeyListener(null);
		}
		if (this.regButton != null) {
			this.regButton.setOnClickListener(null);
		}
		if (this.loginButton != null) {
			this.loginButton.setOnClickListener(null);
		}
		if (this.register != null) {
			this.register.setOnClickListener(null);
		}
	}

	public void setRegisterClickListener(OnClickListener listener) {
		if (this.register != null) {
			this.register.setOnClickListener(listener);
		}
	}
	
	/**
	 * Requests the game notice and shows it in the notice line. Every view change is posted to
	 * `GlobalVars.globalHandler` rather than made inside the callback. The spinner removal is
	 * posted on every response before the data is looked at.
	 */
	public void loadNotice() {
		// When the notice line is hidden, no request is made at all, which also keeps the later
		// `notice` and `contentLayout` updates from running.
		if(!((TextConfig)config.noticeConfig).visibile){
			Logger.log(TAG, "getGameNotice", "_config.noticeConfig.visibile == false，不发起公告请求");
			return;
		}
		GameNoticeCtrl.getNotice(context, new UniversalCallback<JSONObject>() {
			@Override
			public void callback(Integer actionIndex, JSONObject data) {
				GlobalVars.globalHandler.post(new Runnable() {
					@Override
					public void run() {
						contentLayout.removeView(noticeProgress);
					}
				});
				if (data != null) {
					// Missing keys fall back to empty strings. The values are final so the posted
					// runnable and the click listener can capture them.
					final String title = data.optString("title", "");
					final String content = data.optString("content",
							"");
					// The dialog opens at once only when the response asks for it with
					// `showDialog`; otherwise the notice appears only as the underlined line
					// below.
					if (data.optBoolean("showDialog", false)) {
						GameNoticeCtrl.showNoticeDialog(context,
								title, content, 0);
					}
					GlobalVars.globalHandler.post(new Runnable() {
						@Override
						public void run() {
							if (notice != null) {
								// The title is wrapped in `<u>` and parsed as HTML, so it shows
								// underlined, and any markup inside the title is rendered too.
								// Tapping the line reopens the same title and content in the
								// dialog.
								notice.setText(HtmlUtils.fromHtml(
										String.format("<u>%s</u>", title)));
								notice.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										Logger.stat("widget_notice_label_clicked", "", ""); // 记录点击日志
										GameNoticeCtrl.showNoticeDialog(
												context, title,
												content,
												0);
									}
								});
							}
							// The show event is logged whenever data arrives, even if the notice
							// view is null.
							Logger.stat("widget_notice_label_show", "", ""); // 记录显示日志
						}
					});
				} else {
					GlobalVars.globalHandler.post(new Runnable() {
						@Override
						public void run() {
							// With no notice data, the content frame is shrunk to the third-party
							// height plus its top margin plus 18 dp. For example, a height of 120
							// px, a margin of 30 px and 18 dp at density 2 (36 px) give a 186 px
							// frame.
							FrameLayout.LayoutParams rl = (FrameLayout.LayoutParams) contentLayout
									.getLayoutParams();
							rl.height = config.thirdPartyConfig.height
									+ config.thirdPartyConfig.topMargin
									+ DimenUtils.dpToPx(18);
							contentLayout.setLayoutParams(rl);
							contentLayout.invalidate();
						}
					});
				}
			}
		});
	}

	public void setPasswordActionClickListener(View.OnClickListener listener) {
		// Checks both the password input and its right button before attaching the listener.
		if (passwordInput != null && passwordInput.getRightButton() != null) {
			passwordInput.getRightButton().setOnClickListener(listener);
		}
	}

	/**
	 * Checks only the input, so the username widget is expected to always have a right button.
	 */
	public void hideUsernameAction() {
		if (usernameInput != null) {
			usernameInput.getRightButton().setVisibility(View.GONE);
		}
	}

	public void setUsernameActionClickListener(View.OnClickListener listener) {
		if (usernameInput != null) {
			usernameInput.getRightButton().setOnClickListener(listener);
		}
	}

	/**
	 * Both text getters require their input to be visible; a hidden input leaves the field null.
	 */
	public String getUsername() {
		return usernameInput.getEditText().getText().toString();
	}

	public String getPassword() {
		return passwordInput.getEditText().getText().toString();
	}

	/**
	 * The view getters return null when the matching config entry is hidden.
	 */
	public InputWidget getUsernameInput() {
		return usernameInput;
	}

	public InputWidget getPasswordInput() {
		return passwordInput;
	}

	public ButtonWidget getRegButton() {
		return regButton;
	}

	public ButtonWidget getLoginButton() {
		return loginButton;
	}
}
