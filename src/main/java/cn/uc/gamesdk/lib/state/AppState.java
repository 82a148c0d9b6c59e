/*
 * Keeps the SDK's persisted login, account, channel, resource, session and pay state as typed
 * key/value pairs, and each access reopens the preferences file through prefs(). All reads and
 * writes go through the private helpers. String reads fall back to an empty string, and writing a
 * null string deletes the key, so readers with a null default then see null. Every write commits
 * at once on the calling thread. Many public methods are aliases that read or write the same key
 * under another name, so changing a key or a default there changes all of them together.
 */
package cn.uc.gamesdk.lib.state;

import java.util.UUID;

import android.content.Context;
import android.content.SharedPreferences;

import cn.uc.gamesdk.lib.global.GlobalVars;

/**
 * The SDK's persisted state: a static facade over one private SharedPreferences file, opened on
 * GlobalVars.context. Methods that name the same key read and write the same value.
 */
public class AppState {

	/**
	 * PrefUtil opens a file of the same name, so keys it writes, such as the login mode, share
	 * this file and must not collide with the keys below.
	 */
	private static final String PREFS_NAME = "ucgamesdk_state";

	/**
	 * These strings are the names stored on the device, so renaming one leaves any values already
	 * saved under the old name unread.
	 */
	private static final String KEY_ACCOUNT_TYPE = "account_type";
	private static final String KEY_MANUAL_ACCOUNT_TYPE = "manual_account_type";
	private static final String KEY_LAST_UC_ACCOUNT = "last_uc_account";
	private static final String KEY_GAME_ACCOUNT = "game_account";
	private static final String KEY_MOBILE_ACCOUNT = "mobile_account";
	private static final String KEY_THIRD_PARTY_ACCOUNT = "third_party_account";
	private static final String KEY_TP_TOKEN = "tp_token";
	private static final String KEY_TP_TICKET = "tp_ticket";
	private static final String KEY_TP_UID = "tp_uid";
	private static final String KEY_TP_NICKNAME = "tp_nickname";
	private static final String KEY_QQ_TOKEN = "qq_token";
	private static final String KEY_QQ_TICKET = "qq_ticket";
	private static final String KEY_QQ_NICKNAME = "qq_nickname";
	private static final String KEY_QQ_OPEN_ID = "qq_open_id";
	private static final String KEY_QQ_ACCESS_TOKEN = "qq_access_token";
	private static final String KEY_QQ_COMMUNITY_ID = "qq_community_id";
	private static final String KEY_GUEST_ACCOUNT = "guest_account";
	private static final String KEY_CURRENT_ACCOUNT = "current_account";
	private static final String KEY_MANUAL_LOGIN = "manual_login";
	private static final String KEY_AUTO_LOGIN = "auto_login";
	private static final String KEY_SINGLE_SIGN_ON = "single_sign_on";
	private static final String KEY_LOGGED_OUT = "logged_out";
	private static final String KEY_RE_LOGIN = "re_login";
	private static final String KEY_NEED_RELOGIN = "need_relogin";
	private static final String KEY_RANDOM_PWD_LOGIN_COUNT = "random_pwd_login_count";
	private static final String KEY_CHANNEL_ID = "channel_id";
	private static final String KEY_RES_FLAG = "res_flag";
	private static final String KEY_CHANNEL_FLAG = "channel_flag";
	private static final String KEY_INSTALLED_RES_FLAG = "installed_res_flag";
	private static final String KEY_REX_CONFIG = "rex_config";
	private static final String KEY_PROJECT_VERSION = "project_version";
	private static final String KEY_PROJECT_TIMESTAMP = "project_timestamp";
	private static final String KEY_PROJECT_DISK_SIZE = "project_disk_size";
	private static final String KEY_REX_PROJ_SIZE = "rex_proj_size";
	private static final String KEY_DOWNLOAD_STATUS = "download_status";
	private static final String KEY_REBOOT_ON_UPGRADE = "reboot_on_upgrade";
	/**
	 * This is the key behind hasSessionId, getSessionId, getSi and setSessionId.
	 */
	private static final String KEY_SI = "si";
	private static final String KEY_INITSTAT = "initstat";
	private static final String KEY_CLIENT_DOWN = "client_down";
	private static final String KEY_APP_CACHE = "app_cache";
	private static final String KEY_RESET_UI = "reset_ui";
	private static final String KEY_USER_ALIVE_INTERVAL = "user_alive_interval";
	private static final String KEY_CONFIG_HASH = "config_hash";
	private static final String KEY_STATISTICS_ID = "statistics_id";
	private static final String KEY_ORIENTATION = "orientation";
	private static final String KEY_VERIFY_CODE = "verify_code";
	private static final String KEY_TEMP_USER_NAME = "temp_user_name";
	private static final String KEY_DEVICE_UUID = "device_uuid";
	private static final String KEY_CLIENT_ID = "client_id";
	private static final String KEY_PAY_START_TIME = "pay_start_time";
	private static final String KEY_CMCC_SID = "cmcc_sid";
	private static final String KEY_LOGIN_KEY = "login_key";
	private static final String KEY_HIDE_TIPS_DISABLED = "hide_tips_disabled";
	private static final String KEY_UC_LOGIN = "uc_login";
	private static final String KEY_MOBILE_GAME = "mobile_game";

	/** Heartbeat interval in seconds used until the server sends one. */
	private static final int DEFAULT_USER_ALIVE_INTERVAL = 60;

	private static SharedPreferences prefs() {
		// Every method of this class goes through here, so GlobalVars.context must be set before
		// the first call. With a null context this line throws NullPointerException.
		return GlobalVars.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	private static String getString(String key) {
		// A missing key reads as an empty string, not null, so callers can use the result without
		// a null check.
		return prefs().getString(key, "");
	}

	private static void putString(String key, String value) {
		// SharedPreferences cannot hold a null string, so null becomes a removal. Afterwards
		// getString returns its empty default, and a direct read with a null default returns null.
		if (value == null) {
			prefs().edit().remove(key).commit();
		} else {
			prefs().edit().putString(key, value).commit();
		}
	}

	/**
	 * SharedPreferences throws ClassCastException when a key is read as a different type from the
	 * one it was written as, so each key here must keep a single type.
	 */
	private static int getInt(String key, int defValue) {
		return prefs().getInt(key, defValue);
	}

	private static void putInt(String key, int value) {
		// commit() writes to disk before returning. Its boolean result is not checked here or in
		// the other put helpers.
		prefs().edit().putInt(key, value).commit();
	}

	private static long getLong(String key) {
		return prefs().getLong(key, 0L);
	}

	private static void putLong(String key, long value) {
		prefs().edit().putLong(key, value).commit();
	}

	private static boolean getBoolean(String key, boolean defValue) {
		return prefs().getBoolean(key, defValue);
	}

	private static void putBoolean(String key, boolean value) {
		prefs().edit().putBoolean(key, value).commit();
	}

	private static void remove(String... keys) {
		// All removals go into one editor and one commit, so the keys disappear together rather
		// than with one write per key.
		SharedPreferences.Editor editor = prefs().edit();
		for (String key : keys) {
			editor.remove(key);
		}
		editor.commit();
	}

	// ---- login type / last account type [account_type]

	public static void setLoginType(int type) {
		// The setters and getters of this group all work on account_type, except
		// getManualAccountType. clearLastAccount removes this key as well.
		putInt(KEY_ACCOUNT_TYPE, type);
	}

	public static void setAccountType(int type) {
		setLoginType(type);
	}

	public static int getLastAccountType() {
		return getInt(KEY_ACCOUNT_TYPE, 0);
	}

	public static int getAccountType() {
		return getLastAccountType();
	}

	/**
	 * Returns the last account type as an int, the same value as getLastAccountType, and 0 when
	 * none is stored.
	 */
	public static int getHadUcid() {
		return getLastAccountType();
	}

	public static int getManualAccountType() {
		// Reads its own key, separate from account_type, and defaults to 0.
		return getInt(KEY_MANUAL_ACCOUNT_TYPE, 0);
	}

	// ---- last account per account type

	/**
	 * The account last stored for an account type: 0 own account, 1 game account, 3 mobile, any
	 * other type a third-party account.
	 */
	public static String getAccount(int type) {
		switch (type) {
			case 0:
				// Type 0 reads last_uc_account, the key that setLastUcAccount and setDefaultUcid
				// write.
				return getLastUcid();
			case 1:
				return getString(KEY_GAME_ACCOUNT);
			case 3:
				return getString(KEY_MOBILE_ACCOUNT);
			// Any type not matched above, 2 or 302 for example, falls through to the single
			// third-party slot, so all such types share one stored account.
			default:
				return getThirdPartyAccount();
		}
	}

	public static void setLastUcAccount(String account) {
		putString(KEY_LAST_UC_ACCOUNT, account);
	}

	public static String getLastUcid() {
		return getString(KEY_LAST_UC_ACCOUNT);
	}

	public static void setDefaultUcid(String ucid) {
		setLastUcAccount(ucid);
	}

	public static void setGameAccount(String account) {
		putString(KEY_GAME_ACCOUNT, account);
	}

	public static void setMobileAccount(String account) {
		putString(KEY_MOBILE_ACCOUNT, account);
	}

	public static void setLastAccount(String account) {
		// Writes the mobile account slot, the one getAccount(3) reads back.
		setMobileAccount(account);
	}

	public static void setThirdPartyAccount(String account) {
		putString(KEY_THIRD_PARTY_ACCOUNT, account);
	}

	public static String getThirdPartyAccount() {
		return getString(KEY_THIRD_PARTY_ACCOUNT);
	}

	/** Forgets the last account of every type and the last account type. */
	public static void clearLastAccount() {
		// account_type is removed too, so getLastAccountType falls back to 0 afterwards and
		// getAccount(0) returns its empty default.
		remove(KEY_ACCOUNT_TYPE, KEY_LAST_UC_ACCOUNT, KEY_GAME_ACCOUNT, KEY_MOBILE_ACCOUNT, KEY_THIRD_PARTY_ACCOUNT);
	}

	// ---- third-party token logins (302/303, 701)

	public static void saveAliLogin(String token, String ticket, String thirdPartyUid, String nickName) {
		// These are four separate commits. A null argument deletes its key instead of storing a
		// value, so any subset of the four can end up stored.
		putString(KEY_TP_TOKEN, token);
		putString(KEY_TP_TICKET, ticket);
		putString(KEY_TP_UID, thirdPartyUid);
		putString(KEY_TP_NICKNAME, nickName);
	}

	public static String getThirdPartyToken() {
		return getString(KEY_TP_TOKEN);
	}

	public static String getThirdPartyTicket() {
		return getString(KEY_TP_TICKET);
	}

	/** The ticket shared by the 302 and 303 logins; null when none is stored. */
	public static String getAliTicket() {
		// Reads the same tp_ticket key as getThirdPartyTicket but defaults to null rather than an
		// empty string, so an absent ticket can be told apart from a stored one.
		return prefs().getString(KEY_TP_TICKET, null);
	}

	public static String getThirdPartyUid() {
		return getString(KEY_TP_UID);
	}

	public static void setThirdPartyUid(String uid) {
		// Writes the same key as the uid argument of saveAliLogin and replaces only that value.
		putString(KEY_TP_UID, uid);
	}

	public static String getThirdPartyNickname() {
		return getString(KEY_TP_NICKNAME);
	}

	// ---- type-301 login

	public static void setQqToken(String token) {
		putString(KEY_QQ_TOKEN, token);
	}

	public static String getQqToken() {
		return getString(KEY_QQ_TOKEN);
	}

	public static String getQqTicket() {
		return getString(KEY_QQ_TICKET);
	}

	public static String getQqNickname() {
		return getString(KEY_QQ_NICKNAME);
	}

	public static String getQqOpenId() {
		return getString(KEY_QQ_OPEN_ID);
	}

	public static String getQqAccessToken() {
		return getString(KEY_QQ_ACCESS_TOKEN);
	}

	public static String getQqCommunityId() {
		return getString(KEY_QQ_COMMUNITY_ID);
	}

	public static void clearQqLoginPreference() {
		// Removes all six type-301 keys in one commit.
		remove(KEY_QQ_TOKEN, KEY_QQ_TICKET, KEY_QQ_NICKNAME, KEY_QQ_OPEN_ID, KEY_QQ_ACCESS_TOKEN, KEY_QQ_COMMUNITY_ID);
	}

	public static void clearGuestAccount() {
		remove(KEY_GUEST_ACCOUNT);
	}

	// ---- current (bound) account

	public static void setCurrentAccount(String account) {
		putString(KEY_CURRENT_ACCOUNT, account);
	}

	public static String getCurrentAccount() {
		return getString(KEY_CURRENT_ACCOUNT);
	}

	// ---- login mode flags

	public static boolean isManualLogin() {
		return getBoolean(KEY_MANUAL_LOGIN, false);
	}

	public static void setManualLogin(boolean b) {
		putBoolean(KEY_MANUAL_LOGIN, b);
	}

	public static void setForceManualLogin(boolean b) {
		// Shares its key with setManualLogin, so forcing a manual login also makes
		// isRememberAccount return false.
		setManualLogin(b);
	}

	public static boolean isAutoLogin() {
		// Defaults to true, unlike the other flags here, so auto-login counts as on until
		// setAutoLogin(false) is stored.
		return getBoolean(KEY_AUTO_LOGIN, true);
	}

	public static void setAutoLogin(boolean b) {
		putBoolean(KEY_AUTO_LOGIN, b);
	}

	/** The last account is remembered for an auto-login unless a manual login is forced. */
	public static boolean isRememberAccount() {
		return !isManualLogin();
	}

	public static boolean isSingleSignOn() {
		return getBoolean(KEY_SINGLE_SIGN_ON, false);
	}

	public static void setLoggedOut(boolean b) {
		putBoolean(KEY_LOGGED_OUT, b);
	}

	public static void setReLogin(boolean b) {
		putBoolean(KEY_RE_LOGIN, b);
	}

	public static void setNeedRelogin(boolean b) {
		putBoolean(KEY_NEED_RELOGIN, b);
	}

	// ---- random-password logins [random_pwd_login_count]

	public static void onRandomPasswordLogin() {
		// Reads the count, adds one and writes it back: a stored count of 2 becomes 3, and a
		// missing key starts from 0, so the first call stores 1.
		putInt(KEY_RANDOM_PWD_LOGIN_COUNT, getRandomPasswordLoginCount() + 1);
	}

	public static int getLoginCount() {
		// Returns the same counter as getRandomPasswordLoginCount, the one onRandomPasswordLogin
		// increments.
		return getRandomPasswordLoginCount();
	}

	public static int getRandomPasswordLoginCount() {
		return getInt(KEY_RANDOM_PWD_LOGIN_COUNT, 0);
	}

	// ---- channel and resources

	public static void setChannelId(String id) {
		putString(KEY_CHANNEL_ID, id);
	}

	public static String getPrefChannelId() {
		return getString(KEY_CHANNEL_ID);
	}

	public static String getChannelId() {
		// getChannelId and getPrefChannelId both return what setChannelId stored.
		return getPrefChannelId();
	}

	public static void setResFlag(String f) {
		putString(KEY_RES_FLAG, f);
	}

	public static String getResFlag() {
		return getString(KEY_RES_FLAG);
	}

	public static void setChannelFlag(String flag) {
		putString(KEY_CHANNEL_FLAG, flag);
	}

	public static void setInstalledResFlag(String name) {
		putString(KEY_INSTALLED_RES_FLAG, name);
	}

	public static void setRexConfig(String cfg) {
		putString(KEY_REX_CONFIG, cfg);
	}

	public static void setProjectVersion(String v) {
		putString(KEY_PROJECT_VERSION, v);
	}

	public static void setProjectTimestamp(String ts) {
		putString(KEY_PROJECT_TIMESTAMP, ts);
	}

	public static void setProjectDiskSize(long size) {
		putLong(KEY_PROJECT_DISK_SIZE, size);
	}

	public static boolean hasRexProjSize() {
		// contains() separates an absent size from a stored 0, which getRexProjSize cannot do,
		// since it returns 0 in both cases.
		return prefs().contains(KEY_REX_PROJ_SIZE);
	}

	public static long getRexProjSize() {
		return getLong(KEY_REX_PROJ_SIZE);
	}

	public static void setRexProjSize(long size) {
		putLong(KEY_REX_PROJ_SIZE, size);
	}

	/** 1 means the resources are not ready. */
	public static int getDownloadStatus() {
		return getInt(KEY_DOWNLOAD_STATUS, 0);
	}

	/** 1 means reboot after a resource upgrade. */
	public static int getRebootOnUpgrade() {
		return getInt(KEY_REBOOT_ON_UPGRADE, 0);
	}

	// ---- session id [si]

	public static boolean hasSessionId() {
		// Any non-empty stored sid counts. Because setSessionId(null) deletes the key, the sid
		// then reads empty and this returns false.
		return getSessionId().length() > 0;
	}

	public static String getSessionId() {
		return getString(KEY_SI);
	}

	public static String getSi() {
		return getSessionId();
	}

	public static void setSessionId(String si) {
		putString(KEY_SI, si);
	}

	// ---- server switches

	public static void setInitStat(int v) {
		// Stored as an int and read back by getInitStatFlag, with 0 as the default.
		putInt(KEY_INITSTAT, v);
	}

	public static int getInitStatFlag() {
		return getInt(KEY_INITSTAT, 0);
	}

	public static void setClientDown(int v) {
		// Read back by getNineGameSwitch, which uses the same client_down key.
		putInt(KEY_CLIENT_DOWN, v);
	}

	public static void setAppCache(int v) {
		putInt(KEY_APP_CACHE, v);
	}

	public static void setResetUi(int v) {
		// Read back by getForceResetFlag, which returns 0 when this was never set.
		putInt(KEY_RESET_UI, v);
	}

	public static int getForceResetFlag() {
		return getInt(KEY_RESET_UI, 0);
	}

	public static void setHeartbeatInterval(int seconds) {
		putInt(KEY_USER_ALIVE_INTERVAL, seconds);
	}

	public static int getUserAliveInterval() {
		// Falls back to DEFAULT_USER_ALIVE_INTERVAL (60 seconds) until setHeartbeatInterval stores
		// a value. A stored 0 is returned as 0, not as the default.
		return getInt(KEY_USER_ALIVE_INTERVAL, DEFAULT_USER_ALIVE_INTERVAL);
	}

	/** The server's clientDown switch: 1 means the game-center app is downloaded in advance. */
	public static int getNineGameSwitch() {
		return getInt(KEY_CLIENT_DOWN, 0);
	}

	public static void setConfigHash(String md5) {
		// Stored as given, and null removes the hash, so getConfigHash then returns its empty
		// default.
		putString(KEY_CONFIG_HASH, md5);
	}

	public static String getConfigHash() {
		return getString(KEY_CONFIG_HASH);
	}

	public static void setStatisticsId(long id) {
		putLong(KEY_STATISTICS_ID, id);
	}

	// ---- orientation

	public static String getOrientation() {
		return getString(KEY_ORIENTATION);
	}

	public static void setOrientation(String o) {
		putString(KEY_ORIENTATION, o);
	}

	public static boolean isOrientationSaved() {
		// Returns true once setOrientation stored a non-null value, even an empty one, which
		// getOrientation on its own cannot show.
		return prefs().contains(KEY_ORIENTATION);
	}

	// ---- device

	public static String getVerifyCode() {
		return getString(KEY_VERIFY_CODE);
	}

	public static void saveVerifyCode(String code) {
		putString(KEY_VERIFY_CODE, code);
	}

	public static void clearTempUserName() {
		remove(KEY_TEMP_USER_NAME);
	}

	/** A per-install id, generated and stored on the first read. */
	public static synchronized String getDeviceUuid() {
		// Reads with a null default so that a never-stored id can be told apart from a stored one.
		String uuid = prefs().getString(KEY_DEVICE_UUID, null);
		// On the first read on this install, a random UUID is generated and committed, and later
		// reads return it. synchronized keeps two threads inside this method from each storing a
		// different id.
		if (uuid == null) {
			uuid = UUID.randomUUID().toString();
			putString(KEY_DEVICE_UUID, uuid);
		}
		return uuid;
	}

	public static String getClientId() {
		return getString(KEY_CLIENT_ID);
	}

	// ---- carrier-billing pay

	/** The start time of the pay in progress; 0 or less when idle. */
	public static long getPayStartTime() {
		return getLong(KEY_PAY_START_TIME);
	}

	public static void setPayStartTime(long ms) {
		putLong(KEY_PAY_START_TIME, ms);
	}

	/** The saved carrier sid, or null when none is saved. */
	public static String getSavedSid() {
		// Uses a null default, so a deleted or never-saved sid reads as null rather than as an
		// empty string.
		return prefs().getString(KEY_CMCC_SID, null);
	}

	public static void saveSid(String nextUrl) {
		// Stores the value passed as nextUrl under the carrier sid key, and null deletes it.
		putString(KEY_CMCC_SID, nextUrl);
	}

	/** Stores the carrier login key; null removes it. */
	public static void setLoginKey(String key) {
		putString(KEY_LOGIN_KEY, key);
	}

	// ---- other login-UI flags

	public static boolean isHideTipsDisabled() {
		// Reads false until setHideTipsDisabled(true) is stored.
		return getBoolean(KEY_HIDE_TIPS_DISABLED, false);
	}

	public static void setHideTipsDisabled(boolean b) {
		putBoolean(KEY_HIDE_TIPS_DISABLED, b);
	}

	public static boolean isUcLogin() {
		// Reads false while uc_login is unset, and isMobileGame below does the same for
		// mobile_game.
		return getBoolean(KEY_UC_LOGIN, false);
	}

	public static boolean isMobileGame() {
		return getBoolean(KEY_MOBILE_GAME, false);
	}
}
