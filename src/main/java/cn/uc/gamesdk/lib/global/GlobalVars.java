package cn.uc.gamesdk.lib.global;

import java.util.ArrayList;
import java.util.List;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;

import cn.uc.gamesdk.lib.data.GameRoleParams;

/**
 * Process-wide in-memory state of the SDK. Nothing here is persisted; see AppState for that.
 */
public class GlobalVars {

	// ---- Android objects
	public static Context context;
	public static Application application;
	public static Resources baseRes;
	public static DisplayMetrics displayMetrics;
	/** Handler on the main looper; UI work is posted to it from worker threads. */
	public static Handler globalHandler = new Handler(Looper.getMainLooper());

	// ---- objects
	public static UniversalCallback<LibCallBackType> libListener;
	public static LoginVo curLoginVo;
	public static GameParamInfo gameParam;
	public static PaymentInfo paymentInfo;
	public static GameRoleParams gameRoleParams;
	/** Business names whose stat lines are not uploaded. */
	public static List<String> unUploadBizs = new ArrayList<String>();

	// ---- flags
	public static boolean initSucceeded = false;
	public static boolean loginSucceeded = false;
	public static boolean loginSucCallback = false;
	public static boolean isGuest = false;
	public static boolean isAlpha = false;
	public static boolean isOpen = true;
	public static boolean isInLogining = false;
	public static boolean isPrompting = false;
	public static boolean isLoginInteractionMode = false;
	public static boolean isUsingLoginWidget = false;
	public static boolean isRandomPassword = false;
	public static boolean isSdkShowing = false;
	public static boolean isJumpToH5FromWidget = false;
	public static boolean isQqLoginFromPreference = false;
	public static boolean isNeedToCheckLoginStateInvalid = true;
	public static boolean isFromFloatMenu = false;
	public static boolean bindResult = false;
	public static boolean debugMode = false;
	public static boolean devMode = false;

	// ---- numbers
	public static int ucid = 0;
	public static int portalGameId = 0;
	/** The number of calls of one API allowed within apiLimitPeriod. */
	public static int apiLimitCount = 10;
	/** Seconds. */
	public static int apiLimitPeriod = 10;
	/** Seconds. */
	public static int firstTipsDispalyDelay = 10;
	/** Seconds. */
	public static int getTipsInfoDelay = 30;
	/** Seconds. */
	public static int getMsgInterval = 300;
	/** Seconds. */
	public static int tipsShowInterval = 60;

	// ---- strings
	public static String currentSid = "";
	public static String ucAccount = "";
	public static String nickname = "";
	public static String st = "";
	public static String gameName = "";
	public static String resFlag = "";
	public static String packChannelId = "";
	public static String apkChannelId = "";
	public static String defaultUcid = "";
	public static String gameAccountTitle = "";
	public static String randomPassword = "";
	public static String checkLoginStateInvalidAccount = "";
	public static String registerAccountOfSendSms = "";
	public static String roleId = "";
	public static String roleName = "";
	public static String apiParams_RexConfigOption = "";

	/**
	 * Writes the session globals into the host's saved state, so that they outlive the process.
	 * The keys are the field names (cpId, gameId and serverId for the game parameters).
	 */
	public static void save(Bundle state) {
		// Only the fields below are saved. Other flags, such as isInLogining, start from their
		// defaults in a new process.
		state.putInt("ucid", ucid);
		state.putString("currentSid", currentSid);
		state.putString("st", st);
		state.putString("ucAccount", ucAccount);
		state.putString("nickname", nickname);
		state.putString("gameName", gameName);
		state.putString("resFlag", resFlag);
		state.putString("packChannelId", packChannelId);
		state.putString("apkChannelId", apkChannelId);
		state.putBoolean("initSucceeded", initSucceeded);
		state.putBoolean("loginSucceeded", loginSucceeded);
		state.putBoolean("loginSucCallback", loginSucCallback);
		state.putBoolean("isGuest", isGuest);
		state.putBoolean("debugMode", debugMode);
		// Without gameParam no game keys are written, and restore then leaves gameParam as it is.
		if (gameParam != null) {
			state.putInt("cpId", gameParam.getCpId());
			state.putInt("gameId", gameParam.getGameId());
			state.putInt("serverId", gameParam.getServerId());
		}
	}

	/**
	 * Puts back the session globals that the host saved with {@link #save} before the process was
	 * destroyed; absent keys leave the field as it is.
	 */
	public static void restore(Bundle state) {
		// A null bundle means there is no saved state, as on a first launch.
		if (state == null) {
			return;
		}
		// Each field's current value is the default, so a missing key keeps the field.
		// Bundle.getString also returns that default when the key holds null.
		ucid = state.getInt("ucid", ucid);
		currentSid = state.getString("currentSid", currentSid);
		st = state.getString("st", st);
		ucAccount = state.getString("ucAccount", ucAccount);
		nickname = state.getString("nickname", nickname);
		gameName = state.getString("gameName", gameName);
		resFlag = state.getString("resFlag", resFlag);
		packChannelId = state.getString("packChannelId", packChannelId);
		apkChannelId = state.getString("apkChannelId", apkChannelId);
		initSucceeded = state.getBoolean("initSucceeded", initSucceeded);
		loginSucceeded = state.getBoolean("loginSucceeded", loginSucceeded);
		loginSucCallback = state.getBoolean("loginSucCallback", loginSucCallback);
		isGuest = state.getBoolean("isGuest", isGuest);
		debugMode = state.getBoolean("debugMode", debugMode);
		// Any one of the three keys rebuilds gameParam. Keys that are missing keep the existing
		// values, or 0 in a new object.
		if (state.containsKey("cpId") || state.containsKey("gameId") || state.containsKey("serverId")) {
			if (gameParam == null) {
				gameParam = new GameParamInfo();
				gameParam.setFeatureSwitch(new FeatureSwitch());
			}
			gameParam.setCpId(state.getInt("cpId", gameParam.getCpId()));
			gameParam.setGameId(state.getInt("gameId", gameParam.getGameId()));
			gameParam.setServerId(state.getInt("serverId", gameParam.getServerId()));
		}
	}
}
