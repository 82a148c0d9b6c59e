/*
 * Lays out the login-failure content inside a rounded base layout: a logo image, an optional HTML
 * title, a scrolling message and a confirm button, all placed by margins in a FrameLayout sized
 * from QqLoginFailConfig. The message starts with placeholder values. setQqAccount rewrites it and
 * also keeps the account that the confirm button passes to the owning dialog's callback.
 */
package cn.uc.gamesdk.core.view.widget.qqlogin;

import android.graphics.drawable.Drawable;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.uc.gamesdk.core.view.widget.config.BaseConfig;
import cn.uc.gamesdk.core.view.widget.config.TextConfig;
import cn.uc.gamesdk.core.view.widget.controls.BaseRoundLayout;
import cn.uc.gamesdk.core.view.widget.controls.ButtonWidget;
import cn.uc.gamesdk.core.view.widget.util.WidgetDrawableUtil;
import cn.uc.gamesdk.lib.model.QqAccount;
import cn.uc.gamesdk.lib.util.ColorUtils;
import cn.uc.gamesdk.lib.util.DimenUtils;
import cn.uc.gamesdk.lib.util.HtmlUtils;
import cn.uc.gamesdk.lib.util.StringUtils;

/**
 * UC账号登录失败界面布局
 * 
 */

public class QqLoginFailLayout extends BaseRoundLayout {
	public static final String TAG = "QqLoginFailDialogLayout";
	// 所属对话框
	private QqLoginFailDialog owner = null;
	// 提示信息
	private TextView messageView;
	// 标题
	private TextView titleView;
	// LOGO
	private ImageView backgroundView;
	//确认按钮
	private ButtonWidget confirmButton;
	// 界面皮肤配置
	private QqLoginFailConfig config;
	private QqAccount qqAccount;

	// 构造函数
	public QqLoginFailLayout(QqLoginFailDialog dialog,
			QqLoginFailConfig config) {
		super(dialog.getContext(), 0);
		this.config = config;
		this.owner = dialog;
		// Must follow the two assignments above, because initViews reads config for every view and
		// the button listener reads owner.
		initViews();
	}

	@Override
	protected void initViews() {
		contentLayout = new FrameLayout(this.context);
		FrameLayout.LayoutParams rLayoutParams = new FrameLayout.LayoutParams(
				config.width, config.height, Gravity.LEFT | Gravity.TOP);
		backgroundView = new ImageView(this.context);
		// The logo is shown as the view's background, loaded from logoConfig.bgNormalPath rather
		// than from src.
		Drawable bgDrawable = WidgetDrawableUtil.loadResourceDrawable(context, config.logoConfig.bgNormalPath);
		backgroundView.setBackgroundDrawable(bgDrawable);
		FrameLayout.LayoutParams bkLayoutParams = new FrameLayout.LayoutParams(
				config.logoConfig.width, config.logoConfig.height,
				Gravity.LEFT);
		bkLayoutParams.leftMargin = config.logoConfig.leftMargin;
		bkLayoutParams.topMargin = config.logoConfig.topMargin;
		contentLayout.addView(backgroundView, bkLayoutParams);
		
		// 标题
		if (config.titleConfig.visibile) {
			titleView = new TextView(this.context);
			FrameLayout.LayoutParams tLayoutParams = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
					Gravity.LEFT);
			tLayoutParams.leftMargin = config.titleConfig.leftMargin;
			tLayoutParams.topMargin = config.titleConfig.topMargin;
			titleView.setText(HtmlUtils.fromHtml(config.titleConfig.text));
			titleView.setTextSize( DimenUtils.toTextSize(
					config.titleConfig.textSize,
				DimenUtils.getDensity()));
			titleView.setTextColor(ColorUtils.parseColor(config.titleConfig.textColor));
			contentLayout.addView(titleView, tLayoutParams);
		}
		
		// 消息
		messageView = new TextView(this.context);
		FrameLayout.LayoutParams mLayoutParams = new FrameLayout.LayoutParams(
				config.messageConfig.width, config.messageConfig.height,
				Gravity.CENTER_HORIZONTAL);
		mLayoutParams.topMargin = config.messageConfig.topMargin;
		// Placeholder text that setQqAccount later replaces with the real nickname and account.
		String message = String.format(config.messageConfig.text, "玩家", "123456789");
		messageView.setText(message);
		messageView.setLineSpacing(1.0f, 1.2f);
		// At most three lines are shown, and ScrollingMovementMethod lets longer text scroll
		// inside the fixed-height view.
		messageView.setMaxLines(3);
		messageView.setMovementMethod(ScrollingMovementMethod.getInstance());

		messageView.setTextSize(
				DimenUtils.toTextSize(config.messageConfig.textSize, DimenUtils.getDensity()));
		messageView.setTextColor(ColorUtils.parseColor(config.messageConfig.textColor));

		contentLayout.addView(messageView, mLayoutParams);

		
		//确认按钮
		confirmButton = new ButtonWidget(this.context);
		confirmButton.setTextColor(ColorUtils.parseColor(config.buttonConfig.textColor));
		WidgetDrawableUtil.setStateBackground(confirmButton, 
				config.buttonConfig.bgNormalPath, 
				config.buttonConfig.bgFocusPath);
		FrameLayout.LayoutParams buttonLayoutParams = new FrameLayout.LayoutParams(config.buttonConfig.width, config.buttonConfig.height, Gravity.CENTER_HORIZONTAL);
		buttonLayoutParams.topMargin = config.buttonConfig.topMargin;
		confirmButton.setText(config.buttonConfig.text);
		confirmButton.setTextSize(DimenUtils.toTextSize(
				config.buttonConfig.textSize, DimenUtils.getDensity()));
		confirmButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sends RESULT_CONFIRM with the account stored by setQqAccount, or null if none
				// was stored. With the default callback this records the confirm, notifies the
				// dismiss callback and closes the dialog.
				owner.callback.onResult(QqLoginFailDialog.RESULT_CONFIRM, qqAccount);
			}
		});
		contentLayout.addView(confirmButton, buttonLayoutParams);
		
		// contentLayout takes the config's fixed width and height, anchored at the top left, while
		// this layout wraps around it.
		addView(contentLayout, rLayoutParams);
		this.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT, 
				FrameLayout.LayoutParams.WRAP_CONTENT,
				Gravity.TOP));
	}
	
	/**
	 * The message uses the nickname, or 玩家 when it is empty, and the login name, or the ucid as
	 * text when the login name is empty. Example: empty nickname, empty login name and ucid 42
	 * give 玩家 and account 42. A null account keeps any account stored earlier and shows 玩家 with an
	 * empty account.
	 */
	public void setQqAccount(QqAccount qqAccount) {
		String gamerName = "";
		String accountName = "";
		String accountId = "";
		if(qqAccount != null){
			this.qqAccount = qqAccount;
			gamerName = qqAccount.getNickName();
			accountName = qqAccount.getLoginName();
			accountId = "" + qqAccount.getUcid();
		}
		String _gamerName = StringUtils.isEmpty(gamerName) ? "玩家" : gamerName;
		String _accountId = StringUtils.isEmpty(accountName) ? accountId : accountName;
		String message = String.format(config.messageConfig.text, _gamerName, _accountId);
		messageView.setText(message);
	}

	@Override
	public BaseConfig getConfig() {
		return config;
	}

	@Override
	public void loadData() {
	}

	public QqAccount getQqAccount() {
		return qqAccount;
	}
	
	/**
	 * Applies the same fallback as the message, login name first and then the ucid as text, and
	 * returns an empty string when no account has been stored.
	 */
	public String getAccountText() {
		String account = "";
		if(qqAccount != null){
			account = qqAccount.getLoginName();
			account =  StringUtils.isEmpty(account) ? "" + qqAccount.getUcid() : account;
		}
		return account;
	}
	

}
