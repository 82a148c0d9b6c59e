/*
 * Runs the notice flow through a process-wide singleton. show() picks a BaseNotice for a show
 * time, loads its config through NoticeSwitchStore, builds the content on the UI thread and shows
 * it in a NoticeDialog. The showing flag lets only one notice run at a time; requests made
 * meanwhile are dropped. When the dialog closes, or no dialog can be shown, the notice's show()
 * follow-up runs if resumable is true, and that follow-up continues login or login callbacks.
 * fetchConfig raises SdkViewCtrl's reference count, and each ending path here lowers it.
 */
package cn.uc.gamesdk.core.view.notice;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import cn.uc.gamesdk.core.control2.SdkViewCtrl;
import cn.uc.gamesdk.core.view.advert.RemoteNoticeElement;
import cn.uc.gamesdk.iface.Listener.SdkCallbackListener;
import cn.uc.gamesdk.lib.global.GlobalVars;
import cn.uc.gamesdk.lib.global.UniversalCallback;
import cn.uc.gamesdk.lib.log.Logger;
import cn.uc.gamesdk.lib.log.StatsReporter;

import java.util.HashMap;

import org.json.JSONArray;

public class NoticeController implements DialogInterface.OnDismissListener {
    private static final String TAG = "NoticeCtrl";
    private BaseNotice currentNotice;
    /**
     * True from show() until onDismiss or showNext; while it is true, show() ignores new requests.
     */
    private boolean showing = false;
    private static NoticeController instance;
    private Context context;
    private NoticeDialog dialog;
    /**
     * When false, closing the dialog skips the notice's follow-up. dismissCurrent sets it, and
     * getInstance restores it to true.
     */
    boolean resumable = true;
    private UniversalCallback<String> noticeCallback = new UniversalCallback<String>() {
        @Override
        public void callback(Integer code, String result) {
            handleResult(code, result);
        }

        public void handleResult(Integer code, String result) {
            // CLOSE dismisses the dialog, which leads to onDismiss, and reports the notice's close
            // stat. ERROR loads result as a URL in the dialog. Other codes are ignored.
            switch (code) {
                case NoticeCode.CLOSE:
                    dialog.dismiss();
                    StatsReporter.report(currentNotice.getMessage(NoticeCode.CLOSE), true);
                    break;
                case NoticeCode.ERROR:
                    dialog.showUrl(result);
                    break;
            }
        }
    };
    /**
     * Used as a set of show times marked by markShown; isNewNotice consumes each mark once.
     */
    private HashMap<String, String> shownKeys = new HashMap<String, String>();
    /**
     * Installed as the game-event listener while a notice runs and removed in onDismiss.
     */
    SdkCallbackListener<Boolean, Bundle> closeListener = new SdkCallbackListener<Boolean, Bundle>() {

        @Override
        public Object callback(int code, Object bundle) {
            return handleClose(code, (Bundle) bundle);
        }

        public Boolean handleClose(int code, Bundle bundle) {
            if (dialog != null && dialog.isShowing()) {
                // Code 12 lays the open dialog out again for the orientation; every code returns false.
                if (code == 12) {
                    dialog.updateOrientationLayout();
                }
            }
            return false;
        }
    };

    private NoticeController(Context context) {
        this.context = context;
    }

    /**
     * 公告提示对外统一API
     *
     * @param context
     * @return
     */
    public static NoticeController getInstance(Context context) {
        // The first caller's context is kept for all later uses; every call also resets resumable
        // to true.
        if (instance == null) {
            instance = new NoticeController(context);
        }
        instance.resumable = true;
        return instance;
    }

    public static void markShown(Context context, String showTime) {
        // Goes through getInstance, so marking also resets resumable to true.
        instance = getInstance(context);
        instance.shownKeys.put(showTime, showTime);
    }

    /**
     * Runs on the UI thread. A null content view ends the notice as though nothing was shown;
     * otherwise the dialog is shown, then the dismiss listener is set.
     */
    private void showDialog(final JSONArray dialoguesConfig, final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                /**
                 * 初始化 NoticeDialog
                 */
                final SdkViewCtrl viewCtrl = SdkViewCtrl.getInstance();
                final View contentView = currentNotice.createContent(dialoguesConfig, activity, noticeCallback);
                if (contentView == null) {
                    // Balances the increaseRef in fetchConfig on this path.
                    viewCtrl.decreaseRef();
                    showNext();
                    return;
                }
                dialog = NoticeDialog.create(activity, noticeCallback);
                dialog.showView(contentView);
                NoticeDialogLayout.DialogConfig params = dialog.getDefaultConfig();
                params.textConfig.text = NoticeSwitchStore.getNoticeTitle(currentNotice.getName());
                dialog.setContentData(params);
                dialog.show();

                // Balances the increaseRef in fetchConfig once the dialog is up.
                viewCtrl.decreaseRef();
                StatsReporter.report(currentNotice.getMessage(NoticeCode.SHOWN), true);
                dialog.setOnDismissListener(NoticeController.this);
            }
        });
    }

    /**
     * Does nothing unless a dialog is showing; passing false suppresses the notice's follow-up in
     * onDismiss.
     */
    public static void dismissCurrent(boolean resumable) {
        if (instance != null && instance.dialog != null && instance.dialog.isShowing()) {
            instance.resumable = resumable;
            instance.dialog.dismiss();
        }
    }

    private void fetchConfig() {
        final SdkViewCtrl viewCtrl = SdkViewCtrl.getInstance();
        viewCtrl.increaseRef();
        final UniversalCallback<JSONArray> callback = new UniversalCallback<JSONArray>() {
            @Override
            public void callback(Integer code, JSONArray result) {
                handleConfig(code, result);
            }

            public void handleConfig(Integer code, final JSONArray noticeConfig) {
                Logger.debug(TAG, "showNotice.callback", "noticeConfig:" + noticeConfig);
                // A null config ends the notice without a dialog but still releases the reference
                // and runs the follow-up.
                if (noticeConfig == null) {
                    viewCtrl.decreaseRef();
                    showNext();
                    return;
                }
                viewCtrl.runWithActivity(new UniversalCallback<Activity>() {

                    @Override
                    public void callback(Integer code, Activity result) {
                        handleActivity(code, result);
                    }

                    public void handleActivity(Integer code, Activity activity) {
                        showDialog(noticeConfig, activity);
                    }
                });
            }
        };
        // The callback above receives the config loaded for this notice's name.
        NoticeSwitchStore.loadNotice(currentNotice.getName(), callback);
    }

    void showNext() {
        // The follow-up is posted to the global handler rather than run inline. With resumable
        // false or no notice it is skipped, and showing is cleared in every case.
        if (resumable && currentNotice != null) {
            GlobalVars.globalHandler.post(new Runnable() {

                @Override
                public void run() {
                    currentNotice.show(context);
                }
            });
        } else {
            Logger.error(TAG, "onExeption", "curNotice为空，无法知道后续操作");
        }
        showing = false;
    }

    public void show(String showTime, Bundle args) {
        Logger.debug(TAG, "showNotice", "showTime：" + showTime);

        if (showing) {
            Logger.debug(TAG, "showNotice", "aborded, Notice is showing");
        } else {
            showing = true;
            // An unknown show time makes the factory return null and leads to showNext, which then
            // only logs and clears showing.
            currentNotice = NoticeViewFactory.create(showTime, args);
            if (currentNotice != null) {
                fetchConfig();
                SdkViewCtrl.getInstance().setGameEventListener(closeListener);
            } else {
                Logger.error(TAG, "showNotice", "curNotice 为空，检查是否未在工厂中生产");
                showNext();
            }
        }

    }

    /**
     * A show time marked by markShown returns false once and loses its mark; otherwise
     * NoticeSwitchStore decides.
     */
    public boolean isNewNotice(String showTime) {
        boolean result = true;
        String shown = shownKeys.get(showTime);
        if (shown != null) {
            shownKeys.remove(showTime);
            result = false;
        } else {
            result = NoticeSwitchStore.isNoticeExist(showTime);
        }
        return result;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The follow-up runs before cleanup. The content view is taken so a
        // RemoteNoticeElement can be released.
        if (resumable) {
            currentNotice.show(context);
        }
        // Reads the controller's own dialog field, not the parameter.
        View view = this.dialog.getContentView();
        if (view instanceof RemoteNoticeElement) {
            RemoteNoticeElement re = (RemoteNoticeElement) view;
            re.release();
        }
        // Clearing the listener and the showing flag ends the run, so a later show() is accepted.
        SdkViewCtrl.getInstance().setGameEventListener(null);
        showing = false;
    }

    /**
     * Result codes passed through noticeCallback and used as keys into each notice's messages.
     */
    public static class NoticeCode {
        /** 关闭结果 */
        public static final int CLOSE = 0x0101;
        public static final int ERROR = 0x0102;
        /** 已弹出的信息 */
        public static final int SHOWN = 0x0103;
    }

    /**
     * Show-time strings that also serve as notice names, shownKeys entries and NoticeSwitchStore
     * keys.
     */
    public static class ShowTime {
        public static final String BEFORE_LOGIN = "beforeLogin";
        public static final String AFTER_LOGIN = "afterLogin";
    }
}
