/*
 * A LinearLayout that stacks its children vertically and centred, and strokes a rounded border of
 * radius 8 and width 3 in a colour parsed from its string on every draw.
 */
package cn.uc.gamesdk.core.view.widget.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.Gravity;
import android.widget.LinearLayout;

import cn.uc.gamesdk.lib.util.ColorUtils;

public class RoundBorderView extends LinearLayout {

	private String borderColor = "#ffffff";

	public RoundBorderView(Context context, String borderColor) {
		super(context);

		// ViewGroups skip onDraw by default; without this the border would never be painted.
		setWillNotDraw(false);

		setOrientation(LinearLayout.VERTICAL);
		setGravity(Gravity.CENTER);

		this.borderColor = borderColor;
	}

	public void setBorderColor(String bc) {
		borderColor = bc;

		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The border is painted over the view's own background; children are drawn afterwards, on
		// top of it.
		super.onDraw(canvas);

		float radius = 8;

		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(ColorUtils.parseColor(borderColor));
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(3);

		RectF rectF = new RectF(0, 0, this.getWidth(), this.getHeight());

		canvas.drawRoundRect(rectF, radius, radius, paint);
	}

}
