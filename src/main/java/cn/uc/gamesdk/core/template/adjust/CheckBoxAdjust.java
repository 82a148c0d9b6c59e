/*
 * Configures CheckBox views: text as for a button, the initial checked state from "is_checked",
 * and an "on_check" action run on each toggle.
 */
package cn.uc.gamesdk.core.template.adjust;

import android.widget.CheckBox;
import android.widget.CompoundButton;

import cn.uc.gamesdk.core.msgaction.MsgAction;
import cn.uc.gamesdk.core.msgaction.MsgActionFactory;
import cn.uc.gamesdk.lib.log.StatsReporter;
import cn.uc.gamesdk.lib.model.MessageRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckBoxAdjust extends ButtonAdjust {

	private static final boolean DEBUG = false;

	@Override
	protected boolean adjustSpecifyAttr(JSONObject config) {
		// The inherited text result is ignored, and this method returns true in every case.
		super.adjustSpecifyAttr(config);

		boolean isChecked = config.optBoolean("is_checked", false);
		CheckBox checkBox = (CheckBox) view;
		checkBox.setChecked(isChecked);

		// Without "on_check", no change listener is installed.
		final JSONObject onCheck = config.optJSONObject("on_check");
		if (onCheck != null) {
			checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				public void onCheckedChanged(CompoundButton button,
						boolean isChecked) {
					final MessageRequest msgInfo;
					if (displayMethod == null) {
						msgInfo = null;
					} else {
						msgInfo = displayMethod.getMessage();
					}
					StatsReporter
							.addStat(String
									.format("st_msg_c_%s", msgInfo == null ? "0"
											: msgInfo.getMsgId()));
					try {
						// Writes the new state into the on_check object before each action is
						// built, so the action sees the current value; the message is read at
						// toggle time, not at bind time.
						onCheck.put("isChecked", isChecked);
						MsgAction action = MsgActionFactory.getInstance()
								.create(onCheck, msgInfo);
						if (action != null) {
							if (action.execute() && displayMethod != null) {
								displayMethod.close();
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		}
		return true;
	}
}
