package cn.uc.gamesdk.core.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

import cn.uc.gamesdk.bridge.WebBridge;
import cn.uc.gamesdk.lib.util.DimenUtils;

/**
 * 圆角布局类 使用PorterDuffXfermode画笔的一个模擬
 */
public class RoundCornerLayout extends SoftKeyboardLayout {
	/**
	 * 圆角半径
	 */
	private float radius;

	/**
	 * 需要控制圆角的view的宽度与高度
	 */
	private int cornerWidth, cornerHeight;

	/**
	 * 横向滚动距离
	 */
	private int scrollX;

	/**
	 * 纵向滚动距离
	 */
	private int scrollY;

	/**
	 * 画笔与内容绘制相关集合
	 */
	private Paint fillPaint, layerPaint;

	/**
	 * 是否在初始化前设置了宽、高
	 */
	private boolean sizeSet = false;

	/**
	 * 窗体的宽
	 */
	private int viewWidth;
	/**
	 * 窗体的高
	 */
	private int viewHeight;

	/**
	 * Corner size is set from viewWidth and viewHeight, which are still 0 here; the real size is
	 * set in onSizeChanged.
	 */
	public RoundCornerLayout(WebBridge bridge) {
		super(bridge);
		initPaints(bridge.getActivity());
	}

	/**
	 * <p>
	 * Description: 画笔建立，圆角与宽高计取，画笔设置
	 * </p>
	 * 
	 * @param context
	 *            上下文对象
	 */
	private void initPaints(Context context) {
		// 圆角默认值
		int defaultValue = 4;
		int defalutWidth = viewWidth;
		int defaultHeigth = viewHeight;
		setCornerParams(defalutWidth, defaultHeigth,
				DimenUtils.dipToPxWithContext(context, defaultValue));
		fillPaint = new Paint();
		fillPaint.setColor(Color.WHITE);
		fillPaint.setAntiAlias(true);
		// DST_OUT with an opaque paint erases the content under each corner shape, leaving
		// transparent corners.
		fillPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

		layerPaint = new Paint();
		layerPaint.setXfermode(null);
	}

	/**
	 * <p>
	 * Description: 左上圆角绘制
	 * </p>
	 * <p>
	 * path.moveTo(scrollX, radius);从左上角下移radius个距离
	 * </p>
	 * <p>
	 * path.lineTo(scrollX, scrollY);从上方点线切到左上角
	 * </p>
	 * <p>
	 * path.lineTo(radius, scrollY);从左上角y点平移radius个距离
	 * </p>
	 * <p>
	 * path.arcTo(new RectF(scrollX, scrollY, scrollX + radius * 2, scrollY +
	 * radius * 2), -90, -90);绘制上方的arc，如果是arcTo的话则从扇形切到顶部，如果是addArc则是另一个闭合
	 * </p>
	 * <p>
	 * path.close();从顶部切回点线，终点为(scrollX, radius)
	 * </p>
	 * <p>
	 * canvas.drawPath(path, fillPaint);整圈画完，然后填色
	 * </p>
	 * 
	 * @param canvas
	 */
	private void drawTopLeftCorner(Canvas canvas) {
		// The path runs along the two straight edges and back along the arc, so the filled area is
		// the square corner minus the quarter circle.
		Path path = new Path();
		path.moveTo(scrollX, radius + 0);
		path.lineTo(scrollX, scrollY);
		path.lineTo(radius + 0, scrollY);
		path.arcTo(new RectF(scrollX, scrollY, scrollX + radius * 2, scrollY
				+ radius * 2), -90, -90);
		path.close();
		canvas.drawPath(path, fillPaint);
	}

	/**
	 * <p>
	 * Description: 左下圆角绘制
	 * </p>
	 * <p>
	 * path.moveTo(scrollX, scrollY + cornerHeight - radius);绘制左侧点线
	 * </p>
	 * <p>
	 * path.lineTo(scrollX, scrollY + cornerHeight);切到左下角点
	 * </p>
	 * <p>
	 * path.lineTo(scrollX + radius + 0, scrollY + cornerHeight);从左下角平移到下方点线
	 * </p>
	 * <p>
	 * path.arcTo(new RectF(scrollX, scrollY + cornerHeight - radius * 2, scrollX
	 * + radius * 2, scrollY + cornerHeight), 90, 90);同左上角
	 * </p>
	 * <p>
	 * path.close();同左上角
	 * </p>
	 * <p>
	 * canvas.drawPath(path, fillPaint);同左上角
	 * </p>
	 * 
	 * @param canvas
	 */
	private void drawBottomLeftCorner(Canvas canvas) {
		Path path = new Path();
		path.moveTo(scrollX, scrollY + cornerHeight - radius + 0);
		path.lineTo(scrollX, scrollY + cornerHeight);
		path.lineTo(scrollX + radius, scrollY + cornerHeight);
		path.arcTo(new RectF(scrollX, scrollY + cornerHeight - radius * 2,
				scrollX + radius * 2, scrollY + cornerHeight), 90, 90);
		path.close();
		canvas.drawPath(path, fillPaint);
	}

	/**
	 * <p>
	 * Description: 右下圆角绘制
	 * </p>
	 * <p>
	 * path.moveTo(scrollX + cornerWidth - radius, scrollY + cornerHeight);绘制底部可用点线
	 * </p>
	 * <p>
	 * path.lineTo(scrollX + cornerWidth, scrollY + cornerHeight);到右下角
	 * </p>
	 * <p>
	 * path.lineTo(scrollX + cornerWidth, scrollY + cornerHeight - radius + 0);绘制右侧点线
	 * </p>
	 * <p>
	 * path.arcTo(new RectF(scrollX + cornerWidth - radius * 2, scrollY +
	 * cornerHeight - radius * 2, scrollX + cornerWidth, scrollY + cornerHeight),
	 * 0, 90);同其他三角
	 * </p>
	 * <p>
	 * path.close();
	 * </p>
	 * <p>
	 * canvas.drawPath(path, fillPaint);
	 * </p>
	 * 
	 * @param canvas
	 */
	private void drawBottomRightCorner(Canvas canvas) {
		Path path = new Path();
		path.moveTo(scrollX + cornerWidth - radius , scrollY + cornerHeight);
		path.lineTo(scrollX + cornerWidth, scrollY + cornerHeight);
		path.lineTo(scrollX + cornerWidth, scrollY + cornerHeight - radius);
		path.arcTo(new RectF(scrollX + cornerWidth - radius * 2, scrollY
				+ cornerHeight - radius * 2, scrollX + cornerWidth, scrollY
				+ cornerHeight), 0, 90);
		path.close();
		canvas.drawPath(path, fillPaint);
	}

	/**
	 * <p>
	 * Description: 右上圆角绘制
	 * </p>
	 * <p>
	 * path.moveTo(scrollX + cornerWidth, scrollY + radius + 0);从右上角下移radius个距离
	 * </p>
	 * <p>
	 * path.lineTo(scrollX + cornerWidth, scrollY);从右侧点线切到右上角
	 * </p>
	 * <p>
	 * path.lineTo(scrollX + cornerWidth - radius, scrollY);从右上角y点向左平移radius个距离
	 * </p>
	 * <p>
	 * path.arcTo(new RectF(scrollX + cornerWidth - radius * 2, scrollY,
	 * scrollX + cornerWidth, scrollY + radius * 2), -90, 90);绘制上方的arc，如果是arcTo的话则从扇形切到顶部，如果是addArc则是另一个闭合
	 * </p>
	 * <p>
	 * path.close();切回点线，终点为(scrollX + cornerWidth, scrollY + radius)
	 * </p>
	 * <p>
	 * canvas.drawPath(path, fillPaint);整圈画完，然后填色
	 * </p>
	 * 
	 * @param canvas
	 */
	private void drawTopRightCorner(Canvas canvas) {
		Path path = new Path();
		path.moveTo(scrollX + cornerWidth, scrollY + radius + 0);// 宽 高 滚动
		path.lineTo(scrollX + cornerWidth, scrollY);// 宽 滚动
		path.lineTo(scrollX + cornerWidth - radius, scrollY);// 宽 滚动
		path.arcTo(new RectF(scrollX + cornerWidth - radius * 2, scrollY,
				scrollX + cornerWidth, scrollY + radius * 2), -90, 90);// 高 滚动
																		// （宽）
		path.close();// 宽 高 滚动
		canvas.drawPath(path, fillPaint);
	}

	/**
	 * <p>
	 * Description: 设置圆角参数
	 * </p>
	 * 
	 * @param clipWidth
	 *            圆角绑定的组件宽度
	 * @param clipHeight
	 *            圆角绑定的组件高度
	 * @param radius
	 *            圆角半径
	 */
	public void setCornerParams(int clipWidth, int clipHeight, float radius) {
		this.radius = radius;
		this.cornerWidth = clipWidth;
		this.cornerHeight = clipHeight;
	}

	@Override
	public void draw(Canvas canvas) {
		scrollX = getScrollX();
		scrollY = getScrollY();
		// 创建一个当前view的bitmap图层
		Bitmap bitmap = Bitmap.createBitmap(scrollX + cornerWidth, scrollY
				+ cornerHeight, Bitmap.Config.ARGB_8888);
		// 绑定canvas到自身的bitmap上，后续内容修改基于bitmap完成
		Canvas cacheCanvas = new Canvas(bitmap);
		// 画内容本身
		super.draw(cacheCanvas);
		// 画顶部左侧圆角
		drawTopLeftCorner(cacheCanvas);
		// 画顶部右侧圆角
		drawTopRightCorner(cacheCanvas);
		// 画底部左侧圆角
		drawBottomLeftCorner(cacheCanvas);
		// 画底部右侧圆角
		drawBottomRightCorner(cacheCanvas);
		// 创建了一个新的图层，这时图层中的是原图层的复制
		int layerId = canvas.saveLayer(scrollX, scrollY, scrollX + cornerWidth,
				scrollY + cornerHeight, null, Canvas.MATRIX_SAVE_FLAG
						| Canvas.CLIP_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG
						| Canvas.FULL_COLOR_LAYER_SAVE_FLAG
						| Canvas.CLIP_TO_LAYER_SAVE_FLAG);
		// Drawn at 0,0 because the bitmap already includes the scroll offset in its coordinates.
		canvas.drawBitmap(bitmap, 0, 0, layerPaint);
		// Recycled once it has been drawn; a new bitmap is made on every draw call.
		bitmap.recycle();
		// 如果之前没有saveLayer的话，调用会崩溃
		canvas.restoreToCount(layerId);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		viewWidth = w;
		viewHeight = h;
		// sizeSet is never set to true here, so each size change recomputes the corners from the
		// new width and height and resets the radius to 4 dip.
		if (!sizeSet) {
			initPaints(context);
		}
		super.onSizeChanged(w, h, oldw, oldh);
	}
}
