/*
 * Maps a short login-type key to its third-party login and register widget classes and API action
 * names, builds widgets by reflection, and forwards login results to them. Both maps use the same
 * keys and hold login at index 0 and register at index 1, so isSupported, which checks only
 * loginClasses, decides for both. login runs the account login itself, then makes a throwaway
 * login widget just to pass it the response. buildAuthParams assembles per-type query strings from
 * stored tokens or account config.
 */
package cn.uc.gamesdk.core.login;

import android.app.Activity;

import cn.uc.gamesdk.core.control.AccountUtil;
import cn.uc.gamesdk.core.view.widget.aliyun.AliyunLoginCtrl;
import cn.uc.gamesdk.core.view.widget.auth.I4399LoginLayoutCtrl;
import cn.uc.gamesdk.core.view.widget.ctrl.AbsLoginWidgetCtrl;
import cn.uc.gamesdk.core.view.widget.ctrl.LoginResultHandler;
import cn.uc.gamesdk.core.view.widget.feedback.SougouLoginCtrl;
import cn.uc.gamesdk.core.view.widget.feedback.SougouRegistCtrl;
import cn.uc.gamesdk.core.view.widget.paojiao.PaojiaoLoginCtrl;
import cn.uc.gamesdk.core.view.widget.paojiao.PaojiaoRegistCtrl;
import cn.uc.gamesdk.lib.cache.AccountCache;
import cn.uc.gamesdk.lib.model.AccountConfigItem;
import cn.uc.gamesdk.lib.log.Logger;
import cn.uc.gamesdk.lib.net.ApiResponse;
import cn.uc.gamesdk.lib.global.LoginVo;
import cn.uc.gamesdk.lib.global.UniversalCallback;
import cn.uc.gamesdk.lib.util.StringUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;

public class ThirdPartyLoginFacade {
	
	private static final String TAG = "ThirdPartyLoginFacade";
	
	/**
	 * Index 0 is the login widget class and index 1 the register class; SSJJ and ALIYUN have no
	 * register class. Each class needs a public (Activity, UniversalCallback) constructor.
	 */
	private static final HashMap<String, Class[]> loginClasses = new HashMap<String, Class[]>() {{
		put("PJ", new Class[] { PaojiaoLoginCtrl.class, PaojiaoRegistCtrl.class });
		put("SG", new Class[] { SougouLoginCtrl.class, SougouRegistCtrl.class });
		put("SSJJ", new Class[]{I4399LoginLayoutCtrl.class, null});
		//包含YUN登录方式
		put("ALIYUN", new Class[]{AliyunLoginCtrl.class, null});
	}};
	
	/**
	 * Action names parallel loginClasses by key and index; register slots may be null.
	 */
	private static final HashMap<String, String[]> loginActions = new HashMap<String, String[]>() {{
		put("PJ", new String[] { "account.paojiaoLogin", "account.paojiaoRegister" });
		put("SG", new String[] { "account.sogouLogin", "account.sogouRegister" });
		put("SSJJ",new String[]{"uc4399.uc4399Login", null});
		//包含YUN登录方式
		put("ALIYUN", new String[]{"ali.yunosLogin",null});
	}};
	
	/**
	 * Returns null for an unsupported key or when the widget cannot be built.
	 */
	public static AbsLoginWidgetCtrl createLoginView(Activity activity, String typeShortName, UniversalCallback<Activity> backCallback) {
		if (isSupported(typeShortName)) {
			Class widgetClass = loginClasses.get(typeShortName)[0];
			Object widget = instantiate(widgetClass, 
					new Class[] { Activity.class, UniversalCallback.class }, 
					new Object[] { activity, backCallback });
			if (widget != null) {
				return (AbsLoginWidgetCtrl) widget;
			}
		}
		return null;
	}
	
	/**
	 * Same as createLoginView but uses the register class at index 1.
	 */
	public static AbsLoginWidgetCtrl createRegisterView(Activity activity, String typeShortName, UniversalCallback<Activity> backCallback) {
		if (isSupported(typeShortName)) {
			Class widgetClass = loginClasses.get(typeShortName)[1];
			Object widget = instantiate(widgetClass, 
					new Class[] { Activity.class, UniversalCallback.class }, 
					new Object[] { activity, backCallback });
			if (widget != null) {
				return (AbsLoginWidgetCtrl) widget;
			}
		}
		return null;
	}

	public static ApiResponse login(String typeShortName, LoginVo loginVo) {
		// The login request runs first, so its response is returned even when no widget can handle
		// it.
		ApiResponse result = AccountUtil.login(loginVo);
		AbsLoginWidgetCtrl widget = createLoginView(null, typeShortName, null);
		// The widget is built with null activity and callback only to reach its result handler; a
		// widget that is null or does not implement LoginResultHandler gets the case reported
		// instead.
		if (widget instanceof LoginResultHandler) {
			((LoginResultHandler) widget).onLoginResult(result);
		} else {
			Logger.report(TAG, "login", "unknown", "第三方账号登录中未实现登录处理接口", null, 2, "core_4.0.6");
		}
		return result;
	}

	public static boolean isSupported(String typeShortName) {
		return loginClasses.containsKey(typeShortName);
	}

	public static String getLoginAction(String typeShortName) {
		// Unknown keys give an empty string.
		return isSupported(typeShortName) ? loginActions.get(typeShortName)[0] : "";
	}

	public static String getRegisterAction(String typeShortName) {
		// Unknown keys give an empty string; SSJJ and ALIYUN give null from their empty register
		// slot.
		return isSupported(typeShortName) ? loginActions.get(typeShortName)[1] : "";
	}
	
	public static String buildAuthParams(String typeShortName) {
		// PJ and SG send the widget's stored token as token=<value> when it is non-empty.
		if ("PJ".equals(typeShortName)) {
			String token = PaojiaoLoginCtrl.getToken();
			if (StringUtils.isNotEmpty(token)) {
				return String.format("token=%s", token);
			}
		}else if("SG".equals(typeShortName)){
			String token = SougouLoginCtrl.getToken();
			if (StringUtils.isNotEmpty(token)) {
				return String.format("token=%s", token);
			}
		}else if("SSJJ".equals(typeShortName)){
			// SSJJ reads account config entry 701 and needs both state and gameId, giving
			// state=<state>&&gameid=<gameId>.
			AccountConfigItem accountConfigItem = AccountCache.getAccountConfigDao().find(701);
			if (accountConfigItem != null) {
				String state = accountConfigItem.state;
				String gameId = accountConfigItem.gameId;
				if (StringUtils.isNotEmpty(state) && StringUtils.isNotEmpty(gameId)) {
					return String.format("state=%s&&gameid=%s", state, gameId);
				}
			}
		}
		// Unknown keys and missing values produce an empty string.
		return "";
	}
	
	private static Object instantiate(Class cls, Class[] paramTypes, Object[] args) {
		Object obj = null;
		try {
			// getConstructor finds only public constructors with exactly these parameter types.
			Constructor constructor = cls.getConstructor(paramTypes);
			obj = constructor.newInstance(args);
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		return obj;
	}

}
