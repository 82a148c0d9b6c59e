/*
 * A horizontal bar from 0 to 100 whose progress part is a flat rectangle in the configured colour,
 * clipped horizontally, over a solid background colour from the same config.
 */
package cn.uc.gamesdk.core.view.widget.controls;

import android.content.Context;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.widget.ProgressBar;

import cn.uc.gamesdk.core.view.widget.config.ProgressBarConfig;
import cn.uc.gamesdk.lib.util.ColorUtils;

public class CustomProgressBar extends ProgressBar {
	private static final String tag = CustomProgressBar.class.getSimpleName();

	private ProgressBarConfig config;
	
	public CustomProgressBar(Context context, ProgressBarConfig config) {
		super(context, null, android.R.drawable.progress_horizontal);
		this.config = config;
		this.setIndeterminate(false);
		this.setProgressDrawable(createProgressDrawable());
		this.setMax(100);
		this.setBackgroundColor(ColorUtils.parseColor(config.backgroundColor));
	}

	/**
	 * ProgressBar sets this drawable's level from the progress, scaled to 0..10000. With max 100,
	 * progress 40 gives level 4000, and the clip shows 40% of the width. A corner radius of 0
	 * keeps the edges square.
	 */
	private LayerDrawable createProgressDrawable() {
		GradientDrawable shapeDrawable = new GradientDrawable();
		shapeDrawable.setCornerRadius(0);
		shapeDrawable.setColor(ColorUtils.parseColor(config.progressColor));
		Drawable[] drawables = new Drawable[1];
		ClipDrawable clipDrawable = new ClipDrawable(shapeDrawable,
				2, ClipDrawable.HORIZONTAL);
		drawables[0] = clipDrawable;
		return new LayerDrawable(drawables);
	}

}
