/*
 * Dispatches the general SDK commands that arrive through ICall: exit, opening a business UI page,
 * opening the user center, submitting extended game data and reporting the player's zone. Every
 * command except exit is refused, with code -10 to any listener, until GlobalVars.initSucceeded is
 * set. Exit goes ahead whatever the init state, either directly or through a confirmation dialog.
 * Results reach the game through the passed listener or through listeners registered in
 * CallbackListenerSets, so call returns null on every path. notifyZone reuses submitExtendData by
 * packing its fields into the same type/data Bundle shape.
 */
package cn.uc.gamesdk.core.commander;

import android.app.Activity;
import android.os.Bundle;

import cn.uc.gamesdk.UCCallbackListener;
import cn.uc.gamesdk.core.callback.CallbackListenerSets;
import cn.uc.gamesdk.core.control.ApiCheckController;
import cn.uc.gamesdk.core.control.ExternalDataCtrl;
import cn.uc.gamesdk.core.control.HeartBeatController;
import cn.uc.gamesdk.core.control.PlatformCtrl;
import cn.uc.gamesdk.core.control.PromptCtrl;
import cn.uc.gamesdk.core.control.RoleInfoFiller;
import cn.uc.gamesdk.core.config.RexController;
import cn.uc.gamesdk.core.display.DisplayManager;
import cn.uc.gamesdk.core.event.EventReporter;
import cn.uc.gamesdk.core.event.EventType;
import cn.uc.gamesdk.core.event.ForegroundMonitor;
import cn.uc.gamesdk.core.view.widget.exdialog.ExitDialogCtrl;
import cn.uc.gamesdk.iface.Commands;
import cn.uc.gamesdk.iface.ICall;
import cn.uc.gamesdk.lib.config.SwitchConfig;
import cn.uc.gamesdk.lib.data.GameRoleParams;
import cn.uc.gamesdk.lib.data.cache.ResourceCleaner;
import cn.uc.gamesdk.lib.global.GlobalVars;
import cn.uc.gamesdk.lib.global.UniversalCallback;
import cn.uc.gamesdk.lib.log.Logger;
import cn.uc.gamesdk.lib.util.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonCommander implements ICall {

	private static final String TAG = "CommonCommander";

	@SuppressWarnings("unchecked")
	@Override
	public Bundle call(Commands apiName, Bundle data, Activity activity,
			UCCallbackListener<?> listener) {
		Bundle out = null;
		// Exit is checked before the init state so that a game can always leave. The c_exit_begin
		// event is reported and showDelayed(4) is scheduled in every case.
		if (Commands.ExitSdk.equals(apiName)) {
			EventReporter.getInstance().report(EventType.c_exit_begin);
			DisplayManager.getInstance().showDelayed(4);
			if (!GlobalVars.initSucceeded) {
				// When init has not succeeded, a game with a listener gets -702 at once and no
				// cleanup runs. Without a listener, the cleanup in exitSdk runs instead.
				if (listener != null)
					((UCCallbackListener<String>) listener).callback(-702, "未初始化，直接退出");
				else
					out = exitSdk();
			} else {
				// The confirmation dialog needs both an Activity to host it and a listener to
				// receive the choice. If either is null, the SDK exits without notifying anyone.
				if (activity != null && listener != null) {
					out = showExitDialog(activity, (UCCallbackListener<String>) listener);
				} else {
					out = exitSdk();
				}
			}
		} else {
			if (!GlobalVars.initSucceeded) {
				Logger.error(TAG, "enterUI", "尚未初始化，不能调用" + apiName
						+ "接口");
				if (listener != null) {
					((UCCallbackListener<String>) listener).callback(-10, "尚未初始化，请初始化后再调用enterUI接口");
				}
			} else {
				// Commands not listed here fall through to default, which returns null with no
				// callback.
				switch (apiName) {
				case EnterUI:
					out = enterUI(data, listener);
					break;
				case EnterUserCenter:
					out = enterUserCenter((UCCallbackListener<String>) listener);
					break;
				case SubmitExtendData:
					out = submitExtendData(data);
					break;
				case NotifyZone:
					out = notifyZone(data);
					break;
				default:
					break;
				}
			}
		}
		return out;
	}

	/**
	 * Tears down runtime state in order: the login prompt, the heartbeat and cached resources,
	 * then reports c_exit_finish and stops foreground monitoring. It never notifies the game
	 * itself; callers that hold a listener send -702 after it.
	 */
	private Bundle exitSdk() {
		Logger.debug(TAG, "exitSDK", "调用退出");
		// 移除登陆成功的信息提示
		PromptCtrl.dismissLoginPrompt();

		// 停止心跳
		HeartBeatController.stopHeartbeat();

		// 清缓存
		ResourceCleaner.clean();

		Logger.info(TAG, "exitSDK", "call exitSDK");

		EventReporter.getInstance().report(EventType.c_exit_finish);
		ForegroundMonitor.getInstance().stop();
		return null;
	}

	private Bundle showExitDialog(final Activity activity,
			final UCCallbackListener<String> listener) {
		Logger.debug(TAG, "exitSDK", "显示退出对话框");
		boolean isExitDialog = SwitchConfig
				.isOn("exitDialogSwitch");
		Logger.debug(TAG, "exitSDK", "exitDialogSwitch:" + isExitDialog);
		// exitDialogSwitch decides between asking the user and exiting at once. In both branches
		// the listener receives -702 once the cleanup is done.
		if (isExitDialog) {
			ExitDialogCtrl.show(activity, new UniversalCallback<Boolean>() {

				public void handleResult(Integer code, Boolean req) {
					// true means the user confirmed the exit: cleanup runs first, and -702 is
					// posted on globalHandler 200 ms later. false sends -703 and leaves SDK state
					// untouched.
					if (req) {
						exitSdk();
						// 延迟回调退出结果
						GlobalVars.globalHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								listener.callback(-702, "退出sdk");
							}
						}, 200);
					} else {
						listener.callback(-703, "继续游戏");
					}
				}

				@Override
				public void callback(Integer code, Boolean req) {
					handleResult(code, req);
				}
			});
		} else {
			exitSdk();
			listener.callback(-702, "开关关闭直接退出sdk");
		}
		return null;
	}

	private Bundle submitExtendData(Bundle data) {
		// Expects "type" to name the kind of data and "data" to hold a JSON object string. If
		// parsing fails, the exception is swallowed, so nothing is cached or submitted and the
		// caller sees no error.
		if (ApiCheckController.isApiAllowed("submitExtendData", "")) {
			String apiName = data.getString("type");
			String jsonStr = data.getString("data");
			try {
				JSONObject params = new JSONObject(jsonStr);
				// For loginGameRole the role fields are also cached in GlobalVars.gameRoleParams,
				// with missing keys stored as empty strings. Every type, loginGameRole included,
				// is then forwarded to ExternalDataCtrl.
				if (StringUtils.isEqual(apiName, "loginGameRole")) {
					GameRoleParams roleParams = new GameRoleParams();
					roleParams.setRoleId(params.optString("roleId", ""));
					roleParams.setRoleLevel(params.optString("roleLevel", ""));
					roleParams.setRoleName((params.optString("roleName", "")));
					roleParams.setZoneId(params.optString("zoneId", ""));
					roleParams.setZoneName(params.optString("zoneName", ""));
					GlobalVars.gameRoleParams = roleParams;
				}
				ExternalDataCtrl.submitExternalData(apiName, params);
			} catch (JSONException e) {
			}
		}
		return null;
	}

	private Bundle enterUI(Bundle data, UCCallbackListener<?> listener) {
		// 参数检查，如果出现问题，直接返回。
		if (ApiCheckController.isApiAllowed("enterUI",
				"business")) {
			String business = data.getString("business");
			String beanName = "业务(" + business + " )";
			// The listener is registered under the business key before the page check, so the -2
			// "not found" result reaches that same listener through dispatchCallback.
			CallbackListenerSets.putListener(business,
					(UCCallbackListener<String>) listener);
			if (RexController.hasUiUrl(business)) {
				PlatformCtrl.openPage(business, "", "", "");
			} else {
				Logger.error(TAG, "enterUI", "业务功能不存在" + beanName);
				CallbackListenerSets.dispatchCallback(business, -2,"业务功能不存在");
			}
		}
		return null;
	}

	private Bundle enterUserCenter(UCCallbackListener<String> listener) {
		// 如果还未登录，直接返回
		if (!GlobalVars.isGuest && !GlobalVars.loginSucceeded) {
			Logger.error(TAG, "enterUserCenter", "在未成功登录的状态下调用 enterUserCenter 方法");
			listener.callback(-11, "没有进登录，请在登录成功后再调用九游社区功能");
		} else if (ApiCheckController.isApiAllowed("enterUserCenter", "")) {
			CallbackListenerSets.setUserCenterListener(listener);
			// The same login check runs again after the listener has been registered. A failure at
			// this point is reported through callbackUserCenter rather than directly.
			if (!GlobalVars.isGuest && !GlobalVars.loginSucceeded) {
				Logger.error(TAG, "enterUserCenter", "在未成功登录的状态下调用 enterUserCenter 方法");
				CallbackListenerSets.callbackUserCenter(-11, "没有进登录，请在登录成功后再调用九游社区功能");
			} else {
				// Clears isFromFloatMenu before opening the page, so the entry is marked as not
				// coming from the float menu.
				GlobalVars.isFromFloatMenu = false;
				PlatformCtrl.openUserCenter("个人中心");
			}
		}
		return null;
	}

	private Bundle notifyZone(Bundle data) {
		// The fields are read before the API check, so a null data Bundle fails here whatever the
		// check would decide.
		String zoneName = data.getString("zoneName");
		String roleId = data.getString("roleId");
		String roleName = data.getString("roleName");

		if (ApiCheckController.isApiAllowed("notifyZone", "")) {
			StringBuilder sb = new StringBuilder();
			if (GlobalVars.initSucceeded && GlobalVars.loginSucceeded) {
				boolean checkRet = RoleInfoFiller.validateRoleParams(zoneName,
						roleId, roleName, sb);
				// A validation failure is only logged; the values are still normalised and
				// submitted below.
				if (!checkRet) {
					Logger.error(TAG, "notifyZone", sb.toString());
				}

				if (zoneName == null) {
					zoneName = "";
				}
				if (roleId == null) {
					roleId = "";
				}
				if (roleName == null) {
					roleName = "";
				}
				// Null fields have become "" by this point, so all three empty means there is
				// nothing to report. Example: zoneName "S1" with roleId and roleName null is
				// submitted as {"zoneName":"S1","roleId":"","roleName":""}.
				if ("".equals(zoneName) && "".equals(roleId)
						&& "".equals(roleName)) {
					return null;
				}
				JSONObject jsonData = new JSONObject();
				try {
					jsonData.put("zoneName", zoneName);
					jsonData.put("roleId", roleId);
					jsonData.put("roleName", roleName);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Bundle bundle = new Bundle();
				bundle.putString("type", "notifyZone");
				bundle.putString("data", jsonData.toString());
				// Submitted as type notifyZone, so the data passes through submitExtendData's own
				// API check and JSON parsing before it reaches ExternalDataCtrl.
				submitExtendData(bundle);
			} else {
				// sb is still empty in this branch, so only the init/login message is logged.
				Logger.error(TAG, "notifyZone", sb.append("尚未成功初始化或者尚未成功登录")
						.toString());
			}
		}
		return null;
	}
}
