/*
 * A message action whose only work is to request closing the message dialog: doAction sets
 * closeAfterClick to true, which execute returns whatever the config said.
 */
package cn.uc.gamesdk.core.msgaction;

import cn.uc.gamesdk.lib.log.Logger;
import cn.uc.gamesdk.lib.model.MessageRequest;

import org.json.JSONObject;

/**
 * 关闭消息界面
 */
public class CloseAction extends MsgAction {
    
    private static final String TAG = "Close";
    
    public CloseAction(JSONObject config, MessageRequest msgInfo) {
        super(config, msgInfo);
    }
    
    @Override
    protected void doAction() {
        closeAfterClick = true;
        Logger.debug(TAG, "action", "");
    }
    
}
