/*
 * Turns a server response into MessageRequest objects: parseMsgs reads the "msgs" array and passes
 * each entry to parseMsg, keeping only entries that are JSON objects.
 */
package cn.uc.gamesdk.core.template;

import cn.uc.gamesdk.lib.model.MessageRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MsgParser {

	private static final String TAG = "MsgParser";

	/**
	 * Returns an empty list, never null, when data is null or has no "msgs" array.
	 */
	public static List<MessageRequest> parseMsgs(JSONObject data) {
		List<MessageRequest> list = new ArrayList<MessageRequest>();
		if (data != null) {
			JSONArray msgs = data.optJSONArray("msgs");
			if (msgs != null) {
				for (int i = 0; i < msgs.length(); i++) {
					MessageRequest msgInfo = parseMsg(msgs.optJSONObject(i));
					if (msgInfo != null) {
						list.add(msgInfo);
					}
				}
			}
		}
		return list;
	}

	private static MessageRequest parseMsg(JSONObject msg) {
		MessageRequest msgInfo = null;
		if (msg != null) {
			msgInfo = new MessageRequest();
			msgInfo.setMsgId(msg.optString("msgId", null));
			msgInfo.setBusiness(msg.optString("business", null));
			// Missing numeric fields become 0, and missing text fields stay null because of the
			// explicit null defaults; the "template" key feeds displayMode.
			msgInfo.setDisplayScene(msg.optInt("displayScene"));
			msgInfo.setDisplayMode(msg.optString("template", null));
			msgInfo.setStartTime(msg.optLong("startTime"));
			msgInfo.setEndTime(msg.optLong("endTime"));
			msgInfo.setContent(msg.optString("content", null));
		}
		return msgInfo;
	}
}
