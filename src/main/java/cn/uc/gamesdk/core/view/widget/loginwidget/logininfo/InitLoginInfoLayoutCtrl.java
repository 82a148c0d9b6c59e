/*
 * Runs a popup in which a user who has just logged in completes the account by choosing a login
 * name, a password, or both. The static calls setLoginResponse, setLoginVo and setListener must
 * run first. handleLoginResponse turns the login reply into shared static state (pending flags,
 * ucid, nickname, login name, password, strength level, QQ login type). The layout built by
 * createWidget reads that state when setWidgetType(8) calls initInputWidgets. The confirm handler
 * checks and sends only the pending fields on a worker thread, stores the account locally on
 * success, notifies the listener and closes the popup through the main handler; shouldPopSetup
 * lets callers decide from the same reply whether to open it.
 */
package cn.uc.gamesdk.core.view.widget.loginwidget.logininfo;

import android.app.Activity;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;

import cn.uc.gamesdk.core.control.ThirdPartyLoginHelper;
import cn.uc.gamesdk.core.view.LoadingIndicator;
import cn.uc.gamesdk.core.view.widget.config.BaseConfig;
import cn.uc.gamesdk.core.view.widget.config.ThirdPartyInfo;
import cn.uc.gamesdk.core.view.widget.controls.BaseRoundLayout;
import cn.uc.gamesdk.core.view.widget.ctrl.AbsLoginWidgetCtrl;
import cn.uc.gamesdk.core.view.widget.loginwidget.config.InitLoginInfoLayoutConfig;
import cn.uc.gamesdk.core.view.widget.loginwidget.layout.InitLoginInfoLayout;
import cn.uc.gamesdk.lib.model.LocalAccount;
import cn.uc.gamesdk.lib.model.QqAccount;
import cn.uc.gamesdk.lib.cache.AccountCache;
import cn.uc.gamesdk.lib.global.GlobalVars;
import cn.uc.gamesdk.lib.global.LoginVo;
import cn.uc.gamesdk.lib.global.UniversalCallback;
import cn.uc.gamesdk.lib.log.Logger;
import cn.uc.gamesdk.lib.net.ApiClient;
import cn.uc.gamesdk.lib.net.ApiResponse;
import cn.uc.gamesdk.lib.net.request.InitLoginInfoRequest;
import cn.uc.gamesdk.lib.common.ToastUtil;
import cn.uc.gamesdk.lib.util.StringUtils;
import cn.uc.gamesdk.lib.util.crypto.RsaUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * 获取用户名及密码
 */
public class InitLoginInfoLayoutCtrl extends AbsLoginWidgetCtrl {

	/**
	 * 登录响应结果
	 */
	private static ApiResponse loginResult;
	/**
	 * 登录回调对象
	 */
	private static LoginVo loginVo;
	/**
	 * 修改用户名或密码后需要通过改回调返回对象信息
	 */
	private static LoginCallback listener;

	private final static String TAG = "InitLoginInfoLayoutCtrl";
	/** 需要用户名 */
	private final static int NEED_NAME_FLAG = 0x01;
	/** 需要密码 */
	private final static int NEED_PASSWORD_FLAG = 0x02;
	/** 待提交的标记，通过这些标记指定客户端显示那些输入框，及向服务器提交时需要提交什么内容 */
	private static int pendingFlags = 0x00;
	/**
	 * UCID
	 */
	private static long ucid = 0;
	/**
	 * 昵称
	 */
	private static String nickName = "玩家";
	/** 当前输入的登录姓名 */
	private static String loginName;
	/** 当前输入的密码 */
	private static String password;
	/** 当前密码安全级别 */
	private static PasswordStrength securityLevel = PasswordStrength.NONE;
	/**
	 * 密码安全级别枚举
	 */
	private static enum PasswordStrength {
		/**
		 * Ordered from weakest to strongest; NONE stands for an empty or rejected password and
		 * also clears the strength display.
		 */
		NONE, LOW, NORMAL, HIGH;
		/**
		 * Enum.valueOf needs the exact constant name, so text such as "low" throws
		 * IllegalArgumentException and null throws NullPointerException.
		 */
		public static PasswordStrength parse(String text) {
			return Enum.valueOf(PasswordStrength.class, text);
		}
	}
	/**
	 * 是否隐藏用户名输入框（QQ）
	 */
	private static int qqLoginType = 0;
	
	/**
	 * 密码输入监听
	 */
	private TextWatcher passwordWatcher = new TextWatcher() {
		// Only afterTextChanged does any work; the other two callbacks are required by TextWatcher
		// and stay empty.
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}
		// Each edit is rated with hasToast false, so an empty password or one with spaces raises
		// no alarm while typing, though illegal characters still do. The result is kept in the
		// shared securityLevel, which the default branch of the rating and initInputWidgets read
		// back.
		public void afterTextChanged(Editable editable) {
			/** 根据输入值计算密码强度 */
			securityLevel = checkPasswordStrength(editable.toString(), false);
			updateSafeLevel(securityLevel);
		}
	};
	/**
	 * 提交用户信息回调
	 */
	private View.OnClickListener confirmClickListener = new View.OnClickListener() {
		// Checks the pending fields in order, name first, then password. A failed check returns at
		// once, after the check has shown its own alarm, so nothing is sent.
		public void onClick(View v) {
			// Any exception while checking or building the request is only logged, and the popup
			// stays open.
			try {
				final InitLoginInfoRequest request = new InitLoginInfoRequest();
				// 验证
				if ((pendingFlags & NEED_NAME_FLAG) == NEED_NAME_FLAG) {// 需要用户名
					loginName = getWidget().getLoginName();
					if (checkUserName(loginName)) {
						request.setLoginName(loginName);
						Logger.debug(TAG, "actionButtonClickListener",
								"需要设置用户名");
					} else {
						return;
					}
				}
				// The password must rate above NONE, and here it is rated with hasToast true so
				// every message is shown. The request carries the encrypted form, while the plain
				// text stays in the static password for the local record written after success.
				if ((pendingFlags & NEED_PASSWORD_FLAG) == NEED_PASSWORD_FLAG) {// 需要密码
					password = getWidget().getPassword();
					if (InitLoginInfoLayoutCtrl.this.checkPasswordStrength(
							password, true) != PasswordStrength.NONE) {
						request.setPassword(RsaUtils.encrypt(1, password));
						Logger.debug(TAG, "actionButtonClickListener",
								"需要设置密码");
					} else {
						return;
					}
				}
				// The current session id is attached to every submission, whatever fields it
				// carries.
				request.setSid(GlobalVars.currentSid);
				// With pendingFlags at 0, for example after a reply whose needPop was not 1,
				// nothing is sent and the popup stays as it is.
				if (pendingFlags != 0) {
					// Stale alarms are cleared and the loading indicator is shown before the
					// worker starts, so the user cannot see an old error while waiting.
					refreshWidget();
					LoadingIndicator.show(GlobalVars.context);
					// The network call and the local writes run off the UI thread. The listener is
					// also called on this worker thread, and only the indicator and close steps
					// are posted back to the main handler.
					new Thread(new Runnable() {
						public void run() {
							boolean isSuccess = true;
							Logger.debug(TAG,"actionButtonClick","开始发起修改用户信息请求,当前用户为:"+GlobalVars.ucAccount);
							ApiResponse resp = ApiClient.request("ucid.account.initLoginNameAndPassword", request, "core_4.0.6");
							// A success reply updates local records before the listener is told.
							// The account name becomes the new login name, or the ucid in text
							// form when no name was submitted.
							if (resp.isSuccess()) {
								LocalAccount currentAccount = new LocalAccount();
								// The QQ history record for this ucid and game id is updated with
								// the new login name. A failed update is only logged and does not
								// change the result.
								if ((pendingFlags & NEED_NAME_FLAG) == NEED_NAME_FLAG) {// 需要用户名
									QqAccount qqHistory = new QqAccount();
									qqHistory.setLoginName(loginName);
									qqHistory.setUcid(GlobalVars.ucid);
									qqHistory.setGameId(GlobalVars.gameParam.getGameId());
									boolean qqRs = AccountCache.getQqHistoryDao().update(qqHistory);
									Logger.debug(TAG, "actionButtonClickListener", "完善信息成功后，更新记录到 qq_history " + (qqRs ? "成功" : "失败"));
									// 切换登录姓名
									currentAccount.setAccount(loginName);
								} else {// 无需用户名，就用之前分配的ucid
									currentAccount.setAccount(String.valueOf(GlobalVars.ucid));
								}
								// The stored account records, GlobalVars.curLoginVo and
								// GlobalVars.ucAccount are updated only inside this branch, that
								// is, only when a password was submitted.
								if ((pendingFlags & NEED_PASSWORD_FLAG) == NEED_PASSWORD_FLAG) {// 需要密码
									try {
										currentAccount.setRandomPassword(false);
										currentAccount.setGameId(GlobalVars.gameParam
												.getGameId());
										currentAccount.setLastLoginTime(System
												.currentTimeMillis());
										currentAccount
												.setGameName(GlobalVars.gameName);
										// The stored password is encrypted with the same call used
										// for the request, so the plain text is never written.
										currentAccount.setPassword(RsaUtils.encrypt(
												1,
												password));
										// 登录信息更新
										String accountName = StringUtils.isNotEmpty(loginName) ? loginName : String.valueOf(GlobalVars.ucid);
										// When loginName is null or empty, as when only a password
										// was pending, the account name falls back to the ucid.
										GlobalVars.curLoginVo.setAccount(accountName);
										GlobalVars.ucAccount = accountName;
										// 记录到sd卡
										boolean sdU = AccountCache
												.getUserAccountDao()
												.update(String.valueOf(GlobalVars.ucid),
														currentAccount,
														1);
										// Writes go first to the store selected by mode 1, then to
										// the store selected by mode 0. In each store the game
										// record is renamed only if the user record update
										// succeeded.
										Logger.debug(TAG, "actionButtonClickListener","sd->db,更新 " + currentAccount.getAccount() + " 记录到ucid_history时" + (sdU ? "成功" : "失败"));
										if (sdU) {
											// sd -> game
											boolean sdG = AccountCache.getGameAccountDao().updateLoginName(String.valueOf(GlobalVars.ucid),accountName, 1);
											Logger.debug(TAG, "actionButtonClickListener","sd->db,更新 " + currentAccount.getAccount() + " 记录到ucid_game时"+ (sdG ? "成功" : "失败"));
										}
										// 记录到data
										boolean dataU = AccountCache.getUserAccountDao().update(String.valueOf(GlobalVars.ucid),currentAccount,0);
										Logger.debug(TAG, "actionButtonClickListener","data->db,更新 " + currentAccount.getAccount() + " 记录到ucid_history时"+ (dataU ? "成功" : "失败"));
										if (dataU) {
											// data -> game
											boolean dataG = AccountCache.getGameAccountDao().updateLoginName(String.valueOf(GlobalVars.ucid),accountName, 0);
											Logger.debug(TAG, "actionButtonClickListener","data->db,更新 " + currentAccount.getAccount() + " 记录到ucid_game时"+ (dataG ? "成功" : "失败"));
										}
									} catch (Exception e) {
										// A failure in the local writes is logged only; isSuccess
										// stays true, so the listener still gets onSuccess and the
										// popup still closes.
										e.printStackTrace();
										Logger.warn(TAG, "actionButtonClickListener","添加记录到ucid_history时失败："+ e.getMessage());
									}
								}
							} else {
								// 以下错误码视为处理完成，关闭浮层
								isSuccess = resp.getCode() == 160 
										|| resp.getCode() == 161 
										|| resp.getCode() == 162 
										|| resp.getCode() == 164 
										|| resp.getCode() == 165;
								// Every failure reply shows a toast with the server message, or a
								// default text when it is empty. For codes 160, 161, 162, 164 and
								// 165, isSuccess is set back to true, so the listener gets
								// onSuccess and the popup closes. Any other code keeps it open for
								// another try.
								ToastUtil.show(StringUtils.isNotEmpty(resp.getMessage()) ? resp.getMessage() : "设置用户名或密码错误");
							}
							// listener is static and may be null if setListener was never called;
							// both callbacks receive the response and the stored loginVo.
							if (listener != null) {
								if (isSuccess) {
									listener.onSuccess(resp, loginVo);
								} else {
									listener.onFailure(resp, loginVo);
								}
							}
							// The result is copied into a final local so the posted Runnable can
							// read it.
							final boolean _isSuccess = isSuccess;
							// Indicator and popup changes must run on the main thread, hence the
							// post through the global handler.
							GlobalVars.globalHandler.post(new Runnable() {
								public void run() {
									LoadingIndicator.stopTimer();
									LoadingIndicator.hide();
									// Only a success result, including the listed error codes,
									// hides this layer and finishes all layers; otherwise the
									// popup stays for another try.
									if (_isSuccess) {
										hideCurrent();
										finishAll();
									}
								}
							});
						}
					}).start();
				}
			} catch (Exception e) {
				Logger.error(TAG, "点击进入游戏", "设置用户信息出错:"
						+ e.getMessage(), e);
			}
		}
	};
	/**
	 * 密码输入框点击监听
	 */
	private View.OnClickListener updateClickListener = new View.OnClickListener() {
		// Tapping the password field only clears the alarm line.
		public void onClick(View v) {
			refreshWidget();
		}
	};
	
	/**
	 * 输入框焦点监听
	 */
	private View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
		// Any focus gain or loss on an input clears the alarm, so an error disappears once the
		// user moves to fix it.
		public void onFocusChange(View v, boolean hasFocus) {
			refreshWidget();
		}
	};
	
	
	/**
	 * Input setup runs only for type 8. It casts currentLayout directly, so by then currentLayout
	 * must be an InitLoginInfoLayout, or a ClassCastException follows.
	 */
	@Override
	public AbsLoginWidgetCtrl setWidgetType(int type) {
		super.setWidgetType(type);
		if(8 == type){
			initInputWidgets((InitLoginInfoLayout)currentLayout);
		}
		return this;
	}
	/**
	 * Fixed sizes and margins for every element of the popup; getLayoutConfig passes the result
	 * through resolutionAdapt before use.
	 */
	@Override
	protected BaseConfig createConfig() {
		
		int padding = 20;
		int wPadding = 24;
		int buttonHeight = 60;
		int inputWidgetHeight = 60;
		int labelWidth = 100;
		
		// The outer layout fills the parent while the popup body is 445 by 390. The elements below
		// are placed by top margin: hints at 75, the first input row at 119, the alarm at 285.
		int mainW = 445;
		int mainH = 390;
		InitLoginInfoLayoutConfig config = new InitLoginInfoLayoutConfig(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, mainW, mainH, "", "popup_bg.9.png");
			
		config.logoImageViewConfig.bgNormalPath = "logo.png";
		config.logoImageViewConfig.height = 45;
		config.logoImageViewConfig.width = 80;
		config.logoImageViewConfig.leftMargin = wPadding;
		config.logoImageViewConfig.topMargin = 24;
		config.logoImageViewConfig.src = "logo.png";
		
		config.titleConfig.height = 45;
		config.titleConfig.width = 100;
		// 95 plus padding 20 gives 115, to the right of the 80-wide logo that starts at a left
		// margin of 24.
		config.titleConfig.leftMargin = 95 + padding;
		config.titleConfig.topMargin = 33;
		config.titleConfig.textColor = "#ffffff";
		config.titleConfig.textSize = 24;
		config.titleConfig.text = "<font color='#a0a0a0'>|</font> 完善账号信息";
		
		config.titleHintsConfig.visibile = true;
		config.titleHintsConfig.height = 35;
		config.titleHintsConfig.width = 410;
		config.titleHintsConfig.topMargin = 75;
		config.titleHintsConfig.leftPadding = padding;
		config.titleHintsConfig.textColor = "#a0a0a0";
		config.titleHintsConfig.textSize = 18;
		config.titleHintsConfig.text = "亲爱的<font color='#ffffff'>ALEX</font>，请完善以下账号信息。";
		config.titleHintsConfig.bgNormalPath = "tips_bg.9.png";
		
		
		config.ucidInputWidgetConfig.height = inputWidgetHeight;
		config.ucidInputWidgetConfig.width = 410;
		config.ucidInputWidgetConfig.topMargin = 119;
		config.ucidInputWidgetConfig.bgColor = "#ffffff";
		config.ucidInputWidgetConfig.bgNormalPath = "input_bg.9.png";
		config.ucidInputWidgetConfig.bgFocusPath = "input_bg.9.png";
		config.ucidInputWidgetConfig.rightButtonConfig.visibile = false;
		
		config.ucidInputWidgetConfig.inputEditTextConfig.height = inputWidgetHeight;
		config.ucidInputWidgetConfig.inputEditTextConfig.width = 150;
		config.ucidInputWidgetConfig.inputEditTextConfig.textColor = "#000000";
		config.ucidInputWidgetConfig.inputEditTextConfig.textSize = 24;
		config.ucidInputWidgetConfig.inputEditTextConfig.leftMargin = 5;
		config.ucidInputWidgetConfig.inputEditTextConfig.bgColor = "#66ffffff";
		config.ucidInputWidgetConfig.inputEditTextConfig.hintTextColor = "#a7a7a7";
		
		config.ucidInputWidgetConfig.rightLabelTextViewConfig.visibile = false;
		
		config.ucidInputWidgetConfig.labelTextViewConfig.visibile = true;
		config.ucidInputWidgetConfig.labelTextViewConfig.height = inputWidgetHeight;
		config.ucidInputWidgetConfig.labelTextViewConfig.width = labelWidth;
		config.ucidInputWidgetConfig.labelTextViewConfig.leftMargin = padding;
		config.ucidInputWidgetConfig.labelTextViewConfig.textColor = "#888888";
		config.ucidInputWidgetConfig.labelTextViewConfig.textSize = 24;
		config.ucidInputWidgetConfig.labelTextViewConfig.text = "UC账号";

		config.loginNameInputWidgetConf.height = inputWidgetHeight;
		config.loginNameInputWidgetConf.width = 410;
		config.loginNameInputWidgetConf.topMargin = 0;
		config.loginNameInputWidgetConf.bgColor = "#ffffff";
		config.loginNameInputWidgetConf.bgNormalPath = "input_bg.9.png";
		config.loginNameInputWidgetConf.bgFocusPath = "input_bg.9.png";
		config.loginNameInputWidgetConf.rightButtonConfig.visibile = false;
		
		config.loginNameInputWidgetConf.inputEditTextConfig.height = inputWidgetHeight;
		config.loginNameInputWidgetConf.inputEditTextConfig.width = 100;
		config.loginNameInputWidgetConf.inputEditTextConfig.textColor = "#ff5927";
		config.loginNameInputWidgetConf.inputEditTextConfig.textSize = 24;
		config.loginNameInputWidgetConf.inputEditTextConfig.leftMargin = 5;
		config.loginNameInputWidgetConf.inputEditTextConfig.bgColor = "#66ffffff";
		config.loginNameInputWidgetConf.inputEditTextConfig.hint = "4-16位字母、数字";
		config.loginNameInputWidgetConf.inputEditTextConfig.hintTextColor = "#a7a7a7";
		
		config.loginNameInputWidgetConf.rightLabelTextViewConfig.visibile = false;
		
		config.loginNameInputWidgetConf.labelTextViewConfig.visibile = true;
		config.loginNameInputWidgetConf.labelTextViewConfig.height = inputWidgetHeight;
		config.loginNameInputWidgetConf.labelTextViewConfig.width = labelWidth;
		config.loginNameInputWidgetConf.labelTextViewConfig.leftMargin = padding;
		config.loginNameInputWidgetConf.labelTextViewConfig.rightMargin = 0;
		config.loginNameInputWidgetConf.labelTextViewConfig.textColor = "#888888";
		config.loginNameInputWidgetConf.labelTextViewConfig.textSize = 24;
		config.loginNameInputWidgetConf.labelTextViewConfig.text = "用户名";
		
		config.passwordInputWidgetConf.height = inputWidgetHeight;
		config.passwordInputWidgetConf.width = 410;
		config.passwordInputWidgetConf.topMargin = 0;
		config.passwordInputWidgetConf.bgColor = "#ffffff";
		config.passwordInputWidgetConf.bgNormalPath = "input_bg.9.png";
		config.passwordInputWidgetConf.bgFocusPath = "input_bg.9.png";
		
		config.passwordInputWidgetConf.inputEditTextConfig.height = inputWidgetHeight;
		config.passwordInputWidgetConf.inputEditTextConfig.width = 100;
		config.passwordInputWidgetConf.inputEditTextConfig.textColor = "#000000";
		config.passwordInputWidgetConf.inputEditTextConfig.textSize = 24;
		config.passwordInputWidgetConf.inputEditTextConfig.leftMargin = 5;
		config.passwordInputWidgetConf.inputEditTextConfig.bgColor = "#66ffffff";
		config.passwordInputWidgetConf.inputEditTextConfig.hint = "6-20位字符";
		config.passwordInputWidgetConf.inputEditTextConfig.hintTextColor = "#a7a7a7";
		// Class text with the password variation keeps the typed characters masked.
		config.passwordInputWidgetConf.inputEditTextConfig.inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
		
		config.passwordInputWidgetConf.rightButtonConfig.visibile = false;
		
		// This false is overridden by the later block that sets the same flag to true. The
		// strength label is therefore visible, with empty text until updateSafeLevel fills it.
		config.passwordInputWidgetConf.rightLabelTextViewConfig.visibile = false;
		
		config.passwordInputWidgetConf.labelTextViewConfig.visibile = true;
		config.passwordInputWidgetConf.labelTextViewConfig.height = inputWidgetHeight;
		config.passwordInputWidgetConf.labelTextViewConfig.width = labelWidth;
		config.passwordInputWidgetConf.labelTextViewConfig.leftMargin = padding;
		config.passwordInputWidgetConf.labelTextViewConfig.rightMargin = 0;
		config.passwordInputWidgetConf.labelTextViewConfig.textColor = "#888888";
		config.passwordInputWidgetConf.labelTextViewConfig.textSize = 24;
		config.passwordInputWidgetConf.labelTextViewConfig.text = "密码";
		
		config.passwordInputWidgetConf.rightLabelTextViewConfig.visibile = true;
		config.passwordInputWidgetConf.rightLabelTextViewConfig.height = 60;
		config.passwordInputWidgetConf.rightLabelTextViewConfig.width = 40;
		config.passwordInputWidgetConf.rightLabelTextViewConfig.rightMargin = padding;
		config.passwordInputWidgetConf.rightLabelTextViewConfig.leftMargin = padding;
		config.passwordInputWidgetConf.rightLabelTextViewConfig.textColor = "#ffffff";
		config.passwordInputWidgetConf.rightLabelTextViewConfig.textSize = 18;
		config.passwordInputWidgetConf.rightLabelTextViewConfig.text = "";
		
		config.alarmConfig.visibile = true;
		config.alarmConfig.height = 30;
		config.alarmConfig.width = 410;
		config.alarmConfig.topMargin = 285;
		config.alarmConfig.leftPadding = padding;
		config.alarmConfig.textColor = "#ffffff";
		config.alarmConfig.textSize = 18;
		config.alarmConfig.text = "用户名已经被使用，请重新输入";
		
		
		// The strength bar starts without an image; updateSafeLevel sets one of the three safe_
		// images or clears it again.
		config.indicatorConfig.src = "";
		config.indicatorConfig.width = 406;
		config.indicatorConfig.height = 6;
		config.indicatorConfig.bottomMargin = 2;
		
		
		config.tipsConfig.visibile = false;
		
		// The confirm button is bound by createWidget to confirmClickListener, which sends the
		// pending fields.
		config.buttonConfig.width = 415;
		config.buttonConfig.height = buttonHeight;
		config.buttonConfig.bgNormalPath = "btn_orange.9.png";
		config.buttonConfig.bgFocusPath = "btn_orange_press.9.png";
	    config.buttonConfig.bottomMargin = 7;
	    config.buttonConfig.textColor = "#ffffffff";
	    config.buttonConfig.textSize = 24;
	    config.buttonConfig.text = "进入游戏";
		return config;
	}
	/**
	 * 修改密码强度显示
	 * @param safeLevel
	 */
	private void updateSafeLevel(PasswordStrength safeLevel) {
		// Does nothing until the layout exists. Each level sets a label and colour plus a bar
		// image; for example NORMAL shows "一般" in #ff8800 with safe_2.png, and NONE clears both.
		if(null != getWidget()){
			InitLoginInfoLayout init = getWidget();
			if (safeLevel == PasswordStrength.LOW) {
				init.setPasswordWithColor("危险","#ff5927");
				init.setIndicatorImage("safe_1.png");
			} else if (safeLevel == PasswordStrength.NORMAL) {
				init.setPasswordWithColor("一般","#ff8800");
				init.setIndicatorImage("safe_2.png");
			} else if (safeLevel == PasswordStrength.HIGH) {
				init.setPasswordWithColor("安全","#1ac269");
				init.setIndicatorImage("safe_3.png");
			} else {
				init.setPasswordWithColor("","#ffffff");
				init.setIndicatorImage(""); 
			}
		}
		
	}
	/**
	 * 检测密码强度
	 * @param password 要检查的密码，字符串，非空且不能空格
	 * @param hasToast 是否提示错误信息
	 * @return PasswordStrength 密码强度级别
	 */
	private PasswordStrength checkPasswordStrength(String password,	boolean hasToast) {
		// Returns NONE for empty input, input with spaces, or any character outside the allowed
		// set; otherwise it returns one level per character class present.
		String error = "";
		PasswordStrength result = PasswordStrength.NONE;
		if (StringUtils.isEmpty(password)) {
			error = "密码不能为空";
			result = PasswordStrength.NONE;
		} else if (StringUtils.containsSpace(password)) {
			error = "密码不能含有空格";
			result = PasswordStrength.NONE;
		} else {
			// Over 100 characters only the message is set; the level is still computed below.
			if(password.length() > 100){
				error = "密码长度不能超过100位";
			}
			int level = 0;
			// Three classes are counted: digits, ASCII letters, and the listed punctuation.
			Pattern numberPattern = Pattern.compile("[0-9]");
			Pattern alphaPattern = Pattern.compile("[a-zA-Z]");
			Pattern otherPattern = Pattern.compile("[!\"#$%&'()*+,-./:;<=>?@\\^_`{|}~\\[\\]]");
			// The complement of the three allowed classes; one match is enough to reject the whole
			// password.
			Pattern invalidPattern = Pattern.compile("[^0-9a-zA-Z!\"#$%&'()*+,-./:;<=>?@\\^_`{|}~\\[\\]]");
			
			Matcher invalidMatcher = invalidPattern.matcher(password);
			
			if (invalidMatcher.find()) {
				String errorText = "密码包含有非法字符";
				this.showError(errorText);
				// An illegal character returns NONE, so on submit the request is stopped;
				// the error is shown even when hasToast is false.
				return PasswordStrength.NONE;
			}
			// Each class adds one, so "abcdef" gives 1 (LOW), "abc123" gives 2 (NORMAL) and
			// "abc12!" gives 3 (HIGH).
			if (numberPattern.matcher(password).find()) {
				level++;
			}
			if (alphaPattern.matcher(password).find()) {
				level++;
			}
			if (otherPattern.matcher(password).find()) {
				level++;
			}
			switch (level) {
			case 1:
				result = PasswordStrength.LOW;
				break;
			case 2:
				result = PasswordStrength.NORMAL;
				break;
			case 3:
				result = PasswordStrength.HIGH;
				break;
			// Keeps the level last stored by the watcher instead of lowering it, and sets the
			// illegal-character message.
			default :
				result = securityLevel;
				error = "密码包含有非法字符";
				break;
			}
		}
		// With hasToast false, the messages for empty, spaces, length and the default case are
		// dropped silently.
		if (hasToast && StringUtils.isNotEmpty(error)) {
			this.showError(error);
		}
		return result;
	}
	/**
	 * 设置完善信息结果回调
	 * @param listener
	 */
	public static void setListener(LoginCallback listener){
		// Stored in a static field, so one listener serves every instance until it is replaced.
		InitLoginInfoLayoutCtrl.listener = listener;
	}
	
	/**
	 * 校验用户名是否符合规则
	 * @param username 要检查的用户名
	 * @return true--校验通过 false--校验不通过
	 */
	private boolean checkUserName(String username){
		boolean result = true;
		String error = "";
		// When the QQ type is 1 the name field is hidden, so any value, even null, passes.
		if(qqLoginType == 1){
			return result;
		}else if (StringUtils.isEmpty(username)) {
			error = "用户名不能为空";
			result = false;
		} else if (StringUtils.containsSpace(username)) {
			error = "用户名不能含有空格";
			result = false;
		} else if (username.length() > 100) {
			error = "用户名长度不能超过100位";
			result = false;
		}
		// Only emptiness, spaces and a 100-character cap are checked. The first failing rule
		// decides the message shown in the alarm line.
		if(!result){
			showError(error);
		}
		return result;
	}
	/**
	 * Silent when no layout exists yet or the message is empty.
	 */
	private void showError(String errorMsg) {
		if(null != getWidget() && StringUtils.isNotEmpty(errorMsg)){
			getWidget().showAlarm(errorMsg);
		}
	}
	/**
	 * Copies the static state prepared by handleLoginResponse into the views, so the login reply
	 * must be set before the layout type is set.
	 */
	private void initInputWidgets(InitLoginInfoLayout init){
		ThirdPartyInfo qq = ThirdPartyLoginHelper.getThirdPartyInfoBySource("qq");
		if(null != qq){
			// When QQ third-party info exists, its hide setting overrides qqLoginType and its tips
			// replace both input hints.
			qqLoginType = qq.getHideInitLoginName();
			init.setLoginNameHint(qq.getLoginNameVerifyTips());
			init.setPasswordHint(qq.getPasswordVerifyTips());
			Logger.debug(TAG, "initInputWidgets", "设置输入框的提示语");
		}
		// 显示分配的ucid及昵称
		init.setUserName(String.valueOf(ucid));
		init.setGreetingName(nickName);
		// Shows the level carried over from the login reply, so a server-reported password already
		// has its strength shown.
		updateSafeLevel(securityLevel);
		// A level other than NONE at this point means the server reported a password already set.
		// The hint then reads "已设置" and setButtonEnabled(false) disables the password input.
		if(securityLevel != PasswordStrength.NONE){
			getWidget().setPasswordHint("已设置");
			setButtonEnabled(false);
		}
		// Type 1 hides the name row; every other value shows it.
		if(qqLoginType == 1){
			//不需要填写用户名
			init.hideLoginName(true);
		}else{
			init.hideLoginName(false);
		}
		// An existing name is shown with the second argument false when no name is pending;
		// otherwise the field starts empty with true.
		if ((pendingFlags & NEED_NAME_FLAG) != NEED_NAME_FLAG && StringUtils.isNotEmpty(loginName)) {// 已经有设置的用户名
			init.setLoginName(loginName,false);
		} else {
			init.setLoginName("",true);
		}
	}
	/**
	 * 设置登录消息
	 * 
	 * @param resp ApiResponse 登录响应结果
	 */
	public static void setLoginResponse(final ApiResponse resp) {
		loginResult = resp;
		// The level is reset before parsing so an earlier login's strength does not carry over;
		// only reply levels 1 to 3 set it again.
		securityLevel = PasswordStrength.NONE;
		handleLoginResponse();
	}
	/**
	 * 设置登录对象
	 * 
	 * @param loginVo
	 */
	public static void setLoginVo(final LoginVo loginVo) {
		// Kept in a static field and passed to both listener callbacks after submission.
		InitLoginInfoLayoutCtrl.loginVo = loginVo;
	}
	
	/**
	 * 处理登录返回内容，生成分配ucid、用户名、昵称
	 */
	private static void handleLoginResponse() {
		// All per-login state is reset first, so a failed reply or one without needPop leaves
		// pendingFlags at 0 and nothing to submit.
		pendingFlags = 0x00;
		loginName = null;
		password = null;
		qqLoginType = 0;
		ThirdPartyInfo qqInfo = ThirdPartyLoginHelper.getThirdPartyInfoBySource("qq");
		if(null != qqInfo){
			qqLoginType = qqInfo.getHideInitLoginName();
		}
		if (loginResult != null && loginResult.isSuccess()) {
			try {
				JSONObject jsonResp = loginResult.getData();
				// optLong yields 0 when the reply lacks a ucid.
				ucid = jsonResp.optLong("ucid");
				
				// nickName is not reset, so an empty qqNickName keeps the earlier value, starting
				// from the default "玩家".
				if(StringUtils.isNotEmpty(jsonResp.optString("qqNickName"))){
					nickName = jsonResp.optString("qqNickName");
				}
				if(jsonResp.optInt("needPop") == 1){//需要弹出，从json串中判断出需要弹窗哪些内容
					//优先看是否需要为qq用户分配用户名
					if(qqLoginType == 1 || !StringUtils.isEmpty(jsonResp.optString("loginName"))){//响应返回的时候设置隐藏登录姓名
						// The name counts as already set when the QQ type hides it or the reply
						// carries one; otherwise NEED_NAME_FLAG is raised.
						loginName = jsonResp.optString("loginName", "");
					}else{
						pendingFlags |= NEED_NAME_FLAG;
					}
					// Without passwordSecureLevel no password is requested. With 0,
					// NEED_PASSWORD_FLAG is raised; with 1 to 3 a placeholder password and the
					// matching level are stored. Other values store the placeholder but leave the
					// level at NONE. Example: empty loginName, QQ type 0, level 0 gives
					// pendingFlags 0x03.
					if(jsonResp.has("passwordSecureLevel")){//有密码控制信息
						int n = jsonResp.optInt("passwordSecureLevel");
						if(n == 0){
							pendingFlags |= NEED_PASSWORD_FLAG;
						}else{//密码已设置，使用占位密码
							password = "123456789";
							//按返回数值设置密码安全级别
							if(n == 1){
								securityLevel = PasswordStrength.LOW;
							}else if(n == 2){
								securityLevel = PasswordStrength.NORMAL;
							}else if(n == 3){
								securityLevel = PasswordStrength.HIGH;
							}
						}
					}
				}
			} catch (Exception e) {
				// A parse error leaves whatever state was filled before it.
				e.printStackTrace();
				Logger.warn(TAG, "handleLoginResponse", "处理用户登录信息时出错:"+ e.getMessage());
			}
		}
	}
	/**
	 * 判断是否需要设置用户名及密码
	 * 
	 * @param resp 登录响应结果
	 * @return 需要设置用户名及密码【true】；不需要设置用户名及密码【false】
	 */
	public static boolean shouldPopSetup(final ApiResponse resp) {
		// Reads the same reply fields as handleLoginResponse but changes no pending state.
		Logger.debug(TAG, "isNeedToPop", "判断是否需要设置用户名及密码:"+(resp != null ? resp.getRawData() : null));
		boolean ret = false;
		if (resp != null && resp.isSuccess()) {
			try {
				JSONObject respJson = resp.getData();
				
				boolean isNeedToPop = false;
				if(respJson.optInt("needPop") == 1){//需要弹出
					//判断是否是qq用户
					ThirdPartyInfo qq = ThirdPartyLoginHelper.getThirdPartyInfoBySource("qq");
					// Side effect: overwrites the static qqLoginType with the current QQ setting,
					// or 0 when there is none.
					qqLoginType = 0;
					if(null != qq){
						qqLoginType = qq.getHideInitLoginName();
					}
					//判断是否需要弹出
					//1.用户未设置用户名或2.qq用户，用户个人未设置用户名时，设置
					final boolean isQqUserNeedToPop = StringUtils.isEmpty(respJson.optString("loginName")) && qqLoginType == 0;
					// Example: loginName "abc" with passwordSecureLevel 0 gives true; loginName
					// "abc" with level 2 gives false, as does any reply whose needPop is not 1.
					if(isQqUserNeedToPop || (respJson.has("passwordSecureLevel") && respJson.optInt("passwordSecureLevel") == 0)){
						isNeedToPop = true;
						Logger.debug(TAG, "isNeedToPop", "需要设置用户名及密码");
					}
				}
				ret = isNeedToPop;
				
			} catch (Exception e) {
				e.printStackTrace();
				Logger.warn(TAG, "isNeedToPop", "处理用户登录信息时出错:"+ e.getMessage());
			}
		}
		return ret;
	}
	
	/**
	 * 设置登录按钮是否可用
	 * @param isTrue
	 */
	private void setButtonEnabled(boolean isTrue){
		// Despite the name, this toggles the password input through setPasswordEnabled.
		if(null != getWidget()){
			getWidget().setPasswordEnabled(isTrue);
		}
	}
	/**
	 * 完善信息浮层控制对象
	 * 
	 * @param act 所在上下文
	 * @param callback 回调
	 */
	public InitLoginInfoLayoutCtrl(Activity act, UniversalCallback<Activity> callback) {
		super(act, callback);
	}
	/**
	 * A new config is built and adapted on each call, so changes made to one never leak into the
	 * next layout.
	 */
	private InitLoginInfoLayoutConfig getLayoutConfig(){
		InitLoginInfoLayoutConfig config = (InitLoginInfoLayoutConfig) createConfig();
		config.resolutionAdapt();
		return config;
	}
	
	/**
	 * Returns null when the current layout is of another kind, which makes every null-guarded
	 * helper a no-op.
	 */
	private InitLoginInfoLayout getWidget(){
		InitLoginInfoLayout init = null;
		if(this.currentLayout instanceof InitLoginInfoLayout){
			init = (InitLoginInfoLayout)this.currentLayout;
		}
		return init;
	}

	private void refreshWidget(){
		if(null != getWidget()){
			getWidget().hideAlarm();
		}
	}
	/**
	 * 创建页面
	 */
	@Override
	public BaseRoundLayout createLayout(int type) {
		// All layout types go through createWidget, so every layout gets the same listeners.
		return createWidget(type);
	}
	/**
	 * 初始化【完善信息】浮层
	 *
	 * @param type 浮层类型
	 * @return 浮层实例
	 */
	public InitLoginInfoLayout createWidget(int type) {
		InitLoginInfoLayoutConfig config = getLayoutConfig();
		
		InitLoginInfoLayout layout = new InitLoginInfoLayout(activity, type, config);
		// The watcher rates strength on every edit of the password field.
		layout.setPasswordWatcher(passwordWatcher);//注册密码强度检查
		layout.setLoginClickListener(confirmClickListener);
		layout.setPasswordClickListener(updateClickListener);
		layout.setFocusChangeListener(focusListener);
		// Keyboard editor actions use the same confirm handler as the button, so pressing the IME
		// action submits too.
		layout.bindImeActions(confirmClickListener);
		return layout;
	}
	@Override
	protected boolean onBackKey(int keyCode, KeyEvent event) {
		// The back key is consumed, so it cannot dismiss the popup here; other keys are not
		// handled.
		if(KeyEvent.KEYCODE_BACK == keyCode){
			// 拦截返回键
			return true;
		}
		return false;
	}
}
