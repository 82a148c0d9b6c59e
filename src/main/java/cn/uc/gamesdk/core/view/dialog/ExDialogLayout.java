/*
 * Builds the content of a small two-button confirmation panel: a title at the top left, a
 * one-pixel orange rule 40 dp from the top, the message below that rule, a white negative button
 * at the bottom left and an orange positive button at the bottom right. All texts are fixed at
 * construction; callers only attach click listeners afterwards, through the two setters.
 */
package cn.uc.gamesdk.core.view.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.uc.gamesdk.core.view.DrawableUtil;
import cn.uc.gamesdk.core.view.widget.controls.ButtonWidget;
import cn.uc.gamesdk.core.view.widget.util.WidgetDrawableUtil;
import cn.uc.gamesdk.lib.util.ColorUtils;
import cn.uc.gamesdk.lib.util.DimenUtils;

public class ExDialogLayout extends RelativeLayout
{
	public static final int TOP_BAR_HEIGHT = 44;

	public static final int BOTTOM_BAR_HEIGHT = 55;

	private static final String TAG = "FloatExDialogLayout";

	/**
	 * Child ids let RelativeLayout rules refer to siblings; of these, only ID_DIVIDER is
	 * referenced, by the message's BELOW rule.
	 */
	private static final int ID_TITLE = 0x0001;
	private static final int ID_MESSAGE = 0x0002;
	private static final int ID_DIVIDER = 0x0003;
	private static final int ID_NEGATIVE_BUTTON = 0x0004;
	private static final int ID_POSITIVE_BUTTON = 0x0005;

	private static int TEXT_COLOR = ColorUtils.parseColor("#313131");

	private TextView titleView;

	private TextView messageView;

	private TextView divider;

	private ButtonWidget negativeButton;

	private ButtonWidget positiveButton;

	private Context context;

	public ExDialogLayout(Context context, String titleText, String messageText, String negativeText, String positiveText)
	{
		super(context);
		this.context = context;

		titleView = new TextView(context);
		titleView.setText(titleText);
		titleView.setTextColor(TEXT_COLOR);
		titleView.setId(ID_TITLE);

		messageView = new TextView(context);
		messageView.setText(messageText);
		messageView.setTextColor(TEXT_COLOR);
		messageView.setId(ID_MESSAGE);

		// A TextView with a background colour and no text serves as the rule; its one-pixel height
		// comes from the layout params set in layoutViews.
		divider = new TextView(context);
		divider.setBackgroundColor(ColorUtils.parseColor("#ffb73e"));
		divider.setId(ID_DIVIDER);

		negativeButton = new ButtonWidget(context);
		negativeButton.setText(negativeText);
		negativeButton.setTextColor(TEXT_COLOR);
		negativeButton.setId(ID_NEGATIVE_BUTTON);

		positiveButton = new ButtonWidget(context);
		positiveButton.setText(positiveText);
		positiveButton.setTextColor(Color.WHITE);
		positiveButton.setId(ID_POSITIVE_BUTTON);

		// Runs only after all five views exist, since it adds each of them as a child.
		layoutViews();
	}

	private void layoutViews()
	{
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		param.leftMargin = DimenUtils.dipToPx(15);
		param.topMargin = DimenUtils.dipToPx(15);
		titleView.setTextSize(15);
		addView(titleView, param);

		// The rule spans the full width, and its 40 dp top margin puts it under the title row,
		// whose own top margin is 15 dp.
		param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 1);
		param.topMargin = DimenUtils.dipToPx(40);
		param.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		addView(divider, param);

		param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		param.topMargin = DimenUtils.dipToPx(20);
		param.leftMargin = DimenUtils.dipToPx(15);
		messageView.setTextSize(14);
		// Anchored below the divider, so the message's 20 dp top margin counts from the rule, not
		// from the top of the panel.
		param.addRule(RelativeLayout.BELOW, ID_DIVIDER);
		addView(messageView, param);

		// Both buttons are 110 x 40 dp and sit on the parent bottom with a 10 dp margin; the
		// positive one differs only by ALIGN_PARENT_RIGHT and a right margin in place of a left
		// one.
		param = new RelativeLayout.LayoutParams(DimenUtils.dipToPx(110), DimenUtils.dipToPx(40));
		param.bottomMargin = DimenUtils.dipToPx(10);
		param.leftMargin = DimenUtils.dipToPx(15);
		param.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		// The state drawable pairs a normal and a pressed nine-patch, so the button background
		// changes while it is held down.
		Drawable selector = WidgetDrawableUtil.createStateDrawable(
				DrawableUtil.getNiceDrawable("common/sdk_images/float_btn_white.9.png"),
				DrawableUtil.getNiceDrawable("common/sdk_images/float_btn_white_press.9.png"));
		negativeButton.setBackgroundDrawable(selector);
		negativeButton.setTextSize(16);
		addView(negativeButton, param);

		param = new RelativeLayout.LayoutParams(DimenUtils.dipToPx(110), DimenUtils.dipToPx(40));
		param.rightMargin = DimenUtils.dipToPx(15);
		param.bottomMargin = DimenUtils.dipToPx(10);
		param.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		param.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		selector = WidgetDrawableUtil.createStateDrawable(
				DrawableUtil.getNiceDrawable("common/sdk_images/float_btn_orange.9.png"),
				DrawableUtil.getNiceDrawable("common/sdk_images/float_btn_orange_press.9.png"));
		positiveButton.setBackgroundDrawable(selector);
		positiveButton.setTextSize(15);
		addView(positiveButton, param);

	}

	/**
	 * Each setter replaces any listener already on that button; the layout never dismisses
	 * anything itself, so the listener has to close its dialog.
	 */
	public void setPositiveClickListener(View.OnClickListener listener)
	{
		positiveButton.setOnClickListener(listener);
	}

	public void setNegativeClickListener(View.OnClickListener listener)
	{
		negativeButton.setOnClickListener(listener);
	}
}
