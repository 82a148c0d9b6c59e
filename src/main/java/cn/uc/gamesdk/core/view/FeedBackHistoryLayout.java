/*
 * Full-screen feedback history panel: a vertical white LinearLayout with a dark title bar (back
 * button, submit button, centred title) above a ScrollView. showFeedbacks rebuilds the scroll
 * view's content column from a JSON array: a count line, then each feedback's question box and
 * reply rows, then a closing hint. Click handling is supplied from outside through setBackListener
 * and setSubmitListener. dismiss and the back key both tear the panel down, so it is expected to
 * be shown through the WindowManager.
 */
package cn.uc.gamesdk.core.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.Spanned;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.TouchDelegate;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.uc.gamesdk.core.view.widget.feedback.FeedbackHistoryCtrl;
import cn.uc.gamesdk.lib.common.ToastUtil;
import cn.uc.gamesdk.lib.util.ColorUtils;
import cn.uc.gamesdk.lib.util.DimenUtils;
import cn.uc.gamesdk.lib.util.HtmlUtils;
import cn.uc.gamesdk.lib.util.JsonUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 反馈记录的视图
 */
public class FeedBackHistoryLayout extends LinearLayout {

	private static final String TAG = "FeedBackHistoryLayout";
	private ScrollView scrollView;
	private LinearLayout contentLayout;
	/**
	 * Kept so that views built later in showFeedbacks and dismiss use the same context as
	 * construction.
	 */
	private Context context;
	/**
	 * Replaced with a new TextView on every showFeedbacks call.
	 */
	private TextView countView;

	private RelativeLayout titleBar;
	private NavButton backButton;
	private NavButton submitButton;
	private TextView titleView;

	public FeedBackHistoryLayout(Context p_context) {
		super(p_context);
		init(p_context);
	}

	public FeedBackHistoryLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	@SuppressWarnings("deprecation")
	private Spanned formatQuestion(String string) {
		// String.format turns a null argument into the text "null", so a missing question would
		// show that word after the red bold prefix.
		return HtmlUtils.fromHtml(String.format("<font color='red'><b>问题 : </b></font>%s", string));
	}

	private Spanned formatReply(String color, String string) {
		// Only the prefix takes the given colour; the reply text itself is black.
		return HtmlUtils.fromHtml(String.format("<font color='%s'>反馈 : </font><font color='black'>%s", color, string));
	}

	private void init(Context p_context) {

		context = p_context;

		this.setOrientation(LinearLayout.VERTICAL);

		this.setBackgroundColor(Color.WHITE);

		// initialize title bar
		initTitleBar(p_context);

		// initalize scroll view
		initScrollView(p_context);
	}

	/**
	 * 填充问题列表的问题部分
	 */
	private void styleQuestionView(TextView p_text) {
		LayoutParams layoutParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		// Question boxes are inset 20 dip on the left and 15 dip on the right, with a 4 dip gap
		// above each one.
		layoutParams.setMargins(DimenUtils.dipToPx(context, 20), DimenUtils.dipToPx(context, 4), DimenUtils.dipToPx(context, 15), 0);
		p_text.setPadding(DimenUtils.dipToPx(10), DimenUtils.dipToPx(10), DimenUtils.dipToPx(10), DimenUtils.dipToPx(10));
		// The reply, hint and count views use the same text size expression, so all body text
		// matches.
		p_text.setTextSize(DimenUtils.toSpSize(DimenUtils.scaleSize(20), DimenUtils.getScreenDensityRatio()));
		p_text.setGravity(Gravity.CENTER_VERTICAL);
		p_text.setTextColor(Color.BLACK);
		p_text.setBackgroundDrawable(DrawableUtil.createGradientDrawable(Color.WHITE, ColorUtils.parseColor("#2a2424")));
		p_text.setLayoutParams(layoutParams);
	}

	/**
	 * 初始化标题
	 * 
	 * @param p_context
	 *            上下文对象
	 */
	private void initTitleBar(Context p_context) {

		int backgroundColor = ColorUtils.parseColor("#2C2C2C");
		int buttonHeight = DimenUtils.dipToPx(37);
		titleBar = new RelativeLayout(p_context);
		titleBar.setBackgroundColor(backgroundColor);

		// 返回按钮
		android.widget.RelativeLayout.LayoutParams backParams = new RelativeLayout.LayoutParams(buttonHeight, buttonHeight);
		backParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		// Both branches set the same margins, and these margins are raw pixels, not dip. Only SDK
		// levels above 3 also centre the button vertically.
		if (Integer.valueOf(android.os.Build.VERSION.SDK).intValue() > 3) {
			backParams.setMargins(13, 9, 0, 0);
			backParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		} else {
			backParams.setMargins(13, 9, 0, 0);
		}

		backButton = new NavButton(8, p_context);
		backButton.setLabel("后退");

		// Posted so it runs after the current UI work. The TouchDelegate sends touches in the
		// title bar's top-left 100 by 44 dip area to the back button, which makes it easier to hit
		// than its 37 dip size.
		titleBar.post(new Runnable() {
			@Override
			public void run() {
				Rect delegateArea = new Rect(0, 0, DimenUtils.dipToPx(100), DimenUtils.dipToPx(44));
				titleBar.setTouchDelegate(new TouchDelegate(delegateArea, backButton));
			}
		});

		titleBar.addView(backButton, backParams);

		// 提交按钮
		android.widget.RelativeLayout.LayoutParams submitParams = new RelativeLayout.LayoutParams(buttonHeight, buttonHeight);
		submitParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		if (Integer.parseInt(android.os.Build.VERSION.SDK) > 3) {
			submitParams.setMargins(0, 5, 13, 0);
			submitParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		} else {
			submitParams.setMargins(0, 5, 13, 0);
		}
		submitButton = new NavButton(2, p_context);
		titleBar.addView(submitButton, submitParams);

		final int padding = DimenUtils.dipToPx(3);
		// 中间的标题文字
		titleView = new TextView(p_context);
		titleView.setGravity(Gravity.CENTER_VERTICAL);
		titleView.setText("反馈记录");
		titleView.setTextColor(Color.WHITE);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		titleView.setPadding(0, padding, 0, padding);

		android.widget.RelativeLayout.LayoutParams titleLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		if (Integer.parseInt(android.os.Build.VERSION.SDK) > 3) {
			titleLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		} else {
			titleLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
			titleLayoutParams.setMargins(0, 5, 0, 0);
		}
		// This rule is applied whichever branch ran above, so the title is centred in the bar on
		// every SDK level.
		titleLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		titleBar.addView(titleView, titleLayoutParams);
		addView(titleBar);
	}

	/**
	 * 填充问题列表的反馈部分
	 * 
	 * @param p_text
	 *            需要填充的TextView
	 */
	private void styleReplyView(TextView p_text) {
		LayoutParams layoutParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		// Replies are indented 23 dip, 3 more than questions, and have no top margin, so they sit
		// directly under their question.
		layoutParams.setMargins(DimenUtils.dipToPx(context, 23), 0, DimenUtils.dipToPx(context, 15), 0);
		p_text.setPadding(DimenUtils.dipToPx(8), DimenUtils.dipToPx(8), DimenUtils.dipToPx(8), DimenUtils.dipToPx(8));
		p_text.setTextSize(DimenUtils.toSpSize(DimenUtils.scaleSize(20), DimenUtils.getScreenDensityRatio()));
		p_text.setGravity(Gravity.CENTER_VERTICAL);
		p_text.setTextColor(Color.BLACK);
		p_text.setLayoutParams(layoutParams);
	}

	/**
	 * 初始化滚动视图
	 */
	private void initScrollView(Context p_context) {
		scrollView = new ScrollView(p_context);
		// One LayoutParams object is shared by the scroll view and its content column.
		LinearLayout.LayoutParams scrollViewLayoutParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		scrollView.setLayoutParams(scrollViewLayoutParams);
		scrollView.setVerticalScrollBarEnabled(true);
		contentLayout = new LinearLayout(p_context);
		contentLayout.setLayoutParams(scrollViewLayoutParams);
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		scrollView.addView(contentLayout);
		addView(scrollView);
	}

	/**
	 * 设置提示的样式
	 * 
	 * @param p_hint
	 *            需要设置的TextView
	 */
	private void styleHintView(TextView p_hint) {
		LayoutParams layoutParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(0, 0, 0, DimenUtils.dipToPx(context, 8));
		p_hint.setPadding(DimenUtils.dipToPx(8), DimenUtils.dipToPx(8), DimenUtils.dipToPx(8), DimenUtils.dipToPx(8));
		p_hint.setTextSize(DimenUtils.toSpSize(DimenUtils.scaleSize(20), DimenUtils.getScreenDensityRatio()));
		p_hint.setGravity(Gravity.CENTER_HORIZONTAL);
		p_hint.setTextColor(Color.GRAY);
		p_hint.setLayoutParams(layoutParams);
	}

	/**
	 * 销毁弹出窗口
	 */
	public void dismiss() {
		// removeView expects this layout to have been added through the window manager from the
		// same context. Clearing the content afterwards drops all feedback rows.
		if (context != null) {
			WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			windowManager.removeView(this);
			contentLayout.removeAllViews();
		}
	}

	/**
	 * 为提交按钮添加监听器
	 */
	public void setSubmitListener(OnClickListener listener) {
		submitButton.setOnClickListener(listener);
	}

	/**
	 * 显示反馈信息
	 */
	public void showFeedbacks(JSONArray p_feedbacks) {

		// Clearing first means repeated calls replace the list instead of stacking copies.
		contentLayout.removeAllViews();

		// A null array is treated the same as an empty one.
		int feedbacks = p_feedbacks != null ? p_feedbacks.length() : 0;

		// An empty list still gets the count line showing 0 and the hint; the toast is the only
		// extra step.
		if (feedbacks == 0) {
			ToastUtil.showToast("您还没有问题反馈！");
		}

		countView = new TextView(context);
		LayoutParams lp0 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		final int padding = DimenUtils.dipToPx(context, 15);
		countView.setPadding(padding, padding, padding, padding);
		// The count is the full array length, before the cap below, so an array of 25 shows 25
		// here.
		countView.setText(HtmlUtils.fromHtml(String.format("反馈共计<font color='red'><b> %d </b></font>条", feedbacks)));
		countView.setTextSize(DimenUtils.toSpSize(DimenUtils.scaleSize(20), DimenUtils.getScreenDensityRatio()));

		countView.setTextColor(Color.BLACK);
		countView.setLayoutParams(lp0);
		contentLayout.addView(countView);

		if (feedbacks > 0) {

			// Only indexes 0 to 9 are shown. With 25 entries, rows are built for the first ten.
			feedbacks = feedbacks > 10 ? 10 : feedbacks;

			for (int i = 0; i < feedbacks; i++) {

				JSONObject item = p_feedbacks.optJSONObject(i);

				// Entries that are not JSON objects are skipped without a row, but they still use
				// up one of the ten slots.
				if (item != null) {

					TextView item_question = new TextView(context);
					styleQuestionView(item_question);
					item_question.setText(formatQuestion(JsonUtil.getString(item, "content", null)));
					contentLayout.addView(item_question);

					JSONArray replies = JsonUtil.optArray(item, "replies", null);

					if (replies != null) {
						for (int j = 0; j < replies.length(); j++) {
							TextView item_reply = new TextView(context);
							styleReplyView(item_reply);
							// The first reply's prefix is red and later ones use white: with three
							// replies, the prefixes are red, white, white.
							if (j == 0) {
								item_reply.setText(formatReply("red", replies.optString(j)));
							} else {
								item_reply.setText(formatReply("#ffffff", replies.optString(j)));
							}

							contentLayout.addView(item_reply);
						}
					} else {

						// With no replies array, a single placeholder row with a red prefix and
						// blank text is added. An empty array adds no rows.
						TextView item_reply = new TextView(context);
						styleReplyView(item_reply);
						item_reply.setText(formatReply("red", " "));
						contentLayout.addView(item_reply);
					}
				}
			}
		}

		// The hint is added on every call, so it always comes last in the column.
		TextView hint = new TextView(context);
		styleHintView(hint);
		hint.setText("提示：记录只显示最新的10条");
		contentLayout.addView(hint);

	}

	public void setBackListener(OnClickListener listener) {
		backButton.setOnClickListener(listener);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean result = false;

		// The back key is consumed on both press and release, but the panel is closed only on
		// release, so one press dismisses it once. All other keys go through normal dispatch.
		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_BACK:
			if (event.getAction() == KeyEvent.ACTION_UP) {
				FeedbackHistoryCtrl.dismiss();
			}
			result = true;
			break;

		default:
			result = super.dispatchKeyEvent(event);
			break;
		}

		return result;
	}

}
