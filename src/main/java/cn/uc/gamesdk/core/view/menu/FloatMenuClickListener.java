package cn.uc.gamesdk.core.view.menu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.View.OnClickListener;

import cn.uc.gamesdk.UCCallbackListener;
import cn.uc.gamesdk.core.callback.ActivityDialogRegistry;
import cn.uc.gamesdk.core.callback.CallbackListenerSets;
import cn.uc.gamesdk.core.control.MessageDisplayCtrl;
import cn.uc.gamesdk.core.control.PlatformCtrl;
import cn.uc.gamesdk.core.control.ScreenshotController;
import cn.uc.gamesdk.core.view.floater.ActivityFloatView;
import cn.uc.gamesdk.core.view.widget.feedback.FeedbackLayoutCtrl;
import cn.uc.gamesdk.lib.data.menu.model.MenuItemModel;
import cn.uc.gamesdk.lib.log.Logger;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Dispatches floating-menu clicks: the hide, screenshot and call-center keys are handled locally,
 * and every other key opens an SDK page.
 */
public class FloatMenuClickListener implements OnClickListener {

    public static final String KEY_HIDDEN = "hidden";
    public static final String KEY_SCREENSHOT = "screenshot";
    public static final String KEY_CALL_CENTER = "callcenter";

    private static final String TAG = "FloatMenuClickListener";

    private MenuContainer menu;

    private Activity activity;

    public FloatMenuClickListener(Activity a, MenuContainer menu) {
        this.menu = menu;
        this.activity = a;
    }

    /**
     * 记下如下两项数据以便隐藏菜单：
     * <ol>
     * <li>隐藏标志
     * <li>悬浮按钮对话框
     * </ol>
     */
    private synchronized void hideAllFloatMenus() {
        ActivityDialogRegistry.hiddenFromMenu = true;
        Set<Activity> shownDialogs = ActivityDialogRegistry.floatViews.keySet();
        Map<Activity, ActivityFloatView> floatViews = ActivityDialogRegistry.floatViews;
        for (Iterator<Activity> iter = shownDialogs.iterator(); iter.hasNext(); ) {
            ActivityFloatView f = floatViews.get(iter.next());
            // Assumes every registered activity maps to a non-null view.
            f.detach();
        }
        shownDialogs.clear();
    }

    private void showHideDialog(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // The hide only happens after the user confirms in this dialog; cancel just closes it.
        builder.setMessage("菜单在下次启动游戏前不再显示\n");
        builder.setTitle("提示");
        builder.setPositiveButton("确认", new android.content.DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                hideAllFloatMenus();

                Logger.stat("hidden_dialog_sucess", "", "");
            }
        });

        builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void openSdkItem(MenuItemModel item) {
        // The game is told the SDK opened (-700) before the platform init. The page opens only if
        // init returns true, and -701 is reported from the close callback.
        CallbackListenerSets.callbackGame(-700, "SdkOpen");
        if (PlatformCtrl.initPlatform(item.getAction().getKey(),
                new UCCallbackListener<String>() {

                    @Override
                    public void callback(int code, String msg) {
                        // 点关闭时悬浮菜单监听回调
                        CallbackListenerSets.callbackGame(-701, "SdkClose");
                    }
                })) {
            PlatformCtrl.openPage(item.getAction().getKey(), item.getAction().getPage(), item.getAction().getParams(),
                    item.getText());
        }
    }

    private void openScreenshot() {

        ScreenshotController.takeScreenshot(activity);
    }

    private void openCallCenter() {
        FeedbackLayoutCtrl.show(activity);
    }

    @Override
    public void onClick(View v) {
        MenuItemModel itemModel = (MenuItemModel) v.getTag();
        String statKey = itemModel.getAction().getStatKey();
        String actionKey = itemModel.getAction().getKey();

        if (KEY_HIDDEN.equals(actionKey)) {
            showHideDialog(v.getContext());
        } else if (KEY_SCREENSHOT.equals(actionKey)) {
            openScreenshot();
        } else if (KEY_CALL_CENTER.equals(actionKey)) {
            openCallCenter();
        } else {
            openSdkItem(itemModel);
        }
        // Every click is counted as read and logged with its stat key, whichever branch ran. The
        // menu is then dismissed.
        MessageDisplayCtrl.countSingleMessage("has_read", actionKey);

        Logger.stat(statKey, "", "");

        if (menu != null) {
            menu.dismiss();
        }
    }
}
