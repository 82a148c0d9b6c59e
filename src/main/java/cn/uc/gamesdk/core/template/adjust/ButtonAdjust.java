/*
 * Configures Button views exactly like TextViewAdjust, writing the HTML-derived text through a
 * Button cast.
 */
package cn.uc.gamesdk.core.template.adjust;

import android.widget.Button;

import org.json.JSONObject;

public class ButtonAdjust extends TextViewAdjust {

	@Override
	protected void setText(String text) {
		((Button) view).setText(text);
	}

	@Override
	protected boolean adjustSpecifyAttr(JSONObject config) {
		return super.adjustSpecifyAttr(config);
	}
}
