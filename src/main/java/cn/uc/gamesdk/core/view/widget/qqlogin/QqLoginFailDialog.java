/*
 * Builds the login-failure dialog: a fixed-size window with no title, whose content is a
 * QqLoginFailLayout with a single confirm button that leads to UC account login. Builder.build
 * creates the dialog once. It wires the dialog's callback, skin config and layout, and registers a
 * dismiss listener; later calls return the same instance. Pressing confirm makes the layout call
 * the dialog's callback, which by default records the confirm in dialogState, forwards it to the
 * dismiss callback and closes the dialog. If the dialog closes without that confirm, the dismiss
 * listener shows the QQ login dialog again. The account is supplied after build, through
 * setQqAccount.
 */
package cn.uc.gamesdk.core.view.widget.qqlogin;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.Window;
import android.view.WindowManager;

import cn.uc.gamesdk.core.view.widget.config.BaseConfig;
import cn.uc.gamesdk.core.view.widget.config.TextConfig;
import cn.uc.gamesdk.core.view.widget.ctrl.Callback;
import cn.uc.gamesdk.core.view.widget.util.WidgetDrawableUtil;
import cn.uc.gamesdk.lib.model.QqAccount;
import cn.uc.gamesdk.lib.log.Logger;
import cn.uc.gamesdk.lib.util.DimenUtils;

/**
 * UC账号登录失败提示对话框
 *
 */
public class QqLoginFailDialog extends Dialog { 
	public static String TAG = "QqLoginFailDialogCtrl";
	/**
	 * 确认按钮回调代码
	 */
	public static final int RESULT_CONFIRM = 0x0;
	
	/**
	 * Receives RESULT_CONFIRM and the current account from the layout's confirm button;
	 * QqLoginFailLayout reads this field directly through its owner dialog.
	 */
	public Callback<Integer> callback;
	/**
	 * Assigned only by Builder.build, so it stays null for a dialog created with the constructor
	 * alone.
	 */
	private QqLoginFailLayout layout = null;
	private QqAccount qqAccount;
	
	
	/**
	 * 构造函数
	 * @param context 上下文活动
	 * @param callback {@link #callback}
	 */
	public QqLoginFailDialog(Activity context, Callback<Integer> callback) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setBackgroundDrawable(WidgetDrawableUtil.loadResourceDrawable(context, "popup_bg.9.png"));
		
		// 设置窗口大小
		Window window = getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		// The window size comes from fixed 460 by 365 values passed through DimenUtils.scale;
		// flags = 0 then clears every flag the window started with.
		lp.width = DimenUtils.scale(460);
		lp.height = DimenUtils.scale(365);
		lp.flags = 0;
		window.setAttributes(lp);
		
		// The back key cancels, and so dismisses, the dialog, but a touch outside it does not.
		this.setCancelable(true);
		this.setCanceledOnTouchOutside(false);
		this.callback = callback;
	}
	
	public QqAccount getQqAccount() {
		return qqAccount;
	}

	public void setQqAccount(QqAccount qqAccount) {
		this.qqAccount = qqAccount;
		// Stores the account and rewrites the message in the layout; layout is set only by
		// Builder.build, so the dialog must come from build() before this is called.
		layout.setQqAccount(qqAccount);
	}

	/** 
	 * 登录失败对话框的建造者。使用步骤：
	 * <ol>
	 * <li>创建建造者{@link QqLoginFailDialog.Builder}的对象builder
	 * <li>调用builder的{@link #setDismissCallback(Callback)}方法设置自定义回调接口
	 * <li>调用builder的{@link #build()}方法获取UC账号登录失败对话框的实例
	 * <li>调用对话框的{@link QqLoginFailDialog#setQqAccount(QqAccount)}方法设置登录的账号
	 * </ol>
	 *
	 */
	public static class Builder {
		
		private Activity activity = null;
		
		private Callback<Integer> callback;

		/** 对话框关闭时的处理代码：0表示重新显示登录对话框，1表示已点击确认按钮 */
		private int dialogState = 0;

		/**
		 * The default callback calls this on confirm, so it must be set before the button is
		 * pressed when no custom callback was given.
		 */
		private Callback<Integer> dismissCallback;
		private QqLoginFailLayout layout = null;
		private QqLoginFailDialog dialog = null;
		
		/**
		 * 构造函数
		 * @param activity 上下文活动
		 */
		public Builder(Activity activity) {
			this.activity = activity;
		}

		/**
		 * Installs the default confirm handling only when setCallback supplied nothing. On
		 * RESULT_CONFIRM it sets dialogState to 1 before dismissing, so the dismiss listener will
		 * not reopen the login dialog; any other value is only logged.
		 */
		private void initDefaultCallback() {
			if (callback == null) {
				callback = new Callback<Integer>() {
					@Override
					public void onResult(Integer value, Object data) {
						Logger.debug(TAG, "qqLoginFail", "do something:" + value);

						switch (value) {
						case RESULT_CONFIRM:
							dialogState = 1;
							dismissCallback.onResult(RESULT_CONFIRM, data);
							dialog.dismiss();
							break;
						default:

						}
					}
				};
			}
		}

		/** 设置回调逻辑 */
		public Builder setCallback(Callback<Integer> callback) {
			this.callback = callback;
			return this;
		}

		/** 创建或获得已创建的登录失败对话框  */
		public QqLoginFailDialog build() {
			// The dialog is created once per builder and later calls return the cached instance,
			// so calling setCallback after the first build does not change it.
			if (dialog == null) {

				// dialogState is reset to 0 only here, when a new dialog is made.
				dialogState = 0;
				initDefaultCallback();
				dialog = new QqLoginFailDialog(this.activity, this.callback);
				// 创建对话框皮肤配置
				QqLoginFailConfig dialogConfig = (QqLoginFailConfig) createConfig();
				layout = new QqLoginFailLayout(dialog, dialogConfig);
				dialog.layout = layout;
				dialog.setContentView(layout);
				
				
				dialog.setOnDismissListener(new OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						// RESULT_CONFIRM is 0, so this case matches dialogState 0, which means the
						// dialog closed without a confirm and the QQ login dialog is shown again.
						// After a confirm, dialogState is 1 and nothing is shown.
						switch (dialogState) {
						case RESULT_CONFIRM:
							QqLoginDialog.Builder.getDialog().show();
							break;
						default:
							break;
						}
					}
				});
			}
			return dialog;
		}
		
		public QqLoginFailDialog.Builder setDismissCallback(Callback<Integer> dismissCallback) {
			this.dismissCallback = dismissCallback;
			return this;
		}

		/**
		 * 创建登录失败对话框的皮肤配置<br>
		 */
		protected BaseConfig createConfig() {
			// Every field below is filled in before resolutionAdapt is called at the end.
			QqLoginFailConfig config = new QqLoginFailConfig(-1, -1, 410, 405, "", "popup_bg.9.png");
			// LOGO的皮肤配置
			config.logoConfig.bgNormalPath="logo.png";
			config.logoConfig.height=45;
			config.logoConfig.width=80;
			config.logoConfig.leftMargin=24;
			config.logoConfig.topMargin=12;
			config.logoConfig.src="logo.png";
			
			// 标题皮肤配置
			config.titleConfig.height=45;
			config.titleConfig.width=100;
			config.titleConfig.leftMargin=115;
			config.titleConfig.topMargin=21;
			config.titleConfig.textColor="#ffffff";
			config.titleConfig.textSize=24;
			// The title is HTML: the layout parses it with HtmlUtils.fromHtml, so the font tag
			// draws the grey bar before the text.
			config.titleConfig.text="<font color='#a0a0a0'>|</font> 登录失败";
			
			// 消息的皮肤配置
			config.messageConfig.width = 360;
			config.messageConfig.height = 120;
			config.messageConfig.topMargin = 90;
			// Two %s slots, which QqLoginFailLayout fills with the nickname and then with the
			// login name or ucid.
			config.messageConfig.text = "亲爱的%s,\n您的账号验证不通过，请使用UC账号登录，您的UC账号：%s";
			config.messageConfig.textColor = "#ffffff";
			config.messageConfig.textSize=22;
			
			// 按钮的皮肤配置
			config.buttonConfig.width = 386;
			config.buttonConfig.height = 60;
			config.buttonConfig.bgNormalPath = "btn_orange.9.png";
	        config.buttonConfig.bgFocusPath = "btn_orange_press.9.png";   
	        config.buttonConfig.topMargin = 215;
	        config.buttonConfig.textColor = "#ffffffff";
	        config.buttonConfig.textSize=24;
	        config.buttonConfig.text="UC账号登录";
	        
			// 界面皮肤配置
			config.height = 280;
			config.width = 400;
			
			// 显示标题配置
			config.titleConfig.visibile = true;
			config.subtitleConfig.visibile = false;
			
			// 设置UI分辨率转换
			config.resolutionAdapt();
			return config;
		}
	}
}
