/*
 * Runs the phone-login screens of the login widget. createLayout builds a PhoneLoginLayout for the
 * widget type, skinned by createLayoutConfig, and wires its buttons to the quick, SMS-code or
 * ticket flow. The SMS-code and ticket flows check their input, fill a LoginVo and pass it to
 * login(), which may route it through the captcha dialog before WidgetRequestCtrl sends it. Work
 * off the UI thread comes back through the base class handler. A successful result goes to
 * finishLogin, which hands it on and clears every login widget.
 */
package cn.uc.gamesdk.core.view.widget.loginwidget.logininfo;

import android.app.Activity;
import android.view.View;

import cn.uc.gamesdk.core.control.AccountUtil;
import cn.uc.gamesdk.core.control.CaptchaController;
import cn.uc.gamesdk.core.login.CaptchaManager;
import cn.uc.gamesdk.core.view.LoadingIndicator;
import cn.uc.gamesdk.core.view.widget.captcha.CaptchaType;
import cn.uc.gamesdk.core.view.widget.config.BaseConfig;
import cn.uc.gamesdk.core.view.widget.config.InputWidgetConfig;
import cn.uc.gamesdk.core.view.widget.controls.BaseRoundLayout;
import cn.uc.gamesdk.core.view.widget.ctrl.AbsLoginWidgetCtrl;
import cn.uc.gamesdk.core.view.widget.loginwidget.LoginWidgetManager;
import cn.uc.gamesdk.core.view.widget.loginwidget.WidgetFinishObservable;
import cn.uc.gamesdk.core.view.widget.loginwidget.b.PhoneQuickLogin;
import cn.uc.gamesdk.core.view.widget.loginwidget.config.PhoneLoginLayoutConfig;
import cn.uc.gamesdk.core.view.widget.loginwidget.layout.PhoneLoginLayout;
import cn.uc.gamesdk.lib.common.ToastUtil;
import cn.uc.gamesdk.lib.global.LoginVo;
import cn.uc.gamesdk.lib.global.UniversalCallback;
import cn.uc.gamesdk.lib.log.Logger;
import cn.uc.gamesdk.lib.net.ApiResponse;
import cn.uc.gamesdk.lib.state.AppState;
import cn.uc.gamesdk.lib.util.StringUtils;

/**
 * The login-widget controller for phone login, on PhoneLoginLayout:
 * <ul>
 * <li>100: one-key login by upstream SMS (PhoneQuickLogin);</li>
 * <li>101, 102, 103: phone number and SMS code (services auth.captcha.sendSmsCode and
 * ucid.user.smsCodeLogin);</li>
 * <li>104: ticket login with the ticket saved for the last phone account (ucid.user.ticketLogin).</li>
 * </ul>
 * A link at the bottom switches to the SDK-account login (60), or, on the ticket screen, to the
 * SMS-code screen (101).
 */
public class PhoneLoginCtrl extends AbsLoginWidgetCtrl {
	private static final String TAG = "PhoneLoginCtrl";
	/** Mobile-number account type of LoginVo. */
	private static final int ACCOUNT_TYPE_MOBILE = 3;

	public PhoneLoginCtrl(Activity activity, UniversalCallback<Activity> finishCallback) {
		super(activity, finishCallback);
	}

	/**
	 * Whether phone login may be offered: the server switch "phoneLoginSwitch".
	 */
	public static boolean isPhoneLoginAllowed() {
		// Reads the static flag of PhoneQuickLogin on each call, so a later change to it is seen
		// at the next call.
		return PhoneQuickLogin.phoneLoginEnabled;
	}

	@Override
	protected BaseRoundLayout createLayout(int widgetType) {
		// The config is built for the same type as the listeners below, so the rows it makes
		// visible are the ones that get listeners.
		final PhoneLoginLayout layout = new PhoneLoginLayout(activity, widgetType, createLayoutConfig(widgetType));
		switch (widgetType) {
			case 100:
				layout.setLoginClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						startQuickLogin();
					}
				});
				// On the quick screen the bottom link leads to the SDK-account login widget, type
				// 60.
				layout.setBottomTipsClickListener(switchListener(60));
				break;
			case 104:
				// Fills in the saved mobile account; the config for type 104 sets this input to
				// disabled, so the number cannot be edited.
				layout.setUsernameText(AppState.getAccount(ACCOUNT_TYPE_MOBILE));
				layout.setLoginClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						startTicketLogin();
					}
				});
				// On the ticket screen the bottom link leads to the SMS-code screen, type 101.
				layout.setBottomTipsClickListener(switchListener(101));
				break;
			// Every type other than 100 and 104, including 101, 102 and 103, gets the SMS-code
			// flow.
			default:
				layout.setSmsCodeClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						sendSmsCode(layout);
					}
				});
				layout.setLoginClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						startSmsCodeLogin(layout);
					}
				});
				layout.setBottomTipsClickListener(switchListener(60));
				break;
		}
		return layout;
	}

	@Override
	protected BaseConfig createConfig() {
		// Builds a fresh, already scaled config for the current widget type on each call.
		return createLayoutConfig(getWidgetType());
	}

	/**
	 * The built-in skin of each screen, in design units; it is scaled before it is returned.
	 */
	private PhoneLoginLayoutConfig createLayoutConfig(int widgetType) {
		// Only 100 and 104 get their own variants; any other type gets the SMS-code layout.
		boolean quick = widgetType == 100;
		boolean ticket = widgetType == 104;
		PhoneLoginLayoutConfig config = new PhoneLoginLayoutConfig(-1, -1, 460, 380, "", "bg.9.png");

		config.logoImageViewConfig.bgNormalPath = "logo.png";
		config.logoImageViewConfig.src = "logo.png";
		config.logoImageViewConfig.width = 73;
		config.logoImageViewConfig.height = 45;
		config.logoImageViewConfig.leftMargin = 24;
		config.logoImageViewConfig.topMargin = 16;

		// The title is HTML: a separator taken from the logo config, then the text.
		config.titleConfig.text = getSeparatorHtml(config.logoImageViewConfig) + "&nbsp 手机登录";
		config.titleConfig.height = 45;
		config.titleConfig.leftMargin = 110;
		config.titleConfig.topMargin = 16;
		config.titleConfig.textColor = "#ffffff";
		config.titleConfig.textSize = 24;
		config.titleHintsConfig.visibile = false;

		config.titleLineConfig.width = -1;
		config.titleLineConfig.height = 1;
		config.titleLineConfig.topMargin = 72;

		// The quick screen has no number input, because the SMS is sent from the phone itself.
		config.usernameInputWidgetConf.visibile = !quick;
		setInputDefaults(config.usernameInputWidgetConf, "请输入手机号");
		config.usernameInputWidgetConf.topMargin = 87;
		// TYPE_CLASS_PHONE; the ticket screen shows the saved number read-only.
		config.usernameInputWidgetConf.inputEditTextConfig.inputType = 3L;
		config.usernameInputWidgetConf.inputEditTextConfig.enabled = !ticket;
		config.usernameInputWidgetConf.rightButtonConfig.visibile = false;

		// The SMS-code row appears only on the SMS-code screens, that is, neither quick nor
		// ticket.
		config.inputSmsCodeWidgetConfig.visibile = !quick && !ticket;
		setInputDefaults(config.inputSmsCodeWidgetConfig, "请输入验证码");
		config.inputSmsCodeWidgetConfig.rightButtonConfig.visibile = true;
		config.inputSmsCodeWidgetConfig.rightButtonConfig.text = "获取验证码";
		config.inputSmsCodeWidgetConfig.rightButtonConfig.textColor = "#ffffff";
		config.inputSmsCodeWidgetConfig.rightButtonConfig.textSize = 18;
		config.inputSmsCodeWidgetConfig.rightButtonConfig.width = 150;
		config.inputSmsCodeWidgetConfig.rightButtonConfig.height = 50;
		config.inputSmsCodeWidgetConfig.rightButtonConfig.bgNormalPath = "btn_orange.9.png";
		config.inputSmsCodeWidgetConfig.rightButtonConfig.bgFocusPath = "btn_orange_press.9.png";
		config.inputSmsCodeWidgetConfig.rightButtonClickedConfig.text = "重新获取";
		config.inputSmsCodeWidgetConfig.rightButtonClickedConfig.textColor = "#a0a0a0";

		// The charge notice is shown only on the quick screen.
		config.tipsConfig.visibile = quick;
		config.tipsConfig.text = "将发送一条短信验证本机号码（按运营商标准收费）";
		config.tipsConfig.width = 430;
		config.tipsConfig.height = 60;
		config.tipsConfig.topMargin = 100;
		config.tipsConfig.textColor = "#a0a0a0";
		config.tipsConfig.textSize = 18;

		// None of these screens shows a register button.
		config.regButtonConfig.visibile = false;
		config.loginButtonConfig.text = quick ? "一键登录" : "登录";
		config.loginButtonConfig.width = 430;
		config.loginButtonConfig.height = 60;
		config.loginButtonConfig.bgNormalPath = "btn_orange.9.png";
		config.loginButtonConfig.bgFocusPath = "btn_orange_press.9.png";
		config.loginButtonConfig.textColor = "#ffffffff";
		config.loginButtonConfig.textSize = 24;

		config.thirdPartyConfig.visibile = false;
		config.noticeConfig.visibile = false;

		config.bottomTipsConfig.text = ticket ? "使用其他手机号" : "使用账号登录";
		config.bottomTipsConfig.width = 180;
		config.bottomTipsConfig.height = 40;
		config.bottomTipsConfig.width = 100;
		config.bottomTipsConfig.rightMargin = 22;
		config.bottomTipsConfig.leftPadding = 22;
		config.bottomTipsConfig.rightPadding = 15;
		config.bottomTipsConfig.textColor = "#a0a0a0";
		config.bottomTipsConfig.textPressColor = "#ffffff";
		config.bottomTipsConfig.textSize = 16;
		config.bottomTipsConfig.bgNormalPath = "roundShape";
		config.bottomTipsConfig.bgFocusPath = "roundShape";

		// Each variant places the button and link to fit its panel height. For example, on the
		// quick screen the 40-high link starts at 260 and ends at 300, inside the 330 panel; on
		// the SMS screen it ends at 355 of 380.
		if (quick) {
			config.loginButtonConfig.topMargin = 180;
			config.bottomTipsConfig.topMargin = 260;
			config.height = 330;
		} else if (ticket) {
			config.loginButtonConfig.topMargin = 175;
			config.bottomTipsConfig.topMargin = 250;
			config.height = 320;
		} else {
			config.loginButtonConfig.topMargin = 240;
			config.bottomTipsConfig.topMargin = 315;
			config.height = 380;
		}
		// Every size above is in design units, and this call scales the config it returns. It has
		// to come after the last assignment, because a value set later would stay unscaled.
		config.resolutionAdapt();
		return config;
	}

	/**
	 * Gives both input rows the same size and look; their label, right label and check box are
	 * hidden, and only the hint differs.
	 */
	private static void setInputDefaults(InputWidgetConfig input, String hint) {
		input.width = 430;
		input.height = 66;
		input.leftPadding = 15;
		input.bgNormalPath = "input_bg.9.png";
		input.bgFocusPath = "input_bg.9.png";
		input.labelTextViewConfig.visibile = false;
		input.rightLabelTextViewConfig.visibile = false;
		input.checkBoxConfig.visibile = false;
		input.inputEditTextConfig.height = 66;
		input.inputEditTextConfig.leftPadding = 15;
		input.inputEditTextConfig.textColor = "#000000";
		input.inputEditTextConfig.hint = hint;
		input.inputEditTextConfig.hintTextColor = "#b5b5b5";
		input.inputEditTextConfig.textSize = 24;
	}

	/**
	 * Hides this screen and shows the login widget of the given type, which then reports the
	 * end of the login in place of this one.
	 */
	private View.OnClickListener switchListener(final int targetType) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When no widget can be had for the target type, nothing changes and this screen
				// stays.
				AbsLoginWidgetCtrl target = LoginWidgetManager.getOrCreateWidget(targetType, activity);
				if (target != null) {
					// Hides this screen before the target is shown. The observer of this type is
					// then moved to the target, so that the target reports the end of the login.
					hideCurrent();
					target.showCurrent();
					// As the account widget's phone icon does: this widget is finished once the other shows.
					finishAll();
					WidgetFinishObservable.moveObserver(getWidgetType(), targetType);
				}
			}
		};
	}

	private static boolean isPhoneNumber(String phone) {
		// Accepts exactly eleven digits that start with 1; for example "12345678901" passes, while
		// "2345678901" (ten digits) and "+12345678901" fail.
		return phone != null && phone.matches("^1\\d{10}$");
	}

	private static void toast(final String msg) {
		// Null or empty messages are dropped, so a response without a message shows no toast.
		if (StringUtils.isNotEmpty(msg)) {
			ToastUtil.show(msg);
		}
	}

	/**
	 * Asks the server to send a login code to the phone number typed in, and starts the
	 * resend countdown when it did.
	 */
	private void sendSmsCode(final PhoneLoginLayout layout) {
		// The number is trimmed, so spaces around it do not fail the check.
		final String phone = layout.getUsername().trim();
		if (!isPhoneNumber(phone)) {
			toast("请输入正确的手机号");
			return;
		}
		// The countdown starts at once, before the request returns; it is stopped on failure so
		// that the user can ask again.
		layout.startCountdown();
		// The network call runs on its own thread; its result comes back to the UI thread through
		// handler.
		new Thread(new Runnable() {
			@Override
			public void run() {
				final ApiResponse response = AccountUtil.sendSmsCode(phone, null);
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (response != null && response.isSuccess()) {
							toast("验证码已发送，请注意查收短信");
						} else {
							layout.stopCountdown();
							// A null response shows the fixed message; a response with an empty
							// message shows nothing.
							toast(response != null ? response.getMessage() : "验证码发送失败，请稍后再试");
						}
					}
				});
			}
		}, "sendSmsCode").start();
	}

	private void startSmsCodeLogin(PhoneLoginLayout layout) {
		String phone = layout.getUsername().trim();
		String smsCode = layout.getSmsCode();
		if (!isPhoneNumber(phone)) {
			toast("请输入正确的手机号");
			return;
		}
		// A code made only of spaces counts as empty, and the trimmed code is the one sent.
		if (StringUtils.isEmpty(smsCode) || StringUtils.isEmpty(smsCode.trim())) {
			toast("请输入验证码");
			return;
		}
		LoginVo loginVo = new LoginVo();
		loginVo.setAccount(phone);
		loginVo.setAccountType(ACCOUNT_TYPE_MOBILE);
		loginVo.setSmsCode(smsCode.trim());
		loginVo.setRememberPwd(true);
		loginVo.setAutoLogin(true);
		login(loginVo, CaptchaType.SmsCodeLogin);
	}

	/**
	 * Logs in with the ticket saved for the last phone account; without one, the SMS-code
	 * screen is shown instead.
	 */
	private void startTicketLogin() {
		String account = AppState.getAccount(ACCOUNT_TYPE_MOBILE);
		// Without a saved mobile account no credential is looked up, and ticket stays null.
		String ticket = StringUtils.isEmpty(account) ? null : AccountUtil.getStoredCredential(account, ACCOUNT_TYPE_MOBILE);
		if (StringUtils.isEmpty(ticket)) {
			toast("登录信息已失效，请使用验证码登录");
			// Falls back to the SMS-code screen by running the switch listener directly; that
			// listener does not use its view argument.
			switchListener(101).onClick(null);
			return;
		}
		LoginVo loginVo = new LoginVo();
		loginVo.setAccount(account);
		loginVo.setAccountType(ACCOUNT_TYPE_MOBILE);
		loginVo.setTicket(ticket);
		loginVo.setRememberPwd(true);
		loginVo.setAutoLogin(true);
		login(loginVo, CaptchaType.TicketLogin);
	}

	/**
	 * Sends the login, first through the captcha dialog when the server wants one for the
	 * account.
	 */
	private void login(final LoginVo loginVo, CaptchaType captchaType) {
		// When a captcha is needed, this screen is hidden while the dialog is open and restored
		// whatever the dialog's result.
		if (AccountUtil.isNeedCaptcha(loginVo.getAccount())) {
			hideCurrent();
			CaptchaManager.show(captchaType, activity, loginVo.getAccount(), new UniversalCallback<String>() {
				@Override
				public void callback(Integer resultCode, String captcha) {
					// Only result code 1 carries a captcha. The LoginVo is then flagged as coming
					// from the captcha and sent with it.
					if (resultCode != null && resultCode == 1) {
						restoreLayout();
						loginVo.setCaptcha(captcha);
						loginVo.setFromCaptcha(true);
						sendLogin(loginVo);
					} else {
						// The dialog was left without a code: this screen comes back.
						restoreLayout();
					}
				}
			});
		} else {
			sendLogin(loginVo);
		}
	}

	private void sendLogin(LoginVo loginVo) {
		// MSG_ATTACH_LAYOUT goes out before the request; both callbacks answer it with
		// MSG_RESET_LAYOUT.
		handler.sendEmptyMessage(MSG_ATTACH_LAYOUT);
		WidgetRequestCtrl.login(loginVo, loginCallback);
	}

	private final LoginCallback loginCallback = new LoginCallback() {
		@Override
		public void onSuccess(final ApiResponse response, LoginVo loginVo) {
			// Reaching onSuccess is not enough: only response code 1 finishes the login, and any
			// other code shows the server message.
			handler.sendEmptyMessage(MSG_RESET_LAYOUT);
			// A captcha is cleared once it has been used in a request; here that happens at once,
			// and in onFailure on the UI thread.
			if (loginVo != null && StringUtils.isNotEmpty(loginVo.getCaptcha())) {
				CaptchaController.clearCaptcha();
			}
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (response != null && response.getCode() == 1) {
						finishLogin(response);
					} else {
						toast(response != null ? response.getMessage() : "登录失败，请稍后再试");
					}
				}
			});
		}

		@Override
		public void onFailure(final ApiResponse response, final LoginVo loginVo) {
			handler.sendEmptyMessage(MSG_RESET_LAYOUT);
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (loginVo != null && StringUtils.isNotEmpty(loginVo.getCaptcha())) {
						CaptchaController.clearCaptcha();
					}
					toast(response != null ? response.getMessage() : "登录失败，请稍后再试");
				}
			});
		}
	};

	/**
	 * One-key login: the phone sends an upstream SMS and the server is polled for the result.
	 */
	private void startQuickLogin() {
		// The loading indicator stays until the callback and is hidden on the UI thread whether
		// the result is good or bad.
		LoadingIndicator.showWithText(activity, LoginWidgetManager.getLocalizedString("checking_tel"));
		PhoneQuickLogin.startQuickLogin(new UniversalCallback<ApiResponse>() {
			@Override
			public void callback(Integer resultCode, final ApiResponse response) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						LoadingIndicator.hide();
						// The login succeeds only when the response is both a success and has code
						// 1.
						if (response != null && response.isSuccess() && response.getCode() == 1) {
							finishLogin(response);
						} else {
							String msg = response != null ? response.getMessage() : null;
							// The localized default error is shown when the response gives no
							// message.
							toast(StringUtils.isNotEmpty(msg) ? msg : LoginWidgetManager.getLocalizedString("phone_default_err"));
						}
					}
				});
			}
		});
	}

	/**
	 * Ends a successful login as the account widget does, then closes the login widgets.
	 */
	private void finishLogin(ApiResponse result) {
		Logger.debug(TAG, "finishLogin", "widgetType:" + getWidgetType());
		// The result is handed on first; then every login widget is cleared, this one included.
		UCLoginLayoutController.handleLoginResult(result);
		LoginWidgetManager.clearAllWidgets();
	}
}
