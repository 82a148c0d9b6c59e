/*
 * Keeps one static listener slot per SDK operation and delivers each operation's result to it by
 * posting a Runnable to GlobalVars.globalHandler. Login results can either be posted at once or
 * queued by result code. postLoginResult fills loginRunnables, which flushLoginCallbacks drains.
 * callbackLogin fills pendingLoginRunnables, which flushPendingLoginCallbacks drains. The init,
 * VIP, VIP-info, friend-list and uCharge listeners are cleared after one delivery, and the game
 * and guest-login setters keep only the first listener. All state is static and shared; only
 * putListener takes the class lock.
 */
package cn.uc.gamesdk.core.callback;

import android.os.Bundle;

import cn.uc.gamesdk.UCCallbackListener;
import cn.uc.gamesdk.core.CoreDispatcher;
import cn.uc.gamesdk.core.control.PlatformCtrl;
import cn.uc.gamesdk.core.control.PromptCtrl;
import cn.uc.gamesdk.core.display.DisplayManager;
import cn.uc.gamesdk.core.footer.MsgInboxHelper;
import cn.uc.gamesdk.core.view.notice.NoticeController;
import cn.uc.gamesdk.lib.global.GlobalVars;
import cn.uc.gamesdk.lib.log.Logger;
import cn.uc.gamesdk.lib.log.StatsReporter;
import cn.uc.gamesdk.lib.order.OrderInfo;
import cn.uc.gamesdk.lib.state.AppState;
import cn.uc.gamesdk.lib.util.StringUtils;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 监听回调集合
 */
public class CallbackListenerSets {
    
    private static final String LISTENER_SET_TAG = "UCCallbackListenersSets";
    
    /**
     * Cleared after the first callbackInit delivery, so a second init result with no new
     * setInitListener is dropped.
     */
    private static UCCallbackListener<String> initListener;
    private static UCCallbackListener<String> loginListener;
    /**
     * Not cleared after a delivery, so every later callbackPay reaches the same listener until it
     * is replaced.
     */
    private static UCCallbackListener<JSONObject> payListener;
    private static UCCallbackListener<JSONObject> friendListListener;
    private static UCCallbackListener<Boolean> vipListener;
    private static UCCallbackListener<JSONObject> vipInfoListener;
    private static UCCallbackListener<String> userCenterListener;
    private static UCCallbackListener<String> switchAccountListener;
    private static UCCallbackListener<String> gameListener;
    private static UCCallbackListener<String> guestLoginListener;
    private static UCCallbackListener<String> activateGuestListener;
    private static UCCallbackListener<String> uChargeListener;
    /** 第一次需要回调的结果,key=callbackcode **/
    private static HashMap<Integer, Runnable> loginRunnables = new HashMap<Integer, Runnable>();
    /** 登录过程中需要最后一个回调的结果,key=callbackcode **/
    private static HashMap<Integer, Runnable> pendingLoginRunnables = new HashMap<Integer, Runnable>();
    /**
     * Maps a business tag to its listener for dispatchCallback. Writes go through the synchronized
     * putListener, but reads do not take the lock.
     */
    private static HashMap<String, UCCallbackListener<String>> listenersByKey = new HashMap<String, UCCallbackListener<String>>();
    
    /**
     * @param key
     *            存储值
     */
    public static UCCallbackListener<String> getListener(String key) {
        // Returns null when no listener was registered under the key.
        return listenersByKey.get(key);
    }
    
    /**
     * 回调登陆结果
     */
    public static void flushLoginCallbacks() {
        // While an unread "afterLogin" notice is pending after a successful login, this returns
        // before posting or clearing. The queued runnables stay in place until a later flush.
        if (GlobalVars.loginSucceeded && !GlobalVars.isAlpha && GlobalVars.isOpen
                && NoticeController.getInstance(GlobalVars.context).isNewNotice("afterLogin")) {
            Logger.debug(LISTENER_SET_TAG, "flushCallbackLoginCache", "存在登录后公告,暂时拦截flush");
            return;
        }
        
        // Code 0 wins over -11. If both were queued, only the success runnable is posted, and the
        // -11 runnable is discarded by the clear below.
        Runnable loginSuccessAndUnLoginRunnable = loginRunnables.get(-11);
        Runnable loginSuccessRunnable = loginRunnables.get(0);
        if (null != loginSuccessRunnable) {
            Logger.debug(LISTENER_SET_TAG, "flushCallbackLoginCache", "回调登录成功");
            GlobalVars.globalHandler.post(loginSuccessRunnable);
        } else if (null != loginSuccessAndUnLoginRunnable) {
            Logger.debug(LISTENER_SET_TAG, "flushCallbackLoginCache", "回调未登录");
            GlobalVars.globalHandler.post(loginSuccessAndUnLoginRunnable);
        }
        // The -600 runnable is posted independently of the 0/-11 choice and after it, so on the
        // same handler it runs second.
        Runnable loginSuccessAndLogoutRunnable = loginRunnables.get(-600);
        
        if (null != loginSuccessAndLogoutRunnable) {
            Logger.debug(LISTENER_SET_TAG, "flushCallbackLoginCache", "回调登录退出");
            GlobalVars.globalHandler.post(loginSuccessAndLogoutRunnable);
        }
        
        // Clearing makes each queued result deliver at most once. Only codes 0, -11 and -600 are
        // ever stored here by callbackLoginResult.
        loginRunnables.clear();
        
    }
    
    /**
     * 回调pay
     */
    public static void callbackPay(final int code, final OrderInfo result) {
        // Code 0 is logged as "S" and any other code as "A". A null OrderInfo reaches the listener
        // as null JSON.
        GlobalVars.globalHandler.post(new Runnable() {
            
            @Override
            public void run() {
                if (null != payListener) {
                    if (code == 0) {
                        Logger.logEvent("pay", "S", "");
                    } else {
                        Logger.logEvent("pay", "A", "");
                    }
                    
                    payListener.callback(code, null == result ? null : result.toJson());
                }
                
            }
        });
    }
    
    /**
     * 回调isUCVip
     */
    public static void callbackVip(final int code, final Boolean isVip) {
        // The listener is nulled after it runs, so each setVipListener registration gets exactly
        // one result.
        GlobalVars.globalHandler.post(new Runnable() {
            
            @Override
            public void run() {
                if (null != vipListener) {
                    if (code == 0) {
                        Logger.logEvent("isUCVip", "S", "");
                    } else {
                        Logger.logEvent("isUCVip", "A", "");
                    }
                    
                    vipListener.callback(code, isVip);
                    vipListener = null;
                }
                
            }
        });
    }
    
    /**
     * 回调初始化结果
     */
    public static void callbackInit(final int code, final String msg) {
        // An exception thrown by the game's listener is caught and reported instead of
        // propagating. initListener is still cleared afterwards.
        GlobalVars.globalHandler.post(new Runnable() {
            @Override
            public void run() {
                if (null != initListener) {
                    if (code == 0) {
                        Logger.logEvent("init", "S", "");
                    } else {
                        Logger.logEvent("init", "A", "");
                    }
                    try {
                        initListener.callback(code, msg);
                    } catch (Exception e) {
                        StatsReporter.report("INIT_CALLBACK_LISTENER_IS_NULL");
                    }
                    
                    initListener = null;
                }
            }
        });
    }
    
    /**
     * 游客激活结果回调
     */
    public static void callbackActivateGuest(final int code, final String msg, final boolean isSucceed) {
        // The event is logged from isSucceed rather than from code, and it is logged even when no
        // listener is set. A failure logs msg as the event detail.
        GlobalVars.globalHandler.post(new Runnable() {
            
            @Override
            public void run() {
                if (isSucceed) {
                    Logger.logEvent("activateGuest", "S", "");
                } else {
                    Logger.logEvent("activateGuest", "C", msg);
                }
                if (null != activateGuestListener) {
                    
                    activateGuestListener.callback(code, msg);
                }
                
            }
        });
    }
    
    /**
     * 回调getUCVipInfo
     */
    public static void callbackVipInfo(final int code, final JSONObject info) {
        // Same one-shot pattern as callbackVip: the listener is cleared after delivery.
        GlobalVars.globalHandler.post(new Runnable() {
            @Override
            public void run() {
                if (null != vipInfoListener) {
                    
                    if (code == 0) {
                        Logger.logEvent("getUCVipInfo", "S", "");
                    } else {
                        Logger.logEvent("getUCVipInfo", "A", "");
                    }
                    vipInfoListener.callback(code, info);
                    vipInfoListener = null;
                }
            }
        });
    }
    
    public static void setInitListener(UCCallbackListener<String> listener) {
        initListener = listener;
    }
    
    /**
     * Looks up the listener by tag first. If none is found, it falls back to the business name of
     * PlatformCtrl.pendingRequest. If neither exists, nothing happens. The local loginListener
     * here shadows the static field of the same name.
     */
    public static void dispatchCallback(String tag, int code, String msg) {
        UCCallbackListener<String> loginListener = getListener(tag);
        if (null != loginListener) {
            postDispatchCallback(tag, code, msg, loginListener);
        } else if (PlatformCtrl.pendingRequest != null
                && null != (loginListener = getListener(PlatformCtrl.pendingRequest.getBusinessName()))) {
            postDispatchCallback(tag, code, msg, loginListener);
        }
    }
    
    /**
     * The event is always logged as "S", whatever the code.
     */
    private static void postDispatchCallback(final String tag, final int code, final String msg,
            final UCCallbackListener<String> listener) {
        GlobalVars.globalHandler.post(new Runnable() {
            @Override
            public void run() {
                Logger.logEvent(tag, "S", "");
                listener.callback(code, msg);
            }
        });
    }
    
    public static synchronized void putListener(String key, UCCallbackListener<String> listener) {
        listenersByKey.put(key, listener);
    }
    
    /**
     * Posts the code 0 runnable, then the -2 runnable. Any other code stored by callbackLogin is
     * discarded by the clear and never delivered.
     */
    public static void flushPendingLoginCallbacks() {
        Runnable loginPendingSuccessAndUnLoginRunnable = pendingLoginRunnables.get(0);
        
        if (null != loginPendingSuccessAndUnLoginRunnable) {
            GlobalVars.globalHandler.post(loginPendingSuccessAndUnLoginRunnable);
        }
        Runnable loginPendingSuccessAndLogoutRunnable = pendingLoginRunnables.get(-2);
        if (null != loginPendingSuccessAndLogoutRunnable) {
            GlobalVars.globalHandler.post(loginPendingSuccessAndLogoutRunnable);
        }
        pendingLoginRunnables.clear();
    }
    
    /**
     * Queues the result for flushLoginCallbacks instead of posting it.
     */
    public static void postLoginResult(final int code, final String msg) {
        Logger.debug(LISTENER_SET_TAG, "postCallbackLoginResult", "code=" + code + ", msg=" + msg);
        CallbackListenerSets.callbackLoginResult(code, msg, false);
    }
    
    /**
     * 回调登录结果
     */
    private static void callbackLoginResult(final int code, final String msg, boolean isImmediately) {
        Logger.debug(LISTENER_SET_TAG, "callbackLoginResult", "code=" + code + ", msg=" + msg);
        // The success side effects (delayed display with argument 2 and the after-login notice)
        // run immediately on the calling thread, even when the callback itself is queued.
        if (code == 0) {
            DisplayManager.getInstance().showDelayed(2);
            // 自动弹出登录后公告
            NoticeController noticeController = NoticeController.getInstance(cn.uc.gamesdk.lib.global.GlobalVars.context);
            if (noticeController.isNewNotice("afterLogin")) {
                noticeController.show("afterLogin", null);
            }
        }
        
        // When a login listener is registered, the branch is chosen by code: 0 and -600 share one
        // runnable, -11 gets another, and any other code is posted at once.
        if (null != loginListener) {
            
            /** 返回信息成功状态 **/
            if (code == 0 || code == -600) {
                // The runnable re-reads loginListener when it runs. It uses whatever listener is
                // set at that moment and does nothing if the field has since become null.
                Runnable r = new Runnable() {
                    
                    @Override
                    public void run() {
                        if (null != loginListener) {
                            loginListener.callback(code, msg);
                            if (code == 0) {
                                MsgInboxHelper.checkUnread();
                                // The welcome prompt is shown only after a successful login in
                                // interaction mode.
                                if (GlobalVars.isLoginInteractionMode) {
                                    showWelcomePrompt();
                                }
                            }
                            // -600 marks the login as finished and is logged as a login success
                            // event.
                            if (code == -600) {
                                Logger.logEvent("login", "S", "");
                                GlobalVars.isInLogining = false;
                            }
                        }
                        
                    }
                };
                // Queued entries are keyed by code, so a second result with the same code replaces
                // the first before the flush.
                if (isImmediately) {
                    GlobalVars.globalHandler.post(r);
                } else {
                    loginRunnables.put(code, r);
                }
                
            } else if (code == -11) {
                Runnable r = new Runnable() {
                    @Override
                    public void run() {
                        loginListener.callback(code, msg);
                    }
                };
                if (isImmediately) {
                    GlobalVars.globalHandler.post(r);
                } else {
                    loginRunnables.put(code, r);
                }
            } else {
                // Codes other than 0, -600 and -11 bypass the queue even when isImmediately is
                // false. They are logged as "A", and isInLogining is reset whether or not a
                // listener is still set.
                GlobalVars.globalHandler.post(new Runnable() {
                    
                    @Override
                    public void run() {
                        if (null != loginListener) {
                            Logger.logEvent("login", "A", "");
                            loginListener.callback(code, msg);
                        }
                        
                        GlobalVars.isInLogining = false;
                        
                    }
                });
                
            }
        } else {
            // With no login listener, a successful login is reported to the guest-login listener
            // as code -801. It is queued or posted the same way as above.
            if (code == 0) {
                /** 此处处理登陆结果回调时,Listener会为空,应回调游客登陆结果 **/
                Logger.debug(LISTENER_SET_TAG, "callbackLoginResult",
                        "login listener is null, instead with calling back to login guest result");
                Runnable r = new Runnable() {
                    
                    @Override
                    public void run() {
                        callbackGuestLogin(-801, "状态:普通登录");
                    }
                };
                if (isImmediately) {
                    GlobalVars.globalHandler.post(r);
                } else {
                    loginRunnables.put(code, r);
                }
            }
            // -600 with no listener only ends the logging-in state; no callback fires.
            if (code == -600) {
                GlobalVars.isInLogining = false;
            }
        }
        
    }
    
    /**
     * 回调getUCZoneFriendList
     */
    public static void callbackFriendList(final int code, final JSONObject jsonObj) {
        // One-shot: the friend-list listener is cleared after its single delivery.
        GlobalVars.globalHandler.post(new Runnable() {
            @Override
            public void run() {
                if (null != friendListListener) {
                    if (code == 0) {
                        Logger.logEvent("getUCZoneFriendList", "S", "");
                    } else {
                        Logger.logEvent("getUCZoneFriendList", "A", "");
                    }
                    friendListListener.callback(code, jsonObj);
                    friendListListener = null;
                }
                
            }
        });
    }
    
    public static void setLoginListener(UCCallbackListener<String> listener) {
        loginListener = listener;
    }
    
    public static UCCallbackListener<String> getSwitchAccountListener() {
        return switchAccountListener;
    }
    
    /**
     * 回调登录结果，不进行队列存储
     */
    public static void callbackLoginImmediately(int code, String msg) {
        // Posts the login result now instead of storing it in loginRunnables.
        Logger.debug(LISTENER_SET_TAG, "callbackLoginResult", "callbackLoginResult immediately: code=" + code + ", msg="
                + msg);
        CallbackListenerSets.callbackLoginResult(code, msg, true);
    }
    
    /**
     * 处理通用登录回调结果
     */
    private static void callbackSdkLogin(final int code, final String msg, boolean isImmediately) {
        // Sends the result to the CoreDispatcher SDK listener as a Bundle with "status" and "msg",
        // using callback code 3. isInLogining ends up false for every code.
        Runnable r = new Runnable() {
            @Override
            public void run() {
                if (code == 0) {
                    GlobalVars.isInLogining = false;
                }
                Bundle bundle = new Bundle();
                bundle.putInt("status", code);
                bundle.putString("msg", msg);
                CoreDispatcher.getInstance().getSdkCallbackListener().callback(3, bundle);
                GlobalVars.isInLogining = false;
            }
        };
        
        // If not posted now, the runnable is stored by code, replacing an earlier one with the
        // same code, until flushPendingLoginCallbacks.
        if (isImmediately) {
            GlobalVars.globalHandler.post(r);
        } else {
            pendingLoginRunnables.put(code, r);
        }
        
    }
    
    public static void setPayListener(UCCallbackListener<JSONObject> listener) {
        payListener = listener;
    }
    
    public static UCCallbackListener<String> getGuestLoginListener() {
        return guestLoginListener;
    }
    
    /**
     * 回调用户中心关闭结果
     */
    public static void callbackUserCenter(final int status, final String content) {
        // Not cleared after delivery, so each user-center close reaches the current listener.
        GlobalVars.globalHandler.post(new Runnable() {
            @Override
            public void run() {
                if (null != userCenterListener) {
                    if (status == 0) {
                        Logger.logEvent("userCenter", "S", "");
                    } else {
                        Logger.logEvent("userCenter", "A", "");
                    }
                    userCenterListener.callback(status, content);
                }
                
            }
        });
    }
    
    public static void setFriendListListener(UCCallbackListener<JSONObject> listener) {
        friendListListener = listener;
    }
    
    /**
     * Queues the SDK login result for flushPendingLoginCallbacks.
     */
    public static void callbackLogin(int code, String msg) {
        CallbackListenerSets.callbackSdkLogin(code, msg, false);
    }
    
    public static void setVipListener(UCCallbackListener<Boolean> listener) {
        vipListener = listener;
    }
    
    /**
     * Delivers the SDK login result now through the handler.
     */
    public static void callbackLoginNow(int code, String msg) {
        CallbackListenerSets.callbackSdkLogin(code, msg, true);
    }
    
    public static void setVipInfoListener(UCCallbackListener<JSONObject> listener) {
        vipInfoListener = listener;
    }
    
    /**
     * No event logging, and the listener is kept for later calls.
     */
    public static void callbackGame(final int code, final String msg) {
        GlobalVars.globalHandler.post(new Runnable() {
            @Override
            public void run() {
                if (null != gameListener) {
                    gameListener.callback(code, msg);
                }
                
            }
        });
    }
    
    public static void setUserCenterListener(UCCallbackListener<String> listener) {
        userCenterListener = listener;
    }
    
    /**
     * 游客登录结果回调
     */
    public static void callbackGuestLogin(int code, String msg) {
        // Runs the listener directly on the calling thread rather than through the handler. It is
        // logged as "S" with msg, whatever the code.
        if (null != guestLoginListener) {
            Logger.logEvent("loginGuest", "S", msg);
            guestLoginListener.callback(code, msg);
        }
    }
    
    public static void setGameListener(UCCallbackListener<String> listener) {
        
        // 仅保留首次注册的Listener
        if (null == gameListener) {
            gameListener = listener;
        }
        
    }
    
    /**
     * 回调uCharge
     */
    public static void callbackUCharge(final int code, final String content) {
        // Success here is code -701, not 0. Every other code is logged as "A", and the listener is
        // cleared after one delivery.
        GlobalVars.globalHandler.post(new Runnable() {
            @Override
            public void run() {
                if (null != uChargeListener) {
                    if (code == -701) {
                        Logger.logEvent("uCharge", "S", "");
                    } else {
                        Logger.logEvent("uCharge", "A", "");
                    }
                    uChargeListener.callback(code, content);
                    uChargeListener = null;
                }
            }
        });
    }
    
    public static void setGuestLoginListener(UCCallbackListener<String> listener) {
        // Like setGameListener, only the first non-null registration is kept until something
        // clears it.
        if (null == guestLoginListener) {
            guestLoginListener = listener;
        }
    }
    
    public static void setActivateGuestListener(UCCallbackListener<String> listener) {
        activateGuestListener = listener;
    }
    
    public static void setUChargeListener(UCCallbackListener<String> listener) {
        uChargeListener = listener;
    }
    
    /**
     * Picks the welcome prompt by account type. Types 0, 3 and above 500 need a non-empty account
     * string. For type 0 only the part before the first '#' is shown, so "abc#x" shows "abc".
     * Types 701 and 702 are tested before the above-500 rule, so they get their own prompts.
     */
    private static void showWelcomePrompt() {
        int accountType = AppState.getAccountType();
        String ucAccount = GlobalVars.ucAccount;
        
        if (1 == accountType) {
            PromptCtrl.changeToWelcomeMsgForGame();
        } else if (accountType == 0 && StringUtils.isNotEmpty(ucAccount)) {
            PromptCtrl.startWelcomeMsgForUCOrTicket(ucAccount.split("#")[0]);
        } else if (3 == accountType && StringUtils.isNotEmpty(ucAccount)) {
            PromptCtrl.startWelcomeMsgForUCOrTicket(ucAccount);
        } else if (301 == accountType) {
            PromptCtrl.startWelcomeMsgForQQ(GlobalVars.nickname);
        } else if (302 == accountType) {
            PromptCtrl.startWelcomeMsgForAlipay(GlobalVars.nickname);
        } else if (303 == accountType) {
            PromptCtrl.startWelcomeMsgForTaobao(GlobalVars.nickname);
        } else if (701 == accountType) {
            PromptCtrl.startWelcomeMsgFor4399(GlobalVars.nickname);
        } else if (702 == accountType) {
            PromptCtrl.startWelcomeMsgForAliyun(GlobalVars.nickname);
        } else if (accountType > 500 && StringUtils.isNotEmpty(ucAccount)) {
            PromptCtrl.changeToWelcomeMsgForThirdPartyAccount(ucAccount);
        } else {
            // Any type/account combination not matched above is logged as an error, and the prompt
            // is hidden.
            Logger.logError(LISTENER_SET_TAG, "startWelcomePrompt", "unknown", "账户类型和账户信息对应不上，"
                    + "accountType == " + accountType + "， account == " + ucAccount, null, 3, "core_4.0.6");
            PromptCtrl.hideWelcomePrompt();
        }
        
    }
}
