/*
 * Answers session and VIP-related queries. GetSid is answered at once in the returned Bundle. The
 * other commands register the caller's listener and return null, and their answers come later
 * through CallbackListenerSets.
 */
package cn.uc.gamesdk.core.commander;

import android.app.Activity;
import android.os.Bundle;

import cn.uc.gamesdk.UCCallbackListener;
import cn.uc.gamesdk.core.callback.CallbackListenerSets;
import cn.uc.gamesdk.core.control.VipController;
import cn.uc.gamesdk.iface.Commands;
import cn.uc.gamesdk.iface.ICall;
import cn.uc.gamesdk.lib.global.GlobalVars;

import org.json.JSONObject;

/**
 * 与SdkServer接口相关指令的封装
 */
public class SdkServerCommander implements ICall {
	private static final String TAG = "SdkServerCommander";

	/**
	 * 取得当前会话session id(sid)
	 */
	private String getSid() {
		// The sid is exposed only after a login listener has seen code 0. LoginCommander resets
		// that flag at the start of every login, so the result is an empty string until then.
		return GlobalVars.loginSucCallback ? GlobalVars.currentSid: "";
	}

	@Override
	public Bundle call(Commands command, Bundle params, Activity theActivity,
	        UCCallbackListener<?> listener) {
		Bundle result = new Bundle();
		switch (command) {
		case GetSid:
			result.putString("sid", getSid());
			break;
		case IsUCVip:
			// The listener must be in place before VipController runs, since the result arrives
			// only through it.
			CallbackListenerSets.setVipListener((UCCallbackListener<Boolean>) listener);
			VipController.isVip(theActivity);
			result = null;
			break;
		case GetUCVipInfo:
			CallbackListenerSets.setVipInfoListener((UCCallbackListener<JSONObject>) listener);
			VipController.getVipInfo(theActivity);
			result = null;
			break;
		case GetUCZoneFriendList:
			// The friend list is sent with the next interactive login.
			CallbackListenerSets.setFriendListListener((UCCallbackListener<JSONObject>) listener);
			result = null;
			break;
		default:
			result = null;
			break;
		}

		// The result is non-null only for GetSid. Unlike the other commanders, no initialization
		// check is made here.
		return result;
	}
}
