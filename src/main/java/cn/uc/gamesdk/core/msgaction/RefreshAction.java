/*
 * A message action that reloads the WebView of the dialog currently shown on top.
 */
package cn.uc.gamesdk.core.msgaction;

import android.webkit.WebView;

import cn.uc.gamesdk.core.view.widget.dialog.SdkDialog;
import cn.uc.gamesdk.lib.log.Logger;
import cn.uc.gamesdk.lib.model.MessageRequest;

import org.json.JSONObject;

/**
 * 刷新消息界面
 */
public class RefreshAction extends MsgAction {
    
    private static final String TAG = "Refresh";
    
    public RefreshAction(JSONObject config, MessageRequest msgInfo) {
        super(config, msgInfo);
    }
    
    @Override
    protected void doAction() {
        Logger.debug(TAG, "doAction", "");
        SdkDialog sdkDialog = SdkDialog.getTopShowing();
        WebView wv = sdkDialog.getWebView();
        // A top dialog with no WebView is skipped, and nothing reloads.
        if (wv != null) {
            wv.reload();
        }
    }
    
}
