/*
 * Builds a full-screen feedback form in code: a dark title bar with a record button on the left, a
 * back-to-game button on the right and a centred title, then a scroll view with a contact field, a
 * feedback field and a submit button. Callers attach click handlers through the three setter
 * methods and read the trimmed text through getContact and getFeedback. dismiss removes the form
 * from the WindowManager of the context it was built with and then empties both fields. The back
 * key is intercepted and handed to FeedbackLayoutCtrl.dismiss instead of being dispatched
 * normally.
 */
package cn.uc.gamesdk.core.view;

import android.content.Context;
import android.graphics.Color;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.uc.gamesdk.core.view.widget.controls.ButtonWidget;
import cn.uc.gamesdk.core.view.widget.util.WidgetDrawableUtil;
import cn.uc.gamesdk.core.view.widget.feedback.FeedbackLayoutCtrl;
import cn.uc.gamesdk.lib.util.ColorUtils;
import cn.uc.gamesdk.lib.util.DimenUtils;

public class FeedbackLayout extends LinearLayout {
	private static final String TAG = "FeedBackLayout";
	
	private RelativeLayout titleBar;
	private NavButton backToGameButton;
	private TextView titleText;
	private NavButton recordButton;
	private ButtonWidget submitButton;
	private ScrollView scrollView;
	private TextView feedbackLabel;
	private EditText feedbackInput;
	private TextView contactLabel;
	private EditText contactInput;
	private LinearLayout contentLayout;
	/**
	 * Stored by initView and used only by dismiss to look up the WindowManager; if it is null,
	 * dismiss does nothing.
	 */
	private Context context;
	
	public FeedbackLayout(Context context) {
		super(context);
		initView(context);
	}
	
	public FeedbackLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}
	
	/**
	 * Both constructors funnel here. The title bar is added before the content, so in this
	 * vertical layout the bar sits above the scroll view.
	 */
	private void initView(Context context) {
		this.context = context;
		setOrientation(LinearLayout.VERTICAL);
		setBackgroundColor(Color.WHITE);
		initTitleBar(context);
		initContent(context);
	}
	
	private void initTitleBar(Context context) {
		int color = ColorUtils.parseColor("#2C2C2C");
		// The 37dp bar height is converted to pixels once and used as the height of both nav
		// buttons.
		int barHeight = DimenUtils.dipToPx(37);
		titleBar = new RelativeLayout(context);
		titleBar.setBackgroundColor(color);
		
		//反馈记录按钮
		RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, barHeight);
		params1.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		// These margins are raw pixel values, while the button height is scaled from dp.
		params1.setMargins(13, 9, 0, 0);
		params1.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		recordButton = new NavButton(1, context);
		recordButton.setLabel(" 反馈记录 ");
		titleBar.addView(recordButton, params1);
		
		//回退游戏按钮
		RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, barHeight);
		params2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		// This mirrors the record button on the right side, with a 13px right margin and a 5px top
		// margin.
		params2.setMargins(0, 5, 13, 0);
		params2.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		backToGameButton = new NavButton(1, context);
		backToGameButton.setLabel(" 返回游戏 ");
		titleBar.addView(backToGameButton, params2);
		//标题
		int padding = DimenUtils.dipToPx(3);
		titleText = new TextView(context);
		titleText.setGravity(Gravity.CENTER_VERTICAL);
		titleText.setText("问题反馈");
		titleText.setTextColor(Color.WHITE);
		titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		titleText.setPadding(0, padding, 0, padding);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// CENTER_IN_PARENT centres the title in the whole bar, independent of where the two
		// buttons sit.
		params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		titleBar.addView(titleText, params);
		
		addView(titleBar);
	}
	
	private void initContent(Context context) {
		scrollView = new ScrollView(context);
		// The same params instance is given to both the scroll view and its inner layout, so
		// changing it affects both.
		LayoutParams sParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		scrollView.setLayoutParams(sParams);
		scrollView.setVerticalScrollBarEnabled(false);
		contentLayout = new LinearLayout(context);
		contentLayout.setLayoutParams(sParams);
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		scrollView.addView(contentLayout);
		//联系方式
		contactLabel= new TextView(context);
		// params1 is shared by the contact label and, further down, the feedback label.
		LayoutParams params1 = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// This 15dp padding is also reused as the feedback label's left padding, which keeps both
		// labels lined up.
		int padding = DimenUtils.dipToPxWithContext(context, 15);
		contactLabel.setPadding(padding, padding, padding, 0);
		contactLabel.setText("联系方式：");
		contactLabel.setTextColor(Color.BLACK);
		contactLabel.setTextSize(DimenUtils.toTextSize(DimenUtils.scaleByScreen(20), DimenUtils.getTextScale()));
		contactLabel.setLayoutParams(params1);
		contentLayout.addView(contactLabel);
		//联系方式输入框
		contactInput = new EditText(context);
		// The contact box has a fixed height of 50dp.
		LayoutParams params2 = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DimenUtils.dipToPxWithContext(context, 50));
		int left = DimenUtils.dipToPxWithContext(context, 15);
		int right = DimenUtils.dipToPxWithContext(context, 15);
		int top = DimenUtils.dipToPxWithContext(context, 10);
		// The left, right and top margins of 15dp, 15dp and 10dp are reused for the feedback box,
		// so the two boxes line up.
		params2.setMargins(left, top, right, 0);
		contactInput.setBackgroundDrawable(DrawableUtil.createGradientDrawable(Color.WHITE, ColorUtils.parseColor("#2a2424")));
		contactInput.setHint("请输入QQ或手机号");
		contactInput.setInputType(InputType.TYPE_CLASS_PHONE);
		// Phone keypad plus an 11-character limit, so getContact returns at most 11 characters.
		contactInput.setFilters(new InputFilter[] {new InputFilter.LengthFilter(11)});
		contactInput.setLines(1);
		contactInput.setLayoutParams(params2);
		contentLayout.addView(contactInput);
		//问题反馈
		feedbackLabel= new TextView(context);
		int tmp = DimenUtils.dipToPxWithContext(context, 20);
		// The 20dp top padding leaves a gap below the contact box. There is no right padding,
		// unlike the contact label.
		feedbackLabel.setPadding(padding, tmp, 0, 0);
		feedbackLabel.setText("问题反馈：");
		feedbackLabel.setTextColor(Color.BLACK);
		feedbackLabel.setTextSize(DimenUtils.toTextSize(DimenUtils.scaleByScreen(20), DimenUtils.getTextScale()));
		feedbackLabel.setLayoutParams(params1);
		contentLayout.addView(feedbackLabel);
		//问题反馈输入框
		feedbackInput = new EditText(context);
		LayoutParams params3 = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params3.setMargins(left, top, right, 0);
		// TOP gravity makes text start at the top of the box. The box height comes from the 10
		// lines set next, because the params use WRAP_CONTENT.
		feedbackInput.setGravity(Gravity.TOP);
		feedbackInput.setLines(10);
        feedbackInput.setBackgroundDrawable(DrawableUtil.createGradientDrawable(Color.WHITE, ColorUtils.parseColor("#2a2424")));
        feedbackInput.setLayoutParams(params3);
        contentLayout.addView(feedbackInput);
        //提交按钮
        submitButton = new ButtonWidget(context);
        LayoutParams params4 = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DimenUtils.dipToPxWithContext(context, 50));
        int submitLeftMargin = DimenUtils.dipToPxWithContext(context, 15);
        int submitRightMargin = DimenUtils.dipToPxWithContext(context, 15);
        // Margins are 15dp left and right, 23dp above and 10dp below, so there is space under the
        // button at the end of the scroll.
        params4.setMargins(submitLeftMargin, DimenUtils.dipToPxWithContext(context, 23), submitRightMargin, DimenUtils.dipToPxWithContext(context, 10));
        int submitPadding = DimenUtils.dipToPxWithContext(context, 4);
		submitButton.setPadding(submitPadding, submitPadding, submitPadding, submitPadding);
		submitButton.setGravity(Gravity.CENTER);
        submitButton.setText("提交");
        submitButton.setTextSize(DimenUtils.toTextSize(DimenUtils.scaleByScreen(24), DimenUtils.getTextScale()));
        // Switches between the normal and pressed nine-patch images according to the button's
        // pressed state.
        WidgetDrawableUtil.setStateBackground(submitButton, "btn_orange.9.png", "btn_orange_press.9.png");
        submitButton.setTextColor(ColorUtils.parseColor("#FFFFFF"));
        submitButton.setLayoutParams(params4);
        contentLayout.addView(submitButton);
        
        // This is the second child, placed directly under the title bar.
        addView(scrollView);
	}
	
	/**
	 * Clearing happens only after the view is removed, so a form shown again starts empty. A null
	 * context skips both steps.
	 */
	public void dismiss() {
		if (context != null) {
			WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			manager.removeView(this);
			clearInputs();
		}
	}
	
	/**
	 * Each listener setter forwards to a single button's setOnClickListener, so a later call
	 * replaces the earlier listener.
	 */
	public void setBackToGameListener(android.view.View.OnClickListener onClickListener) {
		backToGameButton.setOnClickListener(onClickListener);
	}
	
	public String getContact() {
		// Surrounding whitespace is trimmed; an empty field gives an empty string.
		return contactInput.getText().toString().trim();
	}
	
	public void setRecordListener(android.view.View.OnClickListener onClickListener) {
		recordButton.setOnClickListener(onClickListener);
	}
	
	public String getFeedback() {
		return feedbackInput.getText().toString().trim();
	}
	
	public void setSubmitListener(android.view.View.OnClickListener onClickListener) {
		submitButton.setOnClickListener(onClickListener);
	}
	
	public void clearInputs() {
		contactInput.setText("");
		feedbackInput.setText("");
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean result;
		// Every back-key event, down or up, calls FeedbackLayoutCtrl.dismiss and is reported as
		// handled. All other keys follow normal dispatch.
		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_BACK:
			FeedbackLayoutCtrl.dismiss();
			result = true;
			break;
		default:
			result = super.dispatchKeyEvent(event);
		}	
		return result;
	}
}
