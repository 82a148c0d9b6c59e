/*
 * Controls the SDK's host Activity. It attaches to an Activity implementing IActivityControl and
 * receives its lifecycle, key and result events through nativeEventListener. It routes them to the
 * web bridge, native view or login widgets, then passes them to the game's listener. show picks
 * what to display from activity_work_type and reuses an existing bridge or view through
 * onNewIntent. runWithActivity runs code at once or queues it on a PendingCallbackThread after
 * asking for an Activity. increaseRef and decreaseRef count users; reaching zero calls finish.
 */
package cn.uc.gamesdk.core.control2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.webkit.ValueCallback;

import cn.uc.gamesdk.bridge.WebBridge;
import cn.uc.gamesdk.core.CoreDispatcher;
import cn.uc.gamesdk.core.activity.CoreManager;
import cn.uc.gamesdk.core.view.AuthWebView;
import cn.uc.gamesdk.core.view.BaseBridge;
import cn.uc.gamesdk.core.view.SdkNativeView;
import cn.uc.gamesdk.core.view.SdkWebView;
import cn.uc.gamesdk.core.view.dialog.FloatWebView;
import cn.uc.gamesdk.core.view.widget.config.ButtonConfig;
import cn.uc.gamesdk.core.view.widget.ctrl.AbsLoginWidgetCtrl;
import cn.uc.gamesdk.core.view.widget.dialog.AutoHideDialog;
import cn.uc.gamesdk.core.view.widget.loginwidget.LoginWidgetManager;
import cn.uc.gamesdk.core.view.widget.notice.NoticeDialogConfig;
import cn.uc.gamesdk.core.view.widget.notice.NoticeDialogController;
import cn.uc.gamesdk.iface.IActivityControl;
import cn.uc.gamesdk.iface.Listener.SdkCallbackListener;
import cn.uc.gamesdk.lib.common.ToastUtil;
import cn.uc.gamesdk.lib.log.Logger;
import cn.uc.gamesdk.lib.global.GlobalVars;
import cn.uc.gamesdk.lib.global.UniversalCallback;
import cn.uc.gamesdk.lib.util.HtmlUtils;
import cn.uc.gamesdk.lib.util.StringUtils;

import java.io.File;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 显示控制器
 * <p/>
 * <p/>
 * 该控制器的目的是统一管理Activity事件回调
 * 同时持有activity引用，对activity的finish()做适当调用
 */
public class SdkViewCtrl {
    private static final String TAG = "SdkViewCtrl";
    /**
     * Single shared instance; attach returns it so calls can be chained.
     */
    private static SdkViewCtrl instance = null;
    
    /**
     * 游戏Activity对象
     */
    private Activity activity = null;
    
    /**
     * The page currently shown (SdkWebView, AuthWebView or FloatWebView); it takes precedence over
     * activityView for low-memory and key events.
     */
    private WebBridge webBridge = null;
    
    /**
     * Native view created for work type 9.
     */
    private SdkNativeView activityView = null;
    
    /**
     * Number of users counted by increaseRef and decreaseRef under lock; finish resets it to 0.
     */
    private Integer refCount = 0;
    
    /**
     * Receives every Activity event after the built-in handling, except key events (type 11), for
     * which handleEvent returns early.
     */
    SdkCallbackListener<Boolean, Bundle> gameEventListener;
    
    /**
     * 上传文件回调处理
     */
    private ValueCallback<Uri> fileChooserCallback = null;
    
    /**
     * 记录被覆盖转存SDK的事件
     */
    private SdkCallbackListener<Boolean, Bundle> nativeEventListener = new SdkCallbackListener<Boolean, Bundle>() {
        @SuppressLint("NewApi")
        public Boolean handleEvent(int eventType, Bundle data) {
            switch (eventType) {
                case 1:
                    if (webBridge != null) {
                    
                    }
                    break;
                case 7:
                    // When a web bridge exists the break skips activityView, so only one of the
                    // two hears about low memory.
                    if (webBridge != null) {
                        webBridge.onLowMemory();
                        break;
                    }
                    if (activityView != null) {
                        activityView.onLowMemory();
                    }
                    break;
                case 9:
                    if (webBridge != null) {
                        webBridge.onResume();
                    }
                    break;
                case 10:
                    if (webBridge != null) {
                        webBridge.onPause();
                    }
                    break;
                case 8:
                    if (webBridge != null) {
                        webBridge.onStop();
                    }
                    // The Activity is finished on stop only when the app has left the foreground
                    // and ToastUtil reports that such apps must finish; auto-hide dialogs are
                    // dismissed first.
                    boolean isNeedFinish = false;
                    if (!ToastUtil.isAppForeground()
                            && ToastUtil.needFinishOnBackground()) {
                        // 游戏Activity不处于前景后需要finish掉的都添加到这里
                        isNeedFinish = true;
                    }
                    Logger.error(TAG, "callback", "ON_STOP" + " isNeedFinish:" + isNeedFinish);
                    
                    if (isNeedFinish) {
                        // 隐藏所有autoHideDialog
                        AutoHideDialog.dismissAllAutoHide();
                        finish();
                    }
                    break;
                case 11:
                    if (data != null) {
                        int keyCode = data.getInt("keyCode");
                        KeyEvent keyEvent = data.getParcelable("keyEvent");
                        // Keys go to the visible web bridge first, then the visible native view,
                        // then the login widgets. The handler's value is returned directly, so the
                        // game listener never sees key events.
                        if (webBridge != null && webBridge.isShowing()) {
                            return webBridge.onKeyDown(keyCode, keyEvent);
                        }
                        else if (activityView != null && activityView.isShowing()) {
                            return activityView.onKeyDown(keyCode, keyEvent);
                        }
                        return LoginWidgetManager.dispatchKeyEvent(activity, keyCode, keyEvent);
                    }
                    return false;
                case 13:
                    int requestCode = data.getInt("requestCode");
                    int resultCode = data.getInt("resultCode");
                    Intent resultData = data.getParcelable("data");
                    // Request code 101 is the file chooser result; it is handled only while a
                    // bridge and a pending chooser callback both exist.
                    if (requestCode == 101
                            && webBridge != null && fileChooserCallback != null) {
                        // 验证并获取回调参数
                        Uri result = null;
                        // A cancelled or empty result leaves result null, and the chooser still
                        // receives it, so the page is not left waiting.
                        if (resultData != null && resultCode == Activity.RESULT_OK) {
                            result = resultData.getData();
                            String name = result.getLastPathSegment();
                            // A last path segment that looks like a URL is rejected with a toast,
                            // so only local files are returned.
                            if (HtmlUtils.isUrl(name)) {
                                ToastUtil.showToast("不能获取文件，请选择本地文件");
                                result = null;
                            } else if ("content".equals(result.getScheme())) {
                                // A content URI is resolved to a file path through the MediaStore
                                // DATA column. If the column or row is missing, or the path is
                                // empty, the content URI itself is returned.
                                String[] proj = { MediaStore.Images.Media.DATA };
                                Cursor cursor = activity.managedQuery(result, proj, null, null,
                                        null);
                                int column_index = cursor == null ? -1
                                        : cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                                if (column_index >= 0 && cursor.moveToFirst()) {
                                    String path = cursor.getString(column_index);
                                    if (StringUtils.isNotEmpty(path)) {
                                        result = Uri.fromFile(new File(path));
                                    }
                                }
                            }
                        }
                        // 回调上传文件Action
                        fileChooserCallback.onReceiveValue(result);
                        // Cleared after each delivery, so later results with code 101 are ignored
                        // until setFileChooserCallback is called again.
                        fileChooserCallback = null;
                    }
                    break;
                default:
                    break;
            }
            // Every event that reaches here is forwarded to the game, and the method then returns
            // false.
            if (gameEventListener != null) {
                gameEventListener.callback(eventType, data);
            }
            return false;
        }
        
        @Override
        public Object callback(int evtId, Object data) {
            // Adapts the generic callback; data must be a Bundle or null.
            return handleEvent(evtId, (Bundle) data);
        }
    };
    
    /*
     * 防止多次进出界面
     */
    private volatile boolean closingBridge = false;
    /**
     * Set while closeWebBridge or closeView is running, so a call made during that close returns
     * without doing anything.
     */
    private volatile boolean closingView = false;
    
    /**
     * 其他线程用来等待SDK显示
     */
    private Object lock = new Object();
    /**
     * Cleared by runWithActivity before it asks for an Activity and set by attach;
     * PendingCallbackThread waits for it together with the resumed state.
     */
    private volatile boolean activityReady = false;
    /**
     * Non-null only while a requested Activity is awaited; runWithActivity queues onto it instead
     * of sending another request.
     */
    private PendingCallbackThread pendingThread = null;
    
    private SdkViewCtrl() {
    
    }
    
    /**
     * Waits for a requested Activity, then runs the queued callbacks with it on the global
     * handler.
     */
    public class PendingCallbackThread extends Thread {
        private Queue<UniversalCallback<Activity>> callbackQueue = null;
        private boolean ready = false;
        
        public PendingCallbackThread() {
            if (callbackQueue == null) {
                // A concurrent queue, because runWithActivity enqueues from caller threads while
                // the handler thread drains it.
                callbackQueue = new ConcurrentLinkedQueue<UniversalCallback<Activity>>();
            }
        }
        
        /**
         * 队列方式消化回调
         */
        public void enqueue(UniversalCallback<Activity> task) {
            callbackQueue.add(task);
        }
        
        public boolean isReady() {
            return ready;
        }
        
        @Override
        public void run() {
            // ready stays true from the start of run until the queue has been drained.
            ready = true;
            synchronized (this) {
                // Waits only if no Activity was attached when the thread began. Each wait lasts up
                // to 3 seconds or until show calls notifyAll. The condition is checked after each
                // wait, so at least one wait happens even when the Activity is already resumed and
                // ready.
                if (activity == null) {
                    do {
                        try {
                            wait(3 * 1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    } while (!ToastUtil.isActivityResumed()
                            || !activityReady);
                }
            }
            
            // Cleared before draining, so from here on runWithActivity either runs at once or
            // starts a new request.
            pendingThread = null;
            GlobalVars.globalHandler.post(new Runnable() {
                
                @Override
                public void run() {
                    while (!callbackQueue.isEmpty()) {
                        UniversalCallback<Activity> callback = callbackQueue
                                .poll();
                        // Each callback gets -2 and the Activity; this may be null, since attach
                        // sets activityReady even when it does not store the Activity.
                        callback.callback(-2, activity);
                    }
                    ready = false;
                }
            });
        }
    }
    
    public synchronized static SdkViewCtrl getInstance() {
        if (instance == null) {
            synchronized (SdkViewCtrl.class) {
                if (instance == null) {
                    instance = new SdkViewCtrl();
                }
            }
        }
        return instance;
    }
    
    /**
     * 所有接口的链式调用都到绑定Activity,否则无效
     * 
     * @param activity 取代Activity的IActivityControl对象
     * @return SdkViewCtrl
     */
    public SdkViewCtrl attach(Activity activity) {
        // Only an IActivityControl Activity is stored and wired to nativeEventListener;
        // activityReady is set in every case.
        if (activity != null && activity instanceof IActivityControl) {
            // 设置事件回调
            ((IActivityControl) activity).setListener(nativeEventListener);
            this.activity = activity;
        }
        
        activityReady = true;
        return instance;
    }
    
    public void show(Bundle args) {
        Logger.debug(TAG, "show", "==activity show==");
        if (activity != null) {
            // The first show with no stored Application records it and registers CoreManager's
            // callbacks.
            if (GlobalVars.application == null) {
                GlobalVars.application = activity.getApplication();
                // 这里要做初始化
                CoreManager.getInstance().registerCallbacks();
            }
            // 销毁时还原状态，不使用新数据进行
            // 恢复销毁前丢失的全局变量
            if (args != null && args.containsKey("state")) {
                // A Bundle with saved state means the Activity was recreated: the globals are
                // restored and the screen is closed instead of shown.
                GlobalVars.restore(args.getBundle("state"));
                finish();
                return;
            }
            // Work type 10, sent by runWithActivity, matches no case below and only wakes the
            // pending thread.
            int workType = args.getInt("activity_work_type");
            // 通知线程
            if (pendingThread != null) {
                synchronized (pendingThread) {
                    // Wakes PendingCallbackThread early instead of letting it finish its 3-second
                    // wait.
                    pendingThread.notifyAll();
                }
            }
            switch (workType) {
                case 5:
                    Logger.debug(TAG, "show", "==Start widget==");
                    // 启动登录挂件
                    int viewType = args.getInt("login_view_type");
                    // Only one login widget is shown at a time; a request while one is interactive
                    // is logged and ignored.
                    if (!LoginWidgetManager.isInteractive()) {
                        AbsLoginWidgetCtrl widgetCtrl = LoginWidgetManager.getOrCreateWidget(
                                viewType, activity);
                        if (widgetCtrl == null) {
                            Logger.logException(TAG, "show", "", "", new IllegalArgumentException("登录参数无效--bundle:"
                                            + StringUtils.bundleToString(args)), 2, "core_4.0.6");
                            break;
                        }
                        widgetCtrl.showCurrent();
                        LoginWidgetManager.setInteractive(true);
                    }
                    else {
                        Logger.error(TAG, "show", "loginwidge is showing");
                    }
                    break;
                case 1:
                case 2:
                case 3:
                case 4:
                case 6:
                case 8:
                    Logger.debug(TAG, "show", "==Open Activity==");
                    // An existing bridge of any kind is reused through onNewIntent, so the class
                    // chosen for types 6 and 8 applies only when no bridge exists.
                    if (webBridge != null) {
                        Logger.debug(TAG, "show", "==Activity New Intent==");
                        Intent intent = new Intent();
                        intent.putExtra("data", args);
                        webBridge.onNewIntent(intent);
                    }
                    else {
                        if (workType == 6) {
                            // 授权
                            webBridge = new AuthWebView(activity, args);
                        }
                        else if (workType == 8) {
                            webBridge = new FloatWebView(activity, args);
                        }
                        else {
                            webBridge = new SdkWebView(activity, args);
                        }
                    }
                    // Exceptions from addView are swallowed, leaving webBridge set.
                    try {
                        webBridge.addView();
                    } catch (Exception e) {
                    }
                    break;
                case 7:
                    // Shows the notice dialog at once with its button hidden, the same setup
                    // GameNoticeCtrl.showNoticeDialog uses after a delay.
                    String title = args.getString("title");
                    String content = args.getString("content");
                    NoticeDialogConfig config = NoticeDialogController.getInstance().loadConfig();
                    config.titleConfig.text = title;
                    config.contentConfig.text = content;
                    config.btnConfig.visibile = false;
                    NoticeDialogController.showDialog(activity, config);
                    break;
                case 9:
                    Logger.debug(TAG, "show", "==Open Activity==");
                    // Same reuse rule as the web bridge, applied to the native view of type 9.
                    if (activityView != null) {
                        Logger.debug(TAG, "show", "==Activity New Intent==");
                        Intent intent = new Intent();
                        intent.putExtra("data", args);
                        activityView.onNewIntent(intent);
                    }
                    else {
                        activityView = new SdkNativeView(activity, args);
                    }
                    activityView.addView();
                    break;
                default:
                    break;
            }
        }
        else {
            Logger.error(TAG, "show", "Activity为空，无法展示信息");
        }
    }
    
    /**
     * 设置上传文件回调
     */
    public void setFileChooserCallback(ValueCallback<Uri> filterChooseCallback) {
        fileChooserCallback = filterChooseCallback;
    }
    
    public void setGameEventListener(SdkCallbackListener<Boolean, Bundle> callbackListener) {
        gameEventListener = callbackListener;
    }
    
    /**
     * Runs the callback on the calling thread if an Activity is attached. Otherwise it asks the
     * host to open one and defers the callback until the Activity is attached and resumed.
     */
    public synchronized void runWithActivity(UniversalCallback<Activity> runnable) {
        synchronized (lock) {
            if (activity == null) {
                if (pendingThread != null) {
                    pendingThread.enqueue(runnable);
                }
                else {
                    // Work type 10 opens the Activity without showing anything.
                    Bundle createParams = new Bundle();
                    createParams.putString("from", "core");
                    createParams.putInt("activity_work_type", 10);
                    
                    Intent intent = new Intent();
                    intent.putExtra("data", createParams);
                    // 通过标志位，使在栈顶上的固定类型的的Activity复用，通过onNewIntent回调接受数据
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                            | Intent.FLAG_ACTIVITY_NEW_TASK);
                    
                    Bundle cbParams = new Bundle();
                    cbParams.putParcelable("intent", intent);
                    
                    // Cleared before the thread starts, so the thread cannot see readiness left
                    // over from an earlier attach.
                    activityReady = false;
                    pendingThread = new PendingCallbackThread();
                    pendingThread.enqueue(runnable);
                    pendingThread.start();
                    // Event 0 carrying the Intent asks the dispatcher's listener to start the
                    // Activity; the thread is already waiting by then.
                    CoreDispatcher.getInstance().getSdkCallbackListener()
                            .callback(0, cbParams);
                }
            }
            else {
                runnable.callback(-2, activity);
            }
        }
    }
    
    public boolean onKeyEvent(int keyCode, KeyEvent event) {
        Logger.debug(TAG, "onKeyEvent", "==onKeyEvent==");
        if (activity != null) {
            // Returns false when no Activity is attached.
            return activity.onKeyDown(keyCode, event);
        }
        return false;
    }
    
    /**
     * 获取Activity
     * 
     * @return activity
     */
    public Activity getActivity() {
        return activity;
    }
    
    public void closeAll() {
        // Closes the web bridge first, then the native view.
        closeWebBridge();
        closeView();
    }
    
    public void closeWebBridge() {
        if (!closingBridge) {
            closingBridge = true;
            if (webBridge != null) {
                // The null check is repeated inside the lock in case another thread cleared the
                // field meanwhile.
                synchronized (webBridge) {
                    if (webBridge != null) {
                        webBridge.finish();
                        webBridge = null;
                    }
                }
            }
            closingBridge = false;
        }
    }
    
    public void closeView() {
        if (!closingView) {
            closingView = true;
            if (activityView != null) {
                synchronized (activityView) {
                    if (activityView != null) {
                        activityView.finish();
                        activityView = null;
                    }
                }
            }
            closingView = false;
        }
    }
    
    public boolean hasActivity() {
        // False for an Activity that is already finishing, even though it is still attached.
        return activity != null && !activity.isFinishing();
    }
    
    /**
     * 结束界面
     */
    public void finish() {
        Logger.debug(TAG, "finish", "==finish==");
        // Resetting the count here means later decreaseRef calls find zero and call finish again.
        refCount = 0;
        closeAll();
        BaseBridge.clearHistoryStack();
        LoginWidgetManager.clearAllWidgets();
        
        if (activity != null) {
            // The Activity is finished and detached only when AutoHideDialog.tryAutoShow returns
            // true; otherwise it stays attached after its views are closed.
            boolean needFinishGame = AutoHideDialog.tryAutoShow();
            if (needFinishGame) {
                activity.finish();
                activity = null;
            }
        }
    }
    
    public void increaseRef() {
        synchronized (lock) {
            // A negative count is raised to 0 before counting, so the result of an increment is at
            // least 1.
            if (refCount < 0) {
                refCount = 0;
            }
            refCount++;
        }
    }
    
    public void decreaseRef() {
        synchronized (lock) {
            // Example: after two increaseRef calls the count is 2; the first decreaseRef leaves 1,
            // the second reaches 0 and calls finish. A decrement at 0 also calls finish.
            refCount--;
            if (refCount <= 0) {
                refCount = 0;
                finish();
            }
        }
    }
}
