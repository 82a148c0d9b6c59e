/*
 * Applies parsed configs to Android views. applyBasicConfig sets size, visibility, background,
 * padding, margins and weight on the view's existing layout params. The text and button variants
 * call it first, then add color, text and size. Values are used as given, so configs should
 * already be parsed and adapted.
 */
package cn.uc.gamesdk.core.view.widget.config;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.uc.gamesdk.lib.log.Logger;
import cn.uc.gamesdk.lib.util.ColorUtils;
import cn.uc.gamesdk.lib.util.DimenUtils;
import cn.uc.gamesdk.lib.util.StringUtils;

public class ConfigHelper {
	private static final String CLASS_NAME = "ConfigHelper";

	/**
	 * Computed once at class load; the size defaults already pass through adaptResolution, so they
	 * are not converted again.
	 */
	private static class Default {
		public static final int WIDTH = LayoutParams.MATCH_PARENT;
		public static final int HEIGHT = LayoutParams.WRAP_CONTENT;
		public static final String TEXT_COLOR = "#ffffff";
		public static final int TEXT_SIZE = DimenUtils.adaptResolution(21);
		public static final int BTN_HEIGHT = DimenUtils.adaptResolution(60);
		public static final int BTN_TEXT_SIZE = DimenUtils.adaptResolution(24);
	}

	/**
	 * GONE rather than INVISIBLE, so a hidden view also takes no space.
	 */
	public static int toVisibility(boolean visibile) {
		return visibile ? View.VISIBLE : View.GONE;// 如果要View可访问就显示否则不显示
	}

	public static View applyBasicConfig(BaseConfig config, View view) {
		LayoutParams layoutParams = view.getLayoutParams();
		// Without layout params nothing is applied and the view is returned unchanged.
		if (null == layoutParams) {
			Logger.warn(CLASS_NAME, "basicConfig", "view未添加到布局，无法调整配置");
		} else {
			// 处理高宽
			layoutParams.width = config.width == 0 ? Default.WIDTH : config.width;
			layoutParams.height = config.height == 0 ? Default.HEIGHT : config.height;
			
			// 处理可见状态
			view.setVisibility(toVisibility(config.visibile));

			// 处理背景
			String bgPath = config.bgNormalPath;
			// An image background wins over bgColor; the focus image is optional, both go into a
			// state selector, and a load error only logs a warning.
			if (StringUtils.isNotEmpty(bgPath)) {
				try {
					Drawable bg = cn.uc.gamesdk.core.view.widget.util.WidgetDrawableUtil.loadResourceDrawable(
							view.getContext(), bgPath);
					if (null != bg) {
						String focusPath = config.bgFocusPath;
						Drawable focusBg = null == focusPath ? null
								: cn.uc.gamesdk.core.view.widget.util.WidgetDrawableUtil.loadResourceDrawable(
										view.getContext(), focusPath);
						view.setBackgroundDrawable(cn.uc.gamesdk.core.view.DrawableUtil.createSelector(bg, focusBg));
					}
				} catch (Exception e) {
					Logger.warn(CLASS_NAME, "basicConfig", "图片找不到设置背景失败");
				}
			} else if (StringUtils.isNotEmpty(config.bgColor)) {
				// 处理颜色背景
				view.setBackgroundColor(ColorUtils.parseColor(config.bgColor));
			}
			
			// 处理偏移
			view.setPadding(config.leftPadding, config.topPadding, config.rightPadding, config.bottomPadding);
			if (layoutParams instanceof MarginLayoutParams) {
				MarginLayoutParams mLayoutParams = (MarginLayoutParams) layoutParams;
				mLayoutParams.setMargins(config.leftMargin, config.topMargin, config.rightMargin,
						config.bottomMargin);
			}
			if (layoutParams instanceof LinearLayout.LayoutParams) {
				((LinearLayout.LayoutParams) layoutParams).weight = config.layoutWeight;
			}
			
			// Setting the params back makes the view request a new layout with the changed values.
			view.setLayoutParams(layoutParams);
		}

		return view;
	}

	public static ViewGroup applyBasicConfig(BaseConfig config, ViewGroup view) {
		return (ViewGroup) applyBasicConfig(config, (View) view);
	}

	public static Button applyButtonConfig(ButtonConfig config, Button button) {
		// Writes the default height into the caller's config, so the config keeps it after this
		// call.
		if (config.height == 0) {
			config.height = Default.BTN_HEIGHT;
		}
		return (Button)applyTextConfig(config, button);
	}

	public static ImageView applyImageViewConfig(ImageViewConfig config, ImageView imageView) {
		return (ImageView) applyBasicConfig(config, imageView);
	}

	public static TextView applyTextConfig(TextConfig config, TextView textView) {
		TextView tv = (TextView) applyBasicConfig(config, textView);
		
		// 处理文字色
		String textColor = config.textColor;
		if (StringUtils.isEmpty(textColor)) {
			textColor = Default.TEXT_COLOR;
		}
		if (StringUtils.isNotEmpty(textColor)) {
			tv.setTextColor(ColorUtils.parseColor(textColor));
		}
		
		// 设置显示内容
		tv.setText(config.text);
		
		// 处理大小
		int textSize = DimenUtils.scale(config.textSize, DimenUtils.getScale());
		if (textSize == 0) {
			if (tv instanceof Button) {
				textSize = Default.BTN_TEXT_SIZE;
			} else {
				textSize = Default.TEXT_SIZE;
			}
		}
		if (config.textSize > 0) {
			tv.setTextSize(textSize);
		}
		
		// 分割线的特殊处理
		if ("divider.9.png".equals(config.bgNormalPath) && config.height < 1) {
			tv.setHeight(DimenUtils.adaptResolution(2));
		}
		return tv;
	}

	/**
	 * MATCH_PARENT and WRAP_CONTENT are negative, so a later adapt call leaves them alone.
	 */
	public static BaseConfig resetLayout(BaseConfig config) {
		config.width = Default.WIDTH;
		config.height = Default.HEIGHT;
		config.layoutWeight = 0;
		// margin
		config.topMargin = config.leftMargin = config.rightMargin = config.bottomMargin = 0;
		// padding
		config.topPadding = config.leftPadding = config.rightPadding = config.bottomPadding = 0;
		return config;
	}
	
}
