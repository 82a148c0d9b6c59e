/*
 * Concrete captcha dialog whose layout comes from a JSON widget config read once per process, with
 * built-in defaults when the file cannot be read or parsed. show triggers initView, which rebuilds
 * the config, lays out an input box, the captcha widget and a confirm button in a FrameLayout,
 * sizes the window and starts the first captcha load. Tapping the captcha widget reloads the
 * image, the button submits the trimmed input through callback, and back press reports
 * RESULT_CANCEL. The refreshing flag blocks overlapping loads and keeps the button disabled until
 * an image arrives.
 */
package cn.uc.gamesdk.core.view.widget.captcha;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.uc.gamesdk.core.config.RexConfCtrl;
import cn.uc.gamesdk.core.view.widget.config.ButtonConfig;
import cn.uc.gamesdk.core.view.widget.config.CaptchaWidgetConfig;
import cn.uc.gamesdk.core.view.widget.config.EditTextConfig;
import cn.uc.gamesdk.core.view.widget.config.ImageViewConfig;
import cn.uc.gamesdk.core.view.widget.util.WidgetDrawableUtil;
import cn.uc.gamesdk.lib.global.UniversalCallback;
import cn.uc.gamesdk.lib.log.Logger;
import cn.uc.gamesdk.lib.log.StatsReporter;
import cn.uc.gamesdk.lib.common.ToastUtil;
import cn.uc.gamesdk.lib.util.ColorUtils;
import cn.uc.gamesdk.lib.util.DimenUtils;
import cn.uc.gamesdk.lib.util.HtmlUtils;
import cn.uc.gamesdk.lib.util.IoUtil;
import cn.uc.gamesdk.lib.util.StringUtils;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 验证码界面 conf/widgetconf/captcha.json
 */
public class LoginCaptchaDialog extends CaptchaDialog {
	private static final String TAG = "LoginCaptchaDialog";
	private static final String CONFIG_PATH = "conf/widgetconf/captcha.json";
	/**
	 * Window size in design units, scaled by DimenUtils.adaptSize in initView.
	 */
	private static final int DIALOG_WIDTH = 430;
	private static final int DIALOG_HEIGHT = 250;
	private static final String BG_IMAGE_PATH = "bg.9.png";
	/**
	 * Longest captcha text the input box accepts, enforced by an InputFilter installed in
	 * initConfig.
	 */
	private static final int MAX_INPUT_LENGTH = 10;
	/**
	 * Shared by all instances. It stays null if reading failed, so the next initConfig tries the
	 * file again.
	 */
	private static JSONObject configJson = null;

	/**
	 * Set only in initView. refreshCaptcha and setCaptcha read its button paths and colors, so
	 * they depend on show having run first.
	 */
	private LoginCaptchaConfig config = null;

	public LoginCaptchaDialog(Context context, CaptchaType type, String captchaKey, UniversalCallback<String> callback) {
		super(context, captchaKey, callback);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setBackgroundDrawable(
				WidgetDrawableUtil.loadResourceDrawable(context, BG_IMAGE_PATH));
		setType(type);
		// The return value is discarded; what lasts is the cached configJson and the length filter
		// on inputView.
		initConfig();
	}

	private LoginCaptchaConfig initConfig() {
		if (configJson == null) {
			configJson = readConfigJson(CONFIG_PATH);
		}
		LoginCaptchaConfig loginCaptchaConfig = null;
		LoginCaptchaConfig parsedConfig = null;
		if (configJson != null) {
			loginCaptchaConfig = new LoginCaptchaConfig();
			// parseJson fills the given object from the JSON; a null result counts as a parse
			// failure and falls through to the defaults below.
			parsedConfig = (LoginCaptchaConfig) loginCaptchaConfig.parseJson(configJson,
					loginCaptchaConfig);
		}

		if (configJson != null && parsedConfig != null) {
			Logger.debug(TAG, "initConfig",
					"使用配置文件数据:" + CONFIG_PATH);
		} else {// 程序出错或者配置文件未找到
			// Defaults for a missing, unreadable or unparsable file. A fresh object replaces any
			// partly filled one, and the values are design-unit sizes scaled later by
			// resolutionAdapt.
			loginCaptchaConfig = new LoginCaptchaConfig();
			ImageViewConfig logoViewConfig = loginCaptchaConfig.logoImageViewConfig;
			EditTextConfig testTextConfig = loginCaptchaConfig.captchaInputConfig;
			CaptchaWidgetConfig captchaWidgetConfig = loginCaptchaConfig.captchaWidgetConfig;
			ButtonConfig buttonConfig = loginCaptchaConfig.buttonConfig;
			loginCaptchaConfig.logoImageViewConfig.bgNormalPath = "logo.png";
			loginCaptchaConfig.logoImageViewConfig.height = 45;
			loginCaptchaConfig.logoImageViewConfig.width = 80;
			loginCaptchaConfig.logoImageViewConfig.leftMargin = 160;
			loginCaptchaConfig.logoImageViewConfig.topMargin = 10;
			loginCaptchaConfig.logoImageViewConfig.src = "logo.png";

			testTextConfig.height = 66;
			testTextConfig.width = 170;
			testTextConfig.topMargin = 70;
			testTextConfig.bgColor = "#ffffff";
			testTextConfig.textSize = 24;
			testTextConfig.bgNormalPath = "input_bg.9.png";
			testTextConfig.bgFocusPath = "input_bg.9.png";

			captchaWidgetConfig.width = 130;
			captchaWidgetConfig.height = 66;
			captchaWidgetConfig.topMargin = 70;
			captchaWidgetConfig.leftMargin = 9;
			captchaWidgetConfig.textConfig.leftMargin = 9;
			captchaWidgetConfig.textConfig.topMargin = 9;
			captchaWidgetConfig.textConfig.bottomMargin = 9;
			captchaWidgetConfig.textConfig.width = 99;
			captchaWidgetConfig.textConfig.textSize = 21;
			captchaWidgetConfig.textConfig.textColor = "#a0a0a0";
			captchaWidgetConfig.buttonConfig.width = 36;
			captchaWidgetConfig.buttonConfig.height = 36;
			captchaWidgetConfig.buttonConfig.leftMargin = 9;
			captchaWidgetConfig.buttonConfig.topMargin = 9;
			// Refresh icon paths for the captcha widget's inner button, separate from the confirm
			// button configured below.
			captchaWidgetConfig.buttonConfig.bgNormalPath = "refresh.png";
			captchaWidgetConfig.buttonConfig.bgFocusPath = "refreshing.png";
			captchaWidgetConfig.bgNormalPath = "input_bg.9.png";
			captchaWidgetConfig.bgFocusPath = "input_bg.9.png";

			buttonConfig.width = 380;
			buttonConfig.height = 60;
			buttonConfig.bgNormalPath = "btn_orange.9.png";
			buttonConfig.bgFocusPath = "btn_orange_press.9.png";
			// Disabled look that refreshCaptcha applies while an image is loading.
			buttonConfig.bgDisablePath = "btn_black_press.9.png";
			buttonConfig.topMargin = 150;
			buttonConfig.textColor = "#ffffffff";
			buttonConfig.disableTextColor = "#a0a0a0";
			buttonConfig.text = "确定";
			buttonConfig.textSize = 18;
			Logger.debug(TAG, "initConfig", "使用默认配置");
		}
		// Scales the chosen sizes for the current screen, whether they came from the file or from
		// the defaults.
		loginCaptchaConfig.resolutionAdapt();
		// Installed on every call, replacing any earlier filters on inputView.
		inputView.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				MAX_INPUT_LENGTH) });
		return loginCaptchaConfig;
	}

	/**
	 * Returns the parsed JSON, or null when no stream is opened, the read throws IOException, or
	 * the text is not valid JSON; the finally block closes the stream in every case.
	 */
	protected JSONObject readConfigJson(String configPath) {
		InputStream inputStream = null;
		try {
			inputStream = RexConfCtrl
					.openRexProjFile(configPath);
			JSONObject configJson = null;
			if (inputStream != null) {
				configJson = new JSONObject(IoUtil.readString(inputStream));
				Logger.debug(TAG, "readConfigJson", "读取控件配置文件并转json成功:"
						+ configPath);
			}
			return configJson;
		} catch (IOException e) {
			Logger.warn(TAG, "readConfigJson", "找不到控件配置文件:"
					+ configPath);
		} catch (JSONException e) {
			Logger.warn(TAG, "readConfigJson", "转json异常:"
					+ configPath);
		} finally {
			IoUtil.closeQuietly(inputStream);
		}
		return null;
	}

	/**
	 * 点击图片刷新验证码,重置dialog
	 */
	private View.OnClickListener refreshListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Reports a type-specific statistics event before reloading; other types skip the
			// event but still reload.
			switch (type) {
			case Reg:
				Logger.event("reg_captcha_refresh", "","");
				break;
			case Login:
				Logger.event("login_captcha_refresh", "","");
				break;
			case SmsCodeLogin:
				Logger.event("smscode_login_captcha_refresh", "","");
				break;
			case SendSmsCode:
				Logger.event("send_smscode_captcha_refresh", "","");
				break;
			case TicketLogin:
				Logger.event("ticket_login_captcha_refresh", "","");
				break;
			default:
				break;
			}

			refreshCaptcha();
		}

	};

	private View.OnClickListener submitListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			StatsReporter.report("LW_CAPTCHA_SUBMIT_B");
			// Trimming makes whitespace-only input count as empty, which shows the toast instead
			// of submitting; the dialog stays open after a submit.
			String captcha = inputView.getText().toString().trim();
			if (StringUtils.isNotEmpty(captcha)) {
				callback.callback(RESULT_SUBMIT, captcha);
			} else {
				ToastUtil.show("请输入验证码");
			}
		}

	};

	@Override
	public void refreshCaptcha() {
		// A second tap while a request is pending is ignored; only setCaptcha clears the flag.
		if (refreshing) {
			Logger.debug(TAG, "refreshCaptcha", "refreshing captcha,wait for a moment");
		} else {
			refreshing = true;
			// The old text is cleared because it was typed for the image being replaced.
			inputView.setText("");
			captchaWidget.startLoading();
			// The confirm button is disabled and greyed out until setCaptcha receives a non-null
			// image.
			refreshButton
					.setBackgroundDrawable(WidgetDrawableUtil.loadResourceDrawable(
							this.context, config.buttonConfig.bgDisablePath));
			refreshButton.setTextColor(ColorUtils.parseColor(config.buttonConfig.disableTextColor));
			refreshButton.setEnabled(false);
			super.refreshCaptcha();
		}
	}

	@Override
	protected void setCaptcha(Drawable imageResource) {
		Logger.debug(TAG, "setCaptcha", "set captcha");
		captchaWidget.showResult(imageResource);
		// On a null image the button stays disabled, but refreshing is still reset, so tapping the
		// widget can retry.
		if (imageResource != null) {
			WidgetDrawableUtil.setStateBackground(refreshButton,
					config.buttonConfig.bgNormalPath,
					config.buttonConfig.bgFocusPath);
			refreshButton.setTextColor(ColorUtils.parseColor(config.buttonConfig.textColor));
			refreshButton.setEnabled(true);
		}
		refreshing = false;
	}

	@Override
	protected void initView() {
		// Built here rather than kept from the constructor, so each show uses freshly parsed
		// values; this must come before any use of config.
		config = this.initConfig();

		FrameLayout root = new FrameLayout(this.context);
		FrameLayout.LayoutParams rootLayoutParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT,
				Gravity.LEFT | Gravity.TOP);

		if (config.logoImageViewConfig.visibile) {
			Drawable drawable = WidgetDrawableUtil.loadResourceDrawable(this.context,
					config.logoImageViewConfig.bgNormalPath);
			captchaImage.setBackgroundDrawable(drawable);
			FrameLayout.LayoutParams logoParams = new FrameLayout.LayoutParams(
					config.logoImageViewConfig.width,
					config.logoImageViewConfig.height,
					Gravity.CENTER_HORIZONTAL);
			logoParams.topMargin = config.logoImageViewConfig.topMargin;
			root.addView(captchaImage, logoParams);
		}

		if (config.titleConfig.visibile) {
			// A new TextView replaces the one created in the base constructor.
			titleView = new TextView(this.context);
			FrameLayout.LayoutParams textParams = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
					Gravity.CENTER_HORIZONTAL);
			textParams.topMargin = config.titleConfig.topMargin;
			titleView.setText(HtmlUtils.fromHtml(config.titleConfig.text));
			titleView
					.setTextSize(DimenUtils.adaptTextSize(config.titleConfig.textSize, DimenUtils.getScale()));
			titleView.setTextColor(ColorUtils.parseColor(config.titleConfig.textColor));
			root.addView(titleView, textParams);
		}

		LinearLayout captchaLayout = new LinearLayout(this.context);
		captchaLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		// The row is as wide as the confirm button. With the default sizes, the input's 170 plus
		// the widget's margin 9 and width 130 use 309 of 380, plus any input margin, and the equal
		// 1.0 weights split what remains between input and widget.
		FrameLayout.LayoutParams captchaLayoutParams = new FrameLayout.LayoutParams(
				config.buttonConfig.width, config.captchaInputConfig.height,
				Gravity.CENTER_HORIZONTAL);

		captchaLayoutParams.topMargin = config.captchaInputConfig.topMargin;

		LinearLayout.LayoutParams captchaInputParams = new LinearLayout.LayoutParams(
				config.captchaInputConfig.width, LinearLayout.LayoutParams.MATCH_PARENT,
				1.0f);
		captchaInputParams.leftMargin = config.captchaInputConfig.leftMargin;
		captchaInputParams.gravity = Gravity.LEFT;
		WidgetDrawableUtil.setStateBackground(inputView,
				config.captchaInputConfig.bgNormalPath,
				config.captchaInputConfig.bgFocusPath);
		// This fixed 15-pixel left padding keeps text off the background edge and is not scaled
		// like the configured sizes.
		inputView.setPadding(15, 0, 0, 0);
		inputView.setSingleLine();
		inputView.setHint("请输入验证码");
		inputView.setGravity(Gravity.CENTER_VERTICAL);
		inputView.setTextSize(DimenUtils.adaptTextSize(
				config.captchaInputConfig.textSize, DimenUtils.getScale()));
		// Stops the soft keyboard from switching to a fullscreen extract editor, which keeps the
		// dialog visible.
		inputView.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI
				| EditorInfo.IME_FLAG_NO_FULLSCREEN);
		captchaLayout.addView(inputView, captchaInputParams);

		captchaWidget.applyConfig(config.captchaWidgetConfig);
		LinearLayout.LayoutParams widgetLayoutParams = new LinearLayout.LayoutParams(
				config.captchaWidgetConfig.width,
				LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
		WidgetDrawableUtil.setStateBackground(captchaWidget,
				config.captchaWidgetConfig.bgNormalPath,
				config.captchaWidgetConfig.bgFocusPath);
		widgetLayoutParams.leftMargin = config.captchaWidgetConfig.leftMargin;
		widgetLayoutParams.rightMargin = config.captchaWidgetConfig.rightMargin;
		widgetLayoutParams.gravity = Gravity.RIGHT;
		captchaLayout.addView(captchaWidget, widgetLayoutParams);
		root.addView(captchaLayout, captchaLayoutParams);

		refreshButton.setTextColor(ColorUtils.parseColor(config.buttonConfig.textColor));
		WidgetDrawableUtil.setStateBackground(refreshButton,
				config.buttonConfig.bgNormalPath,
				config.buttonConfig.bgFocusPath);
		FrameLayout.LayoutParams buttonParams = new FrameLayout.LayoutParams(
				config.buttonConfig.width, config.buttonConfig.height,
				Gravity.CENTER_HORIZONTAL);
		buttonParams.topMargin = config.buttonConfig.topMargin;
		buttonParams.leftMargin = config.buttonConfig.leftMargin;
		buttonParams.rightMargin = config.buttonConfig.rightMargin;
		refreshButton.setText(config.buttonConfig.text);
		refreshButton.setTextSize(DimenUtils.adaptTextSize(
				config.buttonConfig.textSize, DimenUtils.getScale()));
		root.addView(refreshButton, buttonParams);

		this.setContentView(root, rootLayoutParams);
		Window win = this.getWindow();
		WindowManager.LayoutParams params = win.getAttributes();
		win.setGravity(Gravity.CENTER);
		// The design width of 430 and height of 250 go through adaptSize so the window matches the
		// scaled child sizes.
		params.width = DimenUtils.adaptSize(DIALOG_WIDTH);
		params.height = DimenUtils.adaptSize(DIALOG_HEIGHT);
		win.setAttributes(params);

		captchaWidget.setOnClickListener(refreshListener);
		// refreshButton submits the input; reloading the image is bound to captchaWidget.
		refreshButton.setOnClickListener(submitListener);
		// Starts a new image load every time the dialog is shown.
		this.refreshCaptcha();
	}

	@Override
	public void onBackPressed() {
		// The cancel events follow the same per-type pattern as the refresh events.
		switch (type) {
		case Reg:
			Logger.event("reg_captcha_dialog_cancel", "","");
			break;
		case Login:
			Logger.event("login_captcha_dialog_cancel", "","");
			break;
		case SmsCodeLogin:
			Logger.event("smscode_login_captcha_dialog_cancel", "","");
			break;
		case SendSmsCode:
			Logger.event("send_smscode_captcha_dialog_cancel", "","");
			break;
		case TicketLogin:
			Logger.event("ticket_login_captcha_dialog_cancel", "","");
			break;
		default:
			break;
		}
		// The caller learns of the cancel before the base class dismisses the dialog.
		callback.callback(RESULT_CANCEL, null);
		super.onBackPressed();
	}

}
