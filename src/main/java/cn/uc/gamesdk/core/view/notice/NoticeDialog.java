/*
 * Wraps a NoticeDialogLayout in a DynamicDialog with a popup background. create() builds the
 * dialog and its layout and makes that layout the content view; the other methods forward to the
 * layout. Views passed through attachView are placed inside the layout rather than replacing it.
 */
package cn.uc.gamesdk.core.view.notice;

import android.app.Activity;
import android.view.View;

import cn.uc.gamesdk.core.view.widget.dialog.DynamicDialog;
import cn.uc.gamesdk.core.view.widget.util.WidgetDrawableUtil;
import cn.uc.gamesdk.lib.global.UniversalCallback;
import cn.uc.gamesdk.lib.log.Logger;

public class NoticeDialog extends DynamicDialog {
    private static final String TAG = "NoticeDialog";
    /**
     * Assigned only by create(). A dialog made with the constructor alone has no layout, so every
     * forwarding method needs create().
     */
    private NoticeDialogLayout content;


    public NoticeDialog(Activity activity, UniversalCallback<String> abuseCallback) {
        super(activity);
        // abuseCallback is not used here; create() passes it to NoticeDialogLayout.
        getWindow().setBackgroundDrawable(WidgetDrawableUtil.loadResourceDrawable(activity, "popup_bg.9.png"));
    }

    /**
     * 用于生成 NoticeDialog
     *
     * @param activity
     * @param abuseCallback
     * @return
     */
    public static NoticeDialog create(Activity activity, UniversalCallback<String> abuseCallback) {

        NoticeDialog dialog = new NoticeDialog(activity, abuseCallback);
        dialog.content = new NoticeDialogLayout(activity, abuseCallback);
        // Touches outside the popup do not cancel it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(dialog.content);
        return dialog;
    }

    public void updateOrientationLayout() {
        content.updateOrientationLayout();
    }

    @Override
    protected void attachView(View view) {
        Logger.debug(TAG, "replaceContent", "");
        content.setContent(view);
        Logger.debug(TAG, " after replaceContent", "");
    }

    /**
     * 注入内容
     *
     * @param params
     */
    public void setContentData(NoticeDialogLayout.DialogConfig params) {
        content.setConfig(params);
    }

    /**
     * 获取内容参数
     * @return
     */
    public NoticeDialogLayout.DialogConfig getDefaultConfig() {
        return content.getDefaultConfig();
    }

}
