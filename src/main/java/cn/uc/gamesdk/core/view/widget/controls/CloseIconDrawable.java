/*
 * Draws an X mark of two crossing lines into an off-screen bitmap sized by its IconStyle, then
 * copies that bitmap onto the canvas at its top-left corner. Nothing is drawn until setStyle
 * supplies a style. The paint colour is taken from the style only in that call. The align value
 * places the mark in the left strip, the right strip or the centre of the bitmap.
 */
package cn.uc.gamesdk.core.view.widget.controls;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

import cn.uc.gamesdk.lib.util.ColorUtils;

public class CloseIconDrawable extends Drawable {
	/**
	 * An inner, non-static class, so instances need an enclosing drawable: drawable.new
	 * IconStyle(). padding is the mark's width and markSize its height. width and height must be
	 * positive before drawing, because Bitmap.createBitmap rejects zero sizes.
	 */
	public class IconStyle {
		public final static int ALIGN_LEFT = 0;
		public final static int ALIGN_CENTER = 1;
		public final static int ALIGN_RIGHT = 2;

		public String color = "#ffffff";
		public int width = 0;
		public int height = 0;
		public int padding = 0;
		public int markSize = 1;
		public int radius = 10;
		public int align = ALIGN_CENTER;
	};

	public CloseIconDrawable(Context context) {
		paint = new Paint();
	}

	private final float angle = 45.0f;

	private IconStyle style = null;
	private Paint paint = null;

	public void setStyle(IconStyle style) {
		this.style = style;

		// style must be non-null. Later changes to style.color need another setStyle call to reach
		// the paint.
		paint.setColor(ColorUtils.parseColor(style.color));

	}

	@Override
	public void draw(Canvas canvas) {
		if (style != null) {
			Bitmap srcBitmap = Bitmap.createBitmap(style.width, style.height,
					Bitmap.Config.ARGB_8888);
			Canvas c = new Canvas(srcBitmap);

			int x1 = 0;
			int y1 = 0;

			int x2 = 0;
			int y2 = 0;

			int x3 = 0;
			int y3 = 0;

			int x4 = 0;
			int y4 = 0;

			// Centre example: width 40, height 40, padding 10, markSize 10 gives lines
			// (15,15)-(25,25) and (25,15)-(15,25), an X in the middle. The left case puts the X
			// across x 0..padding and the right case across width-padding..width.
			switch (style.align) {
			case IconStyle.ALIGN_LEFT: {
				x1 = 0;
				y1 = (style.height - style.markSize) / 2;

				x2 = style.padding;
				y2 = y1 + style.markSize;

				x4 = style.padding;
				y4 = (style.height - style.markSize) / 2;

				x3 = 0;
				y3 = y4 + style.markSize;
				break;
			}
			case IconStyle.ALIGN_RIGHT: {
				x1 = style.width - style.padding;
				y1 = (style.height - style.markSize) / 2;

				x2 = x1 + style.padding;
				y2 = y1 + style.markSize;

				x4 = style.width;
				y4 = (style.height - style.markSize) / 2;

				x3 = x4 - style.padding;
				y3 = y4 + style.markSize;
				break;
			}
			default: {
				x1 = (style.width - style.padding) / 2;
				y1 = (style.height - style.markSize) / 2;

				x2 = x1 + style.padding;
				y2 = y1 + style.markSize;

				x4 = (style.width + style.padding) / 2;
				y4 = (style.height - style.markSize) / 2;

				x3 = x4 - style.padding;
				y3 = y4 + style.markSize;
				break;
			}
			}

			// The stroke width is fixed at 4 whatever the style says.
			paint.setStrokeWidth(4);
			c.drawLine(x1, y1, x2, y2, paint);
			c.drawLine(x4, y4, x3, y3, paint);

			Matrix matrix = new Matrix();
			// An identity matrix, so the second bitmap is a plain copy of the first.
			Bitmap dstBitmap = Bitmap.createBitmap(srcBitmap, 0, 0,
					srcBitmap.getWidth(), srcBitmap.getHeight(), matrix, true);
			canvas.drawBitmap(dstBitmap, 0f, 0f, null);
		}
	}

	@Override
	public int getOpacity() {
		return 0;
	}

	@Override
	public void setAlpha(int alpha) {

	}

	@Override
	public void setColorFilter(ColorFilter cf) {

	}

}
