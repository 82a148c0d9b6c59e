/*
 * A message action that opens a page for a message and then marks the message as clicked. A
 * non-empty url takes precedence over business. A business page opens only when RexController can
 * build a URL for it; otherwise a toast is shown and nothing else happens. After a page opens, all
 * auto-hiding dialogs are suspended and, when the message has an id, the click is saved on a
 * background thread.
 */
package cn.uc.gamesdk.core.msgaction;

import cn.uc.gamesdk.core.config.RexController;
import cn.uc.gamesdk.core.view.JumpUtils;
import cn.uc.gamesdk.core.view.widget.dialog.AutoHideDialog;
import cn.uc.gamesdk.lib.cache.AccountCache;
import cn.uc.gamesdk.lib.log.Logger;
import cn.uc.gamesdk.lib.model.MessageRequest;
import cn.uc.gamesdk.lib.common.ToastUtil;
import cn.uc.gamesdk.lib.util.StringUtils;

import org.json.JSONObject;

/**
 * 打开URL
 */
public class ShowUrlAction extends MsgAction {
    
    private static final String TAG = "ShowUrl";
    
    private String business = "";
    
    private String url = "";
    
    private String msgId = "";
    
    private int ucId;
    
    public ShowUrlAction(JSONObject config, MessageRequest msgInfo) {
        super(config, msgInfo);
        // optString with no fallback returns an empty string for a missing key, which doAction
        // treats as absent.
        business = config.optString("business");
        url = config.optString("url");
        if(msgInfo != null) {
            msgId = msgInfo.getMsgId();
            ucId = msgInfo.getUcid();
        }
    }
    
    @Override
    protected void doAction() {
        Logger.debug(TAG, "action", "url:" + url + " business:" + business);
        if (StringUtils.isEmpty(url) && StringUtils.isEmpty(business)) {
            // url和business都不存在时return
            return;
        }
        if (StringUtils.isNotEmpty(url)) {
            JumpUtils.openUrl("displayWebPage", url);
        } else if (StringUtils.isNotEmpty(business)) {
            // buildUiUrl serves only as a check here; openPage receives the business name, not the
            // built url.
            if (RexController.buildUiUrl(business) == null) {
                ToastUtil.show("url为空");
                Logger.error(TAG, "doAction", "business:" + business + "对应的url为空");
                return;
            }
            JumpUtils.openPage(business, "", "", business);
        }
        AutoHideDialog.suspendAllAutoHide();
        // Without a message id there is no record to mark, so the DAO write is skipped.
        if (StringUtils.isNotEmpty(msgId)) {
            new Thread(new Runnable() {
                
                @Override
                public void run() {
                    AccountCache.getMessageDao().markClicked(msgId, ucId);
                }
                
            }).start();
        }
    }
    
}
