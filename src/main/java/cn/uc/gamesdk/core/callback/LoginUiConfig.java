package cn.uc.gamesdk.core.callback;

import cn.uc.gamesdk.lib.consts.UCLoginFaceType;
import cn.uc.gamesdk.lib.consts.UCOrientation;
import cn.uc.gamesdk.lib.consts.UCUIStyle;

/**
 * 该类定义登录界面UI的配置参数
 * 
 */
public class LoginUiConfig {

	/** 基础正常显示UI样式 **/
	public static UCUIStyle uiStyle = UCUIStyle.STANDARD;

	/** 快速登陆页面常规显示效果 **/
	public static UCLoginFaceType loginFaceType = UCLoginFaceType.DEFAULT;

	/** 快速登陆页面次级显示效果 **/
	public static UCLoginFaceType loginFaceTypeSecondary = UCLoginFaceType.DEFAULT;

	/** 横竖屏展示风格 **/
	public static UCOrientation orientation = UCOrientation.PORTRAIT;
}
