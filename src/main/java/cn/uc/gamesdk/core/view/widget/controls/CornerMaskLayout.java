/*
 * Masks the corners of a LinearLayout. Each draw renders the view into an off-screen bitmap,
 * erases four corner regions from it with DST_OUT paths, then copies the bitmap into a saved layer
 * of the real canvas. The corner radius arrives in dp through the constructor and is stored in
 * pixels. The masked width and height come from onSizeChanged through setSizeAndRadius. The corner
 * paths and the bitmap size include the current scroll offset, so the mask follows the visible
 * area.
 */
package cn.uc.gamesdk.core.view.widget.controls;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.widget.LinearLayout;

import cn.uc.gamesdk.lib.util.DimenUtils;

/**
 * 带圆角蒙版的容器view
 * 
 */
public class CornerMaskLayout extends LinearLayout {
	private int viewWidth;
	private int viewHeight;
	private Paint cornerPaint;
	private Paint clearPaint;
	private int cornerRadius;
	private int contentWidth;
	private int contentHeight;
	private int scrollX;
	private int scrollY;
	private boolean initialized = false;
	private Context context;

	public CornerMaskLayout(Context context, int minSize) {
		super(context);
		this.context = context;
		initLayout(context, minSize);
	}

	private void initLayout(Context context, int minSize) {
		// viewWidth and viewHeight are still 0 here, so the masked size stays 0 until
		// onSizeChanged runs; only the radius, converted from dp to px, takes effect.
		setSizeAndRadius(viewWidth, viewHeight, DimenUtils.dipToPx(context, minSize));
		cornerPaint = new Paint();
		cornerPaint.setColor(0xffffffff);
		cornerPaint.setAntiAlias(true);
		// DST_OUT removes destination pixels wherever the path is drawn, so each corner path
		// punches transparency into the bitmap instead of painting white.
		cornerPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

		clearPaint = new Paint();
		// A null xfermode means plain source-over, so the masked bitmap is copied onto the layer
		// as it is.
		clearPaint.setXfermode(null);
	}

	private void drawTopLeftCorner(Canvas canvas) {
		Path path = new Path();
		// The path covers the area between the square corner and the quarter arc. With radius 10
		// and no scroll it runs from (0,10) to (0,0) to (10,0), then arcs inside the 20 by 20 box
		// back to (0,10).
		path.moveTo(scrollX, scrollY + cornerRadius);
		path.lineTo(scrollX, scrollY);
		path.lineTo(scrollX + cornerRadius, scrollY);
		path.arcTo(new RectF(scrollX, scrollY, scrollX + cornerRadius * 2,
				scrollY + cornerRadius * 2), -90, -90);
		path.close();
		canvas.drawPath(path, cornerPaint);
	}

	private void drawBottomLeftCorner(Canvas canvas) {
		Path path = new Path();
		path.moveTo(scrollX, scrollY + contentHeight - cornerRadius);
		path.lineTo(scrollX, scrollY + contentHeight);
		path.lineTo(scrollX + cornerRadius, scrollY + contentHeight);
		// The arc box is the bottom-left square of side 2r. Starting at 90 degrees and sweeping 90
		// joins the bottom-edge point to the left-edge point.
		path.arcTo(new RectF(scrollX, scrollY + contentHeight - cornerRadius
				* 2, scrollX + cornerRadius * 2, scrollY + contentHeight), 90,
				90);
		path.close();
		canvas.drawPath(path, cornerPaint);
	}

	private void drawBottomRightCorner(Canvas canvas) {
		Path path = new Path();
		path.moveTo(scrollX + contentWidth - cornerRadius, scrollY
				+ contentHeight);
		path.lineTo(scrollX + contentWidth, scrollY + contentHeight);
		path.lineTo(scrollX + contentWidth, scrollY + contentHeight
				- cornerRadius);
		path.arcTo(new RectF(scrollX + contentWidth - cornerRadius * 2, scrollY
				+ contentHeight - cornerRadius * 2, scrollX + contentWidth,
				scrollY + contentHeight), 0, 90);
		path.close();
		canvas.drawPath(path, cornerPaint);
	}

	private void drawTopRightCorner(Canvas canvas) {
		Path path = new Path();
		path.moveTo(scrollX + contentWidth, scrollY + cornerRadius);
		path.lineTo(scrollX + contentWidth, scrollY);
		path.lineTo(scrollX + contentWidth - cornerRadius, scrollY);
		path.arcTo(new RectF(scrollX + contentWidth - cornerRadius * 2, scrollY,
				scrollX + contentWidth, scrollY + cornerRadius * 2), -90, 90);
		path.close();
		canvas.drawPath(path, cornerPaint);
	}

	public void setSizeAndRadius(int width, int height, int cornerRadius) {
		this.cornerRadius = cornerRadius;
		this.contentWidth = width;
		this.contentHeight = height;
	}

	@Override
	public void draw(Canvas canvas) {
		scrollX = getScrollX();
		scrollY = getScrollY();

		// A new ARGB_8888 bitmap is allocated on every draw and sized to include the scroll
		// offset, so the scrolled content and the corner paths in scroll coordinates both fall
		// inside it; it is recycled once copied.
		Bitmap offscreenBitmap = Bitmap.createBitmap(scrollX + contentWidth,
				scrollY + contentHeight, Bitmap.Config.ARGB_8888);
		Canvas offscreenCanvas = new Canvas(offscreenBitmap);

		super.draw(offscreenCanvas);

		drawTopLeftCorner(offscreenCanvas);
		drawTopRightCorner(offscreenCanvas);
		drawBottomLeftCorner(offscreenCanvas);
		drawBottomRightCorner(offscreenCanvas);
		// The layer bounds equal the masked rectangle, and restoreToCount composites the layer
		// back, so the erased corners show whatever lies beneath the view.
		int sc = canvas.saveLayer(scrollX, scrollY, scrollX + contentWidth,
				scrollY + contentHeight, null, Canvas.MATRIX_SAVE_FLAG
						| Canvas.CLIP_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG
						| Canvas.FULL_COLOR_LAYER_SAVE_FLAG
						| Canvas.CLIP_TO_LAYER_SAVE_FLAG);
		canvas.drawBitmap(offscreenBitmap, 0, 0, clearPaint);
		offscreenBitmap.recycle();
		canvas.restoreToCount(sc);
	}

	/**
	 * 尺寸变化时按新尺寸重新设置蒙版
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		viewWidth = w;
		viewHeight = h;
		// initialized is only read here, so every size change updates the masked size to the new
		// view size.
		if (!this.initialized) {
			// The stored radius is already in pixels, so only the size is set again.
			setSizeAndRadius(viewWidth, viewHeight, cornerRadius);
		}
		super.onSizeChanged(w, h, oldw, oldh);
	}
}
