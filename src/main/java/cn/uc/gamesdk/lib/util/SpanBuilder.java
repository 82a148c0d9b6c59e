/*
 * Splits button text at a single "+" into two lines, styling the second line smaller and grey.
 */
package cn.uc.gamesdk.lib.util;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;

/**
 * 按钮文字的两行写法 "第一行+第二行"：第二行换行显示，字号较小、灰色（与注册按钮的两行样式一致）。
 */
public class SpanBuilder {

	private static final float SECOND_LINE_SIZE = 0.64f;

	private static final String SECOND_LINE_COLOR = "#8b8b8b";

	/**
	 * 文字恰含一个 "+" 且两边都不为空时返回两行样式的文字，否则返回 null（由调用方按 HTML 处理）
	 */
	public static SpannableString parseSpan(String text) {
		if (text == null) {
			return null;
		}
		int index = text.indexOf('+');
		// Examples: "+x" (index 0), "a+" (plus at the end) and "a+b+c" (second plus) all give
		// null; "Sign up+Free" becomes "Sign up\nFree".
		if (index <= 0 || index == text.length() - 1 || text.indexOf('+', index + 1) >= 0) {
			return null;
		}
		String first = text.substring(0, index);
		String second = text.substring(index + 1);
		SpannableString span = new SpannableString(first + "\n" + second);
		// The span starts one past the first part so that it skips the inserted newline and covers
		// only the second line.
		int start = first.length() + 1;
		int end = span.length();
		// 0.64 scales the second line to 64% of the button's text size.
		span.setSpan(new RelativeSizeSpan(SECOND_LINE_SIZE), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		span.setSpan(new ForegroundColorSpan(ColorUtils.parseColor(SECOND_LINE_COLOR)), start, end,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return span;
	}
}
