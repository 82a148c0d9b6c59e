package cn.uc.gamesdk.core.view.widget.captcha;

/**
 * The action a captcha is asked for. The lower-cased name is sent to the server as the captcha
 * action type, so the spelling of the constants matters.
 */
public enum CaptchaType {
	Login,
	Reg,
	SmsCodeLogin,
	SendSmsCode,
	TicketLogin,
	PaojiaoLogin,
	/**
	 * The name is lower-cased before sending, so only the letters matter, not their case.
	 */
	Sogoulogin
}
