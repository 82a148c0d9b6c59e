/*
 * Ad panel element holding one ButtonWidget styled from the JSON node, with 9-patch background
 * images as the default. Clicks on the button are forwarded to the element so AdvElement's action
 * listener runs. A background that is not a 9-patch fixes the button's height to its width times
 * the background's aspect ratio.
 */
package cn.uc.gamesdk.core.view.advert;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import cn.uc.gamesdk.core.view.widget.config.ButtonConfig;
import cn.uc.gamesdk.core.view.widget.config.ConfigHelper;
import cn.uc.gamesdk.core.view.widget.controls.ButtonWidget;

import org.json.JSONObject;

/**
 * 广告面板的按钮
 */
public class ButtonElement extends AdvElement {

	ButtonWidget				button;

	private float				aspectRatio	= 1.0f;

	public ButtonElement(Context context, JSONObject element) {
		super(context, element);
		initButton(element);
	}

	private void initButton(JSONObject element) {
		button = new ButtonWidget(context);
		addView(button);
		config = new ButtonConfig(); // 新建自己的config对象，其中包含默认属性
		config = (ButtonConfig) config.parseJson(element, config);
		config.resolutionAdapt();
		// 设置默认样式和图片
		if (config.bgNormalPath == null) {
			config.bgNormalPath = "btn_normal.9.png";
			if (config.bgFocusPath == null) {
				config.bgFocusPath = "btn_pressed.9.png";
			}
		}
		button = (ButtonWidget) ConfigHelper.applyButtonConfig((ButtonConfig) config, button);
		// 根据背景图计算宽高比
		updateAspectRatio();
		// 为按钮增加点击事件
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps land on the inner button, so they are passed on to the listener AdvElement
				// set on this element.
				ButtonElement.this.performClick();
			}
		});
	}

	private void updateAspectRatio() {
		// 获取背景Drawable
		Drawable bgDrawable = button.getBackground();
		if (bgDrawable != null) {
			// Height over width, e.g. a 200x100 background gives 0.5; with no background the ratio
			// stays 1.
			aspectRatio = (float) bgDrawable.getIntrinsicHeight() / bgDrawable.getIntrinsicWidth();
		}

	}

	/**
	 * 重置按钮的布局参数，以config中的参数为准
	 */
	@Override
	public void refresh() {
		if (config != null) {
			button = (ButtonWidget) ConfigHelper.applyButtonConfig((ButtonConfig) ConfigHelper.resetLayout(config),
					button);
		}
	}

	@Override
	public void release() {
		// nothing to do.
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Only backgrounds that are not 9-patch are forced to the ratio: width 600 with ratio 0.5
		// sets the button to 600x300 before the normal measure pass.
		if (!config.bgNormalPath.endsWith(".9.png")) {
			int width = MeasureSpec.getSize(widthMeasureSpec);
			LayoutParams params = (LayoutParams) button.getLayoutParams();
			params.width = width;
			params.height = (int) (width * aspectRatio);
			button.setLayoutParams(params);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
