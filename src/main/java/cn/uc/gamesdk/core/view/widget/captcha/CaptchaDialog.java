/*
 * Base captcha dialog that holds the shared widgets, the captcha key and the result callback,
 * while subclasses build the layout in initView and show images in setCaptcha. show runs initView
 * before the dialog appears. refreshCaptcha asks CaptchaController for a new image for captchaKey
 * and passes it to setCaptcha through GlobalVars.globalHandler. Back press and outside touches
 * cannot cancel the dialog, so it closes only through dismiss.
 */
package cn.uc.gamesdk.core.view.widget.captcha;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.uc.gamesdk.core.control.CaptchaController;
import cn.uc.gamesdk.core.view.widget.controls.ButtonWidget;
import cn.uc.gamesdk.core.view.widget.controls.CaptchaWidget;
import cn.uc.gamesdk.lib.global.GlobalVars;
import cn.uc.gamesdk.lib.global.UniversalCallback;

/**
 * 验证码dialog,需要实现具体验证码显示细节
 */
public abstract class CaptchaDialog extends Dialog {
	protected Context context;
	protected ImageView captchaImage;
	protected TextView titleView;
	protected EditText inputView;
	protected CaptchaWidget captchaWidget;
	protected ButtonWidget refreshButton;

	/**
	 * Result codes passed as the Integer argument of callback; in the subclass, submit carries the
	 * typed text and cancel carries null.
	 */
	public static final int RESULT_SUBMIT = 1;
	public static final int RESULT_CANCEL = 2;
	protected CaptchaType type = CaptchaType.Login;
	protected UniversalCallback<String> callback = null;
	protected String captchaKey = "";
	/**
	 * The base class never changes this flag; subclasses set it while an image request is pending.
	 */
	protected boolean refreshing = false;

	protected abstract void setCaptcha(Drawable imageResource);
	protected abstract void initView();

	private static final String TAG = "CaptchaDialog";

	public CaptchaDialog(Context context, String captchaKey, UniversalCallback<String> callback) {
		super(context);
		this.context = context;
		this.captchaKey = captchaKey;
		this.callback = callback;
		this.captchaImage = new ImageView(context);
		this.titleView = new TextView(context);
		this.inputView = new EditText(context);
		this.captchaWidget = new CaptchaWidget(context);
		this.refreshButton = new ButtonWidget(context);
		// 外部点击不取消
		this.setCancelable(false);
		this.setCanceledOnTouchOutside(false);
	}

	/**
	 * 刷新验证码的逻辑都在这里,无需关注具体展现细节
	 */
	public void refreshCaptcha() {
		UniversalCallback<Drawable> myCaptchaCallback = new UniversalCallback<Drawable>() {

			// The result code is ignored. setCaptcha runs through the handler so view updates
			// happen on that handler's thread, and it may receive a null drawable.
			public void onCaptchaResult(Integer code, final Drawable drawable) {
				GlobalVars.globalHandler.post(new Runnable() {

					@Override
					public void run() {
						setCaptcha(drawable);
					}

				});
			}

			@Override
			public void callback(Integer code, Drawable drawable) {
				onCaptchaResult(code, drawable);
			}

		};
		CaptchaController.refreshCaptcha(captchaKey, myCaptchaCallback);
	}

	protected void setType(CaptchaType type) {
		this.type = type;
	}

	public CaptchaType getType() {
		return this.type;
	}

	public boolean isRefreshing(){
		return this.refreshing;
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}

	@SuppressLint("NewApi")
	@Override
	public void onBackPressed() {
		// The dialog is not cancelable, so Dialog.onBackPressed alone would not close it; this
		// explicit dismiss does.
		this.dismiss();
		super.onBackPressed();
	}

	@Override
	public void show() {
		initView();
		super.show();
	}

}
