/*
 * The base class for message actions: a subclass does its work in doAction, and execute runs it
 * and returns whether the message dialog should close. The constructor decides closeAfterClick. An
 * explicit close_after_click in the config wins. Without a MessageRequest the flag falls back to
 * false; with one, it falls back to a per-display-type value from a static table keyed by the
 * display mode's dispType.
 */
package cn.uc.gamesdk.core.msgaction;

import java.util.HashMap;

import cn.uc.gamesdk.core.display.DisplayMode;
import cn.uc.gamesdk.core.display.DisplayModeMgr;
import cn.uc.gamesdk.lib.log.Logger;
import cn.uc.gamesdk.lib.model.MessageRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 处理消息自定义的动作
 */
public abstract class MsgAction {
    
    // 单点后是否关闭弹框
    protected boolean closeAfterClick = false;
    
    public MsgAction(JSONObject config, MessageRequest msgInfo) {
        parseCloseAfterClick(config,msgInfo);
    }
    
    // judge which kind of action(displayMode) and getClose
    private boolean getDefaultClose(JSONObject config, MessageRequest msgInfo) {
        final String TAG = "MsgAction";
        Logger.debug(TAG, "setDefaultClose", "");
        boolean defaultClose = false; // 记录默认close字段
        // The static table is filled on first use, and the size check stops it from being filled
        // again.
        if (closeDefaults.size() == 0) {
            initDefaultClose();
        }
        // When no display mode is found, the result stays false.
        DisplayMode display = DisplayModeMgr.getInstance().getDisplayMode(false, msgInfo.getDisplayMode());
        if (display != null) {
            defaultClose = closeDefaults.get(display.dispType);
        } else {
            Logger.error(TAG, "getDefaultClose", "默认值都失败 msgInfo：" + msgInfo);
        }
        return defaultClose;
    }
    
    private void parseCloseAfterClick(JSONObject config,MessageRequest msgInfo) {
        if(msgInfo == null) {
            closeAfterClick = config.optBoolean("close_after_click",false);
            return;
        }
        try {
            // getBoolean throws when the key is missing or is not a boolean, and that exception is
            // what sends control to the display-type default.
            closeAfterClick = config.getBoolean("close_after_click");
            final String TAG = "MsgAction";
            Logger.debug(TAG, "", "closeAfterClick下发:" + closeAfterClick);
        } catch (JSONException e) {
            closeAfterClick = getDefaultClose(config, msgInfo);
            final String TAG = "MsgAction";
            Logger.debug(TAG, "", "closeAfterClick默认:" + closeAfterClick);
        }
    }
    
    private static final HashMap<String, Boolean> closeDefaults = new HashMap<String, Boolean>();
    
    /**
     * dispType "1" maps to false; "0", "2", "3", "4" and "5" map to true.
     */
    private void initDefaultClose() {
        closeDefaults.put("1", false);
        closeDefaults.put("2", true);
        closeDefaults.put("4", true);
        closeDefaults.put("3", true);
        closeDefaults.put("0", true);
        closeDefaults.put("5", true);
    }
    
    protected abstract void doAction();
    
    /**
     * doAction may change closeAfterClick, as CloseAction does, so the flag is read only after
     * doAction runs.
     */
    public boolean execute() {
        doAction();
        return closeAfterClick;
    }
}
