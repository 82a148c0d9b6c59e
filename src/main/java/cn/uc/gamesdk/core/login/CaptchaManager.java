/*
 * Shows captcha dialogs on the main thread and closes them when the captcha controller reports
 * back. show records a statistics event for the captcha type, creates the dialog, and hands both
 * the dialog and a shared dismiss callback to CaptchaController before showing it. The static
 * currentDialog holds the one dialog this class can later close.
 */
package cn.uc.gamesdk.core.login;

import android.app.Activity;

import cn.uc.gamesdk.core.control.CaptchaController;
import cn.uc.gamesdk.core.view.widget.captcha.CaptchaDialog;
import cn.uc.gamesdk.core.view.widget.captcha.CaptchaType;
import cn.uc.gamesdk.core.view.widget.captcha.LoginCaptchaDialog;
import cn.uc.gamesdk.lib.log.Logger;
import cn.uc.gamesdk.lib.log.StatsReporter;
import cn.uc.gamesdk.lib.global.GlobalVars;
import cn.uc.gamesdk.lib.global.UniversalCallback;

/**
 * 验证码管理类
 */
public class CaptchaManager {
	
    /**
     * Only the latest shown dialog; a second show replaces the reference.
     */
    private static CaptchaDialog currentDialog = null;
    
    private static UniversalCallback<Object> dismissCallback = null;
    
    static {
    	// Ignores the code and data, so any callback from the controller simply closes the current
    	// dialog.
    	dismissCallback = new UniversalCallback<Object>() {
			@Override
			public void callback(Integer code, Object data) {
				dismiss();
			}
		};
    }

    /**
     * 通过全局Handler显示验证码
     * @param type 验证码类型
     * @param activity
     * @param inputContent
     * @param callback
     */
    public static void show(final CaptchaType type, final Activity activity,
			final String inputContent, final UniversalCallback<String> callback) {
    	
    	// Everything runs on the handler's thread, so show can be called from any thread but the
    	// dialog appears later.
    	GlobalVars.globalHandler.post(new Runnable() {
			@Override
			public void run() {
			    switch (type) {
                case Reg:
                    Logger.statEvent("reg_captcha_dialog_show", "", "");
                    break;
                case Login:
                    Logger.statEvent("login_captcha_dialog_show", "", "");
                    break;
                case SmsCodeLogin:
                    Logger.statEvent("smscode_login_captcha_dialog_show", "", "");
                    break;
                case SendSmsCode:
                    Logger.statEvent("send_smscode_captcha_dialog_show", "", "");
                    break;
                case TicketLogin:
                    Logger.statEvent("ticket_login_captcha_dialog_show","","");
                    break;
                default:
                    break;
                }
			    
        		// The caller's callback goes to the dialog; the controller only gets
        		// dismissCallback.
        		currentDialog = new LoginCaptchaDialog(activity, type, inputContent, callback);
        		CaptchaController.captchaWidget = currentDialog;
        		CaptchaController.captchaCallback = dismissCallback;
        		currentDialog.show();
        		StatsReporter.record("LW_CAPTCHA_SHOW");
			}
		});
    }
    
    private static void dismiss() {
        // Posted so the dialog is closed on the handler's thread; the null check and reset make a
        // repeated dismiss harmless.
        GlobalVars.globalHandler.post(new Runnable() {
            public void run() {
                if (currentDialog != null) {
                    currentDialog.dismiss();
                    currentDialog = null;
                }
            }
        });
    }
}
