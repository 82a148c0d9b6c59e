/*
 * Renders the "text" attribute as HTML in a TextView and makes its links clickable. Each link span
 * produced by Html.fromHtml is swapped for a span that records a click stat and opens the URL
 * through ShowUrlAction.
 */
package cn.uc.gamesdk.core.template.adjust;

import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import cn.uc.gamesdk.core.msgaction.MsgAction;
import cn.uc.gamesdk.core.msgaction.ShowUrlAction;
import cn.uc.gamesdk.lib.log.StatsReporter;
import cn.uc.gamesdk.lib.model.MessageRequest;
import cn.uc.gamesdk.lib.util.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class TextViewAdjust extends Adjust {

	/**
	 * The new span takes the old span's start, end and flags, so the link keeps its exact range;
	 * the message is captured when the span is built.
	 */
	public void replaceUrlSpan(SpannableStringBuilder text, final URLSpan urlSpan) {
		int start = text.getSpanStart(urlSpan);
		int end = text.getSpanEnd(urlSpan);
		int flags = text.getSpanFlags(urlSpan);

		final MessageRequest msgInfo;
		if (displayMethod == null) {
			msgInfo = null;
		} else {
			msgInfo = displayMethod.getMessage();
		}

		ClickableSpan clickableSpan = new ClickableSpan() {

			@Override
			public void onClick(View widget) {
				StatsReporter.addStat(String.format("st_msg_c_%s", msgInfo == null ? "0" : msgInfo.getMsgId()));
				String url = urlSpan.getURL();
				JSONObject config = new JSONObject();
				try {
					config.put("url", url);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				MsgAction action = new ShowUrlAction(config, null);
				action.execute();
			}
		};
		text.setSpan(clickableSpan, start, end, flags);
		text.removeSpan(urlSpan);
	}

	protected void setText(String text) {
		if (StringUtils.isNotEmpty(text)) {
			Spanned html = Html.fromHtml(text);
			SpannableStringBuilder htmlBuilder = new SpannableStringBuilder(html);
			URLSpan[] urlSpans = htmlBuilder.getSpans(0, html.length(), URLSpan.class);
			for (URLSpan urlSpan : urlSpans) {
				replaceUrlSpan(htmlBuilder, urlSpan);
			}
			TextView textView = (TextView) view;
			textView.setText(htmlBuilder);
			// Without LinkMovementMethod, taps would not reach the ClickableSpans.
			textView.setMovementMethod(LinkMovementMethod.getInstance());
		}
	}

	@Override
	protected boolean adjustSpecifyAttr(JSONObject config) {
		// optString without a default gives an empty string for a missing key, and setText then
		// leaves the view unchanged.
		String text = config.optString("text");
		setText(text);
		return true;
	}
}
