package cn.uc.gamesdk.core.view.floater;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

/**
 * Fades the floating button: start() lowers the target's opacity to the given alpha over the
 * given time and keeps it there; stop() cancels the fade and restores full opacity.
 */
public class FlingAnimator {
	private final View target;
	private final float alpha;
	private final int durationMs;
	private Animation animation;

	public FlingAnimator(View target, float alpha, int durationMs) {
		this.target = target;
		this.alpha = alpha;
		this.durationMs = durationMs;
	}

	public void start() {
		animation = new AlphaAnimation(1f, alpha);
		animation.setDuration(durationMs);
		animation.setFillAfter(true);
		target.startAnimation(animation);
	}

	public void stop() {
		if (animation != null) {
			animation.cancel();
			animation = null;
			target.clearAnimation();
		}
	}
}
