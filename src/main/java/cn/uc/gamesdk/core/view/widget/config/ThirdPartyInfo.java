/*
 * Holds one login source's settings and derives from them the entry URL, the icon name and the
 * disabled check that the login view reads. Instances are filled either through the setters, as
 * the config parser does from JSON, or from a Bundle through fromBundle. toBundle writes the same
 * keys back, so an instance can pass between components. buildLoginUrl, getIconFileName and
 * isSwitchDisabled all branch on source, so source should be set before any of them is called.
 */
package cn.uc.gamesdk.core.view.widget.config;

import android.os.Build;
import android.os.Bundle;

import cn.uc.gamesdk.lib.util.StringUtils;

/**
 * 第三方数据配置类
 * 
 */
public class ThirdPartyInfo{

	public static final String CLASS_NAME = "ThirdPartyInfo";

	/**
	 * Source keys compared with source by equals; an unknown or null source matches none of them
	 * and falls through to the empty results.
	 */
	public static final String SRC_ALIPAY = "alipay";
	public static final String SRC_TAOBAO = "taobao";
	public static final String SRC_QQ = "qq";
	public static final String SRC_4399 = "4399";
	public static final String SRC_ALIYUN = "aliyun";
	
	private String appId;
	private String loginUrl;
	private String scope;
	private String callbackUrl;
	private String interceptRegex;
	private String interceptKey;

	private String source;
	/**
	 * Integer flags where nonzero means set; isAllowedLogin starts at 1 while the others start at
	 * 0, and these defaults last only until fromBundle or a setter replaces them.
	 */
	private int disableURLRegexSwitch = 0;
	private int disableSwitch = 0;
	private int isAllowedLogin = 1;
	/**
	 * These three defaults are kept when setAppealRoleUrl, setLoginNameVerifyTips or
	 * setPasswordVerifyTips receive a null or empty value, since those setters only assign
	 * non-empty strings.
	 */
	private String appealRoleUrl = "http://api.sdkvendor.example/cas/thirdparty/thirdPartyForgotAccount?client_id=YOUR_CLIENT_ID&display=mobile";
	private String loginNameVerifyTips = "4-16位字母、数字";
	private String passwordVerifyTips = "6-20位字符";
	private int isHideInitLoginName = 0;

	/**
	 * Templates appended to loginUrl, which already carries the query separator. Placeholders are
	 * filled in the order loginUrl, appId, callbackUrl, scope, so with loginUrl "L?" and appId "A"
	 * the last form gives "L?client_id=A".
	 */
	private final String QQ_ENTRY_URL = "%sclient_id=%s&redirect_uri=%s&scope=%s&response_type=token";
	private final String TAOBAO_ENTRY_URL = "%sresponse_type=token&client_id=%s&redirect_uri=%s";
	private final String ALIPAY_ENTRY_URL = "%sclient_id=%s";

	/**
	 * The Bundle keys callbackURL, loginURL, src and switch differ from the field names and must
	 * match toBundle exactly. A missing string key reads as null and a missing int key as 0, so
	 * absent keys replace the field defaults; for example isAllowedLogin becomes 0.
	 */
	public static ThirdPartyInfo fromBundle(Bundle args){
		ThirdPartyInfo thirdPartyInfo = new ThirdPartyInfo();
		thirdPartyInfo.appId = args.getString("appId");
		thirdPartyInfo.callbackUrl = args.getString("callbackURL");
		thirdPartyInfo.scope = args.getString("scope");
		thirdPartyInfo.interceptRegex = args.getString("interceptRegex");
		thirdPartyInfo.source = args.getString("src");
		thirdPartyInfo.loginUrl = args.getString("loginURL");
		thirdPartyInfo.interceptKey = args.getString("interceptKey");
		thirdPartyInfo.disableURLRegexSwitch = args.getInt("disableURLRegexSwitch");
		thirdPartyInfo.disableSwitch = args.getInt("switch");
		thirdPartyInfo.isAllowedLogin = args.getInt("isAllowedLogin");
		thirdPartyInfo.appealRoleUrl = args.getString("appealRoleUrl");
		thirdPartyInfo.loginNameVerifyTips = args.getString("loginNameVerifyTips");
		thirdPartyInfo.passwordVerifyTips = args.getString("passwordVerifyTips");
		thirdPartyInfo.isHideInitLoginName = args.getInt("isHideInitLoginName");
		return thirdPartyInfo;
	}

	public Bundle toBundle(){
		Bundle args = new Bundle();
		args.putString("appId", appId);
		args.putString("callbackURL", callbackUrl);
		args.putString("interceptRegex", interceptRegex);
		args.putString("scope", scope);
		args.putString("src", source);
		args.putString("loginURL", loginUrl);
		args.putString("interceptKey", interceptKey);
		args.putInt("disableURLRegexSwitch", disableURLRegexSwitch);
		args.putInt("switch", disableSwitch);
		args.putInt("isAllowedLogin", isAllowedLogin);
		args.putString("appealRoleUrl", appealRoleUrl);
		args.putString("loginNameVerifyTips", loginNameVerifyTips);
		args.putString("passwordVerifyTips", passwordVerifyTips);
		args.putInt("isHideInitLoginName", isHideInitLoginName);
		return args;
	}
	public void setDisableURLRegexSwitch(int disableURLRegexSwitch) {
		this.disableURLRegexSwitch = disableURLRegexSwitch;
	}

	public ThirdPartyInfo(){
	}

	public void setSource(String source) {
		this.source = source;
	}

	/**
	 * 构建第三方登录跳转至第三方网站时的URL
	 * @return 第三方URL
	 */
	public String buildLoginUrl() {
		// Returns an empty string, not null, for sources without a URL rule, such as aliyun.
		String ret = "";
		if (SRC_QQ.equals(source)) { // QQ
			ret = String.format(QQ_ENTRY_URL, loginUrl, appId, callbackUrl, scope);
		} else if (SRC_TAOBAO.equals(source)) { // 淘宝
			ret = String.format(TAOBAO_ENTRY_URL, loginUrl, appId, callbackUrl);
		} else if (SRC_ALIPAY.equals(source)) { // 支付宝
			ret = String.format(ALIPAY_ENTRY_URL, loginUrl, appId);
		} else if(SRC_4399.equals(source)){
			// The 4399 source uses the stored login URL unchanged, with no client id or callback
			// appended.
			ret = loginUrl;
		}
		return ret;
	}

	public void setDisableSwitch(int disableSwitch) {
		this.disableSwitch = disableSwitch;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getIconFileName() {
		// Only three sources have an icon name; 4399, aliyun and unknown sources get an empty
		// string.
		String fileName = "";
		if (SRC_QQ.equals(source)) {
			fileName = "qq.png";
		} else if (SRC_TAOBAO.equals(source)) {
			fileName = "taobao.png";
		} else if (SRC_ALIPAY.equals(source)) {
			fileName = "alipay.png";
		}
		return fileName;
	}
	public void setAllowedLogin(int isAllowedLogin) {
		this.isAllowedLogin = isAllowedLogin;
	}

	public void setLoginUrl(String loginUrl) {
		this.loginUrl = loginUrl;
	}

	public String getSource() {
		return source;
	}
	public void setHideInitLoginName(int isHideInitLoginName) {
		this.isHideInitLoginName = isHideInitLoginName;
	}
	public void setCallbackUrl(String callbackUrl) {
		this.callbackUrl = callbackUrl;
	}

	public String getAppId() {
		return appId;
	}

	public void setInterceptRegex(String interceptRegex) {
		this.interceptRegex = interceptRegex;
	}

	public String getLoginUrl() {
		return loginUrl;
	}

	public void setScope(String scope) {
		this.scope = scope;
	}

	public String getCallbackUrl() {
		return callbackUrl;
	}

	public void setInterceptKey(String interceptKey) {
		this.interceptKey = interceptKey;
	}

	public String getInterceptRegex() {
		return interceptRegex;
	}
	public void setAppealRoleUrl(String appealRoleUrl) {
		if (StringUtils.isNotEmpty(appealRoleUrl)) {
			this.appealRoleUrl = appealRoleUrl;
		}
	}

	public String getScope() {
		return scope;
	}
	public void setLoginNameVerifyTips(String loginNameVerifyTips) {
		if(StringUtils.isNotEmpty(loginNameVerifyTips)){
			this.loginNameVerifyTips = loginNameVerifyTips;
		}
	}

	public String getInterceptKey() {
		return interceptKey;
	}
	public void setPasswordVerifyTips(String passwordVerifyTips) {
		if(StringUtils.isNotEmpty(passwordVerifyTips)){
			this.passwordVerifyTips = passwordVerifyTips;
		}
	}

	public int getDisableURLRegexSwitch() {
		return disableURLRegexSwitch;
	}

	public boolean isSwitchDisabled() {
		// Evaluates as (qq source and SDK level 7 or lower) or disableSwitch nonzero. A qq entry
		// on SDK 7 is disabled even with disableSwitch 0, and any source with disableSwitch 1 is
		// disabled on every SDK level.
		return SRC_QQ.equals(source) && (Build.VERSION.SDK_INT <= 7) || disableSwitch != 0;
	}

	public int getAllowedLogin() {
		return isAllowedLogin;
	}
	
	public String getAppealRoleUrl() {
		return appealRoleUrl;
	}
	
	public String getLoginNameVerifyTips() {
		return loginNameVerifyTips;
	}

	public String getPasswordVerifyTips() {
		return passwordVerifyTips;
	}

	public int getDisableSwitch() {
		return disableSwitch;
	}

	public int getHideInitLoginName() {
		return isHideInitLoginName;
	}
}
