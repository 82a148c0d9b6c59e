/*
 * Pulls messages from the server and hands them on to storage and display. fetchMessages and
 * fetchMessagesWithEvent differ only in the ParamsBuilder they pass to requestMessages.
 * requestMessages posts the request, keeps the returned svrParam for later requests, parses the
 * msgs array into MessageRequest objects, saves them through the message DAO and passes each one
 * to DisplayManager. Each body is built inside build(), so sid and svrParam are read when build()
 * runs, not when the builder is created.
 */
package cn.uc.gamesdk.core.control;

import cn.uc.gamesdk.core.footer.MsgInboxHelper;
import cn.uc.gamesdk.core.display.DisplayManager;
import cn.uc.gamesdk.core.display.DisplayModeMgr;
import cn.uc.gamesdk.core.service.display.DisplaySceneConfig;
import cn.uc.gamesdk.lib.cache.AccountCache;
import cn.uc.gamesdk.lib.common.ParamsBuilder;
import cn.uc.gamesdk.lib.common.ToastUtil;
import cn.uc.gamesdk.lib.config.ServerParam;
import cn.uc.gamesdk.lib.global.GlobalVars;
import cn.uc.gamesdk.lib.model.MessageRequest;
import cn.uc.gamesdk.lib.net.ApiClient;
import cn.uc.gamesdk.lib.net.ApiResponse;
import cn.uc.gamesdk.lib.net.ServerUrls;
import cn.uc.gamesdk.lib.util.HtmlUtils;
import cn.uc.gamesdk.lib.util.StringUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageCtrl {

	private final static String TAG = "MessageCtrl";

	private static ParamsBuilder buildBaseParams() {
		return new ParamsBuilder() {
			@Override
			public JSONObject build() {
				JSONObject root = new JSONObject();
				try {
					root.put("sid", GlobalVars.currentSid);
					root.put("svrParam", ServerParam.get());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return root;
			}
		};
	}


	private static ParamsBuilder buildEventParams(final String event) {
		return new ParamsBuilder() {
			@Override
			public JSONObject build() {
				JSONObject root = new JSONObject();
				try {
					root.put("sid", GlobalVars.currentSid);
					root.put("svrParam", ServerParam.get());
					// The event key is left out when event is null or empty.
					if(StringUtils.isNotEmpty(event))
						root.put("event", event);
					// Adds a boolean saying whether one particular app package is installed on the
					// device.
					root.put("ngAppInstalled", HtmlUtils.isAppInstalled("cn.ninegame.gamemanager"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return root;
			}
		};
	}

	/**
	 * Returns null when the response failed, data is missing, msgs is absent or empty, or any
	 * exception occurs while parsing. That includes an item without msgId, which getString
	 * requires. One bad item therefore discards the whole batch.
	 */
	private static List<MessageRequest> parseMessages(ApiResponse response, int ucid) {
		try {
		if (response == null || !response.isSuccess() || null == response.getData()) {
			return null;
		}
		JSONObject root = response.getDataJson();
		JSONArray msgArray = root.optJSONArray("msgs");
		if (msgArray != null && msgArray.length() > 0) {
			List<MessageRequest> list = new ArrayList<MessageRequest>();
			// A message whose display scene appears in this shared list is not bound to a user:
			// its ucid is reset to 0 below.
			List<Integer> cache = DisplaySceneConfig.getSharedScenes();
			// Templates of group "0" count as inbox templates. If any parsed message uses one, a
			// single bubble update is sent after the loop rather than one per message.
			List<String> templates = DisplayModeMgr.getInstance()
					.getTemplateNames("0");
			boolean hasInboxMsg = false;
			for (int i = 0; i < msgArray.length(); i++) {
				JSONObject item = msgArray.getJSONObject(i);
				MessageRequest message = new MessageRequest();
				message.setMsgId(item.getString("msgId"));
				message.setUcid(ucid);
				message.setContent(item.optString("content"));
				message.setStartTime(item.optLong("startTime"));
				message.setEndTime(item.optLong("endTime"));
				message.setDisplayTime(item.optInt("displayTime"));
				message.setHasRead(item.optInt("hasRead"));
				message.setHasShow(item.optInt("hasShow"));
				message.setDisplayMode(item.optString("template"));
				message.setDisplayScene(msgArray.getJSONObject(i).optInt(
						"displayScene"));
				message.setBusiness(item.optString("business"));
				message.setReceiveTime(System.currentTimeMillis());
				message.setState(0);
				if(null != GlobalVars.gameParam)
					message.setGameId(GlobalVars.gameParam.getGameId());
				// 这些场景的消息不绑定用户
				if (cache.contains(message.getDisplayScene())) {
					message.setUcid(0);
				}

				list.add(message);
				if (templates.contains(message.getDisplayMode())) {
					hasInboxMsg = true;
				}
			}
			if (hasInboxMsg) {
				MsgInboxHelper.sendBubbleUpdate(true);
			}
			return list;
		}
		} catch (Exception e ) {
			return null;
		}
		return null;
	}

	public static void fetchMessages(String interfaceName,
			String interfaceVersion) {
		requestMessages(interfaceName, interfaceVersion, buildBaseParams());
	}

	private static void requestMessages(String interfaceName,
			String interfaceVersion, ParamsBuilder requestPara) {
		// The ucid is captured before the network call. Parsed messages are therefore tied to the
		// user who was current when the request started, even if GlobalVars.ucid changes while the
		// request runs.
		final int ucid = GlobalVars.ucid;
		String requestUrl = ServerUrls.buildUrl(interfaceName, interfaceVersion);
		ApiResponse response = ApiClient.post(requestUrl, interfaceName,
				requestPara, "core_4.0.6");

		if (response != null && response.isSuccess()
				&& null != response.getData()) {
			if (response.getDataJson() != null) {
				try {
					// The svrParam in the reply replaces the stored value that both builders send
					// next time. If the key is missing, getString throws, the exception is
					// ignored, and the old value is kept.
					ServerParam.set(response.getDataJson().getString("svrParam"));
				} catch (Exception e) {}
			}
			
			List<MessageRequest> list = parseMessages(response, ucid);
			if (list != null) {
				// Messages are saved before they are dispatched, so they are already stored when
				// DisplayManager receives them.
				saveMessages(list);
				dispatchMessages(list);
			}
		}
	}

	public static void fetchMessagesWithEvent(String interfaceName,
			String interfaceVersion, String event) {
		requestMessages(interfaceName, interfaceVersion, buildEventParams(event));
	}

	private static void saveMessages(List<MessageRequest> list) {
		AccountCache.getMessageDao().saveMessages(list);
	}

	private static void dispatchMessages(List<MessageRequest> list) {
		Iterator<MessageRequest> iterator = list.iterator();
		// The app counts as in the background when it is not in the foreground or the screen is
		// locked. This is computed once for the whole batch.
		boolean isBackground = !(ToastUtil.isForeground() && !ToastUtil.isScreenLocked());
		while (iterator.hasNext()) {
			MessageRequest message = iterator.next();
			// In the background, scene 100 is switched to 301 before display. For example, a
			// message with displayScene 100 that arrives while the screen is locked is displayed
			// with scene 301.
			if (isBackground && message.getDisplayScene() == 100) {
				message.setDisplayScene(301);
			}
			DisplayManager.getInstance().display(message);
		}
	}

}
