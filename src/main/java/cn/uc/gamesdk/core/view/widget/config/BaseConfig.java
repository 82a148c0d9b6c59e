/*
 * Holds layout settings shared by widget configs and fills them from JSON by reflection over
 * public fields. parseJson copies matching JSON values into fields and recurses into fields that
 * hold nested configs. The adapt methods then walk the same public int fields and convert positive
 * values in place, skipping static constants, fields annotated with value 0, and iconDirection.
 * Subclass fields are picked up automatically, and subclasses forward adaptation to nested
 * configs.
 */
package cn.uc.gamesdk.core.view.widget.config;

import cn.uc.gamesdk.lib.log.Logger;
import cn.uc.gamesdk.lib.util.DimenUtils;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Modifier;

import org.json.JSONObject;

public abstract class BaseConfig {
	private static final String CLASS_NAME = "BaseConfig";
	public int x;
	public int y;
	public String bgNormalPath;
	public String bgFocusPath;
	public String bgColor;
	public boolean visibile = true;
	public boolean enable = true;
	public int leftMargin;
	public int rightMargin;
	public int topMargin;
	public int bottomMargin;
	public int leftPadding;
	public int rightPadding;
	public int topPadding;
	public int bottomPadding;
	public int width;
	public int height;
	
	/*
	 * WEIGHT
	 * 是否需要适配
	 */
	@ConfigAnnotation(value = BaseConfig.RESOLUTION_NOT_ADAPT)
	public int layoutWeight;
	/**
	 * Marks the constant itself as not adaptable, so the adapt loops, which also see public static
	 * fields, skip it instead of writing a final field.
	 */
	@ConfigAnnotation(value = 0)
	public static final int RESOLUTION_NOT_ADAPT = 0;
	
	/**
	 * True when the class has a public static TYPE field holding a primitive class, as wrappers
	 * like Integer do; String or JSONObject make getField throw, giving false.
	 */
	private boolean isPrimitiveClass(Class c) {
		boolean result = false;
		try {
			result = ((Class)c.getField("TYPE").get(null)).isPrimitive();
		} catch (Exception e) {
		}
		return result;
	}
	
	/**
	 * Takes one number for all four sides or four parts split by "::" in left, top, right, bottom
	 * order, and values must not be null. "8" gives {8,8,8,8} and "1::2::3::4" gives {1,2,3,4}.
	 * Non-positive numbers stay 0, a wrong part count gives all zeros, and an unparsable part
	 * stops the loop, leaving it and later sides 0.
	 */
	private int[] parseQuad(String values) {
		int[] result = {0, 0, 0, 0};
		if (!values.contains("::")) {
			int value = 0;
			try {
				value = Integer.parseInt(values);
				for (int i = 0, len = result.length; i < len; i++) {
					if (value > 0) {
						result[i] = value;
					}
				}
			} catch (Exception e) {
			}
		} else {
			String[] vs = values.split("::");
			if (vs.length == 4) {
				int value = 0;
				for (int i = 0, len = result.length; i < len; i++) {
					try {
						value = Integer.parseInt(vs[i]);
						if (value > 0) {
							result[i] = value;
						}
					} catch (Exception e) {
						break;
					}
				}
			}
		}
		return result;
	}
	
	/**
	 * Assigns only when all four sides are non-zero, so "0::4::4::4" leaves the current margins
	 * unchanged.
	 */
	public void setMargin(String values) {
		int[] vs = parseQuad(values);
		if (vs[0] != 0 && vs[1] != 0 && vs[2] != 0 && vs[3] != 0) {
			leftMargin = vs[0];
			topMargin = vs[1];
			rightMargin = vs[2];
			bottomMargin = vs[3];
		}
	}
	
	public void setPadding(String values) {
		int[] vs = parseQuad(values);
		if (vs[0] != 0 && vs[1] != 0 && vs[2] != 0 && vs[3] != 0) {
			leftPadding = vs[0];
			topPadding = vs[1];
			rightPadding = vs[2];
			bottomPadding = vs[3];
		}
	}
	
	/**
	 * Reads the receiver's public fields but writes into baseConfig, or into a new instance of the
	 * receiver's class when it is null. Returns null for null json or any reflective failure, such
	 * as set rejecting an Integer for a boolean field.
	 */
	public BaseConfig parseJson(JSONObject json, BaseConfig baseConfig) {
		if (json == null) return null;
		
		final String FN_NAME = "parseJson";
		Class clazz = getClass();
		try {
			BaseConfig config = baseConfig;
			if (null == config) {
				config = (BaseConfig)clazz.newInstance();
			}
			for (Field f : clazz.getFields()) {
				String name = f.getName();
				Object target = f.get(config);
				// Nested configs made by field initializers are parsed with themselves as base, so
				// only keys present in the sub-object change their defaults.
				if (target instanceof BaseConfig) {
					JSONObject j = json.optJSONObject(name);
					if (j != null) {
						Class subClass = f.getType();
						if (target == null) {
							target = subClass.newInstance();
						}
						f.set(config, subClass.getMethod("parseJson", JSONObject.class, BaseConfig.class).invoke(target, j, target));
					}
	
				} else if (!Modifier.isStatic(f.getModifiers())) {
					Object o = json.opt(name);
					// A value is taken when its class name matches the field type or it is a
					// wrapper, which set unboxes and widens, e.g. an Integer into an int field.
					if (o != null && (f.getType().getName().equals(o.getClass().getName()) || isPrimitiveClass(o.getClass()))) {
						f.set(config, o);
					}
				}
			}
			Logger.debug(clazz.getName(), FN_NAME, "解析控件配置JSON数据完成");
			return config;
		} catch (IllegalArgumentException e) {
			Logger.error(clazz.getName(), FN_NAME, "非法参数异常", e);
		} catch (IllegalAccessException e) {
			Logger.error(clazz.getName(), FN_NAME, "非法访问出错", e);
		} catch (NoSuchMethodException e) {
			Logger.error(clazz.getName(), FN_NAME, "方法访问出错", e);
		} catch (InvocationTargetException e) {
			Logger.error(clazz.getName(), FN_NAME, "对方法内部抛出异常", e);
		} catch (InstantiationException e) {
		}
		return null;
	}
	
	@Retention(RetentionPolicy.RUNTIME)  
	@Target({ElementType.FIELD})  
	@Documented  
	public static @interface ConfigAnnotation {
		public int value() default RESOLUTION_NOT_ADAPT;
	}
	
	/**
	 * 该方法用于做分辨率适配
	 */
	@Deprecated
	public void resolutionAdapt() {
		final String FNNAME = "resolutionAdapt";
		
		// getFields includes inherited public fields; nested config objects are not ints, so
		// subclasses must adapt them.
		Field[] fs = this.getClass().getFields();
		for (int i = 0, len = fs.length; i < len; i++) {
			Field f = fs[i];
			boolean needAdapt = true;
			ConfigAnnotation ca = f.getAnnotation(ConfigAnnotation.class);
			if (null != ca && RESOLUTION_NOT_ADAPT == ca.value()) {
				needAdapt = false;
				Logger.debug(CLASS_NAME, FNNAME, "Field name \"" + this.getClass().getName() + "::" + f.getName()
						+ "\" need not to adapt!");
			}
			
			if (needAdapt && "int".equals(f.getType().getName()) && !"iconDirection".equals(f.getName())) {
				try {
					int source = f.getInt(this);
					// Only positive values change, so 0, MATCH_PARENT (-1) and WRAP_CONTENT (-2)
					// keep their meaning.
					if (source > 0) {
						int result = DimenUtils.adaptResolution(source);
						f.setInt(this, result);
					}
				} catch (IllegalArgumentException e) {
					Logger.error(CLASS_NAME, "resolutionAdapter", "非法参数异常", e);
				} catch (IllegalAccessException e) {
					Logger.error(CLASS_NAME, "resolutionAdapter", "非法访问出错", e);
				}
			}
		}
	}
	
	/**
	 * Same walk and skip rules as resolutionAdapt, but each positive int goes through
	 * DimenUtils.dp2px.
	 */
	public void resolutionAdapt_dp2px() {
		final String FNNAME = "resolutionAdapt";
		
		Field[] fs = this.getClass().getFields();
		for (int i = 0, len = fs.length; i < len; i++) {
			Field f = fs[i];
			boolean needAdapt = true;
			ConfigAnnotation ca = f.getAnnotation(ConfigAnnotation.class);
			if (null != ca && RESOLUTION_NOT_ADAPT == ca.value()) {
				needAdapt = false;
				Logger.debug(CLASS_NAME, FNNAME, "Field name \"" + this.getClass().getName() + "::" + f.getName()
						+ "\" need not to adapt!");
			}
			
			if (needAdapt && "int".equals(f.getType().getName()) && !"iconDirection".equals(f.getName())) {
				try {
					int source = f.getInt(this);
					if (source > 0) {
						int result = DimenUtils.dp2px(source);
						f.setInt(this, result);
					}
				} catch (IllegalArgumentException e) {
					Logger.error(CLASS_NAME, "resolutionAdapt_Px2Dp", "非法参数异常", e);
				} catch (IllegalAccessException e) {
					Logger.error(CLASS_NAME, "resolutionAdapt_Px2Dp", "非法访问出错", e);
				}
			}
		}
	}
	
}
