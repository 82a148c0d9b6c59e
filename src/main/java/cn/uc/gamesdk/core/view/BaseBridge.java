/*
 * Builds and manages an SDK screen laid over the host activity's content view
 * (android.R.id.content): a RelativeLayout root, a top bar with a left guide button, a right
 * button and a title, and a drop-down guide menu over a dimmed backdrop. This class never assigns
 * rootLayout, so it must be set before initUI, addView or removeView run. initUI builds the bar
 * and the guide; addView and removeView attach and detach the root, keeping the showing flag and
 * the SdkViewCtrl reference count in step. A static stack shared by all instances lets backHistory
 * bring back an earlier container. setUIConfig restyles the bar from JSON, and guide menu clicks
 * go through jumpToH5.
 */
package cn.uc.gamesdk.core.view;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.uc.gamesdk.bridge.WebBridge;
import cn.uc.gamesdk.core.control.OrientationCtrl;
import cn.uc.gamesdk.core.control2.SdkViewCtrl;
import cn.uc.gamesdk.core.view.SoftKeyboardLayout.OnKeyboardListener;
import cn.uc.gamesdk.core.view.menu.FloatMenuView;
import cn.uc.gamesdk.core.view.menu.GuideMenuCtrl;
import cn.uc.gamesdk.core.view.menu.GuideMenuItem;
import cn.uc.gamesdk.core.view.widget.config.WinParams;
import cn.uc.gamesdk.lib.data.menu.model.MenuModel;
import cn.uc.gamesdk.lib.data.menu.model.MenuAction;
import cn.uc.gamesdk.lib.log.Logger;
import cn.uc.gamesdk.lib.log.StatsReporter;
import cn.uc.gamesdk.lib.global.GlobalVars;
import cn.uc.gamesdk.lib.util.ColorUtils;
import cn.uc.gamesdk.lib.util.DimenUtils;
import cn.uc.gamesdk.lib.util.StringUtils;

import java.util.Stack;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游戏SDK内部布局的容器。
 * 
 * 作为SDK内部布局的基类。
 * 
 */
public abstract class BaseBridge implements ActivityHost, OnKeyboardListener {

    /**
     * Log tag passed to every Logger call in this class.
     */
    private static final String TAG = "SdkViewContainer";

    /**
     * Sets the bar height, the size of both square nav buttons and the title text size; with 44
     * the title is 24 - 44/10 = 20sp, using integer division.
     */
    public static int topBarHeightDip = 44;

    public static int bottomBarHeightDip = 55;

    /**
     * activity is stored first because getMainContent reads it; mainContent stays null if the
     * window has no content parent, and addView and removeView then only log an error.
     */
    public BaseBridge(Activity activity) {
        this.activity = activity;
        mainContent = getMainContent();

    }

    /**
     * Static, so every container shares one back stack: pushHistory adds to it, backHistory pops
     * from it and clearHistoryStack empties it.
     */
    private static Stack<BaseBridge> history = new Stack<BaseBridge>();

    /**
     * 不同的容器类型
     */
    private static final int CONTAINER_TYPE_DEFAULT = 1; // 默认类型

    /**
     * Chosen only for the "msgInbox" business; jumpToH5 then opens the inbox and detaches this
     * container.
     */
    private final int CONTAINER_TYPE_INBOX = 2; // inbox类型

    /**
     * 清空历史记录
     */
    public static void clearHistoryStack() {
        // Drops every stored container without detaching it or releasing its resources.
        history.clear();
    }

    /**
     * 持有的activity
     */
    protected Activity activity = null;

    /**
     * TopBar的id
     */
    protected final int TOP_BAR_ID = 1;

    /**
     * 指引布局的id
     */
    protected final int GUIDE_LAYOUT_ID = 2;

    /**
     * 游戏内容主体布局对象
     */
    private FrameLayout mainContent = null;

    /**
     * Built by topBar() in initUI and given TOP_BAR_ID so the guide layout can be placed below it;
     * it stays null if a subclass's topBar returns null.
     */
    protected View topBarView = null;

    /**
     * 内部布局有展示到屏幕上:true; 没有展示:false;
     */
    private Boolean showing = false;

    /**
     * 内部布局主体
     */
    protected RelativeLayout rootLayout = null;

    /**
     * Created in topBar with action "showGuide"; clicks on the guide backdrop and the back key are
     * routed through this button's performClick, so there is only one open/close path.
     */
    protected NavButton leftButton;

    /**
     * topBar右侧按钮对象
     */
    protected NavButton rightButton;

    /**
     * Title label created in topBar; setUIConfig replaces its text.
     */
    protected TextView titleView;

    /**
     * Starts at 0 and is compared with CONTAINER_TYPE_DEFAULT (1) in backHistory and jumpToH5, so
     * WebBridge cleanup runs there only once a subclass sets this to 1.
     */
    protected int containerMode = 0;

    /**
     * 当前h5请求的business参数
     */
    protected String business;

    /**
     * 当前h5请求的page参数
     */
    protected String page;

    /**
     * 当前h5界面的入口key
     */
    protected String h5EntryKey;

    /**
     * 指引的UI数据控制器
     */
    private GuideMenuCtrl guideMenu = null;

    /**
     * 隐藏完成的回调函数
     */
    private Callback hideListener = null;

    /**
     * 出现完成的回调函数
     */
    private Callback showListener = null;

    /**
     * 指引的布局
     */
    private LinearLayout guideLayout = null;

    /**
     * 功能指引的主体控件, 不包括背景部分
     */
    private FloatMenuView guideView = null;

    /**
     * 指引出现的动画
     */
    private AnimationSet showAnimation = null;

    /**
     * 指引隐藏的动画
     */
    private AnimationSet hideAnimation = null;

    /**
     * 布局加入activity前，定义布局相关参数
     */
    protected FrameLayout.LayoutParams layoutParams = null;

    /**
     * Hook run from the end listeners of showAnimation and hideAnimation, and only when the
     * matching listener field is non-null.
     */
    private interface Callback {

        /** 事件完成后的回调 */
        void onComplete();

    }

    /**
     * 根据功能跳转，获取容器类型
     * 
     * @param business
     * @return
     */
    private int getContainerTypeByBusiness(String business) {
        // Any business other than "msgInbox" maps to the default type.
        if (StringUtils.isEqual(business, "msgInbox")) {
            return CONTAINER_TYPE_INBOX;
        }
        return CONTAINER_TYPE_DEFAULT;

    }

    /**
     * With directly=true the guide is hidden and detached at once; otherwise hideAnimation runs
     * and its end listener hides and detaches it about 150 ms later, so until then the layout
     * keeps its parent.
     */
    private void hideGuide(final boolean directly) {
        if (guideLayout != null) {
            if (directly) {
                guideLayout.setVisibility(View.GONE);
                rootLayout.removeView(guideLayout);
            } else {
                guideLayout.startAnimation(hideAnimation);
            }
        }
    }

    /**
     * Marks the menu items that match the current business and page; it runs when the guide is
     * built and again on every show, so the highlight follows the current page.
     */
    private void highlightGuideMenu() {
        if (guideView != null) {
            guideView.updateItemStates(business, page);
        }
    }

    /**
     * Picks the orientation in this order: if landscapeAllowed, leave it unchanged; else
     * unifiedOrientation 0 gives portrait and 1 gives landscape; else look for a businessConfig
     * entry whose "business" equals this.business. Example: unifiedOrientation 2 with entry
     * {business:"x", orientation:1} and business "x" gives landscape. If nothing decided, portrait
     * is forced.
     */
    private void orientConfig() {
        boolean complete = false;
        if (OrientationCtrl.landscapeAllowed) {
            complete = true;
        } else {

            switch (OrientationCtrl.unifiedOrientation) {
                case 0:
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    complete = true;
                    break;
                case 1:
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    complete = true;
                    break;
                default:
                    // 没有配置时表示游戏未做横竖屏适配，后面会强制竖屏
                    if (OrientationCtrl.businessConfig != null
                            && OrientationCtrl.businessConfig.length() > 0) {
                        // The loop does not stop at the first match, so a later matching entry
                        // calls setRequestedOrientation again and wins.
                        for (int i = 0; i < OrientationCtrl.businessConfig.length(); i++) {
                            JSONObject businessItem = (JSONObject) OrientationCtrl.businessConfig
                                    .opt(i);
                            // optString gives "" for a missing key, so an entry without "business"
                            // fails the equals check; a null business never matches.
                            if (businessItem != null
                                    && businessItem.optString("business").equals(business)) {
                                try {
                                    // A missing or non-numeric "orientation" throws and is
                                    // swallowed, and values other than 0 or 1 set nothing; either
                                    // way complete stays false unless another entry matched, so
                                    // the portrait fallback applies.
                                    if (businessItem.getInt("orientation") == 0) {
                                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                                        complete = true;
                                    } else if (businessItem.getInt("orientation") == 1) {
                                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                                        complete = true;
                                    }
                                } catch (JSONException e) {

                                }
                            }
                        }
                    }
                    break;
            }

        }

        // Fallback when no rule above chose an orientation.
        if (!complete) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * The guard builds the guide view, backdrop and show animation once per container; later
     * initUI calls reuse them. hideAnimation is created lazily on its own further down.
     */
    private void prepareGuide() {
        if (guideLayout == null || showAnimation == null) {

            // The menu model comes from the controller; it is bound to the new view and refreshed
            // before the first highlight.
            guideMenu = new GuideMenuCtrl(getContext(), null);

            MenuModel data = guideMenu.getMenuModel();

            guideView = new FloatMenuView(getContext(), data, new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // The guide is removed at once, not animated, so it is gone before the jump,
                    // and the left button's menu state is reset.
                    hideGuide(true);

                    // 改变顶栏指引按钮显示
                    leftButton.toggleMenu(true);

                    if (v instanceof GuideMenuItem) {

                        MenuAction menuEntry = ((GuideMenuItem) v).getItem();

                        String eventId = menuEntry.getStatKey();
                        // These locals shadow the fields: the jump uses the tapped item's business
                        // and page, not the current page's.
                        String business = menuEntry.getKey();
                        String page = menuEntry.getPage();

                        jumpToH5(business, page);
                        Logger.logEvent(eventId, "", "");
                    }
                }
            });

            guideMenu.bind(guideView, data);
            guideMenu.refreshMenu();

            highlightGuideMenu();

            // Full-size translucent backdrop around the menu; tapping it performs the left button
            // click, which closes the guide by the same path as the button.
            guideLayout = new LinearLayout(getContext());
            guideLayout.setId(GUIDE_LAYOUT_ID);
            guideLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    leftButton.performClick();
                }
            });

            // Starts hidden; showGuide makes it visible when attaching it, and onKeyDown tests for
            // VISIBLE to see whether the guide is open.
            guideLayout.setVisibility(View.GONE);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            guideLayout.addView(guideView, params);

            // Translucent black behind the menu, so the page below stays faintly visible.
            guideLayout.setBackgroundColor(ColorUtils.parseColor("#4c000000"));

            // Show animation: slides down 15 px into place while fading from 0 to 1 over 150 ms;
            // fillAfter keeps the end state, and the end listener fires showListener.
            TranslateAnimation translateAnim = new TranslateAnimation(0, 0, -15, 0);

            AlphaAnimation alphaAnim = new AlphaAnimation(0, 1);

            showAnimation = new AnimationSet(false);
            showAnimation.addAnimation(translateAnim);
            showAnimation.addAnimation(alphaAnim);
            showAnimation.setDuration(150);
            showAnimation.setFillAfter(true);
            showAnimation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (showListener != null) {
                        showListener.onComplete();
                    }
                }
            });
        }

        // Reverse of the show animation (up 15 px, alpha 1 to 0, 150 ms). Its end listener runs
        // hideListener and then hides and detaches the layout, so removal always waits for the
        // animation.
        if (hideAnimation == null) {
            TranslateAnimation translateAnim = new TranslateAnimation(0, 0, 0, -15);

            AlphaAnimation alphaAnim = new AlphaAnimation(1, 0);

            hideAnimation = new AnimationSet(false);
            hideAnimation.addAnimation(translateAnim);
            hideAnimation.addAnimation(alphaAnim);
            hideAnimation.setDuration(150);
            hideAnimation.setFillAfter(true);
            hideAnimation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (hideListener != null) {
                        hideListener.onComplete();
                    }
                    if (guideLayout != null) {
                        guideLayout.setVisibility(View.GONE);
                        rootLayout.removeView(guideLayout);
                    }
                }
            });
        }
    }

    /**
     * Only attaches when the layout has no parent, so a second call, including one made while a
     * hide animation is still running, does nothing. BELOW TOP_BAR_ID fills only the area under
     * the bar, leaving the bar's buttons reachable.
     */
    private void showGuide() {
        if (guideLayout != null) {
            if (guideLayout.getParent() == null) {
                RelativeLayout.LayoutParams guideParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                guideParams.addRule(RelativeLayout.BELOW, TOP_BAR_ID);

                guideLayout.setVisibility(View.VISIBLE);
                highlightGuideMenu();

                rootLayout.addView(guideLayout, guideParams);

                guideLayout.startAnimation(showAnimation);
            }
        }
    }

    /**
     * 将容器加入到主布局中。
     */
    public synchronized void addView() {
        // orientConfig runs on every call, even when already showing, but the root is attached and
        // the reference count raised only on a change from not showing to showing, so repeated
        // calls add it once.
        synchronized (showing) {

            if (mainContent != null) {
                orientConfig();

                if (!isShowing()) {
                    WindowManager.LayoutParams p = WinParams.create();
                    p.width = WindowManager.LayoutParams.MATCH_PARENT;
                    p.height = WindowManager.LayoutParams.MATCH_PARENT;
                    rootLayout.setLayoutParams(p);

                    mainContent.addView(rootLayout);

                    setShowing(true);
                    // Paired with decreaseRef in removeView; the showing check keeps each
                    // container's increments and decrements balanced.
                    SdkViewCtrl.getInstance().increaseRef();
                }
            } else {
                Logger.logError(TAG, "addView", "unknown", "主布局为空", null, 1, "core_4.0.6");
            }
        }
    }

    /**
     * 回看历史操作并展示出来。
     * 
     * @return 是否成功回看历史。
     */
    protected boolean backHistory() {
        // The previous container is attached before this one is detached, so the SdkViewCtrl count
        // goes up before it goes down and does not drop to zero in between.
        if (hasHistory()) {
            BaseBridge b = history.pop();
            b.addView();
            removeView();

            // In default mode a WebBridge leaving by back navigation clears its bridge history and
            // its web view.
            if (containerMode == CONTAINER_TYPE_DEFAULT && this instanceof WebBridge) {
                WebBridge oldContainer = (WebBridge) this;
                oldContainer.clearBridgeHistory();
                oldContainer.clearWebview();
            }

            return true;
        }
        return false;
    }

    /**
     * 顶栏左侧按钮点击事件的实现
     */
    protected void clickLeftBtnAction() {
        // Acts only while the button's action is "showGuide". isPlaying is read after the click
        // listener's toggleMenu(false): true shows the guide and records the navigation stat,
        // false starts the animated hide.
        if ("showGuide".equals(leftButton.getAction())) {
            if (leftButton.isPlaying()) {
                StatsReporter.record("st_navigation_c");
                showGuide();
            } else {
                hideGuide(false);
            }

        }
    }

    /**
     * 顶栏右侧按钮点击事件的实现
     */
    protected void clickRightBtnAction() {

    }

    /**
     * 获取持有的activity对象。
     * 
     * @return activity对象。
     */
    @Override
    public Activity getActivity() {
        return activity;
    }

    @Override
    public AssetManager getAssets() {
        return activity.getAssets();
    }

    /**
     * 获取context
     * 
     * @return
     */
    public Context getContext() {
        // The activity is the Context used to build the bar, the guide view and the backdrop.
        return this.activity;
    }

    /**
     * 获取主布局对象（窗口的内容布局 android.R.id.content）。
     * 
     * @return 主布局。
     */
    public final FrameLayout getMainContent() {

        try {
            // Takes the window's content parent (android.R.id.content). If there is none,
            // mainContent keeps its previous value, which is null on first use; a ViewGroup that
            // is not a FrameLayout fails the cast, which is caught and logged.
            Object o = activity.findViewById(android.R.id.content);
            if (o instanceof ViewGroup) {
                mainContent = (FrameLayout) o;
            }
        } catch (Exception e) {
            Logger.logError(TAG, "getMainContent", "unknown", "获取不到mContentParent", e, 1, "core_4.0.6");
        }

        // Returns the cached field, which keeps its old value when no content parent was found.
        return mainContent;
    }

    /**
     * 游戏内部布局的主布局。
     * 
     * @return 主布局对象。
     */
    public final android.widget.RelativeLayout getRootLayout() {
        return rootLayout;
    }

    @Override
    public WindowManager getWindowManager() {
        return activity.getWindowManager();
    }

    /**
     * 是否有历史界面。
     * 
     * @return
     */
    protected boolean hasHistory() {
        // The stack is static, so this is true whenever any container has pushed an entry, not
        // only this one.
        return !history.isEmpty();
    }

    /**
     * 初始化UI布局。
     */
    public void initUI(String businessId) {

        // The bar comes back hidden (GONE) from topBar and is shown only by setUIConfig; it is
        // added with the fixed bar height and TOP_BAR_ID, which showGuide's BELOW rule relies on.
        topBarView = topBar(businessId);

        prepareGuide();

        if (topBarView != null) {
            topBarView.setId(TOP_BAR_ID);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, DimenUtils.dipToPx(topBarHeightDip));
            rootLayout.addView(topBarView, params);

        }
    }

    @Override
    public boolean isFinishing() {
        return activity.isFinishing();
    }

    /**
     * 获取主体容器是否在显示。
     * 
     * @return 容器是否显示。
     */
    public final boolean isShowing() {
        return showing;
    }

    /**
     * The check runs on business + page joined, so either one alone is enough: business "" and
     * page "home" gives "home", which passes.
     */
    protected void jumpToH5(String business, String page) {
        if (StringUtils.isNotEmpty(business + page)) {
            // A default-mode WebBridge clears its bridge history and releases its bridge resources
            // before the new page opens.
            if (containerMode == CONTAINER_TYPE_DEFAULT && this instanceof WebBridge) {
                WebBridge oldContainer = (WebBridge) this;
                oldContainer.clearBridgeHistory();
                oldContainer.destoryBridgeRes();
            }
            int type = getContainerTypeByBusiness(business);
            switch (type) {
                case CONTAINER_TYPE_INBOX:
                    // The inbox path detaches this container itself; the default path leaves it
                    // attached and hands only the page request to JumpUtils.
                    JumpUtils.openInbox(business);
                    removeView();
                    break;
                case CONTAINER_TYPE_DEFAULT:
                default:
                    JumpUtils.openPage(business, page, null, business);
                    break;
            }
        }
    }

    /**
     * 释放指引控制器
     */
    @Override
    public void onDestroy() {
        // Nulling the controller after unregistering makes a second onDestroy do nothing.
        if (guideMenu != null) {
            guideMenu.unregisterStatusReceiver();
            guideMenu = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // 如果左边功能指引打开
        if ((guideLayout != null) && (guideLayout.getVisibility() == View.VISIBLE)) {
            leftButton.performClick();
            return true;
        }

        return false;
    }

    /**
     * 入栈
     * 
     * @param container
     */
    protected void pushHistory(BaseBridge container) {
        // Callers push the container to return to before switching; backHistory later pops and
        // reattaches it.
        history.push(container);
    }

    /**
     * 将容器从主布局中移除。
     */
    public synchronized void removeView() {
        // Detaches only when showing, so a second call does not lower the reference count twice.
        synchronized (showing) {

            if (mainContent != null) {
                if (isShowing()) {
                    mainContent.removeView(rootLayout);
                    setShowing(false);
                    SdkViewCtrl.getInstance().decreaseRef();
                }
            } else {
                Logger.logError(TAG, "removeView", "unknown", "主布局为空", null, 1, "core_4.0.6");
            }
        }
    }

    /**
     * 使指定的task在主线程中执行。
     * 
     * @param task 要执行的任务。
     */
    @Override
    public void runOnUiThread(Runnable task) {
        activity.runOnUiThread(task);
    }

    protected final void setShowing(boolean showing) {
        this.showing = showing;
    }

    /**
     * 设置顶部导航栏。
     * 
     * @param paramObj 配置JSON对象。
     */
    public void setUIConfig(org.json.JSONObject paramObj) {
        // Reads topBar {text, visible, backgroundColor}, topBarBtnBackPage and topBarBtnBackGame
        // {btnAction, visible}. Example: {"topBar":{"visible":true,"text":"Pay"}} shows the bar
        // and sets the title. All keys share one try block, so the first exception (for example,
        // views not yet built by initUI) logs a warning and skips every later key.
        try {
            Logger.logDebug(TAG, "setUIConfig", "paramObj=" + paramObj);

            if (paramObj.has("topBar")) {
                JSONObject topBar = paramObj.optJSONObject("topBar");
                if (topBar.has("text")) {
                    String text = topBar.optString("text", "");
                    titleView.setText(text);
                }
                if (topBar.has("visible")) {
                    boolean visible = topBar.optBoolean("visible");
                    if (topBarView != null) {
                        if (visible) {
                            topBarView.setVisibility(View.VISIBLE);
                        } else {
                            topBarView.setVisibility(View.GONE);
                        }
                    }
                }

                if (topBar.has("backgroundColor")) {
                    String backgroundColor = topBar.optString("backgroundColor", "");
                    topBarView.setBackgroundColor(ColorUtils.parseColor(backgroundColor));
                }
            }

            if (paramObj.has("topBarBtnBackPage")) {
                JSONObject leftBtnCfg = paramObj.optJSONObject("topBarBtnBackPage");
                leftButton.applyConfig(leftBtnCfg);

                // For the buttons, "visible" maps to setEnabled, not to view visibility.
                if (leftBtnCfg.has("visible")) {
                    boolean visible = leftBtnCfg.optBoolean("visible");
                    leftButton.setEnabled(visible);

                    if (visible) {
                        if (StringUtils.isEqual("backPage",
                                leftButton.getAction())) {
                            if (GlobalVars.isJumpToH5FromWidget) {
                                leftButton.setEnabled(visible);
                            }
                        }
                    }
                }

            }

            if (paramObj.has("topBarBtnBackGame")) {
                JSONObject rightBtnCfg = paramObj.optJSONObject("topBarBtnBackGame");
                rightButton.applyConfig(rightBtnCfg);

                // An explicit btnAction is applied after applyConfig and so is the action the
                // button keeps.
                if (rightBtnCfg.has("btnAction")) {
                    String action = rightBtnCfg.optString("btnAction");
                    rightButton.setAction(action);
                }
                if (rightBtnCfg.has("visible")) {
                    boolean visible = rightBtnCfg.optBoolean("visible");
                    rightButton.setEnabled(visible);
                }
            }
        } catch (Exception e) {
            Logger.logWarn(TAG, "setUIConfig", "setUIConfig出现异常");
        }
    }

    /**
     * 获取顶部导航栏。（当不需要的时候请子类重写本方法，返回空即可）
     * 
     * @return 顶导航栏。
     */
    protected View topBar(String businessId) {

        // Builds the default bar: two square buttons the size of the bar height on the left and
        // right, with the title centred between them.
        int topBarBgColor = ColorUtils.parseColor("#282828");

        RelativeLayout topbar = new RelativeLayout(activity);
        topbar.setBackgroundColor(topBarBgColor);
        RelativeLayout.LayoutParams paramsLeftBtn = new RelativeLayout.LayoutParams(DimenUtils.dipToPx(topBarHeightDip),
                DimenUtils.dipToPx(topBarHeightDip));
        paramsLeftBtn.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        // Build.VERSION.SDK is a string; for API levels above 3 the buttons are also centred
        // vertically.
        if (Integer.valueOf(Build.VERSION.SDK).intValue() > 3) {
            paramsLeftBtn.addRule(RelativeLayout.CENTER_VERTICAL);
        }

        // On click the button first turns off its own clickability and calls toggleMenu(false),
        // then clickLeftBtnAction decides whether to show or hide the guide.
        leftButton = new NavButton(4, activity);
        leftButton.setAction("showGuide");

        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View btn) {
                if (btn instanceof NavButton) {
                    NavButton b = (NavButton) btn;
                    b.setClickable(false);
                    b.toggleMenu(false);
                    clickLeftBtnAction();
                }
            }
        });
        topbar.addView(leftButton, paramsLeftBtn);

        RelativeLayout.LayoutParams paramsRightBtn = new RelativeLayout.LayoutParams(DimenUtils.dipToPx(topBarHeightDip),
                DimenUtils.dipToPx(topBarHeightDip));
        paramsRightBtn.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        if (Integer.parseInt(Build.VERSION.SDK) > 3) {
            paramsRightBtn.addRule(RelativeLayout.CENTER_VERTICAL);
        }
        // Right button with action "backGame"; its click goes to clickRightBtnAction, which is
        // empty here and is meant to be overridden.
        rightButton = new NavButton(2, activity);
        rightButton.setAction("backGame");
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                clickRightBtnAction();
            }
        });

        topbar.addView(rightButton, paramsRightBtn);
        int paddingDip = 3;
        int paddingPX = DimenUtils.dipToPx(paddingDip);
        titleView = new TextView(activity);
        titleView.setGravity(Gravity.CENTER_VERTICAL);
        titleView.setText("星乐");

        titleView.setTextColor(Color.WHITE);
        // Text size falls as the bar height grows: 24 - 44/10 = 20sp now, and a height of 55 would
        // give 19sp.
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24 - topBarHeightDip / 10);
        titleView.setPadding(0, paddingPX, 0, paddingPX);
        RelativeLayout.LayoutParams paramsTitleView = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // For API level 3 and below the title is centred horizontally with a 5 px top margin; the
        // rule added after this branch applies CENTER_IN_PARENT at every level.
        if (Integer.parseInt(Build.VERSION.SDK) > 3) {
            paramsTitleView.addRule(RelativeLayout.CENTER_IN_PARENT);
        } else {
            paramsTitleView.addRule(RelativeLayout.CENTER_HORIZONTAL);
            paramsTitleView.setMargins(0, 5, 0, 0);
        }

        paramsTitleView.addRule(RelativeLayout.CENTER_IN_PARENT);
        topbar.addView(titleView, paramsTitleView);

        // The bar starts hidden; a topBar config with "visible": true in setUIConfig shows it.
        topbar.setVisibility(View.GONE);

        return topbar;
    }
}
