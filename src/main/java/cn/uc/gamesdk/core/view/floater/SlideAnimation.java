package cn.uc.gamesdk.core.view.floater;

import android.graphics.drawable.Drawable;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import cn.uc.gamesdk.core.view.DrawableUtil;
import cn.uc.gamesdk.lib.model.ui.menu.FloatButtonConfig;

/**
 * "Move to the side": tucks a docked floating button half past the screen edge it is docked
 * on. While it moves it shows the side's first slide icon (A), and once tucked the second (B).
 * With animation disabled it jumps straight to the tucked state. reset() brings the button back
 * with its normal icon.
 */
public class SlideAnimation {
	/**
	 * Long enough to be seen as a move, short enough that the tucked icon shows soon after.
	 */
	private static final int SLIDE_DURATION_MS = 300;

	private final FloatButton button;
	private final FloatButtonConfig config;
	private final boolean animationDisabled;
	private Animation animation;

	public SlideAnimation(FloatButton button, FloatButtonConfig config, boolean animationDisabled) {
		this.button = button;
		this.config = config;
		this.animationDisabled = animationDisabled;
	}

	/**
	 * @param toRightSide true to tuck past the right edge, false for the left one
	 */
	public void startSlide(boolean toRightSide) {
		final String iconA = toRightSide ? config.getSlideIconRightA() : config.getSlideIconLeftA();
		final String iconB = toRightSide ? config.getSlideIconRightB() : config.getSlideIconLeftB();
		// Before the first layout getWidth() is 0, so the measured width is used. If both are 0,
		// dx is 0 and the button stays where it is.
		int width = button.getWidth() > 0 ? button.getWidth() : button.getMeasuredWidth();
		// A 120 px wide button moves 60 px, so half of it stays on screen.
		float dx = toRightSide ? width / 2f : -width / 2f;

		animation = new TranslateAnimation(0, dx, 0, 0);
		// Keeps the button at the tucked offset once the slide ends. Without it the button would
		// spring back.
		animation.setFillAfter(true);
		if (animationDisabled) {
			animation.setDuration(0);
			setIcon(iconB);
		} else {
			animation.setDuration(SLIDE_DURATION_MS);
			setIcon(iconA);
			animation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation a) {
				}

				@Override
				public void onAnimationRepeat(Animation a) {
				}

				@Override
				public void onAnimationEnd(Animation a) {
					// Only the slide still in place switches to the tucked icon.
					if (a == animation) {
						setIcon(iconB);
					}
				}
			});
		}
		button.startAnimation(animation);
	}

	/**
	 * Restores the button's position and its normal icon.
	 */
	public void reset() {
		if (animation != null) {
			Animation a = animation;
			// Cleared before cancel(). If cancelling ends the animation, the listener no longer
			// matches and leaves the icon alone.
			animation = null;
			a.cancel();
			button.clearAnimation();
			button.showNormal();
		}
	}

	private void setIcon(String fileName) {
		// A missing icon name keeps the current icon.
		if (fileName == null || fileName.length() == 0) {
			return;
		}
		Drawable d = DrawableUtil.getDrawableByFileName(fileName);
		if (d != null) {
			button.setImageDrawable(d);
		}
	}
}
