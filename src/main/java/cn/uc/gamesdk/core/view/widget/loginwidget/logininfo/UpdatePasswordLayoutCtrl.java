/*
 * Drives the change-password screen shown after a random-password login. createLayout builds an
 * UpdatePasswordLayout from loadLayoutConfig and wires its confirm and close buttons. Confirm
 * checks the input and sends GlobalVars.randomPassword and the new password through
 * WidgetRequestCtrl.changePassword; both outcomes toast, call the static loginCallback with nulls,
 * hide the screen and clear every widget through LoginWidgetManager. Close does the same unless
 * randomPasswordExhausted is set. loginCallback is called without a null check, so
 * setLoginCallback has to run before either button is used.
 */
package cn.uc.gamesdk.core.view.widget.loginwidget.logininfo;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;

import cn.uc.gamesdk.core.login.PasswordPolicy;
import cn.uc.gamesdk.core.view.widget.config.BaseConfig;
import cn.uc.gamesdk.core.view.widget.config.TextConfig;
import cn.uc.gamesdk.core.view.widget.controls.BaseRoundLayout;
import cn.uc.gamesdk.core.view.widget.ctrl.AbsLoginWidgetCtrl;
import cn.uc.gamesdk.core.view.widget.loginwidget.LoginWidgetManager;
import cn.uc.gamesdk.core.view.widget.loginwidget.config.UpdatePasswordLayoutConfig;
import cn.uc.gamesdk.core.view.widget.loginwidget.layout.UpdatePasswordLayout;
import cn.uc.gamesdk.lib.common.ToastUtil;
import cn.uc.gamesdk.lib.global.GlobalVars;
import cn.uc.gamesdk.lib.global.LoginVo;
import cn.uc.gamesdk.lib.global.UniversalCallback;
import cn.uc.gamesdk.lib.log.Logger;
import cn.uc.gamesdk.lib.log.StatsReporter;
import cn.uc.gamesdk.lib.net.ApiResponse;
import cn.uc.gamesdk.lib.state.AppState;
import cn.uc.gamesdk.lib.util.StringUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * <pre>
 * 修改密码界面的前端逻辑控制器
 * </pre>
 */
public class UpdatePasswordLayoutCtrl extends AbsLoginWidgetCtrl {

	private static final String TAG = "UpdatePasswordLayoutCtrl";

	/**
	 * Read once through readConfigJson and kept in cachedConfigJson.
	 */
	private static final String CONFIG_PATH = "conf/widgetconf/updatePassword.json";

	/**
	 * Static, so it applies to every instance; when true the close button only shows a toast and
	 * the screen stays open.
	 */
	private static boolean randomPasswordExhausted = false;

	/**
	 * Shared by all instances; a null read leaves it null, so the file is read again on the next
	 * load.
	 */
	private static JSONObject cachedConfigJson = null;

	/**
	 * Static and shared; both request outcomes and the close button call onSuccess(null, null) on
	 * it.
	 */
	private static LoginCallback loginCallback;

	public UpdatePasswordLayoutCtrl(Activity activity, UniversalCallback<Activity> finishCallback) {
		super(activity, finishCallback);
	}

	/**
	 * 设置修改密码完成后的回调
	 *
	 * @param clb
	 */
	public static void setLoginCallback(LoginCallback clb) {
		loginCallback = clb;
	}

	/**
	 * 修改密码请求
	 *
	 * @param randomPassword
	 * @param newPassword
	 */
	private void changePassword(final String randomPassword, final String newPassword) {
		// 显示loading
		handler.sendEmptyMessage(1);

		// These callbacks run on the thread WidgetRequestCtrl starts, so the loading indicator is
		// driven through handler messages.
		WidgetRequestCtrl.changePassword(randomPassword, newPassword, new LoginCallback() {

			@Override
			public void onFailure(ApiResponse apiResponse, LoginVo loginVo) {
				// Failure ends the screen the same way as success: after the toast, loginCallback
				// gets onSuccess(null, null) and all widgets are cleared.
				handler.sendEmptyMessage(2);
				ToastUtil.show("坑爹啊，修改密码可能没成功");
				loginCallback.onSuccess(null, null);
				hideCurrent();
				LoginWidgetManager.clearAllWidgets();
			}

			@Override
			public void onSuccess(ApiResponse apiResponse, LoginVo loginVo) {
				handler.sendEmptyMessage(2);
				// 密码修改成功，隐藏loading并关闭登录框
				ToastUtil.show((apiResponse != null)?apiResponse.getMessage():"修改密码成功!");
				loginCallback.onSuccess(null, null);
				hideCurrent();
				// clearAllWidgets also finishes this controller's siblings and drops the shared
				// string cache and interactive flag.
				LoginWidgetManager.clearAllWidgets();
			}
		});
	}

	/**
	 * 设置随机密码是否已经用完，用于特殊的界面控制
	 *
	 * @param exhausted
	 */
	public static void setRandomPasswordExhausted(boolean exhausted) {
		randomPasswordExhausted = exhausted;
	}

	/**
	 * 新密码的输入是否合法
	 *
	 * @param password
	 * @return
	 */
	private boolean isValidPassword(String password) {
		if (!StringUtils.isEmpty(password)) {
			/* 匹配规则：允许数字、大写字母、小写字母和下划线的6-20位的字符串 */
			Pattern pattern = Pattern.compile("^[a-zA-Z0-9_]{6,20}$");
			Matcher matcher = pattern.matcher(password);
			return matcher.find();
		}
		// Empty input is rejected before the pattern is tried.
		return false;
	}

	private OnClickListener onConfirmClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			StatsReporter.recordEvent("LW_CHANGERPASSWORD_B");
			// Clicks are ignored unless the current layout is the change-password layout.
			if (currentLayout instanceof UpdatePasswordLayout) {
				final String input = ((UpdatePasswordLayout) currentLayout).getInputText();
				// Both values are read at click time, before the worker thread starts, so the
				// request uses them as they were when the button was pressed.
				final String randomPassword = GlobalVars.randomPassword;
				if (isValidPassword(input)) {
					// 重置密码
					new Thread(new Runnable() {
						@Override
						public void run() {
							changePassword(randomPassword, input);
						}
					}).start();
				} else {
					ToastUtil.show("密码要求6~20位字母和数字");
				}
			}
		}
	};

	private OnClickListener onCloseClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			onCloseClicked();
		}
	};

	private void onCloseClicked() {
		// While random-password logins are used up, closing is refused so the user has to set a
		// new password.
		if (randomPasswordExhausted) {
			ToastUtil.show("随机密码登录次数已用完，为了您账号的安全，请设置密码。");
		} else {
			// Hides first, then reports to loginCallback, then clears every widget including this
			// one.
			hideCurrent();
			loginCallback.onSuccess(null, null);
			LoginWidgetManager.clearAllWidgets();
		}
	}

	@Override
	protected BaseConfig createConfig() {
		// createConfig and createLayout each call loadLayoutConfig, so each gets a new config
		// object and the remaining-uses count in the tips text is recomputed each time.
		return loadLayoutConfig();
	}

	@Override
	protected BaseRoundLayout createLayout(int layoutType) {
		// Built with the layout type passed in; resetInput only clears input when that type is 7.
		final UpdatePasswordLayoutConfig layoutConfig = loadLayoutConfig();
		final UpdatePasswordLayout layout = new UpdatePasswordLayout(activity, layoutType, layoutConfig);
		// 注册监听
		layout.setLoginClickListener(onConfirmClickListener);
		layout.setCloseClickListener(onCloseClickListener);
		return layout;
	}

	/**
	 * Builds the config from the cached JSON when parsing succeeds, else from the hard-coded
	 * defaults below; either way the tips text gets the remaining random-password count and the
	 * result is passed through resolutionAdapt.
	 */
	protected UpdatePasswordLayoutConfig loadLayoutConfig() {
		// 从配置文件里获取配置信息
		if (cachedConfigJson == null) {
			cachedConfigJson = readConfigJson(CONFIG_PATH);
		}
		UpdatePasswordLayoutConfig updatePwdLayConf = null;
		UpdatePasswordLayoutConfig updatePwdLayConfParser = null;
		if (cachedConfigJson != null) {
			updatePwdLayConf = new UpdatePasswordLayoutConfig();
			updatePwdLayConfParser = (UpdatePasswordLayoutConfig) updatePwdLayConf.parseJson(cachedConfigJson, updatePwdLayConf);
		}
		// Falls back to defaults when the file could not be read or parseJson returned null; the
		// default branch replaces the partly parsed object.
		if (cachedConfigJson != null && updatePwdLayConfParser != null) {
			// For example, a force count of 5 with 3 random-password logins gives 2; with 6 logins
			// it gives -1, which is clamped to 0 below.
			final int left = PasswordPolicy.getForceCount() - AppState.getRandomPasswordLoginCount();
			// The tips text from the file is used as a format pattern; a text without a
			// placeholder comes back unchanged, because the extra argument is ignored.
			updatePwdLayConf.tipsConfig.text = String.format(updatePwdLayConf.tipsConfig.text, left > 0 ? left : 0);
			Logger.debug(TAG, "initConfig", "使用配置文件数据:" + CONFIG_PATH);
		} else {
			// 使用默认的配置文件
			updatePwdLayConf = new UpdatePasswordLayoutConfig(-1, -1, 460, 365, "", "bg.9.png");
			// logo 图标
			updatePwdLayConf.logoImageViewConfig.bgNormalPath = "logo.png";
			updatePwdLayConf.logoImageViewConfig.height = 45;
			updatePwdLayConf.logoImageViewConfig.width = 80;
			updatePwdLayConf.logoImageViewConfig.leftMargin = 24;
			updatePwdLayConf.logoImageViewConfig.topMargin = 24;
			updatePwdLayConf.logoImageViewConfig.src = "logo.png";
			// 标题样式
			updatePwdLayConf.titleConfig.height = 45;
			updatePwdLayConf.titleConfig.width = 100;
			updatePwdLayConf.titleConfig.leftMargin = 115;
			updatePwdLayConf.titleConfig.topMargin = 33;
			updatePwdLayConf.titleConfig.textColor = "#ffffff";
			updatePwdLayConf.titleConfig.textSize = 24;
			updatePwdLayConf.titleConfig.text = "<font color='#a0a0a0'>|</font> 修改密码";

			// 新密码输入框
			updatePwdLayConf.editTextConfig.labelTextViewConfig.visibile = false;
			updatePwdLayConf.editTextConfig.height = 55;
			updatePwdLayConf.editTextConfig.width = 410;
			updatePwdLayConf.editTextConfig.topMargin = 94;
			updatePwdLayConf.editTextConfig.bgColor = "#ffffff";
			updatePwdLayConf.editTextConfig.bgNormalPath = "input_bg.9.png";
			updatePwdLayConf.editTextConfig.bgFocusPath = "input_bg.9.png";
			updatePwdLayConf.editTextConfig.inputEditTextConfig.height = 51;
			updatePwdLayConf.editTextConfig.inputEditTextConfig.width = 371;
			updatePwdLayConf.editTextConfig.inputEditTextConfig.textColor = "#000000";
			updatePwdLayConf.editTextConfig.inputEditTextConfig.textSize = 24;
			updatePwdLayConf.editTextConfig.inputEditTextConfig.leftMargin = 5;
			updatePwdLayConf.editTextConfig.inputEditTextConfig.bgColor = "#66ffffff";
			updatePwdLayConf.editTextConfig.inputEditTextConfig.inputType = 144L;
			updatePwdLayConf.editTextConfig.inputEditTextConfig.hint = "请输入 6~20 位新密码";
			// 右侧按钮
			updatePwdLayConf.editTextConfig.rightButtonConfig.textColor = "#000000";

			// Same remaining count as the file branch, for example 5 - 3 = 2, clamped to 0 when
			// negative.
			final int left = PasswordPolicy.getForceCount() - AppState.getRandomPasswordLoginCount();

			// 密码提示
			updatePwdLayConf.tipsConfig.text = "您使用的是随机密码<font color='#FF0000'>（还可以使用 %s 次）</font>，为了您账号的安全，请及时修改。";
			// Fills the %s in the default tips with the clamped count, for example "还可以使用 2 次".
			updatePwdLayConf.tipsConfig.text = String.format(updatePwdLayConf.tipsConfig.text, left > 0 ? left : 0);
			updatePwdLayConf.tipsConfig.height = 60;
			updatePwdLayConf.tipsConfig.width = 386;
			updatePwdLayConf.tipsConfig.leftMargin = 24;
			updatePwdLayConf.tipsConfig.topMargin = 158;
			updatePwdLayConf.tipsConfig.textColor = "#a0a0a0";
			updatePwdLayConf.tipsConfig.textSize = 18;

			// 确定 按钮
			updatePwdLayConf.buttonConfig.width = 410;
			updatePwdLayConf.buttonConfig.height = 55;
			updatePwdLayConf.buttonConfig.bgNormalPath = "btn_orange.9.png";
			updatePwdLayConf.buttonConfig.bgFocusPath = "btn_orange_press.9.png";
			updatePwdLayConf.buttonConfig.topMargin = 200;
			updatePwdLayConf.buttonConfig.textColor = "#ffffffff";
			updatePwdLayConf.buttonConfig.textSize = 24;
			updatePwdLayConf.buttonConfig.text = "确定";
			updatePwdLayConf.buttonConfig.topMargin = 215;

			updatePwdLayConf.closedConfig.bottomMargin = 5;

			// 关闭按钮
			updatePwdLayConf.closedConfig.text = "关闭";
			updatePwdLayConf.closedConfig.height = 40;
			updatePwdLayConf.closedConfig.width = 100;
			updatePwdLayConf.closedConfig.rightMargin = 12;
			updatePwdLayConf.closedConfig.textColor = "#a0a0a0";
			updatePwdLayConf.closedConfig.textPressColor = "#ffffff";
			updatePwdLayConf.closedConfig.textSize = 18;
			updatePwdLayConf.closedConfig.bgNormalPath = "roundShape";
			updatePwdLayConf.closedConfig.bgFocusPath = "roundShape";
			updatePwdLayConf.closedConfig.icon = "loginup_icon_arrow.png";
			updatePwdLayConf.closedConfig.iconDirection = 4;

			Logger.debug(TAG, "initConfig", "使用默认配置");
		}

		// 适配分辨率
		updatePwdLayConf.resolutionAdapt();

		return updatePwdLayConf;
	}

	/**
	 * Clears the typed password only when the current layout is the change-password layout with
	 * type 7, the type createWidget maps to this controller.
	 */
	public void resetInput() {
		// 重置数据
		if ((currentLayout instanceof UpdatePasswordLayout)
				&& currentLayout.getLayoutType() == 7) {
			((UpdatePasswordLayout) currentLayout).clearInput();
		}
	}

	@Override
	protected boolean onBackKey(int keyCode, KeyEvent event) {
		// The back key is not consumed here and does not run onCloseClicked, so the
		// exhausted-password check only applies to the close button.
		return false;
	}
}
