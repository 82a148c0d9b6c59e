/*
 * A TextView whose background is a rounded drawable from the shared RoundDrawableFactory, sized by
 * the caller, with its text centred.
 */
package cn.uc.gamesdk.core.view.widget.controls;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.TextView;

import cn.uc.gamesdk.lib.util.DimenUtils;

public class RoundTextView extends TextView {

	public RoundTextView(Context context) {
		super(context);
	}

	public void setRoundBackground(int width, int height, int roundRadius) {
		RoundDrawableFactory f = RoundDrawableFactory.getInstance();
		// The drawable is built for the given numbers, so they should match the size the view is
		// laid out at.
		Drawable ndp = f.createRoundDrawable(width, height, roundRadius);
		this.setBackgroundDrawable(ndp);
		
		int margin = height / 2;
		margin = DimenUtils.dpToPx(margin);
		setGravity(Gravity.CENTER);
	}
}
