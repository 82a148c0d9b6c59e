/*
 * Shows a QQ account picker dialog and logs in with the chosen account through the widget login
 * request. Builder.build() reads the QQ third-party settings, loads this game's QQ history plus
 * the last QQ account saved in preferences, and then picks an empty-list layout or an account-list
 * layout. Button actions arrive as integer codes on a callback and lead to the history list, a
 * login, a third-party retry or an appeal URL. Login results come back through loginListener, are
 * posted to the global handler, saved to QQ history and finished through the SDK's login
 * callbacks. Builder keeps the dialog, the account list, the list view, the dismiss callback and
 * dialogState in static fields. Every path sets dialogState before calling dismiss(), because the
 * dismiss listener branches on it.
 */
package cn.uc.gamesdk.core.view.widget.qqlogin;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import cn.uc.gamesdk.core.callback.CallbackListenerSets;
import cn.uc.gamesdk.core.control.AccountUtil;
import cn.uc.gamesdk.core.control.ThirdPartyLoginHelper;
import cn.uc.gamesdk.core.control.UploadLogController;
import cn.uc.gamesdk.core.control2.SdkViewCtrl;
import cn.uc.gamesdk.core.event.EventReporter;
import cn.uc.gamesdk.core.event.EventType;
import cn.uc.gamesdk.core.view.LoadingIndicator;
import cn.uc.gamesdk.core.view.widget.config.BaseConfig;
import cn.uc.gamesdk.core.view.widget.config.TextConfig;
import cn.uc.gamesdk.core.view.widget.config.ThirdPartyInfo;
import cn.uc.gamesdk.core.view.widget.config.ThirdPartyLoginConfig;
import cn.uc.gamesdk.core.view.widget.ctrl.Callback;
import cn.uc.gamesdk.core.view.widget.util.WidgetDrawableUtil;
import cn.uc.gamesdk.core.view.widget.loginwidget.LoginWidgetManager;
import cn.uc.gamesdk.core.view.widget.loginwidget.logininfo.InitLoginInfoLayoutCtrl;
import cn.uc.gamesdk.core.view.widget.loginwidget.logininfo.LoginCallback;
import cn.uc.gamesdk.core.view.widget.loginwidget.logininfo.WidgetRequestCtrl;
import cn.uc.gamesdk.lib.common.ToastUtil;
import cn.uc.gamesdk.lib.cache.AccountCache;
import cn.uc.gamesdk.lib.db.dao.QqHistoryDao;
import cn.uc.gamesdk.lib.model.LocalAccount;
import cn.uc.gamesdk.lib.model.QqAccount;
import cn.uc.gamesdk.lib.log.Logger;
import cn.uc.gamesdk.lib.net.ApiResponse;
import cn.uc.gamesdk.lib.state.AppState;
import cn.uc.gamesdk.lib.global.GlobalVars;
import cn.uc.gamesdk.lib.global.LoginVo;
import cn.uc.gamesdk.lib.global.UniversalCallback;
import cn.uc.gamesdk.lib.util.DimenUtils;
import cn.uc.gamesdk.lib.util.HtmlUtils;
import cn.uc.gamesdk.lib.util.StringUtils;
import cn.uc.gamesdk.service.CommonService;

import java.util.ArrayList;

import org.json.JSONException;

public class QqLoginDialog extends Dialog
{
    /**
     * Values of dialogState, read by the dismiss listener in build() to decide whether to report
     * to the dismiss callback and whether to drop the shared dialog.
     */
    public static final int STATE_IDLE = 0;
    public static final int STATE_LOGGED_IN = 1;
    public static final int STATE_FAILED = 2;
    public static final int STATE_CLOSED = 3;
    /**
     * Action codes share numbers: ACTION_ADD_ACCOUNT and ACTION_MANAGE are both 4, and
     * ACTION_SHOW_LIST and ACTION_OPEN_URL are both 5, so a switch on the value has one case per
     * number.
     */
    public static final int ACTION_ADD_ACCOUNT = 4;
    public static final int ACTION_SHOW_LIST = 5;
    public static final int ACTION_MANAGE = 4;
    public static final int ACTION_OPEN_URL = 5;
    /**
     * The account currently selected in the dialog; loginWithSelectedAccount logs in with it, and
     * openQqHistory uses its ucid to mark the selected row.
     */
    public QqAccount qqAccount;
    /**
     * Callback handed in by the constructor; the Builder passes its action listener here.
     */
    public Callback<Integer> callback;
    private static String TAG = "QqLoginDialogCtrl";
    /**
     * Set by build() from the QQ entry of the third-party config; when false, both layouts grow by
     * 40 units and show the notice that new QQ accounts are not supported.
     */
    public static Boolean allowNewQqLogin = true;
    /**
     * Appeal URL taken from the QQ third-party entry in build(); the action listener opens it for
     * codes 3 and 5 only if it passes the URL check.
     */
    public static String thirdPartyUrl = null;

    /**
     * The builder state that the dialog's methods reach is static, so one QqLoginDialog and its
     * account list are shared by all Builder instances; only the action listener and the activity
     * belong to each builder.
     */
    public static class Builder
    {
        /**
         * Read by the dismiss listener; each code path assigns it before calling dismiss().
         */
        public static int dialogState = QqLoginDialog.STATE_IDLE;
        public static Boolean loginInProgress = false;
        /**
         * Set only when build() creates the account-list layout; sendAction and setQqAccount
         * forward to it.
         */
        private static WithHistoryLoginLayout accountListView = null;
        private static Callback<Integer> dismissCallback;
        private static ArrayList<QqAccount> accountList = null;
        /**
         * Created once by build() and reused until the dismiss listener clears it, which happens
         * in the logged-in, closed and idle states.
         */
        private static QqLoginDialog dialog = null;
        private Callback<Integer> listener = null;
        /**
         * Receives the result of WidgetRequestCtrl.login. Both branches hand the UI work to
         * GlobalVars.globalHandler, which stops the loading timer and hides the spinner that
         * loginWithSelectedAccount showed before the request.
         */
        final LoginCallback loginListener = new LoginCallback()
        {

            @Override
            public void onSuccess(final ApiResponse response, LoginVo loginVo)
            {
                GlobalVars.globalHandler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // 停止倒计时
                        LoadingIndicator.stopTimer();
                        // 登录无论成功失败都要隐藏菊花
                        LoadingIndicator.hide();
                        processLoginFinished(response, loginVo);
                    }
                });
            }

            @Override
            public void onFailure(final ApiResponse response, LoginVo loginVo)
            {
                // The failure event is reported on the calling thread, before the UI handling is
                // posted.
                EventReporter.getInstance().report(EventType.c_login_fail);
                GlobalVars.globalHandler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // 停止倒计时
                        LoadingIndicator.stopTimer();
                        // 登录无论成功失败都要隐藏菊花
                        LoadingIndicator.hide();
                        if (response != null)
                        {
                            switch (response.getCode())
                            {
                            // Codes 101 and 102 end the dialog as idle: the state is set before
                            // dismiss(), so the dismiss listener reports STATE_IDLE to the dismiss
                            // callback and drops the dialog.
                            case 101:
                            case 102:
                                dialogState = QqLoginDialog.STATE_IDLE;
                                dialog.dismiss();
                                ToastUtil.show(response.getMessage());
                                break;
                            // Code 150 switches to the QQ login failure dialog instead of showing
                            // a toast.
                            case 150:
                                showAddAccountDialog();
                                break;
                            default:
                                ToastUtil.show(response.getMessage());
                                break;
                            }
                        }
                        else
                        {
                            // A null response shows a fixed fallback toast, because there is no
                            // message to display.
                            ToastUtil.show("登录调用失败!");
                        }
                    }
                });
                // This log line runs on the calling thread, without waiting for the posted
                // runnable.
                Logger.debug(TAG, "", "登录调用失败, onError，response = "
                        + (response != null ? response.getResponseText() : null));
            }
        };
        private Activity activity;

        /**
         * Clears the shared dialog and state, so the next build() creates a new dialog even if an
         * earlier one was kept after a failed login.
         */
        public Builder(Activity activity)
        {
            this.activity = activity;
            dialog = null;
            dialogState = STATE_IDLE;
        }

        /**
         * Returns the shared dialog, which may be null, and resets dialogState to idle as a side
         * effect, so a later dismiss reports STATE_IDLE unless the state is set again.
         */
        public static QqLoginDialog getDialog()
        {
            dialogState = STATE_IDLE;
            return dialog;
        }

        /**
         * Opens the history list dialog over the shared account list; whatever action it reports,
         * the main dialog is shown again afterwards.
         */
        private void openQqHistory(final Activity activity)
        {
            QqLoginHistoryListDialog qqHistoryListDialog = new QqLoginHistoryListDialog(activity, new Callback<Integer>()
            {
                @Override
                public void onResult(Integer action, Object extra)
                {
                    Logger.debug(TAG, "openQqHistory", "callback " + action);
                    switch (action)
                    {
                    // Value 4 replaces the dialog content with the empty-list layout, so the user
                    // sees the add-account screen.
                    case QqLoginDialog.ACTION_ADD_ACCOUNT:
                        NonHistoryLayoutConfig emptyListConfig = (NonHistoryLayoutConfig) createEmptyListConfig();
                        NonHistoryLoginLayout emptyListLayout = new NonHistoryLoginLayout(dialog, emptyListConfig);
                        dialog.setContentView(emptyListLayout);
                        dialogState = QqLoginDialog.STATE_IDLE;
                        break;
                    // Value 5 reopens the history list, and the main dialog is still shown by the
                    // call after the switch.
                    case QqLoginDialog.ACTION_SHOW_LIST:
                        openQqHistory(activity);
                        break;
                    // Value 1 carries the picked QqAccount in extra; it becomes the selected
                    // account shown in the list view.
                    case 1:
                        QqAccount tmpQqAccount = (QqAccount) extra;
                        dialog.setQqAccount(tmpQqAccount);
                        dialogState = QqLoginDialog.STATE_IDLE;
                        break;
                    default:
                        break;
                    }
                    // Runs for every action, including unknown codes.
                    dialog.show();
                }
            });
            qqHistoryListDialog.setAccounts(accountList);
            // The ucid is turned into a string so the list can mark the current account as
            // selected; this needs a selected account on the dialog.
            qqHistoryListDialog.show("" + dialog.getQqAccount().getUcid());// 设置当前账号显示为选中状态
        }

        /**
         * Handles a posted login result. On success the history is saved, and the state becomes
         * logged-in before dismiss(), so the dismiss callback gets STATE_LOGGED_IN; then either
         * the setup widget or finishLogin runs. A failed response shows its message or a fallback
         * text, and a null response does nothing.
         */
        private void processLoginFinished(ApiResponse response, LoginVo loginVo)
        {
            Logger.debug(TAG, "processLoginFinished", "respone code=" + (response != null ? response.getCode() : null));
            if (response != null)
            {
                if (response.isSuccess())
                {
                    try
                    {
                        updateQqHistory(response, loginVo);
                        dialogState = STATE_LOGGED_IN;
                        dialog.dismiss();
                        if (InitLoginInfoLayoutCtrl.shouldPopSetup(response))
                        {
                            enterInitLoginInfoWidget(response, loginVo);
                        }
                        else
                        {
                            finishLogin(response, loginVo);
                        }
                    }
                    catch (Exception e)
                    {
                        // Any exception from the history save, dismiss or finishing chain,
                        // including a JSONException from finishLogin, is reported here without
                        // being rethrown, and no toast is shown.
                        Logger.report(TAG, "processLoginFinished", "json", "", null, 62, "core_4.0.6");
                    }
                }
                else
                {
                    ToastUtil.show(StringUtils.isNotEmpty(response.getMessage()) ? response.getMessage() : "登录调用失败!");
                }
            }

        }

        /**
         * Alpha accounts are checked first and skip the switch check. With the switch closed,
         * nothing else runs. Otherwise result 0 is posted for every account type before the -600
         * post, and the pending login callbacks are then flushed.
         */
        private static void finishLogin(ApiResponse response, LoginVo loginVo) throws JSONException
        {
            // Both flags are stored globally before branching, so other code sees the switch and
            // alpha state even on the alpha path.
            GlobalVars.isOpen = response.getLoginSwitch().open;
            GlobalVars.isAlpha = response.isAlpha();
            if (GlobalVars.isAlpha)
            {
                AccountUtil.startAlphaTest();
            }
            else
            {
                if (!GlobalVars.isOpen)
                {// 如果开关关闭，则不处理其它任何逻辑
                    AccountUtil.onServerClosed();
                }
                else
                {
                    CallbackListenerSets.postLoginResult(0, response.getMessage());
                    CallbackListenerSets.postLoginResult(-600, "登录退出");
                    CallbackListenerSets.flushLoginCallbacks();
                    // Log upload and the clearing of the page info and showing flag run on a new
                    // thread, after the login callbacks have been flushed.
                    new Thread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            UploadLogController.startLogUpload();
                            CommonService.currentNativeSourcePageInfo = null;
                            GlobalVars.isSdkShowing = false;
                        }
                    }).start();
                }
            }
        }

        /**
         * Works only with the login widget: it stores the response and login data for the setup
         * screen and shows the SDK view with the setup-screen arguments. When that screen
         * succeeds, finishLogin runs with the original login response but with the setup screen's
         * LoginVo; its failure callback does nothing. Without the widget, only a warning is logged
         * and finishLogin is not reached on this path.
         */
        private static void enterInitLoginInfoWidget(final ApiResponse response, final LoginVo loginVo)
        {
            if (GlobalVars.isUsingLoginWidget)
            {
                InitLoginInfoLayoutCtrl.setLoginResponse(response);
                InitLoginInfoLayoutCtrl.setLoginVo(loginVo);
                InitLoginInfoLayoutCtrl.setListener(new LoginCallback()
                {
                    @Override
                    public void onSuccess(ApiResponse initLoginReponse, LoginVo initLoginvo)
                    {
                        try
                        {
                            finishLogin(response, initLoginvo);
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(ApiResponse initLoginReponse, LoginVo initLoginvo)
                    {

                    }
                });
                Logger.debug(TAG, "enterInitLoginInfoWidget", "登录进入“简版”初始化UC用户名及密码的界面");
                SdkViewCtrl.getInstance().runWithActivity(new UniversalCallback<Activity>()
                {
                    @Override
                    public void callback(Integer state, Activity data)
                    {
                        // The bundle asks the SDK view for "from" core, work type 5 and view type
                        // 8, and the widget is made non-interactive first; the state and Activity
                        // passed to this callback are not used.
                        Bundle args = new Bundle();
                        args.putString("from", "core");
                        args.putInt("activity_work_type", 5);
                        args.putInt("login_view_type", 8);
                        LoginWidgetManager.setInteractive(false);
                        SdkViewCtrl.getInstance().show(args);
                    }
                });
            }
            else
            {
                Logger.warn(TAG, "enterInitLoginInfoWidget", "当前为非登录控件登录状态，不能进入初始化用户名及密码的页面");
            }
        }

        /**
         * 将登录成功的qq帐号对象记录到qq_history表中
         */
        private static void updateQqHistory(ApiResponse response, LoginVo loginVo)
        {
            // Saving needs both the response and loginVo; otherwise nothing is stored, but the
            // preference flag at the end is still cleared.
            if (response != null)
            {
                if (loginVo != null)
                {
                    try
                    {
                        QqAccount qqAccount = QqAccount.fromResponse(response);
                        QqHistoryDao accountStore = AccountCache.getQqHistoryDao();

                        boolean result;
                        // Account type 0, the name-and-password login built in
                        // loginWithSelectedAccount, saves the account as read from the response.
                        // Any other type, such as 301, first stores the request's token with token
                        // type "A".
                        if (loginVo.getAccountType() == 0)
                        {
                            result = accountStore.save(qqAccount);
                        }
                        else
                        {
                            qqAccount.setToken(loginVo.getToken());
                            qqAccount.setTokenType("A");
                            result = accountStore.save(qqAccount);
                        }
                        if (result)
                        {
                            Logger.debug(TAG, "updateQqLoginToQqHistory", "更新记录到qq_history时成功");
                        }
                        else
                        {
                            Logger.debug(TAG, "updateQqLoginToQqHistory", "更新记录到qq_history时失败");
                        }
                    }
                    catch (Exception e)
                    {
                        Logger.error(TAG, "updateQqLoginToQqHistory", "更新qq_history时出错:" + e.getMessage(), e);
                    }
                }
            }
            // Cleared on every call, even when nothing was saved.
            GlobalVars.isQqLoginFromPreference = false;// 记录最后一次QQ登录不是最近在使用的
        }

        /**
         * 将preference中保存的最后一次登陆的qq帐号加入帐号列表
         */
        private static void loadSavedAccounts()
        {
            // An account is added only when both the open id and the access token are non-empty;
            // the community id may be empty. The account is appended after the history accounts,
            // so the first history entry stays the default selection, and the list is created if
            // it is still null.
            String qqOpenId = AppState.getQqOpenId();
            String qqAccessToken = AppState.getQqAccessToken();
            String qqCommunityId = AppState.getQqCommunityId();
            if (StringUtils.isNotEmpty(qqOpenId) && StringUtils.isNotEmpty(qqAccessToken))
            {
                QqAccount qqAccount = new QqAccount();
                qqAccount.setToken(qqAccessToken);
                qqAccount.setOpenId(qqOpenId);
                qqAccount.setCommunityId(qqCommunityId);
                qqAccount.setSource(QqAccount.Source.RECENT);// 设置来源是最近使用
                if (accountList == null)
                {
                    accountList = new ArrayList<QqAccount>();
                }
                accountList.add(qqAccount);
            }
        }

        /**
         * Builds the default action listener only when setCallback has not supplied one; a
         * caller-supplied listener replaces all of the handling below.
         */
        private void initListener()
        {
            if (listener == null)
            {
                listener = new Callback<Integer>()
                {
                    @Override
                    public void onResult(Integer data, Object value)
                    {
                        Logger.debug(TAG, "setListener", "do something:" + data);
                        switch (data)
                        {
                        // 0 opens the history list, and 1 logs in with the selected account.
                        case 0:
                            openQqHistory(activity);
                            break;
                        case 1:
                            loginWithSelectedAccount();
                            break;
                        // Codes 2 and 4 mark the dialog failed before dismissing it, so the
                        // dismiss listener neither calls back nor drops the dialog; then the
                        // current third-party login is restarted.
                        case 2:
                        case QqLoginDialog.ACTION_ADD_ACCOUNT:
                            // 跳转到三方登陆界面
                            dialogState = QqLoginDialog.STATE_FAILED;
                            dialog.dismiss();
                            ThirdPartyLoginHelper.retryCurrentLogin();
                            break;
                        // Codes 3 and 5 leave the state idle and open the appeal URL only if it
                        // passes the URL check; otherwise a toast is shown.
                        case 3:
                        case QqLoginDialog.ACTION_OPEN_URL:
                            dialogState = QqLoginDialog.STATE_IDLE;
                            if (StringUtils.isUrl(thirdPartyUrl))
                            {
                                HtmlUtils.openUrl(activity, thirdPartyUrl);
                            }
                            else
                            {
                                ToastUtil.show("打开地址不合法");
                            }
                            break;
                        default:
                            break;
                        }

                    }
                };
            }
        }

        /**
         * Does nothing when no account is selected. Otherwise it shows the spinner, which
         * loginListener hides, and builds a type 301 login from the account's ticket and token. If
         * the account's login name matches a locally saved UC account with a password, the login
         * becomes type 0 with that name and password, blank ticket and token. Example: a recent
         * account first sets isQqLoginFromPreference to true, but when its UC name has a saved
         * password the flag is reset to false and the request becomes a password login.
         */
        private void loginWithSelectedAccount()
        {
            QqAccount selectedQQAccount = dialog.getQqAccount();
            if (selectedQQAccount != null)
            {
                if (selectedQQAccount.getSource() == QqAccount.Source.RECENT)
                {
                    GlobalVars.isQqLoginFromPreference = true;// 如果是最近使用的
                }
                LoadingIndicator.show(GlobalVars.context);
                LoginVo loginVo = new LoginVo();
                loginVo.setAccountType(301);
                loginVo.setTicket(selectedQQAccount.getTicket());
                loginVo.setToken(selectedQQAccount.getToken());

                String ucNameUsedByQq = selectedQQAccount.getLoginName();
                if (StringUtils.isNotEmpty(ucNameUsedByQq))
                {
                    LocalAccount localAccount = AccountCache.getUserAccountDao().findByAccount(ucNameUsedByQq);
                    if (localAccount != null && StringUtils.isNotEmpty(localAccount.getPassword()))
                    {
                        // 如果qq帐号曾经使用过UC帐号，则使用本地UC帐号进行登录
                        GlobalVars.isQqLoginFromPreference = false;
                        loginVo.setAccountType(0);
                        loginVo.setAccount(ucNameUsedByQq);
                        loginVo.setPassword(localAccount.getPassword());
                        loginVo.setSecurityType(1);
                        loginVo.setAutoLogin(false);
                        loginVo.setRememberPwd(true);
                        loginVo.setTicket("");
                        loginVo.setToken("");
                    }
                }
                WidgetRequestCtrl.login(loginVo, loginListener);
            }

        }

        /**
         * Hands over to the QQ login failure dialog with the same dismiss callback and the current
         * account. STATE_FAILED is set first, so this dialog instance stays alive and the dismiss
         * callback is skipped.
         */
        private void showAddAccountDialog()
        {
            QqLoginFailDialog.Builder failDialogBuilder = new QqLoginFailDialog.Builder(activity);
            QqLoginFailDialog failDialog = failDialogBuilder.setDismissCallback(dismissCallback).build();
            failDialog.setQqAccount(dialog.getQqAccount());
            dialogState = QqLoginDialog.STATE_FAILED;
            dialog.dismiss();
            failDialog.show();
        }

        /**
         * A listener set here before the first build() is used instead of the built-in action
         * handling; once the dialog exists, it has no effect.
         */
        public QqLoginDialog.Builder setCallback(Callback<Integer> callback)
        {
            this.listener = callback;
            return this;
        }

        public QqLoginDialog.Builder setThirdPartyInfo(ThirdPartyInfo info)
        {
            return this;
        }

        /**
         * Overwritten by build() when it creates the dialog, because build() reloads the list from
         * QQ history.
         */
        public QqLoginDialog.Builder setAccounts(ArrayList<QqAccount> accounts)
        {
            accountList = accounts;
            return this;
        }

        public void showDialog(int loginMode)
        {
            build().show();
        }

        /**
         * Stored in a static field, so it applies to every Builder and to the current dialog.
         */
        public QqLoginDialog.Builder setDismissCallback(Callback<Integer> callback)
        {
            this.dismissCallback = callback;
            return this;
        }

        /**
         * Returns the existing dialog unchanged while one is alive; only the first call after the
         * dialog is cleared sets up the listener, the layout and the account list.
         */
        public QqLoginDialog build()
        {
            if (dialog == null)
            {
                initListener();
                dialog = new QqLoginDialog(activity, listener);
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
                {

                    @Override
                    public void onDismiss(DialogInterface dialogInterface)
                    {
                        // Logged-in, closed and idle drop the shared dialog and report the state;
                        // failed keeps the instance for reuse and reports nothing. In the idle
                        // case the callback runs before the field is cleared, so a build() inside
                        // it returns this same dialog.
                        switch (dialogState)
                        {
                        case STATE_LOGGED_IN:
                            dialog = null;
                            dismissCallback.onResult(STATE_LOGGED_IN, "dialog dismiss");
                            break;
                        case STATE_CLOSED:
                            dialog = null;
                            dismissCallback.onResult(STATE_CLOSED, "dialog dismiss");
                            break;
                        case QqLoginDialog.STATE_IDLE:
                            dismissCallback.onResult(STATE_IDLE, "dialog dismiss");
                            dialog = null;
                            break;
                        case STATE_FAILED:
                            break;
                        default:
                            break;
                        }
                        // Cleared after every dismiss, whatever the state.
                        GlobalVars.isInLogining = false;
                    }

                });
                // Takes the first key equal to "qq", ignoring case; without one, thirdPartyUrl and
                // allowNewQqLogin keep their previous static values. This runs before the layout
                // configs are made because both configs read allowNewQqLogin.
                for (String name : ThirdPartyLoginConfig.thirdPartyList.keySet())
                {
                    if (!name.toLowerCase().equals("qq"))
                    {
                        continue;
                    }
                    ThirdPartyInfo tmpinfo = ThirdPartyLoginConfig.getThirdPartyInfo(name);
                    QqLoginDialog.thirdPartyUrl = tmpinfo.getAppealRoleUrl();
                    // Only an allowed-login value of 1 permits adding new QQ accounts.
                    if (tmpinfo.getAllowedLogin() == 1)
                    {
                        QqLoginDialog.allowNewQqLogin = true;
                    }
                    else
                    {
                        QqLoginDialog.allowNewQqLogin = false;
                    }
                    break;
                }
                // The list is replaced with this game's QQ history, and then the preference
                // account is appended. Example: two history rows plus a saved recent account give
                // three entries, and the first history row is preselected.
                accountList = AccountCache.getQqHistoryDao().getAccountsByGame(GlobalVars.gameParam.getGameId());
                loadSavedAccounts();
                // With no entries, the empty-list layout is shown and no account is preselected.
                if (accountList.size() <= 0)
                {// 没有历史记录
                    NonHistoryLayoutConfig emptyListConfig = (NonHistoryLayoutConfig) createEmptyListConfig();
                    NonHistoryLoginLayout emptyListLayout = new NonHistoryLoginLayout(dialog, emptyListConfig);
                    dialog.setContentView(emptyListLayout);
                }
                else
                {// 帐号列表
                    WithHistoryLayoutConfig accountListConfig = (WithHistoryLayoutConfig) createAccountListConfig();
                    accountListView = new WithHistoryLoginLayout(dialog, accountListConfig, listener);
                    dialog.setContentView(accountListView);
                    // 设置之前要保证account已经生成模型数据
                    dialog.setQqAccount(accountList.get(0));
                }
            }
            return dialog;
        }

        /**
         * By default the dialog is 290 high, with the hint hidden and the corner link offering a
         * new QQ account. Without new QQ logins it grows to 330, which fits the 40-high hint; the
         * hint becomes visible and the link switches to role recovery. resolutionAdapt() runs only
         * after every field is assigned.
         */
        protected BaseConfig createAccountListConfig()
        {
            WithHistoryLayoutConfig config = new WithHistoryLayoutConfig(-1, -1, 410, 405, "",
                    "popup_bg.9.png");
            config.logoConfig.bgNormalPath = "logo.png";
            config.logoConfig.height = 45;
            config.logoConfig.width = 80;
            config.logoConfig.leftMargin = 24;
            config.logoConfig.topMargin = 12;
            config.logoConfig.src = "logo.png";
            // 列表头文字
            config.titleConfig.height = 45;
            config.titleConfig.width = 100;
            config.titleConfig.leftMargin = 115;
            config.titleConfig.topMargin = 21;
            config.titleConfig.textColor = "#ffffff";
            config.titleConfig.textSize = 24;
            // The title text is HTML markup, with a gray bar before the label.
            config.titleConfig.text = "<font color='#a0a0a0'>|</font> QQ账号绑定列表";
            // 列表容器
            config.listConfig.width = 386;
            config.listConfig.height = 120;
            config.listConfig.topMargin = 75;
            // 进入游戏按钮
            config.buttonConfig.width = 386;
            config.buttonConfig.height = 60;
            config.buttonConfig.bgNormalPath = "btn_orange.9.png";
            config.buttonConfig.bgFocusPath = "btn_orange_press.9.png";
            config.buttonConfig.topMargin = 169;
            config.buttonConfig.textColor = "#ffffffff";
            config.buttonConfig.textSize = 24;
            config.buttonConfig.text = "进入游戏";
            // 新登录提示
            config.hintConfig.width = 360;
            config.hintConfig.height = 40;
            config.hintConfig.topMargin = 240;
            config.hintConfig.textColor = "#a0a0a0";
            config.hintConfig.textSize = 18;
            config.hintConfig.text = "温馨提示：不支持新的QQ账号登录";
            // 底角容器
            config.linkConfig.height = 40;
            config.linkConfig.width = 100;
            config.linkConfig.rightMargin = 12;
            config.linkConfig.bottomMargin = 12;
            config.linkConfig.iconPadding = 7;
            config.linkConfig.leftPadding = 22;
            config.linkConfig.rightPadding = 15;
            config.linkConfig.textColor = "#a0a0a0";
            config.linkConfig.textPressColor = "#ffffff";
            config.linkConfig.textSize = 16;
            config.linkConfig.bgNormalPath = "roundShape";
            config.linkConfig.bgFocusPath = "roundShape";
            config.linkConfig.text = "添加新QQ号";
            config.linkConfig.icon = "arrow_right.png";
            config.linkConfig.iconDirection = 2;
            config.height = 290;
            config.width = 400;
            config.titleConfig.visibile = true;
            config.hintConfig.visibile = false;
            config.linkConfig.visibile = true;
            if (!allowNewQqLogin)
            {
                config.height = 330;
                config.linkConfig.text = "找回其他QQ号角色";
                config.hintConfig.visibile = true;
            }
            config.resolutionAdapt();
            return config;
        }

        /**
         * The empty-list layout is 240 high by default, with the footer hidden. Without new QQ
         * logins the button moves from 175 to 215 and the height grows from 240 to 280, which fits
         * the 40-high footer; the footer becomes visible and the button text changes to binding
         * recovery.
         */
        protected BaseConfig createEmptyListConfig()
        {
            NonHistoryLayoutConfig config = new NonHistoryLayoutConfig(-1, -1, 410, 405, "",
                    "popup_bg.9.png");
            config.logo.bgNormalPath = "logo.png";
            config.logo.height = 45;
            config.logo.width = 80;
            config.logo.leftMargin = 24;
            config.logo.topMargin = 12;
            config.logo.src = "logo.png";
            // 定义列表头文字qq账号绑定列表
            config.title.height = 45;
            config.title.width = 100;
            config.title.leftMargin = 115;
            config.title.topMargin = 21;
            config.title.textColor = "#ffffff";
            config.title.textSize = 24;
            config.title.text = "<font color='#a0a0a0'>|</font> QQ账号绑定列表";
            // 亲爱的xxx空列表提示
            config.hint.width = 360;
            config.hint.height = 120;
            config.hint.topMargin = 90;
            // The text keeps a %s placeholder; nothing in this method formats it.
            config.hint.text = "亲爱的%s,\n没有找到您的QQ绑定历史~";
            config.hint.textColor = "#ffffff";
            config.hint.textSize = 22;
            // 新登录提示
            config.footer.width = 360;
            config.footer.height = 40;
            config.footer.topMargin = 165;
            config.footer.textColor = "#a0a0a0";
            config.footer.textSize = 22;
            config.footer.text = "温馨提示：不支持新的QQ账号登录";
            // 添加新qq号按钮
            config.button.width = 386;
            config.button.height = 60;
            config.button.bgNormalPath = "btn_orange.9.png";
            config.button.bgFocusPath = "btn_orange_press.9.png";
            config.button.topMargin = 175;
            config.button.textColor = "#ffffffff";
            config.button.textSize = 24;
            config.button.text = "添加新QQ号";
            config.height = 240;
            config.width = 400;
            ((TextConfig) config.title).visibile = true;
            ((TextConfig) config.footer).visibile = false;
            if (!allowNewQqLogin)
            {
                config.button.topMargin = 215;
                config.height = 280;
                config.button.text = "找回QQ号绑定账号";
                ((TextConfig) config.footer).visibile = true;
            }
            config.resolutionAdapt();
            return config;
        }
    }

    public QqAccount getQqAccount()
    {
        return qqAccount;
    }

    // 转发给帐号列表视图
    public void sendAction(int action)
    {
        // Forwards straight to the shared list view, which build() creates only for the
        // account-list layout.
        Builder.accountListView.setHistoryVisibility(action);
    }

    /**
     * Updates both the stored selection and the user info shown by the list view.
     */
    public void setQqAccount(QqAccount qqAccount)
    {
        this.qqAccount = qqAccount;
        Builder.accountListView.setUserInfo(qqAccount);
    }

    public void setAccountList(ArrayList<QqAccount> accountList)
    {
        // Writes the Builder's static list, so it affects the dialog and the next history list
        // that is opened.
        Builder.accountList = accountList;
    }

    public ArrayList<QqAccount> getAccountList()
    {
        return Builder.accountList;
    }

    public Callback<Integer> getCallback()
    {
        // Returns the Builder's shared dismiss callback, not the callback field set by the
        // constructor.
        return Builder.dismissCallback;
    }

    /**
     * Sets up a dialog with no title bar and the popup background, sized by DimenUtils.scale from
     * 460 by 365. Setting lp.flags to 0 replaces all window flags rather than adding one. The back
     * key can cancel the dialog, but touches outside it cannot.
     */
    public QqLoginDialog(Activity context, Callback<Integer> callback)
    {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(WidgetDrawableUtil.loadResourceDrawable(context, "popup_bg.9.png"));
        Window win = getWindow();
        WindowManager.LayoutParams lp = win.getAttributes();
        lp.width = DimenUtils.scale(460);
        lp.height = DimenUtils.scale(365); // 窗口的高度
        lp.flags = 0;
        win.setAttributes(lp);
        setCancelable(true);
        setCanceledOnTouchOutside(false);
        this.callback = callback;
    }
}
