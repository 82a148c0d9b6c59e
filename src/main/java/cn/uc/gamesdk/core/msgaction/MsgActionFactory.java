/*
 * Creates a MsgAction for the action string in a message's config. The singleton's constructor
 * fills the public static registry that maps each ActionKeys string to its class, so the registry
 * is empty until getInstance is first called. create reads the "action" key, looks up the class
 * and builds it by reflection through its (JSONObject, MessageRequest) constructor. A missing key,
 * an unknown action or a failed construction is logged and yields null, which callers must handle.
 */
package cn.uc.gamesdk.core.msgaction;

import java.lang.reflect.Constructor;
import java.util.HashMap;

import cn.uc.gamesdk.lib.log.Logger;
import cn.uc.gamesdk.lib.model.MessageRequest;

import org.json.JSONObject;

/**
 * 消息动作工厂
 */
public class MsgActionFactory {
    
    private static final String TAG = "MsgActionFactory";
    
    /**
     * 消息动作注册表
     */
    public static final HashMap<String, Class<? extends MsgAction>> registry = new HashMap<String, Class<? extends MsgAction>>();
    /*
     * 工厂单例
     */
    private static MsgActionFactory instance = null;
    
    /**
     * 消息动作操作键
     */
    public static class ActionKeys {
        public static final String KEY_ACTION = "action";// 消息动作
            
        public static final String ACTION_DOWN_APK = "down_apk";// 下载apk并安装
        public static final String ACTION_SHOW_URL = "show_url";// 打开链接
        public static final String ACTION_LAUNCH_ACTIVITY = "launch_activity";// 启动activity
        public static final String ACTION_CLOSE = "close";// 关闭消息弹框
        public static final String ACTION_EXIT = "exit";// 退出
        public static final String ACTION_GAME_CENTER = "game_center";// 打开游戏中心
        public static final String ACTION_NOLONGER_DISPLAY = "nolonger_display";// 不再提示符
        public static final String ACTION_REFRESH = "refresh";// 刷新消息界面
    }
    
    /**
     * 注册消息动作与操作信息的映射
     */
    private MsgActionFactory() {
        MsgActionFactory.registry.put(ActionKeys.ACTION_DOWN_APK, DownloadApkAction.class);
        MsgActionFactory.registry.put(ActionKeys.ACTION_SHOW_URL, ShowUrlAction.class);
        MsgActionFactory.registry.put(ActionKeys.ACTION_LAUNCH_ACTIVITY, LaunchActivityAction.class);
        MsgActionFactory.registry.put(ActionKeys.ACTION_CLOSE, CloseAction.class);
        MsgActionFactory.registry.put(ActionKeys.ACTION_EXIT, ExitAction.class);
        MsgActionFactory.registry.put(ActionKeys.ACTION_GAME_CENTER, GameCenterAction.class);
        MsgActionFactory.registry.put(ActionKeys.ACTION_NOLONGER_DISPLAY, NolongerDisplayAction.class);
        MsgActionFactory.registry.put(ActionKeys.ACTION_REFRESH, RefreshAction.class);
    }
    
    /**
     * 加锁创建工厂单例
     */
    public static MsgActionFactory getInstance() {
        // Building the factory is what fills the registry, so getInstance must run before the
        // registry is read directly.
        if (instance == null) {
            synchronized (MsgActionFactory.class) {
                instance = new MsgActionFactory();
            }
        }
        return instance;
    }
    
    /**
     * 根据动作配置信息实例化对应的消息动作
     * @param msgObj 在弹窗后触发的消息动作
     * @param msgInfo 消息的基本信息以及动作配置信息
     */
    public MsgAction create(JSONObject msgObj, MessageRequest msgInfo) {
        MsgAction action = null;
        
        if (msgObj != null) {
            // 根据key值取出对应的动作
            String act = msgObj.optString(ActionKeys.KEY_ACTION, null);
            if (act == null) {
                Logger.error(TAG, "create", "未配置action");
                return action;
            }
            
            // 根据消息动作查出对应的class
            Class<? extends MsgAction> cls = MsgActionFactory.registry.get(act);
            if (cls == null) {
                Logger.error(TAG, "create", "未配置action与class的映射：" + act);
                return action;
            }
            
            try {
                // 通过反射创建MsgAction实体
                Class<?>[] types = {JSONObject.class, MessageRequest.class }; // 构造函数的参数类型
                // getConstructor finds only public constructors, so each action class must declare
                // this signature as public.
                Constructor<?> con = cls.getConstructor(types); // 获取相应构造函数对象
                Object[] params = {msgObj, msgInfo }; // 构造函数传入的参数
                // An exception thrown inside the constructor, for example while reading config,
                // arrives wrapped and is caught below, leaving action null.
                action = (MsgAction) con.newInstance(params);
            } catch (Exception ex) {
                Logger.error(TAG, "create", "实例化action失败：" + act);
            }
        }
        return action;
    }
}
