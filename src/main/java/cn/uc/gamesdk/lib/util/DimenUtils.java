/*
 * Converts layout sizes through the DisplayMetrics of a given Context, or of GlobalVars.context
 * when none is passed, so that global must be set before the context-free methods run. There are
 * three conversions: dp to px by density with rounding; design units to px by screen short side /
 * 480; and text sizes, divided by or multiplied by a factor. Most public names are aliases that
 * delegate to dipToPx, scale, pxToSp or scaleTextSize.
 */
package cn.uc.gamesdk.lib.util;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

import cn.uc.gamesdk.lib.global.GlobalVars;

/**
 * 尺寸换算工具。
 * <ul>
 * <li>dp → px：按屏幕密度换算（不带 Context 的方法使用全局应用 Context）；</li>
 * <li>设计单位 → px：界面配置中的尺寸以短边 480 单位的设计稿为准，按 屏幕短边像素 / 480 缩放，0 和负数（如
 * MATCH_PARENT）原样返回；</li>
 * <li>字号：px 除以系数得到 setTextSize 用的值，或乘以系数放大。</li>
 * </ul>
 */
public class DimenUtils {

	/** 设计稿短边的单位数 */
	private static final float BASE_SHORT_SIDE = 480f;

	// ---- dp → px

	public static int dipToPx(int dp) {
		// Uses the metrics of the global application context rather than those of any activity.
		return toPx(metrics(), dp);
	}

	public static int dipToPx(Context context, int dp) {
		return toPx(metrics(context), dp);
	}

	public static int dpToPx(int dp) {
		return dipToPx(dp);
	}

	public static int dpToPx(Context context, int dp) {
		return dipToPx(context, dp);
	}

	public static int dip2px(int dp) {
		return dipToPx(dp);
	}

	public static int dip2px(Context context, int dp) {
		return dipToPx(context, dp);
	}

	public static int dp2px(int dp) {
		return dipToPx(dp);
	}

	public static int dp(int dp) {
		return dipToPx(dp);
	}

	public static int toPixels(int dp) {
		return dipToPx(dp);
	}

	public static int toPixels(Context context, int dp) {
		return dipToPx(context, dp);
	}

	public static int dipToPxWithContext(Context context, int dp) {
		return dipToPx(context, dp);
	}

	public static int dipToPxInContext(Context context, int dp) {
		return dipToPx(context, dp);
	}

	public static int dimenToPx(Context context, int dp) {
		return dipToPx(context, dp);
	}

	// ---- 设计单位 → px

	/**
	 * 设计单位按屏幕缩放为 px；0 和负数原样返回
	 */
	public static int scale(int value) {
		return scale(value, getScale());
	}

	/**
	 * value 乘以 factor 后四舍五入；0 和负数原样返回
	 */
	public static int scale(int value, float factor) {
		if (value <= 0) {
			return value;
		}
		// With a 720x1280 screen the factor is 720 / 480 = 1.5, so 100 units become 150 px, and 3
		// units become 4.5, which rounds to 5.
		return Math.round(value * factor);
	}

	public static int adaptResolution(int value) {
		return scale(value);
	}

	public static int adaptSize(int value) {
		return scale(value);
	}

	public static int scaleSize(int value) {
		return scale(value);
	}

	public static int scaleByScreen(int value) {
		return scale(value);
	}

	public static int getPx(int value) {
		return scale(value);
	}

	public static int px(int value) {
		return scale(value);
	}

	// ---- 字号

	/**
	 * px 除以 factor（如密度），得到 setTextSize 使用的值
	 */
	public static float pxToSp(int px, float factor) {
		// Plain float division with no rounding, so the result can be fractional.
		return px / factor;
	}

	public static float px2sp(int px, float factor) {
		return pxToSp(px, factor);
	}

	public static float toTextSize(int px, float factor) {
		return pxToSp(px, factor);
	}

	public static float toSpSize(int px, float factor) {
		return pxToSp(px, factor);
	}

	/**
	 * size 乘以 factor 后四舍五入
	 */
	public static int scaleTextSize(int size, float factor) {
		// Unlike scale, this has no sign check, so zero and negative sizes are multiplied too.
		return Math.round(size * factor);
	}

	public static int scaleSize(int size, float factor) {
		return scaleTextSize(size, factor);
	}

	public static int adaptTextSize(int size, float factor) {
		return scaleTextSize(size, factor);
	}

	/**
	 * sp 按 context 的 scaledDensity 换算为 px
	 */
	public static float spToPx(Context context, int sp) {
		return spToPx(sp, metrics(context).scaledDensity);
	}

	public static float spToPx(float sp, float scaledDensity) {
		return sp * scaledDensity;
	}

	/**
	 * 设计单位的字号换算为 setTextSize 使用的 sp 值
	 */
	public static float sp(int value) {
		// First scales design units to px, then divides by scaledDensity so that setTextSize in sp
		// draws about that many pixels. At factor 1.5, 24 units become 36 px; with scaledDensity 2
		// that is 18.
		return pxToSp(scale(value), getTextScale());
	}

	public static float getTextSize(int value) {
		return sp(value);
	}

	// ---- 系数与屏幕

	public static float getDensity() {
		return metrics().density;
	}

	public static float getScreenDensity() {
		return getDensity();
	}

	public static float getScreenDensityRatio() {
		return getDensity();
	}

	/**
	 * 字体缩放密度（scaledDensity）
	 */
	public static float getTextScale() {
		return metrics().scaledDensity;
	}

	/**
	 * 设计单位的缩放系数：屏幕短边像素 / 480
	 */
	public static float getScale() {
		DisplayMetrics dm = metrics();
		// Uses the smaller side, so the factor stays the same in portrait and landscape. For
		// 1080x1920 it is 1080 / 480 = 2.25.
		return Math.min(dm.widthPixels, dm.heightPixels) / BASE_SHORT_SIDE;
	}

	public static float getScreenScale() {
		return getScale();
	}

	public static float getScaleFactor() {
		return getScale();
	}

	public static int getScreenWidth() {
		return metrics().widthPixels;
	}

	public static int getScreenHeight() {
		return metrics().heightPixels;
	}

	public static boolean isPortrait() {
		// Reads the current configuration, so both isPortrait and isLandscape return false for any
		// other orientation value.
		return GlobalVars.context.getResources().getConfiguration().orientation
				== Configuration.ORIENTATION_PORTRAIT;
	}

	public static boolean isLandscape() {
		return GlobalVars.context.getResources().getConfiguration().orientation
				== Configuration.ORIENTATION_LANDSCAPE;
	}

	private static DisplayMetrics metrics() {
		return metrics(GlobalVars.context);
	}

	private static DisplayMetrics metrics(Context context) {
		return context.getResources().getDisplayMetrics();
	}

	private static int toPx(DisplayMetrics dm, int dp) {
		// Adding 0.5 before the cast rounds positive values to the nearest integer: 3dp at density
		// 1.5 is 4.5 + 0.5 = 5. The cast truncates toward zero, so -3dp gives -4.
		return (int) (dp * dm.density + 0.5f);
	}
}
