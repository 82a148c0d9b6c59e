package cn.uc.gamesdk.core.view.floater;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import cn.uc.gamesdk.core.view.DrawableUtil;
import cn.uc.gamesdk.lib.model.ui.menu.FloatButtonConfig;

/**
 * The floating-menu button: an image drawn from the config's icons, which owns the unread badge.
 * It starts with the default icon and returns to the normal icon when the menu closes.
 */
public class FloatButton extends ImageView {
	private final FloatButtonConfig config;
	private BubbleView bubble;
	private int bubbleCount = 0;

	public FloatButton(Context context, FloatButtonConfig config) {
		super(context);
		this.config = config;
		setScaleType(ImageView.ScaleType.FIT_CENTER);
		if (!setIcon(config.getDefaultIcon())) {
			setIcon(config.getNormalIcon());
		}
	}

	/**
	 * Shows the named icon; returns false when the name is empty or the image cannot be loaded.
	 */
	private boolean setIcon(String fileName) {
		if (fileName == null || fileName.length() == 0) {
			return false;
		}
		Drawable d = DrawableUtil.getDrawableByFileName(fileName);
		if (d == null) {
			return false;
		}
		setImageDrawable(d);
		return true;
	}

	public void setBubble(BubbleView bubble) {
		this.bubble = bubble;
		bubble.setCount(bubbleCount);
	}

	/**
	 * Sets the number the badge shows; updateBubblePosition shows it.
	 */
	public void setBubbleCount(int count) {
		bubbleCount = count;
		if (bubble != null) {
			bubble.setCount(count);
		}
	}

	/**
	 * Lays the badge out again over the button and shows it while the count is above 0.
	 */
	public void updateBubblePosition() {
		if (bubble == null) {
			return;
		}
		if (bubbleCount > 0) {
			bubble.show();
			bubble.requestLayout();
		} else {
			bubble.hide();
		}
	}

	public void hideBubble() {
		if (bubble != null) {
			bubble.hide();
		}
	}

	/**
	 * Returns to the normal (collapsed) icon.
	 */
	public void showNormal() {
		if (!setIcon(config.getNormalIcon())) {
			setIcon(config.getDefaultIcon());
		}
	}
}
