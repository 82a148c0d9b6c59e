/*
 * Drives the registration panels of a login widget and the requests behind them. Each panel's
 * RegisterLayoutConfig starts from the base register config, is layered with an optional JSON file
 * (cached in static fields) or else with hard-coded values, and then has its text keys localized.
 * createView builds a RegisterLayout for a layout type: 5 is the success panel, 105 the
 * phone-verify-failure panel, 106 the SMS-register panel, and any other type the password-register
 * panel. It then wires the listeners that submit a registration (directly or after a captcha), log
 * in from the success panel, start quick phone login, toggle password masking and close the
 * widget. Handler message 1 is sent before a request and message 2 once its result arrives, and
 * static SMS state is shared by every instance.
 */
package cn.uc.gamesdk.core.view.widget.loginwidget.logininfo;

import android.Manifest;
import android.app.Activity;
import android.telephony.SmsManager;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;

import cn.uc.gamesdk.core.callback.CallbackListenerSets;
import cn.uc.gamesdk.core.control.AccountUtil;
import cn.uc.gamesdk.core.control.CaptchaController;
import cn.uc.gamesdk.core.control.RegisterController;
import cn.uc.gamesdk.core.control.UploadLogController;
import cn.uc.gamesdk.core.login.CaptchaManager;
import cn.uc.gamesdk.core.event.EventReporter;
import cn.uc.gamesdk.core.event.EventType;
import cn.uc.gamesdk.core.view.JumpUtils;
import cn.uc.gamesdk.core.view.LoadingIndicator;
import cn.uc.gamesdk.core.view.widget.captcha.CaptchaType;
import cn.uc.gamesdk.core.view.widget.config.BaseConfig;
import cn.uc.gamesdk.core.view.widget.config.ButtonConfig;
import cn.uc.gamesdk.core.view.widget.config.ImageViewConfig;
import cn.uc.gamesdk.core.view.widget.config.InputWidgetConfig;
import cn.uc.gamesdk.core.view.widget.config.TextConfig;
import cn.uc.gamesdk.core.view.widget.controls.BaseRoundLayout;
import cn.uc.gamesdk.core.view.widget.ctrl.AbsLoginWidgetCtrl;
import cn.uc.gamesdk.core.view.widget.loginwidget.LoginWidgetManager;
import cn.uc.gamesdk.core.view.widget.loginwidget.config.RegisterLayoutConfig;
import cn.uc.gamesdk.core.view.widget.loginwidget.layout.RegisterLayout;
import cn.uc.gamesdk.core.view.widget.loginwidget.b.PhoneQuickLogin;
import cn.uc.gamesdk.lib.config.ConfigApplier;
import cn.uc.gamesdk.lib.common.ToastUtil;
import cn.uc.gamesdk.lib.common.param.RegisterParams;
import cn.uc.gamesdk.lib.global.GlobalVars;
import cn.uc.gamesdk.lib.global.LoginVo;
import cn.uc.gamesdk.lib.global.UniversalCallback;
import cn.uc.gamesdk.lib.log.Logger;
import cn.uc.gamesdk.lib.log.StatsReporter;
import cn.uc.gamesdk.lib.net.ApiResponse;
import cn.uc.gamesdk.lib.state.AppState;
import cn.uc.gamesdk.lib.util.HtmlUtils;
import cn.uc.gamesdk.lib.util.NetworkUtil;
import cn.uc.gamesdk.lib.util.StringUtils;
import cn.uc.gamesdk.lib.util.hash.ByteHasher;
import cn.uc.gamesdk.lib.util.codec.Md5Util;
import cn.uc.gamesdk.service.CommonService;

import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Relies on the base controller for the activity, the handler, the currentLayout field, the layout
 * stack (popLayout, obtainLayout, removeLayout) and show/hide helpers. This class supplies
 * configs, views and listeners.
 */
public class RegisterLayoutCtrl extends AbsLoginWidgetCtrl
{

	/**
	 * Tag for most Logger calls in this class; a few calls pass the class name as a literal
	 * instead.
	 */
	private static final String LOG_TAG = "RegisterLayoutCtrl";


	public RegisterLayoutCtrl(Activity activity, UniversalCallback<Activity> callback)
	{
		// All state is set up by the base controller; the fields below are filled as panels are
		// created and used.
		super(activity, callback);
	}

	/**
	 * Asset-relative JSON paths, one per panel variant. getRegisterConfig reads this base file by
	 * a literal path equal to this constant, which it uses only in its log message.
	 */
	private static final String REGISTER_CONFIG_PATH = "conf/widgetconf/register.json";

	private static final String REGISTER_PASSWORD_CONFIG_PATH = "conf/widgetconf/registerPassword.json";

	private static final String REGISTER_SUCCESS_CONFIG_PATH = "conf/widgetconf/registerSuccess.json";

	private static final String REGISTER_SEND_SMS_CONFIG_PATH = "conf/widgetconf/registerForSendSMS.json";

	private static final String PASSWORD_REGISTER_CONFIG_PATH = "conf/widgetconf/passwordRegister.json";

	private static final String REGISTER_PHONE_VERIFY_FAIL_CONFIG_PATH = "conf/widgetconf/registerForPhoneVerifyFail.json";

	/**
	 * Parsed JSON caches shared by all instances. A null value means the file has not been read
	 * yet or the read returned null, so each getter tries the read again on every call until it
	 * succeeds.
	 */
	private static JSONObject registerJson = null;

	private static JSONObject registerPasswordJson = null;

	private static JSONObject registerSuccessJson = null;

	private static JSONObject registerSendSmsJson = null;
	
	private static JSONObject passwordRegisterJson = null;
	
	private static JSONObject phoneVerifyFailJson = null;
	
	/**
	 * Fills the compact style shared by the 105, 106 and password-register fallbacks, stacking
	 * elements by deriving each topMargin from the one above. With the values here, tips sit at
	 * 48+1+10=59, input one at 59+16+8=83, input two at 83+44+1=128, the button at 128+44+14=186,
	 * the license at 186+44+10=240 and the register link at 240+16+10=266. The panel height is
	 * 266+30 plus getStyleId(). It mutates and returns the config it is given, and callers move
	 * several margins again afterwards.
	 */
	private RegisterLayoutConfig applyLayoutStyle(RegisterLayoutConfig config){
		config.width = 320;
		config.logoImageViewConfig.bgNormalPath="logo.png";
		config.logoImageViewConfig.height = 30;
		config.logoImageViewConfig.width = 50;
		config.logoImageViewConfig.leftMargin = 16;
		// Centres the logo vertically in the 48-unit title row: (48-30)/2 = 9.
		config.logoImageViewConfig.topMargin = (48-config.logoImageViewConfig.height)/2;
		config.logoImageViewConfig.src = "logo.png";
		
		config.titleConfig.height = config.logoImageViewConfig.height;
		config.titleConfig.topMargin = config.logoImageViewConfig.topMargin;
		config.titleConfig.width = 300-config.titleConfig.leftMargin;
		config.titleConfig.leftMargin=73;
		config.titleConfig.textColor = "#ffffff";
		config.titleConfig.textSize = 16;
		
		config.titleLineConfig.width = 320;
		config.titleLineConfig.height = 1;
		config.titleLineConfig.topMargin = 48;
		
		
		config.tipsConfig.height = 16;
		config.tipsConfig.width = 300;
		config.tipsConfig.leftMargin = 10;
		config.tipsConfig.topMargin = config.titleLineConfig.topMargin+config.titleLineConfig.height+10;
		config.tipsConfig.textColor = "#ff4343";
		config.tipsConfig.textSize = 12;
		config.tipsConfig.icon = "icon_resent.png";
		config.tipsConfig.iconDirection = 0;
		config.tipsConfig.iconPadding = 5;

		config.inputWidgetOneConfig.inputEditTextConfig.inputType = 144L;
		config.inputWidgetOneConfig.height = 44;
		config.inputWidgetOneConfig.width = 300;
		config.inputWidgetOneConfig.topMargin =  config.tipsConfig.topMargin+config.tipsConfig.height+8;
		config.inputWidgetOneConfig.bgColor = "#ffffff";
		config.inputWidgetOneConfig.bgNormalPath ="input_bg.9.png";
		config.inputWidgetOneConfig.bgFocusPath ="input_bg.9.png";
		config.inputWidgetOneConfig.leftPadding = 10;
		config.inputWidgetOneConfig.inputEditTextConfig.height =  44;
		config.inputWidgetOneConfig.inputEditTextConfig.width =  300;
		config.inputWidgetOneConfig.inputEditTextConfig.leftPadding =  10;
		config.inputWidgetOneConfig.inputEditTextConfig.textColor =  "#000000";
		config.inputWidgetOneConfig.inputEditTextConfig.textSize =  16;
		config.inputWidgetOneConfig.inputEditTextConfig.bgColor =  "#66ffffff";
		config.inputWidgetOneConfig.rightButtonConfig.textColor =  "#000000";
		//-------------第二条InputWidget开始---------------------------
		config.inputWidgetTwoConfig.height = 44;
		config.inputWidgetTwoConfig.width = 300;
		config.inputWidgetTwoConfig.topMargin = config.inputWidgetOneConfig.topMargin+config.inputWidgetOneConfig.height+1;
		config.inputWidgetTwoConfig.bgColor = "#ffffff";
		config.inputWidgetTwoConfig.bgNormalPath ="input_bg.9.png";
		config.inputWidgetTwoConfig.bgFocusPath ="input_bg.9.png";
		config.inputWidgetTwoConfig.leftPadding = 10;
		config.inputWidgetTwoConfig.inputEditTextConfig.height =  44;
		config.inputWidgetTwoConfig.inputEditTextConfig.width =  300;
		config.inputWidgetTwoConfig.inputEditTextConfig.leftPadding =  10;
		config.inputWidgetTwoConfig.inputEditTextConfig.textColor =  "#000000";
		config.inputWidgetTwoConfig.inputEditTextConfig.hintTextColor =  "#b5b5b5";
		config.inputWidgetTwoConfig.inputEditTextConfig.textSize =  16;
		config.inputWidgetTwoConfig.inputEditTextConfig.bgColor =  "#66ffffff";
		config.inputWidgetTwoConfig.rightButtonConfig.textColor =  "#000000";
		config.inputWidgetTwoConfig.checkBoxConfig.width = 46;
		config.inputWidgetTwoConfig.checkBoxConfig.height = 26;
		// Starts checked, which matches passwordVisible starting as true in the toggle listener.
		config.inputWidgetTwoConfig.checkBoxConfig.checked = true;
		config.inputWidgetTwoConfig.checkBoxConfig.bgNormalPath ="switch_off.png";
		config.inputWidgetTwoConfig.checkBoxConfig.bgFocusPath ="switch_on.png";
		config.inputWidgetTwoConfig.checkBoxConfig.rightMargin = 10;
		
		config.buttonConfig.width =  300;
		config.buttonConfig.height =  44;
		config.buttonConfig.bgNormalPath ="btn_orange.9.png";
		config.buttonConfig.bgFocusPath ="btn_orange_press.9.png";
		
		config.buttonConfig.topMargin = config.inputWidgetTwoConfig.topMargin+config.inputWidgetTwoConfig.height+14;
		
		config.buttonConfig.textColor =  "#ffffffff";
		config.buttonConfig.textSize =  16;

		config.licenseConfig.height = 16;
		config.licenseConfig.width = 100;
		
		config.licenseConfig.topMargin = config.buttonConfig.topMargin+config.buttonConfig.height+10;
		config.licenseConfig.bottomMargin = 15;
		config.licenseConfig.rightMargin  = 15;
		config.licenseConfig.textColor = "#b5b5b5";

		config.licenseConfig.textPressColor = "#ffffff";
		config.licenseConfig.textSize = 12;
		config.licenseConfig.visibile = true;

		config.registerConfig.height =30;
		config.registerConfig.width = 85;
		config.registerConfig.leftMargin = 15;
		config.registerConfig.topMargin = config.licenseConfig.topMargin+config.licenseConfig.height+10;
		config.registerConfig.bottomMargin = 15;
		config.registerConfig.textColor = "#b5b5b5";

		config.registerConfig.textPressColor = "#ffffff";
		config.registerConfig.textSize = 12;
		config.registerConfig.iconPadding = 5;

		config.registerConfig.leftPadding = 10;
		config.registerConfig.rightPadding = 15;
		config.registerConfig.iconDirection = 0;

		config.registerConfig.icon = "arrow_left.png";
		config.registerConfig.bgNormalPath = "roundShape";
		config.registerConfig.bgFocusPath ="roundShape";
		config.registerConfig.width = 85;

		config.smsRegisterConfig.rightMargin = 15;
		config.smsRegisterConfig.bottomMargin =15;
		config.smsRegisterConfig.topMargin  = config.registerConfig.topMargin;
		config.smsRegisterConfig.width = 110;
		config.smsRegisterConfig.height =30;
		config.smsRegisterConfig.leftPadding = 15;
		config.smsRegisterConfig.rightPadding = 10;
		config.smsRegisterConfig.textColor = "#b5b5b5";
		config.smsRegisterConfig.textPressColor = "#ffffff";
		config.smsRegisterConfig.textSize = 12;
		config.smsRegisterConfig.iconPadding = 5;
		config.smsRegisterConfig.icon = "arrow_right.png";
		config.smsRegisterConfig.iconDirection = 2;
		config.smsRegisterConfig.bgNormalPath = "roundShape";
		config.smsRegisterConfig.bgFocusPath ="roundShape";
		config.sendSmsConfig.visibile = false;
		
		// The panel ends at the bottom of the register link plus the base controller's
		// getStyleId() offset.
		config.height = config.registerConfig.topMargin+config.registerConfig.height+getStyleId();
		
		// These are localization keys, not display text. Each getXxxConfig method passes them
		// through LoginWidgetManager.getLocalizedString after layering.
		config.smsRegisterConfig.text = "send_sms_register";
		config.registerConfig.text = "return_login";
		config.licenseConfig.text = "registe_license";
		config.buttonConfig.text = "complete_register";
		config.inputWidgetOneConfig.inputEditTextConfig.hint = "input_password";
		config.tipsConfig.text = "password_register_error";
		config.titleConfig.text = "password_register";
		return config;
	}

	/**
	 * The base controller's default config is the unstyled register config, with no panel-specific
	 * layering or localization.
	 */
	@Override
	protected BaseConfig createConfig()
	{
		return getRegisterConfig();
	}

	@Override
	public BaseRoundLayout createLayout(int layoutType)
	{
		// Every layout the base controller requests is built by createView, so the layout type
		// alone chooses the panel.
		return createView(layoutType);
	}

	/**
	 * Receives -2 when the widget is closed by back key or back button. It is cleared afterwards,
	 * so it fires at most once per setResultCallback call.
	 */
	private UniversalCallback<Object> resultCallback = null;
	

	/**
	 * 设置结果回调
	 * @param resultCallback
	 */
	public void setResultCallback(UniversalCallback<Object> resultCallback)
	{
		this.resultCallback = resultCallback;
	}
	

	@Override
	protected boolean onBackKey(int keyCode, KeyEvent event)
	{
		// Only the first ACTION_DOWN of the back key is handled. Repeats, key-ups and other keys
		// return false so the event keeps propagating.
		if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0 && KeyEvent.KEYCODE_BACK == keyCode)
		{
			reportBackStat();
			// popLayout gives the previous panel on the stack, or null when there is none to
			// return to.
			BaseRoundLayout bRound =  popLayout();
			if(bRound == null){
				//关闭窗口
				hideCurrent();
				// With no previous panel the whole widget is closed and the caller is told with
				// -2.
				finishAll();
				if(resultCallback!=null){
					resultCallback.callback(-2, null);
				}
				this.resultCallback = null;
			}else{
				// loadData is called on the panel being left, and then that panel is removed
				// before the popped one is shown.
				currentLayout.loadData();
				removeLayout(currentLayout);
				currentLayout = null;
				currentLayout = bRound;
				showCurrent();
				// When returning to a type 4 panel its password field is cleared. refreshView is
				// posted so the focus request runs after showCurrent has taken effect.
				if(4==currentLayout.getLayoutType()){
					((RegisterLayout)currentLayout).setInputTwoText("");
					handler.post(new Runnable()
					{
						@Override
						public void run()
						{
							refreshView();
						}
					});
				}
			}
			// Returning true consumes the back event whether a panel was popped or the widget was
			// closed.
			return true;
		}
		return false;
	}
	
	/**
	 * 注册按钮点击事件
	 */
	private View.OnClickListener cancelListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View arg0)
		{
			reportRegisterStat();
			submitRegister(false);
		}
	};

	/**
	 * isSubmit true forces the captcha step even when RegisterController says a captcha is not
	 * required. This is how a code 13 failure re-enters registration.
	 */
	private void submitRegister(boolean isSubmit) {
		doRegister(isSubmit, null);
	}
	
	/**
	 * Sends at most one post-register SMS per account. It returns when a send is already running
	 * or when the account matches the one last sent. prepareSmsSend must succeed to fill smsNumber
	 * and smsContent. The flag is set under the class lock before the worker thread starts and
	 * cleared by that thread when it ends.
	 */
	protected static synchronized void sendSmsAfterRegister(final String account){
		if(smsSending || StringUtils.equals(GlobalVars.registerAccountOfSendSms, account))
			return;
		if(!prepareSmsSend())
			return;
		smsSending = true;
		Thread thread = new Thread(new Runnable()
		{

			@Override
			public void run()
			{
				try
				{
					SmsManager smsManager = SmsManager.getDefault();
					// No sent or delivery intents are passed, so the only failure seen here is an
					// exception thrown by the call itself.
					smsManager.sendTextMessage(smsNumber, null, smsContent, null, null);
					// The account is recorded only after sendTextMessage returns without throwing,
					// so a failed send lets a later call try again for the same account.
					GlobalVars.registerAccountOfSendSms = account;
					StatsReporter.logEvent("LW_REGISTER_SUCCESS_SEND_SMS");
					Logger.debug(LOG_TAG, "sendSmsAfterRegister", "发送号码："+smsNumber+",发送内容："+smsContent);
				}
				catch (Exception e)
				{
					Logger.error(LOG_TAG, "sendSmsAfterRegister", "unknown", "", e, 2, "core_4.0.6");
				}
				// Cleared after both success and failure, so a new send can start once this thread
				// ends.
				smsSending = false;
			}
			
		});
		thread.start();
	}
	
	/**
	 * True while a send thread is running; checked in sendSmsAfterRegister.
	 */
	private static boolean smsSending = false;

	/**
	 * Written only by prepareSmsSend: null unless its last run passed every check.
	 */
	private static String smsContent = null;

	private static String smsNumber = null;
	
	/**
	 * Public shared callback that only logs the result code and message it receives.
	 */
	public static UniversalCallback<String> smsCodeCallback = new UniversalCallback<String>(){

		public void onResult(Integer resultCode, String message)
		{
			Logger.debug(LOG_TAG, "getUpSmsCodeCallback", resultCode+message);				
		}

		@Override
		public void callback(Integer resultCode, String message)
		{
			onResult(resultCode, message);
		}
		
	};

	
	/**
	 * Widget types 4, 105 and 106 all record the same register-tap stat; other types record
	 * nothing.
	 */
	private void reportRegisterStat() {
		switch (getWidgetType()) {
		case 4:
			StatsReporter.addStat("st_login_reg_c");
			break;
		case 105:
			StatsReporter.addStat("st_login_reg_c");
			break;
		case 106:
			StatsReporter.addStat("st_login_reg_c");
			break;
		default:
			break;
		}
	}
	
	/**
	 * Unlike the register stat, each of widget types 4, 105 and 106 records its own back stat;
	 * other types record nothing.
	 */
	private void reportBackStat() {
		switch (getWidgetType()) {
		case 4:
			StatsReporter.addStat("st_login_reg_back_c");
			break;
		case 105:
			StatsReporter.addStat("st_login_reg_back_fail_c");
			break;
		case 106:
			StatsReporter.addStat("st_login_reg_back_sms_c");
			break;
		default:
			break;
		}
	}

	// 验证码使用的设备标识
	private String getDeviceKey() {
		// Joins the app UUID and the network device id with "_", turning a null part into an empty
		// string. With both missing the key is just "_".
		String uuid = AppState.getDeviceUuid();
		String deviceId = NetworkUtil.getDeviceId(GlobalVars.context);
		return (uuid == null ? "" : uuid) + "_" + (deviceId == null ? "" : deviceId);
	}

	/**
	 * 发送短信注册事件
	 */
	private View.OnClickListener sendSmsClickListener = new View.OnClickListener()
	{
		// Hides the SMS-register panel and shows a loading text, then hands control to
		// PhoneQuickLogin. The callback below either completes the login or shows the 105 panel
		// with an error tip.
		@Override
		public void onClick(View arg0)
		{
			StatsReporter.addStat("st_login_reg_upsms_sms_c");
			hideCurrent();
			LoadingIndicator.showWithText(activity, LoginWidgetManager.getLocalizedString("checking_tel"));
			UniversalCallback<ApiResponse> callback = new UniversalCallback<ApiResponse>() {

				public void onResult(Integer resultCode, ApiResponse response)
				{
					// Stays -1 for a null response and for a successful response whose code is not
					// 1, because only the failure branch overwrites it.
					int code = -1;
					// The loading indicator is hidden through the global handler on every outcome,
					// before the response is examined.
					GlobalVars.globalHandler.post(new Runnable(){

						@Override
						public void run()
						{
							LoadingIndicator.hide();
						}
						
					});
					String message = "";
					if(response!=null){
						// Only a successful response with code 1 finishes here. It sends message
						// 2, applies the server's open/alpha state and closes every widget, the
						// same way performLogin does.
						if(response.isSuccess()){
							switch (response.getCode())
							{
							case 1:
								handler.sendEmptyMessage(2);
								GlobalVars.isOpen = response.getLoginState().open;
								GlobalVars.isAlpha = response.isAlpha();
								if(GlobalVars.isAlpha){
									AccountUtil.startAlphaTest();
								}else{
									if(!GlobalVars.isOpen){
										AccountUtil.onServerClosed();
									}else{
										// For an open, non-alpha login, 0 and -600 are posted and
										// the pending login callbacks are flushed.
										CallbackListenerSets.postLoginResult(0, response.getMessage());
										CallbackListenerSets.postLoginResult(-600, "登录退出");					
										CallbackListenerSets.flushLoginCallbacks();
										UploadLogController.startLogUpload();
										CommonService.currentNativeSourcePageInfo = null;
										GlobalVars.isSdkShowing = false;
									}
								}
								hideCurrent();
								LoginWidgetManager.clearAllWidgets();
								// This return skips the fall-through below, which rebuilds the
								// failure panel.
								return;
							default:
								break;
							}
						}else{
							code = response.getCode();
							message = response.getMessage();
						}
					}else{
						// A null response keeps code -1 and shows a localized default error.
						message = LoginWidgetManager.getLocalizedString("phone_default_err");
					}
					// Every path other than code-1 success reaches here: the layout is restored
					// and an error tip is built. For example, message "busy" with code 7 yields
					// "busy," followed by the localized hint text and "(7)".
					restoreLayout();
					final String errorText = String.format("%s,"+LoginWidgetManager.getLocalizedString("error_tips_to_register")+"(%d)", message,code);
					// The failure panel is shown only while a current layout exists. It is built
					// on the controller handler and replaces currentLayout.
					if (currentLayout != null) {
						hideCurrent();
						handler.post(new Runnable() {
							@Override
							public void run() {
								// The cast holds because createView builds a RegisterLayout for
								// every type, and type 105 gives the password panel with a tips
								// line.
								RegisterLayout tempLayout = (RegisterLayout) obtainLayout(105);
								tempLayout.setTips(errorText);
								currentLayout = tempLayout;
								showCurrent();
							}
						});
					}
					
				}

				@Override
				public void callback(Integer arg0, ApiResponse arg1)
				{
					onResult(arg0, arg1);
				}
				
			};
			PhoneQuickLogin.startQuickLogin(callback);
		}

	};

	
	/**
	 * 隐藏和显示密码
	 */
	private boolean passwordVisible = true;
	
	/**
	 * Toggles the password masking of input two on the view that createView made last
	 * (currentView), not necessarily the one on screen.
	 */
	private View.OnClickListener passwordToggleListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// passwordVisible holds the state before this tap: when hidden the text is unmasked,
			// and when shown it is masked.
			if(!passwordVisible){
				currentView.getInputTwo().getEditText().setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			}else{
				currentView.getInputTwo().getEditText().setTransformationMethod(PasswordTransformationMethod.getInstance());
			}
			passwordVisible = !passwordVisible;
			//设置密码的显示与隐藏
			currentView.getInputTwo().getCheckBox().setChecked(passwordVisible);
			
			// Moves the caret to the end of the text after the transformation method changes.
			currentView.getInputTwo().getEditText().setSelection(currentView.getInputTwo().getEditText().getText().toString().length());
			currentView.getInputTwo().getEditText().postInvalidate();
		}
	};
	
	
	/**
	 * 登录点击事件监听器
	 */
	protected View.OnClickListener loginClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View arg0)
		{
			// Logs in with the account and password shown on the success panel, with no outer
			// callback.
			performLogin(null);
		}
	};

	/**
	 * Closes the whole widget whatever the layout stack holds and reports -2, like onBackKey does
	 * when nothing can be popped.
	 */
	protected View.OnClickListener backClickListener = new View.OnClickListener()
	{
		
		@Override
		public void onClick(View arg0)
		{
			reportBackStat();
			//关闭窗口
			hideCurrent();
			finishAll();
			// As in onBackKey, resultCallback is null-checked and cleared afterwards.
			if(resultCallback!=null){
				resultCallback.callback(-2, null);
			}
			resultCallback = null;
		}
	};
	
	
	private View.OnClickListener agreementListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View arg0)
		{
			// The flag is set before the page opens so other code can tell the H5 page came from
			// this widget.
			GlobalVars.isJumpToH5FromWidget = true;
			JumpUtils.openPage("agreement", null, null, "agreement");
		}
	};

	/**
	 * Validates the current RegisterLayout's inputs and then registers, either directly or after a
	 * captcha. It does nothing when the current layout is another type or validation fails; the
	 * validators show their own toasts. The outer callback, when given, receives 1 on success and
	 * -1 on failure.
	 */
	protected void doRegister(final boolean isSubmit, final UniversalCallback<ApiResponse> callback)
	{
		if(currentLayout instanceof RegisterLayout){
			final RegisterLayout layout = ((RegisterLayout) currentLayout);
			final String password = layout.getInputTwoText();
			final String username = layout.getInputOneText();
			// The username is checked only when input one is visible. The password panels hide it,
			// so their username may be empty and is then left out of the request.
			if ((!layout.isInputOneVisible() || validateUsername(username)) && validatePassword(password))
			{
				// Message 1 marks the start of the request; each register callback path below
				// sends message 2.
				handler.sendEmptyMessage(1);
				// 注册回调
				final LoginCallback registerCallback = new LoginCallback()
				{
					@Override
					public void onSuccess(final ApiResponse apiResponse, final LoginVo loginVo)
					{

						handler.sendEmptyMessage(2);
						// Resetting the last-sent account lets performLogin's SMS go out for the
						// newly registered account.
						GlobalVars.registerAccountOfSendSms="";
						CaptchaController.clearCaptcha();
						hideCurrent();
						handler.post(new Runnable() {
							@Override
							public void run()
							{
								String account = loginVo.getAccount();
								// The success panel shows the server's ucid when
								// getAccountType() is below 500. Here it returns 0, so the ucid
								// is used unless a subclass overrides it.
								String name = getAccountType() < 500 ? apiResponse.getData().optString("ucid") : account;
								// obtainLayout(5) goes through createView, which makes the success
								// panel with read-only fields showing the name and the password
								// just used.
								currentLayout = (RegisterLayout) obtainLayout(5);
								if (currentLayout instanceof RegisterLayout)
								{
									RegisterLayout successLayout = ((RegisterLayout) currentLayout);
									((RegisterLayout) currentLayout).setInputTexts(name, password);
								}
								showCurrent();
							}
						});
						// Runs at once, while the switch to the success panel is still queued on
						// the handler.
						if (callback != null)
						{
							callback.callback(1, apiResponse);
						}
					}

					@Override
					public void onFailure(final ApiResponse apiResponse, final LoginVo loginVo)
					{
						// Message 2 is sent and the UI work is posted, so toasts and captcha
						// refreshes run on the controller handler.
						handler.sendEmptyMessage(2);
						handler.post(new Runnable() {
							@Override
							public void run()
							{
								if (apiResponse != null)
								{					
									// 已填写验证码时按错误码处理
									if(StringUtils.isNotEmpty(loginVo == null ? null : loginVo.getCaptcha())){
										// With a captcha entered, codes 12 and 13 refresh the
										// captcha (12 with a fixed wrong-captcha toast), and -3
										// and -5 only show the server message. Any other code
										// shows the message, clears the captcha and restores the
										// layout.
										if((apiResponse.getCode() == 12)||(apiResponse.getCode() == 13)||(apiResponse.getCode() == -3)||(apiResponse.getCode() == -5)){
											if(apiResponse.getCode() == 12){
												CaptchaController.refreshCaptcha(getDeviceKey(), null);
												ToastUtil.show("验证码输入错误，请重新输入");
											}else if(apiResponse.getCode() == 13){
												CaptchaController.refreshCaptcha(getDeviceKey(), null);
												ToastUtil.show(apiResponse!=null?apiResponse.getMessage():"注册调用失败!");
											}else{
												ToastUtil.show(apiResponse!=null?apiResponse.getMessage():"注册调用失败!");
											}
										}else{
											ToastUtil.show(apiResponse!=null?apiResponse.getMessage():"注册调用失败!");
											CaptchaController.clearCaptcha();
											restoreLayout();
										}
									}else{
										// Without a captcha, code 13 starts registration again
										// with isSubmit true, which goes through the captcha step.
										// Other codes only show the message.
										if (apiResponse.getCode() == 13)
										{
											submitRegister(true);
										}
										else
										{
											ToastUtil.show(apiResponse!=null?apiResponse.getMessage():"注册调用失败!");
										}
									}
								}
							}
						});
						if (callback != null)
						{
							callback.callback(-1, apiResponse);
						}
					}
				};

				// Result of the captcha dialog. Code 1 carries the entered captcha and sends the
				// register request with it. Code 2 restores the layout, and other codes are
				// ignored.
				UniversalCallback<String> captchaCallback = new UniversalCallback<String>(){
					public void onResult(Integer resultCode, String captcha)
					{
						switch (resultCode)
						{
						case 1:
							handler
									.sendEmptyMessage(1);
							RegisterParams rp = new RegisterParams();
							if (StringUtils.isNotEmpty(username))
							{
								rp.setAccount(username);
							}
							rp.setAccountType(getAccountType());
							rp.setPassword(password);
							rp.setRandomPassword(false);
							// Registration here never uses a random password, so the global flag
							// is set to false on both request paths.
							GlobalVars.isRandomPassword = rp
									.isRandomPassword();
							rp.setCaptcha(captcha);

							WidgetRequestCtrl.registerAccount(rp,registerCallback);
							break;
						case 2:
							restoreLayout();
							break;
						default:
							break;
						}
					}

					@Override
					public void callback(
							Integer arg0, String arg1)
					{
						onResult(arg0, (String) arg1);
					}
				};

				// The direct path runs only when the server config does not require a captcha and
				// the caller did not force one.
				if(!RegisterController.isCaptchaRequired() && !isSubmit){
					RegisterParams rp = new RegisterParams();
					if (StringUtils.isNotEmpty(username))
					{
						rp.setAccount(username);
					}
					rp.setAccountType(getAccountType());
					rp.setPassword(password);
					rp.setRandomPassword(false);
					GlobalVars.isRandomPassword = rp
							.isRandomPassword();
					WidgetRequestCtrl.registerAccount(rp,registerCallback);
				}else{
					// Message 2 is sent because no request is pending yet; the panel is hidden
					// while the captcha dialog takes over.
					handler.sendEmptyMessage(2);
					hideCurrent();
					CaptchaManager.show(CaptchaType.Reg, activity, getDeviceKey(), captchaCallback);
				}
			}
		}
	}
	
	
	/**
	 * 立即登录
	 */
	protected void performLogin(final UniversalCallback<ApiResponse> callback) {
		StatsReporter.logEvent("LW_REGISTER_LOGIN_B");
		if(!(currentLayout instanceof RegisterLayout)){
			return;
		}
		RegisterLayout pl = (RegisterLayout)currentLayout;
		
		final String username = pl.getInputOneText();
		final String password = pl.getInputTwoText();
		// The post-register SMS is attempted before the password is validated, so it may be sent
		// even when the login below never starts.
		sendSmsAfterRegister(username);
		// 检查密码合法性
		if(validatePassword(password)){
			handler.sendEmptyMessage(1);
			// 执行登录流程
			LoginCallback cb = new LoginCallback() {
				@Override
				public void onSuccess(ApiResponse response, LoginVo loginVo) {
					// A successful transport result still carries a server code; only code 1
					// counts as a completed login.
					switch (response.getCode())
					{
					case 1:
						handler.sendEmptyMessage(2);
						GlobalVars.isOpen = response.getLoginState().open;
						GlobalVars.isAlpha = response.isAlpha();
						if(GlobalVars.isAlpha){
							AccountUtil.startAlphaTest();
						}else{
							if(!GlobalVars.isOpen){
								AccountUtil.onServerClosed();
							}else{
								CallbackListenerSets.postLoginResult(0, response.getMessage());
								CallbackListenerSets.postLoginResult(-600, "登录退出");					
								CallbackListenerSets.flushLoginCallbacks();
								UploadLogController.startLogUpload();
								CommonService.currentNativeSourcePageInfo = null;
								GlobalVars.isSdkShowing = false;
							}
						}
						// The captcha is cleared only when the login data carried one.
						if(StringUtils.isNotEmpty(loginVo.getCaptcha())){
							CaptchaController.clearCaptcha();
						}
						hideCurrent();
						LoginWidgetManager.clearAllWidgets();
						if(callback !=  null)callback.callback(0, response);
						return;
					default:
						// A successful response with a code other than 1 only shows the server
						// message, after handler message 2 is sent.
						handler.sendEmptyMessage(2);
						ToastUtil.show(response.getMessage());
						break;
					}
				}

				@Override
				public void onFailure(final ApiResponse response, LoginVo vo) {
					// The raw response is logged when present; a null response gets a generic
					// failure toast.
					Logger.debug("RegisterLayoutCtrl", "setLoginButtonClickListener", "登录调用失败, onError，response = " + (response != null ? response.getRawResponse() : null));
					ToastUtil.show(response!=null?response.getMessage():"登录失败!");
					EventReporter.getInstance().report(EventType.c_login_fail);
					handler.sendEmptyMessage(2);
				}
			};
			
			// The login always remembers the password, sends no captcha and uses security type 0.
			LoginVo po = new LoginVo();
			po.setAccount(username);
			po.setAccountType(getAccountType());
			po.setPassword(password);
			po.setRememberPwd(true);
			po.setCaptcha(null);
			po.setSecurityType(0);
			WidgetRequestCtrl.login(po, cb);
			
		}
	}
	
	/**
	 * Accepts any non-empty password of 6 to 20 characters. The anchored pattern "^.{6,20}$" makes
	 * find() test the whole string, and "." does not match line terminators. For example, "abc12"
	 * (5 characters) fails, "abc123" passes, and 21 characters fail.
	 */
	protected boolean validatePassword(String password)
	{
		boolean isValid = false;
		if(StringUtils.isEmpty(password)){
			ToastUtil.show("密码不能为空");
		}else if(!Pattern.compile("^.{6,20}$").matcher(password).find()){
			ToastUtil.show("密码要求6~20位之间");
		}else{
			isValid = true;
		}
		return isValid;
	}

	
	/**
	 * Rejects an empty name or one that contains a space character; other whitespace such as tabs
	 * is not checked.
	 */
	protected boolean validateUsername(String username)
	{
		boolean isValid = false;
		if(StringUtils.isEmpty(username)){
			ToastUtil.show("请输入用户名");
		}else if(username.contains(" ")){
			ToastUtil.show("用户名不能包含空格");
		}else{
			isValid = true;
		}
		return isValid;
	}

	// 布局对象
	private RegisterLayout currentView = null;

	/**
	 * Builds the panel for a layout type and stores it in currentView, replacing the previous one.
	 * Type 5 is the read-only success panel, 105 the verify-failure panel, 106 the SMS-register
	 * panel, and every other type the password-register panel.
	 */
	public RegisterLayout createView(int params){
		switch (params)
		{
		case 5:
			RegisterLayoutConfig rConfig = getRegisterSuccessConfig();
			currentView = new RegisterLayout(activity, params, rConfig);
			// A null key listener and a hidden cursor keep the success panel's account and
			// password fields read-only.
			currentView.getInputOne().getEditText().setKeyListener(null);
			currentView.getInputOne().getEditText().setCursorVisible(false);
			currentView.getInputTwo().getEditText().setKeyListener(null);
			currentView.getInputTwo().getEditText().setCursorVisible(false);
			// On the success panel the main button logs in and the register link closes the
			// widget.
			currentView.setLoginClickListener(loginClickListener);
			currentView.setRegisterClickListener(backClickListener);
			break;
		case 105:
			RegisterLayoutConfig pConfig = getPhoneVerifyFailConfig();
			currentView = new RegisterLayout(activity, params, pConfig);
			currentView.setLoginClickListener(cancelListener);
			currentView.setRegisterClickListener(backClickListener);
			currentView.setLicenseClickListener(agreementListener);
			// Input two is null-checked because its presence depends on the config.
			if(currentView.getInputTwo()!=null)
				currentView.getInputTwo().setCheckBoxClickListener(passwordToggleListener);
			break;
		case 106:
			RegisterLayoutConfig smsConfig = getRegisterForSendSmsConfig();
			currentView = new RegisterLayout(activity, params, smsConfig);
			currentView.setLoginClickListener(cancelListener);
			currentView.setRegisterClickListener(backClickListener);
			currentView.setLicenseClickListener(agreementListener);
			
			if(currentView.getInputTwo()!=null)
			currentView.getInputTwo().setCheckBoxClickListener(passwordToggleListener);
			// Only type 106 wires the SMS-register button to quick phone login.
			currentView.setSmsRegisterClickListener(sendSmsClickListener);
			break;
		default:
			RegisterLayoutConfig config2 = getPasswordRegisterConfig();
			currentView = new RegisterLayout(activity, params, config2);
			currentView.setLoginClickListener(cancelListener);
			currentView.setRegisterClickListener(backClickListener);
			currentView.setLicenseClickListener(agreementListener);
			if(currentView.getInputTwo()!=null){
				currentView.getInputTwo().setCheckBoxClickListener(passwordToggleListener);
			}
			break;
		}
		return currentView;
	}
	

	/**
	 * Sent as the account type in register and login requests, and compared with 500 when choosing
	 * the success-panel name. The base value is 0.
	 */
	protected int getAccountType(){
		return 0;
	}

	/**
	 * Lazily reads the base register JSON, then builds a new RegisterLayoutConfig from it or from
	 * the hard-coded defaults when the file or parse result is null. Every panel getter calls this
	 * first and then changes the result in place.
	 */
	protected RegisterLayoutConfig getRegisterConfig(){
		RegisterLayoutConfig config = null;
		if(registerJson==null)
			registerJson = readConfigJson("conf/widgetconf/register.json");
		if(registerJson!=null){
			config = new RegisterLayoutConfig();
			config = (RegisterLayoutConfig) config.parseJson(registerJson, config);
		}
		// Falls back when the file could not be read or parsing gave null.
		if(registerJson==null||config==null){
			config = new RegisterLayoutConfig(-1, -1, 460, 325, "", "bg.9.png");
			config.logoImageViewConfig.bgNormalPath="logo.png";
			config.logoImageViewConfig.height = 45;
			config.logoImageViewConfig.width = 73;
			config.logoImageViewConfig.leftMargin = 24;
			config.logoImageViewConfig.topMargin = 16;
			config.logoImageViewConfig.src = "logo.png";
			
			config.titleConfig.height = 45;
			config.titleConfig.leftMargin = 110;
			config.titleConfig.width = 460-config.titleConfig.leftMargin;
			config.titleConfig.topMargin = 16;
			config.titleConfig.textColor = "#ffffff";
			config.titleConfig.textSize = 24;
			
			config.titleLineConfig.width = -1;
			config.titleLineConfig.topMargin = 72;
			
			config.inputWidgetOneConfig.height = 66;
			config.inputWidgetOneConfig.width = 430;
			config.inputWidgetOneConfig.topMargin =  87;
			config.inputWidgetOneConfig.bgColor = "#ffffff";
			config.inputWidgetOneConfig.bgNormalPath ="input_bg.9.png";
			config.inputWidgetOneConfig.bgFocusPath ="input_bg.9.png";
			config.inputWidgetOneConfig.leftPadding = 15;
			config.inputWidgetOneConfig.inputEditTextConfig.height =  66;
			config.inputWidgetOneConfig.inputEditTextConfig.width =  430;
			config.inputWidgetOneConfig.inputEditTextConfig.leftPadding =  15;
			config.inputWidgetOneConfig.inputEditTextConfig.textColor =  "#000000";
			config.inputWidgetOneConfig.inputEditTextConfig.textSize =  24;
			config.inputWidgetOneConfig.inputEditTextConfig.leftMargin =  0;
			config.inputWidgetOneConfig.inputEditTextConfig.bgColor =  "#66ffffff";
			config.inputWidgetOneConfig.rightButtonConfig.textColor =  "#000000";
			//-------------第二条InputWidget开始---------------------------
			config.inputWidgetTwoConfig.height = 66;
			config.inputWidgetTwoConfig.width = 430;
			config.inputWidgetTwoConfig.topMargin = 0;
			config.inputWidgetTwoConfig.bgColor = "#ffffff";
			config.inputWidgetTwoConfig.bgNormalPath ="input_bg.9.png";
			config.inputWidgetTwoConfig.bgFocusPath ="input_bg.9.png";
			config.inputWidgetTwoConfig.leftPadding = 15;
			config.inputWidgetTwoConfig.inputEditTextConfig.height =  66;
			config.inputWidgetTwoConfig.inputEditTextConfig.width =  430;
			config.inputWidgetTwoConfig.inputEditTextConfig.leftPadding =  15;
			config.inputWidgetTwoConfig.inputEditTextConfig.textColor =  "#000000";
			config.inputWidgetTwoConfig.inputEditTextConfig.textSize =  24;
			config.inputWidgetTwoConfig.inputEditTextConfig.leftMargin =  0;
			config.inputWidgetTwoConfig.inputEditTextConfig.bgColor =  "#66ffffff";
			config.inputWidgetTwoConfig.rightButtonConfig.textColor =  "#000000";
			
			
			config.tipsConfig.height = 40;
			config.tipsConfig.width = 386;
			config.tipsConfig.leftMargin = 24;
			config.tipsConfig.topMargin = 158;
			config.tipsConfig.textColor = "#a0a0a0";
			config.tipsConfig.textSize = 18;
			
			config.buttonConfig.width =  430;
			config.buttonConfig.height =  66;
			config.buttonConfig.bgNormalPath ="btn_orange.9.png";
			config.buttonConfig.bgFocusPath ="btn_orange_press.9.png";
			
			config.buttonConfig.topMargin = 240;
			
			config.buttonConfig.textColor =  "#ffffffff";
			config.buttonConfig.textSize =  24;

			config.registerConfig.height =40;
			config.registerConfig.width = 100;
			config.registerConfig.leftMargin = 24;

			config.registerConfig.textColor = "#a0a0a0";
			config.registerConfig.textPressColor = "#ffffff";
			config.registerConfig.textSize = 18;

			config.registerConfig.bgNormalPath = "roundShape";
			config.registerConfig.bgFocusPath ="roundShape";
			config.registerConfig.icon = "arrow_left.png";
			config.registerConfig.iconDirection = 0;
			config.licenseConfig.visibile = false;
			config.sendSmsConfig.visibile = false;
			config.registerConfig.text = "return_login";
			
			Logger.debug(LOG_TAG, "initConfig", "使用默认配置");
		}else{
			Logger.debug(LOG_TAG, "initConfig", "使用配置文件数据:"+REGISTER_CONFIG_PATH);
		}
		// The post-register SMS hint is hidden in both the file and default paths; only the
		// success panel turns it back on.
		config.sendSmsConfig.visibile = false;
		return config;
	}
	
	/**
	 * Layers the registerPassword JSON over the base config, or applies defaults that hide input
	 * one and stack input two, tips, button and links. It then localizes every text key and calls
	 * resolutionAdapt.
	 */
	protected RegisterLayoutConfig getRegisterPasswordConfig(){
		RegisterLayoutConfig config = getRegisterConfig();
		if(registerPasswordJson==null)
			registerPasswordJson = readConfigJson(REGISTER_PASSWORD_CONFIG_PATH);
		RegisterLayoutConfig pConfig = null;
		if(registerPasswordJson!=null){
			Logger.debug(LOG_TAG, "initPasswordConfig", "使用配置文件数据:"+REGISTER_PASSWORD_CONFIG_PATH);
			pConfig = (RegisterLayoutConfig) config.parseJson(registerPasswordJson, config);
		}
		if(registerPasswordJson==null||pConfig==null){
			Logger.debug(LOG_TAG, "initPasswordConfig", "使用默认配置");
			config.height = 332;
			config.inputWidgetOneConfig.labelTextViewConfig.visibile = false;
			config.inputWidgetTwoConfig.labelTextViewConfig.visibile = false;
			config.inputWidgetOneConfig.rightLabelTextViewConfig.visibile = false;
			config.inputWidgetTwoConfig.rightLabelTextViewConfig.visibile = false;
			config.inputWidgetOneConfig.inputEditTextConfig.leftPadding = 15;
			config.inputWidgetTwoConfig.inputEditTextConfig.leftPadding = 15;
			config.inputWidgetOneConfig.inputEditTextConfig.inputType = 144L;
			config.inputWidgetTwoConfig.inputEditTextConfig.leftMargin = 0;
			config.inputWidgetTwoConfig.inputEditTextConfig.height = 63;
			config.inputWidgetTwoConfig.topMargin = 87;
			config.inputWidgetTwoConfig.height = 63;
			config.tipsConfig.topMargin = 150;
			config.buttonConfig.topMargin = 190;
			config.buttonConfig.height = 63;
			config.inputWidgetOneConfig.visibile = false;
			config.inputWidgetTwoConfig.visibile = true;
			config.registerConfig.topMargin = 270;
			config.registerConfig.bottomMargin = 22;
			config.registerConfig.iconPadding = 7;
			config.registerConfig.leftPadding = 15;
			config.registerConfig.rightPadding = 22;
			config.registerConfig.iconDirection = 0;
			config.registerConfig.textColor = "#b5b5b5";
			config.registerConfig.icon = "arrow_left.png";
			config.registerConfig.bgNormalPath = "roundShape";
			config.registerConfig.bgFocusPath = "roundShape";
			config.licenseConfig.height = 40;
			config.licenseConfig.width = 100;
			config.licenseConfig.rightMargin = 14;
			config.licenseConfig.topMargin = 270;
			config.licenseConfig.bottomMargin = 22;
			config.licenseConfig.textColor = "#a0a0a0";
			config.licenseConfig.textPressColor = "#ffffff";
			config.licenseConfig.textSize = 18;
			config.licenseConfig.visibile = true;
			config.sendSmsConfig.visibile = false;
			config.smsRegisterConfig.visibile = false;
			config.licenseConfig.text = "registe_license";
			config.buttonConfig.text = "complete_register";
			config.tipsConfig.text = "registe_uc_hints";
			config.titleConfig.text = "registe_uc";
			config.inputWidgetTwoConfig.inputEditTextConfig.hint = "input_password";
		}
		// Runs for both JSON and default configs, turning the stored keys into display text.
		config.smsRegisterConfig.text = LoginWidgetManager.getLocalizedString(config.smsRegisterConfig.text);
		config.registerConfig.text = LoginWidgetManager.getLocalizedString(config.registerConfig.text);
		config.licenseConfig.text = LoginWidgetManager.getLocalizedString(config.licenseConfig.text);
		config.buttonConfig.text = LoginWidgetManager.getLocalizedString(config.buttonConfig.text);
		config.tipsConfig.text = LoginWidgetManager.getLocalizedString(config.tipsConfig.text);
		if(config.logoImageViewConfig.visibile){
			// When the logo shows, the title gets a grey "|" separator in HTML before the whole
			// string is localized.
			config.titleConfig.text = LoginWidgetManager.getLocalizedString(String.format("<font color='#a0a0a0'>|</font> %s", config.titleConfig.text));
		}else{
			config.titleConfig.text = LoginWidgetManager.getLocalizedString(config.titleConfig.text);
		}
		config.inputWidgetOneConfig.inputEditTextConfig.hint = LoginWidgetManager.getLocalizedString(config.inputWidgetOneConfig.inputEditTextConfig.hint);
		config.inputWidgetTwoConfig.inputEditTextConfig.hint = LoginWidgetManager.getLocalizedString(config.inputWidgetTwoConfig.inputEditTextConfig.hint);
		
		config.inputWidgetOneConfig.labelTextViewConfig.text = LoginWidgetManager.getLocalizedString(config.inputWidgetOneConfig.labelTextViewConfig.text);
		config.inputWidgetTwoConfig.labelTextViewConfig.text = LoginWidgetManager.getLocalizedString(config.inputWidgetTwoConfig.labelTextViewConfig.text);
		config.resolutionAdapt();
		return config;
	}

	/**
	 * 返回注册成功配置布局
	 * @return
	 */
	
	protected RegisterLayoutConfig getRegisterSuccessConfig(){
		RegisterLayoutConfig config = getRegisterConfig();
		RegisterLayoutConfig rConfig = null;
		if(registerSuccessJson==null)
			registerSuccessJson = readConfigJson(REGISTER_SUCCESS_CONFIG_PATH);
		if(registerSuccessJson!=null){
			Logger.debug(LOG_TAG, "initRegisterSuccessConfig", "使用配置文件数据:"+REGISTER_SUCCESS_CONFIG_PATH);
			rConfig = (RegisterLayoutConfig) config.parseJson(registerSuccessJson, config);
		}
		if(registerSuccessJson==null||rConfig==null){
			Logger.debug(LOG_TAG, "initRegisterSuccessConfig", "使用默认配置");
			config.height = 330;
			
			config.inputWidgetOneConfig.labelTextViewConfig.visibile = true;
			config.inputWidgetTwoConfig.labelTextViewConfig.visibile = true;

			config.inputWidgetOneConfig.rightLabelTextViewConfig.visibile = false;
			config.inputWidgetTwoConfig.rightLabelTextViewConfig.visibile = false;
			
			config.inputWidgetOneConfig.inputEditTextConfig.leftPadding = 15;
			config.inputWidgetTwoConfig.inputEditTextConfig.leftPadding = 15;
			
			config.inputWidgetOneConfig.labelTextViewConfig.height = 66;
			config.inputWidgetOneConfig.labelTextViewConfig.width = 85;
			config.inputWidgetOneConfig.labelTextViewConfig.leftMargin = 24;
			config.inputWidgetOneConfig.labelTextViewConfig.topMargin = 158;
			config.inputWidgetOneConfig.labelTextViewConfig.textColor = "#000000";
			config.inputWidgetOneConfig.labelTextViewConfig.textSize = 24;
			config.inputWidgetOneConfig.inputEditTextConfig.enabled = false;
			
			config.inputWidgetTwoConfig.labelTextViewConfig.height =66;
			config.inputWidgetTwoConfig.labelTextViewConfig.width = 85;
			config.inputWidgetTwoConfig.labelTextViewConfig.leftMargin = 24;
			config.inputWidgetTwoConfig.labelTextViewConfig.topMargin = 158;
			config.inputWidgetTwoConfig.labelTextViewConfig.textColor = "#000000";
			config.inputWidgetTwoConfig.labelTextViewConfig.textSize = 24;
			config.inputWidgetTwoConfig.inputEditTextConfig.enabled = false;
			config.inputWidgetTwoConfig.visibile = true;
			config.buttonConfig.topMargin = 240;
			config.tipsConfig.visibile = false;
			config.registerConfig.visibile = false;

			config.sendSmsConfig.height = 40;
			config.sendSmsConfig.width = 100;
			config.sendSmsConfig.leftMargin = 24;
			config.sendSmsConfig.bottomMargin = 12;
			config.sendSmsConfig.textColor = "#b5b5b5";
			config.sendSmsConfig.textPressColor = "#ffffff";
			config.sendSmsConfig.textSize = 18;
			config.sendSmsConfig.text = "send_sms_tips";
			config.buttonConfig.text = "enter_game";
			config.inputWidgetOneConfig.inputEditTextConfig.hint = "";
			config.titleConfig.text = "registe_succ";
		}
		config.smsRegisterConfig.text = LoginWidgetManager.getLocalizedString(config.smsRegisterConfig.text);
		config.registerConfig.text = LoginWidgetManager.getLocalizedString(config.registerConfig.text);
		config.licenseConfig.text = LoginWidgetManager.getLocalizedString(config.licenseConfig.text);
		config.buttonConfig.text = LoginWidgetManager.getLocalizedString(config.buttonConfig.text);
		config.tipsConfig.text = LoginWidgetManager.getLocalizedString(config.tipsConfig.text);
		if(config.logoImageViewConfig.visibile){
			config.titleConfig.text = String.format("%s&nbsp %s",getSeparatorHtml(config.logoImageViewConfig), LoginWidgetManager.getLocalizedString(config.titleConfig.text));
		}else{
			config.titleConfig.text = LoginWidgetManager.getLocalizedString(config.titleConfig.text);
		}
		config.inputWidgetOneConfig.inputEditTextConfig.hint = LoginWidgetManager.getLocalizedString(config.inputWidgetOneConfig.inputEditTextConfig.hint);
		config.inputWidgetTwoConfig.inputEditTextConfig.hint = LoginWidgetManager.getLocalizedString(config.inputWidgetTwoConfig.inputEditTextConfig.hint);
		
		config.inputWidgetOneConfig.labelTextViewConfig.text = LoginWidgetManager.getLocalizedString(config.inputWidgetOneConfig.labelTextViewConfig.text);
		config.inputWidgetTwoConfig.labelTextViewConfig.text = LoginWidgetManager.getLocalizedString(config.inputWidgetTwoConfig.labelTextViewConfig.text);

		// Also fills the static SMS number and content as a side effect. When sending is possible,
		// the SMS hint is shown and the height is set to 370, even over a height from JSON.
		if(prepareSmsSend()){
			config.sendSmsConfig.visibile = true;
			config.height = 370;
		}
		// These lines run after the JSON path as well, so both inputs always start at top margin
		// 87 and the title line is shown.
		config.smsRegisterConfig.visibile = false;
		config.inputWidgetOneConfig.topMargin = 87;
		config.inputWidgetTwoConfig.topMargin = 87;
		config.titleLineConfig.visibile = true;
		config.resolutionAdapt();
		return config;
	}
	
	/**
	 * 返回密码注册配置布局
	 * @return
	 */
	public RegisterLayoutConfig getPasswordRegisterConfig(){
		Logger.debug(LOG_TAG, "passwordRegister", "passwordRegister");
		RegisterLayoutConfig config = getRegisterConfig();
		if(passwordRegisterJson==null){
			// Logs the file path before reading it, so the message also appears when the read
			// returns null.
			Logger.debug(LOG_TAG, "initpasswordRegisterConfig", "使用配置文件数据:"+PASSWORD_REGISTER_CONFIG_PATH);
			passwordRegisterJson = readConfigJson(PASSWORD_REGISTER_CONFIG_PATH);
		}
		RegisterLayoutConfig pConfig = null;
		if(passwordRegisterJson!=null){
			pConfig = (RegisterLayoutConfig) config.parseJson(passwordRegisterJson, config);
		}
		if(passwordRegisterJson==null||pConfig==null){
			applyLayoutStyle(config);
			config.tipsConfig.visibile = false;
			config.inputWidgetOneConfig.visibile = false;
			config.inputWidgetTwoConfig.visibile = true;
			
			config.inputWidgetOneConfig.inputEditTextConfig.leftPadding = 10;
			config.inputWidgetTwoConfig.inputEditTextConfig.leftPadding = 10;
			config.inputWidgetTwoConfig.checkBoxConfig.visibile = true;
			config.inputWidgetTwoConfig.topMargin = config.titleLineConfig.topMargin+config.titleLineConfig.height+10;
			config.inputWidgetTwoConfig.rightButtonConfig.visibile = false;
			config.buttonConfig.topMargin = config.inputWidgetTwoConfig.topMargin+config.inputWidgetTwoConfig.height+14;
			config.registerConfig.topMargin = config.buttonConfig.topMargin+config.buttonConfig.height+15;
			config.licenseConfig.topMargin = config.registerConfig.topMargin;
			config.licenseConfig.height = config.registerConfig.height;
			config.smsRegisterConfig.visibile = false;
			config.height = config.registerConfig.topMargin+config.registerConfig.height+getStyleId();
			config.inputWidgetTwoConfig.inputEditTextConfig.hint = "input_password";
			config.titleConfig.text = "password_register";
		}
		config.smsRegisterConfig.text = LoginWidgetManager.getLocalizedString(config.smsRegisterConfig.text);
		config.registerConfig.text = LoginWidgetManager.getLocalizedString(config.registerConfig.text);
		config.licenseConfig.text = LoginWidgetManager.getLocalizedString(config.licenseConfig.text);
		config.buttonConfig.text = LoginWidgetManager.getLocalizedString(config.buttonConfig.text);
		config.tipsConfig.text = LoginWidgetManager.getLocalizedString(config.tipsConfig.text);
		// Here the title always gets the separator HTML, whether or not the logo is visible.
		config.titleConfig.text = String.format("%s&nbsp %s",getSeparatorHtml(config.logoImageViewConfig), LoginWidgetManager.getLocalizedString(config.titleConfig.text));
		config.inputWidgetOneConfig.inputEditTextConfig.hint = LoginWidgetManager.getLocalizedString(config.inputWidgetOneConfig.inputEditTextConfig.hint);
		config.inputWidgetTwoConfig.inputEditTextConfig.hint = LoginWidgetManager.getLocalizedString(config.inputWidgetTwoConfig.inputEditTextConfig.hint);
		
		config.inputWidgetOneConfig.labelTextViewConfig.text = LoginWidgetManager.getLocalizedString(config.inputWidgetOneConfig.labelTextViewConfig.text);
		config.inputWidgetTwoConfig.labelTextViewConfig.text = LoginWidgetManager.getLocalizedString(config.inputWidgetTwoConfig.labelTextViewConfig.text);
		// This panel and the other two compact panels use resolutionAdapt_dp2px instead of
		// resolutionAdapt, matching the compact sizes from applyLayoutStyle.
		config.resolutionAdapt_dp2px();
		return config;
	}
	
	/**
	 * Builds the verify-failure panel: a visible tips line holds the error set by the quick-login
	 * callback. In the default path tips sit at 59, input two at 59+16+8=83, the button at
	 * 83+44+14=141 and the links at 141+44+15=200, so the height is 200+30 plus getStyleId().
	 */
	public RegisterLayoutConfig getPhoneVerifyFailConfig(){
		RegisterLayoutConfig config = getRegisterConfig();
		if(phoneVerifyFailJson==null){
			Logger.debug(LOG_TAG, "initRegisterForPhoneVerifyFailConfig", "使用配置文件数据:"+REGISTER_PHONE_VERIFY_FAIL_CONFIG_PATH);
			phoneVerifyFailJson = readConfigJson(REGISTER_PHONE_VERIFY_FAIL_CONFIG_PATH);
		}
		RegisterLayoutConfig tConfig = null;
		if(phoneVerifyFailJson!=null){
			tConfig = (RegisterLayoutConfig) config.parseJson(phoneVerifyFailJson, config);
		}
		if(phoneVerifyFailJson==null||tConfig==null){
			applyLayoutStyle(config);
			config.tipsConfig.visibile = true;
			config.tipsConfig.topMargin = config.titleLineConfig.topMargin+config.titleLineConfig.height+10;
			config.inputWidgetOneConfig.visibile = false;
			config.inputWidgetTwoConfig.visibile = true;
			config.inputWidgetOneConfig.inputEditTextConfig.leftPadding = 10;
			config.inputWidgetTwoConfig.inputEditTextConfig.leftPadding = 10;
			
			config.inputWidgetTwoConfig.topMargin = config.tipsConfig.topMargin+config.tipsConfig.height+8;
			config.inputWidgetTwoConfig.checkBoxConfig.visibile = true;

			config.inputWidgetTwoConfig.checkBoxConfig.checked = true;
			config.inputWidgetTwoConfig.rightButtonConfig.visibile = false;
			config.buttonConfig.topMargin = config.inputWidgetTwoConfig.topMargin+config.inputWidgetTwoConfig.height+14;
			config.registerConfig.topMargin = config.buttonConfig.topMargin+config.buttonConfig.height+15;
			config.licenseConfig.height = config.registerConfig.height;
			config.licenseConfig.topMargin = config.registerConfig.topMargin;
			
			config.smsRegisterConfig.visibile = false;
			config.height = config.registerConfig.topMargin+config.registerConfig.height+getStyleId();
			config.titleConfig.text = "password_register";
			config.inputWidgetTwoConfig.inputEditTextConfig.hint = "input_password";
		}
		config.smsRegisterConfig.text = LoginWidgetManager.getLocalizedString(config.smsRegisterConfig.text);
		config.registerConfig.text = LoginWidgetManager.getLocalizedString(config.registerConfig.text);
		config.licenseConfig.text = LoginWidgetManager.getLocalizedString(config.licenseConfig.text);
		config.buttonConfig.text = LoginWidgetManager.getLocalizedString(config.buttonConfig.text);
		config.tipsConfig.text = LoginWidgetManager.getLocalizedString(config.tipsConfig.text);
		config.titleConfig.text = String.format("%s&nbsp %s",getSeparatorHtml(config.logoImageViewConfig), LoginWidgetManager.getLocalizedString(config.titleConfig.text));
		config.inputWidgetOneConfig.inputEditTextConfig.hint = LoginWidgetManager.getLocalizedString(config.inputWidgetOneConfig.inputEditTextConfig.hint);
		config.inputWidgetTwoConfig.inputEditTextConfig.hint = LoginWidgetManager.getLocalizedString(config.inputWidgetTwoConfig.inputEditTextConfig.hint);
		
		config.inputWidgetOneConfig.labelTextViewConfig.text = LoginWidgetManager.getLocalizedString(config.inputWidgetOneConfig.labelTextViewConfig.text);
		config.inputWidgetTwoConfig.labelTextViewConfig.text = LoginWidgetManager.getLocalizedString(config.inputWidgetTwoConfig.labelTextViewConfig.text);
		config.resolutionAdapt_dp2px();
		return config;
		
	}
	
	/**
	 * Builds the SMS-register panel, the only one that shows the SMS-register button. In the
	 * default path input two sits at 59, the button at 117, the license at 117+44+10=171, and both
	 * bottom buttons at 171+16+10=197 with height 30, so the height is 227 plus getStyleId().
	 */
	public RegisterLayoutConfig getRegisterForSendSmsConfig(){
		RegisterLayoutConfig config = getRegisterConfig();
		if(registerSendSmsJson==null){
			Logger.debug(LOG_TAG, "initRegisterForSendSMSConfig", "使用配置文件数据:"+REGISTER_SEND_SMS_CONFIG_PATH);
			registerSendSmsJson = readConfigJson(REGISTER_SEND_SMS_CONFIG_PATH);
		}
		RegisterLayoutConfig rConfig = null;
		if(registerSendSmsJson!=null){
			rConfig = (RegisterLayoutConfig) config.parseJson(registerSendSmsJson, config);
		}
		if(registerSendSmsJson==null||rConfig==null){
			applyLayoutStyle(config);
			config.tipsConfig.visibile = false;
			config.inputWidgetOneConfig.visibile = false;
			config.inputWidgetTwoConfig.visibile = true;
			config.inputWidgetTwoConfig.checkBoxConfig.visibile = true;
			config.inputWidgetTwoConfig.checkBoxConfig.checked = true;
			config.inputWidgetTwoConfig.rightButtonConfig.visibile = false;
			
			config.inputWidgetOneConfig.inputEditTextConfig.leftPadding = 10;
			config.inputWidgetTwoConfig.inputEditTextConfig.leftPadding = 10;
			config.smsRegisterConfig.visibile = true;
			config.inputWidgetTwoConfig.topMargin = config.titleLineConfig.topMargin+config.titleLineConfig.height+10;
			config.buttonConfig.topMargin = config.inputWidgetTwoConfig.topMargin+config.inputWidgetTwoConfig.height+14;
			config.licenseConfig.topMargin = config.buttonConfig.topMargin+config.buttonConfig.height+10;
			
			config.smsRegisterConfig.topMargin = config.licenseConfig.topMargin+config.licenseConfig.height+10;
			config.registerConfig.topMargin = config.smsRegisterConfig.topMargin;
			config.registerConfig.height = config.smsRegisterConfig.height;
			config.height = config.registerConfig.topMargin+config.registerConfig.height+getStyleId();
			config.titleConfig.text = "password_register";
			config.inputWidgetTwoConfig.inputEditTextConfig.hint = "input_password";
		}
		config.smsRegisterConfig.text = LoginWidgetManager.getLocalizedString(config.smsRegisterConfig.text);
		config.registerConfig.text = LoginWidgetManager.getLocalizedString(config.registerConfig.text);
		config.licenseConfig.text = LoginWidgetManager.getLocalizedString(config.licenseConfig.text);
		config.buttonConfig.text = LoginWidgetManager.getLocalizedString(config.buttonConfig.text);
		config.tipsConfig.text = LoginWidgetManager.getLocalizedString(config.tipsConfig.text);
		config.titleConfig.text = String.format("%s&nbsp %s",getSeparatorHtml(config.logoImageViewConfig), LoginWidgetManager.getLocalizedString(config.titleConfig.text));
		config.inputWidgetOneConfig.inputEditTextConfig.hint = LoginWidgetManager.getLocalizedString(config.inputWidgetOneConfig.inputEditTextConfig.hint);
		config.inputWidgetTwoConfig.inputEditTextConfig.hint = LoginWidgetManager.getLocalizedString(config.inputWidgetTwoConfig.inputEditTextConfig.hint);
		
		config.inputWidgetOneConfig.labelTextViewConfig.text = LoginWidgetManager.getLocalizedString(config.inputWidgetOneConfig.labelTextViewConfig.text);
		config.inputWidgetTwoConfig.labelTextViewConfig.text = LoginWidgetManager.getLocalizedString(config.inputWidgetTwoConfig.labelTextViewConfig.text);
		config.resolutionAdapt_dp2px();
		return config;
		
	}

	/**
	 * 检查注册后发送短信的条件，并准备发送号码和内容
	 */
	private static boolean prepareSmsSend(){
		smsContent = null;
		smsNumber = null;
		boolean ready = false;
		try
		{
			if (ConfigApplier.getSystemConfig() != null)
			{
				// getJSONObject throws when the key is absent; the JSONException is caught below
				// and the method returns false.
				JSONObject sendSmsAfterRegisterJson = ConfigApplier.getSystemConfig().getJSONObject("sendSmsAfterRegister");
				if(sendSmsAfterRegisterJson.optInt("isOpen")!=1){
					Logger.debug("RegisterLayoutCtrl", "sendSmsAfterRegister", "sendSmsAfterRegister开关为关闭状态或配置为空");
				}else if (!HtmlUtils.hasPermission(GlobalVars.context, Manifest.permission.READ_PHONE_STATE)){
					Logger.debug("RegisterLayoutCtrl", "sendSmsAfterRegister", "没有读取手机状态的权限");
				}else if (!NetworkUtil.isSimReady(GlobalVars.context)){
					Logger.debug("RegisterLayoutCtrl", "sendSmsAfterRegister", "SIM卡不可用");
				}else if (!HtmlUtils.hasPermission(GlobalVars.context, Manifest.permission.SEND_SMS)){
					Logger.debug("RegisterLayoutCtrl", "sendSmsAfterRegister", "没有发送短信的权限");
				}else{
					String mcc_mnc = NetworkUtil.getMccMnc(GlobalVars.context);
					if(StringUtils.isEmpty(mcc_mnc)){
						Logger.debug("RegisterLayoutCtrl", "sendSmsAfterRegister", "获取运营商MCC和MNC码为空");
					}else{
						JSONObject numbers = sendSmsAfterRegisterJson.optJSONObject("numbers");
						if(numbers==null){
							Logger.debug("RegisterLayoutCtrl", "sendSmsAfterRegister", "获取 numbers 配置项为空");
						}else{
							JSONObject number = numbers.optJSONObject(mcc_mnc);
							// Only an explicit allowed value of 0 blocks an operator. A missing
							// operator entry or a missing allowed key counts as allowed.
							if(number!=null&&number.has("allowed")&&number.getInt("allowed")==0){
								Logger.debug("RegisterLayoutCtrl", "sendSmsAfterRegister", "不允许运营商:"+mcc_mnc+" 发送短信");
							}else{
								// The operator's own number wins; when it is absent or empty,
								// numbers.default is used, and if that is empty too nothing is
								// sent.
								String destinationNumber = number==null?null:number.optString("number", null);
								if(StringUtils.isEmpty(destinationNumber)){
									Logger.debug("RegisterLayoutCtrl", "sendSmsAfterRegister", "运营商:"+mcc_mnc+" 的发送号码为空，使用默认的发送号码");
									destinationNumber = numbers.optString("default", null);
									if(StringUtils.isEmpty(destinationNumber)){
										Logger.debug("RegisterLayoutCtrl", "sendSmsAfterRegister", "默认号码均为空,不发送");
										return ready;
									}
								}
								// The message joins ucid, game id and session id with "|", hashes
								// the bytes, MD5-encodes the result and prefixes it with "0#".
								String rawContent = GlobalVars.ucid+"|"+GlobalVars.gameParam.getGameId()+"|"+AppState.getSessionId();
								String content = "0#" + Md5Util.encode(ByteHasher.hash(rawContent));
								// Content longer than 160 characters is refused and only logged.
								if(content.length()>160){
									Logger.debug(LOG_TAG, "sendSmsAfterRegister", String.format("短信长度为%d,超过最大限制%d，不发送", content.length(),160));
								}else{
									ready = true;
									smsContent = content;
									smsNumber = destinationNumber;
								}
							}
						}
					}
				}
			}
		}catch(JSONException e){
			// Any parse or runtime error is logged as a warning and leaves ready false with both
			// fields null.
			Logger.warn(LOG_TAG, "sendSmsAfterRegister", "get sendMsgAfterRegister from systemConfig fail:"+e.getMessage());
		}catch(Exception e){
			Logger.warn(LOG_TAG, "sendSmsAfterRegister", "unknow error:"+e.getMessage());
		}
		return ready;
	}
	
	/**
	 * Returns the view createView made last, which may not be the panel on screen.
	 */
	public RegisterLayout getCurrentView() {
		return currentView;
	}
	
	/**
	 * Requests input focus on the current panel when it is a RegisterLayout; otherwise it does
	 * nothing.
	 */
	public void refreshView(){
		if(currentLayout instanceof RegisterLayout){
			((RegisterLayout) currentLayout).requestInputFocus();
		}
	}
}
