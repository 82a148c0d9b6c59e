package cn.uc.gamesdk.core.view.drawable;

import android.graphics.drawable.Drawable;

import cn.uc.gamesdk.core.view.widget.controls.RoundShapeDrawable;

/**
 * Builds a rounded button background of width by height px with an ARGB fill and stroke colour.
 * The result is a nine-patch that stretches in its middle, so the round ends keep their shape
 * on wider buttons.
 */
public class ButtonDrawableBuilder {
	private final int width;
	private final int height;
	private final int fillColor;
	private final int strokeColor;

	public ButtonDrawableBuilder(int width, int height, int fillColor, int strokeColor) {
		this.width = width;
		this.height = height;
		this.fillColor = fillColor;
		this.strokeColor = strokeColor;
	}

	public Drawable build() {
		RoundShapeDrawable shape = new RoundShapeDrawable(width, height, height / 2, RoundShapeDrawable.STYLE_FILL);
		shape.setFillColor(toColorString(fillColor));
		shape.setStrokeColor(toColorString(strokeColor));
		return shape.toNinePatchDrawable();
	}

	/**
	 * An ARGB int as "#aarrggbb".
	 */
	private static String toColorString(int color) {
		return String.format("#%08x", color);
	}
}
