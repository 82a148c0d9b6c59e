/*
 * A plain mutable record with no logic. Every field has a getter and a setter that store and
 * return the value unchanged, with no checks or conversions, so callers fill it one field at a
 * time. The one naming break is referUrl, which is read through getAuthUrl.
 */
package cn.uc.gamesdk.lib.cmcc;

/**
 * The carrier-billing (China Mobile) user record: phone and SIM identity, the authorisation the
 * server and the carrier gave (payKey, KUL, URLs, delays) and the polling settings. It holds state
 * only; the stores keep it by phone number or IMSI.
 */
public class CmccUserInfo {

	/** 手机号码 */
	private String phone;

	/** SIM卡的IMSI */
	private String imsi;

	/** 计费授权的payKey */
	private String payKey;

	/** 运营商下发的KUL */
	private String kul;

	/** 用户的IP */
	private String ip;

	/** 计费应用ID */
	private String appId;

	/** 计费渠道ID */
	private String channelId;

	/** 计费内容ID */
	private String contentId;

	/** 查询成功后登录前等待的秒数 */
	private int waitSeconds;

	/** 轮询间隔（秒） */
	private int queryInterval;

	/** 轮询次数 */
	private int queryTimes;

	/** 登录地址 */
	private String loginUrl;

	/** 访问运营商地址时使用的User-Agent */
	private String userAgent;

	/** 下载鉴权地址 */
	private String downUrl;

	/** 授权地址（referUrl） */
	private String referUrl;

	/** 下载鉴权前的延时 */
	private int delayDown;

	/** 登录前的延时 */
	private int delayLogin;

	/** 本地保存的时间（毫秒） */
	private long savedTime;

	/**
	 * Leaves every field at its Java default: null for all the Strings, and zero for the counts,
	 * delays and savedTime. Until callers set them, a new record has no phone or IMSI.
	 */
	public CmccUserInfo() {
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getImsi() {
		return imsi;
	}

	public void setImsi(String imsi) {
		this.imsi = imsi;
	}

	public String getPayKey() {
		return payKey;
	}

	public void setPayKey(String payKey) {
		this.payKey = payKey;
	}

	public String getKul() {
		return kul;
	}

	public void setKul(String kul) {
		this.kul = kul;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getChannelId() {
		return channelId;
	}

	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}

	public String getContentId() {
		return contentId;
	}

	public void setContentId(String contentId) {
		this.contentId = contentId;
	}

	public int getWaitSeconds() {
		return waitSeconds;
	}

	public void setWaitSeconds(int waitSeconds) {
		this.waitSeconds = waitSeconds;
	}

	/**
	 * The interval and the count are stored separately and never checked against each other. For
	 * example, an interval of 5 with 12 times describes 12 polls 5 seconds apart. Zero or negative
	 * values pass through as given.
	 */
	public int getQueryInterval() {
		return queryInterval;
	}

	public void setQueryInterval(int queryInterval) {
		this.queryInterval = queryInterval;
	}

	public int getQueryTimes() {
		return queryTimes;
	}

	public void setQueryTimes(int queryTimes) {
		this.queryTimes = queryTimes;
	}

	public String getLoginUrl() {
		return loginUrl;
	}

	public void setLoginUrl(String loginUrl) {
		this.loginUrl = loginUrl;
	}

	public String getUserAgent() {
		return userAgent;
	}

	public void setUserAgent(String userAgent) {
		this.userAgent = userAgent;
	}

	public String getDownUrl() {
		return downUrl;
	}

	public void setDownUrl(String downUrl) {
		this.downUrl = downUrl;
	}

	/**
	 * Returns the value stored by setReferUrl; there is no separate field behind this getter.
	 */
	public String getAuthUrl() {
		return referUrl;
	}

	public void setReferUrl(String referUrl) {
		this.referUrl = referUrl;
	}

	public int getDelayDown() {
		return delayDown;
	}

	public void setDelayDown(int delayDown) {
		this.delayDown = delayDown;
	}

	public int getDelayLogin() {
		return delayLogin;
	}

	public void setDelayLogin(int delayLogin) {
		this.delayLogin = delayLogin;
	}

	public long getSavedTime() {
		return savedTime;
	}

	/**
	 * Stores any long as given. Per the field comment it is in milliseconds, and the caller
	 * supplies the clock reading.
	 */
	public void setSavedTime(long savedTime) {
		this.savedTime = savedTime;
	}
}
