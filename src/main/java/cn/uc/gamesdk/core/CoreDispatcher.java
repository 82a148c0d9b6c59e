/*
 * Routes SDK commands to commander classes and reacts to callbacks from the library layer for the
 * core module. invoke handles ActivityCallback itself by showing the SDK view; any other command
 * is looked up in apiClassMap, a new commander is created by reflection and its ICall.call result
 * is returned. register, after the base class runs, publishes the app name, context, resources,
 * display metrics and libListener through AppConfig and GlobalVars for the rest of the SDK. The
 * constructor overwrites the shared static instance, so getInstance returns the most recently
 * constructed dispatcher.
 */
package cn.uc.gamesdk.core;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import cn.uc.gamesdk.UCCallbackListener;
import cn.uc.gamesdk.bridge.WebBridge;
import cn.uc.gamesdk.core.commander.CommonCommander;
import cn.uc.gamesdk.core.commander.FloatButtonCommander;
import cn.uc.gamesdk.core.commander.InitCommander;
import cn.uc.gamesdk.core.commander.LoginCommander;
import cn.uc.gamesdk.core.commander.PayCommander;
import cn.uc.gamesdk.core.commander.SdkServerCommander;
import cn.uc.gamesdk.core.control.AccountUtil;
import cn.uc.gamesdk.core.control2.SdkViewCtrl;
import cn.uc.gamesdk.core.view.JumpUtils;
import cn.uc.gamesdk.iface.Commands;
import cn.uc.gamesdk.iface.Dispatcher;
import cn.uc.gamesdk.iface.IActivityControl;
import cn.uc.gamesdk.iface.ICall;
import cn.uc.gamesdk.iface.IDispatcher;
import cn.uc.gamesdk.iface.Listener.SdkCallbackListener;
import cn.uc.gamesdk.lib.config.AppConfig;
import cn.uc.gamesdk.lib.common.ToastUtil;
import cn.uc.gamesdk.lib.log.Logger;
import cn.uc.gamesdk.lib.state.AppState;
import cn.uc.gamesdk.lib.global.GlobalVars;
import cn.uc.gamesdk.lib.global.LibCallBackType;
import cn.uc.gamesdk.lib.global.UniversalCallback;

import java.util.HashMap;

public class CoreDispatcher extends Dispatcher {

	private static final String LOG_SRC = "core";

	/**
	 * <p>Description:  CoreDispatcher 使用的模块版本
	 */
	public final static String MVE = "core_4.0.6";
	public static final String DISPATCHER_NAME = "core";
	public static final String CLASS_NAME = "Core::Dispatcher";

	/**
	 * Set by getInstance and also by every constructor call.
	 */
	private static CoreDispatcher _coreDispatcher = null;
	
	/**
	 * Several commands share one commander class, which receives the command itself and branches
	 * on it. Any command missing here falls into the error branch of invoke.
	 */
	@SuppressWarnings("rawtypes")
	private static HashMap<Commands, Class> apiClassMap = new HashMap<Commands, Class>();
	
	static{
		apiClassMap.put(Commands.InitSdk, InitCommander.class);
		apiClassMap.put(Commands.Pay, PayCommander.class);
		apiClassMap.put(Commands.UPointCharge, PayCommander.class);
		apiClassMap.put(Commands.LoginGuest, LoginCommander.class);
		apiClassMap.put(Commands.BindGuest, LoginCommander.class);
		apiClassMap.put(Commands.Login, LoginCommander.class);
		apiClassMap.put(Commands.Logout, LoginCommander.class);
		apiClassMap.put(Commands.SetLogoutNotifyListener, LoginCommander.class);
		apiClassMap.put(Commands.EnterUI, CommonCommander.class);
		apiClassMap.put(Commands.EnterUserCenter, CommonCommander.class);
		apiClassMap.put(Commands.SubmitExtendData, CommonCommander.class);
		apiClassMap.put(Commands.NotifyZone, CommonCommander.class);
		apiClassMap.put(Commands.ExitSdk, CommonCommander.class);
		apiClassMap.put(Commands.GetUCVipInfo, SdkServerCommander.class);
		apiClassMap.put(Commands.GetUCZoneFriendList, SdkServerCommander.class);
		apiClassMap.put(Commands.GetSid, SdkServerCommander.class);
		apiClassMap.put(Commands.IsUCVip, SdkServerCommander.class);
		apiClassMap.put(Commands.CreateFloatButton, FloatButtonCommander.class);
		apiClassMap.put(Commands.ShowFloatButton, FloatButtonCommander.class);
		apiClassMap.put(Commands.DestroyFloatButton, FloatButtonCommander.class);
}	

	public CoreDispatcher() {
		Logger.setLogSource(LOG_SRC);
		_coreDispatcher = this;
	}

	/**
	 * synchronized so that concurrent first calls through this method build one instance; direct
	 * constructor calls bypass this.
	 */
	public synchronized static CoreDispatcher getInstance() {
		if (null == _coreDispatcher) {
			_coreDispatcher = new CoreDispatcher();
		}
		return _coreDispatcher;
	}

	/**
	 * Returns the commander's own Bundle when one is created and called. Every other path returns
	 * a Bundle with status -2: ActivityCallback, a failed reflective instantiation, or an unmapped
	 * command, which also gets a "msg" naming the module and command.
	 */
	public Bundle invoke(Commands api, Bundle argBundle, Activity activity,
			UCCallbackListener<?> listener) {
		Bundle result = new Bundle();

		switch (api) {
		case ActivityCallback: {
			Logger.debug(CLASS_NAME, "invoke", "==activity callback==");
			// Only an activity implementing IActivityControl gets the SDK view; otherwise nothing
			// is shown, but the status is still -2.
			if (activity != null && activity instanceof IActivityControl) {
				SdkViewCtrl.getInstance().attach(activity).show(argBundle);
			}
			break;
		}
		default: {
			Class apiClass = apiClassMap.get(api);
			//判断API可以在哪些模块中调用
			if( apiClass != null){
				try {
					// newInstance needs an accessible no-argument constructor, and a fresh
					// commander is built for each call, so commanders keep nothing between calls
					// made here.
					return ((ICall)apiClass.newInstance()).call(api, argBundle, activity, listener);
				} catch (InstantiationException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
			} else {
				// The message says the core module defines no such interface.
				Logger.report(CLASS_NAME, "invoke", "INNER",	String.format("%s模块中没有定义%s接口", DISPATCHER_NAME, api.toString()), null, 2, CoreDispatcher.MVE);
				result.putString("msg",	String.format("%s模块中没有定义%s接口", DISPATCHER_NAME, api.toString()));
			}
			break;
		}
		}
		result.putInt("status", -2);
		return result;
	}

	/**
	 * Handed to the library layer through GlobalVars.libListener in register; callback just
	 * forwards to handleLibCallback.
	 */
	private UniversalCallback<LibCallBackType> libListener =new UniversalCallback<LibCallBackType>(){
			public void handleLibCallback(
					Integer seq, LibCallBackType result) {
				switch(result)
				{
					// Forces a new login: shows a "please log in again" toast and sets the relogin
					// flag. With the login widget, the view code comes from AppState.getHadUcid: 0
					// gives 60, above 500 gives 300, and anything else gives 104 (for example 12
					// gives 104). All SDK views are then closed. Without the widget, the "login"
					// page is opened and only the current view is closed.
					case ENTER_SDKUI_LOGIN:
						ToastUtil.showToast("请重新登录");
						AppState.setReLogin(true);
						if(GlobalVars.isUsingLoginWidget){
							int cur_had_ucid = AppState.getHadUcid();
							if(cur_had_ucid == 0)
								JumpUtils.openLoginView(60);
							else if(cur_had_ucid > 500)
								JumpUtils.openLoginView(300);
							else
								JumpUtils.openLoginView(104);
							SdkViewCtrl.getInstance().closeAll();
						}else{
							JumpUtils.openPage("login", null, null, "login");
							SdkViewCtrl.getInstance().closeView();
						}
						break;
					case CLEAR_WEBVIEW_RAMCACHE:
						WebBridge.toClearWebviewRAMCacheOnce();
						break;
					case SYNC_UCIDHISTORY_REMOTE:
						// Uses this dispatcher's context field, read after register has run.
						AccountUtil.syncUcidHistoryRemote(context);
						break;
					default:break;
				}
			}

			@Override
			public void callback(Integer seq, LibCallBackType result) {
				handleLibCallback(seq, result);
			}};
	
	/**
	 * 初始化
	 */
	@Override
	public void register(Context context, String dispatcherPriority,
			SdkCallbackListener<Bundle, Bundle> cb, HashMap<Commands, IDispatcher> callApis) {
		Logger.debug(CLASS_NAME, "register", "==Core Dispatcher register==");
		// Runs first; the lines below read this.context rather than the context argument.
		super.register(context, dispatcherPriority, cb, callApis);
		// The dispatcherPriority argument becomes AppConfig.appName, which UrlWithParams sends as
		// app_name.
		AppConfig.appName = dispatcherPriority;
		GlobalVars.context = this.context;
		// An existing baseRes is kept, while displayMetrics is replaced on every register.
		if(GlobalVars.baseRes == null){
			GlobalVars.baseRes = GlobalVars.context.getResources();
		}
		GlobalVars.displayMetrics = this.context.getResources().getDisplayMetrics();
		GlobalVars.libListener = libListener;
	}
}
