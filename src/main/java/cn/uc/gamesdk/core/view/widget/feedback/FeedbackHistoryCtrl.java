/*
 * Shows the feedback history overlay on top of an activity and fills it with the list fetched from
 * the server. show builds the single static view on first use, sets its buttons again and attaches
 * it as a full-screen window if it is detached. It then starts a worker thread that calls
 * FeedbackCtrl.fetchFeedbackList; either outcome reaches the view through the global handler,
 * together with stopping the loading indicator. dismiss clears the shared GlobalVars.isSdkShowing
 * flag and removes the view later, on that same handler.
 */
package cn.uc.gamesdk.core.view.widget.feedback;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;

import cn.uc.gamesdk.core.view.FeedBackHistoryLayout;
import cn.uc.gamesdk.core.view.LoadingIndicator;
import cn.uc.gamesdk.lib.global.GlobalVars;
import cn.uc.gamesdk.lib.log.Logger;
import cn.uc.gamesdk.lib.net.ApiResponse;
import cn.uc.gamesdk.lib.common.ToastUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackHistoryCtrl {
    private static final String TAG = "FeedBackHistoryLayoutCtrl";
    /**
     * Created with the activity passed to the first show, then reused by every later show,
     * including shows from other activities.
     */
    private static FeedBackHistoryLayout historyView = null;

    public static void dismiss() {
        // The flag is cleared even when the view was never built.
        GlobalVars.isSdkShowing = false;
        if (historyView != null) {
            GlobalVars.globalHandler.post(new Runnable() {
                @Override
                public void run() {
                    historyView.dismiss();
                }
            });
        }
    }

    public static void show(final Activity activity) {
        if (historyView == null) {
            historyView = new FeedBackHistoryLayout(activity);
        }
        GlobalVars.isSdkShowing = true;
        // Both listeners are replaced on each show. Submit closes this overlay and also the
        // feedback form, through FeedbackLayoutCtrl.dismiss.
        historyView.setSubmitListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
                FeedbackLayoutCtrl.dismiss();
            }
        });

        historyView.setBackListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // The view is added to the window only when it is not attached yet, so calling show again
        // without a dismiss in between reuses the view already displayed.
        if (historyView.getParent() == null) {
            addWindow(activity);
        }
        // The runnables posted from the worker thread hide the indicator again.
        LoadingIndicator.show(GlobalVars.context);
        new Thread(new Runnable() {

            @Override
            public void run() {
                final ApiResponse apiResponse = FeedbackCtrl.fetchFeedbackList();
                // On failure the server message is shown as a toast, and the overlay keeps
                // whatever content it already had, because showFeedbacks is not called.
                if (apiResponse.isSuccess()) {
                    JSONObject data = apiResponse.getData();
                    try {
                        // A response without a feedbackList array throws JSONException, which is
                        // logged; the view then keeps its current list.
                        final JSONArray feedbackList = data.getJSONArray("feedbackList");
                        getFeedbackData(feedbackList);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Logger.error(TAG, "initFeedBackHistoryLayout", "获取json数据异常",
                                e.getMessage(), e, 62,
                                "core_4.0.6");
                    }
                } else {
                    GlobalVars.globalHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            LoadingIndicator.stopTimer();
                            LoadingIndicator.hide();
                            ToastUtil.show(apiResponse.getMessage());
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Passes the parsed array to the view through the global handler, after stopping and hiding
     * the loading indicator.
     */
    private static void getFeedbackData(final JSONArray feedbackList) {
        GlobalVars.globalHandler.post(new Runnable() {

            @Override
            public void run() {
                LoadingIndicator.stopTimer();
                LoadingIndicator.hide();
                historyView.showFeedbacks(feedbackList);
            }
        });
    }

    @SuppressWarnings("deprecation")
    private static void addWindow(Activity activity) {
        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();

        params.gravity = Gravity.TOP | Gravity.LEFT;

        params.width = LayoutParams.FILL_PARENT;
        params.height = LayoutParams.FILL_PARENT;
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        params.format = PixelFormat.TRANSLUCENT;

        wm.addView(historyView, params);
    }
}
