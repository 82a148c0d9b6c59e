package cn.uc.gamesdk.core.view.floater;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.uc.gamesdk.core.view.DrawableUtil;
import cn.uc.gamesdk.lib.log.Logger;
import cn.uc.gamesdk.lib.model.ui.menu.HiddenAreaConfig;
import cn.uc.gamesdk.lib.util.ColorUtils;

/**
 * The "drag here to hide" target shown at the bottom centre of the screen while the floating
 * button is dragged: a window with an icon and a message, sized and skinned by HiddenAreaConfig
 * (sizes in dip). It switches to the pressed icon and colour while the button is over it.
 */
public class HiddenArea {
	private static final String TAG = "HiddenArea";

	private WindowManager windowManager;
	private WindowManager.LayoutParams params;
	private HiddenAreaConfig config;
	private LinearLayout root;
	private ImageView icon;
	private TextView message;
	private boolean added = false;
	private boolean highlighted = false;

	public HiddenArea() {
	}

	/**
	 * Builds the window content for the activity; nothing is shown until setVisible(true).
	 */
	public void init(Activity activity, HiddenAreaConfig config) {
		this.config = config != null ? config : new HiddenAreaConfig();
		windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);

		params = new WindowManager.LayoutParams(DrawableUtil.dipToPx(this.config.getWidth()),
				DrawableUtil.dipToPx(this.config.getHeight()), WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
				PixelFormat.TRANSLUCENT);
		params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;

		root = new LinearLayout(activity);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setGravity(Gravity.CENTER);
		Drawable bg = loadDrawable(this.config.getBackground());
		if (bg != null) {
			root.setBackgroundDrawable(bg);
		}

		icon = new ImageView(activity);
		icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
		root.addView(icon, new LinearLayout.LayoutParams(DrawableUtil.dipToPx(this.config.getHiddenBtWidth()),
				DrawableUtil.dipToPx(this.config.getHiddenBtHeight())));

		message = new TextView(activity);
		message.setGravity(Gravity.CENTER);
		message.setText(this.config.getMsg());
		if (this.config.getTextSize() > 0) {
			message.setTextSize(TypedValue.COMPLEX_UNIT_SP, this.config.getTextSize());
		}
		LinearLayout.LayoutParams msgParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		msgParams.topMargin = DrawableUtil.dipToPx(this.config.getMsgMarginTop());
		msgParams.bottomMargin = DrawableUtil.dipToPx(this.config.getMsgMarginBottom());
		root.addView(message, msgParams);

		highlighted = true;
		unhighlight();
	}

	/**
	 * Shows the area (adding its window the first time) or hides it.
	 */
	public void setVisible(boolean visible) {
		if (root == null) {
			return;
		}
		if (visible) {
			root.setVisibility(View.VISIBLE);
			if (!added) {
				try {
					windowManager.addView(root, params);
					added = true;
				} catch (Exception e) {
					Logger.error(TAG, "setVisible", "隐藏区域窗口添加失败", e);
				}
			}
		} else {
			root.setVisibility(View.GONE);
		}
	}

	/**
	 * The area in the coordinates of the button's window (below the status bar), in px:
	 * {left, right, top}.
	 */
	public int[] computeBounds(int screenWidth, int screenHeight, int statusBarHeight) {
		int width = params != null ? params.width : 0;
		int height = params != null ? params.height : 0;
		int left = (screenWidth - width) / 2;
		int right = left + width;
		int top = screenHeight - statusBarHeight - height;
		return new int[] { left, right, top };
	}

	/**
	 * Shows the pressed icon and text colour.
	 */
	public void highlight() {
		if (root == null || highlighted) {
			return;
		}
		highlighted = true;
		applyLook(config.getHiddenIconPress(), config.getTextColorPress());
	}

	/**
	 * Shows the normal icon and text colour.
	 */
	public void unhighlight() {
		if (root == null || !highlighted) {
			return;
		}
		highlighted = false;
		applyLook(config.getHiddenIcon(), config.getTextColor());
	}

	/**
	 * Removes the area's window.
	 */
	public void hide() {
		if (added) {
			try {
				windowManager.removeViewImmediate(root);
			} catch (Exception e) {
				Logger.error(TAG, "hide", "隐藏区域窗口移除失败", e);
			}
			added = false;
		}
	}

	private void applyLook(String iconName, String textColor) {
		Drawable d = loadDrawable(iconName);
		if (d != null) {
			icon.setImageDrawable(d);
		}
		if (textColor != null && textColor.length() > 0) {
			message.setTextColor(ColorUtils.parseColor(textColor));
		}
	}

	private static Drawable loadDrawable(String fileName) {
		if (fileName == null || fileName.length() == 0) {
			return null;
		}
		return DrawableUtil.getNiceDrawable(fileName);
	}
}
