/*
 * Shows a status text beside a spinning button while something is fetched, then puts either an
 * image or a failure message in the text slot. applyConfig builds the row and stores the config
 * whose button background paths startLoading and showResult read, so it must run first. The
 * TextView and button are created in the constructor but only attached there, and each view can
 * have one parent, so applyConfig runs once. startLoading creates the rotation that showResult
 * cancels, so showResult expects a startLoading before it.
 */
package cn.uc.gamesdk.core.view.widget.controls;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.uc.gamesdk.core.view.widget.config.CaptchaWidgetConfig;
import cn.uc.gamesdk.core.view.widget.util.WidgetDrawableUtil;
import cn.uc.gamesdk.lib.util.ColorUtils;
import cn.uc.gamesdk.lib.util.DimenUtils;

public class CaptchaWidget extends LinearLayout {
	private static final String tag = CaptchaWidget.class.getSimpleName();

	private Context context;

	private RotateAnimation rotateAnimation;

	private TextView statusText;
	private ButtonWidget sendButton;

	private CaptchaWidgetConfig config;

	@SuppressLint("NewApi")
	public CaptchaWidget(Context context) {
		super(context);
		this.context = context;
		// The SDK guard keeps setLayerType off older platforms; on newer ones this view is drawn
		// through a software layer.
		if (Build.VERSION.SDK_INT >= 14) {
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}

		statusText = new TextView(this.context);
		sendButton = new ButtonWidget(this.context);
	}

	private void startRotation() {
		// Pivots of 0.5 relative to self spin the button around its own centre. A repeat count of
		// -1 (INFINITE) keeps it turning until cancel(). 1500 ms per turn with a linear
		// interpolator gives a steady 360 / 1.5 = 240 degrees per second. Each call builds a new
		// animation and replaces the field.
		rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF,
				0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		rotateAnimation.setDuration(1500);
		rotateAnimation.setStartOffset(-1);
		rotateAnimation.setRepeatCount(-1);
		rotateAnimation.setInterpolator(new LinearInterpolator());
		sendButton.setAnimation(rotateAnimation);
		rotateAnimation.start();
	}

	public void startLoading() {
		// Disabled so the fetch cannot be started again while it spins; the focus background marks
		// the busy state.
		sendButton.setEnabled(false);

		sendButton.setBackgroundDrawable(WidgetDrawableUtil.loadResourceDrawable(context, config.buttonConfig.bgFocusPath));
		startRotation();

		// The background is cleared so a previously shown image does not stay behind the "获取中"
		// (fetching) text.
		statusText.setBackgroundDrawable(null);
		statusText.setText("获取中");
	}

	public void showResult(Drawable drawable) {
		// A null drawable means the fetch failed, and the slot shows "获取失败" (fetch failed).
		// Otherwise the text is emptied and the image becomes the slot's background.
		if (drawable == null) {
			statusText.setBackgroundDrawable(null);
			statusText.setText("获取失败");
		} else {
			statusText.setText("");
			statusText.setBackgroundDrawable(drawable);
		}

		// Stop the spin, restore the normal background and re-enable the button so another fetch
		// can start.
		rotateAnimation.cancel();
		sendButton.setBackgroundDrawable(WidgetDrawableUtil.loadResourceDrawable(context, config.buttonConfig.bgNormalPath));
		sendButton.setEnabled(true);
	}

	public void applyConfig(CaptchaWidgetConfig config) {
		this.config = config;

		LinearLayout container = new LinearLayout(context);
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		p.gravity = Gravity.CENTER_VERTICAL;

		// The slot reads "获取中" (fetching) until the first showResult.
		statusText.setText("获取中");
		statusText.setTextColor(ColorUtils.parseColor(this.config.textConfig.textColor));
		statusText.setTextSize(DimenUtils.scaleTextSize(this.config.textConfig.textSize, DimenUtils.getScale()));
		statusText.setBackgroundDrawable(null);
		statusText.setPadding(10, 0, 0, 0);
		statusText.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);

		// The state background pairs the normal and focus paths; startLoading and showResult later
		// set one fixed drawable over it.
		WidgetDrawableUtil.setStateBackground(sendButton, this.config.buttonConfig.bgNormalPath, this.config.buttonConfig.bgFocusPath);

		// The text slot has a fixed width from config and the full row height; the button below
		// gets a fixed size and sits right, vertically centred.
		LinearLayout.LayoutParams textLayoutParams = new LinearLayout.LayoutParams(this.config.textConfig.width, ViewGroup.LayoutParams.MATCH_PARENT);
		textLayoutParams.leftMargin = this.config.textConfig.leftMargin;
		textLayoutParams.topMargin = this.config.textConfig.topMargin;
		textLayoutParams.rightMargin = this.config.textConfig.rightMargin;
		textLayoutParams.bottomMargin = this.config.textConfig.bottomMargin;
		container.addView(statusText, textLayoutParams);

		LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(this.config.buttonConfig.width, this.config.buttonConfig.height);
		buttonLayoutParams.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
		buttonLayoutParams.leftMargin = this.config.buttonConfig.leftMargin;
		buttonLayoutParams.rightMargin = this.config.buttonConfig.rightMargin;
		sendButton.setGravity(Gravity.CENTER);
		container.addView(sendButton, buttonLayoutParams);
		// A non-clickable button does not consume touches, so taps pass up to this widget's
		// parents.
		sendButton.setClickable(false);

		addView(container, p);
	}
}
