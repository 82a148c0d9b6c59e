/*
 * Keeps one login widget controller per login type and activity in a static two-level map, and
 * routes key events and localized strings for those widgets. getOrCreateWidget returns the stored
 * controller or builds one through createWidget, handing each new controller finishCallback so
 * that closing it removes its own entry through removeWidget. dispatchKeyEvent scans the stored
 * widgets in a fixed type order. getLocalizedString fills a lazy string cache from a bundled XML
 * file overlaid with strings.json. clearAllWidgets finishes every widget and resets the
 * interactive flag and the string cache, so the next string lookup reloads both sources.
 */
package cn.uc.gamesdk.core.view.widget.loginwidget;

import android.app.Activity;
import android.view.KeyEvent;

import cn.uc.gamesdk.core.config.IssuedConfigManager;
import cn.uc.gamesdk.core.login.ThirdPartyLoginFacade;
import cn.uc.gamesdk.core.view.widget.ctrl.AbsLoginWidgetCtrl;
import cn.uc.gamesdk.core.view.widget.loginwidget.logininfo.InitLoginInfoLayoutCtrl;
import cn.uc.gamesdk.core.view.widget.loginwidget.logininfo.PhoneLoginCtrl;
import cn.uc.gamesdk.core.view.widget.loginwidget.logininfo.RegisterLayoutCtrl;
import cn.uc.gamesdk.core.view.widget.loginwidget.logininfo.UCLoginLayoutController;
import cn.uc.gamesdk.core.view.widget.loginwidget.logininfo.UpdatePasswordLayoutCtrl;
import cn.uc.gamesdk.lib.global.GlobalVars;
import cn.uc.gamesdk.lib.global.UniversalCallback;
import cn.uc.gamesdk.lib.log.Logger;
import cn.uc.gamesdk.lib.util.StringUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <pre>
 * 类的描述：登录框管理器
 * 完成登录框工厂方法，多语言处理
 * </pre>
 */
public class LoginWidgetManager {

	private static final String TAG = "LoginWidgetManager";
	/**
	 * 所以创建的登录框放在一个HashMap中，实现登录框单例
	 */
	private static HashMap<Integer, HashMap<Activity, AbsLoginWidgetCtrl>> widgetsByType = new HashMap<Integer, HashMap<Activity, AbsLoginWidgetCtrl>>();
	
	/**
	 * Set by setInteractive, read by isInteractive, and put back to false by clearAllWidgets.
	 */
	private static boolean interactive = false; // 是否交互模式
	
	/**
	 * Stays null until the first getLocalizedString call; clearAllWidgets sets it back to null so
	 * the next lookup rebuilds it.
	 */
	private static HashMap<String, String> stringCache = null; // 存放当前的字符串
	
	// 登录框的关闭消息处理
	private static UniversalCallback<Activity> finishCallback = new UniversalCallback<Activity>() {

		// Removing the pair here means a later getOrCreateWidget for the same type and activity
		// builds a fresh controller instead of returning the closed one.
		@Override
		public void callback(Integer type, Activity activity) {
			removeWidget(type, activity);
		}
	};
	
	// 分发按键事件时查找登录框的类型顺序
	private static final int[] loginTypePriority ={ 
		8,
		7,
		301,
		4,
		106,
		105,
		5,
		102,
		103,
		104,
		101,
		61,
		62,		
		100,
		300, 
		60
	};

	/**
	 * 获取或创建登录框
	 * 为了保证登录框的单例,每次获取登录框都要经过管理器来获取
	 * @param loginType
	 * @param activity
	 * @return
	 */
	public synchronized static AbsLoginWidgetCtrl getOrCreateWidget(int loginType, Activity activity) {
		// 确定是否已经创建
		HashMap<Activity, AbsLoginWidgetCtrl> activityWidgetMap = null;
		// A repeat request, for example (61, A) twice, returns the same controller; if the type's
		// inner map exists but lacks this activity, control falls through to creation and reuses
		// that inner map.
		if (widgetsByType.containsKey(loginType)) {
			activityWidgetMap = widgetsByType.get(loginType);
			if (activityWidgetMap.containsKey(activity)) {
				return activityWidgetMap.get(activity);
			}
		} else {
			// The inner map is keyed by Activity, so two activities asking for the same type get
			// separate controllers.
			activityWidgetMap = new HashMap<Activity, AbsLoginWidgetCtrl>();
			widgetsByType.put(loginType, activityWidgetMap);
		}
		// 未创建,需要创建
		final AbsLoginWidgetCtrl widget = createWidget(activity, loginType);
		// A null result (unknown type) is not stored, so the caller gets null and a later call
		// tries to create again.
		if (widget != null)
			activityWidgetMap.put(activity, widget);
		return widget;
	}

	/**
	 * 创建登录框
	 * 通过输入参数type的类型，创建对应参数的登录框
	 * @param activity
	 * @param type
	 * @return
	 */
	private static AbsLoginWidgetCtrl createWidget(Activity activity, int type) {
		AbsLoginWidgetCtrl widget = null;
		// Several codes share one controller class; for example 4, 5, 105 and 106 all build
		// RegisterLayoutCtrl, and the exact code reaches it through setWidgetType at the end.
		switch (type) {
		case 4:
		case 5:
		case 105:
		case 106:
			// 注册的ui
			widget = new RegisterLayoutCtrl(activity, finishCallback);
			break;
		case 7: // 修改密码框
			widget = new UpdatePasswordLayoutCtrl(activity, finishCallback);
			break;
		case 8:
			widget = new InitLoginInfoLayoutCtrl(activity, finishCallback);
			break;
		case 60:
		case 61:
		case 62:
			// uc账号登录的ui
			widget = new UCLoginLayoutController(activity, finishCallback);
			break;
		case 100:
		case 101:
		case 102:
		case 103:
		case 104:
			widget = new PhoneLoginCtrl(activity, finishCallback);
			break;
		case 300:
			// Types 300 and 301 are built by ThirdPartyLoginFacade with GlobalVars.resFlag rather
			// than constructed here.
			widget = ThirdPartyLoginFacade.createLoginView(activity, GlobalVars.resFlag, finishCallback);
			break;
		case 301:
			widget = ThirdPartyLoginFacade.createRegisterView(activity, GlobalVars.resFlag, finishCallback);
			break;
		default:
			// 创建登录框失败 
			IllegalArgumentException e = new IllegalArgumentException("无效的type,未找到对应的loginCtrl loginType:" + type);
			// An unknown type is reported with its value and yields null instead of throwing.
			Logger.reportError(TAG, "WidgetCtrlFactory", "unknown", "无效的登录类型 type:" + type, e, 2, "core_4.0.6");
			return null;
		}
		// Tags the controller with the requested type and returns whatever setWidgetType gives
		// back.
		return widget.setWidgetType(type);
	}

	/**
	 * 获取本地化字符串
	 * @param key
	 * @return
	 */
	public static String getLocalizedString(String key) {
		if (stringCache == null) {
			stringCache = new HashMap<String, String>();
			// Defaults are loaded first; each strings.json entry is then put over them, so a name
			// present in both sources ends up with the JSON value.
			StringUtils.loadXmlStrings(stringCache, "ucgamesdk" + File.separator + "config" + File.separator + "strings.xml"); // 默认string
			final String stringList = IssuedConfigManager.getInstance().readConfigFile("strings.json");
			if (StringUtils.isNotEmpty(stringList)) {
				try {
					final JSONArray array = new JSONArray(stringList);
					if (array != null) {
						for (int i = 0; i < array.length(); i++) {
							final JSONObject object = array.getJSONObject(i);
							// A missing "name" throws JSONException and ends the loop, keeping the
							// entries already read; a missing "value" is stored as "".
							final String name = object.getString("name");
							final String value = object.optString("value", "");
							stringCache.put(name, value);
						}
					}
				} catch (JSONException e1) {
					// A parse error is only printed; the partly filled cache is kept and is not
					// reloaded until clearAllWidgets resets it.
					e1.printStackTrace();
				}
			}
		}
		String value = stringCache.get(key);
		// An unknown key is logged and mapped to "", so callers get a non-null string.
		if (value == null) {
			Logger.warn(TAG, "getString", "获取字符串:" + key + "错误");
			value = "";
		}
		return value;
	}
	
	// 清除所有的登录框
	public static synchronized void clearAllWidgets(){
		Logger.debug(TAG, "clearWidgetStack", "clear ALL Widgets' stack");
		for (Integer type : widgetsByType.keySet()) {
			// 获得对应的登录框
			final HashMap<Activity, AbsLoginWidgetCtrl> widgets = widgetsByType.get(type);
			final Iterator<Activity> iter = widgets.keySet().iterator();
			while (iter.hasNext()) {
				// Each widget is finished and then removed through the iterator; the outer map
				// keeps its type keys, now with empty inner maps.
				widgets.get(iter.next()).finishAll();
				iter.remove();
			}
		}
		// Resets the shared state so the next session starts non-interactive and rereads strings.
		interactive = false;
		if (stringCache != null) {
			stringCache.clear();
			stringCache = null;
		}
	}

	// 回收指定登录框
	private static void removeWidget(Integer type, Activity activity) {
		// Removes only the given type and activity pair, and drops the type key once its inner map
		// is empty.
		if (widgetsByType.containsKey(type)) {
			final HashMap<Activity, AbsLoginWidgetCtrl> activityWidgetMap = widgetsByType.get(type);
			if (activityWidgetMap.containsKey(activity)) {
				activityWidgetMap.remove(activity);
				if (activityWidgetMap.isEmpty()) {
					widgetsByType.remove(type);
				}
			}
		}
	}

	/**
	 * 设置是否为交互模式
	 * @param interactive
	 */
	public static void setInteractive(boolean interactive) {
		LoginWidgetManager.interactive = interactive;
	}

	/**
	 * 分发按键事件
	 * @param event
	 * @return
	 */
	public static boolean dispatchKeyEvent(Activity activity, int keyCode, KeyEvent event) {
		// Types are tried in loginTypePriority order, 8 first and 60 last; the first type holding
		// a widget for this activity gets the key and its result is returned as is. For example,
		// with widgets of type 7 and 61 on one activity, only the type 7 widget sees the event.
		for (int i = 0; i < loginTypePriority.length; i++) {
			if (widgetsByType.containsKey(loginTypePriority[i])) {
				final HashMap<Activity, AbsLoginWidgetCtrl> widgets = widgetsByType.get(loginTypePriority[i]);
				AbsLoginWidgetCtrl widget = widgets.get(activity);
				if (widget != null) {
					return widget.dispatchKeyDown(keyCode, event);
				}
			}
		}
		// No widget is registered for this activity, so the key is reported as not handled.
		return false;
	}
	
	/**
	 * 获得所有字符串id对应的字符串
	 * @param ids
	 * @return
	 */
	public static String[] getLocalizedStrings(String[] ids){
		// A null ids array gives null; otherwise the result has the same length, with "" for each
		// id that has no string.
		String[] stringArray = null ;
		if(ids != null){
			stringArray = new String[ids.length] ;
			for(int i=0; i<ids.length; i++){
				stringArray[i] = getLocalizedString(ids[i]) ;
			}
		}
		return stringArray;
	}

	/**
	 * 获取当前是否为交互模式
	 * @return
	 */
	public static boolean isInteractive() {
		return interactive;
	}
}
