/*
 * ShapeDrawable that paints a rounded rectangle inset by 5 px, either stroked only or filled and
 * then stroked, and can rasterize itself into a stretchable nine-patch. toNinePatchDrawable
 * renders this drawable into a width by height bitmap with renderToBitmap and builds the chunk
 * from an int array packed into bytes. It wraps both in a NinePatchDrawable using
 * GlobalVars.context resources, which must be set first. Colors are parsed from strings at draw
 * time, so the setters take effect on the next render.
 */
package cn.uc.gamesdk.core.view.widget.controls;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.Shape;

import cn.uc.gamesdk.lib.global.GlobalVars;
import cn.uc.gamesdk.lib.util.ColorUtils;
import cn.uc.gamesdk.lib.util.DimenUtils;

public class RoundShapeDrawable extends ShapeDrawable {
	public static final int STYLE_STROKE = 1;// 圆角描边
	public static final int STYLE_FILL = 2;// 圆角填充
	public static final String ROUND_SHAPE_TAG = "roundShape";

	private int width;
	private int height;
	private float cornerRadius;
	private int style;
	private String strokeColor = "#55ffffff";
	private String fillColor = "#33000000";
	private final float unitScale = 1;

	/**
	 * minSize is used directly as the corner radius in pixels.
	 */
	public RoundShapeDrawable(int width, int height, int minSize, int style) {
		super();
		this.width = width;
		this.height = height;
		this.cornerRadius = minSize;
		this.style = style;
		setShape(new RoundRectShape());
	}

	private byte[] packIntsToBytes(int[] intArray, int bytesPerInt) {
		// Each int is written least significant byte first: 0x01020304 with 4 bytes becomes 04 03
		// 02 01. With a smaller bytesPerInt the high bytes are dropped.
		byte[] result = new byte[intArray.length * bytesPerInt];
		int i = 0;
		for (int ii = 0; ii < intArray.length; ii++) {
			for (int byteShift = 0; byteShift < bytesPerInt; byteShift++) {
				result[i++] = (byte) ((intArray[ii] >> (byteShift * 8)) & 0xff);
			}
		}
		return result;
	}

	// 将drawable绘制成bitmap
	public Bitmap renderToBitmap(Drawable inDrawable) {
		// A non-opaque drawable needs an alpha channel, so it gets ARGB_8888; an opaque one uses
		// the smaller RGB_565.
		Bitmap.Config config = (inDrawable.getOpacity() != PixelFormat.OPAQUE) ? Bitmap.Config.ARGB_8888
				: Bitmap.Config.RGB_565;

		Bitmap renderedBitmap = Bitmap.createBitmap(width, height, config);
		Canvas cacheCanvas = new Canvas(renderedBitmap);
		// Bounds are set to the whole bitmap so the shape fills it; this replaces any bounds the
		// drawable had before.
		inDrawable.setBounds(0, 0, width, height);
		inDrawable.draw(cacheCanvas);
		return renderedBitmap;
	}

	public Drawable toNinePatchDrawable() {
		// An empty Rect gives the nine-patch no padding.
		Rect pad = new Rect();
		Bitmap bitmap = renderToBitmap(this);
		int[] array = new int[] {// 九图chunk数据,拉伸区域由width和height决定
		0x9020200, 0x0, 0x0, 0x70, 0x70, 0x70, 0x70, 0x0, width / 2 - 1,
				width / 2 + 1, 0x0, height, 0x1, 0x1, 0x1, 0x1, 0x1, 0x1, 0x1,
				0x1, 0x1 };
		byte[] chunk = packIntsToBytes(array, 4);
		return new NinePatchDrawable(GlobalVars.context.getResources(), bitmap,
				chunk, pad, null);
	}

	public void setStrokeColor(String color) {
		this.strokeColor = color;
	}

	public void setFillColor(String color) {
		this.fillColor = color;
	}

	private class RoundRectShape extends Shape {
		@Override
		public void draw(Canvas canvas, Paint paint) {
			// draw shape
			paint.setAntiAlias(true);
			// setFlags replaces every paint flag with anti-aliasing alone.
			paint.setFlags(Paint.ANTI_ALIAS_FLAG);

			switch (style) {
			case STYLE_FILL:
				paint.setColor(ColorUtils.parseColor(fillColor));
				paint.setStyle(Paint.Style.FILL);
				// The 5 px inset keeps the shape inside the bitmap: for 120 by 40 the rectangle is
				// (5,5) to (115,35).
				canvas.drawRoundRect(
						new RectF(5, 5, width - 5, height - 5), cornerRadius,
						cornerRadius, paint);
				break;
			default:
				break;
			}

			// draw stroke
			paint.setColor(ColorUtils.parseColor(strokeColor));
			paint.setStyle(Paint.Style.STROKE);
			// The stroke width is one sp, converted with the display's scaled density.
			paint.setStrokeWidth(DimenUtils.spToPx(unitScale,
					GlobalVars.context.getResources().getDisplayMetrics().scaledDensity));
			canvas.drawRoundRect(new RectF(5, 5, width - 5, height - 5),
					cornerRadius, cornerRadius, paint);
		}
	}
}
