/*
 * A checkbox made of an icon followed by a label, drawn over a rounded box that is filled and
 * outlined behind them. The checked flag picks between two drawables loaded by setDrawables. That
 * call has to come before setChecked or toggle, and new drawables do not reach the icon until one
 * of those runs. Stroke and fill colours start fully transparent, so the box stays invisible until
 * setStrokeColor or setFillColor is used.
 */
package cn.uc.gamesdk.core.view.widget.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.uc.gamesdk.core.view.widget.util.FontUtil;
import cn.uc.gamesdk.core.view.widget.util.WidgetDrawableUtil;
import cn.uc.gamesdk.lib.util.ColorUtils;
import cn.uc.gamesdk.lib.util.StringUtils;

public class CheckBoxWidget extends LinearLayout {
	private static final String tag = CheckBoxWidget.class.getSimpleName();

	private Context context;

	private LinearLayout container;
	private ImageView icon;
	private TextView label;

	/**
	 * Starts false; only toggle and setChecked change it.
	 */
	private boolean checked;

	private String strokeColor;
	private String fillColor;
	private int strokeWidth;

	private Drawable uncheckedDrawable;
	private Drawable checkedDrawable;
	/**
	 * Kept as a field so setIconSize can replace the icon's layout params.
	 */
	LinearLayout.LayoutParams iconParams;

	public CheckBoxWidget(Context context) {
		super(context);
		this.context = context;
		checked = false;
		strokeColor = "#00000000";
		fillColor = "#00000000";
		strokeWidth = 4;

		container = new LinearLayout(context);
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		p.gravity = Gravity.RIGHT;

		icon = new ImageView(context);
		label = new TextView(context);
		icon.setScaleType(ImageView.ScaleType.FIT_XY);
		iconParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		iconParams.gravity=Gravity.CENTER_VERTICAL | Gravity.RIGHT;
		container.addView(icon, iconParams);

		LinearLayout.LayoutParams p2 = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		p2.gravity = Gravity.CENTER_VERTICAL;
		label.setGravity(Gravity.CENTER_VERTICAL);
		container.addView(label, p2);

		addView(container, p);
	}

	/**
	 * Flips the flag and shows the matching drawable; a drawable that was never loaded leaves the
	 * icon empty.
	 */
	public void toggle() {
		checked = !checked;
		if (checked) {
			icon.setImageDrawable(checkedDrawable);
		} else {
			icon.setImageDrawable(uncheckedDrawable);
		}
	}
	
	/**
	 * TextView.setTextSize(float) reads its argument in sp, so the size is scaled by the user's
	 * font setting.
	 */
	public void setLabelTextSize(int px){
	    label.setTextSize(px);
	}
	
	public void setIconSize(int width, int height) {
	    // The new params replace the constructor's, including its gravity. updateViewLayout lays
	    // the icon out again at the given size.
	    iconParams = new LinearLayout.LayoutParams(
                                width,
                                height);
	    
        container.updateViewLayout(icon, iconParams);
	}
	
	public void setIconPadding(int left, int top, int right, int bottom) {
		icon.setPadding(left, top, right, bottom);
	}
	
	public void setLabelText(String text){
		label.setText(text);
	}

	public void setDrawables(String checkedDrawable, String uncheckedDrawable) {
		// Both paths must be non-empty. Otherwise both drawables keep their previous values, so
		// passing one valid path alone changes nothing.
		if (StringUtils.isNotEmpty(checkedDrawable)
				&& StringUtils.isNotEmpty(uncheckedDrawable)) {
			this.checkedDrawable = WidgetDrawableUtil
					.loadResourceDrawable(getContext(), checkedDrawable);
			this.uncheckedDrawable = WidgetDrawableUtil
					.loadResourceDrawable(getContext(), uncheckedDrawable);
		}
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
		if (this.checked) {
			icon.setImageDrawable(checkedDrawable);
		} else {
			icon.setImageDrawable(uncheckedDrawable);
		}
	}

	public void setStrokeWidth(int w) {
		strokeWidth = w;
		// postInvalidate may be called from any thread; it schedules onDraw, which reads the new
		// value. The two colour setters work the same way.
		postInvalidate();
	}

	public void setStrokeColor(String c) {
		strokeColor = c;
		postInvalidate();
	}
	
	public void setLabelColor(String normalColor, String focusColor) {
		// The label colour switches between the normal and focus colours by view state.
		label.setTextColor(WidgetDrawableUtil.createColorStateList(normalColor, focusColor));
	}

	public boolean isChecked() {
		return checked;
	}

	public void setFillColor(String c) {
		fillColor = c;
		postInvalidate();
	}
	
	public void setLabelFont(String fontFileName) {
		label.setTypeface(FontUtil.getTypeface(context, fontFileName));
	}

	@Override
	public void onDraw(Canvas canvas) {
		// Fill first, then stroke over the same rectangle, both with corner radius 3. The stroke
		// is centred on the edge, so with the default width of 4 only 2 px fall inside the view
		// and the rest is clipped.
		Paint p = new Paint();
		p.setAntiAlias(true);

		p.setStyle(Paint.Style.FILL);
		p.setColor(ColorUtils.parseColor(fillColor));
		canvas.drawRoundRect(
				new RectF(0, 0, this.getWidth(), this.getHeight()), 3, 3, p);

		p.setStyle(Paint.Style.STROKE);
		p.setStrokeWidth(strokeWidth);
		p.setColor(ColorUtils.parseColor(strokeColor));
		canvas.drawRoundRect(
				new RectF(0, 0, this.getWidth(), this.getHeight()), 3, 3, p);

		// Children are drawn after onDraw, in dispatchDraw, so the icon and label appear over the
		// box.
		super.onDraw(canvas);
	}
}
