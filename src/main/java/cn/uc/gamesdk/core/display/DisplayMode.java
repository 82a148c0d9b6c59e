/*
 * Parses one template entry of the downloaded display config into public fields and converts its
 * layout numbers to pixels once, at construction. The value -99 marks a number that was not
 * supplied.
 */
package cn.uc.gamesdk.core.display;

import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import cn.uc.gamesdk.lib.log.Logger;
import cn.uc.gamesdk.lib.util.DimenUtils;

import org.json.JSONObject;

/**
 * 消息展示方式
 * 
 */
public class DisplayMode {
	private static final String TAG = "DisplayMode";
	/**
	 * JSON keys shared with DisplayModeMgr, which reads templ_name to index templates.
	 */
	class ConfigKeys {
		public static final String KEY_TEMPLATE_NAME = "templ_name";
		public static final String KEY_LAYOUT_NAME = "layout_name";
		public static final String KEY_DISP_TYPE = "disp_type";

		public static final String KEY_LAYOUT_ATTR = "layout_attr";
		public static final String KEY_X = "x";
		public static final String KEY_Y = "y";
		public static final String KEY_WIDTH = "width";
		public static final String KEY_HEIGHT = "height";
	}

	/** 值为默认 */
	public static final float DEFAULT_VALUE = -99;
	/** 模板名称 */
	public String templateName;
	/** 布局名称 */
	public String layoutName;
	/** 展示类型 */
	public String dispType;
	/** 左边x位置 */
	public float x = DEFAULT_VALUE;
	/** y位置 */
	public float y = DEFAULT_VALUE;
	/** 宽度 */
	public float width = DEFAULT_VALUE;
	/** 高度 */
	public float height = DEFAULT_VALUE;

	/**
	 * 构造方法
	 * 
	 * @param config
	 *            显示模版数据
	 */
	public DisplayMode(JSONObject config) {

		if (config != null) {
			templateName = config.optString(ConfigKeys.KEY_TEMPLATE_NAME, null);
			layoutName = config.optString(ConfigKeys.KEY_LAYOUT_NAME, null);
			dispType = config.optString(ConfigKeys.KEY_DISP_TYPE, null);
			JSONObject layoutAttr = config
					.optJSONObject(ConfigKeys.KEY_LAYOUT_ATTR);
			if (layoutAttr != null) {
				x = (float) layoutAttr.optDouble(ConfigKeys.KEY_X,
						DEFAULT_VALUE);
				y = (float) layoutAttr.optDouble(ConfigKeys.KEY_Y,
						DEFAULT_VALUE);
				width = (float) layoutAttr.optDouble(ConfigKeys.KEY_WIDTH,
						DEFAULT_VALUE);
				height = (float) layoutAttr.optDouble(ConfigKeys.KEY_HEIGHT,
						DEFAULT_VALUE);
			}
			Logger.debug(TAG, "DisplayMode", "下发配置：" + this.toString());
			convert();
		}
	}

	/**
	 * 转换尺寸 比例乘以分辨率
	 * 
	 * @param value
	 *            当前值
	 * @param res
	 *            分辨率参考值
	 * @param def
	 *            默认值
	 * @return 新的当前值或默认值
	 */
	private float convertSize(float value, int res, float def) {
		// Values in (0, 1] are fractions of the screen dimension; for example, x of 0.5 on a
		// 1080-pixel-wide screen becomes 540. Values above 1 are dp, truncated to int and then
		// converted to pixels, so 48.7 becomes dipToPx(48). Zero and negatives other than -99 pass
		// through unchanged, and -99 becomes def.
		float retV = value;
		if (value != DEFAULT_VALUE) {
			if (isRatio(value)) {
				retV = value * res;
			} else if (value > 1) {
				retV = DimenUtils.dipToPx((int) value);
			}
		} else {
			retV = def;
		}
		return retV;
	}

	/**
	 * 转换size
	 */
	private void convert() {

		// These locals shadow the width and height fields, which is why the size fields are
		// reached through this.
		int height = DimenUtils.getScreenHeight();

		int width = DimenUtils.getScreenWidth();

		// A missing position stays at -99, while a missing width or height becomes WRAP_CONTENT.
		x = convertSize(x, width, DEFAULT_VALUE);
		y = convertSize(y, height, DEFAULT_VALUE);

		this.width = convertSize(this.width, width, WRAP_CONTENT);
		this.height = convertSize(this.height, height, WRAP_CONTENT);
		Logger.debug(TAG, "convert", this.toString());
	}

	private boolean isRatio(double val) {
		return val > 0 && val <= 1;
	}

	@Override
	public String toString() {
		// Unset coordinates and sizes are left out, so the constructor's first log shows only what
		// the config supplied.
		StringBuilder sb = new StringBuilder();
		sb.append("template:" + templateName);

		if (x != DEFAULT_VALUE) {
			sb.append(" x:" + x);
		}
		if (y != DEFAULT_VALUE) {
			sb.append(" y:" + y);
		}
		if (width != DEFAULT_VALUE) {
			sb.append(" width:" + width);
		}
		if (height != DEFAULT_VALUE) {
			sb.append(" height:" + height);
		}
		return sb.toString();
	}

}
