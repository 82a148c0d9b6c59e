/*
 * Notice for the after-login show time. Its stat strings cover the close and shown events, and its
 * follow-up marks it shown, then flushes pending login callbacks.
 */
package cn.uc.gamesdk.core.view.notice;

import android.content.Context;
import android.os.Bundle;
import android.util.SparseArray;

import cn.uc.gamesdk.core.callback.CallbackListenerSets;

public class AfterLoginNotice extends BaseNotice {

    public AfterLoginNotice(Bundle args) {
        super(args);
    }

    public String getName() {
        return NoticeController.ShowTime.AFTER_LOGIN;
    }

    protected SparseArray<String> createMessages() {
        messages = new SparseArray<String>();
        messages.put(NoticeController.NoticeCode.CLOSE, "st_notice_afterLogin_close_c");
        messages.put(NoticeController.NoticeCode.SHOWN, "st_notice_afterLogin_p");
        return messages;
    }

    public void onShow(Context context) {
        NoticeController.markShown(context, getName());
        // Runs after markShown, so the next isNewNotice call for this show time reports false
        // once.
        CallbackListenerSets.flushLoginCallbacks();
    }

}
