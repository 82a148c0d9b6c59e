package cn.uc.gamesdk.core.view.floater;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.uc.gamesdk.core.view.DrawableUtil;
import cn.uc.gamesdk.lib.model.ui.menu.BubbleConfig;

/**
 * An unread badge drawn over a corner of its anchor view. It inserts itself next to the anchor:
 * the anchor is wrapped, in its place, in a FrameLayout that holds the anchor and the badge. It
 * has the id 3293988, so that it can be found under a menu item.
 */
public class BubbleView extends TextView {
	public static final int BUBBLE_ID = 3293988;

	private final FrameLayout.LayoutParams badgeParams;

	/**
	 * style gives the placement (vertical and horizontal align) and the look (background and
	 * border colour, text colour and size); null uses the defaults of BubbleConfig.
	 */
	public BubbleView(Context context, View anchor, BubbleConfig style) {
		super(context);
		if (style == null) {
			style = new BubbleConfig();
		}
		setId(BUBBLE_ID);
		setGravity(Gravity.CENTER);
		setSingleLine(true);
		setTextColor(style.getFontColor());
		setTextSize(TypedValue.COMPLEX_UNIT_SP, style.getFontSize());
		int minSize = DrawableUtil.dipToPx(style.getFontSize() + 4);
		setMinWidth(minSize);
		setMinHeight(minSize);
		int padding = DrawableUtil.dipToPx(3);
		setPadding(padding, 0, padding, 0);

		GradientDrawable background = new GradientDrawable();
		background.setShape(GradientDrawable.RECTANGLE);
		background.setCornerRadius(minSize / 2f);
		background.setColor(style.getBackgroundColor());
		background.setStroke(1, style.getBorderColor());
		setBackgroundDrawable(background);

		badgeParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
				style.getVerticalAlign() | style.getHorizontalAlign());
		setVisibility(View.GONE);
		attachTo(anchor);
	}

	/**
	 * Puts a FrameLayout holding the anchor and this badge where the anchor was, with the
	 * anchor's layout params. An anchor without a parent is left alone.
	 */
	private void attachTo(View anchor) {
		if (anchor == null || !(anchor.getParent() instanceof ViewGroup)) {
			return;
		}
		ViewGroup parent = (ViewGroup) anchor.getParent();
		int index = parent.indexOfChild(anchor);
		ViewGroup.LayoutParams anchorParams = anchor.getLayoutParams();
		parent.removeViewAt(index);

		FrameLayout frame = new FrameLayout(getContext());
		frame.addView(anchor, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		frame.addView(this, badgeParams);
		if (anchorParams != null) {
			parent.addView(frame, index, anchorParams);
		} else {
			parent.addView(frame, index);
		}
	}

	public void show() {
		setVisibility(View.VISIBLE);
	}

	public void hide() {
		setVisibility(View.GONE);
	}

	/**
	 * Shows the number; 0 or less shows a plain dot.
	 */
	public void setCount(int count) {
		setText(count > 0 ? String.valueOf(count) : "");
	}

	/**
	 * Shifts the badge dp to the left of the right edge.
	 */
	public void setRightOffset(int dp) {
		badgeParams.rightMargin = DrawableUtil.dipToPx(dp);
		setLayoutParams(badgeParams);
	}
}
