/*
 * Manages the feedback form overlay. show needs a session and attaches the static form as a
 * full-screen window; the form's buttons drive the rest. Back clears the inputs and dismisses,
 * record opens FeedbackHistoryCtrl with the same activity, and submit validates the text and
 * checks the network. Submit then sends the text through FeedbackCtrl.submitFeedback on a worker
 * thread and reports the result through the global handler. The shared GlobalVars.isSdkShowing
 * flag is set on show and cleared on dismiss, and the delayed removal reads it again.
 */
package cn.uc.gamesdk.core.view.widget.feedback;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;

import cn.uc.gamesdk.core.login.LoginFacade;
import cn.uc.gamesdk.core.view.FeedbackLayout;
import cn.uc.gamesdk.core.view.LoadingIndicator;
import cn.uc.gamesdk.lib.global.GlobalVars;
import cn.uc.gamesdk.lib.log.Logger;
import cn.uc.gamesdk.lib.net.ApiResponse;
import cn.uc.gamesdk.lib.common.ToastUtil;
import cn.uc.gamesdk.lib.util.StringUtils;
import cn.uc.gamesdk.lib.util.NetworkUtil;

/**
 * Static controller for the feedback form overlay. The view and its listeners are built on the first
 * show after login, and built again when shown from another activity while detached.
 */
public class FeedbackLayoutCtrl {
    private static final String TAG = "FeedBackLayoutCtrl";
    /**
     * Null until the first show that has a session. After that it is kept across dismissals and
     * replaced only under the rebuild rule in show.
     */
    private static FeedbackLayout feedbackView = null;

    /**
     * The flag is reset at once and the view is removed later on the global handler, unless it is
     * shown again first.
     */
    public static void dismiss() {
        GlobalVars.isSdkShowing = false;
        if (feedbackView != null) {
            GlobalVars.globalHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!GlobalVars.isSdkShowing) {
                        feedbackView.dismiss();
                    }
                }
            });
        }
    }

    public static void show(final Activity activity) {
        // Without a session id the form is not shown; this call starts login instead and ends
        // there.
        if (StringUtils.isEmpty(GlobalVars.currentSid)) {
            LoginFacade.login();
        } else {
            GlobalVars.isSdkShowing = true;
            // Example of the rebuild rule: shown from activity A, dismissed, then shown from B
            // creates a new view. Shown again from A after dismissal, or from any activity while
            // still attached, reuses the existing view.
            if (feedbackView == null
                    || (feedbackView.getParent() == null && feedbackView.getContext() != activity)) {
                feedbackView = new FeedbackLayout(activity);
                // The listeners capture the activity the view was built with; the view is built
                // again when shown from another activity.
                feedbackView.setBackToGameListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The inputs are cleared before dismiss, so a reused view opens empty.
                        feedbackView.clearInputs();
                        dismiss();
                    }
                });

                feedbackView.setRecordListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        FeedbackHistoryCtrl.show(activity);
                    }
                });
                feedbackView.setSubmitListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // Both values are read once at click time and captured by the worker
                        // thread, so edits made while the request runs are not sent.
                        final String contact = feedbackView.getContact();
                        final String feedback = feedbackView.getFeedback();
                        Logger.debug(TAG, "initFeedBackLayout", "联系方式：" + contact + " 反馈内容： " + feedback);
                        // Only the feedback text is required; the contact may be empty.
                        if (StringUtils.isEmpty(feedback)) {
                            ToastUtil.show("问题反馈不能为空！");
                        } else {
                            // Both failed checks only show a toast; the form stays open with its
                            // inputs.
                            if (!NetworkUtil.isNetworkAvailable(activity)) {
                                ToastUtil.show("没有网络，请先设置网络服务！");
                            } else {
                                LoadingIndicator.show(GlobalVars.context);
                                new Thread(new Runnable() {

                                    @Override
                                    public void run() {
                                        // Runs on this worker thread because the call returns only
                                        // once the response is available.
                                        final ApiResponse apiResponse = FeedbackCtrl.submitFeedback(
                                                feedback, contact);
                                        // On success the toast, the clearing of the inputs and the
                                        // dismiss all run on the global handler, since they touch
                                        // the view.
                                        if (apiResponse.isSuccess()) {
                                            GlobalVars.globalHandler.post(new Runnable() {

                                                @Override
                                                public void run() {
                                                    LoadingIndicator.stopTimer();
                                                    LoadingIndicator.hide();
                                                    ToastUtil.show("问题反馈成功！");
                                                    feedbackView.clearInputs();
                                                    dismiss();
                                                }
                                            });
                                        } else {
                                            // On failure the form and its inputs stay as they are,
                                            // so the user can submit again. An empty server
                                            // message skips the toast, and only the indicator is
                                            // hidden.
                                            Logger.debug(TAG, "initFeedBackLayout",
                                                    "code :" + apiResponse.getCode());
                                            GlobalVars.globalHandler.post(new Runnable() {

                                                @Override
                                                public void run() {
                                                    if (StringUtils.isNotEmpty(apiResponse.getMessage())) {
                                                        ToastUtil.show(apiResponse.getMessage());
                                                    }

                                                    LoadingIndicator.stopTimer();
                                                    LoadingIndicator.hide();
                                                }
                                            });
                                        }
                                    }
                                }).start();
                            }
                        }
                    }
                });
            }
            // Runs on every show where the view is not already attached.
            if (feedbackView.getParent() == null) {
                addWindow(activity);
            }
        }
    }

    @SuppressWarnings("deprecation")
    private static void addWindow(Activity activity) {
        // Uses the same window setup as FeedbackHistoryCtrl.addWindow: full-screen, translucent,
        // anchored at the top left and of application type. The getParent check in show keeps an
        // attached view from being added a second time.
        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();

        params.gravity = Gravity.TOP | Gravity.LEFT;

        params.width = LayoutParams.FILL_PARENT;
        params.height = LayoutParams.FILL_PARENT;
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        params.format = PixelFormat.TRANSLUCENT;

        wm.addView(feedbackView, params);
    }
}
