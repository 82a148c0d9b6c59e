/*
 * Starts and stops a script engine and its retina module in three asynchronous steps. start calls
 * ScriptEngine.init, the init listener calls startEngine when the state is 0, and the engine-start
 * listener calls startRetina when the error code is 0 and the engine reports itself enabled.
 * During engine start the engine can read a Bundle of source, game id, client id and user id from
 * customInfoGetter. stop undoes the steps in reverse order, and the class is a lazily created
 * singleton.
 */
package cn.uc.gamesdk.core.control2;

import android.content.Context;
import android.os.Bundle;

import cn.uc.gamesdk.lib.state.AppState;
import cn.uc.gamesdk.lib.log.Logger;
import cn.uc.gamesdk.lib.global.GlobalVars;

import com.tongmo.octopus.api.pub.ScriptEngine;
import com.tongmo.octopus.api.pub.listener.CustomInfoGettable;
import com.tongmo.octopus.api.pub.listener.OnEngineStartListener;
import com.tongmo.octopus.api.pub.listener.OnInitListener;

public class RetinaCtrl {
    protected static final String TAG = "RetinaCtrl";
    
    // 视网膜产品key
    private static final String PRODUCT_KEY = "9game_sdk";
    
    private static final String SDK_NAME = "ucgamesdk";
    
    // 视网膜开关
    public static boolean enabled = false;
    
    private static final String SOURCE_KEY = "source";
    private static final String GID_KEY = "gid";
    private static final String CLIENT_ID_KEY = "client_id";
    private static final String UCID_KEY = "ucid";
    
    private static RetinaCtrl instance;
    /**
     * Set once by the constructor, because getInstance ignores the Context on later calls;
     * startRetina and stop take the package name from it.
     */
    private Context context;
    
    private final OnInitListener initListener = new OnInitListener() {
        // 初始化回调
        // 0:初始化成功;
        // 1:初始化失败.
        public void onInited(int state) {
            Logger.debug(TAG, "onInitListener.onInited", "state:" + state);
            // Only state 0 continues the chain; 1 logs a failure and other values are logged as
            // unknown.
            if (state == 0) {
                startEngine();
            }
            else if (1 == state) {
                onInitFail();
            }
            else {
                Logger.error(TAG, "onInitListener.onInited", "未知初始化状态码 state:" + state);
            }
        }
        
        // 初始化超时
        public void onTimeOut() {
            // A timeout only logs; the engine is not started.
            Logger.error(TAG, "onInitListener.onTimeOut", "初始化超时");
        }
    };
    
    private final CustomInfoGettable customInfoGetter = new CustomInfoGettable() {
        @Override
        public Bundle getCustomInfo() {
            Bundle data = new Bundle();
            data.putString(SOURCE_KEY, "sdk");
            // Values are turned into strings by concatenation, so the Bundle holds only strings.
            data.putString(GID_KEY, GlobalVars.portalGameId + "");
            data.putString(CLIENT_ID_KEY, AppState.getClientId());
            data.putString(UCID_KEY, GlobalVars.ucid + "");
            return data;
        }
    };
    
    private final OnEngineStartListener engineStartListener = new OnEngineStartListener() {
        /**
         * @param errorcode
         *        0 - 启动成功
         *        非0 - 启动错误码
         */
        @Override
        public void onEngineStarted(int errorcode) {
            // Both checks must pass; a non-zero code or a disabled engine ends the chain with a
            // log entry.
            if (errorcode == 0 && ScriptEngine.isEngineEnable()) {
                startRetina();
            }
            else {
                onEngineStartFail();
            }
        }
    };
    
    private RetinaCtrl(Context context) {
        this.context = context;
    }
    
    /**
     * Synchronized so concurrent first calls create only one instance.
     */
    public static synchronized RetinaCtrl getInstance(Context context) {
        if (instance == null) {
            instance = new RetinaCtrl(context);
        }
        return instance;
    }
    
    private void startEngine() {
        Logger.debug(TAG, "startEngine", "");
        int timeout = 1;
        ScriptEngine.start(timeout, engineStartListener, customInfoGetter);
    }
    
    private void startRetina() {
        Logger.debug(TAG, "startRetina", "");
        ScriptEngine.initRetina();
        // The host package name identifies the app to startRetina, and stop passes the same name
        // to stopRetina.
        String appId = context.getPackageName();
        ScriptEngine.startRetina(appId);
    }
    
    private void onEngineStartFail() {
        Logger.error(TAG, "onEngineStartFail", "视网膜启动失败");
    }
    
    private void onInitFail() {
        Logger.error(TAG, "onInitFail", "视网膜初始化失败");
    }
    
    public void start() {
        Logger.debug(TAG, "start", "");
        // 启动视网膜
        ScriptEngine.init(context, this.getClass().getClassLoader(), PRODUCT_KEY, initListener,
                SDK_NAME);
    }
    
    public void stop() {
        Logger.debug(TAG, "stop", "");
        String appId = context.getPackageName();
        // 停视网膜
        ScriptEngine.stopRetina(appId);
        // Retina state is destroyed before the engine itself, the reverse of init followed by
        // startRetina.
        ScriptEngine.destroyRetina();
        ScriptEngine.destroy();
    }
}
