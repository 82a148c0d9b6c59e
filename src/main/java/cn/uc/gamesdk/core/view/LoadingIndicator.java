/*
 * Shows one process-wide loading popup, a spinner with an optional message, as a window added
 * straight to the WindowManager, and keeps it in static fields so that show and hide can be called
 * from anywhere. showWithText chooses where to attach it: an Activity, or a context allowed to
 * show system windows, is used as given, and otherwise the current activity from CoreManager is
 * used. prepare builds a new indicator, whose constructor fills the window parameters, container,
 * layout and rotation, and then adds the container to the window. hide removes the container and
 * resets the shared state. For non-Activity contexts a timer polls foreground state and posts show
 * or hide until stopTimer is called.
 */
package cn.uc.gamesdk.core.view;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.uc.gamesdk.core.activity.CoreManager;
import cn.uc.gamesdk.core.view.widget.util.WidgetDrawableUtil;
import cn.uc.gamesdk.lib.common.ToastUtil;
import cn.uc.gamesdk.lib.global.GlobalVars;
import cn.uc.gamesdk.lib.log.Logger;
import cn.uc.gamesdk.lib.util.ColorUtils;
import cn.uc.gamesdk.lib.util.DimenUtils;
import cn.uc.gamesdk.lib.util.StringUtils;
import cn.uc.gamesdk.lib.util.WindowUtils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 加载指示器（加载进度条）
 */
public class LoadingIndicator extends View
{
    private static final String TAG = "UCLoadingIndicator";

    /**
     * Bare name checked with WidgetDrawableUtil.resourceExists in createContainer; when that check
     * fails, BG_IMAGE_PATH is loaded from assets instead.
     */
    private static final String BG_IMAGE_NAME="bg.9.png";
    private static final String LOADING_CIRCLE_IMAGE ="conf/loading_circle.png";
    private static final String LOGO_IMAGE ="conf/loading_logo.png";
    private static final String LOADING_ICON_IMAGE = "conf/icon_loadding.png";

    // 在没有 远程资源索引文件的时候，默认使用assets目录下文件
    private static final String IMAGES_DIR = "ucgamesdk/images/";
    private static final String BG_IMAGE_PATH = IMAGES_DIR + "bg.9.png";
    private static final String ICON_PATH = IMAGES_DIR + "icon_loadding.png";

    /**
     * Shared by every caller and the timer task; instance and container are non-null only between
     * prepare and hide, and hide does nothing unless all three are set.
     */
    private static  WindowManager windowManager;
    private static  WindowManager.LayoutParams layoutParams;
    private static  LinearLayout container;
    private static  LoadingIndicator instance;
    private static  boolean _isShowing = false;
    /**
     * Either a pixel size or WRAP_CONTENT; the constructor must set these before initWindow copies
     * them into layoutParams.
     */
    private int indicatorWidth;
    private int indicatorHeight;

    /**
     * Created in buildLayout and animated in startRotation, so buildLayout has to run first.
     */
    private ImageView spinnerImage;

    private RotateAnimation rotateAnimation;


    /**
     * Set by prepare and cleared by hide; the timer task reads it to decide whether to post show
     * or hide.
     */
    public static boolean isShowing(){
        return  _isShowing;
    }

    private LoadingIndicator(Context context, String text) {
        super(context);

        // With no text the window is a square of 200 scaled units; with text the width wraps the
        // content and only the height is fixed, at 92 converted by toPixels.
        if(StringUtils.isEmpty(text)){
            indicatorWidth = DimenUtils.toPixels(context,DimenUtils.scale(200));
            indicatorHeight = DimenUtils.toPixels(context,DimenUtils.scale(200));
        }else{
            indicatorWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
            indicatorHeight = DimenUtils.toPixels(context,92);
        }

        // Order matters: initWindow reads the size fields, buildLayout adds into the container
        // that createContainer makes, and startRotation animates the ImageView that buildLayout
        // creates.
        initWindow(context);
        createContainer(context);
        buildLayout(context,text);
        startRotation(context);
    }

    /**
     * 关闭Loading指示器动画
     */
    public synchronized static void hide()
    {
        Logger.debug(TAG, "hide", "hide loading indicator");
        // Nothing is attached, so hide can be called repeatedly, or before any show, without
        // effect.
        if (windowManager == null || instance == null || container == null)
        {
            return;
        }

        // A failed removal is only logged, so the flags below are still reset and a later show is
        // not blocked.
        try
        {
            windowManager.removeView(container);
        }
        catch (final Exception ex)
        {
            Logger.debug(TAG, "hide", "移除loading错误: " + ex.getMessage());
        }

        _isShowing = false;

        container = null;
        instance = null;
    }

    /**
     * 显示Loading指示器动画
     * @param context Context
     */
    public synchronized static void show(final Context context)
    {
        // Null text selects the square, spinner-only layout.
        showWithText(context, null);
    }

    /**
     * 显示Loading指示器动画，并包含指定的文字信息
     * @param context Context
     * @param messageText 文字信息
     */
    public synchronized static void showWithText(final Context context,  String messageText)
    {
        Logger.debug(TAG, "showContentLoading",
                String.format("showContentLoading loading indicator with %s levels",
                        (context instanceof Activity) ? "activity" : "system"));

        // A call while a popup is up is ignored, so its text cannot be changed without calling
        // hide first.
        if (_isShowing)
        {
            Logger.debug(TAG, "showContentLoading", "aborted: _isShowing=true");
            return;
        }

        // With an Activity or a system-window-capable context the popup attaches directly and the
        // polling timer may start; otherwise it falls back to the current activity with no timer,
        // and if there is none only a report is logged and nothing is shown.
        boolean isFull = false;
        if(context instanceof Activity || WindowUtils.canShowSystemWindow(context)){
            isFull = true;
        }
        if(isFull){
            prepare(context, messageText);
            startTimer(context);
        }else{
            Activity activity = CoreManager.getInstance().getCurrentActivity();
            if (activity != null){
                prepare(activity, messageText);
            }else{
                Logger.report(TAG, "show", "unknown","获取到的activity为空", null,
                        2, "core_4.0.6");
            }
        }

    }

    /**
     * Android3.0及以上系统上关闭硬件加速图层
     * @param canvas 画布对象
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void disableHardwareLayer(Canvas canvas)
    {
        // setLayerType exists only from API 11, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
            try
            {
                if (canvas.isHardwareAccelerated())
                {
                    this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }
            }
            catch (final Exception ex)
            {
                // setLayerType 可能抛出异常，捕获并记录
                Logger.report(TAG, "disableGPU", "unknown", "", ex,
                        2, "core_4.0.6");
            }
        }
    }

    /**
     * indicator是否在切换前后台时需要显示隐藏的。
     */
    protected static Timer loopTimer = null;
    /**
     * Created together in startTimer and cleared together in stopTimer; either being non-null
     * makes startTimer refuse to start.
     */
    protected static TimerTask loopTask = null;

    public synchronized static void stopTimer()
    {
        Logger.debug(TAG, "stopTimer", "stop timer of detecting foreground or backgroud running");
        // Both are cancelled, and the references are cleared so that startTimer's guard allows a
        // new timer afterwards.
        if(loopTask != null || loopTimer != null)
        {
            if(loopTask != null)
            {
                loopTask.cancel();
            }
            if(loopTimer != null)
            {
                loopTimer.cancel();
                loopTask = null;
                loopTimer = null;
            }
        }
    }
    private synchronized static void startTimer(final Context context)
    {
        if(loopTimer != null || loopTask != null)
        {
            Logger.debug(TAG, "startTimer", "aborted: _loopTimer or _loopTask is not null.");
            return;
        }

        // Windows tied to an Activity are not polled; only popups attached through another context
        // follow foreground changes.
        if(!(context instanceof Activity))
        {
            Logger.debug(TAG, "startTimer", "start timer of detecting foreground or backgroud running...");
            // Timer实例的schedule中各参数的含义是：
            // schedule(TimerTask task, long delay, long period)：一个调度任务，参数task为调度的任务；delay属性值表示经过delay时间后开始进行任务调度；period属性值表示每隔period时间后将重复执行调度任务，以后period时间间隔的时间将会在各自的时间点激活。
            loopTimer = new Timer();
            // The delay is 500 ms and the period 1000 ms, so checks run at about 0.5 s, 1.5 s, 2.5
            // s and onward until cancelled.
            loopTask = new LoadingIndicatorTimerTask();
            // 延时500毫秒后重复执行任务
            loopTimer.schedule(loopTask,500,1000);
        }
    }

    private static void prepare(Context context, String messageText){
        // The constructor replaces the static windowManager, layoutParams and container, so any
        // earlier references are dropped here.
        instance = new LoadingIndicator(context, messageText);

        try
        {
            // A failed add is only logged; _isShowing is still set below, so later show calls are
            // ignored until hide runs.
            windowManager.addView(container, layoutParams);
        }
        catch (final Exception ex)
        {
            Logger.warn(TAG, "prepare", "添加loading失败: " + ex.getMessage());
        }

        _isShowing = true;
    }

    private void initWindow(Context context){
        // An Activity context gives an in-app TYPE_APPLICATION window; any other context gives a
        // floating TYPE_PHONE window.
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        layoutParams = new WindowManager.LayoutParams();
        // A format with alpha lets the transparent parts of the background image show through.
        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.type = context instanceof Activity? WindowManager.LayoutParams.TYPE_APPLICATION : WindowManager.LayoutParams.TYPE_PHONE;
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.width = indicatorWidth;
        layoutParams.height = indicatorHeight;
    }

    /**
     * No text: the circle bitmap at its own size. With text: an 18 dp icon with a 16 dp left
     * margin, followed by white message text.
     */
    private void buildLayout(Context context,String messageText){
        LinearLayout layout = new LinearLayout(context);
        LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layout.setLayoutParams(layoutParam);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER);
        spinnerImage = new ImageView(context);
        if(StringUtils.isEmpty(messageText)){
            BitmapDrawable circle = DrawableUtil.getDrawableByFileName(LOADING_CIRCLE_IMAGE);

            spinnerImage.setImageBitmap(circle.getBitmap());
            layout.addView(spinnerImage);
        }else{
            LinearLayout.LayoutParams spinnerLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            spinnerLayoutParams.width = DimenUtils.dpToPx(18);
            spinnerLayoutParams.height = DimenUtils.dpToPx(18);
            spinnerLayoutParams.leftMargin = DimenUtils.dpToPx(16);
            spinnerLayoutParams.gravity = Gravity.CENTER;
            spinnerImage.setLayoutParams(spinnerLayoutParams);
            Drawable iconDrawable;
            // Prefer the resource file and fall back to the bundled asset icon.
            if(WidgetDrawableUtil.resourceExists(LOADING_ICON_IMAGE)){
                iconDrawable = DrawableUtil.getDrawableByFileName(LOADING_ICON_IMAGE);
            }else{
                iconDrawable = WidgetDrawableUtil.loadAssetDrawable(context, ICON_PATH);
            }
            TextView message = new TextView(context);
            // Padding of 10 dp on the left and 16 dp on the right puts the text 10 dp after the
            // icon and mirrors the icon's 16 dp left margin.
            message.setPadding(DimenUtils.dpToPx(10),0,DimenUtils.dpToPx(16),0);
            message.setTextColor(ColorUtils.parseColor("#ffffff"));
            // The pixel value of 16 dp is converted back to sp using the screen density before it
            // is passed as the text size.
            message.setTextSize(DimenUtils.pxToSp(DimenUtils.dpToPx(16), DimenUtils.getDensity()));
            message.setText(messageText);
            spinnerImage.setImageDrawable(iconDrawable);
            layout.addView(spinnerImage);
            layout.addView(message);
        }

        // Relies on createContainer having run already; otherwise container would be null here.
        container.addView(layout);
    }

    private void createContainer(Context context) {
        container = new LinearLayout(context);
        Drawable containerBg ;
        if(WidgetDrawableUtil.resourceExists(BG_IMAGE_NAME)){
            containerBg = WidgetDrawableUtil.loadResourceDrawable(context, BG_IMAGE_NAME);
        }else{
            containerBg = WidgetDrawableUtil.loadAssetDrawable(context, BG_IMAGE_PATH);
        }
        // Vertical orientation with centered gravity keeps the single inner layout centered in the
        // window.
        container.setBackgroundDrawable(containerBg);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setGravity(Gravity.CENTER);
    }

    private void startRotation(Context context) {
        // Pivots at half the view's own width and height, so the icon spins about its center, one
        // full turn every 1500 ms.
        rotateAnimation = new RotateAnimation(0, 360, RotateAnimation.RELATIVE_TO_SELF,
                0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(1500);
        rotateAnimation.setStartOffset(-1);
        // A repeat count of -1 is RotateAnimation's INFINITE, and the linear interpolator keeps
        // the speed constant.
        rotateAnimation.setRepeatCount(-1);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        spinnerImage.setAnimation(rotateAnimation);
        rotateAnimation.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Switches to a software layer the first time a hardware-accelerated canvas is seen,
        // before drawing.
        disableHardwareLayer(canvas);
        super.onDraw(canvas);
    }



    /**
     * Runs on the Timer's thread and only reads state; the actual show or hide is posted to
     * GlobalVars.globalHandler.
     */
    static class LoadingIndicatorTimerTask extends TimerTask
    {
        @Override
        public void run()
        {
            if(ToastUtil.isAppForeground())
            {
                if(!isShowing())
                {
                    GlobalVars.globalHandler.post(new Runnable() {
                        public void run() {
                            // Checked again when the post runs, because stopTimer may have been
                            // called after it was queued; without this check the popup could
                            // reappear after loading ended.
                            if(loopTimer != null && loopTask != null)
                            {
                                Logger.debug(TAG, "LoadingIndicatorTimerTask.run", "application brought to foreground, show the loading indicator");
                                // Uses the stored application context, which is not an Activity;
                                // startTimer then returns early because a timer already exists.
                                LoadingIndicator.show(GlobalVars.context);
                            }
                        }
                    });
                }
            }
            else
            {
                if (isShowing())
                {
                    GlobalVars.globalHandler.post(new Runnable() {
                        public void run() {
                            Logger.debug(TAG, "LoadingIndicatorTimerTask.run", "application entered to background, hide the loading indicator");
                            // hide leaves the timer running, so the popup is shown again when the
                            // app returns to the foreground.
                            LoadingIndicator.hide();
                        }
                    });
                }
            }
        }

    }
}
