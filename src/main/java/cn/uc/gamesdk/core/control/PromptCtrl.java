/*
 * Shows login tips during automatic login for each account type, in two phases. The
 * start*LoginPrompt methods put up a loading tip such as "name， 登录中...". On success, the changeTo*
 * methods replace it with a welcome text on the globalHandler thread, but only outside login
 * interaction mode. Two seconds later a Timer calls dismissLoginPrompt, which cancels the
 * auto-login countdown and posts removal of the tip. The startWelcomeMsgFor* methods instead open
 * a fresh welcome tip through showWelcomePrompt, which removes it after two seconds via
 * hideWelcomePrompt. Most entry points are synchronized on the class, so their calls run one at a
 * time.
 */
package cn.uc.gamesdk.core.control;

import cn.uc.gamesdk.core.login.LoginFacade;
import cn.uc.gamesdk.core.prompt.PromptManager;
import cn.uc.gamesdk.lib.global.GlobalVars;
import cn.uc.gamesdk.lib.log.Logger;
import cn.uc.gamesdk.lib.util.StringUtils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * <p>功	能：   提示控制中心</p>
 * <p>简	述：   提示语控制中心</p>
 * <p>Package：  cn.uc.gamesdk.core.control</p>
 */
public class PromptCtrl {
	private static final String TAG = "PromptCtrl";
	/**
	 * Delay before a welcome tip is removed; multiplied by 1000 it gives the 2000 ms Timer delay.
	 */
	private static final int DELAY_SECONDS = 2;
	private static final String WELCOME_MSG = "亲爱的九游玩家，欢迎回来";
	private static final String WELCOME_LOGGING_MSG = "亲爱的九游玩家，登录中...";
	private static final String LOGGING_IN_MSG = "登录中...";
	private static final String WELCOME_BACK_MSG = "欢迎回来";
	/**
	 * Joins a name and a status with a full-width comma, e.g. nickname "Tom" and WELCOME_BACK_MSG
	 * give "Tom， 欢迎回来".
	 */
	private static final String NAME_FORMAT = "%s， %s";
	
    /**
     * 开始 游戏内部老帐号登录时提示语
     */
    public synchronized static void startGameLoginPrompt(){
    	Logger.debug(TAG, "startGameLoginPrompt", "自动登录流程中，老账号登录中");
	    // No name is available for these accounts, so only the bare loading text is shown.
	    PromptManager.startLoadingPrompt(LOGGING_IN_MSG);
	    Logger.stat("tips_login_loading_t", "", "");
    }

    /**
     * 游戏内部老帐号登录时提示语
     */
    public synchronized static void startWelcomeMsgForGame(){
    	Logger.debug(TAG, "startWelcomeMsgForGame", "老账号登录成功 ");
        showWelcomePrompt(WELCOME_MSG);
        Logger.stat("tips_welcome_t", "", "");
    }
    
    /**
     * 玩家老帐号登陆成功时，提示语
     */
    public synchronized static void changeToWelcomeMsgForGame(){
        Logger.debug(TAG, "changeToWelcomeMsgForGame", "游戏老账号登录成功");
        // Replacing the tip belongs to automatic login, where startGameLoginPrompt has already
        // shown a loading tip; in interaction mode the call is only logged as an error and nothing
        // is shown.
        if(!GlobalVars.isLoginInteractionMode){
        	showPrompt(WELCOME_MSG);
        }else{
        	Logger.error(TAG, "changeToWelcomeMsgForGame","changeToWelcomeMsgForGame 方法错误调用，该方法必须在自动登录过程中调用，且必须先调用startGameLoginPrompt方法");
        }
        
        
    }

    /**
     * UC或快速帐户自动登陆开始
     */
     public synchronized static void startUcOrTicketLoginPrompt(String nickName){
        Logger.debug(TAG, "startUcOrTicketLoginPrompt", "自动登录流程中，UcOrTicket账号登录中，登录的账号为"+ nickName);
        // The nickname is passed through ellipsize with limit 7 and suffix "..." before it is
        // placed in NAME_FORMAT.
        String simpleNickName = StringUtils.ellipsize(nickName, 7, "...");
        PromptManager.startLoadingPrompt(String.format(NAME_FORMAT, simpleNickName, LOGGING_IN_MSG));
        Logger.stat("tips_login_loading_t", "", "");
     }

    /**
     * 授权自动登陆开始，昵称为空时只显示登录中
     */
     public synchronized static void startAuthAutoLoginPrompt(String nickName){
        Logger.debug(TAG, "startAuthAutoLoginPrompt", "自动登录流程中，登录的昵称为"+ nickName);
        // An empty nickname falls back to plain LOGGING_IN_MSG rather than formatting an empty
        // name part.
        PromptManager.startLoadingPrompt(StringUtils.isEmpty(nickName) ? LOGGING_IN_MSG : String.format(NAME_FORMAT, nickName, LOGGING_IN_MSG));
        Logger.stat("tips_login_loading_t", "", "");
     }
    
    public synchronized static void changeToWelcomeMsgForThirdPartyAccount(String nickName){
    	Logger.debug(TAG, "changeToWelcomeMsgForThirdPartyAccount", "第三方账号（" + nickName +"）登录成功");
        String simpleNickName = StringUtils.ellipsize(nickName, 7, "...");
        // Shortened the same way as in startUcOrTicketLoginPrompt, then shown as a self-removing
        // welcome tip.
        showWelcomePrompt(String.format(NAME_FORMAT, simpleNickName, WELCOME_BACK_MSG));
        Logger.stat("tips_welcome_t", "", "");
    }

    /**
     * UC或快速帐户自动登陆提示消息
     * @param nickName 玩家昵称
     */
    public synchronized static void startWelcomeMsgForUCOrTicket(String nickName){
        Logger.debug(TAG, "startWelcomeMsgForUCOrTicket", "登录成功，登录的UC账户为 "+ nickName);
        String simpleNickName = StringUtils.ellipsize(nickName, 7, "...");
        showWelcomePrompt(String.format(NAME_FORMAT, simpleNickName, WELCOME_BACK_MSG));
        Logger.stat("tips_welcome_t", "", "");
    }

    /**
     * QQ帐户登陆成功提示消息
     */
    public synchronized static void startWelcomeMsgForQQ(String nickName){
        Logger.debug(TAG, "startWelcomeMsgForQQ", "登录成功，登录的QQ账户为 "+ nickName);
        // Without a nickname the generic WELCOME_MSG is shown instead of a formatted greeting.
        showWelcomePrompt(StringUtils.isNotEmpty(nickName) ? String.format(NAME_FORMAT, nickName, WELCOME_BACK_MSG) : WELCOME_MSG);
        Logger.stat("tips_welcome_t", "", "");
    }
    
    public static void startWelcomeMsgForTaobao(String nickName){
        Logger.debug(TAG, "startWelcomeMsgForTaobao","登录成功,登录的淘宝账号为：");
        // An empty nickname is replaced by a fixed placeholder name, so the formatted greeting
        // always has a name part; the same pattern is used for the other platform accounts below.
        nickName = StringUtils.isEmpty(nickName) ? "亲爱的淘宝玩家":nickName; 
        showWelcomePrompt(String.format(NAME_FORMAT, nickName, WELCOME_BACK_MSG));
        Logger.stat("tips_welcome_t", "", "");
    }
    
    public static void startWelcomeMsgForAlipay(String nickName){
        Logger.debug(TAG, "startWelcomeMsgForTaobao","登录成功,登录的支付宝账号为："+ nickName);
        nickName = StringUtils.isEmpty(nickName) ? "亲爱的支付宝玩家":nickName; 
        showWelcomePrompt(String.format(NAME_FORMAT, nickName, WELCOME_BACK_MSG));
        Logger.stat("tips_welcome_t", "", "");
    }
    
    public static void startWelcomeMsgFor4399(String nickName){
        Logger.debug(TAG, "startWelcomeMsgFor4399","登录成功,登录的4399账号为："+ nickName);
        nickName = StringUtils.isEmpty(nickName) ? "亲爱的4399玩家":nickName; 
        showWelcomePrompt(String.format(NAME_FORMAT, nickName, WELCOME_BACK_MSG));
        Logger.stat("tips_welcome_t", "", "");
    }
    
    public static void startWelcomeMsgForAliyun(String nickName){
        Logger.debug(TAG, "startWelcomeMsgForAliyun","登录成功,登录的阿里云账号为："+ nickName);
        nickName = StringUtils.isEmpty(nickName) ? "亲爱的阿里云玩家":nickName; 
        showWelcomePrompt(String.format(NAME_FORMAT, nickName, WELCOME_BACK_MSG));
        Logger.stat("tips_welcome_t", "", "");
    }
    
	/**
	 * UC或快速帐户自动登陆成功时，提示语
	 */
	public synchronized static void changeToWelcomeMsgForUcOrTicket(String nickName) {
		Logger.debug(TAG, "changeToWelcomeMsgForUcOrTicket", "账号（" + nickName + "）登录成功");
		// Same guard as changeToWelcomeMsgForGame: outside interaction mode the loading tip is
		// swapped for the shortened greeting, otherwise only an error is logged.
		if (!GlobalVars.isLoginInteractionMode) {
			String simpleNickName = StringUtils.ellipsize(nickName, 7, "...");
			showPrompt(String.format(NAME_FORMAT, simpleNickName, WELCOME_BACK_MSG));
		} else {
			Logger.error(TAG, "changeToWelcomeMsgForUcOrTicket","changeToWelcomeMsgForUC 方法错误调用，该方法必须在自动登录过程中调用，且必须先调用startUCLoginPrompt方法");
		}

	}

	/**
	 * 玩家QQ登陆成功时，提示语
	 */
	public synchronized static void changeToWelcomeMsgForQQ(String nickName) {
		Logger.debug(TAG, "changeToWelcomeMsgForQQ", "账号（" + nickName + "）登录成功");
		if (!GlobalVars.isLoginInteractionMode) {
			showPrompt(StringUtils.isNotEmpty(nickName) ? String.format(NAME_FORMAT, nickName,WELCOME_BACK_MSG) : WELCOME_MSG);
		} else {
			Logger.error(TAG, "changeToWelcomeMsgForQQ","changeToWelcomeMsgForQQ 方法错误调用，该方法必须在自动登录过程中调用，且必须先调用startUCLoginPrompt方法");
		}
	}
	
	public synchronized static void changeToWelcomeMsgForAlipay(String nickName) {
		Logger.debug(TAG, "changeToWelcomeMsgForAlipay", "支付宝账号自动登录成功");
		if (!GlobalVars.isLoginInteractionMode) {
			nickName = StringUtils.isEmpty(nickName) ? "亲爱的支付宝玩家":nickName; 
			showPrompt(String.format(NAME_FORMAT, nickName,WELCOME_BACK_MSG));
		} else {
			Logger.error(TAG, "changeToWelcomeMsgForAlipay","changeToWelcomeMsgForAlipay 方法错误调用，该方法必须在自动登录过程中调用，且必须先调用startWelcomeMsgForAlipay方法");
		}
	}
	
	public synchronized static void changeToWelcomeMsgForTaobao(String nickName) {
		Logger.debug(TAG, "changeToWelcomeMsgForTaobao", "淘宝账号自动登录成功");
		if (!GlobalVars.isLoginInteractionMode) {
			nickName = StringUtils.isEmpty(nickName) ? "亲爱的淘宝玩家":nickName; 
			showPrompt(String.format(NAME_FORMAT, nickName,WELCOME_BACK_MSG));
		} else {
			Logger.error(TAG, "changeToWelcomeMsgForTaobao","changeToWelcomeMsgForTaobao 方法错误调用，该方法必须在自动登录过程中调用，且必须先调用startWelcomeMsgForTaobao方法");
		}
	}

	public synchronized static void changeToWelcomeMsgFor4399(String nickName) {
		Logger.debug(TAG, "changeToWelcomeMsgForTaobao", "4399账号自动登录成功");
		if (!GlobalVars.isLoginInteractionMode) {
			nickName = StringUtils.isEmpty(nickName) ? "亲爱的4399玩家":nickName; 
			showPrompt(String.format(NAME_FORMAT, nickName,WELCOME_BACK_MSG));
		} else {
			Logger.error(TAG, "changeToWelcomeMsgForTaobao","changeToWelcomeMsgForTaobao 方法错误调用，该方法必须在自动登录过程中调用，且必须先调用startWelcomeMsgForTaobao方法");
		}
	}
	
	public synchronized static void changeToWelcomeMsgForAliyun(String nickName) {
		Logger.debug(TAG, "changeToWelcomeMsgForAliyun", "阿里云账号自动登录成功");
		if (!GlobalVars.isLoginInteractionMode) {
			nickName = StringUtils.isEmpty(nickName) ? "亲爱的阿里云玩家":nickName; 
			showPrompt(String.format(NAME_FORMAT, nickName,WELCOME_BACK_MSG));
		} else {
			Logger.error(TAG, "changeToWelcomeMsgForAlipay","changeToWelcomeMsgForAlipay 方法错误调用，该方法必须在自动登录过程中调用，且必须先调用startWelcomeMsgForAliyun方法");
		}
	}

	/**
	 * 消失登录的提示消息
	 */
   public synchronized static void dismissLoginPrompt(){
	   LoginFacade.cancelAutoLoginElapse();//取消自动登录倒计时
       // Removal is posted to globalHandler, so this method can safely be reached from the Timer
       // thread that showPrompt starts.
       GlobalVars.globalHandler.post(new Runnable() {      //删除显示的提示消息
           @Override
           public void run() {
               PromptManager.stopTipsShow();
           }
       });
   }
	
	/**
	 * 启动QQ 登录提示
	 */
	public synchronized static void startQqLoginPrompt(String qqNickame) {
		Logger.debug(TAG, "startUcOrTicketLoginPrompt","自动登录流程中，QQ账号登录中，登录的账号昵称为" + qqNickame);
		// An empty nickname shows WELCOME_LOGGING_MSG instead of a formatted name.
		PromptManager.startLoadingPrompt(StringUtils.isNotEmpty(qqNickame) ? String.format(
				NAME_FORMAT, qqNickame, LOGGING_IN_MSG) : WELCOME_LOGGING_MSG);
		Logger.stat("tips_login_loading_t", "", "");
	}	
	
	/**
	 * 启动淘宝 登录提示
	 */
	public synchronized static void startTaobaoLoginPrompt(String nickname) {
		Logger.debug(TAG, "startTaobaoLoginPrompt","自动登录流程，淘宝账号昵称为:" + nickname);
		// Unlike the QQ variant, an empty nickname is replaced by a platform label and still
		// formatted.
		PromptManager.startLoadingPrompt(StringUtils.isNotEmpty(nickname) ? String.format(NAME_FORMAT, nickname, LOGGING_IN_MSG) : String.format(NAME_FORMAT, "淘宝账号", LOGGING_IN_MSG));
		Logger.stat("tips_login_loading_t", "", "");
	}	
	
	/**
	 * 启动支付宝 登录提示
	 */
	public synchronized static void startAlipayLoginPrompt(String nickname) {
		Logger.debug(TAG, "startTaobaoLoginPrompt","自动登录流程，支付宝账号昵称为:" + nickname);
		PromptManager.startLoadingPrompt(StringUtils.isNotEmpty(nickname) ? String.format(NAME_FORMAT, nickname, LOGGING_IN_MSG) : String.format(NAME_FORMAT, "支付宝账号", LOGGING_IN_MSG));
		Logger.stat("tips_login_loading_t", "", "");
	}
	
	/**
	 * 消失欢迎回来的提示消息
	 */
    public synchronized static void hideWelcomePrompt(){
        // Calls PromptManager.stopTipsShow directly, so callers must already be on the handler's
        // thread; showWelcomePrompt posts it there.
        LoginFacade.cancelAutoLoginElapse();    //取消自动登录倒计时
        PromptManager.stopTipsShow();                     //删除显示的提示消息
    }
    
    /**
     * 显示欢迎提示语
     * @param msg 提示语
     */
    private synchronized static void showWelcomePrompt(final String msg){
        // The welcome tip is shown at once on the calling thread, unlike showPrompt, which posts
        // its change to globalHandler.
        PromptManager.startWelcomePrompt(msg);
        // Each call creates its own Timer, so two welcome tips in quick succession schedule two
        // independent removals.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                Logger.debug(TAG, "startWelcomePrompt", "The welcome prompt will be removed");
                GlobalVars.globalHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        hideWelcomePrompt();
                    }
                });
            }
        }, DELAY_SECONDS * 1000);
    }

	/**
	 * 显示提示语信息
	 * 
	 * @param msg
	 *            提示语
	 */
	private synchronized static void showPrompt(final String msg) {
		// The text change is posted rather than run directly, so the changeTo* methods can be
		// called from any thread.
		GlobalVars.globalHandler.post(new Runnable() {
			@Override
			public void run() {
				PromptManager.changeToWelcomePrompt(msg);
			}
		});
		// After 2000 ms dismissLoginPrompt runs on the Timer thread; it posts its own UI work, so
		// no extra posting is needed here.
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				dismissLoginPrompt();
			}
		}, DELAY_SECONDS * 1000);
		
	}
}
