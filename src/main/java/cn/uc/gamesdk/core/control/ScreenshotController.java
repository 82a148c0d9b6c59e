/*
 * Captures the current activity screen to a JPEG file on external storage, shows a floating tip
 * window while it works, and lets the user share the saved image. takeScreenshot refuses to start
 * while isShowing is set, runs the capture and save on a background thread, and adds the tip
 * window on the calling thread. After a successful save it posts the success state to the main
 * looper and schedules an automatic dismiss after DISMISS_DELAY_MS. Tapping share checks the saved
 * record, the login state and the network, then uploads on another thread; the result callback
 * hides the window and, when an aid comes back, opens the forum new-topic page. The static fields
 * isShowing, floatView, lastScreenshot and context are shared by all of these steps.
 */
package cn.uc.gamesdk.core.control;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import cn.uc.gamesdk.core.view.JumpUtils;
import cn.uc.gamesdk.core.view.ScreenshotTipView;
import cn.uc.gamesdk.core.view.widget.drawable.BitmapUtils;
import cn.uc.gamesdk.lib.common.ToastUtil;
import cn.uc.gamesdk.lib.global.GlobalVars;
import cn.uc.gamesdk.lib.global.UniversalCallback;
import cn.uc.gamesdk.lib.log.Logger;
import cn.uc.gamesdk.lib.model.ScreenshotRecord;
import cn.uc.gamesdk.lib.util.JsonUtil;
import cn.uc.gamesdk.lib.net.ApiResponse;
import cn.uc.gamesdk.lib.util.DimenUtils;
import cn.uc.gamesdk.lib.util.StringUtils;
import cn.uc.gamesdk.lib.util.NetworkUtil;

import java.io.File;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class ScreenshotController {
    // 截图保存目录：<外部存储>/ucgamesdk/screenshot
    private static final String SCREENSHOT_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator +
            "ucgamesdk" + File.separator + "screenshot";

    /**
     * Reused from one screenshot to the next, set to null when a save fails, and read by the share
     * step.
     */
    private static ScreenshotRecord lastScreenshot;
    private static Context context;
    private static final String TAG = "ScreenshotCtrl";
    private static ScreenshotTipView floatView = null;
    /**
     * True from takeScreenshot until the window is dismissed or the capture or save fails; it
     * stops overlapping screenshots.
     */
    private static Boolean isShowing = false;
    private static final String FILE_NAME_FORMAT = "screen_%s.%s";

    private static final Bitmap.CompressFormat IMAGE_FORMAT = Bitmap.CompressFormat.JPEG;

    /**
     * Auto-dismiss delay after a successful save: 10000 ms, which is 10 seconds.
     */
    private static final int DISMISS_DELAY_MS = 10000;
    /**
     * Width and height are in dp and are converted to pixels when the window is added.
     */
    private static final int FLOAT_VIEW_WIDTH = 348;
    private static final int FLOAT_VIEW_HEIGHT = 60;

    /**
     * Reads the internal status_bar_height resource id by reflection and resolves it to pixels;
     * any exception leaves the unconverted fallback of 30.
     */
    public static int getStatusBarHeight(Context act) {
        int statusBarHeight = 30;
        try {
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            Field field = c.getField("status_bar_height");
            int x = Integer.parseInt(field.get(obj).toString());
            statusBarHeight = act.getResources().getDimensionPixelSize(x);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return statusBarHeight;
    }

    /**
     * Starts the save thread before adding the window, and the window itself is added on the
     * calling thread.
     */
    public static void takeScreenshot(final Activity activity) {
        if (isShowing) {
            return;
        }

        isShowing = true;

        new Thread(new Runnable() {
            @Override
            public void run() {
                saveCurrentScreen(activity);
            }
        }).start();

        // 显示share悬浮索引
        showFloatView(activity);
    }

    private static void showFloatView(Activity activity) {
        // Kept so the share step can check network availability.
        context = activity;
        floatView = new ScreenshotTipView(activity);
        floatView.setShareListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Logger.stat("screen.shot.share.b", "enter", "", true);
                Logger.stat("screen.shot.share.b", "", "", true);
                shareScreenShot();
            }
        });

        WindowManager windowManager = (WindowManager) activity.getApplicationContext().getSystemService(
                Context.WINDOW_SERVICE);
        // A system-alert overlay that does not take focus, so input still reaches the activity
        // underneath.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                DimenUtils.dipToPx(FLOAT_VIEW_WIDTH), DimenUtils.dipToPx(FLOAT_VIEW_HEIGHT),
                WindowManager.LayoutParams.TYPE_SYSTEM_ALERT, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        // Centred along the top edge, 12 dp down.
        params.gravity = Gravity.TOP;
        params.dimAmount = 0.0f;

        params.y = DimenUtils.dipToPx(12);
        windowManager.addView(floatView, params);
    }

    private static void saveCurrentScreen(Activity activity) {
        // 截图
        Bitmap currentScreenShot = BitmapUtils.captureScreen(activity);

        // A failed capture hides the window, shows a toast and clears isShowing so a new
        // screenshot can start.
        if (currentScreenShot == null) {
            hideFloatView();
            ToastUtil.show("截图失败");
            Logger.debug(ScreenshotController.TAG, "saveCurrentScreen", "截图失败");
            isShowing = false;
            Logger.error(ScreenshotController.TAG, "saveCurrentScreen", "截图失败");
            return;
        }else{
            Date nowTime = new Date();
            // 格式化截图时间
            SimpleDateFormat dateFormate = new SimpleDateFormat("yyyyMMddhhmmss");
            String timeStr = dateFormate.format(nowTime);
            // 图片名
            final String fileName = String.format(FILE_NAME_FORMAT, timeStr, IMAGE_FORMAT.toString().toLowerCase());
            // <截图目录>/screen_yyyyMMddhhmmss.jpeg
            final String filePath = SCREENSHOT_DIR + File.separator + fileName;

            if (BitmapUtils.saveBitmap(currentScreenShot, filePath, IMAGE_FORMAT)) {
                // Registered with the gallery using the capture time in milliseconds.
                BitmapUtils.addToGallery(activity, SCREENSHOT_DIR + File.separator + fileName, nowTime.getTime(),
                        IMAGE_FORMAT);
                
                // This code runs on the worker thread, so the view update is posted to the main
                // looper.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        floatView.showSuccess();
                        // Created inside the main-looper task, so the delayed dismiss also runs on
                        // the main thread.
                        new Handler().postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                // Skips the dismiss if the share path already hid the window and
                                // cleared isShowing.
                                if (isShowing) {
                                    // 关闭弹出的蓝色提示
                                    floatView.dismiss();
                                    isShowing = false;
                                }

                            }

                        }, DISMISS_DELAY_MS);
                    }
                });

                // The one record object is reused; only its format and path are overwritten.
                if (lastScreenshot == null) {
                    lastScreenshot = new ScreenshotRecord();
                }
                lastScreenshot.setFormat(IMAGE_FORMAT);
                lastScreenshot.setFilePath(filePath);

            } else {
                hideFloatView();
                ToastUtil.show("保存图片失败");
                Logger.debug(ScreenshotController.TAG, "saveCurrentScreen", "保存图片失败");
                // Cleared so that a later share tap shows the save-failure toast.
                lastScreenshot = null;
                isShowing = false;
                Logger.error(ScreenshotController.TAG, "saveCurrentScreen", "保存图片失败");
            }

            // The bitmap is recycled after both the success and failure branches.
            if (!currentScreenShot.isRecycled()) {
                currentScreenShot.recycle();
                System.gc();
            }
        }
    }

    /**
     * The save, login and network checks run in that order. A missing network leaves the window
     * open for another try, while the other two failures hide it.
     */
    private static void shareScreenShot() {

        if (lastScreenshot == null) {
            ToastUtil.show("图片保存失败");
            hideFloatView();
        } else if (!GlobalVars.loginSucceeded) {
            ToastUtil.show("请登录后重试");
            hideFloatView();
        } else if (context != null && !NetworkUtil.isNetworkAvailable(context)) {
            ToastUtil.show("没有网络");
            return;
        } else {
            // 上传结果回调：弹Toast或关闭分享框
            final UniversalCallback<ApiResponse> shareCallback = new UniversalCallback<ApiResponse>() {

                public void handleShareResult(Integer event, ApiResponse messagedata) {
                    hideFloatView();
                    if (messagedata.isSuccess()) {
                        try {
                            JSONObject json_data = messagedata.getData();
                            // getString throws when aid is missing, which leads to the catch
                            // block's upload-failed toast. The aid is wrapped in a one-item list
                            // and serialized to JSON for the page.
                            if (json_data.getString("aid") != null) {
                                ArrayList<String> al_aid = new ArrayList<String>();
                                al_aid.add(json_data.getString("aid"));
                                // 跳到论坛发异步图片贴

                                JumpUtils.openPage("forumTopicNew",
                                        JsonUtil.toJson(al_aid), null, "forumTopicNew");

                            }
                        } catch (JSONException e_aid) {
                            ToastUtil.show("上传图片失败");
                            Logger.reportError(TAG, "shareScreenShotImage", "json",
                                    "上传图片返回后，获取 aid 出错，json解析出错", e_aid, 2, "core_4.0.6");
                        }

                    } else {// if result != true
                        // The server message is shown unless the code is -6 or the message is
                        // empty.
                        ToastUtil.show((messagedata.getCode() != -6 && StringUtils.isNotEmpty(messagedata.getMessage())) ? 
                                messagedata.getMessage() : "图片上传失败，请稍后再试");
                        Logger.debug(
                                TAG,
                                "shareScreenShotImage",
                                "上传图片失败，原因：code is " + messagedata.getCode() + " msg :" +
                                        messagedata.getMessage());
                    }

                }

                @Override
                public void callback(Integer event, ApiResponse messagedata) {
                    handleShareResult(event, messagedata);

                }
            };
            // The window switches to the sharing state before the upload thread starts.
            floatView.showSharing();

            new Thread(new Runnable() {

                @Override
                public void run() {
                    ScreenShotShare.shareScreenShot(lastScreenshot, shareCallback);
                }
            }).start();
        }
    }

    /**
     * Does nothing unless a window is showing. The dismiss and the isShowing reset are posted to
     * the global handler, so worker threads can call this, and isShowing stays true until that
     * task runs.
     */
    private static void hideFloatView() {
        if (isShowing && floatView != null) {
            GlobalVars.globalHandler.post(new Runnable() {

                @Override
                public void run() {
                    floatView.dismiss();
                    isShowing = false;
                }
            });

        }
    }

}
