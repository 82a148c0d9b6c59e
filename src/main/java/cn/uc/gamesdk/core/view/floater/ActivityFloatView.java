/*
 * Shows a draggable floating button over an Activity as two application windows: one holds the
 * button, the other holds a flash image played when the menu opens. A popup menu of SDK entries
 * opens beside the button. attach reads the button config, builds the views and menu, and
 * registers the shake sensor and the bubble broadcast receiver; setVisible then adds, updates or
 * hides the windows, and detach removes them on the main thread. The touch listener moves both
 * windows on drag and snaps or frees the button on release; a tap toggles the menu. Two Timers
 * post auto-hide work (fling or slide toward the edge) to the global handler. Positions are saved
 * per activity class and orientation, and static fields hold feature flags, timings and the menu
 * item list for all instances.
 */
package cn.uc.gamesdk.core.view.floater;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import cn.uc.gamesdk.core.callback.ActivityDialogRegistry;
import cn.uc.gamesdk.core.control.ScreenshotController;
import cn.uc.gamesdk.core.control.SystemConfigCtrl;
import cn.uc.gamesdk.core.config.FloatButtonParser;
import cn.uc.gamesdk.core.config.RexConfCtrl;
import cn.uc.gamesdk.core.display.DisplayLayout;
import cn.uc.gamesdk.core.event.EventReporter;
import cn.uc.gamesdk.core.event.EventType;
import cn.uc.gamesdk.core.view.DrawableUtil;
import cn.uc.gamesdk.core.view.menu.FloatMenuClickListener;
import cn.uc.gamesdk.core.view.menu.FloatMenuCtrl;
import cn.uc.gamesdk.core.view.menu.MenuContainer;
import cn.uc.gamesdk.core.view.menu.MenuItemView;
import cn.uc.gamesdk.core.view.menu.MenuView;
import cn.uc.gamesdk.lib.common.ToastUtil;
import cn.uc.gamesdk.lib.model.MessageRequest;
import cn.uc.gamesdk.lib.model.ui.menu.FloatButtonConfig;
import cn.uc.gamesdk.lib.global.GlobalVars;
import cn.uc.gamesdk.lib.log.Logger;
import cn.uc.gamesdk.lib.log.StatsReporter;
import cn.uc.gamesdk.lib.state.AppState;
import cn.uc.gamesdk.lib.prefs.PrefUtil;
import cn.uc.gamesdk.lib.util.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.Timer;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One instance serves one Activity passed to attach; windowParams is shared by both windows, so
 * moving one always moves the other to the same place.
 */
public class ActivityFloatView {

    private static final String LOG_TAG = "UcFloater";
    /**
     * Menu item list shared by all instances; initMenu falls back to createDefaultMenuConfig when
     * it is null or empty.
     */
    public static JSONArray menuItemsConfig;
    /**
     * Named feature switches such as disableFloatMenuAnimation, disableHiddenMove and
     * disableHiddenReverse; getFlag reports false for any name never set.
     */
    private static ConcurrentHashMap<String, Boolean> flags = new ConcurrentHashMap<String, Boolean>();
    // 左右锚点停靠时的空白区域
    private static int edgeMargin = 10;
    // 从左右停靠到完全消失的延时时间
    private static int menuHideSeconds = 8;
    // 菜单自动停靠延时时间
    private static int floatHideSeconds = 8;
    /**
     * Milliseconds the z reading must stay above shakeThresholdHigh before another shake is
     * accepted; setShakeThresholds keeps the old value for a non-positive delay.
     */
    public static int shakeDelay = 300;
    /**
     * A shake is a z acceleration reading above this value followed by one below
     * shakeThresholdLow.
     */
    public static float shakeThresholdHigh = 7.0f;// 锤动感应
    public static float shakeThresholdLow = -7.0f;
    /**
     * Set by setMenuItemsConfig when the list really changes and cleared by initMenu, so the menu
     * is rebuilt at most once per change, on the next expand.
     */
    public static Boolean configChanged = false;

    /**
     * Static so it outlives detach; true after the user hides the button through the hide dialog
     * or a shake, false after a shake shows it again.
     */
    private static boolean hiddenByUser = false;
    /**
     * Second window laid over the button; it holds floatButton, which plays buttonAnimation each
     * time the menu expands.
     */
    private LinearLayout hiddenContainer;
    private ImageButton floatButton;
    private AnimationSet buttonAnimation;
    /**
     * 悬浮窗口布局
     */
    private FrameLayout rootLayout = null;
    /**
     * 悬浮窗口是否可见
     */
    private boolean floatVisible = false;

    /**
     * 当前是否位于右边
     */
    private boolean onRightSide = true;
    /**
     * Wraps menuView inside the popup content; invisible except while the menu is expanded.
     */
    private LinearLayout menuContainer;
    /**
     * 菜单选项视图
     */
    private MenuView menuView;
    /**
     * 菜单视图
     */
    private PopupWindow menuPopup = null;
    /**
     * Rebuilt on every initMenu call, together with menuView, the backgrounds and the popup.
     */
    private FloatMenuCtrl menuFactory = null;
    private View popupContent = null;
    /**
     * Background used when the menu opens to the left of the button; activeBackground is used when
     * it opens to the right.
     */
    private NinePatchDrawable normalBackground;
    private NinePatchDrawable activeBackground;
    /**
     * 菜单是否折叠状态
     */
    boolean menuCollapsed = true;

    /**
     * Taps within 200 ms of the last expand or collapse do not toggle the menu again.
     */
    long lastToggleTime = 0;

    /**
     * Started by the edge-hide timer and stopped on each touch down, in suspendFloat and when the
     * button is shown again.
     */
    private FlingAnimator flingAnimator;
    private boolean dragging = false;
    private int screenWidth, screenHeight;
    /**
     * 状态栏高度
     */
    private int statusBarHeight;
    private int downX, downY;
    /**
     * 最后的位置
     */
    private Point lastPosition = new Point();
    /**
     * Menu width plus 4 dp, measured in initMenu; used to decide whether the menu fits beside the
     * button in landscape.
     */
    private int menuOffset = 0;
    /**
     * Drag threshold in pixels, converted from the config's dp value in attach.
     */
    private int touchSlop;
    /**
     * Preference keys built from the activity class name and orientation by computeLayoutParams;
     * savePosition writes to them.
     */
    private String positionKeyX;
    private String positionKeyY;
    private Timer menuHideTimer = null;
    private Timer edgeHideTimer = null;
    FloatMenuClickListener menuCallbackFactory;
    /**
     * Drop area shown while dragging; releasing the button over it opens the hide dialog.
     */
    private HiddenArea hiddenMoveHelper = null;
    private boolean hiddenAtEdge = false;
    private SensorManager sensorManager = null;
    private Sensor shakeSensor = null;
    private SensorEventListener shakeListener = null;
    /**
     * Finger position inside the button at the last ACTION_DOWN, in view coordinates; it is also
     * passed to setVisible as its two percent arguments.
     */
    float[] touchDownOffset = { 0, 0 };
    /**
     * Slides the button toward its side after the menu-hide delay; reset on touch down so the full
     * button shows.
     */
    private SlideAnimation edgeHider;

    private HideTipsDialog hiddenDialog;
    private FloatButton floatView;
    private WindowManager windowManager;
    /**
     * Created in attach with top-left gravity, so x and y are pixel offsets from the screen's
     * top-left corner.
     */
    private android.view.WindowManager.LayoutParams windowParams;
    private FloatButtonParser settingsProvider;
    private Activity activity;
    private FloatButtonConfig floatConfig;
    private int buttonWidth;
    private int buttonHeight;
    /**
     * Set by suspendFloat and cleared by clearMessageState; while true, positioning and drops
     * schedule no hide timers, though a tap still does.
     */
    private boolean autoHideSuspended = false;

    public FloatButton getFloatView() {
        return floatView;
    }

    /**
     * On the bubble update broadcast, the button shows a count of 1 if any menu item shows a
     * visible bubble, and hides its bubble otherwise.
     */
    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {

        @SuppressLint("NewApi")
        @Override
        public void onReceive(Context context, Intent intent) {
            if (hasVisibleMenuItem()) {

                floatView.setBubbleCount(1);
                floatView.updateBubblePosition();
            } else {
                floatView.setBubbleCount(0);
                floatView.hideBubble();
            }

        }
    };

    /**
     * 获取菜单子项的宽度
     * 
     * @return
     */
    private int measureMenuWidth() {
        if (popupContent == null) {
            Logger.warn(LOG_TAG, "getFloatMenuWidth", "popupWindowView为空");
            return 0;
        } else {
            int w = View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED);
            int h = View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED);
            popupContent.measure(w, h);
            int menuWidth = popupContent.getMeasuredWidth();
            Logger.debug(LOG_TAG, "getFloatMenuWidth", "width:" + menuWidth);
            return menuWidth;
        }
    }

    /**
     * 判断是否打开菜单的动画
     * 
     * @return
     */
    private Boolean isMenuAnimationDisabled() {
        Boolean disabled = getFlag("disableFloatMenuAnimation");
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        if (metrics.widthPixels < menuOffset + buttonWidth) {
            disabled = true;
        }
        return disabled;
    }

    /**
     * Handles both dragging and tapping; it returns false so the event is never consumed.
     */
    View.OnTouchListener touchListener = new View.OnTouchListener() {

        // Moves are throttled to one window update per 25 ms.
        long lastMoveTime = System.currentTimeMillis();

        @Override
        @SuppressLint("ClickableViewAccessibility")
        public boolean onTouch(View view, MotionEvent event) {
            int action = event.getAction();
            // While not dragging, downX and downY keep following the window position.
            if (!dragging) {
                // NOT dragging
                downX = windowParams.x;
                downY = windowParams.y;
            }
            float x = event.getX();
            float y = event.getY();
            // 获取屏幕高和宽
            DisplayMetrics dm = activity.getResources().getDisplayMetrics();
            // Screen size is read on each event so a rotation is picked up before any edge test.
            screenWidth = dm.widthPixels;
            screenHeight = dm.heightPixels;
            // Any touch cancels both pending hide timers; ACTION_UP schedules one again.
            cancelMenuHide();
            cancelEdgeHide();

            switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Stopping the fling and resetting the slide brings the button back to full view
                // before the user grabs it.
                flingAnimator.stop();
                edgeHider.reset();
                floatView.setBubbleCount(floatConfig.getBubbleCount());

                touchDownOffset[0] = x;
                touchDownOffset[1] = y;
                break;
            case MotionEvent.ACTION_MOVE:
                long now = System.currentTimeMillis();
                if (now - lastMoveTime > 25) {
                    lastMoveTime = now;
                    // The view travels with the window, so after each update the finger sits again
                    // at touchDownOffset inside it; the difference is therefore the step since the
                    // last update, and adding it to the window position follows the finger.
                    int moveX = (int) (x - touchDownOffset[0]);
                    int moveY = (int) (y - touchDownOffset[1]);

                    if (!dragging) {
                        // A drag starts only after the finger has moved more than touchSlop pixels
                        // from the press point. Starting a drag closes the menu.
                        if (Math.abs(moveX) > touchSlop
                                || Math.abs(moveY) > touchSlop) {
                            dragging = true;
                            windowParams.x += moveX;
                            windowParams.y += moveY;
                            // 拖动时，关闭子菜单
                            menuCollapsed = true;
                            menuPopup.dismiss();
                            windowManager
                                    .updateViewLayout(rootLayout, windowParams);
                            // Re-tests whether the button now overlaps the drop area and
                            // highlights it.
                            updateHiddenMove();
                        }
                    } else {
                        windowParams.x += moveX;
                        windowParams.y += moveY;
                        windowManager.updateViewLayout(rootLayout, windowParams);
                        updateHiddenMove();
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                break;
            case MotionEvent.ACTION_UP:
                // Decides whether a drop snaps to a side (leaning) or stays where released;
                // portrait, or an orientation that is neither, always snaps.
                int ww = windowParams.x;
                boolean leaning = true;
                if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    // Landscape frees the button only away from both edges and when menu and
                    // button fit on either side; e.g. 1280 px wide, buttonWidth 80, menuOffset
                    // 400, animation on and 15 dp = 30 px needs (30 + 400) * 2 + 80 = 940, which
                    // fits, so any x from 11 to 1189 stays free.
                    if (ww > edgeMargin
                            && ww < screenWidth - edgeMargin - buttonWidth) {
                        if (screenWidth >= (isMenuAnimationDisabled() == true ? (2 * menuOffset
                                + buttonWidth)
                                : (DrawableUtil.dipToPx(15) + menuOffset) * 2
                                        + buttonWidth)) {
                            leaning = false;
                        }
                    }
                } else if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    leaning = true;
                }

                if (dragging) {
                    if (leaning) {
                        // 坐标边移动
                        if (ww >= (screenWidth / 2 - buttonWidth / 2)) {
                            windowParams.x = screenWidth;
                            windowParams.y += (int) (y - touchDownOffset[1]);
                            onRightSide = true;
                        } else {
                            windowParams.x = 0;
                            windowParams.y += (int) (y - touchDownOffset[1]);
                            onRightSide = false;
                        }
                        windowManager.updateViewLayout(hiddenContainer,
                                windowParams);
                        windowManager
                                .updateViewLayout(rootLayout, windowParams);
                        // A snapped button gets the menu-hide timer (slide into the edge); a
                        // freely placed one gets the edge-hide timer (fling).
                        if (!autoHideSuspended) {
                            scheduleMenuHide();
                        }
                    } else {
                        windowParams.x += (int) (x - touchDownOffset[0]);
                        windowParams.y += (int) (y - touchDownOffset[1]);
                        windowManager.updateViewLayout(hiddenContainer,
                                windowParams);
                        windowManager
                                .updateViewLayout(rootLayout, windowParams);
                        if (!autoHideSuspended) {
                            scheduleEdgeHide();
                        }
                    }
                    // The final position is saved under the current activity and orientation keys,
                    // so computeLayoutParams restores it next time.
                    lastPosition.set(windowParams.x, windowParams.y);
                    savePosition();
                    dragging = false;
                    stopHiddenMove();
                    // hiddenAtEdge was set by the last updateHiddenMove, so a drop inside the drop
                    // area asks whether to hide.
                    if (hiddenAtEdge) {
                        showHiddenDialog();
                    }
                } else {
                    // click on ball

                    // 清除消息
                    clearMessageState();
                    StatsReporter.recordStat("st_float_button_c");

                    if (System.currentTimeMillis() - lastToggleTime >= 200) {
                        // A button on the right opens the menu to its left; one on the left opens
                        // it to its right.
                        if (ww >= (screenWidth / 2 - buttonWidth / 2)) {
                            // window at right side
                            if (menuCollapsed) {
                                expandMenu(false);
                            } else {
                                collapseMenu();
                            }
                            onRightSide = true;
                        } else {
                            if (menuCollapsed) {
                                expandMenu(true);
                            } else {
                                collapseMenu();
                            }
                            onRightSide = false;
                        }

                    }
                    // A tap also restarts the hide timer matching the current placement, even
                    // while auto-hide is suspended.
                    if (leaning) {
                        scheduleMenuHide();
                    } else {
                        scheduleEdgeHide();
                    }

                }

                break;
            case MotionEvent.ACTION_OUTSIDE:
                break;

            default:
                break;
            }
            return false;
        }
    };

    /**
     * 计算浮标在屏幕上的位置
     * 
     * @param xPercent
     * @param yPercent
     * @return LayoutParams
     */
    private WindowManager.LayoutParams computeLayoutParams(double xPercent,
            double yPercent) {
        menuFactory.refreshStatus();
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;

        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // If the orientation is neither landscape nor portrait, the keys keep whatever they
            // held before.
            positionKeyX = activity.getClass().getName() + "LANDSCAPE_X";
            positionKeyY = activity.getClass().getName() + "LANDSCAPE_Y";
        } else if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            positionKeyX = activity.getClass().getName() + "PORTRAIT_X";
            positionKeyY = activity.getClass().getName() + "PORTRAIT_Y";
        }

        // 浮标默认显示在x轴由配置文件配置决定+权重
        int defaultX = 0;
        // An argument in 0..100 picks the side, 50 and above meaning right; outside that range the
        // config's default percent is used, where only values above 50 mean right.
        if (xPercent >= 0 && xPercent <= 100) {
            // 0-50默认居左，50-100默认居右
            defaultX = xPercent >= 50 ? screenWidth : 0;
        } else {
            defaultX = floatConfig.getDefaultXPercent() > 50 ? screenWidth : 0;
        }

        // 浮标默认显示在y轴由配置文件配置决定+权重
        int defaultY = 0;
        if (yPercent >= 0 && yPercent <= 100) {
            // For example a 1920 px tall screen and yPercent 25 give a default y of 480.
            defaultY = (int) (screenHeight * yPercent) / 100;
        } else {
            defaultY = (int) (floatConfig.getDefaultYPercent() * screenHeight) / 100;
        }

        // A saved position always wins over the computed default.
        windowParams.x = PrefUtil.getInt(activity, positionKeyX, defaultX);
        windowParams.y = PrefUtil.getInt(activity, positionKeyY, defaultY);

        int ww = windowParams.x;
        onRightSide = false;

        if (ww >= (screenWidth / 2 - buttonWidth / 2)) {
            onRightSide = true;
        }

        // Away from both edges the fling timer is used; at an edge the slide timer is used.
        if (ww > edgeMargin && ww < screenWidth - edgeMargin - buttonWidth) {
            if (!autoHideSuspended) {
                scheduleEdgeHide();
            }
        } else {
            if (!autoHideSuspended) {
                scheduleMenuHide();
            }
        }
        return windowParams;
    }

    public static void setEdgeMargin(int margin) {
        edgeMargin = margin;
    }

    /**
     * The delay is replaced only when positive; both thresholds are always replaced.
     */
    public static void setShakeThresholds(int delay, float high, float low) {
        if (delay > 0) {
            shakeDelay = delay;
        }
        shakeThresholdHigh = high;
        shakeThresholdLow = low;
    }

    /**
     * On API 11 and later, a hardware-accelerated view is switched to a software layer; any
     * exception is logged and ignored.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void disableGpuLayer(View v) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            try {
                if (v.isHardwareAccelerated()) {
                    v.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }
            } catch (Exception e) {
                Logger.error(LOG_TAG, "disableGPU", "unknown", "", e, 2,
                        "core_4.0.6");

            }
        }
    }

    /**
     * 清除信息状态
     */
    private void clearMessageState() {
        View v = getRootLayout().findViewById(37780);
        if (v instanceof DisplayLayout) {
            DisplayLayout dp = (DisplayLayout) v;
            MessageRequest mr = dp.getItem().getMessage();
            StatsReporter
                    .recordStat(String.format("st_msg_c_%s",
                            mr == null ? "0" : mr.getMsgId()));
            dp.getItem().close();
        }
        autoHideSuspended = false;
    }

    /**
     * Synchronized on the class together with getFlag and hasFlag.
     */
    public static synchronized void setFlag(String key, boolean value) {
        flags.put(key, value);
    }

    /**
     * 获取配置项
     * 
     * @param key
     * @return
     */
    public static synchronized boolean getFlag(String key) {
        if (StringUtils.isNotEmpty(key) && flags.containsKey(key)) {
            return flags.get(key);
        }
        return false;
    }

    public static void setMenuHideSeconds(int seconds) {
        menuHideSeconds = seconds;
    }

    /**
     * 展开菜单
     * 
     * @param alignLeft
     *            侧边缘对齐方式
     */
    private void expandMenu(boolean alignLeft) {
        StatsReporter.recordEvent("FLOATER_MENU_OPEN");
        EventReporter.getInstance().report(EventType.c_expand_floatbutton);
        refreshMenuIfChanged();
        lastToggleTime = System.currentTimeMillis();
        menuCollapsed = false;

        hiddenContainer.setVisibility(View.VISIBLE);
        floatButton.setVisibility(View.VISIBLE);
        floatButton.startAnimation(buttonAnimation);

        int dx = 0;
        menuView.setAlignLeft(alignLeft);
        NinePatchDrawable bg = alignLeft ? activeBackground : normalBackground;
        menuView.setBackgroundDrawable(bg);
        menuContainer.setVisibility(View.VISIBLE);
        // Lets the popup extend past the screen edges instead of being pushed back inside.
        menuPopup.setClippingEnabled(false);
        // With an 80 px button and 4 dp = 8 px, a left-aligned menu is offset by 88 px; a 400 px
        // menu on the right side is offset by -408 px.
        dx = alignLeft ? floatView.getMeasuredWidth() + DrawableUtil.dipToPx(4)
                : -(measureMenuWidth() + DrawableUtil.dipToPx(4));
        // showAsDropDown places the popup below its anchor, so moving it up by the button height
        // puts it level with the button.
        int dy = -buttonHeight;
        menuPopup.showAsDropDown(floatView, dx, dy);
    }

    public static synchronized boolean hasFlag(String name) {
        return flags.containsKey(name);
    }

    /**
     * 加载背景
     * 
     * @param name
     * @return Drawable
     */
    private NinePatchDrawable loadNinePatch(String name) {
        NinePatchDrawable d = null;
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        int densityDpi = metrics.densityDpi;

        Boolean scale = false; // 是否缩放

        int originDpi = 0;
        String fileName = null;
        // For example densityDpi 400 loads the _xh file with originDpi 320 and takes the scaling
        // path.
        if (densityDpi >= 480) {
            fileName = name + "_xxh.9.png";
            originDpi = 480;
            scale = densityDpi != 480;
        } else if (densityDpi >= 320) {
            fileName = name + "_xh.9.png";
            originDpi = 320;
            scale = densityDpi != 320;
        } else if (densityDpi >= 240) {
            fileName = name + "_h.9.png";
            originDpi = 240;
            scale = densityDpi != 240;
        } else if (densityDpi > 160) {
            fileName = name + "_m.9.png";
            originDpi = 160;
            scale = densityDpi != 160;
        } else {
            fileName = name + "_m.9.png";
            originDpi = 160;
            scale = true;
        }

        try {
            InputStream in = RexConfCtrl.openRexProjFile(fileName);
            Rect pad = new Rect();
            if (scale) {
                // pad receives the nine-patch padding read from the PNG.
                Bitmap bitmap = BitmapFactory.decodeStream(in, pad, null);
                byte[] ninechunks = bitmap.getNinePatchChunk();
                // Scaling by height makes the background exactly as tall as the button; the same
                // factor on both axes keeps its proportions.
                float scaleRate = (float) buttonHeight
                        / (float) bitmap.getHeight(); // use height
                android.graphics.Matrix matrix = new android.graphics.Matrix();
                matrix.postScale(scaleRate, scaleRate);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                        bitmap.getHeight(), matrix, false);

                // Android's nine-patch chunk keeps the x and y div counts in bytes 1 and 2, and
                // the four-byte div entries follow a 32-byte header, so this range covers every
                // div byte. For example, 2 x-divs and 2 y-divs give stop = 32 + 4 * 4 = 48. Each
                // four-byte div value is multiplied by scaleRate so the stretch lines follow the
                // resized bitmap.
                int stop = 32 + (ninechunks[1] + ninechunks[2]) * 4;
                ByteBuffer chunkBuffer = ByteBuffer.wrap(ninechunks).order(
                        ByteOrder.nativeOrder());
                for (int i = 32; i < stop; i += 4) {
                    chunkBuffer.putInt(i, (int) (chunkBuffer.getInt(i) * scaleRate));
                }

                // The rescaled chunk and bitmap are combined here, so stretch areas match the
                // resized pixels.
                d = new NinePatchDrawable(
                        GlobalVars.context.getResources(), bitmap, ninechunks,
                        pad, null);
                d.setTargetDensity(metrics);
            } else {
                BitmapFactory.Options option = new BitmapFactory.Options();
                // Marks the decoded bitmap with the bucket's density so setTargetDensity can size
                // it for the screen.
                option.inDensity = originDpi;
                Bitmap bitmap = BitmapFactory.decodeStream(in, pad, option);
                byte[] ninechunks = bitmap.getNinePatchChunk();
                d = new NinePatchDrawable(GlobalVars.context.getResources(),
                        bitmap, ninechunks, pad, null);
                d.setTargetDensity(metrics);
            }
        } catch (IOException ioe) {
            Logger.error(LOG_TAG, "getNiceDrawableFromName", "io",
                    ("failed read file " + fileName), ioe, 3,
                    "core_4.0.6");
        } catch (Exception e) {
            Logger.error(LOG_TAG, "getNiceDrawableFromName", "io",
                    ("failed read file " + fileName), e, 3,
                    "core_4.0.6");
        }

        return d;
    }

    public static void setFloatHideSeconds(int seconds) {
        floatHideSeconds = seconds;
    }

    /**
     * Compares JSON text, so an equal list keeps the old object and does not mark the menu for
     * rebuilding.
     */
    public static synchronized void setMenuItemsConfig(JSONArray items) {
        if (menuItemsConfig == null
                || !menuItemsConfig.toString().equals(items.toString())) {
            menuItemsConfig = items;
            configChanged = true;
        }

    }

    /**
     * 注册气泡更新接收器
     */
    private void registerUpdateReceiver() {
        IntentFilter itf = new IntentFilter();
        itf.addAction("uc.bubble.floater.update.action");
        activity.registerReceiver(updateReceiver, itf);
    }

    /**
     * Toggles the button on a downward flick: a z reading above shakeThresholdHigh, then, more
     * than 200 ms after the last high reading, one below shakeThresholdLow, e.g. 9.8 followed by
     * -8.
     */
    private void registerShakeSensor() {
        sensorManager = (SensorManager) activity
                .getSystemService(Context.SENSOR_SERVICE);
        shakeSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        shakeListener = new SensorEventListener() {

            private float prevZ = 0;
            private long lastShakeTime = System.currentTimeMillis();

            private Timer resetTimer = null;
            private Boolean canShake = true;

            // Starts one timer only; it re-arms canShake after shakeDelay unless a reading at or
            // below the high threshold cancels it first, so the device must read high, e.g. lie
            // flat at about 9.8, for 300 ms before the next shake counts.
            public void startResetTimer() {
                if (resetTimer == null) {
                    resetTimer = new Timer();
                    resetTimer.schedule(
                            new java.util.TimerTask() {
                                @Override
                                public void run() {
                                    canShake = true;
                                }
                            }, shakeDelay);
                }
            }

            public synchronized void cancelResetTimer() {
                if (resetTimer != null) {
                    resetTimer.cancel();
                    resetTimer = null;
                }
            }

            @Override
            public void onAccuracyChanged(Sensor sensor, int accuracy) {
            }

            @Override
            public void onSensorChanged(SensorEvent event) {
                // Shakes are ignored while a toast cannot show or is showing, and while SDK
                // screens are open.
                if (!ToastUtil.canShow() || ToastUtil.isShowing()) {
                    return;
                }
                if (GlobalVars.isSdkShowing) {
                    return;
                }
                float currentZ = event.values[2];
                long now = System.currentTimeMillis();
                if ((hiddenDialog == null || !hiddenDialog.isShowing())
                        && now - lastShakeTime > 200
                        && currentZ < shakeThresholdLow
                        && prevZ > shakeThresholdHigh && canShake) {
                    canShake = false;
                    prevZ = currentZ;
                    lastShakeTime = now;
                    if (floatVisible && hiddenDialog != null) {
                        hiddenDialog.dismiss();
                    }
                    // Records true when this shake hides a visible button and false when it shows
                    // a hidden one.
                    hiddenByUser = floatVisible;
                    setVisible(touchDownOffset[0], touchDownOffset[1],
                            !floatVisible);
                }
                // Readings between the thresholds leave prevZ at the last high value, so the low
                // reading need not follow the high one directly.
                if (currentZ > shakeThresholdHigh) {
                    startResetTimer();
                    prevZ = currentZ;
                    lastShakeTime = now;
                } else {
                    cancelResetTimer();
                }

            }

        };
        // SENSOR_DELAY_GAME gives frequent enough samples to catch a short flick.
        sensorManager.registerListener(shakeListener, shakeSensor,
                SensorManager.SENSOR_DELAY_GAME);
    }

    /**
     * Button sizes are computed first because initMenu uses buttonHeight for the popup height and
     * background scaling.
     */
    private void initViews() {
        buttonWidth = DrawableUtil.dipToPx(floatConfig.getWidth());
        buttonHeight = DrawableUtil.dipToPx(floatConfig.getHeight());
        FrameLayout.LayoutParams lmw = new FrameLayout.LayoutParams(buttonWidth, buttonHeight);
        lmw.gravity = Gravity.CENTER;

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        rootLayout = new FrameLayout(activity);
        rootLayout.setLayoutParams(lp);
        floatView = new FloatButton(activity, floatConfig);
        floatView.setLayoutParams(lmw);
        floatView.setOnTouchListener(touchListener);
        rootLayout.addView(floatView);

        flingAnimator = new FlingAnimator(floatView, 0.2f, 800);

        hiddenContainer = new LinearLayout(activity);
        FrameLayout.LayoutParams lp3 = new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        hiddenContainer.setLayoutParams(lp3);

        floatButton = new ImageButton(activity);
        floatButton.setLayoutParams(lmw);
        floatButton.setBackgroundDrawable(DrawableUtil
                .getDrawableByFileName(floatConfig.getAnimationImageName()));
        hiddenContainer.addView(floatButton);

        floatButton.setVisibility(View.INVISIBLE);
        hiddenContainer.setVisibility(View.INVISIBLE);

        // Fades from 0.1 to 0.5 while growing from 60% to full size over 200 ms, then fades to 0
        // in 10 ms; fillAfter keeps it invisible afterwards.
        buttonAnimation = new AnimationSet(true);
        AlphaAnimation a1 = new AlphaAnimation(0.1f, 0.5f);
        a1.setDuration(200);
        a1.setStartOffset(0);
        ScaleAnimation a2 = new ScaleAnimation(0.6f, 1f, 0.6f, 1f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        a2.setDuration(200);
        a2.setStartOffset(0);
        AlphaAnimation a3 = new AlphaAnimation(0.5f, 0f);
        a3.setDuration(10);
        a3.setStartOffset(200);
        buttonAnimation.addAnimation(a1);
        buttonAnimation.addAnimation(a2);
        buttonAnimation.addAnimation(a3);
        buttonAnimation.setFillAfter(true);

        // Both windows are forced to software layers on hardware-accelerated views.
        disableGpuLayer(hiddenContainer);
        disableGpuLayer(rootLayout);

        BubbleView pb = new BubbleView(activity, floatView,
                floatConfig.getBubbleStyle());
        floatView.setBubble(pb);

        if (SystemConfigCtrl.isSystemConfigRequesting()) {
            SystemConfigCtrl.asyncGetFloatMenuConfig(2);
        }
        initMenu();
        statusBarHeight = ScreenshotController
                .getStatusBarHeight((Context) activity);
        hiddenMoveHelper = new HiddenArea();
        hiddenMoveHelper.init(activity, floatConfig.getHiddenAreaConfig());

        edgeHider = new SlideAnimation(floatView, floatConfig,
                getFlag("disableMoveToSideAnimation"));
    }

    /**
     * Unless disabled by flag, shows the drop area and tests overlap using its bounds as left,
     * right and top; e.g. bounds {300, 420, 1700} and an 80 px button mean x from 220 to 420 and y
     * from 1620 down.
     */
    private void updateHiddenMove() {
        if (!Boolean.valueOf(getFlag("disableHiddenMove"))) {
            if (hiddenMoveHelper == null) {
                hiddenMoveHelper = new HiddenArea();
                hiddenMoveHelper.init(activity, floatConfig.getHiddenAreaConfig());
            }
            hiddenMoveHelper.setVisible(true);

            int ar[] = hiddenMoveHelper.computeBounds(screenWidth,
                    screenHeight, statusBarHeight);
            int x = windowParams.x;
            int y = windowParams.y;
            int topThreshold = ar[2] - buttonHeight;

            if (y >= topThreshold && x >= ar[0] - buttonWidth && x <= ar[1]) {
                hiddenAtEdge = true;
                hiddenMoveHelper.highlight();
            } else {
                hiddenAtEdge = false;
                hiddenMoveHelper.unhighlight();
            }
        }
    }

    private void stopHiddenMove() {
        if (hiddenMoveHelper != null) {
            hiddenMoveHelper.setVisible(false);
        }
    }

    /**
     * Windows are removed only when they were added (shown, or hidden with rootLayout GONE);
     * receivers and the sensor are unregistered in either case.
     */
    private void removeViews() {
        if (floatVisible || rootLayout.getVisibility() == View.GONE) {
            windowManager.removeViewImmediate(hiddenContainer);
            windowManager.removeViewImmediate(rootLayout);
            hiddenContainer = null;
            rootLayout = null;
            floatVisible = false;
        }
        unregisterUpdateReceiver();
        menuFactory.unregisterStatusReceiver();
        unregisterShakeSensor();
    }

    /**
     * 保存浮标的位置
     */
    private void savePosition() {
        PrefUtil.putInt(activity, positionKeyX, lastPosition.x);
        PrefUtil.putInt(activity, positionKeyY, lastPosition.y);
    }

    /**
     * The menu container starts invisible; expandMenu shows it and collapseMenu hides it again.
     */
    private FrameLayout createMenuLayout() {
        FrameLayout rootPanel = new FrameLayout(activity);
        menuContainer = new LinearLayout(activity);
        menuContainer.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams innerParams = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        menuContainer.addView(menuView, innerParams);
        menuContainer.setVisibility(View.INVISIBLE);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rootPanel.addView(menuContainer, lp);
        return rootPanel;
    }

    /**
     * Builds a new menu controller, view, backgrounds and popup each time, and clears
     * configChanged so later expands skip the rebuild until the list changes.
     */
    private void initMenu() {
        configChanged = false;
        menuFactory = new FloatMenuCtrl(activity, menuCallbackFactory);
        menuView = menuFactory.getMenuView();
        if (menuItemsConfig == null || menuItemsConfig.length() <= 0) {
            menuItemsConfig = createDefaultMenuConfig();
        }
        if (menuItemsConfig != null) {
            menuView.updateItems(menuItemsConfig);
        }

        activeBackground = loadNinePatch(menuFactory.getOnText());
        normalBackground = loadNinePatch(menuFactory.getOffText());

        popupContent = createMenuLayout();
        // The 4 dp gap matches the one expandMenu leaves between button and menu.
        menuOffset = measureMenuWidth() + DrawableUtil.dipToPx(4);
        menuPopup = new PopupWindow(popupContent, LayoutParams.WRAP_CONTENT,
                buttonHeight);

        BitmapDrawable bd = new BitmapDrawable();
        menuPopup.setBackgroundDrawable(bd);
        menuPopup.setOutsideTouchable(true);
        menuPopup.setTouchable(true);
        menuPopup.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // An outside touch away from the button collapses the menu; one on the button is
                // left to the button's own listener, which toggles it. Edge pixels count as away.
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    int nx = (int) event.getRawX();
                    int ny = (int) event.getRawY();
                    int px = windowParams.x;
                    int py = windowParams.y;
                    // 点在浮标之外时折叠菜单
                    if (nx <= px || nx >= (px + buttonWidth)
                            || ny <= py
                            || ny >= py + buttonHeight) {
                        collapseMenu();
                    }
                }
                return false;
            }
        });
        // Zero turns off the popup's show and dismiss animations.
        menuPopup.setAnimationStyle(0);
    }

    /**
     * Five default entries, used when no menu list has been supplied.
     */
    private JSONArray createDefaultMenuConfig() {
        JSONArray arr = null;
        try {
            arr = new JSONArray();
            arr.put(new JSONObject().put("business", "user_center"));
            arr.put(new JSONObject().put("business", "codecenter"));
            arr.put(new JSONObject().put("business", "bbs"));
            arr.put(new JSONObject().put("business", "strategy"));
            arr.put(new JSONObject().put("business", "feedback"));
        } catch (Exception e) {
        }
        return arr;
    }

    /**
     * Rebuilding creates a new popup, so it is done only while the menu is closed, just before
     * expanding.
     */
    private void refreshMenuIfChanged() {
        if (configChanged && menuItemsConfig != null) {
            Logger.debug(LOG_TAG, "updateMenuView",
                    "需要更新菜单视图，showMenuItemsConfig:"
                            + menuItemsConfig.toString());
            initMenu();
        } else {
            Logger.debug(LOG_TAG, "updateMenuView", "不需要更新菜单视图");
        }
    }

    /**
     * Stops at the first item whose bubble child is visible; an empty item map gives false.
     */
    private boolean hasVisibleMenuItem() {
        HashMap<String, MenuItemView> items = menuView.getItems();
        boolean hasUnread = false;
        MenuItemView miv;
        BubbleView pbv;
        for (String key : items.keySet()) {
            Object o = items.get(key);
            if (!(o instanceof MenuItemView)) {
                continue;
            }
            miv = (MenuItemView) o;
            pbv = (BubbleView) miv
                    .findViewById(BubbleView.BUBBLE_ID);

            if (pbv != null && pbv.getVisibility() == View.VISIBLE) {
                hasUnread = true;
                break;
            }

        }
        return hasUnread;
    }

    /**
     * 折叠菜单
     */
    private void collapseMenu() {
        EventReporter.getInstance().report(EventType.c_shrink_floatbutton);
        lastToggleTime = System.currentTimeMillis();
        menuView.resetItems();
        menuCollapsed = true;
        menuPopup.dismiss();
        floatView.updateBubblePosition();
        menuContainer.setVisibility(View.INVISIBLE);
    }

    /**
     * 显示悬浮窗隐藏对话框
     */
    private void showHiddenDialog() {

        if (!AppState.isHideTipsDisabled()) {
            if (hiddenDialog == null) {
                cn.uc.gamesdk.core.view.floater.HideTipsDialog.Builder builder = new cn.uc.gamesdk.core.view.floater.HideTipsDialog.Builder(
                        activity);
                builder.setHideClickListener(new android.view.View.OnClickListener() {
                    public void onClick(View v) {
                        setVisible(touchDownOffset[0], touchDownOffset[1], false);
                        hiddenDialog = null;
                        StatsReporter.recordEvent("FLOATER_BUTTON_HIDDEN");
                        EventReporter.getInstance().report(
                                EventType.c_hide_floatbutton);
                        hiddenByUser = true;
                    }
                });
                builder.setCancelClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setVisible(touchDownOffset[0], touchDownOffset[1], true);
                        hiddenDialog = null;
                    }
                });
                hiddenDialog = builder.create();
                hiddenDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode,
                            KeyEvent event) {
                        // Returning false lets the dialog still handle the back key itself;
                        // hiddenDialog is kept for the next drop.
                        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                            setVisible(touchDownOffset[0], touchDownOffset[1],
                                    true);
                        }
                        return false;
                    }
                });
            }
            hiddenDialog.show();
            setVisible(touchDownOffset[0], touchDownOffset[1], false);
        } else {
            setVisible(touchDownOffset[0], touchDownOffset[1], false);
            hiddenByUser = true;
        }

    }

    public void unregisterUpdateReceiver() {
        activity.unregisterReceiver(updateReceiver);
    }

    /**
     * Showing covers three cases: already visible (reposition, e.g. after rotation), hidden with
     * rootLayout GONE (make visible without moving), or first show (add both windows). Hiding sets
     * rootLayout GONE and keeps both windows attached.
     */
    public void setVisible(double xPercent, double yPercent, boolean visible) {

        // Nothing is shown or hidden while ActivityDialogRegistry.hiddenFromMenu is set.
        if (!ActivityDialogRegistry.hiddenFromMenu) {

            if (visible) {
                // 在已经显示的时候再次显示
                if (floatVisible) {

                    if (menuPopup.isShowing()) {
                        menuPopup.dismiss();
                        menuCollapsed = true;
                    }
                    WindowManager.LayoutParams realParams = computeLayoutParams(
                            xPercent, yPercent);
                    windowManager.updateViewLayout(hiddenContainer,
                            realParams);
                    windowManager.updateViewLayout(rootLayout, realParams);

                    // 在隐藏的时候重新显示
                } else {

                    // GONE marks windows that were added earlier, so addView runs only on the
                    // first show.
                    if (rootLayout.getVisibility() == View.GONE) {
                        rootLayout.setVisibility(View.VISIBLE);
                        flingAnimator.stop();
                        edgeHider.reset();
                        floatView.setBubbleCount(floatConfig.getBubbleCount());

                        int ww = windowParams.x;
                        boolean leaning = true;
                        // Unlike the drop logic, landscape here checks only the edge margins, not
                        // the menu width.
                        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                            leaning = true;
                        } else if (ww > edgeMargin
                                && ww < screenWidth - edgeMargin - buttonWidth) {
                            leaning = false;
                        }

                        if (ww >= (screenWidth / 2 - buttonWidth / 2)) {
                            // window at right side
                            onRightSide = true;
                        } else {
                            onRightSide = false;
                        }
                        if (leaning) {
                            if (!autoHideSuspended) {
                                scheduleMenuHide();
                            }
                        } else {
                            if (!autoHideSuspended) {
                                scheduleEdgeHide();
                            }
                        }
                    } else {
                        WindowManager.LayoutParams realParams = computeLayoutParams(
                                xPercent, yPercent);
                        windowManager.addView(hiddenContainer, realParams);
                        windowManager.addView(rootLayout, realParams);
                    }
                    floatVisible = true;
                    // The show event is skipped while the hide dialog is on screen.
                    if (hiddenDialog == null || !hiddenDialog.isShowing()) {
                        StatsReporter.recordEvent("FLOATER_BUTTON_SHOW");
                    }
                }
            } else {
                if (floatVisible) {
                    floatButton.setVisibility(View.INVISIBLE);
                    hiddenContainer.setVisibility(View.INVISIBLE);
                    // Hiding also clears the message state, which resumes auto-hide.
                    clearMessageState();
                    rootLayout.setVisibility(View.GONE);
                    floatButton.setVisibility(View.INVISIBLE);
                    hiddenContainer.setVisibility(View.INVISIBLE);
                    floatVisible = false;
                    if (hiddenDialog == null || !hiddenDialog.isShowing()) {
                        StatsReporter.recordEvent("FLOATER_BUTTON_HIDDEN");
                        EventReporter.getInstance().report(
                                EventType.c_hide_floatbutton);
                    }
                }
            }
        }
    }

    /**
     * 在activity上附加浮标
     * 
     * @param activity
     */
    public void attach(Activity activity) {
        this.activity = activity;
        if (GlobalVars.context == null) {
            GlobalVars.context = activity.getApplicationContext();
        }

        windowManager = (WindowManager) activity
                .getSystemService(Context.WINDOW_SERVICE);
        // A non-focusable application window leaves key input with the Activity.
        windowParams = new android.view.WindowManager.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        windowParams.gravity = Gravity.TOP | Gravity.LEFT;

        settingsProvider = new FloatButtonParser();
        floatConfig = settingsProvider.getFloatButtonConfig(activity);
        touchSlop = DrawableUtil.dipToPx(floatConfig.getTouchSlop());
        // Menu items close the popup through this dismiss, which also repositions the bubble and
        // restores the button's normal look.
        menuCallbackFactory = new FloatMenuClickListener(activity,
                new MenuContainer() {

                    @Override
                    public void dismiss() {
                        if (menuPopup != null) {
                            menuCollapsed = true;
                            menuPopup.dismiss();
                            floatView.updateBubblePosition();
                            floatView.showNormal();
                        }
                    }
                });

        initViews();

        if (!Boolean.valueOf(getFlag("disableHiddenReverse"))) {
            registerShakeSensor();
        }
        registerUpdateReceiver();
    }

    public void unregisterShakeSensor() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(shakeListener);
        }
    }

    /**
     * Replaces any pending edge-hide timer; after floatHideSeconds (8 gives 8000 ms) it posts to
     * the main thread, where the view work must run, to fling the button and close the menu.
     */
    public void scheduleEdgeHide() {
        cancelEdgeHide();
        edgeHideTimer = new Timer();
        edgeHideTimer.schedule(new java.util.TimerTask() {

            @Override
            public void run() {
                GlobalVars.globalHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        flingAnimator.start();
                        if (!menuCollapsed) {
                            collapseMenu();
                        }
                    }
                });
            }
        }, floatHideSeconds * 1000);
    }

    public synchronized void cancelEdgeHide() {
        if (edgeHideTimer != null) {
            edgeHideTimer.cancel();
            edgeHideTimer = null;
        }

    }

    /**
     * 计划隐藏菜单
     */
    public void scheduleMenuHide() {
        cancelMenuHide();
        menuHideTimer = new Timer();
        menuHideTimer.schedule(new java.util.TimerTask() {

            @Override
            public void run() {
                if (edgeHider != null) {
                    GlobalVars.globalHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!menuCollapsed) {
                                collapseMenu();
                            }
                            edgeHider.startSlide(onRightSide);
                        }
                    });
                }
            }
        }, menuHideSeconds * 1000);
    }

    /**
     * 取消隐藏菜单
     */
    public synchronized void cancelMenuHide() {
        if (menuHideTimer != null) {
            menuHideTimer.cancel();
            menuHideTimer = null;
        }
    }

    /**
     * 隐藏悬浮窗口
     */
    public synchronized void detach() {

        if (Looper.myLooper() == Looper.getMainLooper()) {
            removeViews();
            hiddenMoveHelper.hide();

        } else {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    removeViews();
                    hiddenMoveHelper.hide();
                }
            });
        }
    }

    /**
     * Closes the menu, stops every pending auto-hide and shows the full button; auto-hide stays
     * off until clearMessageState runs.
     */
    public void suspendFloat() {
        collapseMenu();
        autoHideSuspended = true;
        cancelMenuHide();
        cancelEdgeHide();
        flingAnimator.stop();
        edgeHider.reset();
        floatView.setBubbleCount(floatConfig.getBubbleCount());
    }

    /**
     * Null after removeViews has removed the windows.
     */
    public FrameLayout getRootLayout() {
        return rootLayout;
    }

    public boolean isHiddenByUser() {
        return hiddenByUser;
    }

}
