/*
 * Static helpers that build Android drawables in code: density-to-pixel conversion, rendering a
 * drawable into a bitmap, loading images from project files through RexConfCtrl (with nine-patch
 * detection), rounded colour fills with a border, state-list selectors and 180-degree rotations.
 * Nothing is cached between calls. Each call builds new objects from its arguments plus an
 * application context. That context comes from GlobalVars.context or ToastUtil.getAppContext(), so
 * these must be set before any method runs.
 */
package cn.uc.gamesdk.core.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.graphics.drawable.StateListDrawable;

import cn.uc.gamesdk.core.config.RexConfCtrl;
import cn.uc.gamesdk.core.view.drawable.ButtonDrawableBuilder;
import cn.uc.gamesdk.lib.common.ToastUtil;
import cn.uc.gamesdk.lib.log.Logger;
import cn.uc.gamesdk.lib.global.GlobalVars;
import cn.uc.gamesdk.lib.util.HtmlUtils;
import cn.uc.gamesdk.lib.util.IoUtil;

import java.io.IOException;
import java.io.InputStream;

public class DrawableUtil {

	private static final String TAG = "DrawableUtil";

	/**
	 * Multiplies by densityDpi/160, so on a 320 dpi screen a value of 10 becomes 20.
	 */
	public static float scaleByDensity(float value) {
		return GlobalVars.context.getResources().getDisplayMetrics().densityDpi /160f * value;
	}

	public static int dipToPx(int dip) {
		// Uses ToastUtil's application context rather than GlobalVars.context. The 0.5 rounds to
		// the nearest pixel: 20 dip at density 1.5 gives 30.5, which truncates to 30.
		float scale = ToastUtil.getAppContext().getResources().getDisplayMetrics().density;
		return (int) (dip * scale + 0.5f);
	}

	/**
	 * Renders at the drawable's intrinsic size, so the drawable needs a positive intrinsic width
	 * and height. Bitmap.createBitmap rejects zero or negative sizes, such as the -1 reported by a
	 * drawable with no size set.
	 */
	public static Bitmap drawableToBitmap(Drawable drawable) {
		int width = drawable.getIntrinsicWidth();
		int height = drawable.getIntrinsicHeight();
		// Non-opaque drawables get ARGB_8888 so transparency survives. Opaque ones use the smaller
		// 16-bit RGB_565 format.
		Bitmap bitmap = Bitmap.createBitmap(
				width, height,
				drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888	: Bitmap.Config.RGB_565
				);
		Canvas canvas = new Canvas(bitmap);
		// This changes the caller's drawable bounds as a side effect.
		drawable.setBounds(0, 0, width, height);
		drawable.draw(canvas);
		return bitmap;
	}

	@SuppressLint("NewApi")
	public static BitmapDrawable getDrawableByFileName(String filename) {
		BitmapDrawable out = null;
		Context context = GlobalVars.context;
		InputStream is = null;

		try {
			is = RexConfCtrl.openRexProjFile(filename);
			out = new BitmapDrawable(context.getResources(), is);
		} catch (IOException e) {
			Logger.logError(TAG, "getDrawableByFileName", e.getMessage());
		} finally {
			IoUtil.closeQuietly(is);
		}
		return out;
	}

	/**
	 * 创建一个带底色及边框的Drawable
	 */
	public static Drawable createGradientDrawable(int color, int strokeColor) {
		GradientDrawable gradientDrawable = new GradientDrawable(
				GradientDrawable.Orientation.BOTTOM_TOP, new int[] { color,color});
		// 设置圆角的半径
		gradientDrawable.setCornerRadius(8);
		// 设置边框的线宽，与颜色
		gradientDrawable.setStroke(1, strokeColor);
		return gradientDrawable;
	}

	/**
	 * Disabled shows the normal fill and pressed shows the pressed fill. An enabled, unpressed
	 * view falls through to the normal fill.
	 */
	public static Drawable createSelector(int color, int pressedColor, int strokeColor) {
		// Both fills share the stroke colour and corner radius, so only the fill changes on press.
		Drawable gradientDrawable = DrawableUtil.createGradientDrawable(color, strokeColor);
		Drawable pressedGradientDrawable = DrawableUtil.createGradientDrawable(pressedColor, strokeColor);
		StateListDrawable stateListDrawable = new StateListDrawable();
		// StateListDrawable uses the first entry that matches. A view that is disabled and pressed
		// therefore shows the normal fill, and the empty set at the end matches every remaining
		// state.
		stateListDrawable.addState(new int[] { -android.R.attr.state_enabled },gradientDrawable);
		stateListDrawable.addState(new int[] {android.R.attr.state_pressed }, pressedGradientDrawable);
		stateListDrawable.addState(new int[] {}, gradientDrawable);
		return stateListDrawable;
	}

	public static Drawable createButtonDrawable(int width, int height, int fillColor, int strokeColor) {
		ButtonDrawableBuilder buttonDrawableBuilder = new ButtonDrawableBuilder(width, height, fillColor, strokeColor);
		return buttonDrawableBuilder.build();
	}

	/**
	 * This has the same state order as the colour-based overload, with the normal drawable for
	 * the enabled, unpressed state.
	 */
	public static Drawable createSelector(Drawable des, Drawable pressedDes) {
		StateListDrawable stateListDrawable = new StateListDrawable();
		stateListDrawable.addState(new int[] { -android.R.attr.state_enabled },des);
		stateListDrawable.addState(new int[] {android.R.attr.state_pressed }, pressedDes);
		stateListDrawable.addState(new int[] {}, des);
		return stateListDrawable;
	}

	/**
	 * Decodes the whole stream, then turns the bitmap 180 degrees with filtering. The stream is
	 * not closed here, so the caller still owns it.
	 */
	public static Drawable createRotatedDrawable(InputStream is) {
		Matrix matrix = new Matrix();

		matrix.setRotate(180);
		Bitmap bitmap = BitmapFactory.decodeStream(is);
		Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		return new BitmapDrawable(rotatedBitmap);
	}

	/**
	 * Builds a 20 dip white square with a grey 1 px border. When checked, the tick image from
	 * assets is layered over the square. The tick is loaded again on each call.
	 */
	public static StateListDrawable createCheckBoxDrawable() {
		GradientDrawable drawable = new GradientDrawable();
		drawable.setStroke(1, Color.GRAY);
		drawable.setColor(Color.WHITE);
		drawable.setCornerRadius(0.5f);
		drawable.setSize(dipToPx(20), dipToPx(20));
		drawable.setBounds(0, 0, 0, 0);

		Bitmap bitmap = HtmlUtils.loadAssetBitmap(ToastUtil.getAppContext(), "ucgamesdk/images/uc_agreetick.png");
		LayerDrawable ld = new LayerDrawable(new Drawable[] {drawable, HtmlUtils.toDrawable(bitmap) });

		StateListDrawable d = new StateListDrawable();
		// Checked and unchecked together cover every state, so one of the two entries always
		// matches.
		d.addState(new int[] { android.R.attr.state_checked }, ld);
		d.addState(new int[] { -android.R.attr.state_checked }, drawable);
		return d;
	}

	public static Drawable createCompatButtonDrawable(int fillColor, int noEnablePressedColor, int strokeColor,int height) {
		Drawable drawable;
		// The width is always 1.5 times the height; for example, a height of 40 gives a width of
		// 60.
		int width = (int)(height * 1.5);
		drawable = DrawableUtil.createButtonDrawable(width, height, fillColor, strokeColor);
		// Below API 17 the button is wrapped in a selector that shows the second colour when
		// pressed. From API 17 on, the single button drawable is returned with no pressed variant.
		if(android.os.Build.VERSION.SDK_INT < 17){
			Drawable drawable2 = DrawableUtil.createButtonDrawable(
				width, 
				height, 
				noEnablePressedColor, 
				strokeColor
			);
			StateListDrawable stateListDrawable = new StateListDrawable();
			stateListDrawable.addState(new int[] { -android.R.attr.state_enabled }, drawable);
			stateListDrawable.addState(new int[] { android.R.attr.state_pressed }, drawable2);
			stateListDrawable.addState(new int[] {}, drawable);
			drawable = stateListDrawable;
		}
		return drawable;
	}

	/**
	 * Goes through drawableToBitmap, so it has the same intrinsic-size requirement, then flips the
	 * result 180 degrees.
	 */
	public static Drawable rotateDrawable(Drawable drawable) {
		Matrix matrix = new Matrix();
		matrix.setRotate(180);
		Bitmap bitmap = drawableToBitmap(drawable);
		Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		return new BitmapDrawable(rotatedBitmap);
	}

	/**
	 * Focused or pressed views show focusedDes, and other enabled views show des. A disabled view
	 * that is neither focused nor pressed matches no entry.
	 */
	public static Drawable createFocusSelector(Drawable des, Drawable focusedDes) {
		StateListDrawable stateListDrawable = new StateListDrawable();
		stateListDrawable.addState(new int[] { android.R.attr.state_focused },focusedDes);
		stateListDrawable.addState(new int[] { android.R.attr.state_pressed },focusedDes);
		stateListDrawable.addState(new int[] { android.R.attr.state_enabled },des);
		return stateListDrawable;
	}

	public static Drawable getNiceDrawable(String filename) {

		Drawable nicePafDraw = null;
		InputStream is = null;
		try {
			is = RexConfCtrl.openRexProjFile(filename);
			Rect rect = new Rect();
			// Besides decoding, this fills rect with the nine-patch padding, which the
			// NinePatchDrawable below needs.
			Bitmap b = BitmapFactory.decodeStream(is, rect, null);
			byte[] chunk = b.getNinePatchChunk();
			// A bitmap without a nine-patch chunk is a plain image and gets a BitmapDrawable.
			if (chunk == null) {
				nicePafDraw = new BitmapDrawable(b);
			} else {
				nicePafDraw = new NinePatchDrawable(GlobalVars.context.getResources(), b, chunk, rect, null);
			}
		} catch (IOException e) {
			Logger.logException(TAG, "getNiceDrawableFromName", "io", "failed read file " + filename, e, 3, "core_4.0.6");
			return null;
		} catch (Exception e) {
			Logger.logException(TAG, "getNiceDrawableFromName", "io", "failed read file " + filename, e, 3, "core_4.0.6");
			return null;
		} finally {
			IoUtil.closeQuietly(is);
		}

		return nicePafDraw;
	}

}
