/*
 * Shared constants: JSON key names for status, code and message, numeric error, result and state
 * codes, the server's "0"/"1" string flags, and login error codes.
 */
package cn.uc.gamesdk.core.control;

public class StatusCodes {
	/**
	 * 默认的KEY--返回码
	 */
	public static final String KEY_STATUS = "status";
	/**
	 * 默认的KEY--返回码
	 */
	public static final String KEY_CODE = "code";
	/**
	 * 默认的KEY--提示信息
	 */
	public static final String KEY_MSG = "msg";
	/**
	 * 错误码：1021
	 */
	public static final int ERROR_CODE_1021 = 1021;

	/**
	 * 固定话费的名称
	 */
	public static final String MOBILE_RECHARGE_NAME = "中国移动手机话费充值";

	/**
	 * Plain numeric results and states. Their meanings are not defined in this class.
	 */
	public static final int RESULT_ZERO = 0;
	public static final int RESULT_ONE = 1;

	public static final int STATE_ZERO = 0;
	public static final int STATE_ONE = 1;
	public static final int STATE_TWO = 2;
	/**
	 * 错误码：1199
	 */
	public static final int ERROR_CODE_1199 = 1199;
	/**
	 * 服务器返回的假
	 */
	public static final String FLAG_FALSE = "0";
	/**
	 * 服务器返回的真
	 */
	public static final String FLAG_TRUE = "1";

	/**
	 * 用户未登入
	 */
	public static final String CODE_USER_NOT_LOGIN = "USER_NOT_LOGIN";
	/**
	 * 无效的用户登录态
	 */
	public static final String CODE_INVALID_LOGIN_KEY = "INVALID_LOGIN_KEY";
}
