/*
 * Builds the drawables used by SDK widgets: density conversions, rounded and stroked color shapes,
 * two-state selectors keyed on pressed, checked or focused, 180-degree rotations, and bitmaps or
 * nine-patches decoded from Rex project files. Most builders stand alone. The state builders
 * compose the shape builders, and rotateDrawable first renders its input to a bitmap through
 * toBitmap. The two Rex file loaders catch read failures, log or report them, and return null
 * instead of throwing.
 */
package cn.uc.gamesdk.core.view.widget.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.DisplayMetrics;

import cn.uc.gamesdk.core.config.RexConfCtrl;
import cn.uc.gamesdk.core.view.drawable.ButtonDrawableBuilder;
import cn.uc.gamesdk.lib.common.ToastUtil;
import cn.uc.gamesdk.lib.log.Logger;
import cn.uc.gamesdk.lib.global.GlobalVars;
import cn.uc.gamesdk.lib.util.HtmlUtils;
import cn.uc.gamesdk.lib.util.IoUtil;

import java.io.IOException;
import java.io.InputStream;

/**
 * 图片处理工具类
 * 
 */
public class DrawableUtil {
	private static final String TAG = "DrawableUtil";

	/**
	 * dp转px,将dp转化为px
	 * 
	 * @param dp
	 *            dp值
	 * @return 像素值(px)
	 */
	public static float dpToPx(float dp) {
        // Scales by densityDpi over the 160-dpi baseline without rounding, so at 480 dpi 10 dp
        // gives 10 * 480 / 160 = 30.0. It reads GlobalVars.context, which must be set before the
        // first call.
        return dp
                * ((float) GlobalVars.context.getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT);
    }
	
   /**
    * dp转px，四舍五入为整数
    * 
    * @param dp
    *            dp值
    * @return 像素值(px)
    */
	public static int dpToPx(int dp) {
		// Adds 0.5 before the int cast so non-negative input rounds to nearest; 3 dp at density
		// 1.5 gives 4.5 + 0.5 = 5. It reads its resources from ToastUtil's context, not
		// GlobalVars.context.
		return (int) (dp * ToastUtil.getContext().getResources().getDisplayMetrics().density + 0.5f); 
	}

	/**
	 * 
	 * Drawable转Bitmap
	 */
	public static Bitmap toBitmap(Drawable drawable) {
		Bitmap bitmap;
		// The intrinsic size becomes the bitmap size, so the drawable needs a positive intrinsic
		// width and height, because Bitmap.createBitmap rejects zero or negative dimensions.
		int w = drawable.getIntrinsicWidth();
		int h = drawable.getIntrinsicHeight();

		// Depends on drawable opacity
		Config config = (drawable.getOpacity() != PixelFormat.OPAQUE) ? Config.ARGB_8888
				: Config.RGB_565;

		bitmap = Bitmap.createBitmap(w, h, config);

		Canvas canvas = new Canvas(bitmap);
		// Bounds are reset to cover the whole bitmap so the full drawable is rendered. This
		// replaces any bounds the caller had set on it.
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);

		return bitmap;
	}

	/**
	 * 以文件名读取Rex资源图片，并生成drawable对象
	 * 
	 * @param fileName
	 *            文件名
	 * @return 图片drawable，失败时返回null
	 */
	@SuppressLint("NewApi")
	public static BitmapDrawable loadDrawableFromFile(String fileName) {
		Context ac = GlobalVars.context;
		InputStream is = null;
		BitmapDrawable drawable = null;
		try {
			is = RexConfCtrl.openRexProjFile(fileName);
			// BitmapDrawable decodes the stream here, so the stream must stay open until this
			// returns. The finally block closes it after success or failure, and an IOException
			// leaves the result null.
			drawable = new BitmapDrawable(ac.getResources(), is);
		} catch (IOException e) {
			Logger.error("getDrawableByFileName","getAssetDrawable",e.getMessage());
		} finally {
			IoUtil.closeQuietly(is);
		}
		return drawable;
	}

	/**
	 * 生成圆角高亮渐变背景的Drawable
	 * 
	 * @param basecolor
	 *            背景渐变色
	 * @param strokecolor
	 *            描边颜色
	 * @return 生成的圆角drawable
	 */
	@SuppressWarnings("deprecation")
	public static Drawable createRoundedDrawable(int basecolor, int strokecolor) {
		// Both gradient stops use the same color, so the result is a flat fill with 8 px corners
		// and a 1 px stroke of strokecolor.
		Drawable raised = new GradientDrawable(Orientation.BOTTOM_TOP,
				new int[] { basecolor, basecolor });
		((GradientDrawable) raised).setCornerRadius(8);
		((GradientDrawable) raised).setStroke(1, strokecolor);
		return raised;
	}

	/**
	 * 生成颜色状态图片
	 * 
	 * @param defaultColor
	 *            默认背景颜色
	 * @param pressedColor
	 *            压下背景颜色
	 * @param strokecolor
	 *            描边颜色
	 * @return 返回生成的带状态图
	 */
	public static Drawable createStateDrawable(int defaultColor,
			int pressedColor, int strokecolor) {
		// Each state gets its own shape instance, and both use the same stroke color.
		Drawable normal_drawable = createRoundedDrawable(defaultColor,
				strokecolor);
		Drawable pressed_drawable = createRoundedDrawable(pressedColor,
				strokecolor);
		StateListDrawable buttonDrawable = new StateListDrawable();
		// Any unpressed view matches the first entry and a pressed view the second, since only
		// the first matching state in insertion order applies.
		buttonDrawable.addState(new int[] { -android.R.attr.state_pressed },
				normal_drawable);
		buttonDrawable.addState(new int[] { android.R.attr.state_pressed },
				pressed_drawable);
		return buttonDrawable;

	}

	/**
	 * 生成自定义圆角渐变的带描边的图片
	 * 
	 * @param width
	 *            图片宽度
	 * @param height
	 *            图片高度
	 * @param basecolor
	 *            渐变色
	 * @param strokecolor
	 *            描边色
	 * @return 返回生成的图片
	 */
	@SuppressWarnings("deprecation")
	public static Drawable createCustomDrawable(int width, int height,
			int basecolor, int strokecolor) {
		ButtonDrawableBuilder builder = new ButtonDrawableBuilder(width, height,basecolor,strokecolor);
		return builder.build();
	}

	/**
	 * 生成状态图片
	 * 
	 * @param defaultDrawable
	 *            默认背景图片
	 * @param pressedDrawable
	 *            压下背景图片
	 * @return 返回生成的带状态图
	 */
	public static Drawable createStateDrawable(Drawable defaultDrawable,
			Drawable pressedDrawable) {
		// Uses the same not-pressed-then-pressed order as the color version, so pressedDrawable
		// shows only while the view is pressed.
		StateListDrawable buttonDrawable = new StateListDrawable();
		buttonDrawable.addState(new int[] { -android.R.attr.state_pressed },
				defaultDrawable);
		buttonDrawable.addState(new int[] { android.R.attr.state_pressed },
				pressedDrawable);
		return buttonDrawable;
	}

	/**
	 * 用矩阵的方式将图片流旋转180度并生成Drawable
	 * 
	 * @param stream
	 * @return
	 */
	public static Drawable rotateStreamToDrawable(InputStream stream) {
		Drawable drawable = null;
		Matrix matrix = new Matrix(); // 创建操作图片用的Matrix对象
		matrix.setRotate(180);
		// Decoding consumes the stream, which is not closed here, so the caller still owns it and
		// must close it.
		Bitmap img = BitmapFactory.decodeStream(stream);
		// Filtering is on, and a 180-degree turn keeps width and height, so the new bitmap has the
		// same size as the source.
		Bitmap img2 = Bitmap.createBitmap(img, 0, 0, img.getWidth(),
				img.getHeight(), matrix, true); // 将原始图片按照矩阵中所设置的参数进行变化，返回一个新的Bitmap对象。即旋转之后的图片。
		drawable = new BitmapDrawable(img2);
		return drawable;
	}

	/**
	 * 创建多选框状态图片
	 * 
	 * @return
	 */
	public static StateListDrawable createCheckboxDrawable() {
		// The unchecked box is a 20 dp white square with a 1 px gray border. The same instance is
		// also the bottom layer of the checked state.
		GradientDrawable normalShape = new GradientDrawable();
		normalShape.setStroke(1, Color.GRAY);
		normalShape.setColor(Color.WHITE);
		normalShape.setCornerRadius(0.5f);
		normalShape.setSize(DrawableUtil.dpToPx(20), DrawableUtil.dpToPx(20));
		normalShape.setBounds(0, 0, 0, 0);

		// The tick image comes from the app's assets and is layered on top of the box, so the
		// checked state shows the box with the tick drawn over it.
		Bitmap tick = HtmlUtils.loadAssetBitmap(ToastUtil.getContext(),
				"ucgamesdk/images/uc_agreetick.png");
		Drawable pressedDrawable = HtmlUtils.toDrawable(tick);
		LayerDrawable pressedShape = new LayerDrawable(new Drawable[] {
				normalShape, pressedDrawable });

		StateListDrawable shapes = new StateListDrawable();
		// Checked is added first, so a checked view gets the layered tick and any other view falls
		// through to the plain box.
		shapes.addState(new int[] { android.R.attr.state_checked },
				pressedShape);
		shapes.addState(new int[] { -android.R.attr.state_checked }, normalShape);
		return shapes;
	}

	/**
	 * 生成按钮背景，API 17以下带点击状态
	 */
	public static Drawable createButtonDrawable(int normal, int pressed,
			int borderColor, int height) {
		// The width is 1.5 times the height, truncated, so a height of 45 gives a width of 67.
		Drawable normalDrawable = createCustomDrawable((int) (height * 1.5),
				height, normal, borderColor);
		Drawable pressedDrawable;
		// Below API 17 the result is a pressed selector. From API 17 on only the normal drawable
		// is returned, and the pressed color goes unused.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
			pressedDrawable = createCustomDrawable((int) (height * 1.5), height,
					pressed, borderColor);
			StateListDrawable buttonDrawable = new StateListDrawable();
			buttonDrawable.addState(new int[] { -android.R.attr.state_pressed },
					normalDrawable);
			buttonDrawable.addState(new int[] { android.R.attr.state_pressed },
					pressedDrawable);
			return buttonDrawable;
		}
		else {
			return normalDrawable;
		}
		
	}

	/**
	 * 用矩阵的方式将Drawable旋转180度
	 * 
	 * @param srcDrawalbe
	 * @return
	 */
	public static Drawable rotateDrawable(Drawable srcDrawalbe) {
		Drawable drawable = null;
		Matrix matrix = new Matrix(); // 创建操作图片用的Matrix对象
		matrix.setRotate(180);
		// The source is first rendered into a bitmap at its intrinsic size through toBitmap, so
		// the same positive-size rule applies here.
		Bitmap img = toBitmap(srcDrawalbe);
		Bitmap img2 = Bitmap.createBitmap(img, 0, 0, img.getWidth(),
				img.getHeight(), matrix, true); // 将原始图片按照矩阵中所设置的参数进行变化，返回一个新的Bitmap对象。即旋转之后的图片。
		drawable = new BitmapDrawable(img2);
		return drawable;
	}

	/**
	 * 创建焦点状态图
	 * 
	 * @param default_drawable
	 * @param focus_drawable
	 * @return
	 */
	public static Drawable createFocusDrawable(Drawable default_drawable,
			Drawable focus_drawable) {
		StateListDrawable fbdrawable = new StateListDrawable();
		// The first matching entry wins, so a focused or pressed view shows focus_drawable and any
		// other enabled view shows default_drawable. A disabled view that is neither focused nor
		// pressed matches none of the three entries.
		fbdrawable.addState(new int[] { android.R.attr.state_focused },
				focus_drawable);// 焦点
		fbdrawable.addState(new int[] { android.R.attr.state_pressed },
				focus_drawable);// 点击
		fbdrawable.addState(new int[] { android.R.attr.state_enabled },
				default_drawable);// 默认
		return fbdrawable;
	}

	/**
	 * 
	 * 读取Rex资源
	 * 
	 */
	public static Drawable loadNiceDrawable(String fileName) {
		InputStream inputStream = null;
		Drawable drawable = null;
		try {
			inputStream = RexConfCtrl
					.openRexProjFile(fileName);
			Rect rect = new Rect();
			// The rect receives the image's nine-patch padding and is passed on only when a chunk
			// is present.
			Bitmap bmp = BitmapFactory.decodeStream(inputStream, rect, null);
			byte[] chunk = bmp.getNinePatchChunk();
			// An image with no nine-patch chunk is shown as a plain bitmap, while one with a chunk
			// stretches by its patch data.
			if (chunk == null) {
				drawable = new BitmapDrawable(bmp);
			} else {
				drawable = new NinePatchDrawable(GlobalVars.context
						.getResources(), bmp, chunk, rect, null);
			}
		} catch (IOException e) {
			// IOException and any other exception, including the one thrown when decoding yields
			// no bitmap, are reported the same way and leave the result null.
			Logger.report(TAG, "getNiceDrawableFromName", "io", "failed read file "
					+ fileName, e, 3, "core_4.0.6");
		} catch (Exception e) {
			Logger.report(TAG, "getNiceDrawableFromName", "io", "failed read file "
					+ fileName, e, 3, "core_4.0.6");
		}

		return drawable;
	}

}
