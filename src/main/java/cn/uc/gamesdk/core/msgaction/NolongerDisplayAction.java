/*
 * A message action that records a "no longer display" choice for one message and user. The checked
 * flag comes from the config's isChecked key and can be changed later with setChecked. doAction
 * writes the flag as 1 or 0 through the message DAO on a new thread, so the write runs off the
 * caller's thread.
 */
package cn.uc.gamesdk.core.msgaction;

import cn.uc.gamesdk.lib.cache.AccountCache;
import cn.uc.gamesdk.lib.log.Logger;
import cn.uc.gamesdk.lib.model.MessageRequest;

import org.json.JSONObject;

public class NolongerDisplayAction extends MsgAction {
    
    private static final String TAG = "NolongerDisplay";
    
    /**
     * msgId and ucId stay at "" and 0 when there is no MessageRequest, and doAction still writes
     * with those values.
     */
    private String msgId = "";
    
    boolean checked = false;
    
    private int ucId;
    
    public NolongerDisplayAction(JSONObject config, MessageRequest msgInfo) {
        super(config, msgInfo);

        checked = config.optBoolean("isChecked");
        if (msgInfo != null) {
            ucId = msgInfo.getUcid();
            msgId = msgInfo.getMsgId();
        }
    }
    
    @Override
    protected void doAction() {
        Logger.debug(TAG, "action", "msgId:" + msgId + " ucId:" + ucId + " isChecked:" + checked);
        new Thread(new Runnable() {
            
            @Override
            public void run() {
                AccountCache.getMessageDao().setNoLongerDisplay(msgId, ucId, checked ? 1 : 0);
            }
            
        }).start();
    }
    
    /**
     * Takes effect only if called before the background thread reads checked.
     */
    public void setChecked(boolean checked) {
        this.checked = checked;
    }
    
}
