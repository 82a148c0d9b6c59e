/*
 * Lazily created singleton that turns a style id into a two-state pill drawable. It looks up the
 * style's colors in a SparseArray and builds one stroke-only and one filled RoundShapeDrawable.
 * Both are converted to nine-patch drawables and passed to WidgetDrawableUtil.createStateDrawable,
 * normal first and pressed second. Only TYPE_DEFAULT is registered.
 */
package cn.uc.gamesdk.core.view.widget.controls;

import android.graphics.drawable.Drawable;
import android.util.SparseArray;

import cn.uc.gamesdk.core.view.widget.util.WidgetDrawableUtil;
import cn.uc.gamesdk.lib.log.Logger;

public class RoundDrawableFactory {
	private final static String LOG_TAG = null;
	public static final int TYPE_DEFAULT = 1;
	private static RoundDrawableFactory instance;

	/**
	 * Maps a style type to its colors; it is filled once in the private constructor.
	 */
	private final SparseArray<ColorConfig> styles = new SparseArray<ColorConfig>();

	public class ColorConfig {
		public String normalStrokeColor;
		public String pressedStrokeColor;
		public String normalFillColor;
		public String pressedFillColor;
	}

	private RoundDrawableFactory() {
		ColorConfig config = new ColorConfig();
		config.normalStrokeColor = "#88ffffff";
		config.pressedStrokeColor = "#88ffffff";
		config.normalFillColor = "#00888888";
		config.pressedFillColor = "#ff888888";
		styles.put(TYPE_DEFAULT, config);
	}

	public static synchronized RoundDrawableFactory getInstance() {
		if (instance == null) {
			instance = new RoundDrawableFactory();
		}
		return instance;
	}

	public Drawable createRoundDrawable(int width, int height, int type) {
		Drawable result = null;
		// An unknown type is logged and the method returns null, so callers must handle a missing
		// drawable.
		ColorConfig config = styles.get(type);
		if (config == null) {
			Logger.error(LOG_TAG, "genRoundDrawable", "无效type:" + type);
		} else {
			// 普通状态
			RoundShapeDrawable normalDrawable = new RoundShapeDrawable(width,
					height, height / 2, RoundShapeDrawable.STYLE_STROKE);
			normalDrawable.setStrokeColor(config.normalStrokeColor);
			normalDrawable.setFillColor(config.normalFillColor);

			// 按压状态
			RoundShapeDrawable pressedDrawable = new RoundShapeDrawable(width,
					height, height / 2, RoundShapeDrawable.STYLE_FILL);
			pressedDrawable.setStrokeColor(config.pressedStrokeColor);
			pressedDrawable.setFillColor(config.pressedFillColor);

			result = WidgetDrawableUtil.createStateDrawable(
					normalDrawable.toNinePatchDrawable(),
					pressedDrawable.toNinePatchDrawable());
		}
		return result;
	}
}
